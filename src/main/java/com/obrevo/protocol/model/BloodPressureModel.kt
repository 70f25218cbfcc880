/*
 * Parses one hour of blood-pressure readings from a byte frame: 7 header bytes with date, hour and
 * a 24-bit interval, then 2-byte pairs. The companion keeps the expected variable length in the
 * shared mVariableSize, which setFrameVariableSize derives from the interval bytes. That call must
 * come before construction, because the init block compares the data size with getFrameSize().
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.model.base.BaseDataModel
import com.obrevo.protocol.model.base.DynamicLongDataFeature

class BloodPressureModel @ExperimentalUnsignedTypes constructor(data: List<Byte>) : BaseDataModel() {
    var year = 0
    var month = 0
    var day = 0
    var hour = 0
    var detectInterval = 0
    var bloodPressureList: MutableList<BloodPressure>? = null

    init {
        if (data.size < getFrameSize()) {
            throw IndexOutOfBoundsException("BloodPressureInfo need ${getFrameSize()} Byte")
        }
        year = (data[0].toInt() and 0xFF)
        month = data[1].toInt() and 0xFF
        day = data[2].toInt() and 0xFF
        hour = data[3].toInt() and 0xFF
        // The 3 bytes are read big-endian, so 0x00, 0x02, 0x58 give 600.
        detectInterval = ((data[4].toInt() and 0xFF) shl 16) or
                ((data[5].toInt() and 0xFF) shl 8) or
                (data[6].toInt() and 0xFF)

        if (bloodPressureList == null) {
            bloodPressureList = ArrayList()
        }
        // 前 7 字节之后每 2 字节为一条记录
        for (index in 0 until data.drop(7).size - 1 step 2) {
            // Masking keeps both values within 0 to 255; the first byte of each pair is diastolic
            // and the second systolic.
            bloodPressureList?.add(BloodPressure(data[index + 7].toInt() and 0xFF, data[index + 8].toInt() and 0xFF))
        }
    }

    override fun toString(): String {
        return "BloodPressureInfo(year=$year, month=$month, day=$day, hour=$hour, detectInterval=$detectInterval)"
    }

    companion object : DynamicLongDataFeature<BloodPressureModel>() {

        /**
         * Every instance shares this value, and each setFrameVariableSize call replaces it.
         */
        var mVariableSize = 0

        override fun getInstance(data: List<Byte>): BloodPressureModel {
            return BloodPressureModel(
                data
            )
        }

        override fun getFrameConstantSize(): Int {
            return 7
        }

        /**
         * This matches the 3-byte list that setFrameVariableSize accepts.
         */
        override fun getVariableFlagLen(): Int {
            return 3
        }

        override fun getFrameSize(): Int {
            return getFrameConstantSize() + mVariableSize
        }

        override fun setFrameVariableSize(byteList: List<Byte>) {
            // It is reset first, so a list of the wrong size or a zero interval means only the 7
            // header bytes are expected.
            mVariableSize = 0
            if (byteList.size != 3) {
                return
            }
            // An interval of 600 gives 3600 / 600 * 2 = 12 bytes and a 19-byte frame; with integer
            // division, an interval of 7 gives 1028.
            val length = ((byteList[0].toInt() and 0xFF) shl 16) or
                    ((byteList[1].toInt() and 0xFF) shl 8) or
                    (byteList[2].toInt() and 0xFF)
            if (length == 0) {
                return
            }

            //60min * 60s / (间隔时长) * 2   2指舒张压和收缩压各占一个字节
            mVariableSize = 3600 / length * 2
        }
    }
}
