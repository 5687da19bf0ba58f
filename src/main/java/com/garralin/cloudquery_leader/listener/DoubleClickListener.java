/*
 * Click filter that passes a click on to onDoubleClick only when more than 500 ms have passed
 * since the previous click on any instance, because lastClickTime is static.
 */
package com.garralin.cloudquery_leader.listener;

import android.view.View;

/**
 * 点击间隔超过DOUBLE_TIME毫秒时才回调onDoubleClick
 */
public abstract class DoubleClickListener implements View.OnClickListener {

    private static final long DOUBLE_TIME = 500;
    private static long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if(currentTime - lastClickTime > DOUBLE_TIME){
            onDoubleClick(v);
        }
        // Updated on every click, including a dropped one, so taps that keep coming less than 500
        // ms apart are all dropped.
        lastClickTime = currentTime;
    }

    public abstract void onDoubleClick(View v);

}
