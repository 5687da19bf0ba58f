/*
 * RecyclerView adapter for a multi-select list of enum filter values. Each row shows its value's
 * f_name and toggles its own selected flag when tapped.
 */
package com.garralin.cloudquery_leader.patrol.adapter;

import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;

public class TypeFilterAdapter extends CommomAdapter<SelectEnumDomain> {
    @Override
    public void bindData(final SelectEnumDomain data, SimpleHolder holder, final int position) {
        TextView tvValue = (TextView) holder.getView(R.id.tv_config_filter_value);
        tvValue.setText(data.getEnumDomain().f_name);
        tvValue.setSelected(data.isSel());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                data.setSel(!data.isSel());
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns zero while no data list has been set.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_config_filter_value_layout;
    }
}
