/*
 * Shows one row per city entry with the name and count, and highlights entries whose sel flag is
 * set. updateData replaces the list reference and redraws.
 */
package com.garralin.cloudquery_leader.poi.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.poi.bean.PoiStatisticsEntity;

import java.util.List;

/**
 * 搜索结果上方的城市条：每项显示城市名与结果数，选中的城市高亮
 */
public class PoiResultCityAdapter extends BaseAdapter {
    private List<PoiStatisticsEntity.PriorityCitys> citys;
    private Context mContext;

    public PoiResultCityAdapter(List<PoiStatisticsEntity.PriorityCitys> citys, Context context) {
        this.citys = citys;
        this.mContext = context;
    }

    /*刷新城市列表（使用调用方的列表）*/
    public void updateData(List<PoiStatisticsEntity.PriorityCitys> citys) {
        // The caller's list is kept as is, not copied, so changes the caller makes to it appear
        // after the next notifyDataSetChanged.
        this.citys = citys;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView are never called on it.
        return citys == null ? 0 : citys.size();
    }

    @Override
    public Object getItem(int position) {
        return citys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_poi_result_city, parent, false);
        }
        PoiStatisticsEntity.PriorityCitys city = citys.get(position);
        TextView tvName = convertView.findViewById(R.id.poi_city_name);
        // Example: a city named A with count 12 shows A(12).
        tvName.setText(city.getName() + "(" + city.getCount() + ")");
        // The selected state is set on every bind, so a recycled row never keeps an old highlight.
        tvName.setSelected(city.isSel());
        return convertView;
    }
}
