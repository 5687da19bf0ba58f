package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 分段选择控件：等宽排列若干段文字，选中段填充主题色。
 * 各段文字由 setText 给出，或在布局中用 android:text="段1|段2" 给出
 */
public class SegmentControl extends View {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private String[] mTexts = new String[0];
    private int mSelectedIndex = 0;
    private int mColor = Color.parseColor("#2F86FA");
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private OnSegmentControlClickListener mListener;

    public SegmentControl(Context context) {
        this(context, null);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(density);
        mFramePaint.setColor(mColor);
        mFillPaint.setColor(mColor);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(14 * density);
        if (attrs != null) {
            String text = null;
            int resId = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
            if (resId != 0) {
                text = context.getString(resId);
            } else {
                text = attrs.getAttributeValue(ANDROID_NS, "text");
            }
            if (!TextUtils.isEmpty(text)) {
                mTexts = text.split("\\|");
            }
        }
        setClickable(true);
    }

    public void setText(String... texts) {
        mTexts = texts == null ? new String[0] : texts;
        requestLayout();
        invalidate();
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
        invalidate();
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        float textWidth = 0;
        for (String text : mTexts) {
            textWidth = Math.max(textWidth, mTextPaint.measureText(text));
        }
        int wantWidth = (int) ((textWidth + 24 * density) * Math.max(mTexts.length, 1));
        int wantHeight = (int) (32 * density);
        setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec), resolveSize(wantHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = mTexts.length;
        if (count == 0) {
            return;
        }
        float half = mFramePaint.getStrokeWidth() / 2;
        float segWidth = (getWidth() - 2 * half) / count;
        float radius = 4 * getResources().getDisplayMetrics().density;
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawRoundRect(mRect, radius, radius, mFramePaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        for (int i = 0; i < count; i++) {
            float left = half + i * segWidth;
            if (i == mSelectedIndex) {
                mRect.set(left, half, left + segWidth, getHeight() - half);
                canvas.drawRect(mRect, mFillPaint);
                mTextPaint.setColor(Color.WHITE);
            } else {
                mTextPaint.setColor(mColor);
            }
            if (i > 0) {
                canvas.drawLine(left, half, left, getHeight() - half, mFramePaint);
            }
            canvas.drawText(mTexts[i], left + segWidth / 2, baseline, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable() || !isEnabled() || mTexts.length == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = (int) (event.getX() / (getWidth() / (float) mTexts.length));
            index = Math.max(0, Math.min(mTexts.length - 1, index));
            mSelectedIndex = index;
            invalidate();
            if (mListener != null) {
                mListener.onSegmentControlClick(index);
            }
        }
        return true;
    }

    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }
}
