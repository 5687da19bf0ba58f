/*
 * Callbacks for tapping a list row and for deleting a row by index.
 */
package com.garralin.cloudquery_leader.view.delRecyclerView;

import android.view.View;

/**
 * 点击事件回调接口
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);

    void onDeleteClick(int i);
}
