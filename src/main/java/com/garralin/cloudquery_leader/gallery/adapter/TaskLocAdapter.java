/*
 * Shows task names as tappable labels where any number can be selected at once. Each tap flips the
 * flag on the caller's bean and redraws all rows. Each bound row gets a fixed 127 by 36 dp size
 * with a 10 dp top margin. Odd positions also get a 10 dp left margin. updateData swaps in a new
 * list and refreshes.
 */
package com.garralin.cloudquery_leader.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_leader.util.DensityUtil;

import java.util.List;

public class TaskLocAdapter extends RecyclerView.Adapter<TaskLocAdapter.LocHolder> {
    private Context mContext;
    private List<TaskNameBean> taskNames;


    public TaskLocAdapter(Context context,List<TaskNameBean> taskNames){
        this.mContext = context;
        this.taskNames =  taskNames;

    }


    @Override
    public int getItemCount() {
        return taskNames == null?0:taskNames.size();
    }

    @Override
    public void onBindViewHolder(LocHolder holder, final int position) {
        // Size and margins are set here on every bind, because the view is inflated with no parent
        // and so has no layout params from the XML.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 127),DensityUtil.dip2px(mContext, 36));

        //下面几个排位奇数靠右
        if (position % 2 != 0){
            // For example, position 3 gets 10 dp left and 10 dp top margins, while position 2 gets
            // only the 10 dp top margin.
            params.setMargins(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 10),0,0);
        }else {
            params.setMargins(0,DensityUtil.dip2px(mContext, 10),0,0);
        }
        holder.itemView.setLayoutParams(params);

        holder.itemTaskLocName.setSelected(taskNames.get(position).isSelect());
        holder.itemTaskLocName.setText(taskNames.get(position).getTaskName());
        holder.itemTaskLocName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike a single-choice list, other entries are left as they are, so several
                // names can be selected together.
                taskNames.get(position).setSelect(!taskNames.get(position).isSelect());
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public LocHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_task_loc_layout,null);
        return new LocHolder(view);
    }

    class LocHolder extends RecyclerView.ViewHolder {
        private TextView itemTaskLocName;
        public LocHolder(View itemView) {
            super(itemView);
            itemTaskLocName = itemView.findViewById(R.id.item_task_loc_name);
        }
    }

    public void updateData(List<TaskNameBean> taskNames){
        // The new list replaces the old reference; selection flags live on the new beans.
        this.taskNames = taskNames;
        notifyDataSetChanged();
    }
}
