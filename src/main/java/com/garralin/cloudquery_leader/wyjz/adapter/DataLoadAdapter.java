/*
 * Lists tasks with their display name from Common.getTaskShowName, a last-update date and an
 * update marker. getView recycles rows through a tagged ViewHolder and, for each row, asks
 * WyjzDbManager for that task's count of new missions.
 */
package com.garralin.cloudquery_leader.wyjz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.wyjz.bean.Task;
import com.garralin.cloudquery_leader.wyjz.db.WyjzDbManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataLoadAdapter extends BaseAdapter {
    private List<Task> taskList = new ArrayList<>();
    /**
     * Formats year, month and day with Chinese unit characters; one instance is shared by every
     * instance of this adapter.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

    public DataLoadAdapter(List<Task> taskList) {
        this.taskList = taskList;
    }

    @Override
    public int getCount() {
        // getCount requires a non-null list, both from the constructor and from updateData.
        return taskList.size();
    }

    @Override
    public Object getItem(int i) {
        return taskList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        Context context = parent.getContext();

        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_dataload, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The marker shows only when a database instance exists and reports more than zero new
        // missions for this task's code; a fresh StringBuffer is passed on each call.
        if (WyjzDbManager.getInstance(context) != null &&  WyjzDbManager.getInstance(context).getMyTaskNewMissionNumFromDb(taskList.get(i).getCode(),new StringBuffer()) > 0) {
            holder.item_updte.setVisibility(View.VISIBLE);
        } else {
            holder.item_updte.setVisibility(View.GONE);
        }

        holder.areaNameTv.setText(Common.getTaskShowName(taskList.get(i)));
        // The stored load time is converted with a default of 0L; 0 or a negative value shows none
        // (暂无), and a positive value is read by Date as milliseconds since the epoch.
        long loadtime = StringUtil.getLong(taskList.get(i).getLoadTime(),0L);
        if (loadtime > 0) {
            holder.lastUpdateTimeTv.setText("最新更新时间：" + sdf.format(new Date(loadtime)));
        } else {
            holder.lastUpdateTimeTv.setText("最新更新时间：暂无");
        }

        return view;
    }


    class ViewHolder {
        private TextView areaNameTv;
        private TextView lastUpdateTimeTv;
        private TextView item_updte;

        public ViewHolder(View view) {
            areaNameTv = view.findViewById(R.id.item_dataload_areaName);
            lastUpdateTimeTv = view.findViewById(R.id.item_dataload_lastUpdateTime);
            item_updte = view.findViewById(R.id.item_updte);

        }
    }

    /**
     * Replaces the list and redraws all rows, which runs the database query again for each visible
     * row.
     */
    public void updateData(List<Task> taskList) {
        this.taskList = taskList;
        notifyDataSetChanged();
    }
}
