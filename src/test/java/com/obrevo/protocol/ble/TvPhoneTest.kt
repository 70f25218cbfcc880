package com.obrevo.protocol.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.net.wifi.WifiManager
import android.os.Looper
import com.obrevo.protocol.CommonConstant
import com.obrevo.protocol.InitProtocol
import com.obrevo.protocol.ble.spec.DeviceWifiWithBle
import com.obrevo.protocol.event.OnStatusChangeListener
import com.obrevo.protocol.model.BloodOxygen
import com.obrevo.protocol.model.BloodPressure
import com.obrevo.protocol.model.P2pInfo
import com.obrevo.protocol.model.PhoneCloneInfo
import com.obrevo.protocol.model.PhoneCloneModel
import com.obrevo.protocol.model.SsidInfo
import com.obrevo.protocol.model.Support5GAndMac
import com.obrevo.protocol.model.WifiInfo
import com.obrevo.protocol.utils.DeviceInfo
import com.obrevo.protocol.waitFor
import com.obrevo.protocol.wifi.WifiConstant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowScanResult
import sdk.core.ble.device.base.BaseBleDevice
import standin.BleWatch
import standin.GattServerShadow
import standin.KolunService
import standin.TvPhone

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GattServerShadow::class])
class TvPhoneTest {
    private val context = RuntimeEnvironment.getApplication()
    private val statuses = mutableListOf<Int>()
    @Volatile private var wifiChange: WifiInfo? = null
    private var phone: DeviceWifiWithBle? = null

    private open inner class Listener : OnStatusChangeListener {
        override fun statusChange(statusCode: Int) { synchronized(statuses) { statuses += statusCode } }
        override fun statusCommandExecuteResult(function: Byte, resultCode: Int) {}
        override fun onRealtimeReportBloodPressure(bloodPressure: BloodPressure) {}
        override fun onRealtimeReportHeartRate(heartRate: Int) {}
        override fun onRealtimeReportBloodOxygen(bloodOxygen: BloodOxygen) {}
        override fun onDail(dailNumber: String) {}
        override fun onHugeDataSendPercent(function: Byte, percent: Int) {}
        override fun onWifiInfoAndSupport5GAndMac(support5GAndMac: Support5GAndMac, wifiInfo: WifiInfo) {}
        override fun onWifiEventChange(wifiInfo: WifiInfo) { wifiChange = wifiInfo }
        override fun onPhoneCloneInfo(phoneCloneInfo: PhoneCloneInfo) {}
        override fun onPortNumber(port: Int) {}
        override fun onRequestPortInfo(callback: (Int, Int) -> Unit) {}
    }

    @Before
    fun setUp() {
        InitProtocol.init(context)
        BaseBleDevice.mHugeDataModel.reset()
        CommonConstant.mRemoteIpAddress = null
        WifiConstant.CURRENT_CONNECT_TYPE = WifiConstant.BUILD_AREA_NET_TYPE_SELF
        BluetoothAdapter.getDefaultAdapter().enable()
    }

    @After
    fun tearDown() = KolunService.remove()

    private fun linkedTo(tv: TvPhone): DeviceWifiWithBle {
        val device = DeviceWifiWithBle(tv.address, context)
        device.setAttMTU(185)
        device.setOnStatusChangeListener(Listener())
        assertTrue(device.connect())
        waitFor("ready") { 103 in synchronized(statuses) { statuses.toList() } }
        return device
    }

    @Test
    fun queriesAreAnsweredFromTheOtherSidesState() {
        val tv = TvPhone().powerOn()
        val phone = linkedTo(tv)
        var wifi: WifiInfo? = null
        var mac: String? = null
        var p2p: P2pInfo? = null
        phone.getCurrentWifiInfo { model, end -> if (end) wifi = model.wifiInfo }
        phone.getMacAddress { mac = it }
        phone.getP2pInfo { p2p = it }
        waitFor("answers") { wifi != null && mac != null && p2p != null }
        assertEquals(WifiInfo(true, "a1:b2:c3:d4:e5:f6", -50, 72, 2437, 60, "127.0.0.8", "127.0.0.1", 3, "living-room", "tv-secret"), wifi)
        assertEquals("7C:11:22:33:44:55", mac)
        assertEquals(P2pInfo(false, "7e:11:22:33:44:55", "127.0.0.9", 2437), p2p)
        assertEquals(mac, CommonConstant.mRemoteMacAddress)

        // later, unasked, the TV tells of a change of its Wi-Fi: the listener hears it
        tv.ssid = "kitchen"
        tv.answer(0x00)
        waitFor("the Wi-Fi change") { wifiChange?.ssid == "kitchen" }
    }

    @Test
    fun aNetworkNameInAnyScriptReachesTheTvIntact() {
        val tv = TvPhone().powerOn()
        val phone = linkedTo(tv)
        phone.sendSsidInfo(SsidInfo(true, "127.0.0.1", 2437, 3, "客厅", "密码-123"))
        waitFor("joined") { tv.ssid == "客厅" }
        assertEquals("密码-123", tv.password)
    }

    @Test
    fun phoneCloneInfoGoesBothWaysIntact() {
        val tv = TvPhone().powerOn()
        val phone = linkedTo(tv)
        var theirs: PhoneCloneInfo? = null
        phone.getPhoneCloneInfo { model, end -> if (end) theirs = model.phoneCloneInfo }
        waitFor("their phone-clone info") { theirs != null }
        assertEquals(PhoneCloneInfo(1, true, 3, 4, "TV-55", "lounge tv", "tv-hifi", "TV", "2.0.1"), theirs)

        val ours = PhoneCloneInfo(2, true, 26, 1, "X6810", "1.0.0.8", "112233445566", "LK", "88888888")
        phone.sendPhoneCloneInfo(ours)
        waitFor("sent") { tv.heard.containsKey(0x0A) }
        val sent = tv.heard[0x0A]!!.toList()
        PhoneCloneModel.setFrameVariableSize(sent.subList(4, 9))
        assertEquals(ours, PhoneCloneModel.getInstance(sent).phoneCloneInfo)
    }

    @Test
    fun asTheServerItHearsQuestionsAndAnswersThem() {
        val server = DeviceWifiWithBle("null", context)
        server.setOnStatusChangeListener(object : Listener() {
            override fun statusChange(statusCode: Int) {
                super.statusChange(statusCode)
                if (statusCode == 302) server.sendMacAddress("11:22:33:DD:EE:FF")
            }
        })
        assertTrue(server.startGattServer())
        val tv = TvPhone("7C:00:00:00:00:02").connectTo()
        waitFor("ready") { 103 in synchronized(statuses) { statuses.toList() } }
        tv.ask(0x02)
        waitFor("answer") { tv.heard.containsKey(0x02) }
        assertEquals(listOf(0x11, 0x22, 0x33, 0xDD, 0xEE, 0xFF), tv.heard[0x02]!!.map { it.toInt() and 0xFF })
        server.stopGattServer()
    }

    private fun autoGroupNet(tv: TvPhone, useKolun: Boolean): Pair<String, Int?> {
        val tool = BleScanTool(context)
        tool.setDeviceWifiWithBle(DeviceWifiWithBle(tv.address, context))
        var result: Pair<String, Int?>? = null
        tool.autoConnect(useKolun, DeviceInfo(BleScanTool.PRODUCT_SUB_TYPE_TV, 3, "1008", null, false, null),
            ScanResult(tv.device, null, -40, 0), { _, type -> result = type to null }, { _, type, reason -> result = type to reason })
        waitFor("auto group net", 15) { result != null }
        return result!!
    }

    @Test
    fun autoGroupNetWithoutTheKolunServiceReportsTheLinkAsIs() {
        val tv = TvPhone().powerOn()
        assertEquals("105" to null, autoGroupNet(tv, false))
    }

    @Test
    fun autoGroupNetJoinsTheTvsWifiOrFailsWhenItIsOutOfReach() {
        val kolun = KolunService.install(context)
        InitProtocol.init(context)
        val wifi = context.getSystemService(WifiManager::class.java)
        val tv = TvPhone(kolun = kolun).powerOn()
        assertEquals("105" to 101, autoGroupNet(tv, true).let { it.first to it.second })

        shadowOf(wifi).setScanResults(listOf(ShadowScanResult.newInstance("living-room", "a1:b2:c3:d4:e5:f6", "[WPA2-PSK]", -40, 2437)))
        assertEquals("104" to null, autoGroupNet(TvPhone("7C:00:00:00:00:03", kolun).powerOn(), true))
        assertEquals("\"living-room\"", wifi.connectionInfo.ssid)
        assertEquals("127.0.0.8", kolun.scanner.interfaceIps[KolunService.WLAN])
    }

    @Test
    fun autoGroupNetOverThePhonesHotspot() {
        val kolun = KolunService.install(context)
        InitProtocol.init(context)
        // a hotspot configured before, now off; neither side is on Wi-Fi
        kolun.scanner.apSsid = "phone-ap"
        kolun.scanner.apPassphrase = "ap-secret"
        val tv = TvPhone(kolun = kolun).apply { wifiConnected = false }.powerOn()
        assertEquals("103" to null, autoGroupNet(tv, true))
        assertEquals(13, kolun.scanner.apState)
        assertEquals("phone-ap", tv.ssid)
        assertEquals("127.0.0.249", CommonConstant.mRemoteIpAddress)
    }

    @Test
    fun scanFindsTheNearWatchAndDropsTheRest() {
        BleWatch("C0:00:00:00:00:01").advertise(-50)
        BleWatch("C0:00:00:00:00:02").advertise(-90)
        TvPhone("7C:00:00:00:00:01").advertise(-40)
        val found = mutableListOf<Pair<String, DeviceInfo>>()
        val tool = BleScanTool(context)
        tool.startScanAndConnect(false, BleScanFilter().apply { productSubTypeList = listOf(0x00); minRssi = -70 }, false,
            ScanSettings.SCAN_MODE_LOW_LATENCY) { result, info -> found += result.device.address to info }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("C0:00:00:00:00:01"), found.map { it.first })
        assertEquals(DeviceInfo(0x00, 0x02, "1008", null, false, null), found[0].second)
        assertTrue(tool.getDeviceWatch() != null)
        tool.stopScan()

        // through the kolun service's scanner
        KolunService.install(context)
        InitProtocol.init(context)
        found.clear()
        val kolunTool = BleScanTool(context)
        kolunTool.startScanAndConnect(true, BleScanFilter().apply { productSubTypeList = listOf(0x07) }, false,
            ScanSettings.SCAN_MODE_LOW_LATENCY) { result, info -> found += result.device.address to info }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("7C:00:00:00:00:01"), found.map { it.first })
        kolunTool.stopScan()
    }

    @Test
    fun advertisingAsATvIsFoundAsATv() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        AdvertiseTool.startAdvertisement("000700030000001008", 0, false, 0, 2, true)
        val data = shadowOf(adapterHeldBy(AdvertiseTool).bluetoothLeAdvertiser).lastAdvertisingData
        val manufacturer = data.manufacturerSpecificData.get(0x0942)
        assertEquals(listOf(0x07, 0x03, 0x10, 0x08, 0x10, 0x00), manufacturer.map { it.toInt() and 0xFF })
        assertTrue(data.serviceUuids.any { it.uuid == com.obrevo.protocol.nfbd.TranNfbdProfile.SERVICE_UUID })
        AdvertiseTool.stopAdvertising()
    }
}
