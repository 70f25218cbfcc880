package com.obrevo.protocol.ui

import android.bluetooth.BluetoothAdapter
import android.graphics.BitmapFactory
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.obrevo.protocol.model.AppRemindInfoModel
import com.obrevo.protocol.model.BloodOxygen
import com.obrevo.protocol.model.BloodPressure
import com.obrevo.protocol.spp.spec.DeviceSppWatch
import com.obrevo.protocol.utils.FileTransfer
import com.obrevo.protocol.utils.LogUtil
import java.io.File
import java.io.FileOutputStream
import obrevo.sdk.core.listener.OnStatusChangeListener

class ObrevoMainActivity : AppCompatActivity() {

    @JvmField val sppState: Int = 0
    @JvmField val debugEnabled: Boolean = false
    @JvmField val retryCount: Int = 0
    @JvmField var deviceSppWatch: DeviceSppWatch? = null// sp蓝牙的手表设备
    @JvmField var imageView: ImageView? = null

    fun onConnectClick(textView: TextView, view: View?) {
        // A null address fails this check, so deviceSppWatch being null also returns here, before
        // the non-null assertions below.
        if (!BluetoothAdapter.checkBluetoothAddress(deviceSppWatch?.address)) {// 物理蓝牙地址合法性检查
            textView.text = "要连接的手表mac不合法：" + deviceSppWatch?.address

            return
        }

        LogUtil.i("当前手机系统的android版本是：" +Build.VERSION.SDK_INT)
        // 注册SPP的各种 监听器
        deviceSppWatch!!.onReportAppInfo { appRemindInfo: AppRemindInfoModel, _: Boolean ->
            runOnUiThread {
                // %02x prints the byte as two lowercase hex digits, for example 10 gives "0a".
                textView.text = "收到appInfo（消息类型：0x" + String.format("%02x", appRemindInfo.infoType) +
                        "），消息内容：" + appRemindInfo.infoContent +
                        "%"
            }
        }

        deviceSppWatch!!.onReportFile { funcCode: Byte, fileName: String, fileContent: ByteArray ->// 文件类型，名称，文件正文内容
            val prefix: String? = getExternalFilesDir(null)?.absolutePath// 系统私有文件目录 + 接收到的文件名称
            val savefilePath = prefix + File.separator + fileName
            val baseDirPath = File(prefix.toString()).canonicalPath + File.separator
            // Canonical paths resolve ".." and symbolic links, so a name like "../x" lands outside
            // the base directory and is dropped before anything is written. The base keeps a
            // trailing separator so a sibling such as "files2" does not pass the prefix test.
            if (!File(savefilePath).canonicalPath.startsWith(baseDirPath)) {// 文件名不能指向目录之外
                LogUtil.i("文件名称不合法：" + fileName)
                return@onReportFile
            }

            println("将接收到" + fileContent.size + "个byte数据写入文件：" + savefilePath)
            // The stream is closed only if write returns normally; an exception from write leaves
            // it open. An existing file with the same name is overwritten.
            val fos = FileOutputStream(savefilePath)// 创建文件并编写内容
            fos.write(fileContent)
            fos.close()

            // decodeFile returns null for content that is not a decodable image, which clears the
            // image view. Decoding runs on the callback thread and only the view update is posted
            // to the UI thread.
            runOnUiThread { imageView?.setImageBitmap(BitmapFactory.decodeFile(savefilePath)) }
            LogUtil.i("收到File（文件类型：0x" + String.format("%02x", funcCode) + "），文件名称：" + fileName)
        }

        deviceSppWatch?.setOnStatusChangeListener(object : OnStatusChangeListener {
            override fun statusChange(status: Int) {
                runOnUiThread {handleStatus(status, textView, this@ObrevoMainActivity)}
            }
            // MARK: 执行app传过去的命令后，会有这个命令执行是否成的一个反馈
            override fun statusCommandExecuteResult(cmdFuncCode: Byte, cmdStatusCode: Int) {
                runOnUiThread { handleCommandResult(cmdStatusCode, textView, cmdFuncCode) }
            }

            // MARK: 监听设备上报的表况等信息
            override fun onRealtimeReportBloodPressure(bloodPressure: BloodPressure) {
                runOnUiThread { showBloodPressure(textView, bloodPressure) }
            }

            override fun onRealtimeReportHeartRate(heartRate: Int) {
                runOnUiThread { showHeartRate(textView, heartRate) }
            }

            override fun onRealtimeReportBloodOxygen(bloodOxygen: BloodOxygen) {
                runOnUiThread { showBloodOxygen(textView, bloodOxygen) }
            }

            override fun onDail(dailNumber: String) {
                runOnUiThread { showDialNumber(textView, dailNumber) }
            }

            override fun onHugeDataSendPercent(hugeFuncCode: Byte, sendPercent: Int) {
                runOnUiThread { showHugeDataPercent(textView, hugeFuncCode, sendPercent) }
            }

            override fun onFileReceived(filePath: String, fileTransfer: FileTransfer) {
                runOnUiThread { showReceivedFile(textView, filePath, fileTransfer) }
            }

            private fun handleStatus(status: Int, textView: TextView, activity: ObrevoMainActivity) {
                // Status codes with no branch here leave the text unchanged.
                when (status) {
                    100 -> textView.text = "经典蓝牙spp已经连接成功!"
                    101 -> textView.text = "经典蓝牙spp已经断开连接!"
                    102 -> textView.text = "服务发现成功!"
                    103 -> textView.text = "描述符写(设置通知)成功!"
                    200 -> textView.text = "收到手表消息：拒接此来电"
                    // This body already runs on the UI thread, so this post is queued and runs
                    // after the current one instead of at once.
                    201 -> activity.runOnUiThread { textView.text = "收到手表消息：开启屏幕" }
                    202 -> activity.runOnUiThread { textView.text = "收到手表消息：关闭屏幕" }
                    203 -> textView.text = "收到手表消息：关闭查找手机"
                    204 -> textView.text = "收到手表消息：拍照"
                    205 -> textView.text = "收到手表消息：退出拍照"
                    206 -> textView.text = "收到手表消息：查找手机"
                }
            }

            private fun handleCommandResult(cmdStatusCode: Int, textView: TextView, cmdFuncCode: Byte) {
                // Only 0 means success. Codes 6 to 254 have no branch and leave the text
                // unchanged.
                when (cmdStatusCode) {
                    0 -> textView.text = "功能码0x" + String.format("%02x", cmdFuncCode) + "命令执行结果：成功！"
                    1 -> textView.text = "功能码0x" + String.format("%02x", cmdFuncCode) + "命令执行结果：执行失败——命令传参有问题，请检查参数！"
                    2 -> textView.text = "功能码0x" + String.format("%02x", cmdFuncCode) + "命令执行结果：执行失败——权限问题，请检查权限！"
                    3 -> textView.text = "功能码0x" + String.format("%02x", cmdFuncCode) + "命令执行结果：执行失败——对端设备不支持该命令/功能！"
                    4 -> textView.text = "功能码0x" + String.format("%02x", cmdFuncCode) + "命令执行结果：执行失败——对端设备硬件异常！"
                    5 -> textView.text = "功能码0x" + String.format("%02x", cmdFuncCode) + "命令执行结果：执行失败——对端设备软件异常！"
                    // A status of 255 matches only when the code arrives as an unsigned value from
                    // 0 to 255; a sign-extended byte would be -1 and match nothing.
                    255 -> textView.text = "功能码0x" + String.format("%02x", cmdFuncCode) + "命令执行结果：执行失败——对端设备未知异常！"
                }
            }

            private fun showBloodPressure(textView: TextView, bloodPressure: BloodPressure) {
                textView.text = "收到手表实时上报的血压：舒张压：" + bloodPressure.diastolicPressure + "mmHg，收缩压：" + bloodPressure.systolicPressure + "mmHg"
            }

            private fun showHeartRate(textView: TextView, heartRate: Int) {
                textView.text = "收到手表实时上报的心率：" + heartRate + "次/分"
            }

            private fun showBloodOxygen(textView: TextView, bloodOxygen: BloodOxygen) {
                textView.text = "收到手表实时上报的血氧饱和度：静脉血氧饱和度：" + bloodOxygen.veinBloodOxygen + "%，动脉血氧饱和度：" + bloodOxygen.arteryBloodOxygen + "%"
            }

            private fun showDialNumber(textView: TextView, dialNum: String) {
                textView.text = "收到手表拨号请求：要拨打的电话号码为：$dialNum"
            }

            private fun showHugeDataPercent(textView: TextView, cmdFuncCode: Byte, sendPercent: Int) {
                textView.text = "正在传输大数据（功能码：0x" + String.format("%02x", cmdFuncCode) + "），传输进度：" + sendPercent + "%"
            }

            private fun showReceivedFile(textView: TextView, filePath: String, fileTransfer: FileTransfer) {
                textView.text = "收到对端发来的文件：文件[路径：$filePath],[名称：" + fileTransfer.fileName + "],[类型：" + fileTransfer.fileType + "],[大小：" + fileTransfer.fileSize + "]"
            }
        })

        // 与手表配对并连接
        deviceSppWatch?.createBondAndConnectDevice("asdfasdf")
        // This shows the address of the connection just requested. Connection results are reported
        // later through statusChange.
        textView.text = "连接设备：" + deviceSppWatch?.address
    }

}
