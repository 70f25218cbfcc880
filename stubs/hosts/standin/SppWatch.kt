package standin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import org.robolectric.Shadows.shadowOf
import java.io.DataInputStream
import java.io.IOException
import java.io.OutputStream
import java.util.UUID
import java.util.concurrent.Executors

/**
 * Stand-in for a classic-Bluetooth watch (a device, not rebuilt): a Watch that speaks the app's
 * SPP frame over the socket streams of Robolectric's Bluetooth shadows. Besides what Watch
 * answers, it takes the fast-file stream and can send its own files.
 *
 * Phone as client: listen() makes it a bonded device whose RFCOMM socket the app connects. Phone
 * as server: connectTo() connects to the app's listening socket.
 */
class SppWatch(
    val address: String = "00:8F:18:65:E4:39",
    val name: String = "R1#~01021008IFB-31",
    mtu: Int = 247
) : Watch(4) {
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    val device: BluetoothDevice = adapter.getRemoteDevice(address).also { shadowOf(it).setName(name) }
    private val maxPayload = mtu - 5
    private var feeder: OutputStream? = null
    private val writer = Executors.newSingleThreadExecutor()
    private var reader: Thread? = null

    /** Phone as client: the watch is bonded and takes the RFCOMM socket the app connects. */
    fun listen(): SppWatch {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        attach(device.createRfcommSocketToServiceRecord(SPP_UUID))
        return this
    }

    /** Phone as server: the watch connects to the socket the app (a BaseSppManager) listens on. */
    fun connectTo(phone: Any): SppWatch {
        val field = generateSequence<Class<*>>(phone.javaClass) { it.superclass }
            .first { c -> c.declaredFields.any { it.name == "mServerSocket" } }.getDeclaredField("mServerSocket")
        val server = field.apply { isAccessible = true }.get(phone) as BluetoothServerSocket
        attach(shadowOf(server).deviceConnected(device))
        return this
    }

    private fun attach(socket: BluetoothSocket) {
        feeder = shadowOf(socket).inputStreamFeeder
        val sink = DataInputStream(shadowOf(socket).outputStreamSink)
        reader = Thread({ read(sink) }, "spp-watch").apply { isDaemon = true; start() }
    }

    /** Ends the link: the phone reads the end of its stream. */
    fun close() {
        writer.submit { feeder?.close() }.get()
        reader?.interrupt()
    }

    private fun read(input: DataInputStream) {
        try {
            while (true) {
                when (input.readUnsignedByte()) {
                    0xEE -> {
                        val head = ByteArray(4).also { input.readFully(it) }
                        val flags = head[2].toInt() and 0xFF
                        val length = ((flags shr 4) shl 8) or (head[0].toInt() and 0xFF)
                        val payload = ByteArray(length).also { input.readFully(it) }
                        receive(Frame(head[1].toInt() and 0xFF, flags, head[3].toInt() and 0xFF, payload))
                    }
                    0xFD -> readFastFile(input, files)
                    // 0x00 is the phone's heartbeat
                }
            }
        } catch (e: IOException) {
            // the link is gone
        }
    }

    /** Bytes as they are, in one write: a frame split over writes, frames merged, or a broken one. */
    fun sendRaw(bytes: ByteArray) {
        writer.submit { feeder!!.write(bytes); feeder!!.flush() }.get()
    }

    /** Sends a file as the phone does (0x70: type, name length, size (4), name, content). */
    fun sendFile(fileName: String, content: ByteArray) =
        send(FILE, byteArrayOf(0, fileName.length.toByte()) + bytes(content.size, 4) + fileName.toByteArray() + content)

    /** Splits the payload into frames of at most mtu - 5 bytes, all but the last flagged "more". */
    override fun send(function: Int, payload: ByteArray, response: Boolean) {
        val frames = frames(function, payload, response, maxPayload)
        writer.submit {
            val out = feeder ?: return@submit
            frames.forEach { out.write(it); out.flush() }
        }.get()
    }

    companion object {
        val SPP_UUID: UUID = UUID.fromString("0000FD35-0000-1000-8000-00805f9b34fb")
    }
}
