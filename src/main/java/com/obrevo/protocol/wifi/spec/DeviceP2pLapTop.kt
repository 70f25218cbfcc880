/*
 * Runs a two-way command link with a remote peer on top of the inherited P2pSocketManager,
 * encoding outgoing commands and decoding incoming ones by a one-byte function code. Incoming data
 * arrives through workReceiveData. Some codes have a fixed layout that is parsed on the spot and
 * handed to a callback field. Others go to workLongData, which joins numbered packets into frames
 * for shared model objects such as AppRemindInfoModel. Callbacks must be registered through the
 * onReport methods before data arrives, and registering a long-data callback also resets that
 * model's buffer and packet index. Every public method returning Boolean first checks the
 * inherited mIsSocketConnected and mIsMTUSet flags and returns false without sending when either
 * is unset.
 */
package com.obrevo.protocol.wifi.spec

import android.content.Context
import android.view.KeyEvent
import android.view.MotionEvent
import com.obrevo.protocol.model.APPRemindInfo
import com.obrevo.protocol.model.AppRemindInfoModel
import com.obrevo.protocol.model.CastControlInfo
import com.obrevo.protocol.model.CastControlInfoModel
import com.obrevo.protocol.model.ContinueSendInfoModel
import com.obrevo.protocol.model.FileModel
import com.obrevo.protocol.model.P2pInfo
import com.obrevo.protocol.model.PointerInfo
import com.obrevo.protocol.model.SendDataModel
import com.obrevo.protocol.model.TcpMotionEventModel
import com.obrevo.protocol.model.base.BaseDataModel
import com.obrevo.protocol.model.base.DynamicLongDataFeature
import com.obrevo.protocol.model.base.LongDataFeature
import com.obrevo.protocol.model.base.SteadyLongDataFeature
import com.obrevo.protocol.utils.DataTransformUtil
import com.obrevo.protocol.utils.FileTransfer
import com.obrevo.protocol.utils.LogUtil
import com.obrevo.protocol.utils.Md5Util
import java.io.File
import java.io.FileInputStream
import java.io.OutputStream
import sdk.p2p.core.transport.socket.P2pSocketManager as BaseTcpProtocol

/**
 * Passes the address, port and context straight to the base socket manager. The remaining state
 * lives in the nullable callback fields below and in the model objects that workLongData fills.
 */
class DeviceP2pLapTop(mIpAddress: String?, mPort: Int, mContext: Context) :
    BaseTcpProtocol(mIpAddress, mPort, mContext) {
    /**
     * Callbacks for the branches that decode fixed layouts directly. Each stays null until its
     * onReport method is called, and while it is null the decoded data is dropped.
     */
    private var mReportKeyEventMethod: ((KeyEvent) -> Unit)? = null
    private var mReportFileMethod: ((Byte, String, ByteArray) -> Unit)? = null
    private var mReportTcpDataMethod: ((ByteArray) -> Unit)? = null
    /**
     * Unlike the others, this one is cleared after the first 13-byte P2P info message, so each
     * registration reports at most one message.
     */
    private var mReportP2pInfoMethod: ((P2pInfo) -> Unit)? = null
    private var mReportThumbnailMethod: ((List<Pair<String, ByteArray>>) -> Unit)? = null

    companion object {
        /**
         * Function codes sent as the first field of each command. workReceiveData dispatches on
         * them, and the send methods pass them to sendData.
         */
        private const val SET_APP_REMIND_INFO = 0x65.toByte()
        private const val SET_MOTION_EVENT = 0x75.toByte()
        private const val SET_KEY_EVENT = 0x76.toByte()
        private const val SET_CAST_CONTROL_INFO = 0x77.toByte() //设置投屏控制信息
        private const val SET_THUMBNAIL_INFO = 0x78.toByte() //设置缩略图信息

        private const val SET_FILE_TRANSPORT = 0x70.toByte()
        /**
         * Field widths of the file transport header: one type byte, one name-length byte and four
         * size bytes.
         */
        private const val FILE_TYPE_SIZE_LENGTH = 1
        private const val FILE_NAME_SIZE_LENGTH = 1
        private const val FILE_SIZE_LENGTH = 4
        // declared after the sizes it is made of, which a const val must follow
        private const val FILE_HEAD_SIZE = 1 + FILE_NAME_SIZE_LENGTH + FILE_SIZE_LENGTH //文件头大小，包括文件类型、文件名大小所占的1个字节、文件长度所占的4个字节
        /**
         * The 8-byte downTime and eventTime plus four 4-byte ints (action, keyCode, repeatCount,
         * metaState) give 8+8+4*4 = 32. This is the size sendKeyEventToRemote builds and the exact
         * size the SET_KEY_EVENT branch requires.
         */
        private const val KEY_EVENT_SIZE = 32 //按键事件所有字节和
        /**
         * 1 flag byte + 6 bytes shown as colon-joined hex + 4 bytes shown as dotted decimals + 2
         * bytes read as a big-endian number = 13, matching the GET_P2P_INFO parse.
         */
        private const val P2P_INFO_SIZE = 13  //P2P连接信息所有字节和

        /**
         * The 2-byte item count plus the first item's 1-byte name length and 3-byte content
         * length. Shorter thumbnail data is ignored.
         */
        private const val THUMBNAIL_INFO_MIN_SIZE = 6  //缩略图信息最小字节数

        private const val TCP_PURE_DATA = 0x88.toByte() //纯数据
        private const val SET_NOTIFY_SCREEN_ON = 0x53.toByte() //亮灭屏通知

        /**
         * The GET_ codes serve as both requests and replies, and the receive branches tell the two
         * apart by data length.
         */
        private const val GET_P2P_INFO = 0x08.toByte() //获取P2P连接信息
        private const val GET_CONTINUE_SEND_INFO = 0x3c.toByte() //断点续传信息

    }

    /**
     * Appends one packet of a multi-packet command to the feature's buffer and reports each
     * completed frame through feature.mMethod. The buffer, the last packet index and the callback
     * all live on the feature object passed in. Returns false when the packet is out of order or
     * building a frame throws IndexOutOfBoundsException, which makes workReceiveData send an error
     * response when one is requested.
     */
    private fun <T : BaseDataModel> workLongData(
        dataPacketIndex: Int, isSubPacket: Boolean, data: List<Byte>, longDataFeature: LongDataFeature<T>
    ): Boolean {
        //缓存凑满一帧时回调上层，最后一个包的最后一个字节表示整条命令结束
        fun <T : BaseDataModel> workFrameData(
            feature: LongDataFeature<T>, isSubPacket: Boolean, data: List<Byte>, index: Int
        ): Boolean {
            // A frame is complete exactly when the buffer holds frameSize bytes. The check runs
            // after every appended byte, so one packet may complete several frames or none.
            if (feature.mByteArrayBuff?.size == feature.frameSize) {
                // The command ends only on the last byte of a packet that is not marked as a
                // sub-packet. For example, with a 5-byte packet isFinish can be true only at index
                // 4.
                val isFinish = !isSubPacket && index == data.size - 1
                feature.mByteArrayBuff?.let { buff ->
                    try {
                        // getInstance turns the buffered bytes into a model. If a malformed frame
                        // makes it read past the buffer, the packet fails here with false.
                        feature.mMethod?.invoke(feature.getInstance(buff), isFinish)
                    } catch (e: IndexOutOfBoundsException) {
                        LogUtil.e("error:${e.message}")
                        return false
                    }
                }
                // The buffer is emptied after each frame so the next frame starts fresh. On the
                // final frame the buffer is dropped and the index set back to -1, the same state
                // the onReport methods set, so the next command must start at packet 0.
                feature.mByteArrayBuff?.clear()
                if (isFinish) {
                    feature.mByteArrayBuff = null
                    feature.mPacketIndex = -1
                }
            }
            return true
        }

        // Packets must arrive in order, each index exactly one more than the last. With
        // mPacketIndex at -1 after a reset, packet 0 passes (0 - -1 = 1), and after 0xff the
        // counter may wrap to 0. A gap or a repeat returns false without touching the buffer.
        if (dataPacketIndex - longDataFeature.mPacketIndex != 1) {
            //判断当前是否是一个完整命令的起始标志,是进行特殊处理
            if (!(dataPacketIndex == 0 && longDataFeature.mPacketIndex == 0xff)) {
                return false
            }
        }
        // The index is recorded before the bytes are processed, so a packet whose frame later
        // fails still counts as received.
        longDataFeature.mPacketIndex = dataPacketIndex
        if (longDataFeature.mByteArrayBuff == null) {
            longDataFeature.mByteArrayBuff = mutableListOf()
        }
        // Fixed-size frames: every byte goes into the buffer and the frame check runs after each
        // one.
        if (longDataFeature is SteadyLongDataFeature<T>) {
            for (i in data.indices) {
                longDataFeature.mByteArrayBuff?.add(data[i])
                if (!workFrameData(longDataFeature, isSubPacket, data, i)) {
                    return false
                }
            }
        } else if (longDataFeature is DynamicLongDataFeature<T>) {
            // Variable-size frames: the first frameConstantSize bytes end with a
            // variableFlagLen-byte field that is handed to setFrameVariableSize, and the frame
            // check runs only on bytes after that point. For example, with frameConstantSize 4 and
            // variableFlagLen 2, buffer positions 2 and 3 are handed over when the fourth byte
            // arrives.
            for (i in data.indices) {
                longDataFeature.mByteArrayBuff?.add(data[i])
                //只有在长度大于最少字节数才进行处理
                val dataSize = longDataFeature.mByteArrayBuff?.size ?: 0
                if (dataSize >= longDataFeature.frameConstantSize) {
                    //判断是否刚好获取变化标志位
                    if (dataSize == longDataFeature.frameConstantSize) {
                        longDataFeature.mByteArrayBuff?.subList(
                            dataSize - longDataFeature.variableFlagLen, dataSize
                        )?.let { longDataFeature.setFrameVariableSize(it) }
                    } else if (!workFrameData(longDataFeature, isSubPacket, data, i)) {
                        return false
                    }
                }
            }
        }
        return true
    }

    //从开始位置发送文件
    private fun sendFileFromStart(filePath: String, isNeedResponse: Boolean) {
        //初次断点续传，断点续传的内容为完整的文件
        val file = File(filePath)
        // Builds one SET_FILE_TRANSPORT command holding the whole file and sends it through
        // sendTcpDataTruly. A missing file, or a path with no name after its last '/', only logs
        // and returns.
        if (!file.exists()) {
            LogUtil.i("Error: sendFileFromStart: filePath[$filePath] not exists!")
            return
        }

        val sendContent = mutableListOf<Byte>()

        var fileName: String? = null
        // The file is read fully into memory here only for its length, and the content is read
        // again further down.
        val fileContentSize = File(filePath).readBytes().size
        // The name is the text after the last '/'. A path ending in '/' or containing no '/'
        // leaves fileName null: "/sdcard/a.txt" gives "a.txt", while "a.txt" gives null.
        val seperatorIndex = filePath.lastIndexOf('/')
        if (seperatorIndex != -1 && filePath.length > seperatorIndex + 1) {
            fileName = filePath.substring(seperatorIndex + 1)
        }
        if (fileName == null) {
            LogUtil.i("Error: sendFileFromStart: filePath[$filePath] is wrong!")
            return
        }
        LogUtil.i("sendFileFromStart: fileContentSize is $fileContentSize, fileName is $fileName")
        mHugeDataModel.reset()
        mHugeDataModel.funcCode = SET_FILE_TRANSPORT
        LogUtil.i("sendFileFromStart: Now send data from start!!")
        //构造sendContent
        sendContent.add(FileModel(fileName).toFileType()) //添加文件类型
        // The name length must fit in one byte. The receiver reads it as 0..255. A name longer
        // than 255 encoded bytes puts a wrong length in the header.
        sendContent.add(fileName.toByteArray().size.toByte()) //添加文件名称长度
        // The layout matches what the SET_FILE_TRANSPORT receive branch parses: type byte, name
        // length, 4-byte size, name, then content. For example, "a.txt" with 10 content bytes
        // gives 1+1+4+5+10 = 21 bytes.
        sendContent.addAll(DataTransformUtil.toByteArray(fileContentSize, FILE_SIZE_LENGTH).toMutableList()) //添加文件长度
        sendContent.addAll(fileName.toByteArray().toMutableList()) //添加文件名称
        sendContent.addAll(File(filePath).readBytes().toMutableList()) //添加文件内容
        LogUtil.i("sendFileFromStart: sendContent size is ${sendContent.size}")

        //真正发送数据
        sendTcpDataTruly(SendDataModel(SET_FILE_TRANSPORT,
            false,
            isNeedResponse,
            sendContent.toByteArray()))
        sendContent.clear()
    }

    //接收到数据之后的具体处理
    override fun workReceiveData(
        functionCode: Byte,
        dataPacketIndex: Int,
        isSubPacket: Boolean,
        isNeedResponse: Boolean,
        data: List<Byte>
    ) {
        //如果需要反馈数据，用一个变量来接收处理结果
        var result = true
        // A Byte formats to two hex digits even when negative, so 0x88 logs as 88. The same text
        // is reused in the unsupported-code log.
        val hexFunCode = String.format("%02x", functionCode)
        LogUtil.i("functionCode is 0x$hexFunCode")
        when (functionCode) {
            // This branch serves both directions. A request carries at most the single
            // function-code byte sent by getContinueSendInfo, and a reply carries the peer's
            // resume data.
            GET_CONTINUE_SEND_INFO -> {
                //长度为0或仅含功能码，表示对端再请求我们的断点续传信息
                if (data.size <= 1) {
                    // The reply is built from the inherited mContinueSend fields: the function
                    // code byte, the whole-package size bytes as stored, a 4-byte received size,
                    // and one last-index byte. It is sent without asking for a response.
                    val sendContent = mutableListOf<Byte>()
                    sendContent.add(mContinueSendfunctionCode)
                    sendContent.addAll(mContinueSendwholePackageSizeByteArray.toMutableList())
                    sendContent.addAll(
                        DataTransformUtil.toByteArray(
                            mContinueSendreceivedPackageSize, 4
                        ).toMutableList()
                    )
                    sendContent.add(mContinueSendlastReceivedPackageIndex)
                    LogUtil.i("received remote ask for continue send info, now send sendContent is :")
                    DataTransformUtil.print(sendContent.toByteArray())
                    sendData(GET_CONTINUE_SEND_INFO, false, false, sendContent.toByteArray())
                } else { //处理对端发过来的断点续传信息
                    LogUtil.i("received remote continue send info")
                    // Replies go through the long-data path, so the callback set by
                    // getContinueSendInfo receives each completed ContinueSendInfoModel frame.
                    result = workLongData(dataPacketIndex, isSubPacket, data, ContinueSendInfoModel)
                }
            }

            // App remind, motion event and cast control data all use the long-data path, and its
            // result decides the response sent at the end.
            SET_APP_REMIND_INFO -> result = workLongData(dataPacketIndex, isSubPacket, data, AppRemindInfoModel)

            SET_MOTION_EVENT -> {
                LogUtil.i("SET_MOTION_EVENT=======data is ====")
                result = workLongData(dataPacketIndex, isSubPacket, data, TcpMotionEventModel)
            }

            SET_KEY_EVENT -> {
                LogUtil.i("SET_KEY_EVENT=======data is ====")
                DataTransformUtil.print(data)
                // Any length other than 32 is dropped and result stays true. Offsets are downTime
                // 0-7, eventTime 8-15, action 16-19, keyCode 20-23, repeatCount 24-27 and
                // metaState 28-31, the order sendKeyEventToRemote writes.
                if (data.size == KEY_EVENT_SIZE) {
                    var pos = 0
                    val downTime = DataTransformUtil.toLong(data.subList(pos, pos + 8))
                    pos += 8
                    val eventTime = DataTransformUtil.toLong(data.subList(pos, pos + 8))
                    pos += 8
                    val action = DataTransformUtil.toInt(data.subList(pos, pos + 4))
                    pos += 4
                    val keyCode = DataTransformUtil.toInt(data.subList(pos, pos + 4))
                    pos += 4
                    val repeatCount = DataTransformUtil.toInt(data.subList(pos, pos + 4))
                    pos += 4
                    val metaState = DataTransformUtil.toInt(data.subList(pos, pos + 4))
                    //构造keyEvent
                    val keyEvent = KeyEvent(downTime, eventTime, action, keyCode, repeatCount, metaState)
                    mReportKeyEventMethod?.invoke(keyEvent)
                }
            }

            SET_CAST_CONTROL_INFO -> {
                LogUtil.i("SET_CAST_CONTROL_INFO=======data is ====")
                DataTransformUtil.print(data)
                result = workLongData(dataPacketIndex, isSubPacket, data, CastControlInfoModel)
            }

            SET_THUMBNAIL_INFO -> {
                LogUtil.i("SET_THUMBNAIL_INFO=======data is ====")
                DataTransformUtil.print(data)
                // mutableMapOf keeps insertion order, so the reported list follows the first
                // occurrence of each name. Because of putIfAbsent, a repeated name keeps its first
                // content.
                val thumbnailMap = mutableMapOf<String, ByteArray>()
                //按照格式对收到的数据进行理解
                //判断长度是否符合最小字节数
                if (data.size >= THUMBNAIL_INFO_MIN_SIZE) {
                    //前两个字节为实际发送的圈选列表个数
                    val realCircleNum = DataTransformUtil.toInt(data.subList(0, 2))
                    // startPos runs 2 bytes behind each item, whose header starts at startPos + 2
                    // after the count field. Trace with one item named "ab" and 3 content bytes
                    // (11 bytes in all): headEnd is 6, the name length data[2] is 2, the content
                    // length from data[3..5] is 3, nameEnd is 8 and contentEnd is 11. startPos
                    // then becomes 4+2+3 = 9, so a next item's header would start at 11.
                    var startPos = 0
                    if (realCircleNum > 0) {
                        //解析每个圈选列表
                        repeat(realCircleNum) {
                            val headEnd = startPos + THUMBNAIL_INFO_MIN_SIZE
                            // A truncated header or body returns from workReceiveData altogether.
                            // Nothing is reported, items already parsed are discarded, and no
                            // response is sent even if one was requested.
                            if (data.size < headEnd) {
                                LogUtil.e("Error: 1 data.size < $headEnd, now return!!!")
                                return
                            }
                            //获取缩略图名称长度
                            val circleIconNameLen = data[startPos + 2].toInt() and 0xFF //1字节  0-255
                            //获取缩略图文件内容长度
                            val circleIconContentLen = DataTransformUtil.toInt(
                                data.subList(startPos + 3, headEnd)
                            )  //3字节 最大2^24 16.7M
                            LogUtil.i(
                                "thumbnailNameSize is $circleIconNameLen," +
                                        "thumbnailContentSize is $circleIconContentLen"
                            )
                            val nameEnd = headEnd + circleIconNameLen
                            val contentEnd = nameEnd + circleIconContentLen
                            if (data.size < contentEnd) {
                                LogUtil.e("Error: 2 data.size < $contentEnd, now return!!!")
                                return
                            }
                            //根据对应的长度获取缩略图名称和内容
                            val circleIconName = DataTransformUtil.toUTF8String(data.subList(headEnd, nameEnd))
                            val circleIconContent = data.subList(nameEnd, contentEnd).toByteArray()
                            startPos += 4 + circleIconNameLen + circleIconContentLen
                            thumbnailMap.putIfAbsent(circleIconName, circleIconContent)
                        }
                    }
                    //生成列表回调给上层处理
                    mReportThumbnailMethod?.invoke(thumbnailMap.toList())
                }
            }

            SET_FILE_TRANSPORT -> {
                // The header holds the type byte at 0, the name length at 1 and the big-endian
                // content length at 2-5, followed by the name and the content. Shorter data is
                // ignored and result stays true.
                if (data.size >= FILE_HEAD_SIZE) {
                    //获取文件名字长度
                    val fileNameLength = data[FILE_TYPE_SIZE_LENGTH].toInt() and 0xFF
                    //获取文件内容长度 4字节
                    val fileContentLength = ((data[FILE_TYPE_SIZE_LENGTH + FILE_NAME_SIZE_LENGTH].toInt() and 0xFF) shl 24
                            ) or ((data[FILE_TYPE_SIZE_LENGTH + FILE_NAME_SIZE_LENGTH + 1].toInt() and 0xFF) shl 16
                            ) or ((data[FILE_TYPE_SIZE_LENGTH + FILE_NAME_SIZE_LENGTH + 2].toInt() and 0xFF) shl 8
                            ) or (data[FILE_TYPE_SIZE_LENGTH + FILE_NAME_SIZE_LENGTH + 3].toInt() and 0xFF)

                    LogUtil.i(
                        "fileNameLength is $fileNameLength," +
                                " fileContentLength is $fileContentLength, data.size is ${data.size}"
                    )

                    // The message must hold exactly one file: name length 5 and content length 10
                    // need data.size 6+5+10 = 21. A length with its top bit set decodes as
                    // negative and is refused here. Returning also skips the response step.
                    if (fileContentLength < 0 || data.size != FILE_HEAD_SIZE + fileNameLength + fileContentLength) {
                        LogUtil.e("file data size is wrong")
                        return
                    }
                    //匹配相关名称的数据
                    val fileName = DataTransformUtil.toUTF8String(
                        data.subList(FILE_HEAD_SIZE, FILE_HEAD_SIZE + fileNameLength).toByteArray()
                    )
                    LogUtil.i("fileName is $fileName")
                    // The callback gets the raw type byte, the name decoded as UTF-8, and the
                    // content bytes copied into a new array.
                    mReportFileMethod?.invoke(
                        data[0],
                        fileName,
                        data.subList(FILE_HEAD_SIZE + fileNameLength, FILE_HEAD_SIZE + fileNameLength + fileContentLength)
                            .toByteArray()
                    )
                }
            }

            // Only a 1-byte message counts. A zero byte reports status 202 to the inherited
            // listener and any other value reports 201, and setScreenOn sends this same 1-byte
            // form.
            SET_NOTIFY_SCREEN_ON -> {
                if (data.size == 1) { //1字节
                    if (data[0].toInt() and 0xFF == 0x00) {
                        LogUtil.i("收到对端发来的熄屏指令")
                        mOnTcpStatusChangeListener?.statusChange(202)
                    } else {
                        LogUtil.i("收到对端发来的亮屏指令")
                        mOnTcpStatusChangeListener?.statusChange(201)
                    }
                }
            }

            // Empty payloads are not reported; any other payload goes to the callback as a byte
            // array.
            TCP_PURE_DATA -> {
                if (data.isNotEmpty()) {
                    mReportTcpDataMethod?.invoke(data.toByteArray())
                }
            }

            // Decoded only at exactly 13 bytes. Byte 0 gives true only when it equals 1, bytes 1-6
            // become two-digit hex joined by ':', bytes 7-10 become unsigned decimals joined by
            // '.', and bytes 11-12 form a big-endian number, so 0x1F, 0x90 gives 8080.
            GET_P2P_INFO -> {
                if (data.size == P2P_INFO_SIZE) {
                    //发送到应用层进行处理
                    if (mReportP2pInfoMethod != null) {

                        mReportP2pInfoMethod?.invoke(
                            P2pInfo(
                                (data[0].toInt() == 1), //1字节
                                (1..6).map { String.format("%02x", data[it]) }.joinToString(":"), //6字节
                                (7..10).map { data[it].toInt().and(0xFF).toString() }.joinToString("."), //4字节
                                ((data[11].toInt() and 0xFF) shl 8) or (data[12].toInt() and 0xFF) //2字节
                            )
                        )
                    }
                    // The callback is cleared after any 13-byte message, even when none was
                    // registered, so later messages are dropped until onReportP2pInfo is called
                    // again.
                    mReportP2pInfoMethod = null
                }
            }

            else -> {
                // An unknown code turns the response into an error when one is requested.
                LogUtil.e("This functionCode in hex $hexFunCode is not support yet !!")
                result = false
            }
        }
        //判断是否反馈
        if (isNeedResponse) {
            if (result) {
                responseReceivedSuccess(functionCode, dataPacketIndex)
            } else {
                responseReceivedError(functionCode, dataPacketIndex)
            }
        }
    }

///////////////////////// 对外接口 ////////////////////////////

    //通知设备应用提醒消息
    fun onReportAppInfo(appRemindInfoMethod: (AppRemindInfoModel, Boolean) -> Unit) {
        // The model object holds the callback, buffer and index that workLongData uses. A null
        // buffer and index -1 make the next command start cleanly at packet 0, and the other
        // long-data registrations do the same reset.
        AppRemindInfoModel.mMethod = appRemindInfoMethod
        AppRemindInfoModel.mByteArrayBuff = null
        AppRemindInfoModel.mPacketIndex = -1
    }

    //通知设备触摸事件
    fun onReportMotionEvent(tcpMotionEventMethod: (TcpMotionEventModel, Boolean) -> Unit) {
        TcpMotionEventModel.mMethod = tcpMotionEventMethod
        TcpMotionEventModel.mByteArrayBuff = null
        TcpMotionEventModel.mPacketIndex = -1
    }

    //通知设备投屏控制方法
    fun onReportCastControlInfo(reportCastControlMethod: (CastControlInfoModel, Boolean) -> Unit) {
        CastControlInfoModel.mMethod = reportCastControlMethod
        CastControlInfoModel.mByteArrayBuff = null
        CastControlInfoModel.mPacketIndex = -1
    }

    //通知设备按键事件方法
    fun onReportKeyEvent(rePortKeyEventMethod: (KeyEvent) -> Unit) {
        // Plain callback fields are simply stored and take effect for the next message with that
        // code.
        mReportKeyEventMethod = rePortKeyEventMethod
    }

    //通知设备传输文件
    fun onReportFile(rePortFileMethod: (Byte, String, ByteArray) -> Unit) {
        mReportFileMethod = rePortFileMethod
    }

    //通知设备接收TCP数据方法
    fun onReportTcpData(reportTcpDataMethod: (ByteArray) -> Unit) {
        mReportTcpDataMethod = reportTcpDataMethod
    }

    //通知设备接收p2p相关信息方法
    fun onReportP2pInfo(reportP2pMethod: (P2pInfo) -> Unit) {
        mReportP2pInfoMethod = reportP2pMethod
    }

    //通知设备接收缩略图信息方法
    fun onReportThumbnail(reportThumbnailMethod: (List<Pair<String, ByteArray>>) -> Unit) {
        mReportThumbnailMethod = reportThumbnailMethod
    }

    //通知设备获取文件断点续传信息方法
    fun getContinueSendInfo(functionCode: Byte, continueSendInfoMethod: (ContinueSendInfoModel, Boolean) -> Unit): Boolean {
        // The callback is registered with a fresh buffer before the request goes out, so the
        // reply's packets start from index 0. The request's only payload byte is functionCode,
        // which the peer's GET_CONTINUE_SEND_INFO branch treats as a request because data.size <=
        // 1.
        if (!mIsSocketConnected || !mIsMTUSet) {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            return false
        }
        ContinueSendInfoModel.mMethod = continueSendInfoMethod
        ContinueSendInfoModel.mByteArrayBuff = null
        ContinueSendInfoModel.mPacketIndex = -1
        sendData(GET_CONTINUE_SEND_INFO, false, false, byteArrayOf(functionCode)) //发送给对端获取断电续传信息
        return true
    }

    //客户端通知设备当前屏幕状态
    fun setScreenOn(screenOn: Boolean): Boolean {
        // Once the checks pass, one byte is sent: 0x01 for on and 0x00 for off, which is what the
        // SET_NOTIFY_SCREEN_ON branch reads.
        if (!mIsSocketConnected || !mIsMTUSet) {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            return false
        }
        //发送屏幕状态
        sendData(
            SET_NOTIFY_SCREEN_ON, false, false, ByteArray(1) { if (screenOn) (0x01).toByte() else (0x00).toByte() }
        ) //发送给设备，通知当前屏幕状态
        return true
    }

    //发送TCP数据到远端
    fun sendTcpData(data: ByteArray): Boolean {
        if (!mIsSocketConnected || !mIsMTUSet) {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            return false
        }
        // The bytes are sent as-is under TCP_PURE_DATA, and the peer reports them only if they are
        // non-empty.
        sendData(TCP_PURE_DATA, false, false, data)
        return true
    }

    //设置app相关提醒信息
    fun setAPPRemindInfo(infoType: Byte, infoContent: String): Boolean {
        if (!mIsSocketConnected || !mIsMTUSet) {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            return false
        }
        // The payload layout comes from APPRemindInfo.toSendCommand, and the peer decodes it
        // through AppRemindInfoModel in workLongData.
        val appRemindInfo = APPRemindInfo(infoType, infoContent)
        //发送APP提醒信息
        sendData(SET_APP_REMIND_INFO, false, false, appRemindInfo.toSendCommand())
        return true
    }

    /**
     * @param filePath 需要传输文件所在的路径
     * @param isNeedResponse 文件传输是否需要响应
     * @param isContinueSend 是否需要断点续传
     */
    fun setFileTransport(filePath: String, isNeedResponse: Boolean, isContinueSend: Boolean): Boolean {
        if (!mIsSocketConnected || !mIsMTUSet) {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            return false
        }
        if (!File(filePath).exists()) {
            LogUtil.i("Error: setFileTransport: filePath[$filePath] not exists!")
            return false
        }

        val sendContent = mutableListOf<Byte>()

        val file = File(filePath)
        // The Long length is narrowed to Int. Here it is only logged, since sendFileFromStart
        // measures the file again.
        val fileContentSize = file.length().toInt()
        var isGetContinueSendInfo = false
        val fileName: String? = file.name
        if (fileName == null) {
            LogUtil.i("Error: setFileTransport: filePath[$filePath] is wrong!")
            return false
        }
        LogUtil.i("setFileTransport: fileContentSize is $fileContentSize, fileName is $fileName")
        // Resume mode asks the peer for its resume info and then polls. The callback ignores the
        // received model: on every frame reported it sets isGetContinueSendInfo and sends the
        // whole file from the start.
        if (isContinueSend) {//传输方式为断点续传
            //设置发送方法还有接收对端回复的断点续传信息
            getContinueSendInfo(SET_FILE_TRANSPORT) { _, _ ->
                isGetContinueSendInfo = true
                sendContent.clear()
                sendFileFromStart(filePath, isNeedResponse)
            }
            // Waits at most 100 sleeps of 30 ms, about 3 seconds, for the callback, and returns
            // false if it never fires.
            var retryTimes = 0
            val maxRetryTimes = 100
            val perSleepSize = 30L
            // Because of the post-increment, a loop that gets no reply stops with retryTimes at
            // 101, which the check below treats as a timeout.
            while (!isGetContinueSendInfo && retryTimes++ < maxRetryTimes) {
                Thread.sleep(perSleepSize)
                LogUtil.i("setFileTransport: wait for isGetContinueSendInfo, retryTimes is $retryTimes")
            }
            if (retryTimes >= maxRetryTimes) {
                LogUtil.e("Error: setFileTransport: we do not receive the remote's response of ContinueSendInfo, now stop send data")
                return false
            }
        } else { //非断点续传，从头发送文件
            sendFileFromStart(filePath, isNeedResponse)
        }
        return true
    }

    //极速文件传输方式，对端不响应
    fun fastSendFile(filePath: String): Boolean {
        // Writes straight to the socket stream instead of going through sendData. It sends first
        // the FileTransfer info command, then the raw file in chunks of up to 65000 bytes, with no
        // per-chunk header and no response.
        if (!mIsSocketConnected || !mIsMTUSet) {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            return false
        }
        val MAX_TRANSPORT_PACK_SIZE = 65000
        val file = File(filePath)
        if (!file.exists()) {
            LogUtil.i("Error: sendFileFast: filePath[$filePath] not exists!")
            return false
        }
        val fileTransfer = FileTransfer()
        fileTransfer.fileSize = file.length()
        fileTransfer.fileType = (-1).toByte() //极速文件传输的时候，使用-1
        // The whole file is hashed before sending, so it is read twice.
        fileTransfer.md5 = Md5Util.getMd5(file)
        fileTransfer.fileName = file.name
        LogUtil.i("fileName is ${fileTransfer.fileName}, fileType is ${fileTransfer.fileType},fileTransfer.md5 is ${fileTransfer.md5}, fileSize is ${fileTransfer.fileSize}")
        val sendFileInfoCmd = fileTransfer.toSendFileInfoCommand()

        // toSendFileInfoCommand can return null, and then nothing is written.
        if (sendFileInfoCmd == null) {
            LogUtil.e("fileInfoFlag is null, please check again!")
            return false
        }
        var inputStream: FileInputStream? = null
        try {
            inputStream = FileInputStream(filePath)
            val buffer = ByteArray(MAX_TRANSPORT_PACK_SIZE)
            var size = -1
            var hadReadLen: Long = 0
            // mIsDevice selects the server's stream. Otherwise the client stream is used, and
            // mLastSendTimeStamp is stamped before and after the writes.
            val outputStream: OutputStream?
            if (mIsDevice) {
                //服务端发送
                outputStream = getServerOutStream()
            } else {
                //当前发送的时间
                mLastSendTimeStamp = System.currentTimeMillis()
                outputStream = getClientOutStream()
            }
            outputStream?.write(sendFileInfoCmd, 0, sendFileInfoCmd.size)
            // Only the bytes actually read are written, so a 130001-byte file read in full chunks
            // goes out as 65000, 65000 and 1.
            while (inputStream.read(buffer).also { size = it } != -1) {
                outputStream?.write(buffer, 0, size)
                hadReadLen += size
                val percent = (hadReadLen * 100) / fileTransfer.fileSize
            }
            LogUtil.i("文件发送完毕")
            outputStream?.flush()
            //发送结束的时间
            if (!mIsDevice) {
                mLastSendTimeStamp = System.currentTimeMillis()
            }
        } catch (e: Exception) {
            // An I/O failure is logged and the method returns false. The input stream is closed
            // in every case.
            e.printStackTrace()
            return false
        } finally {
            inputStream?.close()
        }
        return true
    }

    //发送触摸事件给远端
    fun sendMotionEventToRemote(motionEvent: MotionEvent): Boolean {
        if (!mIsSocketConnected || !mIsMTUSet) {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            return false
        }
        LogUtil.i("send motionEvent is $motionEvent")
        //组装motionEvent
        val sendContent = mutableListOf<Byte>()
        // The fixed part is 57 bytes. It holds downTime and eventTime at 8 bytes each, then ten
        // 4-byte ints (action, metaState, buttonState, xPrecision and yPrecision as float bits,
        // deviceId, edgeFlags, source, a zero, flags), then a 1-byte pointer count.
        sendContent.addAll(
            DataTransformUtil.toByteArray(motionEvent.downTime, 8).toMutableList()
        )
        sendContent.addAll(
            DataTransformUtil.toByteArray(motionEvent.eventTime, 8).toMutableList()
        )
        sendContent.addAll(
            DataTransformUtil.toByteArray(motionEvent.action, 4).toMutableList()
        )
        sendContent.addAll(
            DataTransformUtil.toByteArray(motionEvent.metaState, 4).toMutableList()
        )
        sendContent.addAll(
            DataTransformUtil.toByteArray(motionEvent.buttonState, 4).toMutableList()
        )
        sendContent.addAll(
            DataTransformUtil.toByteArray(motionEvent.xPrecision.toBits(), 4).toMutableList()
        )
        sendContent.addAll(
            DataTransformUtil.toByteArray(motionEvent.yPrecision.toBits(), 4).toMutableList()
        )
        sendContent.addAll(DataTransformUtil.toByteArray(motionEvent.deviceId, 4).toMutableList())
        sendContent.addAll(DataTransformUtil.toByteArray(motionEvent.edgeFlags, 4).toMutableList())
        sendContent.addAll(DataTransformUtil.toByteArray(motionEvent.source, 4).toMutableList())
        sendContent.addAll(
            DataTransformUtil.toByteArray(0, 4).toMutableList()
        )
        sendContent.addAll(DataTransformUtil.toByteArray(motionEvent.flags, 4).toMutableList())
        // The pointer count is cut to one byte, so a count above 255 would wrap.
        sendContent.add(motionEvent.pointerCount.toByte())

        //组装pointer
        if (motionEvent.pointerCount > 0) {
            LogUtil.i("motionEvent.pointerCount is ${motionEvent.pointerCount}")
            repeat(motionEvent.pointerCount) {
                sendContent.addAll(
                    PointerInfo(
                        motionEvent.getPointerId(it),
                        motionEvent.getToolType(it),
                        motionEvent.getX(it),
                        motionEvent.getY(it),
                        motionEvent.getPressure(it),
                        motionEvent.getSize(it),
                        motionEvent.getTouchMajor(it),
                        motionEvent.getTouchMinor(it),
                        motionEvent.getToolMajor(it),
                        motionEvent.getToolMinor(it),
                        motionEvent.getOrientation(it)
                    ).toSendCommand().toMutableList()
                )
            }
        }

        sendData(SET_MOTION_EVENT, false, false, sendContent.toByteArray())
        sendContent.clear()
        return true
    }

    //发送按键数据给远端
    fun sendKeyEventToRemote(keyEvent: KeyEvent): Boolean {
        if (!mIsSocketConnected || !mIsMTUSet) {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            return false
        }
        LogUtil.i("send keyEvent is $keyEvent")
        //组装keyEvent
        val sendContent = mutableListOf<Byte>()
        // Written in the same 32-byte order that the SET_KEY_EVENT receive branch decodes.
        sendContent.addAll(
            DataTransformUtil.toByteArray(keyEvent.downTime, 8).toMutableList()
        )
        sendContent.addAll(
            DataTransformUtil.toByteArray(keyEvent.eventTime, 8).toMutableList()
        )
        sendContent.addAll(
            DataTransformUtil.toByteArray(keyEvent.action, 4).toMutableList()
        )
        sendContent.addAll(
            DataTransformUtil.toByteArray(keyEvent.keyCode, 4).toMutableList()
        )
        sendContent.addAll(
            DataTransformUtil.toByteArray(keyEvent.repeatCount, 4).toMutableList()
        )
        sendContent.addAll(
            DataTransformUtil.toByteArray(keyEvent.metaState, 4).toMutableList()
        )

        sendData(SET_KEY_EVENT, false, false, sendContent.toByteArray())
        sendContent.clear()
        return true
    }

    //发送投屏的控制信息给远端
    fun sendCastControlInfo(castControlInfo: CastControlInfo): Boolean {
        if (!mIsSocketConnected || !mIsMTUSet) {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            return false
        }
        LogUtil.i("send castControlInfo is $castControlInfo")
        // The payload layout comes from CastControlInfo.toSendCommand, and the peer parses it
        // through CastControlInfoModel.
        sendData(SET_CAST_CONTROL_INFO, false, false, castControlInfo.toSendCommand())
        return true
    }

    //发送P2P相关的连接信息
    fun sendP2pInfo(p2pInfo: P2pInfo): Boolean {
        if (!mIsSocketConnected || !mIsMTUSet) {
            LogUtil.e("sendP2pInfo Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            return false
        }

        // The peer decodes this only when toSendCommand yields exactly 13 bytes.
        sendData(GET_P2P_INFO, false, false, p2pInfo.toSendCommand())
        return true
    }

    //发送缩略图的相关信息
    fun sendThumbnailInfo(thumbnailList: List<Pair<String, ByteArray>>): Boolean {
        if (!mIsSocketConnected || !mIsMTUSet) {
            LogUtil.e("sendThumbnailInfo Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            return false
        }

        //组装数据
        val sendContent = mutableListOf<Byte>()
        //2字节发送的圈选列表个数
        sendContent.addAll(
            DataTransformUtil.toByteArray(thumbnailList.size, 2)
                .toMutableList()
        )
        // Each item is written as a 1-byte name length, a 3-byte content length, the name, then
        // the content. Names longer than 255 encoded bytes or content of 2^24 bytes or more are
        // truncated in the header.
        for (item in thumbnailList) {
            //1字节 thumbnail名称长度 小于255
            sendContent.add(item.first.toByteArray().size.toByte())
            //3字节 thumbnail内容长度 最大是2^24 16.7M
            sendContent.addAll(
                DataTransformUtil.toByteArray(item.second.size, 3)
                    .toMutableList()
            )
            //循环载入circle名称
            sendContent.addAll(item.first.toByteArray().toMutableList())
            //循环载入circle内容
            sendContent.addAll(item.second.toMutableList())
        }
        // The layout matches the SET_THUMBNAIL_INFO parse. For example, one item "ab" with 3
        // content bytes gives 2+1+3+2+3 = 11 bytes.
        LogUtil.i("sendThumbnailInfo: ")
        DataTransformUtil.print(sendContent.toByteArray())
        sendData(SET_THUMBNAIL_INFO, false, false, sendContent.toByteArray())
        sendContent.clear()
        return true
    }

    /**
     * This and the following methods are thin wrappers over the base socket manager's server,
     * client, MTU and UDP calls, and they do no connection checks of their own.
     */
    fun startServer(fileStorePath: String) {
        startTcpServer(fileStorePath)
    }

    fun stopServer() {
        stopTcpServer()
    }

    fun connectServerSocket(fileStorePath: String) {
        connectTcpServerSocket(fileStorePath)
    }

    fun stopClient() {
        stopTcpSilentClient()
    }

    /**
     * The Boolean send methods in this class return false until the inherited mIsMTUSet is true.
     */
    fun setTcpMTU(tcpMtu: Int) {
        setTcpMTUSize(tcpMtu)
    }

    /**
     * UDP data goes straight to the given address, outside the function-code framing and the
     * connection checks used above.
     */
    fun sendUdpDataToRemote(remoteIp: String, remotePort: Int, sendData: ByteArray) {
        sendUdpData(remoteIp, remotePort, sendData)
    }

    /**
     * The callback is passed to startUdpReceive unchanged.
     */
    fun receiveUdpData(remoteIp: String, remotePort: Int, udpReceiveCallBack: (ByteArray) -> Unit) {
        startUdpReceive(remoteIp, remotePort, udpReceiveCallBack)
    }
}
