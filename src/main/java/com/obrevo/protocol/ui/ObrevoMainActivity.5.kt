package com.obrevo.protocol.ui

import android.bluetooth.BluetoothAdapter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.obrevo.protocol.ble.spec.DeviceBleWatch
import com.obrevo.protocol.ble.spec.DeviceWifiWithBle
import com.obrevo.protocol.event.OnStatusChangeListener
import com.obrevo.protocol.model.BloodOxygen
import com.obrevo.protocol.model.BloodPressure
import com.obrevo.protocol.model.P2pInfo
import com.obrevo.protocol.model.PhoneCloneInfo
import com.obrevo.protocol.model.Support5GAndMac
import com.obrevo.protocol.model.WifiConnectType
import com.obrevo.protocol.model.WifiInfo
import com.obrevo.protocol.spp.ClassicScanTool
import com.obrevo.protocol.spp.spec.DeviceSppWatch
import com.obrevo.protocol.utils.LogUtil

class ObrevoMainActivity : AppCompatActivity() {

    val numberA = 85355

    val numberC = 50


    val numberD = 20

    val numberE = 19000

    val numberF = 80000

    val numberG = 0x4000

    // Log text shown in the status TextView
    var logText = ""
    var wifiWithBleDevice: DeviceWifiWithBle? = null

    var bleWatch: DeviceBleWatch? = null    // Device representing a BLE watch.
    var sppWatch: DeviceSppWatch? = null    // Device representing a SPP (Serial Port Profile) watch.
    var classicScanTool: ClassicScanTool? = null    // Tool to scan for Bluetooth Classic devices.
    var imageView: ImageView? = null

    /**
     * This shows the activity's logText in the given TextView. Callers run it on the UI thread.
     */
    fun updateLogText(view: TextView,activity: ObrevoMainActivity){
        view.text = activity.logText
    }

    fun onGetPhoneCloneClick(activity: ObrevoMainActivity, tv: TextView,view:View){
        // 请求获取对端的phoneClone, 结果将会在回调里面通知出来
        activity.appendLog("")
        // If wifiWithBleDevice is null, the request is skipped and the callback never runs.
        activity.wifiWithBleDevice?.getPhoneCloneInfo { phoneCloneInfo, isFinish ->
            LogUtil.i("phoneCloneInfo:${phoneCloneInfo.phoneCloneInfo}  isFinish:${isFinish}")
            // The callback may fire more than once. Only the call with isFinish set updates the
            // log and the TextView; earlier calls are only logged.
            if (isFinish) {
                // The new message is built on top of the current logText, so the displayed log
                // keeps its earlier lines.
                activity.appendLog("${activity.logText}\n对端的phoneClone信息：${phoneCloneInfo.phoneCloneInfo} ")
                (activity as AppCompatActivity).runOnUiThread {
                    tv.text = activity.logText
                }
            }
        }
    }

    fun onSendPhoneCloneClick(activity: ObrevoMainActivity, tv: TextView,view:View){
        // 请求发送我们自己的phoneClone给对端
        activity.appendLog("")
        LogUtil.e("in btn_sendPhoneClonerInfo, tv is ${activity.wifiWithBleDevice}")
        // These are fixed sample values sent as our own phoneClone info. The send returns nothing,
        // so the log line below does not confirm delivery.
        activity.wifiWithBleDevice?.sendPhoneCloneInfo(
            PhoneCloneInfo(
                2, true, 26,
                1, "X6810", "1.0.0.8",
                "11:22:33:44:55:66", "LK", "88888888"
            )
        )
        activity.appendLog("${activity.logText}\n发送phoneClone信息给对端")
        (activity as AppCompatActivity).runOnUiThread {
            updateLogText(tv,activity)
        }
    }

    fun onGetWifiInfoClick(activity: ObrevoMainActivity, tv: TextView,view:View){
        activity.appendLog("")
        activity.wifiWithBleDevice?.getCurrentWifiInfo { wifiInfo,isFinish->
            LogUtil.i("wifiInfo:${wifiInfo.wifiInfo}  isFinish:${isFinish}")
            // As with phoneClone, only the final callback updates the display.
            if (isFinish){
                activity.appendLog("${activity.logText}\n对端当前的wifi信息：${wifiInfo.wifiInfo} ")
                (activity as AppCompatActivity).runOnUiThread {
                    tv.text = activity.logText
                }
            }
        }
    }

    fun onConnectClick(activity: ObrevoMainActivity, tv: TextView,view:View) {
        // A null address fails checkBluetoothAddress too, so a missing device stops here before
        // any listener is registered or connect is attempted.
        if (!BluetoothAdapter.checkBluetoothAddress(activity.wifiWithBleDevice?.address)) {
            tv.text = "要连接的 tv mac不合法：" + activity.wifiWithBleDevice?.address
            return
        }
        // The listener is registered before connect() so that status events raised while
        // connecting are not missed.
        activity.wifiWithBleDevice?.setOnStatusChangeListener(object : OnStatusChangeListener {
            // 1xx: GATT connection state, 3xx: requests from the peer
            override fun statusChange(status: Int) {
                // Codes 100–103 write the TextView directly. The 3xx codes post their text through
                // runOnUiThread and then send the reply at once, without waiting for the text to
                // appear. Codes not listed here are ignored.
                when (status) {
                    100 -> {
                        tv.text = "GATT已经连接成功!"
                    }

                    101 -> {
                        tv.text = "GATT已经断开连接!"
                    }

                    102 -> {
                        tv.text = "服务发现成功!"
                    }

                    103 -> {
                        tv.text = "描述符写(设置通知)成功!"
                    }

                    300 -> {
                        (activity as AppCompatActivity).runOnUiThread {
                            tv.text = "对端询问我们当前wifi信息"
                        }
                        // 这个一般就是用于在收到对端请求的时候掉用, 以下的只是一个范例
                        activity.wifiWithBleDevice?.sendCurrentWifiInfo(
                            WifiInfo(
                                true, "9c:06:1b:53:bb:40", -56, 96,
                                5785, 60, "192.168.49.56", "192.168.49.1", 3.toByte(), "AP12", "12345678"
                            )
                        )
                    }

                    301 -> {
                        (activity as AppCompatActivity).runOnUiThread {
                            tv.text = "对端询问我们后续连接方式是什么"
                        }
                        // Both fields of the connection type are zero.
                        activity.wifiWithBleDevice?.sendTheFollowingConnectType(WifiConnectType(0.toByte(), 0.toByte()))
                    }

                    302 -> {
                        (activity as AppCompatActivity).runOnUiThread {
                            tv.text = "对端询问我们mac地址是多少"
                        }
                        activity.wifiWithBleDevice?.sendMacAddress("11:22:33:DD:EE:FF")
                    }

                    303 -> {
                        (activity as AppCompatActivity).runOnUiThread {
                            tv.text = "对端询问我们ip地址是多少"
                        }
                        activity.wifiWithBleDevice?.sendIpAddress("192.168.49.56")
                    }

                    304 -> {
                        (activity as AppCompatActivity).runOnUiThread {
                            tv.text = "对端询问我们是否支持5G"
                        }
                        activity.wifiWithBleDevice?.sendIsSupport5G(true)
                    }

                    305 -> {
                        (activity as AppCompatActivity).runOnUiThread {
                            tv.text = "对端询问我们频率"
                        }
                        activity.wifiWithBleDevice?.sendFrequency(5785)
                    }

                    // Only the text changes here; no answer is sent to the peer.
                    306 -> {
                        (activity as AppCompatActivity).runOnUiThread {
                            tv.text = "对端询问我们ssidInfo"
                        }
                    }

                    307 -> {
                        (activity as AppCompatActivity).runOnUiThread {
                            tv.text = "对端询问我们SUPPORT5G_AND_MAC信息，即询问我们是否支持5G和我们的mac地址是多少"
                        }
                        activity.wifiWithBleDevice?.sendSupport5GAndMac(
                            Support5GAndMac(
                                true,
                                "11:22:33:DD:EE:FF"
                            )
                        )
                    }

                    308 -> {
                        (activity as AppCompatActivity).runOnUiThread {
                            tv.text = "对端询问我们P2P信息"
                        }
                        activity.wifiWithBleDevice?.sendP2pInfo(
                            P2pInfo(
                                true, "11:22:33:DD:EE:FF",
                                "192.168.49.56", 5785
                            )
                        )
                    }

                    309 -> {
                        (activity as AppCompatActivity).runOnUiThread {
                            tv.text = "对端询问我们wifi信息和SUPPORT5G_AND_MAC信息"
                        }
                        // The Support5GAndMac argument comes before the WifiInfo argument here,
                        // and it carries the IP string in the field that 307 fills with a MAC
                        // address.
                        activity.wifiWithBleDevice?.sendWifiInfoAndSupport5GAndMac(
                            Support5GAndMac(true, "192.168.49.56"),
                            WifiInfo(
                                true, "9c:06:1b:53:bb:40", -56, 96,
                                5785, 60, "192.168.49.56", "192.168.49.1", 3.toByte(), "AP12", "12345678"
                            )
                        )
                    }

                    // Only the text changes here; no phoneClone data is sent back. Sending our own
                    // info is a separate step, onSendPhoneCloneClick.
                    310 -> {
                        (activity as AppCompatActivity).runOnUiThread {
                            tv.text = "对端询问我们phoneClone信息"
                        }
                        // 可能对端请求发送我们自己的phoneClone给对端
                    }

                    311 -> {
                        (activity as AppCompatActivity).runOnUiThread {
                            tv.text = "对端询问我们端口号"
                        }
                        activity.wifiWithBleDevice?.sendPortNumber(0x1FB9)
                    }
                }
            }

            override fun onRequestPortInfo(callback: (Int, Int) -> Unit) {
                TODO("Not yet implemented")
            }

            override fun statusCommandExecuteResult(bleCmd: Byte, result: Int) {
            }

            override fun onRealtimeReportBloodPressure(bloodPressure: BloodPressure) {
            }

            override fun onRealtimeReportHeartRate(heartRate: Int) {
            }

            override fun onRealtimeReportBloodOxygen(bloodOxygen: BloodOxygen) {
            }

            override fun onDail(dailNumber: String) {
            }

            override fun onHugeDataSendPercent(dataType: Byte, percent: Int) {
                TODO("Not yet implemented")
            }

            override fun onWifiInfoAndSupport5GAndMac(support5GAndMac: Support5GAndMac, wifiInfo: WifiInfo) {
            }

            override fun onWifiEventChange(wifiInfo: WifiInfo) {
                TODO("Not yet implemented")
            }

            // Unlike the other handlers, this message does not prepend the existing logText.
            override fun onPhoneCloneInfo(phoneCloneInfo: PhoneCloneInfo) {
                activity.appendLog("对端发来phoneClone信息：$phoneCloneInfo ")
                (activity as AppCompatActivity).runOnUiThread {
                    tv.text = activity.logText
                }
            }

            override fun onPortNumber(portNumber: Int) {
                activity.appendLog("${activity.logText}\n对端发来端口号：$portNumber ")
                (activity as AppCompatActivity).runOnUiThread {
                    tv.text = activity.logText
                }
            }
        })
        // The text below shows the target address right away. The GATT status codes overwrite it
        // later.
        activity.wifiWithBleDevice?.connect()
        tv.text = "连接设备：${activity.wifiWithBleDevice?.address}"
    }

    fun onDisconnectClick(tv: TextView,activity: ObrevoMainActivity,view:View){
                    // The text is set before disconnect() is called. A later status 101 replaces
                    // it with the GATT disconnect message.
                    tv.text = "断开连接！"
                    activity.wifiWithBleDevice?.disconnect()
    }


}
