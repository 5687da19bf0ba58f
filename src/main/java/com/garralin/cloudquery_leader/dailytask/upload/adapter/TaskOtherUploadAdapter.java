/*
 * Binds a flat list of pending TaskPrj records to rows of item_task_upload, one row per record in
 * list order. getView reuses rows through ViewHolder and shows the tick icon only when the upload
 * type equals UploadActivity.WEI_UPLOAD. It fills the name, creation time and area according to
 * the record's subtype. Row taps go as positions to the listener set through
 * setOnItemClickLitener, and setPrjList swaps the list and type and then redraws.
 */
package com.garralin.cloudquery_leader.dailytask.upload.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.gallery.upload.UploadActivity;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 待上传项目列表适配器
 */

public class TaskOtherUploadAdapter extends BaseAdapter {

    /**
     * Backing list that getCount, getItem and getView read directly; it must be non-null once the
     * adapter is attached, since getCount calls size on it.
     */
    private List<TaskPrj> taskPrjs;
    /**
     * Pattern for every row's creation time, at minute precision in the device locale; one
     * instance is shared by all rows.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /**
     * Compared with UploadActivity.WEI_UPLOAD in getView to decide whether the tick icon is shown.
     */
    private int uploadType;

    public TaskOtherUploadAdapter(List<TaskPrj> taskPrjs, int uploadType) {
        this.taskPrjs = taskPrjs;
        this.uploadType = uploadType;
    }

    @Override
    public int getCount() {
        return taskPrjs.size();
    }

    @Override
    public Object getItem(int i) {
        return taskPrjs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Reuses the recycled row when one is given, so inflate and findViewById run only for new
     * rows. Every field is then rebound, because a reused row still shows the previous record's
     * values.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        Context context = viewGroup.getContext();
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_task_upload, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Visibility depends only on the adapter-wide upload type, while the blue or gray image
        // below follows each record's own select flag.
        viewHolder.sel_iv.setVisibility(uploadType == UploadActivity.WEI_UPLOAD ? View.VISIBLE : View.GONE);

        TaskPrj taskPrj = taskPrjs.get(position);
        if(taskPrj.isSelect()){
            viewHolder.sel_iv.setImageResource(R.drawable.icon_check_round_tick_blue);
        }else{
            viewHolder.sel_iv.setImageResource(R.drawable.icon_check_round_tick_gray);
        }

        // Name source by subtype: TaskXfjbPrj shows its code and TaskDczfPrj its project name, or
        // its address when the name is empty. TaskLzgdPrj and TaskJflzPrj show tbbh, or fwzl when
        // tbbh is empty, and any other TaskPrj shows its project name.
        if(taskPrj instanceof TaskXfjbPrj){
            TaskXfjbPrj taskXfjbPrj = (TaskXfjbPrj) taskPrj;
            viewHolder.name_tv.setText(StringUtil.getString(taskXfjbPrj.getCode(), ""));
        }else if(taskPrj instanceof TaskDczfPrj){
            viewHolder.name_tv.setText(StringUtil.getString(TextUtils.isEmpty(taskPrj.getPrjName()) ? ((TaskDczfPrj) taskPrj).getAddress(): taskPrj.getPrjName(), ""));
        }else if(taskPrj instanceof TaskLzgdPrj){
            TaskLzgdPrj taskLzgdPrj = (TaskLzgdPrj) taskPrj;
            viewHolder.name_tv.setText(StringUtil.getString(!TextUtils.isEmpty(taskLzgdPrj.getTbbh()) ? taskLzgdPrj.getTbbh() : taskLzgdPrj.getFwzl(), ""));
        }else if(taskPrj instanceof TaskJflzPrj){
            TaskJflzPrj taskJflzPrj = (TaskJflzPrj) taskPrj;
            viewHolder.name_tv.setText(StringUtil.getString(!TextUtils.isEmpty(taskJflzPrj.getTbbh()) ? taskJflzPrj.getTbbh() : taskJflzPrj.getFwzl(), ""));
        }else {
            viewHolder.name_tv.setText(StringUtil.getString(taskPrj.getPrjName(), ""));
        }

        // createTime is parsed as a long stamp. A non-numeric value makes parseLong throw, and
        // like an empty value it leaves the time blank instead of breaking the row.
        try {
            if (!TextUtils.isEmpty(taskPrj.getCreateTime())) {
                long timeStamp = Long.parseLong(taskPrj.getCreateTime());
                String createTime = TimeUtil.stampToDate(timeStamp, simpleDateFormat);
                viewHolder.time_tv.setText(createTime);
            } else {
                viewHolder.time_tv.setText("");
            }
        } catch (Exception e) {
            viewHolder.time_tv.setText("");
        }

        // TaskLzgdPrj and TaskJflzPrj areas are shown in 平方米, all other types in 亩.
        String unit = taskPrj instanceof TaskLzgdPrj || taskPrj instanceof TaskJflzPrj ? "平方米" : "亩";
        if(!TextUtils.isEmpty(taskPrj.getArea())){
            String mjString = "";
            // Square-metre areas are parsed and formatted with two decimals, so 1234.5 becomes
            // 1234.50 and 0.3 becomes 0.30; other areas are shown as stored text with the unit
            // appended.
            if(taskPrj instanceof TaskLzgdPrj || taskPrj instanceof TaskJflzPrj){
                // 面积单位平方米，保留两位小数
                NumberFormat nf = new DecimalFormat("##0.00");
                mjString = nf.format(StringUtil.getDouble(taskPrj.getArea(), 0.0)) + unit;
            }else{
                mjString = taskPrj.getArea() + unit;
            }
            viewHolder.mj_tv.setText(mjString);
        }else {
            viewHolder.mj_tv.setText("");
        }

        // A new listener is set on every bind so that the captured position matches the current
        // row; a recycled row would otherwise report its earlier position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnItemClickLitener!=null){
                    mOnItemClickLitener.onItemClick(position);
                }
            }
        });

        return view;
    }

    /**
     * Only one listener is kept and a later call replaces it; while none is set, taps are ignored.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener){
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    private OnItemClickLitener mOnItemClickLitener;
    public interface OnItemClickLitener{
        void onItemClick(int position);
    }

    /**
     * Holds the four child views, found once per inflated row and stored as the row's tag.
     */
    class ViewHolder {
        private ImageView sel_iv;
        private TextView name_tv;
        private TextView time_tv;
        private TextView mj_tv;

        public ViewHolder(View view) {
            this.sel_iv = view.findViewById(R.id.item_upload_task_sel_iv);
            this.name_tv = view.findViewById(R.id.item_upload_task_name);
            this.time_tv = view.findViewById(R.id.item_upload_task_time);
            this.mj_tv = view.findViewById(R.id.item_upload_task_mj);
        }
    }

    /**
     * Replaces the list reference and the upload type together, then calls notifyDataSetChanged so
     * the rows are redrawn with both.
     */
    public void setPrjList(List<TaskPrj> taskPrjs, int uploadType) {
        this.taskPrjs = taskPrjs;
        this.uploadType = uploadType;
        notifyDataSetChanged();
    }

}
