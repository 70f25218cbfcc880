/*
 * Makes the device discoverable over classic Bluetooth, with an adapter name made of a fixed
 * four-byte header, an eight-character form of the product id and the device name, and later drops
 * it back to connectable-only. startBtDiscoverable calls enableBt, sets the name and waits for the
 * adapter to report it, then sets the discoverable timeout and scan mode by reflection.
 * stopBtDiscoverable resets only the timeout and scan mode, not the name. NEW_API picks which
 * reflective overloads are looked up.
 */
package com.obrevo.protocol.spp

import android.bluetooth.BluetoothAdapter
import android.os.Build
import com.transsion.kolun.kolunscanner.KolunScannerManager
import com.obrevo.protocol.CommonConstant
import com.obrevo.protocol.utils.DataTransformUtil
import com.obrevo.protocol.utils.LogUtil
import java.time.Duration

object BtDiscoverableTool {
    private const val PID_SIZE: Int = 18
    private const val NAME_MAX_SIZE: Int = 20
    private const val SET_NAME_TIMEOUT: Int = 6
    private const val HEADER_FLAG_1: Byte = 0x52
    private const val HEADER_FLAG_2: Byte = 0x31
    private const val HEADER_FLAG_3: Byte = 0x23
    private const val HEADER_FLAG_4: Byte = 0x7e
    /**
     * Evaluated once, when the object is first used; true on API 33 and above, where
     * setDiscoverableTimeout takes a Duration.
     */
    private val NEW_API = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    /**
     * @param pid   设备 pid
     * @param name  设备名称
     */
    fun startBtDiscoverable(pid: String, name: String) {
        // Inputs are checked before Bluetooth is touched. The name limit counts characters, so a
        // 20-character UTF-8 name can still add more than 20 bytes.
        if (name.length > NAME_MAX_SIZE || pid.length != PID_SIZE) {
            LogUtil.e("startBtDiscoverable: name size > 24 or pid.length != 18, now return!!!")
            return
        }

        if (!enableBt()) {
            LogUtil.e("startBtDiscoverable: 蓝牙开启超时，退出！")
            return
        }

        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        try {
            val discoverableData = mutableListOf<Byte>()

            // 四个字节固定字节码
            discoverableData.add(HEADER_FLAG_1)
            discoverableData.add(HEADER_FLAG_2)
            discoverableData.add(HEADER_FLAG_3)
            discoverableData.add(HEADER_FLAG_4)

            // pid 8个字节
            val shortPid = "${pid[2]}${pid[3]}${pid[6]}${pid[7]}${pid.takeLast(4)}"
            // shortPid keeps pid characters 2, 3, 6 and 7 and the last four, so
            // "0123456789ABCDEFGH" becomes "2367EFGH". The length-18 check guarantees these
            // indices exist.
            LogUtil.i("startBtDiscoverable: shortPid is $shortPid")
            discoverableData.addAll(shortPid.toByteArray().toMutableList())

            // name 名称字节码
            discoverableData.addAll(name.toByteArray(Charsets.UTF_8).toMutableList())

            LogUtil.i("startBtDiscoverable: discoverableData is: ")
            DataTransformUtil.print(discoverableData.toByteArray())
            // The adapter takes a string, so the combined bytes pass through
            // DataTransformUtil.toUTF8String, and adapter.name is compared against that string.
            val byteName = DataTransformUtil.toUTF8String(discoverableData.toByteArray())
            var isSet = bluetoothAdapter.setName(byteName)
            val start = System.currentTimeMillis()
            var waitTime = 0
            LogUtil.i("设置蓝牙名称为：$byteName，执行返回(为true不代表真正设置下去了)：$isSet")
            // Busy-waits because setName can return true before the change takes effect. waitTime
            // counts whole seconds, so the loop spins for about six seconds at most, and it is
            // skipped when setName returns false.
            while (isSet && bluetoothAdapter.name != byteName && waitTime < SET_NAME_TIMEOUT) {
                waitTime = ((System.currentTimeMillis() - start)/1000).toInt()
                LogUtil.i("等待蓝牙名称设置......waitTime is $waitTime")
            }

            // A timeout is logged only when the wait used its full six seconds. Either way, the
            // code goes on to the visibility steps.
            if (bluetoothAdapter.name != byteName && waitTime >= SET_NAME_TIMEOUT) {
                LogUtil.e("设置蓝牙名称超时，waitTime is $waitTime, nameInString is $byteName, bluetoothAdapter.name is ${bluetoothAdapter.name}")
            } else {
                LogUtil.i("set name successs, 蓝牙名称为：${bluetoothAdapter.name}")
            }

            // Both setters are called by reflection, and any lookup or invoke failure is logged by
            // the catch below rather than thrown.
            val clzCon: Class<*>? = bluetoothAdapter.javaClass
            //参数的类型
            val argsType = arrayOf<Class<*>>(Integer.TYPE)
            //setDiscoverableTimeout为0代表一直保持可见; Android 13 takes it as a Duration
            var method = if (NEW_API) clzCon?.getMethod("setDiscoverableTimeout", Duration::class.java)
                else clzCon?.getMethod("setDiscoverableTimeout", *argsType)
            method?.invoke(bluetoothAdapter, if (NEW_API) Duration.ZERO else 0)
            method = clzCon?.getMethod("setScanMode", *argsType)
            LogUtil.i("开启蓝牙可见！")
            method?.invoke(bluetoothAdapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.e("startBtDiscoverable: error!!!${e.message}")
        }
    }

    /**
     * 停止蓝牙可见
     */
    fun stopBtDiscoverable() {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // With Bluetooth off there is nothing to undo, so the reflective calls are made only on an
        // enabled adapter.
        if (!bluetoothAdapter.isEnabled) {
            LogUtil.e("stopBtDiscoverable: 蓝牙已关闭！")
            return
        }

        try {
            // Android 13 takes the timeout as a Duration and the scan mode alone.
            val enWritable = if (NEW_API) BluetoothAdapter::class.java.getMethod("setDiscoverableTimeout", Duration::class.java)
                else BluetoothAdapter::class.java.getMethod("setDiscoverableTimeout", Integer.TYPE)
            enWritable.isAccessible = true
            val setScanMode = if (NEW_API) BluetoothAdapter::class.java.getMethod("setScanMode", Integer.TYPE)
                else BluetoothAdapter::class.java.getMethod("setScanMode", Integer.TYPE, Integer.TYPE)
            setScanMode.isAccessible = true
            // Older releases get a timeout of 1 (0x1 or 0x0) and Android 13 gets one second. The
            // scan mode then drops to connectable, which ends discovery. The pre-13 setScanMode
            // takes an extra int, passed as 1.
            enWritable.invoke(bluetoothAdapter, if (NEW_API) Duration.ofSeconds(1) else 0x1 or 0x0)
            if (NEW_API) setScanMode.invoke(bluetoothAdapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE)
            else setScanMode.invoke(bluetoothAdapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE, 1)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun enableBt(): Boolean {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter == null) {
            LogUtil.e("mBluetoothAdapter为null，本机可能不支持蓝牙")
            return false
        }

        val currentTime = System.currentTimeMillis()
        if (!bluetoothAdapter.isEnabled) {
            LogUtil.i("蓝牙没打开，现在开启蓝牙......")
            // CommonConstant.isKolunLegal() decides which route enables the radio. Either way,
            // success is judged only through isEnabled below.
            if (CommonConstant.isKolunLegal()) {
                KolunScannerManager.getInstance().enableBluetooth(true)
            } else {
                bluetoothAdapter.enable()
            }
        }
        var timeCost = 0
        // Spins without sleeping for up to six seconds, reusing SET_NAME_TIMEOUT. An adapter that
        // is already on skips the loop.
        while (!bluetoothAdapter.isEnabled && timeCost < SET_NAME_TIMEOUT) {
            timeCost = ((System.currentTimeMillis() - currentTime)/1000).toInt()
        }

        return if (!bluetoothAdapter.isEnabled) {
            LogUtil.e("蓝牙开启超过6s，开启超时，退出！")
            false
        } else {
            LogUtil.i("蓝牙已开启！")
            true
        }
    }
}
