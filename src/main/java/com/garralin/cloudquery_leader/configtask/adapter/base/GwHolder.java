/*
 * Row view holder that caches child views by id, so repeated lookups while binding skip
 * findViewById after the first hit.
 */
package com.garralin.cloudquery_leader.configtask.adapter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

public class GwHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private SparseArray<View> views;

    public GwHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        this.views = new SparseArray();
    }

    public static RecyclerView.ViewHolder createViewHolder(Context context, View itemView) {
        // Makes the row full width and content height before wrapping it.
        itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GwHolder(itemView);
    }

    public static RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Passing parent with attach false applies the parent's layout params without adding the
        // view to it.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new GwHolder(itemView);
    }

    public <V extends View> V getView(int viewId) {
        View view = this.views.get(viewId);
        // Misses are not cached, so an id absent from the row is searched again on every call and
        // returns null.
        if (view == null) {
            view = this.rootView.findViewById(viewId);
            if (view != null) {
                this.views.put(viewId, view);
            }
        }

        return (V)this.views.get(viewId);
    }
}
