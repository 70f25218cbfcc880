package com.obrevo.protocol.ui

import android.bluetooth.le.ScanResult
import androidx.appcompat.app.AppCompatActivity
import com.obrevo.protocol.ble.spec.DeviceWifiWithBle
import com.obrevo.protocol.utils.DeviceInfo
import com.obrevo.protocol.utils.LogUtil

/**
 * Like ScanResultHandler but with no address filter. Every result replaces wifiWithBleDevice and
 * stops the scan.
 */
class ScanResultSimpleHandler(private val activity: ObrevoMainActivity) : (ScanResult, DeviceInfo) -> Unit {
	override fun invoke(bleScanResult: ScanResult, deviceInfo: DeviceInfo) {
		LogUtil.i("bleScanResult: $bleScanResult  deviceInfo: $deviceInfo")
		activity.bleScanResult = bleScanResult
		activity.deviceInfo = deviceInfo
		LogUtil.i("bleScanResult.device.name: ${bleScanResult.device.name}  deviceInfo: $deviceInfo")
		activity.wifiWithBleDevice = DeviceWifiWithBle(
			bleScanResult.device.address,
			(activity as AppCompatActivity).applicationContext
		)
		activity.wifiWithBleDevice?.setAttMTU(activity.attMtu)
		activity.bleScanTool!!.also {
			// stopScan clears the tool's device, so the device is handed on after it
			it.stopScan()
			it.setDeviceWifiWithBle(activity.wifiWithBleDevice!!)
		}
	}
}
