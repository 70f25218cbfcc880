/*
 * Shows received screen-cast control info in a text view and logs its fields. invoke forwards to
 * the private show, which posts the text update to the UI thread through the companion show, then
 * logs the info, each colorFormat entry and the codingFormat on the calling thread.
 */
package com.obrevo.protocol.ui

import android.widget.TextView
import com.obrevo.protocol.model.CastControlInfoModel
import com.obrevo.protocol.utils.DataTransformUtil
import com.obrevo.protocol.utils.LogUtil

class ShowCastControlInfo(private val activity: ObrevoMainActivity, private val view: TextView) :
    (CastControlInfoModel, Boolean) -> Unit {

    companion object {

        fun show(view: TextView, castControlInfoModel: CastControlInfoModel) {
            view.text =
                "收到来自对端的投屏信息,castControlInfoModel is ${castControlInfoModel.castControlInfo}"
        }
    }

    private fun show(castControlInfoModel: CastControlInfoModel) {
        activity.runOnUiThread {
            show(view, castControlInfoModel)
        }
        LogUtil.i("收到CastControlInfo,castControlInfoModel is ${castControlInfoModel.castControlInfo}")
        LogUtil.i("colorFormat is : ")
        // The !! throws if castControlInfo is null, after the UI update has already been posted.
        castControlInfoModel.castControlInfo!!.colorFormat.forEach {
            DataTransformUtil.print(it)
        }
        LogUtil.i("codingFormat is : ")
        DataTransformUtil.print(castControlInfoModel.castControlInfo!!.codingFormat)
    }

    override fun invoke(castControlInfoModel: CastControlInfoModel, flag: Boolean) {
        show(castControlInfoModel)
    }
}
