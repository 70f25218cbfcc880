/*
 * Displays a received touch event model in a text view and logs each pointer's details. invoke
 * forwards to the private show, which posts the text update to the UI thread via the companion
 * show and then, on the calling thread, logs pointer id, tool type, coordinates, pressure, size,
 * touch and tool axes and orientation.
 */
package com.obrevo.protocol.ui

import android.widget.TextView
import com.obrevo.protocol.model.TcpMotionEventModel
import com.obrevo.protocol.utils.LogUtil

class ShowTcpMotionEvent(val activity: ObrevoMainActivity, val view: TextView) :
    (TcpMotionEventModel, Boolean) -> Unit {

    companion object {
        fun show(view: TextView, tcpMotionEventModel: TcpMotionEventModel) {
            view.text = "收到MotionEvent,tcpMotionEventModel is $tcpMotionEventModel"
        }
    }

    private fun show(tcpMotionEventModel: TcpMotionEventModel) {
        activity.runOnUiThread {
            show(
                view,
                tcpMotionEventModel
            )
        }
        LogUtil.i("收到MotionEvent,tcpMotionEventModel is $tcpMotionEventModel")
        // Pointer indices run from 0 to pointerCount - 1, so a two-finger event logs eleven lines
        // for index 0, then eleven for index 1. The !! throws if motionEvent is null, after the UI
        // update has been posted.
        for (i in 0 until tcpMotionEventModel.motionEvent!!.pointerCount) {
            LogUtil.i("motionEvent.getPointerId($i) is ${tcpMotionEventModel.motionEvent!!.getPointerId(i)}")
            LogUtil.i("motionEvent.getToolType($i) is ${tcpMotionEventModel.motionEvent!!.getToolType(i)}")
            LogUtil.i("motionEvent.getX($i) is ${tcpMotionEventModel.motionEvent!!.getX(i)}")
            LogUtil.i("motionEvent.getY($i) is ${tcpMotionEventModel.motionEvent!!.getY(i)}")
            // The labels from here on omit the index, though each value is still read for pointer
            // i.
            LogUtil.i("motionEvent.pressure is ${tcpMotionEventModel.motionEvent!!.getPressure(i)}")
            LogUtil.i("motionEvent.size is ${tcpMotionEventModel.motionEvent!!.getSize(i)}")
            LogUtil.i("motionEvent.touchMajor is ${tcpMotionEventModel.motionEvent!!.getTouchMajor(i)}")
            LogUtil.i("motionEvent.touchMinor is ${tcpMotionEventModel.motionEvent!!.getTouchMinor(i)}")
            LogUtil.i("motionEvent.toolMajor is ${tcpMotionEventModel.motionEvent!!.getToolMajor(i)}")
            LogUtil.i("motionEvent.toolMinor is ${tcpMotionEventModel.motionEvent!!.getToolMinor(i)}")
            LogUtil.i("motionEvent.orientation is ${tcpMotionEventModel.motionEvent!!.getOrientation(i)}")
        }
    }

    override fun invoke(tcpMotionEventModel: TcpMotionEventModel, flag: Boolean) {
        show(tcpMotionEventModel)
    }
}
