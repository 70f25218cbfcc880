package com.obrevo.protocol.model

/**
 * The watch's units; sent and read back as six bytes in this order.
 */
data class UnitSetting(
    val lengthUnitType: Byte,
    val temperatureUnitType: Byte,
    val pressureUnitsType: Byte,
    val weightUnitType: Byte,
    val timeUnitType: Byte,
    val speedType: Byte
) {
    fun toSendCommand(): ByteArray {
        return byteArrayOf(lengthUnitType, temperatureUnitType, pressureUnitsType, weightUnitType, timeUnitType, speedType)
    }
}
