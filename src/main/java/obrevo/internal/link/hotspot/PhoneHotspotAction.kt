/*
 * Reports the link as made over the phone's hotspot: it sets the global connect type first, so
 * onSuccess, if set, can read it.
 */
package obrevo.internal.link.hotspot

import com.obrevo.protocol.utils.LogUtil
import com.obrevo.protocol.wifi.WifiConstant

class PhoneHotspotAction(private val connector: HotspotConnector) : () -> Unit {
    override fun invoke() {
        LogUtil.i("手机wifi开着 热点也开着 并且tv连着的是手机的热点")
        // 103: connected over the phone's hotspot
        WifiConstant.CURRENT_CONNECT_TYPE = WifiConstant.BUILD_AREA_NET_TYPE_AP
        connector.onSuccess?.invoke()
    }
}
