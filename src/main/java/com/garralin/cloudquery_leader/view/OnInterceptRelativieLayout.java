/*
 * Relative layout with a switch, set through setIntercept, that makes it claim all touch events
 * before its children see them; the switch is off by default.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class OnInterceptRelativieLayout extends RelativeLayout {
    private boolean intercept;

    public OnInterceptRelativieLayout(Context context) {
        super(context);
    }

    public OnInterceptRelativieLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnInterceptRelativieLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The flag is checked on every event, so turning it on mid-gesture stops the children from
        // receiving the rest of that gesture.
        if (intercept) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }
}
