/*
 * Feeds a list view with one table row per DzfxEntity, built from the shared
 * item_cloud_detail_table layout. The constructor keeps the caller's list, getCount sizes the view
 * from it, and getView fills each new or recycled row through a ViewHolder cached in the row's
 * tag. Each row shows the entity's level in the mid cell and its formatted mj value in the right
 * cell, with the left cell and first divider hidden.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.DzfxEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 地质风险统计表格
 */
public class CloudServiceDetailDzfxAdapter extends BaseAdapter {
    private List<DzfxEntity> strings = new ArrayList<>();

    /**
     * Stores a reference to the caller's list, not a copy, so later edits to that list appear once
     * the view is refreshed.
     */
    public CloudServiceDetailDzfxAdapter(List<DzfxEntity> dzfxEntities) {
        this.dzfxEntities = dzfxEntities;
    }

    private List<DzfxEntity> dzfxEntities;

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows zero rows instead of failing; a list of 3
        // entities gives 3 rows.
        return dzfxEntities == null ? 0 : dzfxEntities.size();
    }

    @Override
    public Object getItem(int position) {
        // Indexes the list directly, so position must lie between 0 and getCount() minus 1.
        return dzfxEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView;   // item布局文件
        CloudServiceDetailDzfxAdapter.ViewHolder holder;    // 持有布局内部控件对象的类
        // A new row is inflated and given a ViewHolder only when no recycled view is offered;
        // otherwise the holder saved in the view's tag is reused, which avoids repeating
        // findViewById for every row.
        if (convertView == null) {
            contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_table, parent, false);
            holder = new CloudServiceDetailDzfxAdapter.ViewHolder(contentView);
            contentView.setTag(holder);
        } else {
            contentView = convertView;
            holder = (CloudServiceDetailDzfxAdapter.ViewHolder) contentView.getTag();
        }
        // level is turned into text by string concatenation before it is set on the mid cell.
        holder.tv_mid.setText(dzfxEntities.get(position).level + "");
        holder.tv_right.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(dzfxEntities.get(position).mj) + "");
        // Hiding the left cell and first divider on every call, recycled rows included, keeps
        // every row in the same two-column shape.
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
