/*
 * Frame layout that setIntercept can switch to take every touch event away from its children;
 * while the flag is off, the normal FrameLayout rules apply.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class OnInterceptFramLayout extends FrameLayout {
    private boolean intercept;

    public OnInterceptFramLayout(@NonNull Context context) {
        super(context);
    }

    public OnInterceptFramLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OnInterceptFramLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends a cancel to the children for any gesture in progress and delivers
        // the rest of the events to this layout's onTouchEvent.
        if (intercept) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }
}
