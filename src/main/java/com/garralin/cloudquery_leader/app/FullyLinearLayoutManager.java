/*
 * Passes its arguments straight to LinearLayoutManager and adds no behaviour, so all measuring is
 * done by the parent class.
 */
package com.garralin.cloudquery_leader.app;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * 嵌套在滚动视图中时按全部内容测量高度的 LinearLayoutManager(LinearLayoutManager 已自动测量)
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
