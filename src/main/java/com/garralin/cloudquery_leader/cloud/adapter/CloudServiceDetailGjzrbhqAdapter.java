/*
 * Feeds a list view with one three-column row per GjzrbhqEntity, using the item_cloud_detail_table
 * layout. The constructor keeps the caller's list, getCount reports its size, and getView fills
 * each new or recycled row through a ViewHolder cached in the row's tag. The left cell shows name,
 * the mid cell lx and the right cell the mj value formatted by Constant.DF_CLOUD_RESULT_DISPLAY.
 * No visibility is touched, so every cell and divider appears as the layout defines it.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.GjzrbhqEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailGjzrbhqAdapter extends BaseAdapter {
    private List<GjzrbhqEntity> strings = new ArrayList<>();

    /**
     * Stores the caller's list by reference; it is not copied.
     */
    public CloudServiceDetailGjzrbhqAdapter(List<GjzrbhqEntity> gjzrbhqEntities) {
        this.gjzrbhqEntities = gjzrbhqEntities;
    }

    private List<GjzrbhqEntity> gjzrbhqEntities;

    @Override
    public int getCount() {
        // A null list gives zero rows rather than an exception.
        return gjzrbhqEntities == null ? 0 : gjzrbhqEntities.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds check: position must be below getCount().
        return gjzrbhqEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView;   // item布局文件
        CloudServiceDetailGjzrbhqAdapter.ViewHolder holder;    // 持有布局内部控件对象的类
        // A fresh row is inflated and given a new holder; a recycled row brings its holder back
        // from the tag.
        if (convertView == null) {
            contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_table, parent, false);
            holder = new CloudServiceDetailGjzrbhqAdapter.ViewHolder(contentView);
            contentView.setTag(holder);
        } else {
            contentView = convertView;
            holder = (CloudServiceDetailGjzrbhqAdapter.ViewHolder) contentView.getTag();
        }

        holder.tv_left.setText(gjzrbhqEntities.get(position).name);
        holder.tv_mid.setText(gjzrbhqEntities.get(position).lx);
        // The formatted mj text goes in the right cell; concatenation makes it a String.
        holder.tv_right.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(gjzrbhqEntities.get(position).mj) + "");

        return contentView;
    }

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
