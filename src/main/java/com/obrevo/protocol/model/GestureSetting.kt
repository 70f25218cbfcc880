/*
 * Packs two gesture switch bytes into a two-byte command payload: raise-wrist screen-on first,
 * then circle-wrist drink reminder.
 */
package com.obrevo.protocol.model

data class GestureSetting(
    val raiseWristScreenOn: Byte,
    val circleWristDrinkRemind: Byte
) {
    fun toSendCommand(): ByteArray {
        val sendList = arrayListOf<Byte>()
        sendList.add(raiseWristScreenOn)
        sendList.add(circleWristDrinkRemind)
        return sendList.toByteArray()
    }

    companion object {
        const val GESTURE_SWITCH_TURN_OFF: Byte = 0x00
        const val GESTURE_SWITCH_TURN_ON: Byte = 0x01
        /**
         * -0x01 is sent as the bit pattern 0xFF, which marks that gesture as left unchanged.
         */
        const val GESTURE_SWITCH_NO_CHANGE: Byte = -0x01
    }
}
