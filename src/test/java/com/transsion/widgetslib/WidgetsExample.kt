package com.transsion.widgetslib

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.transsion.widgetslib.dialog.IndeterminateProgressDialog
import com.transsion.widgetslib.dialog.InputDialog
import com.transsion.widgetslib.dialog.OSDateTimePickerDialog
import com.transsion.widgetslib.dialog.ProgressDialog
import com.transsion.widgetslib.dialog.SelectDialog
import com.transsion.widgetslib.entity.SelectDialogEntity
import com.transsion.widgetslib.util.SnackBarHelper
import com.transsion.widgetslib.view.letter.LetterSelectorLayout
import com.transsion.widgetslib.widget.FootOperationBar
import com.transsion.widgetslib.widget.SearchBar
import com.transsion.widgetslib.widget.shadow.ShadowLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The widgets library in use: one screen with each widget, then each dialog opened in turn.
 * Screenshots go to target/widgets-example/. The normal test run skips it; run it with
 * `mvn -B test -Dtest=WidgetsExample`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetsExample {
    private val out = File("target/widgets-example").apply { mkdirs() }

    private fun save(view: View, name: String) {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${File(out, "$name.png")}")
    }

    private fun shown(name: String, dialog: Dialog = ShadowDialog.getLatestDialog()) {
        shadowOf(Looper.getMainLooper()).idle()
        save(dialog.window!!.decorView, name)
        dialog.dismiss()
    }

    @Test
    fun showEachWidgetAndDialog() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet()
        val screen = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL; id = View.generateViewId() }
        screen.addView(SearchBar(activity, attrs.build()).apply { setHint("Search contacts") })
        screen.addView(ShadowLayout(activity).apply { addView(TextView(activity).apply { text = "In a shadow"; setBackgroundColor(Color.WHITE) }) })
        val letters = LetterSelectorLayout(activity)
        letters.getLetterSelectorConfig(true, false).initConfig(activity)
        screen.addView(letters, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        val foot = FootOperationBar(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.isFootActionBar, "true").build())
        foot.inflateMenu(R.menu.os_foot_example_menu)
        foot.initShow(true)
        screen.addView(foot)
        activity.setContentView(screen)
        SnackBarHelper(activity, screen.id).showSnackBar("Widgets example", "OK", 0, -2)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        save(activity.window.decorView, "screen")

        ProgressDialog(activity).setTitle("Copying").setMaxProgress(200).setProgress(120).show()
        shown("progress")
        IndeterminateProgressDialog.show(activity, "Loading")
        shown("indeterminate")
        InputDialog(activity).setTitle("Name").setInput("Ann", "your name", null).setError("Too short")
            .setGetInputPositiveButton("OK") { println("input: $it") }.setNegativeButton("Cancel", null).show()
        shown("input")
        SelectDialog(activity).setTitle("Send").setSelectItems(listOf("Photos", "Music").map { SelectDialogEntity(null, it) }, true, true)
            .setPositiveButton("OK") { println("selected: $it") }.show()
        shown("select")
        OSDateTimePickerDialog(activity).setTitle("When").apply { setPositiveButton("OK", null) }.create().show()
        shown("date-time")
    }
}
