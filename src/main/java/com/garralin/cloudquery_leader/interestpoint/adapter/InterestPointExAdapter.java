/*
 * Binds a list of interest groups to an expandable list. Each group row shows the group name and
 * an arrow that reflects whether the group is expanded, and each child row shows a point's name.
 * Rows are inflated once and then reused through a holder kept in the view's tag, and every row is
 * set to 46 dp high. setInterestBeen swaps in a list and asks the view to redraw.
 */
package com.garralin.cloudquery_leader.interestpoint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.util.DensityUtil;

import java.util.List;

public class InterestPointExAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    /**
     * Holds the list reference it is given, so the caller's later changes show up after a notify.
     * A null list gives zero groups.
     */
    private List<InterestBean> interestBeen;

    public InterestPointExAdapter(Context mContext, List<InterestBean> interestBeen) {
        this.mContext = mContext;
        this.interestBeen = interestBeen;
    }

    @Override
    public int getGroupCount() {
        return interestBeen == null ? 0 : interestBeen.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reads the size of the point list nested inside the group at this position.
        return interestBeen == null
                ? 0 : interestBeen.get(groupPosition).getIntPoints().size();
    }

    @Override
    public InterestBean getGroup(int groupPosition) {
        return interestBeen.get(groupPosition);
    }

    @Override
    public InterestBean.InterestPointBean getChild(int groupPosition, int childPosition) {
        return interestBeen.get(groupPosition).getIntPoints().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, so a group's id changes whenever the list order changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        // Inflates and builds the holder only when there is no view to reuse. A recycled view
        // takes its holder back from the tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_interest_point_map_group_layout, null);
            groupHolder = new GroupHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        groupHolder.nameTv.setText(interestBeen.get(groupPosition).getGroupName());
        // The arrow points down while the group is expanded and right while it is collapsed, and
        // it is set again on each bind.
        groupHolder.rightArrorIv.setImageResource(isExpanded?R.drawable.arror_down:R.drawable.v_arrow_right);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_interest_point_map_child_layout, null);
            childHolder = new ChildHolder(convertView);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }

        // Looks the point up by both positions on every bind, so a reused row always shows the
        // current data.
        InterestBean.InterestPointBean interestPointBean = interestBeen.get(groupPosition).getIntPoints().get(childPosition);
        childHolder.childNameTv.setText(interestPointBean.getName());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Replaces the list and calls notifyDataSetChanged, which makes the list view ask for the
     * counts and rows again.
     */
    public void setInterestBeen(List<InterestBean> interestBeen) {
        this.interestBeen = interestBeen;
        notifyDataSetChanged();
    }

    private class GroupHolder {
        private View itemView;
        private View groupView;
        private ImageView iconIv;
        private TextView nameTv;
        private ImageView rightArrorIv;

        public GroupHolder(View itemView) {
            this.itemView = itemView;

            // Every group row is forced to MATCH_PARENT width and 46 dp height, converted to
            // pixels by DensityUtil, whatever height the inflated layout gives.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(mContext, 46));
            itemView.setLayoutParams(lp);

            groupView = itemView.findViewById(R.id.group_layout);
            iconIv = itemView.findViewById(R.id.icon_iv);
            nameTv = itemView.findViewById(R.id.name_tv);
            rightArrorIv = itemView.findViewById(R.id.right_arror_iv);
        }
    }

    private class ChildHolder {
        private View itemView;
        private View childLayout;
        private TextView childNameTv;

        public ChildHolder(View itemView) {
            // Child rows use the same fixed 46 dp height as group rows, so both kinds of row line
            // up.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(mContext, 46));
            itemView.setLayoutParams(lp);

            this.itemView = itemView;
            childLayout = itemView.findViewById(R.id.child_layout);
            childNameTv = itemView.findViewById(R.id.child_name_tv);
        }
    }
}
