/*
 * Receives Wi-Fi P2P events and shows most of them as text on the given TextView, posting each
 * view update through runOnUiThread. The connection path runs in order: when onPeersActionChanged
 * finds the target MAC in the peer list, it asks p2pTool to connect. onConnected then stops
 * discovery, builds a DeviceP2pLapTop for the target's static IP and the activity's server port,
 * attaches the report handlers and a TcpStatusListener, and opens the TCP connection.
 * onDisconnected stops that client. State is shared through the activity: p2pTool must already be
 * set before these callbacks run, while lapTop is created here.
 */
package com.obrevo.protocol.ui

import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pDeviceList
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pInfo
import android.widget.TextView

import com.obrevo.protocol.event.P2pActionListener
import com.obrevo.protocol.model.P2pInfo
import com.obrevo.protocol.utils.LogUtil
import com.obrevo.protocol.wifi.spec.DeviceP2pLapTop

/**
 * p2pInfo identifies the target peer: its macAddress selects which discovered device to connect
 * to, and its staticIP is the host the TCP client connects to.
 */
class ObrevoP2pListener(
    private val activity: ObrevoMainActivity,
    private val textView: TextView,
    private val p2pInfo: P2pInfo
) : P2pActionListener {
    /**
     * Only updates the label; the enabled state is not stored anywhere.
     */
    override fun wifiP2pEnabled(enabled: Boolean) {
        activity.runOnUiThread { showP2pEnabled(textView, enabled) }
    }

    override fun onConnected(
        wifiP2pInfo: WifiP2pInfo?,
        clientList: Collection<WifiP2pDevice>
    ) {
        LogUtil.i("ObrevoMainActivity: ==========onConnected===============wifiP2pInfo is $wifiP2pInfo====clientList is $clientList===")
        activity.runOnUiThread { showConnected(textView, wifiP2pInfo) }
        // p2pTool is dereferenced with !!, so it must be non-null by the time a connection is
        // reported.
        activity.p2pTool!!.stopDiscoverPeers()
        // Replaces any earlier lapTop, so each connect event builds a new client aimed at
        // p2pInfo.staticIP and activity.serverPort.
        activity.lapTop = DeviceP2pLapTop(p2pInfo.staticIP, activity.serverPort, activity.application)
        activity.lapTop!!.setTcpMTU(activity.tcpMtu)
        activity.lapTop!!.onReportAppInfo(AppRemindInfoHandler(activity, textView))
        activity.lapTop!!.onReportKeyEvent(KeyEventHandler(activity, textView))
        activity.lapTop!!.onReportCastControlInfo(CastControlInfoHandler(activity, textView))
        activity.lapTop!!.onReportMotionEvent(MotionEventHandler(activity, textView))
        activity.lapTop!!.onReportFile(FileReceiveHandler(activity))
        activity.lapTop!!.onReportTcpData(TcpDataCallback(activity, textView))
        activity.lapTop?.setTcpOnStatusChangeListener(TcpStatusListener(activity, p2pInfo, textView))

        // The connect call comes last, after the MTU and every report handler and the status
        // listener are attached to this lapTop.
        activity.lapTop!!.connectServerSocket("asdfasdf")
    }

    /**
     * As a group client the first address is the group owner's, the peer that the UDP sends go to.
     */
    override fun onConnected(p2pIp: String?, p2pMac: String?) {
        activity.remoteStaticIp = p2pIp
    }

    override fun onGoConnected(
        group: WifiP2pGroup?,
        wifiP2pInfo: WifiP2pInfo?,
        clientList: Collection<WifiP2pDevice>
    ) {
        TODO("Not yet implemented")
    }

    override fun onDisconnected() {
        LogUtil.i("ObrevoMainActivity: ==========onDisconnected===============")
        // Does nothing if a disconnect arrives before onConnected ever set lapTop.
        activity.lapTop?.stopClient()
        activity.runOnUiThread { showDisconnected(textView) }
    }

    override fun onSelfDeviceActionChanged(wifiP2pDevice: WifiP2pDevice?) {
        LogUtil.i("ObrevoMainActivity: ==========onSelfDeviceActionChanged===============")
        activity.runOnUiThread { showSelfDeviceChanged(textView, wifiP2pDevice) }
    }

    override fun onCreateGroupSuccess() {
        LogUtil.i("onCreateGroupSuccess")
    }

    override fun onCreateGroupFail() {
        LogUtil.e("onCreateGroupFail")
    }

    override fun onConnectFailed() {
    }

    override fun onDiscoverPeersSuccess() {
        LogUtil.i("ObrevoMainActivity: ==========onDiscoverPeersSuccess===============")
        activity.runOnUiThread { showDiscoverSuccess(textView) }
    }

    override fun onDiscoverPeersFail(reasonCode: Int) {
        LogUtil.i("ObrevoMainActivity: ==========onDiscoverPeersFail===============")
        activity.runOnUiThread { showDiscoverFail(textView, reasonCode) }
    }

    override fun onPeersActionChanged(wifiP2pDeviceList: WifiP2pDeviceList) {
        LogUtil.i("ObrevoMainActivity: ==========onPeersActionChanged===============")
        // WifiP2pDeviceList lookup by address yields null when the target MAC is absent, so peer
        // changes that don't list the target are ignored.
        val wifiP2pDeviceK: WifiP2pDevice? = wifiP2pDeviceList[p2pInfo.macAddress]
        if (wifiP2pDeviceK != null) {
            LogUtil.i("wifiP2pDeviceK.wpsDisplaySupported() is " + wifiP2pDeviceK.wpsDisplaySupported())
            LogUtil.i("wifiP2pDeviceK.wpsKeypadSupported() is " + wifiP2pDeviceK.wpsKeypadSupported())
            LogUtil.i("wifiP2pDeviceK.wpsPbcSupported() is " + wifiP2pDeviceK.wpsPbcSupported())
            activity.runOnUiThread { showPeersChanged(textView, wifiP2pDeviceList) }
            LogUtil.i("WIFI_P2P_PEERS_CHANGED_ACTION: now connect ${p2pInfo.macAddress}} ")
            //现在开始连接设备
            activity.p2pTool!!.connectP2pDevice(p2pInfo)
        }
    }

    override fun onChannelDisconnected() {
        LogUtil.i("ObrevoMainActivity: ==========onChannelDisconnected===============")
        activity.runOnUiThread { showChannelDisconnected(textView) }
    }

    /**
     * Text helpers only set the TextView; callers wrap them in runOnUiThread because Android views
     * must be touched on the main thread.
     */
    companion object {

        private fun showP2pEnabled(textView: TextView, enabled: Boolean) {
            textView.text = "收到事件：p2p" + if (enabled) "已开启" else "已关闭"
        }

        private fun showConnected(textView: TextView, wifiP2pInfo: WifiP2pInfo?) {
            textView.text = "收到事件: p2p已连接，wifiP2pInfo is $wifiP2pInfo"
        }

        private fun showDisconnected(textView: TextView) {
            textView.text = "收到事件: p2p已断连"
        }

        private fun showSelfDeviceChanged(textView: TextView, wifiP2pDevice: WifiP2pDevice?) {
            textView.text = "收到事件: 本设备的状态发生变化，wifiP2pDevice is $wifiP2pDevice"
        }

        private fun showDiscoverSuccess(textView: TextView) {
            textView.text = "收到事件: onDiscoverPeersSuccess "
        }

        private fun showDiscoverFail(textView: TextView, reasonCode: Int) {
            textView.text = "收到事件: onDiscoverPeersFail, reasonCode: $reasonCode"
        }

        private fun showPeersChanged(textView: TextView, wifiP2pDeviceList: WifiP2pDeviceList) {
            textView.text = "收到事件: 对端设备状态发生变化（扫描到了p2p设备），wifiP2pDeviceList is $wifiP2pDeviceList，现在连接设备"
        }

        private fun showChannelDisconnected(textView: TextView) {
            textView.text = "收到事件: onChannelDisconnected"
        }
    }
}
