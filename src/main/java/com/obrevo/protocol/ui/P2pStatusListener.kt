/*
 * Listens for Wi-Fi P2P state changes as a P2pActionListener and reflects them in one TextView,
 * usually logging each event and posting a text update to the activity's UI thread. On a
 * connection it also drives BLE advertising through DataAdvertisTool: it stops advertising when
 * the client list is non-empty, and otherwise advertises this device's P2P details. On
 * disconnection it stops the activity's lapTop server. Each shown message replaces the previous
 * one.
 */
package com.obrevo.protocol.ui

import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pDeviceList
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pInfo
import android.widget.TextView
import com.obrevo.protocol.ble.DataAdvertisTool
import com.obrevo.protocol.event.P2pActionListener
import com.obrevo.protocol.model.P2pInfo
import com.obrevo.protocol.utils.LogUtil

class P2pStatusListener(private val activity: ObrevoMainActivity, private val textView: TextView) : P2pActionListener {

    /**
     * Each helper writes a whole message into the TextView, so only the latest event stays
     * visible; every call to these helpers is made inside a runOnUiThread block.
     */
    companion object {
        private fun showP2pEnabled(textView: TextView, enabled: Boolean) {
            textView.text = "收到事件：p2p${if (enabled) "已开启" else "已关闭"}"
        }

        private fun showConnected(textView: TextView, info: WifiP2pInfo?) {
            textView.text = "收到事件: p2p已连接，wifiP2pInfo is $info"
        }

        private fun showDisconnected(textView: TextView) {
            textView.text = "收到事件: p2p已断连"
        }

        private fun showSelfDeviceChanged(textView: TextView, device: WifiP2pDevice?) {
            textView.text = "收到事件: 本设备的状态发生变化，wifiP2pDevice is $device"
        }

        private fun showPeersChanged(textView: TextView, wifiP2pDeviceList: WifiP2pDeviceList) {
            textView.text = "收到事件: 对端设备状态发生变化，wifiP2pDeviceList is $wifiP2pDeviceList"
        }

        private fun showDiscoverSuccess(textView: TextView) {
            textView.text = "收到事件: onDiscoverPeersSuccess "
        }

        private fun showDiscoverFail(textView: TextView, reasonCode: Int) {
            textView.text = "收到事件: onDiscoverPeersFail, reasonCode: $reasonCode"
        }

        private fun showChannelDisconnected(textView: TextView) {
            textView.text = "收到事件: onChannelDisconnected"
        }
    }

    override fun wifiP2pEnabled(enabled: Boolean) {
        LogUtil.i("ObrevoMainActivity: ==========wifiP2pEnabled===$enabled============")
        activity.runOnUiThread { showP2pEnabled(textView, enabled) }
    }

    override fun onConnected(info: WifiP2pInfo?, clientList: Collection<WifiP2pDevice>) {
        LogUtil.i("ObrevoMainActivity: ==========onConnected========$info=====clientList is $clientList===")
        // A non-empty client list stops advertising. An empty one starts P2pInfo advertising built
        // from p2pTool's 5G support flag, MAC and IP, with the fixed values 5810 and 50 passed as
        // they stand.
        if (clientList.isNotEmpty()) {
            LogUtil.i("说明有GC连上了本GO，可以停止ble p2pInfo adv了,停止p2p广播")
            DataAdvertisTool.stopAdvertiseData()
        } else {
            // p2pTool must be non-null here, and p2p0Ip too at the P2pInfo call; either being null
            // throws NullPointerException before the UI update below is posted.
            val p2pMac = activity.p2pTool!!.p2p0MacAddress
            val p2pIp = activity.p2pTool!!.p2p0Ip
            LogUtil.i("p2pmac is $p2pMac, p2pIp is $p2pIp")
            DataAdvertisTool.startP2pInfoAdvertise(P2pInfo(activity.p2pTool!!.isSupport5G, p2pMac, p2pIp!!, 5810), 50)
        }
        activity.runOnUiThread { showConnected(textView, info) }
    }

    /**
     * Only a group client gets this overload, and this listener serves the group owner, so calling
     * it throws NotImplementedError. The owner's connection is handled in onConnected above.
     */
    override fun onConnected(mac: String?, ip: String?) {
        TODO("Not yet implemented")
    }


    /**
     * Only logs; the advertising and UI changes for a connection happen in the onConnected
     * overload that takes the client list.
     */
    override fun onGoConnected(group: WifiP2pGroup?, info: WifiP2pInfo?, clientList: Collection<WifiP2pDevice>) {
        LogUtil.i("ObrevoMainActivity: ==========onGoConnected========$group=====clientList is $clientList===")
    }

    override fun onDisconnected() {
        LogUtil.i("ObrevoMainActivity: ==========onDisconnected===============")
        activity.runOnUiThread { showDisconnected(textView) }
        // The UI update is only queued, so the server is stopped before the message appears; a
        // null lapTop throws after the post.
        activity.lapTop!!.stopServer()
    }

    override fun onSelfDeviceActionChanged(device: WifiP2pDevice?) {
        LogUtil.i("ObrevoMainActivity: ==========onSelfDeviceActionChanged===============")
        activity.runOnUiThread { showSelfDeviceChanged(textView, device) }
    }

    override fun onPeersActionChanged(wifiP2pDeviceList: WifiP2pDeviceList) {
        LogUtil.i("ObrevoMainActivity: ==========onPeersActionChanged===============")
        activity.runOnUiThread { showPeersChanged(textView, wifiP2pDeviceList) }
    }

    override fun onConnectFailed() {
    }

    override fun onDiscoverPeersSuccess() {
        LogUtil.i("ObrevoMainActivity: ==========onDiscoverPeersSuccess===============")
        activity.runOnUiThread { showDiscoverSuccess(textView) }
    }

    /**
     * reasonCode is shown as the raw number received, with no mapping to a name.
     */
    override fun onDiscoverPeersFail(reasonCode: Int) {
        LogUtil.i("ObrevoMainActivity: ==========onDiscoverPeersFail===============")
        activity.runOnUiThread { showDiscoverFail(textView, reasonCode) }
    }

    /**
     * Unlike the other callbacks, this one sets the TextView directly, without runOnUiThread. Its
     * text is activity.logText followed by a fixed notice rather than an event message.
     */
    override fun onCreateGroupSuccess() {
        LogUtil.i("onCreateGroupSuccess")
        textView.text = "${activity.logText}已开启p2pInfo广播！"
    }

    override fun onCreateGroupFail() {
        LogUtil.e("onCreateGroupFail")
    }

    override fun onChannelDisconnected() {
        LogUtil.i("ObrevoMainActivity: ==========onChannelDisconnected===============")
        activity.runOnUiThread { showChannelDisconnected(textView) }
    }
}
