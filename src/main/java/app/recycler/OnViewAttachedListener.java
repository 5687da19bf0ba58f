/*
 * A callback run when an item's holder is attached to the window, with its position.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

public interface OnViewAttachedListener {
  public void onViewAttachedToWindow(RecyclerView.ViewHolder holder, int position);
}
