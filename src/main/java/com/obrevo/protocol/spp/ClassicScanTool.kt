/*
 * Runs classic Bluetooth discovery and reports each found device to a caller-supplied callback. A
 * device's name is parsed into a DeviceInfo when it starts with the marker header followed by an
 * eight-character short id, and the device is dropped if it fails an optional filter.
 * startDiscovery enables the adapter if needed, stores the filter and callback, registers a
 * broadcast receiver and starts discovery. Each ACTION_FOUND broadcast then passes through
 * analysisClassicBtDevice, which calls analysisDeviceInfo and applies the filter. The receiver
 * unregisters itself when discovery finishes, and stopDiscovery unregisters it and cancels
 * discovery.
 */
package com.obrevo.protocol.spp

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.transsion.kolun.kolunscanner.KolunScannerManager
import com.obrevo.protocol.CommonConstant
import com.obrevo.protocol.utils.DataTransformUtil
import com.obrevo.protocol.utils.DeviceInfo
import com.obrevo.protocol.utils.LogUtil

class ClassicScanTool(val mContext: Context) {
    /**
     * Byte count of the four-character ASCII header, so 4. It is used both as a byte index into
     * the name's UTF-8 bytes and as a character offset into the name, and the two agree because
     * every header character is a single byte.
     */
    private val HEADER_FLAG_SIZE = ("R1#~".toByteArray()).size
    private val SHORT_PID_SIZE = 8 // 备注：shortPid 在设备名称中所占的字符数（十六进制字符串）
    /**
     * Each flag is the one UTF-8 byte of a header character, compared in order against the first
     * four bytes of the device name.
     */
    private val HEADER_FLAG_1 = "R".toByteArray(Charsets.UTF_8)[0]
    private val HEADER_FLAG_2 = "1".toByteArray(Charsets.UTF_8)[0]
    private val HEADER_FLAG_3 = "#".toByteArray(Charsets.UTF_8)[0]
    private val HEADER_FLAG_4 = "~".toByteArray(Charsets.UTF_8)[0]

    companion object {
        const val PRODUCT_SUB_TYPE_WATCH: Byte = 0x00 //手表
        const val PRODUCT_SUB_TYPE_BAND: Byte = 0x01 //手环
        const val PRODUCT_SUB_TYPE_TWS_EARBUD: Byte = 0x02 //耳机
        const val PRODUCT_SUB_TYPE_PHONE: Byte = 0x0d //手机
        const val PRODUCT_SUB_TYPE_LAPTOP: Byte = 0x0a // 笔记本
        const val PRODUCT_SUB_TYPE_TV: Byte = 0x07 // 电视
        const val PRODUCT_SUB_TYPE_UNKNOWN: Byte = 0xFF.toByte() //未知品类

        const val PRODUCT_BRAND_NAME_ORAIMO: Byte = 0x00
        const val PRODUCT_BRAND_NAME_SYINIX: Byte = 0x01
        const val PRODUCT_BRAND_NAME_ITEL: Byte = 0x02
        const val PRODUCT_BRAND_NAME_TECNO: Byte = 0x03
        const val PRODUCT_BRAND_NAME_INFINIX: Byte = 0x04
        const val PRODUCT_BRAND_NAME_BOOMPLAY: Byte = 0x05
        const val PRODUCT_BRAND_NAME_UNKNOWN: Byte = 0xFF.toByte() //未知品牌
    }

    /**
     * Null means no filtering, so every found device is reported; set by startDiscovery.
     */
    private var mClassicBtScanFilter: ClassicBtScanFilter? = null

    /**
     * getDefaultAdapter returns null on devices without Bluetooth; this non-null field is therefore
     * read lazily, only once an adapter is known to exist.
     */
    private val mBluetoothAdapter: BluetoothAdapter by lazy { BluetoothAdapter.getDefaultAdapter() }

    /**
     * Set by startDiscovery; it receives a null DeviceInfo when the device name did not parse.
     */
    private var mDiscoveryCallback: ((BluetoothDevice, DeviceInfo?) -> Unit)? = null

    /**
     * Null whenever no receiver is registered; unRegisterBtReceiver relies on this so it never
     * unregisters the same receiver twice.
     */
    private var mBluetoothReceiver: BroadcastReceiver? = null

    private fun initBluetoothBroadcast() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED) //蓝牙开启状态广播
        intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED) //作为可被连接的设备广播
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED) //蓝牙开启搜素
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED) //蓝牙搜索结束
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND) //发现新设备（搜索）

        // Drops any receiver from an earlier call so that at most one is registered at a time.
        unRegisterBtReceiver()
        mBluetoothReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action.equals(BluetoothDevice.ACTION_FOUND)) {
                    val bluetoothDevice =
                        intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    if (bluetoothDevice == null) {
                        LogUtil.i("扫描到的蓝牙设备为null")
                    } else {
                        LogUtil.i("扫描到蓝牙设备: $bluetoothDevice, 设备名称：" + bluetoothDevice.name)

                        // When the broadcast carries no RSSI, -50 is assumed, so with minRssi -70
                        // such a device still passes the RSSI filter.
                        val rssi =
                            intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (-50).toShort())

                        analysisClassicBtDevice(bluetoothDevice, rssi.toInt())
                    }
                } else if (intent.action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                    LogUtil.i("扫描已开始")
                } else if (intent.action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                    LogUtil.i("扫描已结束")
                    // After discovery ends the receiver is removed, so later broadcasts are
                    // ignored until startDiscovery runs again; the callback gets no end-of-scan
                    // notice.
                    unRegisterBtReceiver()
                }
            }
        }
        // Registered on mContext; it stays registered until discovery finishes, stopDiscovery
        // runs, or a new startDiscovery replaces it.
        mContext.registerReceiver(mBluetoothReceiver, intentFilter)
    }

    /**
     * Returns null for a null name, a name shorter than 12 characters, or a wrong header.
     * Otherwise, characters 4 to 11 are converted to bytes. Byte 0 becomes the sub type, byte 1
     * the brand, and bytes 2 and 3 are formatted as two lowercase hex digits each, so 0x1A and
     * 0x0B give productName "1a0b".
     */
    private fun analysisDeviceInfo(name: String?): DeviceInfo? {
        // The 12-character minimum also guarantees that the header bytes read below exist.
        if (name == null || name.length < HEADER_FLAG_SIZE + SHORT_PID_SIZE) {
            LogUtil.e("analysisDeviceInfo: name is null or length: " + name?.length + " is error, return")
            return null
        }

        val data = name.toByteArray(Charsets.UTF_8)
        LogUtil.i("analysisDeviceInfo: data in byte array is :")
        DataTransformUtil.print(data)

        // 备注：判断头部的标识是否为 "R1#~"，只提取我们设备的蓝牙，其它设备的蓝牙不需要
        if (data[0] != HEADER_FLAG_1 || data[1] != HEADER_FLAG_2 || data[2] != HEADER_FLAG_3 || data[3] != HEADER_FLAG_4) {
            LogUtil.i("analysisDeviceInfo: not our device, ignore")
            return null
        }

        // substring end is exclusive, so exactly SHORT_PID_SIZE characters after the header are
        // taken.
        val shortPidHexStr = name.substring(HEADER_FLAG_SIZE, HEADER_FLAG_SIZE + SHORT_PID_SIZE)
        val shortPid = DataTransformUtil.stringToByteArrayInHexInDouble(shortPidHexStr)
        LogUtil.i("analysisDeviceInfo: shortPid :")
        DataTransformUtil.print(shortPid)

        val deviceName = name.substring(HEADER_FLAG_SIZE + SHORT_PID_SIZE, name.length)
        LogUtil.i("analysisDeviceInfo: deviceName is $deviceName")

        val productSubType = shortPid[0] //产品类型
        // %02x on a Byte prints its unsigned two-digit form, e.g. PRODUCT_SUB_TYPE_UNKNOWN prints
        // "ff".
        LogUtil.i("productSubType is 0x" + String.format("%02x", productSubType))

        val productBrandName = shortPid[1] //产品品牌
        LogUtil.i("productBrandName is 0x" + String.format("%02x", productBrandName))

        val productName = String.format(
            "%02x",
            shortPid[2]
        ) + String.format("%02x", shortPid[3])

        return DeviceInfo(productSubType, productBrandName, productName, null, false, null)
    }

    //备注：按过滤条件筛选扫描到的蓝牙设备
    private fun analysisClassicBtDevice(bluetoothDevice: BluetoothDevice, rssi: Int) {
        val deviceInfo = analysisDeviceInfo(bluetoothDevice.name)

        if (mClassicBtScanFilter != null) {
            if (mClassicBtScanFilter?.productSubTypeList != null) {
                if (!mClassicBtScanFilter?.productSubTypeList!!.contains(deviceInfo?.productSubType)) {
                    LogUtil.e("analysisClassicBtDevice:productSubType:" + deviceInfo?.productSubType + " not match")
                    return
                }
                LogUtil.i("analysisClassicBtDevice: SubTypeMatched")
            }
            if (mClassicBtScanFilter?.macAddress != null) {
                // Plain string equality, so the filter address must match the platform's address
                // text exactly, including letter case.
                if (bluetoothDevice.address != mClassicBtScanFilter?.macAddress) {
                    LogUtil.e("analysisClassicBtDevice:macAddress:" + bluetoothDevice.address + " targetMacAddress:" + mClassicBtScanFilter?.macAddress + " not match")
                    return
                }
                LogUtil.i("analysisClassicBtDevice:MacAddress Matched")
            }
            // -100 acts as "no RSSI limit". With minRssi -80, an rssi of -85 is dropped and -75
            // passes.
            if (mClassicBtScanFilter?.minRssi != -100) {
                if (rssi < mClassicBtScanFilter?.minRssi!!) {
                    LogUtil.e("analysisClassicBtDevice: rssi:" + rssi + "" + " minRssi:" + mClassicBtScanFilter?.minRssi!! + " not match")
                    return
                }
                LogUtil.i("analysisClassicBtDevice: Rssi Matched")
            }
        }
        LogUtil.i("analysisClassicBtDevice: Filter All Matched, now call back mDiscoveryCallback")
        mDiscoveryCallback?.invoke(bluetoothDevice, deviceInfo)
    }

    private fun unRegisterBtReceiver() {
        LogUtil.i("unRegisterBtReceiver")
        if (mBluetoothReceiver != null) {
            mContext.unregisterReceiver(mBluetoothReceiver)
            mBluetoothReceiver = null
        }
    }

    // 调用方需先完成权限处理；蓝牙未开启时会尝试开启，6 秒内未开启则退出
    fun startDiscovery(
        classicBtScanFilter: ClassicBtScanFilter?,
        discoveryCallback: (bluetoothDevice: BluetoothDevice, deviceInfo: DeviceInfo?) -> Unit
    ) {
        // The adapter is fetched directly here instead of through the lazy field, whose
        // initializer would fail when getDefaultAdapter returns null.
        val defaultBluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
        var btOpen = false
        if (defaultBluetoothAdapter == null) {
            LogUtil.e("mBluetoothAdapter为null，本机可能不支持蓝牙")
        } else {
            val currentTime = System.currentTimeMillis()
            // Stays 0 when the adapter is already on, which the timeout check below relies on.
            var waitTimeS = 0
            if (!defaultBluetoothAdapter.isEnabled) {
                LogUtil.i("蓝牙没打开，现在开启蓝牙......") //开启蓝牙，再尝试搜索
                if (CommonConstant.isKolunLegal()) {
                    KolunScannerManager.getInstance().enableBluetooth(true)
                } else {
                    defaultBluetoothAdapter.enable()
                }
            }
            // Polls without sleeping, so the calling thread is blocked for up to six seconds while
            // Bluetooth turns on.
            while (true) {
                if (defaultBluetoothAdapter.isEnabled) {
                    break
                }
                waitTimeS = ((System.currentTimeMillis() - currentTime) / 1000).toInt()
                if (waitTimeS >= 6) {
                    break
                }
            }
            // Reports a timeout only when the adapter is still off and the full six seconds have
            // passed.
            if (!defaultBluetoothAdapter.isEnabled && waitTimeS >= 6) {
                LogUtil.e("蓝牙开启超过6s，开启超时，退出！")
            } else {
                LogUtil.i("蓝牙已开启！")
                btOpen = true
            }
        }
        if (!btOpen) {
            LogUtil.e("startScanAndConnect: 蓝牙开启超时，退出！")
            return
        }
        // Replaces any earlier filter and callback, even while a previous discovery is still
        // running.
        mClassicBtScanFilter = classicBtScanFilter
        mDiscoveryCallback = discoveryCallback
        LogUtil.i("startDiscoveryAndConnect: 开始注册蓝牙广播")
        // A new receiver is registered on every call; any receiver from an earlier call is
        // unregistered first.
        initBluetoothBroadcast()
        // A discovery already in progress is not restarted; the new receiver just picks up the
        // rest of that run.
        if (!mBluetoothAdapter.isDiscovering) {
            LogUtil.i("startScanAndConnect: now use system api to start discovery ......")
            mBluetoothAdapter.startDiscovery()
        } else {
            LogUtil.i("startScanAndConnect: discovery has been started......")
        }
    }

    fun stopDiscovery() {
        LogUtil.i("stopDiscovery: 解除注册蓝牙广播")
        unRegisterBtReceiver()
        // Checks getDefaultAdapter first so the lazy field is never initialized on a device
        // without Bluetooth.
        if (BluetoothAdapter.getDefaultAdapter() != null && mBluetoothAdapter.isDiscovering) {
            LogUtil.i("stopDiscovery: now stop classic bluetooth discovery....")
            mBluetoothAdapter.cancelDiscovery()
        } else {
            LogUtil.i("stopDiscovery: discovery has been stopped....")
        }
    }
}
