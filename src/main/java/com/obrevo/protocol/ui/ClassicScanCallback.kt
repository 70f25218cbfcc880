/*
 * Handles each classic Bluetooth discovery result by logging it and showing it on a TextView
 * through the UI thread. When the device has one fixed address, it stops discovery and opens an
 * SPP client to it. The new DeviceSppWatch is stored in the activity, which then holds that
 * connection for other code.
 */
package com.obrevo.protocol.ui

import android.bluetooth.BluetoothDevice
import android.widget.TextView

import com.obrevo.protocol.spp.spec.DeviceSppWatch
import com.obrevo.protocol.utils.DeviceInfo
import com.obrevo.protocol.utils.LogUtil

/**
 * 经典蓝牙扫描结果回调
 */
class ClassicScanCallback(
    private val activity: ObrevoMainActivity,
    private val textView: TextView
) : (BluetoothDevice, DeviceInfo?) -> Unit {
    /**
     * This runs for every discovered device. A null deviceInfo prints as "null" in both the log
     * and the view.
     */
    override fun invoke(bluetoothDevice: BluetoothDevice, deviceInfo: DeviceInfo?) {
        // 记录扫描到的结果
        val string =
            "扫描到了bluetoothDevice: " + bluetoothDevice + ", deviceInfo: " + deviceInfo
        LogUtil.i(string)
        activity.runOnUiThread { showDeviceFound(textView, bluetoothDevice, deviceInfo) }

        // 以尝试经典蓝牙连接"00:8F:18:65:E4:39"为例：
        if ("00:8F:18:65:E4:39" == bluetoothDevice.address) {
            // Discovery is stopped before connecting. classicScanTool must already be set when a
            // match arrives, or the !! throws.
            activity.classicScanTool!!.stopDiscovery()

            // 初始化连接手表
            activity.sppWatch =
                DeviceSppWatch(bluetoothDevice.address, activity.applicationContext)

            // 设置MTU后开始连接
            activity.sppWatch!!.setSppMTU(activity.sppMtu)
            // The activity's MTU is applied before the client starts. Every matching result builds
            // a fresh DeviceSppWatch and replaces the earlier reference.
            activity.sppWatch!!.startSppClient()
        }
    }

    private companion object {
        /**
         * 显示扫描结果到界面上
         */
        private fun showDeviceFound(
            textView: TextView,
            bluetoothDevice: BluetoothDevice,
            deviceInfo: DeviceInfo?
        ) {
            textView.text =
                "扫描到了bluetoothDevice: " + bluetoothDevice + ", deviceInfo: " + deviceInfo
        }
    }
}
