/*
 * Lists TaskLzgdTb records as numbered rows with a status label, using the item_task_lagd layout,
 * and passes the tapped record to the listener. The status is decided by a gallery database lookup
 * first: a record with any stored media reads 已调查. Otherwise isTx decides between 已填写 and 未填写. The
 * context given to the constructor is used only for that lookup.
 */
package com.garralin.cloudquery_leader.dailytask.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;

import java.util.List;

public class TaskLzgdAdapter extends RecyclerView.Adapter<TaskLzgdAdapter.ViewHolder> {

    private List<TaskLzgdTb> taskLzgdTbs;

    private ItemClickListener mItemClickListener;

    private Context mContext;

    public TaskLzgdAdapter(List<TaskLzgdTb> taskLzgdTb, Context context) {
        this.taskLzgdTbs = taskLzgdTb;
        this.mContext = context;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_fz_tbbh;

        TextView tv_fz_tx;

        TextView needhc;

        public ViewHolder(View itemView) {
            super(itemView);
            needhc = itemView.findViewById(R.id.needhc);
            tv_fz_tbbh = itemView.findViewById(R.id.tv_fz_tbbh);
            tv_fz_tx = itemView.findViewById(R.id.tv_fz_tx);
        }
    }

    /**
     * 根据id，去galleryDb查询是否已有媒体
     */
    private boolean hasMedia(TaskLzgdTb item) {
        // Counts the media stored under the record's id and treats any count above zero as having
        // media. A fresh StringBuffer is passed on each call and not read afterwards.
        return GalleryDbManager.getInstance(mContext).getMediaListSizeByGalleryIdFromDb(item.getId(), new StringBuffer()) > 0;
    }


    /**
     * Uses the same order of checks as TaskJflzAdapter: non-zero jslx, then non-empty desc, then
     * non-empty sign. The first match returns true.
     */
    private boolean isTx(TaskLzgdTb item) {
        if (item.getJslx() != 0) {
            return true;
        }
        if (!TextUtils.isEmpty(item.getDesc())) {
            return true;
        }
        return !TextUtils.isEmpty(item.getSign());
    }

    @Override
    public int getItemCount() {
        return taskLzgdTbs == null ? 0 : taskLzgdTbs.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TaskLzgdAdapter.ViewHolder viewHolder, int i) {
        final TaskLzgdTb taskLzgdTb = taskLzgdTbs.get(i);
        // Reset on every bind so a recycled row does not keep the red text from a record that
        // needed it.
        viewHolder.tv_fz_tbbh.setTextColor(taskLzgdTb.isNeedhc() ? Color.RED : Color.parseColor("#333333"));
        // Numbers count up from 1, so index 0 reads 房屋1, unlike the reversed numbering in
        // TaskJflzAdapter.
        String str = "房屋" + (i + 1) + "：" + taskLzgdTb.getTbbh();
        viewHolder.tv_fz_tbbh.setText(str);


        // Runs a database query each time a row is bound, so scrolling repeats the lookup for
        // every row that comes into view.
        if (hasMedia(taskLzgdTb)) {
            viewHolder.tv_fz_tx.setTextColor(Color.parseColor("#3CB371"));
            viewHolder.tv_fz_tx.setText("已调查");
        } else {
            if (isTx(taskLzgdTb)) {
                viewHolder.tv_fz_tx.setText("已填写");
                viewHolder.tv_fz_tx.setTextColor(Color.parseColor("#3a9efb"));
            } else {
                viewHolder.tv_fz_tx.setTextColor(Color.parseColor("#666666"));
                viewHolder.tv_fz_tx.setText("未填写");
            }

        }


        // The listener must be set before binding; rows bound while it is null get no click
        // handler until they are bound again.
        if (mItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(taskLzgdTb);
                }
            });
        }
    }

    @NonNull
    @Override
    public TaskLzgdAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_task_lagd, viewGroup, false);
        return new TaskLzgdAdapter.ViewHolder(view);
    }

    public interface ItemClickListener {
        void onItemClick(TaskLzgdTb taskLzgdTb);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }
}
