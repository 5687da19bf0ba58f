/*
 * Lets an adapter receive a holder and its position when that holder's view is attached.
 */
package com.garralin.cloudquery_leader.punch.adapter.base;

import androidx.recyclerview.widget.RecyclerView;

public interface ICoustomAdapter {
    /**
     * view附加到window的时候回调的方法
     */
    void onViewAttachedToWindow(RecyclerView.ViewHolder holder, int position);
}
