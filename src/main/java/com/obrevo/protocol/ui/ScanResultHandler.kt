package com.obrevo.protocol.ui

import android.bluetooth.le.ScanResult
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.obrevo.protocol.ble.spec.DeviceWifiWithBle
import com.obrevo.protocol.utils.DeviceInfo
import com.obrevo.protocol.utils.LogUtil

/**
 * Scan callback that stores every result on the activity. Only a result from the one fixed address
 * is shown, gets a new DeviceWifiWithBle and stops the scan; for any other address the scan goes
 * on and the previous connection object stays in place.
 */
class ScanResultHandler(private val activity: ObrevoMainActivity, private val view: TextView) : (ScanResult, DeviceInfo) -> Unit {
    override fun invoke(bleScanResult: ScanResult, deviceInfo: DeviceInfo) {
        LogUtil.i("bleScanResult: $bleScanResult  deviceInfo: $deviceInfo")
        activity.bleScanResult = bleScanResult
        activity.deviceInfo = deviceInfo
        LogUtil.i("bleScanResult.device.name: ${bleScanResult.device.name}  deviceInfo: $deviceInfo")
        // Only the expected target device gets a new connection object
        if (bleScanResult.device.address == "00:00:46:00:00:01") {
            (activity as AppCompatActivity).runOnUiThread{
                showScanResult(view, bleScanResult, deviceInfo)
            }
            activity.wifiWithBleDevice = DeviceWifiWithBle(
                bleScanResult.device.address,
                (activity as AppCompatActivity).applicationContext
            )
            // The MTU is set right after creation, so the scan tool is handed a connection object
            // that already has it.
            activity.wifiWithBleDevice?.setAttMTU(activity.attMtu)
            activity.bleScanTool!!.also {
                // Scanning stops at the target. stopScan clears the tool's device, so the device
                // is handed on after it.
                it.stopScan()
                it.setDeviceWifiWithBle(activity.wifiWithBleDevice!!)
            }
        }
        activity.deviceInfo = deviceInfo
        activity.bleScanResult = bleScanResult
    }

    companion object {
        internal fun showScanResult(
            textView: TextView,
            bleScanResult: ScanResult,
            deviceInfo: DeviceInfo
        ) {
            textView.text = "扫描到了目标tv/phone：bleScanResult: $bleScanResult" + "  deviceInfo: $deviceInfo"
        }

    }
}
