/*
 * Image view that briefly shows a capture result. startAnimation(int) makes the view visible and
 * plays an animation resource with the view itself as listener. When the animation ends, the view
 * hides itself and hands the shown bitmap, the video flag and the stored extra info to the
 * TakePictureListener. Callers set the listener, the flag and the extra info before starting, so
 * the callback sees current values.
 */
package com.garralin.cloudquery_leader.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageView;

import java.math.BigDecimal;

/**
 * 拍照或录像结束后短暂显示结果图的 View，动画结束后隐藏并回调 onAnimtionEnd
 */
public class TempImageView extends AppCompatImageView implements Animation.AnimationListener {

    private CameraContainer.TakePictureListener mListener;
    private boolean mIsVideo;
    private BigDecimal mFocalLength;
    private String mVideoExtras;

    public TempImageView(Context context) {
        super(context);
    }

    public TempImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(CameraContainer.TakePictureListener listener) {
        mListener = listener;
    }

    /**
     * Stored only so it can be passed back in onAnimtionEnd.
     */
    public void isVideo(boolean isVideo) {
        mIsVideo = isVideo;
    }

    /**
     * 结果附带的焦距和录像附加信息，随 onAnimtionEnd 回调
     */
    public void setExtraInfo(BigDecimal focalLength, String videoExtras) {
        mFocalLength = focalLength;
        mVideoExtras = videoExtras;
    }

    /**
     * 显示并播放动画资源 animResId
     */
    public void startAnimation(int animResId) {
        setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), animResId);
        animation.setAnimationListener(this);
        // Resolves to View.startAnimation(Animation), not back to this int overload.
        startAnimation(animation);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        setVisibility(View.GONE);
        if (mListener != null) {
            Drawable drawable = getDrawable();
            // Any drawable other than a BitmapDrawable, or no drawable at all, gives the listener
            // a null bitmap.
            Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
            // The fourth argument is always passed as 0.
            mListener.onAnimtionEnd(bitmap, mIsVideo, mFocalLength, 0, mVideoExtras);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
