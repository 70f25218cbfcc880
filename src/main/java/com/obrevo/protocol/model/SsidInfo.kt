/*
 * Holds Wi-Fi settings and packs them into a byte payload in field order: static-IP flag, IP
 * bytes, frequency, encryption type, then the SSID and password lengths followed by their bytes.
 * SsidInfoModel reads this layout back.
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.utils.DataTransformUtil

data class SsidInfo(val isNeedSetStaticIp:Boolean,
                    val ip:String, val wifiFrequency:Int, val encryptionType:Byte,
                    val ssid:String, val password:String){

    fun toSendCommand():ByteArray{
        val list=ArrayList<Byte>()
        list.add(if (isNeedSetStaticIp) 1 else 0)
        list.addAll(DataTransformUtil.ipStringToByteArray(ip).toList())
        list.addAll(DataTransformUtil.toByteArray(wifiFrequency,2).toList())
        list.add(encryptionType)
        val ssidBytes = ssid.toByteArray()
        val passwordBytes = password.toByteArray()
        // Both length bytes come before both strings, so a reader can tell where the SSID ends and
        // the password begins.
        list.add(ssidBytes.size.toByte())
        list.add(passwordBytes.size.toByte())
        list.addAll(ssidBytes.toList())
        list.addAll(passwordBytes.toList())
        return list.toByteArray()
    }

    companion object {
        /**
         * 无加密
         */
        const val WIFI_INFO_ENCRYPTION_TYPE_NONE=0
        /**
         * WEP加密
         */
        const val WIFI_INFO_ENCRYPTION_TYPE_WEP=1
        /**
         * WPA加密
         */
        const val WIFI_INFO_ENCRYPTION_TYPE_WPA_PSK=2
        const val WIFI_INFO_ENCRYPTION_TYPE_WAP=3
    }

}
