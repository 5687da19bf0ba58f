/*
 * Base RecyclerView adapter over a list of items. Subclasses supply a layout for each view type
 * and fill each GwHolder, while the base inflates rows, counts items and connects optional row
 * clicks to a listener.
 */
package com.garralin.cloudquery_leader.configtask.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseSimpleAdapter<T> extends RecyclerView.Adapter<GwHolder> {
    protected List<T> datas;
    protected BaseSimpleItemClickListener<T> itemClickListener;

    protected abstract void bindData(GwHolder holder, T data, int position);

    public List<T> getData() {
        return this.datas;
    }

    public int getItemCount() {
        // A null list counts as empty, so no rows are shown before setDatas is called.
        return this.datas == null ? 0 : this.datas.size();
    }

    protected abstract int getLayout(int viewType);

    public void onBindViewHolder(GwHolder holder, final int position) {
        if (this.datas != null) {
            if (this.itemClickListener != null) {
                // The handler reads the list at click time, using the position captured when this
                // row was bound.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        BaseSimpleAdapter.this.itemClickListener.onClick(v, BaseSimpleAdapter.this.datas.get(position), position);
                    }
                });
            }

            this.bindData(holder, this.datas.get(position), position);
        }
    }

    public GwHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(this.getLayout(viewType), parent, false);
        return new GwHolder(view);
    }

    public void setDatas(List<T> datas) {
        this.datas = datas;
        // The list is kept by reference and not copied, so the caller and the adapter share it;
        // every row is then redrawn.
        this.notifyDataSetChanged();
    }

    public void setItemClickListener(BaseSimpleItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
