/*
 * Turns a FrameLayout into a draggable panel by scrolling its own content, so the content top is
 * always -getScrollY() and each status maps to a negative scroll value. onInterceptTouchEvent
 * decides on ACTION_MOVE whether a gesture belongs to the panel or to a child, and onTouchEvent
 * then clamps the dragged top between minOffset and the lowest allowed status. On release
 * nearestStatus picks a target, smoothScrollToStatus starts the Scroller, and computeScroll steps
 * it each frame until finishScroll fires onStatusChanged and the listener. currentStatus,
 * isDragging and isAnimating are shared by these paths and by onLayout, which re-snaps only when
 * neither a drag nor an animation is running.
 */
package com.garralin.cloudquery_leader.widget.scroll;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 可上下拖动的底部面板。内容顶端距本布局顶端的距离：
 * CLOSED（完全展开）为 minOffset，OPENED（半展开）为 maxOffset，
 * EXIT（收起）时只在底部露出 exitOffset 高度。
 * 松手后滑到最近的状态，并回调 OnScrollChangedListener
 */
public class ScrollLayout extends FrameLayout {

    /**
     * Drag release reaches EXIT only when isSupportExit is true, but setToExit and scrollToExit go
     * there regardless.
     */
    public enum Status {
        EXIT, OPENED, CLOSED
    }

    private static final int SCROLL_DURATION = 300;

    private int minOffset = 0;
    public int maxOffset = 0;
    /**
     * Height left showing at the bottom in EXIT; the EXIT top is getHeight() - exitOffset, never
     * above maxOffset.
     */
    public int exitOffset = 0;
    /**
     * 为 true 时拦截内容的全部触摸事件，内容只能查看、不能操作，面板仍可拖动
     */
    public boolean needIntercepted = false;
    /**
     * When false, dragging stops at maxOffset and nearestStatus never picks EXIT.
     */
    private boolean isSupportExit = false;
    private boolean isAllowHorizontalScroll = true;
    private boolean isEnable = true;
    private Status currentStatus = Status.OPENED;
    private OnScrollChangedListener onScrollChangedListener;
    private View associatedScrollView;

    private final Scroller scroller;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastY;
    private boolean isDragging;
    /**
     * True from startScroll until computeScroll sees the Scroller end; it makes finishScroll run
     * once per animation and blocks the onLayout re-snap.
     */
    private boolean isAnimating;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMinOffset(int minOffset) {
        this.minOffset = minOffset;
    }

    public void setMaxOffset(int maxOffset) {
        this.maxOffset = maxOffset;
    }

    public void setExitOffset(int exitOffset) {
        this.exitOffset = exitOffset;
    }

    public void setIsSupportExit(boolean isSupportExit) {
        this.isSupportExit = isSupportExit;
    }

    /**
     * 是否允许内容中的横向滑动（为 false 时横向为主的拖动也按竖直拖动面板处理）
     */
    public void setAllowHorizontalScroll(boolean isAllowHorizontalScroll) {
        this.isAllowHorizontalScroll = isAllowHorizontalScroll;
    }

    /**
     * 是否允许拖动面板
     */
    public void setEnable(boolean enable) {
        this.isEnable = enable;
    }

    /**
     * 完全展开时内容可滚动的视图：它未滚到顶部时，下拉先滚动它
     */
    public void setAssociatedScrollView(View scrollView) {
        this.associatedScrollView = scrollView;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }

    public Status getCurrentStatus() {
        return currentStatus;
    }

    public void setToOpen() {
        setToStatus(Status.OPENED);
    }

    public void setToClosed() {
        setToStatus(Status.CLOSED);
    }

    public void setToExit() {
        setToStatus(Status.EXIT);
    }

    public void scrollToExit() {
        smoothScrollToStatus(Status.EXIT);
    }

    /**
     * Jumps without animation: the running settle is cancelled first so computeScroll cannot
     * overwrite the new position, and onScrollFinished is not called on this path.
     */
    private void setToStatus(Status status) {
        scroller.forceFinished(true);
        isAnimating = false;
        currentStatus = status;
        scrollTo(0, -getTopOffset(status));
        onStatusChanged(status);
    }

    /**
     * 状态对应的内容顶端位置
     */
    private int getTopOffset(Status status) {
        switch (status) {
            case CLOSED:
                return minOffset;
            case EXIT:
                // Example: height 2000, exitOffset 200, maxOffset 600 gives 1800; an exitOffset
                // above 1400 is floored to 600. It reads getHeight(), so the value changes with
                // layout size.
                return Math.max(getHeight() - exitOffset, maxOffset);
            default:
                return maxOffset;
        }
    }

    private int getContentTop() {
        return -getScrollY();
    }

    private void smoothScrollToStatus(Status status) {
        currentStatus = status;
        // Target scroll is -top, so dy is target minus current. Example: content top 400 (scrollY
        // -400) to OPENED at 600 gives -600 - (-400) = -200, moving the content down.
        int dy = -getTopOffset(status) - getScrollY();
        scroller.forceFinished(true);
        // Already in place: finishing directly still fires onStatusChanged and onScrollFinished,
        // which computeScroll would not do without isAnimating.
        if (dy == 0) {
            finishScroll();
            return;
        }
        isAnimating = true;
        scroller.startScroll(0, getScrollY(), 0, dy, SCROLL_DURATION);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
        } else if (isAnimating) {
            isAnimating = false;
            finishScroll();
        }
    }

    private void finishScroll() {
        onStatusChanged(currentStatus);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollFinished(currentStatus);
        }
    }

    /**
     * 状态确定后调用，子类可据此调整内容
     */
    protected void onStatusChanged(Status status) {
    }

    /**
     * 从该点开始的拖动是否可以拖动面板，默认内容区域内均可
     */
    protected boolean canDragFrom(float x, float y) {
        return y >= getContentTop();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            // t is the scroll Y, so top is the content top. Example: minOffset 0, maxOffset 600
            // and top 300 give 0.5; top 900 gives 1.5. Equal offsets give 0 instead of dividing by
            // zero.
            int top = -t;
            float progress = maxOffset == minOffset ? 0 : (float) (top - minOffset) / (maxOffset - minOffset);
            onScrollChangedListener.onScrollProgressChanged(progress);
            onScrollChangedListener.onChildScroll(top);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 尺寸或偏移变化后保持在当前状态的位置
        if (!isDragging && !isAnimating) {
            scrollTo(0, -getTopOffset(currentStatus));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnable) {
            return false;
        }
        // Intercepting from ACTION_DOWN on sends every event of the gesture to onTouchEvent, so
        // children receive none.
        if (needIntercepted) {
            return true;
        }
        switch (ev.getAction()) {
            // Recording the start and returning false lets the down reach children; the decision
            // waits for a move.
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dy) <= touchSlop || !canDragFrom(downX, downY)) {
                    break;
                }
                if (isAllowHorizontalScroll && Math.abs(dx) > Math.abs(dy)) {
                    break;
                }
                if (currentStatus == Status.CLOSED && getContentTop() <= minOffset) {
                    // 完全展开时：上拉交给内容滚动；下拉时内容未到顶部也先滚动内容
                    if (dy < 0 || contentCanScrollUp(downX, downY)) {
                        break;
                    }
                }
                // lastY restarts at this event so the first onTouchEvent move adds only movement
                // after the takeover, not the whole distance since the down.
                isDragging = true;
                lastY = ev.getY();
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnable) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!canDragFrom(event.getX(), event.getY())) {
                    return false;
                }
                downX = event.getX();
                downY = lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging && Math.abs(event.getY() - downY) > touchSlop) {
                    isDragging = true;
                }
                if (isDragging) {
                    scroller.forceFinished(true);
                    isAnimating = false;
                    // Moves by the per-event delta. Example: minOffset 0, maxOffset 600, no exit,
                    // top 580 and a 40 px step down gives 620, clamped to 600.
                    int newTop = getContentTop() + (int) (event.getY() - lastY);
                    int lowest = isSupportExit ? getTopOffset(Status.EXIT) : maxOffset;
                    newTop = Math.max(minOffset, Math.min(lowest, newTop));
                    scrollTo(0, -newTop);
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Updated on every move, even before dragging starts, so the first drag step
                // measures from the previous event rather than from the down.
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    isDragging = false;
                    smoothScrollToStatus(nearestStatus());
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * 离当前位置最近的状态
     */
    private Status nearestStatus() {
        // Strict comparisons keep the earlier candidate on ties, CLOSED then OPENED. Example:
        // offsets 0 and 600, EXIT top 1800: release at 1300 gives 1300, 700, 500 so EXIT; at 1200
        // OPENED and EXIT tie at 600 and OPENED stays.
        int top = getContentTop();
        Status nearest = Status.CLOSED;
        int best = Math.abs(top - minOffset);
        if (Math.abs(top - maxOffset) < best) {
            nearest = Status.OPENED;
            best = Math.abs(top - maxOffset);
        }
        if (isSupportExit && Math.abs(top - getTopOffset(Status.EXIT)) < best) {
            nearest = Status.EXIT;
        }
        return nearest;
    }

    /**
     * 触点下的内容是否还能向上滚动
     */
    private boolean contentCanScrollUp(float x, float y) {
        if (associatedScrollView != null && associatedScrollView.canScrollVertically(-1)) {
            return true;
        }
        // Adding getScrollY() converts the touch Y from this view's coordinates into the
        // coordinates the children are laid out in.
        return findScrollableUnder(this, (int) x, (int) (y + getScrollY()));
    }

    private boolean findScrollableUnder(ViewGroup group, int x, int y) {
        Rect rect = new Rect();
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            child.getHitRect(rect);
            if (!rect.contains(x, y)) {
                continue;
            }
            // Only the three marker types can stop the drag; other scrollable views are only
            // searched into.
            if ((child instanceof ContentScrollView || child instanceof ContentListView
                    || child instanceof ContentRecyclerView) && child.canScrollVertically(-1)) {
                return true;
            }
            // Recurses with the point moved into the child's content coordinates (minus its left
            // and top, plus its scroll); if nothing matches there, siblings under the point are
            // still tried.
            if (child instanceof ViewGroup && findScrollableUnder((ViewGroup) child,
                    x - child.getLeft() + child.getScrollX(), y - child.getTop() + child.getScrollY())) {
                return true;
            }
        }
        return false;
    }

    /**
     * onScrollProgressChanged and onChildScroll fire on every scroll change, including jumps and
     * layout re-snaps; onScrollFinished fires only from finishScroll.
     */
    public interface OnScrollChangedListener {
        /**
         * @param currentProgress 完全展开为 0，半展开为 1，继续向下收起时大于 1
         */
        void onScrollProgressChanged(float currentProgress);

        void onScrollFinished(Status currentStatus);

        /**
         * @param top 内容顶端距布局顶端的距离
         */
        void onChildScroll(int top);
    }
}
