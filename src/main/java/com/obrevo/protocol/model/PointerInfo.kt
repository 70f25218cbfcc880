/*
 * Holds one touch pointer's id, tool type, position and contact geometry, and serialises them for
 * sending. toSendCommand writes the two ids first and then the nine float fields in declaration
 * order, so the receiver's layout depends on that order.
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.utils.DataTransformUtil

class PointerInfo(
    /**
     * id 与scroll 中的点对应;
     */
    val pointerID: Int,             //tp_id

    val toolType: Int,

    /**
     * 屏幕上的x 坐标
     */
    val x: Float,

    /**
     * 屏幕上的y 坐标
     */
    val y: Float,

    /**
     * 当前触摸在屏幕上的压力值
     */
    val pressure: Float,

    /**
     * 触摸到屏幕上的区域（触点的比例）(接触区域与最大区域的比例)
     */
    val size: Float,

    /**
     * 触摸位置的椭圆形近似值的主轴的长度（以像素为单位）
     */
    val touchMajor: Float,

    /**
     * 表示触摸区域的椭圆的短轴长度(以像素为单位)
     */
    val touchMinor: Float,

    /**
     * 触摸的工具（如手指或手写笔）的椭圆形近似值的主轴的长度（以像素为单位），如果只有触摸而不是悬停的测量值是已知的，则值为零)手指或者手写笔的大小（像素为单位）。(就是front Tol)
     */
    val toolMajor: Float,

    /**
     * 触摸工具的椭圆形近似值的短轴长度（以像素为单位）
     */
    val toolMinor: Float,

    /**
     * 对于触摸屏，这是触摸在屏幕上的角度。这个值如果为零，将会把物品垂直向上。 到90度的值表示物品向右
     */
    val orientation: Float
) {

    fun toSendCommand(): ByteArray {
        val byteList = mutableListOf<Byte>()
        // pointerID and toolType are cut to their low 8 bits, so larger values wrap; for example,
        // 300 becomes 44.
        byteList.add(pointerID.toByte())
        byteList.add(toolType.toByte())
        // Each float is sent as its raw IEEE 754 bits in 4 bytes (1.0f is 0x3F800000), so each
        // pointer takes 2 + 9 × 4 = 38 bytes.
        byteList.addAll(DataTransformUtil.toByteArray(x.toBits(), 4).toList())

        byteList.addAll(DataTransformUtil.toByteArray(y.toBits(), 4).toList())
        byteList.addAll(DataTransformUtil.toByteArray(pressure.toBits(), 4).toList())
        byteList.addAll(DataTransformUtil.toByteArray(size.toBits(), 4).toList())
        byteList.addAll(DataTransformUtil.toByteArray(touchMajor.toBits(), 4).toList())

        byteList.addAll(DataTransformUtil.toByteArray(touchMinor.toBits(), 4).toList())
        byteList.addAll(DataTransformUtil.toByteArray(toolMajor.toBits(), 4).toList())
        byteList.addAll(DataTransformUtil.toByteArray(toolMinor.toBits(), 4).toList())
        byteList.addAll(DataTransformUtil.toByteArray(orientation.toBits(), 4).toList())

        return byteList.toByteArray()
    }


}
