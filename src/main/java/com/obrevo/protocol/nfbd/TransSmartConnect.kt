/*
 * Wraps a Bluetooth manager and a file-transfer manager behind one process-wide object that keeps
 * its own connection state machine for discovery and peer-to-peer connections. Callers start a
 * scan, start an outgoing connection (by address or by SSID and password), or register for
 * incoming requests. Each of these hands a listener to TranFileTransferManager and stores the
 * caller's callback in a field. The listeners map event codes (trannDir, with detail in dataPort)
 * onto mCurrentState, forward the event to the stored callback, and may clear that callback and
 * ask the manager to reset the connection, using a reset mode number that differs per path.
 * tranNfbdStartDisconnect chooses its teardown call from mCurrentState and from which callback
 * fields are still set, so the way the listeners clear those fields steers later disconnects.
 */
package com.obrevo.protocol.nfbd

import android.bluetooth.le.ScanResult
import android.content.Context
import com.obrevo.protocol.utils.DeviceInfo
import com.obrevo.protocol.utils.LogUtil
import com.obrevo.protocol.utils.SingleArgSingletonHolder

/**
 * The constructor is private, so outside code reaches the instance only through the companion
 * holder, which receives the constructor reference.
 */
open class TransSmartConnect private constructor(context: Context) {

    /**
     * Used only to reach applicationContext in init, so both managers are built from the
     * application context rather than from the context passed in.
     */
    private var mContext: Context = context
    companion object : SingleArgSingletonHolder<TransSmartConnect, Context>(::TransSmartConnect)
    /**
     * The seven state codes 0 to 6 are the only values the methods here assign to mCurrentState;
     * tranNfbdGetCurrentState returns the raw number, so callers comparing against it depend on
     * these exact values.
     */
    private var SMART_CONN_STATE_OFF = 0
    private val SMART_CONN_STATE_PAUSE = 1
    private val SMART_CONN_STATE_IDLE = 2
    private val SMART_CONN_STATE_SEARCHING = 3
    private val SMART_CONN_STATE_CONNECTING = 4
    private val SMART_CONN_STATE_CONNECTED = 5
    private val SMART_CONN_STATE_DISCONNECTING = 6

    /**
     * Public and mutable. Every listener below rewrites it from event codes, and
     * tranNfbdStartSearch and tranNfbdStartDisconnect gate their actions on it. It starts as OFF,
     * so search is refused until a feature-enabled event moves it to IDLE.
     */
    var mCurrentState = SMART_CONN_STATE_OFF
    var mBluetoothManager: TranssionBluetoothManager? = null
    var mInterConnManager: TranFileTransferManager? = null
    /**
     * Read each time the scan listener fires, so nulling it (in stop search or update state 0)
     * silences reports even while the manager keeps delivering results.
     */
    var mBleScanCallback: ((ScanResult, DeviceInfo) -> Unit)? = null
    /**
     * Callback for the address-based connect; its listener clears it on every reset, and
     * tranNfbdStartDisconnect checks it to decide whether to cancel.
     */
    var mConnCallback: ((TranFileTransferController.MessageInfo) -> Unit)? = null
    /**
     * Callback for incoming requests; unlike the other two it survives resets and is cleared only
     * in inactive mode or on unregister.
     */
    var mConnReqCallback: ((TranFileTransferController.MessageInfo) -> Unit)? = null
    /**
     * Non-null marks a QR session: tranNfbdStartDisconnect then uses the QR disconnect call. The
     * QR listener clears it only on forceDown.
     */
    var mConnQrCallback: ((TranFileTransferController.MessageInfo) -> Unit)? = null
    /**
     * Overwritten by tranNfbdSetPort, which also forwards both ports to the transfer manager.
     */
    var mMessagePort = 9888
    var mDataPort = 9889
    init {
        // Every later call goes through a safe call on these fields, so while a manager is null
        // the methods using it do nothing, or return null where they return its value.
        mBluetoothManager = TranssionBluetoothManager.getInstance(mContext.applicationContext)
        mInterConnManager = TranFileTransferManager.getInstance(mContext.applicationContext)
    }

    //Close BLE Advertisement and Scan
    private fun tranNfbdDisableSmartConnect() {
        // Reached only through tranNfbdUpdateSmartConnState(0); passes 0 to the Bluetooth manager.
        mBluetoothManager?.onSmartConnStateChanged(0)
    }

    //ReOpen BLE Advertisement and Scan
    private fun tranNfbdReenableeSmartConnect() {
        // Reached only through tranNfbdUpdateSmartConnState(1); passes 1 to the same manager call
        // as the disable helper.
        mBluetoothManager?.onSmartConnStateChanged(1)
    }

    //Pause Ble scan
    private fun tranNfbdPauseScan() {
        // Used by the address-connect listener when the Gatt-connected event arrives, so scanning
        // stops while the connection proceeds.
        mInterConnManager?.onPauseSearch()
    }

    //Open BLE Advertisement and Scan
    open fun tranNfbdEnableSmartConnect() {
        // Uses onSetSmartConnState, a different manager call from the onSmartConnStateChanged used
        // by the private enable and disable helpers.
        mBluetoothManager?.onSetSmartConnState(1)
    }

    //Auto Open BLE Advertisement
    open fun tranNfbdAutoSmartConnect() {
        mBluetoothManager?.onAutoSmartConnState()
    }

    open fun tranNfbdGetSmartConnStatus(): Int {
        // Returns what the Bluetooth manager reports; mCurrentState is not consulted.
        return mBluetoothManager?.onGetSmartConnState()!!
    }

    //0 disables, 1 re-enables, 2 forwards the state and turns the smart connect state off
    open fun tranNfbdUpdateSmartConnState(state: Int) {
        // Values other than 0, 1 and 2 do nothing. For state 0 the scan callback is cleared before
        // the manager is told to disable, so pending scan results stop at once; states 0 and 1
        // leave mCurrentState untouched.
        when(state) {
            0 -> {
                mBleScanCallback = null
                tranNfbdDisableSmartConnect()
            }
            1 -> {
                tranNfbdReenableeSmartConnect()
            }
            2 -> {
                // The only case here that writes mCurrentState. Setting OFF means later
                // tranNfbdStartSearch calls are refused until an enable event brings the state
                // back to IDLE.
                mBluetoothManager?.onSmartConnStateChanged(state)
                mCurrentState = SMART_CONN_STATE_OFF
            }
        }
    }

    open fun tranNfbdWirelessStateChange() {
        // A plain pass-through; mCurrentState changes only through later listener events.
        mBluetoothManager?.onWirelessStateChanged()
    }

    open fun tranNfbdGetCurrentState(): Int {
        return mCurrentState
    }
    //Start Bluetooth Scan and report found devices
    open fun tranNfbdStartSearch(scanResultCallBack: (ScanResult, DeviceInfo) -> Unit) {
        LogUtil.i("Device start search, state: $mCurrentState")
        when(mCurrentState) {
            SMART_CONN_STATE_OFF, SMART_CONN_STATE_PAUSE -> {
                LogUtil.w("Device is inactive state: $mCurrentState, search is forbidden")
                return
            }
            SMART_CONN_STATE_CONNECTED -> {
                LogUtil.w("Device is Connected, Scan is forbidden")
                return
            }
            SMART_CONN_STATE_SEARCHING -> {
                LogUtil.w("Device is scanning already")
                return
            }
            SMART_CONN_STATE_CONNECTING,
            SMART_CONN_STATE_DISCONNECTING -> {
                LogUtil.w("Device is connecting/disconnecting state: $mCurrentState, search is forbidden")
                return
            }
        }
        // The net effect is that the field always ends up holding the newest callback, so a second
        // caller replaces the first instead of both receiving results.
        if (mBleScanCallback == null || mBleScanCallback != scanResultCallBack) {
            mBleScanCallback = scanResultCallBack
        }
        if (mCurrentState == SMART_CONN_STATE_IDLE) {
            mCurrentState = SMART_CONN_STATE_SEARCHING
        }
        LogUtil.i("Device activate search, state: $mCurrentState")
        mInterConnManager?.onStartSearch { scanResult, ninfo ->
            if (mBleScanCallback != null) {
                LogUtil.i("Found device Event: ${scanResult.device.name}, ble mac: ${scanResult.device.address}")
                mBleScanCallback?.invoke(scanResult, ninfo)
            }
        }
    }

    open fun tranNfbdStartAdvertisement() {
        mInterConnManager?.onStartAdvertisement()
    }

    open fun tranNfbdStopAdvertisement() {
        mInterConnManager?.onStopAdvertisement()
    }

    open fun tranNfbdStopSearch() {
        // Clearing first means any result arriving while onStopSearch runs is dropped.
        if (mBleScanCallback != null) {
            mBleScanCallback = null
        }
        mInterConnManager?.onStopSearch()
        // Only SEARCHING returns to IDLE; stopping in any other state leaves it as is. For
        // example, CONNECTING stays CONNECTING.
        if (mCurrentState == SMART_CONN_STATE_SEARCHING) {
            mCurrentState = SMART_CONN_STATE_IDLE
        }
   }

    // Start Connect For QR Code
    open fun tranNfbdStartConnect(ssid: String?, passwd: String?, connResultCallBack: ((TranFileTransferController.MessageInfo) -> Unit)) {
        // Storing the callback marks a QR session for tranNfbdStartDisconnect until the listener
        // clears it.
        mConnQrCallback = connResultCallBack
        // In this listener reenable hides the event from the caller, while forceDown reports it
        // and then drops the callback and resets with mode 2. Example: trannDir 4 with dataPort 1
        // sets IDLE and forceDown, so the caller sees the event, mConnQrCallback becomes null and
        // onStartResetConn(2) runs.
        mInterConnManager?.onStartConnect(ssid, passwd) { connEvent ->
            var reenable = false
            var forceDown = false
            when(connEvent.trannDir) {
                // Connection completed
                1 -> {
                    mCurrentState = SMART_CONN_STATE_CONNECTED
                }

                // P2p disconnect result, detail in dataPort
                4 -> {
                    when (connEvent.dataPort) {
                        0 -> {
                            forceDown = true
                            mCurrentState = SMART_CONN_STATE_OFF
                        }
                        1 -> {
                            LogUtil.i("QR P2p Disconnect successfully")
                            forceDown = true
                            mCurrentState = SMART_CONN_STATE_IDLE
                        }
                        10 -> {
                            LogUtil.i("QR P2p Disconnect successfully, Received WiFi Adapter Off event")
                            forceDown = true
                            mCurrentState = SMART_CONN_STATE_PAUSE
                        }
                        4 -> {
                            // Here reenable is set without forceDown, so the event is not reported
                            // and no reset is requested. mConnQrCallback stays set, so a later
                            // disconnect still takes the QR path.
                            LogUtil.w("QR P2p Disconnect and idle mode")
                            mCurrentState = SMART_CONN_STATE_IDLE
                            reenable = true
                        }
                        else -> {
                            // An unknown detail changes neither state nor flags: the caller gets
                            // the event and nothing is reset.
                            LogUtil.i("QR P2p Disconnect successfully, Unknown Event")
                        }
                    }
                }
                9 -> {
                    // Connect failure, connect timeout and disconnect timeout all return to IDLE
                    // and take the forceDown path.
                    mCurrentState = SMART_CONN_STATE_IDLE
                    forceDown = true
                    LogUtil.e("QR P2p Connect Failed")
                }
                8 -> {
                    mCurrentState = SMART_CONN_STATE_IDLE
                    forceDown = true
                    LogUtil.e("QR P2p Connect timeout")
                }
                7 -> {
                    mCurrentState = SMART_CONN_STATE_IDLE
                    forceDown = true
                    LogUtil.e("QR P2p Disconnect timeout")
                }
                // Feature state changed, detail in dataPort
                6 -> {
                    LogUtil.w("ConnectQR: Service was enable, event: ${connEvent.dataPort}, state: $mCurrentState")
                    // Only dataPort 1 and 4 can move OFF or PAUSE to IDLE. Other states are left
                    // alone, so an enable event during a connection does not disturb it.
                    when (connEvent.dataPort) {
                        1 -> {
                            LogUtil.w("ConnectQR: function was enabled")
                            if (mCurrentState == SMART_CONN_STATE_OFF || mCurrentState == SMART_CONN_STATE_PAUSE) {
                                mCurrentState = SMART_CONN_STATE_IDLE
                            }
                        }
                        2 -> {
                            LogUtil.w("ConnectQR: Bluetooth was enabled, ignore")
                            // reenable here only hides this event from the caller; the state is
                            // not changed.
                            reenable = true
                        }
                        4 -> {
                            LogUtil.w("ConnectQR: Wifi was enabled, ignore")
                            if (mCurrentState == SMART_CONN_STATE_OFF || mCurrentState == SMART_CONN_STATE_PAUSE) {
                                mCurrentState = SMART_CONN_STATE_IDLE
                            }
                        }
                        5 -> {
                            LogUtil.w("ConnectQR: Service was recovered")
                        }
                    }
                }
                5 -> {
                    LogUtil.w("ConnectQR: Service was destroyed by android")
                }
                else -> {
                    LogUtil.e("QR P2p Connect, Unknown Event Received")
                }
            }
            // The report comes before the forceDown cleanup, so the caller still receives the
            // final event.
            if (!reenable) {
                mConnQrCallback?.let {
                    it(connEvent)
                }
            }
            if (forceDown) {
                mConnQrCallback = null
                mInterConnManager?.onStartResetConn(2)
            }
        }
        // Set once the request has been handed to the manager; the listener's events move it on
        // from there.
        mCurrentState = SMART_CONN_STATE_CONNECTING
    }

    // Start connect to a remote device by address
    open fun tranNfbdStartConnect(address: String, connResultCallBack: ((TranFileTransferController.MessageInfo) -> Unit)) {
        // Kept in its own field, separate from the QR one, so tranNfbdStartDisconnect treats this
        // as a non-QR session.
        mConnCallback = connResultCallBack
        // Only the address varies between calls; the other constructor arguments are fixed.
        val mFileInfo: TranFileTransferController.SendFileInfo = TranFileTransferController.SendFileInfo(address , "Connect Notification",
                1, 0, "share"
                , 51888)

        // Unlike the QR path, any of forceDown, inactiveMode or reenable drops mConnCallback and
        // calls onStartResetConn(1), and only the Gatt event is hidden from the caller.
        mInterConnManager?.onStartConnect(mFileInfo) { connEvent->
            var forceDown = false
            var reenable = false
            var inactiveMode = false
            // Set when the event is handled here and not reported to the caller
            var skipCallback = false
            when(connEvent.trannDir) {
                // Connection completed
                1 -> {
                    // Passes true here; the notify listener passes false on its completion event.
                    mInterConnManager?.onClearConnectState(true)
                    mCurrentState = SMART_CONN_STATE_CONNECTED
                }
                // BLE Gatt connected
                10 -> {
                    LogUtil.w("Connect: BLE Gatt Connected, request stop scan")
                    skipCallback = true
                    // Scanning is paused while Gatt is up. The event counts as internal, so it is
                    // not forwarded.
                    tranNfbdPauseScan()
                }
                // Connection failed
                -1 -> {
                    forceDown = true
                    mCurrentState = SMART_CONN_STATE_IDLE
                }
                // P2p disconnect result, detail in dataPort
                4 -> {
                    // Example: dataPort 9 or 10 sets PAUSE and reenable, so the caller gets the
                    // event, then the callback is cleared and reset(1) runs. PAUSE then blocks
                    // search until a feature-enabled event.
                    when(connEvent.dataPort) {
                        -2, 0 -> {
                            forceDown = true
                            mCurrentState = SMART_CONN_STATE_IDLE
                        }
                        5 -> {
                            LogUtil.w("P2p disconnect successfully, active Mode")
                            reenable = true
                            mCurrentState = SMART_CONN_STATE_IDLE
                        }
                        6 -> {
                            LogUtil.w("Connect Remote Device Timeout, Active mode")
                            forceDown = true
                            mCurrentState = SMART_CONN_STATE_IDLE
                        }
                        9, 10 -> {
                            reenable = true
                            mCurrentState = SMART_CONN_STATE_PAUSE
                        }
                        11 -> {
                            LogUtil.w("Disconnect Remote P2P Device Timeout, Active mode")
                            reenable = true
                            mCurrentState = SMART_CONN_STATE_IDLE
                        }

                        12 -> {
                            // For 12 and 3 neither flags nor state change, so the caller is
                            // notified and the session continues.
                            LogUtil.w("Connect->Notify: P2p is connecting, got BT OFF event")
                            //Ignore BT_OFF
                        }
                        3 -> {
                            LogUtil.w("P2p disconnect callback, active Mode")
                        }
                        14 -> {
                            LogUtil.e("P2p found empty device list, active Mode")
                            mCurrentState = SMART_CONN_STATE_IDLE
                            reenable = true
                        }
                        15 -> {
                            inactiveMode = true
                            reenable = true
                            mCurrentState = SMART_CONN_STATE_OFF
                        }

                        1 -> {
                            // The outcome depends on the current state. From SEARCHING the state
                            // goes OFF and inactiveMode triggers the reset. From CONNECTED it goes
                            // DISCONNECTING with no reset and the callback kept, so a later
                            // tranNfbdStartDisconnect returns early at its DISCONNECTING case.
                            LogUtil.d("Connect->Smart Config Disabled, mCurrentState: $mCurrentState")
                            if (mCurrentState == SMART_CONN_STATE_IDLE || mCurrentState == SMART_CONN_STATE_SEARCHING) {
                                inactiveMode = true
                                mCurrentState = SMART_CONN_STATE_OFF
                            } else if (mCurrentState == SMART_CONN_STATE_CONNECTING || mCurrentState == SMART_CONN_STATE_CONNECTED) {
                                mCurrentState = SMART_CONN_STATE_DISCONNECTING
                            } else {
                                mCurrentState = SMART_CONN_STATE_IDLE
                            }
                        }
                        else -> {
                            // Any other detail code, including -1, falls back to IDLE without a
                            // reset, and the callback is kept.
                            mCurrentState = SMART_CONN_STATE_IDLE
                        }
                    }
                }
                // Feature state changed, detail in dataPort
                6 -> {
                    LogUtil.w("Connect: Service was enable, event: ${connEvent.dataPort}, state: $mCurrentState")
                    when (connEvent.dataPort) {
                        1 -> {
                            LogUtil.w("Connect: function was enabled")
                            if (mCurrentState == SMART_CONN_STATE_OFF || mCurrentState == SMART_CONN_STATE_PAUSE) {
                                mCurrentState = SMART_CONN_STATE_IDLE
                            }
                        }
                        // Unlike the QR listener, 2 here can also move OFF or PAUSE to IDLE.
                        2,
                        4 -> {
                            if (mCurrentState == SMART_CONN_STATE_OFF || mCurrentState == SMART_CONN_STATE_PAUSE) {
                                mCurrentState = SMART_CONN_STATE_IDLE
                            }
                        }
                        5 -> {
                            LogUtil.w("Connect: Service was recovered")
                        }
                    }
                }
                5 -> {
                    LogUtil.w("Connect: Service was destroyed by android")
                }
            }

            // reenable does not suppress the report in this path; only the Gatt event does.
            if (!skipCallback) {
                mConnCallback?.let {
                    it(connEvent)
                }
            }

            if (forceDown || inactiveMode || reenable) {
                mConnCallback = null
                mInterConnManager?.onStartResetConn(1)
            }
        }
        mCurrentState = SMART_CONN_STATE_CONNECTING
    }

    open fun tranNfbdRegisterNotify(connReqCallback: ((TranFileTransferController.MessageInfo) -> Unit)) {
        mConnReqCallback = connReqCallback
        // The callback is always invoked, and reset mode 0 runs on forceDown or reenable. The
        // callback field is kept, so later requests keep being reported.
        mInterConnManager?.onRegisterNotify { connEvent->
            var forceDown = false
            var reenable = false
            var inactiveMode = false
            when(connEvent.trannDir) {
                // Remote connection request
                3 -> {
                    LogUtil.i("Get Remote Connect Notification")
                    // The state moves to CONNECTING before the caller decides. While it is
                    // CONNECTING and only mConnReqCallback is set, tranNfbdStartDisconnect rejects
                    // the request.
                    mCurrentState = SMART_CONN_STATE_CONNECTING
                }
                // Connection completed
                2 -> {
                    mCurrentState = SMART_CONN_STATE_CONNECTED
                    mInterConnManager?.onClearConnectState(false)
                }
                // P2p disconnect result, detail in dataPort
                4 -> {
                    // Here -1 is grouped with -2 and 0 to force a reset, whereas the address
                    // listener sends -1 to its fallback. Code 13 is handled only in this listener.
                    when(connEvent.dataPort) {
                        -2, -1, 0 -> {
                            forceDown = true
                            mCurrentState = SMART_CONN_STATE_IDLE
                        }
                        9, 10 -> {
                            reenable = true
                            mCurrentState = SMART_CONN_STATE_PAUSE
                        }
                        11 -> {
                            LogUtil.w("Disconnect Remote P2P Device Timeout, Passive mode")
                            mCurrentState = SMART_CONN_STATE_IDLE
                            reenable = true
                        }

                        12 -> {
                            LogUtil.w("Notify: P2p is Connecting, got BT OFF event")
                            //Ignore BT_OFF
                        }
                        3 -> {
                            LogUtil.w("P2p Disconnect Callback, Passive Mode")
                        }
                        5 -> {
                            LogUtil.w("P2p Disconnect Successfully, Passive Mode")
                            reenable = true
                            mCurrentState = SMART_CONN_STATE_IDLE
                        }
                        13 -> {
                            LogUtil.w("P2p Disconnect, request conflict with device, Passive Mode")
                            reenable = true
                            mCurrentState = SMART_CONN_STATE_IDLE
                        }
                        15 -> {
                            inactiveMode = true
                            reenable = true
                            mCurrentState = SMART_CONN_STATE_OFF
                        }
                        1 -> {
                            LogUtil.d("Notify->Smart Config Disabled, mCurrentState: $mCurrentState")
                            if (mCurrentState == SMART_CONN_STATE_IDLE || mCurrentState == SMART_CONN_STATE_SEARCHING) {
                                inactiveMode = true
                                mCurrentState = SMART_CONN_STATE_OFF
                            } else if (mCurrentState == SMART_CONN_STATE_CONNECTING || mCurrentState == SMART_CONN_STATE_CONNECTED) {
                                mCurrentState = SMART_CONN_STATE_DISCONNECTING
                            } else {
                                mCurrentState = SMART_CONN_STATE_IDLE
                            }
                        }
                        6 -> {
                            forceDown = true
                            mCurrentState = SMART_CONN_STATE_IDLE
                            LogUtil.w("Connect Remote Device Timeout, Passive mode")
                        }
                        else -> {
                            mCurrentState = SMART_CONN_STATE_IDLE
                        }
                    }
                }
                // Feature state changed, detail in dataPort
                6 -> {
                    LogUtil.w("Notify: Service was enable, event: ${connEvent.dataPort}, state: $mCurrentState")
                    when (connEvent.dataPort) {
                        1 -> {
                            LogUtil.w("Notify: function was enabled")
                            if (mCurrentState == SMART_CONN_STATE_OFF || mCurrentState == SMART_CONN_STATE_PAUSE) {
                                mCurrentState = SMART_CONN_STATE_IDLE
                            }
                        }
                        2,
                        4 -> {
                            if (mCurrentState == SMART_CONN_STATE_OFF || mCurrentState == SMART_CONN_STATE_PAUSE) {
                                mCurrentState = SMART_CONN_STATE_IDLE
                            }
                        }
                        5-> {
                            LogUtil.w("Notify: Service was recovered")
                        }
                    }
                }
                5 -> {
                    LogUtil.w("Notify: Service was destroyed by android")
                }
            }

            // The report precedes the reset and the inactive-mode clearing, so the caller sees the
            // event that ends the registration.
            mConnReqCallback?.let {
                it(connEvent)
            }

            if (forceDown || reenable) {
                mInterConnManager?.onStartResetConn(0)
            }

            // Only dataPort 15, or dataPort 1 from IDLE or SEARCHING, drops the callback. The
            // manager-side registration stays in place, unlike with tranNfbdUnregisterNotify.
            if (inactiveMode) {
                mConnReqCallback = null
            }
        }
    }

    open fun tranNfbdUnregisterNotify() {
        // The local callback and the manager registration are cleared together.
        mConnReqCallback = null
        mInterConnManager?.onUnregisterNotify()
    }

    open fun tranNfbdStartDisconnect() {
        LogUtil.i("User Request Disconnect, state: $mCurrentState")
        // Which manager call runs depends on the state and on which callback fields are still set.
        when(mCurrentState) {
            SMART_CONN_STATE_DISCONNECTING -> {
                // A repeated request drops the address-connect callback and returns without
                // issuing another call.
                LogUtil.i("Disconnecting is already running")
                mConnCallback = null
                return
            }
            SMART_CONN_STATE_CONNECTED -> {
                // The QR field decides between the two disconnect calls.
                if (mConnQrCallback == null) {
                    mInterConnManager?.onStartDisconnect()
                } else {
                    mInterConnManager?.onStartQrDisconnect()
                }
            }
            SMART_CONN_STATE_CONNECTING -> {
                if (mConnQrCallback == null) {
                    if (mConnCallback != null) {
                        //InterConnManager sender state is idle
                        if (mInterConnManager?.onGetSndTransferState() == 0) {
                            mConnCallback = null
                            mCurrentState = SMART_CONN_STATE_IDLE
                            return
                        }
                        mInterConnManager?.onStartCancelConn()
                    } else if (mConnReqCallback != null) {
                        // With only a request callback set, the pending incoming request is
                        // rejected.
                        mInterConnManager?.onRejectRequest()
                    } else {
                        //No pending connect or request
                        return
                    }
                } else {
                    mInterConnManager?.onStartQrDisconnect()
                }
            }
            else -> {
                //Not connecting or connected: drop the connect callback
                mConnCallback = null
                return
            }
        }
        // Reached only after a disconnect, cancel, reject or QR-disconnect call was issued;
        // listener events then move the state off DISCONNECTING.
        mCurrentState = SMART_CONN_STATE_DISCONNECTING
    }

    open fun tranNfbdStartCancel() {
        // Only a CONNECTING session is affected; in other states nothing happens, so a CONNECTED
        // session needs tranNfbdStartDisconnect.
        if (mCurrentState == SMART_CONN_STATE_CONNECTING) {
            tranNfbdStartDisconnect()
        }
    }

    open fun tranNfbdAcceptReq() {
        mInterConnManager?.onAcceptRequest()
        // The notify listener later sets CONNECTED on its completion event.
        mCurrentState = SMART_CONN_STATE_CONNECTING
    }

    open fun tranNfbdRefuseReq() {
        mInterConnManager?.onRejectRequest()
        // DISCONNECTING here makes a following tranNfbdStartDisconnect return early.
        mCurrentState = SMART_CONN_STATE_DISCONNECTING
    }

    open fun tranNfbdSetAdvMode(pid: String?) {
        mInterConnManager?.onSetAdvPidInfo(pid)
    }

    open fun tranNfbdSetDevName(name: String?) {
        mInterConnManager?.onSetDeviceName(name)
    }

    open fun tranNfbdSetPort(msgPort: Int, dataPort: Int) {
        // The local copies are updated before forwarding, so they hold the last requested ports
        // even when the manager is null.
        mMessagePort = msgPort
        mDataPort = dataPort
        mInterConnManager?.onSetServerPort(msgPort, dataPort)
    }

    open fun tranNfbdGetScanningState(): Boolean? {
        // Null when the transfer manager is null, because of the safe call; independent of
        // mCurrentState.
        return mInterConnManager?.getScanningState()
    }

    open fun tranNfbdReviveService() {
        // mCurrentState is not changed here, and a service-recovered event (trannDir 6, dataPort
        // 5) also leaves it alone in every listener.
        mInterConnManager?.onReviveService()
    }
}
