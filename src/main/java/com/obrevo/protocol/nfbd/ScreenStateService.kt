package com.obrevo.protocol.nfbd

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.obrevo.protocol.utils.LogUtil

/**
 * Takes the smart-connect notices that TranFileTransferController sends with startService: the
 * group it owns has started (its SSID and passphrase go to the peer on the GATT link, with the
 * ports), the P2P link has ended (the peer is told), and the advertised pid or name has changed
 * (the advertisement starts again with it).
 */
class ScreenStateService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val controller = TranFileTransferController.getInstance(applicationContext)!!
        val gattServer = TranGattServicerManager.getInstance(applicationContext)!!
        LogUtil.i("ScreenStateService: ${intent?.action}")
        when (intent?.action) {
            "com.obrevo.protocol.nfbd.action.NOTIFY_GO_STARTED" -> gattServer.sendInfoReadyNotify(
                intent.getStringExtra("com.obrevo.protocol.nfbd.extra.ssid") ?: "",
                intent.getStringExtra("com.obrevo.protocol.nfbd.extra.pwd") ?: "",
                controller.onGetMessagePort(), controller.onGetDataPort())
            "com.obrevo.protocol.nfbd.action.NOTIFY_P2P_DISCONNECT" -> gattServer.sendCancalOrRejectNotify()
            "com.obrevo.protocol.nfbd.action.ADV_PARAMS_UPDATE" -> if (controller.onGetAdvFunState()) {
                val manager = TranFileTransferManager.getInstance(applicationContext)
                manager.onStopAdvertisement()
                manager.onStartAdvertisement()
            }
        }
        return START_NOT_STICKY
    }
}
