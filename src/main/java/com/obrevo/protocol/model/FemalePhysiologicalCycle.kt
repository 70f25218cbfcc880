/*
 * Encodes one cycle phase, tagged with a companion type code, plus its start and end dates into a
 * seven-byte payload in field order.
 */
package com.obrevo.protocol.model

data class FemalePhysiologicalCycle(
    val physiologicalType: Byte,
    val startYear: Int,
    val startMonth: Int,
    val startDay: Int,
    val endYear: Int,
    val endMonth: Int,
    val endDay: Int
) {
    fun toSendCommand(): ByteArray {
        val sendList = arrayListOf<Byte>()
        sendList.add(physiologicalType)
        // toByte cuts each date part to its low 8 bits, so a year must already fit in one byte to
        // arrive unchanged.
        sendList.add(startYear.toByte())
        sendList.add(startMonth.toByte())
        sendList.add(startDay.toByte())
        sendList.add(endYear.toByte())
        sendList.add(endMonth.toByte())
        sendList.add(endDay.toByte())
        return sendList.toByteArray()
    }

    companion object {
        const val MENSTRUAL_PERIOD: Byte = 0x00
        const val SAFE_PERIOD: Byte = 0x01
        const val OVULATION_PERIOD: Byte = 0x02
    }
}
