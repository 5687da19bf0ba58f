/*
 * Binds a list of MultiLandTypeDataEntity records to RecyclerView cards. Each card shows a framed
 * image, a name, a collapsible table and a total. For each card, onBindViewHolder sizes and frames
 * the image area, then either loads a picture or shows one of two notice panels. It then calls
 * refreshTableShowView and refreshCommonMjSortView to restore the table's visibility and sort
 * order from the entity. The expand and sort taps flip isShowTable and mjSortType on the entity
 * and re-run those same helpers, so the state survives view recycling. Sorting reorders each
 * entity's commonValueList in place before a new list adapter is attached to the card's ListView.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CommonValue;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.LandTypeEntity;
import com.garralin.cloudquery_leader.cloud.bean.MultiLandTypeDataEntity;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.BitmapUtils;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CloudVipMultiLandAdapter extends RecyclerView.Adapter<CloudVipMultiLandAdapter.CloudVipImageDataHolder> {
    /**
     * Backing rows, indexed by adapter position and held by reference, so clearData also empties
     * the list the caller passed in.
     */
    private List<MultiLandTypeDataEntity> dataList;
    /**
     * Area value formatted into every card's total cell at bind time; it is the same for all
     * positions.
     */
    private double mj;
    /**
     * Analysis name used in the empty-image notice; when it is null or empty, a bare short text is
     * shown instead.
     */
    private String showAnalyseName;
    /**
     * When a card has no image, this chooses the narrow-shape notice over the empty notice; it
     * stays false unless set through the four-argument constructor.
     */
    private boolean isLongPolygon;

    /**
     * Leaves isLongPolygon false, so cards without an image show the empty notice.
     */
    public CloudVipMultiLandAdapter(List<MultiLandTypeDataEntity> dataList, double mj,String showAnalyseName) {
        this.dataList = dataList;
        this.mj = mj;
        this.showAnalyseName = showAnalyseName;
    }

    public CloudVipMultiLandAdapter(List<MultiLandTypeDataEntity> dataList, double mj,String showAnalyseName,boolean isLongPolygon) {
        this.dataList = dataList;
        this.mj = mj;
        this.showAnalyseName = showAnalyseName;
        this.isLongPolygon = isLongPolygon;
    }

    /**
     * Sets the sort icon, then sorts dataList in place by its last value column. It then shows or
     * hides the total row and attaches a new CloudServiceDetailCommonAnalyzeAdapter over the
     * sorted list. If the table content or vector table is null, only the icon changes and the
     * ListView keeps whatever adapter it already had.
     */
    private void refreshCommonMjSortView(CloudVipImageDataHolder holder, SortType sortType, CloudQueryItem queryItem,
                                                 List<CommonValue> dataList) {
        // Desc and Asc get their own arrows; any other sort type shows the neutral sort icon.
        if (sortType == SortType.Desc) {
            holder.sortIv.setImageResource(R.mipmap.drop);
        } else if (sortType == SortType.Asc) {
            holder.sortIv.setImageResource(R.mipmap.rise);
        } else {
            holder.sortIv.setImageResource(R.mipmap.sort);
        }

        CloudQueryItem.TableContentBean tableContentBean = queryItem.getTableContentApp();
        if (tableContentBean == null) {
            return;
        }

        if (tableContentBean.getVectorTable() == null) {
            return;
        }

        List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> columnNames = tableContentBean.getVectorTable().getFields();
        // The column count picks the sort key: the second value for 2 columns, the third for 3.
        // Any other count makes every comparison return 0, and because Collections.sort is stable
        // the existing order is kept.
        int columnCount = columnNames.size();

        // Asc sorts ascending, while Desc and any other type sort descending. Values are ordered
        // by the sign of their numeric difference: "12.5" minus "3" is 9.5, so ascending puts "3"
        // first, even though "12.5" sorts earlier as a string.
        Collections.sort(dataList, new Comparator<CommonValue>() {
            @Override
            public int compare(CommonValue o1, CommonValue o2) {
                if (columnCount == 2) {
                    if (sortType == SortType.Asc) {
                        String value1 = o1.getFieldValue2().getValue();
                        String value2 = o2.getFieldValue2().getValue();
                        try {
                            double result = Double.parseDouble(value1) - Double.parseDouble(value2);
                            if (result > 0) {
                                return 1;
                            } else if (result < 0) {
                                return -1;
                            } else {
                                return 0;
                            }
                        } catch (Exception e) {
                            // If either value fails to parse as a number, this pair falls back to
                            // plain string order.
                            e.printStackTrace();
                            return o1.getFieldValue2().getValue().compareTo(o2.getFieldValue2().getValue());
                        }

                    } else {
                        // Mirror of the ascending branch: the same difference is taken, but the
                        // signs are returned swapped, and the string fallback compares o2 to o1.
                        String value1 = o1.getFieldValue2().getValue();
                        String value2 = o2.getFieldValue2().getValue();

                        try {
                            double result = Double.parseDouble(value1) - Double.parseDouble(value2);
                            if (result > 0) {
                                return -1;
                            } else if (result < 0) {
                                return 1;
                            } else {
                                return 0;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return o2.getFieldValue2().getValue().compareTo(o1.getFieldValue2().getValue());
                        }
                    }
                } else if (columnCount == 3) {
                    // Same scheme as the two-column case, keyed on the third value.
                    if (sortType == SortType.Asc) {
                        String value1 = o1.getFieldValue3().getValue();
                        String value2 = o2.getFieldValue3().getValue();

                        try {
                            double result = Double.parseDouble(value1) - Double.parseDouble(value2);
                            if (result > 0) {
                                return 1;
                            } else if (result < 0) {
                                return -1;
                            } else {
                                return 0;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return o1.getFieldValue3().getValue().compareTo(o2.getFieldValue3().getValue());
                        }

                    } else {
                        String value1 = o1.getFieldValue3().getValue();
                        String value2 = o2.getFieldValue3().getValue();

                        try {
                            double result = Double.parseDouble(value1) - Double.parseDouble(value2);
                            if (result > 0) {
                                return -1;
                            } else if (result < 0) {
                                return 1;
                            } else {
                                return 0;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return o2.getFieldValue3().getValue().compareTo(o1.getFieldValue3().getValue());
                        }

                    }
                }

                // Reached only for column counts other than 2 or 3.
                return 0;
            }
        });

        // Becomes true only when the last declared column has type "int"; the total is summed only
        // in that case.
        boolean bNeedAccount = false;
        if (tableContentBean.getVectorTable().isSummery()) {// 先判断是需要合计

            holder.total_view.setVisibility(View.VISIBLE);

            // Only the entry at index columnCount - 1 is checked; with no columns the loop body
            // never runs and no sum is made.
            for (int i = 0; i < columnNames.size(); i++) {// 判断最后一列是否是int类型
                if (i == columnCount - 1) {
                    if (columnNames.get(i).getType().equals("int")) {
                        bNeedAccount = true;
                    }
                    break;
                }
            }

            if (bNeedAccount) {
                // Sums, in a long, the same column the sort used. Each value goes through
                // StringUtil.getInt with 0 as the fallback argument; for example, "120", "35" and
                // "5" give 160.
                long qmj = 0;
                for (CommonValue data : dataList) {

                    CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldsBean = null;
                    if (columnCount == 2) {
                        fieldsBean = data.getFieldValue2();
                    } else if (columnCount == 3) {
                        fieldsBean = data.getFieldValue3();
                    } else {
                        // When the column count is not 2 or 3, every row is skipped and the total
                        // stays 0.
                        continue;
                    }

                    int compareInt = StringUtil.getInt(fieldsBean.getValue(), 0);
                    qmj += compareInt;
                }
                holder.totalnum.setText(qmj + "");
            }
        } else {
            // Without the summary flag, the total row is hidden.
            holder.total_view.setVisibility(View.GONE);
        }

        // A new adapter is built on every refresh so the ListView shows the freshly sorted order.
        CloudServiceDetailCommonAnalyzeAdapter commonAnalyzeAdapter = new CloudServiceDetailCommonAnalyzeAdapter(dataList);
        holder.imageDataLv.setAdapter(commonAnalyzeAdapter);
    }

    /**
     * Sorts LandTypeEntity rows by their mj field, descending for Desc and ascending otherwise,
     * then attaches a CloudServiceDetailLandAnalyzeAdapter over them. Its icon choice matches
     * refreshCommonMjSortView.
     */
    private void refreshMjSortView(CloudVipImageDataHolder holder, SortType sortType, List<LandTypeEntity> dataList) {
        if (sortType == SortType.Desc) {
            holder.sortIv.setImageResource(R.mipmap.drop);
        } else if (sortType == SortType.Asc) {
            holder.sortIv.setImageResource(R.mipmap.rise);
        } else {
            holder.sortIv.setImageResource(R.mipmap.sort);
        }

        Collections.sort(dataList, new Comparator<LandTypeEntity>() {
            @Override
            public int compare(LandTypeEntity o1, LandTypeEntity o2) {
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

        CloudServiceDetailLandAnalyzeAdapter landAnalyzeAdapter = new CloudServiceDetailLandAnalyzeAdapter(dataList);
        holder.imageDataLv.setAdapter(landAnalyzeAdapter);
    }

    /**
     * Shows or hides the table and swaps the toggle's arrow and label together, so all three
     * always match isShow.
     */
    private void refreshTableShowView(boolean isShow, CloudVipImageDataHolder holder) {
        if (isShow) {
            holder.imageTable.setVisibility(View.VISIBLE);
            holder.showDataIv.setImageResource(R.drawable.icon_up_collapse);
            holder.showDataTv.setText(holder.itemView.getContext().getResources().getString(R.string.str_list_hide));
        } else {
            holder.imageTable.setVisibility(View.GONE);
            holder.showDataIv.setImageResource(R.drawable.icon_down_expand);
            holder.showDataTv.setText(holder.itemView.getContext().getResources().getString(R.string.str_list_show));
        }
    }

    /**
     * Empties the shared list and redraws; after this, getItemCount returns 0.
     */
    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CloudVipImageDataHolder holder, int position) {
        int screenWidth = DensityUtil.getScreenWidth(holder.itemView.getContext());
        int imageHeight = holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.vip_image_height);

        ViewGroup.LayoutParams imageLayoutParam = holder.view_photo_frame.getLayoutParams();
        float density = holder.itemView.getContext().getResources().getDisplayMetrics().density;
        // Scales the dimension resource by the screen width relative to 1080 px and by 3 divided
        // by the density. The first product is divided as ints, so any fraction is dropped before
        // the float factor. For example, with imageHeight 600, width 720 and density 2:
        // 600*720/1080 is 400, times 1.5 gives 600. A 1080 px screen at density 3 also gives 600.
        float layoutWidth = imageHeight * screenWidth / 1080 * (3.0F / density);
        imageLayoutParam.height = (int) layoutWidth;
        holder.view_photo_frame.setLayoutParams(imageLayoutParam);

        // The frame bitmap is rebuilt on every bind from the two drawables, at the screen width
        // and image height.
        Bitmap bitmap = BitmapUtils.combinateFrame(holder.itemView.getContext(), screenWidth, imageHeight, R.drawable.bg_album_left_top, R.drawable.bg_album_left);
        holder.view_photo_frame.setBackground(new BitmapDrawable(bitmap));

        // The click listeners below capture this entity reference, so their changes go straight to
        // the list item.
        MultiLandTypeDataEntity dataEntity = dataList.get(position);

        // Restores the expanded state and sort order stored on the entity, because the holder may
        // have shown another row before.
        refreshTableShowView(dataEntity.isShowTable, holder);
        refreshCommonMjSortView(holder, dataEntity.mjSortType, dataEntity.cloudQueryItem, dataEntity.commonValueList);

        holder.nameTv.setText(StringUtil.getString(dataEntity.showtext, ""));

        // An image in layerPic takes precedence over imgPath; whenever a picture is loaded, both
        // notice panels are hidden.
        if (dataEntity.imageEntity.layerPic != null) {
            holder.noneView.setVisibility(View.GONE);
            holder.longView.setVisibility(View.GONE);
            holder.iv.setVisibility(View.VISIBLE);
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.icon_loading);
            // Glide.with rejects a destroyed activity, so in that case no request is made.
            if (!ActivityUtil.isActivityDestroyed(holder.itemView.getContext())) {
                RequestBuilder<Bitmap> requestBuilder = Glide.with(holder.itemView.getContext()).asBitmap()
                        .load(dataEntity.imageEntity.layerPic);
                requestBuilder.apply(requestOptions).into(holder.iv);
            }
        } else if (TextUtils.isEmpty(dataEntity.imageEntity.imgPath)) {
            // When there is no image path, long-polygon mode shows the narrow-shape notice instead
            // of the empty notice.
            if(isLongPolygon){//狭长图形
                holder.iv.setVisibility(View.GONE);
                holder.noneView.setVisibility(View.GONE);
                holder.longView.setVisibility(View.VISIBLE);
                holder.cloud_vip_long_text.setText("狭长图形，暂不提供截图！");
            }else{
                holder.iv.setVisibility(View.GONE);
                holder.noneView.setVisibility(View.VISIBLE);
                // Without an analysis name, the empty notice is just the short text; otherwise it
                // names what was queried.
                if (TextUtils.isEmpty(showAnalyseName)) {
                    holder.cloud_vip_empty_text.setText("无");
                } else {
                    holder.cloud_vip_empty_text.setText("查询范围内无" + showAnalyseName + "信息");
                }
            }
        } else {
            holder.noneView.setVisibility(View.GONE);
            holder.longView.setVisibility(View.GONE);
            holder.iv.setVisibility(View.VISIBLE);
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.icon_loading);
            if (!ActivityUtil.isActivityDestroyed(holder.itemView.getContext())) {
                RequestBuilder<Bitmap> requestBuilder = Glide.with(holder.itemView.getContext()).asBitmap()
                        .load(dataEntity.imageEntity.imgPath);
                requestBuilder.apply(requestOptions).into(holder.iv);
            }
        }

        // Uses the shared display format. This runs after refreshCommonMjSortView, so right after
        // binding the total cell shows mj, even if a column sum was written there earlier.
        holder.totalnum.setText(String.valueOf(Constant.DF_CLOUD_RESULT_DISPLAY.format(mj)));

        // Listeners are set again on each bind so they act on the entity for the current position.
        holder.showDataBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataEntity.isShowTable = !dataEntity.isShowTable;
                refreshTableShowView(dataEntity.isShowTable, holder);
            }
        });

        holder.sortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Desc flips to Asc, while Asc and the initial neutral state both go to Desc, so
                // the first tap sorts descending.
                if (dataEntity.mjSortType == SortType.Desc) {
                    dataEntity.mjSortType = SortType.Asc;
                } else {
                    dataEntity.mjSortType = SortType.Desc;
                }
                // Re-sorts the entity's list and replaces the ListView adapter. If the table is
                // summarised, the total cell then holds the column sum.
                refreshCommonMjSortView(holder, dataEntity.mjSortType, dataEntity.cloudQueryItem, dataEntity.commonValueList);
            }
        });
    }

    @NonNull
    @Override
    public CloudVipImageDataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView adds the view to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cloud_vip_imagedata_layout2, parent, false);
        return new CloudVipImageDataHolder(view);
    }

    /**
     * Looks up each card's child views once so that binding does not repeat the lookups.
     */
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
        /**
         * noneView and longView are the two notice panels shown in place of iv when there is no
         * image to load.
         */
        View noneView;
        RelativeLayout view_photo_frame;
        TextView cloud_vip_empty_text;
        View longView;
        TextView cloud_vip_long_text;
        View total_view;

        public CloudVipImageDataHolder(@NonNull View itemView) {
            super(itemView);

            nameTv = itemView.findViewById(R.id.item_cloud_vip_images_name_tv);
            showDataBtn = itemView.findViewById(R.id.item_cloud_vip_images_show_data_ll);
            showDataTv = itemView.findViewById(R.id.item_cloud_vip_images_show_data_tv);
            showDataIv = itemView.findViewById(R.id.item_cloud_vip_images_show_data_iv);
            iv = itemView.findViewById(R.id.item_cloud_vip_images_iv);
            imageTable = itemView.findViewById(R.id.cloud_vip_imagedata_table_layout);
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
