/*
 * A two-step date-then-time picker with a required upper bound. The chosen date and time are
 * merged into one Calendar seeded from initDateTime, clamped to maxDate, and written to the
 * TextView as yyyy-MM-dd HH:mm:ss. There is no cancel callback, so cancelling leaves the TextView
 * unchanged.
 */
package com.garralin.cloudquery_leader.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 先选日期再选时间，结果以 yyyy-MM-dd HH:mm:ss 写到 TextView
 */
public class DateTimePickDialogUtil {
    private final Activity activity;
    private final String initDateTime;
    /**
     * Used both to parse the initial value and to format the result, so text written to the
     * TextView can be fed back in as initDateTime.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * @param initDateTime 初始时间 yyyy-MM-dd HH:mm:ss，为空时取当前时间
     */
    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    /**
     * @param maxDate 可选的最晚时间（毫秒）
     */
    public void dateTimePicKDialog(final TextView textView, final long maxDate) {
        final Calendar calendar = Calendar.getInstance();
        // An empty or unparseable value falls back to the current time.
        if (!TextUtils.isEmpty(initDateTime)) {
            try {
                calendar.setTime(sdf.parse(initDateTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                // The time dialog opens only after a date is set. Its starting hour and minute
                // come from the seeded calendar.
                new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        calendar.set(Calendar.SECOND, 0);
                        // The clamp catches a time later than maxDate on the last allowed day. The
                        // whole calendar, seconds included, then becomes maxDate.
                        if (calendar.getTimeInMillis() > maxDate) {
                            calendar.setTimeInMillis(maxDate);
                        }
                        // textView is used without a null check, so callers must pass one.
                        textView.setText(sdf.format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Unlike DatePickDialogUtil there is no value meaning no limit: maxDate is always applied
        // to the picker.
        dialog.getDatePicker().setMaxDate(maxDate);
        dialog.show();
    }
}
