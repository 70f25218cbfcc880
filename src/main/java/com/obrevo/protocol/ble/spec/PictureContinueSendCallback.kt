/*
 * Decides, from the watch's report on a function-113 picture transfer, whether to resume or
 * restart it. The stream has 8 leading bytes followed by the picture file bytes. A resume queues
 * only the file bytes past the watch's received count in the shared pendingBytes list. It records
 * the watch's package index and offset on mHugeDataModel, sends the list through sendDataTruly and
 * then clears it. Any other report restarts the transfer through sendPictureFromStart, using the
 * stored width, height and pictureType.
 */
package com.obrevo.protocol.ble.spec

import com.obrevo.protocol.model.ContinueSendInfoModel
import com.obrevo.protocol.model.SendDataModel
import com.obrevo.protocol.utils.LogUtil
import sdk.core.ble.device.base.BaseBleDevice as HugeDataHolder
import java.io.File
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.ObjectRef

class PictureContinueSendCallback(
    val callbackReceived: BooleanRef,
    val dataSize: Int,
    val pendingBytes: ObjectRef<MutableList<Byte>>,
    val filePath: String,
    val watch: DeviceBleWatch,
    val withResponse: Boolean,
    val width: Long,
    val height: Long,
    val pictureType: Byte
) : (ContinueSendInfoModel, Boolean) -> Unit {

    override fun invoke(continueSendInfo: ContinueSendInfoModel, isFinish: Boolean) {
        LogUtil.i("in setBackgroundPicture: getContinueSendInfo :" + continueSendInfo + ", isFinish is " + isFinish)
        // The continue-send info has arrived.
        callbackReceived.element = true
        // Resume only for a finished report on function 113 with the same whole size and a
        // received count in 8..dataSize+7, past the header; anything else restarts the transfer.
        if (isFinish && continueSendInfo.functionCode.toInt() == 113 &&
            continueSendInfo.wholeDataSize == dataSize &&
            continueSendInfo.receivedDataSize >= 8 &&
            continueSendInfo.receivedDataSize < dataSize + 8
        ) {
            // Continue.
            LogUtil.i("Accord with continue send policy , now send continue package")
            val fileBytes = File(filePath).readBytes()
            // Sending resumes at file byte receivedDataSize - 8. For example, 20 bytes received
            // skips 12 file bytes, and exactly 8 received resends the whole file.
            pendingBytes.element!!.addAll(fileBytes.toMutableList().drop(continueSendInfo.receivedDataSize - 8))

            // As in the file case, the shared model gets function 113, the success flag, and the
            // watch's package index and offset before the send.
            HugeDataHolder.mHugeDataModel.setFuncCode(113.toByte())
            HugeDataHolder.mHugeDataModel.setRemoteReceivedSuccess(true)
            HugeDataHolder.mHugeDataModel.setDataPackageIndex(continueSendInfo.lastReceivedPackageIndex)
            HugeDataHolder.mHugeDataModel.setDataSendOffset(continueSendInfo.receivedDataSize)
            LogUtil.e("continue send packetIndex: " + HugeDataHolder.mHugeDataModel.getDataPackageIndex())
            watch.sendDataTruly(
                SendDataModel(
                    113.toByte(),
                    false,
                    withResponse,
                    pendingBytes.element!!.toByteArray()
                )
            )

            // The payload was copied by toByteArray, so emptying the shared list does not affect
            // it.
            pendingBytes.element!!.clear()
        } else {
            // Start from very begin.
            watch.sendPictureFromStart(filePath, width, height, pictureType, withResponse)
        }
    }
}
