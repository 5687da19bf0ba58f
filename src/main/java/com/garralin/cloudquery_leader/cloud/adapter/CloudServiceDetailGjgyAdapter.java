/*
 * Feeds a list view with one two-column row per GjgyEntity, built on the item_cloud_detail_table
 * layout. The constructor stores the caller's list, getCount sizes the view from it, and getView
 * binds each new or recycled row through a ViewHolder saved as the row's tag. Each row puts the
 * entity's name in the mid cell and its mj value, formatted by Constant.DF_CLOUD_RESULT_DISPLAY,
 * in the right cell, with the left cell and first divider hidden.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.GjgyEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailGjgyAdapter extends BaseAdapter {
    private List<GjgyEntity> strings = new ArrayList<>();
    /**
     * The caller's list itself, possibly null; getCount treats null as zero rows.
     */
    private List<GjgyEntity> gjgyEntities;

    public CloudServiceDetailGjgyAdapter(List<GjgyEntity> gjgyEntities){
        this.gjgyEntities=gjgyEntities;
    }

    @Override
    public int getCount() {
        return gjgyEntities==null?0: gjgyEntities.size();
    }

    @Override
    public Object getItem(int position) {
        // Reads straight from the list, so position must be between 0 and getCount() minus 1.
        return gjgyEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so position 4 has id 4.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView;   // item布局文件
        CloudServiceDetailGjgyAdapter.ViewHolder holder;    // 持有布局内部控件对象的类
        // Inflate and attach a new holder only when nothing is recycled; otherwise reuse the
        // holder stored in the tag.
        if (convertView == null) {
            contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_table, parent, false);
            holder = new CloudServiceDetailGjgyAdapter.ViewHolder(contentView);
            contentView.setTag(holder);
        } else {
            contentView = convertView;
            holder = (CloudServiceDetailGjgyAdapter.ViewHolder) contentView.getTag();
        }
        holder.tv_mid.setText(gjgyEntities.get(position).name);
        holder.tv_right.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(gjgyEntities.get(position).mj) + "");
        // Hiding these on each bind keeps every row, recycled or new, showing only the mid and
        // right cells.
        holder.tv_left.setVisibility(View.GONE);
        holder.firstDividerView.setVisibility(View.GONE);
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
