/*
 * Callback for when a row holder at a given position attaches to the window.
 */
package com.garralin.cloudquery_leader.configtask.adapter.base;

import androidx.recyclerview.widget.RecyclerView;

public interface ICoustomAdapter {
    void onViewAttachedToWindow(RecyclerView.ViewHolder holder, int position);
}
