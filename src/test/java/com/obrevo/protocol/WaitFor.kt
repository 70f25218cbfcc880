package com.obrevo.protocol

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Runs idle (the main looper by default) until condition holds; after the given seconds it fails,
 * naming what it waited for and what detail tells of the state.
 */
fun waitFor(
    what: String,
    seconds: Int = 10,
    detail: () -> String = { "" },
    idle: () -> Unit = { shadowOf(Looper.getMainLooper()).idle() },
    condition: () -> Boolean
) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what${detail()}" }
        idle()
        Thread.sleep(5)
    }
}
