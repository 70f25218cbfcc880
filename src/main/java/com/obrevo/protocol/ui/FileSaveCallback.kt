/*
 * Writes a file that has already arrived as a byte array into the app's external files directory,
 * then displays it as an image. The name is first checked so that its canonical path lies strictly
 * inside that directory. The bytes are written in one call, the image view is updated on the UI
 * thread, and the file type is logged afterwards.
 */
package com.obrevo.protocol.ui

import android.graphics.BitmapFactory
import com.obrevo.protocol.utils.LogUtil
import java.io.File
import java.io.FileOutputStream

/**
 * 文件保存，将从之前取得的byte数组，保存到文件系统中
 *
 * @param activity
 */
class FileSaveCallback(private val activity: ObrevoMainActivity) :
    (Byte, String, ByteArray) -> Unit {
    override fun invoke(fileType: Byte, fileName: String, fileContent: ByteArray) {
        saveReceivedFile(fileType, fileName, fileContent)
    }

    /**
     * 将接收的文件保存在文件系统中
     *
     * @param fileType 文件传输时的类型
     * @param fileName 文件名称
     * @param fileContent 文件内容
     */
    private fun saveReceivedFile(fileType: Byte, fileName: String, fileContent: ByteArray) {
        val baseDirPath = activity.getExternalFilesDir(null)?.absolutePath
        val savefilePath = baseDirPath + File.separator + fileName
        // If the name escapes the directory, for example "../../a.png", or resolves to the
        // directory itself, the method logs and returns without writing.
        if (!isInsideDir(File(baseDirPath.toString()), File(savefilePath))) {
            LogUtil.i("文件名称无效，未保存：$fileName")
            return
        }
        println("将接收到${fileContent.size}个byte数据写入文件：$savefilePath")
        val fos = FileOutputStream(savefilePath)
        fos.write(fileContent)
        fos.close()
        activity.runOnUiThread {
            showSavedImage(activity, savefilePath)
        }
        LogUtil.i("收到File（文件类型：0x${"%02x".format(fileType)}），文件名称：$fileName")
    }

    private fun isInsideDir(dir: File, file: File): Boolean {
        val base = dir.canonicalFile
        val target = file.canonicalFile
        // The comparison works on path components, not raw strings, and a target equal to the base
        // is refused.
        return target != base && target.startsWith(base)
    }

    private companion object {
        /**
         * A non-image file decodes to null, which leaves the image view empty.
         */
        fun showSavedImage(activity: ObrevoMainActivity, savefilePath: String) {
            // 如果接收的是图片，自动展示图片
            activity.imageView?.setImageBitmap(BitmapFactory.decodeFile(savefilePath))
        }
    }
}
