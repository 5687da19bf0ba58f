/*
 * Shows the photos, videos, drone results and cloud media attached to one task record as a
 * four-column grid, with a full-screen pager for previewing them. The constructor and setTuban
 * copy the record's key fields into tuBanKeyValue. initDatas then fills the grid list medias and
 * the pager list noTakePicMedias, either from the online list or from the local dataManager, and
 * adds placeholder tiles. A background pass syncs drone results through setFlyResults and appends
 * them on the UI thread. Grid clicks lead to the camera or picker, the 3D download and unzip
 * chain, the cloud toggle or the preview. Results come back through onActivityResult, called
 * directly or through a broadcast receiver, and showMedia tracks the item in the preview.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.recycler.CommonViewHolder;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.camera.ConfigTaskSelfCameraActivity;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoMediaConfig;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.GroupMediaConfig;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.bean.FlyResult;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.help.QuestionPicSourceDialog;
import com.garralin.cloudquery_leader.net.download.DownloadListener;
import com.garralin.cloudquery_leader.net.download.DownloadManager;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_leader.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_leader.nicevideoplayer.VideoPlayProgressListener;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.IUnZipProgress;
import com.garralin.cloudquery_leader.util.ImgCompressUtil;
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
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

/**
 * Extends BasePhotoFragment. The host drives it through the overridden hooks checkChange,
 * resetChange, onScrollChange and the delete, back and save photo clicks, and all of these work on
 * the shared medias, noTakePicMedias and showMedia state.
 */
public class ConfigGzlqPhotoFragment extends BasePhotoFragment {

    private View rootView;
    private RecyclerView mediasRecycler;
    private CommonAdapter mediaAdapter;
    private RelativeLayout showLayout;
    private PhotoView showImg;
    private ImageView rightImg;
    private ImageView leftImg;
    private ViewPagerFix viewImgVp;
    private Context mContext;
    private static final int SIZE10M = 10485760;
    /**
     * Request codes that onActivityResult switches on. TAKE_MEDIO is also put into the camera
     * intent as the request_code extra, so a result can also arrive through
     * ActivityResultReceiver.
     */
    private static final int TAKE_MEDIO = 10003;
    private static final int SHOW_VIDEO = 10004;
    /**
     * Shared formatter that turns a cloud media timestamp into a day string for the grid tile.
     * Only convert uses it, on the UI thread.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Task field names read from the record. The first five are copied into tuBanKeyValue.
     * F_SFYDJZL is never stored; it only turns hasZs on when its value prints as "1".
     */
    private static final String F_ID = "f_id";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_SFYDJZL = "f_sfydjzl";
    private static final String F_REQUESTID = "f_requestId";
    private static final String F_STATUS = "f_status";

    /**
     * Lets results be delivered as broadcasts on the "com.leader.activity_for_result" action, as
     * well as through the normal activity result path. Both codes must be present as int extras
     * before it forwards them.
     */
    class ActivityResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -9876 is the default returned when an extra is absent. A broadcast missing either
            // code is therefore dropped instead of being routed to a wrong case.
            int request_code = intent.getIntExtra("request_code", -9876);
            int result_code = intent.getIntExtra("result_code", -9876);
            if (request_code != -9876 && result_code != -9876) {
                ConfigGzlqPhotoFragment.this.onActivityResult(request_code, result_code, intent);
            }
        }
    }

    private ActivityResultReceiver activityResultReceiver;

    /**
     * Called once per onCreateView and paired with the unregister in onDestroyView.
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within the app.
     */
    private void registOnActivityResultReceiver() {
        activityResultReceiver = new ActivityResultReceiver();
        ContextCompat.registerReceiver(getActivity(), activityResultReceiver, new IntentFilter("com.leader.activity_for_result"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The framework needs a no-argument constructor when it recreates a fragment. On this path
     * tuban stays null, so initDatas loads nothing.
     */
    public ConfigGzlqPhotoFragment() {
    }

    /**
     * The record's task definition. Its flags isUseNewDetail, f_pic_isdefault, f_pic_config and
     * f_remark choose between detail managers, tile layouts and the cloud tile.
     */
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban tuban;
    /**
     * Backing list of the grid. initRecycler hands this same instance to mediaAdapter, so every
     * add or remove here shows up after notifyDataSetChanged, and it must only be changed on the
     * UI thread.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * Key fields of the current record by field name. F_ID serves as the gallery id in every
     * database query, file path and intent, and F_SHAPE1 or F_SHAPE provides the geometry.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private SurveyApp mApp;
    /**
     * The item currently shown in the preview. The arrows and page listener update it, while
     * delete, save and download-original read it; it is null again after a delete.
     */
    private Media showMedia;

    private ScrollLayout scrollLayout;
    private PhotoPagerAdapter photoAdapter;
    /**
     * Placeholder tiles with fixed icons. The adapter recognises them with equals and routes their
     * clicks to the camera, the after-work camera or the drone launcher instead of the preview.
     */
    private Media takeMedia = new Media(), takeMediaAfter = new Media(), takeMediaPlane = new Media();
    /**
     * Photo-only subset of the loaded media. It is rebuilt in initDatas and trimmed in the delete
     * path.
     */
    private List<Media> photos = new ArrayList<>();
    private ProgressDialog mProgress;

    /**
     * Set when a photo is added, picked or deleted. The host reads it with checkChange and clears
     * it with resetChange.
     */
    private boolean haveChange;
    /**
     * Folder for picked gallery images, built from the record's F_ID in the constructor.
     */
    private String saveDir;
    /**
     * When true, config entries whose typetype is 2 also get a tile; otherwise initDatas skips
     * them.
     */
    private boolean hasZs;

    private final int REQUEST_PICK_IMAGE = 2;
    private static final int PHOTO_CODE = 111; // 图库选择
    /**
     * Typetype of the config tile that opened the picker. select sets it, and the PHOTO_CODE
     * result uses it both to tag new photos and to look up the per-type limit.
     */
    private int mTypetype;
    /**
     * Config entries by id. initDatas fills it, and the adapter uses it to draw config tiles and
     * the coloured type badges.
     */
    private Map<String, AutoMediaConfig> mediaConfigMap = new Hashtable<>();

    //无人机数据
    private List<Media> noTakePicMedias = new ArrayList<>();
    private Media mediaFlyResult = new Media();
    /**
     * Media built from the latest drone results by setFlyResults. Its size is passed to the camera
     * as drone_num.
     */
    private List<Media> mediaFlyResults = new ArrayList<>();
    /**
     * Read-only mode. Media come from onlineMedias and urls from download urls, while
     * placeholders, drone sync and the cloud toggle are all skipped.
     */
    private boolean mIsOnlinePreview;
    private List<Media> onlineMedias = new ArrayList<>();
    /**
     * The tile that shows or hides cloud media. Every load path keeps it as the last grid entry,
     * because zoomCloudMedia inserts cloud items at medias.size() - 1.
     */
    private Media zoomCloudMedia = new Media();
    /**
     * Cloud media fetched from the server, kept as a cache between toggles. showCloud tells
     * whether they are currently in the grid and pager.
     */
    private List<Media> cloudMedias = new ArrayList<>();
    private boolean showCloud = false;

    private ConfigTaskDataManager dataManager;
    /**
     * Collects error text from the data manager and network calls. The failure toasts display its
     * content.
     */
    private StringBuffer error = new StringBuffer();

    /**
     * Reloads right away. It must run after onCreateView, because initDatas notifies mediaAdapter
     * and sets a new pager adapter.
     */
    public void setHasZs(boolean hasZs) {
        this.hasZs = hasZs;
        initDatas();
    }

    @Override
    public boolean checkChange() {
        return haveChange;
    }

    @Override
    public void resetChange() {
        haveChange = false;
    }

    private String dbPath;

    /**
     * True only when the group helper for this database and table exists and reports that its
     * group exists.
     */
    private boolean checkGroup() {
        ConfigTaskGroupHelper configTaskGroupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(dbPath, taskInfo.f_tablename);
        return configTaskGroupHelper != null && configTaskGroupHelper.checkGroupExist();
    }


    /**
     * Binds the fragment to one record and builds the data manager for its table and fields. All
     * values except F_STATUS are cast straight to String, so those fields must hold strings or a
     * ClassCastException follows.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigGzlqPhotoFragment(SurveyApp app, ScrollLayout scrollLayout, ConfigTaskInfo task, ConfigTaskTuban configTaskTuban, String dbPath, boolean isOnlinePreview, List<Media> medias) {
        this.mApp = app;
        this.taskInfo = task;
        this.tuban = configTaskTuban;
        this.onlineMedias = medias;
        this.dbPath = dbPath;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), dbPath, task.f_tablename, configTaskTuban.getTaskFields());

        List<TaskField> tfs = configTaskTuban.getTaskFields();
        tuBanKeyValue.clear();
        // A field with a null value is stored as a null entry, not skipped. F_SFYDJZL can only set
        // hasZs to true, so an earlier true from setHasZs survives.
        for (TaskField f : tfs) {
            if (f.f_fieldname.equals(F_ID)) {
                tuBanKeyValue.put(F_ID, f.getValue() != null ? (String) f.getValue() : null);
            } else if (f.f_fieldname.equals(F_SHAPE)) {
                tuBanKeyValue.put(F_SHAPE, f.getValue() != null ? (String) f.getValue() : null);
            } else if (f.f_fieldname.equals(F_SHAPE1)) {
                tuBanKeyValue.put(F_SHAPE1, f.getValue() != null ? (String) f.getValue() : null);
            } else if (f.f_fieldname.equals(F_STATUS)) {
                tuBanKeyValue.put(F_STATUS, f.getValue() != null ? String.valueOf(f.getValue()) : null);
            } else if (f.f_fieldname.equals(F_REQUESTID)) {
                tuBanKeyValue.put(F_REQUESTID, f.getValue() != null ? (String) f.getValue() : null);
            } else if (f.f_fieldname.equals(F_SFYDJZL)) {
                if ("1".equals(String.valueOf(f.getValue()))) {
                    hasZs = true;
                }
            }
        }
        this.scrollLayout = scrollLayout;
        mIsOnlinePreview = isOnlinePreview;
        // Picked images for this record are copied into media/<F_ID> under the config task path,
        // so F_ID has to be in the map before this line runs.
        saveDir = SurveyApp.CONFIG_TASK_PATH + File.separator + "media" + File.separator + tuBanKeyValue.get(F_ID);
    }


    /**
     * Same field extraction as the constructor, for switching to another record. It rebuilds
     * neither saveDir nor dataManager and does not reload the view; callers refresh through
     * setHasZs. hasZs is only ever raised here, never cleared.
     */
    public void setTuban(ConfigTaskTuban configTaskTuban) {
        this.tuban = configTaskTuban;
        List<TaskField> tfs = configTaskTuban.getTaskFields();
        tuBanKeyValue.clear();
        for (TaskField f : tfs) {
            if (f.f_fieldname.equals(F_ID)) {
                tuBanKeyValue.put(F_ID, f.getValue() != null ? (String) f.getValue() : null);
            } else if (f.f_fieldname.equals(F_SHAPE)) {
                tuBanKeyValue.put(F_SHAPE, f.getValue() != null ? (String) f.getValue() : null);
            } else if (f.f_fieldname.equals(F_SHAPE1)) {
                tuBanKeyValue.put(F_SHAPE1, f.getValue() != null ? (String) f.getValue() : null);
            } else if (f.f_fieldname.equals(F_STATUS)) {
                tuBanKeyValue.put(F_STATUS, f.getValue() != null ? String.valueOf(f.getValue()) : null);
            } else if (f.f_fieldname.equals(F_REQUESTID)) {
                tuBanKeyValue.put(F_REQUESTID, f.getValue() != null ? (String) f.getValue() : null);
            } else if (f.f_fieldname.equals(F_SFYDJZL)) {
                if ("1".equals(String.valueOf(f.getValue()))) {
                    hasZs = true;
                }
            }
        }

    }

    /**
     * The order matters: initDatas calls notifyDataSetChanged on mediaAdapter and sets an adapter
     * on viewImgVp, so the views, recycler and pager must exist first. mContext must also be set
     * before any toast or dialog.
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

    private void initView() {
        mediasRecycler = rootView.findViewById(R.id.medies_recycler);
        showLayout = rootView.findViewById(R.id.show_layout);
        showImg = rootView.findViewById(R.id.show_img);
        showImg.setEnabled(true);
        leftImg = rootView.findViewById(R.id.left_img);
        rightImg = rootView.findViewById(R.id.right_img);
        viewImgVp = rootView.findViewById(R.id.view_img_vp);
        viewImgVp.setSlide(false);

        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // indexOf returns -1 when showMedia is null or not in the pager list, and the
                // index > 0 test then ignores the click. For example, at index 2 of 5 it moves to
                // index 1.
                int index = noTakePicMedias.indexOf(showMedia);
                if (index > 0 && index < noTakePicMedias.size()) {
                    showMedia = noTakePicMedias.get(index - 1);
                    int currentIndex = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(currentIndex);
                    // Bottom actions depend on the item. Drone stills and drone videos get (false,
                    // false). Cloud items enable the first action only when the logged-in rname
                    // from preferences matches the uploader's rname. Local items get (true, true).
                    // isUseNewDetail picks which detail manager receives the call.
                    if(taskInfo.isUseNewDetail()){
                        if(showMedia.getType()!=Media.TYPE_2DFLY&&showMedia.getType()!=Media.TYPE_PLANE_VEDIO) {
                            if (showMedia.isCloud()) {
                                String name = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(name.equals(showMedia.getRname()), false);
                            } else {
                                ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(true, true);
                            }
                        }else{
                            ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(false,false);
                        }
                    }else{
                        if(showMedia.getType()!=Media.TYPE_2DFLY&&showMedia.getType()!=Media.TYPE_PLANE_VEDIO) {
                            if (showMedia.isCloud()) {
                                String name = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(name.equals(showMedia.getRname()), false);
                            } else {
                                ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(true, true);
                            }
                        }else{
                            ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(false,false);
                        }
                    }
                }
            }
        });
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = noTakePicMedias.indexOf(showMedia);
                // Moves forward unless the item is already last or missing (index -1). For
                // example, at index 3 of 5 it moves to index 4, and at index 4 nothing happens.
                if (index != noTakePicMedias.size() - 1 && index >= 0) {
                    showMedia = noTakePicMedias.get(index + 1);
                    int currentIndex = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(currentIndex);
                    if(taskInfo.isUseNewDetail()){
                        if(showMedia.getType()!=Media.TYPE_2DFLY&&showMedia.getType()!=Media.TYPE_PLANE_VEDIO) {
                            if (showMedia.isCloud()) {
                                String name = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(name.equals(showMedia.getRname()), false);
                            } else {
                                ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(true, true);
                            }
                        }else{
                            ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(false,false);
                        }
                    }else{
                        if(showMedia.getType()!=Media.TYPE_2DFLY&&showMedia.getType()!=Media.TYPE_PLANE_VEDIO) {
                            if (showMedia.isCloud()) {
                                String name = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(name.equals(showMedia.getRname()), false);
                            } else {
                                ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(true, true);
                            }
                        }else{
                            ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(false,false);
                        }
                    }
                }
            }
        });
    }

    private void initRecycler() {
        // Four columns. convert sizes each tile to a quarter of the screen width so tiles stay
        // square.
        mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mediaAdapter = new AutoUiMediaAdapter(getActivity(), Media.class, R.layout.item_media_layout);
        mediaAdapter.setItems(medias);

        mediasRecycler.setAdapter(mediaAdapter);
    }

    /**
     * Pager over the preview list. It keeps the list reference it was given, so changes to
     * noTakePicMedias appear after notifyDataSetChanged.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        private List<Media> photos;


        public PhotoPagerAdapter(List<Media> photos) {
            this.photos = photos;
        }

        @Override
        public int getCount() {
            return photos == null ? 0 : photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page view itself is the key returned by instantiateItem, so identity comparison
            // is enough.
            return view == o;
        }

        /**
         * Builds one page by media type: photos get an image layout, drone stills get a PhotoView,
         * and the two video types get a player. Any other type returns null without adding a view.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Media photo = photos.get(position);
            View view = null;
            if (photo.getType() == Media.TYPE_PHOTO) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_pager_type_photo_layout, null);
                ImageView imageView = view.findViewById(R.id.photo_view);

                TextView save_img = view.findViewById(R.id.save_img);
                // Url precedence for photos: online preview uses the download url; cloud photos
                // use the download url, else the server path; local photos use the local path,
                // else the server path.
                String url = "";
                ImageView iv_cloud = view.findViewById(R.id.iv_photo_cloud);
                if (photo.isCloud()) {
                    iv_cloud.setVisibility(View.VISIBLE);
                } else {
                    iv_cloud.setVisibility(View.GONE);

                }

                if (mIsOnlinePreview) {
                    url = photo.getDownloadUrl();
                    if (url.contains("obs")) {
                        // For urls containing "obs", an image-process query is appended that asks
                        // for a resized copy with a fixed height of 200.
                        url += "?x-image-process=image/resize,m_fixed,h_200";
                    }
                    save_img.setVisibility(View.GONE);
                } else {
                    if (photo.isCloud()) {
                        if (TextUtils.isEmpty(photo.getDownloadUrl())) {
                            url = photo.getServerpath();
                        } else {
                            url = photo.getDownloadUrl();
                        }
                        save_img.setVisibility(View.GONE);
                    } else {
                        if (TextUtils.isEmpty(photo.getLocalPath())) {
                            url = photo.getServerpath();
                            if (url.contains("obs")) {
                                url += "?x-image-process=image/resize,m_fixed,h_200";
                            }
                            // Only a local photo that has no local file shows the button. Its
                            // label carries the size from getMediaSize followed by K, and tapping
                            // it calls saveOrgImg to download the original.
                            save_img.setVisibility(View.VISIBLE);
                            save_img.setText("查看原图（" + photo.getMediaSize() + "K）");
                        } else {
                            url = photo.getLocalPath();
                            save_img.setVisibility(View.GONE);
                        }
                    }
                }
                save_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveOrgImg(v);
                    }
                });
                Glide.with(getActivity())
                        .load(url)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.default_pic_with_tips)
                                .error(R.drawable.error_pic))
                        .into(imageView);
            } else if(photo.getType() == Media.TYPE_2DFLY){
                view = new PhotoView(mContext);
                // str stays null when the drone still has no view url.
                String str = null;
                if (!TextUtils.isEmpty(photo.getFlyViewUrl())) {
                    str = photo.getFlyViewUrl();
                }
                Glide.with(getActivity())
                        .load(str)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.default_pic_with_tips)
                                .error(R.drawable.error_pic))
                        .into((PhotoView) view);
            } else {
                NiceVideoPlayer videoPlayer = null;
                TxVideoPlayerController controller = null;
                String url = "";

                switch (photo.getType()) {
                    case Media.TYPE_VIDEO:
                        view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                        videoPlayer = view.findViewById(R.id.nice_video_player);
                        controller = new TxVideoPlayerController(getActivity());
                        controller.setTitle("视频");
                        controller.setLenght(photo.getTimeLength());
                        String finalMediaId = photo.getId();
                        controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                            @Override
                            public void progress(int p) {
                                // Progress is forwarded only while the preview is open and this
                                // page is the current one, so players on neighbouring pages do not
                                // move the detail panel's marker.
                                if (showLayout.getVisibility() != View.GONE) {
                                    if (ConfigGzlqPhotoFragment.this.viewImgVp.getCurrentItem() == position) {
                                        if(taskInfo.isUseNewDetail()){
                                            ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().updateVideoMSEL(finalMediaId, p);
                                        }else{
                                            ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanDetailMgr().updateVideoMSEL(finalMediaId, p);
                                        }
                                    }
                                }
                            }
                        });
                        // Same precedence as for photos but without the resize query: cloud videos
                        // prefer the download url, local videos the local path, and both fall back
                        // to the server path.
                        if (!mIsOnlinePreview) {
                            if (photo.isCloud()) {
                                if (!TextUtils.isEmpty(photo.getDownloadUrl())) {
                                    url = photo.getDownloadUrl();
                                } else {
                                    url = photo.getServerpath();
                                }
                            } else {
                                if (!TextUtils.isEmpty(photo.getLocalPath())) {
                                    url = photo.getLocalPath();
                                } else {
                                    url = photo.getServerpath();
                                }
                            }
                        } else {
                            url = photo.getDownloadUrl();
                        }
                        // The same url serves as the cover image loaded into the controller and as
                        // the stream handed to the player.
                        Glide.with(getActivity()).load(url)
                                .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips))
                                .into(controller.imageView());
                        videoPlayer.setController(controller);
                        videoPlayer.setUp(mApp, url, null);
                        break;
                    case Media.TYPE_PLANE_VEDIO:
                        view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                        videoPlayer = view.findViewById(R.id.nice_video_player);
                        controller = new TxVideoPlayerController(getActivity());
                        videoPlayer.setPlayerType(111);
                        controller.setTitle("视频");
                        controller.setLenght(photo.getTimeLength());
                        String finalMediaId_1 = photo.getId();
                        controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                            @Override
                            public void progress(int p) {
                                if (showLayout.getVisibility() != View.GONE) {
                                    if (ConfigGzlqPhotoFragment.this.viewImgVp.getCurrentItem() == position) {
                                        if(taskInfo.isUseNewDetail()){
                                            ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().updateVideoMSEL(finalMediaId_1, p);
                                        }else{
                                            ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanDetailMgr().updateVideoMSEL(finalMediaId_1, p);
                                        }
                                    }
                                }
                            }
                        });
                        // Drone videos have no local copy; the fly view url is used both as the
                        // cover and as the source.
                        url = photo.getFlyViewUrl();
                        Glide.with(getActivity()).load(url)
                                .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips))
                                .into(controller.imageView());
                        videoPlayer.setController(controller);
                        videoPlayer.setUp(mApp, url, null);
                        break;
                    default:
                        return null;
                }
            }

            // The returned view is also the key that isViewFromObject compares against.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Creates the adapter and page listener only once. initDatas later swaps in new adapters, but
     * this listener stays attached to viewImgVp and keeps reading noTakePicMedias by index.
     */
    private void initPagerAdapter() {
        if (photoAdapter == null) {
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            viewImgVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Keeps showMedia in step with swipes and tells the detail manager which media
                    // to highlight.
                    showMedia = noTakePicMedias.get(i);
                    Log.i("haha", "onPageSelected: " + showMedia.getId());
                    if (taskInfo.isUseNewDetail()) {
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setArrowMSEL(showMedia.getId());
                        // Unlike the arrow handlers, this check hides the actions only for
                        // TYPE_2DFLY; drone videos follow the cloud or local rule.
                        if (showMedia.getType() == Media.TYPE_2DFLY) {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(false, false);
                        } else {
                            if (showMedia.isCloud()) {
                                String name = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(name.equals(showMedia.getRname()), false);
                            } else {
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(true, true);
                            }
                        }
                    } else {
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setArrowMSEL(showMedia.getId());
                        if (showMedia.getType() == Media.TYPE_2DFLY) {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(false, false);
                        } else {
                            if (showMedia.isCloud()) {
                                String name = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(name.equals(showMedia.getRname()), false);
                            } else {
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(true, true);
                            }
                        }
                    }
                    // Hides the arrow that has nowhere to go. With 5 pages: page 0 shows only the
                    // right arrow, page 4 only the left, and page 2 both.
                    if (i == 0) {
                        leftImg.setVisibility(View.GONE);
                        rightImg.setVisibility(View.VISIBLE);
                    } else if (i == noTakePicMedias.size() - 1) {
                        rightImg.setVisibility(View.GONE);
                        leftImg.setVisibility(View.VISIBLE);
                    } else {
                        leftImg.setVisibility(View.VISIBLE);
                        rightImg.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }
    }

    /**
     * Rebuilds the grid and pager from scratch. It does nothing while tuban is null. The three
     * lists are cleared and refilled synchronously, and drone data is appended later from a
     * background thread.
     */
    private void initDatas() {
        if (tuban != null) {
            medias.clear();
            noTakePicMedias.clear();
            photos.clear();
            if (mIsOnlinePreview) {
                // Online preview keeps only photos and videos, and only photos also go into the
                // photos list.
                if (CollectionUtil.isNotEmpty(onlineMedias)) {
                    for (Media m : onlineMedias) {
                        if (m.getType() == Media.TYPE_PHOTO || m.getType() == Media.TYPE_VIDEO) {
                            medias.add(m);
                            noTakePicMedias.add(m);
                            if (m.getType() == Media.TYPE_PHOTO) {
                                photos.add(m);
                            }
                        }
                    }
                }
            } else {
                // Loads every stored row whose gallery id is this record's F_ID, newest first.
                String[] selectKeys = {
                        tuBanKeyValue.get(F_ID),
                };
                List<Media> medias = dataManager.selectMedias("f_galleryid=?", selectKeys,
                        "order by f_time desc", null, error);
                // A null result means the query failed; the collected error text is shown and the
                // grid stays empty apart from placeholders.
                if (medias == null) {
                    ToastUtil.showMsg(mContext, error.toString());
                }
                if (medias != null) {
                    for (Media media : medias) {
                        if (media.getType() == Media.TYPE_PHOTO || media.getType() == Media.TYPE_VIDEO) {
                            this.medias.add(media);
                            noTakePicMedias.add(media);
                            if (media.getType() == Media.TYPE_PHOTO) {
                                photos.add(media);
                            }
                        }
                    }
                }
            }

            // f_pic_isdefault == 0 replaces the single take-photo tile with one tile per config
            // entry.
            if(!mIsOnlinePreview){
                if (taskInfo.f_pic_isdefault == 0) {
                    List<AutoMediaConfig> mediaConfigs;
                    // f_pic_config is either a JSON object wrapping the list in GroupMediaConfig
                    // or a bare JSON array of entries, told apart by a leading "{".
                    if(taskInfo.f_pic_config.startsWith("{")) {
                        GroupMediaConfig checkResultConfig = JSON.parseObject(taskInfo.f_pic_config, GroupMediaConfig.class);
                        mediaConfigs = checkResultConfig.getConfig();
                    }else{
                        mediaConfigs = JSON.parseArray(taskInfo.f_pic_config, AutoMediaConfig.class);
                    }
                    if (CollectionUtil.isNotEmpty(mediaConfigs)) {
                        for (AutoMediaConfig config : mediaConfigs) {
                            if (hasZs || config.getTypetype() != 2) {
                                Media media = new Media();
                                media.setId(config.getId());
                                mediaConfigMap.put(config.getId(), config);
                                // Each tile is inserted at index 0, so the config order ends up
                                // reversed. For example, entries A, B, C appear as C, B, A ahead
                                // of the media. put replaces an entry with the same id, so reloads
                                // do not duplicate map entries.
                                medias.add(0, media);
                            }
                        }
                    }
                } else {
                    // In the default layout the take-photo tile goes first. The cloud tile goes
                    // last unless f_remark is "dcwy". In the config branch, the cloud tile is only
                    // added later by the background pass.
                    medias.add(0, takeMedia);
                    if (!"dcwy".equals(taskInfo.f_remark)) {
                        medias.add(zoomCloudMedia);
                    }
                }
            }
            mediaAdapter.notifyDataSetChanged();
            // A fresh adapter makes the pager drop pages built for the previous list contents.
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            if (!mIsOnlinePreview) {
                // Drone sync runs off the UI thread. Grid and pager changes are posted back with
                // runOnUiThread because both lists back live adapters.
                ThreadUtil.runOnSubThreadC(new Runnable() {

                    @Override
                    public void run() {
                        String tbId = tuBanKeyValue.get(F_ID);
                        List<FlyResult> flyResults = new ArrayList<FlyResult>();

                        // When the server answers, stored 2D rows are cleared and rewritten from
                        // the fresh results. The stored 3D rows are dropped only when the server
                        // returns no results.
                        if (mApp.getSurveyLogic().getFlyResultsByGalleryId(tbId, flyResults, error)) {
                            dataManager.deleteFly2DMediaInfos(
                                    tuBanKeyValue.get(F_ID), error);
                            if (CollectionUtil.isEmpty(flyResults)) {
                                dataManager.delete3DMediaInfos(tuBanKeyValue.get(F_ID), error);
                            }
                            // Writes each result to the database and rebuilds mediaFlyResults on
                            // this background thread, before the UI runnable reads that list.
                            setFlyResults(flyResults);

                            final Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Every fly result is added to the grid, but the pager only
                                    // gets entries that have a view url. An entry also must not
                                    // have been turned into a 3D (type 4) entry. Each result
                                    // is also drawn on the map layer.
                                    for (int i = 0; i < mediaFlyResults.size(); i++) {
                                        medias.add(mediaFlyResults.get(i));
                                        Media t = mediaFlyResults.get(i);
                                        if (!TextUtils.isEmpty(t.getFlyViewUrl())
                                                && "jpg".equals(t.getFlyFormat())&&t.getType() != Media.TYPE_3DTITLE) {
                                            noTakePicMedias.add(t);
                                        }
                                        if (!TextUtils.isEmpty(t.getFlyViewUrl())
                                                && "mp4".equals(t.getFlyFormat()) && t.getType() != Media.TYPE_3DTITLE) {
                                            noTakePicMedias.add(t);
                                        }
                                        if(taskInfo.isUseNewDetail()){
                                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().showMediaLayer(t);
                                        }else{
                                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().showMediaLayer(t);
                                        }

                                    }
                                    // Removing and re-adding moves the cloud tile behind the drone
                                    // items just appended, so it stays last.
                                    if (medias.contains(zoomCloudMedia)) {
                                        medias.remove(zoomCloudMedia);
                                    }
                                    if (!"dcwy".equals(taskInfo.f_remark)) {
                                        medias.add(zoomCloudMedia);
                                    }
                                    mediaAdapter.notifyDataSetChanged();
                                    photoAdapter.notifyDataSetChanged();
                                }
                            };
                            ThreadUtil.runOnUiThread(
                                    runnable
                            );
                        } else {
                            // When the server call fails, the drone rows stored locally from an
                            // earlier sync are shown instead.
                            String[] selectKeys = {
                                    tuBanKeyValue.get(F_ID),
                            };
                            List<Media> medias = dataManager.selectMedias("f_galleryid=?", selectKeys,
                                    "order by f_time desc", null, error);
                            final Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (medias != null) {
                                        for (Media media : medias) {
                                            // Stored drone stills go to both grid and pager, 3D
                                            // entries only to the grid, and all other types were
                                            // already loaded above.
                                            if (media.getType() == Media.TYPE_2DFLY) {
                                                ConfigGzlqPhotoFragment.this.medias.add(media);
                                                noTakePicMedias.add(media);
                                            } else if (media.getType() == Media.TYPE_3DTITLE) {
                                                ConfigGzlqPhotoFragment.this.medias.add(media);
                                            } else {
                                                continue;
                                            }
                                        }
                                    }
                                    if (ConfigGzlqPhotoFragment.this.medias.contains(zoomCloudMedia)) {
                                        ConfigGzlqPhotoFragment.this.medias.remove(zoomCloudMedia);
                                    }
                                    if (!"dcwy".equals(taskInfo.f_remark)) {
                                        ConfigGzlqPhotoFragment.this.medias.add(zoomCloudMedia);
                                    }
                                    mediaAdapter.notifyDataSetChanged();
                                    photoAdapter.notifyDataSetChanged();
                                }
                            };
                            ThreadUtil.runOnUiThread(
                                    runnable
                            );
                        }
                    }
                });
            }
        }
    }

    /**
     * Turns each server drone result into a Media and writes it through dataManager. jpg results
     * become drone stills, mp4 results drone videos; both are inserted or updated by id and then
     * have their 2D info refreshed. The tag string becomes the typetype, with 0 when it does not
     * parse.
     */
    private void setFlyResults(List<FlyResult> flyResults) {
        mediaFlyResults.clear();
        if (CollectionUtil.isEmpty(flyResults)) {
            return;
        }
        for (FlyResult r : flyResults) {
            Media media = new Media();
            media.setId(r.getId());
            media.setGalleryOrDailyTaskId(tuBanKeyValue.get(F_ID));
            media.setTypeType(StringUtil.getInt(r.getTag(), 0));
            media.setTime(r.getPssj());
            media.setFlyViewUrl(r.getViewurl());
            media.setFlyFormat(r.getFormat());
            media.setLat(r.getLatitude());
            media.setLon(r.getLongitude());
            media.setAzimuth(r.getPsjd());
            media.setVideorecord(r.getVideorecord());
            media.setYuntai(r.getPsfyj());
            media.setAltitude(r.getPsgd());
            if ("jpg".equals(media.getFlyFormat())) {
                media.setType(Media.TYPE_2DFLY);
                media.setApplied(true);
                if (dataManager.checkFlyMediaExists(media.getId())) {
                    dataManager.updateMedia(media, " f_id = ? ", new String[]{media.getId()});
                } else {
                    dataManager.insertMedia(media, error);
                }
                dataManager.update2DFlyMediaInfos(media);
            } else if ("mp4".equals(media.getFlyFormat())) {
                media.setType(Media.TYPE_PLANE_VEDIO);
                media.setApplied(true);
                if (dataManager.checkFlyMediaExists(media.getId())) {
                    dataManager.updateMedia(media, " f_id = ? ", new String[]{media.getId()});
                } else {
                    dataManager.insertMedia(media, error);
                }
                dataManager.update2DFlyMediaInfos(media);
            }

            // A result whose tile state is 2 becomes a 3D entry carrying its tile url, starting as
            // not downloaded.
            if (r.getTilestate() == 2) {
                media.set_3DdownLoadUrl(r.getTileurl());
                media.set_3DdataLoadState(Media._3DSTATE_NODOWN);
                media.setType(Media.TYPE_3DTITLE);

                boolean localDataExists = false;
                if (dataManager.checkFlyMediaExists(media.getId())) {
                    // Stored 3D state overrides the fresh defaults. A download recorded as in
                    // progress is flagged, and the adapter then cancels any running call and
                    // restarts it through downLoadAndShow3D.
                    dataManager.getFlyMediaInfos(media.getId(), media);
                    if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING)
                        media.setFlyNeedProgrees(true);
                    // Nothing downloaded yet means starting over from the server url with zip
                    // state 0.
                    if (media.get_3DdownSize() == 0) {
                        media.set_3DdownLoadUrl(r.getTileurl());
                        media.set_3DdataLoadState(Media._3DSTATE_NODOWN);
                        media.set_3DzipState(0);
                    } else {
                        File zipFile = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                        File unzipFolder = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                        // Some bytes were recorded but neither the .rar archive nor the unpacked
                        // folder is on disk, for example after a cache wipe. The entry is then
                        // reset to not downloaded so the user can fetch it again.
                        if (!zipFile.exists() && !unzipFolder.exists()) {
                            media.set_3DdownLoadUrl(r.getTileurl());
                            media.set_3DdataLoadState(Media._3DSTATE_NODOWN);
                            media.set_3DzipState(0);
                        } else {
                            localDataExists = true;
                        }

                    }
                } else {
                    media.setApplied(true);
                    dataManager.insertMedia(media, error);
                }
                // data already on disk keeps its stored 3D state
                if (!localDataExists) {
                    dataManager.update3DMediaInfos(media);
                }
            }

            // Every result is kept, including formats that matched neither jpg nor mp4 and have no
            // tiles.
            mediaFlyResults.add(media);
        }
    }

    /**
     * Resizes the preview to fit the scroll layout. When CLOSED it fills the parent; when OPENED
     * its height is exitOffset - maxOffset. For example, 1200 - 300 gives 900 px. Other states
     * leave it unchanged.
     */
    @Override
    public void onScrollChange() {
        if (scrollLayout != null && showLayout != null) {
            if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                param.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                param.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                showLayout.setLayoutParams(param);
            } else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                param.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                param.height = scrollLayout.exitOffset - scrollLayout.maxOffset;
                showLayout.setLayoutParams(param);
            }
        }
    }

    /**
     * Gives the same answer as mediaConfigMap.containsKey(id): true only when id is a config entry
     * id.
     */
    private boolean checkMediaInConfig(String id) {
        for (String key : mediaConfigMap.keySet()) {
            if (id.equals(key))
                return true;
        }
        return false;
    }

    /**
     * Builds a caption: "lon:… lat:…", a compass label, the capture time and the flight altitude.
     * An azimuth that does not parse becomes 0, a time that does not parse becomes the epoch, and
     * a new formatter is made per call.
     */
    private String getWaterStr(Media media) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("lon:" + media.getLon() + "  lat:" + media.getLat());
        buffer.append(",");
        // Reduced modulo 360, so 400 becomes 40. Exact multiples of 90 get the four cardinal
        // labels, and each 45-degree band in between gets a two-part label, for example 40 falls
        // under the first "< 45" band.
        int azimuth = StringUtil.getInt(media.getAzimuth(), 0) % 360;
        if (azimuth == 0) {
            buffer.append("正北");
        } else if (azimuth < 45) {
            buffer.append("北偏东");
        } else if (azimuth < 90) {
            buffer.append("东偏北");
        } else if (azimuth == 90) {
            buffer.append("正东");
        } else if (azimuth < 135) {
            buffer.append("东偏南");
        } else if (azimuth < 180) {
            buffer.append("南偏东");
        } else if (azimuth == 180) {
            buffer.append("正南");
        } else if (azimuth < 225) {
            buffer.append("南偏西");
        } else if (azimuth < 270) {
            buffer.append("西偏南");
        } else if (azimuth == 270) {
            buffer.append("正西");
        } else if (azimuth < 315) {
            buffer.append("西偏北");
        } else if (azimuth < 360) {
            buffer.append("北偏西");
        }
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        date.setTime(StringUtil.getLong(media.getTime(), 0L));
        return buffer.append("  " + format.format(date)).append(",")
                .append("飞行高度：" + media.getAltitude() + "米").toString();
    }

    /**
     * Binds grid tiles. The checks run in a fixed order (placeholders, config tiles, drone and 3D
     * entries, cloud tile, then ordinary media), and the click listener follows the same order, so
     * a tile's icon and its click action always agree.
     */
    private class AutoUiMediaAdapter extends CommonAdapter<Media> {

        public AutoUiMediaAdapter(Context context, Class<? extends Media> clazz, int layoutResId) {
            super(context, clazz, layoutResId);
        }

        @Override
        protected void convert(CommonViewHolder holder, final Media media, int position) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity()) / 4, DensityUtil.getScreenWidth(getActivity()) / 4);
            holder.itemView.setLayoutParams(lp);
            ImageView imageView = (ImageView) holder.getView(R.id.item_img);
            final TextView nameTv = (TextView) holder.getView(R.id.config_name);
            ImageView videoIcon = (ImageView) holder.getView(R.id.video_icon);
            TextView downloadTv = (TextView) holder.getView(R.id.downlode_tv);
            RelativeLayout layout_3D = (RelativeLayout) holder.getView(R.id._3d_layout);
            TextView progressTv = (TextView) holder.getView(R.id.progress_tv);
            LinearLayout state_ll = (LinearLayout) holder.getView(R.id.state_ll);
            ImageView state_icon = (ImageView) holder.getView(R.id.state_icon);
            TextView state_tv = (TextView) holder.getView(R.id.state_tv);
            ImageView iv_cloud = (ImageView) holder.getView(R.id.iv_cloud);
            TextView tv_rname = (TextView) holder.getView(R.id.tv_rname);
            TextView tv_date = (TextView) holder.getView(R.id.tv_date);

            // Cloud items show a cloud badge, the uploader's name and the capture day.
            if (media.isCloud()) {
                iv_cloud.setVisibility(View.VISIBLE);
                tv_rname.setVisibility(View.VISIBLE);
                tv_date.setVisibility(View.VISIBLE);

            } else {
                iv_cloud.setVisibility(View.GONE);
                tv_rname.setVisibility(View.GONE);
                tv_date.setVisibility(View.GONE);
            }
            // 3D entries show their download and unzip state: a download button when not
            // downloaded, a percentage while downloading or paused, and text labels after
            // download. Other types hide both widgets.
            if (media.getType() == Media.TYPE_3DTITLE) {
                if (media.get_3DdataLoadState() == Media._3DSTATE_NODOWN) {
                    downloadTv.setVisibility(View.VISIBLE);
                } else if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING) {
                    if (layout_3D.getVisibility() != View.VISIBLE) {
                        layout_3D.setVisibility(View.VISIBLE);
                    }
                    String progress = "0%";
                    // Percent is bytes so far over the total. For example, 30 MB of 120 MB gives
                    // 25%. A zero total shows 0% instead of dividing by zero.
                    if (media.get_3DtotalSize() != 0) {
                        int p = (int) (media.get_3DdownSize() * 100.0 / media.get_3DtotalSize());
                        progress = p + "%";
                    }
                    progressTv.setText(progress);
                    Glide.with(mContext).load(R.drawable.play_video_icon).into(state_icon);
                    state_ll.setVisibility(View.VISIBLE);
                    state_tv.setText("正在下载");
                    downloadTv.setVisibility(View.GONE);
                    // Resumes a download that was in progress when the entry was rebuilt by
                    // setFlyResults. downLoadAndShow3D clears the flag first, so this restart
                    // happens at most once per flag.
                    if (media.isFlyNeedProgrees() &&
                            DownloadManager.callIsExecuted(media.get_3DdownLoadUrl())) {
                        DownloadManager.cancelCall(media.get_3DdownLoadUrl());
                        downLoadAndShow3D(media);
                    }
                } else {
                    if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIP) {
                        layout_3D.setVisibility(View.VISIBLE);
                        progressTv.setText("下载完成");
                        state_ll.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPING) {
                        layout_3D.setVisibility(View.VISIBLE);
                        progressTv.setText("正在解压");
                        state_ll.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                        layout_3D.setVisibility(View.VISIBLE);
                        progressTv.setText("解压完成");
                        state_ll.setVisibility(View.GONE);
                        layout_3D.setVisibility(View.GONE);
                        downloadTv.setVisibility(View.VISIBLE);
                        downloadTv.setBackground(mContext.getDrawable(R.drawable.bg_3d_tv_green_shape));
                        downloadTv.setText("查看");
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPERROR) {
                        layout_3D.setVisibility(View.VISIBLE);
                        progressTv.setText("解压错误");
                        state_ll.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_PASUE) {
                        layout_3D.setVisibility(View.VISIBLE);
                        String progress = "0%";
                        if (media.get_3DtotalSize() != 0) {
                            int p = (int) (media.get_3DdownSize() * 100.0 / media.get_3DtotalSize());
                            progress = p + "%";
                        }
                        progressTv.setText(progress);
                        state_icon.setImageResource(R.drawable.pause_video_icon);
                        state_tv.setText("暂停下载");
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOAD_ERROR) {
                        layout_3D.setVisibility(View.VISIBLE);
                        progressTv.setText("下载错误");
                        state_ll.setVisibility(View.GONE);
                    }
                }

            } else {
                layout_3D.setVisibility(View.GONE);
                downloadTv.setVisibility(View.GONE);
            }
            if (media.equals(takeMedia)) {
                Glide.with(mContext).asBitmap().load(R.drawable.add_new_pic).into(imageView);
            } else if (taskInfo.f_pic_isdefault == 0&&checkMediaInConfig(media.getId())) {
                Glide.with(mContext).asBitmap().load(R.drawable.icon_config_take_pic).into(imageView);

                nameTv.setVisibility(View.VISIBLE);

                AutoMediaConfig mediaConfig = mediaConfigMap.get(media.getId());
                nameTv.setTextColor(Color.parseColor(mediaConfig.getColor()));
                nameTv.setText(mediaConfig.getType());
            } else if (media.equals(takeMediaAfter)) {
                Glide.with(mContext).asBitmap().load(R.drawable.zzh_take_pic6).into(imageView);
            } else if (media.equals(takeMediaPlane)) {
                Glide.with(mContext).asBitmap().load(R.drawable.airplane_pic2).apply(new RequestOptions().centerCrop()).into(imageView);
            } else if (media.getType() == Media.TYPE_PLANE_VEDIO){
                // Only mp4 drone videos get a thumbnail from their view url; otherwise the generic
                // drone icon is used.
                if(media.getType()==Media.TYPE_PLANE_VEDIO&&"mp4".equals(media.getFlyFormat())){
                    String path = media.getFlyViewUrl();
                    Glide.with(mContext).asBitmap().load(path).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).centerCrop()).into(imageView);
                }else {
                    Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def).apply(new RequestOptions().centerCrop()).into(imageView);
                }
            } else if (media.getType() == Media.TYPE_2DFLY || media.getType() == Media.TYPE_3DTITLE || !TextUtils.isEmpty(media.getFlyViewUrl())) {
                nameTv.setVisibility(View.GONE);
                // Only jpg drone stills get a real thumbnail, resized to 100 by 100 for "obs"
                // urls. 3D entries and other fly formats show the generic drone icon.
                if(media.getType() != Media.TYPE_2DFLY||!"jpg".equals(media.getFlyFormat())){
                    Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def).apply(new RequestOptions().centerCrop()).into(imageView);
                }else {
                    String path = media.getFlyViewUrl();
                    if (path.contains("obs")) {
                        path += "?x-image-process=image/resize,m_fixed,h_100,w_100";
                    }
                    Glide.with(mContext).asBitmap().load(path).apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips)).into(imageView);
                }
            } else if (media.equals(zoomCloudMedia)) {
                nameTv.setVisibility(View.GONE);
                // The cloud tile's icon tells whether cloud media are currently shown.
                if (showCloud) {
                    Glide.with(mContext).asBitmap().load(R.drawable.zoom_cloud_pic).into(imageView);
                } else {
                    Glide.with(mContext).asBitmap().load(R.drawable.view_cloud_pic).into(imageView);
                }
            } else {
                nameTv.setVisibility(View.GONE);
                if (media.isCloud()) {
                    String url = "";

                    // Cloud thumbnails prefer the download url and fall back to the server path;
                    // only photos get the 100-pixel resize query.
                    if (TextUtils.isEmpty(media.getDownloadUrl())) {
                        url = media.getServerpath();
                    } else {
                        url = media.getDownloadUrl();
                    }
                    if (media.getType() == Media.TYPE_PHOTO) {
                        if (url.contains("obs")) {
                            url += "?x-image-process=image/resize,m_fixed,h_100";
                        }
                    }
                    Glide.with(mContext).asBitmap().load(url)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips)
                                    .error(R.drawable.error_pic))
                            .into(imageView);
                    tv_rname.setText(media.getRname());
                    // Long.valueOf throws NumberFormatException if a cloud item's time is not a
                    // plain number.
                    tv_date.setText(TimeUtil.stampToDate(sdf,Long.valueOf(media.getTime())));


                } else {
                    String url = "";
                    if (mIsOnlinePreview) {
                        url = media.getDownloadUrl();
                        if (media.getType() == Media.TYPE_PHOTO) {
                            if (url.contains("obs")) {
                                url += "?x-image-process=image/resize,m_fixed,h_100";
                            }
                        }
                    } else {
                        // Local thumbnails load the file on disk when there is one, else the
                        // server copy, resized for photos.
                        if (!TextUtils.isEmpty(media.getLocalPath())) {
                            url = media.getLocalPath();
                        } else {
                            url = media.getServerpath();
                            if (media.getType() == Media.TYPE_PHOTO) {
                                if (url.contains("obs")) {
                                    url += "?x-image-process=image/resize,m_fixed,h_100";
                                }
                            }
                        }
                    }
                    Glide.with(mContext).asBitmap().load(url)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips)
                                    .error(R.drawable.error_pic))
                            .into(imageView);
                }
            }
            if (media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_PLANE_VEDIO) {
                videoIcon.setVisibility(View.VISIBLE);
            } else {
                videoIcon.setVisibility(View.GONE);
            }
            ImageView typetype = (ImageView) holder.getView(R.id.img_type_type);
            // Type badges apply to real photos, videos and drone stills only. Typetype 0 hides the
            // badge and 101 and 102 use fixed icons. Any other value takes the colour of the first
            // config entry with the same typetype, and the inner break leaves only that loop.
            if ((media.getType() == Media.TYPE_PHOTO || media.getType() == Media.TYPE_VIDEO
                    || media.getType() == Media.TYPE_2DFLY)
                    && !media.equals(takeMedia)
                    && !media.equals(takeMediaPlane)
                    && !media.equals(takeMediaAfter)
            ) {
                typetype.setVisibility(View.VISIBLE);
                switch (media.getTypeType()) {
                    case 0:
                        typetype.setVisibility(View.GONE);
                        break;
                    case 101:
                        Glide.with(mContext).load(R.drawable.icon_zzq_circle2).into(typetype);
                        break;
                    case 102:
                        Glide.with(mContext).load(R.drawable.icon_zzh_circle2).into(typetype);
                        break;
                    default:
                        Set<String> keys = mediaConfigMap.keySet();
                        for (String key : keys) {
                            AutoMediaConfig mediaConfig = mediaConfigMap.get(key);
                            if (mediaConfig != null) {
                                if (mediaConfig.getTypetype() == media.getTypeType()) {
                                    ColorDrawable colorDrawable
                                            = new ColorDrawable(Color.parseColor(mediaConfig.getColor()));
                                    RequestOptions requestOptions = new RequestOptions().circleCrop();
                                    Glide.with(mContext).load(colorDrawable).apply(requestOptions).into(typetype);
                                    break;
                                }
                            }
                        }
                }
            } else {
                typetype.setVisibility(View.GONE);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Click routing follows the same order as the icon choice above.
                    if (media.equals(takeMedia)) {
                        takeMedias();
                    } else if (taskInfo.f_pic_isdefault == 0&&checkMediaInConfig(media.getId())) {
                        takeConfigMedias(media.getId());
                    } else if (media.equals(takeMediaAfter)) {
                        // The after-work camera is started only when camera permission is already
                        // granted, and it tags the capture with typetype 102.
                        boolean capturePermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                        if (!capturePermission) {
                            ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
                            return;
                        }

                        ToastUtil.showMsg(mContext, "请完成整治后拍摄该类型照片！");
                        Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
                        intent.putExtra("gallery_dir",
                                SurveyApp.CONFIG_TASK_PATH);
                        intent.putExtra("isRecordMode", false);
                        intent.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
                        intent.putExtra("map_type", ((MainActivity) getActivity()).getCurMapType());
                        intent.putExtra("drone_num", mediaFlyResults.size());
                        intent.putExtra("taskinfo", taskInfo);
                        intent.putExtra("db_path", dbPath);
                        intent.putExtra("request_code", TAKE_MEDIO);
                        intent.putExtra("f_type_type", 102);
                        startActivityForResult(intent, TAKE_MEDIO);
                    } else if (media.equals(takeMediaPlane)) {
                        mApp.getUserName();
                        mApp.getSurveyLogic().getSession();
                        String pathName = null;
                        // The name sent to the drone app comes from the list field named in
                        // f_configinfo. If that is missing or fails to parse, the default is
                        // f_tbbh for the "zjd" remark and f_tbmc otherwise.
                        if (taskInfo != null&&!TextUtils.isEmpty(taskInfo.f_configinfo)) {
                            try {
                                ListShowConfigInfo listShowConfigInfo = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                                if (listShowConfigInfo != null && listShowConfigInfo.getList() != null) {
                                    pathName = listShowConfigInfo.getList().getFieldname();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        String taskName = "";
                        if (TextUtils.isEmpty(pathName)) {
                            if ("zjd".equals(taskInfo.f_remark)) {
                                pathName = "f_tbbh";
                            } else {
                                pathName = "f_tbmc";
                            }
                        }
                        List<TaskField> fieldValues = tuban.getTaskFields();
                        for (TaskField field : fieldValues) {
                            if (field.f_fieldname.equals(pathName)) {
                                taskName = String.valueOf(field.getValue());
                                break;
                            }
                        }
                        // Passes the record id, the F_SHAPE1 geometry (or F_SHAPE when F_SHAPE1 is
                        // empty), the chosen name and the task to the drone launcher.
                        UAVutil.callUAV(mContext, tuBanKeyValue.get(F_ID), TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE) : tuBanKeyValue.get(F_SHAPE1), null, taskName, taskInfo, null);
                    } else {
                        // An osgb result with a view url but no tile download url is opened by
                        // whatever app handles ACTION_VIEW for that url.
                        if (!TextUtils.isEmpty(media.getFlyViewUrl()) && TextUtils.isEmpty(media.get_3DdownLoadUrl()) &&
                                "osgb".equals(media.getFlyFormat())) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(media.getFlyViewUrl()));
                            startActivity(intent);
                        } else {
                            if (media.getType() == Media.TYPE_3DTITLE && !TextUtils.isEmpty(media.get_3DdownLoadUrl())) {
                                // Tapping a 3D tile steps its state. While downloading, a tap
                                // cancels and pauses. When not downloaded, paused or failed, it
                                // shows a wait dialog and downloads. When unpacked, it opens the
                                // 3D view. While unpacking, it only shows a message, and after an
                                // unpack error it retries the unpack.
                                if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING) {
                                    DownloadManager.cancelCall(media.get_3DdownLoadUrl());
                                    // onCancel in the download listener also writes PASUE to the
                                    // database; this sets it at once so the tile redraws without
                                    // waiting for that callback.
                                    media.set_3DdataLoadState(Media._3DSTATE_PASUE);
                                    updataAdapter(media);
                                } else if (media.get_3DdataLoadState() == Media._3DSTATE_NODOWN ||
                                        media.get_3DdataLoadState() == Media._3DSTATE_PASUE ||
                                        media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOAD_ERROR) {
                                    if (mProgress == null) {
                                        mProgress = new ProgressDialog(mContext);
                                        mProgress.setCanceledOnTouchOutside(false);
                                        mProgress.setCancelable(false);
                                    }
                                    mProgress.setTitle("请稍后..");
                                    mProgress.show();
                                    downLoadAndShow3D(media);
                                } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN &&
                                        media.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                                    // The detail panel is hidden before the 3D display opens with
                                    // this media and the record's geometry, F_SHAPE1 preferred
                                    // over F_SHAPE.
                                    if(taskInfo.isUseNewDetail()){
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().hiddenLayout();
                                        ((MainActivity) getActivity()).uiMgr.getTitleShowMgr().showLayout(media,TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1))?tuBanKeyValue.get(F_SHAPE):tuBanKeyValue.get(F_SHAPE1));
                                    }else {
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().hiddenLayout();
                                        ((MainActivity) getActivity()).uiMgr.getTitleShowMgr().showLayout(media,TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1))?tuBanKeyValue.get(F_SHAPE):tuBanKeyValue.get(F_SHAPE1));
                                    }
                                } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN &&
                                        media.get_3DzipState() == Media._3DSTATE_UNZIPING) {
                                    ToastUtil.showMsg(mContext, "正在解压,请稍后...");
                                } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN &&
                                        media.get_3DzipState() == Media._3DSTATE_UNZIPERROR) {
                                    // Retries unpacking the stored archive. If the state is not
                                    // UNZIPED when unZipFile returns, map yields null, which
                                    // RxJava 2 reports as an error, so the error consumer shows
                                    // the unpack-error message.
                                    Observable.just(media).map(new Function<Media, File>() {
                                        @Override
                                        public File apply(Media m) throws Exception {
                                            File zipFile = new File(SurveyApp._3DTITLE_PATH, m.getId() + ".rar");
                                            File unzipFolder = new File(SurveyApp._3DTITLE_PATH + File.separator + m.getId());
                                            unZipFile(zipFile, unzipFolder, m);
                                            if (m.get_3DzipState() == Media._3DSTATE_UNZIPED)
                                                return unzipFolder;
                                            return null;
                                        }
                                    }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<File>() {
                                        @Override
                                        public void accept(File unzipFolder) throws Exception {
                                            if (unzipFolder.exists())
                                                ToastUtil.showMsg(mContext, "可以展示");
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            ToastUtil.showMsg(mContext, "解压错误");
                                        }
                                    });
                                }
                            } else {
                                // The cloud tile only toggles cloud media and never opens the
                                // preview.
                                if (media.equals(zoomCloudMedia)) {
                                    zoomCloudMedia(!showCloud);
                                    return;
                                }

                                // Opens the preview on the tapped item. If it is not in the pager
                                // list, currentIndex stays 0.
                                mediasRecycler.setVisibility(View.GONE);
                                showLayout.setVisibility(View.VISIBLE);

                                int currentIndex = 0;
                                for (int i = 0; i < noTakePicMedias.size(); i++) {
                                    if (noTakePicMedias.get(i).equals(media)) {
                                        if (viewImgVp != null) {
                                            currentIndex = i;
                                            viewImgVp.setCurrentItem(i);
                                        }
                                        break;
                                    }
                                }
                                onScrollChange();
                                showMedia = media;
                                // For example, with 3 pages and index 2 only the left arrow shows.
                                // With a single page both arrows end up hidden, because the
                                // last-page branch then also hides the left one.
                                if (currentIndex == 0) {
                                    leftImg.setVisibility(View.GONE);
                                    rightImg.setVisibility(View.VISIBLE);
                                }
                                if (currentIndex == noTakePicMedias.size() - 1) {
                                    leftImg.setVisibility(View.VISIBLE);
                                    rightImg.setVisibility(View.GONE);
                                    if (currentIndex == 0) {
                                        leftImg.setVisibility(View.GONE);
                                    }
                                }
                                // The same url precedence as the pager pages, except that a drone
                                // still uses its fly view url before the server path.
                                String url = "";
                                if (mIsOnlinePreview) {
                                    url = media.getDownloadUrl();
                                    if (media.getType() == Media.TYPE_PHOTO) {
                                        if (url.contains("obs")) {
                                            url += "?x-image-process=image/resize,m_fixed,h_200";
                                        }
                                    }
                                } else {
                                    if (media.getType() != Media.TYPE_2DFLY && !TextUtils.isEmpty(media.getLocalPath())) {
                                        url = media.getLocalPath();
                                    } else if (media.getType() == Media.TYPE_2DFLY && !TextUtils.isEmpty(media.getFlyViewUrl())) {
                                        url = media.getFlyViewUrl();
                                    } else {
                                        url = media.getServerpath();
                                        if (media.getType() == Media.TYPE_PHOTO) {
                                            if (url.contains("obs")) {
                                                url += "?x-image-process=image/resize,m_fixed,h_200";
                                            }
                                        }
                                    }
                                }
                                Glide.with(getActivity())
                                        .load(url)
                                        .apply(new RequestOptions()
                                                .placeholder(R.drawable.default_pic_with_tips)
                                                .error(R.drawable.error_pic))
                                        .into(showImg);
                                // The save button is hidden while previewing, and the detail
                                // manager highlights this media.
                                if(taskInfo.isUseNewDetail()){
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setSnapSaveBtVisiable(false);
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setArrowMSEL(media.getId());
                                    if(showMedia.getType()!=Media.TYPE_2DFLY&&showMedia.getType()!=Media.TYPE_PLANE_VEDIO) {
                                        if (showMedia.isCloud()) {
                                            String name = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                            ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(name.equals(showMedia.getRname()), false);
                                        } else {
                                            ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(true, true);
                                        }
                                    }else{
                                        ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(false,false);
                                    }
                                }else{
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setSnapSaveBtVisiable(false);
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setArrowMSEL(media.getId());
                                    if(showMedia.getType()!=Media.TYPE_2DFLY&&showMedia.getType()!=Media.TYPE_PLANE_VEDIO) {
                                        if (showMedia.isCloud()) {
                                            String name = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                            ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(name.equals(showMedia.getRname()), false);
                                        } else {
                                            ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(true, true);
                                        }
                                    }else{
                                        ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(false,false);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Redraws the grid on the main thread, because the download and unpack callbacks may report
     * from other threads. It only notifies when the media is in the list, either as the same
     * object or by matching id.
     */
    private void updataAdapter(final Media media) {
        Observable.just(media).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Media>() {
            @Override
            public void accept(final Media media) throws Exception {
                if (mediaAdapter != null) {
                    if (mediaAdapter.getItems() != null) {
                        List<Media> list = (List<Media>) mediaAdapter.getItems();
                        if (!list.contains(media)) {
                            boolean found = false;
                            for (Media d : list) {
                                if (d.getId().equals(media.getId())) {
                                    list.indexOf(d);
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                return;
                            }
                        }
                        mediaAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Downloads a 3D archive and then unpacks it. The filter checks the size and free space, and
     * the first flatMap starts the download whose listener records progress. The chain continues
     * to unZipFile only if the entry is already marked downloaded when download returns, and every
     * state change is persisted and redrawn.
     */
    private void downLoadAndShow3D(final Media media) {
        // Clears the resume flag so the adapter's resume check cannot start a second download for
        // the same entry.
        media.setFlyNeedProgrees(false);
        Observable.just(media).filter(new Predicate<Media>() {
            @Override
            public boolean test(Media m) throws Exception {
                long size = DownloadManager.getInstance().getContentLength(m.get_3DdownLoadUrl());
                long avail = FileUtil.getExtStorageFreeSize();
                // A content length of 0 is raised as an error. It reaches the error consumer at the
                // end of the chain, which closes the dialog and shows a message.
                if (size == 0) {
                    throw new IllegalArgumentException("获取文件大小为0");
                }
                if (size == 0) {
                    Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                        }
                    });
                    return false;
                }
                // At least three times the archive size must be free. For example, a 200 MB
                // archive needs 600 MB of free external storage. Otherwise the chain stops after
                // closing the dialog with a message.
                if (avail < size * 3)
                {
                    Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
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
                // Storing the total lets the adapter show a percentage and lets onSuccess set the
                // downloaded size to the full size.
                m.set_3DtotalSize(size);
                dataManager.update3DMediaInfos(m);
                return true;
            }
        }).flatMap(new Function<Media, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(final Media m) throws Exception {
                File parent = new File(SurveyApp._3DTITLE_PATH);
                if (!parent.exists()) {
                    parent.mkdirs();
                }

                // The archive is saved as <id>.rar under the 3D path, the same file setFlyResults
                // and the unpack retry look for.
                DownloadManager.getInstance().download(m.get_3DdownLoadUrl(), parent
                                .getAbsolutePath(), m.getId() + ".rar",
                        new DownloadListener() {
                            @Override
                            public void onCancel() {
                                // Reached when DownloadManager.cancelCall stops this call, either
                                // from a tap on a downloading tile or from the adapter's resume
                                // restart.
                                m.set_3DdataLoadState(Media._3DSTATE_PASUE);
                                dataManager.update3DMediaInfos(m);
                                updataAdapter(m);
                            }

                            @Override
                            public void onFail(Throwable e) {
                                Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer integer) throws Exception {
                                        if (mProgress != null && mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                    }
                                });
                                // A failed download is recorded as an error, so the next tap on
                                // the tile starts a new download.
                                m.set_3DdataLoadState(Media._3DSTATE_DOWNLOAD_ERROR);
                                dataManager.update3DMediaInfos(m);
                                updataAdapter(m);
                                Observable.error(new Throwable(e.getMessage()));
                            }

                            @Override
                            public void onProgress(int progress, long downloaded, long total) {
                                // The wait dialog closes at the first progress report. The
                                // downloaded byte count is written to the database at every
                                // report, so a later setFlyResults can tell a partial download
                                // from none.
                                Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer integer) throws Exception {
                                        if (mProgress != null && mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                    }
                                });
                                m.set_3DdataLoadState(Media._3DSTATE_DOWNLOING);
                                m.set_3DdownSize(downloaded);
                                dataManager.update3DMediaInfos(m);
                                updataAdapter(m);
                            }

                            @Override
                            public void onSuccess() {
                                // Marks the download complete with the archive not yet unpacked;
                                // the adapter then shows the download-complete state.
                                m.set_3DdataLoadState(Media._3DSTATE_DODOWN);
                                m.set_3DzipState(Media._3DSTATE_UNZIP);
                                m.set_3DdownSize(m.get_3DtotalSize());
                                dataManager.update3DMediaInfos(m);
                                updataAdapter(m);
                            }
                        });
                if (m.get_3DdataLoadState() == Media._3DSTATE_DODOWN) {
                    return Observable.just(new File(SurveyApp._3DTITLE_PATH, m.getId() + ".rar"));
                }
                return null;
            }
        }).filter(new Predicate<File>() {
            @Override
            public boolean test(File file) throws Exception {
                // Skips unpacking when the archive is missing or empty.
                return file.exists() && file.length() > 0;
            }
        }).flatMap(new Function<File, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(File zipfile) throws Exception {
                // Unpacks into a folder named after the media id under the 3D path. media and m
                // are the same object, since the chain starts from Observable.just(media).
                File unzipFolder = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                unZipFile(zipfile, unzipFolder, media);
                if (media.get_3DzipState() == Media._3DSTATE_UNZIPED)
                    return Observable.just(unzipFolder);
                return null;
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<File>() {
            @Override
            public void accept(File unzipFolder) throws Exception {
                ToastUtil.showMsg(mContext, "开始展示");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                // A download paused by the user also lands here, but without the failure message.
                if (media.get_3DdataLoadState() != Media._3DSTATE_PASUE) {
                    ToastUtil.showMsg(mContext, "三维数据加载失败");
                }
            }
        });
    }

    /**
     * Chooses the unpacker by archive extension; an archive that is neither .rar nor .zip is left
     * untouched. Every callback writes the zip state to the database and redraws the tile, and
     * success also records the unpack path that the 3D display uses.
     */
    private void unZipFile(File zipfile, File unzipFolder, final Media media) {
        if (zipfile.getName().endsWith(".rar")) {

            ZipUtils.UnRarFolder(zipfile.getAbsolutePath(), unzipFolder
                    .getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onStart(long length) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPING);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onProgress(long curL, long toatlL) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPING);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onSuccess() {
                    media.set_3DzipState(Media._3DSTATE_UNZIPED);
                    media.set_3dUnzipPath(unzipFolder.getAbsolutePath());
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onFail(Exception e) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPERROR);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                    Observable.error(new Throwable(e.getMessage()));
                }
            });

        } else if (zipfile.getName().endsWith(".zip")) {
            ZipUtils.UnZipFolder(zipfile.getAbsolutePath(), unzipFolder
                    .getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onStart(long length) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPING);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onProgress(long curL, long toatlL) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPING);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onSuccess() {
                    media.set_3DzipState(Media._3DSTATE_UNZIPED);
                    media.set_3dUnzipPath(unzipFolder.getAbsolutePath());
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onFail(Exception e) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPERROR);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }
            });
        }
    }

    /**
     * Matches the registration made in onCreateView, so each created view registers and
     * unregisters once.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (activityResultReceiver != null) {
            getActivity().unregisterReceiver(activityResultReceiver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // TAKE_MEDIO reloads everything after a capture, since the camera writes the new rows
        // itself. SHOW_VIDEO runs the delete flow when the viewer asks for it. PHOTO_CODE imports
        // picker selections.
        switch (requestCode) {
            case TAKE_MEDIO: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // A missing isAdd extra counts as true, so any OK result from the camera
                        // triggers a reload and refreshes the map layer and navigation icon.
                        boolean isAdd = data.getBooleanExtra("isAdd", true);
                        if (isAdd) {
                            haveChange = true;
                            initDatas();
                            if(taskInfo.isUseNewDetail()){
                                ((MainActivity) this.getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(true);
                                ((MainActivity) this.getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
                            }else {
                                ((MainActivity) this.getActivity()).uiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(true);
                                ((MainActivity) this.getActivity()).uiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
                            }
                        }
                    }
                }
                break;
            }
            case SHOW_VIDEO: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        boolean isDel = data.getBooleanExtra("isDel", false);
                        if (isDel) {
                            haveChange = true;
                            // This opens the same confirmation dialog as the delete button, so
                            // nothing is removed until the user confirms.
                            onDelPhotoClick();
                        }
                    }
                    break;
                }
                break;
            }
            case PHOTO_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> picResult = data.getStringArrayListExtra("picker_result");
                    if (picResult != null) {
                        haveChange = true;
                        // The limit is checked against the database before each pick, and inserts
                        // from earlier picks in this loop count. For example, with amount "3", 2
                        // stored rows and 3 picks, the first is imported and the second stops the
                        // whole loop with a message. A non-numeric amount makes parseInt throw.
                        pics:
                        for (String picPath : picResult) {

                            for (AutoMediaConfig config : mediaConfigMap.values()) {
                                if (config.getTypetype() == mTypetype) {
                                    String amount = config.getAmount();
                                    String[] selectKeys = {
                                            tuBanKeyValue.get(F_ID),
                                            String.valueOf(mTypetype)
                                    };
                                    int count = dataManager.getMediaNum("f_galleryid=? and f_typetype=?",
                                            selectKeys, error);
                                    if (count >= Integer.parseInt(amount)) {
                                        Toast.makeText(mContext, "当前类型最多选取" + amount + "张照片和视频！", Toast.LENGTH_LONG).show();
                                        break pics;
                                    }
                                }
                            }

                            File r = new File(picPath);
                            if (r.exists()) {
                                File mediaPath = new File(saveDir);
                                if (!mediaPath.exists()) {
                                    mediaPath.mkdirs();
                                }
                                String filename =
                                        saveDir
                                                + File.separator + r.getName();
                                File file = new File(filename);
                                // A file with the same name already in saveDir is reused rather
                                // than overwritten, but a new media row is still created for it.
                                if (!file.exists()) {
                                    try {
                                        file.createNewFile();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    FileUtil.copyFile(picPath, filename);
                                }
                                // Re-encodes once at quality 40 when the copy is 10 MB or more
                                // (10485760 = 10 * 1024 * 1024 bytes).
                                if (file.length() >= SIZE10M) {
                                    Bitmap b = BitmapFactory.decodeFile(filename);
                                    ImgCompressUtil.qualityCompress(b, file, 40);
                                }
                                Media media = new Media();
                                media.setId(UUID.randomUUID().toString());
                                media.setGalleryOrDailyTaskId(tuBanKeyValue.get(F_ID));
                                media.setLocalPath(filename);
                                media.setTime(String.valueOf(System.currentTimeMillis()));
                                media.setType(Media.TYPE_PHOTO);
                                // The future upload path is media/<user id>/<record
                                // id>/<time>/<type>/<uuid>.jpg, built with the same time and id
                                // stored in the row.
                                media.setServerpath(
                                        String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s",
                                                mApp.getUserID(),
                                                tuBanKeyValue.get(F_ID),
                                                media.getTime(),
                                                media.getType(), media.getId(), "jpg"));
                                media.setTypeType(mTypetype);
                                dataManager.insertMedia(media, error);
                                // Picked photos are inserted at position 3, or at the end when
                                // medias holds fewer than three entries.
                                medias.add(Math.min(3, medias.size()), media);

                            }
                        }
                        if (mediaAdapter != null) {
                            mediaAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
        }
    }

    @Permission(requestCode = 122, value = {Manifest.permission.CAMERA})
    private void takeMedias() {
        getAudioPermission();
    }

    @Permission(requestCode = 122, value = {Manifest.permission.CAMERA})
    private void takeConfigMedias(String mediaId) {
        getAudioPermission(mediaId);
    }

    /**
     * Lets the user choose between the picker and the camera for a config tile. Both paths use the
     * tile id to find the typetype for the new media.
     */
    @Permission(requestCode = 12, value = {Manifest.permission.RECORD_AUDIO})
    public void getAudioPermission(String id) {
        QuestionPicSourceDialog dialog = new QuestionPicSourceDialog(mContext, 0);
        dialog.setOnPicSourceDialogListener(new QuestionPicSourceDialog.OnPicSourceClickListener() {
            @Override
            public void choose(int num) {
                dialog.dismiss();
                select(id);
            }

            @Override
            public void takepic(int num) {
                dialog.dismiss();
                takeCamera(id);
            }
        });
        dialog.show();
    }

    /**
     * Sets the typetype used when the picker result arrives. An unknown or empty id keeps the
     * previous mTypetype.
     */
    public void select(String id) {
        if (!TextUtils.isEmpty(id)) {
            AutoMediaConfig mediaConfig = mediaConfigMap.get(id);
            if (mediaConfig != null) {
                mTypetype = mediaConfig.getTypetype();
            }
        }
        Intent intent = new Intent(mContext, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", false);
        // The camera entry is hidden in the picker, and select_mode 1 is passed to it; the result
        // comes back under PHOTO_CODE.
        intent.putExtra("select_mode", 1);
        startActivityForResult(intent, PHOTO_CODE);
    }

    private void takeCamera(String id) {
        Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir",
                SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
        intent.putExtra("map_type", ((MainActivity) getActivity()).getCurMapType());
        intent.putExtra("taskinfo", taskInfo);
        intent.putExtra("db_path", dbPath);
        intent.putExtra("drone_num", mediaFlyResults.size());
        // Only a known config id adds f_type_type; without one the camera applies no typetype.
        if (!TextUtils.isEmpty(id)) {
            AutoMediaConfig mediaConfig = mediaConfigMap.get(id);
            if (mediaConfig != null) {
                intent.putExtra("f_type_type", mediaConfig.getTypetype());
            }
        }
        intent.putExtra("request_code", TAKE_MEDIO);
        startActivityForResult(intent, TAKE_MEDIO);
    }


    /**
     * Opens the camera for the plain take-photo tile, with no typetype extra.
     */
    @Permission(requestCode = 12, value = {Manifest.permission.RECORD_AUDIO})
    public void getAudioPermission() {
        Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir",
                SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
        intent.putExtra("map_type", ((MainActivity) getActivity()).getCurMapType());
        intent.putExtra("taskinfo", taskInfo);
        intent.putExtra("db_path", dbPath);
        intent.putExtra("drone_num", mediaFlyResults.size());
        intent.putExtra("request_code", TAKE_MEDIO);
        startActivityForResult(intent, TAKE_MEDIO);
    }

    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    /**
     * Deleting is refused for drone stills and for cloud items uploaded by someone else, decided
     * by comparing rname values. When showMedia is null the dialog still opens, but confirming
     * does nothing.
     */
    @Override
    public void onDelPhotoClick() {
        if (showMedia != null) {
            if (showMedia.getType() == Media.TYPE_2DFLY) {
                ToastUtil.showMsg(mContext, "无人机照片不支持删除!");
                return;
            }
            if (showMedia.isCloud()) {
                String name = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                if (!name.equals(showMedia.getRname())) {
                    ToastUtil.showMsg(mContext, "不能删除其他人在云端的照片!");
                    return;
                }
            }
        }
        final LogoffDialog logoffDlg = new LogoffDialog(mContext, null, "确定删除吗？", 2);
        logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {

            @Override
            public void setConfirm(LogoffDialog dialog) {
                logoffDlg.dismiss();
                if (showMedia != null) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // Cloud items are deleted on the server; local ones by the row with
                            // this id and gallery id. The outcome goes through the bDel field to
                            // the UI runnable that follows.
                            if (showMedia.isCloud()) {
                                bDel = mApp.getSurveyLogic().deleteCloudMediaById(showMedia.getId(), error);
                            } else {
                                String[] selectKeys = {showMedia.getId(), tuBanKeyValue.get(F_ID)};
                                dataManager.deleteMedia("f_id = ? and f_galleryid =?", selectKeys);
                                bDel = true;
                            }
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!bDel) {
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // On success the media leaves the grid, pager, cloud and
                                        // photo lists, the preview closes, and the grid, the pager
                                        // and the map layer refresh.
                                        medias.remove(showMedia);
                                        noTakePicMedias.remove(showMedia);
                                        cloudMedias.remove(showMedia);
                                        photos.remove(showMedia);
                                        showMedia = null;
                                        mediaAdapter.notifyDataSetChanged();
                                        photoAdapter.notifyDataSetChanged();
                                        mediasRecycler.setVisibility(View.VISIBLE);
                                        showLayout.setVisibility(View.GONE);
                                        haveChange = true;
                                        if(taskInfo.isUseNewDetail()){
                                            ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setSnapSaveBtVisiable(true);
                                            ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                                            ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
                                        }else {
                                            ((MainActivity) ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setSnapSaveBtVisiable(true);
                                            ((MainActivity) ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                                            ((MainActivity) ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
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
     * Returns from the preview to the grid, shows the save button again and clears the highlight
     * by passing an empty id.
     */
    @Override
    public void onBackPhotoClick() {

        mediasRecycler.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);
        if(taskInfo.isUseNewDetail()){
            ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setSnapSaveBtVisiable(true);
            ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setArrowMSEL("");
        }else{
            ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setSnapSaveBtVisiable(true);
            ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setArrowMSEL("");
        }
    }

    /**
     * Copies the previewed local file into the public save folder. Drone and cloud items are
     * refused, and nothing happens without a local path or an existing file.
     */
    @Override
    public void onSavePhotoClick() {
        if (showMedia != null) {
            if (showMedia.getType() == Media.TYPE_2DFLY) {
                ToastUtil.showMsg(mContext, "无人机照片不支持保存本地!");
                return;
            }
            if (showMedia.isCloud()) {
                ToastUtil.showMsg(mContext, "云端照片不支持保存!");
                return;
            }
            try {
                if (TextUtils.isEmpty(showMedia.getLocalPath())) {
                    return;
                }
                File file = new File(showMedia.getLocalPath());
                if (file.exists()) {
                    if (FileUtil.copyFile(file.getParent(), file.getName(), SurveyApp.SAVE_MEDIAS_PATH, file.getName(), null, error)) {
                        //这个广播的目的就是更新图库，发了这个广播进入相册就可以找到你保存的图片了，记得要传你更新的file哦
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        // The scan broadcast names the copied file so the system media index lists
                        // it.
                        Uri uri = Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH, file.getName()));
                        intent.setData(uri);
                        getActivity().sendBroadcast(intent);
                        ToastUtil.showMsg(mContext, "保存成功！");
                    } else {
                        ToastUtil.showMsg(mContext, "保存失败：" + error);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, "保存出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Downloads the original of the previewed photo and records it as local. It requires an online
     * login and a network connection. The button stays hidden while working and is shown again on
     * failure.
     */
    private void saveOrgImg(final View saveImg) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        saveImg.setVisibility(View.GONE);
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                String dir = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator + "media"
                        + File.separator + showMedia.getGalleryOrDailyTaskId();
                int type = showMedia.getType();
                // The extension follows the media type: type 2 gives ".mp4", type 3 gives ".mp3",
                // and any other type ".jpg". The file name is the record id, an underscore and the
                // current millis.
                String ext = type != 2 ? (type != 3 ? ".jpg" : ".mp3") : ".mp4";
                String fileName = showMedia.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + ext;
                if (mApp.getSurveyLogic().downloadFile(showMedia.getServerpath(), fileName, dir, error)) {
                    showMedia.setLocalPath(dir + File.separator + fileName);
                    if (dataManager.insertMedia(showMedia, error)) {
                        // The new local path is also copied onto the matching entries in the grid
                        // and pager lists, found by id, so the next bind loads the local file.
                        for (Media m : medias) {
                            if (showMedia.getId().equals(m.getId())) {
                                m.setLocalPath(showMedia.getLocalPath());
                                break;
                            }
                        }
                        for (Media m : noTakePicMedias) {
                            if (showMedia.getId().equals(m.getId())) {
                                m.setLocalPath(showMedia.getLocalPath());
                                break;
                            }
                        }
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mediaAdapter.notifyDataSetChanged();
                                photoAdapter.notifyDataSetChanged();
                                ToastUtil.showMsgInCenterLong(mContext, "下载成功！");
                            }
                        });
                    } else {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsgInCenterLong(mContext, "保存失败！" + error.toString());
                                saveImg.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + error.toString());
                            saveImg.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Result of the last delete attempt, written on the background thread and read in the UI
     * runnable it posts.
     */
    private boolean bDel;


    /**
     * Shows or hides cloud media. Hiding removes them from the grid and pager but keeps the cache.
     * Showing reuses a non-empty cache, or else fetches from the server, which needs an online
     * login and a network connection.
     */
    public synchronized void zoomCloudMedia(boolean show) {
        if (mIsOnlinePreview) {
            return;
        }
        if (!show) {
            medias.removeAll(cloudMedias);
            noTakePicMedias.removeAll(cloudMedias);
            showCloud = false;
            mediaAdapter.notifyDataSetChanged();
            photoAdapter.notifyDataSetChanged();
        } else {
            if (cloudMedias != null && cloudMedias.size() > 0) {
                if (showCloud) {
                    return;
                }
                showCloud = true;
                // Inserts just before the last entry, the cloud tile. For example, [take, a, b,
                // cloud] becomes [take, a, b, c1, c2, cloud].
                medias.addAll(medias.size() - 1, cloudMedias);
                noTakePicMedias.addAll(cloudMedias);
                mediaAdapter.notifyDataSetChanged();
                photoAdapter.notifyDataSetChanged();
                return;
            }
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
                    String tbId = tuBanKeyValue.get(F_ID);
                    List<Media> medias = new ArrayList<Media>();

                    // The server call runs off the UI thread into a local list that shadows the
                    // medias field; the grid list is only changed in the runnable it posts.
                    final boolean bCloud = mApp.getSurveyLogic().getCloudMediaByTbId(tbId, medias, error);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            String msg = "";
                            if (bCloud) {
                                // Any earlier cloud items are removed from the grid before the
                                // cache is rebuilt, so they are not added twice.
                                ConfigGzlqPhotoFragment.this.medias.removeAll(cloudMedias);
                                cloudMedias.clear();
                                loop:
                                for (Media m : medias) {
                                    // Only photos and videos are kept, and an id already in the
                                    // grid or already collected is skipped. For example, a cloud
                                    // copy of a photo that is also stored locally is left out.
                                    // Each kept item is also drawn on the map layer.
                                    if (m.getType() != Media.TYPE_PHOTO && m.getType() != Media.TYPE_VIDEO) {
                                        continue;
                                    }
                                    for (Media d : ConfigGzlqPhotoFragment.this.medias) {
                                        if (m.getId().equals(d.getId()))
                                            continue loop;
                                    }
                                    for (Media d : cloudMedias) {
                                        if (m.getId().equals(d.getId()))
                                            continue loop;
                                    }
                                    if(taskInfo.isUseNewDetail()){
                                        ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().showMediaLayer(m);
                                    }else{
                                        ((MainActivity)ConfigGzlqPhotoFragment.this.getActivity()).uiMgr.getConfigTaskTubanDetailMgr().showMediaLayer(m);
                                    }
                                    cloudMedias.add(m);
                                }
                                if (cloudMedias.size() != 0) {
                                    showCloud = true;
                                    // The same insertion before the cloud tile as the cached path;
                                    // when nothing new is found a message is shown instead.
                                    ConfigGzlqPhotoFragment.this.medias.addAll(ConfigGzlqPhotoFragment.this.medias.size() - 1, cloudMedias);
                                    noTakePicMedias.addAll(cloudMedias);
                                    mediaAdapter.notifyDataSetChanged();
                                    photoAdapter.notifyDataSetChanged();
                                } else {
                                    msg = "没有云端照片";
                                    ToastUtil.showMsgInCenterLong(mContext, msg);
                                }
                            } else {
                                msg = "获取云端照片失败" + String.valueOf(error);
                                ToastUtil.showMsgInCenterLong(mContext, msg);
                            }
                        }
                    });
                }
            });
        }
    }
}
