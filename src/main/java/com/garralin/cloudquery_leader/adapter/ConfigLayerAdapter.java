/*
 * Binds each ConfigLayer to a row showing its name and an on/off image that mirrors isOpen.
 * Tapping the image flips the flag on the item itself, redraws that row and then passes the
 * changed layer to the optional LayerClickListener.
 */
package com.garralin.cloudquery_leader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.entity.ConfigLayer;
import com.garralin.cloudquery_leader.regist.adapter.SimpleAdapter;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;

public class ConfigLayerAdapter extends SimpleAdapter<ConfigLayer> {
    private LayerClickListener layerClickListener;

    public interface LayerClickListener {
        /**
         * Called after the flag has been flipped, so the layer's isOpen tells the listener whether
         * it was just opened or closed.
         */
        void openOrRemoveLayer(ConfigLayer layer);
    }

    public void setLayerClickListener(LayerClickListener layerClickListener) {
        this.layerClickListener = layerClickListener;
    }

    @Override
    public int getLayout() {
        return R.layout.item_task_layer;
    }

    @Override
    public void bindData(final ConfigLayer data, SimpleHolder holder, final int position) {
        ImageView ivLayer = (ImageView) holder.getView(R.id.task_layer_img);
        TextView tvName = (TextView) holder.getView(R.id.task_layer_name);
        ImageView ivIsopen = (ImageView) holder.getView(R.id.task_layer_isopen);
        ImageView ivChose = (ImageView) holder.getView(R.id.task_layer_chose); //选择

        // The choose icon from the shared row layout is always hidden in this list.
        ivChose.setVisibility(View.GONE);

        tvName.setText(data.getName());
        ivIsopen.setImageResource(data.isOpen() ? R.drawable.toggle_on : R.drawable.toggle_off);

        ivIsopen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the redraw so the toggle image shows the new state.
                data.setOpen(!data.isOpen());   //打开关闭
                notifyItemChanged(position);
                if (null != layerClickListener)
                    layerClickListener.openOrRemoveLayer(data);
            }
        });
    }
}
