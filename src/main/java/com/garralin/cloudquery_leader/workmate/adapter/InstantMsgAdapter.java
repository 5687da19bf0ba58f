package com.garralin.cloudquery_leader.workmate.adapter;

import android.content.Context;
import android.text.TextUtils;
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
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.view.GlideCircleTransform;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;
import com.garralin.cloudquery_leader.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_leader.workmate.Chat.ChatMessage;

import java.util.List;

//消息适配器
public class InstantMsgAdapter extends RecyclerView.Adapter<InstantMsgAdapter.InstantMsgHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickListener mItemClickListener;
    private List<ChatBasic> msgList;

    /**
     * The caller's list is kept by reference, not copied. A null list is allowed and shows no
     * rows.
     */
    public InstantMsgAdapter(Context context, List<ChatBasic> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        msgList = list;
    }

    @Override
    public int getItemCount() {
        return msgList != null ? msgList.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final InstantMsgHolder holder, final int position) {
        ChatBasic msg = msgList.get(position);
        ChatMessage lastChat = msg.getLastChatMessage();
        // The badge count is capped for display. For example, 150 unread messages show as "99".
        int msgNum = msg.getRedNum();
        if (msgNum > 0) {
            if (msgNum > 99) {
                msgNum = 99;
            }
            // When the count is positive, exactly one badge is visible. Notify flag value 2 uses
            // the second badge style; any other value uses the normal one.
            if (msg.getIsIgnoreNotify() != 2) {//正常提醒
                holder.tv_msg_num.setVisibility(View.VISIBLE);
                holder.tv_msg_num_ignore.setVisibility(View.GONE);
                holder.tv_msg_num.setText(msgNum + "");
            } else {//免打扰
                holder.tv_msg_num.setVisibility(View.GONE);
                holder.tv_msg_num_ignore.setVisibility(View.VISIBLE);
                holder.tv_msg_num_ignore.setText(msgNum + "");
            }
        } else {
            // Both badges are hidden for a zero or negative count, so a recycled row does not keep
            // an earlier badge.
            holder.tv_msg_num.setVisibility(View.GONE);
            holder.tv_msg_num_ignore.setVisibility(View.GONE);
        }
        holder.tv_msg_name.setText(msg.getName());
        // A single space is shown both when there is no last message and when its content is
        // empty.
        if (lastChat == null || TextUtils.isEmpty(lastChat.getContent())) {
            holder.tv_msg_content.setText(" ");
        } else {
            holder.tv_msg_content
                    .setText(lastChat.getContent());
        }
        // The null check must come before the comparison with 0, because that comparison unboxes
        // the time. A time of 0 is treated as no time.
        if (lastChat == null || lastChat.getTime() == null
                || lastChat.getTime() == 0)
            holder.tv_msg_time.setText(" ");
        else {
            holder.tv_msg_time.setText(TimeUtil
                    .getDateToString2(lastChat.getTime()));
        }

        // A non-zero top time marks the row as selected.
        if (msg.getTopTime() != 0) {
            holder.itemView.setSelected(true);
        }
        // Type 2 shows the group icon and type 1 shows the person's avatar. For any other type the
        // image view keeps whatever it last showed.
        if (msg.getType() == 2) {
            //群聊头像
            Glide.with(mContext).load(R.mipmap.icon_work_group).into(holder.iv_msg_icon);
        } else if (msg.getType() == 1){
            //单聊头像
            if (TextUtils.isEmpty(msg.getIconUrl())) {
                // With no avatar URL, the default icon is set directly without a Glide request.
                holder.iv_msg_icon.setImageResource(R.mipmap.icon_person_enabled);
            } else {
                Glide.with(mContext).load(msg.getIconUrl())
                        .apply(new RequestOptions().transform(new GlideCircleTransform()).placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
                        .into(holder.iv_msg_icon);
            }
        }
        // The click, long-click and delete listeners are replaced on every bind. They report the
        // position this row had when it was bound.
        holder.ly_item_workmate_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, position);
                }
            }
        });
        holder.ly_item_workmate_msg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemLongClick(v, position);
                }
                // Returning true consumes the long press, so the normal click does not also fire.
                return true;
            }
        });
        // The swipe menu is closed before the delete callback runs. The cast requires the item
        // layout's root to be a SwipeMenuLayout.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SwipeMenuLayout)holder.itemView).smoothClose();
                if (mItemClickListener != null) {
                    mItemClickListener.onItemDelete(v, position);
                }
            }
        });
    }

    @NonNull
    @Override
    public InstantMsgHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed only for layout params. The RecyclerView attaches the view itself.
        View item = mInflater.inflate(R.layout.swipe_recycler_item_workmate_msg, parent, false);
        return new InstantMsgHolder(item);
    }

    class InstantMsgHolder extends RecyclerView.ViewHolder{
        ImageView iv_msg_icon;
        ImageView iv_msg_new;
        TextView tv_msg_name;
        TextView tv_msg_content;
        TextView tv_msg_time;
        TextView tv_msg_num;
        TextView tv_msg_num_ignore;
        View deleteView;
        View ly_item_workmate_msg;
        public InstantMsgHolder(@NonNull View itemView) {
            super(itemView);
            iv_msg_icon = itemView.findViewById(R.id.iv_msg_icon);
            iv_msg_new = itemView.findViewById(R.id.iv_msg_new);
            tv_msg_name = itemView.findViewById(R.id.tv_msg_name);
            tv_msg_content = itemView.findViewById(R.id.tv_msg_content);
            tv_msg_time = itemView.findViewById(R.id.tv_msg_time);
            tv_msg_num = itemView.findViewById(R.id.tv_msg_num);
            tv_msg_num_ignore = itemView.findViewById(R.id.tv_msg_num_ignore);
            deleteView = itemView.findViewById(R.id.item_msg_delete);
            ly_item_workmate_msg = itemView.findViewById(R.id.ly_item_workmate_msg);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
        void onItemLongClick(View view, int pos);
        void onItemDelete(View view, int pos);
    }

    /**
     * This swaps the list reference and redraws every row. Passing null empties the list.
     */
    public void updateData(List<ChatBasic> list) {
        this.msgList = list;
        notifyDataSetChanged();
    }
}
