package com.garralin.cloudquery_leader.configtask.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;

import java.util.List;

/**
 * Base RecyclerView adapter. Subclasses give the layout for each view type and bind one item to a
 * SimpleHolder.
 */
public abstract class CommomAdapter<T> extends RecyclerView.Adapter<SimpleHolder> {
    protected List<T> datas;//List集合，数据源

    public List<T> getDatas() {
        return datas;
    }

    //重写getItemCount方法，显示列表长度
    @Override
    public int getItemCount() {
        // A null data list shows as empty.
        return datas == null ? 0 : datas.size();
    }

    /**
     * 提供适配器布局
     * @param viewType
     * @return
     */
    public abstract int getLayout(int viewType);

    /**
     * 绑定数据需要按照子类的实现
     * @param data
     * @param holder
     * @param position
     */
    public abstract void bindData(T data, SimpleHolder holder, int position);

    /**
     * 设置新的参数，刷新列表项
     * @param datas
     */
    public void setDatas(List<T> datas) {
        this.datas = datas;
        // Keeps the caller's list and redraws every row. Later edits to that list appear only
        // after another notify call.
        notifyDataSetChanged();
    }

    /**
     * 对适配器中列表项中的视图进行一次初始化处理
     * @param parent 列表项对应的父容器
     * @param viewType 列表项的视图类型
     */
    @Override
    public SimpleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SimpleHolder(
                LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false)
        );
    }

    /**
     * 用于绑定数据和视图
     * @param holder 视图
     * @param position 对应的数据角标
     */
    @Override
    public void onBindViewHolder(SimpleHolder holder, int position) {
        // datas is not null here, because getItemCount returns 0 when it is null.
        bindData(datas.get(position), holder, position);
    }
}
