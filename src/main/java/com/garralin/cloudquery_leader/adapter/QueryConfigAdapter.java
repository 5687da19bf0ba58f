/*
 * Shows CloudAnalyseEntity items, each with its name and a select icon driven by isSel. A click
 * only reports the row position to the listener; this adapter never changes isSel itself, so the
 * icon changes only when the data is updated and rebound.
 */
package com.garralin.cloudquery_leader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.regist.adapter.SimpleAdapter;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;

import java.util.List;

/**
 * 分析类型列表，每行显示类型名称和是否选中，点击回调行号
 */
public class QueryConfigAdapter extends SimpleAdapter<CloudAnalyseEntity> {
    private OnItemClickListener onItemClickListener;

    public QueryConfigAdapter(List<CloudAnalyseEntity> typeList) {
        super();
        // The given list is installed immediately, so the adapter shows it without a separate
        // setDatas call.
        setDatas(typeList);
    }

    @Override
    public int getLayout() {
        return R.layout.item_cloud_analyse_list_layout;
    }

    @Override
    public void bindData(CloudAnalyseEntity data, final SimpleHolder holder, int position) {
        ImageView iv_select = holder.getView(R.id.iv_select);
        TextView tv_name = holder.getView(R.id.tv_name);
        tv_name.setText(data.analyseName);
        iv_select.setImageResource(data.isSel ? R.drawable.icon_select_yes : R.drawable.icon_select_no);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at click time, so it reflects the holder's current
                    // place; it can be NO_POSITION (-1) while the adapter is updating.
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
