/*
 * Holds the raise-wrist screen-on switch and its start and end times, which toSendCommand packs
 * into five bytes: on, 22:30 to 07:00 gives 01 16 1E 07 00.
 */
package com.obrevo.protocol.model

data class RaiseWristScreenOnSetting(
    val switch: Boolean,
    val startHour: Int,
    val startMinute: Int,
    val endHour: Int,
    val endMinute: Int
) {

    fun toSendCommand(): ByteArray {
        val byteList = mutableListOf<Byte>()
        byteList.add(if (switch) 0x01 else 0x00)
        byteList.add(startHour.toByte())
        byteList.add(startMinute.toByte())
        byteList.add(endHour.toByte())
        byteList.add(endMinute.toByte())
        return byteList.toByteArray()
    }


}
