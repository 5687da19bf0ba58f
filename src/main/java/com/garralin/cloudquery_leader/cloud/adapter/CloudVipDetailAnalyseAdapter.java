/*
 * Fills a list of analysis names from CloudAnalyseEntity objects, showing 综合分析 in place of 基本农田保护.
 * Selected entries get an underline beneath them. Its width is derived from the name's character
 * count through getPixelsFromSp, which needs the context passed in to be an Activity. Cells are
 * inflated or reused in getView, with their views cached in a ViewHolder set as the view tag.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;

import java.util.List;

public class CloudVipDetailAnalyseAdapter extends BaseAdapter {
    private Context mContext;

    private List<CloudAnalyseEntity> analyseTypes;

    public CloudVipDetailAnalyseAdapter(List<CloudAnalyseEntity> analyseTypes, Context context){
        this.analyseTypes = analyseTypes;
        this.mContext = context;
    }

    /**
     * Returns the same list the adapter displays, so callers can change isSel on its entries in
     * place.
     */
    public List<CloudAnalyseEntity> getData(){
        return analyseTypes;
    }

    /**
     * Scales a size by the display's dpi over the default of 160; for example, 28 at 480 dpi
     * becomes 28 * 480 / 160 = 84 pixels. Integer division drops any remainder. mContext is cast
     * to Activity, so any other Context type throws ClassCastException.
     */
    private int getPixelsFromSp(int sp){
        /* 获取屏幕的dpi */
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(
                dm);

        return sp * dm.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    @Override
    public int getCount() {
        return analyseTypes == null ? 0 : analyseTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class ViewHolder {
        TextView tv;
        View baseline;

        public ViewHolder(View convertView) {
            tv = convertView.findViewById(R.id.item_cloud_vip_detail_analyse);
            baseline = convertView.findViewById(R.id.item_cloud_vip_detail_analyse_baseline);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_vip_detail_analyse, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String analyzeType = analyseTypes.get(position).showAnalyseName;
        // The swap only changes the displayed text; the entity keeps its stored name.
        if(analyzeType != null && analyzeType.equals("基本农田保护")){
            analyzeType = "综合分析";
        }
        viewHolder.tv.setText(analyzeType);

        if (analyseTypes.get(position).isSel) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.baseline.getLayoutParams();
            // The width is 14 units per character of the stored showAnalyseName. A two-character
            // name gives 28, which is then scaled to pixels by getPixelsFromSp.
            params.width = getPixelsFromSp(analyseTypes.get(position).showAnalyseName.length() * 14);
            viewHolder.baseline.setLayoutParams(params);
            viewHolder.baseline.setVisibility(View.VISIBLE);
        } else {
            // Hiding the baseline here matters because cells are recycled. Otherwise a reused cell
            // from a selected entry would keep its line.
            viewHolder.baseline.setVisibility(View.GONE);
        }
        return convertView;
    }
}
