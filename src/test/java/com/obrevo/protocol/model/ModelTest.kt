package com.obrevo.protocol.model

import android.view.MotionEvent
import com.obrevo.protocol.model.base.BaseDataModel
import com.obrevo.protocol.model.base.DynamicLongDataFeature
import com.obrevo.protocol.utils.DataTransformUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelTest {

    /** Sizes a frame the way the readers do (flag bytes at the end of the constant part), then builds it. */
    private fun <T : BaseDataModel> read(feature: DynamicLongDataFeature<T>, frame: ByteArray): T {
        val constant = feature.frameConstantSize
        feature.setFrameVariableSize(frame.toList().subList(constant - feature.variableFlagLen, constant))
        assertEquals(frame.size, feature.frameSize)
        return feature.getInstance(frame.toMutableList())
    }

    @Test
    fun steadyFrameIsReadUnsignedAndAShortOneIsRefused() {
        val step = StepModel.getInstance(byteArrayOf(24, 5, 17, 9, 0x01, 0x2C, 30, 0xFF.toByte(), 0xFE.toByte(), 45).toList())
        assertEquals(10, StepModel.frameSize)
        assertEquals(300, step.walkStep)
        assertEquals(0xFFFE, step.runStep)
        assertEquals(45, step.runMinuter)
        try {
            StepModel.getInstance(List(9) { 0.toByte() })
            throw AssertionError("a 9-byte step frame was taken")
        } catch (expected: IndexOutOfBoundsException) {
        }
    }

    @Test
    fun readingsAndTheResumeIndexAbove127AreReadUnsigned() {
        // one reading an hour
        val pressure = read(BloodPressureModel, byteArrayOf(24, 5, 17, 9, 0, 0x0E, 0x10, 135.toByte(), 85))
        assertEquals(BloodPressure(135, 85), pressure.bloodPressureList!![0])
        val resume = ContinueSendInfoModel.getInstance(byteArrayOf(0x70, 0, 0x10, 0, 0, 0, 0x0A, 0, 200.toByte(), 200.toByte()).toList())
        assertEquals(200, resume.lastReceivedPackageIndex)
    }

    @Test
    fun settingDataRoundTripsUnitAndUserInfoFromTheirSendCommands() {
        val unit = UnitSetting(1, 0, 1, 0, 1, 0)
        val user = UserInfo(1, 30, 168, 200)
        // header: no cycles, alarms or sport targets; section bits 0 (units) and 7 (user info)
        val frame = byteArrayOf(0, 0, 0x81.toByte(), 0) + unit.toSendCommand() + user.toSendCommand()
        val setting = read(SettingDataModel, frame)
        assertEquals(unit, setting.unitSetting)
        assertEquals(user, setting.userInfo)
        assertNull(setting.gestureSetting)
    }

    @Test
    fun sportPaceBlockFollowsBitSevenOfTheFlags() {
        val head = byteArrayOf(24, 1, 2, 3, 4, 5, 0, 0, 60, 7)
        // bit 7 alone: the frame holds pace and nothing else
        val paceOnly = read(SportModel, head + byteArrayOf(0x80.toByte(), 0, 9, 8, 7))
        assertEquals(listOf(9, 8, 7), listOf(paceOnly.maxPace, paceOnly.minPace, paceOnly.avgPace))
        assertEquals(0, paceOnly.maxFrequency)
        // bit 6 alone: frequency, and no pace is read past the frame
        val frequencyOnly = read(SportModel, head + byteArrayOf(0x40, 0, 3, 2, 1))
        assertEquals(3, frequencyOnly.maxFrequency)
        assertEquals(0, frequencyOnly.maxPace)
    }

    @Test
    fun wifiInfoAndMacSendCommandIsReadBackByItsModel() {
        val wifi = WifiInfo(true, "a1:b2:c3:d4:e5:f6", -56, 72, 5180, 60, "10.0.0.8", "10.0.0.1", 2, "home", "12345678")
        val mac = Support5GAndMac(true, "11:22:33:44:55:66")
        val frame = WifiInfoAndSupport5GAndMac(mac, wifi).toSendCommand()
        assertEquals(31 + 4 + 8, frame.size)
        val model = read(WifiInfoAndSupport5GAndMacModel, frame)
        assertEquals(wifi, model.wifiInfo)
        assertEquals(mac, model.support5GAndMac)
    }

    @Test
    fun p2pInfoSendCommandLayout() {
        val bytes = P2pInfo(true, "02:1a:ff:00:10:20", "192.168.49.1", 5810).toSendCommand()
        assertArrayEquals(
            byteArrayOf(1, 0x02, 0x1a, 0xff.toByte(), 0, 0x10, 0x20, 192.toByte(), 168.toByte(), 49, 1, 0x16, 0xB2.toByte()),
            bytes
        )
    }

    @Test
    fun motionEventFrameBecomesTheSameMotionEvent() {
        val frame = mutableListOf<Byte>()
        listOf(1000L, 1016L).forEach { frame += DataTransformUtil.toByteArray(it, 8).toList() }
        // action, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, 0, flags
        listOf(MotionEvent.ACTION_MOVE, 0, 0, 1f.toBits(), 1f.toBits(), 3, 0, 0x1002, 0, 0)
            .forEach { frame += DataTransformUtil.toByteArray(it, 4).toList() }
        frame += 2
        frame += PointerInfo(0, 1, 10.5f, 20f, 1f, 0.5f, 3f, 2f, 3f, 2f, 0f).toSendCommand().toList()
        frame += PointerInfo(1, 1, 300f, 400.25f, 0.8f, 0.4f, 3f, 2f, 3f, 2f, 0.5f).toSendCommand().toList()

        val event = read(TcpMotionEventModel, frame.toByteArray()).motionEvent!!
        assertEquals(MotionEvent.ACTION_MOVE, event.action)
        assertEquals(1016L, event.eventTime)
        assertEquals(0x1002, event.source)
        assertEquals(2, event.pointerCount)
        assertEquals(1, event.getPointerId(1))
        assertEquals(400.25f, event.getY(1), 0f)
        assertEquals(0.5f, event.getOrientation(1), 0f)
    }

    @Test
    fun hugeDataResetStartsTheNextTransferAtIndexZero() {
        val huge = HugeDataModel(0x70, false, 12, 4096)
        huge.reset()
        assertEquals(-1, huge.funcCode.toInt())
        assertEquals(true, huge.isRemoteReceivedSuccess)
        assertEquals(0, huge.dataPackageIndex + 1)
        assertEquals(0, huge.dataSendOffset)
    }
}
