package com.obrevo.protocol.nfbd

import android.bluetooth.le.ScanResult
import com.obrevo.protocol.utils.DeviceInfo

/**
 * What the smart-connect scan hands its results to: callbackType is one of the controller's
 * TRANSFER_EVENT_*_SCAN_RESULT or TRANSFER_EVENT_INVITE_CONNECT, locMac the address the advertiser
 * named as its target, devMac the advertiser's.
 */
interface TranController {
    fun onScanResult(callbackType: Int?, locMac: String?, devMac: String?, devinfo: DeviceInfo, result: ScanResult)
}
