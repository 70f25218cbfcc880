/*
 * Sends data by UDP through manager.finalSendUdpData, cutting it into 65000-byte slices that fit
 * under the UDP payload limit.
 */
package obrevo.sdk.core.connect.p2p

import com.obrevo.protocol.utils.DataTransformUtil
import com.obrevo.protocol.utils.LogUtil
import sdk.p2p.core.transport.socket.P2pSocketManager as P2pManager

class UdpSendTask(val data: ByteArray, val manager: P2pManager, val host: String, val port: Int) :
    () -> Unit {
    override fun invoke() {
        var sliceData = data.toList()
        // For 140000 bytes, the loop sends two 65000-byte slices and the last 10000 go below;
        // exactly 65000 bytes, or empty data, is one send.
        if (sliceData.size > 65000) {
            while (sliceData.size > 65000) {
                manager.finalSendUdpData(host, port, sliceData.take(65000).toByteArray())
                sliceData = sliceData.drop(65000)
            }
        }
        LogUtil.i("sendUdpData: $host, $port, data :")
        DataTransformUtil.print(sliceData.toByteArray())
        manager.finalSendUdpData(host, port, sliceData.toByteArray())
    }
}
