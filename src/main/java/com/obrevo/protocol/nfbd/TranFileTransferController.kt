/*
 * Coordinates BLE peer discovery, Wi-Fi P2P connection setup and the separate send and receive
 * file controllers behind one process-wide instance, and turns their events into MessageInfo
 * values for the registered connection callbacks. Client scan results fill a MAC-keyed DeviceInfo
 * map that sendFile and onCheckDeviceList read later. Invite events hand a TransferConnectInfo to
 * the receive controller. A P2P listener and three delayed runnables, all on a private
 * HandlerThread, handle connect, disconnect and Wi-Fi power-off timeouts; each runnable is removed
 * when the matching P2P event arrives. Advertising-parameter changes and P2P results are forwarded
 * to ScreenStateService as startService intents.
 */
package com.obrevo.protocol.nfbd

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pDeviceList
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pInfo
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import androidx.annotation.RequiresApi
import com.obrevo.protocol.event.P2pActionListener
import com.obrevo.protocol.utils.DataTransformUtil
import com.obrevo.protocol.utils.DeviceInfo
import com.obrevo.protocol.utils.LogUtil
import com.obrevo.protocol.wifi.P2pTool
import java.util.HashMap

/**
 * The private constructor means instances come only from getInstance. The init block starts the
 * handler thread and builds the three helpers, which all share the context that getInstance may
 * later replace.
 */
class TranFileTransferController private constructor(context: Context) : TranController {


    /**
     * Bound to the looper of the thread started in init. Every timeout runnable is posted to and
     * removed from this handler, so removeCallbacks only cancels work posted through this same
     * object.
     */
    private var mHandler: Handler? = null
    private var mContext: Context
    private var mSendDevice: BluetoothDevice? = null
    private var mSendGatt: BluetoothGatt? = null
    private var mReceiveGatt: BluetoothGatt? = null
    private var mP2pTool: P2pTool? = null
    /**
     * Gates forwarding of scan results in onScanResult. It is toggled by onSendFileActivityStart
     * and onSendFileActivityStop, and getScanningState returns it.
     */
    private var mIsSendActivityForeground = false
    private var mFileSendController: TranFileSendController? = null
    private var mFileReceiveController: TranFileReceiveController? = null
    private var mBleScanCallback: ((ScanResult, DeviceInfo) -> Unit)? = null
    private var mConnCallback: ((MessageInfo) -> Unit)? = null
    /**
     * True only between registerConnCallback and unregisterConnCallback. registerQrConnCallback
     * sets mConnCallback without changing this flag.
     */
    private var mIsConnCallbackRegistered = false
    private var mConnReqCallback: ((MessageInfo) -> Unit)? = null
    /**
     * These defaults apply until onSetServerPort replaces them. gattServerNewDeviceConnect copies
     * both values into the MessageInfo it sends.
     */
    private var mMessagePort = 9888
    private var mDataPort = 9889
    /**
     * Set from the group owner address only when this device is the group owner. Otherwise it
     * keeps its previous value or stays null, and gattServerNewDeviceConnect can then report a
     * null serverIp.
     */
    private var mServerP2pIP: String? = null

    private var mVendorPid: String? = null
    private var mDeviceName: String? = null
    /**
     * Besides its getter, this flag feeds the dataPort field of disconnect messages: through
     * DataTransformUtil.toInt in two runnables and onDisconnected, and as flag + 1 in
     * gattServerCleanup.
     */
    private var mSmartState = false
    private var mAdvEnabled = false
    private var mScanEnabled = false

    /**
     * Keyed by devMac from client scan results; a null key is allowed. A later result for the same
     * MAC overwrites the earlier entry, and this class never removes entries.
     */
    private val mHashMap = HashMap<String?, DeviceInfo>()

    /**
     * selectedMac must equal a key that a client scan result stored in mHashMap, otherwise
     * sendFile does nothing.
     */
    data class SendFileInfo(var selectedMac: String, var fileName: String, var fileCount: Int, var fileSize: Long, var fileType: String, var p2pPort: Int)
    /**
     * Fields are reused beyond their names. dataPort often carries a reason code such as
     * TRANSFER_CONNECT_RES_FAILED, msgPort carries a TRANSFER_*_OPT_CANCEL value, and trannDir
     * holds a FILE_TRANSFER_* event code.
     */
    data class MessageInfo(var serverIp: String?, var dataPort: Int, var msgPort: Int, var devName: String?, var trannDir: Int, var msgInfo: DeviceInfo?)

    companion object {
        private const val TAG = "TranFileTransferController"
        // Created lazily by getInstance and then kept for the life of the process.
        private var mInstance: TranFileTransferController? = null

        // Event codes placed in MessageInfo.trannDir to tell the callback what happened.
        const val FILE_TRANSFER_REJECT = -1  //文件传输中断
        const val FILE_TRANSFER_SEND = 1 // 文件发送过程
        const val FILE_TRANSFER_RECEIVE = 2 //文件接收过程
        const val FILE_TRANSFER_NOTIFY = 3  //文件传输通知
        const val FILE_TRANSFER_DISCONNECT = 4
        const val FILE_TRANSFER_OBITUARY = 5
        const val FILE_TRANSFER_ENABLED = 6
        const val FILE_TRANSFER_DISCONNECT_TIMEOUT = 7
        const val FILE_TRANSFER_CONNECT_TIMEOUT = 8
        const val FILE_TRANSFER_CONNECT_FAILED = 9
        const val FILE_TRANSFER_STOP_SCAN_REQ = 10

        // The states are ordered, so cleanup(2) can compare a state with
        // TRANSFER_STATE_P2P_CONNECTING to separate BLE-only phases from P2P phases.
        const val TRANSFER_STATE_STANDBY = 0
        const val TRANSFER_STATE_BLE_CONNECTING = 1
        const val TRANSFER_STATE_BLE_CONNECTED = 2
        const val TRANSFER_STATE_P2P_CONNECTING = 3
        const val TRANSFER_STATE_P2P_CONNECTED = 4
        const val TRANSFER_STATE_TRANSMITTING = 5

        // Reason codes carried in MessageInfo.dataPort and msgPort. The LOCAL and REMOTE reject
        // constants share -1, and the two cancel constants share 0, so receivers can tell them
        // apart only by which callback fired.
        const val TRANSFER_CONNECT_RES_FAILED = -2
        const val TRANSFER_LOCAL_OPT_REJECT = -1
        const val TRANSFER_REMOTE_OPT_REJECT = -1
        const val TRANSFER_LOCAL_OPT_CANCEL = 0
        const val TRANSFER_REMOTE_OPT_CANCEL = 0
        const val TRANSFER_CONNECT_FUNC_DISABLE = 1
        const val TRANSFER_ADAPTER_OPT_OFF = 2
        const val TRANSFER_USER_OPT_DISCONNECT = 3
        const val TRANSFER_REMOTE_GO_DISCONNECT = 4
        const val TRANSFER_LOCAL_GC_DISCONNECT = 5
        const val TRANSFER_CONNECT_RES_TIMEOUT = 6
        const val TRANSFER_SERVICE_STATE_DIED = 7
        const val TRANSFER_SERVICE_STATE_ENABLED = 8
        const val TRANSFER_BT_ADAPTER_OPT_OFF = 9
        const val TRANSFER_WIFI_ADAPTER_OPT_OFF = 10
        const val TRANSFER_DISCONNECT_RES_TIMEOUT = 11
        const val TRANSFER_BT_ADAPTER_OFF_BYPASS = 12
        const val TRANSFER_FOUND_DIFFERENT_DEVICE = 13
        const val TRANSFER_FOUND_EMPTY_DEVICE = 14
        const val TRANSFER_DISCONNECT_RES_TERMINATED = 15
        const val TRANSFER_EVENT_P2P_GO_CREATED = 100
        const val TRANSFER_EVENT_P2P_GC_DISCONNECT = 101

        // callbackType values matched by onScanResult. The invite value 7 is only compared there,
        // so it does not collide with the FILE_TRANSFER_* code of the same number.
        const val TRANSFER_EVENT_CLIENT_SCAN_RESULT = 0x80
        const val TRANSFER_EVENT_SERVER_SCAN_RESULT = 0xFF
        const val TRANSFER_EVENT_INVITE_CONNECT = 7

        // The two BLE update events are the ones bleAdvParamsChangeEventNotify sends when the PID
        // or the device name changes.
        const val TRANSFER_EVENT_RESET_PASSIVE = 0
        const val TRANSFER_EVENT_RESET_ACTIVE = 1
        const val TRANSFER_EVENT_RESET_QRSCAN = 2
        const val TRANSFER_EVENT_BLE_PID_UPDATE = 3
        const val TRANSFER_EVENT_BLE_NAME_UPDATE = 4
        //设置P2pListener Type
        const val TRANSFER_P2P_TYPE_QRSCAN = 0
        // These values match the branches of disableP2pListener: 0 for the P2P tool listener, 1
        // for the send controller and 2 for the receive controller.
        const val TRANSFER_P2P_TYPE_ACTIVE = 1
        const val TRANSFER_P2P_TYPE_PASSIVE = 2

        /**
         * 获取TranFileTransferController实例
         */
        fun getInstance(context: Context): TranFileTransferController? {
            // Double-checked creation. The second null check inside the lock stops two threads
            // that both passed the first check from each building an instance.
            if (mInstance == null) {
                synchronized(TranFileTransferController::class.java) {
                    if (mInstance == null) {
                        mInstance = TranFileTransferController(context)
                    }
                }
            } else {
                // 更新mContxt状态
                if (context != mInstance!!.mContext) {
                    // A different context replaces the stored one and is pushed to all three
                    // helpers, so later intents and P2P calls use it. Only the first call's
                    // context reaches init.
                    mInstance?.mContext = context
                    mInstance?.mFileSendController?.updateContext(mInstance?.mContext!!)
                    mInstance?.mFileReceiveController?.updateContext(mInstance?.mContext!!)
                    mInstance?.mP2pTool?.updateContext(mInstance?.mContext!!)
                }
            }
            // Declared nullable, but after the block above it holds an instance unless
            // construction threw.
            return mInstance
        }
    }

    /**
     * Built fresh for each invite event in onScanResult. Because it is inner, each object also
     * holds a reference to this controller.
     */
    inner class TransferConnectInfo {
        var is5gSupport = false
        var channel = 0
        var pcMac: ByteArray? = null
        var phoneMac: ByteArray? = null
    }

    init {
        val mHandlerThread = HandlerThread(
                "TranFileControllerHandlerThread");
        mHandlerThread.start()
        // The thread is never quit here, so it lives as long as the singleton.
        mHandler = Handler(mHandlerThread.getLooper())
        mContext = context
        mFileSendController = TranFileSendController(mContext)
        mFileReceiveController = TranFileReceiveController(mContext)
        mP2pTool = P2pTool(mContext)
    }

    /**
     * Returns null only when mP2pTool is null; callers treat null differently from STANDBY.
     */
    private fun onGetP2pToolTransferState(): Int? {
        return mP2pTool?.getP2pState()
    }

    fun onGetRcvTransferState(): Int? {
        return mFileReceiveController?.transferState
    }

    fun onGetSndTransferState(): Int? {
        return mFileSendController?.transferState
    }

    /**
     * A missing helper yields null, and null is never equal to STANDBY, so the result is then
     * false. It is true only when all three report STANDBY.
     */
    fun onIsTransferStateIdle(): Boolean {
        return onGetRcvTransferState() == TRANSFER_STATE_STANDBY
            && onGetSndTransferState() == TRANSFER_STATE_STANDBY
            && onGetP2pToolTransferState()  == TRANSFER_STATE_STANDBY
    }


    /**
     * Disconnect notification for ScreenStateService. onDisconnected calls it with type 0. The
     * three-argument overload below reports group-owner credentials instead.
     */
    private fun p2pResultEventNotify(type: Int) {
        val intent = Intent(mContext, ScreenStateService::class.java)
        intent.action = "com.obrevo.protocol.nfbd.action.NOTIFY_P2P_DISCONNECT"
        intent.putExtra("com.obrevo.protocol.nfbd.extra.type", type)
        mContext.startService(intent)
    }

    fun onSendFileActivityStart() {
        mIsSendActivityForeground = true
    }

    fun onSendFileActivityStop() {
        mIsSendActivityForeground = false
    }

    /**
     * Returns the send-activity foreground flag rather than any scanner state.
     */
    fun getScanningState(): Boolean {
        return mIsSendActivityForeground
    }

    /**
     * Posted for 5000 ms by cleanup(4) when neither controller is busy but P2P is not in standby.
     * If onDisconnected arrives first, it removes this runnable and also sets dataPort to 10, so
     * both paths report the same dataPort.
     */
    private val p2pWifiPowerOffTimeoutRunnable = Runnable {
        LogUtil.e("P2p wifi off timeout")
        val msgInfo = MessageInfo("0", 10, -1, "pc",
                FILE_TRANSFER_DISCONNECT, null)
        mP2pTool?.resetP2p()
        mP2pTool?.unsetP2pListener()
        mConnCallback?.invoke(msgInfo)
    }

    /**
     * Unknown MACs are dropped silently, so a file can only be sent to a device previously seen as
     * a client scan result.
     */
    fun sendFile(msgInfo: SendFileInfo) {
        val item = mHashMap[msgInfo.selectedMac]
        if (item != null) {
           mFileSendController?.onSendFile(msgInfo, item)
        }
    }

    fun onCheckDeviceList(macAddress: String?): Boolean {
        return mHashMap[macAddress] != null
    }

    /**
     * Called by onGoConnected with event 0 and the group's network name and passphrase, so the
     * service receives the credentials of the group just formed.
     */
    private fun p2pResultEventNotify(event: Int, ssid: String, password: String) {
        val intent = Intent(mContext, ScreenStateService::class.java)
        intent.action = "com.obrevo.protocol.nfbd.action.NOTIFY_GO_STARTED"
        intent.putExtra("com.obrevo.protocol.nfbd.extra.event", event)
        intent.putExtra("com.obrevo.protocol.nfbd.extra.ssid", ssid)
        intent.putExtra("com.obrevo.protocol.nfbd.extra.pwd", password)
        mContext.startService(intent)
    }

    /**
     * Used only when a previously set PID or device name actually changes; first-time values and
     * repeated values send no intent.
     */
    private fun bleAdvParamsChangeEventNotify(event: Int) {
        val intent = Intent(mContext, ScreenStateService::class.java)
        intent.action = "com.obrevo.protocol.nfbd.action.ADV_PARAMS_UPDATE"
        intent.putExtra("com.obrevo.protocol.nfbd.extra.event", event)
        mContext.startService(intent)
    }

    override fun onScanResult(callbackType: Int?, locMac: String?, devMac: String?, devinfo: DeviceInfo, result: ScanResult) {
        when (callbackType) {
            TRANSFER_EVENT_CLIENT_SCAN_RESULT -> {
                // The !! throws if the result has no scan record.
                val scanRecord = result.scanRecord!!
                val broadcastDeviceName = scanRecord.deviceName

                // The map is updated before the gating checks. sendFile can therefore find a
                // device even when no scan callback is registered or the send activity is in the
                // background.
                mHashMap.put(devMac, devinfo)
                if (mBleScanCallback == null || !mIsSendActivityForeground) {
                    return
                }

                // The send controller learns about the device only while the activity is
                // foreground and a scan callback exists.
                mFileSendController?.onDeviceFound(broadcastDeviceName, devMac, result.device)
                if (mBleScanCallback != null) mBleScanCallback!!.invoke(result, devinfo)
            }

            // Server scan results are only forwarded to the UI callback; they are not stored in
            // mHashMap.
            TRANSFER_EVENT_SERVER_SCAN_RESULT -> {
                if (!mIsSendActivityForeground) {
                    LogUtil.w("Send file activity not foreground")
                    return
                }
                if (mBleScanCallback == null) {
                    return
                }
                if (mBleScanCallback != null) mBleScanCallback!!.invoke(result, devinfo)
            }

            // Builds the connect info with 5G support forced on and channel 0. devMac and locMac
            // must be non-null or the !! throws. item is null when no client scan result for
            // devMac has been seen.
            TRANSFER_EVENT_INVITE_CONNECT -> {
                val mConnectInfo = TransferConnectInfo()
                mConnectInfo.is5gSupport = true
                mConnectInfo.channel = 0
                // Both MAC strings are passed through getBytesFromAddress before being stored as
                // byte arrays.
                mConnectInfo.pcMac = TranssionBleUtil.getBytesFromAddress(devMac!!)
                mConnectInfo.phoneMac = TranssionBleUtil.getBytesFromAddress(locMac!!)
                val item = mHashMap[devMac]
                mFileReceiveController?.onReceiveFile(result, mConnectInfo, item)
            }
            else -> {}
        }

    }


    /**
     * Priority order: a busy send controller finishes first, then a busy receive controller. If
     * both are idle, a synthetic FILE_TRANSFER_DISCONNECT with dataPort 0xFF goes to
     * mConnCallback, or to mConnReqCallback when none is set.
     */
    fun onTransferComplete() {
        LogUtil.i("onTransferComplete")
        if (mFileSendController?.transferState != TRANSFER_STATE_STANDBY) {
            mFileSendController?.onTransferComplete();
        } else if (mFileReceiveController?.transferState != TRANSFER_STATE_STANDBY) {
            mFileReceiveController?.onTransferComplete();
        } else {
            if (mConnCallback != null) {
                val msgInfo = MessageInfo("0", 0xFF, -1,
                        "pc", FILE_TRANSFER_DISCONNECT, null)
                mConnCallback?.invoke(msgInfo)
            } else {
                val msgInfo = MessageInfo("0", 0xFF, -1,
                        "pc", FILE_TRANSFER_DISCONNECT, null)
                mConnReqCallback?.invoke(msgInfo)
            }
        }
    }

    /**
     * Only the send side is cancelled; a receive in progress is not touched.
     */
    fun onTransferCancel() {
        LogUtil.i("onTransferCancel")
        mFileSendController?.onTransferCancel();
    }

    fun onActionAccept() {
        mFileReceiveController?.onActionAccept()
    }

    fun onActionDecline() {
        mFileReceiveController?.onActionDecline()
    }

    /**
     * value selects the cleanup path: 0, 2 or 4. Any other value does nothing. Both transfer
     * states are read once up front, so every branch works from the same snapshot.
     */
    fun cleanup(value: Int) {
        LogUtil.i("cleanup")
        val rxState = mFileReceiveController?.transferState
        val txState = mFileSendController?.transferState
        when(value) {
            0 -> {
                // If P2P is active, disconnectP2p arms the 10-second disconnect timeout and the
                // helpers are not cleaned here. Otherwise both helpers are reset with cleanup(0).
                if (onGetP2pToolTransferState() != null && onGetP2pToolTransferState() != TRANSFER_STATE_STANDBY ) {
                    disconnectP2p()
                } else {
                    mFileReceiveController?.cleanup(0)
                    mFileSendController?.cleanup(0)
                }
            }
            // Example: rxState 2 (BLE connected) is below P2P_CONNECTING, so the receive
            // controller gets cleanup(3). rxState 4 (P2P connected) gets cleanup(4). Send and
            // receive are checked independently, so both can be cleaned.
            2 -> {
                if (rxState != null && rxState != TRANSFER_STATE_STANDBY) {
                    if (rxState < TRANSFER_STATE_P2P_CONNECTING) {
                        mFileReceiveController?.cleanup(3)
                    } else if (rxState >= TRANSFER_STATE_P2P_CONNECTING) {
                        mFileReceiveController?.cleanup(4)
                    }
                }
                if (txState != null && txState != TRANSFER_STATE_STANDBY) {
                    if (txState < TRANSFER_STATE_P2P_CONNECTING) {
                        mFileSendController?.cleanup(3)
                    } else if (txState >= TRANSFER_STATE_P2P_CONNECTING) {
                        mFileSendController?.cleanup(4)
                    }
                }
            }
            // Unlike value 2, only one side is cleaned, with receive taking precedence over send.
            // Only when both are idle and P2P is still active does the power-off timeout start.
            4 -> {
                if (rxState != null && rxState != TRANSFER_STATE_STANDBY) {
                    mFileReceiveController?.cleanup(1)
                } else if (txState != null && txState != TRANSFER_STATE_STANDBY) {
                    mFileSendController?.cleanup(1)
                } else {
                    if (onGetP2pToolTransferState() != null && onGetP2pToolTransferState() != TRANSFER_STATE_STANDBY ) {
                        mHandler?.postDelayed(p2pWifiPowerOffTimeoutRunnable, 5 * 1000)
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Replaces any earlier callback. onScanResult forwards results only while this is non-null and
     * the send activity is foreground.
     */
    fun registerScanCallback(scanResultCallBack: (ScanResult, DeviceInfo) -> Unit) {
        mBleScanCallback = scanResultCallBack
    }

    fun unregisterScanCallback() {
        mBleScanCallback = null
    }

    fun getConnCallbackRegisterState(): Boolean {
        return mIsConnCallbackRegistered
    }

    /**
     * Forwarding lambda given to the send controller. It reads mConnCallback at call time, so
     * registerQrConnCallback or a later registration takes effect without re-registering. After
     * unregisterConnCallback it does nothing.
     */
    var connCallback_lmd: (MessageInfo) -> Unit = lambda@{ msgInfo: MessageInfo ->
        mConnCallback?.invoke(msgInfo)
    }

    /**
     * Also sets the flag that getConnCallbackRegisterState returns.
     */
    fun registerConnCallback(connResultCallback: (MessageInfo) -> Unit) {
        mConnCallback = connResultCallback
        mFileSendController?.registerConnCallback(connCallback_lmd)
        mIsConnCallbackRegistered = true
    }

    /**
     * Sets only the callback. The send controller is not registered and the registered flag is not
     * changed.
     */
    fun registerQrConnCallback(connResultCallback: (MessageInfo) -> Unit) {
        mConnCallback = connResultCallback
    }

    fun unregisterConnCallback() {
        mConnCallback = null
        mFileSendController?.unregisterConnCallback()
        mIsConnCallbackRegistered = false
    }

    /**
     * Same late-binding forwarder as connCallback_lmd, but for the receive side's
     * mConnReqCallback.
     */
    var connReqCallback_lmd: (MessageInfo) -> Unit = lambda@{ msgInfo: MessageInfo ->
        mConnReqCallback?.invoke(msgInfo)
    }

    fun registerConnReqCallback(connReqCallback: (MessageInfo) -> Unit) {
        LogUtil.i("registerConnReqCallback")
        mConnReqCallback = connReqCallback
        mFileReceiveController?.registerConnReqCallback(connReqCallback_lmd)
    }

    fun unregisterConnReqCallback() {
        LogUtil.w("unregisterConnReqCallback")
        mConnReqCallback = null
        mFileReceiveController?.unregisterConnReqCallback()
    }

    /**
     * Posted for 10000 ms by disconnectP2p and removed by onDisconnected. If it fires, the P2P
     * tool is reset and its listener unset before the callback is told.
     */
    private val p2pDisconnectTimeoutRunnable = Runnable {
        LogUtil.e("P2p disconnect timeout")
        val msgInfo = MessageInfo("0", DataTransformUtil.toInt(mSmartState), -1, "pc",
                FILE_TRANSFER_DISCONNECT_TIMEOUT, null)
        mP2pTool?.resetP2p()
        mP2pTool?.unsetP2pListener()
        mConnCallback?.invoke(msgInfo)
    }

    /**
     * Armed by connectP2p for 10000 ms and cancelled by the onConnected(serverIp, clientIp)
     * success path or by onConnectFailed.
     */
    private val p2pConnectTimeoutRunnable = Runnable {
        LogUtil.e("P2p Connect timeout")
        val msgInfo = MessageInfo("0", -1,
                -1, "pc", FILE_TRANSFER_CONNECT_TIMEOUT, null)
        // Unlike the other two timeouts, this one also asks the tool to disconnect before
        // resetting it.
        mP2pTool?.disconnectP2p()
        mP2pTool?.resetP2p()
        mP2pTool?.unsetP2pListener()
        mConnCallback?.invoke(msgInfo)
    }

    /**
     * type uses the TRANSFER_P2P_TYPE_* values. Only type 0 undoes enableP2pListener; types 1 and
     * 2 unset listeners held by the send and receive controllers.
     */
    fun disableP2pListener(type: Int) {
        when (type) {
            0 -> {
                LogUtil.i("Unregister p2p listener from QR mode")
                mP2pTool?.unsetP2pListener()
            }
            1 -> {
                LogUtil.i("Unregister p2p listener from ble active mode")
                mFileSendController?.unsetP2pListener()
            }
            2 -> {
                LogUtil.i("Unregister p2p listener from ble passive mode")
                mFileReceiveController?.unsetP2pListener()
            }
            else -> LogUtil.e("Unregister p2p listener from unknown Type: $type")
        }
    }

    /**
     * Installs mP2pListener on the P2P tool; disableP2pListener(0) removes it.
     */
    fun enableP2pListener() {
        mP2pTool?.setP2pListener(mP2pListener)
    }

    /**
     * Receives P2P events from the tool and turns them into MessageInfo callbacks, timeout
     * cancellations and ScreenStateService intents.
     */
    private val mP2pListener: P2pActionListener = object : P2pActionListener {

        override fun wifiP2pEnabled(enabled: Boolean) {
        }

        override fun onConnected(wifiP2pInfo: WifiP2pInfo?, clientList: Collection<WifiP2pDevice>) {
            // The !! throws if the info is null. Only the group-owner case updates mServerP2pIP.
            if (wifiP2pInfo!!.groupFormed && wifiP2pInfo!!.isGroupOwner) {
                mServerP2pIP = wifiP2pInfo.groupOwnerAddress?.hostAddress
                LogUtil.i("WIFI_P2P_CONNECTION_CHANGED_ACTION:  GO Addr:$mServerP2pIP")
            } else {
                LogUtil.i("WIFI_P2P_CONNECTION_CHANGED_ACTION: GC P2P device?")
            }
        }

        // Successful connect: the connect timeout is cancelled before the callback so it cannot
        // fire afterwards. serverIp is passed through, with both ports set to -1.
        override fun onConnected(serverIp: String?, clientIp: String?) {
            val msgInfo = MessageInfo(serverIp, -1, -1, "pc", FILE_TRANSFER_SEND, null)
            mHandler?.removeCallbacks(p2pConnectTimeoutRunnable)
            mConnCallback?.invoke(msgInfo)
        }

        override fun onGoConnected(wifiP2pGoupInfo: WifiP2pGroup?, wifiP2pInfo: WifiP2pInfo?, clientList: Collection<WifiP2pDevice>) {
            if (wifiP2pInfo!!.groupFormed && wifiP2pInfo!!.isGroupOwner) {
                mServerP2pIP = wifiP2pInfo.groupOwnerAddress?.hostAddress
                LogUtil.i("WIFI_P2P_CONNECTION_CHANGED_ACTION 2:  GO Addr:$mServerP2pIP")
            } else {
                LogUtil.i("WIFI_P2P_CONNECTION_CHANGED_ACTION 2: GC P2P device?")
            }

            // The credentials are published whenever group info is present, whether or not this
            // device is the owner.
            if (wifiP2pGoupInfo != null) {
                p2pResultEventNotify(0, wifiP2pGoupInfo.networkName, wifiP2pGoupInfo.passphrase)
            }
        }

        // Handler.hasCallbacks needs API 29, hence the annotation.
        @RequiresApi(Build.VERSION_CODES.Q)
        override fun onDisconnected() {
            val msgInfo = MessageInfo("0", DataTransformUtil.toInt(mSmartState), -1,
                    "pc", FILE_TRANSFER_DISCONNECT, null)
            if (mHandler?.hasCallbacks(p2pDisconnectTimeoutRunnable) == true) {
                mHandler?.removeCallbacks(p2pDisconnectTimeoutRunnable)
            }
            // A pending power-off timeout means the disconnect came after cleanup(4), so dataPort
            // is set to 10, matching what that runnable itself would report.
            if (mHandler?.hasCallbacks(p2pWifiPowerOffTimeoutRunnable) == true) {
                mHandler?.removeCallbacks(p2pWifiPowerOffTimeoutRunnable)
                msgInfo.dataPort = 10
            }
            p2pResultEventNotify(0)
            mConnCallback?.invoke(msgInfo)
        }

        override fun onSelfDeviceActionChanged(wifiP2pDevice: WifiP2pDevice?) {
            if (wifiP2pDevice == null) {
                return
            }
            when (wifiP2pDevice.status) {
                WifiP2pDevice.CONNECTED -> LogUtil.i("This Device is GROUP Formated")
                WifiP2pDevice.INVITED -> {
                }
                WifiP2pDevice.FAILED -> {
                }
                // This device returning to AVAILABLE is reported like a remote disconnect.
                WifiP2pDevice.AVAILABLE -> {
                    LogUtil.i("This Device is in idle state")
                    gattServerNewDeviceDisconnect()
                }
                WifiP2pDevice.UNAVAILABLE -> {
                }
                else -> {
                }
            }
        }

        // Every listed peer is handled on its own, so several CONNECTED peers lead to several
        // gattServerNewDeviceConnect callbacks in one event.
        override fun onPeersActionChanged(wifiP2pDeviceList: WifiP2pDeviceList) {
            for (device in wifiP2pDeviceList.deviceList) {
                LogUtil.i("WIFI_P2P_PEER_CONNECTED: GC Addr:" + device.deviceAddress)
                when (device.status) {
                    WifiP2pDevice.CONNECTED -> {
                        gattServerNewDeviceConnect()
                    }
                    WifiP2pDevice.AVAILABLE -> gattServerNewDeviceDisconnect()
                    WifiP2pDevice.INVITED -> {}
                    WifiP2pDevice.FAILED -> {}
                    WifiP2pDevice.UNAVAILABLE -> {}
                    else -> {}
                }
            }
        }

        override fun onDiscoverPeersSuccess() {
            LogUtil.i("onDiscoverPeersSuccess")
        }

        override fun onDiscoverPeersFail(reasonCode: Int) {
        }

        override fun onCreateGroupSuccess() {
            LogUtil.i("onCreateGroupSuccess")
        }

        override fun onCreateGroupFail() {
        }

        override fun onChannelDisconnected() {
        }

        // Cancels the connect timeout first, so only a single failure or timeout report is sent.
        override fun onConnectFailed() {
            val msgInfo = MessageInfo("0", -1, -1, "pc", FILE_TRANSFER_CONNECT_FAILED, null)
            mHandler?.removeCallbacks(p2pConnectTimeoutRunnable)
            mConnCallback?.invoke(msgInfo)
        }


    }

    /**
     * Ignored unless the tool reports STANDBY; a null state, when no tool exists, is also ignored.
     * The 10-second timeout is armed only when a connect is actually started.
     */
    fun connectP2p(ssid: String?, passwd: String?) {

        if (onGetP2pToolTransferState() == TRANSFER_STATE_STANDBY ) {
            mP2pTool?.connectP2pDevice(ssid, passwd)
            mHandler?.postDelayed(p2pConnectTimeoutRunnable, 10 * 1000)
        }
    }

    /**
     * Posts the timeout without checking state. Repeated calls queue several copies, and
     * removeCallbacks in onDisconnected clears every pending copy.
     */
    fun disconnectP2p() {

        mP2pTool?.disconnectP2p()
        mHandler?.postDelayed(p2pDisconnectTimeoutRunnable, 10 * 1000)
    }

    /**
     * The send side is preferred when mConnCallback exists and gets FILE_TRANSFER_SEND. Otherwise
     * the receive side gets FILE_TRANSFER_RECEIVE. Both carry the stored GO address and ports.
     */
    fun gattServerNewDeviceConnect() {
        LogUtil.i("Gatt Server Remote Connect")
        if (mConnCallback != null) {
            val msgInfo = MessageInfo(mServerP2pIP, mDataPort, mMessagePort,
                    "Phone", FILE_TRANSFER_SEND, null)
            mConnCallback?.invoke(msgInfo)
        } else {
            val msgInfo = MessageInfo(mServerP2pIP, mDataPort, mMessagePort, "Phone",
                    FILE_TRANSFER_RECEIVE, null)
            mConnReqCallback?.invoke(msgInfo)
        }
    }

    /**
     * Failure, local cancel and rejection below go only to mConnCallback, while remote reject,
     * notify and cancel go only to mConnReqCallback.
     */
    fun gattServerConnectFailed() {
        val msgInfo = MessageInfo(null, TRANSFER_CONNECT_RES_FAILED, TRANSFER_LOCAL_OPT_CANCEL,
                null, FILE_TRANSFER_DISCONNECT, null)
        LogUtil.i("Gatt Server connect failed")
        mConnCallback?.invoke(msgInfo)
    }

    fun gattServerConnectCancel() {
        val msgInfo = MessageInfo(null, TRANSFER_LOCAL_OPT_CANCEL, TRANSFER_LOCAL_OPT_CANCEL,
                null, FILE_TRANSFER_DISCONNECT, null)
        LogUtil.i("Gatt Server connect Canceled")
        mConnCallback?.invoke(msgInfo)
    }

    fun gattServerRemoteReject() {
        val msgInfo = MessageInfo(null, TRANSFER_LOCAL_OPT_REJECT,
                TRANSFER_LOCAL_OPT_CANCEL, null, FILE_TRANSFER_REJECT, null)
        LogUtil.i("Gatt Server connect was Rejected")
        mConnCallback?.invoke(msgInfo)
    }

    fun gattServerConnectReject() {
        val msgInfo = MessageInfo(null, TRANSFER_REMOTE_OPT_REJECT,
                TRANSFER_REMOTE_OPT_CANCEL, null, FILE_TRANSFER_DISCONNECT, null)
        LogUtil.i("Gatt Server remote reject")
        mConnReqCallback?.invoke(msgInfo)
    }

    fun gattServerRemoteNotify() {
        val msgInfo = MessageInfo(null, TRANSFER_REMOTE_OPT_CANCEL, TRANSFER_REMOTE_OPT_CANCEL,
                "phone", FILE_TRANSFER_NOTIFY, null)
        LogUtil.i("Gatt Server remote Notify")
        mConnReqCallback?.invoke(msgInfo)
    }

    fun gattServerRemoteCancel() {
        val msgInfo = MessageInfo(null, TRANSFER_REMOTE_OPT_CANCEL,
                TRANSFER_REMOTE_OPT_CANCEL, null, FILE_TRANSFER_DISCONNECT, null)
        LogUtil.i("Gatt Server remote Cancel")
        mConnReqCallback?.invoke(msgInfo)
    }

    fun gattServerDisconnectRemote() {
        val msgInfo = MessageInfo(null, TRANSFER_USER_OPT_DISCONNECT, TRANSFER_LOCAL_OPT_CANCEL,
                "phone", FILE_TRANSFER_DISCONNECT, null)
        LogUtil.i("Gatt Server Active Disconnect Remote")
        if (mConnCallback != null) {
            mConnCallback?.invoke(msgInfo)
        } else {
            mConnReqCallback?.invoke(msgInfo)
        }
    }

    /**
     * Called from both P2P listener paths when a device becomes AVAILABLE; it reports a remote
     * group-owner disconnect.
     */
    fun gattServerNewDeviceDisconnect() {
        val msgInfo = MessageInfo(null, TRANSFER_REMOTE_GO_DISCONNECT,
                TRANSFER_REMOTE_OPT_CANCEL, "phone", FILE_TRANSFER_DISCONNECT, null)
        LogUtil.i("Gatt Server Passive Remote Disconnect")
        if (mConnCallback != null) {
            mConnCallback?.invoke(msgInfo)
        } else {
            mConnReqCallback?.invoke(msgInfo)
        }
    }

    /**
     * dataPort is 1 plus the smart flag. Example: mSmartState true gives 2, false gives 1.
     */
    fun gattServerCleanup() {
        LogUtil.i("cleanup")
        val msgInfo = MessageInfo(null, ((if (mSmartState) 1 else 0) + 1),
                TRANSFER_REMOTE_OPT_CANCEL, "phone", FILE_TRANSFER_DISCONNECT, null)
        LogUtil.i("Gatt Server Remote Disconnect")
        if (mConnCallback != null) {
            mConnCallback?.invoke(msgInfo)
        } else {
            mConnReqCallback?.invoke(msgInfo)
        }
    }

    fun createAutoGO() {
        mP2pTool?.createGroup()
    }

    /**
     * Removes the group only when getP2pState returns exactly 2; a null or any other state does
     * nothing.
     */
    fun removeGroup() {
        if (mP2pTool?.getP2pState() == 2 ) {
             mP2pTool?.removeGroup()
        }
    }

    /**
     * The first non-null PID is stored silently, an equal PID is ignored, and a different PID
     * replaces it and sends TRANSFER_EVENT_BLE_PID_UPDATE. Example: null, then "A" stores it; "A"
     * again is ignored; "B" notifies.
     */
    fun onSetAdvPidInfo(pid: String?) {
        if (pid == null) {
            return
        }
        if (mVendorPid != null) {
            if (mVendorPid == pid) {
                LogUtil.d("PidInfo: " + mVendorPid + ", set same pid, ignore it")
                return
            } else if (mVendorPid != pid) {
                mVendorPid = pid
                bleAdvParamsChangeEventNotify(TRANSFER_EVENT_BLE_PID_UPDATE)
                LogUtil.d("Updating PidInfo: " + mVendorPid)
            }
        } else {
            mVendorPid = pid
            LogUtil.d("Setting PidInfo: $pid")
        }
    }

    /**
     * Same rule as onSetAdvPidInfo: storing a name for the first time sends nothing, and only a
     * change sends TRANSFER_EVENT_BLE_NAME_UPDATE.
     */
    fun onSetDeviceName(name: String?) {
        if (name == null) {
            return
        }

        if (mDeviceName != null) {
            if (mDeviceName == name) {
                LogUtil.d("DeviceName: " + mDeviceName + ", set same name, ignore it")
                return
            } else if (mDeviceName != name) {
                mDeviceName = name
                bleAdvParamsChangeEventNotify(TRANSFER_EVENT_BLE_NAME_UPDATE)
                LogUtil.d("Updating DeviceName: " + mDeviceName)
            }
        } else {
            mDeviceName = name
            LogUtil.d("Setting DeviceName: $name")
        }
    }

    /**
     * New values affect only MessageInfo objects built afterwards.
     */
    fun onSetServerPort(msgPort: Int, dataPort: Int) {
        mMessagePort = msgPort
        mDataPort = dataPort
    }

    fun onGetAdvPidInfo(): String? {
        LogUtil.d("Got PidInfo: " + mVendorPid)
        return mVendorPid
    }

    fun onGetDeviceName(): String? {
        LogUtil.d("Got DeviceName: " + mDeviceName)
        return mDeviceName
    }

    fun onGetMessagePort(): Int {
        return mMessagePort
    }

    fun onGetDataPort(): Int {
        return mDataPort
    }

    /**
     * These flags are only stored and returned here; nothing else in this class reads them.
     */
    fun onAdvFunEnable(enable: Boolean) {
        mAdvEnabled = enable
    }

    fun onGetAdvFunState(): Boolean {
        return mAdvEnabled
    }

    fun onScanFunEnable(enable: Boolean) {
        mScanEnabled = enable
    }

    fun onGetScanFunState(): Boolean {
        return mScanEnabled
    }

    fun onSmartFunEnable(enable: Boolean) {
        mSmartState = enable
    }

    fun onGetSmartFunState(): Boolean {
        return mSmartState
    }

    /**
     * The send controller is preferred when mConnCallback is set, and the receive controller is
     * used only if just mConnReqCallback exists.
     */
    fun onNotifyServiceEnabled(value: Int) {
        when {
            mConnCallback != null -> {
                mFileSendController?.notifyServiceEnabled(value)
            }
            mConnReqCallback != null -> {
                mFileReceiveController?.notifyServiceEnabled(value)
            }
            else -> {}
        }
    }

    /**
     * Uses the same send-first choice as onNotifyServiceEnabled. With no callback registered,
     * nothing is notified.
     */
    fun onNotifyServiceDied() {
        when {
            mConnCallback != null -> {
                mFileSendController?.notifyServiceDied()
            }
            mConnReqCallback != null -> {
                mFileReceiveController?.notifyServiceDied()
            }
            else -> {}
        }
    }

}
