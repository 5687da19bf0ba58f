/*
 * Runs the plot-boundary drawing screen for one task record: vertices come from map taps, typed
 * coordinate strings, a location timer or, in mode 1, a circle around the map focus, and they end
 * up as WKT in the record's shape fields. The ring being drawn lives in m_pointList with parallel
 * m_points, m_lines and m_texts, mirrored into three local vector sources; completed rings move
 * into polygons, keyed by UUID. Saving updates the record through ConfigTaskDataManager, may
 * submit cloud query requests, refreshes the detail screen and pops back. addLayout must build the
 * views before setData creates styles and layers, and destroyLayout drops both until setData runs
 * again.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.cardview.widget.CardView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.PointUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.MarkerStyle;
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
import com.garralin.cloudquery_leader.app.Spatialcalculate;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;


import io.reactivex.functions.Consumer;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.db.RegionDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import garralin.tdtlibrary.util.GeoPoint;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;
import com.garralin.cloudquery_leader.LoginDialog;
import com.garralin.cloudquery_leader.bean.GeoCoord;
import com.garralin.cloudquery_leader.cloud.CloudFactory;
import com.garralin.cloudquery_leader.cloud.api.ManageCloudApi;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.cloud.bean.CloudRespMsg;
import com.garralin.cloudquery_leader.cloud.bean.CloudTaskInfo;
import com.garralin.cloudquery_leader.cloud.bean.ConfigCloudTaskRepuest;
import com.garralin.cloudquery_leader.cloud.bean.ConfigTaskRepuest;
import com.garralin.cloudquery_leader.cloud.bean.ManageCloudTaskInfo;
import com.garralin.cloudquery_leader.cloud.parser.AreaQueryRespParser;
import com.garralin.cloudquery_leader.cloud.parser.CloudRespParseException;
import com.garralin.cloudquery_leader.cloud.parser.ManageCloudRespParser;
import com.garralin.cloudquery_leader.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_leader.parser.LoginRespParser;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;
import android.view.MotionEvent;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.view.InputCoorFragment;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.WKBReader;
import android.widget.RelativeLayout;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.cloudquery_leader.cloud.NewCloudMgr;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.mobile.core.Variant;
import com.vividsolutions.jts.geom.LinearRing;
import java.util.Hashtable;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import android.app.Activity;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import androidx.appcompat.app.AlertDialog;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import java.util.Timer;
import java.util.TimerTask;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.location.LocUtil;
import java.util.concurrent.atomic.AtomicInteger;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Uses mContext, mApp, mUiMgr, mInflater and mUiContainer, which it inherits from BaseUIMgr. The
 * Activity behind mContext is cast to MainActivity throughout, so the screen works only inside
 * that Activity.
 */
public class ConfigTaskPlotAreaMgr extends BaseUIMgr {

    /**
     * Callback pair used by showDialog. onOk goes on with the save despite the distance warning.
     * onReWrite discards the drawing so the user can start again.
     */
    public interface onCheckListener{

        void onOk();
        void onReWrite();
    }
    /**
     * Column names of the record. They double as keys of tuBanKeyValue and are matched against
     * TaskField.f_fieldname, although most methods spell the same names as string literals.
     */
    private static final String F_ID = "f_id";
    private static final String F_SHAPE = "f_shape";
    private static final String F_STATUS = "f_status";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_REQUESTID = "f_requestid";
    /**
     * Values for POINTIN. POINT_IN_POLYGONS means the selected vertex belongs to a saved polygon,
     * named by polygonKey. POINT_IN_POINTLIST means it belongs to the ring being drawn. DEFAULT
     * means nothing is selected, and PolygonClickListener deletes polygons only in that state.
     */
    private static int POINT_IN_POLYGONS = 111;
    private static int POINT_IN_POINTLIST = 112;
    private static int DEFAULT = 0x71;
    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;
    /**
     * TYPE_POLYGON equals the literal 2 that other methods compare mType with, and TYPE_POINT
     * equals the literal 1 used for circle mode.
     */
    public static final int TYPE_POINT = 1;
    public static final int TYPE_POLYGON = 2;

    private static final int REQUEST_CLOUD_NEW = 0x01;
    private static final int REQUEST_ADV_CLOUD_NEW = 0x02;
    /**
     * Map view and projection are taken from MainActivity in the constructor. m_proj converts
     * every stored longitude/latitude into the map position used for drawing.
     */
    private MapView mMapView;
	private Projection m_proj;
    // 2: polygon drawn point by point, 1: circle around the map focus
    private int mType = 2;

    private int mFromTag;
	// 第二提示布局
	private View plotAreaTip2;
    /**
     * Written on the worker thread of checkXzqAndSendCloudQuery and read by the Runnable that
     * method posts back to the UI thread.
     */
    private boolean isSuccess;

    private final int delayTime = 5000;
    private final int gap = 5;
    /**
     * Built in the constructor without a Looper argument, so its messages and posted Runnables run
     * on the thread that created this manager. The auto-add loop and the delayed toasts of
     * coordinate input both go through it.
     */
    private Handler mHandler;
    /**
     * Running estimate of query time, added to by newAddAdvCloudInfo from CloudUtil.getQueryTime
     * values; the constructor starts it at zero.
     */
    private int mNeedQueryTime;
    /**
     * The pending MyRunnable while automatic point adding is switched on, and null while it is
     * off. destroyLayout and the toggle button remove it from mHandler.
     */
    private Runnable mRunnable;
    /**
     * isCover and isIllegal report why the last clickMap call added no point: either it overlapped
     * a saved polygon or it made the ring illegal. The two tip flags remember tips the user
     * closed, so leaving adjust mode does not show them again.
     */
    private boolean isCover,isGoneTipView,isGoneTipView2,isIllegal;
	private ImageView iv_switch_point;
    // 为true时写入f_shape1，否则写入f_shape
    private boolean isShape1;
    // 详情图斑
    private ConfigTaskTuban configTaskTuban;

    private TextView plotAreaTipTv2;
    /**
     * Created lazily by whichever method needs it first, then reused for every later progress
     * display.
     */
    ProgressDialog mProgressDialog;
    /**
     * Views of the coordinate-string popup. showPopViewGroup inflates and wires them once, on its
     * first call.
     */
    private View popViewGroup;
    private PopupWindow popupWindowGroup;
    private ImageView iv_input_coord_group;
    private EditText et_group;
    private View backGroup;
    private View confirmGroup;
    /**
     * Style of the newest vertex, which shows where the next edge starts. pointStyle marks the
     * other vertices and selectPointStyle marks the vertex chosen for adjustment.
     */
    private PointStyle lastPointStyle;
    // 数据库
    ConfigTaskDataManager dataManager;
	private ImageView iv_move_top;
    /**
     * Camera zoom that hiddenLayout saves together with mCenterPos and that showLayoutFromStack
     * restores.
     */
    private float mZoomLevel;
    private ViewGroup mPlotAreaLayout;
	// 地块范围绘制提示控件
	private CardView plotAreaTip;
	// 地块范围绘制提示文字
	private TextView plotAreaTipTv;
    private ImageView plotAreaTipCloseIv2;
    private ImageView plotAreaTipCloseIv;
	// 地块范围绘制界面的操作按钮布局
	private LinearLayout plotAreaOperate;
	// 地块范围绘制界面的完成按钮
	private Button plotAreaFinishBtn;
	// 地块范围绘制界面的确定按钮
	private ImageView plotAreaIvOk;
	// 地块范围绘制界面的图层切换按钮
	private ImageView plotAreaIvLayer;
	// 地块范围绘制界面的多面按钮
	private ImageView plotAreaIvMultipolygon;
	// 地块范围绘制界面的撤销按钮
	private ImageView plotAreaIvRevoke;
	// 地块范围绘制界面的清除按钮
	ImageView plotAreaIvClear;
    private ImageView plotAreaBack;
	private ImageView iv_move_right;
    /**
     * Receives single map taps from the MapEventListener set in initLayer and forwards them to
     * clickMap. Adjust mode swaps its listener for an empty one, and leaving adjust mode puts
     * clickMap back.
     */
    private NewPolygonOverlay mNewPolygonOverlay = null;
    //绘制区域
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;

    /**
     * The point, line and polygon sources each get their own layer. The line source also holds the
     * edge-length labels. The polygon source also holds the area labels and the delete markers of
     * saved polygons.
     */
    public VectorLayer m_layerPoint = null;    //点图层
    public VectorLayer m_layerLine = null;     //线图层
    public VectorLayer m_layerPolygon = null;  //面图层


    /**
     * Longitude/latitude of each vertex of the ring being drawn, in drawing order. Values are
     * GCJ02 when mApp.is_gcj02, because formatCoor and MyRunnable convert before they call
     * clickMap. m_points holds the drawn Point for the same index. Once there are three or more
     * vertices, the last entry of m_lines and m_texts is the closing edge from the newest vertex
     * back to the first. clickMap, movePoint and revoke all depend on that layout.
     */
    private ArrayList<MapPos> m_pointList = null;
	// 记录线对象
	private ArrayList<Line> m_lines = null;
	// 记录编号对象
	private ArrayList<Text> m_texts = null;
	// 记录点对象
	private ArrayList<Point> m_points = null;
    // 面
    private Polygon m_polygon = null;
    /**
     * Area label of the ring being drawn, kept here so movePoint can remove it before redrawing.
     */
    private Text m_text = null;

    /**
     * Outcome of the most recent addNewCloudQuery or getCloudAnalyzeTemporal call. It is written
     * on worker threads and read by mHandler and the Rx callbacks.
     */
    private boolean m_bResult = false;
    /**
     * Error buffer handed to every database and network call in this class. Its text ends up in
     * toasts and log lines.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * Output buffers filled by addNewCloudQuery: the region code, the location name and the id
     * assigned to the request. They are copied onto each CloudService after submission.
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    /**
     * Request objects built from the cloud node list. checkXzqAndSendCloudQuery and sendCloudQuery
     * each rebuild the list and then change its entries in place.
     */
    private List<CloudService> cloudServices;
	// 样式
	private PointStyle pointStyle;
    /**
     * Style given to a vertex while it is selected in adjust mode. It is a bitmap point, larger
     * than the coloured dots used for ordinary vertices.
     */
    private PointStyle selectPointStyle;
    // 线风格
    private LineStyle lineStyle;
    // 多边形风格
    private PolygonStyle polygonStyle;
    /**
     * Style of the area labels placed at polygon centres. getText builds its own smaller style for
     * edge labels.
     */
    private TextStyle textStyle;
	// 地图中心点标识
	private ImageView new_plot_point_center_iv;
	private ImageView map_iv_auto_add_point;
    private ImageView map_iv_locate_work_area;
    private ImageView iv_adjust;
	private ImageView iv_move_left;
	private View ly_view_move;
	private ImageView iv_move_close;
	private ImageView iv_move_bottom;

    private MyLocationOverlay myLocationOverlay;
    private MapPos mCenterPos;
    /**
     * Selected vertex in adjust mode. selectIndex is its position in m_pointList, or in the saved
     * polygon named by polygonKey. selectMapPos is its longitude/latitude, and selectPoint is the
     * highlighted element on the map. A value of -1 or null means no selection.
     */
    private int selectIndex = -1;
    private int POINTIN = DEFAULT;
    private MapPos selectMapPos;
    private Point selectPoint;
    // 1: square meters, otherwise mu
    private int areaUnit = 1;
    /**
     * Key into polygons of the saved polygon whose vertex is selected. It is meaningful only while
     * POINTIN is POINT_IN_POLYGONS.
     */
    private String polygonKey;
    /**
     * Completed rings, keyed by the UUID that is also stored on each delete marker. savePolygon
     * creates this map as a Hashtable, so iteration order is not drawing order. That iteration
     * order sets the order of parts in the saved multipolygon.
     */
    private Map<String, GWMultiPolygon> polygons;
    /**
     * String copies of the record's f_id, f_shape, f_shape1 and f_status values. setData fills it,
     * and every later write of a shape or status updates it.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    /**
     * Region code and name found for the plot centre, plus the code returned by getVillageCode.
     * All three are passed to the detail screen when it is refreshed.
     */
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();

	/**
	 * Set only by the four-argument setData; the one-argument overload leaves it as it was.
	 */
	ConfigTaskInfo taskInfo;

    /**
     * mContext must be the MainActivity. Its map view and projection are captured here and kept
     * for the life of the manager.
     */
    public ConfigTaskPlotAreaMgr(Context context, ViewGroup group, UIManager manager) {
        super(context, group, manager);
        // Message 1: the new cloud query request has finished, m_bResult holds its outcome
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 1) {
                    mProgressDialog.dismiss();
                    if (m_bResult) {
                        final SuccessDialog dialog = new SuccessDialog(mContext);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        Observable.timer(3500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long l) throws Exception {
                                dialog.dismiss();
                            }
                        });
                        // The message carries the CloudService that was submitted. Its region name
                        // is filled only when the county lookup succeeds, while its region code is
                        // always copied.
                        CloudService cloudService = (CloudService) message.obj;
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        if (UserDbManager.getInstance(mContext)
                                .getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                            cloudService.regionName = countyInfo.name;
                        }
                        cloudService.regionCode = strCloudAreaCode.toString();
                        // Every new local cloud row created in this class starts with state 0.
                        cloudService.state = 0;
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                            ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + String.valueOf(strErr));
                        }
                        // Broadcast so that screens listening for this action can reload their
                        // cloud lists.
                        mContext.sendBroadcast(new Intent("basic.cloud.add"));
                        // Leaves the drawing screen only on success. On failure the toast below is
                        // shown and the screen stays open.
                        backBtnClick();
                    } else {
                        mProgressDialog.dismiss();
                        ToastUtil.showMsg(mContext, "新增云查询请求失败：" + String.valueOf(strErr), 4000L);
                    }
                }
            }
        };
        mNeedQueryTime = 0;
        MainActivity activity = (MainActivity) context;
        mMapView = activity.getMapView();
        m_proj = activity.getProjection();
    }

    /**
     * Saves the drawn ring as the record's shape after checking it against the record's photos. In
     * polygon mode the ring needs at least three points and must pass checkCompletePolygonLegal.
     * In any other mode the list is empty, and saveWKT returns at its empty check.
     */
    private void addPlotAreaWKT(){
        final ArrayList<MapPos> finalPointList ;
        if (mType == TYPE_POLYGON) {
            finalPointList = m_pointList;
            if (finalPointList.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            } else {
                if (!WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    return;
                }
            }
        } else {
            finalPointList = new ArrayList<>();
        }

        // Centre of the ring in WGS84, compared below with the longitude/latitude stored on each
        // photo.
        MapPos centerPosWgs84 = PointUtil.getCenterPosWgs84(m_proj, finalPointList);
        // Media linked to this record by its f_id. A null list means the query failed: the error
        // is shown, and the shape is still saved at the end.
        List<Media> list = dataManager.selectMediasByGalleryId(tuBanKeyValue.get(F_ID), strErr);
        if (list != null) {
            for (Media media : list) {
                // Only photos are checked. The first photo at or beyond the distance limit opens
                // the confirm dialog and returns, so saving waits for the user's choice. For
                // example, photos 300 m and 1.2 km away raise the dialog, while photos all within
                // 800 m let the save run straight away.
                if (media.getType() == Media.TYPE_PHOTO) {
                    MapPos photoMapPos = new MapPos(media.getLon(), media.getLat());
                    // photos more than 1000 m away from the plot centre ask for confirmation
                    if (Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(centerPosWgs84),
                            PubDef.MapPos84ToGeoPoint(photoMapPos)) >= 1000.0F) {
                        // onReWrite calls the clear button's own handler, so the drawing is wiped
                        // exactly as if the user had tapped that button.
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
        } else {
            Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
        }
        // Reached when no photo is far enough away, or when the media query failed.
        saveWKT(finalPointList);
    }

    /**
     * Opens the task's group helper for <CONFIG_TASK_PATH>/<f_tablename>.db and asks whether a
     * group exists. It returns false when the factory gives no helper.
     */
    private boolean cheackHaveGroup() {
        String dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename+".db";
        boolean haveGroup = false;
        ConfigTaskGroupHelper polygonConfigTaskGroupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(dbPath, taskInfo.f_tablename);
        if (polygonConfigTaskGroupHelper!=null){
            haveGroup = polygonConfigTaskGroupHelper.checkGroupExist();
        }
        return haveGroup;
    }


    /**
     * Builds the delete marker for the ring being drawn at the average of its vertices. The
     * latitude sum gets 0.000001 added before the division, so the marker sits 0.000001/n degrees
     * above the average; with four vertices that is 0.00000025. It must run while m_pointList
     * still holds the ring, because an empty list would divide by zero.
     */
    private Marker addPolygonDeleteIv() {
        double latitude = 0, longitude = 0;
        for (MapPos mapPos : m_pointList) {
            longitude += mapPos.getX();
            latitude += mapPos.getY();
        }


        MarkerStyle markerStyle = null;
        MarkerStyleBuilder markStyleBuilder = new MarkerStyleBuilder();
        markStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        markStyleBuilder.setScaleWithDPI(true);
        markStyleBuilder.setSize(20);
        // Positions are averaged in longitude/latitude and converted to map coordinates only
        // afterwards, so the marker lands on the projected average point.
        MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj,new MapPos(longitude / m_pointList.size(), (latitude + 1f*0.000001) / m_pointList.size()));
        markerStyle = markStyleBuilder.buildStyle();
        return new Marker(mapPos, markerStyle);
    }

    /**
     * 添加文字覆盖物
     */
    private void addTextOverlay() {
        // Places the area label at the plain average of the vertices. With areaUnit 1 it shows
        // square metres to two decimals. Otherwise it shows square metres divided by 666.66 to one
        // decimal, so 1333.32 m² becomes 2.0 mu.
        double latitude = 0, longitude = 0;
        for (MapPos mapPos : m_pointList) {
            longitude += mapPos.getX();
            latitude += mapPos.getY();
        }
        NumberFormat doubleZhengshu  = new DecimalFormat("##0.0");
        NumberFormat fs = new DecimalFormat("##0.00");
        MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj,new MapPos(longitude / m_pointList.size(), latitude / m_pointList.size()));
        m_text = new Text(mapPos, textStyle, areaUnit == 1 ? fs.format(Spatialcalculate.toAreaMapPos(m_pointList)) + "平方米" : doubleZhengshu.format(Spatialcalculate.toAreaMapPos(m_pointList) / 666.66)
                + "亩");

        // The label is kept in m_text, and not only in the source, so that movePoint can remove it
        // later.
        m_vdsPolygon.add(m_text);
    }

    /**
     * Gives the newest vertex the ordinary style again by rebuilding it, since a Point's style is
     * fixed when it is constructed. clickMap calls this before appending a vertex, so only the
     * newest vertex keeps lastPointStyle. It assumes m_points and m_pointList have the same
     * length, so one index names the same vertex in both.
     */
    private void changeLastPointToNormal() {
        if (m_points != null && m_points.size() > 0 && m_pointList != null && m_pointList.size() > 0) {
            int index = m_points.size() - 1;
            Point lastPoint = m_points.get(index);
            MapPos lastPos = m_pointList.get(index);
            // The replacement is built from the stored longitude/latitude, not from the old
            // element, so it lands exactly where the vertex was drawn.
            Point newPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, lastPos), pointStyle);
            m_vdsPoint.remove(lastPoint);
            m_points.remove(index);
            m_vdsPoint.add(newPoint);
            m_points.add(index, newPoint);
        }
    }

    /**
     * Reverse of changeLastPointToNormal: restyles the current last vertex as the newest. It runs
     * after revoke removes a vertex and after clickMap rejects one, so the previous vertex is
     * marked again.
     */
    private void changeNormalPointToLast() {
        if (m_points != null && m_points.size() > 0 && m_pointList != null && m_pointList.size() > 0) {
            int index = m_points.size() - 1;
            Point lastPoint = m_points.get(index);
            MapPos lastPos = m_pointList.get(index);
            Point newPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, lastPos), lastPointStyle);
            m_vdsPoint.remove(lastPoint);
            m_points.remove(index);
            m_vdsPoint.add(newPoint);
            m_points.add(index, newPoint);
        }
    }

    /**
     * Same two checks that addPlotAreaWKT applies, but with longer centred toasts. It leaves
     * m_pointList untouched either way.
     */
    private boolean checkIsPolygon() {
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
    /**
     * 检查行政区划码,并新建云查询请求
     */
    private void checkXzqAndSendCloudQuery() {
        // Both the login check and the network check run before any parsing, so offline use ends
        // with a toast and no state change.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // Reads whichever shape column this screen edits, as chosen by isShape1 in setData.
        String shapeStr = isShape1?tuBanKeyValue.get("f_shape1"):tuBanKeyValue.get("f_shape");
        WKTReader wktReader = new WKTReader();
        WKBWriter wkbWriter = new WKBWriter();
        Geometry geometry;
        byte[] dzbsnrbb;
        try {
            // The geometry is also kept as WKB, which is what cloudService.shape stores. A parse
            // error only shows a toast and returns.
            geometry = wktReader.read(shapeStr);
            dzbsnrbb = wkbWriter.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }

        if (geometry == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }

        // A null or empty vertex list means the stored shape could not be turned into points, so
        // the user is asked to redraw.
        ArrayList<GeoPoint> pointList = MapUtil.getGeoPointList(geometry);
        if (pointList == null || pointList.size() == 0) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
            return;
        }
        // The two accumulators carry each other's names: centerLon ends up as the average of mLon
        // and centerLat as the average of mLat. The GeoPoint values are scaled by 1e6, so, for
        // example, mLon values 116000000 and 116200000 average to 116100000, which becomes 116.1.
        long longitude = 0L, latitude = 0L;
        for (GeoPoint geoPoint : pointList) {
            longitude += geoPoint.mLat;
            latitude += geoPoint.mLon;
        }
        final double centerLon = latitude / pointList.size() / 1000000D;
        final double centerLat = longitude / pointList.size() / 1000000D;
        // A centre of exactly 0 in either axis is treated as lost coordinates rather than as a
        // real position.
        if (centerLat == 0 || centerLon == 0) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
            return;
        }

        // Reuses the shared progress dialog. The UI-thread Runnable below dismisses it whatever
        // the outcome.
        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("检测新增图斑区域中...");
        mProgressDialog.show();

        // The region lookups and request submissions below run on a worker thread. All UI changes
        // go back through ThreadUtil.runOnUiThread.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {

                boolean bXzqdm = false;
                boolean admin = false;
                // When the remark is "dcwy" or the task has no configured work area, the region
                // comes from the server, with the local region database at level 3 as a fallback.
                // Otherwise checkXzqdmByLocation decides it against the task's f_bizid.
                if("dcwy".equals(taskInfo.f_remark) || !taskInfo.configWorkArea()){
                    RegionEntity regionEntity = mApp.getSurveyLogic().getRegionFromServer(centerLon, centerLat, strErr);
                    if (regionEntity == null || TextUtils.isEmpty(regionEntity.getName()) || TextUtils.isEmpty(regionEntity.getCode())) {
                        regionEntity = RegionDbManager.getInstance(mContext)
                                .getRegionByLevel(centerLon, centerLat,3, strErr);
                        if(regionEntity == null || TextUtils.isEmpty(regionEntity.getCode()) || TextUtils.isEmpty(regionEntity.getName())){
                            admin = false;
                        }else {
                            admin = true;
                        }
                    }else {
                        admin = true;
                    }
                    // Both buffers are emptied before they are filled, so a region from an earlier
                    // attempt cannot survive into this one.
                    if(admin){
                        xzqdmBuf.setLength(0);
                        xzqmcBuf.setLength(0);
                        xzqdmBuf.append(regionEntity.getCode());
                        xzqmcBuf.append(regionEntity.getName());
                        bXzqdm = true;
                    }
                }else {
                    // 当前权限控制：有任务区域时，判断在具体的区域内时，需要查找行政区域
                    bXzqdm = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf,
                            taskInfo.f_bizid, centerLon, centerLat, strErr);
                }

                // The village-level code is fetched only after a region was found. Both results
                // must succeed before any request is built.
                boolean getVillageCode = false;
                isSuccess = false;
                if (bXzqdm) {
                    getVillageCode = mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf, centerLon, centerLat, strErr);
                }
                if (bXzqdm && getVillageCode) {//获取行政区划码成功

                    // 检查是否有云查询权限
                    cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
                    // Nothing is submitted when the node list yields no services. isSuccess stays
                    // false, and the failure branch on the UI thread saves the record locally.
                    if (CollectionUtil.isEmpty(cloudServices)) {
                        strErr.append(mContext.getResources().getString(R.string.no_cloud_query_item_tips));
                        isSuccess = false;
                    }else {

                        // Area in square metres becomes mu with two decimals, rounded half up. For
                        // example, 1000 m² is 1.50002 mu, which is stored as 1.50.
                        double areaSum = MapUtil.getArea(shapeStr);
                        BigDecimal mj = new BigDecimal(areaSum / 666.66);
                        mj = mj.setScale(2, BigDecimal.ROUND_HALF_UP);

                        // One requestId and one request time are shared by every service in this
                        // submission, while each service gets its own id.
                        String requestId = UUID.randomUUID().toString();
                        String nowTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                        for (CloudService cloudService : cloudServices) {
                            cloudService.id = UUID.randomUUID().toString();
                            cloudService.requestId = requestId;
                            cloudService.bh = "";
                            // 针对pad端调整截图参数
                            if(PhoneUtil.isPad(mContext)){
                                cloudService.picWidth = 530;
                                cloudService.picHeight = 426;
                            }

                            cloudService.type = 2;// 多边形查询
                            cloudService.isCoorTrans = 0; // 无坐标转换
                            cloudService.wkt = geometry.toText();
                            cloudService.shape = dzbsnrbb;
                            cloudService.mj = mj.doubleValue(); // 亩
                            // Radius of a circle with the same area in mu, sqrt(mj/π). For
                            // example, mj 3.14 gives a radius of about 1.0.
                            cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(mj)) / Math.PI);
                            cloudService.centerLat = centerLat * 1.0d;
                            cloudService.centerLon = centerLon * 1.0d;
                            cloudService.requestTime = nowTime;
                            cloudService.mod = CloudMod.Gallery.getValue();
                            cloudService.typeMark = 0; //绘制新增
                        }
                        //存入请求id
                        List<TaskField> taskFields = configTaskTuban.getTaskFields();
                        // The requestId is written into the record's f_requestid field, so the
                        // record links to the request once it is saved below.
                        for (TaskField field : taskFields) {
                            if(field.f_fieldname.equals("f_requestid")){
                                field.setValue(requestId);
                                break;
                            }
                        }

                        isSuccess = true;
                        // Services are submitted one after another. The first failure stops the
                        // loop and clears isSuccess, but services already submitted stay
                        // submitted.
                        for (CloudService cloudService : cloudServices) {
                            String msgJson = CloudUtil.changeNotArrayDateToJson(cloudService);
                            m_bResult = mApp.getSurveyLogic()
                                    .addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId,
                                            cloudService.tag, cloudService.typeMark, cloudService.bh, msgJson, cloudService.centerLon,
                                            cloudService.centerLat, CloudMod.valueOf(cloudService.mod), strCloudAreaCode, strLocationName,
                                            returnId, strErr);
                            if (!m_bResult) {
                                isSuccess = false;
                                break;
                            }
                            PubDef.CountyInfo countyinfo = new PubDef.CountyInfo();
                            boolean bReturn = UserDbManager.getInstance(mContext)
                                    .getCountyNameByCode(strCloudAreaCode.toString(), countyinfo, strErr);
                            if (bReturn) {
                                cloudService.regionName = countyinfo.name;
                            }
                            cloudService.regionCode = strCloudAreaCode.toString();
                            cloudService.locationName = strLocationName.toString();

                            // A local row still stored under the temporary id is deleted. The
                            // service then takes the id left in returnId, so the row saved on the
                            // UI thread uses that id.
                            if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                                CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                            }
                            cloudService.id = returnId.toString();
                        }
                    }


                }

                // Copied into a final local so the anonymous Runnable can read it.
                final boolean finalBXzqdm = bXzqdm;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mProgressDialog != null && mProgressDialog.isShowing()){
                            mProgressDialog.dismiss();
                        }
                        // 行政区划码检查判断
                        if (finalBXzqdm) {
                            // Success path. The services are stored with state 0, a success dialog
                            // closes after 3 s, the record is written, status 4 is moved to 5, and
                            // a second dialog refreshes the detail screen after 3.5 s and leaves.
                            if (isSuccess) {
                                for (CloudService cloudService : cloudServices) {
                                    cloudService.state = 0;
                                    CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                                }
                                SuccessDialog successDialog = new SuccessDialog(mContext);
                                successDialog.setCancelable(false);
                                successDialog.setCanceledOnTouchOutside(false);
                                successDialog.show();
                                Observable.timer(3000L, TimeUnit.MILLISECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Long>() {
                                            @Override
                                            public void accept(Long aLong) throws Exception {
                                                successDialog.dismiss();
                                            }
                                        });


                                // This first write stores the new f_requestid. A failure is only
                                // logged, and the flow continues.
                                if(!dataManager.updateData(configTaskTuban," f_id =? ", new String[]{tuBanKeyValue.get("f_id")})){
                                    Log.e("haha", "accept: "+strErr);
                                }

                                // Status "4" is raised to "5" in both the string map and the
                                // TaskField, and then the record is written again. Any other
                                // status is left unchanged.
                                if(tuBanKeyValue.get("f_status").equals("4")){
                                    tuBanKeyValue.put("f_status","5");
                                    List<TaskField> taskFields = configTaskTuban.getTaskFields();
                                    for (TaskField field : taskFields) {
                                        if(field.f_fieldname.equals("f_status")){
                                            field.setValue(5);
                                            break;
                                        }
                                    }
                                    dataManager.updateData(configTaskTuban," f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
                                }

                                // The detail refresh and backBtnClick wait until this second
                                // dialog's 3.5 s timer fires.
                                SuccessDialog successDialog1 = new SuccessDialog(mContext, String.valueOf(15));
                                successDialog1.setCancelable(false);
                                successDialog1.setCanceledOnTouchOutside(false);
                                successDialog1.show();
                                Observable.timer(3500L, TimeUnit.MILLISECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Long>() {
                                            @Override
                                            public void accept(Long aLong) throws Exception {
                                                successDialog1.dismiss();
                                                // The shape is read when the timer fires, so it is
                                                // the value held in tuBanKeyValue at that moment.
                                                String shape = isShape1?tuBanKeyValue.get("f_shape1"):tuBanKeyValue.get("f_shape");

                                                if(taskInfo.isUseNewDetail()){
                                                    //刷新界面
                                                    mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(shape,xzqdmBuf.toString(),xzqmcBuf.toString(),xzqdmSysBuf.toString());
                                                    mUiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
                                                    mUiMgr.getConfigTaskTubanNewDetailMgr().resetCloudIcon();
                                                }else {
                                                    //刷新界面
                                                    mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(shape,xzqdmBuf.toString(),xzqmcBuf.toString(),xzqdmSysBuf.toString());
                                                    mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
                                                    mUiMgr.getConfigTaskTubanDetailMgr().resetCloudIcon();
                                                }
                                                //返回上一界面
                                                backBtnClick();
                                            }
                                        });
                            } else {
                                // Errors whose text mentions the cloud-query permission scope get
                                // a larger, longer toast. Other errors show the raw strErr text.
                                if (strErr.toString().contains("云查询权限范围")) {
                                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作",
                                            17);
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "新增云查询请求失败："
                                            + strErr.toString());
                                }
                                // After a failed submission the request id is blanked and the
                                // record is saved locally. The screen then closes as well.
                                saveGalleryAndRefresh(configTaskTuban);
                            }
                        } else {
                            // No region was found. Only the error is shown, and nothing is saved.
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * 清除多边形和点
     */
    private void clear() {
        // Empties the ring being drawn and all three sources, and drops any vertex selection.
        // Saved polygons are cleared as well, so nothing drawn survives. mType and the layers
        // themselves are left unchanged.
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

        // polygons stays null until savePolygon first creates it, so it is checked before use.
        if(polygons != null){
            polygons.clear();
        }
    }

    private void clickMap(MapPos clickPos) {
        // Rounds both coordinates to 7 decimals; for example, 116.123456789 becomes 116.1234568.
        // Locale.US keeps "." as the decimal separator, so the formatted text parses back the same
        // on any device locale.
        MapPos mp = new MapPos(StringUtil.getDouble(String.format(Locale.US, "%.7f", clickPos.getX()), clickPos.getX()),
                StringUtil.getDouble(String.format(Locale.US, "%.7f", clickPos.getY()), clickPos.getY()));
        // Both flags are reset on every call, so callers read the outcome of this point alone.
        isCover = false;
        isIllegal = false;
        // A new point is refused when it falls inside any saved polygon. It is also refused when,
        // with one vertex already placed, the segment to it crosses a saved polygon, or when, with
        // two or more vertices, the ring closed through it intersects a saved polygon.
        if (polygons != null && polygons.size() != 0) {
            Runnable runnable;
            for (Map.Entry<String, GWMultiPolygon> entry : polygons.entrySet()) {
                GWMultiPolygon gwMultiPolygon = entry.getValue();
                // Point-in-polygon test on the saved ring's X and Y lists, which getPosListX and
                // getPosListY build index for index.
                if (MultiPolygonCheackUtil.PositionPnpoly(gwMultiPolygon.getPosListX().size(), gwMultiPolygon.getPosListX(), gwMultiPolygon.getPosListY(), mp.getX(), mp.getY())) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形相交");
                        }
                    };
                } else if (m_pointList != null && m_pointList.size() > 0) {
                    // Tentative ring: the existing vertices plus the new point, used only for the
                    // overlap tests and discarded afterwards.
                    List<MapPos> allPos = new ArrayList<>();
                    for (MapPos pos : m_pointList) {
                        allPos.add(pos);
                    }
                    allPos.add(mp);
                    if (m_pointList.size() == 1) {
                        LineString drawingline = getWktLineByPos(allPos);
                        if (gwMultiPolygon.getWktPolygon().intersects(drawingline)) {
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                }
                            };
                        } else {
                            continue;
                        }
                    } else if (m_pointList.size() >= 2) {
                        // With three or more positions the ring is long enough for
                        // getWktPolygonByPos. A single earlier vertex gives only two positions,
                        // which is why the line test above is used in that case.
                        com.vividsolutions.jts.geom.Polygon dpolygon = getWktPolygonByPos(allPos);
                        if (dpolygon.intersects(gwMultiPolygon.getWktPolygon())) {
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                }
                            };
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
                // On overlap the toast is posted, isCover is set and the method returns before
                // anything is added.
                ThreadUtil.runOnUiThread(runnable);
                isCover = true;
                return;
            }
        }

        // The current last vertex is demoted first, so that after the append only the new vertex
        // carries lastPointStyle.
        changeLastPointToNormal();
        m_pointList.add(mp);
        Point point = new Point(PubDef.getPosOnMapFrom84(m_proj, mp), lastPointStyle);
        // checkPolygonLegal is applied to the open, growing ring. The stricter
        // checkCompletePolygonLegal is left to saving.
        if (WyjzUtil.checkPolygonLegal(m_pointList)) {
            m_points.add(point);
            Line line = null;
            Text text = null;
            // Once three lines exist, the last one is the closing edge, and it is dropped before
            // the new edges are added. For example, for A,B,C the lines are AB, BC, CA; adding D
            // removes CA, then adds CD and the new closing edge DA.
            if (m_lines.size() > 2) {
                m_lines.remove(m_lines.size() - 1);
            }
            if (m_texts.size() > 2) {
                m_texts.remove(m_texts.size() - 1);
            }
            if (m_pointList.size() >= 2) {
                MapPos startpos = m_pointList.get(m_pointList.size() - 2);
                MapPos stoppos = m_pointList.get(m_pointList.size() - 1);
                line = MapUtil.getLine(m_proj, startpos, stoppos, lineStyle);
                text = getText(startpos, stoppos);
                // When the current map type is 3 the line is attached to terrain; for every other
                // type it is not.
                if (((MainActivity) mContext).getCurMapType() == 3) {
                    line.attachTerrain(true);
                } else {
                    line.attachTerrain(false);
                }
                m_lines.add(line);
                m_texts.add(text);
            }
            if (m_pointList.size() > 2) {
                MapPos startpos = m_pointList.get(0);
                MapPos stoppos = m_pointList.get(m_pointList.size() - 1);
                line = MapUtil.getLine(m_proj, startpos, stoppos, lineStyle);
                text = getText(startpos, stoppos);
                if (((MainActivity) mContext).getCurMapType() == 3) {
                    line.attachTerrain(true);
                } else {
                    line.attachTerrain(false);
                }
                m_lines.add(line);
                m_texts.add(text);
            }
            // Full redraw. All sources are cleared, the saved polygons are rebuilt, and then this
            // ring's points, lines and labels are added again from the lists.
            m_vdsPolygon.clear();
            m_vdsLine.clear();
            m_vdsPoint.clear();
            refreashGWMultiPolygons(polygons);
            for (Point point1 : m_points) {
                m_vdsPoint.add(point1);
            }
            for (Line line1 : m_lines) {
                m_vdsLine.add(line1);
            }
            for (Text text1 : m_texts) {
                m_vdsLine.add(text1);
            }
            // The fill and the area label appear only from the third vertex on.
            if (m_pointList.size() >= 3) {
                m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                if (m_polygon != null) {
                    m_vdsPolygon.add(m_polygon);
                }
                addTextOverlay();
            }
        } else {
            // A rejected point is removed again and the previous vertex gets its newest-vertex
            // style back. m_points never received the point, so both lists stay the same length.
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

    /**
     * Starts the final check of the drawn area on a worker thread. In polygon mode an empty ring
     * is accepted only when saved polygons exist, and a partial ring of one or two points is
     * refused.
     */
    private void finishAndSendCloud() {
        ArrayList<MapPos> finishedPointList = new ArrayList<>();
        if (mType == 2) {
            finishedPointList = m_pointList;
            if (finishedPointList.size() == 0) {
                if (polygons == null || polygons.size() == 0) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
            } else if (finishedPointList.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            } else if (!WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                return;
            }
        } else if (mType == 1) {
            // Circle mode builds its points from the map focus and does not use m_pointList.
            int[] location = new int[2];
            new_plot_point_center_iv.getLocationOnScreen(location);
            LogUtils.i("point", mMapView.getFocusPos().getX() + "" + mMapView.getFocusPos().getY() + "");
            float x = 200.0f;
            // The radius comes from getDistOnMap, given the focus position and 200.
            float circleRadius = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos()), x);
            MapPos circleCenter = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            // Points are placed every π/20 radians around the focus in Mercator coordinates, sin
            // for X and cos for Y, starting at π/20, and each is converted back to
            // longitude/latitude.
            for (double angen = Math.PI / 20; angen <= 2 * Math.PI; angen += Math.PI / 20) {
                double lat_y =  circleCenter.getY() + circleRadius * Math.cos(angen);
                double lng_x = circleCenter.getX() + circleRadius * Math.sin(angen);
                MapPos temp = new MapPos(lng_x, lat_y);
                temp = PubDef.GeoPointToMapPos84(PubDef.MapPosMecToGeoPoint(temp));
                finishedPointList.add(temp);
            }
        }
        // The centre covers the current ring and every saved polygon, so a multipart drawing is
        // centred on all of its parts.
        ArrayList<MapPos> allPos = new ArrayList<>();
        allPos.addAll(finishedPointList);
        if (polygons != null && polygons.size() > 0) {
            for (String key : polygons.keySet()) {
                allPos.addAll(polygons.get(key).getPosList());
            }
        }
        MapPos centerPos = PointUtil.getCenterPosWgs84(m_proj, allPos);
        // When the map uses GCJ02 the centre is turned back into WGS84 before it is handed on.
        if (mApp.is_gcj02) {
            centerPos = GCJ02Util.gcj02ToGps84(centerPos);
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        // The dialog title depends on whether the task restricts drawing to a configured work
        // area.
        if (taskInfo.configWorkArea()) {
            mProgressDialog.setTitle("正在检测作业区...");
        } else {
            mProgressDialog.setTitle("正在查询...");
        }
        mProgressDialog.show();
        // In polygon mode the list handed on is m_pointList itself, not a copy.
        final MapPos queryCenter = centerPos;
        final ArrayList<MapPos> queryPointList = finishedPointList;
        // PlotAreaCheckRunnable receives this manager, the centre and the point list, and runs on
        // a worker thread.
        ThreadUtil.runOnSubThreadC(new PlotAreaCheckRunnable(this, queryCenter, queryPointList));
    }

    /**
     * Next local request number: the highest stored number plus one, for example 41 becomes 42.
     */
    private int getNewCloudBh() {
        CloudDbManager dbManager = CloudDbManager.getInstance(mContext);
        int lastCloudBh = dbManager.getLastCloudBh(strErr);
        return lastCloudBh + 1;
    }

    /**
     * 展示当前的分析
     */
    private String getDistplayAnalyzeTypeJson(String value) {
        // Builds a one-entry JSON object whose key is the display name of analyze mode 1. If the
        // put fails, the exception is printed and the empty object is returned.
        JSONObject json = new JSONObject();
        try {
            json.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Parses one ring of "lon lat" pairs from free text into tempList. Every unsigned decimal
     * number is taken in order, so separators do not matter and a minus sign is ignored. The
     * method returns false after a toast on any problem, and tempList may then hold a partial
     * result.
     */
    private boolean formatCoor(String edit_coor, List<MapPos> tempList) {
        List<Double> aimCoor = new ArrayList<>();
        // The pattern matches digits with an optional fraction, so "116.5,40.2" yields 116.5 and
        // 40.2.
        Pattern p = Pattern.compile("\\d+(\\.\\d+)?");
        Matcher m = p.matcher(edit_coor);
        while (m.find()) {
            String s = m.group(0);
            aimCoor.add(Double.parseDouble(s));
        }
        // An odd count cannot form pairs; for example, five numbers give two points and one
        // leftover value.
        if (aimCoor.size() == 0 || aimCoor.size() % 2 == 1) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        // With at least two pairs, a last pair equal to the first is treated as the ring's closing
        // repeat and dropped. For example, A B C A becomes A B C.
        if (aimCoor.size() > 3 && aimCoor.get(0).equals(aimCoor.get(aimCoor.size() - 2)) && aimCoor.get(1).equals(aimCoor.get(aimCoor.size() - 1))) {
            aimCoor.remove(aimCoor.size() - 1);
            aimCoor.remove(aimCoor.size() - 1);
        }
        // The index moves twice per pair. The first value must be a longitude from 70 to 140 and
        // the second a latitude from 0 to 60.
        for (int i = 0; i < aimCoor.size(); ) {
            if (aimCoor.get(i) < 70 || aimCoor.get(i) > 140) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }
            i++;
            if (aimCoor.get(i) < 0 || aimCoor.get(i) > 60) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }
            MapPos temp = new MapPos(aimCoor.get(i - 1), aimCoor.get(i));
            // When the map uses GCJ02, typed WGS84 pairs are converted so they match the stored
            // vertices.
            if (mApp.is_gcj02) {
                temp = GCJ02Util.gps84ToGcj02(temp);
            }
            tempList.add(temp);
            i++;
        }
        // The parsed ring must pass the same legality check clickMap applies.
        if (!WyjzUtil.checkPolygonLegal(tempList)) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        return true;
    }

    /**
     * Wkt工具类
     *
     * @return
     */
    private LineString getWktLineByPos(List<MapPos> pos) {
        // Closes the path by repeating the first position. With two positions this gives A, B, A,
        // a segment covered in both directions, which is what clickMap tests against saved
        // polygons.
        final Coordinate[] coordinates = new Coordinate[pos.size() + 1];
        for (int i = 0; i < pos.size(); i++) {
            coordinates[i] = new Coordinate(pos.get(i).getX(), pos.get(i).getY());
        }
        coordinates[pos.size()] = coordinates[0];
        GeometryFactory geometryFactory = new GeometryFactory();
        return geometryFactory.createLineString(coordinates);
    }

    /**
     * Closes the ring by repeating the first coordinate. JTS needs at least four coordinates in a
     * LinearRing, so at least three positions must be passed.
     */
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> pos) {
        final Coordinate[] coordinates = new Coordinate[pos.size() + 1];
        for (int i = 0; i < pos.size(); i++) {
            coordinates[i] = new Coordinate(pos.get(i).getX(), pos.get(i).getY());
        }
        coordinates[pos.size()] = coordinates[0];
        GeometryFactory geometryFactory = new GeometryFactory();
        return geometryFactory.createPolygon(geometryFactory.createLinearRing(coordinates), null);
    }

    /**
     * Same label as addTextOverlay, but for any list of positions; it returns the Text without
     * adding it anywhere. Used for saved polygons.
     */
    private Text getTextOverlay(List<MapPos> posList) {
        double x = 0, y = 0;
        for (MapPos mapPos : posList) {
            x += mapPos.getX();
            y += mapPos.getY();
        }
        x = x / posList.size();
        y = y / posList.size();
        DecimalFormat df = new DecimalFormat("##0.0");
        DecimalFormat df1 = new DecimalFormat("##0.00");
        // With areaUnit 1 the label shows square metres to two decimals. Otherwise it shows the
        // area divided by 666.66 to one decimal.
        String str = areaUnit == 1 ? (df1.format(Spatialcalculate.toAreaMapPos(posList)) + "平方米") : (df.format(Spatialcalculate.toAreaMapPos(posList)/666.66) + "亩");
        return new Text(PubDef.getPosOnMapFrom84(m_proj, new MapPos(x, y)), textStyle, str);
    }

    /**
     * Edge-length label placed at the midpoint of the edge. A new style is built on every call.
     */
    private Text getText(MapPos startpos, MapPos stoppos) {
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, (float) 0.01));
        textStyleBuilder.setStrokeColor(new Color(0xFF24FF00));
        textStyleBuilder.setColor(new Color(0xFF24FF00));
        textStyleBuilder.setHideIfOverlapped(false);
        TextStyle textstyle = textStyleBuilder.buildStyle();
        DecimalFormat df = new DecimalFormat("##0.00");
        // Length in metres between the two longitude/latitude points.
        float distance = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(startpos), PubDef.MapPos84ToGeoPoint(stoppos));
        String str;
        // Lengths over 1000 m are shown in kilometres. For example, 1534.2 m becomes 1.53 km,
        // while exactly 1000 m stays 1000.00 m.
        if (distance > 1000) {
            str = df.format(distance / 1000) + "千米";
        } else {
            str = df.format(distance) + "米";
        }
        // The midpoint is averaged in longitude/latitude, then projected.
        double gc02X = (startpos.getX() + stoppos.getX()) / 2;
        double gc02Y = (startpos.getY() + stoppos.getY()) / 2;
        return new Text(PubDef.getPosOnMapFrom84(m_proj, new MapPos(gc02X, gc02Y)), textstyle, str);
    }

    /**
     * Wires every control of the drawing screen. initUI calls it once per inflation, so listeners
     * are attached again whenever the layout is rebuilt.
     */
    private void initClick() {
        plotAreaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });
        // Opens the base-map switcher anchored under the layer button.
        plotAreaIvLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopLayer(view);
            }
        });

        // Hiding the first tip sets a flag, so leaving adjust mode does not bring it back.
        plotAreaTipCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plotAreaTip.setVisibility(View.GONE);
                isGoneTipView = true;
            }
        });

        // Revoke, confirm, finish, multipolygon and coordinate input are all refused while adjust
        // mode is on. This prevents vertices from being removed or saved while one is selected.
        plotAreaIvRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                }else{
                    revoke();
                }
            }
        });

        // Wipes the current ring and every saved polygon.
        plotAreaIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clear();
            }
        });

        // The tick saves the shape into the record, after the photo distance check in
        // addPlotAreaWKT.
        plotAreaIvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                }else{
                    addPlotAreaWKT();
                }
            }
        });

        // The finish button starts the checked save-and-submit flow through finishAndSendCloud.
        plotAreaFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                }else{
                    finishAndSendCloud();
                }
            }
        });

        plotAreaTipCloseIv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plotAreaTip2.setVisibility(View.GONE);
                isGoneTipView2 = true;
            }
        });

        // Typed coordinates replace whatever is drawn. clear() runs before the input fragment
        // opens.
        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                clear();
                FragmentManager supportFragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                InputCoorFragment inputCoorFragment = new InputCoorFragment();
                inputCoorFragment.setContext(mContext);
                inputCoorFragment.show(supportFragmentManager,"");

                inputCoorFragment.setOnDrawClickListener(new InputCoorFragment.OnDrawClickListener() {
                    @Override
                    public void onDrawClicked(String text) {
                        // Rings are separated by an ASCII or a full-width semicolon.
                        String[] split = text.split(";|；");
                        List<MapPos> tmpList;
                        // With several rings, each one is parsed and fed point by point through
                        // clickMap. An overlap or an illegal point ends all rings at once.
                        if(split.length > 1){
                            outer:
                            for (int i = 0; i < split.length; i++) {
                                tmpList = new ArrayList<>();
                                // A parse failure returns at once, which leaves the fragment open
                                // for correction.
                                boolean f = formatCoor(split[i],tmpList);
                                if(!f) {
                                    //格式转换失败
                                    return;
                                }
                                for (int t = 0; t < tmpList.size(); t++) {
                                    clickMap(tmpList.get(t));
                                    if(isCover||isIllegal){
                                        break outer;
                                    }
                                }

                                // Zooms to the current ring before it is moved into polygons.
                                if (m_pointList.size() > 0) {
                                    zoomToBound(m_pointList);
                                }
                                // A valid ring is stored as a finished polygon. An invalid one
                                // stops the loop, unless it is the last ring, which stays on
                                // screen as the ring being drawn.
                                if (checkIsPolygon()) {
                                    savePolygon();
                                } else {
                                    if(i != split.length-1){
                                        return;
                                    }
                                }
                            }


                        }else {
                            // A single ring is fed through clickMap and left open for editing. It
                            // is not saved as a polygon.
                            tmpList = new ArrayList<>();
                            boolean f = formatCoor(text,tmpList);
                            if(!f) {
                                //格式转换失败
                                return;
                            }
                            // Only isIllegal stops the loop here. A point refused for overlap is
                            // skipped, and feeding continues with the next point.
                            for (int t = 0; t < tmpList.size(); t++) {
                                clickMap(tmpList.get(t));
                                if(isIllegal){
                                    break;
                                }
                            }
                            if (m_pointList.size() > 0) {
                                zoomToBound(m_pointList);
                            }
                        }

                        // 转换结束
                        inputCoorFragment.dismiss();
                        // Reasons are shown 500 ms after the fragment is dismissed.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(isCover){
                                    ToastUtil.showMsgInCenterLong(mContext,"绘制的多边形相交");
                                }

                                if(isIllegal){
                                    ToastUtil.showMsgInCenterLong(mContext,"绘制的多边形不合法");
                                }


                            }
                        },500);



                    }
                });
            }
        });

        // Tapping the second tip opens coordinate input, the same as the input button.
        plotAreaTip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_input_coord_group.callOnClick();
            }
        });

        // Switching to circle mode discards the drawing and calls setData(1).
        iv_switch_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }

                clear();
                setData(1);
            }
        });

        // Enters adjust mode. If nothing is drawn yet, the record's stored shape is loaded onto
        // the map first, so its vertices can be selected and moved.
        iv_adjust.setOnClickListener(new View.OnClickListener() {  // 调整按钮
            @Override
            public void onClick(View v) {

                if(!iv_adjust.isSelected()){

                    // Something is already drawn, so it is adjusted as it is.
                    if((polygons != null && polygons.size() != 0) || m_pointList.size() != 0){
                        // 已经绘制了多边形
                    }else{
                        String shape = null;
                        boolean isGCJ02 = false;
                        // In GCJ02 mode the f_shape_g value is preferred, and isGCJ02 marks that
                        // it needs no conversion.
                        if(mApp.is_gcj02){
                            List<TaskField> fields = configTaskTuban.getTaskFields();
                            for (TaskField field : fields) {
                                if("f_shape_g".equals(field.f_fieldname)){
                                    if(field.getValue() != null){
                                        shape = (String)field.getValue();
                                    }
                                    break;
                                }
                            }
                            // f_shape_g 已是GCJ02坐标，无需再转换
                            if(!TextUtils.isEmpty(shape)){
                                isGCJ02 = true;
                            }
                        }
                        // Otherwise the shape column this screen edits is used, and it is
                        // converted per point below when the map uses GCJ02.
                        if(!isGCJ02){
                            if(isShape1){
                                shape = tuBanKeyValue.get("f_shape1");
                            }else {
                                shape = tuBanKeyValue.get("f_shape");
                            }
                        }
                        if(TextUtils.isEmpty(shape)){
                            ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                            return;
                        }
                        // WKT becomes WKB and is read back through JTS. Any failure shows a toast
                        // and leaves adjust mode off.
                        byte[] wkb = GeometryUtil.getWkbFromWkt(shape);
                        WKBReader reader = new WKBReader();
                        Geometry jtsGeom;
                        try {
                            jtsGeom = reader.read(wkb);
                        }catch (Exception e){
                            ToastUtil.showMsgInCenterLong(mContext,"加载多边形失败！"+e.toString());
                            return;
                        }
                        // 绘制到地图上
                        String geometryType = jtsGeom.getGeometryType();
                        // A single polygon becomes the ring being drawn. A multipolygon has each
                        // part fed and then stored through savePolygon.
                        if(geometryType.equalsIgnoreCase("Polygon")){

                            List<GeoPoint> pointList = MapUtil.getGeoPointList(jtsGeom);
                            List<GeoPoint> geopoints = null;
                            if (pointList != null && pointList.size() > 0) {
                                if(mApp.is_gcj02 && !isGCJ02){
                                    geopoints = new ArrayList<>();
                                    for (GeoPoint geoPoint : pointList) {
                                        geopoints.add(GCJ02Util.gps84ToGcj02Geo(geoPoint));
                                    }
                                }else{
                                    geopoints = pointList;
                                }
                            }
                            if (geopoints != null && geopoints.size() > 0) {
                                // The loop stops one short because the last ring point repeats the
                                // first. clickMap still applies its overlap and legality checks to
                                // each vertex.
                                for (int i = 0; i < geopoints.size() - 1; i++) {
                                    GeoPoint geoPoint = geopoints.get(i);
                                    MapPos mapPos = PubDef.GeoPointToMapPos84(geoPoint);
                                    clickMap(mapPos);
                                }
                            }
                        }else if(geometryType.equalsIgnoreCase("MultiPolygon")){
                            MultiPolygon multiPolygon = (MultiPolygon) jtsGeom;
                            int geoCount = multiPolygon.getNumGeometries();
                            for (int index = 0; index < geoCount; index++) {
                                Geometry geometry = multiPolygon.getGeometryN(index);
                                List<GeoPoint> pointList = MapUtil.getGeoPointList(geometry);
                                List<GeoPoint> geopoints = null;
                                if (pointList != null && pointList.size() > 0) {
                                    if(mApp.is_gcj02 && !isGCJ02){
                                        geopoints = new ArrayList<>();
                                        for (GeoPoint geoPoint : pointList) {
                                            geopoints.add(GCJ02Util.gps84ToGcj02Geo(geoPoint));
                                        }
                                    }else{
                                        geopoints = pointList;
                                    }
                                }
                                if (geopoints != null && geopoints.size() > 0) {
                                    for (int i = 0; i < geopoints.size() - 1; i++) {
                                        GeoPoint geoPoint = geopoints.get(i);
                                        MapPos mapPos = PubDef.GeoPointToMapPos84(geoPoint);
                                        clickMap(mapPos);
                                    }
                                    // Each part is saved before the next one starts, so later
                                    // parts are checked against earlier ones as saved polygons.
                                    savePolygon();
                                }
                            }
                        }



                    }




                    // Adjust mode hides tips, the input button and the layer button, and shows the
                    // move pad. iv_adjust is hidden, so leaving goes through iv_move_close.
                    iv_adjust.setSelected(true);
                    ly_view_move.setVisibility(View.VISIBLE);
                    iv_adjust.setVisibility(View.GONE);
                    plotAreaTip.setVisibility(View.GONE);
                    plotAreaTip2.setVisibility(View.GONE);
                    iv_input_coord_group.setVisibility(View.GONE);
                    plotAreaIvLayer.setVisibility(View.GONE);

                    // While adjusting, tapping a drawn point selects it as the vertex to move.
                    // Points are matched by the map position each stored vertex was drawn at.
                    m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                        @Override
                        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                            // The tapped element's centre is compared with each vertex's projected
                            // position. This finds points but not lines or fills.
                            VectorElement vectorElement = vectorElementClickInfo.getVectorElement();
                            com.garralin.mobile.geometry.Geometry geometry = vectorElement.getGeometry();
                            MapPos posOnMap = geometry.getCenterPos();
                                              /*
                                            先经纬度判断是否在m_pointList中,如果在并且数值大于0，即为点集合被选中
                                            否则，再判断多边形集合中
                                             */
                            if (POINTIN == POINT_IN_POINTLIST) {
                                // 已经记录选择的是一个点，再次点击同一个点或者一下点击另一个点则更改该点
                                // 恢复元素地图点坐标
                                if (selectIndex != -1) {
                                    // The previously selected vertex is rebuilt with its normal or
                                    // newest style before another is picked.
                                    Point beforePoint;
                                    if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                                        beforePoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                                    } else {
                                        beforePoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                                    }
                                    m_vdsPoint.remove(selectPoint);
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(beforePoint);
                                    m_points.add(selectIndex, beforePoint);
                                }
                            } else if (POINTIN == POINT_IN_POLYGONS) {
                                // 	先判断多边形集合里面是否有值，有则遍历判断
                                if (polygons != null && polygons.size() > 0) {
                                    // For a saved polygon, the element in its point list is
                                    // swapped. The saved position list is untouched.
                                    GWMultiPolygon beforePolygons = polygons.get(polygonKey);
                                    if (selectIndex != -1) {
                                        Point beforePoint;
                                        if(beforePolygons.getPoints().size() > 0 && selectIndex == beforePolygons.getPoints().size() - 1){
                                            beforePoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                                        }else{
                                            beforePoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                                        }
                                        m_vdsPoint.remove(selectPoint);
                                        beforePolygons.getPoints().remove(selectIndex);
                                        m_vdsPoint.add(beforePoint);
                                        beforePolygons.getPoints().add(selectIndex, beforePoint);
                                    }
                                }
                            }
                            // Reset before searching, so a tap that matches no vertex leaves
                            // nothing selected.
                            POINTIN = DEFAULT;

                            // Exact equality holds because both values come from the same
                            // getPosOnMapFrom84 conversion of the stored position.
                            for (int i = 0; i < m_pointList.size(); i++) {
                                MapPos drawnPos = PubDef.getPosOnMapFrom84(m_proj, m_pointList.get(i));
                                if (posOnMap.getX() == drawnPos.getX() && posOnMap.getY() == drawnPos.getY()) {
                                    POINTIN = POINT_IN_POINTLIST;
                                    selectIndex = i;
                                    selectMapPos = m_pointList.get(selectIndex);
                                    selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                                    // The point at this index is swapped for a selectPointStyle
                                    // copy. m_vdsPoint and m_points change together, so the drawn
                                    // points and the list stay in step.
                                    m_vdsPoint.remove(m_points.get(selectIndex));
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(selectPoint);
                                    m_points.add(selectIndex,selectPoint);
                                    break;
                                }
                            }
                            // The current ring is searched first, so saved polygons are scanned
                            // only when no vertex of the ring matched.
                            if (POINTIN == POINT_IN_POINTLIST && selectPoint != null) {
                                return super.onVectorElementClicked(vectorElementClickInfo);
                            }
                            if (polygons == null || polygons.size() == 0) {
                                return super.onVectorElementClicked(vectorElementClickInfo);
                            }
                            // The first matching vertex ends both loops, so later polygons are
                            // not scanned.
                            for (String key : polygons.keySet()) {
                                GWMultiPolygon polygon = polygons.get(key);
                                List<MapPos> posList = polygon.getPosList();
                                for (int i = 0; i < posList.size(); i++) {
                                    MapPos drawnPos = PubDef.getPosOnMapFrom84(m_proj, posList.get(i));
                                    if (posOnMap.getX() == drawnPos.getX() && posOnMap.getY() == drawnPos.getY()) {
                                        POINTIN = POINT_IN_POLYGONS;
                                        polygonKey = key;
                                        selectIndex = i;
                                        selectMapPos = posList.get(selectIndex);
                                        selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);

                                        m_vdsPoint.remove(polygon.getPoints().get(selectIndex));
                                        polygon.getPoints().remove(selectIndex);
                                        m_vdsPoint.add(selectPoint);
                                        polygon.getPoints().add(selectIndex,selectPoint);
                                        break;
                                    }
                                }
                                if (POINTIN == POINT_IN_POLYGONS) {
                                    break;
                                }
                            }
                            return super.onVectorElementClicked(vectorElementClickInfo);
                        }
                    });
                    // An empty overlay listener stops map taps from adding vertices while
                    // adjusting.
                    mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
                        @Override
                        public void onClick(MapPos mapPos) {

                        }
                    });
                }
            }
        });

        // Consumes every touch on the move pad, so touches there do not reach the map below.
        ly_view_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                return true;
            }
        });


        // Leaves adjust mode. Controls are restored, except tips the user closed, and the selected
        // vertex gets its normal or newest style back.
        iv_move_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_adjust.setSelected(false);
                ly_view_move.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                // Tips come back only if the user had not closed them.
                if(!isGoneTipView){
                    plotAreaTip.setVisibility(View.VISIBLE);
                }
                if(!isGoneTipView2){
                    plotAreaTip2.setVisibility(View.VISIBLE);
                }
                iv_input_coord_group.setVisibility(View.VISIBLE);
                plotAreaIvLayer.setVisibility(View.VISIBLE);
                // The restore mirrors the selection listener: newest style for the last index,
                // ordinary style otherwise.
                if (POINTIN == POINT_IN_POINTLIST) {
                    if (selectIndex != -1) {
                        Point beforePoint;
                        if(m_points.size() > 0 && selectIndex == m_points.size() - 1){
                            beforePoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                        }else{
                            beforePoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_points.remove(selectIndex);
                        m_vdsPoint.add(beforePoint);
                        m_points.add(selectIndex, beforePoint);
                    }
                } else if (POINTIN == POINT_IN_POLYGONS) {
                    if (selectIndex != -1) {
                        List<Point> points = polygons.get(polygonKey).getPoints();
                        Point beforePoint;
                        if(points.size() > 0 && selectIndex == points.size() - 1){
                            beforePoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                        }else{
                            beforePoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_vdsPoint.add(beforePoint);
                        points.remove(selectIndex);
                        points.add(selectIndex, beforePoint);
                    }
                }
                // 仅在已恢复选中点时清除选中状态
                if (selectIndex != -1 && (POINTIN == POINT_IN_POINTLIST || POINTIN == POINT_IN_POLYGONS)) {
                    // The selection is cleared only after its point was restored, so no
                    // highlighted element remains orphaned.
                    selectIndex = -1;
                    selectMapPos = null;
                    selectPoint = null;
                    POINTIN = DEFAULT;
                }

                // 调整结束
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {

                        return super.onVectorElementClicked(vectorElementClickInfo);
                    }
                });

                // Taps on the map add vertices again through clickMap.
                mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
                    @Override
                    public void onClick(MapPos mapPos) {
                        clickMap(mapPos);
                    }
                });

            }
        });

        // 向上移动
        iv_move_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN moves the vertex once. Later ACTION_MOVE events move it again once
                // more than 500 ms have passed since the press, so holding repeats only as move
                // events arrive. Returning true keeps the rest of the gesture coming here.
                int i = event.getAction();
                long downTime = event.getDownTime();
                switch (i) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(1);
                        long downTimeMils = event.getEventTime();
                        if(!iv_move_top.isSelected()){
                            iv_move_top.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_move_top.setSelected(false);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        iv_move_top.setSelected(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long eventTime = event.getEventTime();
                        long timeMils = eventTime - downTime;
                        if(timeMils > 500){
                            movePoint(1);
                        }
                        break;
                }
                return true;
            }
        });

        // 向下移动
        iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same press-and-hold handling as the up button, moving down with movePoint(2).
                int i = event.getAction();
                long downTime = event.getDownTime();
                switch (i) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(2);
                        long downTimeMils = event.getEventTime();
                        if(!iv_move_bottom.isSelected()){
                            iv_move_bottom.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_move_bottom.setSelected(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long eventTime = event.getEventTime();
                        long timeMils = eventTime - downTime;
                        if(timeMils > 500){
                            movePoint(2);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_bottom.setSelected(false);
                        break;

                }
                return true;
            }
        });

        // Same press-and-hold handling, moving left with movePoint(3).
        iv_move_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int i = event.getAction();
                long downTime = event.getDownTime();
                switch (i) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(3);
                        long downTimeMils = event.getEventTime();
                        if(!iv_move_left.isSelected()){
                            iv_move_left.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long eventTime = event.getEventTime();
                        long timeMils = eventTime - downTime;
                        if(timeMils > 500){
                            movePoint(3);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_move_left.setSelected(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_left.setSelected(false);
                        break;
                }
                return true;
            }
        });

        // Same press-and-hold handling, moving right with movePoint(4).
        iv_move_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int i = event.getAction();
                long downTime = event.getDownTime();
                switch (i) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(4);
                        long downTimeMils = event.getEventTime();
                        if(!iv_move_right.isSelected()){
                            iv_move_right.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_move_right.setSelected(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long eventTime = event.getEventTime();
                        long timeMils = eventTime - downTime;
                        if(timeMils > 500){
                            movePoint(4);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_right.setSelected(false);
                        break;
                }
                return true;
            }
        });

        // 合成多边形,只有绘制多边形才能合成多边形
        plotAreaIvMultipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the current ring into a saved polygon, so another part can be drawn. Only
                // polygon mode allows this.
                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                if (mType != 2) {
                    return;
                }
                // With no saved polygons and no points, the user is told to draw first. With saved
                // polygons, an empty ring fails checkIsPolygon and its toast asks for three
                // points.
                if (polygons == null || polygons.size() == 0) {
                    if (!CollectionUtil.isEmpty(m_pointList)) {
                        if (checkIsPolygon()) {
                            savePolygon();
                        } else {
                            // 返回false，点集合没有绘制完
                            return;
                        }
                    } else {
                        ToastUtil.showMsgInCenterShort(mContext, "请先勾绘地块");
                    }
                } else {
                    if (checkIsPolygon()) {
                        savePolygon();
                    } else {
                        // 返回false，点集合没有绘制完
                        return;
                    }
                }
            }
        });

        // 定位我的作业区
        map_iv_locate_work_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delegates to whichever detail screen the task uses and reports when no work area
                // was found.
                boolean res = false;
                if (taskInfo.isUseNewDetail()) {
                    res = mUiMgr.getConfigTaskTubanNewDetailMgr().locateToMyWorkArea();
                } else {
                    res = mUiMgr.getConfigTaskTubanDetailMgr().locateToMyWorkArea();
                }
                if (!res) {
                    ToastUtil.showMsgInCenterLong(mContext, "抱歉，未获取到您的作业区！");
                }
            }
        });

        // 自动采集地块点
        map_iv_auto_add_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles automatic point adding. Starting it clears the drawing and posts
                // MyRunnable at once; stopping it removes the pending callback.
                if (map_iv_auto_add_point.isSelected()) {
                    map_iv_auto_add_point.setSelected(false);
                    // 停止定时添加
                    if (mRunnable != null) {
                        mHandler.removeCallbacks(mRunnable);
                        mRunnable = null;
                    }
                } else {
                    map_iv_auto_add_point.setSelected(true);
                    clear();
                    // 开始定时添加
                    if (mRunnable == null) {
                        mRunnable = new MyRunnable();
                        mHandler.post(mRunnable);
                    }
                }
            }
        });
    }

	/**
	 * Builds the ordinary, selected and newest vertex styles and the line, fill and area-label
	 * styles. Both setData overloads call it before initLayer.
	 */
	private void initGeometryStyle() {
		PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
		pointStyleBuilder.setColor(new Color(0xFFBD2828));
		pointStyleBuilder.setSize(10);
		pointStyle = pointStyleBuilder.buildStyle();

		// The selected vertex uses a bitmap at size 30, larger than the size-10 dots, so the
		// selection stands out.
		PointStyleBuilder selectPointStyleBuilder = new PointStyleBuilder();
		selectPointStyleBuilder
				.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
		selectPointStyleBuilder.setSize(30);
		selectPointStyle = selectPointStyleBuilder.buildStyle();
		PointStyleBuilder lastPointStyleBuilder = new PointStyleBuilder();
		lastPointStyleBuilder.setColor(new Color(0xFF1AFA29));
		lastPointStyleBuilder.setSize(10);
		lastPointStyle = lastPointStyleBuilder.buildStyle();

		LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
		lineStyleBuilder.setWidth(2);
		lineStyleBuilder.setColor(new Color(0xFF0000FF));
		lineStyle = lineStyleBuilder.buildStyle();

		PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
		polygonStyleBuilder.setColor(new Color(0x660066CC));
		polygonStyle = polygonStyleBuilder.buildStyle();

		TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
		textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
		textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
		textStyleBuilder.setStrokeColor(new Color(0xFFFF0000));
		textStyleBuilder.setColor(new Color(0xFFFF0000));
		textStyleBuilder.setHideIfOverlapped(false);
		textStyle = textStyleBuilder.buildStyle();
	}

	/**
	 * Creates fresh sources, layers and vertex lists on each call and adds the layers to the map
	 * in the order line, polygon, point.
	 */
	private void initLayer() {
		LocalSpatialIndexType indexType = LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE;
		
		m_vdsPoint = new LocalVectorDataSource(m_proj, indexType);
		m_vdsLine = new LocalVectorDataSource(m_proj, indexType);
		m_vdsPolygon = new LocalVectorDataSource(m_proj, indexType);

		m_layerPoint = new VectorLayer(m_vdsPoint);
		m_layerLine = new VectorLayer(m_vdsLine);
		m_layerPolygon = new VectorLayer(m_vdsPolygon);

		((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
		((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
		((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);

		// Taps on the polygon layer go to PolygonClickListener, which deletes a saved polygon
		// through its marker.
		m_layerPolygon.setVectorElementEventListener(new PolygonClickListener());

		// New empty lists, so any earlier drawing is not carried over into this session.
		m_pointList = new ArrayList<MapPos>();
		m_points = new ArrayList<Point>();
		m_lines = new ArrayList<Line>();
		m_texts = new ArrayList<Text>();
		
		mNewPolygonOverlay = new NewPolygonOverlay();
		mNewPolygonOverlay.setClickable(true);
		mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
			@Override
			public void onClick(MapPos worldPos) {
				clickMap(worldPos);
			}
		});
		
		((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener(){
			@Override
			public void onMapClicked(MapClickInfo mapClickInfo) {
				// Single taps are converted to longitude/latitude and offered to the overlay
				// first. Only unhandled taps reach the default listener.
				if(mNewPolygonOverlay != null && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE){
					MapPos mapPos = PubDef.getPos84FromPosOnMap(m_proj, mapClickInfo.getClickPos());
					boolean handle = mNewPolygonOverlay.onTap(mapPos);
					if(handle) return;
				}
				super.onMapClicked(mapClickInfo);
			}
		});
	}

	// 初始化图层切换弹出框
	private void initLayerSwitch(final PopupWindow popupWindow, View contentView) {
		// Marks the current base map in the popup and wires each option. Choosing a different base
		// map clears the drawing.
		final RelativeLayout rl_vecmap = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_vector);
		final RelativeLayout rl_imgmap = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_image);
		final RelativeLayout rl_offline_imgmap = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_offline_image);
		final RelativeLayout rl_google = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_google);
		final RelativeLayout rl_google_street = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_google_street);
		final ImageView user_showwp_switch = (ImageView) contentView.findViewById(R.id.user_showwp_switch);

		// Map types 2, 1, 4, 6 and 7 select one row each. Any other type leaves every row
		// unselected.
		if (((MainActivity) mContext).getCurMapType() == 2) { // 在线矢量
			rl_vecmap.setSelected(true);
			rl_imgmap.setSelected(false);
			rl_offline_imgmap.setSelected(false);
			rl_google.setSelected(false);
			rl_google_street.setSelected(false);
		} else if (((MainActivity) mContext).getCurMapType() == 1) { // 在线影像
			rl_vecmap.setSelected(false);
			rl_imgmap.setSelected(true);
			rl_offline_imgmap.setSelected(false);
			rl_google.setSelected(false);
			rl_google_street.setSelected(false);
		} else if (((MainActivity) mContext).getCurMapType() == 4) { // 离线影像
			rl_vecmap.setSelected(false);
			rl_imgmap.setSelected(false);
			rl_offline_imgmap.setSelected(true);
			rl_google.setSelected(false);
			rl_google_street.setSelected(false);
		} else if (((MainActivity) mContext).getCurMapType() == 6) { // 在线谷歌影像
			rl_vecmap.setSelected(false);
			rl_imgmap.setSelected(false);
			rl_offline_imgmap.setSelected(false);
			rl_google.setSelected(true);
			rl_google_street.setSelected(false);
		} else if (((MainActivity) mContext).getCurMapType() == 7) { // 在线谷歌街道
			rl_vecmap.setSelected(false);
			rl_imgmap.setSelected(false);
			rl_offline_imgmap.setSelected(false);
			rl_google.setSelected(false);
			rl_google_street.setSelected(true);
		}

		rl_vecmap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clear only when switching to another base map; tapping the active option keeps
				// the drawing.
				if (!rl_vecmap.isSelected()) {
					clear();
				}
				// For the non-Google options, deal is true when the previous choice was a Google
				// option. The detail screen's layers are then refreshed after the switch, but only
				// if its layout is in the stack.
				boolean deal = rl_google.isSelected() || rl_google_street.isSelected();
				rl_vecmap.setSelected(true);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(false);
				rl_google_street.setSelected(false);
				((MainActivity) mContext).showOnlineMapVec();
				popupWindow.dismiss();
				if(deal) {
					if(taskInfo.isUseNewDetail()) {
						if(mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
							mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);		
						}
					}else {
						if(mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
							mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);			
						}		
					}
				}
			}
		});

		rl_imgmap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!rl_imgmap.isSelected()) {
					clear();
				}
				boolean deal = rl_google.isSelected() || rl_google_street.isSelected();
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(true);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(false);
				rl_google_street.setSelected(false);
				((MainActivity) mContext).showOnlineMapImg();
				popupWindow.dismiss();
				if(deal) {
					if(taskInfo.isUseNewDetail()) {
						if(mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
							mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);		
						}
					}else {
						if(mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
							mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);			
						}		
					}
				}
			}
		});

		rl_offline_imgmap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!rl_offline_imgmap.isSelected()) {
					clear();
				}
				boolean deal = rl_google.isSelected() || rl_google_street.isSelected();
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(true);
				rl_google.setSelected(false);
				rl_google_street.setSelected(false);
				((MainActivity) mContext).showTdtOfflineMapImg();
				popupWindow.dismiss();
				if(deal) {
					if(taskInfo.isUseNewDetail()) {
						if(mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
							mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);		
						}
					}else {
						if(mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
							mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);			
						}		
					}
				}
			}
		});

		rl_google.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!rl_google.isSelected()) {
					clear();
				}
				// For the Google options, deal is true only when coming from a non-Google map. For
				// example, vector to Google street refreshes, but Google image to Google street
				// does not.
				boolean deal = !rl_google.isSelected() && !rl_google_street.isSelected();
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(true);
				rl_google_street.setSelected(false);
				((MainActivity) mContext).showGoogleMapImg();
				popupWindow.dismiss();
				if(deal) {
					if(taskInfo.isUseNewDetail()) {
						if(mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
							mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);		
						}
					}else {
						if(mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
							mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);			
						}		
					}
				}
			}
		});

		rl_google_street.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!rl_google_street.isSelected()) {
					clear();
				}
				boolean deal = !rl_google.isSelected() && !rl_google_street.isSelected();
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(false);
				rl_google_street.setSelected(true);
				((MainActivity) mContext).showGoogleMapStreet();
				popupWindow.dismiss();
				if(deal) {
					if(taskInfo.isUseNewDetail()) {
						if(mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
							mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);		
						}
					}else {
						if(mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
							mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);			
						}		
					}
				}
			}
		});
	}

	// 初始化地块范围绘制界面
	private void initUI() {
		// Inflates the drawing layout, binds its views and wires them through initClick. It runs
		// whenever addLayout finds no layout, including after destroyLayout.
		mPlotAreaLayout = (ViewGroup) mInflater.inflate(R.layout.plot_area_layout, null);

		plotAreaBack = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_back);
		plotAreaTip = (CardView) mPlotAreaLayout.findViewById(R.id.plot_area_tip);
		plotAreaTipTv = (TextView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv);
		plotAreaTipCloseIv = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_close_iv);
		plotAreaIvLayer = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_layer);
		new_plot_point_center_iv = (ImageView) mPlotAreaLayout.findViewById(R.id.new_plot_point_center_iv);
		plotAreaOperate = (LinearLayout) mPlotAreaLayout.findViewById(R.id.plot_area_operate);
		plotAreaIvMultipolygon = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_multipolygon);
		plotAreaIvRevoke = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_revoke);
		plotAreaIvOk = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_ok);
		plotAreaIvClear = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_clear);
		plotAreaFinishBtn = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_finish);

		// Sets the text of the first tip.
		plotAreaTipTv.setText("\u8bf7\u70b9\u51fb\u5730\u56fe\u7ed8\u5236\u5730\u5757\u8303\u56f4");

		plotAreaTip2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip2);
		plotAreaTipTv2 = (TextView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv2);
		plotAreaTipCloseIv2 = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_iv2);

		iv_input_coord_group = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_input_coord_group);

		map_iv_locate_work_area = (ImageView) mPlotAreaLayout
				.findViewById(R.id.map_iv_locate_work_area);
		// The work-area button starts visible here, and setData then hides it unless the task has
		// a configured work area.
		map_iv_locate_work_area.setVisibility(View.VISIBLE);
		map_iv_auto_add_point = (ImageView) mPlotAreaLayout
				.findViewById(R.id.plot_area_iv_auto_add_point);
		// The automatic point button starts hidden.
		map_iv_auto_add_point.setVisibility(View.GONE);
		

		iv_adjust = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_adjust_point); // 微调点按钮
		ly_view_move = mPlotAreaLayout.findViewById(R.id.ly_view_move); // 移动按钮布局
		iv_move_close = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_close); // 关闭移动
		iv_move_top = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_top); // 向上
		iv_move_bottom = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_bottom); // 向下
		iv_move_left = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_left); // 向左
		iv_move_right = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_right); // 向右
		iv_switch_point = (ImageView) mPlotAreaLayout.findViewById(R.id.new_plot_switch_point_iv); // 转点按钮

		initClick();
	}

    /**
     * 移动点
     *
     * @param type 1、上 2、下 3、左 4、右
     */
    private void movePoint(int type) {
        // Moves the selected vertex one step and redraws its ring. Without a selection it only
        // shows a hint.
        if (selectIndex == -1 || selectMapPos == null || selectPoint == null) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(mContext,"选中勾绘点进行调整");
                }
            });

            return;
        }

        // The altitude is kept, so the rebuilt MapPos stays three-dimensional.
        double lng = selectMapPos.getX();
        double lat = selectMapPos.getY();
        double alt = selectMapPos.getZ();

        // 1 up, 2 down, 3 left, 4 right. Any other value leaves the position unchanged but still
        // goes through the rebuild.
        switch (type) {
            // The step is computed by NewCloudMgr for an argument of 0.1. Type 1 adds it to the
            // latitude and type 2 subtracts it.
            case 1:
                lat = selectMapPos.getY()+NewCloudMgr.getMoveLat(0.1);

                break;
            case 2:
                lat = selectMapPos.getY() - NewCloudMgr.getMoveLat(0.1);
                break;
            // The longitude step depends on the current latitude, while the latitude step does
            // not.
            case 3:
                // The longitude step is computed from the current latitude, while the latitude
                // step does not depend on position.
                lng = selectMapPos.getX()-NewCloudMgr.getMoveLng(selectMapPos.getY(),0.1);

                break;
            case 4:
                lng = selectMapPos.getX() + NewCloudMgr.getMoveLng(selectMapPos.getY(),0.1);
                break;
        }

        // Point in the ring being drawn: the position is swapped in place and checked. An illegal
        // result puts the old position back and stops with no redraw.
        if (POINTIN == POINT_IN_POINTLIST) {

            MapPos newPos = new MapPos(lng, lat, alt);
            m_pointList.remove(selectIndex);
            m_pointList.add(selectIndex, newPos);

            boolean isLegal = WyjzUtil.checkPolygonLegal(m_pointList);
            if (isLegal) {
                selectMapPos = newPos;
            }else{
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    }
                });
                m_pointList.remove(selectIndex);
                m_pointList.add(selectIndex, selectMapPos);
                return;
            }

            // Removes the fill, the area label and every edge and label before rebuilding them
            // from m_pointList.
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
            if (m_texts != null && m_texts.size() > 0) {
                for (Text t : m_texts) {
                    m_vdsLine.remove(t);
                }
            }
            // The selected point is rebuilt at the new position with the selection style, at the
            // same index in m_points.
            m_vdsPoint.remove(selectPoint);
            m_points.remove(selectIndex);
            selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
            m_vdsPoint.add(selectPoint);
            m_points.add(selectIndex, selectPoint);
            // Consecutive edges first, then the closing edge, the same layout that clickMap keeps.
            // For example, four vertices give 0-1, 1-2, 2-3 and then 0-3.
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
            // The fill and the area label are rebuilt from the moved positions.
            if (m_pointList.size() >= 3) {

                m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                if (m_polygon != null) {
                    m_vdsPolygon.add(m_polygon);
                }
                addTextOverlay();
            }
        }else if(POINTIN == POINT_IN_POLYGONS){

            // Vertex of a saved polygon: the saved position list is changed in place and checked
            // the same way.
            MapPos newPos = new MapPos(lng, lat, alt);
            GWMultiPolygon gwPolygon = polygons.get(polygonKey);
            if (gwPolygon!=null) {
                List<MapPos> pointList = gwPolygon.getPosList();
                pointList.remove(selectIndex);
                pointList.add(selectIndex, newPos);
                boolean isLegal = WyjzUtil.checkPolygonLegal(pointList);
                if (isLegal) {

                    // The marker is re-added from the same object, so it stays where it was when
                    // the polygon was saved.
                    m_vdsPolygon.remove(gwPolygon.getDelelteMarker());
                    m_vdsPolygon.remove(gwPolygon.getPolygon());
                    m_vdsPolygon.remove(gwPolygon.getAreaTx());


                    for (Line line : gwPolygon.getLines()) {
                        m_vdsLine.remove(line);
                    }
                    for (Text t : gwPolygon.getTexts()) {
                        m_vdsLine.remove(t);
                    }
                    selectMapPos = newPos;
                    m_vdsPoint.remove(selectPoint);
                    gwPolygon.getPoints().remove(selectIndex);
                    selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                    m_vdsPoint.add(selectPoint);
                    gwPolygon.getPoints().add(selectIndex, selectPoint);


                    // The fill and the label are rebuilt from the updated positions and stored
                    // back on the polygon.
                    gwPolygon.polygon = MapUtil.getPolygon(m_proj, gwPolygon.getPosList(), polygonStyle);
                    gwPolygon.areaTx = getTextOverlay(gwPolygon.getPosList());
                    m_vdsPolygon.add(gwPolygon.getPolygon());
                    m_vdsPolygon.add(gwPolygon.getAreaTx());
                    m_vdsPolygon.add(gwPolygon.getDelelteMarker());

                    // Edges and labels are rebuilt as refreashGWMultiPolgyon draws them, closing edge included.
                    addEdges(gwPolygon);

                    return;

                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                        }
                    });
                    // On an illegal move the original position is restored in the saved list, and
                    // nothing is redrawn.
                    pointList.remove(selectIndex);
                    pointList.add(selectIndex, selectMapPos);
                    return;

                }
            }

        }


    }

    /**
     * Builds a follow-up request for an earlier CloudService. It copies the geometry, centre and
     * region, sets parentId to the parent's id, and submits with isCoorTrans 1.
     */
    private void newAddAdvCloudInfo(final CloudService cloudService) {
        final CloudService advCloudService = new CloudService();
        if (PhoneUtil.isPad(mContext)) {
            advCloudService.picWidth = 530;
            advCloudService.picHeight = 426;
        }
        advCloudService.isCoorTrans = 1;
        advCloudService.id = UUID.randomUUID().toString();    //主键
        advCloudService.missionId = cloudService.missionId;    //任务ID
        advCloudService.parentId = cloudService.id;    //父id
        advCloudService.type = cloudService.type;//查询类型;
        advCloudService.mj = cloudService.mj;	//面积
        //查询半径
        advCloudService.radius = cloudService.radius;
        //shape
        advCloudService.shape = cloudService.shape;
        advCloudService.wkt = cloudService.wkt;
        advCloudService.centerLat = cloudService.centerLat;
        advCloudService.centerLon = cloudService.centerLon;
        advCloudService.regionCode = cloudService.regionCode;
        advCloudService.regionName = cloudService.regionName;

        // The four analysis type lists are fetched in sequence, and the first failure skips
        // everything after it.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                List<AnalyzeTypeTemporal> fxblAnalyzeTypes = new ArrayList<>();
                List<AnalyzeTypeTemporal> dlAnalyzeTypes = new ArrayList<>();
                List<AnalyzeTypeTemporal> jbntAnalyzeTypes = new ArrayList<>();
                List<AnalyzeTypeTemporal> ghAnalyzeTypes = new ArrayList<>();
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析", fxblAnalyzeTypes, strErr);//遥感影像分析
                if (m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析", dlAnalyzeTypes, strErr);//地类分析
                    if (m_bResult) {
                        m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析", jbntAnalyzeTypes, strErr);//基本农田分析
                        if (m_bResult) {
                            m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析", ghAnalyzeTypes, strErr);//规划分析
                            if (m_bResult) {
                                StringBuilder RandA_choose = new StringBuilder();//展示结果的分析类型
                                StringBuilder R_choose = new StringBuilder();//展示结果的，展示图层分析类型
                                StringBuilder A_choose = new StringBuilder();//展示结果的，图斑分析类型

                                // Fixed analysis names for the result display, each costed at
                                // getQueryTime(2).
                                RandA_choose.append("审批备案分析" + "、" + "耕地等别分析" + "、" + "自然保护区分析" + "、" + "遥感影像分析");
                                mNeedQueryTime += CloudUtil.getQueryTime(2) * 4;

                                String formatRallStr = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", fxblAnalyzeTypes);
                                String formatDlStr = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", dlAnalyzeTypes);
                                String formatFxbJbntStr = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", jbntAnalyzeTypes);
                                String formatFxbGhStr = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", ghAnalyzeTypes);

                                if (!TextUtils.isEmpty(formatDlStr)) {//地类分析
                                    R_choose.append(formatDlStr);
                                    R_choose.append("、");
                                }
                                if (!TextUtils.isEmpty(formatRallStr)) {//遥感影像分析
                                    R_choose.append(formatRallStr);
                                    R_choose.append("、");
                                }
                                if (!TextUtils.isEmpty(formatFxbJbntStr)) {//基本农田分析
                                    R_choose.append(formatFxbJbntStr);
                                    R_choose.append("、");
                                }
                                if (!TextUtils.isEmpty(formatFxbGhStr)) {//规划分析
                                    R_choose.append(formatFxbGhStr);
                                    R_choose.append("、");
                                }
                                // The last character is the trailing separator, so for example
                                // "A、B、" becomes "A、B".
                                if (R_choose.length() > 0) {//去掉字符串最后一个分隔符
                                    R_choose.deleteCharAt(R_choose.length() - 1);
                                }

                                // Each remote-sensing and land-class type adds getQueryTime(3).
                                // For example, 2 and 3 types add 5 × getQueryTime(3).
                                mNeedQueryTime += (fxblAnalyzeTypes.size() + dlAnalyzeTypes.size()) * CloudUtil.getQueryTime(3);

                                A_choose.append(String.format(Locale.getDefault(), "%s|%s|%s", "基本农田保护", "基本农田分析", "地类分析"));
                                // The single fixed plot-analysis entry adds one getQueryTime(4).
                                mNeedQueryTime += CloudUtil.getQueryTime(4);

                                String displayAnalyzeTypeJson = CloudUtil.getDisplayAnalyzeTypeJson(mContext, null, RandA_choose.toString(), R_choose.toString(), A_choose.toString());
                                advCloudService.analyzeType_choose = displayAnalyzeTypeJson;
                                StringBuilder exchangeTypes = new StringBuilder();
                                advCloudService.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null, RandA_choose.toString(), R_choose.toString(), A_choose.toString(), exchangeTypes);

                                advCloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date()); //录入一条数据的提交时间
                                advCloudService.mod = CloudMod.Gallery.getValue();

                                String cloudServiceJson = CloudUtil.changeNotArrayDateToJson(advCloudService);
                                // This overload takes the parent id and passes true, with
                                // throwaway buffers for region code and location.
                                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(advCloudService.id, advCloudService.bh, cloudServiceJson,
                                        advCloudService.centerLon, advCloudService.centerLat, advCloudService.parentId, CloudMod.valueOf(advCloudService.mod), true,
                                        new StringBuffer(), new StringBuffer(), strErr);
                            }
                        }
                    }
                }
                // Message 2 is posted with the follow-up service whether or not the calls
                // succeeded. m_bResult holds the outcome.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = advCloudService;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 刷新GWMultiPolgyon
     * @param polygon
     */
    private void refreashGWMultiPolgyon(GWMultiPolygon polygon){
        // Redraws one saved polygon from its position list. It assumes the caller cleared the
        // sources first, otherwise elements would be added twice.
        if (polygon == null) {
            return;
        }

        // A new fill and area label are built each time, while the delete marker object is reused.
        Polygon mptPolygon = MapUtil.getPolygon(m_proj, polygon.getPosList(), polygonStyle);
        polygon.polygon = mptPolygon;
        polygon.areaTx = getTextOverlay(polygon.getPosList());
        m_vdsPolygon.add(polygon.getPolygon());
        m_vdsPolygon.add(polygon.getAreaTx());
        m_vdsPolygon.add(polygon.getDelelteMarker());

        //添加所有的线（并保存到自定义 polygon对象 中）
        addEdges(polygon);
        List<MapPos> posList = polygon.getPosList();

        // 添加点 到界面
        List<Point> points = new ArrayList<>();
        for (int i = 0; i < posList.size(); i++) {
            Point point;
            // In the polygon that holds the selection, the selected index keeps the selection
            // style. Otherwise the last index gets the newest style.
            if(POINTIN == POINT_IN_POLYGONS && polygons.get(polygonKey) == polygon){

                if (selectIndex == i) {//选中点
                    point = new Point(PubDef.getPosOnMapFrom84(m_proj, posList.get(i)), selectPointStyle);
                } else if(i == posList.size() - 1){
                    //最后点
                    point = new Point(PubDef.getPosOnMapFrom84(m_proj, posList.get(i)), lastPointStyle);
                }else{
                    point = new Point(PubDef.getPosOnMapFrom84(m_proj, posList.get(i)), pointStyle);
                }
            }else{
                if(i == posList.size() - 1){
                    //最后点
                    point = new Point(PubDef.getPosOnMapFrom84(m_proj, posList.get(i)), lastPointStyle);
                }else{
                    point = new Point(PubDef.getPosOnMapFrom84(m_proj, posList.get(i)), pointStyle);
                }
            }

            points.add(point);

        }

        // The new points replace the stored list, so later removals find the elements actually on
        // the map.
        polygon.points = points;
        for (Point point : polygon.getPoints()) {
            m_vdsPoint.add(point);
        }
    }

    // Builds the polygon's edges and length labels, stores them on it and adds them to the line
    // source. Edges join consecutive vertices, and from three vertices on the last vertex to the first.
    private void addEdges(GWMultiPolygon polygon) {
        List<Line> lines = new ArrayList<>();
        List<Text> texts = new ArrayList<>();
        List<MapPos> posList = polygon.getPosList();
        if (posList.size() >= 2) {
            // With three or more vertices the loop runs n times and wraps with (i+1)%n, so four
            // vertices give 0-1, 1-2, 2-3 and 3-0. Two vertices give a single edge.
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
        polygon.lines = lines;
        polygon.texts = texts;
        for (Line l : polygon.getLines()) {
            m_vdsLine.add(l);
        }
        for (Text t : polygon.getTexts()) {
            m_vdsLine.add(t);
        }
    }

    // 刷新多个图斑
    private void refreashGWMultiPolygons(Map<String, GWMultiPolygon> polygons) {
        // Redraws every saved polygon. Map order is not drawing order, but each polygon is drawn
        // independently.
        if (polygons != null) {
            for (String key : polygons.keySet()) {
                GWMultiPolygon multiPolygon = polygons.get(key);
                refreashGWMultiPolgyon(multiPolygon);
            }
        }
    }

    // 撤销上一个节点
    private void revoke() {
        // Removes the newest vertex and rebuilds the ring's edges. The last vertex is removed from
        // both lists, and the one before it is restyled as newest.
        if (m_pointList != null && m_pointList.size() > 0) {
            m_pointList.remove(m_pointList.size() - 1);
        }
        if (m_points != null && m_points.size() > 0) {
            m_vdsPoint.remove(m_points.get(m_points.size() - 1));
            m_points.remove(m_points.size() - 1);
            changeNormalPointToLast();
        }
        // Up to two lines and two labels are dropped: the closing edge and the last consecutive
        // edge. For example, AB, BC, CD, DA becomes AB, BC.
        if (m_lines != null && m_lines.size() > 0) {
            m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
            m_lines.remove(m_lines.size() - 1);
        }
        if (m_lines != null && m_lines.size() > 0) {
            m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
            m_lines.remove(m_lines.size() - 1);
        }
        if (m_texts != null && m_texts.size() > 0) {
            m_vdsLine.remove(m_texts.get(m_texts.size() - 1));
            m_texts.remove(m_texts.size() - 1);
        }
        if (m_texts != null && m_texts.size() > 0) {
            m_vdsLine.remove(m_texts.get(m_texts.size() - 1));
            m_texts.remove(m_texts.size() - 1);
        }
        // With three or more vertices left, a new closing edge is added. Continuing the example,
        // AB, BC becomes AB, BC, CA.
        if (m_pointList != null && m_pointList.size() > 2) {
            MapPos mapPos = m_pointList.get(0);
            MapPos mapPos1 = m_pointList.get(m_pointList.size() - 1);
            VectorElement line = MapUtil.getLine(m_proj, mapPos, mapPos1, lineStyle);
            Text text = getText(mapPos, mapPos1);
            if (((MainActivity)mContext).getCurMapType() == 3){
                line.attachTerrain(true);
            } else {
                line.attachTerrain(false);
            }
            m_lines.add((Line) line);
            m_texts.add(text);
        }

        // Full redraw, as in clickMap: saved polygons first, then this ring from its lists.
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

        for (Text text : m_texts) {
            m_vdsLine.add(text);
        }
        if (m_pointList.size() >= 3) {
            Polygon polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
            m_polygon = polygon;
            if (m_polygon != null) {
                m_vdsPolygon.add(m_polygon);
            }

            addTextOverlay();
        }
    }

    // 保存图库并更新layer信息
    private void saveGalleryAndRefresh(ConfigTaskTuban configTaskTuban) {
        // Stores the record without a cloud request and returns to the detail screen. Used when
        // offline, when no services exist, or after a failed submission.
        for (TaskField taskField: configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_requestid")) {
                // 去掉图斑上的cloudQueryId
                taskField.setValue("");
                break;
            }
        }
        // The shape passed on to the detail screen is the column this screen edits.
        String wkt = null;
        if (isShape1) {
            wkt = tuBanKeyValue.get("f_shape1");
        } else {
            wkt = tuBanKeyValue.get("f_shape");
        }
        // A failed update is logged and shown in a toast, and the screen stays open.
        if (!dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{tuBanKeyValue.get("f_id")})) {
            Log.e("haha", "accept: " + strErr);
            Toast.makeText(mContext, "地块范围保存失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
            return;
        }
        // The detail refresh runs only after the record was written successfully.
        if (taskInfo.isUseNewDetail()){
            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(wkt, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
            mUiMgr.getConfigTaskTubanNewDetailMgr().resetCloudIcon();
        } else {
            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(wkt, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
            mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
            mUiMgr.getConfigTaskTubanDetailMgr().resetCloudIcon();
        }
        backBtnClick();
    }

    /**
     * Moves the ring being drawn into polygons as a finished part and starts an empty ring.
     * Callers check it first with checkIsPolygon.
     */
    private void savePolygon() {
        List<MapPos> mapPosList = new ArrayList<>();

        // Copies only X and Y, dropping any altitude.
        for (MapPos mapPos : m_pointList) {
            mapPosList.add(new MapPos(mapPos.getX(), mapPos.getY()));
        }

        Polygon polygon = MapUtil.getPolygon(m_proj, mapPosList, polygonStyle);

        if (polygons == null) {
            polygons = new Hashtable<>();
        }
        // Snapshot lists, because the m_ lists are cleared below. refreashGWMultiPolygons then
        // replaces them with freshly built elements.
        List<Line> lines = new ArrayList<>();
        for (Line line : m_lines) {
            lines.add(line);
        }
        List<Text> texts = new ArrayList<>();
        for (Text text : m_texts) {
            texts.add(text);
        }
        List<Point> points = new ArrayList<>();
        for (Point point : m_points) {
            points.add(point);
        }
        Text text = getTextOverlay(mapPosList);
        String key = UUID.randomUUID().toString();
        // Must run before m_pointList is cleared, because the marker position is averaged from it.
        Marker marker = addPolygonDeleteIv();
        // 设置多边形关联的刷新Key值
        marker.setMetaDataElement("ID", new Variant(key));
        polygons.put(key,
                new GWMultiPolygon(key, polygon, lines, texts, points, text, mapPosList, marker));
        // Sources and ring lists are cleared, then every saved polygon is redrawn, the new one
        // included.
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
     * Writes one closed ring as polygon WKT into the shape column this screen edits. Saved
     * polygons are not included, and an empty list writes nothing.
     */
    private void saveWKT(List<MapPos> mapPosList) {
        Spatialcalculate.toAreaMapPos(mapPosList);
        if (mapPosList.size() == 0) {
            return;
        }
        // The ring is closed by repeating the first coordinate. For example, three vertices give
        // four coordinates.
        Coordinate[] coors = new Coordinate[mapPosList.size() + 1];
        for (int i = 0; i < mapPosList.size(); i++) {
            coors[i] = new Coordinate(mapPosList.get(i).getX(), mapPosList.get(i).getY());
        }
        // 首尾闭合
        coors[mapPosList.size()] = coors[0];
        GeometryFactory factory = new GeometryFactory();
        LinearRing ring = factory.createLinearRing(coors);
        Geometry geometry = factory.createPolygon(ring, null);
        // The WKT goes both into tuBanKeyValue and into the matching TaskField, so later reads and
        // the database write agree.
        if (isShape1) {
            tuBanKeyValue.put("f_shape1", geometry.toText());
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
        // For f_shape1 only the detail screen is refreshed, with no database write here. For
        // f_shape the record is written first, and the snapshot detail screen is refreshed only
        // when that write succeeds.
        if (isShape1) {
            if (taskInfo.isUseNewDetail())
            {
                mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(geometry.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
                mUiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
            } else {
                mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(geometry.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
                mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
            }
        } else {
            if (dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{tuBanKeyValue.get("f_id")})) {
                mUiMgr.getSnapDetailMgr().refreshLayerDatas(geometry.toText());
                mUiMgr.getSnapDetailMgr().refreshNavIcon();;
            } else {
                Toast.makeText(mContext, "地块范围保存失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        backBtnClick();
    }

    // 保存WKT，在线时发送云查询，否则保存到本地
    final void saveWKTAndSendCloud(List<MapPos> mapPosList) {
        // Turns the drawn ring and the saved polygons into two WKTs, one in the map's own datum
        // and one converted to the other datum, and stores them in the record. Then it submits
        // when online, or saves locally otherwise.
        GeometryFactory factory = new GeometryFactory();
        String wgs84Wkt = null;
        String wgs84GcjWkt = null;
        if (mapPosList.size() != 0) {
            com.vividsolutions.jts.geom.Polygon wgs84Polygon = getWktPolygonByPos(mapPosList);
            List<MapPos> gonePos = new ArrayList<>();
            // The conversion goes to GCJ02 when the map is WGS84, and to WGS84 when the map is
            // GCJ02.
            if (!mApp.is_gcj02) {
                // 84坐标转gcj02
                for (MapPos mapPos : mapPosList) {
                     gonePos.add(GCJ02Util.gps84ToGcj02(mapPos));
                }
            } else {
                // gcj02坐标转84
                for (MapPos mapPos : mapPosList) {
                    gonePos.add(GCJ02Util.gcj02ToGps84(mapPos));
                }
            }
            com.vividsolutions.jts.geom.Polygon gcjPolygon = getWktPolygonByPos(gonePos);
            wgs84GcjWkt = gcjPolygon.toString();
            // With saved polygons, a multipolygon is built: saved parts in map order, the current
            // ring last. The arrays are sized polygons.size()+1 for that final slot.
            if (polygons == null || polygons.size() == 0) {
                wgs84Wkt = wgs84Polygon.toString();
            } else {
                com.vividsolutions.jts.geom.Polygon[] polygons02Gcj = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                com.vividsolutions.jts.geom.Polygon[] polygons1 = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                int index = 0;
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gwMultiPolygon = polygons.get(key);
                    com.vividsolutions.jts.geom.Polygon gwPolygon = getWktPolygonByPos(gwMultiPolygon.getPosList());
                    polygons1[index] = gwPolygon;
                    List<MapPos> temp2 = new ArrayList<>();
                    if (!mApp.is_gcj02) {
                        for (MapPos mapPos : gwMultiPolygon.getPosList()) {
                            temp2.add(GCJ02Util.gps84ToGcj02(mapPos));
                        }
                    } else {
                        for (MapPos mapPos : gwMultiPolygon.getPosList()) {
                            temp2.add(GCJ02Util.gcj02ToGps84(mapPos));
                        }
                    }
                    gwPolygon = getWktPolygonByPos(temp2);
                    polygons02Gcj[index] = gwPolygon;
                    index++;
                }

                polygons1[index] = wgs84Polygon;
                polygons02Gcj[index] = gcjPolygon;

                MultiPolygon multiPolygon = factory.createMultiPolygon(polygons1);
                wgs84Wkt = multiPolygon.toString();
                MultiPolygon multiPolygon02Gcj = factory.createMultiPolygon(polygons02Gcj);
                wgs84GcjWkt = multiPolygon02Gcj.toString();
            }
        } else {
            // With no current ring, one saved polygon becomes a plain polygon, and two or more
            // become a multipolygon.
            if (polygons.size() == 1) {
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gwMultiPolygon = polygons.get(key);
                    wgs84Wkt = getWktPolygonByPos(gwMultiPolygon.getPosList()).toString();

                    List<MapPos> temp2 = new ArrayList<>();
                    boolean tempSign = mApp.is_gcj02;
                    if (tempSign) {
                        for (MapPos mapPos : gwMultiPolygon.getPosList()) {
                            temp2.add(GCJ02Util.gcj02ToGps84(mapPos));
                        }
                    } else {
                        for (MapPos mapPos : gwMultiPolygon.getPosList()) {
                            temp2.add(GCJ02Util.gps84ToGcj02(mapPos));
                        }
                    }
                    wgs84GcjWkt = getWktPolygonByPos(temp2).toString();
                }
            } else {
                com.vividsolutions.jts.geom.Polygon[] polygons1 = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                com.vividsolutions.jts.geom.Polygon[] polygons02gcj = new com.vividsolutions.jts.geom.Polygon[polygons.size()];

                int index = 0;
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gwMultiPolygon = polygons.get(key);
                    com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(gwMultiPolygon.getPosList());
                    polygons1[index] = polygon;
                    List<MapPos> temp2 = new ArrayList<>();
                    if (mApp.is_gcj02) {
                        for (MapPos mapPos : gwMultiPolygon.getPosList()) {
                            temp2.add(GCJ02Util.gcj02ToGps84(mapPos));
                        }
                    } else {
                        for (MapPos mapPos : gwMultiPolygon.getPosList()) {
                            temp2.add(GCJ02Util.gps84ToGcj02(mapPos));
                        }
                    }
                    polygon = getWktPolygonByPos(temp2);
                    polygons02gcj[index] = polygon;
                    index++;
                }
                MultiPolygon multiPolygon = factory.createMultiPolygon(polygons1);
                wgs84Wkt = multiPolygon.toString();
                MultiPolygon multiPolygon1 = factory.createMultiPolygon(polygons02gcj);
                wgs84GcjWkt = multiPolygon1.toString();
            }
        }
        // In GCJ02 mode f_shape_g receives the map-datum WKT and the shape columns receive the
        // WGS84 conversion. In WGS84 mode it is the other way round. Either way f_shape_g holds
        // GCJ02 and f_shape holds WGS84.
        if (mApp.is_gcj02) {
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape_g")) {
                    taskField.setValue(wgs84Wkt);
                    break;
                }
            }
            // With isShape1 both map entries change, but only the f_shape1 field is updated.
            if (isShape1) {
                tuBanKeyValue.put("f_shape1", wgs84GcjWkt);
                tuBanKeyValue.put("f_shape", wgs84GcjWkt);
                for (TaskField taskField: configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(wgs84GcjWkt);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape", wgs84GcjWkt);
                for (TaskField taskField: configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(wgs84GcjWkt);
                        break;
                    }
                }
            }
        } else {
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape_g")) {
                    taskField.setValue(wgs84GcjWkt);
                    break;
                }
            }
            if (isShape1) {
                tuBanKeyValue.put("f_shape1", wgs84Wkt);
                tuBanKeyValue.put("f_shape", wgs84Wkt);
                for (TaskField taskField: configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(wgs84Wkt);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape", wgs84Wkt);
                for (TaskField taskField: configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(wgs84Wkt);
                        break;
                    }
                }
            }
        }
        // Offline or without a network, the shape is saved locally with no request.
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            sendCloudQuery(configTaskTuban);
        } else {
            saveGalleryAndRefresh(configTaskTuban);
        }
    }

    /**
     * Submits one cloud request per configured node for the record's shape. On success it raises
     * status 4 to 5 and returns to the detail screen. On any failure it saves the record locally.
     */
    private void sendCloudQuery(final ConfigTaskTuban tuban){
        if (!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // With no services, the record is still saved locally after the toast.
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)){
            ToastUtil.showMsg(mContext,mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            saveGalleryAndRefresh(configTaskTuban);
            return;
        }
        String wktShape ;
        if (this.isShape1){
            wktShape = this.tuBanKeyValue.get("f_shape1");
        }else {
            wktShape = this.tuBanKeyValue.get("f_shape");

        }

        // The shape is parsed from WKT and also serialised to WKB for the request.
        WKTReader wktReader = new WKTReader();
        Geometry geometry;
        byte[] shapes;
        try {
            // 通过传入的wkt获得geometry对象
            geometry = wktReader.read(wktShape);

            WKBWriter wkbWriter = new WKBWriter();
            shapes = wkbWriter.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }

        if (geometry == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }
        //计算图斑 中心点 和 面积
        //获取geometry的点集合
        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(geometry);
        // The centre is the average of the points' scaled coordinates, divided by 1e6. It stays 0
        // when the geometry has no points.
        double lat = 0, lon = 0;
        if (geoPointList != null && geoPointList.size() != 0) {
            long templat=0,templon=0;
            for (GeoPoint geoPoint : geoPointList) {
                templat += geoPoint.mLat;
                templon += geoPoint.mLon;
            }
            lat = templat/geoPointList.size();
            lat /= 1000000;
            lon = templon/geoPointList.size();
            lon /= 1000000;
        }

        // Area in square metres becomes mu, rounded half up to two decimals. For example, 2000 m²
        // gives 3.00.
        double dbMj = MapUtil.getArea(wktShape);
        double dCalArea = dbMj / 666.66;
        BigDecimal bdMj = new BigDecimal(dCalArea);
        bdMj = bdMj.setScale(2, BigDecimal.ROUND_HALF_UP);

        String requestId = UUID.randomUUID().toString();
        Date date = new Date();
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(date);

        // The services from the list are changed in place. All share one requestId and one request
        // time, and each gets a new id.
        for (CloudService oldcloudService : cloudServices) {
            CloudService cloudService = oldcloudService;

            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = requestId;
            cloudService.bh = "";
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = 2;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = geometry.toText();
            cloudService.shape = shapes;
            cloudService.mj = bdMj.doubleValue();
            // Radius of a circle with the same area, sqrt(mj/π). For example, 3.00 gives about
            // 0.977.
            cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(bdMj)) / Math.PI);
            cloudService.centerLat = lat;
            cloudService.centerLon = lon;
            cloudService.requestTime = requestTime;
            cloudService.mod = CloudMod.Gallery.getValue();
            cloudService.typeMark = 0;


        }


        // The requestId is linked to the record before submission, and saveGalleryAndRefresh
        // blanks it again on failure.
        for (TaskField field : configTaskTuban.getTaskFields()){
            if(field.f_fieldname.equals("f_requestid")){
                field.setValue(requestId);
                break;
            }
        }

        if (mProgressDialog == null){
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> subscriber) throws Exception {
                //向数据库中添加新的云查询图斑记录
                for (CloudService service : cloudServices) {
                    String requestBody = CloudUtil.changeNotArrayDateToJson(service);
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(service.id, service.nodeId, service.requestId, service.tag, service.typeMark, service.bh,
                            requestBody, service.centerLon, service.centerLat, CloudMod.valueOf(service.mod),
                            strCloudAreaCode, strLocationName, returnId, strErr);
                    // The first failure ends the stream with the error text, and services already
                    // submitted remain.
                    if (!m_bResult) {
                        subscriber.onError(new Throwable("新增云查询请求失败：" + strErr));
                        return;
                    }


                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    // 获取地市县信息
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                        service.regionName = countyInfo.name;
                    }

                    service.regionCode = strCloudAreaCode.toString();
                    service.locationName = strLocationName.toString();

                    // As in checkXzqAndSendCloudQuery, any row stored under the temporary id is
                    // removed and the id is replaced from returnId.
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(service.id, strErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(service.id, strErr);
                    }
                    service.id = returnId.toString();
                }
                subscriber.onNext(cloudServices);
                subscriber.onComplete();
            }
        }).compose(RxJavaUtil.<List<CloudService>> transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> listCloudService) throws Exception {
                //向cloudQuery数据库中添加新的云查询记录
                for (CloudService service : listCloudService) {
                    // Every service that was submitted is stored locally with state 0.
                    service.state = 0;
                    CloudDbManager.getInstance(mContext).addNewCloudToDb(service, strErr);
                }

                mProgressDialog.dismiss();
                final SuccessDialog loadError = new SuccessDialog(mContext);
                loadError.setCancelable(false);
                loadError.setCanceledOnTouchOutside(false);
                loadError.show();
                Observable.timer(3000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {

                    @Override
                    public void accept(Long aLong) throws Exception {
                        loadError.dismiss();
                    }
                });
                // This first write stores f_requestid, and a failure is only logged.
                if(!dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")})){
                    Log.e("haha", "accept: "+ strErr);
                }

                // Status "4" is raised to "5" in both the map and the field, followed by a second
                // write.
                if(tuBanKeyValue.get("f_status").equals("4")){
                    tuBanKeyValue.put("f_status","5");
                    List<TaskField> list = configTaskTuban.getTaskFields();
                    for (TaskField field:list){
                        if (field.f_fieldname.equals("f_status")){
                            field.setValue(5);
                            break;
                        }
                    }
                    dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
                }
                // The detail screen is refreshed and the screen is left only when this dialog's
                // 3.5 s timer fires.
                final SuccessDialog loadSuccess = new SuccessDialog(mContext, String.valueOf(15));
                loadSuccess.setCancelable(false);
                loadSuccess.setCanceledOnTouchOutside(false);
                loadSuccess.show();
                Observable.timer(3500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {

                    @Override
                    public void accept(Long aLong) throws Exception {
                        loadSuccess.dismiss();
                        String shape;
                        if (isShape1){
                            shape = tuBanKeyValue.get("f_shape1");
                        }else {
                            shape = tuBanKeyValue.get("f_shape");
                        }
                        if (taskInfo.isUseNewDetail()){
                            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(shape,xzqdmBuf.toString(),xzqmcBuf.toString(),xzqdmSysBuf.toString());
                            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
                            mUiMgr.getConfigTaskTubanNewDetailMgr().resetCloudIcon();
                        }else {
                            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(shape,xzqdmBuf.toString(),xzqmcBuf.toString(),xzqdmSysBuf.toString());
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
                // Errors about the permission scope get the larger toast. Either way the record is
                // then saved locally without the request.
                mProgressDialog.dismiss();
                if (throwable.getMessage() != null && throwable.getMessage().contains("云查询权限范围")){
                    ToastUtil.showMsgInCenterLongLager(mContext,"请在您所在的辖区权限范围内操作",17);
                }else {
                    ToastUtil.showMsgLongTime(mContext, throwable.getMessage());
                }
                saveGalleryAndRefresh(configTaskTuban);
            }
        });
    }

    /**
     * Shows the base-map switcher as a focusable popup that closes on outside touches. It is
     * anchored under the view and shifted 136 dp left.
     */
    private void showPopLayer(View v){
        View contentView = LayoutInflater.from(
                mContext).inflate(R.layout.layersswitch_layout, null);
        PopupWindow popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popWindow,contentView);

        popWindow.setTouchable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);
        // The interceptor returns false, so touches go on to the popup's own handling.
        popWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popWindow.setAnimationStyle(R.style.AnimationAlpha);

        popWindow.showAsDropDown(v, DensityUtil.dip2px(mContext, -136.0f), 0);

    }

    /**
     * Sets the drawing mode. Mode 1 hides the polygon controls, shows the centre marker and
     * centres the map on the user; other values only store the mode.
     */
    private void setData(int Type){
        mType = Type;
        if(mType == 1) {
            plotAreaOperate.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.GONE);
            new_plot_point_center_iv.setVisibility(View.VISIBLE);

            // The location overlay is fetched once from the application and reused.
            if (myLocationOverlay == null){
                myLocationOverlay = mApp.getMyLocationOverlay();
            }
            GeoPoint geoPoint = myLocationOverlay.getMyLocation();
            // Without a fix, the account's stored centre is used. If that is missing or not
            // positive too, the method returns without moving the map.
            if (geoPoint == null || geoPoint.getLatitudeE6() == 0 || geoPoint.getLongitudeE6() == 0){
                if (mApp.getMyAccount() == null || !(mApp.getMyAccount().dCenterLon > 0) || !(mApp.getMyAccount().dCenterLat > 0)){
                    return;
                }
                else {
                    geoPoint = new GeoPoint((int)(mApp.getMyAccount().dCenterLat * 1e6),(int)(mApp.getMyAccount().dCenterLon * 1e6));
                }
            }
            else {
                // A fix older than 60 s still centres the map, but warns first. For example, a fix
                // 90 s old gives the toast and then the move.
                if (System.currentTimeMillis() - myLocationOverlay.getLastLocationTime() > 60000){
                    ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                }
            }

            ((MainActivity)mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj,
                    geoPoint),0.5f);
        }
    }

    /**
     * Popup for a typed coordinate string. It is built on first use, then reused. Unlike
     * formatCoor, pairs are not converted to GCJ02 before clickMap.
     */
    private void showPopViewGroup(View v) {
        if (popupWindowGroup == null) {
            popViewGroup = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_input_coordinate_group, null);

            backGroup = popViewGroup.findViewById(R.id.back_group);
            confirmGroup = popViewGroup.findViewById(R.id.title_right_group);

            et_group = popViewGroup.findViewById(R.id.et_group);

            backGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowGroup.dismiss();
                }
            });
            confirmGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blank input only shows a toast and keeps the popup open.
                    if (et_group.getText() != null && !et_group.getText().toString().trim().equals("")) {

                        List<Double> values = new ArrayList<>();
                        String str = et_group.getText().toString().trim();

                        Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?"); // 匹配数字
                        Matcher matcher = pattern.matcher(str);

                        while (matcher.find()) {
                            double value = Double.parseDouble(matcher.group(0));
                            values.add(value);
                        }

                        // The same pairing, closing-repeat and range rules as formatCoor apply.
                        // Each pair is checked in a single test.
                        if (values.size() == 0 || values.size() % 2 == 1) { // 坐标值个数须为偶数
                            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                            return;
                        } else {
                            // 首尾点相同时去掉尾点
                            if (values.size() > 3) {
                                if (values.get(0).equals(values.get(values.size() - 2)) &&
                                    values.get(1).equals(values.get(values.size() - 1))) {
                                    values.remove(values.size() - 1);
                                    values.remove(values.size() - 1);
                                }
                            }

                            List<MapPos> mapPos = new ArrayList<>();

                            for (int i = 0; i < values.size(); i = i + 2) {

                                if (values.get(i) < 70 || values.get(i) > 140 ||
                                        values.get(i + 1) < 0 || values.get(i + 1) > 60) {// 84坐标系 校验
                                    ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                                    return;
                                }

                                mapPos.add(new MapPos(values.get(i), values.get(i + 1)));
                            }

                            if (!WyjzUtil.checkPolygonLegal(mapPos)) {
                                ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                                return;
                            }

                            // Points go through clickMap one by one, so overlap and legality
                            // checks still apply to each.
                            for (int i = 0; i < mapPos.size(); i++) {
                                clickMap(mapPos.get(i));
                            }

                            zoomToBound(m_pointList);

                            popupWindowGroup.dismiss();
                        }

                    } else {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入坐标串");
                        return;
                    }

                }
            });

            // Full-screen, focusable popup. Dismissing it empties the text field and hides the
            // keyboard at once and again after 333 ms.
            popupWindowGroup = new PopupWindow(popViewGroup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    et_group.getText().clear();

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

            popupWindowGroup.setFocusable(true);
            popupWindowGroup.setOutsideTouchable(true);
            popupWindowGroup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // The keyboard is requested 333 ms after the popup appears, from a Timer thread.
        popupWindowGroup.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_group, 0);
                timer.cancel();
            }
        }, 333);
    }

    /**
     * Fits the given longitude/latitude positions into the screen area between the status bar and
     * 90 dp above the bottom, without animation.
     */
    private void zoomToBound(List<MapPos> list) {
        ArrayList<GeoPoint> points = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            points.add(PubDef.MapPos84ToGeoPoint(list.get(i)));
        }
        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, points);

        ScreenPos screenPos1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos screenPos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBounds = new ScreenBounds(screenPos1, screenPos2);

        mMapView.moveToFitBounds(mapBounds, screenBounds, false, 0);
    }

    /**
     * Inflates the layout on first use, or after destroyLayout, and adds it to the container. If
     * it is already attached, it is only made visible again.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
            if (null == mPlotAreaLayout) {
                initUI();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mPlotAreaLayout, layoutParams);
        } else {
            mPlotAreaLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tears down the drawing state, restores the map controls and pops this screen. If the screen
     * now on top is SnapDetailMgr, the map refocuses on its gallery.
     */
    @Override
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, false, false, false, false);
        super.backBtnClick();

        // 恢复 地图的中心点和居中
        if (mUiMgr.getUIMgrList().size() != 0) {
            // The last entry of the UI manager list is taken as the screen now on top.
            List<BaseUIMgr> baseUIMgrList = mUiMgr.getUIMgrList();
            BaseUIMgr topMgr = baseUIMgrList.get(baseUIMgrList.size() - 1);
            if (topMgr instanceof SnapDetailMgr) {
                ((SnapDetailMgr) topMgr).focusAndZoomToGallery();
            }
        }
    }

    /**
     * Removes the layout and map layers, stops taps and the auto-add loop, and drops all drawing
     * state. Drawing needs setData to run again afterwards.
     */
    @Override
    public void destroyLayout() {
        if (mPlotAreaLayout != null) {
            mUiContainer.removeView(mPlotAreaLayout);
            mPlotAreaLayout = null;
        }

        // The overlay stops handling taps before it is dropped.
        if (mNewPolygonOverlay != null) { // 退出面状态
            mNewPolygonOverlay.setClickable(false);
            mNewPolygonOverlay = null;
        }

        m_pointList = null;
        m_points = null;
        m_lines = null;
        m_texts = null;
        m_polygon = null;
        m_text = null;
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos= null;
        POINTIN = DEFAULT;
        // Each layer is removed from the map and its source is dropped with it.
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);// 移除图层
            m_layerPoint = null;
            m_vdsPoint = null;
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);// 移除图层
            m_layerLine = null;
            m_vdsLine = null;
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);// 移除图层
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }

        if (polygons != null) {
            polygons.clear();
        }

        // Stops a running auto-add loop and deselects its button.
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
            map_iv_auto_add_point.setSelected(false);
        }
    }

    /**
     * Hides the screen while keeping its drawing. Layers are removed but kept for
     * showLayoutFromStack, and the camera is saved. The selection indexes are reset, but the
     * highlighted point is not restyled.
     */
    @Override
    public void hiddenLayout() {
        if (null != mPlotAreaLayout) {
            mPlotAreaLayout.setVisibility(View.GONE);
        }

        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos= null;

        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);// 移除图层
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);// 移除图层
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);// 移除图层
        }

        // 记录地图中心点和缩放级别
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        // Saved together with mCenterPos and restored by showLayoutFromStack.
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    /**
     * True only while the layout exists and is set to VISIBLE.
     */
    @Override
    protected boolean isVisible() {
        return mPlotAreaLayout != null && mPlotAreaLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Loads a record for editing. It must run after addLayout has created the views, because it
     * sets their visibility. It builds the record's data manager, copies the key fields, resets to
     * polygon mode and creates new styles and layers.
     */
    public void setData(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, boolean isShape1, int areaUnit) {
        this.isShape1 = isShape1;
        this.taskInfo = taskInfo;
        this.configTaskTuban = configTaskTuban;
        this.areaUnit = areaUnit;
        // The database path and table come from the first TaskField, so the record needs at least
        // one field.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,
                SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskTuban.getTaskFields().get(0).f_tablename + ".db",
                configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());

        // Emptied first, so fields missing from this record do not keep values from an earlier
        // one.
        tuBanKeyValue.clear();
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", (String) taskField.getValue());//解析图斑对应snap的id
            } else if (taskField.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", (String) taskField.getValue());//解析图斑对应snap的shape
            } else if (taskField.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", (String) taskField.getValue());//解析图斑对应snap的shape1
            } else if (taskField.f_fieldname.equals("f_status")) {
                // f_status is stored as text, which is why later checks compare it with "4".
                tuBanKeyValue.put("f_status", taskField.getValue() + "");//解析图斑对应snap的状态
            }
        }

        mType = 2;
        plotAreaOperate.setVisibility(View.VISIBLE);

        initGeometryStyle();
        initLayer();

        new_plot_point_center_iv.setVisibility(View.GONE);
        iv_adjust.setVisibility(View.VISIBLE);
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos= null;
        isGoneTipView = false;
        isGoneTipView2 = false;

        // The work-area button shows only when the task has a configured work area and its remark
        // is not "dcwy".
        if (!"dcwy".equals(taskInfo.f_remark) && taskInfo.configWorkArea()) {// 按设定的范围绘制
            map_iv_locate_work_area.setVisibility(View.VISIBLE);
        } else {
            map_iv_locate_work_area.setVisibility(View.GONE);
        }
    }

    /**
     * Lighter overload that always edits f_shape. taskInfo, areaUnit and the work-area button keep
     * whatever an earlier call set.
     */
    public void setData(ConfigTaskTuban configTaskTuban) {
        this.isShape1 = false;
        this.configTaskTuban = configTaskTuban;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,
                SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskTuban.getTaskFields().get(0).f_tablename + ".db",
                configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());

        tuBanKeyValue.clear();
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", (String) taskField.getValue());//解析图斑对应snap的id
            } else if (taskField.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", (String) taskField.getValue());//解析图斑对应snap的shape
            } else if (taskField.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", (String) taskField.getValue());//解析图斑对应snap的shape1
            } else if (taskField.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", taskField.getValue() + "");//解析图斑对应snap的状态
            }
        }

        // Resets to polygon mode and builds styles and layers in the same order as the
        // four-argument overload.
        mType = 2;
        plotAreaOperate.setVisibility(View.VISIBLE);

        new_plot_point_center_iv.setVisibility(View.GONE);

        initGeometryStyle();
        initLayer();

        iv_adjust.setVisibility(View.VISIBLE);
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos= null;
        isGoneTipView = false;
        isGoneTipView2 = false;
    }

    /**
     * 跳出弹出框
     */
    public AlertDialog showDialog(onCheckListener listener) {
        // 自定义提示框布局
        int layoutId = R.layout.plot_area_tip_dialog_layout;
        // The dialog is shown before its views are looked up, since the custom layout is inflated
        // only then.
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(layoutId).create();
        dialog.show();
        // 获取提示框的文字和确定按钮
        TextView contentTv = (TextView) dialog.findViewById(R.id.content_tv);
        TextView okTv = (TextView) dialog.findViewById(R.id.ok_tv);
        TextView reWriteTv = (TextView) dialog.findViewById(R.id.reset_write_tv);
        // The message gives the distance limit as 1 kilometre.
        contentTv.setText("您勾绘的范围距拍照点已超过" + 1 + "公里");
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button calls the listener first and then dismisses. With a null listener
                // the buttons do nothing and the dialog stays open.
                if (listener != null) {
                    listener.onOk();
                    dialog.dismiss();
                }
            }
        });
        reWriteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReWrite();
                    dialog.dismiss();
                }
            }
        });

        return dialog;
    }

    /**
     * Shows the screen, sets map controls for drawing, hides two MainActivity buttons and moves
     * the scale bar clear of the bottom controls.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, true, false,
                false, false);
        ((MainActivity) mContext).hideLocAreaBtn();
        ((MainActivity) mContext).hideSobotBtn();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(
                new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    /**
     * Returns from the back stack: re-adds the layers that hiddenLayout removed and restores the
     * saved camera.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, true, false,
                false, false);



        //重新加载图层
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        // Layers are re-added only if destroyLayout has not already dropped them.
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }

        // Focus and zoom are restored at once, without animation.
        if(mCenterPos!=null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }

        ((MainActivity) mContext).hideLocAreaBtn();
        ((MainActivity) mContext).hideSobotBtn();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(
                new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    /**
     * One finished ring: its fill, edges, length labels, vertex points, area label, delete marker
     * and position list. The outer class replaces the element fields directly whenever it redraws.
     */
    class GWMultiPolygon {
        private String uuid;
        private Polygon polygon;
        private List<Line> lines;
        private List<Text> texts;
        private List<Point> points;
        private Text areaTx;
        private List<MapPos> posList;
        private Marker delelteMarker;


        /**
         * The lists are stored as passed and are not copied, so savePolygon hands in its own
         * copies.
         */
        public GWMultiPolygon(String uuid, Polygon polygon, List<Line> lines,
                              List<Text> texts, List<Point> points, Text areaTx,
                              List<MapPos> posList, Marker delelteMarker) {
            this.uuid = uuid;
            this.polygon = polygon;
            this.lines = lines;
            this.texts = texts;
            this.points = points;
            this.areaTx = areaTx;
            this.posList = posList;
            this.delelteMarker = delelteMarker;
        }

        // Built from posList on each call, so vertex moves made in place are reflected.
        public com.vividsolutions.jts.geom.Polygon getWktPolygon() {
            return getWktPolygonByPos(posList);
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

        // X and Y at the same indexes as posList.
        public List<Double> getPosListX() {
            List<Double> xs = new ArrayList<>();
            for (MapPos mapPos : posList) {
                xs.add(mapPos.getX());
            }
            return xs;
        }

        /**
         * Y values at the same indexes as getPosListX, for the point-in-polygon test.
         */
        public List<Double> getPosListY() {
            List<Double> ys = new ArrayList<>();
            for (MapPos mapPos : posList) {
                ys.add(mapPos.getY());
            }
            return ys;
        }

        public List<Text> getTexts() {
            return texts;
        }

        public String getUuid() {
            return uuid;
        }
    }

    /**
     * Deletes a saved polygon when its delete marker is tapped. The marker is found through the
     * "ID" metadata that savePolygon set to the polygon's key.
     */
    private class PolygonClickListener extends VectorElementEventListener {

        @Override
        public boolean onVectorElementClicked(final VectorElementClickInfo vectorElementClickInfo) {
            // Does nothing while a vertex is selected in adjust mode.
            if (POINTIN != DEFAULT) {
                return false;
            }

            // Only delete markers carry an "ID" entry. Any other tapped element finds no entry in
            // polygons and is ignored below.
            String uuid = vectorElementClickInfo.getVectorElement().getMetaDataElement("ID").getString();
            if (polygons == null) {
                return false;
            }

            GWMultiPolygon gwMultiPolygon = polygons.get(uuid);
            if (gwMultiPolygon == null) {
                return false;
            }

            // Every element of the polygon is removed from its source, and then the entry is
            // removed from the map.
            m_vdsPolygon.remove(gwMultiPolygon.getDelelteMarker());

            m_vdsPolygon.remove(gwMultiPolygon.getPolygon());
            m_vdsPolygon.remove(gwMultiPolygon.getAreaTx());

            List<Line> lines = gwMultiPolygon.getLines();
            List<Text> texts = gwMultiPolygon.getTexts();

            for (Line line : lines) {
                m_vdsLine.remove(line);
            }
            for (Text tx : texts) {
                m_vdsLine.remove(tx);
            }

            List<Point> pts = gwMultiPolygon.getPoints();

            for (Point pt : pts) {
                m_vdsPoint.remove(pt);
            }
            // Returning true consumes the tap.
            polygons.remove(uuid);

            return true;
        }
    }

    /**
     * Auto-add loop on mHandler. While its button is selected, each run locates the user and adds
     * a vertex, then schedules itself again 5 s later.
     */
    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            // Logs the current vertex count; 0 when the lists have been dropped.
            Log.i("addPoint", "count: " + (m_pointList == null ? 0 :
                    m_pointList.size()));
            //开启自动定点
            if (map_iv_auto_add_point.isSelected()) {
                //获取定位监听
                if (myLocationOverlay == null) {
                    // The location overlay is fetched once and reused on later runs.
                    myLocationOverlay = mApp.getMyLocationOverlay();
                }
                if (myLocationOverlay != null) {
                    //获取高德定位结果
                    AtomicInteger locateStatus = new AtomicInteger();
                    // locateStatus reports the result: 3 means no position was found and 1 means
                    // the position is too old. Any other value goes on to use the overlay's
                    // location.
                    LocUtil.locate(myLocationOverlay, Common.IS_LOCATE_BY_CELL,
                            mApp.getGaodeLocation(), 60000L,
                            mApp.getGaodedLocationTime(),
                            200, locateStatus);
                    if (locateStatus.get() == 3) {
                        //高德定位失败
                        ToastUtil.showMsg(mContext, "暂未定位到您的位置");
                    } else if (locateStatus.get() == 1) {
                        //高德定位过期
                        ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                    } else {
                        // A fix with zero latitude or longitude is ignored for this round.
                        GeoPoint locationGeoPoint = myLocationOverlay.getMyLocation();
                        //高德定位成功
                        if (locationGeoPoint != null &&
                                locationGeoPoint.getLatitudeE6() != 0 && locationGeoPoint.getLongitudeE6() != 0) {
                            // 定位结果
                            if (mApp.is_gcj02) {
                                locationGeoPoint = GCJ02Util.gps84ToGcj02Geo(locationGeoPoint);
                            }
                            // 距上一点超过5米时绘制点和线
                            if (m_pointList == null || m_pointList.size() == 0 ||
                                    Spatialcalculate.toMetersMapPos(m_pointList.get(m_pointList.size() - 1),
                                            PubDef.GeoPointToMapPos84(locationGeoPoint)) > 5) {
                                // A vertex is added only for the first fix or when the fix is more
                                // than 5 m from the last vertex. For example, 3 m is skipped and 7
                                // m is added. The map then centres on the fix.
                                clickMap(PubDef.GeoPointToMapPos84(locationGeoPoint));
                                //当前定位移动至地图屏幕中央
                                mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, locationGeoPoint), 0.5f);
                            }
                        }
                    }
                }

                // Rescheduling happens only while the button stays selected, so deselecting it
                // ends the loop.
                mHandler.postDelayed(this, 5000);
            }

        }
    }
}
