/*
 * Answers a peer's Wi‑Fi debug queries that arrive over BLE and reports GATT link state on a
 * TextView. statusChange maps each query code to a status text and, for most codes, sends an
 * immediate reply through the activity's wifiWithBleDevice, built from fixed sample values. Link
 * codes 100 and 101 toggle BLE advertising: a connect stops it and a disconnect restarts it
 * through the activity. Data the peer sends, such as Wi‑Fi info, a port number or clone info, is
 * added to the activity's log text, and the view is then refreshed from that shared log.
 */
package com.obrevo.protocol.ui

import android.widget.TextView

import com.obrevo.protocol.ble.AdvertiseTool
import com.obrevo.protocol.event.OnStatusChangeListener
import com.obrevo.protocol.model.BloodOxygen
import com.obrevo.protocol.model.BloodPressure
import com.obrevo.protocol.model.P2pInfo
import com.obrevo.protocol.model.PhoneCloneInfo
import com.obrevo.protocol.model.Support5GAndMac
import com.obrevo.protocol.model.WifiConnectType
import com.obrevo.protocol.model.WifiInfo

/**
 * wifi调试模式下BLE的事件响应
 */
class WifiDebugStatusListener(
    private val textView: TextView, private val activity: ObrevoMainActivity
) : OnStatusChangeListener {
    /**
     * 连接状态及对端询问事件
     */
    override fun statusChange(status: Int) {
        // Codes 100 to 103 are GATT link events and codes 300 to 311 are peer queries; any other
        // code has no effect. In the query branches only the text change is posted to the UI
        // thread. The reply is sent at once on the thread that delivered the callback.
        when (status) {
            100 -> {
                textView.text = "GATT已经连接成功，现在停止广播！"
                // Advertising stops once a peer connects. Code 101 restarts it through the
                // activity rather than through AdvertiseTool directly.
                AdvertiseTool.stopAdvertising()
            }

            101 -> {
                textView.text = "GATT已经断开连接，现在继续广播!"
                activity.startTvAdvertise()
            }

            102 -> textView.text = "服务发现成功!"
            103 -> textView.text = "描述符写(设置通知)成功!"

            // Queries and replies pair as follows: 300 WifiInfo, 301 connect type, 302 MAC, 303
            // IP, 304 5G support, 305 frequency, 307 5G support with MAC, 308 P2P info, 310 phone
            // clone info and 311 port.
            300 -> {
                activity.runOnUiThread { askWifiInfo(textView) }
                // The safe call means the query goes unanswered, with only the text shown, when
                // wifiWithBleDevice is null. The WifiInfo fields are passed positionally, so their
                // order must match the constructor.
                activity.wifiWithBleDevice?.sendCurrentWifiInfo(
                    WifiInfo(
                        true, "9c:06:1b:53:bb:40", -56, 0x60,
                        5785, 60, "192.168.49.56", "192.168.49.1",
                        0x03.toByte(), "AP12", "12345678"
                    )
                )
            }

            301 -> {
                activity.runOnUiThread { askConnectType(textView) }
                // Both connect-type bytes in this reply are zero.
                activity.wifiWithBleDevice?.sendTheFollowingConnectType(
                    WifiConnectType(
                        0x00.toByte(), 0x00.toByte()
                    )
                )
            }

            302 -> {
                activity.runOnUiThread { askMacAddress(textView) }
                // This is the same sample MAC that the 307 and 308 replies use.
                activity.wifiWithBleDevice?.sendMacAddress("11:22:33:DD:EE:FF")
            }

            303 -> {
                activity.runOnUiThread { askIpAddress(textView) }
                // This IP matches the one inside the 300 WifiInfo reply and the 308 P2P reply, so
                // the peer gets the same address from every query.
                activity.wifiWithBleDevice?.sendIpAddress("192.168.49.56")
            }

            304 -> {
                activity.runOnUiThread { askSupport5G(textView) }
                activity.wifiWithBleDevice?.sendIsSupport5G(true)
            }

            305 -> {
                activity.runOnUiThread { askFrequency(textView) }
                // 5785 is the same value placed in the 300 WifiInfo reply and the 308 P2pInfo
                // reply.
                activity.wifiWithBleDevice?.sendFrequency(5785)
            }

            // Codes 306 and 309 only update the text; neither sends a reply.
            306 -> {
                activity.runOnUiThread { askSsidInfo(textView) }
            }

            307 -> {
                activity.runOnUiThread { askSupport5GAndMac(textView) }
                activity.wifiWithBleDevice
                    ?.sendSupport5GAndMac(Support5GAndMac(true, "11:22:33:DD:EE:FF"))
            }

            308 -> {
                activity.runOnUiThread { askP2pInfo(textView) }
                activity.wifiWithBleDevice
                    ?.sendP2pInfo(P2pInfo(true, "11:22:33:DD:EE:FF", "192.168.49.56", 5785))
            }

            309 -> {
                activity.runOnUiThread { askWifiAndSupport5G(textView) }
            }

            310 -> {
                activity.runOnUiThread { askPhoneClone(textView) }
                // These constructor arguments are also positional, so their order must follow
                // PhoneCloneInfo's parameters.
                activity.wifiWithBleDevice?.sendPhoneCloneInfo(
                    PhoneCloneInfo(
                        2, true, 26,
                        1, "X6810", "1.0.0.8",
                        "11:22:33:44:55:66", "LK", "88888888"
                    )
                )
            }

            311 -> {
                activity.runOnUiThread { askPortNumber(textView) }
                // The reply always carries the fixed port 8121. A port that the peer sends arrives
                // separately through onPortNumber.
                activity.wifiWithBleDevice?.sendPortNumber(8121)
            }
        }
    }

    /**
     * wifi事件变化
     */
    override fun onWifiEventChange(wifiInfo: WifiInfo) {
        // appendLog receives the current logText with the new entry added. The posted refresh then
        // shows logText as it reads at the moment the block runs on the UI thread.
        activity.appendLog(activity.logText + "\n" + "对端发来wifi信息：" + wifiInfo + " ")
        activity.runOnUiThread { showSportTargetResult(textView, activity) }
    }

    /**
     * wifi/p2p端口号
     */
    override fun onPortNumber(port: Int) {
        activity.appendLog(activity.logText + "\n" + "对端发来端口号：" + port + " ")
        // This follows the same order as onWifiEventChange: the log entry is added first and the
        // view is refreshed afterwards.
        activity.runOnUiThread { showSportTargetResult(textView, activity) }
    }

    /**
     * 收到wifi信息和SUPPORT5G_AND_MAC信息
     */
    override fun onWifiInfoAndSupport5GAndMac(
        support5GAndMac: Support5GAndMac,
        wifiInfo: WifiInfo
    ) {
    }

    /**
     * wifi调试模式下wifi/p2p端口号请求
     */
    override fun onRequestPortInfo(callback: (Int, Int) -> Unit) {
        TODO("Not yet implemented")
    }

    /**
     * wifi调试模式下手机克隆对端询问我们手机克隆的信息
     */
    override fun onPhoneCloneInfo(info: PhoneCloneInfo) {
        // 记录对端发来的phoneClone信息并显示
        activity.appendLog(activity.logText + "\n" + "对端发来phoneClone信息：" + info + " ")
        // The log is appended before the view is refreshed, and the view then shows
        // activity.logText as it stands when this runs on the UI thread.
        activity.runOnUiThread { showSportTargetResult(textView, activity) }
    }

    /**
     * 大数据传输百分比
     *
     * @param functionCode 功能码
     * @param percent      0-100整数平分
     */
    override fun onHugeDataSendPercent(functionCode: Byte, percent: Int) {
        TODO("Not yet implemented")
    }

    /**
     * 手环返回命令执行状态
     */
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
     * 实时上报血压数据
     */
    override fun onRealtimeReportBloodPressure(bloodPressure: BloodPressure) {
    }

    override fun onRealtimeReportHeartRate(heartRate: Int) {
    }

    override fun onRealtimeReportBloodOxygen(bloodOxygen: BloodOxygen) {
    }

    /**
     * These helpers are stateless and take the view as an argument. Every caller in this class
     * runs them through runOnUiThread.
     */
    private companion object {
        /**
         * 对端询问我们当前wifi信息
         */
        private fun askWifiInfo(textView: TextView) {
            // Each ask helper overwrites the whole text, so only the most recent query stays on
            // screen.
            textView.text = "对端询问我们当前wifi信息"
        }

        /**
         * 对端询问我们wifi直连方式
         */
        private fun askConnectType(textView: TextView) {
            textView.text = "对端询问我们后续连接方式是什么"
        }

        /**
         * 对端询问我们wifi的mac地址
         */
        private fun askMacAddress(textView: TextView) {
            textView.text = "对端询问我们mac地址是多少"
        }

        /**
         * 对端询问我们wifi的ip地址
         */
        private fun askIpAddress(textView: TextView) {
            textView.text = "对端询问我们ip地址是多少"
        }

        private fun askSupport5G(textView: TextView) {
            textView.text = "对端询问我们是否支持5G"
        }

        /**
         * 对端询问我们wifi频率
         */
        private fun askFrequency(textView: TextView) {
            textView.text = "对端询问我们频率"
        }

        /**
         * 对端询问我们wifi的ssid信息
         */
        private fun askSsidInfo(textView: TextView) {
            textView.text = "对端询问我们ssidInfo"
        }

        /**
         * 对端询问我们wifi的SUPPORT5G_AND_MAC信息
         */
        private fun askSupport5GAndMac(textView: TextView) {
            textView.text = "对端询问我们SUPPORT5G_AND_MAC信息，即询问我们是否支持5G和我们的mac地址是多少"
        }

        /**
         * 对端询问我们P2P的相关信息
         */
        private fun askP2pInfo(textView: TextView) {
            textView.text = "对端询问我们P2P信息"
        }

        /**
         * 对端询问我们wifi的WifiInfo和SUPPORT5G_AND_MAC
         */
        private fun askWifiAndSupport5G(textView: TextView) {
            textView.text = "对端询问我们wifi信息和SUPPORT5G_AND_MAC信息"
        }

        /**
         * 对端询问我们wifi的PhoneCloneInfo信息
         */
        private fun askPhoneClone(textView: TextView) {
            textView.text = "对端询问我们phoneClone信息"
        }

        /**
         * 对端询问我们wifi/p2p的端口号
         */
        private fun askPortNumber(textView: TextView) {
            textView.text = "对端询问我们端口号"
        }

        /**
         * 显示当前提示文本
         */
        private fun showSportTargetResult(
            textView: TextView, activity: ObrevoMainActivity
        ) {
            // This shows activity.logText unchanged and does not add the clone info to it.
            textView.text = activity.logText
        }
    }
}
