/*
 * Shows a bottom sheet with a year wheel and a month wheel and reports the chosen pair through
 * OnDateSelectedListener. The constructor does all the setup. It fills the year and month label
 * lists, gives them to the wheels, preselects the initial values and wires the two buttons. show()
 * only displays the prepared sheet. Confirm turns the wheel indices back into numbers, and reset
 * reports 0 and 0.
 */
package com.garralin.cloudquery_leader.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.contrarywind.view.WheelView;
import com.garralin.cloudquery_leader.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class PunchYearMonthPickerDialog {

    private final Activity activity;
    private final BottomSheetDialog dialog;
    private final OnDateSelectedListener listener;

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month);
    }

    public PunchYearMonthPickerDialog(Activity activity, int initYear, int initMonth, OnDateSelectedListener listener) {
        this.activity = activity;
        this.listener = listener;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_punch_year_month_picker, null);
        dialog = new BottomSheetDialog(activity);
        dialog.setContentView(view);
        // Runs each time the sheet is shown: the sheet is locked open and expanded, so a swipe can
        // neither collapse nor hide it.
        dialog.setOnShowListener(di -> {
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setDraggable(false);
                behavior.setHideable(false);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        WheelView yearWheelView = view.findViewById(R.id.yearPicker);
        WheelView monthWheelView = view.findViewById(R.id.monthPicker);
        Button btnConfirm = view.findViewById(R.id.btnConfirm);
        Button btnReset = view.findViewById(R.id.btnReset);

        // 年份加载当前年之前10年到当前年
        int currentYear = initYear;
        // The range is eleven years ending at initYear. For initYear Y the labels run from (Y-10)年
        // to Y年, so index i maps back to startYear + i.
        int startYear = currentYear - 10;
        for (int i = startYear; i <= currentYear; i++) {
            years.add(i + "年");
        }
        // Months below 10 get a leading zero: 3 becomes 03月, while 12 stays 12月. Index i stands
        // for month i + 1.
        for (int i = 1; i <= 12; i++) {
            months.add((i < 10 ? "0" + i : i) + "月");
        }

        yearWheelView.setAdapter(new com.bigkoo.pickerview.adapter.ArrayWheelAdapter<>(years));
        monthWheelView.setAdapter(new com.bigkoo.pickerview.adapter.ArrayWheelAdapter<>(months));

        // The year index works out to 10 here, and clamping keeps both calls in range. For months,
        // initMonth 0 falls back to index 0 and initMonth 13 to index 11.
        yearWheelView.setCurrentItem(Math.max(0, Math.min(currentYear - startYear, years.size() - 1)));
        monthWheelView.setCurrentItem(Math.max(0, Math.min(initMonth - 1, months.size() - 1)));

        btnConfirm.setOnClickListener(v -> {
            // Reverses the label building. Year index 4 with startYear Y-10 gives Y-6, and month
            // index 0 gives month 1.
            int year = startYear + yearWheelView.getCurrentItem();
            int month = monthWheelView.getCurrentItem() + 1;
            listener.onDateSelected(year, month);
            dialog.dismiss();
        });
        // Listeners must read year 0 with month 0 as a clear request, not as a real date.
        btnReset.setOnClickListener(v -> {
            // 重置按钮逻辑
            listener.onDateSelected(0,0); // 0,0表示重置
            dialog.dismiss();
        });
    }

    public void show() {
        dialog.show();
    }

    private final List<String> years = new ArrayList<>();
    private final List<String> months = new ArrayList<>();

}
