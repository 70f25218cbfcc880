/*
 * Pairs a 5G-support flag with a MAC address and packs them as a flag byte (1 or 0) followed by
 * the MAC's bytes.
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.utils.DataTransformUtil

data class Support5GAndMac( val isSupport5G :Boolean,
                            val macAddress:String){

    fun toSendCommand():ByteArray{
        val list=ArrayList<Byte>()
        list.add(if (isSupport5G) 1 else 0)
        list.addAll(DataTransformUtil.macStringToByteArray(macAddress).toList())
        return list.toByteArray()
    }

}
