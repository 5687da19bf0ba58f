/*
 * Lists messages as rows showing a title, content text, time and an icon that marks whether the
 * message is new. Messages come from the constructor or updateData, and onBindViewHolder copies
 * each GwMessage's fields into a recycled row. Click and long-click listeners are set once per row
 * and forward the row view to the registered OnItemClickListener. setOnItemClickListener has to be
 * called before any row is touched, because the handlers call the listener directly.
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
import com.garralin.cloudquery_leader.app.PubDef.GwMessage;

import java.util.List;

//消息适配器
public class WorkmateMsgAdapter extends RecyclerView.Adapter<WorkmateMsgAdapter.WorkmateMsgHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickListener mItemClickListener;
    /**
     * May be null, which shows no rows; held by reference and replaced whole by updateData.
     */
    private List<GwMessage> msgList;

    public WorkmateMsgAdapter(Context context, List<GwMessage> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        msgList = list;
    }

    @Override
    public int getItemCount() {
        return msgList != null ? msgList.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final WorkmateMsgHolder holder, final int position) {
        GwMessage msg = msgList.get(position);
        // Both branches load an icon, so a recycled row always gets the one that matches this
        // message's isNew flag.
        if (msg.isNew) {
            Glide.with(mContext).load(R.mipmap.icon_notice2).into(holder.iv_msg_icon);
        } else {
            Glide.with(mContext).load(R.mipmap.icon_notice1).into(holder.iv_msg_icon);
        }
        holder.tv_msg_name.setText(msg.title);
        holder.tv_msg_content.setText(msg.content);
        // The time text is shown as stored in the message, with no formatting applied here.
        holder.tv_msg_time.setText(msg.time);
    }

    @NonNull
    @Override
    public WorkmateMsgHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = mInflater.inflate(R.layout.recycler_item_workmate_msg, parent, false);
        WorkmateMsgHolder holder = new WorkmateMsgHolder(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onItemClick(v);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mItemClickListener.onItemLongClick(view);
                // Returning true consumes the long press, so it does not also produce a click.
                return true;
            }
        });

        return holder;
    }

    class WorkmateMsgHolder extends RecyclerView.ViewHolder{
        ImageView iv_msg_icon;
        TextView tv_msg_name;
        TextView tv_msg_content;
        TextView tv_msg_time;
        public WorkmateMsgHolder(@NonNull View itemView) {
            super(itemView);
            iv_msg_icon = itemView.findViewById(R.id.iv_msg_icon);
            tv_msg_name = itemView.findViewById(R.id.tv_msg_name);
            tv_msg_content = itemView.findViewById(R.id.tv_msg_content);
            tv_msg_time = itemView.findViewById(R.id.tv_msg_time);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
        void onItemLongClick(View view);
    }

    public void updateData(List<GwMessage> list) {
        this.msgList = list;
        // Rebinds every visible row, because no narrower change range is known.
        notifyDataSetChanged();
    }
}
