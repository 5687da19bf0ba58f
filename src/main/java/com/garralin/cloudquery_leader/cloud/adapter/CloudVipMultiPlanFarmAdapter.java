/*
 * Binds each MultiPlanFarmDataEntity to a card that shows a map image or a placeholder message, a
 * collapsible table of area rows and a total line. onBindViewHolder sizes the image frame, sets
 * the row label and image source, and then fills the table through one of two paths chosen by
 * isFARM: refreshMjSortView for PlanFarmEntity rows or refreshCommonMjSortView for CommonValue
 * rows. Both paths sort their list in place and install a new ListView adapter. Table visibility
 * and sort direction are stored on each entity, so the click handlers flip them there and rerun
 * the same refresh methods, and the state survives holder recycling.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CommonValue;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.MultiPlanFarmDataEntity;
import com.garralin.cloudquery_leader.cloud.bean.PlanFarmEntity;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.BitmapUtils;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CloudVipMultiPlanFarmAdapter extends RecyclerView.Adapter<CloudVipMultiPlanFarmAdapter.CloudVipImageDataHolder> {
    /**
     * The constructor stores the caller's list reference, so clearData empties the caller's list
     * too.
     */
    private List<MultiPlanFarmDataEntity> dataList;
    /**
     * Chooses the table path for every row: true uses each entity's planFarmEntities, false uses
     * cloudQueryItem and commonValueList.
     */
    private boolean isFARM=false;
    /**
     * Area formatted into every row's total line, and on the plan-farm path the whole from which a
     * missing complement row's area is derived.
     */
    private double mj;
    /**
     * Chooses the placeholder wording when a row has no image; an empty value gives a short fixed
     * text.
     */
    private String showAnalyseName;
    /**
     * When true, a row with no image shows the long-shape view instead of the empty placeholder.
     */
    private boolean isLongPolygon;

    /**
     * Leaves isLongPolygon and isFARM false, so rows take the common table path.
     */
    public CloudVipMultiPlanFarmAdapter(List<MultiPlanFarmDataEntity> dataList, double mj,String showAnalyseName) {
        this.dataList = dataList;
        this.mj = mj;
        this.showAnalyseName=showAnalyseName;
    }

    /**
     * Leaves isFARM false, so rows take the common table path.
     */
    public CloudVipMultiPlanFarmAdapter(List<MultiPlanFarmDataEntity> dataList, double mj,String showAnalyseName, boolean isLongPolygon) {
        this.dataList = dataList;
        this.mj = mj;
        this.showAnalyseName=showAnalyseName;
        this.isLongPolygon = isLongPolygon;
    }

    public CloudVipMultiPlanFarmAdapter(List<MultiPlanFarmDataEntity> dataList, double mj,String showAnalyseName, boolean isLongPolygon, boolean isFARM) {
        this.isFARM = isFARM;
        this.dataList = dataList;
        this.mj = mj;
        this.showAnalyseName=showAnalyseName;
        this.isLongPolygon = isLongPolygon;
    }

    /**
     * Clears in place and redraws; dataList must be non-null here even though getItemCount
     * tolerates null.
     */
    public void clearData(){
        dataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return null == dataList ? 0 : dataList.size();
    }

    @Override
    public void onBindViewHolder(CloudVipImageDataHolder holder, final int position) {
        //按屏幕宽度调整图片框高度
        int screenWidth = DensityUtil.getScreenWidth(holder.itemView.getContext());
        int screenheight = holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.vip_image_height);
        ViewGroup.LayoutParams layoutParams = holder.view_photo_frame.getLayoutParams();
        float density = holder.itemView.getContext().getResources().getDisplayMetrics().density;
        // The integer part runs first, then the float factor. With a 600 px dimension, a 720 px
        // width and density 2: 600*720/1080 = 400, then 400 × 1.5 = 600. At a 1080 px width and
        // density 3 the dimension is kept unchanged.
        layoutParams.height = (int) (screenheight * screenWidth / 1080 * (3.0F / density));
        holder.view_photo_frame.setLayoutParams(layoutParams);

        // Builds the frame bitmap from two drawables at screen width and dimension height, and
        // sets it as the frame background on every bind.
        Bitmap combinateFrame = BitmapUtils.combinateFrame(holder.itemView.getContext(), screenWidth, screenheight,
                R.drawable.bg_album_left_top, R.drawable.bg_album_left);
        holder.view_photo_frame.setBackground(new BitmapDrawable(combinateFrame));


        final MultiPlanFarmDataEntity dataEntity = dataList.get(position);
        // Restores this entity's expanded or collapsed state before filling the table, since the
        // holder may last have shown another entity.
        refreshTableShowView(dataEntity.isShowTable, holder);
        if (isFARM){
            refreshMjSortView(holder, dataEntity.mjSortType, dataEntity.planFarmEntities);
        }else{
            refreshCommonMjSortView(holder, dataEntity.mjSortType, dataEntity.cloudQueryItem, dataEntity.commonValueList);
        }
        // dataType 0 gets a label built from the first four characters of imageEntity.date; other
        // types pick a label by position, and positions from 2 on read the date too. Where the
        // date is read it must be at least four characters long.
        if(dataEntity.dataType == 0){
            holder.nameTv.setText("\u571f\u5730\u89c4\u5212("+dataEntity.imageEntity.date.substring(0,4)+")");
        }else{
            if (position == 0){
                holder.nameTv.setText("\u6c38\u4e45\u57fa\u672c\u519c\u7530");
            }else if(position ==1){
                holder.nameTv.setText("\u57fa\u672c\u519c\u7530");
            }else {
                holder.nameTv.setText(dataEntity.imageEntity.date.substring(0,4)+"\u5e74\u672b\u57fa\u672c\u519c\u7530");
            }
        }
        // The final label is showtext, with an empty string passed as the fallback; it replaces
        // the text set just above.
        holder.nameTv.setText(StringUtil.getString(dataEntity.showtext,""));

        // Image source order: layerPic when non-null, else imgPath when non-empty, else a
        // long-shape or empty placeholder. Each branch sets all three views' visibility because a
        // recycled holder keeps the previous row's state.
        if(dataEntity.imageEntity.layerPic != null){
            holder.noneView.setVisibility(View.GONE);
            holder.longView.setVisibility(View.GONE);
            holder.iv.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions().placeholder(R.drawable.icon_loading);
            // Glide.with rejects a destroyed activity, so the load is skipped in that case.
            if(!ActivityUtil.isActivityDestroyed(holder.itemView.getContext())){
                Glide.with(holder.itemView.getContext()).asBitmap().load(dataEntity.imageEntity.layerPic).apply(options)
                        .into(holder.iv);
            }
        }else if(TextUtils.isEmpty(dataEntity.imageEntity.imgPath)){
            if(isLongPolygon){
                holder.iv.setVisibility(View.GONE);
                holder.noneView.setVisibility(View.GONE);
                holder.longView.setVisibility(View.VISIBLE);
                holder.cloud_vip_long_text.setText("\u72ed\u957f\u56fe\u5f62\uff0c\u6682\u4e0d\u63d0\u4f9b\u622a\u56fe\uff01");
            }else{
                holder.iv.setVisibility(View.GONE);
                holder.noneView.setVisibility(View.VISIBLE);
                holder.longView.setVisibility(View.GONE);
                // With no analysis name the short fixed text is used. Otherwise the message
                // depends on which of two known names matches; other names set no text here.
                if(TextUtils.isEmpty(showAnalyseName)){
                    holder.cloud_vip_empty_text.setText("\u65e0");
                }else{
                    if("\u591a\u5e74\u571f\u5730\u89c4\u5212".equals(showAnalyseName)){
                        // The message is built by replacing one prefix in the name with another,
                        // inside fixed text.
                        holder.cloud_vip_empty_text.setText("\u67e5\u8be2\u8303\u56f4\u5185\u65e0"+ showAnalyseName.replace("\u591a\u5e74","\u5f53\u5e74")+"\u4fe1\u606f");
                    }else if("\u591a\u5e74\u57fa\u672c\u519c\u7530".equals(showAnalyseName)){
                        // Positions 0 and 1 get fixed messages; later positions build one from the
                        // name, as the branch above does.
                        if(position == 0){
                            holder.cloud_vip_empty_text.setText("\u67e5\u8be2\u8303\u56f4\u5185\u4e0d\u6d89\u53ca\u6c38\u4e45\u57fa\u672c\u519c\u7530");
                        }else if(position ==1){
                            holder.cloud_vip_empty_text.setText("\u67e5\u8be2\u8303\u56f4\u5185\u4e0d\u6d89\u53ca\u57fa\u672c\u519c\u7530");
                        }else {
                            holder.cloud_vip_empty_text.setText("\u67e5\u8be2\u8303\u56f4\u5185\u4e0d\u6d89\u53ca"+ showAnalyseName.replace("\u591a\u5e74","\u5f53\u5e74")+"\u4fe1\u606f");
                        }
                    }
                }
            }
        }else{
            holder.noneView.setVisibility(View.GONE);
            holder.longView.setVisibility(View.GONE);
            holder.iv.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions().placeholder(R.drawable.icon_loading);
            if(!ActivityUtil.isActivityDestroyed(holder.itemView.getContext())){
                Glide.with(holder.itemView.getContext()).asBitmap().load(dataEntity.imageEntity.imgPath).apply(options)
                        .into(holder.iv);
            }
        }

        // This runs after the table refresh above, so right after a bind the total line shows this
        // formatted mj.
        holder.totalnum.setText(String.valueOf(Constant.DF_CLOUD_RESULT_DISPLAY.format(mj)));

        // Listeners are replaced on each bind and capture this entity and holder, so clicks act on
        // the row that is currently bound.
        holder.showDataBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag lives on the entity rather than the holder, so it persists when the row
                // scrolls away and is rebound.
                dataEntity.isShowTable = !dataEntity.isShowTable;
                refreshTableShowView(dataEntity.isShowTable, holder);
            }
        });

        holder.sortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only Desc flips to Asc; Asc or any other value becomes Desc, so the first click
                // on an unsorted row gives descending order.
                if (dataEntity.mjSortType == SortType.Desc) {
                    dataEntity.mjSortType = SortType.Asc;
                } else {
                    dataEntity.mjSortType = SortType.Desc;
                }
                // Re-sorts the same list in place and installs a new adapter over it.
                if (isFARM) {
                    refreshMjSortView(holder, dataEntity.mjSortType, dataEntity.planFarmEntities);
                }else{
                    refreshCommonMjSortView(holder, dataEntity.mjSortType, dataEntity.cloudQueryItem, dataEntity.commonValueList);
                }
            }
        });

    }

    /**
     * Sets the sort icon, then sorts list in place by the value column that matches the vector
     * table's field count. It can also show an integer total, and it installs a new
     * CloudServiceDetailCommonAnalyzeAdapter. With no table content or no vector table it returns
     * right after the icon, leaving the list and the ListView adapter unchanged.
     */
    private void refreshCommonMjSortView(CloudVipImageDataHolder holder, final SortType sortType, final CloudQueryItem cloudQueryItem, List<CommonValue> list){
        if (sortType == SortType.Desc) {
            holder.sortIv.setImageResource(R.mipmap.drop);
        } else if (sortType == SortType.Asc) {
            holder.sortIv.setImageResource(R.mipmap.rise);
        } else {
            // Desc and Asc each have their own icon; any other value, null included, shows the
            // neutral icon.
            holder.sortIv.setImageResource(R.mipmap.sort);
        }
        final CloudQueryItem.TableContentBean tableContentApp = cloudQueryItem.getTableContentApp();
        if (tableContentApp == null) {
            return;
        }
        if (tableContentApp.getVectorTable() == null) {
            return;
        }
        List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fields = tableContentApp.getVectorTable().getFields();
        // The field count picks the column: 2 fields sort by getFieldValue2 and 3 by
        // getFieldValue3. Any other count makes every comparison 0, and since Collections.sort is
        // stable the order stays unchanged.
        int size = fields.size();
        Collections.sort(list, new Comparator<CommonValue>() {
            @Override
            public int compare(CommonValue o1, CommonValue o2) {
                if (size == 2) {
                    if (sortType == SortType.Asc) {
                        // Both values are parsed as numbers; if parsing throws, the two strings
                        // are compared instead. For example "abc" against "5" compares as text,
                        // and "5" sorts first because digits precede letters.
                        try {
                            double a = Double.parseDouble(o1.getFieldValue2().getValue());
                            double b = Double.parseDouble(o2.getFieldValue2().getValue());
                            return Double.compare(a, b);

                        } catch (Exception e) {
                            e.printStackTrace();
                            return o1.getFieldValue2().getValue().compareTo(o2.getFieldValue2().getValue());
                        }
                    } else {
                        try {
                            double a = Double.parseDouble(o1.getFieldValue2().getValue());
                            double b = Double.parseDouble(o2.getFieldValue2().getValue());
                            return Double.compare(b, a);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return o2.getFieldValue2().getValue().compareTo(o1.getFieldValue2().getValue());
                        }
                    }
                } else if (size == 3) {
                    if (sortType == SortType.Asc) {
                        try {
                            double a = Double.parseDouble(o1.getFieldValue3().getValue());
                            double b = Double.parseDouble(o2.getFieldValue3().getValue());
                            return Double.compare(a, b);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return o1.getFieldValue3().getValue().compareTo(o2.getFieldValue3().getValue());
                        }
                    } else {
                        try {
                            double a = Double.parseDouble(o1.getFieldValue3().getValue());
                            double b = Double.parseDouble(o2.getFieldValue3().getValue());
                            return Double.compare(b, a);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return o2.getFieldValue3().getValue().compareTo(o1.getFieldValue3().getValue());
                        }
                    }
                }
                return 0;
            }
        });
        // The total line is shown only when the vector table is flagged for a summary.
        if (tableContentApp.getVectorTable().isSummery()) {
            holder.total_view.setVisibility(View.VISIBLE);
            boolean isSum = false;
            // Only the last field matters: the loop breaks at index size-1, so isSum is true only
            // when that field's type is exactly "int". With no fields the loop never runs and
            // isSum stays false.
            for(int i=0; i<fields.size(); i++){
                if((i == size-1)){
                    if(fields.get(i).getType().equals("int")){
                        isSum = true;
                    }else{
                        isSum = false;
                    }
                    break;
                }
            }
            if(isSum) {
                // Sums the sort column as a long, passing 0 as the fallback to StringUtil.getInt;
                // "3" and "5" give 8. With a field count other than 2 or 3 nothing is added and
                // the total stays 0.
                long total = 0;
                for (CommonValue dataEntity: list) {
                    if (size == 2) {
                        total +=  StringUtil.getInt(dataEntity.getFieldValue2().getValue(), 0);
                    } else if (size == 3) {
                        total +=  StringUtil.getInt(dataEntity.getFieldValue3().getValue(), 0);
                    }
                }
                holder.totalnum.setText(total + "");
            }
        }else{
            holder.total_view.setVisibility(View.GONE);
        }


        // A new adapter over the re-sorted list is installed on each refresh so the ListView shows
        // the new order.
        CloudServiceDetailCommonAnalyzeAdapter cloudServiceDetailCommonAnalyzeAdapter = new CloudServiceDetailCommonAnalyzeAdapter(list);
        holder.imageDataLv.setAdapter(cloudServiceDetailCommonAnalyzeAdapter);
    }

    /**
     * On the plan-farm path, completes a one-row farmland breakdown with its complement row, then
     * sets the sort icon, sorts list in place by mj and installs a new
     * CloudServiceDetailPlanFarmAdapter.
     */
    private void refreshMjSortView(CloudVipImageDataHolder holder, final SortType sortType, List<PlanFarmEntity> list) {
        // dataType is read from dataList's first entity, so the same choice applies to every row;
        // dataList must not be empty here.
        if(dataList.get(0).dataType == 1) { //代表的是永久农田/基本农田,小计为图形面积
            double total=0;
            for(PlanFarmEntity planFarmEntity:list){
                total += planFarmEntity.mj;
            }
            // A single row of either known type gains a row of the other type whose area is mj
            // minus the summed areas, so mj 10 with one row of 6.5 adds 3.5. The list then holds
            // two rows, so rebinding or re-sorting does not add it again. A single row of any
            // other type adds nothing.
            if(list.size() == 1){
                switch (list.get(0).type){
                    case "\u57fa\u672c\u519c\u7530":
                        PlanFarmEntity planFarmEntity = new PlanFarmEntity();
                        planFarmEntity.type = "\u975e\u57fa\u672c\u519c\u7530";
                        planFarmEntity.mj = mj-total;
                        planFarmEntity.percent = 0;
                        planFarmEntity.date = "";
                        list.add(planFarmEntity);
                        break;
                    case "\u975e\u57fa\u672c\u519c\u7530":
                        planFarmEntity = new PlanFarmEntity();
                        planFarmEntity.type = "\u57fa\u672c\u519c\u7530";
                        planFarmEntity.mj = mj-total;
                        planFarmEntity.percent = 0;
                        planFarmEntity.date = "";
                        list.add(planFarmEntity);
                        break;
                }
            }
        }
        if (sortType == SortType.Desc) {
            holder.sortIv.setImageResource(R.mipmap.drop);
        } else if (sortType == SortType.Asc) {
            holder.sortIv.setImageResource(R.mipmap.rise);
        } else {
            holder.sortIv.setImageResource(R.mipmap.sort);
        }
        Collections.sort(list, new Comparator<PlanFarmEntity>() {
            @Override
            public int compare(PlanFarmEntity o1, PlanFarmEntity o2) {
                // Desc puts larger mj first; any other type, null included, sorts ascending. Equal
                // areas compare as 0 and keep their order.
                if (sortType == SortType.Desc) {
                    if (o1.mj > o2.mj) {
                        return -1;
                    } else if (o1.mj < o2.mj) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.mj > o2.mj) {
                        return 1;
                    } else if (o1.mj < o2.mj) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });
        CloudServiceDetailPlanFarmAdapter cloudServiceDetailPlanFarmAdapter = new CloudServiceDetailPlanFarmAdapter(list);
        holder.imageDataLv.setAdapter(cloudServiceDetailPlanFarmAdapter);
    }

    /**
     * Shows or hides the table and switches the toggle's icon and text to match.
     */
    private void refreshTableShowView(boolean isTableShow, CloudVipImageDataHolder holder) {
        if (isTableShow) {
            holder.imageTable.setVisibility(View.VISIBLE);
            holder.showDataIv.setImageResource(R.drawable.icon_up_collapse);
            holder.showDataTv.setText(holder.itemView.getContext().getResources().getString(R.string.str_list_hide));
        } else {
            holder.imageTable.setVisibility(View.GONE);
            holder.showDataIv.setImageResource(R.drawable.icon_down_expand);
            holder.showDataTv.setText(holder.itemView.getContext().getResources().getString(R.string.str_list_show));
        }
    }

    @Override
    public CloudVipImageDataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_vip_imagedata_layout2, parent, false);
        return new CloudVipImageDataHolder(view);
    }

    /**
     * Holds each card's views, looked up once when the card is inflated.
     */
    class CloudVipImageDataHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        LinearLayout showDataBtn;
        TextView showDataTv;
        ImageView showDataIv;

        View imageTable;
        TextView tableTitleLeft;

        View sortBtn;
        ImageView sortIv;
        ListView imageDataLv;
        TextView totalnum;
        TextView cloud_vip_empty_text;
        TextView cloud_vip_long_text;

        ImageView iv;
        View noneView;
        View longView;

        View view_photo_frame;
        View total_view;

        public CloudVipImageDataHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.item_cloud_vip_images_name_tv);
            showDataBtn = itemView.findViewById(R.id.item_cloud_vip_images_show_data_ll);
            showDataTv = itemView.findViewById(R.id.item_cloud_vip_images_show_data_tv);
            showDataIv = itemView.findViewById(R.id.item_cloud_vip_images_show_data_iv);
            iv = itemView.findViewById(R.id.item_cloud_vip_images_iv);

            imageTable = itemView.findViewById(R.id.cloud_vip_imagedata_table_layout);
            tableTitleLeft = itemView.findViewById(R.id.cloud_detail_table_top_mid);
            tableTitleLeft.setText("\u7c7b\u578b");//先设置第二列为“类型”
            sortBtn = itemView.findViewById(R.id.cloud_vip_table_top_right);
            sortIv = itemView.findViewById(R.id.cloud_vip_table_top_right_iv);
            imageDataLv = itemView.findViewById(R.id.cloud_vip_table_content_lv);
            totalnum = itemView.findViewById(R.id.cloud_vip_table_areas);
            noneView = itemView.findViewById(R.id.item_cloud_vip_image_none);
            view_photo_frame = itemView.findViewById(R.id.item_cloud_vip_images_frame);
            cloud_vip_empty_text = itemView.findViewById(R.id.cloud_vip_empty_text);
            longView = itemView.findViewById(R.id.item_cloud_vip_image_long);
            cloud_vip_long_text = itemView.findViewById(R.id.cloud_vip_long_text);
            total_view = itemView.findViewById(R.id.ll_cloud_vip_table_total);
        }
    }
}
