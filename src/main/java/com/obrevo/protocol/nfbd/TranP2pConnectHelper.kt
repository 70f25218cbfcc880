/*
 * Joins a Wi-Fi P2P group whose network name and passphrase are given, and reports the result to
 * an IP2pConnectListener. startConnectP2p stores the credentials and listener, then asks for the
 * current group. If a group already exists it is removed first, and p2pConnect then sends a
 * connect request with those credentials. Once the request is accepted, a broadcast receiver is
 * registered once. It turns a custom notify broadcast, connection-change broadcasts and
 * peer-change broadcasts into listener callbacks that carry the owner and client IP addresses.
 * unregisterP2pConnectState removes the receiver and drops the listener. cancelConnectP2p only
 * removes the group.
 */
package com.obrevo.protocol.nfbd

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.p2p.WifiP2pConfig
import android.net.wifi.p2p.WifiP2pDeviceList
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pManager
import android.os.Build
import android.widget.Toast
import androidx.annotation.RequiresApi
import com.obrevo.protocol.utils.LogUtil
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException

/**
 * mContext is a var so that updateContext can change which context shows toasts and registers the
 * receiver.
 */
class TranP2pConnectHelper(private var mContext: Context) {
    companion object {
        private val TAG = "TranP2pConnectHelper"
        /**
         * The receiver reads the "dhcp_server_addr" and "dhcp_client_addr" extras from broadcasts
         * with this action.
         */
        private val ACTION_P2P_NOTIFY = "transsion.nfbd.transfer.action.NOTIFY"
    }

    private var mP2pMgr: WifiP2pManager? = null
    private var mP2pChannel: WifiP2pManager.Channel? = null;
    /**
     * This flag keeps the receiver from being registered twice when several connect requests
     * succeed.
     */
    private var isP2pListenerRegistered = false
    /**
     * Holds the context the receiver was registered on, so unregistering uses that same context
     * even after updateContext has replaced mContext.
     */
    private var mReceiverContext: Context? = null
    /**
     * Both are read with !! in p2pConnect, so startConnectP2p must set them to non-null values
     * before any connect.
     */
    private var mP2pSSID: String? = null;
    private var mP2pPWD: String? = null;
    /**
     * Several callbacks below call this with !!, so it must be set by startConnectP2p before those
     * callbacks fire.
     */
    private var mP2pConnectListener: IP2pConnectListener? = null

    /**
     * The manager and channel come from the constructor's context and its main looper, so the
     * channel callbacks run on the main thread. updateContext does not rebind them.
     */
    init {
        mP2pMgr =
            mContext.getSystemService(Context.WIFI_P2P_SERVICE) as WifiP2pManager
        mP2pChannel = mP2pMgr?.initialize(
            mContext,
            mContext.mainLooper,
            WifiP2pManager.ChannelListener { LogUtil.i("onChannelDisconnected") })
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private val mGroupInfoListener = WifiP2pManager.GroupInfoListener {
        LogUtil.i("onGroupInfoAvailable")
        if (it != null) {
            Toast.makeText(
                mContext,
                "Apps using Wi-Fi P2P channels are already turned off",
                Toast.LENGTH_LONG
            ).show();
            mP2pMgr?.removeGroup(mP2pChannel!!, mRemoveGroupListener)
        } else {
            p2pConnect()
        }
    }

    private val mRemoveGroupListener = object : WifiP2pManager.ActionListener {
        @RequiresApi(Build.VERSION_CODES.Q)
        override fun onSuccess() {
            LogUtil.i("removeGroup onSuccess")
            p2pConnect()
        }

        // A failed removal ends the attempt through onConnectFail, and no connect request is sent.
        override fun onFailure(reason: Int) {
            LogUtil.i("removeGroup onFailure")
            mP2pConnectListener!!.onConnectFail()
        }
    }

    private val mConnectActionListener = object : WifiP2pManager.ActionListener {
        override fun onSuccess() {
            LogUtil.i("p2p connect request onSuccess")
            // The receiver is registered only after the framework accepts the connect request.
            // Broadcasts sent before that point are not seen.
            registerP2pConnectState()
        }

        override fun onFailure(reason: Int) {
            LogUtil.i("p2p connect request onFailure")
            // A rejected request goes straight to onConnectFail. The receiver is not registered.
            mP2pConnectListener!!.onConnectFail()
        }
    }


    private val mP2pStateReceiver = object : BroadcastReceiver() {
        @RequiresApi(Build.VERSION_CODES.Q)
        override fun onReceive(context: Context, intent: Intent) {
            LogUtil.i("onReceive")
            when (intent.action) {
                ACTION_P2P_NOTIFY -> {
                    LogUtil.i("onReceive : " + intent.getStringExtra("dhcp_client_addr"))
                    LogUtil.i(
                        "onReceive : " + intent.getStringExtra(
                            "dhcp_server_addr"
                        )
                    )
                    // getStringExtra returns null for an absent extra, so either address can reach
                    // onConnectSuccess as null.
                    val ownerAddress =
                        intent.getStringExtra("dhcp_server_addr")
                    val clientAddress =
                        intent.getStringExtra("dhcp_client_addr")
                    mP2pConnectListener!!.onConnectSuccess(
                        ownerAddress,
                        clientAddress
                    )
                }
                WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION -> {
                    // The connection state is read from this broadcast before the asynchronous
                    // queries, so the group callback acts on the state this broadcast reported.
                    val networkInfo: NetworkInfo? =
                        intent.getParcelableExtra<NetworkInfo>(WifiP2pManager.EXTRA_NETWORK_INFO)
                    // The device info is only logged and does not affect the result.
                    mP2pMgr?.requestDeviceInfo(mP2pChannel!!) { wifiP2pDevice ->
                        LogUtil.i("requestDeviceInfo wifiP2pDevice: ${wifiP2pDevice}")
                    }
                    mP2pMgr?.requestGroupInfo(mP2pChannel!!, WifiP2pManager.GroupInfoListener { wifiP2pGroup ->
                        LogUtil.i("requestGroupInfo wifiP2pGroup: ${wifiP2pGroup}")
                        if (wifiP2pGroup != null) {
                            // A group owner with no clients counts as "no peer yet", and no
                            // callback fires. Any other group falls through to the connected or
                            // disconnected check.
                            if (wifiP2pGroup.clientList.isEmpty() && wifiP2pGroup.isGroupOwner) {
                                LogUtil.i("no device connected")
                            } else {
                                LogUtil.i("new device connected。")
                                if (networkInfo != null && networkInfo.isConnected) {
                                    mP2pMgr?.requestConnectionInfo(
                                        mP2pChannel
                                    ) { wifiP2pInfo ->
                                        if (wifiP2pInfo.groupFormed && !wifiP2pGroup.isGroupOwner) {
                                            val ground_owner_ip =
                                                wifiP2pInfo.groupOwnerAddress.hostAddress
                                            val group_client_ip =
                                                getInterfaceAddress(wifiP2pGroup)?.hostAddress
                                            LogUtil.i(
                                                "WIFI_P2P_CONNECTION_CHANGED_ACTION: GC P2P device" +
                                                        ", GC Addr:" + group_client_ip + ", GO Addr:" + ground_owner_ip
                                            )
                                            mP2pConnectListener!!
                                                .onConnectSuccess(
                                                    ground_owner_ip,
                                                    group_client_ip
                                                )
                                        } else {
                                            LogUtil.i("WIFI_P2P_CONNECTION_CHANGED_ACTION: GO P2P device")
                                        }
                                    }
                                    // This is logged as soon as the request is sent, before the
                                    // connection-info callback runs.
                                    LogUtil.i("WIFI_P2P_CONNECTION_CHANGED_ACTION: Connected P2P device")
                                } else {
                                    LogUtil.i("WIFI_P2P_CONNECTION_CHANGED_ACTION: Disconnected P2P device")
                                    mP2pConnectListener!!.onDisconnected()
                                }
                            }
                        } else {
                            LogUtil.i("no connection or Group remove, ignore")
                            // A null group means the group is gone or never formed, and it is
                            // reported as a disconnect.
                            mP2pConnectListener!!.onDisconnected()
                        }
                    })

                }
                "android.net.wifi.p2p.PEERS_CHANGED" -> {
                    LogUtil.i("WIFI_P2P_PEERS_CHANGED_ACTION: onPeersAvailable")
                    // Each peer-change broadcast asks for the current peer list and passes it on.
                    // The listener is null-checked here, unlike the other callbacks.
                    mP2pMgr?.requestPeers(mP2pChannel!!) { peers ->
                        LogUtil.i("WIFI_P2P_PEERS_CHANGED_ACTION: peers is $peers")
                        mP2pConnectListener?.onPeersActionChanged(peers)
                    }
                }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun tryConnectP2P() {
        LogUtil.i("ConnectP2P Now")
        mP2pMgr
            ?.requestGroupInfo(
                mP2pChannel!!,
                mGroupInfoListener
            )
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun p2pConnect() {
        val config: WifiP2pConfig =
            WifiP2pConfig.Builder()
                .setNetworkName(mP2pSSID!!)
                .setPassphrase(mP2pPWD!!)
                .build()
        mP2pMgr?.connect(mP2pChannel!!, config, mConnectActionListener)
    }

    private fun registerP2pConnectState() {
        if (!isP2pListenerRegistered) {
            isP2pListenerRegistered = true;
            mReceiverContext = mContext
            val filter = IntentFilter()
            filter.addAction(ACTION_P2P_NOTIFY)
            // These literals are the values of WIFI_P2P_CONNECTION_CHANGED_ACTION and
            // WIFI_P2P_PEERS_CHANGED_ACTION, which the receiver matches against.
            filter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE")
            filter.addAction("android.net.wifi.p2p.PEERS_CHANGED")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mP2pStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                // Before API 33 there is no flag: a signature permission keeps other apps' broadcasts out.
                mContext.registerReceiver(mP2pStateReceiver, filter, mContext.packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
            }
        }
    }

    /**
     * Looks up the group's network interface by name and returns its first IPv4 address. It
     * returns null when the interface has none or when the lookup throws SocketException.
     */
    private fun getInterfaceAddress(info: WifiP2pGroup): Inet4Address? {
        try {
            val iface: NetworkInterface = NetworkInterface.getByName(info.`interface`)
            val inetAddrs = iface.inetAddresses
            while (inetAddrs.hasMoreElements()) {
                val inetAddr = inetAddrs.nextElement()
                if (inetAddr is Inet4Address) {
                    return inetAddr
                }
            }
            LogUtil.w(
                "Could not obtain address of network interface " + info.getInterface()
                        + " because it had no IPv4 addresses."
            )
            return null
        } catch (e: SocketException) {
            LogUtil.w(
                "Could not obtain address of network interface " + info.getInterface()
            )
            e.printStackTrace()
            return null
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun startConnectP2p(
        ssid: String?,
        pwd: String?,
        listener: IP2pConnectListener?
    ) {
        LogUtil.i("startConnectP2p")
        mP2pSSID = ssid
        mP2pPWD = pwd
        mP2pConnectListener = listener
        tryConnectP2P()
    }

    /**
     * This only removes the group, and the result is just logged. The receiver stays registered
     * and the listener is not told.
     */
    fun cancelConnectP2p() {
        LogUtil.i("cancelConnectP2p")
        val listener = object : WifiP2pManager.ActionListener {
            override fun onSuccess() {
                LogUtil.i("removeGroup onSuccess")
            }

            override fun onFailure(reason: Int) {
                LogUtil.i("removeGroup onFailure")

            }
        }
        mP2pMgr?.removeGroup(mP2pChannel!!, listener)
    }

    /**
     * Does nothing unless the receiver is registered. It clears the listener too, so
     * startConnectP2p must run again before another attempt.
     */
    fun unregisterP2pConnectState() {
        if (isP2pListenerRegistered) {
            isP2pListenerRegistered = false
            (mReceiverContext ?: mContext).unregisterReceiver(mP2pStateReceiver)
            mReceiverContext = null
            mP2pConnectListener = null
        }
    }

    /**
     * Only future registrations and toasts use the new context. A receiver that is already
     * registered stays tied to mReceiverContext.
     */
    fun updateContext(context: Context) {
        if (context == mContext) {
            return
        }
        mContext = context
    }

    interface IP2pConnectListener {

        fun onPeersActionChanged(wifiP2pDeviceList: WifiP2pDeviceList)
        /**
         * The group owner's address comes first, then the client's address, and either may be
         * null.
         */
        fun onConnectSuccess(serverIp: String?, clientIp: String?)

        fun onDisconnected()

        fun onConnectFail()
    }

}
