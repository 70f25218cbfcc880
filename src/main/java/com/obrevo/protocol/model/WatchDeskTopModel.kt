/*
 * Parses a watch-face frame into two parts, the limits the device supports and its current
 * settings, both read in init from fixed byte offsets. The companion holds the frame length rules
 * and one mutable variable size. setFrameVariableSize takes that size from the one-byte format
 * count, and getFrameSize adds it to the 24 constant bytes. The constructor checks the data
 * against getFrameSize, so setFrameVariableSize has to run before each parse.
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.model.base.BaseDataModel
import com.obrevo.protocol.model.base.DynamicLongDataFeature

/*
    表盘数据:
    前 8 Byte 为支持能力与当前设置交替排列 (表盘样式、字号、字体样式、自制图片),
    随后为最大/当前像素、最大/当前图片尺寸、当前图片格式类型,
    第 23 Byte 为支持的图片格式数量 (N), 之后 N Byte 为支持的图片格式
 */
class WatchDeskTopModel @ExperimentalUnsignedTypes constructor(data: List<Byte>) : BaseDataModel() {

    /**信息*/
    var watchDeskTopSupportFeature: WatchDeskTopSupportFeature? = null

    /**设置*/
    var watchDeskTopSetting: WatchDeskTopSetting? = null

    init {
        // The length check uses the count stored by the last setFrameVariableSize call, not
        // data[23]. A shorter list throws at the else branch.
        if (data.size >= frameSize) {
            // Multi-byte values are big-endian, and toUByte stops sign extension: bytes 0x01,0x40
            // at 8–9 give 0x0140 = 320, and 0xF0 counts as 240 rather than -16. Single-byte counts
            // use toInt() directly, so a byte above 0x7F reads as negative. The format list runs
            // from byte 24 up to 24 + N, where N is taken from byte 23.
            watchDeskTopSupportFeature = WatchDeskTopSupportFeature(
                maxDestTopStyleNumber = data[0].toInt(),
                maxFontSize = data[2].toInt(),
                maxFontStyleNumber = data[4].toInt(),
                maxSelfPictureNumber = data[6].toInt(),
                maxHorizontalPixel = ((data[8].toUByte().toInt() shl 8) or
                    (data[9].toUByte().toInt() shl 0)).toLong(),
                maxVerticalPixel = ((data[10].toUByte().toInt() shl 8) or
                    (data[11].toUByte().toInt() shl 0)).toLong(),
                maxPictureSize = ((data[16].toUByte().toInt() shl 16) or
                    (data[17].toUByte().toInt() shl 8) or
                    (data[18].toUByte().toInt() shl 0)).toLong(),
                supportPictureFormatsType = data.subList(
                    24,
                    24 + data[23].toInt()
                ).toByteArray()
            )

            // Current values come from the odd bytes 1–7, pixels at 12–15, the 24-bit size at
            // 19–21 and the format code at 22, interleaved with the limits read above.
            watchDeskTopSetting = WatchDeskTopSetting(
                curDestTopStyleIndex = data[1].toInt(),
                curFontSize = data[3].toInt(),
                curFontStyleIndex = data[5].toInt(),
                curSelfPictureIndex = data[7].toInt(),
                curHorizontalPixel = ((data[12].toUByte().toInt() shl 8) or
                    (data[13].toUByte().toInt() shl 0)).toLong(),
                curVerticalPixel = ((data[14].toUByte().toInt() shl 8) or
                    (data[15].toUByte().toInt() shl 0)).toLong(),
                curPictureSize = ((data[19].toUByte().toInt() shl 16) or
                    (data[20].toUByte().toInt() shl 8) or
                    (data[21].toUByte().toInt() shl 0)).toLong(),
                curPictureFormatType = data[22]
            )
        } else {
            throw IndexOutOfBoundsException("WatchDeskTopModel need $frameSize Byte")
        }
    }

    /**
     * The nested data classes print their own fields, but the format ByteArray prints as an array
     * reference, not its contents.
     */
    override fun toString(): String {
        return "WatchDeskTopModel(watchDeskTopSupportFeature=$watchDeskTopSupportFeature" +
            ",watchDeskTopSetting=$watchDeskTopSetting" +
            ')'
    }

    companion object : DynamicLongDataFeature<WatchDeskTopModel>() {
        override fun getInstance(data: List<Byte>) = WatchDeskTopModel(data)
        override fun getFrameConstantSize() = 24
        override fun getVariableFlagLen() = 1

        /**
         * Holds the picture-format count N read from the flag byte. It keeps its value between
         * parses until setFrameVariableSize runs again.
         */
        var mVariableSize = 0

        /**
         * Resets to 0 first, then adds the flag byte only when exactly variableFlagLen (1) byte is
         * given. Any other list leaves the frame at its 24 constant bytes.
         */
        override fun setFrameVariableSize(byteList: List<Byte>) {
            mVariableSize = 0
            if (byteList.size == variableFlagLen) mVariableSize += byteList[0].toInt()
        }

        /**
         * For example, N = 3 gives 24 + 3 = 27 bytes.
         */
        override fun getFrameSize() = frameConstantSize + mVariableSize

        /**
         * Codes for the current format at byte 22 and for the entries of the supported-format
         * list.
         */
        const val PICTURE_FORMAT_TYPE_BMP = 0x0.toByte()
        const val PICTURE_FORMAT_TYPE_JPEG = 0x01.toByte()
        const val PICTURE_FORMAT_TYPE_PNG = 0x02.toByte()
        const val PICTURE_FORMAT_TYPE_TIF = 0x03.toByte()
        const val PICTURE_FORMAT_TYPE_GIF = 0x04.toByte()
        const val PICTURE_FORMAT_TYPE_PCX = 0x05.toByte()
        const val PICTURE_FORMAT_TYPE_TGA = 0x06.toByte()
        const val PICTURE_FORMAT_TYPE_EXIF = 0x07.toByte()
        const val PICTURE_FORMAT_TYPE_FPX = 0x08.toByte()
        const val PICTURE_FORMAT_TYPE_SVG = 0x09.toByte()
        const val PICTURE_FORMAT_TYPE_PSD = 0x0A.toByte()
        const val PICTURE_FORMAT_TYPE_CDR = 0x0B.toByte()
        const val PICTURE_FORMAT_TYPE_PCD = 0x0C.toByte()
        const val PICTURE_FORMAT_TYPE_DXF = 0x0D.toByte()
        const val PICTURE_FORMAT_TYPE_UFO = 0x0E.toByte()
        const val PICTURE_FORMAT_TYPE_EPS = 0x0F.toByte()
        const val PICTURE_FORMAT_TYPE_AI = 0x10.toByte()
        const val PICTURE_FORMAT_TYPE_RAW = 0x11.toByte()
        const val PICTURE_FORMAT_TYPE_WMF = 0x12.toByte()
        const val PICTURE_FORMAT_TYPE_WEBP = 0x13.toByte()
        const val PICTURE_FORMAT_TYPE_AVIF = 0x14.toByte()
        const val PICTURE_FORMAT_TYPE_EMF = 0x15.toByte()
        const val PICTURE_FORMAT_TYPE_ICO = 0x16.toByte()
        const val PICTURE_FORMAT_TYPE_WBMP = 0x17.toByte()
        const val PICTURE_FORMAT_TYPE_JP2 = 0x18.toByte()
        const val PICTURE_FORMAT_TYPE_JPC = 0x19.toByte()
        const val PICTURE_FORMAT_TYPE_PGX = 0x1A.toByte()
        const val PICTURE_FORMAT_TYPE_PNM = 0x1B.toByte()
        const val PICTURE_FORMAT_TYPE_RAS = 0x1C.toByte()
        const val PICTURE_FORMAT_TYPE_HDRI = 0x1D.toByte()
        const val PICTURE_FORMAT_TYPE_FLIC = 0x1E.toByte()
    }
}
