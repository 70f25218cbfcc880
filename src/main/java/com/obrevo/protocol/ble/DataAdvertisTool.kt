package com.obrevo.protocol.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.os.Handler
import android.os.Looper
import com.obrevo.protocol.CommonConstant
import com.obrevo.protocol.model.P2pInfo
import com.obrevo.protocol.model.PhoneCloneInfo
import com.obrevo.protocol.utils.LogUtil

/**
 * Advertises a P2P info or a phone-clone info as DataBleScanTool reads it: manufacturer data
 * under company id 0x0942, each packet [0xEE, function code, bit4 "more packets" | index] and then
 * advID (2 ASCII bytes) + a piece of the data, XOR-ed with "EXAMPLECO" + those 3 header bytes. A
 * message of several packets is advertised one packet after the other, each for the given time
 * in milliseconds, round and round until stopAdvertiseData.
 */
object DataAdvertisTool {
    private const val COMPANY_ID = 0x0942
    private const val ENCODE_KEY_PREFIX = "EXAMPLECO"
    private const val HEADER_IDENTIFY: Byte = 0xEE.toByte()
    private const val GET_PHONE_CLONE_INFO: Byte = 0x0A
    private const val GET_P2P_INFO: Byte = 0x08

    // 31 bytes of legacy advertising less the flags (3) and the manufacturer data's own 4 bytes,
    // 3 header bytes and the 2-byte advID
    private const val PIECE_SIZE = 19

    private val mHandler = Handler(Looper.getMainLooper())
    private var mPackets: List<ByteArray> = emptyList()
    private var mNextPacket = 0
    private val mAdvertiseCallback = object : AdvertiseCallback() {
        override fun onStartFailure(errorCode: Int) {
            LogUtil.e("DataAdvertisTool: advertising failed, errorCode $errorCode")
        }
    }

    /** The advID is the last byte of the P2P MAC in hex, so each phone's messages stay apart. */
    fun startP2pInfoAdvertise(p2pInfo: P2pInfo, packetMillis: Int) {
        val advID = p2pInfo.macAddress.replace(":", "").takeLast(2).uppercase()
        startAdvertiseData(GET_P2P_INFO, advID, p2pInfo.toSendCommand(), packetMillis)
    }

    fun startPhoneClonerAdvertise(phoneCloneInfo: PhoneCloneInfo, packetMillis: Int) {
        val texts = with(phoneCloneInfo) { listOf(phoneModel, phoneName, hifiName, softwareVersion) }.map { it.toByteArray() }
        val data = with(phoneCloneInfo) {
            byteArrayOf(oldSystemType.toByte(), if (supportHifi) 1 else 0, lanCodeIndex.toByte(), regionIndex.toByte())
        } + texts.map { it.size.toByte() } + texts.flatMap { it.toList() }
        startAdvertiseData(GET_PHONE_CLONE_INFO, phoneCloneInfo.advID, data, packetMillis)
    }

    fun stopAdvertiseData() {
        mHandler.removeCallbacksAndMessages(null)
        BluetoothAdapter.getDefaultAdapter()?.bluetoothLeAdvertiser?.stopAdvertising(mAdvertiseCallback)
        mPackets = emptyList()
    }

    private fun startAdvertiseData(functionCode: Byte, advID: String, data: ByteArray, packetMillis: Int) {
        stopAdvertiseData()
        if (!BluetoothTool.checkAndOpenBluetooth(CommonConstant.isKolunLegal())) {
            LogUtil.e("startAdvertiseData: 蓝牙开启超时，退出！")
            return
        }
        val pieces = data.toList().chunked(PIECE_SIZE)
        mPackets = pieces.mapIndexed { index, piece ->
            val head = byteArrayOf(HEADER_IDENTIFY, functionCode, ((if (index < pieces.size - 1) 0x10 else 0) or index).toByte())
            val key = ENCODE_KEY_PREFIX.toByteArray() + head
            head + (advID.toByteArray().take(2) + piece).mapIndexed { i, b -> (b.toInt() xor key[i % key.size].toInt()).toByte() }
        }
        mNextPacket = 0
        LogUtil.i("startAdvertiseData: function $functionCode in ${mPackets.size} packets")
        advertiseNext(packetMillis.toLong())
    }

    private fun advertiseNext(packetMillis: Long) {
        val advertiser = BluetoothAdapter.getDefaultAdapter()?.bluetoothLeAdvertiser ?: return
        advertiser.stopAdvertising(mAdvertiseCallback)
        val settings = AdvertiseSettings.Builder().setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
            .setConnectable(false).build()
        advertiser.startAdvertising(settings,
            AdvertiseData.Builder().addManufacturerData(COMPANY_ID, mPackets[mNextPacket]).build(), mAdvertiseCallback)
        mNextPacket = (mNextPacket + 1) % mPackets.size
        if (mPackets.size > 1) mHandler.postDelayed({ advertiseNext(packetMillis) }, packetMillis)
    }
}
