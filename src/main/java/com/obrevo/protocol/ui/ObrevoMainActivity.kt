/*
 * Runs a hands-on test screen for several device links: classic Bluetooth SPP, BLE GATT, BLE data
 * advertising, Wi-Fi scanning, and Wi-Fi P2P with TCP and UDP. onCreate finds the status TextView
 * and the image view, then calls initControls. initControls creates the scan and P2P tools and
 * binds every button to a handler, giving each handler that same TextView. Handlers work on device
 * objects kept in nullable fields (lapTop, sppWatch, wifiWithBleDevice, bleWatch), so one of those
 * must be set before a command reaches a device. Results collect in the shared logText string,
 * which each handler clears or replaces and then copies into the view, mostly through
 * runOnUiThread. File and picture picks come back through onActivityResult, which turns the URI
 * into a path and passes it to the laptop or watch inside a coroutine.
 */
package com.obrevo.protocol.ui

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanResult
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import com.obrevo.protocol.CommonConstant
import com.obrevo.protocol.InitProtocol
import com.obrevo.protocol.R
import com.obrevo.protocol.ble.AdvertiseTool
import com.obrevo.protocol.ble.BleScanFilter
import com.obrevo.protocol.ble.BleScanTool
import com.obrevo.protocol.ble.DataAdvertisTool
import com.obrevo.protocol.ble.DataBleScanTool
import com.obrevo.protocol.ble.spec.DeviceBleWatch
import com.obrevo.protocol.ble.spec.DeviceWifiWithBle
import com.obrevo.protocol.event.OnStatusChangeListener
import com.obrevo.protocol.model.AppRemindInfoModel
import com.obrevo.protocol.model.BloodOxygen
import com.obrevo.protocol.model.BloodOxygenModel
import com.obrevo.protocol.model.BloodPressure
import com.obrevo.protocol.model.BloodPressureModel
import com.obrevo.protocol.model.CastControlInfo
import com.obrevo.protocol.model.CircleMode
import com.obrevo.protocol.model.Contactor
import com.obrevo.protocol.model.ContinueSendInfoModel
import com.obrevo.protocol.model.FemalePhysiologicalCycle
import com.obrevo.protocol.model.HeartRateModel
import com.obrevo.protocol.model.P2pInfo
import com.obrevo.protocol.model.PhoneCloneInfo
import com.obrevo.protocol.model.RemindMode
import com.obrevo.protocol.model.SettingDataModel
import com.obrevo.protocol.model.SleepModel
import com.obrevo.protocol.model.SportModel
import com.obrevo.protocol.model.SsidInfoModel
import com.obrevo.protocol.model.StepModel
import com.obrevo.protocol.model.Support5GAndMac
import com.obrevo.protocol.model.WatchDeskTopModel
import com.obrevo.protocol.model.WifiConnectType
import com.obrevo.protocol.model.WifiInfo
import com.obrevo.protocol.model.WifiInfoAndSupport5GAndMacModel
import com.obrevo.protocol.spp.BtDiscoverableTool
import com.obrevo.protocol.spp.ClassicBtScanFilter
import com.obrevo.protocol.spp.ClassicScanTool
import com.obrevo.protocol.spp.spec.DeviceSppWatch
import com.obrevo.protocol.utils.DataTransformUtil
import com.obrevo.protocol.utils.DeviceInfo
import com.obrevo.protocol.utils.FileTransfer
import com.obrevo.protocol.utils.LogUtil
import com.obrevo.protocol.wifi.P2pTool
import com.obrevo.protocol.wifi.WifiScanFilter
import com.obrevo.protocol.wifi.WifiScanTool
import com.obrevo.protocol.wifi.spec.DeviceP2pLapTop
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import obrevo.sdk.spp.event.OnSppStatusChangeListener

// Test screen for the Wi-Fi, P2P and BLE tools; the companion functions handle its buttons
// and show their results in a status TextView.
@SuppressLint("MissingPermission")
class ObrevoMainActivity : AppCompatActivity() {

    private val statusErrorCode = -200


    private val enabled = true
    /**
     * Passed with a fixed host address as the port argument when startP2pServer builds a new
     * DeviceP2pLapTop.
     */
    val serverPort = 10546
    /**
     * Handed to setTcpMTU on each new DeviceP2pLapTop in startP2pServer. This happens before any
     * report handler is registered and before the server starts.
     */
    val tcpMtu = 65000
    private val pollIntervalMs = 990
    private val frameCount = 517


    /**
     * Shared text buffer behind the status view. Handlers reset it, build on it by putting its
     * current value in front of a new line, and then copy it into the TextView. Callbacks that
     * fire later change it too, so the view shows whatever the buffer holds when the copy runs.
     */
    var logText = ""

    /**
     * 模拟Ble设备
     */
    var wifiWithBleDevice: DeviceWifiWithBle? = null

    /**
     * 模拟ble手表设备
     */
    var bleWatch : DeviceBleWatch? = null

    /**
     * 模拟spp设备
     */
    var sppWatch : DeviceSppWatch? = null

    /**
     * 扫描spp相关的设备
     */
    var classicScanTool: ClassicScanTool? = null

    /**
     * 扫描ble相关的设备
     */
    var bleScanTool: BleScanTool? = null

    /**
     * Created in initControls. startWifiScan dereferences it with !!, so the Wi-Fi scan button
     * works only after initControls has run.
     */
    var wifiScanTool: WifiScanTool? = null

    /**
     * 最后一个扫描到的设备信息
     */
    var bleScanResult : ScanResult? = null

    /**
     * 最后一个扫描到的bt设备信息
     */
    var deviceInfo: DeviceInfo? = null

    /**
     * Created in initControls and used by the P2P group, peer discovery and disconnect handlers in
     * the companion object. Whichever handler last calls setP2pListener on it decides which
     * listener receives its events.
     */
    var p2pTool : P2pTool? = null

    /**
     * Laptop-side peer for TCP, UDP, input events, cast control and files. startP2pServer replaces
     * it with a new instance on every click. Most laptop handlers reach it through safe calls, so
     * while it is null they show the failure text and send nothing.
     */
    var lapTop: DeviceP2pLapTop? = null;

    private var selectedText: String? = null

    /**
     * Found in onCreate before initControls runs. The SPP file-report handler in onConnectClick
     * puts each decoded received file into it.
     */
    var imageView: ImageView? = null;

    private var running = false;

    // The handlers build the whole text themselves (most pass logText plus a new line) and hand it
    // to one of these names, so each of them sets logText to what it is given.
    fun setLastMessage(text: String) { logText = text }
    fun showStatus(text: String) { logText = text }
    fun showMessage(text: String) { logText = text }
    fun appendLog(text: String) { logText = text }
    fun appendText(text: String) { logText = text }
    fun appendMessage(text: String) { logText = text }
    fun showText(text: String) { logText = text }




    // The click handlers below drive the demo actions for Bluetooth, classic Bluetooth,
    // P2P/UDP and phone-clone broadcasting; the fields hold the state those actions share.

    // SPP tool
    @JvmField
    val sppEnabled = false
    // SPP MTU
    @JvmField
    val sppMtu = 247

    // classic bluetooth tools
    @JvmField
    val minRssi = -60

    // udp tools
    @JvmField
    val retryCount = 5
    @JvmField
    var udpEnabled = false
    /**
     * Port used for both UDP sends, to the laptop and to the phone. The two handlers differ only
     * in the payload bytes and the message they show.
     */
    @JvmField
    val udpPort = 8888

    @JvmField
    var remoteAddress = ""
    @JvmField
    var remoteStaticIp: String? = null

    /**
     * Sends a fixed eight-byte payload over the laptop TCP link. showStatus first empties logText
     * and then replaces it with one result line, so the view shows only this call's outcome. The
     * view update is posted through runOnUiThread after the send has returned.
     */
    @SuppressLint("SetTextI18n")
    private fun sendLapTopTcpData(textView: TextView, v: View) {
        showStatus("")
        LogUtil.i("set btn_sendLapTopTcpData !")
        val tcpData = byteArrayOf(0x11, 0x22, 0x22, 0x33, 0x22, 0x55, 0x44, 0x99.toByte())
        // The elvis turns a missing lapTop into false, so the failure message appears and no
        // exception is raised.
        val sendTcpResult = lapTop?.sendTcpData(tcpData) ?: false
        showStatus(if (sendTcpResult) "调用发送tcp接口成功" else "调用发送tcp接口失败")
        runOnUiThread {
            textView.text = "$logText"
        }
    }

    /**
     * Sends an app reminder of type 3 with a fixed text to the laptop. The == true test maps both
     * a false result and a null lapTop to the failure message.
     */
    @SuppressLint("SetTextI18n")
    private fun sendLapTopAppRemindInfo(textView: TextView, v: View) {
        showStatus("")
        LogUtil.i("set btn_sendLapTopAppInfo !")
        val sendAppInfoResult: Boolean =
            lapTop?.setAPPRemindInfo(
                3,
                "From Tom: 555-0100 hello, jerry, come to my house have supper tonight"
            ) == true
        // The success text restates the type and content passed above, so the two have to be
        // edited together.
        showStatus(
            if (sendAppInfoResult)
                "调用设置APP提醒信息接口成功\nAPP类型：来电提醒；信息内容：From Tom: 555-0100 hello, jerry, come to my house have supper tonight"
            else
                "调用设置APP提醒信息接口失败"
        )
        runOnUiThread {
            textView.text = "$logText"
        }
    }

    /**
     * Sends three named thumbnails in one call; each entry pairs a file name with its bytes. The
     * result counts as success only when sendThumbnailInfo returns true, so a null lapTop shows
     * the failure text.
     */
    @SuppressLint("SetTextI18n")
    private fun sendLapTopThumbnail(textView: TextView, v: View) {
        showStatus("")
        LogUtil.i("set btn_sendLapTopThumbnail !")
        val thumbnailByte1 = byteArrayOf(0x01, 0x22, 0xEE.toByte(), 0xFE.toByte())
        val thumbnailByte2 = byteArrayOf(0x33, 0x1E, 0xBC.toByte())
        val thumbnailByte3 = byteArrayOf(0x55, 0x44, 0xC8.toByte())
        // mutableMapOf gives an insertion-ordered map, and putIfAbsent keeps the first value if a
        // name repeats. toList therefore yields the three name and byte-array pairs in the order
        // they were put here.
        val thumbnailList = mutableMapOf<String, ByteArray>()
        thumbnailList.putIfAbsent("J3K.png", thumbnailByte1)
        thumbnailList.putIfAbsent("DCK4.png", thumbnailByte2)
        thumbnailList.putIfAbsent("RL.png", thumbnailByte3)
        val sendThumbnailInfo = lapTop?.sendThumbnailInfo(thumbnailList.toList())
        showStatus(if (sendThumbnailInfo == true) "调用发送缩略图接口成功" else "调用发送缩略图接口失败")
        runOnUiThread {
            textView.text = "$logText"
        }
    }

    /**
     * Sends six fixed bytes as UDP to remoteStaticIp on udpPort. The return value of
     * sendUdpDataToRemote is not read, so the finished message is shown once the call returns,
     * whatever it reported.
     */
    @SuppressLint("SetTextI18n")
    private fun sendUdpBroadcastToNotes(textView: TextView, v: View) {
        showStatus("")
        LogUtil.i("set btn_sendLapTopAppInfo !")
        val udpData = byteArrayOf(0x11, 0x22, 0x33, 0x44, 0x55, 0x66)
        // The laptop's address is the static IP from the P2P info it sent; until that has come,
        // the non-null assertion throws whenever lapTop is set. When lapTop is null the safe call
        // skips the call and its argument.
        val lapTopIp: String? = remoteStaticIp
        lapTop?.sendUdpDataToRemote(lapTopIp!!, udpPort, udpData)
        runOnUiThread {
            textView.text = "udp数据发送给笔记本完毕"
        }
    }

    /**
     * Same path as sendUdpBroadcastToNotes, with the payload bytes in reverse order. Both send to
     * the same remoteStaticIp and udpPort.
     */
    @SuppressLint("SetTextI18n")
    private fun sendUdpToPhone(textView: TextView, v: View) {
        showStatus("")
        LogUtil.i("set btn_sendLapTopAppInfo !")
        val udpData = byteArrayOf(0x66, 0x55, 0x44, 0x33, 0x22, 0x11)
        // remoteStaticIp must be set before this runs, otherwise the non-null assertion throws
        // NullPointerException while lapTop is non-null.
        lapTop?.sendUdpDataToRemote(remoteStaticIp!!, udpPort, udpData)
        runOnUiThread {
            textView.text = "udp数据发送给手机完毕"
        }
    }

    /**
     * Builds a PhoneCloneInfo from fixed values and starts advertising it through
     * DataAdvertisTool. The handler runs on the click thread, so the view is written directly.
     * Because logText was just cleared, the view shows only the status string.
     */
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
            // The let block returns the status string, and also writes it after logText.
            textView.text = "$logText$it"
        }
    }

    /**
     * Stops the DataAdvertisTool data advertisement and shows a fixed line. stopP2pGroup calls the
     * same stopAdvertiseData before it removes the P2P group.
     */
    @SuppressLint("SetTextI18n")
    private fun stopPhoneCloneAdvertising(textView: TextView, v: View) {
        showStatus("")
        DataAdvertisTool.stopAdvertiseData()
        "已停止phoneCloneInfo广播！".let {
            textView.text = "$logText$it"
        }
    }

    /**
     * Starts a BLE scan for phone-clone advertisements. The callback logs the found info, posts it
     * to the view on the UI thread, and then calls stopScanData, so scanning ends once a result
     * has been handled.
     */
    @SuppressLint("SetTextI18n")
    private fun startPhoneCloneScan(textView: TextView, v: View) {
        showStatus("")
        DataBleScanTool.startScanPhoneCloneInfoData { it: PhoneCloneInfo ->
            "扫描到了phoneCloneInfo is : $it".also { msg ->
                LogUtil.i(msg)
                runOnUiThread {
                    textView.text = msg
                }
            }
            DataBleScanTool.stopScanData()
        }
        "已开启扫描phoneCloneInfo广播！".let {
            // Set right after the scan starts. A found result later replaces this text from the
            // callback.
            textView.text = "$logText$it"
        }
    }

    /**
     * Stops the DataBleScanTool data scan. stopP2pInfoScan calls the same stopScanData for the P2P
     * info scan.
     */
    @SuppressLint("SetTextI18n")
    private fun stopPhoneCloneScan(textView: TextView, v: View) {
        showStatus("")
        DataBleScanTool.stopScanData()
        "已停止扫描phoneCloneInfo广播！".let {
            textView.text = "$logText$it"
        }
    }

    /**
     * Creates a fresh DeviceSppWatch, replacing any earlier one in sppWatch, and sets its SPP MTU.
     * It then starts the SPP server, registers the app-info, file and status handlers, and makes
     * the phone discoverable over classic Bluetooth. onConnectClick later works on this same
     * instance.
     */
    @SuppressLint("HardwareIds", "SetTextI18n")
    private fun startSppAdvertise(textView: TextView, v: View) {
        // apply sets the MTU on the new object before it is stored, so the server started below
        // already has sppMtu in place.
        sppWatch = DeviceSppWatch("null", applicationContext).apply {
            setSppMTU(sppMtu) // 设置mtu
        }
        sppWatch!!.startSppServer("asdfasfa")
        LogUtil.i("当前手机系统的android版本是：${Build.VERSION.SDK_INT}")
        sppWatch!!.onReportAppInfo(AppRemindInfoHandler(this, textView))
        sppWatch!!.onReportFile(FileReceiveHandler(this))
        sppWatch!!.setOnStatusChangeListener(BtStatusListener(this, textView))
        showStatus("")
        // The two fixed strings go to BtDiscoverableTool as given. The status text is written
        // right after the call, without waiting for anything to report that the phone is
        // discoverable.
        BtDiscoverableTool.startBtDiscoverable("000101020301101008", "IFB-31")
         "已开启经典蓝牙广播（即开启蓝牙可见）！"
            .let {
                textView.text = "$logText$it"
            }
    }

    /**
     * Only ends classic discoverability. The sppWatch field keeps the object created by
     * startSppAdvertise.
     */
    @SuppressLint("SetTextI18n")
    private fun stopClassicBtAdvertise(textView: TextView, v: View) {
        showStatus("")
        BtDiscoverableTool.stopBtDiscoverable()
        "已停止经典蓝牙广播！".let {
            textView.text = "$logText$it"
        }

    }

    /**
     * Starts classic discovery for product sub-types 0 and 1 with the class-wide RSSI floor.
     * Results go to ClassicScanCallback together with this activity and the view.
     */
    @SuppressLint("SetTextI18n")
    private fun startClassicScan(textView: TextView, v: View) {
        showStatus("")
        ClassicBtScanFilter().apply {
            productSubTypeList = arrayListOf<Byte>(0x00, 0x01)
            // Inside apply, a bare minRssi would name the filter's own property. The label picks
            // the activity's value of -60 instead.
            minRssi = this@ObrevoMainActivity.minRssi
        }.let {
            // The start text is written before startDiscovery is called. classicScanTool comes
            // from initControls.
            textView.text = "${logText}扫描开始！"
            classicScanTool!!.startDiscovery(it, ClassicScanCallback(this, textView))
        }
    }

    /**
     * Writes the end text first, then stops discovery on the tool created in initControls.
     */
    @SuppressLint("SetTextI18n")
    private fun stopClassicScan(textView: TextView, v: View) {
        textView.text = "扫描结束！"
        classicScanTool!!.stopDiscovery()
    }


    @JvmField val sppState: Int = 0
    @JvmField val debugEnabled: Boolean = false

    /**
     * Checks sppWatch's address, registers the SPP report callbacks and a status listener on it,
     * and then bonds and connects. The registrations come before createBondAndConnectDevice, so
     * events raised by the connection find them in place. They are set on the same object that
     * startSppAdvertise configured.
     */
    fun onConnectClick(textView: TextView, view: View?) {
        // A null address fails this check, so sppWatch being null also returns here, before
        // the non-null assertions below.
        if (!BluetoothAdapter.checkBluetoothAddress(sppWatch?.address)) {// 物理蓝牙地址合法性检查
            // checkBluetoothAddress accepts only the 17-character form of upper-case hex pairs
            // joined by colons. A lower-case address therefore also ends up here, with the address
            // shown in the text.
            textView.text = "要连接的手表mac不合法：" + sppWatch?.address

            return
        }

        LogUtil.i("当前手机系统的android版本是：" +Build.VERSION.SDK_INT)
        // 注册SPP的各种 监听器
        sppWatch!!.onReportAppInfo { appRemindInfo: AppRemindInfoModel, _: Boolean ->
            runOnUiThread {
                // %02x pads the info type to two hex digits, so a type of 3 shows as 03. The
                // content is followed by a literal percent sign.
                textView.text = "收到appInfo（消息类型：0x" + String.format("%02x", appRemindInfo.infoType) +
                        "），消息内容：" + appRemindInfo.infoContent +
                        "%"
            }
        }

        // Saves each reported file under the app's external files directory and shows it in
        // imageView. The canonical-path check resolves links and .. segments. For example, a name
        // of ../x.png resolves to the parent of the base directory, fails the startsWith test, and
        // is only logged.
        sppWatch!!.onReportFile { funcCode: Byte, fileName: String, fileContent: ByteArray ->// 文件类型，名称，文件正文内容
            val prefix: String? = getExternalFilesDir(null)?.absolutePath// 系统私有文件目录 + 接收到的文件名称
            val savefilePath = prefix + File.separator + fileName
            // The trailing separator stops a sibling folder whose name merely starts with the base
            // name from passing the prefix test. For example, a file inside files2 next to files
            // does not pass.
            val baseDirPath = File(prefix.toString()).canonicalPath + File.separator
            if (!File(savefilePath).canonicalPath.startsWith(baseDirPath)) {// 文件名不能指向目录之外
                LogUtil.i("文件名称不合法：" + fileName)
                return@onReportFile
            }

            println("将接收到" + fileContent.size + "个byte数据写入文件：" + savefilePath)
            // FileOutputStream opened without append truncates the file, so a file of the same
            // name is overwritten.
            val fos = FileOutputStream(savefilePath)// 创建文件并编写内容
            fos.write(fileContent)
            fos.close()

            // decodeFile returns null for content that is not an image, and setImageBitmap(null)
            // then clears the view.
            runOnUiThread { imageView?.setImageBitmap(BitmapFactory.decodeFile(savefilePath)) }
            LogUtil.i("收到File（文件类型：0x" + String.format("%02x", funcCode) + "），文件名称：" + fileName)
        }

        // Each callback only hops to the UI thread and hands the work to a private helper of this
        // same object. All view writes for SPP events therefore happen on the UI thread.
        sppWatch?.setOnStatusChangeListener(object : OnSppStatusChangeListener {
            override fun statusChange(status: Int) {
                runOnUiThread {handleStatus(status, textView, this@ObrevoMainActivity)}
            }
            // MARK: 执行app传过去的命令后，会有这个命令执行是否成的一个反馈
            override fun statusCommandExecuteResult(cmdFuncCode: Byte, cmdStatusCode: Int) {
                runOnUiThread { handleCommandResult(cmdStatusCode, textView, cmdFuncCode) }
            }

            // MARK: 监听设备上报的表况等信息
            override fun onRealtimeReportBloodPressure(bloodPressure: BloodPressure) {
                runOnUiThread { showBloodPressure(textView, bloodPressure) }
            }

            override fun onRealtimeReportHeartRate(heartRate: Int) {
                runOnUiThread { showHeartRate(textView, heartRate) }
            }

            override fun onRealtimeReportBloodOxygen(bloodOxygen: BloodOxygen) {
                runOnUiThread { showBloodOxygen(textView, bloodOxygen) }
            }

            override fun onDail(dailNumber: String) {
                runOnUiThread { showDialNumber(textView, dailNumber) }
            }

            override fun onHugeDataSendPercent(hugeFuncCode: Byte, sendPercent: Int) {
                runOnUiThread { showHugeDataPercent(textView, hugeFuncCode, sendPercent) }
            }

            override fun onFileReceived(filePath: String, fileTransfer: FileTransfer) {
                runOnUiThread { showReceivedFile(textView, filePath, fileTransfer) }
            }

            // Codes 100-103 report link and service setup; 200-206 are requests from the watch.
            // Any other code leaves the view as it is. The extra runOnUiThread for 201 and 202
            // runs at once, because runOnUiThread executes immediately when it is already called
            // on the UI thread.
            private fun handleStatus(status: Int, textView: TextView, activity: ObrevoMainActivity) {
                when (status) {
                    100 -> textView.text = "经典蓝牙spp已经连接成功!"
                    101 -> textView.text = "经典蓝牙spp已经断开连接!"
                    102 -> textView.text = "服务发现成功!"
                    103 -> textView.text = "描述符写(设置通知)成功!"
                    200 -> textView.text = "收到手表消息：拒接此来电"
                    201 -> activity.runOnUiThread { textView.text = "收到手表消息：开启屏幕" }
                    202 -> activity.runOnUiThread { textView.text = "收到手表消息：关闭屏幕" }
                    203 -> textView.text = "收到手表消息：关闭查找手机"
                    204 -> textView.text = "收到手表消息：拍照"
                    205 -> textView.text = "收到手表消息：退出拍照"
                    206 -> textView.text = "收到手表消息：查找手机"
                }
            }

            // Maps the device's result code to a message that shows the function code as two hex
            // digits. For example, function code 0x1A with status 3 shows 0x1a and the
            // not-supported text. Codes not listed leave the view unchanged.
            private fun handleCommandResult(cmdStatusCode: Int, textView: TextView, cmdFuncCode: Byte) {
                when (cmdStatusCode) {
                    0 -> textView.text = "功能码0x" + String.format("%02x", cmdFuncCode) + "命令执行结果：成功！"
                    1 -> textView.text = "功能码0x" + String.format("%02x", cmdFuncCode) + "命令执行结果：执行失败——命令传参有问题，请检查参数！"
                    2 -> textView.text = "功能码0x" + String.format("%02x", cmdFuncCode) + "命令执行结果：执行失败——权限问题，请检查权限！"
                    3 -> textView.text = "功能码0x" + String.format("%02x", cmdFuncCode) + "命令执行结果：执行失败——对端设备不支持该命令/功能！"
                    4 -> textView.text = "功能码0x" + String.format("%02x", cmdFuncCode) + "命令执行结果：执行失败——对端设备硬件异常！"
                    5 -> textView.text = "功能码0x" + String.format("%02x", cmdFuncCode) + "命令执行结果：执行失败——对端设备软件异常！"
                    255 -> textView.text = "功能码0x" + String.format("%02x", cmdFuncCode) + "命令执行结果：执行失败——对端设备未知异常！"
                }
            }

            // Shows diastolic before systolic, both in mmHg, and replaces whatever the view held.
            private fun showBloodPressure(textView: TextView, bloodPressure: BloodPressure) {
                textView.text = "收到手表实时上报的血压：舒张压：" + bloodPressure.diastolicPressure + "mmHg，收缩压：" + bloodPressure.systolicPressure + "mmHg"
            }

            private fun showHeartRate(textView: TextView, heartRate: Int) {
                textView.text = "收到手表实时上报的心率：" + heartRate + "次/分"
            }

            // Vein saturation is printed before artery saturation, each followed by a percent
            // sign.
            private fun showBloodOxygen(textView: TextView, bloodOxygen: BloodOxygen) {
                textView.text = "收到手表实时上报的血氧饱和度：静脉血氧饱和度：" + bloodOxygen.veinBloodOxygen + "%，动脉血氧饱和度：" + bloodOxygen.arteryBloodOxygen + "%"
            }

            private fun showDialNumber(textView: TextView, dialNum: String) {
                textView.text = "收到手表拨号请求：要拨打的电话号码为：$dialNum"
            }

            // The percent is shown exactly as reported; nothing here clamps it or tracks when the
            // transfer completes.
            private fun showHugeDataPercent(textView: TextView, cmdFuncCode: Byte, sendPercent: Int) {
                textView.text = "正在传输大数据（功能码：0x" + String.format("%02x", cmdFuncCode) + "），传输进度：" + sendPercent + "%"
            }

            // Shows only the reported path and the FileTransfer name, type and size. Unlike the
            // onReportFile handler above, this callback does not touch imageView.
            private fun showReceivedFile(textView: TextView, filePath: String, fileTransfer: FileTransfer) {
                textView.text = "收到对端发来的文件：文件[路径：$filePath],[名称：" + fileTransfer.fileName + "],[类型：" + fileTransfer.fileType + "],[大小：" + fileTransfer.fileSize + "]"
            }
        })

        // 与手表配对并连接
        sppWatch?.createBondAndConnectDevice("asdfasdf")
        // Set right after the connect request, so this text stays until the first status callback
        // replaces it.
        textView.text = "连接设备：" + sppWatch?.address
    }


    /**
     * scanDuration, connectAfterScan and attMtu are fixed at 0 or false, so every scan and
     * advertise uses those values; attMtu 0 keeps the link's default MTU.
     */
    val scanDuration = 0
    val connectAfterScan = false
    val attMtu = 0
    var remark: String?=null

    /**
     * One-argument instance form of the companion's showStatusText(tvStatus, self). Both copy
     * logText into the view they are given.
     */
    fun showStatusText(tv: TextView) {
        tv.text = logText
    }

    /**
     * Turns the screen on through sppWatch, the classic-Bluetooth watch. screenOnClick does the
     * same through bleWatch, and the companion setScreenOn through lapTop. A null sppWatch makes
     * the == true test fail, so the failure text shows.
     */
    fun onScreenOnClick(textView: TextView) {
        showMessage("")
        LogUtil.i("set watch/phone screen on !")
        showMessage(if (sppWatch?.setScreenOn(true) == true) "调用点亮屏幕接口成功" else "调用点亮屏幕接口失败")
        runOnUiThread { showStatusText(textView) }
    }

    /**
     * Same copy as showStatusText; onSendAppRemindInfoClick uses this one.
     */
    fun showStatusTextAgain(tv: TextView) {
        tv.text = logText
    }

    /**
     * SPP version of onAppRemindClick. It sends type 3 with a fixed text through sppWatch and
     * shows a single result line.
     */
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

    /**
     * Sets up the simulated Wi-Fi-with-BLE device and starts advertising for it. A new
     * DeviceWifiWithBle replaces any earlier one. It receives attMtu, starts its GATT server, has
     * automatic Wi-Fi joining turned off, and gets WifiDebugStatusListener.
     * onConnectClick(activity, ...) later installs its own listener on this same object.
     */
    fun onStartAdvertiseClick(textView: TextView) {
        wifiWithBleDevice = DeviceWifiWithBle("null", applicationContext)
        LogUtil.i("tv adv 赋值")
        wifiWithBleDevice?.setAttMTU(attMtu)
        LogUtil.i("tv adv 设置mtu")
        wifiWithBleDevice?.startGattServer()
        wifiWithBleDevice?.setAutoConnectWifi(false)
        wifiWithBleDevice?.setOnStatusChangeListener(WifiDebugStatusListener(textView, this))
        showMessage("")
        // stop any running scan before advertising
        BleScanTool(applicationContext).stopScan()
        // startTvAdvertise sets the advertised device name and starts AdvertiseTool. The status
        // text is written right after it returns.
        startTvAdvertise()
        textView.text = logText + "开始ble蓝牙广播！"
    }

    /**
     * Stops only the AdvertiseTool advertisement. wifiWithBleDevice keeps its object.
     */
    fun onStopAdvertiseClick(textView: TextView) {
        showMessage("")
        AdvertiseTool.stopAdvertising()
        textView.text = logText + "停止ble蓝牙广播！"
    }

    /**
     * Scans for BLE product sub-type 7 at the -60 RSSI floor and passes results to
     * ScanResultHandler with the view. setIsNeedAllScanResult(false) is applied before each start
     * on the shared bleScanTool, as in the other two BLE scan handlers.
     */
    fun onStartScanClick(textView: TextView) {
        showMessage("")
        val filter = BleScanFilter()
        filter.productSubTypeList = arrayListOf<Byte>(7)
        filter.minRssi = minRssi
        textView.text = logText + "开始ble扫描！"
        bleScanTool!!.setIsNeedAllScanResult(false)
        bleScanTool!!.startScanAndConnect(connectAfterScan, filter, false, 2, ScanResultHandler(this, textView))
    }

    /**
     * Stops the shared bleScanTool scan, whichever of the three BLE scan handlers started it.
     */
    fun onStopScanClick(textView: TextView) {
        showMessage("")
        bleScanTool!!.stopScan()
        textView.text = logText + "已停止ble scan！"
    }

    /**
     * Runs automatic network setup through bleScanTool. The Wi-Fi event callback is registered
     * before autoConnect, so events raised during this run already reach it. The two lambdas
     * passed to autoConnect report success with the remote MAC and IP, or failure with the same
     * values plus a reason code.
     */
    fun onAutoConnectClick(textView: TextView) {
        textView.text = "自动组网（从ble连接到ble交互关键信息到组网）"
        bleScanTool!!.setWifiConnectEventCallback { wifiInfo: WifiInfo ->
            LogUtil.i("setWifiConnectEventCallback  wifiInfo: $wifiInfo")
            runOnUiThread { textView.text = "tv 连接wifi成功，wifiInfo: $wifiInfo" }
        }
        // deviceInfo is forced non-null here while bleScanResult may be passed as null; the success
        // and failure callbacks both hop to the UI thread before touching the view.
        bleScanTool!!.autoConnect(true, deviceInfo!!, bleScanResult, { remoteMac: String?, remoteIp: String? ->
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
        // to ScanResultSimpleHandler rather than ScanResultHandler.
        filter.productSubTypeList = arrayListOf<Byte>(13, 7)
        filter.minRssi = minRssi
        textView.text = logText + "开始ble扫描！"
        bleScanTool!!.setIsNeedAllScanResult(false)
        // ScanResultSimpleHandler receives only the activity, not the TextView passed to this
        // handler.
        bleScanTool!!.startScanAndConnect(connectAfterScan, filter, false, 2, ScanResultSimpleHandler(this))
    }

    val numberA = 85355

    val numberC = 50


    val numberD = 20

    val numberE = 19000

    val numberF = 80000

    val numberG = 0x4000

    // Log text shown in the status TextView


    fun updateLogText(view: TextView,activity: ObrevoMainActivity){
        view.text = activity.logText
    }

    /**
     * Asks wifiWithBleDevice for the peer's phone-clone info. The callback can run with partial
     * data. Only the call with isFinish true is added to logText and shown; earlier calls are just
     * logged.
     */
    fun onGetPhoneCloneClick(activity: ObrevoMainActivity, tv: TextView,view:View){
        // 请求获取对端的phoneClone, 结果将会在回调里面通知出来
        activity.appendLog("")
        activity.wifiWithBleDevice?.getPhoneCloneInfo { phoneCloneInfo, isFinish ->
            LogUtil.i("phoneCloneInfo:${phoneCloneInfo.phoneCloneInfo}  isFinish:${isFinish}")
            if (isFinish) {
                // logText was cleared on click, so the shown result begins with a newline.
                activity.appendLog("${activity.logText}\n对端的phoneClone信息：${phoneCloneInfo.phoneCloneInfo} ")
                (activity as AppCompatActivity).runOnUiThread {
                    tv.text = activity.logText
                }
            }
        }
    }

    /**
     * Sends a fixed PhoneCloneInfo to the peer through wifiWithBleDevice. The send's result is not
     * read, so the sent line is added and shown in every case.
     */
    fun onSendPhoneCloneClick(activity: ObrevoMainActivity, tv: TextView,view:View){
        // 请求发送我们自己的phoneClone给对端
        activity.appendLog("")
        LogUtil.e("in btn_sendPhoneClonerInfo, tv is ${activity.wifiWithBleDevice}")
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

    /**
     * Reads the peer's current Wi-Fi info. As with the phone-clone query, only the callback with
     * isFinish true is appended and shown.
     */
    fun onGetWifiInfoClick(activity: ObrevoMainActivity, tv: TextView,view:View){
        activity.appendLog("")
        activity.wifiWithBleDevice?.getCurrentWifiInfo { wifiInfo,isFinish->
            LogUtil.i("wifiInfo:${wifiInfo.wifiInfo}  isFinish:${isFinish}")
            if (isFinish){
                activity.appendLog("${activity.logText}\n对端当前的wifi信息：${wifiInfo.wifiInfo} ")
                (activity as AppCompatActivity).runOnUiThread {
                    tv.text = activity.logText
                }
            }
        }
    }

    /**
     * Overload for the Wi-Fi-with-BLE device, told apart from the SPP onConnectClick by its
     * parameter types. It installs a listener that answers each peer question in the 300-311 range
     * with fixed values, then connects. Codes 100-103 write the view directly, while the 3xx cases
     * post their text through runOnUiThread.
     */
    fun onConnectClick(activity: ObrevoMainActivity, tv: TextView,view:View) {
        // A device that onStartAdvertiseClick never created leaves the address null, and a null
        // address fails this check.
        if (!BluetoothAdapter.checkBluetoothAddress(activity.wifiWithBleDevice?.address)) {
            tv.text = "要连接的 tv mac不合法：" + activity.wifiWithBleDevice?.address
            return
        }
        activity.wifiWithBleDevice?.setOnStatusChangeListener(object : OnStatusChangeListener {
            // 1xx: GATT connection state, 3xx: requests from the peer
            override fun statusChange(status: Int) {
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

                    // The reply is sent from the callback thread right after the text is posted.
                    // The WifiInfo fields are fixed sample values, and the same values are sent
                    // again inside the 309 answer.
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

                    // Answers the connection-type question with both bytes set to 0.
                    301 -> {
                        (activity as AppCompatActivity).runOnUiThread {
                            tv.text = "对端询问我们后续连接方式是什么"
                        }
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

                    // Only shows the question; no ssidInfo is sent back in this case.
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
                        // The P2P answer repeats the MAC, IP and frequency sent in the 302, 303
                        // and 305 answers, with 5G support set to true as in 304.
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
                        // The Support5GAndMac argument comes before the WifiInfo argument here;
                        // it carries the same MAC address as the 307 answer.
                        activity.wifiWithBleDevice?.sendWifiInfoAndSupport5GAndMac(
                            Support5GAndMac(true, "11:22:33:DD:EE:FF"),
                            WifiInfo(
                                true, "9c:06:1b:53:bb:40", -56, 96,
                                5785, 60, "192.168.49.56", "192.168.49.1", 3.toByte(), "AP12", "12345678"
                            )
                        )
                    }

                    // As with 306, the question is only shown and nothing is sent back.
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
                        // 0x1FB9 is 8121 in decimal.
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

            // Appends the peer's Wi-Fi info to logText and posts the whole text to the view.
            override fun onWifiEventChange(wifiInfo: WifiInfo) {
                activity.appendLog("${activity.logText}\n对端发来wifi信息：$wifiInfo ")
                (activity as AppCompatActivity).runOnUiThread {
                    tv.text = activity.logText
                }
            }

            // Unlike the Wi-Fi and port reports, this one replaces logText instead of appending,
            // so earlier lines drop out of the view.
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
        // connect runs after the listener is in place, so the first status change already reaches
        // it. The text set below stays until a status replaces it.
        activity.wifiWithBleDevice?.connect()
        tv.text = "连接设备：${activity.wifiWithBleDevice?.address}"
    }

    /**
     * Writes the text first and then disconnects. With wifiWithBleDevice null, this only changes
     * the text.
     */
    fun onDisconnectClick(tv: TextView,activity: ObrevoMainActivity,view:View){
                    tv.text = "断开连接！"
                    activity.wifiWithBleDevice?.disconnect()
    }



    // Queries the connected device's Wi-Fi, P2P and BLE details and starts a BLE scan,
    // showing each result in a text view.

    private fun setInfoText(str: String) {
        // Plain replacement of logText. The query handlers below clear with it on click, then
        // rebuild by putting the current value in front in their callbacks.
        logText = str
    }

    //  获取当前已连接的wifi信息
    private fun queryCurrentWifiInfo(textView: TextView) {
        // Asks for the peer's Wi-Fi info together with its 5G support and MAC. The result is shown
        // once isFinish is true.
        setInfoText("")
        wifiWithBleDevice?.getCurrentWifiInfoAndSupport5GAndMac { wifiInfoAndApStaInfoModel: WifiInfoAndSupport5GAndMacModel, isFinish ->
            LogUtil.i("wifiInfo:${wifiInfoAndApStaInfoModel.wifiInfo} apStaInfo: ${wifiInfoAndApStaInfoModel.support5GAndMac}  isFinish:$isFinish")
            // 只有isFinish = true时，获取到的数据才是完整的
            if (isFinish) {
                setInfoText("$logText\n对端当前的wifi信息：${wifiInfoAndApStaInfoModel.wifiInfo} \n对端的apSta信息：${wifiInfoAndApStaInfoModel.support5GAndMac} ")
                runOnUiThread {
                    textView.text = logText
                }
            }
        }
    }

    // 获取p2p信息
    private fun queryP2pInfo(textView: TextView) {
        setInfoText("")
        // This callback has no finish flag, so each call appends another P2P block to logText and
        // shows it.
        wifiWithBleDevice?.getP2pInfo { p2pInfo ->
            LogUtil.i(
                "P2P INFO: isSupport5G:${p2pInfo.isSupport5G}  " +
                        "macAddress:${p2pInfo.macAddress} " +
                        "staticIP:${p2pInfo.staticIP} " +
                        "frequency:${p2pInfo.frequency}"
            )
            setInfoText("$logText\n对端当前的P2P INFO: isSupport5G:${p2pInfo.isSupport5G}  " +
                    "macAddress:${p2pInfo.macAddress} " + "\nstaticIP:${p2pInfo.staticIP} " + "frequency:${p2pInfo.frequency}")
            runOnUiThread {
                textView.text = logText
            }
        }
    }

    /**
     * Asks whether the peer supports 5G and for its MAC address. Each callback appends one line
     * and shows the whole text.
     */
    private fun querySupport5GAndMac(textView: TextView) {
        setInfoText("")
        // 获取对端是否支持5G及mac地址
        wifiWithBleDevice?.getSupport5GAndMac { support5GAndMac ->
            LogUtil.i(
                "SUPPORT5G_AND_MAC INFO: isSupport5G:${support5GAndMac.isSupport5G}  " +
                        "staticIP:${support5GAndMac.macAddress}"
            )
            setInfoText("$logText\n对端SUPPORT5G_AND_MAC INFO: " +
                    "对端是否支持5G：${support5GAndMac.isSupport5G}," +
                    "对端的mac地址：${support5GAndMac.macAddress}")
            runOnUiThread {
                textView.text = logText
            }
        }
    }

    // 获取对端的ssid信息
    private fun querySsidInfo(textView: TextView) {
        setInfoText("")
        // Only the call with isFinish true adds the ssid text; earlier partial calls are logged
        // only.
        wifiWithBleDevice?.getSsidInfo { ssidInfoModel, isFinish ->
            LogUtil.i("ssidInfo:${ssidInfoModel.ssidInfo}")
            // isFinish 是否结束直接的数据交互
            if (isFinish) {
                setInfoText("$logText\n对端ssidInfo：${ssidInfoModel.ssidInfo}")
                runOnUiThread {
                    textView.text = logText
                }
            }
        }
    }

    // 获取对端的Frequency(频率)
    private fun queryFrequency(textView: TextView) {
        setInfoText("")
        // Each reported frequency is appended with an Mhz suffix and shown.
        wifiWithBleDevice?.getFrequency { frequency ->
            LogUtil.i("frequency:$frequency")
            setInfoText("$logText\n对端所在频率：${frequency}Mhz")
            runOnUiThread {
                textView.text = logText
            }
        }
    }

    // 获取对端是否支持5G
    private fun queryIsSupport5G(textView: TextView) {
        setInfoText("")
        wifiWithBleDevice?.getIsSupport5G { isSupport5G ->
            LogUtil.i("isSupport5G:$isSupport5G")
            setInfoText("$logText\n对端是否支持5G：$isSupport5G")
            runOnUiThread {
                textView.text = logText
            }
        }
    }

    // 获取对端的ip地址
    private fun queryIpAddress(textView: TextView) {
        setInfoText("")
        wifiWithBleDevice?.getIpAddress { ipAddress ->
            LogUtil.i("ipAddress:$ipAddress")
            setInfoText("$logText\n对端ip地址：$ipAddress")
            runOnUiThread {
                textView.text = logText
            }
        }
    }

    // 获取对端的Mac地址
    private fun queryMacAddress(textView: TextView) {
        setInfoText("")
        wifiWithBleDevice?.getMacAddress { macAddress ->
            LogUtil.i("macAddress:$macAddress")
            setInfoText("$logText\n对端mac地址：$macAddress")
            runOnUiThread {
                textView.text = logText
            }
        }
    }

    // 获取接下来的wifi连接类型
    private fun queryWifiConnectType(textView: TextView) {
        setInfoText("")
        wifiWithBleDevice?.getTheFollowingWifiConnectType { wifiType ->
            LogUtil.i("wifiConnectType:$wifiType")
            setInfoText("$logText\n接下来的wifi连接方式：$wifiType")
            runOnUiThread { textView.text = logText }
        }
    }

    /**
     * Disconnects bleWatch if a GATT link is up, then starts a BLE scan for product sub-types 0
     * and 1 with BleScanCallback. The disconnect note stays in logText, so the view reads the note
     * followed by the scan-start text.
     */
    private fun startBleScan(textView: TextView) {
        setInfoText("")
        // 验证是否已连接对耳机
        if (bleWatch?.mIsGattConnect == true) {
            setInfoText("当前已连接，先要断开连接，")
            bleWatch?.disconnect()
        }
        // As in startClassicScan, the label on minRssi picks the activity's -60 over the filter's
        // own property.
        val filter = BleScanFilter().apply {
            // 支持的产品子类型
            productSubTypeList = arrayListOf<Byte>(0, 1)
            minRssi = this@ObrevoMainActivity.minRssi
        }
        textView.text = "${logText}开始ble扫描！"
        bleScanTool!!.setIsNeedAllScanResult(false)
        bleScanTool!!.startScanAndConnect(
            connectAfterScan, filter, false, 2, BleScanCallback(this)
        )
    }




    /**
     * Stops the BLE scan and checks bleWatch's address. If the address passes, it installs a
     * listener whose every callback posts to the UI thread, then connects. With an invalid or
     * missing address, only the error text is shown and no listener is set.
     */
    @SuppressLint("MissingPermission")
    fun connectWatch(
        tvShow: TextView,
        btnStartSppServer: View
    ) {
        // The scan stops before the address check, so even a rejected address ends scanning.
        bleScanTool!!.stopScan()
        if (!BluetoothAdapter.checkBluetoothAddress(bleWatch?.address)) {
            tvShow.text = "要连接的手表mac不合法：${bleWatch?.address}"
        } else {
            bleWatch?.setOnStatusChangeListener(object : OnStatusChangeListener {
                override fun statusChange(status: Int) {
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


                            // This code already runs on the UI thread, so the inner runOnUiThread
                            // runs at once.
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
                // Same result-code table as the SPP handleCommandResult; 0xFF here is the 255 case
                // there.
                override fun statusCommandExecuteResult(func: Byte, status: Int) {
                    runOnUiThread {
                        when (status) {
                            0 -> {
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
            // connect comes after the listener is set, so early status changes reach it. The text
            // below stays until one replaces it.
            bleWatch?.connect()
            tvShow.text = "连接设备：${bleWatch?.address}"
        }
    }

    // Handlers that query the connected watch for its features, model, firmware version,
    // battery level and step data, and show each answer in a text view.

    val statusCode = 0



    @JvmField
    val requestCode: Int = 0x01 //request code





    // Click handlers that start blood pressure, blood oxygen, watch desktop and continued-send
    // queries on the watch, and the callbacks that write each result into the screen text.

    private fun onBloodPressureClick(textView: TextView) {
        // Clearing here keeps results from an earlier query out of the text. If bleWatch is
        // null, no query starts and the screen is left unchanged.
        logText = ""
        // The eight byte arguments are sent as given. A record whose bloodPressureList is null
        // adds only its header line.
        bleWatch?.getBloodPressureInfo(
            0x15,
            0x05,
            0x03,
            0x06,
            0x15,
            0x05,
            0x04,
            0x0C
        ) { bloodPressureInfo: BloodPressureModel, isFinish ->
            LogUtil.i("bloodPressureInfo:$bloodPressureInfo  isFinish:$isFinish")
            // The callback can run several times before isFinish is true, so each result is
            // appended to logText rather than replacing it. The whole accumulated text is shown
            // each time.
            logText = "$logText\n年月日时：${bloodPressureInfo.year}-${bloodPressureInfo.month}-${bloodPressureInfo.day}-${bloodPressureInfo.hour}, 检测间隔：${bloodPressureInfo.detectInterval}s, 其中："
            // 将血压结果信息设置到UI上
            bloodPressureInfo.bloodPressureList?.forEachIndexed { _, it ->
                logText = "$logText\n舒张压：${it.diastolicPressure},收缩压：${it.systolicPressure}"
            }
            runOnUiThread {
                textView.text = logText
            }
        }
    }

    /**
     * Same flow as onBloodPressureClick, applied to saturation records. logText is cleared, each
     * callback appends a header and one line per reading, and the whole text is posted to the
     * view.
     */
    private fun onBloodOxygenClick(textView: TextView) {
        logText = ""
        bleWatch?.getBloodOxygenInfo(
            0x15,
            0x05,
            0x03,
            0x06,
            0x15,
            0x05,
            0x04,
            0x0C
        ) { bloodOxygenInfo: BloodOxygenModel, isFinish ->
            LogUtil.i("bloodOxygenInfo:$bloodOxygenInfo  isFinish:$isFinish")
            logText =
                "$logText\n年月日时：${bloodOxygenInfo.year}-${bloodOxygenInfo.month}-${bloodOxygenInfo.day}-" +
                        "${bloodOxygenInfo.hour}, 检测间隔：${bloodOxygenInfo.detectInterval}s, 其中："
            // 将血氧结果信息设置到UI上
            bloodOxygenInfo.bloodOxygenList?.forEachIndexed { _, it ->
                logText = "$logText\n静脉血氧饱和度：${it.veinBloodOxygen},动脉血氧饱和度：${it.arteryBloodOxygen}"
            }
            runOnUiThread {
                textView.text = logText
            }
        }
    }

    /**
     * Each callback appends a feature block and a settings block. Either part can be null, and the
     * safe calls then print null for every field in that block. The picture formats print as a hex
     * string through DataTransformUtil when present.
     */
    private fun onWatchDesktopClick(textView: TextView) {
        logText = ""
        bleWatch?.getWatchDesktopFeatureAndSetting { watchDesktop: WatchDeskTopModel, isFinish ->
            LogUtil.i("watchDesktop:$watchDesktop  isFinish:$isFinish")
            // 设置支持的特征相关数据
            val watchDeskTopSupportFeature = watchDesktop.watchDeskTopSupportFeature
            logText =
                "$logText\n表盘支持的特征：\n" +
                        "表盘支持的风格个数：${watchDeskTopSupportFeature?.maxDestTopStyleNumber}；\n" +
                        "表盘支持的最大字体号：${watchDeskTopSupportFeature?.maxFontSize}；\n" +
                        "表盘支持的字体风格个数：${watchDeskTopSupportFeature?.maxFontStyleNumber}；\n" +
                        "表盘自带图片个数：${watchDeskTopSupportFeature?.maxSelfPictureNumber}；\n" +
                        "表盘支持的最大水平像素：${watchDeskTopSupportFeature?.maxHorizontalPixel}；\n" +
                        "表盘支持的最大垂直像素：${watchDeskTopSupportFeature?.maxVerticalPixel}；\n" +
                        "表盘支持的最大图片大小：${watchDeskTopSupportFeature?.maxPictureSize}byte；\n" +
                        "表盘支持的图片格式：${watchDeskTopSupportFeature?.supportPictureFormatsType?.let { DataTransformUtil.toHEXString(it) }}；"
            // 设置当前使用的表盘
            val watchDeskTopSetting = watchDesktop.watchDeskTopSetting
            // The settings block is added in the same callback right after the feature block, so
            // every report grows the text by both.
            logText =
                "$logText\n表盘当前的设置：\n" +
                        "表盘当前风格序号：${watchDeskTopSetting?.curDestTopStyleIndex}；\n" +
                        "表盘当前字体号：${watchDeskTopSetting?.curFontSize}；\n" +
                        "表盘当前字体风格序号：${watchDeskTopSetting?.curFontStyleIndex}；\n" +
                        "表盘当前使用的自带图片序号：${watchDeskTopSetting?.curSelfPictureIndex}；\n" +
                        "表盘当前图片的水平像素：${watchDeskTopSetting?.curHorizontalPixel}；\n" +
                        "表盘当前图片的垂直像素：${watchDeskTopSetting?.curVerticalPixel}；\n" +
                        "表盘当前图片大小：${watchDeskTopSetting?.curPictureSize}byte；\n" +
                        "表盘当前图片格式：${watchDeskTopSetting?.curPictureFormatType}；"
            runOnUiThread {
                textView.text = logText
            }
        }
    }

    // 获取断点续传信息
    private fun onContinueSendInfoClick(textView: TextView) {
        // This callback assigns logText instead of appending, so the view always shows only the
        // latest report. The function code is padded to two hex digits; a code of 0x70 would print
        // as 70.
        logText = ""
        bleWatch?.getContinueSendInfo(0X70) { continueSendInfoModel: ContinueSendInfoModel, isFinish ->
            LogUtil.i("getContinueSendInfo :$continueSendInfoModel, isFinish is $isFinish")
            logText =
                "获取断点续传信息：\n" +
                        "续传功能码(十六进制)：0x${String.format("%02x", continueSendInfoModel.functionCode)}；\n" +
                        "完整数据包大小（如果是文件，则是文件大小）：${continueSendInfoModel.wholeDataSize}；\n" +
                        "已接收的数据大小：${continueSendInfoModel.receivedDataSize}；"
            runOnUiThread {
                textView.text = logText
            }
        }
    }


    // Button handlers: each one calls a watch interface, logs the result and refreshes the log view.

    // Click handlers for the device test buttons: each one calls a device command, records the
    // outcome text and then shows the collected text in the given result view.

    fun onSetLanguageClick(textView: TextView) {
        // setResultText with an empty string clears logText. The single result line added below
        // then carries a trailing newline.
        setResultText("")
        LogUtil.i("set btn_setLanguage !")

        // A null bleWatch gives false through the elvis, so the failure text shows.
        val result = bleWatch?.setLanguage("pt") ?: false

        if (result) {
            setResultText("调用设置语言接口成功\n语言：pt(葡萄牙语)")
        } else {
            setResultText("调用设置语言接口失败")
        }

        runOnUiThread { textView.text = logText }
    }

    fun onHeartRateDetectClick(textView: TextView) {
        setResultText("")
        LogUtil.i("set btn_heartRateDetect !")

        // The success text restates the seven arguments as this handler reads them, so it has to
        // be edited together with them.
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

        // The success text reads the four numbers after the switch as a window from 15:30 to
        // 16:10.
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

        // (-1).toByte() is the byte 0xFF, and it is sent as the app type.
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

        // Same argument layout as setHeartRateDetect, here with a 600-second interval and
        // real-time reporting turned on, as the success text states.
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

        // The success text reads the four values as gender, age, height in cm and weight in kg.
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

        // Eight arguments, which the success text lists as switch, start time, end time, cycle in
        // hours, interval in seconds and reminder count.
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

        // Same layout as setDrinkRemind, with a different window, a 24-hour cycle and four
        // reminders.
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

        // The success text treats each -1 as leave unchanged, so only the style index 2 is meant
        // to change.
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

        // Same layout as setHeartRateDetect, with real-time reporting turned on.
        val success = bleWatch?.setBloodOxygenDetect(true, 0, 0, 0, 0, 900, true) ?: false

        if (success) {
            setResultText("调用设置血氧检测接口成功\n检测开关：开；开始时间：0:0；结束时间：0:0；检测间隔：900s；实时上报开关：开")
        } else {
            setResultText("调用设置血氧检测接口失败")
        }

        runOnUiThread { textView.text = logText }
    }

    fun onRestoreFactoryClick(textView: TextView) {
        setResultText("")
        LogUtil.i("set btn_restoreFactory !")

        // Takes no arguments. Only the call's Boolean return value is shown.
        val success = bleWatch?.setRestoreFactory() ?: false

        if (success) {
            setResultText("调用设置手表恢复出厂接口成功")
        } else {
            setResultText("调用设置手表恢复出厂接口失败")
        }

        runOnUiThread { textView.text = logText }
    }

    /**
     * An empty string clears logText; any other text is appended with a newline. For example,
     * calls with A and then B leave A\nB\n. The handlers above call it once with an empty string
     * and once with the result.
     */
    private fun setResultText(text: String) {
        if (text.isEmpty()) {
            logText = ""
        } else {
            logText += "$text\n"
        }
    }


    // Part of ObrevoMainActivity: initControls wires the debug buttons to these handlers, in
    // button order; the alarm-clock and file-picker actions are below.
    // fun startWifiScan(self : ObrevoMainActivity, tvStatus: TextView, view: View)
    // fun startP2pServer(self : ObrevoMainActivity, tvStatus: TextView, view: View)
    // fun stopP2pGroup(self : ObrevoMainActivity, tvStatus: TextView, view: View)
    // fun startP2pInfoScan(self : ObrevoMainActivity, tvStatus: TextView, view: View)
    // fun stopP2pInfoScan(self : ObrevoMainActivity, tvStatus: TextView, view: View)
    // fun disconnectP2p(self : ObrevoMainActivity, tvStatus: TextView, view: View)
    // fun sendMotionEvent(self : ObrevoMainActivity, tvStatus: TextView, view: View)
    // fun sendKeyEvent(self : ObrevoMainActivity, tvStatus: TextView, view: View)
    // fun sendCastControlInfo(self : ObrevoMainActivity, tvStatus: TextView, view: View)
    // fun setScreenOn(self : ObrevoMainActivity, tvStatus: TextView, view: View)
    // fun sendLapTopTcpData(textView: TextView, v: View)
    // fun sendLapTopAppRemindInfo(textView: TextView, v: View)
    // fun sendLapTopThumbnail(textView: TextView, v: View)
    // fun sendUdpBroadcastToNotes(textView: TextView, v: View)
    // fun sendUdpToPhone(textView: TextView, v: View)
    // fun startPhoneCloneAdvertising(textView: TextView, v: View)
    // fun stopPhoneCloneAdvertising(textView: TextView, v: View)
    // fun startPhoneCloneScan(textView: TextView, v: View)
    // fun stopPhoneCloneScan(textView: TextView, v: View)
    // fun startSppAdvertise(textView: TextView, v: View)
    // fun stopClassicBtAdvertise(textView: TextView, v: View)
    // fun startClassicScan(textView: TextView, v: View)
    // fun stopClassicScan(textView: TextView, v: View)
    // fun onConnectClick(textView: TextView, view: View?)
    // fun onScreenOnClick(textView: TextView)
    // fun onSendAppRemindInfoClick(textView: TextView)
    // fun onStartAdvertiseClick(textView: TextView)
    // fun onStopAdvertiseClick(textView: TextView)
    // fun onStartScanClick(textView: TextView)
    // fun onStopScanClick(textView: TextView)
    // fun onAutoConnectClick(textView: TextView)
    // fun onStartMultiTypeScanClick(textView: TextView)
    // fun onConnectClick(activity: ObrevoMainActivity, tv: TextView, view:View)
    // fun onDisconnectClick(tv: TextView, activity: ObrevoMainActivity, view:View)
    // fun onSendPhoneCloneClick(activity: ObrevoMainActivity, tv: TextView, view:View)
    // fun onGetPhoneCloneClick(activity: ObrevoMainActivity, tv: TextView, view:View)
    // fun onGetWifiInfoClick(activity: ObrevoMainActivity, tv: TextView, view:View)
    // fun queryWifiConnectType(textView: TextView)
    // fun queryMacAddress(textView: TextView)
    // fun queryIpAddress(textView: TextView)
    // fun queryIsSupport5G(textView: TextView)
    // fun queryFrequency(textView: TextView)
    // fun querySsidInfo(textView: TextView)
    // fun querySupport5GAndMac(textView: TextView)
    // fun queryP2pInfo(textView: TextView)
    // fun queryCurrentWifiInfo(textView: TextView)
    // fun startBleScan(textView: TextView)
    // fun connectWatch(tvShow: TextView, btnStartSppServer: View)
    // fun showFeatureSupport(activity: ObrevoMainActivity, textView: TextView, token: View)
    // fun showModelInfo(activity: ObrevoMainActivity, textView: TextView, token: View)
    // fun showVersionInfo(activity: ObrevoMainActivity, textView: TextView, token: View)
    // fun showBatteryInfo(activity: ObrevoMainActivity, textView: TextView, token: View)
    // fun showStepInfo(activity: ObrevoMainActivity, textView: TextView, token: View)
    // fun onSportInfoClick(activity: ObrevoMainActivity, textLog: TextView, view: View?)
    // fun onHeartRateClick(activity: ObrevoMainActivity, text: TextView, view: View?)
    // fun onSettingDataClick(activity: ObrevoMainActivity, text: TextView, view: View?)
    // fun onSleepInfoClick(activity: ObrevoMainActivity, text: TextView, view: View?)
    // fun onBloodPressureClick(textView: TextView)
    // fun onBloodOxygenClick(textView: TextView)
    // fun onWatchDesktopClick(textView: TextView)
    // fun onContinueSendInfoClick(textView: TextView)
    // fun readContactorInfoClick(main: ObrevoMainActivity, tvLog: TextView, v: View?)
    // fun screenOnClick(main: ObrevoMainActivity, tvLog: TextView, v: View)
    // fun addContactorClick(main: ObrevoMainActivity, tvLog: TextView, v: View)
    // fun deleteContactorClick(main: ObrevoMainActivity, tvLog: TextView, v: View)
    // fun femaleCycleClick(main: ObrevoMainActivity, tvLog: TextView, v: View)
    // fun meteorologyClick(main: ObrevoMainActivity, tvLog: TextView, v: View)
    // fun weatherClick(main: ObrevoMainActivity, tvLog: TextView, v: View)
    // fun sportTargetClick(main: ObrevoMainActivity, tvLog: TextView, v: View)
    // fun unitClick(main: ObrevoMainActivity, tvLog: TextView, v: View)
    // fun gestureSwitchClick(main: ObrevoMainActivity, tvLog: TextView, v: View)
    // fun remindModeClick(main: ObrevoMainActivity, tvLog: TextView, v: View)
    // fun timeClick(main: ObrevoMainActivity, tvLog: TextView, v: View)
    // fun onSetLanguageClick(textView: TextView)
    // fun onHeartRateDetectClick(textView: TextView)
    // fun onRaiseWristScreenOnClick(textView: TextView)
    // fun onFindDeviceClick(textView: TextView)
    // fun onAppRemindClick(textView: TextView)
    // fun onBloodPressureDetectClick(textView: TextView)
    // fun onDoNotDisturbClick(textView: TextView)
    // fun onUserInfoClick(textView: TextView)
    // fun onDrinkRemindClick(textView: TextView)
    // fun onSedentaryRemindClick(textView: TextView)
    // fun onWatchDeskTopClick(textView: TextView)
    // fun onBloodOxygenDetectClick(textView: TextView)
    // fun onRestoreFactoryClick(textView: TextView)
    // fun setAlarmClockClick(activity: ObrevoMainActivity, textView: TextView, view: View)
    // fun openFilePicker(activity: ObrevoMainActivity, button: View)
    // fun openImagePicker(activity: ObrevoMainActivity, button: View)
    // fun showAlarmClockResult(textView: TextView, activity: ObrevoMainActivity)
    // fun showText(text: String)

    val sequenceNumber: Int = 0
    val defaultFlag: Boolean = false
    val defaultMode: Int = 0
    val defaultType: Int = 0
    val defaultLevel: Int = 0
    val defaultIndex: Int = 0
    val defaultCount: Int = 0
    var lastResult: String? = null
    var isScreenOn: Boolean = false
    lateinit var macAddress: String


    /**
     * 该方法去掉了MAC地址的冒号，并设置了设备名称，
     * 然后使用给定的16进制字符串启动广播。
     */
    fun startTvAdvertise() {
        // The colons are stripped before the value becomes the device name, so the 17-character
        // colon form turns into 12 hex digits.
        val rawMacAddress = "02:00:00:aa:bb:cc"
        val macAddressWithoutColons = rawMacAddress.replace(":", "")
        LogUtil.i("TV wifi mac is : $macAddressWithoutColons")

        // AdvertiseTool is an object, so this val only names the same single instance that
        // onStopAdvertiseClick stops.
        val advertiseTool = AdvertiseTool
        advertiseTool.setDeviceName(macAddressWithoutColons)
        advertiseTool.startAdvertisement(
            "010700020212102000", 0x0000, true, 0x0000,
            2, true
        )
    }

    /**
     * Called once from onCreate. It sets the SDK log level, initialises the protocol layer,
     * creates the classic, Wi-Fi, BLE and P2P tools, and binds every button to its handler with
     * the one shared TextView. The tools must exist before any handler that uses them with !! is
     * clicked.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    @SuppressLint("WrongConstant")
    fun initControls(textView: TextView) {
        CommonConstant.DEBUG = LogUtil.LEVEL_INFO
        // InitProtocol.init runs after the log level is set and before any tool is created.
        InitProtocol.init(applicationContext)

        // 初始化各种扫描工具
        classicScanTool = ClassicScanTool(applicationContext)
        wifiScanTool = WifiScanTool(applicationContext)
        bleScanTool = BleScanTool(applicationContext)
        p2pTool = P2pTool(applicationContext)
        bleScanTool ?: return

        // Each listener passes the clicked view as it; handlers that take a View parameter receive
        // it unchanged.
        findViewById<View>(R.id.btn_wifi_scan).setOnClickListener {
            startWifiScan(this, textView, it)
        }
        findViewById<View>(R.id.btn_start_p2pInfo_adv).setOnClickListener {
            startP2pServer(this, textView, it)
        }
        findViewById<View>(R.id.btn_stop_p2pInfo_adv).setOnClickListener {
            stopP2pGroup(this, textView, it)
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
            sendCastControlInfo(this, textView, it)
        }
        findViewById<View>(R.id.btn_setLapTopScreenOn).setOnClickListener {
            setScreenOn(this, textView, it)
        }
        findViewById<View>(R.id.btn_sendLapTopTcpData).setOnClickListener {
            sendLapTopTcpData(textView, it)
        }
        findViewById<View>(R.id.btn_sendLapTopAppInfo).setOnClickListener {
            sendLapTopAppRemindInfo(textView, it)
        }
        findViewById<View>(R.id.btn_sendLapTopThumbnail).setOnClickListener {
            sendLapTopThumbnail(textView, it)
        }
        findViewById<View>(R.id.btn_sendUdpDataToLapTop).setOnClickListener {
            sendUdpBroadcastToNotes(textView, it)
        }
        findViewById<View>(R.id.btn_sendUdpDataToPhone).setOnClickListener {
            sendUdpToPhone(textView, it)
        }

        findViewById<View>(R.id.btn_start_phoneCloneInfo_adv).setOnClickListener {
            startPhoneCloneAdvertising(textView, it)
        }
        findViewById<View>(R.id.btn_stop_phoneCloneInfo_adv).setOnClickListener {
            stopPhoneCloneAdvertising(textView, it)
        }
        findViewById<View>(R.id.btn_start_scan_phoneCloneInfo_adv).setOnClickListener {
            startPhoneCloneScan(textView, it)
        }
        findViewById<View>(R.id.btn_stop_scan_phoneCloneInfo_adv).setOnClickListener {
            stopPhoneCloneScan(textView, it)
        }

        findViewById<View>(R.id.btn_start_discoverable).setOnClickListener {
            startSppAdvertise(textView, it)
        }
        findViewById<View>(R.id.btn_stop_discoverable).setOnClickListener {
            stopClassicBtAdvertise(textView, it)
        }
        findViewById<View>(R.id.btn_start_classic_discovery).setOnClickListener {
            startClassicScan(textView, it)
        }
        findViewById<View>(R.id.btn_stop_classic_discovery).setOnClickListener {
            stopClassicScan(textView, it)
        }
        // SPP overload of onConnectClick, acting on sppWatch.
        findViewById<View>(R.id.btn_connect_classic_watch).setOnClickListener {
            onConnectClick(textView, it)
        }
        findViewById<View>(R.id.btn_setSppWatchScreenOn).setOnClickListener {
            onScreenOnClick(textView)
        }
        findViewById<View>(R.id.btn_sendSppWatchAppInfo).setOnClickListener {
            onSendAppRemindInfoClick(textView)
        }

        findViewById<View>(R.id.btn_start_advertise).setOnClickListener {
            onStartAdvertiseClick(textView)
        }
        findViewById<View>(R.id.btn_stop_advertise).setOnClickListener {
            onStopAdvertiseClick(textView)
        }
        findViewById<View>(R.id.btn_start_scan_ble_tv).setOnClickListener {
            onStartScanClick(textView)
        }
        findViewById<View>(R.id.btn_tv_phone_stop_scan).setOnClickListener {
            onStopScanClick(textView)
        }

        // TV与手机自组网
        findViewById<View>(R.id.btn_auto_group_net).setOnClickListener {
            onAutoConnectClick(textView)
        }

        // Ble 连接部分
        findViewById<View>(R.id.btn_start_scan_phone).setOnClickListener {
            onStartMultiTypeScanClick(textView)
        }
        // Wi-Fi-with-BLE overload of onConnectClick, acting on wifiWithBleDevice.
        findViewById<View>(R.id.btn_ble_connect_tv_phone).setOnClickListener {
            onConnectClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_tv_phone_disconnect).setOnClickListener {
            // onDisconnectClick takes textView before the activity.
            onDisconnectClick(textView, this, it)
        }

        // 手机克隆
        findViewById<View>(R.id.btn_sendPhoneClonerInfo).setOnClickListener {
            onSendPhoneCloneClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_getPhoneClonerInfo).setOnClickListener {
            onGetPhoneCloneClick(this, textView, it)
        }

        // WI-FI 部分
        findViewById<View>(R.id.btn_currentWifiInfo).setOnClickListener {
            onGetWifiInfoClick(this, textView, it)
        }
        findViewById<View>(R.id.btn_theFollowingWifiConnectType).setOnClickListener {
            queryWifiConnectType(textView)
        }
        findViewById<View>(R.id.btn_macAddress).setOnClickListener {
            queryMacAddress(textView)
        }
        findViewById<View>(R.id.btn_ipAddress).setOnClickListener {
            queryIpAddress(textView)
        }
        findViewById<View>(R.id.btn_isSupport5G).setOnClickListener {
            queryIsSupport5G(textView)
        }
        findViewById<View>(R.id.btn_frequency).setOnClickListener {
            queryFrequency(textView)
        }
        findViewById<View>(R.id.btn_ssidInfo).setOnClickListener {
            querySsidInfo(textView)
        }
        findViewById<View>(R.id.btn_support5GAndMac).setOnClickListener {
            querySupport5GAndMac(textView)
        }
        findViewById<View>(R.id.btn_p2pInfo).setOnClickListener {
            queryP2pInfo(textView)
        }
        findViewById<View>(R.id.btn_WifiInfoAndsupport5GAndMac).setOnClickListener {
            queryCurrentWifiInfo(textView)
        }

        // BLE部分
        findViewById<View>(R.id.btn_start_scan_ble_watch).setOnClickListener {
            startBleScan(textView)
        }
        findViewById<View>(R.id.btn_connect_watch).setOnClickListener {
            connectWatch(textView, it)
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
            onBloodPressureClick(textView)
        }
        findViewById<View>(R.id.btn_getBloodOxygen).setOnClickListener {
            onBloodOxygenClick(textView)
        }
        findViewById<View>(R.id.btn_getWatchDesktopSettingFeature).setOnClickListener {
            onWatchDesktopClick(textView)
        }
        findViewById<View>(R.id.btn_getContinueSendInfo).setOnClickListener {
            onContinueSendInfoClick(textView)
        }
        findViewById<View>(R.id.btn_getContactorInfo).setOnClickListener {
            readContactorInfoClick(this, textView, it)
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
            onSetLanguageClick(textView)
        }
        findViewById<View>(R.id.btn_heartRateDetect).setOnClickListener {
            onHeartRateDetectClick(textView)
        }
        findViewById<View>(R.id.btn_RaiseWristScreenOn).setOnClickListener {
            onRaiseWristScreenOnClick(textView)
        }
        findViewById<View>(R.id.btn_findDevice).setOnClickListener {
            onFindDeviceClick(textView)
        }
        findViewById<View>(R.id.btn_setAppRemindInfo).setOnClickListener {
            onAppRemindClick(textView)
        }
        findViewById<View>(R.id.btn_bloodPressureDetect).setOnClickListener {
            onBloodPressureDetectClick(textView)
        }

        findViewById<View>(R.id.btn_setDoNotDisturb).setOnClickListener {
            onDoNotDisturbClick(textView)
        }
        findViewById<View>(R.id.btn_setUserInfo).setOnClickListener {
            onUserInfoClick(textView)
        }
        findViewById<View>(R.id.btn_setDrinkRemind).setOnClickListener {
            onDrinkRemindClick(textView)
        }
        findViewById<View>(R.id.btn_setSedentaryRemind).setOnClickListener {
            onSedentaryRemindClick(textView)
        }
        findViewById<View>(R.id.btn_setWatchDeskTop).setOnClickListener {
            onWatchDeskTopClick(textView)
        }
        findViewById<View>(R.id.btn_bloodOxygenDetect).setOnClickListener {
            onBloodOxygenDetectClick(textView)
        }
        findViewById<View>(R.id.btn_restoreFactory).setOnClickListener {
            onRestoreFactoryClick(textView)
        }

        // 设置闹钟
        findViewById<View>(R.id.btn_setAlarmClock).setOnClickListener {
            setAlarmClockClick(this, textView, it)
        }

        // 普通文件传输 - 选择文件
        findViewById<View>(R.id.btn_setFileTransport).setOnClickListener {
            // The pickers report back through onActivityResult, with request code 112 for this one
            // and 113 for the image picker.
            openFilePicker(this, it)
        }

        // 背景图片传输 - 选择图片文件
        findViewById<View>(R.id.btn_setBackgroundPicture).setOnClickListener {
            openImagePicker(this, it)
        }

    }



    /**
     * Inflates the layout, makes the status view scrollable, keeps the image view for received
     * files, and then wires all controls.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val textView = findViewById<TextView>(R.id.textView)
        // ScrollingMovementMethod lets the single status TextView scroll through long accumulated
        // logText.
        textView.movementMethod = ScrollingMovementMethod.getInstance()

        imageView = findViewById(R.id.imageViewTest)
        initControls(textView)
    }

    /**
     * Reads the DATA column for uri with the given filter and returns the first row's value. An
     * exception, an empty cursor or a null cursor gives null. The finally block closes the cursor
     * on every path.
     */
    private fun queryFilePath(
        context: Context,
        uri: Uri,
        selection: String?,
        selectionArgs: Array<String>?
    ): String? {
        val column = MediaStore.Images.Media.DATA
        val projection = arrayOf(column)
        var cursor: Cursor? = null
        try {
            // 获取ContentResolver
            cursor = context.contentResolver.query(uri, projection, selection, selectionArgs,
                null)
            // This log line already calls moveToFirst, so the cursor sits on its first row before
            // the check below moves there again.
            LogUtil.e("====in isExternalStorageDocument===uri is uri, projection[0] is ${projection[0]}," +
                    "====cursor is ${cursor}=====cursor.moveToFirst() is ${cursor?.moveToFirst()}="
            )
            if (cursor != null && cursor!!.moveToFirst()) {
                // getColumnIndexOrThrow throws when the column is missing, and the catch below
                // turns that into null.
                val columnIndex = cursor!!.getColumnIndexOrThrow(projection[0])
                val absolutePath = cursor!!.getString(columnIndex)
                LogUtil.e("====in isExternalStorageDocument===uri====columnIndex " +
                        "is $columnIndex" +
                        "==absolutePath is ${absolutePath}=="
                )
                return absolutePath
            } else {
                return null
            }
        } catch (e: Exception) {
            return null
        } finally {
            cursor?.close()
        }
    }

    /**
     * 获取文件路径
     *
     * @param context 上下文环境
     */
    fun getFilePathFromUri(context: Context, uri: Uri): String? {
        // DocumentProvider
        var filePath: String? = null
        // Resolves a picked URI to a file system path. Document URIs are split by provider into
        // external storage, downloads and media. Other content URIs query DATA directly, and file
        // URIs use their own path. A URI that matches no branch returns null.
        LogUtil.e("=====uri.authority is ${uri.authority}============uri.scheme is ${uri.scheme}====")
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if ("com.android.externalstorage.documents" == uri.authority) {
                // ExternalStorageProvider
                LogUtil.e("====in isExternalStorageDocument=========")

                val docId = DocumentsContract.getDocumentId(uri)
                // A document id such as primary:Download/a.txt splits into the type primary and
                // the relative path Download/a.txt. That path is appended to the external storage
                // root.
                val split = docId.split(":")
                val type = split[0]

                // Only the primary volume is resolved; any other volume type leaves filePath null.
                if (type.lowercase() == "primary") {
                    LogUtil.e("====in isExternalStorageDocument primary=========")

                    filePath = Environment.getExternalStorageDirectory().absolutePath + "/" + split[1]
                }
            } else if ("com.android.providers.downloads.documents" == uri.authority) {
                // 下载目录
                LogUtil.e("====in isDownloadsDocument=========")

                // Downloads ids are read as numeric row ids in this branch. Each id is appended to
                // the public downloads content URI, and that URI is queried for DATA.
                val id = DocumentsContract.getDocumentId(uri)
                // The downloads document id is parsed as a number; a non-numeric id leaves the
                // path null.
                id.toLongOrNull()?.let { numericId ->
                    val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), numericId)
                    filePath = queryFilePath(context, contentUri, null, null)
                }
            } else if ("com.android.providers.media.documents" == uri.authority) {
                // Media ids look like image:42. The type picks the Images, Video or Audio table,
                // and the part after the colon becomes the _id argument, giving _id=? with
                // argument 42.
                val selection = "_id=?"
                // 图片、视频、音频
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":")
                val type = split[0]

                LogUtil.e("====in isMediaDocument=====type is $type" +
                        "====")

                var contentUri: Uri? = null
                if (type.lowercase() == "image") {
                    LogUtil.e("==isMediaDocument==in image====")
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    LogUtil.e("==isMediaDocument==in image==contentUri is ${contentUri}" +
                            "==")
                } else if (type.lowercase() == "video") {
                    LogUtil.e("==isMediaDocument==in video====")
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if (type.lowercase() == "audio") {
                    LogUtil.e("==isMediaDocument==in audio====")
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }

                // selectionArgs holds the part after the colon as the single _id value.
                val selectionArgs = arrayOf(split[1])
                LogUtil.e("==contentUri is $contentUri, selection is $selection, " +
                        "selectionArgs[0] is ${selectionArgs[0]}=="
                )

                filePath = queryFilePath(context, contentUri!!, selection, selectionArgs)
            }
        } else if (uri.scheme?.lowercase() == "content") {
            // Document URIs were handled above; any other content URI is queried directly. The
            // scheme is compared in lower case, so CONTENT and content both match.
            LogUtil.e("====in isExternalStorageDocument=========")
            filePath = queryFilePath(context, uri, null, null)
        } else if (uri.scheme?.lowercase() == "file") {
            LogUtil.e("====in isExternalStorageDocument=========")
            // A file URI already carries the path.
            filePath = uri.path!!
        }

        return filePath
    }

    var pendingValue: String = ""
    private val mode = 0
    private var filePathGlobal: String = ""
    private var fileChanged: Boolean = false

    /**
     * Handles the two picker results. Request code 112 sends the chosen file to the laptop with
     * fastSendFile; 113 sets it as the watch background picture. Both first resolve the URI to a
     * path and store it in filePathGlobal. The device call then runs in a GlobalScope coroutine,
     * which by default uses a background dispatcher rather than the main thread.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 112 && resultCode == RESULT_OK) {
            val selectedFile = data?.data
            LogUtil.e("Send File: selectedFile.path is ${selectedFile?.path}" +
                    "=====")

            val newFilePath = getFilePathFromUri(applicationContext, selectedFile!!)
            // When no path can be resolved, the method returns and filePathGlobal keeps the
            // previous pick.
            if (newFilePath == null) {
                LogUtil.i("文件路径获取失败!")
                return
            }
            LogUtil.e("Send File: newFilePath is $newFilePath=====")
            LogUtil.e("Send File: filePathGlobal is $filePathGlobal=====")

            // The comparison runs before filePathGlobal is overwritten. It is true when this pick
            // has the same path as the previous one, and false for a first or different pick.
            fileChanged = filePathGlobal == newFilePath
            this.filePathGlobal = newFilePath

            GlobalScope.launch {
                // The coroutine reads filePathGlobal when it runs, not when it was launched.
                if (lapTop?.fastSendFile(this@ObrevoMainActivity.filePathGlobal) == true) {
                    LogUtil.i("文件传输接口调用成功!")
                } else {
                    LogUtil.i("文件传输接口调用失败!")
                }
            }

        } else if (requestCode == 113 && resultCode == RESULT_OK) {
            val selectedFile = data?.data
            LogUtil.e("Send PICTURE: selectedFile.path is ${selectedFile?.path}" +
                    "=====")

            val newFilePath = getFilePathFromUri(applicationContext, selectedFile!!)
            if (newFilePath == null) {
                LogUtil.i("文件路径获取失败!")
                return
            }
            LogUtil.e("Send File: newFilePath is $newFilePath=====")
            LogUtil.e("Send File: filePathGlobal is $filePathGlobal=====")

            // As in the file branch, fileChanged is true only when the new path equals the one
            // stored before.
            fileChanged = filePathGlobal == newFilePath
            this.filePathGlobal = newFilePath
            LogUtil.e("Send PICTURE: filePathGlobal is $filePathGlobal=====")

            GlobalScope.launch {
                // The numeric arguments and fileChanged from above are passed as given; only the
                // Boolean outcome is logged.
                val res = bleWatch?.setBackgroundPicture(
                    filePathGlobal,
                    160,
                    80, 2, false, fileChanged
                ) == true
                if (res) {
                    LogUtil.i("设置背景图片接口调用成功!")
                } else {
                    LogUtil.i("设置背景图片接口调用失败!")
                }
            }
        }
    }

    /**
     * Companion members have no activity instance. Each handler therefore takes the activity as
     * self, main or activity and works through its fields, and initControls passes this.
     */
    companion object {

        // The following helpers show the current status text on screen.
        fun setActivityStatus(tvStatus: TextView,  self : ObrevoMainActivity) {
            // These five helpers are identical copies of logText into the given view, each called
            // by one handler.
            tvStatus.text = self.logText
        }

        fun showStatusText(tvStatus: TextView,  self : ObrevoMainActivity) {
            tvStatus.text = self.logText
        }

        fun setCastStatus(tvStatus: TextView,  self : ObrevoMainActivity) {
            tvStatus.text = self.logText
        }

        fun setScreenStatus(tvStatus: TextView,  self : ObrevoMainActivity) {
            tvStatus.text = self.logText
        }

        fun setDefaultStatus(tvStatus: TextView,  self : ObrevoMainActivity) {
            tvStatus.text = self.logText
        }


        /**
         * Starts a Wi-Fi scan for product sub-type 8. Hits without device info are only logged.
         * Each hit with info replaces the view text on the UI thread.
         */
        fun startWifiScan(self : ObrevoMainActivity, tvStatus: TextView, view: View) {
            self.setLastMessage("")
            val filter = WifiScanFilter()
            val list = arrayListOf<Byte>(0x08.toByte())
            filter.productSubTypeList = list
            tvStatus.text = self.logText + "扫描开始！"

            self.wifiScanTool!!.startScan(false, filter) { scanResult, info ->
                LogUtil.i("扫描到了设备, scanResult: $scanResult")
                LogUtil.i("deviceInfo: $info")
                if (info != null) {
                    self.runOnUiThread {
                        tvStatus.text = "扫描到了设备, scanResult: $scanResult" + "\n" + "deviceInfo: $info"
                    }
                }
            }
        }

        /**
         * Creates a new laptop peer on a fixed host address and serverPort and sets its TCP MTU
         * before registering the report handlers. It then starts the peer's server and creates a
         * Wi-Fi P2P group through p2pTool after setting that tool's listener and channel. Each
         * click replaces lapTop with a fresh object.
         */
        fun startP2pServer(self : ObrevoMainActivity, tvStatus: TextView, view: View) {
            self.setLastMessage("")
            self.lapTop = DeviceP2pLapTop("192.168.49.1", self.serverPort, self.application)
            self.lapTop!!.setTcpMTU(self.tcpMtu)
            self.lapTop!!.onReportAppInfo(AppRemindInfoHandler(self, tvStatus))
            self.lapTop!!.onReportKeyEvent(KeyEventHandler(self, tvStatus))

            self.lapTop!!.onReportCastControlInfo(CastControlInfoHandler(self, tvStatus))
            self.lapTop!!.onReportMotionEvent(MotionEventHandler(self, tvStatus))
            // Received files are saved and, when they are pictures, shown in the image view.
            self.lapTop!!.onReportFile(FileReceiveHandler(self))

            self.lapTop!!.onReportTcpData(TcpDataCallback(self, tvStatus))
            // The P2P info report keeps the peer's static IP and listens for its UDP data.
            self.lapTop!!.onReportP2pInfo(P2pInfoCallback(self, tvStatus))
            self.lapTop!!.onReportThumbnail(ThumbnailCallback(self, tvStatus))
            self.lapTop?.setTcpOnStatusChangeListener(TcpServerStatusListener(self, tvStatus))
            // startServer is called only after all report handlers and the TCP status listener are
            // registered.
            self.lapTop!!.startServer("asdasdasd")
            // This listener replaces any ObrevoP2pListener installed by a P2P info scan.
            self.p2pTool!!.setP2pListener(P2pStatusListener(self, tvStatus))
            self.p2pTool!!.setChannel(11, 11)
            self.p2pTool!!.createGroup()
        }

        /**
         * Stops the data advertisement and removes the P2P group. lapTop keeps its object.
         */
        fun stopP2pGroup(self : ObrevoMainActivity, tvStatus: TextView, view: View) {
            self.setLastMessage("")
            DataAdvertisTool.stopAdvertiseData()
            self.p2pTool!!.removeGroup()
            tvStatus.text = self.logText + "已停止p2pInfo广播！"
        }

        /**
         * Starts a BLE scan for peers' P2P info. On each hit it installs a P2P listener that
         * carries that info, shows the peer's MAC, stops the BLE scan, and starts Wi-Fi P2P peer
         * discovery. The listener is in place before discovery begins, so discovery events reach
         * the listener holding this peer's info.
         */
        fun startP2pInfoScan(self : ObrevoMainActivity, tvStatus: TextView, view: View) {
            self.setLastMessage("")
            DataBleScanTool.startScanP2pInfoData { remoteP2pInfo ->
                LogUtil.i("ble扫描到了remoteP2pInfo is : $remoteP2pInfo")
                // The listener is replaced on every BLE hit, so the ObrevoP2pListener holds the
                // most recently seen remote P2P info.
                self.p2pTool!!.setP2pListener(
                    ObrevoP2pListener(
                        self,
                        tvStatus,
                        remoteP2pInfo
                    )
                )
                self.runOnUiThread {
                    tvStatus.text = "ble扫描到了p2pInfo is : ${remoteP2pInfo.macAddress}" + ", " + "开始p2p扫描"
                }

                //停止ble的p2pInfo数据扫描
                DataBleScanTool.stopScanData()

                LogUtil.i("ObrevoMainActivity: ==========now startDiscoverPeers===============")

                // The channel is set again here before discovery, just as startP2pServer sets it
                // before createGroup.
                self.p2pTool!!.setChannel(11, 11)
                self.p2pTool!!.startDiscoverPeers()
            }
            // Written right after the scan starts; the first hit later replaces this text from the
            // callback.
            tvStatus.text = self.logText + "已开启扫描p2pInfo广播！"
        }

        /**
         * Stops the BLE data scan; any P2P discovery already started from a hit is not stopped
         * here.
         */
        fun stopP2pInfoScan(self : ObrevoMainActivity, tvStatus: TextView, view: View) {
            self.setLastMessage("")
            DataBleScanTool.stopScanData()
            tvStatus.text = self.logText + "已停止扫描p2pInfo广播！"
        }

        /**
         * lapTop!! throws if neither a server was started nor a P2P link came up (ObrevoP2pListener
         * sets it on connect), and in that case the P2P link is not disconnected.
         */
        fun disconnectP2p(self : ObrevoMainActivity, tvStatus: TextView, view: View) {
            self.setLastMessage("")
            self.lapTop!!.stopClient()
            self.p2pTool!!.disconnectP2p()
            tvStatus.text = self.logText + "已断开p2p连接！"
        }

        /**
         * Builds a two-pointer ACTION_DOWN MotionEvent with fixed coordinates and sends it to the
         * laptop, then shows one result line.
         */
        fun sendMotionEvent(self : ObrevoMainActivity, tvStatus: TextView, view: View) {
            //把lastMessage清空
            self.setLastMessage("")
            LogUtil.i("set btn_sendLapMotionEvent!")
            val pProperties = mutableListOf<MotionEvent.PointerProperties>()
            val pCoords = mutableListOf<MotionEvent.PointerCoords>()
            var prop = MotionEvent.PointerProperties()
            prop.id = 0
            // Tool type 1 is MotionEvent.TOOL_TYPE_FINGER; the second pointer uses 3, which is
            // TOOL_TYPE_MOUSE.
            prop.toolType = 1
            pProperties.add(prop)
            var coord = MotionEvent.PointerCoords()
            coord.x = 2.58f
            coord.y = 3.59f
            coord.pressure = 1.97f
            coord.size = 1.45f
            coord.touchMajor = 4.46f
            coord.touchMinor = 2.54f
            coord.toolMajor = 3.21f
            coord.toolMinor = 1.43f
            coord.orientation = 2.44f
            pCoords.add(coord)
            // A new PointerProperties, and below a new PointerCoords, is created for pointer 1,
            // because the lists hold references. Reusing the first objects would make both entries
            // describe the same pointer.
            prop = MotionEvent.PointerProperties()
            prop.id = 1
            prop.toolType = 3
            pProperties.add(prop)
            coord = MotionEvent.PointerCoords()
            coord.x = 1.48f
            coord.y = 2.49f
            coord.pressure = 0.87f
            coord.size = 0.35f
            coord.touchMajor = 3.36f
            coord.touchMinor = 1.44f
            coord.toolMajor = 2.11f
            coord.toolMinor = 0.33f
            coord.orientation = 1.34f
            pCoords.add(coord)
            // The arguments follow obtain's order: down time now, event time one millisecond
            // later, ACTION_DOWN, and pointer count 2 to match both arrays. After those come meta
            // state 0, button state 1, x and y precision 1.0, device id 0, edge flags 0, source 0
            // and flags 0.
            val mEvent = MotionEvent.obtain(System.currentTimeMillis(),
                System.currentTimeMillis() + 1,
                MotionEvent.ACTION_DOWN,
                2,
                pProperties.toTypedArray(),
                pCoords.toTypedArray(),
                0,
                1,
                1.0f,
                1.0f,
                0,
                0,
                0,
                0
            )
            // The null check runs before the !! call, so a send with no laptop link (no server
            // started and no P2P link up) reports failure instead of throwing.
            val message : String = if (self.lapTop != null && self.lapTop!!.sendMotionEventToRemote(mEvent)) {
                "调用发送MotionEvent给对端成功"
            } else {
                "调用发送MotionEvent给对端失败"
            }

            self.setLastMessage(message)

            self.runOnUiThread {
                setActivityStatus(tvStatus, self)
            }

        }

        /**
         * Sends a single ACTION_DOWN for KEYCODE_BACK with repeat count 1 and no meta state; no up
         * event follows in this handler.
         */
        fun sendKeyEvent(self : ObrevoMainActivity, tvStatus: TextView, view: View) {
            self.setLastMessage("")
            LogUtil.i("set btn_sendLapKeyEvent!")
            val keyEvent = KeyEvent(
                System.currentTimeMillis(),
                System.currentTimeMillis() + 1,
                KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_BACK,
                1,
                0
            )
            val message : String = if (self.lapTop?.sendKeyEventToRemote(keyEvent) == true) {
                "调用发送KeyEvent给对端成功"
            } else {
                "调用发送KeyEvent给对端失败"
            }
            self.setLastMessage(message)

            self.runOnUiThread {
                showStatusText(tvStatus, self)
            }
        }

        /**
         * Sends a CastControlInfo built from sixteen positional values, two four-byte address
         * arrays and a list of four protocol bytes. The values are passed as given, and their
         * order must follow the constructor.
         */
        fun sendCastControlInfo(self : ObrevoMainActivity, tvStatus: TextView, view: View) {
            self.setLastMessage("")
            LogUtil.i("set btn_sendLapTopCastControlInfo!")
            val ips: List<ByteArray> = listOf(
                byteArrayOf(
                    0x7f,
                    0x42,
                    0x08,
                    0x88.toByte()
                ), byteArrayOf(
                    0x7f,
                    0x00,
                    0xa0.toByte(),
                    0x00
                )
            )
            val protocols = listOf<Byte>(
                2, 3, 4, 9
            )
            val castControlInfo = CastControlInfo(
                1,
                0,
                2,
                240,
                180,
                4096,
                2160,
                1920,
                1080,
                286,
                211,
                68157440,
                120,
                1,
                ips,
                protocols
            )
            val message : String = if (self.lapTop?.sendCastControlInfo(castControlInfo) == true) {
                "调用发送投屏控制信息给对端成功"
            } else {
                "调用发送投屏控制信息给对端失败"
            }

            self.setLastMessage(message)

            self.runOnUiThread {
                setCastStatus(tvStatus, self)
            }

        }

        /**
         * Screen-on through lapTop; the SPP and BLE watches have their own screen-on handlers.
         */
        fun setScreenOn(self : ObrevoMainActivity, tvStatus: TextView, view: View) {
            self.setLastMessage("")
            LogUtil.i("set btn_setLapTopScreenOn !")
            val message : String = if (self.lapTop?.setScreenOn(true) == true) {
                "调用点亮屏幕接口成功"
            } else {
                "调用点亮屏幕接口失败"
            }

            self.setLastMessage(message)

            self.runOnUiThread {
                setScreenStatus(tvStatus, self)
            }
        }








        /**
         * Asks bleWatch for its feature flags and writes one line per flag straight to the view.
         * logText is not touched, so handlers that build on logText do not carry this text.
         */
        @JvmStatic
        fun showFeatureSupport(activity: ObrevoMainActivity, textView: TextView, token: View) {
            activity.bleWatch?.getFeatureSupportInfo() {
                LogUtil.i("getFeatureSupportInfo :" + it)
                activity.runOnUiThread {
                    // The builder collects the whole list in one buffer; the last line has no
                    // trailing newline.
                    val builder = StringBuilder()
                    builder.append("手表支持的特征：" + "\n")
                        .append("是否支持读取型号：${it.isSupportReadModel}；" + "\n")
                        .append("是否支持读取固件版本号：${it.isSupportReadVersion}；" + "\n")
                        .append("是否支持读取电池电量：${it.isSupportReadBattery}；" + "\n")
                        .append("是否支持读取步数据：${it.isSupportReadStep}；" + "\n")
                        .append("是否支持读取运动数据：${it.isSupportReadSports}；" + "\n")
                        .append("是否支持读取心率：${it.isSupportReadHeartRate}；" + "\n")
                        .append("是否支持读取设置数据：${it.isSupportReadSettings}；" + "\n")
                        .append("是否支持读取睡眠数据：${it.isSupportReadSleep}；" + "\n")
                        .append("是否支持开关屏幕：${it.isSupportTurnScreenOnOff}；" + "\n")
                        .append("是否支持关闭查找手机：${it.isSupportCloseFindPhone}；" + "\n")
                        .append("是否支持拍照：${it.isSupportTakePicture}；" + "\n")
                        .append("是否支持退出拍照：${it.isSupportExitTakePicture}；" + "\n")
                        .append("是否支持添加联系人：${it.isSupportAddContactor}；" + "\n")
                        .append("是否支持删除联系人：${it.isSupportDeleteContactor}；" + "\n")
                        .append("是否支持设置女性生理周期：${it.isSupportSetFemalePhysiologyPeriod}；" + "\n")
                        .append("是否支持设置气象数据：${it.isSupportSetMeteorologicalData}；" + "\n")
                        .append("是否支持设置天气数据：${it.isSupportSetWeatherData}；" + "\n")
                        .append("是否支持设置运动目标：${it.isSupportSetSportTarget}；" + "\n")
                        .append("是否支持设置单位：${it.isSupportSetUnit}；" + "\n")
                        .append("是否支持设置手势开关：${it.isSupportSetGesture}；" + "\n")
                        .append("是否支持设置提醒模式：${it.isSupportSetRemindMode}；" + "\n")
                        .append("是否支持设置时间：${it.isSupportSetTime}；" + "\n")
                        .append("是否支持设置语言：${it.isSupportSetLanguage}；" + "\n")
                        .append("是否支持设置心率检测：${it.isSupportSetHeartRateDetect}；" + "\n")
                        .append("是否支持设置抬腕亮屏：${it.isSupportSetRaiseWristScreenOn}；" + "\n")
                        .append("是否支持查找设备：${it.isSupportFindDevice}；" + "\n")
                        .append("是否支持发送app提醒：${it.isSupportSendAPPRemind}；" + "\n")
                        .append("是否支持发送来电提醒：${it.isSupportSendCallRemind}；" + "\n")
                        .append("是否支持来电拒接：${it.isSupportPhoneReject}；" + "\n")
                        .append("是否支持设置勿扰模式：${it.isSupportSetDoNotDisturb}；" + "\n")
                        .append("是否支持设置用户信息：${it.isSupportSetUserInfo}；" + "\n")
                        .append("是否支持设置喝水提醒：${it.isSupportSetDrinkRemind}；" + "\n")
                        .append("是否支持设置久坐提醒：${it.isSupportSetSedentaryRemind}；" + "\n")
                        .append("是否支持设置表盘：${it.isSupportSetWatchDesktop}；" + "\n")
                        .append("是否支持设置闹钟：${it.isSupportSetAlarmClock}；" + "\n")
                        .append("支持设置的最大闹钟个数：${it.alarmClockMaxNum}；" + "\n")
                        .append("是否支持实时上报心率：${it.isSupportRealtimeReportHeartRate}；" + "\n")
                        .append("是否支持上报执行失败消息：${it.isSupportReportExecuteResult}；" + "\n")
                        .append("是否支持查找手机：${it.isSupportFindPhone}；" + "\n")
                        .append("是否支持读血压：${it.isSupportReadBloodPressure}；" + "\n")
                        .append("是否支持读血氧：${it.isSupportReadBloodOxygenSaturation}；" + "\n")
                        .append("是否支持设置血压检测：${it.isSupportSetBloodPressureDetect}；" + "\n")
                        .append("是否支持设置血氧检测：${it.isSupportSetBloodOxygenSaturationDetect}；" + "\n")
                        .append("是否支持实时上报血压：${it.isSupportRealtimeReportBloodPressure}；" + "\n")
                        .append("是否支持实时上报血氧：${it.isSupportRealtimeReportBloodOxygenSaturation}；" + "\n")
                        .append("是否支持拨号：${it.isSupportDial}；" + "\n")
                        .append("是否支持读表盘特征和设置：${it.isSupportReadWatchDesktop}；" + "\n")
                        .append("是否支持恢复出差设置：${it.isSupportRestoreFactory}；" + "\n")
                        .append("是否支持设置表盘背景图片：${it.isSupportSetBackgroundPicture}；" + "\n")
                        .append("是否支持读取断点续传信息：${it.isSupportGetContinueSendInfo}；" + "\n")
                        .append("是否支持读取手表联系人：${it.isSupportGetContactorInfo}；" + "\n")
                        .append("是否支持读取对端支持的最大MTU：${it.isSupportGetMAXMTU}；")
                    textView.text = builder.toString()
                }
            }
        }

        @JvmStatic
        fun showModelInfo(activity: ObrevoMainActivity, textView: TextView, token: View) {
            // Model, version and battery answers go straight into the view without logText. A null
            // bleWatch leaves the view unchanged.
            activity.bleWatch?.getModelInfo {
                LogUtil.i("getModelInfo: ${it}")
                activity.runOnUiThread {
                    textView.text = "设备型号为：${it}"
                }
            }
        }

        @JvmStatic
        fun showVersionInfo(activity: ObrevoMainActivity, textView: TextView, token: View) {
            activity.bleWatch?.getVersionInfo {
                LogUtil.i("getVersionInfo: ${it}")
                activity.runOnUiThread {
                    textView.text = "设备当前固件版本为：${it}"
                }
            }
        }

        @JvmStatic
        fun showBatteryInfo(activity: ObrevoMainActivity, textView: TextView, token: View) {
            // The value is shown with a percent sign, as received.
            activity.bleWatch?.getBatteryInfo() {
                LogUtil.i("getBatteryInfo: ${it}%")
                activity.runOnUiThread {
                    textView.text = "设备当前剩余电量为：${it}%"
                }
            }
        }

        @JvmStatic
        fun showStepInfo(activity: ObrevoMainActivity, textView: TextView, token: View) {
            // appendText with an empty string clears logText. Each step record is then appended
            // and shown inside runOnUiThread, unlike the blood pressure and oxygen handlers, which
            // append on the callback thread.
            activity.appendText("")
            activity.bleWatch?.getStepInfo(21,
                6,
                6,
                0,
                21,
                6,
                8,
                23) { stepModel: StepModel, isFinish: Boolean ->
                LogUtil.i("stepInfo:" + stepModel + "  isFinish:" + isFinish)
                activity.runOnUiThread {
                    // The new record is built on top of the current logText. If logText were not
                    // reset first, records from an earlier query would stay in front of the new
                    // ones.
                    activity.appendText(
                        activity.logText + "\n" + "年月日时：${stepModel.year}-${stepModel.month}-${stepModel.day}-${stepModel.hour}," +
                                "走路步数：${stepModel.walkStep}，走路时长：${stepModel.walkMinuter}min；," +
                                "跑步步数：${stepModel.runStep}，跑步时长：${stepModel.runMinuter}min；")
                    // The view shows the whole logText after each record, not just the newest
                    // line, so it grows as data comes in.
                    textView.text = activity.logText
                }
            }
        }


        /**
         * Requests sport records and formats each one through an anonymous Function2, whose invoke
         * forwards to onSportInfo. showSportInfo runs on the UI thread and appends to logText
         * before writing the view.
         */
        @JvmStatic
        fun onSportInfoClick(
            activity: ObrevoMainActivity,
            textLog: TextView,
            view: View?
        ) {
            activity.appendMessage("")
            activity.bleWatch?.getSportInfo(
                21,
                5,
                3,
                6,
                21,
                5,
                5,
                18,
                object : Function2<SportModel, Boolean, Unit> {

                    // Not an override; it is reached only through invoke.
                    fun onSportInfo(sportInfo: SportModel, isFinish: Boolean) {
                        LogUtil.i("sportInfo:$sportInfo  isFinish:$isFinish")
                        activity.runOnUiThread {
                            showSportInfo(activity, sportInfo, textLog)
                        }
                    }

                    private fun showSportInfo(
                        activity: ObrevoMainActivity,
                        sportInfo: SportModel,
                        log: TextView
                    ) {

                        activity.appendMessage(
                            activity.logText +
                                    "\n年月日时：${sportInfo.year}-${sportInfo.month}-${sportInfo.day}-${sportInfo.hour}:${sportInfo.minute}:${sportInfo.second}"
                        )

                        activity.appendMessage(
                            activity.logText +
                                    "\n运动持续时长：${sportInfo.sportDuration}；运动类型：${sportInfo.sportType}"
                        )

                        // Distance, speed, calories and steps are each left out when zero, so a
                        // zero value and a missing one look the same.
                        if (sportInfo.sportDistance != 0) {
                            activity.appendMessage(
                                activity.logText +
                                        "\n运动距离：${sportInfo.sportDistance}；"
                            )
                        }

                        if (sportInfo.sportSpeed != 0) {
                            activity.appendMessage(
                                activity.logText +
                                        "\n运动速度：${sportInfo.sportSpeed}；"
                            )
                        }

                        if (sportInfo.sportCalorie != 0) {
                            activity.appendMessage(
                                activity.logText +
                                        "\n运动消耗卡路里：${sportInfo.sportCalorie}；"
                            )
                        }

                        if (sportInfo.sportStep != 0) {
                            activity.appendMessage(
                                activity.logText +
                                        "\n运动步数：${sportInfo.sportStep}；"
                            )
                        }

                        // The stride, heart rate, frequency and pace groups print all three values
                        // when any one of them is nonzero. For example, max 80, min 0 and avg 0
                        // gives three lines, two of them showing 0cm.
                        if (sportInfo.maxStride != 0 || sportInfo.minStride != 0 || sportInfo.avgStride != 0) {
                            activity.appendMessage(activity.logText + "\n最大跨步步幅：${sportInfo.maxStride}cm；")
                            activity.appendMessage(activity.logText + "\n最小跨步步幅：${sportInfo.minStride}cm；")
                            activity.appendMessage(activity.logText + "\n平均跨步步幅：${sportInfo.avgStride}cm；")
                        }

                        if (sportInfo.maxHeartRate != 0 || sportInfo.minHeartRate != 0 || sportInfo.avgHeartRate != 0) {
                            activity.appendMessage(activity.logText + "\n最大心率：${sportInfo.maxHeartRate}次/分；")
                            activity.appendMessage(activity.logText + "\n最小心率：${sportInfo.minHeartRate}次/分；")
                            activity.appendMessage(activity.logText + "\n平均心率：${sportInfo.avgHeartRate}次/分；")
                        }

                        if (sportInfo.maxFrequency != 0 || sportInfo.minFrequency != 0 || sportInfo.avgFrequency != 0) {
                            activity.appendMessage(activity.logText + "\n最大频率：${sportInfo.maxFrequency}次/分；")
                            activity.appendMessage(activity.logText + "\n最小频率：${sportInfo.minFrequency}次/分；")
                            activity.appendMessage(activity.logText + "\n平均频率：${sportInfo.avgFrequency}次/分；")
                        }

                        if (sportInfo.maxPace != 0 || sportInfo.minPace != 0 || sportInfo.avgPace != 0) {
                            activity.appendMessage(activity.logText + "\n最大走路步幅：${sportInfo.maxPace}cm；")
                            activity.appendMessage(activity.logText + "\n最小走路步幅：${sportInfo.minPace}cm；")
                            activity.appendMessage(activity.logText + "\n平均走路步幅：${sportInfo.avgPace}cm；")
                        }

                        log.text = activity.logText
                    }

                    override fun invoke(p1: SportModel, p2: Boolean) {
                        onSportInfo(p1, p2)
                    }
                })
        }

        /**
         * Requests heart rate records. Each callback appends a header and then one line per
         * reading on the callback thread; only the final copy to the view is posted to the UI
         * thread.
         */
        @JvmStatic
        fun onHeartRateClick(
            activity: ObrevoMainActivity,
            text: TextView,
            view: View?
        ) {
            activity.appendMessage("")
            activity.bleWatch?.getHeartRateInfo(
                21,
                5,
                3,
                6,
                21,
                5,
                4,
                12,
                object : Function2<HeartRateModel, Boolean, Unit> {
                    fun onHeartRateInfo(heartRateInfo: HeartRateModel, isFinish: Boolean) {
                        LogUtil.i("heartRateInfo:$heartRateInfo  isFinish:$isFinish")
                        activity.appendMessage(
                            activity.logText +
                                    "\n年月日时：${heartRateInfo.year}-${heartRateInfo.month}-${heartRateInfo.day}-${heartRateInfo.hour}," +
                                    "检测间隔：${heartRateInfo.detectInterval}s," +
                                    "具体心率："
                        )

                        heartRateInfo.heartRateList?.let {
                            for (i in 0 until it.size) {
                                // Each reading becomes its own line ending in a comma; readings 72
                                // and 75 append \n72,\n75,.
                                activity.appendMessage(activity.logText + '\n' + "${it[i].toInt()}" + ',')
                            }
                        }

                        activity.runOnUiThread {
                            text.text = activity.logText
                        }
                    }

                    override fun invoke(p1: HeartRateModel, p2: Boolean) {
                        onHeartRateInfo(p1, p2)
                    }
                })
        }

        /**
         * Reads the watch's stored settings. Each callback starts logText over with a header and
         * adds one line per female cycle, alarm and sport target entry, up to the reported counts.
         * It then adds one line for each non-null setting group and posts the text.
         */
        @JvmStatic
        fun onSettingDataClick(
            activity: ObrevoMainActivity,
            text: TextView,
            view: View?
        ) {
            activity.appendMessage("")
            LogUtil.i("set btn_getSettingData !")
            activity.bleWatch?.getSettingData(object :
                Function2<SettingDataModel, Boolean, Unit> {
                fun onSettingData(settingDataInfo: SettingDataModel, isFinish: Boolean) {
                    LogUtil.i("settingDataInfo:$settingDataInfo  isFinish:$isFinish")
                    // appendMessage replaces logText, so this header drops anything left from the
                    // click or from an earlier callback.
                    activity.appendMessage("读取对端的设置数据：")

                    var i = 0
                    while (i < settingDataInfo.femalePhysCycNumber) {
                        // When the list is null, get is skipped and the line shows null for that
                        // index.
                        LogUtil.i("settingDataInfo femalePhys $i:" + settingDataInfo.femalePhysCycList?.get(i) + "  isFinish:" + isFinish)
                        activity.appendMessage(activity.logText + "\n第${i}个女性生理周期设置：" + settingDataInfo.femalePhysCycList?.get(i))
                        i++
                    }

                    i = 0
                    while (i < settingDataInfo.alarmClockNumber) {
                        LogUtil.i("settingDataInfo alarmClock $i :" + settingDataInfo.alarmClockList?.get(i) + "  isFinish:" + isFinish)
                        activity.appendMessage(activity.logText + "\n第${i}个闹钟设置：" + settingDataInfo.alarmClockList?.get(i))
                        i++
                    }

                    i = 0
                    while (i < settingDataInfo.sportTargetNumber) {
                        LogUtil.i("settingDataInfo sportTarget $i :" + settingDataInfo.sportTargetList?.get(i) + "  isFinish:" + isFinish)
                        activity.appendMessage(activity.logText + "\n第${i}个运动目标设置：" + settingDataInfo.sportTargetList?.get(i))
                        i++
                    }

                    LogUtil.i("settingDataInfo unitSetting: " + settingDataInfo.unitSetting + "  isFinish:" + isFinish)
                    if (settingDataInfo.unitSetting != null) {
                        activity.appendMessage(activity.logText + "\n单位设置：" + settingDataInfo.unitSetting)
                    }

                    LogUtil.i("settingDataInfo gestureSetting: " + settingDataInfo.gestureSetting + "  isFinish:" + isFinish)
                    if (settingDataInfo.gestureSetting != null) {
                        activity.appendMessage(activity.logText + "\n手势设置：" + settingDataInfo.gestureSetting)
                    }

                    LogUtil.i("settingDataInfo remindMode: " + settingDataInfo.remindMode + "  isFinish:" + isFinish)
                    if (settingDataInfo.remindMode != null) {
                        activity.appendMessage(activity.logText + "\n提醒模式设置：" + settingDataInfo.remindMode)
                    }

                    LogUtil.i("settingDataInfo heartRateDetectSetting: " + settingDataInfo.heartRateDetectSetting + "  isFinish:" + isFinish)
                    if (settingDataInfo.heartRateDetectSetting != null) {
                        activity.appendMessage(activity.logText + "\n心率检测设置：" + settingDataInfo.heartRateDetectSetting)
                    }

                    LogUtil.i("settingDataInfo raiseWristScreenOnSetting: " + settingDataInfo.raiseWristScreenOnSetting + "  isFinish:" + isFinish)

                    if (settingDataInfo.raiseWristScreenOnSetting != null) {
                        activity.appendMessage(activity.logText + "\n抬腕亮屏设置：" + settingDataInfo.raiseWristScreenOnSetting)
                    }
                    LogUtil.i("settingDataInfo bloodPressureDetectSetting: " + settingDataInfo.bloodPressureDetectSetting + "  isFinish:" + isFinish)

                    if (settingDataInfo.bloodPressureDetectSetting != null) {
                        activity.appendMessage(activity.logText + "\n血压检测设置：" + settingDataInfo.bloodPressureDetectSetting)
                    }
                    LogUtil.i("settingDataInfo doNotDisturbSetting: " + settingDataInfo.doNotDisturbSetting + "  isFinish:" + isFinish)

                    if (settingDataInfo.doNotDisturbSetting != null) {
                        activity.appendMessage(activity.logText + "\n勿扰模式设置：" + settingDataInfo.doNotDisturbSetting)
                    }
                    LogUtil.i("settingDataInfo userInfo: " + settingDataInfo.userInfo + "  isFinish:" + isFinish)

                    if (settingDataInfo.userInfo != null) {
                        activity.appendMessage(activity.logText + "\n用户信息设置：" + settingDataInfo.userInfo)
                    }

                    LogUtil.i("settingDataInfo drinkRemind: " + settingDataInfo.drinkRemind + "  isFinish:" + isFinish)

                    if (settingDataInfo.drinkRemind != null) {
                        activity.appendMessage(activity.logText + "\n喝水提醒设置：" + settingDataInfo.drinkRemind)
                    }
                    LogUtil.i("settingDataInfo sedentaryRemind: " + settingDataInfo.sedentaryRemind + "  isFinish:" + isFinish)

                    if (settingDataInfo.sedentaryRemind != null) {
                        activity.appendMessage(activity.logText + "\n久坐提醒设置：" + settingDataInfo.sedentaryRemind)
                    }
                    LogUtil.i("settingDataInfo bloodOxygenDetectSetting: " + settingDataInfo.bloodOxygenDetectSetting + "  isFinish:" + isFinish)

                    if (settingDataInfo.bloodOxygenDetectSetting != null) {
                        activity.appendMessage(activity.logText + "\n血氧检测设置：" + settingDataInfo.bloodOxygenDetectSetting)
                    }

                    activity.runOnUiThread {
                        text.text = activity.logText
                    }
                }

                override fun invoke(p1: SettingDataModel, p2: Boolean) {
                    onSettingData(p1, p2)
                }
            })
        }

        /**
         * Each sleep record appends one line with its time, duration in seconds and status, and
         * the whole text is then posted.
         */
        @JvmStatic
        fun onSleepInfoClick(
            activity: ObrevoMainActivity,
            text: TextView,
            view: View?
        ) {
            activity.appendMessage("")
            activity.bleWatch?.getSleepInfo(
                21,
                5,
                3,
                20,
                21,
                5,
                4,
                10,
                object : Function2<SleepModel, Boolean, Unit> {
                    fun onSleepInfo(sleepInfo: SleepModel, isFinish: Boolean) {
                        LogUtil.i("sleepInfo:$sleepInfo  isFinish:$isFinish")
                        activity.appendMessage(
                            activity.logText +
                                    "\n年月日时分秒：${sleepInfo.year}-${sleepInfo.month}-${sleepInfo.day}-${sleepInfo.hour}:${sleepInfo.minute}:${sleepInfo.second}," +
                                    "持续时间：${sleepInfo.duration}s, 睡眠状态：${sleepInfo.sleepStatus}"
                        )

                        activity.runOnUiThread {
                            text.text = activity.logText
                        }
                    }

                    override fun invoke(p1: SleepModel, p2: Boolean) {
                        onSleepInfo(p1, p2)
                    }
                })
        }


        /**
         * Starts logText with a header instead of clearing it. Each callback then appends one
         * contact as number, name and index separated by four spaces. A null contactor prints null
         * in all three places.
         */
        fun readContactorInfoClick(main: ObrevoMainActivity, tvLog: TextView, v: View?) {
            main.appendLog("读取手表联系人信息：")

            main.bleWatch?.getContactorInfo { model, isFinish ->
                LogUtil.i("getContactorInfo :$model, isFinish is $isFinish")
                main.appendLog(
                    "${main.logText}\n${model.contactor?.phoneNumber}    ${model.contactor?.name}    ${model.contactor?.index}"
                )

                main.runOnUiThread {
                    tvLog.text = main.logText
                }
            }
        }

        fun showScreenOnResult(tvLog: TextView, main: ObrevoMainActivity) {
            tvLog.text = main.logText
        }

        /**
         * Screen-on through bleWatch; the result line replaces the cleared logText.
         */
        fun screenOnClick(main: ObrevoMainActivity, tvLog: TextView, v: View) {
            main.appendLog("")
            LogUtil.i("set watch screen on !")

            val isSuccess = main.bleWatch?.setScreenOn(true) ?: false
            if (isSuccess) {
                main.appendLog("调用点亮屏幕接口成功")
            } else {
                main.appendLog("调用点亮屏幕接口失败")
            }

            main.runOnUiThread {
                showScreenOnResult(tvLog, main)
            }
        }

        fun showAddContactorResult(tvLog: TextView, main: ObrevoMainActivity) {
            tvLog.text = main.logText
        }

        /**
         * Adds three contacts with indexes 0, 1 and 2. The success text lists the same three
         * entries and must change with them.
         */
        fun addContactorClick(main: ObrevoMainActivity, tvLog: TextView, v: View) {
            main.appendLog("")
            LogUtil.i("set btn_addContactor !")

            val dataList: MutableList<Contactor> = mutableListOf()
            val dataModel1 = Contactor("18611223344", "Tom", 0)
            val dataModel2 = Contactor("12345", "Sherry", 1)
            val dataModel3 = Contactor("073654321", "Jerry", 2)
            dataList.add(dataModel1)
            dataList.add(dataModel2)
            dataList.add(dataModel3)

            // toList passes a new list, so later edits to dataList would not reach the call.
            val isSuccess = main.bleWatch?.addContactor(dataList.toList()) ?: false
            if (isSuccess) {
                main.appendLog("调用添加联系人接口成功\n添加号码：\n18611223344,Tom,0;\n12345,Sherry,1;\n073654321,Jerry,2")
            } else {
                main.appendLog("调用添加联系人接口失败")
            }

            main.runOnUiThread {
                showAddContactorResult(tvLog, main)
            }
        }

        fun showDeleteContactorResult(tvLog: TextView, main: ObrevoMainActivity) {
            tvLog.text = main.logText
        }

        /**
         * Deletes by phone number. The nullable result is compared with true, so a null bleWatch
         * shows failure.
         */
        fun deleteContactorClick(main: ObrevoMainActivity, tvLog: TextView, v: View) {
            main.appendLog("")
            LogUtil.i("set btn_delContactor !")

            val isSuccess = main.bleWatch?.deleteContactor("18611223344")
            if (isSuccess == true) {
                main.appendLog("调用删除联系人接口成功\n删除号码：18611223344")
            } else {
                main.appendLog("调用删除联系人接口失败")
            }

            main.runOnUiThread {
                showDeleteContactorResult(tvLog, main)
            }
        }

        fun showFemaleCycleResult(tvLog: TextView, main: ObrevoMainActivity) {
            tvLog.text = main.logText
        }

        /**
         * Sets the menstrual, safe and ovulation periods with three separate calls. The first
         * success replaces logText, while failures and the later results are appended. So if the
         * first call fails, the text starts with a newline; when all three succeed, the view shows
         * three success blocks.
         */
        fun femaleCycleClick(main: ObrevoMainActivity, tvLog: TextView, v: View) {
            main.appendLog("")
            LogUtil.i("set btn_FemalePhysiologicalCycle !")

            val resultStart = main.bleWatch?.setFemalePhysiologicalCycle(
                FemalePhysiologicalCycle.MENSTRUAL_PERIOD,
                21,
                5,
                3,
                21,
                5,
                7
            )
            if (resultStart == true) {
                main.appendLog("调用设置女性生理周期接口成功\n设置经期：21-5-3 ~ 21-5-7")
            } else {
                main.appendLog("${main.logText}\n调用设置女性生理周期（经期）接口失败")
            }

            val resultSafe = main.bleWatch?.setFemalePhysiologicalCycle(
                FemalePhysiologicalCycle.SAFE_PERIOD,
                21,
                5,
                8,
                21,
                5,
                15
            )
            if (resultSafe == true) {
                main.appendLog("${main.logText}\n调用设置女性生理周期接口成功\n设置安全期：21-5-8 ~ 21-5-15")
            } else {
                main.appendLog("${main.logText}\n调用设置女性生理周期（安全期）接口失败")
            }

            val resultOvulation = main.bleWatch?.setFemalePhysiologicalCycle(
                FemalePhysiologicalCycle.OVULATION_PERIOD,
                21,
                5,
                1,
                21,
                5,
                11
            )
            if (resultOvulation == true) {
                main.appendLog("${main.logText}\n调用设置女性生理周期接口成功\n设置排卵期：21-5-1 ~ 21-5-11")
            } else {
                main.appendLog("${main.logText}\n调用设置女性生理周期（排卵期）接口失败")
            }

            main.runOnUiThread {
                showFemaleCycleResult(tvLog, main)
            }
        }

        fun showMeteorologyResult(tvLog: TextView, main: ObrevoMainActivity) {
            tvLog.text = main.logText
        }

        fun meteorologyClick(main: ObrevoMainActivity, tvLog: TextView, v: View) {
            main.appendLog("")
            LogUtil.i("set btn_setMeteorology !")

            // The success text reports atmosphericPressure as hPa and elevation as metres. Update
            // it if these values change.
            val isSuccess =
                main.bleWatch?.setMeteorology(
                    ultravioletRaysLevel = 0x02.toByte(),
                    atmosphericPressure = 1013,
                    elevation = 120
                )
            if (isSuccess == true) {
                main.appendLog("调用设置气象数据接口成功\n气压：1013hpa ，海拔：120m")
            } else {
                main.appendLog("调用设置气象数据接口失败")
            }

            main.runOnUiThread {
                showMeteorologyResult(tvLog, main)
            }
        }

        fun showWeatherResult(tvLog: TextView, main: ObrevoMainActivity) {
            tvLog.text = main.logText
        }

        fun weatherClick(main: ObrevoMainActivity, tvLog: TextView, v: View) {
            main.appendLog("")
            LogUtil.i("set btn_setWeather Int.SIZE_BYTES is ${Int.SIZE_BYTES}!")

            // The success text describes weatherType 0x00 as sunny and the temperatures in °C.
            val isSuccess =
                main.bleWatch?.setWeather(
                    weatherType = 0x00.toByte(),
                    minTemperature = 20,
                    maxTemperature = 28,
                    curTemperature = 25
                )

            if (isSuccess == true) {
                main.appendLog("调用设置天气数据接口成功\n天气：晴天，最小温度20℃，最大温度28℃，当前温度25℃")
            } else {
                main.appendLog("调用设置天气数据接口失败")
            }

            main.runOnUiThread {
                showWeatherResult(tvLog, main)
            }
        }

        fun showSportTargetResult(tvLog: TextView, main: ObrevoMainActivity) {
            tvLog.text = main.logText
        }

        fun sportTargetClick(main: ObrevoMainActivity, tvLog: TextView, v: View) {
            main.appendLog("")
            LogUtil.i("set btn_setWeather Int.SIZE_BYTES is ${Int.SIZE_BYTES}!")

            // The success text describes sportType 0 as running.
            val isSuccess =
                main.bleWatch?.setSportTarget(
                    sportType = 0,
                    step = 3500
                )

            if (isSuccess == true) {
                main.appendLog("调用设置运动目标接口成功\n运动类型：跑步，步数据：3500步")
            } else {
                main.appendLog("调用设置运动目标接口失败")
            }

            main.runOnUiThread {
                showSportTargetResult(tvLog, main)
            }
        }

        fun showUnitResult(tvLog: TextView, main: ObrevoMainActivity) {
            tvLog.text = main.logText
        }

        /**
         * (-0x01).toByte() is the byte 0xFF, which the success text reads as unchanged for length,
         * weight and speed. The same text reads 0x00 for temperature as Celsius, 0x01 for pressure
         * as kilopascal, and 0x01 for time as 12-hour format.
         */
        fun unitClick(main: ObrevoMainActivity, tvLog: TextView, v: View) {
            main.appendLog("")
            LogUtil.i("set btn_setUnit Int.SIZE_BYTES is ${Int.SIZE_BYTES}!")

            val isSuccess =
                main.bleWatch?.setUnit(
                    lengthUnitType = (-0x01).toByte(),
                    temperatureUnitType = 0x00.toByte(),
                    pressureUnitsType = 0x01.toByte(),
                    weightUnitType = (-0x01).toByte(),
                    timeUnitType = 0x01.toByte(),
                    speedType = (-0x01).toByte()
                )

            if (isSuccess == true) {
                main.appendLog("调用设置单位接口成功\n长度单位：不变；温度单位：摄氏度；压力单位：千帕；重量单位：不变；时间单位：12小时制；速度单位：不变")
            } else {
                main.appendLog("调用设置单位接口失败")
            }

            main.runOnUiThread {
                showUnitResult(tvLog, main)
            }
        }

        fun showGestureResult(tvLog: TextView, main: ObrevoMainActivity) {
            tvLog.text = main.logText
        }

        fun gestureSwitchClick(main: ObrevoMainActivity, tvLog: TextView, v: View) {
            main.appendLog("")
            LogUtil.i("set btn_setGestureSwitch !")

            // 0xFF.toByte() is the same byte as (-1).toByte() and again means unchanged in the
            // text; 0x01 turns the circle-wrist drink reminder on.
            val isSuccess =
                main.bleWatch?.setGestureSwitch(
                    raiseWristScreenOn = 0xFF.toByte(),
                    circleWristDrinkRemind = 0x01.toByte()
                )

            if (isSuccess == true) {
                main.appendLog("调用设置手势开关接口成功\n抬腕亮屏：不变；画圈喝水提醒：开")
            } else {
                main.appendLog("调用设置手势开关接口失败")
            }

            main.runOnUiThread {
                showGestureResult(tvLog, main)
            }
        }

        fun showRemindModeResult(tvLog: TextView, main: ObrevoMainActivity) {
            tvLog.text = main.logText
        }

        fun remindModeClick(main: ObrevoMainActivity, tvLog: TextView, v: View) {
            main.appendLog("")
            LogUtil.i("set btn_setRemindMode !")

            // Named arguments fix which flag is which; the success text mirrors the four values in
            // the same order.
            val isSuccess = main.bleWatch?.setRemindMode(
                shake = true,
                ring = false,
                light = true,
                otherAction = false
            )
            if (isSuccess == true) {
                main.appendLog("调用设置提醒模式接口成功\n是否震动：是；是否响铃：否；是否亮屏：是；其他方式开关：否")
            } else {
                main.appendLog("调用设置提醒模式接口失败")
            }

            main.runOnUiThread {
                showRemindModeResult(tvLog, main)
            }
        }

        fun showTimeResult(tvLog: TextView, main: ObrevoMainActivity) {
            tvLog.text = main.logText
        }

        fun timeClick(main: ObrevoMainActivity, tvLog: TextView, v: View) {
            main.appendLog("")
            LogUtil.i("set btn_setTime !")

            // The six named fields are sent as given, and the success text repeats them joined
            // with dashes and colons.
            val isSuccess =
                main.bleWatch?.setTime(
                    year = 21,
                    month = 6,
                    day = 9,
                    hour = 14,
                    minute = 49,
                    second = 11
                )
            if (isSuccess == true) {
                main.appendLog("调用设置时间接口成功\n时间：21-6-9-14:49:11")
            } else {
                main.appendLog("调用设置时间接口失败")
            }

            main.runOnUiThread {
                showTimeResult(tvLog, main)
            }
        }

        /**
         * Same logText copy as the other show helpers.
         */
        fun showLogText(tvLog: TextView, main: ObrevoMainActivity) {
            tvLog.text = main.logText
        }


        /**
         * 普通文件传输 - 选择文件
         */
        fun openFilePicker(activity: ObrevoMainActivity, button: View) {
            // Lets the user pick any openable file. The chooser result comes back to
            // onActivityResult with request code 112, which sends the file to lapTop.
            val intent = Intent()
                .setType("*/*")
                .setAction(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)

            activity.startActivityForResult(
                Intent.createChooser(intent, "选择一个文件"),
                112
            )
        }

        /**
         * 背景图片传输 - 选择图片文件
         */
        fun openImagePicker(activity: ObrevoMainActivity, button: View) {
            // Uses the same any-type filter as openFilePicker, so non-image files can be picked
            // too. Request code 113 routes the result to setBackgroundPicture.
            val intent = Intent()
                .setType("*/*")
                .setAction(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)

            activity.startActivityForResult(
                Intent.createChooser(intent, "选择一张图片"),
                113
            )
        }

        /**
         * Sets alarm 0 and alarm 1 with fixed repeat modes, times and reminder settings. The first
         * outcome replaces logText and the second is appended. The result is posted once, after
         * both calls.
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
            // Each alarm's minute is passed with its hour. The reminder duration below is a Long,
            // 300 for both alarms.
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
            // CircleMode for this alarm sets flags three to seven, where alarm 0 set flags two and
            // eight, matching the weekday and weekend notes.
            val minute1 = 30
            // 提醒模式为震动、亮屏
            val remindMode1 = RemindMode(true, false, true, false)
            // 提醒时长为300秒
            val remindDuration1 = 300L
            // 调用接口
            if (activity.bleWatch?.setAlarmClock(
                    1, circleMode1, hour1, minute1, isOpen1, remindMode1, remindDuration1
                ) == true) {
                activity.showText(
                    activity.logText + "\n设置闹钟，闹钟序号：1；循环模式（周一到周五）；闹钟时间：8:30；开关：开；提醒模式（震动、亮屏），提醒时长：300秒"
                )
            } else {
                activity.showText(activity.logText + "\n设置1号闹钟失败")
            }

            activity.runOnUiThread {
                showAlarmClockResult(textView, activity)
            }
        }

        /**
         * Copies logText, which holds both alarm outcomes, into the view.
         */
        fun showAlarmClockResult(textView: TextView, activity: ObrevoMainActivity) {
            textView.text = activity.logText
        }


    }
}
