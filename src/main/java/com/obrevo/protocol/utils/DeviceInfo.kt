package com.obrevo.protocol.utils

import com.obrevo.protocol.ble.EarBudsInfo

/**
 * What a scan learnt of a product from its advertisement, Wi-Fi vendor element or Bluetooth name.
 */
data class DeviceInfo(
    val productSubType: Byte,
    val productBrandName: Byte,
    val productID: String?,
    val macAddress: String?,
    val isIncludeEarBudsDefine: Boolean,
    val earBudsInfo: EarBudsInfo?
)
