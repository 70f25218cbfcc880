package standin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import com.obrevo.protocol.nfbd.TranNfbdProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

/**
 * The radio of the stand-in BLE devices (BleWatch, TvPhone): a GATT peripheral reached through
 * Robolectric's shadows. It serves the FD35 service of TranNfbdProfile, hands each frame the app
 * writes to INCOMING_REMOTE to onFrame and sends as NOTIFY_REMOTE notifications, on a thread of its
 * own as a radio would.
 *
 * powerOn() makes it connectable: a connectGatt on its address reaches it and it accepts at once.
 * advertise() puts its advertisement in the air for a scan; goAway() drops the link from its side.
 */
class GattPeripheral(address: String, private val onFrame: (Watch.Frame) -> Unit) {
    val device: BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
    private val radio = Executors.newSingleThreadExecutor()
    private var gatt: BluetoothGatt? = null
    private var app: BluetoothGattCallback? = null
    private var notify: BluetoothGattCharacteristic? = null

    // notifications hold ATT MTU - 3 bytes, 23 until the app asks for more
    private var maxPayload = 23 - 3 - 5

    fun powerOn() {
        shadowOf(device).setGattConnectionInterceptor { gatt -> radio.execute { accept(gatt) } }
    }

    /**
     * Its advertisement, as a scan would hear it at rssi: the FD35 service and, under company id
     * 0x0942, the short PID (sub type, brand, product id (2)), broadcast version 0x10 and message
     * version 0.
     */
    fun advertise(shortPid: ByteArray, rssi: Int) {
        val data = shortPid + byteArrayOf(0x10, 0)
        val bytes = byteArrayOf(2, 0x01, 0x06, 3, 0x03, 0x35, 0xFD.toByte(), (data.size + 3).toByte(), 0xFF.toByte(), 0x42, 0x09) + data
        val record = ScanRecord::class.java.getMethod("parseFromBytes", ByteArray::class.java).invoke(null, bytes) as ScanRecord
        shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).addScanResult(ScanResult(device, record, rssi, 0))
    }

    private fun accept(gatt: BluetoothGatt) {
        val service = TranNfbdProfile.createNfbdService()
        val notify = service.getCharacteristic(TranNfbdProfile.NOTIFY_REMOTE)
        shadowOf(gatt).addDiscoverableService(service)
        shadowOf(gatt).allowCharacteristicNotification(notify)
        val app = shadowOf(gatt).gattCallback
        this.gatt = gatt
        this.app = app
        this.notify = notify
        shadowOf(gatt).setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) =
                app.onConnectionStateChange(gatt, status, newState)

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)

            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) =
                app.onDescriptorWrite(gatt, descriptor, status)

            override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
                maxPayload = mtu - 3 - 5
                app.onMtuChanged(gatt, mtu, status)
            }

            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                val written = shadowOf(gatt).latestWrittenBytes
                radio.execute { take(written) }
                app.onCharacteristicWrite(gatt, characteristic, status)
            }
        })
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
    }

    /** One write of the app is one frame. */
    private fun take(written: ByteArray) {
        if (written.size < 5 || written[0] != 0xEE.toByte()) return
        onFrame(Watch.Frame(written[2].toInt() and 0xFF, written[3].toInt() and 0xFF, written[4].toInt() and 0xFF, written.copyOfRange(5, written.size)))
    }

    fun goAway() {
        radio.submit { shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED) }.get()
    }

    fun send(function: Int, payload: ByteArray, response: Boolean) {
        val frames = Watch.frames(function, payload, response, maxPayload)
        radio.execute { frames.forEach { app!!.onCharacteristicChanged(gatt!!, notify!!, it) } }
    }
}
