package standin

import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import com.obrevo.protocol.nfbd.TranNfbdProfile
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

/**
 * Stand-in for the TV (or phone) at the other end of the app's BLE link for Wi-Fi details (a
 * device, not rebuilt). It answers each question (a frame of a function code 0x00 to 0x0B with no
 * data) from its own state: its Wi-Fi, MAC, IP, 5G support, P2P and phone-clone details and port.
 * It keeps the answers the app sends it, and when it is sent an SSID to join it joins that network
 * at the address the phone expects (the gateway's subnet, host .249), where the phone's ARP table
 * (kept by the kolun stand-in, when there is one) finds it; with joins false it stays away.
 *
 * As a peripheral (powerOn) the app connects to it; as a central (connectTo) it connects to the
 * app's GATT server, with GattServerShadow carrying the notifications.
 */
class TvPhone(
    val address: String = "7C:11:22:33:44:55",
    private val kolun: KolunService? = null,
    val shortPid: ByteArray = byteArrayOf(0x07, 0x03, 0x10, 0x08)
) {
    private val radio = GattPeripheral(address) { take(it) }
    val device get() = radio.device
    private var central: BluetoothGattServer? = null
    private val worker = Executors.newSingleThreadExecutor()

    var wifiConnected = true
    var ssid = "living-room"
    var password = "tv-secret"
    var bssid = byteArrayOf(0xA1.toByte(), 0xB2.toByte(), 0xC3.toByte(), 0xD4.toByte(), 0xE5.toByte(), 0xF6.toByte())
    var frequency = 2437
    var ip = byteArrayOf(127, 0, 0, 8)
    var gateway = byteArrayOf(127, 0, 0, 1)
    var mac = byteArrayOf(0x7C, 0x11, 0x22, 0x33, 0x44, 0x55)
    var support5G = false
    var p2pInfo = byteArrayOf(0, 0x7E, 0x11, 0x22, 0x33, 0x44, 0x55, 127, 0, 0, 9, 0x09, 0x85.toByte())

    /** Phone-clone details: four values, then phone model, phone name, hifi name, advID, software version. */
    var phoneClone = listOf<Any>(1, true, 3, 4, "TV-55", "lounge tv", "tv-hifi", "TV", "2.0.1")
    var port = 8121
    var joins = true

    /** What the app told it, by function code; every frame, in order. */
    val heard = HashMap<Int, ByteArray>()
    val received = mutableListOf<Watch.Frame>()
    private val pending = HashMap<Int, MutableList<Byte>>()

    fun powerOn(): TvPhone {
        radio.powerOn()
        return this
    }

    fun advertise(rssi: Int) = radio.advertise(shortPid, rssi)

    fun goAway() = radio.goAway()

    /** Connects, as a central, to the app's GATT server (the last that added a service) and subscribes. */
    fun connectTo(): TvPhone {
        val server = GattServerShadow.latest!!
        central = server
        GattServerShadow.centrals[address] = { frame -> worker.execute { take(frame) } }
        shadowOf(server).notifyConnection(device)
        val callback = shadowOf(server).gattServerCallback
        callback.onMtuChanged(device, 185)
        val notify = server.getService(TranNfbdProfile.SERVICE_UUID).getCharacteristic(TranNfbdProfile.NOTIFY_REMOTE)
        callback.onDescriptorWriteRequest(device, 1, notify.getDescriptor(TranNfbdProfile.CLIENT_DESCRIPTOR), false, true, 0,
            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
        return this
    }

    /** As a central, asks the app a question: a frame of the function code with no data. */
    fun ask(function: Int) = send(function, byteArrayOf())

    private fun take(written: ByteArray) {
        if (written.size < 5 || written[0] != 0xEE.toByte()) return
        take(Watch.Frame(written[2].toInt() and 0xFF, written[3].toInt() and 0xFF, written[4].toInt() and 0xFF, written.copyOfRange(5, written.size)))
    }

    @Synchronized
    private fun take(frame: Watch.Frame) {
        received += frame
        if (frame.payload.isEmpty() && !frame.hasMore) {
            answer(frame.function)
            return
        }
        val parts = pending.getOrPut(frame.function) { mutableListOf() }
        parts += frame.payload.toList()
        if (frame.hasMore) return
        val whole = pending.remove(frame.function)!!.toByteArray()
        heard[frame.function] = whole
        if (frame.function == 0x06) join(whole)
    }

    /** An SSID info: static-IP flag, gateway (4), frequency (2), encryption, SSID and password lengths, SSID, password. */
    private fun join(ssidInfo: ByteArray) {
        if (!joins) return
        val gateway = ssidInfo.copyOfRange(1, 5)
        val host: Byte = if (gateway[3] == 249.toByte()) 239.toByte() else 249.toByte()
        this.gateway = gateway
        ip = gateway.copyOf(3) + host
        frequency = ((ssidInfo[5].toInt() and 0xFF) shl 8) or (ssidInfo[6].toInt() and 0xFF)
        val ssidLength = ssidInfo[8].toInt() and 0xFF
        ssid = String(ssidInfo, 10, ssidLength)
        password = String(ssidInfo, 10 + ssidLength, ssidInfo[9].toInt() and 0xFF)
        wifiConnected = true
        kolun?.scanner?.neighbours?.put(ip.joinToString(".") { (it.toInt() and 0xFF).toString() }, mac.joinToString(":") { "%02x".format(it) })
    }

    private fun wifiInfo() = byteArrayOf(if (wifiConnected) 1 else 0) + bssid + byteArrayOf(-50, 0, 72) + bytes(frequency, 2) +
        byteArrayOf(60) + ip + gateway + network()

    /** Encryption type 3, the byte lengths of the SSID and the password, then both. */
    private fun network(): ByteArray {
        val name = ssid.toByteArray()
        val key = password.toByteArray()
        return byteArrayOf(3, name.size.toByte(), key.size.toByte()) + name + key
    }

    /** Sends what it knows for function: the answer to a question, or unasked, news of a change. */
    fun answer(function: Int) {
        val data = when (function) {
            0x00 -> wifiInfo()
            0x01 -> byteArrayOf(0, 1)
            0x02 -> mac
            0x03 -> ip
            0x04 -> byteArrayOf(if (support5G) 1 else 0)
            0x05 -> bytes(frequency, 2)
            0x06 -> byteArrayOf(0) + gateway + bytes(frequency, 2) + network()
            0x07 -> byteArrayOf(if (support5G) 1 else 0) + mac
            0x08 -> p2pInfo
            0x09 -> byteArrayOf(if (support5G) 1 else 0) + mac + wifiInfo()
            0x0A -> {
                val texts = phoneClone.drop(4).map { (it as String).toByteArray() }
                byteArrayOf((phoneClone[0] as Int).toByte(), if (phoneClone[1] as Boolean) 1 else 0, (phoneClone[2] as Int).toByte(),
                    (phoneClone[3] as Int).toByte()) + texts.map { it.size.toByte() } + texts.flatMap { it.toList() }
            }
            0x0B -> bytes(port, 2)
            else -> return
        }
        send(function, data)
    }

    private fun send(function: Int, payload: ByteArray) {
        val server = central
        if (server == null) {
            radio.send(function, payload, false)
            return
        }
        val write = server.getService(TranNfbdProfile.SERVICE_UUID).getCharacteristic(TranNfbdProfile.INCOMING_REMOTE)
        worker.execute {
            Watch.frames(function, payload, false, 185 - 3 - 5).forEachIndexed { index, frame ->
                shadowOf(server).notifyOnCharacteristicWriteRequest(device, index, write, false, true, 0, frame)
            }
        }
    }

    companion object {
        private fun bytes(value: Int, size: Int) = ByteArray(size) { (value shr (8 * (size - 1 - it))).toByte() }
    }
}
