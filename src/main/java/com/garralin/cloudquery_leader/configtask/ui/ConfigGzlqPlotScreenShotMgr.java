/*
 * Drives a three-step screen for outlining a land parcel: step 1 checks that the map centre lies
 * in the user's work area, step 2 lets the user draw, snap, template and adjust polygons on four
 * vector layers, and step 3 lists edge lengths and area before the result goes back to the task
 * record and detail screen. Vertices of the shape being drawn sit in m_pointList with parallel
 * element lists, and savePolygon moves a finished shape into the polygons map. Every tool changes
 * geometry through clickMap, which only works in step 2, or through updatePos. setData must run
 * after the views exist and before any drawing.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.cardview.widget.CardView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.dialog.ConfigGzlqMeasurePop;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.PointUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.BiggerView;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CalculateUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.view.EditDialog;
import com.garralin.cloudquery_leader.view.InputTwoLengthDialog;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.WKBReader;
import java.text.DecimalFormat;
import android.util.Log;
import android.app.Activity;
import com.garralin.cloudquery_leader.app.PlotConfig;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GeoCheckUtil;
import com.garralin.cloudquery_leader.view.GwContentWrapDialog;
import com.garralin.cloudquery_leader.util.LogUtils;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;
import com.garralin.cloudquery_leader.configtask.db.bean.JZDMeasuerBean;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.EPSG3857;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.location.LocUtil;
import java.util.concurrent.atomic.AtomicInteger;
import com.garralin.mobile.core.FloatVector;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import com.garralin.cloudquery_leader.view.CapMapView;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.garralin.cloudquery_leader.view.InputLengthAndAngleDialog;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.cloud.NewCloudMgr;
import com.garralin.cloudquery_leader.view.InputCoorFragment;
import com.garralin.mobile.core.MapPosVector;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.io.WKTReader;
import java.util.Hashtable;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import java.math.BigDecimal;
import java.util.Date;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import com.alibaba.fastjson.JSON;
import java.text.NumberFormat;
import androidx.appcompat.app.AlertDialog;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.vectorelements.Billboard;
import java.io.File;

/**
 * Keeps all drawing state in instance fields. Outside callers use setData to load a record, and
 * the BaseUIMgr overrides to show, hide and tear down the screen. Everything else runs from the
 * listeners wired in initClick and initLayer, so the screen is driven by taps, drags and dialog
 * callbacks rather than by direct calls.
 */
public class ConfigGzlqPlotScreenShotMgr extends BaseUIMgr {

    /**
     * Callback for the distance warning built by showDialog. In addPlotAreaWKT, onOk goes on with
     * saveWKT and onReWrite simulates a click on the clear button, which discards the whole
     * drawing.
     */
    public interface onCheckListener {
        /**
         * 点击确定
         */
        void onOk();

        /**
         * 点击重新落界
         */
        void onReWrite();
    }

    /**
     * POINTIN holds one of DEFAULT, POINT_IN_POLYGONS or POINT_IN_POINTLIST, and the values only
     * need to differ from each other. DEFAULT means no vertex is selected, and
     * PolygonClickListener acts only in that state. The two others tell updatePos whether to edit
     * a saved polygon or the current drawing.
     */
    private static int DEFAULT = 113;
    private static final float DIST_THRESHOLDE = 5.0F;
    /**
     * These are the same strings as the literal field names used with tuBanKeyValue and
     * TaskField.f_fieldname throughout the class, so a rename must change both.
     */
    private static final String F_ID = "f_id";
    private static final String F_KZXX = "f_kzxx";
    private static final String F_LAT = "f_lat";
    private static final String F_LON = "f_lon";
    private static final String F_REQUESTID = "f_requestid";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_STATUS = "f_status";
    /**
     * These are metadata keys on vector elements. Click handlers read them back to find the list
     * and index an element belongs to, so the literals used in clickMap, savePolygon and the
     * listeners must stay equal to these values.
     */
    private static final String KEY_ANGLE_INDEX = "key_angle_index";
    private static final String KEY_ANGLE_VALUE = "key_angle_value";
    private static final String KEY_CAPTURE_POINT_INDEX = "key_capture_point_index";
    private static final String KEY_DIST_INDEX = "key_dist_index";
    private static final String KEY_LINE_INDEX = "key_line_index";
    private static final String KEY_LINE_LENGTH = "key_line_length";
    private static final String KEY_POINT_INDEX = "key_point_index";
    private static final String KEY_POLYGON_DELETE_ID = "key_polygon_delete_id";
    private static final String KEY_POLYGON_ID = "key_polygon_id";
    private static int POINT_IN_POINTLIST = 112;
    private static int POINT_IN_POLYGONS = 111;
    private static final float ROTATE_ANGLE_IN_DEGREE = 5.1F;
    /**
     * These are the values of mType. TYPE_POINT (1) makes finishAndSendCloud build a circle around
     * the map focus. TYPE_POLYGON (2), the default, is free polygon drawing and the only type the
     * template and multi-polygon tools accept.
     */
    public static final int TYPE_POINT = 1;
    public static final int TYPE_POLYGON = 2;
    //半透明图斑工具箱
    private View ToolView;
    private TextStyleBuilder angleTextStyleBuilder;
    private ImageView autoAddPointIv;
    private View closeAdjustView;
    private List<CloudService> cloudServices;
    /**
     * This is the record being edited. Its TaskField list is changed in place by the save methods
     * and written back with dataManager.updateData, keyed on the f_id value in tuBanKeyValue.
     */
    private ConfigTaskTuban configTaskTuban;
    ConfigTaskDataManager dataManager;
    private ImageView deleteShapeIv;
    private ImageView drawMouldIv;
    //模板绘制对应对选项
    private ImageView drawSelfIv;
    /**
     * When hasZs is true, step 2 shows the skip button, and the next-step button may finish with
     * nothing drawn through stepFinishWithoutDraw.
     */
    private boolean hasZs;
    private ConfigGzlqMeasurePop infoPop;
	/**
	 * isCover and isIllegal are reset by every clickMap and updatePos call and set when that call
	 * rejects a point. inputCoor reads them right after each clickMap to stop feeding coordinates
	 * and to choose its warning.
	 */
	private boolean isCover;
    private boolean isGoneTipView = false;
    private boolean isGoneTipView2;
	private boolean isIllegal;
    /**
     * isShape1 selects the field the result is written to (f_shape1 or f_shape). It also selects
     * which stored shape the adjust modes load when nothing is drawn.
     */
    private boolean isShape1 = false;
    ///  调整
    private ImageView iv_adjust_point, iv_adjust_len, iv_adjust_angle, iv_adjust_whole, iv_rotate_whole;
    private ImageView iv_input_coord_group, iv_map_pan;
    private ImageView iv_length_angle;
    private ImageView iv_multipolygon;
    private ImageView iv_redraw;
    private ImageView iv_switch_point;
    private ImageView iv_turn_direction;
    private ImageView iv_two_length;
    /**
     * kzxx is the JSON form of the step-3 boundary length rows, set by the popup's onSave and
     * passed to the detail screen by stepFinish and refreshShape.
     */
    private String kzxx;
    private LineStyle lastLineStyle;
	private PointStyle lastPointStyle;
	private LineStyle lineStyle;
    /**
     * 地图中心点
     */
    private MapPos mCenterPos;
    /**
     * 勾绘面板UI控件
     */
    private ViewGroup mPlotAreaLayout;
    ProgressDialog mProgressDialog;
    /**
     * 地图缩放级别
     */
    private float mZoomLevel;
    private ImageView map_iv_locate_work_area;
    /**
     * mj is the area text. getJzdBeans sets it from m_pointList with two decimals, or "0" when
     * nothing is drawn. The step-3 popup may overwrite it with the edited value.
     */
    private String mj;
    private View mouldConvexView;
    private View mouldCornerView;
    private View mouldRectangleView;
    private View mouldSpillView;
    private View mouldSquareView;
    //模板约束的默认展示
    private View mouldView;
    private View moveDownView;
    private View moveLeftView;
    private View moveRightView;
    private View moveUpView;
    private View moveView;
    private MyLocationOverlay myLocationOverlay;
    /**
     * needStep is the last step of the flow. When step equals it, the save paths call stepFinish
     * instead of advancing.
     */
    private int needStep;
    private ImageView new_plot_point_center_iv;
    private ImageView plotAreaBack;
    private BiggerView plotAreaBiggerIv;
    private Button plotAreaFinishBtn;
    ImageView plotAreaIvClear;
    private ImageView plotAreaIvLayer;
    private ImageView plotAreaIvMultipolygon;
    private ImageView plotAreaIvOk;
    //用户自定义绘制的选项
    private ImageView plotAreaIvRevoke;
    //手动绘制、调整编辑工具箱
    private LinearLayout plotAreaOperate;
    private CardView plotAreaTip;
    private View plotAreaTip2;
    private ImageView plotAreaTipCloseIv;
    private ImageView plotAreaTipCloseIv2;
    private TextView plotAreaTipStep2Line2Tv;
    private View plotAreaTipStep2Tv;
    private TextView plotAreaTipTv;
    private TextView plotAreaTipTv2;
    private ImageView plotToolIv;
    private Button plot_area_back_step,plot_area_next_step,plot_area_skip;
    private PointStyle pointStyle;
    /**
     * polygonKey is the key into polygons for the selected saved polygon. A null value means the
     * selection is in the current drawing (m_pointList).
     */
    private String polygonKey;
	private PolygonStyle polygonStyle;
    /**
     * polygons holds the saved polygons keyed by a random UUID. It is a Hashtable created on the
     * first savePolygon. Each entry holds its own list copies, while its map elements stay in the
     * shared data sources.
     */
    private Map<String, GWMultiPolygon> polygons;
    private View rotateAntiClockwiseView;
    private View rotateClockwiseView;
    private View rotateView;
    private LineStyle selLineStyle;
    //选中面样式
    private PolygonStyle selPolygonStyle;
    /**
     * selectLine, selectMapPos and selectPoint describe the current selection, with selectPosIndex
     * and selectLineIndex as indexes into the list that POINTIN and polygonKey point at.
     */
    private Line selectLine;
    private MapPos selectMapPos;
    private Point selectPoint;
    //选中点样式
    private PointStyle selectPointStyle;
    private Polygon selectPolygon;
    private PointStyle smallSelPointStyle;
    private ImageView startAutoAddPointIv;
    ConfigTaskInfo taskInfo;
    //标注字体
    private TextStyle textStyle;
    private PointStyle twoLengthCapturedPointStyle;
    private LineStyle twoLengthLineStyle;
    private PointStyle twoLengthPointStyle;
    /**
     * turnDirection flips isAngleClockWise. It is passed to the angle calculations and to the
     * bisector direction that places angle labels, and the length/angle dialog mirrors typed
     * angles when it is false.
     */
    private boolean isAngleClockWise = true;
    /**
     * mType is 2 for free polygon drawing and 1 for point mode. setData(int) changes it and many
     * tools return early unless it is 2.
     */
    private int mType = 2;
    //线图层
    private NewPolygonOverlay mNewPolygonOverlay = null;
    /**
     * The data sources split the elements as follows. m_vdsPoint holds vertices and two-length
     * helpers. m_vdsLine holds edges, vertex numbers, distance and angle labels. m_vdsPolygon
     * holds fills, area labels and delete markers. m_vdsCenter holds the step-1 centre star.
     */
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsCenter = null;

    /**
     * 截的地图矢量图图层
     */
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerCenter = null;

    /**
     * These lists stay parallel for the shape being drawn. m_points and m_tps_point have one entry
     * per m_pointList position. m_lines and m_texts_dist have n-1 entries for n below 3 and n
     * entries from 3 on, with the closing edge last. m_texts_angle is empty below 3 points and has
     * n entries from 3 on.
     */
    private ArrayList<MapPos> m_pointList = null;
	private ArrayList<com.garralin.mobile.vectorelements.Line> m_lines = null;
	private ArrayList<com.garralin.mobile.vectorelements.Text> m_texts_dist = null;
	private ArrayList<com.garralin.mobile.vectorelements.Text> m_tps_point = null;
	private ArrayList<com.garralin.mobile.vectorelements.Text> m_texts_angle = null;
	private ArrayList<com.garralin.mobile.vectorelements.Point> m_points = null;
	private com.garralin.mobile.vectorelements.Polygon m_polygon = null;
	private com.garralin.mobile.vectorelements.Text m_text_area=null;
    private Marker centerMarker = null;
    /**
     * centerPos is the centre checked in step 1. It stays in map degrees (GCJ-02 when the map uses
     * it), and the label style methods compare positions with it to pick text anchors.
     */
    private MapPos centerPos = null;
    /**
     * 两边另外一边长绘制
     */
    private List<MapPos> twoLengthPoses = new ArrayList<>();
    private List<Point> twoLengthPoints = new ArrayList<>();
    private List<Line> twoLengthLines = new ArrayList<>();
    /**
     * m_bResult is the result of the last addNewCloudQuery call on the worker thread. strErr is
     * shared by database and service calls as their error output, so its text may come from an
     * earlier call.
     */
    private boolean m_bResult = false;
    StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    /**
     * mIsDrawMould is true while the template menu is active. In that mode taps do not add
     * vertices, and quitAdjust keeps the overlay unclickable.
     */
    private boolean mIsDrawMould = false;
    //绘制形状类型
    private int mShapeType = 0;
    private int selectPosIndex = -1;
    private int selectLineIndex = -1;
    /**
     * POINTIN says where the selected vertex or edge lives. updatePos reads it to pick the lists
     * to edit, so it must be set before any updatePos call that comes from a selection.
     */
    private int POINTIN = DEFAULT;
    //面积单位 1:平方米，其他:亩
    private int areaUnit = 1;
    /**
     * canPanMap lets the map pan freely. canPanPoint and canPanWhole are set when a vertex or a
     * polygon is selected in the matching adjust mode. The touch listener checks them on every
     * event.
     */
    private boolean canPanMap = false;
    private boolean canPanPoint = false;
    private boolean canPanWhole = false;
    /**
     * step is 1 (pick centre), 2 (draw) or 3 (measurement popup). clickMap refuses vertices
     * outside step 2.
     */
    private int step = 1;
    /**
     * tuBanKeyValue is a string copy of the record's key fields, filled by setData. The save
     * methods update it alongside the TaskField values.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    /**
     * These buffers are filled on the worker thread by checkCenterPointInWorkArea with district
     * code, name and system code. stepFinish and refreshShape read them later.
     */
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();
    /**
     * While isAutoAddPointEnable is true, vertices come only from the GPS button, and the touch
     * listener hands gestures to the map.
     */
    private boolean isAutoAddPointEnable = false;
    private final float gap;
    private int count;
    /**
     * isMoved, mDownScreenPos and count are per-gesture state of the map touch listener. ACTION_UP
     * clears them.
     */
    private boolean isMoved;
    private ScreenPos mDownScreenPos;
    private MapView mMapView;
    //地理参数信息
    private Projection m_proj;

    /**
     * The context must be the MainActivity, because the map view and projection are captured once
     * here and used by every coordinate conversion.
     */
    public ConfigGzlqPlotScreenShotMgr(Context context, ViewGroup parent, UIManager manager) {
        super(context, parent, manager);
        gap = 0.5F;
        count = 0;
        isMoved = false;
        mDownScreenPos = null;
        MainActivity mainActivity = (MainActivity) context;
        mMapView = mainActivity.getMapView();
        m_proj = mainActivity.getProjection();
    }

    // 添加矩形
    private void addNewRectangle() {
        // The template shape is placed on a screen grid of fifths by ninths. On a 1080x1920 view,
        // zcx=216 and zcy=213, so the corners are (432,852), (432,1065), (648,1065) and (648,852),
        // a 216 by 213 px box left of centre.
        int mapYBottom = mMapView.getMeasuredHeight();
        int mapXRight = mMapView.getMeasuredWidth();
        int zcx = mapXRight / 5;
        int zcy = mapYBottom / 9;
        MapPos centerMapPos = mMapView.screenToMap(new ScreenPos(zcx * 2, zcy * 4));
        MapPos topLeftMapPos = mMapView.screenToMap(new ScreenPos(zcx * 2, zcy * 5));
        MapPos topRightMapPos = mMapView.screenToMap(new ScreenPos(zcx * 3, zcy * 5));
        MapPos bottomRightMapPos = mMapView.screenToMap(new ScreenPos(zcx * 3, zcy * 4));
        List<MapPos> listMapp = new ArrayList<>();
        listMapp.add(centerMapPos);
        listMapp.add(topLeftMapPos);
        listMapp.add(topRightMapPos);
        listMapp.add(bottomRightMapPos);
        for (MapPos mapPos84 : listMapp) {
            // Each corner goes through clickMap with generalVisit true, so overlap with saved
            // polygons is not checked. mShapeType is set only after all four corners exist.
            clickMap(PubDef.getPos84FromPosOnMap(m_proj, mapPos84), true, false);
        }
        mShapeType = 1;
    }


    /**
     * 添加一个指定边长的矩形
     *
     * @param width  宽（米）
     * @param height 高（米）
     */
    private void addNewRectangle(float width, float height) {

        // This measures the visible map in metres from the view corners, then sizes a rectangle
        // centred on the view in proportion. Example: a 1080 px width showing 200 m and a width of
        // 20 give a half-width of 540*20/200 = 54 px, so x spans 486..594, or 108 px, which is 20
        // m at that scale.
        int mapYBottom = mMapView.getMeasuredHeight();
        int mapXRight = mMapView.getMeasuredWidth();


        MapPos leftBottom = mMapView.screenToMap(new ScreenPos(0, 0));
        MapPos leftTop = mMapView.screenToMap(new ScreenPos(0, mapYBottom));
        MapPos rightBottom = mMapView.screenToMap(new ScreenPos(mapXRight, 0));

        GeoPoint leftBottomGeo, leftTopGeo, rightBottomGeo;
        if (m_proj instanceof EPSG4326) {
            leftBottomGeo = PubDef.MapPos84ToGeoPoint(leftBottom);
            leftTopGeo = PubDef.MapPos84ToGeoPoint(leftTop);
            rightBottomGeo = PubDef.MapPos84ToGeoPoint(rightBottom);

        } else {
            leftBottomGeo = PubDef.MapPosMecToGeoPoint(leftBottom);
            leftTopGeo = PubDef.MapPosMecToGeoPoint(leftTop);
            rightBottomGeo = PubDef.MapPosMecToGeoPoint(rightBottom);
        }

        float mapWidth = Spatialcalculate.toMeters(leftBottomGeo, rightBottomGeo);
        float mapHeight = Spatialcalculate.toMeters(leftBottomGeo, leftTopGeo);
        int zcx = mapXRight / 2;
        int zcy = mapYBottom / 2;
        float tlxTemp = zcx - zcx * width / mapWidth;
        float tlyTemp = zcy - zcy * height / mapHeight;
        float rbxTemp = zcx + zcx * width / mapWidth;
        float rbyTemp = zcy + zcy * height / mapHeight;
        ScreenPos topLeftScreenPos = new ScreenPos(tlxTemp, tlyTemp);
        ScreenPos topRightScreenPos = new ScreenPos(rbxTemp, tlyTemp);
        ScreenPos bottomLeftScreenPos = new ScreenPos(tlxTemp, rbyTemp);
        ScreenPos bottomRightScreenPos = new ScreenPos(rbxTemp, rbyTemp);
        MapPos topLeftMapPos = mMapView.screenToMap(topLeftScreenPos);
        MapPos bottomLeftMapPos = mMapView.screenToMap(bottomLeftScreenPos);
        MapPos bottomRightMapPos = mMapView.screenToMap(bottomRightScreenPos);
        MapPos topRightMapPos = mMapView.screenToMap(topRightScreenPos);

        // The typed sides become the edge labels. The second vertex's edge gets height and the
        // third's gets width. The fourth passes height for its own edge and width for the closing
        // edge back to the first vertex, so the labels show the typed values instead of measured
        // ones.
        clickMap(PubDef.getPos84FromPosOnMap(m_proj, topLeftMapPos), true, false);
        clickMap(PubDef.getPos84FromPosOnMap(m_proj, bottomLeftMapPos), true, height, -1, -1, false);
        clickMap(PubDef.getPos84FromPosOnMap(m_proj, bottomRightMapPos), true, width, -1, -1, false);
        clickMap(PubDef.getPos84FromPosOnMap(m_proj, topRightMapPos), true, height, width, -1, false);

        mShapeType = 1;

    }

    // 添加凸形
    private void addNewConvex() {
        // Eight vertices lie on a nine-column, seven-row grid. Columns 3 to 6 form a lower block
        // from midY down to row 4, and columns 4 to 5 rise above it to row 3. midY is height/14*7
        // with integer division, so 1920 px gives 959, not 960.
        int mapYBottom = mMapView.getMeasuredHeight();
        int mapXRight = mMapView.getMeasuredWidth();
        int zcx = mapXRight / 9;
        int zcy = mapYBottom / 7;
        int midY = mapYBottom / 14 * 7;
        MapPos mapPos1 = mMapView.screenToMap(new ScreenPos(zcx * 3, midY));
        MapPos mapPos2 = mMapView.screenToMap(new ScreenPos(zcx * 3, zcy * 4));
        MapPos mapPos3 = mMapView.screenToMap(new ScreenPos(zcx * 6, zcy * 4));
        MapPos mapPos4 = mMapView.screenToMap(new ScreenPos(zcx * 6, midY));
        MapPos mapPos5 = mMapView.screenToMap(new ScreenPos(zcx * 5, midY));
        MapPos mapPos6 = mMapView.screenToMap(new ScreenPos(zcx * 5, zcy * 3));
        MapPos mapPos7 = mMapView.screenToMap(new ScreenPos(zcx * 4, zcy * 3));
        MapPos mapPos8 = mMapView.screenToMap(new ScreenPos(zcx * 4, midY));
        List<MapPos> listMapp = new ArrayList<>();
        listMapp.add(mapPos1);
        listMapp.add(mapPos2);
        listMapp.add(mapPos3);
        listMapp.add(mapPos4);
        listMapp.add(mapPos5);
        listMapp.add(mapPos6);
        listMapp.add(mapPos7);
        listMapp.add(mapPos8);
        for (MapPos mapPos84 : listMapp) {
            clickMap(PubDef.getPos84FromPosOnMap(m_proj, mapPos84), true, false);
        }
        // setConvexLine assumes exactly this vertex order when it resizes an edge.
        mShapeType = 3;
    }

    // 添加拐角形
    private void addNewCorner() {
        // Six vertices on an eight-column, seven-row grid trace an L shape. Columns 3 to 4 span
        // rows 3 to 4, and columns 4 to 5 extend along the lower half from midY to row 4. midX is
        // half the width, which equals column 4.
        int mapYBottom = mMapView.getMeasuredHeight();
        int mapXRight = mMapView.getMeasuredWidth();
        int zcx = mapXRight / 8;
        int zcy = mapYBottom / 7;
        int midY = mapYBottom / 14 * 7;
        int midX = mapXRight / 2 * 1;
        MapPos mapPos1 = mMapView.screenToMap(new ScreenPos(zcx * 3, zcy * 3));
        MapPos mapPos2 = mMapView.screenToMap(new ScreenPos(zcx * 3, zcy * 4));
        MapPos mapPos3 = mMapView.screenToMap(new ScreenPos(zcx * 5, zcy * 4));
        MapPos mapPos4 = mMapView.screenToMap(new ScreenPos(zcx * 5, midY));
        MapPos mapPos5 = mMapView.screenToMap(new ScreenPos(midX, midY));
        MapPos mapPos6 = mMapView.screenToMap(new ScreenPos(midX, zcy * 3));
        List<MapPos> listMapp = new ArrayList<>();
        listMapp.add(mapPos1);
        listMapp.add(mapPos2);
        listMapp.add(mapPos3);
        listMapp.add(mapPos4);
        listMapp.add(mapPos5);
        listMapp.add(mapPos6);
        for (MapPos mapPos84 : listMapp) {
            clickMap(PubDef.getPos84FromPosOnMap(m_proj, mapPos84), true, false);
        }
        mShapeType = 2;
    }

    // 添加凹形
    private void addNewSpill() {
        // The vertices are added in the order 1,8,7,6,5,4,3,2. This traces a U shape whose notch,
        // between columns 4 and 5, is cut from row 3 down to midY. setSpillLine depends on this
        // order.
        int mapYBottom = mMapView.getMeasuredHeight();
        int mapXRight = mMapView.getMeasuredWidth();
        int zcx = mapXRight / 9;
        int zcy = mapYBottom / 7;
        int midY = mapYBottom / 14 * 7;
        MapPos mapPos1 = mMapView.screenToMap(new ScreenPos(zcx * 3, zcy * 3));
        MapPos mapPos2 = mMapView.screenToMap(new ScreenPos(zcx * 4, zcy * 3));
        MapPos mapPos3 = mMapView.screenToMap(new ScreenPos(zcx * 4, midY));
        MapPos mapPos4 = mMapView.screenToMap(new ScreenPos(zcx * 5, midY));
        MapPos mapPos5 = mMapView.screenToMap(new ScreenPos(zcx * 5, zcy * 3));
        MapPos mapPos6 = mMapView.screenToMap(new ScreenPos(zcx * 6, zcy * 3));
        MapPos mapPos7 = mMapView.screenToMap(new ScreenPos(zcx * 6, zcy * 4));
        MapPos mapPos8 = mMapView.screenToMap(new ScreenPos(zcx * 3, zcy * 4));
        List<MapPos> listMapp = new ArrayList<>();
        listMapp.add(mapPos1);
        listMapp.add(mapPos8);
        listMapp.add(mapPos7);
        listMapp.add(mapPos6);
        listMapp.add(mapPos5);
        listMapp.add(mapPos4);
        listMapp.add(mapPos3);
        listMapp.add(mapPos2);
        for (MapPos mapPos84 : listMapp) {
            clickMap(PubDef.getPos84FromPosOnMap(m_proj, mapPos84), true, false);
        }
        mShapeType = 4;
    }

    /**
     * The label is placed at the vertex average from getAreaTextPos and kept in m_text_area so
     * that revoke, updatePos and savePolygon can move or remove it. Callers remove any older label
     * first, as clickMap does.
     */
    private void addAreaTextOverlay() {
        m_text_area = new Text(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos()), textStyle, getAreaTextStr());
        m_vdsPolygon.add(m_text_area);
    }

    /**
     * This saves the drawing through saveWKT. First it compares each photo in the record's gallery
     * with the drawing's centre, and the first photo 1000 m or more away opens showDialog and
     * returns, so the save waits for the user's choice. Only mType 2 is validated here; other
     * types pass an empty list.
     */
    private void addPlotAreaWKT() {
        ArrayList<MapPos> wkmptPointList = new ArrayList<>();
        if (mType == TYPE_POLYGON) {
            wkmptPointList = m_pointList;
            if (m_pointList.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            }
            boolean isLegal = WyjzUtil.checkCompletePolygonLegal(m_pointList);
            if (!isLegal) {
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                return;
            }
        }
        final ArrayList<MapPos> finalPointList = wkmptPointList;

        MapPos pointCenterWgs84 = PointUtil.getCenterPosWgs84(m_proj, finalPointList);
        // A null media list means the lookup failed. The error in strErr is shown and the save
        // still goes ahead.
        List<Media> medias = dataManager.selectMediasByGalleryId(tuBanKeyValue.get(F_ID), strErr);

        if (medias == null) {
            Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
            saveWKT(finalPointList);
            return;
        }
        if (medias.size() == 0) {
            saveWKT(finalPointList);
            return;
        }
        // 有照片距图斑中心 1000 米及以上时，提示用户确认或重绘
        for (Media mediaBean : medias) {
            if (mediaBean.getType() == Media.TYPE_PHOTO) {
                MapPos pointTempWgs84 = new MapPos(mediaBean.getLon(), mediaBean.getLat());
                float dis = Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(pointCenterWgs84), PubDef.MapPos84ToGeoPoint(pointTempWgs84));
                if (dis >= 1000) {
                    showDialog(new onCheckListener() {
                        @Override
                        public void onOk() {

                            saveWKT(finalPointList);
                        }

                        @Override
                        public void onReWrite() {
                            if (plotAreaIvClear != null) {
                                plotAreaIvClear.callOnClick();
                            }
                        }
                    });
                    return;
                }
            }
        }

        saveWKT(finalPointList);

    }

    // 删除图标放在多边形各顶点的平均位置
    private Marker addPolygonDeleteIv() {
        // The coordinates are summed over m_pointList. The 0.000001 is added to the y sum before
        // dividing, so with four vertices the marker sits 0.00000025 above the plain vertex
        // average.
        double xSum = 0;
        double ySum = 0;

        for (MapPos mapPos : m_pointList) {
            xSum += mapPos.getX();
            ySum += mapPos.getY();
        }

        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(20);
        Projection proj = this.m_proj;
        MapPos mapPos = PubDef.getPosOnMapFrom84(proj, new MapPos(xSum / m_pointList.size(), (ySum + 0.000001) / m_pointList.size()));
        MarkerStyle markerStyle = markerStyleBuilder.buildStyle();
        return new Marker(mapPos, markerStyle);
    }

    /**
     * This is one tap of the two-length construction, always run on the UI thread. Each tap adds a
     * helper point, in the highlighted style when capTuredPosIndex >= 0 (an existing vertex was
     * snapped), plus a line from the previous tap. The third tap opens InputTwoLengthDialog. The
     * tap order is start, direction reference, end.
     */
    private void addTwoLengthPos(final MapPos mapPos84, final long capTuredPosIndex) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                twoLengthPoses.add(mapPos84);
                PointStyle style = twoLengthPointStyle;
                if (capTuredPosIndex >= 0) {
                    style = twoLengthCapturedPointStyle;
                }
                Point p = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPos84), style);
                p.setMetaDataElement("key_capture_point_index", new Variant(capTuredPosIndex));
                m_vdsPoint.add(p);
                twoLengthPoints.add(p);
                int PointSize = twoLengthPoses.size();
                if (PointSize >= 2) {
                    Line line = MapUtil.getLine(m_proj, twoLengthPoses.get(PointSize - 2), twoLengthPoses.get(PointSize - 1), twoLengthLineStyle);
                    m_vdsPoint.add(line);
                    twoLengthLines.add(line);
                }
                if (twoLengthPoints.size() == 3) {
                    final InputTwoLengthDialog inputTwoLengthDialog = new InputTwoLengthDialog(mContext);
                    inputTwoLengthDialog.setInputCallback(new InputTwoLengthDialog.InputCallback() {
                        @Override
                        public void getValue(float length1, float length2) {
                            // Index 0 and 2 are the fixed ends and index 1 is the orientation
                            // reference. The computed middle point is then added through clickMap
                            // like a normal vertex.
                            MapPos midPos = CalculateUtil.twoPosAndTwoLengthAndOriention(twoLengthPoses.get(0), twoLengthPoses.get(2), length1, length2, new EPSG4326(),twoLengthPoses.get(1));
                            long startCapture = twoLengthPoints.get(0).getMetaDataElement("key_capture_point_index").getLong();
                            long endCapture = twoLengthPoints.get(2).getMetaDataElement("key_capture_point_index").getLong();

                            if (midPos == null) {
                                ToastUtil.showMsgInCenterLong(mContext, "\u672a\u627e\u5230\u4e2d\u95f4\u70b9");
                            } else {
                                if (m_pointList == null || m_pointList.size() <= 0){
                                    clickMap(midPos, false, -1, -1, -1, false);
                                } else if (m_pointList.size() == 1) {
                                    float len1 = -1;
                                    float len2 = -1;
                                    float len3 = -1;
                                    if(startCapture == 0){
                                        len1=length1;
                                    }
                                    if(endCapture == 0){
                                        len1=length2;
                                    }
                                    clickMap(midPos, false, len1, len2, len3, false);
                                } else {
                                    float len1 = -1;
                                    float len2 = -1;
                                    float len3 = -1;
                                    if(startCapture == m_pointList.size()-1){
                                        len1=length1;
                                    } else if(endCapture == m_pointList.size()-1){
                                        len1=length2;
                                    }
                                    if(startCapture == 0){
                                        len2=length1;
                                    } else if(endCapture == 0){
                                        len2=length2;
                                    }
                                    clickMap(midPos, false, len1, len2, len3, false);
                                }
                            }
                            quitTwoLength();
                        }

                        @Override
                        public void onCancel() {
                            quitTwoLength();
                        }
                    });
                    inputTwoLengthDialog.show();
                    inputTwoLengthDialog.setWidth(.95);
                    // Taps go back to adding normal vertices. quitTwoLength, called from either
                    // dialog button, removes the helper elements.
                    mNewPolygonOverlay.setSinglePos(false);
                }
            }
        });
    }

    /**
     * This toggles angle-edit mode. With nothing drawn, it first loads the record's stored shape
     * as editable vertices. If at least one saved polygon or three current points then exist, taps
     * on angle labels in the line layer open a numeric dialog that turns the edge beyond that
     * corner.
     */
    private void adjustAngle() {
        if (iv_adjust_angle.isSelected()) {//当前在调调整角度状态
            quitAdjust(false);
            return;
        } else {//准备进入调整角度状态
            if (isAdusting()) quitAdjust(false);//还未完全进入调整角度状态，先退干净
        }

        // The stored shape is loaded only when nothing is on screen. In GCJ-02 mode the f_shape_g
        // field is preferred because it is already in GCJ-02; otherwise f_shape or f_shape1 is
        // read and converted below with gps84ToGcj02Geo. adjustLen, adjustPoint, adjustWhole and
        // rotateWhole repeat this block.
        if ((polygons == null || polygons.size() == 0) && m_pointList.size() == 0) {
            String wkt = null;
            boolean isGCJ02 = false;
            if(mApp.is_gcj02){
                for (TaskField taskFd : configTaskTuban.getTaskFields()) {
                    if ("f_shape_g".equals(taskFd.f_fieldname)) {
                        String value = taskFd.getValue() != null ? (String) taskFd.getValue() : null;
                        if (!TextUtils.isEmpty(value)) {
                            //如果当前选中图斑有经纬度坐标，则解析转换
                            wkt = value;
                        }
                        break;
                    }
                }
                if (TextUtils.isEmpty(wkt)) {
                    //没有经纬度，则没有转换
                    if(isShape1){
                        wkt = tuBanKeyValue.get("f_shape1");
                    } else {
                        wkt = tuBanKeyValue.get("f_shape");
                    }
                } else {
                    //有经纬度数据，已经是gcj02，不需要再转换
                    isGCJ02 = true;
                }
            } else {
                //底图不是gcj02，不需要转换
                if(isShape1){
                    wkt = tuBanKeyValue.get("f_shape1");
                } else {
                    wkt = tuBanKeyValue.get("f_shape");
                }
            }

            if (TextUtils.isEmpty(wkt)) {
                ToastUtil.showMsgInCenterLong(mContext, "\u52fe\u7ed8\u5730\u5757\u540e\u53ef\u8fdb\u884c\u8c03\u6574\uff01");
                return;
            }
            // The text is passed through GeometryUtil.getWkbFromWkt and read with JTS WKBReader.
            // Any parse failure ends the mode switch with a toast.
            byte[] bytes = GeometryUtil.getWkbFromWkt(wkt);
            WKBReader wkbReader = new WKBReader();
            Geometry geometry = null;
            try {
                geometry = wkbReader.read(bytes);
            } catch (Exception e) {
                ToastUtil.showMsgInCenterLong(mContext, "\u52a0\u8f7d\u591a\u8fb9\u5f62\u5931\u8d25\uff01" + e.toString());
                return;
            }
            String type = geometry.getGeometryType();
            if (type.equalsIgnoreCase("Polygon")) {
                ArrayList<GeoPoint> temps = MapUtil.getGeoPointList(geometry);
                ArrayList<GeoPoint> geoPointList84 = null;
                if (temps != null && temps.size() > 0) {
                    if(mApp.is_gcj02 && !isGCJ02){
                        //底图是国测局，wkt不是经纬度需要转
                        ArrayList<GeoPoint> tempAllList = new ArrayList<>();
                        for (GeoPoint point : temps) {
                            tempAllList.add(GCJ02Util.gps84ToGcj02Geo(point));
                        }
                        geoPointList84 = tempAllList;
                    } else {
                        geoPointList84 = temps;
                    }
                }
                // The ring's last coordinate repeats the first, so size - 1 points are replayed
                // through clickMap. A single polygon stays in m_pointList as the current drawing.
                if (geoPointList84 != null && geoPointList84.size() > 0) {
                    //点击多边形的角点
                    for (int i = 0; i < geoPointList84.size() - 1; i++) {
                        clickMap(PubDef.GeoPointToMapPos84(geoPointList84.get(i)), false, false);
                    }
                }
            } else if (type.equalsIgnoreCase("MultiPolygon")) {
                MultiPolygon multiPolygon = (MultiPolygon) geometry;
                int psNum = multiPolygon.getNumGeometries();
                // Each part of a MultiPolygon is replayed and then moved into polygons with
                // savePolygon. Afterwards m_pointList is empty and every part is a saved polygon.
                for (int i = 0; i < psNum; i++) {
                    Geometry ps = multiPolygon.getGeometryN(i);
                    ArrayList<GeoPoint> temps = MapUtil.getGeoPointList(ps);
                    ArrayList<GeoPoint> geoPointList84 = null;
                    if (temps != null && temps.size() > 0) {
                        if(mApp.is_gcj02 && !isGCJ02){
                            //底图是国测局，wkt不是经纬度需要转
                            ArrayList<GeoPoint> tempAllList = new ArrayList<>();
                            for (GeoPoint point : temps) {
                                tempAllList.add(GCJ02Util.gps84ToGcj02Geo(point));
                            }
                            geoPointList84 = tempAllList;
                        } else {
                            geoPointList84 = temps;
                        }
                    }
                    if (geoPointList84 != null && geoPointList84.size() > 0) {
                        //点击多边形的角点
                        for (int j = 0; j < geoPointList84.size() - 1; j++) {
                            clickMap(PubDef.GeoPointToMapPos84(geoPointList84.get(j)), false, false);
                        }
                        savePolygon();
                    }
                }
            }

        }

        // This mode needs either a saved polygon or three current points, since every angle label
        // belongs to a closed outline.
        if (((polygons == null || polygons.size() == 0)) && (m_pointList == null || m_pointList.size() < 3)) {
            ToastUtil.showMsg(mContext, "\u65e0\u53ef\u8c03\u6574\u7684\u89d2\u5ea6");
            return;
        }

        canPanMap = false;
        iv_map_pan.setSelected(false);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(true);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);

        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);
        iv_input_coord_group.setVisibility(View.GONE);
        // The listener is installed on the line layer, which holds the angle labels. quitAdjust
        // replaces it with a pass-through listener.
        m_layerLine.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                VectorElement ve = info.getVectorElement();
                if (ve instanceof Text) {
                    // A label whose key_polygon_id is found in polygons edits that saved polygon.
                    // Otherwise the edit goes to m_pointList and m_texts_angle. The label index i
                    // addresses the corner at vertex i+1, between vertices i and i+2.
                    String polygonId = ve.getMetaDataElement("key_polygon_id").getString();
                    List<Text> texts_angle = null;
                    List<MapPos> posList= null;
                    final int index = (int) ve.getMetaDataElement("key_angle_index").getLong();
                    if (index >= 0) {
                        Text text = null;
                        if (!TextUtils.isEmpty(polygonId) && polygons != null && polygons.containsKey(polygonId)) {
                            polygonKey = polygonId;
                            POINTIN = POINT_IN_POLYGONS;
                            texts_angle = polygons.get(polygonId).getAngleTexts();
                            posList = polygons.get(polygonId).getPosList();
                            text = texts_angle.get(index);
                        } else if (CollectionUtil.isNotEmpty(m_texts_angle)) {
                            polygonKey = null;
                            POINTIN = POINT_IN_POINTLIST;
                            texts_angle = m_texts_angle;
                            posList = m_pointList;
                            text = texts_angle.get(index);
                        }

                        if (text != null) {
                            final String strAngle = text.getText();
                            final List<MapPos> finalPosList = posList;
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final EditDialog editDialog = new EditDialog(mContext, "\u8bf7\u8f93\u5165\u89d2\u5ea6\uff08\u00b0\uff09", 2);
                                    editDialog.setCanceledOnTouchOutside(false);
                                    editDialog.setOperateStr("\u53d6\u6d88", "\u786e\u5b9a");
                                    editDialog.setOnDialogListener(new EditDialog.OnDialogListener() {
                                        @Override
                                        public void setConfirm(EditDialog dialog, String editStr) {
                                            editDialog.dismiss();
                                            // The input is added to the current direction from the
                                            // corner pos1 to pos2, and pos3 is placed at its old
                                            // distance from pos1 along the result, using
                                            // getAnglePos84's bearing. Example: direction 300 plus
                                            // input 90 gives 390, and %= 360 makes it 30. Values
                                            // below 0 are ignored.
                                            float inputAngle = (float) StringUtil.getDouble(editStr, 0d);
                                            if (inputAngle >= 0) {
                                                MapPos pos1 = finalPosList.get((index + 1) % finalPosList.size());
                                                MapPos pos2 = finalPosList.get(index);
                                                MapPos pos3 = finalPosList.get((index + 2) % finalPosList.size());
                                                float distance13 = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(pos1), PubDef.MapPos84ToGeoPoint(pos3));
                                                //当前角度
                                                double angle = com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(new EPSG4326(), pos1, pos2);
                                                angle += inputAngle;
                                                angle %= 360;
                                                MapPos newP3 = getAnglePos84(pos1, (float) angle, distance13);
                                                // Only the vertex at index + 2 moves, through
                                                // updatePos, which reads the POINTIN value set
                                                // above. The shape type drops to 0, so later length
                                                // edits use the free-form path.
                                                updatePos((index + 2) % finalPosList.size(), newP3);
                                                if (POINTIN == POINT_IN_POINTLIST) {//调节的是点
                                                    mShapeType = 0;
                                                } else if (POINTIN == POINT_IN_POLYGONS) {//调节的是多边形
                                                    polygons.get(polygonId).setShapeType(0);
                                                }
                                            }
                                        }

                                        @Override
                                        public void setcancel(EditDialog dialog) {
                                            editDialog.dismiss();
                                        }
                                    });

                                    Window dialogWindow = editDialog.getWindow();
                                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                                    lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; // 显示在底部
                                    dialogWindow.setAttributes(lp);
                                    editDialog.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                    editDialog.show();
                                    // The label ends with a degree sign, which is cut off to
                                    // prefill the current value.
                                    editDialog.setContent(strAngle.substring(0, strAngle.length() - 1));

                                    editDialog.setWH(0.85, 0.25);
                                }
                            });
                        }
                    }
                }
                return !info.haveMoreSelected();
            }
        });
        // With the overlay unclickable, taps stop adding vertices while the mode is on. quitAdjust
        // restores it unless template mode is active.
        mNewPolygonOverlay.setClickable(false);
    }

    /**
     * This toggles edge-length mode. Taps on a Line in the line layer open adjustLineLength, which
     * highlights the edge and asks for metres. Without saved polygons, at least two current points
     * are needed.
     */
    private void adjustLen(){

            if (iv_adjust_len.isSelected()){
                quitAdjust(false);
                return;
            }

            if (isAdusting()){
                quitAdjust(false);
            }
            if((polygons==null || polygons.size()==0) && m_pointList.size()==0){
                // 无已绘制图形时，从图斑的图形字段加载
                boolean isCurrent = false;
                byte[] pBuf = null;
                String f_shape = null;
                if(mApp.is_gcj02){
                    for(TaskField field:configTaskTuban.getTaskFields()){
                        if("f_shape_g".equals(field.f_fieldname)){
                            f_shape = field.getValue() != null ? (String)field.getValue() : null;
                            break;
                        }
                    }
                    if(!TextUtils.isEmpty(f_shape)){
                        isCurrent = true;
                    }else{
                        if(isShape1)
                            f_shape = tuBanKeyValue.get("f_shape1");
                        else
                            f_shape = tuBanKeyValue.get("f_shape");
                    }
                }else{
                    if(isShape1)
                        f_shape = tuBanKeyValue.get("f_shape1");
                    else
                        f_shape = tuBanKeyValue.get("f_shape");
                }
                if (TextUtils.isEmpty(f_shape)) {
                    ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                    return;
                }
                pBuf = GeometryUtil.getWkbFromWkt(f_shape);
                WKBReader wkbReader = new WKBReader();
                Geometry polyGon = null;
                try {
                    polyGon = wkbReader.read(pBuf);
                } catch (Exception e) {
                    ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                    return;
                }
                String polyGonCls = polyGon.getGeometryType();
                if (polyGonCls.equalsIgnoreCase("Polygon")) {
                    ArrayList<GeoPoint> list = MapUtil.getGeoPointList(polyGon);
                    if (null != list && list.size() > 0) {
                        if(mApp.is_gcj02 && !isCurrent){
                            ArrayList<GeoPoint> list2 = new ArrayList<>();
                            for(GeoPoint p:list){
                                list2.add(GCJ02Util.gps84ToGcj02Geo(p));
                            }
                            list = list2;
                        }
                    }else{
                        list = null;
                    }
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size() - 1; i++) {
                            clickMap(PubDef.GeoPointToMapPos84(list.get(i)), false,false);
                        }
                    }
                } else if (polyGonCls.equalsIgnoreCase("MultiPolygon")) {
                    MultiPolygon polydb = (MultiPolygon) polyGon;
                    int numberPolygons = polydb.getNumGeometries();
                    for (int i = 0; i < numberPolygons; i++) {
                        Geometry geomN = polydb.getGeometryN(i);
                        ArrayList<GeoPoint> list = MapUtil.getGeoPointList(geomN);
                        if (null != list && list.size() > 0) {
                            if(mApp.is_gcj02 && !isCurrent){
                                ArrayList<GeoPoint> list2 = new ArrayList<>();
                                for(GeoPoint p:list){
                                    list2.add(GCJ02Util.gps84ToGcj02Geo(p));
                                }
                                list = list2;
                            }
                        }else{
                            list = null;
                        }
                        if (list != null && list.size() > 0) {
                            for (int i2 = 0; i2 < list.size() - 1; i2++) {
                                clickMap(PubDef.GeoPointToMapPos84(list.get(i2)), false,false);
                            }
                            savePolygon();
                        }
                    }
                }
            }
            if(polygons==null || polygons.size()==0 ){
                if(m_pointList==null || m_pointList.size()<2){
                    ToastUtil.showMsg(mContext, "无可调整的线段");
                    return;
                }

            }



            canPanMap = false;
            iv_map_pan.setSelected(false);
            iv_adjust_point.setSelected(false);
            iv_adjust_len.setSelected(true);
            iv_adjust_angle.setSelected(false);
            iv_adjust_whole.setSelected(false);
            iv_rotate_whole.setSelected(false);

            plotAreaTip.setVisibility(View.GONE);
            plotAreaTip2.setVisibility(View.GONE);
            iv_input_coord_group.setVisibility(View.GONE);

            m_layerLine.setVectorElementEventListener(
                    new VectorElementEventListener() {
                        @Override
                        public boolean onVectorElementClicked(VectorElementClickInfo arg0) {
                            //长度
                            VectorElement ele = arg0.getVectorElement();
                            if (ele instanceof Line) {//地块边线
                                Line line = (Line) ele;
                                adjustLineLength(line,true);

                            }
                            return super.onVectorElementClicked(arg0);
                        }
                    });
            mNewPolygonOverlay.setClickable(false);


    }

    /**
     * This resolves the list the edge belongs to from its key_polygon_id and key_line_index. It
     * records the result in polygonKey, POINTIN and selectLineIndex, which later updatePos calls
     * depend on. It then opens a dialog prefilled with the edge's measured length. Template shapes
     * are resized by their own routines, which keep the shape's form.
     */
    private void adjustLineLength(Line line,boolean isChangeLineStyle){
        int shapeType = 0;
        if(line==null)
            return;
        Variant polygonId = line.getMetaDataElement("key_polygon_id");
        String polygonIdStr = polygonId.getString();
        Variant lineIndex = line.getMetaDataElement("key_line_index");
        long lineIndexInt = lineIndex.getLong();
        if (!TextUtils.isEmpty(polygonIdStr) && polygons!=null&&polygons.containsKey(polygonIdStr)) {

            polygonKey = polygonIdStr;
            POINTIN = POINT_IN_POLYGONS;
            selectLineIndex = (int)lineIndexInt;
            selectLine = polygons.get(polygonIdStr).getLines().get(this.selectLineIndex);
            if(isChangeLineStyle)
                selectLine.setStyle(selLineStyle);

            shapeType = polygons.get(this.polygonKey).getShapeType();

        }else if(CollectionUtil.isNotEmpty(m_lines)){
            polygonKey=null;
            POINTIN = POINT_IN_POINTLIST;
            selectLineIndex = (int)lineIndexInt;
            selectLine = m_lines.get(selectLineIndex);
            if(isChangeLineStyle)
                selectLine.setStyle(selLineStyle);
            shapeType = this.mShapeType;
        }
        final int finalShapeType = shapeType;
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<MapPos> posList;
                if(polygonKey ==null){
                    posList = m_pointList;
                }else {
                    posList = polygons.get(polygonKey).getPosList();
                }
                EditDialog editDialog = new EditDialog(mContext,"请输入长度（米）",2);
                editDialog.setCanceledOnTouchOutside(false);
                editDialog.setOperateStr("取消","确定");
                editDialog.setOnDialogListener(new EditDialog.OnDialogListener(){
                    @Override
                    public void setConfirm(EditDialog dialog, String content) {
                        editDialog.dismiss();
                        float len =  (float)StringUtil.getDouble(content, 0);
                        // A value of 0 or less changes no geometry. It is still stored below as
                        // key_line_length, and getJzdBeans and updateAllPos treat values at or
                        // below 0 as not set.
                        if(len>0){

                            switch (finalShapeType){
                                case 0:
                                {
                                    // For a free shape, the new point lies on the ray from the
                                    // edge start through its current end, at the entered distance.
                                    // revoke removes the last vertex, and clickMap appends the
                                    // computed point with len as the label of its new edge.
                                    MapPos pos2 = getDistPosByProportion(posList.get(selectLineIndex),
                                            posList.get((selectLineIndex+1)%posList.size()),len);

                                    revoke();
                                    clickMap(pos2, false,len,-1.0f,-1.0f,false);

                                }
                                break;
                                case 1:
                                    setRectAngleLine(posList,len,selectLineIndex);
                                    break;
                                case 3:
                                    setConvexLine(posList,len,selectLineIndex);
                                    break;
                                case 4:
                                    setSpillLine(posList,len,selectLineIndex);
                                    break;
                                case 2:
                                    setCornerxLine(posList,len,selectLineIndex);
                                    break;
                            }

                        }
                        if(isChangeLineStyle)
                            selectLine.setStyle(lineStyle);

                        selectLine.setMetaDataElement("key_line_length",new Variant(len));
                    }

                    @Override
                    public void setcancel(EditDialog dialog) {
                        editDialog.dismiss();
                        if(isChangeLineStyle)
                            selectLine.setStyle(lineStyle);
                    }
                });
                Window window = editDialog.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                window.setAttributes(layoutParams);
                editDialog.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
                editDialog.show();
                // The dialog is prefilled with the current length to two decimals, for example
                // 12.3456 m shows as 12.35.
                MapPos startPosition = posList.get(selectLineIndex);
                MapPos endPosition = posList.get((selectLineIndex + 1) % posList.size());
                float length = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(startPosition), PubDef.MapPos84ToGeoPoint(endPosition));


                editDialog.setContent(new DecimalFormat("##0.00").format(length));
                editDialog.setWH(0.85,0.25);
            }
        });

    }

    //调点模式
    private void adjustPoint(){
        // This toggles vertex-drag mode. Tapping a vertex selects it and sets canPanPoint. The map
        // touch listener then drags it when the press starts within 15 dp of it, and the arrow pad
        // in moveView nudges it through movePoint.
        if(iv_adjust_point.isSelected()){
            quitAdjust(false);
            return;
        }

        if(isAdusting()){
            quitAdjust(false);
        }

        if ((polygons == null || polygons.size() == 0) && m_pointList.size() == 0) {
            String shape;
            boolean isGcj02=false;
            if(mApp.is_gcj02){
                shape=null;
                for(TaskField taskField: configTaskTuban.getTaskFields()){
                    if("f_shape_g".equals(taskField.f_fieldname)){
                        if(taskField.getValue()!=null){
                            shape= (String) taskField.getValue();
                        }
                        break;
                    }
                }
                if(TextUtils.isEmpty(shape)){
                    shape=tuBanKeyValue.get(isShape1?"f_shape1":"f_shape");
                }else {
                    isGcj02=true;
                }
            }else{
                shape=tuBanKeyValue.get(isShape1?"f_shape1":"f_shape");
            }
            if(TextUtils.isEmpty(shape)){
                ToastUtil.showMsgInCenterLong(mContext,"勾绘地块后可进行调整！");
                return;
            }
            byte[] wkb = GeometryUtil.getWkbFromWkt(shape);
            WKBReader reader = new WKBReader();
            Geometry g_geometry;
            try {
                g_geometry = reader.read(wkb);
            } catch (Exception e) {
                ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            String type = g_geometry.getGeometryType();
            List<GeoPoint> profileConvex = null;
            if (type.equalsIgnoreCase("Polygon")) {
                profileConvex = MapUtil.getGeoPointList(g_geometry);
                if(profileConvex!=null&&profileConvex.size()>0){
                    if (mApp.is_gcj02&&!isGcj02) {
                        List<GeoPoint> temps = new ArrayList<>();
                        for (GeoPoint geoPoint : profileConvex) {
                            GeoPoint point = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                            temps.add(point);
                        }
                        profileConvex = temps;
                    }
                }
                if (profileConvex != null && profileConvex.size() > 0) {
                    for (int j = 0; j < profileConvex.size() - 1; j++) {
                        clickMap(PubDef.GeoPointToMapPos84(profileConvex.get(j)), false, false);
                    }
                }
            } else if (type.equalsIgnoreCase("MultiPolygon")) {
                MultiPolygon polygon = (MultiPolygon) g_geometry;
                int num = polygon.getNumGeometries();
                for (int k = 0; k < num; k++) {
                    Geometry geo = polygon.getGeometryN(k);
                    List<GeoPoint> pointList = MapUtil.getGeoPointList(geo);
                    List<GeoPoint> temps = null;
                    if (pointList != null && pointList.size() > 0) {
                        if (mApp.is_gcj02&&!isGcj02) {
                            temps = new ArrayList<>();
                            for (GeoPoint geoPoint : pointList) {
                                GeoPoint point = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                                temps.add(point);
                            }
                        } else {
                            temps = pointList;
                        }
                    }
                    if (temps != null && temps.size() > 0) {
                        for (int j = 0; j < temps.size() - 1; j++) {
                            clickMap(PubDef.GeoPointToMapPos84(temps.get(j)), false, false);
                        }
                        savePolygon();
                    }
                }
            }
        }
        canPanMap = false;
        iv_map_pan.setSelected(false);
        iv_adjust_point.setSelected(true);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);
        moveView.setVisibility(View.VISIBLE);//平移视图显示出来
        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);

        iv_input_coord_group.setVisibility(View.GONE);// 隐藏坐标输入按钮
        m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(final VectorElementClickInfo vectorElementClickInfo) {
                Log.i("layerTest", "onVectorElementClicked: ");
                VectorElement vecter = vectorElementClickInfo.getVectorElement();
                if (vecter instanceof Point) {
                    // 地图中选中
                    if (POINTIN == POINT_IN_POINTLIST) {
                        // The previous selection gets its normal style back first: the last vertex
                        // of a list uses lastPointStyle and the others use pointStyle.
                        if (selectPosIndex != -1) {
                            if (m_points.size() > 0 && selectPosIndex == m_points.size() - 1) {
                                m_points.get(selectPosIndex).setStyle(lastPointStyle);
                            } else {
                                m_points.get(selectPosIndex).setStyle(pointStyle);
                            }
                        }
                    } else if (POINTIN == POINT_IN_POLYGONS) {
                        if (polygons != null && polygons.size() > 0) {
                            GWMultiPolygon gwMultiPolygon = polygons.get(polygonKey);
                            if (selectPosIndex != -1) {
                                if (gwMultiPolygon.getPoints().size() > 0
                                        && selectPosIndex == gwMultiPolygon.getPoints().size() - 1) {
                                    gwMultiPolygon.getPoints().get(selectPosIndex).setStyle(lastPointStyle);
                                } else {
                                    gwMultiPolygon.getPoints().get(selectPosIndex).setStyle(pointStyle);
                                }
                            }
                        }
                    }
                    POINTIN = DEFAULT;// 点不在点列表 也不在多边形中
                    Point selterCurPoint = (Point) vecter;
                    String polygonKey = selterCurPoint.getMetaDataElement("key_polygon_id").getString();
                    long pointIndex = selterCurPoint.getMetaDataElement("key_point_index").getLong();
                    if (!TextUtils.isEmpty(polygonKey) && polygons != null && polygons.containsKey(polygonKey)) {
                        POINTIN = POINT_IN_POLYGONS;// 表示点在多边形中
                        // 当前选中的点的所在的多边形key
                        ConfigGzlqPlotScreenShotMgr.this.polygonKey = polygonKey;
                        // 选中点序号
                        selectPosIndex = (int) pointIndex;
                        // 选中的点的坐标
                        selectMapPos = polygons.get(polygonKey).getPosList().get(selectPosIndex);
                        // 当前选中的点
                        selectPoint = polygons.get(polygonKey).getPoints().get(selectPosIndex);
                        // 选中的点 设置选中样式
                        selectPoint.setStyle(selectPointStyle);
                    } else {
                        // A selection in the current drawing is accepted only if the stored index
                        // is inside m_pointList.
                        if (pointIndex >= 0 && pointIndex < m_pointList.size()) {
                            POINTIN = POINT_IN_POINTLIST;// 点在点列表中
                            ConfigGzlqPlotScreenShotMgr.this.polygonKey = null;// 当前选中的点所在的数据
                            selectPosIndex = (int) pointIndex;// 选中点在点列表的索引

                            selectMapPos = m_pointList.get(selectPosIndex);// 当前选中点的坐标
                            selectPoint = m_points.get(selectPosIndex);// 当前用户选中的点
                            selectPoint.setStyle(selectPointStyle);// 把当前选中的样式设置为选中样式
                        }
                    }
                }

                // 判断是否可以移动点
                if (selectPosIndex != -1 && selectMapPos != null && selectPoint != null) {
                    canPanPoint = true;
                }
                return super.onVectorElementClicked(vectorElementClickInfo);
            }
        });
        // 禁止地图上移动
        mNewPolygonOverlay.setClickable(false);
    }

    //调整整体模式
    private void adjustWhole(){
        // This toggles whole-shape moving. A tap on a polygon element selects it, or the current
        // drawing when it matches m_polygon, and sets canPanWhole. The touch listener then moves
        // it by the finger's screen delta. A press outside the selected polygon is ignored, and
        // when no polygon resolved a drag moves every shape together.
        if(iv_adjust_whole.isSelected()){
            quitAdjust(false);
            return;
        }

        if(isAdusting()){
            quitAdjust(false);
        }

        if ((polygons == null || polygons.size() == 0) && m_pointList.size() == 0) {
            String shape;
            boolean isGcj02=false;
            if(mApp.is_gcj02){
                shape=null;
                for(TaskField taskField: configTaskTuban.getTaskFields()){
                    if("f_shape_g".equals(taskField.f_fieldname)){
                        if(taskField.getValue()!=null){
                            shape= (String) taskField.getValue();
                        }
                        break;
                    }
                }
                if(TextUtils.isEmpty(shape)){
                    shape=tuBanKeyValue.get(isShape1?"f_shape1":"f_shape");
                }else {
                    isGcj02=true;
                }
            }else{
                shape=tuBanKeyValue.get(isShape1?"f_shape1":"f_shape");
            }
            if(TextUtils.isEmpty(shape)){
                ToastUtil.showMsgInCenterLong(mContext,"勾绘地块后可进行调整！");
                return;
            }
            byte[] wkb = GeometryUtil.getWkbFromWkt(shape);
            WKBReader reader = new WKBReader();
            Geometry g_geometry;
            try {
                g_geometry = reader.read(wkb);
            } catch (Exception e) {
                ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            String type = g_geometry.getGeometryType();
            List<GeoPoint> profileConvex = null;
            if (type.equalsIgnoreCase("Polygon")) {
                profileConvex = MapUtil.getGeoPointList(g_geometry);
                if(profileConvex!=null&&profileConvex.size()>0){
                    if (mApp.is_gcj02&&!isGcj02) {
                        List<GeoPoint> temps = new ArrayList<>();
                        for (GeoPoint geoPoint : profileConvex) {
                            GeoPoint point = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                            temps.add(point);
                        }
                        profileConvex = temps;
                    }
                }
                if (profileConvex != null && profileConvex.size() > 0) {
                    for (int j = 0; j < profileConvex.size() - 1; j++) {
                        clickMap(PubDef.GeoPointToMapPos84(profileConvex.get(j)), false, false);
                    }
                }
            } else if (type.equalsIgnoreCase("MultiPolygon")) {
                MultiPolygon polygon = (MultiPolygon) g_geometry;
                int num = polygon.getNumGeometries();
                for (int k = 0; k < num; k++) {
                    Geometry geo = polygon.getGeometryN(k);
                    List<GeoPoint> pointList = MapUtil.getGeoPointList(geo);
                    List<GeoPoint> temps = null;
                    if (pointList != null && pointList.size() > 0) {
                        if (mApp.is_gcj02&&!isGcj02) {
                            temps = new ArrayList<>();
                            for (GeoPoint geoPoint : pointList) {
                                GeoPoint point = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                                temps.add(point);
                            }
                        } else {
                            temps = pointList;
                        }
                    }
                    if (temps != null && temps.size() > 0) {
                        for (int j = 0; j < temps.size() - 1; j++) {
                            clickMap(PubDef.GeoPointToMapPos84(temps.get(j)), false, false);
                        }
                        savePolygon();
                    }
                }
            }
        }


        // 没有数据，提示先勾绘
        if ((polygons == null || polygons.size() == 0)
                && (m_pointList == null || m_pointList.size() == 0)) {
            ToastUtil.showMsg(mContext, "请先勾绘");
            return;
        }

        // 需要的点不够
        if ((polygons == null || polygons.size() == 0) && m_pointList.size() < 3) {
            ToastUtil.showMsg(mContext, "没有面");
            return;
        }

        canPanMap = false;
        iv_map_pan.setSelected(false);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(true);
        iv_rotate_whole.setSelected(false);
        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);

        iv_input_coord_group.setVisibility(View.GONE);// 隐藏坐标输入按钮

        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(
                    final VectorElementClickInfo vectorElementClickInfo) {
                VectorElement element = vectorElementClickInfo.getVectorElement();
                Variant varKey = element.getMetaDataElement("key_polygon_id");
                if (varKey != null) {
                    String key = varKey.getString();
                    if (!TextUtils.isEmpty(key)) {
                        // clickMap gives m_polygon a fresh UUID as key_polygon_id each time it is
                        // rebuilt, so a match here means the current drawing. Other keys come from
                        // savePolygon.
                        if (m_polygon != null
                                && m_polygon.getMetaDataElement("key_polygon_id").getString()
                                .equals(key)) {
                            polygonKey = key;
                            if (selectPolygon != null) {
                                selectPolygon.setStyle(polygonStyle);
                            }
                            selectPolygon = m_polygon;
                            selectPolygon.setStyle(selPolygonStyle);
                        } else if (polygons != null && polygons.get(key) != null) {
                            polygonKey = key;
                            if (selectPolygon != null) {
                                selectPolygon.setStyle(polygonStyle);
                            }

                            selectPolygon = polygons.get(key).getPolygon();
                            selectPolygon.setStyle(selPolygonStyle);
                        } else {
                            selectPolygon = null;
                        }

                        canPanWhole = true;
                        return true;
                    }
                }
                selectPolygon = null;
                polygonKey = null;
                return super.onVectorElementClicked(vectorElementClickInfo);
            }
        });
        mNewPolygonOverlay.setClickable(false);
    }

    /**
     * This runs before a vertex is appended, so that only the newest point carries lastPointStyle.
     */
    private void changeLastPointToNormal() {
        if (m_points == null || m_points.size() <= 0) {
            return;
        }
        if (m_pointList == null || m_pointList.size() <= 0) {
            return;
        }

        int lastIndex = m_points.size() - 1;
        m_points.get(lastIndex).setStyle(pointStyle);
    }

    /**
     * This switches the toolbar back to free drawing. The template buttons are hidden, taps add
     * vertices again and mShapeType returns to 0.
     */
    private void changeMouldToSelfDraw() {
        drawMouldIv.setVisibility(View.VISIBLE);
        plotAreaIvRevoke.setVisibility(View.VISIBLE);
        drawSelfIv.setVisibility(View.GONE);
        deleteShapeIv.setVisibility(View.GONE);
        mouldView.setVisibility(View.GONE);
        mIsDrawMould = false;
        mNewPolygonOverlay.setClickable(true);
        mShapeType = 0;
    }

    // 将最后一个点的样式设为末点样式
    private void changeNormalPointToLast() {
        if (m_points != null && m_points.size() > 0) {
            if (m_pointList != null && m_pointList.size() > 0) {
                m_points.get(m_points.size() - 1).setStyle(lastPointStyle);
            }
        }
    }

    /**
     * In template mode taps no longer add vertices and the shape menu in mouldView appears.
     * mShapeType is set later by the add method that places a shape.
     */
    private void changeSelfToMouldDraw() {
        drawMouldIv.setVisibility(View.GONE);
        plotAreaIvRevoke.setVisibility(View.GONE);
        drawSelfIv.setVisibility(View.VISIBLE);
        deleteShapeIv.setVisibility(View.VISIBLE);
        mouldView.setVisibility(View.VISIBLE);
        mIsDrawMould = true;
        mNewPolygonOverlay.setClickable(false);
    }

    /**
     * 图上绘制:
     * 不支持多图形且已有图形时，提示确定是否要删除，确定后重画并新建图形
     * 否则先校验并保存已有图形，再新建图形
     * @param shapeType
     */
    private void checkAndNewMould(int shapeType) {
        // Both branches end in newMould. When several shapes are allowed, a shape already on
        // screen is first validated and, in template mode, checked with GeoCheckUtil.isLegal
        // against every saved polygon before savePolygon keeps it.
        if (isAdusting()) {
            ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
            return;
        }
        if (mType != 2) { // 非任意绘制，不支持此操作
            return;
        }

        if (!PlotConfig.need_multi && CollectionUtil.isNotEmpty(m_pointList)){ //需要弹窗
            GwContentWrapDialog dialog = new GwContentWrapDialog(mContext,"提示","确定要删除已绘制的图形吗？");
            dialog.show();
            // The confirmation dialog is widened to the full screen width before its buttons are
            // set.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            int widthScreen = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
            params.width = widthScreen;
            dialog.getWindow().setAttributes(params);
            dialog.setLeftButtonText("取消");
            dialog.setRightButtonText("确定");
            dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                @Override
                public void onLeftButtonClick() {
                    dialog.dismiss();
                }

                @Override
                public void onRightButtonClick() {
                    dialog.dismiss();
                    redraw();
                    newMould(shapeType);
                }
            });
        }else {
            if (CollectionUtil.isNotEmpty(m_pointList)) {
                if (!checkIsPolygon()) {
                    return;
                }
                if (mIsDrawMould) {
                    if (polygons != null && polygons.size() > 0) {
                        for (String key : polygons.keySet()) {
                            if (!GeoCheckUtil.isLegal(polygons.get(key), m_pointList)) {
                                ToastUtil.showMsg(mContext, "新增的固定形状图形，可通过入图形平移放到合适位置");
                                return;
                            }
                        }
                    }
                }

                savePolygon();
            }
            newMould(shapeType);
       }
    }

    // 检查地图中心点是否位于作业区内，通过后添加中心点标记并进入下一步
    private void checkCenterPointInWorkArea() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // The map focus is the chosen centre. It is kept unchanged in centerPos for drawing and
        // converted to WGS84 only for the service calls on the worker thread.
        centerPos = PubDef.getPos84FromPosOnMap(m_proj, mMapView.getFocusPos());
        if (centerPos == null) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("正在检测作业区...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                MapPos pos;
                if (mApp.is_gcj02) {
                    pos = GCJ02Util.gcj02ToGps84(centerPos);
                } else {
                    pos = centerPos;
                }
                // This runs off the UI thread. The village-code lookup runs only when the
                // work-area check passed, and both must succeed to advance. xzqdmBuf, xzqmcBuf and
                // xzqdmSysBuf are filled here and read by stepFinish and refreshShape.
                boolean bXzqdm = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf,
                        taskInfo.f_bizid, pos.getX(), pos.getY(), strErr);
                boolean finalBXzqdmSys = bXzqdm
                        ? mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf, pos.getX(), pos.getY(), strErr)
                        : false;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (bXzqdm && finalBXzqdmSys) {
                            // On success a star marker is placed at centerPos, f_lon and f_lat are
                            // stored as WGS84 strings, and the screen moves to step 2, where
                            // clickMap starts accepting vertices.
                            centerMarker = new Marker(PubDef.getPosOnMapFrom84(m_proj, centerPos),
                                    getCenterMSB().buildStyle());
                            m_vdsCenter.add(centerMarker);
                            if (mApp.is_gcj02) {
                                MapPos pos84 = GCJ02Util.gcj02ToGps84(centerPos);
                                tuBanKeyValue.put("f_lon", String.valueOf(pos84.getX()));
                                tuBanKeyValue.put("f_lat", String.valueOf(pos84.getY()));
                            } else {
                                tuBanKeyValue.put("f_lon", String.valueOf(centerPos.getX()));
                                tuBanKeyValue.put("f_lat", String.valueOf(centerPos.getY()));
                            }
                            Double.parseDouble(tuBanKeyValue.get("f_lon"));
                            Double.parseDouble(tuBanKeyValue.get("f_lat"));
                            ++step;
                            refreshStepView();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * These are the same two checks used by finishAndSendCloud and addPlotAreaWKT, with centred
     * toasts. It runs before savePolygon in the multi-shape and template paths.
     */
    private boolean checkIsPolygon() {
        if (m_pointList.size() < 3) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制多边形至少需要三个点");
            return false;
        } else if (!WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
            return false;
        }
        return true;
    }

    /**
     * Returns true when the two positions are at most thresholdValue metres apart, as measured by
     * Spatialcalculate.toMetersMapPos.
     */
    private boolean checkLastAndFirstDistInThreshold(MapPos lastPointPos,MapPos firstPointPos,float thresholdValue) {
        double distance = Spatialcalculate.toMetersMapPos(lastPointPos, firstPointPos);
        return distance<=thresholdValue;
    }

    /**
     * This removes every shape, including saved polygons and two-length helpers, empties the three
     * editing data sources and resets selection and adjust buttons. The centre marker layer and
     * step are left as they are.
     */
    private void clear() {
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts_dist.clear();
        m_tps_point.clear();
        m_texts_angle.clear();
        m_polygon = null;
        m_text_area = null;
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_vdsPolygon.clear();

        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);

        canPanMap = false;
        iv_map_pan.setSelected(false);

        selectPosIndex = -1;
        selectLineIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        selectLine = null;
        selectPolygon = null;

        if (polygons != null){
            polygons.clear();
        }
        twoLengthPoses.clear();
        twoLengthPoints.clear();
        twoLengthLines.clear();

        refreshNextStepText();
    }

	/**
	 * 在地图上添加一个顶点
	 * @param clickAndVisit		点击位置
	 * @param generalVisit		为true时不检查与已绘制的多边形相交
	 * @param distance			新边的长度，<=0表示未指定
	 * @param oppDistance		最后一点与起始点之间的长度，<=0表示未指定
	 * @param intersectionAngle	交角，<=0表示未指定
	 * @param needInputLastPos	添加后是否输入调整最后一点
	 */
	private void clickMap(MapPos clickAndVisit, boolean generalVisit, float distance, float oppDistance, float intersectionAngle, final boolean needInputLastPos) {
		// Vertices are accepted only in step 2; in other steps the call returns without any
		// change.
		if (step != 2) return;
		
		Log.i("haha", "clickMap: x=" + clickAndVisit.getX() + ", y=" + clickAndVisit.getY());
		
		// Coordinates are rounded to 7 decimals through a US-locale string so the decimal
		// separator is always a dot. For example, 116.123456789 becomes 116.1234568. If the text
		// cannot be parsed, the raw value given as the default is kept.
		double x = StringUtil.getDouble(String.format(Locale.US, "%.7f", clickAndVisit.getX()), clickAndVisit.getX());
		double y = StringUtil.getDouble(String.format(Locale.US, "%.7f", clickAndVisit.getY()), clickAndVisit.getY());
		clickAndVisit = new MapPos(x, y);
		
		isCover = false;
		isIllegal = false;
		
		// 判断是否与已绘制的多边形相交
		if (!generalVisit && polygons != null && polygons.size() != 0) {
			// isCover is assigned inside the condition, so after a rejection it stays true for
			// callers such as inputCoor. Templates pass generalVisit true, which skips this check.
			Iterator<Map.Entry<String, GWMultiPolygon>> iterator = polygons.entrySet().iterator();
			while (iterator.hasNext()) {
				if (isCover = !isNewPosLegal(clickAndVisit, iterator.next().getValue(), m_pointList)) {
					ThreadUtil.runOnUiThread(new Runnable() {
						public void run() {
							ToastUtil.showMsg(mContext, "绘制的多边形相交");
						}
					});
					return;
				}
			}
		}
		
		// add the new position to list of points
		changeLastPointToNormal();
		// The point is appended before the legality check so that WyjzUtil.checkPolygonLegal sees
		// the candidate list. On failure it is removed again and the previous last point gets its
		// last-point style back.
		m_pointList.add(clickAndVisit);
		
		com.garralin.mobile.vectorelements.Point m_pt = new com.garralin.mobile.vectorelements.Point(PubDef.getPosOnMapFrom84(m_proj,clickAndVisit),lastPointStyle);
		if(WyjzUtil.checkPolygonLegal(m_pointList)){ //判断多边形是否合法
			// key_point_index equals the point's position in m_pointList. adjustPoint and the
			// two-length snap read it back.
			m_pt.setMetaDataElement("key_point_index", new Variant(m_pointList.size() - 1)); // 点索引记录上
			m_points.add(m_pt);
			m_vdsPoint.add(m_pt);
			
			// 添加顶点旁边的标注
			com.garralin.mobile.vectorelements.Text m_tp = getTextPoint(clickAndVisit, m_pointList.size());
			m_tps_point.add(m_tp);
			m_vdsLine.add(m_tp);
			
			//-------
			//添加线
			if(m_lines.size()>2){		//删除上一次绘制的
				// From three lines on, the last entry is the closing edge. It is removed so that
				// the new segment and a new closing edge can be appended. Example: points A,B,C
				// have lines AB, BC, CA; adding D removes CA and appends CD and DA.
				m_vdsLine.remove(m_lines.get(m_lines.size()-1));
				m_lines.remove(m_lines.size()-1);
			}
			if(m_texts_dist.size()>2){
				m_vdsLine.remove(m_texts_dist.get(m_texts_dist.size()-1));
				m_texts_dist.remove(m_texts_dist.size()-1);
			}
			//除去最后一个点以外，新增线和距离（闭合时最后一边另计）
			if(m_pointList.size()>=2){
				MapPos last_pos = m_pointList.get(m_pointList.size()-2);
				MapPos cur_pos = m_pointList.get(m_pointList.size()-1);
				com.garralin.mobile.vectorelements.Line m_line = MapUtil.getLine(m_proj, last_pos, cur_pos,lineStyle);
				m_line.setMetaDataElement("key_line_index", new Variant(m_pointList.size() - 2)); // 线索引记录
				// An explicit distance only replaces the label text, while the line always joins
				// the real positions. key_line_length stores the typed value, or -1 when the
				// length was measured.
				float lineLength = distance > 0 ? distance : com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(last_pos), PubDef.MapPos84ToGeoPoint(cur_pos));
				Log.i("haha", "边长角度: " + (double)com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(last_pos), PubDef.MapPos84ToGeoPoint(cur_pos)) + ", " + distance + ", " + lineLength);
				m_line.setMetaDataElement("key_line_length", distance > 0 ? new Variant(distance) : new Variant(-1L)); // 线长
				m_line.attachTerrain(((MainActivity) mContext).getCurMapType() == 3);
				com.garralin.mobile.vectorelements.Text m_text_distance = getDistText(last_pos, cur_pos, distance);
				m_text_distance.setMetaDataElement("key_dist_index", new Variant(m_pointList.size() - 2)); // 距离索引

				m_lines.add(m_line);
				m_texts_dist.add(m_text_distance);
				
				m_vdsLine.add(m_line);
				m_vdsLine.add(m_text_distance);
			}
			
			//闭合线和距离
			if(m_pointList.size()>2){
				MapPos start_pos = m_pointList.get(m_pointList.size()-1);
				MapPos end_pos = m_pointList.get(0);
				com.garralin.mobile.vectorelements.Line m_line = MapUtil.getLine(m_proj, start_pos, end_pos,lastLineStyle);
				m_line.setMetaDataElement("key_line_index", new Variant(m_pointList.size() - 1));
				// The closing edge uses the dashed lastLineStyle and takes its label from
				// oppDistance when one was given.
				float closeLength = oppDistance > 0 ? oppDistance : com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(start_pos), PubDef.MapPos84ToGeoPoint(end_pos));
				Log.i("haha", "边长角度2: " + (double)com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(start_pos), PubDef.MapPos84ToGeoPoint(end_pos)) + ", " + oppDistance + ", " + closeLength);
				m_line.setMetaDataElement("key_line_length", oppDistance > 0 ? new Variant(oppDistance) : new Variant(-1L)); // 线长
				if (((MainActivity) mContext).getCurMapType() == 3) {
					m_line.attachTerrain(true);
				}else{
					m_line.attachTerrain(false);
				}

				com.garralin.mobile.vectorelements.Text m_text_distance = getDistText(start_pos, end_pos, oppDistance);
				m_text_distance.setMetaDataElement("key_dist_index", new Variant(m_pointList.size() - 1));
				m_lines.add(m_line);
				m_texts_dist.add(m_text_distance);
				
				m_vdsLine.add(m_line);
				m_vdsLine.add(m_text_distance);
				
				//超过3个点时，删除上一次绘制的最后两个角度
				if(m_pointList.size()>3){
					// With four or more points, the two previous labels for the old last vertex
					// and for vertex 0 are out of date. They are removed, and the three added
					// below cover the old last vertex, the new one and vertex 0. Label i sits at
					// vertex i+1, between vertices i and i+2.
					int n = m_texts_angle.size();
					m_vdsLine.remove(m_texts_angle.get(n-1));
					m_vdsLine.remove(m_texts_angle.get(n-2));
					
					m_texts_angle.remove(n-1);
					m_texts_angle.remove(n-2);
				}
				
				//前前角度
				int i = m_pointList.size()-3;
				MapPos right_point = m_pointList.get((i+1)%m_pointList.size());
				MapPos angle_point = m_pointList.get(i);
				MapPos left_point = m_pointList.get((i+2)%m_pointList.size());
				// Only this first label takes intersectionAngle, so a typed angle appears at the
				// previous last vertex, where the new edge turns. key_angle_value keeps the typed
				// value, or -1, for updateAllPos.
				Text m_text_angle = getAngleText(new EPSG4326(), right_point, angle_point, left_point,i, intersectionAngle);
				m_text_angle.setMetaDataElement("key_angle_index", new Variant(m_pointList.size() - 3));
				if (intersectionAngle > 0) {
					m_text_angle.setMetaDataElement("key_angle_value", new Variant(intersectionAngle));
				}else{
					m_text_angle.setMetaDataElement("key_angle_value", new Variant(-1L));
				}
				m_texts_angle.add(m_text_angle);
				m_vdsLine.add(m_text_angle);
				//2.前角度
				i = m_pointList.size()-2;
				right_point = m_pointList.get((i+1)%m_pointList.size());
				angle_point = m_pointList.get(i);
				left_point = m_pointList.get((i+2)%m_pointList.size());
				m_text_angle = getAngleText(new EPSG4326(), right_point, angle_point,left_point,i);
				m_text_angle.setMetaDataElement("key_angle_index", new Variant(m_pointList.size() - 2));
				m_texts_angle.add(m_text_angle);
				m_vdsLine.add(m_text_angle);

				//3.现角度
				i = m_pointList.size()-1;
				right_point = m_pointList.get((i+1)%m_pointList.size());
				angle_point = m_pointList.get(i);
				left_point = m_pointList.get((i+2)%m_pointList.size());
				m_text_angle = getAngleText(new EPSG4326(), right_point, angle_point,left_point,i);
				m_text_angle.setMetaDataElement("key_angle_index", new Variant(m_pointList.size() - 1));
				m_texts_angle.add(m_text_angle);
				m_vdsLine.add(m_text_angle);
			}
			// The fill and area label are rebuilt on every added point, and the new polygon gets a
			// fresh UUID as key_polygon_id.
			if(m_pointList.size()>=3){	//添加多边形
				if (m_polygon != null) {
					m_vdsPolygon.remove(m_polygon);
				}
				if (m_text_area != null) {
					m_vdsPolygon.remove(m_text_area);
				}
				m_polygon = MapUtil.getPolygon(m_proj, m_pointList,polygonStyle);
				m_polygon.setMetaDataElement("key_polygon_id", new Variant(UUID.randomUUID().toString()));
				if(m_polygon!=null){
					m_vdsPolygon.add(m_polygon);
				}
				//添加面积注记
				addAreaTextOverlay();
			}
			
			// Map taps pass needInputLastPos true, which opens the length and angle dialog for the
			// point just placed.
			if (needInputLastPos) {
				ThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						inputToAdjustLastPos();
					}
				});
			}
		}else{
			ThreadUtil.runOnUiThread(new Runnable() {
				public void run() {
					ToastUtil.showMsg(mContext, "绘制的多边形不合法");
				}
			});
			isIllegal = true;
			m_pointList.remove(clickAndVisit);
			changeNormalPointToLast();
		}
		
		// Once three points exist, the next-step button switches to its closing label.
		ThreadUtil.runOnUiThread(new Runnable() {
			public void run() {
				refreshNextStepText();
			}
		});
	}

	/**
	 * This shortcut gives no edge labels: every length and the angle are -1, which means measured.
	 */
	private void clickMap(MapPos clickAndVisit, boolean generalVisit, boolean needInputLastPos) {
		clickMap(clickAndVisit, generalVisit, -1, -1, -1, needInputLastPos);
	}

	/**
	 * Only the shape being drawn is removed, with its elements; saved polygons stay. Unlike clear,
	 * selection and adjust state are left as they are.
	 */
	private void delCurShape() {
		if (m_pointList != null && m_pointList.size() > 0) {
			m_pointList.clear();
		}

		if (m_points != null && m_points.size() > 0) {
			for (com.garralin.mobile.vectorelements.Point pt : m_points) {
				m_vdsPoint.remove(pt);
			}
			m_points.clear();
		}

		if (m_tps_point != null && m_tps_point.size() > 0) {
			for (Text tp : m_tps_point) {
				m_vdsLine.remove(tp);
			}
			m_tps_point.clear();
		}

		if (m_lines != null && m_lines.size() > 0) {
			for (Line line : m_lines) {
				m_vdsLine.remove(line);
			}
			m_lines.clear();
		}
		if(m_texts_dist!=null && m_texts_dist.size()>0){
			for(Text tx :m_texts_dist){
				m_vdsLine.remove(tx);
			}
			m_texts_dist.clear();
		}
		if(m_texts_angle!=null && m_texts_angle.size()>0){
			for(Text tx :m_texts_angle){
				m_vdsLine.remove(tx);
			}
			m_texts_angle.clear();
		}

		if (m_polygon != null) {
			m_vdsPolygon.remove(m_polygon);
			m_polygon = null;
		}
		if (m_text_area != null) {
			m_vdsPolygon.remove(m_text_area);
			m_text_area = null;
		}
	}

	/**
	 * Every element of one saved polygon is taken off the data sources and the entry is dropped
	 * from polygons. The delete-marker tap in the touch listener and PolygonClickListener call
	 * this.
	 */
	private void delGwMultiPolygon(GWMultiPolygon gwMultiPolygon) {
		m_vdsPolygon.remove(gwMultiPolygon.getDelelteMarker());	// 删除标签
		m_vdsPolygon.remove(gwMultiPolygon.getPolygon());	// 多边形区
		m_vdsPolygon.remove(gwMultiPolygon.getAreaTx());		// 面积标签
		List<Line> lines = gwMultiPolygon.getLines();
		List<Text> distTexts = gwMultiPolygon.getDistTexts();
		List<Text> angleTexts = gwMultiPolygon.getAngleTexts();
		for (Line line: lines) {
			m_vdsLine.remove(line);
		}
		for (Text text: distTexts) {
			m_vdsLine.remove(text);
		}
		for (Text text: angleTexts) {
			m_vdsLine.remove(text);
		}
		for (com.garralin.mobile.vectorelements.Point point: gwMultiPolygon.getPoints()) {
			m_vdsPoint.remove(point);
		}
		polygons.remove(gwMultiPolygon.getUuid());
	}

	/**
	 *  完成区域绘制
	 * */
	private void finishAndSendCloud() {
		// check login state
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		// check network
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}
		
		// mType 2 sends m_pointList. An empty list is allowed only when saved polygons exist, and
		// a non-empty list must be a legal outline of three or more points.
		ArrayList<MapPos> poses = new ArrayList<>();
		if (mType == 2) {
			poses = m_pointList;
			if (m_pointList.size() == 0) {
				if (polygons == null || polygons.size() == 0) {
					ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
					return;
				}
			} else if (m_pointList.size() < 3) {
				ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
				return;
			} else if(!WyjzUtil.checkCompletePolygonLegal(m_pointList)){
				ToastUtil.showMsg(mContext, "绘制的多边形不合法");
				return;
			}
		} else if (mType == 1) {
            int[] vl = new int[2];
            new_plot_point_center_iv.getLocationOnScreen(vl);
            LogUtils.i("point", mMapView.getFocusPos().getX() + "" + mMapView.getFocusPos().getY());
            // mType 1 builds a circle around the map focus. The radius comes from
            // Spatialcalculate.getDistOnMap for 200, points are taken every pi/20 rad (9 degrees)
            // in Web Mercator and converted back, giving up to 40 points. poses is a fresh list
            // here, so m_pointList is not touched.
            float distance = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos()), 200);
            MapPos mpos = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            // 以屏幕中心为圆心生成圆周上的点
            for (double i = Math.PI / 20.0; i <= Math.PI * 2; i += Math.PI / 20.0) {
                MapPos midPos = new MapPos(mpos.getX() + distance * Math.sin(i), mpos.getY() + distance * Math.cos(i));
                poses.add(PubDef.MapPosMecToPos84(midPos));
            }
        }

        // The centre sent to the work-area check covers the current shape plus every saved
        // polygon. It is converted to WGS84 first in GCJ-02 mode.
        List<MapPos> checkedPolygonPoints = new ArrayList<>();
        checkedPolygonPoints.addAll(poses);
        if (polygons != null && polygons.size() > 0) {
            Iterator<String> iter = polygons.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                GWMultiPolygon polygon = polygons.get(key);
                checkedPolygonPoints.addAll(polygon.getPosList());
            }
        }
		MapPos centerPos84 = PointUtil.getCenterPosWgs84(m_proj, checkedPolygonPoints);
		if (mApp.is_gcj02) {
			centerPos84 = GCJ02Util.gcj02ToGps84(centerPos84);
		}

		// Created lazily; XzqdmCheckTask dismisses it when the check is done.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
		}
		mProgressDialog.setTitle("正在检测作业区...");
		mProgressDialog.show();
		ThreadUtil.runOnSubThreadC(new XzqdmCheckTask(this, centerPos84, poses));
	}

    //判断输入坐标是否符合
    private boolean formatCoor(String str, List<MapPos> list){
        // Every unsigned decimal number is taken from free text, so separators and minus signs are
        // ignored, and the numbers are paired as lon,lat. A repeated closing pair is dropped:
        // "116,39 117,39 117,40 116,39" gives 8 numbers, and the last pair equals the first,
        // leaving 3 points. Longitude must be within 70..140 and latitude within 0..60.
        List<Double> numbers = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(str);
        while(m.find()){
            numbers.add(Double.parseDouble(m.group(0)));
        }
        if (numbers.size()==0||numbers.size()%2==1){
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        if (numbers.size()>3){
            if (numbers.get(0).equals(numbers.get(numbers.size()-2)) && numbers.get(1).equals(numbers.get(numbers.size() - 1))) {
                numbers.remove(numbers.size()-1);
                numbers.remove(numbers.size()-1);
            }
        }
        for (int i = 0; i < numbers.size(); i += 2) {
            if (numbers.get(i) < 70 || numbers.get(i) > 140 || numbers.get(i + 1) < 0 || numbers.get(i + 1) > 60) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }
            list.add(new MapPos(numbers.get(i),numbers.get(i + 1)));
        }

        if(!WyjzUtil.checkPolygonLegal(list)){
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        return true;
    }

    /**
     * 84系平面投影点，计算另外一个平面投影点
     * @param sourceMapPos84    中心点
     * @param angle             角度
     * @param distInMeters      长度（米）
     * @return
     */
    private MapPos getAnglePos84(MapPos sourceMapPos84, float angle, float distInMeters) {
        // The bearing is measured from +Y toward +X in Web Mercator, so angle 0 moves north and 90
        // moves east. distInMeters is converted to map units at the start point by getDistOnMap.
        // Example: angle 90 adds the whole converted distance to X and nothing to Y.
        GeoPoint geoPoint = PubDef.MapPos84ToGeoPoint(sourceMapPos84);
        double radiansX = Math.toRadians(angle);
        float distPoint = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(geoPoint, distInMeters);
        MapPos mapPos = PubDef.MapPos84ToPosMec(sourceMapPos84);
        double xPixToMove = distPoint * Math.sin(radiansX);
        double yPixToMove = distPoint * Math.cos(radiansX);
        MapPos point = new MapPos(mapPos.getX() + xPixToMove, mapPos.getY() + yPixToMove);
        return PubDef.MapPosMecToPos84(point);
    }

    /**
     * 选中的角
     * @param mapProj       地图投影信息
     * @param mapPos84_1    角点1
     * @param mapPos84_2    角点2
     * @param mapPos84_3    角点3
     * @param index         第几个角
     * @return
     */
    private Text getAngleText(Projection mapProj,MapPos mapPos84_1, MapPos mapPos84_2,
                                     MapPos mapPos84_3, int index) {
        return getAngleText(mapProj, mapPos84_1, mapPos84_2, mapPos84_3, index, -1);
    }

    /**
     * 选中的角
     * @param mapProj       地图投影信息
     * @param mapPos84_1    角点1
     * @param mapPos84_2    角点2
     * @param mapPos84_3    角点3
     * @param index         第几个角
     * @param angle         指定角度，小于0时按角点计算
     * @return
     */
    private Text getAngleText(Projection mapProj, MapPos mapPos84_1, MapPos mapPos84_2,
                              MapPos mapPos84_3, int index, float angle){
        // An angle of 0 or more is shown as given, which is how typed angles are displayed.
        // Otherwise getAngleInDegree measures it. The bisector direction then picks one of eight
        // anchors. Example: orientation 90 with angle 90 clockwise gives 135, which falls in the
        // (105,165] band, anchor (-1,1).
        double angleValue = 0;
        if(angle >= 0){
            angleValue = angle;
        }
        else{
            angleValue = com.garralin.cloudquery_leader.app.Spatialcalculate.getAngleInDegree(mapProj, mapPos84_1, mapPos84_2, mapPos84_3, isAngleClockWise);
        }
        // The label has two decimals and a degree sign, for example 89.996 shows as 90.00°.
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        String str = decimalFormat.format(angleValue) + "°";

        //按角平分线方向调整文字锚点
        double orien = com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(mapProj, mapPos84_1, mapPos84_2);
        double textAngle = orien + (isAngleClockWise ? angleValue / 2 : - angleValue / 2 + 360);
        textAngle = textAngle % 360;
        if (textAngle > 345 || textAngle <= 15) { // 正下
            angleTextStyleBuilder.setAnchorPointX(0);
            angleTextStyleBuilder.setAnchorPointY(-1);
        } else if (textAngle <= 75) { // 右下
            angleTextStyleBuilder.setAnchorPointX(-1);
            angleTextStyleBuilder.setAnchorPointY(-1);
        } else if (textAngle <= 105) { // 正右
            angleTextStyleBuilder.setAnchorPointX(-1);
            angleTextStyleBuilder.setAnchorPointY(0);
        } else if (textAngle <= 165) { // 右上
            angleTextStyleBuilder.setAnchorPointX(-1);
            angleTextStyleBuilder.setAnchorPointY(1);
        } else if (textAngle <= 195) { // 正上
            angleTextStyleBuilder.setAnchorPointX(0);
            angleTextStyleBuilder.setAnchorPointY(1);
        } else if (textAngle <= 255) { // 左上
            angleTextStyleBuilder.setAnchorPointX(1);
            angleTextStyleBuilder.setAnchorPointY(1);
        } else if (textAngle <= 285) { // 正左
            angleTextStyleBuilder.setAnchorPointX(1);
            angleTextStyleBuilder.setAnchorPointY(0);
        }
        else{ // 左下
            angleTextStyleBuilder.setAnchorPointX(1);
            angleTextStyleBuilder.setAnchorPointY(-1);
        }
        Log.i("haha", "getAngleText: "+str);
        // angleTextStyleBuilder is a shared field, so each call sets its anchor before buildStyle.
        // The corner index is stored as key_angle_index.
        Text text = new Text(PubDef.getPosOnMapFrom84(m_proj ,getAngleTextPos84(mapProj, mapPos84_1, mapPos84_2, mapPos84_3, isAngleClockWise)), angleTextStyleBuilder.buildStyle(), str);
        text.setMetaDataElement("key_angle_index", new Variant(index));
        return text;
    }

    /**
     * 根据角平分线获取角度文字标签位置
     *
     * @param mapProj 地图投影坐标系
     * @param mapPos84_1 角度第一个点
     * @param mapPos84_2 角度第二个点
     * @param mapPos84_3 角度第三个点
     * @return
     */
    private MapPos getAngleTextPos84(Projection mapProj, MapPos mapPos84_1, MapPos mapPos84_2, MapPos mapPos84_3, boolean isClockWise){
        //获取夹角角平分线的角度
        MapPos centerPos = null;
        // The label point is moved 3 map units from the corner mapPos84_1 along the bisector in
        // Web Mercator, so it sits beside that corner. For an EPSG4326 projection the corner is
        // first converted with EPSG3857.fromWgs84; otherwise it is used as given. The result is
        // always converted from Mercator back to degrees.
        double orienbasePoint = com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(mapProj, mapPos84_1, mapPos84_2);
        double angleValue = com.garralin.cloudquery_leader.app.Spatialcalculate.getAngleInDegree(mapProj, mapPos84_1, mapPos84_2, mapPos84_3, isClockWise);
        double textAngle = orienbasePoint + (isClockWise ? angleValue / 2 : -angleValue / 2 + 360);
        textAngle = textAngle % 360;

        float unitDist = 3;
        double radians = Math.toRadians(textAngle);
        double xPixToMove = unitDist * Math.sin(radians);
        double yPixToMove = unitDist * Math.cos(radians);
        //沿着角平分线，根据投影坐标系增加设置的距离
        if(mapProj instanceof  EPSG4326){
            centerPos = new EPSG3857().fromWgs84(mapPos84_1);
        }
        else {
            centerPos = mapPos84_1;
        }
        MapPos newPos = new MapPos(centerPos.getX() + xPixToMove, centerPos.getY() + yPixToMove);
        return PubDef.MapPosMecToPos84(newPos);
    }

    /**
     * 面积标注文字
     *
     * @return
     */
    private Text getAreaTextOverlay(List<MapPos> pointList) {
        // The label text matches getAreaTextStr, but it is placed at MapUtil.getCenterPos of the
        // list; savePolygon uses this. One mu is taken as 666.66 m², so 1333.32 m² shows as 2.0
        // mu.
        DecimalFormat decimalFormat, decimalFormat2;
        decimalFormat = new DecimalFormat("##0.0");
        decimalFormat2 = new DecimalFormat("##0.00");
        //面积标注
        String strAreaLabel = null;
        //中心点
        MapPos centerPos = MapUtil.getCenterPos(pointList);

        if(areaUnit == 1){
            strAreaLabel = decimalFormat2.format(Spatialcalculate.toAreaMapPos(pointList)) + "平方米";
        }
        else{
            strAreaLabel = decimalFormat.format(Spatialcalculate.toAreaMapPos(pointList) / 666.66) + "亩";
        }

        return new Text(PubDef.getPosOnMapFrom84(m_proj, centerPos), textStyle, strAreaLabel);
    }

    /*************************************
     * 判定地图面积位置
     *
     * @return
     */
    private MapPos getAreaTextPos() {
        return getAreaTextPos(m_pointList);
    }

    /**
     * 获取地图必重点位置
     *
     * @param pointList
     * @return
     */
    private MapPos getAreaTextPos(List<MapPos> pointList) {
        // This is the vertex average, not the area centroid, and it is null for an empty or null
        // list. For (0,0),(2,0),(2,2),(0,2) it returns (1,1).
        if (pointList == null || pointList.size() == 0) {
            return null;
        }
        //坐标累加
        double x = 0f;
        double y = 0f;
        //记录质心
        for (MapPos onePoint : pointList) {
            x += onePoint.getX();
            y += onePoint.getY();
        }
        x = x / pointList.size();
        y = y / pointList.size();
        //组装点
        return new MapPos(x, y);
    }

    /**
     * 获取面积标注文字
     *
     * @return
     */
    private String getAreaTextStr() {
        return getAreaTextStr(m_pointList);
    }

    /**
     * 根据当前配置的单位，识别面积
     *
     * @param pointList
     * @return
     */
    private String getAreaTextStr(List<MapPos> pointList) {
        // areaUnit 1 gives square metres with two decimals; any other value gives mu with one
        // decimal. For example, 1000 m² becomes 1000/666.66, shown as 1.5.
        DecimalFormat decimalFormat, decimalFormat2;
        decimalFormat = new DecimalFormat("##0.0");
        decimalFormat2 = new DecimalFormat("##0.00");
        //面积标注
        String strAreaLabel = null;
        if(areaUnit == 1){
            strAreaLabel = decimalFormat2.format(Spatialcalculate.toAreaMapPos(pointList)) + "平方米";
        }
        else{
            strAreaLabel = decimalFormat.format(Spatialcalculate.toAreaMapPos(pointList) / 666.66) + "亩";
        }
        return strAreaLabel;
    }

    /**
     * 中心点配置
     *
     * @return
     */
    private MarkerStyleBuilder getCenterMSB() {
        // This is the style of the step-1 centre star, size 18 scaled with DPI and anchored at
        // (0,0).
        MarkerStyleBuilder msb = new MarkerStyleBuilder();
        msb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_red_star));
        msb.setScaleWithDPI(true);
        msb.setSize(18);
        msb.setAnchorPoint(0, 0);
        return msb;
    }

    /**
     * 获取界址标注点
     *
     * @param centerPoint
     * @param beginPoint
     * @param unitDist 单位长度
     * @return
     */
    private MapPos getDistPosByProportion(MapPos centerPoint, MapPos beginPoint, float unitDist) {
        // The vector from centerPoint to beginPoint is scaled linearly in degree space so its
        // measured length becomes unitDist. If the current length is already within 0.1 m,
        // beginPoint itself is returned. Example: a current length of 50 m and unitDist 100
        // doubles the offset from centerPoint.
        GeoPoint sourGePoint = PubDef.MapPos84ToGeoPoint(centerPoint);

        float orgLength = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(sourGePoint, PubDef.MapPos84ToGeoPoint(beginPoint));

        if (Math.abs(orgLength - unitDist) <= 0.1) {
            return beginPoint;
        }

        double posX = centerPoint.getX() + ((unitDist * (beginPoint.getX() - centerPoint.getX())) / orgLength);
        double posY = centerPoint.getY() + ((unitDist * (beginPoint.getY() - centerPoint.getY())) / orgLength);

        MapPos secondPoint = new MapPos(posX, posY);

        float disSecond = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(sourGePoint, PubDef.MapPos84ToGeoPoint(secondPoint));

        return secondPoint;
    }

    /**
     * 两点距离标注文字
     *
     * @param pos84_1
     * @param pos84_2
     * @return
     */
    private Text getDistText(MapPos pos84_1, MapPos pos84_2) {
        // -1 means the distance is measured instead of taken from a typed value.
        return getDistText(pos84_1, pos84_2, -1);
    }

    /**
     * 两点距离标注文字
     * @param pos84_1
     * @param pos84_2
     * @return
     */
    private Text getDistText(MapPos pos84_1, MapPos pos84_2, float dist){
        //获取点击的当前两个点之间的线段中心位置
        MapPos distTextPos84 = new MapPos((pos84_1.getX() + pos84_2.getX()) / 2, (pos84_1.getY() + pos84_2.getY()) / 2);
        // The label sits at the plain coordinate midpoint. Its text shows dist when positive,
        // otherwise the measured length, and its anchor depends on centerPos.
        return new Text(PubDef.getPosOnMapFrom84(m_proj, distTextPos84), getDistTextStyle(pos84_1, pos84_2), getDistTextStr(pos84_1, pos84_2, dist));
    }

    /**
     * 两点的文字标签位置
     * @return
     */
    private MapPos getDistTextPos84(MapPos pos84_1, MapPos pos84_2){
        // This is the plain coordinate average, the same midpoint getDistText uses.
        return new MapPos((pos84_1.getX() + pos84_2.getX()) / 2, (pos84_1.getY() + pos84_2.getY()) / 2);
    }

    /**
     * 两点距离文字
     * @param pos84_1   第一个点
     * @param pos84_2   第二个点
     * @return
     */
    private String getDistTextStr(MapPos pos84_1, MapPos pos84_2) {
        return getDistTextStr(pos84_1, pos84_2, -1);
    }

    /**
     * 两点距离文字
     * @param pos84_1   第一个点
     * @param pos84_2   第二个点
     * @return
     */
    private String getDistTextStr(MapPos pos84_1, MapPos pos84_2, float dist){
        // A dist of 0 or less, or NaN, which !(dist > 0) also catches, is replaced by the measured
        // length. Above 1000 the value is shown in kilometres: 1500 becomes 1.50 with the
        // kilometre suffix, while 999.5 stays 999.50 in metres.
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        if(!(dist > 0)){
            dist = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(pos84_1), PubDef.MapPos84ToGeoPoint(pos84_2));
        }
        String retDistStr = null;
        if (dist > 1000.0f) {
            retDistStr = decimalFormat.format(dist / 1000) + "千米";
        } else {
            retDistStr = decimalFormat.format(dist) + "米";
        }
        return retDistStr;
    }

    /**
     * 距离标注样式
     *
     * @return
     */
    private TextStyle getDistTextStyle(MapPos pos84_1, MapPos pos84_2) {
        // The anchor depends on which side of centerPos the segment midpoint lies on each axis.
        // Example: a midpoint east and north of centerPos gives (-1,-1). When centerPos is null,
        // the builder's default anchor stays.
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        textStyleBuilder.setStrokeColor(new Color(-14352640));
        textStyleBuilder.setColor(new Color(-14352640));
        textStyleBuilder.setHideIfOverlapped(false);
        TextStyle textStyle = textStyleBuilder.buildStyle();

        MapPos distPoint = new MapPos((pos84_1.getX() + pos84_2.getX()) / 2, (pos84_1.getY() + pos84_2.getY()) / 2);
        if (centerPos != null) {
            textStyleBuilder.setAnchorPoint(centerPos.getX() < distPoint.getX() ? -1 : 1, centerPos.getY() < distPoint.getY() ? -1 : 1);
        }
        textStyle = textStyleBuilder.buildStyle();
        return textStyle;
    }

    /**
     * 获取界址点list<JZDMeasuerBean>数据
     *
     * @return 界址点长度list
     */
    private List<JZDMeasuerBean> getJzdBeans() {
        // This builds the step-3 rows. Edge i is named T(i+1)T(i+2), and the last one wraps to T1,
        // so four points give T1T2, T2T3, T3T4 and T4T1. A typed key_line_length above 0 replaces
        // the measured length. mj is set as a side effect. Only m_pointList is read, so saved
        // polygons are not listed.
        List<JZDMeasuerBean> list = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(m_pointList)) {
            ArrayList<GeoPoint> entityList = new ArrayList<>();
            for (int i = 0; i < m_pointList.size(); i++) {
                entityList.add(PubDef.MapPos84ToGeoPoint(m_pointList.get(i)));
            }
            double area = Spatialcalculate.toArea(entityList);
            DecimalFormat decimalFormat = new DecimalFormat("##0.00");
            mj = decimalFormat.format(area);
            for (int i = 0; i < entityList.size(); i++) {
                JZDMeasuerBean bean = new JZDMeasuerBean();
                int p = i + 2;
                if (p == entityList.size() + 1) {
                    p = 1;
                }
                bean.setName("T" + (i + 1) + "T" + p + "(米):");
                float disLen = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(entityList.get(i), entityList.get((i + 1) % entityList.size()));
                if(CollectionUtil.isNotEmpty(m_lines) && m_lines.size() > i){
                    double customLen = m_lines.get(i).getMetaDataElement("key_line_length").getDouble();
                    if(customLen > 0){
                        disLen = (float) customLen;
                    }
                }
                bean.setLength(StringUtil.getDouble(decimalFormat.format(disLen), 0.0));
                list.add(bean);
            }
        } else {
            mj = "0";
        }

        return list;
    }

    /**
     * 按照当前地图规则生成的界址点集合，生成地理空间数据
     *
     * @return wkt 地理空间数据
     */
    private String getShapeFromPoints(List<MapPos> pointList) {
        // This builds WKT for the current shape plus the saved polygons, both in the stored
        // coordinates (org) and converted (local: gcj02ToGps84 in GCJ-02 mode, gps84ToGcj02
        // otherwise). With saved polygons the result is a MULTIPOLYGON with the current shape
        // last. The result is local in GCJ-02 mode and org otherwise, and null when nothing
        // exists.
        String local = null;
        String org = null;
        GeometryFactory geometryFactory = new GeometryFactory();
        boolean isGcj02 = mApp.is_gcj02;
        if (pointList.size() != 0) {
            org = getWktPolygonByPos(pointList).toString();
            List<MapPos> scaleArray = new ArrayList<>();
            if (isGcj02) {
                for (MapPos onePoint : pointList) {
                    scaleArray.add(GCJ02Util.gcj02ToGps84(onePoint));
                }
            } else {
                for (MapPos onePoint : pointList) {
                    scaleArray.add(GCJ02Util.gps84ToGcj02(onePoint));
                }
            }
            local = getWktPolygonByPos(scaleArray).toString();

            int i = 0;
            if (polygons != null && polygons.size() != 0) {
                com.vividsolutions.jts.geom.Polygon[] polygonArray = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                com.vividsolutions.jts.geom.Polygon[] polygonLocalArray = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                for (String key : polygons.keySet()) {
                    GWMultiPolygon polygon = polygons.get(key);
                    com.vividsolutions.jts.geom.Polygon p = getWktPolygonByPos(polygon.getPosList());
                    polygonArray[i] = p;
                    List<MapPos> geoPointList = new ArrayList<>();
                    if (isGcj02) {
                        for (MapPos onePoint : polygon.getPosList()) {
                            geoPointList.add(GCJ02Util.gcj02ToGps84(onePoint));
                        }
                    } else {
                        for (MapPos onePoint : polygon.getPosList()) {
                            geoPointList.add(GCJ02Util.gps84ToGcj02(onePoint));
                        }
                    }
                    p = getWktPolygonByPos(geoPointList);
                    polygonLocalArray[i] = p;
                    i++;
                }
                polygonArray[i] = getWktPolygonByPos(pointList);
                polygonLocalArray[i] = getWktPolygonByPos(scaleArray);
                org = geometryFactory.createMultiPolygon(polygonArray).toString();
                local = geometryFactory.createMultiPolygon(polygonLocalArray).toString();
            }
        } else {
            if (polygons != null && polygons.size() > 0) {
                if (polygons.size() == 1) {
                    for (String key : polygons.keySet()) {
                        GWMultiPolygon polygon = polygons.get(key);
                        org = getWktPolygonByPos(polygon.getPosList()).toString();
                        List<MapPos> geoPointList = new ArrayList<>();
                        if (isGcj02) {
                            for (MapPos onePoint : polygon.getPosList()) {
                                geoPointList.add(GCJ02Util.gcj02ToGps84(onePoint));
                            }
                        } else {
                            for (MapPos onePoint : polygon.getPosList()) {
                                geoPointList.add(GCJ02Util.gps84ToGcj02(onePoint));
                            }
                        }
                        local = getWktPolygonByPos(geoPointList).toString();
                    }
                } else {
                    com.vividsolutions.jts.geom.Polygon[] polygonArray = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                    com.vividsolutions.jts.geom.Polygon[] polygonLocalArray = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                    int i = 0;
                    for (String key : polygons.keySet()) {
                        GWMultiPolygon polygon = polygons.get(key);
                        com.vividsolutions.jts.geom.Polygon p = getWktPolygonByPos(polygon.getPosList());
                        polygonArray[i] = p;
                        List<MapPos> geoPointList = new ArrayList<>();
                        if (isGcj02) {
                            for (MapPos onePoint : polygon.getPosList()) {
                                geoPointList.add(GCJ02Util.gcj02ToGps84(onePoint));
                            }
                        } else {
                            for (MapPos onePoint : polygon.getPosList()) {
                                geoPointList.add(GCJ02Util.gps84ToGcj02(onePoint));
                            }
                        }
                        p = getWktPolygonByPos(geoPointList);
                        polygonLocalArray[i] = p;
                        i++;
                    }
                    org = geometryFactory.createMultiPolygon(polygonArray).toString();
                    local = geometryFactory.createMultiPolygon(polygonLocalArray).toString();
                }
            }
        }
        return isGcj02 ? local : org;
    }

    /**
     * 获取文字标签
     *
     * @param pos84     文字标签坐标
     * @param pointNum  界址点序号
     * @return
     */
    private Text getTextPoint(MapPos pos84, int pointNum){
        // The vertex label is "T" plus pointNum, 1-based as passed by clickMap (list size after
        // adding) and turnDirection (i + 1).
        return new Text(PubDef.getPosOnMapFrom84(m_proj, pos84), getTextPointStyle(pos84), "T" + pointNum);
    }

    /**
     * 获取界址点标签
     *
     * @return
     */
    private TextStyle getTextPointStyle(MapPos pos84) {
        // Uses the same anchor rule as getDistTextStyle, but relative to the vertex itself instead
        // of an edge midpoint.
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        textStyleBuilder.setStrokeColor(new Color(-543460));
        textStyleBuilder.setColor(new Color(-543460));
        textStyleBuilder.setHideIfOverlapped(false);
        TextStyle textStyle = textStyleBuilder.buildStyle();

        if (centerPos != null) {
            textStyleBuilder.setAnchorPoint(centerPos.getX() < pos84.getX() ? -1 : 1, centerPos.getY() < pos84.getY() ? -1 : 1);
        }
        textStyle = textStyleBuilder.buildStyle();

        return textStyle;
    }

    /**
     * 根据定位点集合，生成线数据
     *
     * @param pointList 点集合
     * @return
     */
    private LineString getWktLineByPos(List<MapPos> pointList) {
        // The first coordinate is repeated at the end, so n points give n+1 coordinates.
        Coordinate[] coordinates = new Coordinate[pointList.size() + 1];
        for (int i = 0; i < pointList.size(); i++) {
            coordinates[i] = new Coordinate(pointList.get(i).getX(), pointList.get(i).getY());
        }
        coordinates[pointList.size()] = coordinates[0];
        GeometryFactory factory = new GeometryFactory();
        return factory.createLineString(coordinates);
    }

    /**
     * 根据定位点集合，生成Polygon数据
     *
     * @param list 点集合
     * @return
     */
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> list) {
        // The ring is closed the same way as in getWktLineByPos. JTS refuses rings with fewer than
        // four coordinates, so callers need at least three points.
        Coordinate[] coordinates = new Coordinate[list.size() + 1];
        for (int i = 0; i < list.size(); i++) {
            coordinates[i] = new Coordinate(list.get(i).getX(), list.get(i).getY());
        }
        coordinates[list.size()] = coordinates[0];
        GeometryFactory factory = new GeometryFactory();
        return factory.createPolygon(factory.createLinearRing(coordinates), null);
    }

    /**
     * This wires every toolbar button. Most editing buttons first drop any two-length construction
     * with quitTwoLength and refuse to act while an adjust mode is on.
     */
    private void initClick() {
        plotAreaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        plotAreaIvLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Base-layer switching is only allowed in step 1, because initLayerSwitch clears
                // the drawing whenever the layer changes.
                if (step != 1){
                    ToastUtil.showMsgInCenterLong(mContext, "请在第一步切换图层");
                    return;
                }
                showPopLayer(v);
            }
        });
        plotAreaTipCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip.setVisibility(View.GONE);
                isGoneTipView = true;
            }
        });
        plotAreaIvRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                //调整模式中不允许操作
                if (isAdusting()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }

                revoke();
            }
        });
        plotAreaIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                clear();
            }
        });
        // The tick button saves directly through addPlotAreaWKT without a work-area check or cloud
        // query. The finish button below goes through finishAndSendCloud.
        plotAreaIvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();

                //调整模式中不允许操作
                if (isAdusting()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }

                //保存
                addPlotAreaWKT();
            }
        });

        plotAreaFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();

                //调整模式中不允许操作
                if (isAdusting()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }

                finishAndSendCloud();

            }
        });

        plotAreaTipCloseIv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip2.setVisibility(View.GONE);
                isGoneTipView2 = true;
            }
        });
        // Coordinate entry replaces the current drawing, because clear runs before the dialog
        // opens.
        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                //调整模式中不允许操作
                if (isAdusting()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }

                clear();
                inputCoor();
            }
        });
        plotAreaTip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_input_coord_group.callOnClick();
            }
        });
        // This switches to point mode after clearing, and setData(int) also recentres the map on
        // the current location.
        iv_switch_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();

                //调整模式中不允许操作
                if (isAdusting()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }

                clear();
                setData(1);
            }
        });
        startAutoAddPointIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAutoAddPointEnable = true;
                refreshAutoAddPointView();
            }
        });
        autoAddPointIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myLocationOverlay == null) {
                    myLocationOverlay = mApp.getMyLocationOverlay();
                }

                // LocUtil.locate reports through log_type. Values 3 and 1 stop with a toast; any
                // other value accepts myLocationOverlay's position. A point within 0.5 m of the
                // last vertex is skipped, so standing still does not stack duplicates.
                if (myLocationOverlay != null) {
                    final AtomicInteger log_type = new AtomicInteger();
                    LocUtil.locate(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(),
                            60*1000L, mApp.getGaodedLocationTime(), 200, log_type);
                    if (log_type.get() == 3) {
                        ToastUtil.showMsg(mContext, "暂未定位到您的位置");
                        return;
                    } else if (log_type.get() == 1) {
                        ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                        return;
                    }
                    GeoPoint location = myLocationOverlay.getMyLocation();

                    if (location!=null&&(location.getLatitudeE6()!=0&&location.getLongitudeE6()!=0)){
                        if (mApp.is_gcj02) location = GCJ02Util.gps84ToGcj02Geo(location);
                        //与上一个点距离过近时不加点
                        if (m_pointList == null || m_pointList.size() == 0 || Spatialcalculate.toMetersMapPos(m_pointList.get(m_pointList.size() - 1), PubDef.GeoPointToMapPos84(location)) > 0.5f) {
                            clickMap(PubDef.GeoPointToMapPos84(location), false, -1, -1, -1,false);
                            mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj,location), 0.5f);
                        }
                    }
                }
            }
        });

        // With multi-shape support, entering template mode first validates and saves the current
        // drawing. Without it, an existing drawing must be discarded through the confirmation
        // dialog.
        drawMouldIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                //调整模式中不允许操作
                if (isAdusting()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (mType != 2) return;
                if (PlotConfig.need_multi){
                    //已绘制时先校验并保存当前图形
                    if (CollectionUtil.isNotEmpty(m_pointList)) {
                        if (!checkIsPolygon()){//判断点顺序是否合法
                            return;
                        }
                        savePolygon();
                    }
                }else if (CollectionUtil.isNotEmpty(m_pointList)) {
                    final GwContentWrapDialog dialog = new GwContentWrapDialog(mContext, "提示", "确定要删除已绘制的图形吗？");
                    dialog.show();
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  // 获取对话框当前的参数值
                    params.width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth(); // 宽度为屏幕宽度
                    dialog.getWindow().setAttributes(params);
                    dialog.setLeftButtonText("取消");
                    dialog.setRightButtonText("确定");
                    dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                        @Override
                        public void onLeftButtonClick() {
                            dialog.dismiss();
                        }
                        @Override
                        public void onRightButtonClick() {
                            dialog.dismiss();
                            redraw();
                            changeSelfToMouldDraw();
                        }
                    });
                    return;
                }
                changeSelfToMouldDraw();
            }
        });
        // This mirrors the template button: the current drawing is saved with multi-shape support,
        // or discarded after confirmation otherwise, and then free drawing resumes.
        drawSelfIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                //调整模式中不允许操作
                if (isAdusting()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (mType != 2) return;
                if (PlotConfig.need_multi){
                    //已绘制时先校验并保存当前图形
                    if (CollectionUtil.isNotEmpty(m_pointList)) {
                        if (!checkIsPolygon()){//判断点顺序是否合法
                            return;
                        }
                        savePolygon();
                    }
                }else if (CollectionUtil.isNotEmpty(m_pointList)) {
                    final GwContentWrapDialog dialog = new GwContentWrapDialog(mContext, "提示", "确定要删除已绘制的图形吗？");
                    dialog.show();
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  // 获取对话框当前的参数值
                    params.width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth(); // 宽度为屏幕宽度
                    dialog.getWindow().setAttributes(params);
                    dialog.setLeftButtonText("取消");
                    dialog.setRightButtonText("确定");
                    dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                        @Override
                        public void onLeftButtonClick() {
                            dialog.dismiss();
                        }
                        @Override
                        public void onRightButtonClick() {
                            dialog.dismiss();
                            redraw();
                            changeMouldToSelfDraw();
                        }
                    });
                    return;
                }
                changeMouldToSelfDraw();
            }
        });
        deleteShapeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                //调整模式中不允许操作
                if (isAdusting()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                delCurShape();
            }
        });
        // This saves the current drawing as a separate polygon so a new one can be started.
        // checkIsPolygon requires the current drawing itself to be a legal outline of three or
        // more points.
        iv_multipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                //调整模式中不允许操作
                if (isAdusting()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (mType != 2) return;
                //现在先判断当前是否已经绘制（已选择多图块但未保存也算已绘制图斑）
                if ((polygons==null||polygons.size()==0)&&CollectionUtil.isEmpty(m_pointList)){
                    ToastUtil.showMsgInCenterShort(mContext, "请先勾绘地块");
                    return;
                }
                if (!checkIsPolygon()){//判断点顺序是否合法
                    return;
                }

                savePolygon();

            }
        });

        map_iv_locate_work_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (!mUiMgr.getConfigTaskTubanNewDetailMgr().locateToMyWorkArea()) {
                    ToastUtil.showMsgInCenterLong(mContext, "抱歉，未获取到您的作业区！");
                }
            }
        });

        // Leaving step 2 discards the drawing and the centre marker so that step 1 can pick a new
        // centre. In step 1 the button closes the screen.
        plot_area_back_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (step==2){
                    //删除当前勾绘
                    clear();
                    if (centerMarker != null) {
                        m_vdsCenter.remove(centerMarker);
                        centerMarker = null;
                        centerPos = null;
                    }
                }
                if (step > 1) {
                    step--;
                    refreshStepView();
                } else {
                    backBtnClick();
                }
            }
        });
        plot_area_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }

                if (step == 1) {
                    checkCenterPointInWorkArea();
                } else if (step == 2) {
                    // While three or more points exist the button shows the closing label from
                    // refreshNextStepText, and the user first confirms closing along the dashed
                    // edge.
                    if ("确认闭合".equals(plot_area_next_step.getText().toString())) {
                        final GwContentWrapDialog dialog = new GwContentWrapDialog(mContext, "提示", "是否按虚线闭合?");
                        dialog.show();
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  // 获取对话框当前的参数值
                        // The confirmation dialog is set to four fifths of the screen width and
                        // placed at the bottom.
                        params.width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 4/5; // 宽度为屏幕宽度的4/5
                        params.gravity = Gravity.BOTTOM;
                        dialog.getWindow().setAttributes(params);
                        dialog.setLeftButtonText("否");
                        dialog.setRightButtonText("是");
                        dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                            @Override
                            public void onLeftButtonClick() {
                                dialog.dismiss();
                            }
                            @Override
                            public void onRightButtonClick() {
                                dialog.dismiss();
                                // The checks run in order: nothing drawn without hasZs only warns;
                                // nothing drawn with hasZs finishes without a shape; a legal
                                // current outline or any saved polygon goes through the work-area
                                // check and save.
                                if (!hasZs&&CollectionUtil.isEmpty(m_pointList)&&(polygons == null || polygons.size() == 0)){
                                    ToastUtil.showMsgInCenterLong(mContext, "请绘制宗地后点击下一步");
                                }else if (hasZs&&CollectionUtil.isEmpty(m_pointList)&&(polygons == null || polygons.size() == 0)){
                                    stepFinishWithoutDraw();
                                }else if ((m_pointList.size() >= 3 && WyjzUtil.checkCompletePolygonLegal(m_pointList))||(polygons != null && polygons.size() > 0)) {
                                    finishAndSendCloud();
                                }else if (m_pointList.size() < 3||WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
                                    if (ConfigGzlqPlotScreenShotMgr.this.step==ConfigGzlqPlotScreenShotMgr.this.needStep){
                                        stepFinish();
                                    }else {
                                        ConfigGzlqPlotScreenShotMgr.this.step++;
                                        refreshStepView();
                                    }
                                }else {
                                    ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
                                }
                            }
                        });

                    }else {
                        // This is the same decision chain without the closing confirmation.
                        if (!hasZs&&CollectionUtil.isEmpty(m_pointList)&&(polygons == null || polygons.size() == 0)){
                            ToastUtil.showMsgInCenterLong(mContext, "请绘制宗地后点击下一步");
                        }else if (hasZs&&CollectionUtil.isEmpty(m_pointList)&&(polygons == null || polygons.size() == 0)){
                            stepFinishWithoutDraw();
                        }else if ((m_pointList.size() >= 3 && WyjzUtil.checkCompletePolygonLegal(m_pointList))||(polygons != null && polygons.size() > 0)) {
                            finishAndSendCloud();
                        }else if (ConfigGzlqPlotScreenShotMgr.this.step==ConfigGzlqPlotScreenShotMgr.this.needStep){
                            stepFinish();
                        }else {
                            ConfigGzlqPlotScreenShotMgr.this.step++;
                            refreshStepView();
                        }
                    }
                }  else if (step==3){
                    showInfoPop();
                }
            }
        });
        // Skip works only when hasZs is set and nothing is drawn or saved.
        plot_area_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //若有宗地无图面跳过
                if (hasZs){
                    if (!CollectionUtil.isEmpty(m_pointList)||(polygons != null && polygons.size() > 0)){
                        ToastUtil.showMsgInCenterLong(mContext, "当前存在绘制，请处理完成或清除绘制");
                    }else {
                        stepFinishWithoutDraw();
                    }
                }
            }
        });

        initToolClick();
        initMoveClick();
        initMouldClick();
    }

    /**
     * The shared styles are rebuilt on every setData. They cover normal, selected, last and
     * dragging vertices; normal, selected and dashed closing edges (4 on, 4 off); normal and
     * selected fills; area labels; the reusable angle-label builder; and the two-length helper
     * styles.
     */
    private void initGeometryStyle() {
        {
            PointStyleBuilder builder = new PointStyleBuilder();
            builder.setColor(new Color(0xFFBD2828));
            builder.setSize(10.0f);
            pointStyle = builder.buildStyle();
        }

        PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        pointStyleBuilder.setSize(30.0f);
        selectPointStyle = pointStyleBuilder.buildStyle();

        {
            PointStyleBuilder builder = new PointStyleBuilder();
            builder.setColor(new Color(0xFF1AFA29));
            builder.setSize(10.0f);
            lastPointStyle = builder.buildStyle();
        }

        {
            PointStyleBuilder builder = new PointStyleBuilder();
            builder.setColor(new Color(0xFF0000FF));
            builder.setSize(1.0f);
            smallSelPointStyle = builder.buildStyle();
        }

        //线
        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2);
        lineStyleBuilder.setColor(new Color(0xFF0000FF));
        lineStyle = lineStyleBuilder.buildStyle();

        //选中线样式
        LineStyleBuilder selLineStyleBuild = new LineStyleBuilder();
        selLineStyleBuild.setWidth(2);
        selLineStyleBuild.setColor(new Color(0xFF00FF00));
        selLineStyle = selLineStyleBuild.buildStyle();

        //最后一段虚线样式
        LineStyleBuilder lastLineStyleBuild = new LineStyleBuilder();
        lastLineStyleBuild.setWidth(2);
        lastLineStyleBuild.setColor(new Color(0xFF0000FF));
        FloatVector vector1 = new FloatVector();
        vector1.add(4.0f);
        vector1.add(4.0f);
        lastLineStyleBuild.setDasharray(vector1);
        lastLineStyle = lastLineStyleBuild.buildStyle();


        //面样式
        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        polygonStyleBuilder.setColor(new Color(0x660066CC));
        polygonStyle = polygonStyleBuilder.buildStyle();

        //选中面样式
        PolygonStyleBuilder selPolygonStyleBuilder = new PolygonStyleBuilder();
        selPolygonStyleBuilder.setColor(new Color(0x66B1D85C));
        selPolygonStyle = selPolygonStyleBuilder.buildStyle();

        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        textStyleBuilder.setStrokeColor(new Color(0xFFFF0000));
        textStyleBuilder.setColor(new Color(0xFFFF0000));
        textStyleBuilder.setHideIfOverlapped(false);
        textStyle = textStyleBuilder.buildStyle();

        angleTextStyleBuilder = new TextStyleBuilder();
        angleTextStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));
        angleTextStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        angleTextStyleBuilder.setStrokeColor(new Color(0xFFFFFFFF));
        angleTextStyleBuilder.setColor(new Color(0xFFFFFFFF));
        angleTextStyleBuilder.setHideIfOverlapped(false);

        {
            PointStyleBuilder builder = new PointStyleBuilder();
            builder.setColor(new Color(0xFF379CF4));
            builder.setSize(10.0f);
            twoLengthPointStyle = builder.buildStyle();
        }

        PointStyleBuilder twoLengthCapturedPointStyleBuilder = new PointStyleBuilder();
        twoLengthCapturedPointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        twoLengthCapturedPointStyleBuilder.setSize(30.0f);
        twoLengthCapturedPointStyle = twoLengthCapturedPointStyleBuilder.buildStyle();

        //线
        LineStyleBuilder twoLengthLineStyleBuilder = new LineStyleBuilder();
        twoLengthLineStyleBuilder.setWidth(2);
        twoLengthLineStyleBuilder.setColor(new Color(0xFF379CF4));
        twoLengthLineStyle = twoLengthLineStyleBuilder.buildStyle();

    }

    @SuppressLint("ClickableViewAccessibility")
    private void initLayer() {
        // This creates four local data sources with KD-tree indexes and their layers, adds them to
        // the map and resets the vertex lists. It then installs the listeners: the overlay turns
        // taps into vertices, and the touch listener handles long-press drawing, vertex dragging,
        // whole-shape moves and delete-marker taps.
        LocalSpatialIndexType type = LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE;
        m_vdsPoint = new LocalVectorDataSource(m_proj, type);
        m_vdsLine = new LocalVectorDataSource(m_proj, type);
        m_vdsPolygon = new LocalVectorDataSource(m_proj, type);
        m_vdsCenter = new LocalVectorDataSource(m_proj, type);
        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerCenter = new VectorLayer(m_vdsCenter);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerCenter);
        m_layerPolygon.setVectorElementEventListener(new PolygonClickListener());
        m_pointList = new ArrayList<MapPos>(); // Point list
        m_points = new ArrayList<Point>(); // Point list
        m_lines = new ArrayList<Line>(); // Line list
        m_texts_dist = new ArrayList<Text>(); // Text list
        m_tps_point = new ArrayList<Text>(); // Text list
        m_texts_angle = new ArrayList<Text>(); // Text

        mNewPolygonOverlay = new NewPolygonOverlay();
        mNewPolygonOverlay.setClickable(true);
        mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
            @Override
            public void onClick(MapPos pos) {
                // In single-position mode taps feed the two-length construction, and only in step
                // 2. Otherwise they become vertices with the length dialog requested.
                if (mNewPolygonOverlay.isSinglePos()) {
                    // 1个点
                    if (step != 2) {
                        return;
                    }
                    addTwoLengthPos(pos, -1);
                } else {
                    clickMap(pos, false, true);
                }
            }
        });

        ((MainActivity) mContext).getMapView().setOnCaptureCallback(new CapMapView.OnCaptureCallback() {
            @Override
            public void onCaptured(Bitmap bitmap) {
                // The capture callback delivers a bitmap of the area around the last setCapParam
                // point. It is shown in the magnifier view on the UI thread.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        plotAreaBiggerIv.setBitmap(bitmap);
                    }
                });
            }
        });
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                Log.i("layerTest", "onMapClicked: ");
                // When the overlay consumes a single tap, the map's default click handling is
                // skipped.
                if(mNewPolygonOverlay != null && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE && mNewPolygonOverlay.onTap(PubDef.getPos84FromPosOnMap(m_proj, mapClickInfo.getClickPos()))){
                    return;
                }
                super.onMapClicked(mapClickInfo);
            }

            @Override
            public void onMapMoved() {
                super.onMapMoved();
            }
        });
        ((MainActivity) mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("layerTest", "onTouch: " + event.getAction() + ", isAdjust: " + isAdusting() + ", canPanPoint: " + canPanPoint + ", canPanWhole: " + canPanWhole  + ", canPanMap: " + canPanMap);
                // Returning false lets the map handle the gesture, such as panning or zooming.
                // This happens outside step 2, in an adjust mode with nothing to drag, when map
                // panning is on, or while GPS auto-adding is active.
                if (step != 2 || (isAdusting() && !canPanPoint && !canPanWhole) || canPanMap || isAutoAddPointEnable) {
                    return false;
                }
                ScreenPos mapPos = new ScreenPos(event.getX(), event.getY());
                MapPos mapPosition = PubDef.getPos84FromPosOnMap(m_proj, ((MainActivity) mContext).getMapView().screenToMap(mapPos));
                // In two-length mode, a touch on an existing point is left to the point layer's
                // listener, which snaps to that vertex.
                if (mNewPolygonOverlay.isSinglePos()) {
                    // 1个点
                    // 点中了点，不处理
                    if(m_layerPoint.hitTest(mapPosition)){
                        return false;
                    }
                }
                // curTime is the press start, so eventTime - curTime below is how long the finger
                // has been down.
                long curTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // 调整状态
                        if (isAdusting()) {
                            ScreenPos mapPos1 = new ScreenPos(event.getX(), event.getY());
                            // A drag must start within 15 dp of the selected vertex on both axes.
                            // Otherwise dragging is cancelled for this gesture and the map
                            // receives it.
                            if (canPanPoint) {
                                if (selectMapPos == null) {
                                    return false;
                                }

                                ((MainActivity) mContext).getMapView().setCapParam((int) event.getX(), (int) event.getY());
                                ((MainActivity) mContext).getMapView().setNeedCapture(true);
                                ((MainActivity) mContext).getMapView().requestRender();
                                // 显示截取的放大图
                                plotAreaBiggerIv.setVisibility(View.VISIBLE);
                                ScreenPos screenPos = ((MainActivity) mContext).getMapView().mapToScreen(PubDef.getPosOnMapFrom84(m_proj, selectMapPos));
                                Log.i("haha", "onTouch: " + mapPos1.toString());
                                Log.i("haha", "onTouch sel: " + screenPos.toString());
                                // 判断是否在选定点附近
                                if (Math.abs(mapPos1.getX() - screenPos.getX()) > DensityUtil.dip2px(mContext, 15)
                                        || Math.abs(mapPos1.getY() - screenPos.getY()) > DensityUtil.dip2px(mContext, 15)) {
                                    // 不在
                                    canPanPoint = false;
                                    ((MainActivity) mContext).getMapView().setNeedCapture(false);
                                    plotAreaBiggerIv.setVisibility(View.GONE);
                                    return false;
                                }
                            } else if (canPanWhole) {
                                // 整体移动，判断按下点是否在选中的面内
                                MapPos mapPos2 = ((MainActivity) mContext).getMapView().screenToMap(mapPos1);
                                // 判断是否被选中
                                if (selectPolygon != null) {
                                    // When a polygon is selected, the press must fall inside it to
                                    // start a move. Otherwise the gesture goes to the map.
                                    if (!selectPolygon.pointInsidePolygon(mapPos2)) {
                                        mDownScreenPos = null;
                                        return false;
                                    }
                                }
                                mDownScreenPos = mapPos1;
                            }
                        }
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        if (!isAdusting()) {
                            // In free drawing, after a 500 ms hold the first move adds a vertex
                            // under the finger. Later moves drag that new last vertex, shown in
                            // the tiny style while moving.
                            if (mShapeType == 0) {
                                if (event.getEventTime() - curTime > 500) {
                                    ScreenPos mapPos1 = new ScreenPos(event.getX(), event.getY());
                                    MapPos mapPos2 = ((MainActivity) mContext).getMapView().screenToMap(mapPos1);
                                    // 第一次按下，增加一个点
                                    if (!isMoved) {
                                        clickMap(PubDef.getPos84FromPosOnMap(m_proj, mapPos2), false, false);
                                    } else {
                                        m_points.get(m_pointList.size() - 1).setStyle(smallSelPointStyle);
                                        // 修改点位置
                                        updatePos(m_pointList.size() - 1, PubDef.getPos84FromPosOnMap(m_proj, mapPos2));
                                    }
                                    isMoved = true;
                                    count++;

                                    ((MainActivity) mContext).getMapView().setCapParam((int) event.getX(), (int) event.getY());
                                    ((MainActivity) mContext).getMapView().setNeedCapture(true);
                                    ((MainActivity) mContext).getMapView().requestRender();
                                    // 显示截取的放大图
                                    plotAreaBiggerIv.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            if (canPanPoint) {
                                // 移动点
                                ScreenPos mapPos1 = new ScreenPos(event.getX(), event.getY());
                                MapPos mapPos2 = ((MainActivity) mContext).getMapView().screenToMap(mapPos1);
                                if(CollectionUtil.isNotEmpty(m_points) && selectPosIndex != -1 && m_points.size() > selectPosIndex) {
                                    m_points.get(selectPosIndex).setStyle(smallSelPointStyle);
                                }
                                // 修改点位置
                                updatePos(selectPosIndex, PubDef.getPos84FromPosOnMap(m_proj, mapPos2));

                                ((MainActivity) mContext).getMapView().setCapParam((int) event.getX(), (int) event.getY());
                                ((MainActivity) mContext).getMapView().setNeedCapture(true);
                                ((MainActivity) mContext).getMapView().requestRender();
                                // 显示截取的放大图
                                plotAreaBiggerIv.setVisibility(View.VISIBLE);
                                // updatePos stores a new MapPos, so selectMapPos and selectPoint
                                // are read again. Dragging a vertex turns a template shape into a
                                // free one (shape type 0).
                                if (POINTIN == POINT_IN_POINTLIST) {
                                    mShapeType = 0;
                                    selectMapPos = m_pointList.get(selectPosIndex);
                                    selectPoint = m_points.get(selectPosIndex);
                                } else if (POINTIN == POINT_IN_POLYGONS) {
                                    GWMultiPolygon polygon = polygons.get(polygonKey);
                                    polygon.setShapeType(0);
                                    selectMapPos = polygon.getPosList().get(selectPosIndex);
                                    selectPoint = polygon.getPoints().get(selectPosIndex);
                                }
                                isMoved = true;
                            } else if (canPanWhole) {
                                // The finger's screen delta since the last event is applied
                                // through movePoses. A copy is tested first, and any overlap
                                // aborts the move with a toast, leaving the shape where it was.
                                if (mDownScreenPos != null) {
                                    // 整体移动
                                    float x = event.getX() - mDownScreenPos.getX();
                                    float y = event.getY() - mDownScreenPos.getY();
                                    // 当前多边形的点
                                    List<MapPos> posList = null;
                                    if (selectPolygon != null) {
                                        if (selectPolygon.equals(m_polygon)) {
                                            posList = m_pointList;
                                        } else {
                                            GWMultiPolygon gwMultipolygon = polygons.get(polygonKey);
                                            posList = gwMultipolygon.getPosList();
                                        }

                                        if (polygons != null && polygons.size() > 0) {
                                            // 先在副本上移动，判断是否相交
                                            List<MapPos> tempList = new ArrayList<>();
                                            tempList.addAll(posList);
                                            movePoses(tempList, x, y);
                                            if (selectPolygon.equals(m_polygon)) {
                                                // 当前绘制的面，需判断与已有图斑是否相交
                                                for (String key : polygons.keySet()) {
                                                    if (!GeoCheckUtil.isLegal(polygons.get(key), tempList)) {
                                                        ToastUtil.showMsg(mContext, "要相交了");
                                                        return false;
                                                    }
                                                }
                                            } else {
                                                // 已保存的图斑，需判断与当前绘制的面是否相交
                                                if (!GeoCheckUtil.isLegal(tempList, m_pointList)) {
                                                    ToastUtil.showMsg(mContext, "要相交了");
                                                    return false;
                                                }
                                                // 再判断与其他图斑是否相交
                                                for (String oldKey : polygons.keySet()) {
                                                    // 除自身
                                                    if (!oldKey.equals(polygonKey) && !GeoCheckUtil.isLegal(polygons.get(oldKey), tempList)) {
                                                        ToastUtil.showMsg(mContext, "要相交了");
                                                        return false;
                                                    }
                                                }
                                            }
                                        }

                                        // 都不会相交才能整个移动
                                        movePoses(posList, x, y);
                                        // 更新所有点的点位
                                        if (!selectPolygon.equals(m_polygon)) {
                                            GWMultiPolygon gwMultipolygon = polygons.get(polygonKey);
                                            updateAllPos(gwMultipolygon);
                                        } else {
                                            updateCurrentAllPos();
                                        }
                                    } else {
                                        // 未选中面，全部一起移动
                                        if (polygons != null && polygons.size() > 0) {
                                            // When no polygon resolved, all saved polygons and the
                                            // current drawing shift together without overlap
                                            // checks.
                                            for (String key : polygons.keySet()) {
                                                GWMultiPolygon gwMultipolygon = polygons.get(key);
                                                movePoses(gwMultipolygon.getPosList(), x, y);
                                                updateAllPos(gwMultipolygon);

                                            }
                                        }
                                        if (m_pointList != null && m_pointList.size() > 0) {
                                            movePoses(m_pointList, x, y);
                                            updateCurrentAllPos();
                                        }
                                    }

                                    // The reference point is reset on every move event, so each
                                    // delta is only the latest step.
                                    mDownScreenPos = new ScreenPos(event.getX(), event.getY());
                                }
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        ((MainActivity) mContext).getMapView().setNeedCapture(false);
                        plotAreaBiggerIv.setVisibility(View.GONE);

                        ScreenPos mapPos1 = new ScreenPos(event.getX(), event.getY());
                        MapPos mapPos2 = ((MainActivity) mContext).getMapView().screenToMap(mapPos1);

                        // A plain tap first checks the delete markers of saved polygons within a
                        // 15 dp box. Otherwise the tap goes to the overlay, which adds a vertex.
                        if (!isMoved) {
                            // 只是点击
                            if (polygons != null && polygons.size() > 0) {
                                for (String key : polygons.keySet()) {
                                    GWMultiPolygon gwMultipolygon = polygons.get(key);
                                    // 判断是否点中了边界上的删除按钮
                                    MapPos markerPosition = gwMultipolygon.getDelelteMarker().getGeometry().getCenterPos();
                                    ScreenPos ScreenMarkerPos = ((MainActivity) mContext).getMapView().mapToScreen(markerPosition);
                                    if (Math.abs(mapPos1.getX() - ScreenMarkerPos.getX()) <= DensityUtil.dip2px(mContext, 15) && Math.abs(mapPos1.getY() - ScreenMarkerPos.getY()) <= DensityUtil.dip2px(mContext, 15)) {
                                        // 点中了圆圈，直接删除
                                        delGwMultiPolygon(gwMultipolygon);
                                        return true;
                                    }
                                }
                            }
                            if(mNewPolygonOverlay != null){
                                mNewPolygonOverlay.onTap(PubDef.getPos84FromPosOnMap(m_proj, mapPos2));
                            }
                        } else {
                            // 移动
                            if (mShapeType == 0) {
                                // After a drag with shape type 0, a dragged vertex gets its
                                // selected style back. A long-press draw restyles the new last
                                // vertex and passes true, so updatePos opens the length and angle
                                // dialog.
                                if (isAdusting() && canPanPoint) {
                                    // 结束点拖拽：为可选中时样式
                                    if (selectPosIndex != -1 && m_points.size() > selectPosIndex) {
                                        m_points.get(selectPosIndex).setStyle(selectPointStyle);
                                    }
                                    // 修改点位置
                                    updatePos(selectPosIndex, PubDef.getPos84FromPosOnMap(m_proj, mapPos2));
                                } else {
                                    m_points.get(m_pointList.size() - 1).setStyle(lastPointStyle);
                                    // 修改点位置
                                    updatePos(m_pointList.size() - 1, PubDef.getPos84FromPosOnMap(m_proj, mapPos2), true);
                                }
                            }
                        }
                        if (canPanWhole) {
                            // 取消选中
                            if (selectPolygon != null) {
                                selectPolygon.setStyle(polygonStyle);
                            }

                            canPanWhole = false;
                        }
                        // Per-gesture state is cleared here, so the next press starts fresh.
                        isMoved = false;
                        canPanPoint = false;
                        mDownScreenPos = null;
                        count = 0;
                        break;
                }
                return true;
            }
        });
    }

    /**
     * This is the default listener of the polygon layer. It deletes a saved polygon when its
     * delete marker, which carries key_polygon_delete_id, is tapped. It does nothing while a
     * vertex is selected.
     */
    private class PolygonClickListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
            if (POINTIN != DEFAULT) {
                return false;
            }
            // 取“key_polygon_delete_id”Key所对应的元素数据
            String id = vectorElementClickInfo.getVectorElement().getMetaDataElement("key_polygon_delete_id").getString();
            if (polygons != null) {
                GWMultiPolygon delPolygon = polygons.get(id);
                if (delPolygon != null) {
                    delGwMultiPolygon(delPolygon);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The current base layer is marked as selected. Choosing a different layer clears the drawing
     * first. Moving between the two rl_google entries and the other layers also refreshes the
     * detail screen's layers.
     */
    private void initLayerSwitch(final PopupWindow popupWindow, View view) {
        final RelativeLayout rl_vecmap = (RelativeLayout) view.findViewById(R.id.layerSwitch_vector);
        final RelativeLayout rl_imgmap = (RelativeLayout) view.findViewById(R.id.layerSwitch_image);
        final RelativeLayout rl_offline_imgmap = (RelativeLayout) view.findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout rl_google = (RelativeLayout) view.findViewById(R.id.layerSwitch_google);
        final RelativeLayout rl_google_street = (RelativeLayout) view.findViewById(R.id.layerSwitch_google_street);
        ImageView showWpSwitch = (ImageView) view.findViewById(R.id.user_showwp_switch);
        MainActivity activity = ((MainActivity) mContext);
        // 2: 矢量, 1: 影像, 4: 离线影像, 6: 谷歌影像, 7: 谷歌街道
        if (activity.getCurMapType() == 2) {
            rl_vecmap.setSelected(true);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(false);
        } else if (activity.getCurMapType() == 1) {
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(true);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(false);
        } else if (activity.getCurMapType() == 4) {
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(true);
            rl_google.setSelected(false);
            rl_google_street.setSelected(false);
        } else if (activity.getCurMapType() == 6) {
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(true);
            rl_google_street.setSelected(false);
        } else if (activity.getCurMapType() == 7) {
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(true);
        }
        rl_vecmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!rl_vecmap.isSelected()) {
                    //先清空原来的保存记录
                    clear();
                }
                // first is true when the previous layer was one of the rl_google pair, which is
                // the case that needs a layer refresh.
                boolean first = rl_google.isSelected() || rl_google_street.isSelected();
                rl_vecmap.setSelected(true);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);
                ((MainActivity) mContext).showOnlineMapVec();
                popupWindow.dismiss();
                //在谷歌与非谷歌底图间切换时，刷新相应图层
                if (first && mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                }
            }
        });
        rl_imgmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!rl_imgmap.isSelected()) {
                    //先清空原来的保存记录
                    clear();
                }
                boolean first = rl_google.isSelected() || rl_google_street.isSelected();
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(true);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);
                ((MainActivity) mContext).showOnlineMapImg();
                popupWindow.dismiss();
                //在谷歌与非谷歌底图间切换时，刷新相应图层
                if (first && mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                }
            }
        });
        rl_offline_imgmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!rl_offline_imgmap.isSelected()) {
                    //先清空原来的保存记录
                    clear();
                }
                boolean first = rl_google.isSelected() || rl_google_street.isSelected();
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(true);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);
                ((MainActivity) mContext).showTdtOfflineMapImg();
                popupWindow.dismiss();
                //在谷歌与非谷歌底图间切换时，刷新相应图层
                if (first && mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                }
            }
        });
        rl_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!rl_google.isSelected()) {
                    //先清空原来的保存记录
                    clear();
                }
                // Here first is inverted: it is true when the previous layer was outside the
                // rl_google pair.
                boolean first = !(rl_google.isSelected() || rl_google_street.isSelected());
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(true);
                rl_google_street.setSelected(false);
                ((MainActivity) mContext).showGoogleMapImg();
                popupWindow.dismiss();
                //在谷歌与非谷歌底图间切换时，刷新相应图层
                if (first && mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                }
            }
        });
        rl_google_street.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!rl_google_street.isSelected()) {
                    //先清空原来的保存记录
                    clear();
                }
                boolean first = !(rl_google.isSelected() || rl_google_street.isSelected());
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(true);
                ((MainActivity) mContext).showGoogleMapStreet();
                popupWindow.dismiss();
                //在谷歌与非谷歌底图间切换时，刷新相应图层
                if (first && mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                }
            }
        });
    }

    /**
     * The template codes are 1 rectangle, 5 square, 3 convex, 4 spill and 2 corner. newMould maps
     * each code to its add method.
     */
    private void initMouldClick() {
        //使用模板
        mouldRectangleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quitTwoLength();
                checkAndNewMould(1);
            }
        });
        mouldSquareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quitTwoLength();
                checkAndNewMould(5);
            }
        });
        mouldConvexView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quitTwoLength();
                checkAndNewMould(3);
            }
        });
        mouldSpillView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quitTwoLength();
                checkAndNewMould(4);
            }
        });
        mouldCornerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quitTwoLength();
                checkAndNewMould(2);
            }
        });
    }

    /**
     * moveView consumes every touch, so presses on the pad background never reach the map.
     */
    private void initMoveClick() {
        moveView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // 方向: 1 上, 2 下, 3 左, 4 右
        moveUpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onTouchMove(view, motionEvent, 1);
            }
        });
        moveDownView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onTouchMove(view, motionEvent, 2);
            }
        });
        moveLeftView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onTouchMove(view, motionEvent, 3);
            }
        });
        moveRightView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onTouchMove(view, motionEvent, 4);
            }
        });
    }

    /**
     * Tool visibility follows the static PlotConfig flags and is read again on every setData.
     */
    private void initPlotConfig() {
        iv_length_angle.setVisibility(PlotConfig.need_length_and_angle ? View.VISIBLE : View.GONE);
        iv_two_length.setVisibility(PlotConfig.need_two_length_and_orientation ? View.VISIBLE : View.GONE);
        iv_turn_direction.setVisibility(PlotConfig.need_turn_direction ? View.VISIBLE : View.GONE);
        iv_redraw.setVisibility(PlotConfig.need_redraw?View.VISIBLE:View.GONE);
        iv_adjust_len.setVisibility(PlotConfig.need_adjust_length ? View.VISIBLE : View.GONE);
        iv_adjust_angle.setVisibility(PlotConfig.need_adjust_angle ? View.VISIBLE : View.GONE);
        iv_multipolygon.setVisibility(PlotConfig.need_multi ? View.VISIBLE : View.GONE);
        drawMouldIv.setVisibility(PlotConfig.need_mould?View.VISIBLE:View.GONE);
        drawSelfIv.setVisibility(View.GONE);//自绘不做预增
        mouldRectangleView.setVisibility(PlotConfig.need_mould_rectangle ? View.VISIBLE : View.GONE);
        mouldSquareView.setVisibility(PlotConfig.need_mould_square?View.VISIBLE:View.GONE);
        mouldConvexView.setVisibility(PlotConfig.need_mould_convex ? View.VISIBLE : View.GONE);
        mouldSpillView.setVisibility(PlotConfig.need_mould_spill?View.VISIBLE:View.GONE);
        mouldCornerView.setVisibility(PlotConfig.need_mould_corner?View.VISIBLE:View.GONE);
    }

    private void initToolClick() {

        plotToolIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotToolIv.setVisibility(View.GONE);
                ToolView.setVisibility(View.VISIBLE);



            }
        });
        // Closing the tool panel leaves adjust mode and shows the collapsed tool button again. The
        // step buttons reappear, with skip only for hasZs in step 2.
        closeAdjustView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitAdjust(true);
                if(isAdusting()){
                    plot_area_back_step.setVisibility(View.GONE);
                    plot_area_next_step.setVisibility(View.GONE);
                    plot_area_skip.setVisibility(View.GONE);
                }else{
                    plot_area_back_step.setVisibility(View.VISIBLE);
                    plot_area_next_step.setVisibility(View.VISIBLE);
                    //hasZs且为第二步时才显示“跳过”按钮
                    if(hasZs && step==2){
                        plot_area_skip.setVisibility(View.VISIBLE);
                    }else{
                        plot_area_skip.setVisibility(View.GONE);
                    }
                }
            }
        });
        // canPanMap makes the map touch listener pass every gesture to the map.
        iv_map_pan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                canPanMap = !canPanMap;
                iv_map_pan.setSelected(canPanMap);
                Log.i("haha","canPan: "+canPanMap);

                
            }
        });

        //调整点位
        iv_adjust_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each adjust button hides the step buttons (and the template menu in template
                // mode) while its mode is on, and restores them when the toggle turns the mode
                // off.
                quitTwoLength();
                adjustPoint();
                if(isAdusting()){
                    plot_area_back_step.setVisibility(View.GONE);
                    plot_area_next_step.setVisibility(View.GONE);
                    plot_area_skip.setVisibility(View.GONE);
                    if(mIsDrawMould){
                        mouldView.setVisibility(View.GONE);
                    }
                }else{
                    plot_area_back_step.setVisibility(View.VISIBLE);
                    plot_area_next_step.setVisibility(View.VISIBLE);
                    if(hasZs && step==2){
                        plot_area_skip.setVisibility(View.VISIBLE);
                    }else{
                        plot_area_skip.setVisibility(View.GONE);
                    }
                    if(mIsDrawMould){
                        mouldView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        //调整边长
        iv_adjust_len.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                quitTwoLength();
                adjustLen();
                if(isAdusting()){
                    plot_area_back_step.setVisibility(View.GONE);
                    plot_area_next_step.setVisibility(View.GONE);
                    plot_area_skip.setVisibility(View.GONE);
                    if(mIsDrawMould){
                        mouldView.setVisibility(View.GONE);
                    }
                }else{
                    plot_area_back_step.setVisibility(View.VISIBLE);
                    plot_area_next_step.setVisibility(View.VISIBLE);
                    if(hasZs && step==2){
                        plot_area_skip.setVisibility(View.VISIBLE);
                    }else{
                        plot_area_skip.setVisibility(View.GONE);
                    }
                    if(mIsDrawMould){
                        mouldView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        //调整角度
        iv_adjust_angle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                adjustAngle();
                if(isAdusting()){
                    plot_area_back_step.setVisibility(View.GONE);
                    plot_area_next_step.setVisibility(View.GONE);
                    plot_area_skip.setVisibility(View.GONE);
                    if(mIsDrawMould){
                        mouldView.setVisibility(View.GONE);
                    }
                }else{
                    plot_area_back_step.setVisibility(View.VISIBLE);
                    plot_area_next_step.setVisibility(View.VISIBLE);
                    if(hasZs && step==2){
                        plot_area_skip.setVisibility(View.VISIBLE);
                    }else{
                        plot_area_skip.setVisibility(View.GONE);
                    }
                    if(mIsDrawMould){
                        mouldView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        //整体平移
        iv_adjust_whole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                adjustWhole();
                if(isAdusting()){
                    plot_area_back_step.setVisibility(View.GONE);
                    plot_area_next_step.setVisibility(View.GONE);
                    plot_area_skip.setVisibility(View.GONE);
                    if(mIsDrawMould){
                        mouldView.setVisibility(View.GONE);
                    }
                }else{
                    plot_area_back_step.setVisibility(View.VISIBLE);
                    plot_area_next_step.setVisibility(View.VISIBLE);
                    if(hasZs && step==2){
                        plot_area_skip.setVisibility(View.VISIBLE);
                    }else{
                        plot_area_skip.setVisibility(View.GONE);
                    }
                    if(mIsDrawMould){
                        mouldView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        //整体旋转
        iv_rotate_whole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                rotateWhole();
                if(isAdusting()){
                    plot_area_back_step.setVisibility(View.GONE);
                    plot_area_next_step.setVisibility(View.GONE);
                    plot_area_skip.setVisibility(View.GONE);
                    if(mIsDrawMould){
                        mouldView.setVisibility(View.GONE);
                    }
                }else{
                    plot_area_back_step.setVisibility(View.VISIBLE);
                    plot_area_next_step.setVisibility(View.VISIBLE);
                    if(hasZs && step==2){
                        plot_area_skip.setVisibility(View.VISIBLE);
                    }else{
                        plot_area_skip.setVisibility(View.GONE);
                    }
                    if(mIsDrawMould){
                        mouldView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        //整体顺时针旋转5.1度
        rotateClockwiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                rotateWhole(5.1f);
            }
        });
        //整体逆时针旋转5.1度
        rotateAntiClockwiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                rotateWhole(-5.1f);
            }
        });
        //重新绘制
        iv_redraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                quitAdjust(false);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                if(hasZs && step==2){
                    plot_area_skip.setVisibility(View.VISIBLE);
                }else{
                    plot_area_skip.setVisibility(View.GONE);
                }
                redraw();
            }
        });
        //角度和边长绘制
        iv_length_angle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This appends a vertex from a typed edge length and turn angle relative to the
                // last two vertices. The typed values also become the new edge's label and the
                // angle label at the corner.
                quitTwoLength();
                quitAdjust(false);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                if(hasZs && step==2){
                    plot_area_skip.setVisibility(View.VISIBLE);
                }else{
                    plot_area_skip.setVisibility(View.GONE);
                }
                if(CollectionUtil.isEmpty(m_pointList) || m_pointList.size()<2){
                    ToastUtil.showMsg(mContext,"请先生成至少两个点");
                    return;
                }
                InputLengthAndAngleDialog dialog = new InputLengthAndAngleDialog(mContext);
                dialog.setInputCallback(new InputLengthAndAngleDialog.InputCallback() {
                    @Override
                    public void getValue(float length, float angle) {
                        MapPos lastPos = m_pointList.get(m_pointList.size()-1);
                        MapPos last2Pos = m_pointList.get(m_pointList.size()-2);
                        MapPos newPos = CalculateUtil.twoPosAndAngleInDeg(last2Pos,lastPos, angle, length, new EPSG4326());
                        if(newPos==null){
                            return;
                        }
                        clickMap(newPos,false,length, -1f, angle,false);
                    }
                });
                dialog.show();
                dialog.setWidth(0.95);
            }
        });

        //两点绘图法
        iv_two_length.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This starts the three-tap construction. Taps on existing vertices are caught by
                // the point-layer listener below, which passes their key_point_index so the point
                // counts as snapped.
                quitAdjust(false);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                if(hasZs && step==2){
                    plot_area_skip.setVisibility(View.VISIBLE);
                }else{
                    plot_area_skip.setVisibility(View.GONE);
                }
                ToastUtil.showMsgInCenterLong(mContext,"请绘制三点，前后为起始点，中间为方向参考点");
                twoLengthPoses.clear();
                twoLengthPoints.clear();
                twoLengthLines.clear();
                mNewPolygonOverlay.setSinglePos(true);
                mNewPolygonOverlay.setClickable(true);
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                        Log.i("layerTest","onVectorElementClicked222: ");
                        // Only the first three taps count; addTwoLengthPos opens the dialog on the
                        // third.
                        if(twoLengthPoints.size()<3) {
                            VectorElement pVecElem = vectorElementClickInfo.getVectorElement();
                                    if (pVecElem instanceof Point) {
                                        Point point = (Point) pVecElem;
                                        //当前点位的key_point_index
                                        long capTuredPosIndex = point.getMetaDataElement("key_point_index").getLong();
                                        addTwoLengthPos(PubDef.getPos84FromPosOnMap(m_proj, point.getPos()), capTuredPosIndex);
                                    }
                                }
                        return super.onVectorElementClicked(vectorElementClickInfo);
                    }
                });
            }
        });

        //顺逆时针切换
        iv_turn_direction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                quitAdjust(false);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                if(hasZs && step==2){
                    plot_area_skip.setVisibility(View.VISIBLE);
                }else{
                    plot_area_skip.setVisibility(View.GONE);
                }
                // Reversing needs at least two vertices. turnDirection also flips the angle side
                // used by later labels.
                if(CollectionUtil.isEmpty(m_pointList) || m_pointList.size()<2){
                    ToastUtil.showMsg(mContext,"请先生成至少两个点");
                    return;
                }
                turnDirection();
            }
        });

    }

    /**
     * The screen is inflated once. addLayout calls this only when mPlotAreaLayout is null, and
     * setData relies on these views existing.
     */
    private void initUI() {
        mPlotAreaLayout = (ViewGroup) mInflater.inflate(R.layout.zjd_comp_plot_area_layout, null);

        plotAreaBack = mPlotAreaLayout.findViewById(R.id.plot_area_back);
        plotAreaBiggerIv = mPlotAreaLayout.findViewById(R.id.plot_area_bigger_iv);
        plotAreaTip = mPlotAreaLayout.findViewById(R.id.plot_area_tip);
        plotAreaTipTv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv);
        plotAreaTipCloseIv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_close_iv);


        plotAreaTipStep2Tv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_step2_tv);
        plotAreaTipStep2Line2Tv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_step2_line2_tv);
        plotAreaTipStep2Line2Tv.setVisibility(View.GONE);
        iv_switch_point = mPlotAreaLayout.findViewById(R.id.new_plot_switch_point_iv);
        plotAreaIvLayer = mPlotAreaLayout.findViewById(R.id.plot_area_iv_layer);
        new_plot_point_center_iv = mPlotAreaLayout.findViewById(R.id.new_plot_point_center_iv);


        plotAreaOperate = mPlotAreaLayout.findViewById(R.id.plot_area_operate);
        plotAreaIvMultipolygon = mPlotAreaLayout.findViewById(R.id.plot_area_iv_multipolygon);
        plotAreaIvRevoke = mPlotAreaLayout.findViewById(R.id.plot_area_iv_revoke);
        plotAreaIvOk = mPlotAreaLayout.findViewById(R.id.plot_area_iv_ok);
        plotAreaIvClear = mPlotAreaLayout.findViewById(R.id.plot_area_iv_clear);
        plotAreaFinishBtn = mPlotAreaLayout.findViewById(R.id.plot_area_finish);
        startAutoAddPointIv = mPlotAreaLayout.findViewById(R.id.iv_auto_add_point_start);
        autoAddPointIv = mPlotAreaLayout.findViewById(R.id.iv_auto_add_point);

        drawMouldIv = mPlotAreaLayout.findViewById(R.id.iv_draw_mould);
        drawSelfIv = mPlotAreaLayout.findViewById(R.id.iv_draw_self);
        deleteShapeIv = mPlotAreaLayout.findViewById(R.id.iv_delete);
        startAutoAddPointIv.setVisibility(View.GONE);
        autoAddPointIv.setVisibility(View.GONE);
        plotAreaTip2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip2);
        plotAreaTipTv2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv2);
        plotAreaTipCloseIv2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip_iv2);

        iv_input_coord_group = mPlotAreaLayout.findViewById(R.id.iv_input_coord_group);
        map_iv_locate_work_area = mPlotAreaLayout.findViewById(R.id.map_iv_locate_work_area);
        map_iv_locate_work_area.setVisibility(View.VISIBLE);

        plot_area_back_step = mPlotAreaLayout.findViewById(R.id.plot_area_back_step);
        plot_area_next_step = mPlotAreaLayout.findViewById(R.id.plot_area_next_step);
        plot_area_skip = mPlotAreaLayout.findViewById(R.id.plot_area_skip);

        plotToolIv = mPlotAreaLayout.findViewById(R.id.plot_area_iv_tool);

        iv_map_pan = mPlotAreaLayout.findViewById(R.id.iv_map_pan);
        iv_map_pan.setSelected(canPanMap);


        //调整面板相关
        ToolView = mPlotAreaLayout.findViewById(R.id.plot_tool);
        closeAdjustView = ToolView.findViewById(R.id.iv_close);
        iv_adjust_point = ToolView.findViewById(R.id.iv_pan_point);
        iv_adjust_len = ToolView.findViewById(R.id.iv_adjust_len);
        iv_adjust_angle = ToolView.findViewById(R.id.iv_adjust_angle);
        iv_adjust_whole = ToolView.findViewById(R.id.iv_pan_whole);
        iv_rotate_whole = ToolView.findViewById(R.id.iv_rotate_whole);
        iv_multipolygon = ToolView.findViewById(R.id.iv_multipolygon);
        iv_redraw = ToolView.findViewById(R.id.iv_plot_redraw);
        iv_length_angle = ToolView.findViewById(R.id.iv_length_angle);
        iv_two_length = ToolView.findViewById(R.id.iv_two_length);
        iv_turn_direction = ToolView.findViewById(R.id.iv_turn_direction);



        //移动界面
        moveView = mPlotAreaLayout.findViewById(R.id.plot_move);
        moveUpView = mPlotAreaLayout.findViewById(R.id.iv_move_top);
        moveDownView = mPlotAreaLayout.findViewById(R.id.iv_move_bottom);
        moveLeftView= mPlotAreaLayout.findViewById(R.id.iv_move_left);
        moveRightView = mPlotAreaLayout.findViewById(R.id.iv_move_right);

        //旋转界面
        rotateView = mPlotAreaLayout.findViewById(R.id.plot_rotate);
        rotateClockwiseView = mPlotAreaLayout.findViewById(R.id.rotate_clockwise);
        rotateAntiClockwiseView = mPlotAreaLayout.findViewById(R.id.rotate_anti_clockwise);

        //模板界面
        mouldView = mPlotAreaLayout.findViewById(R.id.plot_mould);
        mouldRectangleView= mouldView.findViewById(R.id.mould_rectangle);
        mouldSquareView = mouldView.findViewById(R.id.mould_square);
        mouldConvexView = mouldView.findViewById(R.id.mould_convex);
        mouldSpillView = mouldView.findViewById(R.id.mould_spill);
        mouldCornerView = mouldView.findViewById(R.id.mould_L);

        initClick();
    }

    /**
     * Groups separated by an ASCII or full-width semicolon become separate polygons. Each group is
     * fed through clickMap, zoomed to and saved; a final group that is not a legal outline stays
     * as the current drawing. A parse error returns with the dialog still open. Overlap or
     * illegal-point warnings appear 500 ms after the dialog closes.
     */
    private void inputCoor() {
        FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
        InputCoorFragment inputCoor = new InputCoorFragment();
        inputCoor.setContext(mContext);
        inputCoor.show(fragmentManager, "");
        inputCoor.setOnDrawClickListener(new InputCoorFragment.OnDrawClickListener() {
            @Override
            public void onDrawClicked(String coor) {
                String[] coors = coor.split(";|；");
                if (coors.length > 1) {
                    EXIT_POL:
                    for (int i = 0; i < coors.length; i++) {
                        List<MapPos> pointInputs = new ArrayList<>();
                        boolean ok = formatCoor(coors[i], pointInputs);
                        if (!ok) {
                            return;
                        }
                        for (int y = 0; y < pointInputs.size(); y++) {
                            MapPos pos = pointInputs.get(y);
                            clickMap(pos, false, false);
                            // A rejected point ends the whole loop through the labelled break, and
                            // groups saved before it stay saved.
                            if (isCover || isIllegal) {
                                break EXIT_POL;
                            }
                        }
                        if (m_pointList.size() > 0) {
                            zoomToBound(m_pointList);
                        }
                        if (!checkIsPolygon()) {
                          if (i != coors.length - 1) {
                              return;
                          }
                        } else {
                            savePolygon();
                        }
                    }
                } else {
                    List<MapPos> pointInputs = new ArrayList<>();
                    boolean ok = formatCoor(coor, pointInputs);
                    if (!ok) {
                        return;
                    }
                    for (int i = 0; i < pointInputs.size(); i++) {
                        MapPos pos = pointInputs.get(i);
                        clickMap(pos, false, false);
                        if (isIllegal) {
                            break;
                        }
                    }
                    if (m_pointList.size() > 0) {
                        zoomToBound(m_pointList);
                    }
                }
                inputCoor.dismiss();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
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

    /**
     * 调整最后的点
     */
    private void inputToAdjustLastPos() {
        // With two points, only the first edge's length can be set. With more, the dialog is
        // prefilled with the last edge's length and the angle at the previous vertex. The new last
        // point is then computed from the two before it and swapped in with revoke and clickMap.
        if (m_pointList.size() == 2) {
            adjustLineLength(m_lines.get(0), false);
        } else if (m_pointList.size() > 2) {
            InputLengthAndAngleDialog inputLengthAndAngleDialog = new InputLengthAndAngleDialog(mContext);
            MapPos center = m_pointList.get(m_pointList.size() - 2);
            MapPos first = m_pointList.get(m_pointList.size() - 3);
            MapPos last = m_pointList.get(m_pointList.size() - 1);
            double angleInDegree = com.garralin.cloudquery_leader.app.Spatialcalculate.getAngleInDegree(new EPSG4326(), center, first, last, isAngleClockWise);
            double lengthInMeters = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(center), PubDef.MapPos84ToGeoPoint(last));
            inputLengthAndAngleDialog.setOldValue(lengthInMeters, angleInDegree);
            inputLengthAndAngleDialog.setInputCallback(new InputLengthAndAngleDialog.InputCallback() {
                @Override
                public void getValue(float length, float angle) {
                    MapPos center = m_pointList.get(m_pointList.size() - 2);
                    MapPos first = m_pointList.get(m_pointList.size() - 3);
                    // In anticlockwise mode the angle is mirrored before computing, so 120 becomes
                    // 240.
                    MapPos newLast = CalculateUtil.twoPosAndAngleInDeg(first,center,isAngleClockWise?angle:(360-angle),length,new EPSG4326());
                    if (newLast!=null) {
                        revoke();
                        clickMap(newLast,false,length,-1,angle,false);
                    }

                }
            });
            inputLengthAndAngleDialog.show();
            inputLengthAndAngleDialog.setWidth(0.95d);
        }
    }

    /**
     * 是否正在调整中
     */
    private boolean isAdusting(){
        // Adjust mode is defined only by the selected state of the five toggle buttons.
        return iv_adjust_point.isSelected() || iv_adjust_len.isSelected()
                || iv_adjust_angle.isSelected() || iv_adjust_whole.isSelected() || iv_rotate_whole.isSelected();
    }

    private void movePoint(final int direction) {
        if (selectPosIndex == -1 || selectMapPos == null || selectPoint == null) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
                }
            });
            return;
        }
        double newX, newY;
        newX = selectMapPos.getX();
        newY = selectMapPos.getY();
        double newZ = selectMapPos.getZ();
        // Direction 1 moves north (+Y), 2 south, 3 west and 4 east, each by the 0.1 step passed to
        // NewCloudMgr. Any other value keeps the position but still calls updatePos.
        switch (direction) {
            case 1:
                newY = selectMapPos.getY() + NewCloudMgr.getMoveLat(0.1);
                break;
            case 2:
                newY = selectMapPos.getY() - NewCloudMgr.getMoveLat(0.1);
                break;
            case 3:
                newX = selectMapPos.getX() - NewCloudMgr.getMoveLng(selectMapPos.getY(), 0.1);
                break;
            case 4:
                newX = selectMapPos.getX() + NewCloudMgr.getMoveLng(selectMapPos.getY(), 0.1);
                break;
            default:
                break;
        }
        // The Z value is kept. When the vertex belongs to a saved polygon, that polygon becomes
        // free-form.
        MapPos newMapPos = new MapPos(newX, newY, newZ);
        updatePos(selectPosIndex,newMapPos);
        selectMapPos = newMapPos;
        if (POINTIN == POINT_IN_POLYGONS){
            polygons.get(polygonKey).setShapeType(0);
        }
    }

    /**
     * Returns false when the new point lies inside the given saved polygon, or when
     * GeoCheckUtil.isLegal rejects the current list plus the point against it. Missing inputs
     * count as legal.
     */
    private boolean isNewPosLegal(MapPos mapPos,GWMultiPolygon selectPolygon,List<MapPos> posList){
        if (mapPos == null || selectPolygon == null || selectPolygon.getPolygon() == null)
            return true;
        if(selectPolygon.getPolygon().pointInsidePolygon(PubDef.getPosOnMapFrom84(m_proj,mapPos))){
            return false;
        }

        if(posList!=null&&posList.size()>0){
            List<MapPos> newPoses=new ArrayList<>();
            newPoses.addAll(posList);
            newPoses.add(mapPos);
            if(!GeoCheckUtil.isLegal(selectPolygon,newPoses)){
                return false;
            }
        }
        return true;
    }

    /** 判断更新后的点位是否合法，不能落在已有面内，不能与已有面相交
     */
    private boolean isUpdatePosLegal(int index,MapPos mapPos,GWMultiPolygon selectPolygon,List<MapPos> posList){
        // Works like isNewPosLegal, but tests posList with the vertex at index replaced instead of
        // appended.
        if (mapPos == null || selectPolygon == null || selectPolygon.getPolygon() == null)
            return true;
        if(selectPolygon.getPolygon().pointInsidePolygon(PubDef.getPosOnMapFrom84(m_proj,mapPos))){
            return false;
        }

        if(posList!=null&&posList.size()>0){
            List<MapPos> newPoses=new ArrayList<>();
            for (int i = 0; i < posList.size(); i++) {
                if (i==index){
                    newPoses.add(mapPos);
                }else {
                    newPoses.add(posList.get(i));
                }
            }
            if(!GeoCheckUtil.isLegal(selectPolygon,newPoses)){
                return false;
            }
        }
        return true;
    }

    /**
     * Each position is shifted by a screen-pixel delta: it is projected to the screen, offset and
     * projected back, so the move follows the finger at any zoom. The list is updated in place.
     */
    private void movePoses(List<MapPos> poses, float startX, float startY){
        for (int i = 0; i < poses.size(); i++) {
            MapPos pos = poses.get(i);
            ScreenPos screenPos = ((MainActivity) mContext).getMapView().mapToScreen(PubDef.getPosOnMapFrom84(m_proj,pos));
            ScreenPos newScreenPos = new ScreenPos(screenPos.getX() + startX, screenPos.getY() + startY);
            MapPos newMapPos = ((MainActivity) mContext).getMapView().screenToMap(newScreenPos);
            MapPos newPos = PubDef.getPos84FromPosOnMap(m_proj, newMapPos);
            poses.set(i,newPos);
        }
    }

    /**
     * The map recentres on the device location, converted to GCJ-02 when needed. Without a fix it
     * uses the account's centre, and without that it does nothing. A fix older than 60 s still
     * recentres the map but shows a warning.
     */
    private void locate() {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        GeoPoint loc = myLocationOverlay.getMyLocation();
        if (loc == null || loc.getLatitudeE6() == 0 || loc.getLongitudeE6() == 0) { //如果定位不上，则对中到账号中心点
            if (mApp.getMyAccount() != null && mApp.getMyAccount().dCenterLon > 0 && mApp.getMyAccount().dCenterLat > 0) {
                loc = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1e6), (int) (mApp.getMyAccount().dCenterLon * 1e6));
                if (mApp.is_gcj02) {
                    loc = GCJ02Util.gps84ToGcj02Geo(loc);
                }
            } else {
                return;
            }
        } else {
            if (System.currentTimeMillis()-myLocationOverlay.getLastLocationTime()>60000L) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            }

            if (mApp.is_gcj02) {
                loc = GCJ02Util.gps84ToGcj02Geo(loc);
            }
        }
        MapPos pos = PubDef.getPosOnMapFromGeoPoint(m_proj, loc);
        ((MainActivity)mContext).getMapView().setFocusPos(pos,0.5f);
    }

    /**
     * Returns true when the screen point is within 10 dp on both axes of any position in posList.
     */
    private boolean isClickedOnExistedPos(float mapX, float mapY,List<MapPos> posList) {
        if (CollectionUtil.isEmpty(posList)){
            return false;
        }
        for (MapPos oldPos : posList) {
            ScreenPos screenPos = ((MainActivity) mContext).getMapView().mapToScreen(PubDef.getPosOnMapFrom84(m_proj,oldPos));
            if (Math.abs(mapX - screenPos.getX()) <= DensityUtil.dip2px(mContext, 10.0F) && Math.abs(mapY - screenPos.getY()) <= DensityUtil.dip2px(mContext, 10.0F)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Codes 1 and 5 both draw a rectangle. With the matching PlotConfig flag the user types the
     * sides first, and the square dialog is built with true.
     */
    private void newMould(int index) {
        if (index == 1) {
            //rectangular
            if (PlotConfig.need_input_rectangle_length) {
                InputTwoLengthDialog inputTwoLengthDialog = new InputTwoLengthDialog(mContext);
                InputTwoLengthDialog.InputCallback inputCallback = new InputTwoLengthDialog.InputCallback() {
                    @Override
                    public void getValue(float width, float height) {
                        addNewRectangle(width, height);
                    }

                    @Override
                    public void onCancel() {
                    }
                };
                inputTwoLengthDialog.setInputCallback(inputCallback);
                inputTwoLengthDialog.show();
                inputTwoLengthDialog.setWidth(0.95);
            } else {
                //new rectangle
                addNewRectangle();
            }
        } else if (index == 5) {
            //square
            if (PlotConfig.need_input_square_length) {
                InputTwoLengthDialog inputTwoLengthDialog = new InputTwoLengthDialog(mContext, true);
                InputTwoLengthDialog.InputCallback inputCallback = new InputTwoLengthDialog.InputCallback() {
                    @Override
                    public void getValue(float width, float height) {
                        addNewRectangle(width, height);
                    }

                    @Override
                    public void onCancel() {
                    }
                };
                inputTwoLengthDialog.setInputCallback(inputCallback);
                inputTwoLengthDialog.show();
                inputTwoLengthDialog.setWidth(0.95);
            } else {
                //new rectangle
                addNewRectangle();
            }
        } else if (index == 3) {
            //new convex polygon
            addNewConvex();
        } else if (index == 4) {
            //new river
            addNewSpill();
        } else if (index == 2) {
            //right angle triangle
            addNewCorner();
        }
    }

    /**
     * The touch is always consumed, and the view's selected state shows that it is pressed.
     */
    private boolean onTouchMove(final View v, MotionEvent event, final int index) {
        long downTime = event.getDownTime();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                movePoint(index);
                event.getEventTime();
                if (!v.isSelected()) {
                    v.setSelected(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                long moveEndTime = event.getEventTime();
                // keep moving once the press has lasted longer than 500 ms
                if (moveEndTime - downTime > 500) {
                    movePoint(index);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setSelected(false);
                break;

        }
        return true;
    }

    /**
     * This leaves every adjust mode. It resets styles, flags, panels, the selection and POINTIN,
     * and replaces the layer listeners with pass-through ones, with PolygonClickListener on the
     * polygon layer. backToMain also collapses the tool panel. Taps add vertices again unless
     * template mode is on.
     */
    private void quitAdjust(boolean backToMain) {
        // update polygon style
        if (selectPolygon != null) {
            selectPolygon.setStyle(polygonStyle);
        }
        // reset adjust flags
        // reset button select color
        canPanWhole = false;
        canPanPoint = false;
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);

        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);
        rotateView.setVisibility(View.GONE);
        moveView.setVisibility(View.GONE);
        if (backToMain) {
            plotToolIv.setVisibility(View.VISIBLE);
            ToolView.setVisibility(View.GONE);
        }
        if (!isGoneTipView) {
            plotAreaTip.setVisibility(View.VISIBLE);
        }
        //restore the style of the selected point and clear the selection
        if (POINTIN == POINT_IN_POINTLIST) {
            if (selectPosIndex != -1) {
                if (m_points.size() > 0 && selectPosIndex == m_points.size() - 1) {
                    // last point
                    selectPoint.setStyle(lastPointStyle);
                } else {
                    // other points
                    selectPoint.setStyle(pointStyle);
                }
                selectPosIndex = -1;
                selectMapPos = null;
                selectPoint = null;
                POINTIN = DEFAULT;
            }
        } else if (POINTIN == POINT_IN_POLYGONS) {
            if (selectPosIndex != -1) {
                List<Point> currentList = polygons.get(polygonKey).getPoints();
                if (currentList.size() > 0 && selectPosIndex == currentList.size() - 1) {
                    // last point
                    selectPoint.setStyle(lastPointStyle);
                } else {
                    // other points
                    selectPoint.setStyle(pointStyle);
                }
                selectPosIndex = -1;
                selectMapPos = null;
                selectPoint = null;
                POINTIN = DEFAULT;
            }
        }
        m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                return super.onVectorElementClicked(info);
            }
        });
        m_layerLine.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                return super.onVectorElementClicked(info);
            }
        });
        m_layerPolygon.setVectorElementEventListener(new PolygonClickListener());
        if (mIsDrawMould) {
            mNewPolygonOverlay.setClickable(false);
        } else {
            mNewPolygonOverlay.setClickable(true);
        }
    }

    /**
     * The helper points and lines are removed from m_vdsPoint and single-position mode ends. The
     * point-layer listener is reset, which also drops the selection handler installed by
     * adjustPoint.
     */
    private void quitTwoLength() {
        if (CollectionUtil.isNotEmpty(twoLengthPoints)) {
            for (Point p : twoLengthPoints) {
                m_vdsPoint.remove(p);
            }
            twoLengthPoints.clear();
        }
        if (CollectionUtil.isNotEmpty(twoLengthLines)) {
            for (Line l : twoLengthLines) {
                m_vdsPoint.remove(l);
            }
            twoLengthLines.clear();
        }
        twoLengthPoses.clear();
        if (mNewPolygonOverlay.isSinglePos()) {
            mNewPolygonOverlay.setSinglePos(false);
        }
        m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                return super.onVectorElementClicked(info);
            }
        });
    }

    /**
     * redraw does the same as clear.
     */
    private void redraw() {
        clear();
    }

    /**
     * In GPS auto-add mode only the add button stays and taps are disabled. Leaving the mode
     * restores the tool button and the template button when PlotConfig allows it.
     */
    private void refreshAutoAddPointView() {
        if (isAutoAddPointEnable) {
            startAutoAddPointIv.setVisibility(View.GONE);
            autoAddPointIv.setVisibility(View.VISIBLE);
            drawMouldIv.setVisibility(View.GONE);
            drawSelfIv.setVisibility(View.GONE);
            plotToolIv.setVisibility(View.GONE);
            mNewPolygonOverlay.setClickable(false);
        } else {
            startAutoAddPointIv.setVisibility(View.GONE);
            autoAddPointIv.setVisibility(View.GONE);
            drawMouldIv.setVisibility(PlotConfig.need_mould ? View.VISIBLE : View.GONE);
            drawSelfIv.setVisibility(View.GONE);
            plotToolIv.setVisibility(View.VISIBLE);
            mNewPolygonOverlay.setClickable(true);
        }
    }

    /**
     * This shows the controls for the current step. Step 1 picks the centre with the layer switch
     * visible, step 2 shows the drawing toolbar, and step 3 hides editing and opens the
     * measurement popup.
     */
    private void refreshStepView() {
        switch(step){
            case 1:
                plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step1));
                plotAreaTipTv.setVisibility(View.VISIBLE);
                plotAreaTipStep2Tv.setVisibility(View.GONE);
                plot_area_back_step.setVisibility(View.GONE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setText("下一步");
                plot_area_skip.setVisibility(View.GONE);
                new_plot_point_center_iv.setVisibility(View.VISIBLE);
                plotAreaIvLayer.setVisibility(View.VISIBLE);
                plotToolIv.setVisibility(View.GONE);
                iv_map_pan.setVisibility(View.GONE);
                ToolView.setVisibility(View.GONE);
                moveView.setVisibility(View.GONE);
                rotateView.setVisibility(View.GONE);
                mouldView.setVisibility(View.GONE);
                plotAreaOperate.setVisibility(View.GONE);
                break;
            case 2:
                //edit area
                plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step2));
                plotAreaTipTv.setVisibility(View.GONE);
                plotAreaTipStep2Tv.setVisibility(View.VISIBLE);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                // At the last step the button finishes instead of advancing, so its text does not
                // follow the point count.
                if (step == needStep) {
                    plot_area_next_step.setText("完成");
                } else {
                    refreshNextStepText();
                }
                if (hasZs) {
                    plot_area_skip.setVisibility(View.VISIBLE);
                } else {
                    plot_area_skip.setVisibility(View.GONE);
                }
                plotAreaIvLayer.setVisibility(View.INVISIBLE);
                new_plot_point_center_iv.setVisibility(View.GONE);
                plotToolIv.setVisibility(View.VISIBLE);
                iv_map_pan.setVisibility(View.VISIBLE);
                ToolView.setVisibility(View.GONE);
                moveView.setVisibility(View.GONE);
                rotateView.setVisibility(View.GONE);
                mouldView.setVisibility(View.GONE);

                plotAreaOperate.setVisibility(View.VISIBLE);

                mIsDrawMould = false;
                mNewPolygonOverlay.setClickable(true);
                drawSelfIv.setVisibility(View.GONE);
                deleteShapeIv.setVisibility(View.GONE);
                if (PlotConfig.need_mould) {
                    drawMouldIv.setVisibility(View.VISIBLE);
                } else {
                    drawMouldIv.setVisibility(View.GONE);
                }
                plotAreaIvRevoke.setVisibility(View.VISIBLE);

                // This must run before refreshAutoAddPointView, which reads the flag. With the
                // flag off, that call shows drawMouldIv only when the mould feature is enabled.
                isAutoAddPointEnable = false;
                refreshAutoAddPointView();
                break;
            case 3:
                //add reference points
                if (hasZs) {
                    plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step3_zs));
                } else {
                    plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step3_kz));
                }
                plotAreaTipTv.setVisibility(View.VISIBLE);
                plotAreaTipStep2Tv.setVisibility(View.GONE);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setText("下一步");
                plot_area_skip.setVisibility(View.GONE);

                new_plot_point_center_iv.setVisibility(View.GONE);
                plotAreaIvLayer.setVisibility(View.INVISIBLE);
                plotToolIv.setVisibility(View.GONE);
                iv_map_pan.setVisibility(View.GONE);
                ToolView.setVisibility(View.GONE);
                moveView.setVisibility(View.GONE);
                rotateView.setVisibility(View.GONE);
                mouldView.setVisibility(View.GONE);

                plotAreaOperate.setVisibility(View.GONE);
                showInfoPop();
                break;
        }
    }

    /**
     * 刷新下一步文字
     */
    private void refreshNextStepText() {
        // The closing label depends only on the current drawing having three or more points.
        if (CollectionUtil.isNotEmpty(m_pointList) && m_pointList.size() >= 3) {
            plot_area_next_step.setText("确认闭合");
        } else {
            plot_area_next_step.setText("下一步");
        }
    }

    /**
     * 刷新形状
     */
    private void refreshShape() {
        // The stored shape, f_lon and f_lat (0 when missing or unreadable), the district buffers,
        // area and kzxx are pushed to the detail screen.
        String shape;
        if (isShape1) {
            shape = tuBanKeyValue.get("f_shape1");
        } else {
            shape = tuBanKeyValue.get("f_shape");
        }
        mUiMgr.getConfigTaskTubanNewDetailMgr().refreshGzlqLayerDatas(
                StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0),
                StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0),
                shape, xzqdmBuf.toString(), xzqmcBuf.toString(),
                xzqdmSysBuf.toString(), mj, kzxx);
        mUiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
        mUiMgr.getConfigTaskTubanNewDetailMgr().resetCloudIcon();
    }

    //当前步骤：拐点删除
    private void revoke() {
        //步骤一：删除当前点数组中最后一个点的坐标即可
        if (m_pointList != null && m_pointList.size() > 0) {
            // This undoes the last vertex and rebuilds the closing edge and the wraparound angles,
            // keeping the list invariants of clickMap. Example: A,B,C,D with lines AB,BC,CD,DA
            // becomes A,B,C with AB,BC,CA.
            m_pointList.remove(m_pointList.size() - 1);
        }
        //步骤二：删除当前点中最后一个点
        if (m_points != null && m_points.size() > 0) {
            m_vdsPoint.remove(m_points.get(m_points.size() - 1));
            m_points.remove(m_points.size() - 1);
            changeNormalPointToLast();
        }
        //步骤二附：删除当前点序号标注中最后一个点的序号标注
        if (m_tps_point != null && m_tps_point.size() > 0) {
            m_vdsLine.remove(m_tps_point.get(m_tps_point.size() - 1));
            m_tps_point.remove(m_tps_point.size() - 1);
        }
        //步骤三：删除最后一条或两条线
        if (m_lines != null && m_lines.size() > 0) {
            int m_lines_cnt = m_lines.size();
            m_vdsLine.remove(m_lines.get(m_lines_cnt - 1));
            m_lines.remove(m_lines_cnt - 1);
            if (m_lines_cnt >= 2) {
                m_vdsLine.remove(m_lines.get(m_lines_cnt - 2));
                m_lines.remove(m_lines_cnt - 2);
            }
        }
        //步骤三附：删除最后一个距离标注
        if (m_texts_dist != null && m_texts_dist.size() > 0) {
            m_vdsLine.remove(m_texts_dist.get(m_texts_dist.size() - 1));
            m_texts_dist.remove(m_texts_dist.size() - 1);
        }
        //步骤三附：再删除一个距离标注
        if (m_texts_dist != null && m_texts_dist.size() > 0) {
            m_vdsLine.remove(m_texts_dist.get(m_texts_dist.size() - 1));
            m_texts_dist.remove(m_texts_dist.size() - 1);
        }
        //步骤四：删除倒数三个角度标注
        if (m_texts_angle != null && m_texts_angle.size() > 0) {
            // Three angle labels are dropped: the one for the new last vertex, the one for the
            // removed vertex and the one for vertex 0. The two added below, j and k, relabel the
            // new last vertex and vertex 0.
            int m_texts_angle_cnt = m_texts_angle.size();

            m_vdsLine.remove(m_texts_angle.get(m_texts_angle_cnt - 1));
            m_vdsLine.remove(m_texts_angle.get(m_texts_angle_cnt - 2));
            m_vdsLine.remove(m_texts_angle.get(m_texts_angle_cnt - 3));
            m_texts_angle.remove(m_texts_angle_cnt - 1);
            m_texts_angle.remove(m_texts_angle_cnt - 2);
            m_texts_angle.remove(m_texts_angle_cnt - 3);
        }
        //步骤五：生成一个新点到首节点的线 和距离等标注
        if (m_pointList != null && m_pointList.size() > 2) {
            MapPos point_end = m_pointList.get(m_pointList.size() - 1);
            MapPos theBigPoint = m_pointList.get(0);
            VectorElement theBigLine = MapUtil.getLine(m_proj, point_end, theBigPoint, lastLineStyle);
            Text text_dist = getDistText(point_end, theBigPoint);
            if (((MainActivity) mContext).getCurMapType() == 3)//地形图下贴地
            {
                theBigLine.attachTerrain(true);
            }
            else theBigLine.attachTerrain(false);
            ((ArrayList) m_lines).add(theBigLine);
            m_texts_dist.add(text_dist);
            m_vdsLine.add(theBigLine);
            m_vdsLine.add(text_dist);


            // 首节点角
            int j = m_pointList.size() - 2;
            MapPos p_s0 = m_pointList.get((j + 1) % m_pointList.size());
            MapPos p_s1 = m_pointList.get((j) % m_pointList.size());
            MapPos p_s2 = m_pointList.get((j + 2) % m_pointList.size());
            Text text_angle_small = getAngleText(new EPSG4326(), p_s0, p_s1, p_s2, j);
            m_texts_angle.add(text_angle_small);
            m_vdsLine.add(text_angle_small);

            int k = m_pointList.size() - 1;
            // 首节点角（大）
            MapPos p_b0 = m_pointList.get((k + 1) % m_pointList.size());
            MapPos p_b1 = m_pointList.get((k) % m_pointList.size());
            MapPos p_b2 = m_pointList.get((k + 2) % m_pointList.size());
            Text text_angle_big = getAngleText(new EPSG4326(), p_b0, p_b1, p_b2, k);
            m_texts_angle.add(text_angle_big);
            m_vdsLine.add(text_angle_big);

        }
        // 步骤六：重绘多边形与面积
        if (m_polygon != null) {
            // The existing fill and area label are updated in place rather than recreated.
            if (m_pointList.size() >= 3) {
                MapPosVector m_vct = new MapPosVector();
                //加入Pos数据
                for (MapPos pos : m_pointList) {
                    m_vct.add(PubDef.getPosOnMapFrom84(m_proj, pos));
                }
                //重绘多边形与面积

                m_polygon.setPoses(m_vct);
                m_text_area.setPos(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos(m_pointList)));
                m_text_area.setText(getAreaTextStr(m_pointList));

            }
            //点少于三个则清空
            else {
                m_vdsPolygon.remove(m_polygon);
                m_vdsPolygon.remove(m_text_area);
                m_polygon = null;
                m_text_area = null;
            }
        }


        // 刷新下一步提示文字
        refreshNextStepText();

    }

    /**
     * This toggles rotate mode. When nothing is drawn, the stored shape is loaded like in the
     * other adjust modes, but parsed directly as WKT. Rotation needs at least two current points,
     * so saved polygons alone cannot be rotated. The rotate pad then calls rotateWhole(float).
     */
    private void rotateWhole() {
        if(iv_rotate_whole.isSelected()){quitAdjust(false);return;}
        if(isAdusting()) quitAdjust(false);

        // 倘若之前没有绘制多边形，加载图斑范围
        if (polygons == null || polygons.size() == 0) {
            if (m_pointList.size() == 0 ) {
                String wktStr = null;
                boolean simplief = false;
                if(mApp.is_gcj02){
                    for(TaskField field:configTaskTuban.getTaskFields()){
                        if("f_shape_g".equals(field.f_fieldname)){
                            wktStr = field.getValue()!=null?(String) field.getValue():null;
                            break;
                        }
                    }
                    if(!TextUtils.isEmpty(wktStr)) simplief = true;
                    else {
                        if(isShape1) wktStr= tuBanKeyValue.get("f_shape1");
                        else wktStr = tuBanKeyValue.get("f_shape");
                    }
                }else if(isShape1){
                    wktStr= tuBanKeyValue.get("f_shape1");
                } else {
                    wktStr = tuBanKeyValue.get("f_shape");
                }

                if(TextUtils.isEmpty(wktStr)) {
                    ToastUtil.showMsgInCenterLong(mContext,"勾绘地块后可进行调整！");
                    return;
                }
                WKTReader reader = new WKTReader();
                Geometry geom = null;
                try {
                    geom = reader.read(wktStr);
                } catch (Exception e) {
                    ToastUtil.showMsgInCenterLong(mContext,"加载多边形失败！" + e.toString());
                    return;
                }
                String type = geom.getGeometryType();
                if (type.equalsIgnoreCase("Polygon")) {//单多边形
                    ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geom);

                    ArrayList<GeoPoint> list = null;
                    if(geoPoints !=null && geoPoints.size()>0){
                        if(mApp.is_gcj02&&!simplief){
                            list = new ArrayList<>();
                            for (GeoPoint pt:geoPoints) {
                                list.add(GCJ02Util.gps84ToGcj02Geo(pt));
                            }
                        }else{
                            list= geoPoints;
                        }
                    }
                    if (list != null&&list.size()>0) {
                        for (int i = 0; i < list.size() - 1; i++) {//最后一个点与第一个相同了
                            GeoPoint p = list.get(i);
                            clickMap(PubDef.GeoPointToMapPos84(p), false, false);
                        }
                    }

                } else if (type.equalsIgnoreCase("MultiPolygon")) {//多多边形
                    MultiPolygon mp = (MultiPolygon) geom;
                    int num = mp.getNumGeometries();
                    for (int i = 0; i < num; i++) {
                        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(mp.getGeometryN(i));
                        ArrayList<GeoPoint> list = null;
                        if(geoPoints !=null && geoPoints.size()>0){
                            if(mApp.is_gcj02&&!simplief){
                                list = new ArrayList<>();
                                for (GeoPoint pt:geoPoints) {
                                    list.add(GCJ02Util.gps84ToGcj02Geo(pt));
                                }
                            }else{
                                list= geoPoints;
                            }
                        }
                        if (list != null) {
                            for (int j = 0; j < list.size() - 1; j++) {
                                GeoPoint p = list.get(j);
                                clickMap(PubDef.GeoPointToMapPos84(p), false, false);
                            }
                            savePolygon();
                        }
                    }
                }


            }

        }

        if (m_pointList == null || m_pointList.size() == 0) {
            ToastUtil.showMsg(mContext, "请先勾绘");
            return;
        } else if (m_pointList.size() < 2) {
            ToastUtil.showMsg(mContext, "无需旋转");
            return;
        }

        canPanMap = false;
        iv_map_pan.setSelected(false);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);iv_adjust_angle.setSelected(false);iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(true);
        rotateView.setVisibility(View.VISIBLE);
        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);
        iv_input_coord_group.setVisibility(View.GONE);
        mNewPolygonOverlay.setClickable(false);
    }

    // 绕多边形中心将当前所有点整体旋转指定角度
    private void rotateWhole(float angle) {
        // Only the current drawing rotates, about its polygon centre or, without a polygon, the
        // vertex centre. Each vertex is recomputed by twoPosAndAngleInDeg at its own distance from
        // the centre. The buttons pass ±5.1, and (angle + 360) % 360 turns -5.1 into 354.9. Any
        // overlap with a saved polygon cancels the whole rotation.
        MapPos center = null;
        if (m_polygon != null) {
            MapPos tcenter = m_polygon.getGeometry().getCenterPos();
            center = PubDef.getPos84FromPosOnMap(m_proj, tcenter);
        } else {
            center = MapUtil.getCenterPos(m_pointList);
        }
        GeoPoint centergeo = PubDef.MapPos84ToGeoPoint(center);
        MapPos b;
        double dist;
        List<MapPos> tail = new ArrayList<>();
        tail.addAll(m_pointList);
        for (int i = 0; i < tail.size(); i++) {
            b = tail.get(i);
            //顶点到中心的距离保持不变
            dist = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(centergeo, PubDef.MapPos84ToGeoPoint(b));
            tail.set(i, CalculateUtil.twoPosAndAngleInDeg(b, center, (angle + 360) % 360, dist, new EPSG4326()));
        }
        if(polygons!=null&&polygons.size()>0) {
            for (String key : polygons.keySet()) {
                if (!GeoCheckUtil.isLegal(polygons.get(key), tail)) {
                    ToastUtil.showMsg(mContext, "要相交了");
                    return;
                }
            }
        }
        for (int i = 0; i< m_pointList.size(); i++)
        {
            m_pointList.set(i, tail.get(i));
        }
        updateCurrentAllPos();
    }

    /**
     * f_requestid is blanked before the record is rewritten by f_id. A failed update is logged,
     * shown in a toast and returns false, so the caller stays on this step.
     */
    private boolean saveGalleryAndRefresh(ConfigTaskTuban configTaskTuban){
        for (TaskField item : configTaskTuban.getTaskFields()) {
            if(item.f_fieldname.equals("f_requestid")){
                item.setValue("") ;
                break;
            }
        }
        if(!dataManager.updateData(configTaskTuban," f_id = ?", new String[]{tuBanKeyValue.get("f_id")})) {
            Log.e("haha", "accept: "+strErr);
            Toast.makeText(mContext, "地块范围保存失败"+strErr.toString(), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /** 以随机生成的id为key封装多边形*/
    private void savePolygon() {
            // The current drawing moves into polygons under a fresh UUID. The element lists are
            // copied, so clearing the m_ lists afterwards leaves the saved copies intact. Lines,
            // labels and points stay on their layers, tagged with key_polygon_id for the click
            // handlers. Vertex number labels are removed, and the fill is replaced by a new fill,
            // area label and delete marker.
            final String id = UUID.randomUUID().toString();
            if (polygons == null) {
                polygons = new Hashtable<>();
            }
            //压入点列表
            List<MapPos> posList = new ArrayList<>();
            posList.addAll(m_pointList);
            //压入点vector
            List<Point> points = new ArrayList<>();
            for (Point p : m_points) {
                p.setMetaDataElement("key_polygon_id", new Variant(id));
            }

            points.addAll(m_points);
            //压入line集合
            List<Line> ls = new ArrayList<>();
            for (Line l : m_lines) {
                l.setMetaDataElement("key_polygon_id", new Variant(id));

            }
            ls.addAll(m_lines);
            //压入距离标注集合
            List<Text> texts_dist = new ArrayList<>();
            for (Text t : m_texts_dist) {
                t.setMetaDataElement("key_polygon_id", new Variant(id));

            }
            texts_dist.addAll(m_texts_dist);
            List<Text> texts_angle = new ArrayList<>();
            for (Text t : m_texts_angle) {
                t.setMetaDataElement("key_polygon_id", new Variant(id));
            }
            texts_angle.addAll(m_texts_angle);
            Text area_text = getAreaTextOverlay(posList);

            //压入面
            Polygon polygon = MapUtil.getPolygon(m_proj, posList, polygonStyle);
            Marker delIcon = addPolygonDeleteIv();
            delIcon.setMetaDataElement("key_polygon_delete_id", new Variant(id));
            //压入面，生成对象
            if (polygon != null) {
                polygon.setMetaDataElement("key_polygon_id", new Variant(id));//id不可随意修改
            }
            GWMultiPolygon polygon1 = new GWMultiPolygon(id, mShapeType, polygon, ls, texts_dist, texts_angle, points, area_text, posList, delIcon);
            polygons.put(id, polygon1);

            //删除之前的矢量信息
            if (m_tps_point != null) {
                for (Text point : m_tps_point) {
                    m_vdsLine.remove(point);
                }
            }
            m_vdsPolygon.remove(m_polygon);
            m_vdsPolygon.remove(m_text_area);
            m_vdsPolygon.add(polygon);
            m_vdsPolygon.add(area_text);
            m_vdsPolygon.add(delIcon);
            m_pointList.clear();
            m_points.clear();
            m_lines.clear();
            m_tps_point.clear();
            m_texts_dist.clear();
            m_texts_angle.clear();

            m_polygon = null;
            m_text_area = null;

        }

    /**
     * 将图斑范围转为WKT保存，并刷新上一级界面
     */
    private void saveWKT(List<MapPos> posList) {
        // The drawing is written as one WKT POLYGON in the stored coordinates, into f_shape1 or
        // f_shape in both tuBanKeyValue and the TaskField. For f_shape1 only the detail screen is
        // refreshed. For f_shape the record is updated by f_id first, and a failed update stops
        // before closing. Saved polygons are not included.
        List<MapPos> listResult = posList;
        Spatialcalculate.toAreaMapPos(listResult);
        if (listResult.size() == 0) return;


        //构造坐标数组
        Coordinate[] cd;
        int nPointCount = listResult.size() + 1;
        cd = new Coordinate[nPointCount];
        //填入坐标点，地理系点的xy值
        for (int i = 0; i < listResult.size(); i++) {
            cd[i] = new Coordinate(listResult.get(i).getX(), listResult.get(i).getY());
        }
        //收尾回环（最后一个点等于第一个点）
        cd[cd.length - 1] = cd[0];

        //构造多边形
        GeometryFactory geometryFactory = new GeometryFactory();
        LinearRing ls = geometryFactory.createLinearRing(cd);
        Geometry polygon = geometryFactory.createPolygon(ls, null);
        if (isShape1) {
            //转换为WKT形式
            tuBanKeyValue.put("f_shape1", polygon.toText());
            for (TaskField item :configTaskTuban.getTaskFields()) {
                if(item.f_fieldname.equals("f_shape1")){
                    item.setValue(polygon.toText()) ;
                    break;
                }
            }
        }else{
            tuBanKeyValue.put("f_shape", polygon.toText());
            for (TaskField item :configTaskTuban.getTaskFields()) {
                if(item.f_fieldname.equals("f_shape")){
                    item.setValue(polygon.toText()) ;
                    break;
                }
            }
        }



        if (isShape1) {
            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(polygon.toText(),xzqdmBuf.toString(),xzqmcBuf.toString(),"");
            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
        } else {
            if (!dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{tuBanKeyValue.get("f_id")})) {
                Toast.makeText(mContext, "地块范围保存失败"+strErr.toString(), Toast.LENGTH_SHORT).show();
                return;
            }
            mUiMgr.getSnapDetailMgr().refreshLayerDatas(polygon.toText());
            mUiMgr.getSnapDetailMgr().refreshNavIcon();
        }

        backBtnClick();


    }

    /**
     * 保存图斑的wkt，按需发送云查询请求
     */
    final void saveWKTAndSendCloud(List<MapPos> posList, boolean bSendCloud) {
        // 保存原坐标与转换后坐标的wkt
        String wktOrig = "";
        // Two WKT strings are built: wktOrig in the stored coordinates, and wkt84 converted
        // (gcj02ToGps84 in GCJ-02 mode, gps84ToGcj02 otherwise). With saved polygons both are
        // MULTIPOLYGONs with the current shape last, and with only saved polygons the current
        // shape is simply absent.
        String wkt84 = "";
        Geometry geometry;
        GeometryFactory factory = new GeometryFactory();
        if (posList.size() != 0) {
            com.vividsolutions.jts.geom.Polygon geometryPolygon = getWktPolygonByPos(posList);
            List<MapPos> mapPosList = new ArrayList<>();
            if (mApp.is_gcj02) {
                for (MapPos mapPos : posList) {
                    mapPosList.add(GCJ02Util.gcj02ToGps84(mapPos));
                }
            } else {
                for (MapPos mapPos : posList) {
                    mapPosList.add(GCJ02Util.gps84ToGcj02(mapPos));
                }
            }
            com.vividsolutions.jts.geom.Polygon geometryPolygon84 = getWktPolygonByPos(mapPosList);
            geometry = geometryPolygon84;

            if (polygons != null && polygons.size() != 0) {
                int i = 0;
                com.vividsolutions.jts.geom.Polygon[] polygonArr = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                com.vividsolutions.jts.geom.Polygon[] polygon84Arr = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                //分片的polygonwkt
                for (String key : polygons.keySet()) {
                    GWMultiPolygon polygon = polygons.get(key);
                    Geometry geometry1 = getWktPolygonByPos(polygon.getPosList());
                    polygonArr[i] = (com.vividsolutions.jts.geom.Polygon) geometry1;
                    List<MapPos> mapPosList1 = new ArrayList<>();
                    if (mApp.is_gcj02) {
                        for (MapPos mapPos : polygon.getPosList()) {
                            mapPosList1.add(GCJ02Util.gcj02ToGps84(mapPos));
                        }
                    } else {
                        for (MapPos mapPos : polygon.getPosList()) {
                            mapPosList1.add(GCJ02Util.gps84ToGcj02(mapPos));
                        }
                    }
                    Geometry geometry1_84 = getWktPolygonByPos(mapPosList1);
                    polygon84Arr[i] = (com.vividsolutions.jts.geom.Polygon) geometry1_84;
                    i++;
                }

                // 方片的加入最后
                polygonArr[i] = geometryPolygon;
                polygon84Arr[i] = geometryPolygon84;
                geometry = factory.createMultiPolygon(polygonArr);
                wktOrig = geometry.toString();
                geometry = factory.createMultiPolygon(polygon84Arr);
            } else {
                // 只有一片
                wktOrig = geometryPolygon.toString();
            }
            wkt84 = geometry.toString();
        } else {
            // 只有分片_系数调整界面
            if (polygons.size() == 1) {
                for (String key : polygons.keySet()) {
                    GWMultiPolygon polygon = polygons.get(key);
                    Geometry geometry1 = getWktPolygonByPos(polygon.getPosList());
                    wktOrig = geometry1.toString();
                    List<MapPos> mapPosList1 = new ArrayList<>();
                    if (mApp.is_gcj02) {
                        for (MapPos mapPos : polygon.getPosList()) {
                            mapPosList1.add(GCJ02Util.gcj02ToGps84(mapPos));
                        }
                    } else {
                        for (MapPos mapPos : polygon.getPosList()) {
                            mapPosList1.add(GCJ02Util.gps84ToGcj02(mapPos));
                        }
                    }
                    Geometry geometry1_84 = getWktPolygonByPos(mapPosList1);
                    wkt84 = geometry1_84.toString();
                }
            } else {
                int i = 0;
                com.vividsolutions.jts.geom.Polygon[] polygonArr = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                com.vividsolutions.jts.geom.Polygon[] polygon84Arr = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                //分片的polygonwkt
                for (String key : polygons.keySet()) {
                    GWMultiPolygon polygon = polygons.get(key);
                    Geometry geometry1 = getWktPolygonByPos(polygon.getPosList());
                    polygonArr[i] = (com.vividsolutions.jts.geom.Polygon) geometry1;
                    List<MapPos> mapPosList1 = new ArrayList<>();
                    if (mApp.is_gcj02) {
                        for (MapPos mapPos : polygon.getPosList()) {
                            mapPosList1.add(GCJ02Util.gcj02ToGps84(mapPos));
                        }
                    } else {
                        for (MapPos mapPos : polygon.getPosList()) {
                            mapPosList1.add(GCJ02Util.gps84ToGcj02(mapPos));
                        }
                    }
                    Geometry geometry1_84 = getWktPolygonByPos(mapPosList1);
                    polygon84Arr[i] = (com.vividsolutions.jts.geom.Polygon) geometry1_84;
                    i++;
                }

                geometry = factory.createMultiPolygon(polygonArr);
                wktOrig = geometry.toString();
                geometry = factory.createMultiPolygon(polygon84Arr);
                wkt84 = geometry.toString();
            }
        }

        // In GCJ-02 mode, f_shape_g keeps the GCJ-02 text and the shape fields get the WGS84 text.
        // Otherwise f_shape_g gets the converted text and the shape fields keep the original. With
        // isShape1 both map keys are set, but only the f_shape1 field is written.
        if (mApp.is_gcj02) {
            // 所有配置的图斑
            for (TaskField field : configTaskTuban.getTaskFields()) {
                if (field.f_fieldname.equals("f_shape_g")) {
                    field.setValue(wktOrig);
                    break;
                }
            }


            if (isShape1) {
                tuBanKeyValue.put("f_shape1", wkt84);
                tuBanKeyValue.put("f_shape", wkt84);
                // 所有配置的图斑
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals("f_shape1")) {
                        field.setValue(wkt84);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape", wkt84);
                // 所有配置的图斑
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals("f_shape")) {
                        field.setValue(wkt84);
                        break;
                    }
                }
            }

        } else {
            // 所有配置的图斑
            for (TaskField field : configTaskTuban.getTaskFields()) {
                if (field.f_fieldname.equals("f_shape_g")) {
                    field.setValue(wkt84);
                    break;
                }
            }
            if (isShape1) {
                tuBanKeyValue.put("f_shape1", wktOrig);
                tuBanKeyValue.put("f_shape", wktOrig);
                // 所有配置的图斑
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals("f_shape1")) {
                        field.setValue(wktOrig);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape", wktOrig);
                // 所有配置的图斑
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals("f_shape")) {
                        field.setValue(wktOrig);
                        break;
                    }
                }
            }
        }




        // The cloud query is sent only with the flag set, an online login and a network. Otherwise
        // the record is saved here and the step advances or finishes.
        if (bSendCloud && mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {


            //wkt保存结束，发送云查询请求
            sendCloudQuery();
        }else{
            // 刷新下界面
            if (!saveGalleryAndRefresh(configTaskTuban)) return;
            if (step == needStep) {
                //结束
                stepFinish();
            } else {
                step++;
                //编辑下一步
                refreshStepView();
            }
        }

    }

    /**
     * A POINT WKT is stored in the same field saveWKT would use. Nothing is written to the
     * database here.
     */
    private void saveWktPoint(double v, double v1) {
        Coordinate coord = new Coordinate(v, v1);
        Geometry geometry = new GeometryFactory().createPoint(coord);
        if (isShape1) {
            tuBanKeyValue.put("f_shape1", geometry.toText());
            // 所有配置的图斑
            for (TaskField field : configTaskTuban.getTaskFields()) {
                if (field.f_fieldname.equals("f_shape1")) {
                    field.setValue(geometry.toText());
                    break;
                }
            }
        } else {
            tuBanKeyValue.put("f_shape", geometry.toText());
            // 所有配置的图斑
            for (TaskField field : configTaskTuban.getTaskFields()) {
                if (field.f_fieldname.equals("f_shape")) {
                    field.setValue(geometry.toText());
                    break;
                }
            }
        }


    }

    /**
     * 发送云查询请求
     */
    private void sendCloudQuery() {
        // One cloud request is made per configured service, all sharing a new requestId stored in
        // f_requestid. They are registered on a worker thread, stored locally on success, and the
        // record is then written. Either way the step then advances or finishes. With no services
        // only the record is saved.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // 获取候选项
         cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            //刷新下画廊
            saveGalleryAndRefresh(configTaskTuban);
            return;
        }
        String shapeWkt;
        if (isShape1) {
            shapeWkt = tuBanKeyValue.get("f_shape1");
        } else {
            shapeWkt = tuBanKeyValue.get("f_shape");
        }

        WKTReader reader = new WKTReader();
        WKBWriter writer = new WKBWriter();
        Geometry geometry;
        byte[] shape;
        try {
            geometry = reader.read(shapeWkt);
            shape = writer.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (geometry == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }
        // The centre is the average of the geometry's GeoPoint microdegree values. The sums are
        // long and are divided by the count as integers before / 1E6, so latitudes 39500000 and
        // 39500001 give 39.5. mapX holds latitude and is stored as centerLat.
        double mapX = 0;
        double mapY = 0;
        ArrayList<GeoPoint> pointList = MapUtil.getGeoPointList(geometry);
        if (pointList != null && pointList.size() != 0) {
            long x = 0;
            long y = 0;
            for (GeoPoint point : pointList) {
                x += point.mLat;
                y += point.mLon;
            }
            mapX = x / pointList.size() / 1E6;
            mapY = y / pointList.size() / 1E6;
        }

        // 获取面积
        final double mArea = MapUtil.getArea(shapeWkt);
        BigDecimal bigDecimal = new BigDecimal(mArea / 666.66);
        BigDecimal bigDecimal1= bigDecimal.setScale(2,BigDecimal.ROUND_HALF_UP);
        double d = bigDecimal1.doubleValue();


        // 要保存的数据
        final String requestId = UUID.randomUUID().toString();
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        for (CloudService cloudService : cloudServices) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = requestId;
            cloudService.bh = "";
            // On a pad the picture size is fixed; on other devices the service keeps its own
            // values.
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = 2;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = geometry.toText();
            cloudService.shape = shape;
            cloudService.mj = d;
            cloudService.radius =  (float) Math.sqrt(Float.parseFloat(String.valueOf(bigDecimal1)) / Math.PI) ;
            cloudService.centerLat = 1 * mapX;
            cloudService.centerLon = 1 * mapY;
            cloudService.requestTime = requestTime;
            cloudService.mod = CloudMod.Gallery.getValue();
            cloudService.typeMark = 0;
        }

        for (TaskField field : configTaskTuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_requestid")) {
                field.setValue(requestId);
                break;
            }
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> emitter) throws Exception {

                boolean isSuccess = true;
                for (CloudService cloudService : cloudServices) {
                    String serviceDate = CloudUtil.changeNotArrayDateToJson(cloudService);
                    // Services are registered one after another. The first failure emits an error
                    // with strErr and stops, so services registered before it stay registered. On
                    // success any local row with the old id is deleted and the id is replaced by
                    // the one returned in returnId.
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId,
                            cloudService.requestId, cloudService.tag, cloudService.typeMark, cloudService.bh,
                            serviceDate, cloudService.centerLon, cloudService.centerLat,
                            CloudMod.valueOf(cloudService.mod), strCloudAreaCode,
                            strLocationName, returnId, strErr);
                    if (!m_bResult) {
                        emitter.onError(new Throwable("新增云查询请求失败：" + strErr));
                        isSuccess = false;
                        break;
                    }
                    //确定查询的是哪一级行政区划名称
                    PubDef.CountyInfo ci = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(),
                            ci,
                            strErr)) {
                        cloudService.regionName = ci.name;
                    }

                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();
                    // 将该id的数据先从本地删除
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                    }
                    cloudService.id = returnId.toString();
                }
                if (isSuccess) {
                    emitter.onNext(cloudServices);
                    emitter.onComplete();
                }

            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> cloudServices) throws Exception {
                for (CloudService cloudService : cloudServices) {
                    cloudService.state = 0;
                    CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                }

                mProgressDialog.dismiss();
                boolean b = dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
                if (!b) {
                    Log.e("haha", "accept: " + strErr);
                }

                // Status 4 becomes 5 after a successful request, in both the map and the
                // TaskField, followed by a second record update.
                if (tuBanKeyValue.get("f_status").equals("4")) {
                    tuBanKeyValue.put("f_status","5");
                    for (TaskField field : configTaskTuban.getTaskFields()) {
                        if (field.f_fieldname.equals("f_status")) {
                            field.setValue(5);
                            break;
                        }
                    }
                    dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
                }
                // 刷新下界面
                if (step == needStep) {
                    stepFinish();
                } else {
                    step++;
                    refreshStepView();
                    refreshShape();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On failure the record is still saved and the step moves on. A message containing
                // the permission-scope phrase gets a larger centred toast.
                mProgressDialog.dismiss();
                if (throwable.getMessage() != null && throwable.getMessage().contains("云查询权限范围")) {
                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", Gravity.CENTER);
                } else {
                    ToastUtil.showMsgLongTime(mContext, throwable.getMessage());
                }
                // 刷新下界面
                if (!saveGalleryAndRefresh(configTaskTuban)) return;
                if (step == needStep) {
                    stepFinish();
                } else {
                    step++;
                    refreshStepView();
                    refreshShape();
                }
            }
        });
    }

    //调整、编辑图斑图形
    private void setData(int editPlotType){
        // Point mode (1) hides the drawing tools and recentres on the current location, falling
        // back to the account centre. For mType 2 only the type is recorded.
        mType = editPlotType;
        if(editPlotType == 1){//图斑编辑的图形块
            plotAreaOperate.setVisibility(View.GONE);
            ToolView.setVisibility(View.GONE);
            iv_adjust_point.setSelected(false);
            iv_adjust_len.setSelected(false);
            iv_adjust_angle.setSelected(false);
            iv_adjust_whole.setSelected(false);
            iv_rotate_whole.setSelected(false);

            iv_map_pan.setSelected(canPanMap);//是否允许地图拖动
            new_plot_point_center_iv.setVisibility(View.VISIBLE);

            //需要将地图移到当前的定位位置
            if(myLocationOverlay==null){
                myLocationOverlay = mApp.getMyLocationOverlay();
            }

            GeoPoint curPoint = myLocationOverlay.getMyLocation();//Gps当前点
            if(curPoint != null && curPoint.getLatitudeE6() != 0  && curPoint.getLongitudeE6() != 0) {
                if(System.currentTimeMillis() - myLocationOverlay.getLastLocationTime() > 60 *1000){
                    ToastUtil.showMsg(mContext,"未获取到最新位置，请在开阔处重新定位！");
                }
                if(mApp.is_gcj02){
                    curPoint = GCJ02Util.gps84ToGcj02Geo(curPoint);
                }
            }
            else if(mApp.getMyAccount()!=null
                    && mApp.getMyAccount().dCenterLon>0 && mApp.getMyAccount().dCenterLat>0){
                //没有定位时取账号的中心点
                curPoint = new GeoPoint((int)(mApp.getMyAccount().dCenterLat*1E6), (int)(mApp.getMyAccount().dCenterLon*1E6));
                if(mApp.is_gcj02){
                    curPoint = GCJ02Util.gps84ToGcj02Geo(curPoint);
                }
            }
            else{
                return;
            }
            MapPos curPos = PubDef.getPosOnMapFromGeoPoint(m_proj,  curPoint);
            ((MainActivity) mContext).getMapView().setFocusPos(curPos, 0.5f);//移动地图时设置移动时间
        }
    }

    //按指定边长调整矩形的边
    private void setRectAngleLine(List<MapPos> Data, float length, int changeID){
        // Rectangle edges are resized in degree space. Edge changeID is scaled to length along its
        // own direction, and the next vertex moves by the same offset so opposite sides stay
        // parallel. Example: setting a 10 m edge 0 to 20 doubles P0→P1, and P2 moves by the same
        // shift as P1. Vertex 0 never moves.
        double mtemp, dx, dy;
        MapPos curPot2, curPot3;
        if(changeID==0){
            mtemp=length/ Spatialcalculate.toMetersMapPos(Data.get(0),Data.get(1));
            dx=Data.get(1).getX()-Data.get(0).getX();
            dy=Data.get(1).getY()-Data.get(0).getY();
            curPot2=new MapPos(Data.get(0).getX()+dx*mtemp,Data.get(0).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(2).getX()-Data.get(1).getX()),curPot2.getY()+(Data.get(2).getY()-Data.get(1).getY()));
            updatePos(1, curPot2);
            updatePos(2, curPot3);
        }else if(changeID==1){
            mtemp=length/ Spatialcalculate.toMetersMapPos(Data.get(1),Data.get(2));
            dx=Data.get(2).getX()-Data.get(1).getX();
            dy=Data.get(2).getY()-Data.get(1).getY();
            curPot2=new MapPos(Data.get(1).getX()+dx*mtemp,Data.get(1).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(3).getX()-Data.get(2).getX()),curPot2.getY()+(Data.get(3).getY()-Data.get(2).getY()));
            updatePos(2, curPot2);
            updatePos(3, curPot3);
        }else if(changeID==2){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(2),Data.get(3));
            dx=Data.get(2).getX()-Data.get(3).getX();
            dy=Data.get(2).getY()-Data.get(3).getY();
            curPot2=new MapPos(Data.get(3).getX()+dx*mtemp,Data.get(3).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(1).getX()-Data.get(2).getX()),curPot2.getY()+(Data.get(1).getY()-Data.get(2).getY()));
            updatePos(1, curPot3);
            updatePos(2, curPot2);
        }else if(changeID==3){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(3),Data.get(0));
            dx=Data.get(3).getX()-Data.get(0).getX();
            dy=Data.get(3).getY()-Data.get(0).getY();
            curPot2=new MapPos(Data.get(0).getX()+dx*mtemp,Data.get(0).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(2).getX()-Data.get(3).getX()),curPot2.getY()+(Data.get(2).getY()-Data.get(3).getY()));
            updatePos(2, curPot3);
            updatePos(3, curPot2);
        }
    }

    //按指定边长调整拐角形的边
    private void setCornerxLine(List<MapPos> Data, float length, int changeID){
        // The corner shape uses the same scaling scheme; edges 0 and 1 are not handled. For edges
        // 4 and 5, the whole chain of vertices on one side moves by the same offset, so the L
        // keeps its proportions.
        double mtemp, dx, dy;
        MapPos curPot2, curPot3;
        if(changeID==2){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(2),Data.get(3));
            dx=Data.get(2).getX()-Data.get(3).getX();
            dy=Data.get(2).getY()-Data.get(3).getY();
            curPot2=new MapPos(Data.get(3).getX()+dx*mtemp,Data.get(3).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(1).getX()-Data.get(2).getX()),curPot2.getY()+(Data.get(1).getY()-Data.get(2).getY()));
            updatePos(1, curPot3);
            updatePos(2, curPot2);
        }else if(changeID==3){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(3),Data.get(4));
            dx=Data.get(3).getX()-Data.get(4).getX();
            dy=Data.get(3).getY()-Data.get(4).getY();
            curPot2=new MapPos(Data.get(4).getX()+dx*mtemp,Data.get(4).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(2).getX()-Data.get(3).getX()),curPot2.getY()+(Data.get(2).getY()-Data.get(3).getY()));
            updatePos(2, curPot3);
            updatePos(3, curPot2);
        }else if(changeID==4){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(4),Data.get(5));
            dx=Data.get(4).getX()-Data.get(5).getX();
            dy=Data.get(4).getY()-Data.get(5).getY();
            curPot2=new MapPos(Data.get(5).getX()+dx*mtemp,Data.get(5).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(3).getX()-Data.get(4).getX()),curPot2.getY()+(Data.get(3).getY()-Data.get(4).getY()));
            MapPos curPot4=new MapPos(curPot3.getX()+(Data.get(2).getX()-Data.get(3).getX()),curPot3.getY()+(Data.get(2).getY()-Data.get(3).getY()));
            MapPos curPot5=new MapPos(curPot4.getX()+(Data.get(1).getX()-Data.get(2).getX()),curPot4.getY()+(Data.get(1).getY()-Data.get(2).getY()));
            updatePos(1, curPot5);
            updatePos(2, curPot4);
            updatePos(3, curPot3);
            updatePos(4, curPot2);
        }else if(changeID==5){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(5),Data.get(0));
            dx=Data.get(5).getX()-Data.get(0).getX();
            dy=Data.get(5).getY()-Data.get(0).getY();
            curPot2=new MapPos(Data.get(0).getX()+dx*mtemp,Data.get(0).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(4).getX()-Data.get(5).getX()),curPot2.getY()+(Data.get(4).getY()-Data.get(5).getY()));
            MapPos curPot4=new MapPos(curPot3.getX()+(Data.get(3).getX()-Data.get(4).getX()),curPot3.getY()+(Data.get(3).getY()-Data.get(4).getY()));
            MapPos curPot5=new MapPos(curPot4.getX()+(Data.get(2).getX()-Data.get(3).getX()),curPot4.getY()+(Data.get(2).getY()-Data.get(3).getY()));
            updatePos(2, curPot5);
            updatePos(3, curPot4);
            updatePos(4, curPot3);
            updatePos(5, curPot2);
        }
    }

    //按指定边长调整凸字形的边
    private void setConvexLine(List<MapPos> Data, float length, int changeID){
        // For the eight-vertex convex shape, edge 1 is ignored. For the longer chains (edges 5 and
        // 7), every vertex between the fixed anchor and the resized end moves by the same offset.
        double mtemp, dx, dy;
        MapPos curPot2, curPot3, curPot4, curPot5;
        if(changeID==0){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(0),Data.get(1));
            dx=Data.get(1).getX()-Data.get(0).getX();
            dy=Data.get(1).getY()-Data.get(0).getY();
            curPot2=new MapPos(Data.get(0).getX()+dx*mtemp,Data.get(0).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(2).getX()-Data.get(1).getX()),curPot2.getY()+(Data.get(2).getY()-Data.get(1).getY()));
            updatePos(1, curPot2);
            updatePos(2, curPot3);
        }else if(changeID==1){
            return;
        }else if(changeID==2){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(2),Data.get(3));
            dx=Data.get(2).getX()-Data.get(3).getX();
            dy=Data.get(2).getY()-Data.get(3).getY();
            curPot2=new MapPos(Data.get(3).getX()+dx*mtemp,Data.get(3).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(1).getX()-Data.get(2).getX()),curPot2.getY()+(Data.get(1).getY()-Data.get(2).getY()));
            updatePos(1, curPot3);
            updatePos(2, curPot2);
        }else if(changeID==3){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(4),Data.get(3));
            dx=Data.get(3).getX()-Data.get(4).getX();
            dy=Data.get(3).getY()-Data.get(4).getY();
            curPot2=new MapPos(Data.get(4).getX()+dx*mtemp,Data.get(4).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(2).getX()-Data.get(3).getX()),curPot2.getY()+(Data.get(2).getY()-Data.get(3).getY()));
            updatePos(2, curPot3);
            updatePos(3, curPot2);
        }else if(changeID==4){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(5),Data.get(4));
            dx=Data.get(5).getX()-Data.get(4).getX();
            dy=Data.get(5).getY()-Data.get(4).getY();
            curPot2=new MapPos(Data.get(4).getX()+dx*mtemp,Data.get(4).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(6).getX()-Data.get(5).getX()),curPot2.getY()+(Data.get(6).getY()-Data.get(5).getY()));
            updatePos(5, curPot2);
            updatePos(6, curPot3);
        }else if(changeID==5){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(6),Data.get(5));
            dx=Data.get(5).getX()-Data.get(6).getX();
            dy=Data.get(5).getY()-Data.get(6).getY();
            curPot2=new MapPos(Data.get(6).getX()+dx*mtemp,Data.get(6).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(4).getX()-Data.get(5).getX()),curPot2.getY()+(Data.get(4).getY()-Data.get(5).getY()));

            curPot4=new MapPos(curPot2.getX()+(Data.get(3).getX()-Data.get(5).getX()),curPot2.getY()+(Data.get(3).getY()-Data.get(5).getY()));
            curPot5=new MapPos(curPot2.getX()+(Data.get(2).getX()-Data.get(5).getX()),curPot2.getY()+(Data.get(2).getY()-Data.get(5).getY()));

            updatePos(2, curPot5);
            updatePos(3, curPot4);
            updatePos(4, curPot3);
            updatePos(5, curPot2);
        }else if(changeID==6){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(6),Data.get(7));
            dx=Data.get(6).getX()-Data.get(7).getX();
            dy=Data.get(6).getY()-Data.get(7).getY();
            curPot2=new MapPos(Data.get(7).getX()+dx*mtemp,Data.get(7).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(5).getX()-Data.get(6).getX()),curPot2.getY()+(Data.get(5).getY()-Data.get(6).getY()));
            updatePos(5, curPot3);
            updatePos(6, curPot2);
        }else if(changeID==7){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(7),Data.get(0));
            dx=Data.get(7).getX()-Data.get(0).getX();
            dy=Data.get(7).getY()-Data.get(0).getY();
            curPot2=new MapPos(Data.get(0).getX()+dx*mtemp,Data.get(0).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(6).getX()-Data.get(7).getX()),curPot2.getY()+(Data.get(6).getY()-Data.get(7).getY()));

            curPot4=new MapPos(curPot2.getX()+(Data.get(5).getX()-Data.get(7).getX()),curPot2.getY()+(Data.get(5).getY()-Data.get(7).getY()));
            curPot5=new MapPos(curPot2.getX()+(Data.get(4).getX()-Data.get(7).getX()),curPot2.getY()+(Data.get(4).getY()-Data.get(7).getY()));
            MapPos curPot6=new MapPos(curPot2.getX()+(Data.get(3).getX()-Data.get(7).getX()),curPot2.getY()+(Data.get(3).getY()-Data.get(7).getY()));
            MapPos curPot7=new MapPos(curPot2.getX()+(Data.get(2).getX()-Data.get(7).getX()),curPot2.getY()+(Data.get(2).getY()-Data.get(7).getY()));
            updatePos(2, curPot7);
            updatePos(3, curPot6);
            updatePos(4, curPot5);
            updatePos(5, curPot4);
            updatePos(6, curPot3);
            updatePos(7, curPot2);
        }
    }

    //按指定边长调整溢出形的边
    private void setSpillLine( List<MapPos> Data, float length,int changeID){
        // For the eight-vertex U shape, edge 1 is ignored. Edges 4 and 6 also move the notch's
        // inner vertices 1 and 2 by the outer vertex's shift. Edge 2 is measured from vertex 0 and
        // refused unless it comes out longer than the edge from vertex 4 to 5.
        double mtemp, dx, dy;
        MapPos curPot2, curPot3, curPot4, curPot5;
        if(changeID==0){
            mtemp=length/ Spatialcalculate.toMetersMapPos(Data.get(0),Data.get(1));
            dx=Data.get(1).getX()-Data.get(0).getX();
            dy=Data.get(1).getY()-Data.get(0).getY();
            curPot2=new MapPos(Data.get(0).getX()+dx*mtemp,Data.get(0).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(2).getX()-Data.get(1).getX()),curPot2.getY()+(Data.get(2).getY()-Data.get(1).getY()));
            updatePos(1 , curPot2);
            updatePos(2 , curPot3);
        }else if(changeID==1){
            return;
        }else if(changeID==2){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(2),Data.get(3));
            dx=Data.get(2).getX()-Data.get(3).getX();
            dy=Data.get(2).getY()-Data.get(3).getY();
            curPot2=new MapPos(Data.get(0).getX()+dx*mtemp,Data.get(0).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(2).getX()-Data.get(1).getX()),curPot2.getY()+(Data.get(2).getY()-Data.get(1).getY()));
            double outEdge = Spatialcalculate.toMetersMapPos(Data.get(4),Data.get(5));

            if (Spatialcalculate.toMetersMapPos(curPot2,Data.get(0)) <= outEdge) {
                ToastUtil.showMsg(mContext,"外边长不能小于内边长");
                return;
            }
            updatePos(1 , curPot2);
            updatePos(2 , curPot3);
        }else if(changeID==3){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(4),Data.get(3));
            dx=Data.get(3).getX()-Data.get(4).getX();
            dy=Data.get(3).getY()-Data.get(4).getY();
            curPot2=new MapPos(Data.get(4).getX()+dx*mtemp,Data.get(4).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(2).getX()-Data.get(3).getX()),curPot2.getY()+(Data.get(2).getY()-Data.get(3).getY()));
            updatePos(2 , curPot3);
            updatePos(3 , curPot2);
        }else if(changeID==4){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(5),Data.get(4));
            dx=Data.get(5).getX()-Data.get(4).getX();
            dy=Data.get(5).getY()-Data.get(4).getY();
            curPot2=new MapPos(Data.get(4).getX()+dx*mtemp,Data.get(4).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(6).getX()-Data.get(5).getX()),curPot2.getY()+(Data.get(6).getY()-Data.get(5).getY()));
            MapPos in1 =new MapPos(Data.get(1).getX()+(curPot2.getX()-Data.get(5).getX()),Data.get(1).getY()+(curPot2.getY()-Data.get(5).getY()));
            MapPos in2 =new MapPos(Data.get(2).getX()+(curPot2.getX()-Data.get(5).getX()),Data.get(2).getY()+(curPot2.getY()-Data.get(5).getY()));
            updatePos(1, in1);
            updatePos(2, in2);
            updatePos(5, curPot2);
            updatePos(6, curPot3);
        }else if(changeID==5){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(6),Data.get(5));
            dx=Data.get(5).getX()-Data.get(6).getX();
            dy=Data.get(5).getY()-Data.get(6).getY();
            curPot2=new MapPos(Data.get(6).getX()+dx*mtemp,Data.get(6).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(4).getX()-Data.get(5).getX()),curPot2.getY()+(Data.get(4).getY()-Data.get(5).getY()));

            curPot4=new MapPos(curPot2.getX()+(Data.get(3).getX()-Data.get(5).getX()),curPot2.getY()+(Data.get(3).getY()-Data.get(5).getY()));
            curPot5=new MapPos(curPot2.getX()+(Data.get(2).getX()-Data.get(5).getX()),curPot2.getY()+(Data.get(2).getY()-Data.get(5).getY()));

            updatePos(2, curPot5);
            updatePos(3, curPot4);
            updatePos(4, curPot3);
            updatePos(5, curPot2);
        }else if(changeID==6){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(7),Data.get(6));
            dx=Data.get(6).getX()-Data.get(7).getX();
            dy=Data.get(6).getY()-Data.get(7).getY();
            curPot2=new MapPos(Data.get(7).getX()+dx*mtemp,Data.get(7).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(5).getX()-Data.get(6).getX()),curPot2.getY()+(Data.get(5).getY()-Data.get(6).getY()));
            MapPos in1 =new MapPos(Data.get(1).getX()+(curPot3.getX()-Data.get(5).getX()),Data.get(1).getY()+(curPot3.getY()-Data.get(5).getY()));
            MapPos in2 =new MapPos(Data.get(2).getX()+(curPot3.getX()-Data.get(5).getX()),Data.get(2).getY()+(curPot3.getY()-Data.get(5).getY()));
            updatePos(1, in1);
            updatePos(2, in2);
            updatePos(5, curPot3);
            updatePos(6, curPot2);
        }else if(changeID==7){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(7),Data.get(0));
            dx=Data.get(7).getX()-Data.get(0).getX();
            dy=Data.get(7).getY()-Data.get(0).getY();
            curPot2=new MapPos(Data.get(0).getX()+dx*mtemp,Data.get(0).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(6).getX()-Data.get(7).getX()),curPot2.getY()+(Data.get(6).getY()-Data.get(7).getY()));

            curPot4=new MapPos(curPot2.getX()+(Data.get(5).getX()-Data.get(7).getX()),curPot2.getY()+(Data.get(5).getY()-Data.get(7).getY()));
            curPot5=new MapPos(curPot2.getX()+(Data.get(4).getX()-Data.get(7).getX()),curPot2.getY()+(Data.get(4).getY()-Data.get(7).getY()));
            MapPos curPot6=new MapPos(curPot2.getX()+(Data.get(3).getX()-Data.get(7).getX()),curPot2.getY()+(Data.get(3).getY()-Data.get(7).getY()));
            MapPos curPot7=new MapPos(curPot2.getX()+(Data.get(2).getX()-Data.get(7).getX()),curPot2.getY()+(Data.get(2).getY()-Data.get(7).getY()));
            updatePos(2, curPot7);
            updatePos(3, curPot6);
            updatePos(4, curPot5);
            updatePos(5, curPot4);
            updatePos(6, curPot3);
            updatePos(7, curPot2);
        }
    }

    /**
     * The step-3 popup shows area and edge lengths from getJzdBeans. onSave stores mj and kzxx
     * (the rows as JSON) and finishes. Every dismissal, including the one inside onSave, steps
     * back and refreshes first.
     */
    private void showInfoPop() {
        List<JZDMeasuerBean> jzdMeasuerBeanList = getJzdBeans();
        if (null == infoPop) {
            infoPop = new ConfigGzlqMeasurePop(mContext, mPlotAreaLayout);
        }
        infoPop.setInfo(this.mj, jzdMeasuerBeanList);

        infoPop.showAtLocation(mPlotAreaLayout, Gravity.BOTTOM, 0, 0);
        infoPop.setPopListener(new ConfigGzlqMeasurePop.OnPopListener() {
            @Override
            public void onSave(String mj, List<JZDMeasuerBean> jzdMeasuerBeanList) {
                if (null != infoPop) {
                    infoPop.dismiss();

                }
                ConfigGzlqPlotScreenShotMgr.this.mj = mj;
                ConfigGzlqPlotScreenShotMgr.this.kzxx = JSON.toJSONString(jzdMeasuerBeanList);
                stepFinish();
            }
        });
        infoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                step--;
                refreshStepView();
            }
        });
    }

    /**
     * The layer switcher drops down 136 dp to the left of the button, and touches outside it close
     * it.
     */
    private void showPopLayer(View view) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        PopupWindow popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popWindow, contentView);
        popWindow.setTouchable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popWindow.setAnimationStyle(R.style.AnimationAlpha);
        popWindow.showAsDropDown(view, DensityUtil.dip2px(mContext, -136f), 0);
    }

    /**
     * The result is pushed to the detail screen and the screen closes. stepFinishWithoutDraw does
     * the same.
     */
    private void stepFinish() {
        String shape;
        if (isShape1) {
            shape = tuBanKeyValue.get("f_shape1");
        } else {
            shape = tuBanKeyValue.get("f_shape");
        }
        //还原底图和按钮
        mUiMgr.getConfigTaskTubanNewDetailMgr().refreshGzlqLayerDatas(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0),
                StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0),
                shape, xzqdmBuf.toString(),
                xzqmcBuf.toString(), xzqdmSysBuf.toString(), mj, kzxx);
        mUiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
        mUiMgr.getConfigTaskTubanNewDetailMgr().resetCloudIcon();
        backBtnClick();

    }

    /**
     * This does the same as stepFinish. It is reached when hasZs allows leaving without a drawing.
     */
    private void stepFinishWithoutDraw() {
        String shape;
        if (isShape1) {
            shape = tuBanKeyValue.get("f_shape1");
        } else {
            shape = tuBanKeyValue.get("f_shape");
        }
        //还原底图和按钮
        mUiMgr.getConfigTaskTubanNewDetailMgr().refreshGzlqLayerDatas(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0),
                StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0),
                shape, xzqdmBuf.toString(),
                xzqmcBuf.toString(), xzqdmSysBuf.toString(), mj, kzxx);
        mUiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
        mUiMgr.getConfigTaskTubanNewDetailMgr().resetCloudIcon();
        backBtnClick();

    }

    /**
     * The vertex order is reversed and isAngleClockWise flips, then vertex labels are rebuilt and
     * the element lists reordered so indices match. Example: A,B,C,D with lines AB,BC,CD,DA
     * becomes D,C,B,A with lines CD,BC,AB,DA, whose reversed coordinates read DC,CB,BA,AD. Angle
     * labels keep their text; saved polygons are untouched.
     */
    private void turnDirection() {
        isAngleClockWise = !isAngleClockWise;
        CollectionUtil.reverse(m_pointList);
        CollectionUtil.reverse(m_points);
        if (null != m_points && m_points.size() > 1) {
            m_points.get(0).setStyle(pointStyle);
            m_points.get(m_points.size() - 1).setStyle(lastPointStyle);
        }
        //所有顶点序号重新绘制
        for (Text text : m_tps_point) {
            m_vdsLine.remove(text);
        }
        m_tps_point.clear();
        for (int i = 0; i < m_pointList.size(); i++) {
            Text text = getTextPoint(m_pointList.get(i), i + 1);
            m_tps_point.add(text);
            m_vdsLine.add(text);
        }
        //直线重置索引和方向(翻转第一条)
        if (CollectionUtil.isNotEmpty(m_lines) && m_lines.size() > 1) {
            List<Line> newList = new ArrayList<>();
            for (int i = m_lines.size() -2; i >= 0; i--) {//逆序
                Line line = m_lines.get(i);
                newList.add(line);
            }
            newList.add(m_lines.get(m_lines.size() -1));
            m_lines.clear();
            m_lines.addAll(newList);
        }

        if (CollectionUtil.isNotEmpty(m_lines)) {
            for (int i = 0; i < m_lines.size(); i++) {
                Line line = m_lines.get(i);
                MapPosVector posVector = line.getPoses();
                for (int j = 0; j < posVector.size(); j++) {
                    Log.i("haha",  "turnDirection: old " + posVector.get(j).toString());
                }
                if (posVector.size() > 1) {
                    MapPosVector newPos = new MapPosVector();
                    for (int j = (int) (posVector.size() - 1); j >= 0; j--) {//逆序
                       newPos.add(posVector.get(j));
                    }
                    line.setPoses(newPos);
                }

                posVector = line.getPoses();
                for (int j = 0; j < posVector.size(); j++) {
                    Log.i("haha",  "turnDirection: new " + posVector.get(j).toString());
                }

                line.setMetaDataElement("key_line_index", new Variant(i));
            }
        }
        //测距重置索引(翻转第一条)
        if (CollectionUtil.isNotEmpty(m_texts_dist) && m_texts_dist.size() > 1) {
            List<Text> newList = new ArrayList<>();
            for (int i = m_texts_dist.size() -2; i >= 0; i--) {//逆序
                Text t = m_texts_dist.get(i);
                newList.add(t);
            }
            newList.add(m_texts_dist.get(m_texts_dist.size() -1));
            m_texts_dist.clear();
            m_texts_dist.addAll(newList);
        }
        Log.i("haha",  "turnDirection: dist text " + m_texts_dist.size());
        if (CollectionUtil.isNotEmpty(m_texts_dist)) {
            for (int i = 0; i < m_texts_dist.size(); i++) {
                Text text = m_texts_dist.get(i);
                text.setMetaDataElement("key_dist_index", new Variant(i));
            }
        }
        //角度重置索引(翻转第一条)
        if (CollectionUtil.isNotEmpty(m_texts_angle) && m_texts_angle.size() > 1) {
            List<Text> newList = new ArrayList<>();
            for (int i = m_texts_angle.size() -3; i >= 0; i--) {//逆序
                Text t = m_texts_angle.get(i);
                newList.add(t);
            }
            newList.add(m_texts_angle.get(m_texts_angle.size() -1));
            newList.add(m_texts_angle.get(m_texts_angle.size() -2));
            m_texts_angle.clear();
            m_texts_angle.addAll(newList);
        }
        Log.i("haha",  "turnDirection: angle text " + m_texts_angle.size());
        if (CollectionUtil.isNotEmpty(m_texts_angle)) {
            for (int i = 0; i < m_texts_angle.size(); i++) {
                Text text = m_texts_angle.get(i);
                text.setMetaDataElement("key_angle_index", new Variant(i));
            }
        }
    }

    /**
     * One saved polygon is redrawn from its position list. Vertex labels are passed as null
     * because savePolygon removed them.
     */
    private void updateAllPos(GWMultiPolygon mPolyon) {
        if (null == mPolyon) {
            return;
        }
        updateAllPos(mPolyon.getPosList(), mPolyon.getPoints(), null,
                mPolyon.getLines(), mPolyon.getDistTexts(), mPolyon.getAngleTexts(), mPolyon.getPolygon(),
                mPolyon.getAreaTx(), mPolyon.getDelelteMarker());
    }

    /**
     * After a whole move or rotation, every element is repositioned from list: points, labels,
     * line ends, distance labels (keeping a typed key_line_length), fill, area label, delete
     * marker and angle labels (keeping a typed key_angle_value). Line i runs from vertex i to i+1
     * modulo size, which matches clickMap's order.
     */
    private void updateAllPos(List<MapPos> list, List<Point> points, List<Text> tps_pt,
                              List<Line> lines, List<Text> dist, List<Text> angle,
                              Polygon polyon, Text tx_area, Marker mk_del) {
        for (int i = 0; i < list.size(); i++) {
            MapPos pos = PubDef.getPosOnMapFrom84(m_proj, list.get(i));//转到地图坐标系坐标
            points.get(i).setPos(pos);   //设置图标在底图(内)的坐标
            if (tps_pt != null) {
                tps_pt.get(i).setPos(PubDef.getPosOnMapFrom84(m_proj, list.get(i)));
                tps_pt.get(i).setStyle(getTextPointStyle(list.get(i)));
            }
        }

        if (list.size() >= 2) {
            Line line = null;
            MapPosVector nodes = null;
            double value = 0.0d;
            for (int i = 0; i < lines.size(); i++) {
                line = lines.get(i);
                value = line.getMetaDataElement("key_line_length").getDouble();
                nodes = line.getPoses();
                nodes.set(0, PubDef.getPosOnMapFrom84(m_proj, list.get(i)));
                nodes.set(1, PubDef.getPosOnMapFrom84(m_proj, list.get((i + 1) % list.size())));
                lines.get(i).setPoses(nodes);

                if (dist != null) {
                    MapPos posMiddle = getDistTextPos84(PubDef.getPos84FromPosOnMap(m_proj, nodes.get(0)),
                            PubDef.getPos84FromPosOnMap(m_proj, nodes.get(1)));
                    dist.get(i).setPos(PubDef.getPosOnMapFrom84(m_proj, posMiddle));
                    if (value > 0) {
                        dist.get(i).setText(getDistTextStr(
                                PubDef.getPos84FromPosOnMap(m_proj, nodes.get(0)),
                                PubDef.getPos84FromPosOnMap(m_proj, nodes.get(1)),
                                (float) value));
                    } else {
                        dist.get(i).setText(getDistTextStr(
                                PubDef.getPos84FromPosOnMap(m_proj, nodes.get(0)),
                                PubDef.getPos84FromPosOnMap(m_proj, nodes.get(1))
                        ));
                    }
                    dist.get(i).setStyle(getDistTextStyle(
                            PubDef.getPos84FromPosOnMap(m_proj, nodes.get(0)),
                            PubDef.getPos84FromPosOnMap(m_proj, nodes.get(1))
                    ));

                }
            }
        }

        if (list.size() >= 3) {
            double value;
            if (polyon != null) {
                MapPosVector nodes = new MapPosVector();
                for (MapPos pos : list) {
                    nodes.add(PubDef.getPosOnMapFrom84(m_proj, pos));//转到(地图内)对应的坐标系坐标
                }
                polyon.setPoses(nodes);
            }


            if (tx_area != null) {
                tx_area.setPos(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos(list)));
                tx_area.setText(getAreaTextStr(list));

            }

            if (mk_del != null) {
                mk_del.setPos(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos(list)));
            }

            if (angle != null) {
                MapPos pos1;
                MapPos pos2;
                MapPos pos3;
                for (int i = 0; i < angle.size(); i++) {
                    value = angle.get(i).getMetaDataElement("key_angle_value").getDouble();
                    pos1 = list.get(i);
                    pos2 = list.get((i + 1) % list.size());
                    pos3 = list.get((i + 2) % list.size());
                    EPSG4326 projection = new EPSG4326();

                    MapPos posDst = getAngleTextPos84(projection,
                            pos2, pos1, pos3, isAngleClockWise);

                    angle.get(i).setPos(PubDef.getPosOnMapFrom84(m_proj, posDst));

                    //计算角大小
                    double angleV = com.garralin.cloudquery_leader.app.Spatialcalculate.getAngleInDegree(projection, pos2, pos1, pos3);

                    NumberFormat nf = new DecimalFormat("##0.00");//可以设置精确几位小数
                    String sangle = nf.format(angleV);
                    sangle += (char) 0x00B0;
                    if (value > 0) {
                        sangle = nf.format(value) + (char) 0x00B0;   // 符号°
                    }
                    angle.get(i).setText(sangle);

                    double angleOri = com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(projection,
                            pos2, pos1);
                    double textAngle = isAngleClockWise ? angleOri + angleV / 2 : angleOri - angleV / 2 + 360;
                    textAngle %= 360;
                    if ((textAngle > 345 || textAngle <= 15)) {
                        angleTextStyleBuilder.setAnchorPointX(0);
                        angleTextStyleBuilder.setAnchorPointY(-1);
                    } else if ((textAngle <= 75)) {
                        angleTextStyleBuilder.setAnchorPointX(-1);
                        angleTextStyleBuilder.setAnchorPointY(-1);

                    } else if ((textAngle <= 105)) {
                        angleTextStyleBuilder.setAnchorPointX(-1);
                        angleTextStyleBuilder.setAnchorPointY(0);
                    } else if ((textAngle <= 165)) {
                        angleTextStyleBuilder.setAnchorPointX(-1);
                        angleTextStyleBuilder.setAnchorPointY(1);
                    } else if ((textAngle <= 195)) {
                        angleTextStyleBuilder.setAnchorPointX(0);
                        angleTextStyleBuilder.setAnchorPointY(1);
                    } else if ((textAngle <= 255)) {
                        angleTextStyleBuilder.setAnchorPointX(1);
                        angleTextStyleBuilder.setAnchorPointY(1);
                    } else if ((textAngle <= 285)) {
                        angleTextStyleBuilder.setAnchorPointX(1);
                        angleTextStyleBuilder.setAnchorPointY(0);
                    } else {
                        angleTextStyleBuilder.setAnchorPointX(1);
                        angleTextStyleBuilder.setAnchorPointY(-1);
                    }
                    angle.get(i).setStyle(angleTextStyleBuilder.buildStyle());


                }
            }
        }
    }

    /**
     * Angle label current, at vertex current+1, is replaced with a freshly measured one that
     * copies its index and polygon id. A typed angle value is not carried over.
     */
    private void updateAngle(int current, List<MapPos> allPos, List<Text> tx_angle) {
        if (allPos != null && tx_angle != null
                && allPos.size() > current && tx_angle.size() > current) {
            MapPos pos1 = null;
            MapPos pos2 = null;
            MapPos pos3 = null;

            pos2 = allPos.get(current);
            pos1 = allPos.get((current + 1) % allPos.size());
            pos3 = allPos.get((current + 2) % allPos.size());

            EPSG4326 projection = new EPSG4326();
            Text newTxAngle = getAngleText(projection, pos1, pos2, pos3, current);
            newTxAngle.setMetaDataElement("key_angle_index",
                    tx_angle.get(current).getMetaDataElement("key_angle_index"));
            newTxAngle.setMetaDataElement("key_polygon_id",
                    tx_angle.get(current).getMetaDataElement("key_polygon_id"));
            m_vdsLine.remove(tx_angle.get(current));
            tx_angle.set(current, newTxAngle);
            m_vdsLine.add(tx_angle.get(current));
        }
    }

    /**
     *  更新当前所有的坐标
      */
    private void updateCurrentAllPos() {
        // Vertex labels are included for the current drawing, which has no delete marker.
        updateAllPos(m_pointList, m_points,
                m_tps_point,
                m_lines, m_texts_dist, m_texts_angle, m_polygon, m_text_area, null);
    }

    private void updateLineAndDist(int current, boolean flag,
                                   List<MapPos> allPos, List<Line> lines, List<Text> texts
    ) {
        // flag true moves the start of line current to vertex current, and false moves its end to
        // vertex current+1. The label is recentred and measured again, so a typed length no longer
        // shows.
        if (allPos != null && lines != null
                && lines.size() > current) {
            Line line = null;
            MapPosVector nodes = null;

            line = lines.get(current);
            nodes = line.getPoses();
            if (flag) {
                if (iv_adjust_len.isSelected()) {
                    MapPos oldPos = nodes.get(0);
                    MapPos oldPos2 = nodes.get(1);
                    GeoPoint oldPoint = PubDef.getGeoPointFromPosOnMap(m_proj, oldPos);
                    GeoPoint oldPoint2 = PubDef.getGeoPointFromPosOnMap(m_proj, oldPos2);
                    float oldValue = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(oldPoint, oldPoint2);

                    MapPos pos1 = PubDef.getPosOnMapFrom84(m_proj, allPos.get(current));
                    GeoPoint point1 = PubDef.getGeoPointFromPosOnMap(m_proj, pos1);
                    float newValue = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(point1,
                            oldPoint2);


                    Log.i("haha", "updateLineAndDist: " + oldValue + ", " + newValue + ", " + (newValue - oldValue));
                }

                nodes.set(0,
                        PubDef.getPosOnMapFrom84(m_proj, allPos.get(current)));//转换地图坐标系
            } else {
                nodes.set(1,
                        PubDef.getPosOnMapFrom84(m_proj, allPos.get((current + 1) % allPos.size())));
            }
            lines.get(current).setPoses(nodes);

            if (texts != null && texts.size() > current) {
                MapPos middle = getDistTextPos84(
                        PubDef.getPos84FromPosOnMap(m_proj, nodes.get(0)),
                        PubDef.getPos84FromPosOnMap(m_proj, nodes.get(1)));

                Text text = texts.get(current);
                text.setPos(PubDef.getPosOnMapFrom84(m_proj, middle));

                text.setText(getDistTextStr(
                        PubDef.getPos84FromPosOnMap(m_proj, nodes.get(0)),
                        PubDef.getPos84FromPosOnMap(m_proj, nodes.get(1))
                ));
            }
        }

    }

    private void updatePos(int current, MapPos pos) {
        updatePos(current, pos, false);
    }

    private void updatePos(int index, MapPos inputPos, boolean with_input_pos) {
        //保留长度
        MapPos newPos = new MapPos(
                StringUtil.getDouble(String.format(Locale.US, "%.7f", inputPos.getX()), inputPos.getX()),
                StringUtil.getDouble(String.format(Locale.US, "%.7f", inputPos.getY()), inputPos.getY()));

        // This is the central vertex edit. It rounds to 7 decimals like clickMap, picks the saved
        // polygon or the current lists from POINTIN, and validates a copy with the vertex
        // replaced. Only then does it change anything, so a rejection leaves everything as it was
        // and sets isCover or isIllegal.
        isCover = false;
        isIllegal = false;
        List<MapPos> pointList = null;
        List<Point> points = null;
        List<Text> tps_point = null;
        List<Line> lines = null;
        List<Text> texts_dist = null;
        List<Text> texts_angle = null;
        Polygon polygon = null;
        Text text_area = null;
        Billboard delelteMarker = null;
        if (POINTIN == POINT_IN_POLYGONS) {
            GWMultiPolygon multiPolygon = polygons.get(polygonKey);
            pointList = multiPolygon.getPosList();
            points = multiPolygon.getPoints();
            lines = multiPolygon.getLines();
            texts_dist = multiPolygon.getDistTexts();
            texts_angle = multiPolygon.getAngleTexts();
            polygon = multiPolygon.getPolygon();
            text_area = multiPolygon.getAreaTx();
            delelteMarker = multiPolygon.getDelelteMarker();
        } else {
            pointList = m_pointList;
            points = m_points;
            tps_point = m_tps_point;
            lines = m_lines;
            texts_dist = m_texts_dist;
            texts_angle = m_texts_angle;
            polygon = m_polygon;
            text_area = m_text_area;
        }
        List<MapPos> newPointList = new ArrayList<>();
        for (int i = 0; i < pointList.size(); i++) {
            if (i == index) {
                newPointList.add(newPos);
            } else {
                newPointList.add(pointList.get(i));
            }
        }
        // For the current drawing or a long-press drag, only overlap with saved polygons is
        // checked.
        if (POINTIN == POINT_IN_POINTLIST || POINTIN == DEFAULT) {
            if (polygons != null && polygons.size() > 0) {
                Iterator<Map.Entry<String, GWMultiPolygon>> iterator = polygons.entrySet().iterator();
                while (iterator.hasNext()) {
                    GWMultiPolygon multiPolygon = iterator.next().getValue();
                    if (!isUpdatePosLegal(index, newPos, multiPolygon, newPointList)) {
                        isCover = true;
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsg(mContext, "绘制的多边形相交");
                            }
                        });
                        return;
                    }
                }
            }
        } else if (POINTIN == POINT_IN_POLYGONS && polygons != null) {
            // A saved polygon is checked against the other saved polygons, then against the
            // current drawing, then for vertex order.
            if (polygons.size() > 1) {
                for (Map.Entry<String, GWMultiPolygon> entry : polygons.entrySet()) {
                    GWMultiPolygon multiPolygon = entry.getValue();
                    if (!multiPolygon.equals(polygons.get(polygonKey))) {
                        if (!isUpdatePosLegal(index, newPos, multiPolygon, pointList)) {
                            isCover = true;
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                }
                            });
                            return;
                        }
                    }
                }
            }

            isCover = !GeoCheckUtil.isLegal(m_pointList, newPointList);
            if (isCover) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "绘制的多边形相交");
                    }
                });
                return;
            }
            //判断是否合法
            isIllegal = !WyjzUtil.checkPolygonLegal(newPointList);
            if (isIllegal) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    }
                });
                isIllegal = true;
                return;
            }
        }
        // update point
        pointList.set(index, newPos);
        MapPos newMapPos = PubDef.getPosOnMapFrom84(m_proj, newPos);
        points.get(index).setPos(newMapPos);

        if (CollectionUtil.isNotEmpty(tps_point)) {
            tps_point.get(index).setPos(newMapPos);
            tps_point.get(index).setStyle(getTextPointStyle(newPos));
        }
        if (pointList.size() >= 2) {
            if (pointList.size() == 2) {
                updateLineAndDist(0, index == 0, pointList, lines, texts_dist);
            } else {
                // update line & dist of index
                updateLineAndDist(index, true, pointList, lines, texts_dist);
                // update line & dist of (index - 1)
                updateLineAndDist(((index - 1 + pointList.size()) % pointList.size()), false, pointList, lines, texts_dist);
            }
        }

        if (pointList.size() >= 3) {
            /************面积***************/
            MapPosVector mapPosVector = new MapPosVector();
            for (MapPos pos : pointList) {
                mapPosVector.add(PubDef.getPosOnMapFrom84(m_proj, pos));
            }
            polygon.setPoses(mapPosVector);
            text_area.setPos(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos(pointList)));
            text_area.setText(getAreaTextStr(pointList));
            if (delelteMarker != null) {
                delelteMarker.setPos(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos(pointList)));
            }

            // Three angle labels depend on the vertex: those at vertices index-1, index and
            // index+1, stored at label indices index-2, index-1 and index, modulo size.
            if (CollectionUtil.isNotEmpty(texts_angle)) {
                // update angle of (index -2)
                updateAngle((index - 2 + pointList.size()) % pointList.size(), pointList, texts_angle);
                // update angle of (index -1)
                updateAngle((index - 1 + pointList.size()) % pointList.size(), pointList, texts_angle);
                // update angle of index
                updateAngle(index, pointList, texts_angle);
            }
        }
        mMapView.invalidate();

        // with_input_pos is set only by the long-press draw release, so the user can type the new
        // last edge.
        if (with_input_pos) {
            inputToAdjustLastPos();
        }
    }

    /**
     * The view fits the points while leaving the status bar and 90 dp at the bottom uncovered,
     * without animation.
     */
    private void zoomToBound(List<MapPos> points84) {
        ArrayList<GeoPoint> pointList = new ArrayList<>();
        for (int i = 0; i < points84.size(); i++) {
            pointList.add(PubDef.MapPos84ToGeoPoint(points84.get(i)));
        }
        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, pointList);
        ScreenBounds screenBounds = new ScreenBounds(new ScreenPos(0,
                DensityUtil.getStatusBarHeight(mContext)), new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext)- DensityUtil.dip2px(mContext, 90)));
        mMapView.moveToFitBounds(mapBounds, screenBounds, false, 0);
    }

    /**
     * The UI is built on the first show and reused on later shows.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
            if (mPlotAreaLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mPlotAreaLayout, params);
        } else {
            mPlotAreaLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Layers and state are torn down before leaving. When the detail screen is underneath, it
     * zooms back to the shape.
     */
    @Override
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, false,
                false, false, false);
        super.backBtnClick();

        //SHAPE  更改定位范围到图斑边界
        if (mUiMgr.getUIMgrList().size() != 0 &&
                mUiMgr.getUIMgrList().get(mUiMgr.getUIMgrList().size() - 1) instanceof ConfigTaskTubanNewDetailMgr) {
            mUiMgr.getConfigTaskTubanNewDetailMgr().focusAndZoomToShapeWithoutMedia();
        }
    }

    /**
     * The view and all four layers are removed, the lists are dropped, and the map touch listener
     * is replaced by one that never consumes. The lists are null afterwards, so setData must run
     * again before drawing.
     */
    @Override
    public void destroyLayout() {
        if (mPlotAreaLayout != null) {
            mUiContainer.removeView(mPlotAreaLayout);
            mPlotAreaLayout = null;
        }

        if (mNewPolygonOverlay != null) {
            mNewPolygonOverlay.setClickable(false);
            mNewPolygonOverlay = null;
        }
        m_pointList = null;
        m_points = null;
        m_lines = null;
        m_texts_dist = null;
        m_tps_point = null;
        m_texts_angle = null;
        m_polygon = null;
        m_text_area = null;
        centerMarker = null;
        centerPos = null;
        iv_adjust_point.setSelected(false);
        selectPosIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        POINTIN = DEFAULT;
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
        if (polygons != null) {
            polygons.clear();
        }

        ((MainActivity) mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        infoPop = null;
    }

    /**
     * The screen is hidden without being destroyed. The layers come off the map but keep their
     * content, and focus and zoom are saved for showLayoutFromStack.
     */
    @Override
    public void hiddenLayout() {
        if (mPlotAreaLayout != null) {
            mPlotAreaLayout.setVisibility(View.GONE);
        }

        iv_adjust_point.setSelected(false);
        selectPosIndex = -1;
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

        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        return mPlotAreaLayout != null && mPlotAreaLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * This is the entry point. It loads the record, copies its key fields into tuBanKeyValue,
     * opens the record's database by the first field's table name, rebuilds styles and layers, and
     * starts at step 1 centred on the user. The views must already exist, because the toolbar is
     * configured here.
     */
    public void setData(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, boolean isShape1, int area, int needStep, boolean hasZs) {
        this.isShape1 = isShape1;
        this.taskInfo = taskInfo;
        this.configTaskTuban = configTaskTuban;
        this.areaUnit = area;
        this.needStep = needStep;
        this.hasZs = hasZs;
        //新建图斑数据库管理
        String path = SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskTuban.getTaskFields().get(0).f_tablename + ".db";
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, path,
                configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());
        //tuBanKeyValue
        tuBanKeyValue.clear();
        // Only these fields are copied. f_status, f_lon and f_lat are joined with an empty string,
        // so a null value becomes the text null.
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", taskField.getValue() + "");
            } else if (taskField.f_fieldname.equals("f_lon")) {
                tuBanKeyValue.put("f_lon", taskField.getValue() + "");
            } else if (taskField.f_fieldname.equals("f_lat")) {
                tuBanKeyValue.put("f_lat", taskField.getValue() + "");
            } else if (taskField.f_fieldname.equals("f_kzxx")) {
                tuBanKeyValue.put("f_kzxx", String.valueOf(taskField.getValue()));
            }
        }

        //隐藏范围编辑相关工具
        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);
        ToolView.setVisibility(View.GONE);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);

        iv_map_pan.setSelected(canPanMap);

        //2.初始化参数
        initPlotConfig();
        //3.初始化几何对象的样式
        initGeometryStyle();
        //4.初始化点、线、面的图层
        initLayer();

        selectPosIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        isGoneTipView = false;
        isGoneTipView2 = false;
        isAngleClockWise = true;//默认单轮顺时针
        locate();

        step = 1;
        refreshStepView();
    }

    /**
     * This warns that the outline is more than 1 km from the photo point. Each button calls the
     * listener and closes the dialog only when a listener was given.
     */
    public AlertDialog showDialog(final onCheckListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(R.layout.plot_area_tip_dialog_layout)
                .create();
        dialog.show();

        TextView content_tv = (TextView) dialog.findViewById(R.id.content_tv);
        TextView ok_tv = (TextView) dialog.findViewById(R.id.ok_tv);
        TextView reset_write_tv = (TextView) dialog.findViewById(R.id.reset_write_tv);

        content_tv.setText("您勾绘的范围距拍照点已超过"+1+"公里");

        ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOk();
                    dialog.dismiss();
                }

            }
        });

        reset_write_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onReWrite();
                    dialog.dismiss();
                }
            }
        });

        return dialog;
    }

    /**
     * The map is shown with this screen's overlay, and the scale bar is moved clear of the
     * toolbar.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, true,
                false, false, false);
        ((MainActivity) mContext).hideLocAreaBtn();
        ((MainActivity) mContext).hideSobotBtn();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px
                (mContext, 60)));
    }

    /**
     * This is the counterpart of hiddenLayout: it adds the same layers back and restores the saved
     * focus and zoom without animation.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        //打开地图
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, true, false, false, false);

        //添加矢量图图层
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

        //设置中心点和缩放级别
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
        //隐藏定位及其他按钮
        ((MainActivity) mContext).hideLocAreaBtn();
        ((MainActivity) mContext).hideSobotBtn();

        //设置比例尺的位置
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));

    }
}
