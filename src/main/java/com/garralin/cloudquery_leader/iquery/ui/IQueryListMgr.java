/*
 * Shows the list of i-query records (land parcels queried from the map) with search, filter, sort,
 * swipe actions, and a batch mode for deleting records or submitting them to an inspection task.
 * When logged in online with a network connection, showLayout loads the task list and the first
 * page. Pages come from XcInterface and are merged into the local IQueryDbManager store; offline,
 * pages are read from that store directly. Rows accumulate in iqueryList, which the CommonAdapter
 * wrapped by LoadMoreAdapter renders. Uploading first sends each record's unsent media, then
 * pushes each record to the chosen task; shared counters drive one progress dialog across both
 * phases. Local broadcasts keep the list in step with add, delete and detail-change events, and
 * destroyLayout disposes running work and resets all filter and list state.
 */
package com.garralin.cloudquery_leader.iquery.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.recycler.CommonViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.WebH5Activity;
import com.garralin.cloudquery_leader.app.Constant_SharedPreference;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.net.interf.CloudQueryInterface;
import com.garralin.cloudquery_leader.app.net.interf.CommonInterface;
import com.garralin.cloudquery_leader.app.net.interf.MediaInterface;
import com.garralin.cloudquery_leader.app.net.interf.XcInterface;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.iquery.IQueryUploadManager;
import com.garralin.cloudquery_leader.iquery.UploadCallback;
import com.garralin.cloudquery_leader.iquery.adapter.IQueryBizFilterAdapter;
import com.garralin.cloudquery_leader.iquery.bean.ChooseBizCallback;
import com.garralin.cloudquery_leader.iquery.bean.IQueryBean;
import com.garralin.cloudquery_leader.iquery.bean.IQueryStateDef;
import com.garralin.cloudquery_leader.iquery.db.IQueryDbManager;
import com.garralin.cloudquery_leader.listener.Callback;
import com.garralin.cloudquery_leader.net.download.DownloadManager;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.util.PermissionUtils;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwContentWrapDialog;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.RnameAndPhoneDialog;
import com.garralin.cloudquery_leader.view.UploadDialog;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;
import com.garralin.cloudquery_leader.workmate.ContactsActivity;
import app.recycler.CommonAdapter;

import loadmore.LoadMoreAdapter;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.disposables.CompositeDisposable;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Hosted by UIManager as one screen among the cloud-services and quick-snap screens. Its views are
 * rebuilt whenever rootLayout is null, so field references to views are valid only between
 * addLayout and destroyLayout.
 */
public class IQueryListMgr extends BaseUIMgr {
    private static final String TAG = "IQueryListMgr";
    /**
     * Page size for both the server and local queries; a page shorter than this is taken as the
     * last one and turns load-more off.
     */
    public static final int PAGE_SIZE = 20;
    public static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static final DecimalFormat DF_MJ = new DecimalFormat("0.#");

    private ViewGroup rootLayout;
    private View mainLayout, bottom_news, bottom_map, map_bottom_cloud, map_bottom_task, map_bottom_workcircle,applyOperView;
    private View titleView, backView,titleRightView, segCloudView, segSnapView, segIqueryView;
    private View andTitleView, andBackView, andCloudView, andSnapView, andIQueryView,andTitleRightView;
    private TextView textSnap, textCloud, textIquery,bottom_news_text,chooseNumTv,btnApply,btnDel;
    private ImageView andTitleRightIv,bottom_news_img, map_bottom_cloud_img,segIQuerySortIv;
    private TextView andTitleRightTv, map_bottom_cloud_name, map_tv_bottom_task,sortFilterTv;
    private GwEditText et_searchkey;
    private ImageView img_etclose;
    private LinearLayout sortFilter;
    private View ll_search;
    private TextView tv_search,tv_filter_num;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private CommonAdapter iqueryAdapter;
    private LoadMoreAdapter loadMoreAdapter;

    private View online_tips, offline_tips;
    private ProgressDialog mProgress;

    //filter
    private View filterLayout;
    private View updateStatusTopView,updateStatusContentView;
    private ImageView updateStatusIv;
    private View ytjView,wtjView;
    private View timeFilterView, timeContentView;
    private ImageView timeFilterIv;
    private View timeTodayView, timeWeekView, timeMonthView;
    private View bizFilterView;
    private ImageView bizFilterIv;
    private RecyclerView bizRecyclerView;
    private IQueryBizFilterAdapter filterBizAdapter;
    private TextView filterResetTv,filterOkTv;
    private final List<View> filterViews = new ArrayList<>();

    //filter cache data
    private List<LownerConfigInfo> filterBizs = new ArrayList<>();
    /**
     * Submission-status filter: 1 keeps only submitted records, 0 only unsubmitted ones, and -1
     * applies no status filter (set when neither or both options are ticked).
     */
    private int updateStatus = -1;
    /**
     * Time-range filter label passed to the server and local queries: the today, this-week or
     * this-month label, an empty string when none is ticked, or null before the first confirm and
     * after destroyLayout.
     */
    private String timeFilterStr;
    private SortType timeSortType = SortType.Desc;

    //search
    private String searchKey;

    //data
    private final List<IQueryBean> iqueryList = new ArrayList<>();
    /**
     * Error buffer shared by the analysing-record download chain; the cloud query calls append to
     * it and its text becomes the error message.
     */
    private final StringBuffer error = new StringBuffer();
    /**
     * Set once MainActivity.initFileData has run from a bottom-bar jump, so later jumps from the
     * same manager skip it.
     */
    public boolean isInitFileData = false;
    private int count;
    /**
     * Holds every background task started here so destroyLayout can cancel them together;
     * showLayout creates a new one when it is null or already disposed.
     */
    private CompositeDisposable compositeDisposable;

    //上传
    private boolean isChooseMode = false;
    /**
     * Task chosen in the upload dialog; read by the media phase, by uploadIQueryBasicToBiz and by
     * uploadIQueryCallback, so it must be set before uploadData runs.
     */
    private LownerConfigInfo uploadToBiz;
    private UploadDialog uploadDialog;
    private final StringBuffer uploadStrErr = new StringBuffer();
    private final StringBuffer strErr = new StringBuffer();
    /**
     * Record-phase counters: uploadedIQueryCount counts pushes finished (success or failure) and
     * is compared with totalNeedUploadCount to detect the end of a batch.
     */
    private int uploadedIQueryCount = 0;
    private int totalNeedUploadCount = 0;
    private boolean isAllUploadSuccess = true;
    /**
     * Counts media whose updateMedia call returned verify flag 2 during the current batch; an
     * AtomicInteger because media callbacks may increment it from worker threads.
     */
    AtomicInteger verifyFalseCount = new AtomicInteger(0);
    /**
     * Receives the outcome of each record pushed by uploadIQueryBasicToBiz. Both outcomes advance
     * the shared counter, and whichever call brings the count to totalNeedUploadCount closes the
     * dialog and leaves choose mode.
     */
    private final UploadCallback<IQueryBean> uploadIQueryCallback = new UploadCallback<IQueryBean>() {
        @Override
        public void uploadSuccess(IQueryBean iQueryBean, StringBuffer errorBuff) {

        }

        @Override
        public void uploadFail(String msg) {
            // A failed push marks the batch as partial and keeps its message for the final toast,
            // but still counts as finished so the batch can complete.
            isAllUploadSuccess = false;
            if (!TextUtils.isEmpty(msg)) {
                uploadStrErr.append(msg).append("\n");
            }
            uploadedIQueryCount++;
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Records fill the second half of the bar: progress = (done * 0.5 / total +
                    // 0.5) * 100. Example: 1 of 4 pushed gives (0.125 + 0.5) * 100 = 62; 4 of 4
                    // gives 100.
                    if (uploadDialog != null && uploadDialog.isShowing() && totalNeedUploadCount > 0) {
                        uploadDialog.updateProgress((int) ((uploadedIQueryCount * 0.5 / totalNeedUploadCount + 0.5) * 100), 100);
                    }
                }
            });
            // Only the callback that finishes the last record closes the dialog; with failures the
            // toast lists the collected errors.
            if (uploadedIQueryCount == totalNeedUploadCount) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadDialog.dismiss();
                        ToastUtil.showMsg(mContext, "部分提交完成: " + uploadStrErr);
                        quitChooseMode();
                    }
                });
            }
        }

        @Override
        public void getOssFail(String msg) {

        }

        @Override
        public void uploadSuc(IQueryBean iQueryBean, PubDef.GwMessage smallBean) {
            // On success the record gains the chosen task id and is written back locally, so its
            // row shows as submitted and its task count grows.
            iQueryBean.addBizId(uploadToBiz.lowerId);
            IQueryDbManager.getInstance().addIQuery(iQueryBean);

            // Tells IQueryDetailChangeBroadcast (and any other listener) which record changed, so
            // only that row is redrawn.
            Intent intent = new Intent("iquery.detail.change");
            intent.putExtra("xcid", iQueryBean.xcId);
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);

            uploadedIQueryCount++;
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (uploadDialog != null && uploadDialog.isShowing() && totalNeedUploadCount > 0) {
                        uploadDialog.updateProgress((int) ((uploadedIQueryCount * 0.5 / totalNeedUploadCount + 0.5) * 100), 100);
                    }
                }
            });
            if (uploadedIQueryCount == totalNeedUploadCount) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadDialog.dismiss();
                        // showVerifyFalseDlg calls onSuccess straight away, so in both branches
                        // the result toast and quitChooseMode follow immediately.
                        if (verifyFalseCount.intValue() > 0) {
                            showVerifyFalseDlg(verifyFalseCount.intValue(), new Callback() {
                                @Override
                                public void onSuccess(boolean refresh) {
                                    ToastUtil.showMsg(mContext, isAllUploadSuccess ? "提交完成" : "部分提交完成：" + uploadStrErr);
                                    quitChooseMode();
                                }

                                @Override
                                public void onFail(String errMsg) {

                                }
                            });
                        } else {
                            ToastUtil.showMsg(mContext, isAllUploadSuccess ? "提交完成" : "部分提交完成：" + uploadStrErr);
                            quitChooseMode();
                        }
                    }
                });
            }
        }
    };

    public IQueryListMgr(Context context, ViewGroup container, UIManager uiMgr) {
        super(context, container, uiMgr);
    }

    /**
     * Inflates the layout once per rootLayout lifetime and binds every view. It must finish before
     * initClick, initRecycler and the filter setup, which all read the view fields it fills.
     */
    private void initUI() {
        if (rootLayout == null) {
            rootLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.iquery_list_layout, null);
        }
        mainLayout = rootLayout.findViewById(R.id.iquery_list_main);

        bottom_news = rootLayout.findViewById(R.id.bottom_news);
        bottom_map = rootLayout.findViewById(R.id.bottom_map);
        map_bottom_cloud = rootLayout.findViewById(R.id.bottom_cloud);
        map_bottom_task = rootLayout.findViewById(R.id.bottom_task);
        map_bottom_workcircle = rootLayout.findViewById(R.id.bottom_workcircle);
        map_bottom_cloud_name = rootLayout.findViewById(R.id.bottom_cloud_name);
        map_bottom_cloud_img = rootLayout.findViewById(R.id.bottom_cloud_img);
        map_tv_bottom_task = rootLayout.findViewById(R.id.tv_bottom_task);
        bottom_news_img = rootLayout.findViewById(R.id.bottom_news_iv);
        bottom_news_text = rootLayout.findViewById(R.id.bottom_news_text);
        map_bottom_cloud_img.setImageResource(R.drawable.nav_icon_yun_dangan_selected);
        map_bottom_cloud_name.setTextColor(0xFF1C84FF);
        map_bottom_workcircle.setVisibility(View.GONE);
        // Both roles show the task entry in the bottom bar; only its label differs, and the
        // non-matching branch also sets the cloud entry's label.
        if ("10007".equals(mApp.getRoleId())) {
            map_bottom_task.setVisibility(View.VISIBLE);
            map_tv_bottom_task.setText("辅助决策");
        } else {
            map_bottom_task.setVisibility(View.VISIBLE);
            map_tv_bottom_task.setText("任务中心");
            map_bottom_cloud_name.setText("云档案");
        }

        // Highlights the news tab and dims the cloud tab while the news popup is open; the popup's
        // touch interceptor restores the highlight.
        bottom_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottom_news_img.setImageResource(R.drawable.nav_icon_xinxi_selected);
                bottom_news_text.setTextColor(0xFF1C84FF);
                map_bottom_cloud_img.setImageResource(R.drawable.nav_icon_yun_dangan);
                map_bottom_cloud_name.setTextColor(0xFF666666);
                initPopWindow(v);
            }
        });

        bottom_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToMap();
            }
        });
        map_bottom_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bottom-bar jumps go through the location, storage and camera permission methods
                // in turn; 8 selects the task-centre branch in isSetCameraPermission and 7 below
                // selects the contacts branch.
                isSetLocatePermission(8, null, false);
            }
        });
        map_bottom_workcircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSetLocatePermission(7, null, false);
            }
        });
        titleView = rootLayout.findViewById(R.id.title_cloud_archives);
        backView = titleView.findViewById(R.id.cloud_archives_back);
        titleRightView = titleView.findViewById(R.id.cloud_archives_right);
        segCloudView = rootLayout.findViewById(R.id.cloud_archives_cloud);
        segIQuerySortIv = rootLayout.findViewById(R.id.iquery_sort_iv);
        segSnapView = rootLayout.findViewById(R.id.cloud_archives_snap);
        segIqueryView = rootLayout.findViewById(R.id.cloud_archives_iquery);
        // Marks the i-query segment as current in both title variants so the segmented header
        // matches this screen.
        segCloudView.setSelected(false);
        segSnapView.setSelected(false);
        segIqueryView.setSelected(true);
        segIQuerySortIv.setVisibility(View.VISIBLE);

        andTitleView = rootLayout.findViewById(R.id.title_cloud_and_snap);
        andBackView = andTitleView.findViewById(R.id.cloud_and_snap_back);
        textCloud = andTitleView.findViewById(R.id.tv_title_cloud);
        textSnap = andTitleView.findViewById(R.id.tv_title_snap);
        textIquery = andTitleView.findViewById(R.id.tv_title_iquery);
        andCloudView = andTitleView.findViewById(R.id.title_cloud);
        andSnapView = andTitleView.findViewById(R.id.title_snap);
        andIQueryView = andTitleView.findViewById(R.id.title_iquery);
        andTitleRightView = andTitleView.findViewById(R.id.title_and_view_right);
        andTitleRightIv = andTitleView.findViewById(R.id.iv_right);
        andTitleRightTv = andTitleView.findViewById(R.id.tv_right);
        andBackView.setVisibility(View.VISIBLE);
        andTitleRightIv.setImageResource(R.drawable.icon_more_selector);
        andSnapView.setSelected(false);
        textSnap.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        andCloudView.setSelected(false);
        textCloud.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        andIQueryView.setSelected(true);
        textIquery.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        ll_search = rootLayout.findViewById(R.id.ll_search);
        et_searchkey = rootLayout.findViewById(R.id.iquery_list_et_key);
        tv_search = rootLayout.findViewById(R.id.iquery_list_tv_search);
        img_etclose = rootLayout.findViewById(R.id.img_etclose);
        sortFilter = rootLayout.findViewById(R.id.cloud_archives_seg_filter);
        sortFilterTv = rootLayout.findViewById(R.id.segment_filter_tv);
        tv_filter_num = rootLayout.findViewById(R.id.tv_filter_num);

        swipeRefreshLayout = rootLayout.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(mContext.getResources().getColor(R.color.blue),
                mContext.getResources().getColor(R.color.camera_progress_three),
                mContext.getResources().getColor(R.color.red));

        recyclerView = rootLayout.findViewById(R.id.iquery_list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new ItemDecorationPowerful(RecyclerView.VERTICAL,
                mContext.getResources().getColor(R.color.transparent), DensityUtil.dip2px(mContext, 6)));

        applyOperView = rootLayout.findViewById(R.id.iquery_list_apply_oper);
        chooseNumTv = rootLayout.findViewById(R.id.iquery_list_choose_num_tv);
        btnApply = rootLayout.findViewById(R.id.iquery_list_apply_btn);
        btnDel = rootLayout.findViewById(R.id.iquery_list_del_btn);
        applyOperView.setVisibility(View.GONE);

        offline_tips = rootLayout.findViewById(R.id.offline_tips);
        online_tips = rootLayout.findViewById(R.id.online_tips);
        // The true argument suppresses the temporary online banner on first build; only the
        // offline banner may be shown here.
        refreshOfflineTips(ConnectUtil.isNetworkConnected(mContext), true);

        initClick();
        initRecycler();
        initFilterUI();
        initFilterClick();
    }

    // 初始化消息弹框
    private void initPopWindow(View v) {
        // Builds a focusable popup above the news tab with three entries, each of which closes the
        // popup and opens WebH5Activity with its own page key.
        View popView = LayoutInflater.from(mContext).inflate(R.layout.infomation_popup, null, true);
        View tudiBtn = popView.findViewById(R.id.btn_tudifenlei);
        View diaochaBtn = popView.findViewById(R.id.btn_diaochatongji);
        View xinwenBtn = popView.findViewById(R.id.btn_xinwen);
        PopupWindow popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setAnimationStyle(R.anim.anim_pop);
        popWindow.setTouchable(true);
        // Returns false so touches still reach the popup; any touch resets the bottom-bar
        // highlight to the cloud tab.
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                bottom_news_img.setImageResource(R.drawable.nav_icon_xinxi);
                bottom_news_text.setTextColor(0xFF666666);
                map_bottom_cloud_img.setImageResource(R.drawable.nav_icon_yun_dangan_selected);
                map_bottom_cloud_name.setTextColor(0xFF1C84FF);
                return false;
            }
        });
        popWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Negative vertical offset places the popup above the anchor instead of below it.
        popWindow.showAsDropDown(v, DensityUtil.dip2px(mContext, 15), DensityUtil.dip2px(mContext, -190));

        tudiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                WebH5Activity.startActivity(mContext, "TUDIFENLEI");
            }
        });
        diaochaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                WebH5Activity.startActivity(mContext, "TONGJIDIAOCHA");
            }
        });
        xinwenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                WebH5Activity.startActivity(mContext, "NEWSHOME");
            }
        });
    }

    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        titleRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupAddWindow(v);
            }
        });

        // Switching segment tears this screen down fully (tasks disposed, state reset, receivers
        // removed) before the other manager shows its layout.
        segCloudView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroyLayout();
                removeLayout();
                mUiMgr.getCloudServicesMgr().showLayout();
            }
        });
        segSnapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroyLayout();
                removeLayout();
                mUiMgr.getQuickSnapMgr().showLayout();
            }
        });
        // Flips the time sort direction and its icon, then reloads from page one so the list is
        // not mixed from two sort orders.
        segIQuerySortIv.setOnClickListener(v -> {
            if (timeSortType == SortType.Desc) {
                timeSortType = SortType.Asc;
                segIQuerySortIv.setImageResource(R.mipmap.sort_asc);
            } else {
                timeSortType = SortType.Desc;
                segIQuerySortIv.setImageResource(R.mipmap.sort_desc);
            }
            initDatas();
        });

        andBackView.setOnClickListener((view) -> {
            ((MainActivity) mContext).showHomeWithSelView();
        });
        // destroyLayout already removes rootLayout from the container, so these title-bar switches
        // skip the removeLayout call the segment buttons make.
        andCloudView.setOnClickListener((view) -> {
            destroyLayout();
            mUiMgr.getCloudServicesMgr().showLayout();
        });
        andSnapView.setOnClickListener((view) -> {
            destroyLayout();
            mUiMgr.getQuickSnapMgr().showLayout();
        });
        andTitleRightView.setOnClickListener((view) -> {
            showPopupAddWindow(view);
        });

        // Only opens the filter panel; the filter values take effect when the confirm button
        // computes them.
        sortFilter.setOnClickListener((view) -> {
            if(filterLayout.getVisibility() != View.VISIBLE){
                filterLayout.setVisibility(View.VISIBLE);
            }
        });

        // Search reads the trimmed text; initDatas reads the field again from the edit box, so
        // both paths use the same key.
        tv_search.setOnClickListener((view) -> {
            searchKey = et_searchkey.getText().toString().trim();
            initDatas();
        });
        // Clearing the search box reloads at once with an empty key, so the list returns to the
        // unfiltered result.
        et_searchkey.setOnClearListener(() -> {
            searchByName();
        });

        img_etclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ll_search.getVisibility() == View.VISIBLE){
                    ll_search.setVisibility(View.GONE);
                }
            }
        });

        // Batch delete asks for confirmation first, then delIQuerys deletes every selected record
        // in one server call.
        btnDel.setOnClickListener((view) -> {
            List<IQueryBean> delIQuerys = getSelIQuerys();
            if(CollectionUtil.isEmpty(delIQuerys)){
                ToastUtil.showMsg(mContext, "请先选择要删除的数据");
                return;
            }
            showConfirmDlg("是否确定删除选中的数据？", new LogoffDialog.OnDialogListener() {
                @Override
                public void setConfirm(LogoffDialog LogoffDialog) {
                    LogoffDialog.dismiss();
                    delIQuerys(delIQuerys);
                }

                @Override
                public void setcancel(LogoffDialog LogoffDialog) {
                    LogoffDialog.dismiss();
                }
            });
        });
        // Batch submit first splits the selection into records that canUpload and those that
        // cannot. It also needs the task list, warns when some records are incomplete or lack
        // photos, then lets the user pick a task and starts uploadData.
        btnApply.setOnClickListener((view) -> {
            List<IQueryBean> selIQuerys = getSelIQuerys();
            if(CollectionUtil.isEmpty(selIQuerys)){
                ToastUtil.showMsg(mContext, "请先选择要提交的数据");
                return;
            }
            List<IQueryBean> canUploadIQuerys = new ArrayList<>();
            List<String> noDcxgXcIds = new ArrayList<>();
            int noImgCount = 0;
            // Records that cannot upload are only counted when they have an xcId; noImgCount
            // counts uploadable records without a photo, which triggers the on-site reminder
            // below.
            for (IQueryBean selIQuery : selIQuerys) {
                if (selIQuery.canUpload()) {
                    canUploadIQuerys.add(selIQuery);
                    if (!selIQuery.hasPhoto()) {
                        noImgCount++;
                    }
                } else {
                    if (!TextUtils.isEmpty(selIQuery.xcId)) {
                        noDcxgXcIds.add(selIQuery.xcId);
                    }
                }
            }
            if (CollectionUtil.isEmpty(canUploadIQuerys)) {
                ToastUtil.showMsgInCenterLong(mContext, "无可提交的图斑；如需提交任务请填写实地地类、面积，或重新查询");
                return;
            }
            // The task picker is built from filterBizs, so submission stops until
            // initFilterBizDatas has filled it.
            if (CollectionUtil.isEmpty(filterBizs)) {
                ToastUtil.showMsg(mContext, "暂未获取到您的巡查任务，请稍后重试");
                return;
            }
            if (CollectionUtil.isNotEmpty(noDcxgXcIds)) {
                ToastUtil.showMsg(mContext, "系统检测到您有" + noDcxgXcIds.size() + "条图斑未填写完整内容，无法提交到任务，如需提交任务请填写实地地类、面积，或重新查询");
            }
            // With at least one photo-less record, the task picker opens only after the user
            // confirms; otherwise the else branch opens it directly with the same filtering logic.
            if (noImgCount > 0) {
                GwContentWrapDialog dialog = new GwContentWrapDialog(mContext, "提示", "请确认是否去过现场，建议实地调查后再进行提交");
                if (ActivityUtil.isActivityFinishing(mContext)) {
                    return;
                }
                dialog.show();
                dialog.setContentGravity(Gravity.LEFT);
                dialog.setLeftButtonText("确认提交");
                dialog.setRightButtonText("稍后提交");
                dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                    @Override
                    public void onRightButtonClick() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onLeftButtonClick() {
                        dialog.dismiss();
                        IqueryUploadTipSelectDialog overlayDilog = new IqueryUploadTipSelectDialog(mContext,filterBizs,false);
                        overlayDilog.setOnChoiceDialogListener(new IqueryUploadTipSelectDialog.OnBizDialogListener() {
                            @Override
                            public void onChooseBiz(LownerConfigInfo bizInfo, boolean isDC) {
                                List<IQueryBean> needUploadIQuerys = new ArrayList();
                                // For a task where isGdjcph is true, only records that pass
                                // canUploadToGdjc against the app's configuration are sent; other
                                // tasks take every uploadable record.
                                if(bizInfo.isGdjcph()) {
                                    for (IQueryBean selIQuery : canUploadIQuerys) {
                                        if (selIQuery.canUploadToGdjc(mApp.getGdjcConfigs())) {
                                            needUploadIQuerys.add(selIQuery);
                                        }
                                    }
                                }else{
                                    needUploadIQuerys.addAll(canUploadIQuerys);
                                }
                                // If no record qualifies, nothing is sent; if only some qualify,
                                // the rest are reported by count and the qualifying ones still go.
                                // Example: 5 uploadable, 3 qualify, so the toast reports 2 and 3
                                // are uploaded.
                                if(CollectionUtil.isEmpty(needUploadIQuerys)){
                                    ToastUtil.showMsg(mContext, "系统检测到您有"+canUploadIQuerys.size()+"条图斑，不涉及耕地流入流出任务，请选择对应的任务进行填报");
                                    return;
                                }else if(needUploadIQuerys.size() < canUploadIQuerys.size()){
                                    ToastUtil.showMsg(mContext, "系统检测到您有"+(canUploadIQuerys.size() - needUploadIQuerys.size())+"条图斑，不涉及耕地流入流出任务，请选择对应的任务进行填报");
                                }

                                // uploadToBiz must be set before uploadData, because the upload
                                // callbacks read it instead of taking the task as a parameter.
                                uploadToBiz = bizInfo;
                                uploadData(needUploadIQuerys);
                            }
                        });
                        overlayDilog.show();
                        overlayDilog.setWidth(0.85);
                    }
                });
            }else {
                // Same task picker and filtering as the confirmed path above, used when every
                // selected record has a photo.
                IqueryUploadTipSelectDialog overlayDilog = new IqueryUploadTipSelectDialog(mContext,filterBizs,false);
                overlayDilog.setOnChoiceDialogListener(new IqueryUploadTipSelectDialog.OnBizDialogListener() {
                    @Override
                    public void onChooseBiz(LownerConfigInfo bizInfo, boolean isDC) {
                        List<IQueryBean> needUploadIQuerys = new ArrayList();
                        if(bizInfo.isGdjcph()) {
                            for (IQueryBean selIQuery : canUploadIQuerys) {
                                if (selIQuery.canUploadToGdjc(mApp.getGdjcConfigs())) {
                                    needUploadIQuerys.add(selIQuery);
                                }
                            }
                        }else{
                            needUploadIQuerys.addAll(canUploadIQuerys);
                        }
                        if(CollectionUtil.isEmpty(needUploadIQuerys)){
                            ToastUtil.showMsg(mContext, "系统检测到您有"+canUploadIQuerys.size()+"条图斑，不涉及耕地流入流出任务，请选择对应的任务进行填报");
                            return;
                        }else if(needUploadIQuerys.size() < canUploadIQuerys.size()){
                            ToastUtil.showMsg(mContext, "系统检测到您有"+(canUploadIQuerys.size() - needUploadIQuerys.size())+"条图斑，不涉及耕地流入流出任务，请选择对应的任务进行填报");
                        }

                        uploadToBiz = bizInfo;
                        uploadData(needUploadIQuerys);
                    }
                });
                overlayDilog.show();
                overlayDilog.setWidth(0.85);
            }
        });
    }

    private void initRecycler() {
        // Binds one row per IQueryBean. Each bind re-reads isChooseMode and the bean's flags, so
        // notifyDataSetChanged is enough to switch rows between normal and choose mode.
        iqueryAdapter = new CommonAdapter<IQueryBean>(mContext, IQueryBean.class, R.layout.item_del_iquery_list_layout) {
            @Override
            @SuppressLint("SetTextI18n")
            protected void convert(final CommonViewHolder holder, final IQueryBean iQueryBean, final int position) {
                final SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.itemView;
                // In choose mode the swipe menu is locked so a swipe cannot reach delete or submit
                // while rows are being ticked.
                if(isChooseMode){
                    swipeMenuLayout.setSwipeEnable(false);
                }else{
                    swipeMenuLayout.setSwipeEnable(true);
                    swipeMenuLayout.setLeftSwipe(true);
                }
                View container = holder.getView(R.id.list_item_layout);
                Button delectBtn = holder.getView(R.id.btnDelete);
                Button btnTj = holder.getView(R.id.btnTj);
                // The submit button is greyed but still clickable when the record cannot upload;
                // its click shows a hint instead of the task picker.
                boolean canUpload = iQueryBean.canUpload();
                btnTj.setBackgroundResource(canUpload ? R.color.blue2 : R.color.color_gray_999999);
                ImageView checkIv = holder.getView(R.id.item_iquery_check_iv);
                ImageView ivDetail = holder.getView(R.id.item_iquery_iv);
                TextView tweizhi = holder.getView(R.id.item_iquery_num_tv);
                ImageView ivWork = holder.getView(R.id.img_work);
                TextView tbbhTv= holder.getView(R.id.item_iquery_tbbh_tv);
                TextView itemIqueryTbdlTv= holder.getView(R.id.item_iquery_tbdl_tv);
                TextView itemIqueryTbmjTv= holder.getView(R.id.item_iquery_tbmj_tv);
                TextView itemIqueryTJTv= holder.getView(R.id.tj_status_tv);
                TextView itemIqueryWJTv= holder.getView(R.id.dc_status_tv);
                TextView itemIqueryNumTv= holder.getView(R.id.biz_num_tv);
                TextView itemIqueryTimeTv= holder.getView(R.id.item_iquery_time_tv);

                checkIv.setVisibility(isChooseMode ? View.VISIBLE : View.GONE);
                checkIv.setSelected(iQueryBean.isSel);

                // Row number is the adapter position plus one, so it follows the current sort and
                // filter order rather than a stored id.
                tweizhi.setText(String.valueOf(position + 1));

                // A record without tbbh is still being analysed and shows a placeholder instead of
                // its number.
                tbbhTv.setText(!TextUtils.isEmpty(iQueryBean.tbbh) ? iQueryBean.tbbh : "分析中");

                String tbdl = iQueryBean.tbdl;
                // A value without a hyphen is treated as a bare code and looked up in enum
                // dictionary 10146, then shown as name-code; a value that already has a hyphen, or
                // whose code is not found, is shown as stored.
                if (!TextUtils.isEmpty(tbdl) && !tbdl.contains("-")) {
                    EnumDomain xzqxDomain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Long.parseLong("10146"), iQueryBean.tbdl);
                    tbdl = xzqxDomain != null ? xzqxDomain.f_name + "-" + xzqxDomain.f_code : tbdl;
                }
                if (!TextUtils.isEmpty(tbdl)) {
                    itemIqueryTbdlTv.setText(tbdl);
                } else {
                    itemIqueryTbdlTv.setText("");
                }

                // A zero or negative createTime leaves the time blank rather than printing the
                // epoch.
                if (iQueryBean.createTime > 0) {
                    itemIqueryTimeTv.setText(TimeUtil.stampToDate(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()), iQueryBean.createTime));
                } else {
                    itemIqueryTimeTv.setText("");
                }

                // The view held in itemIqueryTbmjTv shows the record's zlwz text, blank when
                // empty.
                if (!TextUtils.isEmpty(iQueryBean.zlwz)) {
                    itemIqueryTbmjTv.setText(iQueryBean.zlwz);
                } else {
                    itemIqueryTbmjTv.setText("");
                }

                // Submission state comes from isApplied. The task-count text is filled only for
                // submitted records, and the view stays hidden in both branches.
                if (!iQueryBean.isApplied()) {
                    itemIqueryTJTv.setText("未提交");
                    itemIqueryTJTv.setTextColor(0xFFFF5858);
                    itemIqueryNumTv.setVisibility(View.GONE);
                } else {
                    itemIqueryTJTv.setText("已提交");
                    itemIqueryTJTv.setTextColor(0xFF2AA300);
                    List<String> strings = iQueryBean.getBizIdList();
                    itemIqueryNumTv.setVisibility(View.GONE);
                    if(!CollectionUtil.isEmpty(strings)){
                        itemIqueryNumTv.setText(strings.size() + "个任务");
                    }
                }

                // The work icon lists all loaded tasks; a list longer than 8 gets a fixed height
                // instead of a width-only size.
                ivWork.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BizNODialog overlayDilog = new BizNODialog(mContext,filterBizs);
                        overlayDilog.show();
                        if(filterBizs.size() > 8){
                            overlayDilog.setWH(0.85,0.47);
                        } else{
                            overlayDilog.setWidth(0.85);
                        }
                    }
                });

                // isEdited drives the field-survey label: green when the record has field data,
                // red when it has not.
                if (iQueryBean.isEdited()) {
                    itemIqueryWJTv.setText("已外业");
                    itemIqueryWJTv.setTextColor(0xFF2AA300);
                } else {
                    itemIqueryWJTv.setText("未外业");
                    itemIqueryWJTv.setTextColor(0xFFFF5858);
                }

                // Image source order: an existing local file, then the server URL, then the
                // out-of-date placeholder. Glide is skipped when the activity is destroyed,
                // because Glide.with on a destroyed activity throws.
                if (!TextUtils.isEmpty(iQueryBean.imageLocal) &&new File(iQueryBean.imageLocal).exists()) {
                    if(!ActivityUtil.isActivityDestroyed(mContext)) {
                        Glide.with(mContext).asBitmap().load(iQueryBean.imageLocal).apply(new RequestOptions().centerCrop()).into(ivDetail);
                    }
                } else if (!TextUtils.isEmpty(iQueryBean.imageUrl)) {
                    String imgUrl = iQueryBean.imageUrl;
                    if(!ActivityUtil.isActivityDestroyed(mContext)) {
                        Glide.with(mContext).asBitmap().load(imgUrl).apply(new RequestOptions().centerCrop()).into(ivDetail);
                    }
                } else if (TextUtils.isEmpty(iQueryBean.imageUrl)) {
                    if(!ActivityUtil.isActivityDestroyed(mContext)) {
                        ivDetail.setImageResource(R.drawable.icon_outofdate);
                    }
                } else {
                    ivDetail.setImageBitmap(null);
                }
                // Ticking only flips the bean's isSel flag; getSelIQuerys later reads these flags
                // from iqueryList, so selections live in the beans, not in the adapter.
                checkIv.setOnClickListener(v -> {
                    iQueryBean.isSel = !iQueryBean.isSel;
                    checkIv.setSelected(iQueryBean.isSel);
                    refreshChooseNumTv();
                });

                // Closes the swipe menu first, then confirms; delIQuery removes the row only after
                // the server and local deletes both succeed.
                delectBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        swipeMenuLayout.smoothClose();
                        showConfirmDlg("是否确定删除？", new LogoffDialog.OnDialogListener() {
                            @Override
                            public void setConfirm(LogoffDialog LogoffDialog) {
                                LogoffDialog.dismiss();
                                delIQuery(iQueryBean);
                            }

                            @Override
                            public void setcancel(LogoffDialog LogoffDialog) {
                                LogoffDialog.dismiss();
                            }
                        });
                    }
                });
                // Single-record submit: same task picker as the batch path. For an isGdjcph task
                // it refuses this record when canUploadToGdjc fails, otherwise it uploads a
                // one-item list.
                btnTj.setOnClickListener(v -> {
                    swipeMenuLayout.smoothClose();
                    if (canUpload) {
                        if(CollectionUtil.isEmpty(filterBizs)) {
                            ToastUtil.showMsg(mContext, "暂未获取到您的巡查任务，请稍后重试");
                            return;
                        }
                        LogUtils.e("jdoe","filterBizs====="+filterBizs.size());
                        IqueryUploadTipSelectDialog overlayDilog = new IqueryUploadTipSelectDialog(mContext,filterBizs,false);
                        overlayDilog.setOnChoiceDialogListener(new IqueryUploadTipSelectDialog.OnBizDialogListener() {
                            @Override
                            public void onChooseBiz(LownerConfigInfo bizInfo, boolean isDC) {
                                if (bizInfo.isGdjcph() && !iQueryBean.canUploadToGdjc(mApp.getGdjcConfigs())) {
                                    ToastUtil.showMsg(mContext, "系统检测到您有1条图斑，不涉及耕地流入流出任务，请选择对应的任务进行填报");
                                    return;
                                }
                                List<IQueryBean> needUploadIQuerys = new ArrayList<>();
                                needUploadIQuerys.add(iQueryBean);
                                uploadToBiz = bizInfo;
                                uploadData(needUploadIQuerys);
                            }
                        });
                        overlayDilog.show();
                        overlayDilog.setWidth(0.85);
                    }else{
                        ToastUtil.showMsg(mContext, "提交任务需选择变化地类、面积");
                    }
                });
                // Row taps open detail or trigger the analysis download, except in choose mode
                // where only the tick icon responds.
                container.setOnClickListener((view) -> {
                    if(isChooseMode){
                        return;
                    }
                    onDetaiItemClick(iQueryBean);
                });
            }
        };
        // LoadMoreAdapter wraps the row adapter, so list-wide refreshes go through
        // loadMoreAdapter. iqueryList is handed over as the item list, so later changes to it show
        // after a notify.
        loadMoreAdapter = new LoadMoreAdapter(iqueryAdapter);
        iqueryAdapter.setItems(iqueryList);
        loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
        recyclerView.setAdapter(loadMoreAdapter);
        // Load-more stays off until notifyAdapter sees a full page.
        loadMoreAdapter.setLoadMore(false);
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreDatas();
            }
        });

        // Pull-to-refresh waits one second on the main thread, then reloads from page one and
        // stops the spinner; the spinner stops even though syncData keeps loading in the
        // background.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            Observable.timer(1, TimeUnit.SECONDS).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    initDatas();
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        });
    }

    /**
     * Binds the filter panel. filterViews collects the status and time toggles so reset can clear
     * them in one loop.
     */
    private void initFilterUI(){
        filterViews.clear();

        filterLayout = rootLayout.findViewById(R.id.iquery_list_filter_layout);

        updateStatusTopView = filterLayout.findViewById(R.id.update_status_ll);
        updateStatusIv = filterLayout.findViewById(R.id.update_status_iv);
        updateStatusContentView = filterLayout.findViewById(R.id.update_status_content);
        ytjView = filterLayout.findViewById(R.id.ytj_tv);
        wtjView = filterLayout.findViewById(R.id.wtj_tv);
        filterViews.add(ytjView);
        filterViews.add(wtjView);

        timeFilterView = filterLayout.findViewById(R.id.time_ll);
        timeFilterIv = filterLayout.findViewById(R.id.time_iv);
        timeContentView = filterLayout.findViewById(R.id.time_content);
        timeTodayView = filterLayout.findViewById(R.id.time_today);
        timeWeekView = filterLayout.findViewById(R.id.time_week);
        timeMonthView = filterLayout.findViewById(R.id.time_month);
        filterViews.add(timeTodayView);
        filterViews.add(timeWeekView);
        filterViews.add(timeMonthView);

        bizFilterView = filterLayout.findViewById(R.id.biz_ll);
        bizFilterIv = filterLayout.findViewById(R.id.biz_iv);
        bizRecyclerView = filterLayout.findViewById(R.id.biz_recyclerview);
        int spanCount = 2;
        bizRecyclerView.setLayoutManager(new GridLayoutManager(mContext, spanCount));
        bizRecyclerView.addItemDecoration(new ItemDecorationPowerful(spanCount,
                mContext.getResources().getColor(R.color.transparent), DensityUtil.dip2px(mContext, 8)));
        // A new list replaces filterBizs on every rebuild and is handed to filterBizAdapter;
        // initFilterBizDatas refills this same instance in place, which is what keeps the adapter
        // and the upload dialogs in sync.
        filterBizs = new ArrayList<>();
        filterBizAdapter = new IQueryBizFilterAdapter();
        filterBizAdapter.setDatas(filterBizs);
        bizRecyclerView.setAdapter(filterBizAdapter);

        filterResetTv = filterLayout.findViewById(R.id.reset);
        filterOkTv = filterLayout.findViewById(R.id.ok);
    }

    private void initFilterClick() {
        // Tapping the dimmed panel background closes the filter without applying changes.
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterLayout.setVisibility(View.GONE);
            }
        });
        updateStatusTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateStatusContentView.getVisibility() == View.VISIBLE) {
                    updateStatusContentView.setVisibility(View.GONE);
                    updateStatusIv.setImageResource(R.drawable.arror_down);
                } else {
                    updateStatusContentView.setVisibility(View.VISIBLE);
                    updateStatusIv.setImageResource(R.drawable.arror_up);
                }
            }
        });

        timeFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeContentView.getVisibility() == View.VISIBLE) {
                    timeContentView.setVisibility(View.GONE);
                    timeFilterIv.setImageResource(R.drawable.arror_down);
                } else {
                    timeContentView.setVisibility(View.VISIBLE);
                    timeFilterIv.setImageResource(R.drawable.arror_up);
                }
            }
        });

        bizFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bizRecyclerView.getVisibility() == View.VISIBLE) {
                    bizRecyclerView.setVisibility(View.GONE);
                    bizFilterIv.setImageResource(R.drawable.arror_down);
                } else {
                    bizRecyclerView.setVisibility(View.VISIBLE);
                    bizFilterIv.setImageResource(R.drawable.arror_up);
                }
            }
        });

        // The two status toggles are independent; filterOkTv turns the pair into one updateStatus
        // value.
        ytjView.setOnClickListener((view) -> {
            view.setSelected(!view.isSelected());
        });
        wtjView.setOnClickListener((view) -> {
            view.setSelected(!view.isSelected());
        });

        // The three time toggles behave like a radio group that can also be cleared: selecting one
        // clears the others, and tapping the selected one clears it.
        timeTodayView.setOnClickListener((view) -> {
            if(view.isSelected()){
                view.setSelected(false);
            }else{
                timeWeekView.setSelected(false);
                timeMonthView.setSelected(false);
                view.setSelected(true);
            }
        });
        timeWeekView.setOnClickListener((view) -> {
            if(view.isSelected()){
                view.setSelected(false);
            }else{
                timeTodayView.setSelected(false);
                timeMonthView.setSelected(false);
                view.setSelected(true);
            }
        });
        timeMonthView.setOnClickListener((view) -> {
            if(view.isSelected()){
                view.setSelected(false);
            }else{
                timeTodayView.setSelected(false);
                timeWeekView.setSelected(false);
                view.setSelected(true);
            }
        });

        // Reset only clears selections in the panel and the isSelected flag of each task; the list
        // is not reloaded until the confirm button is pressed.
        filterResetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CollectionUtil.isNotEmpty(filterViews)){
                    for (View view : filterViews) {
                        view.setSelected(false);
                    }
                }
                if(CollectionUtil.isNotEmpty(filterBizs)){
                    for (LownerConfigInfo bizInfo : filterBizs) {
                        bizInfo.isSelected = false;
                    }
                    if(filterBizAdapter != null){
                        filterBizAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        filterOkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status mapping: both or neither ticked gives -1, only submitted gives 1, only
                // unsubmitted gives 0.
                updateStatus = ytjView.isSelected() && wtjView.isSelected() ? -1 :
                        (ytjView.isSelected() ? 1 : (wtjView.isSelected() ? 0 : -1));
                // Only one time toggle can be selected, so the first selected label wins; none
                // gives an empty string.
                timeFilterStr = timeTodayView.isSelected() ? "当天" : (timeWeekView.isSelected() ? "本周" : (timeMonthView.isSelected() ? "本月": ""));
                filterLayout.setVisibility(View.GONE);
                initDatas();
                // The label is chosen by IQueryDbManager.hasFilter over the same four values used
                // for the query, so the search key alone can mark the list as filtered.
                if(IQueryDbManager.hasFilter(searchKey , updateStatus , timeFilterStr , filterBizs)){
                    sortFilterTv.setTextColor(Color.parseColor("#DD590F"));
                    sortFilterTv.setText("有筛选");
                }else{
                    sortFilterTv.setText("筛选");
                    sortFilterTv.setTextColor(Color.parseColor("#333333"));
                    tv_filter_num.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Reloads from the first page. Entry point for search, sort, filter, refresh and the change
     * broadcast; it clears iqueryList first, so the offline page index below is always 0.
     */
    private void initDatas() {
        // Before each reload, local media rows whose f_isApply column is 0 are deleted.
        IQueryDbManager.getInstance().deleteMedia("f_isApply = 0 ", null);
        iqueryList.clear();
        searchKey = et_searchkey.getText().toString().trim();
        // Online login and a live network both need to hold for the server path; otherwise the
        // page is read from the local store on the main thread.
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            syncData(searchKey, updateStatus , timeFilterStr,filterBizs,timeSortType,false);
        } else {
            // Offline page index is iqueryList.size() / PAGE_SIZE, which is 0 here because the
            // list was just cleared.
            notifyAdapter(IQueryDbManager.getInstance().getIQueryList(searchKey, updateStatus , timeFilterStr , filterBizs,timeSortType, iqueryList.size() / PAGE_SIZE,PAGE_SIZE));
        }
    }
    /**
     * Fetches the tasks the user can submit to on a background task. On success they replace
     * filterBizs in place and the filter grid is refreshed; on failure the error is only logged,
     * so filterBizs keeps its previous contents.
     */
    private void initFilterBizDatas() {
        Disposable taskDisposable = Observable.create(new ObservableOnSubscribe<List<LownerConfigInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<LownerConfigInfo>> emitter) throws Exception {
                List<LownerConfigInfo> bizs = new ArrayList<>();
                StringBuffer strError = new StringBuffer();
                if(XcInterface.getInstance(mContext).getXcTasks(bizs, strError)) {
                    emitter.onNext(bizs);
                    emitter.onComplete();
                }else{
                    emitter.onError(new Throwable(strError.toString()));
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List<LownerConfigInfo>>() {
            @Override
            public void accept(List<LownerConfigInfo>  list) throws Exception {
                LogUtils.i(TAG, "filter biz size " + list.size());
                filterBizs.clear();
                filterBizs.addAll(list);
                filterBizAdapter.notifyDataSetChanged();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtils.e(TAG, "get biz error: " + throwable.getMessage());
            }
        });
        // Needs compositeDisposable to exist, which showLayout ensures before calling this.
        compositeDisposable.add(taskDisposable);
    }


    /**
     * Same server-or-local choice as initDatas, but keeps the loaded rows and asks for the next
     * page.
     */
    private void loadMoreDatas(){
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            syncData(searchKey, updateStatus, timeFilterStr,filterBizs,timeSortType,true);
        } else {
            notifyAdapter(IQueryDbManager.getInstance().getIQueryList(searchKey, updateStatus, timeFilterStr , filterBizs,timeSortType, iqueryList.size() / PAGE_SIZE,PAGE_SIZE));
        }
    }

    /**
     * Loads one server page in the background, merges it into the local store, then appends it on
     * the main thread. A progress dialog shows only while this screen is visible.
     */
    private void syncData(String searchKey, int updateStatus, String timeFilterStr, List<LownerConfigInfo> filterBizs,SortType timeSortType, boolean isLoadMore) {
        // Server pages are 1-based: a refresh asks for page 1; with 40 rows already loaded,
        // load-more asks for 40 / 20 + 1 = 3.
        int pageIndex =  isLoadMore ? iqueryList.size() / PAGE_SIZE + 1 : 1 ;
        // One ProgressDialog is created lazily and reused by loading, the analysis download and
        // deletion; each caller sets its own title and message.
        if (mProgress == null) {
            Common.SetProgressDialog(mProgress = new ProgressDialog(mContext) ,0);
        }
        mProgress.setTitle(null);
        mProgress.setMessage("数据加载中，请稍候……");
        if (isVisible()) {
            mProgress.show();
        }

        // Timings logged below are all measured from this moment, so each logged time includes the
        // steps before it.
        long startTime = System.currentTimeMillis();
        Disposable taskDisposable = Observable.create(new ObservableOnSubscribe<List>() {
            @Override
            public void subscribe(ObservableEmitter<List> emitter) throws Exception {
                List<IQueryBean> list = new ArrayList<>();
                List<Media> mediaList = new ArrayList<>();
                // getIQuerys reports problems through strErr. On failure the task ends with that
                // message; otherwise whatever it filled, even an empty list, is synced locally and
                // then emitted.
                if (!XcInterface.getInstance(mContext).getIQuerys(true, list, mediaList, searchKey, updateStatus, timeFilterStr , filterBizs, timeSortType, pageIndex,PAGE_SIZE,strErr)) {
                    emitter.onError(new Throwable(strErr.toString()));
                    return;
                }
                LogUtils.i("iquery", "getIQuerys time taken: " + (System.currentTimeMillis() - startTime));
                // The local merge runs before emitting, so the page shown already carries the
                // local requestId, location and image paths that syncIQueryDatas copies onto the
                // new beans.
                syncIQueryDatas(list);
                LogUtils.i("iquery", "syncIQueryDatas time taken: " + (System.currentTimeMillis() - startTime));
                syncMediaDatas(mediaList);
                LogUtils.i("iquery", "syncMediaDatas time taken: " + (System.currentTimeMillis() - startTime));
                emitter.onNext(list);
                emitter.onComplete();
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List>() {
            @Override
            public void accept(List o) throws Exception {
                LogUtils.i("iquery", "syncData time taken: " + (System.currentTimeMillis() - startTime));
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                // notifyAdapter appends the page and sets load-more from its size.
                notifyAdapter(o);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                // On failure the load-more spinner is cleared so the footer does not stay in the
                // loading state.
                loadMoreAdapter.loadingComplete();
                ToastUtil.showMsg(mContext, "获取数据失败：" + throwable.getMessage());
            }
        });

        // After destroyLayout the composite is disposed; adding to it then disposes this task at
        // once.
        if(compositeDisposable != null){
            compositeDisposable.add(taskDisposable);
        }

    }

    /**
     * Merges server records into the local store by tbbh and enriches the server beans with
     * local-only data. New records are inserted; for existing records only the image columns are
     * written locally, while the merged bean is what gets displayed.
     */
    private void syncIQueryDatas(List<IQueryBean> needSyncIQuerys){
        if (CollectionUtil.isEmpty(needSyncIQuerys)) {
            return;
        }
        for (IQueryBean newIQueryBean : needSyncIQuerys) {
            // Matching is by tbbh, so two server records with the same tbbh both merge into the
            // same local row.
            IQueryBean oldIQueryBean = IQueryDbManager.getInstance().queryIQueryByTbbh(newIQueryBean.tbbh);
            if (oldIQueryBean == null) {
                // A record with no requestId, or the literal text "null", gets a generated self_
                // plus UUID id, which the local store uses as its key for deletes.
                if(TextUtils.isEmpty(newIQueryBean.requestId) || "null".equals(newIQueryBean.requestId)){
                    newIQueryBean.requestId = "self_"+ UUID.randomUUID().toString();
                }
                IQueryDbManager.getInstance().addIQuery(newIQueryBean);
                continue;
            }
            // For existing records, a missing requestId or location on the server side is filled
            // from the local row.
            if(TextUtils.isEmpty(newIQueryBean.requestId) || "null".equals(newIQueryBean.requestId)){
                newIQueryBean.requestId = oldIQueryBean.requestId;
            }
            if((TextUtils.isEmpty(newIQueryBean.location) || "null".equals(newIQueryBean.location)) && !TextUtils.isEmpty(oldIQueryBean.location)){
                newIQueryBean.location = oldIQueryBean.location;
            }
            // requestId_normal always comes from the local row.
            newIQueryBean.requestId_normal = oldIQueryBean.requestId_normal;
            // When the server image URL changed, the old downloaded file is deleted and imageLocal
            // is cleared in the database so the row falls back to the new URL; otherwise the new
            // bean reuses the local file path.
            if (oldIQueryBean.isImgUrlChanged(newIQueryBean.imageUrl)) {
                oldIQueryBean.imageUrl = newIQueryBean.imageUrl;
                String oldImgLocal = oldIQueryBean.imageLocal;
                if (!TextUtils.isEmpty(oldImgLocal) && new File(oldImgLocal).exists()) {
                    FileUtil.deleteFile(oldImgLocal);
                }
                oldIQueryBean.imageLocal = "";
                ContentValues values = new ContentValues();
                values.put("imageUrl", newIQueryBean.imageUrl);
                values.put("imageLocal", oldIQueryBean.imageLocal);
                IQueryDbManager.getInstance().updateIQuery(values, oldIQueryBean.xcId);
            } else {
                newIQueryBean.imageLocal = oldIQueryBean.imageLocal;
            }
            // A kept local image whose file name differs from the current tbbh is renamed to
            // <tbbh>.jpg in the same folder. Example: pic/old.jpg for tbbh A1 becomes pic/A1.jpg,
            // and the database is updated only if the rename succeeded.
            if (!TextUtils.isEmpty(oldIQueryBean.imageLocal) && new File(oldIQueryBean.imageLocal).exists()) {
                File oldLocalPic = new File(oldIQueryBean.imageLocal);
                if (!FileUtil.getFileNameWithoutSuffix(oldLocalPic).equals(newIQueryBean.tbbh)) {
                    String newLocalPic = oldLocalPic.getParent() + File.separator + newIQueryBean.tbbh + ".jpg";
                    boolean reNamed = oldLocalPic.renameTo(new File(newLocalPic));
                    if (reNamed) {
                        oldIQueryBean.imageLocal = newLocalPic;
                        ContentValues values = new ContentValues();
                        values.put("imageLocal", oldIQueryBean.imageLocal);
                        IQueryDbManager.getInstance().updateIQuery(values, oldIQueryBean.xcId);
                        newIQueryBean.imageLocal = oldIQueryBean.imageLocal;
                    }
                }
            }
        }
    }

    /**
     * Merges server media into the local store by id: unknown media are inserted already marked
     * applied; known rows are written back only when their task id or server path differs.
     */
    private void syncMediaDatas(List<Media> newMedias){
        if (CollectionUtil.isEmpty(newMedias)) {
            return;
        }
        for (Media newMedia : newMedias) {
            List<Media> oldMedias = IQueryDbManager.getInstance().selectMediaById(newMedia.getId(), strErr);
            // Marking server media as applied keeps them out of getNeedUploadMedias, so they are
            // not uploaded again.
            if (CollectionUtil.isEmpty(oldMedias)) {
                newMedia.setApplied(true);
                IQueryDbManager.getInstance().addMedia(newMedia);
                continue;
            }
            for (Media oldMedia : oldMedias) {
                boolean needUpdate = false;
                // Both comparisons call equals on the stored values, so the local rows are
                // expected to carry a task id and server path.
                if (!oldMedia.getGalleryOrDailyTaskId().equals(newMedia.getGalleryOrDailyTaskId())) {
                    oldMedia.setGalleryOrDailyTaskId(newMedia.getGalleryOrDailyTaskId());
                    needUpdate = true;
                }
                if (!oldMedia.getServerpath().equals(newMedia.getServerpath())) {
                    oldMedia.setServerpath(newMedia.getServerpath());
                    needUpdate = true;
                }
                if (needUpdate) {
                    IQueryDbManager.getInstance().addMedia(oldMedia);
                }
            }
        }
    }

    /**
     * Appends a page and updates the load-more flag. When the RecyclerView is in a layout pass the
     * change is posted, because notifying an adapter during layout throws.
     */
    private void notifyAdapter(final List<IQueryBean> tmpInfos) {
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(new Runnable() {
                public void run() {
                    loadMoreAdapter.loadingComplete();
                    if (CollectionUtil.isNotEmpty(tmpInfos)) iqueryList.addAll(tmpInfos);
                    // A full page of 20 keeps load-more on; 13 rows, an empty list or null turns
                    // it off.
                    loadMoreAdapter.setLoadMore(tmpInfos != null && tmpInfos.size() == PAGE_SIZE);
                    loadMoreAdapter.notifyDataSetChanged();
                }
            });
        } else {
            loadMoreAdapter.loadingComplete();
            if (CollectionUtil.isNotEmpty(tmpInfos)) iqueryList.addAll(tmpInfos);
            loadMoreAdapter.setLoadMore(tmpInfos != null && tmpInfos.size() == PAGE_SIZE);
            loadMoreAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Search by name is a plain reload; initDatas picks up the current box text.
     */
    private void searchByName() {
        initDatas();
    }

    /**
     * Shows the more menu below the anchor, with the anchor marked selected until the popup
     * closes. Sync is hidden, and the upload entry is relabelled as batch operation and opens
     * choose mode.
     */
    private void showPopupAddWindow(View view) {
        view.setSelected(true);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_window_cloud_snap_more, null, false);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        View lyAddNew = contentView.findViewById(R.id.ly_add_new);
        TextView tvAddNew = contentView.findViewById(R.id.tv_add_new);
        tvAddNew.setText("新增巡查");
        ImageView ivAddNew = contentView.findViewById(R.id.iv_add_new);
        ivAddNew.setImageResource(R.drawable.icon_add_iquery_blue);
        View lySync = contentView.findViewById(R.id.ly_sync_data);
        lySync.setVisibility(View.GONE);
        View lyUpload = contentView.findViewById(R.id.ly_upload_data);
        TextView tvUpload = contentView.findViewById(R.id.tv_upload_data);
        lyUpload.setVisibility(View.VISIBLE);
        tvUpload.setText("批量操作");
        View lySearch = contentView.findViewById(R.id.ly_search);

        contentView.setOnClickListener((v) -> {
            popupWindow.dismiss();
        });

        // Adding a new query hides this screen, shows the map without its buttons, and opens
        // IQueryAddMgr; the list stays in memory so it can be shown again.
        lyAddNew.setOnClickListener((view1) -> {
            popupWindow.dismiss();
            hiddenLayout();
            ((MainActivity) mContext).showMap();
            ((MainActivity) mContext).hideMapButtons();
            mUiMgr.getIQueryAddMgr().showLayout();
        });
        lySync.setOnClickListener((view2) -> {
            popupWindow.dismiss();
        });

        // Search only opens the search bar when it is hidden; otherwise the popup stays open.
        lySearch.setOnClickListener((view3) -> {
            if(ll_search.getVisibility() == View.GONE) {
                popupWindow.dismiss();
                ll_search.setVisibility(View.VISIBLE);
            }
        });

        lyUpload.setOnClickListener((view4) -> {
            popupWindow.dismiss();
            enterChooseMode();
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view.setSelected(false);
            }
        });
        PopupWindowUtil.showAsDropDown(popupWindow, view);
    }

    /**
     * Unregisters both local receivers and nulls them so initBroadcast registers fresh ones after
     * the layout is rebuilt.
     */
    private void unregistBroadcast() {
        if (iQueryAddBroadcast != null) {
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).unregisterReceiver(iQueryAddBroadcast);
            iQueryAddBroadcast = null;
        }
        if (iQueryDetailChangeBroadcast != null) {
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).unregisterReceiver(iQueryDetailChangeBroadcast);
            iQueryDetailChangeBroadcast = null;
        }
    }

    /**
     * Finished records open the detail screen unless they have neither an image (URL or existing
     * file) nor a location, in which case the user may re-run the query at queryLon/queryLat.
     * Analysing records trigger a background download of the result.
     */
    private void onDetaiItemClick(IQueryBean iQueryBean) {
        int state = iQueryBean.state;
        if (state == IQueryStateDef.Finish) {
            if (TextUtils.isEmpty(iQueryBean.imageUrl) && (TextUtils.isEmpty(iQueryBean.imageLocal) || !new File(iQueryBean.imageLocal).exists()) && TextUtils.isEmpty(iQueryBean.location)) {
                GwContentWrapDialog dialog = new GwContentWrapDialog(mContext, null, "系统检测到该巡查记录已过期，\n是否重新发起i巡查？");
                dialog.show();
                dialog.setLeftButtonText("取消");
                dialog.setRightButtonText("确定");
                dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                    @Override
                    public void onRightButtonClick() {
                        dialog.dismiss();
                        hiddenLayout();
                        //填充i巡查输入界面
                        mUiMgr.getIQueryAddMgr().showLayout();
                        // searchLoc is called after showLayout so the add screen's views exist
                        // before the coordinates fill them.
                        mUiMgr.getIQueryAddMgr().searchLoc(iQueryBean.queryLon, iQueryBean.queryLat);
                    }

                    @Override
                    public void onLeftButtonClick() {
                        dialog.dismiss();
                    }
                });
            } else {
                hiddenLayout();
                mUiMgr.getIQueryDetailMgr().showLayout(iQueryBean,null, filterBizs,true, false);
            }
        } else if (state == IQueryStateDef.Analysing) {
            // Analysis download chain: getSimple returns a download URL, getIQueryById fills the
            // bean from it, the image is downloaded, and the record is saved as Finish; a failure
            // at any step ends up in the error consumer below.
            if (mProgress == null) {
                Common.SetProgressDialog(mProgress = new ProgressDialog(mContext), 0);
            }
            mProgress.setTitle(null);
            mProgress.setMessage("加载中，请耐心等待……");
            if (isVisible()) {
                mProgress.show();
            }
            Disposable drTaskDisposable = Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    Log.d("iquery", "getResult subscribe ");
                    // An empty URL ends the chain with the text gathered in the shared error
                    // buffer.
                    String downUrl = CloudQueryInterface.getInstance(mContext).getSimple(iQueryBean.requestId, 2, error);
                    if (!TextUtils.isEmpty(downUrl)) {
                        emitter.onNext(downUrl);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new Throwable(error.toString()));
                    }
                }
            }).flatMap(new Function<String, ObservableSource<IQueryBean>>() {
                @Override
                public ObservableSource<IQueryBean> apply(String downUrl) throws Exception {
                    Log.d("iquery", "getResult flatMap ");
                    if (!TextUtils.isEmpty(downUrl)) {
                        boolean isDemo = CloudQueryInterface.getInstance(mContext).getIQueryById(true, iQueryBean, downUrl, error);
                        if (isDemo) {
                            return Observable.just(iQueryBean);
                        }
                    }
                    // The empty message is deliberate in effect: the error consumer shows the
                    // still-analysing hint for it instead of a failure text.
                    return Observable.error(new Throwable(""));
                }
            }).map(new Function<IQueryBean, IQueryBean>() {
                @Override
                public IQueryBean apply(IQueryBean info) throws Exception {
                    // The image is stored as USER_PATH/iquery/pic/<tbbh>.jpg; an existing file
                    // with that name is deleted first so the download replaces it.
                    String localPath = SurveyApp.USER_PATH + File.separator + "iquery" + File.separator + "pic";
                    String localFileName = info.tbbh + ".jpg";
                    if (new File(localPath, localFileName).exists()) {
                        FileUtil.deleteFile(localPath + File.separator + localFileName);
                    }
                    if (DownloadManager.getInstance(mContext).downloadWithoutCheck(info.imageUrl, localPath, localFileName, new StringBuffer())) {
                        info.imageLocal = localPath + File.separator + localFileName;
                    } else {
                        throw new RuntimeException("下载图片失败");
                    }
                    // The state becomes Finish only after the image download succeeds, and the
                    // record is saved with that state; a failed save throws and reaches the error
                    // toast.
                    info.state = IQueryStateDef.Finish;
                    if (IQueryDbManager.getInstance() == null || !IQueryDbManager.getInstance().addIQuery(info)) {
                        throw new RuntimeException("保存到本地失败");
                    }
                    return info;
                }
            }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<IQueryBean>() {
                @Override
                public void accept(IQueryBean info) throws Exception {
                    Log.d("iquery", "getResult subscribe ");
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    // After showing the detail screen the list reloads so the row no longer shows
                    // the analysing placeholder.
                    if (info != null) {
                        hiddenLayout();
                        mUiMgr.getIQueryDetailMgr().showLayout(info,null, filterBizs,true, false);
                        initDatas();
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "下载数据失败");
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    // Errors with a message are shown as download failures; an empty message means
                    // the result was not ready.
                    if (!TextUtils.isEmpty(throwable.getMessage())) {
                        ToastUtil.showMsgInCenterLong(mContext, "下载数据失败：" + throwable.getMessage());
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "正在分析中，请稍候");
                    }
                }
            });
            // Added after subscribing, so destroyLayout cancels a download still running when the
            // screen closes.
            compositeDisposable.add(drTaskDisposable);
        }
    }

    /**
     * Shows the task-select dialog over filterBizs and forwards the picked task to the callback
     * after closing the dialog; long lists get a fixed height.
     */
    private void chooseBiz(ChooseBizCallback callback) {
        BizSelectDialog overlayDilog = new BizSelectDialog(mContext, filterBizs);
        overlayDilog.setOnChoiceDialogListener(new BizSelectDialog.OnChoiceDialogListener() {
            @Override
            public void choice(LownerConfigInfo bizInfo) {
                overlayDilog.dismiss();
                if (callback != null) {
                    callback.onChooseBiz(bizInfo);
                }
            }
        });
        if (ActivityUtil.isActivityFinishing(mContext)) { return; }
        overlayDilog.show();
        if(filterBizs.size() > 8){
            overlayDilog.setWH(0.85,0.47);
        } else{
            overlayDilog.setWidth(0.85);
        }
    }

    /**
     * Deletes one record on the server and then locally; needs online login and a network. A
     * record with xcId is deleted through XcInterface, otherwise through the cloud service
     * endpoint by requestId.
     */
    private void delIQuery(IQueryBean iQueryBean){
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if(mProgress == null ) {
            Common.SetProgressDialog(mProgress = new ProgressDialog(mContext) ,0);
        }
        mProgress.setTitle("删除中");
        if (ActivityUtil.isActivityFinishing(mContext)) { return; }
        mProgress.show();
        Disposable disposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                StringBuffer err = new StringBuffer();
                boolean delSuc;
                // Server and local deletion are chained: the local row is removed by requestId
                // only if the server delete succeeded, so a failed server call leaves the record
                // intact.
                if(!TextUtils.isEmpty(iQueryBean.xcId)){
                    List<String> xcIds=new ArrayList<>();
                    xcIds.add(iQueryBean.xcId);
                    delSuc=XcInterface.getInstance(mContext).delIQuerys(xcIds,err);
                }else{
                    delSuc=CloudQueryInterface.getInstance(mContext).delRootCloudServiceFromServer(iQueryBean.requestId,2,err);
                }
                if(delSuc){
                    delSuc=IQueryDbManager.getInstance().deleteIQueryById(iQueryBean.requestId,err);
                }

                if(delSuc){
                    emitter.onNext("删除成功");
                }else{
                    emitter.onError(new Throwable(err.toString()));
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                if(mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                // The row is removed from the in-memory list only after both deletes succeed;
                // posting during layout avoids notifying inside a layout pass.
                if(recyclerView.isComputingLayout()) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            iqueryList.remove(iQueryBean);
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    iqueryList.remove(iQueryBean);
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if(mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                ToastUtil.showMsg(mContext, "删除失败：" + throwable.getMessage());
            }
        });
        compositeDisposable.add(disposable);
    }

    /**
     * Batch delete: one server call with every xcId, then a local delete per record. On success
     * the rows leave the list, the selection count is refreshed, and an iquery.change broadcast is
     * sent, which IQueryAddBroadcast answers with a full reload.
     */
    private void delIQuerys(List<IQueryBean> iQueryBeans){
        if (CollectionUtil.isEmpty(iQueryBeans)) {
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
        if(mProgress == null ) {
            Common.SetProgressDialog(mProgress = new ProgressDialog(mContext) ,0);
        }
        mProgress.setTitle("删除中");
        if (ActivityUtil.isActivityFinishing(mContext)) { return; }
        mProgress.show();
        Disposable disposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                StringBuffer err = new StringBuffer();
                boolean delSuc = false;
                // Records without xcId are left out of the server call but are still deleted
                // locally by requestId below.
                List<String> xcIds = new ArrayList<>();
                for (IQueryBean iQueryBean : iQueryBeans) {
                    if (!TextUtils.isEmpty(iQueryBean.xcId)) {
                        xcIds.add(iQueryBean.xcId);
                    }
                }
                delSuc = XcInterface.getInstance(mContext).delIQuerys(xcIds, err);
                if(delSuc) {
                    for (IQueryBean iQueryBean : iQueryBeans) {
                        // The delete call comes first in the condition, so every record is
                        // attempted even after an earlier failure; one failure makes the whole
                        // batch report an error.
                        delSuc = IQueryDbManager.getInstance().deleteIQueryById(iQueryBean.requestId, err) && delSuc;
                    }
                }

                if(delSuc){
                    emitter.onNext("删除成功");
                }else{
                    emitter.onError(new Throwable(err.toString()));
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                if(mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                if(recyclerView.isComputingLayout()) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            iqueryList.removeAll(iQueryBeans);
                            loadMoreAdapter.notifyDataSetChanged();
                            refreshChooseNumTv();
                        }
                    });
                } else {
                    iqueryList.removeAll(iQueryBeans);
                    loadMoreAdapter.notifyDataSetChanged();
                    refreshChooseNumTv();
                }
                //发会刷新列表广播
                LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(new Intent("iquery.change"));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if(mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                ToastUtil.showMsg(mContext, "删除失败：" + throwable.getMessage());
            }
        });
        compositeDisposable.add(disposable);
    }

    /**
     * Yes/no confirmation used by both delete paths. It is not shown when the activity is
     * finishing, in which case the listener never fires and nothing is deleted.
     */
    private void showConfirmDlg(String text,LogoffDialog.OnDialogListener listener) {
        LogoffDialog logoffDialog = new LogoffDialog(mContext, null, text, 2);
        logoffDialog.setOnDialogListener(listener);
        logoffDialog.setOperateStr("否", "是");
        if (ActivityUtil.isActivityFinishing(mContext)) { return; }
        logoffDialog.show();
        logoffDialog.setWH(0.85, 0.22);
    }

    private IQueryAddBroadcast iQueryAddBroadcast;
    /**
     * Answers iquery.change, sent after a batch delete and by other senders of that action, with a
     * reload from page one.
     */
    class IQueryAddBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            IQueryListMgr.this.initDatas();
        }
    }
    private IQueryDetailChangeBroadcast iQueryDetailChangeBroadcast;
    /**
     * Answers iquery.detail.change by redrawing the first loaded row whose xcId equals the
     * broadcast xcid; rows not loaded yet are ignored.
     */
    class IQueryDetailChangeBroadcast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String xcId = intent.getStringExtra("xcid");
            if(CollectionUtil.isNotEmpty(iqueryList)){
                for (int i = 0; i < iqueryList.size(); i++) {
                    IQueryBean iQueryBean = iqueryList.get(i);
                    if(xcId.equals(iQueryBean.xcId)){
                        if(loadMoreAdapter != null){
                            loadMoreAdapter.notifyItemChanged(i);
                        }
                        break;
                    }
                }
            }

        }
    }

    @Override
    protected void addLayout() {
        // The layout is built and receivers registered only when rootLayout is null; a layout that
        // is still attached is simply made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootLayout)) {
            if (rootLayout == null) {
                initUI();
                initBroadcast();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootLayout, lp);
        } else {
            rootLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).hideMap();
    }

    /**
     * Full teardown: detaches the view and drops rootLayout so the next show rebuilds it, cancels
     * background work, and resets filters, sort, search and loaded rows. It also leaves choose
     * mode and unregisters receivers, which must happen before a later show registers new ones.
     */
    @Override
    public void destroyLayout() {
        if (rootLayout != null) {
            mUiContainer.removeView(rootLayout);
            rootLayout = null;
        }
        if(compositeDisposable != null){
            compositeDisposable.dispose();
        }
        if (mProgress != null) {
            mProgress.dismiss();
        }
        count = 0;
        updateStatus = -1;
        searchKey = null;
        timeFilterStr = null;
        timeSortType = SortType.Desc;
        filterBizs.clear();
        iqueryList.clear();
        uploadToBiz = null;
        // quitChooseMode touches view fields that still refer to the detached views, so it runs
        // after rootLayout was cleared without failing.
        if(isChooseMode){
            quitChooseMode();
        }
        unregistBroadcast();
    }

    @Override
    public void hiddenLayout() {
        if (rootLayout != null) {
            rootLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return rootLayout != null && rootLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Order matters: addLayout builds the views, a live composite is ensured, and only then are
     * the task list and first page loaded, both of which register tasks in the composite.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        EnumDataManager.init(mContext, com.garralin.cloudquery_leader.app.PubDef.ENUM_DB_PATH);

        if(compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        initFilterBizDatas();
        initDatas();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
    }

    /**
     * In choose mode back only leaves choose mode; otherwise the screen is torn down before the
     * base class pops it.
     */
    @Override
    public void backBtnClick() {
        if(isChooseMode){
            quitChooseMode();
            return;
        }
        destroyLayout();
        super.backBtnClick();
    }

    /**
     * Returns to the map: lets the cloud-services screen go back too when it is stacked, pops this
     * screen, tears it down, then shows the map and its help overlay.
     */
    public void backToMap() {
        if (mUiMgr.getCloudServicesMgr().isLayoutInStack()) {
            mUiMgr.getCloudServicesMgr().backToMap();
        }
        super.backBtnClick();
        destroyLayout();
        ((MainActivity) mContext).showMap();
        ((MainActivity) mContext).showMapHelpDoc(0);
    }

    /**
     * Registers each receiver only if it is not registered yet, so repeated calls do not
     * double-register.
     */
    private void initBroadcast() {
        if (iQueryAddBroadcast == null) {
            iQueryAddBroadcast = new IQueryAddBroadcast();
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).registerReceiver(iQueryAddBroadcast, new IntentFilter("iquery.change"));
        }
        if (iQueryDetailChangeBroadcast == null) {
            iQueryDetailChangeBroadcast = new IQueryDetailChangeBroadcast();
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).registerReceiver(iQueryDetailChangeBroadcast, new IntentFilter("iquery.detail.change"));
        }
    }

    /**
     * The offline banner shows whenever the device is disconnected or the login is offline. When
     * online, the online banner appears for three seconds unless noShowOnlineTip is true.
     */
    public void refreshOfflineTips(Boolean connect, boolean noShowOnlineTip) {
        if (connect && mApp.isOnlineLogin()) {
            offline_tips.setVisibility(View.GONE);
            if(!noShowOnlineTip) {
                refreshOnlineTip();
            }
        } else {
            offline_tips.setVisibility(View.VISIBLE);
            online_tips.setVisibility(View.GONE);
        }
    }

    /**
     * The hide timer is kept in the composite so it is cancelled on teardown; a composite is
     * created here if none exists yet.
     */
    private void refreshOnlineTip() {
        online_tips.setVisibility(View.VISIBLE);
        Disposable disposable = Observable.timer(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        online_tips.setVisibility(View.GONE);
                    }
                });
        if(compositeDisposable == null){
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    /**
     * Returns true when fine location is not granted, after showing a dialog that can open the
     * system settings; returns false when it is granted.
     */
    private boolean isSetLocatePermission() {
        Boolean aBoolean = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!aBoolean) {
            LogoffDialog LogoffDialog = new LogoffDialog(mContext, null, "App需要您的手机定位权限来进行定位\n否则无法正常运行,是否授权？", 2);
            LogoffDialog.setOperateStr("退出", "去授权");
            LogoffDialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                @Override
                public void setConfirm(LogoffDialog LogoffDialog) {
                    LogoffDialog.dismiss();
                    PermissionUtils.startAndroidSettings(mContext);
                }

                @Override
                public void setcancel(LogoffDialog LogoffDialog) {
                    LogoffDialog.dismiss();
                }
            });
            LogoffDialog.setCanceledOnTouchOutside(false);
            LogoffDialog.show();
            LogoffDialog.setWH(0.95, 0.23);
        }
        return !aBoolean;
    }

    /**
     * Last step of the bottom-bar jump chain. It pops this screen, and the cloud services screen
     * if stacked, then handles source 7 by opening ContactsActivity and source 8 by switching
     * MainActivity to the task view. Both first run initFileData once and stop when real name or
     * phone is missing.
     */
    @Permission(requestCode = 303, value = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    })
    public void isSetCameraPermission(int from, View view, boolean locateGpsFail) {
        int checkPermNames_1 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
        int checkPermNames_3 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO);

        // The screen is popped before the name and phone check, so a missing profile leaves the
        // user on the previous screen with the profile dialog open.
        if (mUiMgr.getCloudServicesMgr().isLayoutInStack()) {
            mUiMgr.getCloudServicesMgr().superBackBtnClick();
        }
        super.backBtnClick();
        if (from == 7) {
            if (!isInitFileData) {
                ((MainActivity) mContext).initFileData();
                isInitFileData = true;
            }
            if (checkRnameAndPhone()) {
                return;
            }
            destroyLayout();
            Intent intent = new Intent(mContext, ContactsActivity.class);
            intent.putExtra("FLAG_LAYOUT", 111);
            mContext.startActivity(intent);
        } else if (from == 8) {
            if (!isInitFileData) {
                ((MainActivity) mContext).initFileData();
                isInitFileData = true;
            }
            if (checkRnameAndPhone()) {
                return;
            }
            destroyLayout();
            ((MainActivity) mContext).hideCloudShowTask();
        }
    }

    /**
     * Second-to-first step: requests a location refresh when no location overlay exists, then
     * moves on to the storage step.
     */
    @Permission(requestCode = 302, value = {
            Manifest.permission.ACCESS_FINE_LOCATION
    })
    public void isSetLocatePermission(int from, View view, boolean locateGpsFail) {
        if (mApp.getMyLocationOverlay() == null) {
            ((MainActivity) mContext).refreshLocation();
        }
        isSetStoragePermission(from, view, locateGpsFail);
    }

    /**
     * Storage step; it always continues to the camera step, which performs the actual navigation.
     */
    @Permission(requestCode = 301, value = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    })
    public void isSetStoragePermission(int from, View view, boolean locateGpsFail) {
        int checkPermNames_1 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int checkPermNames_2 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
        isSetCameraPermission(from, view, locateGpsFail);
    }

    /**
     * Returns false when navigation may go on: a stored wx value, or both a non-blank real name
     * and phone. Otherwise it opens the profile dialog and returns true so the caller stops.
     */
    private boolean checkRnameAndPhone() {
        String wx = (String) SharedPrefrencesUtil.getData(mContext, "user", "wx", "");
        if(!TextUtils.isEmpty(wx)){
            return false;
        }
        String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
        String phone = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
        // Values are trimmed before the check, so a name or phone of only spaces counts as
        // missing.
        if (!TextUtils.isEmpty(rname.trim()) && !TextUtils.isEmpty(phone.trim())) {
            return false;
        } else {
            RnameAndPhoneDialog rnameAndPhoneDialog = new RnameAndPhoneDialog(mContext, mApp, TextUtils.isEmpty(rname), TextUtils.isEmpty(phone));
            rnameAndPhoneDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                }
            });
            rnameAndPhoneDialog.setWidth(0.85);
            rnameAndPhoneDialog.show();
        }
        return true;
    }

    /**
     * Choose mode hides the title more icon, search bar and filter entry, shows the apply/delete
     * bar, and redraws rows so tick icons appear and swiping is locked.
     */
    private void enterChooseMode(){
        isChooseMode = true;
        andTitleRightIv.setVisibility(View.GONE);
        ll_search.setVisibility(View.GONE);
        sortFilter.setVisibility(View.GONE);
        applyOperView.setVisibility(View.VISIBLE);
        refreshChooseNumTv();
        if(loadMoreAdapter != null){
            loadMoreAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Leaving choose mode clears every loaded row's isSel flag before redrawing, so a later batch
     * starts with nothing selected; the search bar stays hidden.
     */
    private void quitChooseMode(){
        isChooseMode = false;
        if(CollectionUtil.isNotEmpty(iqueryList)){
            for (IQueryBean iQueryBean : iqueryList) {
                iQueryBean.isSel = false;
            }
        }
        andTitleRightIv.setVisibility(View.VISIBLE);
        ll_search.setVisibility(View.GONE);
        sortFilter.setVisibility(View.VISIBLE);
        applyOperView.setVisibility(View.GONE);
        if(loadMoreAdapter != null){
            loadMoreAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The count is recomputed from the beans' isSel flags on each call.
     */
    private void refreshChooseNumTv(){
        List<IQueryBean> selIQuerys = getSelIQuerys();
        int selNum = selIQuerys == null ? 0 : selIQuerys.size();
        chooseNumTv.setText("已选择：" + selNum);
    }

    /**
     * Returns a new list of loaded beans whose isSel is true, in display order; empty, not null,
     * when nothing is selected.
     */
    private List<IQueryBean> getSelIQuerys(){
        List<IQueryBean> selIQuerys = new ArrayList<>();
        if(CollectionUtil.isNotEmpty(iqueryList)){
            for (IQueryBean  iQueryBean : iqueryList) {
                if(iQueryBean.isSel){
                    selIQuerys.add(iQueryBean);
                }
            }
        }
        return selIQuerys;
    }

    /**
     * Two-phase batch upload: media files first (progress 0-50%), then each record is pushed to
     * uploadToBiz (50-100%). The shared counters are reset here, so only one batch may run at a
     * time.
     */
    private void uploadData(List<IQueryBean> needUploadIQueryList){
        if(CollectionUtil.isEmpty(needUploadIQueryList)){
            ToastUtil.showMsg(mContext, "待提交的数据为空");
            return;
        }
        uploadedIQueryCount = 0;
        totalNeedUploadCount = needUploadIQueryList.size();
        isAllUploadSuccess = true;
        uploadStrErr.setLength(0);
        verifyFalseCount.set(0);
        // The dialog is created once and reused; it cannot be cancelled, so it stays until a
        // completion path or the error consumer dismisses it.
        if (uploadDialog == null) {
            uploadDialog = new UploadDialog(mContext);
            uploadDialog.isShowSize(false);
            uploadDialog.isShowUpload(true);
            uploadDialog.setCancelable(false);
        }
        if (ActivityUtil.isActivityFinishing(mContext)) { return; }
        uploadDialog.show();
        uploadDialog.setCancelTvVisible(false);
        // The observable never emits; completion is handled by uploadIQueryCallback, and only an
        // OSS failure reaches the error consumer below.
        Disposable disposable = Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> emitter) throws Exception {
                StringBuffer err = new StringBuffer();
                // Only pending media of the chosen records whose local file still exists are sent.
                List<Media> mediaList = getNeedUploadMediaList(needUploadIQueryList);
                if(CollectionUtil.isNotEmpty(mediaList)){
                    // A one-element array so the anonymous callback can count finished media.
                    int[] finishedMediaCount = {0};
                    IQueryUploadManager.getInstance().uploadMediaFiles(mContext, mApp, mediaList, new UploadCallback<Media>() {
                        @Override
                        public void uploadSuccess(Media media, StringBuffer strFailMediaId) {

                        }

                        @Override
                        public void uploadFail(String s) {
                            isAllUploadSuccess = false;
                            uploadStrErr.append(s).append("\n");
                            finishedMediaCount[0]++;
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Media fill the first half: finished * 50 / total, in integer
                                    // arithmetic. Example: 3 of 6 finished gives 25.
                                    uploadDialog.updateProgress(finishedMediaCount[0] * 50 / mediaList.size(),100);
                                }
                            });

                            // The media callback that finishes the last file starts the record
                            // phase, so records are pushed only after every media upload has
                            // reported, whether it succeeded or failed.
                            if(finishedMediaCount[0] == mediaList.size()){
                                uploadIQueryBasicToBiz(uploadToBiz.lowerId,needUploadIQueryList,uploadIQueryCallback);
                            }
                        }

                        @Override
                        public void getOssFail(String s) {
                            // An OSS failure ends the whole batch with an error; the record phase
                            // is not started.
                            emitter.onError(new Throwable(s));
                        }

                        @Override
                        public void uploadSuc(Media media, PubDef.GwMessage smallBean) {
                            finishedMediaCount[0]++;
                            // When chaining is enabled, the media hash and codes are registered
                            // first, and the returned id is stored on the media before it is
                            // reported.
                            if(Constant_SharedPreference.mediaNeedToChain(mContext)){
                                StringBuilder verifyID = new StringBuilder();
                                boolean upSmCodeSuccess = CommonInterface.getInstance(mContext).uploadBlockChain(media.getHash_sm3(), media.getZsdm(), media.getCheckCode(), verifyID,err);
                                if (upSmCodeSuccess) {
                                    if (!TextUtils.isEmpty(verifyID.toString())) {
                                        media.setQkldm(verifyID.toString());
                                    }
                                }
                            }
                            // updateMedia reports a verify flag; value 2 is counted for the
                            // end-of-batch check, and the media is saved locally as applied only
                            // when the update succeeded.
                            AtomicInteger verifyFlag = new AtomicInteger(0);
                            boolean success = MediaInterface.getInstance(mContext).updateMedia(media, verifyFlag, err);
                            if (success) {
                                if (2 == verifyFlag.intValue()) {
                                    verifyFalseCount.getAndIncrement();
                                }
                                media.setApplied(true);
                                IQueryDbManager.getInstance().addMedia(media);
                            } else {
                                isAllUploadSuccess = false;
                                uploadStrErr.append(err).append("\n");
                            }
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    uploadDialog.updateProgress(finishedMediaCount[0] * 50 / mediaList.size(),100);
                                }
                            });

                            if(finishedMediaCount[0] == mediaList.size()){
                                uploadIQueryBasicToBiz(uploadToBiz.lowerId,needUploadIQueryList,uploadIQueryCallback);
                            }
                        }
                    });
                }else{
                    // Without pending media the record phase starts at once, and progress jumps
                    // straight into the 50-100% range.
                    uploadIQueryBasicToBiz(uploadToBiz.lowerId,needUploadIQueryList,uploadIQueryCallback);
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Void>() {
            @Override
            public void accept(Void aVoid) throws Exception {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Dismisses the dialog and shows the error; the counters stay as they were until
                // the next uploadData call.
                uploadDialog.dismiss();
                ToastUtil.showMsg(mContext, "提交失败：" + throwable.getMessage());
            }
        });
        compositeDisposable.add(disposable);

    }

    /**
     * Collects, per record xcId, the media still waiting for upload whose local file exists;
     * records without such media add nothing.
     */
    private List<Media> getNeedUploadMediaList(List<IQueryBean> iQueryBeans) {
        List<Media> needUploadMediaList = new ArrayList<>();

        if (CollectionUtil.isNotEmpty(iQueryBeans)) {
            for (IQueryBean iQueryBean : iQueryBeans) {
                List<Media> mediaList = IQueryDbManager.getInstance().getNeedUploadMedias(iQueryBean.xcId, strErr);
                LogUtils.i("iquery", "upload media " + iQueryBean.xcId + ", " + mediaList.size());
                if (CollectionUtil.isNotEmpty(mediaList)) {
                    for (Media media : mediaList) {
                        if (!TextUtils.isEmpty(media.getLocalPath()) && new File(media.getLocalPath()).exists()) {
                            needUploadMediaList.add(media);
                        }
                    }
                }
            }
        }

        LogUtils.i("iquery", "upload media size: " + needUploadMediaList.size());

        return needUploadMediaList;
    }
    /**
     * Pushes each record to the task one by one and reports each outcome to the callback; a
     * failure does not stop the loop. Nothing is reported for an empty list or blank task id.
     */
    private void uploadIQueryBasicToBiz(String bizId, List<IQueryBean> iQueryBeans, UploadCallback<IQueryBean> uploadCallback) {
        if (CollectionUtil.isEmpty(iQueryBeans) || TextUtils.isEmpty(bizId)) { return; }

        StringBuffer err = new StringBuffer();
        for (int i = 0; i < iQueryBeans.size(); i++) {
            IQueryBean iQueryBean = iQueryBeans.get(i);
            // Each push reuses the same err buffer, and its text at the time of a failure is what
            // uploadFail receives.
            boolean pushIquery2Biz = XcInterface.getInstance(mContext).pushIQueryDetail(iQueryBean,bizId,null,err);
            if (!pushIquery2Biz) {
                if (uploadCallback != null) {
                    uploadCallback.uploadFail(err.toString());
                }
                continue;
            }

            if (uploadCallback != null) {
                uploadCallback.uploadSuc(iQueryBean, null);
            }
        }
    }

    /**
     * Calls onSuccess(true) straight away when a callback is given; failCount is not read.
     */
    private void showVerifyFalseDlg(int failCount, Callback mCallback) {
        if (mCallback != null) {
            mCallback.onSuccess(true);
        }
    }
}
