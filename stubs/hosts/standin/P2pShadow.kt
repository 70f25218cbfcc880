package standin

import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pDeviceList
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWifiP2pManager

/**
 * Adds to Robolectric's Wi-Fi P2P shadow the calls it lacks and the app makes (a stand-in for the
 * P2P framework, not rebuilt): peer discovery over the peers the test puts in range, the peer
 * list, this device's info, cancelling a connect, and one group for every channel once joined. Use with @Config(shadows = [P2pShadow::class]).
 */
@Implements(WifiP2pManager::class)
class P2pShadow : ShadowWifiP2pManager() {
    @Implementation
    protected fun discoverPeers(channel: WifiP2pManager.Channel, listener: WifiP2pManager.ActionListener?) {
        discovering = true
        listener?.onSuccess()
    }

    @Implementation
    protected fun stopPeerDiscovery(channel: WifiP2pManager.Channel, listener: WifiP2pManager.ActionListener?) {
        discovering = false
        listener?.onSuccess()
    }

    @Implementation
    protected fun requestPeers(channel: WifiP2pManager.Channel, listener: WifiP2pManager.PeerListListener) {
        listener.onPeersAvailable(WifiP2pDeviceList().apply {
            // the list's own add is hidden, so the peers are put in its map
            val map = WifiP2pDeviceList::class.java.getDeclaredField("mDevices").apply { isAccessible = true }.get(this)
                as MutableMap<String, WifiP2pDevice>
            if (discovering) peers.forEach { map[it.deviceAddress] = it }
        })
    }

    @Implementation
    protected fun requestDeviceInfo(channel: WifiP2pManager.Channel, listener: WifiP2pManager.DeviceInfoListener) {
        listener.onDeviceInfoAvailable(thisDevice)
    }

    @Implementation
    override fun requestGroupInfo(channel: WifiP2pManager.Channel, listener: WifiP2pManager.GroupInfoListener) {
        joined?.let { listener.onGroupInfoAvailable(it.first) } ?: super.requestGroupInfo(channel, listener)
    }

    @Implementation
    override fun requestConnectionInfo(channel: WifiP2pManager.Channel, listener: WifiP2pManager.ConnectionInfoListener) {
        joined?.let { listener.onConnectionInfoAvailable(it.second) } ?: super.requestConnectionInfo(channel, listener)
    }

    @Implementation
    protected fun cancelConnect(channel: WifiP2pManager.Channel, listener: WifiP2pManager.ActionListener?) {
        listener?.onSuccess()
    }

    companion object {
        /** The P2P devices in range, found while discovering. */
        val peers = mutableListOf<WifiP2pDevice>()
        var thisDevice = WifiP2pDevice().apply { deviceAddress = "02:11:22:33:44:55"; deviceName = "phone" }
        private var discovering = false

        /** The group this device is in, whichever channel asks: set by a test when a peer's group is joined. */
        var joined: Pair<WifiP2pGroup, WifiP2pInfo>? = null
    }
}
