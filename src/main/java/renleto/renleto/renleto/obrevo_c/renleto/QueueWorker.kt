/*
 * Runs a dispatch loop over the shared ProtocolHandler queue while ProtocolHandler.mThreadRunning
 * stays set. Each entry is a triple of code, argument and handler: code 1 sends a SendDataModel,
 * code 2 analyses received bytes, and any other code is dropped.
 */
package renleto.renleto.renleto.obrevo_c.renleto

import com.obrevo.protocol.model.SendDataModel
import com.obrevo.protocol.utils.LogUtil
import sdk.core.transport.channel.spp.BaseSppManager as ProtocolHandler

object QueueWorker : Function0<Unit>{
    override fun invoke() {
        LogUtil.i("thread start")
        var result: Triple<Int, Any?, ProtocolHandler?>?;
        while (ProtocolHandler.mThreadRunning){
            // take() blocks until an entry arrives, so the running flag is rechecked only after
            // each item.
            result = ProtocolHandler.mArrayBlockingQueue.take();
            if (result !== null)
            {
                when(result.first)
                {
                    1->{
                        val arg = result.second;
                        result.third?.sendDataTruly(arg as SendDataModel);
                    }
                    2 ->{
                        val arg = result.second;
                        result.third?.analysisReceiveData(arg as ByteArray);
                    }
                }
            }
        }
        LogUtil.i("thread finish")
    }
}
