/*
 * Drains P2pManager.mArrayBlockingQueue on the calling thread while mQueueHandleThreadRunning
 * stays set, and hands each Triple to the manager held in its third element.
 */
package obrevo.sdk.core.connect.p2p

import com.obrevo.protocol.model.SendDataModel
import com.obrevo.protocol.utils.LogUtil
import sdk.p2p.core.transport.socket.P2pSocketManager as P2pManager

/**
 * 队列数据处理循环
 */
internal object QueueHandleLoop : () -> Unit {
    override fun invoke() {
        LogUtil.i("startQueueHandleThread thread start")
        while (P2pManager.mQueueHandleThreadRunning) {
            val it: Triple<Int, Any?, P2pManager?>? =
                P2pManager.mArrayBlockingQueue.take() as Triple<Int, Any?, P2pManager?>?
            if (it == null) continue
            val (first, second, third) = it
            // Code 1 sends the second element as a SendDataModel and code 2 parses it as a
            // ByteArray; any other code is dropped, and a null manager skips the entry.
            when (first) {
                1 -> {
                    third?.sendTcpDataTruly(second as SendDataModel)
                }
                2 -> {
                    third?.analysisReceiveData(second as ByteArray)
                }
            }

        }
        LogUtil.i("startQueueHandleThread thread finish")
    }
}
