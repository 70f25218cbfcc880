package com.obrevo.protocol.wifi

import android.content.Context
import android.net.wifi.WifiManager
import com.obrevo.protocol.utils.LogUtil
import com.transsion.kolun.kolunscanner.KolunScannerManager

/**
 * The phone's Wi-Fi as auto group net needs it: what the Wi-Fi manager says, and what only the
 * kolun service can do or read (the soft AP's address, joining a network under a static address,
 * the Wi-Fi and soft AP stores).
 */
object KolunPhoneUtil {
    /** The soft AP's network interface. */
    private const val AP_INTERFACE = "ap0"

    /** The soft AP's address, or "0.0.0.0" while it has none. */
    val apIpAddress: String
        get() = KolunScannerManager.getInstance().getIpAddress(AP_INTERFACE).let { if (it.isNullOrEmpty()) "0.0.0.0" else it }

    fun getFrequencyByChannel(is5G: Boolean): Int =
        if (is5G) WifiConstant.DEFAULT_5G_FREQUENCY else WifiConstant.DEFAULT_2_4G_FREQUENCY

    fun currentWifiIs5gByFrequency(frequency: Int): Boolean = frequency in 4900..5900

    fun is5GHzBandSupported(context: Context): Boolean = wifi(context).is5GHzBandSupported

    fun isWifiConnected(context: Context): Boolean = (wifi(context).connectionInfo?.networkId ?: -1) != -1

    fun getWifiInfo(context: Context): android.net.wifi.WifiInfo = wifi(context).connectionInfo

    fun connectWlanAndSetStaticIpByKolun(ip: String, gateway: String, ssid: String, password: String): Boolean =
        KolunScannerManager.getInstance().setStaticIpAddressAndConnectWifi(ssid, password, ip, gateway, WifiConstant.DEFAULT_DNS)

    /** The soft AP store's SSID and PreSharedKey, or the reason there are none. */
    fun parseApXmlInfo(xml: String, onParsed: (HashMap<String, String>) -> Unit, onError: (String) -> Unit) {
        val values = strings(xml)
        if (values[WifiConstant.SSID_KEY].isNullOrEmpty()) onError("no SSID in the soft AP store") else onParsed(values)
    }

    /** The saved network named ssid in the Wi-Fi store, with its SSID and PreSharedKey; nothing when it is not saved. */
    fun parseWifiXmlInfo(ssid: String, onParsed: (HashMap<String, String>) -> Unit) {
        val store = KolunScannerManager.getInstance().readFileUserSystemPermission(WifiConstant.SYSTEM_WIFI_CONFIG_PATH) ?: ""
        val network = store.split("<Network>").drop(1).map { strings(it) }
            .firstOrNull { it[WifiConstant.SSID_KEY] == ssid.trim('"') }
        if (network == null) LogUtil.e("parseWifiXmlInfo: $ssid is not saved") else onParsed(network)
    }

    /** Every <string name="...">value</string> of the XML, unescaped and unquoted. */
    private fun strings(xml: String): HashMap<String, String> {
        val values = HashMap<String, String>()
        Regex("<string name=\"([^\"]+)\">([^<]*)</string>").findAll(xml).forEach {
            values[it.groupValues[1]] = it.groupValues[2].replace("&quot;", "\"").replace("&amp;", "&").trim('"')
        }
        return values
    }

    private fun wifi(context: Context) = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
}
