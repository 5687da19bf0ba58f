/*
 * Lets the user place one center point for a plot record on the map, check it against their work
 * area, fetch the plot's registration details and then file cloud queries around that point. The
 * caller shows the layout and then calls setData, which copies the record's fields as strings into
 * tuBanKeyValue, builds four vector layers and centres the map on the user. Pressing confirm runs
 * checkCenterPointInWorkArea, getYdInfo, saveWkt and sendCloudQuery in that order. Each network
 * step runs on a worker thread and its result is handled on the UI thread. Most outcomes end in
 * refreshShape, which hands the StringBuffer results to the tuban detail manager and leaves the
 * page; a failed database write keeps the user here instead.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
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
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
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
 * Page manager drawing on MainActivity's shared map view through its own vector layers.
 * hiddenLayout and showLayoutFromStack park and restore those layers and the camera; destroyLayout
 * drops them for good.
 */
public class ConfigGdzldjPlotAreaMgr extends BaseUIMgr {
    private static int DEFAULT = 113;
    private static int POINT_IN_POINTLIST = 112;
    private static int POINT_IN_POLYGONS = 111;
    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;
    public static final int TYPE_POINT = 1;
    public static final int TYPE_POLYGON = 2;

    /**
     * Field names of the plot record. setData copies these fields into tuBanKeyValue, and each
     * write-back loop finds its TaskField by an exact match on f_fieldname.
     */
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_STATUS = "f_status";
    private static final String F_LON = "f_lon";
    private static final String F_LAT = "f_lat";
    private static final String F_ID = "f_id";
    private static final String F_REQUESTID = "f_requestid";
    private static final String F_YDBH = "f_ydbh";
    /**
     * Taken from MainActivity at construction. Every data source here and every conversion between
     * map positions and stored coordinates uses it.
     */
    private Projection m_proj;
    /**
     * Created together in initLayer, removed from the map but kept by hiddenLayout, re-added by
     * showLayoutFromStack, and removed and nulled by destroyLayout.
     */
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerCenter = null;
    private ViewGroup mPlotAreaLayout;
    private MapView mMapView;
    private ImageView plotAreaBack, plotAreaIvLayer, new_plot_point_center_iv;
    private LinearLayout plotAreaOperate;
    private Button plot_area_back_step, plot_area_next_step;
    private ImageView iv_adjust;
    private ImageView map_iv_locate_work_area;
    private EditText et_group;

    private View confirmGroup, backGroup;

    private int mType = TYPE_POLYGON;
    /**
     * Drawing state. clear() empties these lists, destroyLayout nulls them, and initLayer creates
     * new ones on each setData.
     */
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private ArrayList<Text> m_tps = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text = null;
    private Marker centerMarker = null;
    /**
     * Map focus at confirm time, as returned by getPos84FromPosOnMap. It keeps that value for
     * drawing the marker; GCJ-02 conversion is applied to copies only.
     */
    private MapPos centerPos = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    /**
     * Holds only the red star marker for the checked center. clear() leaves it alone.
     */
    private LocalVectorDataSource m_vdsCenter = null;
    private ProgressDialog mProgressDialog;
    private MapPos selectMapPos;
    private Point selectPoint;
    /**
     * Result of the last addNewCloudQuery, written inside the observable for each service in turn.
     */
    private boolean m_bResult = false;
    /**
     * Error buffer shared by survey logic, database and lookup calls on both threads. Failure
     * toasts show its text.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Output buffers of addNewCloudQuery, reused for every service in the loop and copied into
     * each service before the next call.
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    private ConfigTaskInfo taskInfo;

    private PopupWindow popupWindowGroup;
    private View popViewGroup;
    private PointStyle pointStyle, selectPointStyle, lastPointStyle;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    private TextStyle textStyle;
    /**
     * Selection state. setData, clear, hiddenLayout and destroyLayout all reset it to "nothing
     * selected".
     */
    private int selectIndex = -1;
    private int POINTIN = DEFAULT;
    private MyLocationOverlay myLocationOverlay;
    private ImageView plotAreaTipCloseIv;
    private TextView plotAreaTipTv;
    private CardView plotAreaTip;
    /**
     * Camera saved by hiddenLayout and restored by showLayoutFromStack. mCenterPos stays null
     * until the first hide, so no restore happens before that.
     */
    private float mZoomLevel;
    private MapPos mCenterPos;
    private String polygonKey;
    private int mFromTag;
    /**
     * Chooses the geometry field that receives the point WKT and that refreshShape passes on:
     * f_shape1 when true, f_shape otherwise. The one-argument setData forces false.
     */
    private boolean isShape1;
    /**
     * String copies of the record fields, keyed by the F_ names. F_LON and F_LAT are overwritten
     * with the checked center and F_STATUS with the advanced status. The TaskField objects in
     * configTaskTuban are updated separately before each database write.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private ConfigTaskTuban configTaskTuban;
    /**
     * Output buffers filled by checkXzqdmByLocation, getVillageCode and getGdzldjInfo, then passed
     * as strings to refreshGdzldjLayerDatas. ydbhBuf is also seeded from the stored F_YDBH.
     */
    private StringBuffer xzqdmBuf = new StringBuffer();
    private StringBuffer xzqmcBuf = new StringBuffer();
    private StringBuffer xzqdmSysBuf = new StringBuffer();
    private StringBuffer ydbhBuf = new StringBuffer();
    private StringBuffer zlwzBuf = new StringBuffer();
    private StringBuffer szzrqBuf = new StringBuffer();
    private StringBuffer szBuf = new StringBuffer();
    /**
     * Opened by setData for the database named after the first task field's table. All writes go
     * through it, keyed by f_id.
     */
    private ConfigTaskDataManager dataManager;
    private boolean isSuccess;
    private int areaUnit = 1;// 单位 默认㎡ 1是㎡ 2是亩

    /**
     * Assumes context is MainActivity. The map view and projection are read once here; later code
     * casts mContext again for layer and camera changes.
     */
    public ConfigGdzldjPlotAreaMgr(Context context, ViewGroup container, UIManager uiMgr) {
        super(context, container, uiMgr);

        MainActivity mainactivity = (MainActivity) context;
        mMapView = mainactivity.getMapView();
        m_proj = mainactivity.getProjection();
    }

    /**
     * Inflates the page and wires its controls. It is called lazily from addLayout on first use
     * and again after destroyLayout has nulled the layout. The back-step button is hidden and the
     * next-step button becomes the single confirm action.
     */
    private void initUI() {
        mPlotAreaLayout = (ViewGroup) mInflater.inflate(R.layout.zjd_plot_area_layout, null);
        plotAreaBack = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_back);
        plotAreaTip = (CardView) mPlotAreaLayout.findViewById(R.id.plot_area_tip);
        plotAreaTipTv = (TextView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv);
        plotAreaTipCloseIv = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_close_iv);
        plotAreaTipTv.setText(mContext.getString(R.string.tips_gdzldj_area));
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

    private void initClick() {
        plotAreaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });
        plotAreaIvLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopLayer(view);
            }
        });
        plotAreaTipCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plotAreaTip.setVisibility(View.GONE);
            }
        });
        map_iv_locate_work_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // locateToMyWorkArea returns false when it cannot move to a work area; that case
                // is reported with a toast and the map stays put.
                if (!mUiMgr.getConfigTaskTubanDetailMgr().locateToMyWorkArea()) {
                    ToastUtil.showMsgInCenterLong(mContext, "抱歉，未获取到您的作业区！");
                }
            }
        });

        // 检测中心点是否在作业区内
        plot_area_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCenterPointInWorkArea();
            }
        });
    }

    // 检测中心点是否在作业区内
    private void checkCenterPointInWorkArea() {
        // Both guards return before any state changes, so a rejected press leaves the map, the
        // buffers and tuBanKeyValue untouched.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // 屏幕中心点的经纬度
        centerPos = PubDef.getPos84FromPosOnMap(m_proj, mMapView.getFocusPos());
        // A null position stops silently, before any dialog is shown.
        if (centerPos == null) {
            return;
        }

        // One ProgressDialog is reused by every step in the chain; only its title changes between
        // steps.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("正在检测作业区...");
        mProgressDialog.show();

        // The area and village checks run off the UI thread. They write into xzqdmBuf, xzqmcBuf,
        // xzqdmSysBuf and strErr, which the UI callback and later steps read.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // The requests take GPS84 coordinates, so in GCJ-02 mode the focus point is
                // converted first; centerPos itself is not changed.
                MapPos centerGps84Pos = mApp.is_gcj02 ? GCJ02Util.gcj02ToGps84(centerPos) : centerPos;
                // 获取地址
                boolean bXzqdm = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf, taskInfo.f_bizid, centerGps84Pos.getX(),
                        centerGps84Pos.getY(),
                        strErr);
                // The village code lookup is tried only after the area check passes. Both must
                // return true to continue; otherwise the toast shows whatever strErr then holds.
                boolean bXzqdmSys = false;
                if (bXzqdm) {
                    bXzqdmSys = mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf, centerGps84Pos.getX(),
                            centerGps84Pos.getY(),
                            strErr);
                }
                boolean finalBXzqdm = bXzqdm;
                boolean finalBXzqdmSys = bXzqdmSys;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // destroyLayout clears m_vdsCenter when the page was left meanwhile.
                        if (m_vdsCenter == null) {
                            return;
                        }
                        if (finalBXzqdm && finalBXzqdmSys) {
                            // 在作业区内
                            // 在地图中心绘制一个点
                            centerMarker = new Marker(
                                    PubDef.getPosOnMapFrom84(m_proj, centerPos),
                                    getCenterMSB().buildStyle()
                            );
                            m_vdsCenter.add(centerMarker);
                            // F_LON and F_LAT always end up as GPS84 strings: converted from
                            // GCJ-02 when is_gcj02 is set, copied as they are otherwise.
                            if (mApp.is_gcj02) {
                                MapPos gps84s = GCJ02Util.gcj02ToGps84(centerPos);
                                tuBanKeyValue.put(F_LON, String.valueOf(gps84s.getX()));
                                tuBanKeyValue.put(F_LAT, String.valueOf(gps84s.getY()));
                            } else {
                                tuBanKeyValue.put(F_LON, String.valueOf(centerPos.getX()));
                                tuBanKeyValue.put(F_LAT, String.valueOf(centerPos.getY()));
                            }
                            // Parsed back from the strings just stored, so getYdInfo uses the same
                            // numbers that sendCloudQuery later reads through
                            // StringUtil.getDouble.
                            double dttb_lon = Double.valueOf(tuBanKeyValue.get(F_LON));
                            double dttb_lat = Double.valueOf(tuBanKeyValue.get(F_LAT));
                            getYdInfo(dttb_lon, dttb_lat);
                        } else {
                            // 不在作业区内
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }
                });
            }
        });

    }

    /**
     * Builds the red star style for the checked-center marker, at size 18 scaled with screen
     * density. A new builder is made for each marker.
     */
    private MarkerStyleBuilder getCenterMSB() {
        MarkerStyleBuilder fuc = new MarkerStyleBuilder();
        fuc.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_red_star));
        fuc.setScaleWithDPI(true);
        fuc.setSize(18);
        fuc.setAnchorPoint(0.0f, 0.0f);
        return fuc;
    }

    /**
     * Fetches the plot details for the checked center on a worker thread. On success it continues
     * on the UI thread to saveWkt and then sendCloudQuery. On failure it only shows the strErr
     * toast, and the red star stays on the map.
     */
    private void getYdInfo(double dlon, double dlat) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("正在获取信息...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean searchType = false;
                // A missing or empty stored F_YDBH sets searchType to true and leaves ydbhBuf as
                // it is. Otherwise ydbhBuf is reset to exactly the stored number before the call.
                if (tuBanKeyValue.get(F_YDBH) == null || TextUtils.isEmpty(tuBanKeyValue.get(F_YDBH))) {
                    searchType = true;
                } else {
                    ydbhBuf.setLength(0);
                    ydbhBuf.append(tuBanKeyValue.get(F_YDBH));
                }
                // Receives the six buffers that refreshShape later hands to the detail manager.
                // taskInfo.isGdhc() is passed through unchanged, so taskInfo must already be set.
                boolean bResult = mApp.getSurveyLogic().getGdzldjInfo(taskInfo.isGdhc(), dlon, dlat, searchType, ydbhBuf, xzqdmBuf, xzqmcBuf,
                        zlwzBuf, szzrqBuf, szBuf, strErr);

                boolean finalBResult = bResult;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (finalBResult) {
                            // saveWkt must run first, so the shape TaskField already holds the
                            // point when sendCloudQuery or resetRequestId writes the record.
                            saveWkt(dlon, dlat);
                            sendCloudQuery();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }
                });
            }
        });
    }


    /**
     * Hands the chosen geometry string, the checked center and every filled buffer to the tuban
     * detail manager, resets its icons, then leaves through backBtnClick. A missing F_LON or F_LAT
     * reaches the detail manager as the 0.0 default.
     */
    private void refreshShape(){
        String geomStr = null;
        // 画好的地块
        if (isShape1) {
            geomStr = tuBanKeyValue.get(F_SHAPE1);
        } else {
            geomStr = tuBanKeyValue.get(F_SHAPE);
        }

        mUiMgr.getConfigTaskTubanDetailMgr().refreshGdzldjLayerDatas(StringUtil.getDouble(tuBanKeyValue.get(F_LON), 0.0),
                StringUtil.getDouble(tuBanKeyValue.get(F_LAT), 0.0),
                geomStr,
                xzqdmBuf.toString(),
                xzqmcBuf.toString(),
                xzqdmSysBuf.toString(),
                ydbhBuf.toString(),
                zlwzBuf.toString(),
                szzrqBuf.toString(),
                szBuf.toString());

        mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
        mUiMgr.getConfigTaskTubanDetailMgr().resetCloudIcon();
        backBtnClick();
    }

    // 发起云查询
    private void sendCloudQuery(){
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            // If resetRequestId fails, the method returns here and the page stays open;
            // refreshShape, and with it leaving the page, runs only after the reset is stored.
            if (!resetRequestId()) return;
            refreshShape();
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            if (!resetRequestId()) return;
            refreshShape();
            return;
        }

        // 判断是否存在云查询权限
        List<CloudService> cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        // An empty service list is handled like the offline case: a toast, then the request id
        // reset and refresh.
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            if (!resetRequestId()) return;
            refreshShape();
            return;
        }

        // Reads back the GPS84 center stored by checkCenterPointInWorkArea; missing or unparsable
        // values become 0.0.
        double dttb_lon = StringUtil.getDouble(tuBanKeyValue.get(F_LON), 0.0);
        double dttb_lat = StringUtil.getDouble(tuBanKeyValue.get(F_LAT), 0.0);
        // GeoPoint takes integer microdegrees, latitude first. The cast truncates, so 30.1234567
        // becomes 30123456.
        GeoPoint geopoint = new GeoPoint((int) (dttb_lat * 1E6), (int) (dttb_lon * 1E6));

        // 获取200米圆半径
        float radiusPixel = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(geopoint,
                (float) 200);
        // radiusPixel is added straight to posp's coordinates below, so it is used in the same
        // units as those coordinates.
        MapPos posp = PubDef.GeoPointToMapPosMec(geopoint);
        ArrayList<MapPos> posMcList = new ArrayList<>();
        // Steps by one fortieth of a turn, starting one step past zero, while radian ≤ 2π, which
        // gives about 40 vertices; floating-point accumulation decides whether the final step at
        // 2π is taken. With sin on X and cos on Y, the ring starts straight above the center and
        // runs clockwise.
        for (double radian = 2 * Math.PI / 40; radian <= 2 * Math.PI; radian += 2 * Math.PI / 40) {
            MapPos posmec = new MapPos(
                    posp.getX() + radiusPixel * Math.sin(radian),
                    posp.getY() + radiusPixel * Math.cos(radian)
            );
            // Each vertex is converted back to GPS84, so the WKT and the area below are both
            // computed from lon/lat positions.
            posMcList.add(PubDef.MapPosMecToPos84(posmec));
        }

        // A JTS geometry's toString yields its WKT, e.g. POLYGON ((lon lat, ...)), already closed
        // by getWktPolygonByPos.
        Geometry g = getWktPolygonByPos(posMcList);
        double squareMeter = Spatialcalculate.toAreaMapPos(posMcList);
        String wkt = g.toString();
        // Converts square metres to mu by dividing by 666.66 and rounds half up to two places. For
        // example, 125000 m² gives 187.5018…, stored as 187.50.
        BigDecimal mj = new BigDecimal(squareMeter / 666.66);
        mj = mj.setScale(2, BigDecimal.ROUND_HALF_UP);

        // One requestId is shared by every service filed by this press and is later stored in
        // f_requestid. Each service also gets its own temporary UUID, which the server id replaces
        // below.
        String request_Id = UUID.randomUUID().toString();
        final String requestId = request_Id;
        String requesttime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        for (CloudService cs : cloudServices) {
            cs.id = UUID.randomUUID().toString();
            cs.requestId = requestId;
            cs.bh = "";
            // Only tablets get the fixed picture size; on phones the service keeps whatever size
            // it already had.
            if (PhoneUtil.isPad(mContext)) {
                cs.picWidth = 530;
                cs.picHeight = 426;
            }
            cs.type = 2;
            cs.isCoorTrans = 0;
            cs.wkt = wkt;
            // shape holds the WKB form of the same WKT.
            cs.shape = GeometryUtil.getWkbFromWkt(cs.wkt);
            cs.mj = mj.doubleValue();
            // radius is √(mj / π) with mj in mu: for 187.50 that is √59.68 ≈ 7.73. mj goes through
            // its string form, so exactly the two-decimal value is used.
            cs.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(mj)) / Math.PI);
            cs.centerLat = dttb_lat * 1.0;
            cs.centerLon = dttb_lon * 1.0;
            cs.requestTime = requesttime;
            cs.mod = CloudMod.Gallery.getValue();
            cs.typeMark = 0;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍候...");
        mProgressDialog.show();

        // Registers the queries with the server one at a time. The first failure emits an error
        // and stops the loop, and since local storage happens only in the success consumer,
        // queries added before the failure are not stored locally.
        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> e) throws Exception {
                boolean isAddSuccess = true;
                //添加新的云查询请求
                for (CloudService cs : cloudServices) {
                    String requestRules = CloudUtil.changeNotArrayDateToJson(cs);
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cs.id, cs.nodeId, cs.requestId, cs.tag, cs.typeMark, cs.bh,
                            requestRules, cs.centerLon, cs.centerLat, CloudMod.valueOf(cs.mod),
                            strCloudAreaCode, strLocationName, returnId, strErr);
                    if (!m_bResult) {
                        e.onError(new Throwable("新增云查询请求失败：" + strErr));
                        isAddSuccess = false;
                        break;
                    }

                    // regionName is set only when the county lookup succeeds. regionCode and
                    // locationName are copied from the shared buffers either way.
                    PubDef.CountyInfo cunInfo = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(
                            strCloudAreaCode.toString(), cunInfo, strErr)) {
                        cs.regionName = cunInfo.name;
                    }
                    cs.regionCode = strCloudAreaCode.toString();
                    cs.locationName = strLocationName.toString();

                    // A local row saved under the temporary UUID is deleted before cs.id is
                    // replaced by the server's returnId.
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cs.id, strErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cs.id, strErr);
                    }
                    cs.id = returnId.toString();
                }

                // onNext runs only when every service was added. After onError the emitter sends
                // nothing more.
                if (isAddSuccess) {
                    e.onNext(cloudServices);
                    e.onComplete();
                }
            }
        }).compose(RxJavaUtil.<List<CloudService>>transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> value) throws Exception {
                // Each service is saved locally with state 0 and the id the server returned.
                for (CloudService service : value) {
                    service.state = 0;
                    CloudDbManager.getInstance(mContext).addNewCloudToDb(service, strErr);
                }
                mProgressDialog.dismiss();

                //刷新地块
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals(F_REQUESTID)) {
                        field.setValue(requestId);
                        break;
                    }
                }
                boolean b = dataManager.updateData(configTaskTuban, " f_id =? ",
                        new String[]{tuBanKeyValue.get(F_ID)});
                if (!b) {
                    Log.e("haha", "accept: " + strErr);
                    ToastUtil.showMsg(mContext, "保存图斑数据失败！");
                    return;
                }

                // Status "4" advances to "5" in both the string cache and the TaskField, followed
                // by a second write whose result is not looked at. Any other status is left
                // unchanged.
                String status = tuBanKeyValue.get(F_STATUS);
                if (status.equals("4")) {
                    tuBanKeyValue.put(F_STATUS, "5");
                    for (TaskField field : configTaskTuban.getTaskFields()) {
                        if (field.f_fieldname.equals(F_STATUS)) {
                            field.setValue(5);
                            break;
                        }
                    }
                    dataManager.updateData(configTaskTuban, " f_id =? ",
                            new String[]{tuBanKeyValue.get(F_ID)});
                }
                refreshShape();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) throws Exception {
                // The error message picks the toast: one mentioning the cloud query permission
                // range gets a fixed, larger prompt, and any other is shown as it is. The request
                // id is then cleared, just as in the offline case.
                mProgressDialog.dismiss();
                if (t.getMessage() != null && t.getMessage().contains("云查询权限范围")) {
                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", 17);
                } else {
                    ToastUtil.showMsgLongTime(mContext, t.getMessage());
                }
                if (!resetRequestId()) return;
                refreshShape();
            }
        });
    }

    /**
     * Blanks f_requestid and writes the row by f_id. A failed write is logged, shown and returns
     * false, so the caller stays on this screen.
     */
    private boolean resetRequestId(){
        //更新重置数据库requestId
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if (field.f_fieldname.equals(F_REQUESTID)) {
                field.setValue("");
                break;
            }
        }
        boolean b = dataManager.updateData(configTaskTuban, " f_id = ?",
                new String[]{tuBanKeyValue.get(F_ID)});
        if (!b) {
            Log.e("haha", "accept: " + strErr);
            ToastUtil.showMsg(mContext, "地块范围保存失败");
        }
        return b;
    }

    /**
     * Stores the center as JTS point WKT, with x the longitude and y the latitude, e.g. POINT
     * (120.1 30.2). It goes into both the string cache and the TaskField of the chosen shape
     * column; nothing is written to the database here.
     */
    private void saveWkt(double dttb_lon, double dttb_lat){
        String geomStr;
        Coordinate c = new Coordinate(dttb_lon, dttb_lat);
        GeometryFactory gf = new GeometryFactory();
        Geometry g = gf.createPoint(c);
        geomStr = g.toText();
        // 画好的地块
        if (isShape1) {
            tuBanKeyValue.put(F_SHAPE1, geomStr);
            for (TaskField field : configTaskTuban.getTaskFields()) {
                if (field.f_fieldname.equals(F_SHAPE1)) {
                    field.setValue(geomStr);
                    break;
                }
            }
        } else {
            tuBanKeyValue.put(F_SHAPE, geomStr);
            for (TaskField field : configTaskTuban.getTaskFields()) {
                if (field.f_fieldname.equals(F_SHAPE)) {
                    field.setValue(geomStr);
                    break;
                }
            }
        }
    }

    /**
     * Closes the ring by repeating the first coordinate, so n positions give n + 1 coordinates.
     * JTS rejects a closed ring of fewer than four coordinates, so fewer than three positions
     * throw.
     */
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> list) {
        Coordinate[] cs = new Coordinate[list.size() + 1];
        for (int i = 0; i < list.size(); i++) {
            cs[i] = new Coordinate(list.get(i).getX(), list.get(i).getY());
        }
        cs[list.size()] = cs[0];

        GeometryFactory gf = new GeometryFactory();
        LinearRing shell = gf.createLinearRing(cs);
        return gf.createPolygon(shell, null);
    }

    /**
     * Builds a LineString closed the same way. A LineString needs only two coordinates, so a
     * single position yields two equal points.
     */
    private LineString getWktLineByPos(List<MapPos> list) {
        Coordinate[] cs = new Coordinate[list.size() + 1];
        for (int i = 0; i < list.size(); i++) {
            cs[i] = new Coordinate(list.get(i).getX(), list.get(i).getY());
        }
        cs[list.size()] = cs[0];

        GeometryFactory gf = new GeometryFactory();
        return gf.createLineString(cs);
    }

    // 多边形中心处的删除图标
    private Marker addPolygonDeleteIv() {
        double sumY = 0.0;
        double sumX = 0.0;
        for (MapPos pos : m_pointList) {
            sumX += pos.getX();
            sumY += pos.getY();
        }
        MarkerStyleBuilder msb = new MarkerStyleBuilder();
        msb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        msb.setScaleWithDPI(true);
        msb.setSize(20);
        double centerX = sumX / m_pointList.size();
        double centerY = (sumY + 1e-06) / m_pointList.size();
        MapPos posOnMap = PubDef.getPosOnMapFrom84(m_proj, new MapPos(centerX, centerY));
        MarkerStyle markerStyle = msb.buildStyle();
        return new Marker(posOnMap, markerStyle);
    }

    // 在多边形中心添加面积文字
    private void addTextOverlay() {
        double sumX = 0.0;
        double sumY = 0.0;
        for (MapPos pos : m_pointList) {
            sumX += pos.getX();
            sumY += pos.getY();
        }
        NumberFormat muFormat = new DecimalFormat("##0.0");
        NumberFormat meterFormat = new DecimalFormat("##0.00");
        m_text = new Text(PubDef.getPosOnMapFrom84(m_proj,
                new MapPos(sumX / m_pointList.size(), sumY / m_pointList.size())), textStyle,
                areaUnit == 1 ? meterFormat.format(Spatialcalculate.toAreaMapPos(m_pointList)) + "平方米"
                        : muFormat.format(Spatialcalculate.toAreaMapPos(m_pointList) / 666.66) + "亩");
        m_vdsPolygon.add(m_text);
    }

    /**
     * Builds the same centred area label for any list but returns it without adding it to a data
     * source.
     */
    private Text getTextOverlay(List<MapPos> list) {
        double sumX = 0.0;
        double sumY = 0.0;
        for (MapPos pos : list) {
            sumX += pos.getX();
            sumY += pos.getY();
        }
        NumberFormat muFormat = new DecimalFormat("##0.0");
        NumberFormat meterFormat = new DecimalFormat("##0.00");
        return new Text(PubDef.getPosOnMapFrom84(m_proj, new MapPos(sumX / list.size(), sumY / list.size())), textStyle,
                areaUnit == 1 ? meterFormat.format(Spatialcalculate.toAreaMapPos(list)) + "平方米"
                        : muFormat.format(Spatialcalculate.toAreaMapPos(list) / 666.66) + "亩");
    }

    /**
     * Needs at least three points first, then WyjzUtil.checkCompletePolygonLegal. Each failure
     * shows its own toast and returns false.
     */
    private boolean checkIsPolygon() {
        if (m_pointList.size() < 3) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制多边形至少需要三个点");
            return false;
        }
        if (WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
            return true;
        }
        ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
        return false;
    }

    // 从输入文本中解析成对的经纬度坐标
    private boolean formatCoor(String coorStr, List<MapPos> posList) {
        List<Double> values = new ArrayList<>();
        // The pattern matches only unsigned decimal numbers, so minus signs and all separators are
        // dropped. For example, "120.1,30.2;120.3,30.2" yields 120.1, 30.2, 120.3 and 30.2.
        Matcher matcher = Pattern.compile("\\d+(\\.\\d+)?").matcher(coorStr);
        while (matcher.find()) {
            values.add(Double.parseDouble(matcher.group(0)));
        }
        // An empty or odd count of numbers cannot be split into longitude/latitude pairs.
        if (values.size() == 0 || values.size() % 2 == 1) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        // 首尾点相同时去掉末尾点
        if (values.size() > 3 && values.get(0).equals(values.get(values.size() - 2))
                && values.get(1).equals(values.get(values.size() - 1))) {
            values.remove(values.size() - 1);
            values.remove(values.size() - 1);
        }
        for (int i = 0; i < values.size(); i += 2) {
            double lon = values.get(i);
            double lat = values.get(i + 1);
            // Each pair is read as longitude then latitude, and must lie within 70–140 and 0–60.
            // The first pair out of range stops parsing, but pairs already added stay in posList.
            if (lon < 70.0 || lon > 140.0 || lat < 0.0 || lat > 60.0) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }
            posList.add(new MapPos(lon, lat));
        }
        // The legality check runs on the whole parsed list; a failure returns false with posList
        // still filled.
        if (!WyjzUtil.checkPolygonLegal(posList)) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        return true;
    }

    /**
     * Fits the map to the positions, converted through GeoPoint, inside the screen area below the
     * status bar and above a 90 dp strip at the bottom.
     */
    private void zoomToBound(List<MapPos> posList) {
        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        for (int i = 0; i < posList.size(); i++) {
            geoPoints.add(PubDef.MapPos84ToGeoPoint(posList.get(i)));
        }
        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, geoPoints);
        ScreenPos minPos = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos maxPos = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBounds = new ScreenBounds(minPos, maxPos);
        mMapView.moveToFitBounds(mapBounds, screenBounds, false, 0);
    }


    @Override
    protected void addLayout() {
        // On first use, or after destroyLayout, the layout is inflated and attached full size.
        // After hiddenLayout it is still attached but GONE, so it only needs to be made visible
        // again.
        if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
            if (mPlotAreaLayout == null) {
                initUI();
            }

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mPlotAreaLayout, lp);
        } else {
            mPlotAreaLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void destroyLayout() {
        // Unlike hiddenLayout, drops every reference and removes the layers, so the next setData
        // starts from new layers and lists and the next addLayout inflates the view again.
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
        if (null != m_layerPoint) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }
        if (null != m_layerLine) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
            m_layerLine = null;
            m_vdsLine = null;
        }
        if (null != m_layerPolygon) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }
        if (null != m_layerCenter) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerCenter);
            m_layerCenter = null;
            m_vdsCenter = null;
        }
    }

    @Override
    public void hiddenLayout() {
        // Removes the layers from the map but keeps them and their contents. It also saves the
        // camera, so showLayoutFromStack can put both back.
        if (mPlotAreaLayout != null) {
            mPlotAreaLayout.setVisibility(View.GONE);
        }
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        if(m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if(m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }
        if(m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        if(m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerCenter);
        }
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        return mPlotAreaLayout != null && mPlotAreaLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, true, false, false, false);
        // Re-adds the layers parked by hiddenLayout in the order point, line, polygon, center,
        // then restores the saved focus and zoom with duration 0.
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
        if(mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
        ((MainActivity) mContext).hideLocAreaBtn();
        ((MainActivity) mContext).hideSobotBtn();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    /**
     * 显示布局
     */
    @Override
    public void showLayout() {
        // Unlike showLayoutFromStack, it leaves the layers and the camera alone; setData creates
        // the layers after this.
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, true, false, false, false);
        ((MainActivity) mContext).hideLocAreaBtn();
        ((MainActivity) mContext).hideSobotBtn();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    /**
     * Must follow showLayout, because it uses plotAreaOperate and new_plot_point_center_iv, which
     * exist only after initUI. It opens the record's database, refills tuBanKeyValue, builds the
     * styles and new layers, clears the selection and moves the map to the user's location.
     */
    public void setData(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, boolean isShape1, int areaUnit) {
        this.isShape1 = isShape1;
        this.taskInfo = taskInfo;
        this.configTaskTuban = configTaskTuban;
        this.areaUnit = areaUnit;
        // The database path and table name come from the first task field, so the field list must
        // not be empty.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,
                SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskTuban.getTaskFields().get(0).f_tablename + ".db",
                configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());

        // Cleared first, so keys from a previously loaded record cannot carry over.
        tuBanKeyValue.clear();
        for (TaskField field : configTaskTuban.getTaskFields()) {
            Log.i("haha", "setData2: " + field.f_fieldname + ", " + field.getValue());
            if (field.f_fieldname.equals(F_ID)) {
                tuBanKeyValue.put(F_ID, (String) field.getValue());
            } else if (field.f_fieldname.equals(F_SHAPE)) {
                tuBanKeyValue.put(F_SHAPE, (String) field.getValue());
            } else if (field.f_fieldname.equals(F_SHAPE1)) {
                tuBanKeyValue.put(F_SHAPE1, (String) field.getValue());
            } else if (field.f_fieldname.equals(F_STATUS)) {
                // Values read through + "" turn a null field into the text "null", which is not
                // empty; a null F_YDBH is stored as empty text instead. Only F_ID, F_SHAPE and
                // F_SHAPE1 keep a real null, and they are cast to
                // String, so a value of any other type throws ClassCastException.
                tuBanKeyValue.put(F_STATUS, field.getValue() + "");
            } else if (field.f_fieldname.equals(F_LON)) {
                tuBanKeyValue.put(F_LON, field.getValue() + "");
            } else if (field.f_fieldname.equals(F_LAT)) {
                tuBanKeyValue.put(F_LAT, field.getValue() + "");
            } else if (field.f_fieldname.equals(F_YDBH)) {
                tuBanKeyValue.put(F_YDBH, field.getValue() == null ? "" : field.getValue() + "");
            }
        }
        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);
        initGeometryStyle();
        initLayer();

        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        locate();
    }

    /**
     * Variant without task info or area unit. It always targets f_shape, copies neither F_LON nor
     * F_LAT, skips locate, and keeps the earlier taskInfo and areaUnit. The confirm chain reads
     * taskInfo, so a task must have been set by the other overload before.
     */
    public void setData(ConfigTaskTuban configTaskTuban) {
        isShape1 = false;
        this.configTaskTuban = configTaskTuban;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,
                SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskTuban.getTaskFields().get(0).f_tablename + ".db",
                configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());

        tuBanKeyValue.clear();
        for (TaskField field : configTaskTuban.getTaskFields()) {
            Log.i("haha", "setData: " + field.f_fieldname + ", " + field.getValue());
            if (field.f_fieldname.equals(F_ID)) {
                tuBanKeyValue.put(F_ID, (String) field.getValue());
            } else if (field.f_fieldname.equals(F_SHAPE)) {
                tuBanKeyValue.put(F_SHAPE, (String) field.getValue());
            } else if (field.f_fieldname.equals(F_SHAPE1)) {
                tuBanKeyValue.put(F_SHAPE1, (String) field.getValue());
            } else if (field.f_fieldname.equals(F_STATUS)) {
                tuBanKeyValue.put(F_STATUS, field.getValue() + "");
            } else if (field.f_fieldname.equals(F_YDBH)) {
                tuBanKeyValue.put(F_YDBH, field.getValue() == null ? "" : field.getValue() + "");
            }
        }
        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);
        initGeometryStyle();
        initLayer();

        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
    }

    /**
     * Builds a new popup on each tap and shows it below the anchor, shifted 136 dp to the left.
     * The interceptor returns false, so touches are handled normally; with a background drawable
     * and outside touches enabled, a tap outside closes it.
     */
    private void showPopLayer(View view) {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popupWindow, popView);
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
        popupWindow.showAsDropDown(view,
                DensityUtil.dip2px(mContext, -132 - 4), 0);
    }

    /**
     * Marks the row that matches getCurMapType: 2 vector, 1 online image, 4 offline image, 6
     * rl_google, 7 rl_google_street; any other value leaves every row unselected. Each row click
     * clears the drawing if that row was not selected, switches the base map, dismisses the popup,
     * and may refresh the detail manager's layer data.
     */
    private void initLayerSwitch(final PopupWindow pop, final View myView) {
        final RelativeLayout rl_vecmap = (RelativeLayout) myView.findViewById(R.id.layerSwitch_vector);
        final RelativeLayout rl_imgmap = (RelativeLayout) myView.findViewById(R.id.layerSwitch_image);
        final RelativeLayout rl_offline_imgmap = (RelativeLayout) myView.findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout rl_google = (RelativeLayout) myView.findViewById(R.id.layerSwitch_google);
        final RelativeLayout rl_google_street = (RelativeLayout) myView.findViewById(R.id.layerSwitch_google_street);
        ImageView imgShowwp = (ImageView) myView.findViewById(R.id.user_showwp_switch);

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
                //清空界面所有东西
                if (!rl_vecmap.isSelected()) {
                    clear();
                }

                // For the three non-google rows, a refresh is needed only when switching away from
                // rl_google or rl_google_street.
                boolean bRefreshData = false;
                if (rl_google.isSelected() || rl_google_street.isSelected()) {
                    bRefreshData = true;
                }

                rl_vecmap.setSelected(true);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);

                ((MainActivity) mContext).showOnlineMapVec();

                pop.dismiss();

                // The refresh happens only while the tuban detail page is in the UI stack.
                if (bRefreshData && mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                }
            }
        });

        rl_imgmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空界面所有东西
                if (!rl_imgmap.isSelected()) {
                    clear();
                }

                boolean bRefreshData = false;
                if (rl_google.isSelected() || rl_google_street.isSelected()) {
                    bRefreshData = true;
                }

                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(true);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);

                ((MainActivity) mContext).showOnlineMapImg();

                pop.dismiss();
                if (bRefreshData && mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                }
            }
        });

        rl_offline_imgmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空界面所有东西
                if (!rl_offline_imgmap.isSelected()) {
                    clear();
                }

                boolean bRefreshData = false;
                if (rl_google.isSelected() || rl_google_street.isSelected()) {
                    bRefreshData = true;
                }

                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(true);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);

                ((MainActivity) mContext).showTdtOfflineMapImg();

                pop.dismiss();
                if (bRefreshData && mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                }
            }
        });

        rl_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空界面所有东西
                if (!rl_google.isSelected()) {
                    clear();
                }
                // For the two google rows the test is reversed: a refresh is needed only when
                // coming from a non-google row, so switching between those two rows does not
                // refresh.
                boolean bRefreshData = false;
                if (!rl_google.isSelected() && !rl_google_street.isSelected()) {
                    bRefreshData = true;
                }
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(true);
                rl_google_street.setSelected(false);
                ((MainActivity) mContext).showGoogleMapImg();
                pop.dismiss();
                if (bRefreshData && mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                }
            }
        });

        rl_google_street.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空界面所有东西
                if (!rl_google_street.isSelected()) {
                    clear();
                }
                boolean bRefreshData = false;
                if (!rl_google.isSelected() && !rl_google_street.isSelected()) {
                    bRefreshData = true;
                }
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(true);
                ((MainActivity) mContext).showGoogleMapStreet();
                pop.dismiss();
                if (bRefreshData && mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                }
            }
        });
    }

    /**
     * Empties the drawing lists and the point, line and polygon sources but keeps the center
     * marker. It uses every list and source directly, so it may only run after initLayer.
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

    /**
     * Colors are ARGB. The polygon fill has alpha 0x66, so the base map shows through. Text size
     * and stroke width are converted from dp.
     */
    private void initGeometryStyle() {
        PointStyleBuilder psb = new PointStyleBuilder();
        psb.setColor(new Color(0xFFBD2828));
        psb.setSize(10f);
        pointStyle = psb.buildStyle();

        PointStyleBuilder selptsb = new PointStyleBuilder();
        selptsb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        selptsb.setSize(30f);
        selectPointStyle = selptsb.buildStyle();

        PointStyleBuilder lastpsb = new PointStyleBuilder();
        lastpsb.setColor(new Color(0xFF1AFA29));
        lastpsb.setSize(10f);
        lastPointStyle = lastpsb.buildStyle();

        LineStyleBuilder lsb = new LineStyleBuilder();
        lsb.setWidth(2);
        lsb.setColor(new Color(0xFF0000FF));
        lineStyle = lsb.buildStyle();

        PolygonStyleBuilder ply = new PolygonStyleBuilder();
        ply.setColor(new Color(0x660066CC));
        polygonStyle = ply.buildStyle();

        TextStyleBuilder tsb = new TextStyleBuilder();
        tsb.setFontSize(DensityUtil.dip2px(mContext, 6));
        tsb.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        tsb.setStrokeColor(new Color(0xFFFF0000));
        tsb.setColor(new Color(0xFFFF0000));
        //字体重叠时不隐藏
        tsb.setHideIfOverlapped(false);
        textStyle = tsb.buildStyle();
    }

    /**
     * Creates four sources on the shared projection, adds their layers in the order line, polygon,
     * point, center, then starts fresh drawing lists.
     */
    private void initLayer() {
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

        // new data lists
        m_pointList = new ArrayList<MapPos>();
        m_points = new ArrayList<Point>();
        m_lines = new ArrayList<Line>();
        m_texts = new ArrayList<Text>();
        m_tps = new ArrayList<Text>();
    }

    /**
     * Shows the distance prompt with the fixed value 1 in its message and passes the choice to
     * checkListener. Both buttons dismiss only when a listener is given; with null, neither button
     * closes the dialog. The views are looked up after show(), because an AlertDialog built with
     * setView creates its content only when shown.
     */
    public AlertDialog showDialog(final onCheckListener checkListener) {
        AlertDialog dialogError = new AlertDialog.Builder(mContext).setView(R.layout.plot_area_tip_dialog_layout).create();
        dialogError.show();
        TextView tv_errcontent = (TextView) dialogError.findViewById(R.id.content_tv);
        TextView tv_submit = (TextView) dialogError.findViewById(R.id.ok_tv);
        TextView tv_revise = (TextView) dialogError.findViewById(R.id.reset_write_tv);

        tv_errcontent.setText("您勾绘的范围距拍照点已超过" + 1 + "公里");
        final AlertDialog finalDialogError = dialogError;
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (checkListener != null) {
                    checkListener.onOk();
                    finalDialogError.dismiss();
                }
            }
        });
        tv_revise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (checkListener != null) {
                    checkListener.onReWrite();
                    finalDialogError.dismiss();
                }
            }
        });
        return dialogError;
    }

    /**
     * Centres the map on the last fix, or on the account's centre when there is no fix or a
     * coordinate is zero. If neither exists, it returns without moving. The account centre counts
     * only when both values are above 0.
     */
    private void locate() {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }

        GeoPoint geoPoint = myLocationOverlay.getMyLocation();
        if (geoPoint == null || geoPoint.getLatitudeE6() == 0 || geoPoint.getLongitudeE6() == 0) {
            if (mApp.getMyAccount() != null) {
                if (mApp.getMyAccount().dCenterLon > 0 && mApp.getMyAccount().dCenterLat > 0) {
                    geoPoint = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1E6),
                            (int) (mApp.getMyAccount().dCenterLon * 1E6));
                    if (mApp.is_gcj02) {
                        geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        } else {
            // A fix older than 60 s still moves the map; it only adds a toast.
            if (System.currentTimeMillis() - myLocationOverlay.getLastLocationTime() > (1000 * 60)) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            }
            // Both the fix and the account centre are treated as GPS84 and converted to GCJ-02
            // when is_gcj02 is set, before the 0.5 animated move.
            if (mApp.is_gcj02) {
                geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
            }
        }
        ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(
                m_proj, geoPoint), 0.5f);
    }

    @Override
    public void backBtnClick() {
        // Destroys this page first, so its layers are off the map before the page below refocuses.
        destroyLayout();

        ((MainActivity) mContext).showMap(false, false, false, false, false, false, false, false, false, false);

        super.backBtnClick();

        // 回退需要定位
        if (mUiMgr.getUIMgrList().size() != 0) {
            // The top of the stack after super.backBtnClick decides the refocus: the gallery for
            // SnapDetailMgr, the shape for ConfigTaskTubanDetailMgr, nothing otherwise.
            List<BaseUIMgr> uiMgrList = mUiMgr.getUIMgrList();
            BaseUIMgr baseUIMgr = uiMgrList.get(uiMgrList.size() - 1);
            if (baseUIMgr instanceof SnapDetailMgr) {
                ((SnapDetailMgr) baseUIMgr).focusAndZoomToGallery();
            } else if (baseUIMgr instanceof ConfigTaskTubanDetailMgr) {
                mUiMgr.getConfigTaskTubanDetailMgr().focusAndZoomToShapeWithoutMedia();
            }
        }
    }


    /**
     * Callbacks for showDialog: onOk for the confirm button and onReWrite for the redraw button.
     */
    public interface onCheckListener {
        void onReWrite();

        void onOk();
    }

    /**
     * Groups one drawn polygon's map elements with its positions. The constructor splits X and Y
     * into separate lists and builds the JTS polygon at once, so posList needs at least three
     * positions. The getters return the stored lists themselves, not copies.
     */
    class GWMultiPolygon {
        private String uuid;
        private Polygon polygon;
        private com.vividsolutions.jts.geom.Polygon wktPolygon;
        private List<Line> lines;
        private List<Text> texts;
        private List<Point> points;
        private Text areaTx;
        private List<MapPos> posList;
        private List<Double> posListX = new ArrayList<>();
        private List<Double> posListY = new ArrayList<>();
        private Marker delelteMarker;

        public GWMultiPolygon(String uuid, Polygon polygon,
                              List<Line> lines, List<Text> texts,
                              List<Point> points, Text areaTx,
                              List<MapPos> posList, Marker delelteMarker) {
            this.uuid = uuid;
            this.polygon = polygon;
            this.lines = lines;
            this.texts = texts;
            this.points = points;
            this.areaTx = areaTx;
            this.posList = posList;
            this.delelteMarker = delelteMarker;

            for (MapPos pos : posList) {
                posListX.add(pos.getX());
                posListY.add(pos.getY());
            }
            wktPolygon = getWktPolygonByPos(posList);
        }


        public String getUuid() {
            return uuid;
        }

        public Polygon getPolygon() {
            return polygon;
        }

        public com.vividsolutions.jts.geom.Polygon getWktPolygon() {
            return wktPolygon;
        }

        public List<Line> getLines() {
            return lines;
        }

        public List<Text> getTexts() {
            return texts;
        }

        public List<Point> getPoints() {
            return points;
        }

        public Text getAreaTx() {
            return areaTx;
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

        public Marker getDelelteMarker() {
            return delelteMarker;
        }
    }
}
