/*
 * On receiving the peer's P2pInfo, switches to the UI thread and shows the info. It stores the
 * peer's static IP on the activity and starts listening for UDP data from that IP on the
 * activity's port. Each UDP payload is then written into the same TextView, again through the UI
 * thread.
 */
package com.obrevo.protocol.ui

import android.widget.TextView
import com.obrevo.protocol.model.P2pInfo
import com.obrevo.protocol.utils.DataTransformUtil

/**
 * 接收外部P2pInfo后回调处理
 *
 * @param activity
 * @param textView
 */
class P2pInfoCallback(private val activity: ObrevoMainActivity, private val textView: TextView) :
    (P2pInfo) -> Unit {
    override fun invoke(p2pInfo: P2pInfo) {
        onRemoteP2pInfo(p2pInfo)
    }

    private fun onRemoteP2pInfo(remoteP2pInfo: P2pInfo) {
        activity.runOnUiThread {
            showP2pInfo(textView, remoteP2pInfo, activity)
        }
    }

    private companion object {
        fun showP2pInfo(
            textView: TextView,
            remoteP2pInfo: P2pInfo,
            activity: ObrevoMainActivity
        ) {
            textView.text = "收到来对端的p2pInfo，remoteP2pInfo：$remoteP2pInfo!"
            // The IP is stored before lapTop is read, so the IP is kept even when the next line
            // throws.
            activity.remoteStaticIp = remoteP2pInfo.staticIP
            // Throws if lapTop is not yet set; this runs on the UI thread.
            val p2pLapTop = activity.lapTop!!
            // 监听对端发来的udp数据并展示
            p2pLapTop.receiveUdpData(
                remoteP2pInfo.staticIP, activity.udpPort
            ) { data: ByteArray ->
                activity.runOnUiThread {
                    textView.text =
                        "收到udp数据大小：${data.size}，data：${DataTransformUtil.inString(data)}"
                }
            }
        }
    }
}
