/*
 * Builds the heart-rate detection command payload: a switch byte, the start and end hour and
 * minute, detectInterval widened by DataTransformUtil, then the real-time report switch byte.
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.utils.DataTransformUtil

data class HeartRateDetectSetting(
    val switch: Boolean,
    val startHour: Int,
    val startMinute: Int,
    val endHour: Int,
    val endMinute: Int,
    val detectInterval: Int,
    val realTimeReportSwitch: Boolean
) {
    fun toSendCommand(): ByteArray {
        val sendList = arrayListOf<Byte>()
        val switchValue = if (switch) 0x01.toByte() else 0x00.toByte()
        sendList.add(switchValue)
        sendList.add(startHour.toByte())
        sendList.add(startMinute.toByte())
        sendList.add(endHour.toByte())
        sendList.add(endMinute.toByte())
        // Only the interval spans several bytes, requested with width 3. The Int times before it
        // are cut to their low 8 bits.
        sendList.addAll(DataTransformUtil.toByteArray(detectInterval, 3).toMutableList())
        val realTimeReportSwitchValue = if (realTimeReportSwitch) 0x01.toByte() else 0x00.toByte()
        sendList.add(realTimeReportSwitchValue)
        return sendList.toByteArray()
    }
}
