/*
 * Handles the device's reply about how much of a 0x71 background-picture transfer it already
 * holds, and either resumes from that offset or restarts the whole picture. It is called as a
 * function of the reply and an isFinish flag. It sets the shared receivedInfo flag, fills the
 * shared pendingData buffer with the file bytes not yet received, and records the resume point on
 * the static mHugeDataModel before handing the bytes to watch.sendDataTruly. A reply that fails
 * the checks falls back to watch.sendPictureFromStart with the stored width, height and style.
 */
package com.obrevo.protocol.spp.spec

import com.obrevo.protocol.model.ContinueSendInfoModel
import com.obrevo.protocol.model.SendDataModel
import com.obrevo.protocol.utils.LogUtil
import java.io.File
import kotlin.jvm.internal.Ref
import sdk.core.transport.channel.spp.BaseSppManager as HugeDataTransfer

internal class BackgroundPictureContinueAction(
    private val receivedInfo: Ref.BooleanRef,
    private val wholeDataSize: Int,
    private val pendingData: Ref.ObjectRef<MutableList<Byte>>,
    private val filePath: String,
    private val watch: DeviceSppWatch,
    private val withAck: Boolean,
    private val width: Long,
    private val height: Long,
    private val style: Byte,
) : (ContinueSendInfoModel, Boolean) -> Unit {
    override fun invoke(continueSendInfo: ContinueSendInfoModel, isFinish: Boolean) {
        LogUtil.i("in setBackgroundPicture: getContinueSendInfo :$continueSendInfo, isFinish is $isFinish")
        // This is set before the checks, so the caller's flag shows that a reply arrived even when
        // the picture is restarted.
        receivedInfo.element = true
        // Resume only when the reply matches this picture's function code and size and reports a
        // partial receipt past the 8-byte header. The 8 is subtracted from receivedDataSize below,
        // so an offset under wholeDataSize + 8 still leaves file bytes to send.
        if (isFinish
            && continueSendInfo.functionCode == 0x71.toByte()
            && continueSendInfo.wholeDataSize == wholeDataSize
            && continueSendInfo.receivedDataSize >= 8
            && continueSendInfo.receivedDataSize < wholeDataSize + 8
        ) {
            LogUtil.i("Accord with continue send policy , now send continue package")
            // This skips the file bytes the device already has. For example, receivedDataSize 108
            // skips the first 100 file bytes and queues the rest.
            pendingData.element.addAll(
                File(filePath)
                    .readBytes()
                    .toMutableList()
                    .drop(continueSendInfo.receivedDataSize - 8)
            )
            // The device's last package index and its byte offset, header included, are written to
            // the shared transfer model before the send call.
            HugeDataTransfer.mHugeDataModel.funcCode = 0x71.toByte()
            HugeDataTransfer.mHugeDataModel.isRemoteReceivedSuccess = true
            HugeDataTransfer.mHugeDataModel.dataPackageIndex = continueSendInfo.lastReceivedPackageIndex
            HugeDataTransfer.mHugeDataModel.dataSendOffset = continueSendInfo.receivedDataSize
            LogUtil.e("continue send packetIndex: ${HugeDataTransfer.mHugeDataModel.dataPackageIndex}")
            watch.sendDataTruly(
                SendDataModel(
                    0x71.toByte(),
                    false,
                    withAck,
                    pendingData.element.toByteArray()
                )
            )
            // The buffer is emptied only after its bytes are copied into the SendDataModel.
            pendingData.element.clear()
        } else {
            watch.sendPictureFromStart(filePath, width, height, style, withAck)
        }
    }
}
