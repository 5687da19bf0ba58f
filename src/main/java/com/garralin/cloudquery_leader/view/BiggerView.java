/*
 * Custom View that draws a supplied bitmap stretched into its bounds, inset by half the border
 * width, with a border rectangle and a red centre dot on top. Border width and colour come from
 * the BiggerView styled attributes, or fall back to 3 px and white. setBitmap stores the bitmap
 * and triggers a redraw from any thread through invalidateView. Touches are clamped to the
 * bitmap's pixel size, stored, and also trigger a redraw. Until a bitmap is set, onDraw only
 * prints a stack trace and touch handling falls back to the default View behaviour.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garralin.cloudquery_leader.R;

public class BiggerView extends View {
	// 默认的边框宽度
	private static final int DEFAULT_BORDER_WIDTH = 3;
	// 默认的边框颜色
	private static final int DEFAULT_BORDER_COLOR = 0xFFFFFFFF;
	// 当前X坐标
	private float currentX;
	// 当前Y坐标
	private float currentY;
	// 位图
	private Bitmap bitmap;

	/**
	 * The paints are built once in init, after the styled attributes are read, so the border paint
	 * picks up the configured width and colour.
	 */
	private Paint borderPaint;
	private Paint centerPaint;
	private Paint bitmapPaint;

	// 边框的色值
	private int mBorderColor = DEFAULT_BORDER_COLOR;
	// 边框的宽度
	private int mBorderWidth = DEFAULT_BORDER_WIDTH;

	/**
	 * Both rectangles are rebuilt on every selfDraw from the current bitmap and measured size.
	 */
	private android.graphics.Rect mSrcRect;
	private android.graphics.Rect mDestRect;

	public BiggerView(Context context) {
		super(context);
		init();
	}

	public BiggerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BiggerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BiggerView, defStyle, 0);
		// Styleable index 1 is read as the border width in pixels and index 0 as the border
		// colour.
		mBorderWidth = ta.getDimensionPixelSize(1, DEFAULT_BORDER_WIDTH);
		mBorderColor = ta.getColor(0, DEFAULT_BORDER_COLOR);
		ta.recycle();
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setDither(true);
		// A stroke straddles the rectangle edge, which is why the bitmap destination is inset by
		// half the border width.
		borderPaint.setStrokeWidth(mBorderWidth);
		borderPaint.setColor(mBorderColor);
		borderPaint.setStyle(Paint.Style.STROKE);
		centerPaint = new Paint();
		centerPaint.setColor(0xffff0000);
		centerPaint.setStrokeWidth(15);

		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setDither(true);
	}

	/**
	 * 刷新OR更新UI
	 */
	private void invalidateView() {
		// invalidate is used on the main thread and postInvalidate elsewhere, so setBitmap and
		// touch updates can come from any thread.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	private void mapBigDraw(Canvas canvas) {
	}
	private void normalBigDraw(Canvas canvas) {
		
	}

	/**
	 * 自绘
	 */
	private void selfDraw(Canvas canvas) {
		// 画边框
		canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), borderPaint);
		mSrcRect = new android.graphics.Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
		// For example, a 200x200 view with a 3 px border gives an inset of 3/2 = 1 and a
		// destination of (1,1,199,199). The bitmap is scaled to fill this box regardless of its
		// own aspect ratio.
		mDestRect = new android.graphics.Rect(mBorderWidth/2,mBorderWidth/2,getMeasuredWidth()-mBorderWidth/2,getMeasuredHeight()-mBorderWidth/2);
		
		canvas.drawBitmap(bitmap, mSrcRect,mDestRect, bitmapPaint);
		// 画中点
		canvas.drawPoint(getMeasuredWidth() / 2, getMeasuredHeight() / 2, centerPaint);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A missing bitmap is reported only by printing a stack trace. Nothing is drawn and
		// nothing is thrown to the caller.
		if (bitmap != null) {
			selfDraw(canvas);
		} else {
			try {
				throw new Exception("please setBitmap, bitmap can't be null");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return super.onTouchEvent(event);
		}
		// 获取当前坐标
		currentX = event.getX();
		currentY = event.getY();
		// 对越界的处理
		if (currentX > bitmap.getWidth()) {
			currentX = bitmap.getWidth();
		} else if (currentX < 0) {
			currentX = 0;
		}
		if (currentY > bitmap.getHeight()) {
			currentY = bitmap.getHeight();
		} else if (currentY < 0) {
			currentY = 0;
		}
		invalidateView();
		// Every touch is consumed once a bitmap is set.
		return true;
	}

	public void setBitmap(Bitmap bitmap) {
		// A null bitmap leaves the current one in place and only prints a stack trace.
		if (bitmap != null) {
			this.bitmap = bitmap;
			// 刷新UI
			invalidateView();
		} else {
			try {
				throw new Exception("bitmap can't be null");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
