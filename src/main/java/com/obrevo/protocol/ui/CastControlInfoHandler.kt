/*
 * Handles cast control models delivered through invoke. It queues a text update of the TextView on
 * the activity's UI thread, then logs the control info from the calling thread: each colour format
 * entry, then the coding format. The Boolean argument is not used.
 */
package com.obrevo.protocol.ui

import android.widget.TextView
import com.obrevo.protocol.model.CastControlInfoModel
import com.obrevo.protocol.utils.DataTransformUtil
import com.obrevo.protocol.utils.LogUtil

class CastControlInfoHandler(private val activity: ObrevoMainActivity, private val textView : TextView) : (CastControlInfoModel, Boolean) -> Unit {
    override fun invoke(castControlInfoModel: CastControlInfoModel, flag: Boolean) {
        handleCastControlInfo(castControlInfoModel)
    }

    fun handleCastControlInfo(castControlInfoModel: CastControlInfoModel) {
        activity.runOnUiThread { showCastControlInfo(textView, castControlInfoModel) }
        // The logging runs on the caller's thread without waiting for the queued UI update. A null
        // castControlInfo throws NullPointerException at the first !! below, after the update has
        // already been posted.
        LogUtil.i("收到CastControlInfo,castControlInfoModel is ${castControlInfoModel.castControlInfo}")
        LogUtil.i("colorFormat is : ")
        for (i in castControlInfoModel.castControlInfo!!.colorFormat.indices) {
            DataTransformUtil.print(castControlInfoModel.castControlInfo!!.colorFormat[i])
        }
        LogUtil.i("codingFormat is : ")
        DataTransformUtil.print(castControlInfoModel.castControlInfo!!.codingFormat)
    }

    companion object {
        private fun showCastControlInfo(textView: TextView, castControlInfoModel: CastControlInfoModel) {
            textView.text = "收到CastControlInfo,castControlInfoModel is ${castControlInfoModel.castControlInfo}"
        }
    }
}
