/*
 * Handles the device's reply for a 0x70 file transfer, whose offsets count 6 bytes, then the
 * header text bytes, then the file. It is called with the reply and an isFinish flag, and it sets
 * the shared receivedInfo flag. If the reply matches and reports a positive offset, it works out
 * which part of the header and file remains and queues it in the shared pendingData buffer. It
 * then stores the resume point on mHugeDataModel and sends the bytes through watch.sendDataTruly.
 * Any other reply restarts the transfer with watch.sendFileFromStart.
 */
package com.obrevo.protocol.spp.spec

import com.obrevo.protocol.model.ContinueSendInfoModel
import com.obrevo.protocol.model.SendDataModel
import com.obrevo.protocol.utils.LogUtil
import java.io.File
import kotlin.jvm.internal.Ref
import sdk.core.transport.channel.spp.BaseSppManager as HugeDataTransfer

internal class FileTransportContinueAction(
    private val receivedInfo: Ref.BooleanRef,
    private val wholeDataSize: Int,
    private val headerText: Ref.ObjectRef<String>,
    private val pendingData: Ref.ObjectRef<MutableList<Byte>>,
    private val filePath: String,
    private val watch: DeviceSppWatch,
    private val withAck: Boolean,
) : (ContinueSendInfoModel, Boolean) -> Unit {
    override fun invoke(continueSendInfo: ContinueSendInfoModel, isFinish: Boolean) {
        LogUtil.i(
            "setFileTransport: " +
                    "getContinueSendInfo :$continueSendInfo, isFinish is $isFinish\n" +
                    "continueSendInfo.wholePackageSize is ${continueSendInfo.wholeDataSize}," +
                    ""
        )
        receivedInfo.element = true
        // Any positive offset passes this check, and the branches below decide which bytes are
        // still to be sent.
        if (isFinish
            && continueSendInfo.functionCode == 0x70.toByte()
            && continueSendInfo.wholeDataSize == wholeDataSize
            && continueSendInfo.receivedDataSize > 0
        ) {
            val headerBytes = headerText.element.toByteArray()
            // Here the offset is still inside the first 6 bytes or the header. With a 20-byte
            // header, offset 10 drops the first 4 header bytes. Offset 3 gives -3, which is
            // clamped to 0, so the whole header is resent, followed by the full file.
            if (continueSendInfo.receivedDataSize < headerBytes.size + 6) {
                LogUtil.i("setFileTransport: Accord with continue send policy , now send continue package")
                pendingData.element.addAll(
                    headerBytes
                        .toMutableList()
                        .drop(
                            (continueSendInfo.receivedDataSize - 6).coerceAtLeast(0)
                        )
                )
                pendingData.element.addAll(
                    File(filePath)
                        .readBytes()
                        .toMutableList()
                )
            } else if (
                continueSendInfo.receivedDataSize >= headerBytes.size + 6
                && continueSendInfo.receivedDataSize <
                wholeDataSize + headerBytes.size + 6
            ) {
                // Here the header was fully received. With a 20-byte header, offset 36 skips the
                // first 10 file bytes.
                pendingData.element.addAll(
                    File(filePath)
                        .readBytes()
                        .toMutableList()
                        .drop(continueSendInfo.receivedDataSize - 6 - headerBytes.size)
                )
            }

            // The device's package index and its raw offset are stored on the shared transfer
            // model before sending.
            HugeDataTransfer.mHugeDataModel.funcCode = 0x70.toByte()
            HugeDataTransfer.mHugeDataModel.isRemoteReceivedSuccess = true
            HugeDataTransfer.mHugeDataModel.dataPackageIndex = continueSendInfo.lastReceivedPackageIndex
            HugeDataTransfer.mHugeDataModel.dataSendOffset = continueSendInfo.receivedDataSize
            LogUtil.e("setFileTransport: continue send packetIndex: ${HugeDataTransfer.mHugeDataModel.dataPackageIndex}")
            watch.sendDataTruly(
                SendDataModel(
                    0x70.toByte(),
                    false,
                    withAck,
                    pendingData.element.toByteArray()
                )
            )

            // The shared buffer is emptied after its bytes are copied into the SendDataModel.
            pendingData.element.clear()
        } else {
            watch.sendFileFromStart(filePath, withAck)
        }
    }
}
