package com.obrevo.protocol.ui

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.obrevo.protocol.ble.spec.DeviceBleWatch
import com.obrevo.protocol.model.BloodOxygenModel
import com.obrevo.protocol.model.BloodPressureModel
import com.obrevo.protocol.model.ContinueSendInfoModel
import com.obrevo.protocol.model.WatchDeskTopModel
import com.obrevo.protocol.utils.DataTransformUtil
import com.obrevo.protocol.utils.LogUtil

// Click handlers that start blood pressure, blood oxygen, watch desktop and continued-send
// queries on the watch, and the callbacks that write each result into the screen text.
class ObrevoMainActivity : AppCompatActivity() {
    private val requestCode: Int
    private var deviceBleWatch: DeviceBleWatch? = null
    private var resultText = ""

    private fun onBloodPressureClick(textView: TextView) {
        // Clearing here keeps results from an earlier query out of the text. If deviceBleWatch is
        // null, no query starts and the screen is left unchanged.
        resultText = ""
        deviceBleWatch?.getBloodPressureInfo(
            0x15,
            0x05,
            0x03,
            0x06,
            0x15,
            0x05,
            0x04,
            0x0C
        ) { bloodPressureInfo: BloodPressureModel, isFinish ->
            LogUtil.i("bloodPressureInfo:$bloodPressureInfo  isFinish:$isFinish")
            // The callback can run several times before isFinish is true, so each result is
            // appended to resultText rather than replacing it. The whole accumulated text is shown
            // each time.
            resultText = "$resultText\n年月日时：${bloodPressureInfo.year}-${bloodPressureInfo.month}-${bloodPressureInfo.day}-${bloodPressureInfo.hour}, 检测间隔：${bloodPressureInfo.detectInterval}s, 其中："
            // 将血压结果信息设置到UI上
            bloodPressureInfo.bloodPressureList?.forEachIndexed { _, it ->
                resultText = "$resultText\n舒张压：${it.diastolicPressure},收缩压：${it.systolicPressure}"
            }
            // Setting the text goes through runOnUiThread because a TextView may only be changed
            // on the main thread, and this code does not assume which thread runs the callback.
            runOnUiThread {
                textView.text = resultText
            }
        }
    }

    private fun onBloodOxygenClick(textView: TextView) {
        resultText = ""
        deviceBleWatch?.getBloodOxygenInfo(
            0x15,
            0x05,
            0x03,
            0x06,
            0x15,
            0x05,
            0x04,
            0x0C
        ) { bloodOxygenInfo: BloodOxygenModel, isFinish ->
            LogUtil.i("bloodOxygenInfo:$bloodOxygenInfo  isFinish:$isFinish")
            // The same text is shared with the other handlers, so starting another query while
            // this one is still running mixes their output.
            resultText =
                "$resultText\n年月日时：${bloodOxygenInfo.year}-${bloodOxygenInfo.month}-${bloodOxygenInfo.day}-" +
                        "${bloodOxygenInfo.hour}, 检测间隔：${bloodOxygenInfo.detectInterval}s, 其中："
            // 将血氧结果信息设置到UI上
            bloodOxygenInfo.bloodOxygenList?.forEachIndexed { _, it ->
                resultText = "$resultText\n静脉血氧饱和度：${it.veinBloodOxygen},动脉血氧饱和度：${it.arteryBloodOxygen}"
            }
            runOnUiThread {
                textView.text = resultText
            }
        }
    }

    private fun onWatchDesktopClick(textView: TextView) {
        resultText = ""
        deviceBleWatch?.getWatchDesktopFeatureAndSetting { watchDesktop: WatchDeskTopModel, isFinish ->
            LogUtil.i("watchDesktop:$watchDesktop  isFinish:$isFinish")
            // 设置支持的特征相关数据
            val watchDeskTopSupportFeature = watchDesktop.watchDeskTopSupportFeature
            // Each field goes through ?., so a missing feature block prints "null" for every value
            // instead of throwing.
            resultText =
                "$resultText\n表盘支持的特征：\n" +
                        "表盘支持的风格个数：${watchDeskTopSupportFeature?.maxDestTopStyleNumber}；\n" +
                        "表盘支持的最大字体号：${watchDeskTopSupportFeature?.maxFontSize}；\n" +
                        "表盘支持的字体风格个数：${watchDeskTopSupportFeature?.maxFontStyleNumber}；\n" +
                        "表盘自带图片个数：${watchDeskTopSupportFeature?.maxSelfPictureNumber}；\n" +
                        "表盘支持的最大水平像素：${watchDeskTopSupportFeature?.maxHorizontalPixel}；\n" +
                        "表盘支持的最大垂直像素：${watchDeskTopSupportFeature?.maxVerticalPixel}；\n" +
                        "表盘支持的最大图片大小：${watchDeskTopSupportFeature?.maxPictureSize}byte；\n" +
                        "表盘支持的图片格式：${watchDeskTopSupportFeature?.supportPictureFormatsType?.let { DataTransformUtil.toHEXString(it) }}；"
            // 设置当前使用的表盘
            val watchDeskTopSetting = watchDesktop.watchDeskTopSetting
            // The settings block is appended after the features, so both sections appear together
            // in one pass of the callback.
            resultText =
                "$resultText\n表盘当前的设置：\n" +
                        "表盘当前风格序号：${watchDeskTopSetting?.curDestTopStyleIndex}；\n" +
                        "表盘当前字体号：${watchDeskTopSetting?.curFontSize}；\n" +
                        "表盘当前字体风格序号：${watchDeskTopSetting?.curFontStyleIndex}；\n" +
                        "表盘当前使用的自带图片序号：${watchDeskTopSetting?.curSelfPictureIndex}；\n" +
                        "表盘当前图片的水平像素：${watchDeskTopSetting?.curHorizontalPixel}；\n" +
                        "表盘当前图片的垂直像素：${watchDeskTopSetting?.curVerticalPixel}；\n" +
                        "表盘当前图片大小：${watchDeskTopSetting?.curPictureSize}byte；\n" +
                        "表盘当前图片格式：${watchDeskTopSetting?.curPictureFormatType}；"
            runOnUiThread {
                textView.text = resultText
            }
        }
    }

    // 获取断点续传信息
    private fun onContinueSendInfoClick(textView: TextView) {
        resultText = ""
        deviceBleWatch?.getContinueSendInfo(0X70) { continueSendInfoModel: ContinueSendInfoModel, isFinish ->
            LogUtil.i("getContinueSendInfo :$continueSendInfoModel, isFinish is $isFinish")
            // Unlike the other handlers, this assigns instead of appending, so only the latest
            // result is shown.
            resultText =
                "获取断点续传信息：\n" +
                        "续传功能码(十六进制)：0x${String.format("%02x", continueSendInfoModel.functionCode)}；\n" +
                        "完整数据包大小（如果是文件，则是文件大小）：${continueSendInfoModel.wholeDataSize}；\n" +
                        "已接收的数据大小：${continueSendInfoModel.receivedDataSize}；"
            runOnUiThread {
                textView.text = resultText
            }
        }
    }

}
