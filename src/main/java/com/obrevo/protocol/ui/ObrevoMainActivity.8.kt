package com.obrevo.protocol.ui

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.obrevo.protocol.ble.spec.DeviceBleWatch
import com.obrevo.protocol.model.StepModel
import com.obrevo.protocol.utils.LogUtil

// Handlers that query the connected watch for its features, model, firmware version,
// battery level and step data, and show each answer in a text view.
class ObrevoMainActivity : AppCompatActivity() {

    /**
     * Every handler checks this for null, so it can stay unset until a watch is connected.
     */
    var bleWatch: DeviceBleWatch? = null

    val statusCode = 0

    var stepText = ""

    companion object {
        @JvmStatic
        fun showFeatureSupport(activity: ObrevoMainActivity, textView: TextView, token: View) {
            // With no watch set, bleWatch is null and nothing happens: no request, no log and no
            // change to the text view.
            activity.bleWatch?.getFeatureSupportInfo() {
                LogUtil.i("getFeatureSupportInfo :" + it)
                // The result arrives in a callback, and views may only be changed on the main
                // thread, so the text is set through runOnUiThread.
                activity.runOnUiThread {
                    val builder = StringBuilder()
                    builder.append("手表支持的特征：" + "\n")
                        .append("是否支持读取型号：${it.isSupportReadModel}；" + "\n")
                        .append("是否支持读取固件版本号：${it.isSupportReadVersion}；" + "\n")
                        .append("是否支持读取电池电量：${it.isSupportReadBattery}；" + "\n")
                        .append("是否支持读取步数据：${it.isSupportReadStep}；" + "\n")
                        .append("是否支持读取运动数据：${it.isSupportReadSports}；" + "\n")
                        .append("是否支持读取心率：${it.isSupportReadHeartRate}；" + "\n")
                        .append("是否支持读取设置数据：${it.isSupportReadSettings}；" + "\n")
                        .append("是否支持读取睡眠数据：${it.isSupportReadSleep}；" + "\n")
                        .append("是否支持开关屏幕：${it.isSupportTurnScreenOnOff}；" + "\n")
                        .append("是否支持关闭查找手机：${it.isSupportCloseFindPhone}；" + "\n")
                        .append("是否支持拍照：${it.isSupportTakePicture}；" + "\n")
                        .append("是否支持退出拍照：${it.isSupportExitTakePicture}；" + "\n")
                        .append("是否支持添加联系人：${it.isSupportAddContactor}；" + "\n")
                        .append("是否支持删除联系人：${it.isSupportDeleteContactor}；" + "\n")
                        .append("是否支持设置女性生理周期：${it.isSupportSetFemalePhysiologyPeriod}；" + "\n")
                        .append("是否支持设置气象数据：${it.isSupportSetMeteorologicalData}；" + "\n")
                        .append("是否支持设置天气数据：${it.isSupportSetWeatherData}；" + "\n")
                        .append("是否支持设置运动目标：${it.isSupportSetSportTarget}；" + "\n")
                        .append("是否支持设置单位：${it.isSupportSetUnit}；" + "\n")
                        .append("是否支持设置手势开关：${it.isSupportSetGesture}；" + "\n")
                        .append("是否支持设置提醒模式：${it.isSupportSetRemindMode}；" + "\n")
                        .append("是否支持设置时间：${it.isSupportSetTime}；" + "\n")
                        .append("是否支持设置语言：${it.isSupportSetLanguage}；" + "\n")
                        .append("是否支持设置心率检测：${it.isSupportSetHeartRateDetect}；" + "\n")
                        .append("是否支持设置抬腕亮屏：${it.isSupportSetRaiseWristScreenOn}；" + "\n")
                        .append("是否支持查找设备：${it.isSupportFindDevice}；" + "\n")
                        .append("是否支持发送app提醒：${it.isSupportSendAPPRemind}；" + "\n")
                        .append("是否支持发送来电提醒：${it.isSupportSendCallRemind}；" + "\n")
                        .append("是否支持来电拒接：${it.isSupportPhoneReject}；" + "\n")
                        .append("是否支持设置勿扰模式：${it.isSupportSetDoNotDisturb}；" + "\n")
                        .append("是否支持设置用户信息：${it.isSupportSetUserInfo}；" + "\n")
                        .append("是否支持设置喝水提醒：${it.isSupportSetDrinkRemind}；" + "\n")
                        .append("是否支持设置久坐提醒：${it.isSupportSetSedentaryRemind}；" + "\n")
                        .append("是否支持设置表盘：${it.isSupportSetWatchDesktop}；" + "\n")
                        .append("是否支持设置闹钟：${it.isSupportSetAlarmClock}；" + "\n")
                        .append("支持设置的最大闹钟个数：${it.alarmClockMaxNum}；" + "\n")
                        .append("是否支持实时上报心率：${it.isSupportRealtimeReportHeartRate}；" + "\n")
                        .append("是否支持上报执行失败消息：${it.isSupportReportExecuteResult}；" + "\n")
                        .append("是否支持查找手机：${it.isSupportFindPhone}；" + "\n")
                        .append("是否支持读血压：${it.isSupportReadBloodPressure}；" + "\n")
                        .append("是否支持读血氧：${it.isSupportReadBloodOxygenSaturation}；" + "\n")
                        .append("是否支持设置血压检测：${it.isSupportSetBloodPressureDetect}；" + "\n")
                        .append("是否支持设置血氧检测：${it.isSupportSetBloodOxygenSaturationDetect}；" + "\n")
                        .append("是否支持实时上报血压：${it.isSupportRealtimeReportBloodPressure}；" + "\n")
                        .append("是否支持实时上报血氧：${it.isSupportRealtimeReportBloodOxygenSaturation}；" + "\n")
                        .append("是否支持拨号：${it.isSupportDial}；" + "\n")
                        .append("是否支持读表盘特征和设置：${it.isSupportReadWatchDesktop}；" + "\n")
                        .append("是否支持恢复出差设置：${it.isSupportRestoreFactory}；" + "\n")
                        .append("是否支持设置表盘背景图片：${it.isSupportSetBackgroundPicture}；" + "\n")
                        .append("是否支持读取断点续传信息：${it.isSupportGetContinueSendInfo}；" + "\n")
                        .append("是否支持读取手表联系人：${it.isSupportGetContactorInfo}；" + "\n")
                        .append("是否支持读取对端支持的最大MTU：${it.isSupportGetMAXMTU}；")
                    // All features are built into one string and set once, rather than appending
                    // to the view line by line.
                    textView.text = builder.toString()
                }
            }
        }

        @JvmStatic
        fun showModelInfo(activity: ObrevoMainActivity, textView: TextView, token: View) {
            activity.bleWatch?.getModelInfo {
                LogUtil.i("getModelInfo: ${it}")
                activity.runOnUiThread {
                    textView.text = "设备型号为：${it}"
                }
            }
        }

        @JvmStatic
        fun showVersionInfo(activity: ObrevoMainActivity, textView: TextView, token: View) {
            activity.bleWatch?.getVersionInfo {
                LogUtil.i("getVersionInfo: ${it}")
                activity.runOnUiThread {
                    textView.text = "设备当前固件版本为：${it}"
                }
            }
        }

        @JvmStatic
        fun showBatteryInfo(activity: ObrevoMainActivity, textView: TextView, token: View) {
            activity.bleWatch?.getBatteryInfo() {
                // The percent sign is added here and in the view text, so the callback value is
                // shown as a bare number.
                LogUtil.i("getBatteryInfo: ${it}%")
                activity.runOnUiThread {
                    textView.text = "设备当前剩余电量为：${it}%"
                }
            }
        }

        @JvmStatic
        fun showStepInfo(activity: ObrevoMainActivity, textView: TextView, token: View) {
            // This runs before the request is sent, so the text is prepared before the first
            // record arrives.
            activity.appendText("")
            // The eight range arguments are fixed literals, so every tap asks for the same period.
            // Changing the query means editing these values in place.
            activity.bleWatch?.getStepInfo(21,
                6,
                6,
                0,
                21,
                6,
                8,
                23) { stepModel: StepModel, isFinish: Boolean ->
                LogUtil.i("stepInfo:" + stepModel + "  isFinish:" + isFinish)
                // The callback may fire several times, with isFinish false until the last record.
                // Each record is therefore added to the text on the UI thread, not only the final
                // one.
                activity.runOnUiThread {
                    // The new record is built on top of the current stepText. If stepText were not
                    // reset first, records from an earlier query would stay in front of the new
                    // ones.
                    activity.appendText(
                        activity.stepText + "\n" + "年月日时：${stepModel.year}-${stepModel.month}-${stepModel.day}-${stepModel.hour}," +
                                "走路步数：${stepModel.walkStep}，走路时长：${stepModel.walkMinuter}min；," +
                                "跑步步数：${stepModel.runStep}，跑步时长：${stepModel.runMinuter}min；")
                    // The view shows the whole stepText after each record, not just the newest
                    // line, so it grows as data comes in.
                    textView.text = activity.stepText
                }
            }
        }
    }
}
