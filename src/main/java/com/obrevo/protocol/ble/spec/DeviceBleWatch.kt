/*
 * Drives one BLE watch: every public command returns false without sending unless both
 * mIsGattConnect and mIsMTURequested are true. Otherwise it packs its arguments into bytes and
 * sends them under a one-byte function code. Replies and watch-initiated notices come back through
 * workReceiveData, which matches the code and does one of three things: it calls a one-shot
 * callback stored by a get method, hands multi-packet data to workLongData with a model whose
 * shared callback and buffer the matching get method reset, or forwards an event to the status
 * listener. File and picture uploads send a header plus the file bytes, optionally after asking
 * the watch where to resume.
 */
package com.obrevo.protocol.ble.spec

import android.content.Context

import com.obrevo.protocol.event.OnStatusChangeListener
import com.obrevo.protocol.model.APPRemindInfo
import com.obrevo.protocol.model.AlarmClock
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
import com.obrevo.protocol.utils.LogUtil
import sdk.core.ble.device.base.BaseBleDevice

import java.io.File
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.ObjectRef

/**
 * One instance talks to the device at the given address; the constructor only forwards the address
 * and context to BaseBleDevice, and nothing is sent until connect and the MTU step have set both
 * connection flags.
 */
class DeviceBleWatch(address: String, mContext: Context) :
        BaseBleDevice(address, mContext) {
    /**
     * Function codes are single bytes, and the get codes fill 0x30..0x3d without gaps.
     * workReceiveData compares incoming codes against the same constants used for sending, so a
     * reply to getStepInfo is only recognized if it arrives under GET_STEP. Changing a value here
     * changes both what is sent and what is matched.
     */
    companion object {
        // Get cmd
        private const val GET_FEATURE: Byte = 0x30
        private const val GET_MODEL: Byte = 0x31
        private const val GET_VERSION: Byte = 0x32
        private const val GET_BATTERY: Byte = 0x33
        private const val GET_STEP: Byte = 0x34
        private const val GET_SPORT: Byte = 0x35
        private const val GET_HEART_RATE: Byte = 0x36
        private const val GET_SETTING_DATA: Byte = 0x37
        private const val GET_SLEEP: Byte = 0x38
        private const val GET_BLOOD_PRESSURE: Byte = 0x39
        private const val GET_BLOOD_OXYGEN: Byte = 0x3a
        private const val GET_WATCH_DESKTOP_SETTING_FEATURE: Byte = 0x3b
        private const val GET_CONTINUE_SEND_INFO: Byte = 0x3c
        private const val GET_CONTACTOR_INFO: Byte = 0x3d

        // Set cmd
        private const val SET_ADD_CONTACTOR: Byte = 0x57
        private const val SET_DELETE_CONTACTOR: Byte = 0x58
        private const val SET_FEMALE_PHYSIOLOGICAL_CYCLE: Byte = 0x59
        private const val SET_METEOROLOGY: Byte = 0x5a
        private const val SET_WEATHER: Byte = 0x5b
        private const val SET_SPORT_TARGET: Byte = 0x5c
        private const val SET_UNIT: Byte = 0x5d
        private const val SET_GESTURE_SWITCH: Byte = 0x5e
        private const val SET_REMIND_MODE: Byte = 0x5f
        private const val SET_TIME: Byte = 0x60
        private const val SET_LANGUAGE: Byte = 0x61
        private const val SET_HEART_RATE_DETECT: Byte = 0x62
        private const val SET_RAISE_WRIST_SCREEN_ON: Byte = 0x63
        private const val SET_FIND_DEVICE: Byte = 0x64
        private const val SET_APP_REMIND_INFO: Byte = 0x65
        private const val SET_BLOOD_PRESSURE_DETECT: Byte = 0x66
        private const val SET_DO_NOT_DISTURB: Byte = 0x68
        private const val SET_USER_INFO: Byte = 0x69
        private const val SET_DRINK_REMIND: Byte = 0x6a
        private const val SET_SEDENTARY_REMIND: Byte = 0x6b
        private const val SET_WATCH_DESKTOP: Byte = 0x6c
        private const val SET_BLOOD_OXYGEN_DETECT: Byte = 0x6d
        private const val SET_RESTORE_FACTORY: Byte = 0x6e
        private const val SET_FILE_TRANSPORT: Byte = 0x70
        private const val SET_BACKGROUND_PICTURE: Byte = 0x71
        /**
         * Kotlin has no unsigned byte literal, so a code above 0x7F must be converted:
         * 0x81.toByte() is −127. Comparisons in workReceiveData are Byte against Byte, so the bit
         * pattern 0x81 in a received packet still equals this constant.
         */
        private const val SET_ALARM_CLOCK: Byte = 0x81.toByte()

        // Notify cmd
        private const val SET_NOTIFY_SCREEN_ON: Byte = 0x53
        private const val NOTIFY_CLOSE_FIND_PHONE: Byte = 0x54
        private const val NOTIFY_TAKE_PHOTO: Byte = 0x55
        private const val NOTIFY_EXIT_TAKE_PHOTO: Byte = 0x56
        private const val NOTIFY_CALL_IN_REJECT: Byte = 0x67

        // Notify cmd 支持
        private const val NOTIFY_REALTIME_REPORT_BLOOD_PRESSURE: Byte = 0x90.toByte()
        private const val NOTIFY_REALTIME_REPORT_HEART_RATE: Byte = 0x91.toByte()
        private const val NOTIFY_COMMAND_EXECUTE_RESULT: Byte = 0x92.toByte()
        private const val NOTIFY_FIND_PHONE: Byte = 0x93.toByte()
        private const val NOTIFY_DIAL: Byte = 0x94.toByte()
        private const val NOTIFY_REALTIME_REPORT_BLOOD_OXYGEN: Byte = 0x95.toByte()
    }

    /**
     * Pending one-shot callbacks for the four single-reply queries. A get method stores its lambda
     * here before sending, and workReceiveData invokes it and sets it back to null, so a duplicate
     * reply is dropped. A second request made before the first reply replaces the first lambda,
     * which is then never called.
     */
    private var mFeatureMethod: ((feature: FeatureSupportModel) -> Unit)? = null
    private var mModelMethod: ((model: String) -> Unit)? = null
    private var mVersionMethod: ((version: String) -> Unit)? = null
    private var mBatteryMethod: ((battery: Int) -> Unit)? = null

    /*
    function:
        send User selected file's data to remote from its beginning.
        call this function from cmd: SET_FILE_TRANSPORT
    param:
        filePath: absolute path of file.
        isNeedResponse: do you want us to tell you whether we receive the packets in remote's world or not.
    result:
        none.
    description:
        every transition contains 3 kinds of info: primary info(length of fileContent .etc), user particular info, content of the file.
     */
    internal fun sendFileFromStart(filePath: String, isNeedResponse: Boolean) {
        // Unlike the public methods this checks no connection flags; setFileTransport tests them
        // before calling it. The existence check is the only guard on the path, and the file is
        // read in full for its size and again for the payload, so all its bytes are held in memory
        // at once.
        if (!File(filePath).exists()) {
            LogUtil.i("Error: sendFileFromStart: filePath[${filePath}] not exists!")
            return
        }
        val sendContent = mutableListOf<Byte>()
        var fileName: String? = null
        val fileContentSize = File(filePath).readBytes().size
        // The name is everything after the last '/': "/sdcard/dial.bin" gives "dial.bin". A path
        // with no '/' (index −1) or one ending in '/' leaves fileName null, and the method logs
        // and returns without sending anything.
        val lastSeparator = filePath.lastIndexOf('/')
        if (lastSeparator != -1 && filePath.length > lastSeparator + 1) {
            fileName = filePath.substring(lastSeparator + 1)
        }
        if (fileName == null) {
            LogUtil.i("Error: sendFileFromStart: filePath[${filePath}] is wrong!")
            return
        }
        LogUtil.i("sendFileFromStart: fileContentSize is $fileContentSize, fileName is $fileName")
        // The inherited mHugeDataModel is reset and given SET_FILE_TRANSPORT as its function code
        // before the payload is built, so this upload does not start from whatever an earlier
        // transfer left there.
        mHugeDataModel.reset()
        mHugeDataModel.funcCode = SET_FILE_TRANSPORT
        // first: add primary info(length of fileContent .etc)
        LogUtil.i("sendFileFromStart: Now send data from start!!")
        // Payload order: one file-type byte from FileModel, one name-length byte, a three-byte
        // content size, the name bytes, then the content. For "dial.bin" holding 1,000 bytes, that
        // is 1 + 1 + 3 + 8 + 1,000 = 1,013 bytes. Any change to this order must match what the
        // watch expects, since the header is not self-describing.
        sendContent.add(FileModel(fileName).toFileType())
        // This is the name's encoded byte count cut to one byte, so names longer than 255 bytes
        // wrap.
        sendContent.add(fileName.toByteArray().size.toByte()) // 文件名长度
        // A three-byte field has room for sizes up to 16,777,215. The byte order is whatever
        // DataTransformUtil.toByteArray produces, and the picture header uses the same call, so
        // both stay consistent only while they share it.
        sendContent.addAll(DataTransformUtil.toByteArray(fileContentSize, 3).toMutableList())
        // second: add user particular info
        sendContent.addAll(fileName.toByteArray().toMutableList())
        // third: add file's content
        sendContent.addAll(File(filePath).readBytes().toMutableList())

        LogUtil.i("sendFileFromStart: sendContent size is ${sendContent.size}")
        // The complete payload goes out in a single SendDataModel through sendDataTruly. The
        // second flag is false, and the caller's isNeedResponse is passed as the third, so whether
        // per-packet replies under SET_FILE_TRANSPORT come back depends on the caller.
        sendDataTruly(
                SendDataModel(
                        SET_FILE_TRANSPORT,
                        false,
                        isNeedResponse,
                        sendContent.toByteArray()
                )
        )
        sendContent.clear()
    }

    /*
    function:
        send User selected picture's data to remote as background picture from its beginning.
        call this function from cmd: SET_BACKGROUND_PICTURE
    param:
        filePath: absolute path of picture.
        isNeedResponse: do you want us to tell you whether we receive the packets in remote's world or not.
        horizontalPixel:  the horizontal pixel of picture
        verticalPixel:  the vertical pixels of picture
        pictureFormatType: picture's suffix
    result:
        none.
    description:
        every transition contains: primary info(pixels, format type and size of the picture), content of the picture.
     */
    internal fun sendPictureFromStart(
            filePath: String,
            horizontalPixel: Long,
            verticalPixel: Long,
            pictureFormatType: Byte,
            isNeedResponse: Boolean
    ) {
        // Same guard as sendFileFromStart, but without a name to parse: only the file's existence
        // is checked. No connection flags are tested here; setBackgroundPicture checks them before
        // calling it.
        if (!File(filePath).exists()) {
            LogUtil.i("Error: sendPictureFromStart: filePath[${filePath}] is wrong!")
            return
        }
        val sendContent = mutableListOf<Byte>()
        val fileContentSize = File(filePath).readBytes().size
        LogUtil.i("sendPictureFromStart setBackgroundPicture: fileContentSize is $fileContentSize")
        // The shared mHugeDataModel is reset and tagged with SET_BACKGROUND_PICTURE first, so a
        // picture upload and a file upload never share leftover state through it.
        mHugeDataModel.reset()
        mHugeDataModel.funcCode = SET_BACKGROUND_PICTURE
        // first: add primary info(length of fileContent .etc)
        LogUtil.i("SetBackgroundPicture: Now send data from start!!")
        // Eight-byte header: horizontal pixels (2 bytes), vertical pixels (2), format byte (1),
        // content size (3), then the image bytes. A 240 × 240 image stored in 57,600 bytes yields
        // 57,608 bytes. Two bytes leave room for at most 65,535 per dimension, and unlike the file
        // header no name is included.
        sendContent.addAll(DataTransformUtil.toByteArray(horizontalPixel, 2).toMutableList())
        sendContent.addAll(DataTransformUtil.toByteArray(verticalPixel, 2).toMutableList())
        sendContent.add(pictureFormatType)
        sendContent.addAll(DataTransformUtil.toByteArray(fileContentSize, 3).toMutableList())
        // second: add file's content
        sendContent.addAll(File(filePath).readBytes().toMutableList())

        LogUtil.i("SetBackgroundPicture: sendContent size is ${sendContent.size}")
        // As with files, the whole picture goes out in one SendDataModel; isNeedResponse decides
        // whether the watch is asked to answer each packet, and those answers are only logged in
        // workReceiveData.
        sendDataTruly(
                SendDataModel(
                        SET_BACKGROUND_PICTURE,
                        false,
                        isNeedResponse,
                        sendContent.toByteArray()
                )
        )
        sendContent.clear()
    }

    override fun workReceiveData(
            functionCode: Byte,
            dataPacketIndex: Int,
            isSubPacket: Boolean,
            isNeedResponse: Boolean,
            data: List<Byte>
    ) {
        // isSuccess starts true and turns false only for an unknown function code or when
        // workLongData reports failure. It decides which acknowledgement is sent at the end, when
        // the sender asked for one. Branches that ignore a payload of the wrong size still count
        // as success.
        var isSuccess = true
        // String.format with %02x prints a negative Byte as its unsigned value, so the code −111
        // (0x91) is logged as "91".
        LogUtil.i("functionCode is 0x${String.format("%02x", functionCode)}")
        if (functionCode == GET_FEATURE) {
            // FeatureSupportModel parses the whole payload. The callback is cleared right after it
            // runs, so only the first reply after getFeatureSupportInfo reaches the caller; with
            // no pending callback the reply is dropped but still acknowledged.
            mFeatureMethod?.invoke(FeatureSupportModel(data))
            mFeatureMethod = null
        } else if (functionCode == GET_MODEL) {
            // Model and version replies are plain text: the whole payload is decoded by
            // toUTF8String and passed on, and an empty payload still invokes the callback.
            mModelMethod?.invoke(DataTransformUtil.toUTF8String(data))
            mModelMethod = null
        } else if (functionCode == GET_VERSION) {
            mVersionMethod?.invoke(DataTransformUtil.toUTF8String(data))
            mVersionMethod = null
        } else if (functionCode == GET_BATTERY) {
            // Battery needs exactly one byte. Any other size leaves mBatteryMethod set, so a later
            // well-formed reply still reaches it; a byte 0x64 is delivered as 100.
            if (data.size == 1) {
                mBatteryMethod?.invoke(data[0].toInt())
                mBatteryMethod = null
            }
        } else if (functionCode == GET_STEP) {
            // Multi-packet data: workLongData gets the packet index, the sub-packet flag and the
            // bytes along with StepModel, whose callback, buffer and packet index getStepInfo
            // reset before asking. Its Boolean result becomes isSuccess and so decides between the
            // success and error acknowledgement.
            isSuccess = workLongData(
                    dataPacketIndex,
                    isSubPacket,
                    data,
                    StepModel
            )
        } else if (functionCode == GET_SPORT) {
            // Same path for sport data; the state it feeds is the one getSportInfo cleared.
            isSuccess = workLongData(
                    dataPacketIndex,
                    isSubPacket,
                    data,
                    SportModel
            )
        } else if (functionCode == GET_HEART_RATE) {
            isSuccess = workLongData(
                    dataPacketIndex,
                    isSubPacket,
                    data,
                    HeartRateModel
            )
        } else if (functionCode == GET_SETTING_DATA) {
            // Setting data uses the same multi-packet path although its request carried no range.
            isSuccess = workLongData(
                    dataPacketIndex,
                    isSubPacket,
                    data,
                    SettingDataModel
            )
        } else if (functionCode == GET_SLEEP) {
            isSuccess = workLongData(
                    dataPacketIndex,
                    isSubPacket,
                    data,
                    SleepModel
            )
        } else if (functionCode == GET_BLOOD_PRESSURE) {
            isSuccess = workLongData(
                    dataPacketIndex,
                    isSubPacket,
                    data,
                    BloodPressureModel
            )
        } else if (functionCode == GET_BLOOD_OXYGEN) {
            isSuccess = workLongData(
                    dataPacketIndex,
                    isSubPacket,
                    data,
                    BloodOxygenModel
            )
        } else if (functionCode == GET_WATCH_DESKTOP_SETTING_FEATURE) {
            // Watch desktop replies accumulate in WatchDeskTopModel, reset by
            // getWatchDesktopFeatureAndSetting.
            isSuccess = workLongData(
                    dataPacketIndex,
                    isSubPacket,
                    data,
                    WatchDeskTopModel
            )
        } else if (functionCode == GET_CONTINUE_SEND_INFO) {
            // Replies to getContinueSendInfo go into ContinueSendInfoModel. When setFileTransport
            // or setBackgroundPicture made the request, the callback registered there is the
            // upload's continue-send callback, so this branch is where a resumed upload is
            // triggered from.
            isSuccess = workLongData(
                    dataPacketIndex,
                    isSubPacket,
                    data,
                    ContinueSendInfoModel
            )
        } else if (functionCode == GET_CONTACTOR_INFO) {
            // Contact list replies accumulate in ContactorModel, reset by getContactorInfo.
            isSuccess = workLongData(
                    dataPacketIndex,
                    isSubPacket,
                    data,
                    ContactorModel
            )
        } else if (functionCode == SET_FILE_TRANSPORT) {
            // A two-byte reply is read as (packet index, status), and a status byte of 0 means
            // received. The result is only logged: nothing here resends or stops the transfer, and
            // a reply of any other size is ignored.
            val receiveRemoteResponse = if (data.size == 2) {
                data[1].toUByte().toInt() == 0
            } else {
                false
            }
            if (data.size == 2) {
                LogUtil.i("SET_FILE_TRANSPORT: get remote response, remote response: received package's index is ${data[0].toUByte().toInt()},receive status is $receiveRemoteResponse")
            }
        } else if (functionCode == SET_BACKGROUND_PICTURE) {
            // Same two-byte reading for picture packets: [0x05, 0x00] logs index 5 with status
            // true, [0x05, 0x01] logs status false.
            val receiveRemoteResponse = if (data.size == 2) {
                data[1].toUByte().toInt() == 0
            } else {
                false
            }
            if (data.size == 2) {
                LogUtil.i("SET_BACKGROUND_PICTURE: get remote response, remote response: received package's index is ${data[0].toUByte().toInt()},receive status is $receiveRemoteResponse")
            }
        } else if (functionCode == NOTIFY_FIND_PHONE) {

            // Watch-initiated events need no payload, and each code maps to one status number for
            // the listener: NOTIFY_FIND_PHONE gives 206, NOTIFY_CLOSE_FIND_PHONE 203,
            // NOTIFY_TAKE_PHOTO 204, NOTIFY_EXIT_TAKE_PHOTO 205 and NOTIFY_CALL_IN_REJECT 200.
            // Each call is skipped while no listener is set.
            mOnStatusChangeListener?.statusChange(206)
        } else if (functionCode == NOTIFY_CLOSE_FIND_PHONE) {

            mOnStatusChangeListener?.statusChange(203)
        } else if (functionCode == NOTIFY_TAKE_PHOTO) {

            mOnStatusChangeListener?.statusChange(204)
        } else if (functionCode == NOTIFY_EXIT_TAKE_PHOTO) {

            mOnStatusChangeListener?.statusChange(205)
        } else if (functionCode == SET_NOTIFY_SCREEN_ON) {

            // Only a one-byte payload is acted on: 0 gives status 202 and any other value gives
            // 201. Other sizes are ignored but still acknowledged as success.
            if (data.size == 1) {
                if (data[0].toUByte().toInt() == 0) {
                    mOnStatusChangeListener?.statusChange(202)
                } else {
                    mOnStatusChangeListener?.statusChange(201)
                }
            }
        } else if (functionCode == NOTIFY_CALL_IN_REJECT) {

            mOnStatusChangeListener?.statusChange(200)
        } else if (functionCode == NOTIFY_COMMAND_EXECUTE_RESULT) {

            // Needs exactly two bytes: the first is passed on as a raw Byte, the second as an
            // unsigned value 0..255. A reply of 0x60 then 0x00 reports 0 for command byte 0x60.
            if (data.size == 2) {
                mOnStatusChangeListener?.statusCommandExecuteResult(data[0], data[1].toUByte().toInt())
            }
        } else if (functionCode == NOTIFY_REALTIME_REPORT_BLOOD_PRESSURE) {

            if (data.size == 2) {
                // The values are read as unsigned bytes, 0..255.
                LogUtil.i("NOTIFY_REALTIME_REPORT_BLOOD_PRESSURE: diastolicPressure is ${data[0].toUByte().toInt()}mmHg ,systolicPressure is ${data[1].toUByte().toInt()}mmHg")
                // BloodPressure receives the first byte, then the second, in the order the log
                // line above names them; other payload sizes produce no report.
                mOnStatusChangeListener?.onRealtimeReportBloodPressure(BloodPressure(data[0].toUByte().toInt(), data[1].toUByte().toInt()))
            }
        } else if (functionCode == NOTIFY_REALTIME_REPORT_HEART_RATE) {

            // Exactly one byte is required; anything else is dropped silently but still
            // acknowledged as success.
            if (data.size == 1) {
                LogUtil.i("NOTIFY_REALTIME_REPORT_HEART_RATE: heartRate is ${data[0].toUByte().toInt()}")
                // The heart rate is read as an unsigned byte, 0..255.
                mOnStatusChangeListener?.onRealtimeReportHeartRate(data[0].toUByte().toInt())
            }
        } else if (functionCode == NOTIFY_REALTIME_REPORT_BLOOD_OXYGEN) {

            // Exactly two bytes are required, and they reach BloodOxygen in payload order,
            // matching the order of the log line.
            if (data.size == 2) {
                LogUtil.i("NOTIFY_REALTIME_REPORT_BLOOD_OXYGEN: veinBloodOxygen is ${data[0]}% ,arteryBloodOxygen is ${data[1]}%")
                mOnStatusChangeListener?.onRealtimeReportBloodOxygen(BloodOxygen(data[0].toInt(), data[1].toInt()))
            }
        } else if (functionCode == NOTIFY_DIAL) {

            // An empty payload is ignored. Otherwise the whole payload is read as a UTF-8 string.
            if (data.isNotEmpty()) {
                LogUtil.i("NOTIFY_DIAL: dialNumber is ${DataTransformUtil.toUTF8String(data)}")
                mOnStatusChangeListener?.onDail(DataTransformUtil.toUTF8String(data))
            }
        } else {
            // Unknown codes mark failure, so a sender that asked for a response gets
            // responseReceivedError instead of silence; the code is also logged in hex.
            isSuccess = false
            LogUtil.e("This functionCode in hex ${String.format("%02x", functionCode)} is not support yet !!")
        }

        // Acknowledgement happens only when the incoming packet asked for it, and both helpers are
        // given the function code and dataPacketIndex of the packet being answered.
        if (!isNeedResponse) {
            return
        }
        if (isSuccess) {
            responseReceivedSuccess(functionCode, dataPacketIndex)
        } else {
            responseReceivedError(functionCode, dataPacketIndex)
        }
    }

    // 以下为 client 发送给 server 需处理的数据
    fun getFeatureSupportInfo(
            featureMethod: (feature: FeatureSupportModel) -> Unit
    ): Boolean {
        // Precondition shared by every command below: both the GATT-connected flag and the
        // MTU-requested flag must be true. Otherwise nothing is stored or sent and false is
        // returned. True only means the request was handed to sendData, not that the watch
        // answered.
        if (mIsGattConnect && mIsMTURequested) {
            // The callback is stored before sending, so a reply that arrives quickly finds it
            // waiting.
            mFeatureMethod = featureMethod
            sendData(
                    GET_FEATURE,
                    false,
                    false,
                    byteArrayOf()
            )
            return true
        }
        LogUtil.e(
                "getFeatureSupportInfo Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun getModelInfo(
            modelMethod: (model: String) -> Unit
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // Same one-shot pattern as getFeatureSupportInfo with an empty payload; the decoded
            // text arrives through mModelMethod.
            mModelMethod = modelMethod
            sendData(
                    GET_MODEL,
                    false,
                    false,
                    byteArrayOf()
            )
            return true
        }
        LogUtil.e(
                "getModelInfo Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun getVersionInfo(
            versionMethod: (version: String) -> Unit
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // Version uses its own slot, so a model query and a version query can be pending at
            // the same time.
            mVersionMethod = versionMethod
            sendData(
                    GET_VERSION,
                    false,
                    false,
                    byteArrayOf()
            )
            return true
        }
        LogUtil.e(
                "getVersionInfo Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun getBatteryInfo(
            batteryMethod: (battery: Int) -> Unit
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // The battery slot is cleared only by a one-byte reply; see workReceiveData.
            mBatteryMethod = batteryMethod
            sendData(
                    GET_BATTERY,
                    false,
                    false,
                    byteArrayOf()
            )
            return true
        }
        LogUtil.e(
                "getBatteryInfo Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun getStepInfo(
            startYear: Int,
            startMonth: Int,
            startDay: Int,
            startHour: Int,
            endYear: Int,
            endMonth: Int,
            endDay: Int,
            endHour: Int,
            stepMethod: (step: StepModel, isEnd: Boolean) -> Unit
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // The callback is set and the stale buffer dropped before the request goes out, so no
            // reply can arrive against an old buffer. The packet index is reset with it.
            StepModel.mMethod = stepMethod
            StepModel.mByteArrayBuff = null
            StepModel.mPacketIndex = -1
            // Each of the eight range values is cut to its low byte: a year of 2024 (0x7E8) is
            // sent as 0xE8, and hour 23 as 0x17. The order is start year, month, day, hour, then
            // the same four for the end.
            sendData(
                    GET_STEP,
                    false,
                    false,
                    byteArrayOf(
                            startYear.toByte(),
                            startMonth.toByte(),
                            startDay.toByte(),
                            startHour.toByte(),
                            endYear.toByte(),
                            endMonth.toByte(),
                            endDay.toByte(),
                            endHour.toByte()
                    )
            )
            return true
        }
        LogUtil.e(
                "getStepInfo Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun getSportInfo(
            startYear: Int,
            startMonth: Int,
            startDay: Int,
            startHour: Int,
            endYear: Int,
            endMonth: Int,
            endDay: Int,
            endHour: Int,
            sportMethod: (step: SportModel, isEnd: Boolean) -> Unit
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // The model state lives on SportModel itself, not on this instance, so two sport
            // requests in flight, even to different watches, overwrite each other's callback and
            // buffer.
            SportModel.mMethod = sportMethod
            SportModel.mByteArrayBuff = null
            SportModel.mPacketIndex = -1
            sendData(
                    GET_SPORT,
                    false,
                    false,
                    byteArrayOf(
                            startYear.toByte(),
                            startMonth.toByte(),
                            startDay.toByte(),
                            startHour.toByte(),
                            endYear.toByte(),
                            endMonth.toByte(),
                            endDay.toByte(),
                            endHour.toByte()
                    )
            )
            return true
        }
        LogUtil.e(
                "getSportInfo Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun getHeartRateInfo(
            startYear: Int,
            startMonth: Int,
            startDay: Int,
            startHour: Int,
            endYear: Int,
            endMonth: Int,
            endDay: Int,
            endHour: Int,
            heartRateMethod: (step: HeartRateModel, isEnd: Boolean) -> Unit
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // Same reset-then-send order as getStepInfo, with the same eight truncated range
            // bytes.
            HeartRateModel.mMethod = heartRateMethod
            HeartRateModel.mByteArrayBuff = null
            HeartRateModel.mPacketIndex = -1
            sendData(
                    GET_HEART_RATE,
                    false,
                    false,
                    byteArrayOf(
                            startYear.toByte(),
                            startMonth.toByte(),
                            startDay.toByte(),
                            startHour.toByte(),
                            endYear.toByte(),
                            endMonth.toByte(),
                            endDay.toByte(),
                            endHour.toByte()
                    )
            )
            return true
        }
        LogUtil.e(
                "getHeartRateInfo Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun getSettingData(
            settingDataMethod: (setting: SettingDataModel, isEnd: Boolean) -> Unit
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // The setting query takes no range, so the payload is empty; the reply still flows
            // through workLongData into SettingDataModel.
            SettingDataModel.mMethod = settingDataMethod
            SettingDataModel.mByteArrayBuff = null
            SettingDataModel.mPacketIndex = -1
            sendData(
                    GET_SETTING_DATA,
                    false,
                    false,
                    byteArrayOf()
            )
            return true
        }
        LogUtil.e(
                "getSettingData Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun getSleepInfo(
            startYear: Int,
            startMonth: Int,
            startDay: Int,
            startHour: Int,
            endYear: Int,
            endMonth: Int,
            endDay: Int,
            endHour: Int,
            sleepMethod: (sleep: SleepModel, isEnd: Boolean) -> Unit
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // Sleep uses the same range encoding; resetting mPacketIndex to −1 keeps the first
            // packet of the new reply from being judged against an old index.
            SleepModel.mMethod = sleepMethod
            SleepModel.mByteArrayBuff = null
            SleepModel.mPacketIndex = -1
            sendData(
                    GET_SLEEP,
                    false,
                    false,
                    byteArrayOf(
                            startYear.toByte(),
                            startMonth.toByte(),
                            startDay.toByte(),
                            startHour.toByte(),
                            endYear.toByte(),
                            endMonth.toByte(),
                            endDay.toByte(),
                            endHour.toByte()
                    )
            )
            return true
        }
        LogUtil.e(
                "getSleepInfo Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun getBloodPressureInfo(
            startYear: Int,
            startMonth: Int,
            startDay: Int,
            startHour: Int,
            endYear: Int,
            endMonth: Int,
            endDay: Int,
            endHour: Int,
            bloodPressureMethod: (bloodPressure: BloodPressureModel, isEnd: Boolean) -> Unit
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // Blood pressure history follows the same pattern; this is separate from the real-time
            // reports handled under NOTIFY_REALTIME_REPORT_BLOOD_PRESSURE.
            BloodPressureModel.mMethod = bloodPressureMethod
            BloodPressureModel.mByteArrayBuff = null
            BloodPressureModel.mPacketIndex = -1
            sendData(
                    GET_BLOOD_PRESSURE,
                    false,
                    false,
                    byteArrayOf(
                            startYear.toByte(),
                            startMonth.toByte(),
                            startDay.toByte(),
                            startHour.toByte(),
                            endYear.toByte(),
                            endMonth.toByte(),
                            endDay.toByte(),
                            endHour.toByte()
                    )
            )
            return true
        }
        LogUtil.e(
                "getBloodPressureInfo Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun getBloodOxygenInfo(
            startYear: Int,
            startMonth: Int,
            startDay: Int,
            startHour: Int,
            endYear: Int,
            endMonth: Int,
            endDay: Int,
            endHour: Int,
            bloodOxygenMethod: (bloodOxygen: BloodOxygenModel, isEnd: Boolean) -> Unit
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // Blood oxygen history follows the same pattern; real-time values come instead through
            // NOTIFY_REALTIME_REPORT_BLOOD_OXYGEN.
            BloodOxygenModel.mMethod = bloodOxygenMethod
            BloodOxygenModel.mByteArrayBuff = null
            BloodOxygenModel.mPacketIndex = -1
            sendData(
                    GET_BLOOD_OXYGEN,
                    false,
                    false,
                    byteArrayOf(
                            startYear.toByte(),
                            startMonth.toByte(),
                            startDay.toByte(),
                            startHour.toByte(),
                            endYear.toByte(),
                            endMonth.toByte(),
                            endDay.toByte(),
                            endHour.toByte()
                    )
            )
            return true
        }
        LogUtil.e(
                "getBloodOxygenInfo Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun getWatchDesktopFeatureAndSetting(
            watchDeskTopMethod: (watchDesk: WatchDeskTopModel, isEnd: Boolean) -> Unit
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // No range is sent; the reply fills WatchDeskTopModel through workLongData.
            WatchDeskTopModel.mMethod = watchDeskTopMethod
            WatchDeskTopModel.mByteArrayBuff = null
            WatchDeskTopModel.mPacketIndex = -1
            sendData(
                    GET_WATCH_DESKTOP_SETTING_FEATURE,
                    false,
                    false,
                    byteArrayOf()
            )
            return true
        }
        LogUtil.e(
                "getWatchDesktopFeatureAndSetting Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    /*
    function:
        ask remote(watch, bracelet) for its continue send info of a command.
    param:
        functionCode: the cmd we want to send to remote.
    controlMethod:
        continueSendInfoMethod: it's callback when we get return info from remote.
    result:
        whether we send command success or not.
     */
    fun getContinueSendInfo(
            functionCode: Byte,
            continueSendInfoMethod: (continueSendInfoModel: ContinueSendInfoModel, isEnd: Boolean) -> Unit
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // ContinueSendInfoModel has one callback slot, so only one continue-send query can be
            // pending: a file upload and a picture upload started together would overwrite each
            // other's callback.
            ContinueSendInfoModel.mMethod = continueSendInfoMethod
            ContinueSendInfoModel.mByteArrayBuff = null
            ContinueSendInfoModel.mPacketIndex = -1
            // The payload is just the function code being asked about, for example
            // SET_FILE_TRANSPORT (0x70) or SET_BACKGROUND_PICTURE (0x71).
            sendData(
                    GET_CONTINUE_SEND_INFO,
                    false,
                    false,
                    byteArrayOf(functionCode)
            )
            return true
        }
        LogUtil.e(
                "getContinueSendInfo Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun getContactorInfo(
            contactorInfoMethod: (contactorModel: ContactorModel, isEnd: Boolean) -> Unit
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // The contact list comes back as multi-packet data; the reset here discards any
            // partial list from an earlier request.
            ContactorModel.mMethod = contactorInfoMethod
            ContactorModel.mByteArrayBuff = null
            ContactorModel.mPacketIndex = -1
            sendData(
                    GET_CONTACTOR_INFO,
                    false,
                    false,
                    byteArrayOf()
            )
            return true
        }
        LogUtil.e(
                "getContactorInfo Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    /*
    function:
        whether the watch should be screen on or not.
    param:
        enabled: true->on  or false->off.
    result:
        whether we send command success or not.
     */
    fun setScreenOn(enabled: Boolean): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // One byte, 1 for on and 0 for off, sent under the same code the watch uses for its
            // own screen-on notice.
            sendData(
                    SET_NOTIFY_SCREEN_ON,
                    false,
                    false,
                    byteArrayOf(if (enabled) 1 else 0)
            )
            return true
        }
        LogUtil.e(
                "setScreenOn Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun addContactor(contactorList: List<Contactor>): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            val sendContent = mutableListOf<Byte>()
            // All contacts go in one command, their encodings joined in list order; an empty list
            // still sends an empty SET_ADD_CONTACTOR payload.
            for (elem in contactorList) {
                sendContent.addAll(elem.toSendCommand().toMutableList())
            }
            sendData(
                    SET_ADD_CONTACTOR,
                    false,
                    false,
                    sendContent.toByteArray()
            )
            sendContent.clear()
            return true
        }
        LogUtil.e(
                "addContactor Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun deleteContactor(phoneNumber: String): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // The number is sent as its UTF-8 bytes (Kotlin's default for toByteArray) with no
            // length prefix, so "+123" becomes a four-byte payload.
            sendData(
                    SET_DELETE_CONTACTOR,
                    false,
                    false,
                    phoneNumber.toByteArray()
            )
            return true
        }
        LogUtil.e(
                "deleteContactor Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun setFemalePhysiologicalCycle(
            physiologicalType: Byte,
            startYear: Int,
            startMonth: Int,
            startDay: Int,
            endYear: Int,
            endMonth: Int,
            endDay: Int
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // The cycle carries dates only, no hours; FemalePhysiologicalCycle builds the payload
            // from the type byte and the two dates.
            val value = FemalePhysiologicalCycle(
                    physiologicalType,
                    startYear,
                    startMonth,
                    startDay,
                    endYear,
                    endMonth,
                    endDay
            )
            sendData(
                    SET_FEMALE_PHYSIOLOGICAL_CYCLE,
                    false,
                    false,
                    value.toSendCommand()
            )
            return true
        }
        LogUtil.e(
                "setFemalePhysiologicalCycle Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun setMeteorology(
            ultravioletRaysLevel: Byte,
            atmosphericPressure: Int,
            elevation: Int
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // How the three values are laid out in bytes is left to MeteorologyInfo.toSendCommand.
            sendData(
                    SET_METEOROLOGY,
                    false,
                    false,
                    MeteorologyInfo(ultravioletRaysLevel, atmosphericPressure, elevation).toSendCommand()
            )
            return true
        }
        LogUtil.e(
                "setMeteorology Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun setWeather(
            weatherType: Byte,
            minTemperature: Int,
            maxTemperature: Int,
            curTemperature: Int
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // The weather type and three temperatures are encoded by WeatherInfo; the Int
            // temperatures are passed through unchanged.
            sendData(
                    SET_WEATHER,
                    false,
                    false,
                    WeatherInfo(
                            weatherType,
                            minTemperature,
                            maxTemperature,
                            curTemperature
                    ).toSendCommand()
            )
            return true
        }
        LogUtil.e(
                "setWeather Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun setSportTarget(
            sportType: Int,
            step: Long
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // The step target is a Long and the sport type an Int; SportTarget decides how many
            // bytes each gets.
            sendData(
                    SET_SPORT_TARGET,
                    false,
                    false,
                    SportTarget(
                            sportType,
                            step
                    ).toSendCommand()
            )
            return true
        }
        LogUtil.e(
                "setSportTarget Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun setUnit(
            lengthUnitType: Byte,
            temperatureUnitType: Byte,
            pressureUnitsType: Byte,
            weightUnitType: Byte,
            timeUnitType: Byte,
            speedType: Byte
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // Six unit choices, one Byte each, are passed through to UnitSetting in this order.
            sendData(
                    SET_UNIT,
                    false,
                    false,
                    UnitSetting(
                            lengthUnitType,
                            temperatureUnitType,
                            pressureUnitsType,
                            weightUnitType,
                            timeUnitType,
                            speedType
                    ).toSendCommand()
            )
            return true
        }
        LogUtil.e(
                "setUnit Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun setGestureSwitch(
            raiseWristScreenOn: Byte,
            circleWristDrinkRemind: Byte
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // Two gesture switches, each a Byte, are encoded by GestureSetting.
            sendData(
                    SET_GESTURE_SWITCH,
                    false,
                    false,
                    GestureSetting(raiseWristScreenOn, circleWristDrinkRemind).toSendCommand()
            )
            return true
        }
        LogUtil.e(
                "setGestureSwitch Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun setRemindMode(
            shake: Boolean,
            ring: Boolean,
            light: Boolean,
            otherAction: Boolean
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // RemindMode turns the four switches into a single Byte, which is wrapped into a
            // one-byte payload; setAlarmClock instead passes a RemindMode object into AlarmClock.
            sendData(
                    SET_REMIND_MODE,
                    false,
                    false,
                    byteArrayOf(RemindMode(shake, ring, light, otherAction).toSendCommand())
            )
            return true
        }
        LogUtil.e(
                "setRemindMode Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun setTime(
            year: Int,
            month: Int,
            day: Int,
            hour: Int,
            minute: Int,
            second: Int
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // Six bytes, each the low byte of its Int, in year, month, day, hour, minute, second
            // order: a year of 2024 goes as 0xE8 just like the range queries, and month 12 as
            // 0x0C.
            sendData(
                    SET_TIME,
                    false,
                    false,
                    byteArrayOf(
                            year.toByte(),
                            month.toByte(),
                            day.toByte(),
                            hour.toByte(),
                            minute.toByte(),
                            second.toByte()
                    )
            )
            return true
        }
        LogUtil.e(
                "setTime Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun setLanguage(
            languageType: String
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // The language arrives as a string, and Language.toSendCommand converts it to bytes.
            sendData(
                    SET_LANGUAGE,
                    false,
                    false,
                    Language(languageType).toSendCommand()
            )
            return true
        }
        LogUtil.e(
                "setLanguage Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun setHeartRateDetect(
            open: Boolean,
            startHour: Int,
            startMinute: Int,
            endHour: Int,
            endMinute: Int,
            detectInterval: Int,
            realTimeReportSwitch: Boolean
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // The heart-rate, blood-pressure and blood-oxygen detect setters take the same seven
            // arguments and differ only in function code and the class that encodes them.
            sendData(
                    SET_HEART_RATE_DETECT,
                    false,
                    false,
                    HeartRateDetectSetting(
                            open,
                            startHour,
                            startMinute,
                            endHour,
                            endMinute,
                            detectInterval,
                            realTimeReportSwitch
                    ).toSendCommand()
            )
            return true
        }
        LogUtil.e(
                "setHeartRateDetect Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun setBloodPressureDetect(
            open: Boolean,
            startHour: Int,
            startMinute: Int,
            endHour: Int,
            endMinute: Int,
            detectInterval: Int,
            realTimeReportSwitch: Boolean
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // Same argument order as setHeartRateDetect; realTimeReportSwitch relates to the
            // real-time reports handled in workReceiveData.
            sendData(
                    SET_BLOOD_PRESSURE_DETECT,
                    false,
                    false,
                    BloodPressureDetectSetting(
                            open,
                            startHour,
                            startMinute,
                            endHour,
                            endMinute,
                            detectInterval,
                            realTimeReportSwitch
                    ).toSendCommand()
            )
            return true
        }
        LogUtil.e(
                "setBloodPressureDetect Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun setBloodOxygenDetect(
            open: Boolean,
            startHour: Int,
            startMinute: Int,
            endHour: Int,
            endMinute: Int,
            detectInterval: Int,
            realTimeReportSwitch: Boolean
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // Same argument order again, encoded by BloodOxygenDetectSetting.
            sendData(
                    SET_BLOOD_OXYGEN_DETECT,
                    false,
                    false,
                    BloodOxygenDetectSetting(
                            open,
                            startHour,
                            startMinute,
                            endHour,
                            endMinute,
                            detectInterval,
                            realTimeReportSwitch
                    ).toSendCommand()
            )
            return true
        }
        LogUtil.e(
                "setBloodOxygenDetect Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun setRaiseWristScreenOn(
            open: Boolean,
            startHour: Int,
            startMinute: Int,
            endHour: Int,
            endMinute: Int
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // A switch plus a start and end time; unlike the detect setters there is no interval
            // or report switch.
            sendData(
                    SET_RAISE_WRIST_SCREEN_ON,
                    false,
                    false,
                    RaiseWristScreenOnSetting(
                            open,
                            startHour,
                            startMinute,
                            endHour,
                            endMinute
                    ).toSendCommand()
            )
            return true
        }
        LogUtil.e(
                "setRaiseWristScreenOn Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun setFindDevice(): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // Empty payload; no reply is expected or handled for this code.
            sendData(
                    SET_FIND_DEVICE,
                    false,
                    false,
                    byteArrayOf()
            )
            return true
        }
        LogUtil.e(
                "setFindDevice Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun setAPPRemindInfo(
            infoType: Byte,
            infoContent: String
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // The type byte and the text are encoded together by APPRemindInfo.
            sendData(
                    SET_APP_REMIND_INFO,
                    false,
                    false,
                    APPRemindInfo(infoType, infoContent).toSendCommand()
            )
            return true
        }
        LogUtil.e(
                "setAPPRemindInfo Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun setDoNotDisturb(
            open: Boolean,
            startHour: Int,
            startMinute: Int,
            endHour: Int,
            endMinute: Int
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // Same time-window arguments as setRaiseWristScreenOn, encoded by DoNotDisturbSetting.
            sendData(
                    SET_DO_NOT_DISTURB,
                    false,
                    false,
                    DoNotDisturbSetting(
                            open,
                            startHour,
                            startMinute,
                            endHour,
                            endMinute
                    ).toSendCommand()
            )
            return true
        }
        LogUtil.e(
                "setDoNotDisturb Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun setUserInfo(
            genderType: Byte,
            age: Int,
            height: Int,
            weight: Int
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // Gender as a Byte plus age, height and weight as Ints go to UserInfo.
            sendData(
                    SET_USER_INFO,
                    false,
                    false,
                    UserInfo(genderType, age, height, weight).toSendCommand()
            )
            return true
        }
        LogUtil.e(
                "setUserInfo Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun setDrinkRemind(
            open: Boolean,
            startHour: Int,
            startMinute: Int,
            endHour: Int,
            endMinute: Int,
            circleTime: Int,
            remindInterval: Long,
            remindTime: Int
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // Drink and sedentary reminders take the same eight arguments, with remindInterval a
            // Long; only the function code and the model class differ.
            sendData(
                    SET_DRINK_REMIND,
                    false,
                    false,
                    DrinkRemind(
                            open,
                            startHour,
                            startMinute,
                            endHour,
                            endMinute,
                            circleTime,
                            remindInterval,
                            remindTime
                    ).toSendCommand()
            )
            return true
        }
        LogUtil.e(
                "setDrinkRemind Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun setSedentaryRemind(
            open: Boolean,
            startHour: Int,
            startMinute: Int,
            endHour: Int,
            endMinute: Int,
            circleTime: Int,
            remindInterval: Long,
            remindTime: Int
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // Same argument order as setDrinkRemind, encoded by SedentaryRemind.
            sendData(
                    SET_SEDENTARY_REMIND,
                    false,
                    false,
                    SedentaryRemind(
                            open,
                            startHour,
                            startMinute,
                            endHour,
                            endMinute,
                            circleTime,
                            remindInterval,
                            remindTime
                    ).toSendCommand()
            )
            return true
        }
        LogUtil.e(
                "setSedentaryRemind Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun setWatchDeskTop(
            curDestTopStyleIndex: Int,
            curFontSize: Int,
            curFontStyleIndex: Int,
            curSelfPictureIndex: Int
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // Only the first four values come from the caller; the last four are fixed at −1 in
            // every call.
            sendData(
                    SET_WATCH_DESKTOP,
                    false,
                    false,
                    WatchDeskTopSetting(
                            curDestTopStyleIndex,
                            curFontSize,
                            curFontStyleIndex,
                            curSelfPictureIndex,
                            -0x1,
                            -0x1,
                            -0x1,
                            -0x1
                    ).toSendCommand()
            )
            return true
        }
        LogUtil.e(
                "setWatchDeskTop Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    fun setRestoreFactory(): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // Empty payload, sent immediately once the flags allow it; nothing in this method asks
            // for confirmation.
            sendData(
                    SET_RESTORE_FACTORY,
                    false,
                    false,
                    byteArrayOf()
            )
            return true
        }
        LogUtil.e(
                "setRestoreFactory Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    /*
    function:
        send User selected file's data to remote.
    param:
        filePath: absolute path of file.
        isNeedResponse: do you want us to tell you whether we receive the packets in remote's world or not.
        isContinueSend: if this param's value is true, we will receive remote's ContinueSendInfo info firstly;
            if it's value is false, then we just send the data directly.
    result:
        whether we send command success or not.
     */
    fun setFileTransport(
            filePath: String,
            isNeedResponse: Boolean,
            isContinueSend: Boolean
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // The existence check and name parsing mirror sendFileFromStart, so a bad path fails
            // here with false before any query goes out.
            if (!File(filePath).exists()) {
                LogUtil.i("setFileTransport Error: setFileTransport: filePath[$filePath] not exists!")
                return false
            }
            val sendContent = mutableListOf<Byte>()
            val fileContentSize = File(filePath).readBytes().size
            // This flag is shared with FileContinueSendCallback. The wait loop below ends early
            // only once its element turns true, and this method itself never sets it.
            val isGetContinueSendInfo = BooleanRef()
            val sendDataHeadSize =
                    5 // 1(byte) fileType + 1(byte) fileNameLength + 3(bytes) fileContent's Size
            var fileName: String? = null
            val lastSeparator = filePath.lastIndexOf('/')
            // Same rule as sendFileFromStart: the name is what follows the last '/', and a path
            // without one or ending in one gives false.
            if (lastSeparator != -1 && filePath.length > lastSeparator + 1) {
                fileName = filePath.substring(lastSeparator + 1)
            }
            if (fileName == null) {
                LogUtil.i("Error: setFileTransport: filePath[$filePath] is wrong!")
                return false
            }
            LogUtil.i("setFileTransport: fileContentSize is $fileContentSize, fileName is $fileName")
            if (isContinueSend) {
                // The reply says how much of this file the remote holds: the send goes on from
                // there, or starts over.
                getContinueSendInfo(SET_FILE_TRANSPORT, FileContinueSendCallback(isGetContinueSendInfo, fileContentSize,
                    ObjectRef<String>().apply { element = fileName }, ObjectRef<MutableList<Byte>>().apply { element = sendContent },
                    filePath, this, isNeedResponse))
                // Polling waits up to 100 sleeps of 30 ms, about 3 s, blocking the calling thread.
                // A reply delivered on this same thread could not arrive during the wait.
                var retryLoopCount = 0
                val waitTimeForFeedback = 30L
                val maxRetryLoopCount = 100
                while (!isGetContinueSendInfo.element) {
                    // The post-increment compares before the count grows: the 100th sleep happens
                    // with the count at 100, and the next pass breaks with it at 101.
                    if (retryLoopCount++ >= maxRetryLoopCount) {
                        break
                    }
                    Thread.sleep(waitTimeForFeedback)
                    LogUtil.i("setFileTransport: wait for isGetContinueSendInfo, retryTimes is $retryLoopCount")
                }
                // After the timeout the callback stays registered on ContinueSendInfoModel,
                // because only a delivered final frame clears it. A reply that arrives later still
                // goes to FileContinueSendCallback, which resumes from the watch's offset.
                if (retryLoopCount >= maxRetryLoopCount) {
                    LogUtil.e("Error: setFileTransport: we do not receive the remote's response of ContinueSendInfo, now stop send data")
                    return false
                }
            } else {
                // Without a resume query the upload starts at byte 0. sendFileFromStart returns
                // nothing, so the true below does not reflect its own checks.
                sendFileFromStart(filePath, isNeedResponse)
            }
            return true
        }
        LogUtil.e(
                "setFileTransport Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    /*
    function:
        send User selected picture's data to remote as background picture.
    param:
        filePath: absolute path of picture.
        isNeedResponse: do you want us to tell you whether we receive the packets in remote's world or not.
        isContinueSend: if this param's value is true, we will receive remote's ContinueSendInfo info firstly;
            if it's value is false, then we just send the data directly
        horizontalPixel: the horizontal pixel of picture
        verticalPixel: the vertical pixels of picture
        pictureFormatType: picture's suffix
    result:
        whether we send command success or not.
     */
    fun setBackgroundPicture(
            filePath: String,
            horizontalPixel: Long,
            verticalPixel: Long,
            pictureFormatType: Byte,
            isNeedResponse: Boolean,
            isContinueSend: Boolean
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // Existence is the only path check; a picture needs no name, so there is no separator
            // rule here.
            if (!File(filePath).exists()) {
                LogUtil.i("Error: setBackgroundPicture: filePath[$filePath] is wrong!")
                return false
            }
            val sendContent = mutableListOf<Byte>()
            val fileContentSize = File(filePath).readBytes().size
            // Shared with PictureContinueSendCallback in the same way as the file upload's flag,
            // and only its change ends the wait early.
            val isGetContinueSendInfo = BooleanRef()
            val sendDataHeadSize =
                    8 // 2(byte) horizontalPixel + 2(byte) verticalPixel + 1(byte) pictureFormatType + 3(bytes) pictureSize
            LogUtil.i("setBackgroundPicture: fileContentSize is $fileContentSize")
            if (isContinueSend) {
                // As in setFileTransport, the picture goes on from what the remote holds, or starts
                // over.
                getContinueSendInfo(SET_BACKGROUND_PICTURE, PictureContinueSendCallback(isGetContinueSendInfo, fileContentSize,
                    ObjectRef<MutableList<Byte>>().apply { element = sendContent }, filePath, this, isNeedResponse,
                    horizontalPixel, verticalPixel, pictureFormatType))
                // Same wait as setFileTransport: at most 100 × 30 ms, with the same post-increment
                // counting.
                var retryLoopCount = 0
                val waitTimeForFeedback = 30L
                val maxRetryLoopCount = 100
                while (!isGetContinueSendInfo.element) {
                    if (retryLoopCount++ >= maxRetryLoopCount) {
                        break
                    }
                    Thread.sleep(waitTimeForFeedback)
                    LogUtil.i("SetBackgroundPicture: wait for isGetContinueSendInfo, retryTimes is $retryLoopCount")
                }
                if (retryLoopCount >= maxRetryLoopCount) {
                    LogUtil.e("Error: setBackgroundPicture: we do not receive the remote's response of ContinueSendInfo, now stop send data")
                    return false
                }
            } else {
                // The direct path sends the picture from its first byte with the caller's
                // dimensions and format.
                sendPictureFromStart(
                        filePath,
                        horizontalPixel,
                        verticalPixel,
                        pictureFormatType,
                        isNeedResponse
                )
            }
            return true
        }
        LogUtil.e(
                "setBackgroundPicture  is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }

    /*
    function:
        set up alarm clock.
    param:
        index: index of clock item.
        circleMode: repeat mode.
        hour: time(hour unit) to wake up.
        minute: time(minute unit) to wake up.
        enabled: whether we enable alarm clock.
        remindMode: remind mode when wake up.
        remindDuration: duration time of remind to the user.
    result:
        whether we send command success or not.
     */
    fun setAlarmClock(
            index: Int,
            circleMode: CircleMode,
            hour: Int,
            minute: Int,
            enabled: Boolean,
            remindMode: RemindMode,
            remindDuration: Long
    ): Boolean {
        if (mIsGattConnect && mIsMTURequested) {
            // index names the clock item being set; circleMode and remindMode are passed as
            // objects and encoded inside AlarmClock, and remindDuration is a Long.
            sendData(
                    SET_ALARM_CLOCK,
                    false,
                    false,
                    AlarmClock(
                            index,
                            circleMode,
                            hour,
                            minute,
                            enabled,
                            remindMode,
                            remindDuration
                    ).toSendCommand()
            )
            return true
        }
        LogUtil.e(
                "setAlarmClock Error: GattConnect is $mIsGattConnect, " +
                        "DescriptorWriteStatus is $mIsMTURequested"
        )
        return false
    }


    /**
     * Only forwards the size to setAttMTUSize. Every command stays refused until mIsMTURequested
     * is true.
     */
    fun setAttMTU(attMtu: Int) {
        LogUtil.i("设置mtu")
        setAttMTUSize(attMtu)
    }

    /**
     * Forwards to setOnStatusBLEChangeListener. workReceiveData sends events and real-time reports
     * through mOnStatusChangeListener, and each of those calls is skipped while it is null.
     */
    fun setOnStatusChangeListener(onStatusChangeListener: OnStatusChangeListener) {
        setOnStatusBLEChangeListener(onStatusChangeListener)
    }

    /**
     * Returns the base class's connect result. Commands still need both mIsGattConnect and
     * mIsMTURequested to be true, not just a successful call here.
     */
    fun connect(): Boolean {
        return connectBleDevice()
    }

}
