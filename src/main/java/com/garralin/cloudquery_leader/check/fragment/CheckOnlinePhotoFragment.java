/*
 * Shows a list of online media as a four-column thumbnail grid and opens a paged full-size viewer
 * when a thumbnail is tapped. The constructor puts a sentinel Media in front of the supplied list.
 * initDatas then splits the list in two: medias feeds the grid and includes the sentinel as an
 * "add" tile, while noTakePicMedias feeds the pager and holds only photos and videos, so grid and
 * pager indexes differ by one. onCreateView must call initView, initRecycler, initPagerAdapter and
 * initDatas in that order, because each one uses views or adapters set up by the one before. The
 * viewer reports the shown item to the host MainActivity's check-detail manager, camera results
 * mark haveChange, and saving downloads the shown item on a worker thread.
 */
package com.garralin.cloudquery_leader.check.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.recycler.CommonViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.camera.SelfCameraActivity;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_leader.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_leader.nicevideoplayer.VideoPlayProgressListener;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ViewPagerFix;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.wyjz.bean.PhotoTypeDef;
import uk.co.senab.photoview.PhotoView;
import app.recycler.CommonAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CheckOnlinePhotoFragment extends BasePhotoFragment {

    /**
     * Sent to SelfCameraActivity both as the request code and as the "request_code" extra, so a
     * result relayed by broadcast can be matched in onActivityResult.
     */
    private static final int TAKE_MEDIO = 10003;
    /**
     * Only checked in onActivityResult, where an OK result carrying isDel true marks a change.
     */
    private static final int SHOW_VIDEO = 10004;
    private View rootView;
    private CommonAdapter<Media> mediaAdapter;
    /**
     * Grid items: the sentinel followed by every photo and video, in input order.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * Pager items: the same photos and videos without the sentinel; pager positions and arrow
     * navigation index this list.
     */
    private List<Media> noTakePicMedias = new ArrayList<>();
    private RecyclerView mediasRecycler;
    private StringBuffer error = new StringBuffer();

    private RelativeLayout showLayout;
    private PhotoView showImg;
    private ImageView leftImg;
    private ImageView rightImg;
    /**
     * Item currently in the viewer; the arrow handlers find it with indexOf, so it must be an
     * element of noTakePicMedias.
     */
    private Media showMedia;

    private Context mContext;
    /**
     * Set by camera or delete results, read through checkChange and cleared by resetChange.
     */
    private boolean haveChange;
    private PhotoPagerAdapter photoAdapter;
    private ViewPagerFix viewImgVp;

    /**
     * Sentinel for the add tile, recognised everywhere with equals.
     */
    private Media takeMedia = new Media();

    private ActivityResultReceiver activityResultReceiver;
    private SurveyApp mApp;
    private ScrollLayout scrollLayout;
    private List<Media> onlineMediaList = new ArrayList<>();

    /**
     * Leaves mApp and scrollLayout unset and adds no sentinel, so the grid starts empty.
     */
    public CheckOnlinePhotoFragment() {
    }

    /**
     * list must not be null because addAll is called on it; the sentinel goes in at index 0 so the
     * add tile is the first grid cell.
     */
    @SuppressLint({"ValidFragment", "NewApi"})
    public CheckOnlinePhotoFragment(SurveyApp mApp, ScrollLayout scrollLayout, List<Media> list) {
        this.mApp = mApp;
        this.scrollLayout = scrollLayout;
        this.onlineMediaList.add(0, takeMedia);
        onlineMediaList.addAll(list);
    }

    //初始化数据
    private void initDatas() {
        // Both lists are cleared so that refreshData can rebuild them without duplicates.
        medias.clear();
        noTakePicMedias.clear();
        if (CollectionUtil.isNotEmpty(onlineMediaList)) {
            for (Media media : onlineMediaList) {
                // The sentinel goes only to the grid, and types other than photo and video are
                // dropped. Example: [sentinel, photo A, audio B, video C] gives medias [sentinel,
                // A, C] and noTakePicMedias [A, C].
                if (media.equals(takeMedia)) {
                    medias.add(media);
                } else if(media.getType() == Media.TYPE_PHOTO || media.getType() == Media.TYPE_VIDEO) {
                    medias.add(media);
                    noTakePicMedias.add(media);
                }
            }
        }
        mediaAdapter.notifyDataSetChanged();
        // A new pager adapter replaces the one from initPagerAdapter on every call; the
        // page-change listener stays on viewImgVp, so selection handling keeps working.
        photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
        viewImgVp.setAdapter(photoAdapter);
        viewImgVp.setOffscreenPageLimit(0);
        // Only the grid is made visible; showLayout keeps whatever visibility it had.
        mediasRecycler.setVisibility(View.VISIBLE);
    }

    private void initPagerAdapter() {
        // The guard keeps the page-change listener from being added more than once.
        if(photoAdapter == null){
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            viewImgVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // position indexes noTakePicMedias, the same list the adapter pages over.
                    showMedia = noTakePicMedias.get(position);
                    ((MainActivity)getActivity()).uiMgr.getCheckTubanDetailMgr().setArrowMSEL(showMedia.getId());
                    ((MainActivity)getActivity()).uiMgr.getCheckTubanDetailMgr().setBottomActionVisiable(false,true);
                    // The first page hides the left arrow and the last page hides the right one.
                    // With a single item, position 0 matches the first branch, so the right arrow
                    // remains visible.
                    if (position == 0) {
                        leftImg.setVisibility(View.GONE);
                        rightImg.setVisibility(View.VISIBLE);
                    }else if(position == noTakePicMedias.size() - 1){
                        rightImg.setVisibility(View.GONE);
                        leftImg.setVisibility(View.VISIBLE);
                    }else{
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

    //添加列表的Recycler
    private void initRecycler() {
        // Four columns; convert sizes each cell to a quarter of the screen width, e.g. 1080 px
        // gives 270 px squares.
        mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mediaAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_media_layout) {
            @Override
            protected void convert(CommonViewHolder holder, final Media media, int position) {
                RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity()) / 4, DensityUtil.getScreenWidth(getActivity()) / 4);
                holder.itemView.setLayoutParams(itemParams);
                ImageView itemImg = (ImageView) holder.getView(R.id.item_img);
                ImageView videoIcon = (ImageView) holder.getView(R.id.video_icon);
                ImageView cloudIcon = (ImageView) holder.getView(R.id.iv_cloud);
                TextView rNameTv = (TextView) holder.getView(R.id.tv_rname);
                TextView dateTV = (TextView) holder.getView(R.id.tv_date);
                TextView configNameTV = (TextView) holder.getView(R.id.config_name);

                // This visibility is replaced further down by the photo-type check, which decides
                // the label's final state.
                if(media.isCloud()){
                    configNameTV.setVisibility(View.VISIBLE);
                }else{
                    configNameTV.setVisibility(View.GONE);
                }
                cloudIcon.setVisibility(View.GONE);
                rNameTv.setVisibility(View.GONE);
                dateTV.setVisibility(View.GONE);

                configNameTV.setTextColor(Color.WHITE);
                configNameTV.setBackgroundColor(getResources().getColor(R.color.blue2));

                String path = "";
                if (TextUtils.isEmpty(media.getDownloadUrl())) {
                    path = media.getServerpath();
                } else {
                    path = media.getDownloadUrl();
                }
                String url = path;
                // Photo paths containing "obs" get a resize query, but the load below strips
                // everything from the first "?". ".../a.jpg" becomes
                // ".../a.jpg?x-image-process=...h_100" and Glide still loads ".../a.jpg"; any
                // query already in the path is dropped too.
                if(media.getType() == Media.TYPE_PHOTO && path.contains("obs")) {
                    url = path + "?x-image-process=image/resize,m_fixed,h_100";
                }
                RequestBuilder<Bitmap> bitmapRequestBuilder;
                // The add tile shows a fixed drawable, while real items use centre-crop with
                // placeholder and error images.
                if (media.equals(takeMedia)) {
                    bitmapRequestBuilder = Glide.with(mContext)
                            .asBitmap()
                            .load(R.drawable.add_new_pic);
                } else {
                    bitmapRequestBuilder = Glide.with(mContext)
                            .asBitmap()
                            .load(url.split("\\?")[0])
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic));
                }
                bitmapRequestBuilder.into(itemImg);

                rNameTv.setText(media.getRname());
                // An empty label for the item's type code hides the badge; any other label shows
                // it.
                if(PhotoTypeDef.photoTypeCodeToStr(media.getTypeType()).equals("")) {
                    configNameTV.setVisibility(View.GONE);
                }else {
                    configNameTV.setVisibility(View.VISIBLE);
                }
                // Pins the type badge to the top-right corner at its natural size with 12sp text.
                RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) configNameTV.getLayoutParams();
                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                configNameTV.setLayoutParams(params);
                configNameTV.setTextSize(12);
                configNameTV.setText(PhotoTypeDef.photoTypeCodeToStr(media.getTypeType()));
                dateTV.setText(TimeUtil.stampToDate(PubDef.VideoAppointment.sdf, StringUtil.getLong(media.getTime())));
                // TYPE_PLANE_VEDIO also gets the play icon, but initDatas passes only photos,
                // videos and the sentinel into the grid.
                if (media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_PLANE_VEDIO/*判断是否为视频类型*/) {
                    videoIcon.setVisibility(View.VISIBLE);
                } else {
                    videoIcon.setVisibility(View.GONE);
                }

                itemImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A real item opens the viewer; the add tile starts the permission and
                        // camera chain instead.
                        if (!media.equals(takeMedia)) {
                            mediasRecycler.setVisibility(View.GONE);
                            showLayout.setVisibility(View.VISIBLE);

                            // Searches noTakePicMedias rather than using the grid position, which
                            // is offset by the sentinel; if nothing matches, position stays 0 and
                            // the pager is not moved.
                            int position = 0;
                            for (int i = 0; i < noTakePicMedias.size(); i++) {
                                if (noTakePicMedias.get(i).equals(media)) {
                                    if (viewImgVp != null) {
                                        position = i;
                                        viewImgVp.setCurrentItem(position);
                                    }
                                    break;
                                }
                            }
                            // Sizes the viewer to the current scroll-layout state before it is
                            // shown.
                            onScrollChange();
                            showMedia = media;
                            // Arrow visibility from the index: first hides left, last hides right.
                            // With a single item, position 0 is both, so the nested check hides
                            // both arrows.
                            if (position == 0) {
                                leftImg.setVisibility(View.GONE);
                                rightImg.setVisibility(View.VISIBLE);
                            }
                            if (position == noTakePicMedias.size() - 1) {
                                leftImg.setVisibility(View.VISIBLE);
                                rightImg.setVisibility(View.GONE);
                                if(position == 0) {
                                    leftImg.setVisibility(View.GONE);
                                }
                            }
                            // Like the grid, downloadUrl is preferred and serverpath is the
                            // fallback.
                            String showUrl = TextUtils.isEmpty(media.getDownloadUrl()) ? media.getServerpath() : media.getDownloadUrl();
                            // As in the grid, the h_200 query is removed again by the split before
                            // loading, so showImg receives the bare path.
                            if(media.getType() == Media.TYPE_PHOTO && showUrl.contains("obs")) {
                                showUrl = showUrl + "?x-image-process=image/resize,m_fixed,h_200";

                            }
                            Glide.with(getActivity()).asBitmap().load(showUrl.split("\\?")[0]).apply(new RequestOptions().placeholder(R.drawable.default_pic).error(R.drawable.error_pic)).into(showImg);
                            ((MainActivity)getActivity()).uiMgr.getCheckTubanDetailMgr().setArrowMSEL(media.getId());
                            ((MainActivity)getActivity()).uiMgr.getCheckTubanDetailMgr().setBottomActionVisiable(false,true);
                            ((MainActivity)getActivity()).uiMgr.getCheckTubanDetailMgr().setSnapSaveBtVisiable(false);
                        } else {
                            // Reached only for the sentinel tile.
                            takeMedias();
                        }
                    }
                });

            }
        };
        mediaAdapter.setItems(medias);
        mediasRecycler.setAdapter(mediaAdapter);
    }

    /**
     * Relays results broadcast with "request_code" and "result_code" extras into onActivityResult.
     * -9876 marks a missing extra, and such broadcasts are ignored.
     */
    class ActivityResultReceiver extends BroadcastReceiver {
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

    /**
     * Binds the views once per created view; every later method depends on these fields being set.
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
            public void onClick(View v) {
                // indexOf relies on Media.equals, and the guard steps back only when the shown
                // item is not the first.
                int indexOfShowImg = noTakePicMedias.indexOf(showMedia);
                if (indexOfShowImg != 0 && indexOfShowImg < noTakePicMedias.size()) {
                    ((MainActivity)getActivity()).uiMgr.getCheckTubanDetailMgr().setArrowMSEL("");
                    ((MainActivity)getActivity()).uiMgr.getCheckTubanDetailMgr().setSnapSaveBtVisiable(true);
                    showMedia = noTakePicMedias.get(indexOfShowImg - 1);
                    indexOfShowImg = noTakePicMedias.indexOf(showMedia);
                    // 设置当前页
                    viewImgVp.setCurrentItem(indexOfShowImg);
                }
            }
        });

        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int indexOfShowImg = noTakePicMedias.indexOf(showMedia);
                // Moves forward only when the shown item is in the list and is not the last one.
                if (indexOfShowImg != noTakePicMedias.size() - 1 && indexOfShowImg >= 0) {
                    ((MainActivity)getActivity()).uiMgr.getCheckTubanDetailMgr().setArrowMSEL("");
                    ((MainActivity)getActivity()).uiMgr.getCheckTubanDetailMgr().setSnapSaveBtVisiable(true);
                    showMedia = noTakePicMedias.get(indexOfShowImg + 1);
                    indexOfShowImg = noTakePicMedias.indexOf(showMedia);
                    // 设置当前页
                    viewImgVp.setCurrentItem(indexOfShowImg);
                }
            }
        });

    }

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so it lives as long as the
     * view.
     */
    private void registOnActivityResultReceiver() {
        activityResultReceiver = new CheckOnlinePhotoFragment.ActivityResultReceiver();
        getActivity().registerReceiver(activityResultReceiver, new IntentFilter("com.leader.activity_for_result"));
    }


    /**
     * The chain runs from this camera-annotated method to the audio-annotated getAudioPermission,
     * which launches the camera.
     */
    @Permission(requestCode = 122, value = Manifest.permission.CAMERA)
    private void takeMedias() {
        getAudioPermission();
    }

    @Override
    public boolean checkChange() {
        return haveChange;
    }

    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission() {
        // Opens the camera in photo mode with an empty gallery id and zero drone count, saving
        // into the task config directory.
        Intent intent = new Intent(getActivity(), SelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", "");
        intent.putExtra("map_type", ((MainActivity)getActivity()).getCurMapType());
        intent.putExtra("drone_num", 0);
        intent.putExtra("request_code", TAKE_MEDIO);
        startActivityForResult(intent, TAKE_MEDIO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only marks haveChange; the grid is not reloaded here, so callers must use refreshData to
        // show new items.
        if (requestCode == SHOW_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    boolean isDel = data.getBooleanExtra("isDel", false);
                    if (isDel) {
                        haveChange = true;
                        onDelPhotoClick();
                    }
                }
            }
        }else if (requestCode == TAKE_MEDIO) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // isAdd defaults to true, so an OK result without that extra still counts as a
                    // change.
                    boolean isadd = data.getBooleanExtra("isAdd",true);
                    if(isadd){
                        haveChange = true;
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPhotoClick() {
        // Returns from the viewer to the grid and clears the manager's selected id.
        mediasRecycler.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);
        ((MainActivity)getActivity()).uiMgr.getCheckTubanDetailMgr().setArrowMSEL("");
        ((MainActivity)getActivity()).uiMgr.getCheckTubanDetailMgr().setSnapSaveBtVisiable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and keeps the activity as mContext, which the adapters use for Glide
        // and inflation.
        rootView = inflater.inflate(R.layout.fragment_check_real_photo, container, false);
        mContext = getActivity();
        // Registered before the views are built, so relayed results can arrive as soon as the view
        // exists.
        registOnActivityResultReceiver();
        initView();
        initRecycler();
        initPagerAdapter();
        initDatas();
        return rootView;
    }

    @Override
    public void onDelPhotoClick() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (activityResultReceiver != null) {
            // Matches the registration made in onCreateView.
            getActivity().unregisterReceiver(activityResultReceiver);
        }
    }

    @Override
    public void onSavePhotoClick() {
        saveOrgImg();
    }
    /**
     * Requires an online login and a network connection, and shows a toast and returns if either
     * is missing. The download runs off the UI thread and the result toast is posted back to the
     * UI thread.
     */
    private void saveOrgImg(){
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // The file is named from the current millis plus an extension chosen by type.
                // Video gives .mp4, audio gives .mp3 and any other type falls back to .jpg, e.g.
                // 1234567890123.mp4.
                String saveFolderPath = FileUtil.getRootPath() + File.separator +getResources().getString(R.string.app_name) + "_媒体";
                String type = ".jpg";
                switch (showMedia.getType()){
                    case Media.TYPE_VIDEO:
                        type = ".mp4";
                        break;
                    case Media.TYPE_AUDIO:
                        type = ".mp3";
                        break;
                }
                String saveFileName = System.currentTimeMillis() + type;
                // Downloads from serverpath, not downloadUrl; the shared error buffer collects any
                // message and is appended to the toast.
                final boolean bDown = mApp.getSurveyLogic().downloadFile(showMedia.getServerpath(), saveFileName, saveFolderPath, error);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsgInCenterLong(mContext,(bDown? "已保存到文件夹 /"+getResources().getString(R.string.app_name)+"_媒体/" : "下载失败！") + error.toString());
                    }
                });
            }
        });
    }
    /**
     * CLOSED lets the viewer fill its parent. OPENED sets its height to exitOffset minus
     * maxOffset, e.g. 1500 - 300 = 1200 px. Any other status leaves the size unchanged.
     */
    @Override
    public void onScrollChange() {
        RelativeLayout.LayoutParams params;
        if (scrollLayout != null && showLayout != null) {
            if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
                params = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                params.width =RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                showLayout.setLayoutParams(params);
            } else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
                params = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                params.width =RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = scrollLayout.exitOffset - scrollLayout.maxOffset;
                showLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * Rebuilds both lists and the pager adapter from onlineMediaList, which this class fills only
     * in the constructor.
     */
    public void refreshData() {
        initDatas();
    }

    @Override
    public void resetChange() {
        haveChange = false;
    }
    // 适配类
    class PhotoPagerAdapter extends PagerAdapter {

        private List<Media> photos;

        public PhotoPagerAdapter(List<Media> photos) {
            super();
            this.photos = photos;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View childrenView;
            Media oriPhotoBean = photos.get(position);
            // A photo page loads its URL with the query stripped and shows the cloud icon only for
            // cloud items.
            if(oriPhotoBean.getType()==Media.TYPE_PHOTO) {
                childrenView = LayoutInflater.from(mContext).inflate(R.layout.item_pager_type_photo_layout, null);
                PhotoView photoView = (PhotoView) childrenView.findViewById(R.id.photo_view);
                TextView saveImg = (TextView) childrenView.findViewById(R.id.save_img);
                ImageView photoCloudIv = childrenView.findViewById(R.id.iv_photo_cloud);
                if(oriPhotoBean.isCloud()){
                    photoCloudIv.setVisibility(View.VISIBLE);
                }else{
                    photoCloudIv.setVisibility(View.GONE);
                }
                String showUrl = "";
                if (TextUtils.isEmpty(oriPhotoBean.getDownloadUrl())) {
                    showUrl = oriPhotoBean.getServerpath();
                } else {
                    showUrl = oriPhotoBean.getDownloadUrl();
                }
                saveImg.setVisibility(View.GONE);

                // 加载图片
                Glide.with(getActivity()).load(showUrl.split("\\?")[0]).apply(new RequestOptions().placeholder(R.drawable.default_pic).error(R.drawable.error_pic)).into(photoView);

                container.addView(childrenView);
            }else if(oriPhotoBean.getType()==Media.TYPE_VIDEO) {
                childrenView = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                NiceVideoPlayer niceVideoPlayer = childrenView.findViewById(R.id.nice_video_player);
                TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                controller.setTitle("视频");
                controller.setLenght(oriPhotoBean.getTimeLength());
                String videoId = oriPhotoBean.getId();
                controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                    @Override
                    public void progress(int dt) {
                        // Neighbouring pages are built as well, so progress is forwarded only
                        // while the viewer is visible and this page is the current one.
                        if(showLayout.getVisibility()!= View.GONE && viewImgVp.getCurrentItem()==position) {
                            ((MainActivity) getActivity()).uiMgr.getCheckTubanDetailMgr().updateVideoMSEL(videoId, dt);
                        }
                    }
                });
                String showUrl = "";
                if (TextUtils.isEmpty(oriPhotoBean.getDownloadUrl())) {
                    showUrl = oriPhotoBean.getServerpath();
                } else {
                    showUrl = oriPhotoBean.getDownloadUrl();
                }
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.default_pic);//加载成功之前占位图
                Glide.with(getActivity()).load(showUrl.split("\\?")[0]).apply(options).into(controller.imageView());

                niceVideoPlayer.setController(controller);

                niceVideoPlayer.setUp(mApp,showUrl,null);
                container.addView(childrenView);

            }else {
                // No page is added for other types, which noTakePicMedias does not contain.
                childrenView = null;
            }

            // 返回图片
            return childrenView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return photos == null ? 0 : photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's view is itself the key object returned by instantiateItem.
            return view == object;
        }

    }
}
