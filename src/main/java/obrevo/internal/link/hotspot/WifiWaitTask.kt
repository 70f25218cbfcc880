package obrevo.internal.link.hotspot

import com.obrevo.protocol.CommonConstant
import com.obrevo.protocol.utils.LogUtil
import com.obrevo.protocol.wifi.WifiConstant
import com.transsion.kolun.kolunscanner.KolunScannerManager
import java.util.TimerTask
import kotlin.jvm.internal.Ref

/**
 * Polls the ARP table, once a run, for the remote's address (CommonConstant.mRemoteIpAddress):
 * once it is there the remote is on this phone's network and onFound runs; after MAX_TRIES runs
 * without it, onTimeout. tries counts the runs.
 */
class WifiWaitTask(
    private val tries: Ref.IntRef,
    private val onTimeout: () -> Unit,
    private val onFound: () -> Unit
) : TimerTask() {
    override fun run() {
        val arp = KolunScannerManager.getInstance().readFileUserSystemPermission(WifiConstant.SYSTEM_ARP_PATH) ?: ""
        val remote = CommonConstant.mRemoteIpAddress
        if (remote != null && arp.contains(remote)) {
            LogUtil.i("WifiWaitTask: $remote is in the ARP table")
            cancel()
            onFound()
        } else if (++tries.element >= MAX_TRIES) {
            LogUtil.e("WifiWaitTask: $remote did not come after ${tries.element} tries")
            cancel()
            onTimeout()
        }
    }

    companion object {
        /** At the 100 ms a run that both callers use, 10 s. */
        const val MAX_TRIES = 100
    }
}
