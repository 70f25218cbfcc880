package com.obrevo.protocol.model

import android.view.MotionEvent
import com.obrevo.protocol.model.base.BaseDataModel
import com.obrevo.protocol.model.base.DynamicLongDataFeature
import com.obrevo.protocol.utils.DataTransformUtil

/**
 * A touch event from the peer, in the layout that DeviceP2pLapTop.sendMotionEventToRemote writes:
 * downTime and eventTime (8 bytes each); action, metaState, buttonState, xPrecision bits,
 * yPrecision bits, deviceId, edgeFlags, source, an unused 0 and flags (4 bytes each); the pointer
 * count (1 byte); then one PointerInfo (38 bytes) per pointer.
 */
class TcpMotionEventModel(data: List<Byte>) : BaseDataModel() {
    var motionEvent: MotionEvent? = null

    init {
        if (data.size >= frameSize) {
            fun int(at: Int) = DataTransformUtil.toInt(data.subList(at, at + 4))
            fun float(at: Int) = Float.fromBits(int(at))
            val pointerCount = data[56].toUByte().toInt()
            val properties = Array(pointerCount) { MotionEvent.PointerProperties() }
            val coords = Array(pointerCount) { MotionEvent.PointerCoords() }
            for (i in 0 until pointerCount) {
                val at = frameConstantSize + i * POINTER_INFO_SIZE
                properties[i].id = data[at].toUByte().toInt()
                properties[i].toolType = data[at + 1].toUByte().toInt()
                coords[i].x = float(at + 2)
                coords[i].y = float(at + 6)
                coords[i].pressure = float(at + 10)
                coords[i].size = float(at + 14)
                coords[i].touchMajor = float(at + 18)
                coords[i].touchMinor = float(at + 22)
                coords[i].toolMajor = float(at + 26)
                coords[i].toolMinor = float(at + 30)
                coords[i].orientation = float(at + 34)
            }
            motionEvent = MotionEvent.obtain(
                DataTransformUtil.toLong(data.subList(0, 8)), DataTransformUtil.toLong(data.subList(8, 16)),
                int(16), pointerCount, properties, coords, int(20), int(24), float(28), float(32),
                int(36), int(40), int(44), int(52)
            )
        } else {
            throw IndexOutOfBoundsException("TcpMotionEventModel need $frameSize Byte")
        }
    }

    override fun toString(): String {
        return "TcpMotionEventModel(motionEvent=$motionEvent)"
    }

    companion object : DynamicLongDataFeature<TcpMotionEventModel>() {
        private const val POINTER_INFO_SIZE = 38

        /**
         * Pointer bytes of the frame being read, set from its pointer count before it is built.
         */
        var mVariableSize = 0

        override fun getFrameConstantSize(): Int = 57

        override fun getVariableFlagLen(): Int = 1

        override fun setFrameVariableSize(byteList: List<Byte>) {
            mVariableSize = 0
            if (byteList.size == variableFlagLen) {
                mVariableSize = byteList[0].toUByte().toInt() * POINTER_INFO_SIZE
            }
        }

        override fun getFrameSize(): Int = frameConstantSize + mVariableSize

        override fun getInstance(data: List<Byte>): TcpMotionEventModel = TcpMotionEventModel(data)
    }
}
