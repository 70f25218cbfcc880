package com.obrevo.protocol.ui

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.obrevo.protocol.R
import com.obrevo.protocol.ble.AdvertiseTool
import com.obrevo.protocol.ble.DataAdvertisTool
import com.obrevo.protocol.ble.DataBleScanTool
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import sdk.core.ble.device.base.BaseBleDevice
import sdk.core.transport.channel.spp.BaseSppManager
import sdk.p2p.core.transport.socket.P2pSocketManager
import standin.BleWatch
import standin.Laptop
import standin.SppWatch
import standin.TvPhone

/**
 * The screen as a phone starts it, with the stand-in devices of stubs/ around it, each where the
 * screen's buttons look for it: the BLE watch and the TV advertising (the TV at the address the TV
 * scan connects to), the SPP watch at the address the classic scan connects to, and the laptop.
 * After each press the devices do what they would on their own: the SPP watch answers a discovery,
 * and the laptop joins the screen's TCP server and sends its P2P info, as a group client does.
 */
class Surroundings(tvAddress: String = "00:00:46:00:00:01") {
    val bleWatch = BleWatch()
    val sppWatch = SppWatch()
    val tv = TvPhone(tvAddress)
    val laptop = Laptop()
    val activity: ObrevoMainActivity
    private var announced = false
    private var laptopJoined = false

    init {
        BaseBleDevice.mHugeDataModel.reset()
        BaseSppManager.mIsDevice = false
        BaseSppManager.mIsMTUSet = false
        P2pSocketManager.mIsDevice = false
        P2pSocketManager.mIsMTUSet = false
        BluetoothAdapter.getDefaultAdapter().enable()
        bleWatch.powerOn().advertise(-50)
        tv.powerOn().advertise(-40)
        sppWatch.listen()
        activity = Robolectric.buildActivity(ObrevoMainActivity::class.java).setup().get()
    }

    val status: String get() = activity.findViewById<TextView>(R.id.textView).text.toString()

    fun press(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        if (BluetoothAdapter.getDefaultAdapter().isDiscovering && !announced) {
            announced = true
            activity.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, sppWatch.device)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (-50).toShort()))
        }
        if (activity.lapTop != null && !laptopJoined) {
            laptopJoined = runCatching { laptop.connectTo(activity.serverPort) }.isSuccess
            if (laptopJoined) laptop.report(Laptop.P2P_INFO, laptop.p2pInfo)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Presses on and waits, up to ten seconds, for the status text to show what is expected. */
    fun waitFor(what: String, condition: () -> Boolean) =
        com.obrevo.protocol.waitFor(what, detail = { "; status: $status" }, idle = ::idle, condition = condition)

    fun shows(text: String) = waitFor("\"$text\"") { text in status }

    /** Starts the screen's TCP server; the laptop joins it, gets the cast-control info and sends its P2P info. */
    fun laptopJoins() {
        press(R.id.btn_start_p2pInfo_adv)
        waitFor("the laptop") { activity.remoteStaticIp != null && laptop.commands.any { it.first == 0x77 } }
    }

    fun leave() {
        AdvertiseTool.stopAdvertising()
        DataAdvertisTool.stopAdvertiseData()
        DataBleScanTool.stopScanData()
        activity.bleScanTool?.stopScan()
        activity.wifiWithBleDevice?.disconnect()
        activity.bleWatch?.disconnect()
        activity.lapTop?.stopUdpReceive()
        activity.lapTop?.stopServer()
        laptop.close()
        sppWatch.close()
    }
}
