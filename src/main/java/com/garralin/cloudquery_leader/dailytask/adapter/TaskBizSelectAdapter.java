/*
 * Shows BizRoot entries as plain name rows for choosing on the download page. It reuses the drag
 * row layout and hides its new-marker text, new-marker icon and delete icon on every bind. The
 * name comes from getName for a TaskBiz and from configTaskName for a LownerConfigInfo. There are
 * no listeners, so any selection handling happens in the list that hosts the adapter.
 */
package com.garralin.cloudquery_leader.dailytask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;

import java.util.List;

/**
 * 任下载页可选需要的adapter
 */

public class TaskBizSelectAdapter extends BaseAdapter {
    /**
     * Held by reference: getCount and getItem read this list directly, so it must not be null.
     */
    private List<BizRoot> mTaskBizList;
    // 保存错误信息
    private StringBuffer strErr = new StringBuffer();

    public TaskBizSelectAdapter(List<BizRoot> taskBizList) {
        this.mTaskBizList = taskBizList;
    }

    @Override
    public int getCount() {
        return mTaskBizList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTaskBizList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder holder = null;
        // Inflates the same item_task_drag layout as the drag list, so the holder finds the same
        // four views.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task_drag, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Hiding before the type check means every row, including a recycled drag-style one, shows
        // only its name.
        holder.tv_new.setVisibility(View.GONE);
        holder.iv_new.setVisibility(View.GONE);
        holder.ivDel.setVisibility(View.GONE);

        if (mTaskBizList.get(position) instanceof TaskBiz) {

            TaskBiz taskBiz = (TaskBiz) mTaskBizList.get(position);
            // 任务名称
            holder.tvName.setText(taskBiz.getName());
        } else if (mTaskBizList.get(position) instanceof LownerConfigInfo) {
            LownerConfigInfo taskBiz = (LownerConfigInfo) mTaskBizList.get(position);
            // 任务名称
            holder.tvName.setText(taskBiz.configTaskName);
        } else return convertView;

        return convertView;
    }

    /**
     * Caches the row's views; the marker views and the delete icon are looked up only so that they
     * can be hidden.
     */
    class ViewHolder {
        private TextView tvName;
        private ImageView ivDel;

        private ImageView iv_new;
        private TextView tv_new;

        public ViewHolder(View view) {
            tvName = (TextView) view.findViewById(R.id.tv_name);
            ivDel = (ImageView) view.findViewById(R.id.iv_del);

            iv_new = (ImageView) view.findViewById(R.id.iv_new);
            tv_new = (TextView) view.findViewById(R.id.tv_new);
        }
    }
}
