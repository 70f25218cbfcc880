/*
 * Parses a contact frame back into a Contactor, using the layout that Contactor.toSendCommand
 * writes. The companion reads the two length bytes in setFrameVariableSize and keeps their total
 * in the shared mVariableSize. getFrameSize and the constructor both depend on that value, so
 * setFrameVariableSize must run for the same frame before an instance is built.
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.model.base.BaseDataModel
import com.obrevo.protocol.model.base.DynamicLongDataFeature
import com.obrevo.protocol.utils.DataTransformUtil

class ContactorModel(
    data: List<Byte>,
) : BaseDataModel() {

    companion object : DynamicLongDataFeature<ContactorModel>() {
        //变长数据部分在帧中实际大小
        var mVariableSize = 0

        override fun getFrameConstantSize(): Int = 2

        override fun getVariableFlagLen(): Int = 2

        /**
         * Expects exactly variableFlagLen bytes; any other size leaves mVariableSize at 0. For
         * example, lengths 11 and 4 give 11 + 4 + 2 = 17, so the frame size is 2 + 17 = 19: two
         * length bytes, 15 text bytes and the 2-byte index.
         */
        override fun setFrameVariableSize(byteList: List<Byte>) {
            mVariableSize = 0
            if (byteList.size == variableFlagLen) {
                // Adding 256 reads each signed byte as an unsigned value from 0 to 255.
                mVariableSize += if (byteList[0].toInt() < 0) byteList[0].toInt() + 256 else byteList[0].toInt()
                mVariableSize += if (byteList[1].toInt() < 0) byteList[1].toInt() + 256 else byteList[1].toInt()
                mVariableSize += 2
            }
        }

        override fun getFrameSize(): Int {
            return frameConstantSize + mVariableSize
        }

        override fun getInstance(data: List<Byte>): ContactorModel {
            return ContactorModel(data)
        }
    }

    override fun toString(): String {
        return "phoneNumber=${contactor?.phoneNumber}, name=${contactor?.name}, index=${contactor?.index}"
    }

    var contactor: Contactor? = null

    init {
        // The phone and name are sliced by the two leading length bytes, and the index is taken
        // from the final two bytes rather than from a fixed offset.
        if (data.size >= frameConstantSize + mVariableSize) {
            contactor = Contactor(
                DataTransformUtil.toUTF8String(data.subList(2, 2 + data[0].toInt())),
                DataTransformUtil.toUTF8String(
                    data.subList(
                        2 + data[0].toInt(),
                        2 + data[0].toInt() + data[1].toInt()
                    )
                ),
                DataTransformUtil.toInt(data.takeLast(2).toByteArray())
            )
        } else {
            throw IndexOutOfBoundsException("ContactorModel need ${frameConstantSize + mVariableSize} Byte")
        }
    }

}
