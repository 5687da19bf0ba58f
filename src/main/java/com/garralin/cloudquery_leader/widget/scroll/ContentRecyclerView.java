/*
 * Adds no behaviour to RecyclerView; ScrollLayout's hit test treats this type as scrollable
 * content, so a downward drag scrolls it first while it can still scroll up.
 */
package com.garralin.cloudquery_leader.widget.scroll;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ScrollLayout 中的可滚动列表：完全展开时未滚到顶部，下拉先滚动它
 */
public class ContentRecyclerView extends RecyclerView {

    public ContentRecyclerView(Context context) {
        super(context);
    }

    public ContentRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
