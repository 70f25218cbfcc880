/*
 * Starts a Wi-Fi scan and, when the system broadcasts that results are ready, reads each access
 * point's vendor information elements, takes a manufacturer string from its WPS attributes,
 * decodes it into a DeviceInfo and passes accepted results to a caller's callback. startScan must
 * run first: it resets state, registers the receiver, stores the filter, callback and all-results
 * flag, then asks WifiManager to scan. The receiver hands each batch to a coroutine that calls
 * analysisScanResult, which calls analysisFilter once per access point, which calls
 * analysisDeviceInfo. The three stored fields are shared by startScan and that coroutine.
 */
package com.obrevo.protocol.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils

import com.obrevo.protocol.utils.DataTransformUtil
import com.obrevo.protocol.utils.DeviceInfo
import com.obrevo.protocol.utils.LogUtil

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import obrevo.sdk.core.parser.WpsElementParser
import obrevo.internal.link.wifi.WifiEnabler

/**
 * description: WIFI 扫描
 */
class WifiScanTool(val mContext: Context) {

    private val MIFI_TR109V_PID = "0x050800030011000000"
    private val MIFI_TR109_PID = "0x050800030011000001"
    private val MIFI_OM100_PID = "0x050800000011000002"
    /**
     * Exact manufacturer length analysisDeviceInfo accepts; any other length makes it return null.
     */
    private val PID_STRING_SIZE = 20

    private val mWifiManager =
        mContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    /**
     * Gets every SCAN_RESULTS_AVAILABLE_ACTION broadcast while registered, and moves the parsing
     * off onReceive into a coroutine on GlobalScope.
     */
    private val mWifiScanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            GlobalScope.launch {
                LogUtil.i("wifi scan result:${mWifiManager.scanResults.size}")
                analysisScanResult(mWifiManager.scanResults)
            }
        }
    }

    /**
     * Gets each accepted ScanResult with its decoded DeviceInfo; that DeviceInfo can be null only
     * when mIsNeedAllResult is true.
     */
    private var mScanResultCallback: ((scanResult: ScanResult, deviceInfo: DeviceInfo?) -> Unit)? = null

    private var mWifiScanFilter: WifiScanFilter? = null
    /**
     * When true, every scan result goes to the callback and the filter is skipped.
     */
    private var mIsNeedAllResult = false

    /**
     * Drops the previous call's callback, filter and flag before startScan sets new ones.
     */
    private fun clearBuf() {
        mScanResultCallback = null
        mWifiScanFilter = null
        mIsNeedAllResult = false
    }

    // manufacturer 为 "0x" 加 18 位十六进制 PID
    private fun analysisDeviceInfo(manufacturer: String): DeviceInfo? {
        // An empty manufacturer, the value used when no WPS manufacturer was found, fails here and
        // yields null.
        if (manufacturer.length != PID_STRING_SIZE) {
            LogUtil.e("analysisDeviceInfo: manufacturer: $manufacturer size is not 20, error, return")
            return null
        }

        // Strips the leading two characters, leaving the 18 hex digits.
        val pidString = manufacturer.substring(2, manufacturer.length)
        LogUtil.i("analysisDeviceInfo: pidString is $pidString")

        // The reads below use indexes 1, 3, 7 and 8, so the decoded array must hold at least nine
        // bytes.
        val pid = DataTransformUtil.stringToByteArrayInHexInDouble(pidString)
        LogUtil.i("analysisDeviceInfo: pid is :")
        DataTransformUtil.print(pid)

        // 产品小类
        val subType = pid[1]
        // 品牌
        val brandId = pid[3]

        // "%02x" always gives two lowercase digits, a negative byte being printed unsigned, so
        // bytes 0x00 and 0x11 give the type "0011".
        var obrevoProtocol = String.format("%02x", pid[7])
        var productType = String.format("%02x", pid[8])

        // 产品大类
        val type = "$obrevoProtocol$productType"
        return DeviceInfo(
            subType,
            brandId,
            type,
            null,
            false,
            null
        )
    }

    /**
     * Checks run in a fixed order and the first mismatch returns without a callback. All-results
     * mode returns first, so there a null DeviceInfo is still delivered; otherwise a null
     * DeviceInfo or a null filter delivers nothing.
     */
    private fun analysisFilter(scanResult: ScanResult, manufacturer:String) {
        val deviceInfo = analysisDeviceInfo(manufacturer)
        LogUtil.i("analysisFilter: scanResult: $scanResult, mIsNeedAllResult: $mIsNeedAllResult")
        if (mIsNeedAllResult) {
            mScanResultCallback?.invoke(scanResult, deviceInfo)
            return
        }

        if (deviceInfo == null) {
            LogUtil.i("deviceInfo is null, continue scan......")
            return
        }
        mWifiScanFilter?.let {
            it.productSubTypeList?.let { productSubTypeList ->
                if (productSubTypeList.contains(deviceInfo.productSubType)) {
                    LogUtil.i("SubTypeMatched")
                } else {
                    LogUtil.e("productSubType:${deviceInfo.productSubType} not match")
                    return
                }
            }
            // BSSID is compared ignoring case.
            it.BSSID?.let { targetBSSID ->
                if (scanResult.BSSID.equals(targetBSSID, true)) {
                    LogUtil.i("MacAddressMatched")
                } else {
                    LogUtil.e("BSSID(macAddress):${scanResult.BSSID} targetBSSID(macAddress):${targetBSSID} not match")
                    return
                }
            }
            // -100, the filter's default, turns the RSSI check off even if set on purpose. With
            // -70, a level of -75 is rejected and -65 passes.
            if(it.minRssilevel != -100) {
                if (scanResult.level >= it.minRssilevel) {
                    LogUtil.i("RssiMatched")
                } else {
                    LogUtil.e("rssi:${scanResult.level} targetMinRssi:${it.minRssilevel} not match")
                    return
                }
            }
            it.ssid?.let { targetSSID ->
                if (scanResult.SSID.equals(targetSSID, false)) {
                    LogUtil.i("SsidMatched")
                } else {
                    LogUtil.e("ssid:${scanResult.SSID} targetSSID:${targetSSID} not match")
                    return
                }
            }

            LogUtil.i("analysisFilter: matched all filter, call back now")
            mScanResultCallback?.invoke(scanResult, deviceInfo)
        }
    }

    /**
     * From API 30 the elements come from getInformationElements; before that from the private
     * field by reflection, where any failure gives an empty list, so the result reaches the filter
     * with an empty manufacturer.
     */
    private fun analysisScanResult(scanResultList: List<ScanResult>) {
        scanResultList.forEach { scanResult ->
            val informationElements: List<ScanResult.InformationElement> =
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    scanResult.getInformationElements()
                } else {
                    try {
                        val field = ScanResult::class.java.getDeclaredField("informationElements")
                        val array = field.get(scanResult) as Array<ScanResult.InformationElement>
                        array.toList()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        emptyList()
                    }
                }
            // A fresh parser is made for each element. The filter runs once per access point,
            // with the manufacturer taken from its WPS element, or an empty one if none is found.
            var manufacturer = ""
            informationElements.forEach { element ->
                val parser = WpsElementParser()
                // 221 为厂商自定义 IE，OUI 0050F204 表示 WPS
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R){
                    if(element.id == 221) {
                        val sb = StringBuilder()
                        // Copies the element's buffer into an array so its first four bytes can be
                        // compared as hex text.
                        val data = ByteArray(element.getBytes().capacity())
                        element.getBytes().get(data, 0, data.size)
                        // With fewer than four bytes the text stays empty and cannot match the WPS
                        // prefix.
                        if (data.size >= 4) {
                            val oui = data.copyOfRange(0,4)
                            for(i in oui){
                                sb.append(String.format("%02X", i))
                            }
                        }
                        // After the four-byte prefix the payload is a run of attributes;
                        // parseAttribute returns the offset after the one it read, and parsing
                        // stops once that offset reaches the end.
                        if(sb.toString() == "0050F204"){
                            val d = data.copyOfRange(4, data.size)
                            var index = 0
                            while (index < d.size){
                                index = parser.parseAttribute(d, index)
                            }
                        }else{
                            // Other vendor elements leave no attributes, so the lookup below finds
                            // nothing for them.
                            parser.attributes.clear()
                        }
                    }
                }else{
                    // 低版本通过反射读取 id 和 bytes
                    val id = ScanResult.InformationElement::class.java.getDeclaredField("id").getInt(element)

                    val bytes = ScanResult.InformationElement::class.java.getDeclaredField("bytes")
                        .get(element) as ByteArray

                    if(id == 221) {
                        val sb = StringBuilder()
                        if (bytes.size >= 4) {
                            bytes.copyOfRange(0,4).forEach {
                                sb.append(String.format("%02X", it))
                            }
                        }
                        if(sb.toString() == "0050F204"){
                            val d = bytes.copyOfRange(4, bytes.size)
                            var index = 0
                            while (index < d.size){
                                index = parser.parseAttribute(d, index)
                            }
                        }else{
                            parser.attributes.clear()
                        }
                    }
                }
                // 1021 为 WPS Manufacturer 属性
                val b = parser.attributes["1021"]
                val value = b?.toString(Charsets.UTF_8) ?: ""
                // Only a non-empty value overwrites, so the last element with a manufacturer wins
                // and later elements without one keep it.
                if(!TextUtils.isEmpty(value)){
                    LogUtil.i("wifi scan manufacturer:$value, manufacturer.length is ${value.length}")
                    manufacturer = value
                }
            }
            // Runs for every access point, even with no manufacturer found.
            analysisFilter(scanResult, manufacturer)
        }
    }

    /**
     * Set on the first registration so later startScan calls don't register the receiver again.
     */
    private var mIsReceiverRegistered = false

    // Registered once: it stays for every later scan.
    private fun registerReceiver() {
        if (mIsReceiverRegistered) return
        mIsReceiverRegistered = true
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        mContext.registerReceiver(mWifiScanReceiver, intentFilter)
        LogUtil.i("registerReceiver")
    }

    /**
     * 启动 WIFI 扫描
     *
     * @param isNeedAllResult 是否需要所有结果
     * @param wifiScanFilter 过滤
     * @param scanResultCallBack 扫描回调
     */
    fun startScan(isNeedAllResult: Boolean, wifiScanFilter: WifiScanFilter, scanResultCallBack: (ScanResult, DeviceInfo?) -> Unit): Boolean {
        // If Wi-Fi can't be turned on, nothing is changed and the previous filter and callback
        // stay in place.
        if(!WifiEnabler.enableWifi()){
            LogUtil.e("startScan: wifi开启超时，退出！")
            return false
        }
        // Fields are stored before the scan request so a results broadcast arriving right after
        // sees the new filter and callback.
        clearBuf()
        registerReceiver()
        mIsNeedAllResult = isNeedAllResult
        mScanResultCallback = scanResultCallBack
        mWifiScanFilter = wifiScanFilter
        @Suppress("DEPRECATION")
        val success = mWifiManager.startScan()
        // On failure the receiver, filter and callback stay set, so results from any later system
        // scan still reach this callback.
        if (!success) {
            LogUtil.i("startScan failed")
        }
        return success
    }

    /**
     * Values callers can put in WifiScanFilter.productSubTypeList; they are compared with byte 1
     * of the decoded PID. As Kotlin Bytes, 0xFF.toByte() is -1.
     */
    companion object {
        /**
         * 产品小类
         */
        // 手表
        const val PRODUCT_SUB_TYPE_WATCH = 0x00.toByte()
        // 手环
        const val PRODUCT_SUB_TYPE_BAND = 0x01.toByte()
        // TWS 耳机
        const val PRODUCT_SUB_TYPE_TWS_EARBUD = 0x02.toByte()
        // 电视盒子
        const val PRODUCT_SUB_TYPE_TV  = 0x07.toByte()
        // 随行WiFi
        const val PRODUCT_SUB_TYPE_MIFI = 0x08.toByte()
        // 手机
        const val PRODUCT_SUB_TYPE_PHONE = 0x0D.toByte()
        // 笔记本电脑
        const val PRODUCT_SUB_TYPE_LAPTOP = 0x0A.toByte()
        // 未知
        const val PRODUCT_SUB_TYPE_UNKNOWN = 0xFF.toByte()

        /**
         * 品牌 productBrandName
         */
        const val PRODUCT_BRAND_NAME_ORAIMO = 0x00.toByte()
        /**
         * Brand codes matching byte 3 of the decoded PID, which becomes the DeviceInfo brand.
         */
        const val PRODUCT_BRAND_NAME_SYINIX = 0x01.toByte()
        const val PRODUCT_BRAND_NAME_ITEL = 0x02.toByte()
        const val PRODUCT_BRAND_NAME_TECNO = 0x03.toByte()
        const val PRODUCT_BRAND_NAME_INFINIX = 0x04.toByte()
        const val PRODUCT_BRAND_NAME_BOOMPLAY = 0x05.toByte()
        // 未知
        const val PRODUCT_BRAND_NAME_UNKNOWN = 0xFF.toByte()
    }
}
