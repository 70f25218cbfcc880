package standin

import standin.Watch.Frame
import java.io.DataInputStream
import java.io.IOException
import java.io.OutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * Stand-in for the laptop that the phone reaches over Wi-Fi P2P (a device, not rebuilt): a TCP and
 * UDP peer on this machine's loopback that speaks the app's TCP frame
 * ([0xEE, length (2), function code, flags, index] + payload; flags bit0 response, bit1 more frames
 * follow, bit2 confirm wanted, bit3 resend) and takes the fast-file stream.
 *
 * It keeps what the phone sends (every frame, files, fast files, UDP datagrams), confirms the
 * frames that ask for it, answers the phone's P2P info with its own and a resume query from what it
 * holds of a cut file, and sends its own reports and files. listen() waits for the phone as client;
 * connectTo() connects to the phone's server.
 */
class Laptop(val p2pInfo: ByteArray = byteArrayOf(1, 0x02, 0x1a, 0x2b, 0x3c, 0x4d, 0x5e, 127, 0, 0, 1, 0x16, 0xB2.toByte())) {
    val received = CopyOnWriteArrayList<Frame>()

    /** Whole commands (their frames joined), by function code, in order. */
    val commands = CopyOnWriteArrayList<Pair<Int, ByteArray>>()
    val files = LinkedHashMap<String, ByteArray>()
    val datagrams = CopyOnWriteArrayList<ByteArray>()

    /** Frames of one file it takes before it stops answering, as when the link fails. */
    var confirmLimit = Int.MAX_VALUE

    private val pending = HashMap<Int, MutableList<Byte>>()
    private var fileFrames = 0
    private var fileIndex = -1
    private var server: ServerSocket? = null
    private var socket: Socket? = null
    private var out: OutputStream? = null
    private var udp: DatagramSocket? = null
    private val writer = Executors.newSingleThreadExecutor()

    /** Waits on a loopback port (a free one unless given) for the phone; returns the port. */
    fun listen(port: Int = 0): Int {
        val server = ServerSocket(port, 1, InetAddress.getLoopbackAddress()).also { this.server = it }
        Thread({ attach(server.accept()) }, "laptop-accept").apply { isDaemon = true }.start()
        return server.localPort
    }

    /** Connects to the phone's server on this machine. */
    fun connectTo(port: Int): Laptop {
        attach(Socket(InetAddress.getLoopbackAddress(), port))
        return this
    }

    private fun attach(socket: Socket) {
        socket.tcpNoDelay = true
        this.socket = socket
        out = socket.getOutputStream()
        Thread({ read(DataInputStream(socket.getInputStream())) }, "laptop-read").apply { isDaemon = true }.start()
    }

    /** Ends the link from its side. */
    fun close() {
        writer.submit { socket?.close() }.get()
        server?.close()
        udp?.close()
    }

    private fun read(input: DataInputStream) {
        try {
            while (true) {
                when (input.readUnsignedByte()) {
                    0xEE -> {
                        val length = input.readUnsignedShort()
                        val function = input.readUnsignedByte()
                        val flags = input.readUnsignedByte()
                        val index = input.readUnsignedByte()
                        val payload = ByteArray(length).also { input.readFully(it) }
                        val frame = Frame(function, flags, index, payload)
                        received += frame
                        synchronized(this) { handle(frame) }
                    }
                    0xFD -> Watch.readFastFile(input, files)
                    // 0x00 is the phone's heartbeat
                }
            }
        } catch (e: IOException) {
            // the link is gone
        }
    }

    private fun handle(frame: Frame) {
        if (frame.isResponse) return
        if (frame.function == FILE) {
            if (frame.index == 0 && !frame.isResend) fileFrames = 0
            if (fileFrames >= confirmLimit) return
            if (!frame.isResend || frame.index != fileIndex) {
                fileFrames++
                fileIndex = frame.index
            } else if (frame.wantsConfirm) {
                send(frame.function, byteArrayOf(frame.index.toByte(), 0), response = true)
                return
            }
        }
        if (frame.wantsConfirm) send(frame.function, byteArrayOf(frame.index.toByte(), 0), response = true)
        val parts = pending.getOrPut(frame.function) { mutableListOf() }
        parts += frame.payload.toList()
        if (frame.hasMore) return
        val whole = pending.remove(frame.function)!!.toByteArray()
        commands += frame.function to whole
        when (frame.function) {
            FILE -> {
                val nameLength = whole[1].toInt() and 0xFF
                files[String(whole, 6, nameLength)] = whole.copyOfRange(6 + nameLength, whole.size)
                fileIndex = -1
            }
            P2P_INFO -> send(P2P_INFO, p2pInfo)
            CONTINUE_SEND_INFO -> if (whole.size == 1) send(CONTINUE_SEND_INFO, continueInfo(whole[0].toInt() and 0xFF))
        }
    }

    /** Function code, whole size (4), received size (4), last index: what it holds of a cut file. */
    private fun continueInfo(function: Int): ByteArray {
        val part = pending[function]
        val whole = if (part != null && part.size >= 6) part.subList(2, 6).fold(0) { acc, b -> (acc shl 8) or (b.toInt() and 0xFF) } else 0
        return byteArrayOf(function.toByte()) + bytes(whole, 4) + bytes(part?.size ?: 0, 4) +
            byteArrayOf((if (part == null) -1 else fileIndex).toByte())
    }

    /** A report of its own, e.g. 0x88 with raw data. */
    fun report(function: Int, payload: ByteArray) = send(function, payload)

    /** Sends a file as the phone does (0x70: type, name length, size (4), name, content). */
    fun sendFile(name: String, content: ByteArray, maxPayload: Int = 1000) =
        send(FILE, byteArrayOf(0, name.length.toByte()) + bytes(content.size, 4) + name.toByteArray() + content, maxPayload = maxPayload)

    /** Bytes as they are, in one write: frames split over writes or merged into one. */
    fun sendRaw(bytes: ByteArray) {
        writer.submit { out!!.write(bytes); out!!.flush() }.get()
    }

    private fun send(function: Int, payload: ByteArray, response: Boolean = false, maxPayload: Int = 64994) {
        val chunks = if (payload.isEmpty()) listOf(payload) else payload.toList().chunked(maxPayload).map { it.toByteArray() }
        chunks.forEachIndexed { index, chunk ->
            var flags = if (response) 1 else 0
            if (index < chunks.size - 1) flags = flags or 2
            sendRaw(byteArrayOf(0xEE.toByte()) + bytes(chunk.size, 2) + byteArrayOf(function.toByte(), flags.toByte(), index.toByte()) + chunk)
            Thread.sleep(5)
        }
    }

    /** Takes UDP datagrams on a free loopback port; returns the port. */
    fun receiveUdp(): Int {
        val udp = DatagramSocket(0, InetAddress.getLoopbackAddress()).also { this.udp = it }
        Thread({
            val buffer = ByteArray(65000)
            while (!udp.isClosed) {
                val packet = DatagramPacket(buffer, buffer.size)
                try {
                    udp.receive(packet)
                } catch (e: IOException) {
                    break
                }
                datagrams += packet.data.copyOf(packet.length)
            }
        }, "laptop-udp").apply { isDaemon = true }.start()
        return udp.localPort
    }

    /** Sends one datagram from this machine's loopback address to the given port. */
    fun sendUdp(port: Int, data: ByteArray) {
        DatagramSocket(0, InetAddress.getLoopbackAddress()).use {
            it.send(DatagramPacket(data, data.size, InetAddress.getLoopbackAddress(), port))
        }
    }

    companion object {
        const val FILE = 0x70
        const val P2P_INFO = 0x08
        const val CONTINUE_SEND_INFO = 0x3c

        private fun bytes(value: Int, size: Int) = ByteArray(size) { (value shr (8 * (size - 1 - it))).toByte() }
    }
}
