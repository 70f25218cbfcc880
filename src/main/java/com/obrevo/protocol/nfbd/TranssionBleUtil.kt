package com.obrevo.protocol.nfbd

import com.obrevo.protocol.utils.DataTransformUtil

object TranssionBleUtil {
    /** "AA:BB:CC:DD:EE:FF" as its six bytes; an address of another form gives six zeros. */
    fun getBytesFromAddress(address: String): ByteArray = DataTransformUtil.macStringToByteArray(address)
}
