/*
 * Shows one row per gateway message in a RecyclerView, giving the message time formatted as a full
 * date and time, plus a check mark driven by the message's isSel flag. Rows are inflated in
 * onCreateViewHolder and filled in onBindViewHolder from the list passed to the constructor, which
 * the adapter keeps by reference.
 */
package com.garralin.cloudquery_leader.dailytask.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TaskBizLoadAdapter extends RecyclerView.Adapter<TaskBizLoadAdapter.ViewHolder> {
    private List<PubDef.GwMessage> messageList;
    /**
     * One formatter, with a 24-hour pattern and the default locale and time zone, is reused for
     * every bind on this adapter.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public TaskBizLoadAdapter(List<PubDef.GwMessage> messageList) {
        this.messageList = messageList;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be created before any messages are
        // available.
        return messageList == null ? 0 : messageList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PubDef.GwMessage message = messageList.get(position);
        // The string time is parsed to a long, and Date treats that value as milliseconds since
        // the epoch.
        long time = StringUtil.getLong(message.time);
        holder.tv_name.setText(sdf.format(new Date(time)));

        // The selected state is set on every bind, so a recycled row never keeps the previous
        // message's check mark.
        holder.iv_check.setSelected(message.isSel);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_biz_load_layout, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_check;
        TextView tv_name;
        ProgressBar pb;
        TextView tv_progress;
        TextView tv_operate;
        ImageView iv_operate;

        public ViewHolder(View itemView) {
            super(itemView);

            iv_check = (ImageView) itemView.findViewById(R.id.item_bizload_check);
            tv_name = (TextView) itemView.findViewById(R.id.item_bizload_name);
            pb = (ProgressBar) itemView.findViewById(R.id.item_bizload_pb);
            tv_progress = (TextView) itemView.findViewById(R.id.item_bizload_progress_tv);
            tv_operate = (TextView) itemView.findViewById(R.id.item_bizload_state_tv);
            iv_operate = (ImageView) itemView.findViewById(R.id.item_bizload_operate_iv);
        }
    }
}
