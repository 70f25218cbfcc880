package com.obrevo.protocol.ui

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.obrevo.protocol.model.Contactor
import com.obrevo.protocol.utils.LogUtil

class ObrevoMainActivity : AppCompatActivity() {

    // Button handlers: each one calls a watch interface, logs the result and refreshes the log view.
    companion object {
        fun readContactorInfoClick(main: ObrevoMainActivity, tvLog: TextView, v: View?) {
            main.appendLog("读取手表联系人信息：")

            // The callback runs once per reported contact, so each call appends one line; isFinish
            // is only logged and does not stop or change the output. A null bleWatch skips the
            // request with no failure message, leaving only the header line.
            main.bleWatch?.getContactorInfo { model, isFinish ->
                LogUtil.i("getContactorInfo :$model, isFinish is $isFinish")
                main.appendLog(
                    "${main.logText}\n${model.contactor?.phoneNumber}    ${model.contactor?.name}    ${model.contactor?.index}"
                )

                // Android views may only be touched on the main thread. runOnUiThread makes this
                // safe whichever thread the watch callback arrives on.
                main.runOnUiThread {
                    tvLog.text = main.logText
                }
            }
        }

        /**
         * This and the other show*Result helpers copy the accumulated logText into the view. They
         * must run on the main thread.
         */
        fun showScreenOnResult(tvLog: TextView, main: ObrevoMainActivity) {
            tvLog.text = main.logText
        }

        fun screenOnClick(main: ObrevoMainActivity, tvLog: TextView, v: View) {
            main.appendLog("")
            LogUtil.i("set watch screen on !")

            // Elvis to false turns a missing bleWatch into the same failure message as a rejected
            // call.
            val isSuccess = main.bleWatch?.setScreenOn(true) ?: false
            if (isSuccess) {
                main.appendLog("调用点亮屏幕接口成功")
            } else {
                main.appendLog("调用点亮屏幕接口失败")
            }

            // The result is appended before posting, so the view shows the message for this click.
            main.runOnUiThread {
                showScreenOnResult(tvLog, main)
            }
        }

        fun showAddContactorResult(tvLog: TextView, main: ObrevoMainActivity) {
            tvLog.text = main.logText
        }

        fun addContactorClick(main: ObrevoMainActivity, tvLog: TextView, v: View) {
            main.appendLog("")
            LogUtil.i("set btn_addContactor !")

            // The indexes run 0, 1, 2 in list order, matching the numbers echoed in the success
            // message. Keep both in step if the sample data changes.
            val dataList: MutableList<Contactor> = mutableListOf()
            val dataModel1 = Contactor("18611223344", "Tom", 0)
            val dataModel2 = Contactor("12345", "Sherry", 1)
            val dataModel3 = Contactor("073654321", "Jerry", 2)
            dataList.add(dataModel1)
            dataList.add(dataModel2)
            dataList.add(dataModel3)

            // toList() hands over a read-only copy, so the interface does not receive the mutable
            // list.
            val isSuccess = main.bleWatch?.addContactor(dataList.toList()) ?: false
            if (isSuccess) {
                main.appendLog("调用添加联系人接口成功\n添加号码：\n18611223344,Tom,0;\n12345,Sherry,1;\n073654321,Jerry,2")
            } else {
                main.appendLog("调用添加联系人接口失败")
            }

            main.runOnUiThread {
                showAddContactorResult(tvLog, main)
            }
        }

        fun showDeleteContactorResult(tvLog: TextView, main: ObrevoMainActivity) {
            tvLog.text = main.logText
        }

        fun deleteContactorClick(main: ObrevoMainActivity, tvLog: TextView, v: View) {
            main.appendLog("")
            LogUtil.i("set btn_delContactor !")

            // The result is Boolean?, null when bleWatch is null. Comparing with true sends both
            // null and false to the failure branch.
            val isSuccess = main.bleWatch?.deleteContactor("18611223344")
            if (isSuccess == true) {
                main.appendLog("调用删除联系人接口成功\n删除号码：18611223344")
            } else {
                main.appendLog("调用删除联系人接口失败")
            }

            main.runOnUiThread {
                showDeleteContactorResult(tvLog, main)
            }
        }

        fun showFemaleCycleResult(tvLog: TextView, main: ObrevoMainActivity) {
            tvLog.text = main.logText
        }

        fun femaleCycleClick(main: ObrevoMainActivity, tvLog: TextView, v: View) {
            main.appendLog("")
            LogUtil.i("set btn_FemalePhysiologicalCycle !")

            // The three calls are independent. A failure in one is logged, and the next still
            // runs. The year is two digits, so 21 is echoed as "21-5-3".
            val resultStart = main.bleWatch?.setFemalePhysiologicalCycle(
                0x00.toByte(),
                21,
                5,
                3,
                21,
                5,
                7
            )
            if (resultStart == true) {
                main.appendLog("调用设置女性生理周期接口成功\n设置经期：21-5-3 ~ 21-5-7")
            } else {
                main.appendLog("${main.logText}\n调用设置女性生理周期（经期）接口失败")
            }

            // The failure branches here and below prepend logText to the new text, unlike the
            // first success branch.
            val resultSafe = main.bleWatch?.setFemalePhysiologicalCycle(
                0x00.toByte(),
                21,
                5,
                8,
                21,
                5,
                15
            )
            if (resultSafe == true) {
                main.appendLog("${main.logText}\n调用设置女性生理周期接口成功\n设置安全期：21-5-8 ~ 21-5-15")
            } else {
                main.appendLog("${main.logText}\n调用设置女性生理周期（安全期）接口失败")
            }

            val resultOvulation = main.bleWatch?.setFemalePhysiologicalCycle(
                0x00.toByte(),
                21,
                5,
                1,
                21,
                5,
                11
            )
            if (resultOvulation == true) {
                main.appendLog("${main.logText}\n调用设置女性生理周期接口成功\n设置排卵期：21-5-1 ~ 21-5-11")
            } else {
                main.appendLog("${main.logText}\n调用设置女性生理周期（排卵期）接口失败")
            }

            main.runOnUiThread {
                showFemaleCycleResult(tvLog, main)
            }
        }

        fun showMeteorologyResult(tvLog: TextView, main: ObrevoMainActivity) {
            tvLog.text = main.logText
        }

        fun meteorologyClick(main: ObrevoMainActivity, tvLog: TextView, v: View) {
            main.appendLog("")
            LogUtil.i("set btn_setMeteorology !")

            // The success text reports airPressure as hPa and seaLevel as metres. Update it if
            // these values change.
            val isSuccess =
                main.bleWatch?.setMeteorology(
                    airPressureUnit = 0x02.toByte(),
                    airPressure = 1013,
                    seaLevel = 120
                )
            if (isSuccess == true) {
                main.appendLog("调用设置气象数据接口成功\n气压：1013hpa ，海拔：120m")
            } else {
                main.appendLog("调用设置气象数据接口失败")
            }

            main.runOnUiThread {
                showMeteorologyResult(tvLog, main)
            }
        }

        fun showWeatherResult(tvLog: TextView, main: ObrevoMainActivity) {
            tvLog.text = main.logText
        }

        fun weatherClick(main: ObrevoMainActivity, tvLog: TextView, v: View) {
            main.appendLog("")
            LogUtil.i("set btn_setWeather Int.SIZE_BYTES is ${Int.SIZE_BYTES}!")

            // The success text describes weatherInfo 0x00 as sunny and the temperatures in °C.
            val isSuccess =
                main.bleWatch?.setWeather(
                    weatherInfo = 0x00.toByte(),
                    lowestTemperature = 20,
                    highestTemperature = 28,
                    currentlyTemperature = 25
                )

            if (isSuccess == true) {
                main.appendLog("调用设置天气数据接口成功\n天气：晴天，最小温度20℃，最大温度28℃，当前温度25℃")
            } else {
                main.appendLog("调用设置天气数据接口失败")
            }

            main.runOnUiThread {
                showWeatherResult(tvLog, main)
            }
        }

        fun showSportTargetResult(tvLog: TextView, main: ObrevoMainActivity) {
            tvLog.text = main.logText
        }

        fun sportTargetClick(main: ObrevoMainActivity, tvLog: TextView, v: View) {
            main.appendLog("")
            LogUtil.i("set btn_setWeather Int.SIZE_BYTES is ${Int.SIZE_BYTES}!")

            // The success text describes targetSportMode 0 as running.
            val isSuccess =
                main.bleWatch?.setSportTarget(
                    targetSportMode = 0,
                    targetStepCount = 3500
                )

            if (isSuccess == true) {
                main.appendLog("调用设置运动目标接口成功\n运动类型：跑步，步数据：3500步")
            } else {
                main.appendLog("调用设置运动目标接口失败")
            }

            main.runOnUiThread {
                showSportTargetResult(tvLog, main)
            }
        }

        fun showUnitResult(tvLog: TextView, main: ObrevoMainActivity) {
            tvLog.text = main.logText
        }

        fun unitClick(main: ObrevoMainActivity, tvLog: TextView, v: View) {
            main.appendLog("")
            LogUtil.i("set btn_setUnit Int.SIZE_BYTES is ${Int.SIZE_BYTES}!")

            // (-0x01).toByte() has the same bit pattern as 0xFF.toByte(). The success text reports
            // those fields as unchanged, 0x00 as Celsius, pressure 0x01 as kPa and time 0x01 as
            // 12-hour.
            val isSuccess =
                main.bleWatch?.setUnit(
                    lengthUnit = (-0x01).toByte(),
                    thermodynamicUnit = 0x00.toByte(),
                    pressureUnit = 0x01.toByte(),
                    weightUnit = (-0x01).toByte(),
                    timeUnit = 0x01.toByte(),
                    speedUnit = (-0x01).toByte()
                )

            if (isSuccess == true) {
                main.appendLog("调用设置单位接口成功\n长度单位：不变；温度单位：摄氏度；压力单位：千帕；重量单位：不变；时间单位：12小时制；速度单位：不变")
            } else {
                main.appendLog("调用设置单位接口失败")
            }

            main.runOnUiThread {
                showUnitResult(tvLog, main)
            }
        }

        fun showGestureResult(tvLog: TextView, main: ObrevoMainActivity) {
            tvLog.text = main.logText
        }

        fun gestureSwitchClick(main: ObrevoMainActivity, tvLog: TextView, v: View) {
            main.appendLog("")
            LogUtil.i("set btn_setGestureSwitch !")

            // The success text reports 0xFF as leaving wrist-raise unchanged and 0x01 as turning
            // the drinking reminder on.
            val isSuccess =
                main.bleWatch?.setGestureSwitch(
                    gestureBrightScreen = 0xFF.toByte(),
                    gestureCoupDrinking = 0x01.toByte()
                )

            if (isSuccess == true) {
                main.appendLog("调用设置手势开关接口成功\n抬腕亮屏：不变；画圈喝水提醒：开")
            } else {
                main.appendLog("调用设置手势开关接口失败")
            }

            main.runOnUiThread {
                showGestureResult(tvLog, main)
            }
        }

        fun showRemindModeResult(tvLog: TextView, main: ObrevoMainActivity) {
            tvLog.text = main.logText
        }

        fun remindModeClick(main: ObrevoMainActivity, tvLog: TextView, v: View) {
            main.appendLog("")
            LogUtil.i("set btn_setRemindMode !")

            val isSuccess = main.bleWatch?.setRemindMode(
                vibrate = true,
                beep = false,
                lightUp = true,
                otherSwitch = false
            )
            if (isSuccess == true) {
                main.appendLog("调用设置提醒模式接口成功\n是否震动：是；是否响铃：否；是否亮屏：是；其他方式开关：否")
            } else {
                main.appendLog("调用设置提醒模式接口失败")
            }

            main.runOnUiThread {
                showRemindModeResult(tvLog, main)
            }
        }

        fun showTimeResult(tvLog: TextView, main: ObrevoMainActivity) {
            tvLog.text = main.logText
        }

        fun timeClick(main: ObrevoMainActivity, tvLog: TextView, v: View) {
            main.appendLog("")
            LogUtil.i("set btn_setTime !")

            // The year is passed as two digits, and the success text echoes it the same way
            // ("21-6-9-14:49:11").
            val isSuccess =
                main.bleWatch?.setTime(
                    year = 21,
                    month = 6,
                    day = 9,
                    hour = 14,
                    minute = 49,
                    second = 11
                )
            if (isSuccess == true) {
                main.appendLog("调用设置时间接口成功\n时间：21-6-9-14:49:11")
            } else {
                main.appendLog("调用设置时间接口失败")
            }

            main.runOnUiThread {
                showTimeResult(tvLog, main)
            }
        }

        /**
         * This is a general refresh with the same effect as the per-button show helpers.
         */
        fun showLogText(tvLog: TextView, main: ObrevoMainActivity) {
            tvLog.text = main.logText
        }
    }
}
