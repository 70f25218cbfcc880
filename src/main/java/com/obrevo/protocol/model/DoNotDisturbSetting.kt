/*
 * Serialises a do-not-disturb window as five bytes: the switch as 1 or 0, then start hour, start
 * minute, end hour and end minute, each cut to one byte.
 */
package com.obrevo.protocol.model

data class DoNotDisturbSetting(
    val switch: Boolean,
    val startHour: Int,
    val startMinute: Int,
    val endHour: Int,
    val endMinute: Int
) {
    fun toSendCommand(): ByteArray {
        val result = ArrayList<Byte>()
        result.add(if (switch) 1 else 0)
        result.add(startHour.toByte())
        result.add(startMinute.toByte())
        result.add(endHour.toByte())
        result.add(endMinute.toByte())
        return result.toByteArray()
    }
}
