package obrevo.sdk.core.wifi

import android.content.Context
import obrevo.internal.link.hotspot.HotspotConnector

/**
 * WifiXmlCallbackA for a 2.4 GHz network.
 */
class WifiXmlCallbackB(context: Context, wifiHelper: HotspotConnector, phoneWifiInfo: android.net.wifi.WifiInfo) :
    WifiXmlCallbackA(context, wifiHelper, phoneWifiInfo)
