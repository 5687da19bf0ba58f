/*
 * Drives a two-level expandable list of PubDef.SdlxDef categories and the entries in each one's
 * secondSdlx. Labels are rendered in one of two formats picked by mChooseType (6 or 7), and each
 * entry's ischose flag is shown. In single mode, entries show a small blue or gray mark with
 * matching text colour, and this adapter attaches no click handler. In multi mode, each entry gets
 * a larger round tick and a click listener that flips ischose in place and swaps the icon
 * directly. The category list is held by reference and can be replaced wholesale through
 * updateData.
 */
package com.garralin.cloudquery_leader.wyjz.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class LandTypeAdapter extends BaseExpandableListAdapter {
    /**
     * Held by reference, not copied; updateData swaps in a new list.
     */
    private List<PubDef.SdlxDef> landList =new ArrayList<>();
    /**
     * Selects the label format: values 6 and 7 are handled, and any other value leaves the
     * inflated text untouched.
     */
    private int mChooseType;
    /**
     * Decides the icon size (12 or 20), which pair of icons is used, and whether entries toggle
     * when clicked.
     */
    private boolean isSingleMode;

    public LandTypeAdapter(List<PubDef.SdlxDef> landList, int mChooseType, boolean isSingleMode) {
        this.landList = landList;
        this.mChooseType = mChooseType;
        this.isSingleMode = isSingleMode;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A null list or a null secondSdlx yields null.
        if(landList!=null&&landList.get(groupPosition).secondSdlx!=null){
            return landList.get(groupPosition).secondSdlx.get(childPosition);
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so the click listener below captures this call's
        // positions.
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_two_land_type, parent, false);
        View item_two_land_type = convertView.findViewById(R.id.item_two_land_type);
        TextView itemtvName=convertView.findViewById(R.id.item_two_land_type_tv_name);
        ImageView item_two_land_iv_check = convertView.findViewById(R.id.item_two_land_iv_check);
        // Every child row gets the same fixed background, whether or not it is chosen.
        item_two_land_type.setBackgroundColor(Color.parseColor("#f0f0f0"));
        // Worked example: an entry with coding 0101 and name N shows as 0101_N for type 6 and as N
        // 0101 for type 7.
        if(mChooseType==6){
            itemtvName.setText(landList.get(groupPosition).secondSdlx.get(childPosition).coding+ "_" +landList.get(groupPosition).secondSdlx.get(childPosition).name);
        }else if(mChooseType==7){
            itemtvName.setText(landList.get(groupPosition).secondSdlx.get(childPosition).name + " " + landList.get(groupPosition).secondSdlx.get(childPosition).coding);
        }

        if (isSingleMode) {
            // In single mode the mark is sized 12 by 12 through DensityUtil.dip2px, and the text
            // turns blue2 when the entry is chosen.
            item_two_land_iv_check.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.dip2px(parent.getContext(), 12), DensityUtil.dip2px(parent.getContext(), 12)));
            if (landList.get(groupPosition).secondSdlx.get(childPosition).ischose) {
                item_two_land_iv_check.setImageResource(R.drawable.cause_blue);
                itemtvName.setTextColor(parent.getContext().getResources().getColor(R.color.blue2));
            } else {
                item_two_land_iv_check.setImageResource(R.drawable.cause_gray);
                itemtvName.setTextColor(parent.getContext().getResources().getColor(R.color.normal_text_color));
            }
        } else {
            // In multi mode the tick is sized 20 by 20 and the text colour is left as inflated.
            item_two_land_iv_check.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.dip2px(parent.getContext(), 20), DensityUtil.dip2px(parent.getContext(), 20)));
            item_two_land_iv_check.setImageResource(
                    landList.get(groupPosition).secondSdlx.get(childPosition).ischose ? R.drawable.icon_check_round_tick_blue :R.drawable.icon_check_round_tick_gray );
        }

        // Only multi mode toggles here; in single mode this adapter only reads ischose.
        if (!isSingleMode) {
            item_two_land_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the flag on the shared model and updates only this row's icon, with no
                    // notifyDataSetChanged, so no other row is redrawn.
                    landList.get(groupPosition).secondSdlx.get(childPosition).ischose = !landList.get(groupPosition).secondSdlx.get(childPosition).ischose;
                    item_two_land_iv_check.setImageResource(landList.get(groupPosition).secondSdlx.get(childPosition).ischose ? R.drawable.icon_check_round_tick_blue : R.drawable.icon_check_round_tick_gray);
                }
            });
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null list or a null secondSdlx gives zero children.
        if(landList!=null&&landList.get(groupPosition).secondSdlx!=null){
            return landList.get(groupPosition).secondSdlx.size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if(landList!=null){
            return landList.get(groupPosition);
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        if(landList!=null){
            return landList.size();
        }
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_land_type, parent, false);
        TextView itemtvName=convertView.findViewById(R.id.item_land_type_tv_name);
        ImageView arrowIv=convertView.findViewById(R.id.item_land_type_iv);
        // For type 6 the index comes before stairName: index 3 gives 03 followed by a space and
        // the name, while index 12 gives 12 followed by a space and the name.
        if(mChooseType==6){
            // single-digit indices are shown zero-padded
            itemtvName.setText(
                    landList.get(groupPosition).index<10?("0"+ landList.get(groupPosition).index +" "+ landList.get(groupPosition).stairName)
                            :(landList.get(groupPosition).index +" "+ landList.get(groupPosition).stairName));
        }else if(mChooseType==7){
            // Type 7 shows only the category name, without the index.
            itemtvName.setText(landList.get(groupPosition).stairName);
        }
        // An expanded group shows a blue up arrow, and a collapsed group shows a down arrow.
        if (isExpanded) {
            arrowIv.setImageResource(R.drawable.v_arrow_up_blue);
        } else {
            arrowIv.setImageResource(R.drawable.v_arrow_down);
        }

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
     * Replaces the list reference without copying it and redraws every row from the new data,
     * including its ischose flags.
     */
    public void updateData(List<PubDef.SdlxDef> listData) {
        landList=listData;
        notifyDataSetChanged();
    }
}
