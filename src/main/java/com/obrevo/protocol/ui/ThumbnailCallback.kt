/*
 * Handles a list of named thumbnails from the peer. On the UI thread it sets a fixed notice in the
 * TextView and logs the list size. It then logs each thumbnail's index and name, followed by its
 * bytes through DataTransformUtil.print; the images themselves are not drawn.
 */
package com.obrevo.protocol.ui

import android.widget.TextView
import com.obrevo.protocol.utils.DataTransformUtil
import com.obrevo.protocol.utils.LogUtil

/**
 * 接收外部缩略图后回调处理
 *
 * @param activity
 * @param textView
 */
class ThumbnailCallback(private val activity: ObrevoMainActivity, private val textView: TextView) :
    (List<Pair<String, ByteArray>>) -> Unit {
    override fun invoke(thumbnailList: List<Pair<String, ByteArray>>) {
        showThumbnails(thumbnailList)
    }

    private fun showThumbnails(thumbnailList: List<Pair<String, ByteArray>>) {
        activity.runOnUiThread {
            showThumbnailList(textView, thumbnailList)
        }
    }

    private companion object {
        fun showThumbnailList(textView: TextView, thumbnailList: List<Pair<String, ByteArray>>) {
            textView.text = "收到来对端的缩略图!"
            LogUtil.i(
                "thumbnailList size is " + thumbnailList.size
            )
            // With an empty list, only the notice and the size line are produced.
            for ((index, pair) in thumbnailList.withIndex()) {
                LogUtil.i(
                    "thumbnailName" + index + ": " + pair.first
                )
                LogUtil.i(
                    "thumbnailContent$index: "
                )
                DataTransformUtil.print(pair.second)
            }
        }
    }
}
