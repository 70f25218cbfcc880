package standin

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothStatusCodes
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowBluetoothGattServer

/**
 * Adds to Robolectric's GATT server shadow what it lacks and the app uses (a stand-in for the
 * Bluetooth stack, not rebuilt): notifications reach the central that the test connected (see
 * TvPhone.connectTo), and the server that serves a service is known to the centrals. Use with
 * @Config(shadows = [GattServerShadow::class]).
 */
@Implements(BluetoothGattServer::class)
class GattServerShadow : ShadowBluetoothGattServer() {
    @RealObject
    private lateinit var server: BluetoothGattServer

    @Implementation
    override fun addService(service: BluetoothGattService): Boolean {
        latest = server
        return super.addService(service)
    }

    @Implementation
    protected fun notifyCharacteristicChanged(device: BluetoothDevice, characteristic: BluetoothGattCharacteristic,
                                              confirm: Boolean, value: ByteArray): Int {
        val central = centrals[device.address] ?: return BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED
        central(value.copyOf())
        gattServerCallback?.onNotificationSent(device, BluetoothGatt.GATT_SUCCESS)
        return BluetoothStatusCodes.SUCCESS
    }

    companion object {
        /** The server that last added a service. */
        var latest: BluetoothGattServer? = null

        /** What each connected central does with a notification, by its address. */
        val centrals = HashMap<String, (ByteArray) -> Unit>()
    }
}
