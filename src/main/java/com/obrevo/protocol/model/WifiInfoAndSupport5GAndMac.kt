/*
 * Serializes a Support5GAndMac and WifiInfo pair into a byte frame in the field order that
 * WifiInfoAndSupport5GAndMacModel parses: the 5G flag, the device MAC, the connected flag, then
 * the Wi-Fi fields. toSendCommand fills a growable list and converts it to an array once at the
 * end. When the device is not connected, the fields after the flag are still written, filled with
 * zero values, and no SSID or password bytes follow.
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.utils.DataTransformUtil

data class WifiInfoAndSupport5GAndMac(val support5GAndMac: Support5GAndMac, val wifiInfo: WifiInfo) {

    fun toSendCommand(): ByteArray {
        val sendBuf = mutableListOf<Byte>()
        // Booleans travel as one byte, 1 for true and 0 for false; the parser treats only exactly
        // 1 as true.
        sendBuf.add(if (support5GAndMac.isSupport5G) {
            1
        } else {
            0
        })
        sendBuf.addAll(DataTransformUtil.macStringToByteArray(support5GAndMac.macAddress).toMutableList())
        sendBuf.add(if (wifiInfo.isWifiConnected) {
            1
        } else {
            0
        })
        if (wifiInfo.isWifiConnected) {
            sendBuf.addAll(DataTransformUtil.macStringToByteArray(wifiInfo.apBssidInString).toMutableList())
            sendBuf.add(wifiInfo.apRssi.toByte())
            sendBuf.addAll(DataTransformUtil.toByteArray(wifiInfo.linkSpeed, 2).toMutableList())
            sendBuf.addAll(DataTransformUtil.toByteArray(wifiInfo.wifiFrequency, 2).toMutableList())
            sendBuf.add(wifiInfo.score.toByte())
            sendBuf.addAll(DataTransformUtil.ipStringToByteArray(wifiInfo.ipInString).toMutableList())
            sendBuf.addAll(DataTransformUtil.ipStringToByteArray(wifiInfo.gatewayIpInString).toMutableList())
            sendBuf.add(wifiInfo.encryptionType)
            // Both length bytes come before both strings, matching the parser, which reads the two
            // lengths first and then slices the SSID bytes followed by the password bytes. The
            // lengths count UTF-8 bytes, not characters.
            sendBuf.add(wifiInfo.ssid.toByteArray(Charsets.UTF_8).size.toByte())
            sendBuf.add(wifiInfo.password.toByteArray(Charsets.UTF_8).size.toByte())
            sendBuf.addAll(wifiInfo.ssid.toByteArray(Charsets.UTF_8).toMutableList())
            sendBuf.addAll(wifiInfo.password.toByteArray(Charsets.UTF_8).toMutableList())
        } else {
            // Zero placeholders for BSSID, RSSI, link speed, frequency, score, IP, gateway,
            // encryption type and both string lengths, so no string bytes follow.
            sendBuf.addAll(DataTransformUtil.macStringToByteArray("00:00:00:00:00:00").toMutableList())
            sendBuf.add(0.toByte())
            sendBuf.addAll(DataTransformUtil.toByteArray(0, 2).toMutableList())
            sendBuf.addAll(DataTransformUtil.toByteArray(0, 2).toMutableList())
            sendBuf.add(0.toByte())
            sendBuf.addAll(DataTransformUtil.ipStringToByteArray("0.0.0.0").toMutableList())
            sendBuf.addAll(DataTransformUtil.ipStringToByteArray("0.0.0.0").toMutableList())
            sendBuf.add(0.toByte())
            sendBuf.add(0.toByte())
            sendBuf.add(0.toByte())
        }
        return sendBuf.toByteArray()
    }

}
