/*
 * Lists ZSType entries by name, each with a status text derived from its writed value. Row taps
 * pass the item and its bind-time position to an OnZSItemClickListener.
 */
package com.garralin.cloudquery_leader.configtask.adapter;

import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.ZSType;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;

public class ZSAdapter extends CommomAdapter<ZSType> {

    /**
     * Null until setOnZSItemClickListener is called; taps are ignored while it is null.
     */
    private OnZSItemClickListener onZSItemClickListener;


    @Override
    public void bindData(final ZSType data, SimpleHolder holder, final int position) {
        TextView zsNameTv = (TextView) holder.getView(R.id.zsName);
        TextView zstiptv = (TextView) holder.getView(R.id.tipTv);


        zsNameTv.setText(data.name);

        // 0 shows "fill in details", 1 "filled" and 2 "partly filled"; any other value sets no
        // text, so a recycled row keeps its previous status text.
        if (data.writed == 0) {
            zstiptv.setText("填写详细信息");
        } else if (data.writed == 1) {
            zstiptv.setText("已填写");
        } else if (data.writed == 2) {
            zstiptv.setText("部分填写");
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onZSItemClickListener != null) {
                    onZSItemClickListener.onClick(data, position);
                }
            }
        });
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_zs_layout;
    }

    public void setOnZSItemClickListener(OnZSItemClickListener onZSItemClickListener) {
        this.onZSItemClickListener = onZSItemClickListener;
    }

    public interface OnZSItemClickListener {

        void onClick(ZSType zsType, int pos);
    }

}
