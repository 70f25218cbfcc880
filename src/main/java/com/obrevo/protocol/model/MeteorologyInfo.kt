/*
 * Holds weather values and packs them into a 6-byte command: UV level, then pressure in 2 bytes,
 * then elevation in 3 bytes, widths passed to DataTransformUtil.toByteArray.
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.utils.DataTransformUtil

data class MeteorologyInfo (val ultravioletRaysLevel:Byte, val atmosphericPressure:Int, val elevation:Int){
    /**
     * UV levels 0x00 to 0x04 for ultravioletRaysLevel.
     */
    companion object{
        const val VERY_WEAK: Byte = 0x00
        const val WEAK: Byte = 0x01
        const val NORMAL: Byte = 0x02
        const val STRONG: Byte = 0x03
        const val VERY_STRONG: Byte = 0x04
    }

    fun toSendCommand():ByteArray{
        val byteList = mutableListOf<Byte>()
        //拿到气候信息的第一位，紫外线强度
        byteList.add(ultravioletRaysLevel)
        //拿到二到三位，气压
        DataTransformUtil.toByteArray(atmosphericPressure, 2).forEach { byteList.add(it) }
        //拿到四到六位，海拔

        DataTransformUtil.toByteArray(elevation, 3).forEach { byteList.add(it) }
        return byteList.toByteArray()

    }

}
