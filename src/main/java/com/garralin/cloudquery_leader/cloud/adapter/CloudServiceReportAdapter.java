/*
 * Binds CloudServiceReportBean records to a RecyclerView, each recycler_item_cloudservice_report
 * row showing a numbered label, a reformatted request time and a state label. onCreateViewHolder
 * inflates rows with the inflater built from the constructor's context, and onBindViewHolder fills
 * them, taking the blue2 color from that same context for the fallback state. updateData swaps the
 * whole list and redraws the rows through notifyDataSetChanged.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceReportBean;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloudServiceReportAdapter extends RecyclerView.Adapter<CloudServiceReportAdapter.ReportViewHolder> {

    private List<CloudServiceReportBean> listCloudService = new ArrayList<>();
    /**
     * Kept for the color resource lookup in onBindViewHolder.
     */
    private Context mContext;
    private LayoutInflater mInflater;

    public CloudServiceReportAdapter(Context context, List<CloudServiceReportBean> listCloudService) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.listCloudService = listCloudService;
    }


    @Override
    public int getItemCount() {
        // A null list, from the constructor or updateData, counts as empty, reporting 0 rows.
        return listCloudService != null ? listCloudService.size() : 0;
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, final int position) {
        // "NO." is prefixed to bh, so a bh of 12 shows "NO.12".
        holder.tv_num.setText("NO." + listCloudService.get(position).bh);
        String time = null;
        // requestTime is parsed with SDF_REQUESTTIME_DB and re-formatted with
        // SDF_REQUESTTIME_DISPLAY; a null requestTime, a null parse result or a ParseException all
        // leave time null, which StringUtil.getString is then given with an empty default.
        if (listCloudService.get(position).requestTime != null) {
            Date date;
            try {
                date = Constant.SDF_REQUESTTIME_DB.parse(listCloudService.get(position).requestTime);
                if (date != null)
                    time = Constant.SDF_REQUESTTIME_DISPLAY.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        holder.tv_time.setText(StringUtil.getString(time, ""));
        // State 1 and state 3 get different labels but the same literal color; any other value,
        // including 0 or unknown codes, falls to the third label in the blue2 resource color.
        if (listCloudService.get(position).state == 1) //完成
        {
            holder.tv_state.setText("完成");
            holder.tv_state.setTextColor(0xfff23030);
        } else if (listCloudService.get(position).state == 3) //未完成
        {
            holder.tv_state.setText("未完成");
            holder.tv_state.setTextColor(0xfff23030);
        } else //分析中
        {
            holder.tv_state.setText("分析中");
            holder.tv_state.setTextColor(mContext.getResources().getColor(R.color.blue2));
        }
        // Sets the background to 0, the fully transparent color int, on every bind.
        holder.tv_state.setBackgroundColor(0);
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.recycler_item_cloudservice_report, viewGroup, false);
        return new ReportViewHolder(view);
    }

    class ReportViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_item;
        TextView tv_num, tv_time, tv_state;

        public ReportViewHolder(View view) {
            super(view);
            ll_item = (LinearLayout) view.findViewById(R.id.item_cloudservice_layout);
            tv_num = (TextView) view.findViewById(R.id.item_cloudservice_num);
            tv_time = (TextView) view.findViewById(R.id.item_cloudservice_time);
            tv_state = (TextView) view.findViewById(R.id.item_cloudservice_state);
        }
    }

    /**
     * Replaces the list reference rather than copying it; a null list shows zero rows, and
     * notifyDataSetChanged rebinds every visible row.
     */
    public void updateData(List<CloudServiceReportBean> listCloudService) {
        this.listCloudService = listCloudService;
        notifyDataSetChanged();
    }

}
