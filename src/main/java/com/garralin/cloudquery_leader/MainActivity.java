/*
 * Hosts the main map screen, a stack of overlay screens kept by UIManager in their own container,
 * and the bottom navigation that switches between them. onCreate builds the map through the single
 * MapMgr, creates UIManager, registers receivers and starts a repeating message poll. It then
 * opens whichever screen the saved login preference or the launch intent asks for. Most map and
 * location methods simply forward to that MapMgr. Network work runs on worker threads only while
 * logged in online with a network connected: cloud item lists, the region database and messages.
 * Message data files are downloaded and imported into the gallery database, and the results go
 * back to the UI thread as broadcasts.
 */
package com.garralin.cloudquery_leader;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.MeasureMgr;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.download.DownLoadTask;
import com.garralin.cloudquery_leader.download.OnProgressListener;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.db.RegionDbManager;
import com.garralin.cloudquery_leader.help.HelpActivity;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.location.GwAdditionLocUtils;
import com.garralin.cloudquery_leader.location.GwLocation;
import com.garralin.cloudquery_leader.location.precise.GwLocDeviceType;
import com.garralin.cloudquery_leader.location.precise.GwLocListener;
import com.garralin.cloudquery_leader.location.precise.GwLocSource;
import com.garralin.cloudquery_leader.location.precise.PreciseDeviceListMgr;
import com.garralin.cloudquery_leader.location.precise.PreciseDeviceType;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.manager.TaskManagerPopWindowCallback;
import com.garralin.cloudquery_leader.manager.TaskManagerPopWindowHelper;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.SobotUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.CapMapView;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.PreciseLocInfoDlg;
import com.garralin.cloudquery_leader.workmate.ContactsActivity;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.wyjz.MissionDetailMgr;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;


/**
 * 主界面：地图、地图按钮与底部导航栏，其余界面由 UIManager 叠放在 ui 容器中显示。
 * 同时负责消息拉取、任务数据下载导入和分享内容的打开。
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    // 消息拉取间隔
    private static final int MSG_PULL_INTERVAL = 60 * 1000;

    /**
     * Screen density in dpi. It is static, so it holds the value from the most recent onCreate,
     * and it reads 0 before any onCreate has run.
     */
    public static int DensityDpi;

    /**
     * Owns the stack of overlay screens. It is created in onCreate, so any use before that point
     * sees null.
     */
    public UIManager uiMgr;
    public SurveyApp mApp;
    /**
     * Shared error buffer handed to background calls in pullMessages, syncMessageInTbListMgr and
     * handleMessageData, and to showShareCloud on the UI thread. It is not reset in this class
     * before reuse, so older error text can appear in later logs and toasts. StringBuffer methods
     * are synchronized, so appends from several threads do not corrupt it, although their text can
     * interleave.
     */
    public StringBuffer strErr = new StringBuffer();

    private MapMgr mMapMgr;
    private View mMapContainer;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread. Runnables posted here, such as mMsgRunnable, therefore run on the UI
     * thread.
     */
    private Handler mHandler = new Handler();
    private BroadcastReceiver mMainReceiver;
    private BroadcastReceiver mMapTypeReceiver;
    /**
     * The last WKT accepted by queryCloudByWkt. The same string arriving again, from the receiver
     * or from a repeated intent, is ignored.
     */
    private String mLastShapeWkt;
    /**
     * Time of the last back press that showed the exit hint. 0 means no hint has been shown yet.
     */
    private long mExitTime = 0;

    /**
     * Message poll loop. onCreate posts it once, it reposts itself after every run, and onDestroy
     * ends it by removing all handler callbacks.
     */
    private Runnable mMsgRunnable = new Runnable() {
        @Override
        public void run() {
            pullMessages();
            // The repost happens even when pullMessages skipped the request for being offline, so
            // polling resumes once the app is online again. The interval is 60 × 1000 = 60,000 ms.
            mHandler.postDelayed(mMsgRunnable, MSG_PULL_INTERVAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mApp = (SurveyApp) getApplication();
        // Read from the current display metrics before any view is built, so code running later in
        // onCreate already sees the new value.
        DensityDpi = getResources().getDisplayMetrics().densityDpi;
        // 定位服务、推送
        mApp.initX5();

        // The map view is added to fill its own container. Overlay screens go into the separate ui
        // container passed to UIManager, so hiding one container does not remove the other's
        // views.
        mMapMgr = new MapMgr(this);
        mMapContainer = findViewById(R.id.main_map_container);
        ((ViewGroup) mMapContainer).addView(mMapMgr.getMapView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        uiMgr = new UIManager(this, (ViewGroup) findViewById(R.id.main_ui_container));
        // 内容区高度变化（如软键盘弹出）时通知最上层界面调整
        findViewById(R.id.main_ui_container).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                BaseUIMgr topMgr = uiMgr.getTopUIMgr();
                // Only a change in height is forwarded. A change in width alone, or a relayout
                // with the same height, is ignored, and nothing happens when no overlay screen is
                // open.
                if (topMgr != null && bottom - top != oldBottom - oldTop) {
                    topMgr.onContentLayoutHeightChange(bottom - top);
                }
            }
        });
        // The map view, location and interest points are set up before showMap makes the controls
        // visible.
        mMapMgr.initView(this);
        mMapMgr.initLocation();
        mMapMgr.loadInterestPoints();
        showMap();

        registerReceivers();
        // The first poll is posted rather than called directly, so it runs from the main queue
        // after onCreate returns. From then on it repeats every minute.
        mHandler.post(mMsgRunnable);
        checkPwdOutOfDate();
        loadCloudItems();
        loadRegionDb();

        // 登录后进入的界面：地图、任务或上次的界面
        int loginTo = (int) SharedPrefrencesUtil.getData(this, "user", SyncActivity.SP_LOGIN, SyncActivity.TO_LAST);
        // Both preference reads fall back to defaults, TO_LAST and MGR_MAP. With nothing saved,
        // the map therefore stays on screen.
        int lastMgr = (int) SharedPrefrencesUtil.getData(this, "user", SyncActivity.SP_LAST_MGR, SyncActivity.MGR_MAP);
        // The task center opens when login is set to TO_TASK, or when it is TO_LAST and the saved
        // last screen is MGR_TASK. Every other combination keeps the map.
        if (loginTo == SyncActivity.TO_TASK || (loginTo == SyncActivity.TO_LAST && lastMgr == SyncActivity.MGR_TASK)) {
            hideCloudShowTask();
        }
        // The intent is handled last, so a shared item or cloud query opens on top of whichever
        // screen was chosen above.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, later getIntent calls would still return the launch intent rather
        // than this one.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message, which stops the poll loop. A
        // worker thread that pullMessages has already started can still finish and post to the UI.
        mHandler.removeCallbacksAndMessages(null);
        // Each receiver is unregistered through the same mechanism it was registered with: the
        // activity for mMainReceiver and LocalBroadcastManager for mMapTypeReceiver. Each field is
        // then set to null.
        if (mMainReceiver != null) {
            unregisterReceiver(mMainReceiver);
            mMainReceiver = null;
        }
        if (mMapTypeReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMapTypeReceiver);
            mMapTypeReceiver = null;
        }
        GwAdditionLocUtils.getInstance().unregistLanlanixReceiver(this);
        mMapMgr.releaseLocation();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When an overlay screen is open, back goes to that screen's own handler. Only on the bare
        // map does back count towards exiting.
        BaseUIMgr topMgr = uiMgr.getTopUIMgr();
        if (topMgr != null) {
            topMgr.backBtnClick();
            return;
        }
        // Two presses within 2000 ms exit. For example, presses at t and t+1500 finish the
        // activity, while presses at t and t+2500 show the hint twice, because 2500 > 2000 resets
        // mExitTime.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            ToastUtil.showMsg(mContext, "再按一次退出程序");
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * 结果同时以"com.leader.activity_for_result"广播发给各界面的碎片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is sent twice, once as a package-limited broadcast and once through
        // LocalBroadcastManager. Receivers registered either way therefore get it.
        Intent intent = new Intent(SurveyApp.ACTIVITY_FOR_RESULT_ACTIION);
        // Extras are copied only when data carries them. The request and result codes are always
        // added, so a cancelled result with null data still reaches receivers.
        if (data != null && data.getExtras() != null) {
            intent.putExtras(data.getExtras());
        }
        intent.putExtra(SurveyApp.ACTIVITY_REQUEST_CODE, requestCode);
        intent.putExtra(SurveyApp.ACTIVITY_RESULT_CODE, resultCode);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        // 网约监执详情页的拍照、选图结果
        for (BaseUIMgr mgr : new ArrayList<>(uiMgr.getUIMgrList())) {
            // The list is copied before the loop, so a MissionDetailMgr that opens or closes
            // screens inside its handler cannot disturb the iteration. Every open MissionDetailMgr
            // gets the raw result directly, in addition to the broadcasts.
            if (mgr instanceof MissionDetailMgr) {
                ((MissionDetailMgr) mgr).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each view id maps to one action, and ids not listed fall to default and do nothing.
        switch (v.getId()) {
            case R.id.map_user_iv:
                uiMgr.getUserMgr().showLayout();
                break;
            case R.id.map_search_tv:
                uiMgr.getPoiSearchMgr().showLayout();
                break;
            case R.id.map_layer_iv:
                mMapMgr.showLayerSwitch();
                break;
            case R.id.map_interest_iv:
                uiMgr.getMapInterestPointMgr().showLayout();
                break;
            case R.id.map_zoom_in_iv:
                mMapMgr.zoom(true);
                break;
            case R.id.map_zoom_out_iv:
                mMapMgr.zoom(false);
                break;
            case R.id.map_measure_iv:
                uiMgr.getMeasureMgr().showLayout();
                // Measuring from the map always starts in polygon mode, with FROM_MAP as its
                // source. setData is called after showLayout.
                uiMgr.getMeasureMgr().setData(MeasureMgr.TYPE_POLYGON, MeasureMgr.FROM_MAP);
                break;
            case R.id.map_loc_iv:
                setLocate(1);
                break;
            case R.id.map_loc_area_iv:
                mMapMgr.locateMyArea();
                break;
            case R.id.map_precise_loc_iv:
                showPreciseDeviceList();
                break;
            case R.id.map_help_iv:
                startActivity(new Intent(mContext, HelpActivity.class));
                break;
            case R.id.map_sobot_iv:
                SobotUtil.startSobot(mContext);
                break;
            case R.id.bottom_news:
                showNewsPopWindow(v);
                break;
            case R.id.bottom_cloud:
                // The user data folders are created before the cloud or task screens open. The
                // same call is made for both buttons.
                initFileData();
                hideMapShowCloud();
                break;
            case R.id.bottom_task:
                initFileData();
                hideCloudShowTask();
                break;
            case R.id.bottom_task_manager:
                // The pop-up reports which entry was touched. A touch on the pop-up itself needs
                // no action here, so that callback is empty.
                TaskManagerPopWindowHelper.initTaskManagerPopWindow(mApp, mContext, v, new TaskManagerPopWindowCallback() {
                    @Override
                    public void onPopWindowTouch() {
                    }

                    @Override
                    public void onTaskApproveTouch() {
                        hideMapShowCheck();
                    }

                    @Override
                    public void onTaskManagerTouch() {
                        hideMapShowTaskManager();
                    }

                    @Override
                    public void onUserManageTouch() {
                        // The string is passed to WebH5Activity as a page tag, in the same way as
                        // the tags in the news pop-up.
                        WebH5Activity.startActivity(mContext, "URL_USER_MANAGE");
                    }
                });
                break;
            default:
                break;
        }
    }

    /*资讯弹窗*/
    private void showNewsPopWindow(View anchor) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.infomation_popup, null, true);
        // The last argument makes the pop-up focusable, and the transparent background lets it
        // show the layout's own shape.
        final PopupWindow popWindow = new PopupWindow(inflate, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Offsets are given in dp and converted to pixels: 15 dp to the right of the anchor's
        // lower-left corner and 190 dp above it.
        popWindow.showAsDropDown(anchor, DensityUtil.dip2px(mContext, 15), DensityUtil.dip2px(mContext, -190));
        // ids and tags are parallel arrays. The button at index i opens WebH5Activity with the tag
        // at index i, so both arrays must stay the same length.
        final int[] ids = {R.id.btn_tudifenlei, R.id.btn_diaochatongji, R.id.btn_xinwen};
        final String[] tags = {"TUDIFENLEI", "TONGJIDIAOCHA", "NEWSHOME"};
        for (int i = 0; i < ids.length; i++) {
            // The tag is copied into a final local so that each listener keeps its own value
            // rather than sharing the loop index.
            final String tag = tags[i];
            inflate.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pop-up is dismissed before the web page starts.
                    popWindow.dismiss();
                    WebH5Activity.startActivity(mContext, tag);
                }
            });
        }
    }

    /*********************************** 地图 ***********************************/

    public MapMgr getMapMgr() {
        return mMapMgr;
    }

    public CapMapView getMapView() {
        return mMapMgr.getMapView();
    }

    public Projection getProjection() {
        return mMapMgr.getProjection();
    }

    public int getCurMapType() {
        return mMapMgr.getCurMapType();
    }

    public VectorLayer getTerrainLayer() {
        return mMapMgr.getTerrainLayer();
    }

    public void showOnlineMapVec() {
        mMapMgr.showOnlineMapVec();
    }

    public void showOnlineMapImg() {
        mMapMgr.showOnlineMapImg();
    }

    public void showTdtOfflineMapImg() {
        mMapMgr.showTdtOfflineMapImg();
    }

    public void showGoogleMapImg() {
        mMapMgr.showGoogleMapImg();
    }

    public void showGoogleMapStreet() {
        mMapMgr.showGoogleMapStreet();
    }

    /**
     * 显示地图主界面的全部控件
     */
    public void showMap() {
        mMapContainer.setVisibility(View.VISIBLE);
        // Nine of the ten controls are always shown. Precise location is hidden only when the role
        // id equals the literal "10007".
        mMapMgr.showMap(true, true, true, true, true, true, true, true,
                !"10007".equals(mApp.getRoleId()), true);
    }

    /**
     * 显示地图，依次指定：顶部栏、底部导航、图层、兴趣点、缩放、测量、定位、定位作业区、精准定位、帮助
     */
    public void showMap(boolean isShowTop, boolean isShowBottom, boolean isShowLayer, boolean isShowInterest,
                        boolean isShowZoom, boolean isShowMeasure, boolean isShowLoc, boolean isShowLocArea,
                        boolean isShowPreciseLoc, boolean isShowHelpDoc) {
        mMapContainer.setVisibility(View.VISIBLE);
        mMapMgr.showMap(isShowTop, isShowBottom, isShowLayer, isShowInterest, isShowZoom, isShowMeasure,
                isShowLoc, isShowLocArea, isShowPreciseLoc, isShowHelpDoc);
    }

    public void hideMap() {
        // As well as hiding the container, all ten control flags are passed to MapMgr as false.
        mMapContainer.setVisibility(View.GONE);
        mMapMgr.showMap(false, false, false, false, false, false, false, false, false, false);
    }

    public void showMapButtons() {
        mMapMgr.showMapButtons();
    }

    public void hideMapButtons() {
        mMapMgr.hideMapButtons();
    }

    public void showMainBottom() {
        mMapMgr.showMainBottom();
    }

    public void hideMainBottom() {
        mMapMgr.hideMainBottom();
    }

    public void hideSobotBtn() {
        mMapMgr.hideSobotBtn();
    }

    public void hideLocBtn() {
        mMapMgr.hideLocBtn();
    }

    public void hideLocAreaBtn() {
        mMapMgr.hideLocAreaBtn();
    }

    public void setMapPreciseLocation(int visibility) {
        mMapMgr.setMapPreciseLocation(visibility);
    }

    public void setMeasureVisible(int visibility) {
        mMapMgr.setMeasureVisible(visibility);
    }

    public void showMapHelpDoc(int visibility) {
        mMapMgr.showMapHelpDoc(visibility);
    }

    public void setMapHelpDocMargin(int left, int top, int right, int bottom) {
        mMapMgr.setMapHelpDocMargin(left, top, right, bottom);
    }

    /*********************************** 定位 ***********************************/

    public void initLocation() {
        mMapMgr.initLocation();
    }

    public void refreshLocation() {
        mMapMgr.refreshLocation();
    }

    public GeoPoint getMyLocation() {
        return mMapMgr.getMyLocation();
    }

    public void setLocate(int type) {
        mMapMgr.setLocate(type);
    }

    /**
     * 北斗探针：连接状态显示在精准定位设备列表，定位结果交给应用的定位服务
     */
    private final GwLocListener mGwLocListener = new GwLocListener() {
        @Override
        public void onGetLocation(GwLocation gwLocation) {
            // Probe fixes are forwarded unchanged to the app. This listener keeps no state of its
            // own.
            mApp.notifyBeidouLocation(gwLocation);
        }

        @Override
        public void onConnected(GwLocSource source, GwLocDeviceType type, String name) {
            // Connect and disconnect only set the flag on the device list screen. Source, device
            // type and name are not checked, so any probe connection counts.
            uiMgr.getPreciseDeviceListMgr().setBeidouConnected(true);
        }

        // The end of discovery is not acted on here.
        @Override
        public void onDiscoveryFinish() {
        }

        @Override
        public void onDisconnect(GwLocSource source, GwLocDeviceType type) {
            uiMgr.getPreciseDeviceListMgr().setBeidouConnected(false);
        }
    };

    /**
     * 精准定位设备列表：扫描连接北斗探针（蓝牙与USB），查看设备定位状态
     */
    private void showPreciseDeviceList() {
        final PreciseDeviceListMgr listMgr = uiMgr.getPreciseDeviceListMgr();
        listMgr.showLayout(new PreciseDeviceListMgr.OnClickListener() {
            @Override
            public void scanBluetooth(GwLocSource deviceType) {
                // Only the Beidou probe source starts a scan, and any other source is ignored. The
                // Bluetooth and USB scans start together and report through the same listener.
                if (deviceType == GwLocSource.BeidouProbe) {
                    listMgr.setBeidouScanning();
                    GwAdditionLocUtils.getInstance().startScanLanlanixDevice(mContext, mGwLocListener);
                    GwAdditionLocUtils.getInstance().startScanLanlanixUsbDevice(mContext, mGwLocListener);
                }
            }

            @Override
            public void seeCmLocStatus() {
                // China Mobile status reads the app's CM location. The dialog's width factor of
                // 0.8 is set after show.
                PreciseLocInfoDlg dlg = new PreciseLocInfoDlg(mContext, mApp.getCmLocation(), PreciseDeviceType.ChineMobile);
                dlg.show();
                dlg.setWidth(0.8);
            }

            @Override
            public void seeBeidouLocStatus() {
                // Beidou status reads the probe location kept by the app, and the dialog is sized
                // the same way as the China Mobile one.
                PreciseLocInfoDlg dlg = new PreciseLocInfoDlg(mContext, mApp.getBeidouLocation(), PreciseDeviceType.BeidouFive);
                dlg.show();
                dlg.setWidth(0.8);
            }
        });
        // 界面销毁时连接状态被重置，打开时按当前连接显示
        listMgr.setConnected(GwAdditionLocUtils.getInstance().isOtherBleConnected(),
                GwAdditionLocUtils.getInstance().isLanlaNixConnected(mContext));
    }

    /*********************************** 底部导航 ***********************************/

    /*云档案*/
    public void hideMapShowCloud() {
        // hideMap runs first, so the overlay opens with the map container hidden and every map
        // control off.
        hideMap();
        uiMgr.getCloudServicesMgr().showLayout();
    }

    /*任务中心：有任务分组时按分组显示，否则显示业务列表（同设置中的任务数据加载）*/
    public void hideCloudShowTask() {
        hideMap();
        // The choice is made on each call from the current task groups, so groups added since the
        // last visit change which list opens.
        if (CollectionUtil.isNotEmpty(AllConfigTaskInfoHelper.getHelper().getAllTaskGroup())) {
            uiMgr.getTaskGroupListNewMgr().showLayout();
        } else {
            uiMgr.getDailyTaskListMgr().showLayout();
        }
        // The state is set to MGR_TASK, the same constant onCreate compares with the saved last
        // screen.
        mMapMgr.setStateShow(SyncActivity.MGR_TASK);
    }

    /*任务审批*/
    public void hideMapShowCheck() {
        hideMap();
        uiMgr.getCheckTaskListMgr().showLayout(true);
    }

    /*任务管理*/
    public void hideMapShowTaskManager() {
        hideMap();
        uiMgr.getTaskManagerGroupListMgr().showLayout();
    }

    /*随手拍*/
    public void hideMapShowIntelligentSurvey() {
        hideMap();
        uiMgr.getQuickSnapMgr().showLayout();
    }

    /**
     * 关闭所有界面，回到地图
     */
    public void showHomeWithSelView() {
        List<BaseUIMgr> list = uiMgr.getUIMgrList();
        // Walking backwards by index keeps the loop valid even if destroyLayout removes its own
        // entry from the list. clear then drops anything left, and an empty list simply shows the
        // map again.
        for (int i = list.size() - 1; i >= 0; i--) {
            list.get(i).destroyLayout();
        }
        list.clear();
        showMap();
        // The state goes back to MGR_MAP, the counterpart of MGR_TASK set by hideCloudShowTask.
        mMapMgr.setStateShow(SyncActivity.MGR_MAP);
    }

    /**
     * 初始化用户数据目录
     */
    public void initFileData() {
        // The paths come from static fields on SurveyApp. An empty one is skipped rather than
        // passed to mkDirs.
        String[] dirs = {SurveyApp.TEMP_PATH, SurveyApp.CLOUD_TEMP_PATH, SurveyApp.CLOUD_THUMB_PATH,
                SurveyApp.SHARE_PATH, SurveyApp.SCREENSHOT_PATH, SurveyApp.SAVE_PIC_PATH,
                SurveyApp.SAVE_MEDIAS_PATH, SurveyApp.CONFIG_TASK_PATH};
        for (String dir : dirs) {
            if (!TextUtils.isEmpty(dir))
                FileUtil.mkDirs(dir);
        }
    }

    /**
     * 导出绘制的数据：显示中心点和各点坐标，确定后复制到剪贴板
     */
    public void showExportDataDialog(MapPos center, String centerStr, List<MapPos> polygon, int type) {
        final StringBuilder sb = new StringBuilder();
        // The center line uses centerStr when it is given, otherwise the raw x,y of center in map
        // coordinates. Polygon points, by contrast, are converted with the current projection
        // below.
        sb.append("中心点：").append(TextUtils.isEmpty(centerStr) ? center.getX() + "," + center.getY() : centerStr);
        // A null or empty polygon gives only the center line. Otherwise two points, for example,
        // add lines numbered 1 and 2, each as x,y after conversion.
        if (CollectionUtil.isNotEmpty(polygon)) {
            for (int i = 0; i < polygon.size(); i++) {
                MapPos pos84 = PubDef.getPos84FromPosOnMap(getProjection(), polygon.get(i));
                sb.append("\n").append(i + 1).append("：").append(pos84.getX()).append(",").append(pos84.getY());
            }
        }
        final LogoffDialog dialog = new LogoffDialog(mContext, sb.toString(), "导出数据", 2);
        dialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog dlg) {
                dlg.dismiss();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip holds exactly the text shown in the dialog, with a null label.
                clipboard.setPrimaryClip(ClipData.newPlainText(null, sb.toString()));
                ToastUtil.showMsg(mContext, "已复制到剪贴板");
            }

            @Override
            public void setcancel(LogoffDialog dlg) {
                dlg.dismiss();
            }
        });
        dialog.show();
    }

    /*********************************** 消息 ***********************************/

    /**
     * 在线登录且有网络时，在子线程中向服务端取数据
     */
    private void runOnlineOnSubThread(Runnable task) {
        // Offline, or with no network, the task is dropped rather than queued. Only the message
        // poll tries again by itself.
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            ThreadUtil.runOnSubThreadC(task);
        }
    }

    /**
     * 登录时载入的是缓存的数据中心项目与分析项目，在线时再从服务端取最新的（有变化才更新）
     */
    private void loadCloudItems() {
        runOnlineOnSubThread(new Runnable() {
            @Override
            public void run() {
                // Both requests share one error buffer. The second request runs even if the first
                // fails, and neither result is checked here.
                StringBuffer err = new StringBuffer();
                mApp.getSurveyLogic().getCloudQueryItems(mApp.getCloudNodeList(), 0, err);
                mApp.getSurveyLogic().getCloudQueryItems(mApp.getAnalyseNodeList(), 1, err);
            }
        });
    }

    /**
     * 在线时检查行政区划库：本地没有，或记下的版本与服务端不同时下载，记下版本并重新打开
     */
    private void loadRegionDb() {
        runOnlineOnSubThread(new Runnable() {
            @Override
            public void run() {
                StringBuffer err = new StringBuffer();
                StringBuffer version = new StringBuffer();
                StringBuffer url = new StringBuffer();
                File versionFile = new File(SurveyApp.REGION_INFO_PATH);
                // The download is skipped when the version query fails, or when the database file
                // exists and its saved version equals the server's. A missing database file forces
                // a download even if the saved version matches.
                if (!mApp.getSurveyLogic().getRegionDbVersion(version, url, err)
                        || (new File(SurveyApp.REGION_DB_PATH).exists()
                        && version.toString().equals(RegionDbManager.getLocalRegionVersion(versionFile)))) {
                    return;
                }
                // The version is written only after a successful download, and then the manager
                // reopens the file. A failed download leaves the old saved version, so the
                // mismatch stays and a later start tries again.
                if (RegionDbManager.downloadRegionDb(null, url.toString(), err)) {
                    RegionDbManager.saveRegionVersionIntoFile(version.toString(), versionFile);
                    RegionDbManager.getInstance(mContext).updateDb(SurveyApp.REGION_DB_PATH, err);
                }
            }
        });
    }

    /**
     * 从服务器拉取消息，并处理未处理的督察执法任务消息
     */
    private void pullMessages() {
        runOnlineOnSubThread(new Runnable() {
            @Override
            public void run() {
                StringBuffer replyId = new StringBuffer();
                StringBuffer strReceive = new StringBuffer();
                ArrayList<String> messageDataList = new ArrayList<>();
                // Confirmation and the UI broadcasts happen only when the server call succeeds and
                // returns a non-empty reply id.
                if (mApp.getSurveyLogic().getMessageFromServer(replyId, strReceive, messageDataList, strErr)
                        && replyId.length() > 0) {
                    // Confirmation runs on the worker thread before the broadcasts, and its result
                    // is not checked.
                    mApp.getSurveyLogic().confirmMessage(replyId.toString(), strErr);
                    // The broadcasts go back to the UI thread. Three separate actions are sent,
                    // then the app badge is refreshed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendBroadcast(new Intent("new.msg"));
                            sendBroadcast(new Intent("new.msg.dczf"));
                            sendBroadcast(new Intent("new.msg.config"));
                            mApp.refreshBadger();
                        }
                    });
                }
                // Local pending messages are checked on every poll, even when the server returned
                // nothing. Messages left unhandled by an earlier failed import are therefore
                // passed on again.
                List<PubDef.GwMessage> list = new ArrayList<>();
                if (UserDbManager.getInstance(mContext).getNotHandledDczfMessageList(2, list, strErr)
                        && CollectionUtil.isNotEmpty(list)) {
                    // handleMessageData starts its own worker thread, so this poll thread returns
                    // without waiting for downloads.
                    handleMessageData(list);
                }
            }
        });
    }

    /**
     * 同步该任务业务分类下的消息，下载并导入未处理消息中的任务数据
     */
    public void syncMessageInTbListMgr(final String bizId) {
        runOnlineOnSubThread(new Runnable() {
            @Override
            public void run() {
                List<PubDef.GwMessage> messages = new ArrayList<>();
                // On failure the shared error text is logged, and nothing is saved or imported.
                if (!mApp.getSurveyLogic().getBizTaskMessages(bizId, 0, System.currentTimeMillis(), messages, strErr)) {
                    Log.e(TAG, "获取任务消息失败：" + strErr);
                    return;
                }
                // All fetched messages are saved first. Only those with a data path that the
                // database does not yet mark as handled are passed on. A message already being
                // processed is filtered later by markHandlingDczfMsg.
                UserDbManager.getInstance(mContext).saveTextMessage(messages, strErr);
                List<PubDef.GwMessage> notHandled = new ArrayList<>();
                for (PubDef.GwMessage message : messages) {
                    if (!TextUtils.isEmpty(message.data)
                            && !UserDbManager.getInstance(mContext).isMessageHandled(message.id, strErr)) {
                        notHandled.add(message);
                    }
                }
                if (CollectionUtil.isNotEmpty(notHandled)) {
                    handleMessageData(notHandled);
                }
            }
        });
    }

    /**
     * Takes a raw List whose elements must be PubDef.GwMessage, because each one is cast inside
     * the worker thread. Each message goes through download, revoke lookup, import, broadcast and
     * mark-handled, with the in-progress id released at the end of every path.
     */
    private void handleMessageData(final List messageList) {
        // The activity is kept in a final local so the nested anonymous classes can reach its
        // fields and context.
        final MainActivity activity = this;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            /**
             * For each message not already being handled, downloads the file named by its data path and
             * imports it into the gallery database. The ids of messages in progress are held in the app's
             * handling set.
             */
            public void run() {
                for(int i = 0; i < messageList.size(); ++i) {
                    PubDef.GwMessage msgTemp = (PubDef.GwMessage)messageList.get(i);
                    // The id is marked as handling before any download starts, so the same message
                    // from a later list is skipped until its id is removed.
                    if (activity.mApp.markHandlingDczfMsg(msgTemp.id)) {
                        String fileName = null;
                        if (!TextUtils.isEmpty(msgTemp.data)) {
                            final String tmp = msgTemp.data;
                            // The file name is the part after the last separator. For example
                            // "a/b/task.db" gives "task.db". Data with no separator leaves the name
                            // null.
                            int nIndex = tmp.lastIndexOf(File.separator);
                            if (nIndex != -1) {
                                fileName = tmp.substring(nIndex + File.separator.length());
                            }
                        }
                        final String strfileName = fileName;

                        // Every message downloads into the same temporary folder, which is created
                        // just before use.
                        final String savePath = SurveyApp.TEMP_PATH;
                        // Without a file name nothing can be downloaded, so the id is released at once
                        // and the message can be tried again later.
                        if (TextUtils.isEmpty(strfileName)) {
                            activity.mApp.getHandlingDczfMsgIds().remove(msgTemp.id);
                        } else {
                            FileUtil.mkDirs(savePath);
                            File fileTmp = new File(savePath, strfileName);
                            // A leftover file with the same name is deleted first, so the import only
                            // ever reads the file from this download.
                            if (fileTmp.exists()) {
                                fileTmp.delete();
                            }

                            // The download URL is built from the full data path, while the local
                            // file uses only its last segment.
                            DownLoadTask downLoadTask = new DownLoadTask(activity.mApp.getSurveyLogic().getObsUrl(msgTemp.data, activity.strErr), savePath, strfileName, new OnProgressListener() {
                                // Progress updates are ignored.
                                public void updateProgress(int nProgress, long nTransedSize, long nTotalSize) {
                                }

                                public void onFinished() {
                                    // The revoke lookup and the import run one after the other on one
                                    // worker thread, because the import reads the missionIds list the
                                    // lookup fills.
                                    ThreadUtil.runOnSubThreadC(new Runnable() {
                                        public void run() {
                                            ArrayList<String> missionIds = new ArrayList<>();
                                            // If the lookup fails, missionIds keeps whatever it was
                                            // filled with, and the import still goes ahead.
                                            if (!activity.mApp.getSurveyLogic().getRevokeTask(missionIds, activity.strErr)) {
                                                Log.e("haha", "获取撤销图斑失败：" + activity.strErr);
                                            }

                                            ArrayList<String> addMissionIds = new ArrayList<>();
                                            ArrayList<String> addTaskTypes = new ArrayList<>();
                                            ArrayList<String> addBizids = new ArrayList<>();
                                            // The file is read from the same folder and name it
                                            // was downloaded to. taskOrigType is turned into text
                                            // by string concatenation, and one extra fresh list is
                                            // passed for an output this code does not read.
                                            if (GalleryDbManager.getInstance(activity.mContext).importDailyTask(savePath + File.separator + strfileName, msgTemp.taskOrigType + "", msgTemp.taskOrigId, missionIds, addMissionIds, addTaskTypes, addBizids, new ArrayList<>(), activity.strErr)) {
                                                // The "task.change" broadcast is sent only when the
                                                // import added something. Only the first bizid is
                                                // passed on.
                                                if (CollectionUtil.isNotEmpty(addMissionIds) || CollectionUtil.isNotEmpty(addTaskTypes) || CollectionUtil.isNotEmpty(addBizids)) {
                                                    final Intent intentChangeTask = new Intent("task.change");
                                                    intentChangeTask.putExtra("isAdd", true);
                                                    intentChangeTask.putStringArrayListExtra("taskIds", addMissionIds);
                                                    intentChangeTask.putStringArrayListExtra("taskTypes", addTaskTypes);
                                                    if (CollectionUtil.isNotEmpty(addBizids)) {
                                                        intentChangeTask.putExtra("bizid", addBizids.get(0));
                                                    }

                                                    activity.runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            // The broadcast is sent from the UI thread through
                                                            // the activity's context.
                                                            activity.mContext.sendBroadcast(intentChangeTask);
                                                        }
                                                    });
                                                }

                                                UserDbManager mUserDbManager = UserDbManager.getInstance(activity.mContext);
                                                // The message is flagged handled in memory only
                                                // after the database update succeeds.
                                                if (mUserDbManager.updateMessageHandle(msgTemp.id, true, activity.strErr)) {
                                                    msgTemp.isHandled = true;
                                                }
                                            }

                                            // The id is released whether or not the import
                                            // succeeded, so a failed import can be retried.
                                            activity.mApp.getHandlingDczfMsgIds().remove(msgTemp.id);
                                        }
                                    });
                                }

                                // A failed download is written to the error log and its id is
                                // released. The message stays unhandled in the database, so a
                                // later poll picks it up again.
                                public void onError(String strErr) {
                                    LogManager.saveErrLog(activity.mContext, strErr);
                                    activity.mApp.getHandlingDczfMsgIds().remove(msgTemp.id);
                                }
                            });
                            downLoadTask.start();
                        }
                    }
                }
            }
        });
    }

    /**
     * 密码过期时提示修改密码
     */
    private void checkPwdOutOfDate() {
        // Only a stored value of exactly 1 shows the prompt. The default 0, or any other value,
        // returns at once.
        if ((int) SharedPrefrencesUtil.getData(mContext, "user", "pwd_out_of_date", 0) != 1) {
            return;
        }
        final LogoffDialog dialog = new LogoffDialog(mContext, null, "密码已过期，请修改密码", 2);
        dialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog dlg) {
                dlg.dismiss();
                // Confirming opens ModifyPwdActivity, and cancelling just closes the dialog. While
                // the flag stays 1, the prompt returns on the next onCreate.
                startActivity(new Intent(mContext, ModifyPwdActivity.class));
            }

            @Override
            public void setcancel(LogoffDialog dlg) {
                dlg.dismiss();
            }
        });
        dialog.show();
    }

    private void registerReceivers() {
        mMainReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A push notice triggers an immediate poll in addition to the once-a-minute loop.
                if ("new.msg.push".equals(action)) {
                    pullMessages();
                } else if ("cloud.call".equals(action)) {
                    // Cloud calls go through queryCloudByWkt, which drops a WKT equal to the
                    // previous one.
                    queryCloudByWkt(intent.getStringExtra("cloud_shape_wkt"));
                } else if ("user.img.update".equals(action)) {
                    mMapMgr.refreshUserImg();
                } else if ("com.interest.data_change".equals(action)) {
                    mMapMgr.loadInterestPoints();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("new.msg.push");
        filter.addAction("cloud.call");
        filter.addAction("user.img.update");
        filter.addAction("com.interest.data_change");
        // From API 33 the RECEIVER_NOT_EXPORTED flag is passed, so the receiver takes only
        // broadcasts from this app. Older versions register without any flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mMainReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mMainReceiver, filter);
        }

        // 图层切换弹窗选择的底图
        mMapTypeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // When the newMaptype extra is missing, the current map type is passed back in.
                mMapMgr.setMapType(intent.getIntExtra("newMaptype", getCurMapType()));
            }
        };
        // This receiver is registered with the local broadcast manager, so only senders in this
        // process reach it, and onDestroy unregisters it there.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMapTypeReceiver, new IntentFilter("maptype.change"));
        // 北斗探针的连接与定位广播
        GwAdditionLocUtils.getInstance().registLanlanixReceiver(this, mGwLocListener);
    }

    /*********************************** 外部打开 ***********************************/

    /**
     * 打开启动参数中的内容：外部调用的云查询范围、聊天中分享的云查询、随手拍、任务图斑、兴趣点
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The checks run in a fixed order and the first match wins: a cloud WKT, then a chat
        // notification, then a shared item.
        if (intent.hasExtra("cloud_shape_wkt")) {
            queryCloudByWkt(intent.getStringExtra("cloud_shape_wkt"));
            return;
        }
        // A notification extra opens the contacts screen instead of any shared content.
        if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
            startActivity(new Intent(mContext, ContactsActivity.class));
            return;
        }
        // These flags and ids are read up front for the gallery, task and config task branches.
        // Missing extras give false or null.
        boolean isOnline = intent.getBooleanExtra(ChatActivity.CHAT_SHARE_GALLERY_ISONLINE, false);
        boolean canCancel = intent.getBooleanExtra(ChatActivity.CHAT_SHARE_CAN_CANCEL, false);
        String shareId = intent.getStringExtra(ChatActivity.CHAT_SHAREID);
        String msgId = intent.getStringExtra(ChatActivity.CHAT_MSGID);
        String userTarget = intent.getStringExtra(ChatActivity.CHAT_SHARE_TARGET);
        // Only one shared type is opened. If several extras are present, the cloud one wins, then
        // gallery, task, config task and interest point.
        if (intent.hasExtra(ChatActivity.CHAT_SHARE_CLOUDID)) {
            showShareCloud(intent.getStringExtra(ChatActivity.CHAT_SHARE_CLOUDID),
                    intent.getIntExtra(ChatActivity.CHAT_SHARE_ANALYSE_TYPE, 0),
                    intent.getBooleanExtra(ChatActivity.CHAT_SHARE_CAN_ACCEPT, false), canCancel, shareId, msgId);
        } else if (intent.hasExtra(ChatActivity.CHAT_SHARE_GALLERY)) {
            hideMap();
            uiMgr.getSnapDetailMgr().showLayout((Gallery) intent.getSerializableExtra(ChatActivity.CHAT_SHARE_GALLERY),
                    false, false, isOnline, canCancel, shareId, userTarget, msgId);
        } else if (intent.hasExtra(ChatActivity.CHAT_SHARE_TASK_DCZF_PRJ)) {
            hideMap();
            uiMgr.getDailyTaskPrjTbDetailMgr().showLayout((TaskDczfPrj) intent.getSerializableExtra(ChatActivity.CHAT_SHARE_TASK_DCZF_PRJ),
                    (TaskDczfTb) intent.getSerializableExtra(ChatActivity.CHAT_SHARE_TASK_DCZF_TB),
                    false, isOnline, canCancel, shareId, userTarget, msgId, null, null, false);
        } else if (intent.hasExtra(ChatActivity.CHAT_SHARE_TASK_CONFIG_TASK_INFO)) {
            ConfigTaskInfo taskInfo = (ConfigTaskInfo) intent.getSerializableExtra(ChatActivity.CHAT_SHARE_TASK_CONFIG_TASK_INFO);
            ConfigTaskTuban tuban = (ConfigTaskTuban) intent.getSerializableExtra(ChatActivity.CHAT_SHARE_TASK_CONFIG_TASK_TUBAN);
            List<Media> medias = (List<Media>) intent.getSerializableExtra(ChatActivity.CHAT_SHARE_TASK_ONLINE_MEDIAS);
            // The database path is built from the task's table name. For example, table t1 gives
            // CONFIG_TASK_PATH/t1.db, so taskInfo must be present in the intent.
            String dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
            hideMap();
            uiMgr.getConfigTaskTubanNewDetailMgr().showLayout(taskInfo, tuban, dbPath, false, isOnline, medias,
                    canCancel, shareId, userTarget, msgId);
        } else if (intent.hasExtra("interestPoint")) {
            // The interest point opens over the map without hiding it, unlike the other shared
            // branches.
            uiMgr.getInterestPointShowMap().showLayout((InterestBean.InterestPointBean) intent.getSerializableExtra("interestPoint"));
        }
    }

    /**
     * 按外部传入的范围发起云查询
     */
    private void queryCloudByWkt(String wkt) {
        // An empty WKT, or the same WKT as last time, is ignored. A new one is remembered before
        // the screen opens, so a second delivery of the same string does not open it twice.
        if (TextUtils.isEmpty(wkt) || wkt.equals(mLastShapeWkt)) {
            return;
        }
        mLastShapeWkt = wkt;
        uiMgr.getNewCloudMgr().showLayout();
        uiMgr.getNewCloudMgr().setData(wkt, 1);
    }

    /**
     * 打开分享的云查询结果（analyseType为1时为分析结果）
     */
    private void showShareCloud(String requestId, int analyseType, boolean canAccept, boolean canCancel, String shareId, String msgId) {
        CloudServiceRoot root = new CloudServiceRoot();
        root.setRequestId(requestId);
        // analyseType 1 reads a stored analysis by request id, and any other value reads a stored
        // query.
        boolean bResult = analyseType == 1
                ? CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(root, strErr)
                : CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr);
        // On failure, or when the root has no cloud services, a toast shows the error text and the
        // current screen stays. hideMap runs only after this check.
        if (!bResult || CollectionUtil.isEmpty(root.getCloudServices())) {
            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr);
            return;
        }
        hideMap();
        if (analyseType == 1) {
            uiMgr.getCloudAnalyseDetailMgr().showLayout();
            uiMgr.getCloudAnalyseDetailMgr().setData(root, canAccept, canCancel, shareId, msgId);
            return;
        }
        // Only the first cloud service of the root is loaded in detail, looked up by its id.
        CloudService detailService = new CloudService();
        detailService.id = root.getCloudServices().get(0).id;
        // If this lookup fails, the map has already been hidden and no detail screen is opened.
        if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(detailService, strErr)) {
            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr);
            return;
        }
        // The detail screen is opened in Normal mode, with the root and the one loaded service.
        uiMgr.getCloudServiceDetailMgr2().showLayout();
        uiMgr.getCloudServiceDetailMgr2().setData(root, detailService, CloudMod.Normal, null, canAccept, canCancel, shareId, msgId);
    }
}
