/*
 * Converts between byte arrays or byte lists and integers, hex text, UTF-8 text, MAC addresses and
 * IPv4 addresses, and writes hex dumps to LogUtil. The object holds no state, and its methods can
 * be called in any order. asciiStringToString builds on hexStringToAlgorism, and
 * macStringToByteArray builds on stringToByteArrayInHexInDouble. The integer readers and writers
 * are big-endian: the first byte is the most significant, so toInt and toByteArray undo each other
 * for the same size. Sizes that are too large give 0 or an empty array rather than an exception,
 * and the MAC and IP parsers log bad input and return all-zero bytes.
 */
package com.obrevo.protocol.utils

import java.util.Locale
import kotlin.math.pow

object DataTransformUtil {

    // Parses a hex string into its integer value
    private fun hexStringToAlgorism(hex: String): Int {
        // Each digit adds its value times 16 raised to its place from the right; for "1A", '1'
        // adds 1*16 and 'A' adds (65-55)*1, giving 26.
        var result = 0
        // Upper-casing puts 'a'..'f' into the letter branch, where subtracting 55 turns 'A' (65)
        // into 10.
        val hexUpperCase = hex.uppercase(Locale.getDefault())
        val maxLength = hexUpperCase.length
        for (i in 0 until maxLength) {
            val power: Double = maxLength.toDouble() - (i + 1)
            try {
                result += if (hexUpperCase[i] in '0'..'9') {
                    ((hexUpperCase[i].code - 48) * 16.0.pow(power)).toInt()
                } else {
                    ((hexUpperCase[i].code - 55) * 16.0.pow(power)).toInt()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return result
            }
        }
        return result
    }

    /**
     * Each pair of hex digits is read as one character code, so "4142" gives codes 65 and 66,
     * which is "AB"; because length is content.length / 2, an odd trailing digit is dropped.
     */
    fun asciiStringToString(content: String): String {
        var result = ""
        val length = content.length / 2
        for (i in 0 until length) {
            result += hexStringToAlgorism(content.substring(i * 2, i * 2 + 2)).toChar().toString()
        }
        return result
    }

    /**
     * Each byte is logged as two lowercase hex digits followed by a space; %02x shows a Byte by
     * its bits, so [0x0a, -1] logs "0a ff ".
     */
    fun print(bytes: ByteArray) {
        var data = ""
        bytes.forEach {
            data += "%02x ".format(it)
        }
        LogUtil.i(data)
    }

    fun print(bytes: List<Byte>) {
        var data = ""
        bytes.forEach {
            data += "%02x ".format(it)
        }
        LogUtil.i(data)
    }

    /**
     * Compares content rather than identity: a size mismatch returns false at once, otherwise the
     * first differing index returns false.
     */
    fun ByteArray.isEqual(compareByteArray: ByteArray): Boolean {
        if (this.size != compareByteArray.size) {
            return false
        }
        for (i in this.indices) {
            if (this[i] != compareByteArray[i]) {
                return false
            }
        }
        return true
    }

    /**
     * Uses the same format as print(ByteArray), but the text is returned instead of logged.
     */
    fun inString(bytes: ByteArray): String {
        var result = ""
        bytes.forEach {
            result += "%02x ".format(it)
        }
        return result
    }

    /**
     * Big-endian: byte i is shifted by (size-1-i)*8, so [0x01, 0x02] gives 0x0102 = 258. Masking
     * with 0xFF stops sign extension, so 0xFF adds 255, not -1. An empty array or one with more
     * than 8 bytes returns 0.
     */
    fun toLong(bytes: ByteArray): Long {
        var result: Long = 0
        if (bytes.size <= 8) {
            for (i in bytes.indices.reversed()) {
                result = result or ((bytes[i].toLong() and 0xFFL) shl (((bytes.size - 1) - i) * 8))
            }
        }

        return result
    }

    fun toLong(bytes: List<Byte>): Long {
        var result: Long = 0
        if (bytes.size <= 8) {
            for (i in bytes.indices.reversed()) {
                result = result or ((bytes[i].toLong() and 0xFFL) shl (((bytes.size - 1) - i) * 8))
            }
        }

        return result
    }

    /**
     * Same as toLong but limited to 4 bytes; four bytes with the top bit set give a negative Int,
     * e.g. [0xFF, 0xFF, 0xFF, 0xFF] is -1.
     */
    fun toInt(bytes: ByteArray): Int {
        var result: Int = 0
        if (bytes.size <= 4) {
            for (i in bytes.indices.reversed()) {
                result = result or ((bytes[i].toInt() and 0xFF) shl (((bytes.size - 1) - i) * 8))
            }
        }
        return result
    }

    fun toInt(bytes: List<Byte>): Int {
        var result: Int = 0
        if (bytes.size <= 4) {
            for (i in bytes.indices.reversed()) {
                result = result or ((bytes[i].toInt() and 0xFF) shl (((bytes.size - 1) - i) * 8))
            }
        }
        return result
    }

    /**
     * Keeps the lowest size bytes, most significant first, e.g. toByteArray(258, 2) = [0x01, 0x02].
     * Size 0 or above 4 gives an empty array.
     */
    fun toByteArray(value: Int, size: Int): ByteArray {
        val result = mutableListOf<Byte>()
        if (size <= 4) {
            // Counting i down from size-1 writes the most significant kept byte first, so the
            // output reads back unchanged through toInt.
            for (i in (size - 1).downTo(0)) {
                result.add((value shr (i * 8) and 0xFF).toByte())
            }
        }
        return result.toByteArray()
    }

    fun Int.toBoolean(): Boolean {
        // Any value of 1 or more is true; 0 and negative values are false.
        return this >= 1
    }

    fun toInt(value: Boolean): Int {
        return if (value) {
            1
        } else {
            0
        }
    }

    /**
     * Long counterpart of toByteArray(Int, Int), allowing up to 8 bytes.
     */
    fun toByteArray(value: Long, size: Int): ByteArray {
        val result = mutableListOf<Byte>()
        if (size <= 8) {
            // Masking the Long before narrowing keeps exactly one byte per step, so
            // toByteArray(0x0102030405L, 5) gives [1, 2, 3, 4, 5].
            for (i in (size - 1).downTo(0)) {
                result.add(
                    (value shr (i * 8) and 0xFF).toInt().toByte()
                )
            }
        }
        return result.toByteArray()
    }

    fun toHEXString(bytes: ByteArray): String {
        val result = StringBuilder()
        for (byte in bytes) {
            // The array form puts a space after every pair, giving "01 02 " for [1, 2].
            result.append(String.format("%02x ", byte))
        }
        return result.toString()
    }

    fun toHEXString(bytes: List<Byte>): String {
        val result = StringBuilder()
        for (byte in bytes) {
            // The list form adds no separators, so the same bytes give "0102".
            result.append(String.format("%02x", byte))
        }
        return result.toString()
    }

    /**
     * Decodes the bytes as UTF-8, the charset that String.toByteArray() writes on the sending
     * side; ASCII bytes read as themselves.
     */
    fun toUTF8String(bytes: ByteArray): String {
        return bytes.toString(Charsets.UTF_8)
    }

    fun toUTF8String(bytes: List<Byte>): String {
        return bytes.toByteArray().toString(Charsets.UTF_8)
    }

    /**
     * Turns each hex digit character into one byte holding its value 0..15, e.g. "1aF" gives [1,
     * 10, 15]; startPosition moves in step with index, so every character is visited.
     */
    fun String.stringToByteArrayInHexInSingle(): ByteArray {
        val byteArray = this.toByteArray()
        val resultWithoutAscii = mutableListOf<Byte>()
        val asciiOfNum_0 = 48
        val asciiOfLowerCaseHex_a = 97
        val asciiOfUpperCaseHex_A = 65
        var startPosition = 0
        var intToByte: Byte = 0
        byteArray.forEachIndexed { index, byte ->
            if (index == startPosition && index < byteArray.size) {
                // index指向的Byte为0～9
                if (byte >= asciiOfNum_0 && byte <= asciiOfNum_0 + 9) {
                    intToByte = (byteArray[index] - asciiOfNum_0).toByte()
                }

                // index指向的Byte为a～f
                else if (byte >= asciiOfLowerCaseHex_a && byte <= asciiOfLowerCaseHex_a + 5) {
                    intToByte = (byteArray[index] - asciiOfLowerCaseHex_a + 10).toByte()
                }

                // index指向的Byte为A～F
                else if (byte >= asciiOfUpperCaseHex_A && byte <= asciiOfUpperCaseHex_A + 5) {
                    intToByte = (byteArray[index] - asciiOfUpperCaseHex_A + 10).toByte()
                }
                resultWithoutAscii.add(intToByte)
                startPosition += 1
            }
        }
        return resultWithoutAscii.toByteArray()
    }

    /**
     * Packs pairs of hex digit characters into one byte, high digit first: "0aFF" gives [0x0A,
     * 0xFF]. startPosition moves by two, so only even indices begin a pair, and the index < size-1
     * test drops a lone trailing digit.
     */
    fun stringToByteArrayInHexInDouble(hex: String): ByteArray {
        val byteArray = hex.toByteArray()
        val resultWithoutAscii = mutableListOf<Byte>()
        val asciiOfNum_0 = 48
        val asciiOfLowerCaseHex_a = 97
        val asciiOfUpperCaseHex_A = 65
        var startPosition = 0
        var intToByte1: Byte = 0
        var intToByte2: Byte = 0
        byteArray.forEachIndexed { index, byte ->
            if (index == startPosition && index < byteArray.size - 1) {
                // index指向的Byte为0～9
                if (byte >= asciiOfNum_0 && byte <= asciiOfNum_0 + 9) {
                    intToByte1 = (byteArray[index] - asciiOfNum_0).toByte()
                }

                // index指向的Byte为a～f
                else if (byte >= asciiOfLowerCaseHex_a && byte <= asciiOfLowerCaseHex_a + 5) {
                    intToByte1 = (byteArray[index] - asciiOfLowerCaseHex_a + 10).toByte()
                }

                // index指向的Byte为A～F
                else if (byte >= asciiOfUpperCaseHex_A && byte <= asciiOfUpperCaseHex_A + 5) {
                    intToByte1 = (byteArray[index] - asciiOfUpperCaseHex_A + 10).toByte()
                }

                // indexPlus指向的Byte为0～9
                if (byteArray[index + 1] >= asciiOfNum_0 && byteArray[index + 1] <= asciiOfNum_0 + 9) {
                    intToByte2 = (byteArray[index + 1] - asciiOfNum_0).toByte()
                }

                // indexPlus指向的Byte为a～f
                else if (byteArray[index + 1] >= asciiOfLowerCaseHex_a && byteArray[index + 1] <= asciiOfLowerCaseHex_a + 5) {
                    intToByte2 = (byteArray[index + 1] - asciiOfLowerCaseHex_a + 10).toByte()
                }

                // indexPlus指向的Byte为A～F
                else if (byteArray[index + 1] >= asciiOfUpperCaseHex_A && byteArray[index + 1] <= asciiOfUpperCaseHex_A + 5) {
                    intToByte2 = (byteArray[index + 1] - asciiOfUpperCaseHex_A + 10).toByte()
                }
                // For "FF" this is 15*16+15 = 255, and toByte stores it as -1 with the same bits.
                resultWithoutAscii.add(((intToByte1 * 16) + intToByte2).toByte())
                startPosition += 2
            }
        }
        return resultWithoutAscii.toByteArray()
    }

    /**
     * Unlike the two parsers above, this one is strict: an odd length throws IllegalStateException
     * from check, and a pair that is not hex throws NumberFormatException from toInt(16).
     */
    fun String.decodeHex(): ByteArray {
        check(length % 2 == 0) { "Must have an even length" }

        return chunked(2)
            .map { it.toInt(16).toByte() }
            .toByteArray()
    }

    fun macStringToByteArray(mac: String): ByteArray {
        // With the colons removed, "AA:BB:CC:DD:EE:FF" becomes 12 digits, which gives 6 bytes.
        var bytes = stringToByteArrayInHexInDouble(mac.replace(":", ""))
        // Any input that does not give exactly 6 bytes, such as a short or over-long address, is
        // logged and replaced with six zero bytes.
        if (bytes.size != 6) {
            LogUtil.e("mac address is illegal! now use default mac 00:00:00:00:00:00")
            bytes = ByteArray(6)
        }
        return bytes
    }

    fun Int.ipToString(ip: Int): String {
        return ( ip and 0xFF ).toString() + "." +
                ((ip shr 8 ) and 0xFF).toString()+ "." +
                ((ip shr 16 ) and 0xFF).toString()+ "." +
                (ip shr 24 and 0xFF).toString()
    }

    fun ipStringToByteArray(ip: String): ByteArray {
        val ipStringSplit = ip.split(".")
        val ipBytes: MutableList<Byte> = mutableListOf()
        if (ipStringSplit.size == 4) {
            if (ipStringSplit[0].toUByteOrNull() != null &&
                ipStringSplit[1].toUByteOrNull() != null &&
                ipStringSplit[2].toUByteOrNull() != null &&
                ipStringSplit[3].toUByteOrNull() != null ) {
                // Each part is already known to lie in 0..255, so toByte keeps its bits, e.g. 200
                // is stored as -56.
                ipBytes.add(ipStringSplit[0].toInt().toByte())
                ipBytes.add(ipStringSplit[1].toInt().toByte())
                ipBytes.add(ipStringSplit[2].toInt().toByte())
                ipBytes.add(ipStringSplit[3].toInt().toByte())
            } else {
                LogUtil.e("ip address is illegal! value not in 0~255, now use default ip: 0.0.0.0")
                ipBytes.add(0.toByte())
                ipBytes.add(0.toByte())
                ipBytes.add(0.toByte())
                ipBytes.add(0.toByte())
            }
        } else {
            LogUtil.e("ip address is illegal! now use default ip: 0.0.0.0")
            ipBytes.add(0.toByte())
            ipBytes.add(0.toByte())
            ipBytes.add(0.toByte())
            ipBytes.add(0.toByte())
        }
        return ipBytes.toByteArray()
    }
}
