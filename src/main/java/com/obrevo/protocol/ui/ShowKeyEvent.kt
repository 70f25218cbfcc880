/*
 * Displays a received KeyEvent in a text view and logs it. The companion show sets the text
 * directly, so callers off the UI thread use the private show, which posts it through
 * runOnUiThread.
 */
package com.obrevo.protocol.ui

import android.view.KeyEvent
import android.widget.TextView
import com.obrevo.protocol.utils.LogUtil

class ShowKeyEvent(val activity: ObrevoMainActivity, val view: TextView) :
    (KeyEvent) -> Unit {

    companion object {
        fun show(view: TextView, keyEvent: KeyEvent) {
            view.text = "收到KeyEvent,KeyEvent is $keyEvent"
        }
    }

    private fun show(keyEvent: KeyEvent) {
        activity.runOnUiThread {
            show(
                view,
                keyEvent
            )
        }
        LogUtil.i("收到KeyEvent,keyEvent is $keyEvent")
    }

    override fun invoke(keyEvent: KeyEvent) {
        show(keyEvent)
    }
}
