package com.obrevo.protocol.ble.spec

import com.obrevo.protocol.model.ContinueSendInfoModel
import com.obrevo.protocol.model.SendDataModel
import com.obrevo.protocol.utils.LogUtil
import sdk.core.ble.transfer.hugedata.HugeDataHolder
import java.io.File
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.ObjectRef

/**
 * Callback that resumes a file transfer (function 112) from the remote's offset, or restarts it
 * when the report does not match this file.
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
continueSendInfo.wholePackageSize is ${continueSendInfo.getWholeDataSize()},"""
        )
        // The continue-send info has arrived.
        callbackReceived.element = true
        if (isFinish && continueSendInfo.getFunctionCode().toInt() == 112 &&
            continueSendInfo.getWholeDataSize() == dataSize &&
            continueSendInfo.getReceivedDataSize() > 0
        ) {
            // The stream starts with a header of name length plus 5 bytes; if the remote stopped
            // inside it, the rest of the header name and the whole file are queued.
            if (continueSendInfo.getReceivedDataSize() < fileName.element!!.length + 5) {
                // Continue.
                LogUtil.i("setFileTransport: Accord with continue send policy , now send continue package")
                // Drop count is header length minus received, so it relies on the name's byte
                // length equalling its char length; e.g. name of 10, received 12 drops 3 name
                // bytes.
                pendingBytes.element!!.addAll(
                    fileName.element!!.toByteArray().toMutableList()
                        .drop(fileName.element!!.length + 5 - continueSendInfo.getReceivedDataSize())
                )
                val fileBytes = File(filePath).readBytes()
                pendingBytes.element!!.addAll(fileBytes.toMutableList())
            } else if (continueSendInfo.getReceivedDataSize() >= fileName.element!!.length + 5
                && continueSendInfo.getReceivedDataSize() < fileName.element!!.length + 5 + dataSize
            ) {
                val fileBytes = File(filePath).readBytes()
                // Offset into the file is received minus the 5+name header; e.g. name 10, received
                // 115 skips 100 file bytes.
                pendingBytes.element!!.addAll(fileBytes.toMutableList().drop(continueSendInfo.getReceivedDataSize() - 5 - fileName.element!!.length))
            }

            // Set the shared transfer state before sending so packets continue from the remote's
            // last index and offset.
            HugeDataHolder.mHugeDataModel.setFuncCode(112.toByte())
            HugeDataHolder.mHugeDataModel.setRemoteReceivedSuccess(true)
            HugeDataHolder.mHugeDataModel.setDataPackageIndex(continueSendInfo.getLastReceivedPackageIndex())
            HugeDataHolder.mHugeDataModel.setDataSendOffset(continueSendInfo.getReceivedDataSize())
            LogUtil.e("setFileTransport: continue send packetIndex: " + HugeDataHolder.mHugeDataModel.getDataPackageIndex())
            watch.sendDataTruly(
                SendDataModel(
                    112.toByte(),
                    false,
                    withResponse,
                    pendingBytes.element!!.toByteArray()
                )
            )
        } else {
            // Start from very begin.
            watch.sendFileFromStart(filePath, withResponse)
        }
    }
}
