/*
 * Feeds a two-level expandable list of regions. Each group is a RegionEntity from the list passed
 * in, and its children come from that entity's getRegionEntityList(). Every row shows a name and a
 * selected mark taken from isChosen(). Group rows pass taps to a GroupClickLisListener: the choose
 * area reports onGroupChosen, while the name and the arrow report onGroupExpand. The listener is
 * left to change the chosen state and to expand or collapse the group.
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

public class AreaFilterExpandAdapter extends BaseExpandableListAdapter {
    /**
     * Kept by reference from the constructor; getGroupCount treats null as empty, while the other
     * lookups index it directly.
     */
    private List<RegionEntity> regionFilterList;
    /**
     * Optional; every click handler checks it for null, so taps do nothing until
     * setGroupClickLisListener is called.
     */
    private GroupClickLisListener groupClickLisListener;

    public AreaFilterExpandAdapter(List<RegionEntity> filterRegionList){
        this.regionFilterList = filterRegionList;
    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids come from hashCode and hasStableIds returns false, so the list view does not rely on
        // these ids staying unique or fixed across data changes.
        return regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).hashCode();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder;

        // A recycled row already carries its ChildHolder in its tag, so the findViewById lookups
        // run only when a row is first inflated.
        if(convertView != null){
            childHolder = (ChildHolder) convertView.getTag();
        }else{
            // Inflated with a null root, so no layout params from the parent are applied to the
            // row.
            convertView = View.inflate(parent.getContext(), R.layout.item_area_sys,null);
            childHolder = new ChildHolder();
            childHolder.ivChosenMark = convertView.findViewById(R.id.iv_chosen_mark);
            childHolder.tvName = convertView.findViewById(R.id.tv_region_name);
            convertView.setTag(childHolder);
        }
        // Both values are set on every bind, because a recycled row still shows the previous
        // child's state.
        childHolder.ivChosenMark.setSelected(regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen());
        // String.valueOf turns a null name into the text "null" instead of throwing.
        childHolder.tvName.setText(String.valueOf(regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).getName()));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose child list is null reports zero children, so getChild and getChildView are
        // never asked for its children.
        return regionFilterList.get(groupPosition).getRegionEntityList() != null?regionFilterList.get(groupPosition).getRegionEntityList().size():0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return regionFilterList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return regionFilterList != null?regionFilterList.size():0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return regionFilterList.get(groupPosition).hashCode();
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        // Same recycling as in getChildView: the GroupHolder is stored in the tag on first inflate
        // and reused afterwards.
        if(convertView != null){
            groupHolder = (GroupHolder) convertView.getTag();
        }else{
            convertView = View.inflate(parent.getContext(),R.layout.item_multi_area_sys,null);
            groupHolder = new GroupHolder();
            groupHolder.viewChose = convertView.findViewById(R.id.view_chose);
            groupHolder.ivParentChosen = convertView.findViewById(R.id.iv_parent_chosen);
            groupHolder.tvParentName = convertView.findViewById(R.id.tv_parent_name);
            groupHolder.ivParentLevel = convertView.findViewById(R.id.iv_parent_level);
            convertView.setTag(groupHolder);
        }
        groupHolder.ivParentChosen.setSelected(regionFilterList.get(groupPosition).isChosen());
        groupHolder.tvParentName.setText(String.valueOf(regionFilterList.get(groupPosition).getName()));
        if(isExpanded){
            groupHolder.ivParentLevel.setImageResource(R.drawable.arror_down);
        }else{
            groupHolder.ivParentLevel.setImageResource(R.drawable.arror_up);
        }
        // Listeners are set again on each bind so that the captured groupPosition matches the
        // group this recycled row now shows.
        groupHolder.viewChose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(groupClickLisListener != null){
                    groupClickLisListener.onGroupChosen(groupPosition);
                }
            }
        });
        // The name and the arrow both report expand, which gives two tap targets for the same
        // action; the host decides whether to expand or collapse.
        groupHolder.tvParentName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(groupClickLisListener != null){
                    groupClickLisListener.onGroupExpand(groupPosition);
                }
            }
        });
        groupHolder.ivParentLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(groupClickLisListener != null){
                    groupClickLisListener.onGroupExpand(groupPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows receive click callbacks from the list view.
        return true;
    }

    /**
     * Caches the group row's views in the row tag, so they are not looked up again on each bind.
     */
    static class GroupHolder{
        android.view.View viewChose;
        ImageView ivParentChosen;
        TextView tvParentName;
        ImageView ivParentLevel;
    }

    static class ChildHolder{
        ImageView ivChosenMark;
        TextView tvName;
    }

    public void setGroupClickLisListener(GroupClickLisListener groupClickLisListener) {
        this.groupClickLisListener = groupClickLisListener;
    }

    /**
     * Callbacks to the host for group rows; each groupPosition is an index into the adapter's
     * region list.
     */
    public interface GroupClickLisListener{
        /**
         * 选择父区域监听
         * @param groupPosition
         */
        void onGroupChosen(int groupPosition);

        /**
         *  父区域展开、缩小监听
         * @param groupPosition
         */
        void onGroupExpand(int groupPosition);
    }
}
