package com.obrevo.protocol.ui

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.obrevo.protocol.ble.BleScanTool
import com.obrevo.protocol.ble.spec.DeviceBleWatch
import com.obrevo.protocol.ble.spec.DeviceWifiWithBle
import com.obrevo.protocol.spp.ClassicScanTool
import com.obrevo.protocol.spp.spec.DeviceSppWatch
import com.obrevo.protocol.utils.LogUtil
import com.obrevo.protocol.wifi.WifiScanTool

// Click handlers for the device test buttons: each one calls a device command, records the
// outcome text and then shows the collected text in the given result view.
class ObrevoMainActivity : AppCompatActivity() {

    /**
     * Every handler reaches the device through this field. While it is null, the safe call yields
     * null and the elvis fallback turns that into false, so the failure text is shown and nothing
     * is sent.
     */
    private var sppWatch: DeviceSppWatch? = null
    private var bleWatch: DeviceBleWatch? = null
    private var wifiWithBle: DeviceWifiWithBle? = null

    private var wifiScanTool: WifiScanTool? = null
    private var bleScanTool: BleScanTool? = null
    private var sppScanTool: ClassicScanTool? = null

    /**
     * Text collected for the current button press. Each handler clears it first, so results from
     * earlier presses never mix into the view.
     */
    private var logText = ""

    fun onSetLanguageClick(textView: TextView) {
        // Reset before the call, so a failed call after a successful one shows only the failure
        // line.
        setResultText("")
        LogUtil.i("set btn_setLanguage !")

        // The success text below repeats these arguments for display. If an argument changes,
        // change the matching text too.
        val result = bleWatch?.setLanguage("pt") ?: false

        if (result) {
            setResultText("调用设置语言接口成功\n语言：pt(葡萄牙语)")
        } else {
            setResultText("调用设置语言接口失败")
        }

        // The view update is posted to the UI thread, so these handlers may be called from a
        // worker thread. When already on the UI thread, runOnUiThread runs the block at once. The
        // lambda reads logText when it runs, not when it is posted.
        runOnUiThread { textView.text = logText }
    }

    fun onHeartRateDetectClick(textView: TextView) {
        setResultText("")
        LogUtil.i("set btn_heartRateDetect !")

        // Arguments are an on/off flag, start hour and minute, end hour and minute, an interval in
        // seconds, and the real-time report flag, as the success text spells them out. Here 900 s
        // is a 15 minute interval.
        val success = bleWatch?.setHeartRateDetect(true, 0, 0, 0, 0, 900, false) ?: false

        if (success) {
            setResultText("调用设置心率检测接口成功\n检测开关：开；开始时间：0:0；结束时间：0:0；检测间隔：900s；实时上报开关：关")
        } else {
            setResultText("调用设置心率检测接口失败")
        }

        runOnUiThread { textView.text = logText }
    }

    fun onRaiseWristScreenOnClick(textView: TextView) {
        setResultText("")
        LogUtil.i("set btn_RaiseWristScreenOn !")

        // Window from 15:30 to 16:10: hour and minute pairs for start and end.
        val success = bleWatch?.setRaiseWristScreenOn(true, 15, 30, 16, 10) ?: false

        if (success) {
            setResultText("调用设置抬腕亮屏接口成功\n开关：开；开始时间：15:30；结束时间：16:10")
        } else {
            setResultText("调用设置抬腕亮屏接口失败")
        }

        runOnUiThread { textView.text = logText }
    }

    fun onFindDeviceClick(textView: TextView) {
        setResultText("")
        LogUtil.i("set btn_findDevice !")

        val success = bleWatch?.setFindDevice() ?: false

        if (success) {
            setResultText("调用查找设备（手表）接口成功")
        } else {
            setResultText("调用查找设备（手表）接口失败")
        }

        runOnUiThread { textView.text = logText }
    }

    fun onAppRemindClick(textView: TextView) {
        setResultText("")
        LogUtil.i("set btn_setAppRemindInfo !")

        // The app type is passed as a byte. (-1).toByte() gives 0xFF, the all-ones byte.
        val success = bleWatch?.setAPPRemindInfo((-1).toByte(), "From Alex: 15500001111") ?: false

        if (success) {
            setResultText("调用设置APP提醒信息接口成功\nAPP类型：来电提醒；信息内容：From Alex: 15500001111")
        } else {
            setResultText("调用设置APP提醒信息接口失败")
        }

        runOnUiThread { textView.text = logText }
    }

    fun onBloodPressureDetectClick(textView: TextView) {
        setResultText("")
        LogUtil.i("set btn_bloodPressureDetect !")

        val success = bleWatch?.setBloodPressureDetect(true, 15, 30, 16, 10, 600, true) ?: false

        if (success) {
            setResultText("调用设置血压检测接口成功\n检测开关：开；开始时间：15:30；结束时间：16:10；检测间隔：600s；实时上报开关：开")
        } else {
            setResultText("调用设置血压检测接口失败")
        }

        runOnUiThread { textView.text = logText }
    }

    fun onDoNotDisturbClick(textView: TextView) {
        setResultText("")
        LogUtil.i("set btn_setDoNotDisturb !")

        val success = bleWatch?.setDoNotDisturb(true, 15, 30, 16, 10) ?: false

        if (success) {
            setResultText("调用设置勿扰模式接口成功\n开关：开；开始时间：15:30；结束时间：16:10")
        } else {
            setResultText("调用设置勿扰模式接口失败")
        }

        runOnUiThread { textView.text = logText }
    }

    fun onUserInfoClick(textView: TextView) {
        setResultText("")
        LogUtil.i("set btn_setUserInfo !")

        val success = bleWatch?.setUserInfo(1, 18, 168, 49) ?: false

        if (success) {
            setResultText("调用设置用户信息接口成功\n性别：女；年龄：18岁；身高：168cm；体重：49kg")
        } else {
            setResultText("调用设置用户信息接口失败")
        }

        runOnUiThread { textView.text = logText }
    }

    fun onDrinkRemindClick(textView: TextView) {
        setResultText("")
        LogUtil.i("set btn_setDrinkRemind !")

        // Arguments are the switch, 9:30 to 12:10, a 48 hour cycle, a 1500 s interval (25 minutes)
        // and 3 reminders.
        val success = bleWatch?.setDrinkRemind(true, 9, 30, 12, 10, 48, 1500, 3) ?: false

        if (success) {
            setResultText("调用设置喝水提醒接口成功\n开关：开；开始时间：9:30；结束时间：12:10；循环周期：48小时；提醒间隔：1500秒；提醒次数：3次")
        } else {
            setResultText("调用设置喝水提醒接口失败")
        }

        runOnUiThread { textView.text = logText }
    }

    fun onSedentaryRemindClick(textView: TextView) {
        setResultText("")
        LogUtil.i("set btn_setSedentaryRemind !")

        val success = bleWatch?.setSedentaryRemind(true, 9, 30, 12, 30, 24, 1500, 4) ?: false

        if (success) {
            setResultText("调用设置久坐提醒接口成功\n开关：开；开始时间：9:30；结束时间：12:30；循环周期：24小时；提醒间隔：1500秒；提醒次数：4次")
        } else {
            setResultText("调用设置久坐提醒接口失败")
        }

        runOnUiThread { textView.text = logText }
    }

    fun onWatchDeskTopClick(textView: TextView) {
        setResultText("")
        LogUtil.i("setWatchDeskTop !")

        // Only the face style index is set to 2. The three -1 arguments are shown to the user as
        // "unchanged".
        val success = bleWatch?.setWatchDeskTop(2, -1, -1, -1) ?: false

        if (success) {
            setResultText("调用设置表盘接口成功\n设置表盘风格序号：2；设置字体大小：不变；设置字体风格序号：不变；设置自带图片序号：不变")
        } else {
            setResultText("调用设置表盘接口失败")
        }

        runOnUiThread { textView.text = logText }
    }

    fun onBloodOxygenDetectClick(textView: TextView) {
        setResultText("")
        LogUtil.i("set btn_bloodOxygenDetect !")

        val success = bleWatch?.setBloodOxygenDetect(true, 0, 0, 0, 0, 900, true) ?: false

        if (success) {
            setResultText("调用设置血氧检测接口成功\n检测开关：开；开始时间：0:0；结束时间：0:0；检测间隔：900s；实时上报开关：关")
        } else {
            setResultText("调用设置血氧检测接口失败")
        }

        runOnUiThread { textView.text = logText }
    }

    fun onRestoreFactoryClick(textView: TextView) {
        setResultText("")
        LogUtil.i("set btn_restoreFactory !")

        // Runs with no confirmation step. A single click sends the factory-restore request
        // whenever bleWatch is set.
        val success = bleWatch?.setRestoreFactory() ?: false

        if (success) {
            setResultText("调用设置手表恢复出厂接口成功")
        } else {
            setResultText("调用设置手表恢复出厂接口失败")
        }

        runOnUiThread { textView.text = logText }
    }

    /**
     * An empty string clears the accumulated text; any other string is appended with a trailing
     * newline, so the result view shows one line per call since the last reset.
     */
    private fun setResultText(text: String) {
        if (text.isEmpty()) {
            logText = ""
        } else {
            logText += "$text\n"
        }
    }

}
