/*
 * ViewHolder that caches child views by id, so repeated binds of the same row do not search the
 * view tree again. Two static factories build holders that keep a Context: one wraps an existing
 * view and forces match-parent width with wrap-content height, and the other inflates a layout id
 * against a parent without attaching it.
 */
package com.garralin.cloudquery_leader.punch.adapter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

public class SimpleHolder extends RecyclerView.ViewHolder {
    private Context mContext;
    /**
     * Maps a view id to the child found under itemView, and fills in lazily on first lookup.
     */
    private SparseArray<View> views = new SparseArray<>();

    public SimpleHolder(Context context, View view) {
        super(view);
        mContext = context;
    }

    /**
     * This constructor leaves mContext null, which is the case for holders built by SimpleAdapter.
     */
    public SimpleHolder(View view) {
        super(view);
    }

    public static RecyclerView.ViewHolder createViewHolder(Context context, View view) {
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new SimpleHolder(context, view);
    }


    public static RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new SimpleHolder(context, view);
    }


    /**
     * A missing id is never cached, so every call for it searches again and returns null. The cast
     * is unchecked, so asking for the wrong view type fails with ClassCastException at the
     * caller's assignment.
     */
    public <V extends View> V getView(int id) {
        if (views.get(id) == null) {
            View view = itemView.findViewById(id);
            if (view != null) {
                views.put(id, view);
            }
        }
        return (V) views.get(id);
    }


}
