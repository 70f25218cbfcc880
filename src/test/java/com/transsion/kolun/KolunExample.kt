package com.transsion.kolun

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import com.obrevo.protocol.CommonConstant
import com.obrevo.protocol.InitProtocol
import com.transsion.kolun.kolunscanner.IKolunScannerCallback
import com.transsion.kolun.kolunscanner.KolunScannerManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.KolunService

/**
 * The kolun library in use against the stand-in service: detection, a scan, the hotspot and the
 * P2P details. The normal test run skips it; run it with `mvn -B test -Dtest=KolunExample`.
 */
@RunWith(RobolectricTestRunner::class)
class KolunExample {
    @Test
    fun useTheKolunService() {
        val context = RuntimeEnvironment.getApplication()
        println("kolun present: ${Kolun.isSystemServiceExists()}")
        KolunService.install(context)
        InitProtocol.init(context)
        println("kolun present: ${Kolun.isSystemServiceExists()}, legal: ${CommonConstant.isKolunLegal()}")

        val manager = KolunScannerManager.getInstance()
        manager.enableBluetooth(true)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), null, -48, 0))
        manager.registerKolunCallback(context, true, object : IKolunScannerCallback.Stub() {
            override fun onScanResult(callbackType: Int, result: ScanResult) = println("found ${result.device} at ${result.rssi} dBm")
        })
        manager.startKolunBleScan(listOf(ScanFilter.Builder().build()), ScanSettings.Builder().build())
        manager.stopKolunBleScan(context)

        manager.startSoftAp(false, "lounge", "secret99")
        println("hotspot state ${manager.isWifiApOpen()}:\n" + manager.readFileUserSystemPermission(KolunService.AP_STORE))
        println("P2P ${manager.p2pMac} ${manager.p2pIp}")
        KolunService.remove()
    }
}
