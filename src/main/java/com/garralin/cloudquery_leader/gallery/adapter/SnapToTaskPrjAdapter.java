/*
 * Shows task projects with their name, assign time and area, and lets the user select at most one.
 * A click on a row flips that row's flag and clears every other flag in the adapter's data. It
 * then tells an optional listener the position and redraws all rows. The listener is called before
 * the redraw, so it already sees the new flags.
 */
package com.garralin.cloudquery_leader.gallery.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.regist.adapter.SimpleAdapter;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SnapToTaskPrjAdapter extends SimpleAdapter<TaskPrj> {

    private OnClickListener onClickListener;
    /**
     * One formatter per adapter, used on the main thread during binding. It formats in the
     * device's default time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    public void bindData(TaskPrj data, SimpleHolder holder, int position) {
        ImageView selectImg = (ImageView) holder.getView(R.id.select_img);
        RelativeLayout ly_item_prj_info = (RelativeLayout) holder.getView(R.id.ly_prj_info);

        // 项目
        ImageView iv = (ImageView) holder.getView(R.id.item_task_prj_iv); // 项目选中图标
        TextView tvName = (TextView) holder.getView(R.id.item_task_prj_name_tv); // 项目名
        TextView tvTime = (TextView) holder.getView(R.id.item_task_prj_time_tv); // 项目发起时间
        TextView tvArea = (TextView) holder.getView(R.id.item_task_prj_area_tv); // 项目区域

        selectImg.setSelected(data.isSelect());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<TaskPrj> taskPrjs = getDatas();
                for (int i = 0; i < taskPrjs.size(); i++) {
                    if (i == position) {
                        // Flipping instead of setting means a second tap on the selected project
                        // unselects it. For example, with A selected, tapping B gives B selected.
                        // Tapping B again leaves nothing selected.
                        data.setSelect(!data.isSelect());
                    } else {
                        taskPrjs.get(i).setSelect(false);
                    }
                }
                if (onClickListener != null) {
                    onClickListener.onSelect(position);
                }
                notifyDataSetChanged();
            }
        });

        // 给项目赋值
        tvName.setText(StringUtil.getString(data.getPrjName(), ""));
        // A missing or unparsable assign time falls back to 0, which is shown as blank instead of
        // the epoch date.
        long time = StringUtil.getLong(data.getAssignTime(), 0L);
        if (time == 0) {
            tvTime.setText("");
        } else {
            tvTime.setText(sdf.format(new Date(time)));
        }
        tvArea.setText(data.getArea());
    }

    @Override
    public int getLayout() {
        return R.layout.item_snap_task_prj_layout;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onSelect(int position);
    }
}
