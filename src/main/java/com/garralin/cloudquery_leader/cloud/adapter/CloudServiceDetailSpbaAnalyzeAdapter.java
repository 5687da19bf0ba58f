/*
 * Lists SpbaEntity rows in the shared three-column table layout, showing the approval time in the
 * left cell and approvalMj, formatted with the shared display format, in the right cell. getView
 * cuts approvalTime at its first space before display and passes the result through
 * StringUtil.getString with an empty default. The middle cell and first divider are hidden, and
 * rows are recycled through a ViewHolder held in the view tag.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 影像的审批办案的adapter
 * */

public class CloudServiceDetailSpbaAnalyzeAdapter extends BaseAdapter {

    private List<SpbaEntity> spbaEntities = new ArrayList<>();

    public CloudServiceDetailSpbaAnalyzeAdapter(List<SpbaEntity> list) {
        spbaEntities = list;
    }


    @Override
    public int getCount() {
        // A null list passed to the constructor counts as empty, reporting 0 rows.
        return spbaEntities == null ? 0 : spbaEntities.size();
    }

    @Override
    public Object getItem(int pos) {
        return spbaEntities.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cloud_detail_table, viewGroup, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 只显示日期部分
        String time = spbaEntities.get(pos).approvalTime;
        // Keeps only the text before the first space, so "abc def" becomes "abc". The index must
        // be above 0, so a null value or one that starts with a space is left untouched instead of
        // being cut to an empty string, and a value with no space stays whole.
        if (time != null && time.indexOf(" ") > 0)
            time = time.substring(0, time.indexOf(" "));
        viewHolder.tv_left.setText(StringUtil.getString(time, ""));
        viewHolder.tv_right.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(spbaEntities.get(pos).approvalMj) + "");
        // Hidden on every bind, so each recycled row ends without the middle cell and first
        // divider.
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
