/*
 * Holds the device's watch-face limits: counts, maximum pixels, the 24-bit maximum picture size,
 * and the supported format codes.
 */
package com.obrevo.protocol.model

data class WatchDeskTopSupportFeature(
    /** 表盘样式最大数*/
    val maxDestTopStyleNumber: Int,

    /** 最大字号数量*/
    val maxFontSize: Int,

    /** 字体样式最大数量*/
    val maxFontStyleNumber: Int,

    /**自制图片最大数量*/
    val maxSelfPictureNumber: Int,

    /** 图片最大水平像素*/
    val maxHorizontalPixel: Long,

    /**图片最大垂直像素*/
    val maxVerticalPixel: Long,

    /**图片最大尺寸*/
    val maxPictureSize: Long,

    /**支持的图片格式类型*/
    val supportPictureFormatsType: ByteArray
)
