/*
 * Shows the current business's task plots on the shared map and runs the screen around them: a
 * search box, all/uncollected tabs and source tabs, a filter panel, new-record creation, upload
 * launch and a new-message badge. setData picks the business, resets the filters and calls
 * initDatas, which refreshes counts, loads galleries or taskJflzBeans in getTaskData, then redraws
 * three vector layers on a worker thread in addOverlays. Polygon taps carry JSON metadata that
 * mHandler turns into a detail screen. For business "7" each map move reloads only what lies on
 * screen. destroyLayout undoes what initUI builds, while hiddenLayout and showLayoutFromStack
 * detach and reattach the layers.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.dailytask.bean.DczfLevelDef;
import com.garralin.cloudquery_leader.dailytask.bean.LzgdLevelDef;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.LayerTaskUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.TransUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

/**
 * Implements View.OnClickListener only for the filter-panel views, whose clicks go through the
 * switch in onClick; every other button gets an anonymous listener in initClick.
 */
public class DailyTaskTbMapMgr extends BaseUIMgr implements View.OnClickListener {
    private View topView;
    private ViewGroup mDailyTaskTbMapLayout;
    private View backView, view_title_right, view_add,view_upload,task_tb_filter,view_wdc,view_all,iv_layer_style;
    private TextView tv_title, tv_title_right, tv_all_num, tv_wdc_num,tv_add,ok,reset;
    private ImageView iv_title_right, iv_locate_center,iv_filter,iv_layer;
    private GwEditText et_searchkey;
    private TextView tv_search;
    // 地图
    private Projection mProj = null;// 地图的坐标系统
    /**
     * One data source per layer. addOverlays clears all three before each redraw, and
     * destroyLayout nulls them together with their layers, so they are only usable between
     * initLayer and destroyLayout.
     */
    private LocalVectorDataSource m_vdsPolygon = null,m_vdsText = null,m_vdsLine = null;
    /**
     * hiddenLayout removes these layers from the map but keeps the references, so
     * showLayoutFromStack can add the same layers, with their drawn elements, back again.
     */
    public VectorLayer m_layerPolygon = null,m_layerText = null,m_layerLine = null;
    /**
     * mCenterPos and mZoomLevel hold the camera saved by hiddenLayout and restored by
     * showLayoutFromStack when the page returns.
     */
    private MapPos mCenterPos = null;
    private float mZoomLevel;
    private TaskBiz mTaskBiz;// 当前显示的是哪个业务
    /**
     * Read for business "1" (its id scopes getYbrwTbsFromDb and it holds the counts shown) and for
     * the title when mTaskBiz.getType() is not 0.
     */
    private TaskPrj mTaskPrj;
    private TaskUploadBroadcastReceiver mUploadBroadcastReceiver;
    private TaskAddBroadcastReceiver mAddBroadcastReceiver;
    private GpsStatusBroadcast mGpsStatusBroadcast;
    private ProgressDialog mProgress;
    /**
     * Plots drawn for every business except "7"; taskJflzBeans holds the "7" records instead, and
     * each load for "7" empties galleries, so only the list matching the business is drawn.
     */
    private List<Gallery> galleries = new ArrayList<>();
    private List<TaskJflzBean> taskJflzBeans = new ArrayList<>();
    /**
     * Built by initStateData with index 0 holding state 9 and index 1 holding state 0; getTaskData
     * reads index 1 directly, so that order must be kept if states are added.
     */
    private List<TaskState> stateList = new ArrayList<>();
    private TaskState currentTaskState;// 筛选的查询分类条件
    private TextView gps_status_tv;
    private ImageView gps_status_iv;
    private FrameLayout filterFrame;
    private View ly_filter_dczf, ly_title_dczf_sjly,ly_content_dczf_sjly,view_dczf_my,view_dczf_xf,view_dczf_all,view_dczf_divider;
    private View ly_title_dczf_status_dc,ly_content_dczf_status_dc,view_filter_dczf,view_filter_dc_state;
    private TextView tv_dczf_wyxz, tv_dczf_nyxf, tv_dczf_wyxs, tv_dczf_status_wdc, tv_dczf_status_ydc, tv_dczf_status_bcdc,tv_dczf_num_all,tv_dczf_num_my,tv_dczf_num_xf;
    private ImageView iv_level_dczf_sjly,iv_dczf_status_dc,iv_dczf_status_tj;
    private TextView tv_submit;
    private DczfMsgBroadcastReceiver mDczfMsgBroadcastReceiver;
    private View ly_title_dczf_status_tj,ly_content_dczf_status_tj,view_new_msg;
    private TextView tv_dczf_status_wtj, tv_dczf_status_ytj,tv_filter;
    /**
     * Newest message time fetched from the server for business "6"; once above 0 it takes priority
     * over the local database in initLocalDczfMsgData and is kept across later checks.
     */
    private long lastServerDczfMsgTime;
    /**
     * Time of the last map-move reload; refreshOnMapMoved compares against it to keep reloads more
     * than 500 ms apart.
     */
    private long lastRefreshTime;
    /**
     * 防止一次触摸触发多次Map Moved刷新。
     * <p>
     * 手指抬起时置为false；
     * Map Moved时仅在其为false时刷新一次，并置为true。
     */
    private volatile boolean isTouchMap = false;
    /**
     * 达到该数量时只绘制重心标记，不绘制多边形
     */
    private int MAX_NUM = 200;
    /**
     * Row cap appended as a SQL Limit to every on-screen query for business "7", both on map moves
     * and in getTaskData.
     */
    private int LIMIT_NUM = 500;
    /**
     * Handler消息：点击了多边形
     */
    private static final int POLYGON_CLICK = 1;
    /**
     * Shared error buffer handed to every database and server call here; its text is what the
     * toasts and logs show after a call reports failure.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Current filter strings passed to the prj queries. setData replaces the bean, and the tab
     * buttons, the filter panel and getTaskData edit its list in place, so all of them see one
     * shared list.
     */
    private FilterBean mFilterBean;
    /**
     * Chip views of the business "6" filter panel. The task_tb_filter click and the ok button
     * compare their trimmed text with filter strings, so a chip's visible text is its filter
     * value.
     */
    private List<View> dczfFilterViews = new ArrayList<>();
    private List<String> dczfFilterStr = new ArrayList<>();
    /**
     * Set by GpsStatusBroadcast while the screen is not visible, so showLayoutFromStack can apply
     * the satellite refresh that was skipped.
     */
    private boolean mGpsStatusChange = false;
    /**
     * Click results gathered across the repeated onVectorElementClicked calls of one tap; emptied
     * after a detail is shown or when the choice dialog closes.
     */
    private List<LayerTaskUtil.TaskLayerJsonBean> mClickedJsonBeans = new ArrayList<>();
    /**
     * Holds Rx subscriptions such as the name lookup for business "5", so destroyLayout can
     * dispose any still running.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Built with the no-argument constructor during field initialisation, so it uses the Looper of
     * the thread constructing this manager; the polygon listener posts POLYGON_CLICK here instead
     * of opening screens from inside the map callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case POLYGON_CLICK: {
                    // An empty list means the message arrived after the hits were already
                    // consumed, so there is nothing to open.
                    if (CollectionUtil.isEmpty(mClickedJsonBeans)) return;
                    // Exactly one hit opens its detail directly; two or more overlapping plots go
                    // to a picker dialog, which clears the list when it closes.
                    if (mClickedJsonBeans.size() == 1) {
                        LayerTaskUtil.TaskLayerJsonBean jsonBean = mClickedJsonBeans.get(0);
                        showTaskTbDetail(jsonBean.getBizId(), jsonBean.getPrjId(), jsonBean.getGalleryId());
                    } else {
                        // 弹出Dialog
                        chooseTaskTb();
                    }
                }
                break;
            }
        }
    };

    /**
     * The context must be MainActivity because it is cast here and throughout; its projection is
     * cached once and used for every data source and coordinate conversion.
     */
    public DailyTaskTbMapMgr(Context context, ViewGroup uiContainer, UIManager uiMgr) {
        super(context, uiContainer, uiMgr);
        mProj = ((MainActivity) context).getProjection();
    }

    /**
     * Builds the view tree on first display. addLayout calls it only while mDailyTaskTbMapLayout
     * is null, which destroyLayout restores, so every destroy is followed by a full rebuild of
     * views, listeners, layers, states and receivers.
     */
    private void initUI() {
        mDailyTaskTbMapLayout = (ViewGroup) mInflater.inflate(R.layout.daily_task_tb_map_layout, null);
        topView=mDailyTaskTbMapLayout.findViewById(R.id.task_map_top);
        backView = mDailyTaskTbMapLayout.findViewById(R.id.title_back);
        tv_title = ((TextView)mDailyTaskTbMapLayout.findViewById(R.id.title_tv));
        view_title_right = mDailyTaskTbMapLayout.findViewById(R.id.title_right);
        tv_title_right = ((TextView)mDailyTaskTbMapLayout.findViewById(R.id.title_tv_map_list));
        iv_title_right = ((ImageView)mDailyTaskTbMapLayout.findViewById(R.id.title_iv_map_list));
        tv_title_right.setText("列表");
        iv_title_right.setImageResource(R.drawable.icon_task_list);
        tv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setVisibility(View.VISIBLE);
        et_searchkey = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_map_et_key);
        tv_search = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_map_tv_search);
        iv_locate_center = mDailyTaskTbMapLayout.findViewById(R.id.iv_locate_center);
        iv_layer_style = mDailyTaskTbMapLayout.findViewById(R.id.iv_layer_style);
        view_filter_dc_state= mDailyTaskTbMapLayout.findViewById(R.id.filter_dc_state);
        view_all= mDailyTaskTbMapLayout.findViewById(R.id.task_map_all);
        tv_all_num= mDailyTaskTbMapLayout.findViewById(R.id.task_map_all_num);
        view_wdc= mDailyTaskTbMapLayout.findViewById(R.id.task_map_wdc);
        tv_wdc_num= mDailyTaskTbMapLayout.findViewById(R.id.task_map_wdc_num);
        view_filter_dczf = mDailyTaskTbMapLayout.findViewById(R.id.filter_dczf);
        view_dczf_all = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_dczf_all);
        tv_dczf_num_all = mDailyTaskTbMapLayout.findViewById(R.id.tv_task_tb_dczf_all);
        view_dczf_xf = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_dczf_xf);
        tv_dczf_num_xf = mDailyTaskTbMapLayout.findViewById(R.id.tv_task_tb_dczf_xf);
        view_dczf_my = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_dczf_my);
        tv_dczf_num_my = mDailyTaskTbMapLayout.findViewById(R.id.tv_task_tb_dczf_my);
        view_dczf_divider =mDailyTaskTbMapLayout.findViewById(R.id.task_tb_dczf_divider);
        task_tb_filter=mDailyTaskTbMapLayout.findViewById(R.id.task_tb_filter);
        iv_filter=mDailyTaskTbMapLayout.findViewById(R.id.task_tb_filter_iv);
        tv_filter=mDailyTaskTbMapLayout.findViewById(R.id.tv_filter);
        filterFrame = (FrameLayout) mDailyTaskTbMapLayout.findViewById(R.id.filter_frame);
        filterFrame.setOnClickListener(this);
        reset = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.reset);
        reset.setOnClickListener(this);
        ok = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.ok);
        ok.setOnClickListener(this);
        ly_filter_dczf= mDailyTaskTbMapLayout.findViewById(R.id.ly_filter_dczf);
        ly_filter_dczf.setOnClickListener(this);
        ly_title_dczf_sjly=mDailyTaskTbMapLayout.findViewById(R.id.ly_title_dczf_sjly);
        ly_title_dczf_sjly.setOnClickListener(this);
        iv_level_dczf_sjly = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.iv_level_dczf_sjly);
        ly_content_dczf_sjly = mDailyTaskTbMapLayout.findViewById(R.id.ly_content_dczf_sjly);
        tv_dczf_wyxz = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_dczf_wyxz);
        tv_dczf_wyxz.setOnClickListener(this);
        tv_dczf_nyxf = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_dczf_nyxf);
        tv_dczf_nyxf.setOnClickListener(this);
        tv_dczf_wyxs = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_dczf_wyxs);
        tv_dczf_wyxs.setOnClickListener(this);
        ly_title_dczf_status_dc=mDailyTaskTbMapLayout.findViewById(R.id.ly_title_dczf_status);
        iv_dczf_status_dc = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.iv_dczf_level_status);
        ly_content_dczf_status_dc=mDailyTaskTbMapLayout.findViewById(R.id.ly_content_dczf_status);
        tv_dczf_status_wdc = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_dczf_wdc);
        tv_dczf_status_ydc = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_dczf_ydc);
        tv_dczf_status_bcdc = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_dczf_bcdc);
        ly_title_dczf_status_dc.setOnClickListener(this);
        tv_dczf_status_wdc.setOnClickListener(this);
        tv_dczf_status_ydc.setOnClickListener(this);
        tv_dczf_status_bcdc.setOnClickListener(this);
        ly_title_dczf_status_tj=mDailyTaskTbMapLayout.findViewById(R.id.ly_title_dczf_status_tj);
        iv_dczf_status_tj = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.iv_dczf_level_status_tj);
        ly_content_dczf_status_tj=mDailyTaskTbMapLayout.findViewById(R.id.ly_content_dczf_status_tj);
        tv_dczf_status_wtj = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_dczf_wtj);
        tv_dczf_status_ytj = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_dczf_ytj);
        ly_title_dczf_status_tj.setOnClickListener(this);
        tv_dczf_status_wtj.setOnClickListener(this);
        tv_dczf_status_ytj.setOnClickListener(this);
        dczfFilterViews.clear();
        dczfFilterViews.add(tv_dczf_wyxz);
        dczfFilterViews.add(tv_dczf_nyxf);
        dczfFilterViews.add(tv_dczf_wyxs);
        dczfFilterViews.add(tv_dczf_status_wdc);
        dczfFilterViews.add(tv_dczf_status_ydc);
        dczfFilterViews.add(tv_dczf_status_bcdc);
        dczfFilterViews.add(tv_dczf_status_wtj);
        dczfFilterViews.add(tv_dczf_status_ytj);
        // The all tab starts selected; getTaskData reads view_wdc.isSelected() to pick the state
        // filter, so this default loads records of every state.
        view_all.setSelected(true);
        view_wdc.setSelected(false);
        iv_layer=mDailyTaskTbMapLayout.findViewById(R.id.task_map_iv_layer);
        gps_status_iv=mDailyTaskTbMapLayout.findViewById(R.id.gps_status_iv);
        gps_status_tv=mDailyTaskTbMapLayout.findViewById(R.id.gps_status_tv);
        view_add = mDailyTaskTbMapLayout.findViewById(R.id.task_map_add);
        tv_add= mDailyTaskTbMapLayout.findViewById(R.id.task_tb_list_bottom_add_tv);
        view_upload=mDailyTaskTbMapLayout.findViewById(R.id.task_map_upload);
        view_new_msg = mDailyTaskTbMapLayout.findViewById(R.id.task_map_new_msg_tv);
        tv_submit = mDailyTaskTbMapLayout.findViewById(R.id.task__map_submit_tv);
        // initClick must run after all the findViewById calls above because its listeners attach
        // to these fields; initLayer relies on mProj cached in the constructor.
        initClick();
        initLayer();
        initStateData();
        initBroadcast();
        //多线程加载数据库任务管理，Disposable管理
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
    }

    /**
     * Each receiver is registered only while its field is null, and unregistBroadcast nulls the
     * field after unregistering, so repeated initUI calls never register the same receiver twice.
     */
    private void initBroadcast() {
        if (mUploadBroadcastReceiver == null) {
            mUploadBroadcastReceiver = new TaskUploadBroadcastReceiver();
            IntentFilter filter = new IntentFilter("task.uploaded");
            mContext.registerReceiver(mUploadBroadcastReceiver, filter);
        }
        if (mAddBroadcastReceiver == null) {
            mAddBroadcastReceiver = new TaskAddBroadcastReceiver();
            IntentFilter filter = new IntentFilter("task.change");
            mContext.registerReceiver(mAddBroadcastReceiver, filter);
        }
        if (mGpsStatusBroadcast == null) {
            mGpsStatusBroadcast = new GpsStatusBroadcast();
            IntentFilter filter = new IntentFilter("gps.count");
            mContext.registerReceiver(mGpsStatusBroadcast, filter);
        }
        if (mDczfMsgBroadcastReceiver == null) {
            mDczfMsgBroadcastReceiver = new DczfMsgBroadcastReceiver();
            IntentFilter filter = new IntentFilter("new.msg.dczf");
            mContext.registerReceiver(mDczfMsgBroadcastReceiver, filter);
        }
    }

    /**
     * Counterpart of initBroadcast, called from destroyLayout; hiddenLayout leaves receivers
     * registered, so broadcasts still reach this manager while the page is hidden.
     */
    private void unregistBroadcast() {
        if (mUploadBroadcastReceiver != null) {
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }
        if (mAddBroadcastReceiver != null) {
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }
        if (mGpsStatusBroadcast != null) {
            mContext.unregisterReceiver(mGpsStatusBroadcast);
            mGpsStatusBroadcast = null;
        }
        if (mDczfMsgBroadcastReceiver != null) {
            mContext.unregisterReceiver(mDczfMsgBroadcastReceiver);
            mDczfMsgBroadcastReceiver = null;
        }
    }

    /**
     * Creates three KD-tree indexed local sources in the cached projection, wraps each in a layer
     * and adds them to the shared map in the order polygon, text, line; showLayoutFromStack
     * re-adds them in the same order.
     */
    private void initLayer() {
        m_vdsPolygon = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsText = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsLine = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerText = new VectorLayer(m_vdsText);
        m_layerLine = new VectorLayer(m_vdsLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerText);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        // For a tap over several overlapping polygons the map calls this once per element. Each
        // call parses the element's GRALLER_KEY JSON, written in addPolygonByGallery, into
        // mClickedJsonBeans. Only the call where haveMoreSelected() is false posts POLYGON_CLICK
        // and returns true; earlier calls return false. Example: three stacked plots give three
        // additions and a single message.
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                String taskJsonStr = vectorElementClickInfo.getVectorElement()
                        .getMetaDataElement("GRALLER_KEY").getString();
                if (taskJsonStr != null) {
                    LayerTaskUtil.TaskLayerJsonBean jsonBean =
                            JSON.parseObject(taskJsonStr, LayerTaskUtil.TaskLayerJsonBean.class);
                    mClickedJsonBeans.add(jsonBean);
                }
                //当有多个网格面元素被点击时，onVectorElementClicked()方法会被多次调用，这里禁止其它点击事件。
                if (!vectorElementClickInfo.haveMoreSelected()) {
                    mHandler.sendEmptyMessage(POLYGON_CLICK);
                }
                return !vectorElementClickInfo.haveMoreSelected();
            }
        });
        // The text and line layers return false for clicks, so their labels and markers never open
        // anything; only polygons are clickable.
        m_layerText.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                return false;
            }
        });
        m_layerLine.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                return false;
            }
        });
        //地图移动事件
        ((MainActivity) mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning false leaves the touch to the map itself; only ACTION_UP is watched,
                // to re-arm the once-per-gesture refresh below.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    isTouchMap = false;
                }
                return false;
            }
        });
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapMoved() {
                super.onMapMoved();
                // The first onMapMoved after a finger lift calls refreshOnMapMoved and sets the
                // flag, so a drag that fires many move events reloads once; the next ACTION_UP
                // clears it. The reload therefore starts on the first move event of a gesture
                // rather than when it ends.
                if (!isTouchMap) {
                    refreshOnMapMoved();
                    isTouchMap = true;
                }
            }
        });
    }

    /**
     * click on location
     */
    private void clickLocation() {
        // Collects centre points of what is currently loaded, taskJflzBeans for "7" and galleries
        // otherwise, and fits the camera to them. For a "7" record of type 2 the tb shape is used,
        // otherwise the prj shape. Points without a centre are skipped, and when none remain the
        // camera stays where it is.
        ArrayList<GeoPoint> geoPointArrayList = new ArrayList<GeoPoint>();
        if ("7".equals(mTaskBiz.getId())) {
            for (TaskJflzBean taskJflzBean : taskJflzBeans) {
                GeoPoint centerPoint = MapUtil.getCenterPoint(taskJflzBean.getType() == 2
                        ? taskJflzBean.getTb().getShape() : taskJflzBean.getPrj().getShape());
                if (centerPoint != null) geoPointArrayList.add(centerPoint);
            }
        } else {
            for (int i = 0; i < galleries.size(); i++) {
                GeoPoint centerPoint = MapUtil.getCenterPoint(galleries.get(i));
                if (centerPoint != null) geoPointArrayList.add(centerPoint);
            }
        }
        if (CollectionUtil.isNotEmpty(geoPointArrayList)) {
            zoomToBound(geoPointArrayList);
        }
    }


    /**
     * 获取当前屏幕任务
     */
    private synchronized void getTaskDataOnMoved() {
        // Runs on a worker thread from refreshOnMapMoved and shares the instance monitor with
        // initOverLayByJflzBeans, so the list swap at the end cannot happen while that method
        // iterates taskJflzBeans.
        StringBuffer sbStr = new StringBuffer();
        List<TaskJflzBean> tempBeans = new ArrayList<>();
        // Screen corners: bottom-left at (0, screen height) and top-right at (screen width, status
        // bar height), so the strip under the status bar is left out of the queried area.
        ScreenPos lb = new ScreenPos(0, DensityUtil.getScreenHeight(mContext));
        ScreenPos rt = new ScreenPos(DensityUtil.getScreenWidth(mContext),DensityUtil.getStatusBarHeight(mContext));
        // Both corners are converted from map positions to GPS84; when is_gcj02 is set they pass
        // through gcj02ToGps84 as well, the inverse of the gps84ToGcj02 step applied to centres
        // when drawing.
        MapPos lb1 = PubDef.getPos84FromPosOnMap(mProj, ((MainActivity) mContext).getMapView().screenToMap(lb));
        MapPos rt1 = PubDef.getPos84FromPosOnMap(mProj, ((MainActivity) mContext).getMapView().screenToMap(rt));
        if (mApp.is_gcj02) {
            lb1 = GCJ02Util.gcj02ToGps84(lb1);
            rt1 = GCJ02Util.gcj02ToGps84(rt1);
        }
        // Builds a SQL tail on alias b. Example: corners (116.30, 39.90) and (116.40, 39.95) give
        // " and  b.f_lon < 116.4 and b.f_lon > 116.3 and b.f_lat < 39.95 and b.f_lat > 39.9 Limit
        // 500 offset 0". The inequalities are strict, so a record exactly on an edge is not
        // returned.
        sbStr.append(" and  b.f_lon < " + rt1.getX() + " and b.f_lon > " + lb1.getX()).
                append(" and b.f_lat < " + rt1.getY() + " and b.f_lat > " + lb1.getY());
        sbStr.append(" Limit " + LIMIT_NUM + " offset 0");
        // A -1 result returns before touching the lists, so the map keeps the last successful
        // load; on success galleries is emptied and taskJflzBeans replaced wholesale before
        // addOverlays draws it.
        if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getJflzBeansFromDb(tempBeans, mFilterBean,
                null, et_searchkey.getText().toString().trim(), -1, sbStr.toString(), strErr) == -1) {
            return;
        }
        galleries.clear();
        taskJflzBeans.clear();
        taskJflzBeans.addAll(tempBeans);
    }

    /**
     * Index 0 is the "全部" state with code 9 and index 1 the uncollected state with code 0; those
     * codes match the xccount values 9 and 0 that getTaskData passes to the tb queries. The null
     * check matters because destroyLayout sets stateList to null.
     */
    private void initStateData() {
        if (stateList == null) {
            stateList = new ArrayList<>();
        } else {
            stateList.clear();
        }
        TaskState allState = new TaskState(9, "全部", false);
        stateList.add(allState);
        TaskState wdcState = new TaskState();
        wdcState.setState(0);
        wdcState.setStrState(Gallery.getStrState(wdcState.getState()));
        stateList.add(wdcState);
        currentTaskState = null;
    }

    /**
     * Creates GALLERY_DIR_PATH/<prjId> if it is missing and points FileUtils' snapshot path at it,
     * so files written for a record created in view_add go under that record's own folder.
     */
    private void creatPrjDir(String prjId) {
        File galleryDir = new File(SurveyApp.GALLERY_DIR_PATH);
        File prjDir = new File(galleryDir.getAbsolutePath() + File.separator + prjId);
        if (!prjDir.exists()) {
            prjDir.mkdirs();
        }
        FileUtils.setSnap_Path(prjDir.getAbsolutePath());
    }

    /**
     * Focusable wrap-content popup holding the base-map switcher. The background drawable together
     * with setOutsideTouchable lets a touch outside close it, and the interceptor returns false so
     * it does not block that. It drops below the layer button, shifted 136 dp to the left.
     */
    private void showPopLayer(View parent) {
        View dataView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        final PopupWindow popupWindow = new PopupWindow(dataView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popupWindow, dataView);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 如果点击了popupwindow的外部，popupwindow也会消失
                return false;
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);
        popupWindow.showAsDropDown(parent, DensityUtil.dip2px(mContext, -136), 0);
    }

    /**
     * Marks the entry matching getCurMapType(): values 2, 1, 4, 6 and 7 select the five entries in
     * the order listed; any other value leaves all five unselected.
     */
    private void initLayerSwitch(PopupWindow popupWindow, View view) {
        RelativeLayout rl_vecmap = (RelativeLayout) view.findViewById(R.id.layerSwitch_vector);
        RelativeLayout rl_imgmap = (RelativeLayout) view.findViewById(R.id.layerSwitch_image);
        RelativeLayout rl_offline_imgmap = (RelativeLayout) view.findViewById(R.id.layerSwitch_offline_image);
        RelativeLayout rl_google = (RelativeLayout) view.findViewById(R.id.layerSwitch_google);
        RelativeLayout rl_google_street = (RelativeLayout) view.findViewById(R.id.layerSwitch_google_street);
        ImageView iv_showwp = (ImageView) view.findViewById(R.id.user_showwp_switch);
        if (((MainActivity) mContext).getCurMapType() == 2) {
            rl_vecmap.setSelected(true);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(false);
        } else if (((MainActivity) mContext).getCurMapType() == 1) {
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(true);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(false);
        } else if (((MainActivity) mContext).getCurMapType() == 4) {
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(true);
            rl_google.setSelected(false);
            rl_google_street.setSelected(false);
        } else if (((MainActivity) mContext).getCurMapType() == 6) {
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(true);
            rl_google_street.setSelected(false);
        } else if (((MainActivity) mContext).getCurMapType() == 7) {
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(true);
        }
        // The refresh flag is read before the selections change and is true when rl_google or
        // rl_google_street was active. Leaving that pair for any of the first three entries
        // redraws the overlays, entering it from outside redraws too, and moves within a group do
        // not. Example: vector to rl_google gives refresh false, so that handler's !refresh
        // redraws; rl_google to rl_google_street gives no redraw.
        rl_vecmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //实时刷新
                boolean refresh = rl_google.isSelected() || rl_google_street.isSelected();
                rl_vecmap.setSelected(true);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);
                ((MainActivity) mContext).showOnlineMapVec();
                popupWindow.dismiss();
                if (refresh) addOverlays();
            }
        });
        rl_imgmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //实时刷新
                boolean refresh = rl_google.isSelected() || rl_google_street.isSelected();
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(true);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);
                ((MainActivity) mContext).showOnlineMapImg();
                popupWindow.dismiss();
                if (refresh) addOverlays();
            }
        });
        rl_offline_imgmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //实时刷新
                boolean refresh = rl_google.isSelected() || rl_google_street.isSelected();
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(true);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);
                ((MainActivity) mContext).showTdtOfflineMapImg();
                popupWindow.dismiss();
                if (refresh) addOverlays();
            }
        });
        // Uses the inverse test of the first three handlers: redraw only when coming from outside
        // the rl_google/rl_google_street pair.
        rl_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //实时刷新
                boolean refresh = rl_google.isSelected() || rl_google_street.isSelected();
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(true);
                rl_google_street.setSelected(false);
                ((MainActivity) mContext).showGoogleMapImg();
                popupWindow.dismiss();
                if (!refresh) addOverlays();
            }
        });
        rl_google_street.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //实时刷新
                boolean refresh = rl_google.isSelected() || rl_google_street.isSelected();
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(true);
                ((MainActivity) mContext).showGoogleMapStreet();
                popupWindow.dismiss();
                if (!refresh) addOverlays();
            }
        });
    }

    /**
     * Wires the anonymous listeners. The right title button, set up in initUI with the list icon,
     * calls backBtnClick exactly like the back arrow.
     */
    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        view_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        // Searching switches back to the all tab before loading, so the keyword is applied across
        // every state instead of only uncollected records.
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_all.setSelected(true);
                view_wdc.setSelected(false);
                searchByName();
            }
        });
        // Clearing the box reloads with an empty keyword and keeps whichever tab is selected.
        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                searchByName();
            }
        });
        view_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_all.setSelected(true);
                view_wdc.setSelected(false);
                getTaskData();
                addOverlays();
            }
        });
        // Choosing uncollected also empties the keyword. The selection is set before getTaskData
        // because that method reads view_wdc.isSelected() to add the state filter.
        view_wdc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_all.setSelected(false);
                view_wdc.setSelected(true);
                et_searchkey.setText("");
                getTaskData();
                addOverlays();
            }
        });
        iv_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopLayer(v);
            }
        });
        // Builds an unsaved prj and tb with fresh UUIDs for the current business and opens the
        // detail screen in its new-record mode after hiding this page. Each branch creates the prj
        // folder first and stamps prj and tb with the same millisecond time; business "1" has no
        // branch.
        view_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskPrj prj = null;
                Gallery gallery = null;
                if ("2".equals(mTaskBiz.getId())) {// 违建别墅
                    TaskWjbsPrj tmpPrj = new TaskWjbsPrj();
                    tmpPrj.setId(UUID.randomUUID().toString());
                    tmpPrj.setBizId("2");
                    prj = tmpPrj;
                    creatPrjDir(prj.getId());
                    long nowtimeholder = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(nowtimeholder));
                    prj.setUserid(mApp.getUserID());
                    // The number is the current prj count plus one, zero-padded to two digits
                    // below 10: count 4 gives "05", count 9 gives "10", count 123 gives "124". On
                    // -1 the error is shown and the prj gets no name or number, but the detail
                    // screen still opens.
                    int versionTmp = GalleryDbManager.getInstance(mContext.getApplicationContext()).getWjbsPrjSize(strErr);
                    if (versionTmp == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, "getWjbsPrjSize获取违建别墅项目数目出错：" + String.valueOf(strErr));
                    } else {
                        String prjorVersion = "";
                        if (versionTmp < 9) {
                            prjorVersion = "0" + (versionTmp + 1);
                        } else {
                            prjorVersion = "" + (versionTmp + 1);
                        }
                        prj.setPrjName(prjorVersion + "号");
                        prj.setPrjNum(prjorVersion);
                    }
                    TaskWjbsTb tmpTb = new TaskWjbsTb();
                    tmpTb.setId(UUID.randomUUID().toString());
                    tmpTb.setPrjid(prj.getId());
                    tmpTb.setBizid("2");
                    tmpTb.setCreatTime(String.valueOf(nowtimeholder));
                    tmpTb.setMyCreate(true);
                    gallery = tmpTb;
                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(tmpPrj, tmpTb, true, false,false,null,null,null,null,null,false);
                } else if ("3".equals(mTaskBiz.getId())) {// 日常巡查
                    TaskXcJgPrj tmpPrj = new TaskXcJgPrj();
                    tmpPrj.setId(UUID.randomUUID().toString());
                    tmpPrj.setBizId("3");
                    tmpPrj.setUserid(mApp.getUserID());
                    prj = tmpPrj;
                    creatPrjDir(prj.getId());
                    long nowtimeholder = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(nowtimeholder));
                    // Same numbering rule as the "2" branch, counted over this business's prjs; a
                    // -1 count again leaves the prj unnamed and the screen still opens.
                    int versionTmp = GalleryDbManager.getInstance(mContext.getApplicationContext()).getRcxcPrjSize(strErr);
                    if (versionTmp == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, "获取日常巡查项目数目出错：" + String.valueOf(strErr));
                    } else {
                        String prjorVersion = "";
                        if (versionTmp < 9) {
                            prjorVersion = "0" + (versionTmp + 1);
                        } else {
                            prjorVersion = "" + (versionTmp + 1);
                        }
                        prj.setPrjName(prjorVersion + "号");
                        prj.setPrjNum(prjorVersion);
                    }
                    TaskXcJgTb tmpTb = new TaskXcJgTb();
                    tmpTb.setId(UUID.randomUUID().toString());
                    tmpTb.setPrjid(prj.getId());
                    tmpTb.setBizid("3");
                    tmpTb.setCreatTime(String.valueOf(nowtimeholder));
                    tmpTb.setMyCreate(true);
                    gallery = tmpTb;
                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(tmpPrj, tmpTb, true, false,false,null,null,null,null,null,false);
                } else if ("4".equals(mTaskBiz.getId())) {// 项目监管
                    TaskXcJgPrj tmpPrj = new TaskXcJgPrj();
                    tmpPrj.setId(UUID.randomUUID().toString());
                    tmpPrj.setBizId("4");
                    tmpPrj.setUserid(mApp.getUserID());
                    prj = tmpPrj;
                    creatPrjDir(prj.getId());
                    long nowtimeholder = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(nowtimeholder));
                    // Same numbering rule again, counted over this business's own prjs.
                    int versionTmp = GalleryDbManager.getInstance(mContext.getApplicationContext()).getXmjgPrjSize(strErr);
                    if (versionTmp == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, "获取项目监管项目数目出错：" + String.valueOf(strErr));
                    } else {
                        String prjorVersion = "";
                        if (versionTmp < 9) {
                            prjorVersion = "0" + (versionTmp + 1);
                        } else {
                            prjorVersion = "" + (versionTmp + 1);
                        }
                        prj.setPrjName(prjorVersion + "号");
                        prj.setPrjNum(prjorVersion);
                    }
                    TaskXcJgTb tmpTb = new TaskXcJgTb();
                    tmpTb.setId(UUID.randomUUID().toString());
                    tmpTb.setPrjid(prj.getId());
                    tmpTb.setBizid("4");
                    tmpTb.setCreatTime(String.valueOf(nowtimeholder));
                    tmpTb.setMyCreate(true);
                    gallery = tmpTb;
                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(tmpPrj, tmpTb, true, false,false,null,null,null,null,null,false);
                } else if ("5".equals(mTaskBiz.getId())) {// 信访举报
                    TaskXfjbPrj tmpPrj = new TaskXfjbPrj();
                    tmpPrj.setId(UUID.randomUUID().toString());
                    tmpPrj.setBizId("5");
                    prj = tmpPrj;
                    creatPrjDir(prj.getId());
                    long nowtimeholder = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(nowtimeholder));
                    prj.setUserid(mApp.getUserID());
                    tmpPrj.setMyCreate(true);
                    TaskXfjbTb tmpTb = new TaskXfjbTb();
                    tmpTb.setId(UUID.randomUUID().toString());
                    tmpTb.setPrjid(prj.getId());
                    tmpTb.setBizid("5");
                    tmpTb.setCreatTime(String.valueOf(nowtimeholder));
                    tmpTb.setMyCreate(true);
                    tmpTb.setUserid(mApp.getUserID());
                    gallery = tmpTb;
                    // Business "5" needs a current location: without one only a toast appears and
                    // nothing opens. E6 values are divided by 1e6 to give degrees, e.g. 116397000
                    // becomes 116.397.
                    GeoPoint gpPoint = mApp.getMyLocationOverlay().getMyLocation();
                    if (gpPoint == null) {
                        ToastUtil.showMsgInCenterLong(mContext, "未获取到当前位置");
                    } else {
                        final double dLon = gpPoint.getLongitudeE6() / 1e6;
                        final double dLat = gpPoint.getLatitudeE6() / 1e6;
                        // One ProgressDialog is created lazily and reused across clicks; it cannot
                        // be cancelled, so the page waits for the name lookup to finish or fail.
                        if (mProgress == null) mProgress = new ProgressDialog(mContext);
                        mProgress.setCancelable(false);
                        mProgress.setCanceledOnTouchOutside(false);
                        mProgress.setMessage("请稍后...");
                        mProgress.show();
                        // The lookup result reaches the first consumer, which dismisses the
                        // dialog, appends the numbered suffix and opens the screen; a failed
                        // lookup reaches the second consumer as a Throwable carrying strErr's
                        // text, shown as a short toast.
                        Disposable taskDisposable = Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(ObservableEmitter<String> e) throws Exception {
                                StringBuffer sbStr = new StringBuffer();
                                if (GalleryDbManager.getInstance(mContext).getGalleryName(mApp, dLon, dLat, sbStr,
                                        strErr)) {
                                    e.onNext(sbStr.toString());
                                    e.onComplete();
                                } else {
                                    // An error is only emitted while the subscription is still
                                    // attached; after destroyLayout disposes it, a failure is
                                    // dropped.
                                    if (!e.isDisposed()) e.onError(new Throwable("获取默认名称失败！" + strErr.toString()));
                                }
                            }
                        }).compose(RxJavaUtil.<String>transformerToMain())
                                .subscribe(new Consumer<String>() {
                                    @Override
                                    public void accept(String sName) throws Exception {
                                        if (mProgress != null && mProgress.isShowing()) mProgress.dismiss();
                                        int versionTmp = GalleryDbManager.getInstance(mContext.getApplicationContext())
                                                .getXfjbPrjSize(strErr);
                                        if (versionTmp == -1) {
                                            ToastUtil.showMsgInCenterLong(mContext,
                                                    "获取信访举报项目数目出错：" + String.valueOf(strErr));
                                        } else {
                                            String prjorVersion = "";
                                            if (versionTmp < 9) {
                                                prjorVersion = "0" + (versionTmp + 1);
                                            } else {
                                                prjorVersion = "" + (versionTmp + 1);
                                            }
                                            // The name is the looked-up text plus the padded
                                            // number and "号"; with 11 existing prjs the suffix is
                                            // "12号". A -1 count here shows the error and opens
                                            // nothing, unlike the other businesses.
                                            sName = sName + prjorVersion + "号";
                                            tmpPrj.setPrjName(sName);
                                            hiddenLayout();
                                            mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(tmpPrj, tmpTb, true,
                                                    false,false,null,null,null,null,null,false);
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        if (mProgress != null && mProgress.isShowing()) mProgress.dismiss();
                                        Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                });
                        // Added to the container so destroyLayout can dispose a lookup still in
                        // flight.
                        compositeDisposable.add(taskDisposable);
                    }
                } else if ("6".equals(mTaskBiz.getId())) {// 定界点
                    TaskDczfPrj tmpPrj = new TaskDczfPrj();
                    tmpPrj.setId(UUID.randomUUID().toString());
                    tmpPrj.setBizId("6");
                    tmpPrj.setUserid(mApp.getUserID());
                    prj = tmpPrj;
                    // Source type 1 and a level derived from the roleids string stored under the
                    // "user" preferences, with an empty string when absent. Business "6" gets no
                    // number or name here.
                    tmpPrj.setSourceType(1);
                    tmpPrj.setLevel(DczfLevelDef.getFromRoleIds(
                            (String) SharedPrefrencesUtil.getData(mContext, "user", "roleids", "")));
                    creatPrjDir(prj.getId());
                    long nowtimeholder = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(nowtimeholder));

                    TaskDczfTb tmpTb = new TaskDczfTb();
                    tmpTb.setId(UUID.randomUUID().toString());
                    tmpTb.setPrjid(prj.getId());
                    tmpTb.setBizid("6");
                    tmpTb.setCreatTime(String.valueOf(nowtimeholder));
                    tmpTb.setMyCreate(true);
                    tmpTb.setUserid(mApp.getUserID());
                    gallery = tmpTb;
                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(tmpPrj, tmpTb, true, false,false,null,null,null,null,null,false);
                } else if ("-7".equals(mTaskBiz.getId())) {// 历史供地
                    TaskLzgdPrj tmpPrj = new TaskLzgdPrj();
                    tmpPrj.setId(UUID.randomUUID().toString());
                    tmpPrj.setBizId("-7");
                    tmpPrj.setType("FW");
                    tmpPrj.setMpjg(1);
                    tmpPrj.setSffz(2);
                    tmpPrj.setYhlevel(LzgdLevelDef.getFromRoleIds(
                            (String) SharedPrefrencesUtil.getData(mContext, "user", "roleids", "")));
                    tmpPrj.setYhxzqdm((String) SharedPrefrencesUtil.getData(mContext,
                            "user", "provinces", ""));
                    prj = tmpPrj;
                    creatPrjDir(prj.getId());
                    long nowtimeholder = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(nowtimeholder));
                    int versionTmp = 0;
                    tmpPrj.setIsmycreate(true);
                    prj.setState(0);
                    // tbbh is "FW" plus the count plus one as four digits, e.g. 41 existing gives
                    // "FW0042"; on -1 tbbh stays unset and the screen still opens.
                    versionTmp = GalleryDbManager.getInstance(mContext.getApplicationContext()).getLzgdPrjSize(strErr);
                    if (versionTmp != -1) {
                        tmpPrj.setTbbh("FW" + String.format(Locale.getDefault(),
                                "%04d", (versionTmp + 1)));
                    }
                    //生成1条图斑，同样的id
                    TaskLzgdTb tb = new TaskLzgdTb();
                    // The single tb takes the prj's own id and is flagged main; getTaskData and
                    // showTaskTbDetail fetch the main tb per prj for this business.
                    tb.setId(prj.getId());
                    tb.setPrjid(prj.getId());
                    tb.setBizid("-7");
                    tb.setCreatTime(String.valueOf(nowtimeholder));
                    tb.setIsmain(true);
                    tb.setMyCreate(true);
                    tb.setJszt_syzt_sfyz(true);
                    tb.setSyzt_bccm(true);
                    tb.setJszt_sfbccm(true);
                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(tmpPrj, tb, true, false,false,null,null,null,null,null,false);
                } else if ("7".equals(mTaskBiz.getId())) {// 集房梳理
                    TaskJflzPrj tmpPrj = new TaskJflzPrj();
                    tmpPrj.setId(UUID.randomUUID().toString());
                    // sjbh is a second random UUID copied onto the tb below, so prj and tb share
                    // both id and sjbh; tbbh follows the same "FW" plus four digits rule, counted
                    // with getJflzFwSize.
                    tmpPrj.setSjbh(UUID.randomUUID().toString());
                    tmpPrj.setBizId("7");
                    tmpPrj.setType("FW");
                    tmpPrj.setMpjg(1);
                    tmpPrj.setSffz(2);
                    prj = tmpPrj;
                    creatPrjDir(prj.getId());
                    long nowtimeholder = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(nowtimeholder));
                    int versionTmp = 0;
                    tmpPrj.setIsmycreate(true);
                    prj.setState(0);
                    versionTmp = GalleryDbManager.getInstance(mContext.getApplicationContext()).getJflzFwSize(strErr);
                    if (versionTmp != -1) {
                        tmpPrj.setTbbh("FW" + String.format(Locale.getDefault(),
                                "%04d", (versionTmp + 1)));
                    }
                    //生成1条图斑，同样的id
                    TaskJflzFw tb = new TaskJflzFw();
                    tb.setId(prj.getId());
                    tb.setSjbh(tmpPrj.getSjbh());
                    tb.setPrjid(prj.getId());
                    tb.setBizid("7");
                    tb.setCreatTime(String.valueOf(nowtimeholder));
                    tb.setIsmain(true);
                    tb.setMyCreate(true);
                    tb.setJszt_sfbccm(1);
                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(tmpPrj, tb, true, false,false,null,null,null,null,null,false);
                } else {
                    // Any other business id leaves the page as it is.
                    return;
                }
            }
        });
        view_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 14 both as the request code and as the request_code extra, together with
                // the current business id.
                Intent intent = new Intent(mContext, TaskUploadActivity.class);
                intent.putExtra("request_code", 14);
                intent.putExtra("bizId", mTaskBiz.getId());
                ((MainActivity) mContext).startActivityForResult(intent, 14);
            }
        });
        view_dczf_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_dczf_all.setSelected(true);
                view_dczf_xf.setSelected(false);
                view_dczf_my.setSelected(false);
                // 全部 removes the 我的 and 内业web端下发 markers. For "7" it also swaps 房屋 for 图斑, because 图斑 and 房屋 are
                // the two views there.
                if(mFilterBean!=null&&mFilterBean.getFilters()!=null&&mFilterBean.getFilters().contains("我的")){
                    mFilterBean.getFilters().remove("我的");
                }
                if(mFilterBean!=null&&mFilterBean.getFilters()!=null){
                    mFilterBean.getFilters().remove("内业web端下发");
                }
                if ("7".equals(mTaskBiz.getId())){
                    if(mFilterBean!=null&&mFilterBean.getFilters()!=null&&mFilterBean.getFilters().contains("房屋")){
                        mFilterBean.getFilters().remove("房屋");
                        mFilterBean.getFilters().add("图斑");
                    }
                }
                initDatas();
            }
        });
        // Ensures "内业web端下发" is in the list, creating the bean or the list when missing. "我的" is
        // dropped only when "内业web端下发" was newly added: ["我的"] becomes ["内业web端下发"], while a list
        // already holding both is left as it is.
        view_dczf_xf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_dczf_xf.setSelected(true);
                view_dczf_my.setSelected(false);
                view_dczf_all.setSelected(false);
                if(mFilterBean==null){
                    mFilterBean = new FilterBean();
                    List<String> listFilterName=new ArrayList<>();
                    listFilterName.add("内业web端下发");
                    mFilterBean.setFilters(listFilterName);
                }else{
                    if(CollectionUtil.isEmpty(mFilterBean.getFilters())){
                        List<String> listFilterName=new ArrayList<>();
                        listFilterName.add("内业web端下发");
                        mFilterBean.setFilters(listFilterName);
                    }else{
                        if(!mFilterBean.getFilters().contains("内业web端下发")){
                            mFilterBean.getFilters().add("内业web端下发");
                            if(mFilterBean.getFilters().contains("我的")){
                                mFilterBean.getFilters().remove("我的");
                            }
                        }

                    }
                }

                initDatas();
            }
        });
        // For "7" this tab is the 房屋 view, otherwise the 我的 view. Adding the name removes
        // "内业web端下发" and "图斑", so for "7" ["图斑"] becomes ["房屋"]; if the name is already present
        // the list is left alone.
        view_dczf_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_dczf_my.setSelected(true);
                view_dczf_xf.setSelected(false);
                view_dczf_all.setSelected(false);
                String filterName="";
                if ("7".equals(mTaskBiz.getId())){
                    filterName="房屋";
                }else{
                    filterName="我的";
                }
                if(mFilterBean==null){
                    mFilterBean = new FilterBean();
                    List<String> listFilterName=new ArrayList<>();
                    listFilterName.add(filterName);
                    mFilterBean.setFilters(listFilterName);
                }else{
                    if(CollectionUtil.isEmpty(mFilterBean.getFilters())){
                        List<String> listFilterName=new ArrayList<>();
                        listFilterName.add(filterName);
                        mFilterBean.setFilters(listFilterName);
                    }else{
                        if(!mFilterBean.getFilters().contains(filterName)){
                            mFilterBean.getFilters().add(filterName);
                            if(mFilterBean.getFilters().contains("内业web端下发")){
                                mFilterBean.getFilters().remove("内业web端下发");
                            }
                            if(mFilterBean.getFilters().contains("图斑")){
                                mFilterBean.getFilters().remove("图斑");
                            }
                        }
                    }
                }
                initDatas();
            }
        });
        // Opens only while the panel is hidden and a filter bean exists. For business "6" every
        // chip is first cleared, then selected when its trimmed text equals one of the current
        // filters, so the panel shows what is applied; ly_filter_dczf is made visible only for
        // "6".
        task_tb_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterFrame.getVisibility() == View.GONE&&mFilterBean!=null) {
                    for(View view:dczfFilterViews){
                        view.setSelected(false);
                    }
                    //赋值给条件
                    List<String> filters = mFilterBean.getFilters();
                    if (filters != null && filters.size() > 0) {
                        for (String filter : filters) {
                            if(mTaskBiz.getId().equals("6")){
                                for(View view:dczfFilterViews){
                                    if(filter.equals(((TextView)view).getText().toString().trim())){
                                        view.setSelected(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    filterFrame.setVisibility(View.VISIBLE);
                    if(mTaskBiz.getId().equals("6")){
                        ly_filter_dczf.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        iv_locate_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLocation();
            }
        });
    }

    /**
     * 刷新筛选按钮
     */
    private void refreshFilterView() {
        //筛选
        if (mFilterBean.getFilters() != null && mFilterBean.getFilters().size() > 0
                && !(mFilterBean.getFilters().size() == 1 && mFilterBean.getFilters().contains("我的"))) {
            // Highlighted only when some filter beyond a lone "我的" is set: ["我的"] keeps 筛选, ["我的",
            // "未调查"] shows 有筛选. mFilterBean must be non-null when this runs.
            tv_filter.setText("有筛选");
            tv_filter.setTextColor(android.graphics.Color.parseColor("#DD590F"));
        } else {
            tv_filter.setText("筛选");
            tv_filter.setTextColor(android.graphics.Color.parseColor("#333333"));
        }
    }

    /**
     * Business "1" takes its counts from mTaskPrj via setTbNumToPrj; every other business fills
     * them into mTaskBiz via getTbNumFromDb. A failed count is only logged, and whatever values
     * the bean holds are still shown.
     */
    private void refreshNum() {
        if (!"1".equals(mTaskBiz.getId())) {
            if (!GalleryDbManager.getInstance(mContext).getTbNumFromDb(mTaskBiz, strErr)) {
                Log.e("haha", "refreshNum: " + strErr);
            }
            tv_all_num.setText("全部(" + mTaskBiz.getNumAll() + ")");
            tv_wdc_num.setText("未调查(" + mTaskBiz.getNumWdc() + ")");
            // "-7" reuses the all and my buttons for its totals; "7" relabels them as 图斑 and 房屋
            // counts, each queried separately. For "6" these labels are set later in getTaskData.
            if ("-7".equals(mTaskBiz.getId())){
                tv_dczf_num_all.setText("全部(" + mTaskBiz.getNumAll() + ")");
                tv_dczf_num_my.setText("我的(" + mTaskBiz.getNumMyTask() + ")");
            }else if ("7".equals(mTaskBiz.getId())){
                tv_dczf_num_all.setText("图斑(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).
                        getJflzTbNumFromDb(mTaskBiz, "图斑", strErr) + ")");
                tv_dczf_num_my.setText("房屋(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).
                        getJflzTbNumFromDb(mTaskBiz, "房屋", strErr) + ")");
            }
        } else {
            if (!GalleryDbManager.getInstance(mContext).setTbNumToPrj(mTaskPrj, strErr)) {
                Log.e("haha", "refreshNum: " + strErr);
            }
            tv_all_num.setText("全部(" + mTaskPrj.getTbNum() + ")");
            tv_wdc_num.setText("未调查(" + mTaskPrj.getTbNumWdc() + ")");
        }
    }

    /**
     * Order matters: counts first, then getTaskData fills the lists that addOverlays draws. The
     * guard makes a call after destroyLayout, which nulls both fields, do nothing.
     */
    private void initDatas() {
        if (mTaskBiz == null && mTaskPrj == null) return;
        refreshNum();
        getTaskData();
        addOverlays();
    }

    /**
     * Clears all three sources on the calling thread, then draws on a worker via runOnSubThreadC,
     * using the "7" list or galleries. An exception is caught there and shown as a toast on the UI
     * thread, so one bad record stops the rest of the draw without crashing the app.
     */
    private void addOverlays() {
        m_vdsPolygon.clear();
        m_vdsText.clear();
        m_vdsLine.clear();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                try {
                    if ("7".equals(mTaskBiz.getId())) {
                        initOverLayByJflzBeans();
                    } else {
                        initOverLayByGalleries();
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsgInCenterLong(mContext,
                                    "图层加载失败：" + e.getMessage());
                        }
                    });
                }
            }
        });
    }

    /**
     * For each gallery: load its prj from the database, add its polygons, then compute the centre,
     * shift it to GCJ02 when needed, store it on the gallery and add a label that reads that
     * stored point. Afterwards the camera moves to the first gallery that has a centre, over 0.5.
     */
    private void initOverLayByGalleries() {
        GeoPoint geoPointHolder = null;
        if (galleries != null) {
            for (int i = 0; i < galleries.size(); i++) {
                Gallery taskTb = galleries.get(i);
                // One database lookup per gallery, made on the worker thread; a missing prj gives
                // null, which addPolygonByGallery and addTextOverlay both handle.
                TaskPrj taskPrj = GalleryDbManager.getInstance(mContext).getTaskPrjFromDbByPrjId(taskTb.getBizid(),
                        taskTb.getPrjid(), strErr);
                addPolygonByGallery(taskPrj, taskTb, m_vdsPolygon);
                GeoPoint centerPoint = MapUtil.getCenterPoint(taskTb);
                if (centerPoint != null) {
                    if (mApp.is_gcj02) centerPoint = GCJ02Util.gps84ToGcj02Geo(centerPoint);
                    taskTb.setTaskCenterPoint(centerPoint);
                    addTextOverlay(taskPrj, taskTb, m_vdsText);
                }
                // Assigned on every pass while still null, so the first non-null centre wins:
                // centres null, P, Q give P.
                if (geoPointHolder == null) geoPointHolder = centerPoint;
            }
        }
        if (geoPointHolder != null) {
            Projection mapProj =
                    ((MainActivity) mContext).getMapView().getOptions().getBaseProjection();
            ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(mapProj, geoPointHolder), 0.5f);
        }
    }


    /**
     * Adds one name label for a gallery at the centre stored by initOverLayByGalleries, so
     * setTaskCenterPoint must run first; text is smaller on screens above 350 dpi.
     */
    private void addTextOverlay(TaskPrj prj, Gallery gallery, LocalVectorDataSource vectorDataSource) {
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setStrokeColor(new Color(0xff01fdfd));
        textStyleBuilder.setColor(new Color(0xff01fdfd));
        if (MainActivity.DensityDpi > 350) {
            textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
            textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.2f));
        } else {
            textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 10));
            textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.6f));
        }
        // The placeholder text given to the constructor is replaced by setText below before the
        // element is added.
        Text nameText = new Text(PubDef.getPosOnMapFromGeoPoint(mProj, gallery.getTaskCenterPoint()),
                textStyleBuilder.buildStyle(), "hh_yk");
        nameText.autoNotifyElementChanged(false);
        String name = null;
        // Label choice: the gallery's tbbh when there is no prj or biz id; the code for "5"; the
        // prj name or else its address for "6"; the prj tbbh for "-7"; the prj name otherwise. An
        // empty label is not added.
        if (prj == null || prj.getBizId() == null) {
            name = gallery.getTbbh();
        } else if ("5".equals(prj.getBizId())) {
            name = ((TaskXfjbPrj) prj).getCode();
        } else if ("6".equals(prj.getBizId())) {
            name = ((TaskDczfPrj) prj).getPrjName();
            if(TextUtils.isEmpty(name)){
                name= ((TaskDczfPrj) prj).getAddress();
            }
            name= StringUtil.getString(name,"");
        } else if ("-7".equals(prj.getBizId())) {
            name = ((TaskLzgdPrj) prj).getTbbh();
        } else {
            name = prj.getPrjName();
        }
        nameText.setText(name);
        if (!TextUtils.isEmpty(nameText.getText())) vectorDataSource.add(nameText);
    }

    /**
     * Labels a "7" record with its tb's tbbh for type 2, otherwise its prj's tbbh; the point is
     * already in display coordinates, converted by the caller.
     */
    private void addTextOverlay(TaskJflzBean bean, GeoPoint point, LocalVectorDataSource vectorDataSource) {
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setStrokeColor(new Color(0xff01fdfd));
        textStyleBuilder.setColor(new Color(0xff01fdfd));
        if (MainActivity.DensityDpi > 350) {
            textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
            textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.2f));
        } else {
            textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 10));
            textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.6f));
        }
        Text nameText = new Text(PubDef.getPosOnMapFromGeoPoint(mProj, point), textStyleBuilder.buildStyle(), "hh_yk");
        nameText.autoNotifyElementChanged(false);
        String code = bean.getType() == 2 ? bean.getTb().getTbbh() : bean.getPrj().getTbbh();
        nameText.setText(code);
        if (!TextUtils.isEmpty(nameText.getText())) vectorDataSource.add(nameText);
    }

    /**
     * Draws one tb's shape and tags every resulting polygon with GRALLER_KEY JSON that the polygon
     * listener reads back. When prj is null the JSON has no biz id, which showTaskTbDetail treats
     * as a business "1" tb looked up by gallery id.
     */
    private void addPolygonByGallery(TaskPrj prj, Gallery tb, LocalVectorDataSource vectorDataSource) {
        List<Polygon> listPolygon = null;
        int color = 0xffff0000;
        if (prj instanceof TaskLzgdPrj) {
            TaskLzgdPrj lzgdPrj = (TaskLzgdPrj) prj;
            //房屋用浅灰色，其它用黄色
            if ("FW".equals(lzgdPrj.getType())) {
                color = 0xffe4e4e4;
            } else {
                color = 0xffffff00;
            }
        }
        String shapestr = null;
        // shapeG 已是GCJ02坐标，无需再转换
        boolean isShapeG = false;
        // Shape choice: in GCJ02 mode shapeG first, then shape1, then shape; otherwise shape1,
        // then shape. A null tb leaves shapestr null and returns at the next check, which also
        // keeps tb.getId() below from being reached with null.
        if (tb != null) {
            if (mApp.is_gcj02) {
                if (!TextUtils.isEmpty(tb.getShapeG())) {
                    shapestr = tb.getShapeG();
                    isShapeG = true;
                } else if (tb.getShape1() != null && !tb.getShape1().equals("")) {
                    shapestr = tb.getShape1();
                } else {
                    shapestr = tb.getShape();
                }
            } else {
                if (tb.getShape1() != null && !tb.getShape1().equals("")) {
                    shapestr = tb.getShape1();
                } else {
                    shapestr = tb.getShape();
                }
            }
        }
        if (shapestr == null || shapestr.equals("")) return;
        // WKT is converted to WKB and parsed with JTS; input that fails to parse silently draws
        // nothing for this tb.
        byte[] array = GeometryUtil.getWkbFromWkt(shapestr);
        WKBReader reader = new WKBReader();
        Geometry geom = null;
        try {
            geom = reader.read(array);
        } catch (Exception e) {
            return;
        }
        // Only input not already in GCJ02 goes through the converting builder; the builder returns
        // a list, and every polygon in it gets the same tag.
        if (mApp.is_gcj02 && !isShapeG) {
            listPolygon = MapUtil.getGcj02PolygonListFromGeom(mProj, geom, null,
                    0xff0000, color);
        } else {
            listPolygon = MapUtil.getPolygonListFromGeom(mProj, geom, null,
                    0xff0000, color);
        }
        if (listPolygon != null && listPolygon.size() > 0) {
            for (Polygon p : listPolygon) {
                vectorDataSource.add(p);
                LayerTaskUtil.TaskLayerJsonBean jsonBean = new LayerTaskUtil.TaskLayerJsonBean();
                if (prj != null) {
                    jsonBean.setBizId(prj.getBizId());
                    jsonBean.setPrjId(prj.getId());
                }
                jsonBean.setGalleryId(tb.getId());
                String str = JSON.toJSONString(jsonBean);
                p.setMetaDataElement("GRALLER_KEY", new Variant(str));
            }
        }
    }

    /**
     * 状态不为1时显示为红色，否则为橙色
     *
     * @param bean
     * @param vectorDataSource
     */
    private void addPolygonByGallery(TaskJflzBean bean, LocalVectorDataSource vectorDataSource) {
        // Type 2 draws the tb shape, preferring shapeG in GCJ02 mode, and colours by the tb's task
        // state; other types draw the prj shape, converted in GCJ02 mode, and colour by the prj's
        // state. The JSON also carries the record type.
        List<Polygon> listPolygon = null;
        String shapeg = null;
        // shapeG 已是GCJ02坐标，无需再转换
        boolean isShapeG = false;
        int type = bean.getType();
        int color = 0xffffcc33;
        if (type == 2) {
            if (bean.getTb().getTaskState() != 1) {
                color = 0xffff0000;
            }
            if (mApp.is_gcj02 && !TextUtils.isEmpty(bean.getTb().getShapeG())) {
                shapeg = bean.getTb().getShapeG();
                isShapeG = true;
            } else {
                shapeg = bean.getTb().getShape();
            }
        } else {
            if (bean.getPrj().getState() != 1) {
                color = 0xffff0000;
            }
            shapeg = bean.getPrj().getShape();
        }
        if (shapeg == null || shapeg.equals("")) return;
        byte[] array = GeometryUtil.getWkbFromWkt(shapeg);
        WKBReader reader = new WKBReader();
        Geometry geom = null;
        try {
            geom = reader.read(array);
        } catch (Exception e) {
            return;
        }
        if (mApp.is_gcj02 && !isShapeG) {
            listPolygon = MapUtil.getGcj02PolygonListFromGeom(mProj, geom, null,
                    0xff0000, color);
        } else {
            listPolygon = MapUtil.getPolygonListFromGeom(mProj, geom, null,
                    0xff0000, color);
        }
        if (listPolygon != null && listPolygon.size() > 0) {
            for (Polygon p : listPolygon) {
                vectorDataSource.add(p);
                LayerTaskUtil.TaskLayerJsonBean jsonBean = new LayerTaskUtil.TaskLayerJsonBean();
                jsonBean.setBizId(bean.getPrj().getBizId());
                jsonBean.setPrjId(bean.getPrj().getId());
                jsonBean.setGalleryId(bean.getTb().getId());
                jsonBean.setType(bean.getType());
                String str = JSON.toJSONString(jsonBean);
                p.setMetaDataElement("GRALLER_KEY", new Variant(str));
            }
        }
    }

    /**
     * Switches on list size: below MAX_NUM (200) each record gets its polygon and a label, at 200
     * or more only a short line at its centre; 199 records draw polygons, 200 draw lines. Centres
     * come from the raw shape and are shifted to GCJ02 when needed.
     */
    private synchronized void initOverLayByJflzBeans() {
        if (taskJflzBeans != null) {
            for (int i = 0; i < taskJflzBeans.size(); i++) {
                TaskJflzBean taskJflzBean = taskJflzBeans.get(i);
                GeoPoint cen = MapUtil.getCenterPoint(taskJflzBean.getType() == 2
                        ? taskJflzBean.getTb().getShape() : taskJflzBean.getPrj().getShape());
                // The centre is converted here once, so addTextOverlay and addLineOverlay both
                // receive display coordinates.
                if (cen != null && mApp.is_gcj02) cen = GCJ02Util.gps84ToGcj02Geo(cen);
                if (taskJflzBeans.size() < MAX_NUM) {
                    //多边形
                    addPolygonByGallery(taskJflzBean, m_vdsPolygon);
                    //文本标签
                    if(cen != null)addTextOverlay(taskJflzBean, cen, m_vdsText);
                } else {
                    //线，起点重心，终点重心+400
                    if (cen != null) addLineOverlay(cen, m_vdsLine);
                }
            }
        }
    }

    /**
     * Two-point line from the centre eastward by 400 in E6 units, i.e. 0.0004 degrees of
     * longitude, drawn 6 wide as a marker: longitude E6 116397000 ends at 116397400, latitude
     * unchanged.
     */
    private void addLineOverlay(GeoPoint bbPoint, LocalVectorDataSource lineVectorDataSource){
        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        geoPoints.add(bbPoint);
        GeoPoint lineEnd = new GeoPoint(bbPoint.getLatitudeE6(), bbPoint.getLongitudeE6() + 400);
        geoPoints.add(lineEnd);
        MapPosVector posVector = new MapPosVector();
        for (int i = 0; i < geoPoints.size(); i++) {
            posVector.add(PubDef.getPosOnMapFromGeoPoint(mProj, geoPoints.get(i)));
        }
        //添加标志物
        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(6);
        Color lineColor = new Color(0xFFFF0000);
        lineStyleBuilder.setColor(lineColor);
        Line line = new Line(posVector, lineStyleBuilder.buildStyle());
        line.autoNotifyElementChanged(false);
        lineVectorDataSource.add(line);
    }

    /**
     * Loads the records for the current business and tab into galleries, or taskJflzBeans for "7".
     * A failed prj query shows strErr and returns before clearing, so the previous data stays
     * drawn. mFilterBean must be non-null, which setData ensures.
     */
    private void getTaskData() {
        int xccount;
        currentTaskState = null;
        // xccount mirrors the stateList codes, 0 for uncollected and 9 for all, and is passed to
        // each per-prj tb query. The uncollected tab also adds "未调查" to the filters.
        if (view_wdc.isSelected()) {
            currentTaskState = this.stateList.get(1);
            if (mFilterBean.getFilters() == null) {
                List<String> filters = new ArrayList<String>();
                filters.add("未调查");
                mFilterBean.setFilters(filters);
            } else if (!mFilterBean.getFilters().contains("未调查")) {
                mFilterBean.getFilters().add("未调查");
            }
            xccount = 0;
        } else {
            // Leaving the uncollected tab removes "未调查" for every business except "6", where the
            // string stays in the list.
            if (!"6".equals(mTaskBiz.getId()) && mFilterBean.getFilters() != null) {
                mFilterBean.getFilters().remove("未调查");
            }
            xccount = 9;
        }
        // Business "1" reads tbs of mTaskPrj directly, newest first, filtered by the state object
        // rather than xccount.
        if ("1".equals(mTaskBiz.getId())) {// 已认为图斑
            if (GalleryDbManager.getInstance(mContext).getYbrwTbsFromDb(mTaskPrj.getId(), SortType.Desc,
                    currentTaskState, et_searchkey.getText().toString().trim(), -1, galleries, strErr) == -1) {
                Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                return;
            }
        } else if ("2".equals(mTaskBiz.getId())) {// 违建别墅
            // Pattern shared by "2" to "6": filtered, keyword-matched prjs first, then each prj's
            // tbs converted by TransUtil and appended to galleries. A prj whose tb query fails is
            // skipped without a message.
            List<TaskWjbsPrj> tempprj = new ArrayList<TaskWjbsPrj>();
            if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getWjbsPrjsFromDb(tempprj, mFilterBean,
                    et_searchkey.getText().toString().trim(), -1, strErr) == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }
            galleries.clear();
            List<TaskWjbsTb> tmpgalleries = new ArrayList<TaskWjbsTb>();
            List<TaskWjbsTb> tmptemp1 = new ArrayList<TaskWjbsTb>();
            Iterator<TaskWjbsPrj> iter1 = tempprj.iterator();
            while (iter1.hasNext()) {
                TaskPrj prj1 = iter1.next();
                if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getWjbsTbsFromDb(prj1.getId(),
                        xccount, tmpgalleries, strErr)) {
                    TransUtil.WjbsTbsToGrallerys(tmpgalleries, tmptemp1);
                    galleries.addAll(tmptemp1);
                }
            }
        } else if ("3".equals(mTaskBiz.getId())) {// 日常巡查
            List<TaskXcJgPrj> tempprj = new ArrayList<TaskXcJgPrj>();
            if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getRcxcPrjsFromDb(tempprj, mFilterBean,
                    et_searchkey.getText().toString().trim(), -1, strErr) == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }
            galleries.clear();
            List<TaskXcJgTb> tmpgalleries = new ArrayList<TaskXcJgTb>();
            List<TaskXcJgTb> tmptemp1 = new ArrayList<TaskXcJgTb>();
            Iterator<TaskXcJgPrj> iter1 = tempprj.iterator();
            while (iter1.hasNext()) {
                TaskPrj prj1 = iter1.next();
                if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getRcxcTbsFromDb(prj1.getId(),
                        xccount, tmpgalleries, strErr)) {
                    TransUtil.XcJgTbsToGrallerys(tmpgalleries, tmptemp1);
                    galleries.addAll(tmptemp1);
                }
            }
        } else if ("4".equals(mTaskBiz.getId())) {// 项目监管
            List<TaskXcJgPrj> tempprj = new ArrayList<TaskXcJgPrj>();
            if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getXmjgPrjsFromDb(tempprj, mFilterBean,
                    et_searchkey.getText().toString().trim(), -1, strErr) == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }
            galleries.clear();
            List<TaskXcJgTb> tmpgalleries = new ArrayList<TaskXcJgTb>();
            List<TaskXcJgTb> tmptemp1 = new ArrayList<TaskXcJgTb>();
            Iterator<TaskXcJgPrj> iter1 = tempprj.iterator();
            while (iter1.hasNext()) {
                TaskPrj prj1 = iter1.next();
                if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getXmjgTbsFromDb(prj1.getId(),
                        xccount, tmpgalleries, strErr)) {
                    TransUtil.XcJgTbsToGrallerys(tmpgalleries, tmptemp1);
                    galleries.addAll(tmptemp1);
                }
            }
        } else if ("5".equals(mTaskBiz.getId())) {// 信访举报
            List<TaskXfjbPrj> tempprj = new ArrayList<TaskXfjbPrj>();
            if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfjbPrjsFromDb(tempprj, mFilterBean,
                    et_searchkey.getText().toString().trim(), -1, strErr) == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }
            galleries.clear();
            List<TaskXfjbTb> tmpgalleries = new ArrayList<TaskXfjbTb>();
            List<TaskXfjbTb> tmptemp1 = new ArrayList<TaskXfjbTb>();
            Iterator<TaskXfjbPrj> iter1 = tempprj.iterator();
            while (iter1.hasNext()) {
                TaskPrj prj1 = iter1.next();
                if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfjbTbsFromDb(prj1.getId(),
                        xccount, tmpgalleries, strErr)) {
                    TransUtil.XfjbTbsToGallerys(tmpgalleries, tmptemp1);
                    galleries.addAll(tmptemp1);
                }
            }
        } else if ("6".equals(mTaskBiz.getId())) {//定界点
            List<TaskDczfPrj> tempprj = new ArrayList<>();
            if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfPrjsFromDb(tempprj, mFilterBean, null,
                    et_searchkey.getText().toString().trim(), -1, strErr) == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }
            galleries.clear();
            List<TaskDczfTb> tmpgalleries = new ArrayList<>();
            List<TaskDczfTb> tmptemp1 = new ArrayList<TaskDczfTb>();
            Iterator<TaskDczfPrj> iter1 = tempprj.iterator();
            while (iter1.hasNext()) {
                TaskPrj prj1 = iter1.next();
                if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfTbsFromDb(prj1.getId(),
                        xccount, tmpgalleries, strErr)) {
                    TransUtil.DczfTbsToGallerys(tmpgalleries, tmptemp1);
                    galleries.addAll(tmptemp1);
                }
            }
            // Business "6" refreshes its three tab counts on every load, from count queries that
            // take no filter.
            tv_dczf_num_all.setText("全部("+GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr)+")");
            tv_dczf_num_xf.setText("核实任务("+GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfDczfPrjSize(strErr)+")");
            tv_dczf_num_my.setText("我的("+GalleryDbManager.getInstance(mContext.getApplicationContext()).getMyDczfPrjSize(strErr)+")");
        } else if ("-7".equals(mTaskBiz.getId())) {// 资格梳理
            List<TaskLzgdPrj> tempprj = new ArrayList<>();
            if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getLzgdPrjsFromDb(tempprj, mFilterBean, null,
                    et_searchkey.getText().toString().trim(), -1, strErr) == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }
            galleries.clear();
            Iterator<TaskLzgdPrj> iter1 = tempprj.iterator();
            while (iter1.hasNext()) {
                TaskPrj prj1 = iter1.next();
                TaskLzgdTb tb = new TaskLzgdTb();
                // Only the main tb of each prj is drawn for this business; a prj whose lookup
                // fails is left out.
                if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getLzgdTbMainByPrjIdFromDb(prj1.getId(), tb, strErr))
                    galleries.add(tb);
            }
        } else if ("7".equals(mTaskBiz.getId())) {// 集房梳理
            // Business "7" first probes for one record with positive coordinates that matches the
            // filters and keyword, to find a place to look.
            List<TaskJflzBean> tempBeansHolder = new ArrayList<>();
            if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getJflzBeansFromDb(tempBeansHolder,
                    mFilterBean, null, et_searchkey.getText().toString().trim(),
                    -1, " and b.f_lon > 0 and b.f_lat > 0 Limit 1 offset 0", strErr) == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }
            // When nothing matches, the lists are emptied and the method returns.
            if (tempBeansHolder.size() == 0) {
                galleries.clear();
                taskJflzBeans.clear();
                return;
            }
            // The camera jumps to that record at zoom 18 without animation, then the visible
            // rectangle, computed as in getTaskDataOnMoved, bounds a second query of up to
            // LIMIT_NUM rows into the same list.
            TaskJflzBean taskJflzBeanHolder = tempBeansHolder.get(0);
            double lgtTmp = taskJflzBeanHolder.getTb().getLon();
            double ltTmp = taskJflzBeanHolder.getTb().getLat();
            // When the probe record's coordinates are not both positive, the single probe result
            // is what gets shown.
            if (lgtTmp > 0 && ltTmp > 0) {
                MapPos mapPos = new MapPos(lgtTmp, ltTmp);
                if (mApp.is_gcj02) mapPos = GCJ02Util.gps84ToGcj02(mapPos);
                ((MainActivity) mContext).getMapView().setZoom(18, 0f);
                ((MainActivity) mContext).getMapView().setFocusPos(
                        PubDef.getPosOnMapFrom84(mProj, mapPos), 0f);
                //边界
                ScreenPos lb = new ScreenPos(0, DensityUtil.getScreenHeight(mContext));
                ScreenPos rt = new ScreenPos(DensityUtil.getScreenWidth(mContext),DensityUtil.getStatusBarHeight(mContext));
                MapPos lb1 = PubDef.getPos84FromPosOnMap(mProj, ((MainActivity) mContext).getMapView().screenToMap(lb));
                MapPos rt1 = PubDef.getPos84FromPosOnMap(mProj, ((MainActivity) mContext).getMapView().screenToMap(rt));
                if (mApp.is_gcj02) {
                    lb1 = GCJ02Util.gcj02ToGps84(lb1);
                    rt1 = GCJ02Util.gcj02ToGps84(rt1);
                }
                StringBuilder sbStr = new StringBuilder();
                sbStr.append(" and  b.f_lon < " + rt1.getX() + " and b.f_lon > " + lb1.getX()).
                        append(" and b.f_lat < " + rt1.getY() + " and b.f_lat > " + lb1.getY());
                sbStr.append(" Limit " + LIMIT_NUM + " offset 0");
                //屏幕范围内，封顶LIMIT_NUM条
                if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getJflzBeansFromDb(tempBeansHolder, mFilterBean,
                        null, et_searchkey.getText().toString().trim(),
                        -1, sbStr.toString(), strErr) == -1) {
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    return;
                }
            }
            galleries.clear();
            taskJflzBeans.clear();
            taskJflzBeans.addAll(tempBeansHolder);
        }
    }

    /**
     * Reloads without refreshing the tab counts, unlike initDatas.
     */
    private void searchByName() {
        getTaskData();
        addOverlays();
    }

    /**
     * Entry point for other screens; behaves exactly like initDatas.
     */
    public void refreshDatas() {
        initDatas();
    }

    /**
     * Must be called after the layout exists, since it writes to views built by initUI. Each call
     * starts with a fresh FilterBean, so filters do not carry over between businesses; the tab
     * defaults below then seed it, "内业web端下发" for "6" and "图斑" for "7".
     */
    public void setData(TaskBiz mTaskBiz, TaskPrj mTaskPrj) {
        this.mTaskBiz = mTaskBiz;
        this.mTaskPrj = mTaskPrj;
        this.mFilterBean = new FilterBean();
        // Type 0 titles the page with the business name, any other type with mTaskPrj's name,
        // which then must be non-null.
        if (mTaskBiz.getType() == 0) {
            tv_title.setText(StringUtil.getString(this.mTaskBiz.getName(), ""));
        } else {
            tv_title.setText(StringUtil.getString(this.mTaskPrj.getPrjName(), ""));
        }
        // The code prompt is the default, which "5", "-7" and "7" keep; "6" and "1" get their own
        // prompts and all other businesses the name prompt.
        String hint = "请输入编号";
        if ("5".equals(mTaskBiz.getId())) {
            hint = "请输入编号";
        } else if ("6".equals(mTaskBiz.getId())) {
            hint = "请输入项目名称或项目位置";
        } else if ("1".equals(mTaskBiz.getId())) {
            hint = "请输入图斑编号";
        } else if (!"-7".equals(mTaskBiz.getId()) && !"7".equals(mTaskBiz.getId())) {
            hint = "请输入名称";
        }
        et_searchkey.setHint(hint);
        // canAddTb() decides whether view_add is shown; its label then depends on the business.
        if (mTaskBiz.canAddTb()) {
            view_add.setVisibility(View.VISIBLE);
            if (mTaskBiz.getId() != null && "5".equals(mTaskBiz.getId())) {
                tv_add.setText("新增信访记录");
            } else if ("-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())) {
                tv_add.setText("新增房屋");
            } else {
                tv_add.setText("新增地块");
            }
        } else {
            view_add.setVisibility(View.GONE);
        }
        // Business "6": the state tabs give way to source tabs and the style button is hidden.
        // With no filters yet, "内业web端下发" is seeded and its tab selected; a list containing the
        // str_dczf_filter_my resource string selects the my tab instead.
        if ("6".equals(mTaskBiz.getId())) {
            view_filter_dc_state.setVisibility(View.GONE);
            view_filter_dczf.setVisibility(View.VISIBLE);
            iv_layer_style.setVisibility(View.GONE);
            tv_submit.setText("成果提交");
            if (mFilterBean == null || CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                if (mFilterBean == null) {
                    mFilterBean = new FilterBean();
                }
                if (mFilterBean.getFilters() == null) {
                    List<String> listFilterName = new ArrayList<>();
                    listFilterName.add("内业web端下发");
                    mFilterBean.setFilters(listFilterName);
                }
                if (mFilterBean.getFilters().size() == 0) {
                    mFilterBean.getFilters().add("内业web端下发");
                }
                view_dczf_all.setSelected(false);
                view_dczf_xf.setSelected(true);
                view_dczf_my.setSelected(false);
            } else if (mFilterBean.getFilters()
                    .contains(mContext.getResources().getString(R.string.str_dczf_filter_my))) {
                view_dczf_all.setSelected(false);
                view_dczf_xf.setSelected(false);
                view_dczf_my.setSelected(true);
            }
        } else if ("-7".equals(mTaskBiz.getId())) {
            // "-7" shows only the all and my tabs; with no filters the all tab is selected and the
            // query runs without a source filter.
            view_filter_dc_state.setVisibility(View.GONE);
            view_filter_dczf.setVisibility(View.VISIBLE);
            view_dczf_all.setVisibility(View.VISIBLE);
            view_dczf_xf.setVisibility(View.GONE);
            view_dczf_my.setVisibility(View.VISIBLE);
            iv_layer_style.setVisibility(View.GONE);
            tv_submit.setText("提交成果");
            if (mFilterBean != null && !CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                if (mFilterBean.getFilters()
                        .contains(mContext.getResources().getString(R.string.str_dczf_filter_my))) {
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(true);
                }
            } else {
                view_dczf_all.setSelected(true);
                view_dczf_xf.setSelected(false);
                view_dczf_my.setSelected(false);
            }
        } else if (!"7".equals(mTaskBiz.getId())) {
            // Businesses other than "6", "-7" and "7" use the all/uncollected state tabs instead
            // of source tabs.
            view_filter_dc_state.setVisibility(View.VISIBLE);
            view_filter_dczf.setVisibility(View.GONE);
            tv_submit.setText("提交成果");
        } else {
            view_filter_dc_state.setVisibility(View.GONE);
            view_filter_dczf.setVisibility(View.VISIBLE);
            view_dczf_all.setVisibility(View.VISIBLE);
            view_dczf_xf.setVisibility(View.GONE);
            view_dczf_my.setVisibility(View.VISIBLE);
            iv_layer_style.setVisibility(View.VISIBLE);
            tv_submit.setText("提交成果");
            if (mFilterBean != null && !CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                if (mFilterBean.getFilters().contains("图斑")) {
                    view_dczf_all.setSelected(true);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(false);
                } else if (mFilterBean.getFilters().contains("房屋")) {
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(true);
                }
            } else {
                if (mFilterBean == null) {
                    mFilterBean = new FilterBean();
                }
                if (mFilterBean.getFilters() == null) {
                    List<String> listFilterName = new ArrayList<>();
                    listFilterName.add("图斑");
                    mFilterBean.setFilters(listFilterName);
                }
                if (mFilterBean.getFilters().size() == 0) {
                    mFilterBean.getFilters().add("图斑");
                }
                view_dczf_all.setSelected(true);
                view_dczf_xf.setSelected(false);
                view_dczf_my.setSelected(false);
            }
        }
        // Loading and the badge check come last, once the filter and tabs are in their starting
        // state.
        initDatas();
        refreshNewMsgView();
    }

    /**
     * Reloads only when the broadcast's bizid equals the shown business; a missing extra, or no
     * business after destroyLayout, is ignored.
     */
    class TaskUploadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");
            if (bizid != null && mTaskBiz != null && mTaskBiz.getId() != null
                    && mTaskBiz.getId().equals(bizid)) {
                initDatas();
            }
        }

    }

    /**
     * Same match rule as the upload receiver, applied to task.change broadcasts.
     */
    class TaskAddBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");
            if (bizid != null && mTaskBiz != null && mTaskBiz.getId() != null
                    && mTaskBiz.getId().equals(bizid)) {
                initDatas();
            }
        }

    }

    /**
     * Attaches the layout at full size when it is not yet in the container, building it first if
     * destroyLayout cleared it; when already attached it only unhides it. Then MainActivity's map
     * and buttons are switched for this page.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskTbMapLayout)) {//没添加或没有刷新,刷新后取消隐藏
            if (mDailyTaskTbMapLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskTbMapLayout, params);
        } else {
            mDailyTaskTbMapLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, true, false, false, false);
        ((MainActivity) mContext).hideSobotBtn();
    }

    /**
     * Base-class bookkeeping runs first, then the layout is attached or unhidden.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    /**
     * Tears everything down before the base class handles navigation; destroyLayout nulls
     * mTaskBiz, so setData is needed before this page can show data again.
     */
    @Override
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity) mContext).showMap();
        ((MainActivity) mContext).hideMap();
        super.backBtnClick();
    }

    /**
     * Full teardown, the reverse of initUI: hides the keyboard, detaches and drops the view so the
     * next addLayout rebuilds it, disposes pending Rx work, unregisters receivers, clears business
     * state and removes and forgets the three layers. Afterwards isVisible() returns false.
     */
    @Override
    public void destroyLayout() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        if (mDailyTaskTbMapLayout != null) {
            mUiContainer.removeView(mDailyTaskTbMapLayout);
            mDailyTaskTbMapLayout = null;
        }
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
        unregistBroadcast();
        mTaskBiz = null;
        mTaskPrj = null;
        currentTaskState = null;
        stateList = null;
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }
        if (m_layerText != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerText);
            m_layerText = null;
            m_vdsText = null;
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
            m_layerLine = null;
            m_vdsLine = null;
        }
        ((MainActivity) mContext).getMapMgr().setStateShow(6);
    }

    /**
     * Temporary hide, called for example before view_add opens the detail screen: the view goes
     * GONE and the layers leave the map, but layers, data, filters and receivers remain. The
     * camera is saved so showLayoutFromStack can return to the same view.
     */
    @Override
    public void hiddenLayout() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        if (mDailyTaskTbMapLayout != null)
            mDailyTaskTbMapLayout.setVisibility(View.GONE);
        if (m_layerText != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerText);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        ((MainActivity) mContext).getMapMgr().setStateShow(6);
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    /**
     * False both when the layout is destroyed and when it is hidden; GpsStatusBroadcast and
     * refreshOnMapMoved use it to skip work.
     */
    @Override
    protected boolean isVisible() {
        return mDailyTaskTbMapLayout != null && mDailyTaskTbMapLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Fits the bounding box of the points into the screen area below the status bar and top bar
     * and within the container, animating over 0.5.
     */
    private void zoomToBound(ArrayList<GeoPoint> geos) {
        MapBounds bound = MapUtil.getMapBounds(mProj, geos);
        ScreenPos lt = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext) +
                DensityUtil.getViewHeight(topView));
        ScreenPos rb = new ScreenPos(mUiContainer.getX() + mUiContainer.getWidth(),
                mUiContainer.getY() + mUiContainer.getHeight());
        ScreenBounds screenBounds = new ScreenBounds(lt, rb);
        ((MainActivity) mContext).getMapView().moveToFitBounds(bound, screenBounds, false, 0.5f);
    }

    /**
     * Reverse of hiddenLayout: re-attaches the view and layers in the original order, restores the
     * saved camera, applies any GPS change that arrived while hidden and installs the same touch
     * and move listeners as initLayer again.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (m_layerText != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerText);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
        // A GPS broadcast received while hidden only set the flag; the satellite view is brought
        // up to date here.
        if (mGpsStatusChange) {
            GpsUtils.refreshSatellite(gps_status_iv, gps_status_tv);
            mGpsStatusChange = false;
        }
        //地图移动事件
        ((MainActivity) mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    isTouchMap = false;
                }
                return false;
            }
        });
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapMoved() {
                super.onMapMoved();
                if (!isTouchMap) {
                    refreshOnMapMoved();
                    isTouchMap = true;
                }
            }
        });
    }

    /**
     * Lists every collected hit; choosing one opens its detail, and closing the dialog empties
     * mClickedJsonBeans so the next tap starts fresh. The width is set after show().
     */
    private void chooseTaskTb() {
        final TaskTbClickSelectDialog sd = new TaskTbClickSelectDialog(mContext, mClickedJsonBeans);
        sd.setOnChoiceDialogListener(new TaskTbClickSelectDialog.OnChoiceDialogListener() {
            @Override
            public void choice(LayerTaskUtil.TaskLayerJsonBean choiceJsonBean) {
                showTaskTbDetail(choiceJsonBean.getBizId(), choiceJsonBean.getPrjId(),
                        choiceJsonBean.getGalleryId());
            }
        });
        sd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mClickedJsonBeans.clear();
            }
        });
        sd.show();
        sd.setWidth(0.85);
    }

    /**
     * 布局跳转到单图班布局
     *
     * @param bizId
     * @param prjId
     */
    private void showTaskTbDetail(String bizId, String prjId, String galleryId) {
        // Loads the prj and tb for a tapped plot and opens the detail screen, hiding the top UI
        // first when visible. A null bizId is looked up by galleryId as a business "1" tb; other
        // ids load by prjId, and if either lookup fails strErr is shown instead. The click list is
        // cleared at the end whatever the outcome.
        TaskPrj prj = null;
        Gallery tb = null;
        if (bizId == null) {
            Gallery gallery = new Gallery();
            if (GalleryDbManager.getInstance(mContext).getYbrwTbByIdFromDb(galleryId, gallery, strErr)) {
                if (!TextUtils.isEmpty(gallery.getId())) {
                    TaskPrj taskPrj = new TaskPrj();
                    taskPrj.setBizId("1");
                    if (((MainActivity) mContext).uiMgr.isTopVisible()) {
                        ((MainActivity) mContext).uiMgr.getTopUIMgr().hiddenLayout();
                    }
                    ((MainActivity) mContext).uiMgr.getDailyTaskPrjTbDetailMgr().showLayout(taskPrj, gallery);
                }
            }
        } else if (bizId.equals("3")) {// 日常巡查
            prj = new TaskXcJgPrj();
            tb = new TaskXcJgTb();
            boolean tbs = GalleryDbManager.getInstance(mContext).getRcxcTbsByPrjIdFromDb(prjId, (TaskXcJgTb) tb, strErr);
            boolean prjs = GalleryDbManager.getInstance(mContext).getRcxcPrjByPrjid(prjId, (TaskXcJgPrj) prj, strErr);
            if (!tbs || !prjs) {
                Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT)
                        .show();
            } else {
                if (((MainActivity) mContext).uiMgr.isTopVisible()) {
                    ((MainActivity) mContext).uiMgr.getTopUIMgr().hiddenLayout();
                }
                ((MainActivity) mContext).uiMgr.getDailyTaskPrjTbDetailMgr()
                        .showLayout(prj, tb);
            }
        } else if (bizId.equals("4")) {// 项目监管
            prj = new TaskXcJgPrj();
            tb = new TaskXcJgTb();
            boolean tbs = GalleryDbManager.getInstance(mContext).getXmjgTbsByPrjIdFromDb(prjId, (TaskXcJgTb) tb, strErr);
            boolean prjs = GalleryDbManager.getInstance(mContext).getXmjgPrjByPrjid(prjId, (TaskXcJgPrj) prj, strErr);
            if (!tbs || !prjs) {
                Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT)
                        .show();
            } else {
                if (((MainActivity) mContext).uiMgr.isTopVisible()) {
                    ((MainActivity) mContext).uiMgr.getTopUIMgr().hiddenLayout();
                }
                ((MainActivity) mContext).uiMgr.getDailyTaskPrjTbDetailMgr()
                        .showLayout(prj, tb);
            }
        } else if (bizId.equals("2")) {// 违建别墅
            prj = new TaskWjbsPrj();
            tb = new TaskWjbsTb();
            boolean tbs = GalleryDbManager.getInstance(mContext).getWjbsTbsByPrjIdFromDb(prjId,
                    (TaskWjbsTb) tb, strErr);
            boolean prjs = GalleryDbManager.getInstance(mContext).getWjbsPrjByPrjid(prjId, (TaskWjbsPrj) prj,
                    strErr);
            if (!tbs || !prjs) {
                Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT)
                        .show();
            } else {
                if (((MainActivity) mContext).uiMgr.isTopVisible()) {
                    ((MainActivity) mContext).uiMgr.getTopUIMgr().hiddenLayout();
                }
                ((MainActivity) mContext).uiMgr.getDailyTaskPrjTbDetailMgr()
                        .showLayout(prj, tb);
            }
        } else if (bizId.equals("5")) {// 信访举报
            prj = new TaskXfjbPrj();
            tb = new TaskXfjbTb();
            boolean tbs = GalleryDbManager.getInstance(mContext).getXfjbTbsByPrjIdFromDb(prjId,
                    (TaskXfjbTb) tb, strErr);
            boolean prjs = GalleryDbManager.getInstance(mContext).getXfjbPrjByPrjid(prjId,
                    (TaskXfjbPrj) prj, strErr);
            if (!tbs || !prjs) {
                Toast.makeText(mContext, strErr.toString(),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (((MainActivity) mContext).uiMgr.isTopVisible()) {
                    ((MainActivity) mContext).uiMgr.getTopUIMgr().hiddenLayout();
                }
                ((MainActivity) mContext).uiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, tb);
            }
        } else if (bizId.equals("6")) {// 定界点
            prj = new TaskDczfPrj();
            tb = new TaskDczfTb();
            boolean tbs = GalleryDbManager.getInstance(mContext).getDczfTbsByPrjIdFromDb(prjId,
                    (TaskDczfTb) tb, strErr);
            boolean prjs = GalleryDbManager.getInstance(mContext).getDczfPrjByPrjid(prjId,
                    (TaskDczfPrj) prj, strErr);
            if (!tbs || !prjs) {
                Toast.makeText(mContext, strErr.toString(),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (((MainActivity) mContext).uiMgr.isTopVisible()) {
                    ((MainActivity) mContext).uiMgr.getTopUIMgr().hiddenLayout();
                }
                ((MainActivity) mContext).uiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, tb);
            }
        } else if (bizId.equals("-7")) {// 历史供地
            prj = new TaskLzgdPrj();
            tb = new TaskLzgdTb();
            boolean tbs = GalleryDbManager.getInstance(mContext).getLzgdTbMainByPrjIdFromDb(prjId,
                    (TaskLzgdTb) tb, strErr);
            boolean prjs = GalleryDbManager.getInstance(mContext).getLzgdPrjByPrjid(prjId,
                    (TaskLzgdPrj) prj, strErr);
            if (!tbs || !prjs) {
                Toast.makeText(mContext, strErr.toString(),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (((MainActivity) mContext).uiMgr.isTopVisible()) {
                    ((MainActivity) mContext).uiMgr.getTopUIMgr().hiddenLayout();
                }
                ((MainActivity) mContext).uiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, tb);
            }
        } else if (bizId.equals("7")) {// 集房梳理
            prj = new TaskJflzPrj();
            tb = new TaskJflzFw();
            boolean tbs = GalleryDbManager.getInstance(mContext).getJflzFwMainByPrjIdFromDb(prjId,
                    (TaskJflzFw) tb, strErr);
            boolean prjs = GalleryDbManager.getInstance(mContext).getJflzPrjByPrjid(prjId,
                    (TaskJflzPrj) prj, strErr);
            if (!tbs || !prjs) {
                Toast.makeText(mContext, strErr.toString(),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (((MainActivity) mContext).uiMgr.isTopVisible()) {
                    ((MainActivity) mContext).uiMgr.getTopUIMgr().hiddenLayout();
                }
                // For "7" on the 房屋 tab the tapped record is also fetched by galleryId; when it is
                // not the main record it is passed as an extra argument, otherwise the usual prj
                // and tb pair is opened.
                if (view_dczf_my.isSelected()){
                    TaskJflzFw t=new TaskJflzFw();
                    GalleryDbManager.getInstance(mContext.getApplicationContext()).getJflzById(galleryId,t,strErr);
                    if (!t.ismain()){
                        mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout((TaskJflzPrj) prj, (TaskJflzFw) tb, t);
                    }else{
                        mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout((TaskJflzPrj) prj, (TaskJflzFw) tb);
                    }
                }else{
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout((TaskJflzPrj) prj, (TaskJflzFw) tb);
                }

            }
        }
        mClickedJsonBeans.clear();
    }

    /**
     * Sets the pending flag on every gps.count broadcast; when the page is visible it refreshes
     * the satellite views at once and clears the flag, otherwise showLayoutFromStack applies it
     * later.
     */
    private class GpsStatusBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mGpsStatusChange = true;
            if (isVisible()) {
                GpsUtils.refreshSatellite(gps_status_iv, gps_status_tv);
                mGpsStatusChange = false;
            }
        }

    }

    /**
     * 地图移动后刷新当前屏幕任务
     */
    private void refreshOnMapMoved() {
        // Only business "7" reloads on move, only while visible and more than 500 ms after the
        // previous reload: qualifying moves at 0, 300 and 700 ms reload at 0 and 700. Query and
        // redraw run on a worker through runOnSubThreadS.
        if (mTaskBiz == null) return;
        if ("7".equals(mTaskBiz.getId())){
            if (isVisible() && System.currentTimeMillis() - lastRefreshTime > 500) {
                lastRefreshTime = System.currentTimeMillis();
                ThreadUtil.runOnSubThreadS(new Runnable() {
                    @Override
                    public void run() {
                        getTaskDataOnMoved();
                        addOverlays();
                    }
                });
            }
        }
    }

    /**
     * 检查是否有新的定界点消息
     */
    private void initDczfMsgData() {
        //有上次同步记录时，相应时间后的消息才显示
        TaskLoadRecord record = GalleryDbManager.getInstance(mContext).getBizLastSyncRecord("6", strErr);
        // Badge rule: show it when the newest known message time is later than the last sync time
        // of business "6"; with no sync record the time is 0, so any message with a positive time
        // shows it. When the local newest already wins, no server call is made.
        long lastSyncTime = 0;
        if (record != null) {
            lastSyncTime = record.getTime();
        }
        PubDef.GwMessage lastDczfMessage = UserDbManager.getInstance(mContext).getLastDczfMessage(strErr);
        long lastMsgTime = 0;
        if (lastDczfMessage != null) {
            lastMsgTime = StringUtil.getLong(lastDczfMessage.time, 0);
        }
        if (lastMsgTime > lastSyncTime) {
            view_new_msg.setVisibility(View.VISIBLE);
            return;
        }
        // Otherwise, when logged in online with a network, all business "6" messages up to now are
        // fetched on a worker, saved locally and their newest time kept; the UI-thread check then
        // runs whether or not the fetch worked. Offline, only local data is checked.
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    List<PubDef.GwMessage> messages = new ArrayList<>();
                    if (mApp.getSurveyLogic().getBizTaskMessages("6", 0,
                            System.currentTimeMillis(), messages, strErr)) {
                        if (CollectionUtil.isNotEmpty(messages)) {
                            //添加到消息数据库
                            UserDbManager.getInstance(mContext).saveTextMessage(messages, strErr);

                            // Sorts newest first, with times that fail to parse counted as 0:
                            // times 300, 900, 500 sort to 900, 500, 300, so index 0 holds the
                            // newest.
                            Collections.sort(messages, new Comparator<PubDef.GwMessage>() {
                                @Override
                                public int compare(PubDef.GwMessage o1, PubDef.GwMessage o2) {
                                    long dt1 = StringUtil.getLong(o1.time, 0);
                                    long dt2 = StringUtil.getLong(o2.time, 0);
                                    if (dt1 > dt2) {
                                        return -1;
                                    } else if (dt1 < dt2) {
                                        return 1;
                                    } else {
                                        return 0;
                                    }
                                }
                            });
                            // Stored only when the fetch succeeded with at least one message, so
                            // an empty or failed fetch keeps any earlier value.
                            lastServerDczfMsgTime = StringUtil.getLong(messages.get(0).time, 0);
                        }
                    }
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initLocalDczfMsgData();
                        }
                    });
                }
            });
        } else {
            initLocalDczfMsgData();
        }
    }

    /**
     * Same comparison as initDczfMsgData but prefers lastServerDczfMsgTime when set: sync at 1000
     * and server newest 1200 shows the badge, 900 leaves it as it is. It never hides the badge;
     * refreshNewMsgView does that first.
     */
    private void initLocalDczfMsgData() {
        //有上次同步记录时，相应时间后的消息才显示
        TaskLoadRecord record = GalleryDbManager.getInstance(mContext).getBizLastSyncRecord("6", strErr);
        long lastSyncTime = 0;
        if (record != null) {
            lastSyncTime = record.getTime();
        }
        long lastMsgTime = 0;
        if (lastServerDczfMsgTime > 0) {
            lastMsgTime = lastServerDczfMsgTime;
        } else {
            PubDef.GwMessage lastDczfMessage = UserDbManager.getInstance(mContext).getLastDczfMessage(strErr);
            if (lastDczfMessage != null) {
                lastMsgTime = StringUtil.getLong(lastDczfMessage.time, 0);
            }
        }
        if (lastMsgTime > lastSyncTime) {
            view_new_msg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Message broadcasts matter only while business "6" is shown; at other times, including after
     * destroyLayout, they are ignored.
     */
    class DczfMsgBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mTaskBiz != null && "6".equals(mTaskBiz.getId())) {
                refreshNewMsgView();
            }
        }

    }

    /**
     * Hides the badge, then recomputes it only for "6", so other businesses never show it.
     * mTaskBiz must be set when this runs.
     */
    private void refreshNewMsgView() {
        view_new_msg.setVisibility(View.GONE);
        if ("6".equals(mTaskBiz.getId())) {//定界点支持消息通知
            initDczfMsgData();
        }
    }

    /**
     * Handles the filter panel; chip taps only toggle selection and nothing applies until ok is
     * pressed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the frame itself closes the panel without applying any chip choices.
            case R.id.filter_frame: {
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
            }
            break;
            // Reset clears the business "6" chips but keeps the panel open and the filters
            // unchanged until ok.
            case R.id.reset: {
                if(mTaskBiz.getId().equals("6")){
                    for(View view:dczfFilterViews){
                        view.setSelected(false);
                    }
                }
            }
            break;
            case R.id.ok: {
                // Rebuilds the filters from the selected chips, carrying over "我的" if it was set:
                // ["我的", "内业web端下发"] with two chips selected becomes ["我的", first chip text,
                // second chip text], so "内业web端下发" survives only as a chip text. The list handed
                // over is the dczfFilterStr field itself.
                if(mTaskBiz.getId().equals("6")){
                    boolean isMy = false;
                    if (mFilterBean != null && mFilterBean.getFilters() != null)
                        isMy = mFilterBean.getFilters().contains("我的");
                    dczfFilterStr.clear();
                    if (isMy) dczfFilterStr.add("我的");
                    for(View view:dczfFilterViews){
                        if(view.isSelected())
                            dczfFilterStr.add(((TextView)view).getText().toString().trim());
                    }
                    mFilterBean.setFilters(dczfFilterStr);
                }
                // For every business the panel closes, data and counts reload and the filter
                // button label is updated.
                filterFrame.setVisibility(View.GONE);
                initDatas();
                refreshFilterView();
            }
            break;
            // Each section header folds or unfolds its content and flips its arrow icon.
            case R.id.ly_title_dczf_sjly: {
                if (ly_content_dczf_sjly.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_sjly.setVisibility(View.GONE);
                    iv_level_dczf_sjly.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_sjly.setVisibility(View.VISIBLE);
                    iv_level_dczf_sjly.setImageResource(R.drawable.arror_up);
                }
            }
            break;
            case R.id.tv_dczf_wyxz:
            case R.id.tv_dczf_nyxf:
            case R.id.tv_dczf_wyxs: {
                boolean selected = v.isSelected();
                v.setSelected(!selected);
            }
            break;
            case R.id.ly_title_dczf_status: {
                if (ly_content_dczf_status_dc.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_status_dc.setVisibility(View.GONE);
                    iv_dczf_status_dc.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_status_dc.setVisibility(View.VISIBLE);
                    iv_dczf_status_dc.setImageResource(R.drawable.arror_up);
                }
            }
            break;
            case R.id.tv_dczf_bcdc:
            case R.id.tv_dczf_wdc:
            case R.id.tv_dczf_ydc: {
                boolean selected = v.isSelected();
                v.setSelected(!selected);
            }
            break;
            case R.id.ly_title_dczf_status_tj: {
                if (ly_content_dczf_status_tj.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_status_tj.setVisibility(View.GONE);
                    iv_dczf_status_tj.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_status_tj.setVisibility(View.VISIBLE);
                    iv_dczf_status_tj.setImageResource(R.drawable.arror_up);
                }
            }
            break;
            case R.id.tv_dczf_wtj:
            case R.id.tv_dczf_ytj: {
                boolean selected = v.isSelected();
                v.setSelected(!selected);
            }
            break;
            default:
                break;
        }
    }
}
