/*
 * Lists TaskJflzFw records as numbered rows with a status label, and hands the tapped record
 * itself to the listener. It uses the item_task_lagd layout, which TaskLzgdAdapter also uses. The
 * status comes from taskState first, and only states other than 1 and 4 fall back to isTx, which
 * checks whether any field has been filled in. Rows are numbered in reverse list order, and a null
 * list shows no rows.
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
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;

import java.util.List;

public class TaskJflzAdapter extends RecyclerView.Adapter<TaskJflzAdapter.ViewHolder> {

    private List<TaskJflzFw> TaskJflzFws;

    private ItemClickListener mItemClickListener;

    private Context mContext;

    public TaskJflzAdapter(List<TaskJflzFw> TaskJflzFw,Context context) {
        this.TaskJflzFws = TaskJflzFw;
        this.mContext=context;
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
    private boolean hasMedia(TaskJflzFw item){
        return GalleryDbManager.getInstance(mContext).getMediaListSizeByGalleryIdFromDb(item.getId(),new StringBuffer())>0;
    }


    /**
     * Treats a record as filled in when any one of three checks passes, tested in order: a
     * non-zero jslx, a non-empty desc, or a non-empty sign. For example, jslx 0 with an empty desc
     * and a sign of "a" gives true.
     */
    private boolean isTx(TaskJflzFw item){
        if(item.getJslx()!=0)
            return true;
        if(!TextUtils.isEmpty(item.getDesc()))
            return true;
        if(!TextUtils.isEmpty(item.getSign()))
            return true;
        return false;
    }

    @Override
    public int getItemCount() {
        return TaskJflzFws == null ? 0 : TaskJflzFws.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TaskJflzAdapter.ViewHolder viewHolder, int i) {
        final TaskJflzFw fw = TaskJflzFws.get(i);
        // Records flagged by isNeedhc get red number text and the rest get dark grey. The colour
        // is reset on every bind so a recycled row does not keep the red.
        viewHolder.tv_fz_tbbh.setTextColor(fw.isNeedhc()?Color.RED: Color.parseColor("#333333"));
        // Numbers count down from the list size: with 5 records, index 0 reads 房屋5 and index 4
        // reads 房屋1.
        String str = "房屋"+(TaskJflzFws.size()-i) +"："+fw.getTbbh();
        viewHolder.tv_fz_tbbh.setText(str);

        switch (fw.getTaskState()) {
            case 1://已调查
                viewHolder.tv_fz_tx.setTextColor(0xFF2AA300);
                viewHolder.tv_fz_tx.setText("已调查");
                break;
                case 4://补充调查
                    viewHolder.tv_fz_tx.setTextColor(0xFF4287FF);
                    viewHolder.tv_fz_tx.setText("补充调查");
                    break;
                    default:
                        // Reached for any taskState other than 1 and 4; the label then reads 已填写
                        // or 未填写 depending on isTx.
                        if(isTx(fw)){
                            viewHolder.tv_fz_tx.setTextColor(Color.parseColor("#3a9efb"));
                            viewHolder.tv_fz_tx.setText("已填写");
                        }else {
                            viewHolder.tv_fz_tx.setTextColor(Color.parseColor("#666666"));
                            viewHolder.tv_fz_tx.setText("未填写");
                        }

        }


        // The click listener is attached only when one is set at bind time, so
        // setOnItemClickListener must be called before rows are bound for taps to reach it.
        if(mItemClickListener!=null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                mItemClickListener.onItemClick(fw);
                }
            });
        }
    }

    @NonNull
    @Override
    public TaskJflzAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_task_lagd, viewGroup, false);
        return new TaskJflzAdapter.ViewHolder(view);
    }

    public interface ItemClickListener {
        void onItemClick(TaskJflzFw fw);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }
}
