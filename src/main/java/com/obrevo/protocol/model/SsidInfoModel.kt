/*
 * Parses a received Wi-Fi settings frame into an SsidInfo, field by field in the order
 * SsidInfo.toSendCommand writes them. The frame length is dynamic. The companion must first get
 * the two length bytes through setFrameVariableSize, which stores their sum in shared companion
 * state. Only after that does the constructor's size check cover the full length.
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.model.base.BaseDataModel
import com.obrevo.protocol.model.base.DynamicLongDataFeature
import com.obrevo.protocol.utils.DataTransformUtil

class SsidInfoModel(data: List<Byte>):BaseDataModel(){
    var ssidInfo:SsidInfo?=null
    init {
        if (data.size>= frameSize){
            var temIndex=0
            val isNeedSetStaticIp=data[temIndex++]==1.toByte()
            val ip=((data[temIndex++].toInt() and 0xFF).toString()+'.').plus((data[temIndex++].toInt() and 0xFF)
                    .toString()+'.').plus((data[temIndex++].toInt() and 0xFF).toString()+'.').plus((data[temIndex++].toInt() and 0xFF).toString())
            // big-endian: high byte first
            var wifiFrequency=0
            // Example: bytes 0x13 and 0x88 give (0x13 shl 8) + 0x88, which is 5000.
            wifiFrequency+=((data[temIndex++].toInt() and 0xFF) shl 8*1)
            wifiFrequency+=((data[temIndex++].toInt() and 0xFF) shl 8*0)
            val encryptionType=data[temIndex++]
            val ssidOrPasswordLength=(data[temIndex++].toInt() and 0xFF)
            val passwordLength=(data[temIndex++].toInt() and 0xFF)

            val ssid=DataTransformUtil.toUTF8String(data.subList(temIndex,temIndex+ssidOrPasswordLength).toByteArray())
            temIndex+=ssidOrPasswordLength
            val password=DataTransformUtil.toUTF8String(data.subList(temIndex,temIndex+passwordLength).toByteArray())
            ssidInfo=SsidInfo(isNeedSetStaticIp,ip,wifiFrequency,encryptionType,ssid,password)
        }else{
            throw IndexOutOfBoundsException("SsidInfoModel need $frameSize Byte")
        }
    }

    override fun toString(): String {
        return "ssidInfo: $ssidInfo"
    }

    companion object :DynamicLongDataFeature<SsidInfoModel>(){
        var mVariableSize=0
        /**
         * The ten fixed bytes are the flag, four IP bytes, two frequency bytes, the encryption
         * type and two length bytes.
         */
        override fun getFrameConstantSize(): Int = 10

        override fun getVariableFlagLen(): Int = 2

        /**
         * Example: length bytes 5 and 8 make mVariableSize 13 and the frame size 23. A list that
         * is not exactly two bytes long leaves it at 0, so only the ten fixed bytes are required.
         */
        override fun setFrameVariableSize(byteList: List<Byte>) {
            mVariableSize = 0
            if (byteList.size==variableFlagLen){
                mVariableSize = (byteList[0].toInt() and 0xFF) + (byteList[1].toInt() and 0xFF)
            }
        }
        override fun getFrameSize(): Int = frameConstantSize+mVariableSize

        override fun getInstance(data: List<Byte>): SsidInfoModel = SsidInfoModel(data)


    }


}
