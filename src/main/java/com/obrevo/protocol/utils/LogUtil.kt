package com.obrevo.protocol.utils

import android.util.Log
import com.obrevo.protocol.CommonConstant

/**
 * 功能：<br>
 *
 * 描述：
 * 1、控制打印log<br>
 *
 */
object LogUtil {
    /**
     * One tag is shared by every method here, so changing it retags all output from this object.
     */
    var TAG: String = "obrevoBLE"

    /**
     * Levels are ordered; a message prints only when CommonConstant.DEBUG is at least its level,
     * so 0 silences everything and 6 enables every method.
     */
    val LEVEL_NONE = 0
    val LEVEL_ERROR = 1
    val LEVEL_WARNING = 2
    val LEVEL_INFO = 3
    val LEVEL_VERBOSE = 4
    val LEVEL_DEBUG = 5
    val LEVEL_ALL = 6

    /**
     * Send a ERROR log message
     * 1
     * @param mes 打印信息
     */
    fun e(mes: String) {
        if (CommonConstant.DEBUG >= LEVEL_ERROR) {
            Log.e(TAG, mes)
        }
    }

    /**
     * Send a WARNING log message
     * 2
     * @param mes 打印信息
     */
    fun w(mes: String) {
        if (CommonConstant.DEBUG >= LEVEL_WARNING) {
            Log.w(TAG, mes)
        }
    }

    /**
     * Send a INFO log message
     * 3
     * @param mes 打印信息
     */
    fun i(mes: String) {
        if (CommonConstant.DEBUG >= LEVEL_INFO) {
            Log.i(TAG, mes)
        }
    }

    /**
     * Send a VERBOSE log message
     * 4
     * @param mes 打印信息
     */
    fun v(mes: String) {
        if (CommonConstant.DEBUG >= LEVEL_VERBOSE) {
            Log.v(TAG, mes)
        }
    }

    /**
     * Send a DEBUG log message
     * 5
     * @param mes 打印信息
     */
    fun d(mes: String) {
        if (CommonConstant.DEBUG >= LEVEL_DEBUG) {
            Log.d(TAG, mes)
        }
    }

    /**
     *
     * @param mes 打印信息
     */
    fun wtf(mes: String) {
        // wtf prints only at LEVEL_ALL, above debug, unlike the usual Android severity order.
        if (CommonConstant.DEBUG >= LEVEL_ALL) {
            Log.wtf(TAG, mes)
        }
    }


}
