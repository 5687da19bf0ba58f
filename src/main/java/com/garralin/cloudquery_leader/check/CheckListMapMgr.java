/*
 * Shows one check task's records (CheckTuBanBean) on the shared MainActivity map and opens a
 * record's detail screen when the user taps it. setData, the filter and search buttons and map
 * moves all call getTaskData, which asks the survey logic for the records inside the visible map
 * area. It then replaces tbList on the UI thread and redraws through addOverlays into three vector
 * layers for shapes, labels and short markers. Loading from setData and from map moves happens
 * only while the zoom lies strictly between 9 and 16, and map-move loads are throttled. A tap
 * posts the record id through mHandler into a chain of worker-thread server calls (record,
 * approval permission, detail data) that ends in the detail manager; initUI builds the layers and
 * subscriptions, hiddenLayout detaches them, showLayoutFromStack reattaches them and destroyLayout
 * discards them.
 */
package com.garralin.cloudquery_leader.check;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.coorchice.library.SuperTextView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.check.bean.CheckApprovePermissionBean;
import com.garralin.cloudquery_leader.check.bean.CheckTaskBean;
import com.garralin.cloudquery_leader.check.bean.CheckTuBanBean;
import com.garralin.cloudquery_leader.check.bean.CheckedItemBean;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.entity.ConfigLayer;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.location.BeanLocation;
import com.garralin.cloudquery_leader.location.LocationBus;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.patrol.bean.ApproveBaseInfoBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.StringMap;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.HTTPTileDataSource;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.layers.TileLayer;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.WKBReader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overrides the BaseUIMgr lifecycle hooks (addLayout, showLayout, hiddenLayout,
 * showLayoutFromStack, destroyLayout). Every one of them casts mContext to MainActivity to reach
 * the shared map view, projection and map manager, so the manager only works inside that activity.
 */
public class CheckListMapMgr extends BaseUIMgr {
    private ViewGroup rootView;

    private View topView, backView;
    private SuperTextView snap_detail_iv_locate;
    private TextView tv_title, tv_search;
    private View tv_change_mode;
    private GwEditText et_searchkey;
    private SuperTextView stv_locate_center, iv_layer, stv_toolbox, stvMeasure, stvSketch, stv_location;
    private TextView tv_all_num, tv_wdc_num,tv_my_num, tv_submit;
    private View iv_cospand_toolbox, view_search, view_all, view_wdc, view_my;
    private LinearLayout ll_toolbox,  ll_toolbox_expand, configTaskListManageLayout, configTaskListManageReceive, configTaskListManageDel, configTaskListManageUav;
    private boolean isManage;
    private View configTaskListBottomLayout;
    private CardView card_location;

    // 地图覆盖物
    private final static int POLYGON_CLICK = 1;
    /**
     * Each data source backs one vector layer below. The first holds record shapes, lines and
     * points, the second holds number labels and the third holds short red markers. initLayer
     * creates all three together and destroyLayout sets all three to null, which is why the
     * overlay passes test only m_vdsPolygon for null before touching the others.
     */
    private LocalVectorDataSource m_vdsPolygon = null, m_vdsText = null, m_vdsLine = null;
    private Projection mProj = null;
    /**
     * hiddenLayout detaches these from the map and showLayoutFromStack adds the same objects back,
     * so the drawn features survive while another screen is on top. Only destroyLayout throws them
     * away, and the next initUI builds new ones.
     */
    public VectorLayer m_layerPolygon = null, m_layerText = null, m_layerLine = null;

    private MarkerStyleBuilder centetBuilder;

    /**
     * Shared by the list load and the detail load. It is created on first use and then reused, so
     * each caller sets its own title before calling show().
     */
    private ProgressDialog mProgress;

    private RecyclerView styleRecycler;

    private app.recycler.CommonAdapter<ConfigTaskInfo> styleAdapter;

    /**
     * When true, hiddenLayout leaves the three vector layers on the map and showLayoutFromStack
     * does not add them again. Both showLayoutFromStack and destroyLayout reset it to false, so
     * one setting covers a single hide-and-return cycle.
     */
    private boolean notRemoveLayers; // 不移除覆盖物

    /**
     * Saved together with mCenterPos in hiddenLayout and applied by showLayoutFromStack, so the
     * map returns to the same zoom when this screen comes back.
     */
    private float mZoomLevel;
    private boolean showOnlineLayer = true;
    /**
     * Built in initLayer. refreshPolygon applies it ahead of every other style when a record is
     * marked chosen.
     */
    private PolygonStyle chosenStyle;
    private GeoPoint lastLoca;

    private TextView tv_add;
    /**
     * Filled by initOnlineLayer. The open flag of every entry is recomputed there from
     * chosenRegion.
     */
    private List<ConfigLayer> configLayers = new ArrayList<>();
    /**
     * Maps a ConfigLayer id to the tile layers built for it. Reopening a layer therefore only
     * flips visibility and does not create new HTTP sources. destroyLayout removes every cached
     * layer from the map and then empties the map.
     */
    private HashMap<String, List<TileLayer>> layerHashMap = new HashMap<>();

    private MyLocationOverlay myLocationOverlay;

    /**
     * initOnlineLayer compares its code with each ConfigLayer's xzqdm. A null region or an empty
     * code leaves every layer closed.
     */
    private RegionEntity chosenRegion; // 选中的行政区

    /**
     * Maps a record's f_id to the polygons drawn for it, so refreshPolygon can restyle them later.
     * Each overlay pass rebuilds it from scratch and destroyLayout clears it. Only shapes that
     * take the polygon path are entered; the lines and points from showLineAndPoint are not.
     */
    private Map<String, List<Polygon>> polygonsMap = new HashMap<>();

    private Map<String, ConfigTaskInfo> childConfigTaskInfoMap = new HashMap<>();
    private Map<ConfigTaskInfo, List<TaskField>> task_field = new HashMap<>();

    /**
     * Holds the online-layer subscription. destroyLayout disposes it and sets it to null, and
     * initUI creates a new one, so initOnlineLayer can only run after initUI.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Built by the first addTextOverlay call and then shared by every label. It is not reset by
     * destroyLayout, so it is kept across redraws and across teardown.
     */
    TextStyle textStyle = null;

    /**
     * Handler() with no arguments binds to the looper of the thread that constructs this manager.
     * Polygon clicks therefore reach taskQueryTaskTuBanData on that thread, not inside the map's
     * click callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Only POLYGON_CLICK is acted on. message.obj carries the clicked element's
            // GRALLER_KEY string as the f_id.
            switch (message.what) {
                case POLYGON_CLICK:
                    String f_id = (String) message.obj;
                    taskQueryTaskTuBanData(f_id);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The records for the current map area. Both overlay passes draw only from this list, and
     * getTaskData replaces its contents as a whole.
     */
    private List<CheckTuBanBean> tbList = new ArrayList<>();
    CheckTaskBean mCheckTaskBean;
    /**
     * Field initializers run after the super constructor returns, so these read mContext as the
     * BaseUIMgr constructor left it.
     */
    private String WDC = mContext.getResources().getString(R.string.wdc);
    private String YDC = mContext.getResources().getString(R.string.ydc);
    private String BCDC = mContext.getResources().getString(R.string.bcdc);
    private String WTJ = mContext.getResources().getString(R.string.wtj);
    private String YTJ = mContext.getResources().getString(R.string.ytj);
    private String ISMY = mContext.getResources().getString(R.string.str_task_filter_my);
    private String XF = mContext.getResources().getString(R.string.str_task_filter_xf);
    /**
     * Column-name keys for record fields. refreshPolygon compares field names against the literal
     * strings directly rather than through these constants.
     */
    private static final String F_ID = "f_id";
    private static final String F_LON = "f_lon";
    private static final String F_LAT = "f_lat";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPEG = "f_shape_g";
    private static final String F_STATUS = "f_status";
    private static final String F_REQUESTID = "f_requestid";

    /**
     * The context must be a MainActivity. The projection read here is reused for every data
     * source, coordinate conversion and tile source this manager creates.
     */
    public CheckListMapMgr(Context context, ViewGroup lRoot, UIManager manager) {
        super(context, lRoot, manager);

        mProj = ((MainActivity) context).getProjection();

    }

    @Override
    protected void addLayout() {
        // The first call finds rootView null and builds it through initUI. Later calls either
        // attach the existing view again or, if it is still attached, only make it visible.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null)
                initUI();
            ViewGroup.LayoutParams lpRoot = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, lpRoot);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }

        // 处理地图及底部toolbar
        ((MainActivity) mContext).showMap(false, false, false, false, false,
                false, true, false, false, false);
        ((MainActivity) mContext).hideSobotBtn();// 隐藏客服按钮
    }

    @Override
    public void backBtnClick() {
        // Tears down the layout and its map layers before the list managers still on the stack
        // reload their data, then hands control back to the base class.
        destroyLayout();
        // 刷新仍在栈中的任务列表
        if (mUiMgr.getConfigTaskListMgr().isLayoutInStack())
            mUiMgr.getConfigTaskListMgr().refreshData();
        if (mUiMgr.getConfigTaskAutoListMgr().isLayoutInStack())
            mUiMgr.getConfigTaskAutoListMgr().refreshData();

        ((MainActivity) mContext).showMap();
        ((MainActivity) mContext).hideMap();

        super.backBtnClick();

    }

    /**
     * Collapses the expanded toolbox and tints the button icon and text back to dark grey.
     * openToolbox is the exact reverse, using blue.
     */
    public void closeToolbox(){
        ll_toolbox_expand.setVisibility(View.GONE);
        stv_toolbox.setDrawableTint(android.graphics.Color.parseColor("#2D2E32"));
        stv_toolbox.setTextColor(android.graphics.Color.parseColor("#2D2E32"));
    }

    /**
     * Full teardown. hiddenLayout keeps layers for reuse, but this method drops the view, layers,
     * data sources, tile layers and subscriptions. The next addLayout therefore goes through
     * initUI and builds everything again.
     */
    @Override
    public void destroyLayout() {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow()
                .getDecorView().getWindowToken(), 0);
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
        // Disposing cancels a pending initOnlineLayer query, so its consumer does not touch
        // configLayers or the map after teardown.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
        notRemoveLayers = false;
        if (polygonsMap != null && polygonsMap.size() > 0)
            polygonsMap.clear();
        if (mClickedIds != null && mClickedIds.size() > 0)
            mClickedIds.clear();

        // Each layer is removed from the map before its reference is dropped. Setting the field to
        // null alone would leave it attached to the shared map view.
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
        // Cached online tile layers are removed one by one, matching how refreshLayerVisible added
        // them individually.
        if (layerHashMap != null && layerHashMap.size() > 0) {
            for (Map.Entry<String, List<TileLayer>> entry : layerHashMap.entrySet()) {
                List<TileLayer> layersList = entry.getValue();
                if (CollectionUtil.isNotEmpty(layersList)) {
                    for (TileLayer tileLayer : layersList) {
                        ((MainActivity) mContext).getMapView().getLayers().remove(tileLayer);
                    }
                }
            }
            layerHashMap.clear();
        }
        if (CollectionUtil.isNotEmpty(configLayers))
            configLayers.clear();
        showOnlineLayer = true;

        // 底部按钮
        ((MainActivity) mContext).getMapMgr().setStateShow(6);


    }

    /**
     * Keeps everything showLayoutFromStack needs. The view is only hidden, the vector layers are
     * only detached (and not even that when notRemoveLayers is set), and the camera centre and
     * zoom are stored.
     */
    @Override
    public void hiddenLayout() {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow()
                .getDecorView().getWindowToken(), 0);
        if (rootView != null)
            rootView.setVisibility(View.GONE);

        if (!notRemoveLayers) {
            if (m_layerText != null) {
                ((MainActivity) mContext).getMapView().getLayers()
                        .remove(m_layerText);
            }
            if (m_layerLine != null) {
                ((MainActivity) mContext).getMapView().getLayers()
                        .remove(m_layerLine);
            }
            if (m_layerPolygon != null) {
                ((MainActivity) mContext).getMapView().getLayers()
                        .remove(m_layerPolygon);
            }
        }

        // 底部按钮
        ((MainActivity) mContext).getMapMgr().setStateShow(6);
        // mCenterPos stays null until the first hide. showLayoutFromStack uses that to decide
        // whether to restore the camera.
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();

    }

    /**
     * The overlay passes and refreshOnMapMoved call this to skip work while the screen is hidden
     * or destroyed.
     */
    @Override
    protected boolean isVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    public void openToolbox(){
        ll_toolbox_expand.setVisibility(View.VISIBLE);
        stv_toolbox.setDrawableTint(android.graphics.Color.parseColor("#2F86FA"));
        stv_toolbox.setTextColor(android.graphics.Color.parseColor("#2F86FA"));
    }

    /**
     * Public entry that reloads the records for the current map view. It goes through the same
     * zoom check as setData.
     */
    public void refreshDatas() {
        initDatas();
    }

    /**
     * Time of the last accepted map-move refresh, in milliseconds.
     */
    private long lastRefreshTime = 0;

    /**
     * Example of the throttle: a refresh accepted at t=10000 ms drops a move at 12500 ms, because
     * 2500 is not above 3000, and lets one at 13001 ms through. The timestamp is set before the
     * worker starts, so a refresh that finds the zoom out of range still blocks others for three
     * seconds.
     */
    public void refreshOnMapMoved() {
        if (!isVisible())
            return;
        // 两次刷新至少间隔3秒
        if (System.currentTimeMillis() - lastRefreshTime > 3000) {
            lastRefreshTime = System.currentTimeMillis();

            ThreadUtil.runOnSubThreadS(new Runnable() {
                @Override
                public void run() {

                    float currentZoom = ((MainActivity) mContext).getMapView().getZoom();
                    // The range is exclusive. At zoom 9.0 or 16.0 nothing loads and the old
                    // overlays stay; at 12.5 it loads. locate() sets the zoom to exactly 16, which
                    // lies outside this range.
                    if (currentZoom > 9 && currentZoom < 16) {
                        // getTaskData returns at once and redraws when the query ends. The
                        // redraw on the next line uses tbList as it stands when it runs.
                        getTaskData();
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addOverlaysOnMoved();
                            }
                        });
                    }

                }
            });

        }
    }

    /**
     * tv_title is created in initUI, so the layout must already be built by showLayout or
     * addLayout before this is called; otherwise the setText call throws a NullPointerException.
     * groupId is only stored, as mSelectIndex.
     */
    public void setData(final CheckTaskBean bean, int groupId) {
        mCheckTaskBean = bean;
        mSelectIndex = groupId;

        tv_title.setText(bean.getName());// 标题显示任务名称
        initDatas();
    }

    @Override
    public void showLayout() {
        super.showLayout();
        ((MainActivity) mContext).hideLocBtn();
        addLayout();
    }

    /**
     * Reverse of hiddenLayout. It reattaches the kept layers, registers this screen's touch and
     * move listeners on the shared map view again, and restores the saved camera without
     * animation.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        // Mirrors hiddenLayout: when notRemoveLayers was set, the layers were left attached, so
        // they are not added here.
        if (!notRemoveLayers) {
            if (m_layerPolygon != null) {
                ((MainActivity) mContext).getMapView().getLayers()
                        .add(m_layerPolygon);
            }
            if (m_layerText != null) {
                ((MainActivity) mContext).getMapView().getLayers()
                        .add(m_layerText);
            }
            if (m_layerLine != null) {
                ((MainActivity) mContext).getMapView().getLayers()
                        .add(m_layerLine);
            }
        }
        // Cleared so that the next hide removes the layers again.
        notRemoveLayers = false;

        ((MainActivity) mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clearing the flag on finger-up lets the next
                // onMapMoved trigger one refresh. Later moves are ignored until the next
                // finger-up, so each gesture (or fling after it) refreshes at most once.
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
        // On the first show no hide has happened yet, so the map keeps its current camera.
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
    }


    /**
     * 绑定布局中的视图组件
     */
    private void initUI() {
        // Inflated without a parent; addLayout later attaches it with MATCH_PARENT layout params.
        rootView = (ViewGroup) mInflater.inflate(R.layout.layout_check_map_list,
                null);

        // Half the real screen height plus 54 dp. Example: with a real height of 2000 px it is
        // 1000 px plus the pixel value of 54 dp.
        maxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext, 54);

        topView = rootView.findViewById(R.id.task_map_top);
        backView = rootView.findViewById(R.id.title_back);
        tv_title = (TextView) rootView.findViewById(R.id.title_tv);
        tv_change_mode = rootView.findViewById(R.id.tv_change_mode);
        view_search = rootView.findViewById(R.id.view_search);
        et_searchkey = (GwEditText) rootView
                .findViewById(R.id.task_tb_map_et_key);
        tv_search = (TextView) rootView.findViewById(R.id.task_tb_map_tv_search);
        stv_locate_center = (SuperTextView) rootView.findViewById(R.id.stv_locate_center);
        ll_toolbox = rootView.findViewById(R.id.ll_toolbox);
        ll_toolbox_expand = rootView.findViewById(R.id.ll_toolbox_expand);
        iv_cospand_toolbox = rootView.findViewById(R.id.iv_cospand_toolbox);
        stv_toolbox = rootView.findViewById(R.id.stv_toolbox);
        //toolbar
        stv_location = rootView.findViewById(R.id.stv_location);
        snap_detail_iv_locate = rootView.findViewById(R.id.snap_detail_iv_locate);
        card_location = rootView.findViewById(R.id.card_location);

        view_all = rootView.findViewById(R.id.task_map_all);
        tv_all_num = (TextView) rootView.findViewById(R.id.task_map_all_num);
        view_wdc = rootView.findViewById(R.id.task_map_wdc);
        tv_wdc_num = (TextView) rootView.findViewById(R.id.task_map_wdc_num);
        view_my = rootView.findViewById(R.id.task_map_my);
        tv_my_num = (TextView) rootView.findViewById(R.id.task_map_my_num);
        // Only the "all" and "my" filter tabs are shown, and "all" starts selected.
        view_wdc.setVisibility(View.GONE);
        view_my.setVisibility(View.VISIBLE);

        view_all.setSelected(true);
        view_wdc.setSelected(false);
        view_my.setSelected(false);
        iv_layer = (SuperTextView) rootView.findViewById(R.id.task_map_iv_layer);
        stvMeasure = (SuperTextView) rootView.findViewById(R.id.stv_measure);
        stvSketch = (SuperTextView) rootView.findViewById(R.id.stv_sketch);

        configTaskListBottomLayout = rootView.findViewById(R.id.config_task_list_bottom_layout);
        tv_add = (TextView) rootView.findViewById(R.id.task_tb_list_bottom_add_tv);
        tv_submit = (TextView) rootView.findViewById(R.id.task_map_submit_tv);
        configTaskListManageLayout = (LinearLayout) rootView.findViewById(R.id.task_tb_list_manage_layout);
        configTaskListManageReceive = (LinearLayout) rootView.findViewById(R.id.task_tb_list_manage_receive);
        configTaskListManageDel = (LinearLayout) rootView.findViewById(R.id.task_tb_list_manage_del);
        configTaskListManageUav = (LinearLayout) rootView.findViewById(R.id.task_tb_list_manage_uav);
        view__choose_tips = rootView.findViewById(R.id.view__choose_tips);
        iv_tips_close = (ImageView) rootView.findViewById(R.id.iv_tips_close);

        styleRecycler = rootView.findViewById(R.id.recycler_layer_style);
        // initClick and initLayer depend on the views found above. initLayer also adds the three
        // vector layers to the map, so each initUI call attaches a fresh set.
        initClick();
        initLayer();
        // Recreated here because destroyLayout disposes it and sets it to null.
        if (compositeDisposable == null || compositeDisposable.isDisposed()){
            compositeDisposable = new CompositeDisposable();
        }

    }

    /**
     * 初始化覆盖物样式与图层，并注册地图点击、移动监听
     */
    private void initLayer() {
        // All styles are built once per initUI. The four state styles use fillColor for the fill
        // and differ only in stroke colour. The chosen style also changes the fill, to
        // blueFillColor.
        centetBuilder = new MarkerStyleBuilder();
        centetBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_red_star));
        centetBuilder.setScaleWithDPI(true);
        centetBuilder.setSize(18);
        centetBuilder.setAnchorPoint(0, 0);

        PolygonStyleBuilder redBuilder = new PolygonStyleBuilder();
        redBuilder.setColor(new Color(fillColor));
        LineStyleBuilder redLineBuilder = new LineStyleBuilder();
        redLineBuilder.setWidth(2);
        redLineBuilder.setColor(new Color(redstorkColor));
        redBuilder.setLineStyle(redLineBuilder.buildStyle());
        redStyle = redBuilder.buildStyle();

        PolygonStyleBuilder yellowBuilder = new PolygonStyleBuilder();
        yellowBuilder.setColor(new Color(fillColor));
        LineStyleBuilder yellowLineBuilder = new LineStyleBuilder();
        yellowLineBuilder.setWidth(2);
        yellowLineBuilder.setColor(new Color(yellowStorkColor));
        yellowBuilder.setLineStyle(yellowLineBuilder.buildStyle());
        yellowStyle = yellowBuilder.buildStyle();

        PolygonStyleBuilder greenBuilder = new PolygonStyleBuilder();
        greenBuilder.setColor(new Color(fillColor));
        LineStyleBuilder greenLineBuilder = new LineStyleBuilder();
        greenLineBuilder.setWidth(2);
        greenLineBuilder.setColor(new Color(greenStorkColor));
        greenBuilder.setLineStyle(greenLineBuilder.buildStyle());
        greenStyle = greenBuilder.buildStyle();

        PolygonStyleBuilder grayBuilder = new PolygonStyleBuilder();
        grayBuilder.setColor(new Color(fillColor));
        LineStyleBuilder grayLineBuilder = new LineStyleBuilder();
        grayLineBuilder.setWidth(2);
        grayLineBuilder.setColor(new Color(graystorkColor));
        grayBuilder.setLineStyle(grayLineBuilder.buildStyle());
        grayStyle = grayBuilder.buildStyle();

        PolygonStyleBuilder chosenBuilder = new PolygonStyleBuilder();
        chosenBuilder.setColor(new Color(blueFillColor));
        LineStyleBuilder chosenLineBuilder = new LineStyleBuilder();
        chosenLineBuilder.setWidth(2);
        chosenLineBuilder.setColor(new Color(blueStorkColor));
        chosenBuilder.setLineStyle(chosenLineBuilder.buildStyle());
        chosenStyle = chosenBuilder.buildStyle();

        // All three data sources share the same projection and KD-tree index type. The layers are
        // then added to the map in the order polygon, text, line.
        LocalSpatialIndexType indexType = LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE;
        m_vdsPolygon = new LocalVectorDataSource(mProj, indexType);
        m_vdsText = new LocalVectorDataSource(mProj, indexType);
        m_vdsLine = new LocalVectorDataSource(mProj, indexType);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerText = new VectorLayer(m_vdsText);
        m_layerLine = new VectorLayer(m_vdsLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerText);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);

        // Shapes carry the record's f_id in the GRALLER_KEY metadata, set by addPolygonByGallery
        // and showLineAndPoint. When info.haveMoreSelected() is false the id is posted to mHandler
        // and true is returned. Otherwise nothing is posted and false is returned.
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                String f_id = info.getVectorElement().getMetaDataElement("GRALLER_KEY").getString();
                if (!info.haveMoreSelected()) {
                    Message message = new Message();
                    message.obj = f_id;
                    message.what = POLYGON_CLICK;
                    mHandler.sendMessage(message);
                }
                return !info.haveMoreSelected();
            }
        });
        // Label clicks follow the same rule as shape clicks and post the same POLYGON_CLICK
        // message.
        m_layerText.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                String f_id = info.getVectorElement().getMetaDataElement("GRALLER_KEY").getString();
                if (!info.haveMoreSelected()) {
                    Message message = new Message();
                    message.obj = f_id;
                    message.what = POLYGON_CLICK;
                    mHandler.sendMessage(message);
                }
                return !info.haveMoreSelected();
            }
        });
        // Marker lines carry no record id. Returning false leaves the click unconsumed.
        m_layerLine.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                return false;
            }
        });

        ((MainActivity) mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    isTouchMap = false;
                }
                Log.i("haha", "onTouch: " + event.getAction() + ", " + isTouchMap);
                return false;
            }
        });
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapMoved() {
                super.onMapMoved();
                // The getZoom result here is not used. refreshOnMapMoved reads the zoom again on
                // its own worker thread.
                if (!isTouchMap) {
                    ((MainActivity) mContext).getMapView().getZoom();
                    refreshOnMapMoved();
                    isTouchMap = true;
                }
            }
        });
    }

    /**
     * 加载在线图层配置，并打开与当前行政区匹配的图层
     */
    private void initOnlineLayer() {
        // The server list is tried first. The local database is read only when the server call
        // returns false, because of the short-circuiting ||. If both fail, the error carries the
        // text of strErr.
        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<ConfigLayer>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ConfigLayer>> emitter) throws Exception {
                ArrayList<ConfigLayer> layers = new ArrayList<>();
                if (mApp.getSurveyLogic().getMyMapServer(layers, strErr)
                        || UserDbManager.getInstance(mContext).getConfigLayerList(layers, strErr)) {
                    emitter.onNext(layers);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable(strErr.toString()));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ConfigLayer>>() {
            @Override
            public void accept(List<ConfigLayer> layers) throws Exception {
                // Runs on the main thread. On failure the error consumer does nothing, so
                // configLayers keeps its previous contents.
                configLayers.clear();
                if (CollectionUtil.isNotEmpty(layers)) {
                    configLayers.addAll(layers);
                    for (ConfigLayer configLayer : configLayers) {
                        configLayer.setOpen(false);
                        // Example: with region code "A", only layers whose xzqdm is "A" are marked
                        // open and passed to refreshLayerVisible. Every other layer is marked
                        // closed.
                        if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())
                                && chosenRegion.getCode().equals(configLayer.getXzqdm())) {
                            configLayer.setOpen(true);
                            refreshLayerVisible(configLayer);
                        }
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
        // Added so that destroyLayout can cancel the query.
        compositeDisposable.add(disposable);
    }

    /**
     * The first time a config is opened, its tile layers are built from its url, cached and added
     * to the map. Later opens only make the cached layers visible. Closing hides the cached layers
     * and does nothing if none were built. An empty url, or one that yields no layers, caches
     * nothing, so the next open tries again.
     */
    private void refreshLayerVisible(ConfigLayer configLayer) {
        if (configLayer.isOpen()) {
            if (layerHashMap.get(configLayer.getId()) != null) {
                for (TileLayer tileLayer : layerHashMap.get(configLayer.getId())) {
                    tileLayer.setVisible(true);
                }
            } else {
                List<TileLayer> tileLayers = null;
                if (!TextUtils.isEmpty(configLayer.getUrl())) {
                    tileLayers = getLayerByUrl(configLayer.getUrl(), true);
                }
                if (CollectionUtil.isNotEmpty(tileLayers)) {
                    layerHashMap.put(configLayer.getId(), tileLayers);
                    for (TileLayer tileLayer : tileLayers) {
                        ((MainActivity) mContext).getMapView().getLayers().add(tileLayer);
                    }
                }
            }
        } else if (layerHashMap.get(configLayer.getId()) != null) {
            for (TileLayer tileLayer : layerHashMap.get(configLayer.getId())) {
                tileLayer.setVisible(false);
            }
        }
    }

    /**
     * Needs a current fix from LocationBus. A null fix, or a latitude of exactly 0, counts as
     * unknown and only shows a toast, returning false. On success the map centres on the fix at
     * once and zooms in to 16 if the zoom is lower; a higher zoom is kept.
     */
    private boolean locate(boolean isMove){
        if (myLocationOverlay == null)
            myLocationOverlay = mApp.getMyLocationOverlay();
        BeanLocation bean = LocationBus.getNowLocation();
        if (bean == null || bean.getLat() == 0) {
            ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            return false;
        } else {
            ((MainActivity) mContext)
                    .getMapView()
                    .setFocusPos(new MapPos(bean.getLng(), bean.getLat()), 0);
            if (((MainActivity) mContext).getMapView().getZoom() < 16) {
                ((MainActivity) mContext).getMapView().setZoom(16, 0);
            }
        }
        return true;
    }

    private void initClick() {
        ll_toolbox.setOnClickListener(view -> {
            openToolbox();
        });

        iv_cospand_toolbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeToolbox();
            }
        });

        // Toggles the location card. The button turns blue while the card is open and dark grey
        // when it is closed.
        stv_location.setOnClickListener(view -> {
            int visible = card_location.getVisibility();
            if (visible==View.GONE){
                card_location.setVisibility(View.VISIBLE);
                stv_location.setDrawableTint(android.graphics.Color.parseColor("#2F86FA"));
                stv_location.setTextColor(android.graphics.Color.parseColor("#2F86FA"));
            } else {
                card_location.setVisibility(View.GONE);
                stv_location.setDrawableTint(android.graphics.Color.parseColor("#2D2E32"));
                stv_location.setTextColor(android.graphics.Color.parseColor("#2D2E32"));
            }
        });

        // Closes the card and resets the tint whether or not locate found a fix.
        snap_detail_iv_locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locate(true);
                card_location.setVisibility(View.GONE);
                stv_location.setDrawableTint(android.graphics.Color.parseColor("#2D2E32"));
                stv_location.setTextColor(android.graphics.Color.parseColor("#2D2E32"));
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });

        tv_change_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });

        // A search first resets the filter tabs to "all" and then reloads.
        tv_search.setOnClickListener(view -> {

            view_all.setSelected(true);
            view_wdc.setSelected(false);
            view_my.setSelected(false);
            searchByName();
        });

        // 清空搜索框后重新搜索
        et_searchkey.setOnClearListener(() -> searchByName());

        // Each filter tab sets its selection and reloads through the same getTaskData call. The
        // "wdc" and "my" tabs also clear the search text, but "all" does not.
        view_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_all.setSelected(true);
                view_wdc.setSelected(false);
                view_my.setSelected(false);
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {

                        getTaskData();
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addOverlays();
                            }
                        });
                    }
                });
            }
        });

        view_wdc.setOnClickListener(view -> {
            view_all.setSelected(false);
            view_wdc.setSelected(true);
            view_my.setSelected(false);
            et_searchkey.setText("");
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    getTaskData();
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addOverlays();
                        }
                    });
                }
            });
        });

        view_my.setOnClickListener(view -> {
            view_all.setSelected(false);
            view_wdc.setSelected(false);
            view_my.setSelected(true);
            et_searchkey.setText("");
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    getTaskData();
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addOverlays();
                        }
                    });
                }
            });
        });


        // Opens the layer popup that belongs to the activity's map manager, anchored at the
        // button.
        iv_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final MainActivity activity = (MainActivity) mContext;
                activity.getMapMgr().showPopLayer(v);

            }
        });

        iv_tips_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view__choose_tips.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Reloads the current map area without the zoom-window check that initDatas and
     * refreshOnMapMoved apply.
     */
    private void searchByName() {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                getTaskData();
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addOverlays();
                    }
                });
            }
        });
    }

    /**
     * Set once a map move has started a refresh, and cleared by the touch listeners on finger-up.
     * volatile makes a write on one thread visible to reads on another.
     */
    private volatile boolean isTouchMap = false;
    /**
     * Runs through ThreadUtil's cancelable runner and loads only inside the 9–16 zoom window.
     * Outside that window setData shows the title but draws nothing.
     */
    private void initDatas() {
        ThreadUtil.runOnThreadCancelable(new Runnable() {
            @Override
            public void run() {
                float currentZoom = ((MainActivity) mContext).getMapView().getZoom();
                if (currentZoom > 9 && currentZoom < 16) {
                    getTaskData();
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addOverlays();
                        }
                    });
                }

            }
        });
    }

    /**
     * Shows the layer-switch layout as a focusable dropdown, shifted left by 136 dp from the
     * anchor. Setting a background drawable together with outside-touchable lets a tap outside the
     * popup close it.
     */
    private void showPopLayer(View v) {

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);

        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });

        popupWindow.setAnimationStyle(R.style.AnimationAlpha);

        int left = DensityUtil.dip2px(mContext, -136);

        popupWindow.showAsDropDown(v, left, 0);
    }

    /**
     * Error buffer shared by every SurveyLogic call in this class. The failure toasts read its
     * text after a call returns false.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * 点击图斑后查询图斑数据
     *
     * @param f_id
     */
    private void taskQueryTaskTuBanData(final String f_id) {
        // First link of the tap chain. After the online-login and network checks it queries the
        // record for f_id on a worker thread and passes only the first returned item on to
        // checkApprovePermission. An empty result shows a not-found toast. Each later link repeats
        // the same two checks.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) { // 无网络
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // The list is raw: its first element is cast to CheckedItemBean, so the survey
                // logic must fill it with that type.
                final ArrayList approveItemBeanList = new ArrayList<>();
                final boolean bResult = mApp.getSurveyLogic().taskQueryTaskTuBanData(mCheckTaskBean.getId(), f_id,
                        mCheckTaskBean.getArgs(), approveItemBeanList, 1, 10, 1, "", "", strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bResult) {
                            if (CollectionUtil.isNotEmpty(approveItemBeanList)) {
                                checkApprovePermission((CheckedItemBean) approveItemBeanList.get(0), f_id, strErr);
                                return;
                            }
                            ToastUtil.showMsgInCenterLong(mContext, "未获取到相关数据!");
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "获取数据失败：" + strErr.toString());
                        }
                    }
                });
            }
        });
    }

    private void checkApprovePermission(final CheckedItemBean approveItemBean, final String f_id, final StringBuffer strErr) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) { // 无网络
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // Receives the permission JSON. An empty body ends the chain without any message, a parse
        // error shows a data-error toast, and a null parse result also ends the chain silently.
        final StringBuffer jsonStr = new StringBuffer();
        // This request runs on a worker thread, and its result is handled on the UI thread.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
        final boolean bResult = mApp.getSurveyLogic().checkApprovePermission(approveItemBean.f_id, approveItemBean.f_taskid, jsonStr, strErr);
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bResult) {
                    try {
                        if (!TextUtils.isEmpty(jsonStr.toString())) {
                            CheckApprovePermissionBean bean = JSON.parseObject(jsonStr.toString(), CheckApprovePermissionBean.class);
                            if (bean != null) {
                                getCheckTuBanDetail(approveItemBean, bean, f_id);
                            }
                        }

                    } catch (Exception e) {
                        ToastUtil.showMsgInCenterLong(mContext, "获取审核权限失败:数据异常");
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "获取审核权限失败:" + strErr.toString());
                }
            }
        });
            }
        });
    }

    /**
     * 获取详情
     *
     * @param approveItemBean
     * @param permissionBean
     * @param f_id
     */
    private void getCheckTuBanDetail(final CheckedItemBean approveItemBean, final CheckApprovePermissionBean permissionBean, final String f_id) {
        // The four detail loads are joined with &&, so they run in order and stop at the first
        // failure, leaving that call's message in strErr. resultBeans is passed on empty. On
        // success this screen hides first, detaching its layers, and showLayoutFromStack brings
        // them back later.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) { // 无网络
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (mProgress == null) {
            mProgress = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgress.setTitle("获取详情中");
        mProgress.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // 获取图斑详细信息
                final ApproveBaseInfoBean baseInfoBean = new ApproveBaseInfoBean();
                final List mediaList = new ArrayList<>();
                final List recordBeans = new ArrayList<>();
                final List supervisionRecordBeans = new ArrayList<>();
                final List resultBeans = new ArrayList<>();
                final boolean bResult = mApp.getSurveyLogic().findAppTbInfo(f_id, mCheckTaskBean.getId(), baseInfoBean, strErr)
                        && mApp.getSurveyLogic().getGalleryMediaList(f_id, mediaList, strErr) // 获取照片列表
                        && mApp.getSurveyLogic().getCheckApproveRecord2(mCheckTaskBean.getId(), f_id, recordBeans, 2, strErr) // 获取现场核查审核记录
                        && mApp.getSurveyLogic().getSupervisionApproveRecord(mCheckTaskBean.getId(), f_id, supervisionRecordBeans, strErr); // 获取核查监督记录
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress dialog is dismissed before the result is checked, so
                        // success and failure both close it.
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }

                        if (bResult) {
                            hiddenLayout();

                            mUiMgr.getCheckTubanDetailMgr().showLayout(mCheckTaskBean, approveItemBean, baseInfoBean, mediaList, recordBeans, supervisionRecordBeans,
                                    resultBeans,
                                    permissionBean,
                                    mCheckTaskBean.getArgs()
                                    );
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "获取详情失败:" + strErr.toString());
                        }
                    }
                });
            }
        });
    }


    /**
     * Record ids collected for selection. destroyLayout and chooseTubanAndSetColor both clear it.
     */
    private List<String> mClickedIds = new ArrayList<String>();

    /**
     * State styles picked by refreshPolygon. Yellow takes precedence over green, green over gray,
     * and red is used when no flag is set.
     */
    private PolygonStyle redStyle;
    private PolygonStyle yellowStyle;
    private PolygonStyle greenStyle;
    private PolygonStyle grayStyle;



    private List<ConfigTaskInfo> childConfigTaskInfoList = new ArrayList<>();


    /**
     * Set from setData's groupId.
     */
    int mSelectIndex = 0;

    /**
     * colorVal and drawableVal are parallel arrays: entry i of one goes with entry i of the other,
     * four pairs in all.
     */
    private int[] colorVal = {
            0xFF24FF00, 0xFFF97476, 0xFF990A5D, 0xFFD7FFFF
    };

    private int[] drawableVal = {
            R.drawable.shape_layer_green,
            R.drawable.shape_layer_color2,
            R.drawable.shape_layer_color3,
            R.drawable.shape_layer_color4
    };

    private Map<String, Integer> colorMap = new HashMap<>();


    private int maxOffset;
    /**
     * Fill of the chosen style and of every polygon built in addPolygonByGallery. The stroke
     * colours below give each state style its outline.
     */
    private int blueFillColor = 0x662F86FA;// 蓝色
    private int blueStorkColor = 0xFF2F86FA;
    private int redstorkColor = 0xFFFF0000;
    private int yellowStorkColor = 0xFFF7B51C;
    private int greenStorkColor = 0xFFB3EE3A;
    private int graystorkColor = 0xFF808080;

    /**
     * Keyed by a record's table name. refreshPolygon uses a matching style before falling back to
     * the state styles, and leaves the polygons unchanged when a table name has no entry.
     */
    private Map<String, PolygonStyle> polygonStyleMap = new HashMap<>();

    private List<RegionEntity> regionFilterList;
    private ImageView iv_tips_close;
    private View view__choose_tips;

    private double space = 0.014;


    /**
     * With MAX_NUM or more records, each record is drawn as a short marker line instead of a shape
     * and a label. Example: 199 records give 199 shapes and labels; 200 give 200 markers and no
     * labels.
     */
    private int MAX_NUM = 200;
    private int LIMIT_NUM = 500;

    /**
     * Returns immediately. It posts the progress dialog to the UI thread and starts the query on a
     * separate worker, which then replaces tbList and redraws on the UI thread.
     */
    private void getTaskData() {

        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgress == null) {
                    mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                }
                mProgress.setTitle("数据加载中");
                mProgress.show();
            }
        });
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {


                // The query box is the visible map below the status bar. The screen corners (0,
                // screen height) and (screen width, status bar height) are turned into map
                // positions and then into WGS84 longitude and latitude.
                ScreenPos bottomLeft = new ScreenPos(0, DensityUtil.getScreenHeight(mContext));
                ScreenPos topRight = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getStatusBarHeight(mContext));
                MapPos mapPos1 = PubDef.getPos84FromPosOnMap(mProj,((MainActivity) mContext).getMapView().screenToMap(bottomLeft));
                MapPos mapPos2 = PubDef.getPos84FromPosOnMap(mProj,((MainActivity) mContext).getMapView().screenToMap(topRight));
                // The arguments are the X pair and then the Y pair, each ordered bottom-left
                // first, then top-right. A null or empty answer is handled the same as no data.
                final List<CheckTuBanBean> result = mApp.getSurveyLogic()
                        .getCheckTuBans(mCheckTaskBean.getId(),
                                mapPos1.getX(), mapPos2.getX(),
                                mapPos1.getY(), mapPos2.getY(),
                                strErr);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mProgress != null) {
                            mProgress.dismiss();
                        }
                        // tbList is changed only on the UI thread. An empty or null result clears
                        // it and shows a toast. The overlays are then drawn from the new list.
                        tbList.clear();
                        if (CollectionUtil.isNotEmpty(result)) {
                            tbList.addAll(result);
                        } else {
                            ToastUtil.showMsg(mContext, "未检索到相关数据");
                        }
                        addOverlays();
                    }
                });
            }
        });
    }

    /**
     * 按"$"分隔的地址创建瓦片图层
     */
    private List<TileLayer> getLayerByUrl(String url, boolean isHttp) {
        // Example: "u1$u2" gives two raster layers, and "u1$$u2" also gives two because the empty
        // piece is skipped. Each source sends a Referer header taken from the survey logic's URL
        // prefix.
        List<TileLayer> tileLayers=new ArrayList<>();
        if (!TextUtils.isEmpty(url)) {
            String[] urlList = url.split("\\$");
            for (int i = 0; i < urlList.length; i++) {
                if (!TextUtils.isEmpty(urlList[i])) {
                    String tiurl=urlList[i];
                    HTTPTileDataSource dataSource = new HTTPTileDataSource( 1, 18, tiurl,mProj);

                    if (isHttp) {
                        // The only caller in this class passes true, so every layer built here
                        // caches under GWMAP_CACHEPATH.
                        dataSource.setCachePath(false,PubDef.GWMAP_CACHEPATH);
                    }
                    StringMap stringMap = new StringMap();
                    stringMap.set("Referer", mApp.getSurveyLogic().getUrlPrefixWithoutPackage());
                    dataSource.setHTTPHeaders(stringMap);
                    if (!TextUtils.isEmpty(tiurl)) {
                        // Checked per piece: only a piece whose own URL contains tilesize=512 gets
                        // 512-pixel tiles.
                        if (tiurl.contains("tilesize=512")) {
                            dataSource.setTileSize(512);
                        }
                    }
                    // Unlike the tile-size test, this checks the whole joined string. If any piece
                    // contains yzltmap, every layer built from the string gets the -1 zoom offset.
                    if (url.contains("yzltmap")){
                        dataSource.setZoomOffset(-1);
                    }
                    // Preloading is turned on for each layer. The caller adds the returned layers
                    // to the map.
                    TileLayer tileLayer = new RasterTileLayer(dataSource);
                    tileLayer.setPreloading(true);
                    tileLayers.add(tileLayer);

                }
            }
        }
        return tileLayers;
    }

    private boolean hasSearchItem = true;

    private List<TaskGroupInfo> searchGroupInfos;

    /**
     * Full rebuild: clears polygonsMap and all three data sources, then draws every record in
     * tbList. A null centre point still lets the shape be drawn but skips its label or marker.
     * With is_gcj02 set, only the centre point is converted here; addPolygonByGallery handles the
     * shape's own conversion.
     */
    private void addOverlays() {
        // m_vdsPolygon is null after destroyLayout, and a redraw posted from a worker can arrive
        // after teardown.
        if (!isVisible() || m_vdsPolygon == null) {
            return;
        }
        polygonsMap.clear();

        m_vdsPolygon.clear();
        m_vdsText.clear();
        m_vdsLine.clear();
        try {
            if (tbList != null && tbList.size() > 0) {
                for (int i = 0; i < tbList.size(); i++) {
                    GeoPoint geoPoint = getCenterPoint(tbList.get(i));
                    if (mApp.is_gcj02) {
                        geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);

                    }
                    //创建polygon，数量过多时只画短线标记
                    if (tbList.size() < MAX_NUM) {
                        addPolygonByGallery(tbList.get(i), geoPoint, m_vdsPolygon);
                        if (geoPoint != null) {
                            addTextOverlay(tbList.get(i), geoPoint, m_vdsText);
                        }
                    } else {
                        if (geoPoint != null) {
                            addLineOverlay(geoPoint, m_vdsLine);
                        }
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isVisible();
                }
            });
        }


    }

    /**
     * Same rebuild as addOverlays, used by the map-move path. It is synchronized on this manager
     * instance, whereas addOverlays is not.
     */
    private synchronized void addOverlaysOnMoved() {
        if (!isVisible() || m_vdsPolygon == null) {
            return;
        }
        polygonsMap.clear();
        m_vdsPolygon.clear();
        m_vdsText.clear();
        m_vdsLine.clear();
        try {
            //中心地理位置点
            if (tbList != null && tbList.size() > 0) {
                for (int i = 0; i < tbList.size(); i++) {
                    GeoPoint geoPoint = getCenterPoint(tbList.get(i));
                    if (mApp.is_gcj02) {
                        geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                    }
                    //创建polygon，数量过多时只画短线标记
                    if (tbList.size() < MAX_NUM) {
                        addPolygonByGallery(tbList.get(i), geoPoint, m_vdsPolygon);
                        if (geoPoint != null) {
                            addTextOverlay(tbList.get(i), geoPoint, m_vdsText);
                        }
                    } else {
                        if (geoPoint != null) {
                            addLineOverlay(geoPoint, m_vdsLine);
                        }
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isVisible();
                }
            });
        }
    }

    private void chooseTaskTb() {

        HashMap<String, ConfigTaskTuban> taskTubanMap = new HashMap<>();
        for (String _id: mClickedIds) {
        }
        Collection<ConfigTaskTuban> values = taskTubanMap.values();
        for (ConfigTaskTuban taskTuban : values) {
            if (taskTuban == null) {
                ToastUtil.showMsgInCenterShort(mContext, "部分图斑数据为空!");
                break;
            }
        }
    }

    private void chooseTubanAndSetColor() {
        for (String _id: mClickedIds) {
        }
        mClickedIds.clear();
    }

    /**
     * 按图斑字段状态刷新面的样式：选中为蓝色，否则按任务表或状态着色
     */
    private void refreshPolygon(ConfigTaskTuban tuban) {
        // Reads f_id and the state flags from the record's own fields; without an f_id field
        // nothing changes. The f_ismy, f_ismycreate and f_status values are unboxed from Integer,
        // so those fields must hold non-null Integers. Example: f_ismy -1 with f_status 4 sets
        // both gray and green and gives green, while f_ismy 1 gives yellow whatever the status.
        if (tuban == null) {
            return;
        }
        boolean isGreen = false;
        boolean isYellow = false;
        boolean isGray = false;
        String f_id = null;
        for (TaskField field : tuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_id")) {
                f_id = field.getValue() == null ? null : (String) field.getValue();
            } else if (field.f_fieldname.equals("f_ismy")) {
                int value = (Integer) field.getValue();
                if (value == 1) {
                    isYellow = true;
                } else if (value == -1) {
                    isGray = true;
                }
            } else if (field.f_fieldname.equals("f_ismycreate")) {
                if ((Integer) field.getValue() == 1) {
                    isYellow = true;
                }
            } else if (field.f_fieldname.equals("f_status")) {
                int status = (Integer) field.getValue();
                if (status == 3 || status == 5) {
                    isYellow = true;
                }
                if (status == 4) {
                    isGreen = true;
                }
            }
        }
        if (f_id == null || TextUtils.isEmpty(f_id)) {
            return;
        }
        List<Polygon> polygons = polygonsMap.get(f_id);
        if (polygons == null || polygons.size() == 0) {
            return;
        }
        // Order of precedence: chosen style first, then the table-name style, then the state
        // colours.
        if (tuban.isChose()) {
            for (Polygon polygon : polygons) {
                polygon.setStyle(chosenStyle);
            }
        } else if (!TextUtils.isEmpty(tuban.getTablename())) {
            PolygonStyle style = polygonStyleMap.get(tuban.getTablename());
            if (style != null) {
                for (Polygon polygon : polygons) {
                    polygon.setStyle(style);
                }
            }
        } else {
            for (Polygon polygon : polygons) {
                polygon.setStyle(isYellow ? yellowStyle : isGreen ? greenStyle : isGray ? grayStyle : redStyle);
            }
        }
    }

    /**
     * Gives the same result as refreshPolygon(tuban), but takes f_id from the caller and scans the
     * fields only when the state colours are needed. A record whose fields lack f_id can therefore
     * still be restyled.
     */
    private void refreshPolygon(ConfigTaskTuban tuban, String f_id) {
        if (tuban == null || TextUtils.isEmpty(f_id)) {
            return;
        }
        List<Polygon> polygons = polygonsMap.get(f_id);
        if (polygons == null || polygons.size() == 0) {
            return;
        }
        if (tuban.isChose()) {
            for (Polygon polygon : polygons) {
                polygon.setStyle(chosenStyle);
            }
        } else if (!TextUtils.isEmpty(tuban.getTablename())) {
            PolygonStyle style = polygonStyleMap.get(tuban.getTablename());
            if (style != null) {
                for (Polygon polygon : polygons) {
                    polygon.setStyle(style);
                }
            }
        } else {
            boolean isYellow = false;
            boolean isGreen = false;
            boolean isGray = false;
            for (TaskField field : tuban.getTaskFields()) {
                if (field.f_fieldname.equals("f_ismy")) {
                    int value = (Integer) field.getValue();
                    if (value == 1) {
                        isYellow = true;
                    } else if (value == -1) {
                        isGray = true;
                    }
                } else if (field.f_fieldname.equals("f_ismycreate")) {
                    if ((Integer) field.getValue() == 1) {
                        isYellow = true;
                    }
                } else if (field.f_fieldname.equals("f_status")) {
                    int status = (Integer) field.getValue();
                    if (status == 3 || status == 5) {
                        isYellow = true;
                    }
                    if (status == 4) {
                        isGreen = true;
                    }
                }
            }
            for (Polygon polygon : polygons) {
                polygon.setStyle(isYellow ? yellowStyle : isGreen ? greenStyle : isGray ? grayStyle : redStyle);
            }
        }
    }

    /**
     * 在中心点处画一小段红线作为图斑标记
     */
    private void addLineOverlay(GeoPoint geoPoint, LocalVectorDataSource localVectorDataSource) {
        // The marker runs from the centre point to a point with the same latitude and 400 more in
        // the E6 longitude value. Both points then go through the projection. The line is six
        // wide, red, and carries no record id.
        ArrayList<GeoPoint> latLngs = new ArrayList<>();

        latLngs.add(geoPoint);
        GeoPoint geoPoint1 = new GeoPoint(geoPoint.getLatitudeE6(), geoPoint.getLongitudeE6() + 400);
        latLngs.add(geoPoint1);
        int len = latLngs.size();
        MapPosVector mapPosVector = new MapPosVector();
        for (int i = 0; i < len; i++) {
            MapPos mapPosOnMap = PubDef.getPosOnMapFromGeoPoint(mProj, latLngs.get(i));
            mapPosVector.add(mapPosOnMap);
        }

        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(6);
        lineStyleBuilder.setColor(new Color(0xFFFF0000));
        Line lo = new Line(mapPosVector, lineStyleBuilder.buildStyle());
        lo.autoNotifyElementChanged(false);
        localVectorDataSource.add(lo);
    }

    /**
     * Field used by the four state styles. addPolygonByGallery declares a local variable of the
     * same name that hides it.
     */
    private int fillColor = 0x00FF0000;

    /**
     * The label is the record's f_tbbh, placed at its centre point. On screens with DensityDpi
     * above 350 the font size and stroke width are 6 dp and 0.2 dp; otherwise they are 10 dp and
     * 0.6 dp. Overlapping labels are still drawn.
     */
    private void addTextOverlay(CheckTuBanBean checkTuBanBean, GeoPoint geoPoint, LocalVectorDataSource localVectorDataSource) {

        if (textStyle == null){
            TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
            textStyleBuilder.setStrokeColor(new Color(0xFF01FDFD));
            textStyleBuilder.setColor(new Color(0xFF01FDFD));
            if (MainActivity.DensityDpi > 350){
                textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext,6));
                textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext,0.2f));
            } else {
                textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext,10));
                textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext,0.6f));
            }
            textStyleBuilder.setHideIfOverlapped(false);
            textStyle = textStyleBuilder.buildStyle();
        }

        Text text = new Text(PubDef.getPosOnMapFromGeoPoint(mProj, geoPoint), textStyle, checkTuBanBean.getF_tbbh());
        text.autoNotifyElementChanged(false);
        localVectorDataSource.add(text);
    }

    /**
     * 按图斑的 WKT 图形在地图上添加面；线和点交给 showLineAndPoint 处理
     */
    private void addPolygonByGallery(CheckTuBanBean checkTuBanBean, GeoPoint geoPoint, LocalVectorDataSource localVectorDataSource) {
        if (checkTuBanBean == null){
            return;
        }
        String f_id = checkTuBanBean.getF_id();
        boolean isYellowStatus = false;
        // Statuses 1, 3 and 5 select the yellow stroke and any other status the red one. This
        // affects only lines and points; polygons here are built with blueFillColor and
        // redstorkColor.
        if (checkTuBanBean.getF_status() == 1 || checkTuBanBean.getF_status() == 3 || checkTuBanBean.getF_status() == 5){
            isYellowStatus = true;
        }
        String polygon = checkTuBanBean.getShape();
        boolean is_gcj02 = mApp.is_gcj02;
        // A record with no shape text draws nothing and gets no polygonsMap entry.
        if (polygon == null || polygon.equals("")){
            return;
        }
        // These are substring tests. "MULTILINESTRING" contains "LTILINESTRING", and any WKT
        // naming POINT contains "POINT", so both go to showLineAndPoint. Everything else,
        // including a plain "LINESTRING", is converted to WKB and read on the polygon path.
        if (!polygon.contains("LTILINESTRING") && !polygon.contains("POINT")){
            byte[] wkbByteArr=GeometryUtil.getWkbFromWkt(polygon);
            Geometry geom;
            WKBReader wkbReader=new WKBReader();
            // If the WKB cannot be read, the method returns without drawing anything and without a
            // toast.
            try {
                geom=wkbReader.read(wkbByteArr);

            }catch (Exception ex){
                return;
            }
            List<Polygon> polygonList;
            int fillColor = blueFillColor;
            int stroke = redstorkColor;
            if (is_gcj02) {
                polygonList = MapUtil.getGcj02PolygonListFromGeom(mProj, geom, null, fillColor, stroke);
            } else {
                polygonList = MapUtil.getPolygonListFromGeom(mProj, geom, null, fillColor, stroke);
            }

            // Every polygon is tagged with the f_id as GRALLER_KEY so that a tap can find the
            // record. The map entry is skipped for an empty f_id, but the polygons are still
            // drawn.
            if (polygonList != null&&polygonList.size()>0) {
                for (Polygon reportPolygon : polygonList) {
                    localVectorDataSource.add(reportPolygon);
                    reportPolygon.setMetaDataElement("GRALLER_KEY", new Variant(f_id));
                }
                if (!TextUtils.isEmpty(f_id)){
                    polygonsMap.put(f_id, polygonList);
                }
             }
        } else {
            showLineAndPoint(polygon, f_id, false, isYellowStatus,  localVectorDataSource);
        }
    }

    /**
     * The caller in this class passes isLast as false, so lineColor is yellow or red depending on
     * isYellowStatus; true would give blue. A multi-line shape becomes one Line per part, each
     * tagged with the id.
     */
    private void showLineAndPoint(String polyline, String id, boolean isLast, boolean isYellowStatus, LocalVectorDataSource localVectorDataSource) {
        MapPosVector mapPosVector;
        List<LineString> lineStringList = new ArrayList<>();
        int lineColor = blueStorkColor;
        if (isLast){
            lineColor = blueStorkColor;
        } else {
            lineColor = isYellowStatus?yellowStorkColor:redstorkColor;
        }
        if (polyline.contains("LTILINESTRING")){

            mapPosVector = new MapPosVector();

            if (TextUtils.isEmpty(polyline)) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "加载线形失败！");
                    }
                });
                return;
            }

            byte[] geometrty_Byte_b;
            Geometry geom = null;
            geometrty_Byte_b = GeometryUtil.getWkbFromWkt(polyline);
            WKBReader wkbReader = new WKBReader();
            try {
                // The parse result is cast according to the WKT text. A failed read or cast is
                // caught and reported as a line-load toast, and nothing is drawn.
                if (polyline.contains("MULTILINESTRING")){
                    MultiLineString mls = (MultiLineString) wkbReader.read(geometrty_Byte_b);
                    int n = mls.getNumGeometries();
                    for (int i = 0; i< n; i++){
                        LineString ln = (LineString) mls.getGeometryN(i);
                        lineStringList.add(ln);
                    }
                } else {
                    geom = wkbReader.read(geometrty_Byte_b);
                    LineString line = (LineString) geom;
                    lineStringList.add(line);
                }


            } catch (Exception e) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "加载线形失败！" + e.toString());
                    }
                });
                return;
            }

            LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
            lineStyleBuilder.setWidth(2);
            lineStyleBuilder.setColor(new Color(lineColor));
            LineStyle lineStyle = lineStyleBuilder.buildStyle();
            for (int m = 0; m< lineStringList.size(); m++){
                LineString line = lineStringList.get(m);
                // 每段线单独取点，避免多段线被连成一条
                mapPosVector = new MapPosVector();

                Coordinate[] coordinates = line.getCoordinates();
                for (int i = 0; i < coordinates.length; i++) {
                    Coordinate cs = coordinates[i];
                    MapPos mapPos = mProj.fromWgs84(new MapPos(cs.x, cs.y));
                    mapPosVector.add(mapPos);
                }
                Line line1 = new Line(mapPosVector, lineStyle);
                line1.autoNotifyElementChanged(false);
                line1.setMetaDataElement("GRALLER_KEY", new Variant(id));
                localVectorDataSource.add(line1);
            }
            return;
        }

        if (TextUtils.isEmpty(polyline)) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext, "加载点失败！");
                }
            });
            return;
        }

        // Any shape not handled above is treated as a single point: drawn at size 10 in lineColor
        // and tagged with the id. A failed read or cast shows a point-load toast and draws
        // nothing.
        byte[] geometrty_Byte_b;
        Geometry geom;
        Point mPoint = null;
        geometrty_Byte_b = GeometryUtil.getWkbFromWkt(polyline);
        WKBReader wkbReader = new WKBReader();
        try {
            geom = wkbReader.read(geometrty_Byte_b);
            mPoint = (Point) geom;

        } catch (Exception e) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext, "加载点失败！" + e.toString());
                }
            });
            return;
        }
        MapPos localPos = mProj.fromWgs84(new MapPos(mPoint.getX(), mPoint.getY()));

        PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setColor(new Color(lineColor));
        pointStyleBuilder.setSize(10);
        PointStyle pointStyle = pointStyleBuilder.buildStyle();

        com.garralin.mobile.vectorelements.Point localGalleryPoint = new com.garralin.mobile.vectorelements.Point(localPos, pointStyle);
        localGalleryPoint.autoNotifyElementChanged(false);
        localGalleryPoint.setMetaDataElement("GRALLER_KEY", new Variant(id));
        localVectorDataSource.add(localGalleryPoint);

        return;
    }


    /**
     * Creates GALLERY_DIR_PATH/prjName if it is missing and points FileUtils' snapshot path at it.
     * The result of mkdirs is not checked, so the path is set either way.
     */
    private void creatPrjDir(String prjName) {
        File bsDir = new File(SurveyApp.GALLERY_DIR_PATH);
        File prjDir = new File(bsDir.getAbsolutePath() + File.separator + prjName);
        if (!prjDir.exists()) {
            prjDir.mkdirs();
        }
        FileUtils.setSnap_Path(prjDir.getAbsolutePath());
    }

    /**
     * Acts only when the top UI manager has the same class as this one. It then prepares
     * CONFIG_TASK_PATH/<id> as the snapshot folder and hides this screen.
     */
    private void showTaskTbDetail(String mTaskTbId) {

        if (!mUiMgr.getTopUIMgr().getClass().getName()
                .equals(CheckListMapMgr.this.getClass().getName())) {
            return;
        }
        if (TextUtils.isEmpty(mTaskTbId)) {
            ToastUtil.showMsg(mContext, "图斑的ID为NULL!");
            return;
        }



        File prjDir = new File(SurveyApp.CONFIG_TASK_PATH);
        File bsDir = new File(prjDir.getAbsolutePath()+File.separator + mTaskTbId);
        if (!bsDir.exists()) {
            bsDir.mkdirs();
        }
        FileUtils.setSnap_Path(bsDir.getAbsolutePath());

        hiddenLayout();
    }


    /**
     * A null record gives null. Otherwise MapUtil derives the point from the shape text, and
     * callers test the result for null before drawing labels or markers.
     */
    public static GeoPoint getCenterPoint(CheckTuBanBean checkTuBanBean){
        GeoPoint centerPoint = null;
        if (checkTuBanBean != null){
            centerPoint = MapUtil.getCenterPoint(checkTuBanBean.getShape());

        }
        return centerPoint;
    }

    private String XZQDM; // 行政区代码

    /**
     * Converts using the display metrics; the cast truncates, so 2.6 px becomes 2.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }

    /**
     * Fits the bounding box of the points into the area between the bottom of the status bar and
     * top bar and the container's bottom-right corner, with no animation.
     */
    private void zoomToBound(ArrayList<GeoPoint> geoPoints) {
        MapBounds box = MapUtil.getMapBounds(mProj, geoPoints);
        ScreenPos leftX = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext) + DensityUtil.getViewHeight(topView));
        ScreenPos rightY = new ScreenPos(mUiContainer.getX() + mUiContainer.getWidth(), mUiContainer.getY() + mUiContainer.getHeight());
        ScreenBounds screenBounds = new ScreenBounds(leftX, rightY);

        ((MainActivity) mContext).getMapView().moveToFitBounds(
                box,
                screenBounds,
                false, 0);
    }

    private MapPos mCenterPos = null;

    /**
     * Labels the two buttons "否" and "是". The listener decides what each button does, and the size
     * is set only after show().
     */
    private void showComfrimDlg(String textStr, final LogoffDialog.OnDialogListener listener) {
        final LogoffDialog comfirmDialog = new LogoffDialog(mContext, null,
                textStr, 2);
        comfirmDialog.setOnDialogListener(listener);
        comfirmDialog.setOperateStr("否", "是");
        comfirmDialog.show();
        comfirmDialog.setWH(0.85,0.22);
    }

}
