/*
 * Shows the photos, videos, drone results and 3D tile packages tied to one record of a configured
 * task, split over three tabs. The constructor copies the record's key fields into tuBanKeyValue.
 * Each tab switch runs initDatas, which rebuilds the grid list medias and the pager list
 * noTakePicMedias from the slot config, the local media table, cached cloud items and, on a worker
 * thread, drone results. Grid taps lead to the camera, the drone route tool, the
 * download-and-unpack chain, the cloud toggle or the pager, which sets showMedia. Delete, save,
 * back and scroll arrive through BasePhotoFragment overrides, and changes go to the MainActivity
 * detail manager that taskInfo.isUseNewDetail() selects.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

import androidx.annotation.NonNull;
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
import com.garralin.cloudquery_leader.configtask.db.bean.AutoMediaConfig;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.bean.FlyResult;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.net.download.DownloadListener;
import com.garralin.cloudquery_leader.net.download.DownloadManager;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_leader.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_leader.nicevideoplayer.VideoPlayProgressListener;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.functions.Function;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ConfigTaskGdzldjPhotoFragment extends BasePhotoFragment {
    /**
     * Record field names whose values the constructor copies into tuBanKeyValue; the lookups in
     * this class spell the same names as string literals.
     */
    private static final String F_ID = "f_id";
    private static final String F_REQUESTID = "f_requestId";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_STATUS = "f_status";
    /**
     * Request code for every ConfigTaskSelfCameraActivity launch. It is also put into the intent
     * as the request_code extra, and ActivityResultReceiver reads an extra of that name from
     * broadcasts before forwarding them to onActivityResult.
     */
    private static final int TAKE_MEDIO = 10003;
    /**
     * Result branch in onActivityResult whose isDel extra, when true, starts the same
     * confirm-and-delete flow as the delete action.
     */
    private static final int SHOW_VIDEO = 10004;

    /**
     * Day-only format used for the date label under each cloud thumbnail in the grid.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private final int REQUEST_PICK_IMAGE = 2;// 相册选图

    //控件
    private View rootView;
    private RecyclerView mediasRecycler;
    /**
     * Full-screen viewer. Item taps hide the grid and show this, while back and a finished delete
     * do the reverse.
     */
    private RelativeLayout showLayout;
    private PhotoView showImg;
    private ImageView leftImg, rightImg;

    private TextView tv_tips;
    private TextView tv_tab1, tv_tab2, tv_tab3;
    private View view_tab1, view_tab2, view_tab3;
    private View listLayout;

    /**
     * Grid adapter over medias; its convert method draws each cell and owns the tap dispatch.
     */
    private AutoUiMediaAdapter mediaAdapter;
    /**
     * Replaced by a new instance on each initDatas run, and always built over noTakePicMedias.
     */
    private PhotoPagerAdapter photoAdapter;//照片pager适配器
    private ViewPagerFix viewImgVp;
    private Context mContext;


    //数据
    private Media showMedia;//正在展示的媒体
    /**
     * Grid list rebuilt by initDatas: slot placeholders for the current tab, then local photos and
     * videos, then cached cloud items when shown. Drone results and the cloud toggle tile are
     * added later from the worker's UI callback.
     */
    private List<Media> medias = new ArrayList<Media>();//所有的媒体
    /**
     * Only the TYPE_PHOTO entries collected alongside medias; a delete removes the item from it as
     * well.
     */
    private List<Media> photos = new ArrayList<Media>();//照片
    /**
     * Pager list: the viewable subset of medias, without slot placeholders, 3D tiles or the toggle
     * tile. A pager position therefore indexes this list and not the grid.
     */
    private List<Media> noTakePicMedias = new ArrayList<Media>();//照片
    /**
     * Sentinel items recognised by equals in the grid adapter. Each draws a fixed icon, and a tap
     * opens the camera, the after-entry camera or the drone route tool respectively.
     */
    private Media takeMedia = new Media();//拍照按钮
    private Media takeMediaAfter = new Media();//入口
    private Media takeMediaPlane = new Media();//航线设置

    private Media mediaFlyResult = new Media();//航挂结果
    /**
     * Drone results built by setFlyResults on a worker thread and appended to the grid on the UI
     * thread; its size is passed to the camera as drone_num.
     */
    private List<Media> mediaFlyResults = new ArrayList<Media>();//航挂结果

    /**
     * Media supplied by the caller for online preview mode; initDatas takes only its photos and
     * videos.
     */
    private List<Media> onlineMedias = new ArrayList<Media>();//在线预览的照片

    /**
     * Toggle tile kept as the last grid item when shown. Tapping it flips tabShowCloud for the
     * current tab through zoomCloudMedia, and convert picks its icon from that flag.
     */
    private Media zoomCloudMedia = new Media();//收放云端照片

    /**
     * Cloud items fetched per tab, keyed by tab number. initDatas creates an empty entry the first
     * time a tab is opened outside preview, and zoomCloudMedia fills it.
     */
    private Map<Integer,List<Media>> tabCloudMedias = new HashMap<>();//存放云端tab的的照片
    /**
     * Whether each tab's cached cloud items are in the lists. initDatas re-adds them on a tab
     * reload only while this is true.
     */
    private Map<Integer,Boolean> tabShowCloud=new HashMap<>();//每个tab的云端图片是否展示，key :tab值 ;



    /**
     * Per-table database access built in the constructor; local media reads and writes go through
     * it.
     */
    private ConfigTaskDataManager dataManager;
    private SurveyApp mApp;
    private ProgressDialog mProgress;//进度条
    /**
     * Shared error text passed to database and network calls and shown in toasts when they fail.
     */
    private StringBuffer error = new StringBuffer(); //错误信息

    /**
     * Key fields of the record, keyed by field name. f_id doubles as the gallery id for the media
     * queries and the camera extras.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<>();

    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban tuban;
    /**
     * Slot config by id, filled from f_pic_config on each non-preview initDatas. Every entry is
     * stored, not only the current tab's, so convert can match any item's typetype to a colour.
     */
    private Map<String, AutoMediaConfig> mediaConfigMap = new Hashtable<String, AutoMediaConfig>();
    /**
     * Registered in onCreateView and unregistered in onDestroyView.
     */
    private ActivityResultReceiver activityResultReceiver;
    /**
     * When true, the lists come only from onlineMedias: there is no database query, no drone
     * lookup, no slot placeholder and no cloud toggle.
     */
    private boolean mIsOnlinePreview;
    /**
     * Set after a camera result that added media or after a delete; read by checkChange and
     * cleared by resetChange.
     */
    private boolean haveChange;//是否有数据变化
    private ScrollLayout scrollLayout;
    /**
     * Outcome of the last delete, written on the worker thread and read in the UI callback that
     * follows.
     */
    private boolean bDel;

    /**
     * Current tab, 1 to 3. It keys tabCloudMedias and tabShowCloud and is compared with each
     * config entry's amount.
     */
    private int selectTab=1;

    /**
     * Slot config as JSON. Each entry gives an id, a label, a colour, a tab number in amount and
     * the typetype stored on media taken for that slot. Tab 1 gets one entry, tab 2 three and tab
     * 3 two, and typetype runs from 1 to 6.
     */
    public static final String f_pic_config="[{\"id\":\"a9f938af-759d-480f-94ff-0182b3ac073c\",\"type\":\"景观照片\",\"color\":\"#0062FF\",\"amount\":\"1\",\"typetype\":1},{\"id\":\"97f846ee-2e67-4568-b114-18b49acec8a3\",\"type\":\"土层厚度\",\"color\":\"#00FF2F\",\"amount\":\"2\",\"typetype\":2},{\"id\":\"09d60fd4-33de-4db5-8919-ee5a4351fdde\",\"type\":\"土壤质地判断照片\",\"color\":\"#FFA600\",\"amount\":\"2\",\"typetype\":3},{\"id\":\"0ce8c792-8dd0-4911-aa5a-fc44085f0aca\",\"type\":\"土壤样品照片\",\"color\":\"#D500FF\",\"amount\":\"2\",\"typetype\":4},{\"id\":\"80bcf257-81d3-4972-8dec-4589cd355232\",\"type\":\"生物多样性取土过程\",\"color\":\"#0D229A\",\"amount\":\"3\",\"typetype\":5},{\"id\":\"051fd89c-36cd-44eb-a6b0-2fe77e337826\",\"type\":\"生物多样性样品照片\",\"color\":\"#05871D\",\"amount\":\"3\",\"typetype\":6}]";

    /**
     * The no-argument form leaves the record, task and data manager unset; initDatas does nothing
     * while tuban is null.
     */
    public ConfigTaskGdzldjPhotoFragment() {
        super();
    }


    /**
     * Keeps the app, scroll layout, task, record and preview media, opens the data manager for the
     * task's table and extracts the key fields. Field values are cast to String except f_status,
     * which goes through String.valueOf, so a non-string status becomes its text form. A null
     * value is stored as null.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskGdzldjPhotoFragment(SurveyApp mApp, ScrollLayout scrollLayout, ConfigTaskInfo taskInfo, ConfigTaskTuban tuban, boolean isOnlinePreview, List<Media> onlineMedias) {
        this.mApp = mApp;
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        this.onlineMedias = onlineMedias;
        // The database file is named after the table under CONFIG_TASK_PATH; for a table t1 the
        // path is CONFIG_TASK_PATH/t1.db.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(),SurveyApp.CONFIG_TASK_PATH+File.separator+taskInfo.f_tablename+".db",taskInfo.f_tablename,tuban.getTaskFields());
        List<TaskField> fields = tuban.getTaskFields();
        tuBanKeyValue.clear();
        for (TaskField taskField : fields) {
            if (taskField.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", taskField.getValue() != null ? (String) taskField.getValue() : null);
            } else if (taskField.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", taskField.getValue() != null ? (String) taskField.getValue() : null);
            } else if (taskField.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", taskField.getValue() != null ? (String) taskField.getValue() : null);
            } else if (taskField.f_fieldname.equals("f_requestId")) {
                tuBanKeyValue.put("f_requestId", taskField.getValue() != null ? (String) taskField.getValue() : null);
            } else if (taskField.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", taskField.getValue() != null ? String.valueOf(taskField.getValue()) : null);
            }
        }
        this.scrollLayout = scrollLayout;
        this.mIsOnlinePreview = isOnlinePreview;

    }

    /**
     * Clears the change flag, so checkChange reports false until a camera add or a delete sets it
     * again.
     */
    @Override
    public void resetChange() {
        this.haveChange = false;
    }

    @Override
    public boolean checkChange() {
        return this.haveChange;
    }

    /**
     * Order matters. The receiver is registered first, initView fills the view fields that
     * initRecycler and initPagerAdapter use, and initTab(1) comes last because its initDatas call
     * needs both adapters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gdzldj_photo, container, false);
        mContext = getActivity();
        registOnActivityResultReceiver();
        initView();
        initRecycler();
        initPagerAdapter();
        initTab(1);

        return rootView;
    }

    /**
     * Highlights one tab, shows its tip text and reloads the lists for it. Values other than 1, 2
     * and 3 return before initDatas, leaving selectTab and the lists unchanged.
     */
    private void initTab(int tab) {
        switch (tab) {
            case 1:
                selectTab = 1;
                view_tab1.setSelected(true);
                view_tab2.setSelected(false);
                view_tab3.setSelected(false);
                tv_tab1.setTextColor(Color.parseColor("#2f86fa"));
                tv_tab2.setTextColor(Color.parseColor("#333333"));
                tv_tab3.setTextColor(Color.parseColor("#333333"));
                tv_tips.setText(getResources().getString(R.string.tips_gdzldj_photo_jbxx));
                break;
            case 2:
                selectTab = 2;
                view_tab1.setSelected(false);
                view_tab2.setSelected(true);
                view_tab3.setSelected(false);
                tv_tab1.setTextColor(Color.parseColor("#333333"));
                tv_tab2.setTextColor(Color.parseColor("#2f86fa"));
                tv_tab3.setTextColor(Color.parseColor("#333333"));
                tv_tips.setText(getResources().getString(R.string.tips_gdzldj_photo_trxx));
                break;
            case 3:
                selectTab = 3;
                view_tab1.setSelected(false);
                view_tab2.setSelected(false);
                view_tab3.setSelected(true);
                tv_tab2.setTextColor(Color.parseColor("#333333"));
                tv_tab1.setTextColor(Color.parseColor("#333333"));
                tv_tab3.setTextColor(Color.parseColor("#2f86fa"));
                tv_tips.setText(getResources().getString(R.string.tips_gdzldj_photo_swdyx));
                break;
            default:
                return;
        }
        // Every tab selection, including re-selecting the current tab, rebuilds the lists from
        // scratch.
        initDatas();
    }

    private void initView() {
        listLayout = rootView.findViewById(R.id.view_list);
        view_tab1 = rootView.findViewById(R.id.view_tab1);
        view_tab2 = rootView.findViewById(R.id.view_tab2);
        view_tab3 = rootView.findViewById(R.id.view_tab3);
        tv_tab1 = rootView.findViewById(R.id.tv_tab1);
        tv_tab2 = rootView.findViewById(R.id.tv_tab2);
        tv_tab3 = rootView.findViewById(R.id.tv_tab3);
        tv_tips = rootView.findViewById(R.id.tv_tips);
        mediasRecycler = rootView.findViewById(R.id.medies_recycler);
        showLayout = rootView.findViewById(R.id.show_layout);
        showImg = rootView.findViewById(R.id.show_img);
        showImg.setEnabled(true);

        leftImg = rootView.findViewById(R.id.left_img);
        rightImg = rootView.findViewById(R.id.right_img);
        viewImgVp = rootView.findViewById(R.id.view_img_vp);
        viewImgVp.setSlide(false);

        // Steps to the previous pager item. indexOf gives -1 when showMedia is not in the list and
        // 0 at the first item, and both cases leave the view as it is.
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = noTakePicMedias.indexOf(showMedia);
                if (i > 0 && i < noTakePicMedias.size()) {
                    showMedia = noTakePicMedias.get(i - 1);
                    int index = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(index);

                    // Both branches make the same calls. Only the target differs: the new detail
                    // manager when isUseNewDetail() is true, the older one otherwise.
                    if(taskInfo.isUseNewDetail()){
                        // Drone photos and plane videos get false for both flags. Cloud items get
                        // true for the first flag only when the signed-in rname matches the item's
                        // owner, and local items get true for both. This lines up with
                        // onDelPhotoClick, which lets only the owner delete a cloud item, and
                        // onSavePhotoClick, which refuses drone and cloud items.
                        if(showMedia.getType()==Media.TYPE_2DFLY||showMedia.getType()==Media.TYPE_PLANE_VEDIO){
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(false,false);
                        }else if(showMedia.isCloud()){
                            // The signed-in name is read from the user preferences under the key
                            // rname.
                            String rname= (String) SharedPrefrencesUtil.getData(mContext,"user","rname","");
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()),false);
                        }else {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(true,true);
                        }
                    }else {
                        if(showMedia.getType()==Media.TYPE_2DFLY||showMedia.getType()==Media.TYPE_PLANE_VEDIO){
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(false,false);
                        }else if(showMedia.isCloud()){
                            String rname= (String) SharedPrefrencesUtil.getData(mContext,"user","rname","");
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()),false);
                        }else {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(true,true);
                        }
                    }
                }

            }
        });
        // Steps to the next pager item. Nothing happens at the last item or when showMedia is not
        // in the list.
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = noTakePicMedias.indexOf(showMedia);
                if (i != noTakePicMedias.size() - 1 && i >= 0) {
                    showMedia =noTakePicMedias.get(i + 1);
                    int index = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(index);

                    if(taskInfo.isUseNewDetail()){
                        if(showMedia.getType()==Media.TYPE_2DFLY||showMedia.getType()==Media.TYPE_PLANE_VEDIO){
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(false,false);
                        }else if(showMedia.isCloud()){
                            String rname= (String) SharedPrefrencesUtil.getData(mContext,"user","rname","");
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()),false);
                        }else {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(true,true);
                        }
                    }else {
                        if(showMedia.getType()==Media.TYPE_2DFLY||showMedia.getType()==Media.TYPE_PLANE_VEDIO){
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(false,false);
                        }else if(showMedia.isCloud()){
                            String rname= (String) SharedPrefrencesUtil.getData(mContext,"user","rname","");
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()),false);
                        }else {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(true,true);
                        }
                    }
                }

            }
        });

        // switchToJbxxPhoto, switchToTrxxPhoto and switchToSwdyxPhoto reach initTab through these
        // listeners by calling callOnClick.
        view_tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTab(1);
            }
        });
        view_tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTab(2);
            }
        });
        view_tab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTab(3);
            }
        });
    }

    /**
     * Four columns. convert also sizes each cell to a quarter of the screen width in both
     * directions, so cells come out square.
     */
    private void initRecycler() {
        mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mediaAdapter = new AutoUiMediaAdapter(getActivity(),Media.class,  R.layout.item_media_layout);
        mediaAdapter.setItems(medias);
        mediasRecycler.setAdapter(mediaAdapter);
    }

    /**
     * Sets up the pager once, while photoAdapter is still null. The page listener stays attached
     * to viewImgVp when initDatas later swaps in new adapters, and it reads noTakePicMedias
     * directly, so it stays valid across the swaps.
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
                    // Makes the selected page the current media, moves the map marker to it and
                    // sets the bottom actions. Unlike the arrow handlers, only TYPE_2DFLY gets
                    // both flags false here; a plane video that is not cloud gets the local rule.
                    showMedia = noTakePicMedias.get(position);
                    Log.i("haha","onPageSelected: "+showMedia.getId());
                    if(taskInfo.isUseNewDetail()){
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setArrowMSEL(showMedia.getId());
                        if(showMedia.getType()==Media.TYPE_2DFLY){
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(false,false);
                        }else if(showMedia.isCloud()){
                            String rname= (String) SharedPrefrencesUtil.getData(mContext,"user","rname","");
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()),false);
                        }else {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(true,true);
                        }
                    }else {
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setArrowMSEL(showMedia.getId());
                        if(showMedia.getType()==Media.TYPE_2DFLY){
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(false,false);
                        }else if(showMedia.isCloud()){
                            String rname= (String) SharedPrefrencesUtil.getData(mContext,"user","rname","");
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()),false);
                        }else {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(true,true);
                        }
                    }


                    // Arrow visibility follows the position: with three items, page 0 hides left,
                    // page 2 hides right and page 1 shows both.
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
     * Rebuilds the grid and pager lists for selectTab in three stages: slot placeholders from
     * f_pic_config, then saved or preview media, then drone results fetched on a worker thread and
     * merged in on the UI thread. The first two stages run synchronously and notify both adapters.
     * The third appends to the same lists later, so code reading the lists right after a tab
     * switch sees them without drone items or the toggle tile.
     */
    private void initDatas() {
        if (tuban != null) {
            medias.clear();
            noTakePicMedias.clear();
            photos.clear();
            if (!mIsOnlinePreview) {
                // The config is parsed fresh on each call.
                List<AutoMediaConfig> list= JSON.parseArray(f_pic_config, AutoMediaConfig.class);
                if (CollectionUtil.isNotEmpty(list)) {
                    // Sorted by typetype in descending order and then inserted at index 0, the
                    // placeholders end up in ascending order. For tab 2 the loop sees typetype 4,
                    // 3, 2, and the grid starts 2, 3, 4.
                    Collections.sort(list, new Comparator<AutoMediaConfig>() {
                        @Override
                        public int compare(AutoMediaConfig autoMediaConfig, AutoMediaConfig t1) {//降序排列
                            return t1.getTypetype()-autoMediaConfig.getTypetype();
                        }
                    });
                    // Every entry is registered in mediaConfigMap, but only those whose amount
                    // equals selectTab become placeholders. A placeholder's id is the config id,
                    // which is how checkMediaInConfig recognises it.
                    for (AutoMediaConfig autoMediaConfig : list) {
                        mediaConfigMap.put(autoMediaConfig.getId(), autoMediaConfig);
                        if(selectTab==StringUtil.getInt(autoMediaConfig.getAmount(),0)){
                            Media media = new Media();
                            media.setId(autoMediaConfig.getId());
                            medias.add(0, media);
                            // The first visit to a tab creates its empty cloud cache with the
                            // shown flag off, which the cloud check below and convert's toggle
                            // icon rely on.
                            if(!tabCloudMedias.containsKey(selectTab)){
                                tabCloudMedias.put(selectTab,new ArrayList<Media>());
                                tabShowCloud.put(selectTab,false);
                            }
                        }

                    }
                }
            }
            // Preview keeps only photos and videos from onlineMedias. Both go to the pager, and
            // photos also go to photos.
            if (mIsOnlinePreview) {
                if (CollectionUtil.isNotEmpty(onlineMedias)) {
                    for (Media on : onlineMedias) {
                        if (on.getType() == Media.TYPE_PHOTO||on.getType()==Media.TYPE_VIDEO) {
                            medias.add(on);
                            noTakePicMedias.add(on);
                            if (on.getType() == Media.TYPE_PHOTO) {
                                photos.add(on);
                            }
                        }
                    }
                }
            } else {
                // Builds a typetype filter from the current tab's entries, in the map's iteration
                // order. For tab 3 it becomes "and ( f_typetype = 5 or  f_typetype = 6 or ";
                // dropping the last three characters removes the trailing "or ", and " ) " closes
                // the group.
                StringBuilder sb=new StringBuilder();
                sb.append("and (");
                for (AutoMediaConfig autoMediaConfig : mediaConfigMap.values()) {
                    if(selectTab==StringUtil.getInt(autoMediaConfig.getAmount(),0)){
                        sb.append(" f_typetype = ");
                        sb.append(autoMediaConfig.getTypetype());
                        sb.append(" or ");
                    }

                }
                // "and (" alone is five characters, so a length above five means at least one
                // typetype was appended. With none appended, the query falls back to the gallery
                // id only.
                if (sb.length() > 5) {
                    sb.deleteCharAt(sb.length() - 1);
                    sb.deleteCharAt(sb.length() - 1);
                    sb.deleteCharAt(sb.length() - 1);
                    sb.append(" ) ");
                }
                String whereClause ;
                if (sb.length() > 5) {
                    whereClause =  "f_galleryid=?"+sb.toString();
                } else {
                    whereClause =  "f_galleryid=?";
                }
                String[] whereArgs = new String[]{tuBanKeyValue.get("f_id")};
                // Rows come newest first. A null result means the query failed: its error is
                // toasted and the lists keep only the placeholders.
                List<Media> mediaList = dataManager.selectMedias(whereClause,whereArgs,"order by f_time desc",null,error);
                if(mediaList==null){
                    ToastUtil.showMsg(mContext,error.toString());
                }
                if (mediaList != null) {
                    for (Media on : mediaList) {
                        if (on.getType() == Media.TYPE_PHOTO||on.getType()==Media.TYPE_VIDEO) {
                            medias.add(on);
                            noTakePicMedias.add(on);
                            if (on.getType() == Media.TYPE_PHOTO) {
                                photos.add(on);
                            }
                        }
                    }
                }
                // Cached cloud items are re-added only while the tab's toggle is on, so a reload
                // keeps the tab's cloud view without a new fetch.
                if (tabShowCloud.get(selectTab)&&tabCloudMedias.get(selectTab).size() > 0) {
                    for (Media on : tabCloudMedias.get(selectTab)) {
                        if (on.getType() == Media.TYPE_PHOTO||on.getType()==Media.TYPE_VIDEO) {
                            medias.add(on);
                            noTakePicMedias.add(on);
                            if (on.getType() == Media.TYPE_PHOTO) {
                                photos.add(on);
                            }
                        }
                    }
                }

            }
            mediaAdapter.notifyDataSetChanged();
            // A new adapter is set rather than the old one notified, and ViewPager.setAdapter
            // resets the pager to its first page.
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            if (!mIsOnlinePreview) {
                // Drone results come from the server off the UI thread; the list changes and
                // adapter updates are posted back to the UI thread.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        final String galleryId = tuBanKeyValue.get("f_id");
                        final List<FlyResult> flyResults = new ArrayList<>();
                        // On a successful fetch, deleteFly2DMediaInfos clears the stored 2D drone
                        // rows before setFlyResults writes the current results. delete3DMediaInfos
                        // runs only when the server returned no results at all, so stored 3D state
                        // survives for tiles that still exist.
                        if (mApp.getSurveyLogic().getFlyResultsByGalleryId(galleryId, flyResults, error)) {

                                dataManager.deleteFly2DMediaInfos(tuBanKeyValue.get("f_id"),error);
                                if (CollectionUtil.isEmpty(flyResults)) {
                                    dataManager.delete3DMediaInfos(tuBanKeyValue.get("f_id"),error);
                                }
                                setFlyResults(flyResults);
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Drone results are appended on every tab, not filtered by
                                        // selectTab, and each one is also drawn on the detail
                                        // manager's map layer.
                                        for (int i = 0; i < mediaFlyResults.size(); i++) {
                                            medias.add(mediaFlyResults.get(i));
                                            Media fly = mediaFlyResults.get(i);
                                            // jpg drone results go into the pager unless the tile
                                            // check retyped them as 3D; mp4 results likewise.
                                            // 3D items stay in the grid only.
                                            if (!TextUtils.isEmpty(fly.getFlyViewUrl()) && "jpg".equals(fly.getFlyFormat())&&fly.getType()!=Media.TYPE_3DTITLE) {
                                                noTakePicMedias.add(fly);
                                            }
                                            if (!TextUtils.isEmpty(fly.getFlyViewUrl()) && "mp4".equals(fly.getFlyFormat()) && fly.getType() != Media.TYPE_3DTITLE) {
                                                noTakePicMedias.add(fly);
                                            }
                                            if(taskInfo.isUseNewDetail()){
                                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().showMediaLayer(fly);
                                            }else {
                                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().showMediaLayer(fly);
                                            }
                                        }
                                        // Removing before adding leaves a single toggle tile,
                                        // placed last. With f_remark "dcwy" there is no toggle at
                                        // all.
                                        if (medias.contains(zoomCloudMedia)) {
                                            medias.remove(zoomCloudMedia);
                                        }
                                        if (!"dcwy".equals(taskInfo.f_remark)) {
                                            medias.add(zoomCloudMedia);
                                        }
                                        mediaAdapter.notifyDataSetChanged();
                                        photoAdapter.notifyDataSetChanged();
                                    }
                                });
                        }else {
                            // If the fetch fails, stored rows are used instead. This query has no
                            // typetype filter; 2D drone rows from it go to both lists, while 3D
                            // tile rows go to the grid only.
                            String whereClause = "f_galleryid=?";
                            String[] whereArgs = new String[]{tuBanKeyValue.get("f_id")};
                            List<Media> mediaList = dataManager.selectMedias(whereClause,whereArgs,"order by f_time desc",null,error);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mediaList != null) {
                                        for (Media on : mediaList) {
                                            if (on.getType() == Media.TYPE_2DFLY) {
                                                medias.add(on);
                                                noTakePicMedias.add(on);
                                            }else if(on.getType() == Media.TYPE_3DTITLE){
                                                medias.add(on);
                                            }
                                        }
                                    }
                                    if (medias.contains(zoomCloudMedia)) {
                                        medias.remove(zoomCloudMedia);
                                    }
                                    if (!"dcwy".equals(taskInfo.f_remark)) {
                                        medias.add(zoomCloudMedia);
                                    }
                                    mediaAdapter.notifyDataSetChanged();
                                    photoAdapter.notifyDataSetChanged();
                                }
                            });
                        }

                    }
                });
            }
        }
    }

    /**
     * Runs on the worker thread from initDatas. Turns each server result into a Media, upserts it
     * by id and rebuilds mediaFlyResults; an empty result list leaves mediaFlyResults empty.
     */
    private void setFlyResults(List<FlyResult> flyResults) {
        mediaFlyResults.clear();
        if (CollectionUtil.isEmpty(flyResults)) {
            return;
        }
        for (FlyResult flyResult : flyResults) {
            Media m = new Media();
            m.setId(flyResult.getId());
            m.setGalleryOrDailyTaskId(tuBanKeyValue.get("f_id"));
            // The result's tag becomes the typetype, with 0 as the fallback, and convert uses it
            // for the coloured dot.
            m.setTypeType(StringUtil.getInt(flyResult.getTag(),0));
            m.setTime(flyResult.getPssj());
            m.setFlyViewUrl(flyResult.getViewurl());
            m.setFlyFormat(flyResult.getFormat());
            m.setLat(flyResult.getLatitude());
            m.setLon(flyResult.getLongitude());
            m.setAzimuth(flyResult.getPsjd());
            m.setYuntai(flyResult.getPsfyj());
            m.setAltitude(flyResult.getPsgd());
            m.setVideorecord(flyResult.getVideorecord());

            // jpg results become 2D drone photos and mp4 results become plane videos. Both are
            // marked applied, then updated when a row with the id exists or inserted otherwise.
            // Any other format is not written here unless the tile check below applies.
            if("jpg".equals(m.getFlyFormat())){
                m.setType(Media.TYPE_2DFLY);
                m.setApplied(true);
                if (dataManager.checkFlyMediaExists(m.getId())) {
                    dataManager.updateMedia(m," f_id = ? " , new String[]{m.getId()});
                } else {
                    dataManager.insertMedia(m,error);
                }
                //更新状态
                dataManager.update2DFlyMediaInfos(m);

            }else if("mp4".equals(m.getFlyFormat())){
                m.setType(Media.TYPE_PLANE_VEDIO);
                m.setApplied(true);
                if (dataManager.checkFlyMediaExists(m.getId())) {
                    dataManager.updateMedia(m," f_id = ? " , new String[]{m.getId()});

                } else {
                    dataManager.insertMedia(m,error);
                }
                //更新状态
                dataManager.update2DFlyMediaInfos(m);
            }

            // A tilestate of 2 marks a 3D tile package. The same object may already have been
            // saved as a jpg or mp4 row above; retyping it makes the grid show it as a 3D tile and
            // keeps it out of the pager.
            if (flyResult.getTilestate() == 2) {
                //3d处理
                m.set_3DdownLoadUrl(flyResult.getTileurl());
                m.set_3DdataLoadState(Media._3DSTATE_NODOWN);//下载状态
                m.setType(Media.TYPE_3DTITLE);
                // 本地已有下载或解压数据时保留库中状态，不再更新
                boolean hasLocalData = false;
                // For a known tile, the stored download and unpack state is loaded into m. A
                // stored downloading state sets the flag that makes convert restart the download
                // when the grid draws the item.
                if (dataManager.checkFlyMediaExists(m.getId())) {
                    dataManager.getFlyMediaInfos(m.getId(),m);
                    if(m.get_3DdataLoadState()==Media._3DSTATE_DOWNLOING){
                        m.setFlyNeedProgrees(true);
                    }
                    // Local data counts only when some bytes were recorded and either the archive
                    // or the unpack folder exists. For id abc those are _3DTITLE_PATH/abc.rar and
                    // the folder _3DTITLE_PATH/abc.
                    if(m.get_3DdownSize()!=0){
                        File zipFile=new File(SurveyApp._3DTITLE_PATH,m.getId()+".rar");
                        File unZipfileDir=new File(SurveyApp._3DTITLE_PATH+File.separator+m.getId());
                        hasLocalData = zipFile.exists() || unZipfileDir.exists();
                    }
                    // Without local data, the state is reset to not downloaded and not unpacked,
                    // with the fresh download URL.
                    if(!hasLocalData){
                        m.set_3DdownLoadUrl(flyResult.getTileurl());
                        m.set_3DdataLoadState(Media._3DSTATE_NODOWN);//下载状态
                        m.set_3DzipState(0);//解压状态
                    }
                } else {
                    m.setApplied(true);
                    dataManager.insertMedia(m, error);
                }
                // Writing only when nothing is on disk leaves the stored progress and unpack state
                // untouched for tiles that are already partly or fully fetched.
                if (!hasLocalData) {
                    dataManager.update3DMediaInfos(m);
                }
            }

            mediaFlyResults.add(m);
        }
    }

    //更新media列表
    private void updataAdapter(final Media media) {
        // Refreshes the grid on the main thread after a background change to a media item, as the
        // download and unpack callbacks require. The whole grid is redrawn, but only if the media
        // is in the adapter's list by equals or by id; an item that has left the list, for example
        // after a tab switch, causes no refresh.
        Observable.just(media).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Media>() {
            @Override
            public void accept(Media media) throws Exception {
                if (mediaAdapter != null&&mediaAdapter.getItems()!=null) {
                    List<Media> list= (List<Media>) mediaAdapter.getItems();
                    if(!list.contains(media)){
                        boolean found = false;
                        for (Media m : list) {
                            if(m.getId().equals(media.getId())){
                                int position = list.indexOf(m);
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
        });
    }

    /**
     * Builds a three-part caption separated by commas: coordinates, a compass label followed by
     * the date and time, and the altitude in metres.
     */
    private String getWaterStr(Media media) {
        StringBuffer sb = new StringBuffer();
        sb.append("lon:" + media.getLon() + "  lat:" + media.getLat());
        sb.append(",");
        // The azimuth text is parsed with 0 as the fallback and taken modulo 360, so 370 becomes
        // 10 and falls in the band between 0 and 45. Exact values 0, 90, 180 and 270 get the four
        // plain compass labels.
        int azimuth = StringUtil.getInt(media.getAzimuth(), 0) % 360;
        String direction = null;
        if (azimuth == 0) {
            direction = "正北";
        } else if (azimuth < 45) {
            direction = "北偏东";
        } else if (azimuth < 90) {
            direction = "东偏北";
        } else if (azimuth == 90) {
            direction = "正东";
        } else if (azimuth < 135) {
            direction = "东偏南";
        } else if (azimuth < 180) {
            direction = "南偏东";
        } else if (azimuth == 180) {
            direction = "正南";
        } else if (azimuth < 225) {
            direction = "南偏西";
        } else if (azimuth < 270) {
            direction = "西偏南";
        } else if (azimuth == 270) {
            direction = "正西";
        } else if (azimuth < 315) {
            direction = "西偏北";
        } else if (azimuth < 360) {
            direction = "北偏西";
        }
        if (direction != null) {
            sb.append(direction);
        }
        // The media time is read as epoch milliseconds, with 0 as the fallback.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        date.setTime(StringUtil.getLong(media.getTime(), 0L));
        return sb.append("  " + format.format(date)).append(",")
                .append("飞行高度：" + media.getAltitude() + "米").toString();
    }


    /**
     * Handles camera and video viewer results, whether they arrive directly or are relayed by
     * ActivityResultReceiver.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAKE_MEDIO) {
            // This method is also reached through ActivityResultReceiver
            // with the request and result codes read from the broadcast.
            if (resultCode == Activity.RESULT_OK) {
               // Requires a result intent; a missing isAdd extra counts as an add. The lists are
               // rebuilt, and the detail manager's map layers and nav icon are refreshed.
               if(data!=null&&data.getBooleanExtra("isAdd",true)){
                   haveChange=true;
                   initDatas();
                   if(taskInfo.isUseNewDetail()){
                       ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(true);
                       ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
                   }else {
                       ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(true);
                       ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
                   }
               }
            }
        }else if(requestCode == SHOW_VIDEO){
            if (resultCode == Activity.RESULT_OK) {
                // The delete still goes through the confirmation dialog in onDelPhotoClick.
                if(data!=null&&data.getBooleanExtra("isDel",false)){
                    onDelPhotoClick();
                }
            }
        }

    }

    /**
     * Deletes showMedia after confirmation. 2D drone photos are refused, and a cloud item passes
     * only when its owner name matches the signed-in rname. Cloud items are deleted on the server
     * and local ones from the media table by id and gallery id; only the server call can report
     * failure. With no showMedia the dialog still appears, but confirming only closes it.
     */
    @Override
    public void onDelPhotoClick() {
        if(showMedia!=null){
            if(showMedia.getType()==Media.TYPE_2DFLY){
                ToastUtil.showMsg(mContext,"无人机照片不支持删除!");
                return;
            }else if(showMedia.isCloud()){
                String rname= (String) SharedPrefrencesUtil.getData(mContext,"user","rname","");
                if(!rname.equals(showMedia.getRname())){
                    ToastUtil.showMsg(mContext,"不能删除其他人在云端的照片!");
                    return;
                }
            }
        }

        LogoffDialog dlg = new LogoffDialog(mContext, null, "确定删除吗？", 2);

        dlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog dialog) {
                dlg.dismiss();
                if (showMedia != null) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // Runs off the UI thread because both branches do I/O; bDel carries
                            // the outcome to the UI callback.
                            if(showMedia.isCloud()){
                                bDel = mApp.getSurveyLogic().deleteCloudMediaById(showMedia.getId(), error);
                            }else {
                                String whereClause = "f_id = ? and f_galleryid =?";
                                String[] whereArgs = new String[]{showMedia.getId(), tuBanKeyValue.get("f_id")};
                                dataManager.deleteMedia(whereClause, whereArgs);
                                bDel = true;
                            }

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure the error text is shown, and every list keeps the
                                    // item.
                                    if (!bDel) {
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // After deletion the item leaves the grid, the pager list,
                                        // the tab's cloud cache and the photo list. The view then
                                        // returns to the grid and the snap and save button is
                                        // shown again.
                                        medias.remove(showMedia);
                                        tabCloudMedias.get(selectTab).remove(showMedia);
                                        photos.remove(showMedia);
                                        noTakePicMedias.remove(showMedia);
                                        showMedia = null;
                                        mediaAdapter.notifyDataSetChanged();
                                        photoAdapter.notifyDataSetChanged();
                                        mediasRecycler.setVisibility(View.VISIBLE);
                                        showLayout.setVisibility(View.GONE);
                                        haveChange = true;
                                        if(taskInfo.isUseNewDetail()){
                                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setSnapSaveBtVisiable(true);
                                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
                                        }else {
                                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setSnapSaveBtVisiable(true);
                                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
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

        dlg.show();
        dlg.setWH(0.85, 0.22);
    }

    /**
     * Copies the local file of showMedia into SAVE_MEDIAS_PATH under the same name and asks the
     * media scanner to index the copy. Drone and cloud items are refused. An item with no local
     * path or with a missing file returns without any message.
     */
    @Override
    public void onSavePhotoClick() {
        if(showMedia==null){
            return;
        }
        if(showMedia.getType()==Media.TYPE_2DFLY){
            ToastUtil.showMsg(mContext,"无人机照片不支持保存本地!");
            return;
        }else if(showMedia.isCloud()){
            ToastUtil.showMsg(mContext,"云端照片不支持保存!");
            return;
        }
        // Any exception during the copy is caught and reported with a generic toast.
        try {
            if (!TextUtils.isEmpty(showMedia.getLocalPath())) {
                File src=new File(showMedia.getLocalPath());
                if(src.exists()){
                    // A photo at some folder as p1.jpg lands at SAVE_MEDIAS_PATH/p1.jpg; the scan
                    // broadcast names that copy, not the source.
                    if (FileUtil.copyFile(src.getParent(),src.getName(),SurveyApp.SAVE_MEDIAS_PATH, src.getName(), null,error)) {
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH, src.getName()))));
                        ToastUtil.showMsg(mContext,"保存成功！");
                    }else {
                        ToastUtil.showMsg(mContext,"保存失败："+error);
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "保存出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sizes the viewer to the scroll panel. It is full size when the panel is closed; when the
     * panel is open, its height is the gap between exitOffset and maxOffset, for example 1500
     * minus 300 gives 1200 px. Other statuses leave the size as it was.
     */
    @Override
    public void onScrollChange() {
        // Does nothing before the view exists or when no scroll layout was given.
        if (scrollLayout != null && showLayout != null) {
            if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
                RelativeLayout.LayoutParams pm = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                pm.width = ViewGroup.LayoutParams.MATCH_PARENT;
                pm.height = ViewGroup.LayoutParams.MATCH_PARENT;
                showLayout.setLayoutParams(pm);
            } else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
                RelativeLayout.LayoutParams pm = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                pm.width = ViewGroup.LayoutParams.MATCH_PARENT;
                pm.height = scrollLayout.exitOffset - scrollLayout.maxOffset;
                showLayout.setLayoutParams(pm);
            }
        }
    }

    /**
     * Returns from the viewer to the grid, shows the snap and save button again and clears the map
     * marker.
     */
    @Override
    public void onBackPhotoClick() {
        mediasRecycler.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);
        if(taskInfo.isUseNewDetail()){
            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setArrowMSEL("");
        }else {
            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setArrowMSEL("");
        }

    }


    /**
     * Pairs with the registration in onCreateView, so each view creation leaves one receiver
     * registered.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (activityResultReceiver != null) {
            getActivity().unregisterReceiver(activityResultReceiver);
        }
    }

    /**
     * Relays results sent as a broadcast to onActivityResult. Both codes must be present: -9876 is
     * the fallback for a missing extra, and a broadcast with it is ignored. The broadcast intent
     * itself becomes the result data, so isAdd and isDel are read from its extras.
     */
    class ActivityResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int request = intent.getIntExtra("request_code", -9876);
            int result = intent.getIntExtra("result_code", -9876);
            if (request == -9876 || result == -9876)
                return;

            ConfigTaskGdzldjPhotoFragment.this.onActivityResult(request, result, intent);
        }
    }

    private void registOnActivityResultReceiver() {
        activityResultReceiver = new ActivityResultReceiver();
        // Registered as not exported, so broadcasts from other apps do not reach it.
        ContextCompat.registerReceiver(getActivity(), activityResultReceiver, new IntentFilter("com.leader.activity_for_result"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    /**
     * 公共照片pager基础类
     */
    class PhotoPagerAdapter extends PagerAdapter {

        /**
         * Held by reference. The fragment always passes noTakePicMedias, so list changes show
         * after notifyDataSetChanged.
         */
        private List<Media> photos;//照片集合

        public PhotoPagerAdapter(List<Media> photos) {
            this.photos = photos;
        }


        @Override
        public int getCount() {
            return photos == null ? 0 : photos.size();
        }

        /**
         * instantiateItem returns the page view itself as the key, so identity comparison is
         * enough.
         */
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Builds a page by media type: photo, video, 2D drone photo or plane video. Any other
            // type returns null without adding a view.
            Media media = photos.get(position);
            View view = null;
            if(media.getType()==Media.TYPE_PHOTO){
                PhotoView photoView = null;
                view = LayoutInflater.from(mContext).inflate(R.layout.item_pager_type_photo_layout, null);
                photoView = view.findViewById(R.id.photo_view);
                TextView saveImg = view.findViewById(R.id.save_img);
                ImageView ivcloud = (ImageView) view.findViewById(R.id.iv_photo_cloud);
                if (media.isCloud()) {
                    ivcloud.setVisibility(View.VISIBLE);
                } else {
                    ivcloud.setVisibility(View.GONE);
                }
                // Photo source: in preview, the download URL; for cloud items, the download URL or
                // else the server path; for local rows without a file, the server path plus a
                // button to fetch the original, labelled with its size in K; otherwise the local
                // file. Server paths containing obs get a resize query for a 200 px height.
                String saveUrl;
                if(mIsOnlinePreview){
                    saveUrl= media.getDownloadUrl();
                    if (saveUrl.contains("obs") ) {
                        saveUrl=saveUrl+ "?x-image-process=image/resize,m_fixed,h_200";
                    }
                    saveImg.setVisibility(View.GONE);
                }else {
                    if (media.isCloud()) {
                        if(TextUtils.isEmpty(media.getDownloadUrl())){
                            saveUrl=media.getServerpath();
                        }else {
                            saveUrl=media.getDownloadUrl();
                        }
                        saveImg.setVisibility(View.GONE);
                    } else if (TextUtils.isEmpty(media.getLocalPath())) {
                        saveUrl=media.getServerpath();
                        if (saveUrl.contains("obs")) {
                            saveUrl=saveUrl+ "?x-image-process=image/resize,m_fixed,h_200";
                        }
                        saveImg.setVisibility(View.VISIBLE);
                        saveImg.setText("查看原图（" + media.getMediaSize() + "K）");

                    }else {
                        saveUrl= media.getLocalPath();
                        saveImg.setVisibility(View.GONE);
                    }

                }
                // The button is hidden for every source except the server-path case, so only such
                // a page can start saveOrgImg.
                saveImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveOrgImg(view);
                    }
                });

                Glide.with(getActivity())
                        .load(saveUrl)
                        .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                        .into(photoView);


            }else if(media.getType()==Media.TYPE_VIDEO){
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                NiceVideoPlayer niceVideoPlayer = (NiceVideoPlayer) view.findViewById(R.id.nice_video_player);
                TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                controller.setTitle("视频");
                controller.setLenght(media.getTimeLength());
                String mediaId=media.getId();
                // Playback progress goes to the detail manager only while the viewer is shown and
                // this page is current. position is the page index captured when the page was
                // built.
                controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                    @Override
                    public void progress(int sec) {
                        if(showLayout.getVisibility()!=View.GONE&&viewImgVp.getCurrentItem()==position){
                            if(taskInfo.isUseNewDetail()){
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().updateVideoMSEL(mediaId,sec);
                            }else {
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().updateVideoMSEL(mediaId,sec);
                            }
                        }

                    }
                });
                // Video source: preview uses the download URL; cloud items use the download URL or
                // else the server path; local rows use their file or else the server path.
                String videoUrl="";
                if(mIsOnlinePreview){
                    videoUrl=media.getDownloadUrl();
                }else {
                    if(media.isCloud()){
                        if(TextUtils.isEmpty(media.getDownloadUrl())){
                            videoUrl=media.getServerpath();
                        }else {
                            videoUrl=media.getDownloadUrl();
                        }
                    }else {
                        if(TextUtils.isEmpty(media.getLocalPath())){
                            videoUrl=media.getServerpath();
                        }else {
                            videoUrl=media.getLocalPath();
                        }
                    }

                }

                // The same URL feeds the controller's cover image.
                Glide.with(getActivity()).load(videoUrl).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips)).into(controller.imageView());
                niceVideoPlayer.setController(controller);

                niceVideoPlayer.setUp(mApp,videoUrl, null);
            }else if(media.getType()==Media.TYPE_2DFLY){
                // A 2D drone page is a bare PhotoView with no layout. When the item has no view
                // URL, Glide is given null.
                PhotoView photoView=new PhotoView(mContext);
                view=photoView;
                String url=null;
                if(!TextUtils.isEmpty(media.getFlyViewUrl())){
                    url=media.getFlyViewUrl();
                }

                Glide.with(getActivity())
                        .load(url)
                        .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                        .into(photoView);
            }else  if(media.getType()==Media.TYPE_PLANE_VEDIO){
                // Plane videos play from the drone view URL with the same controller setup as
                // ordinary videos, plus player type 111 set on the player.
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                NiceVideoPlayer niceVideoPlayer = (NiceVideoPlayer) view.findViewById(R.id.nice_video_player);
                niceVideoPlayer.setPlayerType(111);
                TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                controller.setTitle("视频");
                controller.setLenght(media.getTimeLength());
                String mediaId=media.getId();
                controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                    @Override
                    public void progress(int sec) {
                        if(showLayout.getVisibility()!=View.GONE&&viewImgVp.getCurrentItem()==position){
                            if(taskInfo.isUseNewDetail()){
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().updateVideoMSEL(mediaId,sec);
                            }else {
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().updateVideoMSEL(mediaId,sec);
                            }
                        }

                    }
                });

                String videoUrl = media.getFlyViewUrl();

                Glide.with(getActivity()).load(videoUrl).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips)).into(controller.imageView());
                niceVideoPlayer.setController(controller);
                niceVideoPlayer.setUp(mApp,videoUrl, null);
            }else {
                return null;
            }

            container.addView(view);

            return view;
        }

    }

    /**
     * 保存原图到本地
     */
    private void saveOrgImg(View saveImg) {
        // Downloads the full-size original of showMedia and records it as a local row. Offline
        // login or a missing network stops it with a toast before anything else happens.
        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // The button is hidden during the download and shown again on any failure.
        saveImg.setVisibility(View.GONE);
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // The target folder is USER_PATH/gallery/media/<gallery id>. The file name is the
                // gallery id, an underscore, the current millis and an extension by type, so a
                // photo in gallery g1 becomes g1_<millis>.jpg. Any type not listed keeps .jpg.
                String localPath = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator + "media" + File.separator + showMedia.getGalleryOrDailyTaskId();
                String typeString = ".jpg";
                switch (showMedia.getType()) {
                    case Media.TYPE_PHOTO:
                        typeString = ".jpg";
                        break;
                    case Media.TYPE_VIDEO:
                        typeString = ".mp4";
                        break;
                    case Media.TYPE_AUDIO:
                        typeString = ".mp3";
                        break;
                }
                String saveName = showMedia.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + typeString;
                final boolean bSave = mApp.getSurveyLogic().downloadFile(showMedia.getServerpath(), saveName, localPath, error);
                if (bSave) {
                    showMedia.setLocalPath(localPath + File.separator + saveName);
                    // The same media, now with a local path, is inserted into the media table. On
                    // success, the matching entries of medias and noTakePicMedias, found by id,
                    // get the path too, so the thumbnail and page switch to the file.
                    boolean bInsert = dataManager.insertMedia(showMedia, error);
                    if (bInsert) {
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
                    }
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bInsert) {
                                mediaAdapter.notifyDataSetChanged();
                                photoAdapter.notifyDataSetChanged();
                                ToastUtil.showMsgInCenterLong(mContext,"下载成功！");
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext,"保存失败！" + error.toString());
                                saveImg.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsgInCenterLong(mContext,"下载失败！" + error.toString());
                            saveImg.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Grid adapter that draws each media cell and dispatches its taps.
     */
    private class AutoUiMediaAdapter extends CommonAdapter<Media> {

        public AutoUiMediaAdapter(Context context, Class<? extends Media> modelClass, int itemLayoutId) {
            super(context, modelClass, itemLayoutId);
        }

        /**
         * Draws one cell in four layers: the cloud badge with owner and date, the 3D download
         * state, the thumbnail by item kind, then the video icon and the typetype dot. The tap
         * listener is set anew each time a cell is bound.
         */
        @Override
        protected void convert(CommonViewHolder holder, Media item, int position) {
            holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity()) / 4, DensityUtil.getScreenWidth(getActivity()) / 4));
            ImageView itemImg = (ImageView) holder.getView(R.id.item_img);
            TextView configNameTv = (TextView) holder.getView(R.id.config_name);
            ImageView videoIcon = (ImageView) holder.getView(R.id.video_icon);

            TextView downlodeTv = (TextView) holder.getView(R.id.downlode_tv);
            RelativeLayout _3dLayout = (RelativeLayout) holder.getView(R.id._3d_layout);
            TextView progressTv = (TextView) holder.getView(R.id.progress_tv);
            LinearLayout stateLl = (LinearLayout) holder.getView(R.id.state_ll);
            ImageView stateIcon = (ImageView) holder.getView(R.id.state_icon);
            TextView stateTv = (TextView) holder.getView(R.id.state_tv);

            ImageView ivcloud = (ImageView) holder.getView(R.id.iv_cloud);
            TextView rnameTv = (TextView) holder.getView(R.id.tv_rname);
            TextView dateTv = (TextView) holder.getView(R.id.tv_date);
            // The owner name and date show only for cloud items.
            if (item.isCloud()) {
                ivcloud.setVisibility(View.VISIBLE);
                rnameTv.setVisibility(View.VISIBLE);
                dateTv.setVisibility(View.VISIBLE);
            } else {
                ivcloud.setVisibility(View.GONE);
                rnameTv.setVisibility(View.GONE);
                dateTv.setVisibility(View.GONE);
            }



            // 3D tiles show their download and unpack state over the thumbnail; every other item
            // hides that layer.
            if (item.getType() == Media.TYPE_3DTITLE) {
                //3D相关
                if (item.get_3DdataLoadState() == Media._3DSTATE_NODOWN) {
                    downlodeTv.setVisibility(View.VISIBLE);
                } else if (item.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING) {
                    if (_3dLayout.getVisibility() != View.VISIBLE) {
                        _3dLayout.setVisibility(View.VISIBLE);
                    }
                    // Percent done is downloaded bytes times 100 over total bytes, computed before
                    // the int cast, so 30 MB of 120 MB shows 25%. A total of 0 shows 0%.
                    int progress = 0;
                    if (item.get_3DtotalSize() != 0) {
                        progress = (int) (item.get_3DdownSize() * 100 / item.get_3DtotalSize());
                    }
                    progressTv.setText(progress + "%");
                    Glide.with(mContext).load(R.drawable.play_video_icon).into(stateIcon);
                    stateLl.setVisibility(View.VISIBLE);
                    stateTv.setText("正在下载");
                    downlodeTv.setVisibility(View.GONE);
                    // flyNeedProgrees is set by setFlyResults when the stored state was
                    // downloading. If DownloadManager.callIsExecuted reports true for the URL,
                    // that call is cancelled and restarted through downLoadAndShow3D, which clears
                    // the flag first so the restart happens once.
                    if (item.isFlyNeedProgrees()&&DownloadManager.callIsExecuted(item.get_3DdownLoadUrl())) {
                        DownloadManager.cancelCall(item.get_3DdownLoadUrl());
                        downLoadAndShow3D(item);
                    }

                } else if (item.get_3DdataLoadState() == Media._3DSTATE_DODOWN && item.get_3DzipState() == Media._3DSTATE_UNZIP) {
                    _3dLayout.setVisibility(View.VISIBLE);
                    progressTv.setText("下载完成");
                    stateLl.setVisibility(View.GONE);
                } else if (item.get_3DdataLoadState() == Media._3DSTATE_PASUE) {
                    _3dLayout.setVisibility(View.VISIBLE);
                    int progress = 0;
                    if (item.get_3DtotalSize() != 0) {
                        progress = (int) (item.get_3DdownSize() * 100 / item.get_3DtotalSize());
                    }
                    progressTv.setText(progress + "%");
                    stateIcon.setImageResource(R.drawable.pause_video_icon);
                    stateTv.setText("暂停下载");
                } else if (item.get_3DdataLoadState() == Media._3DSTATE_DODOWN && item.get_3DzipState() == Media._3DSTATE_UNZIPING) {
                    _3dLayout.setVisibility(View.VISIBLE);
                    progressTv.setText("正在解压");
                    stateLl.setVisibility(View.GONE);
                } else if (item.get_3DdataLoadState() == Media._3DSTATE_DODOWN && item.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                    downlodeTv.setVisibility(View.VISIBLE);
                    downlodeTv.setBackground(mContext.getDrawable(R.drawable.bg_3d_tv_green_shape));
                    downlodeTv.setText("查看");
                    progressTv.setText("解压完成");
                    stateLl.setVisibility(View.GONE);
                    _3dLayout.setVisibility(View.GONE);
                } else if (item.get_3DdataLoadState() == Media._3DSTATE_DODOWN && item.get_3DzipState() == Media._3DSTATE_UNZIPERROR) {
                    _3dLayout.setVisibility(View.VISIBLE);
                    progressTv.setText("解压错误");
                    stateLl.setVisibility(View.GONE);
                } else if (item.get_3DdataLoadState() == Media._3DSTATE_DOWNLOAD_ERROR) {
                    _3dLayout.setVisibility(View.VISIBLE);
                    progressTv.setText("下载错误");
                    stateLl.setVisibility(View.GONE);
                }
            } else {
                _3dLayout.setVisibility(View.GONE);
                downlodeTv.setVisibility(View.GONE);
            }
            // The thumbnail is chosen by kind, tested in this order: camera sentinel, slot
            // placeholder, after-entry sentinel, route sentinel, plane video, ordinary media, and
            // finally drone photos and 3D tiles. Placeholders are plain Media with only an id set,
            // so they must be caught before the type tests.
            if (item.equals(takeMedia)) {
                Glide.with(mContext)
                        .asBitmap()
                        .load(R.drawable.add_new_pic)
                        .into(itemImg);
            } else if (checkMediaInConfig(item.getId())) {
                Glide.with(mContext)
                        .asBitmap()
                        .load(R.drawable.icon_config_take_pic)
                        .into(itemImg);
                configNameTv.setVisibility(View.VISIBLE);
                // The placeholder's label text and colour come from its config entry, found by the
                // same id that checkMediaInConfig matched.
                AutoMediaConfig autoMediaConfig = mediaConfigMap.get(item.getId());
                configNameTv.setTextColor(Color.parseColor(autoMediaConfig.getColor()));
                configNameTv.setText(autoMediaConfig.getType());
            } else if (item.equals(takeMediaAfter)) {
                Glide.with(mContext)
                        .asBitmap()
                        .load(R.drawable.zzh_take_pic6)
                        .into(itemImg);
            } else if (item.equals(takeMediaPlane)) {
                //航线规划入口
                Glide.with(mContext)
                        .asBitmap()
                        .load(R.drawable.airplane_pic2)
                        .apply(new RequestOptions().centerCrop())
                        .into(itemImg);
            } else if (item.getType() == Media.TYPE_PLANE_VEDIO) {
                // Plane videos show a frame loaded from the mp4 view URL; other formats get the
                // default 3D icon.
                if ("mp4".equals(item.getFlyFormat())) {
                    Glide.with(mContext)
                            .asBitmap()
                            .load(item.getFlyViewUrl())
                            .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).centerCrop())
                            .into(itemImg);
                } else {
                    Glide.with(mContext)
                            .asBitmap()
                            .load(R.drawable.icon_fly_3d_def)
                            .apply(new RequestOptions().centerCrop())
                            .into(itemImg);
                }
            } else if (item.getType() != Media.TYPE_2DFLY && item.getType() != Media.TYPE_3DTITLE && TextUtils.isEmpty(item.getFlyViewUrl())) {
                // The toggle tile's icon shows whether the current tab's cloud items are
                // displayed.
                if (item.equals(zoomCloudMedia)) {
                    configNameTv.setVisibility(View.GONE);
                    if(tabShowCloud.get(selectTab)){
                        Glide.with(mContext)
                                .asBitmap()
                                .load(R.drawable.zoom_cloud_pic)
                                .into(itemImg);
                    }else {
                        Glide.with(mContext)
                                .asBitmap()
                                .load(R.drawable.view_cloud_pic)
                                .into(itemImg);
                    }

                } else if (item.isCloud()) {
                    configNameTv.setVisibility(View.GONE);
                    String url  = "";

                    // Cloud thumbnails prefer the download URL over the server path. Photo URLs
                    // containing obs get a resize query for a 100 px height.
                    if (TextUtils.isEmpty(item.getDownloadUrl())) {
                        url = item.getServerpath();
                    } else {
                        url = item.getDownloadUrl();
                    }
                    if (item.getType() == Media.TYPE_PHOTO) {
                        if (url.contains("obs")) {
                            url = url + "?x-image-process=image/resize,m_fixed,h_100";
                        }
                    }
                    Glide.with(mContext)
                            .asBitmap()
                            .load(url)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                            .into(itemImg);
                    rnameTv.setText(item.getRname());
                    // The time string is read as epoch milliseconds and shown as yyyy-MM-dd.
                    dateTv.setText(TimeUtil.stampToDate(sdf, Long.valueOf(item.getTime())));
                } else {
                    configNameTv.setVisibility(View.GONE);
                    String thumbName;
                    // Preview items use the download URL. Others use the local file when set and
                    // the server path otherwise.
                    if (mIsOnlinePreview) {
                        thumbName = item.getDownloadUrl();
                        if (item.getType() == Media.TYPE_PHOTO) {
                            if (thumbName.contains("obs")) {
                                thumbName = thumbName + "?x-image-process=image/resize,m_fixed,h_100";
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(item.getLocalPath())) {
                            thumbName = item.getLocalPath();
                        } else {
                            thumbName = item.getServerpath();
                            if (item.getType() == Media.TYPE_PHOTO) {
                                if (thumbName.contains("obs")) {
                                    thumbName = thumbName + "?x-image-process=image/resize,m_fixed,h_100";
                                }
                            }
                        }

                    }
                    Glide.with(mContext)
                            .asBitmap()
                            .load(thumbName)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                            .into(itemImg);
                }
            } else {
                // Drone jpgs load their view URL, resized to 100 by 100 when it contains obs. 3D
                // tiles and other drone items get the default 3D icon.
                configNameTv.setVisibility(View.GONE);
                if (item.getType() == Media.TYPE_2DFLY && "jpg".equals(item.getFlyFormat())) {
                    String url = item.getFlyViewUrl();
                    if (url.contains("obs")) {
                        url = url + "?x-image-process=image/resize,m_fixed,h_100,w_100";
                    }
                    Glide.with(mContext)
                            .asBitmap()
                            .load(url)
                            .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).centerCrop())
                            .into(itemImg);
                } else {
                    Glide.with(mContext)
                            .asBitmap()
                            .load(R.drawable.icon_fly_3d_def)
                            .apply(new RequestOptions().centerCrop())
                            .into(itemImg);
                }
            }

            if (item.getType() == Media.TYPE_VIDEO||item.getType() == Media.TYPE_PLANE_VEDIO) {
                videoIcon.setVisibility(View.VISIBLE);
            } else {
                videoIcon.setVisibility(View.GONE);
            }

            ImageView imgType=(ImageView) holder.getView(R.id.img_type_type);
            // The dot is drawn only for photos, videos and 2D drone photos, with sentinels
            // excluded. typetype 0 hides it, 102 and 101 have their own icons, and any other value
            // takes the colour of the config entry with that typetype, so typetype 4 gets a
            // #D500FF circle.
            if((item.getType()==Media.TYPE_PHOTO||item.getType()==Media.TYPE_VIDEO||item.getType()==Media.TYPE_2DFLY)
                    &&!item.equals(takeMedia)&&!item.equals(takeMediaPlane)&&!item.equals(takeMediaAfter)){
                imgType.setVisibility(View.VISIBLE);
                if(item.getTypeType()==0){
                    imgType.setVisibility(View.GONE);
                } else if(item.getTypeType()==102){
                    Glide.with(mContext)
                            .load(R.drawable.icon_zzh_circle2)
                           .into(imgType);
                } else if(item.getTypeType()==101){
                    Glide.with(mContext)
                            .load(R.drawable.icon_zzq_circle2)
                            .into(imgType);
                } else {
                    // Looks through the config entries for one with the item's typetype and paints
                    // a round dot in its colour; the first match wins.
                    for (String key : mediaConfigMap.keySet()) {
                        AutoMediaConfig autoMediaConfig = mediaConfigMap.get(key);
                        if (autoMediaConfig != null&&autoMediaConfig.getTypetype()==item.getTypeType()) {
                            Drawable colorDra=new ColorDrawable(Color.parseColor(autoMediaConfig.getColor()));
                            Glide.with(mContext)
                                    .load(colorDra)
                                    .apply(new RequestOptions().circleCrop())
                                    .into(imgType);
                            break;
                        }
                    }
                }
            }else {
                imgType.setVisibility(View.GONE);
            }

            // Taps are dispatched in the same order as the thumbnail choice for the first four
            // kinds, so each sentinel and placeholder reaches its own action before the media
            // branches.
            itemImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.equals(takeMedia)) {//拍照
                        takeMedias();
                    } else if (checkMediaInConfig(item.getId())){//拍照
                        // Opens the camera with the slot's typetype, so new media is tagged for
                        // that slot and shows up on the slot's tab.
                        takeConfigMedias(item.getId());
                    } else if (item.equals(takeMediaAfter)) {
                        // This entry checks the camera permission itself and stops with a toast
                        // instead of requesting it. The camera is given typetype 102, a value that
                        // convert draws with its own icon.
                        Boolean tackPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                        if (!tackPermission) {
                            ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
                            return;
                        }
                        ToastUtil.showMsg(mContext, "请完成整治后拍摄该类型照片！");
                        Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
                        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
                        intent.putExtra("isRecordMode", false);
                        intent.putExtra("gallery_id", tuBanKeyValue.get("f_id"));
                        intent.putExtra("map_type", ((MainActivity) getActivity()).getCurMapType());
                        intent.putExtra("drone_num", mediaFlyResults.size());
                        intent.putExtra("taskinfo", taskInfo);
                        intent.putExtra("request_code", TAKE_MEDIO);
                        intent.putExtra("f_type_type", 102);//整治后，type_type=102
                        startActivityForResult(intent, TAKE_MEDIO);

                    }else if (item.equals(takeMediaPlane)) {//航线规划
                        mApp.getUserName();
                        mApp.getSurveyLogic().getSession();
                        // The area name sent to the route tool comes from the record field named
                        // in the list config inside f_configinfo. If that name is missing or the
                        // config cannot be parsed, f_tbbh is used for remark zjd and f_tbmc
                        // otherwise. A field with a null value yields the text null through
                        // String.valueOf.
                        String fieldName = null;

                        if (taskInfo != null && !TextUtils.isEmpty(taskInfo.f_configinfo)) {
                            try {
                                ListShowConfigInfo config = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                                if (config != null && config.getList() != null) {
                                    fieldName = config.getList().getFieldname();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (TextUtils.isEmpty(fieldName)) {
                            if ("zjd".equals(taskInfo.f_remark)) {
                                fieldName = "f_tbbh";
                            } else {
                                fieldName = "f_tbmc";
                            }
                        }
                        String thisAreaName="";
                        for (TaskField taskField : tuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals(fieldName)) {
                                thisAreaName = String.valueOf(taskField.getValue());
                                break;
                            }
                        }
                        // The route tool gets the gallery id and f_shape1 when it is non-empty,
                        // otherwise f_shape.
                        UAVutil.callUAV(mContext, tuBanKeyValue.get("f_id"), TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? tuBanKeyValue.get("f_shape") : tuBanKeyValue.get("f_shape1"), null, thisAreaName, taskInfo,null);
                    } else {

                        // A drone result with a view URL, osgb format and no package URL opens in
                        // an external viewer through ACTION_VIEW.
                        if (!TextUtils.isEmpty(item.getFlyViewUrl())&&TextUtils.isEmpty(item.get_3DdownLoadUrl())&&"osgb".equals(item.getFlyFormat())) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getFlyViewUrl()));
                            startActivity(intent);
                        } else if (item.getType() == Media.TYPE_3DTITLE && !TextUtils.isEmpty(item.get_3DdownLoadUrl())) {
                            // 3D package taps act by state. Downloading pauses; not started,
                            // paused or failed starts the chain; unpacked opens the tile viewer;
                            // unpacking only shows a notice; an unpack error retries unpacking.
                            if (item.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING) {
                                //正在下载，暂停
                                DownloadManager.cancelCall(item.get_3DdownLoadUrl());
                                // The paused state lets the error consumer in downLoadAndShow3D
                                // skip its failure message if the cancelled chain ends in an
                                // error.
                                item.set_3DdataLoadState(Media._3DSTATE_PASUE);
                                updataAdapter(item);
                            } else if (item.get_3DdataLoadState() == Media._3DSTATE_NODOWN || item.get_3DdataLoadState() == Media._3DSTATE_PASUE || item.get_3DdataLoadState() == Media._3DSTATE_DOWNLOAD_ERROR) {
                                // One progress dialog is shared with zoomCloudMedia. It cannot be
                                // cancelled by touch, so it stays up until a download progress,
                                // download failure, storage check, chain error or cloud callback
                                // dismisses it.
                                if (mProgress == null) {
                                    mProgress = new ProgressDialog(mContext);
                                    //不允许点屏幕取消
                                    mProgress.setCanceledOnTouchOutside(false);
                                    mProgress.setCancelable(false);
                                }
                                mProgress.setTitle("请稍后..");
                                mProgress.show();
                                downLoadAndShow3D(item);
                            } else if (item.get_3DdataLoadState() == Media._3DSTATE_DODOWN && item.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                                // Hides the detail layout and hands the tile and the record's
                                // shape, f_shape1 when set and f_shape otherwise, to the tile
                                // viewer.
                                if (taskInfo.isUseNewDetail()) {
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().hiddenLayout();
                                    ((MainActivity) getActivity()).uiMgr.getTitleShowMgr().showLayout(item, TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? tuBanKeyValue.get("f_shape") : tuBanKeyValue.get("f_shape1"));
                                } else {
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().hiddenLayout();
                                    ((MainActivity) getActivity()).uiMgr.getTitleShowMgr().showLayout(item, TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? tuBanKeyValue.get("f_shape") : tuBanKeyValue.get("f_shape1"));
                                }
                            } else if (item.get_3DdataLoadState() == Media._3DSTATE_DODOWN && item.get_3DzipState() == Media._3DSTATE_UNZIPING) {
                                ToastUtil.showMsg(mContext, "正在解压,请稍后...");
                            } else if (item.get_3DdataLoadState() == Media._3DSTATE_DODOWN && item.get_3DzipState() == Media._3DSTATE_UNZIPERROR) {
                                //解压失败，重新解压
                                Observable.just(item).map(new Function<Media, File>() {
                                    // Unpacks again from the kept archive. When unpacking does not
                                    // reach UNZIPED, the function returns null, which RxJava 2
                                    // reports as an error, so the error toast shows.
                                    @Override
                                    public File apply(Media media) throws Exception {
                                        File rarFile=new File(SurveyApp._3DTITLE_PATH,media.getId()+".rar");
                                        File unZipfileDir=new File(SurveyApp._3DTITLE_PATH+File.separator+media.getId());
                                        unZipFile(rarFile,unZipfileDir,media);
                                        if(media.get_3DzipState()==Media._3DSTATE_UNZIPED){
                                            return unZipfileDir;
                                        }
                                        return null;
                                    }
                                }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<File>() {
                                    @Override
                                    public void accept(File file) throws Exception {
                                        if(file.exists()){
                                            ToastUtil.showMsg(mContext,"可以展示");
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        ToastUtil.showMsg(mContext, "解压错误");
                                    }
                                });
                            }
                        }
                        else if (item.equals(zoomCloudMedia)) {
                            // Passes the opposite of the tab's current flag, so each tap turns
                            // cloud display on or off.
                            zoomCloudMedia(!tabShowCloud.get(selectTab));
                        } else {
                            // Any other item opens the viewer at its pager position. If the item
                            // is not in noTakePicMedias, currItem stays 0 and the pager page is
                            // not changed.
                            mediasRecycler.setVisibility(View.GONE);
                            showLayout.setVisibility(View.VISIBLE);
                            int currItem=0;

                            for (int i = 0; i < noTakePicMedias.size(); i++) {
                                Media m = noTakePicMedias.get(i);
                                if (m.equals(item)) {
                                    if (viewImgVp != null) {
                                        currItem=i;
                                        viewImgVp.setCurrentItem(i);
                                        break;
                                    }
                                }
                            }
                            // Sizes the viewer to the scroll panel's current state before it is
                            // used.
                            onScrollChange();
                            showMedia = item;
                            // Arrows: the first item hides left, the last hides right, and a
                            // single item hides both.
                            if (currItem == 0) {
                                leftImg.setVisibility(View.GONE);
                                rightImg.setVisibility(View.VISIBLE);
                            }
                            if (currItem == noTakePicMedias.size() - 1) {
                                leftImg.setVisibility(View.VISIBLE);
                                rightImg.setVisibility(View.GONE);
                                if (currItem == 0) {
                                    leftImg.setVisibility(View.GONE);
                                }
                            }
                            // Viewer image source: the preview download URL; the local file for
                            // non-drone items; the drone view URL for 2D drone photos; otherwise
                            // the server path, with the 200 px resize query for photos containing
                            // obs.
                            String viewUrl;
                            if (mIsOnlinePreview) {
                                viewUrl= showMedia.getDownloadUrl();
                                if (showMedia.getType() == Media.TYPE_PHOTO) {
                                    if (viewUrl.contains("obs")) {
                                        viewUrl= viewUrl+ "?x-image-process=image/resize,m_fixed,h_200";
                                    }
                                }

                            } else {
                                if (showMedia.getType() != Media.TYPE_2DFLY&&!TextUtils.isEmpty(showMedia.getLocalPath())) {
                                    viewUrl=showMedia.getLocalPath();
                                } else if(showMedia.getType() == Media.TYPE_2DFLY&&!TextUtils.isEmpty(showMedia.getFlyViewUrl())){
                                    viewUrl=showMedia.getFlyViewUrl();
                                }else {
                                    viewUrl=showMedia.getServerpath();
                                    if (showMedia.getType() == Media.TYPE_PHOTO) {
                                        if (viewUrl.contains("obs")) {
                                            viewUrl= viewUrl+ "?x-image-process=image/resize,m_fixed,h_200";
                                        }
                                    }
                                }
                            }

                            Glide.with(getActivity())
                                    .load(viewUrl)
                                    .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                                    .into(showImg);

                            // Hides the snap and save button, marks the item on the map and
                            // applies the same bottom-action rule as the arrow handlers.
                            if(taskInfo.isUseNewDetail()){
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setSnapSaveBtVisiable(false);
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setArrowMSEL(item.getId());
                                if(showMedia.getType()==Media.TYPE_2DFLY||showMedia.getType()==Media.TYPE_PLANE_VEDIO){
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(false,false);
                                }else if(showMedia.isCloud()){
                                    String rname= (String) SharedPrefrencesUtil.getData(mContext,"user","rname","");
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()),false);
                                }else {
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(true,true);
                                }
                            }else {
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setSnapSaveBtVisiable(false);
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setArrowMSEL(item.getId());
                                if(showMedia.getType()==Media.TYPE_2DFLY||showMedia.getType()==Media.TYPE_PLANE_VEDIO){
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(false,false);
                                }else if(showMedia.isCloud()){
                                    String rname= (String) SharedPrefrencesUtil.getData(mContext,"user","rname","");
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()),false);
                                }else {
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(true,true);
                                }
                            }

                        }
                    }
                }
            });

        }
    }

    /**
     * Tagged with the CAMERA permission and request code 122, the code that
     * onTakeMediaPermissionCancel is tagged with. The body goes on to the launcher tagged with
     * RECORD_AUDIO.
     */
    @Permission(value = Manifest.permission.CAMERA, requestCode = 122)
    private void takeMedias() {
        getAudioPermission();
    }

    /**
     * Same as takeMedias, but passes the slot id so the camera gets that slot's typetype.
     */
    @Permission(value = Manifest.permission.CAMERA, requestCode = 122)
    private void takeConfigMedias(String id) {
        getAudioPermission(id);
    }

    //全景处理过程：先下载，再解压
    private void downLoadAndShow3D(final Media media) {
        // Clears the restart flag first, so convert does not restart a download this call has just
        // begun. The chain checks size and storage, downloads the archive, checks the file and
        // unpacks it, while the listener callbacks write progress to the media row and the grid.
        media.setFlyNeedProgrees(false);
        //开始下载
        Observable.just(media).filter(new Predicate<Media>() {
            @Override
            public boolean test(Media media) throws Exception {
                // A content length of 0 throws. The error consumer at the end of the chain
                // closes the progress dialog and shows a message.
                long size = DownloadManager.getInstance().getContentLength(media.get_3DdownLoadUrl());
                // Free storage is read before the size check.
                long sdSize = FileUtil.getExtStorageFreeSize();
                if (size == 0) {
                    throw new IllegalArgumentException("获取文件大小为0");
                } else {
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
                    // Free storage must be at least three times the archive size, or the chain
                    // stops after closing the dialog with a message. For example, a 200 MB
                    // archive needs 600 MB free.
                    if (sdSize < 3 * size) {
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
                    // The total is saved before downloading, so progress percentages and later
                    // restarts have it.
                    media.set_3DtotalSize(size);
                    dataManager.update3DMediaInfos(media);
                }
                return true;
            }
        }).flatMap(new Function<Media, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(final Media media) throws Exception {
                // Archives go to _3DTITLE_PATH as <media id>.rar, with the folder created when
                // absent; unZipFile picks the unpacker by that extension.
                final File fileDir = new File(SurveyApp._3DTITLE_PATH);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                DownloadManager.getInstance().download(media.get_3DdownLoadUrl(), fileDir.getAbsolutePath(), media.getId() + ".rar", new DownloadListener() {
                    @Override
                    public void onProgress(int progress, long downloadSize, long totalSize) {
                        // Each progress callback tries to close the wait dialog; after the first
                        // one it is already closed.
                        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                            }
                        });
                        // Each progress step is written to the row. setFlyResults reads it to
                        // decide whether a tile has local data and whether to restart the
                        // download.
                        media.set_3DdataLoadState(Media._3DSTATE_DOWNLOING);
                        media.set_3DdownSize(downloadSize);
                        dataManager.update3DMediaInfos(media);
                        updataAdapter(media);
                    }

                    @Override
                    public void onSuccess() {
                        // A finished download marks the archive as waiting to unpack and records
                        // the full size as downloaded.
                        media.set_3DdataLoadState(Media._3DSTATE_DODOWN);//已下载
                        media.set_3DzipState(Media._3DSTATE_UNZIP); //待解压
                        media.set_3DdownSize(media.get_3DtotalSize());
                        dataManager.update3DMediaInfos(media);
                        updataAdapter(media);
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
                        media.set_3DdataLoadState(Media._3DSTATE_DOWNLOAD_ERROR);
                        dataManager.update3DMediaInfos(media);
                        updataAdapter(media);
                        Observable.error(new Throwable(e.getMessage()));
                    }

                    @Override
                    public void onCancel() {
                        media.set_3DdataLoadState(Media._3DSTATE_PASUE);
                        dataManager.update3DMediaInfos(media);
                        updataAdapter(media);
                    }
                });
                // The chain moves on to unpacking only when the state is already DODOWN after
                // download returns. Otherwise null is returned, which RxJava 2 turns into an error
                // for the consumer at the end.
                if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN) {
                    return Observable.just(new File(fileDir, media.getId() + ".rar"));
                }

                return null;
            }
        }).filter(new Predicate<File>() {
            @Override
            public boolean test(File file) throws Exception {
                // A missing or empty archive stops the chain without an error.
                return file.exists() && file.length() > 0;
            }
        }).flatMap(new Function<File, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(File file) throws Exception {
                File unZipfile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                unZipFile(file, unZipfile, media);
                if (media.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                    return Observable.just(unZipfile);
                }
                return null;
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) throws Exception {
                ToastUtil.showMsg(mContext, "开始展示");
            }
        }, new Consumer<Throwable>() {
            // Any error closes the wait dialog. The failure toast is skipped for a paused tile, so
            // a user pause is not reported as a failure.
            @Override
            public void accept(Throwable throwable) throws Exception {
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
     * Unpacks by file extension: .rar and .zip each have their own unpacker, and any other name
     * does nothing and leaves the unpack state as it was. Both listeners write each state to the
     * row and refresh the grid, and callers read get_3DzipState right after this returns.
     */
    private void unZipFile(File zipfile, File unZipfile, final Media media) {
        if (zipfile.getName().endsWith(".rar")) {
            ZipUtils.UnRarFolder(zipfile.getAbsolutePath(), unZipfile.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onStart(long totalSize) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPING);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onProgress(long progressSize, long totalSize) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPING);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onSuccess() {
                    media.set_3DzipState(Media._3DSTATE_UNZIPED);
                    // The unpack folder is stored so the tile viewer can load from it.
                    media.set_3dUnzipPath(unZipfile.getAbsolutePath());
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

            ZipUtils.UnZipFolder(zipfile.getAbsolutePath(), unZipfile.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onStart(long totalSize) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPING);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onProgress(long progressSize, long totalSize) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPING);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onSuccess() {
                    media.set_3DzipState(Media._3DSTATE_UNZIPED);
                    media.set_3dUnzipPath(unZipfile.getAbsolutePath());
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
     * Opens the camera for free shooting, without a typetype extra.
     */
    @Permission(value = Manifest.permission.RECORD_AUDIO, requestCode = 12)
    public void getAudioPermission() {
        Intent recIntent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
        recIntent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        recIntent.putExtra("isRecordMode", false);//是否是录制视频模式
        recIntent.putExtra("gallery_id", tuBanKeyValue.get("f_id"));
        recIntent.putExtra("map_type", ((MainActivity) getActivity()).getCurMapType());
        recIntent.putExtra("taskinfo", taskInfo);
        recIntent.putExtra("drone_num", mediaFlyResults.size());

        // request_code also travels with the launch, so a result relayed by broadcast can carry
        // the same code.
        recIntent.putExtra("request_code", TAKE_MEDIO);
        startActivityForResult(recIntent, TAKE_MEDIO);
    }

    /**
     * Paired by request code with the CAMERA tag on takeMedias and takeConfigMedias.
     */
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    /**
     * Paired by request code with the RECORD_AUDIO tag on both camera launchers.
     */
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    /**
     * The same camera launch, adding the slot's typetype when id names a config entry. An unknown
     * or empty id launches without it.
     */
    @Permission(value = Manifest.permission.RECORD_AUDIO, requestCode = 12)
    public void getAudioPermission(String id) {
        Intent recIntent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
        recIntent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        recIntent.putExtra("isRecordMode", false);//是否是录制视频模式
        recIntent.putExtra("gallery_id", tuBanKeyValue.get("f_id"));
        recIntent.putExtra("map_type", ((MainActivity) getActivity()).getCurMapType());
        recIntent.putExtra("taskinfo", taskInfo);
        recIntent.putExtra("drone_num", mediaFlyResults.size());
        if(!TextUtils.isEmpty(id)) {
            AutoMediaConfig autoMediaConfig = mediaConfigMap.get(id);
            if (autoMediaConfig != null) {
                recIntent.putExtra("f_type_type", autoMediaConfig.getTypetype());
            }
        }
        recIntent.putExtra("request_code", TAKE_MEDIO);
        startActivityForResult(recIntent, TAKE_MEDIO);
    }


    /**
     * 判断配置拍照的图片数目
     *
     * @return
     */
    public boolean isMediaMeetLimitCondition() {
        // True only when every config entry on all three tabs has at least one saved row for this
        // gallery with its typetype; an empty config gives false. amount is not used as a count
        // here, since it holds the tab number. Rows for typetypes 1 to 5 but none for 6, for
        // example, give false.
        List<AutoMediaConfig> list= JSON.parseArray(f_pic_config, AutoMediaConfig.class);
        if (CollectionUtil.isEmpty(list)) {
            return false;
        }
        for (AutoMediaConfig autoMediaConfig : list) {
                String sql = "f_galleryid = ? and f_typetype = "+autoMediaConfig.getTypetype();
                String[] whereArgs = new String[]{tuBanKeyValue.get("f_id")};
                int existMedias = dataManager.getMediaNum(sql, whereArgs,error);
                if (existMedias < 1) {
                    return false;
                }
        }
        return true;
    }

    /**
     * True when the id is one of the slot ids that initDatas put into mediaConfigMap. In preview,
     * initDatas does not fill the map.
     */
    private boolean checkMediaInConfig(String mediaId) {
        for (String key : mediaConfigMap.keySet()) {
            if (mediaId.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tab switches for the host; each one runs initTab through that tab's listener.
     */
    public void switchToJbxxPhoto(){
        view_tab1.callOnClick();
    }
    public void switchToTrxxPhoto(){
        view_tab2.callOnClick();
    }

    public void switchToSwdyxPhoto(){
        view_tab3.callOnClick();
    }
    /**
     * Shows or hides the current tab's cloud items. Hiding removes them from both lists. Showing
     * reuses the tab's cache when it has items and fetches from the server only when the cache is
     * empty. Preview mode returns at once.
     */
    public synchronized void zoomCloudMedia(boolean isZoom){
        List<Media> cloudMedias = tabCloudMedias.get(selectTab);
        if(mIsOnlinePreview){
            return;
        }
        if(!isZoom){
            medias.removeAll(cloudMedias);
            noTakePicMedias.removeAll(cloudMedias);
            tabShowCloud.put(selectTab,false);
            mediaAdapter.notifyDataSetChanged();
            photoAdapter.notifyDataSetChanged();
            return;
        }
        if(cloudMedias!=null&&cloudMedias.size()>0){
            if(tabShowCloud.get(selectTab)){
                return;
            }else {
                tabShowCloud.put(selectTab,true);
                // Inserted before the last grid item, which is the toggle tile when one was
                // appended. For a grid of slot5, slot6, photoA, toggle, two cloud items go in at
                // index 3, just before the toggle.
                medias.addAll(medias.size()-1,cloudMedias);
                noTakePicMedias.addAll(cloudMedias);
                mediaAdapter.notifyDataSetChanged();
                photoAdapter.notifyDataSetChanged();
                return;
            }
        }

        // A fetch needs online login and a network; if either is missing, it stops with a toast.
        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // The cache list object is kept and emptied; the same object is filled and stored back in
        // the UI callback.
        if(cloudMedias==null){
            cloudMedias=new ArrayList<>();
        }else {
            cloudMedias.clear();
        }

        // Shares the wait dialog with the 3D download path. It cannot be dismissed by touch and is
        // closed in the UI callback below.
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setCancelable(false);
        }

        mProgress.setTitle("请稍候..");
        mProgress.show();

        List<Media> finalCloudMedias = cloudMedias;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                String galleryId=tuBanKeyValue.get("f_id");
                List<Media> cloudMediaList = new ArrayList<>();
                // The server returns all cloud media of the record; tab filtering happens
                // afterwards on the UI thread.
                boolean bCloud = mApp.getSurveyLogic().getCloudMediaByTbId(galleryId, cloudMediaList, error);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        if (bCloud) {
                            medias.removeAll(finalCloudMedias);

                            finalCloudMedias.clear();
                            // Keeps fetched items whose typetype belongs to an entry on this tab,
                            // so tab 3 keeps typetypes 5 and 6.
                            List<Integer> typeTypes=new ArrayList<>();
                            List<AutoMediaConfig> list= JSON.parseArray(f_pic_config, AutoMediaConfig.class);
                            for (AutoMediaConfig autoMediaConfig : list) {
                                if(selectTab==StringUtil.getInt(autoMediaConfig.getAmount(),0)){
                                    typeTypes.add(autoMediaConfig.getTypetype());
                                }
                            }
                            List<Media> tempMediaList = new ArrayList<>();
                            for (Media media : cloudMediaList) {
                                for (Integer typeType : typeTypes) {
                                    if(media.getTypeType()==typeType){
                                        tempMediaList.add(media);
                                    }
                                }
                            }

                            // Only photos and videos are taken. An id already in the grid or
                            // already collected is skipped, so a repeat in the server list, or an
                            // item the grid already holds, is added once. Each new item is also
                            // drawn on the map layer.
                            for (Media tMedia : tempMediaList) {
                                if(tMedia.getType()==Media.TYPE_PHOTO||tMedia.getType()==Media.TYPE_VIDEO){
                                    boolean isExist=false;
                                    for (Media m : medias) {
                                        if(tMedia.getId().equals(m.getId())){
                                            isExist=true;
                                            break;
                                        }
                                    }
                                    if(isExist){
                                        continue;
                                    }
                                    for (Media mm : finalCloudMedias) {
                                        if(tMedia.getId().equals(mm.getId())){
                                            isExist=true;
                                            break;
                                        }
                                    }
                                    if(isExist){
                                        continue;
                                    }
                                    if(taskInfo.isUseNewDetail()){
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().showMediaLayer(tMedia);
                                    }else {
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().showMediaLayer(tMedia);
                                    }
                                    finalCloudMedias.add(tMedia);
                                }

                            }
                            // The cache is stored even when empty. The shown flag turns on only
                            // when something was found, so an empty result leaves the toggle off
                            // and the next tap fetches again.
                            tabCloudMedias.put(selectTab,finalCloudMedias);
                            if (finalCloudMedias.size() != 0) {
                                tabShowCloud.put(selectTab,true);
                                medias.addAll(medias.size()-1,finalCloudMedias);
                                noTakePicMedias.addAll(finalCloudMedias);
                                mediaAdapter.notifyDataSetChanged();
                                photoAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, "没有云端照片");
                            }
                        } else {
                            // On failure the error text is appended to the message, and the lists
                            // stay as they were.
                            ToastUtil.showMsgInCenterLong(mContext, "获取云端照片失败" + String.valueOf(error));
                        }
                    }
                });

            }
        });
    }

}
