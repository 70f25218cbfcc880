/*
 * Finds nearby devices by Bluetooth LE scan, decodes their advertisement payloads into DeviceInfo,
 * and can connect to a matched TV, phone, watch or band. startScanAndConnect stores the filter,
 * callback and auto-connect choice, then starts either the KolunScannerManager scan or the system
 * BluetoothLeScanner. Both scan callbacks route into analysisScanResult, which calls
 * analysisBroadcast, applies the BleScanFilter, creates the device object and may call connect.
 * For a TV or phone, connect installs a status listener whose Wi-Fi info handler picks how to
 * build a local network: same access point, phone hotspot, joining the TV's network, or handing
 * the phone's current network to a WifiXmlCallback. All session state lives in instance fields
 * that resetScan clears through clearBuf; this also runs when Bluetooth turns off, and it turns
 * all-results mode off, so setIsNeedAllScanResult has to be called again after each reset and
 * before the next start.
 */
package com.obrevo.protocol.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.ParcelUuid
import com.transsion.kolun.kolunscanner.KolunScannerManager
import com.obrevo.protocol.CommonConstant
import com.obrevo.protocol.ble.spec.DeviceBleWatch
import com.obrevo.protocol.ble.spec.DeviceWifiWithBle
import com.obrevo.protocol.event.OnStatusChangeListener
import com.obrevo.protocol.model.BloodOxygen
import com.obrevo.protocol.model.BloodPressure
import com.obrevo.protocol.model.PhoneCloneInfo
import com.obrevo.protocol.model.Support5GAndMac
import com.obrevo.protocol.model.WifiInfo
import com.obrevo.protocol.utils.DataTransformUtil
import com.obrevo.protocol.utils.DeviceInfo
import com.obrevo.protocol.utils.LogUtil
import com.obrevo.protocol.wifi.KolunPhoneUtil
import com.obrevo.protocol.wifi.WifiConstant
import java.util.ArrayList
import java.util.Timer
import java.util.UUID
import kotlin.ExperimentalUnsignedTypes
import kotlin.jvm.internal.Ref
import obrevo.sdk.core.ble.KolunScanHelper
import com.obrevo.protocol.nfbd.TranNfbdProfile as BaseDevice
import obrevo.internal.link.hotspot.HotspotConnector as WifiConnectHelper
import obrevo.internal.link.hotspot.PhoneHotspotAction as HotspotSuccess
import obrevo.internal.link.hotspot.ConnectTvWifiAction as HotspotFail
import obrevo.internal.link.hotspot.ForwardAction as RetrySuccess
import obrevo.internal.link.hotspot.RelayAction as RetryFail
import obrevo.sdk.core.wifi.WifiXmlCallbackA
import obrevo.sdk.core.wifi.WifiXmlCallbackB
import obrevo.internal.link.hotspot.WifiWaitTask as RetryTask

/**
 * Holds one scan session at a time. The filter, callback, auto-connect flags and the last matched
 * device objects are instance fields, so overlapping scans on one instance share and overwrite
 * them. The constructor registers a Bluetooth state receiver on mContext at once, and the class
 * relies on toUByte conversions for its battery, colour and version fields.
 */
@ExperimentalUnsignedTypes
class BleScanTool(val mContext: Context) {
    /**
     * The sub-type and brand bytes are compared against bytes 0 and 1 of the short PID that
     * analysisBroadcast extracts, and 0xFF marks unknown for both. showBleScanResult lives here,
     * so toggling it changes parse logging for every instance.
     */
    companion object {
        /**
         * 配件 产品子类型定义
         */
        const val PRODUCT_SUB_TYPE_WATCH: Byte = 0x00
        const val PRODUCT_SUB_TYPE_BAND: Byte = 0x01
        const val PRODUCT_SUB_TYPE_TWS_EARBUD: Byte = 0x02
        const val PRODUCT_SUB_TYPE_TV: Byte = 0x07
        const val PRODUCT_SUB_TYPE_PHONE: Byte = 0x0D
        /**
         * startScanAndConnect compares the first filter entry against the literal 0xA, which
         * equals this value, to choose a service-data filter instead of a service-UUID filter.
         */
        const val PRODUCT_SUB_TYPE_LAPTOP: Byte = 0x0A
        const val PRODUCT_SUB_TYPE_UNKNOWN: Byte = 0xFF.toByte()

        /**
         * 配件 品牌名称定义
         */
        const val PRODUCT_BRAND_NAME_ORAIMO: Byte = 0x00
        const val PRODUCT_BRAND_NAME_SYINIX: Byte = 0x01
        const val PRODUCT_BRAND_NAME_ITEL: Byte = 0x02
        const val PRODUCT_BRAND_NAME_TECNO: Byte = 0x03
        const val PRODUCT_BRAND_NAME_INFINIX: Byte = 0x04
        const val PRODUCT_BRAND_NAME_BOOMPLAY: Byte = 0x05
        const val PRODUCT_BRAND_NAME_UNKNOWN: Byte = 0xFF.toByte()

        /**
         * Minimum service-data length accepted in analysisBroadcast, because the first six bytes
         * of that payload are read as the advertiser's address.
         */
        const val BD_ADDR_LEN = 6

        /**
         * Gates most of the per-field parse logging in analysisBroadcast and
         * analysisTWSEarBudsDeviceDefine; it has no effect on which results are returned.
         */
        var showBleScanResult = true
    }


    /**
     * Used only to build the scan filter in startScanAndConnect; decoding in analysisBroadcast
     * looks up service data under BaseDevice.SERVICE_UUID instead.
     */
    private val SERVICE_UUID: UUID = UUID.fromString("0000FD35-0000-1000-8000-00805f9b34fb")

    /**
     * Declared non-null, so a null default adapter makes construction fail with an exception
     * rather than producing an instance.
     */
    private val mBluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    /**
     * When true, every scan result reaches the callback, and the filters, device-object creation
     * and auto-connect are skipped.
     */
    private var mIsNeedAllScanResult = false
    /**
     * Filters handed to whichever scanner starts. Only clearBuf empties the list, so each
     * startScanAndConnect call without a reset in between appends one more filter.
     */
    private val mFilterList: ArrayList<ScanFilter> = ArrayList()
    /**
     * Reused builder. clearBuf replaces it so that a service UUID or service-data setting from an
     * earlier session doesn't carry into the next one.
     */
    private var mScanFilterBuilder: ScanFilter.Builder
    /**
     * When this is null, analysisScanResult reports no filtered matches at all.
     * startScanAndConnect refuses to start filtered scanning unless its productSubTypeList is set.
     */
    private var mBleScanFilter: BleScanFilter? = null
    /**
     * mIsNeedAutoConnect asks for a connect on a match. mIsAutoConnectStarted limits that to the
     * first match and also stops later matches from replacing mDeviceWifiWithBle and
     * mDeviceBleWatch.
     */
    private var mIsNeedAutoConnect = false
    private var mIsAutoConnectStarted = false
    /**
     * Receives the Wi-Fi event updates forwarded by the TV/phone status listener. clearBuf nulls
     * it, so events arriving after a reset are dropped.
     */
    private var mWifiConnectEventCallback: ((WifiInfo) -> Unit?)? = null
    private var mBluetoothScanner: BluetoothLeScanner? = null
    /**
     * Set by startScanAndConnect once Bluetooth is ready, cleared only by clearBuf, and reported
     * by getScanningState.
     */
    private var mBluetoothScanning = false
    /**
     * Callback given to startScanAndConnect. Every reported result passes through it, with a
     * placeholder DeviceInfo when running in all-results mode.
     */
    private var mBleScanCallback: ((ScanResult, DeviceInfo) -> Unit?)? = null

    /**
     * Last TV or phone matched by the filter, or one supplied through setDeviceWifiWithBle.
     * connect needs it for the TV/phone branch and returns early when it is null.
     */
    var mDeviceWifiWithBle: DeviceWifiWithBle? = null
    var mDeviceBleWatch: DeviceBleWatch? = null

    private var mBluetoothReceiver: BroadcastReceiver? = null
    /**
     * Selects the Kolun scanner and the Kolun Wi-Fi setup path, but only together with
     * CommonConstant.isKolunLegal(). It is read again when Wi-Fi info arrives, so autoConnect or a
     * new scan can change the path of a connect already under way.
     */
    private var mIsUseKunlunApi = false

    /**
     * Registering here keeps the receiver live for the whole life of the instance;
     * unregisterBleScanReceiver is the only place that removes it.
     */
    init {
        mScanFilterBuilder = ScanFilter.Builder()
        registerBleScanReceiver()
    }

    private val mScanSettings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()

    /**
     * Used when scanning through KolunScanHelper. It hands each result to the same
     * analysisScanResult as the system callback, so both scan paths filter and connect
     * identically.
     */
    private val mKolunScanCallback: KolunScanHelper.IKolunScanCallback = object : KolunScanHelper.IKolunScanCallback {
        override fun onScanResult(callbackType: Int, result: android.bluetooth.le.ScanResult) =
            analysisScanResult(result)

    }
    /**
     * System scanner callback. The same object must be passed to startScan and stopScan, which is
     * why it is kept in a field rather than created per scan.
     */
    private val mScanCallback: ScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: android.bluetooth.le.ScanResult?) {
            super.onScanResult(callbackType, result)
            analysisScanResult(result)
        }

        override fun onBatchScanResults(results: MutableList<android.bluetooth.le.ScanResult>?) {
            super.onBatchScanResults(results)
            results?.let {
                for (result in it) {
                }
            }
        }

        // Only logs the error code; scan state and stored callbacks are left as they were.
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            LogUtil.e("onScanFailed errorCode:${errorCode}")
        }
    }

    /**
     * Listens for adapter state changes. On the transition to STATE_OFF it runs resetScan, so
     * filters, callbacks and device objects don't survive Bluetooth being switched off.
     */
    private fun registerBleScanReceiver() {
        val mIntentFilter: IntentFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        mBluetoothReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                if (action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                    // Int.MIN_VALUE is the default when an extra is missing; the previous state is
                    // only logged.
                    val preState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, Int.MIN_VALUE)
                    val currentState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Int.MIN_VALUE)
                    LogUtil.i("BT state change ${preState} -> $currentState")
                    if (currentState == BluetoothAdapter.STATE_OFF) {
                        resetScan()
                    }
                }
            }
        }
        mContext.registerReceiver(mBluetoothReceiver, mIntentFilter)
    }

    /**
     * Unregisters at most once. Nulling the field turns a second call into a no-op instead of a
     * second unregisterReceiver on the same receiver.
     */
    private fun unregisterBleScanReceiver() {
        LogUtil.i("Blescantool unregisterBleScanReceiver")
        if (mBluetoothReceiver != null) {
            mContext.unregisterReceiver(mBluetoothReceiver)
            mBluetoothReceiver = null
        }
    }

    /**
     * Returns every session field to its constructor state, including mIsNeedAllScanResult and
     * both device objects, so after resetScan the getters return null and a new session must be
     * configured from scratch. The receiver and both scan callbacks are kept.
     */
    private fun clearBuf() {
        LogUtil.i("clearBuf......")
        mIsNeedAllScanResult = false
        mFilterList.clear()
        mBleScanFilter = null
        mIsNeedAutoConnect = false
        mIsAutoConnectStarted = false
        mBluetoothScanner = null
        mBleScanCallback = null
        mWifiConnectEventCallback = null

        mDeviceWifiWithBle = null
        mDeviceBleWatch = null
        mIsUseKunlunApi = false
        mBluetoothScanning = false
        mScanFilterBuilder = ScanFilter.Builder()
    }

    /**
     * Decodes the optional earbud fields of a manufacturer payload. Bytes 6 and 7 form the feature
     * content, and each set bit 0–6 of byte 7 adds one field. The fields are laid out in bit order
     * starting at index 8, and offset counts the bytes consumed so far. A field keeps its default
     * of false, -1 or null when its bit is clear or the payload is too short.
     */
    private fun analysisTWSEarBudsDeviceDefine(deviceEarBudsDefineData: ByteArray): EarBudsInfo {
        var isBroadcasting = false
        var pairState = false
        var connectState = false
        var isBoxEnabled = false
        var isLeftEarbudInBox = false
        var isLeftEarbudInEar = false
        var isRightEarbudInBox = false
        var isRightEarbudInEar = false
        var leftBattery = -1
        var rightBattery = -1
        var boxBattery = -1
        var color = -1
        var otherEarbudBTMac: String? = null
        var firmwareVersion: String? = null

        var offset = 0

        // A payload shorter than 8 bytes gives all-zero feature bits, so every field keeps its
        // default.
        val featureContent = if (deviceEarBudsDefineData.size >= 8) {
            deviceEarBudsDefineData.toList().subList(6, 8).toByteArray()
        } else {
            ByteArray(2)
        }
        if (showBleScanResult) {
            LogUtil.i("featureContent is :")
            DataTransformUtil.print(featureContent)
        }
        // Every bit test below follows the same pattern: (byte and (1 shl n)) shr n yields 0 or 1.
        // Example: with feature byte 0x05, bits 0 and 2 are set, so the pair-state byte is read at
        // index 8 and the three battery bytes at indices 9 to 11, leaving offset at 4.
        val broadcastPairStateMlFeature = featureContent[1].toInt() and 1.shl(0) shr 0
        // The size check uses offset before the increment: data.size >= offset + 9 guarantees
        // index offset + 8, which is where offset + 7 points after offset += 1. A field whose
        // bytes are missing is skipped without advancing offset.
        if (broadcastPairStateMlFeature == 1 && deviceEarBudsDefineData.size >= offset + 9) {
            // 广播配对状态
            offset += 1
            val broadcastPairState = deviceEarBudsDefineData[offset + 7]
            if (showBleScanResult) {
                LogUtil.i("broadcastPairState is 0x${String.format("%02x", broadcastPairState)}")
            }
            // Bits 0, 1 and 2 of this byte give broadcasting, paired and connected.
            isBroadcasting = (broadcastPairState.toInt() and 1.shl(0) shr 0) == 1
            if (showBleScanResult) {
                LogUtil.i("isBroadcasting is $isBroadcasting")
            }
            pairState = (broadcastPairState.toInt() and 1.shl(1) shr 1) == 1
            if (showBleScanResult) {
                LogUtil.i("pairState is $pairState")
            }
            connectState = (broadcastPairState.toInt() and 1.shl(2) shr 2) == 1
            if (showBleScanResult) {
                LogUtil.i("connectState is $connectState")
            }
        }
        val boxEarBusStateMlFeature = featureContent[1].toInt() and 1.shl(1) shr 1
        if (boxEarBusStateMlFeature == 1 && deviceEarBudsDefineData.size >= offset + 9) {
            // 耳机和充电仓状态
            offset += 1
            val boxEarBusState = deviceEarBudsDefineData[offset + 7]
            if (showBleScanResult) {
                LogUtil.i("boxEarBusState is 0x${String.format("%02x", boxEarBusState)}")
            }
            // Bit 0 is the box flag, bits 1 and 2 give the left earbud in box and in ear, and bits
            // 3 and 4 the same for the right earbud.
            isBoxEnabled = (boxEarBusState.toInt() and 1.shl(0) shr 0) == 1
            if (showBleScanResult) {
                LogUtil.i("isBoxEnabled is $isBoxEnabled")
            }
            isLeftEarbudInBox = (boxEarBusState.toInt() and 1.shl(1) shr 1) == 1
            if (showBleScanResult) {
                LogUtil.i("isLeftEarbudInBox is $isLeftEarbudInBox")
            }
            isLeftEarbudInEar = (boxEarBusState.toInt() and 1.shl(2) shr 2) == 1
            if (showBleScanResult) {
                LogUtil.i("isLeftEarbudInEar is $isLeftEarbudInEar")
            }
            isRightEarbudInBox = (boxEarBusState.toInt() and 1.shl(3) shr 3) == 1
            if (showBleScanResult) {
                LogUtil.i("isRightEarbudInBox is $isRightEarbudInBox")
            }
            isRightEarbudInEar = (boxEarBusState.toInt() and 1.shl(4) shr 4) == 1
            if (showBleScanResult) {
                LogUtil.i("isRightEarbudInEar is $isRightEarbudInEar")
            }
        }
        val batteryInfoMlFeature = featureContent[1].toInt() and 1.shl(2) shr 2
        // Three bytes in the order left, right, box. The check needs offset + 11, and after the
        // increment the read covers offset + 7 to offset + 9. The later offset += 2 brings the
        // total advance to 3.
        if (batteryInfoMlFeature == 1 && deviceEarBudsDefineData.size >= offset + 11) {
            // 电量信息
            offset += 1
            val batteryInfo = deviceEarBudsDefineData.toList().subList(offset + 7, offset + 10).toByteArray()
            if (showBleScanResult) {
                LogUtil.i("batteryInfo is :")
                DataTransformUtil.print(batteryInfo)
            }
            val leftBatteryInfo = batteryInfo[0]
            if (showBleScanResult) {
                LogUtil.i("leftBatteryInfo is 0x${String.format("%02x", leftBatteryInfo)}")
            }
            // the top bit marks the value as valid, the lower 7 bits hold the percentage
            val isLeftBatteryValid = (leftBatteryInfo.toUByte().toInt() and 0x80 shr 7) == 1
            if (isLeftBatteryValid) {
                // Example: 0xE4 has the top bit set, and 0xE4 and 0x7F = 100, so the battery is
                // 100. A byte of 0x64 has the top bit clear and leaves the value at -1.
                leftBattery = leftBatteryInfo.toUByte().toInt() and 0x7F
                if (showBleScanResult) {
                    LogUtil.i("leftBattery is ${leftBattery}%")
                }
            }

            val rightBatteryInfo = batteryInfo[1]
            if (showBleScanResult) {
                LogUtil.i("rightBatteryInfo is 0x${String.format("%02x", rightBatteryInfo)}")
            }
            val isRightBatteryValid = (rightBatteryInfo.toUByte().toInt() and 0x80 shr 7) == 1
            if (isRightBatteryValid) {
                rightBattery = rightBatteryInfo.toUByte().toInt() and 0x7F
                if (showBleScanResult) {
                    LogUtil.i("rightBattery is ${rightBattery}%")
                }
            }
            val boxBatteryInfo = batteryInfo[2]
            if (showBleScanResult) {
                LogUtil.i("boxBatteryInfo is 0x${String.format("%02x", boxBatteryInfo)}")
            }
            val isBoxBatteryValid = (boxBatteryInfo.toUByte().toInt() and 0x80 shr 7) == 1
            if (isBoxBatteryValid) {
                boxBattery = boxBatteryInfo.toUByte().toInt() and 0x7F
                if (showBleScanResult) {
                    LogUtil.i("boxBattery is ${boxBattery}%")
                }
            }
            // Together with the earlier += 1, this moves offset past all three battery bytes.
            offset += 2
        }
        val colorMlFeature = featureContent[1].toInt() and 1.shl(3) shr 3
        if (colorMlFeature == 1 && deviceEarBudsDefineData.size >= offset + 9) {
            // 颜色
            offset += 1
            // Read as unsigned, so colour codes come out from 0 to 255 and never negative.
            color = deviceEarBudsDefineData[offset + 7].toUByte().toInt()
            if (showBleScanResult) {
                LogUtil.i("color is $color")
            }
        }
        val isSupportBLEAudioMlFeature = featureContent[1].toInt() and 1.shl(4) shr 4
        var isSupportBLEAudio = false
        if (isSupportBLEAudioMlFeature == 1 && deviceEarBudsDefineData.size >= offset + 9) {
            // isSupportBLEAudio
            offset += 1
            val integer = deviceEarBudsDefineData[offset + 7].toUByte().toInt()
            // Only the exact value 1 means supported; any other byte leaves it false.
            isSupportBLEAudio = integer == 1
            if (showBleScanResult) {
                LogUtil.i("isSupportBLEAudio is $isSupportBLEAudio")
            }
        }
        val otherEarbudBTMacMlFeature = featureContent[1].toInt() and 1.shl(5) shr 5
        // Six address bytes: the check needs offset + 14, and offset += 5 afterwards makes the
        // total advance 6.
        if (otherEarbudBTMacMlFeature == 1 && deviceEarBudsDefineData.size >= offset + 14) {
            // otherEarbudBTMac
            offset += 1
            val otherEarbudBTMacByte =
                deviceEarBudsDefineData.toList().subList(offset + 7, offset + 13).toByteArray()
            // Rendered as upper-case, colon-separated hex pairs; bytes 0x01 to 0x06 give
            // "01:02:03:04:05:06".
            otherEarbudBTMac =
                "${String.format("%02x", otherEarbudBTMacByte[0]).uppercase()}:${
                    String.format("%02x", otherEarbudBTMacByte[1]).uppercase()
                }:${String.format("%02x", otherEarbudBTMacByte[2]).uppercase()}:${
                    String.format(
                        "%02x",
                        otherEarbudBTMacByte[3]
                    ).uppercase()
                }:${String.format("%02x", otherEarbudBTMacByte[4]).uppercase()}:${
                    String.format(
                        "%02x",
                        otherEarbudBTMacByte[5]
                    ).uppercase()
                }"
            if (showBleScanResult) {
                LogUtil.i("otherEarbudBTMac is : $otherEarbudBTMac")
            }
            offset += 5
        }
        val isSupportFirmwareVersionMlFeature = featureContent[1].toInt() and 1.shl(6) shr 6
        if (isSupportFirmwareVersionMlFeature == 1 && deviceEarBudsDefineData.size >= offset + 9) {
            offset += 1
            // High nibble, a dot, then low nibble, so 0x12 gives "1.2". This is the last field, so
            // offset is not advanced further.
            firmwareVersion =
                "${(deviceEarBudsDefineData[offset + 7].toUByte().toInt() and 0xF0) shr 4}.${deviceEarBudsDefineData[offset + 7].toInt() and 0x0F}"
            if (showBleScanResult) {
                LogUtil.i("firmwareVersion is $firmwareVersion")
            }
        }

        return EarBudsInfo(
            isBroadcasting = isBroadcasting,
            pairState = pairState,
            connectState = connectState,
            isBoxEnabled = isBoxEnabled,
            isLeftEarbudInBox = isLeftEarbudInBox,
            isLeftEarbudInEar = isLeftEarbudInEar,
            isRightEarbudInBox = isRightEarbudInBox,
            isRightEarbudInEar = isRightEarbudInEar,
            leftBattery = leftBattery,
            rightBattery = rightBattery,
            boxBattery = boxBattery,
            color = color,
            isSupportBLEAudio = isSupportBLEAudio,
            otherEarbudBTMac = otherEarbudBTMac,
            firmwareVersion = firmwareVersion

        )
    }

    /**
     * Turns one scan record into a DeviceInfo, or null when it doesn't carry a recognised payload.
     * Manufacturer data under the key is checked first and wins: if it is present but fails a
     * check, null is returned without looking at service data.
     */
    private fun analysisBroadcast(result: android.bluetooth.le.ScanResult?): DeviceInfo? {
        // Evaluates to (0x09 shl 8) or 0x42 = 0x0942, the manufacturer ID looked up in the scan
        // record.
        val manufacturerSpecificDataKey = (0xFF and 0x09 shl 8) or (0xFF and 0x42 shl 0)
        val manufacturerData: ByteArray? = result?.let {
            it.scanRecord?.getManufacturerSpecificData(
                manufacturerSpecificDataKey
            )
        }
        if (manufacturerData != null) {
//                        ======== begin of 蓝牙广播 =========
            if (showBleScanResult) {
                LogUtil.i("manufacturerData is :")
                DataTransformUtil.print(manufacturerData)
            }
            // Bytes 0–3 are the short PID and bytes 4–5 the versions, so a payload of fewer than
            // six bytes can't be decoded.
            if (manufacturerData.size < 6) {
                return null
            }
            val broadcastBroadMessageVersion = manufacturerData[5]
            // Only message version 0 combined with broadcast version 0x10 is decoded; 0x10 is
            // shown as "1.0" (high nibble, a dot, low nibble). Any other value falls through to
            // return null.
            if (broadcastBroadMessageVersion == 0x00.toByte()) {
                val broadcastVersionInByte = manufacturerData[4]
                val broadcastVersionInString =
                    "${(broadcastVersionInByte.toUByte().toInt() shr 4) and 0xF}.${broadcastVersionInByte.toInt() and 0x0F}"
                if (showBleScanResult) {
                    LogUtil.d("broadcastVersionInByte is 0x${String.format("%02x", broadcastVersionInByte)}")
                    LogUtil.d("broadcastVersionInString is $broadcastVersionInString")
                }
                if (broadcastVersionInByte == 0x10.toByte()) {
                    // Byte 0 is the sub type, byte 1 the brand, and bytes 2–3 the product ID
                    // printed as four lower-case hex digits, e.g. 0x12 0xAB gives "12ab".
                    // Formatting a Byte with %02x stays at two digits even for negative values.
                    val shotPID = manufacturerData.toList().take(4).toByteArray()
                    if (showBleScanResult) {
                        LogUtil.d("shotPID is :")
                        DataTransformUtil.print(shotPID)
                    }
                    val productSubType = shotPID[0]
                    if (showBleScanResult) {
                        LogUtil.d("productSubType is 0x${String.format("%02x", productSubType)}")
                    }
                    val productBrandName = shotPID[1]
                    if (showBleScanResult) {
                        LogUtil.d("productBrandName is 0x${String.format("%02x", productBrandName)}")
                    }
                    val productID = shotPID.toList().drop(2).toByteArray()
                    val productIDInString = "${String.format("%02x", productID[0])}${
                        String.format(
                            "%02x",
                            productID[1]
                        )
                    }"
                    // Only TWS earbuds get the extra fields, parsed from the same manufacturer
                    // array. macAddress stays null on this path.
                    return when (productSubType) {
                        PRODUCT_SUB_TYPE_TWS_EARBUD -> DeviceInfo(
                            productSubType = productSubType,
                            productBrandName = productBrandName,
                            productID = productIDInString,
                            macAddress = null,
                            isIncludeEarBudsDefine = true,
                            earBudsInfo = analysisTWSEarBudsDeviceDefine(deviceEarBudsDefineData = manufacturerData)
                        )
                        else -> DeviceInfo(
                            productSubType = productSubType,
                            productBrandName = productBrandName,
                            productID = productIDInString,
                            macAddress = null,
                            isIncludeEarBudsDefine = false,
                            earBudsInfo = null
                        )
                    }
                }
            }
//                        ======== end of 蓝牙广播 =========
        } else {
            // Used only when no manufacturer data is present: service data whose first six bytes
            // are the advertiser's address, rendered lower-case with colons.
            val serviceData: ByteArray? = result?.let { scanResult ->
                scanResult.scanRecord?.getServiceData(ParcelUuid(BaseDevice.SERVICE_UUID))
            }
            if (serviceData != null && serviceData.size >= BD_ADDR_LEN) {
                if (showBleScanResult) {
                    LogUtil.d("serviceData is :")
                    DataTransformUtil.print(serviceData)
                }
                val bleMac = ByteArray(6)
                System.arraycopy(serviceData, 0, bleMac, 0, 6)
                val macStr =
                    String.format("%02x:%02x:%02x:%02x:%02x:%02x", bleMac[0], bleMac[1], bleMac[2], bleMac[3], bleMac[4], bleMac[5])

                // Byte 12 selects the purpose. 0x07 is a laptop connect invite that needs no PID;
                // 0x0F is a device-found broadcast that needs at least 18 bytes, because its
                // version sits at index 17.
                if (serviceData.size >= 13) {
                    val ml_purpose = serviceData[12]
                    // 笔记本电脑connect invite
                    if (ml_purpose == 0x07.toByte()) {
                        if (showBleScanResult) {
                            LogUtil.i("PC/Laptop Connect Invite from $macStr")
                        }
                        // Invites carry no PID, so the sub type is forced to laptop, the brand to
                        // 0xFF and the product ID to "0000".
                        return DeviceInfo(
                            productSubType = PRODUCT_SUB_TYPE_LAPTOP,
                            productBrandName = PRODUCT_SUB_TYPE_UNKNOWN,
                            productID = "0000",
                            macAddress = macStr,
                            isIncludeEarBudsDefine = false,
                            earBudsInfo = null
                        )
                    }
                    // 笔记本电脑 设备发现广播
                    else if (ml_purpose == 0x0F.toByte() && serviceData.size >= 18) {
                        if (showBleScanResult) {
                            LogUtil.i("Device Found Event, addr = $macStr")
                        }
                        val broadcastVersionInByte = serviceData[17]
                        val broadcastVersionInString =
                            "${(broadcastVersionInByte.toUByte().toInt() shr 4) and 0xF}.${broadcastVersionInByte.toInt() and 0x0F}"
                        if (showBleScanResult) {
                            LogUtil.d("broadcastVersionInByte is 0x${String.format("%02x", broadcastVersionInByte)}")
                            LogUtil.d("broadcastVersionInString is $broadcastVersionInString")
                        }
                        if (broadcastVersionInByte == 0x10.toByte()) {
                            // The PID starts at index 13: sub type at 13, brand at 14, product ID
                            // at 15–16. Only a laptop sub type produces a result; any other sub
                            // type on this path yields null.
                            val shotPID = serviceData.toList().drop(13).toByteArray()
                            LogUtil.d("shotPID is :")
                            DataTransformUtil.print(shotPID)
                            val productSubType = shotPID[0]
                            if (showBleScanResult) {
                                LogUtil.d("productSubType is 0x${String.format("%02x", productSubType)}")
                            }
                            val productBrandName = shotPID[1]
                            if (showBleScanResult) {
                                LogUtil.d("productBrandName is 0x${String.format("%02x", productBrandName)}")
                            }
                            val productID = shotPID.toList().drop(2).toByteArray()
                            val productIDInString = "${String.format("%02x", productID[0])}${
                                String.format(
                                    "%02x",
                                    productID[1]
                                )
                            }"

                            return when (productSubType) {
                                PRODUCT_SUB_TYPE_LAPTOP -> DeviceInfo(
                                    productSubType = productSubType,
                                    productBrandName = productBrandName,
                                    productID = productIDInString,
                                    macAddress = macStr,
                                    isIncludeEarBudsDefine = false,
                                    earBudsInfo = null
                                )
                                else -> null
                            }
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Starts a connection to a decoded device. A TV or phone needs mDeviceWifiWithBle already set
     * and a scan result whose device has a valid address; it then gets a status listener, the
     * auto-connect-Wi-Fi flag and a connect() call. A watch or band only has its address checked,
     * and mDeviceBleWatch is connected if present. Other sub types do nothing. successCallback
     * runs only once Wi-Fi info arrives, and failCallback only on the Kolun path.
     */
    private fun connect(
        isAutoConnect: Boolean,
        deviceInfo: DeviceInfo,
        result: android.bluetooth.le.ScanResult?,
        successCallback: ((String, String) -> Unit?)?,
        failCallback: ((String, String, Int) -> Unit?)?
    ) {
        LogUtil.i("before auto connect, now stop ble scan")
        when (deviceInfo.productSubType) {
            BleScanTool.PRODUCT_SUB_TYPE_TV, BleScanTool.PRODUCT_SUB_TYPE_PHONE -> {
                if (mDeviceWifiWithBle == null) {
                    LogUtil.e("mDeviceWifiWithBle == null, now return!!!!")
                    return
                }
                // A null device and an invalid address both return before any listener is
                // installed, so no connect happens.
                result?.device?.let {
                    if (!BluetoothAdapter.checkBluetoothAddress(it.address)) {
                        LogUtil.e("要连接的 tv/phone 的mac不合法：${it.address}")
                        return
                    }
                } ?: kotlin.run {
                    LogUtil.e("result?.device == null, now return!!!!")
                    return
                }
                LogUtil.i("mDeviceWifiWithBle connect ${mDeviceWifiWithBle?.address}")
                mDeviceWifiWithBle?.setOnStatusChangeListener(object : OnStatusChangeListener {
                    override fun statusChange(currentStatus: Int) {
                        // These status codes are only logged; none of them changes state here.
                        when (currentStatus) {
                            100 -> {
                                LogUtil.i("GATT已经连接成功!")
                            }
                            101 -> {
                                LogUtil.i("GATT已经断开连接!")
                            }
                            102 -> {
                                LogUtil.i("服务发现成功!")
                            }
                            103 -> {
                                LogUtil.i("描述符写(设置通知)成功!")
                            }
                            300 -> {
                                LogUtil.i("对端询问我们当前wifi信息")
                            }
                            301 -> {
                                LogUtil.i("对端询问我们后续连接方式是什么")
                            }
                            302 -> {
                                LogUtil.i("对端询问我们mac地址是多少")
                            }
                            303 -> {
                                LogUtil.i("对端询问我们ip地址是多少")
                            }
                            304 -> {
                                LogUtil.i("对端询问我们是否支持5G")
                            }
                            305 -> {
                                LogUtil.i("对端询问我们频率")
                            }
                            306 -> {
                                LogUtil.i("对端询问我们ssidInfo")
                            }
                            307 -> {
                                LogUtil.i("对端询问我们AP-STA信息，即询问我们是否支持5G和我们的静态IP是多少")
                            }
                            308 -> {
                                LogUtil.i("对端询问我们P2P信息")
                            }
                            309 -> {
                                LogUtil.i("对端询问我们wifi信息和ap-sta信息")
                            }
                        }
                    }

                    override fun onDail(number: String) {

                    }

                    override fun onRealtimeReportHeartRate(currentHeartRate: Int) {
                    }

                    override fun onRealtimeReportBloodPressure(bloodPressure: BloodPressure) {
                    }

                    override fun onHugeDataSendPercent(message: Byte, percent: Int) {
                    }

                    override fun onRequestPortInfo(callback: (Int, Int) -> Unit) {

                    }

                    override fun onRealtimeReportBloodOxygen(bloodOxygen: BloodOxygen) {

                    }

                    // Runs when the peer has sent its Wi-Fi state and 5G support. The Kolun path
                    // chooses how to build the local network from whether the TV and the phone are
                    // on Wi-Fi; otherwise success is reported right away with the current connect
                    // type.
                    override fun onWifiInfoAndSupport5GAndMac(
                        support5GAndMac: Support5GAndMac,
                        wifiInfo: WifiInfo
                    ) {
                        LogUtil.i("received remote's apStaInfo and wifiInfo, now start auto connect wifi .......")
                        LogUtil.i("mIsUseKunlunApi is $mIsUseKunlunApi, CommonConstant.isKolunLegal() is ${CommonConstant.isKolunLegal()}")
                        if (mIsUseKunlunApi && CommonConstant.isKolunLegal()) {
                            // The helper wraps the caller's callbacks with the device address and
                            // the connect type. CURRENT_CONNECT_TYPE is read at the moment
                            // onSuccess or onFail runs, which is why each branch sets the type
                            // before invoking them.
                            val wifiHelper = WifiConnectHelper(mContext, mDeviceWifiWithBle!!)
                            wifiHelper.context = mContext
                            wifiHelper.onSuccess = {
                                successCallback?.invoke(
                                    mDeviceWifiWithBle?.address ?: "",
                                    WifiConstant.CURRENT_CONNECT_TYPE.toString()
                                )
                            }
                            wifiHelper.onFail = { reason ->
                                failCallback?.invoke(
                                    mDeviceWifiWithBle?.address ?: "",
                                    WifiConstant.CURRENT_CONNECT_TYPE.toString(),
                                    reason
                                )
                            }
                            val tvWifiIsConnected = wifiInfo.isWifiConnected
                            val phoneWifiIsConnected =
                                KolunPhoneUtil.isWifiConnected(mContext)
                            val tvWifiIs5g = support5GAndMac.isSupport5G

                            if (tvWifiIsConnected) {
                                if (phoneWifiIsConnected) {
                                    val phoneWifiInfo =
                                        KolunPhoneUtil.getWifiInfo(mContext)
                                    val wifiSSID = wifiInfo.ssid
                                    val wifiBssid = wifiInfo.apBssidInString
                                    val wifiFrequency = wifiInfo.wifiFrequency

                                    // Counts as the same network only if SSID, BSSID and frequency
                                    // all match. In that case the GATT link is dropped and the
                                    // connect type is WLAN.
                                    if (wifiSSID == phoneWifiInfo.ssid && wifiBssid == phoneWifiInfo.bssid && wifiFrequency == phoneWifiInfo.frequency) {
                                        wifiHelper.mDeviceWifiWithBle.disconnect()
                                        LogUtil.i("手机和tv连接在同一个Ap下, now disconnect gatt")
                                        WifiConstant.CURRENT_CONNECT_TYPE = WifiConstant.BUILD_AREA_NET_TYPE_WLAN
                                        wifiHelper.onSuccess?.invoke()
                                    } else {
                                        val apState =
                                            KolunScannerManager.getInstance().isWifiApOpen()
                                        // Which action runs depends on isWifiApOpen() returning
                                        // exactly 13; any other value goes to connectToTvWifi.
                                        if (apState == 13) {
                                            val hotspotSuccess = HotspotSuccess(wifiHelper)
                                            val hotspotFail = HotspotFail(wifiHelper, mContext, wifiInfo)
                                            val retrySuccess = RetrySuccess(hotspotSuccess)
                                            val retryFail = RetryFail(hotspotFail)

                                            // poll the ARP table for the TV's address every 100 ms
                                            val eventTime = Ref.IntRef()
                                            // The timer runs on a non-daemon thread and no
                                            // reference to it is kept here, so stopping the 100 ms
                                            // repetition is left to RetryTask. eventTime is a
                                            // mutable Int holder shared with that task across its
                                            // runs.
                                            Timer(false).schedule(
                                                RetryTask(eventTime, retryFail, retrySuccess),
                                                0L,
                                                100L
                                            )
                                        } else {
                                            wifiHelper.connectToTvWifi(
                                                mContext,
                                                wifiInfo
                                            )
                                        }
                                    }
                                } else {
                                    // The phone is not on Wi-Fi here. If the ARP table, read with
                                    // system permission, lists the remote IP, the TV is taken to
                                    // be on the phone's hotspot and the connect type becomes AP.
                                    val artFileContent =
                                        KolunScannerManager.getInstance().readFileUserSystemPermission("/proc/net/arp")
                                    LogUtil.i("fastCheckIsTVConnectPhoneHot: readArpFile artFileContent :$artFileContent ")
                                    LogUtil.i("fastCheckIsTVConnectPhoneHot: readArpFile CommonConstant.mRemoteIpAddress :${CommonConstant.mRemoteIpAddress} ")

                                    if (artFileContent.contains(CommonConstant.mRemoteIpAddress.toString())) {
                                        LogUtil.i("tv连着的是手机的热点")
                                        WifiConstant.CURRENT_CONNECT_TYPE = WifiConstant.BUILD_AREA_NET_TYPE_AP
                                        wifiHelper.onSuccess?.invoke()
                                    } else {
                                        // TV on a non-5G network: the phone drops GATT and joins
                                        // the TV's network with a static IP. On a 5G network, the
                                        // phone's own 5G support decides between that and a 2.4
                                        // GHz hotspot.
                                        val tvWifiIsSupport5G =
                                            KolunPhoneUtil.currentWifiIs5gByFrequency(wifiInfo.wifiFrequency)
                                        LogUtil.i(" tv连着wifi 手机没有连wifi tv所连着的wifi所在频率是否是5g tvWifiIsSupport5g : $tvWifiIsSupport5G")
                                        if (!tvWifiIsSupport5G) {
                                            LogUtil.i("tv所连着的wifi所在频率不是5g  手机根据tv中ssid 密码加密方式等信息去连接tv连接的wifi")
                                            wifiHelper.mDeviceWifiWithBle.disconnect()
                                            val wifiSuccess =
                                                KolunPhoneUtil.connectWlanAndSetStaticIpByKolun(
                                                    wifiInfo.ipInString,
                                                    wifiInfo.gatewayIpInString,
                                                    wifiInfo.ssid,
                                                    wifiInfo.password,
                                                )

                                            if (wifiSuccess) {
                                                LogUtil.i("手机连接tv的wifi成功 建立局域网成功")
                                                WifiConstant.CURRENT_CONNECT_TYPE = WifiConstant.BUILD_AREA_NET_TYPE_WLAN

                                                wifiHelper.onSuccess?.invoke()
                                            } else {
                                                LogUtil.i("手机连接tv的wifi失败 建立局域网失败")
                                                wifiHelper.onFail?.invoke(WifiConstant.PHONE_CONNECT_WIFI_ERROR)
                                            }
                                        } else {
                                            LogUtil.i("tv所连着的wifi所在频率是5g 要先判断手机是否支持5g")
                                            // The block runs only for a non-null answer; without
                                            // one, neither a hotspot nor a Wi-Fi join is
                                            // attempted.
                                            KolunPhoneUtil.is5GHzBandSupported(mContext)?.let {
                                                if (!it) {
                                                    LogUtil.i("tv所连着的wifi所在频率是5g 手机不支持5g  手机开启2.4g热点")
                                                    wifiHelper.phoneOpenHotSpot(false)
                                                } else {
                                                    LogUtil.i("tv所连着的wifi所在频率是5g 手机没有连着wifi 且手机支持5g 手机根据tv中ssid 密码和加密方式等信息去连接tv 建立局域网")
                                                    wifiHelper.mDeviceWifiWithBle.disconnect()
                                                    val wifiSuccess =
                                                        KolunPhoneUtil.connectWlanAndSetStaticIpByKolun(
                                                            wifiInfo.ipInString,
                                                            wifiInfo.gatewayIpInString,
                                                            wifiInfo.ssid,
                                                            wifiInfo.password
                                                        )
                                                    if (wifiSuccess) {
                                                        LogUtil.i("tv连着wifi 手机没有连 且手机支持5g 建立局域网成功")
                                                        WifiConstant.CURRENT_CONNECT_TYPE = WifiConstant.BUILD_AREA_NET_TYPE_WLAN
                                                        wifiHelper.onSuccess?.invoke()
                                                    } else {
                                                        LogUtil.i("tv连着wifi 手机没有连 且手机支持5g 建立局域网失败")
                                                        wifiHelper.onFail?.invoke(WifiConstant.PHONE_CONNECT_WIFI_ERROR)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                LogUtil.i("tv没有连着wifi")
                                // Neither side is on Wi-Fi: a 5 GHz hotspot opens only when both
                                // the TV and the phone support 5G, and a 2.4 GHz hotspot
                                // otherwise.
                                if (!phoneWifiIsConnected) {
                                    LogUtil.i("tv没有连着wifi 手机也没有连接wifi")
                                    val phoneIs5G =
                                        KolunPhoneUtil.is5GHzBandSupported(mContext)
                                    if (tvWifiIs5g && phoneIs5G) {
                                        LogUtil.i("tv和手机都支持5g 开启5g热点,成功之后 手机发送ssid 密码等信息给tv tv收到后去连接手机的热点 建立局域网")
                                        wifiHelper.phoneOpenHotSpot(true)
                                    } else {
                                        LogUtil.i("tv和手机不是都支持5g, isTvSupport5g ： $tvWifiIs5g  isPhoneSupport5G : $phoneIs5G ")
                                        wifiHelper.phoneOpenHotSpot(false)
                                    }
                                } else {
                                    LogUtil.i("tv没有连着wifi 手机连着wifi")
                                    val phoneWifiInfo =
                                        KolunPhoneUtil.getWifiInfo(mContext)
                                    // TV off Wi-Fi, phone on Wi-Fi. A 5G phone network goes to
                                    // parseWifiXmlInfo with WifiXmlCallbackA only if the TV
                                    // supports 5G; otherwise a 2.4 GHz hotspot opens. A non-5G
                                    // phone network always goes to parseWifiXmlInfo with
                                    // WifiXmlCallbackB.
                                    val phoneWifiIsSupport5g =
                                        KolunPhoneUtil.currentWifiIs5gByFrequency(
                                            phoneWifiInfo.frequency
                                        )
                                    LogUtil.i("当前 手机端连着的wifi是否是5g phoneWifiIs5G ：$phoneWifiIsSupport5g")
                                    if (phoneWifiIsSupport5g) {
                                        if (support5GAndMac.isSupport5G) {
                                            LogUtil.i("tv支持5g 手机直接发送已连接的wifi的ssid 信息给tv tv收到后去连接这个ap 建立局域网")
                                            val ssid = phoneWifiInfo.ssid
                                            KolunPhoneUtil.parseWifiXmlInfo(
                                                ssid,
                                                WifiXmlCallbackA(
                                                    mContext,
                                                    wifiHelper,
                                                    phoneWifiInfo
                                                )
                                            )
                                        } else {
                                            wifiHelper.phoneOpenHotSpot(false)
                                        }
                                    } else {
                                        LogUtil.i("手机获取当前连接的wifi的ssid pwd 给tv")
                                        val ssid = phoneWifiInfo.ssid
                                        KolunPhoneUtil.parseWifiXmlInfo(
                                            ssid,
                                            WifiXmlCallbackB(
                                                mContext,
                                                wifiHelper,
                                                phoneWifiInfo
                                            )
                                        )
                                    }
                                }
                            }
                        } else {
                            // the system api path still requires the device to be present
                            mDeviceWifiWithBle!!
                            // The caller's success callback runs synchronously with whatever
                            // CURRENT_CONNECT_TYPE holds; failCallback is never called on this
                            // path.
                            val onConnectSuccess: () -> Unit = {
                                successCallback?.invoke(
                                    mDeviceWifiWithBle?.address ?: "",
                                    WifiConstant.CURRENT_CONNECT_TYPE.toString()
                                )
                            }
                            onConnectSuccess()
                        }
                    }

                    override fun statusCommandExecuteResult(message: Byte, value: Int) {
                    }

                    // Forwards to the callback from setWifiConnectEventCallback. After clearBuf
                    // that callback is null and the event is only logged.
                    override fun onWifiEventChange(wifiInfo: WifiInfo) {
                        LogUtil.i("BleScanTool: onWifiEventChange, wifiInfo is $wifiInfo")
                        mWifiConnectEventCallback?.invoke(wifiInfo)
                    }

                    override fun onPortNumber(watchState: Int) {
                    }

                    override fun onPhoneCloneInfo(phoneCloneInfo: PhoneCloneInfo) {
                    }

                })
                // The flag is set and the listener installed before connect(), so any events that
                // connect() produces find them already in place.
                mDeviceWifiWithBle?.setAutoConnectWifi(isAutoConnect)
                LogUtil.i("BlescanTool connect: now connect!!")
                mDeviceWifiWithBle?.connect()
            }
            BleScanTool.PRODUCT_SUB_TYPE_WATCH, BleScanTool.PRODUCT_SUB_TYPE_BAND -> {
                result?.device?.let {
                    if (!BluetoothAdapter.checkBluetoothAddress(it.address)) {
                        LogUtil.e("要连接的 手表/手环 mac不合法：${it.address}")
                        return
                    }
                    // mDeviceBleWatch comes from analysisScanResult. When it is null nothing
                    // happens and no error is logged.
                    mDeviceBleWatch?.connect()
                }
            }
        }
    }

    /**
     * Single entry point for results from both scanners. All-results mode reports everything and
     * stops there. Filtered mode drops undecoded records, applies the sub type, address and RSSI
     * checks in that order, refreshes the device object, reports the match and may start one
     * auto-connect.
     */
    private fun analysisScanResult(result: ScanResult?) {
        if (result == null) {
            return
        }

        val deviceInfo: DeviceInfo? = analysisBroadcast(result)
        // Undecoded records get -1 for sub type and brand and a null ID. In this mode no device
        // object is created and auto-connect never starts.
        if (mIsNeedAllScanResult) {
            val deviceInfoInternal = deviceInfo ?: DeviceInfo(
                productSubType = -1,
                productBrandName = -1,
                productID = null,
                macAddress = null,
                isIncludeEarBudsDefine = false,
                earBudsInfo = null
            )
            if (mBleScanCallback == null) {
                LogUtil.w("mBleScanCallback is null")
            }
            mBleScanCallback?.invoke(result, deviceInfoInternal)
            LogUtil.i("need all ble scan result, now call back result")
            return
        }
        if (deviceInfo == null) {
            LogUtil.i("deviceInfo is null, continue scan......")
            return
        }
        // With no filter set nothing below runs, so matches are neither reported nor connected.
        mBleScanFilter?.let {
            // A null list skips this check; a list that doesn't contain the sub type rejects the
            // result.
            it.productSubTypeList?.let { productSubTypeList ->
                if (!productSubTypeList.contains(deviceInfo.productSubType)) {
                    if (showBleScanResult) {
                        LogUtil.e("productSubType:${deviceInfo.productSubType} not match")
                    }
                    return
                } else {
                    if (showBleScanResult) {
                        LogUtil.i("SubTypeMatched")
                    }
                }
            }
            // Exact, case-sensitive string comparison against the scan result's device address.
            it.macAddress?.let { macAddress ->
                if (result.device.address != macAddress) {
                    if (showBleScanResult) {
                        LogUtil.e("macAddress:${result.device.address} targetMacAddress:${mBleScanFilter?.macAddress} not match")
                    }
                    return
                } else {
                    if (showBleScanResult) {
                        LogUtil.i("MacAddressMatched")
                    }
                }
            }
            // -100 turns the RSSI check off. Example: minRssi -70 rejects a result at -80 dBm and
            // accepts one at -65; a result exactly at -70 passes.
            it.minRssi?.let { minRssi ->
                if (minRssi != -100) {
                    if (result.rssi < minRssi) {
                        if (showBleScanResult) {
                            LogUtil.e("rssi:${result.rssi} minRssi:${minRssi} not match")
                        }
                        return
                    } else {
                        if (showBleScanResult) {
                            LogUtil.i("RssiMatched")
                        }
                    }
                }
            }
            if (showBleScanResult) {
                LogUtil.i("FilterAllMatched")
            }
            // The device object is built before the callback runs. That way getDeviceWifiWithBle()
            // or getDeviceWatch() already returns this device inside the callback. A later match
            // replaces the previous object, unless an auto-connect has already been started.
            if (!mIsAutoConnectStarted) when (deviceInfo.productSubType) {
                BleScanTool.PRODUCT_SUB_TYPE_TV, BleScanTool.PRODUCT_SUB_TYPE_PHONE -> {
                    result.device?.let { device ->
                        mDeviceWifiWithBle = DeviceWifiWithBle(device.address, mContext)
                    }
                }
                BleScanTool.PRODUCT_SUB_TYPE_WATCH, BleScanTool.PRODUCT_SUB_TYPE_BAND -> {
                    result.device?.let { device ->
                        mDeviceBleWatch = DeviceBleWatch(device.address, mContext)
                    }

                }
            }
            if (mBleScanCallback == null) {
                LogUtil.w("mBleScanCallback is null")
            }
            mBleScanCallback?.invoke(result, deviceInfo)
            // The flag is set before connect runs, so later matches in this session neither
            // reconnect nor replace the device objects. connect gets null callbacks, so the
            // outcome is not reported back through this path.
            if (mIsNeedAutoConnect && !mIsAutoConnectStarted) {
                mIsAutoConnectStarted = true
                LogUtil.i("auto connect, now auto connect ble....")
                connect(
                    isAutoConnect = mIsNeedAutoConnect,
                    deviceInfo = deviceInfo,
                    result = result,
                    null,
                    null
                )
            }
        }

    }

    /**
     * startScanAndConnect reads this value to decide whether a service filter is built and whether
     * productSubTypeList is required.
     */
    fun setIsNeedAllScanResult(isNeedAllScanResult: Boolean) {
        mIsNeedAllScanResult = isNeedAllScanResult
    }

    /**
     * Stops whichever scanner the current mIsUseKunlunApi selects, then clears every session
     * field. The order matters: clearBuf resets mIsUseKunlunApi, so stopping afterwards would pick
     * the system path. On the system path nothing is stopped when no scanner was obtained, and
     * stopScan is skipped while the adapter is off.
     */
    fun resetScan() {
        if (mIsUseKunlunApi && CommonConstant.isKolunLegal()) {
            LogUtil.i("now stop kolun ble scan....")
            KolunScanHelper.unregisterKolunCallback(mKolunScanCallback)
            KolunScanHelper.stopKolunBleScan(mContext)
        } else {
            if (mBluetoothScanner != null) {
                LogUtil.i("now stop ble scan....")
                if (mBluetoothAdapter.isEnabled && mBluetoothScanner != null) {
                    mBluetoothScanner?.stopScan(mScanCallback)
                }
                KolunScannerManager.getInstance().refreshBleScanState(mContext, false)
            }
        }
        clearBuf()
    }

    /**
     * Bluetooth must be ready first; if it isn't, the method returns with no state changed. It
     * then stores the session settings, builds one filter and starts the Kolun or system scan with
     * settings built from scanMode. In filtered mode productSubTypeList must be non-null and
     * non-empty, because its first entry is read. If the system scanner is unavailable, the call
     * returns without scanning but the settings stay stored.
     */
    fun startScanAndConnect(
        isUseKunlunApi: Boolean,
        bleScanFilter: BleScanFilter?,
        isNeedAutoConnect: Boolean,
        scanMode: Int,
        scanResultCallBack: (ScanResult, DeviceInfo) -> Unit
    ) {
        LogUtil.i("startScanAndConnect......")
        val isBluetoothReady = BluetoothTool.checkAndOpenBluetooth(isUseKunlunApi)
        if (!isBluetoothReady) {
            LogUtil.e("startScanAndConnect: 蓝牙开启超时，退出！")
            return
        }
        mIsUseKunlunApi = isUseKunlunApi
        mBleScanFilter = bleScanFilter
        mIsNeedAutoConnect = isNeedAutoConnect
        mBleScanCallback = scanResultCallBack

        mBluetoothScanning = true
        if (!mIsNeedAllScanResult && bleScanFilter?.productSubTypeList == null) {
            LogUtil.e("startScanAndConnect: Please Configure Scan Filter Or Set mIsNeedAllScanResult to true")
            return
        }
        if (!mIsNeedAllScanResult) {
            LogUtil.i("mIsNeedAllScanResult: $mIsNeedAllScanResult, setServiceUuid for scan filter")
            // A first entry of 0x0A (the laptop sub type) matches on service data for SERVICE_UUID
            // with an empty data array, so any service-data payload under that UUID passes. Other
            // sub types need the UUID listed as a service. Only the first entry decides this.
            if (mBleScanFilter?.productSubTypeList!![0] == 0xA.toByte()) {
                mScanFilterBuilder.setServiceData(ParcelUuid(SERVICE_UUID), ByteArray(0))
            } else {
                mScanFilterBuilder.setServiceUuid(ParcelUuid(SERVICE_UUID))
            }
        } else {
            // All-results mode clears the UUID, so the built filter does not restrict results by
            // service.
            mScanFilterBuilder.setServiceUuid(null)
        }
        mFilterList.add(mScanFilterBuilder.build())
        LogUtil.i("startScanAndConnect: now start scan......")
        val scanSettings = ScanSettings.Builder().setScanMode(scanMode).build()
        // Both branches use the same filter list and settings. On the Kolun path the callback is
        // registered before the scan is started.
        if (mIsUseKunlunApi && CommonConstant.isKolunLegal()) {
            KolunScanHelper.registerKolunCallback(mContext, mKolunScanCallback)
            LogUtil.i("startScanAndConnect: now use kunlun api to start scan......")
            KolunScannerManager.getInstance().startKolunBleScan(mFilterList, scanSettings)
        } else {
            LogUtil.i("startScanAndConnect: now use system api to start scan ......")
            mBluetoothScanner = mBluetoothAdapter.bluetoothLeScanner
            if (mBluetoothScanner != null) {
                // Scan state is reported to KolunScannerManager even on the system path, and
                // resetScan reports false again.
                KolunScannerManager.getInstance().refreshBleScanState(mContext, true)
                mBluetoothScanner?.startScan(mFilterList, scanSettings, mScanCallback)
            }
        }
    }

    /**
     * With the adapter off, this returns without calling resetScan, so the stored filters,
     * callbacks and device objects remain. The switch-off itself is handled by the receiver's
     * resetScan on STATE_OFF.
     */
    fun stopScan() {
        if (mBluetoothAdapter == null) {
            LogUtil.e("stopScan: mBluetoothAdapter为null，本机可能不支持蓝牙")
            return
        }

        if (!mBluetoothAdapter.isEnabled) {
            LogUtil.e("stopScan: 蓝牙没开，啥都不做")
            return
        }

        resetScan()
    }

    /**
     * Lets a caller connect to a known TV or phone without scanning. A later filtered match
     * replaces it unless auto-connect has started, and resetScan nulls it.
     */
    fun setDeviceWifiWithBle(deviceWifiWithBle: DeviceWifiWithBle) {
        mDeviceWifiWithBle = deviceWifiWithBle
    }

    /**
     * Stored until clearBuf; only the TV/phone status listener installed by connect invokes it.
     */
    fun setWifiConnectEventCallback(wifiConnectEventCallback: (wifiInfo: WifiInfo) -> Unit) {
        mWifiConnectEventCallback = wifiConnectEventCallback
    }

    /**
     * Sets mIsUseKunlunApi before connecting, which also changes which scanner a later resetScan
     * stops. Unlike the auto-connect triggered by a scan, it does not set mIsAutoConnectStarted,
     * and it passes the caller's callbacks through to connect.
     */
    fun autoConnect(
        isUseKolun: Boolean = false,
        deviceInfo: DeviceInfo,
        result: ScanResult?,
        successCallback: (mac: String, channel: String) -> Unit,
        failCallback: (mac: String, channel: String, reason: Int) -> Unit,
    ) {
        mIsUseKunlunApi = isUseKolun

        connect(
            isAutoConnect = true,
            deviceInfo = deviceInfo,
            result = result,
            successCallback = successCallback,
            failCallback = failCallback
        )
    }

    /**
     * Returns the object last created by a filtered match or given to setDeviceWifiWithBle; it is
     * null after resetScan.
     */
    fun getDeviceWifiWithBle(): DeviceWifiWithBle? {
        return mDeviceWifiWithBle
    }

    fun getDeviceWatch(): DeviceBleWatch? {
        return mDeviceBleWatch
    }

    /**
     * True from the point startScanAndConnect finds Bluetooth ready until clearBuf.
     */
    fun getScanningState(): Boolean {
        return mBluetoothScanning
    }

    fun getAdapterAddress(): String? {
        return mBluetoothAdapter.address
    }

    /**
     * Reads the live adapter state, unlike getScanningState, which only reflects this instance's
     * session flag.
     */
    fun isAdapterEnabled(): Boolean {
        return if (mBluetoothAdapter.isEnabled) {
            true
        } else false
    }

}
