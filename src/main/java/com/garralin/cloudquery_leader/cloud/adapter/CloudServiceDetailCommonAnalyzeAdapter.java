/*
 * Fills table rows from CommonValue items, showing two, three or four field values per row
 * depending on getFieldNums. Each row is a recycled view with a ViewHolder in its tag. Every
 * handled case sets the visibility of the optional left and third columns and their dividers, so a
 * row can be reused for a different column count. Unlike the other list adapters here, getItem
 * returns the real item and getItemId returns the position.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CommonValue;

import java.util.List;

public class CloudServiceDetailCommonAnalyzeAdapter extends BaseAdapter {

    /**
     * May be null, in which case getCount reports zero rows.
     */
    private List<CommonValue> commonValues;

    public CloudServiceDetailCommonAnalyzeAdapter(List<CommonValue> entities) {
        this.commonValues = entities;
    }

    @Override
    public int getCount() {
        return commonValues == null ? 0 : commonValues.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives the CommonValue at the position, so the list widget's callers can read the data of
        // a given row.
        return commonValues.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the row id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated only when no recycled view is given. A recycled row brings its cached
        // holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comon_cloud_detail_table, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommonValue commonValue = commonValues.get(i);

        // Two fields: the left and third columns and their dividers are hidden, value 1 goes to
        // the middle column and value 2 to the right.
        if (commonValue.getFieldNums() == 2) {
            holder.tv_left.setVisibility(View.GONE);
            holder.firstDividerView.setVisibility(View.GONE);
            holder.tv_third.setVisibility(View.GONE);
            holder.thirdDividerView.setVisibility(View.GONE);
            holder.tv_mid.setText(commonValue.getFieldValue1().getDisplayValue());
            holder.tv_right.setText(commonValue.getFieldValue2().getDisplayValue());
        }else if (commonValue.getFieldNums() == 3) {
            holder.tv_left.setVisibility(View.VISIBLE);
            holder.firstDividerView.setVisibility(View.VISIBLE);
            holder.tv_third.setVisibility(View.GONE);
            holder.thirdDividerView.setVisibility(View.GONE);
            holder.tv_left.setText(commonValue.getFieldValue1().getDisplayValue());
            holder.tv_mid.setText(commonValue.getFieldValue2().getDisplayValue());
            holder.tv_right.setText(commonValue.getFieldValue3().getDisplayValue());
        }else if (commonValue.getFieldNums() >= 4) {
            holder.tv_left.setVisibility(View.VISIBLE);
            holder.firstDividerView.setVisibility(View.VISIBLE);
            holder.tv_third.setVisibility(View.VISIBLE);
            holder.thirdDividerView.setVisibility(View.VISIBLE);
            holder.tv_left.setText(commonValue.getFieldValue1().getDisplayValue());
            holder.tv_mid.setText(commonValue.getFieldValue2().getDisplayValue());
            holder.tv_third.setText(commonValue.getFieldValue3().getDisplayValue());
            holder.tv_right.setText(commonValue.getFieldValue4().getDisplayValue());
        }
        return convertView;
    }

    /**
     * Holds the four text columns and the dividers, found once for each inflated row. The middle
     * and right columns are never hidden by this adapter.
     */
    class ViewHolder {
        private TextView tv_left;
        private View firstDividerView;
        private TextView tv_mid;
        private View secondDividerView;
        private TextView tv_third;
        private View thirdDividerView;
        private TextView tv_right;

        public ViewHolder(View view) {
            tv_left = (TextView) view.findViewById(R.id.item_cloud_detail_table_left);
            tv_mid = (TextView) view.findViewById(R.id.item_cloud_detail_table_mid);
            tv_third = (TextView) view.findViewById(R.id.item_cloud_detail_table_third);
            tv_right = (TextView) view.findViewById(R.id.item_cloud_detail_table_right);

            firstDividerView = view.findViewById(R.id.item_cloud_detail_table_divider_first);
            secondDividerView = view.findViewById(R.id.item_cloud_detail_table_divider_second);
            thirdDividerView = view.findViewById(R.id.item_cloud_detail_table_divider_third);

        }
    }

}
