/*
 * Backs an expandable list of upload candidates: each GroupGallery is a group row, and its Gallery
 * items are child rows. A child row shows a check mark, the tbbh text, a formatted modify time and
 * an area in mu. Both row kinds reuse recycled views through holder objects stored in the view
 * tag. Selection state lives in the model objects, not the views. Tapping a group's check icon
 * makes that group the only selected one, marks its children to match, reports the count to the
 * hosting TaskUploadActivity and rebinds every row.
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
import android.widget.Toast;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.GroupGallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class TaskYbrwUploadWeiExAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<GroupGallery> groupGalleries;
    /**
     * One formatter is reused for every child bind, so binding must stay on one thread, since
     * SimpleDateFormat is not thread-safe.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",
            Locale.getDefault());

    /**
     * Keeps the caller's list by reference, so changes to it show only after notifyDataSetChanged;
     * a null list yields zero groups.
     */
    public TaskYbrwUploadWeiExAdapter(Context mContext, List<GroupGallery> groupGalleries) {
        this.mContext = mContext;
        this.groupGalleries = groupGalleries;
    }

    @Override
    public Gallery getChild(int groupPosition, int childPosition) {

        return groupGalleries.get(groupPosition).getGalleries().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean b, View convertView, ViewGroup viewGroup) {
        ChildHolder childHolder = null;
        // A new row is inflated with its parent for layout params but not attached; a recycled row
        // already carries its ChildHolder in the tag, which saves repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_upload, viewGroup, false);
            childHolder = new ChildHolder(convertView);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        //加载子布局
        Gallery gallery = groupGalleries.get(groupPosition).getGalleries().get(childPosition);
        if (gallery.isSelected()) {
            childHolder.sel_iv.setImageResource(R.drawable.icon_check_round_tick_blue);
        } else {
            childHolder.sel_iv.setImageResource(R.drawable.icon_check_round_tick_gray);
        }
        String tbbh = gallery.getTbbh();
        childHolder.name_tv.setText(StringUtil.getString(tbbh,""));
        //时间
        if (!TextUtils.isEmpty(gallery.getLastModifyTime())) {
            try {
                // The modify time is parsed as a numeric timestamp string; a non-numeric value, or
                // any exception while formatting, is caught and shown as empty, the same as a
                // missing value.
                long stamp = Long.parseLong(gallery.getLastModifyTime());
                String time = TimeUtil.stampToDate(stamp, simpleDateFormat);
                childHolder.time_tv.setText(time);
            } catch (Exception e) {
                childHolder.time_tv.setText("");
            }
        } else {
            childHolder.time_tv.setText("");
        }

        //面积
        if (TextUtils.isEmpty(gallery.getMj())) {
            childHolder.mj_tv.setText("0" + "亩");
        } else {
            childHolder.mj_tv.setText(gallery.getMj() + "亩");
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for a null group list or a group with no child list; the group at that
        // position must still exist.
        if (groupGalleries == null || groupGalleries.get(groupPosition).getGalleries() == null) {
            return 0;
        }
        return groupGalleries.get(groupPosition).getGalleries().size();
    }

    @Override
    public GroupGallery getGroup(int groupPosition) {
        return groupGalleries.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupGalleries == null ? 0 : groupGalleries.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder = null;
        if (convertView == null) {
            // Inflated with no parent, so the root gets no layout params from XML; GroupHolder
            // assigns them instead.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_wei_group_layout, null);
            groupHolder = new GroupHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        //加载父布局
        GroupGallery myGroup = groupGalleries.get(groupPosition);
        if (myGroup.getGALLERY_TYPE() == 909) {
            groupHolder.group_iv.setImageResource(R.drawable.my_snap_icon_s);
        } else if (myGroup.getGALLERY_TYPE() == 908) {
            groupHolder.group_iv.setImageResource(R.drawable.daily_task_icon_s);
        } else if (myGroup.getGALLERY_TYPE() == 907) {
            groupHolder.group_iv.setImageResource(R.drawable.share_snap_or_task_icon_s);
        }
        groupHolder.itemGroupName.setText(groupGalleries.get(groupPosition).getGroupName());
        if (isExpanded) {
            groupHolder.openCloseTv.setText("收起");
            groupHolder.arrorIv.setImageResource(R.drawable.arror_up);
        } else {
            groupHolder.openCloseTv.setText("展开");
            groupHolder.arrorIv.setImageResource(R.drawable.arror_down);
        }
        // The view's selected state is seeded from the model here because the click handler
        // toggles the view state and copies it back into the model.
        groupHolder.selectGroupIv.setSelected(groupGalleries.get(groupPosition).isSelect() ? true : false);
        groupHolder.selectGroupIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Gallery> galleries = groupGalleries.get(groupPosition).getGalleries();
                // An empty group only shows a toast and leaves every selection unchanged.
                if (CollectionUtil.isEmpty(galleries)) {
                    Toast.makeText(mContext, groupGalleries.get(groupPosition).getGroupName() + "无数据！", Toast.LENGTH_SHORT).show();
                } else {
                    // Clears every group and child first, so at most one group is selected across
                    // the list; the clicked view keeps its own state, so it still toggles.
                    // Example: tapping an unselected group with 3 items selects all 3 and reports
                    // 3; tapping it again leaves nothing selected and reports 0.
                    for (GroupGallery groupItem : groupGalleries) {
                        groupItem.setSelect(false);
                        List<Gallery> subList = groupItem.getGalleries();
                        if (subList != null) {
                            for (Gallery item : subList) {
                                item.setSelected(false);
                            }
                        }
                    }
                    v.setSelected(!v.isSelected());
                    groupGalleries.get(groupPosition).setSelect(v.isSelected());
                    if (galleries != null) {
                        for (Gallery item : galleries) {
                            item.setSelected(v.isSelected());
                        }
                    }
                    ((TaskUploadActivity) mContext).setUploadNum(groupGalleries.get(groupPosition).isSelect() ? galleries.size() : 0);
                    // Rebinds all rows so every group icon and child check mark shows the cleared
                    // and new flags.
                    notifyDataSetChanged();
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
        return true;
    }

    /**
     * Replaces the list by reference and redraws; passing null shows an empty list.
     */
    public void setGroupGalleries(List<GroupGallery> groupGalleries) {
        this.groupGalleries = groupGalleries;
        this.notifyDataSetChanged();
    }

    /**
     * Caches the group row's views; the constructor also gives the row full width and a 40 dp
     * height, which getGroupView needs because it inflates without a parent.
     */
    private class GroupHolder {
        View itemView;
        private ImageView group_iv;
        private TextView itemGroupName;
        private ImageView arrorIv;
        private ImageView selectGroupIv;
        private TextView openCloseTv;

        public GroupHolder(View v) {
            itemView = v;
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 40)));
            group_iv = itemView.findViewById(R.id.group_iv);
            selectGroupIv = itemView.findViewById(R.id.select_group_iv);
            itemGroupName = itemView.findViewById(R.id.item_group_name);
            arrorIv = itemView.findViewById(R.id.arror_iv);
            openCloseTv = itemView.findViewById(R.id.open_close_tv);
        }
    }

    private class ChildHolder {
        View itemView;
        private ImageView sel_iv;
        private TextView name_tv;
        private TextView time_tv;
        private TextView mj_tv;

        public ChildHolder(View v) {
            itemView = v;
            sel_iv = itemView.findViewById(R.id.item_upload_task_sel_iv);
            name_tv = itemView.findViewById(R.id.item_upload_task_name);
            time_tv = itemView.findViewById(R.id.item_upload_task_time);
            mj_tv = itemView.findViewById(R.id.item_upload_task_mj);
        }
    }
}
