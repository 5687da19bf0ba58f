/*
 * Binds a list of Task objects to rows of an Android list, one row per task, reusing recycled row
 * views through a ViewHolder kept in each view's tag. For each row it asks WyjzDbManager about the
 * task's code to decide whether the row's "new" marker shows. It shows the task's own submit time,
 * formatted by TimeUtil, or a "暂无" placeholder when there is none. The display name comes from
 * Common.getTaskShowName. The adapter keeps the caller's list reference, so changes the caller
 * makes to that list appear only after the list view is refreshed.
 */
package com.garralin.cloudquery_leader.wyjz.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.wyjz.bean.Task;
import com.garralin.cloudquery_leader.wyjz.db.WyjzDbManager;

import java.util.ArrayList;
import java.util.List;

public class TaskSumbitAdapter extends BaseAdapter {
    private List<Task> taskList;
    private List<Task> currentTasks = new ArrayList<>();

    /**
     * Stores the given list as is rather than copying it; a null list makes getCount throw,
     * because getCount has no null check.
     */
    public TaskSumbitAdapter(List<Task> list) {
        taskList = list;
    }

    @Override
    public int getCount() {
        return taskList.size();
    }

    @Override
    public Object getItem(int position) {
        return taskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable when the list order changes.
        return position;
    }

    /**
     * Inflates item_task_sumbit only when no recycled view is passed in; otherwise it reuses the
     * holder stored in the view's tag, so every field set below must be set on every call or old
     * values would leak into reused rows.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task_sumbit, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StringBuilder submitTime = new StringBuilder();
        // The marker is visible only when all three hold: the manager instance exists,
        // getHasUploadFromDb returns true for this task's code, and the submitTime builder it was
        // handed is no longer empty afterwards. Any failing condition hides the marker.
        boolean isHideNew = !(WyjzDbManager.getInstance(context) != null &&
                WyjzDbManager.getInstance(context).getHasUploadFromDb(taskList.get(position).getCode(), submitTime, new StringBuffer())
                && !TextUtils.isEmpty(submitTime));
        // INVISIBLE rather than GONE keeps the marker's space in the layout, so row content does
        // not shift between rows with and without it.
        holder.newView.setVisibility(isHideNew ? View.INVISIBLE : View.VISIBLE);

        // TextUtils.isEmpty covers both a null and an empty submit time, so neither reaches
        // TimeUtil.stampToDateYear.
        if (TextUtils.isEmpty(taskList.get(position).getSubmitTime())) {
            holder.item_task_sumbit_lastUpdateTime.setText("最新上传时间："+"暂无");
        } else {
            holder.item_task_sumbit_lastUpdateTime.setText("最新上传时间："+(TimeUtil.stampToDateYear(taskList.get(position).getSubmitTime())));
        }
        holder.item_task_sumbit_name.setText(Common.getTaskShowName(taskList.get(position)));

        return convertView;
    }

    /**
     * Caches the three child views looked up once per inflated row, so getView avoids repeated
     * findViewById calls on recycled rows.
     */
    class ViewHolder {
        private TextView item_task_sumbit_name;
        private TextView item_task_sumbit_lastUpdateTime;
        private View newView;

        public ViewHolder(View itemView) {
            item_task_sumbit_name =  itemView.findViewById(R.id.item_task_sumbit_name);
            newView =  itemView.findViewById(R.id.item_task_sumbit_new);
            item_task_sumbit_lastUpdateTime =  itemView.findViewById(R.id.item_task_sumbit_lastUpdateTime);
        }
    }
}
