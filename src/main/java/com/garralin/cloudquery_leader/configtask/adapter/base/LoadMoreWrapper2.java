/*
 * Wraps another RecyclerView adapter and appends one footer row after its items. Binding the
 * footer fires the load-more listener once. It then stays quiet until loadingComplete is called,
 * so the caller loads a page, adds it to the inner adapter, calls loadingComplete and refreshes.
 */
package com.garralin.cloudquery_leader.configtask.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 给列表加上"加载更多"的尾项：尾项显示时回调onLoadMoreRequested，加载完调用loadingComplete
 */
public class LoadMoreWrapper2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Footer views are created from mLoadMoreLayoutId under this type, so the inner adapter must
     * not use the same value.
     */
    private static final int ITEM_TYPE_LOAD_MORE = Integer.MAX_VALUE - 2;

    private RecyclerView.Adapter mInnerAdapter;
    private int mLoadMoreLayoutId;
    private boolean mLoadMore = true;
    private boolean mLoading = false;
    private OnLoadMoreListener mOnLoadMoreListener;

    public LoadMoreWrapper2(RecyclerView.Adapter adapter) {
        mInnerAdapter = adapter;
    }

    private boolean isLoadMorePosition(int position) {
        // The footer sits at the index equal to the inner count: with 10 inner items it is
        // position 10, and getItemCount returns 11.
        return mLoadMore && mLoadMoreLayoutId != 0 && position >= mInnerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isLoadMorePosition(position)) {
            return ITEM_TYPE_LOAD_MORE;
        }
        return mInnerAdapter.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_LOAD_MORE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mLoadMoreLayoutId, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (isLoadMorePosition(position)) {
            // mLoading blocks repeat requests while the footer is rebound during scrolling. It is
            // set before the callback, so a loadingComplete called inside the callback still
            // clears it.
            if (!mLoading && mOnLoadMoreListener != null) {
                mLoading = true;
                mOnLoadMoreListener.onLoadMoreRequested();
            }
            return;
        }
        mInnerAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // This uses the same condition as isLoadMorePosition, so the count and the footer position
        // stay consistent.
        return mInnerAdapter.getItemCount() + (mLoadMore && mLoadMoreLayoutId != 0 ? 1 : 0);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        WrapperUtils.onAttachedToRecyclerView(mInnerAdapter, recyclerView, new WrapperUtils.SpanSizeCallback() {
            @Override
            public int getSpanSize(GridLayoutManager gridManager, GridLayoutManager.SpanSizeLookup spanSizeLookup, int position) {
                // In a grid the footer takes the whole row; other positions keep the inner
                // lookup's size, or 1 when there is no lookup.
                if (isLoadMorePosition(position)) {
                    return gridManager.getSpanCount();
                }
                return spanSizeLookup != null ? spanSizeLookup.getSpanSize(position) : 1;
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (isLoadMorePosition(holder.getLayoutPosition())) {
            WrapperUtils.setFullSpan(holder);
        } else {
            mInnerAdapter.onViewAttachedToWindow(holder);
        }
    }

    /**
     * The default of 0 means no footer is ever shown or counted.
     */
    public void setLoadMoreView(int layoutId) {
        mLoadMoreLayoutId = layoutId;
    }

    /**
     * 是否还有更多数据，没有时不再显示尾项
     */
    public void setLoadMore(boolean loadMore) {
        // No notify call is made here, so the footer appears or vanishes only after the caller
        // refreshes the adapter.
        mLoadMore = loadMore;
    }

    public void loadingComplete() {
        // Call this after each load, whether it succeeds or fails, or the footer never requests
        // again.
        mLoading = false;
    }

    public interface OnLoadMoreListener {
        void onLoadMoreRequested();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        mOnLoadMoreListener = loadMoreListener;
    }
}
