/*
 * Parses one fixed 10-byte sleep record into date and time fields, a duration in minutes and a
 * sleep status code. The companion object supplies the frame size and a factory method through
 * SteadyLongDataFeature, and that factory only calls the constructor, which decodes the record.
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.model.base.BaseDataModel
import com.obrevo.protocol.model.base.SteadyLongDataFeature

class SleepModel(data : List<Byte>) : BaseDataModel() {

    var year:Int = 0

    var month:Int = 0

    var day:Int = 0

    var hour:Int = 0

    var minute:Int = 0

    var second:Int = 0

    //持续的分钟数
    var duration:Int = 0

    /**
     * 睡眠的类型
     * 0:清醒
     * 1:浅睡
     * 2:深睡
     */
    var sleepStatus:Int = 0

    init {
        // A list shorter than the 10-byte frame throws; bytes past the tenth are ignored.
        if (data.size >= frameSize){
            //解析数据
            year = data[0].toUByte().toInt()
            month = data[1].toUByte().toInt()
            day = data[2].toUByte().toInt()
            hour = data[3].toUByte().toInt()
            minute = data[4].toUByte().toInt()
            second = data[5].toUByte().toInt()
            // Big-endian 24-bit value, so bytes 0x00, 0x01, 0x2C give 300 minutes.
            duration = (data[6].toUByte().toInt() shl 16) or (data[7].toUByte().toInt() shl 8) or data[8].toUByte().toInt()
            // Kept as the raw byte, so values other than the three companion constants pass
            // through unchanged.
            sleepStatus = data[9].toUByte().toInt()
        }else{
            throw IndexOutOfBoundsException("sleepModel need $frameSize Byte")
        }
    }

    companion object:SteadyLongDataFeature<SleepModel>() {
        const val SLEEP_TYPE_AWAKE = 0
        const val SLEEP_TYPE_LIGHTSLEEP = 1
        const val SLEEP_TYPE_DEEPSLEEP = 2

        override fun getFrameSize(): Int = 10

        override fun getInstance(data: List<Byte>): SleepModel {
            return SleepModel(data)
        }

    }

    override fun toString(): String {
        return "SleepInfo(year=$year, month=$month, day=$day, hour=$hour, minute=$minute, second=$second, duration=$duration, sleepStatus=$sleepStatus)"
    }


}
