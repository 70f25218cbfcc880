package com.obrevo.protocol.ble

import android.bluetooth.BluetoothAdapter

/**
 * The Bluetooth adapter that an object such as AdvertiseTool or DataBleScanTool took when it was
 * first used. Under Robolectric each test has its own default adapter, and an object made in an
 * earlier test of the same run keeps that test's, so its scanner and advertiser are found there.
 */
fun adapterHeldBy(tool: Any): BluetoothAdapter =
    tool.javaClass.getDeclaredField("mBluetoothAdapter").apply { isAccessible = true }.get(null) as BluetoothAdapter
