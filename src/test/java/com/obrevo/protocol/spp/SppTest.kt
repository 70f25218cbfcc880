package com.obrevo.protocol.spp

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Looper
import com.obrevo.protocol.InitProtocol
import com.obrevo.protocol.model.APPRemindInfo
import com.obrevo.protocol.model.BloodOxygen
import com.obrevo.protocol.model.BloodPressure
import com.obrevo.protocol.model.Contactor
import com.obrevo.protocol.model.UnitSetting
import com.obrevo.protocol.model.UserInfo
import com.obrevo.protocol.spp.spec.DeviceSppWatch
import com.obrevo.protocol.spp.spec.FileTransportContinueAction
import com.obrevo.protocol.utils.DeviceInfo
import com.obrevo.protocol.utils.FileTransfer
import com.obrevo.protocol.resumeTwice
import com.obrevo.protocol.waitFor
import obrevo.sdk.spp.event.OnSppStatusChangeListener
import org.junit.After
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
import sdk.core.transport.channel.spp.BaseSppManager
import standin.KolunService
import standin.SppWatch
import standin.Watch
import java.io.File
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class SppTest {
    private val context = RuntimeEnvironment.getApplication()
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    private val statuses = mutableListOf<Int>()
    private val percents = mutableListOf<Int>()
    private val pressures = mutableListOf<BloodPressure>()
    private val received = mutableListOf<Pair<String, FileTransfer>>()

    private val listener = object : OnSppStatusChangeListener {
        override fun statusChange(status: Int) { statuses += status }
        override fun statusCommandExecuteResult(code: Byte, result: Int) {}
        override fun onRealtimeReportBloodPressure(bloodPressure: BloodPressure) { pressures += bloodPressure }
        override fun onRealtimeReportHeartRate(heartRate: Int) { statuses += 1000 + heartRate }
        override fun onRealtimeReportBloodOxygen(bloodOxygen: BloodOxygen) {}
        override fun onDail(dailNumber: String) {}
        override fun onHugeDataSendPercent(functionCode: Byte, percent: Int) { percents += percent }
        override fun onFileReceived(filePath: String, fileTransfer: FileTransfer) { received += filePath to fileTransfer }
    }

    @Before
    fun setUp() {
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH)
        InitProtocol.init(context)
        BaseSppManager.mIsDevice = false
        BaseSppManager.mIsMTUSet = false
        BaseSppManager.mHugeDataModel.reset()
    }

    @After
    fun tearDown() = KolunService.remove()

    /** The phone as client, connected to a listening watch. */
    private fun connectedPhone(watch: SppWatch): DeviceSppWatch {
        val phone = DeviceSppWatch(watch.address, context)
        phone.setSppMTU(247)
        phone.setOnStatusChangeListener(listener)
        phone.startSppClient()
        phone.createBondAndConnectDevice(context.cacheDir.path)
        waitFor("connected") { 100 in statuses }
        return phone
    }

    @Test
    fun clientQueriesAndSettingsRoundTrip() {
        val watch = SppWatch().listen()
        val phone = connectedPhone(watch)
        var battery = -1
        assertTrue(phone.getBatteryInfo { battery = it })
        waitFor("battery") { battery != -1 }
        assertEquals(76, battery)

        phone.setUnit(1, 0, 1, 0, 1, 0)
        phone.setUserInfo(1, 30, 168, 70)
        phone.setScreenOn(true)
        var settings: Pair<UnitSetting?, UserInfo?>? = null
        phone.getSettingData { model, _ -> settings = model.unitSetting to model.userInfo }
        waitFor("settings") { settings != null }
        assertEquals(UnitSetting(1, 0, 1, 0, 1, 0), settings!!.first)
        assertEquals(UserInfo(1, 30, 168, 70), settings!!.second)
        assertTrue(watch.screenOn)

        // a realtime report from the watch
        watch.report(0x91, byteArrayOf(150.toByte()))
        waitFor("heart rate") { 1150 in statuses }
    }

    @Test
    fun longRepliesInManyFramesAreReassembled() {
        val watch = SppWatch().listen()
        watch.records[0x34] = MutableList(40) { hour -> byteArrayOf(24, 5, 17, hour.toByte(), 0x01, 0x2C, 30, 0, 0, 0) }
        val phone = connectedPhone(watch)
        phone.addContactor(MutableList(20) { Contactor("1380000%04d".format(it), "Contact $it", it) })
        val steps = mutableListOf<Int>()
        var stepsDone = false
        phone.getStepInfo(24, 5, 17, 0, 24, 5, 17, 23) { step, end -> steps += step.hour; stepsDone = end }
        waitFor("steps") { stepsDone }
        assertEquals((0 until 40).toList(), steps)

        val names = mutableListOf<String>()
        var contactsDone = false
        phone.getContactorInfo { contactor, end -> names += contactor.contactor!!.name; contactsDone = end }
        waitFor("contacts") { contactsDone }
        assertEquals(List(20) { "Contact $it" }, names)
        phone.deleteContactor("13800000003")
        waitFor("deleted") { watch.contacts.size == 19 }
    }

    @Test
    fun fileTransferWithConfirmsResumesWhereTheWatchStopped() {
        val watch = SppWatch().listen()
        val phone = connectedPhone(watch)
        val content = ByteArray(1000) { it.toByte() }
        val file = File(context.cacheDir, "song.mp3").apply { writeBytes(content) }

        watch.confirmLimit = 2
        val cut = thread { phone.setFileTransport(file.path, true, false) }
        waitFor("the cut transfer") { !cut.isAlive }
        assertFalse(file.name in watch.files)

        watch.confirmLimit = Int.MAX_VALUE
        percents.clear()
        var resumed = false
        val resume = thread { resumed = phone.setFileTransport(file.path, true, true) }
        waitFor("the resumed transfer") { !resume.isAlive && percents.lastOrNull() == 100 }
        assertTrue(resumed)
        assertArrayEquals(content, watch.files[file.name])
        // 0 and 1 were taken before the cut and 2 was not; the resumed send goes on from 2
        assertEquals(listOf(0, 1, 2, 2, 3, 4), watch.received.filter { it.function == Watch.FILE && !it.isResend }.map { it.index })
    }

    @Test
    fun aSecondResumeReportSendsOnlyWhatTheWatchStillLacks() {
        val watch = SppWatch().listen()
        val phone = connectedPhone(watch)
        val content = ByteArray(1000) { (it * 5).toByte() }
        val file = File(context.cacheDir, "bell.mp3").apply { writeBytes(content) }
        watch.confirmLimit = 2
        val cut = thread { phone.setFileTransport(file.path, true, false) }
        waitFor("the cut transfer") { !cut.isAlive }

        val resume = FileTransportContinueAction(Ref.BooleanRef(), content.size, Ref.ObjectRef<String>().apply { element = file.name },
            Ref.ObjectRef<MutableList<Byte>>().apply { element = mutableListOf() }, file.path, phone, true)
        resumeTwice(watch, file, phone::getContinueSendInfo, resume)
    }

    @Test
    fun fastFileAndPictureReachTheWatch() {
        val watch = SppWatch().listen()
        val phone = connectedPhone(watch)
        val file = File(context.cacheDir, "clip.bin").apply { writeBytes(ByteArray(3000) { (it * 7).toByte() }) }
        assertTrue(phone.fastSendFile(file.path))
        waitFor("fast file") { file.name in watch.files }
        assertArrayEquals(file.readBytes(), watch.files[file.name])

        val picture = File(context.cacheDir, "face.png").apply { writeBytes(ByteArray(600) { 3 }) }
        val send = thread { phone.setBackgroundPicture(picture.path, 240, 240, 1, true, false) }
        waitFor("picture") { !send.isAlive && watch.pictures.isNotEmpty() }
        assertArrayEquals(picture.readBytes(), watch.pictures[0])
    }

    @Test
    fun filesWithNamesInAnyScriptKeepTheirNames() {
        val watch = SppWatch().listen()
        val phone = connectedPhone(watch)
        val dial = File(context.cacheDir, "表盘.bin").apply { writeBytes(ByteArray(500) { it.toByte() }) }
        val send = thread { phone.setFileTransport(dial.path, true, false) }
        waitFor("file") { !send.isAlive && dial.name in watch.files }
        assertArrayEquals(dial.readBytes(), watch.files[dial.name])
        val clip = File(context.cacheDir, "视频.bin").apply { writeBytes(ByteArray(800) { 5 }) }
        assertTrue(phone.fastSendFile(clip.path))
        waitFor("fast file") { clip.name in watch.files }
        assertArrayEquals(clip.readBytes(), watch.files[clip.name])
    }

    @Test
    fun serverTakesTheWatchItsReportsAndNoticesTheLoss() {
        val phone = DeviceSppWatch("null", context)
        phone.setSppMTU(247)
        phone.setOnStatusChangeListener(listener)
        var reminder = ""
        phone.onReportAppInfo { info, _ -> reminder = info.toString() }
        var file: Pair<String, ByteArray>? = null
        phone.onReportFile { _, name, data -> file = name to data }
        phone.startSppServer(context.cacheDir.path)
        val watch = SppWatch().connectTo(phone)
        waitFor("connected") { 100 in statuses }

        watch.report(0x65, APPRemindInfo(3, "Lunch at noon").toSendCommand())
        waitFor("reminder") { reminder.contains("Lunch at noon") }
        val data = ByteArray(700) { (it % 50).toByte() }
        watch.sendFile("notes.txt", data)
        waitFor("file") { file != null }
        assertEquals("notes.txt", file!!.first)
        assertArrayEquals(data, file!!.second)

        watch.close()
        waitFor("disconnected") { 101 in statuses }
        phone.stopSppServer()
    }

    @Test
    fun splitMergedAndBrokenFrames() {
        val watch = SppWatch().listen()
        val phone = connectedPhone(watch)
        // a blood-pressure report that arrives in two reads
        watch.sendRaw(byteArrayOf(0xEE.toByte(), 2, 0x90.toByte(), 0, 0, 80))
        Thread.sleep(50)
        watch.sendRaw(byteArrayOf(130.toByte()))
        waitFor("blood pressure") { pressures.isNotEmpty() }
        assertEquals(BloodPressure(80, 130), pressures[0])

        // two reports in one read: the screen turning on and a heart rate
        watch.sendRaw(byteArrayOf(0xEE.toByte(), 1, 0x53, 0, 0, 1, 0xEE.toByte(), 1, 0x91.toByte(), 0, 0, 80))
        waitFor("both reports") { 201 in statuses && 1080 in statuses }

        // a frame longer than the link's frames that asks for a confirm is answered with an error
        watch.sendRaw(byteArrayOf(0xEE.toByte(), 44, 0x53, 0x14, 9) + ByteArray(300))
        waitFor("error response") { watch.received.any { it.isResponse && it.function == 0x53 } }
        val error = watch.received.first { it.isResponse && it.function == 0x53 }
        assertArrayEquals(byteArrayOf(9, 1), error.payload)
    }

    @Test
    fun discoveryPassesAndDropsDevicesByTheFilter() {
        val found = mutableListOf<Pair<String, DeviceInfo?>>()
        val tool = ClassicScanTool(context)
        tool.startDiscovery(ClassicBtScanFilter().apply { productSubTypeList = listOf(0x01); minRssi = -60 }) { device, info ->
            found += device.address to info
        }
        assertTrue(adapter.isDiscovering)
        fun announce(watch: SppWatch, rssi: Short) = context.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, watch.device).putExtra(BluetoothDevice.EXTRA_RSSI, rssi))
        announce(SppWatch("00:11:22:33:44:01"), -50)
        announce(SppWatch("00:11:22:33:44:02", "Headset"), -40)
        announce(SppWatch("00:11:22:33:44:03", "R1#~00021008Band"), -40)
        announce(SppWatch("00:11:22:33:44:04"), -80)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("00:11:22:33:44:01"), found.map { it.first })
        assertEquals(DeviceInfo(1, 2, "1008", null, false, null), found[0].second)
        tool.stopDiscovery()
        assertFalse(adapter.isDiscovering)
    }

    @Test
    fun discoverableUnderTheProductNameAndBack() {
        BtDiscoverableTool.startBtDiscoverable("000101020301101008", "IFB-31")
        assertEquals("R1#~01021008IFB-31", adapter.name)
        assertEquals(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, adapter.scanMode)
        BtDiscoverableTool.stopBtDiscoverable()
        assertEquals(BluetoothAdapter.SCAN_MODE_CONNECTABLE, adapter.scanMode)
    }

    @Test
    fun withTheKolunServiceBluetoothIsSwitchedOnThroughIt() {
        KolunService.install(context)
        InitProtocol.init(context)
        adapter.disable()
        val watch = SppWatch().listen()
        connectedPhone(watch)
        assertTrue(adapter.isEnabled)
    }
}
