/*
 * Binds each first-level aggregate entry to a row that holds its name and a nested AutoListView of
 * its second-level entries. Each getView builds a fresh CloudAggregateSubAdapter from that entry's
 * secondEntities, so the nested list is rebuilt on every bind, including binds of recycled rows.
 * The adapter holds the caller's list by reference.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.AggregateFirstEntity;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.AutoListView;

import java.util.ArrayList;
import java.util.List;

public class CloudAggregateDetailAdapter extends BaseAdapter {
    private List<AggregateFirstEntity> firstEntityList = new ArrayList<>();

    public CloudAggregateDetailAdapter(List<AggregateFirstEntity> data) {
        firstEntityList = data;
    }

    @Override
    public int getCount() {
        // A null list shows no rows instead of failing.
        return firstEntityList == null ? 0 : firstEntityList.size();
    }

    /**
     * Rows are addressed only by position: no item object or stable id is exposed.
     */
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
        AggregateDetailHolder holder = null;
        // The holder is cached in the view's tag, so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_aggregate_detail_table, parent, false);
            holder = new AggregateDetailHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AggregateDetailHolder) convertView.getTag();
        }

        String firstLevel = StringUtil.getString(firstEntityList.get(position).name, "null", "");
        // A four-character name is split two and two over two lines, e.g. "ABCD" shows as "AB"
        // above "CD"; names of any other length show unchanged.
        if (firstLevel.length() == 4) {
            holder.tv_firstlevel.setText(firstLevel.substring(0, 2) + "\n" + firstLevel.substring(2));
        } else {
            holder.tv_firstlevel.setText(firstLevel);
        }
        CloudAggregateSubAdapter subAdapter = new CloudAggregateSubAdapter(firstEntityList.get(position).secondEntities);
        holder.lv.setAdapter(subAdapter);
        return convertView;
    }

    /******************************更新数据*******************************/
    public void updateData(List<AggregateFirstEntity> entityList) {
        // Swaps in the new reference and redraws every row; null is allowed, and getCount then
        // returns 0.
        firstEntityList = entityList;
        notifyDataSetChanged();
    }

    class AggregateDetailHolder {
        private TextView tv_firstlevel;
        private AutoListView lv;

        public AggregateDetailHolder(View convtView) {
            tv_firstlevel = (TextView) convtView.findViewById(R.id.item_cloud_aggregate_detail_firstlevel);
            lv = (AutoListView) convtView.findViewById(R.id.item_cloud_aggregate_detail_content);
        }
    }
}
