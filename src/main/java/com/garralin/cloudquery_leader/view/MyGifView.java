package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * 播放 GIF 资源的 View，资源不是 GIF 时按静态图片显示
 */
public class MyGifView extends View {

    private Movie mMovie;
    private Drawable mDrawable;
    private long mMovieStart;

    public MyGifView(Context context) {
        super(context);
    }

    public MyGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMovieResource(int resId) {
        InputStream is = getResources().openRawResource(resId);
        try {
            mMovie = Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        mDrawable = null;
        if (mMovie == null || mMovie.duration() <= 0) {
            mMovie = null;
            mDrawable = getResources().getDrawable(resId);
        }
        mMovieStart = 0;
        requestLayout();
        invalidate();
    }

    /**
     * GIF 播放一遍的时长（毫秒），静态图为 0
     */
    public int getMovieTime() {
        return mMovie == null ? 0 : mMovie.duration();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0;
        int h = 0;
        if (mMovie != null) {
            w = mMovie.width();
            h = mMovie.height();
        } else if (mDrawable != null) {
            w = mDrawable.getIntrinsicWidth();
            h = mDrawable.getIntrinsicHeight();
        }
        setMeasuredDimension(resolveSize(Math.max(w, 0), widthMeasureSpec),
                resolveSize(Math.max(h, 0), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie != null) {
            long now = SystemClock.uptimeMillis();
            if (mMovieStart == 0) {
                mMovieStart = now;
            }
            mMovie.setTime((int) ((now - mMovieStart) % mMovie.duration()));
            float scale = Math.min((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
            canvas.save();
            canvas.translate((getWidth() - mMovie.width() * scale) / 2f, (getHeight() - mMovie.height() * scale) / 2f);
            canvas.scale(scale, scale);
            mMovie.draw(canvas, 0, 0);
            canvas.restore();
            invalidate();
        } else if (mDrawable != null) {
            mDrawable.setBounds(0, 0, getWidth(), getHeight());
            mDrawable.draw(canvas);
        }
    }
}
