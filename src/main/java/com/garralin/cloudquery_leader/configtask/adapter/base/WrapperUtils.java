/*
 * Helpers for adapters that wrap another adapter. They forward attachment to the inner adapter,
 * let a callback decide grid span sizes while the previous lookup stays available, and make a row
 * span the whole width of a staggered grid.
 */
package com.garralin.cloudquery_leader.configtask.adapter.base;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class WrapperUtils {
    public WrapperUtils() {
    }

    public static void onAttachedToRecyclerView(RecyclerView.Adapter innerAdapter, RecyclerView recyclerView, WrapperUtils.SpanSizeCallback callback) {
        // The inner adapter is notified before the span lookup is replaced.
        innerAdapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager)layoutManager;
            // The lookup in place before wrapping is captured and passed to the callback, so the
            // callback can fall back to the earlier span sizes for positions it does not handle.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                public int getSpanSize(int position) {
                    return callback.getSpanSize(gridManager, spanSizeLookup, position);
                }
            });
            gridManager.setSpanCount(gridManager.getSpanCount());
        }

    }

    public static void setFullSpan(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Other layout params are left alone, so this does nothing outside a staggered grid.
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams)lp;
            p.setFullSpan(true);
        }

    }

    public interface SpanSizeCallback {
        int getSpanSize(GridLayoutManager gridManager, GridLayoutManager.SpanSizeLookup spanSizeLookup, int position);
    }
}
