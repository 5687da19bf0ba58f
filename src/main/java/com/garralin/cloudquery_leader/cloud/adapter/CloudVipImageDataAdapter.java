/*
 * Shows one card per image entry, each with a year title, the picture and an expandable table of
 * land-type areas read from the cloud database. Each bind queries the table rows for that entry,
 * sorts them by area and feeds them to a nested list adapter. It also sums the areas into a total.
 * Sort direction is kept per cloudId in a map that outlives view recycling, so the sort button's
 * state survives rebinds. updateData resets every entry in the new list to descending.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandTypeEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.ActivityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudVipImageDataAdapter extends RecyclerView.Adapter<CloudVipImageDataAdapter.CloudVipImageDataHolder> {
    private Context mContext;
    private List<ImageEntity> imageList = new ArrayList<>();
    /**
     * Sort direction per cloudId. Entries sharing a cloudId share one state, and keys from earlier
     * lists are never removed.
     */
    private Map<String,SortType> sortTypeMap = new HashMap<>();


    /**
     * Holds the caller's list by reference and starts every entry's table in descending order.
     */
    public CloudVipImageDataAdapter(Context context, List<ImageEntity> list){
        this.imageList = list;
        this.mContext = context;
        for (ImageEntity imageEntity : list) {
            sortTypeMap.put(imageEntity.cloudId,SortType.Desc);
        }
    }


    /**
     * Sorts in place by the area field mj. The comparator reads the map on each comparison, so it
     * always follows the current direction. For areas 5, 2, 9, descending gives 9, 5, 2 and
     * ascending gives 2, 5, 9. Equal areas compare as 0, and Collections.sort is stable, so ties
     * keep their loaded order.
     */
    private void  sortTableData(ImageEntity imageEntity, List<LandTypeEntity> landTypeEntities){
        Collections.sort(landTypeEntities, new Comparator<LandTypeEntity>() {
            public int compare(LandTypeEntity first, LandTypeEntity second) {
                if(sortTypeMap.get(imageEntity.cloudId) == SortType.Desc){
                    if(first.mj > second.mj){
                        return -1;
                    }
                    if(first.mj < second.mj){
                        return 1;
                    }
                    return 0;
                }else{
                    if(first.mj < second.mj){
                        return -1;
                    }
                    if(first.mj > second.mj){
                        return 1;
                    }
                    return 0;
                }
            }
        });
    }

    public void clearData(){
        // Empties the caller's list object in place. sortTypeMap is left untouched.
        this.imageList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return imageList == null ? 0 : imageList.size();
    }

    @Override
    public void onBindViewHolder(CloudVipImageDataHolder holder, int position) {
        ImageEntity image = imageList.get(position);

        StringBuffer strWarn = new StringBuffer();
        // Each row gets its own list, which its table adapter and its sort button keep.
        final List<LandTypeEntity> landTypeEntities = new ArrayList<>();
        // The table is re-read from the database on every bind. A false result discards anything
        // partially added, so the row shows an empty table with a zero total.
        if(!CloudDbManager.getInstance(mContext).getMultiTemporalLandTableDataFromCloud(image.cloudId,image.date,landTypeEntities,strWarn)){
            landTypeEntities.clear();
        }
        sortTableData(image, landTypeEntities);

        CloudServiceDetailLandAnalyzeAdapter adapter = new CloudServiceDetailLandAnalyzeAdapter(landTypeEntities);
        holder.imageDataLv.setAdapter(adapter);

        // The title uses the first four characters of the entry's date as the year.
        holder.nameTv.setText(image.date.substring(0,4) + "年度土地利用现状");
        if (image.layerPic != null) {
            holder.noneView.setVisibility(View.GONE);
            holder.iv.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions().placeholder(R.drawable.icon_loading);
            // The destroyed-activity check uses the adapter's context, while the image request is
            // built from the item view's context.
            if (!ActivityUtil.isActivityDestroyed(mContext)){
                Glide.with(holder.itemView.getContext()).asBitmap().load(image.layerPic).apply(options).into(holder.iv);
            }
        } else {
            if (TextUtils.isEmpty(image.imgPath)) {
                holder.iv.setVisibility(View.GONE);
                holder.noneView.setVisibility(View.VISIBLE);
            } else {
                holder.noneView.setVisibility(View.GONE);
                holder.iv.setVisibility(View.VISIBLE);
                RequestOptions options = new RequestOptions().placeholder(R.drawable.icon_loading);
                if (!ActivityUtil.isActivityDestroyed(mContext)){
                    Glide.with(holder.itemView.getContext()).asBitmap().load(image.imgPath).apply(options).into(holder.iv);
                }
            }
        }

        double total = 0;
        // The total is summed from the same rows the table shows, so an empty table yields 0
        // before formatting.
        for (LandTypeEntity entity : landTypeEntities) {
            total += entity.mj;
        }

        holder.totalnum.setText(String.valueOf(Constant.DF_CLOUD_RESULT_DISPLAY.format(total)));

        // Expanded state lives only in the view's visibility, not in the adapter. A recycled
        // holder therefore keeps whatever visibility it last had when rebound to another entry.
        holder.showDataBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.imageTable.getVisibility() == View.GONE){
                    holder.imageTable.setVisibility(View.VISIBLE);
                    holder.showDataIv.setImageResource(R.drawable.icon_down_expand);
                    holder.showDataTv.setText(mContext.getResources().getString(R.string.str_list_hide));

                }else {
                    holder.imageTable.setVisibility(View.GONE);
                    holder.showDataIv.setImageResource(R.drawable.icon_up_collapse);
                    holder.showDataTv.setText(mContext.getResources().getString(R.string.str_list_show));
                }
            }
        });



        // The icon is set from the map on every bind, so a recycled holder shows the direction of
        // its new entry, not its previous one.
        holder.sortIv.setImageResource(sortTypeMap.get(image.cloudId) == SortType.Desc ? R.mipmap.drop : R.mipmap.rise);
        // The click flips the stored direction, then re-sorts the same list instance this row's
        // table adapter holds. Notifying that nested adapter is enough to redraw only this row's
        // table.
        holder.sortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sortTypeMap.get(image.cloudId) == SortType.Desc){
                    holder.sortIv.setImageResource(R.mipmap.rise);
                    sortTypeMap.put(image.cloudId,SortType.Asc);
                }else {
                    holder.sortIv.setImageResource(R.mipmap.drop);
                    sortTypeMap.put(image.cloudId,SortType.Desc);
                }
                sortTableData(image, landTypeEntities);
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public CloudVipImageDataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_vip_imagedata_layout2, parent, false);
        return new CloudVipImageDataHolder(view);
    }

    /**
     * New cloudIds are added to the map and existing ones are reset to descending, so re-supplied
     * entries lose any ascending choice.
     */
    public void updateData(List<ImageEntity> list) {
        this.imageList = list;
        for (ImageEntity imageEntity : list) {
            sortTypeMap.put(imageEntity.cloudId,SortType.Desc);
        }
        this.notifyDataSetChanged();
    }

    class CloudVipImageDataHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        LinearLayout showDataBtn;
        TextView showDataTv;
        ImageView showDataIv;
        ImageView iv;
        View imageTable;
        View sortBtn;
        ImageView sortIv;
        ListView imageDataLv;
        TextView totalnum;
        View noneView;

        public CloudVipImageDataHolder(View view) {
            super(view);
            nameTv = view.findViewById(R.id.item_cloud_vip_images_name_tv);
            showDataBtn = view.findViewById(R.id.item_cloud_vip_images_show_data_ll);
            showDataTv = view.findViewById(R.id.item_cloud_vip_images_show_data_tv);
            showDataIv = view.findViewById(R.id.item_cloud_vip_images_show_data_iv);
            iv = view.findViewById(R.id.item_cloud_vip_images_iv);
            imageTable =  view.findViewById(R.id.cloud_vip_imagedata_table_layout);
            sortBtn = view.findViewById(R.id.cloud_vip_table_top_right);
            sortIv = view.findViewById(R.id.cloud_vip_table_top_right_iv);
            imageDataLv = view.findViewById(R.id.cloud_vip_table_content_lv);
            totalnum = view.findViewById(R.id.cloud_vip_table_areas);
            noneView = view.findViewById(R.id.item_cloud_vip_image_none);
        }
    }
}
