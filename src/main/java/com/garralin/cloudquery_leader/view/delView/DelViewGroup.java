package com.garralin.cloudquery_leader.view.delView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;

/**
 * 左滑露出删除按钮的条目，按下和菜单展开时通知列表，便于同一时间只展开一项
 */
public class DelViewGroup extends SwipeMenuLayout {

    private IonSlidingButtonListener mIonSlidingButtonListener;

    public DelViewGroup(Context context) {
        this(context, null);
    }

    public DelViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSwipedListener(new OnSwipedListener() {
            @Override
            public void onSwipedClose() {
            }

            @Override
            public void onSwipedExpand() {
                if (mIonSlidingButtonListener != null) {
                    mIonSlidingButtonListener.onMenuIsOpen(DelViewGroup.this);
                }
            }
        });
    }

    public void setSlidingButtonListener(IonSlidingButtonListener listener) {
        mIonSlidingButtonListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mIonSlidingButtonListener != null) {
            mIonSlidingButtonListener.onDownOrMove(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 收起菜单
     */
    public void closeMenu() {
        smoothClose();
    }

    public interface IonSlidingButtonListener {
        void onMenuIsOpen(View view);

        void onDownOrMove(DelViewGroup slidingButtonView);
    }
}
