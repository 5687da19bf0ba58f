/*
 * Feeds a list of OwnershipEntity rows into a list widget, each row inflated from the shared
 * three-column table layout with only the left and right cells in use. getCount sizes the list,
 * and getView binds row pos by putting the entity's name in the left cell and its mj value,
 * formatted with the shared display format, in the right cell. Inflated rows carry a ViewHolder in
 * their tag, so recycled rows skip the view lookups.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.OwnershipEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailOwnerAnalyzeAdapter2 extends BaseAdapter {

    private List<OwnershipEntity> ownershipEntities = new ArrayList<>();

    public CloudServiceDetailOwnerAnalyzeAdapter2(List<OwnershipEntity> list) {
        ownershipEntities = list;
    }


    @Override
    public int getCount() {
        // A null list handed to the constructor counts as empty here, reporting 0 rows.
        return ownershipEntities == null ? 0 : ownershipEntities.size();
    }

    @Override
    public Object getItem(int pos) {
        return ownershipEntities.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // A null convertView means there is no row to recycle; otherwise the holder stored in its
        // tag at first inflation is reused, which relies on every row passing through this branch
        // once.
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cloud_detail_table, viewGroup, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_left.setText(ownershipEntities.get(pos).name);
        viewHolder.tv_right.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(ownershipEntities.get(pos).mj) + "");
        // The middle cell and first divider are hidden on every bind, so a recycled row always
        // keeps the same two-column look.
        viewHolder.tv_mid.setVisibility(View.GONE);
        viewHolder.firstDividerView.setVisibility(View.GONE);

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
