/*
 * Shows a two-level expandable list of TaskGroup nodes together with the BizRoot items filed under
 * them. Each top-level group's children are its directly matching items, found by
 * fillBizParentRoots, followed by its sub-groups. Item children are drawn with item_task_load
 * through bindBizView. A sub-group child is drawn as a collapsible header above a nested
 * RecyclerView, and that nested list shows every item under the sub-group's leaf groups, collected
 * recursively by fillBizRoots. getChildrenCount, getChild, getChildId and getChildView each
 * rebuild the item list from infos, so they agree only while infos and the group tree stay
 * unchanged. Taps on items, whether direct or nested, are reported to the TaskItemClickListener.
 */
package com.garralin.cloudquery_leader.dailytask.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskGroupExpandAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<TaskGroup> taskGroups;
    private List<BizRoot> infos;
    /**
     * A date-only pattern, shared statically by every instance, used for the last-update text.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

    /**
     * Both lists are kept by reference; the context is used only to build layout managers for the
     * nested lists.
     */
    public TaskGroupExpandAdapter(Context context, List<TaskGroup> taskGroups, List<BizRoot> infos) {
        this.context = context;
        this.taskGroups = taskGroups;
        this.infos = infos;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from hashCode values, which can change or collide, so they are not reported as
        // stable.
        return false;
    }

    @Override
    public int getGroupCount() {
        // A null group list counts as zero groups.
        return taskGroups != null ? taskGroups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count is the number of direct items plus the number of sub-groups, e.g. 2 matching
        // items and 3 sub-groups give 5; when the group has no sub-group list, only the items are
        // counted.
        TaskGroup group = taskGroups.get(groupPosition);
        List<BizRoot> taskGrows = new ArrayList<BizRoot>();
        fillBizParentRoots(taskGrows, group);

        int count = 0;
        if (!taskGrows.isEmpty())
            count = taskGrows.size();

        if (group.taskGroups != null)
            count += taskGroups.get(groupPosition).taskGroups.size();

        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return taskGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        TaskGroup group = taskGroups.get(groupPosition);
        List<BizRoot> taskGrows = new ArrayList<BizRoot>();
        fillBizParentRoots(taskGrows, group);

        // Items come first: with bizLength 2, childPosition 1 is the second item and childPosition
        // 3 is sub-group index 1.
        int bizLength = taskGrows.size();
        // 业务
        if (childPosition < bizLength)
            return taskGrows.get(childPosition);
        else
            return taskGroups.get(groupPosition).taskGroups.get(childPosition - bizLength);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are hashCode values, so two different nodes can share an id.
        return taskGroups.get(groupPosition).hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        TaskGroup group = taskGroups.get(groupPosition);
        List<BizRoot> taskGrows = new ArrayList<BizRoot>();
        fillBizParentRoots(taskGrows, group);

        // The same split as getChild, with items first and then sub-groups offset by bizLength,
        // must be used here so that ids match the children.
        int bizLength = taskGrows.size();

        long result = 0;
        // 业务
        if (childPosition < bizLength)
            result = taskGrows.get(childPosition).hashCode();
        else
            result = taskGroups.get(groupPosition).taskGroups.get(childPosition - bizLength).hashCode();
        return result;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder parentHolder;
        //第一次显示的时候没有convertView，创建新的
        if (convertView != null) {
            //重用以前的view
            parentHolder = (GroupHolder) convertView.getTag();
        } else {
            //没有多余的view，需要重新创建
            convertView = View.inflate(parent.getContext(), R.layout.group_task_class, null);
            parentHolder = new GroupHolder();
            parentHolder.tvParentName = (TextView) convertView.findViewById(R.id.tv_parent_name);
            parentHolder.ivParentLevel = (ImageView) convertView.findViewById(R.id.iv_parent_level);
            convertView.setTag(parentHolder);
        }
        // 设置父item内容
        parentHolder.tvParentName.setText(String.valueOf(taskGroups.get(groupPosition).name));
        // The arrow follows the list's own expanded state: arror_down when the group is open and
        // arror_up when it is closed.
        parentHolder.ivParentLevel.setImageResource(isExpanded ? R.drawable.arror_down : R.drawable.arror_up);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TaskGroup group = taskGroups.get(groupPosition);
        List<BizRoot> taskGrows = new ArrayList<BizRoot>();
        fillBizParentRoots(taskGrows, group);

        int bizLength = taskGrows.size();
        // 业务
        if (childPosition < bizLength) {
            BizRoot bizRoot = taskGrows.get(childPosition);
            View bizView = View.inflate(parent.getContext(), R.layout.item_task_load, null);
            bindBizView(bizView, bizRoot);
            return bizView;
        }

        View childView = View.inflate(parent.getContext(), R.layout.child_task_class, null);

        ChildHolder holder = new ChildHolder();
        holder.childItem = childView.findViewById(R.id.view_child_item);
        holder.ivChosenMark = (ImageView) childView.findViewById(R.id.iv_child_level);
        holder.tvName = (TextView) childView.findViewById(R.id.tv_child_name);
        holder.recyclerView = (RecyclerView) childView.findViewById(R.id.recycler_view_child);
        // Each sub-group row gets its own vertical LinearLayoutManager, since a new RecyclerView
        // is inflated on every call.
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(context));

        childView.setTag(holder);

        // Sub-group children follow the items, so their index is childPosition minus the item
        // count.
        final TaskGroup child = taskGroups.get(groupPosition).taskGroups.get(childPosition - bizLength);
        holder.tvName.setText(String.valueOf(child.name));

        // This local list shadows the field and holds every item under the sub-group's leaf
        // groups; the click listener below indexes into it by position.
        List<BizRoot> infos = new ArrayList<BizRoot>();
        fillBizRoots(infos, child);
        TaskLoadAdapter childAapter = new TaskLoadAdapter(infos);
        childAapter.setOnItemClickListener(new TaskLoadAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (taskItemClickListener != null) {
                    taskItemClickListener.onClick(infos.get(position));
                }
            }

            @Override
            public void onChildItemClick(TaskBiz biz, TaskPrj prj) {

            }
        });
        holder.recyclerView.setAdapter(childAapter);

        // 展开与收缩
        if (child.isSelected) {
            holder.recyclerView.setVisibility(View.VISIBLE);
            holder.ivChosenMark.setImageResource(R.drawable.arror_down);
        } else {
            holder.recyclerView.setVisibility(View.GONE);
            holder.ivChosenMark.setImageResource(R.drawable.arror_up);
        }
        holder.childItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap flips the flag on the model and updates this view directly, without
                // notifying the adapter.
                child.isSelected = !child.isSelected;
                if (child.isSelected) {
                    holder.recyclerView.setVisibility(View.VISIBLE);
                    holder.ivChosenMark.setImageResource(R.drawable.arror_down);
                } else {
                    holder.recyclerView.setVisibility(View.GONE);
                    holder.ivChosenMark.setImageResource(R.drawable.arror_up);
                }
            }
        });

        return childView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * 绑定数据
     */
    private View bindBizView(View convertView, BizRoot bizRoot) {
        // A new holder is made for each call; it only serves to look up the child views of the
        // freshly inflated layout.
        final BizViewHolder holder = new BizViewHolder(convertView);
        if (bizRoot instanceof TaskBiz) {
            final TaskBiz taskBiz = (TaskBiz) bizRoot;
            String name = StringUtil.getString(taskBiz.getName(), "");
            holder.tv_name.setText(name);

            String strTime = taskBiz.getLoadtime();
            // The stored load time is parsed with a default of 0, and any value of 0 or less shows
            // the "暂无" text instead of a date.
            long loadTime = StringUtil.getLong(strTime, 0);
            if (loadTime > 0) {
                Date date = new Date(loadTime);
                holder.lastUpdateTimeTv.setText("最新更新时间：" + sdf.format(date));
            } else
                holder.lastUpdateTimeTv.setText("最新更新时间：暂无");
            holder.tv_none.setVisibility(View.GONE);
            holder.btn_load.setVisibility(View.VISIBLE);
        } else if (bizRoot instanceof LownerConfigInfo) {
            final LownerConfigInfo taskBiz = (LownerConfigInfo) bizRoot;
            String name = StringUtil.getString(taskBiz.configTaskName, "");
            holder.tv_name.setText(name);

            long loadTime = taskBiz.loadtime;
            if (loadTime > 0) {
                Date date = new Date(loadTime);
                holder.lastUpdateTimeTv.setText("最新更新时间：" + sdf.format(date));
            } else
                holder.lastUpdateTimeTv.setText("最新更新时间：暂无");

            // 我的或服务器总任务数量
            int myCount = taskBiz.mode == 2 ? taskBiz.totolTuben : taskBiz.myTuban;
            if (myCount == 0) {
                holder.tv_none.setVisibility(View.VISIBLE);
                holder.btn_load.setVisibility(View.GONE);
            } else {
                holder.tv_none.setVisibility(View.GONE);
                holder.btn_load.setVisibility(View.VISIBLE);
            }
        }
        // This runs after both branches, so btn_load ends up hidden for every item whatever the
        // branches set; only tv_none keeps the visibility chosen above.
        holder.btn_load.setText("全量同步");
        holder.btn_load.setVisibility(View.GONE);

        // The whole row and the button report the same bizRoot, so the listener cannot tell which
        // of the two was tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskItemClickListener != null)
                    taskItemClickListener.onClick(bizRoot);
            }
        });
        holder.btn_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskItemClickListener != null)
                    taskItemClickListener.onClick(bizRoot);
            }
        });

        return convertView;
    }


    //just need parent res id.
    static class GroupHolder {
        TextView tvParentName;
        ImageView ivParentLevel;
    }

    //just need child res id.
    static class ChildHolder {
        View childItem;
        ImageView ivChosenMark;
        TextView tvName;
        RecyclerView recyclerView;
    }

    class BizViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private TextView lastUpdateTimeTv;
        private TextView item_updte;
        private TextView btn_load;
        private TextView tv_none;
        private RecyclerView recycler_child;

        public BizViewHolder(View itemView) {
            super(itemView);

            tv_name = (TextView) itemView.findViewById(R.id.item_taskload_bizName);
            lastUpdateTimeTv = (TextView) itemView.findViewById(R.id.item_taskload_lastUpdateTime);
            item_updte = (TextView) itemView.findViewById(R.id.item_taskload_update);
            btn_load = (TextView) itemView.findViewById(R.id.item_taskload_btn);
            tv_none = (TextView) itemView.findViewById(R.id.item_task_none);
            recycler_child = (RecyclerView) itemView.findViewById(R.id.recycler_child);
        }
    }

    /**
     * Collects only the items filed directly under this group, with no recursion into sub-groups.
     * A config item matches when its classId equals the group id, or when its classId is empty and
     * the group id contains "empty". Every TaskBiz goes only into groups whose id contains
     * "empty", so an item can appear in several such groups.
     */
    private void fillBizParentRoots(List<BizRoot> roots, TaskGroup group) {
        // 先找输入此节点的业务和任务
        for (int i = 0; i < infos.size(); i++) {
            BizRoot bizRoot = infos.get(i);
            if (bizRoot instanceof LownerConfigInfo) {
                LownerConfigInfo configInfo = (LownerConfigInfo) bizRoot;

                if (group.id.equals(configInfo.classId) || (TextUtils.isEmpty(configInfo.classId) && group.id.contains("empty")))
                    roots.add(bizRoot);
            } else if (bizRoot instanceof TaskBiz) {
                if (group.id.contains("empty"))
                    roots.add(bizRoot);
            }
        }
    }

    private void fillBizRoots(List<BizRoot> roots, TaskGroup group) {
        // A group with sub-groups contributes only what its descendants contribute, so items
        // matching the non-leaf group itself are not collected. For example, a group whose two
        // leaf sub-groups hold 1 and 2 matching items yields 3.
        if (CollectionUtil.isNotEmpty(group.taskGroups)) {
            for (int i = 0; i < group.taskGroups.size(); i++) {
                fillBizRoots(roots, group.taskGroups.get(i));
            }
        } else {
            // 先找输入此节点的业务和任务
            for (int i = 0; i < infos.size(); i++) {
                BizRoot bizRoot = infos.get(i);
                if (bizRoot instanceof LownerConfigInfo) {
                    LownerConfigInfo configInfo = (LownerConfigInfo) bizRoot;

                    if (group.id.equals(configInfo.classId) || (TextUtils.isEmpty(configInfo.classId) && group.id.contains("empty")))
                        roots.add(bizRoot);
                } else if (bizRoot instanceof TaskBiz) {
                    if (group.id.contains("empty"))
                        roots.add(bizRoot);
                }
            }
        }
    }

    /**
     * Null until set through setTaskItemClickListener; while null, every tap is ignored.
     */
    private TaskItemClickListener taskItemClickListener;

    /**
     * Receives the tapped item, either a direct item of a group or one from a nested sub-group
     * list.
     */
    public interface TaskItemClickListener {
        public void onClick(BizRoot bizRoot);
    }

    public void setTaskItemClickListener(TaskItemClickListener taskItemClickListener) {
        this.taskItemClickListener = taskItemClickListener;
    }
}
