/*
 * Shows AMap PoiItem search results as rows of item_search_result_layout, each with a 1-based
 * number, the POI title and its ad name. Row clicks go to an optional OnGResultListener set
 * through setOnGResultListener. Every bind forces the row height to 65 dp.
 */
package com.garralin.cloudquery_leader.gaodePoi.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.regist.adapter.SimpleAdapter;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;
import com.garralin.cloudquery_leader.util.DensityUtil;

public class GResultRecyclerAdapter extends SimpleAdapter<PoiItem> {

    private Context mContext;

    public GResultRecyclerAdapter(Context mContext) {

        this.mContext = mContext;
    }

    @Override
    public void bindData(final PoiItem data, SimpleHolder holder, final int position) {
        // Full width, and 65 dp turned into pixels for this screen's density, so every result row
        // has the same height whatever the layout file says.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(mContext, 65.0F)
        );
        holder.itemView.setLayoutParams(params);

        TextView tips_num = holder.getView(R.id.historyLeft_tv_num);

        TextView histTitle = holder.getView(R.id.historyItem_result_Title);
        TextView addr = holder.getView(R.id.historyItem_result_Addr);
        addr.setText(data.getAdName());
        histTitle.setText(data.getTitle());
        // position is zero-based, so the first row shows "1", the second "2" and so on.
        tips_num.setText(position + 1 + "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the click happens, not when the row is bound. A
                // listener set after binding still gets clicks, and with none set the click is
                // ignored.
                if (onGResultListener != null)
                    onGResultListener.onItemClick(data,position);
            }
        });
        Log.i("poiResult",
                "typeCode-->" + data.getTypeCode() +
                "TypeDes" + data.getTypeDes());
    }

    @Override
    public int getLayout() {
        return R.layout.item_search_result_layout;
    }

    public interface OnGResultListener {
        void onItemClick(PoiItem tip, int pos);
    }

    /**
     * Receives the tapped PoiItem together with its zero-based adapter position.
     */
    private OnGResultListener onGResultListener;

    public void setOnGResultListener(OnGResultListener onGResultListener) {
        this.onGResultListener = onGResultListener;
    }
}
