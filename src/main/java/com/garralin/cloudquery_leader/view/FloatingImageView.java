/*
 * Implements an image view the user can drag around the screen. The position stays inside the
 * screen size read once at construction, and on release the view snaps to a small margin from the
 * nearer left or right edge. A release more than 10 pixels from where the drag started is
 * consumed, so the parent's click handling does not fire; shorter touches go through as normal
 * clicks.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

import com.garralin.cloudquery_leader.util.DensityUtil;

public class FloatingImageView extends AppCompatImageView {
    /**
     * 存放屏幕的宽高
     */
    int screenWidth;
    int screenHeight;
    /**
     * Touch position inside the view at ACTION_DOWN, in view-local coordinates.
     */
    private float downX;
    private float downY;
    /**
     * View position at ACTION_DOWN, compared on release to tell a drag from a tap.
     */
    float downViewX=0;
    float downViewY=0;
    public FloatingImageView(Context context) {
        this(context, null);
    }

    public FloatingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        WindowManager wm = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Screen size is taken once here and is not updated if the display changes later.
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downViewX=getX();
                downViewY=getY();
                break;
            case MotionEvent.ACTION_MOVE:
                //计算移动了多少
                float diffX = event.getX() - downX;
                float diffY = event.getY() - downY;

                //现对左上角的点而言
                //视图现坐标
                float viewX = getX();
                float viewY = getY();
                //视图宽高
                int w = getWidth();
                int h = getHeight();

                //view将要移动到的位置
                float dstX = viewX + diffX;
                float dstY = viewY + diffY;
                //处理到达横向边界
                if (dstX + w > screenWidth) {//右
                    dstX = screenWidth - w;
                } else if (dstX <= 0) {//左
                    dstX = 0;
                }
                setX(dstX);

                //处理到达纵向边界
                if (dstY + h > screenHeight) {//下
                    dstY = screenHeight - h;
                } else if (dstY <= 0) {//上
                    dstY = 0;
                }
                setY(dstY);
                break;
            case MotionEvent.ACTION_UP:
                float valueX = getX();
                float valueY = getY();
                // The test uses the left edge rather than the centre, and screenWidth / 2 is
                // integer division. With width 1080, an x of 541 or more snaps right to 1080 minus
                // the view width minus 5dp.
                if (valueX > screenWidth / 2) {//视图数值增大朝右走
                    //view的x赋值为
                    setX(screenWidth - getWidth() - DensityUtil.dip2px(getContext(),5));
                } else {//左
                    setX(DensityUtil.dip2px(getContext(),5));
                }
                // 拖动距离超过10像素时不交给父类处理，避免触发点击
                if(Math.abs(downViewX-valueX)>10 || Math.abs(downViewY-valueY)>10){
                    ret=true;
                }
                break;
        }
        // On a drag, super never sees ACTION_UP, so no click is performed. Short touches and every
        // DOWN and MOVE still reach super.
        if (ret || super.onTouchEvent(event)) {
            return true;
        }
        return false;
    }
}
