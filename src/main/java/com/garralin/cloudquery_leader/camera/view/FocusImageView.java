/*
 * Draws a square focus frame centred on a touch point and hides it on timers run through a
 * main-looper Handler. startFocus shows a white frame and schedules a hide after three seconds.
 * onFocusSuccess or onFocusFailed recolour the frame and reschedule the hide one second out, but
 * only while a frame is shown. The shared hide runnable clears the point, and onDraw treats a null
 * point as nothing to draw.
 */
package com.garralin.cloudquery_leader.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * 对焦框：在触点处显示方框，对焦中为白色，成功变绿、失败变红，随后隐藏
 */
public class FocusImageView extends View {

    /**
     * Side length of the frame in dp, converted to pixels at draw time.
     */
    private static final int SIZE_DP = 70;
    private static final long HIDE_DELAY = 1000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Point mPoint;
    private int mColor = Color.WHITE;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            mPoint = null;
            invalidate();
        }
    };

    public FocusImageView(Context context) {
        this(context, null);
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * 在 point（相对父布局）处开始显示对焦框
     */
    public void startFocus(Point point) {
        // Drops any pending hide from an earlier focus so it cannot clear this new frame early.
        mHandler.removeCallbacks(mHideRunnable);
        mPoint = point;
        mColor = Color.WHITE;
        invalidate();
        // 没有对焦结果时也按时隐藏
        mHandler.postDelayed(mHideRunnable, 3 * HIDE_DELAY);
    }

    public void onFocusSuccess() {
        showResult(Color.GREEN);
    }

    public void onFocusFailed() {
        showResult(Color.RED);
    }

    private void showResult(int color) {
        // Once the hide runnable has run, a late focus result is ignored instead of redrawing a
        // frame.
        if (mPoint == null) {
            return;
        }
        mHandler.removeCallbacks(mHideRunnable);
        mColor = color;
        invalidate();
        mHandler.postDelayed(mHideRunnable, HIDE_DELAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPoint == null) {
            return;
        }
        // Half the side in pixels: at density 2 this is 70 * 2 / 2 = 70, so the frame spans 140
        // px.
        float half = SIZE_DP * getResources().getDisplayMetrics().density / 2;
        // The point is in parent coordinates; subtracting this view's left and top edges gives the
        // view's own coordinates.
        float x = mPoint.x - getLeft();
        float y = mPoint.y - getTop();
        mPaint.setColor(mColor);
        canvas.drawRect(x - half, y - half, x + half, y + half, mPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Keeps a queued hide from running after the view has left the window.
        mHandler.removeCallbacks(mHideRunnable);
    }
}
