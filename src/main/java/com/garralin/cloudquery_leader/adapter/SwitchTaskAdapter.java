/*
 * Feeds a list widget from a list of Task objects, showing each task's name in the shared
 * item_popup row layout with its choice icon hidden. The row position also serves as the item id.
 */
package com.garralin.cloudquery_leader.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.wyjz.bean.Task;

import java.util.List;

/**
 * 任务列表，每行显示任务名称
 */
public class SwitchTaskAdapter extends BaseAdapter {
    private List<Task> taskList;

    public SwitchTaskAdapter(List<Task> taskList) {
        this.taskList = taskList;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the widget never asks for a row in that case.
        return taskList == null ? 0 : taskList.size();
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
        if (convertView == null) {
            // The choice icon is hidden only when a row is first inflated. Recycled rows keep that
            // visibility, so only the name has to be rebound below.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup, parent, false);
            convertView.findViewById(R.id.iv_choice).setVisibility(View.GONE);
        }
        TextView tv_name = convertView.findViewById(R.id.tv_name);
        tv_name.setText(taskList.get(position).getName());
        return convertView;
    }
}
