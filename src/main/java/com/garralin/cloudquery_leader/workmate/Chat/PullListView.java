/*
 * Adds a non-selectable text header to a ListView and watches touches: once the list is at its top
 * and the finger has moved down more than PULL_DISTANCE_DP from where the top was reached, it
 * shows the header and calls loadHeaderData. isLoading blocks repeat calls until hideHeaderView
 * clears it. Every event still goes to ListView, so normal scrolling is unchanged.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.util.DensityUtil;

/**
 * 聊天记录列表：在顶部继续下拉时显示加载头并回调 loadHeaderData 加载更早的消息
 */
public class PullListView extends ListView {

    //下拉多少距离后触发加载
    private static final int PULL_DISTANCE_DP = 50;

    private TextView headerView;
    private OnPullListener onPullListener;
    /**
     * Y the pull is measured from; -1 means no start has been recorded for this gesture.
     */
    private float downY = -1;
    private boolean isLoading;

    public PullListView(Context context) {
        this(context, null);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setText("正在加载...");
        int padding = DensityUtil.dip2px(context, 10);
        headerView.setPadding(0, padding, 0, padding);
        headerView.setVisibility(View.GONE);
        addHeaderView(headerView, null, false);
    }

    public void setOnPullListener(OnPullListener listener) {
        this.onPullListener = listener;
    }

    //加载完成后隐藏加载头
    public void hideHeaderView() {
        headerView.setVisibility(View.GONE);
        isLoading = false;
    }

    private boolean isAtTop() {
        if (getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = getChildAt(0);
        // Position 0 is the header added in the constructor; the list is at top when it is first
        // visible and not pushed above the top padding, and an empty child list also counts.
        return first == null || first.getTop() >= getPaddingTop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = isAtTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A gesture that began mid-list starts measuring once it scrolls back to the top,
                // so one continuous swipe can still trigger the load.
                if (downY < 0 && isAtTop()) {
                    downY = ev.getY();
                }
                if (downY >= 0 && !isLoading && onPullListener != null
                        && ev.getY() - downY > DensityUtil.dip2px(getContext(), PULL_DISTANCE_DP)) {
                    isLoading = true;
                    headerView.setVisibility(View.VISIBLE);
                    onPullListener.loadHeaderData();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    public interface OnPullListener {
        void loadHeaderData();
    }
}
