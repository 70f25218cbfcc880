package renleto.renleto.renleto.obrevo_c.renleto

import com.obrevo.protocol.model.SendDataModel
import com.obrevo.protocol.utils.LogUtil

object QueueWorker : Function0<Unit>{
    override fun invoke() {
        LogUtil.i("thread start")
        var result: Triple<Int, Any?, ProtocolHandler?>?;
        while (ProtocolHandler.mThreadRunning){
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
