/*
 * Reacts to TCP client status and transfer progress by updating the TextView on the UI thread.
 * statusChange routes codes through handleStatus. On status 100 it shows connected, sends this
 * device's P2P MAC, IP and 5G support along with the remote frequency over lapTop, and starts
 * listening for UDP data from the remote static IP. Statuses 101, 201 and 202 only change the
 * text, and any other code is ignored. It relies on the p2pTool and lapTop that the activity holds
 * and that the P2P listener sets up.
 */
package com.obrevo.protocol.ui

import android.widget.TextView

import com.obrevo.protocol.event.OnTcpStatusChangeListener
import com.obrevo.protocol.model.P2pInfo
import com.obrevo.protocol.utils.DataTransformUtil
import com.obrevo.protocol.utils.FileTransfer
import com.obrevo.protocol.utils.LogUtil

class TcpStatusListener(private val activity: ObrevoMainActivity, private val remoteP2pInfo: P2pInfo, private val textView: TextView) : OnTcpStatusChangeListener {

    override fun statusChange(status: Int) {
        activity.runOnUiThread{ handleStatus(status, activity, remoteP2pInfo, textView) }
    }

    /**
     * The percent is shown exactly as received, with a % sign added; no range check is applied.
     */
    override fun onHugeDataSendPercent(functionCode: Byte, percent: Int) {
        activity.runOnUiThread{ showHugeDataPercent(textView, functionCode, percent) }
    }

    override fun onFileReceived(filePath: String, fileTransfer: FileTransfer) {
        activity.runOnUiThread{ showFileReceived(textView, filePath, fileTransfer) }
    }

    companion object {

        private fun handleStatus(status: Int, activity: ObrevoMainActivity, remoteP2pInfo: P2pInfo, textView: TextView) {
            when (status) {
                100 -> {
                    activity.runOnUiThread{ showConnected(textView) }
                    // Uses !! on p2pTool and lapTop, so status 100 throws if either is
                    // still null on the activity.
                    val p2pMac = activity.p2pTool!!.p2p0MacAddress
                    val p2pIp = activity.p2pTool!!.p2p0Ip
                    LogUtil.i("p2pmac is $p2pMac, p2pIp is $p2pIp")
                    // p2p0Ip is dereferenced with !!. The frequency comes from the remote P2pInfo,
                    // while the support flag, MAC and IP are this device's own.
                    activity.lapTop!!.sendP2pInfo(P2pInfo(activity.p2pTool!!.isSupport5G, p2pMac, p2pIp!!, remoteP2pInfo.frequency))

                    //等待对方发送udp tcp
                    activity.lapTop!!.receiveUdpData(remoteP2pInfo.staticIP, activity.udpPort) { bytes->
                        activity.runOnUiThread {
                            // Each UDP payload replaces the text with its byte count and the
                            // string form that DataTransformUtil.inString produces.
                            textView.text = "收到udp数据大小：${bytes.size}，data：${DataTransformUtil.inString(bytes)}"
                        }
                    }
                }
                101 -> activity.runOnUiThread{ showDisconnected(textView) }
                201 -> activity.runOnUiThread{ showScreenOn(textView) }
                202 -> activity.runOnUiThread{ showScreenOff(textView) }
            }
        }

        private fun showConnected(textView: TextView) {
            textView.text = "p2p tcp socket已经连接成功!"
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

        private fun showHugeDataPercent(textView: TextView, functionCode: Byte, percent: Int) {
            // Formats the function code as two lowercase hex digits; for example, a byte of 10
            // shows as 0x0a.
            textView.text = "正在传输大数据（功能码：0x${String.format("%02x", functionCode)}），传输进度：$percent%"
        }

        private fun showFileReceived(textView: TextView, filePath: String, fileTransfer: FileTransfer) {
            textView.text = "收到对端发来的文件：文件[路径：$filePath],[名称：${fileTransfer.fileName}]," +
                    "[类型：${fileTransfer.fileType}]," +
                    "[大小：${fileTransfer.fileSize}]"
        }
    }

}
