/*
 * Binds a group's values as plain toggles: each row shows the value name, marks it selected from
 * isSel, and a tap inverts isSel and rebinds just that row. Unlike ConfigFilterValueAdapter, it
 * shows every value and has no special entry or listener.
 */
package com.garralin.cloudquery_leader.configtask.adapter.autoui;

import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;

public class ConfigFilterValueAdapter0 extends CommomAdapter<SelectEnumDomain> {


    @Override
    public void bindData(final SelectEnumDomain data, SimpleHolder holder, final int position) {
        TextView value = (TextView) holder.getView(R.id.tv_config_filter_value);
        value.setText(data.getEnumDomain().f_name);
        value.setSelected(data.isSel());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                data.setSel(!data.isSel());
                // Rebinding the row re-reads isSel, so the selected look follows the model.
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_config_filter_value_layout;
    }
}
