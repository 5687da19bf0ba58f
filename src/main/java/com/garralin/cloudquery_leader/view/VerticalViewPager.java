package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 上下滑动的ViewPager
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 使用竖直方向的翻页效果
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * 这一步是ViewPager原生的左右滑动改为  上下滑动
     *
     * @param ev
     * @return
     */
    private MotionEvent swapXY(MotionEvent ev) {
        // The event is rewritten in place by swapping the axes proportionally. With a 1080 × 1920
        // view, (0, 1920) becomes (1080, 0). A zero width or height gives NaN or infinity.
        float width = getWidth();
        float height = getHeight();
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // The event is swapped again afterwards to restore its coordinates, because children
            // that still receive it expect the real position.
            boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
            swapXY(ev);
            return intercepted;
        } catch (IllegalArgumentException e) {
            //为了解决java.lang.IllegalArgumentException: pointerIndex out of range
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // This event is not swapped back, because the pager has handled it.
            return super.onTouchEvent(swapXY(ev));
        } catch (IllegalArgumentException e) {
            //为了解决java.lang.IllegalArgumentException: pointerIndex out of range
        }
        return false;
    }

    // 自定义PageTransformer 实现上下滑动的翻页效果
    private class VerticalPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // The horizontal translation cancels the default sideways slide. The vertical one
                // places a page at position 1 exactly one height below.
                view.setAlpha(1);

                // Counteract the default slide transition
                view.setTranslationX(view.getWidth() * -position);

                //set Y position to swipe in from top
                float yPosition = position * view.getHeight();
                view.setTranslationY(yPosition);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

}
