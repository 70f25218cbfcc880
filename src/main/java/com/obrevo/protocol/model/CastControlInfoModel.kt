/*
 * Parses an incoming cast control notification into a CastControlInfo. The companion acts as the
 * frame descriptor: the caller passes the two count bytes to setFrameVariableSize, which stores
 * the tail length in the shared mVariableSize, then getFrameSize gives the full length and
 * getInstance builds the model. The constructor needs at least that many bytes and decodes each
 * field at the offset toSendCommand writes it to.
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.model.base.BaseDataModel
import com.obrevo.protocol.model.base.DynamicLongDataFeature
import com.obrevo.protocol.utils.DataTransformUtil
import com.obrevo.protocol.utils.LogUtil

/**
 * 投屏相关信息通知
 */
class CastControlInfoModel @ExperimentalUnsignedTypes constructor(data: List<Byte>) : BaseDataModel() {

    var castControlInfo: CastControlInfo? = null

    companion object : DynamicLongDataFeature<CastControlInfoModel>() {
        /**
         * This is shared by every parse through the companion, so it holds the value from the most
         * recent setFrameVariableSize call.
         */
        var mVariableSize = 0
        override fun getInstance(data: List<Byte>): CastControlInfoModel {
            return CastControlInfoModel(data)
        }

        /**
         * The fixed head is 29 bytes of fields plus the two count bytes at offsets 29 and 30.
         */
        override fun getFrameConstantSize(): Int = 31
        override fun getVariableFlagLen(): Int = 2

        override fun setFrameVariableSize(byteList: List<Byte>) {
            // It is reset first so that a flag list of the wrong length leaves a tail size of 0
            // rather than a stale value.
            mVariableSize = 0
            byteList.let {
                if (it.size == variableFlagLen) {
                    // The first byte counts 4-byte color formats and the second counts 1-byte
                    // coding formats; for example, bytes 2 and 3 give 2*4 + 3 = 11, so
                    // getFrameSize returns 42.
                    mVariableSize = (it[0].toUByte().toInt() * 4
                            + it[1].toUByte().toInt())
                    LogUtil.i("mVariableSize is $mVariableSize")
                }
            }
        }

        override fun getFrameSize(): Int {
            return frameConstantSize + mVariableSize
        }
    }

    init {
        data.let {
            if (it.size >= frameConstantSize + mVariableSize) {
                val castSwitch = it[0].toUByte().toInt()
                val curScreenOrientation = it[1].toUByte().toInt()
                val switchScreenOrientation = it[2].toUByte().toInt()
                val minHorizontalPixel = DataTransformUtil.toInt(it.subList(3,5))
                val minVerticalPixel = DataTransformUtil.toInt(it.subList(5,7))
                val maxHorizontalPixel = DataTransformUtil.toInt(it.subList(7,9))
                val maxVerticalPixel = DataTransformUtil.toInt(it.subList(9,11))
                val curHorizontalPixel = DataTransformUtil.toInt(it.subList(11,13))
                val curVerticalPixel = DataTransformUtil.toInt(it.subList(13,15))
                val screenHorizontalSize = DataTransformUtil.toInt(it.subList(15,17))
                val screenVerticalSize = DataTransformUtil.toInt(it.subList(17,19))
                val maxBitRate = DataTransformUtil.toInt(it.subList(19,23))
                val maxFPS = DataTransformUtil.toInt(it.subList(23,25))
                val keyFrameInterval = DataTransformUtil.toInt(it.subList(25,29))
                val colorFormatSize = it[29].toUByte().toInt()
                val codingFormatSize = it[30].toUByte().toInt()
                val colorFormat = arrayListOf<ByteArray>()
                for (i in 0 until colorFormatSize) {
                    // Color format i spans offsets 31+4i up to 35+4i, and the coding formats
                    // follow right after the last one.
                    val colorFormatTemp = it.subList(31 + i *4, 31 + (i+1)*4)
                    colorFormat.add(colorFormatTemp.toByteArray())
                }
                val codingFormat = it.subList(31 + colorFormatSize * 4, 31 + colorFormatSize * 4 + codingFormatSize)
                castControlInfo = CastControlInfo(castSwitch, curScreenOrientation, switchScreenOrientation, minHorizontalPixel, minVerticalPixel,
                maxHorizontalPixel, maxVerticalPixel, curHorizontalPixel, curVerticalPixel, screenHorizontalSize, screenVerticalSize,
                maxBitRate, maxFPS, keyFrameInterval, colorFormat, codingFormat)
            } else {
                // This is thrown when fewer bytes arrived than the head plus the tail size last
                // set, so no partial info is built.
                throw IndexOutOfBoundsException("CastControlInfoModel need $frameSize Byte")
            }
        }
    }

    override fun toString(): String {
        return "CastControlInfoModel(castControlInfo=$castControlInfo)"
    }


}
