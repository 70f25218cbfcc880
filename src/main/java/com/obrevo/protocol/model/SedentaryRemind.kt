package com.obrevo.protocol.model

import com.obrevo.protocol.utils.DataTransformUtil

/**
 * Description：久坐提醒
 *
 * @param switch 开关
 * @param startHour 开始时间-时
 * @param startMinute 开始时间-分
 * @param endHour 结束时间-时
 * @param endMinute 结束时间-分
 * @param circleTime 最小距离（米）
 * @param remindInterval 提醒触发间隔（秒）
 * @param remindTime 单次提醒时长（秒）
 */
data class SedentaryRemind(
    val switch: Boolean,
    val startHour: Int,
    val startMinute: Int,
    val endHour: Int,
    val endMinute: Int,
    val circleTime: Int,
    val remindInterval: Long,
    val remindTime: Int
){
    /**
     * Builds a fixed 10-byte frame. Field order is the wire order, so reordering these adds
     * changes what the device reads.
     */
    fun toSendCommand() = arrayListOf<Byte>().also {
        it.add(if (switch) 0x01 else 0x00)
        it.add(startHour.toByte())
        it.add(startMinute.toByte())
        it.add(endHour.toByte())
        it.add(endMinute.toByte())
        // Only the low 8 bits are kept, so values above 255 wrap. For example, 300 becomes 44.
        it.add(circleTime.toByte())
        // The interval is written as exactly 3 bytes, so it should fit in 0..16777215 seconds.
        it.addAll(DataTransformUtil.toByteArray(remindInterval,3).toMutableList())
        it.add(remindTime.toByte())
    }.toByteArray()
}
