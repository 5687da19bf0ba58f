/*
 * Grid adapter over a caller-owned CloudService list. Each cell shows an item's tag and reflects
 * its isSelected flag in both the selected state and the text colour. The adapter keeps the list
 * reference, so the caller changes the flags and calls notifyDataSetChanged to restyle the cells.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;

import java.util.List;

/**
 * 云分析详情展开的分析项网格：每格显示一项分析的 tag，选中项标红
 */
public class CloudAnalyseTypeOpenAdapter extends BaseAdapter {

    private List<CloudService> cloudServices;

    public CloudAnalyseTypeOpenAdapter(List<CloudService> cloudServices) {
        this.cloudServices = cloudServices;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return cloudServices == null ? 0 : cloudServices.size();
    }

    @Override
    public Object getItem(int position) {
        return cloudServices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled cells are reused; the text, selected state and colour are all rewritten
            // below, so no value carries over from a previous row.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_type_grid, parent, false);
        }
        TextView tvType = convertView.findViewById(R.id.tv_cloud_type);
        CloudService cs = cloudServices.get(position);
        tvType.setText(cs.tag);
        tvType.setSelected(cs.isSelected);
        tvType.setTextColor(cs.isSelected ? Color.parseColor("#FF0000") : Color.parseColor("#333333"));
        return convertView;
    }
}
