// Stand-in for the mysnackbar top message bar: a coloured line of text laid over the top of the
// screen the given view belongs to, removed again after its duration.
package com.trycatch.mysnackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TSnackbar {

    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final ViewGroup parent;
    private final TextView view;
    private final int duration;

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        view = new TextView(parent.getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setBackgroundColor(Prompt.WARNING.backgroundColor);
    }

    /** 从 view 往上找内容区（或最外层）的 FrameLayout 作容器 */
    public static TSnackbar make(View view, CharSequence text, int duration, int appearDirection) {
        // appearDirection is ignored in this stub, so the bar is always placed at the top of the
        // container. In mysnackbar it chooses whether the bar comes in from the top or from the
        // bottom.
        ViewGroup fallback = null;
        View v = view;
        while (v != null) {
            if (v instanceof FrameLayout) {
                if (v.getId() == android.R.id.content) {
                    fallback = (ViewGroup) v;
                    break;
                }
                fallback = (ViewGroup) v;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (fallback == null) {
            fallback = view instanceof ViewGroup ? (ViewGroup) view : (ViewGroup) view.getRootView();
        }
        return new TSnackbar(fallback, text, duration);
    }

    /** 文字区至少高出状态栏与标题栏 */
    public TSnackbar setMinHeight(int statusBarHeight, int actionBarHeight) {
        view.setMinHeight(statusBarHeight + actionBarHeight);
        return this;
    }

    public TSnackbar setPromptThemBackground(Prompt prompt) {
        view.setBackgroundColor(prompt.backgroundColor);
        return this;
    }

    public void show() {
        parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        if (duration != LENGTH_INDEFINITE) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    parent.removeView(view);
                }
            }, duration == LENGTH_SHORT ? 1500 : duration == LENGTH_LONG ? 2750 : duration);
        }
    }
}
