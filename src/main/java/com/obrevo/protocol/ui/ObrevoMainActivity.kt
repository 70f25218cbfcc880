package com.obrevo.protocol.ui

import android.annotation.SuppressLint
import android.bluetooth.le.ScanResult
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.obrevo.protocol.ble.BleScanTool
import com.obrevo.protocol.ble.DataAdvertisTool
import com.obrevo.protocol.ble.DataBleScanTool
import com.obrevo.protocol.ble.spec.DeviceBleWatch
import com.obrevo.protocol.ble.spec.DeviceWifiWithBle
import com.obrevo.protocol.model.CastControlInfo
import com.obrevo.protocol.spp.ClassicScanTool
import com.obrevo.protocol.spp.spec.DeviceSppWatch
import com.obrevo.protocol.utils.DeviceInfo
import com.obrevo.protocol.utils.LogUtil
import com.obrevo.protocol.wifi.P2pTool
import com.obrevo.protocol.wifi.WifiScanFilter
import com.obrevo.protocol.wifi.WifiScanTool
import com.obrevo.protocol.wifi.spec.DeviceP2pLapTop

// Test screen for the Wi-Fi, P2P and BLE tools; the companion functions handle its buttons
// and show their results in a status TextView.
@SuppressLint("MissingPermission")
class ObrevoMainActivity : AppCompatActivity() {

    /**
     * Not read by any of the functions here.
     */
    private val statusErrorCode = -200


    private val enabled = true
    /**
     * Port for the TCP server that startP2pServer opens.
     */
    private val serverPort = 10546
    /**
     * TCP MTU passed to the laptop device before its server starts.
     */
    private val tcpMtu = 65000
    private val udpPort = 12308
    private val pollIntervalMs = 990
    private val frameCount = 517


    private var prefix = ""

    /**
     * 模拟Ble设备
     */
    private var wifiBleDevice: DeviceWifiWithBle? = null

    /**
     * 模拟ble手表设备
     */
    private var bleWatch : DeviceBleWatch? = null

    /**
     * 模拟spp设备
     */
    private var sppWatch : DeviceSppWatch? = null

    /**
     * 扫描spp相关的设备
     */
    private var classicScanTool: ClassicScanTool? = null

    /**
     * 扫描ble相关的设备
     */
    private var bleScanTool: BleScanTool? = null

    private var wifiScanTool: WifiScanTool? = null

    /**
     * 最后一个扫描到的设备信息
     */
    private var lastScanResult : ScanResult? = null

    /**
     * 最后一个扫描到的bt设备信息
     */
    private var deviceInfo: DeviceInfo? = null

    private var p2pTool : P2pTool? = null

    private var lapTop: DeviceP2pLapTop? = null;

    private var selectedText: String? = null

    private var imageView: ImageView? = null;

    private var running = false;

    private var lastMessage : String = "";



    /**
     * Every helper here takes the activity as "self" because companion functions have no instance
     * of their own; all state they touch lives on that one activity.
     */
    companion object {

        // The following helpers show the current status text on screen.
        fun setActivityStatus(tvStatus: TextView,  self : ObrevoMainActivity) {
            tvStatus.text = self.prefix
        }

        fun showStatusText(tvStatus: TextView,  self : ObrevoMainActivity) {
            tvStatus.text = self.prefix
        }

        fun setCastStatus(tvStatus: TextView,  self : ObrevoMainActivity) {
            tvStatus.text = self.prefix
        }

        fun setScreenStatus(tvStatus: TextView,  self : ObrevoMainActivity) {
            tvStatus.text = self.prefix
        }

        fun setDefaultStatus(tvStatus: TextView,  self : ObrevoMainActivity) {
            tvStatus.text = self.prefix
        }


        fun startSppAdvertise(self : ObrevoMainActivity, tvStatus: TextView, view: View) {
            self.setLastMessage("")
            val filter = WifiScanFilter()
            // Only devices whose product subtype is 0x08 pass the filter.
            val list = arrayListOf<Byte>(0x08.toByte())
            filter.productSubTypeList = list
            tvStatus.text = self.prefix + "扫描开始！"

            // This throws if wifiScanTool was never assigned. The callback may run off the UI
            // thread, so the TextView is only touched inside runOnUiThread, and only when info is
            // not null.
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

        fun startP2pServer(self : ObrevoMainActivity, tvStatus: TextView, view: View) {
            self.setLastMessage("")
            // Each call builds a new DeviceP2pLapTop and drops the old one. Callbacks must be
            // registered before startServer so that no early report is missed.
            self.lapTop = DeviceP2pLapTop("192.168.49.1", self.serverPort, self.application)
            self.lapTop!!.setTcpMTU(self.tcpMtu)
            self.lapTop!!.onReportAppInfo{appInfo ->
                self.runOnUiThread{tvStatus.text = "appInfo: $appInfo"}
            }
            self.lapTop!!.onReportKeyEvent{keyEvent ->
                self.runOnUiThread{tvStatus.text = "keyEvent: $keyEvent"}
            }

            self.lapTop!!.onReportCastControlInfo{castControlInfo ->
                self.runOnUiThread{tvStatus.text = "castControlInfo: $castControlInfo"}
            }
            self.lapTop!!.onReportMotionEvent{motionEvent ->
                self.runOnUiThread{tvStatus.text = "motionEvent: $motionEvent"}
            }
            // File reports only set lastMessage and do not update the TextView.
            self.lapTop!!.onReportFile{file -> self.setLastMessage("file: $file")}

            self.lapTop!!.onReportTcpData{tcpData ->
                self.runOnUiThread{tvStatus.text = "tcpData: $tcpData"}
            }
            self.lapTop!!.onReportP2pInfo{p2pInfo ->
                self.runOnUiThread{tvStatus.text = "p2pInfo: $p2pInfo"}
            }
            self.lapTop!!.onReportThumbnail{thumbnail ->
                self.runOnUiThread{tvStatus.text = "thumbnail: $thumbnail"}
            }
            self.lapTop?.setTcpOnStatusChangeListener{status ->
                self.runOnUiThread{tvStatus.text = "status: $status"}
            }
            self.lapTop!!.startServer("asdasdasd")
            // This listener replaces any StatusListener installed by a P2P info scan.
            self.p2pTool!!.setP2pListener{connectType ->
                self.runOnUiThread{tvStatus.text = "connectType: $connectType"}
            }
            // Both tools are expected to be set already; p2pTool!! throws here if it is null.
            self.p2pTool!!.setChannel(11, 11)
            self.p2pTool!!.createGroup()
        }

        fun stopP2pGroup(self : ObrevoMainActivity, tvStatus: TextView, view: View) {
            self.setLastMessage("")
            // BLE advertising is stopped before the group is removed. The text is set directly
            // because this runs from a button handler.
            DataAdvertisTool.stopAdvertiseData()
            self.p2pTool!!.removeGroup()
            tvStatus.text = self.prefix + "已停止p2pInfo广播！"
        }

        fun startP2pInfoScan(self : ObrevoMainActivity, tvStatus: TextView, view: View) {
            self.setLastMessage("")
            DataBleScanTool.startScanP2pInfoData { remoteP2pInfo ->
                LogUtil.i("ble扫描到了remoteP2pInfo is : $remoteP2pInfo")
                // The listener is replaced on every BLE hit, so the StatusListener holds the most
                // recently seen remote P2P info.
                self.p2pTool!!.setP2pListener(
                    StatusListener(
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

                // The channel is set before discovery starts, the same order used before
                // createGroup in startP2pServer.
                self.p2pTool!!.setChannel(11, 11)
                self.p2pTool!!.startDiscoverPeers()
            }
            tvStatus.text = self.prefix + "已开启扫描p2pInfo广播！"
        }

        fun stopP2pInfoScan(self : ObrevoMainActivity, tvStatus: TextView, view: View) {
            self.setLastMessage("")
            DataBleScanTool.stopScanData()
            tvStatus.text = self.prefix + "已停止扫描p2pInfo广播！"
        }

        /**
         * lapTop!! throws if no server was started, and in that case the P2P link is not
         * disconnected.
         */
        fun disconnectP2p(self : ObrevoMainActivity, tvStatus: TextView, view: View) {
            self.setLastMessage("")
            self.lapTop!!.stopClient()
            self.p2pTool!!.disconnectP2p()
            tvStatus.text = self.prefix + "已断开p2p连接！"
        }

        fun sendMotionEvent(self : ObrevoMainActivity, tvStatus: TextView, view: View) {
            //把lastMessage清空
            self.setLastMessage("")
            LogUtil.i("set btn_sendLapMotionEvent!")
            val pProperties = mutableListOf<MotionEvent.PointerProperties>()
            val pCoords = mutableListOf<MotionEvent.PointerCoords>()
            var prop = MotionEvent.PointerProperties()
            prop.id = 0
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
            // Down time is taken before event time, and event time is one millisecond later. The
            // two pointers are built in the same order in both lists, so index 0 pairs id 0 with
            // the first coords and index 1 pairs id 1 with the second.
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
            // The null check runs before the !! call, so a send with no server started reports
            // failure instead of throwing.
            val message : String = if (self.lapTop != null && self.lapTop!!.sendMotionEventToRemote(mEvent)) {
                "调用发送MotionEvent给对端成功"
            } else {
                "调用发送MotionEvent给对端失败"
            }

            self.setLastMessage(message)

            // The send result is stored first and the text is written afterwards on the UI thread.
            self.runOnUiThread {
                setActivityStatus(tvStatus, self)
            }

        }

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
            // Comparing with true turns both a null lapTop and a false result into the failure
            // message.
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

        fun sendCastControlInfo(self : ObrevoMainActivity, tvStatus: TextView, view: View) {
            self.setLastMessage("")
            LogUtil.i("set btn_sendLapTopCastControlInfo!")
            // Each address is four bytes; values above 0x7f need toByte() because Kotlin bytes are
            // signed.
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

    }

}
