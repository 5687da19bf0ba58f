/*
 * Wraps the click behaviour of a polygon overlay: two flags and an optional listener, all set
 * through setters, decide what onTap does with a map position.
 */
package com.garralin.cloudquery_leader.add;

import android.util.Log;

import com.garralin.mobile.core.MapPos;

/**
 * 面类覆盖物封装
 */
public class NewPolygonOverlay {

    /**
     * 是否可点击
     */
    private boolean mIsClickable = false;

    /**
     * 是否是单个图斑
     */
    private boolean mIsSinglePos = false;

    /**
     * 回调
     */
    private OnClickedListener mOnClickedListener;

    /**
     * 判断是否可点击
     */
    public boolean isClickable() {
        return mIsClickable;
    }

    public boolean isSinglePos() {
        return mIsSinglePos;
    }

    /**
     * 响应点击事件,拦截面类点击事件
     *
     * @param pos 地图位置
     */
    public boolean onTap(MapPos pos) {
        Log.i("layerTest", "onTap: isClick: " + mIsClickable + ", isSingle: " + mIsSinglePos);
        // When not clickable, the tap is reported as unhandled (false) and the listener is not
        // called, whatever the single-pos flag holds.
        if (!mIsClickable) {
            // 不可点击，不做处理
            return false;
        }
        // A clickable overlay reports the tap as handled (true) even when no listener is set.
        if (mOnClickedListener != null) {
            mOnClickedListener.onClick(pos);
        }
        return true;
    }

    /**
     * 设置是否可点击
     */
    public void setClickable(boolean editable) {
        this.mIsClickable = editable;
    }

    public void setOnClickedListener(OnClickedListener listener) {
        this.mOnClickedListener = listener;
    }

    public void setSinglePos(boolean singlePos) {
        this.mIsSinglePos = singlePos;
    }

    public interface OnClickedListener {
        void onClick(MapPos pos);
    }
}
