/*
 * Shows a pageable list of historical photos, one page for each HistoryImageEntity. Each page
 * shows the task name, the person, the time, an angle line that stays hidden, and an image loaded
 * through Glide. Callers replace the backing list with updateData or drop it with clearData, and
 * getCount treats a null list as zero pages. getItemPosition reports every page as gone, so each
 * data change makes the ViewPager destroy its live pages and rebuild them from the current list.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.HistoryImageEntity;
import com.garralin.cloudquery_leader.gallery.Constant;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.util.List;

public class CloudHistoryPhotoAdapter extends PagerAdapter {
    /**
     * Null after clearData. getCount then reports zero pages, so instantiateItem, which indexes
     * this list directly, is not asked for any page.
     */
    private List<HistoryImageEntity> historyImgs;


    public CloudHistoryPhotoAdapter(List<HistoryImageEntity> historyImgs) {
        this.historyImgs = historyImgs;
    }

    public void clearData() {
        if (historyImgs != null) {
            // Notifies only when a list was present, so calls after the first do nothing.
            historyImgs = null;
            notifyDataSetChanged();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view that instantiateItem returned, so it can be removed from the
        // container as is.
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public int getCount() {
        return historyImgs == null ? 0 : historyImgs.size();
    }

    public List<HistoryImageEntity> getDatas() {
        return historyImgs;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes notifyDataSetChanged discard all
        // instantiated pages and call instantiateItem again. That is how new data reaches pages
        // already on screen.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent. The view joins the container only through addView below, and
        // this same view is the key that isViewFromObject matches by identity.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_cloud_history_image_layout, null);
        TextView bizNameTv = view.findViewById(R.id.item_cloud_history_images_bizname_tv);
        TextView timeTv = view.findViewById(R.id.item_cloud_history_images_time_tv);
        TextView oritentTv = view.findViewById(R.id.item_cloud_history_images_orient_tv);
        TextView psryTv = view.findViewById(R.id.item_cloud_history_images_psry_tv);
        ImageView photoIv = view.findViewById(R.id.item_cloud_history_images_iv);

        HistoryImageEntity historyImgEntity = historyImgs.get(position);
        Log.d("lszp", "adapter instantiateItem: " + position + ", " + historyImgEntity);
        // An empty or null task name falls back to a fixed placeholder label. The user name is
        // shown as it is.
        bizNameTv.setText("任务：" + (TextUtils.isEmpty(historyImgEntity.bizName) ? "未知任务" : historyImgEntity.bizName));
        psryTv.setText("人员：" + historyImgEntity.userName);
        timeTv.setText("时间：" + TimeUtil.stampToDate(historyImgEntity.time, PubDef.VideoAppointment.sdf));
        oritentTv.setText("角度：" + Constant.formatAzimuth(historyImgEntity.azimuth));
        // The angle text is filled in, but the view is always hidden.
        oritentTv.setVisibility(View.GONE);

        // Glide shows the placeholder drawable while loading and the error drawable if the path
        // fails to load.
        Glide.with(container.getContext()).load(historyImgEntity.imgPath)
                .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                .into(photoIv);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void updateData(List<HistoryImageEntity> historyImgs) {
        // Null is accepted here too and yields zero pages.
        this.historyImgs = historyImgs;
        notifyDataSetChanged();
    }
}
