/*
 * Works as an (Int) -> Unit failure handler: it forwards the error code with the shared remote MAC
 * and IP to the optional callback, then disconnects the tool's BLE link.
 */
package com.obrevo.protocol.ble

import com.obrevo.protocol.CommonConstant
import com.obrevo.protocol.utils.LogUtil

/**
 * 失败回调
 */
class AutoConnectError(
    private val callback: ((remoteMacAddress: String, remoteIpAddress: String, errorCode: Int) -> Unit)?,
    private val tool: BleScanTool
) : Function1<Int, Unit> {
    override fun invoke(errorCode: Int) {
        // Null stored addresses are passed on as empty strings.
        callback?.invoke(CommonConstant.mRemoteMacAddress ?: "", CommonConstant.mRemoteIpAddress ?: "", errorCode)
        LogUtil.e("wifi auto connect to build area network error, now disconnect ble")
        tool.mDeviceWifiWithBle?.disconnect()
    }
}
