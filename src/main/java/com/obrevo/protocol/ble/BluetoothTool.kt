package com.obrevo.protocol.ble

import android.bluetooth.BluetoothAdapter
import com.obrevo.protocol.utils.LogUtil
import com.transsion.kolun.kolunscanner.KolunScannerManager

/**
 * Switches Bluetooth on, through the kolun service where it may be used, and waits for it.
 */
object BluetoothTool {
    private const val BLUETOOTH_ENABLE_TIMEOUT = 6

    /** True once Bluetooth is on; false without an adapter, or when it is still off after 6 s. */
    fun checkAndOpenBluetooth(isUseKolun: Boolean): Boolean {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null) {
            LogUtil.e("mBluetoothAdapter为null，本机可能不支持蓝牙")
            return false
        }
        if (!adapter.isEnabled) {
            LogUtil.i("蓝牙没打开，现在开启蓝牙......")
            if (isUseKolun) KolunScannerManager.getInstance().enableBluetooth(true) else adapter.enable()
        }
        val start = System.currentTimeMillis()
        while (!adapter.isEnabled && System.currentTimeMillis() - start < BLUETOOTH_ENABLE_TIMEOUT * 1000L) {
            Thread.sleep(10)
        }
        if (!adapter.isEnabled) LogUtil.e("蓝牙开启超过${BLUETOOTH_ENABLE_TIMEOUT}s，开启超时，退出！")
        return adapter.isEnabled
    }
}
