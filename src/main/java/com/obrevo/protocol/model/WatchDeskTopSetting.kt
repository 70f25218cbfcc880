/*
 * Holds the current watch-face settings parsed from the frame, and serializes the four index and
 * size fields back into a command.
 */
package com.obrevo.protocol.model

data class WatchDeskTopSetting(
    /** 当前设置表盘样式 */
    val curDestTopStyleIndex: Int,

    /** 当前设置表盘字号 */
    val curFontSize: Int,

    /** 当前设置字体样式 */
    val curFontStyleIndex: Int,

    /** 当前自制图片索引 */
    val curSelfPictureIndex: Int,

    /** 当前图片水平像素 */
    val curHorizontalPixel: Long,

    /**当前图片垂直像素*/
    val curVerticalPixel: Long,

    /**当前图片尺寸*/
    val curPictureSize: Long,

    /**当前图片格式类型*/
    val curPictureFormatType: Byte
) {


    /**
     * 获取设置结果
     */
    fun toSendCommand() = ArrayList<Byte>().apply {
        // The order is style, font size, font style, picture index. Each Int keeps only its low
        // byte, so DO_NOT_CHANGE (-1) is sent as 0xFF.
        add(curDestTopStyleIndex.toByte())
        add(curFontSize.toByte())
        add(curFontStyleIndex.toByte())
        add(curSelfPictureIndex.toByte())
    }.toByteArray()


    companion object {
        const val DO_NOT_CHANGE = -1
    }
}
