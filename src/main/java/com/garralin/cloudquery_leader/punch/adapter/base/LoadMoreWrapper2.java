/*
 * Wraps another RecyclerView adapter and, while more pages may exist, appends one extra row
 * inflated from a caller-given layout. Type, creation and binding calls go to the inner adapter
 * except for that last row. Binding that row fires the load listener and sets isLoading, which
 * blocks further requests until loadingComplete() clears it. The caller therefore calls
 * loadingComplete() after each page, and setLoadMore(false) when none remain, which drops the
 * extra row.
 */
package com.garralin.cloudquery_leader.punch.adapter.base;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 加载更多包装：在内层列表末尾加一行加载视图，该行显示时回调加载下一页，
 * 加载完成前不再重复回调
 */
public class LoadMoreWrapper2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must differ from every view type the inner adapter returns, or those rows would be created
     * from the load layout.
     */
    private static final int ITEM_TYPE_LOAD_MORE = Integer.MAX_VALUE - 2;

    private RecyclerView.Adapter innerAdapter;
    private int loadMoreLayoutId;
    private boolean loadMore = true;
    private boolean isLoading;
    private OnLoadMoreListener onLoadMoreListener;

    public LoadMoreWrapper2(RecyclerView.Adapter adapter) {
        innerAdapter = adapter;
    }

    //是否还有下一页
    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void setLoadMoreView(int layoutId) {
        loadMoreLayoutId = layoutId;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    //本次加载结束，之后可再次触发加载
    public void loadingComplete() {
        isLoading = false;
    }

    private boolean showLoadMore() {
        // The row appears only when more pages are allowed, a layout id was set and the inner list
        // is non-empty; an empty list never shows it, so it cannot trigger the first load.
        return loadMore && loadMoreLayoutId != 0 && innerAdapter.getItemCount() > 0;
    }

    private boolean isLoadMorePosition(int position) {
        // With 10 inner items the wrapper reports 11 and position 10 is the load row; any position
        // at or past the inner count is treated as that row.
        return showLoadMore() && position >= innerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isLoadMorePosition(position)) {
            return ITEM_TYPE_LOAD_MORE;
        }
        return innerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_LOAD_MORE) {
            return new SimpleHolder(LayoutInflater.from(parent.getContext()).inflate(loadMoreLayoutId, parent, false));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isLoadMorePosition(position)) {
            if (!isLoading && onLoadMoreListener != null) {
                // The flag is set before the callback so that a rebind of the row during or after
                // the request does not fire a second one.
                isLoading = true;
                onLoadMoreListener.onLoadMoreRequested();
            }
            return;
        }
        innerAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return innerAdapter.getItemCount() + (showLoadMore() ? 1 : 0);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // 网格布局中加载行占满一行
        WrapperUtils.onAttachedToRecyclerView(innerAdapter, recyclerView, new WrapperUtils.SpanSizeCallback() {
            @Override
            public int getSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup oldLookup, int position) {
                if (isLoadMorePosition(position)) {
                    return layoutManager.getSpanCount();
                }
                return oldLookup == null ? 1 : oldLookup.getSpanSize(position);
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        if (isLoadMorePosition(position)) {
            WrapperUtils.setFullSpan(holder);
        } else if (innerAdapter instanceof ICoustomAdapter) {
            ((ICoustomAdapter) innerAdapter).onViewAttachedToWindow(holder, position);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMoreRequested();
    }
}
