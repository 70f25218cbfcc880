package com.obrevo.protocol.nfbd

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pDeviceList
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pInfo
import android.os.Handler
import android.os.Looper
import com.obrevo.protocol.event.P2pActionListener
import com.obrevo.protocol.nfbd.TranFileTransferController.Companion as Transfer
import com.obrevo.protocol.nfbd.TranFileTransferController.MessageInfo
import com.obrevo.protocol.utils.DeviceInfo
import com.obrevo.protocol.utils.LogUtil
import com.obrevo.protocol.wifi.P2pTool
import org.json.JSONObject

/**
 * What the file send and receive controllers share: one transfer at a time through the
 * TRANSFER_STATE_* stages, a GATT link to the peer's FD35 service (notifications on one of its
 * characteristics, requests written to it), joining the group whose SSID and passphrase the peer
 * notifies, and the MessageInfo events that report each step to the registered callback.
 */
abstract class TranLinkController(protected var mContext: Context, private val mCharacteristic: java.util.UUID) {
    var transferState = Transfer.TRANSFER_STATE_STANDBY
        protected set
    protected var mCallback: ((MessageInfo) -> Unit)? = null
    protected var mDeviceInfo: DeviceInfo? = null
    protected var mDeviceName: String? = null
    private var mGatt: BluetoothGatt? = null
    private var mP2pTool: P2pTool? = null
    private var mDataPort = -1
    private var mMessagePort = -1

    /** The direction a joined group is reported as: FILE_TRANSFER_SEND or FILE_TRANSFER_RECEIVE. */
    protected abstract val direction: Int

    /** The link is up and notifications are on: the controller sends its first message. */
    protected abstract fun onLinkReady()

    /** The peer's read answer or notification other than its connect details. */
    protected open fun onPeerMessage(value: ByteArray) {}

    fun updateContext(context: Context) {
        mContext = context
        mP2pTool?.updateContext(context)
    }

    private val mHandler = Handler(Looper.getMainLooper())

    /** Reports come on the main thread, after the call or link event that caused them. */
    protected fun report(dataPort: Int, trannDir: Int, serverIp: String? = null, msgPort: Int = -1) {
        val info = MessageInfo(serverIp, dataPort, msgPort, mDeviceName, trannDir, mDeviceInfo)
        mHandler.post { mCallback?.invoke(info) }
    }

    protected fun connect(device: BluetoothDevice) {
        transferState = Transfer.TRANSFER_STATE_BLE_CONNECTING
        mGatt = device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE)
    }

    protected fun write(value: ByteArray): Boolean {
        val gatt = mGatt ?: return false
        val characteristic = gatt.getService(TranNfbdProfile.SERVICE_UUID)?.getCharacteristic(mCharacteristic) ?: return false
        characteristic.value = value
        return gatt.writeCharacteristic(characteristic)
    }

    protected fun read(): Boolean {
        val gatt = mGatt ?: return false
        return gatt.readCharacteristic(gatt.getService(TranNfbdProfile.SERVICE_UUID)?.getCharacteristic(mCharacteristic) ?: return false)
    }

    private fun closeLink() {
        mGatt?.disconnect()
        mGatt?.close()
        mGatt = null
    }

    private val mGattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // the link may come up before connectGatt has returned its object
                mGatt = gatt
                transferState = Transfer.TRANSFER_STATE_BLE_CONNECTED
                report(-1, Transfer.FILE_TRANSFER_STOP_SCAN_REQ)
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && mGatt != null
                && transferState < Transfer.TRANSFER_STATE_P2P_CONNECTING) {
                LogUtil.e("nfbd: the link to the peer was lost before its connect details came")
                cleanup(0)
                report(Transfer.TRANSFER_CONNECT_RES_FAILED, Transfer.FILE_TRANSFER_DISCONNECT)
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            val characteristic = gatt.getService(TranNfbdProfile.SERVICE_UUID)?.getCharacteristic(mCharacteristic)
            if (characteristic == null) {
                cleanup(0)
                report(Transfer.TRANSFER_CONNECT_RES_FAILED, Transfer.FILE_TRANSFER_DISCONNECT)
                return
            }
            gatt.setCharacteristicNotification(characteristic, true)
            val descriptor = characteristic.getDescriptor(TranNfbdProfile.CLIENT_DESCRIPTOR)
            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            gatt.writeDescriptor(descriptor)
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) = onLinkReady()

        @Deprecated("up to Android 12")
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) =
            onPeerMessage(characteristic.value ?: byteArrayOf())

        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
            onPeerMessage(value)

        @Deprecated("up to Android 12")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) =
            changed(characteristic.value ?: byteArrayOf())

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) =
            changed(value)
    }

    /** The peer's notification: its group's details (TranNfbdProfile.getLocalRequestMsg) to join, or another message. */
    private fun changed(value: ByteArray) {
        val details = if (value.size > 1) runCatching { JSONObject(String(value)) }.getOrNull() else null
        if (details == null || !details.has("Ssid")) {
            onPeerMessage(value)
            return
        }
        mDataPort = details.optInt("FilePort", -1)
        mMessagePort = details.optInt("MessagePort", -1)
        transferState = Transfer.TRANSFER_STATE_P2P_CONNECTING
        // P2pTool works on the main thread (its group query may show a toast)
        mHandler.post {
            val tool = mP2pTool ?: P2pTool(mContext).also { mP2pTool = it }
            tool.setP2pListener(mP2pListener)
            tool.connectP2pDevice(details.getString("Ssid"), details.getString("Pwd"))
        }
    }

    fun unsetP2pListener() {
        mP2pTool?.unsetP2pListener()
    }

    private val mP2pListener = object : P2pActionListener {
        override fun onConnected(serverIp: String?, clientIp: String?) {
            transferState = Transfer.TRANSFER_STATE_P2P_CONNECTED
            closeLink()
            report(mDataPort, direction, serverIp, mMessagePort)
        }

        override fun onConnectFailed() {
            cleanup(0)
            report(-1, Transfer.FILE_TRANSFER_CONNECT_FAILED)
        }

        override fun onDisconnected() {
            if (transferState >= Transfer.TRANSFER_STATE_P2P_CONNECTING) {
                transferState = Transfer.TRANSFER_STATE_STANDBY
                report(Transfer.TRANSFER_LOCAL_GC_DISCONNECT, Transfer.FILE_TRANSFER_DISCONNECT)
            }
        }

        override fun onConnected(wifiP2pInfo: WifiP2pInfo?, clientList: Collection<WifiP2pDevice>) {}
        override fun onGoConnected(wifiP2pGoupInfo: WifiP2pGroup?, wifiP2pInfo: WifiP2pInfo?, clientList: Collection<WifiP2pDevice>) {}
        override fun wifiP2pEnabled(enabled: Boolean) {}
        override fun onChannelDisconnected() {}
        override fun onSelfDeviceActionChanged(wifiP2pDevice: WifiP2pDevice?) {}
        override fun onPeersActionChanged(wifiP2pDeviceList: WifiP2pDeviceList) {}
        override fun onDiscoverPeersSuccess() {}
        override fun onDiscoverPeersFail(reasonCode: Int) {}
        override fun onCreateGroupSuccess() {}
        override fun onCreateGroupFail() {}
    }

    /** The transfer is done: the group is left and the callback hears the disconnect. */
    fun onTransferComplete() {
        if (transferState == Transfer.TRANSFER_STATE_STANDBY) return
        cleanup(0)
        report(Transfer.TRANSFER_LOCAL_GC_DISCONNECT, Transfer.FILE_TRANSFER_DISCONNECT)
    }

    /**
     * Back to standby: the link closed and a joined group left. 0 is silent; the others tell the
     * callback why: 1 an adapter went off, 3 cancelled while on BLE, 4 ended while on P2P.
     */
    open fun cleanup(reason: Int) {
        if (transferState >= Transfer.TRANSFER_STATE_P2P_CONNECTING) mP2pTool?.disconnectP2p()
        closeLink()
        transferState = Transfer.TRANSFER_STATE_STANDBY
        when (reason) {
            1 -> report(Transfer.TRANSFER_ADAPTER_OPT_OFF, Transfer.FILE_TRANSFER_DISCONNECT)
            3 -> report(Transfer.TRANSFER_LOCAL_OPT_CANCEL, Transfer.FILE_TRANSFER_DISCONNECT)
            4 -> report(Transfer.TRANSFER_LOCAL_GC_DISCONNECT, Transfer.FILE_TRANSFER_DISCONNECT)
        }
    }

    fun notifyServiceEnabled(value: Int) = report(value, Transfer.FILE_TRANSFER_ENABLED)

    fun notifyServiceDied() = report(Transfer.TRANSFER_SERVICE_STATE_DIED, Transfer.FILE_TRANSFER_OBITUARY)
}
