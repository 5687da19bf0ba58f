package com.garralin.cloudquery_leader.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * 只选年份的日期框：隐藏月、日两列
 */
public class YearPickerDialog extends DatePickerDialog {

    public YearPickerDialog(Context context, String title, int themeResId, OnDateSetListener listener,
                            int year, int month, int dayOfMonth) {
        super(context, themeResId, listener, year, month, dayOfMonth);
        setTitle(title);
        hideColumn("month");
        hideColumn("day");
    }

    private void hideColumn(String name) {
        int id = Resources.getSystem().getIdentifier(name, "id", "android");
        if (id != 0) {
            View view = getDatePicker().findViewById(id);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }
}
