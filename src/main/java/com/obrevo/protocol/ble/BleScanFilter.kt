package com.obrevo.protocol.ble

class BleScanFilter {
    //蓝牙扫描过滤器

    //按mac地址过滤
    var macAddress: String? = null

    /**
     * Default -100 dBm. Null fields below mean no filtering on that field.
     */
    var minRssi = -100                          // 最小rssi
    var productSubTypeList: List<Byte>? = null// product sub type
}
