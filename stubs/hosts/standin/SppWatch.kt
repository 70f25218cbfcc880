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
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * Stand-in for a classic-Bluetooth watch that speaks the app's SPP frame
 * ([0xEE, length low byte, function code, flags, index] + payload; flags bit0 response, bit1 more
 * frames follow, bit2 confirm wanted, bit3 resend, bits 4-7 length high nibble) over the socket
 * streams of Robolectric's Bluetooth shadows (a device, not rebuilt).
 *
 * It answers each query from its own state: what a setting command sent comes back in the
 * settings query, added contacts are listed, a file or picture is reassembled and kept, and a
 * transfer cut short is reported for resuming. It confirms the frames that ask for it, takes the
 * fast-file stream, and can send its own reports and files.
 *
 * Phone as client: listen() makes it a bonded device whose RFCOMM socket the app connects. Phone
 * as server: connectTo() connects to the app's listening socket.
 */
class SppWatch(
    val address: String = "00:8F:18:65:E4:39",
    val name: String = "R1#~01021008IFB-31",
    mtu: Int = 247
) {
    /** One frame as it went over the link. */
    class Frame(val function: Int, val flags: Int, val index: Int, val payload: ByteArray) {
        val isResponse get() = flags and 1 != 0
        val hasMore get() = flags and 2 != 0
        val wantsConfirm get() = flags and 4 != 0
        val isResend get() = flags and 8 != 0
    }

    private val adapter = BluetoothAdapter.getDefaultAdapter()
    val device: BluetoothDevice = adapter.getRemoteDevice(address).also { shadowOf(it).setName(name) }
    private val maxPayload = mtu - 5

    var battery = 76
    var model = "IFB-31"
    var version = "1.0.8"
    var feature = byteArrayOf(0x7f, -1, -1, 0x0f, 0, 0, 0)
    var screenOn = false
    var appReminder: ByteArray? = null

    /** Last payload of each setting command, by function code. */
    val settings = LinkedHashMap<Int, ByteArray>()
    val cycles = mutableListOf<ByteArray>()
    val alarms = mutableListOf<ByteArray>()
    val sportTargets = mutableListOf<ByteArray>()
    val contacts = mutableListOf<ByteArray>()

    /** The records it has measured, by the query's function code (0x34 steps, 0x36 heart rate, ...). */
    val records = HashMap<Int, MutableList<ByteArray>>()

    /** Files (0x70 or the fast stream) by name, and background pictures (0x71), received whole. */
    val files = LinkedHashMap<String, ByteArray>()
    val pictures = mutableListOf<ByteArray>()

    /** Every frame the phone sent, in order. */
    val received = CopyOnWriteArrayList<Frame>()

    /** Frames of one transfer it takes before it stops answering, as when the link fails. */
    var confirmLimit = Int.MAX_VALUE

    private var transfer: Transfer? = null
    private val pending = HashMap<Int, MutableList<Byte>>()
    private var feeder: OutputStream? = null
    private val writer = Executors.newSingleThreadExecutor()
    private var reader: Thread? = null

    private class Transfer(val function: Int) {
        val data = mutableListOf<Byte>()
        var lastIndex = -1
        var frames = 0

        /** Whole size as the sender counts it: the content after the header. */
        val wholeSize
            get() = when {
                function == FILE && data.size >= 6 -> int(data, 2, 4)
                function == PICTURE && data.size >= 8 -> int(data, 5, 3)
                else -> 0
            }
    }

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
                        val frame = Frame(head[1].toInt() and 0xFF, flags, head[3].toInt() and 0xFF, payload)
                        received += frame
                        synchronized(this) { handle(frame) }
                    }
                    0xFD -> readFastFile(input)
                    // 0x00 is the phone's heartbeat
                }
            }
        } catch (e: IOException) {
            // the link is gone
        }
    }

    /** FD EE 52 31, size (8), type, MD5 (16), name length, name, then the raw content. */
    private fun readFastFile(input: DataInputStream) {
        val head = ByteArray(29).also { input.readFully(it) }
        if (head[0] != 0xEE.toByte() || head[1] != 0x52.toByte() || head[2] != 0x31.toByte()) return
        val size = head.copyOfRange(3, 11).fold(0L) { acc, b -> (acc shl 8) or (b.toLong() and 0xFF) }
        val fileName = String(ByteArray(head[28].toInt() and 0xFF).also { input.readFully(it) })
        files[fileName] = ByteArray(size.toInt()).also { input.readFully(it) }
    }

    private fun handle(frame: Frame) {
        if (frame.isResponse) return
        val current = transfer
        if (frame.function == FILE || frame.function == PICTURE) {
            if (current != null && current.frames >= confirmLimit) return
            takeTransferFrame(frame)
        }
        if (frame.wantsConfirm) send(frame.function, byteArrayOf(frame.index.toByte(), 0), response = true)
        // other commands are taken whole once their last frame is in
        val parts = pending.getOrPut(frame.function) { mutableListOf() }
        if (frame.hasMore || frame.function == FILE || frame.function == PICTURE) {
            if (frame.hasMore) parts += frame.payload.toList()
            return
        }
        val p = (pending.remove(frame.function)!! + frame.payload.toList()).toByteArray()
        when (frame.function) {
            0x30 -> send(0x30, feature)
            0x31 -> send(0x31, model.toByteArray())
            0x32 -> send(0x32, version.toByteArray())
            0x33 -> send(0x33, byteArrayOf(battery.toByte()))
            0x37 -> send(0x37, settingData())
            0x3c -> send(0x3c, continueInfo(p[0].toInt() and 0xFF))
            0x3d -> send(0x3d, contacts.flatMap { it.toList() }.toByteArray())
            in 0x34..0x3b -> send(frame.function, records[frame.function].orEmpty().flatMap { it.toList() }.toByteArray())
            0x53 -> screenOn = p[0].toInt() == 1
            0x57 -> addContacts(p)
            0x58 -> contacts.removeAll { String(it, 2, it[0].toInt()) == String(p) }
            0x59 -> cycles += p
            0x5c -> sportTargets += p
            0x65 -> appReminder = p
            0x6e -> {
                settings.clear()
                listOf(cycles, alarms, sportTargets, contacts).forEach { it.clear() }
            }
            0x81 -> alarms += p
            in 0x5a..0x6d -> settings[frame.function] = p
        }
    }

    private fun takeTransferFrame(frame: Frame) {
        var current = transfer
        if (current == null || current.function != frame.function || (frame.index == 0 && !frame.isResend)) {
            current = Transfer(frame.function).also { transfer = it }
        }
        if (frame.index == current.lastIndex) return
        current.data += frame.payload.toList()
        current.lastIndex = frame.index
        current.frames++
        if (!frame.hasMore) {
            val data = current.data.toByteArray()
            if (frame.function == FILE) {
                val nameLength = data[1].toInt() and 0xFF
                files[String(data, 6, nameLength)] = data.copyOfRange(6 + nameLength, data.size)
            } else {
                pictures += data.copyOfRange(8, data.size)
            }
            transfer = null
        }
    }

    /** Function code, whole size (4), received size (4), last index: what it holds of a transfer. */
    private fun continueInfo(function: Int): ByteArray {
        val t = transfer?.takeIf { it.function == function }
        return byteArrayOf(function.toByte()) + bytes(t?.wholeSize ?: 0, 4) + bytes(t?.data?.size ?: 0, 4) +
            byteArrayOf((t?.lastIndex ?: -1).toByte())
    }

    /** [phone length, name length, phone, name, index (2)] each, packed back to back. */
    private fun addContacts(p: ByteArray) {
        var at = 0
        while (at + 2 <= p.size) {
            val size = 2 + (p[at].toInt() and 0xFF) + (p[at + 1].toInt() and 0xFF) + 2
            contacts += p.copyOfRange(at, at + size)
            at += size
        }
    }

    /** The settings query's layout: a 4-byte header of counts and flags, then each section. */
    private fun settingData(): ByteArray {
        val flagged2 = listOf(0x5d, 0x5e, 0x5f, 0x62, 0x63, 0x66, 0x68, 0x69)
        val flagged3 = listOf(0x6a, 0x6b, 0x6d)
        fun flags(codes: List<Int>) = codes.foldIndexed(0) { bit, acc, code -> if (code in settings) acc or (1 shl bit) else acc }
        val head = byteArrayOf((cycles.size or (alarms.size shl 4)).toByte(), sportTargets.size.toByte(),
            flags(flagged2).toByte(), flags(flagged3).toByte())
        return (listOf(head) + cycles + alarms + sportTargets + (flagged2 + flagged3).mapNotNull { settings[it] })
            .flatMap { it.toList() }.toByteArray()
    }

    /** Bytes as they are, in one write: a frame split over writes, frames merged, or a broken one. */
    fun sendRaw(bytes: ByteArray) {
        writer.submit { feeder!!.write(bytes); feeder!!.flush() }.get()
    }

    /** A report of its own, e.g. 0x53 [1] for its screen turning on. */
    fun report(function: Int, payload: ByteArray) = send(function, payload)

    /** Sends a file as the phone does (0x70: type, name length, size (4), name, content). */
    fun sendFile(fileName: String, content: ByteArray) =
        send(FILE, byteArrayOf(0, fileName.length.toByte()) + bytes(content.size, 4) + fileName.toByteArray() + content)

    /** Splits the payload into frames of at most mtu - 5 bytes, all but the last flagged "more". */
    private fun send(function: Int, payload: ByteArray, response: Boolean = false) {
        val chunks = if (payload.isEmpty()) listOf(payload) else payload.toList().chunked(maxPayload).map { it.toByteArray() }
        writer.submit {
            val out = feeder ?: return@submit
            chunks.forEachIndexed { index, chunk ->
                var flags = (chunk.size shr 8) shl 4
                if (response) flags = flags or 1
                if (index < chunks.size - 1) flags = flags or 2
                out.write(byteArrayOf(0xEE.toByte(), chunk.size.toByte(), function.toByte(), flags.toByte(), index.toByte()) + chunk)
                out.flush()
            }
        }.get()
    }

    companion object {
        val SPP_UUID: UUID = UUID.fromString("0000FD35-0000-1000-8000-00805f9b34fb")
        const val FILE = 0x70
        const val PICTURE = 0x71

        private fun bytes(value: Int, size: Int) = ByteArray(size) { (value shr (8 * (size - 1 - it))).toByte() }

        private fun int(data: List<Byte>, at: Int, size: Int) = (at until at + size).fold(0) { acc, i -> (acc shl 8) or (data[i].toInt() and 0xFF) }
    }
}
