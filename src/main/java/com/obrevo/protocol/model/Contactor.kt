package com.obrevo.protocol.model

import com.obrevo.protocol.utils.DataTransformUtil

data class Contactor(val phoneNumber: String, val name: String, val index: Int) {
    /**
     * Layout is phone length, name length, phone bytes, name bytes, then index in 2 bytes. Lengths
     * above 255 wrap when cast to a byte.
     */
    fun toSendCommand(): ByteArray {
        val result = ArrayList<Byte>()

        val phoneNumberASCII = phoneNumber.toByteArray()
        val nameASCII = name.toByteArray()

        result.add(phoneNumberASCII.size.toByte())
        result.add(nameASCII.size.toByte())
        result.addAll(phoneNumberASCII.toList())
        result.addAll(nameASCII.toList())
        result.addAll(DataTransformUtil.toByteArray(index, 2).toList())
        return result.toByteArray()
    }
}
