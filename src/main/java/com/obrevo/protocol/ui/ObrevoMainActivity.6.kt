package com.obrevo.protocol.ui

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.obrevo.protocol.ui.BleScanCallback
import com.obrevo.protocol.ble.BleScanFilter
import com.obrevo.protocol.ble.BleScanResult
import com.obrevo.protocol.ble.BleScanTool
import com.obrevo.protocol.ble.spec.DeviceBleWatch
import com.obrevo.protocol.ble.spec.DeviceWifiWithBle
import com.obrevo.protocol.model.P2pInfo
import com.obrevo.protocol.model.SsidInfoModel
import com.obrevo.protocol.model.Support5GAndMac
import com.obrevo.protocol.model.WifiConnectType
import com.obrevo.protocol.model.WifiInfoAndSupport5GAndMacModel
import com.obrevo.protocol.utils.LogUtil

// Queries the connected device's Wi-Fi, P2P and BLE details and starts a BLE scan,
// showing each result in a text view.
class ObrevoMainActivity : AppCompatActivity() {
    private var infoText: String = ""
    private var wifiDevice: DeviceWifiWithBle? = null
    private var bleScanTool: BleScanTool? = null
    private var bleDevice: DeviceBleWatch? = null

    /**
     * Passed as the first argument to startScanAndConnect.
     */
    private val autoConnect = false
    /**
     * Copied into the scan filter as its lowest RSSI.
     */
    private val minRssi = 0

    private fun setInfoText(str: String) {
        infoText = str
    }

    //  获取当前已连接的wifi信息
    private fun queryCurrentWifiInfo(textView: TextView) {
        // Every query first empties the shared text, so each result view shows only the answer to
        // the latest query and never an earlier one.
        setInfoText("")
        wifiDevice?.getCurrentWifiInfoAndSupport5GAndMac { wifiInfoAndApStaInfoModel: WifiInfoAndSupport5GAndMacModel, isFinish ->
            LogUtil.i("wifiInfo:${wifiInfoAndApStaInfoModel.wifiInfo} apStaInfo: ${wifiInfoAndApStaInfoModel.support5GAndMac}  isFinish:$isFinish")
            // 只有isFinish = true时，获取到的数据才是完整的
            if (isFinish) {
                // The text is only built when isFinish is true, because earlier callbacks carry
                // incomplete data.
                setInfoText("$infoText\n对端当前的wifi信息：${wifiInfoAndApStaInfoModel.wifiInfo} \n对端的apSta信息：${wifiInfoAndApStaInfoModel.support5GAndMac} ")
                // The callback may arrive off the main thread, so the view is only updated through
                // runOnUiThread.
                runOnUiThread {
                    textView.text = infoText
                }
            }
        }
    }

    // 获取p2p信息
    private fun queryP2pInfo(textView: TextView) {
        setInfoText("")
        wifiDevice?.getP2pInfo { p2pInfo ->
            LogUtil.i(
                "P2P INFO: isSupport5G:${p2pInfo.isSupport5G}  " +
                        "macAddress:${p2pInfo.macAddress} " +
                        "staticIP:${p2pInfo.staticIP} " +
                        "frequency:${p2pInfo.frequency}"
            )
            // Each reply is appended to the existing text rather than replacing it, so several
            // replies after one query all stay visible.
            setInfoText("$infoText\n对端当前的P2P INFO: isSupport5G:${p2pInfo.isSupport5G}  " +
                    "macAddress:${p2pInfo.macAddress} " + "\nstaticIP:${p2pInfo.staticIP} " + "frequency:${p2pInfo.frequency}")
            runOnUiThread {
                textView.text = infoText
            }
        }
    }

    private fun querySupport5GAndMac(textView: TextView) {
        setInfoText("")
        // 获取对端是否支持5G及mac地址
        wifiDevice?.getSupport5GAndMac { support5GAndMac ->
            LogUtil.i(
                "SUPPORT5G_AND_MAC INFO: isSupport5G:${support5GAndMac.isSupport5G}  " +
                        "staticIP:${support5GAndMac.macAddress}"
            )
            setInfoText("$infoText\n对端SUPPORT5G_AND_MAC INFO: " +
                    "对端是否支持5G：${support5GAndMac.isSupport5G}," +
                    "对端的mac地址：${support5GAndMac.macAddress}")
            runOnUiThread {
                textView.text = infoText
            }
        }
    }

    // 获取对端的ssid信息
    private fun querySsidInfo(textView: TextView) {
        setInfoText("")
        wifiDevice?.getSsidInfo { ssidInfoModel, isFinish ->
            LogUtil.i("ssidInfo:${ssidInfoModel.ssidInfo}")
            // isFinish 是否结束直接的数据交互
            if (isFinish) {
                setInfoText("$infoText\n对端ssidInfo：${ssidInfoModel.ssidInfo}")
                runOnUiThread {
                    textView.text = infoText
                }
            }
        }
    }

    // 获取对端的Frequency(频率)
    private fun queryFrequency(textView: TextView) {
        setInfoText("")
        wifiDevice?.getFrequency { frequency ->
            LogUtil.i("frequency:$frequency")
            setInfoText("$infoText\n对端所在频率：${frequency}Mhz")
            runOnUiThread {
                textView.text = infoText
            }
        }
    }

    // 获取对端是否支持5G
    private fun queryIsSupport5G(textView: TextView) {
        setInfoText("")
        wifiDevice?.getIsSupport5G { isSupport5G ->
            LogUtil.i("isSupport5G:$isSupport5G")
            setInfoText("$infoText\n对端是否支持5G：$isSupport5G")
            runOnUiThread {
                textView.text = infoText
            }
        }
    }

    // 获取对端的ip地址
    private fun queryIpAddress(textView: TextView) {
        setInfoText("")
        wifiDevice?.getIpAddress { ipAddress ->
            LogUtil.i("ipAddress:$ipAddress")
            setInfoText("$infoText\n对端ip地址：$ipAddress")
            runOnUiThread {
                textView.text = infoText
            }
        }
    }

    // 获取对端的Mac地址
    private fun queryMacAddress(textView: TextView) {
        setInfoText("")
        wifiDevice?.getMacAddress { macAddress ->
            LogUtil.i("macAddress:$macAddress")
            setInfoText("$infoText\n对端mac地址：$macAddress")
            runOnUiThread {
                textView.text = infoText
            }
        }
    }

    // 获取接下来的wifi连接类型
    private fun queryWifiConnectType(textView: TextView) {
        setInfoText("")
        wifiDevice?.getTheFollowingWifiConnectType { wifiType ->
            LogUtil.i("wifiConnectType:$wifiType")
            setInfoText("$infoText\n接下来的wifi连接方式：$wifiType")
            runOnUiThread { textView.text = infoText }
        }
    }

    // 扫描结果回调
    private val bleIsNeedAllScanResultCallback = { bleScanResult: BleScanResult ->
        // 过滤掉没有sn的设备
        if (bleScanResult.snStr?.isEmpty() == false && bleDevice?.mIsGattConnect == false) {
            // 当前没有gatt连接时，根据macAddress进行连接
            bleDevice?.connect(bleScanResult.macAddress)
        }
        LogUtil.i("BleScanResult -> $bleScanResult")
    }

    private val bleScanCallback = object : BleScanCallback {
        override fun bleScanResult(bleScanResult: BleScanResult) {
            // Results are handed to the main thread, so the sn and connection checks always run on
            // the same thread as the rest of the activity.
            runOnUiThread {
                bleIsNeedAllScanResultCallback(bleScanResult)
            }
        }

        override fun bleScanFinished() {
        }
    }

    private fun startBleScan(textView: TextView) {
        setInfoText("")
        // 验证是否已连接对耳机
        if (bleDevice?.mIsGattConnect == true) {
            // An existing GATT connection is dropped before scanning, so a found device can be
            // connected to again.
            setInfoText("当前已连接，先要断开连接，")
            bleDevice?.disconnect()
        }
        val filter = BleScanFilter().apply {
            // 支持的产品子类型
            productSubTypeList = arrayListOf<Byte>(0, 1)
            // The qualified this is needed because inside apply the bare name minRssi refers to
            // the filter's own property, and the assignment would have no effect.
            minRssi = this@ObrevoMainActivity.minRssi
        }
        // The view is set directly here, without runOnUiThread, since this method runs on the
        // calling thread; it shows any disconnect notice first, then the start message.
        textView.text = "${infoText}开始ble扫描！"
        bleScanTool!!.setIsNeedAllScanResult(false)
        // Both calls use the non-null assertion, so the tool must be assigned before a scan
        // starts; otherwise this throws a NullPointerException.
        bleScanTool!!.startScanAndConnect(
            autoConnect, filter, false, 2, bleScanCallback
        )
    }
}
