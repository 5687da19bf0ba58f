/*
 * Shows a two-level list of task groups, where each group's children are its bizRoots entries.
 * Group rows show the group name and an arrow that flips with the expanded state. A group whose id
 * contains "empty" is drawn as a zero-height placeholder instead. Child rows show a name taken
 * from the entry's concrete type and a mark that is selected when the entry's order is zero or
 * above. Taps on a child row pass the tapped entry to the listener set through
 * setTaskItemClickListener, and setData swaps in a new group list.
 */
package com.garralin.cloudquery_leader.dailytask.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;

import java.util.List;

public class GroupTaskSettingExpandAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<TaskGroup> taskGroupList;

    public GroupTaskSettingExpandAdapter(Context context, List<TaskGroup> taskGroupList) {
        this.context = context;
        this.taskGroupList = taskGroupList;

    }


    @Override
    public Object getChild(int i, int i1) {
        return taskGroupList.get(i).bizRoots.get(i1);
    }

    @Override
    public long getChildId(int i, int i1) {
        // Identity comes from the entry's hashCode. Because hasStableIds returns false, these IDs
        // are not promised to stay the same across data changes.
        return taskGroupList.get(i).bizRoots.get(i1).hashCode();
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        ChildHolder childHolder;
        // Recycled child views carry their ChildHolder as a tag, so the findViewById lookups run
        // only once per inflated row.
        if (view != null) {
            childHolder = (ChildHolder) view.getTag();
        } else {
            view = View.inflate(viewGroup.getContext(),
                    R.layout.child_group_task_setting, null);
            childHolder = new ChildHolder();
            childHolder.childItem = view.findViewById(R.id.view_child_item);
            childHolder.tvName = view.findViewById(R.id.tv_child_name);
            childHolder.ivChosenMark = view.findViewById(R.id.iv_child_select);
            view.setTag(childHolder);
        }

        BizRoot child = taskGroupList.get(i).bizRoots.get(i1);
        String name;
        // The displayed name depends on the entry's concrete type, and any other BizRoot subtype
        // shows an empty name.
        if (child instanceof LownerConfigInfo) {
            name = ((LownerConfigInfo) child).configTaskName;
        } else if (child instanceof TaskBiz) {
            name = ((TaskBiz) child).getName();
        } else name = "";
        childHolder.tvName.setText(String.valueOf(name));
        // A non-negative order marks the entry as chosen: order 0 or 3 selects the mark, while
        // order -1 clears it.
        childHolder.ivChosenMark.setSelected(child.getOrder() >= 0);
        // A new handler is attached on every bind so it refers to the entry now shown. The
        // listener field is read at click time, so a listener set after binding still receives
        // taps.
        childHolder.childItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (taskItemClickListener != null) {
                    taskItemClickListener.onClick(child);
                }
            }
        });

        return view;
    }


    @Override
    public int getChildrenCount(int i) {
        // A group whose bizRoots list is null reports zero children.
        return taskGroupList.get(i).bizRoots != null ? taskGroupList.get(i).bizRoots.size() : 0;
    }

    @Override
    public Object getGroup(int i) {
        return taskGroupList.get(i);
    }

    @Override
    public int getGroupCount() {
        return taskGroupList != null ? taskGroupList.size() : 0;
    }

    @Override
    public long getGroupId(int i) {
        return taskGroupList.get(i).hashCode();
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        // Groups whose id contains "empty" become a full-width view of height 0, which hides the
        // header while the group stays in the list.
        if (taskGroupList.get(i).id.contains("empty")) {
            View emptyView = new View(context);
            emptyView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return emptyView;
        }
        GroupHolder groupHolder;
        // The instanceof check stops a recycled zero-height placeholder, which has no GroupHolder
        // tag, from being reused as a normal header. Such a view is replaced by a fresh inflation.
        if (view != null && view.getTag() instanceof GroupHolder) {
            groupHolder = (GroupHolder) view.getTag();
        } else {
            view = View.inflate(viewGroup.getContext(),
                    R.layout.group_task_class, null);
            groupHolder = new GroupHolder();
            groupHolder.tvParentName = view.findViewById(R.id.tv_parent_name);
            groupHolder.ivParentLevel = view.findViewById(R.id.iv_parent_level);
            view.setTag(groupHolder);
        }

        groupHolder.tvParentName.setText(String.valueOf(taskGroupList.get(i).name));
        // b is the expanded flag: arror_down is shown when the group is open and arror_up when it
        // is collapsed.
        groupHolder.ivParentLevel.setImageResource(b ? R.drawable.arror_down : R.drawable.arror_up);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    /**
     * Only replaces the list reference; no change notification is sent here.
     */
    public void setData(List<TaskGroup> taskGroupList) {
        this.taskGroupList = taskGroupList;
    }

    static class GroupHolder {
        TextView tvParentName;
        ImageView ivParentLevel;
    }

    static class ChildHolder {
        View childItem;
        TextView tvName;
        ImageView ivChosenMark;
    }

    public interface TaskItemClickListener {
        void onClick(BizRoot lownerConfigInfo);
    }

    /**
     * Stays null until set, and while it is null child taps do nothing.
     */
    private TaskItemClickListener taskItemClickListener;

    public void setTaskItemClickListener(TaskItemClickListener taskItemClickListener) {
        this.taskItemClickListener = taskItemClickListener;
    }
}
