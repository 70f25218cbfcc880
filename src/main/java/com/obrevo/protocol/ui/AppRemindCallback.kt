/*
 * Receives app reminder info as a function object and ignores the foreground flag. It switches to
 * the UI thread and writes the info type and content into the given TextView.
 */
package com.obrevo.protocol.ui

import android.widget.TextView
import com.obrevo.protocol.model.AppRemindInfoModel

/**
 * 接收对端发来的appInfo后回调处理
 *
 * @param activity
 * @param textView
 */
class AppRemindCallback(private val activity: ObrevoMainActivity, private val textView: TextView) :
    (AppRemindInfoModel, Boolean) -> Unit {
    override fun invoke(appRemindInfo: AppRemindInfoModel, foreground: Boolean) {
        onAppRemindInfo(appRemindInfo)
    }

    private fun onAppRemindInfo(appRemindInfo: AppRemindInfoModel) {
        activity.runOnUiThread {
            showAppRemindInfo(textView, appRemindInfo)
        }
    }

    private companion object {
        fun showAppRemindInfo(textView: TextView, appRemindInfo: AppRemindInfoModel) {
            // The pattern 0x%02x pads to at least two hex digits, so an infoType of 10 shows as
            // 0x0a.
            textView.text = "收到appInfo（消息类型：0x${
                "%02x".format(appRemindInfo.infoType)
            }），消息内容：${appRemindInfo.infoContent}%"
        }
    }
}
