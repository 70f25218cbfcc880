package com.obrevo.protocol.nfbd

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.net.wifi.WifiManager
import com.obrevo.protocol.utils.SingleArgSingletonHolder

/**
 * Smart connect on or off: on, the phone advertises with its GATT server and the waiting connect
 * and notify callbacks hear that the function is enabled; off, advertising and search stop and they
 * hear that it is disabled.
 */
class TranssionBluetoothManager private constructor(private val context: Context) {
    companion object : SingleArgSingletonHolder<TranssionBluetoothManager, Context>(::TranssionBluetoothManager)

    private val mController = TranFileTransferController.getInstance(context)!!
    private var mSmartConnState = 0

    private val mManager = TranFileTransferManager.getInstance(context)

    fun onSetSmartConnState(state: Int) {
        mSmartConnState = state
        if (state == 1) on(1) else off()
    }

    /** 0 stops advertising and search, 1 starts them again when smart connect is on, 2 turns it off. */
    fun onSmartConnStateChanged(state: Int) {
        when (state) {
            0 -> off()
            1 -> if (mSmartConnState == 1) on(1)
            2 -> {
                mSmartConnState = 0
                off()
            }
        }
    }

    fun onAutoSmartConnState() {
        if (mSmartConnState == 1) mManager.onStartAdvertisement()
    }

    fun onGetSmartConnState(): Int = mSmartConnState

    /** Bluetooth or Wi-Fi turned on or off: with both on smart connect comes back, else it stops. */
    fun onWirelessStateChanged() {
        if (mSmartConnState != 1) return
        val bluetoothOn = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true
        val wifiOn = context.getSystemService(WifiManager::class.java)?.isWifiEnabled == true
        if (bluetoothOn && wifiOn) on(4) else off()
    }

    private fun on(event: Int) {
        mController.onSmartFunEnable(true)
        mManager.onStartAdvertisement()
        mController.onNotifyServiceEnabled(event)
    }

    private fun off() {
        mManager.onStopAdvertisement()
        mManager.onPauseSearch()
        mController.onSmartFunEnable(false)
        mController.gattServerCleanup()
    }
}
