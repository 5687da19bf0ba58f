/*
 * Shows one gallery's fields as read-only text. The gallery can arrive through the constructor or
 * through setOriginGallery, before or after the view exists: setOriginGallery always stores it but
 * fills the TextViews only once onCreateView has found them, and onCreateView then calls it with
 * the stored gallery.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

/**
 * 随手拍的基本信息（只读）：名称、位置、行政区、面积、经纬度和创建时间
 */
public class GalleryJbxxFragment extends BaseFragment {
    private Gallery gallery;
    private View rootView;
    private TextView tvName, tvPlace, tvXzqmc, tvMj, tvLonLat, tvCreateTime;
    private OnKeyBoardLister onKeyBoardLister;

    /**
     * Leaves gallery null, so the fields stay blank until setOriginGallery is given one.
     */
    public GalleryJbxxFragment() {
    }

    /**
     * The gallery is held only in a field; nothing here writes it into the fragment's arguments.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public GalleryJbxxFragment(Gallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gallery_jbxx, container, false);
        tvName = (TextView) rootView.findViewById(R.id.tvName);
        tvPlace = (TextView) rootView.findViewById(R.id.tvPlace);
        tvXzqmc = (TextView) rootView.findViewById(R.id.tvXzqmc);
        tvMj = (TextView) rootView.findViewById(R.id.tvMj);
        tvLonLat = (TextView) rootView.findViewById(R.id.tvLonLat);
        tvCreateTime = (TextView) rootView.findViewById(R.id.tvCreateTime);
        setOriginGallery(gallery);
        return rootView;
    }

    public void setOriginGallery(Gallery gallery) {
        this.gallery = gallery;
        // Returns early while the views are not built yet or gallery is null; the stored value is
        // still kept for onCreateView.
        if (rootView == null || gallery == null) {
            return;
        }
        tvName.setText(StringUtil.getString(gallery.getGalleryName(), "null", ""));
        tvPlace.setText(StringUtil.getString(gallery.getName(), "null", ""));
        tvXzqmc.setText(StringUtil.getString(gallery.getXzqmc(), "null", ""));
        String mj = StringUtil.getString(gallery.getMj(), "null", "");
        // An empty area leaves the field blank; otherwise the unit is appended, so "12.5" becomes
        // "12.5亩".
        tvMj.setText(TextUtils.isEmpty(mj) ? "" : mj + "亩");
        // Six decimals in the default locale, so a longitude of 113.2644 shows as 113.264400.
        tvLonLat.setText(String.format("%.6f, %.6f", gallery.getLon(), gallery.getLat()));
        long time = StringUtil.getLong(gallery.getCreatTime(), 0);
        // A value of 0 or less, which includes getLong's fallback of 0, leaves the field blank.
        tvCreateTime.setText(time > 0 ? TimeUtil.getDateToString(time, "yyyy-MM-dd HH:mm:ss") : "");
    }

    /**
     * 基本信息只读，没有修改
     */
    @Override
    public boolean checkChange() {
        return false;
    }

    @Override
    public void setOnKeyBoardLister(OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }
}
