/*
 * Adds no behaviour to ListView; ScrollLayout's hit test treats this type as scrollable content,
 * so a downward drag scrolls it first while it can still scroll up.
 */
package com.garralin.cloudquery_leader.widget.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ScrollLayout 中的可滚动内容：完全展开时未滚到顶部，下拉先滚动它
 */
public class ContentListView extends ListView {

    public ContentListView(Context context) {
        super(context);
    }

    public ContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
