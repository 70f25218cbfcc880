/*
 * Scans for BLE advertisements whose manufacturer data carries a fixed company id, decodes them by
 * XOR, and rebuilds multi-advertisement payloads into one byte buffer that is parsed as
 * PhoneCloneInfo or P2pInfo. A public start method stores the caller's callback, then
 * startScanData resets the session and starts a low-latency scan. Each single result goes to
 * analysisScanResult, which checks the header byte, function code and advertisement ID, and
 * buffers the packets. Once every index has arrived, it joins their payloads in index order and
 * dispatches through analysisCompleteDataBuf. All session state lives in this singleton, so only
 * one scan session works at a time, and stopScanData followed by clearScanResultBuf ends it.
 */
package com.obrevo.protocol.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Build

import androidx.annotation.RequiresApi

import com.obrevo.protocol.model.P2pInfo
import com.obrevo.protocol.model.PhoneCloneInfo
import com.obrevo.protocol.utils.DataTransformUtil
import com.obrevo.protocol.utils.LogUtil

import java.util.UUID

import kotlin.ExperimentalUnsignedTypes

@ExperimentalUnsignedTypes
object DataBleScanTool {

    /**
     * Passed to startScan; no criteria are set on mScanFilterBuilder, so matching is done by hand
     * in analysisScanResult.
     */
    private val mFilterList: MutableList<ScanFilter> = arrayListOf()
    /**
     * Function code the current session wants; packets whose raw byte 1 differs are dropped, and
     * clearScanResultBuf resets it to 0.
     */
    private var mFunctionCode: Byte = 0

    /**
     * Becomes true once a multi-packet sequence is buffered; from then on mAdvID holds that
     * sequence's two decoded ID bytes, and later packets must match them.
     */
    private var mIsAdvIDStore: Boolean = false
    private var mAdvID: ByteArray = byteArrayOf(0,0)


    private val mBluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    /**
     * Null until a scan starts and again after clearScanResultBuf; stopScanData calls stopScan
     * only when it is set.
     */
    private var mBluetoothScanner : BluetoothLeScanner? = null

    /**
     * Only the callback for the session's function code is invoked; both are nulled in
     * clearScanResultBuf.
     */
    private var mPhoneCloneInfoScanCallback : ((PhoneCloneInfo) -> Unit)? =null
    private var mP2pInfoScanCallback : ((P2pInfo) -> Unit)? =null

    private val SERVICE_UUID: UUID = UUID.fromString("0000FD35-0000-1000-8000-00805f9b34fb")

    /**
     * Decoded payload with the two ID bytes of each packet removed, concatenated in index order
     * and read by the analysis methods.
     */
    var mDataMutableList: MutableList<Byte> = arrayListOf()
    /**
     * Raw, still-encoded manufacturer data of each packet in the current sequence, at most one per
     * index.
     */
    var mDataByteArrayMutableList: MutableList<ByteArray> = arrayListOf()
    /**
     * Index of the packet flagged as last; 0 means no last packet has been seen yet.
     */
    var mLastAdvIndex: Int = 0


    private val mScanFilterBuilder = ScanFilter.Builder()

    /**
     * Clears the ID and both buffers before scanning so data from an earlier session can't mix in.
     * If bluetoothLeScanner is null, no scan starts and nothing is reported.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun startScanData(functionCode: Byte) {
        mIsAdvIDStore = false
        mAdvID = byteArrayOf(0,0)
        mDataMutableList.clear()
        mDataByteArrayMutableList.clear()
        mFunctionCode = functionCode
        mFilterList.add(mScanFilterBuilder.build())

        LogUtil.i("startScanAndConnect: now start scan in sticky mode......")
        mBluetoothAdapter.bluetoothLeScanner.also {
            mBluetoothScanner = it
            it?.startScan(mFilterList,
                ScanSettings.Builder().run {
                    setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    build()
                },
                mScanCallback
            )
        }

    }

    /**
     * Only onScanResult feeds analysisScanResult, so packets delivered in batches are never
     * assembled.
     */
    private val mScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)
            analysisScanResult(result)
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>?) {
            super.onBatchScanResults(results)
            // batch results are not analysed
            results?.forEach { result ->
            }
        }

        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            LogUtil.e("onScanFailed errorCode:$errorCode")
        }
    }

    /**
     * Layout: byte 0 system type, byte 1 hifi flag (1 means true), bytes 2 and 3 language and
     * region indexes, bytes 4 to 7 the lengths of model, name, hifi name and version, then those
     * four UTF-8 strings back to back. A buffer that is too short returns without clearing state
     * or calling back.
     */
    private fun analysisPhoneCloneInfo() {
        if (mDataMutableList.size < PHONE_CLONER_MIN_SIZE) {
            LogUtil.i("analysisPhoneCloner: mDataMutableList.size: ${mDataMutableList.size} is wrong")
            return
        }

        val advID = DataTransformUtil.toUTF8String(mAdvID)
        val oldSystemType = mDataMutableList[0].toUByte().toInt()
        val supportHifi = mDataMutableList[1].toInt() == 1
        val lanCodeIndex = mDataMutableList[2].toUByte().toInt()
        val regionIndex = mDataMutableList[3].toUByte().toInt()
        val phoneModelSize = mDataMutableList[4].toUByte().toInt()
        val phoneNameSize = mDataMutableList[5].toUByte().toInt()
        val hifiNameSize = mDataMutableList[6].toUByte().toInt()
        val softwareVersionSize = mDataMutableList[7].toUByte().toInt()

        // Example: lengths 3, 4, 0 and 2 give model 8..11, name 11..15, an empty hifi name 15..15
        // and version 15..17, so at least 17 bytes are needed; extra bytes are ignored.
        val modelEndIndex = PHONE_CLONER_MIN_SIZE + phoneModelSize
        val phoneNameEndIndex = modelEndIndex + phoneNameSize

        val hifiNameEndIndex = phoneNameEndIndex + hifiNameSize
        val softwareVersionEndInex = hifiNameEndIndex + softwareVersionSize
        if (mDataMutableList.size < softwareVersionEndInex) {
            LogUtil.i(
                "analysisPhoneCloner: mDataMutableList.size: ${mDataMutableList.size} is not whole size: $softwareVersionEndInex, error")
            return
        } else {
            val phoneModelBuf = mDataMutableList.subList(PHONE_CLONER_MIN_SIZE, modelEndIndex)
            val phoneNameBuf = mDataMutableList.subList(modelEndIndex, phoneNameEndIndex)
            val hifiNameBuf = mDataMutableList.subList(phoneNameEndIndex, hifiNameEndIndex)
            val softwareVersionBuf = mDataMutableList.subList(hifiNameEndIndex, softwareVersionEndInex)
            val phoneModel = DataTransformUtil.toUTF8String(phoneModelBuf.toByteArray())
            val phoneName = DataTransformUtil.toUTF8String(phoneNameBuf.toByteArray())
            val hifiName = DataTransformUtil.toUTF8String(hifiNameBuf.toByteArray())
            val softwareVersion = DataTransformUtil.toUTF8String(softwareVersionBuf.toByteArray())

            val phoneCloneInfo = PhoneCloneInfo(
                oldSystemType,
                supportHifi,
                lanCodeIndex,
                regionIndex,
                phoneModel,
                phoneName,
                hifiName,
                advID,
                softwareVersion)
            // State is reset before the callback runs, so a start or stop call made inside the
            // callback sees empty buffers.
            mDataMutableList.clear()
            mDataByteArrayMutableList.clear()
            mIsAdvIDStore = false
            mAdvID[0] = 0
            mAdvID[1] = 0
            mLastAdvIndex = 0

            LogUtil.i("解析完毕，phoneCloneInfo: $phoneCloneInfo , 回调给上层，然后停止扫描")
            mPhoneCloneInfoScanCallback?.invoke(phoneCloneInfo)
        }
    }

    /**
     * Needs 13 bytes: byte 0 is the open flag (0x01), bytes 1 to 6 are the MAC, bytes 7 to 10 are
     * the IPv4 address and bytes 11 to 12 are the port.
     */
    private fun analysisP2pInfo() {
        if (mDataMutableList.size < P2P_INFO_MIN_SIZE) {
            LogUtil.i("analysisP2pInfo: mDataMutableList.size: ${mDataMutableList.size} is wrong")
            return
        }

        val isP2POpen = mDataMutableList[0].toUByte().toInt() == 0x01
        // %02x formats a Byte as unsigned, so -1 prints as "ff".
        val macAddr =
            "${String.format("%02x", mDataMutableList[1])}:${String.format("%02x", mDataMutableList[2])}:${
                String.format(
                    "%02x",
                    mDataMutableList[3]
                )
            }:${String.format("%02x", mDataMutableList[4])}:${String.format("%02x", mDataMutableList[5])}:${
                String.format(
                    "%02x",
                    mDataMutableList[6]
                )
            }"
        // Each octet is read unsigned, so 0xC0 prints as 192, not -64.
        val ip =
            "${mDataMutableList[7].toUByte().toInt()}.${
                mDataMutableList[8].toUByte().toInt()
            }.${mDataMutableList[9].toUByte().toInt()}.${mDataMutableList[10].toUByte().toInt()}"

        // Big-endian: bytes 0x1F, 0x90 give 0x1F90 = 8080.
        val port = (mDataMutableList[11].toUByte().toInt() shl 8) or (mDataMutableList[12].toUByte().toInt() shl 0)
        val p2pInfo = P2pInfo(isP2POpen, macAddr, ip, port)
        mDataMutableList.clear()
        mDataByteArrayMutableList.clear()
        mIsAdvIDStore = false
        mAdvID = byteArrayOf(0,0)
        mLastAdvIndex = 0

        LogUtil.i("解析完毕，p2pInfo: $p2pInfo , 回调给上层，然后停止扫描")
        mP2pInfoScanCallback?.invoke(p2pInfo)
    }

    /**
     * Picks the parser from the session's function code; codes with no parser are only logged.
     */
    private fun analysisCompleteDataBuf(funcCode: Byte) {

        when (funcCode) {
            GET_PHONE_CLONE_INFO -> analysisPhoneCloneInfo()
            GET_P2P_INFO -> analysisP2pInfo()
            else -> LogUtil.i("This protocol is not support the function code : $funcCode")
        }

    }


    /**
     * Key is the UTF-8 bytes of DECODE_KEY_PREFIX followed by the given bytes. Callers pass a
     * packet's three raw head bytes, so packets with different flag bytes get different keys.
     */
    private fun foundDecodeKey(advId: ByteArray): ByteArray {
        var decodeKeyByteList = DECODE_KEY_PREFIX.toByteArray().toMutableList()
        decodeKeyByteList.addAll(advId.toList())
        return decodeKeyByteList.toByteArray()
    }

    /**
     * XOR with the key repeated over the data; with a key of length k, byte k reuses key[0]. XOR
     * undoes itself, so the same routine would encode.
     */
    private fun dataDecode(decodeKey: ByteArray, dataBufAfterAdvID: ByteArray): ByteArray {
        val decodeManuData = ByteArray(dataBufAfterAdvID.size)
        for (i in dataBufAfterAdvID.indices) {
            var dataByte = dataBufAfterAdvID[i].toInt()
            dataByte = dataByte xor decodeKey[i % decodeKey.size].toInt()
            decodeManuData[i] = dataByte.toByte()
        }
        return decodeManuData
    }

    private fun analysisScanResult(scanResult: ScanResult?) {
        if (scanResult == null) {
            return
        }
        // The expression rebuilds the id from its two bytes: (0x09 shl 8) + 0x42 = 0x0942.
        val manuCompanyID = 0x0942
        val manufacturerData =
            scanResult?.scanRecord?.getManufacturerSpecificData(
                (manuCompanyID shr 8 and 0xff shl 8) + (manuCompanyID shr 0 and 0xff))
        // More than 5 bytes leaves at least 3 after the head, so decoded bytes 0 and 1 (the ID)
        // always exist.
        if (manufacturerData != null &&
            manufacturerData.size > 5 &&
            manufacturerData[0] == HEADER_IDENTIFY) {

            LogUtil.i("manufacturerData is :")
            DataTransformUtil.print(manufacturerData)
            // The head (header, function code, flag byte) is sent in clear and becomes the key
            // suffix; only the bytes after it are decoded.
            val advIdBuf = manufacturerData.take(DATA_HEAD_SIZE).toByteArray()
            val dataBufAfterID = manufacturerData.drop(DATA_HEAD_SIZE)
            val decodeKey = foundDecodeKey(advIdBuf)
            val decodeManuData = dataDecode(decodeKey, dataBufAfterID.toByteArray())
            LogUtil.i("mAdvID is ${DataTransformUtil.toUTF8String(mAdvID)}, decodedManuData is :")
            DataTransformUtil.print(decodeManuData)

            // The ID check applies only after a sequence has been buffered; a new single-packet
            // advertisement is checked only for its function code.
            if (mIsAdvIDStore) {
                if (mAdvID[0] != decodeManuData[0] || mAdvID[1] != decodeManuData[1]) {
                    LogUtil.i("analysisScanResult: not our package, ignore it")
                    return
                }
            }
            var funcCode = manufacturerData[1].toUByte().toInt()
            if (funcCode != mFunctionCode.toUByte().toInt()) {
                LogUtil.i("funcCode: $funcCode,mFunctionCode: $mFunctionCode,不是目标功能码的包，不处理")
                return
            }
            // Flag byte: bit 4 clear marks the last packet and the low nibble is its index. 0x12
            // is index 2, not last; 0x03 is index 3, last, so indexes 0 to 3 are expected.
            val isCompleteData = (manufacturerData[2].toUByte().toInt() shr 4) and 1 == 0
            val advIndex = manufacturerData[2].toUByte().toInt() and 0x0f
            LogUtil.i("解析后的isCompleteData: $isCompleteData, advIndex: $advIndex")
            // Index 0 with the last flag set is a whole message in one advertisement and is parsed
            // at once without buffering.
            if (advIndex == 0 && isCompleteData) {
                LogUtil.i("this is a single complete adv, now analysis it directly")
                var dataBuf = decodeManuData.drop(2)
                mDataMutableList.addAll(dataBuf)
                mAdvID[0] = decodeManuData[0]
                mAdvID[1] = decodeManuData[1]
                analysisCompleteDataBuf(mFunctionCode)

            } else {
                // A repeat advertisement with an index already buffered is dropped, so each index
                // is stored once.
                for (byteArray in mDataByteArrayMutableList) {
                    if (advIndex == byteArray[2].toUByte().toInt() and 0x0f) {
                        LogUtil.i("此包存储过，忽略")
                        return
                    }
                }

                // The raw bytes are stored, and each packet is decoded again with its own key
                // during assembly.
                mDataByteArrayMutableList.add(manufacturerData)
                mIsAdvIDStore = true
                mAdvID[0] = decodeManuData[0]
                mAdvID[1] = decodeManuData[1]

                LogUtil.i("存储advID: ${DataTransformUtil.toUTF8String(mAdvID)}")

                if (isCompleteData) { // 记录最后一个包的索引
                    mLastAdvIndex = advIndex
                }
                LogUtil.i("mDataByteArrayMutableList.size is ${mDataByteArrayMutableList.size}")
                // Without the last packet the total count is unknown, so nothing is assembled yet.
                if (mLastAdvIndex == 0) {
                    LogUtil.i("还没拿到总包个数，即没收到最后一个包，所以暂时不做其他处理")
                    return
                } else {
                    // Assembly starts only when the number of stored packets equals last index +
                    // 1.
                    if (mDataByteArrayMutableList.size != mLastAdvIndex + 1) {
                        LogUtil.i("缓存的包大小不完整，继续等待下个包")
                        return
                    } else {
                        LogUtil.i("缓存的包大小已经是完整的了，现在开始组包")

                        // Finds the packet whose index equals expectCount, appends its payload,
                        // then restarts the search from i = 0. Arrival order 2, 0, 1 picks index 0
                        // at i = 1, index 1 at i = 2 and index 2 at i = 0. If an index is missing,
                        // i runs past the end and the loop stops.
                        var expectCount = 0
                        var i = 0
                        while (i < mDataByteArrayMutableList.size && expectCount < mDataByteArrayMutableList.size) {
                            val byteArray = mDataByteArrayMutableList[i]
                            val index = byteArray[2].toUByte().toInt() and 0x0f
                            if (expectCount == index) {
                                val dataAfterId = byteArray.take(DATA_HEAD_SIZE).toByteArray()
                                val dataBufAfterAdvID = byteArray.drop(DATA_HEAD_SIZE)
                                // Each packet's key is rebuilt from that packet's own head,
                                // because the flag byte, and so the key, differs per packet.
                                val decodeKey = foundDecodeKey(dataAfterId)
                                val decodeData = dataDecode(decodeKey, dataBufAfterAdvID.toByteArray())
                                val dataBuf = decodeData.drop(2)
                                mDataMutableList.addAll(dataBuf)
                                expectCount++
                                i = 0
                            } else {
                                i++
                            }
                        }
                    }

                    LogUtil.i("all：组包后的完整数据mDataMutableList是：")
                    DataTransformUtil.print(mDataMutableList.toByteArray())
                    // Runs right after assembly even if the loop stopped early; the parsers' size
                    // checks then reject a short buffer.
                    analysisCompleteDataBuf(mFunctionCode)
                }
            }
        }
    }



    /**
     * The callback is stored before scanning starts so that no result can arrive while it is still
     * unset.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun startScanPhoneCloneInfoData(scanResultCallBack: (PhoneCloneInfo) -> Unit) {
        mPhoneCloneInfoScanCallback = scanResultCallBack
        startScanData(GET_PHONE_CLONE_INFO)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun startScanP2pInfoData(scanResultCallBack: (P2pInfo) -> Unit) {
        mP2pInfoScanCallback = scanResultCallBack
        startScanData(GET_P2P_INFO)
    }

    /**
     * Delegates to stopScanData, so it ends a P2P session as well.
     */
    fun stopScanPhoneCloneInfoData() {
        stopScanData()

    }

    /**
     * Drops buffers, ID, function code, both callbacks and the scanner reference; it does not stop
     * a running scan.
     */
    fun clearScanResultBuf() {

        LogUtil.i("now clearScanResultBuf....")
        mDataMutableList.clear()
        mDataByteArrayMutableList.clear()
        mFunctionCode = 0
        mIsAdvIDStore = false
        mAdvID = byteArrayOf(0,0)
        mLastAdvIndex = 0
        mPhoneCloneInfoScanCallback = null
        mP2pInfoScanCallback = null
        mBluetoothScanner = null
    }

    /**
     * If Bluetooth is disabled this returns early, and buffers and callbacks are left as they are.
     */
    fun stopScanData() {
        if (mBluetoothAdapter == null) {
            LogUtil.e("stopScan: mBluetoothAdapter为null，本机可能不支持蓝牙")
            return
        }
        if (!(mBluetoothAdapter.isEnabled)) {
            LogUtil.e("stopScan: 蓝牙没开，啥都不做")
            return
        }
        if (mBluetoothScanner != null) {
            LogUtil.i("now stop ble scan....")
            mBluetoothScanner?.stopScan(mScanCallback)
        }
        clearScanResultBuf()
    }

    private const val DECODE_KEY_PREFIX = "EXAMPLECO"
    /**
     * Head bytes: the header, the function code and the flag byte.
     */
    private const val DATA_HEAD_SIZE = 3
    private const val HEADER_IDENTIFY: Byte = 0xEE.toByte()
    /**
     * Minimum sizes match the fixed parts of the two layouts: 8 length and flag bytes, and 13
     * bytes for P2P info.
     */
    private const val PHONE_CLONER_MIN_SIZE = 8
    private const val P2P_INFO_MIN_SIZE = 13

    /**
     * Compared with raw byte 1 of each advertisement and used to pick the parser.
     */
    private const val GET_PHONE_CLONE_INFO: Byte = 0x0A.toByte()
    private const val GET_P2P_INFO: Byte = 0x08.toByte()
}
