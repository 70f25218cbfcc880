/*
 * Runs as a no-argument success handler: it reports the shared remote addresses through the
 * optional callback and then closes the tool's BLE connection.
 */
package com.obrevo.protocol.ble

import com.obrevo.protocol.CommonConstant
import com.obrevo.protocol.utils.LogUtil

/**
 * 成功回调
 */
class AutoConnectSuccessSecond(
    private val callback: ((remoteMacAddress: String, remoteIpAddress: String) -> Unit)?,
    private val tool: BleScanTool
) : Function0<Unit> {
    override fun invoke() {
        callback?.invoke(CommonConstant.mRemoteMacAddress ?: "", CommonConstant.mRemoteIpAddress ?: "")
        LogUtil.i("wifi auto connect to build area network success, now disconnect ble")
        // A null connection makes this a no-op, and the callback has already been invoked by then.
        tool.mDeviceWifiWithBle?.disconnect()
    }
}
