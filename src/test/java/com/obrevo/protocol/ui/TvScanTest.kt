package com.obrevo.protocol.ui

import com.obrevo.protocol.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.GattServerShadow
import standin.P2pShadow
import standin.TvPhone

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GattServerShadow::class, P2pShadow::class])
class TvScanTest {
    // a TV of the same kind, but not the one the TV scan looks for, is heard first
    private val around = Surroundings(tvAddress = "00:00:46:00:00:02")
    private val activity = around.activity

    @After
    fun tearDown() = around.leave()

    @Test
    fun theTvScanPassesOverOtherTvsToItsTarget() {
        around.press(R.id.btn_start_scan_ble_tv)
        assertNull(activity.wifiWithBleDevice)
        TvPhone("00:00:46:00:00:01").powerOn().advertise(-40)
        around.press(R.id.btn_tv_phone_stop_scan)
        around.press(R.id.btn_start_scan_ble_tv)
        around.waitFor("the target TV") { activity.wifiWithBleDevice != null }
        assertEquals("00:00:46:00:00:01", activity.wifiWithBleDevice!!.address)
    }
}
