/*
 * Wraps one call to HotspotConnector.connectToTvWifi, with a fixed context and WifiInfo, as a
 * no-argument function run on each invoke.
 */
package obrevo.internal.link.hotspot

import android.content.Context

import com.obrevo.protocol.model.WifiInfo

class ConnectTvWifiAction(
    private val connector: HotspotConnector,
    private val context: Context,
    private val info: WifiInfo
) : () -> Unit {
    override fun invoke() {
        connector.connectToTvWifi(context, info)
    }
}
