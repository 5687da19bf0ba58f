/*
 * Shows history photo records as cards with task name, user, date, azimuth and the photo, which is
 * loaded with Glide. Each bind resizes the photo frame from the screen width and density, fills in
 * the text fields, and then either loads imgPath into the ImageView or, when there is no path,
 * hides it and shows a fallback view reading "无". Loading is skipped when ActivityUtil reports the
 * context's activity as destroyed. The list is held by reference: updateData swaps it and
 * clearData empties it in place, and both redraw every row.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.HistoryImageEntity;
import com.garralin.cloudquery_leader.gallery.Constant;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CloudHistoryImageAdapter extends RecyclerView.Adapter<CloudHistoryImageAdapter.CloudHistoryImageHolder> {

    private List<HistoryImageEntity> imageList = new ArrayList<>();
    /**
     * One formatter shared by every instance; record times show the date only, with no time of
     * day.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    public CloudHistoryImageAdapter(List<HistoryImageEntity> data){
        imageList = data;
    }

    public void clearData(){
        // Empties the caller's own list, because the field holds that same reference rather than a
        // copy.
        imageList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return imageList == null ? 0 : imageList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CloudHistoryImageHolder holder, int position) {
        int screenWidth = DensityUtil.getScreenWidth(holder.itemView.getContext());
        int forePhotoHeight = holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.vip_image_height);
        //当前设定图片显示宽度是1080,在其他手机上需要做比例适配调整
        ViewGroup.LayoutParams params = holder.view_photo_frame.getLayoutParams();
        float density = (holder.itemView.getContext().getResources().getDisplayMetrics().density);
        // The dimension is scaled by screen width over a 1080-pixel base and then by 3/density,
        // with the integer product divided by 1080 before the float factor applies. Example: a
        // height of 600, a width of 720 and a density of 2 give 600*720/1080 = 400, times 1.5 =
        // 600; a width of 1080 at density 3 also stays 600.
        params.height = (int) (forePhotoHeight * screenWidth / 1080 * (3 / density));
        holder.view_photo_frame.setLayoutParams(params);

        // An empty bizName shows as 未知任务, but userName is concatenated as is, so a null user
        // prints as the text "null".
        HistoryImageEntity entity = imageList.get(position);
        //任务名称
        holder.tv_bizname.setText("任务：" + (TextUtils.isEmpty(entity.bizName) ? "未知任务" : entity.bizName));
        //人员
        holder.tv_psry.setText("人员：" + entity.userName);
        //检查时间
        holder.tv_time.setText("时间：" + TimeUtil.stampToDate(entity.time, sdf));
        //角度
        holder.tv_orient.setText("角度：" + Constant.formatAzimuth(entity.azimuth));
        //历史照片
        if (!TextUtils.isEmpty(entity.imgPath)) {
            // Each branch sets both visibilities, because a recycled holder may still carry the
            // other state.
            holder.noneView.setVisibility(View.GONE);
            holder.iv.setVisibility(View.VISIBLE);
            // The placeholder shows while the bitmap loads, and the error drawable replaces it if
            // the load fails.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.icon_loading)
                    .error(R.drawable.empty_page);
            //页面已销毁时不加载
            if (!ActivityUtil.isActivityDestroyed(holder.itemView.getContext())) {
                LogUtils.e("glide", "start load: " + entity.imgPath);

                // Glide.with on the item's context ties the request to that context's lifecycle,
                // and into() replaces any earlier request on the same ImageView.
                Glide.with(holder.itemView.getContext())
                        .asBitmap()
                        .load(entity.imgPath)
                        .apply(options)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                if (model instanceof GlideUrl) {
                                    Log.d("glide ", "onLoadFailed url: " + ((GlideUrl) model).toStringUrl());
                                }
                                LogUtils.e("glide", "onLoadFailed error: " + e);
                                // Returning false lets Glide put the error drawable into the
                                // ImageView itself.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                LogUtils.i("glide", "onResourceReady: ");
                                // Returning false lets Glide set the loaded bitmap on the
                                // ImageView as usual; this callback only logs.
                                return false;
                            }
                        })
                        .into(holder.iv);
            }
        } else {
            holder.iv.setVisibility(View.GONE);
            holder.noneView.setVisibility(View.VISIBLE);
            // The fallback text is set on each bind, so a recycled row never shows stale content
            // there.
            holder.cloud_history_empty_text.setText("无");
        }
    }

    @NonNull
    @Override
    public CloudHistoryImageAdapter.CloudHistoryImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_history_image_layout, parent, false);
        return new CloudHistoryImageHolder(itemView);
    }

    /******************************更新数据*******************************/
    public void updateData(List<HistoryImageEntity> entityList) {
        // Null is accepted here, and getItemCount then reports no rows.
        imageList = entityList;
        notifyDataSetChanged();
    }


    class CloudHistoryImageHolder extends RecyclerView.ViewHolder {
        TextView tv_bizname;
        TextView tv_time;
        TextView tv_orient;
        TextView tv_psry;
        ImageView iv;
        View noneView;
        View view_photo_frame;
        TextView cloud_history_empty_text;

        public CloudHistoryImageHolder(View itemView) {
            super(itemView);
            tv_bizname = (TextView) itemView.findViewById(R.id.item_cloud_history_images_bizname_tv);
            tv_time = (TextView) itemView.findViewById(R.id.item_cloud_history_images_time_tv);
            tv_orient = (TextView) itemView.findViewById(R.id.item_cloud_history_images_orient_tv);
            tv_psry = (TextView) itemView.findViewById(R.id.item_cloud_history_images_psry_tv);
            iv = (ImageView) itemView.findViewById(R.id.item_cloud_history_images_iv);
            noneView = itemView.findViewById(R.id.item_cloud_history_image_none);
            view_photo_frame = itemView.findViewById(R.id.item_cloud_history_images_frame);
            cloud_history_empty_text = (TextView) itemView.findViewById(R.id.cloud_history_empty_text);
        }
    }
}
