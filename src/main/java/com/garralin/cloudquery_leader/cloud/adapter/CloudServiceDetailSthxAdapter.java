/*
 * Lists SthxEntity rows in the shared three-column table layout with every cell filled: name on
 * the left, lx in the middle, and mj, formatted with the shared display format, on the right.
 * getView inflates a row only when no recycled view is offered and otherwise reuses the ViewHolder
 * stored in its tag.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.SthxEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailSthxAdapter extends BaseAdapter {

    private List<SthxEntity> sthxEntities = new ArrayList<>();

    public CloudServiceDetailSthxAdapter(List<SthxEntity> list) {
        sthxEntities = list;
    }


    @Override
    public int getCount() {
        // A null list passed to the constructor counts as empty, reporting 0 rows.
        return sthxEntities == null ? 0 : sthxEntities.size();
    }

    @Override
    public Object getItem(int pos) {
        return sthxEntities.get(pos);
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

        // Nothing here touches visibility, so every cell and divider shows as the layout declares
        // it.
        viewHolder.tv_left.setText(sthxEntities.get(pos).name);
        viewHolder.tv_mid.setText(sthxEntities.get(pos).lx);
        viewHolder.tv_right.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(sthxEntities.get(pos).mj) + "");
        return convertView;
    }

    class ViewHolder {
        private TextView tv_left, tv_mid, tv_right;
        private View firstDividerView, secondDividerView;

        /**
         * Caches the three cells and two dividers once per inflated row so getView can rebind
         * without repeated lookups.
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
