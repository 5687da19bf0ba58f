/*
 * Binds a list of image entries to cards that each show a sized photo frame, a source label, a
 * capture-time label and either the loaded picture or a "no data" panel. The activity hands in the
 * entries and the analysis names through the constructor or updateData, and RecyclerView then
 * calls onCreateViewHolder and onBindViewHolder per visible row. For remote entries, source and
 * time come from a JSON metaInfo string. Otherwise the entry's own date is used. The list is held
 * by reference, so clearData empties the caller's list too.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.RemoteImageEntity;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.BitmapUtils;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudVipImageAdapter extends RecyclerView.Adapter<CloudVipImageAdapter.CloudVipImageHolder> {
    /**
     * Replaced wholesale by the constructor and updateData, so this initial empty list only
     * matters until then; null is tolerated by getItemCount.
     */
    private List<ImageEntity> imageList = new ArrayList<>();
    private SurveyApp mApp;
    private String analyzeName;
    private String showAnalyseName;

    public CloudVipImageAdapter(SurveyApp app, String analyzeName, List<ImageEntity> list,String showAnalyseName){
        this.mApp = app;
        this.analyzeName = analyzeName;
        this.imageList = list;
        this.showAnalyseName = showAnalyseName;
    }

    private static final SimpleDateFormat sourceSdf = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat destSdf = new SimpleDateFormat("yyyyMMdd");
    /**
     * Clears the shared list object in place rather than dropping the reference, then tells
     * RecyclerView to rebind everything, which leaves zero rows.
     */
    public void clearData(){
        this.analyzeName = "";
        if (this.imageList != null) {
            this.imageList.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.imageList == null ? 0 : this.imageList.size();
    }

    @Override
    public void onBindViewHolder(CloudVipImageHolder holder, int position) {
        // The frame background is rebuilt on every bind from the current screen width, not cached
        // per holder.
        int screenWidth = DensityUtil.getScreenWidth(holder.itemView.getContext());
        int frameHeight = holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.vip_image_height);
        ViewGroup.LayoutParams layoutParams = holder.view_photo_frame.getLayoutParams();
        float scale = holder.itemView.getContext().getResources().getDisplayMetrics().density;
        // The first part uses integer arithmetic, so frameHeight * screenWidth / 1080 truncates
        // before the float density factor is applied. For example, 300 px at width 720 and density
        // 2 gives 300*720/1080 = 200, then 200 * 1.5 = 300.
        layoutParams.height = (int) (frameHeight * screenWidth / 1080 * (3.0f / scale));
        holder.view_photo_frame.setLayoutParams(layoutParams);
        Bitmap frameBitmap = BitmapUtils.combinateFrame(holder.itemView.getContext(), screenWidth, frameHeight, R.drawable.bg_album_left_top, R.drawable.bg_album_left);
        holder.view_photo_frame.setBackground(new BitmapDrawable(frameBitmap));

        ImageEntity entity = imageList.get(position);
        String metaSource = null;
        String metaTemporal = null;
        // Only remote entries carry metaInfo. Other entries leave both values null and fall back
        // to the defaults below.
        if (entity instanceof RemoteImageEntity) {
            RemoteImageEntity remoteImageEntity = (RemoteImageEntity) entity;
            if (!TextUtils.isEmpty(remoteImageEntity.metaInfo)) {
                try {
                    GwJSONObject jsonObject = new GwJSONObject(new JSONObject(remoteImageEntity.metaInfo));
                    metaSource = jsonObject.getString("SJY", "null", "");
                    metaTemporal = jsonObject.getString("SX", "null", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        String metaSourceName = "";
        // Short-circuit order matters here. The lookup through mApp runs, and assigns
        // metaSourceName, only when metaSource is non-empty and not the escaped marker value. An
        // empty lookup or one returning that same marker is shown as unknown.
        if (TextUtils.isEmpty(metaSource) || metaSource.equals("\u65E0") || TextUtils.isEmpty(metaSourceName = mApp.getImageSourceValueByKey(metaSource)) || metaSourceName.equals("\u65E0")){
            metaSourceName = "未知";
        }
        holder.tv_source.setText("卫星："+metaSourceName);

        String temporal = "";
        // Metadata time wins over entity.date. This also decides the format below: metadata text
        // is shown whole, while a date-only value is cut to its first four characters.
        if (!TextUtils.isEmpty(metaTemporal)) {
            temporal = metaTemporal;
        } else {
            temporal = StringUtil.getString(entity.date,"");
        }

        if (!TextUtils.isEmpty(temporal)) {
            if (!TextUtils.isEmpty(metaTemporal)) {
                holder.tv_temporal.setText("拍摄时间：" + StringUtil.getString(temporal, ""));
            } else {
                // Only the year part is shown, so a date beginning with 2021 displays as "2021 "
                // after the label.
                holder.tv_temporal.setText("拍摄时间：" + StringUtil.getString(temporal, "").substring(0, 4) + " ");
            }
        } else {
            holder.tv_temporal.setText("");
        }
        RequestBuilder<Bitmap> apply;
        // A non-null layerPic takes precedence over imgPath. imgPath is only consulted when there
        // is no layerPic.
        if (entity.layerPic != null) {
            holder.noneView.setVisibility(View.GONE);
            holder.iv.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions().placeholder(R.drawable.icon_loading);
            // Glide.with rejects a destroyed activity, so the bind stops here. The labels are
            // already set, but no image request is made.
            if (ActivityUtil.isActivityDestroyed(holder.itemView.getContext())){
                return ;
            }
            apply = Glide.with(holder.itemView.getContext()).asBitmap().load(entity.layerPic).apply(options);
            apply.into(holder.iv);
        } else {
            if (TextUtils.isEmpty(entity.imgPath)) {
                holder.iv.setVisibility(View.GONE);
                holder.noneView.setVisibility(View.VISIBLE);
                // With an empty display name the empty text is set to that empty value. One
                // specific name gets its own fixed message, and every other name is inserted into
                // a generic message.
                if (TextUtils.isEmpty(showAnalyseName)){
                    holder.cloud_vip_empty_text.setText(showAnalyseName);
                }else {
                    if(showAnalyseName.equals("多年影像")){
                        holder.cloud_vip_empty_text.setText("查询范围内无当年影像信息");
                    }else {
                        holder.cloud_vip_empty_text.setText("查询范围内无" + showAnalyseName +"信息" );
                    }
                }
            } else {
                holder.noneView.setVisibility(View.GONE);
                holder.iv.setVisibility(View.VISIBLE);
                RequestOptions options = new RequestOptions().placeholder(R.drawable.icon_loading);
                if (ActivityUtil.isActivityDestroyed(holder.itemView.getContext())){
                    return ;
                }
                apply = Glide.with(holder.itemView.getContext()).asBitmap().load(entity.imgPath).apply(options);
                apply.into(holder.iv);
            }
        }
    }

    @Override
    public CloudVipImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_vip_image_layout2, parent, false);
        return new CloudVipImageHolder(view);
    }

    /**
     * Swaps in the caller's list reference and names, then rebinds all rows. The new list is not
     * copied.
     */
    public void updateData(String analyzeName, List<ImageEntity> list,String showAnalyseName) {
        this.analyzeName = analyzeName;
        this.imageList = list;
        this.showAnalyseName = showAnalyseName;
        this.notifyDataSetChanged();
    }

    /**
     * Caches the card's child views once per inflated row so binding does no view lookups.
     */
    class CloudVipImageHolder extends RecyclerView.ViewHolder {
        TextView tv_source, tv_temporal;
        ImageView iv;
        View noneView;
        View view_photo_frame;
        TextView cloud_vip_empty_text;
        public CloudVipImageHolder(View view) {
            super(view);
            tv_source = view.findViewById(R.id.item_cloud_vip_images_source_tv);
            tv_temporal = view.findViewById(R.id.item_cloud_vip_images_temporal_tv);
            iv = view.findViewById(R.id.item_cloud_vip_images_iv);
            noneView = view.findViewById(R.id.item_cloud_vip_image_none);
            view_photo_frame = view.findViewById(R.id.item_cloud_vip_images_frame);
            cloud_vip_empty_text = view.findViewById(R.id.cloud_vip_empty_text);
        }
    }
}
