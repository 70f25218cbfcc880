package standin

import java.io.DataInputStream
import java.util.concurrent.CopyOnWriteArrayList

/**
 * What the stand-in watches (SppWatch over RFCOMM, BleWatch over GATT) know and how they answer:
 * the app's watch commands (function codes 0x30 to 0x81 of DeviceSppWatch and DeviceBleWatch),
 * answered from the watch's own state. What a setting command sent comes back in the settings
 * query, added contacts are listed, a file or picture is reassembled and kept, a transfer cut
 * short is reported for resuming, and frames that ask for it are confirmed. The transport cuts the
 * answers into frames ([0xEE, length low byte, function code, flags, index] + payload; flags bit0
 * response, bit1 more frames follow, bit2 confirm wanted, bit3 resend, bits 4-7 length high nibble).
 *
 * fileSizeBytes is how many bytes the 0x70 file header gives the size (4 over SPP, 3 over BLE).
 */
abstract class Watch(private val fileSizeBytes: Int) {
    /** One frame as it went over the link. */
    class Frame(val function: Int, val flags: Int, val index: Int, val payload: ByteArray) {
        val isResponse get() = flags and 1 != 0
        val hasMore get() = flags and 2 != 0
        val wantsConfirm get() = flags and 4 != 0
        val isResend get() = flags and 8 != 0
    }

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

    private inner class Transfer(val function: Int) {
        val data = mutableListOf<Byte>()
        var lastIndex = -1
        var frames = 0

        /** Whole size as the sender counts it: the content after the header. */
        val wholeSize
            get() = when {
                function == FILE && data.size >= 2 + fileSizeBytes -> int(data, 2, fileSizeBytes)
                function == PICTURE && data.size >= 8 -> int(data, 5, 3)
                else -> 0
            }
    }

    /** Sends one answer or report, cut into frames by the transport. */
    protected abstract fun send(function: Int, payload: ByteArray, response: Boolean = false)

    /** A report of its own, e.g. 0x53 [1] for its screen turning on. */
    fun report(function: Int, payload: ByteArray) = send(function, payload)

    /** Takes one frame the phone sent. */
    protected fun receive(frame: Frame) {
        received += frame
        synchronized(this) { handle(frame) }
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
                files[String(data, 2 + fileSizeBytes, nameLength)] = data.copyOfRange(2 + fileSizeBytes + nameLength, data.size)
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

    companion object {
        const val FILE = 0x70
        const val PICTURE = 0x71

        fun bytes(value: Int, size: Int) = ByteArray(size) { (value shr (8 * (size - 1 - it))).toByte() }

        /** The payload cut into frames of at most maxPayload bytes, all but the last flagged "more". */
        fun frames(function: Int, payload: ByteArray, response: Boolean, maxPayload: Int): List<ByteArray> {
            val chunks = if (payload.isEmpty()) listOf(payload) else payload.toList().chunked(maxPayload).map { it.toByteArray() }
            return chunks.mapIndexed { index, chunk ->
                var flags = (chunk.size shr 8) shl 4
                if (response) flags = flags or 1
                if (index < chunks.size - 1) flags = flags or 2
                byteArrayOf(0xEE.toByte(), chunk.size.toByte(), function.toByte(), flags.toByte(), index.toByte()) + chunk
            }
        }

        /** The fast-file stream after its 0xFD: EE 52 31, size (8), type, MD5 (16), name length, name, then the raw content, kept by name. */
        fun readFastFile(input: DataInputStream, files: MutableMap<String, ByteArray>) {
            val head = ByteArray(29).also { input.readFully(it) }
            if (head[0] != 0xEE.toByte() || head[1] != 0x52.toByte() || head[2] != 0x31.toByte()) return
            val size = head.copyOfRange(3, 11).fold(0L) { acc, b -> (acc shl 8) or (b.toLong() and 0xFF) }
            val name = String(ByteArray(head[28].toInt() and 0xFF).also { input.readFully(it) })
            files[name] = ByteArray(size.toInt()).also { input.readFully(it) }
        }

        private fun int(data: List<Byte>, at: Int, size: Int) =
            (at until at + size).fold(0) { acc, i -> (acc shl 8) or (data[i].toInt() and 0xFF) }
    }
}
