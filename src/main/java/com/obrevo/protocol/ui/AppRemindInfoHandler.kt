/*
 * Turns each app reminder received through invoke into text posted on the activity's UI thread,
 * replacing the TextView's content; the Boolean argument is not used.
 */
package com.obrevo.protocol.ui

import android.widget.TextView
import com.obrevo.protocol.model.AppRemindInfoModel

class AppRemindInfoHandler(private val activity: ObrevoMainActivity, private val textView : TextView) : (AppRemindInfoModel, Boolean) -> Unit {
    override fun invoke(appRemindInfo: AppRemindInfoModel, flag: Boolean) {
        handleAppRemindInfo(appRemindInfo)
    }

    fun handleAppRemindInfo(appRemindInfo: AppRemindInfoModel) {
        activity.runOnUiThread { showAppRemindInfo(textView, appRemindInfo) }
    }

    companion object {
        private fun showAppRemindInfo(textView: TextView, appRemindInfo: AppRemindInfoModel) {
            // %02x pads the type to at least two lowercase hex digits, so an infoType of 10 shows
            // as 0a.
            textView.text = "收到appInfo（消息类型：0x${String.format("%02x", appRemindInfo.infoType)}），消息内容：${appRemindInfo.infoContent}%"
        }
    }
}
