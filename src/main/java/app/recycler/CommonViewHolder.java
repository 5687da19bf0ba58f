/*
 * A generic RecyclerView holder that wraps one item view, either given directly or inflated from a
 * layout id. It caches child views by id in a SparseArray, so repeated getView calls skip
 * findViewById.
 */
package app.recycler;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class CommonViewHolder extends RecyclerView.ViewHolder {
  private Context context;
  private View convertView;
  private SparseArray<View> views;

  public CommonViewHolder(Context c, View v) {
    super(v);
    this.context = c;
    this.convertView = v;
    this.views = new SparseArray<>();
  }

  public static CommonViewHolder createFromView(Context
      context, View view) {
    return new CommonViewHolder(context, view);
  }

  public static CommonViewHolder createFromLayout(Context context, ViewGroup viewGroup, int layoutId) {
    // Inflating against the parent with attachToRoot false gives the view the parent's layout
    // params without adding it; RecyclerView adds it later.
    View convertView = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
    return new CommonViewHolder(context, convertView);
  }

  public View getConvertView() {
    return convertView;
  }

  public <T extends View> T getView(int viewId) {
    View view = views.get(viewId);
    // An id that is not found is looked up again on every call, because a stored null reads back
    // the same as an absent entry.
    if (view == null) {
      view = convertView.findViewById(viewId);
      views.put(viewId, view);
    }
    // The cast is unchecked, so the type the caller expects must match the actual view or a
    // ClassCastException occurs where it is used.
    return (T) view;
  }
}
