/*
 * Feeds a ListView-style list with rows built from a list of PubDef.GwMessage items. getView
 * inflates item_message only when no recycled row is offered, keeps its child views in a
 * ViewHolder stored as the row's tag, and then fills title, formatted time, content, a new-message
 * marker and a type icon from the message at that position. The adapter holds the caller's list by
 * reference. updateData swaps in another list and asks the list view to redraw.
 */
package com.garralin.cloudquery_leader.message.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
    /**
     * One formatter is reused for every row; the pattern gives a 24-hour local date and time with
     * seconds.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Count, items and rows are all read from this list at call time, so changes to it appear
     * after notifyDataSetChanged.
     */
    private List<PubDef.GwMessage> messageList;

    public MessageAdapter(List<PubDef.GwMessage> messageList) {
        this.messageList = new ArrayList<>();
        this.messageList = messageList;
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift whenever items are inserted or removed.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MessageAdapter.ViewHolder holder;
        // A null convertView means there is no row to recycle. The layout is inflated with
        // attachToRoot false because the list attaches it, and the holder is tagged so reused rows
        // skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
            holder = new MessageAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MessageAdapter.ViewHolder) convertView.getTag();
        }

        holder.titleTv.setText(messageList.get(position).title);
        long messageTime = StringUtil.getLong(messageList.get(position).time);
        // The time string is parsed to a long, and Date reads that number as milliseconds since
        // the epoch.
        holder.timeTv.setText(sdf.format(new Date(messageTime)));
        holder.contentTv.setText(
                TextUtils.isEmpty(messageList.get(position).content) ? "" : messageList.get(position).content);

        if (messageList.get(position).isNew) {
            // INVISIBLE rather than GONE keeps the marker's space, so rows line up whether or not
            // the message is new.
            holder.isNewIv.setVisibility(View.VISIBLE);
        } else {
            holder.isNewIv.setVisibility(View.INVISIBLE);
        }

        //1:群发 4:单独下发
        switch (messageList.get(position).type) {
            case 1:
                holder.typeIv.setImageResource(R.drawable.icon_message_mass);
                break;
            case 4:
                holder.typeIv.setImageResource(R.drawable.icon_message_single);
                break;
            default:
                // Any other type clears the icon, so a recycled row does not keep the previous
                // message's icon.
                holder.typeIv.setImageDrawable(null);
                break;
        }

        return convertView;
    }

    /**
     * 功能：更新列表数据
     */
    public void updateData(List<PubDef.GwMessage> messageList) {
        // The reference is replaced rather than copied, and the following notify makes getCount
        // and getView read the new list.
        this.messageList = messageList;
        this.notifyDataSetChanged();
    }

    /**
     * Caches the child views of one item_message row so they are looked up once per inflation.
     */
    class ViewHolder {
        private ImageView typeIv, isNewIv;
        private TextView titleTv, contentTv, timeTv;
        private View dividerView;

        public ViewHolder(View view) {
            typeIv = (ImageView) view.findViewById(R.id.item_message_iv_type);
            isNewIv = (ImageView) view.findViewById(R.id.item_message_iv_isnew);
            titleTv = (TextView) view.findViewById(R.id.item_message_tv_title);
            contentTv = (TextView) view.findViewById(R.id.item_message_tv_content);
            timeTv = (TextView) view.findViewById(R.id.item_message_tv_time);
            dividerView = view.findViewById(R.id.item_message_divider);
        }
    }

}
