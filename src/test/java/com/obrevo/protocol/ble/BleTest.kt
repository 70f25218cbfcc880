package com.obrevo.protocol.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanResult
import com.obrevo.protocol.InitProtocol
import com.obrevo.protocol.event.OnStatusChangeListener
import com.obrevo.protocol.model.BloodOxygen
import com.obrevo.protocol.model.BloodPressure
import com.obrevo.protocol.model.Contactor
import com.obrevo.protocol.model.P2pInfo
import com.obrevo.protocol.model.PhoneCloneInfo
import com.obrevo.protocol.model.Support5GAndMac
import com.obrevo.protocol.model.UnitSetting
import com.obrevo.protocol.model.WifiInfo
import com.obrevo.protocol.ble.spec.DeviceBleWatch
import com.obrevo.protocol.ble.spec.FileContinueSendCallback
import com.obrevo.protocol.resumeTwice
import com.obrevo.protocol.waitFor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import sdk.core.ble.device.base.BaseBleDevice
import standin.BleWatch
import standin.Watch
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.ObjectRef

@RunWith(RobolectricTestRunner::class)
class BleTest {
    private val context = RuntimeEnvironment.getApplication()
    private val statuses = mutableListOf<Int>()
    private val percents = mutableListOf<Int>()

    private val listener = object : OnStatusChangeListener {
        override fun statusChange(statusCode: Int) { statuses += statusCode }
        override fun statusCommandExecuteResult(function: Byte, resultCode: Int) {}
        override fun onRealtimeReportBloodPressure(bloodPressure: BloodPressure) {}
        override fun onRealtimeReportHeartRate(heartRate: Int) { statuses += 1000 + heartRate }
        override fun onRealtimeReportBloodOxygen(bloodOxygen: BloodOxygen) {}
        override fun onDail(dailNumber: String) {}
        override fun onHugeDataSendPercent(function: Byte, percent: Int) { percents += percent }
        override fun onWifiInfoAndSupport5GAndMac(support5GAndMac: Support5GAndMac, wifiInfo: WifiInfo) {}
        override fun onWifiEventChange(wifiInfo: WifiInfo) {}
        override fun onPhoneCloneInfo(phoneCloneInfo: PhoneCloneInfo) {}
        override fun onPortNumber(port: Int) {}
        override fun onRequestPortInfo(callback: (Int, Int) -> Unit) {}
    }

    @Before
    fun setUp() {
        InitProtocol.init(context)
        BaseBleDevice.mHugeDataModel.reset()
    }

    private fun connectedPhone(watch: BleWatch): DeviceBleWatch {
        val phone = DeviceBleWatch(watch.address, context)
        phone.setAttMTU(185)
        phone.setOnStatusChangeListener(listener)
        assertTrue(phone.connect())
        waitFor("ready") { OnStatusChangeListener.STATUS_DESCRIPTOR_WRITE_SUCCESS in statuses }
        assertEquals(listOf(100, 102, 103), statuses.take(3))
        return phone
    }

    @Test
    fun connectsQueriesAndSettingsRoundTrip() {
        val watch = BleWatch().powerOn()
        val phone = connectedPhone(watch)
        var battery = -1
        phone.getBatteryInfo { battery = it }
        waitFor("battery") { battery != -1 }
        assertEquals(76, battery)

        phone.setUnit(1, 0, 1, 0, 1, 0)
        var unit: UnitSetting? = null
        phone.getSettingData { model, _ -> unit = model.unitSetting }
        waitFor("settings") { unit != null }
        assertEquals(UnitSetting(1, 0, 1, 0, 1, 0), unit)

        watch.report(0x91, byteArrayOf(66))
        waitFor("heart rate") { 1066 in statuses }
        watch.report(0x91, byteArrayOf(150.toByte()))
        waitFor("heart rate above 127") { 1150 in statuses }
        watch.report(0x53, byteArrayOf(0))
        waitFor("screen off") { 202 in statuses }
        watch.goAway()
        waitFor("disconnected") { 101 in statuses }
        assertFalse(phone.mIsGattConnect)
    }

    @Test
    fun longRepliesInManyNotificationsAreReassembled() {
        val watch = BleWatch().powerOn()
        watch.records[0x34] = MutableList(50) { hour -> byteArrayOf(24, 5, 17, hour.toByte(), 0x01, 0x2C, 30, 0, 0, 0) }
        val phone = connectedPhone(watch)
        phone.addContactor(List(15) { Contactor("1390000%04d".format(it), "Friend $it", it) })
        val hours = mutableListOf<Int>()
        var done = false
        phone.getStepInfo(24, 5, 17, 0, 24, 5, 17, 23) { step, end -> hours += step.hour; done = end }
        waitFor("steps") { done }
        assertEquals((0 until 50).toList(), hours)

        val names = mutableListOf<String>()
        var contactsDone = false
        phone.getContactorInfo { contactor, end -> names += contactor.contactor!!.name; contactsDone = end }
        waitFor("contacts") { contactsDone }
        assertEquals(List(15) { "Friend $it" }, names)
    }

    @Test
    fun fileTransferWithConfirmsResumesWhereTheWatchStopped() {
        val watch = BleWatch().powerOn()
        val phone = connectedPhone(watch)
        val content = ByteArray(700) { (it * 3).toByte() }
        val file = File(context.cacheDir, "ring.mp3").apply { writeBytes(content) }
        watch.confirmLimit = 2
        val cut = thread { phone.setFileTransport(file.path, true, false) }
        waitFor("the cut transfer") { !cut.isAlive }
        assertFalse(file.name in watch.files)

        watch.confirmLimit = Int.MAX_VALUE
        percents.clear()
        val resume = thread { assertTrue(phone.setFileTransport(file.path, true, true)) }
        waitFor("the resumed transfer") { !resume.isAlive && percents.lastOrNull() == 100 }
        assertArrayEquals(content, watch.files[file.name])
        assertEquals(listOf(0, 1, 2, 2, 3, 4), watch.received.filter { it.function == Watch.FILE && !it.isResend }.map { it.index })

        val picture = File(context.cacheDir, "face.png").apply { writeBytes(ByteArray(400) { 9 }) }
        val send = thread { phone.setBackgroundPicture(picture.path, 240, 240, 1, true, false) }
        waitFor("picture") { !send.isAlive && watch.pictures.isNotEmpty() }
        assertArrayEquals(picture.readBytes(), watch.pictures[0])
    }

    @Test
    fun aSecondResumeReportSendsOnlyWhatTheWatchStillLacks() {
        val watch = BleWatch().powerOn()
        val phone = connectedPhone(watch)
        val content = ByteArray(700) { (it * 5).toByte() }
        val file = File(context.cacheDir, "bell.mp3").apply { writeBytes(content) }
        watch.confirmLimit = 2
        val cut = thread { phone.setFileTransport(file.path, true, false) }
        waitFor("the cut transfer") { !cut.isAlive }

        val resume = FileContinueSendCallback(BooleanRef(), content.size, ObjectRef<String>().apply { element = file.name },
            ObjectRef<MutableList<Byte>>().apply { element = mutableListOf() }, file.path, phone, true)
        resumeTwice(watch, file, phone::getContinueSendInfo, resume)
    }

    @Test
    fun advertisedP2pAndPhoneCloneInfoAreReadBack() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        adapter.enable()
        val advertiser = shadowOf(adapter.bluetoothLeAdvertiser)
        fun heard(): ScanResult {
            val data = advertiser.lastAdvertisingData.manufacturerSpecificData.get(0x0942)
            val record = byteArrayOf((data.size + 3).toByte(), 0xFF.toByte(), 0x42, 0x09) + data
            val scanRecord = android.bluetooth.le.ScanRecord::class.java.getMethod("parseFromBytes", ByteArray::class.java)
                .invoke(null, record) as android.bluetooth.le.ScanRecord
            return ScanResult(adapter.getRemoteDevice("11:22:33:44:55:66"), 0, 1, 1, 0, 127, -40, 0, scanRecord, 0)
        }
        val p2p = P2pInfo(true, "02:11:22:33:44:55", "127.0.0.1", 5810)
        var readP2p: P2pInfo? = null
        DataAdvertisTool.startP2pInfoAdvertise(p2p, 50)
        DataBleScanTool.startScanP2pInfoData { readP2p = it }
        shadowOf(adapterHeldBy(DataBleScanTool).bluetoothLeScanner).scanCallbacks.forEach { it.onScanResult(1, heard()) }
        assertEquals(p2p, readP2p)
        DataBleScanTool.stopScanData()

        val clone = PhoneCloneInfo(2, true, 26, 1, "X6810", "1.0.0.8", "112233445566", "LK", "88888888")
        var readClone: PhoneCloneInfo? = null
        DataAdvertisTool.startPhoneClonerAdvertise(clone, 50)
        DataBleScanTool.startScanPhoneCloneInfoData { readClone = it }
        repeat(3) {
            shadowOf(adapterHeldBy(DataBleScanTool).bluetoothLeScanner).scanCallbacks.forEach { it.onScanResult(1, heard()) }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        }
        assertEquals(clone, readClone)
        DataAdvertisTool.stopAdvertiseData()
        DataBleScanTool.stopScanData()
    }
}
