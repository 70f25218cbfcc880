/*
 * Acts as an (Int) -> Unit failure handler that reports the error code with the shared remote MAC
 * and IP, then closes the BLE connection held by the tool.
 */
package com.obrevo.protocol.ble

import com.obrevo.protocol.CommonConstant
import com.obrevo.protocol.utils.LogUtil

/**
 * 失败回调
 */
class AutoConnectErrorSecond(
    private val callback: ((remoteMacAddress: String, remoteIpAddress: String, errorCode: Int) -> Unit)?,
    private val tool: BleScanTool
) : Function1<Int, Unit> {
    override fun invoke(errorCode: Int) {
        callback?.invoke(CommonConstant.mRemoteMacAddress ?: "", CommonConstant.mRemoteIpAddress ?: "", errorCode)
        LogUtil.e("wifi auto connect to build area network error, now disconnect ble")
        // This is skipped when the tool holds no connection, and it still runs when no callback
        // was given.
        tool.mDeviceWifiWithBle?.disconnect()
    }
}
