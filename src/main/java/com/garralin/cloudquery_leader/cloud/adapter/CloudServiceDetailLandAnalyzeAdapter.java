/*
 * Feeds a list view with one two-column row per LandTypeEntity, using the item_cloud_detail_table
 * layout. The constructor stores the caller's list, getCount reports its size, and getView fills
 * each new or recycled row through a ViewHolder saved as the row's tag. The mid cell shows the
 * entity's name and code joined by a hyphen, the right cell its mj value formatted by
 * Constant.DF_CLOUD_RESULT_DISPLAY, and the left cell and first divider are hidden.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.LandTypeEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailLandAnalyzeAdapter extends BaseAdapter {
    private List<LandTypeEntity> strings = new ArrayList<>();
    /**
     * The caller's list by reference; null is allowed and shows no rows.
     */
    private List<LandTypeEntity> landTypeEntities;
    public CloudServiceDetailLandAnalyzeAdapter(List<LandTypeEntity> landTypeEntities){
        this.landTypeEntities=landTypeEntities;
    }
    @Override
    public int getCount() {
        return landTypeEntities==null?0:landTypeEntities.size();
    }

    @Override
    public Object getItem(int position) {
        // Indexes the list without a bounds check, so position must be below getCount().
        return landTypeEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, e.g. the first row has id 0.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView;   // item布局文件
        CloudServiceDetailLandAnalyzeAdapter.ViewHolder holder;    // 持有布局内部控件对象的类
        // Only a row with no recycled view is inflated; otherwise the cached holder comes back
        // from the tag.
        if (convertView == null) {
            contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_table, parent, false);
            holder = new CloudServiceDetailLandAnalyzeAdapter.ViewHolder(contentView);
            contentView.setTag(holder);
        } else {
            contentView = convertView;
            holder = (CloudServiceDetailLandAnalyzeAdapter.ViewHolder) contentView.getTag();
        }
        // Joins name and code with a hyphen, so name "X" with code "01" displays as "X-01".
        holder.tv_mid.setText(landTypeEntities.get(position).name+"-"+landTypeEntities.get(position).code);
        holder.tv_right.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(landTypeEntities.get(position).mj) + "");
        // Hidden on every bind so recycled rows keep the same two-column shape.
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
