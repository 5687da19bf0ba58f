/*
 * Dialog that reports touches landing outside its window to an optional listener and consumes
 * those touches. Touches inside the window, and every touch while no listener is set, go to the
 * standard Dialog handling.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class BaseDialog extends Dialog {

    private static final String TAG = "BaseDialog";

    private OnTouchOutsideListener mOnTouchOutsideListener;

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * 根据touch事件的发生地点和窗口的边界，判断touch事件是否在窗口区域之外
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        // Event coordinates are relative to the dialog window, so negative values or values past
        // the decor size lie outside it.
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // The slop widens the window by a small margin. For example, with a slop of 16 px, a touch
        // at x = -10 still counts as inside.
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch is consumed only when a listener is set. Without one, the default Dialog
        // behaviour still applies.
        if (isOutOfBounds(getContext(), event) && mOnTouchOutsideListener != null) {
            mOnTouchOutsideListener.onTouchOutside();
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setOnTouchOutsideListener(OnTouchOutsideListener onTouchOutsideListener) {
        this.mOnTouchOutsideListener = onTouchOutsideListener;
    }

    public interface OnTouchOutsideListener {
        void onTouchOutside();
    }
}
