/*
 * Handles a BLE scan hit by storing the scan result and device info on the activity, then building
 * a DeviceBleWatch for the scanned device's address and applying the activity's ATT MTU to it.
 */
package com.obrevo.protocol.ui

import android.bluetooth.le.ScanResult

import com.obrevo.protocol.ble.spec.DeviceBleWatch
import com.obrevo.protocol.utils.DeviceInfo
import com.obrevo.protocol.utils.LogUtil

class BleScanCallback(private val activity: ObrevoMainActivity) :
    (ScanResult, DeviceInfo) -> Unit {
    override fun invoke(bleScanResult: ScanResult, deviceInfo: DeviceInfo) {
        LogUtil.i("bleScanResult: $bleScanResult  deviceInfo: $deviceInfo")
        activity.bleScanResult = bleScanResult
        activity.deviceInfo = deviceInfo
        LogUtil.i("bleScanResult.device.name: ${bleScanResult.device.name}  deviceInfo: $deviceInfo")
        activity.bleWatch = DeviceBleWatch(bleScanResult.device.address, activity.applicationContext)
        activity.bleWatch!!.setAttMTU(activity.attMtu)
    }
}
