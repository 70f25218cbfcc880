/*
 * Shows raw TCP bytes received as text, posting the update to the UI thread; the text includes the
 * byte count and the DataTransformUtil.inString rendering, followed by '!'.
 */
package com.obrevo.protocol.ui

import android.widget.TextView
import com.obrevo.protocol.utils.DataTransformUtil

class ShowTcpRawData(private val activity: ObrevoMainActivity, private val view: TextView) :
    (ByteArray) -> Unit {

    companion object {
        fun show(view: TextView, data: ByteArray) {
            view.text = "收到来自主端的Tcp纯数据，data大小：" + data.size + ",data：" + DataTransformUtil.inString(data) + '!'
        }
    }

    private fun show(data: ByteArray) {

        activity.runOnUiThread {
            show(view, data)
        }
    }

    override fun invoke(data: ByteArray) {
        show(data)
    }
}
