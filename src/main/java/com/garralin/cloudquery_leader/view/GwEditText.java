/*
 * Extends EditText with a clear icon drawn at the right edge while the field is enabled, focused
 * and non-empty. The icon resource, size and margins come from the GwEditText styleable, with dp
 * defaults. onDraw recomputes the icon rectangle m_dst on each pass. onTouchEvent hit-tests a
 * press against the last drawn rectangle, clears the text and notifies the OnClearListener. Every
 * touch still continues to the normal EditText handling.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.garralin.cloudquery_leader.R;

/**
 * 功能：带图标的输入框
 *
 */

public class GwEditText extends EditText {
    private int clearImageResId = 0;                                    //取消按钮的IconId
    private float clearWidth = 0;                                       //ICON宽度
    private float clearHeight = 0;                                      //ICON高度
    private float clearMarginTop = 0;                                   //到顶部的高度值
    private float clearMarginRight = 0;                                 //到右侧的距离值

    private Rect m_dst = new Rect();                                    //图标位置
    private OnClearListener m_OnClearListener = null;                   //清除事件监听器

    public GwEditText(Context context) {
        super(context);

        initParams(context,null);
    }

    public GwEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        initParams(context,attrs);
    }

    public GwEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initParams(context,attrs);
    }

    //--------------------私有函数--------------------

    private void initParams(Context context,AttributeSet attrs) {

        // attrs is null for the one-argument constructor. Any value not given in XML falls back to
        // its default: a 24 dp square icon, a 5 dp top margin and a 0 right margin.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GwEditText);
        if (ta!=null) {
            clearImageResId = ta.getResourceId(1,R.drawable.icon_clear_graybg);
            clearWidth = ta.getDimension(4,dip2px(24));
            clearHeight = ta.getDimension(0,dip2px(24));
            clearMarginTop = ta.getDimension(3,dip2px(5));
            clearMarginRight = ta.getDimension(2,dip2px(0));

            ta.recycle();
        }

    }

    //点击清除
    private boolean isClickClear(int eventX,int eventY){
        // A field never clears when the icon is hidden, matching onDraw: disabled, unfocused or empty.
        if (!isEnabled() || !isFocused() || getText().length() == 0){
            return false;
        }

        //扩大10dp的点击范围
        Rect rect = new Rect();

        // Grows the icon rectangle by 10 dp on each side. At density 2, a 48 px icon at 252–300
        // accepts x from 233 to 319, because the bounds are exclusive.
        rect.top = m_dst.top -dip2px(10);
        rect.bottom = m_dst.bottom + dip2px(10);
        rect.right = m_dst.right + dip2px(10);
        rect.left = m_dst.left - dip2px(10);

        return eventX > rect.left && eventX < rect.right
                && eventY > rect.top && eventY < rect.bottom;
    }

    public int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating, which rounds to the nearest pixel. 24 dp at density 2.75 is
        // 66.0, becomes 66.5 and truncates to 66. 5 dp at density 1.5 is 7.5, becomes 8.0 and
        // gives 8.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //View尺寸
        int width = getWidth();
        int height = getHeight();

        //构建画笔
        TextPaint paint = getPaint();

        //取消图标
        Resources res = getResources();
        // The cast requires the icon resource to be a bitmap drawable.
        Bitmap clearImage = ((BitmapDrawable)res.getDrawable(clearImageResId)).getBitmap();

        //构建取消图标位置
        m_dst.right = (int)(width - clearMarginRight);
        // The icon is right-aligned inside clearMarginRight. With width 300, margin 0 and icon
        // width 48, left is 252 and right is 300.
        m_dst.left = (int)(m_dst.right - clearWidth);
        // When the input type is exactly 131072, the icon is pinned clearMarginTop from the top.
        // Any other type centres it vertically: height 100 and icon height 48 give top 26 and
        // bottom 74.
        if (getInputType() == 131072) {
            m_dst.top = (int)clearMarginTop;
            m_dst.bottom = (int)(m_dst.top + clearHeight);
        } else {
            m_dst.top = (int)((height/2) - (clearHeight/2));
            m_dst.bottom = (int)((height/2) + (clearHeight/2));
        }

        //开始绘制
        if (getText().length() > 0 && isEnabled() && isFocused()) {
            // Drawn before super.onDraw, so the text is painted over the icon.
            canvas.drawBitmap(clearImage,null,m_dst,paint);
        }

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Only a press is handled. The hit test uses m_dst from the last onDraw, so before
                // the first draw it is an empty rectangle at the origin.
                if (isClickClear((int)event.getX(),(int)event.getY())){
                    //清除
                    setText("");
                    invalidate();
                    //执行回调
                    if (m_OnClearListener != null)
                        m_OnClearListener.OnClear();
                }
                break;
            default:
        }

        // Returning super's result keeps focus, cursor and keyboard handling on every touch,
        // including the one that cleared the text.
        return super.onTouchEvent(event);
    }

    /**
     * 功能：清除监听
     *
     */
    public interface OnClearListener {
        void OnClear();
    }

    /**
     * 功能：设置清除事件
     *
     */
    public void setOnClearListener(OnClearListener listener) {
        this.m_OnClearListener = listener;
    }
}
