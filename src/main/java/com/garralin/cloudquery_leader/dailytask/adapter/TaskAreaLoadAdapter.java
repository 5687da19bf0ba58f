/*
 * Lists regions by name in a RecyclerView, with a load control on each row. Tapping a row's load
 * control reports that row's position to the OnItemClickListener, if one is set. updateData
 * replaces the region list and redraws every row.
 */
package com.garralin.cloudquery_leader.dailytask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;

import java.util.List;

public class TaskAreaLoadAdapter extends RecyclerView.Adapter<TaskAreaLoadAdapter.ViewHolder>{
    //上下文
    private Context mContext;
    private List<RegionEntity> regionList;
    //定义接口
    private OnItemClickListener mOnItemClickListener;

    public TaskAreaLoadAdapter(List<RegionEntity> regionList) {
        this.regionList = regionList;
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }



    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before its data arrives.
        return regionList == null ? 0:regionList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each bind replaces the click handler so it reports the position this row was bound for.
        // Taps are ignored when no listener is set.
        holder.tv_name.setText(regionList.get(position).getName());
        holder.btn_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params without adding it, since RecyclerView attaches rows itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_area_load,parent,false);
        mContext = parent.getContext();
        return new ViewHolder(v);
    }

    /**
     * Holds the row's views, looked up once when the row is created; binding uses only the name
     * text and the load control.
     */
    class ViewHolder extends  RecyclerView.ViewHolder{
        private TextView tv_name;
        private ProgressBar progressBar;
        private TextView btn_load;
        private TextView tv_none;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_area_name);
            progressBar = itemView.findViewById(R.id.progress_bar_area);
            // btn_load is the tv_area_sync view, the control whose tap triggers the position
            // callback.
            btn_load = itemView.findViewById(R.id.tv_area_sync);
            tv_none = itemView.findViewById(R.id.tv_area_none);
        }
    }

    //对外提供点击接口
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }


    public void updateData(List<RegionEntity> data){
        this.regionList = data;
        // notifyDataSetChanged rebinds all rows, because no item-level change is worked out.
        notifyDataSetChanged();
    }
}
