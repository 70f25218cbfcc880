package com.obrevo.protocol.utils

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataTransformUtilTest {

    @Test
    fun numbersAreBigEndianAndUnsigned() {
        assertEquals(258, DataTransformUtil.toInt(listOf<Byte>(1, 2)))
        assertEquals(0xFFFF, DataTransformUtil.toInt(byteArrayOf(-1, -1)))
        assertEquals(0xFF_0000_0001L, DataTransformUtil.toLong(byteArrayOf(-1, 0, 0, 0, 1)))
        assertArrayEquals(byteArrayOf(0x01, 0x02), DataTransformUtil.toByteArray(258, 2))
        assertArrayEquals(byteArrayOf(0, 0, 0, 0x12, 0x34), DataTransformUtil.toByteArray(0x1234L, 5))
        // more bytes than the type holds give the documented zero / empty result
        assertEquals(0, DataTransformUtil.toInt(ByteArray(5) { 1 }))
        assertArrayEquals(ByteArray(0), DataTransformUtil.toByteArray(1, 5))
    }

    @Test
    fun addressesParseAndFallBackToZeros() {
        assertArrayEquals(byteArrayOf(0xAA.toByte(), 0xBB.toByte(), 1, 2, 3, 0x0F),
            DataTransformUtil.macStringToByteArray("aa:BB:01:02:03:0f"))
        assertArrayEquals(ByteArray(6), DataTransformUtil.macStringToByteArray("aa:bb:cc"))
        assertArrayEquals(byteArrayOf(127, 0, 0, 1), DataTransformUtil.ipStringToByteArray("127.0.0.1"))
        assertArrayEquals(ByteArray(4), DataTransformUtil.ipStringToByteArray("10.0.0.256"))
        assertArrayEquals(ByteArray(4), DataTransformUtil.ipStringToByteArray("10.0.1"))
    }

    @Test
    fun textForms() {
        assertEquals("AB", DataTransformUtil.toUTF8String(listOf<Byte>(0x41, 0x42)))
        assertEquals("0aff", DataTransformUtil.toHEXString(listOf<Byte>(0x0a, -1)))
        assertEquals("0a ff ", DataTransformUtil.toHEXString(byteArrayOf(0x0a, -1)))
        assertEquals(1, DataTransformUtil.toInt(true))
    }
}
