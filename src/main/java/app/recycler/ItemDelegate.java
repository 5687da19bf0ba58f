/*
 * The base for a per-type item binder: subclasses supply a layout id and bind an item into a
 * CommonViewHolder. By default it accepts every item, keeps 5 recycled views and does nothing on
 * attach. A non-empty children list makes DelegateManager register the children in its place.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemDelegate<T> {
  private final List<ItemDelegate<T>> children;

  public ItemDelegate() {
    this.children = new ArrayList<>();
  }

  public int getMaxRecycledViews() {
    return 5;
  }

  public abstract void convert(CommonViewHolder holder, T item, int position);

  public abstract int getLayoutId();

  public void onViewAttached(RecyclerView.ViewHolder holder) {}

  public boolean isForViewType(T item, int position) {
    return true;
  }

  public List<ItemDelegate<T>> getChildren() {
    return children;
  }

  public boolean hasChildren() {
    return !children.isEmpty();
  }

}
