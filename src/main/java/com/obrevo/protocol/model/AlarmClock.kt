package com.obrevo.protocol.model

import com.obrevo.protocol.utils.DataTransformUtil

/**
 * APP闹钟对象
 * index 8位对应0~255，设置第几个闹钟，可以有多个用index区分
 * circleMode 重复模式
 * hour 时
 * minute 分
 * switch 是否开启
 * remindMode 组合提醒方式
 * remindDuration 提醒时长
 */
data class AlarmClock(
    val index: Int,
    val circleMode: CircleMode,
    val hour: Int,
    val minute: Int,
    val `switch`: Boolean,
    val remindMode: RemindMode,
    val remindDuration: Long)
{
    /**
     * Fixed 9-byte frame: index, circleMode, hour, minute, switch, remindMode, then 3 bytes of
     * remindDuration. Each Int field is narrowed by toByte, so values above 255 wrap silently.
     */
    fun toSendCommand(): ByteArray
    {
        val commandList = mutableListOf<Byte>()
        //index
        commandList.add(index.toByte())
        //circleMode
        commandList.add(circleMode.toSendCommand())
        //hour
        commandList.add(hour.toByte())
        //minute
        commandList.add(minute.toByte())
        //switch
        commandList.add(if(`switch`) 1 else 0)
        //remindMode
        commandList.add(remindMode.toSendCommand())
        //remindDuration 3bytes
        commandList += DataTransformUtil.toByteArray(remindDuration, 3).toList()

        return commandList.toByteArray()
    }

}
