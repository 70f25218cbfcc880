package com.obrevo.protocol.ui

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.obrevo.protocol.ble.spec.DeviceBleWatch
import com.obrevo.protocol.model.HeartRateModel
import com.obrevo.protocol.model.SettingDataModel
import com.obrevo.protocol.model.SleepModel
import com.obrevo.protocol.model.SportModel
import com.obrevo.protocol.utils.LogUtil
import kotlin.jvm.functions.Function2

class ObrevoMainActivity : AppCompatActivity() {

    /**
     * Set once to 0x01 and never changed; what it is matched against is not shown in this file.
     */
    @JvmField
    val requestCode: Int = 0x01 //request code

    @JvmField
    var logText: String = ""

    @JvmField
    var bleWatch: DeviceBleWatch? = null

    companion object {

        @JvmStatic
        fun onSportInfoClick(
            activity: ObrevoMainActivity,
            textLog: TextView,
            view: View?
        ) {
            // Appending an empty message first marks the start of a new request before any
            // callback runs.
            activity.appendMessage("")
            // The eight numbers are passed straight to getSportInfo as given; they match the
            // two-digit year, month, day, hour groups shown in the output below, but their meaning
            // is set by DeviceBleWatch. With no bleWatch nothing is requested and only the empty
            // message is appended.
            activity.bleWatch?.getSportInfo(
                21,
                5,
                3,
                6,
                21,
                5,
                5,
                18,
                object : Function2<SportModel, Boolean, Unit> {

                    fun onSportInfo(sportInfo: SportModel, isFinish: Boolean) {
                        LogUtil.i("sportInfo:$sportInfo  isFinish:$isFinish")
                        // The callback may arrive off the UI thread, so all formatting and the
                        // TextView write are moved onto it; LogUtil is called first, on the
                        // calling thread.
                        activity.runOnUiThread {
                            showSportInfo(activity, sportInfo, textLog)
                        }
                    }

                    private fun showSportInfo(
                        activity: ObrevoMainActivity,
                        sportInfo: SportModel,
                        log: TextView
                    ) {

                        // Each append passes logText plus a new line, so whatever appendMessage
                        // keeps, logText must already hold the text so far; these calls must stay
                        // in this order to keep the line order.
                        activity.appendMessage(
                            activity.logText +
                                    "\n年月日时：${sportInfo.year}-${sportInfo.month}-${sportInfo.day}-${sportInfo.hour}:${sportInfo.minute}:${sportInfo.second}"
                        )

                        activity.appendMessage(
                            activity.logText +
                                    "\n运动持续时长：${sportInfo.sportDuration}；运动类型：${sportInfo.sportType}"
                        )

                        // Zero means "not reported" here, so a real zero distance, speed, calorie
                        // or step count is never shown; the same test guards the next three single
                        // fields.
                        if (sportInfo.sportDistance != 0) {
                            activity.appendMessage(
                                activity.logText +
                                        "\n运动距离：${sportInfo.sportDistance}；"
                            )
                        }

                        if (sportInfo.sportSpeed != 0) {
                            activity.appendMessage(
                                activity.logText +
                                        "\n运动速度：${sportInfo.sportSpeed}；"
                            )
                        }

                        if (sportInfo.sportCalorie != 0) {
                            activity.appendMessage(
                                activity.logText +
                                        "\n运动消耗卡路里：${sportInfo.sportCalorie}；"
                            )
                        }

                        if (sportInfo.sportStep != 0) {
                            activity.appendMessage(
                                activity.logText +
                                        "\n运动步数：${sportInfo.sportStep}；"
                            )
                        }

                        // The three stride values are shown or hidden as a group: if any one is
                        // nonzero, all three print, including any that are zero.
                        if (sportInfo.maxStride != 0 || sportInfo.minStride != 0 || sportInfo.avgStride != 0) {
                            activity.appendMessage(activity.logText + "\n最大跨步步幅：${sportInfo.maxStride}cm；")
                            activity.appendMessage(activity.logText + "\n最小跨步步幅：${sportInfo.minStride}cm；")
                            activity.appendMessage(activity.logText + "\n平均跨步步幅：${sportInfo.avgStride}cm；")
                        }

                        // Heart rate min, max and average are printed together once any one of
                        // them is nonzero, the same rule as the stride group.
                        if (sportInfo.maxHeartRate != 0 || sportInfo.minHeartRate != 0 || sportInfo.avgHeartRate != 0) {
                            activity.appendMessage(activity.logText + "\n最大心率：${sportInfo.maxHeartRate}次/分；")
                            activity.appendMessage(activity.logText + "\n最小心率：${sportInfo.minHeartRate}次/分；")
                            activity.appendMessage(activity.logText + "\n平均心率：${sportInfo.avgHeartRate}次/分；")
                        }

                        if (sportInfo.maxFrequency != 0 || sportInfo.minFrequency != 0 || sportInfo.avgFrequency != 0) {
                            activity.appendMessage(activity.logText + "\n最大频率：${sportInfo.maxFrequency}次/分；")
                            activity.appendMessage(activity.logText + "\n最小频率：${sportInfo.minFrequency}次/分；")
                            activity.appendMessage(activity.logText + "\n平均频率：${sportInfo.avgFrequency}次/分；")
                        }

                        // Pace is labelled and printed in centimetres like stride; the group
                        // prints only when at least one of the three values is nonzero.
                        if (sportInfo.maxPace != 0 || sportInfo.minPace != 0 || sportInfo.avgPace != 0) {
                            activity.appendMessage(activity.logText + "\n最大走路步幅：${sportInfo.maxPace}cm；")
                            activity.appendMessage(activity.logText + "\n最小走路步幅：${sportInfo.minPace}cm；")
                            activity.appendMessage(activity.logText + "\n平均走路步幅：${sportInfo.avgPace}cm；")
                        }

                        // This runs inside runOnUiThread (see onSportInfo), so the TextView is
                        // written from the UI thread after every field for this record is
                        // appended.
                        log.text = activity.logText
                    }

                    override fun invoke(p1: SportModel, p2: Boolean) {
                        onSportInfo(p1, p2)
                    }
                })
        }

        @JvmStatic
        fun onHeartRateClick(
            activity: ObrevoMainActivity,
            text: TextView,
            view: View?
        ) {
            activity.appendMessage("")
            // Called once per record, so the TextView is refreshed after each record and isFinish
            // is only logged, never used to stop or clear output.
            activity.bleWatch?.getHeartRateInfo(
                21,
                5,
                3,
                6,
                21,
                5,
                4,
                12,
                object : Function2<HeartRateModel, Boolean, Unit> {
                    fun onHeartRateInfo(heartRateInfo: HeartRateModel, isFinish: Boolean) {
                        LogUtil.i("heartRateInfo:$heartRateInfo  isFinish:$isFinish")
                        // Unlike the sport callback, the text here is built on the callback's
                        // thread, and only the TextView write at the end is posted to the UI
                        // thread.
                        activity.appendMessage(
                            activity.logText +
                                    "\n年月日时：${heartRateInfo.year}-${heartRateInfo.month}-${heartRateInfo.day}-${heartRateInfo.hour}," +
                                    "检测间隔：${heartRateInfo.detectInterval}s," +
                                    "具体心率："
                        )

                        // A null heartRateList skips the values but still shows the header line;
                        // each value is widened with toInt() and put on its own line followed by a
                        // comma.
                        heartRateInfo.heartRateList?.let {
                            for (i in 0 until it.size) {
                                activity.appendMessage(activity.logText + '\n' + "${it[i].toInt()}" + ',')
                            }
                        }

                        // Only the final TextView write needs the UI thread; the logText built
                        // above is read there when the posted block runs.
                        activity.runOnUiThread {
                            text.text = activity.logText
                        }
                    }

                    override fun invoke(p1: HeartRateModel, p2: Boolean) {
                        onHeartRateInfo(p1, p2)
                    }
                })
        }

        @JvmStatic
        fun onSettingDataClick(
            activity: ObrevoMainActivity,
            text: TextView,
            view: View?
        ) {
            activity.appendMessage("")
            LogUtil.i("set btn_getSettingData !")
            activity.bleWatch?.getSettingData(object :
                Function2<SettingDataModel, Boolean, Unit> {
                // isFinish is only written to the log; every call appends its whole block again,
                // no matter whether it is the last one.
                fun onSettingData(settingDataInfo: SettingDataModel, isFinish: Boolean) {
                    LogUtil.i("settingDataInfo:$settingDataInfo  isFinish:$isFinish")
                    // This header is appended without logText in front of it, unlike every later
                    // line in this callback.
                    activity.appendMessage("读取对端的设置数据：")

                    var i = 0
                    // The count fields decide how many entries are read; if femalePhysCycNumber is
                    // larger than the list, get(i) goes past the end, while a null list prints
                    // "null" for every index.
                    while (i < settingDataInfo.femalePhysCycNumber) {
                        LogUtil.i("settingDataInfo femalePhys $i:" + settingDataInfo.femalePhysCycList?.get(i) + "  isFinish:" + isFinish)
                        activity.appendMessage(activity.logText + "\n第${i}个女性生理周期设置：" + settingDataInfo.femalePhysCycList?.get(i))
                        i++
                    }

                    i = 0
                    // The alarm loop follows the same rule: alarmClockNumber, not the list size,
                    // bounds the index.
                    while (i < settingDataInfo.alarmClockNumber) {
                        LogUtil.i("settingDataInfo alarmClock $i :" + settingDataInfo.alarmClockList?.get(i) + "  isFinish:" + isFinish)
                        activity.appendMessage(activity.logText + "\n第${i}个闹钟设置：" + settingDataInfo.alarmClockList?.get(i))
                        i++
                    }

                    i = 0
                    // sportTargetNumber bounds the index for sportTargetList in the same way.
                    while (i < settingDataInfo.sportTargetNumber) {
                        LogUtil.i("settingDataInfo sportTarget $i :" + settingDataInfo.sportTargetList?.get(i) + "  isFinish:" + isFinish)
                        activity.appendMessage(activity.logText + "\n第${i}个运动目标设置：" + settingDataInfo.sportTargetList?.get(i))
                        i++
                    }

                    LogUtil.i("settingDataInfo unitSetting: " + settingDataInfo.unitSetting + "  isFinish:" + isFinish)
                    // Every single setting is always logged, null included, but it is added to the
                    // screen text only when it is present.
                    if (settingDataInfo.unitSetting != null) {
                        activity.appendMessage(activity.logText + "\n单位设置：" + settingDataInfo.unitSetting)
                    }

                    LogUtil.i("settingDataInfo gestureSetting: " + settingDataInfo.gestureSetting + "  isFinish:" + isFinish)
                    if (settingDataInfo.gestureSetting != null) {
                        activity.appendMessage(activity.logText + "\n手势设置：" + settingDataInfo.gestureSetting)
                    }

                    LogUtil.i("settingDataInfo remindMode: " + settingDataInfo.remindMode + "  isFinish:" + isFinish)
                    if (settingDataInfo.remindMode != null) {
                        activity.appendMessage(activity.logText + "\n提醒模式设置：" + settingDataInfo.remindMode)
                    }

                    LogUtil.i("settingDataInfo heartRateDetectSetting: " + settingDataInfo.heartRateDetectSetting + "  isFinish:" + isFinish)
                    if (settingDataInfo.heartRateDetectSetting != null) {
                        activity.appendMessage(activity.logText + "\n心率检测设置：" + settingDataInfo.heartRateDetectSetting)
                    }

                    LogUtil.i("settingDataInfo raiseWristScreenOnSetting: " + settingDataInfo.raiseWristScreenOnSetting + "  isFinish:" + isFinish)

                    if (settingDataInfo.raiseWristScreenOnSetting != null) {
                        activity.appendMessage(activity.logText + "\n抬腕亮屏设置：" + settingDataInfo.raiseWristScreenOnSetting)
                    }
                    LogUtil.i("settingDataInfo bloodPressureDetectSetting: " + settingDataInfo.bloodPressureDetectSetting + "  isFinish:" + isFinish)

                    if (settingDataInfo.bloodPressureDetectSetting != null) {
                        activity.appendMessage(activity.logText + "\n血压检测设置：" + settingDataInfo.bloodPressureDetectSetting)
                    }
                    LogUtil.i("settingDataInfo doNotDisturbSetting: " + settingDataInfo.doNotDisturbSetting + "  isFinish:" + isFinish)

                    if (settingDataInfo.doNotDisturbSetting != null) {
                        activity.appendMessage(activity.logText + "\n勿扰模式设置：" + settingDataInfo.doNotDisturbSetting)
                    }
                    LogUtil.i("settingDataInfo userInfo: " + settingDataInfo.userInfo + "  isFinish:" + isFinish)

                    if (settingDataInfo.userInfo != null) {
                        activity.appendMessage(activity.logText + "\n用户信息设置：" + settingDataInfo.userInfo)
                    }

                    LogUtil.i("settingDataInfo drinkRemind: " + settingDataInfo.drinkRemind + "  isFinish:" + isFinish)

                    if (settingDataInfo.drinkRemind != null) {
                        activity.appendMessage(activity.logText + "\n喝水提醒设置：" + settingDataInfo.drinkRemind)
                    }
                    LogUtil.i("settingDataInfo sedentaryRemind: " + settingDataInfo.sedentaryRemind + "  isFinish:" + isFinish)

                    if (settingDataInfo.sedentaryRemind != null) {
                        activity.appendMessage(activity.logText + "\n久坐提醒设置：" + settingDataInfo.sedentaryRemind)
                    }
                    LogUtil.i("settingDataInfo bloodOxygenDetectSetting: " + settingDataInfo.bloodOxygenDetectSetting + "  isFinish:" + isFinish)

                    if (settingDataInfo.bloodOxygenDetectSetting != null) {
                        activity.appendMessage(activity.logText + "\n血氧检测设置：" + settingDataInfo.bloodOxygenDetectSetting)
                    }

                    activity.runOnUiThread {
                        text.text = activity.logText
                    }
                }

                override fun invoke(p1: SettingDataModel, p2: Boolean) {
                    onSettingData(p1, p2)
                }
            })
        }

        @JvmStatic
        fun onSleepInfoClick(
            activity: ObrevoMainActivity,
            text: TextView,
            view: View?
        ) {
            activity.appendMessage("")
            // The sleep request takes eight numbers in the same layout as the sport and heart rate
            // requests, with a different range.
            activity.bleWatch?.getSleepInfo(
                21,
                5,
                3,
                20,
                21,
                5,
                4,
                10,
                object : Function2<SleepModel, Boolean, Unit> {
                    fun onSleepInfo(sleepInfo: SleepModel, isFinish: Boolean) {
                        LogUtil.i("sleepInfo:$sleepInfo  isFinish:$isFinish")
                        // Duration is labelled in seconds; each record adds one line holding its
                        // start time and sleepStatus.
                        activity.appendMessage(
                            activity.logText +
                                    "\n年月日时分秒：${sleepInfo.year}-${sleepInfo.month}-${sleepInfo.day}-${sleepInfo.hour}:${sleepInfo.minute}:${sleepInfo.second}," +
                                    "持续时间：${sleepInfo.duration}s, 睡眠状态：${sleepInfo.sleepStatus}"
                        )

                        activity.runOnUiThread {
                            text.text = activity.logText
                        }
                    }

                    override fun invoke(p1: SleepModel, p2: Boolean) {
                        onSleepInfo(p1, p2)
                    }
                })
        }
    }

}
