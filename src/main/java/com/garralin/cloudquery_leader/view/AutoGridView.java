/*
 * GridView that measures tall enough to show every row at once instead of limiting itself to its
 * parent's height.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class AutoGridView extends GridView {

	public AutoGridView(Context context) {
		super(context);
	}
	public AutoGridView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	public AutoGridView(Context context, AttributeSet attrs, int pos) {
		super(context,attrs,pos);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure specs keep the mode in the top two bits, so the size is shifted right by two to
		// fit. AT_MOST with this size lets the grid take its full content height.
		int expSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expSpec);
	}
}
