package com.obrevo.protocol.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import com.obrevo.protocol.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.GattServerShadow
import standin.P2pShadow
import java.io.File

/**
 * The program's start: ObrevoMainActivity launched under Robolectric as a phone launches it, with
 * the stand-in devices of stubs/ around it (see Surroundings). It presses the buttons named in
 * -Dbuttons (ids from activity_main.xml, "btn_" may be left off), in order, prints the status text
 * after each press and saves a screenshot to target/screen.png. The normal test run skips it:
 * `mvn -B test -Dtest=ObrevoMainExample -Dbuttons=start_scan_ble_watch,connect_watch,getBattery`
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [GattServerShadow::class, P2pShadow::class])
class ObrevoMainExample {
    @Test
    fun start() {
        val around = Surroundings()
        println("started -> ${around.status}")
        for (name in System.getProperty("buttons", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
            around.press(R.id::class.java.getField(if (name.startsWith("btn_")) name else "btn_$name").getInt(null))
            // time for the devices to answer
            val end = System.currentTimeMillis() + 1500
            while (System.currentTimeMillis() < end) {
                around.idle()
                Thread.sleep(20)
            }
            println("$name -> ${around.status}")
        }
        val view = around.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved target/screen.png")
        around.leave()
    }
}
