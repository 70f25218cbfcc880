/*
 * Decodes a device's feature-support bitmap into one Boolean property per feature, plus an
 * alarm-clock count. The constructor takes the list of bytes and checks it first: fewer than seven
 * bytes throws. Otherwise it walks bytes 0 through 6 in order and tests each bit with a mask.
 * Every result is stored in a public mutable property, so the object holds no other state. The
 * properties can be read or reassigned freely after construction, and toString prints whatever
 * values they hold at that moment.
 */
package com.obrevo.protocol.model

import kotlin.experimental.and

/**
 *   Feature support flags read from a 7-byte bitmap, one flag per bit (bit 0 first).
 *   The upper four bits of byte 4 hold the maximum alarm clock count.
 */
@ExperimentalUnsignedTypes
class FeatureSupportModel(data: List<Byte>) {

    /**
     * Every flag starts false and is overwritten in init. Fields are declared in bit order: byte 0
     * bits 0 to 7 run from isSupportReadModel to isSupportReadSleep.
     */
    var isSupportReadModel = false
    var isSupportReadVersion = false
    var isSupportReadBattery = false

    var isSupportReadStep = false
    var isSupportReadSports = false
    var isSupportReadHeartRate = false
    var isSupportReadSettings = false
    var isSupportReadSleep = false
    /**
     * Byte 1 starts here: bit 0 is isSupportTurnScreenOnOff, and the byte ends with
     * isSupportSetMeteorologicalData at bit 7.
     */
    var isSupportTurnScreenOnOff = false
    var isSupportCloseFindPhone = false
    var isSupportTakePicture = false
    var isSupportExitTakePicture = false
    var isSupportAddContactor = false
    var isSupportDeleteContactor = false
    var isSupportSetFemalePhysiologyPeriod = false
    var isSupportSetMeteorologicalData = false

    /**
     * Byte 2 holds isSupportSetWeatherData to isSupportSetHeartRateDetect, byte 3 holds
     * isSupportSetRaiseWristScreenOn to isSupportSetDrinkRemind, and byte 4 bits 0 to 2 end with
     * isSupportLargeFileTransport.
     */
    var isSupportSetWeatherData = false
    var isSupportSetSportTarget = false
    var isSupportSetUnit = false
    var isSupportSetGesture = false
    var isSupportSetRemindMode = false
    var isSupportSetTime = false
    var isSupportSetLanguage = false
    var isSupportSetHeartRateDetect = false
    var isSupportSetRaiseWristScreenOn = false
    var isSupportFindDevice = false
    var isSupportSendAPPRemind = false
    var isSupportSendCallRemind = false
    var isSupportPhoneReject = false
    var isSupportSetDoNotDisturb = false
    var isSupportSetUserInfo = false
    var isSupportSetDrinkRemind = false
    var isSupportSetSedentaryRemind = false
    var isSupportSetWatchDesktop = false
    var isSupportLargeFileTransport = false

    /**
     * Byte 4 bit 3; the same byte's upper four bits fill alarmClockMaxNum.
     */
    var isSupportSetAlarmClock = false
    /**
     * Read unsigned from the upper nibble of byte 4, so after init it is always in 0..15.
     */
    var alarmClockMaxNum = 0
    /**
     * Byte 5 bits 0 to 7 run from here to isSupportRealtimeReportBloodPressure; byte 6 bits 0 and
     * 1 are the next two fields.
     */
    var isSupportRealtimeReportHeartRate = false
    var isSupportReportExecuteResult = false
    var isSupportFindPhone = false
    var isSupportReadBloodPressure = false
    var isSupportReadBloodOxygenSaturation = false
    var isSupportSetBloodPressureDetect = false
    var isSupportSetBloodOxygenSaturationDetect = false
    var isSupportRealtimeReportBloodPressure = false
    var isSupportRealtimeReportBloodOxygenSaturation = false
    var isSupportDial = false

    /**
     * Byte 6 bits 2 to 7, ending with isSupportGetMAXMTU at bit 7.
     */
    var isSupportReadWatchDesktop = false
    var isSupportRestoreFactory = false
    var isSupportSetBackgroundPicture = false
    var isSupportGetContinueSendInfo = false
    var isSupportGetContactorInfo = false
    var isSupportGetMAXMTU = false


    init {
        // Guards every index below, so a short or empty list fails before any field is set. Bytes
        // after index 6 are never read, so a longer list is accepted and its extra bytes are
        // ignored.
        if (data.size < 7) {
            throw IndexOutOfBoundsException("FeatureSupportModel need 7 Byte")
        }
        // Each flag is found by ANDing the byte with a one-bit mask and testing the result against
        // zero. For example, 0x25 (binary 00100101) keeps bits 0, 2 and 5. That sets
        // isSupportReadModel, isSupportReadBattery and isSupportReadHeartRate, and leaves the
        // other five flags false. The shr moves a set bit to the value 1, but only the nonzero
        // test decides the flag.
        data[0].let {
            isSupportReadModel = (0x01.toByte() and it.toByte()).toInt().shr(0) != 0
            isSupportReadVersion = (0x02.toByte() and it.toByte()).toInt().shr(1) != 0
            isSupportReadBattery = (0x04.toByte() and it.toByte()).toInt().shr(2) != 0
            isSupportReadStep = (0x08.toByte() and it.toByte()).toInt().shr(3) != 0
            isSupportReadSports = (0x10.toByte() and it.toByte()).toInt().shr(4) != 0
            isSupportReadHeartRate = (0x20.toByte() and it.toByte()).toInt().shr(5) != 0
            isSupportReadSettings = (0x40.toByte() and it.toByte()).toInt().shr(6) != 0
            // For bit 7, the mask 0x80 as a Byte is -128. When the top bit is set, the AND gives
            // -128, and toInt keeps the sign. The arithmetic shr(7) then yields -1, which is still
            // nonzero, so the flag comes out true. When the bit is clear, the result is 0 and the
            // flag is false.
            isSupportReadSleep = (0x80.toByte() and it.toByte()).toInt().shr(7) != 0
        }
        data[1].let {
            isSupportTurnScreenOnOff = (0x01.toByte() and it.toByte()).toInt().shr(0) != 0
            isSupportCloseFindPhone = (0x02.toByte() and it.toByte()).toInt().shr(1) != 0
            isSupportTakePicture = (0x04.toByte() and it.toByte()).toInt().shr(2) != 0
            isSupportExitTakePicture = (0x08.toByte() and it.toByte()).toInt().shr(3) != 0
            isSupportAddContactor = (0x10.toByte() and it.toByte()).toInt().shr(4) != 0
            isSupportDeleteContactor = (0x20.toByte() and it.toByte()).toInt().shr(5) != 0
            isSupportSetFemalePhysiologyPeriod = (0x40.toByte() and it.toByte()).toInt().shr(6) != 0
            isSupportSetMeteorologicalData = (0x80.toByte() and it.toByte()).toInt().shr(7) != 0
        }
        data[2].let {
            isSupportSetWeatherData = (0x01.toByte() and it.toByte()).toInt().shr(0) != 0
            isSupportSetSportTarget = (0x02.toByte() and it.toByte()).toInt().shr(1) != 0
            isSupportSetUnit = (0x04.toByte() and it.toByte()).toInt().shr(2) != 0
            isSupportSetGesture = (0x08.toByte() and it.toByte()).toInt().shr(3) != 0
            isSupportSetRemindMode = (0x10.toByte() and it.toByte()).toInt().shr(4) != 0
            isSupportSetTime = (0x20.toByte() and it.toByte()).toInt().shr(5) != 0
            isSupportSetLanguage = (0x40.toByte() and it.toByte()).toInt().shr(6) != 0
            isSupportSetHeartRateDetect = (0x80.toByte() and it.toByte()).toInt().shr(7) != 0
        }
        data[3].let {
            isSupportSetRaiseWristScreenOn = (0x01.toByte() and it.toByte()).toInt().shr(0) != 0
            isSupportFindDevice = (0x02.toByte() and it.toByte()).toInt().shr(1) != 0
            isSupportSendAPPRemind = (0x04.toByte() and it.toByte()).toInt().shr(2) != 0
            isSupportSendCallRemind = (0x08.toByte() and it.toByte()).toInt().shr(3) != 0
            isSupportPhoneReject = (0x10.toByte() and it.toByte()).toInt().shr(4) != 0
            isSupportSetDoNotDisturb = (0x20.toByte() and it.toByte()).toInt().shr(5) != 0
            isSupportSetUserInfo = (0x40.toByte() and it.toByte()).toInt().shr(6) != 0
            isSupportSetDrinkRemind = (0x80.toByte() and it.toByte()).toInt().shr(7) != 0
        }
        data[4].let {
            isSupportSetSedentaryRemind = (0x01.toByte() and it.toByte()).toInt().shr(0) != 0
            isSupportSetWatchDesktop = (0x02.toByte() and it.toByte()).toInt().shr(1) != 0
            isSupportLargeFileTransport = (0x04.toByte() and it.toByte()).toInt().shr(2) != 0
            isSupportSetAlarmClock = (0x08.toByte() and it.toByte()).toInt().shr(3) != 0
            // Converting through toUByte first stops sign extension, so the shift sees 0..255
            // rather than a negative number. For example, byte 0xA8 is -88 when signed. Read
            // unsigned it is 168, and 168 shr 4 gives 10. The same byte also has bit 3 set, so
            // isSupportSetAlarmClock is true. Without the unsigned step, -88 shr 4 would give -6.
            alarmClockMaxNum = it.toUByte().toInt().shr(4)
        }
        // Byte 5 is all single-bit flags, covering real-time reporting and the blood-pressure and
        // blood-oxygen read and detect features.
        data[5].let {
            isSupportRealtimeReportHeartRate = (0x01.toByte() and it.toByte()).toInt().shr(0) != 0
            isSupportReportExecuteResult = (0x02.toByte() and it.toByte()).toInt().shr(1) != 0
            isSupportFindPhone = (0x04.toByte() and it.toByte()).toInt().shr(2) != 0
            isSupportReadBloodPressure = (0x08.toByte() and it.toByte()).toInt().shr(3) != 0
            isSupportReadBloodOxygenSaturation = (0x10.toByte() and it.toByte()).toInt().shr(4) != 0
            isSupportSetBloodPressureDetect = (0x20.toByte() and it.toByte()).toInt().shr(5) != 0
            isSupportSetBloodOxygenSaturationDetect = (0x40.toByte() and it.toByte()).toInt().shr(6) != 0
            isSupportRealtimeReportBloodPressure = (0x80.toByte() and it.toByte()).toInt().shr(7) != 0
        }
        // Byte 6 is the last byte decoded. Its bit 0 finishes the real-time reporting group
        // started in byte 5.
        data[6].let {
            isSupportRealtimeReportBloodOxygenSaturation = (0x01.toByte() and it.toByte()).toInt().shr(0) != 0
            isSupportDial = (0x02.toByte() and it.toByte()).toInt().shr(1) != 0
            isSupportReadWatchDesktop = (0x04.toByte() and it.toByte()).toInt().shr(2) != 0
            isSupportRestoreFactory = (0x08.toByte() and it.toByte()).toInt().shr(3) != 0
            isSupportSetBackgroundPicture = (0x10.toByte() and it.toByte()).toInt().shr(4) != 0
            isSupportGetContinueSendInfo = (0x20.toByte() and it.toByte()).toInt().shr(5) != 0
            isSupportGetContactorInfo = (0x40.toByte() and it.toByte()).toInt().shr(6) != 0
            isSupportGetMAXMTU = (0x80.toByte() and it.toByte()).toInt().shr(7) != 0
        }
    }

    /**
     * Prints the current property values, mostly two per line, in bit order from byte 0 to byte 6.
     * It reads the fields at call time, so any value reassigned after construction shows up here.
     */
    override fun toString(): String {
        return "FeatureSupportInfo(" +
                "isSupportReadModel=$isSupportReadModel, " +
                "isSupportReadVersion=$isSupportReadVersion, " +
                "\nisSupportReadBattery=$isSupportReadBattery, " +
                "isSupportReadStep=$isSupportReadStep " +
                "\nisSupportReadSports=$isSupportReadSports, " +
                "isSupportReadHeartRate=$isSupportReadHeartRate " +
                "\nisSupportReadSettings=$isSupportReadSettings, " +
                "isSupportReadSleep=$isSupportReadSleep " +
                "\nisSupportTurnScreenOnOff=$isSupportTurnScreenOnOff, " +
                "isSupportCloseFindPhone=$isSupportCloseFindPhone " +
                "\nisSupportTakePicture=$isSupportTakePicture, " +
                "isSupportExitTakePicture=$isSupportExitTakePicture " +
                "\nisSupportAddContacter=$isSupportAddContactor, " +
                "isSupportDeleteContacter=$isSupportDeleteContactor " +
                "\nisSupportSetFemalePhysiologyPeriod=$isSupportSetFemalePhysiologyPeriod," +
                " isSupportSetMeteorologicalData=$isSupportSetMeteorologicalData " +
                "\nisSupportSetWeatherData=$isSupportSetWeatherData, " +
                "isSupportSetSportTarget=$isSupportSetSportTarget " +
                "\nisSupportSetUnit=$isSupportSetUnit, " +
                "isSupportSetGesture=$isSupportSetGesture " +
                "\nisSupportSetRemindMode=$isSupportSetRemindMode, " +
                "isSupportSetTime=$isSupportSetTime " +
                "\nisSupportSetLanguage=$isSupportSetLanguage, " +
                "isSupportSetHeartRateDetect=$isSupportSetHeartRateDetect " +
                "\nisSupportSetRaiseWristScreenOn=$isSupportSetRaiseWristScreenOn, " +
                "isSupportFindDevice=$isSupportFindDevice " +
                "\nisSupportSendAPPRemind=$isSupportSendAPPRemind, " +
                "isSupportSendCallRemind=$isSupportSendCallRemind " +
                "\nisSupportPhoneReject=$isSupportPhoneReject, " +
                "isSupportSetDoNotDisturb=$isSupportSetDoNotDisturb " +
                "\nisSupportSetUserInfo=$isSupportSetUserInfo, " +
                "isSupportSetDrinkRemind=$isSupportSetDrinkRemind " +
                "\nisSupportSetSedentaryRemind=$isSupportSetSedentaryRemind, " +
                "isSupportSetWatchDesktop=$isSupportSetWatchDesktop " +
                "\nisSupportReadBattery=$isSupportLargeFileTransport, " +
                "isSupportSetAlarmClock=$isSupportSetAlarmClock " +
                "\nalarmClockMaxNum=$alarmClockMaxNum, " +
                "isSupportRealtimeReportHeartRate=$isSupportRealtimeReportHeartRate " +
                "\nisSupportReportExecuteFail=$isSupportReportExecuteResult, " +
                "isSupportFindPhone=$isSupportFindPhone " +
                "\nisSupportReadBloodPressure=$isSupportReadBloodPressure," +
                " isSupportReadBloodOxygenSaturation=$isSupportReadBloodOxygenSaturation " +
                "\nisSupportSetBloodPressureDetect=$isSupportSetBloodPressureDetect," +
                " isSupportSetBloodOxygenSaturationDetect=$isSupportSetBloodOxygenSaturationDetect " +
                "\nisSupportRealtimeReportBloodPressure=$isSupportRealtimeReportBloodPressure," +
                " isSupportRealtimeReportBloodOxygenSaturation=$isSupportRealtimeReportBloodOxygenSaturation" +
                ") \nisSupportDial=$isSupportDial," +
                " isSupportReadWatchDesktop=$isSupportReadWatchDesktop" +
                " \nisSupportRestoreFactory=$isSupportRestoreFactory, " +
                "isSupportSetBackgroundPicture=$isSupportSetBackgroundPicture" +
                "\nisSupportGetContinueSendInfo=$isSupportGetContinueSendInfo, " +
                "isSupportGetContactorInfo=$isSupportGetContactorInfo" +
                "\nisSupportGetMAXMTU=$isSupportGetMAXMTU" +
                ")"
    }


}
