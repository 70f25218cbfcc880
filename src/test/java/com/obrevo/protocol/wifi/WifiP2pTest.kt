package com.obrevo.protocol.wifi

import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pDeviceList
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import android.os.Looper
import android.view.KeyEvent
import com.obrevo.protocol.InitProtocol
import com.obrevo.protocol.event.OnTcpStatusChangeListener
import com.obrevo.protocol.event.P2pActionListener
import com.obrevo.protocol.model.P2pInfo
import com.obrevo.protocol.utils.DeviceInfo
import com.obrevo.protocol.utils.FileTransfer
import com.obrevo.protocol.waitFor
import com.obrevo.protocol.wifi.spec.DeviceP2pLapTop
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowScanResult
import sdk.p2p.core.transport.socket.P2pSocketManager
import standin.KolunService
import standin.Laptop
import standin.P2pShadow
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [P2pShadow::class])
class WifiP2pTest {
    private val context = RuntimeEnvironment.getApplication()
    private val statuses = mutableListOf<Int>()
    private val percents = mutableListOf<Int>()
    private val tcpListener = object : OnTcpStatusChangeListener {
        override fun statusChange(statusCode: Int) { statuses += statusCode }
        override fun onHugeDataSendPercent(function: Byte, percent: Int) { percents += percent }
        override fun onFileReceived(filePath: String, fileTranser: FileTransfer) {}
    }

    private fun freePort() = ServerSocket(0).use { it.localPort }

    @Before
    fun setUp() {
        InitProtocol.init(context)
        P2pSocketManager.mIsDevice = false
        P2pSocketManager.mIsMTUSet = false
        P2pSocketManager.mHugeDataModel.reset()
    }

    @After
    fun tearDown() {
        KolunService.remove()
        P2pShadow.peers.clear()
    }

    /** The phone as the laptop's server, with the laptop connected. */
    private fun serving(laptop: Laptop, mtu: Int = 65000): DeviceP2pLapTop {
        val port = freePort()
        val phone = DeviceP2pLapTop("127.0.0.1", port, context)
        phone.setTcpMTU(mtu)
        phone.setTcpOnStatusChangeListener(tcpListener)
        phone.startServer(context.cacheDir.path)
        waitFor("listening") { runCatching { laptop.connectTo(port) }.isSuccess }
        waitFor("connected") { 100 in statuses }
        return phone
    }

    @Test
    fun wifiScanPassesTheProductAndDropsTheRest() {
        fun withManufacturer(ssid: String, manufacturer: String): ScanResult {
            val wps = byteArrayOf(0x00, 0x50, 0xF2.toByte(), 0x04, 0x10, 0x21, 0, manufacturer.length.toByte()) + manufacturer.toByteArray()
            return ShadowScanResult.newInstance(ssid, "aa:bb:cc:dd:ee:0${ssid.length}", "[WPA2-PSK]", -40, 2437, false,
                listOf(ScanResult.InformationElement(221, 0, wps)))
        }
        val wifi = context.getSystemService(WifiManager::class.java)
        shadowOf(wifi).setScanResults(listOf(withManufacturer("mifi", "0x050800030011000001"),
            withManufacturer("phone-hotspot", "0x050D00030011000001"), withManufacturer("plain", "")))
        val found = mutableListOf<Pair<String, DeviceInfo?>>()
        val tool = WifiScanTool(context)
        val filter = WifiScanFilter().apply { productSubTypeList = listOf(0x08) }
        repeat(2) {
            assertTrue(tool.startScan(false, filter) { result, info -> synchronized(found) { found += result.SSID to info } })
            waitFor("scan") { synchronized(found) { found.size } >= it + 1 }
            Thread.sleep(100)
        }
        // one hit a scan, never twice
        assertEquals(listOf("mifi", "mifi"), synchronized(found) { found.map { it.first } })
        assertEquals(DeviceInfo(0x08, 0x03, "0001", null, false, null), found[0].second)
    }

    @Test
    fun sendsReachTheLaptopAndItsReportsReachTheirCallbacks() {
        val laptop = Laptop()
        val phone = serving(laptop)
        val key = KeyEvent(1000, 1016, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 2, 0)
        assertTrue(phone.sendKeyEventToRemote(key))
        waitFor("key event") { laptop.commands.any { it.first == 0x76 } }
        val sent = laptop.commands.first { it.first == 0x76 }.second
        assertEquals(32, sent.size)

        var reported: KeyEvent? = null
        phone.onReportKeyEvent { reported = it }
        laptop.report(0x76, sent)
        waitFor("reported key") { reported != null }
        assertEquals(key.toString(), reported.toString())

        // the phone's P2P info is answered with the laptop's own
        var theirs: P2pInfo? = null
        phone.onReportP2pInfo { theirs = it }
        phone.sendP2pInfo(P2pInfo(true, "02:00:00:aa:bb:cc", "127.0.0.1", 5810))
        waitFor("laptop's P2P info") { theirs != null }
        assertEquals(P2pInfo(true, "02:1a:2b:3c:4d:5e", "127.0.0.1", 5810), theirs)
    }

    @Test
    fun multiFrameFileWithConfirmsAndFastFile() {
        val laptop = Laptop()
        val phone = serving(laptop, mtu = 1006)
        val content = ByteArray(2500) { (it % 251).toByte() }
        val file = File(context.cacheDir, "deck.pdf").apply { writeBytes(content) }
        val send = thread { phone.setFileTransport(file.path, true, false) }
        waitFor("file") { !send.isAlive && percents.lastOrNull() == 100 }
        assertArrayEquals(content, laptop.files[file.name])
        assertEquals(listOf(0, 1, 2), laptop.received.filter { it.function == Laptop.FILE && !it.isResend }.map { it.index })

        val small = File(context.cacheDir, "note.txt").apply { writeBytes("short".toByteArray()) }
        assertTrue(phone.fastSendFile(small.path))
        waitFor("fast file") { small.name in laptop.files }
        assertArrayEquals("short".toByteArray(), laptop.files[small.name])
    }

    @Test
    fun framesSplitAndMergedAndThePeerClosing() {
        val laptop = Laptop()
        val phone = serving(laptop)
        val data = mutableListOf<String>()
        phone.onReportTcpData { synchronized(data) { data += String(it) } }
        fun frame(text: String) = byteArrayOf(0xEE.toByte(), 0, text.length.toByte(), 0x88.toByte(), 0, 0) + text.toByteArray()
        val merged = frame("one") + frame("two") + frame("three")
        laptop.sendRaw(merged.copyOfRange(0, 8))
        Thread.sleep(50)
        laptop.sendRaw(merged.copyOfRange(8, merged.size))
        waitFor("three reports") { synchronized(data) { data.size } == 3 }
        assertEquals(listOf("one", "two", "three"), data)

        laptop.close()
        waitFor("disconnected") { 101 in statuses }
        phone.stopServer()
    }

    @Test
    fun udpRoundTrip() {
        val laptop = Laptop()
        val phone = DeviceP2pLapTop("127.0.0.1", freePort(), context)
        val phonePort = freePort()
        var got: String? = null
        phone.receiveUdpData("127.0.0.1", phonePort, { got = String(it) })
        waitFor("udp") { laptop.sendUdp(phonePort, "ping".toByteArray()); Thread.sleep(20); got != null }
        assertEquals("ping", got)
        val laptopPort = laptop.receiveUdp()
        phone.sendUdpDataToRemote("127.0.0.1", laptopPort, "pong".toByteArray())
        waitFor("laptop udp") { laptop.datagrams.isNotEmpty() }
        assertEquals("pong", String(laptop.datagrams[0]))
        laptop.close()
    }

    private open class Recorder : P2pActionListener {
        val events = mutableListOf<String>()
        var peers: WifiP2pDeviceList? = null
        override fun onChannelDisconnected() {}
        override fun wifiP2pEnabled(enabled: Boolean) {}
        override fun onConnected(wifiP2pInfo: WifiP2pInfo?, clientList: Collection<WifiP2pDevice>) { events += "connected ${clientList.size}" }
        override fun onGoConnected(wifiP2pGoupInfo: WifiP2pGroup?, wifiP2pInfo: WifiP2pInfo?, clientList: Collection<WifiP2pDevice>) { events += "go" }
        override fun onDisconnected() { events += "disconnected" }
        override fun onSelfDeviceActionChanged(wifiP2pDevice: WifiP2pDevice?) {}
        override fun onPeersActionChanged(wifiP2pDeviceList: WifiP2pDeviceList) { peers = wifiP2pDeviceList }
        override fun onDiscoverPeersSuccess() { events += "discovering" }
        override fun onDiscoverPeersFail(reasonCode: Int) {}
        override fun onCreateGroupSuccess() { events += "group" }
        override fun onCreateGroupFail() { events += "no group" }
        override fun onConnected(serverIp: String?, clientIp: String?) { events += "go at $serverIp" }
        override fun onConnectFailed() {}
    }

    private fun channelOf(tool: P2pTool) = P2pTool::class.java.getDeclaredField("mChannel").apply { isAccessible = true }.get(tool) as WifiP2pManager.Channel

    private fun connectionChanged(connected: Boolean) = context.sendBroadcast(Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
        .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
            if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED, 13, 0, true,
            if (connected) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED)))

    @Test
    fun clientFindsThePeerJoinsItsGroupAndConnectsToItsServer() {
        val laptop = Laptop()
        val laptopPort = laptop.listen()
        val tool = P2pTool(context)
        val recorder = Recorder()
        tool.setP2pListener(recorder)
        val laptopPeer = WifiP2pDevice().apply { deviceAddress = "02:1a:2b:3c:4d:5e"; deviceName = "laptop" }
        P2pShadow.peers += laptopPeer
        tool.startDiscoverPeers()
        context.sendBroadcast(Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("laptop", recorder.peers!!.get(laptopPeer.deviceAddress).deviceName)

        tool.connectP2pDevice(P2pInfo(true, laptopPeer.deviceAddress, "127.0.0.1", 5810))
        val p2p = context.getSystemService(WifiP2pManager::class.java)
        val shadow = shadowOf(p2p)
        val group = WifiP2pGroup().apply {
            javaClass.getMethod("setInterface", String::class.java).invoke(this, "lo")
            javaClass.getMethod("setIsGroupOwner", Boolean::class.java).invoke(this, false)
        }
        shadow.setGroupInfo(channelOf(tool), group)
        shadow.setConnectionInfo(channelOf(tool), WifiP2pInfo().apply {
            groupFormed = true
            groupOwnerAddress = InetAddress.getLoopbackAddress()
        })
        connectionChanged(true)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(recorder.events.toString(), "go at 127.0.0.1" in recorder.events)
        assertEquals(2, tool.getP2pState())

        // the laptop's server, at the group owner's address
        val phone = DeviceP2pLapTop("127.0.0.1", laptopPort, context)
        phone.setTcpMTU(65000)
        phone.setTcpOnStatusChangeListener(tcpListener)
        phone.connectServerSocket(context.cacheDir.path)
        waitFor("connected") { 100 in statuses }
        phone.setScreenOn(true)
        waitFor("screen on") { laptop.commands.any { it.first == 0x53 } }
        phone.stopClient()
    }

    @Test
    fun groupOwnerCreatesTheGroupAndAGoPathWithTheKolunService() {
        val kolun = KolunService.install(context)
        InitProtocol.init(context)
        val tool = P2pTool(context)
        val first = Recorder()
        tool.setP2pListener(first)
        val recorder = Recorder()
        // a later listener takes the place of the first
        tool.setP2pListener(recorder)
        tool.setChannel(11, 11)
        assertEquals(11 to 11, kolun.scanner.p2pChannels)
        tool.createGroup()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("group"), recorder.events)
        assertTrue(first.events.isEmpty())

        val p2p = context.getSystemService(WifiP2pManager::class.java)
        val group = WifiP2pGroup().apply { javaClass.getMethod("setIsGroupOwner", Boolean::class.java).invoke(this, true) }
        shadowOf(p2p).setGroupInfo(channelOf(tool), group)
        shadowOf(p2p).setConnectionInfo(channelOf(tool), WifiP2pInfo().apply { groupFormed = true; isGroupOwner = true })
        connectionChanged(true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("group", "connected 0", "go"), recorder.events)
        assertEquals(kolun.scanner.p2pMac, tool.p2p0MacAddress)
        assertEquals(kolun.scanner.p2pIp, tool.p2p0Ip)
        tool.removeGroup()
    }
}
