package com.obrevo.protocol.ui

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.net.Uri
import android.net.wifi.WifiManager
import android.net.NetworkInfo
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import com.obrevo.protocol.CommonConstant
import com.obrevo.protocol.ble.DataAdvertisTool
import com.obrevo.protocol.ble.DataBleScanTool
import com.obrevo.protocol.ble.adapterHeldBy
import com.obrevo.protocol.model.P2pInfo
import com.obrevo.protocol.wifi.P2pTool
import org.robolectric.shadows.ShadowNetworkInfo
import java.net.InetAddress
import com.obrevo.protocol.model.APPRemindInfo
import com.obrevo.protocol.R
import com.obrevo.protocol.utils.LogUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowScanResult
import com.obrevo.protocol.InitProtocol
import standin.GattServerShadow
import standin.KolunService
import standin.P2pShadow
import standin.SppWatch
import standin.TvPhone
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GattServerShadow::class, P2pShadow::class])
class ObrevoMainActivityTest {
    private val around = Surroundings()
    private val activity = around.activity

    @After
    fun tearDown() {
        around.leave()
        KolunService.remove()
    }

    @Test
    fun startsWithTheToolsMadeAndEveryButtonJoined() {
        assertEquals(LogUtil.LEVEL_INFO, CommonConstant.DEBUG)
        assertNotNull(activity.bleScanTool)
        assertNotNull(activity.p2pTool)
        val buttons = R.id::class.java.fields.filter { it.name.startsWith("btn_") }
        assertEquals(89, buttons.size)
        buttons.forEach { assertTrue(it.name, activity.findViewById<android.view.View>(it.getInt(null)).hasOnClickListeners()) }
    }

    @Test
    fun bleWatchIsScannedConnectedQueriedAndSet() {
        around.press(R.id.btn_start_scan_ble_watch)
        around.waitFor("the watch") { activity.bleWatch != null }
        around.press(R.id.btn_connect_watch)
        around.waitFor("ready") { activity.bleWatch!!.mIsMTURequested }
        around.press(R.id.btn_getBattery)
        around.shows("76")
        around.press(R.id.btn_setUnit)
        around.shows("调用设置单位接口成功")
        around.waitFor("the unit on the watch") { 0x5d in around.bleWatch.settings }
        around.press(R.id.btn_FemalePhysiologicalCycle)
        around.waitFor("the three periods on the watch") { around.bleWatch.cycles.size == 3 }
        // menstrual, safe and ovulation periods, each under its own type
        assertEquals(listOf(0, 1, 2), around.bleWatch.cycles.map { it[0].toInt() })
    }

    @Test
    fun sppWatchIsDiscoveredConnectedAndSet() {
        around.press(R.id.btn_start_classic_discovery)
        around.waitFor("the SPP watch") { activity.sppWatch != null }
        around.press(R.id.btn_connect_classic_watch)
        around.shows("经典蓝牙spp已经连接成功!")
        around.press(R.id.btn_setSppWatchScreenOn)
        around.shows("调用点亮屏幕接口成功")
        around.waitFor("the screen on") { around.sppWatch.screenOn }
        around.press(R.id.btn_sendSppWatchAppInfo)
        around.waitFor("the reminder on the watch") { around.sppWatch.appReminder != null }
    }

    @Test
    fun sppWatchConnectsToTheDiscoverableServer() {
        around.press(R.id.btn_start_discoverable)
        SppWatch().connectTo(activity.sppWatch!!)
        around.shows("经典蓝牙已经连接成功")
        around.press(R.id.btn_stop_discoverable)
        assertEquals(BluetoothAdapter.SCAN_MODE_CONNECTABLE, BluetoothAdapter.getDefaultAdapter().scanMode)
    }

    private fun connectTv() {
        around.press(R.id.btn_start_scan_ble_tv)
        around.waitFor("the TV") { activity.wifiWithBleDevice != null }
        around.press(R.id.btn_ble_connect_tv_phone)
        around.waitFor("ready") { activity.wifiWithBleDevice!!.mIsMTURequested }
    }

    @Test
    fun tvIsScannedConnectedQueriedAndSet() {
        connectTv()
        around.press(R.id.btn_getPhoneClonerInfo)
        around.shows("TV-55")
        around.press(R.id.btn_sendPhoneClonerInfo)
        around.waitFor("our phone-clone info on the TV") { around.tv.heard.containsKey(0x0A) }
    }

    @Test
    fun wifiInfoQueriesShowTheTvsAnswers() {
        connectTv()
        val answers = mapOf(R.id.btn_currentWifiInfo to "living-room", R.id.btn_theFollowingWifiConnectType to "接下来的wifi连接方式",
            R.id.btn_macAddress to "7C:11:22:33:44:55", R.id.btn_ipAddress to "127.0.0.8", R.id.btn_isSupport5G to "对端是否支持5G：false",
            R.id.btn_frequency to "2437Mhz", R.id.btn_ssidInfo to "对端ssidInfo", R.id.btn_support5GAndMac to "对端的mac地址",
            R.id.btn_p2pInfo to "127.0.0.9", R.id.btn_WifiInfoAndsupport5GAndMac to "对端的apSta信息")
        answers.forEach { (button, answer) ->
            around.press(button)
            around.shows(answer)
        }
    }

    @Test
    fun autoGroupNetReachesTheTvsWifi() {
        KolunService.install(activity)
        InitProtocol.init(activity.applicationContext)
        shadowOf(activity.getSystemService(WifiManager::class.java))
            .setScanResults(listOf(ShadowScanResult.newInstance("living-room", "a1:b2:c3:d4:e5:f6", "[WPA2-PSK]", -40, 2437)))
        around.press(R.id.btn_start_scan_ble_tv)
        around.waitFor("the TV") { activity.wifiWithBleDevice != null }
        around.press(R.id.btn_auto_group_net)
        around.shows("wifi连接成功")
        assertEquals("\"living-room\"", activity.getSystemService(WifiManager::class.java).connectionInfo.ssid)
    }

    @Test
    fun asATvTheServerAnswersThePhonesQuestions() {
        around.press(R.id.btn_start_advertise)
        around.shows("开始ble蓝牙广播！")
        val phone = TvPhone("7C:00:00:00:00:02").connectTo()
        around.waitFor("linked") { activity.wifiWithBleDevice!!.mIsGattConnect }
        phone.ask(0x02)
        around.waitFor("our MAC address") { phone.heard.containsKey(0x02) }
    }

    @Test
    fun laptopJoinsTheServerAndEachSendArrives() {
        around.laptopJoins()
        val sends = mapOf(R.id.btn_sendLapMotionEvent to 0x75, R.id.btn_sendLapKeyEvent to 0x76, R.id.btn_sendLapTopCastControlInfo to 0x77,
            R.id.btn_setLapTopScreenOn to 0x53, R.id.btn_sendLapTopTcpData to 0x88, R.id.btn_sendLapTopAppInfo to 0x65,
            R.id.btn_sendLapTopThumbnail to 0x78)
        sends.forEach { (button, function) ->
            around.laptop.commands.clear()
            around.press(button)
            around.shows("成功")
            around.waitFor("function $function at the laptop") { around.laptop.commands.any { it.first == function } }
        }
        around.laptop.report(0x65, APPRemindInfo(3, "Lunch at noon").toSendCommand())
        around.shows("Lunch at noon")
    }

    @Test
    fun udpGoesToThePeerAndItsDataIsShown() {
        around.laptopJoins()
        assertEquals("127.0.0.1", activity.remoteStaticIp)
        // sent until the screen's receiver, started by the P2P info, has its port
        around.waitFor("the laptop's datagram shown") {
            around.laptop.sendUdp(activity.udpPort, byteArrayOf(1, 2, 3))
            Thread.sleep(20)
            "收到udp数据大小：3" in around.status
        }
        // on one machine the peer's address and port are the screen's own, so what it sends to the
        // laptop comes back to its own receiver
        around.press(R.id.btn_sendUdpDataToLapTop)
        around.shows("收到udp数据大小：6")
    }

    @Test
    fun p2pInfoScanFindsTheLaptopJoinsItsGroupAndConnectsToItsServer() {
        val kolun = KolunService.install(activity)
        InitProtocol.init(activity.applicationContext)
        around.laptop.listen(activity.serverPort)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // the laptop's advertisement of its P2P info, as the app's own advertiser makes it
        DataAdvertisTool.startP2pInfoAdvertise(P2pInfo(true, "02:1a:2b:3c:4d:5e", "127.0.0.1", 5810), 50)
        val data = shadowOf(adapter.bluetoothLeAdvertiser).lastAdvertisingData.manufacturerSpecificData.get(0x0942)
        DataAdvertisTool.stopAdvertiseData()
        val record = ScanRecord::class.java.getMethod("parseFromBytes", ByteArray::class.java)
            .invoke(null, byteArrayOf((data.size + 3).toByte(), 0xFF.toByte(), 0x42, 0x09) + data) as ScanRecord
        around.press(R.id.btn_start_scan_p2pInfo_adv)
        shadowOf(adapterHeldBy(DataBleScanTool).bluetoothLeScanner).scanCallbacks.toList().forEach {
            it.onScanResult(1, ScanResult(adapter.getRemoteDevice("11:22:33:44:55:66"), 0, 1, 1, 0, 127, -40, 0, record, 0))
        }
        around.shows("onDiscoverPeersSuccess")

        P2pShadow.peers += WifiP2pDevice().apply { deviceAddress = "02:1a:2b:3c:4d:5e"; deviceName = "laptop" }
        activity.sendBroadcast(Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION))
        around.idle()
        val channel = P2pTool::class.java.getDeclaredField("mChannel").apply { isAccessible = true }.get(activity.p2pTool) as WifiP2pManager.Channel
        val p2p = shadowOf(activity.getSystemService(WifiP2pManager::class.java))
        p2p.setGroupInfo(channel, WifiP2pGroup().apply { javaClass.getMethod("setInterface", String::class.java).invoke(this, "lo") })
        p2p.setConnectionInfo(channel, WifiP2pInfo().apply { groupFormed = true; groupOwnerAddress = InetAddress.getLoopbackAddress() })
        activity.sendBroadcast(Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO,
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 13, 0, true, NetworkInfo.State.CONNECTED)))
        around.waitFor("our P2P info at the laptop") { around.laptop.commands.any { it.first == 0x08 } }
        assertEquals("127.0.0.1", activity.remoteStaticIp)
        assertEquals(kolun.scanner.p2pIp, activity.p2pTool!!.p2p0Ip)
        P2pShadow.peers.clear()
    }

    @Test
    fun filePickerSendsTheFileAndPicturePickerThePicture() {
        around.laptopJoins()
        val file = File(activity.cacheDir, "note.txt").apply { writeText("short") }
        around.press(R.id.btn_setFileTransport)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        around.waitFor("the file at the laptop") { file.name in around.laptop.files }

        around.press(R.id.btn_start_scan_ble_watch)
        around.waitFor("the watch") { activity.bleWatch != null }
        around.press(R.id.btn_connect_watch)
        around.waitFor("ready") { activity.bleWatch!!.mIsMTURequested }
        val picture = File(activity.cacheDir, "face.png").apply { writeBytes(ByteArray(400) { 9 }) }
        around.press(R.id.btn_setBackgroundPicture)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        around.waitFor("the picture on the watch") { around.bleWatch.pictures.isNotEmpty() }
    }

    @Test
    fun phoneCloneInfoIsAdvertisedAndScanned() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        around.press(R.id.btn_start_phoneCloneInfo_adv)
        around.shows("已开启phoneCloneInfo广播！")
        around.press(R.id.btn_start_scan_phoneCloneInfo_adv)
        around.waitFor("phone-clone info heard") {
            // the advertisement is sent in parts, one after the other
            val data = shadowOf(adapter.bluetoothLeAdvertiser).lastAdvertisingData.manufacturerSpecificData.get(0x0942)
            val record = ScanRecord::class.java.getMethod("parseFromBytes", ByteArray::class.java)
                .invoke(null, byteArrayOf((data.size + 3).toByte(), 0xFF.toByte(), 0x42, 0x09) + data) as ScanRecord
            shadowOf(adapterHeldBy(DataBleScanTool).bluetoothLeScanner).scanCallbacks.forEach {
                it.onScanResult(1, ScanResult(adapter.getRemoteDevice("11:22:33:44:55:66"), 0, 1, 1, 0, 127, -40, 0, record, 0))
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            "扫描到了phoneCloneInfo" in around.status
        }
        assertTrue(around.status, "X6810" in around.status)
        around.press(R.id.btn_stop_phoneCloneInfo_adv)
        around.shows("已停止phoneCloneInfo广播！")
    }

    @Test
    fun wifiScanShowsTheProduct() {
        val wps = byteArrayOf(0x00, 0x50, 0xF2.toByte(), 0x04, 0x10, 0x21, 0, 20) + "0x050800030011000001".toByteArray()
        shadowOf(activity.getSystemService(WifiManager::class.java)).setScanResults(listOf(ShadowScanResult.newInstance("mifi",
            "aa:bb:cc:dd:ee:01", "[WPA2-PSK]", -40, 2437, false, listOf(android.net.wifi.ScanResult.InformationElement(221, 0, wps)))))
        around.press(R.id.btn_wifi_scan)
        around.shows("扫描到了设备")
        assertTrue(around.status, "productSubType=8" in around.status)
    }

    @Test
    fun buttonsPressedBeforeTheirDeviceExistsReportFailure() {
        around.press(R.id.btn_setLapTopScreenOn)
        around.shows("调用点亮屏幕接口失败")
        around.press(R.id.btn_setLanguage)
        around.shows("调用设置语言接口失败")
        around.press(R.id.btn_connect_watch)
        around.shows("要连接的手表mac不合法：null")
    }
}
