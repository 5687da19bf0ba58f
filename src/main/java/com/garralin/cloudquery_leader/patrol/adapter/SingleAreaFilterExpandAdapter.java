/*
 * Expandable list adapter over a list of RegionEntity groups, whose children come from each
 * group's getRegionEntityList. Rows reuse their views through tag-stored holders. In group rows,
 * clicks on the row area or the name report onGroupChosen and clicks on the arrow report
 * onGroupExpand to the listener set through setGroupClickLisListener. The adapter never changes
 * selection or expansion itself. Chosen marks on groups and children get a selected state from
 * isChosen but are kept INVISIBLE.
 */
package com.garralin.cloudquery_leader.patrol.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;

import java.util.List;

public class SingleAreaFilterExpandAdapter extends BaseExpandableListAdapter {

    /**
     * 数据
     */
    private List<RegionEntity> regionFilterList;

    public SingleAreaFilterExpandAdapter(List<RegionEntity> regionFilterList) {
        this.regionFilterList = regionFilterList;
    }

    /**
     * 获取子项数据
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Only reached for positions below getChildrenCount, which already returns 0 for a null
        // child list.
        return regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition);
    }

    /**
     * 获取子项ID
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id comes from the child's hashCode; hasStableIds returns false, so the list does not
        // rely on it staying constant.
        return regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).hashCode();
    }

    /**
     * 获取子项视图
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder;
        // A recycled row already carries its ChildHolder in its tag, so findViewById runs only for
        // newly inflated rows.
        if (null != convertView) {
            childHolder = (ChildHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.item_area_sys, null);
            childHolder = new ChildHolder();
            childHolder.ivChosenMark = (ImageView) convertView.findViewById(R.id.iv_chosen_mark);     // 选中标志
            childHolder.tvName = (TextView) convertView.findViewById(R.id.tv_region_name);            // 名称文本
            convertView.setTag(childHolder);
        }
        // 选中标志
        childHolder.ivChosenMark.setVisibility(View.INVISIBLE);
        // The selected state is still set so the drawable reflects isChosen, even though the mark
        // is hidden.
        childHolder.ivChosenMark.setSelected(regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen());
        // 名称文本
        childHolder.tvName.setText(String.valueOf(regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).getName()));
        return convertView;
    }


    /**
     * 获取子项个数
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with a null child list reports no children and so has nothing to expand.
        return regionFilterList.get(groupPosition).getRegionEntityList() != null ? regionFilterList.get(groupPosition).getRegionEntityList().size() : 0;
    }

    /**
     * 获取组对应的对象
     */
    @Override
    public Object getGroup(int groupPosition) {
        return regionFilterList.get(groupPosition);
    }

    /**
     * 获取组数
     */
    @Override
    public int getGroupCount() {
        // A null data list yields an empty view rather than an exception.
        return regionFilterList != null ? regionFilterList.size() : 0;
    }

    /**
     * 获取组ID
     */
    @Override
    public long getGroupId(int groupPosition) {
        // Like getChildId, this uses hashCode and is not treated as stable.
        return regionFilterList.get(groupPosition).hashCode();
    }

    /**
     * 获取组视图
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows follow the same recycle-or-inflate pattern as child rows, using GroupHolder.
        GroupHolder groupHolder;
        if (null != convertView) {
            groupHolder = (GroupHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.item_multi_area_sys, null);
            groupHolder = new GroupHolder();
            groupHolder.viewChose = convertView.findViewById(R.id.view_chose);                   // 子item选中
            groupHolder.ivParentChosen = (ImageView) convertView.findViewById(R.id.iv_parent_chosen);   // 选中标志
            groupHolder.tvParentName = (TextView) convertView.findViewById(R.id.tv_parent_name);       // 名称文本
            groupHolder.ivParentLevel = (ImageView) convertView.findViewById(R.id.iv_parent_level);      // 层级标志
            convertView.setTag(groupHolder);
        }
        // 选中标志
        groupHolder.ivParentChosen.setVisibility(View.INVISIBLE);
        groupHolder.ivParentChosen.setSelected(regionFilterList.get(groupPosition).isChosen());
        // 名称文本
        groupHolder.tvParentName.setText(String.valueOf(regionFilterList.get(groupPosition).getName()));
        // 设置层级标志
        if (isExpanded) {
            // An expanded group shows arror_down and a collapsed one shows arror_up.
            groupHolder.ivParentLevel.setImageResource(R.drawable.arror_down);
        } else {
            groupHolder.ivParentLevel.setImageResource(R.drawable.arror_up);
        }
        // 子item选中
        groupHolder.viewChose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while no listener is set.
                if (groupClickLisListener != null) {
                    groupClickLisListener.onGroupChosen(groupPosition);
                }
            }
        });
        // 文本item选中
        groupHolder.tvParentName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupClickLisListener != null) {
                    groupClickLisListener.onGroupChosen(groupPosition);
                }
            }
        });
        // 层级标志
        groupHolder.ivParentLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupClickLisListener != null) {
                    groupClickLisListener.onGroupExpand(groupPosition);
                }
            }
        });
        return convertView;
    }

    /**
     * 子项是否可选中
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver clicks on child rows.
        return true;
    }

    /**
     * 组和子项的ID是否为稳定的
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Caches the four group-row views so a rebind does not repeat findViewById.
     */
    static class GroupHolder {
        View      viewChose;          // 子item选中标志
        ImageView ivParentChosen;     // 选中标志
        TextView  tvParentName;       // 名称文本
        ImageView ivParentLevel;      // 层级标志
    }

    static class ChildHolder {
        ImageView ivChosenMark;       // 选中标志
        TextView  tvName;             // 名称文本
    }

    /**
     * The caller decides what choosing or expanding a group means, for example toggling isChosen
     * or expanding the list, and then refreshes the adapter.
     */
    public interface GroupClickLisListener {
        void onGroupChosen(int groupPosition);

        void onGroupExpand(int groupPosition);
    }

    private GroupClickLisListener groupClickLisListener;

    public void setGroupClickLisListener(GroupClickLisListener groupClickLisListener) {
        this.groupClickLisListener = groupClickLisListener;
    }


}
