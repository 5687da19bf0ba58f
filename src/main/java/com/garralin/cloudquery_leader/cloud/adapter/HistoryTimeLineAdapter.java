/*
 * Shows a timeline of GroupHistoryImg entries, one per row. Each row is labelled with its date
 * and, when it has images, their count, and its middle marker is selected from the entry's flag.
 * The connector views on either side are hidden at the two ends of the list. A click reports the
 * row's current adapter position to an optional listener, and updateData replaces the whole list
 * and redraws it.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.GroupHistoryImg;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.util.List;

public class HistoryTimeLineAdapter extends RecyclerView.Adapter<HistoryTimeLineAdapter.ViewHolder> {

    /**
     * Null is allowed and counts as zero items.
     */
    private List<GroupHistoryImg> groupHistoryImgList;

    private OnItemClickListener onItemClickListener;

    public HistoryTimeLineAdapter(List<GroupHistoryImg> groupHistoryImgList) {
        this.groupHistoryImgList = groupHistoryImgList;
    }

    @Override
    public int getItemCount() {
        return null != groupHistoryImgList ? groupHistoryImgList.size() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        GroupHistoryImg groupHistoryImg = groupHistoryImgList.get(position);
        // Both connectors are reset to visible first, because a recycled holder may still hide one
        // from its previous position.
        holder.divLeft.setVisibility(View.VISIBLE);
        holder.divRight.setVisibility(View.VISIBLE);
        // The first row hides its left connector and the last row its right one; a single row
        // hides both.
        if (holder.getAdapterPosition() == 0) {
            holder.divLeft.setVisibility(View.INVISIBLE);
        }
        if (holder.getAdapterPosition() == getItemCount() - 1) {
            holder.divRight.setVisibility(View.INVISIBLE);
        }
        holder.ivMiddle.setSelected(groupHistoryImg.isSel());
        // The label is the date, followed by the image count in parentheses when the list is
        // non-empty; three images give "<date>(3)".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(groupHistoryImg.getDate());
        if (CollectionUtil.isNotEmpty(groupHistoryImg.getImgs())) {
            stringBuilder.append("(");
            stringBuilder.append(groupHistoryImg.getImgs().size());
            stringBuilder.append(")");
        }
        holder.tvTime.setText(stringBuilder.toString());

        // The position is read at click time, so it stays correct if rows have moved since
        // binding; without a listener the click does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClicked(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timeline, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View divLeft;
        View divRight;
        ImageView ivMiddle;
        TextView tvTime;

        public ViewHolder(View itemView) {
            super(itemView);
            divLeft = itemView.findViewById(R.id.div_left);
            divRight = itemView.findViewById(R.id.div_right);
            ivMiddle = itemView.findViewById(R.id.iv_middle);
            tvTime = itemView.findViewById(R.id.tv_time);
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Replaces the list reference and redraws every row; passing null shows an empty timeline.
     */
    public void updateData(List<GroupHistoryImg> groupHistoryImgList) {
        this.groupHistoryImgList = groupHistoryImgList;
        notifyDataSetChanged();
    }
}
