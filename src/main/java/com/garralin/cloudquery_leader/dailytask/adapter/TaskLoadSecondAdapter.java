/*
 * Lists the TaskPrj entries handed over with a TaskBiz, showing each project's name in the
 * second-level load layout and reporting row taps as positions in that list. The project list and
 * the TaskBiz are both stored as given, and the listener is optional, so taps without a listener
 * do nothing.
 */
package com.garralin.cloudquery_leader.dailytask.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.List;

public class TaskLoadSecondAdapter extends RecyclerView.Adapter<TaskLoadSecondAdapter.ViewHolder> {
    private List<TaskPrj> mPrjList;
    private TaskBiz     mTaskBiz;

    private OnItemClickListener mOnItemClickListener;

    /**
     * The list must not be null, since getItemCount calls size on it without a guard.
     */
    public TaskLoadSecondAdapter(TaskBiz taskBiz,List<TaskPrj> prjList) {
        this.mPrjList = prjList;
        this.mTaskBiz = taskBiz;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_name;
        private TextView btn_load;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.item_taskload_bizName);
            btn_load = itemView.findViewById(R.id.item_taskload_btn);
        }
    }

    @Override
    public int getItemCount() {
        return mPrjList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TaskLoadSecondAdapter.ViewHolder ViewHolder, final int position) {
        // Each bind replaces the row's click listener, so a recycled row always reports its newest
        // position.
        ViewHolder.tv_name.setText(StringUtil.getString(mPrjList.get(position).getPrjName(), ""));
        ViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // The index is the bind-time position in mPrjList, so the caller should
                    // resolve it against that same list.
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public TaskLoadSecondAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_task_load_second, viewGroup, false);

        return new ViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    // Item点击监听
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
