package com.obrevo.protocol.nfbd

import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.ParcelUuid
import com.obrevo.protocol.ble.AdvertiseTool
import com.obrevo.protocol.ble.BleScanFilter
import com.obrevo.protocol.ble.BleScanTool
import com.obrevo.protocol.event.OnStatusChangeListener
import com.obrevo.protocol.model.BloodOxygen
import com.obrevo.protocol.model.BloodPressure
import com.obrevo.protocol.model.PhoneCloneInfo
import com.obrevo.protocol.model.Support5GAndMac
import com.obrevo.protocol.model.WifiInfo
import com.obrevo.protocol.nfbd.TranFileTransferController.Companion as Transfer
import com.obrevo.protocol.utils.DeviceInfo
import com.obrevo.protocol.utils.LogUtil
import com.obrevo.protocol.utils.SingleArgSingletonHolder

/**
 * What TransSmartConnect drives: the search for laptops (BleScanTool, whose results go to the
 * controller as scan results or connect invites), the advertisement with the GATT server that a
 * sender connects to, and the connect, notify and disconnect requests, which it hands on to
 * TranFileTransferController.
 */
class TranFileTransferManager private constructor(context: Context) {
    companion object : SingleArgSingletonHolder<TranFileTransferManager, Context>(::TranFileTransferManager)

    private val mController = TranFileTransferController.getInstance(context)!!
    private val mGattServer = TranGattServicerManager.getInstance(context)!!
    private val mScanTool = BleScanTool(context)

    // a sender on our GATT server: its read asks us, its writes answer our notifications
    private val mGattServerListener = object : OnStatusChangeListener {
        override fun statusChange(statusCode: Int) {
            when (statusCode) {
                OnStatusChangeListener.REMOTE_NOTIFY_EVENT -> mController.gattServerRemoteNotify()
                OnStatusChangeListener.REMOTE_REJECT_EVENT -> mController.gattServerConnectReject()
                OnStatusChangeListener.REMOTE_CANCEL_EVENT -> mController.gattServerRemoteCancel()
                OnStatusChangeListener.REMOTE_DISCONNECT_EVENT ->
                    if (mController.onIsTransferStateIdle()) mController.gattServerNewDeviceDisconnect()
            }
        }
        override fun onRequestPortInfo(callback: (Int, Int) -> Unit) = callback(mController.onGetDataPort(), mController.onGetMessagePort())
        override fun statusCommandExecuteResult(function: Byte, resultCode: Int) {}
        override fun onRealtimeReportBloodPressure(bloodPressure: BloodPressure) {}
        override fun onRealtimeReportHeartRate(heartRate: Int) {}
        override fun onRealtimeReportBloodOxygen(bloodOxygen: BloodOxygen) {}
        override fun onDail(dailNumber: String) {}
        override fun onHugeDataSendPercent(function: Byte, percent: Int) {}
        override fun onWifiInfoAndSupport5GAndMac(support5GAndMac: Support5GAndMac, wifiInfo: WifiInfo) {}
        override fun onWifiEventChange(wifiInfo: WifiInfo) {}
        override fun onPhoneCloneInfo(phoneCloneInfo: PhoneCloneInfo) {}
        override fun onPortNumber(portNumber: Int) {}
    }

    fun onStartSearch(scanResultCallBack: (ScanResult, DeviceInfo) -> Unit) {
        mController.registerScanCallback(scanResultCallBack)
        mController.onSendFileActivityStart()
        mController.onScanFunEnable(true)
        val filter = BleScanFilter().apply { productSubTypeList = listOf(BleScanTool.PRODUCT_SUB_TYPE_LAPTOP); minRssi = -100 }
        mScanTool.startScanAndConnect(false, filter, false, ScanSettings.SCAN_MODE_LOW_LATENCY) { result, info ->
            // an invite carries no product details; the six bytes after the sender's address name the device it invites
            val invite = info.productBrandName == BleScanTool.PRODUCT_SUB_TYPE_UNKNOWN && info.productID == "0000"
            val data = result.scanRecord?.getServiceData(ParcelUuid(TranNfbdProfile.SERVICE_UUID))
            val target = data?.takeIf { it.size >= 12 }?.toList()?.subList(6, 12)?.joinToString(":") { "%02x".format(it) }
            mController.onScanResult(if (invite) Transfer.TRANSFER_EVENT_INVITE_CONNECT else Transfer.TRANSFER_EVENT_CLIENT_SCAN_RESULT,
                target, info.macAddress, info, result)
        }
    }

    fun onPauseSearch() = mScanTool.stopScan()

    fun onStopSearch() {
        mScanTool.stopScan()
        mController.unregisterScanCallback()
        mController.onSendFileActivityStop()
        mController.onScanFunEnable(false)
    }

    fun getScanningState(): Boolean = mController.getScanningState()

    fun onStartAdvertisement() {
        val pid = mController.onGetAdvPidInfo()
        if (pid == null) {
            LogUtil.e("onStartAdvertisement: no pid set, nothing to advertise")
            return
        }
        mGattServer.setOnStatusChangeListener(mGattServerListener)
        mGattServer.startServer()
        val name = mController.onGetDeviceName()
        name?.let { AdvertiseTool.setDeviceName(it) }
        AdvertiseTool.startAdvertisement(pid, 0, name != null, 0, 2, true)
        mController.onAdvFunEnable(true)
    }

    fun onStopAdvertisement() {
        AdvertiseTool.stopAdvertising()
        mController.onAdvFunEnable(false)
    }

    fun onStartConnect(ssid: String?, passwd: String?, connResultCallBack: (TranFileTransferController.MessageInfo) -> Unit) {
        mController.registerQrConnCallback(connResultCallBack)
        mController.enableP2pListener()
        mController.connectP2p(ssid, passwd)
    }

    fun onStartConnect(fileInfo: TranFileTransferController.SendFileInfo, connResultCallBack: (TranFileTransferController.MessageInfo) -> Unit) {
        mController.registerConnCallback(connResultCallBack)
        mController.sendFile(fileInfo)
    }

    /** type is a TRANSFER_EVENT_RESET_* value (passive 0, active 1, QR 2), which the P2P listener types number otherwise. */
    fun onStartResetConn(type: Int) {
        when (type) {
            Transfer.TRANSFER_EVENT_RESET_PASSIVE -> mController.disableP2pListener(Transfer.TRANSFER_P2P_TYPE_PASSIVE)
            Transfer.TRANSFER_EVENT_RESET_ACTIVE -> {
                mController.disableP2pListener(Transfer.TRANSFER_P2P_TYPE_ACTIVE)
                mController.unregisterConnCallback()
            }
            Transfer.TRANSFER_EVENT_RESET_QRSCAN -> {
                mController.disableP2pListener(Transfer.TRANSFER_P2P_TYPE_QRSCAN)
                mController.unregisterConnCallback()
            }
        }
    }

    /**
     * Once connected over P2P the BLE link has done its part: the sender closes its own when the
     * group is joined, the receiver drops the sender's link to its GATT server here.
     */
    fun onClearConnectState(isSender: Boolean) {
        if (!isSender) mGattServer.disconnect()
    }

    fun onRegisterNotify(connReqCallback: (TranFileTransferController.MessageInfo) -> Unit) = mController.registerConnReqCallback(connReqCallback)

    fun onUnregisterNotify() = mController.unregisterConnReqCallback()

    fun onStartDisconnect() = mController.cleanup(0)

    fun onStartQrDisconnect() = mController.disconnectP2p()

    fun onGetSndTransferState(): Int? = mController.onGetSndTransferState()

    fun onStartCancelConn() = mController.onTransferCancel()

    fun onAcceptRequest() = mController.onActionAccept()

    fun onRejectRequest() = mController.onActionDecline()

    fun onSetAdvPidInfo(pid: String?) = mController.onSetAdvPidInfo(pid)

    fun onSetDeviceName(name: String?) = mController.onSetDeviceName(name)

    fun onSetServerPort(msgPort: Int, dataPort: Int) = mController.onSetServerPort(msgPort, dataPort)

    fun onReviveService() = mController.onNotifyServiceEnabled(5)
}
