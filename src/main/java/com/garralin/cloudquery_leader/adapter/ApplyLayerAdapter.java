/*
 * Renders each ConfigLayer as a numbered row whose action area depends on the layer's apply state
 * and on a manager flag set through updateView. In state 0, a manager sees a selection toggle that
 * flips the layer's open flag, and anyone else sees an apply button. States 1 and 2 show a fixed
 * status badge and offer no action. Clicks are passed to the optional OnItemClickListener together
 * with the item and its position.
 */
package com.garralin.cloudquery_leader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.entity.ConfigLayer;
import com.garralin.cloudquery_leader.regist.adapter.SimpleAdapter;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;

public class ApplyLayerAdapter extends SimpleAdapter<ConfigLayer> {

    /**
     * When true, state-0 rows show the selection toggle instead of the apply button; it is changed
     * only through updateView, which rebinds every row.
     */
    private boolean isManager;
    private OnItemClickListener onItemClickListener;

    @Override
    public int getLayout() {
        return R.layout.item_apply_layer_list;
    }

    @Override
    public void bindData(final ConfigLayer data, SimpleHolder holder, final int position) {
        TextView tv_item_layer_num = (TextView) holder.getView(R.id.tv_item_layer_num);
        TextView tv_item_layer_name = (TextView) holder.getView(R.id.tv_item_layer_name);
        TextView tv_item_layer_date = (TextView) holder.getView(R.id.tv_item_layer_date);
        TextView tv_item_layer_publisher = (TextView) holder.getView(R.id.tv_item_layer_publisher);

        TextView tv_item_layer_desc = (TextView) holder.getView(R.id.tv_item_layer_desc);
        View ly_apply = holder.getView(R.id.ly_apply);
        ImageView iv_apply = (ImageView) holder.getView(R.id.iv_apply);
        TextView tv_apply = (TextView) holder.getView(R.id.tv_apply);
        ImageView iv_sel = (ImageView) holder.getView(R.id.iv_sel);

        View ly_state = holder.getView(R.id.ly_state);
        ImageView iv_state = (ImageView) holder.getView(R.id.iv_state);
        TextView tv_state = (TextView) holder.getView(R.id.tv_state);

        // State 0 is actionable, 1 shows the waiting icon with the in-review label, 2 shows the
        // finished icon with the approved label; any other value matches no branch, so the
        // visibility of ly_state, ly_apply and iv_sel stays as a recycled view last left it.
        int state = data.getApplyState();

        if (state == 0) {
            ly_state.setVisibility(View.GONE);

            if (isManager) {
                ly_apply.setVisibility(View.GONE);
                iv_sel.setVisibility(View.VISIBLE);
                // The selected look of the toggle mirrors isOpen, so redrawing the row after a
                // flip shows the new value.
                iv_sel.setSelected(data.isOpen());

                iv_sel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is re-read at click time because updateView may have switched
                        // manager mode off after this listener was attached; in that case the
                        // click does nothing.
                        if(isManager){
                            // The flag is flipped and the row redrawn before the listener is told,
                            // so onSelectClick already sees the new isOpen value.
                            data.setOpen(!data.isOpen());   //打开关闭
                            notifyItemChanged(position);

                        if (null != onItemClickListener)
                            onItemClickListener.onSelectClick(data, position);
                        }
                    }
                });
            } else {
                ly_apply.setVisibility(View.VISIBLE);
                iv_sel.setVisibility(View.GONE);
                iv_apply.setImageResource(R.drawable.icon_apply);
                tv_apply.setText(" 申请 ");
                ly_apply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != onItemClickListener)
                            onItemClickListener.onApplyClick(data, position);
                    }
                });
            }
        } else if ((data.getApplyState() == 1)) {
            ly_state.setVisibility(View.VISIBLE);
            ly_apply.setVisibility(View.GONE);
            iv_sel.setVisibility(View.GONE);
            iv_state.setImageResource(R.drawable.icon_apply_wait);
            tv_state.setText("审核中");
        } else if ((data.getApplyState() == 2)) {
            ly_state.setVisibility(View.VISIBLE);
            ly_apply.setVisibility(View.GONE);
            iv_sel.setVisibility(View.GONE);
            iv_state.setImageResource(R.drawable.icon_apply_finish);
            tv_state.setText("已通过");
        }

        // The row number is the 1-based adapter position: position 0 shows "1", position 4 shows
        // "5".
        tv_item_layer_num.setText(String.valueOf(position + 1));
        tv_item_layer_name.setText(data.getName());
        tv_item_layer_date.setText(data.getYear());
        tv_item_layer_publisher.setText(data.getPublisher_rname());
        tv_item_layer_desc.setText(data.getDesc());
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public boolean isManager() {
        return isManager;
    }

    /**
     * The manager branch is chosen inside bindData, so changing the flag needs a full rebind to
     * move each state-0 row between toggle and apply button.
     */
    public void updateView(boolean isManager) {
        this.isManager = isManager;
        this.notifyDataSetChanged();
    }

    /**
     * onApplyClick comes only from non-manager state-0 rows; onSelectClick comes only in manager
     * mode, after the item's open flag has been flipped.
     */
    public interface OnItemClickListener {
        void onApplyClick(ConfigLayer layer, int position);

        void onSelectClick(ConfigLayer layer,int position);
    }
}
