/*
 * Generic RecyclerView adapter base: subclasses give a layout id through getLayout and fill each
 * row in bindData, while this class inflates rows into SimpleHolder and hands bindData the item at
 * each position.
 */
package com.garralin.cloudquery_leader.regist.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class SimpleAdapter<T> extends RecyclerView.Adapter<SimpleHolder> {
    private List<T> datas;

    public List<T> getDatas() {
        return datas;
    }

    @Override
    public void onBindViewHolder(SimpleHolder holder, int position) {
        bindData(datas.get(position), holder, position);
    }

    public abstract void bindData(T bean, SimpleHolder holder, int position);

    @Override
    public SimpleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayout(), parent, false);
        return new SimpleHolder(itemView);
    }

    public abstract int getLayout();

    @Override
    public int getItemCount() {
        // A list that is still null, before setDatas is called, counts as empty, so RecyclerView
        // can lay out before data arrives.
        return datas == null ? 0 : datas.size();
    }

    /**
     * Stores the list reference and refreshes every row, since no finer change notice is sent.
     */
    public void setDatas(List<T> data) {
        this.datas = data;
        this.notifyDataSetChanged();
    }
}
