/*
 * Pages through search results and inflates one card per position from the held list. Each card
 * shows a numbered name, the address, and a phone line that is hidden when empty. Card buttons
 * report to two optional listeners: add and navigate pass the entity, and left and right pass the
 * card's position. isViewFromObject compares identity because instantiateItem returns the inflated
 * view itself as the page key.
 */
package com.garralin.cloudquery_leader.poi.adpter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.poi.bean.SearchEntity;

import java.util.List;

/**
 * 地名搜索结果的翻页卡片：名称、地址、电话，收藏、导航与左右翻页按钮
 */
public class PoiRusultVPAdapter extends PagerAdapter {
    private List<SearchEntity> entities;
    private OnAddInterestListener onAddInterestListener;
    private OnPageSwitchListener onPageSwitchListener;

    public interface OnAddInterestListener {
        /*收藏到兴趣点*/
        void onAdd(View view, SearchEntity entity);

        /*导航到这里*/
        void onNav(SearchEntity entity);
    }

    public interface OnPageSwitchListener {
        void onLeft(int viewId);

        void onRight(int viewId);
    }

    public PoiRusultVPAdapter(List<SearchEntity> entities) {
        this.entities = entities;
    }

    public void setOnAddInterestListener(OnAddInterestListener onAddInterestListener) {
        this.onAddInterestListener = onAddInterestListener;
    }

    public void setOnPageSwitchListener(OnPageSwitchListener onPageSwitchListener) {
        this.onPageSwitchListener = onPageSwitchListener;
    }

    @Override
    public int getCount() {
        // A null list means no pages.
        return entities == null ? 0 : entities.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_poi_result_vp, container, false);
        // Names are numbered from 1. Example: position 0 shows "1." before the name.
        final SearchEntity entity = entities.get(position);
        ((TextView) view.findViewById(R.id.poi_vp_name)).setText((position + 1) + "." + entity.getName());
        ((TextView) view.findViewById(R.id.poi_vp_address)).setText(entity.getAddress());
        TextView tvTel = view.findViewById(R.id.poi_vp_tel);
        tvTel.setText(entity.getTel());
        // A null or empty phone hides the row instead of leaving a blank line.
        tvTel.setVisibility(TextUtils.isEmpty(entity.getTel()) ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.poi_vp_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after the page was
                // built still works; with none set, the click does nothing.
                if (onAddInterestListener != null)
                    onAddInterestListener.onAdd(v, entity);
            }
        });
        view.findViewById(R.id.poi_vp_nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAddInterestListener != null)
                    onAddInterestListener.onNav(entity);
            }
        });
        view.findViewById(R.id.poi_vp_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value passed is this card's zero-based position, captured when the page was
                // built.
                if (onPageSwitchListener != null)
                    onPageSwitchListener.onLeft(position);
            }
        });
        view.findViewById(R.id.poi_vp_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPageSwitchListener != null)
                    onPageSwitchListener.onRight(position);
            }
        });
        // The page must be attached to the container before it is returned, because ViewPager does
        // not attach it.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the same view object that instantiateItem returned as the page key.
        container.removeView((View) object);
    }
}
