/*
 * Sets up a local network between the phone and a TV, then reports the result through onSuccess or
 * onFail. connectToTvWifi either joins the TV's Wi-Fi with a static IP or, when the TV is on 5 GHz
 * and the phone lacks 5 GHz, falls back to phoneOpenHotSpot. The hotspot path reads the stored
 * soft-AP config, or else uses built-in credentials. It either sends the SSID, key and gateway to
 * the TV over BLE at once, or starts the AP and lets the broadcast receiver send them once the AP
 * reports enabled. waitForTv then polls for the TV and records the connection type in WifiConstant
 * before onSuccess, and apInfo and is5G carry hotspot details from phoneOpenHotSpot to the
 * receiver.
 */
package obrevo.internal.link.hotspot

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.transsion.kolun.kolunscanner.KolunScannerManager
import com.obrevo.protocol.CommonConstant
import com.obrevo.protocol.ble.spec.DeviceWifiWithBle
import com.obrevo.protocol.model.SsidInfo
import com.obrevo.protocol.model.WifiInfo
import com.obrevo.protocol.utils.LogUtil
import com.obrevo.protocol.wifi.KolunPhoneUtil
import com.obrevo.protocol.wifi.WifiConstant

import java.util.Timer
import kotlin.jvm.internal.Ref

/**
 * The constructor context is kept in the mutable context field and used to register and unregister
 * the receiver; mDeviceWifiWithBle carries the SSID info to the TV and is disconnected before the
 * phone changes Wi-Fi networks.
 */
class HotspotConnector(context: Context, val mDeviceWifiWithBle: DeviceWifiWithBle) {

    /**
     * Derives the TV's address from the gateway by replacing the last octet and stores it globally
     * in CommonConstant.mRemoteIpAddress before sending; a null ssid or pwd is sent as an empty
     * string, and a gatewayIp without a dot makes substring throw.
     */
    internal fun sendSsidInfo(isNeedSetStaticIp: Boolean, gatewayIp: String, ssid: String?, pwd: String?, frequency: Int
    ) {
        LogUtil.i("sendSsidInfo: 将手机端的信息 以及wifi密码 发给tv端 isNeedSetStaticIp: $isNeedSetStaticIp  gatewayIp: $gatewayIp  ssid:$ssid pwd:******")

        //tv的ip地址固定在同一网段，手机端通过wifi的gateway算出tv端ip
        CommonConstant.mRemoteIpAddress = gatewayIp.substring(0, gatewayIp.lastIndexOf('.')) + ".249"
        if (gatewayIp==CommonConstant.mRemoteIpAddress){
            CommonConstant.mRemoteIpAddress = gatewayIp.substring(0, gatewayIp.lastIndexOf('.')) + ".239"
        }
        LogUtil.i("sendSsidInfo: gatewayIp:$gatewayIp, tv ip is ${CommonConstant.mRemoteIpAddress}")

        mDeviceWifiWithBle.sendSsidInfo(SsidInfo(isNeedSetStaticIp, gatewayIp, frequency, 3, ssid ?: "", pwd ?: ""))
    }

    companion object {
        private const val ACTION_WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED"
        private const val EXTRA_WIFI_AP_STATE = "wifi_state"
        private const val WIFI_AP_STATE_DISABLED = 11
        private const val WIFI_AP_STATE_ENABLED = 13
        private const val AP_XML_PATH = "/data/misc/apexdata/com.android.wifi/WifiConfigStoreSoftAp.xml"
    }

    /**
     * Created in init and registered only by startTvHotspot or the hotspot-off branch of
     * phoneOpenHotSpot; it unregisters itself after the first enabled event.
     */
    var receiver: BroadcastReceiver? = null
    var context: Context?=context

    /**
     * Holds the SSID and PreSharedKey keys, read by the receiver when the enabled broadcast
     * arrives; a missing key yields null, which sendSsidInfo sends as an empty string.
     */
    var apInfo :HashMap<String,String>? =null
    /**
     * Set only by phoneOpenHotSpot; the receiver and the already-open branch use it to pick the
     * frequency sent to the TV.
     */
    var is5G = false

    /**
     * Result callbacks set by the caller and skipped when null; onFail receives a WifiConstant
     * error code.
     */
    var onSuccess:(()->Unit)? = null
    var onFail:((status:Int)->Unit)?=null

    /**
     * 监听热点状态变化，热点开启后把热点信息发给tv端
     */
    init {
        receiver =object : BroadcastReceiver(){
            override fun onReceive(context: Context?, intent: Intent) {
                if (ACTION_WIFI_AP_STATE_CHANGED == intent.action) {
                    // A missing extra reads as 0, which matches neither case and is ignored.
                    val state: Int = intent.getIntExtra(EXTRA_WIFI_AP_STATE, 0)
                    when(state){
                        WIFI_AP_STATE_ENABLED->{
                            val ip :String=KolunPhoneUtil.apIpAddress
                            LogUtil.i("BroadcastReceiver 热点已开启  获取热点IP："+KolunPhoneUtil.apIpAddress)
                            if(ip!="0.0.0.0"){
                                sendSsidInfo(true, KolunPhoneUtil.apIpAddress, apInfo?.get("SSID"), apInfo?.get("PreSharedKey"),
                                    KolunPhoneUtil.getFrequencyByChannel(is5G))
                                // 103: connected over the phone's hotspot
                                waitForTv(WifiConstant.BUILD_AREA_NET_TYPE_AP)
                            }

                            // The qualified this is needed because onReceive's own context
                            // parameter shadows the field.
                            if (receiver != null&&this@HotspotConnector.context!=null) {
                                this@HotspotConnector.context?.unregisterReceiver(receiver)
                            }

                        }

                        // Disabled events only log and leave the receiver registered.
                        WIFI_AP_STATE_DISABLED->{
                            LogUtil.i("BroadcastReceiver 热点已关闭")
                        }

                    }

                }
            }

        }
    }



    /**
     * Checks every 100 ms, starting now, for the TV in the ARP table: found, it is on this phone's
     * network by way of connectType; not found in time, onFail gets 102.
     */
    internal fun waitForTv(connectType: Int) {
        // A non-daemon Timer runs WifiWaitTask with no initial delay, and each call gets its own
        // IntRef starting at 0; the connect type is written to WifiConstant before onSuccess so
        // the callback can read it.
        Timer(false).schedule(
            WifiWaitTask(Ref.IntRef(),
                {  onFail?.invoke(WifiConstant.READ_ARP_FILE_ERROR) }, {
                    WifiConstant.CURRENT_CONNECT_TYPE = connectType
                    onSuccess?.invoke()
                }), 0, 100)
    }

    /**
     * The hotspot opens with the built-in SSID and key, which the TV is then sent.
     */
    fun startTvHotspot(is5G:Boolean){
        // apInfo is set before the receiver is registered and the AP started, since the receiver
        // reads it on the enabled broadcast; the is5G parameter only picks the band here, and this
        // method leaves the is5G field unchanged.
        apInfo = hashMapOf("SSID" to "demo_hotspot", "PreSharedKey" to "123456789")
        context?.registerReceiver(receiver, IntentFilter(ACTION_WIFI_AP_STATE_CHANGED))
        KolunScannerManager.getInstance().startSoftAp(is5G,  "demo_hotspot", "123456789")
    }
    fun phoneOpenHotSpot(is5G:Boolean){
        // Already open: the stored config is parsed and sent to the TV at once. Closed: the stored
        // SSID and key are used to start the AP and the receiver sends them. An empty file or a
        // parse failure falls back to startTvHotspot.
        val isCurrentApOpen:Int=KolunScannerManager.getInstance().isWifiApOpen()
        LogUtil.i("phoneOpenHotSpot isCurrentApOpen :"+isCurrentApOpen)
        // Stored first so the receiver and the lambdas below read the requested band.
        this.is5G = is5G
        if (isCurrentApOpen == WIFI_AP_STATE_ENABLED) {
            val readApXml :String  = KolunScannerManager.getInstance().readFileUserSystemPermission(AP_XML_PATH)
            if (readApXml.isNotEmpty()){

                KolunPhoneUtil.parseApXmlInfo(readApXml, {
                        it->
                    apInfo=it
                    LogUtil.i("热点本身就是开着的  获取ip ： "+KolunPhoneUtil.apIpAddress)
                    // The AP is already up, so its current address is used directly without
                    // waiting for a broadcast.
                    sendSsidInfo(true, KolunPhoneUtil.apIpAddress, it["SSID"], it["PreSharedKey"],
                        KolunPhoneUtil.getFrequencyByChannel(this.is5G))
                    waitForTv(WifiConstant.BUILD_AREA_NET_TYPE_AP)
                }, {
                    startTvHotspot(is5G)
                    LogUtil.i("获取当前手机热点ssid 和 密码 失败 error ： "+it)
                })
            }else{
                startTvHotspot(is5G) }
        } else {
            val readApXml :String  = KolunScannerManager.getInstance().readFileUserSystemPermission(AP_XML_PATH)
            // When the hotspot is off and the config file is empty, the default hotspot is
            // started.
            if (readApXml.isNotEmpty()){

                KolunPhoneUtil.parseApXmlInfo(readApXml, {
                        it->

                    context?.registerReceiver(receiver, IntentFilter(ACTION_WIFI_AP_STATE_CHANGED))
                    KolunScannerManager.getInstance().startSoftAp(is5G,  it["SSID"], it["PreSharedKey"])
                    apInfo=it
                }, {
                    LogUtil.i("没有读取到读取WifiConfigStoreSoftAp中的热点信息信息 手机根据默认的ssid pwd打开2.4g热点")
                    startTvHotspot(is5G)
                })
            }else{
                startTvHotspot(is5G) }
        }

    }

    /**
     * Joins the TV's network unless the TV is on 5 GHz and the phone lacks 5 GHz; then a 2.4 GHz
     * phone hotspot is opened and the result comes later through the receiver and waitForTv, not
     * within this call.
     */
    fun connectToTvWifi(context: Context,wifiInfo:WifiInfo) {
        val is5g:Boolean=KolunPhoneUtil.currentWifiIs5gByFrequency(wifiInfo.wifiFrequency)
        LogUtil.i("判断tv连着的wifi所在的频率是否是5G : $is5g")


        if(!is5g){
            LogUtil.i("tv连着的wifi所在的频率不是5G 手机根据tv中ssid 密码加密方式等信息去连接tv连接的wifi 建立局域网 ")
            // The BLE link is dropped before joining the TV's Wi-Fi; this branch and the
            // supported-5 GHz branch below act the same.
            mDeviceWifiWithBle.disconnect()
            val isSuccess:Boolean=   KolunPhoneUtil.connectWlanAndSetStaticIpByKolun(wifiInfo.ipInString,wifiInfo.gatewayIpInString,wifiInfo.ssid,wifiInfo.password)
            if(isSuccess){
                LogUtil.i("手机连接tv的wifi成功 建立局域网成功")
                // 104: connected over the TV's Wi-Fi network
                WifiConstant.CURRENT_CONNECT_TYPE = WifiConstant.BUILD_AREA_NET_TYPE_WLAN
                onSuccess?.invoke()
            }else{
                LogUtil.i("手机连接tv的wifi失败 建立局域网失败")
                // On failure CURRENT_CONNECT_TYPE is left unchanged.
                onFail?.invoke(WifiConstant.PHONE_CONNECT_WIFI_ERROR)
            }
        }else{
            if(KolunPhoneUtil.is5GHzBandSupported(context)){
                LogUtil.i("手机也支持5g  所以 手机根据tv中ssid 密码加密方式等信息去连接tv连接的wifi 建立局域网")
                mDeviceWifiWithBle.disconnect()
                val isSuccess:Boolean=   KolunPhoneUtil.connectWlanAndSetStaticIpByKolun(wifiInfo.ipInString,wifiInfo.gatewayIpInString,wifiInfo.ssid,wifiInfo.password)
                if(isSuccess){
                    LogUtil.i("手机连接tv的wifi成功 建立局域网成功")
                    WifiConstant.CURRENT_CONNECT_TYPE = WifiConstant.BUILD_AREA_NET_TYPE_WLAN
                    onSuccess?.invoke()
                }else{
                    LogUtil.i("手机连接tv的wifi失败 建立局域网失败")
                    onFail?.invoke(WifiConstant.PHONE_CONNECT_WIFI_ERROR)
                }
            }else{
                LogUtil.i("tv连着的wifi是5G 但是手机不支持5g  手机开启2.4g热点")
                this.phoneOpenHotSpot(false)
            }
        }
    }

}
