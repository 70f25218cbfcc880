/*
 * Builds the outgoing byte frame for cast control settings from the values this class holds.
 * toSendCommand appends the fields in a fixed order: three single bytes, then integers of fixed
 * width through DataTransformUtil.toByteArray, then two count bytes, then the color and coding
 * format payloads. The fixed head it writes is the same layout CastControlInfoModel reads back.
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.utils.DataTransformUtil

/**
 * 投屏相关信息
 */
data class CastControlInfo(
    // 投屏开关
    val castSwitch: Int,
    // 当前屏幕方向
    val curScreenOrientation: Int,
    // 切换屏幕方向
    val switchScreenOrientation: Int,
    //最小横向像素
    val minHorizontalPixel: Int,
    //最小竖向像素
    val minVerticalPixel: Int,
    //最大横向像素
    val maxHorizontalPixel: Int,
    //最大竖向像素
    val maxVerticalPixel: Int,
    //当前横向像素
    val curHorizontalPixel: Int,
    //当前竖向像素
    val curVerticalPixel: Int,
    //横屏设备的屏幕尺寸
    val screenHorizontalSize: Int,
    //竖屏设备的屏幕尺寸
    val screenVerticalSize: Int,
    //最大码率
    val maxBitRate: Int,
    //最大帧率
    val maxFPS: Int,
    //关键帧间隔
    val keyFrameInterval: Int,
    //支持的色彩格式
    val colorFormat: List<ByteArray>,
    //支持的编码格式
    val codingFormat: List<Byte>,
) {

    companion object {
        // 屏幕方向
        const val SCREEN_ORIENTATION_LANDSCAPE = 0
        const val SCREEN_ORIENTATION_PORTRAIT = 1
        const val SCREEN_ORIENTATION_DEFAULT = 2
    }

    /**
     * The head is three 1-byte fields, eight 2-byte fields (16 bytes) and then 4 + 2 + 4 bytes,
     * which makes 29, plus two count bytes for 31 in all; for example, two color formats and three
     * coding formats give 31 + 8 + 3 = 42 bytes.
     */
    fun toSendCommand(): ByteArray {
        val buffer: MutableList<Byte> = mutableListOf()
        buffer.add(castSwitch.toByte())
        buffer.add(curScreenOrientation.toByte())
        buffer.add(switchScreenOrientation.toByte())
        buffer.addAll(DataTransformUtil.toByteArray(minHorizontalPixel, 2).toMutableList())
        buffer.addAll(DataTransformUtil.toByteArray(minVerticalPixel, 2).toMutableList())
        buffer.addAll(DataTransformUtil.toByteArray(maxHorizontalPixel, 2).toMutableList())
        buffer.addAll(DataTransformUtil.toByteArray(maxVerticalPixel, 2).toMutableList())
        buffer.addAll(DataTransformUtil.toByteArray(curHorizontalPixel, 2).toMutableList())
        buffer.addAll(DataTransformUtil.toByteArray(curVerticalPixel, 2).toMutableList())
        buffer.addAll(DataTransformUtil.toByteArray(screenHorizontalSize, 2).toMutableList())
        buffer.addAll(DataTransformUtil.toByteArray(screenVerticalSize, 2).toMutableList())
        buffer.addAll(DataTransformUtil.toByteArray(maxBitRate, 4).toMutableList())
        buffer.addAll(DataTransformUtil.toByteArray(maxFPS, 2).toMutableList())
        buffer.addAll(DataTransformUtil.toByteArray(keyFrameInterval, 4).toMutableList())
        // 表示支持的色彩格式的个数 每个色彩占四个字节
        buffer.add(colorFormat.size.toByte())
        // 表示支持的编码格式的个数 每种编码格式占一个字节
        buffer.add(codingFormat.size.toByte())

        colorFormat.forEach {
            buffer.addAll(it.toMutableList())
        }
        buffer.addAll(codingFormat.toMutableList())

        return buffer.toByteArray()
    }

}
