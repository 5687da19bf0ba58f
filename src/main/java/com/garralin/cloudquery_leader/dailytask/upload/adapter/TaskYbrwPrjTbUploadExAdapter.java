/*
 * Feeds an ExpandableListView with one header per GroupPrjTb and one row per Gallery in that
 * group's gallery list, for display only. Each header shows the project name and a 收起/展开 label
 * that follows the expanded state. Each child row shows getTbbh, a formatted last-modify time and
 * getMj with 亩 appended. Group and child ids are their positions. setGroupPrjTbs swaps in a new
 * list and triggers a redraw, and the selection icons in both row types are hidden.
 */
package com.garralin.cloudquery_leader.dailytask.upload.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.dailytask.upload.bean.GroupPrjTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 任务上传-已上传图斑按项目分组的ExpandableListView适配器
 */

public class TaskYbrwPrjTbUploadExAdapter extends BaseExpandableListAdapter {

    /**
     * Holds the caller's list by reference, not a copy. It may be null, in which case
     * getGroupCount reports zero groups.
     */
    private List<GroupPrjTb> groupPrjTbs;
    private Context mContext;

    /**
     * One formatter, shared by every child row, gives year-month-day hour:minute in the device's
     * default locale.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public TaskYbrwPrjTbUploadExAdapter(Context context, List<GroupPrjTb> groupPrjTbs) {
        mContext = context;
        this.groupPrjTbs = groupPrjTbs;
    }

    @Override
    public Gallery getChild(int groupPosition, int childPosition) {
        // Expects both positions to be in range and the group's gallery list to be non-null.
        return groupPrjTbs.get(groupPosition).getGalleryList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is only its position inside its group, so the same id appears in every
        // group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildHolder childHolder = null;
        // Holder pattern: a row is inflated and its holder stored as the tag only when no recycled
        // view is passed. Every field below is therefore rewritten on each call, so a recycled row
        // never shows the previous item's values.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_upload, parent, false);
            childHolder = new ChildHolder(convertView);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }

        Gallery gallery = groupPrjTbs.get(groupPosition).getGalleryList().get(childPosition);

        childHolder.name_tv.setText(StringUtil.getString(gallery.getTbbh(), ""));

        // getLastModifyTime is a number held as text. It is parsed as a long and formatted, and
        // any parse or format failure (for example "abc") leaves the time blank instead of
        // breaking the row.
        if (!TextUtils.isEmpty(gallery.getLastModifyTime())) {
            try {
                long time = Long.parseLong(gallery.getLastModifyTime());
                childHolder.time_tv.setText(TimeUtil.stampToDate(time, simpleDateFormat));
            } catch (Exception e) {
                childHolder.time_tv.setText("");
            }
        } else {
            childHolder.time_tv.setText("");
        }

        // A null or empty getMj shows "0亩". Otherwise the raw text gets 亩 appended, e.g. "2.5"
        // becomes "2.5亩".
        if (TextUtils.isEmpty(gallery.getMj())) {
            childHolder.mj_tv.setText("0亩");
        } else {
            childHolder.mj_tv.setText(gallery.getMj() + "亩");
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Gives 0 when the whole list is null or this group's gallery list is null, otherwise that
        // list's size.
        return (groupPrjTbs == null || groupPrjTbs.get(groupPosition).getGalleryList() == null) ? 0 : groupPrjTbs.get(groupPosition).getGalleryList().size();
    }

    @Override
    public GroupPrjTb getGroup(int groupPosition) {
        return groupPrjTbs.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupPrjTbs == null ? 0 : groupPrjTbs.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupHolder groupHolder = null;
        if (convertView == null) {
            // With a null parent the XML root's layout params are not applied, so GroupHolder sets
            // the width and height itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_wei_ybrw_group_layout, null);
            groupHolder = new GroupHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        GroupPrjTb groupPrjTb = groupPrjTbs.get(groupPosition);
        groupHolder.itemPrjName.setText(groupPrjTbs.get(groupPosition).getPrj().getPrjName());
        // The label is recomputed on every bind from isExpanded, so it flips whenever the group is
        // expanded or collapsed.
        groupHolder.openCloseTv.setText(isExpanded ? "收起" : "展开");

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Accepts null, which gives zero groups, and asks the list view to redraw.
     */
    public void setGroupPrjTbs(List<GroupPrjTb> groupPrjTbs) {
        this.groupPrjTbs = groupPrjTbs;
        notifyDataSetChanged();
    }

    private class ChildHolder {
        View itemView;
        private ImageView sel_iv;
        private TextView name_tv;
        private TextView time_tv;
        private TextView mj_tv;

        public ChildHolder(View itemView) {
            this.itemView = itemView;

            sel_iv = itemView.findViewById(R.id.item_upload_task_sel_iv);
            name_tv = itemView.findViewById(R.id.item_upload_task_name);
            time_tv = itemView.findViewById(R.id.item_upload_task_time);
            mj_tv = itemView.findViewById(R.id.item_upload_task_mj);

            // Hidden once when the holder is created. getChildView never touches it, so recycled
            // rows stay without a tick.
            sel_iv.setVisibility(View.GONE);
        }
    }

    private class GroupHolder {
        private ImageView selectGroupIv;//选中图标
        private TextView itemPrjName;//项目名字
        private TextView openCloseTv;//展开或收起
        View itemView;

        public GroupHolder(View itemView) {
            this.itemView = itemView;
            // Full width and a fixed 40 dp height, converted to pixels for this context.
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 40)));

            selectGroupIv = itemView.findViewById(R.id.sel_iv);
            itemPrjName = itemView.findViewById(R.id.item_prj_name);
            openCloseTv = itemView.findViewById(R.id.open_close_tv);

            // The header selection icon stays hidden because this list offers no group selection.
            selectGroupIv.setVisibility(View.GONE);
        }
    }
}
