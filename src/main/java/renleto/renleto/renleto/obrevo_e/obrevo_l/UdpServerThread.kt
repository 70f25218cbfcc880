/*
 * Receives UDP datagrams in a loop and forwards to the handler only those whose sender address
 * matches targetIp byte for byte. A match is posted as message 12288, with a copy of the payload
 * in obj and its length in arg1. Datagrams from other senders, and those from non-four-byte
 * addresses, are dropped and the loop waits again. Message 12289 is posted when the loop ends
 * through interruption or a closed socket, but not when targetIp is invalid.
 */
package renleto.renleto.renleto.obrevo_e.obrevo_l

import android.os.Handler
import android.os.Message
import com.obrevo.protocol.utils.DataTransformUtil
import com.obrevo.protocol.utils.LogUtil
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket

class UdpServerThread(
        // 目标client的IP地址，保存的是String
        targetIp: String,

        // 服务端监听的端口
        port: Int,

        // server socket
        var socket: DatagramSocket?,

        //消息Handler
        var handler: Handler?) : Thread(){
    var targetIp: String? = targetIp
    /**
     * A remote address of any other length, such as a 16-byte IPv6 address, is skipped.
     */
    val ipLength = 4
    /**
     * The buffer is reused for every receive. Any part of a datagram longer than 65000 bytes does
     * not fit and is lost.
     */
    var receiveBuffer: ByteArray = ByteArray(65000) { 0 }

    override fun run() {
        while (!interrupted()){
            try {
                // targetIp is parsed again on every pass. If it is null or does not give four
                // bytes, run returns at once and the handler is never sent 12289.
                val targetIpInByteArray = targetIp?.let { DataTransformUtil.ipStringToByteArray(it) }
                if(targetIpInByteArray == null || targetIpInByteArray.size != ipLength){
                    LogUtil.e("targetIp 非法！！")
                    return
                }
                LogUtil.i("udp server端开始监听来自客户端的数据......")
                val packet = DatagramPacket(receiveBuffer, receiveBuffer.size)
                socket?.receive(packet)
                val remoteIPInByteArray =packet.address.address
                LogUtil.i("udp server端监听到来自客户端的数据，客户端IP地址: "
                        + packet.address + ", 客户端端口号: " + packet.port)
                LogUtil.i("udp: 数据大小是：" + packet.length
                        + ", receivedBuffer大小是" + receiveBuffer.size
                        + ", receivedBuffer是：")
                LogUtil.i("remoteIP address is :")
                DataTransformUtil.print(remoteIPInByteArray)
                LogUtil.i("targetIp address is :")
                DataTransformUtil.print(targetIpInByteArray)

                if(remoteIPInByteArray.size != ipLength){
                    LogUtil.e("remoteIPInByteArray 非法！！ continue receive......")
                    continue
                }
                if(remoteIPInByteArray[0] == targetIpInByteArray[0]
                        && remoteIPInByteArray[1] == targetIpInByteArray[1]
                        && remoteIPInByteArray[2] == targetIpInByteArray[2]
                        && remoteIPInByteArray[3] == targetIpInByteArray[3]){
                    // 如果这个是约定的client，发送到handler
                    LogUtil.i("udp: 是目标client，送到handle接收数据")
                    // receiveBuffer is overwritten by the next receive, so the handler gets its
                    // own copy. For example, a 10-byte packet gives a 10-byte array, and arg1 is
                    // 10.
                    val receivedBuffer = receiveBuffer.toList().subList(0,packet.length).toByteArray()
                    val msg = Message()
                    msg.what = 12288
                    msg.obj = receivedBuffer
                    msg.arg1 = packet.length
                    handler?.sendMessage(msg)
                }else {
                    continue // 其他的只好轮询等更新掉receiveBuffer的值了
                }
            }catch (e: IOException){
                e.printStackTrace() // 打印异常栈，继续监听
                // An IOException on an open socket is only logged, and listening goes on. A closed
                // socket ends the loop and leads to the exit message.
                if (socket?.isClosed == true) break
            }

        }
        //现在退出前通知上层。
        val msg = Message()
        msg.what = 12289
        handler?.sendMessage(msg)
        LogUtil.e("udp: server端监听socket异常，退出服务端获取消息线程")
    }
}
