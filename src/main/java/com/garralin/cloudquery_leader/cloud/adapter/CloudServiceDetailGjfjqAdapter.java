/*
 * Feeds a list view with one two-column row per GjfjqEntity, using the item_cloud_detail_table
 * layout. The constructor keeps the caller's list; getCount and getItem read it directly, and
 * getView fills each row through a ViewHolder cached in the row's tag. Each row shows the entity's
 * name in the mid cell and its mj value, formatted with Constant.DF_CLOUD_RESULT_DISPLAY, in the
 * right cell, while the left cell and first divider are hidden.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.GjfjqEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailGjfjqAdapter extends BaseAdapter {
    private List<GjfjqEntity> strings = new ArrayList<>();

    /**
     * Holds a reference to the caller's list rather than a copy.
     */
    public CloudServiceDetailGjfjqAdapter(List<GjfjqEntity> gjfjqEntities) {
        this.gjfjqEntities = gjfjqEntities;
    }

    private List<GjfjqEntity> gjfjqEntities;

    @Override
    public int getCount() {
        // Treats a null list as empty so the view shows no rows.
        return gjfjqEntities == null ? 0 : gjfjqEntities.size();
    }

    @Override
    public Object getItem(int position) {
        // Position must be below getCount(); the list is indexed without checks.
        return gjfjqEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView;   // item布局文件
        CloudServiceDetailGjfjqAdapter.ViewHolder holder;    // 持有布局内部控件对象的类
        // Only a row with no recycled view is inflated; a reused row returns its cached holder
        // from the tag.
        if (convertView == null) {
            contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_table, parent, false);
            holder = new CloudServiceDetailGjfjqAdapter.ViewHolder(contentView);
            contentView.setTag(holder);
        } else {
            contentView = convertView;
            holder = (CloudServiceDetailGjfjqAdapter.ViewHolder) contentView.getTag();
        }
        holder.tv_mid.setText(gjfjqEntities.get(position).name);
        // The formatted mj value is turned into text by concatenation before display.
        holder.tv_right.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(gjfjqEntities.get(position).mj) + "");
        // Applied to every row, recycled ones included, so the left cell and its divider never
        // reappear.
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
