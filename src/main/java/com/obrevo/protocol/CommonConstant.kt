/*
 * Holds process-wide mutable state for the protocol code: a debug flag, the context that
 * InitProtocol.init stores, and remote MAC and IP slots. It also checks whether the
 * KolunScannerManager path can be used.
 */
package com.obrevo.protocol

import android.content.Context
import android.os.Build

import com.transsion.kolun.kolunscanner.KolunScannerManager
import com.obrevo.protocol.utils.LogUtil

object CommonConstant {
    var DEBUG = 0

    var mContext: Context? = null

    //判断kolun相关接口是否可用，是否正常，条件：1.context不为null  2.Android 10  3.KolunScannerManager能正常获取
    fun isKolunLegal(): Boolean {
        if (mContext != null) {
            // Below API 29 this returns false without touching KolunScannerManager; otherwise the
            // result is true only when the BLE assistor version is 1 or more.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return false
            }
            KolunScannerManager.getInstance().apply {
                return if (getBleAssistorVersion(CommonConstant.mContext!!) >= 1) {
                    true
                } else {
                    false
                }
            }
        } else {
            LogUtil.e("mContext is null, please execute InitProtocol.init() first")
            return false
        }
    }

    var mIsNeedDisconnectGattAfterSendBleData = false

    var mRemoteMacAddress: String? = null

    var mRemoteIpAddress: String? = null
}
