/*
 * Handles key events delivered through invoke by posting their text form to the TextView on the
 * activity's UI thread and logging them from the calling thread.
 */
package com.obrevo.protocol.ui

import android.view.KeyEvent
import android.widget.TextView
import com.obrevo.protocol.utils.LogUtil

class KeyEventHandler(private val activity: ObrevoMainActivity, private val textView: TextView) : (KeyEvent) -> Unit {
    override fun invoke(keyEvent: KeyEvent) {
        handleKeyEvent(keyEvent)
    }

    fun handleKeyEvent(keyEvent: KeyEvent) {
        activity.runOnUiThread { showKeyEvent(textView, keyEvent) }
        LogUtil.i("收到KeyEvent,keyEvent is $keyEvent")
    }

    companion object {
        private fun showKeyEvent(textView: TextView, keyEvent: KeyEvent) {
            textView.text = "收到KeyEvent,KeyEvent is $keyEvent"
        }
    }
}
