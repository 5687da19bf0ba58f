/*
 * Shows a list of WorkGroup items in a RecyclerView, one row each with a fixed group icon and the
 * name plus the member count. Rows pass taps and long presses, with their position, to the
 * optional OnItemClickListener set through setOnItemClickListener. The list passed in is stored as
 * given, so later changes to it show once the adapter is notified.
 */
package com.garralin.cloudquery_leader.workmate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;

import java.util.List;

/**
 * 讨论组列表适配器
 */
public class WorkGroupListAdapter extends RecyclerView.Adapter<WorkGroupListAdapter.WorkGroupHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickListener mItemClickListener;
    private List<WorkGroup> list;

    public WorkGroupListAdapter(Context context, List<WorkGroup> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return list != null ? list.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull WorkGroupHolder holder, final int position) {
        WorkGroup workGroup = list.get(position);
        // Glide loads the same mipmap icon into every row.
        Glide.with(mContext).load(R.mipmap.icon_work_group).into(holder.iv);
        // The name goes through StringUtil.getString with the text "null" and a default label for
        // unnamed groups.
        String name = StringUtil.getString(workGroup.getName(), "null", "未命名工作组");
        // The count is 0 when personals is null. It is appended in full-width brackets only when
        // above zero, so group A with 3 members shows "A（3）" and an empty group shows only its
        // name.
        int num = workGroup.getPersonals() == null ? 0 : workGroup.getPersonals().size();
        holder.tvName.setText(num > 0 ? name + "（" + num + "）" : name);
        // Listeners are set again on each bind and capture this position; with no listener set, a
        // tap does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemLongClick(v, position);
                }
                // Returns true even with no listener, so the long press is consumed and no click
                // follows it.
                return true;
            }
        });
    }

    @NonNull
    @Override
    public WorkGroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the department row layout. attachToRoot is false because the RecyclerView adds the
        // row itself.
        View item = mInflater.inflate(R.layout.item_contacts_dep, parent, false);
        return new WorkGroupHolder(item);
    }

    class WorkGroupHolder extends RecyclerView.ViewHolder {
        ImageView iv;
        TextView tvName;

        public WorkGroupHolder(@NonNull View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
