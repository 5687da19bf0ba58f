/*
 * Base adapter for lists of one item class. The constructor registers a single delegate for that
 * class; the delegate returns the fixed layout id and forwards binding to the subclass's convert.
 */
package app.recycler;

import android.content.Context;

/**
 * Adapter for a list of one item class shown with one layout.
 */
public abstract class CommonAdapter<T> extends MultiTypeAdapter {

  public CommonAdapter(Context context, Class<? extends T> cls, final int layoutId) {
    super(context);
    register(cls, new ItemDelegate<T>() {
      @Override
      public void convert(CommonViewHolder holder, T item, int position) {
        CommonAdapter.this.convert(holder, item, position);
      }

      @Override
      public int getLayoutId() {
        return layoutId;
      }
    });
  }

  protected abstract void convert(CommonViewHolder holder, T item, int position);
}
