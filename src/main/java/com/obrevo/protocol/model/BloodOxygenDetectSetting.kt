/*
 * Holds the blood-oxygen detection schedule and turns it into a nine-byte command: the on/off
 * flag, start hour and minute, end hour and minute, a three-byte detection interval, and the
 * real-time-report flag.
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.utils.DataTransformUtil

/**
 * 血氧检测设置
 * switch 是否开启
 * startHour，startMinute 开始时间
 * endHour，endMinute 结束时间
 * detectInterval 检测间隔
 * realTimeReportSwitch 是否实时上报
 */
data class BloodOxygenDetectSetting(
    val `switch`: Boolean,
    val startHour: Int,
    val startMinute: Int,
    val endHour: Int,
    val endMinute: Int,
    val detectInterval: Int,
    val realTimeReportSwitch: Boolean)
{
    /**
     * Each hour and minute is narrowed with toByte, so values above 255 wrap; booleans become 1 or
     * 0.
     */
    fun toSendCommand(): ByteArray
    {
        val commandList = mutableListOf<Byte>()
        //switch
        commandList.add(if(`switch`) 1 else 0)
        //开始
        commandList.add(startHour.toByte())
        commandList.add(startMinute.toByte())
        //结束
        commandList.add(endHour.toByte())
        commandList.add(endMinute.toByte())
        //检测间隔 3字节
        commandList += DataTransformUtil.toByteArray(detectInterval, 3).toList()
        //是否实时上报
        commandList.add(if(realTimeReportSwitch) 1 else 0)

        return commandList.toByteArray()
    }
}
