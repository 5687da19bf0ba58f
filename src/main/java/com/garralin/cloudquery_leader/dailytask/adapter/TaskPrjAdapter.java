/*
 * Lists TaskPrj projects with a name, an assignment time, a surveyed-of-total count and a coloured
 * state label. There are two tap targets with two callbacks: the whole row reports onItemClick,
 * while the inner project info area reports onItemProInfoClick with the same position. Both
 * callbacks go through one optional listener, and taps with no listener do nothing. A null list
 * shows no rows.
 */
package com.garralin.cloudquery_leader.dailytask.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TaskPrjAdapter extends RecyclerView.Adapter<TaskPrjAdapter.ViewHolder> {

    private List<TaskPrj> prjList;

    private OnItemClickListener mOnItemClickListener;

    /**
     * A per-instance formatter with minute precision in the default time zone, used only for the
     * assignment time.
     */
    private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public TaskPrjAdapter(List<TaskPrj> data) {
        prjList = data;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv;

        TextView tv_name;
        TextView tv_time;
        TextView tv_area;
        TextView tv_num;
        TextView tv_state;

        View ly_prj_info;

        public ViewHolder(View itemView) {
            super(itemView);
            ly_prj_info = itemView.findViewById(R.id.ly_prj_info);
            iv = itemView.findViewById(R.id.item_task_prj_iv);
            tv_name = itemView.findViewById(R.id.item_task_prj_name_tv);
            tv_time = itemView.findViewById(R.id.item_task_prj_time_tv);
            tv_area = itemView.findViewById(R.id.item_task_prj_area_tv);
            tv_num = itemView.findViewById(R.id.item_task_prj_num_tv);
            tv_state = itemView.findViewById(R.id.item_task_prj_state_tv);
        }

    }

    @Override
    public int getItemCount() {
        return prjList == null ? 0 : prjList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TaskPrjAdapter.ViewHolder viewHolder, final int position) {
        TaskPrj itemData = prjList.get(position);

        viewHolder.tv_name.setText(StringUtil.getString(itemData.getPrjName(),""));
        // An assignment time of 0 leaves the time text empty; any other value is read as epoch
        // milliseconds.
        long time=StringUtil.getLong(itemData.getAssignTime(),0L);
        if(time==0){
            viewHolder.tv_time.setText("");
        }else {
            String timestr=sdf.format(new Date(time));
            viewHolder.tv_time.setText(timestr);
        }
        // The area text is still set, but the view is hidden right after, so it never shows.
        viewHolder.tv_area.setText(itemData.getArea());
        viewHolder.tv_area.setVisibility(View.GONE);
        // The surveyed count is the total minus the unsurveyed count, so tbNum 10 and tbNumWdc 3
        // give (已调查7/全部10).
        viewHolder.tv_num.setText("(已调查"+(itemData.getTbNum()-itemData.getTbNumWdc())+"/全部"+itemData.getTbNum()+")");
        viewHolder.tv_num.setVisibility(View.VISIBLE);
        viewHolder.tv_state.setText(TaskPrj.getStateStr(itemData.getState()));
        // State 1 is blue, state 2 is green, and every other value, including 0 and negatives, is
        // red.
        switch (itemData.getState()){
            case 1:
                viewHolder.tv_state.setTextColor(0xFF4287FF);//蓝色
                break;
            case 2:
                viewHolder.tv_state.setTextColor(0xFF2AA300);//绿色
                break;
            default:
                viewHolder.tv_state.setTextColor(0xFFFF5858);//红色
                break;
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
        // Because the info area is a clickable child, taps on it are handled there and reach
        // onItemProInfoClick instead of onItemClick.
        viewHolder.ly_prj_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemProInfoClick(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public TaskPrjAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_task_prj_layout, viewGroup, false);

        return new TaskPrjAdapter.ViewHolder(view);
    }

    /**
     * The interface has two methods, so every listener must handle both the row tap and the info
     * tap.
     */
    public interface OnItemClickListener {
        void onItemClick(int index);
        void onItemProInfoClick(int index);
    }

    // Item点击监听
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
