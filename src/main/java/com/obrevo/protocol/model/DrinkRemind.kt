/*
 * Serializes a drink-reminder schedule into a command payload. It writes one byte each for the
 * switch (1 or 0), the start and end hour and minute, and circleTime, then remindInterval, then
 * remindTime.
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.utils.DataTransformUtil

data class DrinkRemind(
    val switch: Boolean,
    val startHour: Int,
    val startMinute: Int,
    val endHour: Int,
    val endMinute: Int,
    val circleTime: Int,
    val remindInterval: Long,
    val remindTime: Int
) {
    fun toSendCommand(): ByteArray {
        val sendList = arrayListOf<Byte>()
        val switchValue = if (switch) 0x01.toByte() else 0x00.toByte()
        sendList.add(switchValue)
        sendList.add(startHour.toByte())
        sendList.add(startMinute.toByte())
        sendList.add(endHour.toByte())
        sendList.add(endMinute.toByte())
        sendList.add(circleTime.toByte())
        // remindInterval is the only multi-byte field, built by DataTransformUtil.toByteArray with
        // width 3. Each Int above keeps only its low 8 bits through toByte.
        sendList.addAll(DataTransformUtil.toByteArray(remindInterval, 3).toMutableList())
        sendList.add(remindTime.toByte())
        return sendList.toByteArray()
    }
}
