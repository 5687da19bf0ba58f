/*
 * Binds a flat list of Gallery records to item_upload rows, one row per list entry, and reuses
 * inflated rows through a ViewHolder kept in each view's tag. getView restyles every row on each
 * call from roleId, from the current dataType compared with UploadActivity.WEI_UPLOAD, and from
 * the record's gallery type and upload-type codes, so a recycled row shows none of its previous
 * record's state. setGalleryList swaps the backing list and dataType together and redraws. Row
 * taps are forwarded by position to the listener set through setOnItemClickLitener.
 */
package com.garralin.cloudquery_leader.gallery.upload;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UploadAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the caller's list, and the adapter reads that
     * list directly.
     */
    private List<Gallery> galleryList = new ArrayList<>();
    private String roleId;

    /**
     * getView compares this with UploadActivity.WEI_UPLOAD to decide which icons show; only the
     * constructor and setGalleryList change it.
     */
    private int dataType;

    public UploadAdapter(List<Gallery> galleryList, String roleId, int dataType) {
        super();
        this.galleryList = galleryList;
        this.dataType = dataType;
        this.roleId = roleId;
    }

    @Override
    public int getCount() {
        return galleryList.size();
    }

    @Override
    public Object getItem(int position) {
        return galleryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids shift whenever entries are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        Context context = parent.getContext();

        // The row is inflated against the parent with attachToRoot false, so the XML layout params
        // apply while the list attaches the row itself. The holder goes into the tag so later
        // binds skip the findViewById lookups.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_upload, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // For role id "10007" the gallery name is hidden and name and time use #222222; every
        // other role shows the name and uses #8A8A8A. Both branches set all three properties, so a
        // recycled row never keeps the other role's styling.
        if ("10007".equals(roleId)) {
            holder.item_upload_gallery_name.setVisibility(View.GONE);
            holder.item_upload_name.setTextColor(Color.parseColor("#222222"));
            holder.item_upload_time.setTextColor(Color.parseColor("#222222"));
        } else {
            holder.item_upload_gallery_name.setVisibility(View.VISIBLE);
            holder.item_upload_name.setTextColor(Color.parseColor("#8A8A8A"));
            holder.item_upload_time.setTextColor(Color.parseColor("#8A8A8A"));
        }
        if (dataType == UploadActivity.WEI_UPLOAD) {
            holder.item_upload_iv_type.setVisibility(View.VISIBLE);
        } else {
            holder.item_upload_iv_type.setVisibility(View.GONE);
        }

        // Both cloud icons have their visibility reset on every bind before the upload-type checks
        // below may hide the organ icon. Without this, a row recycled from a hidden state would
        // stay hidden.
        if(dataType == UploadActivity.WEI_UPLOAD){
            holder.item_upload_cloud_my_iv.setVisibility(View.GONE);
            holder.item_upload_cloud_organ_iv.setVisibility(View.GONE);
        }else{
            holder.item_upload_cloud_my_iv.setVisibility(View.GONE);
            holder.item_upload_cloud_organ_iv.setVisibility(View.VISIBLE);
        }

        List<Integer> uploadTypeList =  galleryList.get(position).getUploadTypeList();
        // A type 908 row shows the organ icon as work_space_icon only when code 3 is in its
        // upload-type list. Other rows need code 2 and get the layout's original drawable back. A
        // missing code hides the icon: a 908 row with list [2] is hidden, while a non-908 row with
        // [2] shows the icon.
        if(galleryList.get(position).getGalleryType() == 908){
            if (CollectionUtil.isNotEmpty(uploadTypeList)
                    && uploadTypeList.contains(3)) {
                holder.item_upload_cloud_organ_iv.setImageResource(R.drawable.work_space_icon);
            } else{
                holder.item_upload_cloud_organ_iv.setVisibility(View.GONE);
            }
        } else{
            if(CollectionUtil.isNotEmpty(uploadTypeList)&&uploadTypeList.contains(2)){
                holder.item_upload_cloud_organ_iv.setEnabled(true);
                // Restores the drawable saved at inflate time, because a recycled 908 row may have
                // replaced it with work_space_icon.
                holder.item_upload_cloud_organ_iv.setImageDrawable(holder.organIconDrawable);
            }else{
                holder.item_upload_cloud_organ_iv.setVisibility(View.GONE);
            }
        }

        // isChoice selects between the blue and grey markers, and exactly one of them is visible.
        if(galleryList.get(position).isChoice){
            holder.item_upload_blue_iv.setVisibility(View.VISIBLE);
            holder.item_upload_gray_iv.setVisibility(View.GONE);
        }else {
            holder.item_upload_blue_iv.setVisibility(View.GONE);
            holder.item_upload_gray_iv.setVisibility(View.VISIBLE);
        }
        Gallery gallery = galleryList.get(position);
        // Type 908 rows label the field as task name (任务名称) and fill it from getTbbh; other rows
        // label it location (地点) and use the gallery name.
        if (gallery.getGalleryType() == 908) {
            holder.item_upload_gallery_name.setText(gallery.getTbbh());
            holder.keyLocTv.setText("任务名称：");

        } else {
            holder.item_upload_gallery_name.setText(gallery.getGalleryName());
            holder.keyLocTv.setText("地点：");
        }

        if (gallery.getGalleryType() == 908) {
            holder.item_upload_name.setText(gallery.getTaskType());
        } else {
            holder.item_upload_name.setText(galleryList.get(position).getName());
        }
        // The timestamp string is parsed as a long and formatted as yyyy-MM-dd HH:mm in the
        // default locale. An empty value, or any parse or format failure, leaves the time blank.
        if (!TextUtils.isEmpty(galleryList.get(position).getLastModifyTime())) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                        Locale.getDefault());
                holder.item_upload_time.setText(TimeUtil.stampToDate(Long.parseLong(galleryList.get(position).getLastModifyTime()), format));
            } catch (Exception e) {
                holder.item_upload_time.setText("");

            }
        } else {
            holder.item_upload_time.setText("");

        }
        // Types longer than 10 characters are cut to their first 10 plus an ellipsis, so a
        // 12-character type shows 10 characters then …. An empty type shows a slash after the
        // snapshot-type label.
        if(galleryList.get(position).getType().length() > 10){
            holder.item_upload_type.setText("快拍类型：" + galleryList.get(position).getType().substring(0,10) + "…");

        }else{
            if (TextUtils.isEmpty(galleryList.get(position).getType())) {
                holder.item_upload_type.setText("快拍类型：/");
            } else {
                holder.item_upload_type.setText("快拍类型：" + galleryList.get(position).getType());
            }
        }
        // A fresh listener is set on every bind, so a recycled row reports its current position
        // rather than an earlier one. Taps do nothing while no listener is registered.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(position);
                }
            }
        });
        return view;
    }

    class ViewHolder {
        private ImageView item_upload_blue_iv;
        private ImageView item_upload_gray_iv;
        private TextView item_upload_gallery_name;
        private TextView item_upload_name;
        private TextView item_upload_time;
        private TextView item_upload_type;
        private ImageView item_upload_cloud_my_iv;
        private ImageView item_upload_cloud_organ_iv;
        /**
         * Holds the drawable the layout gives the organ icon at inflate time, so getView can
         * restore it after the 908 branch overrides it.
         */
        private Drawable organIconDrawable;
        private TextView keyLocTv;
        private LinearLayout item_upload_iv_type;

        public ViewHolder(View view) {
            item_upload_iv_type = view.findViewById(R.id.item_upload_iv_type);
            item_upload_blue_iv = view.findViewById(R.id.item_upload_blue_iv);
            item_upload_gray_iv = view.findViewById(R.id.item_upload_gray_iv);
            item_upload_gallery_name = view.findViewById(R.id.item_upload_gallery_name);
            keyLocTv = view.findViewById(R.id.key_loc_tv);
            item_upload_name = view.findViewById(R.id.item_upload_name);
            item_upload_time = view.findViewById(R.id.item_upload_time);
            item_upload_type = view.findViewById(R.id.item_upload_type);
            item_upload_cloud_my_iv = view.findViewById(R.id.cloud_my_iv);
            item_upload_cloud_organ_iv = view.findViewById(R.id.cloud_organ_iv);
            organIconDrawable = item_upload_cloud_organ_iv.getDrawable();
        }
    }
    /**
     * Replaces the list and dataType together and redraws; the list is used as given.
     */
    public void setGalleryList(List<Gallery> galleryList, int dataType) {
        this.galleryList = galleryList;
        this.dataType = dataType;
        notifyDataSetChanged();
    }
    /**
     * 点击监听
     */
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnItemClickLitener {
        void onItemClick(int position);
    }
}
