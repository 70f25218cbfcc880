/*
 * Runs a Bluetooth LE GATT server that hosts the service built by TranNfbdProfile and turns remote
 * reads and writes into numeric status codes for an OnStatusChangeListener. On each connection,
 * the connecting device becomes mCurrentDevice and the two characteristics are looked up from the
 * hosted service; the subscription set fills as remotes write to the client config descriptor.
 * Callers set a listener, call startServer, then push data with sendInfoReadyNotify or
 * sendCancalOrRejectNotify, which notify the current device only if it subscribed. stopServer
 * closes the server and drops the listener, and getInstance hands out one shared instance.
 */
package com.obrevo.protocol.nfbd

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.pm.PackageManager
import com.obrevo.protocol.event.OnStatusChangeListener
import com.obrevo.protocol.utils.LogUtil

class TranGattServicerManager(// Android context
	var mContext: Context
) {
	/**
	 * Stays null until startServer opens it; stopServer closes it but keeps the reference.
	 */
	private var mBleGattServer: BluetoothGattServer? = null
	/**
	 * Devices that wrote ENABLE_NOTIFICATION_VALUE to a client config descriptor, in insertion
	 * order and without duplicates; entries leave on a disable write or on disconnect.
	 */
	private val mRegisteredDevices: MutableSet<BluetoothDevice> = LinkedHashSet()
	/**
	 * Both characteristic references are reassigned on every connection and stay null if the
	 * hosted service lacks them.
	 */
	private var mNotifyRemoteCharacteristic: BluetoothGattCharacteristic? = null
	private var mIncomeRemoteCharacteristic: BluetoothGattCharacteristic? = null
	/**
	 * Only this device's writes produce status codes and only it receives notifications; each new
	 * connection replaces it.
	 */
	private var mCurrentDevice: BluetoothDevice? = null
	/**
	 * Set by startServer even when adding the service fails, so further startServer calls return
	 * early until stopServer runs.
	 */
	private var mServiceRegistered = false
	var mOnStatusChangeListener: OnStatusChangeListener? = null
	private val gattServerCallback: BluetoothGattServerCallback = object : BluetoothGattServerCallback() {
		override fun onServiceAdded(status: Int, service: BluetoothGattService) {
			super.onServiceAdded(status, service)
			LogUtil.i("Device: onServiceAdded: status: $status, service: ${service.uuid}")
		}

		// Other connection states are ignored; both lookups query the same service UUID.
		override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
			when (newState) {
				BluetoothProfile.STATE_CONNECTED -> {
					mCurrentDevice = device
					val nfbdService = mBleGattServer?.getService(TranNfbdProfile.SERVICE_UUID)
					mIncomeRemoteCharacteristic = nfbdService?.getCharacteristic(TranNfbdProfile.INCOMING_REMOTE)
					val notifyService = mBleGattServer?.getService(TranNfbdProfile.SERVICE_UUID)
					mNotifyRemoteCharacteristic = notifyService?.getCharacteristic(TranNfbdProfile.NOTIFY_REMOTE)
					LogUtil.i("BluetoothDevice CONNECTED: $device")
				}
				BluetoothProfile.STATE_DISCONNECTED -> {
					LogUtil.i("BluetoothDevice DISCONNECTED: $device")
					// Only the current device's disconnect resets the stored descriptor values and
					// reports 504; this matters because sendNotificationToRemote picks its
					// characteristic from those values.
					if (device == mCurrentDevice) {
					// Get the current notify
					val incomeRemoteConfigDescriptor = mIncomeRemoteCharacteristic?.getDescriptor(TranNfbdProfile.CLIENT_DESCRIPTOR)
					val notifyRemoteConfigDescriptor = mNotifyRemoteCharacteristic?.getDescriptor(TranNfbdProfile.CLIENT_DESCRIPTOR)
					// Remove notification
					incomeRemoteConfigDescriptor?.value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
					notifyRemoteConfigDescriptor?.value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
					// Notify listener
					mOnStatusChangeListener?.statusChange(504)
					mCurrentDevice = null
					}
					//Remove device from any active subscriptions
					mRegisteredDevices.remove(device)
				}
			}
		}

		// On NOTIFY_REMOTE, the reply waits until the listener invokes the callback, so no
		// response is sent without a listener; the port and function arguments are ignored and the
		// busy message is always returned.
		override fun onCharacteristicReadRequest(device: BluetoothDevice, requestId: Int, offset: Int, characteristic: BluetoothGattCharacteristic) {
			if (TranNfbdProfile.NOTIFY_REMOTE == characteristic.uuid) {
				LogUtil.i("Passive Remote Read Request")
				// Request port info
				mOnStatusChangeListener?.onRequestPortInfo { port, function ->
					// Busy
					mBleGattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, TranNfbdProfile.getBusyMsg())
					mOnStatusChangeListener?.statusChange(505)
				}
			} else if (TranNfbdProfile.INCOMING_REMOTE == characteristic.uuid) {
				LogUtil.i("Active Remote Read Reuqest")
				mBleGattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, TranNfbdProfile.getReadyMsg())
				mOnStatusChangeListener?.statusChange(500)
			} else {
				// Invalid characteristic
				LogUtil.w("Invalid Characteristic Read: " + characteristic.uuid)
				mBleGattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_FAILURE, 0, null)
			}
		}

		// Status codes come only from the current device, while the response step below runs for
		// every device.
		override fun onCharacteristicWriteRequest(device: BluetoothDevice, requestId: Int, characteristic: BluetoothGattCharacteristic,
		                                          preparedWrite: Boolean, responseNeeded: Boolean,
		                                          offset: Int, value: ByteArray?) {
			if (mCurrentDevice == device) {
				if (TranNfbdProfile.NOTIFY_REMOTE == characteristic.uuid) {
					if (value == null || value.isEmpty()) {
						return
					}
					// The first byte decides the code: 0x00 gives 501, and 0xFF, read as the
					// signed byte -1, gives 502; any other byte reports nothing.
					if (value[0].toInt() == 0x00) {
						mOnStatusChangeListener?.statusChange(501)
					} else if (value[0].toInt() == -1) {
						mOnStatusChangeListener?.statusChange(502)
					}
				} else if (TranNfbdProfile.INCOMING_REMOTE == characteristic.uuid) {
					if (value == null || value.isEmpty()) {
						return
					}
					// A payload longer than one byte is decoded as an address, and a match with
					// the sender is only logged; a single 0xFF byte reports 503.
					if (value.size > 1) {
						val reqAddress = TranNfbdProfile.decodeRequestMsg(value)
						if (reqAddress == device.address) {
							LogUtil.i("Get Remote Device write request successfully")
						}
					} else if (value[0].toInt() == -1) {
						mOnStatusChangeListener?.statusChange(503)
					}
				}
			}

			// A null or empty payload from the current device returned earlier, so no response is
			// sent for it; writes from other devices to either known characteristic still get
			// success.
			if (responseNeeded) {
				if (TranNfbdProfile.NOTIFY_REMOTE == characteristic.uuid
						|| TranNfbdProfile.INCOMING_REMOTE == characteristic.uuid) {
					mBleGattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null)
				} else {
					// Invalid characteristic
					LogUtil.w("Invalid Characteristic Write: " + characteristic.uuid)
					mBleGattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_FAILURE, 0, null)
				}
			}
		}

		override fun onDescriptorReadRequest(device: BluetoothDevice, requestId: Int, offset: Int, descriptor: BluetoothGattDescriptor) {
			if (TranNfbdProfile.CLIENT_DESCRIPTOR == descriptor.uuid) {
				LogUtil.i("Config descriptor read")
				// The answer comes from the subscription set, not from the descriptor's stored
				// value, so each device sees its own state.
				val returnValue = if (mRegisteredDevices.contains(device)) {
					BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
				} else {
					BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
				}
				mBleGattServer?.sendResponse(device,
								requestId,
								BluetoothGatt.GATT_SUCCESS,
								0,
								returnValue)
			} else {
				LogUtil.w("Unknown descriptor read request")
				mBleGattServer?.sendResponse(device,
								requestId,
								BluetoothGatt.GATT_FAILURE,
								0,
								null)
			}
		}

		override fun onDescriptorWriteRequest(device: BluetoothDevice, requestId: Int, descriptor: BluetoothGattDescriptor,
		                                      preparedWrite: Boolean, responseNeeded: Boolean,
		                                      offset: Int,
		                                      value: ByteArray) {
			// Values other than the enable or disable constants leave the subscription set
			// unchanged.
			if (TranNfbdProfile.CLIENT_DESCRIPTOR == descriptor.uuid) {
				//Subscribe to notifications
				if (BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE.contentEquals(value)) {
					LogUtil.i("Subscribe device to notifications: $device")
					mRegisteredDevices.add(device)
				}
				//Unsubscribe from notifications
				if (BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE.contentEquals(value)) {
					LogUtil.i("Unsubscribe device from notifications: $device")
					mRegisteredDevices.remove(device)
				}
				// The descriptor object is shared by all devices, so the last two-byte write wins
				// and decides what sendNotificationToRemote sees.
				if (value.size == 2) {
					descriptor.value = value
				}
				if (responseNeeded) {
					mBleGattServer?.sendResponse(device,
									requestId,
									BluetoothGatt.GATT_SUCCESS,
									0,
									null)
				}
			} else {
				LogUtil.w("Unknown descriptor write request")
				if (responseNeeded) {
					mBleGattServer?.sendResponse(device,
									requestId,
									BluetoothGatt.GATT_FAILURE,
									0,
									null)
				}
			}
		}

	}
	// Bluetooth API
	private var mAdapter: BluetoothAdapter? = null
	private var bluetoothManager: BluetoothManager? = null

	/**
	 * Fails when there is no adapter or the device lacks the LE feature.
	 */
	private fun checkBluetoothSupport(bluetoothAdapter: BluetoothAdapter?): Boolean {
		if (bluetoothAdapter == null) {
			LogUtil.w("Bluetooth is not supported")
			return false
		}
		if (!mContext.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			LogUtil.w("Bluetooth LE is not supported")
			return false
		}
		return true
	}

	/**
	 * Sends nothing when mCurrentDevice is null or unsubscribed. INCOMING_REMOTE has priority: if
	 * both descriptors hold the enable value, only INCOMING_REMOTE is notified. The false flag
	 * sends a notification rather than an indication.
	 */
	private fun sendNotificationToRemote(data: ByteArray) {
		val incomeRemoteConfigDescriptor = mIncomeRemoteCharacteristic?.getDescriptor(TranNfbdProfile.CLIENT_DESCRIPTOR)
		val notifyRemoteConfigDescriptor = mNotifyRemoteCharacteristic?.getDescriptor(TranNfbdProfile.CLIENT_DESCRIPTOR)
		if (mRegisteredDevices.contains(mCurrentDevice)) {
			val characteristic: BluetoothGattCharacteristic
			if (BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE.contentEquals(incomeRemoteConfigDescriptor?.value)) {
				characteristic = mIncomeRemoteCharacteristic ?: return
			} else if (BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE.contentEquals(notifyRemoteConfigDescriptor?.value)) {
				characteristic = mNotifyRemoteCharacteristic ?: return
			} else {
				// No notification is enabled
				return
			}
			characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
			characteristic.value = data
			mBleGattServer?.notifyCharacteristicChanged(mCurrentDevice, characteristic, false)
		}
	}

	// Set the status change listener
	fun setOnStatusChangeListener(StatusChangeListener: OnStatusChangeListener) {
		// The check compares identity, so re-setting the same listener is a no-op.
		if (StatusChangeListener === mOnStatusChangeListener) {
			return
		}
		mOnStatusChangeListener = StatusChangeListener
	}

	// Start the GATT server
	fun startServer() {
		// The support check comes first, so a missing adapter returns before the registered flag
		// is read.
		if (!checkBluetoothSupport(mAdapter)) {
			return
		}
		if (mServiceRegistered) {
			return
		}
		mBleGattServer = bluetoothManager?.openGattServer(mContext, gattServerCallback)
		// A null server, for example when bluetoothManager is null or Bluetooth is off, is
		// reported as a failure.
		if (mBleGattServer?.addService(TranNfbdProfile.createNfbdService()) != true) {
			LogUtil.e("Unable to create GATT server")
		}
		mServiceRegistered = true
	}

	// Stop the GATT server
	fun stopServer() {
		if (!mServiceRegistered) {
			return
		}
		// Services are cleared before close; the listener is dropped too, so
		// setOnStatusChangeListener must be called again after a restart.
		mBleGattServer?.clearServices()
		mBleGattServer?.close()
		mServiceRegistered = false
		mOnStatusChangeListener = null
	}

	/**
	 * Only subscribed devices are disconnected; a connected device that never subscribed keeps its
	 * link. The set itself is emptied by the disconnect callbacks.
	 */
	fun disconnect() {
		if (isDeviceListEmpty) {
			return
		}
		for (device in mRegisteredDevices) {
			mBleGattServer?.cancelConnection(device)
		}

	}

	// Cancel notification
	fun sendCancalOrRejectNotify() {
		// Sends the same 0xFF byte that a remote writes to signal cancel or reject.
		sendNotificationToRemote(byteArrayOf(0xFF.toByte()))
	}

	// Info ready
	fun sendInfoReadyNotify(ssid: String, pwd: String, msgPort: Int, dataPort: Int) {
		// A null encoding sends nothing.
		val reqData = TranNfbdProfile.getLocalRequestMsg(ssid, pwd, msgPort, dataPort)
		if (null != reqData) {
			sendNotificationToRemote(reqData)
		}
	}

	/**
	 * Clears the shared instance only if it is this object; the server is not stopped here.
	 */
	fun onDestroy() {
		clearInstance(this)
	}

	val isDeviceListEmpty: Boolean
		get() = mRegisteredDevices.isEmpty()

	companion object {
		private const val TAG = "TranGattServicerManager"
		private var mInstance: TranGattServicerManager? = null
		@Synchronized
		private fun clearInstance(instance: TranGattServicerManager) {
			if (mInstance === instance) mInstance = null
		}

		// Double-checked creation keeps the first context; the context passed in later calls is
		// ignored.
		fun getInstance(context: Context): TranGattServicerManager? {
			if (mInstance == null) {
				synchronized(TranGattServicerManager::class.java) {
					if (mInstance == null) {
						mInstance = TranGattServicerManager(context)
					}
				}
			}
			return mInstance
		}
	}

	/**
	 * Runs after the property initializers above, including gattServerCallback, so the adapter and
	 * manager are set before any public method can be called.
	 */
	init {
		mAdapter = BluetoothAdapter.getDefaultAdapter()
		bluetoothManager = mContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
	}
}
