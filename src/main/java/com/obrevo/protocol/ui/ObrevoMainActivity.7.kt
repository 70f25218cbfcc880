package com.obrevo.protocol.ui

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.obrevo.protocol.ble.BleScanTool
import com.obrevo.protocol.ble.spec.DeviceBleWatch
import com.obrevo.protocol.event.OnStatusChangeListener
import com.obrevo.protocol.model.BloodOxygen
import com.obrevo.protocol.model.BloodPressure
import com.obrevo.protocol.model.PhoneCloneInfo
import com.obrevo.protocol.model.Support5GAndMac
import com.obrevo.protocol.model.WifiInfo

/**
 * Test screen that connects to one watch over BLE and shows each status, command result and
 * real-time report from it in a single TextView.
 */
class ObrevoMainActivity : AppCompatActivity() {

    var bleWatch: DeviceBleWatch? = null

    var bleScanTool: BleScanTool? = null

    /**
     * Lint is suppressed here, so the caller must already hold the Bluetooth permissions before
     * calling.
     */
    @SuppressLint("MissingPermission")
    fun startSppAdvertise(
        tvShow: TextView,
        btnStartSppServer: View
    ) {
        // bleScanTool must be set before this runs. Scanning is stopped before any connection
        // attempt starts.
        bleScanTool!!.stopScan()
        // checkBluetoothAddress returns false for null, so a missing watch or address also stops
        // here and nothing connects.
        if (!BluetoothAdapter.checkBluetoothAddress(bleWatch?.address)) {
            tvShow.text = "要连接的手表mac不合法：${bleWatch?.address}"
        } else {
            // The listener is registered before connect() so that the earliest GATT states (100,
            // 102) are not missed.
            bleWatch?.setOnStatusChangeListener(object : OnStatusChangeListener {
                override fun statusChange(status: Int) {
                    // Callbacks can arrive off the main thread, so every view update is posted to
                    // the UI thread.
                    runOnUiThread {
                        // 100-103: GATT connection states, 200-206: messages sent by the watch
                        when (status) {
                            100 ->
                                tvShow.text = "GATT已经连接成功!"

                            101 ->
                                tvShow.text = "GATT已经断开连接!"

                            102 ->
                                tvShow.text = "服务发现成功!"

                            103 -> {
                                tvShow.text = "描述符写(设置通知)成功!"
                            }


                            200 -> {
                                tvShow.text =
                                    "收到手表消息：拒接此来电"
                            }


                            201 -> {
                                runOnUiThread {
                                    tvShow.text =
                                        "收到手表消息：开启屏幕"
                                }
                            }

                            202 -> {
                                runOnUiThread {
                                    tvShow.text =
                                        "收到手表消息：关闭屏幕"
                                }
                            }

                            203 ->
                                tvShow.text = "收到手表消息：关闭查找手机"
                            204 ->
                                tvShow.text = "收到手表消息：拍照"
                            205 ->
                                tvShow.text = "收到手表消息：退出拍照"
                            206 ->
                                tvShow.text = "收到手表消息：查找手机"

                            else -> {}
                        }
                    }
                }
                override fun statusCommandExecuteResult(func: Byte, status: Int) {
                    runOnUiThread {
                        // Status 0 means success, 1 to 5 name specific failures, and 0xFF (Int
                        // 255) is the catch-all failure. Other values show nothing.
                        when (status) {
                            0 -> {
                                // "%02x" on a Byte prints it unsigned in two hex digits. For
                                // example, 10 gives "0a" and -1 gives "ff".
                                tvShow.text =
                                    "功能码0x${String.format("%02x", func)}命令执行结果：成功！"
                            }

                            1 -> {
                                tvShow.text =
                                    "功能码0x${String.format("%02x", func)}命令执行结果：执行失败——命令传参有问题，请检查参数！"
                            }

                            2 -> {
                                tvShow.text =
                                    "功能码0x${String.format("%02x", func)}命令执行结果：执行失败——权限问题，请检查权限！"
                            }

                            3 -> {
                                tvShow.text =
                                    "功能码0x${String.format("%02x", func)}命令执行结果：执行失败——对端设备不支持该命令/功能！"
                            }

                            4 -> {
                                tvShow.text =
                                    "功能码0x${String.format("%02x", func)}命令执行结果：执行失败——对端设备硬件异常！"
                            }

                            5 -> {
                                tvShow.text =
                                    "功能码0x${String.format("%02x", func)}命令执行结果：执行失败——对端设备软件异常！"
                            }

                            0xFF -> {
                                tvShow.text =
                                    "功能码0x${String.format("%02x", func)}命令执行结果：执行失败——对端设备未知异常！"
                            }

                            else -> {}
                        }
                    }
                }

                // Each real-time report replaces the whole TextView, so only the latest value
                // stays visible.
                override fun onRealtimeReportBloodPressure(bloodPressure: BloodPressure) {
                    runOnUiThread {
                        tvShow.text =
                            "收到手表实时上报的血压：舒张压：${bloodPressure.diastolicPressure}mmHg，收缩压：${bloodPressure.systolicPressure}mmHg"
                    }

                }

                override fun onRealtimeReportHeartRate(heartRate: Int) {
                    runOnUiThread {
                        tvShow.text =
                            "收到手表实时上报的心率：${heartRate}次/分"
                    }
                }

                override fun onRealtimeReportBloodOxygen(bloodOxygen: BloodOxygen) {
                    runOnUiThread {
                        tvShow.text =
                            "收到手表实时上报的血氧饱和度：静脉血氧饱和度：${bloodOxygen.veinBloodOxygen}%，动脉血氧饱和度：${bloodOxygen.arteryBloodOxygen}%"
                    }
                }

                override fun onPortNumber(portNumber: Int) {
                }

                override fun onDail(dailNumber: String) {
                    runOnUiThread {
                        tvShow.text =
                            "收到手表拨号请求：要拨打的电话号码为：${dailNumber}"
                    }

                }

                override fun onRequestPortInfo(callback: (ssid: Int, pwd: Int) -> Unit) {
                    TODO("Not yet implemented")
                }

                // The percent value is shown exactly as reported, with no clamping to 0 to 100.
                override fun onHugeDataSendPercent(func: Byte, percent: Int) {
                    runOnUiThread {
                        tvShow.text =
                            "正在传输大数据（功能码：0x${String.format("%02x", func)}），传输进度：${percent}%"
                    }
                }

                override fun onWifiEventChange(wifiInfo: WifiInfo) {
                    TODO("Not yet implemented")
                }

                override fun onWifiInfoAndSupport5GAndMac(
                    support5GAndMac: Support5GAndMac,
                    wifiInfo: WifiInfo
                ) {
                }

                override fun onPhoneCloneInfo(phoneCloneInfo: PhoneCloneInfo) {
                }

            })
            // Connecting is asynchronous. The line below runs right away, and later status
            // callbacks overwrite that text.
            bleWatch?.connect()
            tvShow.text = "连接设备：${bleWatch?.address}"
        }
    }
}
