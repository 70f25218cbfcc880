package standin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.net.MacAddress
import android.net.wifi.SoftApConfiguration
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.telephony.TelephonyManager
import com.transsion.kolun.IKolunCore
import com.transsion.kolun.kolunscanner.IKolunScanner
import com.transsion.kolun.kolunscanner.IKolunScannerCallback
import com.transsion.kolun.kolunscanner.KolunScannerManager
import com.transsion.kolun.kolunscanner.parcelablebean.CustomWifiConfiguration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowWifiInfo
import java.io.File

/**
 * Stand-in for the "kolun" system service that only some phones have (a host, not rebuilt): it
 * runs in the test's process under Robolectric and answers from its own state. IKolunCore hands
 * out labels, named binders and the "BleScanAssistor" module; that module (Scanner) scans over
 * Robolectric's Bluetooth shadows, switches Bluetooth and Wi-Fi through their managers, keeps a
 * soft AP, a neighbour (ARP) table, P2P details and channels, and reads the files it is asked for,
 * the soft AP store and the ARP table being written from its own state.
 *
 * install() registers it under "kolun" as ServiceManager would hand it out; remove() takes it
 * away again, for Robolectric keeps registered services across tests in one sandbox. With failing set, every call
 * throws RemoteException, as a dying service would.
 */
class KolunService(private val context: Context) : IKolunCore.Stub() {
    val labels = HashMap<Int, ByteArray>()
    val binders = HashMap<String, IBinder>()
    val eventListeners = HashMap<IBinder, Int>()
    val scanner = Scanner()
    var failing = false

    private fun check() {
        if (failing) throw RemoteException("kolun service died")
    }

    override fun getLabels(pkg: String, type: Int): ByteArray? = check().let { labels[type] }

    override fun listen(pkg: String, callback: IBinder, bitField: Int) {
        check()
        if (bitField == 0) eventListeners.remove(callback) else eventListeners[callback] = bitField
    }

    override fun getModule(pkg: String, name: String): IBinder? =
        check().let { if (name == KolunScannerManager.MODULE_KOLUN_SCANNER_ASSISTOR) scanner else binders[name] }

    override fun getAnalysis(pkg: String, name: String): IBinder? = check().let { binders[name] }

    override fun getVersionController(pkg: String): IBinder? = check().let { binders[VERSION_CONTROLLER] }

    override fun getBinder(pkg: String, binderNames: Array<String>): IBinder? =
        check().let { binderNames.firstNotNullOfOrNull { binders[it] } }

    override fun registerBinder(pkg: String, binder: IBinder, binderName: String) {
        check()
        binders[binderName] = binder
    }

    /** The "BleScanAssistor" module. */
    inner class Scanner : IKolunScanner.Stub() {
        var version = 1
        val clients = HashMap<String, MutableList<IKolunScannerCallback>>()
        private var scanning: Pair<List<ScanFilter>?, ScanSettings?>? = null

        /** Soft AP: state 13 enabled or 11 disabled, and the configuration it was started with. */
        var apState = WIFI_AP_STATE_DISABLED
        var apSsid: String? = null
        var apPassphrase: String? = null
        var ap5g = false

        /** Addresses of its own interfaces, by name; loopback so that nothing leaves this machine. */
        val interfaceIps = hashMapOf(WLAN to "127.0.0.1", AP to "127.0.0.1")

        /** Neighbours that joined its network (IP to MAC), as the ARP table lists them. */
        val neighbours = LinkedHashMap<String, String>()
        var p2pMac = "02:11:22:33:44:55"
        var p2pIp = "127.0.0.1"
        var p2pChannels = 0 to 0
        var support5g = true
        var connectedNetworkId = -1

        private val adapter get() = BluetoothAdapter.getDefaultAdapter()
        private val wifi get() = context.getSystemService(WifiManager::class.java)

        private val forward = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                clients.values.flatten().forEach { it.onScanResult(callbackType, result) }
            }
        }

        override fun getKolunBleScanAssistorVersion(pkg: String) = check().let { version }

        override fun registerScanClient(pkg: String, cb: IKolunScannerCallback) {
            check()
            clients.getOrPut(pkg) { mutableListOf() }.add(cb)
        }

        override fun unregisterScanClient(pkg: String, cb: IKolunScannerCallback) {
            check()
            clients[pkg]?.remove(cb)
        }

        override fun enableBluetooth(pkg: String, enable: Boolean) {
            check()
            if (enable) adapter.enable() else adapter.disable()
        }

        override fun startBleScan(pkg: String, filters: List<ScanFilter>?, settings: ScanSettings?) {
            check()
            scanning = filters to settings
            adapter.bluetoothLeScanner.startScan(filters, settings ?: ScanSettings.Builder().build(), forward)
        }

        override fun stopBleScan(pkg: String) {
            check()
            if (scanning != null) adapter.bluetoothLeScanner.stopScan(forward)
            scanning = null
        }

        /** Starts the last scan again (true), or stops it (false). */
        override fun refreshBleScanState(pkg: String, startScan: Boolean) {
            check()
            val last = scanning ?: return
            stopBleScan(pkg)
            if (startScan) startBleScan(pkg, last.first, last.second)
        }

        override fun isScanning(pkg: String) = check().let { scanning != null }

        override fun readFileUserSystemPermission(pkg: String, filepath: String): String {
            check()
            return when (filepath) {
                AP_STORE -> if (apSsid == null) "" else
                    "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<WifiConfigStoreData>\n<SoftAp>\n" +
                        "<string name=\"SSID\">$apSsid</string>\n<string name=\"PreSharedKey\">$apPassphrase</string>\n" +
                        "<int name=\"Band\" value=\"${if (ap5g) 2 else 1}\" />\n</SoftAp>\n</WifiConfigStoreData>\n"
                ARP -> "IP address       HW type     Flags       HW address            Mask     Device\n" +
                    neighbours.entries.joinToString("") { (ip, mac) -> "%-16s 0x1         0x2         %s     *        %s\n".format(ip, mac, AP) }
                else -> File(filepath).takeIf { it.canRead() }?.readText() ?: ""
            }
        }

        /** Joins a network that the Wi-Fi scan can see, under the given address. */
        override fun setStaticIpAddressAndConnectWifi(pkg: String, ssid: String, pwd: String, staticIpAddress: String,
                                                      gateway: String, dns: String): Boolean {
            check()
            val seen = wifi.isWifiEnabled && (wifi.scanResults ?: emptyList()).any { it.SSID == ssid }
            if (seen) {
                val info = ShadowWifiInfo.newInstance()
                shadowOf(info).setSSID(ssid)
                shadowOf(info).setNetworkId(++connectedNetworkId)
                shadowOf(info).setInetAddress(java.net.InetAddress.getByName(staticIpAddress))
                shadowOf(wifi).setConnectionInfo(info)
                interfaceIps[WLAN] = staticIpAddress
            }
            return seen
        }

        override fun connectWifi(pkg: String, ssid: String, pwd: String) =
            setStaticIpAddressAndConnectWifi(pkg, ssid, pwd, interfaceIps[WLAN]!!, "", "")

        override fun startToastActivityInSystem(pkg: String, bundle: Bundle, targetPkg: String, targetClassName: String) {
            check()
            context.startActivity(Intent().setClassName(targetPkg, targetClassName)
                .putExtra(KolunScannerManager.KEY_TOAST_BUNDLE, bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        override fun isWifiApOpen(pkg: String) = check().let { apState }

        override fun getCurrentConnectWifiConfiguration(pkg: String): CustomWifiConfiguration? {
            check()
            val info = wifi.connectionInfo ?: return null
            if (info.networkId == -1) return null
            return CustomWifiConfiguration(info.ssid, info.bssid, info.frequency, null, null)
        }

        override fun getCurrentDeviceApInfo(pkg: String): SoftApConfiguration? {
            check()
            if (apSsid == null) return null
            return SoftApConfiguration.Builder().setSsid(apSsid)
                .setPassphrase(apPassphrase, SoftApConfiguration.SECURITY_TYPE_WPA2_PSK)
                .setBand(if (ap5g) SoftApConfiguration.BAND_5GHZ else SoftApConfiguration.BAND_2GHZ).build()
        }

        /** Opens the hotspot and tells the system, as the framework does, with WIFI_AP_STATE_CHANGED. */
        override fun startSoftAp(pkg: String, is5g: Boolean, ssid: String, preSharedKey: String): Boolean {
            check()
            if (is5g && !support5g) return false
            apSsid = ssid
            apPassphrase = preSharedKey
            ap5g = is5g
            changeApState(WIFI_AP_STATE_ENABLED)
            return true
        }

        override fun stopSoftAp(pkg: String): Boolean {
            check()
            if (apState != WIFI_AP_STATE_ENABLED) return false
            changeApState(WIFI_AP_STATE_DISABLED)
            return true
        }

        private fun changeApState(state: Int) {
            apState = state
            context.sendBroadcast(Intent(ACTION_WIFI_AP_STATE_CHANGED).putExtra(EXTRA_WIFI_AP_STATE, state))
        }

        override fun getIpAddress(pkg: String, interfaz: String) = check().let { interfaceIps[interfaz] ?: "" }

        override fun is5GBand(pkg: String) = check().let { support5g }

        override fun forgetWifiByNetworkID(pkg: String, networkId: Int) {
            check()
            if (wifi.connectionInfo?.networkId == networkId) shadowOf(wifi).setConnectionInfo(null)
        }

        override fun setWifiEnable(pkg: String, enable: Boolean) = check().let { wifi.setWifiEnabled(enable) }

        override fun isBluetoothConnected(pkg: String) = check().let {
            adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED ||
                adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED
        }

        override fun getPhoneCallState(pkg: String) = check().let { context.getSystemService(TelephonyManager::class.java).callState }

        override fun setWifiP2pChannels(pkg: String, listeningChannel: Int, operatingChannel: Int) {
            check()
            p2pChannels = listeningChannel to operatingChannel
        }

        override fun getFactoryMacAddresses(pkg: String): Array<String> =
            check().let { arrayOf(MacAddress.fromString(wifi.connectionInfo?.macAddress ?: p2pMac).toString()) }

        override fun getP2pMac(pkg: String) = check().let { p2pMac }

        override fun getP2pIp(pkg: String) = check().let { p2pIp }
    }

    companion object {
        const val VERSION_CONTROLLER = "VersionController"
        const val WLAN = "wlan0"
        const val AP = "ap0"
        const val AP_STORE = "/data/misc/apexdata/com.android.wifi/WifiConfigStoreSoftAp.xml"
        const val ARP = "/proc/net/arp"
        const val ACTION_WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED"
        const val EXTRA_WIFI_AP_STATE = "wifi_state"
        const val WIFI_AP_STATE_DISABLED = 11
        const val WIFI_AP_STATE_ENABLED = 13

        /** Registers a new service under "kolun"; the manager binds to it on its next call. */
        fun install(context: Context): KolunService {
            val service = KolunService(context)
            ShadowServiceManager.addBinderService("kolun", IKolunCore::class.java, service)
            forgetManager()
            return service
        }

        /** Takes the service away: "kolun" is no longer found, as on a phone without it. */
        fun remove() {
            (ShadowServiceManager::class.java.getDeclaredField("binderServices").apply { isAccessible = true }
                .get(null) as MutableMap<*, *>).remove("kolun")
            forgetManager()
        }

        /** The manager keeps its binder across tests; a new one is bound to whatever is there now. */
        private fun forgetManager() {
            KolunScannerManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        }
    }
}
