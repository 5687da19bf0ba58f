/*
 * Shows the same area-and-mission expandable list as DataSubmitAdapter, but with no selection. It
 * binds the area names, mission numbers and counts, registers no click listeners, and hides the
 * item_layer_type and item_two_layer_type containers in every row. The list passed in is kept by
 * reference and only read: no method here writes to it or calls notifyDataSetChanged.
 */
package com.garralin.cloudquery_leader.wyjz.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.wyjz.bean.TaskAreaEntity;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;

import java.util.ArrayList;
import java.util.List;

public class DataYISubmitAdapter extends BaseExpandableListAdapter {

    /**
     * Holds the caller's list by reference; the empty initial list is discarded by the
     * constructor's assignment.
     */
    private List<TaskAreaEntity> LayerList = new ArrayList<>();

    public DataYISubmitAdapter(List<TaskAreaEntity> layerList) {
        this.LayerList.clear();
        LayerList=layerList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A null list or a null listMission yields null rather than a mission.
        if(LayerList!=null&&LayerList.get(groupPosition).listMission!=null){
            return LayerList.get(groupPosition).listMission.get(childPosition);
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids equal the positions within their group.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not reused.
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_two_layer_type, parent, false);
        TextView itemtvbh=convertView.findViewById(R.id.item_two_layer_type_tv_jcbh);
        ImageView item_two_layer_type_gray_iv=convertView.findViewById(R.id.item_two_layer_type_gray_iv);
        ImageView item_two_layer_type_blue_iv=convertView.findViewById(R.id.item_two_layer_type_blue_iv);

        // The list only asks for child indices below getChildrenCount, so listMission exists when
        // this runs.
        itemtvbh.setText(WyjzUtil.getMissionShowBh(LayerList.get(groupPosition).listMission.get(childPosition)));

        LinearLayout item_two_layer_type=convertView.findViewById(R.id.item_two_layer_type);
        // The item_two_layer_type container is hidden in every child row, whatever the mission's
        // ischose flag holds.
        item_two_layer_type.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null listMission gives the group zero children, so getChildView is never asked for its
        // rows.
        if(LayerList!=null&&LayerList.get(groupPosition).listMission!=null){
            return LayerList.get(groupPosition).listMission.size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if(LayerList!=null){
            return LayerList.get(groupPosition);
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        if(LayerList!=null){
            return LayerList.size();
        }
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows are also inflated anew on each call.
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layer_type, parent, false);
        TextView itemtvName = convertView.findViewById(R.id.item_layer_type_tv_name);
        TextView number = convertView.findViewById(R.id.item_layer_type_tv_number);
        ImageView arrowIv = convertView.findViewById(R.id.item_layer_type_iv);

        ImageView item_layer_type_gray_iv=convertView.findViewById(R.id.item_layer_type_gray_iv);
        ImageView item_layer_type_blue_iv=convertView.findViewById(R.id.item_layer_type_blue_iv);
        LinearLayout item_layer_type=convertView.findViewById(R.id.item_layer_type);
        itemtvName.setText(WyjzUtil.getAreaShowName(LayerList.get(groupPosition)));
        // Shows the mission count with the suffix 个; for example, five missions give 5个.
        number.setText(LayerList.get(groupPosition).listMission.size()+"个");

        // The item_layer_type container, which DataSubmitAdapter uses as the group's tap target,
        // is hidden in every group row, so groups here only expand and collapse.
        item_layer_type.setVisibility(View.GONE);

        // The arrow points up while the group is expanded and down while it is collapsed.
        arrowIv.setImageResource(isExpanded ? R.drawable.v_arrow_up : R.drawable.v_arrow_down);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
