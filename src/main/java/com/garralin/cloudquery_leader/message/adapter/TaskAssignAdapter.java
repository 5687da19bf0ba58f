/*
 * Drives a RecyclerView from a list of PubDef.GwMessage items using the same item_message layout.
 * onCreateViewHolder inflates a row and caches its children, and onBindViewHolder fills title,
 * formatted time, content and the new-message marker. Each bound row forwards taps to an optional
 * OnItemClickListener, passing the row's position.
 */
package com.garralin.cloudquery_leader.message.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TaskAssignAdapter extends RecyclerView.Adapter<TaskAssignAdapter.ViewHolder> {
    /**
     * Shared by every bind; it gives a 24-hour local date and time with seconds.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private List<PubDef.GwMessage> messageList;
    private TaskAssignAdapter.OnItemClickListener mOnItemClickListener;

    public TaskAssignAdapter(List<PubDef.GwMessage> messageList) {
        this.messageList = messageList;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView shows nothing instead of binding.
        return messageList == null ? 0 : messageList.size();
    }

    @Override
    public void onBindViewHolder(final TaskAssignAdapter.ViewHolder holder, final int position) {

        holder.titleTv.setText(messageList.get(position).title);
        long messageTime = StringUtil.getLong(messageList.get(position).time);
        // Date reads the parsed time value as milliseconds since the epoch.
        holder.timeTv.setText(sdf.format(new Date(messageTime)));
        // The content text is set as it is, with no empty-string substitution.
        holder.contentTv.setText(messageList.get(position).content);

        if (messageList.get(position).isNew) {
            holder.isNewIv.setVisibility(View.VISIBLE);
        } else {
            holder.isNewIv.setVisibility(View.INVISIBLE);
        }

        // A new click handler replaces the old one on every bind. The captured position is the one
        // from this bind, so it stays unchanged until the row is bound again.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so one set after binding still
                // receives clicks, and none set means taps do nothing.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });

    }

    @Override
    public TaskAssignAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot must be false here because RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        return new TaskAssignAdapter.ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView typeIv, isNewIv;
        private TextView titleTv, contentTv, timeTv;
        private View dividerView;

        public ViewHolder(View view) {
            super(view);
            typeIv = (ImageView) view.findViewById(R.id.item_message_iv_type);
            isNewIv = (ImageView) view.findViewById(R.id.item_message_iv_isnew);
            titleTv = (TextView) view.findViewById(R.id.item_message_tv_title);
            contentTv = (TextView) view.findViewById(R.id.item_message_tv_content);
            timeTv = (TextView) view.findViewById(R.id.item_message_tv_time);
            dividerView = view.findViewById(R.id.item_message_divider);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Receives the adapter position of the tapped row as it was at bind time.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
