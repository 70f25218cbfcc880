package com.obrevo.protocol.event

import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pDeviceList
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager

/**
 * Extends WifiP2pManager.ChannelListener, so implementers must also handle onChannelDisconnected
 * from the platform.
 */
interface P2pActionListener : WifiP2pManager.ChannelListener {

    /**
     * WifiP2p enabled.
     *
     * @param enabled
     */
    fun wifiP2pEnabled(enabled: Boolean)

    /**
     * Tell us that we have connected to the server, we also get wifiP2pinfo and clients list.
     *
     * @param wifiP2pInfo
     * @param clientList
     */
    fun onConnected(wifiP2pInfo: WifiP2pInfo?, clientList: Collection<WifiP2pDevice>)

    /**
     * Tell us that we have connected as group owner, with the group info, wifiP2pInfo and clients list.
     *
     * @param wifiP2pGoupInfo
     * @param wifiP2pInfo
     * @param clientList
     */
    fun onGoConnected(
        wifiP2pGoupInfo: WifiP2pGroup?, wifiP2pInfo: WifiP2pInfo?,
        clientList: Collection<WifiP2pDevice>
    )

    /**
     * Inform that we have disconnected from the server.
     */
    fun onDisconnected()

    /**
     * Get the result of the action of our self WifiP2pDevice. Through this method, we can get the
     * our own device WifiP2p connect status.
     *
     * @param wifiP2pDevice
     */
    fun onSelfDeviceActionChanged(wifiP2pDevice: WifiP2pDevice?)

    /**
     * Called when the list of peers has changed.
     *
     * @param wifiP2pDeviceList
     */
    fun onPeersActionChanged(wifiP2pDeviceList: WifiP2pDeviceList)

    /**
     * discover peers success.
     */
    fun onDiscoverPeersSuccess()

    /**
     * discover peers fail.
     *
     * @param reasonCode
     */
    fun onDiscoverPeersFail(reasonCode: Int)

    /**
     * create wifiP2p group success.
     */
    fun onCreateGroupSuccess()

    /**
     * create wifiP2p group fail.
     */
    fun onCreateGroupFail()

    /**
     * connected to the server - ip address
     *
     * @param serverIp
     * @param clientIp
     */
    fun onConnected(serverIp: String?, clientIp: String?)

    /**
     * connect wifiP2p device fail.
     */
    fun onConnectFailed()
}
