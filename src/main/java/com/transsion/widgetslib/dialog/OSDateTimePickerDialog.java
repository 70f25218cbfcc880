/*
 * Wraps a prompt dialog around a date-time picker and keeps the dialog title in step with the
 * chosen moment. create inflates the picker with the current format, builds the dialog, then
 * writes the title. Each picker change replaces the stored calendar, passes its fields to the
 * optional listener and rewrites the title. setFormat must run before create, since the format is
 * read only while the picker view is built.
 */
package com.transsion.widgetslib.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.util.Utils;
import com.transsion.widgetslib.widget.timepicker.OSDateTimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class OSDateTimePickerDialog {

  private PromptDialog.Builder mBuilder;
  private Context mContext;
  private Calendar mCalendar;
  private OSDateTimePicker mDateTimePicker;
  private OnChangeListener mOnChangeListener;
  private PromptDialog mDialog;
  /**
   * Passed to the picker's init; the title uses its own patterns and ignores it.
   */
  private String mFormat = "yyyy-MM-dd HH:mm";

  public OSDateTimePickerDialog(Context context) {
    mContext = context;
    mBuilder = new PromptDialog.Builder(mContext);
  }

  public OSDateTimePickerDialog setTitle(CharSequence title) {
    // Goes to the builder's top title; the dialog's ordinary title is rewritten by updateTitle.
    mBuilder.setTopTitle(title);
    return this;
  }

  public OSDateTimePickerDialog setTitle(int title) {
    mBuilder.setTopTitle(title);
    return this;
  }

  public OSDateTimePickerDialog setPositiveButton(CharSequence textId,
      final DialogInterface.OnClickListener listener) {
    mBuilder.setPositiveButton(textId, listener);
    return this;
  }

  public OSDateTimePickerDialog setPositiveButton(int textId,
      final DialogInterface.OnClickListener listener) {
    return setPositiveButton(mContext.getText(textId), listener);
  }

  public OSDateTimePickerDialog setNegativeButton(CharSequence textId,
      final DialogInterface.OnClickListener listener) {
    mBuilder.setNegativeButton(textId, listener);
    return this;
  }

  public OSDateTimePickerDialog setNegativeButton(int textId,
      final DialogInterface.OnClickListener listener) {
    return setNegativeButton(mContext.getText(textId), listener);
  }

  public OSDateTimePickerDialog setCancelable(boolean cancelAble) {
    mBuilder.setCancelable(cancelAble);
    return this;
  }

  public OSDateTimePickerDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
    mBuilder.setCanceledOnTouchOutside(canceledOnTouchOutside);
    return this;
  }

  public void setFormat(String format) {
    mFormat = format;
  }

  public PromptDialog create() {
    // The view must be on the builder before create, and mCalendar must exist before updateTitle
    // reads it.
    setPickerView();
    mDialog = mBuilder.create();
    updateTitle();
    return mDialog;
  }

  private void setPickerView() {
    // Starts at the current time, so the first title shows now until the picker reports a change.
    mCalendar = Calendar.getInstance();
    View view = View.inflate(mContext, R.layout.os_picker_date_time_layout, null);
    mDateTimePicker = view.findViewById(R.id.datePicker);
    mDateTimePicker.init(mFormat);
    mDateTimePicker.setOnDateChangeListener(dateOnchangeListener);
    mBuilder.setView(view);
  }

  OSDateTimePicker.OnDateTimeChangeListener dateOnchangeListener = new OSDateTimePicker.OnDateTimeChangeListener() {
    @Override
    public void onChange(OSDateTimePicker view, Calendar dateCalendar) {
      mCalendar = dateCalendar;
      onChanged();
    }
  };

  public OSDateTimePickerDialog setOnChangeListener(OnChangeListener onChangeListener) {
    this.mOnChangeListener = onChangeListener;
    return this;
  }

  private void onChanged() {
    if (mOnChangeListener != null) {
      // Hour follows the clock setting: HOUR_OF_DAY (0-23) in 24-hour mode, HOUR (0-11) otherwise,
      // with AM_PM passed either way; 15:30 gives 15, or 3 with PM.
      mOnChangeListener.onChange(mDateTimePicker, mCalendar, mCalendar.get(Calendar.YEAR),
          mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH),
          mCalendar.get(Utils.is24HourFormat(mContext) ? Calendar.HOUR_OF_DAY : Calendar.HOUR),
          mCalendar.get(Calendar.MINUTE), mCalendar.get(Calendar.AM_PM));
    }
    updateTitle();
  }

  private void updateTitle() {
    // Null until create has run, so changes before then reach only the listener.
    if (mDialog != null) {
      boolean mIs24HourView = Utils.is24HourFormat(mContext);
      // The pattern is picked on each call, so a clock-setting change shows at the next update;
      // 15:05 renders as 03:05 PM in 12-hour mode and 15:05 otherwise.
      SimpleDateFormat mDateFormat = new SimpleDateFormat(
          mIs24HourView ? "E,MM dd,yyyy HH:mm" : "E,MM dd,yyyy hh:mm a", Locale.getDefault());
      final String title = mDateFormat.format(mCalendar.getTime());
      mDialog.setTitle(title);
    }
  }

  public interface OnChangeListener {

    /**
     * The callback used to indicate the user changed the date.
     *
     * @param view        The view associated with this listener
     * @param calendar    Calendar is set this time from pick
     * @param year        The year that was set
     * @param monthOfYear The month that was set (0-11)
     *                    for compatibility with {@link Calendar}.
     * @param dayOfMonth  The day of the month that was set
     * @param amPM        Calendar#AM/PM
     */
    void onChange(OSDateTimePicker view, Calendar calendar, int year, int monthOfYear,
        int dayOfMonth, int hour, int minute, int amPM);
  }
}
