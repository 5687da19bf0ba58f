/*
 * Binds a list of Gallery items to item_task_upload rows of a plain list, reusing rows through a
 * ViewHolder kept in each row's tag. Each row shows a check icon for the item's selected flag. The
 * icon is visible only when uploadType equals UploadActivity.WEI_UPLOAD. Rows for TaskJflzFw items
 * also show a name, a creation time and an area. Row clicks are passed by position to an optional
 * listener, and setPrjList swaps in a new list and type and redraws.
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
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.upload.UploadActivity;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TaskJflzUploadAdapter extends BaseAdapter {

    private OnItemClickLitener mOnItemClickLitener;
    /**
     * Compared against UploadActivity.WEI_UPLOAD to decide whether the selection icon is shown.
     */
    private int uploadType;//待上传、已上传
    private List<Gallery> taskPrjs = new ArrayList<>();
    /**
     * Shared by every row to turn creation timestamps into text through TimeUtil.stampToDate.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());//时间格式化

    /**
     * Stores the given list reference itself; a null list would make getCount throw.
     */
    public TaskJflzUploadAdapter(List<Gallery> taskPrjs, int uploadType) {
        this.taskPrjs = taskPrjs;
        this.uploadType = uploadType;
    }

    @Override
    public int getCount() {
        return taskPrjs.size();
    }

    @Override
    public Object getItem(int position) {
        return taskPrjs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Context context = parent.getContext();
        // Inflate only when no recycled row is offered; otherwise reuse the holder stored in the
        // tag and skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task_upload, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind because uploadType can change through setPrjList while rows are
        // recycled.
        viewHolder.sel_iv.setVisibility(uploadType == UploadActivity.WEI_UPLOAD ? View.VISIBLE : View.GONE);

        Gallery gallery = taskPrjs.get(position);
        //选择图标
        viewHolder.sel_iv.setImageResource(gallery.isSelected() ? R.drawable.icon_check_round_tick_blue : R.drawable.icon_check_round_tick_gray);

        // Only TaskJflzFw items update the name, time and area views; for other Gallery types
        // those views are left as they were.
        if (gallery instanceof TaskJflzFw) {
            TaskJflzFw fwItem = (TaskJflzFw) gallery;
            //图斑/房屋坐落
            if (!TextUtils.isEmpty(fwItem.getTbbh())) {
                // The tbbh value is shown when non-empty; otherwise fwzl is shown, with "" passed
                // to StringUtil.getString as the fallback.
                viewHolder.name_tv.setText(StringUtil.getString(fwItem.getTbbh(), ""));
            } else {
                viewHolder.name_tv.setText(StringUtil.getString(fwItem.getFwzl(), ""));
            }

            //时间
            if (!TextUtils.isEmpty(fwItem.getCreatTime())) {
                // creatTime is parsed as a long timestamp; a non-numeric value throws
                // NumberFormatException and the time is left blank.
                try {
                    long time = Long.parseLong(((TaskJflzFw) gallery).getCreatTime());
                    String stampToDate = TimeUtil.stampToDate(time, simpleDateFormat);
                    viewHolder.time_tv.setText(stampToDate);
                } catch (Exception e) {
                    viewHolder.time_tv.setText("");
                }
            } else {
                viewHolder.time_tv.setText("");
            }

            //面积
            if (fwItem.getFwmj() == 0) {
                viewHolder.mj_tv.setText("0" + "平方米");
            } else {
                //格式化小数，不足的补0
                NumberFormat nf = new DecimalFormat("##0.00");
                viewHolder.mj_tv.setText(nf.format(fwItem.getFwmj()) + "平方米");

            }
        }


        // A new listener is attached on each bind so the captured position matches the item the
        // recycled row now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(position);
                }
            }
        });

        return convertView;
    }


    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnItemClickLitener {
        void onItemClick(int position);
    }

    class ViewHolder {
        private ImageView sel_iv;
        private TextView name_tv;
        private TextView time_tv;
        private TextView mj_tv;

        public ViewHolder(View itemView) {
            sel_iv = itemView.findViewById(R.id.item_upload_task_sel_iv);
            name_tv = itemView.findViewById(R.id.item_upload_task_name);
            time_tv = itemView.findViewById(R.id.item_upload_task_time);
            mj_tv = itemView.findViewById(R.id.item_upload_task_mj);
        }
    }

    /**
     * Replaces both the list reference and the upload type, then redraws every visible row.
     */
    public void setPrjList(List<Gallery> prjList, int uploadType) {
        this.taskPrjs = prjList;
        this.uploadType = uploadType;
        notifyDataSetChanged();
    }
}
