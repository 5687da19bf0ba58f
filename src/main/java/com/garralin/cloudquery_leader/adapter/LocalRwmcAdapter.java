/*
 * Binds BizRoot items to item_popup rows, each showing a name and a check mark when the item is
 * selected. A row click makes that item the only selected one, redraws the list and reports the
 * item to the listener. Selection is stored in each item's selected flag rather than in the
 * adapter, so it survives rebinding and is visible to whoever owns the list.
 */
package com.garralin.cloudquery_leader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.regist.adapter.SimpleAdapter;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;

/**
 * 任务名称列表，点击的一项标为选中并回调
 */
public class LocalRwmcAdapter extends SimpleAdapter<BizRoot> {
    private OnItemClickListener onItemClickListener;

    public LocalRwmcAdapter() {
        super();
    }

    @Override
    public int getLayout() {
        return R.layout.item_popup;
    }

    @Override
    public void bindData(final BizRoot data, SimpleHolder holder, int position) {
        TextView tv_name = holder.getView(R.id.tv_name);
        ImageView iv_choice = holder.getView(R.id.iv_choice);
        // Names come from LownerConfigInfo or TaskBiz; any other BizRoot subtype shows an empty
        // name.
        String name = "";
        if (data instanceof LownerConfigInfo) {
            name = ((LownerConfigInfo) data).configTaskName;
        } else if (data instanceof TaskBiz) {
            name = ((TaskBiz) data).getName();
        }
        tv_name.setText(name);
        iv_choice.setVisibility(data.selected ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares by identity, so only the tapped object stays selected; for example,
                // tapping the second of three rows leaves false, true, false.
                for (BizRoot bizRoot : getDatas()) {
                    bizRoot.selected = bizRoot == data;
                }
                // A full refresh is needed so the row checked before hides its check mark.
                notifyDataSetChanged();
                // The listener is optional and is checked at click time, so it can be set after
                // binding.
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(data);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(BizRoot bizRoot);
    }
}
