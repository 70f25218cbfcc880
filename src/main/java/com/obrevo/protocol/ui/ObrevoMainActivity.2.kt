package com.obrevo.protocol.ui

import android.annotation.SuppressLint
import android.bluetooth.le.ScanResult
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.obrevo.protocol.ble.DataAdvertisTool
import com.obrevo.protocol.ble.DataBleScanTool
import com.obrevo.protocol.model.PhoneCloneInfo
import com.obrevo.protocol.spp.BtDiscoverableTool
import com.obrevo.protocol.spp.ClassicBtScanFilter
import com.obrevo.protocol.spp.ClassicScanTool
import com.obrevo.protocol.spp.spec.DeviceSppWatch
import com.obrevo.protocol.utils.DeviceInfo
import com.obrevo.protocol.utils.LogUtil
import com.obrevo.protocol.wifi.P2pTool
import com.obrevo.protocol.wifi.spec.DeviceP2pLapTop

// The click handlers below drive the demo actions for Bluetooth, classic Bluetooth,
// P2P/UDP and phone-clone broadcasting; the fields hold the state those actions share.
class ObrevoMainActivity : AppCompatActivity() {

    // SPP tool
    @JvmField
    var sppWatch: DeviceSppWatch? = null
    @JvmField
    val sppEnabled = false
    // SPP MTU
    @JvmField
    val sppMtu = 247

    // classic bluetooth tools
    @JvmField
    var classicScanTool: ClassicScanTool? = null
    /**
     * RSSI threshold in dBm; weaker devices, such as -70, lie below it.
     */
    @JvmField
    val minRssi = -60

    // udp tools
    @JvmField
    var p2pTool: P2pTool? = null
    @JvmField
    val retryCount = 5
    @JvmField
    var udpEnabled = false
    @JvmField
    val udpPort = 8888

    @JvmField
    var scanResult: ScanResult? = null
    @JvmField
    var remoteAddress = ""
    @JvmField
    var phoneIp: String? = null
    @JvmField
    var deviceInfo: DeviceInfo? = null
    @JvmField
    var lapTop: DeviceP2pLapTop? = null
    @JvmField
    var statusPrefix = ""

    @SuppressLint("SetTextI18n")
    private fun sendLapTopTcpData(textView: TextView, v: View) {
        // The status is cleared first so the text shows only this action's outcome.
        showStatus("")
        LogUtil.i("set btn_sendLapTopTcpData !")
        val tcpData = byteArrayOf(0x11, 0x22, 0x22, 0x33, 0x22, 0x55, 0x44, 0x99.toByte())
        // A null lapTop counts as a failed send, so the status always reports either success or
        // failure.
        val sendTcpResult = lapTop?.sendTcpData(tcpData) ?: false
        showStatus(if (sendTcpResult) "调用发送tcp接口成功" else "调用发送tcp接口失败")
        runOnUiThread {
            textView.text = "$statusPrefix"
        }
    }

    @SuppressLint("SetTextI18n")
    private fun sendLapTopAppRemindInfo(textView: TextView, v: View) {
        showStatus("")
        LogUtil.i("set btn_sendLapTopAppInfo !")
        // Comparing to true maps both a null lapTop and a false return to the failure message.
        val sendAppInfoResult: Boolean =
            lapTop?.setAPPRemindInfo(
                3,
                "From Tom: 555-0100 hello, jerry, come to my house have supper tonight"
            ) == true
        showStatus(
            if (sendAppInfoResult)
                "调用设置APP提醒信息接口成功\nAPP类型：来电提醒；信息内容：From Tom: 555-0100 hello, jerry, come to my house have supper tonight"
            else
                "调用设置APP提醒信息接口失败"
        )
        runOnUiThread {
            textView.text = "$statusPrefix"
        }
    }

    @SuppressLint("SetTextI18n")
    private fun sendLapTopThumbnail(textView: TextView, v: View) {
        showStatus("")
        LogUtil.i("set btn_sendLapTopThumbnail !")
        val thumbnailByte1 = byteArrayOf(0x01, 0x22, 0xEE.toByte(), 0xFE.toByte())
        val thumbnailByte2 = byteArrayOf(0x33, 0x1E, 0xBC.toByte())
        val thumbnailByte3 = byteArrayOf(0x55, 0x44, 0xC8.toByte())
        // Each file name keeps only its first byte array because putIfAbsent never overwrites;
        // toList then turns the map into name/bytes pairs.
        val thumbnailList = mutableMapOf<String, ByteArray>()
        thumbnailList.putIfAbsent("J3K.png", thumbnailByte1)
        thumbnailList.putIfAbsent("DCK4.png", thumbnailByte2)
        thumbnailList.putIfAbsent("RL.png", thumbnailByte3)
        val sendThumbnailInfo = lapTop?.sendThumbnailInfo(thumbnailList.toList())
        showStatus(if (sendThumbnailInfo == true) "调用发送缩略图接口成功" else "调用发送缩略图接口失败")
        runOnUiThread {
            textView.text = "$statusPrefix"
        }
    }

    @SuppressLint("SetTextI18n")
    private fun sendUdpBroadcastToNotes(textView: TextView, v: View) {
        showStatus("")
        LogUtil.i("set btn_sendLapTopAppInfo !")
        val udpData = byteArrayOf(0x11, 0x22, 0x33, 0x44, 0x55, 0x66)
        // no laptop address is set here
        val lapTopIp: String? = null
        // lapTopIp is null here, so the non-null assertion throws whenever lapTop is set; when
        // lapTop is null the safe call skips the call and its argument.
        lapTop?.sendUdpDataToRemote(lapTopIp!!, udpPort, udpData)
        runOnUiThread {
            textView.text = "udp数据发送给笔记本完毕"
        }
    }

    @SuppressLint("SetTextI18n")
    private fun sendUdpToPhone(textView: TextView, v: View) {
        showStatus("")
        LogUtil.i("set btn_sendLapTopAppInfo !")
        val udpData = byteArrayOf(0x66, 0x55, 0x44, 0x33, 0x22, 0x11)
        // phoneIp must be set before this runs, otherwise the non-null assertion throws
        // NullPointerException while lapTop is non-null.
        lapTop?.sendUdpDataToRemote(phoneIp!!, udpPort, udpData)
        runOnUiThread {
            textView.text = "udp数据发送给手机完毕"
        }
    }

    @SuppressLint("SetTextI18n")
    private fun startPhoneCloneAdvertising(textView: TextView, v: View) {
        showStatus("")
        PhoneCloneInfo(
            2,
            true,
            26,
            1,
            "X6810",
            "1.0.0.8",
            "112233445566",
            "LK",
            "88888888"
        ).let { phoneCloneInfo ->
            DataAdvertisTool.startPhoneClonerAdvertise(phoneCloneInfo, 50)
            "已开启phoneCloneInfo广播！"
        }.also {
            // The let block returns the status string, and also writes it after statusPrefix.
            textView.text = "$statusPrefix$it"
        }
    }

    @SuppressLint("SetTextI18n")
    private fun stopPhoneCloneAdvertising(textView: TextView, v: View) {
        showStatus("")
        DataAdvertisTool.stopAdvertiseData()
        "已停止phoneCloneInfo广播！".let {
            textView.text = "$statusPrefix$it"
        }
    }

    @SuppressLint("SetTextI18n")
    private fun startPhoneCloneScan(textView: TextView, v: View) {
        showStatus("")
        // The callback stops the scan after the first decoded result, so only one phoneCloneInfo
        // is shown per start; press start again to scan for another device.
        DataBleScanTool.startScanPhoneCloneInfoData { it: PhoneCloneInfo ->
            "扫描到了phoneCloneInfo is : $it".also { msg ->
                LogUtil.i(msg)
                // The scan callback may arrive off the main thread, so the text view is updated
                // through runOnUiThread.
                runOnUiThread {
                    textView.text = msg
                }
            }
            DataBleScanTool.stopScanData()
        }
        "已开启扫描phoneCloneInfo广播！".let {
            textView.text = "$statusPrefix$it"
        }
    }

    @SuppressLint("SetTextI18n")
    private fun stopPhoneCloneScan(textView: TextView, v: View) {
        showStatus("")
        DataBleScanTool.stopScanData()
        "已停止扫描phoneCloneInfo广播！".let {
            textView.text = "$statusPrefix$it"
        }
    }

    @SuppressLint("HardwareIds", "SetTextI18n")
    private fun startSppAdvertise(textView: TextView, v: View) {
        // A new DeviceSppWatch replaces any earlier one on every press, and the MTU is set before
        // the server starts.
        sppWatch = DeviceSppWatch("null", applicationContext).apply {
            setSppMTU(sppMtu) // 设置mtu
        }
        sppWatch!!.startSppServer("asdfasfa")
        LogUtil.i("当前手机系统的android版本是：${Build.VERSION.SDK_INT}")
        // The listeners are attached after startSppServer, so anything the server reports before
        // these calls has no handler here.
        sppWatch!!.onReportAppInfo(AppInfoCallback(textView))
        sppWatch!!.onReportFile(FileCallback())
        sppWatch!!.setOnStatusChangeListener(StatusChangeListener(textView))
        showStatus("")
        BtDiscoverableTool.startBtDiscoverable("000101020301101008", "IFB-31")
         "已开启经典蓝牙广播（即开启蓝牙可见）！"
            .let {
                textView.text = "$statusPrefix$it"
            }
    }

    @SuppressLint("SetTextI18n")
    private fun stopClassicBtAdvertise(textView: TextView, v: View) {
        showStatus("")
        BtDiscoverableTool.stopBtDiscoverable()
        "已停止经典蓝牙广播！".let {
            textView.text = "$statusPrefix$it"
        }

    }

    @SuppressLint("SetTextI18n")
    private fun startClassicScan(textView: TextView, v: View) {
        showStatus("")
        ClassicBtScanFilter().apply {
            productSubTypeList = arrayListOf<Byte>(0x00, 0x01)
            // The qualified name takes the activity's threshold of -60 rather than the filter's
            // own field of the same name.
            minRssi = this@ObrevoMainActivity.minRssi
        }.let {
            textView.text = "${statusPrefix}扫描开始！"
            // classicScanTool must be assigned before this handler runs, because the non-null
            // assertion throws on null.
            classicScanTool!!.startDiscovery(it, ClassicScanCallback(textView))
        }
    }

    @SuppressLint("SetTextI18n")
    private fun stopClassicScan(textView: TextView, v: View) {
        textView.text = "扫描结束！"
        // The status text changes before stopDiscovery, so it reads as finished even if the call
        // throws on a null classicScanTool.
        classicScanTool!!.stopDiscovery()
    }

}
