/*
 * Feeds a list view with one three-column row per GqzrbhqEntity, using the item_cloud_detail_table
 * layout. The constructor keeps the caller's list, getCount sizes the view from it, and getView
 * binds each new or recycled row through a ViewHolder stored in the row's tag. The left cell shows
 * datatype, the mid cell name and the right cell the mj value formatted by
 * Constant.DF_CLOUD_RESULT_DISPLAY. Every bind forces the mid cell and first divider visible.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.GqzrbhqEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailGqzrbhqAdapter extends BaseAdapter {
    private List<GqzrbhqEntity> strings = new ArrayList<>();

    /**
     * Holds the caller's list itself, so outside changes show after a refresh.
     */
    public CloudServiceDetailGqzrbhqAdapter(List<GqzrbhqEntity> gqzrbhqEntities) {
        this.gqzrbhqEntities = gqzrbhqEntities;
    }

    private List<GqzrbhqEntity> gqzrbhqEntities;

    @Override
    public int getCount() {
        // Null is treated as an empty list, giving zero rows.
        return gqzrbhqEntities == null ? 0 : gqzrbhqEntities.size();
    }

    @Override
    public Object getItem(int position) {
        // Position must lie in 0 to getCount() minus 1; the list is indexed directly.
        return gqzrbhqEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView;   // item布局文件
        CloudServiceDetailGqzrbhqAdapter.ViewHolder holder;    // 持有布局内部控件对象的类
        // Inflate and cache a holder only for a new row; a recycled row returns its existing
        // holder from the tag.
        if (convertView == null) {
            contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_table, parent, false);
            holder = new CloudServiceDetailGqzrbhqAdapter.ViewHolder(contentView);
            contentView.setTag(holder);
        } else {
            contentView = convertView;
            holder = (CloudServiceDetailGqzrbhqAdapter.ViewHolder) contentView.getTag();
        }

        holder.tv_left.setText(gqzrbhqEntities.get(position).datatype);
        holder.tv_mid.setText(gqzrbhqEntities.get(position).name);
        holder.tv_right.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(gqzrbhqEntities.get(position).mj) + "");
        // Setting these visible on each bind keeps all three cells shown whatever state the row's
        // views were last left in.
        holder.tv_mid.setVisibility(View.VISIBLE);
        holder.firstDividerView.setVisibility(View.VISIBLE);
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
