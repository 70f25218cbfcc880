/*
 * Shows each block of raw TCP data received from the main side. invoke posts to the UI thread,
 * which writes the byte count and the DataTransformUtil string form into the TextView.
 */
package com.obrevo.protocol.ui

import android.widget.TextView
import com.obrevo.protocol.utils.DataTransformUtil

/**
 * 接收外部Tcp数据时回调处理
 *
 * @param activity
 * @param textView
 */
class TcpDataCallback(private val activity: ObrevoMainActivity, private val textView: TextView) :
    (ByteArray) -> Unit {
    override fun invoke(data: ByteArray) {
        showTcpData(data)
    }

    private fun showTcpData(data: ByteArray) {
        activity.runOnUiThread {
            showTcpDataText(textView, data)
        }
    }

    private companion object {
        fun showTcpDataText(textView: TextView, data: ByteArray) {
            textView.text =
                "收到来自主端的Tcp纯数据，data大小：${data.size},data：${DataTransformUtil.inString(data)}!"
        }
    }
}
