package sdk.core.ble.device.base

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import android.content.Context
import android.os.Build
import com.obrevo.protocol.event.OnStatusChangeListener
import com.obrevo.protocol.model.HugeDataModel
import com.obrevo.protocol.model.SendDataModel
import com.obrevo.protocol.model.base.BaseDataModel
import com.obrevo.protocol.model.base.DynamicLongDataFeature
import com.obrevo.protocol.model.base.LongDataFeature
import com.obrevo.protocol.model.base.SteadyLongDataFeature
import com.obrevo.protocol.nfbd.TranNfbdProfile
import com.obrevo.protocol.utils.LogUtil
import java.util.concurrent.Executors
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * BLE通信: the GATT link to a device that serves the FD35 service (TranNfbdProfile): frames are
 * written to its INCOMING_REMOTE characteristic and arrive as NOTIFY_REMOTE notifications.
 *
 * The frame is the SPP link's: [0xEE, length low 8 bits, function code, flags, index] + data;
 * flags bit0 response packet, bit1 more packets follow, bit2 the receiver must answer, bit3
 * resend, bits 4-7 length bits 8-11. Data longer than DATA_MAX_LENGTH (ATT MTU - 3 - 5) is split.
 * A huge-data transfer (mHugeDataModel.funcCode) numbers its frames across sends and, when asked
 * to, waits for the peer's [index, 0] answer to each frame before the next.
 *
 * Status codes: 100 connected, 102 services discovered, 103 notifications on and MTU set (ready
 * to send), 101 disconnected.
 */
abstract class BaseBleDevice(val address: String, val mContext: Context) {
    var mIsGattConnect = false
        private set
    var mIsMTURequested = false
        private set
    var mOnStatusChangeListener: OnStatusChangeListener? = null

    // 0 keeps the default ATT MTU
    private var mAttMtu = 0
    private var DATA_MAX_LENGTH = DEFAULT_ATT_MTU - 3 - FRAME_HEAD_LENGTH
    private var mGatt: BluetoothGatt? = null
    private var mWriteCharacteristic: BluetoothGattCharacteristic? = null
    private val mWritten = Semaphore(0)

    /** Received bytes not yet cut into frames; only the worker thread touches it. */
    private val mDataBuff = mutableListOf<Byte>()

    fun setOnStatusBLEChangeListener(onStatusChangeListener: OnStatusChangeListener) {
        mOnStatusChangeListener = onStatusChangeListener
    }

    /** The ATT MTU to ask for once connected; 0 keeps the default. */
    fun setAttMTUSize(attMtu: Int) {
        mAttMtu = attMtu
    }

    fun connectBleDevice(): Boolean {
        val device = BluetoothAdapter.getDefaultAdapter()?.getRemoteDevice(address) ?: return false
        LogUtil.i("connectBleDevice: $address")
        mGatt = device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE)
        return mGatt != null
    }

    fun disconnect() {
        mGatt?.disconnect()
    }

    private val mGattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // the link may come up before connectGatt has returned its object
                mGatt = gatt
                onLinkConnected()
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                onLinkLost()
                gatt.close()
                mGatt = null
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            val service = gatt.getService(TranNfbdProfile.SERVICE_UUID)
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                LogUtil.e("onServicesDiscovered: no FD35 service, status $status")
                return
            }
            mOnStatusChangeListener?.statusChange(OnStatusChangeListener.STATUS_SERVICES_DISCOVERED_SUCCESS)
            mWriteCharacteristic = service.getCharacteristic(TranNfbdProfile.INCOMING_REMOTE)
            val notify = service.getCharacteristic(TranNfbdProfile.NOTIFY_REMOTE)
            gatt.setCharacteristicNotification(notify, true)
            val descriptor = notify.getDescriptor(TranNfbdProfile.CLIENT_DESCRIPTOR)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                gatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
            } else {
                descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                gatt.writeDescriptor(descriptor)
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            if (mAttMtu > 0) gatt.requestMtu(mAttMtu) else onReady(DEFAULT_ATT_MTU)
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            onReady(if (status == BluetoothGatt.GATT_SUCCESS) mtu else DEFAULT_ATT_MTU)
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            mWritten.release()
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            onReceive(value)
        }

        @Deprecated("Before Android 13")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            onReceive(characteristic.value)
        }
    }

    protected fun onLinkConnected() {
        mIsGattConnect = true
        mOnStatusChangeListener?.statusChange(OnStatusChangeListener.STATUS_CONNECT)
    }

    protected fun onReady(attMtu: Int) {
        DATA_MAX_LENGTH = attMtu - 3 - FRAME_HEAD_LENGTH
        mIsMTURequested = true
        LogUtil.i("BLE link ready, DATA_MAX_LENGTH is $DATA_MAX_LENGTH")
        mOnStatusChangeListener?.statusChange(OnStatusChangeListener.STATUS_DESCRIPTOR_WRITE_SUCCESS)
        onReadyToSend()
    }

    /** Runs once the link is ready to send (status 103). */
    protected open fun onReadyToSend() {}

    protected fun onLinkLost() {
        mIsGattConnect = false
        mIsMTURequested = false
        mOnStatusChangeListener?.statusChange(OnStatusChangeListener.STATUS_DISCONNECT)
    }

    /**
     * One notification. A whole frame of the running huge-data transfer (the peer's answer to a
     * frame) is taken at once, since the sender waits for it; the rest goes to the worker in order.
     */
    protected fun onReceive(value: ByteArray) {
        if (value.size >= FRAME_HEAD_LENGTH && value[0] == HEADER_IDENTIFY && value[2] == mHugeDataModel.funcCode
            && frameLength(value.toList()) == value.size - FRAME_HEAD_LENGTH) {
            workCompleteData(value.toList())
        } else {
            worker.execute { analysisReceiveData(value) }
        }
    }

    /** Cuts the received bytes into frames: a frame split over notifications waits for its rest. */
    private fun analysisReceiveData(value: ByteArray) {
        mDataBuff.addAll(value.toList())
        while (true) {
            val start = mDataBuff.indexOf(HEADER_IDENTIFY)
            if (start == -1) {
                mDataBuff.clear()
                return
            }
            mDataBuff.subList(0, start).clear()
            if (mDataBuff.size < FRAME_HEAD_LENGTH) return
            val size = FRAME_HEAD_LENGTH + frameLength(mDataBuff)
            if (mDataBuff.size < size) return
            val frame = mDataBuff.subList(0, size).toList()
            mDataBuff.subList(0, size).clear()
            workCompleteData(frame)
        }
    }

    private fun workCompleteData(frame: List<Byte>) {
        val functionCode = frame[2]
        val flags = frame[3].toInt()
        val index = frame[4].toInt() and 0xFF
        val isNeedResponse = flags and 0b100 != 0
        val data = frame.drop(FRAME_HEAD_LENGTH)
        if (data.size > DATA_MAX_LENGTH) {
            LogUtil.e("workCompleteData: ${data.size} bytes are more than a frame holds")
            if (isNeedResponse) responseReceivedError(functionCode, index)
            return
        }
        // the peer's answer [index, status] to a frame of the running transfer
        if (flags and 0b1 != 0 && data.size >= 2 && functionCode == mHugeDataModel.funcCode
            && (data[0].toInt() and 0xFF) == mHugeDataModel.dataPackageIndex) {
            mHugeDataModel.isRemoteReceivedSuccess = data[1] == VALUE_RECEIVER_SUCCESS
        }
        workReceiveData(functionCode, index, flags and 0b10 != 0, isNeedResponse, data)
    }

    protected fun <T : BaseDataModel> workLongData(
            dataPacketIndex: Int,
            isSubPacket: Boolean,
            data: List<Byte>,
            longDataFeature: LongDataFeature<T>
    ): Boolean {
        // A packet is accepted only if its index is exactly one more than the last accepted one,
        // or if it is 0 after 0xff, so the index wraps at one byte. For example, a last index of 3
        // accepts 4, and a last index of 0xff accepts 0. After a finished transfer the index is
        // -1, so the next transfer must begin at 0, since 0 - (-1) == 1.
        if (((dataPacketIndex - longDataFeature.mPacketIndex) == 1) ||
                ((dataPacketIndex == 0) && (longDataFeature.mPacketIndex == 0xff))) {
            longDataFeature.mPacketIndex = dataPacketIndex
        } else { // 没有按顺序发
            // A skipped or repeated index aborts parsing of this packet. The caller then sends an
            // error response if the remote asked for one. Bytes already in the buffer stay there.
            return false // 中断解析
        }
        // The buffer is created lazily. The get* request methods set it to null so that a new
        // request never joins a partial frame from an earlier one.
        if (longDataFeature.mByteArrayBuff == null) {
            longDataFeature.mByteArrayBuff = mutableListOf()
        }
        // Steady frames have a fixed frameSize. Each byte is appended first and then checked, so a
        // frame is delivered on the very byte that fills it.
        if (longDataFeature is SteadyLongDataFeature) {
            for (i in data.indices) {
                longDataFeature.mByteArrayBuff?.add(data[i])
                if (!workFrameData(longDataFeature, isSubPacket, data, i)) {
                    return false
                }
            }
        } else if (longDataFeature is DynamicLongDataFeature) {
            for (i in data.indices) {
                longDataFeature.mByteArrayBuff?.add(data[i])
                val buffSize = longDataFeature.mByteArrayBuff?.size ?: 0
                // A dynamic frame starts with a fixed header of frameConstantSize bytes. Until the
                // header is complete, no frame check is made.
                if (buffSize < longDataFeature.frameConstantSize) {
                    continue
                }
                // When the header is exactly complete, its last variableFlagLen bytes tell the
                // feature how long the variable part is. For example, with frameConstantSize 4 and
                // variableFlagLen 2, bytes 3 and 4 of the buffer are passed on. The frame check for
                // this byte follows this call, because frameSize is only known after it.
                if (buffSize == longDataFeature.frameConstantSize) {
                    longDataFeature.mByteArrayBuff?.subList(buffSize - longDataFeature.variableFlagLen, buffSize)?.let {
                        longDataFeature.setFrameVariableSize(it)
                    }
                    if (!workFrameData(longDataFeature, isSubPacket, data, i)) {
                        return false
                    }
                    continue
                }
                // From here on every byte may complete the frame, so it is checked once per byte,
                // as in the steady case.
                if (!workFrameData(longDataFeature, isSubPacket, data, i)) {
                    return false
                }
            }
        }
        return true
    }

    private fun <T : BaseDataModel> workFrameData(
            feature: LongDataFeature<T>,
            isSubPacket: Boolean,
            data: List<Byte>,
            index: Int
    ): Boolean {
        // A frame is complete only when the buffer length equals frameSize exactly. Below that
        // size nothing happens, and the buffer is cleared after each delivery, so it never grows
        // past frameSize.
        if (feature.mByteArrayBuff != null && feature.mByteArrayBuff!!.size == feature.frameSize) {
            var isNeedStop = false
            // Only a packet with isSubPacket false closes the transfer, and only its last byte
            // marks the frame delivered with it as the final one.
            if (!isSubPacket && (index == data.size - 1)) { // 所有包里面的最后一个帧
                isNeedStop = true
            }
            try {
                feature.mByteArrayBuff?.let {
                    feature.mMethod?.invoke(feature.getInstance(it), isNeedStop)
                }
            } catch (e: IndexOutOfBoundsException) {
                LogUtil.e("error:${e.message}")
                return false
            }
            // The buffer is cleared, not dropped, so the next frame of the same transfer reuses
            // it.
            feature.mByteArrayBuff?.clear()
            if (isNeedStop) { // 所有包里面的最后一个帧
                // When the transfer ends, the callback, buffer and packet index are all reset.
                // Later packets with this function code are then parsed but delivered to no one
                // until a new request sets mMethod.
                feature.mMethod = null
                feature.mByteArrayBuff = null
                feature.mPacketIndex = -1
            }
        }
        return true
    }

    /**
     * 处理解析出的一包数据
     * @param isSubPacket 后面还有包（bit1）
     * @param isNeedResponse 需要回复接收情况（bit2）
     */
    abstract fun workReceiveData(functionCode: Byte, dataPacketIndex: Int, isSubPacket: Boolean, isNeedResponse: Boolean, data: List<Byte>)

    /**
     * 放入消息队列，由队列线程发送
     */
    internal fun sendData(functionCode: Byte, isResponseConfirmPacket: Boolean, isNeedResponseConfirm: Boolean, sendArray: ByteArray) {
        val sendDataModel = SendDataModel(functionCode, isResponseConfirmPacket, isNeedResponseConfirm, sendArray)
        worker.execute { sendDataTruly(sendDataModel) }
    }

    /**
     * 发送数据，按DATA_MAX_LENGTH分包发送. Runs on the caller's thread; a confirmed transfer waits
     * for each answer.
     */
    fun sendDataTruly(sendDataModel: SendDataModel) {
        val isHuge = mHugeDataModel.funcCode == sendDataModel.funcCode
        val chunks = sendDataModel.sendArray.toList().chunked(DATA_MAX_LENGTH).ifEmpty { listOf(emptyList()) }
        var index = 0
        var left = sendDataModel.sendArray.size
        chunks.forEachIndexed { i, chunk ->
            if (!mIsGattConnect) {
                LogUtil.e("Error: sendDataTruly: GattConnect is $mIsGattConnect, stop send data")
                return
            }
            if (isHuge) {
                if (!mHugeDataModel.isRemoteReceivedSuccess) {
                    LogUtil.e("Error: sendDataTruly: the remote received failed, so stop send!!!")
                    return
                }
                mHugeDataModel.dataPackageIndex = (mHugeDataModel.dataPackageIndex + 1) and 0xFF
                index = mHugeDataModel.dataPackageIndex
            }
            var flags = (chunk.size shr 8) shl 4
            if (sendDataModel.isResponseConfirmPacket) flags = flags or 0b1
            if (i < chunks.size - 1) flags = flags or 0b10
            if (sendDataModel.isNeedResponseConfirm) flags = flags or 0b100
            val frame = byteArrayOf(HEADER_IDENTIFY, chunk.size.toByte(), sendDataModel.funcCode, flags.toByte(), index.toByte()) +
                chunk.toByteArray()
            handleSendData(frame, sendDataModel.isNeedResponseConfirm, isHuge)
            left -= chunk.size
            if (isHuge && mHugeDataModel.isRemoteReceivedSuccess) {
                mHugeDataModel.dataSendOffset += chunk.size
                val percent = mHugeDataModel.dataSendOffset * 100 / (mHugeDataModel.dataSendOffset + left)
                mOnStatusChangeListener?.onHugeDataSendPercent(sendDataModel.funcCode, percent)
            }
            if (!isHuge) index = (index + 1) and 0xFF
        }
        // a finished transfer starts the next one afresh
        if (isHuge && mHugeDataModel.isRemoteReceivedSuccess) mHugeDataModel.reset()
    }

    /** Sends a frame; a huge-data one that needs an answer is sent up to RESEND_TIME times, RESEND_DELAY apart. */
    private fun handleSendData(frame: ByteArray, isNeedResponseConfirm: Boolean, isHuge: Boolean) {
        if (!isNeedResponseConfirm || !isHuge) {
            writeFrame(frame)
            // nothing to wait for: the transfer goes on
            if (isHuge) mHugeDataModel.isRemoteReceivedSuccess = true
            return
        }
        mHugeDataModel.isRemoteReceivedSuccess = false
        var tries = 0
        while (!mHugeDataModel.isRemoteReceivedSuccess && tries++ < RESEND_TIME) {
            if (tries > 1) frame[3] = (frame[3].toInt() or 0b1000).toByte()
            writeFrame(frame)
            val end = System.currentTimeMillis() + RESEND_DELAY
            while (!mHugeDataModel.isRemoteReceivedSuccess && System.currentTimeMillis() < end) Thread.sleep(2)
        }
        if (!mHugeDataModel.isRemoteReceivedSuccess) {
            LogUtil.e("handleSendData: Error: send error by $RESEND_TIME times!!! Now stop send....")
        }
    }

    /** Writes one frame to the peer's characteristic and waits until the write is done. */
    protected open fun writeFrame(frame: ByteArray): Boolean {
        val gatt = mGatt
        val characteristic = mWriteCharacteristic
        if (gatt == null || characteristic == null) return false
        mWritten.drainPermits()
        val written = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            gatt.writeCharacteristic(characteristic, frame, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == BluetoothStatusCodes.SUCCESS
        } else {
            characteristic.value = frame
            gatt.writeCharacteristic(characteristic)
        }
        return written && mWritten.tryAcquire(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
    }

    /**
     * 回复远端：该包接收成功
     */
    internal fun responseReceivedSuccess(functionCode: Byte, packageIndex: Int) {
        sendData(functionCode, true, false, byteArrayOf(packageIndex.toByte(), VALUE_RECEIVER_SUCCESS))
    }

    /**
     * 回复远端：该包接收失败
     */
    internal fun responseReceivedError(functionCode: Byte, packageIndex: Int) {
        sendData(functionCode, true, false, byteArrayOf(packageIndex.toByte(), VALUE_RECEIVER_ERROR))
    }

    private fun frameLength(frame: List<Byte>) = (((frame[3].toInt() and 0xF0) shr 4) shl 8) or (frame[1].toInt() and 0xFF)

    /**
     * Shared by every BLE device in the process: one worker thread and one huge-data transfer.
     */
    companion object {
        const val HEADER_IDENTIFY: Byte = 0xEE.toByte()
        const val FRAME_HEAD_LENGTH = 5
        const val DEFAULT_ATT_MTU = 23
        const val VALUE_RECEIVER_SUCCESS: Byte = 0
        const val VALUE_RECEIVER_ERROR: Byte = 1
        private const val RESEND_TIME = 10
        private const val RESEND_DELAY = 50L
        private const val WRITE_TIMEOUT = 1000L

        var mHugeDataModel: HugeDataModel = HugeDataModel((-1).toByte(), true, -1, 0)

        private val worker = Executors.newSingleThreadExecutor { Thread(it, "ble-worker").apply { isDaemon = true } }
    }
}
