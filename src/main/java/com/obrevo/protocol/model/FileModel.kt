/*
 * Maps a file name to a one-byte file-type code by its extension, ignoring case. It returns
 * FILE_TYPE_UNKNOWN when the extension is missing or not recognised.
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.utils.LogUtil
import java.util.Locale

data class FileModel(
    val fileName: String,
)
{
    fun toFileType(): Byte {
        var fileTypeName:String? = null
        val lastDotIndex = fileName.lastIndexOf('.')
        // A name with no dot, or one ending in a dot such as "notes.", leaves fileTypeName null
        // and yields FILE_TYPE_UNKNOWN.
        if(lastDotIndex != -1 && fileName.length > (lastDotIndex + 1)){
            fileTypeName = fileName.substring(lastDotIndex + 1)
            LogUtil.i("FileModel: fileTypeName is $fileTypeName")
        }
        if(fileTypeName == null){
            LogUtil.e("Error: FileModel: fileTypeName is null")
            return FILE_TYPE_UNKNOWN
        }
        // Lowercasing lets "photo.JPG" match "jpg" and return FILE_TYPE_PICTURE.
        return when(fileTypeName.lowercase(Locale.getDefault())){
            "bin" -> FILE_TYPE_UPDATE_FIRMWARE
            "txt" -> FILE_TYPE_TEXT
            "png", "jpg", "jpeg", "gif" -> FILE_TYPE_PICTURE
            else -> FILE_TYPE_UNKNOWN
        }
    }

    companion object {
        const val FILE_TYPE_UPDATE_FIRMWARE: Byte = 0x00
        const val FILE_TYPE_TEXT: Byte = 0x01
        const val FILE_TYPE_PICTURE: Byte = 0x02
        const val FILE_TYPE_UNKNOWN: Byte = -1
    }
}
