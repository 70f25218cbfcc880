/*
 * Decodes a fixed 10-byte step record into date and hour fields plus walk and run counts. The
 * companion reports that fixed size and builds instances. The constructor throws
 * IndexOutOfBoundsException when it gets fewer bytes.
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.model.base.BaseDataModel
import com.obrevo.protocol.model.base.SteadyLongDataFeature

class StepModel(data: List<Byte>):BaseDataModel(){
    var year=0
    var month=0
    var day=0
    var hour=0
    var walkStep=0
    var walkMinuter=0
    var runStep=0
    var runMinuter=0
    init {
        if (data.size>= frameSize){
            var temIndex=0
            // Each byte is masked with 0xFF so it reads as 0 to 255 rather than as a negative
            // value.
            year=data[temIndex++].toInt() and 0xFF
            month=data[temIndex++].toInt() and 0xFF
            day=data[temIndex++].toInt() and 0xFF
            hour=data[temIndex++].toInt() and 0xFF
            // Step counts are two bytes with the high byte first: 0x01 and 0x2C give 1*256+44 =
            // 300.
            walkStep=(data[temIndex++].toInt() and 0xFF)*256+(data[temIndex++].toInt() and 0xFF)
            walkMinuter=data[temIndex++].toInt() and 0xFF
            runStep=(data[temIndex++].toInt() and 0xFF)*256+(data[temIndex++].toInt() and 0xFF)
            runMinuter=data[temIndex].toInt() and 0xFF
        }else{
            throw IndexOutOfBoundsException("stepModel need $frameSize Byte")
        }
    }

    override fun toString(): String {
        return "StepInfo(year=$year, month=$month, day=$day, hour=$hour, walkStep=$walkStep, walkMinuter=$walkMinuter, runStep=$runStep, runMinuter=$runMinuter)"
    }



    companion object : SteadyLongDataFeature<StepModel>() {
        override fun getFrameSize(): Int = 10

        override fun getInstance(data: List<Byte>): StepModel = StepModel(data)

    }
}
