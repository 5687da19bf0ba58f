/*
 * Measures the expandable list at its full content height by replacing the parent's height spec
 * with a practically unbounded AT_MOST spec, while keeping the width spec as given.
 */
package com.garralin.cloudquery_leader.workmate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 按全部内容撑开高度的 ExpandableListView，放在滚动布局中使用
 */
public class AutoExpandableListView extends ExpandableListView {

    public AutoExpandableListView(Context context) {
        super(context);
    }

    public AutoExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the size in its low 30 bits, and MAX_VALUE >> 2 fits inside them; a
        // plain MAX_VALUE would spill into the mode bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
