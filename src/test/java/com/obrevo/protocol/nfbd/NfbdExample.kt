package com.obrevo.protocol.nfbd

import android.content.Intent
import android.content.pm.PackageManager
import android.net.NetworkInfo
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import android.os.Looper
import com.obrevo.protocol.InitProtocol
import com.obrevo.protocol.nfbd.TranFileTransferController.MessageInfo
import com.obrevo.protocol.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import standin.GattServerShadow
import standin.NfbdPeer
import standin.P2pShadow
import java.net.InetAddress
import java.net.Socket

/**
 * Smart connect in use against the stand-in laptop: it is opened, a search finds the laptop, a
 * connect sends it the file request and joins the group the laptop answers with, a file goes to the
 * laptop's data port over that link, and the end of the transfer leaves the group. The normal test
 * run skips it: `mvn -B test -Dtest=NfbdExample`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GattServerShadow::class, P2pShadow::class])
class NfbdExample {
    private val context = RuntimeEnvironment.getApplication()

    private fun until(what: String, condition: () -> Boolean) {
        waitFor(what, condition = condition)
        shadowOf(Looper.getMainLooper()).idle()
        println(what)
    }

    @Test
    fun searchConnectAndSendAFile() {
        InitProtocol.init(context)
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        android.bluetooth.BluetoothAdapter.getDefaultAdapter().enable()
        val smart = TransSmartConnect.getInstance(context)
        val events = mutableListOf<MessageInfo>()
        smart.tranNfbdSetAdvMode("000D00030000001008")
        smart.tranNfbdRegisterNotify { events += it }
        smart.tranNfbdEnableSmartConnect()
        until("opened") { smart.tranNfbdGetCurrentState() == 2 }

        val laptop = NfbdPeer().powerOn()
        laptop.advertise(0x0F)
        val found = mutableListOf<String?>()
        smart.tranNfbdStartSearch { _, info -> found += info.macAddress }
        until("found the laptop") { found.isNotEmpty() }

        smart.tranNfbdStartConnect(found[0]!!) { events += it }
        until("the laptop has the request and answered with its group") {
            TranFileTransferController.getInstance(context)!!.onGetSndTransferState() == 3
        }
        // the P2P framework forms the group: this phone joins it as a client
        val group = WifiP2pGroup().apply {
            javaClass.getMethod("setInterface", String::class.java).invoke(this, "lo")
            javaClass.getMethod("setIsGroupOwner", Boolean::class.java).invoke(this, false)
        }
        P2pShadow.joined = group to WifiP2pInfo().apply { groupFormed = true; groupOwnerAddress = InetAddress.getLoopbackAddress() }
        laptop.receiveFiles()
        context.sendBroadcast(Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO,
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 13, 0, true, NetworkInfo.State.CONNECTED)))
        until("connected") { events.any { it.trannDir == 1 } }

        val link = events.first { it.trannDir == 1 }
        Socket(link.serverIp, link.dataPort).use { it.getOutputStream().write("hello laptop".toByteArray()) }
        until("the laptop has the file") { laptop.files.isNotEmpty() }
        println("file at the laptop: ${String(laptop.files[0])}")

        TranFileTransferController.getInstance(context)!!.onTransferComplete()
        until("done, the group left") { smart.tranNfbdGetCurrentState() == 2 }
        P2pShadow.joined = null
    }
}
