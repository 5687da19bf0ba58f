/*
 * Supplies rows for a list of task areas. Each row shows the area's display name, and the row
 * whose code equals the selected code is shown in blue with its check image visible; the others
 * are gray with the image hidden. The selection is held as a code string rather than a position,
 * so it still applies after the list is replaced. The three updateData overloads replace the list,
 * the selected code, or both, and then redraw. Row views are recycled through a ViewHolder kept in
 * the view's tag.
 */
package com.garralin.cloudquery_leader.wyjz.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.wyjz.bean.TaskAreaEntity;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;

import java.util.List;

public class TaskAreaAdapter extends BaseAdapter {
    private List<TaskAreaEntity> mTaskAreas;
    /**
     * When null or empty, no row is highlighted.
     */
    private String mSelTaskAreaCode;

    public TaskAreaAdapter(List<TaskAreaEntity> taskAreas, String selTaskAreaCode) {
        mTaskAreas = taskAreas;
        mSelTaskAreaCode = selTaskAreaCode;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mTaskAreas == null ? 0 : mTaskAreas.size();
    }

    @Override
    public Object getItem(int position) {
        // No null guard: this needs a non-null list and a position below getCount.
        return mTaskAreas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh view gets a new holder stored in its tag; a recycled view reuses the holder set
        // when it was first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_name.setText(WyjzUtil.getAreaShowName(mTaskAreas.get(position)));
        // Both codes must be non-empty and equal, so an area with an empty code never matches,
        // even when the selected code is also empty. Both branches set the color and the image, so
        // a recycled row never keeps another row's highlight.
        if (!TextUtils.isEmpty(mSelTaskAreaCode)&&!TextUtils.isEmpty(mTaskAreas.get(position).getAreaCode()) && mTaskAreas.get(position).getAreaCode().equals(mSelTaskAreaCode)) {
            viewHolder.tv_name.setTextColor(parent.getContext().getResources().getColor(R.color.blue2));
            viewHolder.iv_sel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_name.setTextColor(parent.getContext().getResources().getColor(R.color.color_gray_666666));
            viewHolder.iv_sel.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void updateData(List<TaskAreaEntity> taskAreas){
        mTaskAreas = taskAreas;
        notifyDataSetChanged();
    }

    public void updateData(String selTaskAreaCode){
        mSelTaskAreaCode = selTaskAreaCode;
        notifyDataSetChanged();
    }

    public void updateData(List<TaskAreaEntity> taskAreas, String selTaskAreaCode){
        mTaskAreas = taskAreas;
        mSelTaskAreaCode = selTaskAreaCode;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView tv_name;
        ImageView iv_sel;

        private ViewHolder(View view) {
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            iv_sel = (ImageView) view.findViewById(R.id.iv_choice);
        }
    }
}
