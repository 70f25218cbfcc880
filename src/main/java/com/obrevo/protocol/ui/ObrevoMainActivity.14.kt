package com.obrevo.protocol.ui

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.method.ScrollingMovementMethod
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.obrevo.protocol.R
import com.obrevo.protocol.ble.spec.DeviceBleWatch
import com.obrevo.protocol.utils.LogUtil
import com.obrevo.protocol.wifi.spec.DeviceP2pLapTop
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Test screen that turns a picked file into a filesystem path and hands it to the laptop file
 * sender (request 112) or to the watch background-picture call (request 113).
 */
class ObrevoMainActivity : AppCompatActivity() {

    private var testImageView: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val textView = findViewById<TextView>(R.id.textView)
        textView.movementMethod = ScrollingMovementMethod.getInstance()

        testImageView = findViewById(R.id.imageViewTest)
        refreshTextView(textView)
    }

    /**
     * Reads the DATA column of the first matching row, or returns null when nothing matches or the
     * query throws.
     */
    private fun queryFilePath(
        context: Context,
        uri: Uri,
        selection: String?,
        selectionArgs: Array<String>?
    ): String? {
        val column = MediaStore.Images.Media.DATA
        val projection = arrayOf(column)
        var cursor: Cursor? = null
        try {
            // 获取ContentResolver
            cursor = context.contentResolver.query(uri, projection, selection, selectionArgs,
                null)
            LogUtil.e("====in isExternalStorageDocument===uri is uri, projection[0] is ${projection[0]}," +
                    "====cursor is ${cursor}=====cursor.moveToFirst() is ${cursor?.moveToFirst()}="
            )
            // Only the first row is used, so a selection is expected to match at most one record.
            if (cursor != null && cursor!!.moveToFirst()) {
                val columnIndex = cursor!!.getColumnIndexOrThrow(projection[0])
                val absolutePath = cursor!!.getString(columnIndex)
                LogUtil.e("====in isExternalStorageDocument===uri====columnIndex " +
                        "is $columnIndex" +
                        "==absolutePath is ${absolutePath}=="
                )
                return absolutePath
            } else {
                return null
            }
        } catch (e: Exception) {
            // Any query failure, such as a missing column or a provider refusing access, becomes a
            // null path rather than an exception.
            return null
        } finally {
            // Closing in finally releases the cursor on every path, including the early returns
            // above.
            cursor?.close()
        }
    }

    /**
     * 获取文件路径
     *
     * @param context 上下文环境
     */
    fun getFilePathFromUri(context: Context, uri: Uri): String? {
        // DocumentProvider
        var filePath: String? = null
        LogUtil.e("=====uri.authority is ${uri.authority}============uri.scheme is ${uri.scheme}====")
        // Document URIs are checked before the plain content scheme because they also use the
        // content scheme but need their id decoded first.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if ("com.android.externalstorage.documents" == uri.authority) {
                // ExternalStorageProvider
                LogUtil.e("====in isExternalStorageDocument=========")

                val docId = DocumentsContract.getDocumentId(uri)
                // A document id has the form "type:rest", for example "primary:DCIM/a.jpg", which
                // gives type "primary" and the relative path "DCIM/a.jpg".
                val split = docId.split(":")
                val type = split[0]

                if (type.toLowerCase() == "primary") {
                    LogUtil.e("====in isExternalStorageDocument primary=========")

                    // Only the primary volume is mapped; any other volume type leaves the path
                    // null.
                    filePath = Environment.getExternalStorageDirectory().absolutePath + "/" + split[1]
                }
            } else if ("com.android.providers.downloads.documents" == uri.authority) {
                // 下载目录
                LogUtil.e("====in isDownloadsDocument=========")

                val id = DocumentsContract.getDocumentId(uri)
                // The downloads document id is parsed as a number, so a non-numeric id throws here
                // instead of returning null.
                val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id.toLong())
                filePath = queryFilePath(context, contentUri, null, null)
            } else if ("com.android.providers.media.documents" == uri.authority) {
                // The media id is passed as a bound argument rather than joined into the selection
                // string.
                val selection = "_id=?"
                // 图片、视频、音频
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":")
                val type = split[0]

                LogUtil.e("====in isMediaDocument=====type is $type" +
                        "====")

                var contentUri: Uri? = null
                if (type.toLowerCase() == "image") {
                    LogUtil.e("==isMediaDocument==in image====")
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    LogUtil.e("==isMediaDocument==in image==contentUri is ${contentUri}" +
                            "==")
                } else if (type.toLowerCase() == "video") {
                    LogUtil.e("==isMediaDocument==in video====")
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if (type.toLowerCase() == "audio") {
                    LogUtil.e("==isMediaDocument==in audio====")
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }

                val selectionArgs = arrayOf(split[1])
                LogUtil.e("==contentUri is $contentUri, selection is $selection, " +
                        "selectionArgs[0] is ${selectionArgs[0]}=="
                )

                filePath = queryFilePath(context, contentUri!!, selection, selectionArgs)
            }
        } else if (uri.scheme?.toLowerCase() == "content") {
            LogUtil.e("====in isExternalStorageDocument=========")
            filePath = queryFilePath(context, uri, null, null)
        } else if (uri.scheme?.toLowerCase() == "file") {
            LogUtil.e("====in isExternalStorageDocument=========")
            // A file URI already carries the filesystem path, so no query is needed.
            filePath = uri.path!!
        }

        // Returns null for any scheme or authority not handled above.
        return filePath
    }

    var pendingValue: String = ""
    private val mode = 0
    private var filePathGlobal: String = ""
    private var fileChanged: Boolean = false
    private var bleWatch: DeviceBleWatch? = null
    private var p2pLapTop: DeviceP2pLapTop? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both branches act only on a successful pick and need the returned intent to carry a URI.
        if (requestCode == 112 && resultCode == RESULT_OK) {
            val selectedFile = data?.data
            LogUtil.e("Send File: selectedFile.path is ${selectedFile?.path}" +
                    "=====")

            val newFilePath = getFilePathFromUri(applicationContext, selectedFile!!)
            LogUtil.e("Send File: newFilePath is $newFilePath=====")
            LogUtil.e("Send File: filePathGlobal is $filePathGlobal=====")

            fileChanged = filePathGlobal == newFilePath
            this.filePathGlobal = newFilePath!!

            // The send runs in a coroutine so it stays off the main thread; GlobalScope means it
            // is not cancelled when the activity is destroyed.
            GlobalScope.launch {
                if (p2pLapTop?.fastSendFile(this@ObrevoMainActivity.filePathGlobal) == true) {
                    LogUtil.i("文件传输接口调用成功!")
                } else {
                    LogUtil.i("文件传输接口调用失败!")
                }
            }

        } else if (requestCode == 113 && resultCode == RESULT_OK) {
            val selectedFile = data?.data
            LogUtil.e("Send PICTURE: selectedFile.path is ${selectedFile?.path}" +
                    "=====")

            val newFilePath = getFilePathFromUri(applicationContext, selectedFile!!)
            LogUtil.e("Send File: newFilePath is $newFilePath=====")
            LogUtil.e("Send File: filePathGlobal is $filePathGlobal=====")

            fileChanged = filePathGlobal == newFilePath
            this.filePathGlobal = newFilePath!!
            LogUtil.e("Send PICTURE: filePathGlobal is $filePathGlobal=====")

            // The picture path and the changed flag are read when the coroutine runs, so a newer
            // pick made before then would be sent instead.
            GlobalScope.launch {
                val res = bleWatch?.setBackgroundPicture(
                    filePathGlobal,
                    160,
                    80, 2, false, fileChanged
                ) == true
                if (res) {
                    LogUtil.i("设置背景图片接口调用成功!")
                } else {
                    LogUtil.i("设置背景图片接口调用失败!")
                }
            }
        }
    }
}
