/*
 * List adapter over a caller-owned LandGradeEntity list, one row per entity showing its grade and
 * its label text. A null list gives zero rows. Null fields go through StringUtil.getString with ""
 * passed as the fallback.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.List;

/**
 * 耕地等别的说明标签：每行为等别及其标签说明
 */
public class CloudServiceDetailLandGradeLabelAdapter extends BaseAdapter {
    private List<LandGradeEntity> landGrades;

    public CloudServiceDetailLandGradeLabelAdapter(List<LandGradeEntity> landGrades) {
        this.landGrades = landGrades;
    }

    @Override
    public int getCount() {
        return landGrades == null ? 0 : landGrades.size();
    }

    @Override
    public Object getItem(int position) {
        return landGrades.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is supplied; both text views are
            // overwritten on every call, so reused rows show current data.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_landgrade_label, parent, false);
        }
        LandGradeEntity entity = landGrades.get(position);
        ((TextView) convertView.findViewById(R.id.tv_landgrade_name)).setText(StringUtil.getString(entity.landGrade, ""));
        ((TextView) convertView.findViewById(R.id.tv_landgrade_label)).setText(StringUtil.getString(entity.lable, ""));
        return convertView;
    }
}
