/*
 * Shows TaskListBean entries as icon-and-title rows and passes taps on a row's content area to an
 * OnItemClickLitener, together with the tapped view and the row's bean. The list is held by
 * reference: updateData swaps it and redraws, while updateView only redraws and does not keep its
 * argument. A null list is treated as empty.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.TaskListBean;

import java.util.List;

public class RecyclerTaskListAdapter extends RecyclerView.Adapter<RecyclerTaskListAdapter.CloudViewHolder>{

    private List<TaskListBean> dataSource;
    private LayoutInflater mInflater;
    private Context mContext;
    private OnItemClickLitener mOnItemClickLitener;

    public RecyclerTaskListAdapter(Context context, List<TaskListBean> list) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.dataSource = list;
    }

    @Override
    public CloudViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycler_item_task_list, parent, false);
        return new CloudViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CloudViewHolder holder, int i ) {
        // The bean is captured at bind time, so the click lambda reports this bean directly rather
        // than looking it up again by position.
        final TaskListBean bean = dataSource.get(i);
        holder.ivIcon.setImageResource(bean.getResourceId());
        holder.tvTitle.setText(bean.getTitle());

        holder.llContent.setOnClickListener(v -> {
            // With no listener registered, the tap is ignored.
            if (null != mOnItemClickLitener) {
                mOnItemClickLitener.onItemClick(v, bean);
            }
        });

    }

    @Override
    public int getItemCount() {
        return dataSource != null ? dataSource.size() : 0;
    }

    /**
     * Static, so holders keep no reference to the adapter; they cache the icon, title and
     * clickable content views once per inflation.
     */
    static class CloudViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;
        LinearLayout llContent;

        public CloudViewHolder(View view) {
            super(view);

            ivIcon = view.findViewById(R.id.iv_icon);
            llContent = view.findViewById(R.id.ll_content);
            tvTitle = view.findViewById(R.id.tv_title);
        }

        public View getItemView() {
            return itemView;
        }
    }

    /**
     * The new list replaces the old one by reference, and every row is rebound from it.
     */
    public void updateData(List<TaskListBean> list) {
        dataSource = list;
        notifyDataSetChanged();
    }

    public void updateView(boolean isManager) {
        notifyDataSetChanged();
    }

    public void setOnItemClickLitener(OnItemClickLitener listener) {
        mOnItemClickLitener = listener;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, TaskListBean bean);
    }

}
