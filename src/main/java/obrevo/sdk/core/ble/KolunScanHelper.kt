package obrevo.sdk.core.ble

import android.bluetooth.le.ScanResult
import android.content.Context
import com.transsion.kolun.kolunscanner.IKolunScannerCallback
import com.transsion.kolun.kolunscanner.KolunScannerManager

/**
 * Hands the kolun service's BLE scan results to a plain callback.
 */
object KolunScanHelper {
    interface IKolunScanCallback {
        fun onScanResult(callbackType: Int, result: ScanResult)
    }

    private var mContext: Context? = null
    private val mCallbacks = HashMap<IKolunScanCallback, IKolunScannerCallback.Stub>()

    fun registerKolunCallback(context: Context, callback: IKolunScanCallback) {
        mContext = context
        val binder = object : IKolunScannerCallback.Stub() {
            override fun onScanResult(callbackType: Int, result: ScanResult) = callback.onScanResult(callbackType, result)
        }
        mCallbacks[callback] = binder
        KolunScannerManager.getInstance().registerKolunCallback(context, true, binder)
    }

    fun unregisterKolunCallback(callback: IKolunScanCallback) {
        val binder = mCallbacks.remove(callback) ?: return
        mContext?.let { KolunScannerManager.getInstance().registerKolunCallback(it, false, binder) }
    }

    fun stopKolunBleScan(context: Context) {
        KolunScannerManager.getInstance().stopKolunBleScan(context)
    }
}
