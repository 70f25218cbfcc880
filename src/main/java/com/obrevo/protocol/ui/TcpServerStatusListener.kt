/*
 * Turns TCP status, bulk-transfer progress and file-arrival events into text in one TextView. Each
 * listener method posts its work to the UI thread. Status codes are dispatched in
 * handleStatusChange. Code 100 also builds a fixed CastControlInfo, asks the activity's lapTop to
 * send it, reports the outcome through showMessage, and then replaces the text with the activity's
 * log text. Codes other than 100, 101, 201 and 202 change nothing.
 */
package com.obrevo.protocol.ui

import android.widget.TextView
import com.obrevo.protocol.event.OnTcpStatusChangeListener
import com.obrevo.protocol.model.CastControlInfo
import com.obrevo.protocol.utils.FileTransfer

/**
 * 处理tcp连接状态变化的逻辑
 *
 * @param activity
 * @param textView
 */
class TcpServerStatusListener(private val activity: ObrevoMainActivity, private val textView: TextView) :
    OnTcpStatusChangeListener {
    /**
     * The dispatch already runs on the UI thread, so the nested runOnUiThread calls run at once
     * instead of being queued. The steps of case 100 therefore keep their written order.
     */
    override fun statusChange(tcpStatus: Int) {
        activity.runOnUiThread {
            handleStatusChange(tcpStatus, activity, textView)
        }
    }

    /**
     * Progress can be reported many times. Each report posts its own UI update, and the last one
     * to run sets the text.
     */
    override fun onHugeDataSendPercent(type: Byte, percent: Int) {
        activity
            .runOnUiThread {
                showHugeDataProgress(
                    textView,
                    type,
                    percent
                )
            }
    }

    override fun onFileReceived(filePath: String, fileTransfer: FileTransfer) {
        activity.runOnUiThread {
            showReceivedFile(
                textView,
                filePath,
                fileTransfer
            )
        }
    }

    companion object {
        private fun handleStatusChange(
            tcpStatus: Int,
            activity: ObrevoMainActivity,
            textView: TextView
        ) {
            when (tcpStatus) {
                100 -> {
                    activity.runOnUiThread {
                        showConnected(textView)
                    }
                    val types = listOf<Byte>(
                        0x02,
                        0x03,
                        0x04,
                        0x09
                    )

                    val castControlInfo = CastControlInfo(
                        1, 0, 2, 240, 180, 4096, 2160, 1920, 1080, 286, 211, 68157440, 120, 1,
                        listOf(
                            byteArrayOf(127, 66, 8, -120),
                            byteArrayOf(127, 0, -96, 0)
                        ),
                        types
                    )
                    val p2pLapTop = activity.lapTop
                    // Null when lapTop is unset, which is reported as failure just like a false
                    // result.
                    val start =
                        p2pLapTop?.sendCastControlInfo(castControlInfo)
                    val showMessage =
                        if (start == true) "调用发送投屏控制信息给对端成功" else "调用发送投屏控制信息给对端失败"
                    activity.showMessage(showMessage)
                    // This runs after the connected text was set, so that text is replaced at once
                    // by activity.logText.
                    activity.runOnUiThread {
                        showStatusText(textView, activity)
                    }
                }

                101 -> {
                    activity.runOnUiThread { showDisconnected(textView) }
                }

                201 -> {
                    activity.runOnUiThread { showScreenOn(textView) }
                }

                202 -> {
                    activity.runOnUiThread {
                        showScreenOff(textView)
                    }
                }
            }
        }

        private fun showConnected(textView: TextView) {
            textView.text = "p2p tcp socket已经连接成功!"
        }

        private fun showStatusText(textView: TextView, activity: ObrevoMainActivity) {
            textView.text = activity.logText
        }

        private fun showDisconnected(textView: TextView) {
            textView.text = "p2p tcp socket已经断开连接!"
        }

        private fun showScreenOn(textView: TextView) {
            textView.text = "收到对端发来消息：开启屏幕"
        }

        private fun showScreenOff(textView: TextView) {
            textView.text = "收到对端发来消息：关闭屏幕"
        }

        private fun showHugeDataProgress(textView: TextView, type: Byte, percent: Int) {
            // Prints the percent with a trailing "%"; for example, type 9 at 50 gives 0x09 and
            // 50%.
            textView.text =
                "正在传输大数据（功能码：0x${"%02x".format(type)}），传输进度：$percent%"
        }

        private fun showReceivedFile(
            textView: TextView,
            filePath: String,
            fileTransfer: FileTransfer
        ) {
            // The FileTransfer fields are read when the UI thread runs this, not when the event
            // arrived.
            textView.text = ("收到对端发来的文件：文件[路径：" + filePath + "]" + ",[名称：" + fileTransfer.fileName
                    + "],[类型：" + fileTransfer.fileType + "],[大小：" + fileTransfer.fileSize + "]")
        }
    }
}
