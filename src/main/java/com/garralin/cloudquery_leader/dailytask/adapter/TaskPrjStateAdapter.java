/*
 * Shows a list of TaskState labels, marks each view selected from the item's isSel flag, and
 * reports taps by position to one listener. The adapter never changes selection itself; the caller
 * updates the list and notifies.
 */
package com.garralin.cloudquery_leader.dailytask.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.List;

/**
 * 状态筛选列表，选中的状态高亮，点击按位置回调
 */
public class TaskPrjStateAdapter extends RecyclerView.Adapter<TaskPrjStateAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so changes to the caller's list show after a notify.
     */
    private List<TaskState> stateList;

    private OnItemClickListener mOnItemClickListener;

    public TaskPrjStateAdapter(List<TaskState> data) {
        stateList = data;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv;

        public ViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.item_task_state_tv);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return stateList == null ? 0 : stateList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TaskPrjStateAdapter.ViewHolder viewHolder, final int position) {
        TaskState itemData = stateList.get(position);
        viewHolder.tv.setText(StringUtil.getString(itemData.getStrState(), ""));
        // Selected state is set from the data on every bind, so recycled views do not keep an old
        // highlight.
        viewHolder.tv.setSelected(itemData.isSel());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // Passes the position bound at this time; with no listener set, the tap is
                    // ignored.
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public TaskPrjStateAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates against the parent without attaching; RecyclerView adds the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_task_state_layout, viewGroup, false);
        return new TaskPrjStateAdapter.ViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
