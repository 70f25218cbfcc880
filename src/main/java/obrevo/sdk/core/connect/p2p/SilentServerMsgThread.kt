/*
 * Reads an input stream in bufferSize chunks until read returns -1, an exception occurs, an
 * interrupt is seen, or a file header cannot be parsed. Each chunk is either plain data or, if it
 * is at least 30 bytes and starts with the four-byte marker, a file header. Plain chunks go to the
 * handler as 4096 with the bytes in obj and the count in arg1. For a header, parseFileTransfer
 * reads size, type, MD5 and name and checks that the name stays inside fileStorePath. The loop
 * then writes exactly fileSize body bytes into that file, compares the MD5 and posts 20480 with
 * the FileTransfer. On exit it posts 4099 and then 4097.
 */
package obrevo.sdk.core.connect.p2p

import android.os.Handler
import android.os.Message
import com.obrevo.protocol.utils.DataTransformUtil
import com.obrevo.protocol.utils.FileTransfer
import com.obrevo.protocol.utils.LogUtil
import com.obrevo.protocol.utils.Md5Util
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * 获取消息线程
 */
class SilentServerMsgThread(
    private val fileStorePath: String,
    private val bufferSize: Int,
    private val mInStream: InputStream,
    private val handler: Handler?
) : Thread() {
    override fun run() {
        /**
         * readSize:是字节数
         */
        var readSize: Int
        /**
         * 存储每次存取的字节数组
         */
        val buffer = ByteArray(bufferSize)
        var msg: Message

        var totalReadSize: Long // 已读的字节大小

        var fileTransfer: FileTransfer
        val bufferP = ByteArray(bufferSize)
        var fileByteSize: Int
        var totalFileByteSize: Int
        var fileOutStream: FileOutputStream
        var leftByteSize: Int
        var file: File

        // Thread.interrupted() clears the flag it reports, so this log call consumes any interrupt
        // already pending before the loop first checks.
        LogUtil.i("interrupted():" + interrupted())
        // The flag is only checked between reads; a read blocked on the stream is not ended by an
        // interrupt, only by data, end of stream or an exception.
        while (!interrupted()) {
            try {
                readSize = mInStream.read(buffer, 0, bufferSize)
                if (readSize == -1) break // the peer closed the link
                // 通知外部有消息,将数据和读取大小发送到主线程
                val bufferList = buffer.toList().subList(0, readSize)
                LogUtil.i("readSize：is $readSize")

                //  0xFD 0xEE 0x52 0x31 标识
                val isTransFile = if (bufferList.size >= 30) {
                    bufferList[0] == 0xFD.toByte() && bufferList[1] == 0xEE.toByte() &&
                            bufferList[2] == 0x52.toByte() && bufferList[3] == 0x31.toByte()
                } else {
                    false
                }

                if (isTransFile) {
                    LogUtil.i("P2pTcpSilentServerMsgThread： 收到文件发送标识，解出开始接收文件：")
                    // A bad header ends the whole reader loop, not just this transfer.
                    fileTransfer = parseFileTransfer(bufferList) ?: run {
                        LogUtil.e("文件解析出错，请确认文件发送正确！")
                        break
                    }

                    LogUtil.i("P2pTcpSilentServerMsgThread: 待接收的文件[路径：$fileStorePath]:${fileTransfer.fileName},${fileTransfer.fileSize},${fileTransfer.md5}")

                    //生成文件
                    file = File(fileStorePath, fileTransfer.fileName)

                    // 创建一个可写入的文件
                    fileOutStream = FileOutputStream(file)
                    // FileOutputStream creates or truncates the target; totalReadSize counts body
                    // bytes only, never header bytes.
                    totalReadSize = 0


                    // 写完第一次，还有剩余文件实体
                    // 完整头 30 + 文件名长度
                    totalFileByteSize =
                        (bufferList[29].toUByte().toInt() and 0xFF) + 30

                    // The header is 30 + N bytes, where N is byte 29. For readSize 1000 and N 20,
                    // the header is 50 bytes, so the other 950 bytes are body and are written and
                    // counted now.
                    if (readSize > totalFileByteSize) {
                        // 剩余大小
                        leftByteSize = readSize - totalFileByteSize
                        totalReadSize += leftByteSize

                        fileOutStream.write(
                            bufferList.drop(totalFileByteSize).toByteArray(),
                            0,
                            leftByteSize
                        )
                    }

                    // content that came with the header may already be the whole file
                    while (totalReadSize < fileTransfer.fileSize) {
                        //接收文件信息
                        fileByteSize = mInStream.read(
                            bufferP,
                            0,
                            minOf(bufferP.size.toLong(), fileTransfer.fileSize - totalReadSize).toInt()
                        )
                        // If the stream ends before fileSize bytes, the short file still goes
                        // through the MD5 check and is reported with 20480.
                        if (fileByteSize == -1) { // 读取完毕
                            break
                        }
                        // 数据写入文件
                        fileOutStream.write(bufferP, 0, fileByteSize)
                        // Each read above asks for at most the bytes still owed. With fileSize
                        // 5000, bufferSize 1024 and 4500 done, it asks for 500, so bytes of the
                        // next message stay in the stream for the outer loop.
                        totalReadSize += fileByteSize.toLong()
                        val percent = totalReadSize * 100 / fileTransfer.fileSize // 读取百分比
                        if (totalReadSize == fileTransfer.fileSize) {
                            LogUtil.i("P2pTcpSilentServerMsgThread: 文件接收完毕============")
                            break
                        }
                    }
                    fileOutStream.close()

                    //进行数据校验
                    if (Md5Util.getMd5(file) == fileTransfer.md5) {
                        LogUtil.i("P2pTcpSilentServerMsgThread: 文件校验成功，接收正确")
                    } else {
                        LogUtil.e("P2pTcpSilentServerMsgThread: 文件校验失败，接收到的文件的MD5码是：" + Md5Util.getMd5(
                            file
                        ) + ",文件的MD5码是：" + fileTransfer.md5)
                    }

                    // 文件接收完成
                    msg = Message().apply {
                        this.what = 20480
                        this.obj = fileTransfer
                    }
                    handler?.sendMessage(msg)

                } else {
                    // 普通数据
                    msg = Message().apply {
                        this.what = 4096
                        this.obj = bufferList.toByteArray()
                        this.arg1 = readSize
                    }
                    handler?.sendMessage(msg)

                }
            } catch (e: Exception) {
                // the link broke
                e.printStackTrace()
                break
            }
        }
        // the link is gone: reported as lost (the manager ignores it after its own stop)
        handler?.sendEmptyMessage(4099)
        // The 4099 above is sent with arg1 0; 4097 then tells the owner that this reader has
        // stopped.
        msg = Message().apply {
            this.what = 4097
        }
        // 通知外部线程中断
        handler?.sendMessage(msg)
    }

    private fun parseFileTransfer(bufferList: List<Byte>): FileTransfer? {
        // N is 0 to 255, so a header is 30 to 285 bytes and bufferSize must hold all of it in one
        // read.
        val fileNameLength = bufferList[29].toUByte().toInt() and 0xFF

        if (bufferList.size < fileNameLength + 30) {
            LogUtil.e("Error: fileNameLength is $fileNameLength, data size ${bufferList.size} != fileNameLength + 30 ")
            return null
        }

        val transfer = FileTransfer().apply {
            // Layout: bytes 0–3 marker, 4–11 file size, 12 type, 13–28 the 16 MD5 bytes as hex, 29
            // the name length N, and 30 to 29+N the UTF-8 name.
            this.fileSize = DataTransformUtil.toLong(bufferList.subList(4, 12))

            this.fileType = bufferList[12]
            this.md5 = DataTransformUtil.toHEXString(bufferList.subList(13, 29))

            this.fileName = DataTransformUtil.toUTF8String(bufferList.subList(30, fileNameLength + 30))
        }

        if (!isInStorePath(File(fileStorePath, transfer.fileName))) {
            LogUtil.e("Error: fileName ${transfer.fileName} is outside of $fileStorePath")
            return null
        }
        return transfer
    }

    private fun isInStorePath(file: File): Boolean {
        // The trailing separator keeps a sibling such as "/data/files2/x" from matching the store
        // "/data/files", and it rejects a name that resolves to the directory itself.
        val basePath = File(fileStorePath, "").canonicalPath
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return file.canonicalPath.startsWith(prefix)
    }
}
