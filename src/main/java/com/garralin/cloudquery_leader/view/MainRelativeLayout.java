/*
 * Relative layout that lets an outside listener, set with setOnInterceptTouchListener, decide
 * whether it takes touch events away from its children. Without a listener it behaves like a plain
 * RelativeLayout.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MainRelativeLayout extends RelativeLayout {
    public MainRelativeLayout(Context context) {
        super(context);
    }

    public MainRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnInterceptTouchListener onInterceptTouchListener;

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When a listener is set, its answer fully replaces the default check; returning true
        // sends the rest of the gesture to this layout instead of its children.
        if (onInterceptTouchListener != null) {
            return onInterceptTouchListener.onInterceptTouch(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setOnInterceptTouchListener(OnInterceptTouchListener onInterceptTouchListener) {
        this.onInterceptTouchListener = onInterceptTouchListener;
    }

    public interface OnInterceptTouchListener {
        boolean onInterceptTouch(MotionEvent ev);
    }
}
