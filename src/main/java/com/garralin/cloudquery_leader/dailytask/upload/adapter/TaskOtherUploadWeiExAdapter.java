/*
 * Drives a two-level list of pending uploads in which each GroupPrj is a header row. A group's
 * children come from its Gallery list (jflzFwList) when that list is non-empty, and from its
 * TaskPrj list otherwise; getChildrenCount and getChildView apply the same rule. Ticking a group
 * header clears every selection in all groups, then selects or deselects that group's children. It
 * reports the count to the hosting TaskUploadActivity and notifies CheckImgListener when the group
 * becomes selected, so the context passed in must be a TaskUploadActivity.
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
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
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

/**
 * 待上传项目列表 二级列表 适配器
 */

public class TaskOtherUploadWeiExAdapter extends BaseExpandableListAdapter {

    /**
     * Header data. getGroupCount and getChildrenCount allow it to be null, but getGroup,
     * getChildView and the tick handler index into it directly.
     */
    private List<GroupPrj> groupPrjs;
    /**
     * Used to inflate both row layouts, to convert dp to px, to show toasts and, through a cast,
     * to report the upload count.
     */
    private Context mContext;
    /**
     * One formatter for every child's creation time, at minute precision in the device locale.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /**
     * Set to true by getChildrenCount when a group has a non-empty jflz list. The group tick
     * handler chooses the list to toggle from the clicked group's own data instead.
     */
    private boolean isJflz = false;

    public TaskOtherUploadWeiExAdapter(Context mContext, List<GroupPrj> groupPrjs) {
        this.mContext = mContext;
        this.groupPrjs = groupPrjs;
    }

    /**
     * Reads only the TaskPrj list; getChildView picks its own source and does not call this.
     */
    @Override
    public TaskPrj getChild(int groupPosition, int childPosition) {
        return groupPrjs.get(groupPosition).getTaskPrjList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Child rows reuse item_task_upload, and a recycled convertView keeps its holder in the tag.
     * Every field is rebound because the row still shows the last child drawn in it.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View convertView, ViewGroup parent) {
        ChildHolder childHolder = null;// 子项 细化 holder
        if (convertView == null) {// 第一次加载 手动设置 子项的样式 以及 绑定 holder
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_upload, parent, false);
            childHolder = new ChildHolder(convertView);
            convertView.setTag(childHolder);
        } else {// 不是第一次 加载
            childHolder = (ChildHolder) convertView.getTag();
        }
        GroupPrj groupPrj = groupPrjs.get(groupPosition);
        List<Gallery> jflzFwList = groupPrj.getJflzFwList();
        // The Gallery list takes priority: a group with any entries there shows them, and its
        // TaskPrj list is not read for children.
        if (CollectionUtil.isNotEmpty(jflzFwList)){
            Gallery gallery = jflzFwList.get(childPosition);
            if(gallery.isSelected()){
                childHolder.sel_iv.setImageResource(R.drawable.icon_check_round_tick_blue);
            }else{
                childHolder.sel_iv.setImageResource(R.drawable.icon_check_round_tick_gray);
            }
            // Only TaskJflzFw entries get a name, tbbh first and fwzl when tbbh is empty; other
            // Gallery types leave the name text as it was.
            if(gallery instanceof TaskJflzFw){
                TaskJflzFw taskJflzFw = (TaskJflzFw) gallery;
                childHolder.name_tv.setText(StringUtil.getString(!TextUtils.isEmpty(taskJflzFw.getTbbh()) ? taskJflzFw.getTbbh() : taskJflzFw.getFwzl(), ""));
            }

            // creatTime is parsed as a long stamp; an empty or non-numeric value leaves the time
            // blank.
            try {
                if (!TextUtils.isEmpty(gallery.getCreatTime())) {
                    long timeStamp = Long.parseLong(gallery.getCreatTime());
                    String createTime = TimeUtil.stampToDate(timeStamp, simpleDateFormat);
                    childHolder.time_tv.setText(createTime);
                } else {
                    childHolder.time_tv.setText("");
                }
            } catch (Exception e) {
                childHolder.time_tv.setText("");
            }

            // Gallery areas are always in square metres. An empty mj shows 0 with the unit, and a
            // value such as 12.5 is shown as 12.50.
            String unit = "平方米";
            if(TextUtils.isEmpty(gallery.getMj())){
                childHolder.mj_tv.setText("0" + unit);
            }else{
                // 保留两位小数
                NumberFormat nf = new DecimalFormat("##0.00");
                childHolder.mj_tv.setText(nf.format(StringUtil.getDouble(gallery.getMj(), 0.0)) + unit);
            }
        }else{
            // Without Gallery entries, the child at this position comes from the TaskPrj list,
            // whose size getChildrenCount returned.
            TaskPrj taskPrj = groupPrj.getTaskPrjList().get(childPosition);

            if(taskPrj.isSelect()){
                childHolder.sel_iv.setImageResource(R.drawable.icon_check_round_tick_blue);
            }else{
                childHolder.sel_iv.setImageResource(R.drawable.icon_check_round_tick_gray);
            }

            // Names follow the same subtype rules as the flat adapter, with two differences. A
            // TaskXfjbPrj without a code shows the hint text, and a TaskJflzPrj shows its project
            // name rather than tbbh or fwzl.
            if(taskPrj instanceof TaskXfjbPrj){
                TaskXfjbPrj taskXfjbPrj = (TaskXfjbPrj) taskPrj;
                if(TextUtils.isEmpty(taskXfjbPrj.getCode())){
                    childHolder.name_tv.setText("");
                    childHolder.name_tv.setHint("编号（提交后生成）");
                }else{
                    childHolder.name_tv.setText(StringUtil.getString(taskXfjbPrj.getCode(), ""));
                }
            }else if(taskPrj instanceof TaskDczfPrj){
                childHolder.name_tv.setText(StringUtil.getString(TextUtils.isEmpty(taskPrj.getPrjName()) ? ((TaskDczfPrj) taskPrj).getAddress(): taskPrj.getPrjName(), ""));
            }else if(taskPrj instanceof TaskLzgdPrj){
                TaskLzgdPrj taskLzgdPrj = (TaskLzgdPrj) taskPrj;
                childHolder.name_tv.setText(StringUtil.getString(!TextUtils.isEmpty(taskLzgdPrj.getTbbh()) ? taskLzgdPrj.getTbbh() : taskLzgdPrj.getFwzl(), ""));
            }else if(taskPrj instanceof TaskJflzPrj){
                // 显示项目名称
                childHolder.name_tv.setText(StringUtil.getString(taskPrj.getPrjName(), ""));
            }else {
                childHolder.name_tv.setText(StringUtil.getString(taskPrj.getPrjName(), ""));
            }
            try {
                if (!TextUtils.isEmpty(taskPrj.getCreateTime())) {
                    long timeStamp = Long.parseLong(taskPrj.getCreateTime());
                    String createTime = TimeUtil.stampToDate(timeStamp, simpleDateFormat);
                    childHolder.time_tv.setText(createTime);
                } else {
                    childHolder.time_tv.setText("");
                }
            } catch (Exception e) {
                childHolder.time_tv.setText("");
            }

            // An empty area shows 0 plus the unit. Only square-metre types are reformatted to two
            // decimals, while 亩 values are shown as stored.
            String unit = taskPrj instanceof TaskLzgdPrj || taskPrj instanceof TaskJflzPrj ? "平方米" : "亩";
            if(TextUtils.isEmpty(taskPrj.getArea())){
                childHolder.mj_tv.setText("0" + unit);
            }else if(taskPrj instanceof TaskLzgdPrj || taskPrj instanceof TaskJflzPrj){
                // 保留两位小数
                NumberFormat nf = new DecimalFormat("##0.00");
                childHolder.mj_tv.setText(nf.format(StringUtil.getDouble(taskPrj.getArea(), 0.0)) + unit);
            }else{
                childHolder.mj_tv.setText(taskPrj.getArea() + unit);
            }
        }

        return convertView;
    }

    /**
     * Groups with Gallery entries return the Gallery count when their TaskPrj list is non-null;
     * other groups return the TaskPrj count. For example, 3 galleries and 5 tasks give 3 children,
     * and a null TaskPrj list gives 0 either way. Counting such a group also sets isJflz.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPrjs != null) {
            if(CollectionUtil.isNotEmpty(groupPrjs.get(groupPosition).getJflzFwList())){
                isJflz = true;
                return groupPrjs.get(groupPosition).getTaskPrjList() != null ? groupPrjs.get(groupPosition).getJflzFwList().size() : 0;
            }else{
                return groupPrjs.get(groupPosition).getTaskPrjList() != null ? groupPrjs.get(groupPosition).getTaskPrjList().size() : 0;
            }
        }
        return 0;
    }

    @Override
    public GroupPrj getGroup(int groupPosition) {
        return groupPrjs.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        if (null == groupPrjs) {// 当没有数据时，返回0
            return 0;
        }
        return groupPrjs.size();// 一级列表的个数
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Binds the header icon, name, expand state and group tick. A fresh tick listener is attached
     * on every bind so the captured groupPosition matches this row.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupHolder groupHolder = null;// 父项 细化 holder
        if (convertView == null) {// 第一次加载 手动设置 父项的样式 以及 绑定 holder
            // 设置一级 item 的样式
            convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_wei_group_layout,
                    null);
            groupHolder = new GroupHolder(convertView);
            // 绑定holder
            convertView.setTag(groupHolder);
        } else {// 表示 不是第一次 加载
            // 获取holder
            groupHolder = (GroupHolder) convertView.getTag();
        }

        final GroupPrj groupPrj = groupPrjs.get(groupPosition);
        // Each of three GALLERY_TYPE values picks its own icon; any other value sets none, so a
        // recycled header keeps the icon it had.
        if(groupPrj.getGALLERY_TYPE() == 909){
            groupHolder.group_iv.setImageResource(R.drawable.my_snap_icon_s);
        }else if(groupPrj.getGALLERY_TYPE() == 908){
            groupHolder.group_iv.setImageResource(R.drawable.daily_task_icon_s);
        }else if(groupPrj.getGALLERY_TYPE() == 907){
            groupHolder.group_iv.setImageResource(R.drawable.share_snap_or_task_icon_s);
        }

        // 给一级列表 添加数据
        groupHolder.itemGroupName.setText(groupPrjs.get(groupPosition).getGroupName());
        // 判断isExpanded就可以控制是按下还是关闭，同时更换图片
        if (isExpanded) {
            groupHolder.openCloseTv.setText("收起");
            groupHolder.arrorIv.setImageResource(R.drawable.arror_up);
        } else {
            groupHolder.openCloseTv.setText("展开");
            groupHolder.arrorIv.setImageResource(R.drawable.arror_down);
        }

        // The header tick mirrors the group's select flag; the click handler toggles from this
        // view state.
        if(groupPrjs.get(groupPosition).isSelect()){
            groupHolder.selectGroupIv.setSelected(true);
        }else{
            groupHolder.selectGroupIv.setSelected(false);
        }
        // Selection is exclusive across groups. Say group A holds 4 selected items: tapping B with
        // 2 tasks clears A and its items, selects B and both tasks, reports 2 and calls the
        // listener with B. Tapping B again clears everything, reports 0 and skips the listener.
        groupHolder.selectGroupIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list to toggle is decided by this group's own data.
                if(CollectionUtil.isNotEmpty(groupPrjs.get(groupPosition).getJflzFwList())){
                    List<Gallery> jflzFwList = groupPrjs.get(groupPosition).getJflzFwList();
                    if(CollectionUtil.isEmpty(jflzFwList)){
                        Toast.makeText(mContext, groupPrjs.get(groupPosition).getGroupName() + "无数据！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Every group flag, Gallery flag and TaskPrj flag is reset first, so at most
                    // one group stays selected after the toggle.
                    for(GroupPrj groupPrj : groupPrjs){
                        groupPrj.setSelect(false);
                        List<Gallery> galleries = groupPrj.getJflzFwList();
                        if(galleries != null){
                            for(Gallery gallery : galleries){
                                gallery.setSelected(false);
                            }
                        }
                        List<TaskPrj> taskPrjList = groupPrj.getTaskPrjList();
                        if(taskPrjList != null){
                            for(TaskPrj taskPrj : taskPrjList){
                                taskPrj.setSelect(false);
                            }
                        }
                    }
                    // Toggles from the view's selected state, which getGroupView set from the
                    // group flag when it last bound this header.
                    v.setSelected(!v.isSelected());

                    // The group and each of its Gallery entries take the new state. The activity
                    // then receives the entry count when selected, or 0, and notifyDataSetChanged
                    // redraws every row with the cleared and new flags.
                    groupPrjs.get(groupPosition).setSelect(v.isSelected());
                    if(jflzFwList != null){
                        for(Gallery gallery : jflzFwList){
                            gallery.setSelected(v.isSelected());
                        }
                    }

                    ((TaskUploadActivity)mContext).setUploadNum(groupPrjs.get(groupPosition).isSelect() ? jflzFwList.size() : 0);
                    notifyDataSetChanged();

                    // The listener gets the clicked group only when that group has just become
                    // selected.
                    if(!v.isSelected()){
                        return;
                    }else{
                        if(checkImgListener != null){
                            checkImgListener.onCheckGroupImgs(groupPrj);
                        }
                    }
                }else {
                    // Groups without Gallery entries toggle their TaskPrj list; an empty or null
                    // list shows a 无数据 toast and changes nothing.
                    List<TaskPrj> taskPrjList = groupPrjs.get(groupPosition).getTaskPrjList();
                    if(CollectionUtil.isEmpty(taskPrjList)){
                        Toast.makeText(mContext, groupPrjs.get(groupPosition).getGroupName() + "无数据！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // This reset clears group and TaskPrj flags only; Gallery flags are left as
                    // they are.
                    for(GroupPrj groupPrj : groupPrjs){
                        groupPrj.setSelect(false);
                        List<TaskPrj> taskPrjList1 = groupPrj.getTaskPrjList();
                        if(taskPrjList1 != null){
                            for(TaskPrj taskPrj : taskPrjList1){
                                taskPrj.setSelect(false);
                            }
                        }
                    }
                    v.setSelected(!v.isSelected());

                    // Same toggle as the Gallery branch, except that the count reported is the
                    // number of TaskPrj entries.
                    groupPrjs.get(groupPosition).setSelect(v.isSelected());
                    if(taskPrjList != null){
                        for(TaskPrj taskPrj : taskPrjList){
                            taskPrj.setSelect(v.isSelected());
                        }
                    }

                    ((TaskUploadActivity)mContext).setUploadNum(groupPrjs.get(groupPosition).isSelect() ? taskPrjList.size() : 0);
                    notifyDataSetChanged();

                    if(!v.isSelected()){
                        return;
                    }else{
                        if(checkImgListener != null){
                            checkImgListener.onCheckGroupImgs(groupPrj);
                        }
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Ids are the group and child positions, as returned by getGroupId and getChildId.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Returning true lets child rows receive click events from the list.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true; // 子项可选中
    }

    /**
     * 用于父项
     */
    private class GroupHolder {

        View itemView;
        private ImageView group_iv;
        private ImageView selectGroupIv;
        private TextView itemGroupName;
        private ImageView arrorIv;
        private TextView openCloseTv;

        /**
         * The header is inflated without a parent, so its root gets no layout params from XML.
         * This sets full width and a 40 dp height, converted to pixels for the screen density.
         */
        public GroupHolder(View view) {
            this.itemView = view;
            this.itemView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 40.0f)));
            group_iv = (ImageView) view.findViewById(R.id.group_iv);
            selectGroupIv = (ImageView) view.findViewById(R.id.select_group_iv);
            itemGroupName = (TextView) view.findViewById(R.id.item_group_name);
            arrorIv = (ImageView) view.findViewById(R.id.arror_iv);
            openCloseTv = (TextView) view.findViewById(R.id.open_close_tv);
        }
    }

    /**
     * 用于子项
     */
    private class ChildHolder {
        View itemView;

        private ImageView sel_iv;
        private TextView name_tv;
        private TextView time_tv;
        private TextView mj_tv;

        /**
         * Looks up the same four views as the flat adapter's holder, since both use
         * item_task_upload.
         */
        public ChildHolder(View itemView) {
            this.itemView = itemView;
            this.sel_iv = itemView.findViewById(R.id.item_upload_task_sel_iv);
            this.name_tv = itemView.findViewById(R.id.item_upload_task_name);
            this.time_tv = itemView.findViewById(R.id.item_upload_task_time);
            this.mj_tv = itemView.findViewById(R.id.item_upload_task_mj);
        }
    }

    /**
     * Only one listener is kept. While none is set, selecting a group only updates the flags and
     * the count.
     */
    private CheckImgListener checkImgListener;

    public interface CheckImgListener {
        void onCheckGroupImgs(GroupPrj groupPrj);
    }

    public void setCheckImgListener(CheckImgListener checkImgListener) {
        this.checkImgListener = checkImgListener;
    }

    /**
     * Replaces the header list and redraws; for a null list, getGroupCount returns 0.
     */
    public void setGroupPrjs(List<GroupPrj> groupPrjs) {
        this.groupPrjs = groupPrjs;
        notifyDataSetChanged();
    }

}
