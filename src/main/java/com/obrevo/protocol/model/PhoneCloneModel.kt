/*
 * Decodes one phone-clone frame from raw bytes into a PhoneCloneInfo. Sizing lives in the
 * companion object: setFrameVariableSize takes the five length bytes and keeps their sum in shared
 * state, and getFrameSize adds the nine fixed bytes to it. The constructor checks its input
 * against that same shared sum, so setFrameVariableSize must be called with this frame's length
 * bytes first, or a sum left over from an earlier frame is used.
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.model.base.BaseDataModel
import com.obrevo.protocol.model.base.DynamicLongDataFeature
import com.obrevo.protocol.utils.DataTransformUtil

/**
 * Parses one phone-clone frame: nine header bytes, then five UTF-8 strings whose lengths come from
 * the last five header bytes.
 */
class PhoneCloneModel @ExperimentalUnsignedTypes constructor(data: List<Byte>) : BaseDataModel() {
    /**
     * Assigned by the constructor once all fields parse; input that is too short throws before
     * this is reached.
     */
    var phoneCloneInfo: PhoneCloneInfo? = null
    companion object : DynamicLongDataFeature<PhoneCloneModel>(){

        override fun getFrameConstantSize(): Int = 9
        override fun getVariableFlagLen(): Int = 5
        /**
         * Shared by every instance, and holds whatever the last setFrameVariableSize call stored.
         */
        var mVariableSize = 0

        override fun setFrameVariableSize(byteList: List<Byte>) {
            mVariableSize = 0
            // A list that is not exactly five bytes long leaves the sum at zero. Each byte is read
            // unsigned, so each length can be up to 255: lengths 8, 10, 12, 13 and 17 give 60, and
            // getFrameSize then returns 69.
            if (byteList.size == variableFlagLen) {
                mVariableSize = byteList[0].toUByte().toInt() + byteList[1].toUByte()
                    .toInt() + byteList[2].toUByte().toInt() + byteList[3].toUByte()
                    .toInt() + byteList[4].toUByte().toInt()
            }
        }

        override fun getFrameSize(): Int {
            return frameConstantSize + mVariableSize
        }

        override fun getInstance(data: List<Byte>): PhoneCloneModel {
            return PhoneCloneModel(data)
        }
    }


    init {
        // Checks against the shared sum, not the lengths read below; any bytes past the last
        // string are ignored.
        if (data.size >= frameConstantSize + mVariableSize) {
            var index = 0
            val status = data[index++].toUByte().toInt()
            // Only a byte of exactly 1 means true; any other value gives false.
            val needNavigate = data[index++].toUByte().toInt() == 1
            val batLength = data[index++].toUByte().toInt()
            val extraFlag = data[index++].toUByte().toInt()
            val bleNameLength = data[index++].toUByte().toInt()
            val wifiHotspotNameLength = data[index++].toUByte().toInt()
            val wifiHotspotPasswordLength = data[index++].toUByte().toInt()
            val wifiHotspotIpAddLength = data[index++].toUByte().toInt()
            val wearableMacLength = data[index++].toUByte().toInt()
            // Each string takes exactly its stated byte count, then index moves past it, so the
            // five fields must stay in this order.
            val bleName = DataTransformUtil.toUTF8String(
                data.subList(
                    index,
                    index + bleNameLength
                ).toByteArray()
            )
            index += bleNameLength
            val wifiHotspotName = DataTransformUtil.toUTF8String(
                data.subList(
                    index,
                    index + wifiHotspotNameLength
                ).toByteArray()
            )
            index += wifiHotspotNameLength
            val wifiHotspotPassword = DataTransformUtil.toUTF8String(
                data.subList(
                    index,
                    index + wifiHotspotPasswordLength
                ).toByteArray()
            )
            index += wifiHotspotPasswordLength
            val wifiHotspotIpAdd = DataTransformUtil.toUTF8String(
                data.subList(
                    index,
                    index + wifiHotspotIpAddLength
                ).toByteArray()
            )
            index += wifiHotspotIpAddLength
            val wearableMac = DataTransformUtil.toUTF8String(
                data.subList(
                    index,
                    index + wearableMacLength
                ).toByteArray()
            )
            //以后如果有需要添加的数据都通过 index+=xx 向下添加即可
            phoneCloneInfo = PhoneCloneInfo(
                status,
                needNavigate,
                batLength,
                extraFlag,
                bleName,
                wifiHotspotName,
                wifiHotspotPassword,
                wifiHotspotIpAdd,
                wearableMac
            )
        } else {
            throw IndexOutOfBoundsException("PhoneCloneModel need ${frameConstantSize + mVariableSize} Byte")
        }
    }

    override fun toString(): String {
        return "PhoneCloneModel: phoneCloneInfo: $phoneCloneInfo"
    }
}
