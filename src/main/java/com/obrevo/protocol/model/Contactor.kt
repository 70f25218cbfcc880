/*
 * Encodes a contact as a phone length byte, a name length byte, the phone bytes, the name bytes,
 * and then the index as two bytes from DataTransformUtil.
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.utils.DataTransformUtil

data class Contactor(val phoneNumber: String, val name: String, val index: Int) {
    fun toSendCommand(): ByteArray {
        val result = ArrayList<Byte>()

        // Kotlin's toByteArray encodes as UTF-8, so each length counts bytes, not characters.
        val phoneNumberBytes = phoneNumber.toByteArray()
        val nameBytes = name.toByteArray()

        // Each length is stored in one byte, so a length above 255 keeps only its low eight bits.
        result.add(phoneNumberBytes.size.toByte())
        result.add(nameBytes.size.toByte())
        result.addAll(phoneNumberBytes.toList())
        result.addAll(nameBytes.toList())
        result.addAll(DataTransformUtil.toByteArray(index, 2).toList())
        return result.toByteArray()
    }
}
