/*
 * Base pager adapter over a list of T. Subclasses build each page view in addView, and this class
 * attaches, detaches and reports clicks. instantiateItem calls addView, attaches a click listener
 * that reports the page index, adds the view to the container and returns it as the page key.
 */
package com.garralin.cloudquery_leader.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 图片翻页适配器：每页的视图由子类 addView 生成，点击页面回调页号
 */
public abstract class PicPagerAdapter<T> extends PagerAdapter {
    private List<T> pics;
    private OnItemClickListener onItemClickListener;

    public PicPagerAdapter(List<T> pics) {
        this.pics = pics;
    }

    /**
     * 生成第 position 页的视图
     */
    public abstract View addView(int position);

    @Override
    public int getCount() {
        // The page count comes from the list, with zero for null, so addView is only called for
        // positions 0 to size minus 1.
        return pics == null ? 0 : pics.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view = addView(position);
        // The final position is captured, so the callback reports the index the page was created
        // for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, clicks are ignored; it is read at click time, so setting it
                // later still takes effect.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
