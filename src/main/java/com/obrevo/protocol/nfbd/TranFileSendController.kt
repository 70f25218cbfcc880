package com.obrevo.protocol.nfbd

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import com.obrevo.protocol.nfbd.TranFileTransferController.Companion as Transfer
import com.obrevo.protocol.nfbd.TranFileTransferController.MessageInfo
import com.obrevo.protocol.nfbd.TranFileTransferController.SendFileInfo
import com.obrevo.protocol.utils.DeviceInfo
import com.obrevo.protocol.utils.LogUtil
import org.json.JSONObject

/**
 * The sending side: it connects to the receiver's GATT server (TranGattServicerManager), reads
 * whether it is ready, writes the file request, and when the receiver accepts and notifies its
 * group it joins it; a reject (0xFF) ends it.
 */
class TranFileSendController(context: Context) : TranLinkController(context, TranNfbdProfile.INCOMING_REMOTE) {
    override val direction = Transfer.FILE_TRANSFER_SEND
    private val mFoundDevices = HashMap<String, BluetoothDevice>()
    private var mFileInfo: SendFileInfo? = null

    fun registerConnCallback(callback: (MessageInfo) -> Unit) {
        mCallback = callback
    }

    fun unregisterConnCallback() {
        mCallback = null
    }

    fun onDeviceFound(name: String?, mac: String?, device: BluetoothDevice) {
        if (mac != null) mFoundDevices[mac] = device
    }

    fun onSendFile(fileInfo: SendFileInfo, deviceInfo: DeviceInfo) {
        if (transferState != Transfer.TRANSFER_STATE_STANDBY) {
            LogUtil.w("nfbd: a transfer is running, state $transferState")
            return
        }
        mFileInfo = fileInfo
        mDeviceInfo = deviceInfo
        mDeviceName = fileInfo.fileName
        connect(mFoundDevices[fileInfo.selectedMac]
            ?: BluetoothAdapter.getDefaultAdapter().getRemoteDevice(fileInfo.selectedMac.uppercase()))
    }

    override fun onLinkReady() {
        read()
    }

    override fun onPeerMessage(value: ByteArray) {
        when {
            value.contentEquals(TranNfbdProfile.getReadyMsg()) -> {
                val info = mFileInfo ?: return
                val request = JSONObject().put("DeviceName", BluetoothAdapter.getDefaultAdapter().name ?: "phone")
                    .put("DeviceMac", BluetoothAdapter.getDefaultAdapter().address).put("FileName", info.fileName)
                    .put("FileCount", info.fileCount).put("TotalFileSize", info.fileSize).put("FilePort", info.p2pPort)
                write(request.toString().toByteArray())
            }
            value.contentEquals(TranNfbdProfile.getBusyMsg()) -> {
                cleanup(0)
                report(Transfer.TRANSFER_CONNECT_RES_FAILED, Transfer.FILE_TRANSFER_DISCONNECT)
            }
            value.size == 1 && value[0] == 0xFF.toByte() -> {
                cleanup(0)
                report(Transfer.TRANSFER_REMOTE_OPT_REJECT, Transfer.FILE_TRANSFER_REJECT)
            }
        }
    }

    /** Cancelled by the user: the receiver is told (0xFF) while on BLE; on P2P the group is left. */
    fun onTransferCancel() {
        when {
            transferState == Transfer.TRANSFER_STATE_STANDBY -> return
            transferState < Transfer.TRANSFER_STATE_P2P_CONNECTING -> {
                write(byteArrayOf(0xFF.toByte()))
                cleanup(3)
            }
            else -> cleanup(4)
        }
    }
}
