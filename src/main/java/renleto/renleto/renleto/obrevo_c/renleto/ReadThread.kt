/*
 * Reads a socket input stream until it is interrupted, reaches end of stream or hits an
 * IOException. A read chunk of at least 30 bytes that begins with the fixed four-byte marker
 * starts a file transfer. Its header is parsed, the body is streamed into fileStorePath and
 * checked against the header MD5, and the FileTransfer goes to the handler as what 20481. Any
 * other chunk is forwarded raw as what 4096, and on exit the handler gets 12289 and then 4352.
 */
package renleto.renleto.renleto.obrevo_c.renleto

import android.os.Handler
import android.os.Message

import com.obrevo.protocol.utils.DataTransformUtil
import com.obrevo.protocol.utils.FileTransfer
import com.obrevo.protocol.utils.LogUtil
import com.obrevo.protocol.utils.Md5Util

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

//功能描述: 文件接收
class ReadThread(private val fileStorePath: String, private val bufferSize: Int, private val mmInStream: InputStream, private val handler: Handler?) : Thread(){

    override fun run() {
        val tmpBuff = ByteArray(bufferSize)//接收数据包的缓存区
        // Separate buffer that receives only file body bytes after the header chunk.
        val tmpBuff2 = ByteArray(bufferSize)
        // Thread.interrupted() also clears the interrupt flag, so an interrupt pending before this
        // call does not stop the loop below.
        LogUtil.i("interrupted():${Thread.interrupted()}")
        while (!Thread.interrupted()) {
            try {
                // Each read is handled as one unit, so a file header is recognised only if it
                // arrives at the start of a single read.
                val readSize = mmInStream.read(tmpBuff, 0, tmpBuff.size)
                if (readSize == -1) break
                // Copies only the bytes actually read, leaving out stale buffer contents from
                // earlier, longer reads.
                val datas = tmpBuff.toList().subList(0, readSize)

                LogUtil.i("readSize：is $readSize" )
                DataTransformUtil.print(datas.take(4).toByteArray())
                // The marker is compared as signed bytes, and 30 is the smallest possible header,
                // with an empty name.
                if (datas.size >= 30 && (datas[0] == (-3).toByte() && datas[1] == (-18).toByte() && datas[2] == 0x52.toByte() && datas[3] == 0x31.toByte()) ) {
                    LogUtil.i("sppServerMsgThread： 收到文件发送标识，解出开始接收文件：")
                    val fileTransfer = parseFileTransfer(datas)
                    if(fileTransfer == null){
                        LogUtil.e("文件解析出错，请确认文件发送正确！")
                        // A bad header ends the whole read loop, not just this transfer.
                        break
                    }
                    LogUtil.i("sppServerMsgThread: 待接收的文件[路径：$fileStorePath]:${fileTransfer.fileName},${fileTransfer.fileSize},${fileTransfer.md5}")

                    // only the last path component of the received name is used
                    val file =  File(fileStorePath, File(fileTransfer.fileName).name)
                    // Opening with append set to false replaces any existing file of the same
                    // name.
                    val fileOutputStream = FileOutputStream(file, false)
                    var readFileData = 0L;
                    // file data follows the 30-byte header and the file name
                    var startFileData= (datas[29].toInt() and 0xFF) + 30
                    if (readSize > startFileData)
                    {
                        // Example: readSize 100 with name length 10 gives startFileData 40, so 60
                        // body bytes are written here.
                        val writeContain = readSize-startFileData
                        readFileData += writeContain
                        fileOutputStream.write(datas.drop(startFileData).toByteArray(), 0 ,writeContain )
                    }
                    // content that came with the header may already be the whole file
                    while(readFileData < fileTransfer.fileSize && mmInStream.read(tmpBuff2, 0, minOf(tmpBuff2.size.toLong(), fileTransfer.fileSize - readFileData).toInt()).let{
                        // Each read asks for at most the bytes still missing, so data after the
                        // file is left in the stream. The let returns false on end of stream or
                        // once fileSize bytes are written, and the loop body is empty.
                        if (it == -1) {
                            return@let false
                        }
                        fileOutputStream.write(tmpBuff2,0,it);
                        readFileData += it

                        val speed = readFileData * 100 / fileTransfer.fileSize

                        if (readFileData == fileTransfer.fileSize) {
                            LogUtil.i("sppServerMsgThread: 文件接收完毕============")
                            return@let false
                        }

                        return@let true
                    } ) {}
                    // The stream is closed before hashing so every written byte is counted. A
                    // mismatch is only logged, and the transfer is still reported below.
                    fileOutputStream.close()
                    if(Md5Util.getMd5(file) == fileTransfer.md5) {
                        LogUtil.i("sppServerMsgThread: 文件校验成功，接收正确")
                    }
                    else {
                        LogUtil.e("sppServerMsgThread: 文件校验失败，接收到的文件的MD5码是：${Md5Util.getMd5(file)},文件的MD5码是：${fileTransfer.md5}")
                    }


                    val message = Message()
                    message.what = 20481
                    message.obj = fileTransfer
                    handler?.sendMessage(message)
                }
                else{
                    // Non-file chunks are passed on as a copied array, with their length in arg1.
                    val message = Message()
                    message.what = 4096
                    message.obj = datas.toByteArray();
                    message.arg1 = readSize
                    handler?.sendMessage(message)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                break
            }

        }
        // The link ended (the peer closed it, it broke or the server stopped): report it lost.
        handler?.sendEmptyMessage(12289)
        val message = Message()
        message.what = 4352
        handler?.sendMessage(message)
    }

    // header: 4-byte marker, 8-byte size, 1-byte type, 16-byte MD5, 1-byte name length, then the name
    fun parseFileTransfer(data: List<Byte>): FileTransfer? {
        // The length byte is read as unsigned, so a name can be 0 to 255 bytes long.
        val fileNameLength = (data[29].toInt() and 0xFF)
        val fileTransfer = FileTransfer()

        // Example: name length 20 needs at least 50 bytes in this chunk, otherwise null is
        // returned.
        if(data.size < fileNameLength + 30){
            LogUtil.e("Error: fileNameLength is $fileNameLength, data size ${data.size} != fileNameLength + 30 ")
            return null
        }

        // subList end indexes are exclusive, so 4 to 12 takes the eight size bytes and 13 to 29
        // the sixteen MD5 bytes.
        fileTransfer.fileSize =
            DataTransformUtil.toLong(data.subList(4, 12))
        fileTransfer.fileType = data[12].toByte()
        fileTransfer.md5 = DataTransformUtil.toHEXString(data.subList(13, 29))
        fileTransfer.fileName = DataTransformUtil.toUTF8String(data.subList(30, 30 + fileNameLength))

        return fileTransfer
    }
}
