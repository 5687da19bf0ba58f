/*
 * A ConstraintLayout that holds four bar views for a signal-strength display, a text label for the
 * current location mode, and the label strings for each strength level. clean() paints all four
 * bars with emptyColor, and setTvTargeting() writes a label chosen from the app-wide
 * SurveyApp.nowLocationWay. Both constructors call initUI(), whose body is empty, so the view and
 * color fields must be assigned before either method runs.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garralin.cloudquery_leader.app.SurveyApp;

import java.util.ArrayList;

public class Signal extends ConstraintLayout {
    /**
     * 匹配信号强度和对应级别
     */
    String status4Str = "良好";
    /**
     * Levels 4 and 3 use the same label text, so these two levels read the same to the user.
     */
    String status3Str = "良好";
    String status2Str = "一般";
    String status1Str = "较弱";

    AppCompatImageView ivSignal;
    TextView tvTargeting;
    ImageView ivChange;

    /**
     * 定位方式列表
     */
    public enum SignalTargeting {
        PHONE,
        LANLANIX
    }

    /**
     * 信号强度级别列表
     */
    public enum SignalStatus {
        STATUS_BETTER,
        STATUS_NICE,
        STATUS_NORMAL,
        STATUS_WEEK
    }


    /**
     * 定位方式对应的名称
     */
    ArrayList<String> locationChangeWay = new ArrayList();


    View vSignal1, vSignal2, vSignal3, vSignal4;
    /**
     * Colors are packed ARGB ints, the form View.setBackgroundColor takes; emptyColor is the fill
     * clean() gives to every bar.
     */
    int status1VColor, status2VColor, status3VColor, status4VColor, emptyColor;


    public Signal(Context context) {
        super(context);
        initUI();
    }

    public Signal(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initUI();
    }

    public void initUI() {

    }

    public boolean hasShowSignal = false;

    /**
     * Resets only the four bars and leaves the targeting label alone; vSignal1 to vSignal4 must be
     * non-null here.
     */
    public void clean() {
        vSignal1.setBackgroundColor(emptyColor);
        vSignal2.setBackgroundColor(emptyColor);
        vSignal3.setBackgroundColor(emptyColor);
        vSignal4.setBackgroundColor(emptyColor);

    }

    public void setTvTargeting() {
        // A location mode that matches none of the three cases leaves the label text unchanged.
        switch (SurveyApp.nowLocationWay) {
            case GPS:
                tvTargeting.setText("" + "GPS");
                break;
            case WOCAN:
                tvTargeting.setText("" + "探针");
                break;
            case AMAP:
                tvTargeting.setText("" + "高德");
                break;
        }

    }
}
