/*
 * Shows AMap input tips as history_item rows with the tip's name over its address, and logs every
 * field of each tip as it is bound. Row clicks go to an optional OnTipClickListener, which
 * receives the Tip itself rather than its position.
 */
package com.garralin.cloudquery_leader.gaodePoi.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.regist.adapter.SimpleAdapter;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;

public class TipsAdapter extends SimpleAdapter<Tip> {

    private Context mContext;

    public TipsAdapter(Context mContext) {

        this.mContext = mContext;
    }

    @Override
    public void bindData(final Tip data, SimpleHolder holder, final int position) {
        LatLonPoint point=data.getPoint();//Tip坐标值
        String getTypeCode =data.getTypeCode();//Tip类型
        String getPoiID=data.getPoiID();//Tip POI ID
        String getName=data.getName();//Tip提示名称
        String getAdcode=data.getAdcode();//Tip地区编码
        String getDistrict=data.getDistrict();//Tip完整地区名称
        String getAddress=data.getAddress();//Tip地址
        // Only logs; none of these locals except the name and address reach the view, and those
        // two are read again from data below.
        Log.i("tip", "getPoint-->"+point+"getTypeCode-->"+getTypeCode+"getPoiID-->"+getPoiID
                +"getName-->"+getName+"getAdcode-->"+getAdcode+"getDistrict-->"+getDistrict
                +"getAddress-->"+getAddress);
        TextView histTitle = holder.getView(R.id.historyItemTitle);
        TextView addr = holder.getView(R.id.historyItemAddr);
        histTitle.setText(data.getName());
        addr.setText(data.getAddress());
        // The listener field is read at click time, so it may be registered after the list is
        // filled; with none registered, taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTipClickListener != null)
                    onTipClickListener.onTipClick(data);
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.history_item;
    }

    public interface OnTipClickListener {
        void onTipClick(Tip tip);
    }

    /**
     * Single listener slot; each call to setOnTipClickListener replaces the previous one.
     */
    private OnTipClickListener onTipClickListener;

    public void setOnTipClickListener(OnTipClickListener onTipClickListener) {
        this.onTipClickListener = onTipClickListener;
    }
}
