/*
 * Shows CloudAnalyseEntity items in a RecyclerView, each as a text label. The item's isSel flag
 * decides the label's selected state and its text colour. Item taps are passed, with their
 * position, to an OnItemClickListener set from outside. The adapter never changes isSel itself.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;

import java.util.List;

/**
 * Description 选中字体变成蓝色
 */
public class CloudServiceDetailAnalyseRecyclerAdapter extends
        RecyclerView.Adapter<CloudServiceDetailAnalyseRecyclerAdapter.ViewHolder> {

    /**
     * May be null, in which case getItemCount returns zero.
     */
    private List<CloudAnalyseEntity> analyseTypes;

    public CloudServiceDetailAnalyseRecyclerAdapter(List<CloudAnalyseEntity> analyseTypes) {
        this.analyseTypes = analyseTypes;
    }

    @Override
    public int getItemCount() {
        return analyseTypes == null ? 0 : analyseTypes.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tv.setText(analyseTypes.get(position).showAnalyseName);
        // Both branches set the selected state and the colour, so a reused holder never keeps the
        // previous item's look.
        if (analyseTypes.get(position).isSel) {
            holder.tv.setSelected(true);
            holder.tv.setTextColor(holder.tv.getResources().getColor(R.color.blue));
        } else {
            holder.tv.setSelected(false);
            holder.tv.setTextColor(0xff000000);
        }
        // The listener is replaced on each bind and reads the list at the bound position when
        // tapped. Nothing happens while no listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(analyseTypes.get(position), position);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, because RecyclerView adds
        // the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cloudservice_detail_analyse, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv;

        public ViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.item_cloudservice_detail_analyse_tv);
        }
    }

    /**
     * Optional, and set through setOnItemClickListener.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(CloudAnalyseEntity item, int position);
    }
}
