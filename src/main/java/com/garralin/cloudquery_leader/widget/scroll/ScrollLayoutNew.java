/*
 * Limits ScrollLayout dragging to the area of touchView, using the base rule when none is set, and
 * resizes registered views when a status settles. ScrollLayout calls onStatusChanged after a jump
 * or a finished settle, so resizing happens only once the panel stops.
 */
package com.garralin.cloudquery_leader.widget.scroll;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 只能按住指定视图（如标题栏）拖动的 ScrollLayout。
 * 停在完全展开时，登记的内容视图高度设为 viewMaxHeight（dp），半展开时设为 viewMaxCenter（dp）
 */
public class ScrollLayoutNew extends ScrollLayout {

    private View touchView;
    private List<View> changeSizeViews = new ArrayList<>();
    private int viewMaxHeight;
    private int viewMaxCenter;

    public ScrollLayoutNew(Context context) {
        super(context);
    }

    public ScrollLayoutNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollLayoutNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchView(View touchView) {
        this.touchView = touchView;
    }

    public void addChangeSizeView(View view) {
        changeSizeViews.add(view);
    }

    public void setViewMaxHeight(int viewMaxHeight) {
        this.viewMaxHeight = viewMaxHeight;
    }

    public void setViewMaxCenter(int viewMaxCenter) {
        this.viewMaxCenter = viewMaxCenter;
    }

    @Override
    protected boolean canDragFrom(float x, float y) {
        if (touchView == null) {
            return super.canDragFrom(x, y);
        }
        Rect rect = new Rect();
        touchView.getDrawingRect(rect);
        // The rectangle ends up in this layout's scrolled content coordinates, and adding
        // getScrollY() moves the touch point into the same space. Example: content top 600
        // (scrollY -600) and touch y 650 test the point 50.
        offsetDescendantRectToMyCoords(touchView, rect);
        // 坐标为本布局的触摸坐标，需减去内容滚动量
        return rect.contains((int) x, (int) y + getScrollY());
    }

    @Override
    protected void onStatusChanged(Status status) {
        int height;
        // Only CLOSED and OPENED with a positive size resize; EXIT or an unset size leaves the
        // views alone.
        if (status == Status.CLOSED && viewMaxHeight > 0) {
            height = dp2px(viewMaxHeight);
        } else if (status == Status.OPENED && viewMaxCenter > 0) {
            height = dp2px(viewMaxCenter);
        } else {
            return;
        }
        for (View view : changeSizeViews) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Views without layout params or already at the height are skipped, avoiding a
            // setLayoutParams call and the relayout it requests.
            if (lp != null && lp.height != height) {
                lp.height = height;
                view.setLayoutParams(lp);
            }
        }
    }

    private int dp2px(float dp) {
        // The cast truncates the result. Example: density 2.0 and 300 dp give 600 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
