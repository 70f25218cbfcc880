/*
 * Callback that shows a received app reminder in a text view, posting the update to the UI thread;
 * the info type is rendered as two lowercase hex digits, so type 10 appears as 0x0a.
 */
package com.obrevo.protocol.ui

import android.widget.TextView
import com.obrevo.protocol.model.AppRemindInfoModel

class ShowAppRemindInfo(private val activity: ObrevoMainActivity, private val view: TextView) :
    (AppRemindInfoModel, Boolean) -> Unit {

    private fun show(appRemindInfo: AppRemindInfoModel) {
        activity.runOnUiThread {
            view.text =
                "收到appInfo（消息类型：0x" + String.format(
                    "%02x",
                    appRemindInfo.infoType
                ) + "），消息内容：" + appRemindInfo.infoContent + '%'
        }
    }

    override fun invoke(appRemindInfo: AppRemindInfoModel, flag: Boolean) {
        show(appRemindInfo)
    }
}
