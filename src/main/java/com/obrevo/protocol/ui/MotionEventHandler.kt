/*
 * Handles touch models delivered through invoke. It posts their text form to the TextView on the
 * activity's UI thread. From the caller's thread, it then logs every pointer in the wrapped motion
 * event: id, tool type, coordinates, pressure, size, touch and tool axes, and orientation. The
 * Boolean argument is not used.
 */
package com.obrevo.protocol.ui

import android.widget.TextView
import com.obrevo.protocol.model.TcpMotionEventModel
import com.obrevo.protocol.utils.LogUtil

class MotionEventHandler(private val activity: ObrevoMainActivity, private val textView: TextView) : (TcpMotionEventModel, Boolean) -> Unit {
    override fun invoke(tcpMotionEventModel: TcpMotionEventModel, flag: Boolean) {
        handleMotionEvent(tcpMotionEventModel)
    }

    fun handleMotionEvent(tcpMotionEventModel: TcpMotionEventModel) {
        activity.runOnUiThread { showMotionEvent(textView, tcpMotionEventModel) }
        LogUtil.i("收到MotionEvent,tcpMotionEventModel is $tcpMotionEventModel")
        // A null motionEvent throws NullPointerException here, after the UI update has already
        // been queued; pointerCount below is read from this event through apply.
        tcpMotionEventModel.motionEvent!!.apply {
            // Indices run from 0 to pointerCount - 1, the range the MotionEvent per-pointer
            // getters accept, so with two fingers down the body runs for i = 0 and i = 1.
            for (i in 0 until pointerCount) {
                LogUtil.i("motionEvent.getPointerId($i) is ${tcpMotionEventModel.motionEvent!!.getPointerId(i)}")
                LogUtil.i("motionEvent.getToolType($i) is ${tcpMotionEventModel.motionEvent!!.getToolType(i)}")
                LogUtil.i("motionEvent.getX($i) is ${tcpMotionEventModel.motionEvent!!.getX(i)}")
                LogUtil.i("motionEvent.getY($i) is ${tcpMotionEventModel.motionEvent!!.getY(i)}")

                // From here on the messages omit the pointer index, so with several pointers each
                // block is told apart only by the id and coordinate lines before it.
                LogUtil.i("motionEvent.pressure is ${tcpMotionEventModel.motionEvent!!.getPressure(i)}")
                LogUtil.i("motionEvent.size is ${tcpMotionEventModel.motionEvent!!.getSize(i)}")
                LogUtil.i("motionEvent.touchMajor is ${tcpMotionEventModel.motionEvent!!.getTouchMajor(i)}")
                LogUtil.i("motionEvent.touchMinor is ${tcpMotionEventModel.motionEvent!!.getTouchMinor(i)}")
                LogUtil.i("motionEvent.toolMajor is ${tcpMotionEventModel.motionEvent!!.getToolMajor(i)}")
                LogUtil.i("motionEvent.toolMinor is ${tcpMotionEventModel.motionEvent!!.getToolMinor(i)}")
                LogUtil.i("motionEvent.orientation is ${tcpMotionEventModel.motionEvent!!.getOrientation(i)}")
            }
        }
    }

    companion object {
        private fun showMotionEvent(textView: TextView, tcpMotionEventModel: TcpMotionEventModel) {
            textView.text = "收到MotionEvent,tcpMotionEventModel is $tcpMotionEventModel"
        }
    }
}
