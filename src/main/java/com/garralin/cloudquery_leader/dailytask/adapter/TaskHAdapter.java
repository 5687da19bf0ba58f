/*
 * Shows each TaskBiz in the list as one row holding its name, and reports row taps back as list
 * positions. The list passed in is kept by reference in the public bizList field, so the caller
 * must call the usual notify methods after changing it. A null list yields zero rows.
 */
package com.garralin.cloudquery_leader.dailytask.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.List;

public class TaskHAdapter extends RecyclerView.Adapter<TaskHAdapter.ViewHolder> {

    /**
     * Public, so code outside the adapter can reach the list directly; getItemCount treats a null
     * value as an empty list.
     */
    public List<TaskBiz> bizList;

    private OnItemClickListener mOnItemClickListener;

    public TaskHAdapter(List<TaskBiz> data) {
        bizList = data;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv;

        TextView tv;

        public ViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.item_task_horizontal_iv);
            tv = itemView.findViewById(R.id.item_task_horizontal_tv);
        }

    }

    @Override
    public int getItemCount() {
        return bizList == null ? 0 : bizList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TaskHAdapter.ViewHolder viewHolder, final int position) {
        // Only the text view is filled here; the image view found in the holder is left as the
        // layout defines it.
        TaskBiz itemData=bizList.get(position);
        viewHolder.tv.setText(StringUtil.getString(itemData.getName(),""));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // Reports the position captured at bind time, so the index refers to the list
                    // as it was when this row was last bound.
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public TaskHAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_task_horizontal_layout, viewGroup, false);
        return new TaskHAdapter.ViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    // Item点击监听
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
