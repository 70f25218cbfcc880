package com.transsion.kolun

import android.app.Application
import android.app.DownloadManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.ParcelUuid
import android.provider.Settings
import com.obrevo.protocol.CommonConstant
import com.obrevo.protocol.InitProtocol
import com.transsion.kolun.bridge.AndroidSystemBridge
import com.transsion.kolun.bridge.AppBridge
import com.transsion.kolun.content.KolunEventListener
import com.transsion.kolun.download.DownloadTask
import com.transsion.kolun.download.IDownloadListener
import com.transsion.kolun.download.SystemDownloader
import com.transsion.kolun.kolunscanner.IKolunScannerCallback
import com.transsion.kolun.kolunscanner.KolunScannerManager
import com.transsion.kolun.util.AndroidHiddenApi
import com.transsion.kolun.util.ShellCommand
import com.transsion.kolun.util.TimingTrace
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import standin.KolunService
import java.io.PrintWriter
import java.io.StringWriter

@RunWith(RobolectricTestRunner::class)
class KolunTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val manager get() = KolunScannerManager.getInstance()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @After
    fun removeService() = KolunService.remove()

    @Test
    fun serviceIsDetectedAndMakesKolunLegal() {
        assertFalse(Kolun.isSystemServiceExists())
        InitProtocol.init(context)
        assertFalse(CommonConstant.isKolunLegal())
        KolunService.install(context)
        assertTrue(Kolun.isSystemServiceExists())
        InitProtocol.init(context)
        assertTrue(CommonConstant.isKolunLegal())
    }

    @Test
    fun labelsEventsAndNamedBindersGoThroughTheService() {
        val service = KolunService.install(context)
        service.labels[1] = byteArrayOf(7, 8)
        val kolun = Kolun(context)
        assertArrayEquals(byteArrayOf(7, 8), kolun.getLabels(1))
        assertNull(kolun.getLabels(0))
        kolun.getPersona()
        kolun.getUserContext()

        val listener = KolunEventListener()
        kolun.listenKolunEvent(listener, 0b101)
        assertEquals(0b101, service.eventListeners[listener.callback])

        val binder = Binder()
        kolun.registerBinder("clock", binder)
        assertSame(binder, kolun.getBinder("weather", "clock"))
        assertSame(binder, kolun.getModule("clock"))
        assertSame(service.scanner, kolun.getModule(KolunScannerManager.MODULE_KOLUN_SCANNER_ASSISTOR))
        assertSame(service, AndroidHiddenApi.ServiceManagerProxy.getService("kolun").queryLocalInterface(IKolunCore::class.java.name))
    }

    @Test
    fun kolunScanDeliversTheAdaptersResultsToTheRegisteredClient() {
        KolunService.install(context)
        assertEquals(1, manager.getBleAssistorVersion(context))
        val adapter = BluetoothAdapter.getDefaultAdapter()
        manager.enableBluetooth(true)
        assertTrue(adapter.isEnabled)
        val found = mutableListOf<ScanResult>()
        val callback = object : IKolunScannerCallback.Stub() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                found += result
            }
        }
        manager.registerKolunCallback(context, true, callback)
        val result = ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), null, -50, 0)
        shadowOf(adapter.bluetoothLeScanner).addScanResult(result)
        manager.startKolunBleScan(listOf(ScanFilter.Builder().build()), ScanSettings.Builder().build())
        assertTrue(manager.isKolunBleScanning())
        assertEquals(listOf(result), found)
        manager.refreshBleScanState(context, true)
        assertEquals(2, found.size)
        manager.stopKolunBleScan(context)
        assertFalse(manager.isKolunBleScanning())
    }

    @Test
    fun softApOpensWithItsConfigurationAndTellsTheSystem() {
        KolunService.install(context)
        manager.getBleAssistorVersion(context)
        var state = 0
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                state = intent.getIntExtra(KolunService.EXTRA_WIFI_AP_STATE, 0)
            }
        }, IntentFilter(KolunService.ACTION_WIFI_AP_STATE_CHANGED))
        assertEquals(11, manager.isWifiApOpen())
        assertEquals("", manager.readFileUserSystemPermission(KolunService.AP_STORE))
        assertTrue(manager.startSoftAp(false, "lounge", "secret99"))
        idle()
        assertEquals(13, state)
        assertEquals(13, manager.isWifiApOpen())
        assertTrue(manager.readFileUserSystemPermission(KolunService.AP_STORE).contains("<string name=\"SSID\">lounge</string>"))
        assertEquals("lounge", manager.currentDeviceApInfo.wifiSsid.toString().trim('"'))
        assertTrue(manager.stopSoftAp())
        idle()
        assertEquals(11, state)
    }

    @Test
    fun p2pDetailsAndChannelsComeFromTheService() {
        val service = KolunService.install(context)
        manager.getBleAssistorVersion(context)
        assertEquals(service.scanner.p2pMac, manager.p2pMac)
        assertEquals(service.scanner.p2pIp, manager.p2pIp)
        manager.setWifiP2pChannels(6, 149)
        assertEquals(6 to 149, service.scanner.p2pChannels)
    }

    @Test
    fun withoutTheServiceOrWhenItThrowsEveryCallFails() {
        InitProtocol.init(context)
        assertNull(manager.p2pMac)
        assertEquals(-1, manager.isWifiApOpen())
        assertEquals("", manager.readFileUserSystemPermission("/proc/net/arp"))
        assertNull(Kolun(context).getModule("clock"))

        val service = KolunService.install(context)
        assertEquals(1, manager.getBleAssistorVersion(context))
        service.failing = true
        assertEquals(-1, manager.getBleAssistorVersion(context))
        assertEquals(-1, manager.isWifiApOpen())
        assertFalse(manager.startSoftAp(false, "a", "b"))
        assertNull(Kolun(context).getLabels(1))
    }

    @Test
    fun downloadStatusReachesTheTaskAndRecycleStopsListening() {
        val downloader = SystemDownloader.getInstance()
        var failedUrl: String? = null
        downloader.create(context, Handler(Looper.getMainLooper()), object : IDownloadListener {
            override fun onSuccess(url: String, description: String) {}
            override fun onFailed(url: String, description: String) { failedUrl = url }
        })
        val task = DownloadTask.build("http://127.0.0.1/a.bin", "a.bin", context.filesDir.path, DownloadTask.DOWNLOAD_POLICY_WIFI_AND_DATA, true, "k=v")
        val seen = mutableListOf<Int>()
        task.listen { seen += it }
        downloader.startDownload(task)
        val dm = context.getSystemService(DownloadManager::class.java)
        val request = shadowOf(dm).getRequest(task.downloadTaskId)
        assertEquals(listOf(android.util.Pair.create("Cookie", "k=v")), shadowOf(request).requestHeaders)
        // where the system keeps the download
        request.setDestinationUri(android.net.Uri.fromFile(java.io.File(context.cacheDir, "a.bin")))
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING)
        shadowOf(request).setTotalSize(100)
        shadowOf(request).setBytesSoFar(25)
        val done = Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, task.downloadTaskId)
        context.sendBroadcast(done)
        idle()
        assertEquals(listOf(DownloadTask.DownloadStatus.STATUS_RUNNING), seen)
        assertEquals(0.25, task.process, 0.0)

        downloader.stopDownload(task)
        downloader.recycle()
        context.sendBroadcast(done)
        idle()
        assertTrue(shadowOf(context).registeredReceivers.none { it.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE) })
        assertNull(failedUrl)
    }

    @Test
    fun messengerBridgeQueuesUntilBoundThenDelivers() {
        val got = mutableListOf<Int>()
        val other = Messenger(Handler(Looper.getMainLooper()) { got += it.what; true })
        val component = ComponentName(context.packageName, "standin.OtherSide")
        shadowOf(context).setComponentNameAndServiceForBindService(component, other.binder)
        var connected = false
        val bridge = AppBridge.MessengerBridge(context, context.packageName, component.className,
            AppBridge.MessengerBridge.MessengerStateCallback { _, state -> connected = state })
        bridge.sendMessage(Message.obtain(null, 41))
        idle()
        bridge.sendMessage(Message.obtain(null, 42))
        idle()
        assertTrue(connected)
        assertEquals(listOf(41, 42), got)
        bridge.disconnect()
        assertEquals(1, shadowOf(context).unboundServiceConnections.size)
    }

    @Test
    fun contentProviderBridgeConnectsToInstalledAppsAndObserves() {
        assertFalse(AppBridge.ContentProviderBridge(context, "no.such.app", Settings.System.CONTENT_URI).connect())
        val uri = Settings.System.getUriFor("font_scale")
        var changes = 0
        val bridge = object : AppBridge.ContentProviderBridge(context, context.packageName, uri) {
            fun observe() = observerDataChange({ changes++ }, Handler(Looper.getMainLooper()))
        }
        assertTrue(bridge.connect())
        bridge.observe()
        context.contentResolver.notifyChange(uri, null)
        idle()
        assertEquals(1, changes)
        bridge.disconnect()
        assertFalse(bridge.isConnected)
    }

    @Test
    fun httpBridgeFollowsTheDefaultNetwork() {
        var available = 0
        val bridge = object : AppBridge.HttpBridge(context, context.packageName) {
            override fun onAvailable(network: android.net.Network) { available++ }
            fun open() = connect()
            fun close() = disconnect()
        }
        bridge.open()
        val cm = context.getSystemService(android.net.ConnectivityManager::class.java)
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork ?: android.net.Network::class.java.getConstructor(Int::class.java).newInstance(1)) }
        assertEquals(1, available)
        bridge.close()
        assertTrue(shadowOf(cm).networkCallbacks.isEmpty())
    }

    @Test
    fun systemBridgeHandsOnBroadcastsAndSettingChanges() {
        val events = mutableListOf<Intent>()
        val session = AndroidSystemBridge.getSession(context, Handler(Looper.getMainLooper())) { events += it.intent }
        val bridge = AndroidSystemBridge.getInstance()
        bridge.listenBroadcast(session, IntentFilter("standin.PING"))
        context.sendBroadcast(Intent("standin.PING"))
        idle()
        assertEquals("standin.PING", events.last().action)

        bridge.listenSetting(session, AndroidSystemBridge.SettingInfo.SETTING_SYSTEM, "standin_level", "none")
        assertEquals("none", events.last().getStringExtra("value"))
        Settings.System.putString(context.contentResolver, "standin_level", "high")
        idle()
        assertEquals("high", events.last().getStringExtra("value"))
        bridge.close(session)
    }

    @Test
    fun utilitiesTraceTimeAndReadArguments() {
        val trace = TimingTrace("trace", 1000)
        trace.traceBegin("step")
        trace.traceEnd()
        assertTrue(ShadowLog.getLogsForTag("trace").any { it.msg.startsWith("step took to complete") })

        val out = StringWriter()
        val command = object : ShellCommand(null, PrintWriter(out), arrayOf("skip", "scan", "on"), 1) {
            override fun onCommand(): Int {
                outPrintWriter.print("${nextArg} ${nextArg} ${nextArg}")
                return 0
            }
            override fun onHelp() {}
        }
        command.onCommand()
        assertEquals("scan on null", out.toString())
        assertEquals(7, AndroidHiddenApi.SystemPropertiesProxy.getInt("standin.unset", 7))
        val thread = com.transsion.kolun.util.StabilityHelper.startNewHandleThread("kolun-worker")
        assertTrue(thread.isAlive)
        thread.quitSafely()
    }
}
