package com.obrevo.protocol.model

import com.obrevo.protocol.utils.DataTransformUtil

/**
 * Holds the blood-pressure detection schedule and switches that toSendCommand packs into a command
 * byte array.
 */
data class BloodPressureDetectSetting(
    val switch: Boolean,
    val startHour: Int,
    val startMinute: Int,
    val endHour: Int,
    val endMinute: Int,
    val detectInterval: Int,
    val realTimeReportSwitch: Boolean
) {

    /**
     * Each switch becomes 1 or 0, and toByte keeps only the low 8 bits of each hour and minute.
     * The interval is encoded by DataTransformUtil between the end minute and the report switch.
     */
    fun toSendCommand(): ByteArray {
        val byteArrayList = mutableListOf<Byte>()
        byteArrayList.add(if (switch) 1 else 0)
        byteArrayList.add(startHour.toByte())
        byteArrayList.add(startMinute.toByte())
        byteArrayList.add(endHour.toByte())
        byteArrayList.add(endMinute.toByte())

        byteArrayList.addAll(DataTransformUtil.toByteArray(detectInterval, 3).toMutableList())

        byteArrayList.add(if (realTimeReportSwitch) 1 else 0)
        return byteArrayList.toByteArray()
    }
}
