/*
 * Holds shared constants for the wifi protocol code: system file paths, default network values,
 * hotspot state codes, error codes and the codes for how the local network is built. Only
 * CURRENT_CONNECT_TYPE changes at run time.
 */
package com.obrevo.protocol.wifi

/**
 * description: WifiConstant
 */
object WifiConstant {

    const val SYSTEM_WIFI_CONFIG_PATH = "/data/misc/apexdata/com.android.wifi/WifiConfigStore.xml"
    const val SYSTEM_AP_CONFIG_PATH = "/data/misc/apexdata/com.android.wifi/WifiConfigStoreSoftAp.xml"
    const val SYSTEM_ARP_PATH = "/proc/net/arp"
    const val DEFAULT_BSSID = "00:00:00:00:00:00"
    const val DEFAULT_PHONE_GATEWAY = "192.168.33.1"
    const val DEFAULT_DEVICE_STATIC_IP = "192.168.33.36"
    const val DEFAULT_DNS = "8.8.8.8"
    const val DEFAULT_SSID = "example_obrevo"
    const val DEFAULT_PRESHAREDKEY = "123456789"
    const val SSID_KEY = "SSID"
    const val PWD_KEY = "PreSharedKey"
    /**
     * Each channel pairs with its centre frequency in MHz: 5000 + 5 × 149 = 5745 on 5 GHz, and
     * 2407 + 5 × 6 = 2437 on 2.4 GHz.
     */
    const val DEFAULT_5G_CHANNEL = 149
    const val DEFAULT_5G_FREQUENCY = 5745
    const val DEFAULT_2_4G_CHANNEL = 6
    const val DEFAULT_2_4G_FREQUENCY = 2437

    const val HOT_SPOT_OPEN = 13
    const val HOT_SPOT_CLOSE = 11

    const val STATIC_IP_SUFFIX = 249

    // 手机打开热点失败
    const val PHONE_OPEN_HOT_SPOT_ERROR = 100
    // 手机连接WIFI失败
    const val PHONE_CONNECT_WIFI_ERROR = 101
    // 读取ARP文件失败
    const val READ_ARP_FILE_ERROR = 102


    const val BUILD_AREA_NET_TYPE_AP = 103
    const val BUILD_AREA_NET_TYPE_WLAN = 104
    const val BUILD_AREA_NET_TYPE_SELF = 105

    /**
     * Mutable, starting as BUILD_AREA_NET_TYPE_SELF; any code can reassign it.
     */
    var CURRENT_CONNECT_TYPE = BUILD_AREA_NET_TYPE_SELF
}
