/*
 * RecyclerView adapter for cloud error records. Each row shows the solve status in 【】 brackets,
 * the error type, and the creation time converted from the server's date format to the display
 * format. Tapping a row reports its position to an optional listener.
 */
package com.garralin.cloudquery_leader.help.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.help.bean.CloudErrorEntity;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class CloudErrorAdapter extends RecyclerView.Adapter<CloudErrorAdapter.ViewHolder> {
    private OnItemClickListener mOnItemClickListener;
    private List<CloudErrorEntity> cloudErrorEntityList;

    public CloudErrorAdapter(List<CloudErrorEntity> cloudErrorEntityList) {
        this.cloudErrorEntityList = cloudErrorEntityList;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return cloudErrorEntityList == null ? 0 : cloudErrorEntityList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CloudErrorAdapter.ViewHolder holder, final int position) {
        // Only status 1 displays as solved. Every other value, including 0 and negative values,
        // displays as unsolved.
        String caseText = cloudErrorEntityList.get(position).getSolveStatus() == 1 ? "已解决" : "未解决";
        holder.tv_solvecase.setText("【" + caseText + "】");
        holder.tv_errortype.setText(cloudErrorEntityList.get(position).getErrorType());
        String time = "";
        try {
            // If the stored time cannot be parsed, the exception is only printed and the row shows
            // a blank time.
            Date tempDate = Constant.SDF_CLOUD_ERROR_SERVER.parse(StringUtil.getString(cloudErrorEntityList.get(position).getCreateTime(), ""));
            if (tempDate != null) time = Constant.SDF_CLOUD_ERROR_DISPLAY.format(tempDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.tv_time.setText(StringUtil.getString(time, ""));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when the row was bound.
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public CloudErrorAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_error_record, parent, false);
        return new ViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_solvecase, tv_errortype, tv_time;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_solvecase = itemView.findViewById(R.id.item_cloud_error_tv_solve);
            tv_errortype = itemView.findViewById(R.id.item_cloud_error_tv_type);
            tv_time = itemView.findViewById(R.id.item_cloud_error_tv_time);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }
}
