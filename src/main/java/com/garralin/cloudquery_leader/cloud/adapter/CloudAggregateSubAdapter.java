/*
 * Lists second-level aggregate entries under a leading total row. The constructor sums the mj of
 * every entry once, so totalMj reflects the list as it was when the adapter was built. Row 0 shows
 * that sum labelled "合计", and row n shows entry n-1, each area formatted with
 * Constant.DF_CLOUD_RESULT_DISPLAY.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.AggregateSecondEntity;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.List;

public class CloudAggregateSubAdapter extends BaseAdapter {
    private List<AggregateSecondEntity> secondEntityList;
    private double totalMj;

    public CloudAggregateSubAdapter(List<AggregateSecondEntity> entityList) {
        secondEntityList = entityList;
        // Example: entries with mj 1.5 and 2.25 give a total of 3.75 and three rows, the total
        // first; a null list leaves the total at 0.
        totalMj = 0;
        if (secondEntityList != null) {
            for (AggregateSecondEntity entity : secondEntityList) {
                totalMj += entity.mj;
            }
        }
    }

    @Override
    public int getCount() {
        // Adds one row for the total, so even a null list still yields that single row.
        return secondEntityList != null ? secondEntityList.size() + 1 : 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is kept in the view's tag, so recycled rows reuse their looked-up TextViews.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_aggregate_subdetail, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position == 0) {
            holder.tv_secondlevel.setText("合计");
            holder.tv_mj.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(totalMj));
        } else if (secondEntityList != null && secondEntityList.get(position - 1) != null) {
            AggregateSecondEntity secondEntity = secondEntityList.get(position - 1);
            holder.tv_secondlevel.setText(StringUtil.getString(secondEntity.name, "null", ""));
            holder.tv_mj.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(secondEntity.mj));
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_secondlevel;
        TextView tv_mj;

        public ViewHolder(View convertView) {
            tv_secondlevel = (TextView) convertView.findViewById(R.id.item_cloud_aggregate_detail_secondlevel);
            tv_mj = (TextView) convertView.findViewById(R.id.item_cloud_aggregate_detail_mj);
        }
    }
}
