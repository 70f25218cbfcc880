package com.obrevo.protocol.model

/**
 * The Wi-Fi network a device is on, as WifiInfoModel reads it and WifiInfoAndSupport5GAndMac
 * writes it.
 */
data class WifiInfo(
    val isWifiConnected: Boolean,
    val apBssidInString: String,
    val apRssi: Byte,
    val linkSpeed: Int,
    val wifiFrequency: Int,
    val score: Int,
    val ipInString: String,
    val gatewayIpInString: String,
    val encryptionType: Byte,
    val ssid: String,
    val password: String
)
