/*
 * Text view that the user can drag around inside its parent, while a short tap still counts as a
 * click. On press it stores the offset between the view's position and the finger. Each move
 * applies that offset to the finger position, clamps the result so the view stays inside the
 * parent minus its margins, and moves the view there at once. On release it calls performClick
 * only if the finger moved less than the tolerance on both axes.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class MoveTextView extends androidx.appcompat.widget.AppCompatTextView implements View.OnTouchListener {
    private float dX, dY, downRawX, downRawY;
    /**
     * Measured in raw screen pixels between press and release.
     */
    private final static float CLICK_DRAG_TOLERANCE = 10;

    public MoveTextView(Context context) {
        super(context);
        init();
    }

    public MoveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoveTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The view's layout params must be margin params, or this cast fails.
        ViewGroup.MarginLayoutParams marginLP = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downRawX = event.getRawX();
            downRawY = event.getRawY();
            // Keeping this offset means the view moves by the same amount the finger moves,
            // instead of jumping so its corner sits under the finger.
            dX = v.getX() - downRawX;
            dY = v.getY() - downRawY;

            return true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            int viewWidth = v.getWidth();
            int viewHeight = v.getHeight();

            View viewParent = (View) v.getParent();
            int parentWidth = viewParent.getWidth();
            int parentHeight = viewParent.getHeight();

            /**
             * 控件左边框无法越过父控件左边框加上marginLeft,
             * 即marginLeft是控件左边框允许接触的父控件左边框的最远距离，
             * 同理rightMargin是控件右边框允许接触的父控件右边框的最远距离，
             * 上下边距同理。
             */
            float newX = event.getRawX() + dX;
            // Example: with parent width 1000, view width 200 and left and right margins of 20, x
            // may range from 20 to 780. Because min is applied last, the right limit wins if the
            // parent is too small for the margins.
            newX = Math.max(marginLP.leftMargin,  // Don't allow the view past the left margin
                    newX);
            newX = Math.min(parentWidth-viewWidth-marginLP.rightMargin,  // Don't allow the view past the right margin
                    newX);

            float newY = event.getRawY() + dY;
            newY = Math.max(marginLP.topMargin,  // Don't allow the view past the top margin
                    newY);
            newY = Math.min(parentHeight-viewHeight-marginLP.bottomMargin,  // Don't allow the view past the bottom margin
                    newY );

            // A duration of zero places the view immediately, so it follows the finger without
            // lag.
            v.animate()
                    .x(newX)
                    .y(newY)
                    .setDuration(0)
                    .start();
            return true;
        } else if (action == MotionEvent.ACTION_UP) {
            float upRawX = event.getRawX();
            float upRawY = event.getRawY();

            float upDX = upRawX - downRawX;
            float upDY = upRawY - downRawY;

            // Example: a press at (100,100) released at (106,95) counts as a click, while a
            // release at (112,100) is a drag and no click fires.
            if (Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE) { //isAClick
                return performClick();
            } else {
                return true;
            }
        } else {
            // Other actions, such as cancel, fall back to the normal text view handling.
            return super.onTouchEvent(event);
        }
    }

}
