/*
 * Holds a file's md5, size, name and type, and packs them into a file-info command: a fixed
 * four-byte header, the size as eight bytes, the type byte, the converted md5, then a one-byte
 * name length and the name. Set md5 and fileName before calling, because if either is null the
 * method logs an error and returns null.
 */
package com.obrevo.protocol.utils

import java.io.Serializable

/**
 * 功能：<br>
 *
 * 描述：
 * 1、文件传输相关对象<br>
 *
 */
class FileTransfer : Serializable {
    var md5: String? = null
    var fileSize: Long = 0
    var fileName: String? = null
    var fileType: Byte = 0

    /**
     * 校验数据的合法性
     * @return ByteArray? 命令数组
     */
    fun toSendFileInfoCommand(): ByteArray? {
        if (md5 == null || fileName == null) {
            LogUtil.e("Error: md5 or fileName is null, please check again!!")
            return null
        }
        val command = ArrayList<Byte>()
        // 文件信息命令头
        command.addAll(byteArrayOf(-3, -18, 82, 49).toMutableList())
        command.addAll(
            DataTransformUtil.toByteArray(
                fileSize,
                8
            ).toMutableList()
        )
        command.add(fileType)
        command.addAll(
            DataTransformUtil.stringToByteArrayInHexInDouble(md5!!)
                .toMutableList()
        )
        // The length prefix is one byte taken from the byte count of the encoded name.
        val fileNameBytes = fileName!!.toByteArray()
        // Kotlin's toByteArray() encodes the name as UTF-8, so this length counts bytes, not
        // characters.
        command.add(fileNameBytes.size.toByte())
        command.addAll(
            fileNameBytes.toMutableList()
        )

        return command.toByteArray()
    }
}
