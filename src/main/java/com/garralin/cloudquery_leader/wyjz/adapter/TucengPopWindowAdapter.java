/*
 * Backs a popup list of TaskAreaEntity choices, one row per area showing WyjzUtil.getAreaShowName.
 * The row matching the current selection gets blue text and a visible check icon, and every other
 * row gets gray text with the icon removed. The updateData overloads swap the list, the selection
 * or both, then call notifyDataSetChanged so the popup redraws.
 */
package com.garralin.cloudquery_leader.wyjz.adapter;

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

public class TucengPopWindowAdapter extends BaseAdapter {
    private List<TaskAreaEntity> mTaskAreas;
    /**
     * The selected area is matched by object identity, so it must be the same instance that sits
     * in mTaskAreas for a row to be highlighted.
     */
    private TaskAreaEntity mSelTaskArea;

    public TucengPopWindowAdapter(List<TaskAreaEntity> data, TaskAreaEntity selTaskArea) {
        mTaskAreas = data;
        mSelTaskArea = selTaskArea;
    }


    @Override
    public int getCount() {
        // A null list counts as zero rows, but getItem does no such check and relies on getCount
        // keeping the list view from asking for rows.
        return mTaskAreas == null ? 0 : mTaskAreas.size();
    }

    @Override
    public Object getItem(int position) {
        return mTaskAreas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_name.setText(WyjzUtil.getAreaShowName(mTaskAreas.get(position)));
        // Uses == rather than equals, so an equal but separate TaskAreaEntity instance is shown as
        // not selected. Both branches set the color and the icon visibility, because recycled rows
        // keep whatever state the previous row left.
        if (mSelTaskArea != null && mTaskAreas.get(position) == mSelTaskArea) {
            holder.tv_name.setTextColor(parent.getContext().getResources().getColor(R.color.blue2));
            holder.iv_sel.setVisibility(View.VISIBLE);
        } else {
            holder.tv_name.setTextColor(parent.getContext().getResources().getColor(R.color.color_gray_666666));
            // GONE removes the icon's space, so unselected rows lay out without the gap the icon
            // would take.
            holder.iv_sel.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void updateData(TaskAreaEntity sel) {
        mSelTaskArea = sel;
        notifyDataSetChanged();
    }

    public void updateData(List<TaskAreaEntity> data) {
        mTaskAreas = data;
        notifyDataSetChanged();
    }

    public void updateData(List<TaskAreaEntity> data, TaskAreaEntity sel) {
        mTaskAreas = data;
        mSelTaskArea = sel;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView tv_name;
        ImageView iv_sel;

        private ViewHolder(View itemView) {
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_sel = itemView.findViewById(R.id.iv_choice);
        }
    }
}
