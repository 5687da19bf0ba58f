/*
 * Reserves space after each item and paints that space in one colour, using the same mSize for the
 * offsets and for drawing. Orientation 0 reserves a right strip, 1 a bottom strip, and any other
 * value, not only 2, reserves both.
 */
package com.garralin.cloudquery_leader.app;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表分割线: orientation 为 0(横向列表)、1(纵向列表)或 2(网格, 行列之间都有)
 */
public class ItemDecorationPowerful extends RecyclerView.ItemDecoration {
    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;
    private static final int GRID = 2;

    private int mOrientation;
    private int mSize;
    private Paint mPaint;

    public ItemDecorationPowerful(int orientation, int color, int size) {
        mOrientation = orientation;
        mSize = size;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets go only on the right and bottom, so the first item gets no leading divider and
        // the last item still gets a trailing one.
        if (mOrientation == HORIZONTAL) {
            outRect.set(0, 0, mSize, 0);
        } else if (mOrientation == VERTICAL) {
            outRect.set(0, 0, 0, mSize);
        } else {
            outRect.set(0, 0, mSize, mSize);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Drawing happens in onDraw, not onDrawOver, so the strips are painted beneath the items,
        // just outside each visible child's bounds.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (mOrientation != VERTICAL) {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + mSize, child.getBottom(), mPaint);
            }
            if (mOrientation != HORIZONTAL) {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + mSize, mPaint);
            }
        }
    }
}
