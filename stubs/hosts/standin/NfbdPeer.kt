package standin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import com.obrevo.protocol.nfbd.TranNfbdProfile
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.ServerSocket
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * Stand-in for the laptop (or other phone) at the other end of smart connect (a device, not
 * rebuilt). It advertises as a laptop on FD35 service data (its address, a target address and the
 * kind: 0x0F found, 0x07 connect invite), serves the FD35 service as a GATT peripheral, and as a
 * central reaches the app's own GATT server.
 *
 * As the receiver of a file (powerOn): a read of INCOMING_REMOTE answers ready (0x10) or busy
 * (0xF0); the file request written there is kept and answered with its group's details
 * (Ssid, Pwd, FilePort, MessagePort) or with 0xFF when it refuses. As an inviter: the phone's
 * 0x00 on NOTIFY_REMOTE is answered with the details.
 */
class NfbdPeer(val address: String = "A0:11:22:33:44:55") {
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    val device: BluetoothDevice = adapter.getRemoteDevice(address)
    private val radio = Executors.newSingleThreadExecutor()
    private var gatt: BluetoothGatt? = null
    private var app: BluetoothGattCallback? = null
    private var service = TranNfbdProfile.createNfbdService()

    var ready = true
    var accepts = true

    /** False while its user has not decided: a request is kept and not answered. */
    var answers = true
    var ssid = "DIRECT-pc"
    var passphrase = "p2p-secret"
    val requests = CopyOnWriteArrayList<JSONObject>()
    val written = CopyOnWriteArrayList<ByteArray>()

    /** The bytes of each file sent to its data port once the group is joined. */
    val files = CopyOnWriteArrayList<ByteArray>()

    /** What the app's GATT server notified it, as a central. */
    val notified = CopyOnWriteArrayList<ByteArray>()

    fun powerOn(): NfbdPeer {
        shadowOf(device).setGattConnectionInterceptor { gatt -> radio.execute { accept(gatt) } }
        return this
    }

    /** Its advertisement, heard at -40: kind 0x0F (found, with a laptop's short PID) or 0x07 (invite to target). */
    fun advertise(kind: Int, target: String = "00:00:00:00:00:00") {
        val mac = { a: String -> a.split(":").map { it.toInt(16).toByte() } }
        var data = (mac(address) + mac(target) + kind.toByte()).toByteArray()
        if (kind == 0x0F) data += byteArrayOf(0x0A, 0x03, 0x10, 0x08, 0x10)
        val bytes = byteArrayOf(2, 0x01, 0x06, 3, 0x03, 0x35, 0xFD.toByte(), (data.size + 3).toByte(), 0x16, 0x35, 0xFD.toByte()) + data
        val record = ScanRecord::class.java.getMethod("parseFromBytes", ByteArray::class.java).invoke(null, bytes) as ScanRecord
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, record, -40, 0))
    }

    private fun characteristic(uuid: UUID) = service.getCharacteristic(uuid)

    private fun accept(gatt: BluetoothGatt) {
        service = TranNfbdProfile.createNfbdService()
        characteristic(TranNfbdProfile.INCOMING_REMOTE).value = if (ready) byteArrayOf(0x10) else byteArrayOf(0xF0.toByte())
        shadowOf(gatt).addDiscoverableService(service)
        listOf(TranNfbdProfile.INCOMING_REMOTE, TranNfbdProfile.NOTIFY_REMOTE).forEach { shadowOf(gatt).allowCharacteristicNotification(characteristic(it)) }
        val app = shadowOf(gatt).gattCallback
        this.gatt = gatt
        this.app = app
        shadowOf(gatt).setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) = app.onConnectionStateChange(gatt, status, newState)
            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)
            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) =
                app.onDescriptorWrite(gatt, descriptor, status)
            override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
                app.onCharacteristicRead(gatt, characteristic, value, status)
            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                val bytes = shadowOf(gatt).latestWrittenBytes
                radio.execute { take(characteristic.uuid, bytes) }
                app.onCharacteristicWrite(gatt, characteristic, status)
            }
        })
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
    }

    private fun details() = JSONObject().put("Ssid", ssid).put("Pwd", passphrase).put("FilePort", 9889).put("MessagePort", 9888)
        .toString().toByteArray()

    private fun take(uuid: UUID, bytes: ByteArray) {
        written += bytes
        if (uuid == TranNfbdProfile.INCOMING_REMOTE && bytes.size > 1) {
            requests += JSONObject(String(bytes))
            if (answers) notify(uuid, if (accepts) details() else byteArrayOf(0xFF.toByte()))
        } else if (uuid == TranNfbdProfile.NOTIFY_REMOTE && bytes.contentEquals(byteArrayOf(0))) {
            notify(uuid, details())
        }
    }

    private fun notify(uuid: UUID, value: ByteArray) = app!!.onCharacteristicChanged(gatt!!, characteristic(uuid), value)

    /** Takes one file on its data port (FilePort of its details) on this machine. */
    fun receiveFiles(port: Int = 9889) {
        val server = ServerSocket(port, 1, InetAddress.getLoopbackAddress())
        Thread({ server.use { it.accept().use { socket -> files += socket.getInputStream().readBytes() } } }, "nfbd-peer-data")
            .apply { isDaemon = true }.start()
    }

    /** As a central on the app's GATT server (the last that added a service): it subscribes on INCOMING_REMOTE. */
    fun connectTo(): NfbdPeer {
        val server = GattServerShadow.latest!!
        GattServerShadow.centrals[address] = { notified += it }
        val callback = shadowOf(server).gattServerCallback
        shadowOf(server).notifyConnection(device)
        val incoming = server.getService(TranNfbdProfile.SERVICE_UUID).getCharacteristic(TranNfbdProfile.INCOMING_REMOTE)
        callback.onDescriptorWriteRequest(device, 1, incoming.getDescriptor(TranNfbdProfile.CLIENT_DESCRIPTOR), false, true, 0,
            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
        return this
    }

    /** As a central: reads a characteristic of the app's server (its answer is the server's response). */
    fun read(uuid: UUID) {
        val server = GattServerShadow.latest!!
        shadowOf(server).gattServerCallback.onCharacteristicReadRequest(device, 2, 0,
            server.getService(TranNfbdProfile.SERVICE_UUID).getCharacteristic(uuid))
    }

    /** As a central: writes to a characteristic of the app's server. */
    fun write(uuid: UUID, value: ByteArray) {
        val server = GattServerShadow.latest!!
        shadowOf(server).gattServerCallback.onCharacteristicWriteRequest(device, 3,
            server.getService(TranNfbdProfile.SERVICE_UUID).getCharacteristic(uuid), false, true, 0, value)
    }
}
