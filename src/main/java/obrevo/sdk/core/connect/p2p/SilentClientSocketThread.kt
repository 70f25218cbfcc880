/*
 * Opens a TCP connection to the given host and port on its own thread. On success it keeps the
 * socket's streams, posts message 4098 to the handler, and starts a SilentServerTcpThread that
 * reads the input stream and reports what arrives. The output stream stays in a public field so
 * other code can write to the peer; both streams stay null until run() has connected. A connect
 * failure and interrupt() both go through handleSocketError, which posts 4099 with arg1 1 or 0,
 * interrupts the reader and closes the streams and socket.
 */
package obrevo.sdk.core.connect.p2p

import android.os.Handler
import android.os.Message
import com.obrevo.protocol.utils.LogUtil
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket

/**
 * 客户端socket类，负责向服务器端发送数据，以及接收服务器端数据
 */
internal class SilentClientSocketThread(
    fileStorePath: String,
    bufferSize: Int,
    handler: Handler?,
    hostAddress: String, port: Int
) : Thread() {
    /**
     * 客户端socket
     */
    var socket: Socket? = null
    /**
     * 服务端地址
     */
    var hostAddress: String? = null
    /**
     * 端口号
     */
    var port: Int = 0
    /**
     * 接收消息的流
     */
    var inputStream: InputStream? = null
    /**
     * 输出流
     */
    var outputStream: OutputStream? = null
    /**
     * 接收消息的线程
     */
    private var receiveThread: SilentServerTcpThread? = null
    /**
     * 处理消息的传递
     */
    private var handler: Handler? = null
    /**
     * 文件存储路径
     */
    private var fileStorePath: String? = null
    /**
     * 每次存取的字节数据大小
     */
    private var bufferSize: Int

    /**
     * The parameters are copied into fields because the receiver thread is only built later,
     * inside run(), from fileStorePath and bufferSize.
     */
    init {
        this.hostAddress = hostAddress
        this.port = port
        this.handler = handler
        this.fileStorePath = fileStorePath
        this.bufferSize = bufferSize
    }

    override fun run() {
        try {
            LogUtil.i("P2pTcpSilentClientSocketThread 端socket开始连接服务端......" + hostAddress + ", " + port)
            socket = Socket(this.hostAddress, this.port)
            // The Socket constructor either connects or throws, so this is true after it returns;
            // a refused or unreachable host goes to the catch below.
            if (socket!!.isConnected) {
                LogUtil.i("P2pTcpSilentClientSocketThread client端socket连接服务端成功！！")

                // 获取输出流，准备好向服务端发送数据 (before the connected message, so sends on it find them)
                outputStream = socket?.getOutputStream()
                inputStream = socket?.getInputStream()

                var msg = Message().apply {
                    this.what = 4098
                }
                // 连接成功，发送消息到大线程通知外部
                handler?.sendMessage(msg)

                // 服务端准备好了，开始运行消息获取线程
                receiveThread =
                    SilentServerTcpThread(
                        fileStorePath!!,
                        bufferSize,
                        inputStream!!,
                        handler
                    )
                // The reader starts only after 4098 is posted, so the handler sees the connected
                // message before any 4100 data message from this socket.
                receiveThread?.start()
            }
        } catch (e: Exception) {
            // arg1 1 marks a failed connect, unlike the 0 sent by interrupt(); the inner try keeps
            // an error raised while reporting from escaping run().
            try {
                handleSocketError(1)
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
    }

    /**
     * Interrupting a thread does not wake a blocking socket read, so the reader is interrupted and
     * handleSocketError closes the socket; the close is what makes a pending read fail.
     */
    override fun interrupt() {

        super.interrupt()
        receiveThread?.let {
            if (!it.isInterrupted) {
                it.interrupt()
            }
        }

        // The reader then leaves its loop and posts its own 4099 and 4101, so the handler can get
        // 4099 twice for one stop.
        handleSocketError(0)
    }

    private fun handleSocketError(errorFlag: Int) {
        // 连接异常或断开
        val msg = Message().apply {
            this.what = 4099
            this.arg1 = errorFlag
        }
        handler?.sendMessage(msg)

        LogUtil.e("client端socket异常，退出客户端端获取消息线程")
        receiveThread?.interrupt()

        // Close errors are swallowed so that reporting a broken link never throws from here.
        try {
            outputStream?.close()
            inputStream?.close()
            socket?.close()
        } catch (e: Exception) {

        }
    }
}
