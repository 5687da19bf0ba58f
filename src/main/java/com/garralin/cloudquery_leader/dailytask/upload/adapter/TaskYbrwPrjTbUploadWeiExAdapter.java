/*
 * Backs an ExpandableListView of Gallery items grouped by project and lets the user select them
 * for upload. Child rows show a blue or gray tick taken from Gallery.isSelected. Each header's
 * selection icon toggles its GroupPrjTb's isPrjSel flag and every Gallery in that group at once.
 * After each toggle it counts the selected items across all groups and passes the count to the
 * hosting TaskUploadActivity before redrawing, so the Context must be that activity. The selection
 * state lives on the shared GroupPrjTb and Gallery objects, not in the adapter.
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
import com.garralin.cloudquery_leader.dailytask.upload.bean.GroupPrjTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 任务上传-未上传图斑按项目分组的ExpandableListView适配器
 */


public class TaskYbrwPrjTbUploadWeiExAdapter extends BaseExpandableListAdapter {

    /**
     * The caller's list by reference; selection changes made here are written straight into its
     * objects.
     */
    private List<GroupPrjTb> groupPrjTbs;
    private Context mContext;

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public TaskYbrwPrjTbUploadWeiExAdapter(Context context, List<GroupPrjTb> groupPrjTbs) {
        mContext = context;
        this.groupPrjTbs = groupPrjTbs;
    }

    @Override
    public Gallery getChild(int groupPosition, int childPosition) {
        // Returns null when the list is empty, the group is null or the group has no galleries.
        // Otherwise childPosition must be within that group's list.
        if (CollectionUtil.isNotEmpty(groupPrjTbs) && groupPrjTbs.get(groupPosition) != null
                && CollectionUtil.isNotEmpty(groupPrjTbs.get(groupPosition).getGalleryList()))
            return groupPrjTbs.get(groupPosition).getGalleryList().get(childPosition);
        else
            return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_upload, parent, false);
            childHolder = new ChildHolder(convertView);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }

        Gallery gallery = groupPrjTbs.get(groupPosition).getGalleryList().get(childPosition);
        // The tick is set on every bind so that a recycled row always matches its own item's
        // selection.
        if (gallery.isSelected()) {
            childHolder.sel_iv.setImageResource(R.drawable.icon_check_round_tick_blue);
        } else {
            childHolder.sel_iv.setImageResource(R.drawable.icon_check_round_tick_gray);
        }
        childHolder.name_tv.setText(StringUtil.getString(gallery.getTbbh(), ""));

        // A missing or unparseable timestamp, e.g. "abc", shows an empty time instead of breaking
        // the row.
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

        // A null or empty getMj shows "0亩"; otherwise 亩 is appended to the raw text, e.g. "3"
        // becomes "3亩".
        if (TextUtils.isEmpty(gallery.getMj())) {
            childHolder.mj_tv.setText("0亩");
        } else {
            childHolder.mj_tv.setText(gallery.getMj() + "亩");
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for a null or empty list, or when this group's gallery list is null. The size
        // check runs before get(groupPosition) is reached.
        return (groupPrjTbs == null || groupPrjTbs.size() <= 0 || groupPrjTbs.get(groupPosition).getGalleryList() == null) ? 0 : groupPrjTbs.get(groupPosition).getGalleryList().size();
    }

    @Override
    public GroupPrjTb getGroup(int groupPosition) {
        // Returns null instead of indexing into an empty list.
        return CollectionUtil.isEmpty(groupPrjTbs) ? null : groupPrjTbs.get(groupPosition);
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder = null;
        if (convertView == null) {
            // The null parent drops the XML root's layout params, which GroupHolder then replaces
            // with full width and 40 dp.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_wei_ybrw_group_layout, null);
            groupHolder = new GroupHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        GroupPrjTb groupPrjTb = groupPrjTbs.get(groupPosition);
        groupHolder.itemPrjName.setText(groupPrjTbs.get(groupPosition).getPrj().getPrjName());
        groupHolder.openCloseTv.setText(isExpanded ? "收起" : "展开");
        // The header icon's selected state mirrors the group's isPrjSel flag on every bind.
        groupHolder.selectGroupIv.setSelected(groupPrjTbs.get(groupPosition).isPrjSel() ? true : false);

        // A fresh listener is set on each bind, replacing the one left from the group this
        // recycled header last showed. It captures the final groupPosition, so a click acts on the
        // group shown now.
        groupHolder.selectGroupIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //组内数据
                List<Gallery> galleryList = groupPrjTbs.get(groupPosition).getGalleryList();

                // A group with no galleries only shows a toast of its project name followed by
                // 无数据, and its selection state is left unchanged.
                if (CollectionUtil.isEmpty(galleryList)) {
                    String toastStr = groupPrjTbs.get(groupPosition).getPrj().getPrjName() + "无数据！";
                    Toast.makeText(mContext, toastStr, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The view's state is flipped first, and then the group flag and every child copy
                // it. For example, a deselected group with 3 of 5 children ticked becomes fully
                // selected with all 5 ticked.
                view.setSelected(!view.isSelected());//反转选择的状态
                groupPrjTbs.get(groupPosition).setPrjSel(view.isSelected());//反转选中状态

                //切换选中与未选中
                if (galleryList != null) {
                    for (Gallery gallery : galleryList) {
                        gallery.setSelected(view.isSelected());
                    }
                }

                //遍历计算已经选择的图斑数量
                int selectNum = 0;
                // Counts across every group, not just the clicked one, and skips groups with a
                // null gallery list. For example, 2 ticked in group A plus a newly selected group
                // B of 4 gives selectNum = 6.
                for (GroupPrjTb group : groupPrjTbs) {
                    if (group.getGalleryList() == null) {
                        continue;
                    }
                    for (Gallery gallery : group.getGalleryList()) {
                        if (gallery.isSelected()) {
                            selectNum++;
                        }
                    }
                }
                //通知界面刷新选中状态和数量
                ((TaskUploadActivity) mContext).refreshYbrwWtjSelView(true);
                ((TaskUploadActivity) mContext).setUploadNum(selectNum);
                // The redraw makes the child ticks and header icons show the new state after the
                // activity has been told the count.
                TaskYbrwPrjTbUploadWeiExAdapter.this.notifyDataSetChanged();
            }
        });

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

    public void setGroupPrjTbs(List<GroupPrjTb> groupPrjTbs) {
        this.groupPrjTbs = groupPrjTbs;
        notifyDataSetChanged();
    }

    /**
     * Unlike the display-only adapter, sel_iv stays visible here so the tick can be seen.
     */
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
        }
    }

    private class GroupHolder {
        View itemView;

        private ImageView selectGroupIv;//选中图标
        private TextView itemPrjName;//项目名字
        private TextView openCloseTv;//展开或收起

        public GroupHolder(View itemView) {
            this.itemView = itemView;
            // Full width with a fixed height of 40 dp converted to pixels.
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 40)));

            selectGroupIv = itemView.findViewById(R.id.sel_iv);
            itemPrjName = itemView.findViewById(R.id.item_prj_name);
            openCloseTv = itemView.findViewById(R.id.open_close_tv);
        }
    }
}
