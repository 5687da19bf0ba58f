/*
 * RecyclerView version of the analysis-name list. Each CloudAnalyseEntity becomes a label showing
 * 综合分析 in place of 基本农田保护, with its selected state taken from isSel. Taps are reported by position
 * to an optional listener. The adapter only reports clicks; changing isSel and refreshing the list
 * is up to the listener.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;

import java.util.List;

public class CloudVipDetailAnalyseRecyclerAdapter extends RecyclerView.Adapter<CloudVipDetailAnalyseRecyclerAdapter.ViewHolder> {
    private Context mContext;
    private List<CloudAnalyseEntity> analyseTypes;
    private OnItemClickListener mOnItemClickListener;

    public CloudVipDetailAnalyseRecyclerAdapter(List<CloudAnalyseEntity> analyseTypes, Context context){
        this.analyseTypes = analyseTypes;
        this.mContext = context;
    }

    /**
     * Exposes the backing list itself, so a click handler can flip isSel on entries and then
     * refresh.
     */
    public List<CloudAnalyseEntity> getData(){
        return analyseTypes;
    }

    private int getPixelsFromSp(int sp){
        /* 获取屏幕的dpi */
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(
                dm);

        return sp * dm.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    @Override
    public int getItemCount() {
        return analyseTypes == null ? 0 : analyseTypes.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cloudservice_detail_analyse,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv;

        public ViewHolder(View convertView) {
            super(convertView);
            tv = convertView.findViewById(R.id.item_cloudservice_detail_analyse_tv);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // As in CloudVipDetailAnalyseAdapter, the swap affects only the shown text, and a null
        // name is passed to setText unchanged.
        String analyzeType = analyseTypes.get(position).showAnalyseName;
        if(analyzeType != null && analyzeType.equals("基本农田保护")){
            analyzeType = "综合分析";
        }
        viewHolder.tv.setText(analyzeType);
        // setSelected drives any state selector in the item layout. It is set on every bind so
        // that recycled labels don't keep a stale state.
        viewHolder.tv.setSelected(analyseTypes.get(position).isSel);
        // A new listener is attached on each bind and replaces the previous one, so a recycled
        // item reports the position it was last bound to.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no listener has been set, taps do nothing.
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
    }

    /**
     * Callback for taps on an item. The position passed is the one captured when the item was last
     * bound.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    /**
     * Replaces any earlier listener; passing null turns click reporting off.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }
}
