package com.obrevo.protocol.model

/**
 * One queued send: the function code, whether it is a confirm packet, whether the peer must
 * confirm it, and the payload.
 */
data class SendDataModel(
    val funcCode: Byte,
    val isResponseConfirmPacket: Boolean,
    val isNeedResponseConfirm: Boolean,
    val sendArray: ByteArray
)
