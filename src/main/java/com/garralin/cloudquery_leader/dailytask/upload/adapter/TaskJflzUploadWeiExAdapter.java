/*
 * Feeds an expandable list where each group is a GroupPrj and its children are the Gallery items
 * from getJflzFwList. Child rows reuse item_task_upload and show a selection icon, plus a name,
 * time and area for TaskJflzFw items. Group rows show a type icon, the group name, an
 * expand/collapse label and a group check box. Tapping the check box first clears every group and
 * item, then toggles the tapped group and its items. It then reports the count to the hosting
 * TaskUploadActivity and notifies an optional CheckImgListener. The constructor's context must be
 * a TaskUploadActivity, or that cast throws ClassCastException.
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
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_leader.dailytask.upload.bean.GroupPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class TaskJflzUploadWeiExAdapter extends BaseExpandableListAdapter {

    /**
     * May be null: getGroupCount and getChildrenCount treat null as empty, while getChild and
     * getGroup index the list directly.
     */
    private List<GroupPrj> groupPrjs;
    /**
     * Used to inflate rows and show toasts, and, cast to TaskUploadActivity, to update the upload
     * count.
     */
    private Context mContext;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());//时间格式化

    /**
     * Optional; called only when a group check box turns on.
     */
    private CheckImgListener checkImgListener;

    /**
     * Receives the group whose check box was just switched on.
     */
    public interface CheckImgListener {
        void onCheckGroupImgs(GroupPrj imgGroups);
    }

    public TaskJflzUploadWeiExAdapter(Context context, List<GroupPrj> groupPrjs) {
        this.mContext = context;
        this.groupPrjs = groupPrjs;
    }

    @Override
    public Gallery getChild(int group, int child) {
        // Throws if the group's item list is null or the child index is out of range.
        return groupPrjs.get(group).getJflzFwList().get(child);
    }

    @Override
    public long getChildId(int i, int i1) {
        // The child's position within its group serves as its id.
        return i1;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean b, View convertView, ViewGroup viewGroup) {
        ChildHolder holder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_upload, viewGroup, false);
            holder = new ChildHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        //设置listview条目的内容
        List<Gallery> taskPrjs = groupPrjs.get(groupPosition).getJflzFwList();
        // Binding happens only when CollectionUtil.isNotEmpty accepts the group's list.
        if (CollectionUtil.isNotEmpty(taskPrjs)) {
            Gallery gallery = taskPrjs.get(childPosition);

            //选择图标
            holder.sel_iv.setImageResource(gallery.isSelected() ? R.drawable.icon_check_round_tick_blue : R.drawable.icon_check_round_tick_gray);

            // Non-TaskJflzFw items keep whatever name, time and area text the row held before.
            if (gallery instanceof TaskJflzFw) {
                TaskJflzFw fwItem = (TaskJflzFw) gallery;
                //图斑/房屋坐落
                if (!TextUtils.isEmpty(fwItem.getTbbh())) {
                    // The tbbh value is preferred when non-empty; otherwise fwzl is shown.
                    holder.name_tv.setText(StringUtil.getString(fwItem.getTbbh(), ""));
                } else {
                    holder.name_tv.setText(StringUtil.getString(fwItem.getFwzl(), ""));
                }

                //时间
                if (!TextUtils.isEmpty(fwItem.getCreatTime())) {
                    try {
                        // A creatTime that is not a valid long throws inside this try, and the
                        // time view is cleared.
                        long time = Long.parseLong(((TaskJflzFw) gallery).getCreatTime());
                        String stampToDate = TimeUtil.stampToDate(time, simpleDateFormat);
                        holder.time_tv.setText(stampToDate);
                    } catch (Exception e) {
                        holder.time_tv.setText("");
                    }
                } else {
                    holder.time_tv.setText("");
                }

                //面积
                if (fwItem.getFwmj() == 0) {
                    holder.mj_tv.setText("0" + "平方米");
                } else {
                    //格式化小数，不足的补0
                    NumberFormat nf = new DecimalFormat("##0.00");
                    holder.mj_tv.setText(nf.format(fwItem.getFwmj()) + "平方米");

                }
            }
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int i) {
        // Returns 0 when the group list or this group's item list is null.
        if (groupPrjs != null && groupPrjs.get(i).getJflzFwList() != null) {
            return groupPrjs.get(i).getJflzFwList().size();
        }
        return 0;
    }

    @Override
    public GroupPrj getGroup(int i) {
        return groupPrjs.get(i);
    }

    @Override
    public int getGroupCount() {
        return groupPrjs == null ? 0 : groupPrjs.size();
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        GroupHolder groupHolder;
        if (null == convertView) {
            // Inflated without a parent, so GroupHolder sets explicit layout params of full width
            // and 40dp height.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_wei_group_layout, null);
            groupHolder = new GroupHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        GroupPrj groupPrj = groupPrjs.get(groupPosition);
        // Type codes 909, 908 and 907 each select an icon; any other code leaves the image the
        // recycled row already had.
        if (groupPrj.getGALLERY_TYPE() == 909) {
            groupHolder.group_iv.setImageResource(R.drawable.my_snap_icon_s);
        } else if (groupPrj.getGALLERY_TYPE() == 908) {
            groupHolder.group_iv.setImageResource(R.drawable.daily_task_icon_s);
        } else if (groupPrj.getGALLERY_TYPE() == 907) {
            groupHolder.group_iv.setImageResource(R.drawable.share_snap_or_task_icon_s);
        }

        groupHolder.itemGroupName.setText(groupPrjs.get(groupPosition).getGroupName());

        // The label and arrow follow the expansion state passed in for this bind.
        if (isExpanded) {
            groupHolder.openCloseTv.setText("收起");
            groupHolder.arrorIv.setImageResource(R.drawable.arror_up);
        } else {
            groupHolder.openCloseTv.setText("展开");
            groupHolder.arrorIv.setImageResource(R.drawable.arror_down);
        }
        //分组选中状态
        groupHolder.selectGroupIv.setSelected(groupPrjs.get(groupPosition).isSelect());
        // A new listener on each bind captures this row's groupPosition.
        groupHolder.selectGroupIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Gallery> taskPrjs = groupPrjs.get(groupPosition).getJflzFwList();
                // An empty group cannot be selected; a toast names the group and no selection
                // changes.
                if (CollectionUtil.isEmpty(taskPrjs)) {
                    Toast.makeText(mContext, groupPrjs.get(groupPosition).getGroupName() + "无数据！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Clearing every group and item first means at most one group is selected after
                // this tap.
                for (GroupPrj groupPrj : groupPrjs) {
                    groupPrj.setSelect(false);
                    List<Gallery> prjList = groupPrj.getJflzFwList();
                    if (prjList != null) {
                        for (Gallery gallery : prjList) {
                            gallery.setSelected(false);
                        }
                    }
                }
                // The toggle reads the view's own state, which was set from the group flag during
                // bind. Because clearing ran first, tapping a selected group leaves nothing
                // selected.
                view.setSelected(!view.isSelected());
                groupPrjs.get(groupPosition).setSelect(view.isSelected());

                if (taskPrjs != null) {
                    for (Gallery gallery : taskPrjs) {
                        gallery.setSelected(view.isSelected());
                    }
                }
                ((TaskUploadActivity) mContext).setUploadNum(groupPrjs.get(groupPosition).isSelect() ? taskPrjs.size() : 0);
                // The redraw makes child icons and other groups' boxes show the cleared state.
                notifyDataSetChanged();
                if (view.isSelected()) {
                    if (checkImgListener != null) {
                        // Passes the GroupPrj captured when this row was bound, not the variable
                        // from the clearing loop.
                        checkImgListener.onCheckGroupImgs(groupPrj);
                    }
                }

            }
        });
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from positions; see getGroupId and getChildId.
        return true;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Every child row accepts clicks.
        return true;
    }

    public void setCheckImgListener(CheckImgListener checkImgListener) {
        this.checkImgListener = checkImgListener;
    }

    /**
     * 更新groupPrjs
     *
     * @param groupPrjs
     */
    public void setGroupPrjs(List<GroupPrj> groupPrjs) {
        // The new list is shown at once through the redraw that follows.
        this.groupPrjs = groupPrjs;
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
        }
    }

    private class GroupHolder {
        View itemView;
        private ImageView group_iv;
        private ImageView selectGroupIv;
        private TextView itemGroupName;
        private TextView openCloseTv;
        private ImageView arrorIv;

        public GroupHolder(View itemView) {
            this.itemView = itemView;
            // Forces each group row to full width and a height of 40dp, converted to pixels for
            // this context.
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 40)));
            group_iv = itemView.findViewById(R.id.group_iv);
            selectGroupIv = itemView.findViewById(R.id.select_group_iv);
            itemGroupName = itemView.findViewById(R.id.item_group_name);
            arrorIv = itemView.findViewById(R.id.arror_iv);
            openCloseTv = itemView.findViewById(R.id.open_close_tv);
        }
    }
}
