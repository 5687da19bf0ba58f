/*
 * Adapter that shows each string of a caller-owned list as one filter label. The list is held by
 * reference, so removing a condition from it and calling notifyDataSetChanged updates the labels.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;

import java.util.List;

/**
 * 云查询列表的筛选条件标签（横向），点击某个标签由列表页取消该条件
 */
public class CloudServiceFilterAdapter extends BaseAdapter {
    private List<String> filterList;

    public CloudServiceFilterAdapter(List<String> filterList) {
        this.filterList = filterList;
    }

    @Override
    public int getCount() {
        // A null list yields no labels.
        return filterList == null ? 0 : filterList.size();
    }

    @Override
    public Object getItem(int position) {
        return filterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled label views are reused and only their text is replaced.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_service_filter, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_cloud_filter)).setText(filterList.get(position));
        return convertView;
    }
}
