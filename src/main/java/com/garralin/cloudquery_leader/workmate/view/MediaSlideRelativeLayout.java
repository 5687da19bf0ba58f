/*
 * Relative layout that watches touches passing through it for a mostly vertical fling and reports
 * the direction to an optional listener, while children keep getting the same events through
 * normal dispatch.
 */
package com.garralin.cloudquery_leader.workmate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 媒体浏览的父布局：竖直方向快速滑动时回调，触摸事件照常交给子控件
 */
public class MediaSlideRelativeLayout extends RelativeLayout {

    private OnFlingListener onFlingListener;
    private GestureDetector gestureDetector;

    public MediaSlideRelativeLayout(Context context) {
        this(context, null);
    }

    public MediaSlideRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A null e1 or e2, or a missing listener, drops the fling and returns false.
                if (onFlingListener == null || e1 == null || e2 == null) {
                    return false;
                }
                // Screen y grows downward, so positive dy means the finger moved down; e.g.
                // (100,500) to (120,200) gives dy -300 against dx 20, so toTop fires.
                float dy = e2.getY() - e1.getY();
                // 竖直位移大于水平位移时才算上下滑动
                if (Math.abs(dy) > Math.abs(e2.getX() - e1.getX())) {
                    if (dy > 0) {
                        onFlingListener.toBottom();
                    } else {
                        onFlingListener.toTop();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnFlingListener(OnFlingListener listener) {
        this.onFlingListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event first, but its result is ignored so dispatch to children is
        // unchanged.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public interface OnFlingListener {
        void toBottom();

        void toTop();
    }
}
