package obrevo.sdk.core.wifi

import android.content.Context
import android.net.wifi.WifiManager
import com.obrevo.protocol.utils.LogUtil
import com.obrevo.protocol.wifi.WifiConstant
import obrevo.internal.link.hotspot.HotspotConnector

/**
 * Takes the saved network the phone is on (its SSID and PreSharedKey from the Wi-Fi store), sends
 * it to the TV with a static address in the phone's subnet, and waits for the TV to join it
 * (connect type 104). A is for a 5 GHz network, B for 2.4 GHz.
 */
open class WifiXmlCallbackA(
    private val context: Context,
    private val wifiHelper: HotspotConnector,
    private val phoneWifiInfo: android.net.wifi.WifiInfo
) : (HashMap<String, String>) -> Unit {
    override fun invoke(network: HashMap<String, String>) {
        val gateway = (context.getSystemService(Context.WIFI_SERVICE) as WifiManager).dhcpInfo.gateway
        // the DHCP gateway is little-endian: its low byte is the address's first
        val gatewayIp = (0..3).joinToString(".") { ((gateway shr (8 * it)) and 0xFF).toString() }
        LogUtil.i("${javaClass.simpleName}: send the phone's network ${network["SSID"]} to the TV, gateway $gatewayIp")
        wifiHelper.sendSsidInfo(true, gatewayIp, network["SSID"], network["PreSharedKey"], phoneWifiInfo.frequency)
        wifiHelper.waitForTv(WifiConstant.BUILD_AREA_NET_TYPE_WLAN)
    }
}
