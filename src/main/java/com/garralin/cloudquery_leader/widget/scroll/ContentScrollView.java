/*
 * Adds no behaviour to ScrollView; ScrollLayout's hit test treats this type as scrollable content,
 * so a downward drag scrolls it first while it can still scroll up.
 */
package com.garralin.cloudquery_leader.widget.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollLayout 中的可滚动内容：完全展开时未滚到顶部，下拉先滚动它
 */
public class ContentScrollView extends ScrollView {

    public ContentScrollView(Context context) {
        super(context);
    }

    public ContentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
