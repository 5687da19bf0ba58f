/*
 * Generic base for RecyclerView adapters that use one layout for every row. Subclasses supply the
 * layout id and a bindData routine. This class inflates each row into a SimpleHolder and passes
 * the item, the holder and the position to bindData. The list is held by reference, and setDatas
 * replaces it and redraws all rows.
 */
package com.garralin.cloudquery_leader.punch.adapter.base;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class SimpleAdapter<T> extends RecyclerView.Adapter<SimpleHolder> {
    private List<T> datas;

    @Override
    public SimpleHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with false applies the parent's layout parameters without attaching
        // the view, because RecyclerView attaches it itself.
        return new SimpleHolder(LayoutInflater.from(viewGroup.getContext()).inflate(getLayout(), viewGroup, false));
    }

    @Override
    public void onBindViewHolder(SimpleHolder simpleHolder, int i) {
        bindData(datas.get(i), simpleHolder, i);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so bindData is never called before setDatas supplies data.
        return datas == null ? 0 : datas.size();
    }

    public abstract void bindData(T data, SimpleHolder holder, int position);

    public abstract int getLayout();

    public void setDatas(List<T> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public List<T> getDatas() {
        return datas;
    }
}
