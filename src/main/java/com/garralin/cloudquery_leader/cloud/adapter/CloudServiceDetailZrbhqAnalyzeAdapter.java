/*
 * Lists ZrbhqEntity rows in the shared three-column table layout with all three cells filled: lx
 * on the left, name in the middle, and value, formatted with the shared display format, on the
 * right. getView inflates a row only when no recycled view is offered and otherwise reuses the
 * ViewHolder kept in its tag.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.ZrbhqEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 影像的自然保护区的adapter
 * */

public class CloudServiceDetailZrbhqAnalyzeAdapter extends BaseAdapter {

    private List<ZrbhqEntity> zrbhqEntities = new ArrayList<>();

    public CloudServiceDetailZrbhqAnalyzeAdapter(List<ZrbhqEntity> list) {
        zrbhqEntities = list;
    }


    @Override
    public int getCount() {
        // A null list passed to the constructor counts as empty, reporting 0 rows.
        return zrbhqEntities == null ? 0 : zrbhqEntities.size();
    }

    @Override
    public Object getItem(int pos) {
        return zrbhqEntities.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // A reused row already carries its ViewHolder in the tag, so the view lookups run once per
        // inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cloud_detail_table, viewGroup, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The column order is lx, name, value, the reverse of the name-then-lx order in the Sthx
        // adapter; no visibility is changed, so every cell shows as the layout declares it.
        viewHolder.tv_left.setText(zrbhqEntities.get(pos).lx);
        viewHolder.tv_mid.setText(zrbhqEntities.get(pos).name);
        viewHolder.tv_right.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(zrbhqEntities.get(pos).value) + "");
        return convertView;
    }

    class ViewHolder {
        private TextView tv_left, tv_mid, tv_right;
        private View firstDividerView, secondDividerView;

        public ViewHolder(View view) {
            tv_left = (TextView) view.findViewById(R.id.item_cloud_detail_table_left);
            tv_mid = (TextView) view.findViewById(R.id.item_cloud_detail_table_mid);
            tv_right = (TextView) view.findViewById(R.id.item_cloud_detail_table_right);
            firstDividerView = view.findViewById(R.id.item_cloud_detail_table_divider_first);
            secondDividerView = view.findViewById(R.id.item_cloud_detail_table_divider_second);

        }
    }
}
