/*
 * Feeds a list view with one three-column table row per DzyhEntity, using the
 * item_cloud_detail_table layout. The constructor stores the caller's list, getCount reports its
 * size, and getView fills each new or recycled row through a ViewHolder kept in the row's tag. The
 * left cell gets name, the mid cell lx and the right cell count; no visibility is changed, so all
 * three cells show as the layout defines them.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.DzyhEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailDzyhAdapter extends BaseAdapter {
    private List<DzyhEntity> strings = new ArrayList<>();

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public CloudServiceDetailDzyhAdapter(List<DzyhEntity> dzyhEntities) {
        this.dzyhEntities = dzyhEntities;
    }

    private List<DzyhEntity> dzyhEntities;

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return dzyhEntities == null ? 0 : dzyhEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return dzyhEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so the third row has id 2 whatever entity it holds.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView;   // item布局文件
        CloudServiceDetailDzyhAdapter.ViewHolder holder;    // 持有布局内部控件对象的类
        // Inflate and cache a ViewHolder only for a fresh row; a recycled row already carries its
        // holder as its tag.
        if (convertView == null) {
            contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_table, parent, false);
            holder = new CloudServiceDetailDzyhAdapter.ViewHolder(contentView);
            contentView.setTag(holder);
        } else {
            contentView = convertView;
            holder = (CloudServiceDetailDzyhAdapter.ViewHolder) contentView.getTag();
        }
        holder.tv_left.setText(dzyhEntities.get(position).name);
        holder.tv_mid.setText(dzyhEntities.get(position).lx);
        // String.valueOf makes the value characters, since TextView.setText(int) would instead
        // look up a string resource by that number.
        holder.tv_right.setText(String.valueOf(dzyhEntities.get(position).count));
        return contentView;
    }

    /**
     * Finds the row's three cells and two dividers once per inflated view so getView can refill
     * them cheaply.
     */
    class ViewHolder {
        private TextView tv_left = null;
        private TextView tv_mid = null;
        private TextView tv_right = null;
        private View firstDividerView = null;
        private View secondDividerView = null;

        public ViewHolder(View view) {
            tv_left = view.findViewById(R.id.item_cloud_detail_table_left);
            tv_mid = view.findViewById(R.id.item_cloud_detail_table_mid);
            tv_right = view.findViewById(R.id.item_cloud_detail_table_right);
            firstDividerView = view.findViewById(R.id.item_cloud_detail_table_divider_first);
            secondDividerView = view.findViewById(R.id.item_cloud_detail_table_divider_second);
        }
    }
}
