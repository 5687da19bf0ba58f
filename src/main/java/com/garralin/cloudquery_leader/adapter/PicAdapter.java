/*
 * Pages through a list of PicViewActivity.Pic items. Instead of building views, it reuses each
 * item's prebuilt iv, and that view itself serves as the page key.
 */
package com.garralin.cloudquery_leader.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.garralin.cloudquery_leader.PicViewActivity;

import java.util.List;

/**
 * 图片翻页适配器，每页为已生成好的 ImageView
 */
public class PicAdapter extends PagerAdapter {
    private List<PicViewActivity.Pic> listPic;

    public PicAdapter(List<PicViewActivity.Pic> listPic) {
        this.listPic = listPic;
    }

    @Override
    public int getCount() {
        return listPic == null ? 0 : listPic.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The view belongs to the Pic item and outlives the page, so a page recreated after
        // destroyItem gets the same instance back.
        View view = listPic.get(position).iv;
        // 同一个 ImageView 重新加入前先从原父布局移除
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // This only detaches the view; it stays in listPic for the next time the page is created.
        container.removeView((View) object);
    }
}
