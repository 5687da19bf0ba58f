/*
 * Shows a gallery's media as a four-column thumbnail grid and, after a tap, as a swipeable
 * full-size pager inside MainActivity, reporting to the snap or daily-task detail manager chosen
 * by fromTag. Two lists are kept in step: medias feeds the grid and also holds the placeholder
 * tiles takeMedia and zoomCloudMedia, while noTakePicMedias feeds the pager and holds only items
 * that can be shown large; showMedia tracks the item on screen. initDatas fills both lists from
 * the local database or from the gallery's online list, then fetches flight results on a worker
 * thread and appends them on the UI thread. Cloud media, 3D tile downloads and unpacking, capture,
 * saving, deleting and fetching originals all change these lists and then notify the adapters.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.recycler.CommonViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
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
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.reactivex.ObservableSource;
import io.reactivex.Observable;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class RealPhotoFragment extends BasePhotoFragment {
    /**
     * Request code for the capture screen. It is passed both to startActivityForResult and as the
     * "request_code" extra, and onActivityResult reloads the data when a result with this code
     * reports an addition.
     */
    private static final int TAKE_MEDIO = 10003;
    /**
     * Request code that onActivityResult handles by deleting showMedia when the result carries a
     * true "isDel" extra.
     */
    private static final int SHOW_VIDEO = 10004;
    private View rootView;
    private RecyclerView mediasRecycler;
    private RelativeLayout showLayout;
    private PhotoView showImg;
    private ImageView leftImg;
    private ImageView rightImg;
    private ViewPagerFix viewImgVp;
    private CommonAdapter mediaAdapter;
    private PhotoPagerAdapter photoAdapter;
    /**
     * Grid list. Outside online preview its layout is takeMedia at index 0, then local photos and
     * videos, then flight and cloud items, with zoomCloudMedia kept last unless fromTag is
     * FROM_SNAP. zoomCloudMedia(true) inserts at size() - 1 and relies on that last tile.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * Photos only, filled alongside the other lists in initDatas and pruned on delete.
     */
    private List<Media> photos = new ArrayList<>();
    /**
     * Pager list. The same object is handed to each new PhotoPagerAdapter, so in-place changes
     * need photoAdapter.notifyDataSetChanged. A pager position equals the index in this list,
     * which the arrow handlers find with indexOf.
     */
    private List<Media> noTakePicMedias = new ArrayList<>();
    /**
     * Item currently shown large. It is null until a tile is tapped and is reset to null after a
     * delete, so the save and delete handlers check it first.
     */
    private Media showMedia;
    /**
     * Sentinel tile for the camera. convert and the click handler recognise it with equals, draw
     * the add-picture image and start a capture when it is tapped.
     */
    private Media takeMedia = new Media();
    /**
     * Sentinel tile that draws the aircraft image and, when tapped, calls UAVutil.callUAV for this
     * gallery.
     */
    private Media takeMediaPlane = new Media();
    /**
     * Single reusable Media that setFlyResult overwrites in place on each call.
     */
    private Media mediaFlyResult = new Media();
    /**
     * Media built from the last flight-result fetch. setFlyResults rebuilds it on a worker thread
     * and the UI runnable reads it; its size is sent to the camera as "drone_num".
     */
    private List<Media> mediaFlyResults = new ArrayList<>();
    /**
     * Shared out-parameter that database and logic calls write their failure text into; toasts
     * read it right after a call fails.
     */
    private StringBuffer error = new StringBuffer();
    private final int REQUEST_PICK_IMAGE = 2;
    /**
     * Sentinel tile that toggles cloud media. Its image depends on showCloud, and a tap calls
     * zoomCloudMedia(!showCloud).
     */
    private Media zoomCloudMedia = new Media();
    /**
     * Cache of fetched cloud items. Hiding removes them from both lists but keeps this cache, so
     * the next show reinserts them without a network call.
     */
    private List<Media> cloudMedias = new ArrayList<>();
    /**
     * True while cached cloud items are inserted in the lists; it guards against inserting them
     * twice.
     */
    private boolean showCloud = false;
    private SurveyApp mApp;
    private Context mContext;
    private PhotoFragFromTag fromTag;
    /**
     * Set after a capture adds media or a delete succeeds. checkChange reports it and resetChange
     * clears it.
     */
    private boolean haveChange;
    private Gallery gallery;
    /**
     * Written by the delete worker thread and read in the UI runnable that the same thread posts
     * afterwards.
     */
    private boolean bDel;
    /**
     * Receiver for the app's result broadcast. It is registered in onCreateView and unregistered
     * in onDestroyView.
     */
    private ActivityResultReceiver activityResultReceiver;
    private ScrollLayout scrollLayout;
    /**
     * Only read on delete, where it takes part in deciding whether haveChange is set.
     */
    private boolean isApply = false;
    /**
     * Blocking progress dialog, created lazily and shared by the 3D download click and the cloud
     * fetch. It cannot be cancelled by the user, so each path that shows it has to dismiss it: the
     * first download progress callback, a download failure, the low-space branch, the chain's
     * error consumer, or the end of the cloud fetch.
     */
    private ProgressDialog mProgress;
    private boolean mIsOnlinePreview; // 是否只是在线预览（网络原图）



    /**
     * Stores the collaborators used by every later step; isApply keeps its default of false.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public RealPhotoFragment(SurveyApp app, ScrollLayout scrollLayout, Gallery gallery, boolean isOnline, PhotoFragFromTag fromTag) {
        this.mApp = app;
        this.fromTag = fromTag;
        this.scrollLayout = scrollLayout;
        this.gallery = gallery;
        this.mIsOnlinePreview = isOnline;
    }

    /**
     * Same as the constructor above, but also sets isApply, which the delete confirmation reads.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public RealPhotoFragment(SurveyApp app, ScrollLayout scrollLayout, Gallery gallery, boolean isOnline, PhotoFragFromTag fromTag,boolean isApply) {
        this.mApp = app;
        this.fromTag = fromTag;
        this.isApply = isApply;
        this.scrollLayout = scrollLayout;
        this.gallery = gallery;
        this.mIsOnlinePreview = isOnline;
    }

    /**
     * No-argument form for framework recreation. It leaves gallery and mApp null, so initDatas
     * returns at once and no media is loaded.
     */
    public RealPhotoFragment() {
    }

    /**
     * The order of calls matters. mContext has to be set before any thumbnail binds, because
     * convert loads with it. initView looks up the views that the next steps use, initRecycler
     * creates mediaAdapter, initPagerAdapter creates photoAdapter and its page listener, and
     * initDatas then clears and refills the lists and replaces photoAdapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
     * Listens for the "com.leader.activity_for_result" action. RECEIVER_NOT_EXPORTED limits
     * delivery to broadcasts from this app. ActivityResultReceiver turns each broadcast into an
     * onActivityResult call.
     */
    private void registOnActivityResultReceiver() {
        activityResultReceiver = new ActivityResultReceiver();
        IntentFilter filter = new IntentFilter("com.leader.activity_for_result");
        ContextCompat.registerReceiver(getActivity(), activityResultReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Unregisters against the same activity used for registration, so each view creation and
     * destruction pair adds and removes the receiver once.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (activityResultReceiver != null) {
            getActivity().unregisterReceiver(activityResultReceiver);
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mediasRecycler = rootView.findViewById(R.id.medies_recycler);
        showLayout = rootView.findViewById(R.id.show_layout);
        showImg = rootView.findViewById(R.id.show_img);
        showImg.setEnabled(true);
        leftImg = rootView.findViewById(R.id.left_img);
        rightImg = rootView.findViewById(R.id.right_img);
        viewImgVp = rootView.findViewById(R.id.view_img_vp);
        viewImgVp.setOffscreenPageLimit(0);
        viewImgVp.setSlide(false);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Arrow handlers move through noTakePicMedias, not through the grid list, so
                // placeholder, 3D and hidden cloud tiles are never reached.
                int i = noTakePicMedias.indexOf(showMedia);
                // Nothing happens on the first item, past the end, or when the current item is not
                // in the list (-1).
                if (i <= 0 || i >= noTakePicMedias.size()) return;
                // setCurrentItem fires onPageSelected when the page changes, and that listener
                // also updates showMedia and the arrow visibility. This handler only adjusts the
                // bottom actions: for FROM_SNAP they are hidden on 2D flight photos and flight
                // videos, and for the two task tags also on cloud items.
                showMedia = noTakePicMedias.get(i - 1);
                i = noTakePicMedias.indexOf(showMedia);
                viewImgVp.setCurrentItem(i);
                if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                    if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                        ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setBottomActionVisiable(false, false);
                    } else {
                        ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setBottomActionVisiable(true, true);
                    }
                } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                    if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO || showMedia.isCloud()) {
                        ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setBottomActionVisiable(false, false);
                    } else {
                        ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setBottomActionVisiable(true, true);
                    }
                } else if (fromTag == PhotoFragFromTag.FROM_LZGD_TASK) {
                    if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO || showMedia.isCloud()) {
                        ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setBottomActionVisiable(false, false);
                    } else {
                        ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setBottomActionVisiable(true, true);
                    }
                }
            }
        });
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the list is empty and showMedia is null, indexOf gives -1, which equals
                // size() - 1, so the next line returns before any get call.
                int i = noTakePicMedias.indexOf(showMedia);
                if (i == (noTakePicMedias.size() - 1)) return;
                // A showMedia missing from the list gives -1 and is ignored here; other indexes
                // advance by one.
                if (i >= 0) {
                    showMedia = noTakePicMedias.get(i + 1);
                    i = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(i);
                    if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                        if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                            ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setBottomActionVisiable(true, true);
                        }
                    } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                        if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO || showMedia.isCloud()) {
                            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setBottomActionVisiable(true, true);
                        }
                    }
                    else if (fromTag == PhotoFragFromTag.FROM_LZGD_TASK) {
                        if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO || showMedia.isCloud()) {
                            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setBottomActionVisiable(true, true);
                        }
                    }

                }
            }
        });
    }

    /**
     * 初始化recycler
     */
    private void initRecycler() {
        // Each cell is a square of a quarter of the screen width. For example, a 1080-pixel-wide
        // screen gives 270 by 270 cells, matching the four grid columns.
        mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mediaAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_media_layout) {
            @Override
            protected void convert(CommonViewHolder holder, Media item, int position) {
                holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity()) / 4, DensityUtil.getScreenWidth(getActivity()) / 4));
                final Media media = item;
                ImageView imgView = (ImageView) holder.getView(R.id.item_img);
                ImageView videoPlay = (ImageView) holder.getView(R.id.video_icon);
                ImageView photoMark = (ImageView) holder.getView(R.id.icon_mark);
                TextView tv_down_tv = (TextView) holder.getView(R.id.downlode_tv);
                RelativeLayout _3dLayout = (RelativeLayout) holder.getView(R.id._3d_layout);
                TextView tv_progress = (TextView) holder.getView(R.id.progress_tv);
                LinearLayout stateLlayout = (LinearLayout) holder.getView(R.id.state_ll);
                ImageView stateIcon = (ImageView) holder.getView(R.id.state_icon);
                TextView stateTv = (TextView) holder.getView(R.id.state_tv);

                ImageView ivCloud = (ImageView) holder.getView(R.id.iv_cloud);
                TextView tvRnameTv = (TextView) holder.getView(R.id.tv_rname);
                TextView tvDateTv = (TextView) holder.getView(R.id.tv_date);
                // The cloud badge, name and date appear only on cloud items; other items hide
                // them, because recycled holders keep whatever the last bind set.
                if (media.isCloud()) {
                    ivCloud.setVisibility(View.VISIBLE);
                    tvRnameTv.setVisibility(View.VISIBLE);
                    tvDateTv.setVisibility(View.VISIBLE);
                } else {
                    ivCloud.setVisibility(View.GONE);
                    tvRnameTv.setVisibility(View.GONE);
                    tvDateTv.setVisibility(View.GONE);
                }


                // The download label appears as-is for a tile not yet downloaded, and turns green
                // with the "view" text once the tile is downloaded and unpacked.
                if (media.getType() == Media.TYPE_3DTITLE) {
                    if (media.get_3DdataLoadState() == Media._3DSTATE_NODOWN) {
                        tv_down_tv.setVisibility(View.VISIBLE);
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                        tv_down_tv.setVisibility(View.VISIBLE);
                        tv_down_tv.setBackground(mContext.getDrawable(R.drawable.bg_3d_tv_green_shape));
                        tv_down_tv.setText("查看");
                    }
                } else {
                    tv_down_tv.setVisibility(View.GONE);
                }
                // Overlay for 3D tile progress. The percentage is computed only when a total size
                // is known; a zero total prints "0%".
                if (media.getType() == Media.TYPE_3DTITLE) {
                    if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING) {
                        _3dLayout.setVisibility(View.VISIBLE);
                        String progess = "0%";
                        if (media.get_3DtotalSize() != 0)
                            progess = (int) (media.get_3DdownSize() / media.get_3DtotalSize() * 100) + "%";
                        tv_progress.setText(progess);
                        stateIcon.setImageResource(R.drawable.play_video_icon);
                        stateLlayout.setVisibility(View.VISIBLE);
                        stateTv.setText("正在下载");
                        tv_down_tv.setVisibility(View.GONE);
                        // setFlyResults sets this flag when the database still records a running
                        // download. If a call for the same URL is executing, it is cancelled and
                        // restarted through downLoadAndShow3D, which clears the flag so the
                        // restart happens once per flagged item.
                        if (media.isFlyNeedProgrees() && DownloadManager.callIsExecuted(media.get_3DdownLoadUrl())) {
                            DownloadManager.cancelCall(media.get_3DdownLoadUrl());
                            downLoadAndShow3D(media);
                        }
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIP) {
                        _3dLayout.setVisibility(View.VISIBLE);
                        tv_progress.setText("下载完成");
                        stateLlayout.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_PASUE) {
                        _3dLayout.setVisibility(View.VISIBLE);
                        String progess = media.get_3DtotalSize() != 0 ? (int) (media.get_3DdownSize() / media.get_3DtotalSize() * 100) + "%" : "0%";
                        tv_progress.setText(progess);
                        stateIcon.setImageResource(R.drawable.pause_video_icon);
                        stateTv.setText("暂停下载");
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPING) {
                        _3dLayout.setVisibility(View.VISIBLE);
                        tv_progress.setText("正在解压");
                        stateLlayout.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                        _3dLayout.setVisibility(View.VISIBLE);
                        tv_progress.setText("解压完成");
                        stateLlayout.setVisibility(View.GONE);
                        _3dLayout.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPERROR) {
                        _3dLayout.setVisibility(View.VISIBLE);
                        tv_progress.setText("解压错误");
                        stateLlayout.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOAD_ERROR) {
                        _3dLayout.setVisibility(View.VISIBLE);
                        tv_progress.setText("下载错误");
                    }
                } else {
                    _3dLayout.setVisibility(View.GONE);
                }
                // Thumbnail source, first match wins: camera tile, aircraft tile, flight video,
                // then 2D flight, 3D or any item with a fly view URL, then the cloud toggle tile,
                // then cloud items, then local items. For example, a cloud item that has a fly
                // view URL is drawn by the flight branch.
                if (media.equals(takeMedia)) {
                    Glide.with(mContext)
                            .asBitmap()
                            .load(R.drawable.add_new_pic)
                            .apply(new RequestOptions().centerCrop())
                            .into(imgView);
                } else if (media.equals(takeMediaPlane)) {
                    Glide.with(mContext)
                            .asBitmap()
                            .load(R.drawable.airplane_pic2)
                            .apply(new RequestOptions().centerCrop())
                            .into(imgView);
                } else if (media.getType() == Media.TYPE_PLANE_VEDIO) {
                    // An mp4 flight video uses its view URL as the thumbnail frame; any other
                    // format gets the default 3D icon.
                    if (media.getType() == Media.TYPE_PLANE_VEDIO && "mp4".equals(media.getFlyFormat())) {
                        String url = media.getFlyViewUrl();
                        Glide.with(mContext).asBitmap()
                                .load(url)
                                .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).centerCrop())
                                .into(imgView);
                    } else {
                        Glide.with(mContext)
                                .asBitmap()
                                .load(R.drawable.icon_fly_3d_def)
                                .apply(new RequestOptions().centerCrop())
                                .into(imgView);
                    }
                } else if (media.getType() == Media.TYPE_2DFLY || media.getType() == Media.TYPE_3DTITLE || !TextUtils.isEmpty(media.getFlyViewUrl())) {
                    // Only 2D flight photos in jpg load their view URL; other items in this
                    // branch, such as 3D tiles, get the default 3D icon.
                    if (media.getType() == Media.TYPE_2DFLY && "jpg".equals(media.getFlyFormat())) {
                        String viewUrl = media.getFlyViewUrl();
                        // URLs containing "obs" get a resize query for a fixed 100 by 100 image,
                        // so the grid does not fetch the full picture.
                        if (viewUrl.contains("obs")) {
                            viewUrl += "?x-image-process=image/resize,m_fixed,h_100,w_100";
                        }
                        Glide.with(mContext).asBitmap()
                                .load(viewUrl)
                                .apply(new RequestOptions().placeholder(R.drawable.default_pic).centerCrop())
                                .into(imgView);
                    } else {
                        Glide.with(mContext)
                                .asBitmap()
                                .load(R.drawable.icon_fly_3d_def)
                                .apply(new RequestOptions().centerCrop())
                                .into(imgView);
                    }
                } else if (media.equals(zoomCloudMedia)) {
                    if (showCloud) {
                        Glide.with(mContext)
                                .asBitmap()
                                .load(R.drawable.zoom_cloud_pic)
                                .into(imgView);
                    } else {
                        Glide.with(mContext)
                                .asBitmap()
                                .load(R.drawable.view_cloud_pic)
                                .into(imgView);
                    }
                } else if (media.isCloud()) {
                    // Cloud items prefer the download URL and fall back to the server path when it
                    // is empty.
                    String imgUrl;
                    if (TextUtils.isEmpty(media.getDownloadUrl())) {
                        imgUrl = media.getServerpath();
                    } else {
                        imgUrl = media.getDownloadUrl();
                    }

                    // 若是图片，采用原图接口 + 降低清晰度（链接拼接）
                    if (media.getType() == Media.TYPE_PHOTO && imgUrl.contains("obs")) {
                        imgUrl += "?x-image-process=image/resize,m_fixed,h_100";
                    }
                    Glide.with(mContext).asBitmap()
                            .load(imgUrl)
                            .apply(new RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.drawable.default_pic_with_tips)
                                    .error(R.drawable.error_pic))
                            .into(imgView);

                    tvRnameTv.setText(media.getRname());
                    // getTime must hold a numeric timestamp, because Long.valueOf throws
                    // NumberFormatException on anything else.
                    tvDateTv.setText(TimeUtil.stampToDate(PubDef.VideoAppointment.sdf, Long.valueOf(media.getTime())));
                } else {
                    String url;
                    // Local items: online preview uses the download URL; otherwise a non-empty
                    // local path wins and the server path is the fallback. Photo URLs containing
                    // "obs" get the 100-pixel-high resize query.
                    if (mIsOnlinePreview) {
                        // 仅显示网络原图
                        url = media.getDownloadUrl();
                        if (media.getType() == Media.TYPE_PHOTO && url.contains("obs")) {
                            url += "?x-image-process=image/resize,m_fixed,h_100";
                        }
                    } else if (!TextUtils.isEmpty(media.getLocalPath())) {
                        // 本地路径
                        url = media.getLocalPath();
                    } else {
                        url = media.getServerpath();
                        if (media.getType() == Media.TYPE_PHOTO && url.contains("obs")) {
                            url += "?x-image-process=image/resize,m_fixed,h_100";
                        }
                    }

                    Glide.with(mContext).asBitmap()
                            .load(url)
                            .apply(new RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.drawable.default_pic)
                                    .error(R.drawable.error_pic))
                            .into(imgView);
                }
                // The play icon marks both recorded videos and flight videos.
                videoPlay.setVisibility(media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_PLANE_VEDIO ? View.VISIBLE : View.GONE);
                // The mark toggle appears only on real photos in FROM_SNAP; the placeholder tiles
                // are excluded by equals.
                if (media.getType() == Media.TYPE_PHOTO && !media.equals(takeMedia) && !media.equals(takeMediaPlane) && fromTag == PhotoFragFromTag.FROM_SNAP) {
                    photoMark.setVisibility(View.VISIBLE);
                    photoMark.setSelected(media.isMark());
                } else {
                    photoMark.setVisibility(View.GONE);
                }
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are dispatched in the same order as the thumbnail choice, so
                        // placeholder tiles are handled before any type check.
                        if (media.equals(takeMedia)) {
                            takeMedias();
                        } else if (media.equals(takeMediaPlane)) {
                            mApp.getUserName();
                            mApp.getSurveyLogic().getSession();
                            UAVutil.callUAV(mContext, gallery, null, null);
                        } else if (!TextUtils.isEmpty(media.getFlyViewUrl()) && TextUtils.isEmpty(media.get_3DdownLoadUrl()) && "osgb".equals(media.getFlyFormat())) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(media.getFlyViewUrl()));
                            startActivity(intent);
                        } else if (media.getType() == Media.TYPE_3DTITLE && !TextUtils.isEmpty(media.get_3DdownLoadUrl())) {//3D图
                            // 3D tile tap by state: downloading pauses it, while not downloaded,
                            // paused or failed starts a download behind the blocking dialog.
                            // Downloaded and unpacked opens the tile view with shape1, or with
                            // shape when shape1 is empty. Unpacking shows a wait message, and an
                            // unpack error retries the unpack.
                            if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING) {//正在下载
                                // Cancelling the call and setting the paused state here means the
                                // download's onCancel and error consumer see the paused state, and
                                // the error consumer skips its failure toast.
                                DownloadManager.cancelCall(media.get_3DdownLoadUrl());
                                media.set_3DdataLoadState(Media._3DSTATE_PASUE);
                                updataAdapter(media);
                            } else if (media.get_3DdataLoadState() == Media._3DSTATE_NODOWN || media.get_3DdataLoadState() == Media._3DSTATE_PASUE || media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOAD_ERROR) {
                                // The dialog is shown before downLoadAndShow3D so the size check
                                // and the start of the download happen behind it.
                                if (mProgress == null) {
                                    mProgress = new ProgressDialog(mContext);
                                    mProgress.setCanceledOnTouchOutside(false);
                                    mProgress.setCancelable(false);
                                }
                                mProgress.show();
                                downLoadAndShow3D(media);
                            } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                                ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().hiddenLayout();
                                ((MainActivity) getActivity()).uiMgr.getTitleShowMgr().showLayout(media, TextUtils.isEmpty(gallery.getShape1()) || gallery.getShape1().equals("") ? gallery.getShape() : gallery.getShape1());
                            } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPING) {
                                ToastUtil.showMsg(mContext, "正在解压,请稍后...");
                            } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPERROR) {
                                // Retries the unpack on the existing archive at
                                // SurveyApp._3DTITLE_PATH/<id>.rar into the folder named by the
                                // id. The folder is returned only when the state read right after
                                // unZipFile is UNZIPED. The null return and any exception end in
                                // the error consumer's toast.
                                Observable.just(media).map(new Function<Media, File>() {
                                    @Override
                                    public File apply(Media t) throws Exception {
                                        File file = new File(SurveyApp._3DTITLE_PATH, t.getId() + ".rar");
                                        File unZipfile = new File(SurveyApp._3DTITLE_PATH + File.separator + t.getId());
                                        unZipFile(file, unZipfile, t);
                                        if (t.get_3DzipState() == Media._3DSTATE_UNZIPED)
                                            return unZipfile;
                                        return null;
                                    }
                                }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<File>() {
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
                        } else if (media.equals(zoomCloudMedia)) {
                            // The cloud toggle tile flips between showing and hiding cloud items.
                            zoomCloudMedia(!showCloud);
                        } else {
                            // Any other tile opens the large view. The pager moves to the tile's
                            // index in noTakePicMedias; if the tile is not in that list, index
                            // stays 0.
                            mediasRecycler.setVisibility(View.GONE);
                            showLayout.setVisibility(View.VISIBLE);
                            int index = 0;
                            for (int i = 0; i < noTakePicMedias.size(); i++) {
                                if (noTakePicMedias.get(i).equals(media)) {
                                    if (viewImgVp != null) {
                                        index = i;
                                        viewImgVp.setCurrentItem(i);
                                    }
                                    break;
                                }
                            }
                            // Sizes the large view to the current state of the scroll panel before
                            // it is seen.
                            onScrollChange();
                            showMedia = media;
                            // Arrow rules: the first item hides the left arrow and the last item
                            // hides the right one. With one item, index 0 is both first and last,
                            // so the second block hides both arrows: left goes visible, then
                            // hidden again.
                            if (index == 0) {
                                leftImg.setVisibility(View.GONE);
                                rightImg.setVisibility(View.VISIBLE);
                            }
                            if (index == noTakePicMedias.size() - 1) {
                                leftImg.setVisibility(View.VISIBLE);
                                rightImg.setVisibility(View.GONE);
                                if (index == 0) {
                                    leftImg.setVisibility(View.GONE);
                                }
                            }
                            // The large image uses the 200-pixel-high resize query instead of the
                            // grid's 100. 2D flight photos with a view URL use that URL, items
                            // without a local path use the server path, and otherwise the local
                            // file is used.
                            String url1;
                            if (mIsOnlinePreview) {
                                url1 = media.getDownloadUrl();
                                if (media.getType() == Media.TYPE_PHOTO && url1.contains("obs")) {
                                    url1 += "?x-image-process=image/resize,m_fixed,h_200";
                                }
                            } else if (media.getType() == Media.TYPE_2DFLY || TextUtils.isEmpty(media.getLocalPath())) {
                                if (media.getType() == Media.TYPE_2DFLY && !TextUtils.isEmpty(media.getFlyViewUrl())) {
                                    url1 = media.getFlyViewUrl();
                                }else {
                                    url1 = media.getServerpath();
                                    if (media.getType() == Media.TYPE_PHOTO && url1.contains("obs")) {
                                        url1 += "?x-image-process=image/resize,m_fixed,h_200";
                                    }
                                }
                            } else {
                                url1 = media.getLocalPath();
                            }
                            Glide.with(getActivity()).asBitmap()
                                    .load(url1)
                                    .apply(new RequestOptions()
                                            .placeholder(R.drawable.default_pic)
                                            .error(R.drawable.error_pic))
                                    .into(showImg);

                            // Tells the host which item is open: the save button is hidden, the
                            // item id is passed to setArrowMSEL, and the bottom actions follow the
                            // same type and cloud rules as the arrow handlers.
                            if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                                ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setSnapSaveBtVisiable(false);
                                ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setArrowMSEL(media.getId());
                                if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                                    ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setBottomActionVisiable(false, false);
                                } else {
                                    ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setBottomActionVisiable(true, true);
                                }
                            } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                                ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setSnapSaveBtVisiable(false);
                                ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setArrowMSEL(media.getId());
                                if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.isCloud() || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                                    ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setBottomActionVisiable(false, false);
                                } else {
                                    ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setBottomActionVisiable(true, true);
                                }
                            }
                            else if (fromTag == PhotoFragFromTag.FROM_LZGD_TASK) {
                                ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setSnapSaveBtVisiable(false);
                                ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setArrowMSEL(media.getId());
                                if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.isCloud() || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                                    ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setBottomActionVisiable(false, false);
                                } else {
                                    ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setBottomActionVisiable(true, true);
                                }
                            }
                        }
                    }
                });
                photoMark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (media.getType() == Media.TYPE_PHOTO && !media.equals(takeMedia) && !media.equals(takeMediaPlane)) {
                            // The database is written first, and the flag flips only when that
                            // succeeds, so the shown mark matches the stored state. A failure
                            // toasts the error text instead.
                            boolean markRet = GalleryDbManager.getInstance(mContext).updateMediaMarkState(media.getId(), !media.isMark(), error);
                            if (markRet) {
                                media.setMark(!media.isMark());
                                notifyDataSetChanged();
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, error.toString());
                            }
                        }
                    }
                });
            }
        };
        // Seeds the placeholder tiles for the first layout. The contains checks stop a second add
        // if the list already holds them; initDatas later clears and re-adds them anyway.
        if (!mIsOnlinePreview) {
            if (!medias.contains(takeMedia)) {
                medias.add(takeMedia);
            }
            if (!medias.contains(zoomCloudMedia)) {
                if (fromTag != PhotoFragFromTag.FROM_SNAP) {
                    medias.add(zoomCloudMedia);
                }
            }
        }
        mediaAdapter.setItems(medias);
        mediasRecycler.setAdapter(mediaAdapter);
    }

    /**
     * 初始化大图翻页
     */
    private void initPagerAdapter() {
        // The adapter and page listener are created only once. initDatas and a delete later swap
        // in new adapters, but this listener stays on the ViewPager and keeps reading
        // noTakePicMedias.
        if (photoAdapter == null) {
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            viewImgVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The visible page decides showMedia, which is what save, delete and
                    // saveOrgImg act on.
                    showMedia = noTakePicMedias.get(position);
                    if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                        ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setArrowMSEL(showMedia.getId());
                    } else if (fromTag == PhotoFragFromTag.FROM_TASK || fromTag == PhotoFragFromTag.FROM_LZGD_TASK) {
                        ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setArrowMSEL(showMedia.getId());
                    }
                    // Here the FROM_SNAP case hides the bottom actions only for 2D flight photos,
                    // while the task tags also hide them for cloud items.
                    if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                        if (showMedia.getType() == Media.TYPE_2DFLY) {
                            ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setBottomActionVisiable(true, true);
                        }
                    } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                        if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.isCloud()) {
                            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setBottomActionVisiable(true, true);
                        }
                    } else if (fromTag == PhotoFragFromTag.FROM_LZGD_TASK) {
                        if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.isCloud()) {
                            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setBottomActionVisiable(true, true);
                        }
                    }
                    // Position 0 takes the first branch even when it is also the last page, so a
                    // single page shows only the right arrow until a tap on its tile runs the grid
                    // handler's rules.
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
     * Downloads and unpacks a 3D tile archive as one chain: check the size and free space,
     * download to <id>.rar, keep only a non-empty file, then unpack into a folder named by the id.
     * Each download and unpack callback stores the new state in the database and refreshes the
     * grid, so the overlay in convert follows progress.
     */
    private  void downLoadAndShow3D(Media media) {
        // Cleared first so convert does not restart this download again when it rebinds the tile.
        media.setFlyNeedProgrees(false);
        Observable.just(media).filter(new Predicate<Media>()  {
            @Override
            public boolean test(Media t) throws Exception{
                long downloadSize = DownloadManager.getInstance().getContentLength(t.get_3DdownLoadUrl());
                long useStorage = FileUtil.getExtStorageFreeSize();
                // A zero content length throws. The chain then ends in the error consumer at the
                // bottom, which closes the dialog and shows a message.
                if (downloadSize == 0) {
                    throw new IllegalArgumentException("获取文件大小为0");
                } else if (downloadSize == 0) {
                    Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer i) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                        }
                    });
                    return false;
                } else if (useStorage < downloadSize * 3) {
                    // Needs free external storage of at least three times the archive size. For
                    // example, a 200 MB archive needs 600 MB free. Otherwise the dialog is closed,
                    // a message is shown, and the filter drops the item, so the chain ends with no
                    // success toast.
                    Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer i) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            ToastUtil.showMsg(mContext, "存储空间不足");
                        }
                    });
                    return false;
                } else {
                    // The total is stored on the item and in the database so the progress
                    // percentage has a denominator, including after a restart.
                    t.set_3DtotalSize(downloadSize);
                    GalleryDbManager.getInstance(mContext).update3DMediaInfos(t);
                    return true;

                }
            }
        }).flatMap(new Function<Media, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(Media t) throws Exception {
                // The target folder is created on demand, and the archive is always named
                // <id>.rar, which the retry path and setFlyResults look for later.
                File file1 = new File(SurveyApp._3DTITLE_PATH);
                if (!file1.exists()) {
                    file1.mkdirs();
                }
                DownloadManager.getInstance().download(t.get_3DdownLoadUrl(), file1.getAbsolutePath(), t.getId() + ".rar", new DownloadListener() {

                    @Override
                    public void onSuccess() {
                        // Setting the downloaded size to the total makes the percentage read 100
                        // and sets the zip state to UNZIP, which the grid shows as "download
                        // finished".
                        t.set_3DdataLoadState(Media._3DSTATE_DODOWN);
                        t.set_3DzipState(Media._3DSTATE_UNZIP);
                        t.set_3DdownSize(t.get_3DtotalSize());
                        GalleryDbManager.getInstance(mContext).update3DMediaInfos(t);
                        updataAdapter(t);
                    }

                    @Override
                    public void onProgress(int progress, long curLen, long total) {

                        // The first progress callback dismisses the blocking dialog, so the dialog
                        // only covers the wait until data starts arriving; after that the grid
                        // overlay shows progress.
                        Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer i) throws Exception {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                            }
                        });
                        t.set_3DdataLoadState(Media._3DSTATE_DOWNLOING);
                        t.set_3DdownSize(curLen);
                        GalleryDbManager.getInstance(mContext).update3DMediaInfos(t);
                        updataAdapter(t);
                    }

                    @Override
                    public void onFail(Throwable e) {

                        Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer i) throws Exception {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                            }
                        });
                        // A failed download is stored as DOWNLOAD_ERROR, which lets a later tap
                        // restart it.
                        t.set_3DdataLoadState(Media._3DSTATE_DOWNLOAD_ERROR);
                        GalleryDbManager.getInstance(mContext).update3DMediaInfos(t);
                        updataAdapter(t);
                        Observable.error(new Throwable(e.getMessage()));
                    }

                    @Override
                    public void onCancel() {
                        // Cancellation, such as a tap on a downloading tile, is stored as a pause
                        // that a later tap resumes through this method.
                        t.set_3DdataLoadState(Media._3DSTATE_PASUE);
                        GalleryDbManager.getInstance(mContext).update3DMediaInfos(t);
                        updataAdapter(t);
                    }
                });
                // Emits the archive only when the state is already DODOWN as download returns.
                // Otherwise the mapper returns null, which RxJava 2 turns into an error, so
                // control reaches the error consumer at the bottom.
                if (t.get_3DdataLoadState() == Media._3DSTATE_DODOWN) {
                    return Observable.just(new File(SurveyApp._3DTITLE_PATH, t.getId() + ".rar"));
                }
                return null;
            }
        }).filter(new Predicate<File>() {
            @Override
            public boolean test(File t) throws Exception {
                // Only an existing, non-empty archive goes on to be unpacked.
                if (t.exists() && t.length() > 0) {
                    return true;
                }
                return false;
            }
        }).flatMap(new Function<File, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(File t) throws Exception {
                // The folder name comes from the outer media id, matching the path used by the
                // retry path and setFlyResults.
                File unZipfile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                unZipFile(t, unZipfile, media);
                if (media.get_3DzipState() == Media._3DSTATE_UNZIPED)
                    return Observable.just( unZipfile);
                return null;
            }

        })
                .compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) throws Exception {
                ToastUtil.showMsg(mContext, "开始展示");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) throws Exception {
                // Any error closes the dialog. The failure toast is skipped for a paused item, so
                // pausing a download shows no error.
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
     * Refreshes only when the item is still in the adapter, found by equals or by matching id. For
     * example, a rebuilt Media with the same id as a grid item still triggers
     * notifyDataSetChanged.
     */
    private  void  updataAdapter(Media t) {
        // The refresh is posted through AndroidSchedulers because download and unpack callbacks call
        // this, and the adapter has to be notified on the main thread.
        Observable.just(t).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Media>() {
            @Override
            public void accept(Media media) throws Exception {
                if (mediaAdapter != null && mediaAdapter.getItems() != null) {
                    List<Media> medias = (List<Media>) mediaAdapter.getItems();
                    boolean flag = false;
                    if (medias.contains(t)) {
                        flag = true;
                    } else {
                        for (Media media1 : medias) {
                            if (media1.getId().equals(t.getId())) {
                                flag = true;
                                break;
                            }
                        }
                    }
                    if (flag) {
                        mediaAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void unZipFile(File zipFile, File unZipfile, Media t){
        // The unpacker is chosen by extension: .rar uses UnRarFolder and .zip uses UnZipFolder.
        // Any other name does nothing and leaves the zip state unchanged. Each callback stores the
        // state in the database and refreshes the grid, and success also records the unpack path
        // used by the tile viewer.
        if (zipFile.getName().endsWith(".rar")) {
            ZipUtils.UnRarFolder(zipFile.getAbsolutePath(), unZipfile.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onStart(long sumLength) {
                    t.set_3DzipState(Media._3DSTATE_UNZIPING);
                    GalleryDbManager.getInstance(mContext).update3DMediaInfos(t);
                    updataAdapter(t);

                }

                @Override
                public void onProgress(long curLength, long sumLength) {
                    t.set_3DzipState(Media._3DSTATE_UNZIPING);
                    GalleryDbManager.getInstance(mContext).update3DMediaInfos(t);
                    updataAdapter(t);
                }

                @Override
                public void onSuccess() {
                    t.set_3DzipState(Media._3DSTATE_UNZIPED);
                    t.set_3dUnzipPath(unZipfile.getAbsolutePath());
                    GalleryDbManager.getInstance(mContext).update3DMediaInfos(t);
                    updataAdapter(t);
                }

                @Override
                public void onFail(Exception e) {
                    t.set_3DzipState(Media._3DSTATE_UNZIPERROR);
                    GalleryDbManager.getInstance(mContext).update3DMediaInfos(t);
                    updataAdapter(t);
                    Observable.error(new Throwable(e.getMessage()));
                }
            });
        } else if (zipFile.getName().endsWith(".zip")) {
            // Same state updates as the rar branch above.
            ZipUtils.UnZipFolder(zipFile.getAbsolutePath(), unZipfile.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onStart(long sumLength) {
                    t.set_3DzipState(Media._3DSTATE_UNZIPING);
                    GalleryDbManager.getInstance(mContext).update3DMediaInfos(t);
                    updataAdapter(t);
                }

                @Override
                public void onProgress(long curLength, long sumLength) {
                    t.set_3DzipState(Media._3DSTATE_UNZIPING);
                    GalleryDbManager.getInstance(mContext).update3DMediaInfos(t);
                    updataAdapter(t);
                }

                @Override
                public void onSuccess() {
                    t.set_3DzipState(Media._3DSTATE_UNZIPED);
                    t.set_3dUnzipPath(unZipfile.getAbsolutePath());
                    GalleryDbManager.getInstance(mContext).update3DMediaInfos(t);
                    updataAdapter(t);
                }

                @Override
                public void onFail(Exception e) {
                    t.set_3DzipState(Media._3DSTATE_UNZIPERROR);
                    GalleryDbManager.getInstance(mContext).update3DMediaInfos(t);
                    updataAdapter(t);
                }
            });
        }
    }


    /**
     * 生成点位描述包括坐标，方向角，时间等
     */
    private String getWaterStr(Media media) {
        // Builds "lon:… lat:…", a compass direction, the capture time and the altitude into one
        // descriptive string.
        StringBuffer sb = new StringBuffer();

        sb.append("lon:" + media.getLon() + "  lat:" + media.getLat());
        sb.append(",");
        // A non-numeric azimuth counts as 0, which reads as due north.
        int direction = StringUtil.getInt(media.getAzimuth(), 0);
        // Java's remainder keeps the sign. 400 becomes 40, which gives north-by-east. 360 becomes
        // 0, which is due north. -10 stays -10, which also passes the < 45 test and reads as
        // north-by-east.
        int dirT = direction % 360;
        if (dirT == 0) {
            sb.append("正北");
        } else if (dirT < 45) {
            sb.append("北偏东");
        } else if (dirT < 90) {
            sb.append("东偏北");
        } else if (dirT == 90) {
            sb.append("正东");
        } else if (dirT < 135) {
            sb.append("东偏南");
        } else if (dirT < 180) {
            sb.append("南偏东");
        } else if (dirT == 180) {
            sb.append("正南");
        } else if (dirT < 225) {
            sb.append("南偏西");
        } else if (dirT < 270) {
            sb.append("西偏南");
        } else if (dirT == 270) {
            sb.append("正西");
        } else if (dirT < 315) {
            sb.append("西偏北");
        } else if (dirT < 360) {
            sb.append("北偏西");
        }

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        // An unparsable time falls back to 0, so the formatted date is the epoch shown in the
        // device's time zone.
        date.setTime(StringUtil.getLong(media.getTime(), 0));
        sb.append("  " + df.format(date));
        sb.append(",");
        sb.append("飞行高度：" + media.getAltitude() + "米");
        return sb.toString();
    }

    /**
     * 初始化数据Media
     */
    private void initDatas() {
        // Without a gallery nothing loads and the lists keep their current contents.
        if (gallery == null) return;
        List<Media> gMedias = new ArrayList<>();
        medias.clear();
        noTakePicMedias.clear();
        photos.clear();
        // Both sources keep only photos and videos. Each goes into medias and noTakePicMedias, and
        // photos also go into photos; flight items are added later.
        if (mIsOnlinePreview) {
            // 只是网络预览（原图），直接从internet拿数据
            if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                for (Media media : gallery.getOnlineMediaList()) {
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
            // 正常逻辑，从本地数据库取
            if (GalleryDbManager.getInstance(getActivity()).getMediaListByGalleryIdFromDb(gallery.getId(), gMedias, error)) {
                for (Media media : gMedias) {
                    if (media.getType() == Media.TYPE_PHOTO || media.getType() == Media.TYPE_VIDEO) {
                        medias.add(media);
                        noTakePicMedias.add(media);

                        if (media.getType() == Media.TYPE_PHOTO) {
                            photos.add(media);
                        }
                    }
                }
            } else {
                // A database read failure leaves the lists empty apart from the placeholder tiles
                // added below.
                Toast.makeText(mContext, "获取多媒体失败：" + error, Toast.LENGTH_SHORT).show();
            }
        }



        // The camera tile goes first and the cloud toggle last, except in online preview, where
        // neither is added and FROM_SNAP gets no cloud toggle.
        if (!mIsOnlinePreview) {
            medias.add(0, takeMedia);
            if(fromTag != PhotoFragFromTag.FROM_SNAP) {
                medias.add(zoomCloudMedia);
            }
        }

        mediaAdapter.notifyDataSetChanged();
        // A new adapter over the same list makes the ViewPager rebuild its pages. ViewPager raises
        // an offscreen limit below 1 to 1.
        photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
        viewImgVp.setAdapter(photoAdapter);
        viewImgVp.setOffscreenPageLimit(0);
        mediasRecycler.setVisibility(View.VISIBLE);

        // Online preview stops here, with no flight or cloud data.
        if (mIsOnlinePreview) {
            return;
        }

        // 网络数据
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Worker thread: on a successful fetch, the stored 2D flight entries are deleted
                // and then rebuilt by setFlyResults. The stored 3D entries are deleted only when
                // the server returned no results.
                String galleryId = gallery.getId();
                List<FlyResult> flyResults = new ArrayList<>();
                if (mApp.getSurveyLogic().getFlyResultsByGalleryId(galleryId, flyResults, error)) {
                    GalleryDbManager.getInstance(mContext).deleteFly2DMediaInfos(gallery.getId(), error);
                    if (CollectionUtil.isEmpty(flyResults)) {
                        GalleryDbManager.getInstance(mContext).delete3DMediaInfos(gallery.getId(), error);
                    }
                    // Runs on the worker thread and saves each result to the database before the
                    // UI runnable reads mediaFlyResults.
                    setFlyResults(flyResults);

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // All fly results join the grid. Only jpg and mp4 items that are not
                            // 3D also join the pager.
                            for (int i = 0; i < mediaFlyResults.size(); i++) {
                                medias.add(mediaFlyResults.get(i));
                                Media media = mediaFlyResults.get(i);
                                if (!TextUtils.isEmpty(media.getFlyViewUrl()) && "jpg".equals(media.getFlyFormat()) && media.getType() != Media.TYPE_3DTITLE) {
                                    noTakePicMedias.add(media);
                                }
                                if (!TextUtils.isEmpty(media.getFlyViewUrl()) && "mp4".equals(media.getFlyFormat()) && media.getType() != Media.TYPE_3DTITLE) {
                                    noTakePicMedias.add(media);
                                }

                                // Every flight result is also handed to the host's showMediaLayer,
                                // on the snap manager for FROM_SNAP and on the task manager
                                // otherwise.
                                if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                                    ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().showMediaLayer(media);
                                } else {
                                    ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().showMediaLayer(media);
                                }
                            }

                            // The cloud toggle is removed and re-added so it stays last after the
                            // appends, which zoomCloudMedia's insert at size() - 1 depends on.
                            if (medias.contains(zoomCloudMedia)) {
                                medias.remove(zoomCloudMedia);
                            }
                            if(fromTag != PhotoFragFromTag.FROM_SNAP) {
                                medias.add(zoomCloudMedia);
                            }
                            mediaAdapter.notifyDataSetChanged();
                            photoAdapter.notifyDataSetChanged();
                        }
                    });

                } else {

                    // If the fetch fails, stored flight data is used instead. 2D flight photos
                    // join both lists, while 3D tiles join only the grid because the pager has no
                    // page type for them.
                    List<Media> gMedias = new ArrayList<>();
                    if (GalleryDbManager.getInstance(getActivity()).getMediaListByGalleryIdFromDb(gallery.getId(), gMedias, error)) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (Media media : gMedias) {
                                    if (media.getType() == Media.TYPE_2DFLY) {
                                        medias.add(media);
                                        noTakePicMedias.add(media);
                                    } else if (media.getType() == Media.TYPE_3DTITLE) {
                                        medias.add(media);
                                    }
                                }
                                if (medias.contains(zoomCloudMedia)) {
                                    medias.remove(zoomCloudMedia);
                                }
                                if(fromTag != PhotoFragFromTag.FROM_SNAP) {
                                    medias.add(zoomCloudMedia);
                                }

                                mediaAdapter.notifyDataSetChanged();
                                photoAdapter.notifyDataSetChanged();
                            }
                        });

                    }
                }
            }
        });
    }

    /**
     * 根据飞行数据,构造对应的媒体
     *
     * @param result
     */
    private void setFlyResult(FlyResult result) {
        // Fills the shared mediaFlyResult with only the id, gallery id, view URL and format; a
        // null result leaves it unchanged.
        if (result == null) return;
        mediaFlyResult.setId(result.getId());
        mediaFlyResult.setGalleryOrDailyTaskId(gallery.getId());
        mediaFlyResult.setFlyViewUrl(result.getViewurl());
        mediaFlyResult.setFlyFormat(result.getFormat());
    }

    /**
     * 根据飞行数据,构造对应的媒体
     *
     * @param flyResults
     */
    private void setFlyResults(List<FlyResult> flyResults) {
        // Cleared first, so an empty or null input leaves no Media from an earlier fetch.
        mediaFlyResults.clear();
        if (CollectionUtil.isEmpty(flyResults)) return;
        for (FlyResult f : flyResults) {
            Media media = new Media();
            media.setId(f.getId());
            media.setGalleryOrDailyTaskId(gallery.getId());
            // A non-numeric tag becomes 0.
            media.setTypeType(StringUtil.getInt(f.getTag(), 0));
            media.setTime(f.getPssj());
            media.setFlyViewUrl(f.getViewurl());
            media.setFlyFormat(f.getFormat());
            media.setLat(f.getLatitude());
            media.setLon(f.getLongitude());
            media.setAzimuth(f.getPsjd());
            media.setVideorecord(f.getVideorecord());
            media.setYuntai(f.getPsfyj());
            media.setAltitude(f.getPsgd());
            // jpg results become 2D flight photos and mp4 results become flight videos, both saved
            // as applied. Other formats keep the type Media assigns by default and are not saved
            // here unless they are 3D.
            if ("jpg".equals(media.getFlyFormat())) {
                media.setType(Media.TYPE_2DFLY);  //2D航飞照片
                media.setApplied(true);
                GalleryDbManager.getInstance(mContext).saveMediaToDb(media, gallery, false, error);
                GalleryDbManager.getInstance(mContext).update2DFlyMediaInfos(media);
            } else if ("mp4".equals(media.getFlyFormat())) {
                media.setType(Media.TYPE_PLANE_VEDIO);//飞行MP4视频
                media.setApplied(true);
                GalleryDbManager.getInstance(mContext).saveMediaToDb(media, gallery, false, error);
                GalleryDbManager.getInstance(mContext).update2DFlyMediaInfos(media);
            }
            // A tile state of 2 turns the item into a 3D tile and overrides the type set above. A
            // jpg result with tile state 2 is first saved as a 2D photo, then listed as
            // TYPE_3DTITLE.
            if (f.getTilestate() == 2) {
                //3D图
                media.set_3DdownLoadUrl(f.getTileurl());
                media.set_3DdataLoadState(Media._3DSTATE_NODOWN);
                media.setType(Media.TYPE_3DTITLE);
                // 本地已有下载或解压数据时，保留库中状态不再更新
                boolean keepLocalState = false;
                // For a known record, the stored state replaces the fresh one. A zero downloaded
                // size resets it to not downloaded. Otherwise the state is reset only when neither
                // <id>.rar nor the <id> folder exists. For example, a stored half-finished
                // download whose archive was deleted goes back to NODOWN.
                if (GalleryDbManager.getInstance(mContext).checkFlyMediaExists(media.getId())) {
                    GalleryDbManager.getInstance(mContext).getFlyMediaInfos(media.getId(), media);
                    // A stored DOWNLOING state marks the item so convert restarts the interrupted
                    // download on its first bind.
                    if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING) {
                        media.setFlyNeedProgrees(true);
                    }
                    if (media.get_3DdownSize() == 0) {
                        media.set_3DdownLoadUrl(f.getTileurl());
                        media.set_3DdataLoadState(Media._3DSTATE_NODOWN);
                        media.set_3DzipState(0);
                    }else {
                        File file = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                        File unZipfile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                        if (!(file.exists() || unZipfile.exists())) {
                            media.set_3DdownLoadUrl(f.getTileurl());
                            media.set_3DdataLoadState(Media._3DSTATE_NODOWN);
                            media.set_3DzipState(0);
                        } else {
                            keepLocalState = true;
                        }
                    }

                } else {
                    // A new 3D record is saved here, and the update below stores its NODOWN state.
                    media.setApplied(true);
                    GalleryDbManager.getInstance(mContext).saveMediaToDb(media, gallery, false, error);
                }
                if (!keepLocalState) {
                    GalleryDbManager.getInstance(mContext).update3DMediaInfos(media);
                }
            }
            mediaFlyResults.add(media);
        }
    }

    /*******************************拍摄照片********************************************/
    @Permission(requestCode = 122, value = "android.permission.CAMERA")
    private void takeMedias() {
        // Annotated with a camera permission request using code 122; the cancel handler for code
        // 122 tells the user to enable it in settings. The actual work is in getAudioPermission.
        getAudioPermission();
    }

    /**
     * Annotated with an audio permission request using code 12. The camera only opens when GPS is
     * on; otherwise a message is shown and nothing starts.
     */
    @Permission(requestCode = 12, value = "android.permission.RECORD_AUDIO")
    public void getAudioPermission() {
        boolean gpsOk = PhoneUtil.isGPSOpen(getActivity());
        if (!gpsOk) {
            ToastUtil.showMsg(mContext, "GPS未开启！");
            return;
        }

        // Extras tell the capture screen where to store files, which gallery and task it belongs
        // to, the map type, the business id and the task state.
        Intent intent = new Intent(getActivity(), SelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.USER_PATH + File.separator + "gallery");
        intent.putExtra("from_task", fromTag);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", gallery.getId());

        String name = gallery.getGalleryName();
        // When the business id equals "7", the tbbh value replaces the gallery name passed to the
        // camera.
        if ("7".equals(gallery.getBizid())) {
            name = gallery.getTbbh();
        }
        intent.putExtra("gallery_name", name);
        intent.putExtra("map_type", ((MainActivity) getActivity()).getCurMapType());
        intent.putExtra("biz_id", gallery.getBizid());
        intent.putExtra("task_state", gallery.getTaskState());
        //查询现在航飞了多少也数量
        intent.putExtra("drone_num", mediaFlyResults.size());
        // The request code also goes in the extras under "request_code", the same key
        // ActivityResultReceiver reads.
        intent.putExtra("request_code", TAKE_MEDIO);
        startActivityForResult(intent, TAKE_MEDIO);
    }

    @PermissionDenied
    public void onDenied() {
    }

    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    /*******************************end********************************************/
    class ActivityResultReceiver extends BroadcastReceiver {
        /**
         * -9876 is the fallback for a missing extra. A broadcast lacking either code is ignored;
         * otherwise the intent itself becomes the data passed to onActivityResult, so "isAdd" and
         * "isDel" are read from the broadcast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);
            if (requestCode == -9876 || resultCode == -9876) {
                return;
            }
            onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // A missing "isAdd" extra defaults to true, so an OK result counts as an addition. The
        // lists are reloaded and the host's layers and navigation icon are refreshed.
        if (requestCode == TAKE_MEDIO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getBooleanExtra("isAdd", true)) {
                    haveChange = true;
                    initDatas();
                    if(fromTag.equals(PhotoFragFromTag.FROM_SNAP)) {
                        ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().refreshLayerDatas(true);
                        ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().refreshNavIcon();
                    }else if(fromTag == PhotoFragFromTag.FROM_TASK || fromTag == PhotoFragFromTag.FROM_LZGD_TASK){
                        ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().refreshLayerDatas(true);
                        ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().refreshNavIcon();
                    }
                }
            }
        } else if (requestCode == SHOW_VIDEO) {
            // A returned deletion goes through onDelPhotoClick, which still asks for confirmation.
            if (resultCode == Activity.RESULT_OK && data != null) {
                boolean isDel = data.getBooleanExtra("isDel", false);
                if (isDel) {
                    onDelPhotoClick();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSavePhotoClick() {
        if (showMedia != null) {
            try {
                // Saving is refused for 2D flight photos and cloud items, and it silently does
                // nothing when there is no local path or the file is missing.
                if (showMedia.getType() == Media.TYPE_2DFLY) {
                    ToastUtil.showMsg(mContext, "无人机照片不支持保存本地!");
                    return;
                }
                if (showMedia.isCloud()) {
                    ToastUtil.showMsg(mContext, "云端照片不支持保存!");
                    return;
                }
                String saveTip = "";
                if (TextUtils.isEmpty(showMedia.getLocalPath())) {

                    return;
                }
                File file = new File(showMedia.getLocalPath());
                if (file.exists()) {
                    // Copies the file under its own name into SAVE_MEDIAS_PATH, then broadcasts a
                    // media scan for the copy so it shows in the device gallery.
                    if (FileUtil.copyFile(file.getParent(), file.getName(), SurveyApp.SAVE_MEDIAS_PATH, file.getName(), null, error)) {
                        saveTip = "保存成功！";
                        getActivity().sendBroadcast(
                                new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH, file.getName()))));
                    } else {
                        saveTip = "保存失败：" + error;
                    }
                    ToastUtil.showMsg(mContext, saveTip);

                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, "保存出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPhotoClick() {
        // Returns from the large view to the grid. An empty id passed to setArrowMSEL clears the
        // selection in the host.
        mediasRecycler.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);

        if (fromTag == PhotoFragFromTag.FROM_SNAP) {
            ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setArrowMSEL("");
        } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setArrowMSEL("");
        }
        else if (fromTag == PhotoFragFromTag.FROM_LZGD_TASK) {
            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setArrowMSEL("");
        }
    }

    @Override
    public void onDelPhotoClick() {
        // 2D flight photos and cloud items are refused before the dialog. When showMedia is null,
        // the dialog still appears, but confirming does nothing.
        if (showMedia != null) {
            if (showMedia.getType() == Media.TYPE_2DFLY) {
                ToastUtil.showMsg(mContext, "无人机照片不支持删除!");
                return;
            } else if (showMedia.isCloud()) {
                ToastUtil.showMsg(mContext, "不能删除云端的照片!");
                return;
            }
        }
        final LogoffDialog logoffDlg = new LogoffDialog(mContext, null,
                "确定删除吗？", 2);
        logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog dialog) {
                logoffDlg.dismiss();
                if (showMedia != null) {
                    // The delete runs on a worker thread. Cloud items are deleted through the
                    // server logic and local ones through the database, with the last flag set by
                    // whether galleryType differs from 908.
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            if (showMedia.isCloud()) {
                                // 云端
                                bDel = mApp.getSurveyLogic().deleteCloudMediaById(showMedia.getId(), error);
                            } else {
                                // 本地
                                bDel = GalleryDbManager.getInstance(mContext).deleteMediaByID(showMedia.getId(), gallery, gallery.getId(), true, gallery.getGalleryType() != 908, error);
                            }

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!bDel) {
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // On success the item leaves every list, showMedia is
                                        // cleared, the pager gets a fresh adapter and the view
                                        // returns to the grid. The host then shows the save button
                                        // again and refreshes its layers.
                                        medias.remove(showMedia);
                                        noTakePicMedias.remove(showMedia);
                                        cloudMedias.remove(showMedia);
                                        photos.remove(showMedia);
                                        showMedia = null;
                                        mediaAdapter.notifyDataSetChanged();
                                        photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
                                        viewImgVp.setAdapter(photoAdapter);
                                        mediasRecycler.setVisibility(View.VISIBLE);
                                        showLayout.setVisibility(View.GONE);
                                        if(fromTag.equals(PhotoFragFromTag.FROM_SNAP)) {
                                            ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().setSnapSaveBtVisiable(true);
                                            if(!(fromTag == PhotoFragFromTag.FROM_LZGD_TASK && isApply)) {
                                                haveChange = true;
                                            }
                                            ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().refreshLayerDatas(false);
                                            ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().refreshNavIcon();
                                        }else if(fromTag == PhotoFragFromTag.FROM_TASK){
                                            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setSnapSaveBtVisiable(true);
                                            if(!(fromTag == PhotoFragFromTag.FROM_LZGD_TASK && isApply)) {
                                                haveChange = true;
                                            }
                                            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().refreshLayerDatas(false);
                                            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().refreshNavIcon();
                                        }
                                        else if(fromTag == PhotoFragFromTag.FROM_LZGD_TASK){
                                            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().setSnapSaveBtVisiable(true);
                                            if(!(fromTag == PhotoFragFromTag.FROM_LZGD_TASK && isApply)) {
                                                haveChange = true;
                                            }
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
     * 是否有变化，用于判断任务栏状态刷新
     *
     * @return
     */
    @Override
    public boolean checkChange() {
        // True after a capture or delete since the last resetChange.
        return haveChange;
    }

    /**
     * 重置变化,用于任务栏状态刷新
     */
    @Override
    public void resetChange() {
        haveChange = false;
    }

    @Override
    public void onScrollChange() {
        // Without a panel or a large-view layout there is nothing to size.
        if (scrollLayout == null) {
            return;
        }
        if (showLayout == null) {
            return;
        }
        scrollLayout.getLayoutParams();
        RelativeLayout.LayoutParams params;
        // A closed panel lets the large view fill its parent. An open one limits its height to
        // exitOffset - maxOffset, so exitOffset 1500 and maxOffset 300 give 1200 pixels. Any other
        // status leaves the size unchanged.
        if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
            params = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            showLayout.setLayoutParams(params);
        } else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
            params = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = scrollLayout.exitOffset - scrollLayout.maxOffset;
            showLayout.setLayoutParams(params);
        }
    }

    /*******************************end********************************************/
    class PhotoPagerAdapter extends PagerAdapter {
        /**
         * The list given to the constructor, noTakePicMedias in this fragment, read live on each
         * call.
         */
        private List<Media> photos;

        public PhotoPagerAdapter(List<Media> photos) {
            this.photos = photos;
        }

        @Override
        public int getCount() {
            // A null list yields no pages.
            return photos == null ? 0 : photos.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its view, so identity comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = null;
            // Pages are built by type. The photo and 2D flight branches fall through to the shared
            // addView at the end, while both video branches add and return early.
            Media media = photos.get(position);
            if (media.getType() == Media.TYPE_PHOTO) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_pager_type_photo_layout, null);
                PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
                TextView saveTv = (TextView) view.findViewById(R.id.save_img);
                ImageView ivCloud = view.findViewById(R.id.iv_photo_cloud);
                String url;
                // Photo page source: online preview uses the download URL, cloud items prefer the
                // download URL over the server path, and local items use the local path or else
                // the server path. Both online preview and a local item without a local path get
                // the 200-pixel-high resize query on "obs" URLs.
                if (mIsOnlinePreview) {
                    url = media.getDownloadUrl();
                    if (url.contains("obs")) {
                        url += "?x-image-process=image/resize,m_fixed,h_200";
                    }
                    saveTv.setVisibility(View.GONE);
                } else if (media.isCloud()) {
                    if (TextUtils.isEmpty(media.getDownloadUrl())) {
                        url = media.getServerpath();
                    } else {
                        url = media.getDownloadUrl();
                    }
                    saveTv.setVisibility(View.GONE);
                } else {
                    // Only a local photo without a local copy offers "view original", with its
                    // size in K, so the full image can be fetched through saveOrgImg.
                    if (TextUtils.isEmpty(media.getLocalPath())) {
                        url = media.getServerpath();
                        if (url.contains("obs")) {
                            url += "?x-image-process=image/resize,m_fixed,h_200";
                        }
                        saveTv.setVisibility(View.VISIBLE);
                        saveTv.setText("查看原图（" + media.getMediaSize() + "K）");
                    } else {
                        url = media.getLocalPath();
                        saveTv.setVisibility(View.GONE);
                    }
                }
                // saveOrgImg downloads showMedia, not the media of this page; onPageSelected keeps
                // showMedia equal to the visible page.
                saveTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveOrgImg(v);
                    }
                });
                if (media.isCloud()) {
                    ivCloud.setVisibility(View.VISIBLE);
                } else {
                    ivCloud.setVisibility(View.GONE);
                }

                Glide.with(getActivity())
                        .load(url)
                        .apply(new RequestOptions().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                        .into(photoView);
            }
            else if (media.getType() == Media.TYPE_VIDEO) {
                // Recorded video page: the controller shows the clip length and its progress is
                // passed to the host's updateVideoMSEL.
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                NiceVideoPlayer niceVideoPlayer = view.findViewById(R.id.nice_video_player);
                final TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                controller.setTitle("视频");
                controller.setLenght(media.getTimeLength());
                final String mediaId = media.getId();
                controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                    @Override
                    public void progress(int percent) {
                        // Progress is passed on only while the large view is visible and this page
                        // is current, so an off-screen page cannot move the host's indicator.
                        if (showLayout.getVisibility() == View.GONE || viewImgVp.getCurrentItem() != position) {
                            return;
                        }

                        if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                            ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().updateVideoMSEL(mediaId, percent);
                        } else if (fromTag == PhotoFragFromTag.FROM_TASK || fromTag == PhotoFragFromTag.FROM_LZGD_TASK) {
                            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().updateVideoMSEL(mediaId, percent);
                        }
                    }
                });

                // Outside online preview, cloud videos prefer the download URL, and local ones
                // prefer the local path over the server path. Online preview always uses the
                // download URL. The same URL loads the cover frame and the player.
                String url;
                if (!mIsOnlinePreview) {
                    if (media.isCloud()) {
                        // 优先下载地址
                        if (!TextUtils.isEmpty(media.getDownloadUrl())) {
                            url = media.getDownloadUrl();
                        } else {
                            url = media.getServerpath();
                        }
                    } else if (!TextUtils.isEmpty(media.getLocalPath())) {
                        // 优先本地地址
                        url = media.getLocalPath();
                    } else {
                        url = media.getServerpath();
                    }
                } else {
                    url = media.getDownloadUrl();
                }

                Glide.with(getActivity()).load(url)
                        .apply(new RequestOptions().placeholder(R.drawable.default_pic))
                        .into(controller.imageView());
                niceVideoPlayer.setController(controller);
                niceVideoPlayer.setUp(mApp, url, null);
                container.addView(view);
                return view;
            }else if (media.getType() == Media.TYPE_2DFLY) {
                // A 2D flight photo is a bare PhotoView. With no view URL the model stays null,
                // and Glide then shows the error drawable.
                PhotoView gifImageView = new PhotoView(mContext);
                String url = null;
                if (!TextUtils.isEmpty(media.getFlyViewUrl())) {
                    url = media.getFlyViewUrl();
                }
                Glide.with(getActivity())
                        .load(url)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.default_pic_with_tips)
                                .error(R.drawable.error_pic))
                        .into(gifImageView);
                view = gifImageView;
            } else if (media.getType() == Media.TYPE_PLANE_VEDIO) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                NiceVideoPlayer niceVideoPlayer = view.findViewById(R.id.nice_video_player);
                niceVideoPlayer.setPlayerType(111);
                final TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                controller.setTitle("视频");
                controller.setLenght(media.getTimeLength());
                final String mediaId = media.getId();
                controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                    @Override
                    public void progress(int percent) {
                        if (showLayout.getVisibility() == View.GONE || viewImgVp.getCurrentItem() != position) {
                            return;
                        }

                        if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                            ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().updateVideoMSEL(mediaId, percent);
                        } else if (fromTag == PhotoFragFromTag.FROM_TASK || fromTag == PhotoFragFromTag.FROM_LZGD_TASK) {
                            ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().updateVideoMSEL(mediaId, percent);
                        }
                    }
                });
                // Flight videos play straight from their view URL, which also supplies the cover
                // frame.
                String url = media.getFlyViewUrl();
                Glide.with(getActivity()).load(url)
                        .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips))
                        .into(controller.imageView());
                niceVideoPlayer.setController(controller);
                niceVideoPlayer.setUp(mApp, url, null);
                container.addView(view);
                return view;
            } else {
                // Types without a page layout get no view.
                return null;
            }
            // Shared exit for the photo and 2D flight branches.
            container.addView(view);
            return view;
        }
    }


    /**
     * Public reload that reruns initDatas in full, including the background fetch of flight
     * results.
     */
    public void refreshData() {
        initDatas();
    }

    /**
     * Shows or hides cloud items in both lists; online preview ignores it.
     */
    public synchronized void zoomCloudMedia(boolean isNeed) {
        if (mIsOnlinePreview) {
            return;
        }

        if (!isNeed) {
            // Hiding removes them from the grid and the pager. The cache is kept for the next show.
            medias.removeAll(cloudMedias);
            noTakePicMedias.removeAll(cloudMedias);
            showCloud = false;
            mediaAdapter.notifyDataSetChanged();
            photoAdapter.notifyDataSetChanged();
        } else {
            // A non-empty cache is reinserted without a fetch. Insert position example: medias
            // [take, p1, p2, zoom] has size 4, so items go in at index 3, giving [take, p1, p2,
            // c1, c2, zoom]. The pager list appends them at its end.
            if (cloudMedias != null && cloudMedias.size() > 0) {
                // A second show while items are already inserted does nothing.
                if (showCloud) {
                    return;
                }
                showCloud = true;
                medias.addAll(medias.size() - 1, cloudMedias);
                noTakePicMedias.addAll(cloudMedias);
                mediaAdapter.notifyDataSetChanged();
                photoAdapter.notifyDataSetChanged();
            } else {
                // Fetching needs an online login and a connected network; either failure only
                // shows a message.
                if (mApp.isOnlineLogin()) {
                    if (ConnectUtil.isNetworkConnected(mContext)) {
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

                        // Fetches the cloud media for this gallery on a worker thread; the results
                        // are merged on the UI thread after the dialog is closed.
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                String tbId = gallery.getId();
                                List<Media> groupMedias = new ArrayList<>();
                                boolean bFlag = mApp.getSurveyLogic().getCloudMediaByTbId(tbId, groupMedias, error);

                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProgress != null && mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                        if (bFlag) {
                                            // Earlier cloud items are removed from the grid before
                                            // the cache is rebuilt.
                                            medias.removeAll(cloudMedias);
                                            cloudMedias.clear();

                                            for (Media media : groupMedias) {
                                                if (media.getType() == Media.TYPE_PHOTO || media.getType() == Media.TYPE_VIDEO) {
                                                    // Only photos and videos are kept, and an id already
                                                    // in medias or already accepted in this pass is
                                                    // skipped. A cloud copy of a local photo with the
                                                    // same id therefore does not appear twice.
                                                    boolean isHaveExist = false;
                                                    for (Media media1 : medias) {
                                                        if (media.getId().equals(media1.getId())) {
                                                            isHaveExist = true;
                                                            break;
                                                        }
                                                    }
                                                    if (isHaveExist) continue;
                                                    isHaveExist = false;
                                                    for (Media media1 : cloudMedias) {
                                                        if (media.getId().equals(media1.getId())) {
                                                            isHaveExist = true;
                                                            break;
                                                        }
                                                    }
                                                    if (isHaveExist) continue;

                                                    ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().showMediaLayer(media);
                                                    cloudMedias.add(media);
                                                }
                                            }

                                            // An empty result leaves showCloud false, so the next
                                            // tap on the toggle fetches again.
                                            if (cloudMedias.size() != 0) {
                                                showCloud = true;
                                                medias.addAll(medias.size() - 1, cloudMedias);
                                                noTakePicMedias.addAll(cloudMedias);
                                                mediaAdapter.notifyDataSetChanged();
                                                photoAdapter.notifyDataSetChanged();
                                            } else {
                                                ToastUtil.showMsgInCenterLong(mContext, "没有云端照片");
                                            }
                                        } else {
                                            ToastUtil.showMsgInCenterLong(mContext, "获取云端照片失败" + String.valueOf(error));
                                        }
                                    }
                                });

                            }
                        });

                    } else {
                        ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    }
                } else {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                }
            }
        }
    }

    /**
     * Fetches the original of showMedia and makes it a local item. It needs an online login and a
     * network connection.
     */
    private void saveOrgImg(View view) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // The button is hidden while the download runs, so it cannot start twice; each failure
        // path shows it again.
        view.setVisibility(View.GONE);
        final View saveImg = view;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Saves under USER_PATH/gallery/media/<gallery id> as <gallery id>_<millis> with
                // .jpg, .mp4 for video or .mp3 for audio. For example, gallery g1 gives
                // g1/g1_<millis>.jpg.
                String savePath = SurveyApp.USER_PATH + File.separator
                        + "gallery" + File.separator + "media" + File.separator
                        + showMedia.getGalleryOrDailyTaskId();
                String postFix = ".jpg";
                if (showMedia.getType() == Media.TYPE_VIDEO) {
                    postFix = ".mp4";
                } else if (showMedia.getType() == Media.TYPE_AUDIO) {
                    postFix = ".mp3";
                }

                String fileName = showMedia.getGalleryOrDailyTaskId()
                        + "_" + System.currentTimeMillis() + postFix;
                boolean ret = mApp.getSurveyLogic().downloadFile(showMedia.getServerpath(),
                        fileName, savePath, error);

                final Runnable runnable;
                if (ret) {
                    // The local path is set before the database save, so the stored record points
                    // at the new file.
                    showMedia.setLocalPath(savePath + File.separator + fileName);
                    boolean saveRet = GalleryDbManager.getInstance(mContext)
                            .saveMediaToDb(showMedia, null, false, error);
                    if (saveRet) {
                        // Copies the path onto the list items with the same id, which may be
                        // different objects than showMedia. convert and instantiateItem then
                        // prefer the local file after the notify.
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
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                mediaAdapter.notifyDataSetChanged();
                                photoAdapter.notifyDataSetChanged();
                                ToastUtil.showMsgInCenterLong(mContext, "下载成功！");
                            }
                        };
                    } else {
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsgInCenterLong(mContext, "保存失败！" + error.toString());
                                saveImg.setVisibility(View.VISIBLE);
                            }
                        };
                    }
                } else {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + error.toString());
                            saveImg.setVisibility(View.VISIBLE);
                        }
                    };
                }
                // Each outcome posts its own runnable, so adapter updates and toasts run on the UI
                // thread.
                ThreadUtil.runOnUiThread(runnable);
            }
        });

    }
}
