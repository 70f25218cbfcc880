/*
 * Computes a file's MD5 by streaming it through MessageDigest in 2 KB chunks, then writes the
 * 16-byte digest as 32 lowercase hex characters. Any exception, including a null or missing file,
 * makes getMd5 return null.
 */
package com.obrevo.protocol.utils

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.MessageDigest

/**
 * 功能：<br>
 *
 * 描述：
 * 1、文件的md5校验<br>
 *
 */
object Md5Util {

    private fun md5ToString(md5Bytes: ByteArray): String{
        val builder = StringBuilder()
        for (b in md5Bytes) {
            // 解决查看位数的数字 Integer.toHexString(int)
            val number = b.toInt() and 0xff
            if (number < 16) {
                // 补零
                builder.append("0")
            }
            builder.append(Integer.toHexString(number))
        }
        return builder.toString()
    }

    fun getMd5(file: File?): String? {
        var fis: FileInputStream? = null
        try {
            fis = FileInputStream(file)
            val data = ByteArray(1024 * 2)
            val digest = MessageDigest.getInstance("MD5")
            var len = fis.read(data)
            // read returns -1 at end of stream, which ends the loop.
            while (len > 0) {
                // 更新的数据
                digest.update(data, 0, len)
                len = fis.read(data)
            }
            // md5 计算完成
            fis.close()
            // Clearing fis here keeps the finally block from closing the stream a second time.
            fis = null
            return md5ToString(digest.digest())
        } catch (e: Exception) {
        } finally {
            try {
                fis?.close()
            } catch (e2: IOException) {
                e2.printStackTrace()
            }

        }
        return null
    }

}
