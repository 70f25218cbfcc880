/*
 * Packs a weekly repeat schedule into one command byte. Each day gets one bit, from Sunday at bit
 * 0 to Saturday at bit 6.
 */
package com.obrevo.protocol.model

data class CircleMode(
    val onceTime: Boolean,
    val sun: Boolean,
    val Mon: Boolean,
    val Tues: Boolean,
    val wed: Boolean,
    val thur: Boolean,
    val fri: Boolean,
    val Sat: Boolean,
) {
    fun toSendCommand(): Byte {
        var value = 0
        // When onceTime is true, all day flags are ignored and the byte stays 0.
        if (!onceTime) {
            value = value or if (sun) {
                1
            } else {
                0
            }
            value = value or if (Mon) {
                2
            } else {
                0
            }
            value = value or if (Tues) {
                4
            } else {
                0
            }
            value = value or if (wed) {
                8
            } else {
                0
            }
            value = value or if (thur) {
                16
            } else {
                0
            }
            value = value or if (fri) {
                32
            } else {
                0
            }
            value = value or if (Sat) {
                64
            } else {
                0
            }
        }

        // For example, with Mon and fri set and onceTime false, the result is 2 or 32 = 34. Bit 7
        // is never set, so the value stays between 0 and 127.
        return value.toByte()
    }
}
