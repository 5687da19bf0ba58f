/*
 * A configurable date picker. Set the optional max date, time step, output format and listener,
 * then call dateTimePicKDialog. The calendar is seeded from initTime, parsed with the same format
 * used for output. The date dialog fills in year, month and day and, when showTime is set, chains
 * to a time dialog. finish formats the result into the TextView and the listener, and cancelling
 * either dialog reports onCancel.
 */
package com.garralin.cloudquery_leader.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择框，可接着选时间。选好的结果写到 TextView 或交给 OnPickerListener。
 */
public class DatePickDialogUtil {
    private final Activity activity;
    private final String initTime;
    /**
     * -1 means no limit. Any positive value is a millisecond timestamp, applied both to the date
     * picker and to the chosen time.
     */
    private long maxDate = -1;
    /**
     * Also selects the default format, which is read both when parsing and when formatting. Set it
     * before showing the dialog so the two stay consistent.
     */
    private boolean showTime = false;
    /**
     * When null, getFormat builds a default format on each call.
     */
    private SimpleDateFormat simpleDateFormat;
    private OnPickerListener onPickerListener;

    public interface OnPickerListener {
        void onOk(String time);

        void onCancel();
    }

    /**
     * @param initTime 初始时间，格式同结果格式，为空时取当前时间
     */
    public DatePickDialogUtil(Activity activity, String initTime) {
        this.activity = activity;
        this.initTime = initTime;
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public void setSimpleDateFormat(SimpleDateFormat simpleDateFormat) {
        this.simpleDateFormat = simpleDateFormat;
    }

    public void setOnPickerListener(OnPickerListener onPickerListener) {
        this.onPickerListener = onPickerListener;
    }

    public void dateTimePicKDialog() {
        dateTimePicKDialog(null);
    }

    //选好后写入 textView（可为 null），并回调 onOk
    public void dateTimePicKDialog(final TextView textView) {
        final Calendar calendar = Calendar.getInstance();
        // An empty initTime, or one that does not match the format, keeps the current time. For
        // example, a date-only string fails when showTime selects the date-time pattern.
        if (!TextUtils.isEmpty(initTime)) {
            try {
                calendar.setTime(getFormat().parse(initTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Only the date fields are set. Hour, minute and second keep their seeded values
                // until the time dialog, if shown, overrides them.
                calendar.set(year, month, dayOfMonth);
                if (showTime) {
                    pickTime(calendar, textView);
                } else {
                    finish(calendar, textView);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The limit is applied only when positive, so the default -1 leaves the picker unbounded.
        if (maxDate > 0) {
            dialog.getDatePicker().setMaxDate(maxDate);
        }
        // Cancelling with back or a touch outside the dialog reports onCancel to the listener.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (onPickerListener != null) {
                    onPickerListener.onCancel();
                }
            }
        });
        dialog.show();
    }

    private void pickTime(final Calendar calendar, final TextView textView) {
        TimePickerDialog dialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                // Seconds are zeroed, so the HH:mm:ss output ends in :00 unless the value is
                // clamped.
                calendar.set(Calendar.SECOND, 0);
                //不超过最大时间
                if (maxDate > 0 && calendar.getTimeInMillis() > maxDate) {
                    // Example: choosing a time later than maxDate on the last allowed day snaps
                    // the whole calendar, seconds included, to maxDate.
                    calendar.setTimeInMillis(maxDate);
                }
                finish(calendar, textView);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (onPickerListener != null) {
                    onPickerListener.onCancel();
                }
            }
        });
        dialog.show();
    }

    private void finish(Calendar calendar, TextView textView) {
        // Uses the same format as parsing, so the result can be passed back as initTime next time.
        String time = getFormat().format(calendar.getTime());
        if (textView != null) {
            textView.setText(time);
        }
        if (onPickerListener != null) {
            onPickerListener.onOk(time);
        }
    }

    private SimpleDateFormat getFormat() {
        if (simpleDateFormat != null) {
            return simpleDateFormat;
        }
        // The default pattern depends on showTime at the moment of the call: yyyy-MM-dd HH:mm:ss
        // with a time, yyyy-MM-dd without.
        return new SimpleDateFormat(showTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", Locale.getDefault());
    }
}
