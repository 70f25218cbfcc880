/*
 * Parses an app reminder frame from the device, made of one type byte, three length bytes and then
 * UTF-8 text. setFrameVariableSize must first receive the three length bytes. It stores their
 * decoded value in a companion field shared by every parse, and getFrameSize and the constructor
 * both read that field.
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.model.base.BaseDataModel
import com.obrevo.protocol.model.base.DynamicLongDataFeature
import com.obrevo.protocol.utils.DataTransformUtil

class AppRemindInfoModel @ExperimentalUnsignedTypes internal constructor(data: List<Byte>) : BaseDataModel()
{
    companion object : DynamicLongDataFeature<AppRemindInfoModel>(){
        var mVariableSize = 0

        override fun getInstance(data: List<Byte>): AppRemindInfoModel {
            return AppRemindInfoModel(data)
        }

        override fun getFrameConstantSize(): Int {
            return 4
        }

        override fun getVariableFlagLen(): Int {
            return 3
        }

        override fun getFrameSize() = getFrameConstantSize() + mVariableSize

        override fun setFrameVariableSize(byteList: List<Byte>) {
            mVariableSize = 0 
            if (byteList.size == getVariableFlagLen()){   
                // Big-endian decode: bytes 00 01 02 give 258, and a list that is not exactly three
                // bytes leaves the size at 0.
                mVariableSize =
                    ((byteList[0].toInt() and 0xFF) shl 16) or
                    ((byteList[1].toInt() and 0xFF) shl 8) or
                    ((byteList[2].toInt() and 0xFF) shl 0)
            }
        }
    }

    var infoType: Byte
    var infoContent: String?

    init {
        // Byte 0 is the type and bytes 1 to 3 are the length, which is skipped here; the text is
        // decoded from all remaining bytes.
        if (data.size >= getFrameConstantSize() + mVariableSize){
            //infoType 1 byte
            infoType = data[0]
            //infoContent string
            infoContent =
                DataTransformUtil.toUTF8String(data.drop(4))
        } else {
            throw IndexOutOfBoundsException("AppRemindInfoModel need " +
                    (getFrameConstantSize() + mVariableSize) + " Byte")
        }
    }

    override fun toString(): String {
        return "infoType is 0x${"%02x".format(infoType)}，" +
               "infoContent is $infoContent "
    }
}
