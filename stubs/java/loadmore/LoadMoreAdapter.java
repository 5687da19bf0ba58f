// Stand-in for the load-more RecyclerView wrapper: it shows the wrapped adapter's rows and, while
// more can be loaded, a loading row at the end; when that row comes into view it asks the
// listener once for more, until loadingComplete is called.
package loadmore;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnLoadMoreListener {
        void onLoadMoreRequested();
    }

    private static final int TYPE_LOADING = Integer.MAX_VALUE - 1;

    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter inner;
    private OnLoadMoreListener listener;
    private boolean loadMore = true;
    private boolean loading;
    private int loadingLayout;

    @SuppressWarnings("rawtypes")
    public LoadMoreAdapter(RecyclerView.Adapter inner) {
        this.inner = inner;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    /** 是否还有更多：没有时不显示加载行 */
    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
        notifyDataSetChanged();
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadingComplete() {
        loading = false;
        notifyDataSetChanged();
    }

    public void setLoadingLayout(int layoutId) {
        loadingLayout = layoutId;
    }

    public void setLoadingView(int layoutId) {
        setLoadingLayout(layoutId);
    }

    public void setLoadMoreView(int layoutId) {
        setLoadingLayout(layoutId);
    }

    public void setLoadMoreLayout(int layoutId) {
        setLoadingLayout(layoutId);
    }

    private boolean showLoading() {
        return loadMore && inner.getItemCount() > 0;
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount() + (showLoading() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= inner.getItemCount()) {
            return TYPE_LOADING;
        }
        return inner.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_LOADING) {
            return inner.onCreateViewHolder(parent, viewType);
        }
        View view;
        if (loadingLayout != 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(loadingLayout, parent, false);
        } else {
            TextView text = new TextView(parent.getContext());
            text.setText("加载中…");
            text.setGravity(Gravity.CENTER);
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            view = text;
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_LOADING) {
            inner.onBindViewHolder(holder, position);
            return;
        }
        if (!loading && listener != null) {
            loading = true;
            // 绑定中不可改列表，请求放到下一帧
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadMoreRequested();
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        inner.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) lm;
            final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_LOADING ? grid.getSpanCount() : old.getSpanSize(position);
                }
            });
        }
    }
}
