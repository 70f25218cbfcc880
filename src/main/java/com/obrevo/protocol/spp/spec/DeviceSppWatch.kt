/*
 * Drives one watch over an SPP link. Requests and settings go out through the base class as a
 * one-byte function code plus a payload. workReceiveData dispatches each incoming packet on its
 * function code. Short replies go to one-shot callbacks held in fields. Multi-packet data is
 * rebuilt into frames by workLongData and workFrameData, using state kept on each model's
 * companion object, and the callback gets every frame plus a last-frame flag. Long-data getters
 * reset that state before sending, so a reply must start at packet index 0.
 */
package com.obrevo.protocol.spp.spec

import android.content.Context

import com.obrevo.protocol.model.APPRemindInfo
import com.obrevo.protocol.model.AlarmClock
import com.obrevo.protocol.model.AppRemindInfoModel
import com.obrevo.protocol.model.BloodOxygen
import com.obrevo.protocol.model.BloodOxygenDetectSetting
import com.obrevo.protocol.model.BloodOxygenModel
import com.obrevo.protocol.model.BloodPressure
import com.obrevo.protocol.model.BloodPressureDetectSetting
import com.obrevo.protocol.model.BloodPressureModel
import com.obrevo.protocol.model.CircleMode
import com.obrevo.protocol.model.Contactor
import com.obrevo.protocol.model.ContactorModel
import com.obrevo.protocol.model.ContinueSendInfoModel
import com.obrevo.protocol.model.DoNotDisturbSetting
import com.obrevo.protocol.model.DrinkRemind
import com.obrevo.protocol.model.FeatureSupportModel
import com.obrevo.protocol.model.FemalePhysiologicalCycle
import com.obrevo.protocol.model.FileModel
import com.obrevo.protocol.model.GestureSetting
import com.obrevo.protocol.model.HeartRateDetectSetting
import com.obrevo.protocol.model.HeartRateModel
import com.obrevo.protocol.model.Language
import com.obrevo.protocol.model.MeteorologyInfo
import com.obrevo.protocol.model.RaiseWristScreenOnSetting
import com.obrevo.protocol.model.RemindMode
import com.obrevo.protocol.model.SedentaryRemind
import com.obrevo.protocol.model.SendDataModel
import com.obrevo.protocol.model.SettingDataModel
import com.obrevo.protocol.model.SleepModel
import com.obrevo.protocol.model.SportModel
import com.obrevo.protocol.model.SportTarget
import com.obrevo.protocol.model.StepModel
import com.obrevo.protocol.model.UnitSetting
import com.obrevo.protocol.model.UserInfo
import com.obrevo.protocol.model.WatchDeskTopModel
import com.obrevo.protocol.model.WatchDeskTopSetting
import com.obrevo.protocol.model.WeatherInfo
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
import kotlin.jvm.internal.Ref

import sdk.core.transport.channel.spp.BaseSppManager as BaseSppDevice

/**
 * 每一个对象对应一个手表
 */
class DeviceSppWatch(address: String?, mContext: Context) :
    BaseSppDevice(address, mContext) {

    /**
     * Function codes used in both directions. GET_ codes ask for data, SET_ codes carry settings
     * or transfers, and NOTIFY_ codes are only handled on receipt. Codes of 0x80 and above are
     * written as negative Bytes, so -127 is 0x81 on the wire and -110 is 0x92; the hex log in
     * workReceiveData prints them that way. A getter sends its code, and workReceiveData matches
     * the reply on that same code.
     */
    companion object {
        private const val GET_FEATURE: Byte = 48
        private const val GET_MODEL: Byte = 49
        private const val GET_VERSION: Byte = 50
        private const val GET_BATTERY: Byte = 51
        private const val GET_STEP: Byte = 52
        private const val GET_SPORT: Byte = 53
        private const val GET_HEART_RATE: Byte = 54
        private const val GET_SETTING_DATA: Byte = 55
        private const val GET_SLEEP: Byte = 56
        private const val GET_BLOOD_PRESSURE: Byte = 57
        private const val GET_BLOOD_OXYGEN: Byte = 58
        private const val GET_WATCH_DESKTOP_SETTING_FEATURE: Byte = 59
        private const val GET_CONTINUE_SEND_INFO: Byte = 60
        private const val GET_CONTACTOR_INFO: Byte = 61
        private const val SET_ADD_CONTACTOR: Byte = 87
        private const val SET_DELETE_CONTACTOR: Byte = 88
        private const val SET_FEMALE_PHYSIOLOGICAL_CYCLE: Byte = 89
        private const val SET_METEOROLOGY: Byte = 90
        private const val SET_WEATHER: Byte = 91
        private const val SET_SPORT_TARGET: Byte = 92
        private const val SET_UNIT: Byte = 93
        private const val SET_GESTURE_SWITCH: Byte = 94
        private const val SET_REMIND_MODE: Byte = 95
        private const val SET_TIME: Byte = 96
        private const val SET_LANGUAGE: Byte = 97
        private const val SET_HEART_RATE_DETECT: Byte = 98
        private const val SET_RAISE_WRIST_SCREEN_ON: Byte = 99
        private const val SET_FIND_DEVICE: Byte = 100
        private const val SET_APP_REMIND_INFO: Byte = 101
        private const val SET_BLOOD_PRESSURE_DETECT: Byte = 102
        private const val SET_DO_NOT_DISTURB: Byte = 104
        private const val SET_USER_INFO: Byte = 105
        private const val SET_DRINK_REMIND: Byte = 106
        private const val SET_SEDENTARY_REMIND: Byte = 107
        private const val SET_WATCH_DESKTOP: Byte = 108
        private const val SET_BLOOD_OXYGEN_DETECT: Byte = 109
        private const val SET_RESTORE_FACTORY: Byte = 110
        private const val SET_FILE_TRANSPORT: Byte = 112
        private const val SET_BACKGROUND_PICTURE: Byte = 113
        private const val SET_ALARM_CLOCK: Byte = -127
        private const val SET_NOTIFY_SCREEN_ON: Byte = 83
        private const val NOTIFY_CLOSE_FIND_PHONE: Byte = 84
        private const val NOTIFY_TAKE_PHOTO: Byte = 85
        private const val NOTIFY_EXIT_TAKE_PHOTO: Byte = 86
        private const val NOTIFY_CALL_IN_REJECT: Byte = 103
        private const val NOTIFY_REALTIME_REPORT_BLOOD_PRESSURE: Byte = -112
        private const val NOTIFY_REALTIME_REPORT_HEART_RATE: Byte = -111
        private const val NOTIFY_COMMAND_EXECUTE_RESULT: Byte = -110
        private const val NOTIFY_FIND_PHONE: Byte = -109
        private const val NOTIFY_DIAL: Byte = -108
        private const val NOTIFY_REALTIME_REPORT_BLOOD_OXYGEN: Byte = -107
        /**
         * The head of a file transfer payload is the type byte, the name-length byte and the
         * four-byte content length, 1 + 1 + 4 = 6. The name starts at index 6, and the content
         * follows right after the name.
         */
        private const val FILE_HEAD_SIZE = 6
        private const val FILE_TYPE_SIZE_LENGTH = 1
        private const val FILE_NAME_SIZE_LENGTH = 1
        private const val FILE_SIZE_LENGTH = 4
    }

    /**
     * 获取基本功能的回调
     */
    private var mFeatureMethod: ((FeatureSupportModel) -> Unit)? = null
    /**
     * One-shot reply callbacks. A getter stores its callback here, and the matching branch of
     * workReceiveData calls it once and sets it back to null. A reply with no pending request is
     * therefore dropped. A second request sent before the first reply replaces the earlier
     * callback.
     */
    private var mModelMethod: ((String) -> Unit)? = null
    private var mVersionMethod: ((String) -> Unit)? = null
    /**
     * Unlike the string callbacks, this one is only called and cleared when the reply is exactly
     * one byte. A reply of any other length leaves it pending.
     */
    private var mBatteryMethod: ((Int) -> Unit)? = null
    /**
     * Receives files the watch pushes under SET_FILE_TRANSPORT, as type byte, decoded name and
     * content. It is set through onReportFile and is never cleared after use, so it serves every
     * incoming file until it is replaced.
     */
    private var mReportFileMethod: ((Byte, String, ByteArray) -> Unit)? = null

    /**
     * Adds one received packet of a multi-packet reply to the feature's buffer and hands each
     * finished frame to workFrameData. Returns false when the packet index breaks the sequence or
     * a frame fails to parse, and workReceiveData turns that into an error response. An
     * out-of-order packet is dropped whole, and the buffered bytes and stored index stay
     * unchanged.
     */
    private fun <T : BaseDataModel> workLongData(
        dataPacketIndex: Int,
        isSubPacket: Boolean,
        data: List<Byte>,
        longDataFeature: LongDataFeature<T>
    ): Boolean {
        // Packets must arrive in order: the new index is the stored one plus 1, or 0 right after
        // 255, so the one-byte counter can wrap. After a getter resets the index to -1, only index
        // 0 passes, since 0 - (-1) = 1. A repeated index gives 0 and a skipped one gives 2, and
        // both are rejected.
        return if ((dataPacketIndex - longDataFeature.mPacketIndex) == 1
            || (dataPacketIndex == 0 && longDataFeature.mPacketIndex == 255)
        ) {
            longDataFeature.mPacketIndex = dataPacketIndex

            //初始同用户数据绑定的ByteArray
            if (longDataFeature.mByteArrayBuff == null) {
                // The buffer is created on the first accepted packet and kept across packets,
                // because a frame may start in one packet and end in the next. workFrameData sets
                // it back to null after the last frame.
                longDataFeature.mByteArrayBuff = mutableListOf()
            }

            // Fixed-size frames: each byte is appended and then checked, so a frame is emitted on
            // the exact byte that brings the buffer to frameSize, even in the middle of a packet.
            // A parse failure stops the rest of the packet from being processed.
            if (longDataFeature is SteadyLongDataFeature<*>) {
                //固定长度数据处理
                for (index in data.indices) {
                    longDataFeature.mByteArrayBuff?.add((data[index]))
                    if (!workFrameData(longDataFeature, isSubPacket, data, index)) {
                        return false
                    }
                }
            } else if (longDataFeature is DynamicLongDataFeature<*>) {
                //动态长度数据处理
                @Suppress("UNCHECKED_CAST")
                longDataFeature as DynamicLongDataFeature<T>
                // Variable-size frames: bytes only accumulate until the buffer reaches
                // frameConstantSize. Frame completion is checked against frameSize only from that
                // point on.
                for (index in data.indices) {
                    var byteArraySize: Int
                    longDataFeature.mByteArrayBuff?.add(data[index])
                    byteArraySize = longDataFeature.mByteArrayBuff?.size ?: 0
                    if (byteArraySize >= longDataFeature.frameConstantSize) {
                        // This branch runs exactly once per frame, at the byte that completes the
                        // header. Frame completion is then checked on that byte too, so a frame
                        // whose body length is zero is emitted there.
                        if (byteArraySize == longDataFeature.frameConstantSize) {
                            //拿到了动态长度数据的长度标志组
                            val frameVariableSize = longDataFeature.mByteArrayBuff?.subList(
                                (byteArraySize - longDataFeature.variableFlagLen),
                                byteArraySize
                            )
                            // The last variableFlagLen bytes of the head are passed to
                            // setFrameVariableSize. For example, with frameConstantSize 6 and
                            // variableFlagLen 2, buffer positions 4 and 5 are passed when the
                            // sixth byte arrives. Because the buffer is cleared after each emitted
                            // frame, this happens once per frame.
                            if (frameVariableSize != null) {
                                longDataFeature.setFrameVariableSize(frameVariableSize)
                            }
                        }
                        // Bytes that arrive before the head is complete never reach workFrameData,
                        // so frameSize is only compared after the length from the head has been
                        // applied.
                        if (!workFrameData(longDataFeature, isSubPacket, data, index)) {
                            return false
                        }
                    }
                }
            }
            // true means the packet was accepted in order and every frame that completed in it was
            // handed over without an IndexOutOfBoundsException.
            true
        } else {
            // Out-of-order packet: nothing is buffered, and the caller reports an error if the
            // peer asked for a response.
            false
        }
    }

    /**
     * 发送文件类型+文件名称长度+文件内容长度+文件名称+文件内容
     * filePath是文件完整路径+名称的字符串
     */
    internal fun sendFileFromStart(filePath: String, isNeedResponse: Boolean) {
        // Only logs and returns when the file is missing or the path has no name after a '/'.
        // Callers such as setFileTransport get no failure signal from this method.
        if (!File(filePath).exists()) {
            LogUtil.i("Error: sendFileFromStart: filePath[$filePath] not exists!")
            return
        }

        val sendContent = mutableListOf<Byte>()

        val fileContentSize: Int = File(filePath).readBytes().size
        // The name is the text after the last '/'. '/sdcard/a.bin' gives 'a.bin'. Both 'a.bin' and
        // '/sdcard/' give null, which stops the send.
        val fileName: String? = if (filePath.lastIndexOf('/') != -1) {
            if (filePath.length > filePath.lastIndexOf('/') + 1) {
                filePath.substring(filePath.lastIndexOf('/') + 1)
            } else {
                null
            }
        } else {
            null
        }
        if (fileName == null) {
            LogUtil.i("Error: sendFileFromStart: filePath[$filePath] is wrong!")
            return
        }
        LogUtil.i("sendFileFromStart: fileContentSize is $fileContentSize, fileName is $fileName")

        // The base-class mHugeDataModel is reset and tagged with SET_FILE_TRANSPORT before the
        // send, so any earlier state it held is discarded.
        mHugeDataModel.reset()
        mHugeDataModel.setFuncCode(SET_FILE_TRANSPORT)
        LogUtil.i("sendFileFromStart: Now send data from start!!")
        // Payload order is: type byte from FileModel, name length, 4-byte content length, name
        // bytes, content. This is the layout workReceiveData parses for incoming files. For
        // 'a.bin' with 1000 bytes of content the payload is 1 + 1 + 4 + 5 + 1000 = 1011 bytes.
        sendContent.add(FileModel(fileName).toFileType())
        // The length byte counts the UTF-8 bytes of the name, as written below. A name longer
        // than 255 bytes wraps.
        sendContent.add(fileName.toByteArray(Charsets.UTF_8).size.toByte())
        sendContent.addAll(
            DataTransformUtil.toByteArray(fileContentSize, 4).toMutableList()
        )
        val fileNameByteArray: ByteArray = fileName.toByteArray(Charsets.UTF_8)
        sendContent.addAll(fileNameByteArray.toMutableList())
        // The file is read a second time here for its content; its size came from an earlier read.
        // Each read loads the whole file into memory.
        sendContent.addAll(File(filePath).readBytes().toMutableList())
        LogUtil.i("sendFileFromStart: sendContent size is " + sendContent.size)

        // The payload goes through sendDataTruly rather than sendData, with ignoreMTU false. How
        // the payload is split into packets is left to the base class.
        sendDataTruly(
            SendDataModel(
                SET_FILE_TRANSPORT, false,
                isNeedResponse, sendContent.toByteArray()
            )
        )
        sendContent.clear()
    }

    /**
     * 发送背景图片传输消息体
     * 背景图片信息(2 Byte, 左上角水平坐标) + 背景图片信息(2 Byte, 左上角垂直坐标)
     * + 背景图片信息(1 Byte, 图片格式) + 背景图片信息(3 Byte, 文件大小)
     * + 背景图片文件内容(N Byte, 文件内容)
     * filePath是文件完整路径+名称的字符串
     */
    internal fun sendPictureFromStart(
        filePath: String,
        horizontalPixel: Long,
        verticalPixel: Long, pictureFormatType: Byte, isNeedResponse: Boolean
    ) {
        // Same flow as sendFileFromStart, but under SET_BACKGROUND_PICTURE and with no file name.
        // A missing file is only logged, and the method returns without sending.
        if (!File(filePath).exists()) {
            LogUtil.i("Error: sendPictureFromStart: filePath[$filePath] is wrong!")
            return
        }

        val sendContent = mutableListOf<Byte>()

        val fileContentSize: Int = File(filePath).readBytes().size
        LogUtil.i(
            "setBackgroundPicture: fileContentSize" +
                    " is $fileContentSize"
        )

        mHugeDataModel.reset()
        mHugeDataModel.setFuncCode(SET_BACKGROUND_PICTURE)
        LogUtil.i("SetBackgroundPicture: Now send data from start!!")
        // The 8-byte header is: x and y of the top-left corner in 2 bytes each, the format byte,
        // then the content length in 3 bytes. Three bytes can hold at most 16,777,215. A 5000-byte
        // picture gives an 8 + 5000 = 5008 byte payload.
        sendContent.addAll(
            DataTransformUtil.toByteArray(
                horizontalPixel, 2
            ).toMutableList()
        )
        sendContent.addAll(DataTransformUtil.toByteArray(verticalPixel, 2).toMutableList())
        sendContent.add(pictureFormatType)
        sendContent.addAll(
            DataTransformUtil.toByteArray(fileContentSize, 3).toMutableList()
        )
        sendContent.addAll(File(filePath).readBytes().toMutableList())

        LogUtil.i("SetBackgroundPicture: sendContent size is " + sendContent.size)

        sendDataTruly(
            SendDataModel(
                SET_BACKGROUND_PICTURE, false,
                isNeedResponse, sendContent.toByteArray()
            )
        )
        sendContent.clear()
    }


    /**
     * 存储的包
     */
    private fun <T : BaseDataModel> workFrameData(
        feature: LongDataFeature<T>,
        isSubPacket: Boolean,
        data: List<Byte>,
        index: Int
    ): Boolean {
        // Called after each appended byte. Does nothing until the buffer holds exactly frameSize
        // bytes. It then builds the model from the buffer, passes the model to the feature's
        // callback and empties the buffer for the next frame. A null buffer is skipped and still
        // counts as success.
        if (feature.mByteArrayBuff != null) {
            if (feature.mByteArrayBuff?.size == feature.frameSize) {
                //完成一帧数据的收集，交给对应数据模型进行处理

                //但是我们知道一些包需要一帧一帧的处理,一些则需要整包的处理,所以加个此变量作为区分集
                val isLastFrame = !isSubPacket && index == data.size - 1
                // A frame is the last one only when it ends on the final byte of a packet that is
                // not flagged as a sub-packet. In a 10-byte packet, a frame completing at index 9
                // is last, and one completing at index 4 is not.
                feature.mByteArrayBuff?.let {
                    try {
                        // The IndexOutOfBoundsException caught here can come from getInstance or
                        // from the callback itself. Either way the buffer is not cleared, and
                        // false turns the whole packet into an error.
                        feature.mMethod?.invoke(
                            feature.getInstance(it),
                            isLastFrame
                        )
                    } catch (e: IndexOutOfBoundsException) {
                        LogUtil.e("error:${e.message}")
                        return false
                    }
                }
                // The buffer is cleared rather than set to null, so it stays available for the
                // next frame of the same reply.
                feature.mByteArrayBuff?.clear()
                // After the last frame the feature is back in its reset state, with a null buffer
                // and index -1. The next reply of this kind must start again at packet index 0.
                if (isLastFrame) {
                    //这一包数据已经所有处理完
                    feature.mByteArrayBuff = null
                    feature.mPacketIndex = -1
                }
            }
        }
        return true
    }

    /**
     * Entry point for each packet the base class delivers. It picks a branch on functionCode; the
     * branch either fires a callback or feeds the long-data reassembly. receiveErrorFlag records
     * whether the packet was handled. Most fixed-size branches act only when data has the expected
     * length; otherwise they do nothing and the flag stays false.
     */
    override fun workReceiveData(
        functionCode: Byte,
        dataPacketIndex: Int,
        isSubPacket: Boolean,
        isNeedResponse: Boolean,
        data: List<Byte>
    ) {
        // Starts as success. Only the unknown-code branch and a failed reassembly set it to true,
        // and it only matters when the peer set isNeedResponse.
        var receiveErrorFlag = false

        // %02x on a Byte prints its unsigned two-digit form, so -110 is logged as 92.
        val functionCodeHex = String.format("%02x", functionCode)
        LogUtil.i("functionCode is 0x$functionCodeHex")
        when (functionCode) {

            // Feature, model and version replies pass the whole payload on, even when it is empty.
            // The model and version strings are UTF-8 decodes of that payload.
            GET_FEATURE -> {
                mFeatureMethod?.invoke(FeatureSupportModel(data))
                mFeatureMethod = null
            }

            GET_MODEL -> {
                mModelMethod?.invoke(DataTransformUtil.toUTF8String(data))
                mModelMethod = null
            }

            GET_VERSION -> {
                mVersionMethod?.invoke(DataTransformUtil.toUTF8String(data))
                mVersionMethod = null
            }

            GET_BATTERY -> {
                if (data.size == 1) {
                    mBatteryMethod?.invoke(data[0].toInt())
                    mBatteryMethod = null
                }
            }

            // History replies all go through workLongData, with the model's companion object as
            // the LongDataFeature. Their buffer, index and callback are therefore shared by every
            // DeviceSppWatch in the process. A false return sets the error flag.
            GET_STEP -> receiveErrorFlag =
                !workLongData<StepModel>(dataPacketIndex, isSubPacket, data, StepModel)

            GET_SPORT -> receiveErrorFlag =
                !workLongData<SportModel>(dataPacketIndex, isSubPacket, data, SportModel)

            GET_HEART_RATE -> receiveErrorFlag =
                !workLongData<HeartRateModel>(dataPacketIndex, isSubPacket, data, HeartRateModel)

            GET_SETTING_DATA -> receiveErrorFlag =
                !workLongData<SettingDataModel>(
                    dataPacketIndex,
                    isSubPacket,
                    data,
                    SettingDataModel
                )

            GET_SLEEP -> receiveErrorFlag =
                !workLongData<SleepModel>(dataPacketIndex, isSubPacket, data, SleepModel)

            GET_BLOOD_PRESSURE -> receiveErrorFlag =
                !workLongData<BloodPressureModel>(
                    dataPacketIndex,
                    isSubPacket,
                    data,
                    BloodPressureModel
                )

            GET_BLOOD_OXYGEN -> receiveErrorFlag =
                !workLongData<BloodOxygenModel>(
                    dataPacketIndex,
                    isSubPacket,
                    data,
                    BloodOxygenModel
                )

            GET_WATCH_DESKTOP_SETTING_FEATURE
            -> receiveErrorFlag =
                !workLongData<WatchDeskTopModel>(
                    dataPacketIndex,
                    isSubPacket,
                    data,
                    WatchDeskTopModel
                )

            /**
             * 此功能码用于：断点续发，安卓主动请求续发信息功能/回复续发信息功能
             */
            GET_CONTINUE_SEND_INFO -> {
                if (data.isEmpty()) {
                    //emptyList 代表对端请求续发信息
                    val sendContent = mutableListOf<Byte>()
                    // Reply layout: one function-code byte, the stored whole-package size bytes,
                    // the received size as 4 bytes, then one byte for the last received package
                    // index. All four values come from the base class's mContinueSend fields.
                    sendContent.add(mContinueSendfunctionCode)
                    sendContent.addAll(mContinueSendwholePackageSizeByteArray.toMutableList())
                    sendContent.addAll(
                        DataTransformUtil.toByteArray(
                            mContinueSendreceivedPackageSize,
                            4
                        ).toMutableList()
                    )
                    sendContent.add(mContinueSendlastReceivedPackageIndex)

                    LogUtil.i("received remote ask for continue send info, now send sendContent is :")
                    DataTransformUtil.print(sendContent.toByteArray())

                    // The answer is sent without asking for a response. receiveErrorFlag stays
                    // false, so if a response to the query was requested, it is a success.
                    sendData(
                        functionCode = GET_CONTINUE_SEND_INFO,
                        ignoreMTU = false,
                        isNeedResponse = false,
                        data = sendContent.toByteArray(),
                    )
                } else {
                    //有数据代表接收回来的数据
                    //收到断点续发功能的信息, 整包处理
                    LogUtil.i("received remote continue send info")
                    // The callback set by getContinueSendInfo runs through workFrameData. From
                    // setFileTransport or setBackgroundPicture, that callback is a
                    // FileTransportContinueAction or a BackgroundPictureContinueAction.
                    receiveErrorFlag = !workLongData<ContinueSendInfoModel>(
                        dataPacketIndex, isSubPacket, data,
                        ContinueSendInfoModel
                    )
                }
            }

            GET_CONTACTOR_INFO ->
                receiveErrorFlag = !workLongData<ContactorModel>(
                    dataPacketIndex, isSubPacket, data,
                    ContactorModel
                )

            // App remind info arrives from the watch under the same code used to send it.
            // onReportAppInfo sets the callback and resets the index to -1, so the first packet,
            // index 0, is accepted.
            SET_APP_REMIND_INFO -> {
                receiveErrorFlag = !workLongData<AppRemindInfoModel>(
                    dataPacketIndex, isSubPacket, data,
                    AppRemindInfoModel
                )
            }

            SET_FILE_TRANSPORT -> {
                //收到文件传输的信息, 整包处理
                if (data.size >= FILE_HEAD_SIZE) {
                    // One packet carries the whole file and is parsed in place. A payload shorter
                    // than FILE_HEAD_SIZE skips this block; the flag stays false, so it is
                    // answered as success when a response was requested.
                    LogUtil.i("data 前20 是：")
                    DataTransformUtil.print(data.take(20).toByteArray())
                    //数据格式是1 byte文件类型 + 1 byte文件名称长度 + 4 byte文件内容长度 + n byte文件名称 + n byte文件内容
                    val fileNameLength: Int =
                        ((data[FILE_TYPE_SIZE_LENGTH].toInt()) and 0xff)
                    // The content length is read big-endian from indices 2 to 5. The top byte
                    // needs no 0xff mask, because shl 24 pushes its sign-extension bits out of the
                    // Int. For example, bytes 00 00 01 2C give 300.
                    val fileContentLength: Int = (((data[1 + FILE_NAME_SIZE_LENGTH].toInt())
                        shl 24)
                            or (((data[2 + FILE_NAME_SIZE_LENGTH].toInt()) and 0xff)
                            shl 16) or (((data[3 + FILE_NAME_SIZE_LENGTH].toInt())
                        and 0xff) shl 8) or ((data[4 + FILE_NAME_SIZE_LENGTH].toInt())
                        and 0xff))

                    LogUtil.i(
                        "fileNameLength is " + fileNameLength + ", fileContentLength is " +
                                fileContentLength + ", data.size is " + data.size
                    )
                    // The size must match exactly: a 5-byte name and 300 bytes of content need 6 +
                    // 5 + 300 = 311 bytes. On a mismatch the method returns before the response
                    // step at the end, so neither a success nor an error response is sent for this
                    // packet.
                    if (data.size != (FILE_HEAD_SIZE + fileNameLength) + fileContentLength) {
                        LogUtil.e("file data size is wrong")
                        return
                    }
                    // The name is decoded as UTF-8, as the sender side writes it.
                    var fileName: String = DataTransformUtil.toUTF8String(data.toList().subList(
                        FILE_TYPE_SIZE_LENGTH + FILE_NAME_SIZE_LENGTH + FILE_SIZE_LENGTH,
                        FILE_TYPE_SIZE_LENGTH + FILE_NAME_SIZE_LENGTH + FILE_SIZE_LENGTH + fileNameLength
                    ).toByteArray())

                    LogUtil.i("fileName is $fileName")

                    // Passes the type byte, the name and a copy of the bytes from 6 + nameLength
                    // up to 6 + nameLength + contentLength. After the size check, that range is
                    // exactly the rest of the payload. With no callback registered, the file is
                    // dropped but still answered as success.
                    mReportFileMethod?.invoke(
                        data[0], fileName, data.toList().subList(
                            FILE_TYPE_SIZE_LENGTH + FILE_NAME_SIZE_LENGTH + FILE_SIZE_LENGTH
                                    + fileNameLength,
                            FILE_TYPE_SIZE_LENGTH + FILE_NAME_SIZE_LENGTH + FILE_SIZE_LENGTH
                                    + fileNameLength + fileContentLength
                        ).toByteArray()
                    )
                }
            }

            SET_BACKGROUND_PICTURE -> {
                //收到背景图片传输的信息, 整包处理
                if (data.size == 2) {
                    // A 2-byte payload holds a package index and a status, and the log reports
                    // status 0 as true. It is only logged; nothing is resent from here.
                    LogUtil.i(
                        "SET_BACKGROUND_PICTURE: get remote response, remote response:" +
                                " received package's index is " + (data[0].toInt() and 0xFF)
                                + ",receive status is "
                                + ((data[1].toInt() and 0xFF) == 0)
                    )
                    receiveErrorFlag = false
                }
            }

            //找手机通知
            NOTIFY_FIND_PHONE -> mOnSppStatusChangeListener?.statusChange(206)
            //关闭找手机
            NOTIFY_CLOSE_FIND_PHONE
            -> mOnSppStatusChangeListener?.statusChange(203)

            //拍照通知
            NOTIFY_TAKE_PHOTO -> mOnSppStatusChangeListener?.statusChange(204)
            //退出拍照界面通知
            NOTIFY_EXIT_TAKE_PHOTO -> mOnSppStatusChangeListener?.statusChange(205)

            // A one-byte payload from the watch. 0 passes 202 to the status listener, and any
            // other value passes 201. setScreenOn sends under the same code in the other
            // direction.
            SET_NOTIFY_SCREEN_ON -> {
                if (data.size == 1) {
                    if ((data[0].toInt() and 0xFF) == 0) {
                        LogUtil.i("收到对端发来的熄屏指令")
                        //熄屏
                        mOnSppStatusChangeListener?.statusChange(202)
                    } else {
                        LogUtil.i("收到对端发来的亮屏指令")
                        mOnSppStatusChangeListener?.statusChange(201)
                    }
                    receiveErrorFlag = false
                }
            }

            //有来电未接通知
            NOTIFY_CALL_IN_REJECT -> mOnSppStatusChangeListener?.statusChange(200)
            //命令执行结果回传
            NOTIFY_COMMAND_EXECUTE_RESULT -> {
                // Two bytes: the first is passed as-is and the second as unsigned, so 0xFF arrives
                // as 255 rather than -1.
                if (data.size == 2) {
                    mOnSppStatusChangeListener?.statusCommandExecuteResult(
                        data[0], data[1].toInt() and 0xff
                    )
                    receiveErrorFlag = false
                }
            }

            //实时血压测量结果回传
            NOTIFY_REALTIME_REPORT_BLOOD_PRESSURE -> {
                // Both readings are masked to 0..255 before BloodPressure is built. The log shows
                // the raw signed bytes, so a reading of 200 is logged as -56.
                if (data.size == 2) {
                    LogUtil.i(
                        "NOTIFY_REALTIME_REPORT_BLOOD_PRESSURE: diastolicPressure is ${data[0]}" +
                                "mmHg ,systolicPressure is ${data[1]}" + "mmHg"
                    )
                    mOnSppStatusChangeListener?.onRealtimeReportBloodPressure(
                        BloodPressure(
                            data[0].toInt() and 0xFF, data[1].toInt() and 0xFF
                        )
                    )
                    receiveErrorFlag = false
                }
            }

            //实时心率测量结果回传
            NOTIFY_REALTIME_REPORT_HEART_RATE -> {
                // Only a one-byte payload is accepted. The value is masked, so 150 reaches the
                // listener as 150 even though the log prints the signed -106.
                if (data.size == 1) {
                    LogUtil.i(
                        "NOTIFY_REALTIME_REPORT_HEART_RATE: heartRate is ${data[0].toInt()}"
                    )
                    mOnSppStatusChangeListener?.onRealtimeReportHeartRate(
                        data[0].toInt() and 0xFF
                    )
                    receiveErrorFlag = false
                }
            }

            //实时血氧测量结果回传
            NOTIFY_REALTIME_REPORT_BLOOD_OXYGEN -> {
                // Same masked two-byte layout as blood pressure, built into BloodOxygen in the
                // order the bytes arrive.
                if (data.size == 2) {
                    LogUtil.i(
                        "NOTIFY_REALTIME_REPORT_BLOOD_OXYGEN: veinBloodOxygen is ${data[0]}%" +
                                " ,arteryBloodOxygen is ${data[1]}" + '%'
                    )
                    mOnSppStatusChangeListener?.onRealtimeReportBloodOxygen(
                        BloodOxygen(
                            data[0].toInt() and 0xFF, data[1].toInt() and 0xFF
                        )
                    )
                    receiveErrorFlag = false
                }
            }

            //拨号功能
            NOTIFY_DIAL -> {
                // A non-empty payload is decoded as UTF-8 and passed to onDail. An empty payload
                // is ignored and still answered as success.
                if (data.isNotEmpty()) {
                    LogUtil.i("NOTIFY_DIAL: dialNumber is ${DataTransformUtil.toUTF8String(data)}")
                    mOnSppStatusChangeListener?.onDail(
                        DataTransformUtil.toUTF8String(
                            data
                        )
                    )
                    receiveErrorFlag = false
                }
            }

            else -> {
                // Unknown codes are the only case flagged directly here, so the peer gets an error
                // response when it asked for one.
                receiveErrorFlag = true
                LogUtil.e("This functionCode in hex ${String.format("%02x", functionCode)} is not support yet !!")
            }
        }

        // Runs after every branch except the early return on a file-size mismatch. The response
        // carries the same function code and packet index as the packet being answered.
        if (isNeedResponse) {
            if (!receiveErrorFlag) {
                responseReceivedSuccess(functionCode, dataPacketIndex)
            } else {
                responseReceivedError(functionCode, dataPacketIndex)
            }
        }
    }

    /**
     * 获取基本功能
     */
    fun getFeatureSupportInfo(featureMethod: (FeatureSupportModel) -> Unit): Boolean {
        // Every public method here that sends to the watch starts with this guard. Without an open
        // socket and a set MTU, nothing is sent, the callback is not stored and false is returned.
        // true only means the request went to sendData, not that the watch answered.
        return if (mIsSocketConnected && mIsMTUSet) {
            mFeatureMethod = featureMethod
            sendData(
                functionCode = GET_FEATURE,
                ignoreMTU = false,
                isNeedResponse = false,
                data = byteArrayOf(),
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    /**
     * 获取型号信息
     */
    fun getModelInfo(modelMethod: (String) -> Unit): Boolean {
        // Same guard-store-send pattern as getFeatureSupportInfo. The reply bytes are decoded as
        // UTF-8 into the model string.
        return if (mIsSocketConnected && mIsMTUSet) {
            mModelMethod = modelMethod
            sendData(
                functionCode = GET_MODEL,
                ignoreMTU = false,
                isNeedResponse = false,
                data = byteArrayOf(),
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    /**
     * 获取版本信息
     */
    fun getVersionInfo(versionMethod: (String) -> Unit): Boolean {
        // The version string is decoded from the reply the same way as the model string. A second
        // call before the reply arrives replaces the stored callback.
        return if (mIsSocketConnected && mIsMTUSet) {
            mVersionMethod = versionMethod
            sendData(
                functionCode = GET_VERSION,
                ignoreMTU = false,
                isNeedResponse = false,
                data = byteArrayOf(),
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    /**
     * 获取电池电量
     */
    fun getBatteryInfo(batteryMethod: (Int) -> Unit): Boolean {
        // The request payload is empty. The stored callback only runs for a one-byte reply.
        return if (mIsSocketConnected && mIsMTUSet) {
            mBatteryMethod = batteryMethod
            sendData(
                functionCode = GET_BATTERY,
                ignoreMTU = false,
                isNeedResponse = false,
                data = byteArrayOf(),
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    /**
     * 获取步数数据
     */
    fun getStepInfo(
        startYear: Int, startMonth: Int,
        startDay: Int, startHour: Int,
        endYear: Int, endMonth: Int,
        endDay: Int, endHour: Int,
        stepMethod: (StepModel, Boolean) -> Unit,
    ): Boolean {
        // Resets the shared StepModel state before asking: the callback is replaced, the buffer is
        // dropped and the index is set to -1, so the reply's first packet must be index 0. The
        // state lives on the companion object, so starting a second step request before the first
        // finishes discards the first reply's progress.
        return if (mIsSocketConnected && mIsMTUSet) {
            StepModel.let {
                it.mMethod = stepMethod
                it.mByteArrayBuff = null
                it.mPacketIndex = -1
            }
            // The time range is eight single bytes: start, then end, each as year, month, day,
            // hour. toByte keeps only the low 8 bits, so each value must fit 0..255; for example,
            // 300 would be sent as 44.
            sendData(
                functionCode = GET_STEP,
                ignoreMTU = false,
                isNeedResponse = false,
                data = byteArrayOf(
                    startYear.toByte(), startMonth.toByte(),
                    startDay.toByte(), startHour.toByte(),
                    endYear.toByte(), endMonth.toByte(),
                    endDay.toByte(), endHour.toByte()
                ),
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    /**
     * 获取运动数据
     */
    fun getSportInfo(
        startYear: Int, startMonth: Int,
        startDay: Int, startHour: Int,
        endYear: Int, endMonth: Int,
        endDay: Int, endHour: Int,
        sportMethod: (SportModel, Boolean) -> Unit,
    ): Boolean {
        // Same reset-then-send pattern as getStepInfo, on the SportModel state and with the same
        // 8-byte time range.
        return if (mIsSocketConnected && mIsMTUSet) {
            SportModel.let {
                it.mMethod = sportMethod
                it.mByteArrayBuff = null
                it.mPacketIndex = -1
            }
            sendData(
                functionCode = GET_SPORT,
                ignoreMTU = false,
                data = byteArrayOf(
                    startYear.toByte(), startMonth.toByte(),
                    startDay.toByte(), startHour.toByte(),
                    endYear.toByte(), endMonth.toByte(),
                    endDay.toByte(), endHour.toByte()
                ),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    /**
     * Only registers the callback and resets the state; nothing is sent. Call it before the watch
     * pushes app remind info, so that the first packet, index 0, passes the sequence check in
     * workLongData.
     */
    fun onReportAppInfo(appRemindInfoMethod: (AppRemindInfoModel, Boolean) -> Unit) {
        AppRemindInfoModel.let {
            it.mMethod = appRemindInfoMethod
            it.mByteArrayBuff = null
            it.mPacketIndex = -1
        }
    }

    /**
     * 获取心率数据
     */
    fun getHeartRateInfo(
        startYear: Int, startMonth: Int,
        startDay: Int, startHour: Int,
        endYear: Int, endMonth: Int,
        endDay: Int, endHour: Int,
        heartRateMethod: (HeartRateModel, Boolean) -> Unit,
    ): Boolean {
        // Heart-rate history uses the HeartRateModel companion state, reset the same way, and the
        // same eight-byte range encoding.
        return if (mIsSocketConnected && mIsMTUSet) {
            HeartRateModel.let {
                it.mMethod = heartRateMethod
                it.mByteArrayBuff = null
                it.mPacketIndex = -1
            }
            sendData(
                functionCode = GET_HEART_RATE,
                ignoreMTU = false,
                data = byteArrayOf(
                    startYear.toByte(), startMonth.toByte(),
                    startDay.toByte(), startHour.toByte(),
                    endYear.toByte(), endMonth.toByte(),
                    endDay.toByte(), endHour.toByte()
                ),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    /**
     * 获取设置项
     */
    fun getSettingData(settingDataMethod: (SettingDataModel, Boolean) -> Unit): Boolean {
        // The request payload is empty. The reply is reassembled into SettingDataModel frames, and
        // each frame reaches the callback with its last-frame flag.
        return if (mIsSocketConnected && mIsMTUSet) {
            SettingDataModel.let {
                it.mMethod = settingDataMethod
                it.mByteArrayBuff = null
                it.mPacketIndex = -1
            }
            sendData(
                functionCode = GET_SETTING_DATA,
                ignoreMTU = false,
                isNeedResponse = false,
                data = byteArrayOf(),
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    /**
     * 获取睡眠数据
     */
    fun getSleepInfo(
        startYear: Int, startMonth: Int,
        startDay: Int, startHour: Int,
        endYear: Int, endMonth: Int,
        endDay: Int, endHour: Int,
        sleepMethod: (SleepModel, Boolean) -> Unit,
    ): Boolean {
        // Sleep history follows the same reset and eight-byte range as the other history getters,
        // on SleepModel.
        return if (mIsSocketConnected && mIsMTUSet) {
            SleepModel.let {
                it.mMethod = sleepMethod
                it.mByteArrayBuff = null
                it.mPacketIndex = -1
            }
            sendData(
                functionCode = GET_SLEEP,
                ignoreMTU = false,
                data = byteArrayOf(
                    startYear.toByte(), startMonth.toByte(),
                    startDay.toByte(), startHour.toByte(),
                    endYear.toByte(), endMonth.toByte(),
                    endDay.toByte(), endHour.toByte()
                ),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    /**
     * 获取血压数据
     */
    fun getBloodPressureInfo(
        startYear: Int, startMonth: Int,
        startDay: Int, startHour: Int,
        endYear: Int, endMonth: Int,
        endDay: Int, endHour: Int,
        bloodPressureMethod: (BloodPressureModel, Boolean) -> Unit,
    ): Boolean {
        // Blood-pressure history is reset on BloodPressureModel. Its reply differs from the
        // realtime NOTIFY_REALTIME_REPORT_BLOOD_PRESSURE packets, which go to the status listener
        // instead.
        return if (mIsSocketConnected && mIsMTUSet) {
            BloodPressureModel.let {
                it.mMethod = bloodPressureMethod
                it.mByteArrayBuff = null
                it.mPacketIndex = -1
            }
            sendData(
                functionCode = GET_BLOOD_PRESSURE,
                ignoreMTU = false,
                data = byteArrayOf(
                    startYear.toByte(), startMonth.toByte(),
                    startDay.toByte(), startHour.toByte(),
                    endYear.toByte(), endMonth.toByte(),
                    endDay.toByte(), endHour.toByte()
                ),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    /**
     * 获取血氧数据
     */
    fun getBloodOxygenInfo(
        startYear: Int, startMonth: Int,
        startDay: Int, startHour: Int,
        endYear: Int, endMonth: Int,
        endDay: Int, endHour: Int,
        bloodOxygenMethod: (BloodOxygenModel, Boolean) -> Unit,
    ): Boolean {
        // Blood-oxygen history is reset on BloodOxygenModel. Realtime oxygen readings arrive
        // separately under NOTIFY_REALTIME_REPORT_BLOOD_OXYGEN.
        return if (mIsSocketConnected && mIsMTUSet) {
            BloodOxygenModel.let {
                it.mMethod = bloodOxygenMethod
                it.mByteArrayBuff = null
                it.mPacketIndex = -1
            }
            sendData(
                functionCode = GET_BLOOD_OXYGEN,
                ignoreMTU = false,
                data = byteArrayOf(
                    startYear.toByte(), startMonth.toByte(),
                    startDay.toByte(), startHour.toByte(),
                    endYear.toByte(), endMonth.toByte(),
                    endDay.toByte(), endHour.toByte()
                ),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    /**
     * 获取表盘功能和当前设置值
     */
    fun getWatchDesktopFeatureAndSetting(watchDeskTopMethod: (WatchDeskTopModel, Boolean) -> Unit): Boolean {
        // The request payload is empty. The reply is reassembled into WatchDeskTopModel frames,
        // which setWatchDeskTop does not read.
        return if (mIsSocketConnected && mIsMTUSet) {
            WatchDeskTopModel.let {
                it.mMethod = watchDeskTopMethod
                it.mByteArrayBuff = null
                it.mPacketIndex = -1
            }
            sendData(
                functionCode = GET_WATCH_DESKTOP_SETTING_FEATURE,
                ignoreMTU = false,
                data = byteArrayOf(),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    /**
     * 断点续发功能，安卓主动请求续发信息功能
     *
     */
    fun getContinueSendInfo(
        functionCode: Byte,
        continueSendInfoMethod: (ContinueSendInfoModel, Boolean) -> Unit
    ): Boolean {
        // The one-byte payload names the transfer whose resume info is wanted, for example
        // SET_FILE_TRANSPORT. The answer comes back under GET_CONTINUE_SEND_INFO with a non-empty
        // payload and reaches continueSendInfoMethod through workLongData.
        val remoteFunctionCode: Byte = functionCode
        return if (mIsSocketConnected && mIsMTUSet) {
            ContinueSendInfoModel.let {
                it.mMethod = continueSendInfoMethod
                it.mByteArrayBuff = null
                it.mPacketIndex = -1
            }
            sendData(
                functionCode = GET_CONTINUE_SEND_INFO,
                ignoreMTU = false,
                data = byteArrayOf(remoteFunctionCode),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    /**
     * 获取联系人信息
     */
    fun getContactorInfo(contactorInfoMethod: (ContactorModel, Boolean) -> Unit): Boolean {
        // The request payload is empty. Contacts come back as ContactorModel frames through
        // workLongData.
        return if (mIsSocketConnected && mIsMTUSet) {
            ContactorModel.let {
                it.mMethod = contactorInfoMethod
                it.mByteArrayBuff = null
                it.mPacketIndex = -1
            }
            sendData(
                functionCode = GET_CONTACTOR_INFO,
                ignoreMTU = false,
                data = byteArrayOf(),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    /**
     * 上报信息 1亮屏;0息屏
     */
    fun setScreenOn(isScreenOn: Boolean): Boolean {
        // Sends 1 for on and 0 for off, under the same code the watch uses to send screen state to
        // this side.
        return if (mIsSocketConnected && mIsMTUSet) {
            sendData(
                functionCode = SET_NOTIFY_SCREEN_ON,
                ignoreMTU = false,
                data = byteArrayOf(if (isScreenOn) 1.toByte() else 0.toByte()),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    /**
     * 添加联系人
     */
    fun addContactor(contactorList: MutableList<Contactor>): Boolean {
        // All contacts go into one payload, with each contact's toSendCommand bytes appended in
        // list order. An empty list still sends an empty SET_ADD_CONTACTOR packet.
        return if (mIsSocketConnected && mIsMTUSet) {
            val sendCommand: MutableList<Byte> = mutableListOf()
            for (contactor in contactorList) {
                sendCommand.addAll(contactor.toSendCommand().toMutableList())
            }
            sendData(
                functionCode = SET_ADD_CONTACTOR,
                ignoreMTU = false,
                data = sendCommand.toByteArray(),
                isNeedResponse = false,
            )
            sendCommand.clear()
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    /**
     * 删除联系人
     */
    fun deleteContactor(phoneNumber: String): Boolean {
        // The number is sent as its bytes in Kotlin's default UTF-8, with no length prefix. For
        // ASCII digits the payload has one byte per digit.
        return if (mIsSocketConnected && mIsMTUSet) {
            sendData(
                functionCode = SET_DELETE_CONTACTOR,
                ignoreMTU = false,
                data = phoneNumber.toByteArray(),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    /**
     * 女生生理周期设置
     */
    fun setFemalePhysiologicalCycle(
        physiologicalType: Byte, startYear: Int, startMonth: Int, startDay: Int,
        endYear: Int, endMonth: Int, endDay: Int
    ): Boolean {
        // Encoding of the cycle type and dates is left to FemalePhysiologicalCycle.toSendCommand;
        // this method only guards and sends.
        return if (mIsSocketConnected && mIsMTUSet) {
            sendData(
                functionCode = SET_FEMALE_PHYSIOLOGICAL_CYCLE,
                ignoreMTU = false,
                data = FemalePhysiologicalCycle(
                    physiologicalType, startYear, startMonth, startDay,
                    endYear, endMonth, endDay
                ).toSendCommand(),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    /**
     * 气象信息设置
     */
    fun setMeteorology(
        ultravioletRaysLevel: Byte, atmosphericPressure: Int, elevation: Int
    ): Boolean {
        return if (mIsSocketConnected && mIsMTUSet) {
            // UV level, pressure and elevation are packed by MeteorologyInfo.toSendCommand and
            // sent as one SET_METEOROLOGY payload.
            sendData(
                functionCode = SET_METEOROLOGY,
                ignoreMTU = false,
                data = MeteorologyInfo(
                    ultravioletRaysLevel, atmosphericPressure,
                    elevation
                ).toSendCommand(),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    /**
     * 天气信息设置
     */
    fun setWeather(
        weatherType: Byte,
        minTemperature: Int,
        maxTemperature: Int,
        curTemperature: Int
    ): Boolean {
        return if (mIsSocketConnected && mIsMTUSet) {
            // Weather type and the three temperatures are packed by WeatherInfo.toSendCommand and
            // sent under SET_WEATHER.
            sendData(
                functionCode = SET_WEATHER,
                ignoreMTU = false,
                data = WeatherInfo(
                    weatherType, minTemperature,
                    maxTemperature, curTemperature
                ).toSendCommand(),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    /**
     * 运动目标设置
     */
    fun setSportTarget(sportType: Int, step: Long): Boolean {
        return if (mIsSocketConnected && mIsMTUSet) {
            sendData(
                functionCode = SET_SPORT_TARGET,
                ignoreMTU = false,
                data = SportTarget(sportType, step).toSendCommand(),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    fun setUnit(
        lengthUnitType: Byte, temperatureUnitType: Byte,
        pressureUnitsType: Byte, weightUnitType: Byte,
        timeUnitType: Byte, speedType: Byte
    ): Boolean {
        // Six unit type bytes are handed to UnitSetting in the order received. Its toSendCommand
        // decides the byte layout.
        return if (mIsSocketConnected && mIsMTUSet) {
            sendData(
                functionCode = SET_UNIT,
                ignoreMTU = false,
                data = UnitSetting(
                    lengthUnitType, temperatureUnitType, pressureUnitsType,
                    weightUnitType, timeUnitType, speedType
                ).toSendCommand(),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    fun setGestureSwitch(
        raiseWristScreenOn: Byte,
        circleWristDrinkRemind: Byte
    ): Boolean {
        // Both switch bytes are passed straight into GestureSetting, and its toSendCommand forms
        // the payload.
        return if (mIsSocketConnected && mIsMTUSet) {
            sendData(
                functionCode = SET_GESTURE_SWITCH,
                ignoreMTU = false,
                data = GestureSetting(raiseWristScreenOn, circleWristDrinkRemind).toSendCommand(),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    fun setRemindMode(
        shake: Boolean,
        ring: Boolean,
        light: Boolean,
        otherAction: Boolean
    ): Boolean {
        return if (mIsSocketConnected && mIsMTUSet) {
            // Here RemindMode.toSendCommand yields a single byte, wrapped into a one-byte payload.
            // setAlarmClock instead passes the RemindMode object into AlarmClock.
            sendData(
                functionCode = SET_REMIND_MODE,
                ignoreMTU = false,
                data = byteArrayOf(
                    RemindMode(shake, ring, light, otherAction).toSendCommand()
                ),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    fun setTime(
        year: Int,
        month: Int,
        day: Int,
        hour: Int,
        minute: Int,
        second: Int
    ): Boolean {
        return if (mIsSocketConnected && mIsMTUSet) {
            // Six single bytes, year to second, each cut to its low 8 bits, like the time ranges
            // in the history getters.
            sendData(
                functionCode = SET_TIME,
                ignoreMTU = false,
                data = byteArrayOf(
                    year.toByte(), month.toByte(), day.toByte(),
                    hour.toByte(), minute.toByte(), second.toByte()
                ),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    fun setLanguage(languageType: String): Boolean {
        // The language string is converted by Language.toSendCommand; any mapping of the string to
        // bytes happens there.
        return if (mIsSocketConnected && mIsMTUSet) {
            sendData(
                functionCode = SET_LANGUAGE,
                ignoreMTU = false,
                data = Language(languageType).toSendCommand(),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    fun setHeartRateDetect(
        isAllDaySwitch: Boolean, startHour: Int,
        startMinute: Int, endHour: Int,
        endMinute: Int, detectInterval: Int,
        realTimeReportSwitch: Boolean,
    ): Boolean {
        // Heart-rate, blood-pressure and blood-oxygen detection setters share this seven-argument
        // shape. Each builds its own setting model and sends under its own code.
        return if (mIsSocketConnected && mIsMTUSet) {
            sendData(
                functionCode = SET_HEART_RATE_DETECT,
                ignoreMTU = false,
                data = HeartRateDetectSetting(
                    isAllDaySwitch, startHour,
                    startMinute, endHour, endMinute, detectInterval,
                    realTimeReportSwitch
                ).toSendCommand(),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    fun setBloodPressureDetect(
        isAllDaySwitch: Boolean, startHour: Int,
        startMinute: Int, endHour: Int,
        endMinute: Int, detectInterval: Int,
        realTimeReportSwitch: Boolean,
    ): Boolean {
        return if (mIsSocketConnected && mIsMTUSet) {
            sendData(
                functionCode = SET_BLOOD_PRESSURE_DETECT,
                ignoreMTU = false,
                data = BloodPressureDetectSetting(
                    isAllDaySwitch, startHour,
                    startMinute, endHour, endMinute, detectInterval,
                    realTimeReportSwitch
                ).toSendCommand(),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    fun setBloodOxygenDetect(
        isAllDaySwitch: Boolean, startHour: Int,
        startMinute: Int, endHour: Int,
        endMinute: Int, detectInterval: Int,
        realTimeReportSwitch: Boolean,
    ): Boolean {
        return if (mIsSocketConnected && mIsMTUSet) {
            sendData(
                functionCode = SET_BLOOD_OXYGEN_DETECT,
                ignoreMTU = false,
                data = BloodOxygenDetectSetting(
                    isAllDaySwitch, startHour,
                    startMinute, endHour, endMinute, detectInterval,
                    realTimeReportSwitch
                ).toSendCommand(),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    /**
     * 抬腕亮屏配置
     */
    fun setRaiseWristScreenOn(
        isAllDaySwitch: Boolean, startHour: Int,
        startMinute: Int, endHour: Int,
        endMinute: Int
    ): Boolean {
        return if (mIsSocketConnected && mIsMTUSet) {
            // Takes the same all-day switch and time window as the detection setters, but without
            // an interval or a realtime switch.
            sendData(
                functionCode = SET_RAISE_WRIST_SCREEN_ON,
                ignoreMTU = false,
                data = RaiseWristScreenOnSetting(
                    isAllDaySwitch, startHour,
                    startMinute, endHour, endMinute
                ).toSendCommand(),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    /**
     * 查找手表功能
     */
    fun setFindDevice(): Boolean {
        return if (mIsSocketConnected && mIsMTUSet) {
            // Sends an empty SET_FIND_DEVICE payload.
            sendData(
                functionCode = SET_FIND_DEVICE,
                ignoreMTU = false,
                data = byteArrayOf(),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    fun setAPPRemindInfo(infoType: Byte, infoContent: String): Boolean {
        return if (mIsSocketConnected && mIsMTUSet) {
            // Sent under SET_APP_REMIND_INFO, the same code whose incoming packets workReceiveData
            // routes to AppRemindInfoModel.
            sendData(
                functionCode = SET_APP_REMIND_INFO,
                ignoreMTU = false,
                data = APPRemindInfo(infoType, infoContent).toSendCommand(),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    fun setDoNotDisturb(
        isAllDaySwitch: Boolean, startHour: Int,
        startMinute: Int, endHour: Int,
        endMinute: Int
    ): Boolean {
        return if (mIsSocketConnected && mIsMTUSet) {
            sendData(
                functionCode = SET_DO_NOT_DISTURB,
                ignoreMTU = false,
                data = DoNotDisturbSetting(
                    isAllDaySwitch, startHour,
                    startMinute, endHour, endMinute
                ).toSendCommand(),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    fun setUserInfo(genderType: Byte, age: Int, height: Int, weight: Int): Boolean {
        return if (mIsSocketConnected && mIsMTUSet) {
            // Gender, age, height and weight are packed by UserInfo.toSendCommand into one
            // SET_USER_INFO payload.
            sendData(
                functionCode = SET_USER_INFO,
                ignoreMTU = false,
                data = UserInfo(genderType, age, height, weight).toSendCommand(),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    fun setDrinkRemind(
        isAllDaySwitch: Boolean, startHour: Int,
        startMinute: Int, endHour: Int,
        endMinute: Int, circleTime: Int,
        remindInterval: Long, remindTime: Int
    ): Boolean {
        return if (mIsSocketConnected && mIsMTUSet) {
            // Same eight-argument shape as setSedentaryRemind. remindInterval is a Long, while the
            // other numbers are Int.
            sendData(
                functionCode = SET_DRINK_REMIND,
                ignoreMTU = false,
                data = DrinkRemind(
                    isAllDaySwitch, startHour, startMinute,
                    endHour, endMinute, circleTime, remindInterval,
                    remindTime
                ).toSendCommand(),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    fun setSedentaryRemind(
        isAllDaySwitch: Boolean, startHour: Int,
        startMinute: Int, endHour: Int,
        endMinute: Int, circleTime: Int,
        remindInterval: Long, remindTime: Int
    ): Boolean {
        return if (mIsSocketConnected && mIsMTUSet) {
            sendData(
                functionCode = SET_SEDENTARY_REMIND,
                ignoreMTU = false,
                data = SedentaryRemind(
                    isAllDaySwitch,
                    startHour,
                    startMinute,
                    endHour,
                    endMinute,
                    circleTime,
                    remindInterval,
                    remindTime
                ).toSendCommand(),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    fun setWatchDeskTop(
        curDestTopStyleIndex: Int,
        curFontSize: Int,
        curFontStyleIndex: Int,
        curSelfPictureIndex: Int
    ): Boolean {
        return if (mIsSocketConnected && mIsMTUSet) {
            // Only the first four values come from the caller. The remaining four constructor
            // arguments are always passed as -1 here.
            sendData(
                functionCode = SET_WATCH_DESKTOP,
                ignoreMTU = false,
                data = WatchDeskTopSetting(
                    curDestTopStyleIndex,
                    curFontSize,
                    curFontStyleIndex,
                    curSelfPictureIndex,
                    -1L,
                    -1L,
                    -1L,
                    -1
                ).toSendCommand(),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    fun setRestoreFactory(): Boolean {
        return if (mIsSocketConnected && mIsMTUSet) {
            // Sends an empty SET_RESTORE_FACTORY payload. The shown code takes no other action on
            // this side.
            sendData(
                functionCode = SET_RESTORE_FACTORY,
                ignoreMTU = false,
                data = byteArrayOf(),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    /**
     * 发送文件类型+文件名称长度+文件内容长度+文件名称+文件内容
     * filePath是文件完整路径+名称的字符串
     */
    fun setFileTransport(
        filePath: String,
        isNeedResponse: Boolean,
        isContinueSend: Boolean
    ): Boolean {
        // Both modes check the connection, the file and the file name before anything goes out,
        // and return false on any failure. The name is the text after the last '/', so a bare name
        // or a path ending in '/' is refused.
        if (mIsSocketConnected && mIsMTUSet) {
            if (!File(filePath).exists()) {
                LogUtil.i("Error: setFileTransport: filePath[$filePath] not exists!")
                return false
            }

            val sendContent = mutableListOf<Byte>()

            // fileContentSize goes to FileTransportContinueAction, which checks the watch's reply
            // against it. A fresh start builds the head again in sendFileFromStart.
            val fileContentSize: Int = File(filePath).readBytes().size
            // Flag shared with the continue action. The wait loop below ends early only once its
            // element becomes true.
            val isGetContinueSendInfo = Ref.BooleanRef()
            val retryInterval: Long = 30
            val maxRetryTimes = 100
            val fileHeadSize = FILE_TYPE_SIZE_LENGTH + FILE_NAME_SIZE_LENGTH +  FILE_SIZE_LENGTH
            val fileName: String? = if (filePath.lastIndexOf('/') != -1) {
                if (filePath.length > filePath.lastIndexOf('/') + 1) {
                    filePath.substring(filePath.lastIndexOf('/') + 1)
                } else {
                    null
                }
            } else {
                null
            }
            if (fileName == null) {
                LogUtil.i("Error: setFileTransport: filePath[$filePath] is wrong!")
                return false
            }
            LogUtil.i("setFileTransport: fileContentSize is $fileContentSize, fileName is $fileName")

            if (isContinueSend) {
                // The file is sent only from the callback, after the watch replies with its resume
                // info.
                //收到续发信息后续发或重新发送文件
                getContinueSendInfo(SET_FILE_TRANSPORT, FileTransportContinueAction(isGetContinueSendInfo,
                    fileContentSize, Ref.ObjectRef<String>().apply { element = fileName },
                    Ref.ObjectRef<MutableList<Byte>>().apply { element = sendContent }, filePath, this, isNeedResponse))

                //循环等待续发信息的回调，最多等待100次 * 30毫秒
                var tryTime = 0
                // Blocks the calling thread with Thread.sleep. On timeout the post-increment
                // leaves tryTime at 101, so the check below returns false. true only means the
                // flag became true within that time.
                while (!isGetContinueSendInfo.element
                    && (tryTime++ < maxRetryTimes)
                ) {
                    Thread.sleep(retryInterval)
                    LogUtil.i("setFileTransport: wait for" +
                            " isGetContinueSendInfo, retryTimes is $tryTime")
                }
                return if (tryTime >= maxRetryTimes) {
                    LogUtil.e("Error: setFileTransport: we do not receive the " +
                        "remote's response of ContinueSendInfo, now stop send data")
                    false
                } else
                    true
            } else {
                // Fresh send: the whole file goes as one SET_FILE_TRANSPORT payload built in
                // sendFileFromStart, which checks the file again.
                sendFileFromStart(filePath, isNeedResponse)
                return true
            }
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            return false
        }
    }

    /**
     * 设置背景图片
     */
    fun setBackgroundPicture(
        filePath: String,
        horizontalPixel: Long,
        verticalPixel: Long,
        pictureFormatType: Byte, isNeedResponse: Boolean,
        isContinueSend: Boolean
    ): Boolean {
        // Same guard-then-branch shape as setFileTransport, but no file name is needed. The
        // position and format go either to BackgroundPictureContinueAction or to
        // sendPictureFromStart.
        if (mIsSocketConnected && mIsMTUSet) {
            if (!File(filePath).exists()) {
                LogUtil.i("Error: setBackgroundPicture: filePath[$filePath] is wrong!")
                return false
            }

            val sendContent = mutableListOf<Byte>()

            val fileContentSize: Int = File(filePath).readBytes().size
            val isGetContinueSendInfo = Ref.BooleanRef()
            val retryInterval: Long = 30
            val maxRetryTimes = 100
            val pictureHeadSize = 8

            LogUtil.i(
                "setBackgroundPicture: fileContentSize" +
                        " is $fileContentSize"
            )

            if (isContinueSend) {
                //收到续发信息后续发或重新发送图片
                getContinueSendInfo(SET_BACKGROUND_PICTURE, BackgroundPictureContinueAction(isGetContinueSendInfo,
                    fileContentSize, Ref.ObjectRef<MutableList<Byte>>().apply { element = sendContent }, filePath, this,
                    isNeedResponse, horizontalPixel, verticalPixel, pictureFormatType))

                //循环等待续发信息的回调，最多等待100次 * 30毫秒
                var tryTime = 0
                // Same wait of 100 tries at 30 ms as in setFileTransport. On timeout tryTime ends
                // at 101, and false is returned.
                while (!isGetContinueSendInfo.element
                    && (tryTime++ < maxRetryTimes)
                ) {
                    Thread.sleep(retryInterval)
                    LogUtil.i(
                        "SetBackgroundPicture: wait for" +
                                " isGetContinueSendInfo, retryTimes is $tryTime"
                    )
                }
                return if (tryTime >= maxRetryTimes) {
                    LogUtil.e(
                        "Error: setBackgroundPicture: we do not receive the " +
                                "remote's response of ContinueSendInfo, now stop send data"
                    )
                    false
                } else {
                    true
                }
            } else {
                // Fresh send of the whole picture as one SET_BACKGROUND_PICTURE payload. The
                // return value does not reflect sendPictureFromStart's own checks.
                sendPictureFromStart(
                    filePath,
                    horizontalPixel, verticalPixel,
                    pictureFormatType, isNeedResponse
                )
                return true
            }
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            return false
        }
    }

    fun fastSendFile(filePath: String) : Boolean{
        // Does not go through sendData. It writes an info command from FileTransfer and then the
        // raw file straight to the base class's output stream. Returns false when not connected,
        // when the file is missing, when the info command is null, or when any exception is
        // thrown.
        return if (mIsSocketConnected && mIsMTUSet) {
            if (!File(filePath).exists()) {
                LogUtil.i("Error: sendFileFast: filePath[$filePath] not exists!")
                return false
            }
            val fileTransfer = FileTransfer()
            val file = File(filePath)
            fileTransfer.fileSize = file.length()
            // fileType is fixed to 0xff. The MD5 of the whole file is computed before sending, so
            // the file is read once for the hash and once for the content.
            fileTransfer.fileType = 0xff.toByte()
            fileTransfer.md5 = Md5Util.getMd5(file)
            fileTransfer.fileName = file.name
            LogUtil.i("fileName is " + fileTransfer.fileName
                    + ", fileType is " + fileTransfer.fileType
                    + ",fileTransfer.md5 is " + fileTransfer.md5
                    + ", fileSize is " + fileTransfer.fileSize)
            val fileInfoFlag = fileTransfer.toSendFileInfoCommand()
            if (fileInfoFlag != null) {
                var fileInputStream: FileInputStream? = null
                try {
                    fileInputStream = FileInputStream(filePath)
                    val buffer = ByteArray(990)
                    // BaseSppDevice.mIsDevice selects the server stream. Otherwise the client
                    // stream is used, and mLastSendTimeStamp is updated before and after the
                    // write.
                    var sendDataStream: OutputStream?

                    sendDataStream = if (BaseSppDevice.mIsDevice)
                        getServerOutStream()
                    else
                    {
                        mLastSendTimeStamp = System.currentTimeMillis()
                        getClientOutStream()
                    }
                    sendDataStream?.write(fileInfoFlag, 0, fileInfoFlag.size)
                    var length = 0
                    var totalLength: Long = 0
                    var percent: Long = 0
                    // Copies in 990-byte chunks and writes only the bytes read each time. An empty
                    // file never enters the loop, so the division by fileSize is never reached
                    // with 0.
                    while (fileInputStream.read(buffer)
                            .also { length = it } != -1
                    ) {
                        sendDataStream?.write(buffer, 0, length)
                        totalLength += length
                        percent = (totalLength * 100 / fileTransfer.fileSize)
                    }

                    LogUtil.i(
                        "文件发送完毕"
                    )
                    // Flush pushes any buffered bytes out before success is reported. Only the
                    // input stream is closed in finally; the output stream is left open.
                    sendDataStream?.flush()
                    if (!BaseSppDevice.mIsDevice)
                        mLastSendTimeStamp = System.currentTimeMillis()
                    true
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                } finally {
                    fileInputStream?.close()
                }
            } else {
                LogUtil.e("fileInfoFlag is null, please check again!")
                false
            }
        }
        else{
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    fun setAlarmClock(
        index: Int, circleMode: CircleMode,
        hour: Int, minute: Int, isOpen: Boolean,
        remindMode: RemindMode, remindDuration: Long
    ): Boolean {
        return if (mIsSocketConnected && mIsMTUSet) {
            // AlarmClock encodes index, repeat mode, time, switch, remind mode and duration.
            // SET_ALARM_CLOCK is the negative Byte -127, which is 0x81 on the wire.
            sendData(
                functionCode = SET_ALARM_CLOCK,
                ignoreMTU = false,
                data = AlarmClock(
                    index, circleMode, hour, minute, isOpen,
                    remindMode, remindDuration
                ).toSendCommand(),
                isNeedResponse = false,
            )
            true
        } else {
            LogUtil.e("Error: mIsSocketConnected is $mIsSocketConnected, mIsMTUSet is $mIsMTUSet")
            false
        }
    }

    /**
     * Thin wrappers over the base class, with no connection check and no return value, unlike the
     * request methods.
     */
    fun startSppServer(fileStorePath: String) {
        startServer(fileStorePath)
    }

    fun stopSppServer() {
        stopServer()
    }

    fun startSppClient() {
        startClient()
    }

    fun stopSppClient() {
        stopClient()
    }

    fun setSppMTU(sppMtu: Int) {
        // The MTU is handed to the base class. The request methods refuse to send while mIsMTUSet
        // is false.
        this.setSppMTUSize(sppMtu)
    }

    fun createBondAndConnectDevice(fileStorePath: String) {
        // Passes fileStorePath on to connectSppDevice. startSppServer passes the same kind of path
        // to startServer.
        this.connectSppDevice(fileStorePath)
    }

    fun onReportFile(rePortFileMethod: (Byte, String, ByteArray) -> Unit) {
        // Unlike the one-shot reply callbacks, this one is kept after use, and a later call
        // replaces it.
        mReportFileMethod = rePortFileMethod
    }
}
