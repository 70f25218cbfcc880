/*
 * Decides, from the watch's report on a function-112 file transfer, whether to resume or restart
 * it. A resume rebuilds the unsent tail of a stream made of 5 leading bytes, the file name bytes,
 * then the file bytes. It builds that tail in the shared pendingBytes list, stores the watch's
 * package index and byte offset on mHugeDataModel, sends the tail through sendDataTruly and then
 * empties the list. Any report that does not fit hands the whole file to sendFileFromStart. Every
 * call sets callbackReceived, whether the transfer resumes or restarts.
 */
package com.obrevo.protocol.ble.spec

import com.obrevo.protocol.model.ContinueSendInfoModel
import com.obrevo.protocol.model.SendDataModel
import com.obrevo.protocol.utils.LogUtil
import sdk.core.ble.device.base.BaseBleDevice as HugeDataHolder
import java.io.File
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.ObjectRef

/**
 * callbackReceived, fileName and pendingBytes are Ref holders shared with the creator, so writes
 * here are seen outside this callback.
 */
class FileContinueSendCallback(
    val callbackReceived: BooleanRef,
    val dataSize: Int,
    val fileName: ObjectRef<String>,
    val pendingBytes: ObjectRef<MutableList<Byte>>,
    val filePath: String,
    val watch: DeviceBleWatch,
    val withResponse: Boolean,
) : (ContinueSendInfoModel, Boolean) -> Unit {

    override fun invoke(continueSendInfo: ContinueSendInfoModel, isFinish: Boolean) {
        LogUtil.i(
            """setFileTransport: getContinueSendInfo :$continueSendInfo, isFinish is $isFinish
continueSendInfo.wholePackageSize is ${continueSendInfo.wholeDataSize},"""
        )
        // The continue-send info has arrived.
        callbackReceived.element = true
        // A resume needs a finished report for function 112 with the same whole size and at least
        // one byte received.
        if (isFinish && continueSendInfo.functionCode.toInt() == 112 &&
            continueSendInfo.wholeDataSize == dataSize &&
            continueSendInfo.receivedDataSize > 0
        ) {
            val nameBytes = fileName.element!!.toByteArray()
            // The received count still lies within the 5 leading bytes or the name, so what is
            // left of the name is queued, followed by the whole file.
            if (continueSendInfo.receivedDataSize < nameBytes.size + 5) {
                // Continue.
                LogUtil.i("setFileTransport: Accord with continue send policy , now send continue package")
                // The name bytes past the received ones are resent; e.g. name of 10, received 12
                // drops the 7 name bytes already there. Fewer than 5 received resends the whole
                // name.
                pendingBytes.element!!.addAll(
                    nameBytes.toMutableList()
                        .drop((continueSendInfo.receivedDataSize - 5).coerceAtLeast(0))
                )
                val fileBytes = File(filePath).readBytes()
                pendingBytes.element!!.addAll(fileBytes.toMutableList())
            } else if (continueSendInfo.receivedDataSize >= nameBytes.size + 5
                && continueSendInfo.receivedDataSize < nameBytes.size + 5 + dataSize
            ) {
                // The received count lies within the file part. For example, a 10-byte name with
                // 40 bytes received skips 40 - 5 - 10 = 25 file bytes.
                val fileBytes = File(filePath).readBytes()
                pendingBytes.element!!.addAll(fileBytes.toMutableList().drop(continueSendInfo.receivedDataSize - 5 - nameBytes.size))
            }

            // The function code, the success flag, the watch's last package index and its received
            // offset are stored on the shared model before the tail is sent.
            HugeDataHolder.mHugeDataModel.setFuncCode(112.toByte())
            HugeDataHolder.mHugeDataModel.setRemoteReceivedSuccess(true)
            HugeDataHolder.mHugeDataModel.setDataPackageIndex(continueSendInfo.lastReceivedPackageIndex)
            HugeDataHolder.mHugeDataModel.setDataSendOffset(continueSendInfo.receivedDataSize)
            LogUtil.e("setFileTransport: continue send packetIndex: " + HugeDataHolder.mHugeDataModel.getDataPackageIndex())
            watch.sendDataTruly(
                SendDataModel(
                    112.toByte(),
                    false,
                    withResponse,
                    pendingBytes.element!!.toByteArray()
                )
            )

            // toByteArray copied the bytes, so clearing the shared list leaves the sent payload
            // unchanged.
            pendingBytes.element!!.clear()
        } else {
            // Start from very begin.
            watch.sendFileFromStart(filePath, withResponse)
        }
    }
}
