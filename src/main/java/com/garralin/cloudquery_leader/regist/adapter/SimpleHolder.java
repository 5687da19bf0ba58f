/*
 * RecyclerView holder that caches child views by resource id in a SparseArray, so getView searches
 * itemView for an id only until that id is found once. Two static factories build holders: one
 * from an existing view, after giving it full-width, wrap-content layout params, and one by
 * inflating a layout id against a parent.
 */
package com.garralin.cloudquery_leader.regist.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

public class SimpleHolder extends RecyclerView.ViewHolder {
    private Context mContext;
    private SparseArray<View> views = new SparseArray<>();

    public SimpleHolder(Context context, View itemView) {
        super(itemView);
        this.mContext = context;
    }

    public SimpleHolder(View itemView) {
        super(itemView);
    }

    public static RecyclerView.ViewHolder createViewHolder(Context context, View itemView) {
        itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SimpleHolder(context, itemView);
    }

    public static RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Passing false for attachToRoot means the parent only supplies layout params; the
        // RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new SimpleHolder(context, itemView);
    }

    /**
     * 避免多次调用 findViewById 方法，提升效率，因此使用 SparseArray 缓存类型
     */
    public <V extends View> V getView(int resId) {
        // An id that findViewById cannot find is not stored, so each later call searches again and
        // returns null.
        if (views.get(resId) == null) {
            View view = itemView.findViewById(resId);
            if (view != null) {
                views.put(resId, view);
            }
        }
        // The cast is unchecked, so a wrong expected type fails with a ClassCastException where
        // the caller assigns the result.
        return (V) views.get(resId);
    }
}
