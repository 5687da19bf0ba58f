/*
 * Shows one gallery's media as a four-column grid and, when a cell is tapped, as a full-screen
 * viewer with a pager. The grid can hold local or online photos and videos, drone stills and
 * videos built from fly results, 3D tile packages, and the front, after and cloud tiles. initDatas
 * fills three shared lists: medias backs the grid, noTakePicMedias backs the pager and the arrow
 * buttons, and photos keeps only photos. For drone data it then fetches fly results on a worker
 * thread, saves them as Media rows and appends them on the UI thread. 3D packages are downloaded,
 * unpacked and saved by downLoadAndShow3D and unZipFile, and each state change reaches the grid
 * through updataAdapter. onCreateView must register the receiver and build the views and both
 * adapters before initDatas, because initDatas refreshes mediaAdapter and sets a pager adapter on
 * viewImgVp.
 */
package com.garralin.cloudquery_leader.dailytask.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.recycler.CommonViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.PhotoFragFromTag;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.bean.FlyResult;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.camera.SelfCameraActivity;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.net.download.DownloadListener;
import com.garralin.cloudquery_leader.net.download.DownloadManager;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_leader.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_leader.nicevideoplayer.VideoPlayProgressListener;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.permission.annotation.PermissionDenied;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.IUnZipProgress;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.UAVutil;
import com.garralin.cloudquery_leader.util.ZipUtils;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.ViewPagerFix;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import uk.co.senab.photoview.PhotoView;
import app.recycler.CommonAdapter;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The host drives this class through the BasePhotoFragment overrides: save, delete and back
 * actions, the change flag and scroll changes. The detail managers reached through
 * MainActivity.uiMgr are picked by fromTag, and snap and task screens share nearly the same button
 * rules. Every such call casts getActivity() to MainActivity, so the fragment only works inside
 * that activity.
 */
public class OverseeRealPhotoFragment extends BasePhotoFragment {
    private final int REQUEST_PICK_IMAGE = 2;
    /**
     * Sent both as the startActivityForResult code and as the "request_code" extra, so a camera
     * result can arrive through onActivityResult directly or through ActivityResultReceiver, and
     * both paths reach the same TAKE_MEDIO branch.
     */
    private static final int TAKE_MEDIO = 10003;
    /**
     * Handled in onActivityResult: an OK result whose "isDel" extra is true runs the same
     * confirm-and-delete flow as the delete button.
     */
    private static final int SHOW_VIDEO = 10004;
    private View rootView;
    private Context mContext;

    private RecyclerView mediasRecycler;
    private CommonAdapter mediaAdapter;
    private ScrollLayout scrollLayout;

    private RelativeLayout showLayout;
    private PhotoView showImg;
    private ImageView leftImg;
    private ImageView rightImg;
    private ViewPagerFix viewImgVp;
    private PhotoPagerAdapter photoAdapter;
    private Media showMedia;
    /**
     * The grid list. Outside online preview it starts with takeMedia and takeMediaAfter and ends
     * with zoomCloudMedia, and fly and cloud items go between them. The code changes this list in
     * place and then calls notifyDataSetChanged, so every change must happen on the UI thread.
     */
    private List<Media> medias = new ArrayList<>();
    private List<Media> photos = new ArrayList<>();
    /**
     * The pager list, in the same order as the pager positions. It holds viewable items only,
     * never the placeholder tiles or 3D packages, so arrow navigation and onPageSelected index
     * into it directly.
     */
    private List<Media> noTakePicMedias = new ArrayList<>();
    /**
     * Written on the worker thread of the delete flow and read in the UI-thread runnable that runs
     * after it.
     */
    private boolean bDel;

    /**
     * Set to true after a delete or after the camera reports an added item. The host reads it
     * through checkChange and clears it through resetChange.
     */
    private boolean haveChange;

    /**
     * takeMedia, takeMediaAfter and takeMediaPlane are empty Media objects used only as grid
     * tiles. convert and the click handler recognise them by equals against these fields, so each
     * must stay one distinct object for the life of the fragment.
     */
    private Media takeMedia = new Media();
    private Media takeMediaAfter = new Media();
    private Media takeMediaPlane = new Media();

    private Media mediaFlyResult = new Media();
    /**
     * Rebuilt by setFlyResults on a worker thread and then read on the UI thread. Its size goes to
     * the camera as the "drone_num" extra.
     */
    private List<Media> mediaFlyResults = new ArrayList<>();

    /**
     * The tile that shows or hides cloud media. It is kept as the last element of medias, so cloud
     * items can be inserted at size - 1, just before it.
     */
    private Media zoomCloudMedia = new Media();
    /**
     * Cache of cloud media fetched by zoomCloudMedia. Hiding removes these items from the grid and
     * pager but keeps the cache, so showing them again needs no new request.
     */
    private List<Media> cloudMedias = new ArrayList<>();
    /**
     * Tells convert which tile image to draw and tells zoomCloudMedia whether the cached items are
     * already in the grid.
     */
    private boolean showCloud = false;
    private PhotoFragFromTag fromTag;
    private SurveyApp mApp;
    private Gallery gallery;
    /**
     * When true, items come from the gallery's online list and are loaded by download URL. The
     * placeholder tiles, the fly-result fetch, the original-image button and the cloud toggle are
     * all skipped.
     */
    private boolean mIsOnlinePreview;

    /**
     * One dialog shared by the 3D download and the cloud fetch. It is created on first use and
     * made non-cancellable, so only the code paths that call dismiss close it.
     */
    private ProgressDialog mProgress;

    /**
     * SimpleDateFormat is not thread-safe. This shared static instance is used only while binding
     * grid cells, which RecyclerView does on the UI thread.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Created and registered in onCreateView and unregistered in onDestroyView, so one receiver
     * exists per view lifetime.
     */
    private ActivityResultReceiver activityResultReceiver;

    /**
     * Shared error sink passed to DB, network and file helpers on both UI and worker threads. Its
     * text is shown in the failure toasts.
     */
    private StringBuffer error = new StringBuffer();

    /**
     * Leaves mApp, gallery, fromTag and scrollLayout null. initDatas then does nothing because
     * gallery is null.
     */
    public OverseeRealPhotoFragment() {
    }

    /**
     * Stores the app, the sheet layout that sizes the viewer, the gallery whose media are shown,
     * the online-preview flag and the tag that picks the snap or task detail manager.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public OverseeRealPhotoFragment(SurveyApp mApp, ScrollLayout scrollLayout, Gallery gallery,
            boolean mIsOnlinePreview, PhotoFragFromTag fromTag) {
        this.mApp = mApp;
        this.fromTag = fromTag;
        this.scrollLayout = scrollLayout;
        this.gallery = gallery;
        this.mIsOnlinePreview = mIsOnlinePreview;
    }

    /**
     * Runs the 3D package pipeline for one media. It reads the remote size and checks free
     * storage, then stores the total size and downloads to _3DTITLE_PATH/<id>.rar. It goes on only
     * if the download has already reached the done state, drops missing or empty archives, unpacks
     * into the folder <id>, and emits that folder once it is unpacked. Each download and unpack
     * callback writes the new state to the database and refreshes the grid through updataAdapter,
     * which is what the cells in convert draw.
     */
    private void downLoadAndShow3D(Media media) {

        // convert restarts a download only for a media whose flag is set. Clearing the flag here
        // means a media marked by setFlyResults is restarted at most once, not on every rebind.
        media.setFlyNeedProgrees(false);
        Observable.just(media).filter(new Predicate<Media>() {
            @Override
            public boolean test(Media media) throws Exception {
                long fileLen = DownloadManager.getInstance().getContentLength(media.get_3DdownLoadUrl());
                // Free space must be at least three times the archive size. For example, a 200 MB
                // archive needs 600 MB free; with less, the item is dropped from the stream
                // after closing the dialog with a message.
                long freeSd = FileUtil.getExtStorageFreeSize();
                // A zero content length ends the stream with an IllegalArgumentException, which
                // reaches the error consumer at the end of the chain; it closes the dialog and
                // shows a message.
                if (fileLen == 0) {
                    throw new IllegalArgumentException("获取文件大小为0");
                } else {
                    if (fileLen == 0) {
                        Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                            }
                        });
                        return false;
                    } else if (freeSd < 3 * fileLen) {
                        Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                ToastUtil.showMsg(mContext, "存储空间不足");
                            }
                        });
                        return false;
                    }
                }
                // The total size is saved before the download starts, so cells drawing progress
                // have a denominator. onSuccess later copies it into downSize.
                media.set_3DtotalSize(fileLen);
                GalleryDbManager.getInstance(mContext).update3DMediaInfos(media);
                return true;
            }
        }).flatMap(new Function<Media, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(Media media) throws Exception {
                File file;
                // Creates the shared 3D directory on first use. The archive and its unpacked
                // folder both live under it, named by media id.
                File selfMkDir = new File(SurveyApp._3DTITLE_PATH);
                if (!selfMkDir.exists()) {
                    selfMkDir.mkdirs();
                }

                // The file name <id>.rar makes unZipFile take its rar branch. The click retry and
                // setFlyResults rebuild this same path to find the archive again.
                DownloadManager.getInstance().download(media.get_3DdownLoadUrl(), selfMkDir.getAbsolutePath(), media.getId() + ".rar", new DownloadListener() {
                    @Override
                    public void onCancel() {
                        // A cancel comes from a tap on a downloading cell or from the restart in
                        // convert. Saving the paused state lets a later tap resume through the
                        // NODOWN, PASUE or DOWNLOAD_ERROR branch of the click handler.
                        media.set_3DdataLoadState(Media._3DSTATE_PASUE);
                        GalleryDbManager.getInstance(mContext).update3DMediaInfos(media);
                        updataAdapter(media);
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // Closes the dialog, saves the error state and refreshes the grid. A tap
                        // on the cell can then start the download again.
                        Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                            }
                        });
                        media.set_3DdataLoadState(Media._3DSTATE_DOWNLOAD_ERROR);
                        GalleryDbManager.getInstance(mContext).update3DMediaInfos(media);
                        updataAdapter(media);
                        Observable.error(new Throwable(e.getMessage()));
                    }

                    @Override
                    public void onProgress(int progress, long downSize, long totalSize) {
                        // The dialog is closed on each progress event, so it only covers the wait
                        // until the first bytes arrive. After that the cell shows progress
                        // instead.
                        Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                            }
                        });
                        //正在下载
                        media.set_3DdataLoadState(Media._3DSTATE_DOWNLOING);
                        media.set_3DdownSize(downSize);
                        GalleryDbManager.getInstance(mContext).update3DMediaInfos(media);
                        updataAdapter(media);
                    }

                    @Override
                    public void onSuccess() {
                        //下载完成
                        media.set_3DdataLoadState(Media._3DSTATE_DODOWN);
                        media.set_3DzipState(Media._3DSTATE_UNZIP);
                        media.set_3DdownSize(media.get_3DtotalSize());
                        GalleryDbManager.getInstance(mContext).update3DMediaInfos(media);
                        updataAdapter(media);
                    }
                });
                // This check runs right after download() returns. The chain goes on to the archive
                // only when onSuccess has already set the done state by then.
                if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN) {
                    //下载完成
                    file = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                    return Observable.just(file);
                }
                return null;
            }
        })
                .filter(new Predicate<File>() {
                    @Override
                    public boolean test(File file) throws Exception {
                        // Drops an archive that is missing or has zero length, so the unpack step
                        // never starts on an empty file.
                        if (!file.exists() || file.length() <= 0) {
                            return false;
                        }
                        return true;
                    }
                }).flatMap(new Function<File, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(File file) throws Exception {
                // The unpacked tiles go into a folder named by the media id next to the archive.
                // setFlyResults checks this same folder to decide whether to keep the saved state.
                File titlesFile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                unZipFile(file, titlesFile, media);
                // unZipFile updates the media state through its callbacks. The folder is emitted
                // only if the state has reached UNZIPED by the time unZipFile returns.
                if (media.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                    return Observable.just(titlesFile);
                }
                return null;
            }
        }).compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {
                        ToastUtil.showMsg(mContext, "开始展示");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Closes the dialog in case no progress event ever closed it. A paused
                        // download also ends here, and the failure message is skipped in that case
                        // so a user pause is not reported as an error.
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        if (media.get_3DdataLoadState() != Media._3DSTATE_PASUE) {
                            ToastUtil.showMsg(mContext, "三维数据加载失败");
                        }
                    }
                });
    }

    /**
     * Builds a three-part, comma-separated caption. The first part is longitude, latitude and a
     * compass label from the azimuth, the second is the capture time formatted from media time in
     * milliseconds, and the third is the altitude in metres. An azimuth or time that is not a
     * number counts as 0, which gives the north label or the epoch time.
     */
    private String getWaterStr(Media media) {
        StringBuffer builder = new StringBuffer();
        builder.append("lon:" + media.getLon() + "  lat:" + media.getLat());
        builder.append(",");
        int azimuth = StringUtil.getInt(media.getAzimuth(), 0);
        // Exact 0, 90, 180 and 270 get the four cardinal labels, and each open range between them
        // is split at 45-degree steps into two labels, twelve labels in all. For example, 405
        // becomes 45, which fails the < 45 test and lands in the < 90 branch. A negative value
        // stays negative after %, so it falls into the < 45 branch.
        azimuth = azimuth % 360;
        if (azimuth == 0) {
            builder.append("正北");
        } else if (azimuth < 45) {
            builder.append("北偏东");
        } else if (azimuth < 90) {
            builder.append("东偏北");
        } else if (azimuth == 90) {
            builder.append("正东");
        } else if (azimuth < 135) {
            builder.append("东偏南");
        } else if (azimuth < 180) {
            builder.append("南偏东");
        } else if (azimuth == 180) {
            builder.append("正南");
        } else if (azimuth < 225) {
            builder.append("南偏西");
        } else if (azimuth < 270) {
            builder.append("西偏南");
        } else if (azimuth == 270) {
            builder.append("正西");
        } else if (azimuth < 315) {
            builder.append("西偏北");
        } else if (azimuth < 360) {
            builder.append("北偏西");
        }

        // A new formatter is built on each call, so this method shares no formatter state across
        // threads. It uses the default locale and time zone.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        date.setTime(StringUtil.getLong(media.getTime(), 0));
        builder.append("  " + format.format(date));
        builder.append(",");
        builder.append("飞行高度：" + media.getAltitude() + "米");

        return builder.toString();
    }

    /**
     * Clears and refills medias, noTakePicMedias and photos from the gallery's online list or from
     * the database, adds the placeholder tiles, and sets a new pager adapter. Outside online
     * preview it then appends drone items from a worker thread. It runs once from onCreateView and
     * again after each camera result that reports an added item.
     */
    private void initDatas() {
        if (gallery != null) {
            List<Media> lists = new ArrayList<>();
            // All three lists are refilled from scratch, so items added earlier by the fly fetch
            // or the cloud toggle disappear until they are loaded again.
            medias.clear();
            noTakePicMedias.clear();
            photos.clear();
            if (mIsOnlinePreview) {
                //在线预览时使用地块自带的多媒体列表
                if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                    for (Media media : gallery.getOnlineMediaList()
                    ) {
                        // Online preview keeps only photos and videos. Both go into the grid and
                        // the pager, and only photos also go into photos.
                        if (media.getType() == Media.TYPE_PHOTO || media.getType() == Media.TYPE_VIDEO) {
                            medias.add(media);
                            noTakePicMedias.add(media);
                            if (media.getType() == Media.TYPE_PHOTO) {
                                photos.add(media);
                            }
                        }

                    }
                }

            } else {
                //获取地块下的所有多媒体
                if (GalleryDbManager.getInstance(getActivity()).getMediaListByGalleryIdFromDb(gallery.getId(), lists, error)) {
                    // The database fills lists and returns false on failure, and in that case the
                    // error text is shown. Photos and videos are sorted into the same three lists
                    // as in the online branch.
                    for (Media media : lists
                    ) {

                        if (media.getType() == Media.TYPE_PHOTO) {
                            medias.add(media);
                            noTakePicMedias.add(media);
                            photos.add(media);
                        } else if (media.getType() == Media.TYPE_VIDEO) {
                            medias.add(media);
                            noTakePicMedias.add(media);
                        }
                    }
                } else {
                    Toast.makeText(mContext, "获取多媒体失败：" + error, Toast.LENGTH_SHORT).show();
                }
            }

            // Adding at index 0 twice puts takeMedia first and takeMediaAfter second. For example,
            // [P1, V1] becomes [takeMedia, takeMediaAfter, P1, V1, zoomCloudMedia].
            if (!mIsOnlinePreview) {
                medias.add(0, takeMediaAfter);
                medias.add(0, takeMedia);
                medias.add(zoomCloudMedia);
            }
            mediaAdapter.notifyDataSetChanged();

            // A new adapter over noTakePicMedias replaces the one from initPagerAdapter. The
            // page-change listener is attached to the ViewPager, not the adapter, so it keeps
            // working.
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);

            if (!mIsOnlinePreview) {
                //云端飞瞰
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        String galleryId = gallery.getId();

                        List<FlyResult> mediaList = new ArrayList<>();
                        // Returns whether the request succeeded and fills mediaList. An empty list
                        // still counts as success.
                        if (mApp.getSurveyLogic().getFlyResultsByGalleryId(galleryId, mediaList, error)) {
                            //清空该任务下2D飞瞰多媒体
                            GalleryDbManager.getInstance(mContext).deleteFly2DMediaInfos(gallery.getId(), error);
                            //云端没有飞瞰记录时，删除本地3D多媒体记录
                            if (CollectionUtil.isEmpty(mediaList)) {
                                GalleryDbManager.getInstance(mContext).delete3DMediaInfos(gallery.getId(), error);
                            }
                            // Runs on this worker thread, doing one or more database writes per
                            // result. The UI runnable below reads the rebuilt mediaFlyResults
                            // afterwards.
                            setFlyResults(mediaList);

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Every fly result goes into the grid. The pager gets only jpg
                                    // and mp4 items with a view URL that are not type 4.
                                    // Each item is also passed to the map layer of the manager
                                    // chosen by fromTag.
                                    for (int i = 0; i < mediaFlyResults.size(); i++) {
                                        medias.add(mediaFlyResults.get(i));
                                        Media media = mediaFlyResults.get(i);
                                        if (!TextUtils.isEmpty(media.getFlyViewUrl()) && "jpg".equals(media.getFlyFormat()) && media.getType() != Media.TYPE_3DTITLE) {
                                            noTakePicMedias.add(media);
                                        }
                                        if (!TextUtils.isEmpty(media.getFlyViewUrl()) && "mp4".equals(media.getFlyFormat()) && media.getType() != Media.TYPE_3DTITLE) {
                                            noTakePicMedias.add(media);
                                        }

                                        if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                                            ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().showMediaLayer(media);
                                        } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                                            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().showMediaLayer(media);
                                        }
                                    }

                                    //添加云端影像的小图标
                                    if (medias.contains(zoomCloudMedia)) {
                                        // The fly items were appended after zoomCloudMedia, so the
                                        // tile is moved back to the end. Cloud items inserted at
                                        // size - 1 then still sit just before it.
                                        medias.remove(zoomCloudMedia);
                                    }
                                    medias.add(zoomCloudMedia);
                                    mediaAdapter.notifyDataSetChanged();
                                    photoAdapter.notifyDataSetChanged();

                                }
                            });
                        } else {
                            //只加载本地多媒体
                            List<Media> tlists = new ArrayList<>();
                            // Fallback when the fly request fails: the stored rows for this
                            // gallery are read again, and only the drone and 3D ones are appended.
                            if (GalleryDbManager.getInstance(getActivity()).getMediaListByGalleryIdFromDb(gallery.getId(), tlists, error)) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (Media media : tlists
                                        ) {
                                            List<Media> tMedias = null;
                                            // Drone stills go into both the grid and the pager. 3D
                                            // packages go into the grid only, because the pager
                                            // has no page type for them.
                                            if (media.getType() == Media.TYPE_2DFLY) {
                                                //飞瞰影像
                                                medias.add(media);
                                                noTakePicMedias.add(media);
                                            } else if (media.getType() == Media.TYPE_3DTITLE) {
                                                //3d影像
                                                tMedias = medias;
                                                tMedias.add(media);
                                            }
                                        }
                                        if (medias.contains(zoomCloudMedia)) {
                                            medias.remove(zoomCloudMedia);
                                        }

                                        medias.add(zoomCloudMedia);
                                        mediaAdapter.notifyDataSetChanged();
                                        photoAdapter.notifyDataSetChanged();
                                    }
                                });
                            }

                        }
                    }
                });
            }
        }
    }

    //图片切换的适配器
    class PhotoPagerAdapter extends PagerAdapter {

        /**
         * This is the list passed in, not a copy, so later changes to noTakePicMedias reach the
         * pager after notifyDataSetChanged or after a new adapter is set.
         */
        private List<Media> photos;

        public PhotoPagerAdapter(List<Media> photos) {
            this.photos = photos;
        }

        @Override
        public int getCount() {
            // A null list counts as no pages.
            return photos == null ? 0 : photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is the match
            // test.
            return view == object;
        }

        /**
         * Builds one page by media type: a zoomable photo with an optional original-image button,
         * a video player, a drone video player that plays from the fly view URL, or a plain
         * zoomable drone still. Any other type gets no page view and null is returned.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final Media media = photos.get(position);

            View itemView = null;
            if (media.getType() == Media.TYPE_PHOTO) {
                itemView = LayoutInflater.from(mContext).inflate(R.layout.item_pager_type_photo_layout, null);
                PhotoView pView = (PhotoView) itemView.findViewById(R.id.photo_view);
                TextView saveImgTv = (TextView) itemView.findViewById(R.id.save_img);
                ImageView cloudIv = (ImageView) itemView.findViewById(R.id.iv_photo_cloud);
                // The cloud badge on the page follows the media's cloud flag.
                if (media.isCloud()) {
                    cloudIv.setVisibility(View.VISIBLE);
                } else {
                    cloudIv.setVisibility(View.GONE);
                }
                String imgPath = null;
                //在线预览时使用下载地址
                if (mIsOnlinePreview) {
                    imgPath = media.getDownloadUrl();
                    if (imgPath.contains("obs")) {
                        imgPath = imgPath + "?x-image-process=image/resize,m_fixed,h_200";
                    }

                    saveImgTv.setVisibility(View.GONE);
                } else {
                    // Cloud photos prefer the download URL and fall back to the server path. No
                    // save button is shown for them.
                    if (media.isCloud()) {
                        //云端照片
                        if (TextUtils.isEmpty(media.getDownloadUrl())) {
                            imgPath = media.getServerpath();
                        } else {
                            imgPath = media.getDownloadUrl();
                        }
                        saveImgTv.setVisibility(View.GONE);
                    } else {
                        //本地照片
                        if (TextUtils.isEmpty(media.getLocalPath())) {
                            imgPath = media.getServerpath();
                            if (imgPath.contains("obs")) {
                                imgPath = imgPath + "?x-image-process=image/resize,m_fixed,h_200";
                            }
                            saveImgTv.setVisibility(View.VISIBLE);
                            saveImgTv.setText("查看原图（" + media.getMediaSize() + "K）");
                        } else {
                            imgPath = media.getLocalPath();
                            saveImgTv.setVisibility(View.GONE);
                        }
                    }
                }
                // saveOrgImg downloads showMedia, not the media of this page. It relies on
                // onPageSelected and the grid click keeping showMedia on the visible page. The
                // button view is passed so it can be hidden during the download and shown again on
                // failure.
                saveImgTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveOrgImg(v);
                    }
                });

                // Photos use both a placeholder and an error drawable, so a failed load shows the
                // error image instead of an empty view.
                Glide.with(getActivity()).load(imgPath).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(pView);

            } else if (media.getType() == Media.TYPE_VIDEO) {
                itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                NiceVideoPlayer niceVideoPlayer = (NiceVideoPlayer) itemView.findViewById(R.id.nice_video_player);
                TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                controller.setTitle("视频");
                controller.setLenght(media.getTimeLength());
                final String mediaId = media.getId();
                // ViewPager keeps nearby pages alive. Progress is forwarded only while the viewer
                // is visible and this page is the current item, so hidden players never move the
                // map marker.
                controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                    @Override
                    public void progress(int progress) {
                        if (showLayout.getVisibility() != View.GONE) {
                            if (viewImgVp.getCurrentItem() != position) {
                                return;
                            }
                            if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                                ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().updateVideoMSEL(mediaId, progress);
                            } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                                ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().updateVideoMSEL(mediaId, progress);
                            }

                        }
                    }
                });

                String videoPath = null;
                // Path order: the download URL in online preview; otherwise for cloud items the
                // download URL, then the server path; for local items the local file, then the
                // server path.
                if (mIsOnlinePreview) {
                    videoPath = media.getDownloadUrl();
                } else {
                    if (media.isCloud()) {
                        //云端视频
                        if (!TextUtils.isEmpty(media.getDownloadUrl())) {
                            videoPath = media.getDownloadUrl();
                        } else {
                            videoPath = media.getServerpath();
                        }

                    } else {
                        //本地视频
                        if (!TextUtils.isEmpty(media.getLocalPath())) {
                            videoPath = media.getLocalPath();
                        } else {
                            videoPath = media.getServerpath();
                        }
                    }
                }
                // Glide loads the video path into the controller's image view as the cover shown
                // before playback.
                Glide.with(getActivity()).load(videoPath).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips)).into(controller.imageView());
                niceVideoPlayer.setController(controller);
                niceVideoPlayer.setUp(mApp, videoPath, null);
            } else if (media.getType() == Media.TYPE_PLANE_VEDIO) {
                // Drone video plays from the fly view URL. Its progress always goes to the
                // configuration detail manager, whatever fromTag is.
                itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                NiceVideoPlayer niceVideoPlayer = (NiceVideoPlayer) itemView.findViewById(R.id.nice_video_player);
                niceVideoPlayer.setPlayerType(111);
                TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                controller.setTitle("视频");
                controller.setLenght(media.getTimeLength());
                final String mediaId = media.getId();
                controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                    @Override
                    public void progress(int progress) {
                        if (showLayout.getVisibility() != View.GONE) {
                            if (viewImgVp.getCurrentItem() != position) {
                                return;
                            }
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().updateVideoMSEL(mediaId, progress);

                        }
                    }
                });

                String videoPath = media.getFlyViewUrl();
                Glide.with(getActivity()).load(videoPath).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips)).into(controller.imageView());
                niceVideoPlayer.setController(controller);
                niceVideoPlayer.setUp(mApp, videoPath, null);

            } else if (media.getType() == Media.TYPE_2DFLY) {
                // Drone stills need no buttons, so a PhotoView built in code is the whole page.
                PhotoView pView = new PhotoView(mContext);
                itemView = pView;
                String imgPath = null;
                if (!TextUtils.isEmpty(media.getFlyViewUrl())) {
                    imgPath = media.getFlyViewUrl();
                }
                Glide.with(getActivity()).load(imgPath).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(pView);
            } else {
                // No view is added for this position, so the pager gets null as the key of this
                // page.
                return null;
            }
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view returned by instantiateItem for this position.
            container.removeView((View) object);
        }
    }

    //保存原图
    private void saveOrgImg(final View mView) {
        // Needs an online login and a working network. In either case a message is shown and
        // nothing else happens.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // The button is hidden at once so it cannot be tapped twice. It is shown again on either
        // failure path.
        mView.setVisibility(View.GONE);
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Files go under USER_PATH/gallery/media/<gallery or task id>.
                String savePath = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator + "media" + File.separator + showMedia.getGalleryOrDailyTaskId();
                //根据多媒体的类型，来设置保存在本地的后缀
                String suffix = ".jpg";
                int type = showMedia.getType();
                // Type 3 saves as .mp3, type 2 as .mp4, and any other type as .jpg.
                switch (type) {
                    case 3:
                        suffix = ".mp3";
                        break;
                    case 2:
                        suffix = ".mp4";
                        break;
                    default:
                        suffix = ".jpg";
                        break;
                }
                //下载源图
                String name = showMedia.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + suffix;
                // The original is fetched from the server path. The new local path is saved to the
                // database before the lists are updated, and a database failure is reported as a
                // save failure.
                if (mApp.getSurveyLogic().downloadFile(showMedia.getServerpath(), name, savePath, error)) {
                    showMedia.setLocalPath(savePath + File.separator + name);
                    if (GalleryDbManager.getInstance(mContext).saveMediaToDb(showMedia, null, false, error)) {
                        // Items are matched by id, not by object identity, so every entry for this
                        // media in the grid and the pager gets the local path. From then on they
                        // load the local file and the button is no longer shown.
                        for (Media media : medias) {
                            if (showMedia.getId().equals(media.getId())) {
                                media.setLocalPath(showMedia.getLocalPath());
                                break;
                            }
                        }
                        for (Media media : noTakePicMedias) {
                            if (showMedia.getId().equals(media.getId())) {
                                media.setLocalPath(showMedia.getLocalPath());
                                break;
                            }
                        }
                        // The adapters may only be refreshed on the UI thread, so the refresh and
                        // the success message are posted there.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mediaAdapter.notifyDataSetChanged();
                                photoAdapter.notifyDataSetChanged();
                                ToastUtil.showMsgInCenterLong(mContext, "下载成功！");
                            }
                        });
                    } else {
                        // On failure the message carries the shared error text, and the button
                        // comes back so the user can retry.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsgInCenterLong(mContext, "保存失败！"+error.toString());
                                mView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！"+error.toString());
                            mView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the grid adapter and binds each cell: the cloud badge, the 3D state overlay, the
     * thumbnail, the video icon, the type badge and the click action. Then it makes sure the
     * placeholder tiles are present and gives medias to the adapter. initDatas relies on
     * mediaAdapter being created here first.
     */
    private void initRecycler() {
        mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mediaAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_media_layout) {
            @Override
            protected void convert(CommonViewHolder holder, final Media media, int position) {

                // Each cell is made square at a quarter of the screen width. On a 1080-pixel-wide
                // screen that is 270 by 270 pixels, so four cells fill a row.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity()) / 4, DensityUtil.getScreenWidth(getActivity()) / 4);
                holder.itemView.setLayoutParams(params);

                ImageView imgView = (ImageView) holder.getView(R.id.item_img);
                ImageView videoIv = (ImageView) holder.getView(R.id.video_icon);
                TextView downlodeTv = (TextView) holder.getView(R.id.downlode_tv);
                RelativeLayout _3dRl = (RelativeLayout) holder.getView(R.id._3d_layout);
                TextView progreessTv = (TextView) holder.getView(R.id.progress_tv);
                LinearLayout stateLl = (LinearLayout) holder.getView(R.id.state_ll);
                ImageView stateIv = (ImageView) holder.getView(R.id.state_icon);
                TextView stateTv = (TextView) holder.getView(R.id.state_tv);
                ImageView iv_photo_cloud = (ImageView) holder.getView(R.id.iv_cloud);
                TextView tv_rname = (TextView) holder.getView(R.id.tv_rname);
                TextView tv_date = (TextView) holder.getView(R.id.tv_date);

                // Cloud items show the badge, the owner name and the date. Other cells hide all
                // three, because recycled views keep the previous cell's settings.
                if (media.isCloud()) {
                    iv_photo_cloud.setVisibility(View.VISIBLE);
                    tv_rname.setVisibility(View.VISIBLE);
                    tv_date.setVisibility(View.VISIBLE);
                } else {
                    iv_photo_cloud.setVisibility(View.GONE);
                    tv_rname.setVisibility(View.GONE);
                    tv_date.setVisibility(View.GONE);
                }

                // 3D cells show state from the media: a download button when not downloaded,
                // progress while downloading or paused, text for download done, unpacking and the
                // two error states, and a green view button once unpacked. The click handler
                // checks the same states.
                if (media.getType() == Media.TYPE_3DTITLE) {
                    if (media.get_3DdataLoadState() == Media._3DSTATE_NODOWN) {
                        //未下载
                        downlodeTv.setVisibility(View.VISIBLE);
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING) {
                        //正在下载
                        if (_3dRl.getVisibility() != View.VISIBLE) {
                            _3dRl.setVisibility(View.VISIBLE);
                        }

                        if (media.get_3DtotalSize() != 0) {
                            int pro = (int) (media.get_3DdownSize() / media.get_3DtotalSize() * 100.0);
                            progreessTv.setText(pro + "%");
                        } else {
                            progreessTv.setText(0 + "%");
                        }
                        Glide.with(mContext).load(R.drawable.play_video_icon).into(stateIv);
                        stateLl.setVisibility(View.VISIBLE);
                        stateTv.setText("正在下载");
                        downlodeTv.setVisibility(View.GONE);
                        // A media restored from the database as still downloading has this flag
                        // set by setFlyResults. If a call for its URL is still running, that call
                        // is cancelled and a new download is started, and downLoadAndShow3D clears
                        // the flag again.
                        if (media.isFlyNeedProgrees()) {
                            if (DownloadManager.callIsExecuted(media.get_3DdownLoadUrl())) {
                                DownloadManager.cancelCall(media.get_3DdownLoadUrl());
                                //需要重新下载
                                downLoadAndShow3D(media);
                            }
                        }
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIP) {
                        //下载完成
                        _3dRl.setVisibility(View.VISIBLE);
                        progreessTv.setText("下载完成");
                        stateLl.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_PASUE) {
                        //暂停下载
                        _3dRl.setVisibility(View.VISIBLE);
                        if (media.get_3DtotalSize() != 0) {
                            int pro = (int) (media.get_3DdownSize() / media.get_3DtotalSize() * 100.0);
                            progreessTv.setText(pro + "%");
                        } else {
                            progreessTv.setText(0 + "%");
                        }
                        stateIv.setImageResource(R.drawable.pause_video_icon);
                        stateTv.setText("暂停下载");
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPING) {
                        //正在解压
                        _3dRl.setVisibility(View.VISIBLE);
                        progreessTv.setText("正在解压");
                        stateLl.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                        //解压完成
                        _3dRl.setVisibility(View.VISIBLE);
                        // Once unpacked, the progress overlay is hidden and the download button is
                        // shown as a green view button. A tap then opens the 3D layout.
                        progreessTv.setText("解压完成");
                        stateLl.setVisibility(View.GONE);
                        _3dRl.setVisibility(View.GONE);
                        downlodeTv.setVisibility(View.VISIBLE);
                        downlodeTv.setBackground(mContext.getDrawable(R.drawable.bg_3d_tv_green_shape));
                        downlodeTv.setText("查看");
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPERROR) {
                        //解压失败
                        _3dRl.setVisibility(View.VISIBLE);
                        progreessTv.setText("解压错误");
                        stateLl.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOAD_ERROR) {
                        //下载失败
                        _3dRl.setVisibility(View.VISIBLE);
                        progreessTv.setText("下载错误");
                        stateLl.setVisibility(View.GONE);
                    }
                } else {
                    _3dRl.setVisibility(View.GONE);
                    downlodeTv.setVisibility(View.GONE);
                }

                // Thumbnail order matters. The three placeholder tiles come first, then drone
                // video, then drone stills, 3D packages and anything else with a fly URL, then the
                // cloud tile, and last the ordinary photos and videos.
                if (media.equals(takeMedia)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.zzq_take_pic6).into(imgView);
                } else if (media.equals(takeMediaAfter)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.zzh_take_pic6).into(imgView);
                } else if (media.equals(takeMediaPlane)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.airplane_pic2).apply(new RequestOptions().centerCrop()).into(imgView);
                } else if (media.getType() == Media.TYPE_PLANE_VEDIO) {
                    //飞瞰视频
                    if (media.getType() == Media.TYPE_PLANE_VEDIO && "mp4".equals(media.getFlyFormat())) {
                        Glide.with(mContext).asBitmap().load(media.getFlyViewUrl()).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).centerCrop()).into(imgView);
                    } else {
                        Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def).apply(new RequestOptions().centerCrop()).into(imgView);
                    }
                } else if (media.getType() == Media.TYPE_2DFLY || media.getType() == Media.TYPE_3DTITLE || !TextUtils.isEmpty(media.getFlyViewUrl())) {
                    // Only jpg drone stills load a real image, resized to 100 by 100 on "obs"
                    // storage URLs. 3D packages and other fly formats get the default icon.
                    if (media.getType() == Media.TYPE_2DFLY && "jpg".equals(media.getFlyFormat())) {
                        String imgPath1 = media.getFlyViewUrl();
                        Glide.with(mContext).asBitmap().load(imgPath1.contains("obs") ? (imgPath1 + "?x-image-process=image/resize,m_fixed,h_100,w_100") : imgPath1).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).centerCrop()).into(imgView);
                    } else {
                        Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def).apply(new RequestOptions().centerCrop()).into(imgView);
                    }
                } else if (media.equals(zoomCloudMedia)) {
                    // The cloud tile shows one image while cloud items are visible and another
                    // while they are hidden.
                    if (showCloud) {
                        Glide.with(mContext).asBitmap().load(R.drawable.zoom_cloud_pic).into(imgView);
                    } else {
                        Glide.with(mContext).asBitmap().load(R.drawable.view_cloud_pic).into(imgView);
                    }

                } else {
                    if (media.isCloud()) {
                        //云端照片取缩略图
                        String imgPath = "";
                        // Cloud items prefer the download URL and fall back to the server path.
                        // Only photos get the 100-pixel resize query, since it is an image
                        // request.
                        if (TextUtils.isEmpty(media.getDownloadUrl())) {
                            imgPath = media.getServerpath();
                        } else {
                            imgPath = media.getDownloadUrl();
                        }
                        if (media.getType() == Media.TYPE_PHOTO) {
                            //判断是否是图片文件
                            if (imgPath.contains("obs")) {
                                imgPath = imgPath + "?x-image-process=image/resize,m_fixed,h_100";
                            }
                        }
                        Glide.with(mContext).asBitmap().load(imgPath).apply(new RequestOptions().centerCrop()
                                .placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(imgView);
                        tv_rname.setText(media.getRname());
                        tv_date.setText(TimeUtil.stampToDate(sdf, Long.valueOf(media.getTime())));
                    } else {
                        // Local items use the download URL in online preview. Otherwise they use
                        // the local file, and the server path when there is none.
                        String imgPath = null;
                        //在线预览时使用下载地址
                        if (mIsOnlinePreview) {
                            imgPath = media.getDownloadUrl();
                            if (media.getType() == Media.TYPE_PHOTO) {
                                //判断是否是图片文件
                                if (imgPath.contains("obs")) {
                                    imgPath = imgPath + "?x-image-process=image/resize,m_fixed,h_100";
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(media.getLocalPath())) {
                                imgPath = media.getLocalPath();
                            } else {
                                imgPath = media.getServerpath();
                                if (media.getType() == Media.TYPE_PHOTO) {
                                    //判断是否是图片文件
                                    if (imgPath.contains("obs")) {
                                        imgPath = imgPath + "?x-image-process=image/resize,m_fixed,h_100";
                                    }
                                }

                            }
                        }
                        Glide.with(mContext).asBitmap().load(imgPath).apply(new RequestOptions().centerCrop()
                                .placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(imgView);
                    }

                }

                // The play icon marks both ordinary and drone videos.
                if (media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_PLANE_VEDIO) {
                    videoIv.setVisibility(View.VISIBLE);
                } else {
                    videoIv.setVisibility(View.GONE);
                }

                ImageView imgTypeView = (ImageView) holder.getView(R.id.img_type_type);
                // The type badge is shown only on photo, video and drone-still items, never on the
                // tiles. typeType 0 hides it, and 101 and 102 pick the two badge icons. These are
                // the same codes that takeMedias sends to the camera as "f_type_type".
                if (media.getType() == Media.TYPE_PHOTO || media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_2DFLY) {
                    if (media.equals(takeMedia) || media.equals(takeMediaPlane) || media.equals(takeMediaAfter)) {
                        imgTypeView.setVisibility(View.GONE);
                    } else {
                        imgTypeView.setVisibility(View.VISIBLE);
                        switch (media.getTypeType()) {
                            case 0:
                                imgTypeView.setVisibility(View.GONE);
                                break;
                            case 101:
                                Glide.with(mContext).load(R.drawable.icon_zzq_circle2).into(imgTypeView);
                                break;
                            case 102:
                                Glide.with(mContext).load(R.drawable.icon_zzh_circle2).into(imgTypeView);
                                break;
                            default:
                                break;
                        }

                    }
                } else {
                    imgTypeView.setVisibility(View.GONE);
                }
                // Click order: the two camera tiles, the plane tile, then osgb fly results opened
                // outside the app, then 3D packages by state, then any other item except the cloud
                // tile opens the viewer, and the cloud tile toggles cloud media.
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (media.equals(takeMedia)) {
                            takeMedias(101);
                            boolean hasCameraPermission = (PermissionChecker.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
                            if (!hasCameraPermission) {
                                ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
                                return;
                            }
                        } else if (media.equals(takeMediaAfter)) {
                            takeMedias(102);
                        } else if (media.equals(takeMediaPlane)) {
                            mApp.getUserName();
                            mApp.getSurveyLogic().getSession();
                            UAVutil.callUAV(mContext, gallery, null, null);
                        } else if (!TextUtils.isEmpty(media.getFlyViewUrl()) && TextUtils.isEmpty(media.get_3DdownLoadUrl()) && "osgb".equals(media.getFlyFormat())) {
                            //osgb文件放到第三方浏览器
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(media.getFlyViewUrl()));
                            // An osgb result with a view URL and no 3D package URL is handed to
                            // ACTION_VIEW, so another app opens the link.
                            startActivity(intent);
                        } else if (media.getType() == Media.TYPE_3DTITLE && !TextUtils.isEmpty(media.get_3DdownLoadUrl())) {
                            // While downloading, a tap cancels and marks the item paused. When not
                            // downloaded, paused or failed, it shows the dialog and starts the
                            // download. When unpacked, it hides the task detail layout and opens
                            // the 3D layout with the gallery's shape1, or its shape when shape1 is
                            // empty. While unpacking it shows a message, and after an unpack error
                            // it unpacks the existing archive again.
                            if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING) {
                                DownloadManager.cancelCall(media.get_3DdownLoadUrl());
                                media.set_3DdataLoadState(Media._3DSTATE_PASUE);
                                updataAdapter(media);
                            } else if (media.get_3DdataLoadState() == Media._3DSTATE_NODOWN
                                    || media.get_3DdataLoadState() == Media._3DSTATE_PASUE
                                    || media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOAD_ERROR) {
                                // The dialog is shared with zoomCloudMedia, so it is created only
                                // once. downLoadAndShow3D is responsible for closing it.
                                if (mProgress == null) {
                                    mProgress = new ProgressDialog(mContext);
                                    mProgress.setCanceledOnTouchOutside(false);
                                    mProgress.setCancelable(false);
                                }
                                mProgress.setTitle("请稍后..");
                                mProgress.show();
                                downLoadAndShow3D(media);

                            } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN
                                    && media.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                                ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().hiddenLayout();
                                ((MainActivity) getActivity()).uiMgr.getTitleShowMgr().showLayout(media, TextUtils.isEmpty(gallery.getShape1())?gallery.getShape():gallery.getShape1());
                            } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPING) {
                                ToastUtil.showMsg(mContext, "正在解压,请稍后...");
                            } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPERROR) {
                                // Retries only the unpack step from the archive already on disk.
                                // The file is emitted only if the unpack has finished by then, and
                                // any error produces the unpack-error message.
                                Observable.just(media).map(new Function<Media, File>() {
                                    @Override
                                    public File apply(Media media) throws Exception {
                                        File file = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                                        File titlesFile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                                        unZipFile(file, titlesFile, media);
                                        if (media.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                                            return titlesFile;
                                        }
                                        return null;
                                    }
                                }).compose(RxJavaUtil.transformerToMain())
                                        .subscribe(new Consumer<File>() {
                                            @Override
                                            public void accept(File file) throws Exception {
                                                if (file.exists()) {
                                                    ToastUtil.showMsg(mContext, "可以展示");
                                                }
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                                ToastUtil.showMsg(mContext, "解压错误");
                                            }
                                        });
                            }
                        } else if (!media.equals(zoomCloudMedia)) {
                            // Opens the viewer over the grid and moves the pager to the tapped
                            // item. If the item is not in noTakePicMedias, i stays 0 and the pager
                            // stays where it was.
                            mediasRecycler.setVisibility(View.GONE);
                            showLayout.setVisibility(View.VISIBLE);
                            int i = 0;
                            for (int j = 0; j < noTakePicMedias.size(); j++) {
                                if (noTakePicMedias.get(j).equals(media)) {
                                    if (viewImgVp != null) {
                                        i = j;
                                        viewImgVp.setCurrentItem(i);
                                    }
                                    break;
                                }
                            }
                            onScrollChange();
                            showMedia = media;
                            // These checks set the arrows for the first and last page, and a
                            // single-item list hides both. onScrollChange has already sized the
                            // viewer to the sheet's current state.
                            if (i == 0) {
                                leftImg.setVisibility(View.GONE);
                                rightImg.setVisibility(View.VISIBLE);
                            }
                            if (i == noTakePicMedias.size() - 1) {
                                leftImg.setVisibility(View.VISIBLE);
                                rightImg.setVisibility(View.GONE);
                                if (i == 0) {
                                    leftImg.setVisibility(View.GONE);
                                }
                            }
                            String imgPath = null;
                            // The path for showImg follows the same source order as the pager
                            // pages. Drone stills are the exception and use their fly URL before
                            // the server path.
                            if (mIsOnlinePreview) {
                                imgPath = media.getDownloadUrl();
                                if (media.getType() == Media.TYPE_PHOTO) {
                                    //判断是否是图片文件
                                    if (imgPath.contains("obs")) {
                                        imgPath = imgPath + "?x-image-process=image/resize,m_fixed,h_200";
                                    }
                                }
                            } else {
                                if (media.getType() != Media.TYPE_2DFLY && !TextUtils.isEmpty(media.getLocalPath())) {
                                    imgPath = media.getLocalPath();
                                } else {
                                    if (media.getType() == Media.TYPE_2DFLY && !TextUtils.isEmpty(media.getFlyViewUrl())) {
                                        imgPath = media.getFlyViewUrl();
                                    } else {
                                        imgPath = media.getServerpath();
                                        if (media.getType() == Media.TYPE_PHOTO) {
                                            //判断是否是图片文件
                                            if (imgPath.contains("obs")) {
                                                imgPath = imgPath + "?x-image-process=image/resize,m_fixed,h_200";
                                            }
                                        }
                                    }
                                }
                            }
                            Glide.with(getActivity()).load(imgPath).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(showImg);
                            // The two flags passed to setBottomActionVisiable are for delete and
                            // save, as the local comments say. Drone stills and drone videos get
                            // neither. Cloud items get delete only when the stored user name
                            // matches the item's owner name. All other items get both.
                            if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                                if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                                    //低空拍摄的照片和视频都不能删除与保存操作
                                    ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setBottomActionVisiable(false, false);
                                } else if (showMedia.isCloud()) {
                                    String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                    //如果是云端的照片，只有自己才能删除在云端的照片
                                    ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()) ? true : false, false);
                                } else {
                                    //手动拍摄的有照片和视频，可以执行操作
                                    ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setBottomActionVisiable(true, true);
                                }

                                ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setSnapSaveBtVisiable(false);
                                ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setArrowMSEL(media.getId());

                            } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                                ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setSnapSaveBtVisiable(false);
                                ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setArrowMSEL(media.getId());
                                // Same rules as the snap branch, written as nested checks: drone
                                // items get neither flag, cloud items get delete only for their
                                // owner, and other items get both.
                                if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.isCloud() || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                                    if (showMedia.getType() != Media.TYPE_2DFLY && showMedia.getType() != Media.TYPE_PLANE_VEDIO) {
                                        String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                        //如果是云端的照片，只有自己才能删除在云端的照片
                                        ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()) ? true : false, false);
                                    } else {
                                        ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setBottomActionVisiable(false, false);
                                    }
                                } else {
                                    //手动拍摄的有照片和视频，可以执行操作
                                    ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setBottomActionVisiable(true, true);
                                }
                            }
                        } else {
                            // Passes the opposite of showCloud, so each tap on the cloud tile
                            // switches cloud media on or off.
                            zoomCloudMedia(!showCloud);
                        }
                    }
                });
            }
        };

        // The tiles are added here so the grid is never empty before initDatas runs. initDatas
        // clears medias and adds them again in its own order.
        if (!mIsOnlinePreview) {
            if (!medias.contains(takeMedia)) {
                medias.add(takeMedia);
            }
            if (!medias.contains(takeMediaAfter)) {
                medias.add(takeMediaAfter);
            }
            if (!medias.contains(zoomCloudMedia)) {
                medias.add(zoomCloudMedia);
            }
        }
        // From here on the adapter draws from medias, and the code refreshes it after each change
        // to that list.
        mediaAdapter.setItems(medias);
        mediasRecycler.setAdapter(mediaAdapter);
    }

    /**
     * Looks up the views and wires the two arrow buttons. Each arrow moves showMedia within
     * noTakePicMedias and applies the same delete and save button rules as the grid click.
     */
    private void initView() {
        mediasRecycler = (RecyclerView) rootView.findViewById(R.id.medies_recycler);

        showLayout = (RelativeLayout) rootView.findViewById(R.id.show_layout);
        showImg = (PhotoView) rootView.findViewById(R.id.show_img);
        showImg.setEnabled(true);
        leftImg = (ImageView) rootView.findViewById(R.id.left_img);
        rightImg = (ImageView) rootView.findViewById(R.id.right_img);
        viewImgVp = (ViewPagerFix) rootView.findViewById(R.id.view_img_vp);

        viewImgVp.setSlide(false);

        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currPos = noTakePicMedias.indexOf(showMedia);
                // indexOf uses equals. At index 0, or when showMedia is not in the list (-1), the
                // tap does nothing.
                if (currPos > 0 && currPos < noTakePicMedias.size()) {
                    showMedia = noTakePicMedias.get(currPos - 1);
                    // setCurrentItem fires onPageSelected when the page really changes. That sets
                    // showMedia again from the new position and updates the arrows, and the block
                    // below then sets the buttons.
                    viewImgVp.setCurrentItem(noTakePicMedias.indexOf(showMedia));

                    if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                        if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                            //低空拍摄的照片和视频都不能删除与保存操作
                            ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setBottomActionVisiable(false, false);
                        } else if (showMedia.isCloud()) {
                            String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            //如果是云端的照片，只有自己才能删除在云端的照片
                            ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()) ? true : false, false);
                        } else {
                            //手动拍摄的有照片和视频，可以执行操作
                            ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setBottomActionVisiable(true, true);
                        }
                    } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                        if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.isCloud() || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                            if (showMedia.getType() != Media.TYPE_2DFLY && showMedia.getType() != Media.TYPE_PLANE_VEDIO) {
                                String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                //如果是云端的照片，只有自己才能删除在云端的照片
                                ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()) ? true : false, false);
                            } else {
                                ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setBottomActionVisiable(false, false);
                            }
                        } else {
                            //手动拍摄的有照片和视频，可以执行操作
                            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setBottomActionVisiable(true, true);
                        }
                    }
                }
            }
        });

        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currPos = noTakePicMedias.indexOf(showMedia);
                // Moves right only from a found, non-last position. A showMedia missing from the
                // list (-1) or already at the end does nothing.
                if (currPos != noTakePicMedias.size() - 1 && currPos >= 0) {
                    showMedia = noTakePicMedias.get(currPos + 1);

                    viewImgVp.setCurrentItem(noTakePicMedias.indexOf(showMedia));

                    if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                        if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                            //低空拍摄的照片和视频都不能删除与保存操作
                            ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setBottomActionVisiable(false, false);
                        } else if (showMedia.isCloud()) {
                            String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            //如果是云端的照片，只有自己才能删除在云端的照片
                            ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()) ? true : false, false);
                        } else {
                            //手动拍摄的有照片和视频，可以执行操作
                            ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setBottomActionVisiable(true, true);
                        }
                    } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                        if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.isCloud() || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                            if (showMedia.getType() != Media.TYPE_2DFLY && showMedia.getType() != Media.TYPE_PLANE_VEDIO) {
                                String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                //如果是云端的照片，只有自己才能删除在云端的照片
                                ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()) ? true : false, false);
                            } else {
                                ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setBottomActionVisiable(false, false);
                            }
                        } else {
                            //手动拍摄的有照片和视频，可以执行操作
                            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setBottomActionVisiable(true, true);
                        }
                    }

                }
            }
        });
    }

    /**
     * Creates the first pager adapter and attaches the page listener only once, while photoAdapter
     * is still null. Later adapters set by initDatas or by a delete keep using this listener.
     */
    private void initPagerAdapter() {
        if (photoAdapter == null) {
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);

            viewImgVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // showMedia always follows the visible page. Save, delete and the
                    // original-image download all act on it.
                    showMedia = noTakePicMedias.get(position);
                    Log.i("haha", "onPageSelected: " + showMedia.getId());
                    // Moves the map marker to the selected item through the manager chosen by
                    // fromTag.
                    if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                        ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setArrowMSEL(showMedia.getId());
                    } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                        ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setArrowMSEL(showMedia.getId());
                    }
                    if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                        if (showMedia.getType() == Media.TYPE_2DFLY) {
                            //低空拍摄都不能删除与保存操作
                            ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setBottomActionVisiable(false, false);
                        } else if (showMedia.isCloud()) {
                            String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            //如果是云端的照片，只有自己才能删除在云端的照片
                            ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()) ? true : false, false);
                        } else {
                            //手动拍摄的有照片和视频，可以执行操作
                            ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setBottomActionVisiable(true, true);
                        }
                    } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                        if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.isCloud()) {
                            if (showMedia.getType() != Media.TYPE_2DFLY) {
                                String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                //如果是云端的照片，只有自己才能删除在云端的照片
                                ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()) ? true : false, false);
                            } else {
                                ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setBottomActionVisiable(false, false);
                            }
                        } else {
                            //手动拍摄的有照片和视频，可以执行操作
                            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setBottomActionVisiable(true, true);
                        }
                    }

                    // Hides the left arrow on the first page and the right arrow on the last page,
                    // and shows both elsewhere.
                    if (position == 0) {
                        leftImg.setVisibility(View.GONE);
                        rightImg.setVisibility(View.VISIBLE);
                    } else if (position == noTakePicMedias.size() - 1) {
                        rightImg.setVisibility(View.GONE);
                        leftImg.setVisibility(View.VISIBLE);
                    } else {
                        leftImg.setVisibility(View.VISIBLE);
                        rightImg.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * The camera can report results through this broadcast. From Android 13 on, a receiver
     * registered at runtime must say whether it is exported, and RECEIVER_NOT_EXPORTED limits it
     * to broadcasts from this app.
     */
    private void registOnActivityResultReceiver() {
        activityResultReceiver = new ActivityResultReceiver();
        IntentFilter filter = new IntentFilter("com.leader.activity_for_result");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(activityResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(activityResultReceiver, filter);
        }
    }

    /**
     * The order matters. The receiver is registered first, then the views are found, the grid
     * adapter is built, the pager adapter and its listener are set, and last the data is loaded,
     * which uses all of them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is the hosting activity, and the toasts, dialogs and database helpers all rely
        // on it.
        rootView = inflater.inflate(R.layout.fragment_real_photo, container, false);
        mContext = getActivity();

        registOnActivityResultReceiver();
        initView();
        initRecycler();
        initPagerAdapter();
        initDatas();
        return rootView;
    }

    /**
     * Reports whether a delete or a camera add happened since the last resetChange.
     */
    @Override
    public boolean checkChange() {
        return haveChange;
    }

    @Override
    public void resetChange() {
        haveChange = false;
    }

    /**
     * Copies the local file of showMedia into SAVE_MEDIAS_PATH under the same name. It then sends
     * a media-scan broadcast so other apps can see the file. Drone and cloud items are refused
     * with a message, and an empty path or a missing file returns without a message.
     */
    @Override
    public void onSavePhotoClick() {

        if (showMedia != null) {
            if (showMedia.getType() == Media.TYPE_2DFLY) {
                ToastUtil.showMsg(mContext, "无人机照片不支持保存本地!");
            } else if (showMedia.isCloud()) {
                //目前不支持云端影像保存本地
                ToastUtil.showMsg(mContext, "云端照片不支持保存!");
            } else {
                try {
                    String imgPath = showMedia.getLocalPath();
                    if (TextUtils.isEmpty(imgPath)) {
                        return;
                    }
                    File file = new File(showMedia.getLocalPath());
                    if (file.exists()) {
                        // A failed copy reports the text the helper wrote into error. An exception
                        // thrown by the copy or the broadcast ends in the catch and shows a
                        // generic message.
                        if (FileUtil.copyFile(file.getParent(), file.getName(), SurveyApp.SAVE_MEDIAS_PATH, file.getName(), null, error)) {
                            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH, file.getName()))));
                            ToastUtil.showMsg(mContext, "保存成功！");
                        } else {
                            ToastUtil.showMsg(mContext, "保存失败："+error);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "保存出错", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Refuses drone items, and cloud items owned by another user. Then it asks for confirmation,
     * deletes on a worker thread, and on success removes the item from every list and closes the
     * viewer. When showMedia is null the dialog still appears, but confirming does nothing.
     */
    @Override
    public void onDelPhotoClick() {

        if (showMedia != null) {
            if (showMedia.getType() == Media.TYPE_2DFLY) {
                ToastUtil.showMsg(mContext, "无人机照片不支持删除!");
                return;
            } else if (showMedia.isCloud()) {
                String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                if (!rname.equals(showMedia.getRname())) {
                    //不能删除别人在云端的照片
                    ToastUtil.showMsg(mContext, "不能删除其他人在云端的照片!");
                    return;
                }
            }
        }

        // The delete runs only from the dialog's confirm callback. Cancel just closes the dialog.
        final LogoffDialog logoffDlg = new LogoffDialog(mContext, null, "确定删除吗？", 2);
        logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {

            @Override
            public void setConfirm(LogoffDialog dialog) {

                logoffDlg.dismiss();
                if (showMedia != null) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {

                            // Cloud items are deleted through the server API. Local ones are
                            // deleted through the database helper, which gets the gallery and a
                            // flag that is false when the gallery type is 908.
                            if (showMedia.isCloud()) {
                                //云端照片需要走接口删除
                                bDel = mApp.getSurveyLogic().deleteCloudMediaById(showMedia.getId(), error);
                            } else {

                                bDel = GalleryDbManager.getInstance(mContext).deleteMediaByID(showMedia.getId(), gallery, gallery.getId(), true, gallery.getGalleryType() != 908, error);
                            }
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure the error text is shown and every list stays
                                    // unchanged.
                                    if (!bDel) {
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The item is removed from medias, noTakePicMedias,
                                        // cloudMedias and photos.
                                        medias.remove(showMedia);
                                        noTakePicMedias.remove(showMedia);
                                        cloudMedias.remove(showMedia);
                                        photos.remove(showMedia);
                                        showMedia = null;

                                        mediaAdapter.notifyDataSetChanged();
                                        // A new adapter makes the ViewPager drop and rebuild its
                                        // pages, so the deleted item's page does not stay. The
                                        // viewer is closed and the grid shown again.
                                        photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
                                        viewImgVp.setAdapter(photoAdapter);
                                        mediasRecycler.setVisibility(View.VISIBLE);
                                        showLayout.setVisibility(View.GONE);

                                        // The detail manager chosen by fromTag shows its save
                                        // button again and reloads its map layer and nav icon for
                                        // the smaller media set.
                                        if (fromTag.equals(PhotoFragFromTag.FROM_SNAP)) {
                                            ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setSnapSaveBtVisiable(true);
                                            haveChange = true;
                                            ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().refreshLayerDatas(false);
                                            ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().refreshNavIcon();
                                        } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                                            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setSnapSaveBtVisiable(true);
                                            haveChange = true;
                                            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().refreshLayerDatas(false);
                                            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().refreshNavIcon();
                                        }
                                    }

                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void setcancel(LogoffDialog dialog) {

                dialog.dismiss();
            }
        });
        logoffDlg.show();
        logoffDlg.setWH(0.85, 0.22);

    }

    /**
     * Leaves the viewer, shows the grid and the save button again, and clears the map marker by
     * passing an empty id.
     */
    @Override
    public void onBackPhotoClick() {
        mediasRecycler.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);
        if (fromTag == PhotoFragFromTag.FROM_SNAP) {
            ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setArrowMSEL("");
        } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setArrowMSEL("");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView, so a recreated view never leaves a second
        // receiver behind.
        if (activityResultReceiver != null) {
            getActivity().unregisterReceiver(activityResultReceiver);
        }
    }

    /**
     * Copies id, gallery id, view URL and format from one fly result into the single
     * mediaFlyResult. A null result leaves it unchanged.
     */
    private void setFlyResult(FlyResult flyResult) {
        if (flyResult == null) {
            return;
        }
        mediaFlyResult.setId(flyResult.getId());
        mediaFlyResult.setGalleryOrDailyTaskId(gallery.getId());
        mediaFlyResult.setFlyViewUrl(flyResult.getViewurl());
        mediaFlyResult.setFlyFormat(flyResult.getFormat());
    }

    /**
     * Turns each fly result into a Media and writes it to the database. jpg becomes a drone still,
     * mp4 becomes a drone video, and a result with tile state 2 becomes a 3D package instead. A 3D
     * package keeps its saved download state only when its archive or folder still exists. Every
     * result is added to mediaFlyResults, whatever its format.
     */
    private void setFlyResults(List<FlyResult> flyResults) {
        mediaFlyResults.clear();
        if (CollectionUtil.isEmpty(flyResults)) {
            return;
        }
        for (FlyResult flyResult : flyResults) {
            Media media = new Media();
            media.setId(flyResult.getId());
            media.setGalleryOrDailyTaskId(gallery.getId());
            // A tag that is not a number gives typeType 0, which hides the type badge in the grid.
            media.setTypeType(StringUtil.getInt(flyResult.getTag(), 0));
            media.setTime(flyResult.getPssj());
            media.setFlyViewUrl(flyResult.getViewurl());
            media.setFlyFormat(flyResult.getFormat());
            media.setLat(flyResult.getLatitude());
            media.setLon(flyResult.getLongitude());
            media.setAzimuth(flyResult.getPsjd());
            media.setVideorecord(flyResult.getVideorecord());
            media.setYuntai(flyResult.getPsfyj());
            media.setAltitude(flyResult.getPsgd());
            // Drone stills and drone videos are saved and then updated with their fly fields.
            // These rows are the ones initDatas deletes and rebuilds on each successful fetch.
            if ("jpg".equals(media.getFlyFormat())) {
                media.setType(Media.TYPE_2DFLY);
                media.setApplied(true);
                GalleryDbManager.getInstance(mContext).saveMediaToDb(media, gallery, false, error);
                GalleryDbManager.getInstance(mContext).update2DFlyMediaInfos(media);
            } else if ("mp4".equals(media.getFlyFormat())) {
                media.setType(Media.TYPE_PLANE_VEDIO);
                media.setApplied(true);
                GalleryDbManager.getInstance(mContext).saveMediaToDb(media, gallery, false, error);
                GalleryDbManager.getInstance(mContext).update2DFlyMediaInfos(media);
            }

            // The label lets the code jump out early with break tileState. It then skips the reset
            // and the update, so the saved 3D state stays as it is.
            tileState:
            if (flyResult.getTilestate() == 2) {
                media.set_3DdownLoadUrl(flyResult.getTileurl());
                media.set_3DdataLoadState(Media._3DSTATE_NODOWN);
                media.setType(Media.TYPE_3DTITLE);

                //需要判断数据库中是否有3D数据存在
                if (GalleryDbManager.getInstance(mContext).checkFlyMediaExists(media.getId())) {
                    // Loads the saved 3D fields into this new Media object. A row saved as still
                    // downloading is marked so that convert restarts its download once.
                    GalleryDbManager.getInstance(mContext).getFlyMediaInfos(media.getId(), media);
                    if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING) {
                        media.setFlyNeedProgrees(true);
                    }

                    // A non-zero downSize alone is not enough. The state is kept only if the
                    // archive or the unpacked folder still exists. Otherwise it is reset to not
                    // downloaded with zip state 0 and the package URL from the server.
                    if (media.get_3DdownSize() != 0) {
                        //本地已有下载或解压的文件时，保留数据库中的状态
                        File downFile = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                        File titlesFile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                        if (downFile.exists() || titlesFile.exists()) {
                            break tileState;
                        }
                    }

                    media.set_3DdownLoadUrl(flyResult.getTileurl());
                    media.set_3DdataLoadState(Media._3DSTATE_NODOWN);
                    media.set_3DzipState(0);
                } else {
                    //未下载过，需要添加到数据库
                    media.setApplied(true);
                    // A package never seen before is inserted first, so the update that follows
                    // has a row to write to.
                    GalleryDbManager.getInstance(mContext).saveMediaToDb(media, gallery, false, error);
                }
                GalleryDbManager.getInstance(mContext).update3DMediaInfos(media);

            }
            // Every result ends up in the list, including types set to 3D and formats that matched
            // neither jpg nor mp4.
            mediaFlyResults.add(media);
        }

    }

    /**
     * Tagged for the camera permission. Its request code 122 is the same code that
     * onTakeMediaPermissionCancel is tagged with.
     */
    @Permission(requestCode = 122, value = Manifest.permission.CAMERA)
    private void takeMedias(int fType) {
        getAudioPermission(fType);
    }

    /**
     * Chooses the unpacker by file extension, rar or zip. A name with any other ending does
     * nothing, and the media state stays as it was.
     */
    private void unZipFile(File zipFile, File titlesFile, final Media media) {

        // Each callback writes the zip state to the database and refreshes the grid. On success
        // the unpack path is saved as well, and the 3D layout opened from the click handler uses
        // this media.
        if (zipFile.getName().endsWith(".rar")) {
            ZipUtils.UnRarFolder(zipFile.getAbsolutePath(), titlesFile.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onStart(long totalSize) {
                    //正在解压
                    media.set_3DzipState(Media._3DSTATE_UNZIPING);
                    GalleryDbManager.getInstance(mContext).update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onSuccess() {
                    //解压完成
                    media.set_3DzipState(Media._3DSTATE_UNZIPED);
                    media.set_3dUnzipPath(titlesFile.getAbsolutePath());
                    GalleryDbManager.getInstance(mContext).update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onProgress(long cuttenIndex, long zipSize) {
                    //正在解压
                    media.set_3DzipState(Media._3DSTATE_UNZIPING);
                    GalleryDbManager.getInstance(mContext).update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onFail(Exception e) {
                    //解压失败
                    media.set_3DzipState(Media._3DSTATE_UNZIPERROR);
                    GalleryDbManager.getInstance(mContext).update3DMediaInfos(media);
                    updataAdapter(media);
                    Observable.error(new Throwable(e.getMessage()));
                }
            });
        } else if (zipFile.getName().endsWith(".zip")) {
            // Same state changes as the rar branch, applied to zip archives.
            ZipUtils.UnZipFolder(zipFile.getAbsolutePath(), titlesFile.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onStart(long totalSize) {
                    //正在解压
                    media.set_3DzipState(Media._3DSTATE_UNZIPING);
                    GalleryDbManager.getInstance(mContext).update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onSuccess() {
                    //解压完成
                    media.set_3DzipState(Media._3DSTATE_UNZIPED);
                    media.set_3dUnzipPath(titlesFile.getAbsolutePath());
                    GalleryDbManager.getInstance(mContext).update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onProgress(long cuttenIndex, long zipSize) {
                    //正在解压
                    media.set_3DzipState(Media._3DSTATE_UNZIPING);
                    GalleryDbManager.getInstance(mContext).update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onFail(Exception e) {
                    //解压失败
                    media.set_3DzipState(Media._3DSTATE_UNZIPERROR);
                    GalleryDbManager.getInstance(mContext).update3DMediaInfos(media);
                    updataAdapter(media);
                }
            });
        }

    }

    /**
     * Posts a grid refresh to the main thread, because download and unpack callbacks may arrive on
     * other threads. The grid is refreshed only if the media is in the adapter's items, either as
     * the same object or as an item with the same id, such as a copy reloaded from the database.
     */
    private void updataAdapter(final Media media) {
        Observable.just(media).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Media>() {
            @Override
            public void accept(Media media) throws Exception {
                if (mediaAdapter != null && mediaAdapter.getItems() != null) {
                    List list = mediaAdapter.getItems();
                    //列表中没有该对象时，按id查找，找到才刷新
                    if (list.contains(media)) {
                        mediaAdapter.notifyDataSetChanged();
                    } else {
                        // An id match finds the item, so indexOf then returns its position and the
                        // refresh goes ahead.
                        Media media1 = null;
                        Iterator<Media> mediaIterator = list.iterator();
                        while (mediaIterator.hasNext()) {
                            Media item = mediaIterator.next();
                            if (item.getId().equals(media.getId())) {
                                media1 = item;
                                break;
                            }
                        }
                        int nodeIndex = list.indexOf(media1);
                        if (nodeIndex != -1) {
                            mediaAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    /**
     * Turns a broadcast into an onActivityResult call. Intents missing either code extra carry the
     * -9876 sentinel and are ignored. The broadcast intent itself is passed on as the result data,
     * so its "isAdd" or "isDel" extras are read just as they would be from a normal result.
     */
    class ActivityResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {

            int requestCode = data.getIntExtra("request_code", -9876);
            int resultCode = data.getIntExtra("result_code", -9876);
            if (requestCode == -9876 || resultCode == -9876) {
                return;
            }
            onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Tagged for the audio permission with request code 12, matching videoCancel. For fType 102 it
     * shows a reminder first, but it still opens the camera.
     */
    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission(int fType) {
        if (fType == 102) {
            ToastUtil.showMsg(mContext, "请完成整治后拍摄该类型照片！");
        }
        //调用拍照
        Intent taskIntent = new Intent(getActivity(), SelfCameraActivity.class);
        // The camera gets the gallery directory, photo mode, gallery, business and task ids, the
        // current map type, the number of fly results, the request code and the type code that the
        // grid later shows as a badge.
        taskIntent.putExtra("gallery_dir", SurveyApp.USER_PATH + File.separator + "gallery");
        taskIntent.putExtra("isRecordMode", false);
        taskIntent.putExtra("gallery_id", gallery.getId());
        taskIntent.putExtra("map_type", ((MainActivity) getActivity()).getCurMapType());
        taskIntent.putExtra("biz_id", gallery.getBizid());
        taskIntent.putExtra("task_state", gallery.getTaskState());
        taskIntent.putExtra("drone_num", mediaFlyResults.size());
        taskIntent.putExtra("request_code", TAKE_MEDIO);
        taskIntent.putExtra("f_type_type", fType);
        // The same request code is also in the extras, so a result sent by broadcast can be
        // matched to this request.
        startActivityForResult(taskIntent, TAKE_MEDIO);
    }

    /**
     * TAKE_MEDIO with OK reloads everything unless "isAdd" is false. A missing extra counts as
     * added, and the change flag is set and the detail manager's layers are refreshed. SHOW_VIDEO
     * with OK and "isDel" runs the delete flow, which still asks for confirmation.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TAKE_MEDIO) {
            if (resultCode == Activity.RESULT_OK) {    //有数据回传
                if (data != null) {
                    boolean bAdd = data.getBooleanExtra("isAdd", true);
                    if (bAdd) {
                        haveChange = true;
                        // Reloading rebuilds the lists and fetches fly results again, so any cloud
                        // items shown before are gone until the cloud tile is used again.
                        initDatas();
                        if (fromTag.equals(PhotoFragFromTag.FROM_SNAP)) {
                            ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().refreshLayerDatas(true);
                            ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().refreshNavIcon();
                        } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().refreshLayerDatas(true);
                            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().refreshNavIcon();
                        }
                    }
                }
            }
        } else if (requestCode == SHOW_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    boolean isDel = data.getBooleanExtra("isDel", false);
                    if (isDel) {
                        onDelPhotoClick();
                    }
                }
            }
        }
        // The base class still gets the call, including results that came in through the broadcast
        // receiver.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs when the camera permission request, code 122, is cancelled, and tells the user the
     * permission is needed.
     */
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    @PermissionDenied
    public void onDenied() {
    }

    /**
     * Runs when the audio permission request, code 12, is cancelled.
     */
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    /**
     * Sizes the viewer to the sheet's state. The grid click calls it each time before the viewer
     * opens.
     */
    @Override
    public void onScrollChange() {
        if (scrollLayout != null && showLayout != null) {
            RelativeLayout.LayoutParams params;
            if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
                params = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                // Closed fills the parent; opened limits the height to
                // exitOffset - maxOffset. Other statuses leave the params unchanged.
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                showLayout.setLayoutParams(params);
            } else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
                params = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // For example, exitOffset 1600 and maxOffset 400 give a viewer 1200 pixels high.
                params.height = scrollLayout.exitOffset - scrollLayout.maxOffset;
                showLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * Shows or hides cloud media in the grid, and only outside online preview. Hiding removes them
     * from medias and the pager list but keeps cloudMedias as a cache. Showing reuses the cache,
     * or fetches when it is empty.
     */
    public synchronized void zoomCloudMedia(final boolean bShow) {
        if (!mIsOnlinePreview) {
            if (!bShow) {
                // removeAll uses equals, so every cached cloud item leaves the grid and the pager,
                // while the cache itself stays for the next show.
                medias.removeAll(cloudMedias);
                noTakePicMedias.removeAll(cloudMedias);
                showCloud = false;
                mediaAdapter.notifyDataSetChanged();
                photoAdapter.notifyDataSetChanged();
            } else {
                // An empty cache needs a fetch, which requires an online login and a working
                // network. A full cache is reinserted directly in the else branch.
                if (cloudMedias == null || cloudMedias.size() <= 0) {
                    if (!mApp.isOnlineLogin()) {
                        ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                        return;
                    }
                    if (!ConnectUtil.isNetworkConnected(mContext)) {
                        ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                        return;
                    }
                    if (cloudMedias == null) {
                        cloudMedias = new ArrayList<>();
                    } else {
                        cloudMedias.clear();
                    }
                    if (mProgress == null) {
                        mProgress = new ProgressDialog(mContext);
                        mProgress.setCanceledOnTouchOutside(false);
                        mProgress.setCancelable(false);
                    }
                    mProgress.setTitle("请稍候..");
                    mProgress.show();
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            String galleryId = gallery.getId();
                            List<Media> mediaList = new ArrayList<>();
                            // The request runs on a worker thread. Its result and the list it
                            // filled are then used on the UI thread below.
                            final boolean b = mApp.getSurveyLogic().getCloudMediaByTbId(galleryId, mediaList, error);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgress != null && mProgress.isShowing()) {
                                        mProgress.dismiss();
                                    }
                                    if (b) {
                                        // Clears any earlier cloud items from the grid and the
                                        // cache before rebuilding them from this response.
                                        medias.removeAll(cloudMedias);
                                        cloudMedias.clear();
                                        for (Media media : mediaList
                                        ) {
                                            // Only photos and videos are kept. An item is skipped
                                            // if its id is already in the grid or was already kept
                                            // from this response. Each new item is also drawn on
                                            // the task detail manager's map layer, whatever
                                            // fromTag is.
                                            if (media.getType() == Media.TYPE_PHOTO || media.getType() == Media.TYPE_VIDEO) {
                                                boolean isExists = false;
                                                for (Media stayMedia : medias
                                                ) {
                                                    if (media.getId().equals(stayMedia.getId())) {
                                                        isExists = true;
                                                        break;
                                                    }
                                                }
                                                for (Media cloudMedia : cloudMedias
                                                ) {
                                                    if (media.getId().equals(cloudMedia.getId())) {
                                                        isExists = true;
                                                        break;
                                                    }
                                                }
                                                if (!isExists) {
                                                    ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().showMediaLayer(media);
                                                    cloudMedias.add(media);
                                                }
                                            }
                                        }

                                        if (cloudMedias.size() != 0) {
                                            showCloud = true;
                                            // Inserting at size - 1 puts cloud items just before
                                            // zoomCloudMedia. For example, [takeMedia,
                                            // takeMediaAfter, P1, zoomCloudMedia] with two cloud
                                            // items becomes [takeMedia, takeMediaAfter, P1, C1,
                                            // C2, zoomCloudMedia]. In the pager they are simply
                                            // appended.
                                            medias.addAll(medias.size() - 1, cloudMedias);
                                            noTakePicMedias.addAll(cloudMedias);
                                            mediaAdapter.notifyDataSetChanged();
                                            photoAdapter.notifyDataSetChanged();
                                        } else {
                                            ToastUtil.showMsgInCenterLong(mContext, "没有云端照片");
                                        }

                                    } else {
                                        ToastUtil.showMsgInCenterLong(mContext, "获取云端照片失败" + error);
                                    }

                                }
                            });
                        }
                    });
                } else {
                    // If the cached items are already shown, nothing is done, so the same items
                    // are never inserted twice.
                    if (showCloud) {
                        return;
                    }
                    showCloud = true;
                    medias.addAll(medias.size() - 1, cloudMedias);
                    noTakePicMedias.addAll(cloudMedias);
                    mediaAdapter.notifyDataSetChanged();
                    photoAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
