/*
 * Binds each LownerConfigInfo to a row of item_task_biz_layout, showing its configTaskName, two
 * counters and a fixed icon, and forwards row taps to a listener. CommomAdapter asks getLayout for
 * the row layout and calls bindData for each row. The listener field is read only at click time,
 * so setOnItemClickListener may be called before or after rows are bound. Of the layout's six
 * counter sections, only the all and submit sections are shown.
 */
package com.garralin.cloudquery_leader.configtask.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;

public class LownerConfigAdapter extends CommomAdapter<LownerConfigInfo> {

    /**
     * Null until setOnItemClickListener is called; taps are ignored while it is null.
     */
    private LownerConfigAdapter.OnItemClickListener onItemClickListener;


    @Override
    public void bindData(final LownerConfigInfo data, SimpleHolder holder, final int position) {
        TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
        TextView tvType = (TextView) holder.getView(R.id.tv_type);
        ImageView ivIcon = (ImageView) holder.getView(R.id.iv_icon);

        View allView = holder.getView(R.id.all_view);
        TextView tv_num_all = (TextView) holder.getView(R.id.tv_num_all);
        TextView btn_all = (TextView) holder.getView(R.id.btn_all);

        View xfView = holder.getView(R.id.xf_view);
        TextView tv_num_xf = (TextView) holder.getView(R.id.tv_num_xf);
        TextView btn_xf = (TextView) holder.getView(R.id.btn_xf);

        View submitView = holder.getView(R.id.submit_view);
        TextView tv_num_submit = (TextView) holder.getView(R.id.tv_num_submit);
        TextView btn_submit = (TextView) holder.getView(R.id.btn_submit);

        View wttzView = holder.getView(R.id.wttz_view);
        TextView tv_num_wttz = (TextView) holder.getView(R.id.tv_num_wttz);
        TextView btn_wttz = (TextView) holder.getView(R.id.btn_wttz);

        View newView = holder.getView(R.id.new_view);
        TextView tv_num_new = (TextView) holder.getView(R.id.tv_num_new);
        TextView btn_new = (TextView) holder.getView(R.id.btn_new);

        View mytaskView = holder.getView(R.id.mytask_view);
        TextView tv_num_mytask = (TextView) holder.getView(R.id.tv_num_mytask);
        TextView btn_mytask = (TextView) holder.getView(R.id.btn_mytask);

        ImageView iv_new = (ImageView) holder.getView(R.id.iv_new);
        TextView tv_new = (TextView) holder.getView(R.id.tv_new);


        // Visibility is set on every bind, not left to the layout's defaults, so each row shows
        // exactly the all and submit sections and hides the other four.
        allView.setVisibility(View.VISIBLE);
        submitView.setVisibility(View.VISIBLE);

        xfView.setVisibility(View.GONE);
        wttzView.setVisibility(View.GONE);
        newView.setVisibility(View.GONE);
        mytaskView.setVisibility(View.GONE);


        tvTitle.setText(data.configTaskName);

        // Concatenating with "" makes a String; passing the int directly would pick
        // TextView.setText(int), which treats the number as a string resource id.
        tv_num_submit.setText("" + data.updatedTuben);
        tv_num_all.setText("" + data.totolTuben);

        tv_new.setVisibility(View.GONE);
        // Every row loads the same drawable; the error option falls back to icon_biz_default if
        // that load fails.
        Glide.with(holder.itemView)
                .load(R.drawable.icon_ybrw)
                .apply(new RequestOptions().error(R.drawable.icon_biz_default))
                .into(ivIcon);

        // The anonymous listener captures this row's data and its bind-time position, and replaces
        // any listener left on a recycled item view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(data, position);
                }
            }
        });

    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_task_biz_layout;
    }

    public void setOnItemClickListener(LownerConfigAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {

        void onItemClick(LownerConfigInfo parcelInfo, int pos);
    }

}
