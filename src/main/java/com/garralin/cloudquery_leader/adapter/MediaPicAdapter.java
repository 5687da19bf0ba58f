/*
 * Supplies ViewPager pages for a list of Media. It creates a new ImageView for each page and loads
 * the picture with Glide. instantiateItem picks the image source, adds the view to the pager and
 * returns that view as the page key. isViewFromObject matches the key by identity, and destroyItem
 * removes it.
 */
package com.garralin.cloudquery_leader.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.gallery.bean.Media;

import java.util.List;

/**
 * 照片翻页适配器：本地文件有效时显示本地文件，否则显示下载地址或服务器路径
 */
public class MediaPicAdapter extends PagerAdapter {
    private List<Media> medias;

    public MediaPicAdapter(List<Media> medias) {
        this.medias = medias;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so instantiateItem is never asked for a position.
        return medias == null ? 0 : medias.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Media media = medias.get(position);
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String path;
        // Source priority is a valid local file, then a non-empty download URL, then the server
        // path; for example, a media with no valid local file and an empty download URL loads
        // getServerpath.
        if (media.isLocalMediaValid()) {
            path = media.getLocalPath();
        } else if (!TextUtils.isEmpty(media.getDownloadUrl())) {
            path = media.getDownloadUrl();
        } else {
            path = media.getServerpath();
        }
        // The placeholder shows while loading, and error_pic replaces it if the load fails.
        Glide.with(container.getContext())
                .load(path)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.default_pic_with_tips)
                        .error(R.drawable.error_pic))
                .into(imageView);
        // The page view has to be in the container before it is returned as the key.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
