/*
 * A no-argument success handler that passes the shared remote MAC and IP to the optional callback,
 * then disconnects the tool's BLE link.
 */
package com.obrevo.protocol.ble

import com.obrevo.protocol.CommonConstant
import com.obrevo.protocol.utils.LogUtil

/**
 * 成功回调
 */
class AutoConnectSuccessFirst(
    private val callback: ((remoteMacAddress: String, remoteIpAddress: String) -> Unit)?,
    private val tool: BleScanTool
) : Function0<Unit> {
    override fun invoke() {
        // Missing addresses become empty strings, and reporting always happens before the
        // disconnect.
        callback?.invoke(CommonConstant.mRemoteMacAddress ?: "", CommonConstant.mRemoteIpAddress ?: "")
        LogUtil.i("wifi auto connect to build area network success, now disconnect ble")
        tool.mDeviceWifiWithBle?.disconnect()
    }
}
