/*
 * Contract for photo-page fragments: the host forwards scroll, back, save and delete events to
 * them, asks whether data changed and can reset that flag; rootView is public to the host.
 */
package com.garralin.cloudquery_leader.dailytask.fragment.base;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BasePhotoFragment extends Fragment {
    public ViewGroup rootView;

    /**
     * 滚动状态事件
     */
    public abstract void onScrollChange();

    /**
     * 重置是否有修改
     */
    public abstract void resetChange();

    /**
     * 点击了返回按钮
     */
    public abstract void onBackPhotoClick();

    /**
     * 点击了保存按钮
     */
    public abstract void onSavePhotoClick();

    /**
     * 点击了删除按钮
     */
    public abstract void onDelPhotoClick();

    /**
     * 判断数据是否修改过
     */
    public abstract boolean checkChange();
}
