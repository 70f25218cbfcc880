/*
 * Decodes a heart-rate frame: a 7-byte header (year, month, day, hour, 24-bit detect interval)
 * followed by one byte per sample. setFrameVariableSize must run first, because the size check in
 * init reads the companion's shared mVariableSize.
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.model.base.BaseDataModel
import com.obrevo.protocol.model.base.DynamicLongDataFeature

class HeartRateModel @ExperimentalUnsignedTypes constructor(data: List<Byte>) : BaseDataModel() {
    var year = 0
    var month = 0
    var day = 0
    var hour = 0
    var detectInterval = 0
    var heartRateList: MutableList<Int>? = null

    init {
        if (data.size >= getFrameConstantSize() + mVariableSize) {
            // Each byte is masked with 0xff so it reads as 0..255; e.g. byte -1 becomes 255.
            year = data[0].toUInt().toInt() and 0xff
            month = data[1].toUInt().toInt() and 0xff
            day = data[2].toUInt().toInt() and 0xff
            hour = data[3].toUInt().toInt() and 0xff
            // Big-endian 24-bit value from bytes 4..6; e.g. 0x00, 0x0E, 0x10 gives 3600.
            detectInterval = (data[4].toUInt().toInt() and 0xff shl 16) or (data[5].toUInt()
                    .toInt() and 0xff shl 8) or (data[6].toUInt().toInt() and 0xff)
            heartRateList = ArrayList()
            // Every byte after the header becomes a sample, so bytes beyond mVariableSize are kept
            // too.
            for (i in data.drop(7).indices) {
                heartRateList!!.add(data[i + 7].toUInt().toInt()and 0xff)
            }

        } else {
            throw IndexOutOfBoundsException("HeartRateInfo need ${getFrameConstantSize() + mVariableSize} Byte")
        }
    }

    override fun toString(): String {
        return "HeartRateInfo(year=$year, month=$month, day=$day, hour=$hour, detectInterval=$detectInterval)"
    }

    companion object : DynamicLongDataFeature<HeartRateModel>() {
        // Number of heart rate samples per hour, derived from the detect interval
        var mVariableSize = 0
        override fun getInstance(data: List<Byte>): HeartRateModel {
            return HeartRateModel(data)
        }

        override fun getFrameConstantSize(): Int {
            return 7
        }

        override fun getVariableFlagLen(): Int {
            return 3
        }

        override fun setFrameVariableSize(byteList: List<Byte>) {
            mVariableSize = 0
            if (byteList.size == getVariableFlagLen()) {
                // Samples per hour are 3600 divided by the 24-bit interval; e.g. interval 60 gives
                // 60 samples and a 67-byte frame. A flag of any other length leaves the count at
                // 0.
                mVariableSize = (60 * 60) / ((byteList[0].toUInt()
                        .toInt() and 0xff shl 16) or (byteList[1].toUInt()
                        .toInt() and 0xff shl 8) or (byteList[2].toUInt().toInt() and 0xff))
            }
        }

        override fun getFrameSize(): Int {
            return getFrameConstantSize() + mVariableSize
        }

    }
}
