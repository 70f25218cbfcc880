package com.obrevo.protocol.ui

import android.bluetooth.le.ScanResult
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.obrevo.protocol.ble.AdvertiseTool
import com.obrevo.protocol.ble.BleScanFilter
import com.obrevo.protocol.ble.BleScanTool
import com.obrevo.protocol.ble.spec.DeviceWifiWithBle
import com.obrevo.protocol.model.WifiInfo
import com.obrevo.protocol.spp.spec.DeviceSppWatch
import com.obrevo.protocol.utils.DeviceInfo
import com.obrevo.protocol.utils.LogUtil
import com.obrevo.protocol.wifi.spec.DeviceP2pLapTop

/**
 * minRssi, scanDuration, connectAfterScan and mtu are fixed at 0 or false, so every scan and
 * advertise uses those values.
 */
class ObrevoMainActivity : AppCompatActivity() {
    var logPrefix = ""
    val minRssi = 0
    val scanDuration = 0
    val connectAfterScan = false
    val mtu = 0
    var wifiBleDevice: DeviceWifiWithBle? = null
    var sppWatch: DeviceSppWatch? = null
    var bleScanTool: BleScanTool? = null
    var remark: String?=null
    var scanResult: ScanResult?=null
    var deviceInfo: DeviceInfo?=null
    var p2pLaptop: DeviceP2pLapTop?=null

    fun showStatusText(tv: TextView) {
        tv.text = logPrefix
    }

    fun onScreenOnClick(textView: TextView) {
        showMessage("")
        LogUtil.i("set watch/phone screen on !")
        // setScreenOn is only counted as success when it returns true; a null sppWatch takes the
        // failure message.
        showMessage(if (sppWatch?.setScreenOn(true) == true) "调用点亮屏幕接口成功" else "调用点亮屏幕接口失败")
        runOnUiThread { showStatusText(textView) }
    }

    fun showStatusTextAgain(tv: TextView) {
        tv.text = logPrefix
    }

    fun onSendAppRemindInfoClick(textView: TextView) {
        showMessage("")
        LogUtil.i("set btn_sendSppWatchAppInfo !")
        // app type 3 is an incoming call reminder
        if (sppWatch?.setAPPRemindInfo(3.toByte(),
                "From Tom: 12345678900 hello, jerry, come to my house have supper tonight") == true) {
            showMessage("调用设置APP提醒信息接口成功\nAPP类型：来电提醒；信息内容：From Tom: 12345678900 hello, jerry, come to my house have supper tonight")
        } else {
            showMessage("调用设置APP提醒信息接口失败")
        }
        runOnUiThread { showStatusTextAgain(textView) }
    }

    fun onStartAdvertiseClick(textView: TextView) {
        // Each press builds a new DeviceWifiWithBle and replaces the previous reference; the
        // earlier instance's GATT server is not stopped here.
        wifiBleDevice = DeviceWifiWithBle("null", applicationContext)
        LogUtil.i("tv adv 赋值")
        // The MTU is applied before startGattServer, so the server starts with it already set.
        wifiBleDevice?.setAttMTU(mtu)
        LogUtil.i("tv adv 设置mtu")
        wifiBleDevice?.startGattServer()
        wifiBleDevice?.setAutoConnectWifi(false)
        wifiBleDevice?.setOnStatusChangeListener(StatusChangeListener(textView))
        showMessage("")
        // stop any running scan before advertising
        BleScanTool(applicationContext).stopScan()
        startAdvertise()
        textView.text = logPrefix + "开始ble蓝牙广播！"
    }

    fun onStopAdvertiseClick(textView: TextView) {
        showMessage("")
        AdvertiseTool.stopAdvertising()
        textView.text = logPrefix + "停止ble蓝牙广播！"
    }

    fun onStartScanClick(textView: TextView) {
        showMessage("")
        val filter = BleScanFilter()
        filter.setProductSubTypeList(arrayListOf<Byte>(7))
        filter.setMinRssi(minRssi)
        textView.text = logPrefix + "开始ble扫描！"
        // Both scan handlers dereference bleScanTool with !!, and nothing shown assigns it, so
        // they throw NullPointerException until it is set.
        bleScanTool!!.setIsNeedAllScanResult(false)
        bleScanTool!!.startScanAndConnect(connectAfterScan, filter, false, 2, ScanConnectCallback(textView))
    }

    fun onStopScanClick(textView: TextView) {
        showMessage("")
        bleScanTool!!.stopScan()
        textView.text = logPrefix + "已停止ble scan！"
    }

    fun onAutoConnectClick(textView: TextView) {
        textView.text = "自动组网（从ble连接到ble交互关键信息到组网）"
        // Register the Wi-Fi connect callback before autoConnect so a connection reported during
        // the call is not missed.
        bleScanTool!!.setWifiConnectEventCallback { wifiInfo: WifiInfo ->
            LogUtil.i("setWifiConnectEventCallback  wifiInfo: $wifiInfo")
            runOnUiThread { textView.text = "tv 连接wifi成功，wifiInfo: $wifiInfo" }
        }
        // deviceInfo is forced non-null here while scanResult may be passed as null; the success
        // and failure callbacks both hop to the UI thread before touching the view.
        bleScanTool!!.autoConnect(true, deviceInfo!!, scanResult, { remoteMac: String?, remoteIp: String? ->
            runOnUiThread {
                textView.text = "wifi连接成功,remoteMacAddress is $remoteMac\nremoteIpAddress is $remoteIp"
            }
        }, { remoteMac: String?, remoteIp: String?, reason: Int ->
            runOnUiThread {
                textView.text = "wifi连接失败,remoteMacAddress is $remoteMac\nremoteIpAddress is $remoteIp, reason is $reason"
            }
        })
    }

    fun onStartMultiTypeScanClick(textView: TextView) {
        showMessage("")
        val filter = BleScanFilter()
        // Unlike the single-type scan, this filter accepts sub-types 13 and 7, and its results go
        // to DeviceScanCallback rather than a view callback.
        filter.setProductSubTypeList(arrayListOf<Byte>(13, 7))
        filter.setMinRssi(minRssi)
        textView.text = logPrefix + "开始ble扫描！"
        bleScanTool!!.setIsNeedAllScanResult(false)
        bleScanTool!!.startScanAndConnect(connectAfterScan, filter, false, 2, DeviceScanCallback())
    }
}
