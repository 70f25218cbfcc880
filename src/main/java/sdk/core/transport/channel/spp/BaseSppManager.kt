/*
 * Runs one end of a Bluetooth RFCOMM (SPP) link: the listening server on the device side or the
 * connecting client on the phone side. All traffic is framed as a five-byte header plus a payload.
 * Outgoing data is queued by sendData and taken by one shared consumer thread started in
 * onConnect. sendDataTruly then splits it into frames of at most DATA_MAX_LENGTH bytes, and
 * handleSendData and finalSendData write them, waiting for a confirmation frame when one is asked
 * for. Incoming reads arrive as Handler messages from the socket threads and are parsed at once or
 * queued. analysisReceiveData and cutFrames rebuild the frames, and workCompleteData decodes them
 * before subclasses get them through workReceiveData. The queue, connection count, frame limit,
 * huge-data model and file buffers live in the companion object, so every instance shares them.
 */
package sdk.core.transport.channel.spp

import android.annotation.SuppressLint
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Message
import com.transsion.kolun.kolunscanner.KolunScannerManager
import com.obrevo.protocol.CommonConstant
import com.obrevo.protocol.model.HugeDataModel
import com.obrevo.protocol.model.SendDataModel
import com.obrevo.protocol.utils.DataTransformUtil
import com.obrevo.protocol.utils.FileTransfer
import com.obrevo.protocol.utils.LogUtil
import obrevo.sdk.spp.event.OnSppStatusChangeListener as SppStatusChangeListener
import renleto.renleto.renleto.obrevo_c.renleto.ServerThread as BluetoothServerSocketThread
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.util.UUID
import java.util.concurrent.ArrayBlockingQueue
import kotlin.concurrent.thread
import kotlin.experimental.and
import kotlin.experimental.or

/**
 * SPP通信
 */

abstract class BaseSppManager(
        val address: String?,
        val mContext: Context
) {
    /**
     * Adapter fetched once at construction. startServer, startClient and connectSppDevice shadow
     * it with a fresh local lookup for their enable checks, while socket creation, getRemoteDevice
     * and closeProfileProxy use this field.
     */
    private val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    private var mPhone: BluetoothDevice? = null
    /**
     * Reassembly buffer for incoming frames: it holds a frame whose full length has not arrived
     * yet, or a short tail left over after a complete frame was cut off. Only cutFrames and
     * analysisRest change it, under the lock taken in analysisReceiveData.
     */
    private var mDataBuff: MutableList<Byte> = mutableListOf()
    /**
     * True when the last read ended on a frame boundary, false while mDataBuff holds a partial
     * frame. Together with mDataBuff's size it picks the branch of cutFrames: true with an empty
     * buffer starts a new frame, false with bytes buffered continues one, and any other pairing
     * discards the buffer.
     */
    private var mIsLastBuffPackageOk: Boolean = true

    /**
     * Loop flag of the heartbeat thread. startHeartBeatSendThread checks it so only one loop runs
     * per manager, and clearing it lets the running loop end after its current sleep.
     */
    private var mHeartBeatSendThreadRunning = false
    /**
     * Set true by either handler on a connected message and false on a disconnect message.
     * serverSppSendData, clientSppSendData and sendDataTruly refuse to write while it is false.
     */
    var mIsSocketConnected = false
        private set

    var mOnSppStatusChangeListener: SppStatusChangeListener? = null

    // 是否主动设置了spp mtu
    private var mIsSetSppMtu = false
    /**
     * MTU given through setSppMTUSize. It sets DATA_MAX_LENGTH only when mIsSetSppMtu is true, but
     * it is always handed to the socket thread constructors, where it is 0 until set.
     */
    private var mSppMtu = 0


    /**
     * Directory where received files are stored and reported through onFileReceived. startServer
     * or cliSocketConnectServer sets it, and before a reconnect it is filled with the app cache
     * dir if still null.
     */
    private var mFileStorePath: String? = null
    /*server*/
    private var mServerSocket: BluetoothServerSocket? = null
    private var mBluetoothServerSocketThread: BluetoothServerSocketThread? = null

    /**
     * Server-side handler: the server socket thread is given this handler, and the connection,
     * data, file and exit codes checked here are defined in the companion. The no-argument Handler
     * constructor binds it to the looper of the thread that builds this manager, so every branch
     * below runs on that thread.
     */
    var mBluetoothServerMessageHandle: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg?.what == SERVER_CLIENT_SOCKET_CONNECTED) {
                LogUtil.i("有客户端socket连接过来，连接成功！！")
                mIsSocketConnected = true
                // onConnect counts this link and starts the shared queue thread on the first one.
                // From here on, queued sends and receives get processed.
                onConnect()
                // 更新最大传输长度
                if (mIsSetSppMtu) {
                    // MTU - 帧头长度
                    DATA_MAX_LENGTH = mSppMtu - FRAME_HEAD_LENGTH
                    LogUtil.i("Phone: now mSppMtu: " + mSppMtu + ", new DATA_MAX_LENGTH: " + DATA_MAX_LENGTH)
                } else {
                    // 如果没有主动设置mtu，默认为990
                    DATA_MAX_LENGTH = BLUETOOTH_DEFAULT_MAX_SPP_MTU_SIZE - FRAME_HEAD_LENGTH
                }
                // On connect the server always marks the MTU as set and reports status 100. This
                // holds whether the limit came from setSppMTUSize or from the default, which gives
                // 990 - 5 = 985 payload bytes per frame.
                mIsMTUSet = true
                mOnSppStatusChangeListener?.statusChange(100)
            }

            // On loss of the client link the shared frame limit stays as it was. mIsMTUSet is
            // cleared, and onDisconnect lowers the connection count, stopping the queue thread
            // when the count reaches zero. The server side does not reconnect by itself.
            if (msg?.what == SERVER_CLIENT_SOCKET_DISCONNECTED) {
                LogUtil.e("客户端socket连接断开！！")
                mIsSocketConnected = false
                mIsMTUSet = false
                mOnSppStatusChangeListener?.statusChange(101)
                onDisconnect()
                mIsSocketConnected = false
            }

            if (msg?.what == SERVER_MSG_THREAD_RECEIVE_DATA) {
                LogUtil.i("服务端接收到客户端发来的数据！！")
                // arg1 carries the count of valid bytes in obj; -1 signals that the stream had
                // nothing left to read.
                val dataLen = msg.arg1
                if (dataLen == -1) {
                    LogUtil.i("input数据已经取完，没有数据可取！！")
                } else {
                    val receivedMessage = msg?.obj as ByteArray
                    LogUtil.i("dataLength is " + dataLen + ", receivedMessage size is " + receivedMessage.size)
                    // Only the first dataLen bytes of the read buffer are real data, so only those
                    // are copied for parsing.
                    val receivedData = receivedMessage.toList().subList(0, dataLen).toByteArray()
                    // 判断同数据是不是welink大数据格式包数据，如果是，可以直接实时处理
                    if (receivedData.size > 2 && receivedData[0] == HEADER_IDENTIFY && receivedData[2] == mHugeDataModel.funcCode) {
                        // A frame that starts with the header byte and carries the current
                        // huge-data function code is parsed at once on this handler thread, not
                        // queued. That way a confirmation can be seen while the queue thread is
                        // blocked in handleSendData waiting for it.
                        analysisReceiveData(receivedData)
                    } else {
                        LogUtil.i("add mArrayBlockingQueue data is : " + DataTransformUtil.inString(receivedData))
                        // Everything else goes to the shared queue as FLAG_RECEIVE with this
                        // manager attached, so the queue thread routes it back to this instance's
                        // analysisReceiveData. ArrayBlockingQueue.add throws IllegalStateException
                        // when the queue already holds 1000 entries.
                        mArrayBlockingQueue.add(Triple(FLAG_RECEIVE, receivedData, this@BaseSppManager))
                    }
                }
            }
            if (msg?.what == SPP_RECEIVED_FILE) {
                val fileInfo = msg?.obj as FileTransfer
                LogUtil.i("服务端收到客户端发来的文件！！" + "文件[路径：" + mFileStorePath + "]:[名称：" + fileInfo.fileName + "],[类型：" + fileInfo.fileType + "],[大小：" + fileInfo.fileSize + ']')
                // The path passed on is mFileStorePath, the directory given to the socket thread.
                // The file name, type and size come from the FileTransfer in obj.
                mOnSppStatusChangeListener?.onFileReceived(mFileStorePath!!, fileInfo)
            }
            if (msg?.what == SERVER_MSG_THREAD_INTERRUPTED) {
                LogUtil.e("服务端获取消息线程退出！！")
            }
        }
    }

    /**
     * Starts a background loop that writes a single zero byte once no frame has been written for
     * SPP_HEARTBEAT_INTERVAL seconds. finalSendData refreshes mLastSendTimeStamp after each client
     * write, so heartbeats go out only while the link is idle.
     */
    private fun startHeartBeatSendThread() {
        if (mHeartBeatSendThreadRunning) return
        this@BaseSppManager.mHeartBeatSendThreadRunning = true
        thread {
            LogUtil.i("startHeartBeatSendThread thread start")
            // The clock starts at launch, so the first heartbeat comes one full interval after
            // connecting.
            this@BaseSppManager.mLastSendTimeStamp = System.currentTimeMillis()
            while (this@BaseSppManager.mHeartBeatSendThreadRunning) {
                val now = System.currentTimeMillis()
                // Whole seconds since the last write, truncated; for example 12.7 s gives 12.
                val delta = ((now - this@BaseSppManager.mLastSendTimeStamp) / 1000).toInt()
                if (delta >= SPP_HEARTBEAT_INTERVAL) {
                    LogUtil.i("startHeartBeatSendThread: send heart beat now")
                    // 心跳包设计，为1个字节，值为0
                    this@BaseSppManager.clientSppSendData(byteArrayOf(0))
                    this@BaseSppManager.mLastSendTimeStamp = now
                }
                // Sleeps only for the time left in the interval: if the last write was 12 s ago it
                // sleeps 18 s. Right after a send, delta is 30 or more and the result is coerced
                // to 0, so the loop comes straight back with the new timestamp and then sleeps a
                // full 30 s.
                Thread.sleep((SPP_HEARTBEAT_INTERVAL - delta).coerceAtLeast(0) * 1000L)
            }
            LogUtil.i("startHeartBeatSendThread thread finish")
        }
    }

    /**
     * Only clears the flag. The loop ends when it wakes from its current sleep, up to
     * SPP_HEARTBEAT_INTERVAL seconds later.
     */
    private fun tryStopHeartBeatSendThread() {
        this@BaseSppManager.mHeartBeatSendThreadRunning = false
    }

    /*Phone*/
    private var mBluetoothClientSocketThread: BluetoothClientSocketThread? = null

    /**
     * Phone-side handler, handed to the client socket thread. Like the server handler, it is bound
     * to the looper of the thread that constructs the manager.
     */
    var mBluetoothClientMessageHandle: Handler = object : Handler() {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            if (msg?.what == CLIENT_MSG_THREAD_INTERRUPTED) {
                LogUtil.e("客户端获取消息线程退出！！")
            }

            if (msg?.what == SERVER_CLIENT_SOCKET_CONNECTED) {
                LogUtil.i("客户端socket连接成功！！")
                mIsSocketConnected = true
                onConnect()

                // Only the client side starts heartbeats; the server handler never calls this.
                startHeartBeatSendThread()

                // 更新最大传输长度
                if (mIsSetSppMtu) {
                    // MTU - 帧头长度
                    DATA_MAX_LENGTH = mSppMtu - FRAME_HEAD_LENGTH
                    LogUtil.i("Phone: now mSppMtu: " + mSppMtu + ", new DATA_MAX_LENGTH: " + DATA_MAX_LENGTH)
                    // Unlike the server handler, the client sets mIsMTUSet and reports status 100
                    // only when an MTU was given. With the default limit, neither happens on this
                    // path.
                    mIsMTUSet = true
                    mOnSppStatusChangeListener?.statusChange(100)
                } else {
                    // 如果没有主动设置mtu，默认为990
                    DATA_MAX_LENGTH = BLUETOOTH_DEFAULT_MAX_SPP_MTU_SIZE - FRAME_HEAD_LENGTH
                }
            }

            // Reacts to the same disconnect code as the server handler. After the shared cleanup
            // it stops heartbeats and at once tries to reconnect through connectSppDevice, using
            // the stored address.
            if (msg?.what == SERVER_CLIENT_SOCKET_DISCONNECTED) {
                LogUtil.e("客户端socket连接断开！！")
                mIsSocketConnected = false
                mIsMTUSet = false
                mOnSppStatusChangeListener?.statusChange(101)
                onDisconnect()

                tryStopHeartBeatSendThread()

                // connectSppDevice needs a non-null path, so the cache directory is used when no
                // connection ever stored one.
                if (mFileStorePath == null) mFileStorePath = mContext.cacheDir.toString()
                connectSppDevice(mFileStorePath!!)
            }
            if (msg?.what == CLIENT_MSG_THREAD_RECEIVE_DATA) {
                LogUtil.i("客户端接收到服务端发来的数据！！")
                val dataLen = msg.arg1
                if (dataLen == -1) {
                    LogUtil.i("input数据已经取完，没有数据可取！！")
                } else {
                    val receivedMessage = msg?.obj as ByteArray
                    LogUtil.i("dataLength is " + dataLen + ", receivedMessage size is " + receivedMessage.size + ", receivedMessage is :")

                    val receivedData = receivedMessage.toList().subList(0, dataLen).toByteArray()
                    LogUtil.e("=======receivedData size is " + receivedData.size)
                    // 判断同数据是不是welink大数据格式包数据，如果是，可以直接实时处理
                    if (receivedData.size > 2 && receivedData[0] == HEADER_IDENTIFY && receivedData[2] == mHugeDataModel.funcCode) {
                        // Same split as on the server side: huge-data frames are parsed here on
                        // the handler thread, and all other reads are queued for the queue thread.
                        analysisReceiveData(receivedData)
                    } else {
                        mArrayBlockingQueue.add(Triple(FLAG_RECEIVE, receivedData, this@BaseSppManager))
                        LogUtil.i("add mArrayBlockingQueue data is : " + DataTransformUtil.inString(receivedData))
                    }
                }
            }
            if (msg?.what == SPP_RECEIVED_FILE) {
                val fileInfo = msg?.obj as FileTransfer
                LogUtil.i("客户端收到服务端发来的文件！！" + "文件[路径：" + mFileStorePath + "]:[名称：" + fileInfo.fileName + "],[类型：" + fileInfo.fileType + "],[大小：" + fileInfo.fileSize + ']')
                mOnSppStatusChangeListener?.onFileReceived(mFileStorePath!!, fileInfo)
            }
        }
    }

    /**
     * Returns the server thread's stream, or null before startServer or after stopServer cleared
     * the thread.
     */
    fun getServerOutStream(): OutputStream? {
        return mBluetoothServerSocketThread?.outputStream
    }

    /**
     * Returns the client thread's stream, or null when no client thread exists.
     */
    fun getClientOutStream(): OutputStream? {
        return mBluetoothClientSocketThread?.outputStream
    }

    fun setOnStatusChangeListener(onStatusChangeListener: SppStatusChangeListener) {
        mOnSppStatusChangeListener = onStatusChangeListener
    }

    /**
     * Takes effect at the next connected message, where DATA_MAX_LENGTH becomes sppMTU minus the
     * 5-byte header; for example 512 gives 507. Socket threads created after this call also
     * receive the value.
     */
    fun setSppMTUSize(sppMTU: Int) {
        mIsSetSppMtu = true
        mSppMtu = sppMTU
    }

    /**
     * 启动服务端
     */
    fun startServer(fileStorePath: String) {
        // Bluetooth enabling is checked by polling isEnabled in a tight loop, on the calling
        // thread, for up to BLUETOOTH_ENABLE_TIMEOUT whole seconds. startClient and
        // connectSppDevice repeat the same sequence.
        var isOpen = false
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (mBluetoothAdapter == null) {
            LogUtil.e("mBluetoothAdapter为null，本机可能不支持蓝牙")
        } else {
            // 获取当前时间
            val startOpenTime = System.currentTimeMillis()
            var enablePassTime = 0

            if (!mBluetoothAdapter.isEnabled) {
                LogUtil.i("蓝牙没打开，现在开启蓝牙......")
                // When CommonConstant.isKolunLegal() holds, the enable request goes through
                // KolunScannerManager rather than BluetoothAdapter.enable().
                if (CommonConstant.isKolunLegal()) {
                    KolunScannerManager.getInstance().enableBluetooth(true)
                } else {
                    mBluetoothAdapter.enable()
                }
            }
            while (!mBluetoothAdapter.isEnabled && enablePassTime < BLUETOOTH_ENABLE_TIMEOUT) {
                val endOpenTime = System.currentTimeMillis()
                // Elapsed time in whole seconds. The loop exits once isEnabled turns true or 6
                // full seconds have passed.
                enablePassTime = ((endOpenTime - startOpenTime) / 1000).toInt()
            }
            // After the loop, either the adapter is enabled or the elapsed time reached the
            // timeout. So this branch is taken only when Bluetooth came up in time.
            if (mBluetoothAdapter.isEnabled || enablePassTime < BLUETOOTH_ENABLE_TIMEOUT) {
                LogUtil.i("蓝牙已开启！")
                isOpen = true
            } else {
                LogUtil.e("蓝牙开启超过" + BLUETOOTH_ENABLE_TIMEOUT + "s，开启超时，退出！")
            }
        }
        if (!isOpen) {
            LogUtil.e("startSppServer: 蓝牙开启超时，退出！")
            return
        }

        var storePath = fileStorePath
        // A missing directory falls back to the app cache dir. The chosen path is stored in
        // mFileStorePath and given to the server thread.
        if (!File(storePath).exists()) {
            val useDefaultCachePath = mContext.cacheDir.toString()
            LogUtil.e("Error: startTcpServer: fileStorePath[" + storePath + "] not exists, now use default cache path[" + useDefaultCachePath + "]!")
            storePath = useDefaultCachePath
        }
        /*create comm server*/
        LogUtil.i("启动Spp Server")
        // Marks the device end, so finalSendData writes through the server stream. The flag lives
        // in the companion and therefore applies to every instance.
        mIsDevice = true

        try {
            LogUtil.i("启动FD35 server listenUsingRfcommWithServiceRecord和mBluetoothServerSocketThread")
            // Registers a listening RFCOMM service record under SPP_SERVICE_UUID; the returned
            // server socket is handed to the server thread.
            mServerSocket = this.mBluetoothAdapter?.listenUsingRfcommWithServiceRecord("obrevoSpp", SPP_SERVICE_UUID)
            mFileStorePath = storePath
            // The thread receives the store path, the current mSppMtu (0 unless set) and the
            // server handler, whose message codes are defined in the companion.
            mBluetoothServerSocketThread = BluetoothServerSocketThread(storePath, mSppMtu, mServerSocket, mBluetoothServerMessageHandle)
            mBluetoothServerSocketThread!!.start()
        } catch (e: IOException) {
            // An IOException from listening leaves the thread unset and reports nothing to the
            // listener.
            e.printStackTrace()
        }
    }

    fun stopServer() {
        LogUtil.i("停止Spp Server")
        // Teardown runs only if a server thread exists. The thread is interrupted, its streams and
        // the listening socket are closed, and both references are cleared so startServer can
        // build new ones. An IOException from any close skips the remaining steps.
        mBluetoothServerSocketThread?.let {
            it.interrupt()
            try {
                mBluetoothServerSocketThread?.outputStream?.close()
                mBluetoothServerSocketThread?.inputStream?.close()
                mServerSocket?.close()
                mServerSocket = null
                mBluetoothServerSocketThread = null
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /*Client*/
    private var mClientSocket: BluetoothSocket? = null
    /**
     * Set once clientSocketConnectServerSocket has handled the target device. While it is true,
     * later ACL-connected broadcasts do not start another socket connection.
     */
    private var mIsClientSocketConnected = false

    /***
     * 客户端启动，手机端
     */
    fun startClient() {
        var isOpen = false
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (mBluetoothAdapter == null) {
            LogUtil.e("mBluetoothAdapter为null，本机可能不支持蓝牙")
        } else {
            // 获取当前时间
            val startOpenTime = System.currentTimeMillis()
            var enablePassTime = 0

            if (!mBluetoothAdapter.isEnabled) {
                LogUtil.i("蓝牙没打开，现在开启蓝牙......")
                if (CommonConstant.isKolunLegal()) {
                    KolunScannerManager.getInstance().enableBluetooth(true)
                } else {
                    mBluetoothAdapter.enable()
                }
            }
            while (!mBluetoothAdapter.isEnabled && enablePassTime < BLUETOOTH_ENABLE_TIMEOUT) {
                val endOpenTime = System.currentTimeMillis()
                enablePassTime = ((endOpenTime - startOpenTime) / 1000).toInt()
            }
            if (mBluetoothAdapter.isEnabled || enablePassTime < BLUETOOTH_ENABLE_TIMEOUT) {
                LogUtil.i("蓝牙已开启！")
                isOpen = true
            } else {
                LogUtil.e("蓝牙开启超过" + BLUETOOTH_ENABLE_TIMEOUT + "s，开启超时，退出！")
            }
        }
        if (!isOpen) {
            LogUtil.e("startSppClient: 蓝牙开启超时，退出！")
            return
        }

        LogUtil.i("startSppClient：启动Spp Client")
        // Marks the phone end, so finalSendData writes through the client stream and refreshes the
        // heartbeat timestamp.
        mIsDevice = false

        /*register BT connect broadcast*/
        LogUtil.i("startSppClient：开始注册蓝牙广播")
        // The receiver waits for an ACL connection to a device before the RFCOMM socket is opened.
        initBluetoothBroadcast()

        /*get A2DP profile proxy*/
        this.mBluetoothAdapter.getProfileProxy(mContext, mServiceListener, BluetoothProfile.A2DP)
    }

    /**
     * 停止客户端，手机端
     */
    fun stopClient() {
        LogUtil.i("stopSppClient：停止Spp Client")
        // Interrupts the client thread, closes its streams and the socket, and clears the thread
        // reference. mClientSocket is closed but kept, so clientSocketConnectServerSocket later
        // sees a non-null socket that is not connected.
        mBluetoothClientSocketThread?.let {
            it.interrupt()
            try {
                mBluetoothClientSocketThread?.outputStream?.close()
                mBluetoothClientSocketThread?.inputStream?.close()
                mClientSocket?.close()
                mBluetoothClientSocketThread = null
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        LogUtil.i("stopSppClient：解除注册蓝牙广播")
        // Whether or not a client thread was created, the receiver is unregistered here.
        unRegisterBtReceiver()
        // Releases the A2DP proxy that startClient requested through mServiceListener.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp)
        }
    }

    /**
     * Unregisters only once: the field is cleared, so a second call does nothing, whereas
     * unregisterReceiver throws for a receiver that is not registered.
     */
    fun unRegisterBtReceiver() {
        mBluetoothReceiver?.let {
            mContext.unregisterReceiver(it)
            mBluetoothReceiver = null
        }
    }

    private var mBluetoothReceiver: BroadcastReceiver? = null
    /**
     * 注册蓝牙广播（客户端，手机）：收到ACL连接广播后开始Socket连接服务端
     */
    private fun initBluetoothBroadcast() {
        // Only the five actions added here are delivered. Of the branches below, only the ACL,
        // bond and pairing-request ones can be reached.
        val filter = IntentFilter()
                .apply {
                    addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    addAction(BluetoothDevice.ACTION_PAIRING_REQUEST)
                    addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
                    addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                    addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)
                }
        val bluetoothReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                LogUtil.i("收到蓝牙广播，蓝牙的状态是" + intent.action)
                if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
                    LogUtil.i("收到蓝牙状态广播，此时蓝牙的开关状态是" + intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
                } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED == intent.action) { /*蓝牙开启发现*/
                    LogUtil.i("收到蓝牙状态广播，已开启蓝牙DISCOVERY")
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED == intent.action) {
                    LogUtil.i("收到蓝牙状态广播，已关闭蓝牙DISCOVERY")
                } else if (BluetoothDevice.ACTION_ACL_CONNECTED == intent.action) {
                    // This is the only branch that acts: it opens the RFCOMM socket to the
                    // connected device unless a connection was already handled.
                    // clientSocketConnectServerSocket then ignores any device other than
                    // mBluetoothDevice.
                    val bluetoothDevice = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    LogUtil.i("收到蓝牙ACL连接广播,bluetoothDevice: $bluetoothDevice")
                    if (!mIsClientSocketConnected) {
                        LogUtil.i("client socket未连接过，现在连接......")
                        if (mFileStorePath == null) mFileStorePath = mContext.cacheDir.toString()
                        clientSocketConnectServerSocket(mFileStorePath!!, bluetoothDevice)
                    }
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED == intent.action) { /*即将断开连接*/
                    LogUtil.i("收到蓝牙ACL即将断开连接的广播")
                    val bluetoothDevice = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    // Both ACL-disconnect branches only log when the address matches the target
                    // device.
                    if (mBluetoothDevice?.address == bluetoothDevice?.address) {
                        LogUtil.i("目标设备" + bluetoothDevice?.address + "请求断开ACL连接")
                    }
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED == intent.action) { /*断开连接*/
                    try {
                        LogUtil.i("收到蓝牙ACL断开连接广播")
                        val bluetoothDevice = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                        if (mBluetoothDevice?.address == bluetoothDevice?.address) {
                            LogUtil.i("目标设备" + bluetoothDevice?.address + "请求断开ACL连接")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED == intent.action) { /*配对状态变化*/
                    LogUtil.i("收到蓝牙设备配对状态发生变化广播")
                    val newBondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)
                    val previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR)

                    LogUtil.i("newBondState is $newBondState")
                } else if (BluetoothDevice.ACTION_PAIRING_REQUEST == intent.action) { /*输入pin请求*/
                    try {
                        LogUtil.i("收到蓝牙配对pin码请求广播")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        mBluetoothReceiver = bluetoothReceiver
        // Registered on mContext; stopClient or unRegisterBtReceiver must later unregister this
        // same receiver.
        mContext.registerReceiver(bluetoothReceiver, filter)
    }

    /**
     * Keeps the A2DP proxy in mBluetoothA2dp while the profile service is bound and clears it on
     * disconnect. stopClient hands it back to closeProfileProxy.
     */
    private var mServiceListener: BluetoothProfile.ServiceListener? =
            object : BluetoothProfile.ServiceListener {
                override fun onServiceConnected(profile: Int, proxy: BluetoothProfile?) {
                    if (proxy == null) return
                    when (profile) {
                        BluetoothProfile.A2DP -> {
                            LogUtil.i("onServiceConnected：mBluetoothA2dp绑定成功")
                            mBluetoothA2dp = proxy as BluetoothA2dp
                        }
                        else -> {
                        }
                    }
                }

                override fun onServiceDisconnected(profile: Int) {
                    if (profile == BluetoothProfile.A2DP) {
                        mBluetoothA2dp = null
                    }
                }
            }
    private var mBluetoothA2dp: BluetoothA2dp? = null
    private var mBluetoothDevice: BluetoothDevice? = null

    /**
     * Creates an RFCOMM socket to SPP_SERVICE_UUID on the given device and hands it to a new
     * client thread with the store path, MTU and client handler. A null device gives a null
     * socket. mFileStorePath is updated first, so file messages report the path actually used.
     */
    private fun cliSocketConnectServer(fileStorePath: String, bluetoothDevice: BluetoothDevice?) {
        var storePath = fileStorePath
        if (!File(storePath).exists()) {
            val useDefaultCachePath = mContext.cacheDir.toString()
            LogUtil.e("Error: tcpCliSilentSocketConnectServer: fileStorePath[" + storePath + "] not exists, now use default cache path[" + useDefaultCachePath + "]!")
            storePath = useDefaultCachePath
        }
        /*create comm client*/
        LogUtil.i("cliSocketConnectServer：bluetoothDevice is " + bluetoothDevice?.address)
        mFileStorePath = storePath
        mClientSocket = bluetoothDevice?.createRfcommSocketToServiceRecord(SPP_SERVICE_UUID)
        mBluetoothClientSocketThread = BluetoothClientSocketThread(storePath, mSppMtu, mClientSocket, mBluetoothClientMessageHandle)
        mBluetoothClientSocketThread?.start()
    }

    fun connectSppDevice(fileStorePath: String) {
        // Resolves address through the adapter field before the enable check runs. getRemoteDevice
        // throws IllegalArgumentException for an address that is not a valid Bluetooth address.
        mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address)
        var isOpen = false
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (mBluetoothAdapter == null) {
            LogUtil.e("mBluetoothAdapter为null，本机可能不支持蓝牙")
        } else {
            // 获取当前时间
            val startOpenTime = System.currentTimeMillis()
            var enablePassTime = 0

            if (!mBluetoothAdapter.isEnabled) {
                LogUtil.i("蓝牙没打开，现在开启蓝牙......")
                if (CommonConstant.isKolunLegal()) {
                    KolunScannerManager.getInstance().enableBluetooth(true)
                } else {
                    mBluetoothAdapter.enable()
                }
            }
            while (!mBluetoothAdapter.isEnabled && enablePassTime < BLUETOOTH_ENABLE_TIMEOUT) {
                val endOpenTime = System.currentTimeMillis()
                enablePassTime = ((endOpenTime - startOpenTime) / 1000).toInt()
            }
            if (mBluetoothAdapter.isEnabled || enablePassTime < BLUETOOTH_ENABLE_TIMEOUT) {
                LogUtil.i("蓝牙已开启！")
                isOpen = true
            } else {
                LogUtil.e("蓝牙开启超过" + BLUETOOTH_ENABLE_TIMEOUT + "s，开启超时，退出！")
            }
        }
        if (!isOpen) {
            LogUtil.e("createBondAndConnectDevice: 蓝牙开启超时，退出！")
            return
        }
        // A bonded device is connected at once. Otherwise only createBond is called, and the
        // socket is opened later by the ACL-connected broadcast, which exists only if startClient
        // registered it.
        if (mBluetoothDevice?.bondState == BluetoothDevice.BOND_BONDED) {
            LogUtil.i("createBondAndConnectDevice: 该蓝牙设备已配对且已经连接，直接socket建立连接")
            clientSocketConnectServerSocket(fileStorePath, mBluetoothDevice)
        } else {
            LogUtil.i("createBondAndConnectDevice: 该蓝牙设备未配对，现在去配对该设备......")
            mBluetoothDevice?.createBond()
        }
    }

    /**
     * Acts only for the target device. With no socket yet it connects directly. With a socket that
     * is not connected, it restarts the client before connecting again. A connected socket is left
     * as is. In every acting case mIsClientSocketConnected becomes true.
     */
    private fun clientSocketConnectServerSocket(fileStorePath: String, bluetoothDevice: BluetoothDevice?) {
        try {
            if (mBluetoothDevice?.address == bluetoothDevice?.address) {
                if (mClientSocket != null) {
                    if (mClientSocket!!.isConnected) {
                        LogUtil.i("clientSocketConnectServerSocket：客户端socket不为null且已经连接了,而且是目标设备，无需操作socket")
                    } else {
                        LogUtil.i("clientSocketConnectServerSocket：客户端socket不为null且未连接,是目标设备，需要重新连接socket")
                        // stopClient unregisters the receiver and releases the A2DP proxy.
                        // startClient registers a fresh receiver and requests the proxy again
                        // before the new socket thread starts.
                        stopClient()
                        startClient()
                        cliSocketConnectServer(fileStorePath, bluetoothDevice)
                    }
                    mIsClientSocketConnected = true
                } else  {
                    LogUtil.i("clientSocketConnectServerSocket：客户端socket为null现在开始连接socket")
                    cliSocketConnectServer(fileStorePath, bluetoothDevice)
                    mIsClientSocketConnected = true
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 发送数据，按DATA_MAX_LENGTH分包发送
     * @param sendDataModel
     */
    fun sendDataTruly(sendDataModel: SendDataModel) {
        // Builds the frames for one SendDataModel. Each frame is a 5-byte header (header byte, low
        // 8 length bits, function code, flags, package index) followed by payload. Every frame but
        // the last carries exactly DATA_MAX_LENGTH bytes with bit1 set; the last carries the rest
        // with bit1 clear.
        val sendList = mutableListOf<Byte>()
        // Bit0 marks a response packet and bit2 asks the receiver to confirm. Both are set once
        // and kept in every frame of this call, while bit1 and bits 4–7 are rewritten for each
        // frame.
        var obrevoIdentify: Byte = 0

        if (sendDataModel.isResponseConfirmPacket) {
            obrevoIdentify = obrevoIdentify or (1 shl 0).toByte()   // bit0 :1
        }
        if (sendDataModel.isNeedResponseConfirm) {
            obrevoIdentify = obrevoIdentify or (1 shl 2).toByte()   // bit2 :1
        }

        var mHugeDataPackageIndex = 0
        var sendData: MutableList<Byte> = sendDataModel.sendArray.toMutableList()

        // Loops while more than one frame's worth remains. With DATA_MAX_LENGTH 985, 3000 bytes
        // give three full frames (leaving 2015, 1030, then 45), and the last 45 bytes go out in
        // the final frame below. Exactly 985 bytes skip the loop and go out as a single final
        // frame.
        while (sendData.toByteArray().size > DATA_MAX_LENGTH) {
            // A dropped connection ends the call, and the rest of this model's data is discarded.
            if (!mIsSocketConnected) {
                LogUtil.e("Error: sendDataTruly: GattConnect is " + mIsSocketConnected + ", stop send data")
                return
            }
            /*如果是大数据类型，正在进行大数据传输，则代表上一包数据已经传输完毕，需要包序号加1，而且需要等待远端接收成功的标志，没成功就代表传输错误令其本次不再继续分包了*/
            if ((mHugeDataModel.funcCode.toInt() and 0xff) == (sendDataModel.funcCode.toInt() and 0xff)) {
                // For the huge-data function code, each frame waits on the previous frame's
                // confirmation, and a failed one stops the whole transfer. The index then
                // advances, wrapping from 255 to 0, and this frame carries it.
                if (!mHugeDataModel.isRemoteReceivedSuccess) {
                    LogUtil.e("Error: sendDataTruly: the remote received failed, so stop send!!!")
                    return
                }
                mHugeDataModel.dataPackageIndex = if (mHugeDataModel.dataPackageIndex == 255) 0 else mHugeDataModel.dataPackageIndex + 1
                mHugeDataPackageIndex = mHugeDataModel.dataPackageIndex
                LogUtil.i("SendDataTruly: packetIndex: $mHugeDataPackageIndex")
            }
            sendList.add(HEADER_IDENTIFY)   // 包第一字节  0xEE

            // The 12-bit length is split in two. The code puts index 1 of the two-byte array in
            // header byte 1 and the low four bits of index 0 in flag bits 4–7. For 985 (0x3D9)
            // that is 0xD9 and a high nibble of 3, so bits 4 and 5 are set and bits 6 and 7
            // cleared.
            val packetLenBit = DataTransformUtil.toByteArray(DATA_MAX_LENGTH, 2)

            sendList.add(packetLenBit[1])                           // 包第二字节  数据长度低8位
            sendList.add(sendDataModel.funcCode)                                    // 包第三字节  功能码

            // Each of these four steps clears one flag bit and sets it again only if the matching
            // bit of the high length byte is 1. So bits left over from the previous frame never
            // carry into this one.
            obrevoIdentify = if ((packetLenBit[0].toInt() and 0x0001).shr(0) == 1) {
                (obrevoIdentify and (1 shl 4).inv().toByte()) or (1 shl 4).toByte()                              // bit4 :1
            } else {
                obrevoIdentify and (1 shl 4).inv().toByte()                  // bit4 :0
            }

            obrevoIdentify = if ((packetLenBit[0].toInt() and 0x0002).shr(1) == 1) {
                (obrevoIdentify and (1 shl 5).inv().toByte()) or (1 shl 5).toByte()                              // bit5 :1
            } else {
                obrevoIdentify and (1 shl 5).inv().toByte()                  // bit5 :0
            }

            obrevoIdentify = if ((packetLenBit[0].toInt() and 0x0004).shr(2) == 1) {
                (obrevoIdentify and (1 shl 6).inv().toByte()) or (1 shl 6).toByte()                              // bit6 :1
            } else {
                obrevoIdentify and (1 shl 6).inv().toByte()                  // bit6 :0
            }

            obrevoIdentify = if ((packetLenBit[0].toInt() and 0x0008).shr(3) == 1) {
                (obrevoIdentify and (1 shl 7).inv().toByte()) or (1 shl 7).toByte()                              // bit7 :1
            } else {
                obrevoIdentify and (1 shl 7).inv().toByte()                  // bit7 :0
            }

            // Bit1 set: more frames of this model follow.
            obrevoIdentify = (obrevoIdentify and (1 shl 1).inv().toByte()) or (1 shl 1).toByte()   // bit1 :1

            sendList.add(obrevoIdentify)    // 包第四字节：xx xxxx 包总字节数 + Identify
            // For other function codes the index starts at 0 on each call, rises by one per frame
            // and wraps after 255. For the huge-data code it comes from mHugeDataModel.
            sendList.add(mHugeDataPackageIndex.toByte())    // 包第五字节：包序号

            val packageData: MutableList<Byte> = sendData.take(DATA_MAX_LENGTH).toMutableList()

            sendList.addAll(packageData)

            // Blocks the queue thread until the frame is written. When confirmation is required,
            // it also waits until the frame is confirmed or the retries run out.
            handleSendData(sendList.toByteArray(), sendDataModel.isNeedResponseConfirm)
            sendData = sendData.drop(DATA_MAX_LENGTH).toMutableList()
            // Progress counts only frames the remote confirmed. For example, with dataSendOffset
            // starting at 0 and 3000 bytes, the first frame gives 985 / (985 + 2015), which is 32
            // percent.
            if ((mHugeDataModel.funcCode.toInt() and 0xff) == (sendDataModel.funcCode.toInt() and 0xff) && mHugeDataModel.isRemoteReceivedSuccess) {
                mHugeDataModel.dataSendOffset += DATA_MAX_LENGTH
                val percent = (mHugeDataModel.dataSendOffset.toFloat() / (mHugeDataModel.dataSendOffset + sendData.toByteArray().size) * 100).toInt()
                LogUtil.i("SendDataTruly: the sent data\'s percent is ================" + percent + "%==================" + "\nmHugeDataModel.dataSendOffset: " + mHugeDataModel.dataSendOffset)
                mOnSppStatusChangeListener?.onHugeDataSendPercent(sendDataModel.funcCode, percent)
            }
            mHugeDataPackageIndex = if (mHugeDataPackageIndex == 255) 0 else mHugeDataPackageIndex + 1
            sendList.clear()
        }
        // The final frame goes through the same confirmation gate and index step as the loop
        // frames of the huge-data code.
        if ((mHugeDataModel.funcCode.toInt() and 0xff) == (sendDataModel.funcCode.toInt() and 0xff)) {
            if (!mHugeDataModel.isRemoteReceivedSuccess) {
                LogUtil.e("Error: sendDataTruly: the remote received failed, so stop send!!!")
                return
            }
            mHugeDataModel.dataPackageIndex = if (mHugeDataModel.dataPackageIndex == 255) 0 else mHugeDataModel.dataPackageIndex + 1
            mHugeDataPackageIndex = mHugeDataModel.dataPackageIndex
            LogUtil.i("SendDataTruly: final data, packetIndex: " + mHugeDataPackageIndex)
        }
        sendList.add(HEADER_IDENTIFY)
        val packetLenBit = DataTransformUtil.toByteArray(sendData.toByteArray().size, 2)
        sendList.add(packetLenBit[1])
        sendList.add(sendDataModel.funcCode)

        obrevoIdentify = if ((packetLenBit[0].toInt() and 0x0001).shr(0) == 1) {
            (obrevoIdentify and (1 shl 4).inv().toByte()) or (1 shl 4).toByte()                              // bit4 :1
        } else {
            obrevoIdentify and (1 shl 4).inv().toByte()                  // bit4 :0
        }

        obrevoIdentify = if ((packetLenBit[0].toInt() and 0x0002).shr(1) == 1) {
            (obrevoIdentify and (1 shl 5).inv().toByte()) or (1 shl 5).toByte()                              // bit5 :1
        } else {
            obrevoIdentify and (1 shl 5).inv().toByte()                  // bit5 :0
        }

        obrevoIdentify = if ((packetLenBit[0].toInt() and 0x0004).shr(2) == 1) {
            (obrevoIdentify and (1 shl 6).inv().toByte()) or (1 shl 6).toByte()                              // bit6 :1
        } else {
            obrevoIdentify and (1 shl 6).inv().toByte()                  // bit6 :0
        }

        obrevoIdentify = if ((packetLenBit[0].toInt() and 0x0008).shr(3) == 1) {
            (obrevoIdentify and (1 shl 7).inv().toByte()) or (1 shl 7).toByte()                              // bit7 :1
        } else {
            obrevoIdentify and (1 shl 7).inv().toByte()                  // bit7 :0
        }

        // Bit1 clear marks the last frame of this model.
        obrevoIdentify = obrevoIdentify and (1 shl 1).inv().toByte()   // bit1 :0
        sendList.add(obrevoIdentify)    // 包第四字节：xx xxxx 包总字节数 + Identify
        sendList.add(mHugeDataPackageIndex.toByte())    // 包第五字节：包序号

        sendList.addAll(sendData)

        handleSendData(sendList.toByteArray(), sendDataModel.isNeedResponseConfirm)

        // 判断从上次循环最后一次发送取得必然是该功能码+远端成功接收
        if ((mHugeDataModel.funcCode.toInt() and 0xff) == (sendDataModel.funcCode.toInt() and 0xff) && mHugeDataModel.isRemoteReceivedSuccess) {
            // A confirmed final huge-data frame reports 100 percent and resets mHugeDataModel,
            // ending the transfer state.
            mHugeDataModel.dataSendOffset += sendData.toByteArray().size
            val percent = 100
            LogUtil.i("SendDataTruly: the sent data\'s percent is ================" + percent + "%==================" + "\nmHugeDataModel.dataSendOffset: " + mHugeDataModel.dataSendOffset)
            mOnSppStatusChangeListener?.onHugeDataSendPercent(sendDataModel.funcCode, percent)
            mHugeDataModel.reset()
        }
        sendList.clear()
        sendData.clear()
    }

    /**
     * 放入消息队列，由队列线程发送
     */
    internal fun sendData(functionCode: Byte, ignoreMTU: Boolean, isNeedResponse: Boolean, data: ByteArray) {
        // Only queues the data. The queue thread started by onConnect later calls sendDataTruly on
        // this manager, so sends from any thread go out one at a time in queue order. Before the
        // first connection nothing takes from the queue.
        mArrayBlockingQueue.add(Triple(FLAG_SEND, SendDataModel(functionCode, ignoreMTU, isNeedResponse, data), this))
    }

    /**
     * 回复远端：该包接收成功
     */
    internal fun responseReceivedSuccess(functionCode: Byte, packageIndex: Int) {
        // The response payload is two bytes: the acknowledged package index and a status value. It
        // is queued with ignoreMTU true and asks for no confirmation of its own.
        val responseData = byteArrayOf(packageIndex.toByte(), VALUE_RECEIVER_SUCCESS)
        LogUtil.i("ResponseReceivedSuccess")
        sendData(functionCode, true, false, responseData)
    }

    /**
     * 回复远端：该包接收失败
     */
    internal fun responseReceivedError(functionCode: Byte, packageIndex: Int) {
        // Same layout as the success response, but with VALUE_RECEIVER_ERROR as the status byte.
        val responseData = byteArrayOf(packageIndex.toByte(), VALUE_RECEIVER_ERROR)
        LogUtil.e("ResponseReceivedError")
        sendData(functionCode, true, false, responseData)
    }

    /**
     * 处理发送数据：需要回复时最多发送RESEND_TIME次，直到远端接收成功
     */
    private fun handleSendData(packetArray: ByteArray, isNeedResponseConfirm: Boolean) {
        var i = 0
        if (isNeedResponseConfirm) {
            // The flag is cleared before the first write. workCompleteData sets it when a matching
            // response arrives, and that has to happen on another thread, because this loop only
            // writes and sleeps.
            mHugeDataModel.isRemoteReceivedSuccess = false
            // Makes up to RESEND_TIME writes with RESEND_DELAY after each, so 10 writes spaced 50
            // ms give the remote about half a second in all. From the second write on, bit3 of the
            // flags byte marks the frame as a resend.
            while (!mHugeDataModel.isRemoteReceivedSuccess && i++ < RESEND_TIME) {
                if (i > 1) {
                    packetArray[3] = packetArray[3] or (0x1.shl(3)).toByte()
                }
                finalSendData(packetArray, isNeedResponseConfirm)
                Thread.sleep(RESEND_DELAY.toLong())
            }
            if (mHugeDataModel.isRemoteReceivedSuccess) {
                LogUtil.i("handleSendData: mHugeDataPackageIndex is " + mHugeDataModel.dataPackageIndex)
                // 除非成功，这个顺序包序号仅在上面这个大数据调用该函数的地方改变
                mHugeDataModel.dataPackageIndex = packetArray[4].toInt() and 0xff
                LogUtil.i("handleSendData: send success!!!")
            } else {
                LogUtil.e("handleSendData: Error: send error by " + RESEND_TIME + " times!!! Now stop send....")
            }
        } else {
            finalSendData(packetArray, isNeedResponseConfirm)
        }

    }

    /**
     * Writes one frame through the server or client stream, chosen by the shared mIsDevice flag.
     * Only the phone side refreshes mLastSendTimeStamp, which postpones the next heartbeat. A
     * frame that needs no confirmation counts as received at once, and its index is recorded in
     * mHugeDataModel.
     */
    private fun finalSendData(packetArray: ByteArray, isNeedResponseConfirm: Boolean) {
        LogUtil.i("finalSendData: mIsDevice is $mIsDevice ")
        if (mIsDevice) {
            LogUtil.i("finalSendData: Devices: now in finalSendData, send notify to phone, send data is:")
            val result = serverSppSendData(packetArray)

            if (!result) {
                LogUtil.e("finalSendData: Devices: send error!")
                return
            }
            LogUtil.i("finalSendData: Devices: send success!")

        } else {
            LogUtil.i("finalSendData: Phone: now in finalSendData, send data to phone, send data is:")

            val result = clientSppSendData(packetArray)
            if (!result) {
                LogUtil.e("finalSendData: Phone: send error!")
                return
            }

            mLastSendTimeStamp = System.currentTimeMillis()
            LogUtil.i("finalSendData: Phone: send success!")
        }
        // 发送通道
        if (!mIsSocketConnected) {
            LogUtil.e("finalSendData: Error: send error!!! mIsSocketConnected is $mIsSocketConnected !")
            return
        }
        LogUtil.i("finalSendData: local send finish!")

        // Marking success here lets a later huge-data frame pass the gate in sendDataTruly even
        // when the frame before it needed no confirmation.
        if (!isNeedResponseConfirm) {
            mHugeDataModel.isRemoteReceivedSuccess = true
            mHugeDataModel.dataPackageIndex = packetArray[4].toInt() and 0xff
            LogUtil.i("finalSendData: This send package does not need response, mHugeDataModel.dataPackageIndex is " + mHugeDataModel.dataPackageIndex + '!')
        }

    }

    /**
     * Returns false when not connected or when write or flush throws.
     */
    private fun serverSppSendData(packetArray: ByteArray): Boolean {
        var result = false
        if (!mIsSocketConnected) {
            return result
        }
        val outputStream = mBluetoothServerSocketThread?.outputStream
        try {
            outputStream?.write(packetArray)
            outputStream?.flush()
            result =  true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Same as serverSppSendData, but through the client thread's stream; the heartbeat thread also
     * calls it directly.
     */
    private fun clientSppSendData(packetArray: ByteArray): Boolean {
        var result = false
        if (!mIsSocketConnected) return result

        val outputStream = mBluetoothClientSocketThread?.outputStream
        try {
            outputStream?.write(packetArray)
            outputStream?.flush()
            result =  true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
    /***
     * 按welink帧格式拼接收到的数据：数据可能被拆开或多包粘在一起，凑出完整的一包后交给workCompleteData处理，
     * 多出的数据留在mDataBuff中作为下一包的开头
     */
    internal fun analysisReceiveData(receiveData: ByteArray) {
        // Frames are cut out under the lock, since huge-data reads are parsed on the main thread
        // and others on the queue thread, and handled after it: a handler may send and wait for a
        // confirmation that the other thread must parse.
        val frames = mutableListOf<List<Byte>>()
        // cutFrames may recurse through analysisRest, so one read can yield several frames; all of
        // them are collected before any is handled.
        synchronized(this) { cutFrames(receiveData, frames) }
        frames.forEach { workCompleteData(it) }
    }

    /**
     * Rebuilds frames across reads. The payload length is header byte 1 plus bits 4–7 of byte 3 as
     * a high nibble, and a frame is complete once the buffer holds that length plus 5. Example:
     * byte 1 = 0x0A and byte 3 = 0x00 give 10, so 15 bytes are needed; an 8-byte read waits, and a
     * following 7-byte read completes the frame.
     */
    private fun cutFrames(receiveData: ByteArray, frames: MutableList<List<Byte>>) {


        val addList = receiveData.asList()
        LogUtil.i("analysisReceiveData:从mArrayBlockingQueue取数据，receiveData.size is " + receiveData.size)
        if (receiveData.isEmpty()) {
            LogUtil.e("receiveData size is 0")
            return
        }

        // Start of a new frame: the read must begin with the header byte and hold a full header.
        // Otherwise it is dropped and the state stays unchanged.
        if (mIsLastBuffPackageOk && mDataBuff.size == 0) {
            if (receiveData.size < FRAME_HEAD_LENGTH || receiveData[0] != HEADER_IDENTIFY) {
                LogUtil.e("analysisReceiveData:标识和包不对， 上一包组装ok了，且mDataBuff没有遗留下一包的数据，本包receiveData.size 应该至少为5且有welink标识，但实际大小：" + receiveData.size + ", 首标识：" + receiveData[0])
                return
            }

            LogUtil.i("analysisReceiveData: 本包是包含welink包头标识且长度至少为5的包，add进mDataBuff")
            mDataBuff.addAll(addList)
            // Example: byte 3 = 0x30 and byte 1 = 0xD9 give 0x300 | 0xD9 = 985.
            val mDataLen = (
                    (((mDataBuff[3].toInt() and 0b11111111 and 0b00010000) shr 4) shl 8) or
                    (((mDataBuff[3].toInt() and 0b11111111 and 0b00100000) shr 5) shl 9) or
                    (((mDataBuff[3].toInt() and 0b11111111 and 0b01000000) shr 6) shl 10) or
                    (((mDataBuff[3].toInt() and 0b11111111 and 0b10000000) shr 7) shl 11) or
                    (mDataBuff[1].toInt() and 0b11111111))
            // 判断数据大小是否对得上
            when {
                mDataBuff.size == (mDataLen + FRAME_HEAD_LENGTH) -> {
                    LogUtil.i("analysisReceiveData:上一包组装ok了，且mDataBuff没有遗留下一包数据,mDataBuff包大小完整,直接workCompleteData")
                    frames.add(mDataBuff.toList())
                    mDataBuff.clear()
                    mIsLastBuffPackageOk = true
                }
                // A short frame stays buffered, and the flag switches cutFrames to the
                // continuation branch for the next read.
                mDataBuff.size < (mDataLen + FRAME_HEAD_LENGTH) -> {
                    LogUtil.i("analysisReceiveData: mDataBuff小了，说明接下来的一包还有，等待下一包")
                    mIsLastBuffPackageOk = false
                }
                mDataBuff.size > (mDataLen + FRAME_HEAD_LENGTH) -> {
                    LogUtil.i("analysisReceiveData: mDataBuff大了，说明本包包含了下一包，取走本包应有的大小，留下剩下的给下一包开头，workCompleteData")
                    frames.add(mDataBuff.toList().take(mDataLen + FRAME_HEAD_LENGTH))
                    // The rest may be a partial or complete next frame: analysisRest takes a
                    // complete one now, a partial one waits for the next read.
                    mDataBuff = mDataBuff.toList().drop(mDataLen + FRAME_HEAD_LENGTH).toMutableList()
                    // Cleared before analysisRest runs, so a tail shorter than a header is treated
                    // as a partial frame on the next read.
                    mIsLastBuffPackageOk = false
                    analysisRest(frames)
                }
            }
        } else if (!mIsLastBuffPackageOk && mDataBuff.size > 0) {
            // Continuation. If the combined bytes still make less than a header but the buffer
            // starts with the header byte, they are simply stored. A buffer that does not start
            // with the header byte is discarded along with this read, and the state resets to a
            // clean start.
            if (mDataBuff.size + addList.size < FRAME_HEAD_LENGTH || mDataBuff[0] != HEADER_IDENTIFY) {
                if (1 <= mDataBuff.size + addList.size && mDataBuff.size + addList.size < FRAME_HEAD_LENGTH && mDataBuff[0] == HEADER_IDENTIFY) {
                    LogUtil.i("analysisReceiveData: 3 mDataBuff小了，先add in mDataBuff，同时说明接下来的一包还有，等待下一包")
                    mDataBuff.addAll(addList)
                    mIsLastBuffPackageOk = false
                } else {
                    LogUtil.i("analysisReceiveData: 2 要么mDataBuff.size不对:" + mDataBuff.size + "，要么mDataBuff[0]:" +
                            "${mDataBuff[0]}不是welink标识，直接报错且将mDataBuff置空扔掉此包")
                    mDataBuff.clear()
                    mIsLastBuffPackageOk = true
                }
                return
            }
            LogUtil.i("analysisReceiveData: 上一包没组装完，" +
                    "mDataBuff.size is ${mDataBuff.size} 本包继续add进mDataBuff")
            mDataBuff.addAll(addList)
            // With at least five bytes now present, the length is computed from the buffer's own
            // header.
            val mDataLen =
                    (((mDataBuff[3].toInt() and 0b11111111 and 0b00010000) shr 4) shl 8) or
                    (((mDataBuff[3].toInt() and 0b11111111 and 0b00100000) shr 5) shl 9) or
                    (((mDataBuff[3].toInt()) and 0b11111111 and 0b01000000 shr 6) shl 10) or
                    (((mDataBuff[3].toInt() and 0b11111111 and 0b10000000) shr 7) shl 11) or
                    (mDataBuff[1].toInt() and 0b11111111)
            LogUtil.i(mDataLen.toString() + " + " + FRAME_HEAD_LENGTH + " is " + (mDataLen + FRAME_HEAD_LENGTH))
            LogUtil.i("analysisReceiveData: 上一包没组装完，mDataBuff.size add datalist 后mDataBuff大小是 ${mDataBuff.size}")

            when {
                mDataBuff.size == (mDataLen + FRAME_HEAD_LENGTH) -> {
                    LogUtil.i("analysisReceiveData: 2 mDataBuff大小刚好，直接workCompleteData")
                    mIsLastBuffPackageOk = true
                    frames.add(mDataBuff.toList())
                    mDataBuff.clear()
                }
                // One frame is taken here; analysisRest goes on with the rest.
                mDataBuff.size > (mDataLen + FRAME_HEAD_LENGTH) -> {
                    LogUtil.i("analysisReceiveData: 2 mDataBuff大于一个完整包，说明下一包还有，先取走一个完整的workCompleteData, " +
                            "取走的大小是： " + (mDataLen + FRAME_HEAD_LENGTH).toString() + " ")
                    frames.add(mDataBuff.toList().take(mDataLen + FRAME_HEAD_LENGTH))
                    mDataBuff = mDataBuff.toList().drop(mDataLen + FRAME_HEAD_LENGTH).toMutableList()
                    LogUtil.i("analysisReceiveData: 2 mDataBuff大于一个完整包，说明下一包还有，先取走一个完整的workCompleteData, " +
                            "取走后mDataBuff大小是 ${mDataBuff.size}")
                    mIsLastBuffPackageOk = false
                    analysisRest(frames)
                }
                mDataBuff.size < (mDataLen + FRAME_HEAD_LENGTH) -> {
                    LogUtil.i("analysisReceiveData: 2 mDataBuff小了，说明接下来的一包还有，等待下一包")
                    mIsLastBuffPackageOk = false
                }
            }
        } else  {
            // Any other state pairing, such as the flag true with bytes still buffered, discards
            // the buffer together with this read.
            LogUtil.i("analysisReceiveData: 2 mIsLastBuffPackageOk "+ mIsLastBuffPackageOk + " 和 mDataBuff.size不对:" +
                    mDataBuff.size + "，直接报错且将mDataBuff置空扔掉此包")
            mDataBuff.clear()
            mIsLastBuffPackageOk = true
        }
    }

    /**
     * Analyses what is left after a complete frame as a new read, when it holds at least a header;
     * a shorter rest stays in mDataBuff for the next read.
     */
    private fun analysisRest(frames: MutableList<List<Byte>>) {
        // Example: after a 15-byte frame is cut from 23 buffered bytes, the 8 left are parsed
        // again as a fresh read. If only 3 were left, they would stay buffered with the flag
        // false.
        val rest = mDataBuff.toByteArray()
        if (rest.size >= FRAME_HEAD_LENGTH) {
            mDataBuff = mutableListOf()
            mIsLastBuffPackageOk = true
            cutFrames(rest, frames)
        }
    }

    /**
     * 确保一包welink数据完整，将其解析出后续数据
     * @param data
     */
    private fun workCompleteData(data: List<Byte>) {
        // Decodes one complete frame. It checks the header byte, and checks that the stated length
        // equals the payload size and fits DATA_MAX_LENGTH. It then applies response packets to
        // mHugeDataModel and either collects file-transfer frames or passes the payload to
        // workReceiveData.
        LogUtil.i("workCompleteData data is : " + DataTransformUtil.inString(data.toByteArray()))
        if (data.size < FRAME_HEAD_LENGTH) {
            LogUtil.e("receiveData\'s size is wrong, smaller than FRAME_HEAD_LENGTH")
            return
        }
        val packetHeardFlag = data[0]
        val packetCmdFlag = data[2]
        val packetStatusFlag = data[3]
        val packetPkFlag = packetStatusFlag.toInt() and 0b00000001 // bit0 : 包类型：0：全发包；1：响应包
        val bleNeedResponseFlag =
                ((packetStatusFlag.toInt() and 0b00000100) shr 2) == 1 // bit2 : 0：不回复接收情况；1：需要回复接收情况
        val packetSn = data[4].toInt() and 0xFF

        if (packetHeardFlag != HEADER_IDENTIFY) {
            LogUtil.e("This is not our packet, packetHeardFlag is $packetHeardFlag")
            return
        }

        val isResponsePackage = packetPkFlag == 1

        val packetDataLen =
                (((packetStatusFlag.toInt() and 0b11111111 and 0b00010000) shr 4) shl 8) or
                (((packetStatusFlag.toInt() and 0b11111111 and 0b00100000) shr 5) shl 9) or
                (((packetStatusFlag.toInt() and 0b11111111 and 0b01000000) shr 6) shl 10) or
                (((packetStatusFlag.toInt() and 0b11111111 and 0b10000000) shr 7) shl 11) or
                (data[1].toInt() and 0b11111111)
        // bit1 : 0：最后一包；1：后面还有包
        val hasMorePackage = ((packetStatusFlag.toInt() and 0b00000010) shr 1) == 1
        LogUtil.i("completeDataLength is $packetDataLen")

        // A payload longer than this side's current DATA_MAX_LENGTH is rejected, so both ends need
        // compatible MTU values.
        if (packetDataLen == data.size - FRAME_HEAD_LENGTH && data.size - FRAME_HEAD_LENGTH <= DATA_MAX_LENGTH) {
            /**
             * 处理响应包：功能码和包序号与mHugeDataModel对应时，第二个数据字节为0表示远端接收成功，否则为失败
             */
            if (isResponsePackage && data.size >= FRAME_HEAD_LENGTH + 2) {
                val responseSuccessPackageIndex = (data[FRAME_HEAD_LENGTH].toInt() and 0xff)
                val isRemoteReceivedSuccess = (data[FRAME_HEAD_LENGTH + 1].toInt() and 0xff) == VALUE_RECEIVER_SUCCESS.toInt()
                LogUtil.i("responseSuccessPackageIndex is $responseSuccessPackageIndex, respondReceivedSuccess is $isRemoteReceivedSuccess" +
                        " mHugeDataModel.dataPackageIndex is ${mHugeDataModel.dataPackageIndex}")
                // A response counts only if its function code and acknowledged index match the
                // transfer in progress; other responses leave the flag unchanged. Response frames
                // still go on to the dispatch below.
                if ((mHugeDataModel.funcCode.toInt() and 0xFF) == (packetCmdFlag.toInt() and 0xFF) && responseSuccessPackageIndex == mHugeDataModel.dataPackageIndex) {
                    if (isRemoteReceivedSuccess) {
                        mHugeDataModel.isRemoteReceivedSuccess = true
                        LogUtil.i("Success: in receive : mIsRemoteReceivedSuccess is " + mHugeDataModel.isRemoteReceivedSuccess)
                    } else {
                        mHugeDataModel.isRemoteReceivedSuccess = false
                        LogUtil.e("Error: in receive  : mIsRemoteReceivedSuccess is " + mHugeDataModel.isRemoteReceivedSuccess)
                    }
                }
            }

            val packetData: List<Byte> = data.drop(FRAME_HEAD_LENGTH)

            /** 文件传输功能码的数据：将连续传输的包存储在HugeDataBuf中，收到最后一包后整体交给上层
             */
            when(packetCmdFlag.toInt() and 0xff) {
                (SET_FILE_TRANSPORT_FUN.toInt() and 0xff) -> {
                    // 包序号为0且还没存过，初始化buf
                    if (packetSn == 0 && !isStorageFileSize) {
                        LogUtil.i("没存过，重置mHugeDataBuf！！！")
                        mHugeDataBuf.clear()
                    }
                    // File-transfer frames are appended to the shared mHugeDataBuf. Only the frame
                    // with bit1 clear delivers the whole buffer to workReceiveData and resets the
                    // companion counters for the next file.
                    if (!hasMorePackage) {
                        mHugeDataBuf.addAll(packetData.toMutableList())
                        workReceiveData(packetCmdFlag, packetSn, hasMorePackage, bleNeedResponseFlag, mHugeDataBuf.toList())
                        mContinueSendfunctionCode = 0.toByte()
                        LogUtil.i("mContinueSendwholePackageSizeByteArray size is " + mContinueSendwholePackageSizeByteArray.size)
                        mContinueSendwholePackageSizeByteArray[0] = 0.toByte()
                        mContinueSendwholePackageSizeByteArray[1] = 0.toByte()
                        mContinueSendwholePackageSizeByteArray[2] = 0.toByte()
                        mContinueSendwholePackageSizeByteArray[3] = 0.toByte()
                        mContinueSendreceivedPackageSize = 0
                        mContinueSendlastReceivedPackageIndex = -1
                        isStorageFileSize = false
                        mHugeDataBuf.clear()
                        LogUtil.i("====final====in received finish ,now reset the ============" + "\nmContinueSendfunctionCode is "
                                + mContinueSendfunctionCode + " " + "\nmContinueSendreceivedPackageSize is " + mContinueSendreceivedPackageSize
                                + " " + "\nmContinueSendlastReceivedPackageIndex is " + mContinueSendlastReceivedPackageIndex)
                        LogUtil.i("The  mContinueSendwholePackageSizeByteArray is : ")
                    } else {
                        mContinueSendfunctionCode = packetCmdFlag
                        // On the first frame that has more to follow, payload bytes 2 to 5 (frame
                        // bytes 7 to 10) are kept as the four-byte whole size. The data.size > 10
                        // check ensures those indices exist.
                        if (!isStorageFileSize && data.size > 10) {
                            mContinueSendwholePackageSizeByteArray = byteArrayOf(data[7], data[8], data[9], data[10])
                            LogUtil.d("========in mContinueSendwholePackageSizeByteArray===========")
                            isStorageFileSize = true
                        }
                        // Adds DATA_MAX_LENGTH for each non-final frame, which equals the payload
                        // of a full frame as sendDataTruly builds it.
                        mContinueSendreceivedPackageSize += DATA_MAX_LENGTH
                        mContinueSendlastReceivedPackageIndex = packetSn.toByte()
                        mHugeDataBuf.addAll(packetData.toMutableList())
                    }
                }
                else -> {
                    // Every other function code, response frames included, goes straight to the
                    // subclass with the header stripped.
                    workReceiveData(packetCmdFlag, packetSn, hasMorePackage, bleNeedResponseFlag, packetData)
                }
            }

            return
        }
        LogUtil.i("The length of the data is wrong, packetDataLen is " + (data.size - DATA_MAX_LENGTH))
        // Length mismatch: if the sender asked for confirmation, an error response with this
        // frame's index is queued. A sender running this same handleSendData then keeps retrying.
        if (bleNeedResponseFlag) responseReceivedError(packetCmdFlag, packetSn)
    }

    /**
     * 处理解析出的一包数据
     * @param functionCode 功能码
     * @param bleSlegpIndex 包序号
     * @param hasMorePackage 包标识位bit1，后面是否还有包
     * @param bleNeedResponseFlag 是否需要回复接收情况
     * @param completeData 去掉帧头后的数据
     */
    abstract fun workReceiveData(functionCode: Byte, bleSlegpIndex: Int, hasMorePackage: Boolean, bleNeedResponseFlag: Boolean, completeData: List<Byte>)

    // 上一次发送数据的时间，用于心跳包
    var mLastSendTimeStamp = 0L

    /**
     * State shared by every manager in the process: one send/receive queue and its consumer
     * thread, the connection count, the frame limits, the huge-data model and the file reassembly
     * buffers.
     */
    companion object {
        // 连接数加一，首次连接时启动消息队列处理线程
        fun onConnect() {
            // Each connected message from either handler counts once. Only the first starts the
            // consumer, which takes triples and routes each one to the manager stored in it.
            mConnectNum++
            if (mThreadRunning) return
            mThreadRunning = true
            thread {
                while (mThreadRunning) {
                    // take blocks while the queue is empty, so the loop notices mThreadRunning
                    // turning false only after the next entry arrives.
                    val (flag, data, manager) = mArrayBlockingQueue.take()
                    when (flag) {
                        FLAG_SEND -> manager?.sendDataTruly(data as SendDataModel)
                        FLAG_RECEIVE -> manager?.analysisReceiveData(data as ByteArray)
                    }
                }
            }
        }

        fun onDisconnect() {
            mConnectNum --
            if (mConnectNum == 0) {
                mThreadRunning = false
                // The entry with flag 0 wakes take; it matches neither branch, so the loop
                // rechecks mThreadRunning and exits. Example: two links connect (count 2), one
                // drops (count 1, thread keeps running), then the other drops (count 0, thread
                // ends).
                mArrayBlockingQueue.add(Triple(0, Any(), null))
            }
        }



        private const val FLAG_SEND = 1
        private const val FLAG_RECEIVE = 2
        private const val DEFAULT_SEND_INTERVAL = 200L
        /**
         * Together with RESEND_DELAY, a send that needs confirmation gives up after 10 writes with
         * 50 ms waits.
         */
        private const val RESEND_TIME = 10
        private const val RESEND_DELAY = 50L
        private val SPP_SERVICE_UUID = UUID.fromString("0000FD35-0000-1000-8000-00805f9b34fb")
        // 蓝牙开启超时时间
        const val BLUETOOTH_ENABLE_TIMEOUT = 6
        // 等待蓝牙开启超时的时间间隔
        const val BLUETOOTH_ENABLE_DELAY_INTERVAL = 100L
        // 默认的SPP MTU大小
        const val BLUETOOTH_DEFAULT_MAX_SPP_MTU_SIZE = 990
        // SPP通道心跳间隔
        const val SPP_HEARTBEAT_INTERVAL = 30

        /**
         * welink帧格式（帧头FRAME_HEAD_LENGTH个字节，后面是数据）：
         * 第1字节：0xEE标识
         * 第2字节：数据长度低8位
         * 第3字节：功能码
         * 第4字节：bit0 响应包，bit1 后面还有包，bit2 需要回复接收情况，bit3 重发，bit4 ~ bit7 数据长度高4位
         * 第5字节：包序号
         */
        const val HEADER_IDENTIFY: Byte = 0xEE.toByte()
        // ArrayBlockingQueue 类是一个阻塞队列，它常用于实现于消息传递
        internal val mArrayBlockingQueue= ArrayBlockingQueue<Triple<Int, Any, BaseSppManager?>>(1000)    // 声明消息队列
        /**
         * Chooses the write path in finalSendData: true after startServer, false after
         * startClient.
         */
        var mIsDevice = false
        var mIsMTUSet = false
        /**
         * Huge-data transfer state read by both the sender and the receive parser: function code,
         * whether the last frame was confirmed, last package index and bytes sent. Its initial
         * function code -1 is compared against other codes after masking with 0xff.
         */
        var mHugeDataModel: HugeDataModel = HugeDataModel((-1).toByte(), true, -1, 0)

        // 存下连续的包识别时候标识
        private var mHugeDataBuf: MutableList<Byte> = mutableListOf()
        var mContinueSendfunctionCode: Byte = 0
        var mContinueSendwholePackageSizeByteArray = byteArrayOf(0, 0, 0, 0)
        var mContinueSendreceivedPackageSize = 0
        var mContinueSendlastReceivedPackageIndex: Byte = -1

        // 将一包连续的存入，让其初始化
        private var isStorageFileSize = false


        // 连接后重新设置为 MTU - FRAME_HEAD_LENGTH
        private var DATA_MAX_LENGTH = 15
        /**
         * Header size used by all framing. DATA_MAX_LENGTH starts at 15 and is replaced by the MTU
         * minus this value on each connection.
         */
        private var FRAME_HEAD_LENGTH = 5
        /**
         * Function code whose frames workCompleteData collects in mHugeDataBuf instead of
         * delivering them one by one.
         */
        private var SET_FILE_TRANSPORT_FUN: Byte = 112

        // socket线程发给Handler的消息类型
        const val SERVER_MSG_THREAD_RECEIVE_DATA = 0x1000 // 当前收到数据的消息
        const val SERVER_MSG_THREAD_INTERRUPTED = 0x1100 // 服务端消息线程退出的消息
        const val SERVER_CLIENT_SOCKET_CONNECTED = 0x3000 // 服务端accept客户端连接的消息
        const val SERVER_CLIENT_SOCKET_DISCONNECTED = 0x3001 // 服务端丢失客户端连接的消息
        const val CLIENT_MSG_THREAD_RECEIVE_DATA = 0x2000 // 当前收到数据的消息
        const val CLIENT_MSG_THREAD_INTERRUPTED = 0x2100 // 客户端消息线程退出的消息
        const val SPP_RECEIVED_FILE = 0x5001

        // 响应包中的接收状态：0成功，1失败
        const val VALUE_RECEIVER_SUCCESS: Byte = 0
        /**
         * Second payload byte of a response frame; workCompleteData treats any value other than
         * VALUE_RECEIVER_SUCCESS as a failure.
         */
        const val VALUE_RECEIVER_ERROR: Byte = 1

        const val OBREVO_VERSION: Byte = 0x10
        private var mConnectNum = 0
        /**
         * Read by the consumer loop on each pass; onConnect and onDisconnect are its only writers
         * here.
         */
        internal var mThreadRunning = false
    }

}
