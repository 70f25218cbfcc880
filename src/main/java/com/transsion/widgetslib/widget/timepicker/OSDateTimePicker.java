package com.transsion.widgetslib.widget.timepicker;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Picks a date and, when the format has hours, a time; every change reaches the listener as one
 * Calendar.
 */
public class OSDateTimePicker extends LinearLayout {

    public interface OnDateTimeChangeListener {
        void onChange(OSDateTimePicker view, Calendar dateCalendar);
    }

    private final Calendar mCalendar = Calendar.getInstance();
    private OnDateTimeChangeListener mListener;

    public OSDateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Builds the pickers for a SimpleDateFormat pattern such as "yyyy-MM-dd HH:mm". */
    public void init(String format) {
        removeAllViews();
        DatePicker datePicker = new DatePicker(getContext());
        datePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH), (view, year, month, day) -> {
                    mCalendar.set(year, month, day);
                    onChanged();
                });
        addView(datePicker);
        if (format.contains("H") || format.contains("h")) {
            TimePicker timePicker = new TimePicker(getContext());
            timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
            timePicker.setHour(mCalendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(mCalendar.get(Calendar.MINUTE));
            timePicker.setOnTimeChangedListener((view, hour, minute) -> {
                mCalendar.set(Calendar.HOUR_OF_DAY, hour);
                mCalendar.set(Calendar.MINUTE, minute);
                onChanged();
            });
            addView(timePicker);
        }
    }

    public void setOnDateChangeListener(OnDateTimeChangeListener listener) {
        mListener = listener;
    }

    private void onChanged() {
        if (mListener != null) {
            mListener.onChange(this, (Calendar) mCalendar.clone());
        }
    }
}
