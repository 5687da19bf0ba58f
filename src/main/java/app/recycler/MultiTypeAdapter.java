/*
 * Renders each item through the delegate chosen by DelegateManager. getItemViewType asks it for a
 * view type, onCreateViewHolder inflates that delegate's layout and attaches the click handlers,
 * and onBindViewHolder passes the item to the same delegate's convert. Neither of those two
 * methods null-checks the delegate, so every item's class needs one registered.
 */
package app.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter that renders each item with the delegate registered for its class.
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<CommonViewHolder> {
  private final Context context;
  private List<?> items = new ArrayList<>();
  private final DelegateManager delegateManager = new DelegateManager();
  private ItemClickListener clickListener;

  public MultiTypeAdapter(Context context) {
    this.context = context;
  }

  /**
   * Returns this so that registrations can be chained.
   */
  public <T> MultiTypeAdapter register(Class<? extends T> cls, ItemDelegate<T> delegate) {
    delegateManager.addDelegate(cls, delegate);
    return this;
  }

  /**
   * Only the reference is swapped; nothing here notifies the RecyclerView.
   */
  public MultiTypeAdapter setItems(List<?> items) {
    // A null list shows as empty.
    this.items = items == null ? new ArrayList<>() : items;
    return this;
  }

  public List<?> getItems() {
    return items;
  }

  public void setOnItemClickListener(ItemClickListener listener) {
    this.clickListener = listener;
  }

  @Override
  public int getItemViewType(int position) {
    return delegateManager.getItemViewType(items.get(position), position);
  }

  @Override
  public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    delegateManager.setupRecycledPool(parent, viewType);
    ItemDelegate delegate = delegateManager.getDelegate(viewType);
    final CommonViewHolder holder =
        CommonViewHolder.createFromLayout(context, parent, delegate.getLayoutId());
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The position is read at click time, so a recycled holder reports its current item.
        // NO_POSITION, which occurs while a removal or data change is pending layout, is ignored.
        int position = holder.getAdapterPosition();
        if (clickListener != null && position != RecyclerView.NO_POSITION) {
          clickListener.onItemClick(v, holder, items.get(position), position);
        }
      }
    });
    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        int position = holder.getAdapterPosition();
        if (clickListener != null && position != RecyclerView.NO_POSITION) {
          return clickListener.onItemLongClick(v, holder, items.get(position), position);
        }
        // Returning false leaves the long click unconsumed when there is no listener or no valid
        // position.
        return false;
      }
    });
    return holder;
  }

  @Override
  public void onBindViewHolder(CommonViewHolder holder, int position) {
    // The delegate is looked up by the holder's view type, which is the same key that was used
    // when the holder was created.
    ItemDelegate delegate = delegateManager.getDelegate(holder.getItemViewType());
    delegate.convert(holder, items.get(position), position);
  }

  @Override
  public void onViewAttachedToWindow(CommonViewHolder holder) {
    super.onViewAttachedToWindow(holder);
    ItemDelegate delegate = delegateManager.getDelegate(holder.getItemViewType());
    // Unlike binding, the attach callback tolerates a view type that has no delegate.
    if (delegate != null) {
      delegate.onViewAttached(holder);
    }
  }

  @Override
  public int getItemCount() {
    return items.size();
  }
}
