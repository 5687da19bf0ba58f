/*
 * Binds the values of one filter group, showing each value's name with its selected state, and
 * caps the list at four rows. A tap on the entry whose name equals a fixed label is reported
 * through onMoreClicked; any other tap toggles selection and rebinds that row.
 */
package com.garralin.cloudquery_leader.configtask.adapter.autoui;

import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;

import java.util.List;

public class ConfigFilterValueAdapter extends CommomAdapter<SelectEnumDomain> {

    private OnItemClickListener onItemClickListener;
    /**
     * Dictionary level of the owning field, fixed at construction and used only to choose how a
     * tap changes selection.
     */
    private int fieldDicLevel;

    public ConfigFilterValueAdapter(int fieldDicLevel) {
        this.fieldDicLevel = fieldDicLevel;
    }

    @Override
    public void bindData(final SelectEnumDomain data, SimpleHolder holder, final int position) {
        TextView value = (TextView) holder.getView(R.id.tv_config_filter_value);
        value.setText(data.getEnumDomain().f_name);
        value.setSelected(data.isSel());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(data.getEnumDomain().f_name.equals("\u67e5\u770b\u66f4\u591a")){
                    if(onItemClickListener!=null){
                        onItemClickListener.onMoreClicked();
                    }
                }else{
                    // Only level 1 uses setSel; every other level, including 0 when no field
                    // definition matched, uses setTreeSel with the inverse of isSel.
                    if(fieldDicLevel == 0 || fieldDicLevel != 1){
                        data.setTreeSel(!data.isSel());
                    }else{
                        data.setSel(!data.isSel());
                    }
                    notifyItemChanged(position);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        List<SelectEnumDomain> datas = this.datas;
        // Shows at most four values: null gives 0, three values give 3, seven values give 4.
        return datas==null?0:datas.size()>4?4:this.datas.size();
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_config_filter_value_layout;
    }

    /**
     * 设置监听
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }

    interface OnItemClickListener {
        void onMoreClicked();
    }
}
