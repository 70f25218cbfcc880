/*
 * Accepts TCP connections on a given server socket and hands each connected client's input stream
 * to a receive thread that gets the file store path, port and handler. Each accept posts message
 * 4098 to the handler, and leaving the loop posts 4099. The loop ends only when the thread is
 * interrupted or when a failure finds the server socket closed or null, after which the latest
 * client resources are released.
 */
package renleto.renleto.renleto.obrevo_e.obrevo_l

import android.os.Handler
import android.os.Message
import com.obrevo.protocol.utils.LogUtil
import java.io.InputStream
import java.io.OutputStream
import java.net.ServerSocket
import java.net.Socket
import obrevo.sdk.core.connect.p2p.SilentServerMsgThread as TcpReceiveThread

class TcpSilentServerThread(
        // 收文件的保存路径
        fileStorePath: String,

        // 服务端监听的端口
        var port: Int,

        // server socket
        var serverSocket: ServerSocket?,

        //消息Handler
        var handler: Handler?) : Thread(){

    var fileStorePath: String? = fileStorePath
    var clientSocket: Socket? = null
    var inputStream: InputStream? = null
    var outputStream: OutputStream? = null
    var receiveThread: TcpReceiveThread? = null

    override fun run() {
        //获取输入输出流
        while (!interrupted()){
            try {
                // 获取客户端的socket对象
                LogUtil.i("P2pTcpSilentServerSocketThread server端开始监听来自客户端的socket连接......")
                // This blocks until a client connects. Closing serverSocket from another thread
                // makes it throw, and a null serverSocket throws here as well; both reach the
                // catch below.
                clientSocket = serverSocket!!.accept()
                LogUtil.i("P2pTcpSilentServerSocketThread server端监听到来自客户端的socket连接，socket连接建立成功，客户端IP地址 : "
                        + clientSocket?.inetAddress?.hostAddress)
                // 通知上层服务端接收到了客户端的socket连接
                val msg = Message()
                msg.what = 4098
                handler?.sendMessage(msg)
                inputStream = clientSocket?.getInputStream()
                outputStream = clientSocket?.getOutputStream()
                // Each new connection overwrites these fields, so only the most recent receive
                // thread and streams are reachable for the cleanup after the loop.
                receiveThread = TcpReceiveThread(fileStorePath!!, port, inputStream!!, handler)
                receiveThread!!.start()
            }catch (e: Exception){
                e.printStackTrace()
                // The check is true for both a closed and a null server socket, so either one ends
                // the loop; any other failure goes back to accept again.
                if (serverSocket?.isClosed != false) break
            }
        }
        //现在退出前通知上层。
        val msg = Message()
        msg.what = 4099
        handler?.sendMessage(msg)
        LogUtil.e("P2pTcpSilentServerSocketThread server端监听socket异常，退出服务端获取消息线程")
        // Cleanup runs only after the exit message is sent, and it touches only the last accepted
        // client.
        receiveThread?.interrupt()
        try {
            outputStream?.close()
            inputStream?.close()
            clientSocket?.close()
        }catch (e: Exception){
            // 关闭时的异常忽略
        }
    }
}
