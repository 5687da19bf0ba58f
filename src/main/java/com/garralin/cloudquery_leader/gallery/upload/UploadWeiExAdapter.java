/*
 * Shows Gallery records grouped under GroupGallery headers in an expandable list. Group rows are
 * inflated from upload_wei_group_layout and child rows from item_upload, with holders kept in view
 * tags. Child rows are styled from roleId and each record's fields; the type strip is always
 * visible and both cloud icons are always hidden. Each group header carries a select control.
 * Tapping it clears every group and child, toggles the tapped group and all its children together,
 * reports the resulting count to the hosting UploadActivity or PatrolUploadActivity, and redraws.
 * The group list is shared with the caller and mutated in place, and setGroupGalleries swaps it.
 */
package com.garralin.cloudquery_leader.gallery.upload;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.GroupGallery;
import com.garralin.cloudquery_leader.patrol.PatrolUploadActivity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class UploadWeiExAdapter extends BaseExpandableListAdapter{

    private Context mContext;
    /**
     * Shared with the caller: the group select handler writes the select and isChoice flags
     * straight into these objects.
     */
    private List<GroupGallery> groupGalleries;
    private String roleId;

    public UploadWeiExAdapter(Context mContext, String roleId,  List<GroupGallery> infos) {
        this.mContext = mContext;
        this.groupGalleries = infos;
        this.roleId = roleId;
    }
    @Override
    public Gallery getChild(int groupPosition, int childPosition) {
        // Indexes straight into the group's gallery list, so childPosition must stay below
        // getChildrenCount for that group.
        return groupGalleries.get(groupPosition).getGalleries().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean b, View convertView, final ViewGroup viewGroup) {
        View view;
        ChildHolder holder;

        if (convertView == null) {
            // The row is inflated without a parent, so layout params declared on the XML root are
            // not applied to it.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_upload, null);
            holder = new ChildHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ChildHolder) view.getTag();
        }

        // For role id "10007" the gallery name is hidden and name and time use #222222; other
        // roles show the name and use #8A8A8A. Both branches set every property so recycled rows
        // restyle fully.
        if ("10007".equals(roleId)) {
            holder.item_upload_gallery_name.setVisibility(View.GONE);
            holder.item_upload_name.setTextColor(Color.parseColor("#222222"));
            holder.item_upload_time.setTextColor(Color.parseColor("#222222"));
        } else {
            holder.item_upload_gallery_name.setVisibility(View.VISIBLE);
            holder.item_upload_name.setTextColor(Color.parseColor("#8A8A8A"));
            holder.item_upload_time.setTextColor(Color.parseColor("#8A8A8A"));
        }

        // Child rows reset the type strip to visible and both cloud icons to hidden on each bind.
        holder.item_upload_iv_type.setVisibility(View.VISIBLE);

        holder.item_upload_cloud_my_iv.setVisibility(View.GONE);
        holder.item_upload_cloud_organ_iv.setVisibility(View.GONE);
        List<Integer> uploadTypeList =  groupGalleries.get(groupPosition).getGalleries().get(childPosition).getUploadTypeList();
        // The two enabled flags follow codes 1 and 2 in the upload-type list and are set in both
        // directions, so a recycled row drops the previous record's state. A null or empty list
        // disables both.
        if(CollectionUtil.isNotEmpty(uploadTypeList)&&uploadTypeList.contains(1)){
            holder.item_upload_cloud_my_iv.setEnabled(true);
        }else{
            holder.item_upload_cloud_my_iv.setEnabled(false);
        }
        if(CollectionUtil.isNotEmpty(uploadTypeList)&&uploadTypeList.contains(2)){
            holder.item_upload_cloud_organ_iv.setEnabled(true);
        }else{
            holder.item_upload_cloud_organ_iv.setEnabled(false);
        }
        // isChoice selects between the blue and grey markers, and exactly one of them is visible.
        if(groupGalleries.get(groupPosition).getGalleries().get(childPosition).isChoice){
            holder.item_upload_blue_iv.setVisibility(View.VISIBLE);
            holder.item_upload_gray_iv.setVisibility(View.GONE);
        }else{
            holder.item_upload_blue_iv.setVisibility(View.GONE);
            holder.item_upload_gray_iv.setVisibility(View.VISIBLE);
        }

        Gallery gallery = groupGalleries.get(groupPosition).getGalleries().get(childPosition);
        // Type 908 rows label the field as task name (任务名称) with getTbbh and use the task type as
        // the name; other rows label it location (地点) and use the gallery and record names.
        if (gallery.getGalleryType() == 908) {
            holder.item_upload_gallery_name.setText(gallery.getTbbh());
            holder.keyLocTv.setText("任务名称：");
        } else {
            holder.item_upload_gallery_name.setText(gallery.getGalleryName());
            holder.keyLocTv.setText("地点：");
        }

        if (gallery.getGalleryType() == 908) {
            holder.item_upload_name.setText(groupGalleries.get(groupPosition).getGalleries().get(childPosition).getTaskType());
        } else {
            holder.item_upload_name.setText(groupGalleries.get(groupPosition).getGalleries().get(childPosition).getName());
        }
        // The last photo or video time is preferred, and the last modify time is used only when
        // that value is empty. If the first value is present but fails to parse, the time is
        // blanked without trying the fallback.
        if (!TextUtils.isEmpty(gallery.getLastPhotoOrVideoTime())) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                        Locale.getDefault());
                holder.item_upload_time.setText(TimeUtil.stampToDate(Long.parseLong(gallery.getLastPhotoOrVideoTime()), format));
            } catch (Exception e) {
                holder.item_upload_time.setText("");
            }
        } else {
            if (!TextUtils.isEmpty(groupGalleries.get(groupPosition).getGalleries().get(childPosition).getLastModifyTime())) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                            Locale.getDefault());
                    holder.item_upload_time.setText(TimeUtil.stampToDate(Long.parseLong(groupGalleries.get(groupPosition).getGalleries().get(childPosition).getLastModifyTime()), format));
                } catch (Exception e) {
                    holder.item_upload_time.setText("");
                }
            } else {
                holder.item_upload_time.setText("");
            }
        }
        // Types longer than 10 characters show their first 10 plus an ellipsis, for example 12
        // characters become 10 then …. An empty type shows a slash.
        if (groupGalleries.get(groupPosition).getGalleries().get(childPosition).getType().length() > 10) {
            holder.item_upload_type.setText("快拍类型：" + groupGalleries.get(groupPosition).getGalleries().get(childPosition).getType().substring(0, 10) + "…");
        } else {
            if (TextUtils.isEmpty(groupGalleries.get(groupPosition).getGalleries().get(childPosition).getType())) {
                holder.item_upload_type.setText("快拍类型：/");
            } else {
                holder.item_upload_type.setText("快拍类型：" + groupGalleries.get(groupPosition).getGalleries().get(childPosition).getType());
            }
        }

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when the whole group list or this group's gallery list is null, so such groups
        // expand to nothing.
        if(groupGalleries!=null&&groupGalleries.get(groupPosition).getGalleries()!=null){
            return groupGalleries.get(groupPosition).getGalleries().size();
        }else{
            return 0;
        }

    }

    @Override
    public GroupGallery getGroup(int i) {
        return groupGalleries.get(i);
    }

    @Override
    public int getGroupCount() {
        // A null group list counts as zero groups.
        return groupGalleries == null?0:groupGalleries.size();
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean b, View convertView, ViewGroup viewGroup) {
        View view;
        GroupHolder holder;

        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.upload_wei_group_layout, null);
            holder = new GroupHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (GroupHolder) view.getTag();
        }
        GroupGallery groupGallery = groupGalleries.get(groupPosition);
        // The group icon is chosen by gallery type 909, 908 or 907. Any other type sets no image
        // here, so a recycled header keeps the image it showed last.
        if(groupGallery.getGALLERY_TYPE() == 909){
            holder.group_iv.setImageResource(R.drawable.my_snap_icon_s);
        }else if(groupGallery.getGALLERY_TYPE() == 908){
            holder.group_iv.setImageResource(R.drawable.daily_task_icon_s);
        }else if(groupGallery.getGALLERY_TYPE() == 907){
            holder.group_iv.setImageResource(R.drawable.share_snap_or_task_icon_s);
        }
        holder.itemGroupName.setText(groupGalleries.get(groupPosition).getGroupName());
        // b is the expanded flag. An expanded group shows 收起 (collapse) with an up arrow, and a
        // collapsed group shows 展开 (expand) with a down arrow.
        if(b){
            holder.openCloseTv.setText("收起");
            holder.arrorIv.setImageResource(R.drawable.arror_up);
        }else{
            holder.openCloseTv.setText("展开");
            holder.arrorIv.setImageResource(R.drawable.arror_down);
        }
        // The select control mirrors the group's stored flag on each bind, and the click handler
        // below reads that state back.
        if(groupGalleries.get(groupPosition).isSelect()){
            holder.selectGroupIv.setSelected(true);
        }else {
            holder.selectGroupIv.setSelected(false);
        }
        // A new listener on each bind captures this groupPosition, so a recycled header acts on
        // the group it currently shows.
        holder.selectGroupIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //选中或取消选中
                List<Gallery> galleries = groupGalleries.get(groupPosition).getGalleries();
                // A null or empty group only shows a toast with the group name and a no-data
                // message; the selection does not change.
                if (galleries == null || galleries.size() == 0) {
                    Toast.makeText(mContext, groupGalleries.get(groupPosition).getGroupName()+ "无数据！", Toast.LENGTH_SHORT).show();
                    return;
                }
                //  所有的组不选中，每组的子也不选中
                for (int i = 0; i < groupGalleries.size(); i++) {
                    groupGalleries.get(i).setSelect(false);
                    List<Gallery> galleries1 = groupGalleries.get(i).getGalleries();
                    if (galleries1 != null) {
                        for (Gallery gallery1 : galleries1) {
                            gallery1.isChoice = false;
                        }
                    }
                }
                //  操作对应的组
                view.setSelected(!view.isSelected());
                // The toggle starts from the view state set by isSelect at bind time, so tapping a
                // selected group unselects it. Because every group was cleared above, at most one
                // group is selected after any tap. For example, tapping an unselected group of 5
                // selects it and marks all 5 children as chosen.
                groupGalleries.get(groupPosition).setSelect(view.isSelected());
                for (Gallery gallery : galleries) {
                    gallery.isChoice = view.isSelected();
                }
                // The host receives the group size when the group is now selected and 0 otherwise,
                // so deselecting that group of 5 reports 0. A context of any other type receives
                // nothing.
                if(mContext instanceof UploadActivity){
                    ((UploadActivity)mContext).setUploadNum(groupGalleries.get(groupPosition).isSelect()?galleries.size():0);

                }else if(mContext instanceof PatrolUploadActivity){
                    ((PatrolUploadActivity)mContext).setUploadNum(groupGalleries.get(groupPosition).isSelect()?galleries.size():0);
                }
                // Redraws every header and child, so groups cleared elsewhere lose their markers
                // too.
                notifyDataSetChanged();
            }
        });
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    /**
     * Swaps the group list and redraws; the new list is used as given.
     */
    public void setGroupGalleries(List<GroupGallery> groupGalleries) {
        this.groupGalleries = groupGalleries;
        notifyDataSetChanged();
    }

    private class GroupHolder {
        private ImageView selectGroupIv;
        private TextView openCloseTv;
        private TextView itemGroupName;
        private ImageView arrorIv;
        private ImageView group_iv;
        View itemView;


        public GroupHolder(View itemView) {
            this.itemView = itemView;
            // Because the header is inflated without a parent, it gets its layout params here:
            // full width and 40dp tall.
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,DensityUtil.dip2px(mContext,40f)));
            group_iv = itemView.findViewById(R.id.group_iv);
            selectGroupIv = itemView.findViewById(R.id.select_group_iv);
            itemGroupName = itemView.findViewById(R.id.item_group_name);
            arrorIv = itemView.findViewById(R.id.arror_iv);
            openCloseTv = itemView.findViewById(R.id.open_close_tv);

        }
    }

    private class ChildHolder {
        private ImageView item_upload_gray_iv;
        private ImageView item_upload_blue_iv;
        private TextView item_upload_gallery_name;
        private TextView item_upload_name;
        private TextView item_upload_time;
        private TextView item_upload_type;
        private ImageView item_upload_cloud_my_iv;
        private ImageView item_upload_cloud_organ_iv;
        private TextView keyLocTv;
        private LinearLayout item_upload_iv_type;
        View itemView;

        public ChildHolder(View itemView) {
            this.itemView = itemView;
            item_upload_iv_type = itemView.findViewById(R.id.item_upload_iv_type);
            item_upload_gray_iv = itemView.findViewById(R.id.item_upload_gray_iv);
            item_upload_blue_iv = itemView.findViewById(R.id.item_upload_blue_iv);
            item_upload_gallery_name = itemView.findViewById(R.id.item_upload_gallery_name);
            keyLocTv = itemView.findViewById(R.id.key_loc_tv);
            item_upload_name = itemView.findViewById(R.id.item_upload_name);
            item_upload_time = itemView.findViewById(R.id.item_upload_time);
            item_upload_type = itemView.findViewById(R.id.item_upload_type);
            item_upload_cloud_my_iv = itemView.findViewById(R.id.cloud_my_iv);
            item_upload_cloud_organ_iv = itemView.findViewById(R.id.cloud_organ_iv);
        }
    }
}
