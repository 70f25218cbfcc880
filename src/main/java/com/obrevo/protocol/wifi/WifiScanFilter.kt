package com.obrevo.protocol.wifi

/**
 * description: WIFI 过滤规则
 */
class WifiScanFilter() {
    // 产品小类
    var productSubTypeList: List<Byte>? = null
    // WIFI MAC 地址
    var BSSID: String? = null
    // WIFI 最小信号
    var minRssilevel: Int = -100
    // WIFI SSID
    var ssid: String? = null
}
