/*
 * Callback for a tapped row, given the clicked view, its item and its position.
 */
package com.garralin.cloudquery_leader.configtask.adapter.base;

import android.view.View;

public interface BaseSimpleItemClickListener<T> {
    void onClick(View view, T data, int position);
}
