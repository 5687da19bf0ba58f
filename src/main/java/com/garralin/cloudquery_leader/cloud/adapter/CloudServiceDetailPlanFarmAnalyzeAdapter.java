/*
 * Lists ValueEntity rows in the shared three-column table layout, using the left and middle cells.
 * getView puts the entity's name, extended with its codeName in parentheses when that is
 * non-empty, in the left cell, and its value, formatted with the shared display format, in the
 * middle cell. The right cell and the second divider are hidden, and rows are recycled through a
 * ViewHolder stored in the view tag.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.ValueEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 影像的规划农用地
 * */
public class CloudServiceDetailPlanFarmAnalyzeAdapter extends BaseAdapter {

    private List<ValueEntity> valueEntities = new ArrayList<>();

    public CloudServiceDetailPlanFarmAnalyzeAdapter(List<ValueEntity> list) {
        valueEntities = list;
    }


    @Override
    public int getCount() {
        // A null list passed to the constructor counts as empty, reporting 0 rows.
        return valueEntities == null ? 0 : valueEntities.size();
    }

    @Override
    public Object getItem(int pos) {
        return valueEntities.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // Inflates only when no recycled row is offered; otherwise the ViewHolder saved in the tag
        // on first inflation is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cloud_detail_table, viewGroup, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //规划农用地的规划分区加上规划用途
        if(TextUtils.isEmpty(valueEntities.get(pos).codeName)){
            // A null or empty codeName leaves just the name; name N with codeName C reads "N(C)".
            viewHolder.tv_left.setText(valueEntities.get(pos).name);
        }else {
            viewHolder.tv_left.setText(valueEntities.get(pos).name +  "(" +valueEntities.get(pos).codeName + ")");
        }
        viewHolder.tv_mid.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(valueEntities.get(pos).value) + "");
        // The right cell and second divider are hidden on every bind, so recycled rows keep the
        // two-column look.
        viewHolder.tv_right.setVisibility(View.GONE);
        viewHolder.secondDividerView.setVisibility(View.GONE);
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
