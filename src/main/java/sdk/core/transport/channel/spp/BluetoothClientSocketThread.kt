package sdk.core.transport.channel.spp

import android.bluetooth.BluetoothSocket
import android.os.Handler
import com.obrevo.protocol.utils.LogUtil
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Phone (client) side of the SPP link: connects the RFCOMM socket on its own thread, then reads in
 * a loop and hands each read to the handler. A link that is lost is reported; a stop through
 * interrupt() is not, since the handler reconnects on a loss.
 */
class BluetoothClientSocketThread(
    private val fileStorePath: String,
    private val bufferSize: Int,
    private val socket: BluetoothSocket?,
    private val handler: Handler
) : Thread() {
    var inputStream: InputStream? = null
        private set
    var outputStream: OutputStream? = null
        private set

    @Volatile
    private var stopped = false

    override fun interrupt() {
        stopped = true
        super.interrupt()
    }

    override fun run() {
        try {
            socket!!.connect()
            inputStream = socket.inputStream
            outputStream = socket.outputStream
        } catch (e: Exception) {
            LogUtil.e("BluetoothClientSocketThread: connect failed: $e")
            handler.sendEmptyMessage(BaseSppManager.CLIENT_MSG_THREAD_INTERRUPTED)
            return
        }
        handler.sendEmptyMessage(BaseSppManager.SERVER_CLIENT_SOCKET_CONNECTED)
        val buffer = ByteArray(if (bufferSize > 0) bufferSize else BaseSppManager.BLUETOOTH_DEFAULT_MAX_SPP_MTU_SIZE)
        try {
            while (!stopped) {
                val readSize = inputStream!!.read(buffer)
                if (readSize == -1) break
                handler.obtainMessage(BaseSppManager.CLIENT_MSG_THREAD_RECEIVE_DATA, readSize, 0, buffer.copyOf(readSize))
                    .sendToTarget()
            }
        } catch (e: IOException) {
            LogUtil.e("BluetoothClientSocketThread: read failed: $e")
        }
        if (!stopped) {
            LogUtil.e("BluetoothClientSocketThread: the link to $fileStorePath's peer is lost")
            handler.sendEmptyMessage(BaseSppManager.SERVER_CLIENT_SOCKET_DISCONNECTED)
        }
        handler.sendEmptyMessage(BaseSppManager.CLIENT_MSG_THREAD_INTERRUPTED)
    }
}
