/*
 * Feeds an ExpandableListView with a two-level region tree. Each RegionEntity in the list is a
 * group, and the entries of its getRegionEntityList are its children. Group rows show the name and
 * an arrow that follows the expanded state, and child rows show the name and a mark driven by
 * isChosen. Both kinds reuse recycled views through a holder kept in the view's tag, so a layout
 * is inflated only when convertView is null. The constructor keeps the caller's list object, so
 * later changes to it appear when the list redraws.
 */
package com.garralin.cloudquery_leader.configtask.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;

import java.util.List;

public class RegionExpandAdapter extends BaseExpandableListAdapter {

    private List<RegionEntity> regionFilterList;

    public RegionExpandAdapter(List<RegionEntity> regionFilterList) {
        this.regionFilterList = regionFilterList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Assumes the group's child list is non-null; getChildrenCount returns 0 for a null list,
        // so no child is requested for such a group.
        return regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids come from hashCode and hasStableIds returns false, so the list view does not rely on
        // them staying the same across data changes.
        return regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).hashCode();
    }

    @Override
    public View getChildView(
            int groupPosition,
            int childPosition,
            boolean isLastChild,
            View convertView,
            ViewGroup parent) {

        View rootView = null;
        ChildHolder holder = null;
        if (convertView != null) {
            rootView = convertView;
            // Reads back the holder stored on inflation, avoiding repeated findViewById calls for
            // recycled rows.
            holder = (ChildHolder) convertView.getTag();
        } else {
            rootView = View.inflate(parent.getContext(), R.layout.item_work_area, null);
            holder = new ChildHolder();
            holder.ivChosenMark = rootView.findViewById(R.id.iv_chosen_mark);
            // 节点名称
            holder.tvName = rootView.findViewById(R.id.tv_region_name);
            // 选择标记（文字形式）
            holder.tvChosenMark = rootView.findViewById(R.id.tv_chosen_mark);
            // Hidden once at inflation and never changed afterwards, so recycled child views keep
            // it hidden.
            holder.tvChosenMark.setVisibility(View.GONE);
            rootView.setTag(holder);
        }

        // Set on every bind because a recycled view still carries the previous child's selected
        // state.
        holder.ivChosenMark.setSelected(regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen());
        // String.valueOf turns a null name into the text "null" instead of throwing.
        holder.tvName.setText(String.valueOf(regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).getName()));
        return rootView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return regionFilterList.get(groupPosition).getRegionEntityList() != null ? regionFilterList.get(groupPosition).getRegionEntityList().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return regionFilterList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return regionFilterList != null ? regionFilterList.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return regionFilterList.get(groupPosition).hashCode();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View rootView = null;
        GroupHolder holder = null;
        if (convertView != null) {
            rootView = convertView;
            holder = (GroupHolder) convertView.getTag();
        } else {
            rootView = View.inflate(parent.getContext(), R.layout.item_work_area_parent, null);
            holder = new GroupHolder();
            // 父节点名称
            holder.tvParentName = rootView.findViewById(R.id.tv_parent_name);
            // 展开与收起图标标记的父节点
            holder.ivParentLevel = rootView.findViewById(R.id.iv_parent_level);
            rootView.setTag(holder);
        }
        holder.tvParentName.setText(String.valueOf(regionFilterList.get(groupPosition).getName()));
        // arror_down is shown while the group is expanded and arror_up while it is collapsed.
        holder.ivParentLevel.setImageResource(isExpanded ? R.drawable.arror_down : R.drawable.arror_up);
        return rootView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class GroupHolder {
        TextView tvParentName;
        ImageView ivParentLevel;
    }

    static class ChildHolder {
        ImageView ivChosenMark;
        TextView tvName;
        TextView tvChosenMark;
    }
}
