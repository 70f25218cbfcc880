/*
 * Decodes a received byte frame carrying only the Wi-Fi connection details into wifiInfo. It uses
 * the same field order and rules as the Wi-Fi part of WifiInfoAndSupport5GAndMacModel, but without
 * the leading 5G flag and MAC. The companion object sizes the frame as 24 constant bytes plus the
 * SSID and password byte lengths, kept in one companion field shared by all instances.
 * setFrameVariableSize has to run before the constructor so that the size check uses this frame's
 * lengths.
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.model.base.BaseDataModel
import com.obrevo.protocol.model.base.DynamicLongDataFeature
import com.obrevo.protocol.utils.DataTransformUtil

class WifiInfoModel @ExperimentalUnsignedTypes constructor(data: List<Byte>) : BaseDataModel() {
    var wifiInfo: WifiInfo? = null

    override fun toString(): String {
        return "wifiInfo : $wifiInfo"
    }

    companion object: DynamicLongDataFeature<WifiInfoModel>() {
        /**
         * Holds the last summed length. getFrameSize reads it both for the constructor's check and
         * for the exception message.
         */
        var mVariableSize = 0

        override fun getFrameConstantSize(): Int {
            // 24 = 1 (connected) + 6 (BSSID) + 1 (RSSI) + 2 (link speed) + 2 (frequency) + 1
            // (score) + 4 (IP) + 4 (gateway) + 1 (encryption) + 1 (SSID length) + 1 (password
            // length).
            return 24
        }

        override fun getVariableFlagLen(): Int {
            return 2
        }
        override fun setFrameVariableSize(byteList: MutableList<Byte>) {
            mVariableSize = 0
            if (byteList.size == getVariableFlagLen()) {
                // Any list that is not exactly two bytes leaves the size at 0. Otherwise, e.g.,
                // 0x0A and 0x00 give 10 and a frame size of 34.
                mVariableSize = byteList[0].toUByte().toInt() + byteList[1].toUByte().toInt()
            }
        }

        override fun getFrameSize(): Int {
            return getFrameConstantSize() + mVariableSize
        }

        override fun getInstance(data: MutableList<Byte>): WifiInfoModel {
            return WifiInfoModel(data)
        }
    }

    init {
        if (data.size >= getFrameSize()) {
            var index = 0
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
            // Only a byte equal to 1 counts as connected. Any other value, such as 2, skips all
            // further parsing and keeps the defaults above.
            isWifiConnected = data[index++].toInt() == 1
            if (isWifiConnected) {
                apBssidInString = String.format("%02x", data[index++]) + ':' + String.format("%02x", data[index++]) + ':' + String.format("%02x", data[index++]) + ':' + String.format("%02x", data[index++]) + ':' + String.format("%02x", data[index++]) +':' + String.format("%02x", data[index++])
                apRssi = data[index++]
                linkSpeed = (data[index++].toUByte().toInt() shl 8) or (data[index++].toUByte().toInt() shl 0)
                // Same high-byte-first decoding as link speed: 0x09, 0x6C gives 2412.
                wifiFrequency = (data[index++].toUByte().toInt() shl 8) or (data[index++].toUByte().toInt() shl 0)
                score = data[index++].toUByte().toInt()
                ipInString = "${data[index++].toUByte().toInt()}.${data[index++].toUByte().toInt()}.${data[index++].toUByte().toInt()}.${data[index++].toUByte().toInt()}"
                gatewayIpInString = "${data[index++].toUByte().toInt()}.${data[index++].toUByte().toInt()}.${data[index++].toUByte().toInt()}.${data[index++].toUByte().toInt()}"
                encryptionType = data[index++]
                val ssidLength = data[index++].toUByte().toInt()
                val passwordLength = data[index++].toUByte().toInt()
                // The SSID slice starts right after the two length bytes. The password slice
                // starts after index advances by the SSID length, so a zero length gives an empty
                // slice.
                val bytesOfSSID = data.subList(index, index + ssidLength).toByteArray()
                ssid = DataTransformUtil.toUTF8String(bytesOfSSID)
                index += ssidLength
                val bytesOfPassword = data.subList(index, index + passwordLength).toByteArray()
                password = DataTransformUtil.toUTF8String(bytesOfPassword)
            }
            // WifiInfo is built after both branches, so wifiInfo is set even for a disconnected
            // frame.
            wifiInfo = WifiInfo(isWifiConnected, apBssidInString, apRssi, linkSpeed, wifiFrequency, score, ipInString, gatewayIpInString, encryptionType, ssid, password)
        } else {
            throw IndexOutOfBoundsException("WifiInfoModel need ${getFrameSize()} Byte")
        }
    }
}
