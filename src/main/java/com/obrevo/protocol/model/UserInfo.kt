package com.obrevo.protocol.model

/**
 * The wearer; four bytes: gender, age, height (cm) and weight (kg), each 0..255.
 */
data class UserInfo(val genderType: Byte, val age: Int, val height: Int, val weight: Int) {
    fun toSendCommand(): ByteArray {
        return byteArrayOf(genderType, age.toByte(), height.toByte(), weight.toByte())
    }
}
