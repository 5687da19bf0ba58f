package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.garralin.mobile.ui.MapView;

/**
 * 可截取触点附近地图画面的地图控件，供放大镜显示：
 * setCapParam 设定截取中心，setNeedCapture(true) 后每次 requestRender 截取一次并回调
 */
public class CapMapView extends MapView {

    private static final int CAPTURE_SIZE_DP = 100;

    private boolean mNeedCapture;
    private int mCapX;
    private int mCapY;
    private OnCaptureCallback mOnCaptureCallback;

    public CapMapView(Context context) {
        super(context);
    }

    public CapMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCaptureCallback(OnCaptureCallback callback) {
        mOnCaptureCallback = callback;
    }

    public void setNeedCapture(boolean needCapture) {
        mNeedCapture = needCapture;
    }

    /**
     * 截取中心（屏幕像素，相对本控件）
     */
    public void setCapParam(int x, int y) {
        mCapX = x;
        mCapY = y;
    }

    @Override
    public void requestRender() {
        super.requestRender();
        if (mNeedCapture && mOnCaptureCallback != null && getWidth() > 0 && getHeight() > 0) {
            mOnCaptureCallback.onCaptured(capture());
        }
    }

    /**
     * 以截取中心为中心的正方形画面，超出地图的部分为白色
     */
    private Bitmap capture() {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CAPTURE_SIZE_DP,
                getResources().getDisplayMetrics());
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.translate(size / 2f - mCapX, size / 2f - mCapY);
        draw(canvas);
        return bitmap;
    }

    public interface OnCaptureCallback {
        void onCaptured(Bitmap bitmap);
    }
}
