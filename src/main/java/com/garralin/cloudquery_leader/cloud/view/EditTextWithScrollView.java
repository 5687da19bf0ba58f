/*
 * Multi-line text field that asks its parent to stop intercepting touches while its own content
 * can scroll, so a surrounding ScrollView does not take its vertical drags.
 */
package com.garralin.cloudquery_leader.cloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 放在 ScrollView 中的多行输入框：内容可滚动时由自己处理竖向滑动，不让外层 ScrollView 拦截
 */
public class EditTextWithScrollView extends EditText {
    public EditTextWithScrollView(Context context) {
        super(context);
    }

    public EditTextWithScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //内容超出一屏时，按下到抬起之间不让父控件拦截
        if (canScrollVertically(1) || canScrollVertically(-1)) {
            // This is requested on every event of the gesture, so the parent cannot take over
            // mid-drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // The block is released on up or cancel so the parent can intercept the next
                // gesture; when the content cannot scroll, the parent is never blocked.
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onTouchEvent(event);
    }
}
