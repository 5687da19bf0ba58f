/*
 * Shows the RadioBean options of one TaskField as a single-choice list. A click marks only the
 * clicked bean selected, rebinds every row from those flags and reports the TaskField, bean and
 * position to OnRadioClickListener. setClickAble(false) makes clicks do nothing.
 */
package com.garralin.cloudquery_leader.configtask.adapter.autoui;

import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.RadioBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;

public class RadioAdapter extends CommomAdapter<RadioBean> {

    /**
     * When false, clicks neither change the selection nor notify the listener.
     */
    private boolean clickAble = true;
    private OnRadioClickListener onRadioClickListener;
    private TaskField taskField;
    public RadioAdapter(TaskField taskField) {
        this.taskField = taskField;
    }

    @Override
    public int getLayout(int type) {
        return R.layout.item_gw_radiogroup;
    }

    @Override
    public void bindData(final RadioBean data, SimpleHolder holder, final int position) {
        View radio = holder.getView(R.id.radio);
        TextView name = (TextView)holder.getView(R.id.name);
        radio.setSelected(data.isSelect);
        name.setText(data.name);

        radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickAble){
                    return;
                }
                // Every bean is cleared except the clicked one; notifyDataSetChanged then redraws
                // all radios from their isSelect flags.
                for (RadioBean r : datas){
                    r.isSelect = r == data;
                    v.setSelected(r == data);
                }
                notifyDataSetChanged();
                if (onRadioClickListener != null){
                    onRadioClickListener.onClick(taskField,data, position);
                }
            }
        });
    }

    public void setClickAble(boolean clickAble) {
        this.clickAble = clickAble;
    }

    public void setOnRadioClickListener(OnRadioClickListener onRadioClickListener) {
        this.onRadioClickListener = onRadioClickListener;
    }

    public interface OnRadioClickListener {
        void onClick(TaskField taskField, RadioBean data, int position);
    }
}
