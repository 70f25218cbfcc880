/*
 * Runs a peer-to-peer link over TCP, as a listening server on the device side or a connecting
 * client on the phone side, plus a separate UDP channel, and frames payloads into packets with a
 * 6-byte header and up to DATA_MAX_LENGTH data bytes. Outgoing requests and most incoming reads go
 * onto one companion-level blocking queue that a single worker thread drains, so framing, sending
 * and parsing happen in enqueue order. Reads that start a frame of the current huge-data function
 * code are parsed directly on the handler thread instead. Socket threads report connect,
 * disconnect, data and file events through Android Handlers, which update the shared connection
 * state and the listener. Complete frames go to the abstract workReceiveData, and file and
 * thumbnail payloads are first gathered across continue-flagged frames. Large sends can wait for a
 * confirmation of each packet, which the receive path records in the shared mHugeDataModel.
 */
package sdk.p2p.core.transport.socket

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import com.obrevo.protocol.event.OnTcpStatusChangeListener
import com.obrevo.protocol.model.HugeDataModel
import com.obrevo.protocol.model.SendDataModel
import com.obrevo.protocol.utils.DataTransformUtil
import com.obrevo.protocol.utils.FileTransfer
import com.obrevo.protocol.utils.LogUtil
import obrevo.internal.link.wifi.WifiEnabler
import obrevo.sdk.core.connect.p2p.SilentClientSocketThread as ClientSocketThread
import renleto.renleto.renleto.obrevo_e.obrevo_l.TcpSilentServerThread as ServerSocketThread
import renleto.renleto.renleto.obrevo_e.obrevo_l.UdpServerThread as UdpSocketThread
import java.io.File
import java.io.OutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.ServerSocket
import java.net.SocketException
import java.util.concurrent.ArrayBlockingQueue
import kotlin.concurrent.thread
import kotlin.experimental.and
import kotlin.experimental.or

/**
 * Subclasses supply workReceiveData. mIpAddress and mPort are the host and port the client side
 * connects to, and mPort is also the port that startTcpServer listens on.
 */
abstract class P2pSocketManager(
    val mIpAddress: String?,
    val mPort: Int,
    val mContext: Context
) {

    companion object {
        const val OBREVO_VERSION: Byte = 0x10  // 当前版本 16 0x10
        const val HEADER_IDENTIFY: Byte = -18  // 帧头开始标志 -18 0xee

        /**
         * This value is the second payload byte of a confirmation packet. workCompleteData treats
         * only 0x00 as success, so any other value, including this error code, counts as failure.
         */
        const val VALUE_RECEIVER_SUCCESS = 0x00.toByte() //成功
        const val VALUE_RECEIVER_ERROR = 0x01.toByte()//失败

        /**
         * The worker loop in onClientConnected tests the literal values 1 and 2, which match these
         * two flags, and uses 0 as its stop signal.
         */
        private const val FLAG_SEND = 1  // 数据为需要发送的数据
        private const val FLAG_RECEIVE = 2  // 数据为已经收到的数据
        private const val DEFAULT_SEND_INTERVAL = 200L // 发送一次数据的时间间隔
        private const val RESEND_TIME = 10  // 最多重复发送的次数
        /**
         * handleTcpSendData sleeps this long after every attempt to send a confirmed packet, so
         * ten attempts take at least 500 ms.
         */
        private const val RESEND_DELAY = 50L //重复发送时 每次延迟的时间

        const val WIFI_ENABLE_TIMEOUT = 6 //WiFi开启的超时
        const val WIFI_ENABLE_DELAY_INTERVAL = 100L //WiFi开启等待间隔(ms)

        /**
         * This value is the MTU when setTcpMTUSize was never called, giving DATA_MAX_LENGTH =
         * 65000 - 6 = 64994 after connection. finalSendUdpData also caps UDP payloads at this
         * value.
         */
        const val TCP_DEFAULT_MAX_MTU_SIZE = 65000 // TCP 默认最大的MTU值
        const val UDP_DEFAULT_MAX_MTU_SIZE = 65000 // UDP 默认最大的MTU值

        /**
         * The heartbeat thread checks the idle time once per 30-second sleep, so an idle link
         * sends a heartbeat after roughly 30 to 60 seconds.
         */
        const val TCP_HEARTBEAT_INTERVAL = 30  //TCP 心跳包发送时间（S）

        // data最大长度：MTU - 帧头长度
        private var DATA_MAX_LENGTH = 15
        // 帧头长度：帧头标志(1) + 数据长度(2) + 功能码(1) + 标志位(1) + 包索引(1) 等于6个字节
        private var FRAME_HEAD_LENGTH = 6


        /**
         * Frames with this function code are gathered into mHugeDataBuf across continue-flagged
         * packets, and 4 size bytes are read from the first one. Comparisons convert both sides
         * with toUByte.
         */
        private var SET_FILE_TRANSPORT_FUN: Byte = 0x70  //文件传输
        /**
         * Thumbnail frames are gathered into mHugeDataBuf like file frames, but no size bytes are
         * read, and the buffer restarts whenever packet index 0 arrives.
         */
        private var SET_THUMBNAIL_INFO: Byte = 0x78


        /**
         * These are Message.what values posted by the socket threads. The client handler also
         * receives the SERVER_CLIENT_SOCKET_CONNECTED and DISCONNECTED codes for its own connect
         * and disconnect.
         */
        const val TCP_SILENT_SERVER_MSG_THREAD_RECEIVE_DATA = 0x1000
        const val TCP_SILENT_SERVER_MSG_THREAD_INTERRUPTED = 0x1001
        const val TCP_SILENT_SERVER_CLIENT_SOCKET_CONNECTED = 0x1002
        const val TCP_SILENT_SERVER_CLIENT_SOCKET_DISCONNECTED = 0x1003
        const val TCP_SILENT_CLIENT_MSG_THREAD_RECEIVE_DATA = 0x1004
        const val TCP_SILENT_CLIENT_MSG_THREAD_INTERRUPTED = 0x1005


        /**
         * Both TCP handlers use this code: Message.obj carries a FileTransfer, which is reported
         * to the listener together with mFileStorePath.
         */
        const val TCP_SILENT_RECEIVED_FILE = 0x5000
        /**
         * UDP receive messages carry the byte count in arg1 (-1 when nothing was read) and the
         * buffer in obj.
         */
        const val UDP_SERVER_MSG_THREAD_RECEIVE_DATA = 0x3000
        const val UDP_SERVER_MSG_THREAD_INTERRUPTED = 0x3001
        const val UDP_CLIENT_MSG_THREAD_RECEIVE_DATA = 0x3002
        const val UDP_CLIENT_MSG_THREAD_INTERRUPTED = 0x3003

        /**
         * Every instance shares this work queue. first is 0 (stop), 1 (second is a SendDataModel
         * to frame and send) or 2 (second is a received ByteArray to parse), and third is the
         * instance that does the work. Capacity is 1000, and add throws IllegalStateException when
         * the queue is full instead of blocking.
         */
        internal val mArrayBlockingQueue = ArrayBlockingQueue<Triple<Int, Any, P2pSocketManager?>>(1000)


        /**
         * startTcpServer sets this flag. It picks whether sends use the server socket's stream or
         * the client socket's stream, and it applies to all instances because it lives in the
         * companion.
         */
        var mIsDevice = false
        /**
         * This is true between a connected message and the next disconnect. The client handler
         * sets it only when an MTU was configured.
         */
        var mIsMTUSet = false

        /**
         * Tracks the current confirmed huge-data send: its function code, whether the peer
         * confirmed the latest packet, that packet's index and the bytes sent so far. The send
         * loop on the worker thread reads it while parsed confirmation frames update it.
         */
        var mHugeDataModel: HugeDataModel = HugeDataModel(-1, true, -1, 0)
        /**
         * Holds the payload bytes of a file or thumbnail transfer, gathered across frames until a
         * frame without the continue flag arrives.
         */
        private var mHugeDataBuf: MutableList<Byte> = ArrayList()
        /**
         * These fields record an unfinished incoming file transfer: its function code, the 4 size
         * bytes from its first frame, a running received count and the last packet index. All of
         * them are reset when the final frame arrives.
         */
        var mContinueSendfunctionCode: Byte = 0x00
        var mContinueSendwholePackageSizeByteArray = byteArrayOf(0, 0, 0, 0)
        var mContinueSendreceivedPackageSize = 0 // 已接收了的包数据的总长度
        var mContinueSendlastReceivedPackageIndex: Byte = -1 // 最后收到的包index
        /**
         * This becomes true once the current file transfer's size bytes are read, so a later
         * index-0 frame, seen when the index wraps past 255, does not clear mHugeDataBuf.
         */
        private var isStorageFileSize = false

        /**
         * This flag controls the queue worker thread. onClientDisconnected clears it and wakes the
         * blocked take with a stop element.
         */
        internal var mQueueHandleThreadRunning = false
        /**
         * Counts live connections across all instances. The worker starts on the first connection
         * and stops when the count falls back to 0.
         */
        private var mConnectNum = 0



        /**
         * Called on each connect message. A call while the worker is running only raises the count
         * and starts no second thread. Items queued before any connection stay in the queue until
         * this starts the worker.
         */
        fun onClientConnected() {
            mConnectNum += 1
            if (mQueueHandleThreadRunning) {
                return
            }
            mQueueHandleThreadRunning = true
            thread {
                while (mQueueHandleThreadRunning) {
                    // take blocks until an element arrives, so a thread waiting here ends only
                    // through the stop element that onClientDisconnected queues.
                    val element = mArrayBlockingQueue.take()
                    val receiveResult = element.first
                    val receivedData = element.second
                    val p2pSocketManager = element.third
                    if (receiveResult == 0) {
                        break
                    }
                    // Sends run here one at a time, so a confirmed send waiting inside
                    // handleTcpSendData holds up every later queued send and parse.
                    if (receiveResult == 1) {
                        // 发送数据
                        p2pSocketManager?.sendTcpDataTruly(receivedData as SendDataModel)
                    }
                    if (receiveResult == 2) {
                        // 接收数据
                        p2pSocketManager?.analysisReceiveData(receivedData as ByteArray)
                    }
                }
            }
        }

        /**
         * Called on each disconnect message. When the count reaches 0, the flag is cleared and a
         * stop element with a null instance is queued to release the worker from take.
         */
        fun onClientDisconnected() {
            mConnectNum -= 1
            if (mConnectNum == 0) {
                mQueueHandleThreadRunning = false
                mArrayBlockingQueue.add(Triple(0, Any(),null))
            }
        }

    }

    /**
     * Reassembly buffer. It holds the bytes of a frame that spans several reads, or bytes left
     * over after a complete frame.
     */
    private var mDataBuff = mutableListOf<Byte>()
    private var mIsLastBuffPackageOk = true  // 上一个包是否被完整的读走了


    /**
     * Heartbeat sends and successful phone-side sends in finalSendTcpData update this value, and
     * the heartbeat thread measures idle time from it.
     */
    var mLastSendTimeStamp: Long = 0  // 上次数据发送时间 包含心跳包
    private var mHeartBeatSendThreadRunning = false


    /**
     * Only the handlers set and clear this flag. Every send path checks it first and returns false
     * or stops when it is false.
     */
    var mIsSocketConnected = false
        private set
    var mOnTcpStatusChangeListener: OnTcpStatusChangeListener? = null


    /**
     * setTcpMTUSize sets these values. The MTU is passed to socket threads when they are created
     * and turned into DATA_MAX_LENGTH on each connect, so it must be set before starting the
     * server or connecting. It stays 0 when never set.
     */
    private var mIsSetP2pTcpMtu = false
    private var mP2pTcpMtu = 0


    /**
     * This folder is passed to the socket threads for received files and reported with each
     * received file. The app cache folder is used instead when the given path does not exist.
     */
    private var mFileStorePath: String? = null

    // silent server
    private var mTcpSilentServerSocket: ServerSocket? = null
    private var mP2PTcpSilentServerSocketThread: ServerSocketThread? = null

    // udp server
    private var mUdpSocket: DatagramSocket? = null
    private var mP2PUdpSocketThread: UdpSocketThread? = null
    private var mUdpReceiveCallBack: ((ByteArray) -> Unit)? = null
    /**
     * Handler() without a Looper binds to the Looper of the thread that constructs this manager,
     * so these callbacks run on that thread.
     */
    private val mP2pUdpMessageHandle =
        @SuppressLint("HandlerLeak")
        object : Handler() {
            // Only the first arg1 bytes of the buffer reach the callback. For example, arg1 = 12
            // with a 1024-byte buffer delivers 12 bytes.
            override fun handleMessage(msg: Message) {
                if (msg.what == UDP_SERVER_MSG_THREAD_RECEIVE_DATA) {
                    LogUtil.i("UDP收到对端发来的数据！！")
                    val dataLength = msg.arg1
                    if (dataLength == -1) {
                        LogUtil.i("UDP 接收数据已经取完，没有数据可取！！")
                    } else {
                        val receivedMessage = msg.obj as ByteArray
                        LogUtil.i("udp received dataLength is $dataLength, receivedMessage size is ${receivedMessage.size}")
                        mUdpReceiveCallBack?.invoke(receivedMessage.toList().subList(0, dataLength).toByteArray())
                    }
                }
                if (msg.what == UDP_SERVER_MSG_THREAD_INTERRUPTED) {
                    LogUtil.e("UDP服务端获取消息线程退出！！")
                }
            }
        }


    // SILENT mode only
    private val mP2pTcpSilentServerMessageHandle =
        @SuppressLint("HandlerLeak")
        object : Handler() {
            override fun handleMessage(msg: Message) {
                if (msg.what == TCP_SILENT_SERVER_CLIENT_SOCKET_CONNECTED) {
                    LogUtil.i("有客户端socket连接过来，连接成功！！")
                    // The connected flag is set before the worker starts, so queued sends pass
                    // their connected checks.
                    mIsSocketConnected = true
                    onClientConnected()

                    // DATA_MAX_LENGTH lives in the companion, so the latest connection's MTU
                    // applies to every instance. For example, an MTU of 512 gives 506 data bytes
                    // per frame.
                    if (mIsSetP2pTcpMtu) {
                        DATA_MAX_LENGTH = mP2pTcpMtu - FRAME_HEAD_LENGTH
                        LogUtil.i("Phone: now mP2pTcpMtu: $mP2pTcpMtu, new DATA_MAX_LENGTH: $DATA_MAX_LENGTH")
                    } else {
                        DATA_MAX_LENGTH = TCP_DEFAULT_MAX_MTU_SIZE - FRAME_HEAD_LENGTH
                    }

                    mIsMTUSet = true


                    // Reports code 100 to the listener on every server-side connect.
                    mOnTcpStatusChangeListener?.statusChange(100)
                }
                if (msg.what == TCP_SILENT_SERVER_CLIENT_SOCKET_DISCONNECTED) {
                    // Repeated or late disconnect messages are ignored once the flag is already
                    // false, so mConnectNum is not decremented twice for one connection.
                    if (!mIsSocketConnected) {
                        LogUtil.e("客户端socket连接断开、 不重回調")
                        return
                    }
                    LogUtil.e("客户端socket连接断开！！")
                    mIsSocketConnected = false
                    mIsMTUSet = false
                    mOnTcpStatusChangeListener?.statusChange(101)
                    onClientDisconnected()
                    mIsSocketConnected = false
                }
                if (msg.what == TCP_SILENT_SERVER_MSG_THREAD_RECEIVE_DATA) {
                    if (msg.arg1 == -1) {
                        LogUtil.i("input数据已经取完，没有数据可取！！")
                    } else {
                        val receivedMessage = msg.obj as ByteArray

                        // Reads that begin a frame of the current huge-data function code are
                        // parsed here on the handler thread, because the worker may be blocked
                        // waiting for the very confirmation this frame carries. Only the first
                        // frame of a read is checked, so a read starting mid-frame still goes to
                        // the queue.
                        if (receivedMessage.size > 3 && receivedMessage[0] == HEADER_IDENTIFY && receivedMessage[3] == mHugeDataModel.funcCode) {
                            analysisReceiveData(receivedMessage)
                        } else {
                            // Other reads go through the same queue as sends, which keeps them in
                            // arrival order.
                            mArrayBlockingQueue.add(Triple(2, receivedMessage, this@P2pSocketManager))
                        }
                    }
                }
                if (msg.what == TCP_SILENT_RECEIVED_FILE) {
                    val fileTransfer = msg.obj as FileTransfer
                    LogUtil.i("服务端收到客户端发来的文件！！文件[路径：$mFileStorePath]:[名称：${fileTransfer.fileName}],[类型：${fileTransfer.fileType}],[大小：${fileTransfer.fileSize}]")
                    // startTcpServer sets mFileStorePath before it starts the server thread, so
                    // the path is set when this message comes from that thread.
                    mOnTcpStatusChangeListener?.onFileReceived(mFileStorePath!!, fileTransfer)
                }
                if (msg.what == TCP_SILENT_SERVER_MSG_THREAD_INTERRUPTED) {
                    LogUtil.e("服务端获取消息线程退出！！")
                }
            }
        }



    // SILENT mode only
    private var mIsTcpSilentClientSocketConnected = false
    private var mP2PTcpSilentClientSocketThread: ClientSocketThread? = null
    private val mP2pTcpSilentClientMessageHandle =
        @SuppressLint("HandlerLeak")
        object : Handler() {
            override fun handleMessage(msg: Message) {
                // The client-side connect also starts the heartbeat thread. Unlike the server
                // handler, it marks the MTU as set and reports code 100 only when setTcpMTUSize
                // was called.
                if (msg.what == TCP_SILENT_SERVER_CLIENT_SOCKET_CONNECTED) {
                    LogUtil.i("客户端socket连接成功！！")
                    mIsSocketConnected = true
                    onClientConnected()
                    startHeartBeatSendThread()

                    if (mIsSetP2pTcpMtu) {
                        DATA_MAX_LENGTH = mP2pTcpMtu - FRAME_HEAD_LENGTH
                        LogUtil.i("Phone: now mP2pTcpMtu: $mP2pTcpMtu, new DATA_MAX_LENGTH: $DATA_MAX_LENGTH")
                        mIsMTUSet = true
                        mOnTcpStatusChangeListener?.statusChange(100)
                    } else {
                        DATA_MAX_LENGTH = TCP_DEFAULT_MAX_MTU_SIZE - FRAME_HEAD_LENGTH
                    }
                }
                if (msg.what == TCP_SILENT_SERVER_CLIENT_SOCKET_DISCONNECTED) {
                    if (!mIsSocketConnected) {
                        LogUtil.e("CLIENT_SOCKET_DISCONNECTED 客户端socket连接断开、 不重回調")
                        return
                    }
                    LogUtil.e("客户端socket连接断开！！")
                    // Teardown runs in this order: state flags, listener, worker count, heartbeat
                    // thread, then UDP reception.
                    mIsSocketConnected = false
                    mIsMTUSet = false
                    mOnTcpStatusChangeListener?.statusChange(101)
                    onClientDisconnected()
                    tryStopHeartBeatSendThread()
                    stopUdpReceive()
                    // Supplies a fallback folder for the reconnect below, in case no connection
                    // attempt has stored a path yet.
                    if (mFileStorePath == null) {
                        mFileStorePath = mContext.cacheDir.toString()
                    }
                    // The reconnect goes through connectTcpServerSocket, which does nothing when
                    // mIpAddress is null.
                    if (msg.arg1 == 1) {
                        // arg1 为 1 时自动重新连接
                        connectTcpServerSocket(mFileStorePath!!)
                    }
                }
                if (msg.what == TCP_SILENT_CLIENT_MSG_THREAD_RECEIVE_DATA) {
                    LogUtil.i("客户端接收到服务端发来的数据！！")
                    if (msg.arg1 == -1) {
                        LogUtil.i("input数据已经取完，没有数据可取！！")
                    } else {
                        val receivedMessage = msg.obj as ByteArray

                        // Reads are split between direct parsing and the queue in the same way as
                        // in the server handler.
                        if (receivedMessage.size > 3 && receivedMessage[0] == HEADER_IDENTIFY && receivedMessage[3] == mHugeDataModel.funcCode) {
                            analysisReceiveData(receivedMessage)
                        } else {
                            mArrayBlockingQueue.add(Triple(2, receivedMessage, this@P2pSocketManager))
                        }
                    }
                }
                if (msg.what == TCP_SILENT_RECEIVED_FILE) {
                    val fileTransfer = msg.obj as FileTransfer
                    LogUtil.i("客户端收到服务端发来的文件！！文件[路径：$mFileStorePath]:[名称：${fileTransfer.fileName}],[类型：${fileTransfer.fileType}],[大小：${fileTransfer.fileSize}]")
                    mOnTcpStatusChangeListener?.onFileReceived(mFileStorePath!!, fileTransfer)
                }
                if (msg.what == TCP_SILENT_CLIENT_MSG_THREAD_INTERRUPTED) {
                    LogUtil.e("客户端获取消息线程退出！！")
                }
            }
        }

    /**
     * Starts one heartbeat thread per instance unless one is already running. The heartbeat is a
     * single raw 0x00 byte, with no frame header, written to the client socket stream.
     * p2pTcpClientSendData skips it while disconnected.
     */
    private fun startHeartBeatSendThread() {
        if (mHeartBeatSendThreadRunning) {
            return
        }
        mHeartBeatSendThreadRunning = true
        thread {
            LogUtil.i("startHeartBeatSendThread thread start")
            val heartBeatData = byteArrayOf(0x00)
            // Starting the idle clock now means the first heartbeat comes after at least 30
            // seconds.
            mLastSendTimeStamp = System.currentTimeMillis()
            while (mHeartBeatSendThreadRunning) {
                val nowTimeStamp = System.currentTimeMillis()
                // Counts whole seconds since the last send. For example, 29999 ms gives 29, so no
                // heartbeat is sent yet.
                val intervalTime = ((nowTimeStamp - mLastSendTimeStamp) / 1000).toInt()
                if (intervalTime >= TCP_HEARTBEAT_INTERVAL) {
                    LogUtil.i("startHeartBeatSendThread: send heart beat now")
                    p2pTcpClientSendData(heartBeatData)
                    mLastSendTimeStamp = nowTimeStamp
                }
                // Sleeping in 1-second steps lets tryStopHeartBeatSendThread end the thread within
                // about a second instead of a full interval.
                for (i in 0 until TCP_HEARTBEAT_INTERVAL) {
                    if (mHeartBeatSendThreadRunning) {
                        Thread.sleep(1 * 1000)
                    } else {
                        break
                    }
                }
            }
            LogUtil.i("startHeartBeatSendThread thread finish")
        }
    }

    /**
     * Only clears the flag; the thread notices within one sleep step.
     */
    private fun tryStopHeartBeatSendThread() {
        mHeartBeatSendThreadRunning = false
    }

    /**
     * Receives each complete frame's function code, packet index, continue and need-confirm flags,
     * and payload. For file and thumbnail codes, the payload is the whole gathered buffer and
     * arrives only with the final frame.
     */
    abstract fun workReceiveData(
        funcCode: Byte,
        packetIndex: Int,
        isContinue: Boolean,
        isNeedResponseConfirm: Boolean,
        data: List<Byte>
    )

    internal fun analysisReceiveData(receivedMessage: ByteArray) {
        // Frames are cut out under the lock, since huge-data reads are parsed on the main thread
        // and others on the queue thread, and handled after it: a handler may send and wait for a
        // confirmation that the other thread must parse.
        val frames = mutableListOf<List<Byte>>()
        synchronized(this) { cutFrames(receivedMessage, frames) }
        // Frames are handled in the order they were cut, and one read can yield several frames.
        frames.forEach { workCompleteData(it) }
    }

    /**
     * Cuts whole frames from the incoming bytes into frames and keeps any partial frame in
     * mDataBuff. mIsLastBuffPackageOk true with an empty buffer means no partial frame is pending,
     * and false with a non-empty buffer means one is. Any other combination counts as junk, which
     * clears the buffer and discards this read. A frame's total size is the 2-byte length at
     * offsets 1 to 2, plus 6.
     */
    private fun cutFrames(receivedMessage: ByteArray, frames: MutableList<List<Byte>>) {
        val dataList = receivedMessage.toList()
        if (receivedMessage.isEmpty()) {
            LogUtil.e(
                "receiveData size is 0"
            )
            return
        }
        if(mIsLastBuffPackageOk && mDataBuff.size == 0){
            // With nothing pending, a read shorter than the header or not starting with the header
            // byte is dropped.
            if(receivedMessage.size < FRAME_HEAD_LENGTH || receivedMessage[0] != HEADER_IDENTIFY)
                return
            mDataBuff.addAll(dataList)
            val dataAreaLen = DataTransformUtil.toInt(mDataBuff.subList(1, 3))
            // For example, a length field of 20 means a 26-byte frame. A 26-byte read is exactly
            // one frame, a 10-byte read waits for 16 more bytes, and a 40-byte read yields the
            // frame and keeps 14 bytes.
            if (mDataBuff.size == (dataAreaLen + FRAME_HEAD_LENGTH)){
                frames.add(mDataBuff.toList())
                mDataBuff.clear()
                mIsLastBuffPackageOk = true
            }else if(mDataBuff.size <  (dataAreaLen + FRAME_HEAD_LENGTH)){
                mIsLastBuffPackageOk = false
                return
            }else{
                // Bytes after the frame are kept as the start of the next frame and parsed at once
                // by analysisRest.
                frames.add(mDataBuff.toList().take(dataAreaLen + FRAME_HEAD_LENGTH))
                mDataBuff = mDataBuff.toList().drop(dataAreaLen + FRAME_HEAD_LENGTH).toMutableList()
                mIsLastBuffPackageOk = false
                analysisRest(frames)
                return
            }
        }else if(!mIsLastBuffPackageOk && mDataBuff.size > 0){
            // When the pending buffer plus this read still has fewer than 6 bytes, it keeps
            // growing only if it starts with the header byte. A buffer with a wrong first byte is
            // discarded together with this read.
            if(((mDataBuff.size + receivedMessage.size) < FRAME_HEAD_LENGTH) ||
                (mDataBuff[0] != HEADER_IDENTIFY)){
                if(((1 <= (mDataBuff.size + receivedMessage.size)) &&
                            ((mDataBuff.size + receivedMessage.size) < FRAME_HEAD_LENGTH)) &&
                    (mDataBuff[0] == HEADER_IDENTIFY)){
                    mDataBuff.addAll(dataList)
                    mIsLastBuffPackageOk = false
                    return
                }else{
                    /**
                     * lengthIsWrong
                     **/
                    mDataBuff.clear()
                    mIsLastBuffPackageOk = true
                    return
                }
            }else{
                LogUtil.i("analysisReceiveData: 上一包没组装完，mDataBuff.size is " + mDataBuff.size+ " 本包继续add进mDataBuff")
                mDataBuff.addAll(dataList)
                // The length is read again from the pending buffer, which now holds at least a
                // full header. For example, 4 pending bytes plus a 30-byte read with length field
                // 24 need 30 bytes, so 34 bytes give one frame and 4 bytes are kept.
                val dataAreaLen = DataTransformUtil.toInt(mDataBuff.subList(1, 3))
                LogUtil.i(dataAreaLen.toString() + " + " + FRAME_HEAD_LENGTH + " is " + (dataAreaLen + FRAME_HEAD_LENGTH))
                LogUtil.i("analysisReceiveData: 上一包没组装完，mDataBuff.size add datalist 后mDataBuff大小是 " + mDataBuff.size)
                if (mDataBuff.size == (dataAreaLen + FRAME_HEAD_LENGTH)){
                    LogUtil.i("analysisReceiveData: 2 mDataBuff大小刚好，直接workCompleteData")
                    frames.add(mDataBuff.toList())
                    mDataBuff.clear()
                    mIsLastBuffPackageOk = true
                }else if (mDataBuff.size > (dataAreaLen + FRAME_HEAD_LENGTH)){
                    LogUtil.i("analysisReceiveData: 2 mDataBuff大于一个完整包，说明下一包还有，先取走一个完整的workCompleteData, 取走的大小是： " + (dataAreaLen + FRAME_HEAD_LENGTH) + " ")
                    frames.add(mDataBuff.toList().take(dataAreaLen + FRAME_HEAD_LENGTH))
                    mDataBuff = mDataBuff.toList().drop(dataAreaLen + FRAME_HEAD_LENGTH).toMutableList()
                    LogUtil.i("analysisReceiveData: 2 mDataBuff大于一个完整包，说明下一包还有，先取走一个完整的workCompleteData, 取走后mDataBuff大小是 " + mDataBuff.size)
                    mIsLastBuffPackageOk = false
                    analysisRest(frames)
                    return
                }else if (mDataBuff.size < (dataAreaLen + FRAME_HEAD_LENGTH)){
                    LogUtil.i("analysisReceiveData: 2 mDataBuff小了，说明接下来的一包还有，等待下一包")
                    mIsLastBuffPackageOk = false
                    return
                }
            }
        }else{
            /**
             * junkData
             **/
            mDataBuff.clear()
            // This branch is reached when the flag and the buffer disagree, either flag true with
            // bytes kept or flag false with none. The current read is discarded along with the
            // buffer.
            mIsLastBuffPackageOk = true
        }
    }

    /** A complete frame left after the one taken is taken too; a part of one waits for the next read. */
    private fun analysisRest(frames: MutableList<List<Byte>>) {
        // Resetting to the empty state lets cutFrames treat the leftover like a fresh read. For
        // example, 14 leftover bytes with length field 8 give one more frame.
        val rest = mDataBuff.toByteArray()
        // Fewer than 6 leftover bytes stay in mDataBuff with the flag false, so the next read is
        // appended to them.
        if (rest.size < FRAME_HEAD_LENGTH) return
        mDataBuff = mutableListOf()
        mIsLastBuffPackageOk = true
        cutFrames(rest, frames)
    }

    /**
     * Decodes one complete frame: header byte, 2-byte payload length, function code, flag byte,
     * packet index, then payload. Flag bits are 0x01 for a confirmation packet, 0x02 when more
     * frames follow and 0x04 when the sender wants a confirmation. The resend bit 0x08 set by
     * handleTcpSendData is not read here.
     */
    private fun workCompleteData(dataList: List<Byte>) {
        if (dataList.size < FRAME_HEAD_LENGTH) {
            LogUtil.e("receiveData's size is wrong, smaller than FRAME_HEAD_LENGTH")
            return
        }
        val packetHeardFlag = dataList[0]
        val packetDataLen = DataTransformUtil.toInt(dataList.subList(1, 3))
        val functionCode = dataList[3]
        // For example, a flag byte of 0x06 means continue and need-confirmation, and not a
        // confirmation packet.
        val isResponseConfirmPacket = dataList[4] and 1 == 1.toByte()
        val isContinue = dataList[4] and 2 == 2.toByte()
        val isNeedResponseConfirm = dataList[4] and 4 == 4.toByte()
        // The index is read as unsigned, 0 to 255; for example, byte -1 becomes 255.
        val packetIndex = dataList[5].toUByte().toInt()

        if (packetHeardFlag != HEADER_IDENTIFY) {
            LogUtil.e("This is not our packet, packetHeardFlag is $packetHeardFlag")
            return
        }

        val packetData = dataList.drop(FRAME_HEAD_LENGTH)

        // Rejects a frame whose length field disagrees with its payload size, or whose payload
        // exceeds DATA_MAX_LENGTH. If the sender asked for a confirmation, it gets an error
        // confirmation through the queue.
        if (packetDataLen != dataList.size - FRAME_HEAD_LENGTH ||
            dataList.size - FRAME_HEAD_LENGTH > DATA_MAX_LENGTH) {
            LogUtil.i("The length of the data is wrong, packetDataLen is ${dataList.size - DATA_MAX_LENGTH}")
            if (isNeedResponseConfirm) {
                responseReceivedError(functionCode, packetIndex)
            }
            return
        }

        // The payload is [confirmed index, status]. It counts only when the function code and
        // index match the packet the send loop is waiting for; other confirmations leave
        // mHugeDataModel unchanged. Processing then goes on to the dispatch below like any other
        // frame.
        if (isResponseConfirmPacket) {
            if (packetData.size < 2) {
                LogUtil.e("The length of the response confirm packet is wrong, size is ${packetData.size}")
                return
            }
            val packetIndexOfResponse = packetData[0].toUByte().toInt()
            val isReceivedSuccess = packetData[1].toUByte().toInt() == 0x00
            if (mHugeDataModel.funcCode.toUByte().toInt() == functionCode.toUByte().toInt() &&
                packetIndexOfResponse == mHugeDataModel.dataPackageIndex
            ) {
                if (isReceivedSuccess) {
                    mHugeDataModel.isRemoteReceivedSuccess = true
                    LogUtil.i("Success: in receive : mIsRemoteReceivedSuccess is ${mHugeDataModel.isRemoteReceivedSuccess}")
                } else {
                    mHugeDataModel.isRemoteReceivedSuccess = false
                    LogUtil.e("Error: in receive  : mIsRemoteReceivedSuccess is ${mHugeDataModel.isRemoteReceivedSuccess}")
                }
            }
        }

        // For file transfer frames, payloads are added to mHugeDataBuf, and workReceiveData runs
        // once with the whole buffer, on the frame without the continue flag.
        if (functionCode.toUByte().toInt() == SET_FILE_TRANSPORT_FUN.toUByte().toInt()) {
            // Index 0 starts a new transfer unless its size bytes were already stored. That
            // happens when the index wraps from 255 back to 0 in the middle of a transfer.
            if (packetIndex == 0) {
                if (!isStorageFileSize) {
                    mHugeDataBuf.clear()
                }
            }
            if (!isContinue) {
                mHugeDataBuf.addAll(packetData)
                workReceiveData(
                    functionCode,
                    packetIndex,
                    isContinue,
                    isNeedResponseConfirm,
                    mHugeDataBuf.toList()
                )
                // Clearing the transfer record and the buffer after delivery makes the next
                // index-0 frame start fresh.
                mContinueSendfunctionCode = 0x00
                mContinueSendwholePackageSizeByteArray[0] = 0
                mContinueSendwholePackageSizeByteArray[1] = 0
                mContinueSendwholePackageSizeByteArray[2] = 0
                mContinueSendwholePackageSizeByteArray[3] = 0
                mContinueSendreceivedPackageSize = 0
                mContinueSendlastReceivedPackageIndex = -1

                isStorageFileSize = false
                mHugeDataBuf.clear()
            } else {
                mContinueSendfunctionCode = functionCode
                if (!isStorageFileSize) {
                    // The first continue frame must reach offset 10, so at least 11 bytes or 5
                    // payload bytes, because its payload bytes 1 to 4 are kept as the size bytes.
                    if (dataList.size < 11) {
                        LogUtil.e("The length of the file transport packet is wrong, size is ${dataList.size}")
                        if (isNeedResponseConfirm) {
                            responseReceivedError(functionCode, packetIndex)
                        }
                        return
                    }
                    isStorageFileSize = true
                    mContinueSendwholePackageSizeByteArray =
                        byteArrayOf(dataList[7], dataList[8], dataList[9], dataList[10])
                }
                // The received count grows by DATA_MAX_LENGTH per continue frame.
                mContinueSendreceivedPackageSize += DATA_MAX_LENGTH
                mContinueSendlastReceivedPackageIndex = packetIndex.toByte()
                mHugeDataBuf.addAll(packetData)
            }
        } else if (functionCode.toUByte().toInt() == SET_THUMBNAIL_INFO.toUByte().toInt()) {
            // Index 0 always restarts the thumbnail buffer.
            if (packetIndex == 0) {
                mHugeDataBuf.clear()
            }
            if (!isContinue) {
                mHugeDataBuf.addAll(packetData)
                workReceiveData(
                    functionCode,
                    packetIndex,
                    isContinue,
                    isNeedResponseConfirm,
                    mHugeDataBuf.toList()
                )
                mHugeDataBuf.clear()
            } else {
                mHugeDataBuf.addAll(packetData)
            }
        } else {
            // Every other function code is delivered frame by frame, with no gathering.
            workReceiveData(
                functionCode,
                packetIndex,
                isContinue,
                isNeedResponseConfirm,
                packetData
            )
        }
    }

    // 单次UDP发送数据接口，不需要start监听/回调
    fun sendUdpData(remoteIp: String, port: Int, sendData: ByteArray) {
        // Each call sends on a new thread, so callers do not block on the socket; failures are
        // only printed.
        thread { finalSendUdpData(remoteIp, port, sendData) }
    }

    /**
     * Datagrams larger than 65000 bytes are refused before any socket is opened.
     */
    internal fun finalSendUdpData(remoteIp: String, port: Int, sendData: ByteArray) {
        try {
            if(sendData.size > TCP_DEFAULT_MAX_MTU_SIZE){
                LogUtil.e("sendUdpData: Error: sendData.size(" + sendData.size + ") > UDP_DEFAULT_MAX_MTU_SIZE")
                return
            }
            LogUtil.i("sendUdpData: size ok ,now send")

            val socket = DatagramSocket()
            // getByAddress builds the address from raw bytes, so no name lookup happens here.
            val address = InetAddress.getByAddress(DataTransformUtil.ipStringToByteArray(remoteIp))
            val packet = DatagramPacket(sendData, sendData.size, address, port)
            socket.reuseAddress = true
            /*发送UDP数据包*/
            socket.send(packet)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // UDP服务端，接收对端发来的数据
    fun startUdpReceive(remoteIp: String, port: Int, udpReceiveCallBack: (ByteArray) -> Unit) {
        // Returns at once when enableWifi reports failure.
        if (!WifiEnabler.enableWifi()) {
            LogUtil.e("startUdpReceive: wifi开启超时，退出！")
            return
        }
        LogUtil.i("检测是否UDP服务是否已开启 若开启直接关闭")
        // Closing any earlier receiver first frees its socket, so the port can be bound again
        // below.
        stopUdpReceive()

        LogUtil.i("启动P2p Udp")

        mUdpReceiveCallBack = udpReceiveCallBack
        LogUtil.i("startUdpReceive $port")
        // Binding and starting the receive thread happen off the calling thread. A bind failure is
        // only printed, which leaves no receiver and means the callback is never called.
        thread {
            try {
                mUdpSocket = DatagramSocket(port)
                mUdpSocket!!.reuseAddress = true
                mP2PUdpSocketThread =
                    UdpSocketThread(remoteIp, port, mUdpSocket, mP2pUdpMessageHandle)
                mP2PUdpSocketThread!!.start()
            } catch (e: SocketException) {
                e.printStackTrace()
            }
        }
    }

    // 停止UDP接收
    fun stopUdpReceive() {
        LogUtil.i("检查是否开启 UDP Receive")
        // Does nothing when no receiver was started. Closing the socket makes a receive blocked on
        // it throw a SocketException, which interrupting alone does not do.
        if (mP2PUdpSocketThread != null) {
            LogUtil.i("停止P2p UDP Receive")
            mP2PUdpSocketThread!!.interrupt()
            try {
                mUdpSocket?.close()
                mUdpSocket = null
                mP2PUdpSocketThread = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // 启动P2p TCP 服务端(Devices端)，接手机端的socket连接
    fun startTcpServer(fileStorePath: String) {
        if (!WifiEnabler.enableWifi()) {
            LogUtil.e("startP2pTcpServer: wifi开启超时，退出！")
            return
        }
        // A missing folder falls back to the app cache folder instead of failing.
        var realFileStorePath = fileStorePath
        if(!File(fileStorePath).exists()) {
            realFileStorePath = mContext.cacheDir.toString()
            LogUtil.e("Error: startTcpServer: fileStorePath[" + fileStorePath + "] not exists, now use default cache path[" + realFileStorePath + "]!")
        }

        LogUtil.i("启动P2p Tcp Server")
        // Marks this process as the device side, so all later framed sends use the server socket's
        // stream.
        mIsDevice = true
        try {
            LogUtil.i("startTcpServer")
            // Binds on the calling thread. A failure such as a port already in use is only
            // printed, and no server thread starts.
            mTcpSilentServerSocket = ServerSocket(mPort)
            mTcpSilentServerSocket!!.reuseAddress = true
            mFileStorePath = realFileStorePath
            // mP2pTcpMtu is 0 here unless setTcpMTUSize was called first.
            mP2PTcpSilentServerSocketThread =
                ServerSocketThread(
                    realFileStorePath,
                    mP2pTcpMtu,
                    mTcpSilentServerSocket,
                    mP2pTcpSilentServerMessageHandle
                )
            mP2PTcpSilentServerSocketThread!!.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Writes raw bytes to the accepted client's stream. Returns false when not connected or when
     * the write throws.
     */
    private fun p2pTcpSilentServerSendData(sendArray: ByteArray): Boolean {
        if (!mIsSocketConnected) {
            return false
        }
        val outputStream = mP2PTcpSilentServerSocketThread?.outputStream
        try {
            outputStream?.write(sendArray)
            outputStream?.flush()
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }


    // 设置TCP MTU，socket连接后用于计算DATA_MAX_LENGTH
    fun setTcpMTUSize(mtuSize: Int) {
        // The MTU takes effect at the next connect message, and for socket threads created
        // afterwards.
        mIsSetP2pTcpMtu = true
        mP2pTcpMtu = mtuSize
    }

    // 停止P2p TCP 服务端(Devices端)
    fun stopTcpServer() {
        LogUtil.i("停止P2p TCP Server")
        if (mP2PTcpSilentServerSocketThread != null) {
            // The thread is interrupted first, then its streams and the listening socket are
            // closed, and the references are dropped so a later start creates new ones.
            mP2PTcpSilentServerSocketThread!!.interrupt()

            try {
                mP2PTcpSilentServerSocketThread!!.outputStream?.close()
                mP2PTcpSilentServerSocketThread!!.inputStream?.close()
                mTcpSilentServerSocket?.close()
                mTcpSilentServerSocket = null
                mP2PTcpSilentServerSocketThread = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Acts only when the host equals mIpAddress, which always holds when called from
     * connectTcpServerSocket. A connected socket is kept, an unconnected one is stopped and
     * replaced, and with no socket a fresh connect starts.
     */
    private fun tcpClientSilentSocketConnectServerSocket(
        fileStorePath: String,
        mHostAddress: String,
        port: Int
    ) {
        try {
            if (mIpAddress == mHostAddress) {
                if (mP2PTcpSilentClientSocketThread?.socket != null) {
                    if (mP2PTcpSilentClientSocketThread?.socket?.isConnected == true) {
                        LogUtil.i("mP2PTcpSilentClientSocketThread：客户端socket不为null且已经连接了,而且是目标设备，无需操作socket")
                    } else {
                        LogUtil.i("mP2PTcpSilentClientSocketThread：客户端socket不为null且未连接,是目标设备，需要重新连接socket")
                        stopTcpSilentClient()
                        tcpCliSilentSocketConnectServer(fileStorePath, mHostAddress, port)
                    }
                    mIsTcpSilentClientSocketConnected = true
                } else {
                    LogUtil.i("mP2PTcpSilentClientSocketThread：客户端socket为null现在开始连接socket")
                    tcpCliSilentSocketConnectServer(fileStorePath, mHostAddress, port)
                    mIsTcpSilentClientSocketConnected = true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The connection is made by the client thread after start. Its outcome comes back as a
     * connected or disconnected message to mP2pTcpSilentClientMessageHandle.
     */
    private fun tcpCliSilentSocketConnectServer(fileStorePath: String, host: String, port: Int) {
        var realFileStorePath = fileStorePath
        if(!File(fileStorePath).exists()) {
            realFileStorePath = mContext.cacheDir.toString()
            LogUtil.e("Error: tcpCliSilentSocketConnectServer: fileStorePath[" + fileStorePath + "] not exists, now use default cache path[" + realFileStorePath + "]!")
        }

        LogUtil.i("tcpCliSilentSocketConnectServer, host is $host, port is $port")
        mFileStorePath = realFileStorePath
        mP2PTcpSilentClientSocketThread =
            ClientSocketThread(
                realFileStorePath,
                mP2pTcpMtu,
                mP2pTcpSilentClientMessageHandle,
                host,
                port
            )
        mP2PTcpSilentClientSocketThread!!.start()
    }

    // 停止P2p Client 手机端socket(客户端)
    fun stopTcpSilentClient() {
        LogUtil.i("stopClient：停止P2p Client")
        if (mP2PTcpSilentClientSocketThread != null) {
            // Interrupts the thread, closes its streams and socket, and drops the references, so a
            // later connect creates a new thread.
            mP2PTcpSilentClientSocketThread!!.interrupt()
            try {
                mP2PTcpSilentClientSocketThread!!.outputStream?.close()
                mP2PTcpSilentClientSocketThread!!.inputStream?.close()
                mP2PTcpSilentClientSocketThread!!.socket?.close()
                mP2PTcpSilentClientSocketThread!!.socket = null
                mP2PTcpSilentClientSocketThread = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Writes raw bytes to the client socket stream. Framed sends and heartbeats on the phone side
     * both use this.
     */
    private fun p2pTcpClientSendData(sendArray: ByteArray): Boolean {
        if (!mIsSocketConnected) {
            return false
        }
        val outputStream = mP2PTcpSilentClientSocketThread?.outputStream
        try {
            outputStream?.write(sendArray)
            outputStream?.flush()
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * Sends one framed packet through whichever side this process is. Only a phone-side success
     * refreshes mLastSendTimeStamp, which delays the next heartbeat. For unconfirmed packets it
     * marks the packet received at once and takes its index from byte 5, so the send loop can
     * continue; for confirmed packets the parser must set the success flag.
     */
    private fun finalSendTcpData(sendData: ByteArray, needResponse: Boolean) {
        LogUtil.i("finalSendData: mIsDevice is $mIsDevice ")
        if (mIsDevice) {
            LogUtil.i("finalSendData: Devices: now in finalSendData, send notify to phone, send data is:")
            if (!p2pTcpSilentServerSendData(sendData)) {
                LogUtil.e("finalSendData: Devices: send error!")
                return
            }
            LogUtil.i("finalSendData: Devices: send success!")
        } else {
            LogUtil.i("finalSendData: Phone: now in finalSendData, send data to phone, send data is:")
            if (!p2pTcpClientSendData(sendData)) {
                LogUtil.e("finalSendData: Phone: send error!")
                return
            }
            mLastSendTimeStamp = System.currentTimeMillis()
            LogUtil.i("finalSendData: Phone: send success!")
        }
        // A disconnect handled on the handler thread between the write and this check also ends
        // the send.
        if (!mIsSocketConnected) {
            LogUtil.e("finalSendData: Error: send error!!! mIsSocketConnected is $mIsSocketConnected !")
            return
        }
        LogUtil.i("finalSendData: local send finish!")
        if (!needResponse) {
            mHugeDataModel.isRemoteReceivedSuccess = true
            mHugeDataModel.dataPackageIndex = sendData[5].toUByte().toInt()
            LogUtil.i("finalSendData: This send package does not need response, mHugeDataModel.dataPackageIndex is ${mHugeDataModel.dataPackageIndex}!")
        }
    }

    /**
     * Unconfirmed packets go out once. Confirmed ones are sent up to 10 times, 50 ms apart, until
     * the receive path sets isRemoteReceivedSuccess. For example, a confirmation parsed during the
     * third sleep stops the loop after three sends.
     */
    private fun handleTcpSendData(sendData: ByteArray, needResponse: Boolean) {
        if (!needResponse) {
            finalSendTcpData(sendData, needResponse)
            return
        }
        // 需要对端回应
        val resendTime = 10
        var sendTimes = 0
        var sendData0 = sendData
        mHugeDataModel.isRemoteReceivedSuccess = false
        // The post-increment tests the old count, so sendTimes 0 to 9 pass and at most 10 sends
        // happen.
        while (!mHugeDataModel.isRemoteReceivedSuccess && sendTimes++ < resendTime) {
            // 发送多次同一个数据包时候才会打开isResend标示
            if (sendTimes > 1) {
                // Retries set flag bit 0x08 in the caller's array itself, so the bit stays set for
                // later attempts.
                sendData0[4] = sendData0[4] or 0x08
            }
            finalSendTcpData(sendData0, needResponse)
            Thread.sleep(RESEND_DELAY)
        }
        if (mHugeDataModel.isRemoteReceivedSuccess) {
            LogUtil.i("handleSendData: mHugeDataPackageIndex is ${mHugeDataModel.dataPackageIndex}")
            // Records the confirmed packet's index, so the next frame of this function code
            // continues from it.
            mHugeDataModel.dataPackageIndex = sendData0[5].toUByte().toInt()
            LogUtil.i("handleSendData: send success!!!")
        } else {
            LogUtil.e("handleSendData: Error: send error by $resendTime times!!! Now stop send....")
        }
    }

    /**
     * These return raw streams for writing outside the framing, or null when there is no thread or
     * stream.
     */
    fun getClientOutStream():OutputStream?{
        return mP2PTcpSilentClientSocketThread?.outputStream
    }
    fun getServerOutStream():OutputStream?{
        return mP2PTcpSilentServerSocketThread?.outputStream
    }

    /**
     * Uses mIpAddress and mPort; with a null address it does nothing.
     */
    fun connectTcpServerSocket(fileStorePath: String) {
        LogUtil.i("connectP2pDevice: 该P2p已经连接，直接socket建立连接, mHostAddress is " + mIpAddress)
        if (mIpAddress != null) {
            tcpClientSilentSocketConnectServerSocket(fileStorePath, mIpAddress, mPort)
        }
    }

    fun setTcpOnStatusChangeListener(onTcpStatusChangeListener: OnTcpStatusChangeListener) {
        mOnTcpStatusChangeListener = onTcpStatusChangeListener
    }

    /**
     * Only enqueues the request; framing and writing happen later on the worker thread in
     * sendTcpDataTruly. Calls return before anything is sent, and nothing is sent until a
     * connection has started the worker.
     */
    internal fun sendData(
        functionCode: Byte,
        isResponseConfirmPacket: Boolean,
        isNeedResponseConfirm: Boolean,
        sendArray: ByteArray
    ) {
        mArrayBlockingQueue.add(Triple(1, SendDataModel(functionCode, isResponseConfirmPacket, isNeedResponseConfirm, sendArray), this))
    }

    /**
     * Writes the given bytes as they are, on the calling thread, with no framing, queueing or
     * confirmation, and without updating mLastSendTimeStamp.
     */
    fun sendTcpDataFast(data: ByteArray) {
        LogUtil.i("finalSendData: mIsDevice is $mIsDevice ")
        if (mIsDevice) {
            LogUtil.i("finalSendData: Devices: now in finalSendData, send notify to phone, send data is:")
            if (!p2pTcpSilentServerSendData(data)) {
                LogUtil.e("finalSendData: Devices: send error!")
                return
            }
            LogUtil.i("finalSendData: Devices: send success!")
        } else {
            LogUtil.i("finalSendData: Phone: now in finalSendData, send data to phone, send data is:")
            if (!p2pTcpClientSendData(data)) {
                LogUtil.e("finalSendData: Phone: send error!")
                return
            }
            LogUtil.i("finalSendData: Phone: send success!")
        }

    }

    /**
     * Splits the payload into frames of at most DATA_MAX_LENGTH data bytes and sends them in order
     * through handleTcpSendData. Every frame but the last carries the continue bit 0x02, and the
     * last clears it. For example, DATA_MAX_LENGTH 506 and 1200 bytes give frames of 506, 506 and
     * 188 data bytes, with matching length fields.
     */
    fun sendTcpDataTruly(
        sendDataModel: SendDataModel
    ) {

        val sendData = mutableListOf<Byte>()
        var packetDataSendIndex = 0
        var sendArray: MutableList<Byte> = sendDataModel.sendArray.toMutableList()

        // The flag byte starts as 0x01 for a confirmation packet and gets 0x04 added when the peer
        // must confirm each frame.
        var response = if (sendDataModel.isResponseConfirmPacket) {
            0x01.toByte()
        } else {
            0x00.toByte()
        }
        if (sendDataModel.isNeedResponseConfirm) {
            response = response or 0x04.toByte()
        }

        // 数据大于DATA_MAX_LENGTH时分包发送
        while (sendArray.toByteArray().size > DATA_MAX_LENGTH) {
            if (!mIsSocketConnected) {
                LogUtil.e("Error: sendDataTruly: GattConnect is $mIsSocketConnected, stop send data")
                return
            }

            // For the current huge-data function code, each frame needs the previous confirmation
            // and takes the index after mHugeDataModel.dataPackageIndex, wrapping 255 to 0. A
            // missing confirmation stops the whole send. Other codes number frames from 0 with the
            // local counter.
            if (mHugeDataModel.funcCode.toUByte().toInt() == sendDataModel.funcCode.toInt()) {
                if (mHugeDataModel.isRemoteReceivedSuccess) {
                    if (mHugeDataModel.dataPackageIndex == 255) {
                        mHugeDataModel.dataPackageIndex = 0
                    } else {
                        mHugeDataModel.dataPackageIndex += 1
                    }
                    packetDataSendIndex = mHugeDataModel.dataPackageIndex
                    LogUtil.i("SendDataTruly: packetIndex: $packetDataSendIndex")
                } else {
                    LogUtil.e("Error: sendDataTruly: the remote received failed, so stop send!!!")
                    return
                }
            }

            sendData.add(HEADER_IDENTIFY)  // 帧头标志
            sendData.addAll(DataTransformUtil.toByteArray(DATA_MAX_LENGTH, 2).toMutableList())
            sendData.add(sendDataModel.funcCode)  // 功能码
            // Clears and then sets bit 0x02; for example, 0x04 becomes 0x06.
            response = response.and(0xfd.toByte()) or 0x02.toByte() //包标志 数据
            sendData.add(response)
            sendData.add(packetDataSendIndex.toByte())  // 包序号
            sendData.addAll(sendArray.take(DATA_MAX_LENGTH))
            handleTcpSendData(sendData.toByteArray(), sendDataModel.isNeedResponseConfirm)
            // Drops the bytes just sent. The loop ends once DATA_MAX_LENGTH or fewer bytes remain,
            // and exactly DATA_MAX_LENGTH bytes then go out as the last frame.
            sendArray = sendArray.drop(DATA_MAX_LENGTH).toMutableList()

            // Progress counts only confirmed frames. Starting from an offset of 0, 506 bytes sent
            // with 694 left gives 506 / 1200 * 100 = 42 percent.
            if (mHugeDataModel.funcCode.toUByte().toInt() == sendDataModel.funcCode.toInt() && mHugeDataModel.isRemoteReceivedSuccess) {
                mHugeDataModel.dataSendOffset += DATA_MAX_LENGTH
                val percent =
                    (mHugeDataModel.dataSendOffset / (mHugeDataModel.dataSendOffset.toFloat() + sendArray.toByteArray().size) * 100).toInt()
                LogUtil.i("SendDataTruly: the sent data's percent is ================$percent%==================\nmHugeDataModel.dataSendOffset: ${mHugeDataModel.dataSendOffset}")
                mOnTcpStatusChangeListener?.onHugeDataSendPercent(sendDataModel.funcCode, percent)
            }

            // The local counter wraps from 255 to 0 to fit the one-byte index field.
            if (packetDataSendIndex == 0xff) {
                packetDataSendIndex = 0
            } else {
                packetDataSendIndex++
            }
            sendData.clear()
        }

        // 发送最后一帧数据
        if (mHugeDataModel.funcCode.toUByte().toInt() == sendDataModel.funcCode.toInt()) {
            if (mHugeDataModel.isRemoteReceivedSuccess) {
                if (mHugeDataModel.dataPackageIndex == 255) {
                    mHugeDataModel.dataPackageIndex = 0
                } else {
                    mHugeDataModel.dataPackageIndex = mHugeDataModel.dataPackageIndex + 1
                }
                packetDataSendIndex = mHugeDataModel.dataPackageIndex
                LogUtil.i("SendDataTruly: final data, packetIndex: $packetDataSendIndex")
            } else {
                LogUtil.e("Error: sendDataTruly: the remote received failed, so stop send!!!")
                return
            }
        }

        sendData.add(HEADER_IDENTIFY) //帧头标志
        // The length field holds the remaining size, which is 0 for an empty payload and then
        // gives a frame of only a header.
        sendData.addAll(DataTransformUtil.toByteArray(sendArray.toByteArray().size, 2).toMutableList())
        sendData.add(sendDataModel.funcCode)  // 功能码
        // Clears bit 0x02 to mark the last frame; for example, 0x06 becomes 0x04.
        response = response.and(0xfd.toByte()) or 0x00.toByte() //包标志 数据
        sendData.add(response)
        sendData.add(packetDataSendIndex.toByte())
        sendData.addAll(sendArray)
        handleTcpSendData(sendData.toByteArray(), sendDataModel.isNeedResponseConfirm)
        // When the last frame of a huge-data send is confirmed, 100 percent is reported and then
        // mHugeDataModel.reset() is called.
        if (mHugeDataModel.funcCode.toUByte().toInt() == sendDataModel.funcCode.toInt() && (mHugeDataModel.isRemoteReceivedSuccess)) {
            mHugeDataModel.dataSendOffset += sendArray.toByteArray().size
            val percent = 100
            LogUtil.i("SendDataTruly: the sent data's percent is ================$percent%==================\nmHugeDataModel.dataSendOffset: ${mHugeDataModel.dataSendOffset}")
            mOnTcpStatusChangeListener?.onHugeDataSendPercent(sendDataModel.funcCode, percent)
            mHugeDataModel.reset()
        }
        sendData.clear()
        sendArray.clear()
    }

    /**
     * Queues a confirmation packet with payload [index, 0x00]. It asks for no confirmation in
     * return, so receiving it never triggers another.
     */
    internal fun responseReceivedSuccess(functionCode: Byte, packetIndex: Int) {
        val packetData = byteArrayOf(packetIndex.toByte(), VALUE_RECEIVER_SUCCESS)
        LogUtil.i("ResponseReceivedSuccess")
        sendData(functionCode, true, false, packetData)
    }

    /**
     * Works like responseReceivedSuccess but with status 0x01. The other side treats this as
     * failure, so a sender waiting in handleTcpSendData keeps resending until its limit of 10.
     */
    internal fun responseReceivedError(functionCode: Byte, packetIndex: Int) {
        val packetData = byteArrayOf(packetIndex.toByte(), VALUE_RECEIVER_ERROR)
        LogUtil.e("ResponseReceivedError")
        sendData(functionCode, true, false, packetData)
    }
}
