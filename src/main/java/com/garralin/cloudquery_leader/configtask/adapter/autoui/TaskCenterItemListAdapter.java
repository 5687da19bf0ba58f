/*
 * Adapter for a list of ConfigTaskTuban records that inflates item_task_center_daiban_layout for
 * every row, whatever its view type. bindData leaves each row as inflated, so row content comes
 * from the layout alone. The adapter also holds group infos, a yyyy-MM-dd formatter, a click
 * listener and a manager flag.
 */
package com.garralin.cloudquery_leader.configtask.adapter.autoui;

import android.content.Context;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;

import java.text.SimpleDateFormat;
import java.util.List;

public class TaskCenterItemListAdapter extends CommomAdapter<ConfigTaskTuban> {

    public Context mContext;
    private List<TaskGroupInfo> groupInfos;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private TaskCenterItemListAdapter.OnItemClickListener onItemClickListener;
    private boolean isManager;

    public TaskCenterItemListAdapter(List<TaskGroupInfo> groupInfos, Context context) {
        this.groupInfos = groupInfos;
        mContext = context;
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_task_center_daiban_layout;
    }

    @Override
    public void bindData(ConfigTaskTuban data, SimpleHolder holder, int position) {

    }


    public boolean isManager() {
        return isManager;
    }

    public void setOnItemClickListener(TaskCenterItemListAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Stores the mode flag and redraws all rows, so a mode switch reaches every visible item.
     */
    public void updateView(boolean isManager){
        this.isManager = isManager;
        notifyDataSetChanged();
    }

    /**
     * Callbacks for row actions such as delete, open, settings, share and select, each with the
     * record and its position, plus notices when a swipe closes or expands.
     */
    public interface OnItemClickListener{

        void onDeleteClick(ConfigTaskTuban data, int position);
        void onItemClick(ConfigTaskTuban data, int position);
        void onSettingClick(ConfigTaskTuban data, int position);
        void onSwipedClose();
        void onSwipedExpand();
        void onShareClick(ConfigTaskTuban data, int position);
        void onSelectClick(ConfigTaskTuban data, int position);
    }



}
