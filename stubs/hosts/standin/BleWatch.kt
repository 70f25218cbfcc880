package standin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import com.obrevo.protocol.nfbd.TranNfbdProfile
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

/**
 * Stand-in for a BLE watch (a device, not rebuilt): a Watch reached over GATT through Robolectric's
 * shadows. It serves the FD35 service of TranNfbdProfile, takes the frames the app writes to
 * INCOMING_REMOTE and answers as NOTIFY_REMOTE notifications, on a thread of its own as a radio
 * would.
 *
 * powerOn() makes it connectable: a connectGatt on its address reaches it and it accepts at once.
 * goAway() drops the link from its side.
 */
class BleWatch(val address: String = "C0:11:22:33:44:55") : Watch(3) {
    val device: BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
    private val radio = Executors.newSingleThreadExecutor()
    private var gatt: BluetoothGatt? = null
    private var app: BluetoothGattCallback? = null
    private var notify: BluetoothGattCharacteristic? = null

    // notifications hold ATT MTU - 3 bytes, 23 until the app asks for more
    private var maxPayload = 23 - 3 - 5

    fun powerOn(): BleWatch {
        shadowOf(device).setGattConnectionInterceptor { gatt -> radio.execute { accept(gatt) } }
        return this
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
        receive(Frame(written[2].toInt() and 0xFF, written[3].toInt() and 0xFF, written[4].toInt() and 0xFF, written.copyOfRange(5, written.size)))
    }

    fun goAway() {
        radio.submit { shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED) }.get()
    }

    override fun send(function: Int, payload: ByteArray, response: Boolean) {
        val frames = frames(function, payload, response, maxPayload)
        radio.execute { frames.forEach { app!!.onCharacteristicChanged(gatt!!, notify!!, it) } }
    }
}
