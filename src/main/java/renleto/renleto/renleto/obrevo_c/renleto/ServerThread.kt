/*
 * Accepts Bluetooth client connections in a loop until it is interrupted or accept fails with an
 * IOException. For each connection it stores the socket's streams, starts a ReadThread on the
 * input stream with the shared path, buffer size and handler, and sends what 12288. On exit it
 * interrupts the latest ReadThread and closes the latest streams and socket.
 */
package renleto.renleto.renleto.obrevo_c.renleto

import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import android.os.Handler
import android.os.Message

import com.obrevo.protocol.utils.LogUtil

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

//功能描述: server端监听socket
class ServerThread(fileStorePath: String, bufferSize: Int, serverSocket: BluetoothServerSocket?, handler: Handler?) : Thread(){

    private var serverSocket: BluetoothServerSocket? = serverSocket
    /**
     * Each accept overwrites socket, the streams and readThread, so the cleanup at the end reaches
     * only the most recent connection.
     */
    private var socket: BluetoothSocket? = null
    var inputStream: InputStream? = null
    var outputStream: OutputStream? = null
    private var handler: Handler? = handler
    private var fileStorePath: String? = fileStorePath
    private var bufferSize =  bufferSize
    private var readThread: ReadThread? = null

    override fun run() {

        while (!Thread.interrupted()){
            try {
                LogUtil.i("server端开始监听来自客户端的socket连接......")
                // accept blocks until a client connects or the server socket is closed. Closing it
                // raises the IOException caught below.
                socket = serverSocket?.accept()

                inputStream = socket?.getInputStream()

                outputStream = socket?.getOutputStream()
                LogUtil.i("server端监听到来自客户端的socket连接，socket连接建立成功，启动服务端取消息线程")

                // The !! operators require a store path and an input stream here.
                readThread = ReadThread(fileStorePath!!, bufferSize, inputStream!!, handler)
                readThread?.start()

                val message = Message()
                // Sent once per accepted connection, after that connection's ReadThread has
                // started.
                message.what = 12288
                handler?.sendMessage(message)


            } catch (e: IOException) {
                // The server socket was closed (stopServer): stop listening.
                e.printStackTrace()
                break
            }
        }

        // The read thread reports the client's link as lost (12289) when it ends.
        LogUtil.e("server端监听socket异常，退出服务端获取消息线程")

        // An interrupt is seen by ReadThread only when it checks its loop condition between reads.
        readThread?.interrupt()

        try {
            outputStream?.close()
            inputStream?.close()
            socket?.close()
        } catch (e: Exception) {
        }
    }
}
