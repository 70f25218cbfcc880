package com.obrevo.protocol.nfbd

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.NetworkInfo
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import android.os.Looper
import com.obrevo.protocol.InitProtocol
import com.obrevo.protocol.ble.AdvertiseTool
import com.obrevo.protocol.ble.adapterHeldBy
import com.obrevo.protocol.nfbd.TranFileTransferController.MessageInfo
import com.obrevo.protocol.utils.SingletonHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import standin.GattServerShadow
import standin.NfbdPeer
import standin.P2pShadow
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GattServerShadow::class, P2pShadow::class])
class NfbdTest {
    private val context = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<Pair<Int, Int>>()
    private val record: (MessageInfo) -> Unit = { synchronized(events) { events += it.trannDir to it.dataPort } }
    private lateinit var smart: TransSmartConnect

    private fun waitFor(what: String, condition: () -> Boolean) =
        com.obrevo.protocol.waitFor(what, detail = { "; events $events, state ${smart.tranNfbdGetCurrentState()}" }, condition = condition)

    private fun heard(event: Pair<Int, Int>) = waitFor("event $event") { synchronized(events) { event in events } }

    /** The smart-connect singletons start afresh in each test, as in a new process. */
    private fun fresh() {
        mapOf(TransSmartConnect to TransSmartConnect::class.java, TranFileTransferManager to TranFileTransferManager::class.java,
            TranssionBluetoothManager to TranssionBluetoothManager::class.java).forEach { (holder, type) ->
            val make = type.getDeclaredConstructor(Context::class.java).apply { isAccessible = true }
            SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(holder, null)
            SingletonHolder::class.java.getDeclaredField("creator").apply { isAccessible = true }.set(holder, { c: Context -> make.newInstance(c) })
        }
        listOf(TranFileTransferController::class.java, TranGattServicerManager::class.java).forEach {
            it.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        }
    }

    @Before
    fun setUp() {
        fresh()
        InitProtocol.init(context)
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        android.bluetooth.BluetoothAdapter.getDefaultAdapter().enable()
        smart = TransSmartConnect.getInstance(context)
        smart.tranNfbdSetAdvMode("000D00030000001008")
        smart.tranNfbdRegisterNotify(record)
    }

    @After
    fun tearDown() {
        P2pShadow.joined = null
        AdvertiseTool.stopAdvertising()
    }

    private fun open() {
        smart.tranNfbdEnableSmartConnect()
        heard(6 to 1)
        assertEquals(2, smart.tranNfbdGetCurrentState())
    }

    private fun joinGroup(owner: Boolean) {
        shadowOf(Looper.getMainLooper()).idle()
        val group = WifiP2pGroup().apply {
            javaClass.getMethod("setInterface", String::class.java).invoke(this, "lo")
            javaClass.getMethod("setIsGroupOwner", Boolean::class.java).invoke(this, owner)
            javaClass.getMethod("setNetworkName", String::class.java).invoke(this, "DIRECT-ph")
            javaClass.getMethod("setPassphrase", String::class.java).invoke(this, "owner-secret")
        }
        P2pShadow.joined = group to WifiP2pInfo().apply {
            groupFormed = true
            isGroupOwner = owner
            groupOwnerAddress = InetAddress.getLoopbackAddress()
        }
        context.sendBroadcast(Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO,
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 13, 0, true, NetworkInfo.State.CONNECTED)))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The peer advertises and is found by a search, so a connect may name it. */
    private fun listed(peer: NfbdPeer): String {
        peer.advertise(0x0F)
        smart.tranNfbdStartSearch { _, _ -> }
        val mac = peer.address.lowercase()
        waitFor("$mac listed") { TranFileTransferController.getInstance(context)!!.onCheckDeviceList(mac) }
        return mac
    }

    @Test
    fun openAdvertisesWithItsGattServerAndCloseStopsIt() {
        open()
        assertEquals(1, smart.tranNfbdGetSmartConnStatus())
        val advertiser = shadowOf(adapterHeldBy(AdvertiseTool).bluetoothLeAdvertiser)
        assertEquals(1, advertiser.advertisementRequestCount)
        assertEquals(listOf(0x0D, 0x03, 0x10, 0x08, 0x10, 0x00), advertiser.lastAdvertisingData.manufacturerSpecificData.get(0x0942).map { it.toInt() })
        assertTrue(GattServerShadow.latest!!.getService(TranNfbdProfile.SERVICE_UUID) != null)
        smart.tranNfbdUpdateSmartConnState(0)
        heard(4 to 1)
        assertEquals(0, smart.tranNfbdGetCurrentState())
        assertEquals(0, advertiser.advertisementRequestCount)
    }

    @Test
    fun searchFindsTheLaptopOnlyWhileIdle() {
        val found = mutableListOf<String?>()
        smart.tranNfbdStartSearch { _, info -> found += info.macAddress }
        assertEquals(0, smart.tranNfbdGetCurrentState())
        open()
        NfbdPeer().advertise(0x0F)
        smart.tranNfbdStartSearch { _, info -> found += info.macAddress }
        assertEquals(3, smart.tranNfbdGetCurrentState())
        waitFor("the laptop") { found.isNotEmpty() }
        assertEquals("a0:11:22:33:44:55", found[0])
        assertEquals(true, smart.tranNfbdGetScanningState())
        smart.tranNfbdStopSearch()
        assertEquals(2, smart.tranNfbdGetCurrentState())
    }

    @Test
    fun connectSendsTheRequestAndJoinsTheReceiversGroup() {
        open()
        val peer = NfbdPeer().powerOn()
        val connect = mutableListOf<MessageInfo>()
        smart.tranNfbdStartConnect(listed(peer)) { connect += it }
        assertEquals(4, smart.tranNfbdGetCurrentState())
        waitFor("the request") { peer.requests.isNotEmpty() }
        assertEquals("Connect Notification", peer.requests[0].getString("FileName"))
        assertEquals(51888, peer.requests[0].getInt("FilePort"))
        waitFor("joining") { TranFileTransferController.getInstance(context)!!.onGetSndTransferState() == 3 }
        joinGroup(owner = false)
        waitFor("connected") { connect.any { it.trannDir == 1 } }
        val sent = connect.first { it.trannDir == 1 }
        assertEquals("127.0.0.1" to 9889, sent.serverIp to sent.dataPort)
        assertEquals(5, smart.tranNfbdGetCurrentState())
    }

    @Test
    fun aRefusedRequestEndsTheConnectAndLeavesItIdle() {
        open()
        val peer = NfbdPeer().powerOn().apply { accepts = false }
        val connect = mutableListOf<MessageInfo>()
        smart.tranNfbdStartConnect(listed(peer)) { connect += it }
        waitFor("refused") { connect.any { it.trannDir == -1 } }
        assertEquals(2, smart.tranNfbdGetCurrentState())
        assertEquals(0, TranFileTransferController.getInstance(context)!!.onGetSndTransferState())
    }

    @Test
    fun aBusyReceiverOrACancelEndsTheConnectAndLeavesItIdle() {
        open()
        val busy = NfbdPeer().powerOn().apply { ready = false }
        val connect = mutableListOf<MessageInfo>()
        smart.tranNfbdStartConnect(listed(busy)) { connect += it }
        waitFor("failed") { connect.any { it.trannDir == 4 && it.dataPort == -2 } }
        assertEquals(2, smart.tranNfbdGetCurrentState())

        // cancelled before the receiver answers: it is told, and the connect ends
        val slow = NfbdPeer("A0:00:00:00:00:02").powerOn().apply { answers = false }
        smart.tranNfbdStartConnect(listed(slow)) { connect += it }
        waitFor("the request") { slow.requests.isNotEmpty() }
        smart.tranNfbdStartCancel()
        waitFor("told") { slow.written.last().contentEquals(byteArrayOf(0xFF.toByte())) }
        waitFor("cancelled") { connect.any { it.trannDir == 4 && it.dataPort == 0 } }
        assertEquals(2, smart.tranNfbdGetCurrentState())
    }

    @Test
    fun anInviteIsAskedAcceptedAndTheInvitersGroupJoined() {
        open()
        val peer = NfbdPeer().powerOn()
        peer.advertise(0x07, "02:11:22:33:44:55")
        smart.tranNfbdStartSearch { _, _ -> }
        heard(3 to 0)
        assertEquals(4, smart.tranNfbdGetCurrentState())
        smart.tranNfbdAcceptReq()
        waitFor("our accept at the laptop") { peer.written.any { it.contentEquals(byteArrayOf(0)) } }
        waitFor("joining") { TranFileTransferController.getInstance(context)!!.onGetRcvTransferState() == 3 }
        joinGroup(owner = false)
        heard(2 to 9889)
        assertEquals(5, smart.tranNfbdGetCurrentState())
    }

    @Test
    fun theGattServerAsksTheUserAndHandsItsGroupToTheSender() {
        open()
        val sender = NfbdPeer("B0:11:22:33:44:55").connectTo()
        sender.read(TranNfbdProfile.INCOMING_REMOTE)
        assertTrue(shadowOf(GattServerShadow.latest!!).responses.any { it?.contentEquals(byteArrayOf(0x10)) == true })
        heard(3 to 0)
        sender.write(TranNfbdProfile.INCOMING_REMOTE, """{"DeviceName":"pc","DeviceMac":"B0:11:22:33:44:55","FileName":"a.txt","FileCount":1,"TotalFileSize":5,"FilePort":51888}""".toByteArray())
        smart.tranNfbdAcceptReq()
        joinGroup(owner = true)
        val notice = shadowOf(context).nextStartedService
        assertEquals("com.obrevo.protocol.nfbd.action.NOTIFY_GO_STARTED", notice.action)
        Robolectric.buildService(ScreenStateService::class.java, notice).create().startCommand(0, 1)
        val details = org.json.JSONObject(String(sender.notified.last()))
        assertEquals("DIRECT-ph" to "owner-secret", details.getString("Ssid") to details.getString("Pwd"))
        assertEquals(9889, details.getInt("FilePort"))

        // a second sender is turned down
        smart.tranNfbdRefuseReq()
        assertTrue(sender.notified.last().contentEquals(byteArrayOf(0xFF.toByte())))
    }
}
