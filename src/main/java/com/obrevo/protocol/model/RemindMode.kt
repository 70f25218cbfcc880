package com.obrevo.protocol.model

/**
 * Description：提醒方式
 *
 *@param shake 震动
 *@param ring 铃声
 *@param light 灯光
 *@param otherAction 其它动作（例：亮屏）
 */
data class RemindMode (
    val shake: Boolean,
    val ring: Boolean,
    val light: Boolean,
    val otherAction: Boolean
){
    /**
     * Packs the four flags into one bit mask, one bit each: shake 0x01, ring 0x02, light 0x04,
     * otherAction 0x08. For example, shake plus light gives 0x05. The upper four bits are always
     * zero.
     */
    fun toSendCommand() = (
            (if (shake) 0x01 else 0) or
            (if (ring) 0x02 else 0) or
            (if (light) 0x04 else 0) or
            (if (otherAction) 0x08 else 0)
    ).toByte()
}
