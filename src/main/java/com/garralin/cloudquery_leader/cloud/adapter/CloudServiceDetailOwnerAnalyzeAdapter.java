/*
 * Feeds a list view with one row per SubOwnershipEntity, using the item_cloud_detail_table layout.
 * The constructor keeps the caller's list, getCount reports its size, and getView fills each new
 * or recycled row through a ViewHolder cached in the row's tag. The left cell shows ownerDeptName
 * and the right cell the mj value formatted by Constant.DF_CLOUD_RESULT_DISPLAY. The mid cell
 * receives ownerCharacter but is hidden, along with the first divider, so only two columns appear.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.SubOwnershipEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailOwnerAnalyzeAdapter extends BaseAdapter {
    private List<SubOwnershipEntity> strings = new ArrayList<>();
    private List<SubOwnershipEntity> ownershipEntities;
    /**
     * Stores the caller's list by reference, not as a copy; null is allowed.
     */
    public CloudServiceDetailOwnerAnalyzeAdapter(List<SubOwnershipEntity> ownershipEntities){
        this.ownershipEntities =ownershipEntities;
    }

    @Override
    public int getCount() {
        // Null counts as empty, so the view shows no rows.
        return ownershipEntities==null?0: ownershipEntities.size();
    }

    @Override
    public Object getItem(int position) {
        // The list is indexed directly; position must be below getCount().
        return ownershipEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so the second row has id 1.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView;   // item布局文件
        CloudServiceDetailOwnerAnalyzeAdapter.ViewHolder holder;    // 持有布局内部控件对象的类
        // Inflate and attach a holder only when there is no recycled row; otherwise take the
        // holder back from the tag.
        if (convertView == null) {
            contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_table, parent, false);
            holder = new CloudServiceDetailOwnerAnalyzeAdapter.ViewHolder(contentView);
            contentView.setTag(holder);
        } else {
            contentView = convertView;
            holder = (CloudServiceDetailOwnerAnalyzeAdapter.ViewHolder) contentView.getTag();
        }
        holder.tv_left.setText(ownershipEntities.get(position).ownerDeptName);
        holder.tv_mid.setText(ownershipEntities.get(position).ownerCharacter);
        holder.tv_right.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(ownershipEntities.get(position).mj) + "");
        // Applied on every bind, so recycled rows also show only the left and right cells.
        holder.tv_mid.setVisibility(View.GONE);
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
