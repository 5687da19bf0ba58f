/*
 * Shows configuration items as labels that can be toggled. Tapping a label flips that item's
 * isSelected flag and redraws the row, so the chosen filters are kept on the data objects
 * themselves.
 */
package com.garralin.cloudquery_leader.iquery.adapter;

import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;

/**
 * @Description iquery 业务字段筛选
 */
public class IQueryBizFilterAdapter extends CommomAdapter<LownerConfigInfo> {

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_config_filter_value_layout;
    }

    @Override
    public void bindData(LownerConfigInfo data, SimpleHolder holder, int position) {
        TextView mLabel = (TextView) holder.getView(R.id.tv_config_filter_value);
        mLabel.setText(data.configTaskName);
        // The selected state lets the label's layout style chosen items differently.
        mLabel.setSelected(data.isSelected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.isSelected = !data.isSelected;
                // Uses the position captured when the row was bound to refresh only this row.
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        return datas == null ? 0 : datas.size();
    }
}
