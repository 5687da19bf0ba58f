/*
 * A relative layout that turns mostly horizontal swipes into left or right callbacks, while
 * touches on the picture child stay with that child. onInterceptTouchEvent records the down
 * position and claims the gesture once a move is clearly sideways. onTouchEvent then reports the
 * direction on ACTION_UP. The start and current positions are fields shared by these two methods,
 * so the down and move positions must be recorded by the intercept before the up is handled.
 */
package com.garralin.cloudquery_leader.cloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.garralin.cloudquery_leader.R;

public class SwitchPagerRelativeLayout extends RelativeLayout {
    public SwitchPagerRelativeLayout(Context context) {
        super(context);
    }

    public SwitchPagerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchPagerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 判断touch的点是否在图片控件区域内
     *
     * @param ev
     * @return
     */
    private boolean isTouchPointInImgView(MotionEvent ev) {
        View v = null;
        View t = null;
        // Children are matched by id among direct children only. Both the picture and the table
        // layout must be present for any touch to count as inside.
        for(int i = 0;i < getChildCount();i ++){
            if(getChildAt(i).getId() == R.id.cloudservice_detail_pic_content)
                v = getChildAt(i);

            if(getChildAt(i).getId() == R.id.vipcloud_detail_table_layout)
                t = getChildAt(i);
        }

        // Counts only while the picture child is shown; raw screen
        // coordinates are compared with the picture's on-screen bounds.
        if(v != null && t != null){
            if(v.getVisibility() == View.VISIBLE){
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                float left = location[0];
                float top = location[1];
                float right = location[0] + v.getWidth();
                float bottom = location[1] + v.getHeight(); //得到控件在屏幕右下点的x,y
                int x = (int) ev.getRawX();
                int y = (int) ev.getRawY();

                // Edges are inclusive. For example, a picture at screen (0,200) sized 300x400
                // accepts raw y from 200 to 600.
                if (y >= top && y <= bottom && x >= left && x <= right) {
                    return true;
                }
            }
        }



        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    float mPosX, mPosY, mCurPosX, mCurPosY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Returning false leaves the gesture with the picture child, so swiping over the picture
        // never switches pages.
        if (isTouchPointInImgView(ev))
            return false;

        boolean isMove = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPosX = ev.getX();
                mPosY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, dx = 60 and dy = 20 give a ratio of 3, so the gesture is claimed,
                // while dx = 60 and dy = 40 give 1.5 and are not. With dy = 0 the float division
                // gives infinity, so a purely sideways move qualifies.
                mCurPosX = ev.getX();
                mCurPosY = ev.getY();

                //横向移动距离大于25，切比例大于2 才做事件处理。 其他的情况，都是竖向滑动
                if (Math.abs(mCurPosX - mPosX) > 25f && Math.abs(mCurPosX - mPosX) / Math.abs(mCurPosY - mPosY) > 2)
                    isMove = true;
                break;
        }
        return isMove;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (isTouchPointInImgView(event))
            return false;


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // A rightward finger move (positive dx) calls toLeft, and a leftward one calls
                // toRight. Both use positions recorded by the last intercepted move.
                if (mCurPosX - mPosX > 0 && (Math.abs(mCurPosX - mPosX) > 25)) {
                    if(onFlingListener != null){
                        onFlingListener.toLeft();
                    }
                } else if (mCurPosX - mPosX < 0 && (Math.abs(mCurPosX - mPosX) > 25)) {
                    if(onFlingListener != null){
                        onFlingListener.toRight();
                    }
                }
                break;
        }

        // Returning true consumes the gesture so that later events, including ACTION_UP, keep
        // arriving here.
        return true;
    }

    private OnFlingListener onFlingListener;
    public void setOnFlingListener(OnFlingListener onFlingListener){
        this.onFlingListener = onFlingListener;
    }

    public interface OnFlingListener {
        void toLeft();
        void toRight();
    }
}
