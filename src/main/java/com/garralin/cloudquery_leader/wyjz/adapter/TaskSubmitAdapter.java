/*
 * Lists tasks on an upload screen. Each row shows the task name from Common.getTaskShowName, its
 * latest upload time and a marker view. For each bound row the marker is set from a database query
 * through WyjzDbManager. Row views are recycled through a ViewHolder kept in the view's tag.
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

public class TaskSubmitAdapter extends BaseAdapter {
    /**
     * The empty default is replaced by the constructor's argument, and getCount calls size on it
     * without a null check.
     */
    private List<Task> taskList = new ArrayList<>();

    public TaskSubmitAdapter(List<Task> missionList) {
        this.taskList = missionList;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder viewHolder;
        if (convertView == null) {
            // The parent's context is used here as well, the same context later passed to
            // WyjzDbManager.getInstance.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_sumbit, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A buffer that getHasUploadFromDb can write into; the StringBuffer passed with it is
        // created fresh and then discarded.
        StringBuilder errorMsg = new StringBuilder();
        // The marker is visible only when the manager exists, the call returns true, and it wrote
        // text into errorMsg. Any other outcome hides it with INVISIBLE, which keeps its space in
        // the row.
        if (WyjzDbManager.getInstance(context) == null ||
                !WyjzDbManager.getInstance(context).getHasUploadFromDb(taskList.get(position).getCode(), errorMsg, new StringBuffer()) ||
                TextUtils.isEmpty(errorMsg)) {
            viewHolder.newView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.newView.setVisibility(View.VISIBLE);
        }

        // 最新上传时间
        if (TextUtils.isEmpty(taskList.get(position).getSubmitTime())) {
            viewHolder.item_task_sumbit_lastUpdateTime.setText("最新上传时间：暂无");
        } else {
            // The raw submit string goes straight to TimeUtil.stampToDateYear; only an empty or
            // null value shows 暂无.
            viewHolder.item_task_sumbit_lastUpdateTime.setText("最新上传时间：" + TimeUtil.stampToDateYear(taskList.get(position).getSubmitTime()));
        }

        viewHolder.item_task_sumbit_name.setText(Common.getTaskShowName(taskList.get(position)));
        return convertView;
    }

    class ViewHolder {
        private TextView item_task_sumbit_name,item_task_sumbit_lastUpdateTime;
        private View newView;

        public ViewHolder(View view) {
            item_task_sumbit_name = view.findViewById(R.id.item_task_sumbit_name);
            newView = view.findViewById(R.id.item_task_sumbit_new);
            item_task_sumbit_lastUpdateTime = view.findViewById(R.id.item_task_sumbit_lastUpdateTime);

        }
    }
}
