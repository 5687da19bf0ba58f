/*
 * A callback for taps and long presses on a list item, receiving the view, its holder, the bound
 * item and its position.
 */
package app.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemClickListener<T> {
  public void onItemClick(View v, RecyclerView.ViewHolder holder, T item, int position);

  public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, T item, int position);
}
