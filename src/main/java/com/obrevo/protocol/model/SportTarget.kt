/*
 * Packs a sport type and a step target into a command byte array. The array holds the type's low
 * byte followed by four bytes from DataTransformUtil.
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.utils.DataTransformUtil

data class SportTarget(
    val sportType:Int,//见 SportModel 的运动类型
    val step:Long
)
{
    fun toSendCommand():ByteArray
    {
        val list=ArrayList<Byte>()
        list.add((sportType and 0x000000FF).toByte())
        list.addAll(DataTransformUtil.toByteArray(step,4).toMutableList())
        return list.toByteArray()
    }
}
