/*
 * Wraps the platform Wi-Fi P2P manager for one context. Once a listener is set, it opens a channel
 * on the main looper and registers a receiver for four P2P broadcasts, which it turns into calls
 * on that listener. A status integer tracks the connection: it is 0 when idle or dropped, 1 after
 * the framework accepts a connect request, and 2 once a connection-info reply arrives in the
 * receiver. The saved P2pInfo blocks repeat connects until a failure, disconnect or reset clears
 * it. The connect, discovery and group calls reach the framework only after setP2pListener has
 * created the manager and channel.
 */
package com.obrevo.protocol.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.net.wifi.WpsInfo
import android.net.wifi.p2p.WifiP2pConfig
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pManager
import android.net.wifi.p2p.WifiP2pManager.ActionListener
import android.net.wifi.p2p.WifiP2pManager.Channel
import android.net.wifi.p2p.WifiP2pManager.GroupInfoListener
import android.os.Build
import android.os.Looper
import android.widget.Toast
import androidx.annotation.RequiresApi
import com.transsion.kolun.kolunscanner.KolunScannerManager
import com.obrevo.protocol.CommonConstant
import com.obrevo.protocol.event.P2pActionListener
import com.obrevo.protocol.model.P2pInfo
import com.obrevo.protocol.utils.LogUtil
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException

/**
 * p2p tools
 * @param mContext context
 * @constructor
 */
class P2pTool(mContext: Context) {

    /**
     * Created with the object and kept for its lifetime. The same instance is registered and
     * unregistered by setP2pListener, updateP2pListener and unsetP2pListener, so it is registered
     * with at most the current context.
     */
    private var mP2pReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        /**
         * 广播接收器
         */
        @RequiresApi(Build.VERSION_CODES.Q)
        override fun onReceive(context: Context, intent: Intent) {
            when(intent.action) {
                WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION -> {
                    // When the extra is absent, the -100 fallback lands in the else branch and is
                    // reported as disabled, like every state other than enabled.
                    val state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -100)
                    if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                        LogUtil.i("WIFI_P2P_STATE_ENABLED ")
                        mP2pActionListener?.wifiP2pEnabled(true)
                    } else {
                        LogUtil.i("WIFI_P2P_STATE_DISABLED ")
                        mP2pActionListener?.wifiP2pEnabled(false)
                    }
                }
                WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION -> {
                    /*
                    Broadcast intent action indicating that the available peer list has changed.
                    This can be sent as a result of peers being found, lost or updated. The broadcast contains theupdated peer list as an extra wifi.p2p.EXTRA_PEER_LIST.
                    */
                    if (!mDiscovering) {
                        return
                    }
                    // Peer changes are forwarded only while startDiscoverPeers has set the flag.
                    // The list is fetched again through requestPeers rather than read from the
                    // intent extra, and the callback delivers it later on the channel's looper.
                    mWifiP2pManager?.requestPeers(mChannel) {
                        LogUtil.i("WIFI_P2P_PEERS_CHANGED_ACTION: peers is $it")
                        mP2pActionListener?.onPeersActionChanged(it)
                    }
                }
                WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION -> {
                    LogUtil.i("WIFI_P2P_THIS_DEVICE_CHANGED_ACTION: 本设备状态发生变化，onSelfDeviceAvailable")
                    // May be null if the extra is missing; the listener receives it as is.
                    val wifiP2pDevice = intent.getParcelableExtra<WifiP2pDevice>(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE)
                    mP2pActionListener?.onSelfDeviceActionChanged(wifiP2pDevice)
                }
                WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION -> {
                    LogUtil.i("==========WIFI_P2P_CONNECTION_CHANGED_ACTION================")
                    // Read here because the asynchronous group callback below uses it to decide
                    // between connected and disconnected.
                    val networkInfoLegacy = intent.getParcelableExtra<NetworkInfo>(WifiP2pManager.EXTRA_NETWORK_INFO)

                    // Its result is only logged and changes no state.
                    mWifiP2pManager?.requestDeviceInfo(mChannel!!) {
                        LogUtil.i("requestDeviceInfo wifiP2pDevice: $it")
                    }
                    mWifiP2pManager?.requestGroupInfo(mChannel!!) { wifiP2pGroup ->
                        LogUtil.i("requestGroupInfo wifiP2pGroup: $wifiP2pGroup")
                        if (wifiP2pGroup != null) {
                            val clientList = wifiP2pGroup.clientList
                            // An empty client list ends the session only for a group owner already
                            // at status 2, whose last client has left. Any other case falls
                            // through to the NetworkInfo check below, so a newly formed group with
                            // no clients yet does not report a disconnect.
                            if (clientList.isEmpty()) {
                                LogUtil.i("没有设备连接。。。。。。。")
                                // 没有设备连接, 如果断开了，则需要返回未连接状态
                                if (mConnectionStatus == 2 && wifiP2pGroup.isGroupOwner) {
                                    LogUtil.i("没有设备连接 当前设备断开")
                                    mConnectionStatus = 0
                                    mP2pInfo = null
                                    mP2pActionListener?.onDisconnected()
                                    return@requestGroupInfo
                                }
                            } else {
                                LogUtil.i("有设备连接上了。。。。。。。")
                            }

                            // A connected NetworkInfo sets status 2 only inside the asynchronous
                            // connection-info reply, not here. Any other case, including a missing
                            // extra, resets status and the saved target and reports a disconnect.
                            if (networkInfoLegacy != null && networkInfoLegacy.isConnected) {
                                mWifiP2pManager?.requestConnectionInfo(mChannel) { info ->
                                    mConnectionStatus = 2

                                    // 我们是go或者gc都会进这里
                                    mP2pActionListener?.onConnected(info, clientList)
                                    // Owner and client both receive the general onConnected first,
                                    // and the owner then also receives onGoConnected with the
                                    // group.
                                    if (wifiP2pGroup.isGroupOwner) {
                                        mP2pActionListener?.onGoConnected(wifiP2pGroup, info, clientList)
                                    }
                                    if (info.groupFormed && !wifiP2pGroup.isGroupOwner) {
                                        // A client needs the owner's address to open its link. Its
                                        // own address is read from the group's interface and is
                                        // null if that interface has no IPv4 address.
                                        val groupOwnerAddress = info.groupOwnerAddress.hostAddress
                                        val groupClientAddress = getInterfaceAddress(wifiP2pGroup)?.hostAddress
                                        LogUtil.i("WIFI_P2P_CONNECTION_CHANGED_ACTION: GC P2P device, GC Addr:${groupClientAddress}, GO Addr:${groupOwnerAddress}")
                                        // 如果为GC 需要获取GO的ip地址进行连接
                                        mP2pActionListener!!.onConnected(groupOwnerAddress, groupClientAddress)
                                    }
                                }
                                LogUtil.i("WIFI_P2P_CONNECTION_CHANGED_ACTION: 已连接p2p设备, onConnectionInfoAvailable")
                            } else {
                                mConnectionStatus = 0
                                mP2pInfo = null
                                mP2pActionListener?.onDisconnected()
                                LogUtil.i("WIFI_P2P_CONNECTION_CHANGED_ACTION: 与p2p设备已断开连接")
                            }
                        } else {
                            // With no group at all, a disconnect is reported only if status was 2,
                            // so repeated broadcasts while idle stay silent.
                            if (mConnectionStatus == 2) {
                                mConnectionStatus = 0
                                mP2pInfo = null
                                mP2pActionListener?.onDisconnected()
                                LogUtil.i("wifiP2pGroup: null report disconnect")
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Null until setP2pListener runs, and null again after unsetP2pListener. Calls go through safe
     * calls, so while it is null they are skipped and their arguments are not evaluated.
     */
    private var mWifiP2pManager: WifiP2pManager? = null
    private var mChannel: Channel? = null
    /**
     * Replaced by updateContext. The receiver is registered on whatever this holds, so it is
     * swapped only together with an unregister from the old value.
     */
    var mContext: Context = mContext
    // 扫描状态
    private var mDiscovering = false
    private var mP2pActionListener: P2pActionListener? = null
    // 保存链接过的device地址，如果和它相等，就不去连接
    private var mP2pInfo: P2pInfo? = null
    // 连接状态
    private var mConnectionStatus = 0
    /**
     * Held for the group-info and remove-group callbacks, which run later and connect with these
     * values.
     */
    private var mSsid: String? = null
    private var mPassword: String? = null

    /**
     * Second step of connectP2pDevice(ssid, passwd). An existing group is removed first, and the
     * connect then runs in the remove callback. With no group, the connect starts at once.
     */
    private val mGroupInfoListener = GroupInfoListener {
        LogUtil.i("onGroupInfoAvailable")
        if (it != null) {
            Toast.makeText(mContext, "Apps using Wi-Fi P2P channels are already turned off", Toast.LENGTH_LONG).show()
            mWifiP2pManager?.removeGroup(mChannel!!, mRemoveGroupListener)
        } else {
            connectWithSsidPwd(mSsid, mPassword)
        }
    }

    /**
     * Removal failure ends the attempt: state is cleared and the listener receives
     * onConnectFailed.
     */
    private val mRemoveGroupListener = object : ActionListener {
        @RequiresApi(Build.VERSION_CODES.Q)
        override fun onSuccess() {
            LogUtil.i("removeGroup onSuccess")
            connectWithSsidPwd(mSsid, mPassword)
        }

        override fun onFailure(i: Int) {
            LogUtil.i("removeGroup onFailure")
            mConnectionStatus = 0
            mP2pInfo = null
            mP2pActionListener!!.onConnectFailed()
        }
    }

    /**
     * This method tries to obtain a valid IPv4 address associated with the given network interface.
     *
     * @param info the info containing the interface
     * @return A valid Ipv4 address, or null.
     */
    private fun getInterfaceAddress(info: WifiP2pGroup): Inet4Address? {
        // A SocketException returns null instead of propagating, so callers see the same result as
        // for a missing interface. Otherwise the first IPv4 address in the platform's enumeration
        // order is returned, and IPv6 entries are skipped.
        val networkInterface: NetworkInterface? = try {
            NetworkInterface.getByName(info.getInterface())
        } catch (e: SocketException) {
            LogUtil.w("Could not obtain address of network interface " + info.getInterface())
            e.printStackTrace()
            return null
        }
        // getByName gives null, not an exception, for an interface that is not there
        val inetAddresses = networkInterface?.inetAddresses ?: return null
        while (inetAddresses.hasMoreElements()) {
            val inetAddress = inetAddresses.nextElement()
            if (inetAddress is Inet4Address) {
                return inetAddress
            }
        }
        LogUtil.w("Could not obtain address of network interface " + info.getInterface() + " because it had no IPv4 addresses.")
        return null
    }

    private fun getIntentFilter(): IntentFilter {
        // Lists exactly the four actions the receiver's when block handles. An action left out
        // here never reaches it.
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)    //WiFi P2P状态改变
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)    //邻居节点状态改变
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
        // 本设备的WIFI状态信息发生改变
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
        return intentFilter
    }

    private fun updateP2pListener(context: Context) {
        // Unregisters from the old context first, since registration is tied to the context used.
        // It then opens a new channel on the main looper and registers again. Status, the saved
        // target and the listener are kept.
        mContext.unregisterReceiver(mP2pReceiver)
        mChannel = null
        mWifiP2pManager = null
        mContext = context
        mWifiP2pManager = mContext.getSystemService(Context.WIFI_P2P_SERVICE) as WifiP2pManager //获得WifiP2pManager的实例
        mChannel = mWifiP2pManager!!.initialize(mContext, Looper.getMainLooper(), mP2pActionListener)
        mContext.registerReceiver(mP2pReceiver, getIntentFilter())
    }

    private fun connectWithSsidPwd(ssid: String?, passwd: String?) {
        // A null name or passphrase fails at once without calling the framework. Connect success
        // sets status only to 1, and 2 comes later from the connection broadcast. A connect
        // failure clears state but, unlike this early return, does not call onConnectFailed.
        if (ssid == null || passwd == null) {
            LogUtil.e("connect failed: missing network name or passphrase")
            mConnectionStatus = 0
            mP2pInfo = null
            mP2pActionListener?.onConnectFailed()
            return
        }
        val config: WifiP2pConfig = WifiP2pConfig.Builder().setNetworkName(ssid).setPassphrase(passwd).build()
        LogUtil.i("Connecting ${config.networkName}")
        mWifiP2pManager?.connect(mChannel!!, config, object : ActionListener {
            override fun onSuccess() {
                LogUtil.i("connect onSuccess")
                mConnectionStatus = 1
            }

            override fun onFailure(i: Int) {
                LogUtil.e("connect failed: $i")
                mConnectionStatus = 0
                mP2pInfo = null
            }
        })
    }

    fun connectP2pDevice(ssid: String?, passwd: String?) {
        // Ignored unless status is 0. After the first call, the saved target holds the fixed MAC
        // string set below, so later calls are ignored too until a failure, disconnect or reset
        // clears mP2pInfo. The target is saved before the asynchronous group check finishes.
        if (mConnectionStatus == 0 && mP2pInfo?.macAddress != "02:00:00:00:00:00") {
            LogUtil.i("connectP2pDevice: now connect {$ssid}")
            mSsid = ssid
            mPassword = passwd
            mWifiP2pManager?.requestGroupInfo(mChannel!!, mGroupInfoListener)
            mP2pInfo = P2pInfo(true, "02:00:00:00:00:00", "192.168.44.1", 2412)
        } else {
            LogUtil.i("connectP2pDevice: has connect this device before, do not need connect it again, ignore")
        }
    }

    fun connectP2pDevice(p2pInfo: P2pInfo) {
        // Uses != on P2pInfo, so what counts as the same target depends on P2pInfo's equals. The
        // target is saved right after connectPeer returns, before its asynchronous result; a later
        // failure callback clears it again.
        if (mConnectionStatus == 0 && mP2pInfo != p2pInfo) {
            LogUtil.i("connectP2pDevice: now connect ${p2pInfo.macAddress}")
            connectPeer(p2pInfo)
            mP2pInfo = p2pInfo
        } else {
            LogUtil.i("connectP2pDevice: has connect this device before, do not need connect it again, ignore")
        }
    }

    /**
     * 取消p2p监听
     */
    fun unsetP2pListener() {
        // Returns early without a listener, so a second call does not unregister the receiver
        // again.
        if (mP2pActionListener == null) {
            return
        }
        mContext.unregisterReceiver(mP2pReceiver)
        mChannel = null
        mWifiP2pManager = null
        mP2pActionListener = null
    }

    /**
     * 设置p2p监听
     * @param p2pActionListener
     */
    fun setP2pListener(p2pActionListener: P2pActionListener) {
        // The first listener sets up the channel and the receiver; a later one takes its place,
        // the receiver staying registered once until unsetP2pListener runs.
        if (mP2pActionListener == null) {
            mP2pActionListener = p2pActionListener
            mWifiP2pManager = mContext.getSystemService(Context.WIFI_P2P_SERVICE) as WifiP2pManager //获得WifiP2pManager的实例
            // The P2P action listener is also passed as the channel listener, so it receives the
            // channel callbacks too.
            mChannel = mWifiP2pManager!!.initialize(mContext, mContext.mainLooper, p2pActionListener)
            mContext.registerReceiver(mP2pReceiver, getIntentFilter())
        } else {
            mP2pActionListener = p2pActionListener
        }
    }

    /**
     * 扫描附近p2p设备
     */
    fun startDiscoverPeers() {
        // The flag gates the peers broadcast in the receiver. It is set before the request, so it
        // stays true even if discovery fails.
        mDiscovering = true
        mWifiP2pManager?.discoverPeers(mChannel, object : ActionListener {
            // 先扫描设备，拿到所有peerlist
            override fun onSuccess() {
                mP2pActionListener?.onDiscoverPeersSuccess()
            }

            override fun onFailure(reason: Int) {
                mP2pActionListener?.onDiscoverPeersFail(reason)
            }
        })
    }

    /**
     * 停止扫描p2p设备
     */
    fun stopDiscoverPeers() {
        // Clearing the flag first stops peer broadcasts from reaching the listener even if the
        // stop request fails. No result listener is passed.
        mDiscovering = false
        mWifiP2pManager?.stopPeerDiscovery(mChannel, null)
    }

    /**
     * 创建组
     */
    fun createGroup() {
        // Only the request result is reported here. Group membership and status change later,
        // through the connection broadcast.
        mWifiP2pManager?.createGroup(mChannel, object : ActionListener {
            override fun onSuccess() {
                LogUtil.i("createGroup onSuccess")
                mP2pActionListener?.onCreateGroupSuccess()
            }

            override fun onFailure(reason: Int) {
                LogUtil.i("createGroup onFailure")
                mP2pActionListener?.onCreateGroupFail()
            }
        })
    }

    /**
     * 连接设备。连接成功，也可以通过广播看到连接状态
     * @param p2pInfo    要连接的目标设备
     */
    fun connectPeer(p2pInfo: P2pInfo) {
        // Push-button WPS with owner intent 0 gives the other side the strongest claim to be group
        // owner. This device should then end up as a client and take the client branch in the
        // receiver.
        val config = WifiP2pConfig()
        config.deviceAddress = p2pInfo.macAddress
        config.wps.setup = WpsInfo.PBC
        config.groupOwnerIntent = 0
        LogUtil.i("正在连接 ${p2pInfo.macAddress}")
        mWifiP2pManager?.connect(mChannel, config, object : ActionListener {
            override fun onSuccess() {
                LogUtil.i("connect onSuccess")
                mConnectionStatus = 1
            }

            override fun onFailure(reason: Int) {
                LogUtil.e("connect failed: $reason")
                mConnectionStatus = 0
                mP2pInfo = null
            }
        })
    }

    /**
     * 断开当前连接 并忘记该组
     */
    fun removeGroup() {
        // Only the saved target is cleared here. Status is left for the receiver's disconnect
        // branches to reset.
        mWifiP2pManager?.removeGroup(mChannel, object : ActionListener {
            override fun onSuccess() {
                LogUtil.i("removeGroup onSuccess")
                mP2pInfo = null
            }

            override fun onFailure(reason: Int) {
                LogUtil.e("removeGroup onFailure:$reason")
            }
        })
    }

    /**
     * Returns an empty string when the scanner manager gives no MAC; otherwise the MAC is
     * lower-cased.
     */
    val p2p0MacAddress: String
        get() {
            // empty without the kolun service, which alone knows it
            val macAddress = KolunScannerManager.getInstance().p2pMac?.lowercase() ?: ""
            LogUtil.i("=====getP2p0MacAddress======macAddress is $macAddress")
            return macAddress
        }

    /**
     * Reads band support through the context held in CommonConstant, not through mContext.
     */
    val isSupport5G: Boolean
        get() = (CommonConstant.mContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager).is5GHzBandSupported()

    val p2p0Ip: String?
        get() {
            // May be null; the value comes straight from the scanner manager.
            val p2pIp = KolunScannerManager.getInstance().p2pIp
            LogUtil.i("=====getP2p0Ip======p2pIp is $p2pIp")
            return p2pIp
        }
    /**
     * Passes both values unchanged to the scanner manager, with no check on their range.
     */
    fun setChannel(listenChannel: Int, operationChannel: Int) {
        LogUtil.i("=====setChannel======listenChannel is $listenChannel==operationChannel is $operationChannel==")
        KolunScannerManager.getInstance().setWifiP2pChannels(listenChannel, operationChannel)
    }

    /**
     * Returns 0 for idle, 1 for a connect that was requested, and 2 for connected, as set by the
     * callbacks and the receiver.
     */
    fun getP2pState(): Int {
        return mConnectionStatus
    }

    fun resetP2p() {
        // Clears local state only. Nothing is sent to the framework, so a formed group stays as it
        // is.
        if (mConnectionStatus == 0) {
            // 不需要重置
            return
        } else {
            mConnectionStatus = 0
            mP2pInfo = null
        }
    }

    fun disconnectP2p() {
        // At status 2 the group is removed. Otherwise a pending connect is cancelled, and only
        // that path reports onDisconnected directly, once the cancel succeeds.
        if (mConnectionStatus == 2) {
            removeGroup()
        } else {
            // remove 是没有连接上，直接取消连接
            mWifiP2pManager?.cancelConnect(mChannel, object : ActionListener {
                override fun onSuccess() {
                    LogUtil.i("disconnect P2P onSuccess")
                    mConnectionStatus = 0
                    mP2pInfo = null
                    mP2pActionListener?.onDisconnected()
                }

                override fun onFailure(reason: Int) {
                    LogUtil.e("disconnect P2P onFailure:$reason")
                }
            })
        }
    }

    /**
     * 更新context
     * @param context
     */
    fun updateContext(context: Context) {
        // This is an identity check, so a different context object always triggers the move even
        // if it compares equal.
        if (context === mContext) {
            // no need to update
            return
        }

        // the p2p listener is set, need to update it
        if (mP2pActionListener != null) {
            // With a listener set, the receiver and channel move to the new context. Without one,
            // nothing is registered, so only the reference changes.
            updateP2pListener(context)
        } else {
            mContext = context
        }
    }
}
