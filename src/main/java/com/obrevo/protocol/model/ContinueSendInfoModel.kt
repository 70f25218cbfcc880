/*
 * Decodes a fixed 10-byte progress frame. It holds a function code byte, the whole data size and
 * received size as big-endian 32-bit values, and the last received package index. The companion
 * reports the fixed size and builds instances. The constructor fills the fields in byte order and
 * throws when fewer than 10 bytes arrive.
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.model.base.BaseDataModel
import com.obrevo.protocol.model.base.SteadyLongDataFeature

class ContinueSendInfoModel(
    data: List<Byte>,
) : BaseDataModel() {

    companion object : SteadyLongDataFeature<ContinueSendInfoModel>() {
        override fun getFrameSize(): Int {
            return 10
        }

        override fun getInstance(data: List<Byte>): ContinueSendInfoModel {
            return ContinueSendInfoModel(data)
        }

    }

    var functionCode = 0.toByte()
    var wholeDataSize = 0
    var receivedDataSize = 0
    var lastReceivedPackageIndex = 0

    init {
        // Bytes beyond the tenth are ignored.
        if (data.size >= getFrameSize()) {
            functionCode = data[0]
            // Bytes 1 to 4 are combined most significant first, and each negative byte has 256
            // added so it reads as unsigned. For example, 00 00 01 00 gives 256. A first byte of
            // 0x80 or more lands in the sign bit, so the result is a negative Int.
            wholeDataSize = ((if (data[1].toInt() < 0) {
                data[1] + 256;
            } else {
                data[1].toInt()
            }) shl 24) or ((if (data[2].toInt() < 0) {
                data[2] + 256;
            } else {
                data[2].toInt()
            }) shl 16) or ((if (data[3].toInt() < 0) {
                data[3] + 256;
            } else {
                data[3].toInt()
            }) shl 8) or ((if (data[4].toInt() < 0) {
                data[4] + 256;
            } else {
                data[4].toInt()
            }))
            // Bytes 5 to 8 are read the same way, as an unsigned-per-byte big-endian value.
            receivedDataSize = ((if (data[5].toInt() < 0) {
                data[5] + 256;
            } else {
                data[5].toInt()
            }) shl 24) or ((if (data[6].toInt() < 0) {
                data[6] + 256;
            } else {
                data[6].toInt()
            }) shl 16) or ((if (data[7].toInt() < 0) {
                data[7] + 256;
            } else {
                data[7].toInt()
            }) shl 8) or ((if (data[8].toInt() < 0) {
                data[8] + 256;
            } else {
                data[8].toInt()
            }))
            // Read unsigned, so the index spans 0 to 255.
            lastReceivedPackageIndex = data[9].toInt() and 0xFF
        } else {
            throw IndexOutOfBoundsException("ContinueSendInfo need ${getFrameSize()} Byte")
        }
    }

    override fun toString(): String {
        return "ContinueSendInfoModel(functionCode=$functionCode, wholeDataSize=$wholeDataSize, receivedDataSize=$receivedDataSize, lastReceivedPackageIndex=$lastReceivedPackageIndex)"
    }

}
