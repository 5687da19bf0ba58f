/*
 * Feeds a list view with one row per LandGradeEntity, using its own
 * item_cloud_detail_landgrade_table layout, which also holds a red marker view. The constructor
 * stores the caller's list, getCount sizes the view from it, and getView binds each new or
 * recycled row through a ViewHolder cached in the row's tag. The left cell shows landGrade and the
 * right cell the value formatted by Constant.DF_CLOUD_RESULT_DISPLAY. The mid cell and first
 * divider are hidden, and the red marker shows for every grade except "非耕地".
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailLandGradeAnalyzeAdapter extends BaseAdapter {
    /**
     * Starts as an empty list; the constructor then replaces it with the caller's list, which may
     * be null.
     */
    private List<LandGradeEntity> landGrades=new ArrayList<>();
    public CloudServiceDetailLandGradeAnalyzeAdapter(List<LandGradeEntity> landGrades){
        this.landGrades =landGrades;
    }
    @Override
    public int getCount() {
        // A null list yields zero rows.
        return landGrades==null?0: landGrades.size();
    }

    @Override
    public Object getItem(int position) {
        // Position must be between 0 and getCount() minus 1; there is no bounds check.
        return landGrades.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView;   // item布局文件
        CloudServiceDetailLandGradeAnalyzeAdapter.ViewHolder holder;    // 持有布局内部控件对象的类
        // A new row is inflated from the landgrade layout and gets a holder; a recycled row reuses
        // the holder in its tag.
        if (convertView == null) {
            contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_landgrade_table, parent, false);
            holder = new CloudServiceDetailLandGradeAnalyzeAdapter.ViewHolder(contentView);
            contentView.setTag(holder);
        } else {
            contentView = convertView;
            holder = (CloudServiceDetailLandGradeAnalyzeAdapter.ViewHolder) contentView.getTag();
        }
        holder.tv_left.setText(landGrades.get(position).landGrade);
        // landGrade must not be null, since equals is called on it. Both branches set the marker
        // because a recycled row keeps the visibility of the row it last showed.
        if (landGrades.get(position).landGrade.equals("非耕地")){
            holder.red_left.setVisibility(View.GONE);
        }else {
            holder.red_left.setVisibility(View.VISIBLE);
        }
        holder.tv_right.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(landGrades.get(position).value) + "");
        // Hidden on every bind so the row shows only the left and right cells.
        holder.tv_mid.setVisibility(View.GONE);
        holder.firstDividerView.setVisibility(View.GONE);
        return contentView;
    }

    class ViewHolder {
        private TextView tv_left = null;
        private TextView tv_mid = null;
        private TextView tv_right = null;
        private View firstDividerView = null;
        private View secondDividerView = null;
        /**
         * The red marker beside the left cell.
         */
        private View red_left=null;
        public ViewHolder(View view) {
            tv_left = view.findViewById(R.id.item_cloud_detail_table_left);
            tv_mid = view.findViewById(R.id.item_cloud_detail_table_mid);
            tv_right = view.findViewById(R.id.item_cloud_detail_table_right);
            firstDividerView = view.findViewById(R.id.item_cloud_detail_table_divider_first);
            secondDividerView = view.findViewById(R.id.item_cloud_detail_table_divider_second);
            red_left = view.findViewById(R.id.item_cloud_detail_table_left_red);
        }
    }
}
