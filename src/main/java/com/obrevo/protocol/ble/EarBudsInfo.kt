package com.obrevo.protocol.ble

/**
 * The earbud fields that a TWS advertisement carries after its short PID; a field that the
 * advertisement leaves out keeps false, -1 or null.
 */
data class EarBudsInfo(
    val isBroadcasting: Boolean,
    val pairState: Boolean,
    val connectState: Boolean,
    val isBoxEnabled: Boolean,
    val isLeftEarbudInBox: Boolean,
    val isLeftEarbudInEar: Boolean,
    val isRightEarbudInBox: Boolean,
    val isRightEarbudInEar: Boolean,
    val leftBattery: Int,
    val rightBattery: Int,
    val boxBattery: Int,
    val color: Int,
    val isSupportBLEAudio: Boolean,
    val otherEarbudBTMac: String?,
    val firmwareVersion: String?
)
