/*
 * Feeds a ListView with search results, one row per SearchEntity showing a 1-based sequence
 * number, the name and the address. The list passed to the constructor is read on every call, so
 * changes to it show after notifyDataSetChanged.
 */
package com.garralin.cloudquery_leader.poi.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.poi.bean.SearchEntity;

import java.util.List;

/**
 * 地名搜索结果列表：序号（从 1 起）、名称、地址
 */
public class ResultListAdapter extends BaseAdapter {
    private List<SearchEntity> entities;

    public ResultListAdapter(List<SearchEntity> entities) {
        this.entities = entities;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so an adapter built with null shows nothing instead of
        // failing here.
        return entities == null ? 0 : entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they do not stay attached to an entity when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result_layout, parent, false);
        }
        SearchEntity entity = entities.get(position);
        ((TextView) convertView.findViewById(R.id.historyLeft_tv_num)).setText(position + 1 + "");
        ((TextView) convertView.findViewById(R.id.historyItem_result_Title)).setText(entity.getName());
        ((TextView) convertView.findViewById(R.id.historyItem_result_Addr)).setText(entity.getAddress());
        return convertView;
    }
}
