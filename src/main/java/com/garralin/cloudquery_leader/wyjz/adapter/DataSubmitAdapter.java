/*
 * Backs a two-level expandable list of areas (TaskAreaEntity) and their missions, where each row
 * shows a blue or gray check icon that the user toggles. Choices live in the model itself: each
 * mission's ischose flag and each area's isAllChose flag are written in place on the list passed
 * to the constructor. Clicking a group row sets or clears every mission in that group, while
 * clicking a mission row flips that one mission and recomputes the group flag. Each click calls
 * notifyDataSetChanged so all rows are redrawn from the flags, and getLayerList hands the same
 * list back to the caller.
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

public class DataSubmitAdapter extends BaseExpandableListAdapter {

    /**
     * Holds the caller's list by reference once the constructor runs; the initial empty list is
     * replaced by the assignment, not filled.
     */
    private List<TaskAreaEntity> LayerList = new ArrayList<>();

    /**
     * The list is not copied, so the flags written by the click handlers are seen through the
     * caller's own reference as well as through getLayerList.
     */
    public DataSubmitAdapter(List<TaskAreaEntity> layerList) {
        this.LayerList.clear();
        LayerList=layerList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A null list or a null listMission yields null; an out-of-range position still throws
        // from List.get.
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
        // A fresh row is inflated on every call and the passed convertView is overwritten, so the
        // listener below always captures this call's groupPosition and childPosition.
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_two_layer_type, parent, false);
        TextView itemtvbh=convertView.findViewById(R.id.item_two_layer_type_tv_jcbh);
        ImageView item_two_layer_type_gray_iv=convertView.findViewById(R.id.item_two_layer_type_gray_iv);
        ImageView item_two_layer_type_blue_iv=convertView.findViewById(R.id.item_two_layer_type_blue_iv);

        // The list only requests child indices below getChildrenCount, which is 0 for a null
        // listMission, so this lookup runs only for existing missions.
        itemtvbh.setText(WyjzUtil.getMissionShowBh(LayerList.get(groupPosition).listMission.get(childPosition)));

        LinearLayout item_two_layer_type=convertView.findViewById(R.id.item_two_layer_type);
        LinearLayout item_two_layer_type_content=convertView.findViewById(R.id.item_two_layer_type_content);

        // The icons start in the state stored in ischose, and the click handler later reads the
        // gray icon's visibility to learn the current state, so the two must agree here.
        if(LayerList.get(groupPosition).listMission.get(childPosition).ischose){
            item_two_layer_type_blue_iv.setVisibility(View.VISIBLE);
            item_two_layer_type_gray_iv.setVisibility(View.GONE);
        }else{
            item_two_layer_type_blue_iv.setVisibility(View.GONE);
            item_two_layer_type_gray_iv.setVisibility(View.VISIBLE);
        }

        item_two_layer_type_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A hidden gray icon means the mission is currently chosen, so this branch
                // unchecks it and the else branch checks it.
                if(item_two_layer_type_gray_iv.getVisibility()==View.GONE){
                    item_two_layer_type_blue_iv.setVisibility(View.GONE);;
                    item_two_layer_type_gray_iv.setVisibility(View.VISIBLE);
                    LayerList.get(groupPosition).listMission.get(childPosition).ischose=false;
                }else{
                    LayerList.get(groupPosition).listMission.get(childPosition).ischose=true;
                    item_two_layer_type_blue_iv.setVisibility(View.VISIBLE);
                    item_two_layer_type_gray_iv.setVisibility(View.GONE);
                }

                // the group counts as fully chosen only if every mission in it is chosen
                for(int i=0;i<LayerList.get(groupPosition).listMission.size();i++){
                    // Worked example: with three missions where the first two are chosen, clicking
                    // the third sets it true, the loop sees three trues and leaves isAllChose
                    // true; clicking the first one again sets it false, and the loop stops at
                    // index 0 with isAllChose false.
                    if(LayerList.get(groupPosition).listMission.get(i).ischose){
                        LayerList.get(groupPosition).isAllChose=true;
                    }else{
                        LayerList.get(groupPosition).isAllChose=false;
                        break;
                    }
                }
                // Redraws every row so the group row's icon picks up the new isAllChose value in
                // getGroupView.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null list or a null listMission gives the group no children.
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
        // As in getChildView, each group row is inflated anew, so its listener is bound to this
        // groupPosition.
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layer_type, parent, false);
        TextView itemtvName = convertView.findViewById(R.id.item_layer_type_tv_name);
        TextView number = convertView.findViewById(R.id.item_layer_type_tv_number);
        ImageView arrowIv = convertView.findViewById(R.id.item_layer_type_iv);

        ImageView item_layer_type_gray_iv=convertView.findViewById(R.id.item_layer_type_gray_iv);
        ImageView item_layer_type_blue_iv=convertView.findViewById(R.id.item_layer_type_blue_iv);
        LinearLayout item_layer_type=convertView.findViewById(R.id.item_layer_type);
        itemtvName.setText(WyjzUtil.getAreaShowName(LayerList.get(groupPosition)));
        // Shows the mission count followed by the suffix 个; for example, three missions give 3个.
        number.setText(LayerList.get(groupPosition).listMission.size()+"个");
        // The group icon shows isAllChose, which the child click handler keeps in step with the
        // missions' flags.
        if(LayerList.get(groupPosition).isAllChose){
            item_layer_type_blue_iv.setVisibility(View.VISIBLE);
            item_layer_type_gray_iv.setVisibility(View.GONE);
        }else{
            item_layer_type_blue_iv.setVisibility(View.GONE);;
            item_layer_type_gray_iv.setVisibility(View.VISIBLE);
        }
        item_layer_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A hidden gray icon means the group is fully chosen, so the click clears
                // isAllChose and every mission's ischose; otherwise it sets them all, and a group
                // with no missions just gets isAllChose set to true.
                if(item_layer_type_gray_iv.getVisibility()==View.GONE){
                    item_layer_type_blue_iv.setVisibility(View.GONE);;
                    item_layer_type_gray_iv.setVisibility(View.VISIBLE);
                    LayerList.get(groupPosition).isAllChose=false;
                    for(int i=0;i<LayerList.get(groupPosition).listMission.size();i++){
                        LayerList.get(groupPosition).listMission.get(i).ischose=false;
                    }
                }else{
                    LayerList.get(groupPosition).isAllChose=true;
                    item_layer_type_blue_iv.setVisibility(View.VISIBLE);
                    item_layer_type_gray_iv.setVisibility(View.GONE);
                    for(int i=0;i<LayerList.get(groupPosition).listMission.size();i++){
                        LayerList.get(groupPosition).listMission.get(i).ischose=true;
                    }
                }
                // Redraws the expanded child rows so their icons follow the flags just written.
                notifyDataSetChanged();
            }
        });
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

    /**
     * Returns the live list, so the caller reads each mission's ischose and each area's isAllChose
     * exactly as the clicks left them.
     */
    public List<TaskAreaEntity> getLayerList() {
        return LayerList;
    }
}
