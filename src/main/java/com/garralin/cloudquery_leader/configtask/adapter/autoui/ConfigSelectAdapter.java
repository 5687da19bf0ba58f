/*
 * Binds a flat list of SelectBean items whose selected look follows isSelect. The type passed in
 * sets how a tap behaves: 0 makes the list single-choice and reports the chosen item and position
 * to the listener, and any other value toggles each item on its own without a callback.
 */
package com.garralin.cloudquery_leader.configtask.adapter.autoui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;

public class ConfigSelectAdapter extends CommomAdapter<SelectBean> {

    private int type;

    public ConfigSelectAdapter(int type){
        this.type=type;
    }

    @Override
    public void bindData(final SelectBean data, SimpleHolder holder, final int position) {
        final LinearLayout select=(LinearLayout) holder.getView(R.id.select);
        ImageView ivSelect = (ImageView) holder.getView(R.id.iv_select);
        TextView name=(TextView)holder.getView(R.id.tv_name);

        select.setSelected(data.isSelect);
        name.setText(data.name);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // type 0: single selection
                if(type==0){
                    // Each bean's flag is set to whether it is the tapped one, so only the tapped
                    // item stays selected; notifyDataSetChanged then redraws every row from the
                    // flags.
                    for(SelectBean bean:datas){
                        select.setSelected(bean==data);
                        bean.isSelect=(bean==data);
                    }
                    notifyDataSetChanged();
                    if(selectListener!=null){
                        selectListener.onSelect(data,position);
                    }
                }else{
                    // Multi-choice toggle; no listener call is made here.
                    data.isSelect=!data.isSelect;
                    notifyDataSetChanged();
                }


            }
        });
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_config_select_layout;
    }

    private OnSelectListener selectListener;

    public void setSelectListener(OnSelectListener listener){
        this.selectListener=listener;
    }

    public interface OnSelectListener{
        void onSelect(SelectBean data, int position);
    }
}
