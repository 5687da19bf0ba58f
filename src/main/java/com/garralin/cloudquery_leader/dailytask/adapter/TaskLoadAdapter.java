/*
 * Shows a mixed list of BizRoot entries, filling each row from whichever of two subtypes it is:
 * TaskBiz or LownerConfigInfo. Both paths set the name and a last-update line formatted from a
 * millisecond timestamp. The config path also chooses between the empty notice and the load
 * button, using a count picked by mode. Taps on the row and on the load button both report the
 * bound position through the same onItemClick callback, and updateData swaps the list and redraws
 * every row.
 */
package com.garralin.cloudquery_leader.dailytask.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TaskLoadAdapter extends RecyclerView.Adapter<TaskLoadAdapter.ViewHolder> {
    private List<BizRoot> bizList;

    private OnItemClickListener mOnItemClickListener;

    private StringBuffer strErr = new StringBuffer();

    /**
     * Set from the parent view in onCreateViewHolder, so it stays null until the first row is
     * created.
     */
    private Context mContext;

    /**
     * Static, so one formatter is shared by all instances; it renders the year, month and day in
     * the default time zone.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

    public TaskLoadAdapter(List<BizRoot> bizList) {
        this.bizList = bizList;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView item_updte, tv_none;
        private TextView btn_load;
        private TextView tv_name;
        private RecyclerView recycler_child;
        private TextView lastUpdateTimeTv;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.item_taskload_bizName);
            lastUpdateTimeTv = itemView.findViewById(R.id.item_taskload_lastUpdateTime);
            item_updte = itemView.findViewById(R.id.item_taskload_update);
            btn_load = itemView.findViewById(R.id.item_taskload_btn);
            tv_none = itemView.findViewById(R.id.item_task_none);
            recycler_child = itemView.findViewById(R.id.recycler_child);
        }

    }

    @Override
    public int getItemCount() {
        return bizList == null ? 0 : bizList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TaskLoadAdapter.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        // Rows whose entry is neither subtype skip both branches and keep whatever name and time
        // text the recycled view last showed.
        if (bizList.get(position) instanceof TaskBiz) {
            TaskBiz itemData = (TaskBiz) bizList.get(position);
            viewHolder.tv_name.setText(StringUtil.getString(itemData.getName(), ""));
            // Any load time of 0 or less shows the 暂无 text instead of a date.
            long loadTime = StringUtil.getLong(itemData.getLoadtime(), 0L);
            if (loadTime > 0) {
                viewHolder.lastUpdateTimeTv.setText("最新更新时间：" + sdf.format(new Date(loadTime)));
            } else {
                viewHolder.lastUpdateTimeTv.setText("最新更新时间：暂无");
            }
            viewHolder.tv_none.setVisibility(View.GONE);
            viewHolder.btn_load.setVisibility(View.VISIBLE);
        } else if (bizList.get(position) instanceof LownerConfigInfo) {
            LownerConfigInfo lownerConfigInfo = (LownerConfigInfo) bizList.get(position);
            viewHolder.tv_name.setText(StringUtil.getString(lownerConfigInfo.configTaskName, ""));
            long loadTime = lownerConfigInfo.loadtime;
            if (loadTime > 0) {
                viewHolder.lastUpdateTimeTv.setText("最新更新时间：" + sdf.format(new Date(loadTime)));
            } else {
                viewHolder.lastUpdateTimeTv.setText("最新更新时间：暂无");
            }
            int given = 0;
            // Mode 2 uses totolTuben and every other mode uses myTuban. For example, mode 2 with
            // totolTuben 0 shows tv_none even when myTuban is 5.
            if (lownerConfigInfo.mode==2){
                given = lownerConfigInfo.totolTuben;
            }else {
                given = lownerConfigInfo.myTuban;
            }
            if (given == 0) {
                viewHolder.tv_none.setVisibility(View.VISIBLE);
                viewHolder.btn_load.setVisibility(View.GONE);
            } else {
                viewHolder.tv_none.setVisibility(View.GONE);
                viewHolder.btn_load.setVisibility(View.VISIBLE);
            }
        }

        // Runs after both branches, so the button text is reset on every bind and the button ends
        // up GONE for every row whatever the branch chose; tv_none keeps the branch's setting.
        viewHolder.btn_load.setText("全量同步");
        viewHolder.btn_load.setVisibility(View.GONE);

        // The row and the button share one callback, so the listener cannot tell from the index
        // alone which of them was tapped.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });

        viewHolder.btn_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public TaskLoadAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_task_load, viewGroup, false);
        mContext = viewGroup.getContext();
        return new ViewHolder(view);
    }


    public interface OnItemClickListener {
        void onItemClick(int index);

        void onChildItemClick(TaskBiz biz, TaskPrj prj);
    }

    // Item点击监听
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Replaces the list reference rather than copying it, then notifyDataSetChanged rebinds every
     * visible row.
     */
    public void updateData(List<BizRoot> dataList) {
        this.bizList = dataList;
        notifyDataSetChanged();
    }

}
