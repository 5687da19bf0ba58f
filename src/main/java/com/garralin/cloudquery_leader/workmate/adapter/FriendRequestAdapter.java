/*
 * Lists incoming friend requests as swipeable RecyclerView rows, each showing the requester's
 * avatar, name, request message and status. Accept, delete and whole-row taps all go to one
 * OnItemClickListener registered by the caller, which receives the position passed in at bind
 * time. Status 0 shows the accept button, while 1 and 2 replace it with an accepted or a refused
 * label. The adapter holds the caller's list, and updateData replaces it and refreshes every row.
 */
package com.garralin.cloudquery_leader.workmate.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.view.GlideCircleTransform;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;
import com.garralin.cloudquery_leader.workmate.bean.Personal;

import java.util.List;

/**
 * 新的好友申请列表适配器
 */
public class FriendRequestAdapter extends RecyclerView.Adapter<FriendRequestAdapter.FriendRequestHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<Personal> list;
    /**
     * Stays null until setOnItemClickListener is called; each click handler checks it, so taps
     * before registration do nothing.
     */
    private OnItemClickListener mItemClickListener;

    public FriendRequestAdapter(Context mContext, List<Personal> list) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public void onBindViewHolder(FriendRequestHolder holder, final int position) {
        Personal Personal = list.get(position);
        holder.tv_name.setText(Personal.getName());

        // The avatar goes through GlideCircleTransform, with the person icon used as the
        // placeholder and on error.
        Glide.with(mContext)
                .load(list.get(position).getIconUrl())
                .apply(new RequestOptions()
                        .transform(new GlideCircleTransform()).placeholder(R.mipmap.icon_person)
                        .error(R.mipmap.icon_person))
                .into(holder.iv_icon);
        // An empty message, or one that is the literal text "null", falls back to a greeting made
        // of 我是 followed by the requester's name.
        if (TextUtils.isEmpty(Personal.getApplyReason()) || "null".equals(Personal.getApplyReason())){
            holder.tv_content.setText("我是"+Personal.getName());
        }else{
            holder.tv_content.setText(Personal.getApplyReason());
        }

        // A status other than 0, 1 or 2 changes neither view, so a recycled holder keeps the
        // visibility and label from its previous bind.
        if (Personal.getFriendApplyStatus() == 0){
            holder.tv_accept.setVisibility(View.VISIBLE);
            holder.tv_is_accept.setVisibility(View.GONE);
        }else if (Personal.getFriendApplyStatus() == 1){
            holder.tv_accept.setVisibility(View.GONE);
            holder.tv_is_accept.setVisibility(View.VISIBLE);
            holder.tv_is_accept.setText("已接受");
        }else if (Personal.getFriendApplyStatus() == 2){
            holder.tv_accept.setVisibility(View.GONE);
            holder.tv_is_accept.setVisibility(View.VISIBLE);
            holder.tv_is_accept.setText("已拒绝");
        }
        // Listeners are set again on every bind and replace those left from the holder's previous
        // item; each one reports the position passed to this bind.
        holder.tv_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClickListener != null){
                    mItemClickListener.onAccept(view,position);
                }
            }
        });

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //删除前先关闭侧滑菜单
                ((SwipeMenuLayout)holder.itemView).smoothClose();
                if (mItemClickListener != null){
                    mItemClickListener.onDelete(view,position);
                }

            }
        });
        holder.ly_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClickListener != null){
                    mItemClickListener.onItemClick(view,position);
                }
            }
        });
    }

    @Override
    public FriendRequestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycler_item_new_firend, parent, false);

        return new FriendRequestHolder(view);
    }

    /**
     * Holds the row's views, found once when the row is inflated and reused on each later bind.
     */
    class FriendRequestHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_content;
        TextView tv_accept;
        TextView tv_is_accept;
        Button btnDelete;
        View ly_item;

        public FriendRequestHolder(View itemView) {
            super(itemView);

            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_accept = itemView.findViewById(R.id.tv_accept);
            tv_is_accept = itemView.findViewById(R.id.tv_is_accept);
            btnDelete = itemView.findViewById(R.id.btnDelete);
            ly_item = itemView.findViewById(R.id.ly_item);
        }
    }

    /**
     * Each callback receives the clicked view and the adapter position the row was bound with.
     */
    public interface OnItemClickListener {
        void onAccept(View view, int position);
        void onRefuse(View view, int position);
        void onDelete(View view, int position);
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mItemClickListener = listener;
    }

    /**
     * 更新列表
     */
    public void updateData(List<Personal> list) {
        // Replaces the reference and rebinds all rows; a null list shows none.
        this.list = list;
        notifyDataSetChanged();
    }
}
