/*
 * Lists recent chats as rows of name, avatar and a chosen marker, for picking where to share. Each
 * ChatBasic's chosen flag drives the marker, and its type picks the avatar: type 2 shows the fixed
 * work-group icon, and type 1 loads the chat's icon URL as a circle. Click and long-click
 * listeners are attached once, when a row is created, and they pass only the row view, so the
 * receiver has to work out which chat was hit from that view. Whether the marker appears at all
 * depends on ShareActivity.isMultiSelect at the time the row is created.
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
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.view.GlideCircleTransform;
import com.garralin.cloudquery_leader.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_leader.workmate.ShareActivity;

import java.util.List;

public class ShareRecentChatAdapter extends RecyclerView.Adapter<ShareRecentChatAdapter.RecentChatHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickListener mItemClickListener;
    private List<ChatBasic> list;

    public ShareRecentChatAdapter(Context mContext, List<ChatBasic> list) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecentChatHolder holder, int position) {
        holder.tvName.setText(list.get(position).getName());
        // Set in both branches because a recycled row may still show the previous chat's mark.
        if (list.get(position).isChosen()) {
            holder.ivChosen.setSelected(true);
        } else {
            holder.ivChosen.setSelected(false);
        }
        // Only types 2 and 1 load an image; the work-group icon is shown as it is, while a chat's
        // own icon is made round, with a person-icon fallback.
        if (list.get(position).getType() == 2) {
            Glide.with(mContext).load(R.mipmap.icon_work_group).into(holder.iv);
        } else if (list.get(position).getType() == 1) {
            Glide.with(mContext).load(list.get(position).getIconUrl())
                    .apply(new RequestOptions().transform(new GlideCircleTransform()).placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
                    .into(holder.iv);
        }
    }

    @NonNull
    @Override
    public RecentChatHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_create_group_chose_child, parent, false);
        RecentChatHolder holder = new RecentChatHolder(itemView);
        // Setting the listeners at creation means a rebind reuses them instead of attaching new
        // ones each time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemLongClick(v);
                }
                // Returning true consumes the long press, even when no listener is set, so it does
                // not also fire a click.
                return true;
            }
        });
        return holder;
    }

    class RecentChatHolder extends RecyclerView.ViewHolder{
        ImageView iv;
        TextView tvName;
        ImageView ivChosen;
        public RecentChatHolder(@NonNull View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            tvName = itemView.findViewById(R.id.tv_name);
            ivChosen = itemView.findViewById(R.id.iv_chose);
            // The flag is read only when a holder is built, so rows created earlier keep their
            // marker visibility if the flag changes later.
            if (!ShareActivity.isMultiSelect) {//非多选的选择，不显示勾选选项
                ivChosen.setVisibility(View.GONE);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
        void onItemLongClick(View view);
    }

    public void updateData(List<ChatBasic> list) {
        this.list = list;
        // Rebinds every visible row, because no narrower change range is known.
        notifyDataSetChanged();
    }
}
