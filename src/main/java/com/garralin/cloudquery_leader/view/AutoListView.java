/*
 * ListView that measures tall enough to lay out all of its rows rather than the height offered by
 * its parent.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView不能滚动问题的处理
 */
public class AutoListView extends ListView {

	public AutoListView(Context context) {
		super(context);
	}
	public AutoListView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	public AutoListView(Context context, AttributeSet attrs, int pos) {
		super(context,attrs,pos);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by two keeps the size clear of the two mode bits of the measure spec. AT_MOST
		// then lets the list report its full content height.
		int expSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expSpec);
	}
}
