/*
 * Parses one hour of blood-oxygen samples from a byte frame: a 7-byte header with date, hour and a
 * 24-bit interval, then 2-byte records. The companion stores the expected record length in the
 * shared mVariableSize. setFrameVariableSize sets that value, and it must run before the
 * constructor, whose size check reads getFrameSize().
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.model.base.BaseDataModel
import com.obrevo.protocol.model.base.DynamicLongDataFeature

class BloodOxygenModel @ExperimentalUnsignedTypes constructor(data: List<Byte>) : BaseDataModel() {
    var year = 0
    var month = 0
    var day = 0
    var hour = 0
    var detectInterval = 0
    var bloodOxygenList: MutableList<BloodOxygen>? = null

    init {
        // If mVariableSize is still 0, only the 7 header bytes are required, and any longer data
        // is still parsed in full.
        if (data.size < getFrameSize()) {
            throw IndexOutOfBoundsException("BloodPressureInfo need ${getFrameSize()} Byte")
        }
        year = data[0].toInt() and 0xFF
        month = data[1].toInt() and 0xFF
        day = data[2].toInt() and 0xFF
        hour = data[3].toInt() and 0xFF
        detectInterval = ((data[4].toInt() and 0xFF) shl 16) or
                ((data[5].toInt() and 0xFF) shl 8) or
                (data[6].toInt() and 0xFF)

        if (bloodOxygenList == null) {
            bloodOxygenList = ArrayList()
        }
        // 前 7 字节之后每 2 字节为一条记录
        for (index in 0 until data.drop(7).size - 1 step 2) {
            // The index stops before (size − 7) − 1, so a trailing odd byte is skipped; 11 bytes
            // give records from bytes 7–8 and 9–10.
            bloodOxygenList?.add(BloodOxygen(data[index + 7].toInt(), data[index + 8].toInt()))
        }
    }

    override fun toString(): String {
        return "BloodOxygenInfo(year=$year, month=$month, day=$day, hour=$hour, detectInterval=$detectInterval)"
    }

    companion object : DynamicLongDataFeature<BloodOxygenModel>() {

        /**
         * Every instance shares this value, and each setFrameVariableSize call overwrites it.
         */
        var mVariableSize = 0

        override fun getInstance(data: List<Byte>): BloodOxygenModel {
            return BloodOxygenModel(
                data
            )
        }

        override fun getFrameConstantSize(): Int {
            return 7
        }

        override fun getVariableFlagLen(): Int {
            return 3
        }

        override fun getFrameSize(): Int {
            return getFrameConstantSize() + mVariableSize
        }

        override fun setFrameVariableSize(byteList: List<Byte>) {
            // It is reset first, so a malformed or zero flag leaves only the header expected.
            mVariableSize = 0
            if (byteList.size != 3) {
                return
            }
            // An interval of 300 gives 3600 / 300 * 2 = 24 bytes and a 31-byte frame; with integer
            // division, any interval above 3600 gives 0.
            val length = ((byteList[0].toInt() and 0xFF) shl 16) or
                    ((byteList[1].toInt() and 0xFF) shl 8) or
                    (byteList[2].toInt() and 0xFF)
            if (length == 0) {
                return
            }

            //60min * 60s / (间隔时长) * 2   2指包含1个血清占比一个浓度值
            mVariableSize = 3600 / length * 2
        }
    }
}
