/*
 * Saves the given context in CommonConstant, then reads the BLE assistor version once so that
 * KolunScannerManager's singleton exists before later calls.
 */
package com.obrevo.protocol

import android.content.Context

import com.transsion.kolun.kolunscanner.KolunScannerManager
import com.obrevo.protocol.utils.LogUtil

object InitProtocol {
    fun init(context: Context){
        CommonConstant.mContext = context
        if (CommonConstant.mContext == null) {
            LogUtil.e("InitProtocol error!")
            return
        }

        //预先生成kolunManager
        KolunScannerManager.getInstance().getBleAssistorVersion(CommonConstant.mContext!!)
    }
}
