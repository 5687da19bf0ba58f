/*
 * Lets the user pan the map so that a red star sits on the desired spot, then confirm that spot as
 * a point for a survey plot. On confirm, the map focus is turned into longitude and latitude. Two
 * lookups, run off the UI thread, must both succeed before the point is kept: an
 * administrative-area check and a village-code lookup. The point's WGS84 coordinates and a WKT
 * point are then written into tuBanKeyValue and the matching TaskField, the detail manager is
 * refreshed, and the page closes. setData reads views created by initUI, so addLayout (via
 * showLayout) must run before it. hiddenLayout removes the four map layers and saves the view;
 * showLayoutFromStack re-adds the layers and restores the view; destroyLayout drops everything.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

/**
 * 描述：图斑详情的二级地图页面：
 * 拖动地图选取中心点，判断中心点是否在作业区内，并把坐标和图形回写到ConfigTaskTubanNewDetailMgr页面
 */

public class ConfigGzlqPlotAreaMgr extends BaseUIMgr {
    //作业区内两个操作分别对应的code
    private static int POINT_IN_POINTLIST = 112;
    /**
     * Code kept in POINTIN; it starts at DEFAULT and none of the shown methods change it.
     */
    private static int POINT_IN_POLYGONS = 111;
    private static int DEFAULT = 113;

    private PopupWindow popupWindowGroup;
    /**
     * Origin tags for mFromTag; mFromTag is never assigned or read in the methods shown.
     */
    public final static int FROM_MAP = 1;
    public final static int FROM_LIST = 2;
    private int mFromTag;

    public final static int TYPE_POINT = 1;
    public final static int TYPE_POLYGON = 2;

    /**
     * Geometry kind for this page; it starts as polygon and the shown methods never change it.
     */
    private int mType = TYPE_POLYGON;
    //创建图层资源
    public LocalVectorDataSource m_vdsPoint = null;
    /**
     * The line, point and polygon sources are created in initLayer, emptied by clear and nulled in
     * destroyLayout; the polygon source also receives the area label from addTextOverlay.
     */
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;

    /**
     * Holds the star marker placed after a successful area check. clear does not empty it, so the
     * marker survives a base-map switch. When destroyLayout has set it to null, the pending check
     * callback returns without touching the plot.
     */
    private LocalVectorDataSource m_vdsCenter = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerCenter = null;

    //两个地图页面的头尾按钮
    private Button plot_area_back_step;
    private Button plot_area_next_step;

    /**
     * Vertex positions in WGS84 degrees. addTextOverlay and addPolygonDeleteIv convert them with
     * getPosOnMapFrom84, so they must not be in map units.
     */
    private ArrayList<MapPos> m_pointList = null;//图斑的位置数据
    private ArrayList<Line> m_lines = null;//图形结构
    private ArrayList<Text> m_texts = null;//各顶点字母
    private ArrayList<Text> m_tps = null;//文字结构
    private ArrayList<Point> m_points = null;//点结构
    private Polygon m_polygon = null;//多边结构
    private Text m_text = null;//面积显示

    private Marker centerMarker = null;
    /**
     * The map focus in geographic degrees, in the base map's own system: GCJ02 when mApp.is_gcj02
     * is set, WGS84 otherwise. checkCenterPointInWorkArea converts it to WGS84 before the lookups
     * and before storing.
     */
    private MapPos centerPos = null;
    /**
     * Result of the most recent addNewCloudQuery call inside sendCloudQuery's loop; a false value
     * stops the loop.
     */
    private boolean m_bResult = false;
    /**
     * Shared error buffer. Survey-logic calls fill it, checkCenterPointInWorkArea shows it in a
     * toast on failure, and the update-failure logs print it.
     */
    private StringBuffer strErr = new StringBuffer();//错误信息
    /**
     * These three buffers are out-parameters of addNewCloudQuery: the area code, the location name
     * and the server-side record id.
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    private ProgressDialog mProgressDialog;
    //图形结构 坐标点 文字样式
    private PolygonStyle polygonStyle;
    private LineStyle lineStyle;
    private PointStyle pointStyle;
    private PointStyle selectPointStyle;
    private PointStyle lastPointStyle;
    private TextStyle textStyle;

    /**
     * The view saved by hiddenLayout and restored by showLayoutFromStack. It stays null until the
     * page has been hidden once.
     */
    private MapPos mCenterPos;
    private float mZoomLevel;

    /**
     * Field names used both as keys of tuBanKeyValue and to find the matching TaskField by
     * f_fieldname.
     */
    private final static String F_ID = "f_id";
    private final static String F_STATUS = "f_status";
    private final static String F_SHAPE = "f_shape";
    private final static String F_SHAPE1 = "f_shape1";
    private final static String F_YDBH = "f_ydbh";
    private final static String F_LON = "f_lon";
    private final static String F_LAT = "f_lat";
    private final static String F_REQUESTID = "f_requestid";

    /**
     * -1 means no vertex is selected. setData, hiddenLayout, destroyLayout and clear all reset it
     * together with selectPoint and selectMapPos.
     */
    private int selectIndex = -1;
    private Point selectPoint;
    private MapPos selectMapPos;
    private MapView mMapView;
    private Projection m_proj;
    private int POINTIN = DEFAULT;//作业区操作的标识
    private String polygonKey;
    private View popViewGroup;
    private EditText et_group;
    private View confirmGroup;
    private View backGroup;
    private MyLocationOverlay myLocationOverlay;
    /**
     * 1 makes the area labels show square metres with two decimals; any other value shows mu (area
     * / 666.66) with one decimal.
     */
    private int areaUnit = 1;
    private ViewGroup mPlotAreaLayout;//一级UI容器布局
    private ImageView plotAreaBack;//地图页面的返回
    private LinearLayout plotAreaOperate;//底部选择操作的两个按钮
    private CardView plotAreaTip;//地图页面的顶部提示信息
    private TextView plotAreaTipTv;//地图页面的顶部提示的文字说明
    private ImageView plotAreaTipCloseIv;//地图页面的顶部关闭图标
    private ImageView map_iv_locate_work_area;//定位到我的作业区的图标
    private ImageView plotAreaIvLayer;//地图界面的切换底图图层的图标
    private ImageView new_plot_point_center_iv;//显示焦点中心的红色星星图标
    private ImageView iv_adjust;//用于响应微调地图焦点中心的按钮
    private ConfigTaskTuban configTaskTuban;//图斑详情所有字段
    private Map<String, String> tuBanKeyValue = new HashMap<>();//图斑map形式的具体值
    /**
     * Filled on the worker thread by checkXzqdmByLocation and getVillageCode, then passed to
     * refreshGzlqLayerDatas. They are never emptied in this class.
     */
    private StringBuffer xzqdmBuf = new StringBuffer();
    private StringBuffer xzqmcBuf = new StringBuffer();
    private StringBuffer xzqdmSysBuf = new StringBuffer();
    /**
     * Chooses which geometry field saveWkt and refreshShape use: f_shape1 when true, f_shape
     * otherwise.
     */
    private boolean isShape1;//是否保存到f_shape1字段
    private ConfigTaskDataManager dataManager;
    private ConfigTaskInfo taskInfo;

    /**
     * Needs a MainActivity as context. The map view and projection are cached once here and used
     * for every coordinate conversion.
     */
    public ConfigGzlqPlotAreaMgr(Context context, ViewGroup uiContainer, UIManager uiMgr) {
        super(context, uiContainer, uiMgr);
        // Any other Context type throws ClassCastException here.
        MainActivity activity = (MainActivity) context;
        mMapView = activity.getMapView();

        m_proj = activity.getProjection();
    }

    /**
     * 描述：设置任务和图斑数据，初始化图层并定位到当前位置
     */
    public void setData(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, boolean isShape1, int areaUnit) {
        this.isShape1 = isShape1;
        this.taskInfo = taskInfo;
        this.configTaskTuban = configTaskTuban;
        this.areaUnit = areaUnit;

        // The table name comes from the first task field, so an empty field list throws
        // IndexOutOfBoundsException. The database file is CONFIG_TASK_PATH/<table>.db.
        String mTableName = configTaskTuban.getTaskFields().get(0).f_tablename;
        String mGeoDbName = SurveyApp.CONFIG_TASK_PATH + File.separator + mTableName + ".db";
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, mGeoDbName, mTableName, configTaskTuban.getTaskFields());

        // Cleared first so keys from an earlier plot do not carry over. Only the seven listed
        // fields are copied. The id and shape values are cast to String, so any other type would
        // throw ClassCastException. The remaining values are joined with "", so a null value is
        // stored as the text "null".
        tuBanKeyValue.clear();
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            Log.i("haha", "setData2: " + taskField.f_fieldname + ", " + taskField.getValue());
            if (taskField.f_fieldname.equals(F_ID)) {
                tuBanKeyValue.put(F_ID, (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_SHAPE)) {
                tuBanKeyValue.put(F_SHAPE, (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_SHAPE1)) {
                tuBanKeyValue.put(F_SHAPE1, (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_STATUS)) {
                tuBanKeyValue.put(F_STATUS, taskField.getValue() + "");
            } else if (taskField.f_fieldname.equals(F_LON)) {
                tuBanKeyValue.put(F_LON, taskField.getValue() + "");
            } else if (taskField.f_fieldname.equals(F_LAT)) {
                tuBanKeyValue.put(F_LAT, taskField.getValue() + "");
            } else if (taskField.f_fieldname.equals(F_YDBH)) {
                tuBanKeyValue.put(F_YDBH, taskField.getValue() + "");
            }
        }
        // Hides the operation bar and shows the centre star. Both views are created by initUI, so
        // they are null (and this throws) until addLayout has run.
        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);

        // Each call builds new styles and four new data sources and layers and adds them to the
        // map view. It then clears any vertex selection and moves the focus to the current
        // location.
        initGeometryStyle();
        initLayer();
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        locate();
    }

    @Override
    protected void addLayout() {
        // Inflates the layout only once, adds it full-screen when it is not yet attached, and
        // otherwise just makes it visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
            if (mPlotAreaLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mPlotAreaLayout, lp);
        } else {
            mPlotAreaLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isVisible() {
        return mPlotAreaLayout != null && mPlotAreaLayout.getVisibility() == View.VISIBLE;
    }
    //显示二级页面
    @Override
    public void showLayout() {
        // Adds or reveals the layout, then uses the same map flag set as showLayoutFromStack. It
        // hides the area-locate and Sobot buttons and moves the scale bar 10 dp right and 60 dp
        // down in pixels.
        super.showLayout();
        addLayout();

        ((MainActivity) mContext).showMap(false, false, false, false, false, false,
                true, false, false, false);
        //地图ui设置
        ((MainActivity) mContext).hideLocAreaBtn();
        ((MainActivity) mContext).hideSobotBtn();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(
                DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    @Override
    public void showLayoutFromStack() {
        // Re-adds the layers that hiddenLayout removed; their data sources were kept, so points
        // and the star reappear unchanged. The order here (point, line, polygon, center) differs
        // from initLayer (line, polygon, point, center).
        addLayout();

        ((MainActivity) mContext).showMap(false, false, false, false, false, false,
                true, false, false, false);
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerCenter);
        }

        // Restores the saved focus and zoom at once (duration 0). This is skipped when the page
        // was never hidden, because mCenterPos is then null.
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
        //地图ui设置
        ((MainActivity) mContext).hideLocAreaBtn();
        ((MainActivity) mContext).hideSobotBtn();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(
                DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    /**
     * 描述：隐藏页面，移除图层并记录当前地图视野
     */
    @Override
    public void hiddenLayout() {
        // Hides the page, clears the selection and takes the four layers off the map while keeping
        // their sources. The current focus and zoom are saved for showLayoutFromStack.
        if (mPlotAreaLayout != null) {
            mPlotAreaLayout.setVisibility(View.GONE);
        }
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;

        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        if (m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerCenter);
        }
        //保留地图的视野数据

        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    public void destroyLayout() {
        // Detaches the layout and drops every drawing list, element, layer and source. After this,
        // clear would throw until initLayer runs again, and pending check callbacks find
        // m_vdsCenter null and return.
        if (mPlotAreaLayout != null) {
            mUiContainer.removeView(mPlotAreaLayout);
            mPlotAreaLayout = null;
        }
        m_pointList = null;
        m_points = null;
        m_lines = null;
        m_texts = null;
        m_tps = null;
        m_polygon = null;
        m_text = null;
        centerMarker = null;
        centerPos = null;
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;

        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
            m_layerLine = null;
            m_vdsLine = null;
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }
        if (m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerCenter);
            m_layerCenter = null;
            m_vdsCenter = null;
        }
    }

    /**
     * 描述：返回按钮，点击事件
     */
    @Override
    public void backBtnClick() {
        // Tears this page down and switches every map flag off before the base class handles the
        // back step. The code after super only runs its check when UIManager still holds a
        // manager.
        destroyLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false,
                false, false, false, false);
        super.backBtnClick();
        if (mUiMgr.getUIMgrList().size() == 0) {
            return;
        }
        //栈顶是图斑详情页时，重新定位到图斑图形
        List<BaseUIMgr> mUIMgrList = mUiMgr.getUIMgrList();
        // When the top manager is a ConfigTaskTubanDetailMgr, it is the new-detail manager that is
        // asked to refocus on the plot shape.
        if (mUIMgrList.get(mUIMgrList.size() - 1) instanceof ConfigTaskTubanDetailMgr) {
            mUiMgr.getConfigTaskTubanNewDetailMgr().focusAndZoomToShapeWithoutMedia();
        }
    }

    private void initUI() {
        // Inflated without a parent; addLayout supplies MATCH_PARENT layout params when it
        // attaches the view.
        mPlotAreaLayout = (ViewGroup) mInflater.inflate(R.layout.zjd_plot_area_layout, null);
        plotAreaBack = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_back);
        plotAreaTip = (CardView) mPlotAreaLayout.findViewById(R.id.plot_area_tip);
        plotAreaTipTv = (TextView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv);
        plotAreaTipCloseIv = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_close_iv);
        plotAreaTipTv.setText(mContext.getString(R.string.tips_gdzldj_area));

        // Fine adjustment and the back-step button are hidden. Only the next-step button stays,
        // and its label is set to the confirm text "确定".
        iv_adjust = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_adjust_point);
        iv_adjust.setVisibility(View.GONE);
        plotAreaIvLayer = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_layer);
        new_plot_point_center_iv = (ImageView) mPlotAreaLayout.findViewById(R.id.new_plot_point_center_iv);
        plotAreaOperate = (LinearLayout) mPlotAreaLayout.findViewById(R.id.plot_area_operate);
        map_iv_locate_work_area = (ImageView) mPlotAreaLayout.findViewById(R.id.map_iv_locate_work_area);
        map_iv_locate_work_area.setVisibility(View.VISIBLE);
        plot_area_back_step = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_back_step);
        plot_area_next_step = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_next_step);
        plot_area_back_step.setVisibility(View.GONE);
        plot_area_next_step.setVisibility(View.VISIBLE);
        plot_area_next_step.setText("确定");

        initClick();
    }

    // 初始化点击事件
    private void initClick() {
        // Wires the back arrow, the layer switcher, the tip close icon, the work-area locate icon
        // and the confirm button.
        plotAreaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        plotAreaIvLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopLayer(v);

            }
        });
        plotAreaTipCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip.setVisibility(View.GONE);
            }
        });

        map_iv_locate_work_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//定位我的作业区
                // The detail manager moves the map; a false result only shows a toast and leaves
                // the map where it is.
                boolean locSuc = mUiMgr.getConfigTaskTubanNewDetailMgr().locateToMyWorkArea();
                if (!locSuc) {
                    ToastUtil.showMsgInCenterLong(mContext, "抱歉，未获取到您的作业区！");
                }
            }
        });
        // Confirm runs the area check, which on success saves the point and closes the page.
        plot_area_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCenterPointInWorkArea();
            }
        });
    }

    //检测地图中心点是否在作业区内
    private void checkCenterPointInWorkArea() {
        // The check needs an online login and a network connection. Failing either guard shows a
        // toast and changes nothing.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // The map focus is converted from map units to degrees; a null result ends the check
        // silently with no dialog.
        centerPos = PubDef.getPos84FromPosOnMap(m_proj, mMapView.getFocusPos());
        if (centerPos == null) {
            return;
        }
        // One progress dialog is reused by this check and by sendCloudQuery; only its title
        // changes.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("正在检测作业区...");
        mProgressDialog.show();
        // Both lookups run on a worker thread, and their results are applied in the runOnUiThread
        // block below.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                MapPos mapPos84;
                // The lookups always get WGS84 values, so on a GCJ02 base map the focus is
                // converted first.
                if (mApp.is_gcj02) {
                    //中心点的GCJ02 地图
                    mapPos84 = GCJ02Util.gcj02ToGps84(centerPos);
                } else {
                    //中心点的84 地图
                    mapPos84 = centerPos;
                }

                // The area check uses the task's f_bizid and fills xzqdmBuf and xzqmcBuf. The
                // village code is only looked up when it passes, so finalBXzqdmSys is false
                // whenever bXzqdm is.
                boolean bXzqdm = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf,taskInfo.f_bizid,
                        mapPos84.getX(), mapPos84.getY(), strErr);
                boolean finalBXzqdmSys = bXzqdm
                        ? mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf, mapPos84.getX(), mapPos84.getY(), strErr)
                        : false;

                // Effectively final copy so the inner Runnable can read it.
                boolean finalBXzqdm = bXzqdm;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed before the null check below, so it closes even
                        // if the page was destroyed meanwhile.
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // destroyLayout nulls this source; returning here keeps a late result from
                        // writing into a closed page.
                        if (m_vdsCenter == null) {
                            return;
                        }
                        //确定点在作业区 才能画点。否则不让画点 提示不在作业区内
                        if (finalBXzqdm && finalBXzqdmSys) {
                            //把点坐标展示在地图画面
                            centerMarker = new Marker(PubDef.getPosOnMapFrom84(m_proj, centerPos), getCenterMSB().buildStyle());
                            // The marker goes back to map units with getPosOnMapFrom84. It is
                            // anchored at (0, 0) with the star style from getCenterMSB.
                            m_vdsCenter.add(centerMarker);
                            //详情的坐标要与地图上的中心点坐标一致
                            if (mApp.is_gcj02) {
                                // 火星坐标转为WGS84坐标保存
                                MapPos mapPos =
                                        GCJ02Util.gcj02ToGps84(centerPos);
                                // The stored lon/lat are always WGS84: on a GCJ02 map centerPos is
                                // converted; otherwise it is stored as is. For example, focus
                                // 113.5, 23.1 on a WGS84 map stores "113.5" and "23.1".
                                tuBanKeyValue.put(F_LON, String.valueOf(mapPos.getX()));
                                tuBanKeyValue.put(F_LAT, String.valueOf(mapPos.getY()));
                            } else {
                                //需要的是地图84坐标
                                tuBanKeyValue.put(F_LON, String.valueOf(centerPos.getX()));
                                tuBanKeyValue.put(F_LAT, String.valueOf(centerPos.getY()));
                            }

                            // Parsed back from the strings just stored, so saveWkt gets the same
                            // values that tuBanKeyValue holds.
                            double lon = Double.parseDouble(tuBanKeyValue.get(F_LON));
                            double lat = Double.parseDouble(tuBanKeyValue.get(F_LAT));
                            //把中心点信息保存进图斑字段
                            saveWkt(lon, lat);
                            //刷新图斑详情页面
                            refreshShape();
                        } else {
                            // On failure the point is neither drawn nor saved, and whatever text
                            // the lookups left in strErr is shown.
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }
                });


            }

        });


    }
    //把点图形保存进图斑字段
    private void saveWkt(double lon, double lat) {
        // Builds a JTS point; for lon 113.5 and lat 23.1, toText gives "POINT (113.5 23.1)". The
        // text goes into tuBanKeyValue and into the first TaskField with the matching name. Only
        // one of the two shape fields changes, and nothing is written to the database here.
        Coordinate coordinate = new Coordinate(lon, lat);
        com.vividsolutions.jts.geom.Point point = new GeometryFactory().createPoint(coordinate);
        Geometry geometry = point;
        if (isShape1) {
            tuBanKeyValue.put(F_SHAPE1, geometry.toText());
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals(ConfigGzlqPlotAreaMgr.F_SHAPE1)) {
                    taskField.setValue(geometry.toText());
                    break;
                }
            }
        } else {
            tuBanKeyValue.put(F_SHAPE, geometry.toText());
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals(ConfigGzlqPlotAreaMgr.F_SHAPE)) {
                    taskField.setValue(geometry.toText());
                    break;
                }
            }
        }
    }
    //刷新细节
    private void refreshShape() {
        // Reads the WKT from the same field that saveWkt chose through isShape1.
        String wkt;
        if (isShape1) {
            wkt = tuBanKeyValue.get(F_SHAPE1);
        } else {
            wkt = tuBanKeyValue.get(F_SHAPE);
        }

        // StringUtil.getDouble falls back to 0, so a missing lon or lat reaches the detail manager
        // as 0. The admin buffers carry whatever the last lookups left in them.
        mUiMgr.getConfigTaskTubanNewDetailMgr().refreshGzlqLayerDatas(
                StringUtil.getDouble( //lon
                        tuBanKeyValue.get(F_LON), 0
                ),
                StringUtil.getDouble( //lat
                        tuBanKeyValue.get(F_LAT), 0
                ),
                wkt,
                xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString(),
                null,
                null);
        // After the detail page is updated, backBtnClick closes this page, so every caller of
        // refreshShape ends by leaving it.
        mUiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon(); // 刷新导航按钮
        mUiMgr.getConfigTaskTubanNewDetailMgr().resetCloudIcon(); // 刷新云查询
        backBtnClick();
    }

    //清空图斑的云查询请求id并保存
    private void resetRequestId() {
        // Blanks f_requestid in the first matching field, then writes the whole plot row where
        // f_id matches. A failed update is only logged.
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals(F_REQUESTID)) {
                taskField.setValue("");
                break;
            }
        }
        if (!dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{tuBanKeyValue.get(F_ID)})) {
            Log.e("haha", "accept: " + strErr);
        }
    }

    //以中心点发起云查询
    private void sendCloudQuery() {
        // Every early exit here also clears the request id and calls refreshShape, which leaves
        // the page.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            resetRequestId();
            refreshShape();
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            resetRequestId();
            refreshShape();
            return;
        }
        // One request is prepared per cloud service built from the current node list; an empty
        // result aborts the same way as the guards above.
        final List<CloudService> cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            resetRequestId();
            refreshShape();
            return;
        }
        // Uses the stored WGS84 lon/lat with 0 as the fallback.
        double lon = StringUtil.getDouble(tuBanKeyValue.get(F_LON), 0);
        double lat = StringUtil.getDouble(tuBanKeyValue.get(F_LAT), 0);
        // GeoPoint takes integer microdegrees; lat 23.123456 becomes 23123456. The cast truncates
        // anything past six decimals.
        GeoPoint geoPoint = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
        // 以中心点为圆心、200米为半径生成近似圆形的查询范围
        float dist = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(geoPoint, 200f);
        MapPos mapPosMec = PubDef.GeoPointToMapPosMec(geoPoint);
        ArrayList<MapPos> pos84List = new ArrayList<>();
        // Vertices are placed every π/20 (9°), starting 9° clockwise from north, because x uses
        // sin and y uses cos. That gives about 40 points, each converted back to WGS84.
        for (double angle = Math.PI / 20; angle <= Math.PI * 2; angle += Math.PI / 20) {
            pos84List.add(PubDef.MapPosMecToPos84(new MapPos(mapPosMec.getX() + Math.sin(angle) * dist,
                    mapPosMec.getY() + dist * Math.cos(angle))));
        }
        // getWktPolygonByPos closes the ring by repeating the first vertex. The area is computed
        // from the same open vertex list.
        Geometry polygon = getWktPolygonByPos(pos84List);
        double area = Spatialcalculate.toAreaMapPos(pos84List);
        String wkt = polygon.toString();
        // Square metres become mu (÷ 666.66) rounded half up to two decimals: 1333.32 m² gives
        // 2.00.
        BigDecimal mu = new BigDecimal(area / 666.66).setScale(2, BigDecimal.ROUND_HALF_UP);
        // All services share one request id that is later stored in f_requestid. Each service gets
        // its own temporary id, which is replaced below by the server's id.
        final String requestId = UUID.randomUUID().toString();
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        for (CloudService cloudService : cloudServices) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = requestId;
            cloudService.bh = "";
            // Tablets get a fixed 530×426 picture size; other devices keep the service's own
            // values.
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = 2;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = wkt;
            cloudService.shape = GeometryUtil.getWkbFromWkt(wkt);
            cloudService.mj = mu.doubleValue();
            // The radius is derived from the mu value, not from metres: mu 2.00 gives sqrt(2.00 /
            // π) ≈ 0.80.
            cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(mu)) / Math.PI);
            cloudService.centerLat = lat;
            cloudService.centerLon = lon;
            cloudService.requestTime = requestTime;
            cloudService.mod = CloudMod.Gallery.getValue();
            cloudService.typeMark = 0;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍候...");
        mProgressDialog.show();
        // Registers the services one after another. The first failure emits an error and stops, so
        // services registered before it are not rolled back.
        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> emitter) throws Exception {
                for (CloudService cloudService : cloudServices) {
                    String requestJson = CloudUtil.changeNotArrayDateToJson(cloudService);
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId,
                            cloudService.requestId, cloudService.tag, cloudService.typeMark, cloudService.bh,
                            requestJson, cloudService.centerLon, cloudService.centerLat,
                            CloudMod.valueOf(cloudService.mod), strCloudAreaCode, strLocationName, returnId, strErr);
                    if (!m_bResult) {
                        emitter.onError(new Throwable("新增云查询请求失败：" + strErr));
                        return;
                    }
                    // The region name is only set when the county lookup succeeds; the region code
                    // and location name are always copied from the out-buffers.
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(),
                            countyInfo, strErr)) {
                        cloudService.regionName = countyInfo.name;
                    }
                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();
                    // Removes any local row saved under the temporary id, then takes the id
                    // returned by the server.
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                    }
                    cloudService.id = returnId.toString();
                }
                emitter.onNext(cloudServices);
                emitter.onComplete();
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> list) throws Exception {
                // Each registered service is stored locally with state 0 before the plot is
                // updated.
                for (CloudService cloudService : list) {
                    cloudService.state = 0;
                    CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                }
                mProgressDialog.dismiss();
                // Saves the shared request id in f_requestid so the plot row links to this batch
                // of queries.
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(F_REQUESTID)) {
                        taskField.setValue(requestId);
                        break;
                    }
                }
                if (!dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get(F_ID)})) {
                    Log.e("haha", "accept: " + strErr);
                }
                // A plot with status "4" moves to 5 in both the map and the field, then is saved a
                // second time.
                if (tuBanKeyValue.get(F_STATUS).equals("4")) {
                    tuBanKeyValue.put(F_STATUS, "5");
                    for (TaskField taskField : configTaskTuban.getTaskFields()) {
                        if (taskField.f_fieldname.equals(F_STATUS)) {
                            taskField.setValue(5);
                            break;
                        }
                    }
                    dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get(F_ID)});
                }
                refreshShape();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mProgressDialog.dismiss();
                // A message that mentions the cloud-query permission range gets a fixed
                // jurisdiction toast at size 17; any other message is shown as is. Either way the
                // request id is cleared and the page closes.
                if (throwable.getMessage().contains("云查询权限范围")) {
                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", 17);
                } else {
                    ToastUtil.showMsgLongTime(mContext, throwable.getMessage());
                }
                resetRequestId();
                refreshShape();
            }
        });
    }

    //编辑图斑的展现交互数据初始化
    private void initLayer() {
        // Four KD-tree-indexed sources in the map projection, one for each layer. Layers are added
        // to the map in the order line, polygon, point, center.
        m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsCenter = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);

        m_layerCenter = new VectorLayer(m_vdsCenter);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerCenter);

        // Fresh, empty drawing lists; clear relies on them being non-null.
        m_pointList = new ArrayList<MapPos>();

        m_points = new ArrayList<Point>();
        m_lines = new ArrayList<Line>();
        m_texts = new ArrayList<Text>();
        m_tps = new ArrayList<Text>();
    }

    /**
     * Empties the drawing lists and the point, line and polygon sources, and drops the current
     * polygon and label. m_vdsCenter is left alone, so the centre marker stays.
     */
    private void clear() {
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts.clear();
        m_tps.clear();

        m_polygon = null;
        m_text = null;

        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_vdsPolygon.clear();

        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
    }

    //检查绘制的点能否构成合法的多边形
    private boolean checkIsPolygon() {
        // A polygon needs at least three vertices; WyjzUtil.checkCompletePolygonLegal then judges
        // the shape itself. Each failure shows its own toast.
        if (m_pointList.size() < 3) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制多边形至少需要三个点");
            return false;
        }
        if (!WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
            return false;
        }
        return true;
    }

    //把输入的坐标文字解析为经纬度点
    private boolean formatCoor(String coorStr, List<MapPos> pos84List) {
        // Pulls every unsigned decimal out of the text, so separators, letters and minus signs are
        // ignored. "113.1,23.2 113.3,23.4" gives [113.1, 23.2, 113.3, 23.4].
        List<Double> values = new ArrayList<>();
        Matcher matcher = Pattern.compile("\\d+(\\.\\d+)?").matcher(coorStr);
        while (matcher.find()) {
            values.add(Double.parseDouble(matcher.group(0)));
        }
        // No numbers, or an odd count that cannot pair into lon/lat, is rejected.
        if (values.size() == 0 || values.size() % 2 == 1) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        // 首尾点相同时去掉尾点
        if (values.size() > 3 && values.get(0).equals(values.get(values.size() - 2))
                && values.get(1).equals(values.get(values.size() - 1))) {
            values.remove(values.size() - 1);
            values.remove(values.size() - 1);
        }
        // Each pair must have lon in [70, 140] and lat in [0, 60]. Pairs accepted before a failing
        // pair stay in pos84List.
        for (int i = 0; i < values.size(); i += 2) {
            if (values.get(i) < 70 || values.get(i) > 140) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }
            if (values.get(i + 1) < 0 || values.get(i + 1) > 60) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }
            pos84List.add(new MapPos(values.get(i), values.get(i + 1)));
        }
        // The assembled list must also pass WyjzUtil.checkPolygonLegal, or false is returned.
        if (!WyjzUtil.checkPolygonLegal(pos84List)) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        return true;
    }

    private void initGeometryStyle() {
        //给顶点设置样式
        PointStyleBuilder pointStyle_builder = new PointStyleBuilder();
        // Colours are ARGB: vertices and the last vertex are opaque at 10 px, and the selected
        // vertex uses a 30 px bitmap.
        pointStyle_builder.setColor(new Color(0xFFBD2828));
        pointStyle_builder.setSize(10);
        pointStyle = pointStyle_builder.buildStyle();
        //给选中点设置样式
        PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext,R.drawable.point_selected));
        pointStyleBuilder.setSize(30);
        selectPointStyle = pointStyleBuilder.buildStyle();
        //给最后一点设置样式
        PointStyleBuilder lastPointStyleBuilder = new PointStyleBuilder();
        lastPointStyleBuilder.setColor(new Color(0xFF1AFA29));
        lastPointStyleBuilder.setSize(10);
        lastPointStyle = lastPointStyleBuilder.buildStyle();
        //给线设置样式
        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2f);
        lineStyleBuilder.setColor(new Color(0xFF0000FF));
        lineStyle = lineStyleBuilder.buildStyle();
        //给面设置样式
        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        // Alpha 0x66 (102 of 255) makes the fill about 40% opaque, so the base map shows through.
        polygonStyleBuilder.setColor(new Color(0x660066CC));
        polygonStyle = polygonStyleBuilder.buildStyle();

        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        // Sizes are given in dp and turned into pixels; setHideIfOverlapped(false) keeps labels
        // visible where they overlap.
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        textStyleBuilder.setStrokeColor(new Color(0xFFFF0000));
        textStyleBuilder.setColor(new Color(0xFFFF0000));
        textStyleBuilder.setHideIfOverlapped(false);
        textStyle = textStyleBuilder.buildStyle();
    }

    /**
     * Returns a new builder on each call; callers build the style themselves.
     */
    private MarkerStyleBuilder getCenterMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_red_star));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18);
        markerStyleBuilder.setAnchorPoint(0, 0);
        return markerStyleBuilder;
    }

    /**
     * Uses the plain average of the vertices (x is summed into tmpLat), not the area centroid.
     * 0.000001 is added to the y sum before dividing, so with four vertices y shifts by
     * 0.00000025. An empty list divides by zero.
     */
    private Marker addPolygonDeleteIv() {
        double tmpLat = 0;
        double tmpLon = 0;
        for (MapPos pos : m_pointList) {
            tmpLat = tmpLat + pos.getX();
            tmpLon = tmpLon + pos.getY();
        }
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(20);
        MarkerStyle markerStyle = markerStyleBuilder.buildStyle();
        return new Marker(PubDef.getPosOnMapFrom84(m_proj, new MapPos(tmpLat / m_pointList.size(), (tmpLon + 0.000001) / m_pointList.size())), markerStyle);
    }

    //在多边形中心添加面积文字
    private void addTextOverlay() {
        // Puts the area label at the average vertex and adds it to the polygon source. With
        // 1333.32 m², areaUnit 1 shows "1333.32平方米"; any other value shows "2.0亩".
        double tmpLat = 0;
        double tmpLon = 0;
        for (MapPos pos : m_pointList) {
            tmpLat = tmpLat + pos.getX();
            tmpLon = tmpLon + pos.getY();
        }

        NumberFormat numberFormatSqm = new DecimalFormat("##0.0");
        NumberFormat numberFormatMu = new DecimalFormat("##0.00");

        m_text = new Text(PubDef.getPosOnMapFrom84(m_proj, new MapPos(tmpLat / m_pointList.size(), tmpLon / m_pointList.size())), textStyle, areaUnit == 1 ? numberFormatMu.format(Spatialcalculate.toAreaMapPos(m_pointList)) + "平方米" : numberFormatSqm.format(Spatialcalculate.toAreaMapPos(m_pointList) / 666.66) + "亩");
        m_vdsPolygon.add(m_text);
    }

    /**
     * Same label as addTextOverlay, but for any list, and the label is returned instead of being
     * added to a source.
     */
    private Text getTextOverlay(List<MapPos> pos84List) {

        double tmpLat = 0;
        double tmpLon = 0;
        Text mText = null;
        for (MapPos pos : pos84List) {
            tmpLat = tmpLat + pos.getX();
            tmpLon = tmpLon + pos.getY();
        }

        NumberFormat numberFormatSqm = new DecimalFormat("##0.0");
        NumberFormat numberFormatMu = new DecimalFormat("##0.00");

        mText = new Text(PubDef.getPosOnMapFrom84(m_proj, new MapPos(tmpLat / pos84List.size(), tmpLon / pos84List.size())), textStyle, areaUnit == 1 ? numberFormatMu.format(Spatialcalculate.toAreaMapPos(pos84List)) + "平方米" : numberFormatSqm.format(Spatialcalculate.toAreaMapPos(pos84List) / 666.66) + "亩");
        return mText;
    }

    //获取Polygon 根据坐标点
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> pos84List) {
        // Repeats the first coordinate to close the ring. JTS rejects a LinearRing of fewer than
        // four coordinates, so at least three input points are needed.
        Coordinate[] coords = new Coordinate[pos84List.size() + 1];
        for (int i = 0; i < pos84List.size(); i++) {
            coords[i] = new Coordinate(pos84List.get(i).getX(), pos84List.get(i).getY());
        }
        coords[pos84List.size()] = coords[0];
        GeometryFactory gf = new GeometryFactory();
        LinearRing ring = gf.createLinearRing(coords);
        return gf.createPolygon(ring, null);
    }

    /**
     * Also closes the path back to its first point, so the line string forms a loop.
     */
    private LineString getWktLineByPos(List<MapPos> pos84List) {
        Coordinate[] coords = new Coordinate[pos84List.size() + 1];
        for (int i = 0; i < pos84List.size(); i++) {
            coords[i] = new Coordinate(pos84List.get(i).getX(), pos84List.get(i).getY());
        }
        coords[pos84List.size()] = coords[0];
        GeometryFactory gf = new GeometryFactory();
        return gf.createLineString(coords);
    }

    //地图缩放到点集的范围
    private void zoomToBound(List<MapPos> pos84List) {
        // Fits the points' bounds between the status bar and a strip 90 dp above the screen
        // bottom, without animation.
        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        for (int i = 0; i < pos84List.size(); i++) {
            geoPoints.add(PubDef.MapPos84ToGeoPoint(pos84List.get(i)));
        }
        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, geoPoints);
        ScreenPos screenPos1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos screenPos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBounds = new ScreenBounds(screenPos1, screenPos2);
        mMapView.moveToFitBounds(mapBounds, screenBounds, false, 0);
    }

    private void showPopLayer(View view) {
        // A focusable popup. The empty BitmapDrawable background together with setOutsideTouchable
        // lets a tap outside dismiss it, and the interceptor returns false so touches are handled
        // normally.
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.layersswitch_layout, null);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        initLayerSwitch(popupWindow, contentView);

        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true); // 设置可以点击
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);
        // Shown below the layer icon and shifted 136 dp to the left.
        popupWindow.showAsDropDown(view, DensityUtil.dip2px(mContext, -136), 0); // 相对位置缩放

    }
    private void initLayerSwitch(final PopupWindow popupWindow, View contentView) {
        // showWpSwitch is looked up, but none of the handlers below use it.
        final RelativeLayout rl_vecmap = (RelativeLayout) contentView
                .findViewById(R.id.layerSwitch_vector);
        final RelativeLayout rl_imgmap = (RelativeLayout) contentView
                .findViewById(R.id.layerSwitch_image);
        final RelativeLayout rl_offline_imgmap = (RelativeLayout) contentView
                .findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout rl_google = (RelativeLayout) contentView
                .findViewById(R.id.layerSwitch_google);

        final RelativeLayout rl_google_street = (RelativeLayout) contentView
                .findViewById(R.id.layerSwitch_google_street);
        final ImageView showWpSwitch = (ImageView) contentView
                .findViewById(R.id.user_showwp_switch);

        // 按当前底图类型设置选中状态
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

        rl_vecmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing a base map other than the current one wipes the drawn shapes through
                // clear.
                if (!rl_vecmap.isSelected()) {
                    clear();
                }
                // Read before the selection changes: this is true only when leaving a google base
                // map. The detail layers are then reloaded, and only if that page is in the stack.
                boolean isChanged = rl_google.isSelected() || rl_google_street.isSelected();
                rl_vecmap.setSelected(true);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);
                // 切换到网络矢量图层
                ((MainActivity) mContext).showOnlineMapVec();
                // 关闭图层的切换pop
                popupWindow.dismiss();
                // 刷新当前页面 重新加载图标
                if (isChanged) {
                    if (mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
                        mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                    }
                }
            }
        });

        rl_imgmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the vector entry, but switches to online imagery.
                if (!rl_imgmap.isSelected()) {
                    clear();
                }
                boolean isChanged = rl_google.isSelected() || rl_google_street.isSelected();
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(true);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);
                // 切换到网络影像图层
                ((MainActivity) mContext).showOnlineMapImg();
                // 关闭图层的切换pop
                popupWindow.dismiss();
                // 刷新当前页面 重新加载图标
                if (isChanged) {
                    if (mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
                        mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                    }
                }
            }
        });
        rl_offline_imgmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the vector entry, but switches to offline imagery.
                if (!rl_offline_imgmap.isSelected()) {
                    clear();
                }
                boolean isChanged = rl_google.isSelected() || rl_google_street.isSelected();
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(true);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);
                // 切换到离线影像图层
                ((MainActivity) mContext).showTdtOfflineMapImg();
                // 关闭图层的切换pop
                popupWindow.dismiss();
                // 刷新当前页面 重新加载图标
                if (isChanged) {
                    if (mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
                        mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                    }
                }
            }
        });

        rl_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rl_google.isSelected()) {
                    clear();
                }
                // True only when coming from a non-google base map, so the detail layers reload
                // only when switching between google and non-google maps.
                boolean isChanged = !rl_google.isSelected() && !rl_google_street.isSelected();
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(true);
                rl_google_street.setSelected(false);
                // 切换到google地图
                ((MainActivity) mContext).showGoogleMapImg();
                // 关闭图层的切换pop
                popupWindow.dismiss();
                // 刷新当前页面 重新加载图标
                if (isChanged) {
                    if (mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
                        mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                    }
                }
            }
        });

        rl_google_street.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rl_google_street.isSelected()) {
                    clear();
                }
                // Same rule as the google imagery entry: a reload happens only when arriving from
                // a non-google map.
                boolean isChanged = !rl_google.isSelected() && !rl_google_street.isSelected();
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(true);
                // 切换到google地图
                ((MainActivity) mContext).showGoogleMapStreet();
                // 关闭图层的切换pop
                popupWindow.dismiss();
                // 刷新当前页面 重新加载图标
                if (isChanged) {
                    if (mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
                        mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                    }
                }
            }
        });


    }

    /**
     * 描述：把地图焦点定位到当前位置
     */
    private void locate() {
        // Gets the location overlay on first use; without one the map is not moved.
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        if (myLocationOverlay == null) {
            return;
        }
        GeoPoint myLocation = myLocationOverlay.getMyLocation();
        // A null fix, or one with latitude or longitude exactly 0, counts as no fix. The account
        // centre is used instead, but only if both its values are above 0: lat 23.1 becomes
        // 23100000 microdegrees.
        if (myLocation == null || myLocation.getLatitudeE6() == 0 || myLocation.getLongitudeE6() == 0) {
            // 当前无定位则尝试以账号中心点为定位结果
            if (mApp.getMyAccount() != null) {
                if (mApp.getMyAccount().dCenterLon > 0 && mApp.getMyAccount().dCenterLat > 0) {
                    myLocation = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1E6),
                            (int) (mApp.getMyAccount().dCenterLon * 1E6));
                    // The account centre is WGS84, so it is converted when the base map is GCJ02,
                    // matching the live-fix branch below.
                    if (mApp.is_gcj02) {
                        myLocation = GCJ02Util.gps84ToGcj02Geo(myLocation);
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        } else {
            // 当超过1分钟无定位时，提示定位丢失
            if (System.currentTimeMillis() - myLocationOverlay
                    .getLastLocationTime() > 60 * 1000) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            }

            if (mApp.is_gcj02) {
                myLocation = GCJ02Util.gps84ToGcj02Geo(myLocation);
            }
        }
        ((MainActivity)mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, myLocation), 0.5f);

    }

    /**
     * Shows a dialog saying the drawn area is more than 1 km from the photo point; the distance in
     * the text is fixed. Views are looked up after show() because the dialog content exists only
     * then. Buttons dismiss the dialog only when a listener was given.
     */
    public AlertDialog showDialog(final ConfigGzlqPlotAreaMgr.onCheckListener onCheckListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setView(R.layout.plot_area_tip_dialog_layout);
        final AlertDialog dialog = builder.create();
        dialog.show();
        TextView content_tv = (TextView) dialog.findViewById(R.id.content_tv);
        TextView ok_tv = (TextView) dialog.findViewById(R.id.ok_tv);
        TextView reset_write_tv = (TextView) dialog.findViewById(R.id.reset_write_tv);
        String msg = "您勾绘的范围距拍照点已超过" + 1 + "公里";
        content_tv.setText(msg);
        ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onCheckListener) {
                    onCheckListener.onOk();
                    dialog.dismiss();
                }
            }
        });
        reset_write_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onCheckListener) {
                    onCheckListener.onReWrite();
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    /**
     * Callbacks for showDialog: onOk keeps the drawing, onReWrite asks for it to be redone.
     */
    public interface onCheckListener {
        void onOk();

        void onReWrite();

    }

    /**
     * Groups one drawn polygon's map elements with its vertices and delete marker. The constructor
     * copies x and y into parallel lists and builds the JTS polygon with getWktPolygonByPos, so
     * posList needs at least three points. Getters return the stored lists themselves.
     */
    class GWMultiPolygon {
        private String uuid;
        private Polygon m_polygon = null;
        private Text areaTx;
        private List<Line> m_lines = null;
        private List<Text> m_texts = null;
        private List<Point> m_points = null;
        private List<MapPos> posList;
        private List<Double> posListX = new ArrayList<>();
        private List<Double> posListY = new ArrayList<>();
        private com.vividsolutions.jts.geom.Polygon wktPolygon;

        private Marker delelteMarker;

        public GWMultiPolygon(String uuid, Polygon m_polygon, List<Line> m_lines, List<Text> m_texts, List<Point> m_points, Text areaTx, List<MapPos> posList, Marker marker) {
            this.uuid = uuid;
            this.m_polygon = m_polygon;
            this.m_lines = m_lines;
            this.m_texts = m_texts;
            this.m_points = m_points;
            this.areaTx = areaTx;
            this.posList = posList;
            this.delelteMarker = marker;

            for (MapPos pos : posList) {
                this.posListX.add(pos.getX());
                this.posListY.add(pos.getY());
            }
            this.wktPolygon = getWktPolygonByPos(posList);
        }



        public String getUuid() {
            return uuid;
        }

        public Polygon getPolygon() {
            return m_polygon;
        }

        public Text getAreaTx() {
            return areaTx;
        }

        public List<Line> getLines() {
            return m_lines;
        }

        public List<Text> getTexts() {
            return m_texts;
        }

        public List<Point> getPoints() {
            return m_points;
        }

        public List<MapPos> getPosList() {
            return posList;
        }

        public List<Double> getPosListX() {
            return posListX;
        }

        public List<Double> getPosListY() {
            return posListY;
        }



        public com.vividsolutions.jts.geom.Polygon getWktPolygon() {
            return wktPolygon;
        }

        public Marker getDelelteMarker() {
            return delelteMarker;
        }
    }


}
