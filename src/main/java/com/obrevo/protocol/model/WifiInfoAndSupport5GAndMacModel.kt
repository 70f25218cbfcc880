/*
 * Decodes a received byte frame holding the 5G-support flag and device MAC followed by the current
 * Wi-Fi connection details, and fills support5GAndMac and wifiInfo in the init block. The
 * companion object sizes the frame as a 31-byte constant part plus a variable part equal to the
 * SSID and password byte lengths. That variable size lives in one companion field shared by every
 * instance. setFrameVariableSize must therefore be called with the two length bytes before the
 * constructor runs, or the size check in init uses whatever value was left there.
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.model.base.BaseDataModel
import com.obrevo.protocol.model.base.DynamicLongDataFeature
import com.obrevo.protocol.utils.DataTransformUtil

class WifiInfoAndSupport5GAndMacModel @ExperimentalUnsignedTypes constructor(data: List<Byte>) : BaseDataModel() {
    /**
     * init assigns both on every successful construction, because a too-short frame throws
     * instead.
     */
    var support5GAndMac: Support5GAndMac? = null
    var wifiInfo: WifiInfo? = null

    override fun toString(): String {
        return "WifiInfoAndApStaInfoModel: apStaInfo: $support5GAndMac, wifiInfo : $wifiInfo"
    }

    companion object: DynamicLongDataFeature<WifiInfoAndSupport5GAndMacModel>() {
        var mVariableSize = 0

        override fun getFrameConstantSize(): Int {
            // 31 = 1 (5G flag) + 6 (MAC) + 1 (connected) + 6 (BSSID) + 1 (RSSI) + 2 (link speed) +
            // 2 (frequency) + 1 (score) + 4 (IP) + 4 (gateway) + 1 (encryption) + 1 (SSID length)
            // + 1 (password length).
            return 31
        }

        override fun getVariableFlagLen(): Int {
            return 2
        }

        override fun setFrameVariableSize(byteList: MutableList<Byte>) {
            // The reset comes first, so a list of the wrong size leaves the variable part at 0
            // rather than at the previous frame's value.
            mVariableSize = 0
            if (byteList.size == getVariableFlagLen()) {
                // Sums the two lengths as unsigned bytes, e.g. 0x05 and 0x08 give 13, so
                // getFrameSize returns 44.
                mVariableSize = byteList[0].toUByte().toInt() + byteList[1].toUByte().toInt()
            }
        }

        override fun getFrameSize(): Int {
            return getFrameConstantSize() + mVariableSize
        }

        override fun getInstance(data: MutableList<Byte>): WifiInfoAndSupport5GAndMacModel {
            return WifiInfoAndSupport5GAndMacModel(data)
        }
    }

    init {
        // A disconnected frame reads only 8 bytes, but the check still demands the full computed
        // size.
        if (data.size >= getFrameSize()) {
            var index = 0
            val isSupport5G: Boolean = data[index++].toInt() == 1
            // %02x on a Byte prints negative values as their unsigned two-digit hex, so 0xAB
            // becomes "ab".
            val macAddress = String.format("%02x", data[index++]) + ':' + String.format("%02x", data[index++]) + ':' + String.format("%02x", data[index++]) + ':' + String.format("%02x", data[index++]) + ':' + String.format("%02x", data[index++]) +':' + String.format("%02x", data[index++])
            support5GAndMac = Support5GAndMac(isSupport5G, macAddress)

            // When not connected, only the flag byte is read after the MAC, and every remaining
            // field keeps these defaults, including encryption type 3.
            var isWifiConnected = false
            var apBssidInString = "00:00:00:00:00:00"
            var apRssi = 0.toByte()
            var linkSpeed = 0
            var wifiFrequency = 0
            var score = 0
            var ipInString = "0.0.0.0"
            var gatewayIpInString = "0.0.0.0"
            var encryptionType = 3.toByte()
            var ssid = ""
            var password = ""
            isWifiConnected = data[index++].toInt() == 1
            if (isWifiConnected) {
                apBssidInString = String.format("%02x", data[index++]) + ':' + String.format("%02x", data[index++]) + ':' + String.format("%02x", data[index++]) + ':' + String.format("%02x", data[index++]) + ':' + String.format("%02x", data[index++]) +':' + String.format("%02x", data[index++])
                // RSSI keeps the raw signed byte, so 0xC4 reads as -60; the score below is read
                // unsigned instead.
                apRssi = data[index++]
                // Two bytes, high byte first: 0x01, 0x2C gives 300. The unsigned conversion keeps
                // a byte such as 0x96 from sign-extending.
                linkSpeed = (data[index++].toUByte().toInt() shl 8) or (data[index++].toUByte().toInt() shl 0)
                wifiFrequency = (data[index++].toUByte().toInt() shl 8) or (data[index++].toUByte().toInt() shl 0)
                score = data[index++].toUByte().toInt()
                ipInString = "${data[index++].toUByte().toInt()}.${data[index++].toUByte().toInt()}.${data[index++].toUByte().toInt()}.${data[index++].toUByte().toInt()}"
                gatewayIpInString = "${data[index++].toUByte().toInt()}.${data[index++].toUByte().toInt()}.${data[index++].toUByte().toInt()}.${data[index++].toUByte().toInt()}"
                encryptionType = data[index++]
                val ssidLength = data[index++].toUByte().toInt()
                val passwordLength = data[index++].toUByte().toInt()
                // The subList end is exclusive. If the declared lengths run past the end of the
                // list, this throws IndexOutOfBoundsException.
                val bytesOfSSID = data.subList(index, index + ssidLength).toByteArray()
                ssid = DataTransformUtil.toUTF8String(bytesOfSSID)
                index += ssidLength
                val bytesOfPassword = data.subList(index, index + passwordLength).toByteArray()
                password = DataTransformUtil.toUTF8String(bytesOfPassword)
            }
            wifiInfo = WifiInfo(isWifiConnected, apBssidInString, apRssi, linkSpeed, wifiFrequency, score, ipInString, gatewayIpInString, encryptionType, ssid, password)
        } else {
            throw IndexOutOfBoundsException("WifiInfoAndApStaInfoModel need ${getFrameSize()} Byte")
        }
    }
}
