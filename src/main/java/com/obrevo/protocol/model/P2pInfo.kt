package com.obrevo.protocol.model

import com.obrevo.protocol.utils.DataTransformUtil

/**
 * A device's Wi-Fi P2P details: 5G flag, P2P MAC, static IP and frequency.
 */
data class P2pInfo(val isSupport5G: Boolean, val macAddress: String, val staticIP: String, val frequency: Int) {

    /**
     * 13 bytes: 5G flag, 6-byte MAC, 4-byte IP, 2-byte frequency high byte first; the order that
     * DeviceP2pLapTop and DataBleScanTool read.
     */
    fun toSendCommand(): ByteArray {
        val list = ArrayList<Byte>()
        list.addAll(Support5GAndMac(isSupport5G, macAddress).toSendCommand().toList())
        list.addAll(DataTransformUtil.ipStringToByteArray(staticIP).toList())
        list.addAll(DataTransformUtil.toByteArray(frequency, 2).toList())
        return list.toByteArray()
    }
}
