package com.obrevo.protocol

import com.obrevo.protocol.model.ContinueSendInfoModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import standin.Watch
import java.io.File
import kotlin.concurrent.thread

/**
 * Reaches one resume callback twice with the watch's report (asked for through ask), the second
 * time after the resumed send was cut again, and checks that the watch then holds the file whole.
 */
fun resumeTwice(
    watch: Watch,
    file: File,
    ask: (Byte, (ContinueSendInfoModel, Boolean) -> Unit) -> Boolean,
    resume: (ContinueSendInfoModel, Boolean) -> Unit
) {
    fun report(): ContinueSendInfoModel {
        var info: ContinueSendInfoModel? = null
        ask(Watch.FILE.toByte()) { model, _ -> info = model }
        waitFor("the watch's report") { info != null }
        return info!!
    }
    watch.confirmLimit = 4
    val first = report()
    val firstResume = thread { resume(first, true) }
    waitFor("the first resume") { !firstResume.isAlive }
    assertFalse(file.name in watch.files)
    watch.confirmLimit = Int.MAX_VALUE
    val second = report()
    thread { resume(second, true) }
    waitFor("the file") { file.name in watch.files }
    assertArrayEquals(file.readBytes(), watch.files[file.name])
}
