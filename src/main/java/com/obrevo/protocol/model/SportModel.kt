/*
 * Decodes one sport record from a byte list. The record has a 12-byte fixed header: six date and
 * time bytes, a 3-byte duration, a type byte and two flag bytes. Optional blocks follow it, and
 * each one is present only when its bit is set in the first flag byte. The companion measures the
 * frame for the framing base class: setFrameVariableSize turns the flag bits into a byte count and
 * stores it in the shared mVariableSize, and getFrameSize adds the fixed header. The constructor
 * checks its input against that stored count, so setFrameVariableSize must run with this record's
 * flag bytes before the constructor is called.
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.model.base.BaseDataModel
import com.obrevo.protocol.model.base.DynamicLongDataFeature
import kotlin.experimental.and

/**
 * The constructor opts into ExperimentalUnsignedTypes because every byte is read through
 * toUByte(). This gives values from 0 to 255, so a byte 0xFF becomes 255 rather than -1.
 */
class SportModel @ExperimentalUnsignedTypes
constructor(data: List<Byte>):BaseDataModel(){
    /**
    年份	1 Byte
    月份	1 Byte
    日	1 Byte
    时	1 Byte
    分	1 Byte
    秒	1 Byte
    运动持续时间	3 Byte	0~0xFFFFFF
    运动类型	1 Byte	见下表	
    运动距离是否存在：1存在		0 不存在	
    运动配速是否存在：1存在		0 不存在	
    运动卡路里是否存在：1存在	    0 不存在	
    运动步数是否存在：1存在		0 不存在	
    运动步幅是否存在：1存在		0 不存在	
    心率是否存在：1存在		0 不存在	
    运动频率是否存在：1存在		0 不存在	
    预留1位		
    运动距离	3 Byte	0~0xFFFFFF
    运动配速	2Byte	0~0xFFFF
    运动卡路里	3 Byte	0~0xFFFFFF
    运动步数	3 Byte	0~0xFFFFFF
    最大步幅	3 Byte（最大步幅,最小步幅,平均步幅）	0~0xFF
    最小步幅	
    平均步幅	
    最大心率（次/分钟）	3 Byte（最大心率,最小心率,平均心率）	0~0xFF
    最小心率（次/分钟）	
    平均心率（次/分钟）	
    最大频率	3 Byte（最大频率,最小频率,平均频率）	0~0xFF
    最小频率	
    平均频率	
    最大配速	3 Byte（最大配速,最小配速,平均配速）	0~0xFF
    最小配速	
    平均配速	*/

    var year = 0
    var month = 0
    var day = 0
    var hour = 0
    var minute = 0
    var second = 0
    // This is a big-endian 3-byte value from indices 6 to 8. For example, the bytes 0x01 0x02 0x03
    // give 66051.
    var sportDuration = 0
    var sportType = 0
    // Every optional field below keeps its value of 0 when its flag bit is clear.
    var sportDistance = 0
    var sportSpeed = 0
    var sportCalorie = 0
    var sportStep = 0
    var maxStride = 0
    var minStride = 0
    var avgStride = 0
    var maxHeartRate = 0
    var minHeartRate = 0
    var avgHeartRate = 0
    var maxFrequency = 0
    var minFrequency = 0
    var avgFrequency = 0
    var maxPace = 0
    var minPace = 0
    var avgPace = 0
    // mVariableSize lives in the companion, so one value is shared by all SportModel instances.
    // Each call to setFrameVariableSize overwrites it.
    companion object :DynamicLongDataFeature<SportModel>(){
        // 由标识位决定的可变部分长度
        var mVariableSize = 0

        override fun getInstance(data: List<Byte>): SportModel {
            return SportModel(data)
        }

        /**
         * The 12 header bytes fix where the optional blocks start, which is index 12 in the
         * constructor.
         */
        override fun getFrameConstantSize(): Int {
            //六个时间、三个时长、一个类型还有两个标识位
            return 6+3+1+2
        }

        /**
         * The flag bytes sit at indices 10 and 11. Only the first one, at index 10, is examined
         * here and in the constructor.
         */
        override fun getVariableFlagLen(): Int {
            return 2
        }

        override fun setFrameVariableSize(byteList: List<Byte>) {
            // The count is reset to 0 on every call. If byteList does not have exactly two bytes,
            // it stays 0 and the frame size is the bare 12-byte header.
            mVariableSize = 0
            if(byteList.size==getVariableFlagLen()) {
                // The bits are checked from lowest to highest, and the constructor walks the same
                // order. For example, flags 0b00100011 give distance 3 + speed 2 + heart rate 3 =
                // 8, so the frame size is 20.
                if ((byteList[0] and 0b00000001).toInt() shr 0 == 1) {
                    //运动距离
                    mVariableSize += 3
                }
                if ((byteList[0] and 0b00000010).toInt() shr 1 == 1) {
                    //运动配速
                    mVariableSize += 2
                }
                if ((byteList[0] and 0b00000100).toInt() shr 2 == 1) {
                    //运动卡路里
                    mVariableSize += 3
                }
                if ((byteList[0] and 0b00001000).toInt() shr 3 == 1) {
                    //运动步数
                    mVariableSize += 3
                }
                if ((byteList[0] and 0b00010000).toInt() shr 4 == 1) {
                    //运动步幅
                    mVariableSize += 3
                }
                if ((byteList[0] and 0b00100000).toInt() shr 5 == 1) {
                    //心率
                    mVariableSize += 3
                }
                if ((byteList[0] and 0b01000000).toInt() shr 6 == 1) {
                    //运动频率
                    mVariableSize += 3
                }
                // Bit 7 is masked on the Int value because 0x80 does not fit a signed Byte
                // literal. When this bit is set, it adds three bytes, and the constructor reads
                // them as max, min and average pace.
                if ((byteList[0].toInt() and 0x80) shr 7 == 1) {
                    //预留1位
                    mVariableSize += 3
                }
            }
        }

        /**
         * This result is only correct after setFrameVariableSize has run for the current flag
         * bytes.
         */
        override fun getFrameSize(): Int {
            return getFrameConstantSize() + mVariableSize
        }

        // 跑步
        const val SPORT_TYPE_RUN = 0
        //步行
        const val SPORT_TYPE_WALK = 1
        // 骑车
        const val SPORT_TYPE_CYCLE = 2
        // 爬山
        const val SPORT_TYPE_CLIMB = 3
        // 游泳
        const val SPORT_TYPE_SWIM = 4
        // 羽毛球
        const val SPORT_TYPE_BADMINTON = 5
        // 乒乓球
        const val SPORT_TYPE_PINGPONG = 6
        // 篮球
        const val SPORT_TYPE_BASKETBALL = 7
        // 足球
        const val SPORT_TYPE_FOOTBALL = 8
        // 排球
        const val SPORT_TYPE_VOLLEYBALL = 9
        // 橄榄球
        const val SPORT_TYPE_RUGBY = 10
        // 棒球
        const val SPORT_TYPE_BASEBALL = 11
        // 高尔夫球
        const val SPORT_TYPE_GOLF = 12
        // 冰球
        const val SPORT_TYPE_ICEHOCKEY = 13
        //赛艇
        const val SPORT_TYPE_ROWING = 14
        const val SPORT_TYPE_SOFTBALL = 15
        //皮划艇
        const val SPORT_TYPE_CANOEING = 16
        //击剑
        const val SPORT_TYPE_FENCING = 17
        // 体操
        const val SPORT_TYPE_GYMNASTICS = 18
        // 举重
        const val SPORT_TYPE_WEIGHTLIFTING = 19
        // 手球
        const val SPORT_TYPE_HANDBALL = 20
        // 曲棍球
        const val SPORT_TYPE_HOCKEY = 21
        // 柔道
        const val SPORT_TYPE_JUDO = 22
        // 摔角
        const val SPORT_TYPE_WRESTLING = 23
        // 马术
        const val SPORT_TYPE_EQUESTRIAN = 24
        //步枪/手枪
        const val SPORT_TYPE_SHOOTING = 25
        // 跆拳道
        const val SPORT_TYPE_TAEKWONDO = 26
        // 网球
        const val SPORT_TYPE_TENNIS = 27
        // 射箭
        const val SPORT_TYPE_ARCHERY = 28
        // 帆船
        const val SPORT_TYPE_SAILBOAT = 29
        // 仰卧起坐
        const val SPORT_TYPE_ABDOMINALCURL = 30
        // 俯卧撑
        const val SPORT_TYPE_PUSHUP = 31
        // 引体向上
        const val SPORT_TYPE_PULLUP = 32
        // 卧推
        const val SPORT_TYPE_RECUMBENTPUSH = 33
        // 跳高
        const val SPORT_TYPE_HIGHJUMP = 34
        // 跳远
        const val SPORT_TYPE_LONGJUMP = 35
        // 铅球
        const val SPORT_TYPE_SHOTPUT = 36
        // 拳击
        const val SPORT_TYPE_BOXING = 37
    }

    init {
        // The check uses the companion's mVariableSize, not the flags in data. A short list throws
        // IndexOutOfBoundsException before any field is read.
        if (data.size < mVariableSize+getFrameConstantSize()) {
            throw IndexOutOfBoundsException("SportModel need ${mVariableSize+getFrameConstantSize()} Byte")
        }
        year=data[0].toUByte().toInt()
        month=data[1].toUByte().toInt()
        day=data[2].toUByte().toInt()
        hour=data[3].toUByte().toInt()
        minute=data[4].toUByte().toInt()
        second=data[5].toUByte().toInt()
        sportDuration=(data[6].toUByte().toInt() shl 16)+
                (data[7].toUByte().toInt() shl 8)+
                data[8].toUByte().toInt()
        sportType=data[9].toUByte().toInt()
        // offset counts the optional bytes already consumed after index 12. With distance and
        // speed present, for example, calorie is read from indices 17 to 19.
        var offset = 0
        if ((data[10] and 0b00000001).toInt() shr 0 == 1) {
            //运动距离
            sportDistance=(data[12+offset].toUByte().toInt() shl 16)+
                    (data[13+offset].toUByte().toInt() shl 8)+
                    (data[14+offset].toUByte().toInt())
            offset +=3
        }
        if ((data[10] and 0b00000010).toInt() shr 1 == 1) {
            //运动配速
            sportSpeed=(data[12+offset].toUByte().toInt() shl 8)+
                    data[13+offset].toUByte().toInt()
            offset +=2
        }
        if ((data[10] and 0b00000100).toInt() shr 2 == 1) {
            //运动卡路里
            sportCalorie=(data[12+offset].toUByte().toInt() shl 16)+
                    (data[13+offset].toUByte().toInt() shl 8)+
                    data[14+offset].toUByte().toInt()
            offset +=3
        }
        if ((data[10] and 0b00001000).toInt() shr 3 == 1) {
            //运动步数
            sportStep=(data[12+offset].toUByte().toInt() shl 16)+
                    (data[13+offset].toUByte().toInt() shl 8)+
                    data[14+offset].toUByte().toInt()
            offset +=3
        }
        if ((data[10] and 0b00010000).toInt() shr 4 == 1) {
            //运动步幅
            maxStride=data[12+offset].toUByte().toInt()
            minStride=data[13+offset].toUByte().toInt()
            avgStride=data[14+offset].toUByte().toInt()
            offset +=3
        }
        if ((data[10] and 0b00100000).toInt() shr 5 == 1) {
            //心率
            maxHeartRate=data[12+offset].toUByte().toInt()
            minHeartRate=data[13+offset].toUByte().toInt()
            avgHeartRate=data[14+offset].toUByte().toInt()
            offset +=3
        }
        if ((data[10] and 0b01000000).toInt() shr 6 == 1) {
            //运动频率
            maxFrequency=data[12+offset].toUByte().toInt()
            minFrequency=data[13+offset].toUByte().toInt()
            avgFrequency=data[14+offset].toUByte().toInt()
            offset +=3
        }

        // This is the last block, so offset is not advanced after it.
        if ((data[10].toInt() and 0x80) shr 7 == 1) {
            //配速
            maxPace=data[12+offset].toUByte().toInt()
            minPace=data[13+offset].toUByte().toInt()
            avgPace=data[14+offset].toUByte().toInt()
        }
    }

    // The output covers all fields, including those left at 0 because their flag was clear.
    override fun toString(): String {
        return "StepInfo(" +
                "year=$year, month=$month," +
                " day=$day, hour=$hour, minute=$minute, \n" +
                "second=$second, sportDuration=$sportDuration," +
                " sportType=$sportType, \n" +
                "sportDistance=$sportDistance, sportSpeed=$sportSpeed," +
                " sportCalorie=$sportCalorie,\n" +
                "sportStep=$sportStep " +
                "\nmaxStride=$maxStride, minStride=$minStride, avgStride=$avgStride " +
                "\nmaxHeartRate=$maxHeartRate, minHeartRate=$minHeartRate, avgHeartRate=$avgHeartRate " +
                "\nmaxFrequency=$maxFrequency, minFrequency=$minFrequency, avgFrequency=$avgFrequency " +
                "\nmaxPace=$maxPace, minPace=$minPace, avgPace=$avgPace" +
                ") "
    }
}
