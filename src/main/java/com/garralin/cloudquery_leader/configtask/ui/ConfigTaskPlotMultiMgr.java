/*
 * Lets the user draw the geometry of one task record on the shared map as a point, a line or one
 * or more polygon rings, and saves it back to the record. Taps reach clickMap through
 * NewPolygonOverlay. clickMap grows m_pointList together with its parallel lists m_points, m_lines
 * and m_texts, and redraws the point, line and polygon sources from them. savePolygon moves a
 * finished ring into the polygons map. The finish button runs finishAndSendCloud, which hands off
 * to CheckAndSaveRunnable. The saveWkt methods then write WKT into the record's fields and either
 * submit cloud queries (sendCloudQuery1) or store the record locally (saveGalleryAndRefresh).
 * setData touches views that initUI creates, so the layout must be added before setData is called,
 * and setData must run before any drawing because it builds the styles, layers and vertex lists.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.garralin.cloudquery_leader.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.PointUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.view.MotionEvent;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.view.InputCoorFragment;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.MultiPolygon;
import garralin.tdtlibrary.util.GeoPoint;
import java.util.Set;
import android.annotation.SuppressLint;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import android.util.Log;
import com.garralin.cloudquery_leader.cloud.NewCloudMgr;
import com.garralin.mobile.core.Variant;
import java.util.Hashtable;
import java.util.UUID;
import android.view.Gravity;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.ScreenBounds;
import com.vividsolutions.jts.geom.MultiLineString;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import androidx.appcompat.app.AlertDialog;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.location.LocUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * A screen in the UIManager stack. Its showLayout, hiddenLayout, showLayoutFromStack and
 * destroyLayout overrides add or remove the four drawing layers on the shared MapView, so the
 * drawing is visible only while this screen is on top.
 */
public class ConfigTaskPlotMultiMgr extends BaseUIMgr {
    /**
     * Geometry kinds. They match mType and the task's f_spatialtype, which setData passes to
     * switchType: 1 point, 2 line, 3 polygon. The drawing code compares mType against the literals
     * 1, 2 and 3 rather than these names.
     */
    public static final int TYPE_POINT = 1;
    public static final int TYPE_LINE = 2;
    public static final int TYPE_POLYGON = 3;

    private static final int REQUEST_CLOUD_NEW = 1;

    /**
     * 1 点 2 多边形
     */
    int mType = 1;

    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;

    //地图绘制
    private ViewGroup mPlotAreaLayout;
    private TextView plotAreaTipTv;
    private ImageView plotAreaTipCloseIv;
    private TextView plotAreaTipTv2;
    private ImageView plotAreaTipCloseIv2;
    private View plotAreaTip2;
    private ImageView plotAreaBack;
    private ImageView iv_adjust;
    private ImageView iv_move_top, iv_move_bottom, iv_move_left, iv_move_right, iv_move_close;
    private View ly_view_move;
    private ImageView map_iv_locate_work_area;
    private ImageView new_plot_point_center_iv;
    private ImageView iv_switch_point;
    private ImageView iv_input_coord_group;
    private LinearLayout plotAreaOperate;
    private CardView plotAreaTip;
    ImageView plotAreaIvClear;
    private ImageView plotAreaIvRevoke, plotAreaIvLayer;
    private ImageView map_iv_auto_add_point;
    private ImageView plotAreaIvMultipolygon;
    private Button plotAreaFinishBtn;
    private MyLocationOverlay myLocationOverlay;

    /**
     * Receives the single taps that the map listener in initLayer forwards to it. Its click
     * listener is swapped between clickMap and a do-nothing listener when adjust mode is entered
     * or left. destroyLayout makes it unclickable and drops it.
     */
    private NewPolygonOverlay mNewPolygonOverlay = null; // 绘制面要素的面
    //用于显示各种点
    public LocalVectorDataSource m_vdsPoint = null;      // 点
    public LocalVectorDataSource m_vdsLine = null;       // 线
    private LocalVectorDataSource m_vdsPolygon = null;    // 面（含面积注记）
    /**
     * Layers over the data sources above. initLayer adds them to the map in the order line,
     * polygon, point, reference. hiddenLayout removes them and showLayoutFromStack adds them back
     * without recreating them.
     */
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    /**
     * Vertices of the shape being drawn, in the geographic coordinates of the current map (WGS84,
     * or GCJ-02 when mApp.is_gcj02). clickMap rounds each one to seven decimals. Entry i matches
     * entry i of m_points, and the restyle helpers depend on the two lists having the same length.
     */
    ArrayList<MapPos> m_pointList = null;
    //绘制多边形
    private ArrayList<Line> m_lines = null;     // 绘制的线
    /**
     * Edge length labels, kept in step with m_lines. For a polygon of n vertices, n of three or
     * more, both lists hold n entries. The last entry is the closing edge between the first and
     * the last vertex. A line of n vertices holds n-1 entries.
     */
    private ArrayList<Text> m_texts = null;
    /**
     * Map points drawn for m_pointList, one per vertex at the same index. The newest vertex uses
     * lastPointStyle, a selected one uses selectPointStyle, and all others use pointStyle.
     */
    private ArrayList<Point> m_points = null;   // 顶点对应的点要素
    /**
     * Fill of the current ring. It exists only from three vertices on and is rebuilt by clickMap,
     * revoke and movePoint.
     */
    private Polygon m_polygon = null;  // 绘制多边形时使用
    private Text m_text = null;     // 面积文字注记
    /**
     * Set on the worker thread of the cloud-query observables and read by mHandler. It reflects
     * only the most recent request result.
     */
    private boolean m_bResult = false;  // 云查询请求是否成功
    /**
     * Shared error buffer passed to the database, lookup and network calls, which report failures
     * into it. This class never resets it, so a toast built from it can include text from earlier
     * calls.
     */
    StringBuffer strErr = new StringBuffer();   // 错误信息
    /**
     * The record being edited. The saveWkt methods write its shape fields, and the cloud-query
     * methods write its request id and status fields before it is stored through dataManager.
     */
    private ConfigTaskTuban configTaskTuban;
    private String XZQDM;

    /**
     * Created lazily by finishAndSendCloud or by a cloud-query method, and reused after that. Only
     * its title changes between uses.
     */
    ProgressDialog mProgressDialog;
    private Projection m_proj;
    /**
     * The three buffers are filled by addNewCloudQuery with the area code, the location name and
     * the server-side id of the latest request, then copied onto each CloudService.
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    ConfigTaskInfo taskInfo;
    /**
     * Services built for the current submission. They are replaced on each send, then iterated on
     * the worker thread and again on the main thread once the results arrive.
     */
    private List<CloudService> cloudServices;

	// 相交检测
	private boolean isCover = false;
    /**
     * Main-thread handler. A message with what == 1 carries a requested CloudService in obj and
     * reports the result held in m_bResult. The same handler also runs the auto-add runnable and
     * the delayed toast shown after coordinate input.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is cast straight to CloudService, so any sender of what == 1 must put the
            // requested service there.
            if (msg.what == 1) { // 云查询请求完成
                mProgressDialog.dismiss();
                if (m_bResult) { // 请求云查询成功
                    // 将新增的云查询添加到本地云查询列表数据库中（状态置为0-正在查询）
                    SuccessDialog successDialog = new SuccessDialog(mContext);
                    successDialog.setCancelable(false);
                    successDialog.setCanceledOnTouchOutside(false);
                    successDialog.show();
                    // 3.5秒后关闭成功弹窗
                    Observable.timer(3500L, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    successDialog.dismiss();
                                }
                            });
                    Object obj = msg.obj;
                    CloudService cloudService = (CloudService) obj;
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    // The region name is filled only when the county lookup succeeds. The region
                    // code is always copied from strCloudAreaCode.
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                        cloudService.regionName = countyInfo.name;
                    }
                    cloudService.regionCode = strCloudAreaCode.toString();

                    // 成功就为0-正在查询
                    cloudService.state = 0;
                    // A failed insert only shows a toast. The broadcast and the screen close still
                    // follow, so the user leaves the screen either way.
                    if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                        ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + strErr);
                    }
                    // Lets receivers registered for "basic.cloud.add" refresh their cloud lists
                    // before this screen closes.
                    mContext.sendBroadcast(new Intent("basic.cloud.add"));
                    backBtnClick();
                } else {
                    mProgressDialog.dismiss();
                    ToastUtil.showMsg(mContext, "新增云查询请求失败：" + strErr, 4000L);
                }
            }
        }
    };

    private final int delayTime = 5000;
    private final int gap = 5;
    private volatile boolean isTouchMap = false;
    /**
     * Holds the subscription made by sendCloudQuery2. destroyLayout disposes it, and
     * sendCloudQuery2 makes a new one when the old one is null or disposed.
     */
    private CompositeDisposable compositeDisposable;


    private MapView mMapView;
    //记录鼠标触摸的点位置
    private MapPos selectMapPos;
    /**
     * Styles built by initGeometryStyle, which setData calls before initLayer. Every vertex, edge
     * and fill made by this class uses these shared instances.
     */
    private PolygonStyle polygonStyle;
    private LineStyle lineStyle;// 线样式
    private PointStyle pointStyle;   // 点样式
    private PointStyle lastPointStyle;   // 最后一个点的样式
    private TextStyle textStyle;
    /**
     * Camera focus and zoom saved by hiddenLayout and restored by showLayoutFromStack, so
     * returning to this screen shows the same map view.
     */
    private MapPos mCenterPos;
    private float mZoomLevel;
    //调整模式下选中的点
    private Point selectPoint;
    private PointStyle selectPointStyle;
	// 绘制多边形不合法
	private boolean isIllegal = false;
    private boolean isSuccess;

    /**
     * Remember that the user closed each tip. Leaving adjust mode then does not show a tip the
     * user already dismissed.
     */
    private boolean isGoneTipView, isGoneTipView2;

    /**
     * -1 means no vertex is selected. Otherwise it indexes the list named by POINTIN: m_pointList
     * and m_points, or the saved ring's posList and points.
     */
    private int selectIndex = -1;
    /**
     * Says where the current selection lives: POINT_IN_POINTLIST for the ring being drawn,
     * POINT_IN_POLYGONS for the saved ring keyed by polygonKey, or DEFAULT for none.
     * PolygonClickListener deletes rings only while this is DEFAULT.
     */
    private int POINTIN = ConfigTaskPlotMultiMgr.DEFAULT;

    private int areaUnit = 1;//展示面积的单位：0-->亩；1-->平方米
    /**
     * Holds nearby task records drawn by addOverlaysOnMoved. It is cleared and refilled on each
     * throttled map-move refresh and is never used for editing.
     */
    private LocalVectorDataSource m_vdsReference = null;
    private VectorLayer m_layerReference = null;
    /**
     * Created in setData for the task's table database. It serves both the visible-area query and
     * the record updates.
     */
    ConfigTaskDataManager dataManager;
    /**
     * Distinct marker values for POINTIN. Only their equality matters.
     */
    private static int POINT_IN_POLYGONS = 111;
    private static int POINT_IN_POINTLIST = 112;
    private static int DEFAULT = 113;
    /**
     * Time of the last accepted refresh, used by refreshOnMapMoved to skip calls that come less
     * than 500 ms apart.
     */
    private long lastRefreshTime;//上次更新时间
    /**
     * Set by setData. It decides whether the drawn WKT goes to f_shape1 or to f_shape, and which
     * of the two is read back for adjusting, submitting and refreshing.
     */
    private boolean isShape1;
    /**
     * Key in polygons of the saved ring whose vertex is selected. It is meaningful only while
     * POINTIN is POINT_IN_POLYGONS.
     */
    private String polygonKey;
    /**
     * The pending auto-add task posted on mHandler, or null when auto-add is off. It is used to
     * remove the callback when auto-add is switched off or the screen is destroyed.
     */
    private Runnable mRunnable;

    /**
     * Field names. addPolygon matches F_SHAPE and F_SHAPE1 by these constants, while other methods
     * use the same names as string literals.
     */
    private static final String F_ID="f_id";
    private static final String F_SHAPE="f_shape";
    private static final String F_SHAPE1="f_shape1";
    private static final String F_REQUESTID = "f_requestid";
    private static final String F_STATUS = "f_status";


    /**
     * Finished rings of a multi-part shape, keyed by a random UUID. The same key is stored as the
     * ID metadata of each ring's delete marker so that PolygonClickListener can find the ring.
     * savePolygon creates it as a Hashtable, so iteration follows hash order, not drawing order.
     */
    private Map<String, GWMultiPolygon> polygons;
    /**
     * Snapshot of f_id, f_shape, f_shape1 and f_status taken in setData. The saveWkt methods
     * update it with the new WKT. f_status is stored as text, so a null value becomes the string
     * "null".
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();

    //所选行政区的代码
    StringBuffer xzqdmBuf = new StringBuffer();
    //所选行政区的名称
    StringBuffer xzqmcBuf = new StringBuffer();
    /**
     * The three area buffers are passed unchanged to refreshLayerDatas on the detail screens. This
     * class only reads them.
     */
    StringBuffer xzqdmSysBuf=new StringBuffer();
    /**
     * Nearby records are drawn only when fewer than MAX_NUM were loaded. Because LIMIT_NUM is also
     * 200, a query that returns a full 200 rows draws nothing, while 199 rows are all drawn.
     */
    private int MAX_NUM = 200;       //图斑数量上限
    private int LIMIT_NUM = 200; // 上限
    /**
     * Last result of getTaskDataOnMoved. addOverlaysOnMoved reads it right after, in the same
     * worker run.
     */
    private List<ConfigTaskTuban> tubanList=new ArrayList<>();



    /**
     * The context must be MainActivity, because the map view and projection are taken from it once
     * here. Views, styles and layers are created later, by addLayout/initUI and by setData.
     */
    public ConfigTaskPlotMultiMgr(Context context, ViewGroup container, UIManager manager) {
        super(context, container, manager);
        MainActivity mainActivity = (MainActivity) context;
        mMapView = mainActivity.getMapView();
        m_proj = mainActivity.getProjection();
    }

    // 将图斑添加到参考图层
    private synchronized void addOverlaysOnMoved() {
        // Runs on a worker thread from refreshOnMapMoved. It is synchronized on this object, as
        // getTaskDataOnMoved is, so two refreshes cannot interleave one query with another's
        // redraw.
        if (!isVisible()) {
            return;
        }
        if (m_vdsReference == null) {
            return;
        }

        // The reference layer is emptied before the count check, so a visible area with too many
        // records ends with no reference shapes rather than stale ones.
        m_vdsReference.clear();

        // Example: 150 loaded records are all drawn, while 200 leave the layer empty. The same
        // bound is checked again inside the loop.
        if(tubanList.size()<MAX_NUM){
            try {
                if(tubanList != null&&tubanList.size()>0){
                    for(int i=0;i<tubanList.size();i++) {
                        if (tubanList.size() < MAX_NUM) {
                            addPolygon(tubanList.get(i),m_vdsReference);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while drawing is reported with a toast posted to the UI thread,
                // because this method runs on a worker, and only while the screen is still
                // visible.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isVisible()) {
                            ToastUtil.showMsgInCenterLong(mContext, "图层加载失败：" + e.getMessage());
                        }
                    }
                });
            }
        }
    }

    /**
     * Adds one record's stored geometry to the given source. Polygons and multipolygons go through
     * MapUtil; lines and points go to showLineAndPoint. A null record, empty WKT or unreadable WKT
     * adds nothing.
     */
    private void addPolygon(ConfigTaskTuban bean, LocalVectorDataSource m_vdsReference ) {
       if(bean == null){
           return;
       }

        String shape = null;
        String shape1 = null;
        String shapeG = null;

        // Stops scanning fields once all three shape fields have been seen. This relies on each
        // field name appearing only once in the record.
        int count = 0;

        List<TaskField> fields = bean.getTaskFields();
        for (TaskField f : fields) {
            if (f.f_fieldname.equals(F_SHAPE)) {
                shape = f.getValue() == null ? null : (String) f.getValue();
                count++;
            } else if (f.f_fieldname.equals(F_SHAPE1)) {
                shape1 = f.getValue() == null ? null : (String) f.getValue();
                count++;
            } else if (f.f_fieldname.equals("f_shape_g")) {
                shapeG = f.getValue() == null ? null : (String) f.getValue();
                count++;
            }
            if (count == 3) {
                break;
            }
        }

        // Priority: a non-empty f_shape1, otherwise f_shape. Just below, on a GCJ-02 map a
        // non-empty f_shape_g replaces both, because it is already in the map's system.
        String wktShape = null;
        boolean gcj = false;
        if (shape1 != null && !shape1.equals("")) {
            wktShape = shape1;
        } else {
            wktShape = shape;
        }

        // gcj records that the chosen WKT is already GCJ-02, so the conversion step below must be
        // skipped for it.
        if (mApp.is_gcj02 && !TextUtils.isEmpty(shapeG)) {
            wktShape = shapeG;
            gcj = true;
        }


        Geometry geom;
        // The checks use contains, so MULTILINESTRING and MULTIPOINT also match and take the
        // line/point path.
        if (wktShape != null && !wktShape.equals("")) {
            // Matches LINESTRING and MULTILINESTRING as well as POINT and MULTIPOINT; these are
            // drawn by showLineAndPoint and skip the polygon path.
            if (wktShape.contains("LINESTRING") || wktShape.contains("POINT")) {
                showLineAndPoint(wktShape,m_vdsReference);
                return;
            }
            // The WKT is turned into WKB and read back with WKBReader to get a JTS Geometry. A
            // parse failure skips the record without any message.
            byte[] bytePolygon = GeometryUtil.getWkbFromWkt(wktShape);
            WKBReader reader = new WKBReader();
            try {
                geom = reader.read(bytePolygon);
            } catch (Exception e) {
                return;
            }

            List<Polygon> polygons;
            // Conversion happens only when the map is GCJ-02 and the WKT was WGS84. Fill and
            // stroke colors are fixed for all reference shapes.
            if (mApp.is_gcj02 && !gcj) {
                // 地图是gcj02，图斑坐标需要转换
                polygons = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 0xFF0000, 0xFF2F86FA);
            } else {
                polygons = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xFF0000, 0xFF2F86FA);
            }

            if (polygons != null && polygons.size() > 0) {
                for (Polygon polygon : polygons) {
                    m_vdsReference.add(polygon);
                }
            }
        }
    }

    // 标记多边形删除标注Marker
    private Marker addPolygonDeleteIv(){
        // Places the delete marker at the plain average of the current ring's vertices, nudged by
        // 0.000001 divided by the vertex count in latitude. It reads m_pointList, so savePolygon
        // calls it before clearing that list.
        double tempx = 0;
        double tempy = 0;
        for (MapPos p : m_pointList) {
            tempx += p.getX();
            tempy += p.getY();
        }
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(20.0F);
        // The marker is built in map coordinates from the averaged WGS84-style position. Its ID
        // metadata is set by the caller.
        return new Marker(PubDef.getPosOnMapFrom84(m_proj, new MapPos(tempx / m_pointList.size(), (tempy + 0.000001) / m_pointList.size())), markerStyleBuilder.buildStyle());
    }

    // 面积注记：平方米保留两位小数，亩保留一位小数
    private void addTextOverlay() {
        // The label goes at the plain average of the vertices, not at the area centroid. Its text
        // is the area from Spatialcalculate.toAreaMapPos, either in square meters or divided by
        // 666.66 for mu. Example: 1333.32 square meters shows "1333.32平方米", or "2.0亩" when
        // areaUnit is 0.
        double tempx = 0;
        double tempy = 0;
        for (MapPos p : m_pointList) {
            tempx += p.getX();
            tempy += p.getY();
        }
        DecimalFormat df = new DecimalFormat("##0.0");
        DecimalFormat df2 = new DecimalFormat("##0.00");
        // The label is kept in m_text so movePoint can remove it before drawing a new one. It goes
        // to the polygon source together with the fill.
        m_text = new Text(PubDef.getPosOnMapFrom84(m_proj, new MapPos(tempx / m_pointList.size(), tempy / m_pointList.size())), textStyle, areaUnit == 1 ? df2.format(Spatialcalculate.toAreaMapPos(m_pointList)) + "平方米" : df.format(Spatialcalculate.toAreaMapPos(m_pointList) / 666.66) + "亩");
        m_vdsPolygon.add(m_text);
    }

    // 将最后一个点恢复为普通样式
    private void changeLastPointToNormal() {
        // Replaces the marker of the last vertex with a pointStyle copy. The index is taken from
        // m_points and also used on m_pointList, so the two lists must be the same length when it
        // is called. clickMap calls it before appending, so only the newest vertex keeps
        // lastPointStyle.
        if (m_points == null || m_points.size() <= 0) {
            return;
        }
        if (m_pointList == null || m_pointList.size() <= 0) {
            return;
        }

        // Removing and re-adding at the same index keeps m_points aligned with m_pointList while
        // the source swaps the old element for the new one.
        int i = m_points.size() - 1;
        Point point = m_points.get(i);
        MapPos mapPos = m_pointList.get(i);
        Point temp = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPos), pointStyle);
        m_vdsPoint.remove(point);
        m_points.remove(i);

        m_vdsPoint.add(temp);
        m_points.add(i, temp);
    }
    /**
     * Reverse of changeLastPointToNormal: gives the last vertex lastPointStyle again. It is used
     * after revoke removes the last vertex, and after clickMap rejects a new vertex whose
     * predecessor was already restyled.
     */
    private void changeNormalPointToLast() {
        // 将添加在最后面的普通点转为特殊点
        if (m_points == null || m_points.size() <= 0) {
            return;
        }
        if (m_pointList == null || m_pointList.size() <= 0) {
            return;
        }

        int i = m_points.size() - 1;
        Point point = m_points.get(i);
        MapPos mapPos = m_pointList.get(i);
        Point temp = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPos), lastPointStyle);
        m_vdsPoint.remove(point);
        m_points.remove(i);

        m_vdsPoint.add(temp);
        m_points.add(i, temp);
    }
    // 检查顶点能否构成合法多边形
    private boolean checkIsPolygon() {
       // Gate before savePolygon. The current ring needs at least three vertices and must pass
       // WyjzUtil.checkCompletePolygonLegal, a different check from the checkPolygonLegal used
       // while clicking. Each failure shows its own toast and returns false.
       if(m_pointList.size()<3) {
           ToastUtil.showMsgInCenterLong(mContext, "绘制多边形至少需要三个点");
           return false;
       }
        if (WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
            return true;
        } else {
            ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
            return false;
        }
    }   

    /**
     * Drops the current ring and every saved polygon, and empties the point, line and polygon
     * sources. The reference layer is left as it is. The adjust selection is reset, but POINTIN
     * and the adjust panel's visibility are not.
     */
    private void clear() {
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts.clear();
        m_polygon = null;
        m_text = null;
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_vdsPolygon.clear();

        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        if(polygons!=null){
            polygons.clear();
        }

    }

	/**
	 * Adds one vertex at a geographic position on the current map. Type 1 ignores taps. Type 2
	 * appends to a polyline with one length label per segment. Type 3 may reject the point,
	 * setting isCover or isIllegal, which callers read afterwards to stop a batch of coordinates.
	 * Otherwise it rebuilds the edges, fill and area label.
	 */
	private void clickMap(MapPos mapPos) {
		if (mType == 1)
			return;
		// Rounds both coordinates to seven decimals through a Locale.US format, so the decimal
		// separator is a dot whatever the device locale. Example: 116.123456789 becomes
		// 116.1234568.
		MapPos mapPos84 = new MapPos(StringUtil.getDouble(String.format(Locale.US,"%.7f", mapPos.getX()), mapPos.getX()), StringUtil.getDouble(String.format(Locale.US,"%.7f", mapPos.getY()), mapPos.getY()));
		if (mType == 2) {
			// The previous last vertex is restyled before the new one, which gets lastPointStyle,
			// is appended. This keeps exactly one highlighted end vertex.
			changeLastPointToNormal();
			m_pointList.add(mapPos84);
			Point point = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPos84), lastPointStyle);
			m_points.add(point);
			// Each new segment joins the last two vertices. A polyline has no closing edge, so n
			// vertices give n-1 lines and labels.
			if (m_pointList.size() >= 2) {
				MapPos mapPos1 = m_pointList.get(m_pointList.size() - 2);
				MapPos mapPos2 = m_pointList.get(m_pointList.size() - 1);
				Line line = MapUtil.getLine(m_proj, mapPos1, mapPos2, lineStyle);
				Text text = getText(mapPos1, mapPos2);
				MainActivity sActivity = (MainActivity) mContext;
				// Map type 3 drapes lines on terrain. The same switch is repeated wherever this
				// class builds edges.
				if (sActivity.getCurMapType() == 3) {
					line.attachTerrain(true);
				} else {
					line.attachTerrain(false);
				}
				m_lines.add(line);
				m_texts.add(text);
			}
			// Both sources are emptied and refilled from the lists, so what is drawn always
			// matches m_points, m_lines and m_texts exactly.
			m_vdsLine.clear();
			m_vdsPoint.clear();
			for (Point p : m_points) {
				m_vdsPoint.add(p);
			}
			// 以后保持线图层显示在最上面
			for (Line l : m_lines) {
				m_vdsLine.add(l);
			}
			for (Text t : m_texts) {
				m_vdsLine.add(t);
			}
		} else if (mType == 3) {
			// Both flags are reset on every polygon tap, so callers see only the outcome of the
			// latest vertex.
			isCover = false;
			isIllegal = false;
			if (polygons != null && polygons.size() != 0) {
				for (Map.Entry<String, GWMultiPolygon> entry : 
						polygons.entrySet()) {
					GWMultiPolygon multiPolygon = entry.getValue();
					// First test: a new vertex inside any saved ring is rejected. The
					// point-in-polygon helper gets the ring's vertex count and its x and y lists.
					if (MultiPolygonCheackUtil.PositionPnpoly(multiPolygon.getPosListX().size(), 
							multiPolygon.getPosListX(), 
							multiPolygon.getPosListY(), 
							mapPos84.getX(), 
							mapPos84.getY())) {
						// Toasts are posted to the UI thread because clickMap can also be reached
						// from the auto-add runnable and from batch coordinate input.
						ThreadUtil.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ToastUtil.showMsg(mContext, "绘制的多边形相交"); 
							}
						});
					
						isCover = true;
						break;
					}
					// With no vertices yet in the current ring, only the inside test can apply to
					// this saved ring, so the crossing tests are skipped.
					if (m_pointList == null || m_pointList.size() <= 0) {
						continue;
					}
					
					// The candidate is the current vertices plus the new one, without changing
					// m_pointList yet, so a rejected vertex leaves the ring as it was.
					List<MapPos> list = new ArrayList<MapPos>();
					for (MapPos mpos : m_pointList) {
						list.add(mpos);
					}
					list.add(mapPos84);
					// With one existing vertex A and a new B, getWktLineByPos builds the closed
					// line A-B-A. It is tested against the saved ring, so a segment that cuts a
					// saved ring is refused.
					if (m_pointList.size() == 1) {
						LineString line = getWktLineByPos(list);
						if(multiPolygon.getWktPolygon().intersects(line)) {
							ThreadUtil.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									ToastUtil.showMsg(mContext, "绘制的多边形相交");
								}
							});
							isCover = true;
							break;
						}
					}else if(m_pointList.size() >= 2) {						
						com.vividsolutions.jts.geom.Polygon plPolygon = getWktPolygonByPos(list);
						if (plPolygon.intersects(multiPolygon.getWktPolygon())) {
							ThreadUtil.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									ToastUtil.showMsg(mContext, "绘制的多边形相交"); 
								}
							});
							isCover = true;
							break;
						}
					}
					
				}
				// break only leaves the loop over saved rings. This return is what keeps a refused
				// vertex out of the current ring.
				if(isCover) {
					return;
				}
				
			}
			
			// Same order as the line case: restyle the old end vertex, then append. If the
			// legality check below fails, changeNormalPointToLast undoes the restyle.
			changeLastPointToNormal();
			m_pointList.add(mapPos84);
			Point point = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPos84), lastPointStyle);
			// 检查多边形合法性
			if(WyjzUtil.checkPolygonLegal(m_pointList)) {
				m_points.add(point);
				// 添加周长
				if (m_lines.size() > 2)
					m_lines.remove(m_lines.size() - 1);
				if (m_texts.size() > 2) {
					m_texts.remove(m_texts.size() - 1);
				}
				// The new last edge joins the previous last vertex to the new one. Its label is
				// stored at the same index in m_texts.
				if (m_pointList.size() >= 2) {
					MapPos mapPos1 = m_pointList.get(m_pointList.size() - 2);
					MapPos mapPos2 = m_pointList.get(m_pointList.size() - 1);
					Line line = MapUtil.getLine(m_proj, mapPos1, mapPos2, lineStyle);
					Text text = getText(mapPos1, mapPos2);
					MainActivity sActivity = (MainActivity) mContext;
					if (sActivity.getCurMapType() == 3) {
						line.attachTerrain(true);
					} else {
						line.attachTerrain(false);
					}
					m_lines.add(line);
					m_texts.add(text);
				}
				// The closing edge from the first to the newest vertex is added from three
				// vertices on, so a ring of n vertices always has n edges.
				if (m_pointList.size() > 2) {
					MapPos mapPos1 = m_pointList.get(0);
					MapPos mapPos2 = m_pointList.get(m_pointList.size() - 1);
					Line line = MapUtil.getLine(m_proj, mapPos1, mapPos2, lineStyle);
					Text text = getText(mapPos1, mapPos2);
					MainActivity sActivity = (MainActivity) mContext;
					if (sActivity.getCurMapType() == 3) {
						line.attachTerrain(true);
					} else {
						line.attachTerrain(false);
					}
					m_lines.add(line);
					m_texts.add(text);
				}
				// All three sources are cleared, then the saved rings and the current ring are
				// redrawn. The sources hold exactly the saved rings plus the current drawing, with
				// no stale fill or label.
				m_vdsPolygon.clear();
				m_vdsLine.clear();
				m_vdsPoint.clear();
				// 重新渲染已经绘制的多边形
				refreashGWMultiPolygons(polygons);
				
				for (Point p : m_points) {
					m_vdsPoint.add(p);
				}
				// 保持图层图高度
				for (Line l : m_lines) {
					m_vdsLine.add(l);
				}
				for (Text t : m_texts) {
					m_vdsLine.add(t);
				}
				// 添加图形
				if (m_pointList.size() >= 3) {
					// Fill and area label appear only once there are three vertices.
					// MapUtil.getPolygon may return null, and then only the label is added.
					m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
					if (m_polygon != null) {
						m_vdsPolygon.add(m_polygon);
					}
					addTextOverlay();
				}
			}else {
				// 检测下自相交和是否与其他多边形相交，此时只做自相交检测吧
				ThreadUtil.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ToastUtil.showMsg(mContext, "绘制的多边形不合法"); 
					}
				});
				// isIllegal stays true so that batch input stops. The vertex is taken back out,
				// and the previous last vertex regains lastPointStyle, because its restyle
				// happened before the check.
				isIllegal = true;
				m_pointList.remove(mapPos84);
				changeNormalPointToLast();
			}
		}

	}

	/**
	 * Handler of the finish button. It needs online login and a network, unless the task allows
	 * offline work. It validates the geometry for the current type and computes a WGS84 center.
	 * Then a worker thread runs CheckAndSaveRunnable and, after it, shows the export dialog on the
	 * UI thread.
	 */
	private void finishAndSendCloud() {
		if ((!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext))
				&& (!taskInfo.allowOfflineWork())
				) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		// The list and center are filled per type. A type outside 1 to 3 leaves the center null,
		// and the method stops at the null check below.
		ArrayList<MapPos> mPosList = new ArrayList<MapPos>();
		MapPos posCenter = null;
		// Polygon: an empty current ring is accepted only when saved rings exist. A current ring
		// with one or two vertices is refused, and three or more must pass the complete-polygon
		// check.
		if (mType == 3) {
			// mPosList is the m_pointList object itself, not a copy, so the worker later sees
			// whatever m_pointList holds at that moment.
			mPosList = m_pointList;
			if (mPosList.size() == 0 ) {
				if(polygons == null || polygons.size() == 0)  {
					ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
					return;
				}
			}else if (mPosList.size() < 3) {
				ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
				return;
			}else {
				if(!WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
					ToastUtil.showMsg(mContext, "绘制的多边形不合法");
					return ;
				}
			}
			// 绘制的多边形可能与已经绘制的多边形相交，而那些多边形可能与本底数据相交
			ArrayList<MapPos> listPos = new ArrayList<MapPos>();
			// The center covers the current ring plus every vertex of every saved ring, so a
			// multi-part shape is centered on all its parts.
			listPos.addAll(mPosList);
			if(polygons != null && polygons.size() > 0 ) {
				for (String key : polygons.keySet()) {
					listPos.addAll(polygons.get(key).getPosList());
				}
			}
			posCenter = PointUtil.getCenterPosWgs84(m_proj, listPos);
		} else if (mType == 2) {
			// A line needs at least two vertices. Its center comes from the vertex list, the same
			// way as for a polygon.
			if (m_pointList.size() < 2) {
				ToastUtil.showMsg(mContext, "绘制线需要两个点");
				return;
			}
			posCenter = PointUtil.getCenterPosWgs84(m_proj, m_pointList);
		} else if (mType == 1) {
			// A point takes the map's focus position, shown by the center crosshair, converted
			// from map coordinates to geographic ones.
			posCenter = PubDef.getPos84FromPosOnMap(m_proj, mMapView.getFocusPos());
		}
		if (posCenter == null) {
			ToastUtil.showMsg(mContext, "未获取到中心点");
			return;
		}

		// 如果地图是高德地图，则需要进行坐标转换
		if (mApp.is_gcj02) {
			// Only the center is converted to WGS84 on a GCJ-02 map. The vertex list is passed on
			// in the map's own system.
			posCenter = GCJ02Util.gcj02ToGps84(posCenter);
		}
		// The dialog is created once and reused. Its title says whether a work-area check will
		// run, based on the task's configuration.
		if (mProgressDialog==null) {
			mProgressDialog = new ProgressDialog(mContext);
		}
		// configWorkArea only changes the dialog title here. The check itself happens inside
		// CheckAndSaveRunnable.
		if (taskInfo.configWorkArea()) {
			mProgressDialog.setTitle("正在检测作业区...");
		}else {
			mProgressDialog.setTitle("正在查询...");
		}
		mProgressDialog.show();
		// Final copies for use in the worker Runnable. tempPolgon still refers to the same list
		// object as m_pointList for polygons.
		final List<MapPos> tempPolgon = mPosList;
		final MapPos tempCenter = posCenter;
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				// The centre string is built off the UI thread. Then the work area is checked and the
				// drawn shape saved (CheckAndSaveRunnable hands the save to the UI thread), and the
				// export dialog is shown back on the UI thread.
				final String posCenterStr = PointUtil.getCenterCoorWgs84String(m_proj, tempPolgon);
				// run() is called directly, so CheckAndSaveRunnable finishes on this worker thread
				// before the export dialog is posted.
				new CheckAndSaveRunnable(ConfigTaskPlotMultiMgr.this, tempCenter, (ArrayList<MapPos>) tempPolgon).run();
				ThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						((MainActivity) mContext).showExportDataDialog(tempCenter, posCenterStr, tempPolgon, mType);
					}
				});
			}
		});
	}

	// 解析经纬度坐标字符串
	private boolean formatCoor(String coor, List<MapPos> list) {
		// Parses free text into lon/lat pairs. Every unsigned decimal number is taken in order, so
		// any separator works, but a minus sign is ignored. Example: "116.1,39.9 116.2,39.9" gives
		// two pairs.
		List<Double> coorList = new ArrayList<Double>();
		// 提取字符串中的数字和小数点
		String regEx = "\\d+(\\.\\d+)?";
		Matcher mat = Pattern.compile(regEx).matcher(coor);
		while (mat.find()) {
			coorList.add(Double.parseDouble(mat.group(0)));
		}
		// No numbers, or an odd count that cannot form pairs, is refused with a toast. The caller
		// then stops drawing.
		if (coorList.size() == 0 || coorList.size() % 2 == 1) {
			ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
			return false;
		}
		// 首尾坐标相同时去掉闭合点
		if(coorList.size() > 3) {
			// With at least two pairs, a last pair equal to the first is dropped as the ring's
			// closing vertex. Example: 116 39, 117 39, 117 40, 116 39 leaves three pairs.
			if(coorList.get(0).equals(coorList.get(coorList.size() - 2)) 
					&& coorList.get(1).equals(coorList.get(coorList.size() - 1))) {
				coorList.remove(coorList.size() - 1);
				coorList.remove(coorList.size() - 1);
			}
		}
		// Each pass reads one pair and skips ahead by the extra i += 1 at its end. Longitude must
		// be within 70 to 140 and latitude within 0 to 60, otherwise the whole input is refused.
		for (int i = 0; i < coorList.size(); i++) {
			// 校验经纬度范围
			if (coorList.get(i) < 70 || coorList.get(i) > 140) {
				ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
				return false;
			}
			if (coorList.get(i + 1) < 0 || coorList.get(i + 1) > 60) {
				ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
				return false;
			}
			MapPos mapPos = new MapPos(coorList.get(i), coorList.get(i + 1));
			// 如果地图是高德地图，则需要进行坐标转换
			if (mApp.is_gcj02) {
				// Coordinates are typed in WGS84 and converted to GCJ-02 on a GCJ-02 map, because
				// clickMap expects the map's own system.
				mapPos = GCJ02Util.gps84ToGcj02(mapPos);
			}
			list.add(mapPos);
			i += 1;
		}
		// 校验多边形的合法性
		if(!WyjzUtil.checkPolygonLegal(list)){
         // The parsed ring must pass the incremental legality check. On failure, the partly filled
         // list is discarded by the caller, which stops on false.
         ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
		}
		return true;
	}

	/** 获取当前显示区域内的数据 */
	private synchronized void getTaskDataOnMoved() {
		// 只有定制任务界面最上层的时候才执行
       if(!isVisible())return;
       // Loads the records whose stored f_lon/f_lat fall in the visible area. It needs setData to
       // have created dataManager and only runs while the screen is visible.
       if(dataManager==null)return;
		// Screen y grows downward, so (0, screen height) is the bottom-left corner and (width,
		// status bar height) is near the top-right. mapPos84_1 therefore holds the minimums and
		// mapPos84_2 the maximums.
		ScreenPos leftTopScr = new ScreenPos(0, DensityUtil.getScreenHeight(mContext));
		ScreenPos rightBottomScr = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getStatusBarHeight(mContext));
		MapPos mapPos84_1 = PubDef.getPos84FromPosOnMap(m_proj, ((MainActivity) mContext).getMapView().screenToMap(leftTopScr));
		MapPos mapPos84_2 = PubDef.getPos84FromPosOnMap(m_proj, ((MainActivity) mContext).getMapView().screenToMap(rightBottomScr));
		// 如果地图是高德地图，则需要进行坐标转换
		if (mApp.is_gcj02) {
			// 高德地图->GPS地图
			mapPos84_1 = GCJ02Util.gcj02ToGps84(mapPos84_1);
			mapPos84_2 = GCJ02Util.gcj02ToGps84(mapPos84_2);
		}
		// The bounds are exclusive and written into the SQL as numbers. At most LIMIT_NUM rows are
		// read, starting from offset 0.
		String sqlWhere = " f_lon < " + mapPos84_2.getX() + " and f_lon > " + mapPos84_1.getX() + " and f_lat < "
				+ mapPos84_2.getY() + " and f_lat > " + mapPos84_1.getY();
		String sql = "select * from " + taskInfo.f_tablename + " where " + sqlWhere +" Limit "+LIMIT_NUM+" offset 0";
		// Replaces tubanList with the new page. In the same worker run, addOverlaysOnMoved draws
		// it next.
		tubanList = dataManager.selectDatas(sql, strErr);
	}

	/***
	 * 获取两点连线的距离标注
	 * 
	 * @param mStartPoint
	 * @param mEndPoint
	 * @return
	 */
	private Text getText(MapPos mStartPoint, MapPos mEndPoint) {
		// Builds a green label at the geographic midpoint of a segment. The segment length comes
		// from Spatialcalculate.toMetersComplete.
		TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
		textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4.0f));
		textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
		textStyleBuilder.setStrokeColor(new Color(0xFF24FF00));
		textStyleBuilder.setColor(new Color(0xFF24FF00));
		textStyleBuilder.setHideIfOverlapped(false);
		TextStyle style = textStyleBuilder.buildStyle();
		DecimalFormat dfs = new DecimalFormat("##0.00");
		float dis = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(mStartPoint), PubDef.MapPos84ToGeoPoint(mEndPoint));
		// Above 1000 m the length is shown in km with two decimals. Example: 1523.4 m gives
		// "1.52千米", and 850 m gives "850.00米".
		String disStr = dis > 1000 ? dfs.format(dis / 1000) + "千米" : dfs.format(dis) + "米";

		return new Text(PubDef.getPosOnMapFrom84(m_proj, new MapPos((mStartPoint.getX() + mEndPoint.getX()) / 2,
				(mStartPoint.getY() + mEndPoint.getY()) / 2)), style, disStr);
	}

	/***
	 * 获取面积标注
	 * 
	 * @param ptList
	 * @return
	 */
	private Text getTextOverlay(List<MapPos> ptList) {
		// Same area label as addTextOverlay, but for any vertex list. The label is returned
		// instead of added, so saved rings can store it as their areaTx.
		double totalX = 0;
		double totalY = 0;
		for (MapPos mapPos : ptList) {
			totalX += mapPos.getX();
			totalY += mapPos.getY();
		}

		DecimalFormat df = new DecimalFormat("##0.0");
		DecimalFormat df2 = new DecimalFormat("##0.00");
		return new Text(PubDef.getPosOnMapFrom84(m_proj, new MapPos(totalX / ptList.size(), totalY
				/ ptList.size())), textStyle, (areaUnit == 1 ? 
						df2.format(Spatialcalculate.toAreaMapPos(ptList)) + "平方米" 
						: df.format(Spatialcalculate.toAreaMapPos(ptList) / 666.66) + "亩"));

	}

	/**
	 * Builds a JTS LineString of the list plus its first point repeated, so n points give n+1
	 * coordinates. Example: A, B becomes A, B, A, as clickMap uses for a one-segment candidate.
	 */
	private LineString getWktLineByPos(List<MapPos> list) {
		Coordinate[] coors=new Coordinate[list.size()+1];
		for (int i = 0; i < list.size(); i++) {
			coors[i]=new Coordinate(list.get(i).getX(), list.get(i).getY());
		}
		coors[list.size()]=coors[0];
		GeometryFactory factory = new GeometryFactory();
		return factory.createLineString(coors);
		
	}

	/**
	 * Builds a JTS polygon closed by repeating the first coordinate. JTS needs at least four ring
	 * coordinates, so the list needs at least three points.
	 */
	private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> list) {
		Coordinate[] coors=new Coordinate[list.size()+1];
		for (int i = 0; i < list.size(); i++) {
			coors[i]=new Coordinate(list.get(i).getX(), list.get(i).getY());
		}
		coors[list.size()]=coors[0];
		GeometryFactory factory = new GeometryFactory();
		LinearRing linearRing = factory.createLinearRing(coors);
		return factory.createPolygon(linearRing, null);
		
	}

    /**
     * Wires every control of the drawing layout. It must run after the views are found, which
     * initUI does just before calling it.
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
        // Revoke is refused in adjust mode, because it changes the vertex lists that selectIndex
        // points into.
        plotAreaIvRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                revoke();
            }
        });
        // Clear also drops all saved rings, not only the ring being drawn.
        plotAreaIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
        // Finish is refused in adjust mode, so a selected vertex still drawn in selectPointStyle
        // is not carried into saving.
        plotAreaFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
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
        // Coordinate input clears everything first, so typed rings replace any drawing. It then
        // shows InputCoorFragment.
        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                clear();
                FragmentManager supportFragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                InputCoorFragment inputCoorFragment = new InputCoorFragment();
                inputCoorFragment.setContext(mContext);
                inputCoorFragment.show(supportFragmentManager, "");
                inputCoorFragment.setOnDrawClickListener(new InputCoorFragment.OnDrawClickListener() {
                    @Override
                    public void onDrawClicked(String data) {
                        // The text is split on ASCII or full-width semicolons. Each group is
                        // parsed, clicked in vertex by vertex and saved as its own ring. A
                        // crossing or illegal vertex leaves both loops at once through the groups
                        // label.
                        String[] split = data.split(";|；");
                        if (split.length > 1) {
                            groups:
                            for (int b = 0; b < split.length; b++) {
                                // A format error in any group returns at once. Rings saved from
                                // earlier groups stay, and the fragment stays open for correction.
                                List<MapPos> list = new ArrayList<>();
                                boolean isCorr = formatCoor(split[b], list);
                                if (!isCorr) {//格式错误则不画了
                                    return;
                                }

                                for (int i = 0; i < list.size(); i++) {
                                    clickMap(list.get(i));
                                    if (isCover || isIllegal) {
                                        break groups;
                                    }
                                }
                                // The map is fitted to the current ring only. Once savePolygon has
                                // run, the ring is empty and no zoom happens for that group.
                                if (m_pointList.size() > 0) {
                                    zoomToBound(m_pointList);
                                }
                                // A group that does not form a valid polygon stops the rest. If it
                                // is the last group, it is kept as an unsaved current ring
                                // instead.
                                if (checkIsPolygon()) {
                                    //保存多边形
                                    savePolygon();
                                } else {
                                    //如果多组有一个不是多边形,那就不画了
                                    if(b != split.length - 1) {
                                        return;
                                    }
                                }
                            }
                        } else {
                            // A single group is drawn but not saved, so it remains the current
                            // ring for further editing. Only isIllegal stops its loop, while
                            // isCover is still reported by the delayed toast.
                            List<MapPos> list = new ArrayList<>();
                            boolean isCorr = formatCoor(data, list);
                            if (!isCorr) {//格式错误则不画了
                                return;
                            }

                            for (int i = 0; i < list.size(); i++) {
                                clickMap(list.get(i));
                                if (isIllegal) {
                                    break;
                                }
                            }
                            if (m_pointList.size() > 0) {
                                zoomToBound(m_pointList);
                            }
                        }
                        // Reached after every batch that completes or breaks out. Format errors
                        // return before this line, so the fragment stays open only in that case.
                        inputCoorFragment.dismiss();
                        // The result toast is posted 500 ms later on mHandler, after the fragment
                        // has been dismissed.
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
        // The second tip acts as a shortcut that opens coordinate input.
        plotAreaTip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_input_coord_group.callOnClick();
            }
        });

        // Switching to point mode clears the drawing first, because vertices drawn for a line or
        // polygon have no meaning for a point.
        iv_switch_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                clear();
                switchType(1);
            }
        });

        // Toggles adjust mode on. If nothing is drawn yet, the record's stored shape is first
        // loaded as editable vertices. The point-layer listener is then swapped so taps select
        // vertices instead of adding them.
        iv_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!iv_adjust.isSelected()) {
                    // The stored shape is loaded only when there are neither saved rings nor
                    // current vertices, so an existing drawing is never mixed with it.
                    if (polygons == null || polygons.size() == 0) {
                        if (m_pointList.size() == 0) {
                            //当前已经没有正在绘制的点
                            String wkt = null;
                            boolean bGcj02 = false;
                            // Shape source: on a GCJ-02 map a non-empty f_shape_g field is used as
                            // is. Otherwise f_shape1 or f_shape from tuBanKeyValue is used, chosen
                            // by isShape1, and converted to GCJ-02 below when the map needs it.
                            if (mApp.is_gcj02) {
                                for (TaskField field : configTaskTuban.getTaskFields()) {
                                    if ("f_shape_g".equals(field.f_fieldname)) {
                                        if (field.getValue() != null) {
                                            wkt = (String) field.getValue();
                                        }
                                        break;
                                    }
                                }
                                if (!TextUtils.isEmpty(wkt)) {
                                    bGcj02 = true;
                                } else if (!isShape1) {
                                    wkt = tuBanKeyValue.get("f_shape");
                                } else {
                                    wkt = tuBanKeyValue.get("f_shape1");
                                }
                            } else if (!isShape1) {
                                wkt = tuBanKeyValue.get("f_shape");
                            } else {
                                wkt = tuBanKeyValue.get("f_shape1");
                            }
                            // With no stored shape there is nothing to adjust, so the method
                            // returns before the adjust panel is shown.
                            if (TextUtils.isEmpty(wkt)) {
                                ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                                return;
                            } else {
                                ArrayList<GeoPoint> geoPoints = null;
                                byte[] wkbFromWkt = GeometryUtil.getWkbFromWkt(wkt);
                                WKBReader wkbReader = new WKBReader();
                                Geometry geometry = null;
                                try {
                                    geometry = wkbReader.read(wkbFromWkt);
                                } catch (Exception e) {
                                    ToastUtil.showMsgInCenterLong(mContext,"加载多边形失败！" + e.toString());
                                    return;
                                }
                                // Only Polygon and MultiPolygon shapes are loaded. Other types
                                // enter adjust mode with no vertices.
                                String type = geometry.getGeometryType();
                                if (type.equalsIgnoreCase("Polygon")) {
                                    ArrayList<GeoPoint> pointList = MapUtil.getGeoPointList(geometry);
                                    if (pointList != null && pointList.size() > 0) {
                                        // WGS84 vertices are converted to GCJ-02 only for a GCJ-02
                                        // map when the source was not f_shape_g.
                                        if (mApp.is_gcj02 && !bGcj02) {
                                            ArrayList<GeoPoint> list = new ArrayList<>();
                                            for (GeoPoint point : pointList) {
                                                GeoPoint gcj02Point = GCJ02Util.gps84ToGcj02Geo(point);
                                                list.add(gcj02Point);
                                            }
                                            geoPoints = list;
                                        } else {
                                            geoPoints = pointList;
                                        }
                                    }
                                    //再保存点到多边形叠加图层中
                                    if (geoPoints != null && geoPoints.size() > 0) {
                                        // The loop skips the last point, which repeats the first
                                        // in a closed JTS ring, so the start vertex is not added
                                        // twice. A single polygon stays as the current, unsaved
                                        // ring.
                                        for (int k = 0; k < geoPoints.size() - 1; k++) {
                                            GeoPoint geoPoint = geoPoints.get(k);
                                            clickMap(PubDef.GeoPointToMapPos84(geoPoint));
                                        }
                                    }
                                } else if (type.equalsIgnoreCase("MultiPolygon")) {
                                    // Each part of a multipolygon is clicked in and saved as its
                                    // own ring, so all parts become saved rings and the current
                                    // ring ends empty.
                                    MultiPolygon polygon = (MultiPolygon) geometry;
                                    int num = polygon.getNumGeometries();
                                    for (int i = 0; i < num; i++) {
                                        Geometry ptGeo = polygon.getGeometryN(i);
                                        ArrayList<GeoPoint> pointList = MapUtil.getGeoPointList(ptGeo);
                                        if (pointList != null && pointList.size() > 0) {
                                            if (mApp.is_gcj02 && !bGcj02) {
                                                ArrayList<GeoPoint> list = new ArrayList<>();
                                                for (GeoPoint point : pointList) {
                                                    GeoPoint gcj02Point = GCJ02Util.gps84ToGcj02Geo(point);
                                                    list.add(gcj02Point);
                                                }
                                                pointList = list;
                                            }
                                            geoPoints = pointList;
                                        } else {
                                            geoPoints = null;
                                        }
                                        //再保存点到多边形叠加图层中
                                        if (geoPoints != null && geoPoints.size() > 0) {
                                            for (int k = 0; k < geoPoints.size() - 1; k++) {
                                                GeoPoint geoPoint = geoPoints.get(k);
                                                clickMap(PubDef.GeoPointToMapPos84(geoPoint));
                                            }
                                            savePolygon();
                                        }

                                    }
                                }
                            }
                        }
                    }
                    // The adjust panel replaces the drawing controls. Tips, coordinate input and
                    // the layer button are hidden until adjust mode is closed.
                    iv_adjust.setSelected(true);
                    ly_view_move.setVisibility(View.VISIBLE);
                    iv_adjust.setVisibility(View.GONE);
                    plotAreaTip.setVisibility(View.GONE);
                    plotAreaTip2.setVisibility(View.GONE);
                    iv_input_coord_group.setVisibility(View.GONE);
                    plotAreaIvLayer.setVisibility(View.GONE);
                    // Tapping a vertex selects it. Any earlier selection is restored first, then
                    // the current ring is searched, then the saved rings.
                    m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                        @Override
                        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                            VectorElement element = vectorElementClickInfo.getVectorElement();
                            com.garralin.mobile.geometry.Geometry geometry = element.getGeometry();
                            MapPos posOnMap = geometry.getCenterPos();
                            //如果上一步选中了点，则恢复其原来的样式
                            // Before a new selection, the previously selected point gets its
                            // normal style back. Its Point is replaced both in m_vdsPoint and at
                            // the same index in its point list, so that the layer and the list
                            // stay aligned.
                            if (POINTIN == POINT_IN_POINTLIST) {
                                if (selectIndex != -1) {//上一步选中了点
                                    Point selpoint;
                                    if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {//最后一个点使用lastPointStyle
                                        selpoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                                    } else {
                                        selpoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                                    }
                                    m_vdsPoint.remove(selectPoint);
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(selpoint);
                                    m_points.add(selectIndex, selpoint);
                                }
                            } else if (POINTIN == POINT_IN_POLYGONS) {//如果上一步选中的是多边形中的点
                                if (polygons != null && polygons.size() > 0) {
                                    GWMultiPolygon multiPolygon = polygons.get(polygonKey);
                                    if (selectIndex != -1) {//上一步选中了点
                                        Point selpoint;
                                        if (multiPolygon.getPoints().size() > 0 && selectIndex == multiPolygon.getPoints().size() - 1) {//最后一个点使用lastPointStyle
                                            selpoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                                        } else {
                                            selpoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                                        }
                                        m_vdsPoint.remove(selectPoint);
                                        multiPolygon.getPoints().remove(selectIndex);
                                        m_vdsPoint.add(selpoint);
                                        multiPolygon.getPoints().add(selectIndex, selpoint);
                                    }
                                }
                            }
                            POINTIN = DEFAULT;
                            // A hit is found by exact comparison with each vertex's drawn map
                            // position. The first match wins and is redrawn in selectPointStyle at
                            // the same list index.
                            for (int i = 0; i < m_pointList.size(); i++) {
                                // A hit is detected by comparing the clicked map position with the
                                // map position that the stored MapPos was drawn at, so no
                                // projection round trip is involved.
                                MapPos drawnPos = PubDef.getPosOnMapFrom84(m_proj, m_pointList.get(i));
                                if (posOnMap.getX() == drawnPos.getX() && posOnMap.getY() == drawnPos.getY()) {//当前点在上一次的点击列表中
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
                            // The empty branch means a hit in the current ring skips the search of
                            // saved rings.
                            if (POINTIN == POINT_IN_POINTLIST && selectPoint != null) {
                                //如果当前点击点在已经绘画的点内
                            } else {
                                // Saved rings are searched in key order. The outer loop stops once
                                // a ring reports a hit through POINTIN.
                                if (polygons != null && polygons.size() != 0) {
                                    Set<String> keySet = polygons.keySet();
                                    for (String key : keySet) {
                                        GWMultiPolygon multiPolygon = polygons.get(key);
                                        List<MapPos> list = multiPolygon.getPosList();
                                        for (int i = 0; i < list.size(); i++) {
                                            MapPos drawnPos = PubDef.getPosOnMapFrom84(m_proj, list.get(i));
                                            if (posOnMap.getX() == drawnPos.getX() && posOnMap.getY() == drawnPos.getY()) {//当前点在上一次的点集合列表中
                                                POINTIN = POINT_IN_POLYGONS;
                                                polygonKey = key;
                                                selectIndex = i;
                                                selectMapPos = list.get(selectIndex);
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
                            }
                            // The result comes from the base listener, so element handling
                            // continues as it would without a selection.
                            return super.onVectorElementClicked(vectorElementClickInfo);
                        }
                    });
                    // While adjusting, map taps go to a do-nothing listener, so no vertex is
                    // added.
                    mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
                        @Override
                        public void onClick(MapPos mapPos) {

                        }
                    });
                }
            }
        });
        // The move panel consumes every touch, so presses on it never reach the map underneath.
        ly_view_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Leaves adjust mode. It restores the controls, showing a tip only if the user had not
        // closed it, gives the selected vertex its normal style back, clears the selection, and
        // restores tap-to-add.
        iv_move_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_adjust.setSelected(false);
                ly_view_move.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                if (!isGoneTipView) {
                    plotAreaTip.setVisibility(View.VISIBLE);
                }
                if (!isGoneTipView2) {
                    plotAreaTip2.setVisibility(View.VISIBLE);
                }
                iv_input_coord_group.setVisibility(View.VISIBLE);
                plotAreaIvLayer.setVisibility(View.VISIBLE);
                //如果选中过点，则需要变换回原来的样式
                if (POINTIN == POINT_IN_POINTLIST) {
                    if (selectIndex != -1) {
                        Point selpoint;
                        if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {//最后一个点使用lastPointStyle
                            selpoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                        } else {
                            selpoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_points.remove(selectIndex);
                        m_vdsPoint.add(selpoint);
                        m_points.add(selectIndex, selpoint);
                        selectIndex = -1;
                        selectMapPos = null;
                        selectPoint = null;
                        POINTIN = DEFAULT;
                    }
                } else if (POINTIN == POINT_IN_POLYGONS) {
                    if (selectIndex != -1) {
                        // For a saved ring, both the data source and the ring's own points list
                        // are updated, so refreashGWMultiPolgyon and deletion still find the right
                        // elements.
                        GWMultiPolygon multiPolygon = polygons.get(polygonKey);
                        List<Point> points = multiPolygon.getPoints();
                        Point selpoint;
                        if (points.size() > 0 && selectIndex == points.size() - 1) {//最后一个点使用lastPointStyle
                            selpoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                        } else {
                            selpoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_vdsPoint.add(selpoint);
                        points.remove(selectIndex);
                        points.add(selectIndex, selpoint);
                        selectIndex = -1;
                        selectMapPos = null;
                        selectPoint = null;
                        POINTIN = DEFAULT;
                    }
                }

                // The point-layer listener is replaced by one that only calls the base listener,
                // so taps no longer select vertices.
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                        return super.onVectorElementClicked(vectorElementClickInfo);
                    }
                });
                // Map taps add vertices again through clickMap.
                mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
                    @Override
                    public void onClick(MapPos mapPos) {
                        clickMap(mapPos);
                    }
                });
            }
        });
        // Pressing moves the selected vertex one step up. Each later MOVE event that comes more
        // than 500 ms after the press moves it another step, so holding and sliding repeats the
        // nudge. UP and CANCEL clear the pressed look.
        iv_move_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getDownTime is the time of the initial press, so the 500 ms is measured from the
                // press, not from the previous step.
                long lastTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //开启移动
                        movePoint(1);
                        long time = event.getEventTime();
                        if (!iv_move_top.isSelected()) {
                            iv_move_top.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (iv_move_top.isSelected()) {
                            iv_move_top.setSelected(false);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        time = event.getEventTime();
                        if (time - lastTime > 500) {
                            movePoint(1);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (iv_move_top.isSelected()) {
                            iv_move_top.setSelected(false);
                        }
                        break;
                }
                return true;
            }
        });
        // Same press-and-hold handling as the up button, moving the vertex down (type 2).
        iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long lastTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //开启移动
                        movePoint(2);
                        long time = event.getEventTime();
                        if (!iv_move_bottom.isSelected()) {
                            iv_move_bottom.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (iv_move_bottom.isSelected()) {
                            iv_move_bottom.setSelected(false);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        time = event.getEventTime();
                        if (time - lastTime > 500) {
                            movePoint(2);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (iv_move_bottom.isSelected()) {
                            iv_move_bottom.setSelected(false);
                        }
                        break;
                }
                return true;
            }
        });
        // Same press-and-hold handling, moving the vertex left (type 3).
        iv_move_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long lastTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //开启移动
                        movePoint(3);
                        long time = event.getEventTime();
                        if (!iv_move_left.isSelected()) {
                            iv_move_left.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (iv_move_left.isSelected()) {
                            iv_move_left.setSelected(false);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        time = event.getEventTime();
                        if (time - lastTime > 500) {
                            movePoint(3);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (iv_move_left.isSelected()) {
                            iv_move_left.setSelected(false);
                        }
                        break;
                }
                return true;
            }
        });
        // Same press-and-hold handling, moving the vertex right (type 4).
        iv_move_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long lastTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //开启移动
                        movePoint(4);
                        long time = event.getEventTime();
                        if (!iv_move_right.isSelected()) {
                            iv_move_right.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (iv_move_right.isSelected()) {
                            iv_move_right.setSelected(false);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        time = event.getEventTime();
                        if (time - lastTime > 500) {
                            movePoint(4);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (iv_move_right.isSelected()) {
                            iv_move_right.setSelected(false);
                        }
                        break;
                }
                return true;
            }
        });
        // Saves the current ring as one more part of a multi-part shape. This is only possible for
        // polygon type and outside adjust mode.
        plotAreaIvMultipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // An empty current ring with no saved rings gets its own hint. Otherwise
                // checkIsPolygon decides and shows its own message.
                if (mType != 3)
                    return;
                //保存正在绘制的多边形
                if (polygons == null || polygons.size() == 0) {
                    if (CollectionUtil.isEmpty(m_pointList)) {
                        ToastUtil.showMsgInCenterShort(mContext, "请先勾绘地块");
                        return;
                    }
                }
                if (checkIsPolygon()) {
                    //保存多边形
                    savePolygon();
                }
            }
        });
        // Delegates to whichever detail screen the task uses. The hint is shown when that screen
        // reports no work area.
        map_iv_locate_work_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean flag;
                if (taskInfo.isUseNewDetail()) {
                    flag = mUiMgr.getConfigTaskTubanNewDetailMgr().locateToMyWorkArea();
                } else {
                    flag = mUiMgr.getConfigTaskTubanDetailMgr().locateToMyWorkArea();
                }
                if (!flag) {
                    ToastUtil.showMsgInCenterLong(mContext, "抱歉，未获取到您的作业区！");
                }
            }
        });
        // Selecting clears the drawing and posts MyRunnable, which reschedules itself every 5 s.
        // Deselecting removes the pending callback and drops the runnable.
        map_iv_auto_add_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (map_iv_auto_add_point.isSelected()) {
                    map_iv_auto_add_point.setSelected(false);
                    if (mRunnable != null) {
                        mHandler.removeCallbacks(mRunnable);
                        mRunnable = null;
                    }
                } else {
                    map_iv_auto_add_point.setSelected(true);
                    clear();
                    if (mRunnable == null) {
                        mRunnable = new MyRunnable();
                        mHandler.post(mRunnable);
                    }
                }

            }
        });

    }

    //绘制样式
    private void initGeometryStyle(){
        // Builds the shared styles: small red vertex dots, a larger bitmap for the selected
        // vertex, a green newest vertex, 2-pixel blue edges, a translucent fill, and a red area
        // label.
        PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setColor(new Color(0xffbd2828));
        pointStyleBuilder.setSize(10);
        pointStyle  = pointStyleBuilder.buildStyle();

        // The selected-vertex style uses a bitmap larger than the plain dots, so the chosen vertex
        // stands out during adjusting.
        PointStyleBuilder selectPointStyleBuilder = new PointStyleBuilder();
        selectPointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        selectPointStyleBuilder.setSize(30);
        selectPointStyle = selectPointStyleBuilder.buildStyle();

        PointStyleBuilder lastPointStyleBuilder = new PointStyleBuilder();
        lastPointStyleBuilder.setColor(new Color(0xff1afa29));
        lastPointStyleBuilder.setSize(10);
        lastPointStyle  = lastPointStyleBuilder.buildStyle();

        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2);
        lineStyleBuilder.setColor(new Color(0xff0000ff));
        lineStyle = lineStyleBuilder.buildStyle();

        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        polygonStyleBuilder.setColor(new Color(0x660066cc));
        polygonStyle = polygonStyleBuilder.buildStyle();

        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext,6 ));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        textStyleBuilder.setStrokeColor(new Color(0xffff0000));
        textStyleBuilder.setColor(new Color(0xffff0000));
        textStyleBuilder.setHideIfOverlapped(false);
        textStyle = textStyleBuilder.buildStyle();
    }

    /**
     * Creates the four sources and layers in the map's projection and adds them to the map.
     * setData calls this each time, so every call makes new layers and new empty vertex lists.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initLayer() {
        // 投影坐标系，本地索引方式
        m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsReference = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        // The layer order of the add calls below decides the drawing order: lines first, then
        // polygons, points and the reference shapes on top.
        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerReference = new VectorLayer(m_vdsReference);

        ((MainActivity)mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPoint);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerReference);

        // Taps on the polygon layer may delete a saved ring. PolygonClickListener matches the
        // tapped element's ID metadata against the keys of polygons.
        m_layerPolygon.setVectorElementEventListener(new PolygonClickListener()); //设置点击事件监听

        // Fresh vertex lists, which the clickMap paths need to be non-null. destroyLayout nulls
        // them again.
        m_pointList = new ArrayList<MapPos>();
        m_points = new ArrayList<Point>();
        m_lines = new ArrayList<Line>();
        m_texts = new ArrayList<Text>();

        // 多边形覆盖物
        mNewPolygonOverlay = new NewPolygonOverlay();
        // The overlay must be clickable to accept the taps that the map listener forwards to it.
        mNewPolygonOverlay.setClickable(true);
        mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
            @Override
            public void onClick(MapPos mapPos) {
                clickMap(mapPos);
            }
        });

        //地图事件监听
        ((MainActivity)mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                // Only single taps are offered to the overlay, converted to geographic coordinates
                // of the map. When the overlay handles a tap, the default map handling is skipped.
                if (
                    mNewPolygonOverlay != null &&
                    mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE &&
                    mNewPolygonOverlay.onTap(PubDef.getPos84FromPosOnMap(m_proj,mapClickInfo.getClickPos()))
                ) {
                    return;
                }
                super.onMapClicked(mapClickInfo);
            }

            @Override
            public void onMapMoved() {
                super.onMapMoved();
            }
        });
    }

    /**
     * Marks the current base map in the popup and switches base maps on click. Map types 2, 1, 4,
     * 6 and 7 map to vector, image, offline image, and the two google entries. Switching between
     * the google entries and the others makes an open detail screen reload its layers.
     */
    private void initLayerSwitch(final PopupWindow popupWindow, View menuView) {

        // These entries live in the popup view, so they are looked up from menuView, not from the
        // drawing layout.
        final RelativeLayout rl_vecmap = (RelativeLayout) menuView.findViewById(R.id.layerSwitch_vector);
        final RelativeLayout rl_imgmap = (RelativeLayout) menuView.findViewById(R.id.layerSwitch_image);
        final RelativeLayout rl_offline_imgmap = (RelativeLayout) menuView.findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout rl_google = (RelativeLayout) menuView.findViewById(R.id.layerSwitch_google);
        final RelativeLayout rl_google_street = (RelativeLayout)menuView.findViewById(R.id.layerSwitch_google_street);
        ImageView imageViewIsShowWp = (ImageView)menuView.findViewById(R.id.user_showwp_switch);

        //设置地图图层按钮是否被选中
        if (((MainActivity)mContext).getCurMapType() ==2){
            rl_vecmap.setSelected(true);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(false);

        }else if (((MainActivity)mContext).getCurMapType() == 1){
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(true);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(false);

        }else if (((MainActivity)mContext).getCurMapType() ==4){
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(true);
            rl_google.setSelected(false);
            rl_google_street.setSelected(false);

        }else if (((MainActivity)mContext).getCurMapType() ==6){
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(true);
            rl_google_street.setSelected(false);
        }else if(((MainActivity)mContext).getCurMapType() ==7){
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(true);
        }

        //前台的在线底图
        //在线地图点击事件
        rl_vecmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clear runs only when the chosen entry was not already selected, so re-picking
                // the same map keeps the drawing.
                if(!rl_vecmap.isSelected()){
                    clear();
                }
                //判断在切换底图之前是否是gcj-02坐标情况
                boolean isOLdGCj= (rl_google.isSelected()||rl_google_street.isSelected())?true:false;
                rl_vecmap.setSelected(true);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);

                //切换到在线矢量地图
                ((MainActivity)mContext).showOnlineMapVec();
                // The popup closes before any layer refresh, so the refresh runs with the new base
                // map already shown.
                popupWindow.dismiss();
                //判断在切换底图之后是否是原始的wgs84坐标
                if(isOLdGCj){
                    //同线程刷新图层缓存
                    if(taskInfo.isUseNewDetail()) {
                        if (mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
                            //若调图详情在显示则刷新一次图层
                            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                        }
                    }else{
                        if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                            //若调图详情在显示则刷新一次图层
                            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                        }
                    }
                }
            }
        });

        //前台的在线底图
        //在线地图点击事件
        rl_imgmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!rl_imgmap.isSelected()){
                    clear();
                }
                //判断在切换底图之前是否是gcj-02坐标情况
                boolean isOLdGCj= (rl_google.isSelected()||rl_google_street.isSelected())?true:false;
                //设置状态
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(true);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);

                //切换到在线影像地图
                ((MainActivity)mContext).showOnlineMapImg();
                popupWindow.dismiss();
                //判断在切换底图之后是否是原始的wgs84坐标
                if(isOLdGCj){
                    //同线程刷新图层缓存
                    if(taskInfo.isUseNewDetail()) {
                        if (mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
                            //若调图详情在显示则刷新一次图层
                            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                        }
                    }else{
                        if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                            //若调图详情在显示则刷新一次图层
                            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                        }
                    }
                }
            }
        });

        //离线影像地图点击事件
        rl_offline_imgmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!rl_offline_imgmap.isSelected()){
                    clear();
                }
                //判断在切换底图之前是否是gcj-02坐标情况
                boolean isOLdGCj= (rl_google.isSelected()||rl_google_street.isSelected())?true:false;
                //设置状态
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(true);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);
                //切换到离线影像地图
                ((MainActivity)mContext).showTdtOfflineMapImg();
                popupWindow.dismiss();
                //判断在切换底图之后是否是原始的wgs84坐标
                if(isOLdGCj){
                    //同线程刷新图层缓存
                    if(taskInfo.isUseNewDetail()) {
                        if (mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
                            //若调图详情在显示则刷新一次图层
                            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                        }
                    }else{
                        if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                            //若调图详情在显示则刷新一次图层
                            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                        }
                    }
                }
            }
        });

        //前台的在线底图
        //在线地图点击事件
        rl_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!rl_google.isSelected()){
                    clear();
                }
                //判断在切换底图之前是否是wgs84坐标情况
                boolean isOLdWGs84= (!rl_google.isSelected()&&!rl_google_street.isSelected())?true:false;
                //设置状态
                rl_vecmap.setSelected(false);
                // Same pattern, but the refresh flag is set when leaving a non-google map for a
                // google one.
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(true);
                rl_google_street.setSelected(false);
                //切换到在线影像地图
                ((MainActivity)mContext).showGoogleMapImg();
                popupWindow.dismiss();
                //判断在切换底图之后是gcj-02坐标情况
                if(isOLdWGs84){
                    //同线程刷新图层缓存
                    if(taskInfo.isUseNewDetail()) {
                        if (mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
                            //若调图详情在显示则刷新一次图层
                            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                        }
                    }else{
                        if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                            //若调图详情在显示则刷新一次图层
                            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                        }
                    }
                }
            }
        });

        //前台的在线底图
        //在线地图点击事件
        rl_google_street.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!rl_google_street.isSelected()){
                    clear();
                }
                //判断在切换底图之前是否是wgs84坐标情况
                boolean isOLdWGs84= (!rl_google.isSelected()&&!rl_google_street.isSelected())?true:false;
                //设置状态
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(true);
                //切换到在线街道地图
                ((MainActivity)mContext).showGoogleMapStreet();
                popupWindow.dismiss();
                //判断在切换底图之后是gcj-02坐标情况
                if(isOLdWGs84){

                    if(taskInfo.isUseNewDetail()) {
                        if (mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
                            //若调图详情在显示则刷新一次图层
                            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                        }
                    }else{
                        if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                            //若调图详情在显示则刷新一次图层
                            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Inflates the drawing layout and finds its views. addLayout calls it only while the layout is
     * null. It ends by wiring listeners through initClick.
     */
    private void initUI() {
        // 地块范围绘制界面
        mPlotAreaLayout = (ViewGroup) mInflater.inflate(R.layout.plot_area_layout, null);
        plotAreaBack = mPlotAreaLayout.findViewById(R.id.plot_area_back);
        plotAreaTip = mPlotAreaLayout.findViewById(R.id.plot_area_tip);
        plotAreaTipTv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv);
        plotAreaTipCloseIv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_close_iv);
        plotAreaIvLayer = mPlotAreaLayout.findViewById(R.id.plot_area_iv_layer);
        new_plot_point_center_iv = mPlotAreaLayout.findViewById(R.id.new_plot_point_center_iv);
        plotAreaOperate = mPlotAreaLayout.findViewById(R.id.plot_area_operate);
        plotAreaIvMultipolygon = mPlotAreaLayout.findViewById(R.id.plot_area_iv_multipolygon);
        plotAreaIvRevoke = mPlotAreaLayout.findViewById(R.id.plot_area_iv_revoke);
        plotAreaIvClear = mPlotAreaLayout.findViewById(R.id.plot_area_iv_clear);
        plotAreaFinishBtn = mPlotAreaLayout.findViewById(R.id.plot_area_finish);
        plotAreaTipTv.setText("请点击地图绘制地块范围");

        plotAreaTip2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip2);
        plotAreaTipTv2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv2);
        plotAreaTipCloseIv2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip_iv2);
        iv_input_coord_group = mPlotAreaLayout.findViewById(R.id.iv_input_coord_group);//输入坐标
        map_iv_locate_work_area = mPlotAreaLayout.findViewById(R.id.map_iv_locate_work_area);//定位到工作区
        // Shown here, but setData hides it again and re-shows it only for tasks with a work area.
        map_iv_locate_work_area.setVisibility(View.VISIBLE);
        map_iv_auto_add_point = mPlotAreaLayout.findViewById(R.id.plot_area_iv_auto_add_point);//自动点整饰
        // Auto-add starts hidden, and nothing in this class shows it.
        map_iv_auto_add_point.setVisibility(View.GONE);
        iv_adjust = mPlotAreaLayout.findViewById(R.id.iv_adjust_point); // 点调整按钮

        ly_view_move = mPlotAreaLayout.findViewById(R.id.ly_view_move);//移动布局
        iv_move_close = mPlotAreaLayout.findViewById(R.id.iv_move_close);//关闭移动布局按钮
        iv_move_top = mPlotAreaLayout.findViewById(R.id.iv_move_top);//上移
        iv_move_bottom = mPlotAreaLayout.findViewById(R.id.iv_move_bottom);//下移
        iv_move_left = mPlotAreaLayout.findViewById(R.id.iv_move_left);//左移
        iv_move_right = mPlotAreaLayout.findViewById(R.id.iv_move_right);//右移
        iv_switch_point = mPlotAreaLayout.findViewById(R.id.new_plot_switch_point_iv);
        initClick();
    }

    /**
     * Nudges the selected vertex one fixed step; type 1 to 4 is up, down, left, right, and any
     * other type leaves the position unchanged. Needs a vertex to be selected first.
     */
    private void movePoint(int type){
        // movePoint needs an index, a position and a drawn point for the selection. Otherwise it
        // only shows the hint to select a vertex.
        if(selectIndex==-1||selectMapPos==null||selectPoint==null){
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(mContext,"选中勾绘点进行调整");
                }
            });
            return;
        }

        // z is carried over unchanged, so a moved vertex keeps its height value.
        double x = selectMapPos.getX();
        double y = selectMapPos.getY();
        double z = selectMapPos.getZ();
        // The step size passed to NewCloudMgr, which turns it into degree offsets.
        double distance = 0.1;
        switch (type){
            case 1://上
                // The longitude step is computed from the current latitude, while the latitude step
                // uses only the distance.
                y = selectMapPos.getY() + NewCloudMgr.getMoveLat(distance);
                break;
            case 2://下
                y = selectMapPos.getY() - NewCloudMgr.getMoveLat(distance);
                break;
            case 3://左
                x = selectMapPos.getX() - NewCloudMgr.getMoveLng(selectMapPos.getY() , distance);
                break;
            case 4://右
                x = selectMapPos.getX() + NewCloudMgr.getMoveLng(selectMapPos.getY() , distance);
                break;
        }


        // Current ring: the vertex is replaced in place and the whole ring rechecked. On failure
        // the old position is put back, and nothing is redrawn.
        if(POINTIN==POINT_IN_POINTLIST){
            MapPos mapPos = new MapPos(x, y, z);
            m_pointList.remove(selectIndex);
            m_pointList.add(selectIndex,mapPos);
            if(WyjzUtil.checkPolygonLegal(m_pointList)){
                selectMapPos = mapPos;
            }else{
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext,"绘制的多边形不合法");
                    }
                });
                m_pointList.remove(selectIndex);
                m_pointList.add(selectIndex,selectMapPos);
                return;
            }

            // The fill, area label, every edge and every edge label are removed and rebuilt from
            // m_pointList. The other vertex points stay drawn as they are.
            if (m_polygon != null) {
                m_vdsPolygon.remove(m_polygon);
            }

            if(m_text!=null){
                m_vdsPolygon.remove(m_text);
            }


            if (m_lines != null && m_lines.size() > 0) {
                for (Line l : m_lines) {
                    m_vdsLine.remove(l);
                }
            }

            if (m_texts != null && m_texts.size() > 0) {
                for (Text t : m_texts) {
                    m_vdsLine.remove(t);
                }
            }

            // The selected point is swapped at the same index in m_points, so the list stays
            // aligned with m_pointList.
            m_vdsPoint.remove(selectPoint);
            m_points.remove(selectIndex);
            MapPos pos = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
            selectPoint = new Point(pos, selectPointStyle);
            m_vdsPoint.add(selectPoint);
            m_points.add(selectIndex,selectPoint);

            // Edges are rebuilt from scratch as n-1 consecutive segments, plus a closing
            // first-to-last edge from three vertices on. This is the same layout that clickMap
            // produces.
            if (m_pointList.size() >= 2) {
                m_lines.clear();
                m_texts.clear();
                for (int i = 0; i < m_pointList.size() - 1; i++) {
                    Line line = MapUtil.getLine(m_proj, m_pointList.get(i), m_pointList.get(i + 1), lineStyle);
                    Text text = getText(m_pointList.get(i), m_pointList.get(i + 1));
                    if (((MainActivity) mContext).getCurMapType() == 3) {
                        line.attachTerrain(true);
                    } else {
                        line.attachTerrain(false);
                    }
                    m_lines.add(line);
                    m_texts.add(text);
                    m_vdsLine.add(line);
                    m_vdsLine.add(text);
                }
            }
            if (m_pointList.size() >= 3) {
                Line line = MapUtil.getLine(m_proj, m_pointList.get(0), m_pointList.get(m_pointList.size() - 1), lineStyle);
                Text text = getText(m_pointList.get(0), m_pointList.get(m_pointList.size() - 1));
                if (((MainActivity) mContext).getCurMapType() == 3) {
                    line.attachTerrain(true);
                } else {
                    line.attachTerrain(false);
                }
                m_lines.add(line);
                m_texts.add(text);
                m_vdsLine.add(line);
                m_vdsLine.add(text);
            }
            if (m_pointList.size() >= 3) {
                m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                if (m_polygon != null) {
                    m_vdsPolygon.add(m_polygon);
                }
                this.addTextOverlay();
            }

        }else if(POINTIN == POINT_IN_POLYGONS){

            // Saved ring: polygonMapPoints is the ring's own posList, so the move, and its undo on
            // failure, happen in place.
            MapPos mapPos = new MapPos(x, y, z);
            GWMultiPolygon gwMultiPolygon = polygons.get(polygonKey);
            if(gwMultiPolygon==null)return;
            List<MapPos> polygonMapPoints = gwMultiPolygon.getPosList();
            polygonMapPoints.remove(selectIndex);
            polygonMapPoints.add(selectIndex,mapPos);
            if(WyjzUtil.checkPolygonLegal(polygonMapPoints)){
                // The old fill, area label and delete marker are removed, then the same marker
                // object is re-added, so the delete marker keeps its original position.
                m_vdsPolygon.remove(gwMultiPolygon.getDelelteMarker());

                m_vdsPolygon.remove(gwMultiPolygon.getPolygon());
                m_vdsPolygon.remove(gwMultiPolygon.getAreaTx());

                List<Line> lines = gwMultiPolygon.getLines();
                for(Line l : lines){
                    m_vdsLine.remove(l);
                }
                for(Text t : gwMultiPolygon.getTexts()){
                    m_vdsLine.remove(t);
                }

                selectMapPos = mapPos;

                m_vdsPoint.remove(selectPoint);
                List<Point> polygonPoints = gwMultiPolygon.getPoints();
                polygonPoints.remove(selectIndex);
                MapPos pos = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
                selectPoint = new Point(pos, selectPointStyle);
                m_vdsPoint.add(selectPoint);
                polygonPoints.add(selectIndex,selectPoint);


                // Fill and area label are recomputed from the edited posList and stored back on
                // the ring, so later deletion removes the new elements.
                gwMultiPolygon.polygon = MapUtil.getPolygon(m_proj, gwMultiPolygon.getPosList(), polygonStyle);
                gwMultiPolygon.areaTx = this.getTextOverlay(gwMultiPolygon.getPosList());

                m_vdsPolygon.add(gwMultiPolygon.getPolygon());
                m_vdsPolygon.add(gwMultiPolygon.getAreaTx());
                m_vdsPolygon.add(gwMultiPolygon.getDelelteMarker());

                // Edges and labels are rebuilt as refreashGWMultiPolgyon draws them, closing edge included.
                addEdges(gwMultiPolygon);

            }else{
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext,"绘制的多边形不合法");
                    }
                });
                // The old position is restored in place. The drawn point and selectMapPos were not
                // changed on this path.
                polygonMapPoints.remove(selectIndex);
                polygonMapPoints.add(selectIndex,selectMapPos);
                return;
            }

        }
    }

    //重绘多边形
    private void refreashGWMultiPolgyon(GWMultiPolygon gwMultiPolygon) {
        // Rebuilds one saved ring's fill, area label, edges and vertex points from its positions.
        // It stores them on the ring and adds them to the sources. Callers clear the sources
        // first, so no old elements are left behind.
        if(gwMultiPolygon==null)return;
        gwMultiPolygon.polygon = MapUtil.getPolygon(m_proj, gwMultiPolygon.getPosList(), polygonStyle);
        gwMultiPolygon.areaTx = this.getTextOverlay(gwMultiPolygon.getPosList());

        m_vdsPolygon.add(gwMultiPolygon.getPolygon());
        m_vdsPolygon.add(gwMultiPolygon.getAreaTx());
        m_vdsPolygon.add(gwMultiPolygon.getDelelteMarker());

        addEdges(gwMultiPolygon);
        List<MapPos> posList = gwMultiPolygon.getPosList();

        List<Point> points = new ArrayList<>();
        for (int i =0;i< posList.size();i++) {
            // The selected vertex of the selected ring keeps selectPointStyle across redraws.
            // Every other ring ends with a lastPointStyle vertex.
            if (POINTIN==POINT_IN_POLYGONS&&polygons.get(polygonKey)==gwMultiPolygon){
                if(selectIndex==i){
                    Point point = new Point(PubDef.getPosOnMapFrom84(m_proj, posList.get(i)), selectPointStyle);
                    points.add(point);
                }else {
                    Point point = new Point(PubDef.getPosOnMapFrom84(m_proj, posList.get(i)), i == posList.size() - 1 ? lastPointStyle : pointStyle);
                    points.add(point);
                }
            }else{
                Point point = new Point(PubDef.getPosOnMapFrom84(m_proj, posList.get(i)), i == posList.size() - 1 ? lastPointStyle : pointStyle);
                points.add(point);
            }

        }
        // The ring's point list is replaced with the new objects, so deletion and restyling act on
        // what is now drawn.
        gwMultiPolygon.points = points;
        for (Point p : gwMultiPolygon.getPoints()) {
            m_vdsPoint.add(p);
        }
    }

    // Builds the polygon's edges and length labels (closing edge from three vertices on), stores
    // them on it and adds them to m_vdsLine.
    private void addEdges(GWMultiPolygon gwMultiPolygon) {
        // The elements are stored on the ring before they are added to m_vdsLine, so they can
        // later be removed ring by ring.
        List<Line> lines = new ArrayList<>();
        List<Text> texts = new ArrayList<>();
        List<MapPos> posList = gwMultiPolygon.getPosList();
        if (posList.size() >= 2) {
            // With two vertices only the edge 0-1 is built. With n vertices, n of three or more,
            // there are n edges, and the modulo makes the last one run back to vertex 0. Example
            // with 4 vertices: 0-1, 1-2, 2-3, 3-0.
            for (int i = 0; i < posList.size() - (posList.size() >= 3 ? 0 : 1); i++) {
                Line line = MapUtil.getLine(m_proj, posList.get(i), posList.get((i + 1) % posList.size()), lineStyle);
                Text text = getText(posList.get(i), posList.get((i + 1) % posList.size()));
                if (((MainActivity) mContext).getCurMapType() == 3) {
                    line.attachTerrain(true);
                } else {
                    line.attachTerrain(false);
                }
                lines.add(line);
                texts.add(text);
            }
        }
        gwMultiPolygon.lines = lines;
        gwMultiPolygon.texts = texts;

        for (Line l : gwMultiPolygon.getLines()) {
            m_vdsLine.add(l);
        }

        for (Text t : gwMultiPolygon.getTexts()) {
            m_vdsLine.add(t);
        }
    }

    /**
     * Redraws every saved ring. A null map, before any ring was saved, draws nothing.
     */
    private void refreashGWMultiPolygons(Map<String,GWMultiPolygon> polygonMap) {
        if(polygonMap==null)return;
        Set<String> polygonKeys = polygonMap.keySet();
        for (String key : polygonKeys) {
            GWMultiPolygon gwMultiPolygon = polygonMap.get(key);
            refreashGWMultiPolgyon(gwMultiPolygon);
        }
    }

    //撤回绘制点
    private void revoke() {
        // Undoes the last vertex of the current ring only. It drops the last position and its
        // point and restyles the new end vertex. A line loses one edge and label. A polygon loses
        // two, its last edge and the closing edge, and then gets a new closing edge.
        if (m_pointList != null && m_pointList.size() > 0) {
            m_pointList.remove(m_pointList.size() - 1);
        }

        if(m_points!=null&&m_points.size()>0){
            m_vdsPoint.remove(m_points.get(m_points.size() - 1));
            m_points.remove(m_points.size() - 1);
            changeNormalPointToLast();
        }

        // Example for a polygon: vertices A, B, C, D with edges AB, BC, CD, DA lose DA and CD
        // here, then gain the closing edge AC below. From A, B, C only AB is left.
        if (m_lines != null && m_lines.size() > 0) {
            m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
            m_lines.remove(m_lines.size() - 1);
        }
        if (mType == 3) {
            if (m_lines != null && m_lines.size() > 0) {
                m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
                m_lines.remove(m_lines.size() - 1);
            }
        }

        if (m_texts != null && m_texts.size() > 0) {
            m_vdsLine.remove(m_texts.get(m_texts.size() - 1));
            m_texts.remove(m_texts.size() - 1);
        }
        if (mType == 3) {
            if (m_texts != null && m_texts.size() > 0) {
                m_vdsLine.remove(m_texts.get(m_texts.size() - 1));
                m_texts.remove(m_texts.size() - 1);
            }
        }


        if (mType == 3) {
            //首尾两点重新连线
            if (m_pointList != null && m_pointList.size() > 2) {
                MapPos start = m_pointList.get(0);
                MapPos end = m_pointList.get(m_pointList.size() - 1);
                Line line = MapUtil.getLine(m_proj, start, end, lineStyle);
                Text text = getText(start, end);
                if (((MainActivity) mContext).getCurMapType() == 3) {
                    line.attachTerrain(true);
                } else {
                    line.attachTerrain(false);
                }
                m_lines.add(line);
                m_texts.add(text);
            }
            // Only the polygon source is cleared here. The saved rings and the current fill are
            // redrawn into it below.
            m_vdsPolygon.clear();
        }
        // Points and lines are rebuilt from the lists, after the saved rings when in polygon type.
        m_vdsLine.clear();
        m_vdsPoint.clear();
        if (mType == 3) {
            refreashGWMultiPolygons(polygons);
        }
        for (Point p : m_points) {
            m_vdsPoint.add(p);
        }
        for (Line l : m_lines) {
            m_vdsLine.add(l);
        }

        for (Text t : m_texts) {
            m_vdsLine.add(t);
        }
        if (mType == 3) {
            //绘制多边形
            if (m_pointList.size() >= 3) {
                m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                if (m_polygon != null) {
                    m_vdsPolygon.add(m_polygon);
                }
                this.addTextOverlay();
            }
        }
    }

    /**
     * Local save path, used offline, when no service is configured, or after a failed submission.
     * It clears f_requestid, updates the record by f_id, refreshes the detail screen, and closes
     * this screen.
     */
    private void saveGalleryAndRefresh(ConfigTaskTuban tuban){
        List<TaskField> taskFields = tuban.getTaskFields();
        String[] whereArgs;
        String oldWKT;
        // Only the first f_requestid field is cleared, which is enough as long as the field name
        // appears once.
        for (TaskField taskField : taskFields) {
            if (taskField.f_fieldname.equals("f_requestid")) {
                taskField.setValue("");
                break;
            }
        }
        // This is whatever tuBanKeyValue holds now. The saveWkt methods have already stored the
        // new WKT there before calling this method.
        oldWKT = isShape1?tuBanKeyValue.get("f_shape1"):tuBanKeyValue.get("f_shape");
        whereArgs = new String[]{tuBanKeyValue.get("f_id")};
        // A failed update is logged and shown, and the screen stays open without refreshing.
        if(!dataManager.updateData(tuban, " f_id = ?", whereArgs)){
            Log.e("haha", "accept: " + strErr);
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext,"保存失败");
                }
            });
            return;
        }
        // The refresh goes to whichever detail screen the task uses, then its navigation and cloud
        // icons are reset.
        if(taskInfo.isUseNewDetail()) {
            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(oldWKT,xzqdmBuf.toString(),xzqmcBuf.toString(),xzqdmSysBuf.toString());
            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
            mUiMgr.getConfigTaskTubanNewDetailMgr().resetCloudIcon();
        }
        else {
            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(oldWKT,xzqdmBuf.toString(),xzqmcBuf.toString(),xzqdmSysBuf.toString());
            mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
            mUiMgr.getConfigTaskTubanDetailMgr().resetCloudIcon();
        }
        backBtnClick();
    }

    //保存绘制的多边形
    private void savePolygon() {
        // Moves the current ring into polygons. Positions are copied as new x/y objects, dropping
        // z. The element lists are copied so the same drawn objects are kept. A new UUID keys the
        // ring and tags its delete marker.
        List<MapPos> copyMapPos = new ArrayList<>();
        for(MapPos mapPos : m_pointList){
            MapPos mapPoss = new MapPos(mapPos.getX(), mapPos.getY());
            copyMapPos.add(mapPoss);
        }

        // Built from the copied positions, so later changes to m_pointList do not affect the
        // stored fill.
        Polygon polygon = MapUtil.getPolygon(m_proj, copyMapPos, polygonStyle);

        if (polygons == null) {
            polygons = new Hashtable<>();
        }

        List<Line> lines = new ArrayList<>();
        for (Line l : m_lines) {
            lines.add(l);
        }

        List<Text> texts = new ArrayList<>();
        for (Text text : m_texts) {
            texts.add(text);
        }

        List<Point> points = new ArrayList<>();
        for (Point p : m_points) {
            points.add(p);
        }
        // The area label and delete marker are computed here, before m_pointList is cleared below,
        // because addPolygonDeleteIv reads m_pointList.
        Text areaTx = this.getTextOverlay(copyMapPos);
        String guid = UUID.randomUUID().toString();
        Marker delelteMarker = this.addPolygonDeleteIv();
        delelteMarker.setMetaDataElement("ID",new Variant(guid));
        GWMultiPolygon gwMultiPolygon = new GWMultiPolygon(guid,polygon, lines, texts, points,areaTx,copyMapPos,delelteMarker);

        // Once stored, the current drawing is emptied and every saved ring is redrawn, which also
        // rebuilds the new ring's elements.
        polygons.put(guid, gwMultiPolygon);
        m_vdsPolygon.clear();
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts.clear();
        refreashGWMultiPolygons(polygons);
    }

    /**
     * 生成绘制面的WKT
     */
    final void saveWKTAndSendCloud( List<MapPos> geoPoints){
        // Builds two WKT strings: wktFace in the map's own system and wktGFace in the other one
        // (GCJ-02 and WGS84 swap). Non-empty geoPoints is the current ring, placed after all saved
        // rings. An empty list means only the saved rings are written.
        String wktFace = null;
        String wktGFace = null;
        GeometryFactory geometryFactory = new GeometryFactory();
        // One ring gives POLYGON text. Any saved ring plus a current ring gives MULTIPOLYGON.
        if (geoPoints.size() != 0) {
        com.vividsolutions.jts.geom.Polygon wktPolygon = getWktPolygonByPos(geoPoints);
        List<MapPos> gpsPoints = new ArrayList<>(); // 另一坐标系下的坐标
            if (mApp.is_gcj02) {
                for (MapPos geoPoint : geoPoints) {
                    gpsPoints.add(GCJ02Util.gcj02ToGps84(geoPoint));
                }
            } else {
                for (MapPos geoPoint : geoPoints) {
                    gpsPoints.add(GCJ02Util.gps84ToGcj02(geoPoint));
                }
            }
            com.vividsolutions.jts.geom.Polygon wktGPolygon = getWktPolygonByPos(gpsPoints);
            // The arrays have one slot per saved ring plus one for the current ring, which goes
            // last. The saved rings follow Hashtable key order.
            if (polygons != null && polygons.size() != 0) { // 已绘制部分有图斑信息，绘制新图斑在已绘制面的基础上追加一个Polygon
                com.vividsolutions.jts.geom.Polygon[] polygonArr = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                com.vividsolutions.jts.geom.Polygon[] polygonGArr = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                int index = 0;
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gwMultiPolygon = polygons.get(key);
                    polygonArr[index] = getWktPolygonByPos(gwMultiPolygon.getPosList());

                    List<MapPos> geoGPoints = new ArrayList<>(); // 另一坐标系下的坐标
                    if (mApp.is_gcj02) {
                        for (MapPos mapPos : gwMultiPolygon.getPosList()) {
                            geoGPoints.add(GCJ02Util.gcj02ToGps84(mapPos));
                        }
                    } else {
                        for (MapPos mapPos : gwMultiPolygon.getPosList()) {
                            geoGPoints.add(GCJ02Util.gps84ToGcj02(mapPos));
                        }
                    }

                    polygonGArr[index] = getWktPolygonByPos(geoGPoints);
                    index++;
                }
                polygonArr[index] = wktPolygon;
                wktFace = geometryFactory.createMultiPolygon(polygonArr).toString();

                polygonGArr[index] = wktGPolygon;
                wktGFace = geometryFactory.createMultiPolygon( polygonGArr).toString();

            } else { // 只绘制一个面
                wktFace = wktPolygon.toString();
                wktGFace = wktGPolygon.toString();
            }
        } else {
            // Empty geoPoints with polygons still null means nothing was drawn, so no field is
            // written and nothing is sent.
            if (polygons == null) {
                return;
            }
            String wktAllFace = null;
            String wktAllGFace = null;
            int index = 0;
            // Exactly one saved ring is written as POLYGON. Two or more are written as
            // MULTIPOLYGON in key order.
            if (polygons.size() == 1) {
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gwMultiPolygon = polygons.get(key);
                    com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(gwMultiPolygon.getPosList());
                    wktAllFace = polygon.toString();

                    List<MapPos> gwGPosList = new ArrayList<>(); // 另一坐标系下的坐标
                    if (mApp.is_gcj02) {
                        for (MapPos mapPos : gwMultiPolygon.getPosList()) {
                            gwGPosList.add(GCJ02Util.gcj02ToGps84(mapPos));
                        }
                    } else {
                        for (MapPos mapPos : gwMultiPolygon.getPosList()) {
                            gwGPosList.add(GCJ02Util.gps84ToGcj02(mapPos));
                        }
                    }

                    com.vividsolutions.jts.geom.Polygon polygonG = getWktPolygonByPos(gwGPosList);
                    wktAllGFace = polygonG.toString();

                }
            } else {
                com.vividsolutions.jts.geom.Polygon[] polygons2 = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                com.vividsolutions.jts.geom.Polygon[] polygonGs = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gwMultiPolygon = polygons.get(key);
                    polygons2[index] = getWktPolygonByPos(gwMultiPolygon.getPosList());

                    List<MapPos> gwGPosList = new ArrayList<>(); // 另一坐标系下的坐标
                    if (mApp.is_gcj02) {
                        for (MapPos mapPos : gwMultiPolygon.getPosList()) {
                            gwGPosList.add(GCJ02Util.gcj02ToGps84(mapPos));
                        }
                    } else {
                        for (MapPos mapPos : gwMultiPolygon.getPosList()) {
                            gwGPosList.add(GCJ02Util.gps84ToGcj02(mapPos));
                        }
                    }

                    polygonGs[index] = getWktPolygonByPos(gwGPosList);
                    index++;
                }
                wktAllGFace = geometryFactory.createMultiPolygon( polygonGs).toString();
                wktAllFace = geometryFactory.createMultiPolygon( polygons2).toString();
            }

            wktGFace = wktAllGFace;
            wktFace = wktAllFace;

        }
        // Field mapping on a GCJ-02 map: f_shape_g gets the map-system WKT, and f_shape or
        // f_shape1 gets the converted WGS84 one. On a WGS84 map, f_shape_g gets the GCJ-02
        // conversion.
        if (mApp.is_gcj02) {
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape_g")) {
                    taskField.setValue(wktFace);
                    break;
                }
            }
            // With isShape1, both tuBanKeyValue keys take the new WKT, but only the f_shape1 field
            // of the record changes.
            if (isShape1) {
                tuBanKeyValue.put("f_shape1", wktGFace);//存记录的form1wkt值
                tuBanKeyValue.put("f_shape", wktGFace);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(wktGFace);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape", wktGFace);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(wktGFace);
                        break;
                    }
                }
            }
        } else {
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape_g")) {
                    taskField.setValue(wktGFace);
                    break;
                }
            }
            if (isShape1) {
                tuBanKeyValue.put("f_shape1", wktFace);//存记录的form1wkt值
                tuBanKeyValue.put("f_shape", wktFace);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(wktFace);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape", wktFace);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(wktFace);
                        break;
                    }
                }
            }
        }

        // Online with a network, the shape is submitted as a cloud query. Otherwise the record is
        // saved locally and the screen closes.
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            sendCloudQuery();
        } else {
            saveGalleryAndRefresh(configTaskTuban);
        }
    }

    /**
     * Stores the line as a LINESTRING in the map's own coordinates, without writing f_shape_g. It
     * then sends or saves the same way as saveWKTAndSendCloud. An empty list writes nothing.
     */
    final void saveWktLine( List<MapPos> currentLinePosList) {
        if (CollectionUtil.isEmpty(currentLinePosList)) {
            return;
        }
        // One JTS coordinate per vertex in drawing order. The line is open, so nothing is repeated
        // at the end.
        Coordinate[] coordinates = new Coordinate[currentLinePosList.size()];
        for (int i = 0; i < currentLinePosList.size(); i++) {
            coordinates[i] = new Coordinate(currentLinePosList.get(i).getX(), currentLinePosList.get(i).getY());
        }
        GeometryFactory geometryFactory = new GeometryFactory();
        String wkt = geometryFactory.createLineString(coordinates).toString();

        // Unlike the polygon path, only the chosen key (f_shape1 or f_shape) is updated in
        // tuBanKeyValue.
        if (isShape1) {
            tuBanKeyValue.put("f_shape1", wkt);//存记录的form1wkt值
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape1")) {
                    taskField.setValue(wkt);
                    break;
                }
            }
        } else {
            tuBanKeyValue.put("f_shape", wkt);
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape")) {
                    taskField.setValue(wkt);
                    break;
                }
            }
        }
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            sendCloudQuery();
        } else {
            saveGalleryAndRefresh(configTaskTuban);
        }
    }

    /**
     * Stores the point as POINT WKT in the map's coordinates, in f_shape1 or f_shape, then sends
     * or saves like the other save methods.
     */
    final void saveWktPoint(MapPos mapPos) {
        Coordinate coordinate = new Coordinate(mapPos.getX(), mapPos.getY());
        GeometryFactory geometryFactory = new GeometryFactory();
        Geometry geometry = geometryFactory.createPoint(coordinate);
        if (isShape1) {
            tuBanKeyValue.put("f_shape1", geometry.toText());//存记录的form1wkt值
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape1")) {
                    taskField.setValue(geometry.toText());
                    break;
                }
            }
        } else {
            tuBanKeyValue.put("f_shape", geometry.toText());
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape")) {
                    taskField.setValue(geometry.toText());
                    break;
                }
            }

        }
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            sendCloudQuery();
        } else {
            saveGalleryAndRefresh(configTaskTuban);
        }
    }

    /**
     * Delegates to sendCloudQuery1.
     */
    private void sendCloudQuery() {
        sendCloudQuery1();
    }

    /**
     * 过滤出基础、时序影像、高级查询、多年现状的云查询列表，拼装成CloudService对象，并提交
     */
    private void sendCloudQuery1() {
        //过滤出基础、时序影像、高级查询、多年现状的云查询列表，拼装成CloudService对象，并提交
        if (!mApp.isOnlineLogin()) {
            // Login and network are checked again here, because this method can be reached from
            // paths that checked them earlier.
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // Tags come from the nation cloud nodes. Tags containing 基础 are forced on and locked, and
        // the others start off but can be changed.
        List<CloudTag> cloudTags = new ArrayList<>();//云查询项列表
        List<CloudTag> nationTags = CloudUtil
                .getNationCloudTagsFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isNotEmpty(nationTags)) {
            for (CloudTag tag : nationTags) {
                if (tag.getTag().contains("基础")) {
                    //如果是基础项，设成默认选中
                    tag.setSel(true);
                    tag.setCanChangeSel(false);
                } else {
                    tag.setSel(false);
                    tag.setCanChangeSel(true);
                }
            }
            //基础云查询显示在第一个位置，时序影像第二，高级查询第三，多年现状第四
            Collections.sort(nationTags, new Comparator<CloudTag>() {
                // Sorts by the first matching keyword: 基础, then 时序影像, 高级查询, 多年现状, with all other
                // tags equal. A null tag counts as matching nothing. The sort is stable, so [高级查询,
                // X, 基础] becomes [基础, 高级查询, X].
                @Override
                public int compare(CloudTag o1, CloudTag o2) {
                    if (o1.getTag() != null && o1.getTag().contains("基础")) {
                        return o2.getTag() != null && o2.getTag().contains("基础") ? 0 : -1;
                    }
                    if (o2.getTag() != null && o2.getTag().contains("基础")) {
                        return 1;
                    }
                    if (o1.getTag() != null && o1.getTag().contains("时序影像")) {
                        return o2.getTag() != null && o2.getTag().contains("时序影像") ? 0 : -1;
                    }
                    if (o2.getTag() != null && o2.getTag().contains("时序影像")) {
                        return 1;
                    }
                    if (o1.getTag() != null && o1.getTag().contains("高级查询")) {
                        return o2.getTag() != null && o2.getTag().contains("高级查询") ? 0 : -1;
                    }
                    if (o2.getTag() != null && o2.getTag().contains("高级查询")) {
                        return 1;
                    }
                    if (o1.getTag() != null && o1.getTag().contains("多年现状")) {
                        return o2.getTag() != null && o2.getTag().contains("多年现状") ? 0 : -1;
                    }
                    if (o2.getTag() != null && o2.getTag().contains("多年现状")) {
                        return 1;
                    }
                    return 0;
                }
            });
            cloudTags.addAll(nationTags);
        }

        // Services are built from the sorted tags. With none configured, the user is told and the
        // record is saved locally instead.
        cloudServices = CloudUtil
                .getNationCloudServicesFromTags(cloudTags);
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext,
                    mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            saveGalleryAndRefresh(configTaskTuban);
            return;
        }

        // Reads back the WKT that the save method just stored, then converts it to a JTS geometry
        // and WKB for the request.
        String wkt = (isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape"));
        WKTReader reader = new WKTReader();
        WKBWriter wr = new WKBWriter();
        com.vividsolutions.jts.geom.Geometry geometry = null;
        byte[] bytes = null;
        try {
            geometry = reader.read(wkt);
            bytes = wr.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (geometry == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }
        double area = 0;//面积，单位m2
        double centerLat = 0;
        double centerLon = 0;
        //整个多边形的中心点（注意，是封闭多边形时候该坐标值不在图形当中。可以不用考虑）
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geometry);
        // The center is the integer average of the microdegree values, truncated by both the cast
        // and the long division, then scaled back to degrees. Example: 39900000 and 39900001 give
        // 39900000, which is 39.9.
        if (geoPoints.size() > 0) {
            long sumY = 0;
            long sumX = 0;
            for (GeoPoint geoPoint : geoPoints) {
                sumY += (long) geoPoint.mLat;
                sumX += (long) geoPoint.mLon;
            }
            centerLat = (sumY / geoPoints.size()) / 1000000.0;
            centerLon = (sumX / geoPoints.size()) / 1000000.0;
            area = MapUtil.getArea(geometry);
        }
        // A point is replaced by a circle polygon around the center, with steps of π/20 around it.
        // The 200 m radius is converted to Mercator map units by getDistOnMap, and the area is
        // taken from the circle.
        if (wkt.contains("POINT")) {
            // 点模式，则自动取周边200米
            GeoPoint geoPoint = new GeoPoint((int) (centerLat * 1e6), (int) (centerLon * 1e6));
            float nearByDistance = 200;
            float distOnMap = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(geoPoint, nearByDistance);
            MapPos mapPos = PubDef.GeoPointToMapPosMec(geoPoint);
            ArrayList<MapPos> posArrayList = new ArrayList<>();
            double pt = Math.PI / 20; // 离散时进行的步长
            double x, y; // 定义多边形点的x,y值
            for (double i = pt; i <= 2 * Math.PI; i += pt) {
                x = mapPos.getX() + distOnMap * Math.sin(i); // 生成多边形经度
                y = mapPos.getY() + distOnMap * Math.cos(i); // 生成多边形纬度
                posArrayList.add(PubDef.MapPosMecToPos84(new MapPos(x, y)));
            }

            com.vividsolutions.jts.geom.Geometry geom = getWktPolygonByPos(posArrayList);
            area = Spatialcalculate.toAreaMapPos(posArrayList);

            wkt = geom.toString();
            try {
                geometry = reader.read(wkt);
                bytes = wr.write(geometry);
            } catch (ParseException e) {
                e.printStackTrace();
                ToastUtil.showMsg(mContext, "绘制点云查询失败：" + e.getMessage());
                return;
            }

        }
        // The area is converted from square meters to mu (÷666.66) and rounded half up to two
        // decimals. The radius is sqrt(mj/π). Example: 6666.6 m² gives 10.00 mu and a radius of
        // about 1.78.
        BigDecimal mj = new BigDecimal(area / 666.66).setScale(2, BigDecimal.ROUND_HALF_UP);
        // One requestId is shared by every service in this submission. Each service still gets its
        // own id.
        String requestId = UUID.randomUUID().toString();
        String timeFormat = Constant.SDF_REQUESTTIME_DB.format(new Date());
        for (CloudService cloudService : cloudServices) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = requestId;
            cloudService.bh = "";
            // On a pad, a larger image size is requested. On other devices the services keep the
            // size they were built with.
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = 2;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = geometry.toText();
            cloudService.shape = bytes;
            cloudService.mj = mj.doubleValue();
            cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(mj)) / Math.PI);
            cloudService.centerLat = centerLat * 1.0;
            cloudService.centerLon = centerLon * 1.0;
            cloudService.requestTime = timeFormat;
            cloudService.mod = CloudMod.Gallery.getValue();
            cloudService.typeMark = 0;
        }

        //把requestid保存到图斑
        List<TaskField> taskFields = configTaskTuban.getTaskFields();
        // The requestId is put into the record's field now. The record is written on success, or
        // through saveGalleryAndRefresh on failure, which clears the field again.
        for (TaskField field : taskFields) {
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

        //在子线程中逐个提交云查询请求，结果回到主线程处理
        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> e) throws Exception {
                // Runs on the worker thread and submits the services one at a time. A service
                // whose nodeId equals the literal compared here is only stored locally, with state
                // -1. The first failed submission emits an error and stops the loop.
                boolean flag = true;
                for (CloudService cloudService : cloudServices) {
                    if ("dc155516-9f49-4857-878a-45746cb0b434".equalsIgnoreCase(cloudService.nodeId)) {
                        //该节点不提交请求，只写入本地库
                        cloudService.state = -1;
                        CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                        continue;
                    } else {
                        //2.阻塞式调用上传接口
                        String content = CloudUtil.changeNotArrayDateToJson(cloudService);
                        // Blocking call. It fills strCloudAreaCode, strLocationName and returnId,
                        // which the lines below copy onto the service.
                        m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id,
                                cloudService.nodeId,
                                cloudService.requestId,
                                cloudService.tag,
                                cloudService.typeMark,
                                cloudService.bh, content,
                                cloudService.centerLon, cloudService.centerLat,
                                CloudMod.valueOf(cloudService.mod),
                                strCloudAreaCode, strLocationName, returnId, strErr);
                        if (!m_bResult) {
                            e.onError(new Throwable("新增云查询请求失败：" + strErr));
                            flag = false;
                            break;
                        }
                    }
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(
                            strCloudAreaCode.toString(), countyInfo, strErr)) {
                        cloudService.regionName = countyInfo.name;
                    }
                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();
                    // Any local row under the client id is deleted, then the id becomes the
                    // server's returnId, so the insert on the main thread uses the server id.
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                    }
                    cloudService.id = returnId.toString();
                }
                // flag is false once onError has been emitted, so onNext never follows an error.
                if (flag) {
                    e.onNext(cloudServices);
                    e.onComplete();
                }
            }
        })
                .compose(RxJavaUtil.<List<CloudService>>transformerToMain())
                .subscribe(new Consumer<List<CloudService>>() {
                    @Override
                    public void accept(List<CloudService> cloudServices) throws Exception {
                        //插入本地数据库，记录云查询。
                        for (CloudService cloudService : cloudServices) {
                            // On the main thread, every emitted service is stored with state 0,
                            // then the progress dialog is swapped for a success dialog.
                            cloudService.state = 0;
                            CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                        }

                        //进度框小时动画
                        mProgressDialog.dismiss();
                        //更新状态为云查询上传成功，并弹框等待3秒
                        final SuccessDialog upSuccessDialog = new SuccessDialog(mContext);
                        upSuccessDialog.setCancelable(false);
                        upSuccessDialog.setCanceledOnTouchOutside(false);
                        upSuccessDialog.show();
                        Observable.timer(3000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        upSuccessDialog.dismiss();
                                    }
                                });

                        //图斑状态更改，如果没有提交解译审核，需要更新状态为待解译审核
                        if (!dataManager.updateData(configTaskTuban, " f_id =? ",
                                new String[]{tuBanKeyValue.get("f_id")})) {
                            Log.e("haha", "accept: " + strErr);
                        }

                        // Status 4 advances to 5 in both tuBanKeyValue and the record field,
                        // followed by a second update of the record.
                        if (tuBanKeyValue.get("f_status").equals("4")) {
                            tuBanKeyValue.put("f_status", "5");
                            List<TaskField> taskFields = configTaskTuban.getTaskFields();
                            for (TaskField field : taskFields) {
                                if (field.f_fieldname.equals("f_status")) {
                                    field.setValue(5);
                                    break;
                                }
                            }
                            dataManager.updateData(configTaskTuban, " f_id =? ",
                                    new String[]{tuBanKeyValue.get("f_id")});
                        }
                        // A second success dialog. When its timer fires, the detail screen is
                        // refreshed with the new shape and this screen closes.
                        final SuccessDialog cloudQuerySuccessDilog = new SuccessDialog(mContext, String.valueOf(15));
                        cloudQuerySuccessDilog.setCancelable(false);
                        cloudQuerySuccessDilog.setCanceledOnTouchOutside(false);
                        cloudQuerySuccessDilog.show();
                        Observable.timer(0x0dac, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        cloudQuerySuccessDilog.dismiss();
                                        String spatial;
                                        if (isShape1) {
                                            spatial = tuBanKeyValue.get("f_shape1");
                                        } else {
                                            spatial = tuBanKeyValue.get("f_shape");
                                        }
                                        if (taskInfo.isUseNewDetail()) {
                                            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(spatial, xzqdmBuf.toString(),
                                                    xzqmcBuf.toString(), xzqdmSysBuf.toString());
                                            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
                                            mUiMgr.getConfigTaskTubanNewDetailMgr().resetCloudIcon();
                                        } else {
                                            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(spatial, xzqdmBuf.toString(),
                                                    xzqmcBuf.toString(), xzqdmSysBuf.toString());
                                            mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
                                            mUiMgr.getConfigTaskTubanDetailMgr().resetCloudIcon();
                                        }
                                        backBtnClick();
                                    }
                                });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A message containing 云查询权限范围 gets a centered jurisdiction message, any
                        // other message is shown as it is. Either way the record is then saved
                        // locally.
                        mProgressDialog.dismiss();
                        //弹框
                        if (throwable.getMessage() != null && throwable.getMessage().contains("云查询权限范围")) {
                            ToastUtil.showMsgInCenterLongLager(mContext,
                                    "请在您所在的辖区权限范围内操作", Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        } else {
                            ToastUtil.showMsgLongTime(mContext, throwable.getMessage());
                        }
                        //云查询失败保存列表
                        saveGalleryAndRefresh(configTaskTuban);
                    }
                });

    }

    /**
     * A second way to submit. It builds services from all configured nodes and sends them in one
     * addNewCloudQueryAll call with the WKB, the area in mu, the WKT and the center. On success it
     * stores each service and copies the first non-empty requestId into the record.
     */
    private void sendCloudQuery2() {
        //1.判断登录状态
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        //2.判断网络连接是否正常
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        //3.新增项
        //3.1.获取已配置云查询项
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        // With no configured services the record is saved locally, the same as in sendCloudQuery1.
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            saveGalleryAndRefresh(configTaskTuban);
            return;
        }

        //3.发送请求
        final byte[] Shape;
        final String WKT;
        final float Tbmj;
        String Shp;
        // The shape is read from the field chosen by isShape1, as it was stored by the save
        // method.
        if (isShape1) {
            Shp = tuBanKeyValue.get("f_shape1");
        } else {
            Shp = tuBanKeyValue.get("f_shape");
        }
        WKTReader wktReader = new WKTReader();
        WKBWriter wkbWriter = new WKBWriter();
        Geometry geom = null;
        try {
            geom = wktReader.read(Shp);
            wkbWriter.write(geom);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (geom == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }
        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(geom);
        double lon = 0;
        double lat = 0;
        double area = 0;
        // Same microdegree integer averaging as sendCloudQuery1, without the per-value cast.
        if (geoPointList.size() > 0) {
            long intlon = 0;
            long intlat = 0;
            for (GeoPoint geoPoint : geoPointList) {
                intlat += geoPoint.mLat;
                intlon += geoPoint.mLon;
            }
            lon = (double) (intlon / geoPointList.size()) / 1000000;
            lat = (double) (intlat / geoPointList.size()) / 1000000;
            area = MapUtil.getArea(geom);
        }

        // 点：以中心点画半径200的圆形多边形
        if (Shp.contains("POINT")) {
            // A point becomes a circle polygon of 200 m radius around the center, stepping 2π/40
            // per vertex.
            GeoPoint geoPoint = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
            double range = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(geoPoint, (float) 200);
            MapPos m_x1 = PubDef.GeoPointToMapPosMec(geoPoint);
            ArrayList<MapPos> posLists = new ArrayList<MapPos>();
            for (double d = (2 * Math.PI) / 40; d <= 2 * Math.PI; d = d + (2 * Math.PI) / 40) {
                MapPos m_x2 = new MapPos(m_x1.getX() + range * Math.sin(d), m_x1.getY() + range * Math.cos(d));
                posLists.add(PubDef.MapPosMecToPos84(m_x2));
            }
            com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(posLists);
            area = Spatialcalculate.toAreaMapPos(posLists);
            Shp = polygon.toString();
            try {
                geom = wktReader.read(Shp);
                wkbWriter.write(geom);
            } catch (ParseException e) {
                e.printStackTrace();
                ToastUtil.showMsg(mContext, "绘制点云查询失败：" + e.getMessage());
                return;
            }
        }


        // The area is rounded half up to two decimals in mu and passed as a float.
        BigDecimal bigDecimal = new BigDecimal(area / 666.66);
        Tbmj = (float) bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        WKT = Shp;
        Shape = GeometryUtil.getWkbFromWkt(WKT);

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();
        final double centerLon = lon;
        final double centerLat = lat;

        // A disposed composite cannot accept new subscriptions, so a new one is made after
        // destroyLayout has disposed the old one.
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }

        Disposable ds = Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> e) throws Exception {
                // One blocking call submits all services. Image size 530×426 is fixed here, and
                // the task's f_bizid is sent with it.
                m_bResult = mApp.getSurveyLogic().addNewCloudQueryAll(cloudServices, 2, Shape, Tbmj, WKT, 530, 426, centerLon * 1.0, centerLat * 1.0, CloudMod.Normal, "", 0, taskInfo.f_bizid, strErr);
                if (m_bResult == false) {
                    Throwable th = new Throwable("新增云查询请求失败：" + strErr.toString());
                    e.onError(th);
                } else {
                    boolean m_bRet = true;
                    // Every service's state is reset to 0 before it is stored. Success requires
                    // every write to succeed.
                    for (CloudService cloudService : cloudServices) {
                        cloudService.state = 0;
                        // addNewCloudToDb is evaluated before m_bRet, so every service is still
                        // written after an earlier write failed.
                        m_bRet = CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr) && m_bRet;
                    }

                    if (m_bRet) {
                        e.onNext(cloudServices);
                        e.onComplete();
                    } else {
                        Throwable th = new Throwable("数据写入本地数据库失败：" + strErr);
                        e.onError(th);
                    }
                }
            }
        }).compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<List<CloudService>>() {
                    @Override
                    public void accept(List<CloudService> cloudServices) throws Exception {
                        // The dialog is dismissed only while showing, because the error path may
                        // already have closed it.
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }



                        final SuccessDialog dialog = new SuccessDialog(mContext);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        Observable.timer(3000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        dialog.dismiss();
                                    }
                                });

                            //获取到配置的一条云查询的requestId后，只有更新数据好设置layer
                        for (BaseCloudService cloudService : cloudServices) {
                            //获取到requestId,更新requestId到表
                            if (!TextUtils.isEmpty(cloudService.requestId)) {
                                //更新数据
                                List<TaskField> fields = configTaskTuban.getTaskFields();
                                // Only the first service with a non-empty requestId is used,
                                // because all services of one submission are expected to share it.
                                for (TaskField field : fields) {
                                    if (field.f_fieldname.equals("f_requestid")) {
                                        field.setValue(cloudService.requestId);
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                        // Status 4 becomes 5 before the single update below, so one write stores
                        // both the request id and the status.
                        if(tuBanKeyValue.get("f_status").equals("4")){
                            tuBanKeyValue.put("f_status","5");
                            List<TaskField> fields = configTaskTuban.getTaskFields();
                            for (TaskField field : fields) {
                                if (field.f_fieldname.equals("f_status")) {
                                    field.setValue(5);
                                    break;
                                }
                            }
                        }
                        // A failed update is only logged. The detail refresh and the screen close
                        // still happen.
                        if (!dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")})) {
                            Log.e("haha", "accept: "+strErr );

                        }
                        String shp;
                        if (isShape1) {
                            shp = tuBanKeyValue.get("f_shape1");
                        } else {
                           shp = tuBanKeyValue.get("f_shape");
                        }
                        if (taskInfo.isUseNewDetail()){
                            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(shp, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
                            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
                            mUiMgr.getConfigTaskTubanNewDetailMgr().resetCloudIcon();
                        }else {
                            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(shp, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
                            mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
                            mUiMgr.getConfigTaskTubanDetailMgr().resetCloudIcon();

                        }


                        backBtnClick();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        // Same message handling as sendCloudQuery1, after which the record is
                        // saved locally.
                        String strMessage = throwable.getMessage();
                        if (strMessage != null && strMessage.contains("云查询权限范围")) {
                            ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作" , 17);
                        } else {
                            ToastUtil.showMsgLongTime(mContext, throwable.getMessage());
                        }
                        saveGalleryAndRefresh(configTaskTuban);
                    }
                });
        compositeDisposable.add(ds);
    }

    /**
     * Draws a LINESTRING or MULTILINESTRING as red lines. Anything else is drawn as a single POINT
     * in red. Coordinates are converted from WGS84 with the projection only, with no GCJ-02 step.
     */
    private void showLineAndPoint(String WKT, LocalVectorDataSource vectorDataSource) {

        if (WKT.contains("LINESTRING")) {
            List<LineString> lineStrings = new ArrayList<>();

            // This check comes after contains already succeeded, so an empty WKT never reaches it
            // on this branch.
            if (TextUtils.isEmpty(WKT)) {
                ToastUtil.showMsg(mContext, "加载线形失败！");
                return;
            }
            byte[] wkb = GeometryUtil.getWkbFromWkt(WKT);
            WKBReader wkbReader = new WKBReader();
            try {
                // Each part of a multi-line becomes its own Line element.
                if (WKT.contains("MULTILINESTRING")) {//线状任务有两个类型：“multiLineString”和“lineString”
                    MultiLineString multiLineString = (MultiLineString) wkbReader.read(wkb);
                    int geomN = multiLineString.getNumGeometries();
                    for (int i = 0; i < geomN; i++) {
                        lineStrings.add((LineString) multiLineString.getGeometryN(i));
                    }
                } else {
                    LineString lineString = (LineString) wkbReader.read(wkb);
                    lineStrings.add(lineString);
                }

            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载线形失败！" + e.toString());
                return;
            }
            for (int i = 0; i < lineStrings.size(); i++) {
                MapPosVector mapPosVector = new MapPosVector();
                LineString lineString = lineStrings.get(i);
                Coordinate[] points = lineString.getCoordinates();
                for (int j = 0; j < points.length; j++) {
                    Coordinate p = points[j];
                    // Every coordinate is projected from WGS84 to map units one by one.
                    MapPos tempPos = m_proj.fromWgs84(new MapPos(p.x, p.y));
                    mapPosVector.add(tempPos);
                }
                LineStyleBuilder elementLineStyleBuilder = new LineStyleBuilder();
                elementLineStyleBuilder.setWidth(2);
                elementLineStyleBuilder.setColor(new Color(0xffff0000));
                LineStyle elementLineStyle = elementLineStyleBuilder.buildStyle();
                Line vectorLine = new Line(mapPosVector, elementLineStyle);
                vectorLine.autoNotifyElementChanged(false);
                vectorDataSource.add(vectorLine);
            }
        } else {
            if (TextUtils.isEmpty(WKT)) {
                ToastUtil.showMsg(mContext, "加载点失败！");
                return;
            }
            byte[] wkb = GeometryUtil.getWkbFromWkt(WKT);
            WKBReader wkbReader = new WKBReader();
            com.vividsolutions.jts.geom.Point point = null;
            try {
                // A MULTIPOINT fails this cast, and the catch reports it as a point load failure.
                point = (com.vividsolutions.jts.geom.Point) wkbReader.read(wkb);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载点失败！" + e.toString());
                return;
            }
            MapPos tempPos = m_proj.fromWgs84(new MapPos(point.getX(), point.getY()));

            PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
            pointStyleBuilder.setColor(new Color(0xffff0000));
            pointStyleBuilder.setSize(10);
            PointStyle pointStyle = pointStyleBuilder.buildStyle();
            Point MapPoint = new Point(tempPos, pointStyle);

            MapPoint.autoNotifyElementChanged(false);

            vectorDataSource.add(MapPoint);
        }

    }

    /**
     * Shows the base-map popup below the layer button, moved 136dp to the left. The popup is
     * focusable and closes on an outside touch.
     */
    private void showPopLayer(View v) {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The entries are wired before the popup is shown, so the current map is already marked
        // when it appears.
        initLayerSwitch(popupWindow, popView);
        popupWindow.setTouchable(true);   //设置PopupWindow可触摸
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);  //设置非PopupWindow区域可触摸
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);
        popupWindow.showAsDropDown(v, DensityUtil.dip2px(mContext, -136), 0);
    }

    /**
     * Stores the type and shows the matching controls. Point hides the drawing tools and shows the
     * center crosshair. Line and polygon show the tools, and only polygon shows the multipolygon
     * button. Other values change no visibility.
     */
    private void switchType(int type) {
        mType = type;
        if (mType == 1) {
            plotAreaOperate.setVisibility(View.GONE);
            plotAreaIvMultipolygon.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.GONE);
            new_plot_point_center_iv.setVisibility(View.VISIBLE);
            plotAreaOperate.setVisibility(View.GONE);
            new_plot_point_center_iv.setVisibility(View.VISIBLE);
            iv_adjust.setVisibility(View.GONE);
        } else if (mType == 2) {
            plotAreaIvMultipolygon.setVisibility(View.GONE);
            plotAreaOperate.setVisibility(View.VISIBLE);
            new_plot_point_center_iv.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.VISIBLE);
        } else if (mType == 3) {
            plotAreaIvMultipolygon.setVisibility(View.VISIBLE);
            plotAreaOperate.setVisibility(View.VISIBLE);
            new_plot_point_center_iv.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fits the map to the shape's bounds, with no animation. The target screen box spans the full
     * width, from the status bar height up to the screen height minus 90dp (42+48).
     */
    private void zoomToBound(List<MapPos> shape) {
        ArrayList<GeoPoint> gps = new ArrayList<>();
        for (int i = 0; i < shape.size(); i++) {
            gps.add(PubDef.MapPos84ToGeoPoint(shape.get(i)));
        }
        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, gps);
        ScreenPos leftBottom = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos rightTop = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 42 + 48));
        ScreenBounds targetScreenBounds = new ScreenBounds(leftBottom, rightTop);
        mMapView.moveToFitBounds(mapBounds, targetScreenBounds, false, 0f);
    }

    /**
     * Inflates the layout on first use. Later calls only add it again if it was removed, or make
     * it visible again.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
            if (mPlotAreaLayout == null)
                initUI();
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mPlotAreaLayout, param);
        } else {
            mPlotAreaLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Destroys the drawing and layers, restores the map controls and leaves this screen. If the
     * screen now on top is SnapDetailMgr, its gallery is focused again.
     */
    @Override
    public void backBtnClick()
    {
        destroyLayout();
        ((MainActivity)mContext).showMap(false,false,false,false,false,false,false,false,false,false);
        super.backBtnClick();
        if (mUiMgr.getUIMgrList().size() != 0) {
            List<BaseUIMgr> mgrList = mUiMgr.getUIMgrList();
            BaseUIMgr lastMgr = mgrList.get(mgrList.size() - 1);
            if (lastMgr instanceof SnapDetailMgr) {
                SnapDetailMgr snapDetailMgr = (SnapDetailMgr) lastMgr;
                snapDetailMgr.focusAndZoomToGallery();
            }
        }
    }

    /**
     * Removes the layout, layers, overlay and auto-add task and drops all drawing state. The
     * vertex lists become null, so drawing needs setData again before clickMap can run.
     */
    @Override
    public void destroyLayout()
    {
        if(mPlotAreaLayout!=null) {
            mUiContainer.removeView(mPlotAreaLayout);
            mPlotAreaLayout = null;
        }
        if (mNewPolygonOverlay != null)
        {
            mNewPolygonOverlay.setClickable(false);
            mNewPolygonOverlay = null;
        }
        // The vertex lists are nulled rather than cleared. Anything still using them must check
        // for null or run after setData.
        m_pointList = null;
        m_points = null;
        m_lines = null;
        m_texts = null;
        m_polygon = null;
        m_text = null;
        iv_adjust.setSelected(false);
        selectIndex=-1;
        selectPoint=null;
        selectMapPos=null;
        POINTIN = DEFAULT;
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint=null;
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
            m_layerLine = null;
            m_vdsLine=null;
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon=null;
        }
        if (m_layerReference != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerReference);
            m_layerReference = null;
            m_vdsReference=null;
        }
        if (polygons != null) {
            polygons.clear();
        }
        if (mRunnable != null) {
            //关闭定时任务
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
            map_iv_auto_add_point.setSelected(false);
        }
        // Disposing the composite cancels a pending sendCloudQuery2 result, so its callbacks do
        // not touch views that are gone.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    /**
     * Runs when another screen covers this one. The layers are taken off the map but kept, and the
     * camera is saved for showLayoutFromStack. The drawing stays, and only the adjust selection is
     * dropped.
     */
    @Override
    public void hiddenLayout() {
        if(mPlotAreaLayout!=null) {
            mPlotAreaLayout.setVisibility(View.GONE);
        }
        iv_adjust.setSelected(false);
        selectIndex=-1;
        selectPoint=null;
        selectMapPos=null;
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        if (m_layerReference != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerReference);
        }
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    /**
     * The screen counts as visible only while its layout exists and is VISIBLE, which gates the
     * map-move refresh.
     */
    @Override
    protected boolean isVisible() {
        return mPlotAreaLayout != null && mPlotAreaLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Throttled to one refresh per 500 ms. The query and the redraw run on a worker thread, in
     * that order.
     */
    public void refreshOnMapMoved() {
        if (isVisible()&&System.currentTimeMillis()-lastRefreshTime>500) {
            lastRefreshTime = System.currentTimeMillis();

            ThreadUtil.runOnSubThreadS(new Runnable() {
                @Override
                public void run() {
                    getTaskDataOnMoved();
                    addOverlaysOnMoved();
                }
            });
        }
    }

    /**
     * Needs the layout to exist, because it touches views from initUI. It opens the task database
     * named after the first field's table under CONFIG_TASK_PATH, snapshots the key fields, and
     * sets the type. It then builds styles and layers and resets the selection and tips.
     */
    public void setData(ConfigTaskInfo task,ConfigTaskTuban tuban,boolean isShape1,int areaUnit){
        this.isShape1=isShape1;
        this.taskInfo=task;
        this.configTaskTuban=tuban;
        this.areaUnit=areaUnit;
        // The table name is taken from the first field, so the record must have at least one
        // field.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH +File.separator +tuban.getTaskFields().get(0).f_tablename + ".db",tuban.getTaskFields().get(0).f_tablename,tuban.getTaskFields());
        // The snapshot is rebuilt from scratch, so keys from an earlier record do not carry over.
        tuBanKeyValue.clear();
        for(TaskField taskField:tuban.getTaskFields()){
            if(taskField.f_fieldname.equals("f_id")){
                tuBanKeyValue.put("f_id",(String) taskField.getValue());
            }else if(taskField.f_fieldname.equals("f_shape")){
                tuBanKeyValue.put("f_shape",(String) taskField.getValue());
            }else if(taskField.f_fieldname.equals("f_shape1")){
                tuBanKeyValue.put("f_shape1",(String) taskField.getValue());
            }else if(taskField.f_fieldname.equals("f_status")){
                tuBanKeyValue.put("f_status",taskField.getValue()+"");
            }
        }
        // The type comes from the task's spatial type, so setData decides whether taps draw
        // points, lines or polygons.
        switchType(task.f_spatialtype);
        initGeometryStyle();
        initLayer();
        iv_adjust.setSelected(false);
        selectIndex=-1;
        selectPoint=null;
        selectMapPos=null;
        isGoneTipView = false;
        isGoneTipView2 = false;
        // Hidden by default. It is shown only for tasks that have a work area and whose remark is
        // not the "dcwy" literal.
        map_iv_locate_work_area.setVisibility(View.GONE);

        if(!"dcwy".equals(task.f_remark)){
            if(task.configWorkArea()){
                map_iv_locate_work_area.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows a warning that the drawn area lies more than 1 km from the photo point. Each button
     * calls the listener and closes the dialog, but only when a listener was given.
     */
    public AlertDialog showDialog(onCheckListener selectListener){
        AlertDialog dialog= new AlertDialog.Builder(mContext).setView(R.layout.plot_area_tip_dialog_layout)
                .create();
        dialog.show();
        TextView tip_tv=(TextView) dialog.findViewById(R.id.content_tv);
        TextView ok_tv = (TextView) dialog.findViewById(R.id.ok_tv);
        TextView reset_write_tv = (TextView) dialog.findViewById(R.id.reset_write_tv);
        tip_tv.setText("您勾绘的范围距拍照点已超过" + 1 + "公里");
        ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectListener!=null){
                    selectListener.onOk();
                    dialog.dismiss();
                }
            }
        });
        reset_write_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectListener!=null){
                    selectListener.onReWrite();
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    /**
     * Callback for showDialog: onReWrite for the redraw button, onOk to accept.
     */
    public interface onCheckListener {
        void onReWrite();

        void onOk();
    }

    /**
     * First display: adds the layout and sets the map controls and scale-bar padding. The layers
     * are added by setData through initLayer, not here.
     */
    @Override
    public void showLayout()
    {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false,false,true,false,false,false);
        ((MainActivity) mContext).hideLocAreaBtn();
        ((MainActivity) mContext).hideSobotBtn();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10),
                DensityUtil.dip2px(mContext, 60)));


    }

    /**
     * Return from the stack: adds the layout and layers again and restores the camera saved by
     * hiddenLayout. The drawing itself is left as it was.
     */
    @Override
    public void showLayoutFromStack()
    {
        addLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false,false,true,false,false,false);
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (m_layerReference != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerReference);
        }
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
        ((MainActivity) mContext).hideLocAreaBtn();
        ((MainActivity) mContext).hideSobotBtn();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10),
                DensityUtil.dip2px(mContext, 60)));

    }

    /**
     * Auto-add loop on mHandler. While the button is selected it asks LocUtil for a fix. A fix
     * more than 5 m from the last vertex becomes a new vertex and the map centers on it. The loop
     * then reschedules itself in 5 s.
     */
    private class MyRunnable implements Runnable {

        @Override
        public void run() {
            // Once the button is deselected, the run ends without rescheduling, which stops the
            // loop.
            if (map_iv_auto_add_point.isSelected()) {

                if (myLocationOverlay == null) {
                    myLocationOverlay = mApp.getMyLocationOverlay();
                }
                if (myLocationOverlay != null) {
                    AtomicInteger result = new AtomicInteger();
                    LocUtil.locate(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60000,
                            mApp.getGaodedLocationTime(), 200, result);
                    // A result of 3 or 1 shows a toast and adds nothing. Any other result reads
                    // the overlay's current location.
                    if (result.get() == 3) {
                        ToastUtil.showMsg(mContext, "暂未定位到您的位置");
                    } else if (result.get() == 1) {
                        ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                    } else {
                        GeoPoint gpsGeo= myLocationOverlay.getMyLocation();
                        // A null location, or one with a zero latitude or longitude, is treated as
                        // no fix.
                        if (gpsGeo != null && gpsGeo.getLatitudeE6() != 0 && gpsGeo.getLongitudeE6() != 0) {
                            if (mApp.is_gcj02) {
                                GeoPoint gpsGeo84 = GCJ02Util.gps84ToGcj02Geo(gpsGeo);
                                gpsGeo = gpsGeo84;
                            }
                            if(!(m_pointList == null||m_pointList.size()==0)){
                                // The 5 m threshold keeps a standing user from stacking vertices
                                // on one spot. The first vertex is added with no distance check.
                                if(Spatialcalculate.toMetersMapPos(m_pointList.get(m_pointList.size()-1), PubDef.GeoPointToMapPos84(gpsGeo))>5) {
                                    clickMap(PubDef.GeoPointToMapPos84(gpsGeo));
                                    mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, gpsGeo), 0.5f);
                                }
                            }else{
                                clickMap(PubDef.GeoPointToMapPos84(gpsGeo));
                                mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, gpsGeo), 0.5f);
                            }
                        }
                    }
                }
                mHandler.postDelayed(this, 5000);
            }
        }
    }

    /**
     * One saved ring and its drawn pieces. refreashGWMultiPolgyon, addEdges and movePoint replace
     * the element lists through the fields. posList is the same list that movePoint edits in
     * place.
     */
    class GWMultiPolygon {
        private String uuid;
        private Polygon polygon;
        private Text areaTx;
        private List<Line> lines;
        private List<Text> texts;
        private List<Point> points;
        private Marker delelteMarker;
        private List<MapPos> posList;

        /**
         * The lists are stored as given, not copied. savePolygon passes its own copies.
         */
        public GWMultiPolygon(String uuid, Polygon polygon, List<Line> lines, List<Text> texts, List<Point> points, Text areaTx, List<MapPos> posList, Marker delelteMarker) {
            this.uuid = uuid;
            this.polygon = polygon;
            this.lines = lines;
            this.texts = texts;
            this.points = points;
            this.areaTx = areaTx;
            this.posList = posList;
            this.delelteMarker = delelteMarker;
        }

        public List<MapPos> getPosList() {
            return posList;
        }

        public Polygon getPolygon() {
            return polygon;
        }

        public Text getAreaTx() {
            return areaTx;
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

        public Marker getDelelteMarker() {
            return delelteMarker;
        }

        public String getUuid() {
            return uuid;
        }

        /**
         * getPosListX, getPosListY and getWktPolygon are built from posList on each call, so a
         * vertex moved in place is seen; index i of the lists holds the x and y of posList entry i.
         */
        public List<Double> getPosListX() {
            List<Double> xs = new ArrayList<>();
            for (MapPos pos : posList) {
                xs.add(pos.getX());
            }
            return xs;
        }

        public List<Double> getPosListY() {
            List<Double> ys = new ArrayList<>();
            for (MapPos pos : posList) {
                ys.add(pos.getY());
            }
            return ys;
        }

        public com.vividsolutions.jts.geom.Polygon getWktPolygon() {
            return getWktPolygonByPos(posList);
        }
    }

    /**
     * Deletes a saved ring when one of its tagged elements is tapped on the polygon layer, but
     * only while no vertex is selected. It returns true when a ring was removed, which stops
     * further handling of the tap.
     */
    private class PolygonClickListener extends VectorElementEventListener {

        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo info) {
            if (POINTIN != DEFAULT) {
                return false;
            }
            // The ID metadata holds the UUID key set in savePolygon on the delete marker.
            String uuid = info.getVectorElement().getMetaDataElement("ID").getString();
            if (polygons != null) {
                GWMultiPolygon gwPolygon = polygons.get(uuid);
                if (gwPolygon != null) {
                    m_vdsPolygon.remove(gwPolygon.getDelelteMarker());
                    m_vdsPolygon.remove(gwPolygon.getPolygon());
                    m_vdsPolygon.remove(gwPolygon.getAreaTx());

                    List<Line> lines = gwPolygon.getLines();
                    List<Text> texts = gwPolygon.getTexts();
                    for (Line l : lines) {
                        m_vdsLine.remove(l);
                    }
                    for (Text divlabel : texts) {
                        m_vdsLine.remove(divlabel);
                    }
                    List<Point> points = gwPolygon.getPoints();
                    for(Point point: points) {
                        m_vdsPoint.remove(point);
                    }
                    // Removing the key after all its elements are gone means later redraws and WKT
                    // building no longer include this ring.
                    polygons.remove(uuid);
                    return true;
                }
            }
            return false;
        }
    }
}
