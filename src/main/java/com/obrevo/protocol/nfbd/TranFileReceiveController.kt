package com.obrevo.protocol.nfbd

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import android.content.Context
import com.obrevo.protocol.nfbd.TranFileTransferController.Companion as Transfer
import com.obrevo.protocol.nfbd.TranFileTransferController.MessageInfo
import com.obrevo.protocol.utils.DeviceInfo
import com.obrevo.protocol.utils.LogUtil

/**
 * The receiving side. Invited by a laptop's advertisement, it asks the user; on accept it
 * connects to the laptop's GATT server, answers 0x00 and joins the group the laptop notifies.
 * Asked by a sender on this phone's own GATT server, an accept makes this phone the group owner
 * (its SSID and passphrase reach the sender through ScreenStateService) and a decline tells the
 * sender 0xFF.
 */
class TranFileReceiveController(context: Context) : TranLinkController(context, TranNfbdProfile.NOTIFY_REMOTE) {
    override val direction = Transfer.FILE_TRANSFER_RECEIVE
    private var mInviter: BluetoothDevice? = null

    // accepted on this phone's own GATT server: the group is this phone's, formed by the controller
    private var mOwnsGroup = false

    fun registerConnReqCallback(callback: (MessageInfo) -> Unit) {
        mCallback = callback
    }

    fun unregisterConnReqCallback() {
        mCallback = null
    }

    fun onReceiveFile(result: ScanResult, connectInfo: TranFileTransferController.TransferConnectInfo, deviceInfo: DeviceInfo?) {
        if (transferState != Transfer.TRANSFER_STATE_STANDBY || mInviter != null) {
            LogUtil.w("nfbd: invite ignored, state $transferState")
            return
        }
        mInviter = result.device
        mDeviceInfo = deviceInfo
        mDeviceName = result.scanRecord?.deviceName ?: "pc"
        report(Transfer.TRANSFER_REMOTE_OPT_CANCEL, Transfer.FILE_TRANSFER_NOTIFY)
    }

    fun onActionAccept() {
        val inviter = mInviter
        if (inviter != null) {
            mInviter = null
            connect(inviter)
        } else {
            transferState = Transfer.TRANSFER_STATE_P2P_CONNECTING
            mOwnsGroup = true
            TranFileTransferController.getInstance(mContext)?.run {
                enableP2pListener()
                createAutoGO()
            }
        }
    }

    fun onActionDecline() {
        if (mInviter != null) {
            mInviter = null
        } else {
            TranGattServicerManager.getInstance(mContext)?.sendCancalOrRejectNotify()
        }
        report(Transfer.TRANSFER_LOCAL_OPT_REJECT, Transfer.FILE_TRANSFER_DISCONNECT)
    }

    override fun onLinkReady() {
        write(byteArrayOf(0x00))
    }

    override fun cleanup(reason: Int) {
        // a group this phone owns is removed here; one it joined is left by the base class
        if (mOwnsGroup) TranFileTransferController.getInstance(mContext)?.removeGroup()
        mOwnsGroup = false
        mInviter = null
        super.cleanup(reason)
    }
}
