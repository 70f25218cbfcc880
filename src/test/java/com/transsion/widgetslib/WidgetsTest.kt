package com.transsion.widgetslib

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.DatePicker
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import com.transsion.widgetslib.dialog.IndeterminateProgressDialog
import com.transsion.widgetslib.dialog.InputDialog
import com.transsion.widgetslib.dialog.OSDateTimePickerDialog
import com.transsion.widgetslib.dialog.ProgressDialog
import com.transsion.widgetslib.dialog.SelectDialog
import com.transsion.widgetslib.entity.SelectDialogEntity
import com.transsion.widgetslib.util.Point
import com.transsion.widgetslib.util.SnackBarHelper
import com.transsion.widgetslib.view.letter.LetterSelectorLayout
import com.transsion.widgetslib.widget.FootOperationBar
import com.transsion.widgetslib.widget.SearchBar
import com.transsion.widgetslib.widget.elasticitylistView.PointAnimUtilHelper
import com.transsion.widgetslib.widget.shadow.ShadowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : View> show(view: T): T {
        activity.setContentView(view)
        idle()
        return view
    }

    @Test
    fun determinateProgressShowsProgressAgainstTheGivenMax() {
        ProgressDialog(activity).setTitle("Copying").setMaxProgress(200).setProgress(100).setSecondaryProgress(250).show()
        val bar = findView(ShadowDialog.getLatestDialog().window!!.decorView, ProgressBar::class.java)
        assertEquals(200, bar.max)
        assertEquals(100, bar.progress)
        // values past the max are clamped
        assertEquals(200, bar.secondaryProgress)
    }

    @Test
    fun indeterminateProgressShowsItsMessage() {
        IndeterminateProgressDialog.show(activity, "Loading")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Loading", dialog.findViewById<TextView>(R.id.text_message).text.toString())
    }

    @Test
    fun inputDialogShowsErrorAndHandsTheInputToThePositiveButton() {
        var got: String? = null
        val input = InputDialog(activity).setTitle("Name").setInput("Ann", "your name", null)
            .setError("too short").setGetInputPositiveButton("OK") { got = it }
        val dialog = input.show()
        assertEquals(View.VISIBLE, input.getmErrorText().visibility)
        input.setError("")
        assertEquals(View.GONE, input.getmErrorText().visibility)
        input.getmEditText().setText("Annabel")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Annabel", got)
    }

    @Test
    fun inputNumCutsTheTextAndCountsIt() {
        val input = InputDialog(activity).setInputNum("abcdef", "", 4, null)
        assertEquals("abcd", input.getmEditText().text.toString())
        assertEquals("4/4", (input.getmEditText().parent as View).findViewById<TextView>(R.id.num_text).text.toString())
    }

    @Test
    fun selectDialogCountsAndTogglesItems() {
        val items = listOf("Photos", "Music", "Files").map { SelectDialogEntity(null, it) }
        var checked: List<Boolean>? = null
        val dialog = SelectDialog(activity).setTitle("Send").setSelectItems(items, true, true)
            .setPositiveButton("OK") { checked = it }.setNegativeButton(android.R.string.cancel, null).show()
        idle()
        val ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals("OK(3)", ok.text.toString())
        val list = dialog.findViewById<ListView>(R.id.select_dialog_list)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.performItemClick(list.getChildAt(1), 1, 1)
        assertEquals("OK(2)", ok.text.toString())
        ok.performClick()
        idle()
        assertEquals(listOf(true, false, true), checked)
    }

    @Test
    fun dateTimePickerHandsTheChosenDateToTheListener() {
        var chosen: Calendar? = null
        val picker = OSDateTimePickerDialog(activity)
        picker.setOnChangeListener { _, calendar, year, month, day, _, _, _ ->
            chosen = calendar
            assertEquals(2030, year)
            assertEquals(Calendar.MARCH, month)
            assertEquals(7, day)
        }
        val dialog = picker.create()
        dialog.show()
        findView(dialog.window!!.decorView, DatePicker::class.java).updateDate(2030, Calendar.MARCH, 7)
        assertEquals(2030, chosen!!.get(Calendar.YEAR))

        // without a listener the title still follows the picker
        val plain = OSDateTimePickerDialog(activity).create()
        plain.show()
        findView(plain.window!!.decorView, DatePicker::class.java).updateDate(2031, Calendar.APRIL, 9)
        assertTrue(shadowOf(plain).title.toString(), "2031" in shadowOf(plain).title)
    }

    @Test
    fun snackbarShowsTextAndRunsItsAction() {
        val root = show(FrameLayout(activity).apply { id = View.generateViewId() })
        val helper = SnackBarHelper(activity, root.id)
        var undone = false
        helper.setActionOnClickListener { undone = true }
        val bar = helper.showSnackBar("Deleted", "Undo", Color.YELLOW, -2).view
        assertEquals("Deleted", bar.findViewById<TextView>(R.id.snackbar_text).text.toString())
        val action = bar.findViewById<TextView>(R.id.snackbar_action)
        assertEquals(Color.YELLOW, action.currentTextColor)
        action.performClick()
        assertTrue(undone)
    }

    @Test
    fun searchBarStartsFiltersAndEnds() {
        val bar = show(SearchBar(activity, Robolectric.buildAttributeSet().build()))
        var events = ""
        bar.setOnStateChangeListener(object : SearchBar.OnStateChangeListener {
            override fun onSearchStart() { events += "start " }
            override fun onSearchEnd() { events += "end" }
        })
        bar.setSearchSource(activity, listOf("apple", "apricot", "banana"))
        bar.startSearch()
        assertTrue(bar.isOnSearch)
        val search = bar.findViewById<AutoCompleteTextView>(R.id.text_search)
        assertEquals(View.VISIBLE, search.visibility)
        search.setText("ap")
        idle()
        assertEquals(2, search.adapter.count)
        assertEquals(View.VISIBLE, bar.findViewById<View>(R.id.img_delete_all).visibility)
        bar.endSearch()
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        assertFalse(bar.isOnSearch)
        assertEquals(View.VISIBLE, bar.findViewById<View>(R.id.text_click).visibility)
        assertEquals("start end", events)
    }

    @Test
    fun footBarShowsItsMenuWithMoreAndReportsClicks() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.isFootActionBar, "true").build()
        val bar = show(FootOperationBar(activity, attrs))
        bar.inflateMenu(R.menu.os_foot_example_menu)
        val container = bar.findViewById<LinearLayout>(R.id.os_foot_opt_bar_container)
        // four tabs and "more"; the other two items wait in the popup
        assertEquals(5, container.childCount)
        assertEquals(6, bar.itemCount)
        assertEquals("Share", container.getChildAt(0).findViewById<TextView>(R.id.os_foot_opt_bar_item_text).text.toString())
        assertEquals(activity.getString(R.string.os_foot_opt_bar_more),
            container.getChildAt(4).findViewById<TextView>(R.id.os_foot_opt_bar_item_text).text.toString())
        var clicked = -1
        bar.setOnFootOptBarClickListener { clicked = it }
        container.getChildAt(2).performClick()
        assertEquals(2, clicked)
        bar.changeItemEnable(1, false)
        assertFalse(container.getChildAt(1).isEnabled)
        bar.enableMore(false)
        assertFalse(container.getChildAt(4).isEnabled)
    }

    @Test
    fun letterSelectorReportsTheTouchedLetter() {
        val letters = show(LetterSelectorLayout(activity))
        var touched: String? = null
        val config = letters.getLetterSelectorConfig(true, false)
        config.initConfig(activity)
        config.setSelectorLetters(arrayOf("A", "B", "C", "D"))
            .registerLetterSelectorListener(object : LetterSelectorLayout.LetterSelectorConfig.LetterSelectorListener {
                override fun onTouchLetter(letter: String, index: Int, touchType: Int) {
                    if (touched == null) touched = letter
                }

                override fun enabledDrawLetters() = true
            })
        letters.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        letters.layout(0, 0, 400, 400)
        letters.draw(Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)))
        val now = SystemClock.uptimeMillis()
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 395f, 390f, 0))
        assertEquals("D", touched)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun shadowLayoutReadsItsAttrsAndDrawsTheShadow() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.os_shadow_radius, "10px").addAttribute(R.attr.os_shadow_distance, "4px")
            .addAttribute(R.attr.os_shadow_color, "#FF0000FF").build()
        val shadow = ShadowLayout(activity, attrs)
        assertEquals(10f, shadow.shadowRadius, 0f)
        assertEquals(4f, shadow.shadowDistance, 0f)
        assertEquals(14, shadow.paddingLeft)
        shadow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        shadow.layout(0, 0, 100, 100)
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        shadow.draw(Canvas(bitmap))
        val pixel = bitmap.getPixel(5, 5)
        assertEquals(0, Color.red(pixel))
        assertTrue(Color.blue(pixel) > 0 && Color.alpha(pixel) > 0)
    }

    @Test
    fun pointAnimationMovesTheDotsFromTheirRestingPlaces() {
        val view = show(View(activity))
        val helper = PointAnimUtilHelper(view)
        helper.setLayoutDir(View.LAYOUT_DIRECTION_LTR)
        helper.setCetnerPosition(100, 100)
        val points = ArrayList<Point>()
        helper.initCirclePosition(points)
        val offset = PointAnimUtilHelper.POINT_OFFSET
        assertEquals(listOf(100 + offset, 100 - offset), listOf(points[0].x, points[0].y))
        helper.start(true, 0)
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        helper.update()
        // fully run: the first dot moved one offset left and down, the second two offsets left
        assertEquals(listOf(100, 100), listOf(points[0].x, points[0].y))
        assertEquals(100 - offset, points[1].x)
        assertEquals(100 + offset, points[2].y)
    }

    private fun <T : View> findView(root: View, type: Class<T>): T {
        if (type.isInstance(root)) return type.cast(root)!!
        if (root is android.view.ViewGroup) {
            for (i in 0 until root.childCount) {
                runCatching { return findView(root.getChildAt(i), type) }
            }
        }
        throw NoSuchElementException(type.simpleName)
    }
}
