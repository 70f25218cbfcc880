package com.obrevo.protocol.ui

import android.annotation.SuppressLint
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import com.obrevo.protocol.CommonConstant
import com.obrevo.protocol.InitProtocol
import com.obrevo.protocol.R
import com.obrevo.protocol.ble.AdvertiseTool
import com.obrevo.protocol.ble.BleScanTool
import com.obrevo.protocol.ble.spec.DeviceBleWatch
import com.obrevo.protocol.ble.spec.DeviceWifiWithBle
import com.obrevo.protocol.model.CircleMode
import com.obrevo.protocol.model.RemindMode
import com.obrevo.protocol.spp.ClassicScanTool
import com.obrevo.protocol.spp.spec.DeviceSppWatch
import com.obrevo.protocol.utils.DeviceInfo
import com.obrevo.protocol.utils.LogUtil
import com.obrevo.protocol.wifi.P2pTool
import com.obrevo.protocol.wifi.WifiScanTool
import com.obrevo.protocol.wifi.spec.DeviceP2pLapTop

// Part of ObrevoMainActivity: it wires the debug buttons to their handlers and holds the
// alarm-clock and file-picker actions. Members used here but declared in other parts:
// fun startWifiScan(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun startP2pInfoAdvertise(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun stopP2pInfoAdvertise(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun startP2pInfoScan(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun stopP2pInfoScan(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun disconnectP2p(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun sendMotionEvent(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun sendKeyEvent(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun sendLapTopCastControlInfo(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun setLapTopScreenOn(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun sendLapTopTcpData(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun sendLapTopAppInfo(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun sendLapTopThumbnail(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun sendUdpDataToLapTop(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun sendUdpDataToPhone(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun startPhoneCloneInfoAdvertise(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun stopPhoneCloneInfoAdvertise(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun startPhoneCloneInfoScan(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun stopPhoneCloneInfoScan(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun startSppAdvertise(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun stopClassicBtAdvertise(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun startClassicScan(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun stopClassicDiscovery(textView: TextView, activity: ObrevoMainActivity, view: View)
// fun onConnectClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun turnScreenOn(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun sendSppAppReminder(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun startBleAdvertising(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun stopBleAdvertising(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun startBleScan2(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun stopBleScan(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun autoGroupNet(textView: TextView, activity: ObrevoMainActivity, view: View)
// fun startScanWithExtraTypes(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun bleConnectTvPhone(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun disconnectTvPhone(textView: TextView, activity: ObrevoMainActivity, view: View)
// fun sendPhoneClonerInfo(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun getPhoneClonerInfo(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun queryCurrentWifi(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun queryWifiConnectType(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun queryMacAddress(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun queryIpAddress(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun querySupport5G(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun queryFrequency(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun querySsidInfo(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun querySupport5GAndMac(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun queryP2pInfo(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun queryCurrentWifiInfo(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun startBleScan(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun connectWatch(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun showFeatureSupport(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun showModelInfo(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun showVersionInfo(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun showBatteryInfo(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun showStepInfo(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun onSportInfoClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun onHeartRateClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun onSettingDataClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun onSleepInfoClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun onBloodPressureClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun onBloodOxygenClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun onWatchDesktopClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun onContinueSendInfoClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun getContactorInfo(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun screenOnClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun addContactorClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun deleteContactorClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun femaleCycleClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun meteorologyClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun weatherClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun sportTargetClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun unitClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun gestureSwitchClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun remindModeClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun timeClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun onSetLanguageClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun onHeartRateDetectClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun raiseWristScreenOnClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun findDeviceClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun appRemindInfoClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun bloodPressureDetectClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun doNotDisturbClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun userInfoClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun drinkRemindClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun sedentaryRemindClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun watchDeskTopClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun bloodOxygenDetectClick(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun restoreFactory(activity: ObrevoMainActivity, textView: TextView, view: View)
// fun showAlarmClockResult(textView: TextView, activity: ObrevoMainActivity)
// fun showText(text: String)
class ObrevoMainActivity : AppCompatActivity() {

    val sequenceNumber: Int
    val defaultFlag: Boolean
    val defaultMode: Int
    val defaultType: Int
    val defaultLevel: Int
    val defaultIndex: Int
    val defaultCount: Int
    lateinit var logText: String
    var wifiWatch: DeviceWifiWithBle? = null
    var bleWatch: DeviceBleWatch? = null
    var sppWatch: DeviceSppWatch? = null
    var classicScanTool: ClassicScanTool? = null
    var bleScanTool: BleScanTool? = null
    var wifiScanTool: WifiScanTool? = null
    var scanResult: ScanResult? = null
    var deviceInfo: DeviceInfo? = null
    var p2pTool: P2pTool? = null
    var lapTopDevice: DeviceP2pLapTop? = null
    var lastResult: String? = null
    var imageView: ImageView? = null
    var isScreenOn: Boolean = false
    lateinit var macAddress: String

    companion object {
        /**
         * 普通文件传输 - 选择文件
         */
        fun openFilePicker(activity: ObrevoMainActivity, button: View) {
            val intent = Intent()
                .setType("*/*")
                .setAction(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)

            // createChooser always shows the system chooser, even when a default handler for
            // ACTION_GET_CONTENT exists.
            activity.startActivityForResult(
                Intent.createChooser(intent, "选择一个文件"),
                112
            )
        }

        /**
         * 背景图片传输 - 选择图片文件
         */
        fun openImagePicker(activity: ObrevoMainActivity, button: View) {
            val intent = Intent()
                .setType("*/*")
                .setAction(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)

            // Request code 113 must stay different from 112, or the two pick results cannot be
            // told apart.
            activity.startActivityForResult(
                Intent.createChooser(intent, "选择一张图片"),
                113
            )
        }

        /**
         * Writes alarm clocks 0 and 1 to the BLE watch one after the other and reports each
         * result. A null bleWatch makes the safe call yield null, and "== true" counts that as a
         * failure, so both alarms then report failure instead of throwing.
         */
        fun setAlarmClockClick(activity: ObrevoMainActivity, textView: TextView, view: View) {
            activity.showText("")
            LogUtil.i("set btn_setAlarmClock !")

            // 设置0号闹钟
            // 重复时间为周六、周日
            val circleMode0 = CircleMode(
                false, true, false, false,
                false, false, false, true
            )
            // 闹钟开关为关闭
            val isOpen0 = false

            // 闹钟时间为9:00
            val hour0 = 9
            val minute0 = 0

            // 提醒模式为震动、亮屏
            val remindMode0 = RemindMode(true, false, true, false)

            // 提醒时长为300秒
            val remindDuration0 = 300L
            // 调用接口
            if (activity.bleWatch?.setAlarmClock(
                    0, circleMode0, hour0, minute0, isOpen0, remindMode0, remindDuration0
                ) == true) {
                activity.showText(
                    "调用设置闹钟接口成功\n闹钟序号：0；循环模式（周六、周日）；闹钟时间：9:00；开关：关；提醒模式（震动、亮屏），提醒时长：300秒"
                )
            } else {
                activity.showText("调用设置0号闹钟接口失败")
            }

            // 设置1号闹钟
            // 重复时间为周一到周五
            val circleMode1 = CircleMode(
                false, false, true, true,
                true, true, true, false
            )
            // 闹钟开关为开启
            val isOpen1 = true
            // 闹钟时间为8:30
            val hour1 = 8
            val minute1 = 30
            // 提醒模式为震动、亮屏
            val remindMode1 = RemindMode(true, false, true, false)
            // 提醒时长为300秒
            val remindDuration1 = 300L
            // 调用接口
            if (activity.bleWatch?.setAlarmClock(
                    1, circleMode1, hour1, minute1, isOpen1, remindMode1, remindDuration1
                ) == true) {
                // Prepends whatever logText currently holds, so this line is added below the alarm
                // 0 message instead of replacing it. The failure branch below does the same.
                activity.showText(
                    activity.logText + "\n设置闹钟，闹钟序号：1；循环模式（周一到周五）；闹钟时间：8:30；开关：开；提醒模式（震动、亮屏），提醒时长：300秒"
                )
            } else {
                activity.showText(activity.logText + "\n设置1号闹钟失败")
            }

            // runOnUiThread runs the block at once when already on the main thread and posts it
            // otherwise, so showAlarmClockResult always touches textView on the UI thread.
            activity.runOnUiThread {
                showAlarmClockResult(textView, activity)
            }
        }
    }

    /**
     * 该方法去掉了MAC地址的冒号，并设置了设备名称，
     * 然后使用给定的16进制字符串启动广播。
     */
    fun startTvAdvertise() {
        // Removing the colons turns "02:00:00:aa:bb:cc" into the 12-character "020000aabbcc",
        // which becomes the advertised device name.
        val rawMacAddress = "02:00:00:aa:bb:cc"
        val macAddressWithoutColons = rawMacAddress.replace(":", "")
        LogUtil.i("TV wifi mac is : $macAddressWithoutColons")

        val advertiseTool = AdvertiseTool
        // The name is set before advertising starts so that it is already in place when the
        // advertisement goes out.
        advertiseTool.setDeviceName(macAddressWithoutColons)
        // The payload hex string and the numeric arguments are passed unchanged to AdvertiseTool.
        advertiseTool.startAdvertisement(
            "010700020212102000", 0x0000, true, 0x0000,
            2, true
        )
    }

    /**
     * Requires API 26 (Android O). Callers on older devices must check Build.VERSION.SDK_INT
     * before calling.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    @SuppressLint("WrongConstant")
    fun initControls(textView: TextView) {
        // The log level is set first so that anything logged during InitProtocol.init already uses
        // it.
        CommonConstant.DEBUG = LogUtil.LEVEL_INFO
        // Protocol initialisation runs before any tool is built, so every tool is created after
        // init has run. Each tool receives the application context, not the activity, so none of
        // them holds this activity.
        InitProtocol.init(applicationContext)

        // 初始化各种扫描工具
        classicScanTool = ClassicScanTool(applicationContext)
        wifiScanTool = WifiScanTool(applicationContext)
        bleScanTool = BleScanTool(applicationContext)
        p2pTool = P2pTool(applicationContext)
        // Every listener below is registered only after this point, so the buttons are wired only
        // once the scan tools exist.
        bleScanTool ?: return

        // Each listener passes the same textView captured from this call, plus the clicked view as
        // "it". All handlers therefore write to one output view.
        findViewById<View>(R.id.btn_wifi_scan).setOnClickListener {
            startWifiScan(this, textView, it)
        }
        findViewById<View>(R.id.btn_start_p2pInfo_adv).setOnClickListener {
            startP2pInfoAdvertise(this, textView, it)
        }
        findViewById<View>(R.id.btn_stop_p2pInfo_adv).setOnClickListener {
            stopP2pInfoAdvertise(this, textView, it)
        }
        findViewById<View>(R.id.btn_start_scan_p2pInfo_adv).setOnClickListener {
            startP2pInfoScan(this, textView, it)
        }
        findViewById<View>(R.id.btn_stop_scan_p2pInfo_adv).setOnClickListener {
            stopP2pInfoScan(this, textView, it)
        }

        findViewById<View>(R.id.btn_disconnectP2p).setOnClickListener {
            disconnectP2p(this, textView, it)
        }
        findViewById<View>(R.id.btn_sendLapMotionEvent).setOnClickListener {
            sendMotionEvent(this, textView, it)
        }
        findViewById<View>(R.id.btn_sendLapKeyEvent).setOnClickListener {
            sendKeyEvent(this, textView, it)
        }
        findViewById<View>(R.id.btn_sendLapTopCastControlInfo).setOnClickListener {
            sendLapTopCastControlInfo(this, textView, it)
        }
        findViewById<View>(R.id.btn_setLapTopScreenOn).setOnClickListener {
            setLapTopScreenOn(this, textView, it)
        }
        findViewById<View>(R.id.btn_sendLapTopTcpData).setOnClickListener {
            sendLapTopTcpData(this, textView, it)
        }
        findViewById<View>(R.id.btn_sendLapTopAppInfo).setOnClickListener {
            sendLapTopAppInfo(this, textView, it)
        }
        findViewById<View>(R.id.btn_sendLapTopThumbnail).setOnClickListener {
            sendLapTopThumbnail(this, textView, it)
        }
        findViewById<View>(R.id.btn_sendUdpDataToLapTop).setOnClickListener {
            sendUdpDataToLapTop(this, textView, it)
        }
        findViewById<View>(R.id.btn_sendUdpDataToPhone).setOnClickListener {
            sendUdpDataToPhone(this, textView, it)
        }

        findViewById<View>(R.id.btn_start_phoneCloneInfo_adv).setOnClickListener {
            startPhoneCloneInfoAdvertise(this, textView, it)
        }
        findViewById<View>(R.id.btn_stop_phoneCloneInfo_adv).setOnClickListener {
            stopPhoneCloneInfoAdvertise(this, textView, it)
        }
        findViewById<View>(R.id.btn_start_scan_phoneCloneInfo_adv).setOnClickListener {
            startPhoneCloneInfoScan(this, textView, it)
        }
        findViewById<View>(R.id.btn_stop_scan_phoneCloneInfo_adv).setOnClickListener {
            stopPhoneCloneInfoScan(this, textView, it)
        }

        findViewById<View>(R.id.btn_start_discoverable).setOnClickListener {
            startSppAdvertise(this, textView, it)
        }
        findViewById<View>(R.id.btn_stop_discoverable).setOnClickListener {
            stopClassicBtAdvertise(this, textView, it)
        }
        findViewById<View>(R.id.btn_start_classic_discovery).setOnClickListener {
            startClassicScan(this, textView, it)
        }
        findViewById<View>(R.id.btn_stop_classic_discovery).setOnClickListener {
            // stopClassicDiscovery takes textView before the activity, unlike most handlers here.
            // Keep this argument order when editing the call.
            stopClassicDiscovery(textView, this, it)
        }
        findViewById<View>(R.id.btn_connect_classic_watch).setOnClickListener {
            onConnectClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_setSppWatchScreenOn).setOnClickListener {
            turnScreenOn(this, textView, it)
        }
        findViewById<View>(R.id.btn_sendSppWatchAppInfo).setOnClickListener {
            sendSppAppReminder(this, textView, it)
        }

        findViewById<View>(R.id.btn_start_advertise).setOnClickListener {
            startBleAdvertising(this, textView, it)
        }
        findViewById<View>(R.id.btn_stop_advertise).setOnClickListener {
            stopBleAdvertising(this, textView, it)
        }
        findViewById<View>(R.id.btn_start_scan_ble_tv).setOnClickListener {
            startBleScan2(this, textView, it)
        }
        findViewById<View>(R.id.btn_tv_phone_stop_scan).setOnClickListener {
            stopBleScan(this, textView, it)
        }

        // TV与手机自组网
        findViewById<View>(R.id.btn_auto_group_net).setOnClickListener {
            // autoGroupNet takes textView before the activity.
            autoGroupNet(textView, this, it)
        }

        // Ble 连接部分
        findViewById<View>(R.id.btn_start_scan_phone).setOnClickListener {
            startScanWithExtraTypes(this, textView, it)
        }
        findViewById<View>(R.id.btn_ble_connect_tv_phone).setOnClickListener {
            bleConnectTvPhone(this, textView, it)
        }
        findViewById<View>(R.id.btn_tv_phone_disconnect).setOnClickListener {
            // disconnectTvPhone also takes textView first.
            disconnectTvPhone(textView, this, it)
        }

        // 手机克隆
        findViewById<View>(R.id.btn_sendPhoneClonerInfo).setOnClickListener {
            sendPhoneClonerInfo(this, textView, it)
        }
        findViewById<View>(R.id.btn_getPhoneClonerInfo).setOnClickListener {
            getPhoneClonerInfo(this, textView, it)
        }

        // WI-FI 部分
        findViewById<View>(R.id.btn_currentWifiInfo).setOnClickListener {
            queryCurrentWifi(this, textView, it)
        }
        findViewById<View>(R.id.btn_theFollowingWifiConnectType).setOnClickListener {
            queryWifiConnectType(this, textView, it)
        }
        findViewById<View>(R.id.btn_macAddress).setOnClickListener {
            queryMacAddress(this, textView, it)
        }
        findViewById<View>(R.id.btn_ipAddress).setOnClickListener {
            queryIpAddress(this, textView, it)
        }
        findViewById<View>(R.id.btn_isSupport5G).setOnClickListener {
            querySupport5G(this, textView, it)
        }
        findViewById<View>(R.id.btn_frequency).setOnClickListener {
            queryFrequency(this, textView, it)
        }
        findViewById<View>(R.id.btn_ssidInfo).setOnClickListener {
            querySsidInfo(this, textView, it)
        }
        findViewById<View>(R.id.btn_support5GAndMac).setOnClickListener {
            querySupport5GAndMac(this, textView, it)
        }
        findViewById<View>(R.id.btn_p2pInfo).setOnClickListener {
            queryP2pInfo(this, textView, it)
        }
        findViewById<View>(R.id.btn_WifiInfoAndsupport5GAndMac).setOnClickListener {
            queryCurrentWifiInfo(this, textView, it)
        }

        // BLE部分
        findViewById<View>(R.id.btn_start_scan_ble_watch).setOnClickListener {
            startBleScan(this, textView, it)
        }
        findViewById<View>(R.id.btn_connect_watch).setOnClickListener {
            connectWatch(this, textView, it)
        }
        findViewById<View>(R.id.btn_feature).setOnClickListener {
            showFeatureSupport(this, textView, it)
        }
        findViewById<View>(R.id.btn_getModel).setOnClickListener {
            showModelInfo(this, textView, it)
        }
        findViewById<View>(R.id.btn_getVersion).setOnClickListener {
            showVersionInfo(this, textView, it)
        }
        findViewById<View>(R.id.btn_getBattery).setOnClickListener {
            showBatteryInfo(this, textView, it)
        }
        findViewById<View>(R.id.btn_getStep).setOnClickListener {
            showStepInfo(this, textView, it)
        }
        findViewById<View>(R.id.btn_getSport).setOnClickListener {
            onSportInfoClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_getHeartRate).setOnClickListener {
            onHeartRateClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_getSettingData).setOnClickListener {
            onSettingDataClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_getSleep).setOnClickListener {
            onSleepInfoClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_getBloodPressure).setOnClickListener {
            onBloodPressureClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_getBloodOxygen).setOnClickListener {
            onBloodOxygenClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_getWatchDesktopSettingFeature).setOnClickListener {
            onWatchDesktopClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_getContinueSendInfo).setOnClickListener {
            onContinueSendInfoClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_getContactorInfo).setOnClickListener {
            getContactorInfo(this, textView, it)
        }
        findViewById<View>(R.id.btn_setScreenOn).setOnClickListener {
            screenOnClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_addContactor).setOnClickListener {
            addContactorClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_delContactor).setOnClickListener {
            deleteContactorClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_FemalePhysiologicalCycle).setOnClickListener {
            femaleCycleClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_setMeteorology).setOnClickListener {
            meteorologyClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_setWeather).setOnClickListener {
            weatherClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_setSportTarget).setOnClickListener {
            sportTargetClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_setUnit).setOnClickListener {
            unitClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_setGestureSwitch).setOnClickListener {
            gestureSwitchClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_setRemindMode).setOnClickListener {
            remindModeClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_setTime).setOnClickListener {
            timeClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_setLanguage).setOnClickListener {
            onSetLanguageClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_heartRateDetect).setOnClickListener {
            onHeartRateDetectClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_RaiseWristScreenOn).setOnClickListener {
            raiseWristScreenOnClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_findDevice).setOnClickListener {
            findDeviceClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_setAppRemindInfo).setOnClickListener {
            appRemindInfoClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_bloodPressureDetect).setOnClickListener {
            bloodPressureDetectClick(this, textView, it)
        }

        findViewById<View>(R.id.btn_setDoNotDisturb).setOnClickListener {
            doNotDisturbClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_setUserInfo).setOnClickListener {
            userInfoClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_setDrinkRemind).setOnClickListener {
            drinkRemindClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_setSedentaryRemind).setOnClickListener {
            sedentaryRemindClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_setWatchDeskTop).setOnClickListener {
            watchDeskTopClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_bloodOxygenDetect).setOnClickListener {
            bloodOxygenDetectClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_restoreFactory).setOnClickListener {
            restoreFactory(this, textView, it)
        }

        // 设置闹钟
        findViewById<View>(R.id.btn_setAlarmClock).setOnClickListener {
            // setAlarmClockClick runs on the click thread, and its own runOnUiThread step handles
            // the final UI update.
            setAlarmClockClick(this, textView, it)
        }

        // 普通文件传输 - 选择文件
        findViewById<View>(R.id.btn_setFileTransport).setOnClickListener {
            // Only the picker is launched here. The chosen file arrives later in the activity
            // result under request code 112.
            openFilePicker(this, it)
        }

        // 背景图片传输 - 选择图片文件
        findViewById<View>(R.id.btn_setBackgroundPicture).setOnClickListener {
            // The chosen image arrives later in the activity result under request code 113.
            openImagePicker(this, it)
        }

    }
}
