/*
 * Lists PubDef.AreaEntity items by area name in item_popup rows with the check icon hidden.
 * getItem returns the entity at a tapped position.
 */
package com.garralin.cloudquery_leader.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;

import java.util.List;

/**
 * 区域列表，每行显示区域名称
 */
public class SwitchAreaAdapter extends BaseAdapter {
    private List<PubDef.AreaEntity> areaList;

    public SwitchAreaAdapter(List<PubDef.AreaEntity> areaList) {
        this.areaList = areaList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView are not reached.
        return areaList == null ? 0 : areaList.size();
    }

    @Override
    public Object getItem(int position) {
        return areaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup, parent, false);
            // The icon is hidden only when a row is inflated; no path shows it again, so recycled
            // rows stay hidden too.
            convertView.findViewById(R.id.iv_choice).setVisibility(View.GONE);
        }
        // Without a view holder, the name view is looked up on every bind.
        TextView tv_name = convertView.findViewById(R.id.tv_name);
        tv_name.setText(areaList.get(position).getAreaName());
        return convertView;
    }
}
