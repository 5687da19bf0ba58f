/*
 * Binds a list of Task objects into RecyclerView rows. Each row shows the task's display name, its
 * last submit date, its figure counts, a start–end date range, a requirement text that can be
 * collapsed and the figures for one matched area. onBindViewHolder reads everything from the Task
 * at the bound position. The requirement's expand or collapse state is stored on the Task itself,
 * so refreshExpandView reapplies it on every bind and a toggle survives row recycling. Row and
 * area taps go to the one OnTaskClickListener, which may be null; taps then do nothing. updateData
 * swaps the whole list and rebinds every row.
 */
package com.garralin.cloudquery_leader.wyjz.adapter;

import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.wyjz.bean.Task;
import com.garralin.cloudquery_leader.wyjz.bean.TaskAreaEntity;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.ViewHolder> {
    /**
     * May be null; getItemCount then reports zero, so onBindViewHolder is never reached with a
     * null list.
     */
    private List<Task> mTaskList;
    private OnTaskClickListener mOnTaskClickListener;
    /**
     * sourceSdf parses start and end strings in year-month-day hour:minute:second form, and
     * destSdf rewrites them as eight digits with no separators.
     */
    private static final SimpleDateFormat sourceSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat destSdf = new SimpleDateFormat("yyyyMMdd");
    /**
     * Used only for the submit time, which is read as epoch milliseconds and shown as
     * year/month/day.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    // 下发要求文本最大行数（折叠时最大显示行数）
    private static final int Requirement_Maxline = 1;

    /**
     * Keeps the caller's list reference as given; changes made to it reach the screen only through
     * updateData or a notify call.
     */
    public TaskAdapter(List<Task> taskList) {
        mTaskList = taskList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets the row root get its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // There is no bounds check; RecyclerView only binds positions below getItemCount.
        Task task = mTaskList.get(position);
        // 任务名称
        holder.tv_taskName.setText(WyjzUtil.getLayerTypeNameByCode(holder.itemView.getContext(), task.getCode()));

        // StringUtil.getLong is given 0 as its fallback, and any result that is not positive shows
        // 暂无 instead of a date.
        long lastUploadTime = StringUtil.getLong(task.getSubmitTime(), 0);
        if (lastUploadTime > 0) {
            holder.tv_submitTime.setText(sdf.format(new Date(lastUploadTime)));
        } else {
            holder.tv_submitTime.setText("暂无");
        }

        // 总图斑数
        String totalNumText = String.format(Locale.getDefault(), "共%d个图斑，已调查%d个", task.getMyTotalNum(), task.getMyYjzNum());
        holder.tv_task_totalNum.setText(totalNumText);
        // 起止时间
        String startTimeText = "";
        // A blank start time leaves the text empty. A parse failure is logged and swallowed, so
        // the row still renders with that side empty.
        if (!TextUtils.isEmpty(task.getStartTime())) {
            try {
                Date startTime = sourceSdf.parse(task.getStartTime());
                startTimeText = destSdf.format(startTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String endTimeText = "";
        if (!TextUtils.isEmpty(task.getEndTime())) {
            try {
                Date endTime = sourceSdf.parse(task.getEndTime());
                endTimeText = destSdf.format(endTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // With both times missing the label reads 起止时间（ — ）; with both present each side is an
        // eight-digit date.
        holder.tv_startendTime.setText("起止时间（" + startTimeText + " — " + endTimeText + "）");
        // 下发要求
        if (TextUtils.isEmpty(task.getTaskRequirement())) {
            holder.tv_requirement.setVisibility(View.GONE);
            holder.expandView.setVisibility(View.GONE);
        } else {
            holder.tv_requirement.setVisibility(View.VISIBLE);
            holder.tv_requirement.setText(task.getTaskRequirement());
            // The current expand state is applied first, so the line check below measures the text
            // in the mode it will actually be drawn in. In collapsed mode the text is forced to
            // one line, so the control can then appear only if that line reports ellipsized
            // characters.
            refreshExpandView(holder, task);
            // 判断文本是否过行，以决定是否显示展开控件
            final Layout layout = holder.tv_requirement.getLayout();
            // getLayout is null until the TextView has been laid out, so the check is deferred to
            // just before the next draw.
            if (layout == null) {
                final ViewTreeObserver observer = holder.tv_requirement.getViewTreeObserver();
                if (observer.isAlive()) {
                    observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            Layout layout = holder.tv_requirement.getLayout();
                            if (layout != null) {
                                int line = layout.getLineCount();
                                // line - 1 indexes the last line. With Requirement_Maxline at 1,
                                // any wrapping or any ellipsized tail shows the expand control.
                                if (line > Requirement_Maxline || layout.getEllipsisCount(line - 1) > 0) {
                                    holder.expandView.setVisibility(View.VISIBLE);
                                } else {
                                    holder.expandView.setVisibility(View.GONE);
                                }
                            } else {
                                holder.expandView.setVisibility(View.GONE);
                            }
                            // The listener removes itself through a freshly fetched observer so it
                            // runs once per bind. Any error is only logged, and returning true
                            // lets the draw go ahead.
                            try {
                                holder.tv_requirement.getViewTreeObserver().removeOnPreDrawListener(this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    });
                }
            } else {
                // This path is taken when a layout already exists, for example on a recycled row,
                // and the same rule is applied at once.
                int line = layout.getLineCount();
                if (line > Requirement_Maxline || layout.getEllipsisCount(line - 1) > 0) {
                    holder.expandView.setVisibility(View.VISIBLE);
                } else {
                    holder.expandView.setVisibility(View.GONE);
                }
            }
        }

        // 辖区信息
        TaskAreaEntity curArea = null;
        // The first entry whose area code equals the task's current area code wins and ends the
        // scan. If the current code is empty, nothing matches.
        if (task.getTaskAreaMissionList() != null && task.getTaskAreaMissionList().size() > 0) {
            for (TaskAreaEntity taskArea : task.getTaskAreaMissionList()) {
                if (!TextUtils.isEmpty(task.getCurAreaCode())&& taskArea.getAreaCode().equals(task.getCurAreaCode())){
                    holder.iv_area.setVisibility(View.VISIBLE);
                    holder.tv_areaName.setText(WyjzUtil.getAreaShowName(taskArea));
                    holder.tv_myNum.setText(taskArea.getMyNum()+"");
                    holder.tv_wjzNum.setText(taskArea.getMyWjzNum()+"");
                    holder.tv_yjzNum.setText(taskArea.getMyYjzNum()+"");
                    curArea = taskArea;
                    break;
                }
            }

            // No match and an empty or null list give the same fallback row: a hidden icon, 暂无,
            // and zeros for all three counts.
            if (curArea == null){
                    holder.iv_area.setVisibility(View.GONE);
                    holder.tv_areaName.setText("暂无");
                    holder.tv_myNum.setText("0");
                    holder.tv_wjzNum.setText("0");
                    holder.tv_yjzNum.setText("0");
            }

        } else {
            holder.iv_area.setVisibility(View.GONE);

            holder.tv_areaName.setText("暂无");
            holder.tv_myNum.setText("0");
            holder.tv_wjzNum.setText("0");
            holder.tv_yjzNum.setText("0");
        }

        // 展开控件点击事件
        holder.expandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (task.getExpandState()) {
                    case EXPAND:
                        task.setExpandState(Task.ExpandState.COLLAPSE);
                        break;
                    case COLLAPSE:
                        task.setExpandState(Task.ExpandState.EXPAND);
                        break;
                    default:
                        return;
                }
                refreshExpandView(holder, task);
            }
        });
        // item点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTaskClickListener != null) {
                    // Reports the adapter position this row was bound with.
                    mOnTaskClickListener.onItemClick(position);
                }
            }
        });
        // item区域点击事件
        final TaskAreaEntity shownArea = curArea;
        holder.areaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the entry matched for display above, or the first entry when none matched.
                // Nothing fires when the list is empty.
                if (task.getTaskAreaMissionList() != null && task.getTaskAreaMissionList().size() != 0){
                if (mOnTaskClickListener != null) {
                    mOnTaskClickListener.onAreaClick(position, shownArea != null ? shownArea : task.getTaskAreaMissionList().get(0));
                }}
            }
        });
    }

    /**
     * EXPAND lets the requirement wrap and shows 收起 with an up arrow; COLLAPSE forces one line and
     * shows 展开 with a down arrow; any other state leaves the views as they are.
     */
    private void refreshExpandView(ViewHolder holder, Task task) {
        switch (task.getExpandState()) {
            case EXPAND:
                holder.tv_requirement.setSingleLine(false);
                holder.tv_expand.setText("收起");
                holder.iv_expand.setImageResource(R.drawable.v_arrow_up_blue_mini);
                break;
            case COLLAPSE:
                holder.tv_requirement.setSingleLine(true);
                holder.tv_expand.setText("展开");
                holder.iv_expand.setImageResource(R.drawable.v_arrow_down_blue_mini);
                break;
            default:
                return;
        }
    }

    @Override
    public int getItemCount() {
        // Null-safe, so a null list gives an empty RecyclerView rather than an exception.
        return mTaskList == null ? 0 : mTaskList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it follows the slot and not the Task.
        return position;
    }

    public void setOnTaskClickListener(OnTaskClickListener onTaskClickListener) {
        mOnTaskClickListener = onTaskClickListener;
    }

    /**
     * Expand states survive a refresh only for Task objects carried over into the new list, since
     * the state lives on the Task.
     */
    public void updateData(List<Task> taskList) {
        mTaskList = taskList;
        notifyDataSetChanged();
    }

    /**
     * Caches the view lookups once per inflated row, so binding does no findViewById calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_taskName;
        TextView tv_task_totalNum;
        TextView tv_submitTime;
        TextView tv_startendTime;
        TextView tv_requirement;
        View expandView;
        TextView tv_expand;
        ImageView iv_expand;

        //区域信息
        View areaView;
        TextView tv_areaName;
        ImageView iv_area;
        TextView tv_myNum;
        TextView tv_yjzNum;
        TextView tv_wjzNum;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_taskName = itemView.findViewById(R.id.item_task_name);
            tv_task_totalNum = itemView.findViewById(R.id.item_task_totalnum_tv);
            tv_submitTime = itemView.findViewById(R.id.item_task_submitTime);
            tv_startendTime = itemView.findViewById(R.id.item_task_startendTime_tv);
            tv_requirement = itemView.findViewById(R.id.item_task_requirement_tv);
            expandView = itemView.findViewById(R.id.item_task_expand);
            tv_expand = itemView.findViewById(R.id.item_task_expand_tv);
            iv_expand = itemView.findViewById(R.id.item_task_expand_iv);

            areaView = itemView.findViewById(R.id.item_task_area);
            tv_areaName = itemView.findViewById(R.id.item_task_tv_areaName);
            iv_area = itemView.findViewById(R.id.item_task_iv_area);
            tv_myNum = itemView.findViewById(R.id.item_task_tv_myNum);
            tv_yjzNum = itemView.findViewById(R.id.item_task_tv_yjzNum);
            tv_wjzNum = itemView.findViewById(R.id.item_task_tv_wjzNum);
        }
    }

    /**
     * onItemClick receives the bound position; onAreaClick also receives the area entry chosen as
     * described in the area click handler.
     */
    public interface OnTaskClickListener {
        void onItemClick(int position);
        void onAreaClick(int position, TaskAreaEntity taskAreaEntity);
    }
}
