/*
 * Lets the user draw, measure and submit areas on the main map. Map taps, typed coordinates, a
 * loaded WKT boundary or the current location fix become WGS84 vertices in m_pointList, and each
 * redraw fills three local vector data sources with vertex points, edges with length labels, and a
 * fill with an area label. A finished drawing can be saved into the polygons map, and every later
 * vertex is then tested against each saved shape for containment and intersection. In adjust mode
 * a tapped vertex is nudged one metre per arrow step, and its shape is rebuilt and rechecked after
 * each step. Submission builds WKT and WKB for the shape, or for a circle around a point, and
 * sends query records on a worker thread; the results reach mHandler or the UI thread, which store
 * them in the local database, broadcast, and leave the screen. setData needs the views that initUI
 * inflates through addLayout, so showLayout must run first.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.location.LocUtil;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_leader.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.EditAfterTextChangedListenter;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapVec;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorElementEventListener;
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
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;

/**
 * Lifecycle: showLayout or showLayoutFromStack calls addLayout. hiddenLayout keeps the drawing but
 * takes its layers off the map. destroyLayout drops the lists, layers and saved polygons, and
 * backBtnClick calls destroyLayout before it restores the main map for the screen it came from.
 */
public class MeasureMgr extends BaseUIMgr {
    /**
     * Root view inflated by initUI through addLayout. destroyLayout sets it back to null, so the
     * next show inflates a fresh copy and wires the listeners again.
     */
    private ViewGroup mNewCloudLayout;
    /**
     * Boundary text passed to setData(String,int). That method is the only place that reads it.
     */
    private String mShapeWkt = null;

    private MapView mMapView;
    /**
     * Projection taken from MainActivity. Stored positions stay in WGS84, and fromWgs84 converts
     * them only when a point, line, text or polygon element is built.
     */
    private Projection m_proj;

    /**
     * Fetched lazily from mApp by setData and locateManage. It supplies the current fix and the
     * time of the last location.
     */
    private MyLocationOverlay myLocationOverlay;
    // 初始化为否,如果发送位置点为是
    private boolean mIsSendLocatePoint = false;
    /**
     * Receives single taps forwarded by the map listener set in initLayer. Its click callback is
     * switched between clickMap and a no-op when adjust mode is entered or left.
     */
    private NewPolygonOverlay mNewPolygonOverlay = null;

    /**
     * Vertex points of both the current drawing and every saved polygon. Most redraws clear it and
     * fill it again from m_points and each saved polygon's points.
     */
    public LocalVectorDataSource m_vdsPoint = null;
    /**
     * Edge lines and their length labels, for both the current drawing and the saved polygons.
     */
    public LocalVectorDataSource m_vdsLine = null;
    /**
     * Fills, area labels and the delete markers of the saved polygons, plus the current drawing's
     * fill and area-and-perimeter label.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    /**
     * WGS84 vertices of the polygon being drawn, in click order. Index i matches index i of
     * m_points. It is null until initLayer runs and again after destroyLayout, and clear() relies
     * on that null as its guard.
     */
    private ArrayList<MapPos> m_pointList = null;
    /**
     * With three or more vertices this holds one entry per vertex: the edges between consecutive
     * vertices in order, then the closing edge from vertex 0 to the last vertex. clickMap, revoke
     * and movePoint all rely on the closing edge being the last entry. Example with 4 vertices:
     * [0-1, 1-2, 2-3, 0-3].
     */
    private ArrayList<Line> m_lines = null;
    /**
     * Parallel to m_lines: one length label per edge, placed at the edge's midpoint and kept in
     * the same order, so the closing edge's label is also last.
     */
    private ArrayList<Text> m_texts_distance = null;
    /**
     * One drawn point per vertex. The tail uses lastPointStyle, a vertex picked in adjust mode
     * uses selectPointStyle, and the rest use pointStyle.
     */
    private ArrayList<Point> m_points = null;
    /**
     * Fill of the current drawing. It is built only once there are at least three vertices.
     */
    private Polygon m_polygon = null;
    /**
     * Area and perimeter label of the current drawing, built by addTextOverlay. movePoint removes
     * it from m_vdsPolygon before it redraws.
     */
    private Text m_text = null;
    // 用于存入多边形集合
    private Map<String, GWMultiPolygon> polygons;
    // 判断交互是否合法
    private boolean isCover;
    // 判断类型：1点，2多边形
    private int mType;
    /**
     * Focus position and zoom saved by hiddenLayout and restored by showLayoutFromStack when the
     * screen returns from the back stack.
     */
    private MapPos mCenterPos;
    private float mZoomLevel;
    /**
     * Result of the most recent server call. Worker threads write it, and both the worker loop and
     * mHandler read it. The StringBuffers below are output buffers shared by those calls: strErr
     * takes error text, and the other three take the area code, location name and returned id.
     */
    private boolean m_bResult = false;
    private StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    /**
     * Created on the first submission and reused after that. The handler, the worker callbacks or
     * the advanced-request message dismiss it.
     */
    private ProgressDialog mProgressDialog;
    // title
    private TextView tv_title;
    /**
     * Back arrow in the title bar. initClick wires it to backBtnClick.
     */
    private View backView;
    private ImageView iv_layer;
    private View operateView;
    private ImageView iv_help;
    private ImageView iv_adjust;
    private View ly_view_move;
    private ImageView iv_move_close;
    private ImageView iv_move_top;
    private ImageView iv_move_bottom;
    private ImageView iv_move_left;
    private ImageView iv_move_right;
    private ImageView iv_clear;
    private ImageView iv_revoke;
    // 选中的点
    private Point selectPoint;
    /**
     * Together with selectPoint and selectIndex, this describes the vertex picked in adjust mode.
     * selectIndex -1 means nothing is picked. POINTIN tells whether the index refers to
     * m_pointList or to the saved polygon under polygonKey.
     */
    private MapPos selectMapPos;
    private ImageView pointView;
    private int selectIndex = -1;
    /**
     * Static fields are set up before any instance exists, so POINTIN already reads DEFAULT's
     * value here even though DEFAULT is declared below.
     */
    private int POINTIN = DEFAULT;
    /**
     * Three distinct tags for POINTIN. The code compares them only with == and != and never uses
     * their numeric values.
     */
    private static int DEFAULT = 113;
    private static int POINT_IN_POLYGONS = 111;
    private static int POINT_IN_POINTLIST = 112;
    private PointStyle pointStyle;
    private PointStyle selectPointStyle;
    private PointStyle lastPointStyle;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    private TextStyle textStyle;

    /**
     * Key in polygons of the saved polygon whose vertex is selected. It has meaning only while
     * POINTIN equals POINT_IN_POLYGONS.
     */
    private String polygonKey;
    //点击来源 1为地图点击，2为列表点击
    private int mFromTag;
    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;

    public static final int MOVE_TOP = 1;
    public static final int MOVE_BOTTOM = 2;
    public static final int MOVE_LEFT = 3;
    public static final int MOVE_RIGHT = 4;
    /**
     * Distance of one arrow step in metres. getMoveLat and getMoveLng turn it into degrees for
     * movePoint.
     */
    public static final double MOVE_LENGTH = 1.0;

    /* 标绘，不需要弹出提示框  */
    private boolean isGoneTipView;
    /* 绘制多边形，不需要弹出提示框  */
    private boolean isGoneTipView2;
    /* 综合分析，不需要弹出提示框  */
    private boolean isGoneTipView3;
    /* popupWindow  */
    private PopupWindow popupWindowTips;
    /**
     * Content of the video tip window. showVideoTipsPopView builds it once together with
     * popupWindowTips and then reuses it.
     */
    private View popViewTips;
    private NiceVideoPlayer videoView;
    // 图层
    private PopupWindow popupWindowChoose;
    // 输入坐标
    private PopupWindow popupWindowPoint;
    /**
     * Degree, minute and second input popup. showPopViewPoint builds it on first use and keeps it
     * for later calls.
     */
    private View popViewPoint; // 输入坐标
    private View back;
    private View confirm;
    private EditText lonDu;
    private EditText lonFen;
    private EditText lonMiao;
    private EditText latDu;
    private EditText latFen;
    private EditText latMiao;
    // group
    private PopupWindow popupWindowGroup;
    /**
     * Coordinate string input popup. showPopViewGroup builds it on first use and keeps it.
     */
    private View popViewGroup; // group
    private View backGroup;
    private View confirmGroup;
    private EditText et_group;
    /**
     * Set by clickMap when the legality check rejects the new vertex, and reset at the start of
     * each clickMap call.
     */
    private boolean isIllegal;
    /**
     * Same values as mType: 1 for a point query, 2 for a polygon.
     */
    public static final int TYPE_POINT = 1;
    public static final int TYPE_POLYGON = 2;
    /*判断是否需要高级云查询*/
    private static final boolean NEED_ADV_DEF = true;
    /**
     * When true, a successful basic request in mHandler is followed by newAddAdvCloudInfo instead
     * of finishing at once. In this class it is only ever assigned NEED_ADV_DEF, here and in
     * destroyLayout.
     */
    private boolean mNeedAdv = NEED_ADV_DEF;
    private List<CloudService> cloudServices;
    /**
     * Running total built from CloudUtil.getQueryTime. Each submission sets it to 0 first, and the
     * handler and the advanced request add to it.
     */
    private int mNeedQueryTime = 0;
    private static final int REQUEST_BASIC_CLOUD_NEW = 1;
    private static final int REQUEST_ADV_CLOUD_NEW = 2;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates this manager. Worker threads send REQUEST_* messages with the CloudService in
     * obj, so the dialog, database and navigation steps run on that thread.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case REQUEST_BASIC_CLOUD_NEW:
                    // m_bResult false means the basic request failed. The toast shows strErr,
                    // which the server call filled, for 4000 ms, and nothing is written to the
                    // database.
                    if (!m_bResult) {
                        mProgressDialog.dismiss();
                        ToastUtil.showMsg(mContext,
                                "新增请求失败：" + String.valueOf(strErr), 4000L);
                        return;
                    }

                    CloudService cloudService = (CloudService) msg.obj;

                    PubDef.CountyInfo countyInfo1 = new PubDef.CountyInfo();
                    // The county name is filled only when the area code returned by the server is
                    // found locally. regionCode and locationName are copied in either case.
                    if (UserDbManager.getInstance(mContext)
                            .getCountyNameByCode(strCloudAreaCode.toString(),
                                    countyInfo1, strErr)) {
                        cloudService.regionName = countyInfo1.name;
                    }

                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();
                    cloudService.state = 0;
                    // getQueryTime(1) accounts for the basic query. The advanced path adds its own
                    // terms in newAddAdvCloudInfo.
                    mNeedQueryTime = mNeedQueryTime + CloudUtil.getQueryTime(1);
                    // 判断是否需要高级查询
                    if (mNeedAdv){
                        // Advanced path: the basic record is saved first, then the linked advanced
                        // request starts. The progress dialog stays open until
                        // REQUEST_ADV_CLOUD_NEW arrives and dismisses it.
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                            ToastUtil.showMsg(mContext,
                                    "将新增查询写入数据库失败！---" + String.valueOf(strErr));

                        }
                        newAddAdvCloudInfo(cloudService);
                    } else {
                        //已向服务器发出请求，关闭进度对话框
                        mProgressDialog.dismiss();
                        // The success dialog cannot be cancelled by the user. An Rx timer on the
                        // main thread dismisses it after 3500 ms, even though backBtnClick has
                        // already left this screen by then.
                        final SuccessDialog dialog = new SuccessDialog(mContext, String.valueOf(15));
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        Observable.timer(3500L, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long o) throws Exception {
                                        dialog.dismiss();
                                    }
                                });
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                            ToastUtil.showMsg(mContext,
                                    "将新增查询写入数据库失败！---" + String.valueOf(strErr));
                        }

                        // The same broadcast is sent on every path that ends a submission, so
                        // listeners see one "basic.cloud.add" intent per finished request.
                        mContext.sendBroadcast(new Intent("basic.cloud.add"));
                        backBtnClick();
                    }

                    break;
                case REQUEST_ADV_CLOUD_NEW:
                    // The progress dialog is dismissed first. Only the database write depends on
                    // m_bResult. The success dialog, the broadcast and the back navigation below
                    // run for both outcomes.
                    mProgressDialog.dismiss();
                    // 高级查询请求成功，写入数据库
                    if (m_bResult) {
                        // obj holds the copy built in newAddAdvCloudInfo, whose parentId is the
                        // basic record's id.
                        CloudService cloudService2 = (CloudService) msg.obj;
                        cloudService2.state = 0;
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService2, strErr)) {
                            ToastUtil.showMsg(mContext,
                                    "将新增查询写入数据库失败！---" + String.valueOf(strErr));
                        }
                    }
                    // 点击查询后提示已加入队列
                    final SuccessDialog dialog2 = new SuccessDialog(mContext, String.valueOf(15));
                    dialog2.setCancelable(false);
                    dialog2.setCanceledOnTouchOutside(false);
                    dialog2.show();
                    Observable.timer(3500L, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long o) throws Exception {
                                    dialog2.dismiss();
                                }
                            });
                    // 发送broadcast，通知已加入查询
                    mContext.sendBroadcast(new Intent("basic.cloud.add"));
                    // Leaving through backBtnClick destroys the layers and clears the saved
                    // polygons.
                    backBtnClick();

                    break;
            }
        }

    };

    /**
     * The context must be a MainActivity, because it is cast here for the map view and projection.
     * No views or layers exist until showLayout and setData run.
     */
    public MeasureMgr(Context context, ViewGroup group, UIManager manager) {
        super(context, group, manager);
        MainActivity activity = (MainActivity) context;
        mMapView = activity.getMapView();
        m_proj = activity.getProjection();
    }

    /**
     * Builds a closed JTS LineString from the positions plus a repeat of the first one. clickMap
     * uses it with two positions [A, B], which gives the path A, B, A, a single segment traced
     * both ways, to test a first edge against a saved polygon.
     */
    private LineString getWktLineByPos(List<MapPos> tempList){
        Coordinate newCoords1[] = new Coordinate[tempList.size()+1];
        for (int m = 0; m < tempList.size(); m++) {
            Coordinate cr = new Coordinate(
                    tempList.get(m).getX(),
                    tempList.get(m).getY());
            newCoords1[m] = cr;
        }

        // The closing coordinate is the same object as the first, which ends the path where it
        // started.
        newCoords1[tempList.size()] = newCoords1[0];

        //创建等待判断的线
        GeometryFactory fac = new GeometryFactory();
        return fac.createLineString(newCoords1);
    }

    /**
     * Builds a JTS polygon from the positions, closing the ring with a copy of the first
     * coordinate. JTS rejects a linear ring with fewer than four coordinates, so callers must pass
     * at least three positions.
     */
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> tempList){
        Coordinate newCoords1[] = new Coordinate[tempList.size()+1];
        for (int m = 0; m < tempList.size(); m++) {
            Coordinate cr = new Coordinate(
                    tempList.get(m).getX(),
                    tempList.get(m).getY());
            newCoords1[m] = cr;
        }
        // Repeating the first coordinate satisfies JTS's rule that a ring be closed.
        newCoords1[tempList.size()] = newCoords1[0];

        //创建等待判断的多边形
        GeometryFactory fac = new GeometryFactory();
        LinearRing linear1 = fac.createLinearRing(newCoords1);
        return fac.createPolygon(linear1, null);
    }

    /**
     * 设置数据，进入其他地方调用
     *
     * @param type 点或者多边形
     * @param from 点击来源
     */
    public void setData(int type,int from) {
        // Type 1 sets up a point query centred on the crosshair view. Any other value sets up
        // polygon drawing with fresh styles, layers and lists. from is stored for backBtnClick.
        this.mType = type;
        this.mFromTag = from;
        isGoneTipView = false;
        isGoneTipView2 = false;
        isGoneTipView3 = false;
        // Point mode hides the drawing controls and shows the fixed crosshair. The query position
        // is the map focus, or the location fix, when a query is submitted.
        if (type == 1) { // 点
            operateView.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.GONE);
            pointView.setVisibility(View.VISIBLE);
            if (myLocationOverlay == null) {
                myLocationOverlay = mApp.getMyLocationOverlay();
            }
            // A fix counts only when it exists and both its E6 latitude and longitude are
            // non-zero.
            GeoPoint myLocGeoPoint = myLocationOverlay
                    .getMyLocation();
            if ((myLocGeoPoint != null)
                    && (myLocGeoPoint.getLatitudeE6() != 0)
                    && (myLocGeoPoint.getLongitudeE6() != 0)) {

                // A fix older than 60000 ms (one minute) triggers a warning, but the map still
                // centres on it.
                if (System.currentTimeMillis() - myLocationOverlay.getLastLocationTime() > 60000) {
                    ToastUtil.showMsg(mContext,"未获取到最新位置，请在开阔处重新定位！");
                }
                ((MainActivity) mContext).getMapView()
                        .setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(myLocGeoPoint)), 0.5f);
            } else {
                // Without a usable fix, the map falls back to the account's centre, and only when
                // both of its coordinates are positive. Otherwise the view stays where it is.
                if (mApp.getMyAccount() != null && mApp.getMyAccount().dCenterLon > 0 && mApp.getMyAccount().dCenterLat > 0) {
                    // Degrees are scaled by 1E6 into the integer E6 form GeoPoint takes. Example:
                    // 39.9 becomes 39900000.
                    GeoPoint myGeoPoint = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1E6),
                            (int) (mApp.getMyAccount().dCenterLon * 1E6));
                    ((MainActivity) mContext).getMapView()
                            .setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(myGeoPoint)), 0.5f);
                }
            }
        }else { // 多边形
            operateView.setVisibility(View.VISIBLE);
            iv_adjust.setVisibility(View.VISIBLE);
            pointView.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.VISIBLE);
            iv_adjust.setSelected(false);
            selectIndex = -1;
            selectPoint = null;
            selectMapPos = null;
            // The styles must exist before any element is built. initLayer then makes new data
            // sources and lists and adds three more layers to the map on each call.
            initGeometryStyle();
            initLayer();
        }
    }

    /**
     * 根据wkt边界设置数据
     * @param wkt
     */
    public void setData(String wkt,int from) {
        // Forces polygon mode and replays a stored boundary as if each vertex had been tapped, so
        // the user can keep editing it.
        this.mType = 2;
        this.mFromTag = from;
        this.mShapeWkt = wkt;
        isGoneTipView = false;
        isGoneTipView2 = false;
        isGoneTipView3 = false;
        tv_title.setText(mContext.getResources().getString(R.string.cloud_query_title_str));

        operateView.setVisibility(View.VISIBLE);
        pointView.setVisibility(View.GONE);
        iv_adjust.setVisibility(View.VISIBLE);
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        initGeometryStyle();
        initLayer();

        
        // An empty boundary only shows a toast. The empty drawing set up above stays on the map.
        if (TextUtils.isEmpty(mShapeWkt)) {
            ToastUtil.showMsg(mContext,"边界为空，请重新绘制！");
        }else{
            // The WKT is turned into WKB by GeometryUtil and then read back by JTS. A read failure
            // shows the exception text and returns before any vertex is added.
            byte[] shape = GeometryUtil.getWkbFromWkt(mShapeWkt);
            //从wkb中读取边界点
            WKBReader reader = new WKBReader();
            com.vividsolutions.jts.geom.Geometry geom = null;
            try {
                geom = reader.read(shape);
            } catch (Exception e) {
                ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败：" + e.toString());
                return;
            }
            // MapUtil.getGeoPointList extracts the boundary's points in order. The loop and the
            // zoom below treat the last one as the ring's closing repeat of the first.
            ArrayList<GeoPoint> geoList = MapUtil.getGeoPointList(geom);
            if (geoList == null || geoList.size() == 0){
            }else {
                // The last point is skipped so the first vertex is not added twice. Each vertex
                // goes through clickMap, so the saved-polygon and legality checks apply and a
                // rejected vertex is dropped. Example: a square ring of 5 points gives 4 taps.
                for (int i = 0;i < geoList.size() - 1;i++){
                    //点击地图上的点，描点
                    clickMap(PubDef.GeoPointToMapPos84(geoList.get(i)));
                }
            }

            // Dropping the closing point lets the bounds use each vertex once. The zoom runs once,
            // 1000 ms later, on the Timer's own thread, and the timer cancels itself after that
            // run.
            if (CollectionUtil.isNotEmpty(geoList)) {
                //去掉边界首尾连接点
                geoList.remove(geoList.size() - 1);
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        zoomToBound(geoList);
                        timer.cancel();
                    }
                }, 1000);
            }
        }
    }

    private void changeNormalPointToLast(){
        // Both lists must be non-empty. Otherwise there is no tail to restyle and the call does
        // nothing.
        if (m_points == null || m_points.size() <= 0) {
            return;
        }
        if (m_pointList == null || m_pointList.size() <= 0) {
            return;
        }
        // Replaces the last drawn point with one in lastPointStyle at the last stored position.
        // revoke and a rejected clickMap call it after a vertex is removed, so the new tail takes
        // the tail colour. It assumes the two lists are still the same length.
        int index = m_points.size() - 1;
        Point oldPoint = m_points.get(index);
        MapPos newPostion = m_pointList.get(m_pointList.size() - 1);
        Point newPoint = new Point(m_proj.fromWgs84(newPostion), lastPointStyle);
        m_vdsPoint.remove(oldPoint);
        m_points.remove(index);
        m_vdsPoint.add(newPoint);
        m_points.add(index, newPoint);
    }

    /**
     * Inverse of changeNormalPointToLast. clickMap calls it before appending a vertex, so the
     * current tail goes back to pointStyle and the new vertex alone carries lastPointStyle.
     */
    private void changeLastPointToNormal(){
        if (m_points == null || m_points.size() <= 0) {
            return;
        }
        if (m_pointList == null || m_pointList.size() <= 0) {
            return;
        }
        // Removing and re-adding is how a point's style changes here. The new point goes back in
        // at the same index to keep m_points aligned with m_pointList.
        int index = m_points.size() - 1;
        Point oldPoint = m_points.get(index);
        MapPos newPostion = m_pointList.get(m_pointList.size() - 1);
        Point newPoint = new Point(m_proj.fromWgs84(newPostion), pointStyle);
        m_vdsPoint.remove(oldPoint);
        m_points.remove(index);
        m_vdsPoint.add(newPoint);
        m_points.add(index, newPoint);
    }

    /**
     * Drops the current drawing and every saved polygon and clears the adjust selection. The lists
     * and data sources are used directly; nothing is done until initLayer has run.
     */
    private void clear() {
        // m_pointList is null in point mode (only the polygon setData runs initLayer) and after
        // destroyLayout. Both cases leave the method with nothing cleared.
        if (m_pointList == null) {
            return;
        }
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts_distance.clear();
        m_polygon = null;
        m_text = null;
        // The data sources are emptied outright, so saved polygons disappear from the map along
        // with their entries in polygons below.
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_vdsPolygon.clear();
        // Clearing also drops the adjust selection state. The move pad's visibility is not touched
        // here.
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        // polygons stays null until the first savePolygon, so it may be absent here.
        if (polygons != null){
            polygons.clear();
        }
    }

    private void refreashGWMultiPolygons(Map<String, GWMultiPolygon>  polygons){
        // Every caller in this class clears all three data sources first. Each saved polygon's
        // elements are therefore added exactly once per redraw.
        if (polygons != null){
            for (String key : polygons.keySet()) {
                refreashGWMultiPolgyon(polygons.get(key));
            }
        }
    }
    /**
     * Builds a saved polygon's fill and area label and adds them with its delete marker to
     * m_vdsPolygon, then builds its edges and length labels, sets them as its lines and texts, and
     * adds them to m_vdsLine. Edges join consecutive vertices, and from three vertices on a
     * closing edge joins the last vertex to the first.
     */
    private void addPolygonAndEdges(GWMultiPolygon polygon){
        // Fill and area label are rebuilt from posList on each call, so edits made to posList in
        // place show up on the next redraw.
        polygon.polygon = MapUtil.getPolygon(m_proj, polygon.getPosList(), polygonStyle);
        polygon.areaTx = getTextOverlay(polygon.getPosList());

        m_vdsPolygon.add(polygon.getPolygon());
        m_vdsPolygon.add(polygon.getAreaTx());
        // The same delete marker object is added back each time. Its position was fixed by
        // addPolygonDeleteIv when the polygon was saved.
        m_vdsPolygon.add(polygon.getDelelteMarker());

        List<Line> lines = new ArrayList<>();
        List<Text> texts = new ArrayList<>();
        List<MapPos> tempList = polygon.getPosList();
        // A single position makes no edge. Two positions make one edge.
        if ( tempList.size() >= 2) {
            // From three positions on, the bound covers every index and (i + 1) % size wraps the
            // last index to 0, which closes the ring. Example: 4 positions give edges 0-1, 1-2,
            // 2-3, 3-0. With 2 positions only 0-1 is built.
            for (int i = 0; i < tempList.size() - (tempList.size() >= 3 ? 0 : 1); i++) {
                Line line = MapUtil.getLine(m_proj, tempList.get(i), tempList.get((i + 1) % tempList.size()), lineStyle);
                Text tx = getText(tempList.get(i), tempList.get((i + 1) % tempList.size()));
                lines.add(line);
                texts.add(tx);
            }
        }
        // The old line and text lists are replaced, not cleared. Callers that remove the old
        // objects from m_vdsLine must do so before calling this.
        polygon.lines = lines;
        polygon.texts = texts;

        for (Line line : polygon.getLines()) {
            m_vdsLine.add(line);
        }
        for (Text tx : polygon.getTexts()) {
            m_vdsLine.add(tx);
        }
    }
    /**
     * Rebuilds all drawn objects of one saved polygon from its posList and adds them to the three
     * data sources. The fill, labels and edges come from addPolygonAndEdges. The vertex at
     * selectIndex keeps selectPointStyle only while this polygon is the one being adjusted.
     * Otherwise the last vertex uses lastPointStyle.
     */
    private void refreashGWMultiPolgyon(GWMultiPolygon polygon){
        // A null entry, such as a key removed while iterating, is skipped.
        if ( polygon == null){
            return;
        }
        addPolygonAndEdges(polygon);
        List<MapPos> tempList = polygon.getPosList();

        List<Point> points = new ArrayList<>();
        for (int i = 0; i < tempList.size(); i++) {
            Point point;
            // The identity comparison with polygons.get(polygonKey) limits the selected style to
            // the polygon being adjusted, even when another polygon has a vertex at the same
            // index.
            if (POINTIN == POINT_IN_POLYGONS && polygons.get(polygonKey) == polygon) {
                if (selectIndex == i){
                    point= new Point(m_proj.fromWgs84(tempList.get(i)), selectPointStyle);
                }else {
                    point = new Point(m_proj.fromWgs84(tempList.get(i)), i == tempList.size() - 1 ? lastPointStyle : pointStyle);
                }
            } else {
                point = new Point(m_proj.fromWgs84(tempList.get(i)), i == tempList.size() - 1 ? lastPointStyle : pointStyle);
            }
            points.add(point);
        }
        // points is replaced with the new list. movePoint and the adjust listener index into this
        // list by selectIndex.
        polygon.points = points;

        for (Point point : polygon.getPoints()) {
            m_vdsPoint.add(point);
        }

    }
    /* 重新绘制所有多边形 */
    private void refreshAllPolygons() {
        // Rebuilds the current drawing and then all saved polygons. The current drawing is drawn
        // only when checkPolygonLegal accepts it; otherwise only the saved polygons reappear.
        m_points.clear();

        m_points.clear();
        m_vdsLine.clear();
        m_vdsPoint.clear();
        m_vdsPolygon.clear();

        // An illegal current drawing leaves m_points, m_lines and m_texts_distance unchanged from
        // before, although their map objects were removed above.
        if (WyjzUtil.checkPolygonLegal(m_pointList)) {
            for (int i = 0; i < m_pointList.size(); i++) {
                Point point = new Point(m_proj.fromWgs84(m_pointList.get(i)), i == m_pointList.size() - 1 ? lastPointStyle : pointStyle);
                m_vdsPoint.add(point);
                m_points.add(point);
            }
            if (m_pointList.size() >= 2) {
                m_lines.clear();
                m_texts_distance.clear();
                m_vdsLine.clear();
                // Only consecutive edges are built here, with no closing edge. This differs from
                // the list layout clickMap keeps.
                for (int i = 0; i < m_pointList.size() - 1; i++) {
                    Line line = MapUtil.getLine(m_proj, m_pointList.get(i), m_pointList.get(i + 1), lineStyle);
                    m_lines.add(line);
                    Text tx = getText(m_pointList.get(i), m_pointList.get(i + 1));
                    m_texts_distance.add(tx);
                    m_vdsLine.add(line);
                    m_vdsLine.add(tx);
                }
            }
            m_vdsPolygon.clear();
            // The fill and the area-and-perimeter label need at least three vertices.
            if (m_pointList.size() >= 3) {
                m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                if (m_polygon != null) {
                    m_vdsPolygon.add(m_polygon);
                }
                addTextOverlay();
            }
        }

        refreashGWMultiPolygons(polygons);
    }

    /* 撤销上一个点 */
    private void revoke() {
        // Removes the newest vertex and its point, then takes off the last two edges and labels
        // (the closing edge and the edge into the removed vertex), and adds a new closing edge
        // when three or more vertices remain. Trace with 4 vertices: [0-1, 1-2, 2-3, 0-3] becomes
        // [0-1, 1-2], then [0-1, 1-2, 0-2].
        if (m_pointList != null && m_pointList.size() > 0) {
            m_pointList.remove(m_pointList.size() - 1);
        }
        if (m_points != null && m_points.size() > 0) {
            m_vdsPoint.remove(m_points.get(m_points.size() - 1));
            m_points.remove(m_points.size() - 1);
            // The point that is now last is redrawn in lastPointStyle.
            changeNormalPointToLast();
        }
        // The check is repeated because two edges come off. With 2 vertices the list is just
        // [0-1], so only the first removal happens and the second check finds it empty.
        if (m_lines != null && m_lines.size() > 0) {
            m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
            m_lines.remove(m_lines.size() - 1);
        }
        if (m_lines != null && m_lines.size() > 0) {
            m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
            m_lines.remove(m_lines.size() - 1);
        }
        if (m_texts_distance != null && m_texts_distance.size() > 0) {
            m_vdsLine.remove(m_texts_distance.get(m_texts_distance.size() - 1));
            m_texts_distance.remove(m_texts_distance.size() - 1);
        }
        if (m_texts_distance != null && m_texts_distance.size() > 0) {
            m_vdsLine.remove(m_texts_distance.get(m_texts_distance.size() - 1));
            m_texts_distance.remove(m_texts_distance.size() - 1);
        }
        // A closing edge exists only from three vertices on. With 2 remaining vertices, the one
        // edge 0-1 already joins them.
        if (m_pointList != null && m_pointList.size() > 2) {
            MapPos mapPos0 = m_pointList.get(0);
            MapPos mapPos1 = m_pointList.get(m_pointList.size() - 1);
            Line line = MapUtil.getLine(m_proj, mapPos0, mapPos1, lineStyle); //最后一条连接线
            Text tx = getText(mapPos0, mapPos1);	//最后一个距离文本
            m_lines.add(line);
            m_texts_distance.add(tx);
        }
        // Everything is cleared and re-added, saved polygons first, so the shapes on the map match
        // the lists exactly.
        m_vdsPolygon.clear();
        m_vdsLine.clear();
        m_vdsPoint.clear();
        refreashGWMultiPolygons(polygons);
        for (Point point : m_points) {
            m_vdsPoint.add(point);
        }
        for (Line line : m_lines) {
            m_vdsLine.add(line);
        }
        for (Text tx : m_texts_distance) {
            m_vdsLine.add(tx);
        }
        // The fill and label come back only with three or more vertices. Below that, the old fill
        // is gone because m_vdsPolygon was cleared above.
        if (m_pointList.size() >= 3) {

            m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
            if (m_polygon != null) {
                m_vdsPolygon.add(m_polygon);
            }
            addTextOverlay();
        }
    }

    /**
     * Moves the selected vertex one MOVE_LENGTH step in the given direction. The move is kept only
     * if the shape is still legal; otherwise the old position is restored and a toast is shown.
     * flag takes one of the MOVE_* constants, and any other value leaves x and y unchanged.
     */
    private void movePoint(int flag){
            // Nothing is selected until a vertex is tapped in adjust mode. The toast is posted
            // through ThreadUtil.runOnUiThread.
            if (selectIndex == -1 || selectMapPos == null || selectPoint == null) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
                    }
                });
                return;
            }
            // z is carried over unchanged. Example at latitude 30: one step north adds about
            // 8.983e-6 degrees to y, and one step east adds about 1.037e-5 degrees to x.
            double x = selectMapPos.getX();
            double y = selectMapPos.getY();
            double z = selectMapPos.getZ();
            switch (flag) {
                case MOVE_TOP: {
                    y = selectMapPos.getY() + getMoveLat(MOVE_LENGTH);
                    break;
                }
                case MOVE_BOTTOM: {
                    y = selectMapPos.getY() - getMoveLat(MOVE_LENGTH);
                    break;
                }
                case MOVE_RIGHT: {
                    x = selectMapPos.getX() + getMoveLng(selectMapPos.getY(), MOVE_LENGTH);
                    break;
                }
                case MOVE_LEFT: {
                    x = selectMapPos.getX() - getMoveLng(selectMapPos.getY(), MOVE_LENGTH);
                    break;
                }
            }

        // Current-drawing path. selectIndex indexes m_pointList and m_points.
        if(POINTIN == POINT_IN_POINTLIST){
            MapPos newMapPos = new MapPos(x, y, z);
            //替换旧坐标
            m_pointList.remove(selectIndex);
            m_pointList.add(selectIndex, newMapPos);
            if (WyjzUtil.checkPolygonLegal(m_pointList)) {
                selectMapPos = newMapPos;
                //重绘多边形
                if (m_polygon != null) {
                    // The old fill, label, edges and edge labels are removed one by one rather
                    // than clearing the sources, so the saved polygons stay on the map.
                    m_vdsPolygon.remove(m_polygon);
                }
                if (m_text != null) {
                    m_vdsPolygon.remove(m_text);
                }
                if (m_lines != null && m_lines.size() > 0) {
                    for (Line line : m_lines) {
                        m_vdsLine.remove(line);
                    }
                }
                if (m_texts_distance != null && m_texts_distance.size() > 0) {
                    for (Text tx : m_texts_distance) {
                        m_vdsLine.remove(tx);
                    }
                }

                // The selected point is replaced at the same index, so it keeps selectPointStyle
                // at its new place.
                m_vdsPoint.remove(selectPoint);
                m_points.remove(selectIndex);
                selectPoint = new Point(m_proj.fromWgs84(selectMapPos),selectPointStyle);
                m_vdsPoint.add(selectPoint);
                m_points.add(selectIndex,selectPoint);


                // Edges are rebuilt in clickMap's order, consecutive edges first and the closing
                // edge last. revoke depends on that order.
                if (m_pointList.size() >= 2) {
                    m_lines.clear();
                    m_texts_distance.clear();

                    for (int i = 0; i < m_pointList.size() - 1; i++) {
                        Line line = MapUtil.getLine(m_proj, m_pointList.get(i), m_pointList.get(i + 1), lineStyle);
                        Text tx = getText(m_pointList.get(i), m_pointList.get(i + 1));
                        m_lines.add(line);
                        m_texts_distance.add(tx);
                        m_vdsLine.add(line);
                        m_vdsLine.add(tx);
                    }
                }
                // The closing edge from vertex 0 to the last vertex exists only from three
                // vertices on, as in clickMap.
                if (m_pointList.size() >= 3) {
                    Line line = MapUtil.getLine(m_proj, m_pointList.get(0), m_pointList.get(m_pointList.size() - 1), lineStyle); //最后一条连接线
                    Text tx = getText(m_pointList.get(0), m_pointList.get(m_pointList.size() - 1));	//最后一个距离文本
                    m_lines.add(line);
                    m_texts_distance.add(tx);
                    m_vdsLine.add(line);
                    m_vdsLine.add(tx);
                }
                if (m_pointList.size() >= 3) {
                    m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                    if (m_polygon != null) {
                        m_vdsPolygon.add(m_polygon);
                    }
                    addTextOverlay();
                }

            } else {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    }
                });
                // Restores the pre-move position. The drawn objects were not touched on this path.
                m_pointList.remove(selectIndex);
                m_pointList.add(selectIndex, selectMapPos);
            }
        }else if (POINTIN == POINT_IN_POLYGONS){
            // Saved-polygon path. getPosList returns the polygon's own list, so newList edits the
            // stored shape in place.
            MapPos newMapPos = new MapPos(x, y, z);
            /*点击到面*/
            GWMultiPolygon polygon = polygons.get(polygonKey);
            if (polygon != null){
                //替换旧坐标
                List<MapPos> newList = polygon.getPosList();
                newList.remove(selectIndex);
                newList.add(selectIndex, newMapPos);

                // The check runs on the edited list. If it fails, the old position is put back
                // below and nothing is redrawn.
                if (WyjzUtil.checkPolygonLegal(newList)) {

                    //重绘多边形
                    GWMultiPolygon grayMlt = polygon;
                    // The polygon's drawn objects are removed individually. addPolygonAndEdges
                    // then rebuilds all of them except the vertex points.
                    m_vdsPolygon.remove(grayMlt.getDelelteMarker());
                    m_vdsPolygon.remove(grayMlt.getPolygon());
                    m_vdsPolygon.remove(grayMlt.getAreaTx());
                    for (Line item : grayMlt.getLines()) {
                        m_vdsLine.remove(item);
                    }
                    for (Text item : grayMlt.getTexts()) {
                        m_vdsLine.remove(item);
                    }
                    selectMapPos = newMapPos;
                    // posListX, posListY and wktPolygon are kept in step with posList, so
                    // clickMap's point-in-polygon and intersection tests use the moved vertex.
                    grayMlt.posListX.set(selectIndex, newMapPos.getX());
                    grayMlt.posListY.set(selectIndex, newMapPos.getY());
                    grayMlt.wktPolygon = getWktPolygonByPos(newList);
                    // Only the selected point is swapped. The polygon's other points stay in
                    // m_vdsPoint as they were.
                    m_vdsPoint.remove(selectPoint);
                    grayMlt.getPoints().remove(selectIndex);
                    selectPoint = new Point(m_proj.fromWgs84(selectMapPos), selectPointStyle);
                    m_vdsPoint.add(selectPoint);
                    grayMlt.getPoints().add(selectIndex, selectPoint);


                    // Adds back the fill, area label and edges built from the updated posList,
                    // together with the same delete marker object.
                    addPolygonAndEdges(grayMlt);
                }else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                        }
                    });
                    // Restores the old position in the stored list. The cached x, y and JTS copies
                    // were never changed on this path.
                    newList.remove(selectIndex);
                    newList.add(selectIndex, selectMapPos);
                }
            }
        }
    }


	/* 添加面积和周长文字标注 */
    private void addTextOverlay() {
        // The label sits at the plain average of the vertices, not the area centroid. The
        // perimeter adds each consecutive distance and then the closing distance from the first
        // vertex to the last. Example: a square with 100 m sides gives 300 + 100 = 400.
        double centerLat = 0;
        double centerLon = 0;
        double lenth = 0,distance;
        MapPos old = null,next = null;
        // old ends up as the first vertex and next as the last, which gives the closing edge after
        // the loop.
        for (MapPos point : m_pointList) {
            centerLon += point.getX();
            centerLat += point.getY();
            //计算周长
            if (next != null){
                distance = Spatialcalculate.toMetersMapPos(next, point);
                lenth +=distance;
            }
            // Set only once, so old keeps the first vertex.
            if (old == null){
                old = point;
            }
            next = point;

        }
        // With one vertex, old and next are the same position, so the added closing distance is
        // zero.
        if (old != null && next != null){
            distance = Spatialcalculate.toMetersMapPos(old, next);
            lenth +=distance;
        }

        // "##0.00" prints two decimals with at least one integer digit. Example: 0.5 becomes 0.50
        // and 1234.567 becomes 1234.57.
        NumberFormat numberFormat = new DecimalFormat("##0.00");
        String area = "面积：" + numberFormat.format(Spatialcalculate.toAreaMapPos(m_pointList)) + "平方米";
        String length = "周长：" + numberFormat.format(lenth) + "米";
        String tx_area = area + "，" + length;
        // The average is taken in WGS84 degrees and then projected for display.
        MapPos textPos = m_proj.fromWgs84(new MapPos(centerLon / m_pointList.size(), centerLat / m_pointList.size()));
        m_text = new Text(textPos, textStyle, tx_area);
        m_vdsPolygon.add(m_text);
    }

    /* 获取两点间距离文本 */
    private Text getText(MapPos mp1, MapPos mp2) {
        // A new green text style is built for every label. The colour and the sizes scaled by
        // DensityUtil match across all edge labels.
        TextStyleBuilder tx_builder = new TextStyleBuilder();
        tx_builder.setFontSize(DensityUtil.dip2px(mContext, 5));
        tx_builder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.02f));
        tx_builder.setStrokeColor(new com.garralin.mobile.graphics.Color(0xFF24FF00));
        tx_builder.setColor(new com.garralin.mobile.graphics.Color(0xFF24FF00));
        tx_builder.setHideIfOverlapped(false);
        TextStyle builder_style = tx_builder.buildStyle();

        NumberFormat numberFormat = new DecimalFormat("##0.00");
        String str;
        // The distance is measured between the two WGS84 positions turned into GeoPoints.
        float meters = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(mp1),
                PubDef.MapPos84ToGeoPoint(mp2));
        // Above 1000 m the value is shown in kilometres with two decimals. Example: 1534.2 m shows
        // as 1.53 with the kilometre unit, and 850 m as 850.00 with the metre unit.
        if (meters > 1000) {
            str = numberFormat.format(meters / 1000) + "千米";
        } else {
            str = numberFormat.format(meters) + "米";
        }

        // The label goes at the midpoint of the longitudes and latitudes, then is projected.
        double lon = (mp1.getX() + mp2.getX()) / 2;
        double lat = (mp1.getY() + mp2.getY()) / 2;
        MapPos pos = new MapPos(lon, lat);
        MapPos textPos = m_proj.fromWgs84(pos);
        return new Text(textPos, builder_style, str);
    }

    /**
     * Area-only label for a saved polygon, placed at the vertex average. mlist must not be empty,
     * because the average divides by its size.
     */
    private Text getTextOverlay(List<MapPos> mlist) {
        double centerLat = 0;
        double centerLon = 0;
        for (MapPos item : mlist) {
            centerLon += item.getX();
            centerLat += item.getY();
        }
        NumberFormat numberFormat = new DecimalFormat("##0.00"); // 格式化设置
        // Same two-decimal square-metre text as addTextOverlay, but with no perimeter.
        String area = numberFormat.format(Spatialcalculate.toAreaMapPos(mlist)) + "平方米";
        MapPos textPos = m_proj.fromWgs84(new MapPos(centerLon / mlist.size(), centerLat / mlist.size()));
        return new Text(textPos, textStyle, area);
    }

    /**
     * Builds the delete marker at the average of m_pointList, so savePolygon must call it before
     * it clears that list.
     */
    private Marker addPolygonDeleteIv() {
        double centerLat = 0;
        double centerLon = 0;
        // Positions are summed in WGS84 degrees. An empty list would divide by zero below.
        for (MapPos item : m_pointList) {
            centerLon += item.getX();
            centerLat += item.getY();
        }
        MarkerStyleBuilder markerBuilder = new MarkerStyleBuilder();
        // The marker bitmap comes from a drawable resource. Size 20 scales with screen DPI.
        markerBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        markerBuilder.setScaleWithDPI(true);
        markerBuilder.setSize(20);
        // 创建一个中心点的覆盖物
        MapPos mapPos = m_proj.fromWgs84(new MapPos(centerLon / m_pointList.size(),
                (centerLat + 1e-06) / m_pointList.size()));

        // Because 1e-06 is added before dividing, the marker sits 1e-06 divided by the vertex
        // count north of the average. Example: 4 vertices give 2.5e-07 degrees.
        MarkerStyle markerStyle = markerBuilder.buildStyle();
        return new Marker(mapPos, markerStyle);
    }

    /* 定位并以当前位置描点 */
    private void locateManage() {
        // Takes a fix through LocUtil and adds it as a vertex through clickMap, then centres the
        // map on it.
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        if (myLocationOverlay == null) {
            return;
        }
        // LocUtil.locate writes its outcome into locateResult. Result 3 means no fix and 1 means
        // the fix is not recent. Any other value goes on to use the overlay's location.
        AtomicInteger locateResult = new AtomicInteger();
        LocUtil.locate(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60000L,
                mApp.getGaodedLocationTime(), 200, locateResult);
        if (locateResult.get() == 3) {
            ToastUtil.showMsg(mContext, "暂未定位到您的位置");
        } else if (locateResult.get() == 1) {
            ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
        } else {
            GeoPoint myLocGeoPoint = myLocationOverlay.getMyLocation();
            if (myLocGeoPoint != null && myLocGeoPoint.getLatitudeE6() != 0 && myLocGeoPoint.getLongitudeE6() != 0) {
                // When the app works in GCJ-02, the fix is converted before it is compared or
                // stored, so all vertices share one coordinate system.
                if (mApp.is_gcj02) {
                    myLocGeoPoint = GCJ02Util.gps84ToGcj02Geo(myLocGeoPoint);
                }
                // 与上一个点距离过近时不再描点
                if (m_pointList.size() != 0 && !(Spatialcalculate.toMetersMapPos(m_pointList.get(m_pointList.size() - 1),
                        PubDef.GeoPointToMapPos84(myLocGeoPoint)) > 0.2)) {
                    // A fix within 0.2 m of the previous vertex is not added, so repeated taps at
                    // one spot do not stack duplicate vertices.
                    return;
                }
                // Passing through clickMap applies the saved-polygon and legality checks to the
                // fix as well.
                clickMap(PubDef.GeoPointToMapPos84(myLocGeoPoint));
                mMapView.setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(myLocGeoPoint)), 0.5f);
            }
        }
    }

    /* 将当前勾绘的多边形存入多边形集合 */
    private void savePolygon() {
        // Moves the current drawing into polygons under a new UUID and starts an empty drawing.
        // Only x and y are copied, so posList does not share MapPos objects with m_pointList. It
        // needs at least three vertices, because GWMultiPolygon builds a JTS ring from them.
        List<MapPos> posList = new ArrayList<>();
        for (MapPos item : m_pointList) {
            posList.add(new MapPos(item.getX(), item.getY()));
        }
        Polygon polygon = MapUtil.getPolygon(m_proj, posList, polygonStyle);
        // polygons is a Hashtable, so iterating its keys does not follow save order.
        // newAddCloudAnalyse's choice of "first" polygon depends on this.
        if (polygons == null) {
            polygons = new Hashtable<>();
        }
        // These are new lists holding the same drawn objects. Clearing m_lines, m_texts_distance
        // and m_points below does not empty them.
        List<Line> lines = new ArrayList<>();
        for (Line item : m_lines) {
            lines.add(item);
        }
        List<Text> texts = new ArrayList<>();
        for (Text item : m_texts_distance) {
            texts.add(item);
        }
        List<Point> points = new ArrayList<>();
        for (Point item : m_points) {
            points.add(item);
        }
        Text areaTx = getTextOverlay(posList);
        // The UUID is both the map key and the delete marker's "ID" metadata. PolygonClickListener
        // reads that metadata to find the entry to remove.
        String uuid = UUID.randomUUID().toString();
        Marker deleteMarker = addPolygonDeleteIv();
        deleteMarker.setMetaDataElement("ID", new Variant(uuid));
        polygons.put(uuid, new GWMultiPolygon(uuid, polygon, lines, texts, points, areaTx, posList, deleteMarker));
        // All three sources are emptied and every saved polygon is redrawn. The new polygon's
        // points are rebuilt there, replacing the copied list.
        m_vdsPolygon.clear();
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts_distance.clear();
        refreashGWMultiPolygons(polygons);
    }

    private void showAnalysePopuoWindow(View parent) {
        // Only the first service whose tag equals the village land-site analysis tag is kept. The
        // loop stops at that match, so one record at most is submitted.
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getAnalyseNodeList());
        if (!CollectionUtil.isEmpty(cloudServices)){
            List<CloudService> chooseIndexs = new ArrayList<>();
            for (int i=0; i<cloudServices.size();i++){
                CloudService cloudService = cloudServices.get(i);
                if ("乡村用地选址分析".equals(cloudService.tag)){
                    chooseIndexs.add(cloudService);
                    break;
                }
            }
            if (!CollectionUtil.isEmpty(chooseIndexs)){
                newAddCloudAnalyse(chooseIndexs);
            }else {
                ToastUtil.showMsg(mContext,mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            }
        }else {
            ToastUtil.showMsg(mContext,mContext.getResources().getString(R.string.no_cloud_query_item_tips));
        }
    }

    /**
     * Submits a polygon query, the current drawing merged with any saved polygons into one
     * MultiPolygon, or a point query as a circle, for each given service. All services share one
     * request id, number and time. The server calls run on a worker thread, and the UI thread
     * writes the records, confirms, and leaves the screen.
     */
    private void newAddCloudAnalyse(List<CloudService> cloudServices) {
        List<MapPos> posList = new ArrayList<>();

        float area;
        float mj;
        String wkt = "";
        int type;
        GeoPoint center = null;

        MapPos curPos = null;

        if (mType == 2) { // 多边形
            // posList is m_pointList itself, not a copy.
            posList = m_pointList;
            // An empty current drawing is accepted only when saved polygons exist. They alone then
            // make up the query shape.
            if (posList.size() == 0){
                //判断多边形集合是否为空
                if (polygons == null || polygons.size() == 0){
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
            }else {
                if (posList.size() < 3) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
                if (!WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    return;
                }
            }

            type = 2;
        } else if (mType == 1) { // 点
            type = 1;
            // The focus position is read here only for the log line. mIsSendLocatePoint chooses
            // between the location fix and the map focus below.
            if (!mIsSendLocatePoint){
                int[] location1 = new int[2];
                pointView.getLocationOnScreen(location1);
                curPos = mMapView.getFocusPos();
                LogUtils.i("point", curPos.getX() + "" + curPos.getY());
            }

            GeoPoint point0 = null;
            GeoPoint point1 = null;
            if (mIsSendLocatePoint){
                point0 = myLocationOverlay.getMyLocation();
            }else {
                point0 = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mMapView.getFocusPos()));
            }
            center = point0;
            // The circle is built only when Common.IS_WGS84 is false. getDistOnMap turns 200 into
            // a distance m in map units at point0, and the in-code note calls it a 200 m radius.
            if (!Common.IS_WGS84) {
                float m = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(m_proj, point0, 200);
                //以地图目前中心点生成200米半径多边形传入后台
                MapPos cenPos = null;
                if (mIsSendLocatePoint){
                    cenPos = m_proj.fromWgs84(PubDef.GeoPointToMapPos84(point0));
                }else {
                    cenPos = mMapView.getFocusPos();
                }
                // Angles k·π/20 are used for k from 1 while the running sum stays at or below 2π,
                // which gives up to 40 vertices. Each is offset by m·sin on x and m·cos on y, so
                // the first sits just east of due north and the ring runs clockwise.
                for (double degree = Math.PI / 20; degree <= 2 * Math.PI; degree += Math.PI / 20) {
                    double dx = cenPos.getX() + m * Math.sin(degree);
                    double dy = cenPos.getY() + m * Math.cos(degree);
                    MapPos mp = new MapPos(dx, dy);
                    point1 = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mp));

                    posList.add(PubDef.GeoPointToMapPos84(point1));
                }
            }

        } else {
            type = 2;
        }

        // 面积
        GeometryFactory fac = new GeometryFactory();
        // There are three shapes: the current drawing alone, the drawing plus all saved polygons,
        // or saved polygons only. area always comes from one polygon and feeds the radius. mj
        // comes from the whole shape.
        if ( posList.size() != 0){
            com.vividsolutions.jts.geom.Polygon temp = getWktPolygonByPos(posList);
            area = Spatialcalculate.toAreaMapPos(posList);
            if ( polygons == null || polygons.size() == 0) {
                // mj is the area divided by 666.66. Example: 2000 m² gives 3.0.
                mj = (float) (area / 666.66);
                wkt = temp.toString();
            }else{
                // The array has one slot more than the saved polygons. The current drawing fills
                // the last slot, and area stays the current drawing's alone.
                com.vividsolutions.jts.geom.Polygon polList[] = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                int j = 0;
                for (String key : polygons.keySet()){
                    List<MapPos> tempList = new ArrayList<>();
                    tempList = polygons.get(key).getPosList();
                    com.vividsolutions.jts.geom.Polygon temp2 = getWktPolygonByPos(tempList);
                    polList[j] = temp2;
                    j++;
                }
                polList[polList.length - 1] = temp;
                com.vividsolutions.jts.geom.Geometry geometry = fac.createMultiPolygon(polList);
                mj = (float) (MapUtil.getArea(geometry) / 666.66);
                wkt = geometry.toString();
            }
        }else {
            // No current drawing. With exactly one saved polygon, area and mj both come from it.
            if ( polygons.size() == 1){
                area = 0;
                mj = 0;
                for(String key : polygons.keySet()){
                    com.vividsolutions.jts.geom.Polygon temp = getWktPolygonByPos(polygons.get(key).getPosList());
                    area = Spatialcalculate.toAreaMapPos(polygons.get(key).getPosList());
                    mj = (float) (MapUtil.getArea(temp) / 666.66);
                    wkt = temp.toString();
                }
            }else {
                // Several saved polygons: mj covers the whole MultiPolygon, but area is taken from
                // whichever key the Hashtable yields first.
                com.vividsolutions.jts.geom.Polygon polList[] = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                int j = 0;
                area = 0;
                for (String key : polygons.keySet()){
                    List<MapPos> tempList = new ArrayList<>();
                    tempList = polygons.get(key).getPosList();
                    com.vividsolutions.jts.geom.Polygon temp = getWktPolygonByPos(tempList);
                    if ( j == 0){
                        area = Spatialcalculate.toAreaMapPos(tempList);
                    }
                    polList[j] = temp;
                    j++;
                }
                com.vividsolutions.jts.geom.Geometry geometry = fac.createMultiPolygon(polList);
                mj = (float) (MapUtil.getArea(geometry) / 666.66);
                wkt = geometry.toString();
            }

        }

        // 中心坐标的显示
        if (posList.size() != 0){
            // The centre is the GeoBound centre of the current drawing or circle. Otherwise it is
            // the centre of the first saved polygon the Hashtable yields.
            GeoBound bound = new GeoBound(posList);
            center = bound.mGeoCenter;
        }else {

            for (String key : polygons.keySet()) {
                GWMultiPolygon gwMultiPolygon = polygons.get(key);
                GeoBound bound = new GeoBound(gwMultiPolygon.getPosList());
                center = bound.mGeoCenter;
                break;
            }
        }

        // The WKT is parsed back and written as WKB for the shape field. If parsing fails, shape
        // stays an empty byte array.
        WKTReader reader = new WKTReader();
        byte[] shape = new byte[0];
        try {
            com.vividsolutions.jts.geom.Geometry geom = reader.read(wkt);
            WKBWriter writer = new WKBWriter();
            shape = writer.write(geom);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // One request id, one number and one time stamp are shared by every service in this
        // submission. Each service gets its own UUID below.
        String reid = UUID.randomUUID().toString(); // reid
        String bh = "" + getNewAnalyseBh(); // 编号
        String time = Constant.SDF_REQUESTTIME_DB.format(new Date()); // 时间
        for (CloudService cs : cloudServices) {

            cs.id = UUID.randomUUID().toString();
            cs.requestId = reid;
            cs.bh = bh;
            // Tablets get a 530 by 426 picture size. Other devices keep the values the
            // CloudService already has.
            if (PhoneUtil.isPad(mContext)) {
                cs.picWidth = 530;
                cs.picHeight = 426;
            }

            cs.type = type; //判断 点还是多边形

            cs.isCoorTrans = 0; // 点 与多边形 坐标系

            cs.wkt = wkt;
            cs.shape = shape;
            cs.mj = mj;
            // The radius is that of a circle with the same area: sqrt(area / π). Example: 31415.93
            // m² gives about 100.
            cs.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(area)) / Math.PI);
            // E6 integers go back to decimal degrees. Example: 39900000 becomes 39.9.
            cs.centerLat = center.getLatitudeE6() * 1d / 1e6;
            cs.centerLon = center.getLongitudeE6() * 1d / 1e6;
            cs.requestTime = time;
            cs.typeMark = 1;

        }

        // 查询中
        if (mProgressDialog == null) {
            // The dialog is created once, and the same spinner is shown again on later
            // submissions.
            mProgressDialog = new ProgressDialog(mContext);
            //设置进度条风格，风格为圆形，旋转的
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();
        // Reset here. The basic and advanced flows add their own estimates to it.
        mNeedQueryTime = 0;
        // Services are sent one at a time. The first failure stops the loop, and nothing is
        // written to the database on that path.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            public void run() {
                    boolean isSuccess = true;

                    for (CloudService cs : cloudServices) {
                        // Each service is serialised after all its fields are set above.
                        String json = CloudUtil.changeNotArrayDateToJson(cs);

                        // 调用 查询的方式
                        m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cs.id,
                                cs.nodeId, cs.requestId, cs.tag,
                                cs.typeMark, cs.bh, json,
                                cs.centerLon, cs.centerLat,
                                CloudMod.valueOf(cs.mod), strCloudAreaCode, strLocationName, returnId, strErr);
                        // 返回失败，暂停查询
                        if (!m_bResult) {
                            // Services after the failed one are not sent. The UI thread dismisses
                            // the spinner and shows strErr.
                            isSuccess = false;
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    ToastUtil.showMsg(mContext,
                                            "新增查询请求失败：" + String.valueOf(strErr), 4000L);
                                }
                            });
                            break;
                        }
                        // 这里重新获取返回来的编号
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        // strCloudAreaCode and strLocationName hold what this call wrote, so each
                        // service takes its own region.
                        if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(),
                                countyInfo, strErr)){
                            cs.regionName = countyInfo.name;
                        }

                        cs.regionCode = strCloudAreaCode.toString();
                        cs.locationName = strLocationName.toString();
                        // 处理重复 id
                        if ( CloudDbManager.getInstance(mContext).isExistCloudId(cs.id,strErr)){
                            // A local row with the client-side id is deleted before the id is
                            // replaced by the server's id from returnId.
                            CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cs.id, strErr);
                        }

                        cs.id = returnId.toString();

                    }
                if (isSuccess) {
                    // Every service is stored with state 0 on the UI thread. Each addNewCloudToDb
                    // result is ignored here.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            for (CloudService cs : cloudServices) {
                                cs.state = 0;
                                CloudDbManager.getInstance(mContext).addNewCloudToDb(cs, strErr);
                            }

                            mProgressDialog.dismiss();

                            // The extra argument 1 picks a SuccessDialog variant. A timer
                            // dismisses the dialog after 3500 ms, as in mHandler.
                            final SuccessDialog dialog = new SuccessDialog(mContext, String.valueOf(15), 1);
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            Observable.timer(3500L, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long o) throws Exception {
                                            dialog.dismiss();
                                        }
                                    });
                            mContext.sendBroadcast(new Intent("basic.cloud.add"));
                            backBtnClick();
                        }
                    });
                }
            }
        });
    }

    /*高级产品请求*/
    private void newAddAdvCloudInfo(CloudService cloudService){

        // Builds a follow-up record linked to the basic one through parentId and fetches four
        // temporal lists, each only if the previous fetch succeeded. When all succeed it sends the
        // advanced request. In every outcome it posts REQUEST_ADV_CLOUD_NEW so mHandler can finish
        // the flow.
        final CloudService copyCloudService = new CloudService();
        // Tablets get the same picture size as the basic record.
        if (PhoneUtil.isPad(mContext)) {
            copyCloudService.picWidth = 530;
            copyCloudService.picHeight = 426;
        }

        copyCloudService.isCoorTrans = cloudService.isCoorTrans;
        copyCloudService.id = UUID.randomUUID().toString();
        // parentId ties this record to the basic record already saved by mHandler.
        copyCloudService.parentId = cloudService.id;

        copyCloudService.type = cloudService.type;
        copyCloudService.mj = cloudService.mj;
        copyCloudService.radius = cloudService.radius;
        copyCloudService.shape = cloudService.shape;
        copyCloudService.wkt = cloudService.wkt;
        copyCloudService.centerLat = cloudService.centerLat;
        copyCloudService.centerLon = cloudService.centerLon;
        copyCloudService.regionCode = cloudService.regionCode;
        copyCloudService.regionName = cloudService.regionName;
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                /*遥感影像分析*/
                List<AnalyzeTypeTemporal> xanalyzeTypeTemporalX = new ArrayList<>();
                /*地类分析*/
                List<AnalyzeTypeTemporal> dleixingfenxiTemporalX = new ArrayList<>();
                /*基本农田分析*/
                List<AnalyzeTypeTemporal> jibennetian1TemporalX = new ArrayList<>();
                /*规划分析*/
                List<AnalyzeTypeTemporal> guihuafenxiTemporalX = new ArrayList<>();

                // Each later fetch runs only when m_bResult is still true, so one failure skips
                // the rest and the request. m_bResult then carries that failure to mHandler.
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析", xanalyzeTypeTemporalX, strErr);
                /*遥感影像分析*/
                if (m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析", dleixingfenxiTemporalX, strErr);
                    /*地类分析*/
                    if (m_bResult) {
                        m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析", jibennetian1TemporalX, strErr);
                        /*基本农田分析*/
                        if (m_bResult) {
                            m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析", guihuafenxiTemporalX, strErr);
                            /*规划分析*/
                            if (m_bResult) {
                                /*1.只传默认选中的服务*/
                                StringBuilder analyzeTypes_choose = new StringBuilder();
                                StringBuilder typeBack = new StringBuilder();
                                StringBuilder typeName = new StringBuilder();

                                // A fixed list of four analysis names joined by the enumeration
                                // comma.
                                analyzeTypes_choose.append("审批备案分析");
                                analyzeTypes_choose.append("、");
                                analyzeTypes_choose.append("耕地等别分析");
                                analyzeTypes_choose.append("、");
                                analyzeTypes_choose.append("自然保护区分析");
                                analyzeTypes_choose.append("、");
                                analyzeTypes_choose.append("遥感影像分析");

                                // Four of getQueryTime(2) cover the four fixed analyses.
                                mNeedQueryTime = mNeedQueryTime + CloudUtil.getQueryTime(2) * 4;
                                String typeBackXiang = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析",
                                        xanalyzeTypeTemporalX);
                                String typeNameXiang = CloudUtil.getAnalyzeTypeTemporalStr("地类分析",
                                        dleixingfenxiTemporalX);
                                String typeNameJiBen = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析",
                                        jibennetian1TemporalX);
                                String typeNameGui = CloudUtil.getAnalyzeTypeTemporalStr("规划分析",
                                        guihuafenxiTemporalX);
                                // typeName joins the non-empty temporal strings in the order
                                // land-type, remote-sensing, basic-farmland, planning, each
                                // followed by the separator.
                                if (!TextUtils.isEmpty(typeNameXiang)) {
                                    typeName.append(typeNameXiang);
                                    typeName.append("、");
                                }
                                if (!TextUtils.isEmpty(typeBackXiang)) {
                                    typeName.append(typeBackXiang);
                                    typeName.append("、");
                                }
                                if (!TextUtils.isEmpty(typeNameJiBen)) {
                                    typeName.append(typeNameJiBen);
                                    typeName.append("、");
                                }
                                if (!TextUtils.isEmpty(typeNameGui)) {
                                    typeName.append(typeNameGui);
                                    typeName.append("、");
                                }
                                // The separator is one character, so deleting the last character
                                // drops the trailing one. Example: "a、b、" becomes "a、b".
                                if (typeName.length() > 0) {
                                    typeName.deleteCharAt(typeName.length() - 1);
                                }

                                // Each temporal entry adds one getQueryTime(3). Example: lists of
                                // 2, 1, 0 and 3 entries add six of them.
                                mNeedQueryTime = mNeedQueryTime + (xanalyzeTypeTemporalX.size() +
                                        dleixingfenxiTemporalX.size() + jibennetian1TemporalX.size()
                                        + guihuafenxiTemporalX.size()) * CloudUtil.getQueryTime(3);

                                // A fixed three-part value separated by "|".
                                typeBack.append(String.format(Locale.getDefault(), "%s|%s|%s",
                                        "基本农田保护", "基本农田分析",
                                        "地类分析"));
                                mNeedQueryTime = mNeedQueryTime + CloudUtil.getQueryTime(4);
                                copyCloudService.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext,
                                        null, analyzeTypes_choose.toString(), typeName.toString(), typeBack.toString());

                                StringBuilder analyzeType_exchange = new StringBuilder();
                                copyCloudService.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null,
                                        analyzeTypes_choose.toString(), typeName.toString(), typeBack.toString(),
                                        analyzeType_exchange);

                                copyCloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                                copyCloudService.mod = CloudMod.Normal.getValue();

                                String json = CloudUtil.changeNotArrayDateToJson(copyCloudService);


                                // This overload takes parentId and a true flag. Fresh
                                // StringBuffers receive the area code and location outputs, so the
                                // shared buffers keep the basic request's values.
                                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(copyCloudService.id,
                                        copyCloudService.bh, json, copyCloudService.centerLon, copyCloudService.centerLat,
                                        copyCloudService.parentId, CloudMod.valueOf(copyCloudService.mod), true, new StringBuffer(),
                                        new StringBuffer(), strErr);
                            }
                        }
                    }
                }
                // 通知主线程处理请求结果
                Message msg = new Message();
                // Posted whatever the outcome. mHandler reads m_bResult to decide whether to store
                // the record.
                msg.what = REQUEST_ADV_CLOUD_NEW;
                msg.obj = copyCloudService;
                mHandler.sendMessage(msg);

            }
        });
    }

    /*创建基本产品*/
    private void newAddBasicCloudInfo() {
        // Submits a single basic query. For a polygon it uses the current drawing; for a point, a
        // circle around the map focus. The server call runs on a new thread, and mHandler receives
        // the CloudService in a REQUEST_BASIC_CLOUD_NEW message.
        final CloudService cloudService = new CloudService(); // 基本
        if (PhoneUtil.isPad(mContext)) {
            cloudService.picWidth = 530;
            cloudService.picHeight = 426;
        }
        // isCoorTrans is set to 0 before the point branch reads it.
        cloudService.isCoorTrans = 0;
        List<MapPos> posList = new ArrayList<>();
        float area;
        String wkt = "";

        MapPos curPos = null;

        // Polygon queries need at least three vertices that pass the complete-polygon check. Saved
        // polygons play no part here.
        if (mType == 2) { // 多边形
            posList = m_pointList;
            if (posList.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            }
            if (!WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                return;
            }

            cloudService.type = 2;
        } else if (mType == 1) { // 点
            cloudService.type = 1;

            int[] location1 = new int[2];
            // 获得位置（该控件的左上角相对整个屏幕的位置）
            pointView.getLocationOnScreen(location1);

            curPos = mMapView.getFocusPos();
            LogUtils.i("point", curPos.getX() + "" + curPos.getY());

            // The query centre is the map focus in WGS84, not the location fix.
            GeoPoint point1 = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mMapView.getFocusPos()));
            LogUtils.i("point", point1.getLongitudeE6() / 1E6 + "" + point1.getLatitudeE6() / 1E6);

            // The circle is built only when Common.IS_WGS84 is false. With it true, posList stays
            // empty and the method returns after the area step.
            if (!Common.IS_WGS84) {
                float m = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(m_proj, point1, 200);
                MapPos focusPos = mMapView.getFocusPos();
                if (cloudService.isCoorTrans == 1) {
                    // 按经纬度偏移生成200米半径多边形
                    MapPos edgePos = new MapPos(focusPos.getX() + m, focusPos.getY());
                    GeoPoint edgePoint = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(edgePos));
                    double radiusE6 = Math.sqrt(Math.pow(edgePoint.getLongitudeE6() - point1.getLongitudeE6(), 2)
                            + Math.pow(edgePoint.getLatitudeE6() - point1.getLatitudeE6(), 2));
                    for (double degree = Math.PI / 20; degree <= 2 * Math.PI; degree += Math.PI / 20) {
                        posList.add(PubDef.GeoPointToMapPos84(new GeoPoint(
                                (int) (point1.getLatitudeE6() + Math.sin(degree) * radiusE6),
                                (int) (point1.getLongitudeE6() + Math.cos(degree) * radiusE6))));
                    }
                } else {
                    //以地图目前中心点生成200米半径多边形传入后台
                    for (double degree = Math.PI / 20; degree <= 2 * Math.PI; degree += Math.PI / 20) {
                        // Same ring as in newAddCloudAnalyse: up to 40 vertices at angle steps of
                        // π/20, offset by m·sin on x and m·cos on y from the focus in map units,
                        // then converted to WGS84.
                        double dx = focusPos.getX() + m * Math.sin(degree);
                        double dy = focusPos.getY() + m * Math.cos(degree);
                        MapPos mp = new MapPos(dx, dy);

                        GeoPoint point2 = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mp));

                        posList.add(PubDef.GeoPointToMapPos84(point2));
                    }
                }
            }
        }
        // 面积
        area = Spatialcalculate.toAreaMapPos(posList);
        // mj is the area divided by 666.66, and the radius is sqrt(area / π). Both are computed
        // before the empty check below.
        cloudService.mj = (float) (area / 666.66);
        cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(area)) / Math.PI);
        // With no positions the method returns here. The spinner has not been shown yet and
        // nothing is sent.
        if (posList.size() == 0)
            return;
        // One extra slot holds the closing coordinate that JTS needs for a ring.
        Coordinate newCoords1[] = new Coordinate[posList.size() + 1];
        for (int m = 0; m < posList.size(); m++) {
            Coordinate cr = new Coordinate(
                    posList.get(m).getX(),
                    posList.get(m).getY());
            newCoords1[m] = cr;
        }
        // 首点补到末尾闭合
        newCoords1[posList.size()] = newCoords1[0];


        //创建等待判断的多边形
        GeometryFactory fac = new GeometryFactory();
        LinearRing linear1 = fac.createLinearRing(newCoords1);
        com.vividsolutions.jts.geom.Polygon temp = fac.createPolygon(linear1, null);
        // toText gives the WKT form, which is read back below to produce the WKB shape.
        wkt = temp.toText();
        // 中心坐标的显示
        GeoBound bound = new GeoBound(posList);
        // The GeoBound centre becomes the record's centre latitude and longitude.
        GeoPoint center = bound.mGeoCenter;
        Spatialcalculate.toMeters(new GeoPoint(bound.getTop(), bound.getLeft()),
                new GeoPoint(bound.getTop(), bound.getRight()));
        Spatialcalculate.toMeters(new GeoPoint(bound.getTop(), bound.getLeft()),
                new GeoPoint(bound.getBottom(), bound.getLeft()));

        WKTReader reader = new WKTReader();
        try {
            com.vividsolutions.jts.geom.Geometry geom = reader.read(wkt);
            WKBWriter writer = new WKBWriter();
            cloudService.shape = writer.write(geom);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        cloudService.centerLat = center.getLatitudeE6() * 1d / 1e6;
        cloudService.centerLon = center.getLongitudeE6() * 1d / 1e6;

        // The number is one more than the last basic number stored in the database.
        cloudService.bh = "" + getNewCloudBh();
        cloudService.id = UUID.randomUUID().toString();

        // 此数据用于存储所勾选的分析内容，为空时传入默认分析内容
        String analyzeTypes_choose = mApp.getAnalyzeTypes();
        // When no analysis types are stored, the four default types are saved back to mApp and
        // used for this request.
        if (TextUtils.isEmpty(analyzeTypes_choose)) {
            /*默认分析内容*/
            mApp.setAnalyzeTypes("地类分析、权属分析、基本农田分析、规划分析");
            analyzeTypes_choose = "地类分析、权属分析、基本农田分析、规划分析";
        }
        cloudService.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext, analyzeTypes_choose,
                null, null, null);
        cloudService.analyzeType_exchange = analyzeTypes_choose;
        cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        cloudService.mod = CloudMod.Normal.getValue();

        // The JSON is built only after every field is set, because it is a snapshot sent to the
        // server.
        final String finalJson = CloudUtil.changeNotArrayDateToJson(cloudService);

        // 查询中
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            //设置进度条风格，风格为圆形，旋转的
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();
        mNeedQueryTime = 0;
        // The result crosses to mHandler's thread as a message. The shared StringBuffers carry the
        // area code and location back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id,
                        cloudService.bh, finalJson, cloudService.centerLon, cloudService.centerLat, cloudService.id,
                        CloudMod.valueOf(cloudService.mod), false, strCloudAreaCode,
                        strLocationName, strErr);
                Message msg = new Message();
                msg.what = REQUEST_BASIC_CLOUD_NEW;
                msg.obj = cloudService;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    private int getNewAnalyseBh() {
        // One more than the last stored analysis number. Errors go to strErr, and the lookup's
        // result is used as returned.
        return CloudDbManager.getInstance(mContext).getLastAnalyseBh(strErr) + 1;
    }

    private int getNewCloudBh() {
        // One more than the last stored basic query number.
        return CloudDbManager.getInstance(mContext).getLastCloudBh(strErr) + 1;
    }

    @Override
    public void showLayout() {
        // addLayout inflates the layout on first show, then the main map's other controls are
        // hidden for this screen.
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, true, false, false, false);
        ((MainActivity) mContext).hideLocBtn();
        ((MainActivity) mContext).hideSobotBtn();
        /*先隐藏帮助图标*/
        ((MainActivity) mContext).showMapHelpDoc(View.GONE);
        /*隐藏地图界面测量按钮*/
        ((MainActivity) mContext).setMeasureVisible(View.GONE);
        /*隐藏地图界面精准定位*/
        ((MainActivity) mContext).setMapPreciseLocation(View.GONE);


    }

    private void initGeometryStyle() {
        // Normal vertices are red dots of size 10. The tail is a green dot of size 10. A selected
        // vertex uses a bitmap of size 30. Edges are blue, 2 wide. Fills are translucent blue.
        // Area labels are red.
        PointStyleBuilder builder = new PointStyleBuilder();
        builder.setColor(new Color(0xFFBD2828));
        builder.setSize(10);
        pointStyle = builder.buildStyle();

        PointStyleBuilder builder2 = new PointStyleBuilder();
        builder2.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        builder2.setSize(30);
        selectPointStyle = builder2.buildStyle();

        PointStyleBuilder builder1 = new PointStyleBuilder();
        builder1.setColor(new Color(0xFF1AFA29));
        builder1.setSize(10);
        lastPointStyle = builder1.buildStyle();

        LineStyleBuilder lb = new LineStyleBuilder();
        lb.setWidth(2);
        lb.setColor(new Color(0xFF0000FF));
        lineStyle = lb.buildStyle();

        PolygonStyleBuilder builder4 = new PolygonStyleBuilder();
        builder4.setColor(new Color(0x660066CC));
        polygonStyle = builder4.buildStyle();

        TextStyleBuilder builder3 = new TextStyleBuilder();
        builder3.setFontSize(DensityUtil.dip2px(mContext, 6));
        builder3.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        builder3.setStrokeColor(new Color(0xFFFF0000));
        builder3.setColor(new Color(0xFFFF0000));
        builder3.setHideIfOverlapped(false);
        textStyle = builder3.buildStyle();
    }

    private void initLayer() {
        // A KD-tree spatial index backs all three sources.
        final LocalSpatialIndexType spatialIndexType = LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE;
        m_vdsPoint = new LocalVectorDataSource(m_proj, spatialIndexType);
        m_vdsLine = new LocalVectorDataSource(m_proj, spatialIndexType);
        m_vdsPolygon = new LocalVectorDataSource(m_proj, spatialIndexType);

        // Layers go onto the map in the order line, polygon, point.
        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);

        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);

        // Taps on the polygon layer go to PolygonClickListener, which deletes a saved polygon
        // through its marker.
        m_layerPolygon.setVectorElementEventListener(new PolygonClickListener());

        // Fresh lists replace any old ones, so a second call starts an empty drawing while earlier
        // layers stay on the map.
        m_pointList = new ArrayList<>();
        m_points = new ArrayList<>();
        m_lines = new ArrayList<>();
        m_texts_distance = new ArrayList<>();

        mNewPolygonOverlay = new NewPolygonOverlay();
        mNewPolygonOverlay.setClickable(true);

        // In normal mode each accepted tap becomes a vertex through clickMap. Adjust mode swaps
        // this callback for a no-op.
        mNewPolygonOverlay
                .setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
                    @Override
                    public void onClick(MapPos pos) {
                        clickMap(pos);
                    }
                });
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            // A single tap in point mode switches to polygon mode and clears the selection. The
            // view changes are posted through mHandler. The tap is then offered to the overlay in
            // WGS84, and a tap the overlay accepts goes no further.
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                if (mNewPolygonOverlay != null) {
                    // 地图上单击事件回调
                    if (mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                        // 单击地图如果属于点界面的话就转为多边形界面
                        if (mType == 1) {
                            mType = 2;
                            selectIndex = -1;
                            selectPoint = null;
                            selectMapPos = null;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    operateView.setVisibility(View.VISIBLE);
                                    iv_adjust.setVisibility(View.VISIBLE);
                                    pointView.setVisibility(View.GONE);
                                    iv_adjust.setVisibility(View.VISIBLE);
                                    iv_adjust.setSelected(false);
                                }
                            });
                        }
                        if (mNewPolygonOverlay.onTap(m_proj.toWgs84(mapClickInfo.getClickPos()))) {
                            return;
                        }
                    }
                }
                // Double taps, long presses and taps the overlay does not accept go on to the
                // default handling.
                super.onMapClicked(mapClickInfo);
            }
        });
    }

    private boolean checkIsPolygon() {
        // Fewer than three vertices fail at once. Otherwise the complete-polygon check decides.
        // Either failure shows a centred long toast.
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

    public static double getMoveLng(double lat, double length) {
        // The circumference of the parallel at lat on a sphere of EARTH_RADIUS, so degrees per
        // metre grow toward the poles. Example at latitude 30: about 34706000 m, so 1 m is about
        // 1.037e-5 degrees.
        double latcircl = 2 * Math.PI * EARTH_RADIUS * Math.cos(Math.toRadians(lat));
        return 360 / latcircl * length;
    }

    /**
     * Earth radius in metres, shared by both conversions.
     */
    public static final double EARTH_RADIUS = 6378137;

    public static double getMoveLat(double length) {
        // Degrees of latitude per length metres along a meridian. Example: 360 / 40075017 m gives
        // about 8.983e-6 degrees for 1 m.
        double earth_circumference = 2 * Math.PI * EARTH_RADIUS;
        return 360 / earth_circumference * length;
    }

    private void initUI() {
        // Inflates the layout and finds its controls, then wires them through initClick.
        mNewCloudLayout = (ViewGroup) mInflater.inflate(R.layout.measure_layout, null);

        tv_title = mNewCloudLayout.findViewById(R.id.title_tv);
        backView = mNewCloudLayout.findViewById(R.id.title_back);
        tv_title.setText("测量");
        iv_layer = mNewCloudLayout.findViewById(R.id.new_cloud_iv_layer);
        iv_adjust = mNewCloudLayout.findViewById(R.id.iv_adjust);
        iv_help = mNewCloudLayout.findViewById(R.id.iv_help);
        ly_view_move = mNewCloudLayout.findViewById(R.id.ly_view_move);
        iv_move_close = mNewCloudLayout.findViewById(R.id.iv_move_close);
        iv_move_top = mNewCloudLayout.findViewById(R.id.iv_move_top);
        iv_move_bottom = mNewCloudLayout.findViewById(R.id.iv_move_bottom);
        iv_move_left = mNewCloudLayout.findViewById(R.id.iv_move_left);
        iv_move_right = mNewCloudLayout.findViewById(R.id.iv_move_right);
        operateView = mNewCloudLayout.findViewById(R.id.new_cloud_operate);
        iv_revoke = mNewCloudLayout.findViewById(R.id.new_cloud_iv_revoke);
        iv_clear = mNewCloudLayout.findViewById(R.id.new_cloud_iv_clear);
        pointView = mNewCloudLayout.findViewById(R.id.new_cloud_point_center_iv);

        initClick();

        // The tip video opens on first entry and on later entries until it has been closed or
        // played to the end, since both set the flag to false.
        if ((Boolean) SharedPrefrencesUtil.getData(
                mContext, "user", "is_video_tip", true)) {
            showVideoTipsPopView(mNewCloudLayout);
        }

    }

    private void initClick() {

        // The help icon replays the same video popup.
        iv_help.setOnClickListener(v -> showVideoTipsPopView(mNewCloudLayout));

        backView.setOnClickListener(v -> {
            backBtnClick();
        });
        iv_layer.setOnClickListener(v -> {
            showPopLayer(v);
        });

        // Undo is refused in adjust mode, which keeps the list that selectIndex points into from
        // shrinking under the selection.
        iv_revoke.setOnClickListener(v -> {
            if (iv_adjust.isSelected()) {
                ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                return;
            }
            revoke();
        });

        // Clearing drops the current drawing and every saved polygon in one step.
        iv_clear.setOnClickListener(v -> {
            clear();
        });

        iv_adjust.setOnClickListener(v -> {
            if (!iv_adjust.isSelected()) {
                // Adjust mode needs at least one saved polygon or one vertex of the current
                // drawing.
                if (((polygons == null || polygons.size() == 0)) && m_pointList.size() == 0) {
                    ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                    return;
                }
                // Entering adjust mode shows the move pad, hides the adjust and layer icons,
                // installs the vertex hit test, and makes map taps no-ops.
                iv_adjust.setSelected(true);
                ly_view_move.setVisibility(View.VISIBLE);
                iv_adjust.setVisibility(View.GONE);
                iv_layer.setVisibility(View.GONE);
                // Finds the tapped vertex, first in the current drawing and then in the saved
                // polygons, and restyles it as selected. Any earlier selection first gets its
                // normal or tail style back.
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo elementInfo) {
                        VectorElement ve = elementInfo.getVectorElement();
                        Geometry ges = ve.getGeometry();
                        // The tapped element's centre is converted back to WGS84 so it can be
                        // compared with stored positions.
                        MapPos latLonPoint2 = ges.getCenterPos();
                        latLonPoint2 = m_proj.toWgs84(latLonPoint2);

                        // Restores the previous selection in the current drawing. The tail index
                        // gets lastPointStyle and the others pointStyle.
                        if (POINTIN == POINT_IN_POINTLIST) {
                            //将上一步点状态重置
                            if (selectIndex != -1) {
                                Point screenPointSelected = null;
                                if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                                    screenPointSelected = new Point(m_proj.fromWgs84(selectMapPos), lastPointStyle);
                                } else {
                                    screenPointSelected = new Point(m_proj.fromWgs84(selectMapPos), pointStyle);
                                }
                                m_vdsPoint.remove(selectPoint);
                                m_points.remove(selectIndex);
                                m_vdsPoint.add(screenPointSelected);
                                m_points.add(selectIndex, screenPointSelected);
                            }
                        } else {
                            // Restores the previous selection in the saved polygon under
                            // polygonKey.
                            if (POINTIN == POINT_IN_POLYGONS && polygons != null && polygons.size() > 0 ){
                                /*点击到面*/
                                GWMultiPolygon grayMlt = polygons.get(polygonKey);
                                //将上一步点状态重置
                                if (selectIndex != -1) {
                                    Point screenPointSelected = null;
                                    if (grayMlt.getPoints().size() > 0 && selectIndex == grayMlt.getPoints().size() - 1) {
                                        screenPointSelected = new Point(m_proj.fromWgs84(selectMapPos), lastPointStyle);
                                    } else {
                                        screenPointSelected = new Point(m_proj.fromWgs84(selectMapPos), pointStyle);
                                    }
                                    m_vdsPoint.remove(selectPoint);
                                    grayMlt.getPoints().remove(selectIndex);
                                    m_vdsPoint.add(screenPointSelected);
                                    grayMlt.getPoints().add(selectIndex, screenPointSelected);
                                }

                            }
                        }
                        // POINTIN is reset before the search. A tap that matches no stored vertex
                        // leaves it DEFAULT.
                        POINTIN = DEFAULT;
                        for (int i = 0; i < m_pointList.size(); i++) {
                            // Matching uses the string form of both MapPos values, so it needs the
                            // converted-back position to print the same as the stored one.
                            // clickMap rounds stored positions to seven decimals.
                            if (latLonPoint2.toString().equals(m_pointList.get(i).toString())) {
                                POINTIN = POINT_IN_POINTLIST;
                                selectIndex = i;
                                selectMapPos = m_pointList.get(selectIndex);
                                selectPoint = new Point(m_proj.fromWgs84(selectMapPos), selectPointStyle);
                                m_vdsPoint.remove(m_points.get(selectIndex));
                                m_points.remove(selectIndex);
                                m_vdsPoint.add(selectPoint);
                                m_points.add(selectIndex, selectPoint);
                                break;
                            }
                        }

                        /*点击到面*/
                        if ( POINTIN != POINT_IN_POINTLIST || selectPoint == null){
                            // Saved polygons are searched only when the current drawing had no
                            // match. The first polygon and index that match win.
                            if ( polygons != null && polygons.size() != 0){
                                for(String key : polygons.keySet()){
                                    GWMultiPolygon grayMlt = polygons.get(key);
                                    List<MapPos> mapPosList = grayMlt.getPosList();
                                    for (int i = 0; i < mapPosList.size(); i++) {
                                        if (latLonPoint2.toString().equals(mapPosList.get(i).toString())) {
                                            POINTIN = POINT_IN_POLYGONS;
                                            polygonKey = key;
                                            selectIndex = i;
                                            selectMapPos = mapPosList.get(selectIndex);
                                            selectPoint = new Point(m_proj.fromWgs84(selectMapPos), selectPointStyle);
                                            m_vdsPoint.remove(grayMlt.getPoints().get(selectIndex));
                                            grayMlt.getPoints().remove(selectIndex);
                                            m_vdsPoint.add(selectPoint);
                                            grayMlt.getPoints().add(selectIndex, selectPoint);
                                            break;
                                        }
                                    }
                                    if (POINTIN == POINT_IN_POLYGONS) {
                                        break;
                                    }
                                }
                            }
                        }
                        // The result of the default listener is returned unchanged.
                        return super.onVectorElementClicked(elementInfo);
                    }
                });

                // While adjusting, map taps add no vertices.
                mNewPolygonOverlay
                        .setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
                            @Override
                            public void onClick(MapPos pos) {
                                // 调整模式下点击地图不描点
                            }
                        });
            }
        });

        // The move pad consumes every touch, so touches there never reach the map underneath.
        ly_view_move.setOnTouchListener((v, event) -> true);

        // Leaves adjust mode. The selected vertex gets its normal or tail style back, the plain
        // point listener returns, and map taps draw again.
        iv_move_close.setOnClickListener(v -> {
            iv_adjust.setSelected(false);
            ly_view_move.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.VISIBLE);
            iv_layer.setVisibility(View.VISIBLE);
            // The selection is cleared only when a style was restored. If nothing was selected,
            // POINTIN and the indices keep their values.
            boolean restored = false;
            if (POINTIN == POINT_IN_POINTLIST) {
                //将选中点恢复为普通样式
                if (selectIndex != -1) {
                    Point screenPoint = null;
                    if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                        screenPoint = new Point(m_proj.fromWgs84(selectMapPos), lastPointStyle);
                    } else {
                        screenPoint = new Point(m_proj.fromWgs84(selectMapPos), pointStyle);
                    }
                    m_vdsPoint.remove(selectPoint);
                    m_points.remove(selectIndex);
                    m_vdsPoint.add(screenPoint);
                    m_points.add(selectIndex, screenPoint);
                    restored = true;
                }
            } else if (POINTIN == POINT_IN_POLYGONS && selectIndex != -1){
                GWMultiPolygon grayMlt = polygons.get(polygonKey);
                //将选中点恢复为普通样式
                Point screenPoint = null;
                if (grayMlt.getPoints().size() > 0 && selectIndex == grayMlt.getPoints().size() - 1) {
                    screenPoint = new Point(m_proj.fromWgs84(selectMapPos), lastPointStyle);
                } else {
                    screenPoint = new Point(m_proj.fromWgs84(selectMapPos), pointStyle);
                }
                m_vdsPoint.remove(selectPoint);
                m_vdsPoint.add(screenPoint);
                grayMlt.getPoints().remove(selectIndex);
                grayMlt.getPoints().add(selectIndex, screenPoint);
                restored = true;
            }
            if (restored) {
                //清理选中点
                selectIndex = -1;
                selectMapPos = null;
                selectPoint = null;
                POINTIN = DEFAULT;
            }
            // A listener with no hit test replaces the adjust-mode one.
            m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                @Override
                public boolean onVectorElementClicked(VectorElementClickInfo elementInfo) {

                    return super.onVectorElementClicked(elementInfo);
                }
            });
            // Map taps add vertices through clickMap again.
            mNewPolygonOverlay
                    .setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
                        @Override
                        public void onClick(MapPos pos) {
                            /**
                             * 点击地图事件
                             */
                            clickMap(pos);
                        }
                    });
        });


        // ACTION_DOWN moves once. Each ACTION_MOVE after 500 ms since the press moves again, so
        // holding with slight finger movement repeats the step while a still finger does not.
        // Returning true keeps the rest of the gesture coming to this listener.
        iv_move_top.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(MOVE_TOP);
                        long time = event.getEventTime();
                        if (!iv_move_top.isSelected()) {
                            iv_move_top.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime() - downTime > 500) {
                            movePoint(MOVE_TOP);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_top.setSelected(false);
                        break;
                }
                return true;
            }
        });

        // Same press-and-hold pattern as the top arrow, moving the vertex south.
        iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(MOVE_BOTTOM);
                        long time = event.getEventTime();
                        if (!iv_move_bottom.isSelected()) {
                            iv_move_bottom.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime() - downTime > 500) {
                            movePoint(MOVE_BOTTOM);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_bottom.setSelected(false);
                        break;
                }
                return true;
            }
        });
        // Same pattern, moving the vertex west by the longitude step for its latitude.
        iv_move_left.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(MOVE_LEFT);
                        long time = event.getEventTime();
                        if (!iv_move_left.isSelected()) {
                            iv_move_left.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime() - downTime > 500) {
                            movePoint(MOVE_LEFT);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_left.setSelected(false);
                        break;
                }
                return true;
            }
        });
        // Same pattern, moving the vertex east.
        iv_move_right.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(MOVE_RIGHT);
                        long time = event.getEventTime();
                        if (!iv_move_right.isSelected()) {
                            iv_move_right.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime() - downTime > 500) {
                            movePoint(MOVE_RIGHT);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_right.setSelected(false);
                        break;
                }
                return true;
            }
        });

    }

    /* 点击地图 */
    private void clickMap(MapPos sourceMapPos) {

        // 坐标保留7位小数
        MapPos mapPos = new MapPos(
                StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", sourceMapPos.getX()), sourceMapPos.getX()),
                StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", sourceMapPos.getY()), sourceMapPos.getY()));
        // Adds one vertex, rounded to seven decimals using Locale.getDefault() with the raw value
        // passed as a fallback. It is rejected if it falls inside a saved polygon, if the new edge
        // or shape crosses one, or if the drawing becomes illegal. On acceptance the edges are
        // updated so the closing edge stays last, and everything is redrawn.
        isCover = false;

        isIllegal = false;
        // 判断交互是否违规
        if ( polygons != null && polygons.size() != 0){
            // Each saved polygon is tested in turn. The first conflict shows a toast, sets isCover
            // and returns with nothing added.
            for(String key : polygons.keySet()){
                GWMultiPolygon tempMultiPolygon = polygons.get(key);
                // A point-in-polygon test on the saved polygon's cached x and y lists.
                if (MultiPolygonCheackUtil.PositionPnpoly(
                        tempMultiPolygon.getPosListX().size(),
                        tempMultiPolygon.getPosListX(),
                        tempMultiPolygon.getPosListY(),
                        mapPos.getX(), mapPos.getY())) {
                    //若在多边形内，禁止点击
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形相交");
                        }
                    });
                    isCover = true;
                    return;
                } else {
                    //点不在多边形内，判断多边形和线是否相交
                    if(m_pointList != null && m_pointList.size() > 0 ){
                        // Copies the current vertices and appends the new one, so the test covers
                        // the shape as it would become.
                        List<MapPos> tempList = new ArrayList<>();
                        for (MapPos item : m_pointList){
                            tempList.add(item);
                        }
                        tempList.add(mapPos);
                        // With one existing vertex the candidate is a single segment, tested as a
                        // closed path against the saved JTS polygon.
                        if ( m_pointList.size() == 1){
                            // 线与多边形相交
                            LineString temp1 = getWktLineByPos(tempList);
                            if (tempMultiPolygon.getWktPolygon().intersects(temp1)) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                    }
                                });
                                isCover = true;
                                return;
                            }
                        }else if ( m_pointList.size() >= 2){
                            // 多边形与多边形相交
                            com.vividsolutions.jts.geom.Polygon temp2 = getWktPolygonByPos(tempList);
                            // With two or more existing vertices, the candidate ring (at least
                            // three positions) is tested for any overlap with the saved polygon.
                            if (temp2.intersects(tempMultiPolygon.getWktPolygon())){
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                    }
                                });
                                isCover = true;
                                return;
                            }
                        }
                    }
                }
            }
        }

        //上一次点刷同颜色
        changeLastPointToNormal();

        // The vertex is appended before the legality check. A rejection removes it again below.
        m_pointList.add(mapPos);
        //设置选中颜色
        Point screenPoint = new Point(m_proj.fromWgs84(mapPos), lastPointStyle);
        //校验合法性
        if (WyjzUtil.checkPolygonLegal(m_pointList)) {
            // A drawn point is added only after the check passes, so m_points stays aligned with
            // m_pointList.
            m_points.add(screenPoint);
        // From three edges on, the last entry is the closing edge, and it is replaced further
        // down. Trace from 3 to 4 vertices: [0-1, 1-2, 0-2] becomes [0-1, 1-2], then gets 2-3,
        // then 0-3.
        if (m_lines.size() > 2) {
            m_lines.remove(m_lines.size() - 1); //删除最后一条连接线
        }
        if (m_texts_distance.size() > 2) {
            m_texts_distance.remove(m_texts_distance.size() - 1); //删除最后一个距离文本
        }

        // The edge and label from the previous vertex to the new one.
        if (m_pointList.size() >= 2) {
            MapPos mapPos0 = m_pointList.get(m_pointList.size() - 2);
            MapPos mapPos1 = m_pointList.get(m_pointList.size() - 1);
            Line line = MapUtil.getLine(m_proj, mapPos0, mapPos1, lineStyle); //绘制连接线
            Text tx = getText(mapPos0, mapPos1);	//绘制距离文本
            m_lines.add(line);
            m_texts_distance.add(tx);
        }
        // The closing edge back to vertex 0 comes last, from three vertices on.
        if (m_pointList.size() > 2) {
            MapPos mapPos0 = m_pointList.get(0);
            MapPos mapPos1 = m_pointList.get(m_pointList.size() - 1);
            Line line = MapUtil.getLine(m_proj, mapPos0, mapPos1, lineStyle); //最后一条连接线
            Text tx = getText(mapPos0, mapPos1);	//最后一个距离文本
            m_lines.add(line);
            m_texts_distance.add(tx);
        }

            // All sources are cleared and rebuilt, saved polygons first, then the current points,
            // edges and labels.
            m_vdsPolygon.clear();
            m_vdsLine.clear();
            m_vdsPoint.clear();

            refreashGWMultiPolygons(polygons);

            for (Point point : m_points) {
                m_vdsPoint.add(point);
            }
            for (Line line : m_lines) {
                m_vdsLine.add(line);
            }
            for (Text tx : m_texts_distance) {
                m_vdsLine.add(tx);
            }


        // With three or more vertices, the fill and the area-and-perimeter label are added.
        if (m_pointList.size() >= 3) {
            m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
            if (m_polygon != null) {
                m_vdsPolygon.add(m_polygon);
            }
            addTextOverlay();
        }
        } else {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                }
            });
            // The rejected vertex is removed. changeNormalPointToLast then gives the previous tail
            // back the tail style that changeLastPointToNormal took before the append.
            isIllegal = true;
            m_pointList.remove(m_pointList.size() - 1);
            changeNormalPointToLast();
        }
        // 地图位移
        mMapView.pan(new MapVec(0.00001, 0, 0),(float) 0.001);
    }


    private boolean formatCoor(String coorStr, List<MapPos> mapPosList) {
        // Parses a free-text coordinate list into mapPosList. It checks the number count, drops a
        // repeated closing pair, checks ranges, converts to GCJ-02 when the app uses it, and
        // checks polygon legality. It returns false after a toast on the first problem.
        List<Double> coordinateList = new ArrayList<>();
        //正则表达式
        Pattern p = Pattern.compile("\\d+(\\.\\d+)?");
        // The pattern matches unsigned decimals, so a minus sign is not captured. Example:
        // "-116.5" is read as 116.5.
        Matcher m = p.matcher(coorStr);
        while (m.find()) {
            coordinateList.add(Double.parseDouble(m.group(0)));
        }
        // An empty or odd count cannot form x, y pairs.
        if (coordinateList.size() == 0 || coordinateList.size() % 2 == 1) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        // With more than three numbers, a last pair equal to the first is taken as the ring's
        // closing repeat and dropped. Example: 8 numbers with a matching first and last pair leave
        // 6, so 3 positions.
        if (coordinateList.size() > 3 && coordinateList.get(0).equals(coordinateList.get(coordinateList.size() - 2))
                && coordinateList.get(1).equals(coordinateList.get(coordinateList.size() - 1))) {
            coordinateList.remove(coordinateList.size() - 1);
            coordinateList.remove(coordinateList.size() - 1);
        }
        // The loop's i++ plus the i += 1 below step two numbers at a time, reading x at i and y at
        // i + 1.
        for (int i = 0; i < coordinateList.size(); i++) {
            // x must lie within 70 to 140 and y within 0 to 60, both bounds included. Example:
            // (116.4, 39.9) passes and (60, 39.9) is refused.
            if (coordinateList.get(i) < 70 || coordinateList.get(i) > 140) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }
            if (coordinateList.get(i + 1) < 0 || coordinateList.get(i + 1) > 60) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }
            MapPos pos;
            // The conversion runs after the range check, so the ranges apply to the values as
            // typed.
            if (mApp.is_gcj02) {
                pos = GCJ02Util.gps84ToGcj02(new MapPos(coordinateList.get(i), coordinateList.get(i + 1)));
            }else {
                pos = new MapPos(coordinateList.get(i), coordinateList.get(i + 1));
            }

            mapPosList.add(pos);
            i += 1;
        }
        //判断多边形的合法性
        if (!WyjzUtil.checkPolygonLegal(mapPosList)) {
            // Positions already added to mapPosList stay there when this check fails.
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        return true;
    }


    @Override
    protected boolean isVisible() {
        // Visible means inflated and not hidden. After destroyLayout the layout is null and this
        // returns false.
        return mNewCloudLayout != null
                && mNewCloudLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hiddenLayout() {
        // Hides the screen but keeps the drawing and saved polygons. The layers come off the map,
        // and the view position is saved for showLayoutFromStack.
        if (mNewCloudLayout != null) {
            mNewCloudLayout.setVisibility(View.GONE);
        }

        // The adjust selection is dropped, but POINTIN keeps its value.
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;


        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint) ;
        }

        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }

        // Focus and zoom are saved so the map can return to the same view.
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();

    }

    @Override
    public void showLayoutFromStack() {
        // Shows the layout again and puts the kept layers back, in the order point, line, polygon,
        // then restores the saved view without animation.
        addLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, true, false, false, false);
        ((MainActivity) mContext).hideLocBtn();
        ((MainActivity) mContext).hideSobotBtn();
        /*重新添加测量图层*/
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        // mCenterPos is set only after a hiddenLayout, so a first show skips this.
        if ( mCenterPos != null){
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
    }

    @Override
    protected void addLayout() {
        // Inflates on first use, or after destroyLayout, and attaches the layout full size. If it
        // is already attached, it is only made visible.
        if (!ViewUtil.checkViewAdded(mUiContainer, mNewCloudLayout)) {
            if (mNewCloudLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mNewCloudLayout, params);
        } else {
            mNewCloudLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void destroyLayout() {
        // Tears down the screen. The view, overlay, lists and layers are dropped, and saved
        // polygons, POINTIN and mNeedAdv are reset. Later calls that use the lists return early or
        // need setData to run initLayer again.
        if (mNewCloudLayout != null) {
            mUiContainer.removeView(mNewCloudLayout);
            mNewCloudLayout = null;
        }

        if (mNewPolygonOverlay != null) {
            mNewPolygonOverlay.setClickable(false);
            mNewPolygonOverlay = null;
        }
        // Nulling m_pointList is what makes clear() return early afterwards.
        m_pointList = null;
        m_points = null;
        m_lines = null;
        m_texts_distance = null;
        m_polygon = null;
        m_text = null;
        // iv_adjust is a field that outlives the removed view, so resetting it here does not fail.
        iv_adjust.setSelected(false);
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

        // The map is emptied but kept, so savePolygon reuses the same Hashtable later.
        if ( polygons != null){
            polygons.clear();
        }
        POINTIN = DEFAULT;
        mNeedAdv = NEED_ADV_DEF;
    }

    @Override
    public void backBtnClick() {
        // The screen is destroyed first, then the main map comes back.
        destroyLayout();
        ((MainActivity) mContext).showMap();
        // FROM_LIST hides the map again. FROM_MAP restores the map's own controls, with the
        // precise-location control hidden for the one role id compared below.
        if (mFromTag == FROM_LIST) {
            ((MainActivity) mContext).hideMap();
        }else if (mFromTag == FROM_MAP){
            ((MainActivity) mContext).getMapMgr().setStateShow(6);
            ((MainActivity) mContext).showMapHelpDoc(View.VISIBLE);
            ((MainActivity) mContext).setMeasureVisible(View.VISIBLE);
            ((MainActivity) mContext).setMapPreciseLocation("10007".equals(mApp.getRoleId()) ? View.GONE : View.VISIBLE);
        }
        super.backBtnClick();
    }

    /* 显示图层切换弹框 */
    private void showPopLayer(View parent) {
        // A new popup is built on each call, and initLayerSwitch marks the current map type.
        View popViewLayer = LayoutInflater.from(mContext).inflate(
                R.layout.layersswitch_layout, null);
        PopupWindow popupWindow = new PopupWindow(popViewLayer,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popupWindow, popViewLayer);

        // The existing comments explain why the background drawable is needed for tapping outside
        // to close the popup.
        popupWindow.setTouchable(true);
        //解决点击空白区域popupWindow不消失。
        //这一步一定要加，使得点击外面或者点击返回键能做出相应的反应，否则不会消失，而且超出屏幕的话还无法点击
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);
        // The popup drops from the layer icon, shifted 136 dp to the left.
        popupWindow.showAsDropDown(parent, DensityUtil.dip2px(mContext, -136),
                0);
    }

    private void showVideoTipsPopView(View view) {
        // Built once. Later calls only show the popup again and restart the video from the start.
        if (popupWindowTips == null) {
            popViewTips = LayoutInflater.from(mContext).inflate(R.layout.layout_video_tip, null);
            videoView = popViewTips.findViewById(R.id.nice_video_player);
            TextView tvClose = popViewTips.findViewById(R.id.tv_close);
            TextView tvRestart = popViewTips.findViewById(R.id.tv_restart);
            TxVideoPlayerController controller = new TxVideoPlayerController(mContext);
            controller.setTitle("");
            // Glide loads the controller's cover image from the same video file path, with a
            // placeholder until it loads.
            Glide.with(mContext)
                    .asBitmap()
                    .load(PubDef.APP_PATH + "/"
                            + "cloud_tip_new.mp4")
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.default_pic)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .centerInside()
                    )
                    .into(controller.imageView());
            videoView.setController(controller);
            videoView.setUp(mApp, PubDef.APP_PATH + "/" + "cloud_tip_new.mp4", null);
            // Close stops the tip from opening again on later entries.
            tvClose.setOnClickListener(v -> {
                SharedPrefrencesUtil.saveData(mContext, "user", "is_video_tip", false);
                popupWindowTips.dismiss();
            });
            tvRestart.setOnClickListener(v -> {
                videoView.seekTo(0);
                videoView.restart();
            });
            popupWindowTips = new PopupWindow(popViewTips, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Dismissing also stops future tips, but only when the video has played to the end.
            popupWindowTips.setOnDismissListener(() -> {
                if (videoView.isCompleted()) {
                    SharedPrefrencesUtil.saveData(mContext, "user", "is_video_tip", false);
                }
            });
            popupWindowTips.setFocusable(true);
            popupWindowTips.setOutsideTouchable(true);
            popupWindowTips.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindowTips.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);
            videoView.start();
        } else {
            // Reuse path: the existing popup is shown and playback restarts from zero.
            popupWindowTips.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);
            videoView.seekTo(0);
            videoView.restart();
        }
    }

    private void showSoftInputFromWindow(EditText editText) {
        // Makes the field focusable and focused before asking the input method for the keyboard,
        // which the input method may refuse for an unfocused view.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0); //弹出输入法。
    }

    /*选择图层弹框*/
    private void initLayerSwitch(PopupWindow popupWindow, View layerSwitch) {
        // Marks the row that matches the current map type, one of 2, 1, 4, 6 or 7 as compared
        // below. Each row switches the base map and closes the popup.
        RelativeLayout rl_vecmap = layerSwitch
                .findViewById(R.id.layerSwitch_vector);
        RelativeLayout rl_imgmap = layerSwitch
                .findViewById(R.id.layerSwitch_image);
        RelativeLayout rl_offline_imgmap = layerSwitch.findViewById(R.id.layerSwitch_offline_image);

        RelativeLayout rl_google = layerSwitch
                .findViewById(R.id.layerSwitch_google);
        RelativeLayout rl_google_street = layerSwitch
                .findViewById(R.id.layerSwitch_google_street);

        ImageView iv_wpswitch = layerSwitch.findViewById(R.id.user_showwp_switch);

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
        }else if (((MainActivity) mContext).getCurMapType() == 4){
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(true);

            rl_google.setSelected(false);
            rl_google_street.setSelected(false);
        }
        else if (((MainActivity) mContext).getCurMapType() == 6) {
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
        // Choosing a different base map calls clear(), which drops the current drawing and all
        // saved polygons. Choosing the one already selected keeps them.
        rl_vecmap.setOnClickListener(v -> {
            if (rl_vecmap.isSelected() != true) {
                clear();
            }
            rl_vecmap.setSelected(true);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(false);
            ((MainActivity) mContext).showOnlineMapVec();
            popupWindow.dismiss();
        });
        rl_imgmap.setOnClickListener(v -> {
            if (rl_imgmap.isSelected() != true) {
                clear();
            }
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(true);
            rl_offline_imgmap.setSelected(false);

            rl_google.setSelected(false);
            rl_google_street.setSelected(false);
            ((MainActivity) mContext).showOnlineMapImg();
            popupWindow.dismiss();

        });
        rl_offline_imgmap.setOnClickListener(v -> {
            if (rl_offline_imgmap.isSelected() != true) {
                clear();
            }
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(true);

            rl_google.setSelected(false);
            rl_google_street.setSelected(false);
            ((MainActivity) mContext).showTdtOfflineMapImg();
            popupWindow.dismiss();

        });
        // This row only shows a toast. Neither the selection nor the map changes.
        rl_google.setOnClickListener(v -> {
            ToastUtil.showMsg(mContext, "该功能暂停使用！");
        });
        rl_google_street.setOnClickListener(v -> {
            if (rl_google_street.isSelected() != true) {
                clear();
            }
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(true);
            ((MainActivity) mContext).showGoogleMapStreet();
            popupWindow.dismiss();
        });

    }

    /* 多边形点击事件 */
    private class PolygonClickListener extends VectorElementEventListener {
        /**
         * Handles taps on the polygon layer. A tapped element whose "ID" metadata names a saved
         * polygon has all its drawn objects removed and its entry deleted.
         */
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo elementInfo) {
            // Taps are ignored while a vertex is selected in adjust mode, so a polygon cannot
            // vanish under an active selection.
            if (POINTIN != DEFAULT)
                return false;
            // Only delete markers get "ID" metadata, in savePolygon. The lookup below returns null
            // for other keys, and then nothing is removed.
            Variant metaData = elementInfo.getVectorElement().getMetaDataElement("ID");
            String key = metaData.getString();
            List<Line> dapGraylin;
            List<Text> dapGraytex;
            List<Point> dapGraypoint;

            if (polygons != null) {
                GWMultiPolygon grayMlt = polygons.get(key);

                if (grayMlt != null) {
                    m_vdsPolygon.remove(grayMlt.getDelelteMarker());
                    m_vdsPolygon.remove(grayMlt.getPolygon());
                    m_vdsPolygon.remove(grayMlt.getAreaTx());

                    dapGraylin = grayMlt.getLines();
                    dapGraytex = grayMlt.getTexts();
                    for (Line item : dapGraylin) {
                        m_vdsLine.remove(item);
                    }
                    for (Text item : dapGraytex) {
                        m_vdsLine.remove(item);
                    }
                    dapGraypoint = grayMlt.getPoints();
                    for (Point item : dapGraypoint) {
                        m_vdsPoint.remove(item);
                    }
                    // The entry goes once its drawn objects are off the map. Returning true marks
                    // the tap as handled.
                    polygons.remove(key);
                    return true;
                }
            }
            return false;
        }
    }

    /* 初始化手动输入坐标弹框 */
    private void showPopViewPoint(View parent) {
        // Built once. It shows six fields for longitude and latitude in degrees, minutes and
        // seconds. Confirm only moves the map focus to the position; it adds no vertex.
        if (popupWindowPoint == null) {
            popViewPoint = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coodinate_point, null);

            back = popViewPoint.findViewById(R.id.back);
            confirm = popViewPoint.findViewById(R.id.title_right);

            lonDu = popViewPoint.findViewById(R.id.et_lon1);
            lonFen = popViewPoint.findViewById(R.id.et_lon2);
            lonMiao = popViewPoint.findViewById(R.id.et_lon3);
            latDu = popViewPoint.findViewById(R.id.et_lat1);
            latFen = popViewPoint.findViewById(R.id.et_lat2);
            latMiao = popViewPoint.findViewById(R.id.et_lat3);
            back.setOnClickListener(v -> popupWindowPoint.dismiss());
            lonDu.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Integer.valueOf throws on an empty or non-numeric field, and the
                        // exception is only printed. Over 180 the last character is cut.
                        // From 100 up, focus moves to the minutes field.
                        int i = Integer.valueOf(s.toString());
                        lonDu.setSelection(s.toString().length());
                        if (i > 180) {
                            lonDu.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (i < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        if (i > 99) {
                            showSoftInputFromWindow(lonFen);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            lonFen.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Over 60 the last character is cut. From 10 up, focus moves to the
                        // seconds field.
                        int i = Integer.valueOf(s.toString());
                        lonFen.setSelection(s.toString().length());
                        if (i > 60) {
                            lonFen.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");

                        } else if (i < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");

                        }
                        if (i > 9) {
                            showSoftInputFromWindow(lonMiao);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            lonMiao.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Over 60 the last character is cut. From 10 up, focus moves to the
                        // latitude degree field.
                        int i = Integer.valueOf(s.toString());
                        lonMiao.setSelection(s.toString().length());

                        if (i > 60) {
                            lonMiao.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");

                        } else if (i < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");

                        }
                        if (i > 9) {
                            showSoftInputFromWindow(latDu);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            latDu.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int i = Integer.valueOf(s.toString());
                        latDu.setSelection(s.toString().length());
                        // Over 90 the last character is cut, and the return skips the focus move.
                        if (i > 90) {
                            latDu.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                            return;
                        } else if (i < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        if (i > 9) {
                            showSoftInputFromWindow(latFen);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            // Minutes: over 60 cuts the last character, and from 10 up focus moves to the seconds
            // field.
            latFen.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int i = Integer.valueOf(s.toString());
                        latFen.setSelection(s.toString().length());
                        if (i > 60) {
                            latFen.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");

                        } else if (i < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");

                        }
                        if (i > 9) {
                            showSoftInputFromWindow(latMiao);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            // Seconds: over 60 cuts the last character. As the last field, it moves focus nowhere.
            latMiao.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int i = Integer.valueOf(s.toString());
                        latMiao.setSelection(s.toString().length());
                        if (i > 60) {
                            latMiao.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");

                        } else if (i < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            confirm.setOnClickListener(v -> {
                try {
                    double latitude;
                    // Degrees, minutes and seconds become decimal degrees as deg + min/60 +
                    // sec/3600. Example: 39°54'30" gives 39 + 0.9 + 0.008333 = 39.908333. A blank
                    // or zero degree field falls back to minutes and seconds alone.
                    if (latDu.getText() != null && !latDu.getText().toString().equals("") && Double.valueOf(latDu.getText().toString()) != 0) {
                        if (latFen.getText() != null && !latFen.getText().toString().equals("") && Double.valueOf(latFen.getText().toString()) != 0) {
                            double latFenGet = Double.valueOf(latFen.getText().toString()) / 60;
                            double latMiaoGet = 0;
                            if (latMiao.getText() != null && !latMiao.getText().toString().equals("")) {
                                latMiaoGet = Double.valueOf(latMiao.getText().toString()) / 3600;
                            }
                            latitude = Double.valueOf(latDu.getText().toString()) + latFenGet + latMiaoGet;
                        } else {
                            double latMiaoGet = 0;
                            if (latMiao.getText() != null && !latMiao.getText().toString().equals("")) {
                                latMiaoGet = Double.valueOf(latMiao.getText().toString()) / 3600;
                            }
                            latitude = Double.valueOf(latDu.getText().toString()) + 0 + latMiaoGet;
                        }
                    } else {
                        if (latFen.getText() != null && !latFen.getText().toString().equals("") && Double.valueOf(latFen.getText().toString()) != 0) {
                            double latFenGet = Double.valueOf(latFen.getText().toString()) / 60;
                            double latMiaoGet = 0;
                            if (latMiao.getText() != null && !latMiao.getText().toString().equals("")) {
                                latMiaoGet = Double.valueOf(latMiao.getText().toString()) / 3600;
                            }
                            latitude = latFenGet + latMiaoGet;
                        } else {
                            // With degrees and minutes both blank or zero, seconds are required. A
                            // blank seconds field stops with a toast.
                            if (latMiao.getText() == null || latMiao.getText().toString().equals("")) {
                                ToastUtil.showMsgInCenterShort(mContext, "请输入纬度");
                                return;
                            }
                            double latMiaoGet = Double.valueOf(latMiao.getText().toString()) / 3600;
                            latitude = latMiaoGet + 0;
                        }
                    }
                    double longitude;
                    // Longitude follows the same branches and formula as latitude. Example:
                    // 116°23'30" gives about 116.391667.
                    if (lonDu.getText() != null && !lonDu.getText().toString().equals("") && Double.valueOf(lonDu.getText().toString()) != 0) {
                        if (lonFen.getText() != null && !lonFen.getText().toString().equals("") && Double.valueOf(lonFen.getText().toString()) != 0) {
                            double lonFenGet = Double.valueOf(lonFen.getText().toString()) / 60;
                            double lonMiaoGet = 0;
                            if (lonMiao.getText() != null && !lonMiao.getText().toString().equals("")) {
                                lonMiaoGet = Double.valueOf(lonMiao.getText().toString()) / 3600;
                            }
                            longitude = Double.valueOf(lonDu.getText().toString()) + lonFenGet + lonMiaoGet;
                        } else {
                            double lonMiaoGet = 0;
                            if (lonMiao.getText() != null && !lonMiao.getText().toString().equals("")) {
                                lonMiaoGet = Double.valueOf(lonMiao.getText().toString()) / 3600;
                            }
                            longitude = Double.valueOf(lonDu.getText().toString()) + 0 + lonMiaoGet;
                        }
                    } else {
                        if (lonFen.getText() != null && !lonFen.getText().toString().equals("") && Double.valueOf(lonFen.getText().toString()) != 0) {
                            double lonFenGet = Double.valueOf(lonFen.getText().toString()) / 60;
                            double lonMiaoGet = 0;
                            if (lonMiao.getText() != null && !lonMiao.getText().toString().equals("")) {
                                lonMiaoGet = Double.valueOf(lonMiao.getText().toString()) / 3600;
                            }
                            longitude = lonFenGet + lonMiaoGet;
                        } else {
                            if (lonMiao.getText() == null || lonMiao.getText().toString().equals("")) {
                                ToastUtil.showMsgInCenterShort(mContext, "请输入经度！");
                                return;
                            }
                            double lonMiaoGet = Double.valueOf(lonMiao.getText().toString()) / 3600;
                            longitude = lonMiaoGet + 0;
                        }
                    }
                    // The typed values are used as WGS84 with no GCJ-02 conversion.
                    MapPos mapPos = new MapPos(longitude, latitude);

                    popupWindowPoint.dismiss();

                    // Only the focus moves, with 0.1 as the second argument. No vertex is added.
                    mMapView.setFocusPos(m_proj.fromWgs84(mapPos), (float) 0.1);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showMsgInCenterShort(mContext, e.getMessage());

                }

            });

            popupWindowPoint = new PopupWindow(popViewPoint, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // On dismiss all six fields are cleared and the keyboard is hidden twice: once at once
            // and again after 333 ms on a Timer thread.
            popupWindowPoint.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    lonDu.getText().clear();
                    lonFen.getText().clear();
                    lonMiao.getText().clear();
                    latDu.getText().clear();
                    latFen.getText().clear();
                    latMiao.getText().clear();
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                    // 延迟后再次隐藏软键盘
                    Timer timer = new Timer();
                    // The timer cancels itself after its one run.
                    timer.schedule(new TimerTask() {
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                            timer.cancel();

                        }

                    }, 333);
                }
            });
            popupWindowPoint.setFocusable(true);
            popupWindowPoint.setOutsideTouchable(true);
            popupWindowPoint.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // The popup covers the screen from the top-left. The keyboard is requested for the
        // longitude degree field after 333 ms.
        popupWindowPoint.showAtLocation(parent, Gravity.START | Gravity.TOP, 0, 0);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager mgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(lonDu, 0);
                timer.cancel();
            }
        }, 333);

    }

    /*初始化group输入弹框*/
    private void showPopViewGroup(View parent) {
        // Built once. It reads a coordinate string, validates it as formatCoor does but without
        // GCJ-02 conversion, taps each position in through clickMap, and zooms to the result.
        if (popupWindowGroup == null) {
            popViewGroup = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coordinate_group, null);
            backGroup = popViewGroup.findViewById(R.id.back_group);
            confirmGroup = popViewGroup.findViewById(R.id.title_right_group);
            et_group = popViewGroup.findViewById(R.id.et_group);
            backGroup.setOnClickListener(v -> popupWindowGroup.dismiss());
            confirmGroup.setOnClickListener(v -> {
                // A blank or whitespace-only entry is refused before parsing.
                if (et_group.getText() == null || et_group.getText().toString().trim().equals("")) {
                    ToastUtil.showMsgInCenterShort(mContext, "请输入坐标串");
                    return;
                }
                List<Double> coordinateList = new ArrayList<>();
                String coor = et_group.getText().toString().trim();
                //正则表达式
                Pattern p = Pattern.compile("\\d+(\\.\\d+)?");
                Matcher m = p.matcher(coor);
                while (m.find()) {
                    coordinateList.add(Double.parseDouble(m.group(0)));
                }
                if (coordinateList.size() == 0 || coordinateList.size() % 2 == 1) {
                    ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                    return;
                }
                // A last pair equal to the first is dropped as the closing repeat, when more than
                // three numbers were found.
                if (coordinateList.size() > 3 && coordinateList.get(0).equals(coordinateList.get(coordinateList.size() - 2))
                        && coordinateList.get(1).equals(coordinateList.get(coordinateList.size() - 1))) {
                    coordinateList.remove(coordinateList.size() - 1);
                    coordinateList.remove(coordinateList.size() - 1);
                }
                List<MapPos> mapPosList = new ArrayList<>();
                // The same 70 to 140 and 0 to 60 ranges apply, stepping two numbers per loop pass.
                for (int i = 0; i < coordinateList.size(); i++) {
                    if (coordinateList.get(i) < 70 || coordinateList.get(i) > 140) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                        return;
                    }
                    if (coordinateList.get(i + 1) < 0 || coordinateList.get(i + 1) > 60) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                        return;
                    }
                    MapPos pos2 = new MapPos(coordinateList.get(i), coordinateList.get(i + 1));
                    mapPosList.add(pos2);
                    i += 1;
                }
                //判断多边形的合法性
                if (!WyjzUtil.checkPolygonLegal(mapPosList)) {
                    ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                    return;
                }
                // Each position goes through clickMap, so a vertex that conflicts with saved
                // polygons or breaks legality is skipped. The zoom that follows uses m_pointList
                // through the List<MapPos> overload, and then the popup closes.
                for (int i = 0; i < mapPosList.size(); i++) {
                    clickMap(mapPosList.get(i));
                }
                //缩放到勾绘范围
                zoomToBound(m_pointList);
                //隐藏
                popupWindowGroup.dismiss();
            });

            // Same keyboard handling as the point popup: hidden on dismiss and again 333 ms later.
            popupWindowGroup = new PopupWindow(popViewGroup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    et_group.getText().clear();
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                    // 延迟后再次隐藏软键盘
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                            timer.cancel();

                        }

                    }, 333);
                }
            });
            popupWindowGroup.setFocusable(true);
            popupWindowGroup.setOutsideTouchable(true);
            popupWindowGroup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        popupWindowGroup.showAtLocation(parent, Gravity.START | Gravity.TOP, 0, 0);
        // The keyboard is requested for the string field 333 ms after showing.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager mgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(et_group, 0);
                timer.cancel();
            }
        }, 333);
    }

    /**
     * 缩放地图到点集范围
     * @param boundList
     */
    private void zoomToBound(ArrayList<GeoPoint> boundList) {
        // Fits the points into the screen area between the status bar and 90 dp above the bottom
        // edge.
        MapBounds bounds = MapUtil.getMapBounds(m_proj, boundList);
        // The top-left corner sits below the status bar.
        ScreenPos lb = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));

        ScreenPos rt = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90));

        ScreenBounds sBounds = new ScreenBounds(lb, rt);
        // Fits the view with the third argument false and a duration of 0.5.
        mMapView.moveToFitBounds(bounds, sBounds, false, 0.5f);
    }

    /**
     * 缩放地图到mapPos84点集范围
     * @param array
     */
    private void zoomToBound(List<MapPos> array) {
        // Converts WGS84 MapPos values to GeoPoints for the other overload. The two differ by
        // parameter type, ArrayList<GeoPoint> against List<MapPos>, so an ArrayList<MapPos>
        // argument lands here.
        ArrayList<GeoPoint> list = new ArrayList<GeoPoint>();
        for (int i = 0; i < array.size(); ++i) {
            list.add(PubDef.MapPos84ToGeoPoint(array.get(i)));
        }
        zoomToBound(list);
    }

    /**
     * One saved polygon: its WGS84 positions and the drawn objects currently in the data sources.
     * posListX, posListY and wktPolygon are filled from posList in the constructor, kept in step by
     * movePoint, and feed the point-in-polygon and intersection checks in clickMap.
     */
    class GWMultiPolygon{
        /**
         * Key in polygons, also carried as the delete marker's "ID" metadata.
         */
        private String uuid;
        private Polygon polygon;
        private List<Line> lines;
        private List<Text> texts;
        private List<Point> points;
        private Text areaTx;
        private List<MapPos> posList;
        /**
         * posListX and posListY are x-only and y-only copies of posList, the form
         * MultiPolygonCheackUtil.PositionPnpoly takes.
         */
        private List<Double> posListX = new ArrayList<>();
        private List<Double> posListY = new ArrayList<>();
        /**
         * Its position is fixed when the polygon is saved, and redraws reuse this same object.
         */
        private Marker delelteMarker;
        /**
         * JTS copy of the outline for the intersection tests in clickMap. movePoint replaces it
         * after each accepted edit.
         */
        private com.vividsolutions.jts.geom.Polygon wktPolygon;


        /**
         * posList is kept by reference. The x and y lists and the JTS polygon are built from it
         * here, so posList needs at least three positions.
         */
        public GWMultiPolygon(String uuid, Polygon polygon, List<Line> lines
                , List<Text> texts, List<Point> points, Text areaTx, List<MapPos> posList, Marker delelteMarker){
            this.uuid = uuid;
            this.polygon = polygon;
            this.lines = lines;
            this.texts = texts;
            this.points = points;
            this.areaTx = areaTx;
            this.posList = posList;
            this.delelteMarker = delelteMarker;
            for (MapPos item : posList){
                this.posListX.add(item.getX());
                this.posListY.add(item.getY());
            }
            this.wktPolygon = getWktPolygonByPos(posList);
        }

        public String getUuid() {
            return uuid;
        }

        public Polygon getPolygon() {
            return polygon;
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

        /**
         * Returns the live list. movePoint edits it in place, and addPolygonAndEdges rebuilds the
         * drawn objects from it.
         */
        public List<MapPos> getPosList() {
            return posList;
        }

        public Marker getDelelteMarker() {
            return delelteMarker;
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
    }
}
