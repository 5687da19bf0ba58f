/*
 * Adds audio handling to BaseFragment: adding clips, loading a gallery baseline, checking changes
 * other than audio, and saving; pending clip downloads are tracked in downloadDisposables.
 */
package com.garralin.cloudquery_leader.dailytask.fragment.base;

import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseWithAudioFragment extends BaseFragment {

    /**
     * Voice clip downloads still running; they are cancelled with the view.
     */
    protected final CompositeDisposable downloadDisposables = new CompositeDisposable();

    /**
     * clear() disposes of every pending download but keeps the container usable, so downloads
     * started after the view is recreated can still be added.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        downloadDisposables.clear();
    }

    /**
     * 添加录音
     */
    public abstract void addAudio(Media media);

    /**
     * 设置原始采集对象
     */
    public abstract void setOrginGallery(Gallery sourceGallery);

    /**
     * 判断除录音外是否有数据改动
     */
    public abstract boolean checkChangeWithoutAudio();

    /**
     * 退出前保存
     */
    public abstract boolean save(Gallery gallery);
}
