/*
 * Shows a grid of server-hosted Media, marks every row with a cloud icon, and loads and makes
 * clickable only rows that pass the check in bindData. A tap on a loaded row hands the whole datas
 * list and the row position to the ChoseScanListener.
 */
package com.garralin.cloudquery_leader.configtask.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;

import java.util.List;

public class OnlineScanImgAdapter extends CommomAdapter<Media> {

    /**
     * Null until setChoseScanListener is called; taps are ignored while it is null.
     */
    private ChoseScanListener choseScanListener;

    public void setChoseScanListener(ChoseScanListener choseScanListener) {
        this.choseScanListener = choseScanListener;
    }

    public OnlineScanImgAdapter() {
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public void bindData(final Media data, SimpleHolder holder, final int position) {
        ImageView imgView = (ImageView) holder.getView(R.id.img);
        ImageView ivCloud = (ImageView) holder.getView(R.id.iv_cloud);
        ivCloud.setVisibility(View.VISIBLE);
        // TextUtils.isEmpty treats null and "" alike, so either one makes the server path the
        // image source.
        final String path;
        if (TextUtils.isEmpty(data.getDownloadUrl())) {
            path = data.getServerpath();
        } else {
            path = data.getDownloadUrl();
        }
        // Only type 1 items whose path contains "obs" are loaded and made clickable. Other rows
        // have any earlier image load and click listener cleared in this bind.
        if (data.getType() == Media.TYPE_PHOTO && path.contains("obs")) {
            // The appended query asks the image server for a fixed-mode resize to height 100, so
            // each cell downloads a small image rather than the full one.
            String newPath = path + "?x-image-process=image/resize,m_fixed,h_100";
            Glide.with(imgView.getContext())
                    .asBitmap()
                    .load(newPath)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.default_pic_with_tips)
                            .error(R.drawable.error_pic))
                    .into(imgView);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (choseScanListener != null) {
                        // The listener gets the full datas list, including rows not shown as
                        // images, and position indexes into it directly.
                        choseScanListener.onShowImg(datas, position);
                    }
                }
            });
        } else {
            // Clearing the Glide request keeps a load, started when this recycled holder showed
            // another item, from landing in this row later.
            Glide.with(imgView.getContext()).clear(imgView);
            imgView.setImageDrawable(null);
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_scanimg_layout;
    }

    public interface ChoseScanListener {
        void onChoseScan();

        void onShowImg(List<Media> list, int pos);
    }
}
