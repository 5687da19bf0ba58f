/*
 * Lists PlanFarmEntity rows in the shared three-column table layout, using only the middle and
 * right cells. getView shows the entity's type in the middle cell, extended with its codeName in
 * parentheses when one is present, and its mj value, formatted with the shared display format, on
 * the right. Rows are recycled through a ViewHolder kept in each inflated view's tag.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.PlanFarmEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 规划农用地/宗地规划农用地的adapter
 * 宗地
 * */

public class CloudServiceDetailPlanFarmAdapter extends BaseAdapter {

    private List<PlanFarmEntity> planFarmEntities = new ArrayList<>();

    public CloudServiceDetailPlanFarmAdapter(List<PlanFarmEntity> list) {
        planFarmEntities = list;
    }


    @Override
    public int getCount() {
        // A null list passed to the constructor counts as empty, reporting 0 rows.
        return planFarmEntities == null ? 0 : planFarmEntities.size();
    }

    @Override
    public Object getItem(int pos) {
        return planFarmEntities.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // Inflates only when no recycled row is offered; a reused row already holds its ViewHolder
        // in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cloud_detail_table, viewGroup, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //宗地的规划用途加上规划分区名称
        if(TextUtils.isEmpty(planFarmEntities.get(pos).codeName)){
            // TextUtils.isEmpty treats null and an empty codeName alike, so both show the bare
            // type; otherwise type T with codeName C becomes "T(C)".
            viewHolder.tv_mid.setText(planFarmEntities.get(pos).type);
        }else {
            viewHolder.tv_mid.setText(planFarmEntities.get(pos).type + "(" +planFarmEntities.get(pos).codeName+ ")");
        }
        viewHolder.tv_right.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(planFarmEntities.get(pos).mj) + "");
        // Hidden on each bind rather than once, so any recycled row ends with the left cell and
        // first divider gone.
        viewHolder.tv_left.setVisibility(View.GONE);
        viewHolder.firstDividerView.setVisibility(View.GONE);
        return convertView;
    }

    class ViewHolder {
        private TextView tv_left, tv_mid, tv_right;
        private View firstDividerView, secondDividerView;

        /**
         * Caches the three cells and two dividers of item_cloud_detail_table once per inflated
         * row, so getView can rebind without repeated findViewById calls.
         */
        public ViewHolder(View view) {
            tv_left = (TextView) view.findViewById(R.id.item_cloud_detail_table_left);
            tv_mid = (TextView) view.findViewById(R.id.item_cloud_detail_table_mid);
            tv_right = (TextView) view.findViewById(R.id.item_cloud_detail_table_right);
            firstDividerView = view.findViewById(R.id.item_cloud_detail_table_divider_first);
            secondDividerView = view.findViewById(R.id.item_cloud_detail_table_divider_second);

        }
    }
}
