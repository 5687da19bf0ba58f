/*
 * Runs a map screen where the user marks an area and sends it as a cloud query, a cloud analysis
 * or a request for the latest satellite imagery. The area is either a ring around a point (mType
 * 1) or one or more drawn polygons (mType 2). Taps, typed coordinates and location fixes all go
 * through clickMap. clickMap appends a vertex to m_pointList and redraws points, edges, length
 * labels, fill and area label into three vector data sources. savePolygon moves a finished drawing
 * into the polygons map so several parcels can be combined, and adjust mode nudges one selected
 * vertex through movePoint. The sending methods convert GCJ-02 points to WGS84 when mApp.is_gcj02
 * is set, build a JTS polygon or multipolygon, work out area and centre, and post on a worker
 * thread; drawing needs setData in polygon mode first, which builds the styles, layers and lists
 * that destroyLayout drops.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.adapter.CloudTagAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.ScreenPosVector;
import com.garralin.mobile.datasources.BitmapOverlayRasterTileDataSource;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.layers.TileSubstitutionPolicy;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.utils.BitmapUtils;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.SatelliteImageryUtil;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiPolygon;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.view.MotionEvent;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.location.LocUtil;
import com.garralin.cloudquery_leader.view.InputCoorFragment;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.VectorElement;
import java.util.concurrent.atomic.AtomicInteger;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import java.util.Collections;
import java.util.Comparator;
import android.content.Intent;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import android.app.Dialog;
import com.garralin.cloudquery_leader.view.GwContentWrapDialog;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import app.recycler.CommonViewHolder;
import com.garralin.cloudquery_leader.util.LayerSwithUtil;
import com.garralin.mobile.core.Variant;
import app.recycler.CommonAdapter;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import android.text.Editable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_leader.util.EditAfterTextChangedListenter;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.vividsolutions.jts.io.WKBReader;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import kotlin.Unit;

/**
 * BaseUIMgr lets the UI manager show, stack, hide and destroy this screen through addLayout,
 * showLayout, showLayoutFromStack, hiddenLayout, destroyLayout and backBtnClick, all overridden
 * near the end of the class.
 */
public class NewCloudMgr3 extends BaseUIMgr {
    public static final double MOVE_LENGTH = 1;

    // 移动上下左右的标识

    public static final int MOVE_TOP = 1;

    public static final int MOVE_BOTTOM = 2;

    public static final int MOVE_LEFT = 3;

    public static final int MOVE_RIGHT = 4;

    private final float gap = 0.5f;
    /**
     * Built by initGeometryStyle. pointStyle is used for ordinary vertices, lastPointStyle for the
     * newest vertex of a shape, and selectPointStyle for the vertex picked in adjust mode.
     * textStyle is used for area labels.
     */
    private TextStyle textStyle;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    private PointStyle pointStyle;
    private PointStyle lastPointStyle;
    private PointStyle selectPointStyle;

    /**
     * Key in polygons of the stored polygon that holds the selected vertex. It is read only while
     * POINTIN equals POINT_IN_POLYGONS.
     */
    private String polygonKey;
    /**
     * WKT boundary handed to setData(String, int) to prefill the drawing.
     */
    private String mShapeWkt = null;

    /**
     * Set by the stand-point button. While true, mode 1 centres its ring on the device location
     * from myLocationOverlay instead of the map's focus position. destroyLayout resets it.
     */
    private boolean mIsSendLocatePoint = false;

    /**
     * Camera position saved by hiddenLayout and restored by showLayoutFromStack when the screen
     * comes back from the stack.
     */
    private MapPos mCenterPos;

    /**
     * Zoom saved together with mCenterPos.
     */
    private float mZoomLevel;



    // 面对象图层
    private NewPolygonOverlay mNewPolygonOverlay;
    /**
     * Raster layer that shows the last fetched imagery. addBitmapOnMapBySatellite removes the
     * previous layer before adding a new one, so at most one such layer is on the map.
     */
    private RasterTileLayer satelliteImageryLayer;

    /**
     * 选择点时的相关Overlay
     */
    public LocalVectorDataSource m_vdsPoint;
	/**
	 * The three data sources back m_layerPoint, m_layerLine and m_layerPolygon. The line source
	 * holds edges plus their length labels. The polygon source holds fills, area labels and delete
	 * markers. The point source holds vertex Points.
	 */
	public LocalVectorDataSource m_vdsLine;
    private LocalVectorDataSource m_vdsPolygon = null;

    /**
     * initLayer creates the three layers and adds them to the map in the order line, polygon,
     * point. destroyLayout removes them and sets them to null.
     */
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;

    /**
     * Vertices of the polygon being drawn, as degree positions with x = longitude and y =
     * latitude. They are in GCJ-02 when mApp.is_gcj02 is set, because typed input and location
     * fixes are converted before use. They are turned into map coordinates only when drawn.
     */
    private ArrayList<MapPos> m_pointList;
    /**
     * Edge lines of the current drawing, parallel by index to m_texts_distance. Each pair of
     * consecutive vertices has an edge, and from three vertices on the last entry is the closing
     * edge from the first vertex to the newest. clickMap, revoke and movePoint depend on that
     * order.
     */
    private ArrayList<com.garralin.mobile.vectorelements.Line> m_lines;
	private ArrayList<Text> m_texts_distance;
	/**
	 * Vertex Points parallel by index to m_pointList. The entry at the last index is drawn with
	 * lastPointStyle, except while it is selected.
	 */
	private ArrayList<Point> m_points;

    /**
     * Fill and area label of the current drawing. movePoint reads them to remove the old elements
     * before drawing new ones.
     */
    private Polygon m_polygon = null;
    private Text m_text = null;
	/**
	 * Saved closed polygons keyed by a random UUID. The same UUID is set as the ID metadata of
	 * each polygon's delete marker, so PolygonClickListener can look the entry up. It is a
	 * Hashtable created by the first savePolygon call.
	 */
	private Map<String,GWMultiPolygon> polygons;


    /**
     * Result of the latest addNewCloudQuery call. The worker threads write it and test it right
     * after each call.
     */
    private boolean m_bResult = false;
    /**
     * Error text buffer passed as an out-parameter to database and network calls and shown in
     * failure toasts. The same buffer is shared by all calls.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Out-parameters of addNewCloudQuery: area code, location name and the id returned for the new
     * record. They are read straight after each call, before the next call reuses them.
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    /**
     * Index of the selected vertex, in m_pointList or in the stored polygon named by polygonKey.
     * It is -1 when nothing is selected.
     */
    private int selectIndex;

    /**
     * Multiplying this radius by π gives 20037508.342789244, the constant used in getMoveLng.
     */
    public static final double EARTH_RADIUS = 6378137.0;

    private Projection m_proj;
    private NiceVideoPlayer videoView;

    /**
     * These match the values of mType: 1 for a ring around a point and 2 for drawn polygons.
     */
    public static final int TYPE_POINT = 1;
    public static final int TYPE_POLYGON = 2;
    /**
     * Codes for POINTIN. They record whether the selected vertex belongs to m_pointList
     * (POINT_IN_POINTLIST), to a stored polygon (POINT_IN_POLYGONS), or whether nothing is
     * selected (DEFAULT).
     */
    private static int DEFAULT = 113;
    private static int POINT_IN_POINTLIST = 112;
    private static int POINT_IN_POLYGONS=111;
    private int POINTIN = DEFAULT;
    /**
     * Values of mFromTag. backBtnClick hides the map for 2 and sets the map manager to state 6 for
     * 1.
     */
    public static final int FROM_MAP=1;
    public static final int FROM_LIST=2;
    private int mFromTag;
    private int mNeedQueryTime = 0;
    /**
     * Handler on the main looper, used to post view changes and the delayed stand-point query.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Current mode: 1 builds a ring around a point and 2 uses the drawn polygons. A single map tap
     * or the locate-add button switches from 1 to 2.
     */
    private int mType;
    private MapView mMapView;
    private MyLocationOverlay myLocationOverlay;




    // ------- 录制坐标-------
    private EditText lonDu,lonFen,lonMiao,latDu,latFen,latMiao;
	/**
	 * Coordinate-string field of the popup built by showPopViewGroup.
	 */
	private EditText et_group;

    /**
     * ly_view_move is the arrow panel shown in adjust mode. back and confirm belong to the
     * degree-minute-second popup.
     */
    private View back,confirm,ly_view_move;
	private View confirmGroup;
    /**
     * Set by setData. When true, the send button asks for the latest imagery instead of sending a
     * cloud query.
     */
    private boolean mIsGetLastSatelliteImagery;

    /**
     * Adapter over cloudTagList. initRecycler replaces it each time it builds the tag list.
     */
    private CloudTagAdapter cloudTagAdapter;

    //Tags
    private RecyclerView recyclerView;
    /**
     * Tags shown in the horizontal list. newAddCloudInfos turns the selected ones into services.
     */
    private List<CloudTag> cloudTagList;
    /**
     * Services of the request being prepared. It is rebuilt from the tags or from the analysis
     * nodes each time a request starts.
     */
    private List<CloudService> cloudServices;
    /**
     * Set by clickMap when the offered point lies inside a stored polygon, or when the shape it
     * would form intersects one. Callers read it after each clickMap call to stop a batch of
     * points.
     */
    private boolean isCover;
    private Button btn_analyse;
    /**
     * Set by clickMap when WyjzUtil rejects the shape with the new point; the point is then
     * removed again.
     */
    private boolean isIllegal;

    // ------- 控件-------
    private ImageView iv_layer;
    /**
     * Root view of this screen. It stays null until initUI runs and is set back to null by
     * destroyLayout.
     */
    private ViewGroup mNewCloudLayout;
    /**
     * Drawing tools. iv_adjust being selected marks adjust mode, and most actions refuse to run
     * while it is selected.
     */
    private ImageView iv_adjust, iv_multipolygon, iv_input_coord_group, iv_switch_point, map_iv_auto_add_point, iv_auto_add_point,
            iv_stand_point, iv_move_close;
    private ImageView pointView;

    private Button btn_send;

    private ImageView iv_move_top,iv_move_bottom,iv_move_left,iv_move_right,iv_revoke,iv_clear;
	private View addshpOrTxt_group;

    private View backView, operateView;
    private View popViewPoint, popViewGroup, popViewTips;
    private PopupWindow popupWindowPoint, popupWindowTips;
    // 弹框
    private PopupWindow popupWindowGroup;

    private PopupWindow popupWindowChoose;

    private TextView tv_title;
	private View backGroup;

    /**
     * Tiltable setting of the map saved in showLayout. backBtnClick writes it back after addLayout
     * has disabled tilting.
     */
    private boolean isTiltable = false;

    /**
     * Progress dialog for query and analysis requests, created on first use.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Progress dialog for the imagery request. It is closed in either of the two
     * SatelliteImageryUtil callbacks.
     */
    private ProgressDialog mProgressSatelliteDialog;


    /**
     * Point element currently drawn with selectPointStyle. It must be removed from m_vdsPoint
     * before a replacement is added.
     */
    private Point selectPoint;
    //手动绘制
    private MapPos selectMapPos;


    /**
     * Takes the map view and projection from the main activity. Views, styles, layers and lists
     * are created later, by initUI and setData.
     */
    public NewCloudMgr3(Context context, ViewGroup layoutMain, UIManager uiManager) {
        super(context, layoutMain, uiManager);
        MainActivity act = ((MainActivity) context);
        mMapView = act.getMapView();
        m_proj = act.getProjection();

    }


    /**
     * 清空图层
     */
    private void clear() {
        // Nothing is done until initLayer has created the lists and data sources. Also drops the
        // stored multipolygons and the current point selection.
        if (m_pointList == null) {
            return;
        }
        // Lists and data sources are emptied together, so no element stays on the map without a
        // list entry. Stored polygons in polygons are emptied as well, further down.
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts_distance.clear();
        m_polygon = null;
        m_text = null;
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_vdsPolygon.clear();
        // Leaves adjust mode and drops the selection, because the selected vertex no longer exists
        // after the lists are cleared.
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        if (polygons!=null) polygons.clear();
    }

    /**
     * 上一个点变为普通点
     */
    private void changeLastPointToNormal() {
        // Swaps the newest vertex's Point for one drawn with pointStyle, at the same index in
        // m_points. clickMap calls this before appending, so only the vertex it adds next carries
        // lastPointStyle. Nothing happens when either list is empty.
        if (m_points != null && m_points.size() > 0) {
            if (m_pointList != null && m_pointList.size() > 0) {
                int last_point_index = m_points.size() - 1;
                Point lastPoint = m_points.get(last_point_index);
                MapPos lastMapPos = m_pointList.get(m_pointList.size() - 1);
                // A new Point is built because the style is passed at construction. The old
                // element leaves the data source before the replacement is added.
                Point point1 = new Point(PubDef.getPosOnMapFrom84(m_proj, lastMapPos), pointStyle);

                m_vdsPoint.remove(lastPoint);
                m_points.remove(last_point_index);

                m_vdsPoint.add(point1);
                m_points.add(last_point_index, point1);
            }
        }
    }

    /**
     * 普通点变为上一个点
     */
    private void changeNormalPointToLast() {
        // Reverse of changeLastPointToNormal: redraws the newest vertex with lastPointStyle.
        // clickMap uses it after rejecting a point and revoke uses it after an undo, so the
        // remaining last vertex is highlighted again.
        if (m_points != null && m_points.size() > 0) {
            if (m_pointList != null && m_pointList.size() > 0) {
                int last_point_index = m_points.size() - 1;
                Point lastPoint = m_points.get(last_point_index);
                MapPos lastMapPos = m_pointList.get(m_pointList.size() - 1);
                Point point1 = new Point(PubDef.getPosOnMapFrom84(m_proj, lastMapPos), lastPointStyle);
                m_vdsPoint.remove(lastPoint);
                m_points.remove(last_point_index);
                m_vdsPoint.add(point1);
                m_points.add(last_point_index, point1);
            }
        }
    }

    /**
     * 判断绘制的是否是多边形，目前多边形最少3个点
     */
    private boolean checkIsPolygon() {
        // Needs m_pointList to exist. On false a centred toast has already been shown. Callers
        // call savePolygon only on true.
        if (m_pointList.size() < 3) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制多边形至少需要三个点");
            return false;
        }
        if(!WyjzUtil.checkCompletePolygonLegal(m_pointList)){
            ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
            return false;
        }
        return true;
    }

    /**
     * Adds one vertex given in degrees and redraws the drawing. With no stored polygons the point
     * goes straight to the legality check. Otherwise it is first refused, with isCover set, if it
     * lies inside a stored polygon or the shape it would form meets one. A point that makes the
     * shape illegal is removed again and isIllegal is set. Toasts go through
     * ThreadUtil.runOnUiThread.
     */
    private void clickMap(MapPos mapPos) {
        // Rounds both coordinates to seven decimals by formatting and reparsing, e.g.
        // 116.123456789 becomes 116.1234568. The vertices stored in m_pointList are these rounded
        // values.
        MapPos pos = new MapPos(StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", mapPos.getX()), mapPos.getX()), StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", mapPos.getY()), mapPos.getY()));
        // Both flags are reset on each call, so they describe only the point just offered.
        isCover = false;
        isIllegal = false;
        if(polygons==null||polygons.size()==0){
            changeLastPointToNormal();
            m_pointList.add(pos);
            final Point point1 = new Point(PubDef.getPosOnMapFrom84(m_proj, pos), lastPointStyle);
            // The legality check sees the list with the new point already appended. The Point
            // element is added to m_points only when the check passes.
            if (WyjzUtil.checkPolygonLegal(m_pointList)){
                m_points.add(point1);
                // From three vertices on, the last entry is the closing edge. It is dropped here
                // and rebuilt below. Trace: with three points m_lines is [1-2, 2-3, 1-3]; adding
                // point 4 removes 1-3, then adds 3-4 and 1-4. With two points the list holds only
                // [1-2], so nothing is removed.
                if (m_lines.size() > 2) {
                    m_lines.remove(m_lines.size() - 1);
                }
                if (m_texts_distance.size() > 2) {
                    m_texts_distance.remove(m_texts_distance.size() - 1);
                }
                // Edge from the previous vertex to the new one, with its length label from
                // getText.
                if (m_pointList.size() >= 2) {
                    MapPos mapPos1 = m_pointList.get(m_pointList.size() - 2);
                    MapPos mapPos2 = m_pointList.get(m_pointList.size() - 1);
                    Line line = MapUtil.getLine(m_proj, mapPos1, mapPos2, lineStyle);
                    Text m_text = getText(mapPos1, mapPos2);
                    m_lines.add(line);
                    m_texts_distance.add(m_text);
                }
                // Closing edge from the first vertex to the new one. It sits last in both lists
                // until the next point replaces it.
                if (m_pointList.size() > 2) {
                    MapPos mapPos1 = m_pointList.get(0);
                    MapPos mapPos2 = m_pointList.get(m_pointList.size() - 1);
                    Line line = MapUtil.getLine(m_proj, mapPos1, mapPos2, lineStyle);
                    Text m_text = getText(mapPos1, mapPos2);
                    m_lines.add(line);
                    m_texts_distance.add(m_text);
                }
                //绘制点图层
                m_vdsPolygon.clear();
                // All three sources are emptied and refilled instead of patched. Stored polygons
                // are redrawn first through refreashGWMultiPolygons, then this drawing's points,
                // edges and labels.
                m_vdsLine.clear();
                m_vdsPoint.clear();
                refreashGWMultiPolygons(polygons);
                Iterator<Point> iterator = m_points.iterator();
                while (iterator.hasNext()) {
                    Point next = iterator.next();
                    m_vdsPoint.add(next);
                }

                //绘制点之间连接的线图层
                for (Line line : m_lines) {
                    m_vdsLine.add(line);
                }
                for (Text text : m_texts_distance) {
                    m_vdsLine.add(text);
                }
                // Fill and area label exist only from three vertices on. MapUtil.getPolygon may
                // return null, in which case no fill is added but the label still is.
                if (m_pointList.size() >= 3) {
                    m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                    if (m_polygon != null) {
                        m_vdsPolygon.add(m_polygon);
                    }
                    addTextOverlay();
                }
            } else {
                // The rejected point is removed from m_pointList. m_points never received it, and
                // changeNormalPointToLast gives the remaining last vertex its highlight back.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    }
                });
                isIllegal = true;
                m_pointList.remove(m_pointList.size() - 1);
                changeNormalPointToLast();
            }
        } else {

            // Checks the point against the stored polygons in keySet order and stops at the first
            // conflict. PositionPnpoly is given the vertex count and the x and y lists, which
            // GWMultiPolygon and movePoint keep in step with posList.
            for (Map.Entry<String, GWMultiPolygon> entry:polygons.entrySet()) {
                GWMultiPolygon polygon = entry.getValue();
                // The point lies inside this stored polygon, so it is refused without changing any
                // list.
                if (MultiPolygonCheackUtil.PositionPnpoly(polygon.getPosListX().size(),polygon.getPosListX(),polygon.getPosListY(), pos.getX(),pos.getY())){
                    isCover = true;
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形相交");
                        }
                    });

                    break;
                } else {
                    // Otherwise a copy of the drawing plus the new point is tested, leaving
                    // m_pointList unchanged if the point is refused. With an empty drawing there
                    // is nothing to test beyond the inside check.
                    if (m_pointList!=null&&m_pointList.size()>0){
                        List<MapPos> mapPosList = new ArrayList<>();
                        for (MapPos mapPos1:m_pointList) {
                            mapPosList.add(mapPos1);
                        }
                        mapPosList.add(pos);
                        // With one vertex drawn, the candidate is a segment. getWktLineByPos
                        // closes its list, so the line runs first, second, first. JTS intersects
                        // is also true when the shapes only touch, so ending on a stored polygon's
                        // edge counts as a conflict.
                        if (m_pointList.size()==1){
                           LineString polygonWKT = getWktLineByPos(mapPosList);
                            Geometry geometry1 = polygon.getWktPolygon();
                            if (geometry1.intersects(polygonWKT)){
                                isCover = true;
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                    }
                                });
                                break;
                            }
                        } else if (m_pointList.size()>=2){
                            // 绘制的多边形
                            Geometry polygonWKT = getWktPolygonByPos(mapPosList);
                            // From two vertices on, the candidate is the closed polygon including
                            // the new point. Three positions give the four ring coordinates JTS
                            // requires. As with the line, touching a stored polygon counts as
                            // intersecting.
                            Geometry geometry1 = polygon.getWktPolygon();
                            if (polygonWKT.intersects(geometry1)){
                                isCover = true;
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                    }
                                });
                                break;
                            }
                        }
                    }
                }
            }
            // A conflicting point returns before any list changes. Callers see isCover, and the
            // toast is already posted.
            if (isCover){
                return;
            }
            // Same append, legality check and full redraw as the branch without stored polygons.
            // Here refreashGWMultiPolygons redraws the stored polygons under the new drawing.
            changeLastPointToNormal();
            m_pointList.add(pos);
            final Point point1 = new Point(PubDef.getPosOnMapFrom84(m_proj, pos), lastPointStyle);
            if (WyjzUtil.checkPolygonLegal(m_pointList)){
                m_points.add(point1);
                if (m_lines.size() > 2) {
                    m_lines.remove(m_lines.size() - 1);
                }
                if (m_texts_distance.size() > 2) {
                    m_texts_distance.remove(m_texts_distance.size() - 1);
                }
                if (m_pointList.size() >= 2) {
                    MapPos mapPos1 = m_pointList.get(m_pointList.size() - 2);
                    MapPos mapPos2 = m_pointList.get(m_pointList.size() - 1);
                    Line line = MapUtil.getLine(m_proj, mapPos1, mapPos2, lineStyle);
                    Text m_text = getText(mapPos1, mapPos2);
                    m_lines.add(line);
                    m_texts_distance.add(m_text);
                }
                if (m_pointList.size() > 2) {
                    MapPos mapPos1 = m_pointList.get(0);
                    MapPos mapPos2 = m_pointList.get(m_pointList.size() - 1);
                    Line line = MapUtil.getLine(m_proj, mapPos1, mapPos2, lineStyle);
                    Text m_text = getText(mapPos1, mapPos2);
                    m_lines.add(line);
                    m_texts_distance.add(m_text);
                }
                //绘制点图层
                m_vdsPolygon.clear();
                m_vdsLine.clear();
                m_vdsPoint.clear();
                refreashGWMultiPolygons(polygons);
                Iterator<Point> iterator = m_points.iterator();
                while (iterator.hasNext()) {
                    Point next = iterator.next();
                    m_vdsPoint.add(next);
                }

                //绘制点之间连接的线图层
                for (Line line : m_lines) {
                    m_vdsLine.add(line);
                }
                for (Text text : m_texts_distance) {
                    m_vdsLine.add(text);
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
                isIllegal = true;
                m_pointList.remove(m_pointList.size() - 1);
                changeNormalPointToLast();
            }


        }
    }

    //添加删除图标
    private Marker addPolygonDeleteIv() {
        // Puts the delete marker at the vertex average of m_pointList, not at the area centroid.
        // E.g. vertices (0,0), (2,0), (2,2), (0,2) give (1,1). savePolygon calls this before it
        // clears m_pointList.
        double siumx = 0;
        double siumy = 0;
        for (MapPos mapPos : m_pointList) {
            siumx = siumx + mapPos.getX();
            siumy = siumy + mapPos.getY();
        }
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        markerStyleBuilder.setScaleWithDPI(true);
        // Marker size 20, scaled with screen density.
        markerStyleBuilder.setSize(20);

        double centerX = (siumx / m_pointList.size());
        // The 0.000001 added to the y sum moves the marker north by 0.000001 divided by the vertex
        // count, e.g. by 0.00000025 degrees for four vertices. It then no longer sits exactly on
        // the area label placed at the plain average.
        double CenterY = (siumy + 0.000001) / m_pointList.size();

        MapPos mapPos = new MapPos(centerX, CenterY);
        MapPos positionOnMap = PubDef.getPosOnMapFrom84(m_proj, mapPos);
        MarkerStyle markerStyle = markerStyleBuilder.buildStyle();
        Marker deletePointMarker = new Marker(positionOnMap, markerStyle);
        return  deletePointMarker;
    }

    /**
     * Adds the current drawing's area label at the vertex average and keeps it in m_text so
     * movePoint can remove it. The area from Spatialcalculate.toAreaMapPos is divided by 666.66
     * and shown with one decimal and 亩, e.g. 6666.6 gives 10.0亩.
     */
    private void addTextOverlay() {
        double siumx = 0;
        double siumy = 0;
        for (MapPos mapPos : m_pointList) {
            siumx = siumx + mapPos.getX();
            siumy = siumy + mapPos.getY();
        }
        NumberFormat n = new DecimalFormat("##0.0");
        double centerX = (siumx / m_pointList.size());
        double CenterY = siumy / m_pointList.size();

        MapPos mapPos = new MapPos(centerX, CenterY);
        MapPos positionOnMap = PubDef.getPosOnMapFrom84(m_proj, mapPos);
        m_text = new Text(positionOnMap, textStyle, n.format(Spatialcalculate.toAreaMapPos(m_pointList) / 666.66) + "亩");
        m_vdsPolygon.add(m_text);
    }

    /**
     * 展示卫星图
     *
     * @param mBitmap  卫星图
     * @param mPosList 卫星图四角坐标
     */
    private void addBitmapOnMapBySatellite(final Bitmap mBitmap, List<MapPos> mPosList) {
        // Any earlier imagery layer is removed first, so a call with an empty corner list just
        // clears the imagery from the map.
        if (satelliteImageryLayer != null) {
            mMapView.getLayers().remove(satelliteImageryLayer);
            satelliteImageryLayer = null;
        }

        if (CollectionUtil.isEmpty(mPosList)) {
            return;
        }
        // Three control points tie the bitmap to the map. The pixel corners (0,h), (w,h) and
        // (w,0), where y grows downward, are paired in order with p4sNew, p3sNew and p2sNew
        // computed below.
        com.garralin.mobile.graphics.Bitmap bitmap = BitmapUtils.createBitmapFromAndroidBitmap(mBitmap);
        MapPosVector p2D = new MapPosVector();
        ScreenPosVector s2D = new ScreenPosVector();

        ScreenPos p1s = new ScreenPos(0,mBitmap.getHeight());
        ScreenPos p2s = new ScreenPos(mBitmap.getWidth(),mBitmap.getHeight());
        ScreenPos p4s = new ScreenPos(mBitmap.getWidth(),0);
        s2D.add(p1s);
        s2D.add(p2s);
        s2D.add(p4s);

        // Corners arrive in degrees. pList holds them in the base projection for the geometry
        // below, and pointList holds them as GeoPoints for zoomToBound. Indexes 0 to 3 are read,
        // so four corners are needed.
        List<MapPos> pList = new ArrayList<>();
        ArrayList<GeoPoint> pointList = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(mPosList)) {
            for (MapPos pos : mPosList) {
                MapPos mapPos = PubDef.getPosOnMapFrom84(mMapView.getOptions().getBaseProjection(), pos);
                pList.add(mapPos);
                pointList.add(PubDef.MapPos84ToGeoPoint(pos));
            }
        }

        // width is the distance from corner 0 to corner 1 and high from corner 0 to corner 3, in
        // projected units. calcuY is the height the image would have at the width's scale: e.g. a
        // 1000×500 bitmap with width 2000 gives calcuY 1000.
        double width = Math.sqrt(Math.pow(pList.get(1).getX() - pList.get(0).getX(), 2)
                + Math.pow(pList.get(1).getY() - pList.get(0).getY(), 2));
        double high = Math.sqrt(Math.pow(pList.get(0).getX() - pList.get(3).getX(), 2)
                + Math.pow(pList.get(0).getY() - pList.get(3).getY(), 2));
        double calcuY = mBitmap.getHeight()*width/mBitmap.getWidth();

        MapPos p1 = pList.get(0);
        MapPos p2 = pList.get(1);
        MapPos p3 = pList.get(2);
        MapPos p4 = pList.get(3);


        // The new corners sit symmetrically about the midpoints of sides p1–p4 and p2–p3, spread
        // by calcuY/high of each side, so the overlay keeps the bitmap's aspect ratio. With calcuY
        // equal to high they reduce to p1, p2 and p3. E.g. p1 (0,100), p4 (0,0) and ratio 0.5 give
        // p4sNew (0,75).
        double newP4X =  ((p1.getX()) + (p4.getX()))/2 + (((p1.getX())-(p4.getX()))*calcuY/high)/2;
        double newP4Y =  ((p1.getY()) + (p4.getY()))/2 + (((p1.getY())-(p4.getY()))*calcuY/high)/2;
        MapPos p4sNew = new MapPos(newP4X, newP4Y);

        double newP3X =  ((p2.getX()) + (p3.getX()))/2 + (((p2.getX())-(p3.getX()))*calcuY/high)/2;
        double newP3Y =  ((p2.getY()) + (p3.getY()))/2 + (((p2.getY())-(p3.getY()))*calcuY/high)/2;
        MapPos p3sNew = new MapPos(newP3X, newP3Y);

        double p2X =  ((p2.getX()) + (p3.getX()))/2-(((p2.getX())-(p3.getX()))*calcuY/high)/2;
        double p2Y =  ((p2.getY()) + (p3.getY()))/2-(((p2.getY())-(p3.getY()))*calcuY/high)/2;
        MapPos p2sNew = new MapPos(p2X, p2Y);

        p2D.add(p4sNew);
        p2D.add(p3sNew);
        p2D.add(p2sNew);

        // The tile source draws the bitmap in the base projection using the three map and pixel
        // control point pairs.
        BitmapOverlayRasterTileDataSource tileDataSource = new BitmapOverlayRasterTileDataSource(1,18,bitmap,
                mMapView.getOptions().getBaseProjection(),p2D,s2D);

        satelliteImageryLayer = new RasterTileLayer(tileDataSource);
        satelliteImageryLayer.setTileSubstitutionPolicy(TileSubstitutionPolicy.TILE_SUBSTITUTION_POLICY_VISIBLE);
        mMapView.getLayers().add(satelliteImageryLayer);
        // Moves the camera to the imagery corners.
        zoomToBound(pointList);
    }

    private void dismissSatelliteImagery() {
        // Called from destroyLayout, so the imagery does not stay on the map after the screen
        // closes.
        if (satelliteImageryLayer != null) {
            mMapView.getLayers().remove(satelliteImageryLayer);
            satelliteImageryLayer = null;
        }
    }

    /**
     * Parses free text into MapPos values appended to outList. It returns false after a toast on
     * any problem. Only unsigned decimal numbers are extracted, so any separators work and minus
     * signs are ignored, e.g. "116 39, 117 39, 117 40" gives three points. outList keeps the
     * points already added even when false is returned.
     */
    private boolean formatCoor(String input, List<MapPos> outList){
        List<Double>  listNum = new ArrayList<Double>();
        Pattern p = Pattern.compile("\\d+(\\.\\d+)?");
        Matcher m = p.matcher(input);
        while (m.find()) {
            double temp = Double.parseDouble(m.group(0));
            listNum.add(temp);
        }
        // An empty or odd count of numbers cannot form longitude–latitude pairs.
        if (listNum.size() == 0 || (listNum.size() %2 == 1)){
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        // For more than three numbers, a final pair equal to the first pair is read as ring
        // closure and dropped. E.g. "116 39 117 39 117 40 116 39" ends with the pairs (116,39),
        // (117,39), (117,40).
        if(listNum.size() >3){
            if(listNum.get(0).equals(listNum.get(listNum.size()-2))&&listNum.get(1).equals(listNum.get(listNum.size()-1))){
                listNum.remove(listNum.size()-1);
                listNum.remove(listNum.size()-1);
            }
        }
        // Numbers are taken in pairs, and i++ inside skips past the latitude. The even count keeps
        // i+1 inside the list. A longitude outside 70 to 140, or a latitude outside 0 to 60, stops
        // parsing with a range toast.
        for (int i=0; i<listNum.size(); i++){
            if (listNum.get(i) >=70 && listNum.get(i)<=140){
                if (listNum.get(i+1) >=0 && listNum.get(i+1)<=60){
                    MapPos point = new MapPos(listNum.get(i), listNum.get(i+1));
                    if(mApp.is_gcj02) {// 如果是自定义地图 画点就是马厂  加到列表里面就是wgs84  应该按照点的类型处理
                        point = GCJ02Util.gps84ToGcj02(point);
                    }
                    outList.add(point);
                    i++;
                } else {
                    ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");


                    return false;
                }
            }else {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");


                return false;
            }
        }
        // The parsed points must also pass WyjzUtil.checkPolygonLegal as a group before true is
        // returned.
        if(!WyjzUtil.checkPolygonLegal(outList)){
            ToastUtil.showMsgInCenterShort(mContext,"请输入正确的坐标");


            return false;
        }
        return true;
    }

    /**
     * Builds the query area for the current mode and asks SatelliteImageryUtil for the latest
     * imagery over it. Mode 2 uses the drawing, the stored polygons or both; mode 1 uses a ring
     * around the device location or the map focus. Area (divided by 666.66) and WKT go in the
     * request, and the bounds centre gives the query point. The answer arrives in
     * onSatelliteImageryError or onSatelliteImageryReady.
     */
    private void getLastSatelliteImagery() {
        ArrayList<MapPos> list = new ArrayList<>();
        float area = 0;
        GeoPoint geoPoint = null;
        String polyVal = null;
        if (mType == 2) {
            // list is a copy of m_pointList, so the GCJ-02 conversion below leaves the drawn
            // points as they are.
            list = new ArrayList<>(m_pointList);
            // An empty drawing is accepted only when stored polygons exist; then those alone are
            // sent. Each early return re-enables the stand-point button, which its click handler
            // disabled.
            if (m_pointList.size() == 0) {
                if (polygons == null || polygons.size() == 0) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    //切换按钮回到原来的状态
                    iv_stand_point.setEnabled(true);
                    return;
                }
            } else if (m_pointList.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                //切换按钮回到原来的状态
                iv_stand_point.setEnabled(true);
                return;
            } else {
                if (!WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    //切换按钮回到原来的状态
                    iv_stand_point.setEnabled(true);
                    return;
                }
            }
        } else if (mType == 1) {

            if (!mIsSendLocatePoint) {
                int[] location = new int[2];
                pointView.getLocationOnScreen(location);
                String point = mMapView.getFocusPos().getX() + "" + mMapView.getFocusPos().getY();
                LogUtils.i("point",point);
            }

            // The ring centre is the device location after the stand-point button, otherwise the
            // map focus converted to a GeoPoint. With no location the method stops after a toast.
            if (mIsSendLocatePoint) {
                geoPoint = myLocationOverlay.getMyLocation();
            } else {
                geoPoint = PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos());
            }
            if (geoPoint == null) {
                ToastUtil.showMsg(mContext, "未获取到当前位置");
                return;
            }
            // Ring radius from Spatialcalculate.getDistOnMap for 200 around the centre. It is
            // applied to the centre obtained below through the Mec conversions.
            float radius_px = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(geoPoint, 200.0f);
            //圆心
            MapPos mapPos;
            if (mIsSendLocatePoint) {
                mapPos = PubDef.GeoPointToMapPosMec(geoPoint);

            } else {
                mapPos = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            }


            // Ring vertices are placed every π/20 radians up to 2π, up to 40 of them, starting
            // from the north side of the centre and going clockwise. Each one is converted back to
            // degrees with MapPosMecToPos84.
            double dRad = Math.PI / 20;
            MapPos ptTemp;
            for (double f = dRad; f <= 2 * Math.PI; f += dRad) {
                ptTemp = new MapPos(mapPos.getX() + Math.sin(f) * radius_px, mapPos.getY() + radius_px * Math.cos(f));
                ptTemp = PubDef.MapPosMecToPos84(ptTemp);
                list.add(ptTemp);
            }
        }
        GeometryFactory geometryFactory = new GeometryFactory();
        if (list.size() != 0) {
            // When the app draws in GCJ-02, the list is converted to WGS84 before any geometry is
            // built, so the request carries WGS84 values.
            if (mApp.is_gcj02) {
                List<MapPos> posList2 = new ArrayList<>();
                for (MapPos pos : list) {
                    posList2.add(GCJ02Util.gcj02ToGps84(pos));
                }
                list.clear();
                list.addAll(posList2);
            }

            com.vividsolutions.jts.geom.Polygon wktPolygon = getWktPolygonByPos(list);
            area = Spatialcalculate.toAreaMapPos(list);
            // A lone drawing sends its own polygon with area from toAreaMapPos. With stored
            // polygons, the stored ones fill the array in keySet order and the drawing takes the
            // last slot. Two stored polygons, for example, put the drawing at index 2. The area
            // then comes from MapUtil.getArea over the whole multipolygon.
            if (polygons == null || polygons.size() == 0) {
                    area = (float) (area / 666.66);
                    polyVal = wktPolygon.toString();
            } else {
                int length = 0;
                com.vividsolutions.jts.geom.Polygon[] polygonArray = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gwMP = polygons.get(key);
                    List<MapPos> posList = gwMP.getPosList();
                    if (mApp.is_gcj02) {
                        List<MapPos> posList2 = new ArrayList<>();
                        for (MapPos pos : gwMP.getPosList()) {
                            posList2.add(GCJ02Util.gcj02ToGps84(pos));
                        }
                        // The stored polygon's list is kept; the WGS84 copy is used here.
                        posList = posList2;
                    }
                    polygonArray[length] = getWktPolygonByPos(posList);
                    length++;
                }
                polygonArray[polygons.size()] = wktPolygon;
                MultiPolygon multiPolygon = geometryFactory.createMultiPolygon(polygonArray);
                area = (float) (MapUtil.getArea(multiPolygon) / 666.66);
                polyVal = multiPolygon.toString();
            }
        } else {
            // Only stored polygons are sent. One becomes a single polygon WKT and several a
            // multipolygon. In mode 2 the checks above make sure polygons is non-empty here.
            int length = 0;
            if (polygons.size() == 1) {
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gwMP = polygons.get(key);
                    List<MapPos> posList = gwMP.getPosList();
                    if (mApp.is_gcj02) {
                        List<MapPos> posList2 = new ArrayList<>();
                        for (MapPos pos : gwMP.getPosList()) {
                            posList2.add(GCJ02Util.gcj02ToGps84(pos));
                        }
                        posList = posList2;
                    }
                    com.vividsolutions.jts.geom.Polygon wktPolygon = getWktPolygonByPos(posList);
                    if (length == 0) {
                        area = Spatialcalculate.toAreaMapPos(list);
                    }
                    area = (float) (MapUtil.getArea(wktPolygon) / 666.66);
                    polyVal = wktPolygon.toString();
                    length++;
                }
            } else {
                com.vividsolutions.jts.geom.Polygon[] polygonArray = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gwMP = polygons.get(key);
                    List<MapPos> posList = gwMP.getPosList();
                    if (mApp.is_gcj02) {
                        List<MapPos> posList2 = new ArrayList<>();
                        for (MapPos pos : gwMP.getPosList()) {
                            posList2.add(GCJ02Util.gcj02ToGps84(pos));
                        }
                        posList = posList2;
                    }
                    com.vividsolutions.jts.geom.Polygon wktPolygon = getWktPolygonByPos(posList);
                    if (length == 0) {
                        area = Spatialcalculate.toAreaMapPos(list);
                    }
                    polygonArray[length] = wktPolygon;
                    length++;
                }
                MultiPolygon multiPolygon = geometryFactory.createMultiPolygon(polygonArray);
                area = (float) (MapUtil.getArea(multiPolygon) / 666.66);
                polyVal = multiPolygon.toString();
            }
        }

        //计算中心点经纬度
         if (list.size() != 0) {
            // Query centre: the bounds centre of the sent list, or when there is none, of the
            // first stored polygon in keySet order, converted to WGS84 the same way.
            GeoBound geoBound = new GeoBound(list);
            geoPoint = geoBound.mGeoCenter;
        } else {
            for (String key : polygons.keySet()) {
                GWMultiPolygon gwMP = polygons.get(key);
                List<MapPos> centerPosList = new ArrayList<>();
                for (MapPos pos : gwMP.getPosList()) {
                    centerPosList.add(mApp.is_gcj02 ? GCJ02Util.gcj02ToGps84(pos) : pos);
                }
                GeoBound geoBound = new GeoBound(centerPosList);
                geoPoint = geoBound.mGeoCenter;
                break;
            }
        }
        //2.通过接口根据中心点获取最新影像信息
        double latitude = geoPoint.getLatitudeE6() * 1.0 / 1000000;
        // GeoPoint stores degrees times one million as integers, e.g. 39904200 gives 39.9042.
        double longitude = geoPoint.getLongitudeE6() * 1.0 / 1000000;
        // The dialog stays up until one of the two callbacks below closes it.
        mProgressSatelliteDialog.setTitle("获取最新遥感影像中");
        mProgressSatelliteDialog.show();
        // The results go to onSatelliteImageryError and onSatelliteImageryReady.
        SatelliteImageryUtil.INSTANCE.getTheLatestSatelliteImagery(mContext,false,longitude,latitude,area,polyVal,
                data-> onSatelliteImageryError(data),
                (code, msg, data) -> onSatelliteImageryReady(code, msg, data));
    }

    /**
     * Turns a northward distance into degrees of latitude using 8.983152841195214e-06, which
     * equals 180 / 20037508.342789244. That is degrees per metre along the equator of a sphere
     * with EARTH_RADIUS. movePoint passes 1.0, a step of about 0.000009 degrees.
     */
    public static double getMoveLat(double y) {
        double angle = 8.983152841195214e-06;
        return angle * y;
    }

    /**
     * Same factor divided by cos(latitude), so a longitude step covers the same ground as the
     * latitude step. E.g. at latitude 60 the cosine is 0.5 and one unit gives about 0.000018
     * degrees. lat is reused to hold the cosine.
     */
    public static double getMoveLng(double lat, double length) {

        double degreeLength = 20037508.342789244;
        lat = Math.cos(Math.toRadians(lat));
        degreeLength = degreeLength * lat;
        double angle = 180 / degreeLength;
        return angle * length;
    }

    /**
     * Next analysis serial number: the last stored number plus one. It reads the database
     * synchronously on the calling thread, and strErr receives any error.
     */
    private int getNewAnalyseBh() {
        CloudDbManager manager = CloudDbManager.getInstance(mContext);
        int bh = manager.getLastAnalyseBh(strErr);
        bh = bh + 1;
        return bh;
    }

    /**
     * Next cloud query serial number, worked out the same way from the cloud table.
     */
    private int getNewCloudBh() {
        CloudDbManager manager = CloudDbManager.getInstance(mContext);
        int bh = manager.getLastCloudBh(strErr);
        bh = bh + 1;
        return bh;
    }

    /**
     * Builds the length label for edge pos–pos2, placed at the midpoint of the two degree
     * positions. Distance from toMetersComplete is shown with two decimals, in kilometres above
     * 1000: 1500 gives 1.50千米 and 850 gives 850.00米. A new style is built for each label.
     */
    private Text getText(MapPos pos, MapPos pos2) {
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        textStyleBuilder.setStrokeColor(new Color(0xFF24FF00));
        textStyleBuilder.setColor(new Color(0xFF24FF00));
        textStyleBuilder.setHideIfOverlapped(false);
        String radius;
        NumberFormat ddf1 = new DecimalFormat("##0.00");
        float distance = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(pos), PubDef.MapPos84ToGeoPoint(pos2));
        if (distance > 1000) {
            radius = ddf1.format(distance / 1000.0f) + "千米";
        } else {
            radius = ddf1.format(distance) + "米";
        }
        MapPos doubleMapPos = new MapPos((pos.getX() + pos2.getX()) / 2, (pos.getY() + pos2.getY()) / 2);
        MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, doubleMapPos);
        return new Text(mapPos, textStyleBuilder.buildStyle(), radius);
    }

    /**
     * Area label for any list of degree positions, used for stored polygons. It has the same
     * placement and formula as addTextOverlay but is returned instead of kept in m_text.
     */
    private Text getTextOverlay(List<MapPos> list) {
        double x = 0;
        double y = 0;
        for (MapPos mapPos : list) {
            x = x + mapPos.getX();
            y = y + mapPos.getY();
        }
        NumberFormat ddf1 = new DecimalFormat("##0.0");
        MapPos doubleMapPos = new MapPos(x / list.size(), y / list.size());
        MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, doubleMapPos);
        return new Text(mapPos, textStyle, ddf1.format(Spatialcalculate.toAreaMapPos(list) / 666.66) + "亩");
    }

    //坐标转线
    private com.vividsolutions.jts.geom.LineString getWktLineByPos(List<MapPos> posList) {
        // Copies the first coordinate to the end, so n positions give n+1 coordinates. For two
        // positions A and B the line runs A, B, A.
        Coordinate coordinates[] = new Coordinate[posList.size() + 1];
        for (int i = 0; i < posList.size(); i++) {
            coordinates[i] = new Coordinate(posList.get(i).getX(), posList.get(i).getY());
        }
        coordinates[posList.size()] = coordinates[0];
        GeometryFactory geometryFactory = new GeometryFactory();
        return geometryFactory.createLineString(coordinates);
    }

    //  坐标转多边行
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> posList) {
        // Closes the ring the same way, so three positions give the four coordinates a JTS
        // LinearRing requires. The polygon has no holes and carries raw degree values with no
        // SRID.
        Coordinate coordinates[] = new Coordinate[posList.size() + 1];
        for (int i = 0; i < posList.size(); i++) {
            coordinates[i] = new Coordinate(posList.get(i).getX(), posList.get(i).getY());
        }
        coordinates[posList.size()] = coordinates[0];
        GeometryFactory geometryFactory = new GeometryFactory();
        LinearRing linearRing = geometryFactory.createLinearRing(coordinates);
        return geometryFactory.createPolygon(linearRing, null);
    }

    /**
     * Wires the screen's controls. Most drawing actions first check iv_adjust and refuse to run
     * while adjust mode is on, with a toast asking to leave it.
     */
    private void initClick() {
        // Back returns through the activity and shows again the help, measure and precise-location
        // controls that addLayout hid.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) mContext).setMapHelpDocMargin(10, 5, 0, 0);
                ((MainActivity) mContext).onBackPressed();
                ((MainActivity) mContext).showMapHelpDoc(View.VISIBLE);
                ((MainActivity) mContext).setMeasureVisible(View.VISIBLE);
                ((MainActivity) mContext).setMapPreciseLocation(View.VISIBLE);
            }
        });
        iv_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopLayer(view);
            }
        });

        // Coordinate input clears the drawing and opens InputCoorFragment. The returned text is
        // split into groups. Several groups are each drawn and saved as separate polygons. A
        // single group with one point only moves the map there in mode 1. A single group with
        // several points becomes the current drawing.
        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                clear();
                FragmentManager manager = ((FragmentActivity) mContext).getSupportFragmentManager();
                InputCoorFragment inputCoorFragment = new InputCoorFragment();
                inputCoorFragment.setContext(mContext);
                inputCoorFragment.show(manager, "");
                inputCoorFragment.setOnDrawClickListener(new InputCoorFragment.OnDrawClickListener() {
                    @Override
                    public void onDrawClicked(String content) {
                        // Splits on an ASCII or a full-width semicolon, so "116 39 117 39 117
                        // 40；118 39 119 39 119 40" gives two groups.
                        String[] coords = content.split(";|；");
                        if (coords.length > 1) {
                            // The labelled loop lets a conflicting or illegal point in any group
                            // stop the remaining groups as well.
                            out:
                            for (int i = 0; i < coords.length; i++) {
                                List<MapPos> list = new ArrayList<>();
                                if (formatCoor(coords[i], list)) {
                                    // Group input always draws polygons, so a screen in mode 1
                                    // switches to mode 2 first.
                                    if (mType == 1) {
                                        setData(2, mFromTag, false);
                                    }
                                    for (int j = 0; j < list.size(); j++) {
                                        MapPos pos = list.get(j);
                                        clickMap(pos);
                                        if (isCover || isIllegal) {
                                            break out;
                                        }
                                    }
                                    if (m_pointList.size() > 0) {
                                        zoomToBound(m_pointList);
                                    }
                                    // A valid group is saved into polygons, so the next group
                                    // starts from an empty drawing. An invalid group that is not
                                    // the last returns and leaves the dialog open. A failed last
                                    // group falls through and the dialog is dismissed.
                                    if (checkIsPolygon()) {
                                        savePolygon();
                                    } else if (i != coords.length - 1) {
                                        return;
                                    }
                                } else {
                                    // formatCoor already showed why the group failed, and the
                                    // dialog stays open for correction.
                                    return;
                                }
                            }
                        } else {
                            List<MapPos> list = new ArrayList<>();
                            if (formatCoor(content, list)) {
                                // A single point switches to mode 1 and centres the map on it
                                // instead of adding a vertex.
                                if (list.size() == 1) {
                                    mIsSendLocatePoint = false;
                                    if (mType == 2) {
                                        setData(1, mFromTag, false);
                                    }
                                    ((MainActivity) mContext).getMapView()
                                            .setFocusPos(PubDef.getPosOnMapFrom84(m_proj, list.get(0)), 0.5f);
                                } else {
                                    if (mType == 1) {
                                        setData(2, mFromTag, false);
                                    }
                                    // Points go through clickMap one by one, and the loop stops at
                                    // the first illegal one.
                                    for (int i = 0; i < list.size(); i++) {
                                        MapPos pos = list.get(i);
                                        clickMap(pos);
                                        if (isIllegal) {
                                            break;
                                        }
                                    }
                                    if (m_pointList.size() > 0) {
                                        zoomToBound(m_pointList);
                                    }
                                }
                            } else {
                                return;
                            }
                        }
                        inputCoorFragment.dismiss();
                        // Conflict and illegality toasts are repeated 500 ms after the dialog
                        // closes.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isCover) {
                                    ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形相交");
                                }
                                if (isIllegal) {
                                    ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
                                }
                            }
                        }, 500);
                    }
                });
            }
        });
        // Undo removes the newest vertex of the current drawing.
        iv_revoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                revoke();
            }
        });
        // Quick query at the device location. It switches to mode 1 and requires a fix that is
        // non-zero and at most 60 s old. It then centres the map at zoom 16 and calls
        // newAddCloudInfos 1500 ms later. setZoom and setFocusPos both get 1.5 as their second
        // argument.
        iv_stand_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Stays disabled until newAddCloudInfos or one of the early returns below enables
                // it again.
                iv_stand_point.setEnabled(false);
                clear();
                mIsSendLocatePoint = true;
                if (mIsSendLocatePoint) {
                    mType = 1;
                    operateView.setVisibility(View.GONE);
                    iv_adjust.setVisibility(View.GONE);
                    pointView.setVisibility(View.GONE);
                    if (myLocationOverlay == null) {
                        myLocationOverlay = mApp.getMyLocationOverlay();
                    }
                    GeoPoint gp = myLocationOverlay.getMyLocation();
                    // A zero latitude or longitude counts as no fix.
                    if (gp == null || gp.getLatitudeE6() == 0 || gp.getLongitudeE6() == 0) {
                        ToastUtil.showMsg(mContext, "暂未定位到您的位置，请稍后重试！");
                        iv_stand_point.setEnabled(true);
                        return;
                    }
                    // Fixes older than 60000 ms are refused with a toast asking to relocate in the
                    // open.
                    long time = System.currentTimeMillis() - myLocationOverlay.getLastLocationTime();
                    if (time > 60 * 1000) {
                        ToastUtil.showMsg(mContext,
                                "未获取到最新位置，请在开阔处重新定位！");
                        iv_stand_point.setEnabled(true);
                        return;
                    }
                    pointView.setVisibility(View.VISIBLE);
                    mMapView.setZoom(16f, 1.5f);
                    mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, gp), 1.5f);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            newAddCloudInfos();
                        }
                    }, 1500);
                } else {
                    setData(1, mFromTag, false);
                    iv_stand_point.setEnabled(true);
                }
            }
        });
        // Clears the current drawing and the stored polygons.
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clear();
            }
        });
        // The flag set by setData decides between the imagery request and a cloud query.
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (mIsGetLastSatelliteImagery) {
                    getLastSatelliteImagery();
                } else {
                    newAddCloudInfos();
                }
            }
        });
        // Analysis uses the same shape but services taken from the analysis node list.
        btn_analyse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                showAnalysePopuoWindow(mNewCloudLayout);
            }
        });
        // Entering adjust mode needs a drawing or a stored polygon. It hides the tools, shows the
        // arrow panel and gives the point layer a listener that selects the tapped vertex. The
        // overlay listener becomes empty, so map taps stop adding vertices. Leaving goes through
        // iv_move_close.
        iv_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!iv_adjust.isSelected()) {
                    if (polygons == null || polygons.size() == 0) {
                        if (m_pointList.size() == 0) {
                            ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                            return;
                        }
                    }
                    iv_adjust.setSelected(true);
                    ly_view_move.setVisibility(View.VISIBLE);
                    iv_adjust.setVisibility(View.GONE);
                    iv_stand_point.setVisibility(View.GONE);
                    if (mType == 2) {
                        iv_stand_point.setVisibility(View.GONE);
                        iv_input_coord_group.setVisibility(View.GONE);
                    }
                    iv_layer.setVisibility(View.GONE);
                    // On a tap, any previous selection is first redrawn with the last-vertex or
                    // normal style. The tapped position is then matched against m_pointList and,
                    // if not found there, against each stored polygon's posList.
                    m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                        @Override
                        public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                            VectorElement vectorElement = clickInfo.getVectorElement();
                            com.garralin.mobile.geometry.Geometry geometry = vectorElement.getGeometry();
                            MapPos geoPosition = geometry.getCenterPos();
                            // The tapped element's centre is turned back into degrees and compared
                            // by MapPos.toString with stored positions. A match needs the round
                            // trip to give the same text as the stored value.
                            MapPos pos = PubDef.getPos84FromPosOnMap(m_proj, geoPosition);

                            // Undoes the previous selection in m_points, restoring lastPointStyle
                            // when it was the newest vertex.
                            if (POINTIN == POINT_IN_POINTLIST) {
                                if (selectIndex != -1) {
                                    MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
                                    Point point = null;
                                    if (m_points.size() > 0) {
                                        if (selectIndex == m_points.size() - 1) {
                                            point = new Point(mapPos, lastPointStyle);
                                        } else {
                                            point = new Point(mapPos, pointStyle);
                                        }
                                    } else {
                                        point = new Point(mapPos, pointStyle);
                                    }
                                    m_vdsPoint.remove(selectPoint);
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(point);
                                    m_points.add(selectIndex, point);
                                }
                            } else if (POINTIN == POINT_IN_POLYGONS) {
                                if (polygons != null && polygons.size() > 0) {
                                    // Same restore for a vertex of the stored polygon named by
                                    // polygonKey, in that polygon's Point list.
                                    GWMultiPolygon multiPolygon = polygons.get(polygonKey);
                                    if (selectIndex != -1) {
                                        MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
                                        Point point = null;
                                        if (multiPolygon.getPoints().size() > 0) {
                                            if (selectIndex == multiPolygon.getPoints().size() - 1) {
                                                point = new Point(mapPos, lastPointStyle);
                                            } else {
                                                point = new Point(mapPos, pointStyle);
                                            }
                                        } else {
                                            point = new Point(mapPos, pointStyle);
                                        }
                                        m_vdsPoint.remove(selectPoint);
                                        multiPolygon.getPoints().remove(selectIndex);
                                        m_vdsPoint.add(point);
                                        multiPolygon.getPoints().add(selectIndex, point);
                                    }
                                }
                            }
                            POINTIN = DEFAULT;
                            // First match in the current drawing becomes the selection and is
                            // redrawn in place with selectPointStyle.
                            for (int i = 0; i < m_pointList.size(); i++) {
                                MapPos end = m_pointList.get(i);
                                if (pos.toString().equals(end.toString())) {
                                    POINTIN = POINT_IN_POINTLIST;
                                    selectIndex = i;
                                    selectMapPos = m_pointList.get(selectIndex);
                                    selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                                    m_vdsPoint.remove(m_points.get(selectIndex));
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(selectPoint);
                                    m_points.add(selectIndex, selectPoint);
                                    break;
                                }
                            }
                            // Stored polygons are searched only when the current drawing gave no
                            // selection and polygons is not empty.
                            if ((POINTIN == POINT_IN_POINTLIST && selectPoint != null) ||
                                    polygons == null || polygons.size() == 0) {
                            } else {
                                // The first matching vertex ends both loops, so later polygons
                                // are not searched.
                                for (Iterator<String> iterator = polygons.keySet().iterator(); iterator.hasNext(); ) {
                                    String key = iterator.next();
                                    GWMultiPolygon multiPolygon = polygons.get(key);
                                    List<MapPos> polygonPointList = multiPolygon.getPosList();
                                    for (int i = 0; i < polygonPointList.size(); i++) {
                                        MapPos end = polygonPointList.get(i);
                                        if (pos.toString().equals(end.toString())) {
                                            POINTIN = POINT_IN_POLYGONS;
                                            polygonKey = key;
                                            selectIndex = i;
                                            selectMapPos = polygonPointList.get(selectIndex);
                                            selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                                            m_vdsPoint.remove(multiPolygon.getPoints().get(selectIndex));
                                            multiPolygon.getPoints().remove(selectIndex);
                                            m_vdsPoint.add(selectPoint);
                                            multiPolygon.getPoints().add(selectIndex, selectPoint);
                                            break;
                                        }
                                    }
                                    if (POINTIN == POINT_IN_POLYGONS) {
                                        break;
                                    }
                                }
                            }
                            // The tap is passed on to the base listener's result after the
                            // selection changes.
                            return super.onVectorElementClicked(clickInfo);
                        }
                    });
                    // Empty overlay listener: while adjusting, map taps do not add vertices.
                    mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
                        @Override
                        public void onClick(MapPos mapPos) {
                        }
                    });
                }
            }
        });
        // Returning true consumes touches on the arrow panel, so they do not reach the views below
        // it.
        ly_view_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // Leaving adjust mode brings the tools back, redraws a selected vertex with its normal or
        // last style and clears the selection. It also resets the point layer listener and brings
        // back the overlay listener that adds vertices on map taps.
        iv_move_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_adjust.setSelected(false);
                ly_view_move.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                iv_stand_point.setVisibility(View.VISIBLE);
                if (mType == 2) {
                    iv_input_coord_group.setVisibility(View.VISIBLE);
                    iv_stand_point.setVisibility(View.VISIBLE);
                }
                iv_layer.setVisibility(View.VISIBLE);
                // Restyles the selected vertex of the current drawing; the newest vertex gets
                // lastPointStyle again.
                if (POINTIN == POINT_IN_POINTLIST) {
                    if (selectIndex != -1) {
                        MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
                        Point point = null;
                        if (m_points.size() > 0) {
                            if (selectIndex == m_points.size() - 1) {
                                point = new Point(mapPos, lastPointStyle);
                            } else {
                                point = new Point(mapPos, pointStyle);
                            }
                        } else {
                            point = new Point(mapPos, pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_points.remove(selectIndex);
                        m_vdsPoint.add(point);
                        m_points.add(selectIndex, point);
                    }
                } else if (POINTIN == POINT_IN_POLYGONS) {
                    // Same restyling inside the selected stored polygon's Point list.
                    if (selectIndex != -1) {
                        GWMultiPolygon multiPolygon = polygons.get(polygonKey);
                        List<Point> points = multiPolygon.getPoints();
                        MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
                        Point point = null;
                        if (points.size() > 0) {
                            if (selectIndex == points.size() - 1) {
                                point = new Point(mapPos, lastPointStyle);
                            } else {
                                point = new Point(mapPos, pointStyle);
                            }
                        } else {
                            point = new Point(mapPos, pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_vdsPoint.add(point);
                        points.remove(selectIndex);
                        points.add(selectIndex, point);
                    }
                }
                // The selection is reset only when a selected point was restored
                if ((POINTIN == POINT_IN_POINTLIST || POINTIN == POINT_IN_POLYGONS) && selectIndex != -1) {
                    selectIndex = -1;
                    selectMapPos = null;
                    selectPoint = null;
                    POINTIN = DEFAULT;
                }
                // Point taps no longer select anything after adjust mode ends.
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                        return super.onVectorElementClicked(clickInfo);
                    }
                });
                mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
                    @Override
                    public void onClick(MapPos mapPos) {
                        map_iv_auto_add_point.setSelected(false);
                        clickMap(mapPos);
                    }
                });
            }
        });
        // A press moves the selected vertex one step north. After the finger has been down for 500
        // ms, each further ACTION_MOVE event moves it again. The selected state only drives the
        // button's pressed look.
        iv_move_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                long downTime = motionEvent.getDownTime();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(1);
                        long eventTime1 = motionEvent.getEventTime();
                        if (!iv_move_top.isSelected()) {
                            iv_move_top.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long eventTime = motionEvent.getEventTime();
                        if ((eventTime - downTime) > 500) {
                            movePoint(1);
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
        // Same press-and-hold handling, moving south with direction 2.
        iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                long downTime = motionEvent.getDownTime();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(2);
                        long eventTime1 = motionEvent.getEventTime();
                        if (!iv_move_bottom.isSelected()) {
                            iv_move_bottom.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long eventTime = motionEvent.getEventTime();
                        if ((eventTime - downTime) > 500) {
                            movePoint(2);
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
        // Same press-and-hold handling, moving west with direction 3.
        iv_move_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                long downTime = motionEvent.getDownTime();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(3);
                        long eventTime1 = motionEvent.getEventTime();
                        if (!iv_move_left.isSelected()) {
                            iv_move_left.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long eventTime = motionEvent.getEventTime();
                        if ((eventTime - downTime) > 500) {
                            movePoint(3);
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
        // Same press-and-hold handling, moving east with direction 4.
        iv_move_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                long downTime = motionEvent.getDownTime();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(4);
                        long eventTime1 = motionEvent.getEventTime();
                        if (!iv_move_right.isSelected()) {
                            iv_move_right.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long eventTime = motionEvent.getEventTime();
                        if ((eventTime - downTime) > 500) {
                            movePoint(4);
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
        // Saves the current drawing as a stored polygon so another one can be started. It works in
        // mode 2 only, and only when checkIsPolygon accepts the drawing.
        iv_multipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (mType != 2) {
                    return;
                }
                if ((polygons == null || polygons.size() == 0) && CollectionUtil.isEmpty(m_pointList)) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先勾绘地块");
                    return;
                }
                if (checkIsPolygon()) {
                    savePolygon();
                } else {
                    return;
                }
            }
        });
        // Adds the current location as a vertex. LocUtil.locate reports in locateState. State 3
        // shows a toast and stops. State 1 shows a toast and adds nothing. Any other state adds
        // the fix, converted to GCJ-02 when needed, if it is more than 0.5 from the last vertex by
        // toMetersMapPos, or if the drawing is empty.
        iv_auto_add_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myLocationOverlay == null) {
                    myLocationOverlay = mApp.getMyLocationOverlay();
                }
                if (myLocationOverlay == null) {
                    return;
                }
                AtomicInteger locateState = new AtomicInteger();
                LocUtil.locate(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(),
                        60000, mApp.getGaodedLocationTime(), 200, locateState);
                if (locateState.get() == 3) {
                    ToastUtil.showMsg(mContext, "暂未定位到您的位置");
                    return;
                } else if (locateState.get() == 1) {
                    ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                } else {
                    GeoPoint gp = myLocationOverlay.getMyLocation();
                    if (gp == null || gp.getLatitudeE6() == 0 || gp.getLongitudeE6() == 0) {
                        return;
                    }
                    if (mApp.is_gcj02) {
                        gp = GCJ02Util.gps84ToGcj02Geo(gp);
                    }
                    if (m_pointList != null && m_pointList.size() != 0) {
                        MapPos mapPos = m_pointList.get(m_pointList.size() - 1);
                        if (Spatialcalculate.toMetersMapPos(mapPos, PubDef.GeoPointToMapPos84(gp)) > .5f) {
                            clickMap(PubDef.GeoPointToMapPos84(gp));
                            mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, gp), 0.5f);
                        }
                    } else {
                        clickMap(PubDef.GeoPointToMapPos84(gp));
                        mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, gp), 0.5f);
                    }
                }
            }
        });
        // The first tap switches to polygon mode if needed and marks the button selected. A tap
        // while it is selected calls locateManage to add the current position. A vertex added by a
        // map tap clears the selection again.
        map_iv_auto_add_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mType == 1) {
                    mType = 2;
                    selectIndex = -1;
                    selectPoint = null;
                    selectMapPos = null;
                    // View changes are posted to the main handler.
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
                if (map_iv_auto_add_point.isSelected()) {
                    locateManage();
                } else {
                    map_iv_auto_add_point.setSelected(true);
                }
            }
        });
    }

    /**
     * Rebuilds the shared styles. setData calls it for polygon mode before initLayer, so the
     * drawing code finds the styles set.
     */
    private void initGeometryStyle() {
        PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();

        pointStyleBuilder.setColor(new Color(-4380632));
        pointStyleBuilder.setSize(10.0f);
        pointStyle = pointStyleBuilder.buildStyle();//红色

        pointStyleBuilder = new PointStyleBuilder();
        // Selected vertices use a bitmap at size 30, against size 10 for the plain coloured vertex
        // styles.
        pointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        pointStyleBuilder.setSize(30.0f);//点的选中样式
        selectPointStyle = pointStyleBuilder.buildStyle();

        pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setColor(new Color(-15009239));
        pointStyleBuilder.setSize(10.0f);
        lastPointStyle = pointStyleBuilder.buildStyle();//绿色

        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2);
        lineStyleBuilder.setColor(new Color(-16776961));
        lineStyle = lineStyleBuilder.buildStyle();//蓝线

        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        polygonStyleBuilder.setColor(new Color(1711302348));
        polygonStyle = polygonStyleBuilder.buildStyle();//半透明蓝色

        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));//设置字体
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        textStyleBuilder.setStrokeColor(new Color(-65536));
        textStyleBuilder.setColor(new Color(-65536));
        textStyleBuilder.setHideIfOverlapped(false);
        textStyle = textStyleBuilder.buildStyle();
    }

    /**
     * 三个图层从地图上移除，数据源与引用保留
     */
    private void removeLayers() {
        // Only detaches the layers. Data sources and lists stay, and showLayoutFromStack adds the
        // same layer objects back after hiddenLayout.
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
    }

    /**
     * Creates fresh data sources, layers and lists, so each setData in polygon mode starts with an
     * empty drawing. The polygons map is not touched; its entries stay stored but are not drawn
     * until the next full redraw.
     */
    private void initLayer() {
        removeLayers();
        // Each source is a local KD-tree indexed store in the map's projection.
        m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);

        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        // Taps on polygon-layer elements go to PolygonClickListener. savePolygon gives ID metadata
        // only to delete markers, so those are the elements whose ID matches a key.
        m_layerPolygon.setVectorElementEventListener(new PolygonClickListener());
        m_pointList = new ArrayList<MapPos>();
        m_points = new ArrayList<Point>();
        m_lines = new ArrayList<com.garralin.mobile.vectorelements.Line>();
        m_texts_distance = new ArrayList<Text>();

        // Overlay that turns map taps into vertices through clickMap and clears the locate-add
        // button's selection.
        mNewPolygonOverlay = new NewPolygonOverlay();  //构造函数
        mNewPolygonOverlay.setClickable(true);
        mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
            @Override
            public void onClick(MapPos pos) {
                map_iv_auto_add_point.setSelected(false);
                clickMap(pos);
            }
        });

        //地图点击事件
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            // On a single tap, mode 1 switches to polygon mode. The tap position, in degrees, then
            // goes to mNewPolygonOverlay.onTap. When onTap returns true, the tap is not passed to
            // the base handler.
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                if (mNewPolygonOverlay != null &&
                        mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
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
                                iv_adjust.setSelected(false);//未开启可编辑状态
                            }
                        });

                    }
                    //对选中的多边形
                    MapPos mapPosOnMap = mapClickInfo.getClickPos();

                    MapPos posOrigin = PubDef.getPos84FromPosOnMap(m_proj, mapPosOnMap);
                    //单击地图上的一个点
                    boolean isTap = mNewPolygonOverlay.onTap(posOrigin);
                    if (isTap) {
                        return;
                    }
                }
                super.onMapClicked(mapClickInfo);
            }

        });
    }

    /**
     * Fills the horizontal tag list from the app's cloud node list. When that list is empty it is
     * fetched on a worker thread first. Tags containing 基础 are selected and cannot be unselected;
     * the others start unselected and can be toggled.
     */
    private void initRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // The same list object is kept across calls, and the adapter is rebuilt over it.
        if (cloudTagList == null) {
            cloudTagList = new ArrayList<>();
        } else {
            cloudTagList.clear();
        }

        if (CollectionUtil.isEmpty(mApp.getCloudNodeList())) {
            // The fetch runs off the UI thread. The result, the node list and strErr are read back
            // on the UI thread.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    // 获取标签列表
                    final boolean result = mApp.getSurveyLogic().getCloudQueryItems(mApp.getCloudNodeList(), 0, strErr);

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter is replaced only when the fetch succeeds and returns
                            // nodes. On failure a message is shown and the recycler keeps whatever
                            // adapter it had, while cloudTagList has already been cleared.
                            if (result && CollectionUtil.isNotEmpty(mApp.getCloudNodeList())) {
                                List<CloudTag> tags = CloudUtil.getNationCloudTagsFromNodes(mApp.getCloudNodeList());
                                if (CollectionUtil.isNotEmpty(tags)) {
                                    for (CloudTag tag :
                                            tags) {
                                        if (tag.getTag().contains("基础")) {
                                            tag.setSel(true);
                                            tag.setCanChangeSel(false);
                                        } else {
                                            tag.setSel(false);
                                            tag.setCanChangeSel(true);
                                        }
                                    }

                                    //根据标题头部对列表排序
                                    Collections.sort(tags, new Comparator<CloudTag>() {
                                        @Override
                                        public int compare(CloudTag o1, CloudTag o2) {
                                            // Ranks tags by the first keyword found, in the order
                                            // written here. It returns -1 when only o1 has the
                                            // higher keyword, 1 when only o2 has it, and 0 when
                                            // both or neither do. E.g. 时序影像 against 基础 gives 1, so
                                            // the 基础 tag comes first. Collections.sort is stable,
                                            // so ties keep their order.
                                            if(o1.getTag() != null && o1.getTag().contains("基础")) return o2.getTag() != null && o2.getTag().contains("基础") ? 0 : -1;
                                            if(o2.getTag() != null && o2.getTag().contains("基础")) return 1;
                                            if(o1.getTag() != null && o1.getTag().contains("省级高级")) return o2.getTag() != null && o2.getTag().contains("省级高级") ? 0 : -1;
                                            if(o2.getTag() != null && o2.getTag().contains("省级高级")) return 1;
                                            if(o1.getTag() != null && o1.getTag().contains("历年现状")) return o2.getTag() != null && o2.getTag().contains("历年现状") ? 0 : -1;
                                            if(o2.getTag() != null && o2.getTag().contains("历年现状")) return 1;
                                            if(o1.getTag() != null && o1.getTag().contains("时序影像")) return o2.getTag() != null && o2.getTag().contains("时序影像") ? 0 : -1;
                                            if(o2.getTag() != null && o2.getTag().contains("时序影像")) return 1;
                                            if(o1.getTag() != null && o1.getTag().contains("高级查询")) return o2.getTag() != null && o2.getTag().contains("高级查询") ? 0 : -1;
                                            if(o2.getTag() != null && o2.getTag().contains("高级查询")) return 1;
                                            if(o1.getTag() != null && o1.getTag().contains("多年现状")) return o2.getTag() != null && o2.getTag().contains("多年现状") ? 0 : -1;
                                            if(o2.getTag() != null && o2.getTag().contains("多年现状")) return 1;
                                            return 0;
                                        }
                                    });
                                    cloudTagList.addAll(tags);
                                }
                                cloudTagAdapter = new CloudTagAdapter(cloudTagList);
                                recyclerView.setAdapter(cloudTagAdapter);
                            } else if (!result) {
                                ToastUtil.showMsg(mContext, "获取标签列表失败：" + strErr);
                            }
                        }
                    });
                }
            });
        } else {
            // Cached nodes get the same marking and ordering, done synchronously.
            List<CloudTag> tags = CloudUtil.getNationCloudTagsFromNodes(mApp.getCloudNodeList());
            if (CollectionUtil.isNotEmpty(tags)) {
                for (CloudTag tag :
                        tags) {
                    if (tag.getTag().contains("基础")) {
                        tag.setSel(true);
                        tag.setCanChangeSel(false);
                    } else {
                        tag.setSel(false);
                        tag.setCanChangeSel(true);
                    }
                }

                //根据标题头部对列表排序
                Collections.sort(tags, new Comparator<CloudTag>() {
                    @Override
                    public int compare(CloudTag o1, CloudTag o2) {
                        if(o1.getTag() != null && o1.getTag().contains("基础")) return o2.getTag() != null && o2.getTag().contains("基础") ? 0 : -1;
                        if(o2.getTag() != null && o2.getTag().contains("基础")) return 1;
                        if(o1.getTag() != null && o1.getTag().contains("省级高级")) return o2.getTag() != null && o2.getTag().contains("省级高级") ? 0 : -1;
                        if(o2.getTag() != null && o2.getTag().contains("省级高级")) return 1;
                        if(o1.getTag() != null && o1.getTag().contains("历年现状")) return o2.getTag() != null && o2.getTag().contains("历年现状") ? 0 : -1;
                        if(o2.getTag() != null && o2.getTag().contains("历年现状")) return 1;
                        if(o1.getTag() != null && o1.getTag().contains("时序影像")) return o2.getTag() != null && o2.getTag().contains("时序影像") ? 0 : -1;
                        if(o2.getTag() != null && o2.getTag().contains("时序影像")) return 1;
                        if(o1.getTag() != null && o1.getTag().contains("高级查询")) return o2.getTag() != null && o2.getTag().contains("高级查询") ? 0 : -1;
                        if(o2.getTag() != null && o2.getTag().contains("高级查询")) return 1;
                        if(o1.getTag() != null && o1.getTag().contains("多年现状")) return o2.getTag() != null && o2.getTag().contains("多年现状") ? 0 : -1;
                        if(o2.getTag() != null && o2.getTag().contains("多年现状")) return 1;
                        return 0;
                    }
                });
                cloudTagList.addAll(tags);
            }
            cloudTagAdapter = new CloudTagAdapter(cloudTagList);

            recyclerView.setAdapter(cloudTagAdapter);
        }
    }

    private void initUI() {
        mNewCloudLayout = (ViewGroup) mInflater.inflate(R.layout.new_cloud_layout4, null);
        // Dialog for the imagery request, created once for this layout.
        mProgressSatelliteDialog = ProgressDilogUtil.getProgressDialog((MainActivity) mContext);

        tv_title = (TextView) mNewCloudLayout.findViewById(R.id.title_tv);
        backView = mNewCloudLayout.findViewById(R.id.title_back);
        iv_layer = (ImageView) mNewCloudLayout.findViewById(R.id.new_cloud_iv_layer);

        // Horizontal tag list, filled by initRecycler.
        recyclerView = (RecyclerView) mNewCloudLayout.findViewById(R.id.new_cloud_recyclerview);

        //对局部快视的调整
        iv_adjust = (ImageView) mNewCloudLayout.findViewById(R.id.iv_adjust_point);
        ly_view_move = mNewCloudLayout.findViewById(R.id.ly_view_move);
        iv_move_close = (ImageView) mNewCloudLayout.findViewById(R.id.iv_move_close);
        iv_move_top = (ImageView) mNewCloudLayout.findViewById(R.id.iv_move_top);
        iv_move_bottom = (ImageView) mNewCloudLayout.findViewById(R.id.iv_move_bottom);
        iv_move_left = (ImageView) mNewCloudLayout.findViewById(R.id.iv_move_left);
        iv_move_right = (ImageView) mNewCloudLayout.findViewById(R.id.iv_move_right);

        operateView = mNewCloudLayout.findViewById(R.id.new_cloud_operate);
        //基础图形
        map_iv_auto_add_point = (ImageView) mNewCloudLayout.findViewById(R.id.plot_area_iv_auto_add_point);
        iv_auto_add_point = (ImageView) mNewCloudLayout.findViewById(R.id.new_cloud_iv_auto_add_point);
        iv_revoke = (ImageView) mNewCloudLayout.findViewById(R.id.new_cloud_iv_revoke);
        iv_clear = (ImageView) mNewCloudLayout.findViewById(R.id.new_cloud_iv_clear);
        iv_switch_point = (ImageView) mNewCloudLayout.findViewById(R.id.new_cloud_switch_point_iv);

        //地图中心标志
        pointView = (ImageView) mNewCloudLayout.findViewById(R.id.new_cloud_point_center_iv);

        btn_send = (Button) mNewCloudLayout.findViewById(R.id.new_cloud_btn_send);
        btn_analyse = (Button) mNewCloudLayout.findViewById(R.id.new_cloud_btn_analyse);
        //快速站点
        iv_stand_point = (ImageView) mNewCloudLayout.findViewById(R.id.iv_stand_point);
        //输入坐标
        iv_input_coord_group = (ImageView) mNewCloudLayout.findViewById(R.id.iv_input_coord_group);

        iv_multipolygon = (ImageView) mNewCloudLayout.findViewById(R.id.new_cloud_iv_multipolygon);

        // The view lookups above must run first, because initRecycler and initClick use those
        // fields.
        initRecycler();
        initClick();

        //显示视频指导
        if ((boolean) SharedPrefrencesUtil.getData(mContext, "user", "is_video_tip", true)) {
            // The guide video shows until the user closes it or watches it to the end; both store
            // false under is_video_tip.
            showVideoTipsPopView(mNewCloudLayout);
        }
        map_iv_auto_add_point.setVisibility(View.VISIBLE);
    }

    /**
     * The progress dialog is dismissed before the error toast so it does not stay on screen. Both
     * callbacks return null as their Unit result.
     */
    private Unit onSatelliteImageryError(String errMsg){

        mProgressSatelliteDialog.dismiss();
        ToastUtil.showMsg(mContext,"加载最新影像出错:"+errMsg);
        return null;
    }

    /**
     * Receives the success values of the imagery request. The second one is decoded as an image
     * file path and the third is parsed for the image's corner coordinates. The null return stands
     * for Unit.
     */
    private Unit onSatelliteImageryReady(String layerID,String maxdate,String title){
        showImageGetSatelliteImagery(layerID,maxdate,title);
        return null;
    }

    /**
     * Adds the current location as a vertex, like the locate-add button. Here state 1 also stops
     * the method, and a new point needs to be more than 0.2 from the last vertex. The first vertex
     * is added without a distance check. The map centres on the added point.
     */
    private void locateManage() {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        if (myLocationOverlay != null) {
            AtomicInteger status = new AtomicInteger();
            LocUtil.locate(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60 * 1000, mApp.getGaodedLocationTime(), 200, status);
            if (status.get() == 3) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
                return;
            }
            if (status.get() == 1) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                return;
            }
            GeoPoint mapGeoPoint = myLocationOverlay.getMyLocation();
            if (mapGeoPoint == null || mapGeoPoint.getLatitudeE6() == 0 || mapGeoPoint.getLongitudeE6() == 0) {
                return;
            }

            if (mApp.is_gcj02) {
                mapGeoPoint = GCJ02Util.gps84ToGcj02Geo(mapGeoPoint);
            }

            if (m_pointList.size() != 0) {//不是第一次点击
                if (!(Spatialcalculate.toMetersMapPos(m_pointList.get(m_pointList.size() - 1), PubDef.GeoPointToMapPos84(mapGeoPoint)) > 0.2)) {//移动距离不超过0.2m，不做处理
                    return;
                }
            }
            clickMap(PubDef.GeoPointToMapPos84(mapGeoPoint));
            mMapView.setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(mapGeoPoint)), 0.5f);
        }
    }

    /**
     * Moves the selected vertex one step in direction key (1 north, 2 south, 3 west, 4 east), in
     * the current drawing or in the stored polygon named by polygonKey, and redraws that shape. A
     * move that makes the shape illegal is undone with a toast. Without a selection it only shows
     * a toast.
     */
    private void movePoint(int key){
        if(selectIndex==-1|| selectMapPos ==null||selectPoint ==null){
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
                }
            });
        }else {
            double x = selectMapPos.getX();
            double y = selectMapPos.getY();
            // The height value is carried over unchanged to the moved position.
            double z = selectMapPos.getZ();
            // Keys 1/2 move north/south by one latitude step, and keys 3/4 move west/east by one
            // longitude step that depends on the current latitude. Any other key leaves the
            // position unchanged.
            switch (key){
                case 1:
                    y = selectMapPos.getY()+getMoveLat(1.0);
                    break;
                case 2:
                    y = selectMapPos.getY()-getMoveLat(1.0);
                    break;
                case 3:
                    x = selectMapPos.getX()-getMoveLng(selectMapPos.getY(),1.0);
                    break;
                case 4:
                    x = selectMapPos.getX()+getMoveLng(selectMapPos.getY(),1.0);
                    break;
            }

            // Moving a vertex of the current drawing.
            if(POINTIN== POINT_IN_POINTLIST){
                MapPos mapPos = new MapPos(x,y,z);
                // The list is changed first so the legality check sees the moved vertex. On
                // failure the previous selectMapPos is put back at the same index.
                m_pointList.remove(selectIndex);
                m_pointList.add(selectIndex,mapPos);
                if(WyjzUtil.checkPolygonLegal(m_pointList)) {
                    selectMapPos=mapPos;
                    // Old fill, area label, edges and labels are removed before new ones are
                    // built.
                    if (m_polygon != null) {
                        m_vdsPolygon.remove(m_polygon);
                    }
                    if (m_text != null) {
                        m_vdsPolygon.remove(m_text);
                    }
                    if (m_lines != null && m_lines.size() > 0) {
                        for (Line l : m_lines) {
                            m_vdsLine.remove(l);
                        }
                    }
                    if (m_texts_distance != null && m_texts_distance.size() > 0) {
                        for (Text t : m_texts_distance) {
                            m_vdsLine.remove(t);
                        }
                    }
                    m_vdsPoint.remove(selectPoint);
                    m_points.remove(selectIndex);
                    selectPoint=new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                    m_vdsPoint.add(selectPoint);
                    m_points.add(selectIndex,selectPoint);

                    // Edges are rebuilt from scratch: n-1 consecutive edges, then the closing edge
                    // from three points on. The closing edge stays last, as clickMap and revoke
                    // expect.
                    if (m_pointList.size() >= 2) {
                        m_lines.clear();
                        m_texts_distance.clear();
                        for (int i = 0; i < m_pointList.size() - 1; i++) {
                            Line line = MapUtil.getLine(m_proj, m_pointList.get(i), m_pointList.get(i + 1), lineStyle);
                            Text text = getText(m_pointList.get(i), m_pointList.get(i + 1));
                            m_lines.add(line);
                            m_texts_distance.add(text);
                            m_vdsLine.add(line);
                            m_vdsLine.add(text);
                        }
                    }

                    if (m_pointList.size() >= 3) {
                        Line line = MapUtil.getLine(m_proj, m_pointList.get(0), m_pointList.get(m_pointList.size() - 1), lineStyle);
                        Text text = getText(m_pointList.get(0), m_pointList.get(m_pointList.size() - 1));
                        m_lines.add(line);
                        m_texts_distance.add(text);
                        m_vdsLine.add(line);
                        m_vdsLine.add(text);
                    }

                    if (m_pointList.size() >= 3) {
                        m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                        if (m_polygon != null) {
                            m_vdsPolygon.add(m_polygon);
                        }
                        addTextOverlay();
                    }
                }else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                        }
                    });
                    m_pointList.remove(selectIndex);
                    m_pointList.add(selectIndex,selectMapPos);
                }
            }else if(POINTIN==POINT_IN_POLYGONS){
                // Moving a vertex of a stored polygon.
                MapPos mapPos = new MapPos(x,y,z);
                GWMultiPolygon polygon= polygons.get(polygonKey);
                if(polygon!=null){
                    // posList is edited in place. posListX, posListY and wktPolygon are updated
                    // below to match, because clickMap's inside and intersection tests read them.
                    List<MapPos> pointList=polygon.getPosList();
                    pointList.remove(selectIndex);
                    pointList.add(selectIndex,mapPos);
                    if(WyjzUtil.checkPolygonLegal(pointList)){
                        // The old fill, label, marker, edges and labels leave the sources before
                        // new ones are added.
                        m_vdsPolygon.remove(polygon.getDelelteMarker());
                        m_vdsPolygon.remove(polygon.getPolygon());
                        m_vdsPolygon.remove(polygon.getAreaTx());
                        for(Line l : polygon.getLines()) {
                            m_vdsLine.remove(l);
                        }
                        for(Text t : polygon.getTexts()) {
                            m_vdsLine.remove(t);
                        }

                        selectMapPos=mapPos;
                        polygon.posListX.set(selectIndex, mapPos.getX());
                        polygon.posListY.set(selectIndex, mapPos.getY());
                        polygon.wktPolygon = getWktPolygonByPos(pointList);
                        m_vdsPoint.remove(selectPoint);
                        polygon.getPoints().remove(selectIndex);
                        selectPoint=new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                        m_vdsPoint.add(selectPoint);
                        polygon.getPoints().add(selectIndex,selectPoint);

                        // Fill and area label are rebuilt. The delete marker is added back
                        // unchanged and keeps its first position.
                        polygon.polygon=MapUtil.getPolygon(m_proj,polygon.getPosList(),polygonStyle);
                        polygon.areaTx=getTextOverlay(polygon.getPosList());
                        m_vdsPolygon.add(polygon.getPolygon());
                        m_vdsPolygon.add(polygon.getAreaTx());
                        m_vdsPolygon.add(polygon.getDelelteMarker());

                        // Rebuilds this polygon's edges and length labels.
                        addEdges(polygon);
                    }else {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                            }
                        });
                        // The previous position is restored in posList. The derived lists and
                        // drawn elements were not changed on this path.
                        pointList.remove(selectIndex);
                        pointList.add(selectIndex,selectMapPos);
                    }

                }

            }


        }
    }

    /**
     * 新增分析请求
     */
    private void newAddCloudAnalyse(final List<CloudService> cloudServices) {
        // Builds one shape and fills it into every selected analysis service. The shape is the
        // drawing, a ring in mode 1, or the stored polygons. The services are posted one by one on
        // a worker thread, stopping at the first failure. On full success they are stored locally,
        // a success dialog shows for 3.5 s, a broadcast goes out and the screen closes.
        ArrayList<MapPos>  points84 = new ArrayList<>();
        GeoPoint centerPoint=null;
        // Request type sent with each service: 2 for drawn shapes, changed to 1 for the ring.
        int addType=2;
        if(mType==2){
            // In mode 2 points84 is m_pointList itself, not a copy; mode 1 fills a fresh list.
            points84=m_pointList;
            if(m_pointList.size()==0){
                if(polygons==null||polygons.size()==0){
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
            }else {
                if(points84.size()<3){
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
                if(!WyjzUtil.checkCompletePolygonLegal(m_pointList)){
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    return;
                }
            }
        }else if(mType==1){
            addType=1;
            if(!mIsSendLocatePoint) {
                int[] positionCb = new int[2];
                pointView.getLocationOnScreen(positionCb);
                LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
            }
            if (mIsSendLocatePoint) {
                centerPoint = myLocationOverlay.getMyLocation();
            } else {
                MapPos p = mMapView.getFocusPos();
                GeoPoint gcj02 = PubDef.getGeoPointFromPosOnMap(m_proj, p);
                centerPoint = gcj02;
            }
            float dist = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(centerPoint, 200);
            MapPos gcj02;
            if (mIsSendLocatePoint) {
                gcj02 = PubDef.GeoPointToMapPosMec(centerPoint);
            } else {
                gcj02 = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            }
            // Ring vertices every π/20 radians around the centre, turned into degrees, as in
            // getLastSatelliteImagery.
            double k = Math.PI / 20;
            for (double i = k; i <= Math.PI * 2; ) {
                MapPos pt = new MapPos(gcj02.getX() + Math.sin(i) * dist, gcj02.getY() + Math.cos(i) * dist);
                points84.add(PubDef.MapPosMecToPos84(pt));
                i += k;
            }
        }

        String wkt = "";
        float area_sq_meter = 0.0f;
        float area_mu = 0.0f;
        byte[] shape = new byte[0];
        GeometryFactory factory = new GeometryFactory();//创建一个工厂类
        // A drawing is present: alone it gives a polygon, and with stored polygons it joins them
        // in a multipolygon.
        if(points84.size()!=0){
            com.vividsolutions.jts.geom.Polygon currentPolygon = getWktPolygonByPos(points84);
            area_sq_meter = Spatialcalculate.toAreaMapPos(points84);
            if(polygons==null||polygons.size()==0){
                area_mu = (float) (area_sq_meter / 666.66);
                wkt = currentPolygon.toString();
            }else {
                // Stored polygons fill the first slots in keySet order and the drawing takes the
                // last one. Two stored polygons give slots 0 and 1, and the drawing slot 2.
                com.vividsolutions.jts.geom.Polygon[] polygons1 = new com.vividsolutions.jts.geom.Polygon[polygons.size()+1];
                int i=0;
                for(String key :polygons.keySet()){
                    GWMultiPolygon polygon= polygons.get(key);
                    polygons1[i]=getWktPolygonByPos(polygon.getPosList());
                    i++;
                }
                polygons1[polygons1.length-1]=currentPolygon;

                Geometry boundary = factory.createMultiPolygon(polygons1);
                area_mu = (float) (MapUtil.getArea(boundary) / 666.66);
                wkt = boundary.toString();
            }
        }else {
            // Only stored polygons. In mode 2 the checks above make sure polygons is non-empty
            // here.
            if(polygons.size()==1){
                for(String key :polygons.keySet()){
                    GWMultiPolygon polygon= polygons.get(key);
                    com.vividsolutions.jts.geom.Polygon currentPolygon = getWktPolygonByPos(polygon.getPosList());
                    area_sq_meter = Spatialcalculate.toAreaMapPos(polygon.getPosList());
                    area_mu = (float) (MapUtil.getArea(currentPolygon) / 666.66);
                    wkt = currentPolygon.toString();
                }
            }else {
                com.vividsolutions.jts.geom.Polygon[] polygonList = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                int m=0;
                for(String key :polygons.keySet()){
                    GWMultiPolygon polygon= polygons.get(key);
                    com.vividsolutions.jts.geom.Polygon currentPolygon = getWktPolygonByPos(polygon.getPosList());
                    // area_sq_meter, which sets the radius below, comes from the first polygon in
                    // keySet order. area_mu covers the whole multipolygon.
                    if(m==0){
                        area_sq_meter = Spatialcalculate.toAreaMapPos(polygon.getPosList());
                    }
                    polygonList[m]=currentPolygon;
                    m++;
                }
                Geometry boundary = factory.createMultiPolygon(polygonList);
                area_mu = (float) (MapUtil.getArea(boundary) / 666.66);
                wkt = boundary.toString();
            }
        }

        // The centre is the bounds centre of the sent points, or of the first stored polygon when
        // no points were sent.
        GeoPoint point = centerPoint;
        if (points84.size() != 0) {
            GeoBound geoBound = new GeoBound(points84);
            point = geoBound.mGeoCenter;
        }else {

            for(String key :polygons.keySet()){
                GWMultiPolygon polygon= polygons.get(key);
                GeoBound geoBound = new GeoBound(polygon.getPosList());
                point = geoBound.mGeoCenter;
                break;
            }
        }


        // GeometryUtil strips any SRID prefix from the WKT, which is then parsed and written as
        // WKB for the shape field. A parse error leaves shape as the empty array and the request
        // still goes out.
        WKTReader wktReader = new WKTReader();
        try {
            //替换掉wkt中的SRID
           wkt = GeometryUtil.wktShapeReplaceSRID(wkt);
            Geometry geometry = wktReader.read(wkt);
            WKBWriter wkbWriter = new WKBWriter();
            shape = wkbWriter.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // One requestId and one serial number are shared by all services of this request, and each
        // service gets its own random id.
        final String requestId = UUID.randomUUID().toString();
        final String bh = "" + getNewAnalyseBh();
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        for (CloudService cloudService : cloudServices) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = requestId;
            cloudService.bh = bh;
            // Pads ask for 530 by 426 images; other devices keep the service's own sizes.
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = addType;
            cloudService.isCoorTrans=0;
            cloudService.wkt = wkt;
            cloudService.shape = shape;
            cloudService.mj=area_mu;
            // Radius of a circle with the same area, sqrt(area/π): e.g. 31415.9 gives about 100.
            cloudService.radius = (float) Math.sqrt(area_sq_meter / Math.PI);
            cloudService.centerLat = point.getLatitudeE6() * 1.0 / 1E6;
            cloudService.centerLon = point.getLongitudeE6() * 1.0 / 1E6;
            cloudService.requestTime = requestTime;
            cloudService.typeMark=1;
        }


        // The dialog is created on first use and reused. Nothing is sent if the activity is
        // already finishing.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        if(ActivityUtil.isActivityFinishing(mContext))
            return;
        mProgressDialog.show();
        mNeedQueryTime = 0;
        // Network and database calls run on a worker thread, and UI changes are posted back.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean allSuccess = true;
                for (CloudService cloudService : cloudServices) {
                    //服务端添加新云服务
                    final String strCloud = CloudUtil.changeNotArrayDateToJson(cloudService);
                    // Posts one service. The out-parameter buffers and returnId are read right
                    // after the call, before the next service reuses them.
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService.tag, cloudService.typeMark,
                            cloudService.bh, strCloud, cloudService.centerLon, cloudService.centerLat, CloudMod.valueOf(cloudService.mod), strCloudAreaCode,
                            strLocationName, returnId, strErr);
                    // The first failure closes the dialog, shows strErr and stops the loop.
                    // Services already posted are not written to the local database.
                    if (!m_bResult) {
                        allSuccess = false;
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, "新增云分析请求失败：" + strErr, 4000);
                            }
                        });
                        break;
                    } else {
                        // The county name is looked up locally from the returned area code;
                        // without a match regionName stays unset.
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        boolean result = UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr);
                        if (result)
                            cloudService.regionName = countyInfo.name;
                        cloudService.regionCode = strCloudAreaCode.toString();
                        cloudService.locationName = strLocationName.toString();
                        //如果已存在，先删掉

                        if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                            // A local record under the temporary id is deleted before the id is
                            // replaced with the one the server returned.
                            CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                        }
                        cloudService.id = returnId.toString();

                    }

                }
                // Local records are written on the UI thread, and only after every service posted
                // successfully.
                if (allSuccess) {
                    //插入本地数据库
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //插入本地数据库
                            for (CloudService cloudService : cloudServices) {
                                cloudService.state = 0;
                                CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                            }
                            mProgressDialog.dismiss();
                            final SuccessDialog t = new SuccessDialog(mContext, String.valueOf(15), 1);
                            t.setCancelable(false);
                            t.setCanceledOnTouchOutside(false);
                            if (ActivityUtil.isActivityFinishing(mContext))
                                return;
                            t.show();

                            //3.5秒后关闭对话框
                            Observable.timer(3500, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Long>() {
                                        // Dismisses the success dialog 3500 ms after it appears.
                                        @Override
                                        public void accept(Long time) throws Exception {
                                            t.dismiss();
                                        }
                                    });


                            //发送新增广播
                            mContext.sendBroadcast(new Intent("basic.cloud.add"));
                            // Closes this screen after the broadcast.
                            backBtnClick();
                        }
                    });
                }
            }
        });
    }

    //请求云接口
    private void newAddCloudInfos() {
        // Turns the selected tags into query services. With none selected it stops after a toast
        // and re-enables the stand-point button. After that it follows the same steps as
        // newAddCloudAnalyse, with WGS84 conversion and a different follow-up dialog, and the
        // screen stays open.
        cloudServices = CloudUtil.getNationCloudServicesFromTags(cloudTagList);
        //没有云内容，直接返回
        if(CollectionUtil.isEmpty(cloudServices)){
            String content = mContext.getResources().getString(
                    R.string.no_cloud_query_item_tips);
            ToastUtil.showMsg(mContext, content);
            iv_stand_point.setEnabled(true);
            return;
        }

        List<MapPos> posList = new ArrayList<MapPos>();

        GeoPoint standPoint = null;
        int queryType = 2;

        if (mType == 2) {
            //判断绘制的圈是否不少于3个点
            posList = m_pointList;
            // An empty drawing is allowed only when stored polygons exist; each early return
            // re-enables the stand-point button.
            if (posList.size() == 0) {
                if (polygons == null || polygons.size() == 0) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    iv_stand_point.setEnabled(true);
                    return;
                }
            } else {
                if (posList.size() < 3) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    iv_stand_point.setEnabled(true);
                    return;
                }
                if (!WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    iv_stand_point.setEnabled(true);
                    return;
                }
            }
        } else if (mType == 1) {
            if (!mIsSendLocatePoint) {
                int[] location = new int[2];
                pointView.getLocationOnScreen(location);
                LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
            }
            // Centre from the device location after the stand-point button, otherwise from the map
            // focus. With no location it stops after a toast.
            if (mIsSendLocatePoint) {
                standPoint = myLocationOverlay.getMyLocation();
            } else {
                standPoint = PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos());
            }

            if (standPoint == null) {
                ToastUtil.showMsg(mContext, "未获取到当前位置");
                iv_stand_point.setEnabled(true);
                return;
            }

            float distance = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(standPoint, 200f);//转换为mercator
            double jd = 2 * Math.PI / 40;
            MapPos centerPoint = null;//原点坐标(mercator)
            if (mIsSendLocatePoint) {
                centerPoint = PubDef.GeoPointToMapPosMec(standPoint);
            } else {
                centerPoint = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            }

            // Ring vertices every 2π/40 radians, the same π/20 step as the other ring builders,
            // converted to degrees.
            for (double i = jd; i <= 2 * Math.PI; i += jd) {
                MapPos sPos = new MapPos(centerPoint.getX() + distance * Math.sin(i), centerPoint.getY() + distance * Math.cos(i));
                posList.add(PubDef.MapPosMecToPos84(sPos));//投影变换(mercator转换84)
            }
            // Query type 1 marks a ring request; drawn shapes keep type 2.
            queryType = 1;
        }

        GeometryFactory factory = new GeometryFactory();

        String wkt = "";
        float area = 0;//用于计算半径
        float mj = 0;
        com.vividsolutions.jts.geom.Polygon wktPolygon = null;
        if (posList.size() != 0) {//绘制一个面 ||绘制面片+闭合面
            // The converted list replaces posList, so in mode 2 m_pointList keeps its own
            // coordinates.
            if (mApp.is_gcj02) {
                List<MapPos> list = new ArrayList<>();
                for (MapPos pos : posList) {
                    list.add(GCJ02Util.gcj02ToGps84(pos));
                }
                posList = list;
            }
            // The polygon and area are taken from the converted list, and the area later sets the
            // radius.
            wktPolygon = getWktPolygonByPos(posList);
            area = Spatialcalculate.toAreaMapPos(posList);

            // Area in mu is the area divided by 666.66 for a lone drawing, or MapUtil.getArea over
            // the multipolygon when stored polygons are added.
            if (polygons == null || polygons.size() == 0) {//绘制一个面
                mj = (float) (area / 666.66);
                wkt = wktPolygon.toString();

            } else {//绘制面片+闭合面
                // Stored polygons, converted to WGS84 copies, fill the first slots in keySet
                // order, and the drawing takes the last.
                com.vividsolutions.jts.geom.Polygon[] wktPolygons = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                int i = 0;
                for (String key : polygons.keySet()) {
                    GWMultiPolygon p = polygons.get(key);
                    List<MapPos> pPosList = p.getPosList();
                    if (mApp.is_gcj02) {
                        List<MapPos> list = new ArrayList<>();
                        for (MapPos pos : p.getPosList()) {
                            list.add(GCJ02Util.gcj02ToGps84(pos));
                        }
                        // The converted copy is used, so the stored polygon keeps its own points.
                        pPosList = list;
                    }
                    wktPolygons[i] = getWktPolygonByPos(pPosList);
                    i++;
                }
                wktPolygons[polygons.size()] = wktPolygon;
                Geometry multiPolygon = factory.createMultiPolygon(wktPolygons);
                mj = (float) (MapUtil.getArea(multiPolygon) / 666.66);

                wkt = multiPolygon.toString();
            }
        } else {//只选择一个面片 || 选择多个面片
            // A single stored polygon is sent as a polygon. Its own area sets both the radius and
            // the mu value.
            if (polygons.size() == 1) {//选择一个面片
                for (String key : polygons.keySet()) {
                    GWMultiPolygon p = polygons.get(key);
                    List<MapPos> pPosList = p.getPosList();
                    if (mApp.is_gcj02) {
                        List<MapPos> list = new ArrayList<>();
                        for (MapPos pos : p.getPosList()) {
                            list.add(GCJ02Util.gcj02ToGps84(pos));
                        }
                        pPosList = list;
                    }
                    Geometry delelteMarker = getWktPolygonByPos(pPosList);
                    area = Spatialcalculate.toAreaMapPos(pPosList);
                    mj = (float) (MapUtil.getArea(delelteMarker) / 666.66);

                    wkt = delelteMarker.toString();
                }

            } else {//选择多个面片
                com.vividsolutions.jts.geom.Polygon[] wktPolygons = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                int i = 0;
                for (String key : polygons.keySet()) {
                    GWMultiPolygon p = polygons.get(key);
                    List<MapPos> pPosList = p.getPosList();
                    if (mApp.is_gcj02) {
                        List<MapPos> list = new ArrayList<>();
                        for (MapPos pos : p.getPosList()) {
                            list.add(GCJ02Util.gcj02ToGps84(pos));
                        }
                        pPosList = list;
                    }
                    wktPolygons[i] = getWktPolygonByPos(pPosList);
                    // With several stored polygons, the first in keySet order sets the radius
                    // while mj covers all of them.
                    if (i == 0) {
                        area = Spatialcalculate.toAreaMapPos(pPosList);
                    }
                    i++;
                }
                Geometry multiPolygon = factory.createMultiPolygon(wktPolygons);
                mj = (float) (MapUtil.getArea(multiPolygon) / 666.66);

                wkt = multiPolygon.toString();
            }

        }

        GeoPoint centerPoint = null;

        // The centre comes from the sent list, or from the first stored polygon converted to WGS84
        // when no list was sent.
        if (posList.size() != 0) {
            GeoBound gBounds = new GeoBound(posList);
            centerPoint = gBounds.mGeoCenter;
        } else {
            for (String key : polygons.keySet()) {
                GWMultiPolygon p = polygons.get(key);
                List<MapPos> centerPosList = new ArrayList<>();
                for (MapPos pos : p.getPosList()) {
                    centerPosList.add(mApp.is_gcj02 ? GCJ02Util.gcj02ToGps84(pos) : pos);
                }
                GeoBound gBounds = new GeoBound(centerPosList);
                centerPoint = gBounds.mGeoCenter;
                break;
            }
        }

        // WKB form of the WKT, stored in each service's shape field.
        byte[] bytes = GeometryUtil.getWkbFromWkt(wkt);

        final String requestId = UUID.randomUUID().toString();//每一次请求均产生一个唯一的请求ID
        String bh = getNewCloudBh() + "";
        final String finalwkt = wkt;
        final byte[] finalbytes = bytes;
        final float finalArea = area;
        // Radius of a circle with the same area, e.g. an area of 31415.9 gives about 100.
        final double radius = Math.sqrt(finalArea / Math.PI);
        final double finalCenterLat = centerPoint.getLatitudeE6() * 1.0 / 1000000;
        final double finalCenterLon = centerPoint.getLongitudeE6() * 1.0 / 1000000;
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());

        for (CloudService cloudServiceBean : cloudServices) {
            cloudServiceBean.id = UUID.randomUUID().toString();//每条信息的唯一标识
            cloudServiceBean.requestId = requestId;
            cloudServiceBean.bh = bh;
            if (PhoneUtil.isPad(mContext)) {
                cloudServiceBean.picWidth = 530;
                cloudServiceBean.picHeight = 426;
            }
            cloudServiceBean.type = queryType;
            cloudServiceBean.isCoorTrans = 0;

            cloudServiceBean.wkt = finalwkt;
            cloudServiceBean.shape = finalbytes;
            cloudServiceBean.mj = mj;
            cloudServiceBean.radius = (float) (radius);
            cloudServiceBean.centerLat = finalCenterLat;
            cloudServiceBean.centerLon = finalCenterLon;
            cloudServiceBean.requestTime = requestTime;
            // Query services are marked with the Normal mode and typeMark 0; analysis services use
            // typeMark 1.
            cloudServiceBean.mod = CloudMod.Normal.getValue();
            cloudServiceBean.typeMark = 0;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();

        mNeedQueryTime = 0;
        // Posts the services one by one on a worker thread and stops at the first failure.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean allAdded = true;
                for (CloudService cloudServiceBean : cloudServices) {
                    String json = CloudUtil.changeNotArrayDateToJson(cloudServiceBean);
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(
                            cloudServiceBean.id, cloudServiceBean.nodeId, cloudServiceBean.requestId, cloudServiceBean.tag,
                            cloudServiceBean.typeMark, cloudServiceBean.bh, json, cloudServiceBean.centerLon, cloudServiceBean.centerLat,
                            CloudMod.valueOf(cloudServiceBean.mod), strCloudAreaCode, strLocationName, returnId, strErr);
                    // A failure closes the dialog, re-enables the stand-point button and shows
                    // strErr.
                    if (!m_bResult) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                iv_stand_point.setEnabled(true);
                                ToastUtil.showMsg(mContext, "新增云查询请求失败：" + strErr, 4000L);
                            }
                        });
                        allAdded = false;
                        break;
                    }

                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                        cloudServiceBean.regionName = countyInfo.name;
                    }
                    cloudServiceBean.regionCode = strCloudAreaCode.toString();
                    cloudServiceBean.locationName = strLocationName.toString();
                    // A local record under the temporary id is removed before the id is replaced
                    // with the server's.
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudServiceBean.id, strErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudServiceBean.id, strErr);
                    }
                    cloudServiceBean.id = returnId.toString();
                }

                // Local records are written only after every service posted.
                if (allAdded) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (CloudService cloudServiceBean : cloudServices) {
                                cloudServiceBean.state = 0;
                                CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudServiceBean, strErr);
                            }

                            mProgressDialog.dismiss();
                            iv_stand_point.setEnabled(true);
                            Dialog dialog = null;
                            // Several services show a notice that the basic results come first;
                            // one service shows the success dialog.
                            if (cloudServices.size() > 1) {
                                GwContentWrapDialog temp = new GwContentWrapDialog(mContext, "提示", "您选择的查询项较多，我们将优先反馈基础查询内容，其他内容请耐心等待。");
                                temp.setNeedOper(false);
                                dialog = temp;
                            } else {
                                dialog = new SuccessDialog(mContext, String.valueOf(15));
                            }
                            if (ActivityUtil.isActivityFinishing(mContext)) {
                                return;
                            }
                            dialog.show();
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            Dialog finalDialog = dialog;
                            //3.5秒自动消失
                            Observable.timer(3500L, TimeUnit.MILLISECONDS)
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Long>() {
                                        // Dismisses the dialog 3500 ms after it appears.
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            finalDialog.dismiss();
                                        }
                                    });
                            // Broadcasts the new request. Unlike the analysis path, this screen
                            // stays open.
                            mContext.sendBroadcast(new Intent("basic.cloud.add"));
                        }
                    });
                }

            }
        });
    }

    /**
     * Builds a stored polygon's edges and their length labels, sets them as its lines and texts,
     * and adds them to m_vdsLine. Consecutive points are joined, and from three points on a
     * closing edge joins the last point to the first.
     */
    private void addEdges(GWMultiPolygon polygon) {
        List<Line> lines = new ArrayList<Line>();
        List<Text> texts = new ArrayList<Text>();
        List<MapPos> points = polygon.getPosList();
        if(points.size() >= 2){
            // The loop bound is n for three or more points and n-1 for two. (i+1)%n wraps the last
            // edge back to the first point, so four points give edges 0-1, 1-2, 2-3 and 3-0.
            for(int i = 0; i < points.size() - (points.size() >= 3 ? 0 : 1); i++){
                Line lineTemp = MapUtil.getLine(m_proj, points.get(i),points.get((i + 1) % points.size()), lineStyle);
                // 获取每条边的边长
                Text s1 = getText(points.get(i), points.get((i + 1) % points.size()));

                lines.add(lineTemp);
                texts.add(s1);
            }
        }

        polygon.lines = lines;
        polygon.texts = texts;

        for(Line line:polygon.getLines()){
            m_vdsLine.add(line);
        }

        for(Text text:polygon.getTexts()){
            m_vdsLine.add(text);
        }
    }

    /**
     * Redraws one stored polygon. A new fill and area label replace the stored ones, the unchanged
     * delete marker is added again, then edges through addEdges and fresh vertex Points. Old
     * elements are not removed here; each caller shown empties the sources first.
     */
    private void refreashGWMultiPolgyon(GWMultiPolygon polygon) {
        if(polygon == null){
            return;
        }
        polygon.polygon = MapUtil.getPolygon(m_proj, polygon.getPosList(), polygonStyle);
        polygon.areaTx = getTextOverlay(polygon.getPosList());
        m_vdsPolygon.add(polygon.getPolygon());
        m_vdsPolygon.add(polygon.getAreaTx());
        m_vdsPolygon.add(polygon.getDelelteMarker());

        // 绘制多边形的线和边
        addEdges(polygon);
        List<MapPos> points = polygon.getPosList();

        // 绘制前线的图钉
        List<Point> pointList = new ArrayList<>();
        for (int i = 0; i < points.size(); ++i) {
            MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, points.get(i));
            Point point = null;

            // The selected vertex of the selected polygon keeps selectPointStyle across redraws.
            // Other vertices get the last-vertex or normal style by index.
            if(POINTIN == POINT_IN_POLYGONS && polygons.get(polygonKey) == polygon){
                if(selectIndex == i){
                    point = new Point(mapPos, selectPointStyle);
                }else{
                    point = new Point(mapPos, i == points.size()-1 ? lastPointStyle : pointStyle);
                }
            }else{
                PointStyle pointStyleTemp = i == points.size()-1 ? lastPointStyle : pointStyle;
                point = new Point(mapPos, pointStyleTemp);
            }

            pointList.add(point);
        }
        polygon.points = pointList;
        for(Point point:polygon.getPoints()){
            m_vdsPoint.add(point);
        }
    }

    /**
     * 把所有圈绘制到地图上
     */
    private void refreashGWMultiPolygons(Map<String, GWMultiPolygon> polygons) {
        // Returns when there is no map yet. Polygons are drawn in keySet order.
        if (polygons == null) {
            return;
        }

        for (String key : polygons.keySet()) {
            GWMultiPolygon polygon = polygons.get(key);
            refreashGWMultiPolgyon(polygon);
        }

    }

    /**
     * 重画地图
     */
    private void refreshAllPolygons(){
        // Rebuilds the map from the lists: the current drawing if WyjzUtil accepts it, with its
        // points, consecutive edges, fill and area label, then the stored polygons.
        m_points.clear();
        m_points.clear();
        m_vdsLine.clear();
        m_vdsPoint.clear();
        m_vdsPolygon.clear();

        if (WyjzUtil.checkPolygonLegal(m_pointList)) {
            // 绘制前线的图钉
            for (int i = 0; i < m_pointList.size(); ++i) {
                MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, m_pointList.get(i));
                PointStyle pointStyleTemp = i == m_pointList.size() - 1 ? lastPointStyle : pointStyle;
                Point point = new Point(mapPos, pointStyleTemp);
                m_vdsPoint.add(point);
                m_points.add(point);
            }

            // 绘制多边形的线和边
            if (m_pointList.size() >= 2) {
                m_lines.clear();
                m_texts_distance.clear();
                m_vdsLine.clear();
                for (int i = 0; i < m_pointList.size() - 1; i++) {//多个线段
                    Line lineTemp = MapUtil.getLine(m_proj, m_pointList.get(i), m_pointList.get(i + 1), lineStyle);
                    m_lines.add(lineTemp);

                    // 获取每条边的边长
                    Text s = getText(m_pointList.get(i), m_pointList.get(i + 1));
                    m_texts_distance.add(s);

                    m_vdsLine.add(lineTemp);
                    m_vdsLine.add(s);
                }
            }

            m_vdsPolygon.clear();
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

	/**
	 * Undoes the newest vertex: it removes the vertex, its Point and the last two edges and
	 * labels, rebuilds the closing edge for three or more remaining points, then redraws
	 * everything. Trace: with four points, m_lines [1-2, 2-3, 3-4, 1-4] becomes [1-2, 2-3] and
	 * then gains 1-3. With two points it loses 1-2 and gains nothing.
	 */
	private void revoke() {
		if (m_pointList != null && m_pointList.size() > 0) {
			m_pointList.remove(m_pointList.size() - 1);
		}
		if (m_points != null && m_points.size() > 0) {
			m_vdsPoint.remove(m_points.get(m_points.size() - 1));
			m_points.remove(m_points.size() - 1);
			// The remaining newest vertex gets its lastPointStyle highlight back.
			changeNormalPointToLast();
		}
		// remove the last segment and the closing segment, the closing one is rebuilt below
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
		if (m_pointList != null && m_pointList.size() > 2) {
			MapPos first = m_pointList.get(0);
			MapPos last = m_pointList.get(m_pointList.size() - 1);
			Line line = MapUtil.getLine(m_proj, first, last, lineStyle);
			Text text = getText(first, last);
			m_lines.add(line);
			m_texts_distance.add(text);
		}
		// Full redraw: stored polygons first, then the current drawing.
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
		for (Text text : m_texts_distance) {
			m_vdsLine.add(text);
		}
		if (m_pointList.size() >= 3) {
			m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
			if (m_polygon != null) {
				m_vdsPolygon.add(m_polygon);
			}
			addTextOverlay();
		}
	}

	/**
	 * Moves the current drawing into polygons under a new UUID and empties the drawing. Callers
	 * run checkIsPolygon first. Positions are copied without height. The copied lines, labels and
	 * Points are replaced by rebuilt ones when refreashGWMultiPolygons redraws the entry. The
	 * delete marker is computed before m_pointList is cleared.
	 */
	private void savePolygon() {
		List<MapPos> posList = new ArrayList<>();
		for (MapPos pos : m_pointList) {
			posList.add(new MapPos(pos.getX(), pos.getY()));
		}
		Polygon polygon = MapUtil.getPolygon(m_proj, posList, polygonStyle);
		if (polygons == null) {
			// Created on the first save as a Hashtable.
			polygons = new Hashtable<>();
		}
		List<Line> lines = new ArrayList<>();
		for (Line line : m_lines) {
			lines.add(line);
		}
		List<Text> texts = new ArrayList<>();
		for (Text text : m_texts_distance) {
			texts.add(text);
		}
		List<Point> points = new ArrayList<>();
		for (Point point : m_points) {
			points.add(point);
		}
		Text textOverlay = getTextOverlay(posList);
		String id = UUID.randomUUID().toString();
		Marker deleteMarker = addPolygonDeleteIv();
		// ID metadata links the marker back to its map entry for PolygonClickListener.
		deleteMarker.setMetaDataElement("ID", new Variant(id));
		polygons.put(id, new GWMultiPolygon(id, polygon, lines, texts, points, textOverlay, posList, deleteMarker));
		m_vdsPolygon.clear();
		m_vdsPoint.clear();
		m_vdsLine.clear();
		m_pointList.clear();
		m_points.clear();
		m_lines.clear();
		m_texts_distance.clear();
		refreashGWMultiPolygons(polygons);
	}

	/**
	 * With no analysis services it shows a toast. One service is sent at once. Several open a
	 * full-screen chooser with toggles for each item, a select-all button, and a send button that
	 * needs at least one selection.
	 */
	private void showAnalysePopuoWindow(View dialogParentView) {
		cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getAnalyseNodeList());

		if(CollectionUtil.isEmpty(cloudServices)){
			ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_analyse_item_tips));
		}else if(cloudServices.size() == 1){
			newAddCloudAnalyse(cloudServices);
		}else{
			View view = LayoutInflater.from(mContext).inflate(R.layout.choose_analyse_type_dialog_layout, null);
			RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_analyse_type);
			recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

			View dialog_back = view.findViewById(R.id.dialog_back);
			ImageView iv_choose_analyse_type_all = (ImageView) view.findViewById(R.id.iv_choose_analyse_type_all);
			TextView tv_analyse_type_send = (TextView) view.findViewById(R.id.tv_analyse_type_send);

			CommonAdapter<CloudService> commonAdapter = new CommonAdapter<CloudService>(mContext, CloudService.class, R.layout.item_cloud_analyse_list_layout) {
				@Override
				protected void convert(CommonViewHolder holder, CloudService cloudservice, int position) {
					View list_item_layout = holder.getView(R.id.list_item_layout);
					ImageView iv_select = (ImageView) holder.getView(R.id.iv_select);
					TextView tv_name = (TextView) holder.getView(R.id.tv_name);

					iv_select.setImageResource(cloudservice.isSelected ? R.drawable.icon_select_yes : R.drawable.icon_select_no);
					tv_name.setText(cloudservice.tag+"");

					list_item_layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Toggling an item recomputes the select-all icon: it is set to yes,
							// then to no if any item is still unselected.
							cloudservice.isSelected = !cloudservice.isSelected;
							notifyDataSetChanged();

							iv_choose_analyse_type_all.setImageResource(R.drawable.icon_select_yes);
							Iterator<CloudService> it = cloudServices.iterator();
							while (it.hasNext()){
								CloudService cloudService = it.next();
								if(!cloudService.isSelected){
									iv_choose_analyse_type_all.setImageResource(R.drawable.icon_select_no);
								}
							}
						}
					});
				}
			};
			commonAdapter.setItems(cloudServices);
			recyclerView.setAdapter(commonAdapter);

			// Select-all marks every service and refreshes the list.
			iv_choose_analyse_type_all.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Iterator<CloudService> it = cloudServices.iterator();
					while (it.hasNext()){
						CloudService cloudService = it.next();
						cloudService.isSelected = true;
					}
					iv_choose_analyse_type_all.setImageResource(R.drawable.icon_select_yes);
					commonAdapter.notifyDataSetChanged();
				}
			});
			tv_analyse_type_send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<CloudService> selcetedList = new ArrayList<>();
					Iterator<CloudService> it = cloudServices.iterator();
					while (it.hasNext()){
						CloudService cloudService = it.next();
						if(cloudService.isSelected){
							selcetedList.add(cloudService);
						}
					}
					if(selcetedList.size() > 0){
						newAddCloudAnalyse(selcetedList);
						popupWindowChoose.dismiss();
					}else{
						ToastUtil.showMsgInCenterLong(mContext, "至少选择一个云分析项");
					}
				}
			});
			dialog_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindowChoose.dismiss();
				}
			});
			// Full-screen focusable popup, closed by send or back.
			popupWindowChoose = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popupWindowChoose.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});
			popupWindowChoose.setFocusable(true);
			popupWindowChoose.setOutsideTouchable(true);
			popupWindowChoose.showAtLocation(dialogParentView, Gravity.TOP | Gravity.START, 0, 0);
		}
	}

	//添加卷影查询结果
	private void showImageGetSatelliteImagery(String satelliteName,String path,String locMsg) {
		// Decodes the downloaded image from path, parses the corner list from locMsg and overlays
		// it. The progress dialog closes before the overlay is added.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		mProgressSatelliteDialog.dismiss();
		List<MapPos> boundListByJsonLocation = SatelliteImageryUtil.INSTANCE.getBoundListByJsonLocation(locMsg);
		addBitmapOnMapBySatellite(bitmap,boundListByJsonLocation);
	}

	//
	private void showPopLayer(View mapLayerSwitch){
		// Opens the layer switcher for the activity's current map type.
		LayerSwithUtil.showLayerSwithPop(mapLayerSwitch,((MainActivity)mContext).getCurMapType());
	}

	/**
	 * Builds, on first use, a full-screen popup for a coordinate string. Confirm parses it with
	 * formatCoor's rules: pairs, a closing pair dropped, ranges 70–140 and 0–60, and a legal
	 * polygon. It then feeds each point to clickMap and zooms to the drawing. The keyboard is
	 * shown 333 ms after opening and hidden again on dismiss.
	 */
	private void showPopViewGroup(View dialogParentView){
		if (popupWindowGroup == null) {
			popViewGroup = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coordinate_group, null);
			backGroup = popViewGroup.findViewById(R.id.back_group);
			confirmGroup = popViewGroup.findViewById(R.id.title_right_group);
			addshpOrTxt_group = popViewGroup.findViewById(R.id.tv_addshpOrTxt_group);
			et_group = (EditText) popViewGroup.findViewById(R.id.et_group);

			backGroup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindowGroup.dismiss();
				}
			});

			confirmGroup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(et_group.getText() != null && !et_group.getText().toString().trim().equals("")){
						List<Double> coords = new ArrayList<Double>();
						String regex = "\\d+(\\.\\d+)?";
						String str = et_group.getText().toString().trim();
						Pattern p = Pattern.compile(regex);
						Matcher m = p.matcher(str);
						while (m.find()) {
							coords.add(Double.parseDouble(m.group(0)));
						}
						if(coords.size() != 0 && coords.size() % 2 != 1){
							if(coords.size() > 3){
								if(coords.get(0).equals(coords.get(coords.size() - 2)) &&
										coords.get(1).equals(coords.get(coords.size() - 1))){
									coords.remove(coords.size() - 1);
									coords.remove(coords.size() - 1);
								}
							}
							List<MapPos> pos = new ArrayList<MapPos>();
							// Every pair is checked before any point is drawn, so one bad value
							// rejects the whole string.
							for (int i = 0; i < coords.size(); i++) {
								if(coords.get(i) < 70 || coords.get(i) > 140){
									ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
									return;
								}
								if(coords.get(i+1) < 0 || coords.get(i+1) > 60){
									ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
									return;
								}
								pos.add(new MapPos(coords.get(i), coords.get(i+1)));
								i = i + 1;
							}
							if(WyjzUtil.checkPolygonLegal(pos)){
								for (int i = 0; i < pos.size(); i++) {
									clickMap(pos.get(i));
								}
								zoomToBound(m_pointList);
								popupWindowGroup.dismiss();
							}else{
								ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
								return;
							}
						}else{
							ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
							return;
						}
					}else{
						ToastUtil.showMsgInCenterShort(mContext, "请输入坐标串");
						return;
					}
				}
			});

			addshpOrTxt_group.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("*/*");
					intent.addCategory(Intent.CATEGORY_OPENABLE);
				}
			});
			popupWindowGroup = new PopupWindow(popViewGroup, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					et_group.getText().clear();
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
					// Hides the keyboard at once and again 333 ms later.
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
		popupWindowGroup.showAtLocation(dialogParentView, Gravity.TOP | Gravity.START, 0, 0);
		// Shows the keyboard for the field 333 ms after the popup opens, then stops the timer.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.showSoftInput(et_group, 0);  
	            timer.cancel();
			}
		}, 333);
	}

    //显示任意位置弹框
    private void showPopViewPoint(View view) {
        // Builds, on first use, a popup for one point given as degrees, minutes and seconds of
        // longitude and latitude. Confirm converts to decimal degrees and centres the map there.
        // Each field trims values above its maximum and moves focus to the next field once enough
        // digits are typed.
        if (popupWindowPoint == null) {
            popViewPoint = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coodinate_point, null);
            back = popViewPoint.findViewById(R.id.back);
            confirm = popViewPoint.findViewById(R.id.title_right);
            lonDu = (EditText) popViewPoint.findViewById(R.id.et_lon1);
            lonFen = (EditText) popViewPoint.findViewById(R.id.et_lon2);
            lonMiao = (EditText) popViewPoint.findViewById(R.id.et_lon3);
            latDu = (EditText) popViewPoint.findViewById(R.id.et_lat1);
            latFen = (EditText) popViewPoint.findViewById(R.id.et_lat2);
            latMiao = (EditText) popViewPoint.findViewById(R.id.et_lat3);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowPoint.dismiss();
                }
            });

            // Values over 99, meaning three digits, move focus to the minutes field. Text that
            // does not parse, including an empty field, is caught and ignored.
            lonDu.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int value = Integer.parseInt(s.toString());
                        lonDu.setSelection(s.toString().length());
                        if (value > 180) {
                            // Too large a value loses its last character, so "181" becomes
                            // "18". setText fires this listener again with the shorter text.
                            lonDu.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (value < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        if (value > 99) {
                            showSoftInputFromWindow(lonFen);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Minutes above 60 are trimmed the same way. Two digits move focus to the seconds
            // field.
            lonFen.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int value = Integer.parseInt(s.toString());
                        lonFen.setSelection(s.toString().length());
                        if (value > 60) {
                            lonFen.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (value < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        if (value > 9) {
                            showSoftInputFromWindow(lonMiao);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Seconds above 60 are trimmed. Two digits move focus to the latitude degrees field.
            lonMiao.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int value = Integer.parseInt(s.toString());
                        lonMiao.setSelection(s.toString().length());
                        if (value > 60) {
                            lonMiao.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (value < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        if (value > 9) {
                            showSoftInputFromWindow(latDu);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Latitude degrees above 90 are trimmed and the method returns. Two digits move focus
            // to the minutes field.
            latDu.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int value = Integer.parseInt(s.toString());
                        latDu.setSelection(s.toString().length());
                        if (value > 90) {
                            latDu.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                            return;
                        } else if (value < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        if (value > 9) {
                            showSoftInputFromWindow(latFen);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Latitude minutes above 60 are trimmed. Two digits move focus to the seconds field.
            latFen.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int value = Integer.parseInt(s.toString());
                        latFen.setSelection(s.toString().length());
                        if (value > 60) {
                            latFen.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (value < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        if (value > 9) {
                            showSoftInputFromWindow(latMiao);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Last field: values above 60 are trimmed and focus stays here.
            latMiao.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int value = Integer.parseInt(s.toString());
                        latMiao.setSelection(s.toString().length());
                        if (value > 60) {
                            latMiao.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (value < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Sums degrees, minutes/60 and seconds/3600: 116° 23′ 30″ gives 116 + 0.38333 +
            // 0.00833 = 116.39167. A zero or empty degree field is accepted only when minutes or
            // seconds are given. Any parse error is shown as a toast.
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        double ld = 0,lf= 0,lm = 0;
                        double lnd = 0,lnf = 0,lnm = 0;
                        if(latDu.getText() != null && !latDu.getText().toString().equals("") && Double.valueOf(latDu.getText().toString()) != 0)
                            ld = Double.valueOf(latDu.getText().toString());
                        else if (!(latFen.getText() != null && !latFen.getText().toString().equals("") && Double.valueOf(latFen.getText().toString()) != 0)
                                && (latMiao.getText() == null || latMiao.getText().toString().equals(""))) {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入纬度");
                            return;
                        }
                        if (latFen.getText() != null && !latFen.getText().toString().equals("") && Double.valueOf(latFen.getText().toString()) != 0 )
                            lf = Double.valueOf(latFen.getText().toString()) / 60;
                        if (latMiao.getText() != null && !latMiao.getText().toString().equals("")  )
                            lm = Double.valueOf(latMiao.getText().toString()) / 3600;
                        double lat = ld + lf + lm;

                        if(lonDu.getText() != null && !lonDu.getText().toString().equals("") && Double.valueOf(lonDu.getText().toString()) != 0)
                            lnd = Double.valueOf(lonDu.getText().toString());
                        else if (!(lonFen.getText() != null && !lonFen.getText().toString().equals("") && Double.valueOf(lonFen.getText().toString()) != 0)
                                && (lonMiao.getText() == null || lonMiao.getText().toString().equals(""))) {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入经度！");
                            return;
                        }
                        if (lonFen.getText() != null && !lonFen.getText().toString().equals("") && Double.valueOf(lonFen.getText().toString()) != 0 )
                            lnf = Double.valueOf(lonFen.getText().toString()) / 60;
                        if (lonMiao.getText() != null && !lonMiao.getText().toString().equals("")  )
                            lnm = Double.valueOf(lonMiao.getText().toString()) / 3600;
                        double lon = lnd + lnf + lnm;

                        // x is longitude and y is latitude, in degrees.
                        MapPos pos = new MapPos(lon, lat);
                        popupWindowPoint.dismiss();
                        mMapView.setFocusPos(PubDef.getPosOnMapFrom84(m_proj, pos), 0.1f);
                    }catch (Exception e){
                        e.printStackTrace();
                        ToastUtil.showMsgInCenterShort(mContext,e.getMessage());
                    }
                }
            });

            popupWindowPoint = new PopupWindow(popViewPoint, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

			// Clearing the fields on dismiss makes the next opening start empty; the keyboard is
			// hidden at once and 333 ms later.
			popupWindowPoint.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					lonDu.getText().clear();
                    lonFen.getText().clear();
                    lonMiao.getText().clear();
                    latDu.getText().clear();
                    latFen.getText().clear();
                    latMiao.getText().clear();
					InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
							timer.cancel();
						}
					}, 333);
				}
			});
            popupWindowPoint.setFocusable(true);
            popupWindowPoint.setOutsideTouchable(true);
            popupWindowPoint.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        popupWindowPoint.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);

        // Shows the keyboard for the longitude degrees field 333 ms after opening.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(lonDu, 0);
                timer.cancel();
            }
        }, 333);
    }

    /**
     * Makes editText focusable, focuses it and asks the input method to show the keyboard for it.
     */
    private void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    /**
     * On the first call builds a full-screen popup that plays the guide video from
     * PubDef.APP_PATH, with a Glide thumbnail, and starts playback. Later calls show the same
     * popup again and restart playback from 0.
     */
    private void showVideoTipsPopView(View b1) {

        if(popupWindowTips == null){
            popViewTips = LayoutInflater.from(mContext).inflate(R.layout.layout_video_tip, null);
            videoView = (NiceVideoPlayer) popViewTips.findViewById(R.id.nice_video_player);
            TextView close = (TextView) popViewTips.findViewById(R.id.tv_close);
            TextView restart = (TextView) popViewTips.findViewById(R.id.tv_restart);
            TxVideoPlayerController controller = new TxVideoPlayerController(mContext);
            controller.setTitle("");
            // The thumbnail is loaded only while the activity is not destroyed.
            if(!ActivityUtil.isActivityDestroyed(mContext)) {
                Glide.with(mContext)
                        .asBitmap()
                        .load(PubDef.APP_PATH + "/multipolygon_tip2.mp4")
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.default_pic)/**加载未出来时显示的图片*/
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .centerInside())
                        .into(controller.imageView());
            }

            videoView.setController(controller);
            videoView.setUp(mApp,PubDef.APP_PATH + "/multipolygon_tip2.mp4",null);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close stores false under is_video_tip, so the video does not show on later
                    // openings.
                    SharedPrefrencesUtil.saveData(mContext, "user", "is_video_tip", false);
                    popupWindowTips.dismiss();
                }
            });

            restart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoView.seekTo(0);
                    videoView.restart();
                }
            });

            popupWindowTips = new PopupWindow(popViewTips, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            popupWindowTips.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissing another way stores the flag only if the video played to the end.
                    if (videoView.isCompleted()){
                        SharedPrefrencesUtil.saveData(mContext, "user", "is_video_tip", false);
                    }
                }
            });
            popupWindowTips.setFocusable(true);
            popupWindowTips.setOutsideTouchable(true);
            popupWindowTips.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindowTips.showAtLocation(b1, Gravity.START | Gravity.TOP, 0, 0);
            videoView.start();
        }else{
            popupWindowTips.showAtLocation(b1, Gravity.START | Gravity.TOP, 0, 0);
            videoView.seekTo(0);
            videoView.restart();
        }
    }

    //将地图移动缩放至指定范围
    private void zoomToBound(MapBounds bound)
    {
        // Fits the bounds into a screen rectangle: x from 0 to the screen width, y from the status
        // bar height to the screen height minus 90 dp. The move is animated with 0.5 as the
        // duration argument.
        ScreenPos leftBottomPos = new ScreenPos(0f,DensityUtil.getStatusBarHeight(mContext));
        ScreenPos rightTopPos = new ScreenPos(DensityUtil.getScreenWidth(mContext),DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext,90));
        ScreenBounds bounds = new ScreenBounds(leftBottomPos,rightTopPos);
        mMapView.moveToFitBounds(bound,bounds, false, 0.5f);
    }

    private void zoomToBound(ArrayList<GeoPoint> geoPoints){
        // Projected bounds of the GeoPoints.
        MapBounds bound = MapUtil.getMapBounds(m_proj,geoPoints);
        zoomToBound(bound);
    }

    private void zoomToBound(List<MapPos> calls){
        // Converts degree positions to GeoPoints, then fits the camera to them.
        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        for (int i = 0; i < calls.size(); i++) {
            geoPoints.add(PubDef.MapPos84ToGeoPoint(calls.get(i)));
        }
        zoomToBound(geoPoints);
    }

    /**
     * Adds the layout the first time, building it if needed, or makes it visible again. It then
     * hides the activity's other map controls and makes the map untilted and non-tiltable.
     */
    @Override
    protected void addLayout() {
        // initUI runs only when mNewCloudLayout is null, that is before the first show or after
        // destroyLayout.
        if (!ViewUtil.checkViewAdded(mUiContainer, mNewCloudLayout)) {
            if (mNewCloudLayout == null) {
                initUI();
            }
            final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mNewCloudLayout, layoutParams);
        } else {
            mNewCloudLayout.setVisibility(View.VISIBLE);
        }
//设置显示右上角的地图功能按钮们
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, true, false, false, false);
        ((MainActivity) mContext).hideLocBtn();
        ((MainActivity) mContext).hideSobotBtn();
        ((MainActivity) mContext).showMapHelpDoc(View.GONE);
        ((MainActivity) mContext).setMeasureVisible(View.GONE);
        ((MainActivity) mContext).setMapPreciseLocation(View.GONE);
        ((MainActivity) mContext).setMapHelpDocMargin(200, 5, 0, 0);
        refreshMapTilt();
    }

    /**
     * Tears the screen down and restores the map according to mFromTag and the saved tilt setting.
     * showMapButtons runs in finally, so the buttons come back even if a step throws.
     */
    @Override
    public void backBtnClick() {
        try {
            destroyLayout();
            ((MainActivity) mContext).showMap();
            if (mFromTag == 2) {
                ((MainActivity) mContext).hideMap();
            } else if (mFromTag == 1) {
                ((MainActivity) mContext).getMapMgr().setStateShow(6);
            }
            // Writes back the tiltable setting saved in showLayout.
            mMapView.getOptions().setTiltable(isTiltable);
            super.backBtnClick();
        } finally {
            ((MainActivity) mContext).showMapButtons();
        }
    }

    /**
     * Releases everything tied to this session: layout, overlay, lists, imagery, selection and
     * layers, and empties polygons. It uses view fields such as iv_adjust, so initUI must have
     * run.
     */
    @Override
    public void destroyLayout() {
        if (mNewCloudLayout != null) {
            mUiContainer.removeView(mNewCloudLayout);
            mNewCloudLayout = null;
        }
        if (mNewPolygonOverlay != null) {
            mNewPolygonOverlay.setClickable(false);
            // Stops the overlay from handling taps before the reference is dropped.
            mNewPolygonOverlay = null;
        }

        // With the lists null, the drawing methods cannot run again until setData rebuilds them;
        // clear checks for this and returns.
        m_pointList = null;
        if (null != m_points) {
            m_points = null;
        }
        if (null != m_lines) {
            m_lines = null;
        }
        if (null != m_texts_distance) {
            m_texts_distance = null;
        }
        if (null != m_polygon) {
            m_polygon = null;
        }
        if (null != m_text) {
            m_text = null;
        }
        dismissSatelliteImagery();
        iv_adjust.setSelected(false);  // 调整按钮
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
        // The stored polygons are emptied, but the map object itself is kept for the next session.
        if (null != polygons) {
            polygons.clear();
        }
        mIsSendLocatePoint = false;
        POINTIN = DEFAULT;
        map_iv_auto_add_point.setSelected(false);
    }

    @Override
    public void hiddenLayout() {
        // Hides the view and detaches the layers without destroying them, and saves the camera so
        // showLayoutFromStack can restore it.
        if (mNewCloudLayout != null) {
            mNewCloudLayout.setVisibility(View.GONE);
        }
        iv_adjust.setSelected(false);  // 调整按钮
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        removeLayers();
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        // Visible only while the layout exists and is set to VISIBLE.
        return mNewCloudLayout != null && mNewCloudLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 恢复垂直俯视并禁止倾斜
     */
    public void refreshMapTilt() {
        if (null != mMapView) {
            this.mMapView.setTilt(90, 0);
            mMapView.getOptions().setTiltable(false);
        }

    }

    public void setData(int type, int fromTag) {
        // Shortcut that never asks for imagery.
        setData(type, fromTag, false);
    }

    /**
     * Sets up the screen for a mode. The imagery flag changes the title and button text and hides
     * the tag list and some tools. Mode 1 centres on the device location, or without a usable fix
     * on the account's region centre, and returns without moving when neither exists; it creates
     * no layers. Other modes rebuild styles and layers, dropping the current drawing.
     */
    public void setData(int type, int fromTag, boolean isSatelliteImgRequst) {
        mIsGetLastSatelliteImagery = isSatelliteImgRequst;
        mType = type;
        mFromTag = fromTag;
        if (isSatelliteImgRequst) {
            recyclerView.setVisibility(View.GONE);
            tv_title.setText("获取最新影像");
            btn_send.setText("获取最新遥感影像");
            iv_stand_point.setVisibility(View.GONE);
            iv_input_coord_group.setVisibility(View.GONE);
            iv_layer.setVisibility(View.GONE);

        } else {
            recyclerView.setVisibility(View.VISIBLE);
            tv_title.setText("云查询");
            btn_send.setText("云查询");
            iv_stand_point.setVisibility(View.VISIBLE);
            iv_layer.setVisibility(View.VISIBLE);
            iv_input_coord_group.setVisibility(View.VISIBLE);
        }

        if (mType == 1) {  // 自由输入
            operateView.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.GONE);
            pointView.setVisibility(View.VISIBLE);
            if (myLocationOverlay == null)
                myLocationOverlay = mApp.getMyLocationOverlay();
            GeoPoint locGeo = null;
            if (myLocationOverlay != null) {
                locGeo = myLocationOverlay.getMyLocation();
                // A zero coordinate counts as no fix. A fix older than 60 s is still used, after a
                // toast.
                if (locGeo == null || locGeo.getLatitudeE6() == 0 || locGeo.getLongitudeE6() == 0) {
                    // 如果未取定位，手动加上当前行政区中心
                    if (mApp.getMyAccount() != null && mApp.getMyAccount().dCenterLon > 0 && mApp.getMyAccount().dCenterLat > 0) {
                        // Region centre degrees are scaled by 1E6 into GeoPoint's integer form,
                        // e.g. 39.9042 gives 39904200.
                        locGeo = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1E6), (int) (mApp.getMyAccount().dCenterLon * 1E6));
                    } else {
                        return;
                    }
                } else {
                    if (System.currentTimeMillis() - myLocationOverlay.getLastLocationTime() > 60000L) {
                        ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                    }
                }
            } else {
                // 如果未取定位，手动加上当前行政区中心
                if (mApp.getMyAccount() != null && mApp.getMyAccount().dCenterLon > 0 && mApp.getMyAccount().dCenterLat > 0) {
                    locGeo = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1E6), (int) (mApp.getMyAccount().dCenterLon * 1E6));
                } else {
                    return;
                }
            }
            ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, locGeo), 0.5f);
        } else {
            operateView.setVisibility(View.VISIBLE);
            iv_adjust.setVisibility(View.VISIBLE);
            pointView.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.VISIBLE);
            iv_adjust.setSelected(false);  // 调整按钮
            selectIndex = -1;
            selectPoint = null;
            selectMapPos = null;
            // Styles come before layers because the drawing code uses both.
            initGeometryStyle();
            initLayer();
        }
    }

    /**
     * Opens polygon mode prefilled from a WKT boundary. It converts the WKT to WKB, reads it with
     * JTS, and feeds every point except the last through clickMap, the last being a repeat of the
     * first. It then zooms to the points after 1 s. An empty string or a read error only shows a
     * toast.
     */
    public void setData(String wktStr, int tag) {
        mType = 2;
        mFromTag = tag;
        mShapeWkt = wktStr;
        tv_title.setText(mContext.getResources().getString(R.string.cloud_query_title_str));
        operateView.setVisibility(View.VISIBLE);
        pointView.setVisibility(View.GONE);
        iv_stand_point.setVisibility(View.VISIBLE);
        iv_input_coord_group.setVisibility(View.VISIBLE);
        iv_adjust.setVisibility(View.VISIBLE);
        iv_adjust.setSelected(false);  // 调整按钮
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        initGeometryStyle();
        initLayer();
        if (TextUtils.isEmpty(mShapeWkt)) {
            ToastUtil.showMsg(mContext, "边界为空，请重新绘制！");
        } else {
            byte[] bytes = GeometryUtil.getWkbFromWkt(mShapeWkt);
            WKBReader wkbReader = new WKBReader();
            Geometry geometry = null;
            try {
                geometry = wkbReader.read(bytes);
            } catch (Exception e) {
                ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败：" + e.toString());
                return;
            }
            ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(geometry);
            if (null != geoPointList && 0 != geoPointList.size()) {
                // The loop stops one short of the end, so the closing point is not added as a
                // vertex.
                for (int i = 0; i < geoPointList.size() - 1; i++) {  // 不加最后一个点
                    clickMap(PubDef.GeoPointToMapPos84(geoPointList.get(i)));
                }
            }
            if (CollectionUtil.isNotEmpty(geoPointList)) {
                // 最后一个点与第一个点重复
                geoPointList.remove(geoPointList.size() - 1);

                // 延迟1秒，等待点上图
                Timer timer = new Timer();
                // Zooms 1000 ms later on a Timer thread, then cancels the timer.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        zoomToBound(geoPointList);
                        timer.cancel();
                    }
                }, 1000);
            }
        }
    }

    @Override
    public void showLayout() {
        super.showLayout();
        // Saves the map's tiltable setting before addLayout disables tilting, so backBtnClick can
        // restore it.
        isTiltable = mMapView.getOptions().isTiltable();
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        // Re-adds the layers that hiddenLayout removed and restores the saved camera with no
        // animation.
        addLayout();
        if (null != m_layerPoint) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if (null != m_layerLine) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if (null != m_layerPolygon) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
    }

    /**
     * One saved polygon: its map elements, its degree positions, and the derived x and y lists and
     * JTS polygon. movePoint and refreashGWMultiPolgyon edit the fields directly. posList,
     * posListX, posListY and wktPolygon must stay in step, because clickMap's overlap checks read
     * the last three.
     */
    class GWMultiPolygon {
        private String uuid;
        private Polygon polygon;
        private List<Line> lines;
        private List<Text> texts;
        private List<Point> points;
        private Text areaTx;

        private List<MapPos> posList;
        /**
         * x values of posList in the same order, passed to PositionPnpoly.
         */
        private List<Double> posListX = new ArrayList<>();
        private List<Double> posListY = new ArrayList<>();
        /**
         * Marker that carries this polygon's UUID as its ID metadata.
         */
        private Marker delelteMarker;

        /**
         * JTS ring built from posList and used by clickMap's intersection tests.
         */
        private com.vividsolutions.jts.geom.Polygon wktPolygon;

        /**
         * The lists are stored as given, without copying; savePolygon passes lists it has just
         * built.
         */
        public GWMultiPolygon(String uuid, Polygon polygon, List<Line> lines, List<Text> texts, List<Point> tpoints,
                              Text areaTx2, List<MapPos> posList, Marker delelteMarker) {
            this.uuid = uuid;
            this.polygon = polygon;
            this.lines = lines;
            this.texts = texts;
            this.points = tpoints;
            this.areaTx = areaTx2;
            this.posList = posList;
            this.delelteMarker = delelteMarker;
            for (MapPos pos : posList) {
                posListX.add(pos.getX());
                posListY.add(pos.getY());
            }

            // The JTS polygon is built here from posList; movePoint keeps it in step.
            wktPolygon = getWktPolygonByPos(posList);
        }

        public Text getAreaTx() {
            return areaTx;
        }

        public Marker getDelelteMarker() {
            return delelteMarker;
        }

        public List<Line> getLines() {
            return lines;
        }

        public List<Point> getPoints() {
            return points;
        }

        public Polygon getPolygon() {
            return polygon;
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

        public List<Text> getTexts() {
            return texts;
        }

        public String getUuid() {
            return uuid;
        }

        public com.vividsolutions.jts.geom.Polygon getWktPolygon() {
            return wktPolygon;
        }
    }

    /**
     * Deletes a stored polygon when an element whose ID metadata names it is tapped. It removes
     * the fill, area label, marker, edges, labels and Points from the sources and the entry from
     * polygons.
     */
    private class PolygonClickListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
            // Taps are ignored while a vertex is selected (POINTIN not DEFAULT), so deleting and
            // adjusting do not overlap.
            if (POINTIN != DEFAULT) {
                return false;
            }
            String id = vectorElementClickInfo.getVectorElement().getMetaDataElement("ID").getString();  // 拿到被点击图形的ID
            if (null != polygons) {
                GWMultiPolygon multiPolygon = polygons.get(id);
                if (null != multiPolygon) {
                    m_vdsPolygon.remove(multiPolygon.getDelelteMarker());
                    m_vdsPolygon.remove(multiPolygon.getPolygon());
                    m_vdsPolygon.remove(multiPolygon.getAreaTx());

                    List<Line> lines = multiPolygon.getLines();
                    List<Text> texts = multiPolygon.getTexts();
                    for (Line line : lines) {
                        m_vdsLine.remove(line);
                    }
                    for (Text text : texts) {
                        m_vdsLine.remove(text);
                    }
                    List<Point> points = multiPolygon.getPoints();
                    for (Point point : points) {
                        m_vdsPoint.remove(point);
                    }
                    polygons.remove(id);
                    // Returning true reports the tap as handled.
                    return true;
                }
            }
            return false;
        }
    }
}
