/*
 * Variant of the filter group adapter that lists a group's values in a vertical list of
 * ConfigFilterValueAdapter0 rows instead of a grid. It shows the group alias as a header whose
 * arrow and list visibility follow the group's expand flag, and a header tap flips that flag and
 * rebinds the row. It needs no field definitions, adds no item decoration and offers no "more"
 * callback, so every value is shown and tapping one only toggles its selection.
 */
package com.garralin.cloudquery_leader.configtask.adapter.autoui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;

public class ConfigFilterAdapter0 extends CommomAdapter<FilterFieldEntity> {
    @Override
    public void bindData(final FilterFieldEntity data, SimpleHolder holder, final int position) {
        View ly_title = holder.getView(R.id.ly_title_filter);
        TextView title = (TextView) holder.getView(R.id.tv_title_filter);
        ImageView imageView = (ImageView) holder.getView(R.id.iv_title_filter);
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.item_config_filter_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.VERTICAL, false));

        title.setText(data.getGroupInfo().f_alias);

        int visibility;
        if (data.isExpand()) {
            imageView.setImageResource(R.drawable.arror_up);
            visibility = View.VISIBLE;
        } else {
            imageView.setImageResource(R.drawable.arror_down);
            visibility = View.GONE;
        }
        recyclerView.setVisibility(visibility);

        // A new value adapter is built on every bind, so the nested list always reflects the
        // values of the group bound to this row.
        CommomAdapter<SelectEnumDomain> adapter = new ConfigFilterValueAdapter0();
        adapter.setDatas(data.getValues());
        recyclerView.setAdapter(adapter);

        ly_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                data.setExpand(!data.isExpand());
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_config_filter_layout;
    }


}
