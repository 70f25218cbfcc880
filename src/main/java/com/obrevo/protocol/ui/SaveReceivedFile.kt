/*
 * Stores a received file under the app's external files directory and shows it as an image. As a
 * (Byte, String, ByteArray) -> Unit callback, invoke passes to save, which joins the name onto
 * that directory, rejects names resolving outside it, writes the bytes, then decodes the written
 * file into the activity's image view on the UI thread.
 */
package com.obrevo.protocol.ui

import android.graphics.BitmapFactory
import com.obrevo.protocol.utils.LogUtil
import java.io.File
import java.io.FileOutputStream

class SaveReceivedFile(private val activity: ObrevoMainActivity) :
    (Byte, String, ByteArray) -> Unit {

    companion object {

        fun show(activity: ObrevoMainActivity, filePath: String) {
            activity.imageView?.setImageBitmap(BitmapFactory.decodeFile(filePath))
        }
    }

    private fun save(fileType: Byte, fileName: String, file: ByteArray) {
        val basePath = activity.getExternalFilesDir(null)?.absolutePath
        val filePath =
            basePath + File.separator + fileName
        // A name like "../x" canonicalizes outside the directory, and an empty name resolves to
        // the directory itself; both are logged and nothing is written.
        if (!isInsideBaseDir(basePath.toString(), filePath)) {
            LogUtil.i("文件名称无效：$fileName")
            return
        }
        println("将接收到" + file.size + "个byte数据写入文件：" + filePath)
        val fos = FileOutputStream(filePath)

        fos.write(file)
        fos.close()

        activity.runOnUiThread {
            show(activity, filePath)
        }

        LogUtil.i("收到File（文件类型：0x" + String.format(
            "%02x",
            fileType
        ) + "），文件名称：" + fileName
        )
    }

    private fun isInsideBaseDir(basePath: String, filePath: String): Boolean {
        val baseDir = File(basePath).canonicalFile
        val target = File(filePath).canonicalFile
        return target != baseDir && target.toPath().startsWith(baseDir.toPath())
    }

    override fun invoke(fileType: Byte, fileName: String, file: ByteArray) {
        save(fileType, fileName, file)
    }
}
