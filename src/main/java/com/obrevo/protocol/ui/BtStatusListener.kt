/*
 * Turns SPP status callbacks from the Bluetooth link into status text on one TextView, and keeps
 * the phone's classic Bluetooth discoverability in step with the connection. Every callback that
 * touches the view posts its work to the activity's UI thread with runOnUiThread, so the callbacks
 * may arrive on any thread. The companion helpers hold the actual view updates and the
 * discoverability calls: a classic connect stops discoverability and a disconnect starts it again.
 */
package com.obrevo.protocol.ui

import android.widget.TextView

import com.obrevo.protocol.model.BloodOxygen
import com.obrevo.protocol.model.BloodPressure
import com.obrevo.protocol.spp.BtDiscoverableTool
import com.obrevo.protocol.utils.FileTransfer

import obrevo.sdk.spp.event.OnSppStatusChangeListener

/**
 * 手表断连状态监听回调，参见接口类注释
 */
class BtStatusListener(private val activity: ObrevoMainActivity, private val textView: TextView) :
    OnSppStatusChangeListener {

    /**
     * 经典蓝牙连接状态及手表事件变化
     */
    override fun statusChange(status: Int) {
        // Codes 100 and 101 are classic link up and down, 102 and 103 are GATT setup steps, and
        // 201 and 202 are the watch screen turning on and off. Any other code is ignored because
        // the when has no else branch.
        when (status) {
            100 -> activity.runOnUiThread { classicConnected(textView) }
            101 -> activity.runOnUiThread { classicDisconnected(textView) }
            102 -> activity.runOnUiThread { textView.text = "gatt服务发现成功!" }
            103 -> activity.runOnUiThread { textView.text = "gatt描述符写(设置通知)成功!" }
            201 -> activity.runOnUiThread { watchScreenOn(textView) }
            202 -> activity.runOnUiThread { watchScreenOff(textView) }
        }
    }

    override fun statusCommandExecuteResult(code: Byte, result: Int) {
    }

    /**
     * 通知有来电号码
     *
     * @param dailNumber 来电号码
     */
    override fun onDail(dailNumber: String) {
    }

    /**
     * 大数据传输百分比
     *
     * @param functionCode 功能码
     * @param percent      0-100整数平分
     */
    override fun onHugeDataSendPercent(functionCode: Byte, percent: Int) {
        // Each progress report replaces the whole view text, so only the latest percentage stays
        // visible.
        activity.runOnUiThread { hugeDataProgress(textView, functionCode, percent) }
    }

    /**
     * 文件传输完成
     *
     * @param filePath     文件全路径
     * @param fileTransfer 文件信息
     */
    override fun onFileReceived(filePath: String, fileTransfer: FileTransfer) {
        // The file details are only displayed; nothing here reads or moves the file at filePath.
        activity.runOnUiThread { fileReceived(textView, filePath, fileTransfer) }
    }

    /**
     * 实时上报血压数据
     */
    override fun onRealtimeReportBloodPressure(bloodPressure: BloodPressure) {
    }

    override fun onRealtimeReportHeartRate(heartRate: Int) {
    }

    override fun onRealtimeReportBloodOxygen(bloodOxygen: BloodOxygen) {
    }

    /**
     * The helpers take the TextView as a parameter and keep no state, so they can live in a
     * private companion shared by all instances.
     */
    private companion object {
        /**
         * 经典蓝牙已经连接成功，停止蓝牙可见
         */
        private fun classicConnected(textView: TextView) {
            textView.text = ("经典蓝牙已经连接成功，现在停止蓝牙可见！")
            // This runs on the UI thread after the text is set, and it runs again on every
            // repeated status 100.
            BtDiscoverableTool.stopBtDiscoverable()
        }

        /**
         * 经典蓝牙已经断开连接，继续开启蓝牙可见
         */
        private fun classicDisconnected(textView: TextView) {
            textView.text = "经典蓝牙已经断开连接，继续开启蓝牙可见！"
            // Discoverability is restarted with the same two fixed arguments each time status 101
            // arrives, so the phone becomes visible again for a reconnect.
            BtDiscoverableTool.startBtDiscoverable("000101020301101008", "IFB-31")
        }

        /**
         * 手表亮屏
         */
        private fun watchScreenOn(textView: TextView) {
            textView.text = "收到手表消息：开启屏幕"
        }

        /**
         * 手表息屏
         */
        private fun watchScreenOff(textView: TextView) {
            textView.text = "收到手表消息：关闭屏幕"
        }

        /**
         * 大数据传输百分比
         *
         * @param textView     显示
         * @param functionCode 功能码
         * @param percent      0-100整数平分
         */
        private fun hugeDataProgress(textView: TextView, functionCode: Byte, percent: Int) {
            // The %02x pattern prints the byte as two lowercase hex digits with a sign-free value,
            // for example 10 gives "0a" and -1 gives "ff".
            textView.text =
                "正在传输大数据（功能码：0x" + String.format("%02x", functionCode) + "），传输进度：" + percent + "%"
        }

        /**
         * 显示文件传输结果到界面
         *
         * @param textView     显示
         * @param filePath     文件全路径
         * @param fileTransfer 文件信息
         */
        private fun fileReceived(
            textView: TextView,
            filePath: String,
            fileTransfer: FileTransfer
        ) {
            // The path, name, type and size are joined in their string forms into one bracketed
            // line, with nothing shortened.
            textView.text =
                ("收到对端发来的文件：" + "文件[路径：" + filePath + "],[名称：" + fileTransfer.fileName
                        + "],[类型：" + fileTransfer.fileType + "],[大小：" + fileTransfer.fileSize + "]")
        }
    }
}
