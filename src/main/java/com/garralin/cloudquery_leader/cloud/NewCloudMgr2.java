/*
 * Lets the user mark an area on the map and sends it to the server as cloud query or analysis
 * requests. The area is either a point, sent as a ring of points on a 200 m circle around the map
 * focus or the device fix, or one or more drawn rings. Map taps, typed coordinates, location fixes
 * and setData(String, int) all add vertices through clickMap. clickMap appends to m_pointList and
 * rebuilds the point, line and polygon elements in three local vector sources. savePolygon moves a
 * finished ring into the polygons map, and revoke, adjust mode and movePoint edit either kind. The
 * submit methods turn the current and stored rings into WKT, WKB, an area in mu, a centre and a
 * radius, fill each CloudService and call the survey logic on a worker thread, returning through
 * mHandler or ThreadUtil.runOnUiThread with m_bResult, strErr and the area buffers shared across
 * threads. addLayout, through initUI, must run before setData because setData uses its views, and
 * destroyLayout nulls all drawing state again.
 */
package com.garralin.cloudquery_leader.cloud;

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
import android.widget.PopupWindow;
import android.widget.TextView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_leader.util.ActivityUtil;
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

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;



import com.garralin.cloudquery_leader.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.view.MotionEvent;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.location.LocUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.view.InputCoorFragment;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import garralin.tdtlibrary.util.GeoPoint;
import java.util.concurrent.atomic.AtomicInteger;
import android.widget.RelativeLayout;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import java.util.Date;
import java.util.UUID;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import java.util.Iterator;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.recycler.CommonViewHolder;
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
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.vividsolutions.jts.io.WKBReader;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class NewCloudMgr2 extends BaseUIMgr {

    /**
     * Message code for the basic query result. newAddBasicCloudInfo posts it as the literal 1, and
     * the handler then either starts the refinement request or finishes the screen. The same value
     * is passed to CloudUtil.getQueryTime to add the expected time of one basic query.
     */
    private static final int REQUEST_BASIC_CLOUD_NEW = 1;
    /**
     * Message code for the refinement result. newAddAdvCloudInfo posts the literal 2, which lands
     * in the second case of mHandler.
     */
    private static final int REQUEST_ADV_CLOUD_NEW = 2;


    /**
     * 用于引导视图的变量
     */
    private boolean mIsGuideView;

    /**
     * Boundary text passed to setData(String, int). Its vertices are replayed through clickMap to
     * rebuild an editable ring.
     */
    private String mShapeWkt = null;

    public static final int FROM_MAP = 1;//地图绘制来源；
    public static final int FROM_LIST = 2;//列表绘制来源；
    /**
     * FROM_MAP or FROM_LIST, set by both setData overloads. backBtnClick hides the map again for 2
     * and restores the map tools for 1.
     */
    private int mFromTag;

    /**
     * flag: 1-位置，2-标准要素
     */
    private int mType;//对象类型：点、多边形；
    /**
     * Values of mType. Point mode submits a circle around one centre, and polygon mode submits the
     * drawn ring plus any stored rings. The first single map tap, or the first press of the
     * add-location button, switches point mode to polygon mode.
     */
    public static final int TYPE_POINT = 1;
    public static final int TYPE_POLYGON = 2;

    /**
     * Set when the user closes the first or second tip, so that leaving adjust mode does not show
     * that tip again. setData and the standard-point button reset all three flags.
     */
    private boolean isGoneTipView;
    private boolean isGoneTipView2;
    private boolean isGoneTipView3;

    /**
     * Set after a guided analysis request succeeds. backBtnClick reads it before destroyLayout
     * clears it, and then hides the guide's query button.
     */
    private boolean isSuccessQueryByGuideView;

    private View popViewTips;
    private TextView tv_tip;
    private TextView tv_title;

    private View popViewPoint;
    private TextView tv_tip2;

    //创建popViewGroup分组输入布局对象 及对应窗口
    private View popViewGroup;

    private ViewGroup mNewCloudLayout;
    private View operateView;

    //标准点查询本地坐标判断tip
    private View tipView,tipView2;

    private ImageView iv_tip_close;

    private ImageView iv_tip_close2;

    private View advCheckView;

    private ImageView iv_advCheck;

    //标准点操作
    private ImageView pointView,map_iv_auto_add_point;

    private View ivGuideViewStep3Query;

    private ImageView iv_move_close;
    private ImageView iv_move_top;
    private ImageView iv_move_bottom;
    private ImageView iv_move_left;
    private ImageView iv_move_right;

    private ImageView iv_layer;
    private ImageView iv_revoke;
    private ImageView iv_auto_add_point;
    private ImageView iv_adjust;
    private ImageView iv_stand_point;
    private ImageView iv_help;//绘制功能介绍

    private ImageView iv_input_coord_group;
    private ImageView iv_multipolygon;
    private View addshpOrTxt_group;

    private View view_gps_status_layout;
    private GpsUtils.OnSatelliteListener mSatelliteListener;
    private PopupWindow popupWindowTips;
    private PopupWindow popupWindowPoint;

    private PopupWindow popupWindowChoose;

    /**
     * Results of the latest clickMap call. isIllegal is set when the new vertex would make the
     * ring invalid, and isCover when it touches a stored polygon. The coordinate-input callback
     * reads both after each replayed vertex to stop early.
     */
    private boolean isIllegal;
    private boolean isCover;
    //定位点图标
    private MyLocationOverlay myLocationOverlay;


    private ImageView iv_switch_point;
    /**
     * Adjust-mode selection state. DEFAULT means no vertex is selected, POINT_IN_POINTLIST means
     * selectIndex points into m_pointList, and POINT_IN_POLYGONS means it points into the stored
     * polygon under polygonKey. The three code values are static but not final, and only POINTIN
     * is assigned.
     */
    private static int DEFAULT=113;
    private int POINTIN = DEFAULT;
    private static int POINT_IN_POINTLIST = 112;
    private static int POINT_IN_POLYGONS = 111;

	private ProgressDialog mProgressDialog;


    private View backView;

    private View back,confirm;
    private View backGroup;

    private View confirmGroup;

    //-----------------组件---------------

    private Projection m_proj;//地图投影信息；
    private MapView mMapView;//地图控件；
    public static final double EARTH_RADIUS = 6378137.0;//地球半径
    public static final double MOVE_LENGTH = 1;
    /**
     * These four codes have the same numbers as the literals the arrow buttons pass to movePoint:
     * 1 north, 2 south, 3 west, 4 east.
     */
    public static final int MOVE_TOP = 1;
    public static final int MOVE_BOTTOM = 2;
    public static final int MOVE_LEFT = 3;
    public static final int MOVE_RIGHT = 4;
    private PopupWindow popupWindowGroup;
    private final float gap = (float) 0.5;
    /**
     * Together with mCenterPos, saved by hiddenLayout and applied by showLayoutFromStack so that
     * the map returns to the view it had before the screen was hidden.
     */
    private float mZoomLevel;

    //弹框中的EditText控件
    private EditText et_group;
    private MapPos mCenterPos;//存放地图当前中心点

    private static final boolean NEED_ADV_DEF = true;
    /**
     * Whether a successful basic query result in mHandler goes on to the refinement request.
     * advCheckView toggles it and destroyLayout sets it back to true.
     */
    private boolean mNeedAdv = NEED_ADV_DEF;//是否进行本地精细化判定；
    /**
     * Running estimate of query time built from CloudUtil.getQueryTime. Each submission sets it to
     * 0 before its worker starts, and the handler and newAddAdvCloudInfo add to it.
     */
    private int mNeedQueryTime = 0;//云查询次数；

    private NiceVideoPlayer videoView;//视频切换画布

    /**
     * -1 when no vertex is selected. Otherwise it indexes m_pointList and m_points, or a stored
     * polygon's posList and points, as POINTIN says. selectPoint is the element drawn in
     * selectPointStyle at that index, and selectMapPos is its geographic position.
     */
    private int selectIndex = -1; //选中的坐标index
    private Point selectPoint; //选中坐标点
    private MapPos selectMapPos; //选中坐标点

    /**
     * Finished rings keyed by a random UUID. It stays null until the first savePolygon creates a
     * Hashtable. The same key is put on each ring's delete marker as "ID" metadata, which
     * PolygonClickListener uses to find the ring. Hashtable iteration does not follow insertion
     * order, so "first polygon" below means first in iteration order.
     */
    private Map<String, GWMultiPolygon> polygons; //多边形片元<String,片元>
    private String polygonKey; //多边形-唯一标识
    /**
     * selectPointStyle marks the vertex selected in adjust mode, and lastPointStyle marks the
     * newest vertex of each ring. initGeometryStyle sets both, and a vertex changes style by
     * replacing its Point element.
     */
    private PointStyle selectPointStyle;
    private PointStyle lastPointStyle;//最后一个点的样式；

    // 地图工程
    public com.garralin.mobile.datasources.LocalVectorDataSource m_vdsPoint = null;//点矢量数据源
    /**
     * Three local sources feed the point, line and polygon layers. initLayer creates them and
     * destroyLayout nulls them. Edges and their length labels share m_vdsLine, while fills, area
     * labels and delete markers share m_vdsPolygon, so clearing one source removes every element
     * of that kind, stored rings included.
     */
    public LocalVectorDataSource m_vdsLine = null;//线矢量数据源
    private com.garralin.mobile.datasources.LocalVectorDataSource m_vdsPolygon = null;//面矢量数据源
    public com.garralin.mobile.layers.VectorLayer m_layerPoint = null;//点图层
    public com.garralin.mobile.layers.VectorLayer m_layerLine = null;//线图层
    public com.garralin.mobile.layers.VectorLayer m_layerPolygon = null;//面图层

    private PointStyle pointStyle; //点样式
    private LineStyle lineStyle; //线样式
    private PolygonStyle polygonStyle; //面样式
    private TextStyle textStyle; //面文字样式

    /**
     * Geographic vertices of the ring being drawn, in click order. m_points holds the display
     * point for each vertex at the same index. m_lines holds the edges in order, and from three
     * vertices on its last entry is the closing edge from the first vertex to the last.
     * m_texts_distance holds their length labels in the same order.
     */
    private ArrayList<MapPos> m_pointList = null; //点坐标集合
    private ArrayList<com.garralin.mobile.vectorelements.Line> m_lines = null; //线集合
    private ArrayList<com.garralin.mobile.vectorelements.Text> m_texts_distance = null; //距离文本集合
    private ArrayList<Point> m_points = null;    //点集合

	/**
	 * Fill and area label of the ring being drawn. They are kept so that movePoint can remove
	 * exactly these elements before it redraws.
	 */
	private Polygon m_polygon = null; //多边形
	private Text m_text = null; //面文字

    /**
     * Outcome of the latest server request. Worker threads write it, and the handler or UI
     * callbacks read it afterwards, so every submission path shares this one field.
     */
    private boolean m_bResult = false;
    /**
     * StringBuffer handed to the survey logic and the database calls to collect error text. The
     * failure toasts include its contents.
     */
    private StringBuffer strErr = new StringBuffer();
	/**
	 * Filled by addNewCloudQuery. The area code and location name are copied into each saved
	 * record, and returnId receives the server id that replaces a service's local id.
	 */
	private StringBuffer strCloudAreaCode = new StringBuffer();
	private StringBuffer strLocationName = new StringBuffer();
	private StringBuffer returnId = new StringBuffer();

	/**
	 * 获取所有服务名称对象
	 */
	private List<CloudService> cloudServices;

    private ImageView iv_clear;//清除所绘制痕迹；

    /**
     * True once the standard-point button has started a request. Point-mode submissions then
     * centre their circle on the device fix instead of the map focus. destroyLayout clears it, and
     * so does entering a single coordinate.
     */
    private boolean mIsSendLocatePoint = false;

    /**
     * Receives single map taps through onTap in the map listener. Its click listener calls
     * clickMap, except in adjust mode, where it is swapped for one that does nothing.
     */
    private NewPolygonOverlay mNewPolygonOverlay = null;

    private Button btn_analyse; //分析
    private Button btn_send; //上传

    private EditText latDu,latFen,latMiao,lonDu,lonFen,lonMiao;//纬度（度）

    private View ly_view_move;


    /**
     * The no-argument Handler uses the Looper of the thread that constructs the manager. Worker
     * threads post the results of newAddBasicCloudInfo and newAddAdvCloudInfo here, and click
     * handlers use it to post view changes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //处理新增云查询请求结果
            switch (msg.what) {//上传云查询；
                case REQUEST_BASIC_CLOUD_NEW:
                    // The worker set m_bResult and strErr before sendMessage, so on failure they
                    // describe this request. The progress dialog closes and nothing is saved.
                    if (!m_bResult) {
                        mProgressDialog.dismiss();
                        ToastUtil.showMsg(mContext, "新增云查询请求失败：" + strErr, 4000);
                    } else {
                        // The request also filled strCloudAreaCode and strLocationName. The area
                        // code is looked up in the user database for a region name, and the code
                        // and location name are stored even when that lookup fails.
                        CloudService cloudServ = (CloudService) msg.obj;
                        PubDef.CountyInfo info = new PubDef.CountyInfo();
                        if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), info, strErr))
                            cloudServ.regionName = info.name;
                        cloudServ.regionCode = strCloudAreaCode.toString();
                        cloudServ.locationName = strLocationName.toString();

                        cloudServ.state = 0;

                        mNeedQueryTime += CloudUtil.getQueryTime(REQUEST_BASIC_CLOUD_NEW);

                        /**开始精细化处理**/
                        if (mNeedAdv) {//需要接着进行精细化处理；
                            // The basic record is saved before the refinement request starts, and
                            // newAddAdvCloudInfo links the follow-up request to it through
                            // parentId. The progress dialog stays up until that request's message
                            // arrives in the second case.
                            if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudServ, strErr)) {
                                ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + String.valueOf(strErr));
                            }
                            newAddAdvCloudInfo(cloudServ);
                        } else {//无需精细化处理；
                            // Without refinement the flow ends here. The progress dialog closes,
                            // the success dialog appears, the record is saved, the broadcast goes
                            // out and the screen is left.
                            mProgressDialog.dismiss();
                            //弹框
                            final SuccessDialog dialog = new SuccessDialog(mContext, String.valueOf(15));
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            //延时关闭对话框
                            Observable.timer(3500L, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            dialog.dismiss();
                                        }
                                    });
                            if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudServ, strErr)) {
                                ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + String.valueOf(strErr));
                            }

                            //发送广播
                            mContext.sendBroadcast(new Intent("basic.cloud.add"));
                            backBtnClick();
                        }
                    }
                    break;
                case REQUEST_ADV_CLOUD_NEW:
                    // The progress dialog closes first in every outcome. A failed refinement is
                    // not saved, but the success dialog, broadcast and exit still follow, because
                    // the basic record was stored in the first step.
                    mProgressDialog.dismiss();
                    CloudService cloudService;
                    if (m_bResult) {
                        cloudService = (CloudService) msg.obj;
                        cloudService.state = 0;

                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                            ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + String.valueOf(strErr));
                        }
                    }
                    final SuccessDialog dialog = new SuccessDialog(mContext, String.valueOf(15));
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    // If the activity is finishing, the handler returns before show, which also
                    // skips the broadcast and backBtnClick.
                    if (ActivityUtil.isActivityFinishing(mContext))
                        return;
                    dialog.show();
                    //延时关闭对话框
                    Observable.timer(3500L, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    dialog.dismiss();
                                }
                            });

                    //发送广播
                    mContext.sendBroadcast(new Intent("basic.cloud.add"));
                    backBtnClick();
                    break;
            }
        }
    };

    /**
     * The context must be the MainActivity, because it is cast here and in many other methods. The
     * map view and projection are read once, and m_proj is used for every conversion between
     * geographic and map coordinates.
     */
    public NewCloudMgr2(Context context, ViewGroup group, UIManager manager) {
        super(context, group, manager);
        MainActivity activity = (MainActivity) context;
        mMapView = activity.getMapView();
        m_proj = activity.getProjection();
    }

    //在多边形中心处放置删除图标
    private Marker addPolygonDeleteIv() {
        // Puts the delete marker at the plain mean of the current vertices, not at the area
        // centroid. It reads m_pointList, so savePolygon must call it before that list is cleared.
        // The 0.000001 added to the Y sum before dividing lifts the marker slightly north of the
        // area label: with 3 vertices it moves by about 3.3e-7 degrees. The icon has size 20 and
        // scales with screen density.
        double sumX = 0;
        double sumY = 0;
        for (MapPos pos : m_pointList) {
            sumX += pos.getX();
            sumY += pos.getY();
        }
        MarkerStyleBuilder builder = new MarkerStyleBuilder();
        builder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        builder.setScaleWithDPI(true);
        builder.setSize(20f);
        MapPos center = new MapPos(sumX / m_pointList.size(), (sumY + 0.000001) / m_pointList.size());
        MapPos centerOnMap = PubDef.getPosOnMapFrom84(m_proj, center);
        MarkerStyle style = builder.buildStyle();
        return new Marker(centerOnMap, style);
    }

    //在多边形中心处显示面积（亩）
    private void addTextOverlay() {
        // Places the label at the mean of the vertices and shows the area in mu with one decimal.
        // The square metres from toAreaMapPos are divided by 666.66, so 10000 square metres shows
        // as "15.0亩". The label goes into m_vdsPolygon and is kept in m_text so that movePoint can
        // remove it.
        double sumX = 0;
        double sumY = 0;
        for (MapPos pos : m_pointList) {
            sumX += pos.getX();
            sumY += pos.getY();
        }
        NumberFormat format = new DecimalFormat("##0.0");
        MapPos center = new MapPos(sumX / m_pointList.size(), sumY / m_pointList.size());
        MapPos centerOnMap = PubDef.getPosOnMapFrom84(m_proj, center);
        //平方米换算为亩
        m_text = new Text(centerOnMap, textStyle,
                format.format(Spatialcalculate.toAreaMapPos(m_pointList) / 666.66) + "亩");
        m_vdsPolygon.add(m_text);
    }

    //将最后一个点恢复为普通点样式
    private void changeLastPointToNormal() {
        // Replaces the last display point with a new one in pointStyle at the same index, taking
        // the old element out of the source. clickMap calls this before appending, so only the
        // newest vertex keeps lastPointStyle. With empty lists it does nothing.
        if (m_points != null && m_points.size() > 0
                && m_pointList != null && m_pointList.size() > 0) {
            int index = m_points.size() - 1;
            Point oldPoint = m_points.get(index);
            MapPos lastPos = m_pointList.get(m_pointList.size() - 1);
            Point newPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, lastPos), pointStyle);
            m_vdsPoint.remove(oldPoint);
            m_points.remove(index);
            m_vdsPoint.add(newPoint);
            m_points.add(index, newPoint);
        }
    }

    //将最后一个点设为最后点样式
    private void changeNormalPointToLast() {
        // Reverse of changeLastPointToNormal. After revoke or a rejected vertex, the vertex that
        // is now last gets lastPointStyle again.
        if (m_points != null && m_points.size() > 0
                && m_pointList != null && m_pointList.size() > 0) {
            int index = m_points.size() - 1;
            Point oldPoint = m_points.get(index);
            MapPos lastPos = m_pointList.get(m_pointList.size() - 1);
            Point newPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, lastPos), lastPointStyle);
            m_vdsPoint.remove(oldPoint);
            m_points.remove(index);
            m_vdsPoint.add(newPoint);
            m_points.add(index, newPoint);
        }
    }

    /**
     * With fewer than three vertices the message asks for more points. Otherwise
     * WyjzUtil.checkCompletePolygonLegal judges the finished ring. Any failure shows a centred
     * toast and returns false, so callers only need to test the result.
     */
    private boolean checkIsPolygon() {
        String msg;
        if (m_pointList.size() < 3) {
            msg = "绘制多边形至少需要三个点";
        } else {
            if (WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
                return true;
            }
            msg = "绘制的多边形不合法";
        }
        ToastUtil.showMsgInCenterLong(mContext, msg);
        return false;
    }

    //清除所有绘制内容
    private void clear() {
        // Empties the ring being drawn, all three data sources and the polygons map, so stored
        // rings disappear from both the model and the map. The selection fields are reset, but
        // POINTIN is not changed here.
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts_distance.clear();
        m_polygon = null;
        m_text = null;
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_vdsPolygon.clear();
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        if (polygons != null) {
            polygons.clear();
        }
    }

    /**
     * 添加点击地图的点到图层上
     */
    private void clickMap(MapPos posOnMap) {
        // 强制保留7位小数
        double x = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", posOnMap.getX()), posOnMap.getX());
        // Both coordinates are rounded to seven decimals through a formatted string, so
        // 116.123456789 becomes 116.1234568. The unrounded value is getDouble's second argument.
        // Adjust mode later finds vertices by comparing MapPos text.
        double y = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", posOnMap.getY()), posOnMap.getY());

        // Map taps, typed coordinates, location fixes and setData(String, int) all add vertices
        // here. The method first rejects a point that would touch a stored polygon. It then
        // appends the point, checks the open ring and rebuilds every element in the three sources.
        posOnMap = new MapPos(x, y);
        isCover = false;
        // Both flags are cleared first, so after the call they describe only this vertex.
        isIllegal = false;

        //判断点击位置和矢量图层是否重复
        if (polygons == null || polygons.size() == 0) {
        } else
            for (Map.Entry<String, GWMultiPolygon> items : polygons.entrySet()) {
                // Each stored polygon is tested in turn. A new point inside it is rejected.
                // Otherwise, with one existing vertex the segment to the new point is tested, and
                // with two or more the trial ring including the new point is tested. The first hit
                // posts a toast, sets isCover and returns before anything is added.
                GWMultiPolygon item = items.getValue();
                int nCount = item.getPosListX().size();
                boolean bInPolygon = MultiPolygonCheackUtil.PositionPnpoly(nCount, item.getPosListX(), item.getPosListY(), posOnMap.getX(), posOnMap.getY());
                if (bInPolygon) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形相交");
                        }
                    });
                    isCover = true;
                    return;
                } else {
                    // With no vertices yet, only the inside test applies to this polygon.
                    if (m_pointList == null || m_pointList.size() <= 0)
                        continue;
                    // The trial list is a copy, so the test leaves m_pointList unchanged.
                    List<MapPos> lst = new ArrayList<MapPos>();
                    for (MapPos pos : m_pointList) {
                        lst.add(pos);
                    }
                    lst.add(posOnMap);

                    // getWktLineByPos closes its input, so for existing vertex A and new point B
                    // the line runs A, B, A. From two existing vertices on, the trial polygon has
                    // at least four ring coordinates, which JTS requires.
                    if (m_pointList.size() == 1) {
                        LineString line = getWktLineByPos(lst);
                        if (item.getWktPolygon().intersects(line)) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                }
                            });
                            isCover = true;
                            return;
                        }
                    } else if (m_pointList.size() >= 2) {
                        com.vividsolutions.jts.geom.Polygon geoPolygon = getWktPolygonByPos(lst);

                        if (geoPolygon.intersects(item.getWktPolygon())) {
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

        // 圈划逻辑中点的样式会有变
        changeLastPointToNormal();
        // The vertex is appended before the legality check and is removed again further down if
        // the check fails.
        m_pointList.add(posOnMap);
        // The display point is built here but stored in m_points only when the ring stays legal.
        Point point = new Point(PubDef.getPosOnMapFrom84(m_proj, posOnMap), lastPointStyle);
        // While drawing, the open list is checked with checkPolygonLegal. Submission and saving
        // use checkCompletePolygonLegal on the finished ring instead.
        if (WyjzUtil.checkPolygonLegal(m_pointList)) {
            m_points.add(point);
            //先移除最后的线段
            if (m_lines.size() > 2) {
                m_lines.remove(m_lines.size() - 1);
            }
            if (m_texts_distance.size() > 2) {
                m_texts_distance.remove(m_texts_distance.size() - 1);
            }
            if (m_pointList.size() >= 2) {
                MapPos p1 = m_pointList.get(m_pointList.size() - 2);
                MapPos p2 = m_pointList.get(m_pointList.size() - 1);
                VectorElement line = MapUtil.getLine(m_proj, p1, p2, lineStyle);
                Text text = getText(p1, p2);
                // An edge is attached to terrain only when the activity's current map type is 3.
                if (((MainActivity) mContext).getCurMapType() == 3) {
                    line.attachTerrain(true);
                } else {
                    line.attachTerrain(false);
                }
                m_lines.add((Line) line);
                m_texts_distance.add(text);
            }
            if (m_pointList.size() > 2) {
                MapPos p1 = m_pointList.get(0);
                MapPos p2 = m_pointList.get(m_pointList.size() - 1);
                VectorElement line = MapUtil.getLine(m_proj, p1, p2, lineStyle);
                Text text = getText(p1, p2);
                if (((MainActivity) mContext).getCurMapType() == 3) {
                    line.attachTerrain(true);
                } else {
                    line.attachTerrain(false);
                }
                m_lines.add((Line) line);
                m_texts_distance.add(text);
            }
            // All three sources are emptied and refilled. Stored polygons go first through
            // refreashGWMultiPolygons, then this ring's points, edges and labels.
            m_vdsPolygon.clear();
            m_vdsLine.clear();
            m_vdsPoint.clear();
            refreashGWMultiPolygons(polygons);
            for (Point lpoint : m_points) {
                m_vdsPoint.add(lpoint);
            }
            for (Line lline : m_lines) {
                m_vdsLine.add(lline);
            }
            for (Text text : m_texts_distance) {
                m_vdsLine.add(text);
            }
            // The fill and area label appear only from three vertices on. When the guide is
            // running, a ring of three or more vertices also reveals the step-3 query button.
            if (m_pointList.size() >= 3) {
                m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                if (m_polygon != null) {
                    m_vdsPolygon.add(m_polygon);
                }
                addTextOverlay();

                //引导视图时，当上面操作结束表示绘图结束，则显示下一步查询按钮
                if (mIsGuideView) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ivGuideViewStep3Query != null) {
                                ivGuideViewStep3Query.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        } else {
            // The rejected vertex is removed again. changeLastPointToNormal has already restyled
            // the previous last point, so changeNormalPointToLast gives it back its last-point
            // style. The new display point was never added.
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
     * 构造多边形上的面积文本
     */
    private Text getTextOverlay(List<MapPos> listPos) {
        // Builds the same area label as addTextOverlay but returns it instead of adding it. Stored
        // polygons use it, and their callers add the label themselves.
        double x = 0;
        double y = 0;
        for (MapPos pos : listPos) {
            x += pos.getX();
            y += pos.getY();
        }
        DecimalFormat df = new DecimalFormat("##0.0");
        MapPos center = new MapPos(x / listPos.size(), y / listPos.size());//计算中心点
        MapPos posOnMap = PubDef.getPosOnMapFrom84(m_proj, center);

        double area = Spatialcalculate.toAreaMapPos(listPos);
        return new Text(posOnMap, textStyle, df.format(area / 666.66) + "亩");
    }

    /*
     边上的距离
     */
    private Text getText(MapPos p1, MapPos p2) {
        // Length label for one edge, placed at the midpoint of the two geographic positions in a
        // green 4 dp font. Above 1000 m it shows kilometres: 1500 m shows as "1.50千米" and 850.5 m
        // as "850.50米".
        int colorRes = 0xFF24FF00;
        TextStyleBuilder textStyle = new TextStyleBuilder();
        textStyle.setFontSize(DensityUtil.dip2px(mContext, 4));
        textStyle.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        textStyle.setStrokeColor(new Color(colorRes));
        textStyle.setColor(new Color(colorRes));
        textStyle.setHideIfOverlapped(false);
        DecimalFormat df = new DecimalFormat("##0.00");
        float m = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(p1), PubDef.MapPos84ToGeoPoint(p2));
        String distance = m > 1000 ? df.format(m / 1000) + "千米" : df.format(m) + "米";
        MapPos center = new MapPos((p1.getX() + p2.getX()) / 2, (p1.getY() + p2.getY()) / 2);//计算中心点
        MapPos posOnMap = PubDef.getPosOnMapFrom84(m_proj, center);
        return new Text(posOnMap, textStyle.buildStyle(), distance);
    }

    /**
     * 根据指定坐标构造线
     */
    private LineString getWktLineByPos(List<MapPos> listPos) {
        // The first coordinate is repeated at the end, so the line is closed. For positions A and
        // B it runs A, B, A.
        GeometryFactory factory = new GeometryFactory();
        Coordinate coords[] = new Coordinate[listPos.size() + 1];
        for (int i = 0; i < listPos.size(); i++)
            coords[i] = new Coordinate(listPos.get(i).getX(), listPos.get(i).getY());
        coords[listPos.size()] = coords[0];

        return factory.createLineString(coords);
    }

    /**
     * The ring is closed in the same way. JTS needs at least four ring coordinates, so this method
     * needs at least three positions.
     */
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> listPos) {
        GeometryFactory factory = new GeometryFactory();
        Coordinate coords[] = new Coordinate[listPos.size() + 1];
        for (int i = 0; i < listPos.size(); i++)
            coords[i] = new Coordinate(listPos.get(i).getX(), listPos.get(i).getY());
        coords[listPos.size()] = coords[0];

        return factory.createPolygon(factory.createLinearRing(coords), null);
    }

    /**
     * Extracts every unsigned decimal number from the text, so signs, separators and labels are
     * ignored: "116.1,39.9 116.2,39.9" yields four numbers. The count must be even and not zero.
     * If there are more than three numbers and the last pair repeats the first, that closing pair
     * is dropped. Pairs are read as x then y: x must lie between 70 and 140 and y between 0 and
     * 60, and a point becomes GCJ-02 when mApp.is_gcj02 is set. Points are appended as they pass,
     * so on a false result the list may already hold some of them.
     */
    private boolean formatCoor(String txt, List<MapPos> formatPosArray) {
        List<Double> dataList = new ArrayList<Double>();
        Pattern         pattern = Pattern.compile("\\d+(\\.\\d+)?");
        Matcher         matcher = pattern.matcher(txt);
        while (matcher.find()) {
            dataList.add(Double.parseDouble(matcher.group(0)));
        }
        if (dataList.size() != 0 && dataList.size() % 2 != 1) {
            if (dataList.size()>3&&dataList.get(0).equals(dataList.get(dataList.size()-2))&&dataList.get(1).equals(dataList.get(dataList.size()-1))){//起始点和结束点一致
                dataList.remove(dataList.size()-1);
                dataList.remove(dataList.size()-1);
            }
            for (int i=0;i<dataList.size();i++){
                if (dataList.get(i)<70||dataList.get(i)>140){
                    ToastUtil.showMsgInCenterShort(mContext,"请输入正确范围的坐标");
                    return false;
                }
                if (dataList.get(i+1)<0||dataList.get(i+1)>60){
                    ToastUtil.showMsgInCenterShort(mContext,"请输入正确范围的坐标");
                    return false;
                }
                MapPos formatPos = new MapPos(dataList.get(i),dataList.get(i+1));
                if (mApp.is_gcj02)
                    formatPos = GCJ02Util.gps84ToGcj02(formatPos);
                formatPosArray.add(formatPos);
                i++;//每次取一对经纬度
            }
            if (!WyjzUtil.checkPolygonLegal(formatPosArray)){
                ToastUtil.showMsgInCenterShort(mContext,"请输入正确的坐标");
                return false;
            }
        } else {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        return true;
    }

    /**
     * 获得经度差
     * @param x 纬度
     * @param dis 需要前移的m数
     * @return 经度之差
     */
    public static double getMoveLng(double x, double dis) {
        // Turns a distance in metres into degrees of longitude at latitude x. 180 divided by
        // 2.0037508342789244E07 is about 8.983e-6 per metre at the equator. Dividing by
        // cos(latitude) widens the step, to about 1.797e-5 at 60 degrees. movePoint passes 1
        // metre.
        return 180.0 / (Math.cos(Math.toRadians(x)) * 2.0037508342789244E07) * dis;
    }

    /**
     * 获得纬度差
     * @param dis 需要前移的m数
     * @return 纬度之差
     */
    public static double getMoveLat(double dis) {
        // A fixed factor equal to getMoveLng's result at the equator. 1 m north or south is about
        // 8.983e-6 degrees and 10 m about 8.98e-5, at any latitude.
        return dis * 8.983152841195214e-06;
    }

    /**
     * 得到云图编号
     */
    private int getNewCloudBh() {
        // The next query number is the last number in the database plus one, so 41 becomes 42. Any
        // lookup error goes into strErr.
        return CloudDbManager.getInstance(mContext).getLastCloudBh(strErr) + 1;
    }

    /**
     * 获取新的分析编号
     */
    private int getNewAnalyseBh() {
        // The same rule for analysis numbers, which are read from their own counter.
        return CloudDbManager.getInstance(mContext).getLastAnalyseBh(strErr) + 1;
    }

    /**
     * Wires every control of the layout. initUI calls this after it has found all the views, so
     * the fields used here are already set.
     */
    private void initClick() {
        // In point mode the first press switches to polygon mode and shows the drawing tools.
        // Adding a fix takes two presses: the first only selects the button, and a press while it
        // is selected calls locateManage. Any map tap that reaches the overlay deselects it.
        map_iv_auto_add_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mType==1){
                    mType=2;
                    selectIndex=-1;
                    selectPoint=null;
                    selectMapPos=null;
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
                if(map_iv_auto_add_point.isSelected()){
                    locateManage();
                }else{
                    map_iv_auto_add_point.setSelected(true);
                }


            }
        });
        iv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoTipsPopView(mNewCloudLayout);
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        iv_tip_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView.setVisibility(View.GONE);
                isGoneTipView=true;
            }
        });

        iv_tip_close2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView2.setVisibility(View.GONE);
                isGoneTipView2=true;
            }
        });

        iv_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopLayer(v);
            }
        });

        // Not allowed while adjust mode is on. clear() removes the current ring and every stored
        // polygon before the input fragment opens, so typed coordinates replace all drawing.
        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                clear();
                FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
                InputCoorFragment inputCoorFragment = new InputCoorFragment();
                inputCoorFragment.setContext(mContext);
                inputCoorFragment.show(fm, "");
                inputCoorFragment.setOnDrawClickListener(new InputCoorFragment.OnDrawClickListener() {
                    @Override
                    public void onDrawClicked(String coor) {
                        // The input is split on ASCII or full-width semicolons, and each part is
                        // one ring. For example, "116.1,39.9 116.2,39.9 116.2,40.0；116.5,39.9
                        // 116.6,39.9 116.6,40.0" gives two rings.
                        String[] split = coor.split(";|；");
                        List<MapPos> mapPoses;
                        if(split.length>1){
                            // With several parts, each ring is parsed, replayed through clickMap
                            // vertex by vertex and, if it forms a polygon, saved with savePolygon.
                            // An overlapping or illegal vertex leaves both loops through the
                            // label. A part that fails parsing, or a part other than the last that
                            // is not a polygon, returns before the fragment is dismissed. A
                            // failing last part stays on the map as an open ring.
                            outer:
                            for (int j = 0; j < split.length; j++) {
                                 mapPoses = new ArrayList<>();
                                if(!formatCoor(split[j],mapPoses)){
                                    return;
                                }
                                // In point mode, setData(2, ...) switches to polygon mode, and its
                                // initLayer call replaces the sources and lists while keeping the
                                // polygons map.
                                if(mType==1){
                                    setData(2,mFromTag);
                                }
                                for (int i = 0; i < mapPoses.size(); i++) {
                                    clickMap(mapPoses.get(i));
                                    if(isCover||isIllegal) break outer;
                                }
                               // The map is fitted to this ring's vertices before the ring is
                               // saved and m_pointList is cleared.
                               if(m_pointList.size()>0) zoomToBound(m_pointList);

                               if(checkIsPolygon()) {
                                   savePolygon();
                               }else if(j != split.length - 1){
                               return;
                               }

                            }
                        }else {
                            // A single part with more than one point becomes an open ring that is
                            // not saved. Exactly one point is treated as a location: point mode is
                            // selected and the map centres on it.
                            mapPoses = new ArrayList<>();
                            if(!formatCoor(coor,mapPoses)){
                                return;
                            }
                            if(mapPoses.size()!=1){
                                if(mType==1){
                                    setData(2,mFromTag);
                                }
                                for (int i = 0; i < mapPoses.size(); i++) {
                                    clickMap(mapPoses.get(i));
                                    if(isIllegal) {
                                        break;
                                    }
                                }
                                if(m_pointList.size()>0) zoomToBound(m_pointList);
                            }else{
                                mIsSendLocatePoint = false;
                                if (mType==2){
                                    setData(1,mFromTag);
                                }
                                ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFrom84(m_proj,mapPoses.get(0)), 0.5f);
                            }
                        }
                        inputCoorFragment.dismiss();
                        // Half a second after the fragment closes, the overlap or illegal message
                        // from the last clickMap call is shown again in the centre of the screen.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(isCover) ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形相交");
                                if(isIllegal)ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
                            }
                        },500);
                    }
                });
            }
        });

        // Tapping the second tip acts like the coordinate-input button.
        tipView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_input_coord_group.callOnClick();
            }
        });

        iv_revoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                revoke();
            }
        });



        /**
         * 标准点查询
         */
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_stand_point.callOnClick();
            }
        });
        // Requires an online login, a working network and adjust mode off. The button disables
        // itself and tipView while the request runs. newAddCloudInfos1 enables both again when it
        // stops for missing data, when a request fails and after success.
        iv_stand_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mApp.isOnlineLogin()) {
                    //离线登录状态，不支持使用该功能!
                    ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }

                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                iv_stand_point.setEnabled(false);
                tipView.setEnabled(false);
                // The drawing and all stored polygons are cleared. mIsSendLocatePoint makes
                // newAddCloudInfos1 centre its circle on the device fix.
                clear();
                mIsSendLocatePoint = true;
                if (mIsSendLocatePoint) {
                    mType=1;
                    isGoneTipView=false;
                    isGoneTipView2=false;
                    isGoneTipView3=false;
                    operateView.setVisibility(View.GONE);
                    iv_adjust.setVisibility(View.GONE);
                    pointView.setVisibility(View.GONE);

                    if (null == myLocationOverlay) {
                        myLocationOverlay = mApp.getMyLocationOverlay();
                    }
                    // The device fix must exist, have non-zero coordinates and be at most 60000 ms
                    // old. Otherwise both controls are enabled again and nothing is sent.
                    GeoPoint geoPoint = myLocationOverlay.getMyLocation();
                    if (null != geoPoint && geoPoint.getLatitudeE6() != 0
                            && geoPoint.getLongitudeE6() != 0) {
                        //超过1分钟
                        if (System.currentTimeMillis()
                                - myLocationOverlay.getLastLocationTime() > 60000) {
                            ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                            iv_stand_point.setEnabled(true);
                            tipView.setEnabled(true);
                            return;
                        }

                        // The map zooms to level 16 and centres on the fix over 1.5 s, and the
                        // request is sent 1500 ms later, once that animation has run.
                        pointView.setVisibility(View.VISIBLE);

                        mMapView.setZoom(16f, 1.5f);
                        //地图居中
                        mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, geoPoint), 1.5f);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                newAddCloudInfos();

                            }
                        },1500);
                    }else {
                        ToastUtil.showMsg(mContext,"暂未定位到您的位置，请稍后重试！");
                        iv_stand_point.setEnabled(true);
                        tipView.setEnabled(true);
                        return;
                    }
                } else {
                    setData(1,mFromTag);
                    iv_stand_point.setEnabled(true);
                    tipView.setEnabled(true);
                }
            }
        });

        /**
         * 清屏
         */
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });

        /**
         * 提交
         */
        btn_send.setOnClickListener(new View.OnClickListener() {
            // Runs the same three checks as the standard-point button, then submits the current
            // ring or the stored polygons through newAddCloudInfos.
            @Override
            public void onClick(View v) {
                if (!mApp.isOnlineLogin()) {
                    //离线登录状态，不支持使用该功能!
                    ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                if (iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                newAddCloudInfos();

            }

        });

        /**
         * 分析
         */
        btn_analyse.setOnClickListener(new View.OnClickListener() {
            // Runs the same checks, then lets the user choose analysis services in
            // showAnalysePopuoWindow.
            @Override
            public void onClick(View v) {
                if (!mApp.isOnlineLogin()) {
                    //离线登录状态，不支持使用该功能!
                    ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                if (iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                showAnalysePopuoWindow(mNewCloudLayout);
            }
        });

        // Only the flag and its icon change here. The next basic query result in mHandler reads
        // the flag to decide on refinement.
        advCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNeedAdv = !mNeedAdv;
                refreshAdvCheck(mNeedAdv);
            }
        });

        /**
         * 调整
         */
        iv_adjust.setOnClickListener(new View.OnClickListener() {
            // Adjust mode starts only when there is a ring in progress or a stored polygon. It
            // hides the other tools and installs a vertex-selection listener on the point layer.
            // It also gives the overlay a listener that does nothing, so taps select vertices
            // instead of adding them. iv_move_close undoes all of this.
            @Override
            public void onClick(View v) {
                if (!iv_adjust.isSelected()) {
                    if(polygons==null||polygons.size()==0){

                        if(m_pointList.size()==0){
                            ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                            return;
                        }

                    }
                    iv_adjust.setSelected(true);
                    ly_view_move.setVisibility(View.VISIBLE);
                    iv_adjust.setVisibility(View.GONE);

                    tipView.setVisibility(View.GONE);
                    iv_stand_point.setVisibility(View.GONE);

                    if(mType==2){
                        iv_stand_point.setVisibility(View.GONE);
                        tipView2.setVisibility(View.GONE);
                        iv_input_coord_group.setVisibility(View.GONE);
                    }
                    iv_layer.setVisibility(View.GONE);

                    // On each tap of a point element, the previously selected vertex first gets
                    // back its normal or last-point style. The tapped element's position is then
                    // converted back to geographic coordinates and matched by MapPos.toString,
                    // first against m_pointList and then against the stored polygons. The match is
                    // redrawn in selectPointStyle and becomes the selection.
                    m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                        @Override
                        public boolean onVectorElementClicked(VectorElementClickInfo info) {
                            VectorElement element = info.getVectorElement();
                            Geometry geometry = element.getGeometry();
                            MapPos pos = geometry.getCenterPos();
                            MapPos pos84FromPosOnMap = PubDef.getPos84FromPosOnMap(m_proj, pos);
                            // Undoes the previous selection's style in whichever list it came
                            // from. The last index gets lastPointStyle and any other index gets
                            // pointStyle.
                            if(POINTIN == POINT_IN_POINTLIST){
                                if(selectIndex!=-1){
                                    MapPos posOnMapFrom84 = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
                                    Point selPoint = null;
                                    if(m_points.size()>0&&selectIndex==m_points.size()-1){
                                        selPoint = new Point(posOnMapFrom84, lastPointStyle);
                                    }else{
                                        selPoint = new Point(posOnMapFrom84, pointStyle);
                                    }
                                    m_vdsPoint.remove(selectPoint);
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(selPoint);
                                    m_points.add(selectIndex,selPoint);
                                }
                            }else if(POINTIN==POINT_IN_POLYGONS){
                                if(polygons!=null&&polygons.size()>0){
                                    GWMultiPolygon multiPolygon = polygons.get(polygonKey);
                                    if(selectIndex!=-1){
                                        MapPos posOnMapFrom84 = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
                                        Point selPoint = null;
                                        if(multiPolygon.getPoints().size()>0&&selectIndex==multiPolygon.getPoints().size()-1){
                                            selPoint = new Point(posOnMapFrom84, lastPointStyle);
                                        }else{
                                            selPoint = new Point(posOnMapFrom84, pointStyle);
                                        }
                                        m_vdsPoint.remove(selectPoint);
                                        multiPolygon.getPoints().remove(selectIndex);
                                        m_vdsPoint.add(selPoint);
                                        multiPolygon.getPoints().add(selectIndex,selPoint);
                                    }
                                }

                            }
                            // Each search starts with POINTIN at DEFAULT, so a tap that matches
                            // nothing leaves no list marked as selected.
                            POINTIN=DEFAULT;
                            for (int i = 0; i < m_pointList.size(); i++) {
                                MapPos mapPos = m_pointList.get(i);
                                if(pos84FromPosOnMap.toString().equals(mapPos.toString())){
                                    POINTIN = POINT_IN_POINTLIST;
                                    selectIndex = i;
                                    selectMapPos = m_pointList.get(selectIndex);
                                    selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                                    m_vdsPoint.remove(m_points.get(selectIndex));
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(selectPoint);
                                    m_points.add(selectIndex,selectPoint);
                                    break;
                                }
                            }
                            // A match in the ring being drawn ends the search before the stored
                            // polygons are scanned.
                            if(POINTIN==POINT_IN_POINTLIST&&selectPoint!=null){
                                return super.onVectorElementClicked(info);
                            }
                            if(polygons==null||polygons.size()==0){
                                return super.onVectorElementClicked(info);
                            }
                            // The first matching vertex ends both loops, so later polygons are
                            // not searched.
                            for(String key:polygons.keySet()){
                                GWMultiPolygon gwMultiPolygon = polygons.get(key);
                                List<MapPos> pointList = gwMultiPolygon.getPosList();
                                for (int i = 0; i < pointList.size(); i++) {
                                    MapPos mapPos = pointList.get(i);
                                    if(pos84FromPosOnMap.toString().equals(mapPos.toString())){
                                        POINTIN = POINT_IN_POLYGONS;
                                        polygonKey = key;
                                        selectIndex = i;
                                        selectMapPos = pointList.get(selectIndex);
                                        selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                                        m_vdsPoint.remove(gwMultiPolygon.getPoints().get(selectIndex));
                                        gwMultiPolygon.getPoints().remove(selectIndex);
                                        m_vdsPoint.add(selectPoint);
                                        gwMultiPolygon.getPoints().add(selectIndex,selectPoint);
                                        break;
                                    }
                                }
                                if(POINTIN==POINT_IN_POLYGONS){
                                    break;
                                }
                            }


                            return super.onVectorElementClicked(info);
                        }
                    });

                    // A listener with an empty body replaces the one that calls clickMap, so map
                    // taps add nothing during adjust mode.
                    mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
                        @Override
                        public void onClick(MapPos mapPos) {

                        }
                    });
                }
            }
        });


        /**
         * 调整控制面板
         * 防止穿透
         */

        ly_view_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        // Leaving adjust mode restores the tools, showing a tip only if the user had not closed
        // it. It puts the selected vertex back in its normal or last-point style. It also
        // reinstalls the plain point-layer listener and the overlay listener that calls clickMap.
        iv_move_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_adjust.setSelected(false);
                ly_view_move.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                if(!isGoneTipView)tipView.setVisibility(View.VISIBLE);
                iv_stand_point.setVisibility(View.VISIBLE);

                if(mType==2){
                    if(!isGoneTipView2)tipView2.setVisibility(View.VISIBLE);
                    iv_input_coord_group.setVisibility(View.VISIBLE);
                    iv_stand_point.setVisibility(View.VISIBLE);

                }
                iv_layer.setVisibility(View.VISIBLE);

                // 恢复选中点的样式，无选中点时跳过
                restore:
                {
                    // The labelled block lets each no-selection case break out past the reset
                    // lines at its end, so those lines run only when a vertex was restored.
                    if(POINTIN == POINT_IN_POINTLIST){
                        if (selectIndex==-1) break restore;

                        MapPos posOnMapFrom84 = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
                        Point selPoint = null;
                        if(m_points.size()>0&&selectIndex==m_points.size()-1){
                            selPoint = new Point(posOnMapFrom84, lastPointStyle);
                        }else{
                            selPoint = new Point(posOnMapFrom84, pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_points.remove(selectIndex);
                        m_vdsPoint.add(selPoint);
                        m_points.add(selectIndex,selPoint);
                    }else  if(POINTIN==POINT_IN_POLYGONS){
                        if(selectIndex==-1) break restore;
                        GWMultiPolygon multiPolygon = polygons.get(polygonKey);
                        List<Point> points = multiPolygon.getPoints();
                        MapPos posOnMapFrom84 = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
                        Point selPoint = null;
                        if(points.size()>0&&selectIndex==points.size()-1){
                            selPoint = new Point(posOnMapFrom84, lastPointStyle);
                        }else{
                            selPoint = new Point(posOnMapFrom84, pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_vdsPoint.add(selPoint);
                        points.remove(selectIndex);
                        points.add(selectIndex,selPoint);

                    }else{
                        break restore;
                    }
                     selectIndex=-1;
                     selectMapPos=null;
                     selectPoint=null;
                     POINTIN=DEFAULT;
                }



                // A plain listener without selection logic replaces the adjust-mode one.
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo info) {
                        return super.onVectorElementClicked(info);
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

        /**
         * 上移
         */
        iv_move_top.setOnTouchListener(new View.OnTouchListener() {
            // ACTION_DOWN moves the selected vertex one step at once. Later ACTION_MOVE events
            // move it again once 500 ms have passed since the press, so repeats follow the stream
            // of move events rather than a timer. Returning true keeps the whole gesture on this
            // view.
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                long downTime = motionEvent.getDownTime();
                int action = motionEvent.getAction();

                long eventTime;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        eventTime = motionEvent.getEventTime();
                        //执行点击
                        movePoint(1);
                        if (!iv_move_top.isSelected()) {
                            iv_move_top.setSelected(true);

                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        iv_move_top.setSelected(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        eventTime = motionEvent.getEventTime();
                        long time = eventTime - downTime;
                        if (time > 500) {
                            //执行长按事件

                            movePoint(1);
                        }

                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        /**
         * 下移
         */
        iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
            // Same press-and-hold handling as the up arrow, with direction 2, south by one metre.
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                long downTime = motionEvent.getDownTime();
                int action = motionEvent.getAction();

                long eventTime;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        eventTime = motionEvent.getEventTime();
                        //执行点击
                        movePoint(2);
                        if (!iv_move_bottom.isSelected()) {
                            iv_move_bottom.setSelected(true);
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        iv_move_bottom.setSelected(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        eventTime = motionEvent.getEventTime();
                        long time = eventTime - downTime;
                        if (time > 500) {
                            //执行长按事件
                            movePoint(2);
                        }

                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        /**
         * 左移
         */
        iv_move_left.setOnTouchListener(new View.OnTouchListener() {
            // Same handling with direction 3, west. The step grows with latitude through
            // getMoveLng.
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                long downTime = motionEvent.getDownTime();
                int action = motionEvent.getAction();

                long eventTime;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        eventTime = motionEvent.getEventTime();
                        //执行点击
                        movePoint(3);
                        if (!iv_move_left.isSelected()) {
                            iv_move_left.setSelected(true);
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        iv_move_left.setSelected(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        eventTime = motionEvent.getEventTime();
                        long time = eventTime - downTime;
                        if (time > 500) {
                            //执行长按事件

                            movePoint(3);
                        }

                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        /**
         * 右移
         */
        iv_move_right.setOnTouchListener(new View.OnTouchListener() {
            // Same handling with direction 4, east, using the latitude-scaled step.
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                long downTime = motionEvent.getDownTime();
                int action = motionEvent.getAction();

                long eventTime;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        eventTime = motionEvent.getEventTime();
                        //执行点击
                        movePoint(4);
                        if (!iv_move_right.isSelected()) {
                            iv_move_right.setSelected(true);

                        }


                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        iv_move_right.setSelected(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        eventTime = motionEvent.getEventTime();
                        long time = eventTime - downTime;
                        if (time > 500) {
                            //执行长按事件

                            movePoint(4);
                        }

                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Saves the ring in progress as a stored polygon so that another one can be drawn. It
        // works only in polygon mode with adjust mode off. With nothing drawn and nothing stored
        // it asks for a ring first, and checkIsPolygon must pass before savePolygon runs.
        iv_multipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if(mType!=2)return;
                if((polygons==null||polygons.size()==0)&&CollectionUtil.isEmpty(m_pointList)){
                    ToastUtil.showMsgInCenterShort(mContext, "请先勾绘地块");
                    return;
                }
                if(!checkIsPolygon())return;
                savePolygon();
            }
        });

        // Adds the current location as a vertex. LocUtil.locate reports its outcome in locatetype:
        // 3 shows the not-located message and 1 the stale-position message, and both stop here.
        iv_auto_add_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (null == myLocationOverlay) {
                    myLocationOverlay = mApp.getMyLocationOverlay();
                }
                if (null != myLocationOverlay) {
                    //当时获得的位置
                    AtomicInteger locatetype = new AtomicInteger();
                    LocUtil.locate(myLocationOverlay,
                            Common.IS_LOCATE_BY_CELL,
                            mApp.getGaodeLocation(),
                            60000L,
                            mApp.getGaodedLocationTime(),
                            200, locatetype);
                    if (locatetype.get() == 3) {
                        ToastUtil.showMsg(mContext,"暂未定位到您的位置");
                        return;
                    }

                    if (locatetype.get() == 1) {
                        ToastUtil.showMsg(mContext,"未获取到最新位置，请在开阔处重新定位！");
                        return;
                    }

                    GeoPoint location = myLocationOverlay.getMyLocation();

                    if (null == location || location.getLatitudeE6() == 0
                            || location.getLongitudeE6() == 0) {
                        return;
                    }
                    // The fix is converted to GCJ-02 when mApp.is_gcj02 is set, before it is
                    // compared with the last vertex and added.
                    if (mApp.is_gcj02) {
                        location = GCJ02Util
                                .gps84ToGcj02Geo(location);
                    }
                    // A fix within 0.5 m of the last vertex is ignored. Otherwise it goes through
                    // clickMap and the map centres on it.
                    if(m_pointList!=null&&m_pointList.size()!=0){
                        MapPos mapPos = m_pointList.get(m_pointList.size() - 1);
                        double dist = Spatialcalculate
                                .toMetersMapPos(mapPos,
                                        PubDef.GeoPointToMapPos84(location));
                        if (dist > 0.5f){
                            clickMap(PubDef.GeoPointToMapPos84(location));
                            mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, location), 0.5f);
                        }
                    }else{
                        clickMap(PubDef.GeoPointToMapPos84(location));
                        mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, location), 0.5f);

                    }


                }
            }
        });

    }

    /**
     * Builds the styles shared by all drawing. Colours are ARGB: points 0xFFBD2828 at size 10, the
     * newest vertex 0xFF1AFA29, edges 0xFF0000FF at width 2, and fills 0x660066CC, whose alpha
     * 0x66 is 102 of 255, about 40 percent opacity. The selected vertex uses the point_selected
     * bitmap at size 30, and area labels are red at 6 dp.
     */
    private void initGeometryStyle() {
        PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setColor(new Color(0xFFBD2828));
        pointStyleBuilder.setSize(10);
        pointStyle = pointStyleBuilder.buildStyle();

        PointStyleBuilder selectedPointStyleBuilder = new PointStyleBuilder();
        selectedPointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        selectedPointStyleBuilder.setSize(30);
        selectPointStyle = selectedPointStyleBuilder.buildStyle();

        PointStyleBuilder lastPointStyleBuilder = new PointStyleBuilder();
        lastPointStyleBuilder.setColor(new Color(0xFF1AFA29));
        lastPointStyleBuilder.setSize(10);
        lastPointStyle = lastPointStyleBuilder.buildStyle();

        LineStyleBuilder settleLineStyleBuiler = new LineStyleBuilder();
        settleLineStyleBuiler.setWidth(2);
        settleLineStyleBuiler.setColor(new Color(0xFF0000FF));
        lineStyle = settleLineStyleBuiler.buildStyle();

        PolygonStyleBuilder styleBuilder = new PolygonStyleBuilder();
        styleBuilder.setColor(new Color(0x660066CC));
        polygonStyle = styleBuilder.buildStyle();

        TextStyleBuilder measureTextStyleBuilder = new TextStyleBuilder();
        measureTextStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6.0f));
        measureTextStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        measureTextStyleBuilder.setStrokeColor(new Color(0xFFFF0000));
        measureTextStyleBuilder.setColor(new Color(0xFFFF0000));
        measureTextStyleBuilder.setHideIfOverlapped(false);
        textStyle = measureTextStyleBuilder.buildStyle();
    }

    /**
     * 三个图层从地图上移除，数据源与引用保留
     */
    private void removeLayers() {
        // initLayer calls this before it makes new layers, and hiddenLayout calls it when the
        // screen is hidden. showLayoutFromStack adds the same layer objects back.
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
     * 初始化图层
     */
    private void initLayer() {
        // Old layers leave the map before new KD-tree-indexed sources and layers replace them, so
        // repeated setData calls do not stack layers. The layers are added in the order line,
        // polygon, point. The four lists start empty, while the polygons map is left as it is.
        removeLayers();
        // 图层
        m_vdsPoint = new com.garralin.mobile.datasources.LocalVectorDataSource(m_proj, com.garralin.mobile.datasources.LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsLine = new com.garralin.mobile.datasources.LocalVectorDataSource(m_proj, com.garralin.mobile.datasources.LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPolygon = new com.garralin.mobile.datasources.LocalVectorDataSource(m_proj, com.garralin.mobile.datasources.LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerPoint = new com.garralin.mobile.layers.VectorLayer(m_vdsPoint);
        m_layerLine = new com.garralin.mobile.layers.VectorLayer(m_vdsLine);
        m_layerPolygon = new com.garralin.mobile.layers.VectorLayer(m_vdsPolygon);

        //添加到地图
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        // Taps on the polygon layer go to PolygonClickListener, which deletes a stored polygon
        // when its marker is tapped.
        m_layerPolygon.setVectorElementEventListener(new PolygonClickListener());
        m_pointList = new ArrayList<>();
        m_points = new ArrayList<>();
        m_lines = new ArrayList<>();
        m_texts_distance = new ArrayList<>();

        // The overlay's listener passes taps to clickMap and deselects the location button.
        mNewPolygonOverlay = new NewPolygonOverlay();// 构建多边形标绘类
        mNewPolygonOverlay.setClickable(true);
        mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
            @Override
            public void onClick(MapPos mapPos) {

                //获取点选位置
                map_iv_auto_add_point.setSelected(false);
                clickMap(mapPos);
            }
        });
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {

                if (mNewPolygonOverlay != null && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                    //第一次选点后，第二次才显示编辑工具条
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

                    //点击坐标转为GPS84坐标
                    MapPos pos84 = PubDef.getPos84FromPosOnMap(m_proj, mapClickInfo.getClickPos());
                    boolean isOverlayClick = mNewPolygonOverlay.onTap(pos84);//判断是否点选到覆盖物
                    if (isOverlayClick) return;
                }
                super.onMapClicked(mapClickInfo);
            }
        });

    }

    /**
     *图层切换
     */
    private void initLayerSwitch(final PopupWindow popupWindow, final View view) {
        // The row of the current base map is marked using getCurMapType: 2 vector, 1 image, 4
        // offline image, and 6 and 7 the last two rows. Choosing a row other than the marked one
        // clears all drawing before the map switches; choosing the marked row does not.
        final RelativeLayout rl_vecmap = (RelativeLayout) view.findViewById(R.id.layerSwitch_vector);
        final RelativeLayout rl_imgmap = (RelativeLayout) view.findViewById(R.id.layerSwitch_image);
        final RelativeLayout rl_offline_imgmap = (RelativeLayout) view.findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout rl_google = (RelativeLayout) view.findViewById(R.id.layerSwitch_google);
        final RelativeLayout rl_google_street = (RelativeLayout) view.findViewById(R.id.layerSwitch_google_street);
        final ImageView view1 = view.findViewById(R.id.user_showwp_switch);

        if(((MainActivity)mContext).getCurMapType() == 2){
            rl_vecmap.setSelected(true);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(false);
        }else if(((MainActivity)mContext).getCurMapType() == 1){
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(true);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(false);
        }
        else if(((MainActivity)mContext).getCurMapType() == 4){
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(true);
            rl_google.setSelected(false);
            rl_google_street.setSelected(false);
        }
        else if(((MainActivity)mContext).getCurMapType() == 6){
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(true);
            rl_google_street.setSelected(false);
        }
        else if(((MainActivity)mContext).getCurMapType() == 7){
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(true);
        }

        rl_vecmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rl_vecmap.isSelected()) {
                    clear();
                }
                rl_vecmap.setSelected(true);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);

                ((MainActivity) mContext).showOnlineMapVec();
                popupWindow.dismiss();
            }
        });

        rl_imgmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rl_imgmap.isSelected()) {
                    clear();
                }
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(true);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);

                ((MainActivity) mContext).showOnlineMapImg();
                popupWindow.dismiss();
            }
        });

        rl_offline_imgmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rl_offline_imgmap.isSelected()) {
                    clear();
                }
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(true);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);

                ((MainActivity) mContext).showTdtOfflineMapImg();
                popupWindow.dismiss();
            }
        });

        rl_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rl_google.isSelected()) {
                    clear();
                }
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(true);
                rl_google_street.setSelected(false);

                ((MainActivity) mContext).showGoogleMapImg();
                popupWindow.dismiss();
            }
        });

        rl_google_street.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rl_google_street.isSelected()) {
                    clear();
                }
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(true);

                ((MainActivity) mContext).showGoogleMapStreet();
                popupWindow.dismiss();
            }
        });

    }

    /**
     * 初始化UI
     */
    private void initUI() {
        // Inflates the layout and looks up every control. addLayout calls this only while
        // mNewCloudLayout is null, so after destroyLayout a new layout with new view references is
        // made.
        mNewCloudLayout = (ViewGroup) mInflater.inflate(R.layout.new_cloud_layout2, null);

        tv_title = mNewCloudLayout.findViewById(R.id.title_tv);

        backView = mNewCloudLayout.findViewById(R.id.title_back);
        tipView = mNewCloudLayout.findViewById(R.id.new_cloud_tip);
        tv_tip = (TextView) mNewCloudLayout.findViewById(R.id.new_cloud_tip_tv);
        iv_tip_close = (ImageView) mNewCloudLayout.findViewById(R.id.new_cloud_tip_close_iv);
        iv_stand_point = (ImageView) mNewCloudLayout.findViewById(R.id.iv_stand_point);

        tv_tip.setText(mContext.getResources().getString(R.string.tip_cloud_query_switch_point));

        tipView2 = mNewCloudLayout.findViewById(R.id.new_cloud_tip2);
        tv_tip2 = (TextView) mNewCloudLayout.findViewById(R.id.new_cloud_tip_tv2);
        iv_tip_close2 = (ImageView) mNewCloudLayout.findViewById(R.id.new_cloud_tip_close_iv2);
        iv_input_coord_group = (ImageView) mNewCloudLayout.findViewById(R.id.iv_input_coord_group);
        view_gps_status_layout = mNewCloudLayout.findViewById(R.id.include);
        iv_layer = (ImageView) mNewCloudLayout.findViewById(R.id.new_cloud_iv_layer);
        iv_adjust = (ImageView) mNewCloudLayout.findViewById(R.id.iv_adjust_point);

        iv_help =  mNewCloudLayout.findViewById(R.id.iv_help);
        ly_view_move = mNewCloudLayout.findViewById(R.id.ly_view_move);
        iv_move_close = mNewCloudLayout.findViewById(R.id.iv_move_close);
        iv_move_top = mNewCloudLayout.findViewById(R.id.iv_move_top);
        iv_move_bottom = mNewCloudLayout.findViewById(R.id.iv_move_bottom);
        iv_move_left = mNewCloudLayout.findViewById(R.id.iv_move_left);
        iv_move_right = mNewCloudLayout.findViewById(R.id.iv_move_right);

        operateView = mNewCloudLayout.findViewById(R.id.new_cloud_operate);
        iv_auto_add_point = mNewCloudLayout.findViewById(R.id.new_cloud_iv_auto_add_point);
        iv_revoke = mNewCloudLayout.findViewById(R.id.new_cloud_iv_revoke);
        iv_clear = mNewCloudLayout.findViewById(R.id.new_cloud_iv_clear);
        map_iv_auto_add_point = mNewCloudLayout.findViewById(R.id.plot_area_iv_auto_add_point);

        iv_switch_point = mNewCloudLayout.findViewById(R.id.new_cloud_switch_point_iv);

        pointView = mNewCloudLayout.findViewById(R.id.new_cloud_point_center_iv);

        btn_send = (Button) mNewCloudLayout.findViewById(R.id.new_cloud_btn_send);

        // The guide's query button is found by its tag rather than by id.
        ivGuideViewStep3Query = mNewCloudLayout.findViewWithTag("iv_guide_view_step3_query");

        btn_analyse = (Button) mNewCloudLayout.findViewById(R.id.new_cloud_btn_analyse);
        ImageView gps_status_iv = mNewCloudLayout.findViewById(R.id.gps_status_iv);
        TextView gps_status_tv = mNewCloudLayout.findViewById(R.id.gps_status_tv);

        // One listener is registered per manager. It looks up the two status views of the current
        // layout on each satellite change.
        if (mSatelliteListener == null) {
            mSatelliteListener = new GpsUtils.OnSatelliteListener() {
                @Override
                public void onSatelliteChange() {
                    if (mNewCloudLayout == null) return;
                    ImageView statusIv = mNewCloudLayout.findViewById(R.id.gps_status_iv);
                    TextView statusTv = mNewCloudLayout.findViewById(R.id.gps_status_tv);
                    GpsUtils.refreshSatellite(statusIv, statusTv);
                }
            };
            GpsUtils.getInstance(mContext).addOnSatelliteListener(mSatelliteListener);
        }

        iv_multipolygon = (ImageView) mNewCloudLayout.findViewById(R.id.new_cloud_iv_multipolygon);

        // For role id "10007" the screen offers only the analysis button, relabelled "查询". It
        // hides the send button, the multi-polygon, standard-point and coordinate tools, both tips
        // and the GPS status, and shows the help button. Other roles see the send button instead
        // of the analysis button.
        if ("10007".equals(mApp.getRoleId()))
        {
            btn_analyse.setBackgroundResource(R.drawable.button_blue_gray_bg);
            btn_analyse.setText("查询");
            btn_analyse.setVisibility(View.VISIBLE);
            btn_send.setVisibility(View.GONE);
            iv_multipolygon.setVisibility(View.GONE);
            iv_stand_point.setVisibility(View.GONE);
            iv_input_coord_group.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            tipView2.setVisibility(View.GONE);
            view_gps_status_layout.setVisibility(View.GONE);
            if (iv_help != null) iv_help.setVisibility(View.VISIBLE);
            tv_title.setText("用地选址");
            ivGuideViewStep3Query.setVisibility(View.GONE);
        } else {
            btn_send.setVisibility(View.VISIBLE);
            btn_analyse.setVisibility(View.GONE);
            tv_title.setText(mContext.getResources().getString(R.string.cloud_query_title_str));
        }
        // The add-location button is hidden here for every role.
        iv_auto_add_point.setVisibility(View.GONE);
        advCheckView = mNewCloudLayout.findViewById(R.id.new_cloud_adv);
        iv_advCheck = mNewCloudLayout.findViewById(R.id.new_cloud_adv_check_iv);
        refreshAdvCheck(mNeedAdv);
        initClick();
        // On the guide path the guide video is shown. Otherwise the video shows while the stored
        // is_video_tip flag is true, which is its default; closing the popup, or letting the video
        // finish, stores false.
        boolean is_video_tip = (Boolean) SharedPrefrencesUtil.getData(mContext, "user", "is_video_tip", true);

        if (mIsGuideView) { //引导页
            showVideoTipsPopViewByGuideView(mNewCloudLayout);
        } else if (is_video_tip) {
            showVideoTipsPopView(mNewCloudLayout);
        }
    }

    private void locateManage() {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        if (myLocationOverlay == null) {
            return;
        }
        // Uses the same location rules as iv_auto_add_point, but adds a vertex only when it is
        // more than 0.2 m from the last one, and centres the map through m_proj.fromWgs84.
        AtomicInteger outFlag = new AtomicInteger();
        LocUtil.locate(myLocationOverlay, Common.IS_LOCATE_BY_CELL,
                mApp.getGaodeLocation(),
                60000L, mApp.getGaodedLocationTime(), 200, outFlag);
        if(outFlag.get() == 3){
            ToastUtil.showMsg(mContext, "暂未定位到您的位置");
        }else if(outFlag.get() == 1){
            ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
        }else {
            GeoPoint p = myLocationOverlay.getMyLocation();
            if (p == null || p.getLatitudeE6() == 0 || p.getLongitudeE6() == 0) {
                return;
            }
            if (mApp.is_gcj02) {
                p = GCJ02Util.gps84ToGcj02Geo(p);
            }
            if ((m_pointList.size() == 0) || (Spatialcalculate.toMetersMapPos(m_pointList.get(m_pointList.size() - 1), PubDef.GeoPointToMapPos84(p)) > 0.2)) {
                clickMap(PubDef.GeoPointToMapPos84(p));
                mMapView.setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(p)), 0.5f);
            }
        }
    }

	/**
	 * Moves the selected vertex one metre north, south, west or east and redraws the ring that
	 * owns it. The move is kept only if that ring stays legal. Without a selection it only shows a
	 * hint.
	 */
	private void movePoint(int direction)
	{
		if(selectIndex==-1||selectMapPos==null||selectPoint==null)
		{
			ThreadUtil.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
				}
			});
			return;
		}
		// The altitude is carried over, so the moved position keeps its Z value.
		double lon=selectMapPos.getX();
		double lat=selectMapPos.getY();
		double alti=selectMapPos.getZ();
		// Directions 1 to 4 are up, down, left and right. Any other value keeps the position, but
		// the shapes are still checked and redrawn.
		switch (direction) {
		case 1://上
			// North adds about 8.983e-6 degrees and south subtracts it, the same at any latitude.
			lat=selectMapPos.getY()+getMoveLat(1);
			
			break;
		case 2://下 
			lat=selectMapPos.getY()-getMoveLat(1);
			
			break;
		case 3://左
			// Only the longitude step takes the current latitude as input. The latitude step is
			// the same everywhere.
			lon=selectMapPos.getX()-getMoveLng(selectMapPos.getY(), 1);
			break;
		case 4://右
			// Worked example at latitude 40: getMoveLng(40, 1) is about 8.983e-6 / 0.766 =
			// 1.173e-5 degrees, so longitude 116.0 becomes about 116.0000117.
			lon=selectMapPos.getX()+getMoveLng(selectMapPos.getY(), 1);
			break;
		default:
			break;
		}
		// With POINTIN at DEFAULT nothing changes.
		if(POINTIN==POINT_IN_POINTLIST)
		{
			MapPos temp=new MapPos(lon, lat, alti);
			// The new position is put in at the same index and checked. On failure the old
			// position, still held in selectMapPos, is put back.
			m_pointList.remove(selectIndex);
			m_pointList.add(selectIndex, temp);
			if(WyjzUtil.checkPolygonLegal(m_pointList)) 
			{
				selectMapPos=temp;
				// Unlike clickMap, this path removes only this ring's elements and rebuilds all
				// its edges and labels from the first vertex, so the stored polygons stay drawn
				// without a refresh.
				if (m_polygon != null)
					m_vdsPolygon.remove(m_polygon);
				if (m_text != null)
					m_vdsPolygon.remove(m_text);
				if (m_lines != null && m_lines.size() > 0)
				{
					for (Line line : m_lines)
					{
						m_vdsLine.remove(line);
					}
				}
				if (m_texts_distance != null && m_texts_distance.size() > 0)
				{
					for (Text text : m_texts_distance)
					{
						m_vdsLine.remove(text);
					}
				}
				m_vdsPoint.remove(selectPoint);
				m_points.remove(selectIndex);
				selectPoint=new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);;
				m_vdsPoint.add(selectPoint);
				m_points.add(selectIndex, selectPoint);
				// Edges join vertex i to i + 1. From three vertices on, a closing edge from the
				// first vertex to the last is added after them, in the same order clickMap keeps.
				if (m_pointList.size() >= 2)
				{
					m_lines.clear();
					m_texts_distance.clear();
					for (int i = 0; i < (m_pointList.size()-1); i++)
					{
						VectorElement line = MapUtil.getLine(m_proj,
								m_pointList.get(i),
								m_pointList.get(i + 1), lineStyle);
						Text text=getText(m_pointList.get(i), m_pointList.get(i + 1));
						if (((MainActivity) mContext).getCurMapType() == 3)
						{
							line.attachTerrain(true);
						} else
						{
							line.attachTerrain(false);
						}
						((ArrayList) m_lines).add(line);
						m_texts_distance.add(text);
						m_vdsLine.add(line);
						m_vdsLine.add(text);
					}
				}
				if (m_pointList.size() >= 3)
				{
					VectorElement line = MapUtil.getLine(m_proj, m_pointList.get(0),
							m_pointList.get(m_pointList.size() - 1), lineStyle);
					Text text=getText(m_pointList.get(0),m_pointList.get(m_pointList.size()-1));
					if (((MainActivity) mContext).getCurMapType() == 3)
					{
						line.attachTerrain(true);
					} else
					{
						line.attachTerrain(false);
					}
					((ArrayList) m_lines).add(line);
					m_texts_distance.add(text);
					m_vdsLine.add(line);
					m_vdsLine.add(text);
				}
				if (m_pointList.size() >= 3)
				{
					m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
					if (m_polygon != null)
						m_vdsPolygon.add(m_polygon);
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
				m_pointList.add(selectIndex, selectMapPos);
			}
		}else if (POINTIN==POINT_IN_POLYGONS) {
			// For a stored polygon, posList is edited in place. Its X and Y lists and its JTS
			// polygon are updated to match, because clickMap's overlap test reads them.
			MapPos temp=new MapPos(lon, lat, alti);
			GWMultiPolygon gwmp = polygons.get(polygonKey);
			if(gwmp!=null)
			{
				List<MapPos> posList = gwmp.getPosList();
				posList.remove(selectIndex);
				posList.add(selectIndex, temp);
				if(WyjzUtil.checkPolygonLegal(posList)) 
				{
					// The polygon's old fill, label, marker, edges and labels are taken off the
					// sources before they are rebuilt.
					m_vdsPolygon.remove(gwmp.getDelelteMarker());
					m_vdsPolygon.remove(gwmp.getPolygon());
					m_vdsPolygon.remove(gwmp.getAreaTx());
					for(Line line : gwmp.getLines())
					{
						m_vdsLine.remove(line);
					}
					for(Text text : gwmp.getTexts())
					{
						m_vdsLine.remove(text);
					}
					selectMapPos=temp;
					gwmp.posListX.set(selectIndex, temp.getX());
					gwmp.posListY.set(selectIndex, temp.getY());
					gwmp.wktPolygon = getWktPolygonByPos(posList);
					m_vdsPoint.remove(selectPoint);
					List<Point> point = gwmp.getPoints();
					point.remove(selectIndex);
					selectPoint=new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);;
					m_vdsPoint.add(selectPoint);
					point.add(selectIndex, selectPoint);
					// The fill and area label are rebuilt. The delete marker object is added back
					// unchanged, at the position it was created with.
					gwmp.polygon = MapUtil.getPolygon(m_proj, gwmp.getPosList(), polygonStyle);
					gwmp.areaTx = getTextOverlay(gwmp.getPosList());
					m_vdsPolygon.add(gwmp.getPolygon());
					m_vdsPolygon.add(gwmp.getAreaTx());
					m_vdsPolygon.add(gwmp.getDelelteMarker());
					addEdges(gwmp);
					
				}else {
					ThreadUtil.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ToastUtil.showMsg(mContext, "绘制的多边形不合法");
						}
					});
					posList.remove(selectIndex);
					posList.add(selectIndex, selectMapPos);
				}
			}
		}
	}

	/**
	 * Builds the refinement request that follows a basic query. It gets a new id and parentId set
	 * to the parent's id, and copies the parent's geometry, centre and region. Pads get a 530 by
	 * 426 picture size.
	 */
	private void newAddAdvCloudInfo(CloudService parentCloudInfo)
	{
		final CloudService cloudInfo = new CloudService();
		if(PhoneUtil.isPad(mContext)==true){
			cloudInfo.picWidth = 530;
			cloudInfo.picHeight = 426;
		}
		cloudInfo.isCoorTrans = parentCloudInfo.isCoorTrans;
		cloudInfo.id = UUID.randomUUID().toString();
		cloudInfo.parentId = parentCloudInfo.id;
		cloudInfo.type = parentCloudInfo.type;
		cloudInfo.mj = parentCloudInfo.mj;
		cloudInfo.radius = parentCloudInfo.radius;
		cloudInfo.shape = parentCloudInfo.shape;
		cloudInfo.wkt = parentCloudInfo.wkt;
		cloudInfo.centerLat = parentCloudInfo.centerLat;
		cloudInfo.centerLon = parentCloudInfo.centerLon;
		cloudInfo.regionCode = parentCloudInfo.regionCode;
		cloudInfo.regionName = parentCloudInfo.regionName;
		// On a worker thread, the time options of four analysis types are fetched one after
		// another, and the first failure leaves m_bResult false and skips the rest. The message
		// with code 2 is posted in either case, and the handler decides by m_bResult.
		ThreadUtil.runOnSubThreadS(new Runnable(){
			public void run() {	
				List<AnalyzeTypeTemporal> analyzeType = new ArrayList<AnalyzeTypeTemporal>();
				List<AnalyzeTypeTemporal> analyzeType_land = new ArrayList<AnalyzeTypeTemporal>();
				List<AnalyzeTypeTemporal> analyzeType_jbnt = new ArrayList<AnalyzeTypeTemporal>();
				List<AnalyzeTypeTemporal> analyzeType_plan = new ArrayList<AnalyzeTypeTemporal>();
				m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析", analyzeType, strErr);	
				if(m_bResult == true)
				{
					m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析", analyzeType_land, strErr);
					if(m_bResult == true)
					{
						m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析", analyzeType_jbnt, strErr);
						if(m_bResult == true)
						{
							m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析", analyzeType_plan, strErr);
							if(m_bResult == true)
							{
								
								StringBuilder sbCheck = new StringBuilder();
								StringBuilder sbAllChoose = new StringBuilder();
								StringBuilder sb1 = new StringBuilder();
								
								// The fixed checked items are joined with 、. Each one adds
								// getQueryTime(2) to the estimate, which is where the factor 4
								// comes from.
								sbCheck.append("审批备案分析");
								sbCheck.append("、");
								sbCheck.append("耕地等别分析");
								sbCheck.append("、");
								sbCheck.append("自然保护区分析");
								sbCheck.append("、");
								sbCheck.append("遥感影像分析");
								mNeedQueryTime += CloudUtil.getQueryTime(2) * 4;
								
								String ygyx = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", analyzeType);
								String land = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", analyzeType_land);
								String jbnt = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", analyzeType_jbnt);
								String plan = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", analyzeType_plan);
								// Non-empty option strings are joined in the order land,
								// remote-sensing, basic farmland, planning, each followed by 、,
								// and the trailing separator is then removed. Values "A", "", "B",
								// "" give "A、B".
								if(TextUtils.isEmpty(land) == false)
								{
									sbAllChoose.append(land);
									sbAllChoose.append("、");
								}
								
								if(TextUtils.isEmpty(ygyx) == false)
								{
									sbAllChoose.append(ygyx);
									sbAllChoose.append("、");
								}
								
								if(TextUtils.isEmpty(jbnt) == false)
								{
									sbAllChoose.append(jbnt);
									sbAllChoose.append("、");
								}
								
								if(TextUtils.isEmpty(plan) == false)
								{
									sbAllChoose.append(plan);
									sbAllChoose.append("、");
								}
								if(sbAllChoose.length() > 0)
									sbAllChoose.deleteCharAt(sbAllChoose.length() - 1);
								
								// Each option found adds getQueryTime(3), and the validation step
								// below adds getQueryTime(4).
								mNeedQueryTime += (analyzeType.size() + analyzeType_land.size() + analyzeType_jbnt.size() + analyzeType_plan.size()) * CloudUtil.getQueryTime(3);
								
								// The validation string "基本农田保护|基本农田分析|地类分析" goes through the same
								// helpers as the checked and chosen lists.
								String validate = String.format(Locale.getDefault(), "%s|%s|%s", 
										"基本农田保护", "基本农田分析", "地类分析");
								sb1.append(validate);
								mNeedQueryTime += CloudUtil.getQueryTime(4);
								
								cloudInfo.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext, null, sbCheck.toString(), sbAllChoose.toString(), sb1.toString());
								StringBuilder sbChooseEx = new StringBuilder();
								cloudInfo.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null, sbCheck.toString(), sbAllChoose.toString(), sb1.toString(), sbChooseEx);
								cloudInfo.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
								cloudInfo.mod = CloudMod.Normal.getValue();
								String jsonInfo = CloudUtil.changeNotArrayDateToJson(cloudInfo);
								m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudInfo.id,cloudInfo.bh,jsonInfo, cloudInfo.centerLon, cloudInfo.centerLat, cloudInfo.parentId, CloudMod.valueOf(cloudInfo.mod), true,new StringBuffer(),new StringBuffer(),strErr);
							}
						}
					}
				}
				
				Message msg = new Message();
				msg.what = 2;
				msg.obj = cloudInfo;
				mHandler.sendMessage(msg);
			}
		});
	}

    /**
     * Builds and sends a single request for the current shape. Polygon mode needs at least three
     * vertices forming a legal complete ring. Point mode samples a 200 m circle around the map
     * focus.
     */
    private void newAddBasicCloudInfo(){

        CloudService cloudService = new CloudService();
        if (PhoneUtil.isPad(mContext)) {
            cloudService.picWidth = 530;
            cloudService.picHeight = 426;
        }
        cloudService.isCoorTrans = 0;
        ArrayList<MapPos> posList = new ArrayList<MapPos>();
        // posList becomes m_pointList itself, not a copy.
        if (mType == 2) {
            posList = m_pointList;
            if (posList.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            }
            boolean bRet = WyjzUtil.checkCompletePolygonLegal(m_pointList);
            if (!bRet) {
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                return;
            }
            cloudService.type = 2;
        } else if (mType == 1) {
            cloudService.type = 1;

            //200M 1 计算圆上点 2 计算面积  然后计算方向
            int[] location = {0, 0};
            pointView.getLocationOnScreen(location);
            LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
            GeoPoint center = PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos());
            LogUtils.i("point", center.getLongitudeE6() / 1e6 + "" + center.getLatitudeE6() / 1e6);
            // f is the 200 m radius as returned by Spatialcalculate.getDistOnMap for the centre,
            // and it is added to the centre's Mercator position.
            float f = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(center, 200);// 200M
            MapPos posmec = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            MapPos poscir;
            if (cloudService.isCoorTrans == 1) {
                GeoPoint centerCir = PubDef.MapPosMecToGeoPoint(new MapPos(posmec.getX() + f, posmec.getY()));
                double distance = Math.sqrt(Math.pow(centerCir.getLongitudeE6() - center.getLongitudeE6(), 2) +
                        Math.pow(centerCir.getLatitudeE6() - center.getLatitudeE6(), 2));
                for (double hd = 0.15707963267948966; hd <= 2 * Math.PI; hd += 0.15707963267948966) {
                    poscir = PubDef.GeoPointToMapPos84(new GeoPoint((int) (center.getLatitudeE6() + distance * Math.sin(hd)),
                            (int) (center.getLongitudeE6() + distance * Math.cos(hd))));
                    posList.add(poscir);
                }
            } else {
                // Points are taken every 2π/40 radians, adding f·sin to x and f·cos to y. The
                // first point therefore lies just east of north and the ring runs clockwise, and
                // each point is converted back to geographic coordinates.
                for (double hd = 0.15707963267948966; hd <= 2 * Math.PI; hd += 0.15707963267948966) {
                    poscir = PubDef.MapPosMecToPos84(new MapPos(posmec.getX() + f * Math.sin(hd),
                            posmec.getY() + f * Math.cos(hd)));
                    posList.add(poscir);
                }
            }
        }

        // Area in square metres. mj is in mu and radius is that of a circle of equal area: a full
        // 200 m circle, π·200² ≈ 125664 m², gives about 188.5 mu and a radius of 200.
        float mj = Spatialcalculate.toAreaMapPos(posList);
        cloudService.mj = (float)(mj/666.66);
        cloudService.radius = (float)Math.sqrt(Float.parseFloat(String.valueOf(mj))/Math.PI);

        // posList is empty only when mType is neither 1 nor 2. The method then stops after the
        // area fields have been set.
        if (posList.size()==0) return;

        // The ring is closed by repeating the first coordinate and then written out as WKT.
        Coordinate[] coords = new Coordinate[posList.size()+1];
        for (int i = 0; i<posList.size();i++){
            coords[i] = new Coordinate(posList.get(i).getX(),posList.get(i).getY());
        }
        coords[posList.size()]=coords[0];
        GeometryFactory factory = new GeometryFactory();
        com.vividsolutions.jts.geom.Polygon polygon = factory.createPolygon(factory.createLinearRing(coords), null);
        cloudService.wkt = polygon.toText();

        // GeoBound gives the centre in micro-degrees, and dividing by 1e6 turns 39900000 into
        // 39.9.
        GeoBound mBound = new GeoBound((List) posList);
        GeoPoint cen = mBound.mGeoCenter;

        Spatialcalculate.toMeters(new GeoPoint(mBound.getTop(), mBound.getLeft()),
                new GeoPoint(mBound.getTop(), mBound.getRight()));
        Spatialcalculate.toMeters(new GeoPoint(mBound.getTop(), mBound.getLeft()), new GeoPoint(mBound.getBottom(), mBound.getLeft()));


        WKTReader reader = new WKTReader();
        try {
            // The SRID replacement and the WKB encoding share one try block. On a parse error
            // shape stays unset and wkt keeps the replaced text.
            cloudService.wkt = GeometryUtil.wktShapeReplaceSRID(cloudService.wkt);
            com.vividsolutions.jts.geom.Geometry currentSelectedGeometry = reader.read(cloudService.wkt);
            WKBWriter writer = new WKBWriter();
            byte[] data = writer.write(currentSelectedGeometry);
            cloudService.shape = data;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        cloudService.centerLat = cen.getLatitudeE6() * 1.0 / 1000000;
        cloudService.centerLon = cen.getLongitudeE6() * 1.0 / 1000000;
        cloudService.bh = "" + getNewCloudBh();
        cloudService.id = UUID.randomUUID().toString();
        //请求类型 地类分析、权属分析、基本农田分析、规划分析
        String analyzeTypes = mApp.getAnalyzeTypes();
        // An empty analysis-type setting is replaced by the four default types, which are also
        // saved back to mApp.
        if (TextUtils.isEmpty(analyzeTypes)) {
            analyzeTypes = "地类分析、权属分析、基本农田分析、规划分析";
            mApp.setAnalyzeTypes(analyzeTypes);
        }
        cloudService.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext,analyzeTypes,null,null,null);
        cloudService.analyzeType_exchange=analyzeTypes;
        cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        cloudService.mod = CloudMod.Normal.getValue();
        String cloudJson = CloudUtil.changeNotArrayDateToJson(cloudService);

        // One progress dialog is created on first use and reused by every submission path.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        // If the activity is finishing, the method stops here, before the request thread starts.
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();
        mNeedQueryTime = 0;
        // The request runs on a plain thread, and its message with code 1 reaches mHandler, which
        // reads m_bResult and the area buffers filled by this call. The record's own id is also
        // passed as its parent id.
        new Thread(new Runnable() {

            @Override
            public void run() {
                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id,
                                cloudService.bh, cloudJson,
                                cloudService.centerLon,cloudService.centerLat,
                                cloudService.id,
                                CloudMod.valueOf(cloudService.mod),//normal mod
                                false, strCloudAreaCode,
                                strLocationName,
                                strErr);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = cloudService;
                mHandler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Submits the current shape as analysis requests, one per chosen service. In polygon mode an
     * empty ring is allowed when stored polygons exist. In point mode a 200 m circle is built
     * around the device fix or the map focus.
     */
    private void newAddCloudAnalyse(final List<CloudService> cloudServices){

        ArrayList<MapPos> posList = new ArrayList<MapPos>();
        GeoPoint center = null;
        int analyzeType = 2;
        if (mType == 2) {
            posList = m_pointList;
            if (posList.size() == 0) {
                if (polygons ==null ||polygons.size()==0){
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
            } else {
                if (posList.size() < 3) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
                boolean bRet = WyjzUtil.checkCompletePolygonLegal(m_pointList);
                if (!bRet) {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    return;
                }
            }
        } else if (mType == 1) {
            analyzeType = 1;
            //200M 1 计算圆上点 2 计算面积  然后计算方向
            if (!mIsSendLocatePoint) {//从地图上面发送点位
                int[] location = {0, 0};
                pointView.getLocationOnScreen(location);
                LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
            }

            if (mIsSendLocatePoint) {
                center = myLocationOverlay.getMyLocation();
            } else {
                center = PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos());
            }
            float f = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(center, 200);// 200M
            MapPos posmec = null;
            if (mIsSendLocatePoint) {
                posmec = PubDef.GeoPointToMapPosMec(center);
            } else {
                posmec = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            }

            for (double hd = 0.15707963267948966; hd <= 2 * Math.PI; hd += 0.15707963267948966) {
                MapPos poscir = PubDef.MapPosMecToPos84(new MapPos(posmec.getX() + f * Math.sin(hd),
                        posmec.getY() + f * Math.cos(hd)));
                posList.add(poscir);
            }
        }


        // There are four geometry cases. A ring alone gives a polygon, and a ring plus stored
        // polygons gives a multipolygon with the ring last. With no ring, a single stored polygon
        // is used as it is, and several become a multipolygon.
        com.vividsolutions.jts.geom.Polygon polygons_handDraw = null;
        String wktStr = "";
        float mj = 0;
        float mm = 0;
        GeometryFactory factory = new GeometryFactory();
        if (posList.size() != 0) {
            mm = Spatialcalculate.toAreaMapPos(posList);
            polygons_handDraw = getWktPolygonByPos(posList);
            // mj comes from toAreaMapPos for a single ring and from MapUtil.getArea for a
            // multipolygon. mm, which sets the radius, is only the ring's own area.
            if (this.polygons == null || this.polygons.size()==0){
                mj = (float)(mm/666.66);
                wktStr = polygons_handDraw.toString();
            }else{
                com.vividsolutions.jts.geom.Polygon[] geoList = new com.vividsolutions.jts.geom.Polygon[this.polygons.size()+1];
                int index = 0;
                for (String key : polygons.keySet()) {
                    GWMultiPolygon multiPolygon = polygons.get(key);
                    List<MapPos> posList1 = multiPolygon.getPosList();
                    com.vividsolutions.jts.geom.Polygon polygons1 = getWktPolygonByPos(posList1);
                    geoList[index] = polygons1;
                    index ++;
                }
                geoList[geoList.length-1] = polygons_handDraw;
                com.vividsolutions.jts.geom.Geometry geometry2 = factory.createMultiPolygon(geoList);
                double area = MapUtil.getArea(geometry2);
                mj = (float)(area/666.66);
                wktStr = geometry2.toString();
            }
        }else{
            // Here posList is empty, which only polygon mode allows, and polygon mode has already
            // returned if polygons was null or empty.
            if (polygons.size()==1){
                com.vividsolutions.jts.geom.Geometry geometryRet = null;
                for (String key : polygons.keySet()) {
                    GWMultiPolygon multiPolygon = polygons.get(key);
                    List<MapPos> posList1 = multiPolygon.getPosList();
                    com.vividsolutions.jts.geom.Polygon polygons1 = getWktPolygonByPos(posList1);
                    mm = Spatialcalculate.toAreaMapPos(posList1);
                    double area = MapUtil.getArea(polygons1);
                    mj = (float)(area/666.66);
                    geometryRet = polygons1;
                    wktStr = geometryRet.toString();
                }
            }else{
                com.vividsolutions.jts.geom.Polygon[] geoList = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                int index = 0;
                com.vividsolutions.jts.geom.Geometry geometry2 = null;
                for (String key : polygons.keySet()) {
                    GWMultiPolygon multiPolygon = polygons.get(key);
                    List<MapPos> posList1 = multiPolygon.getPosList();
                    com.vividsolutions.jts.geom.Polygon polygons1 = getWktPolygonByPos(posList1);
                    // The radius uses the area of the first polygon in Hashtable order, not the
                    // total area.
                    if (index ==0){
                        mm = Spatialcalculate.toAreaMapPos(posList1);
                    }
                    geoList[index] = polygons1;
                    index ++;
                }
                geometry2 = factory.createMultiPolygon(geoList);
                double area = MapUtil.getArea(geometry2);
                mj = (float)(area/666.66);
                wktStr = geometry2.toString();
            }
        }
        // The centre comes from the ring, or else from the first stored polygon in iteration
        // order.
        GeoBound mBound = null;
        if (posList.size() != 0) {
            mBound = new GeoBound((List) posList);
            center = mBound.mGeoCenter;
        } else {
            Iterator it = this.polygons.keySet().iterator();
            while (it.hasNext()) {
                String key = (String)it.next();
                GWMultiPolygon multiPolygon = polygons.get(key);
                mBound = new GeoBound(multiPolygon.getPosList());
                center = mBound.mGeoCenter;
                break;
            }
        }
        WKTReader reader = new WKTReader();
        byte[] data = new byte[0];
        try {
            wktStr = GeometryUtil.wktShapeReplaceSRID(wktStr);
            com.vividsolutions.jts.geom.Geometry currentSelectedGeometry = reader.read(wktStr);
            WKBWriter writer = new WKBWriter();
            data = writer.write(currentSelectedGeometry);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // One request id, analysis number and request time are shared by all services in this
        // submission. Each service gets its own UUID and typeMark 1.
        final String nodeId = UUID.randomUUID().toString();
        final String bh = getNewAnalyseBh() + "";
        final String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        for (CloudService cloudService : cloudServices) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = nodeId;
            cloudService.bh = bh;
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = analyzeType;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = wktStr;
            cloudService.shape = data;
            cloudService.mj = mj;
            cloudService.radius = (float)Math.sqrt(Float.parseFloat(String.valueOf(mm))/Math.PI);
            cloudService.centerLat = center.getLatitudeE6() * 1.0 / 1000000;
            cloudService.centerLon = center.getLongitudeE6() * 1.0 / 1000000;
            cloudService.requestTime = requestTime;
            cloudService.typeMark = 1;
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
        // On a worker thread, services are sent in order. After each success the area code and
        // location name are copied in, any local record with the old id is deleted, and the
        // service takes the server id from returnId. The first failure stops the loop and shows
        // strErr.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {

                boolean isAllSuccess = true;
                for (CloudService cloudService : cloudServices) {
                    String cloudJson = CloudUtil.changeNotArrayDateToJson(cloudService);

                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id,cloudService.nodeId,
                            cloudService.requestId, cloudService.tag,cloudService.typeMark,
                            cloudService.bh, cloudJson,
                            cloudService.centerLon, cloudService.centerLat,
                            CloudMod.valueOf(cloudService.mod),
                            strCloudAreaCode,
                            strLocationName,
                            returnId, strErr);
                    if (!m_bResult) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, "新增云分析请求失败：" + strErr, 4000L);
                            }
                        });
                        isAllSuccess = false;
                        break;
                    }
                    PubDef.CountyInfo code = new PubDef.CountyInfo();
                    boolean result =
                            UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), code, strErr);
                    if (result){
                        cloudService.regionName = code.name;
                    }
                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id,strErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                    }
                    cloudService.id = returnId.toString();
                }
                // Records are saved locally only after every service has succeeded, on the UI
                // thread and with state 0. The dialog, broadcast and guide flag follow, and then
                // the screen is left.
                if (isAllSuccess){
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (CloudService cloudService : cloudServices) {
                                cloudService.state = 0;
                                CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                            }
                            mProgressDialog.dismiss();
                            // This SuccessDialog takes a third argument of 1, which the query
                            // paths do not pass.
                            final SuccessDialog dialog =new SuccessDialog(mContext, String.valueOf(15),1);
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            if (ActivityUtil.isActivityFinishing(mContext)) {
                                return;
                            }
                            dialog.show();
                            //3.5秒后关闭提示框
                            Observable.timer(3500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            dialog.dismiss();
                                        }
                                    });
                            mContext.sendBroadcast(new Intent("basic.cloud.add"));
                            isSuccessQueryByGuideView = true;
                            backBtnClick();
                        }
                    });
                }
            }
        });

    }

	/**
	 * Single entry for query submission, used by the send button and the standard-point button.
	 */
	private void newAddCloudInfos()
	{
		newAddCloudInfos1();
	}

	/**
	 * 提交新的云查询请求
	 */
	private void newAddCloudInfos1() {
		// 获取所有服务名称 
		cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
		// Builds one request per configured query service. The shape rules match
		// newAddCloudAnalyse, except that vertices go through gcj02ToGps84 first when
		// mApp.is_gcj02 is set. Each stop for missing data enables the standard-point controls
		// again.
		if (CollectionUtil.isEmpty(cloudServices)) {
			ToastUtil.showMsg(mContext, mContext.getResources().getString(
					R.string.no_cloud_query_item_tips));
			iv_stand_point.setEnabled(true);
			tipView.setEnabled(true);
			return;
		}
		
		// In polygon mode pointList may become m_pointList itself.
		List<MapPos> pointList = new ArrayList<MapPos>();
		int cloudType = 2; // 默认多边形云查询
		GeoPoint geoPoint = null;
		if(mType == 2){
			pointList = m_pointList;
			if(pointList.size() == 0 ){
				if(polygons  == null ||  polygons.size() == 0){
					ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
					iv_stand_point.setEnabled(true);
					tipView.setEnabled(true);
					return;
				}
			}else{
				// 1.少于3个点则返回
				if (pointList.size() < 3)
				{
					ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
					iv_stand_point.setEnabled(true);
					tipView.setEnabled(true);
					return;
				}
				
				// 2.自相交检查返回
				boolean legal = WyjzUtil.checkCompletePolygonLegal(m_pointList);
				if (!legal)
				{
					ToastUtil.showMsg(mContext, "绘制的多边形不合法");
					iv_stand_point.setEnabled(true);
					tipView.setEnabled(true);
					return;
				}
			}
		}else if (mType == 1) {
			cloudType = 1; // 1：表示圆形范围，2：表示多边形
			if (!mIsSendLocatePoint)
			{
				int[] location = new int[2];
				pointView.getLocationOnScreen(location);
				LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
			}
			
			// 当前定位点取GPS；否则取地图中心点
			if (mIsSendLocatePoint)
			{
				geoPoint = myLocationOverlay.getMyLocation();
			}
			else
			{
				geoPoint = PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos());
			}
			
			if (geoPoint == null)
			{
				ToastUtil.showMsg(mContext, "未获取到当前位置");
				iv_stand_point.setEnabled(true);
				tipView.setEnabled(true);
				return;
			}
			
			// dist is the 200 m radius from getDistOnMap for the centre, in the same units as
			// posMec.
			float dist = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(geoPoint, Float.valueOf(200));
			
			MapPos posMec = null;
			if (mIsSendLocatePoint)
			{
				posMec = PubDef.GeoPointToMapPosMec(geoPoint);
			}
			else
			{
				posMec = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
			}
			
			// Steps of 2π/40 radians up to 2π. lat and lon here hold the Mercator x and y, and
			// each point is converted back to geographic coordinates.
			for (double m = (2 * Math.PI / 40); m <= 2 * Math.PI; m += (2 * Math.PI / 40))
			{
				double lat = posMec.getX() + (dist * Math.sin(m));
				double lon = posMec.getY() + (dist * Math.cos(m));
				MapPos pos = PubDef.MapPosMecToPos84(new MapPos(lat, lon));
				pointList.add(pos);
			}
		}
		com.vividsolutions.jts.geom.Polygon wktPolygon;
		GeometryFactory gf = new GeometryFactory();
		
		float area = 0.0f;
		float mu = 0.0f;
		//形状
		String wktShape = null;
		com.vividsolutions.jts.geom.Geometry polygon;
		byte[] shapes;
		if(pointList.size() != 0)
		{
			// 坐标系转换
			if (mApp.is_gcj02)
			{
				List<MapPos> newPointList = new ArrayList<MapPos>();
				for (MapPos ps : pointList)
				{
					MapPos gps = GCJ02Util.gcj02ToGps84(ps);
					newPointList.add(gps);
				}
				// The converted copy replaces pointList, so m_pointList keeps its own coordinates
				// when mType is 2.
				pointList = newPointList;
			}
			wktPolygon = getWktPolygonByPos(pointList);
			//面积
			area = Spatialcalculate.toAreaMapPos(pointList);

			// Without stored polygons, mu is the ring's own area in mu. Otherwise it is the area
			// of the multipolygon made of the stored rings plus this ring, which is placed last.
			if( polygons == null || polygons.size() == 0)
			{
				//面积的亩数
				mu = (float) (area / 666.66);
				//形状 
				wktShape =  wktPolygon.toString();
			}
			else
			{
				com.vividsolutions.jts.geom.Polygon subarray[] = new com.vividsolutions.jts.geom.Polygon[polygons.size()+1];
				
				int i = 0;
				for (String strGuid : polygons.keySet())
				{
					GWMultiPolygon gwPolygon = polygons.get(strGuid);
					List<MapPos> gwPosList = gwPolygon.getPosList();
					// 坐标系转换
					if (mApp.is_gcj02)
					{
						List<MapPos> newPointList = new ArrayList<MapPos>();
						for (MapPos ps : gwPolygon.getPosList())
						{
							MapPos gps = GCJ02Util.gcj02ToGps84(ps);
							newPointList.add(gps);
						}
						// The converted copy is used here, so the polygon's own point list keeps
						// its coordinates.
						gwPosList = newPointList;
					}
					
					subarray[i] = getWktPolygonByPos(gwPosList);
					i++;
				}
				subarray[i] = wktPolygon;
				
				polygon = gf.createMultiPolygon(subarray);
				
				//面积的亩数
				mu = (float) (MapUtil.getArea(polygon) / 666.66);
				//形状 
				wktShape =  polygon.toString();
			}
			
			
		}else{
			//进局部分析本区域有框，但不绘制区域
			if(polygons.size() == 1 ){
				// With no ring, a single stored polygon is used as it is and several become a
				// multipolygon. The radius uses the area of the first in Hashtable iteration
				// order.
				for (String strGuid : polygons.keySet())
				{
					GWMultiPolygon gwPolygon = polygons.get(strGuid);
					List<MapPos> gwPosList = gwPolygon.getPosList();
					
					// 坐标系转换
					if (mApp.is_gcj02)
					{
						List<MapPos> newPointList = new ArrayList<MapPos>();
						for (MapPos ps : gwPolygon.getPosList())
						{
							MapPos gps = GCJ02Util.gcj02ToGps84(ps);
							newPointList.add(gps);
						}
						gwPosList = newPointList;
					}
					wktPolygon = getWktPolygonByPos(gwPosList);
					//面积
					area = Spatialcalculate.toAreaMapPos(gwPosList);
					
					polygon = wktPolygon;
					
					//面积的亩数
					mu = (float) (MapUtil.getArea(polygon) / 666.66);
					//形状 
					wktShape =  polygon.toString();
				}
				
				
				
			}else{
				//只选择户数据进行分析，没有多边形数据，  时则使用里面所有多个形的总范围获取坐标点
				com.vividsolutions.jts.geom.Polygon subarray[] = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
				
				int i = 0;
				for (String strGuid : polygons.keySet())
				{
					GWMultiPolygon gwPolygon = polygons.get(strGuid);
					List<MapPos> gwPosList = gwPolygon.getPosList();
					
					// 坐标系转换
					if (mApp.is_gcj02)
					{
						List<MapPos> newPointList = new ArrayList<MapPos>();
						for (MapPos ps : gwPolygon.getPosList())
						{
							MapPos gps = GCJ02Util.gcj02ToGps84(ps);
							newPointList.add(gps);
						}
						gwPosList = newPointList;
					}
					
					subarray[i] = getWktPolygonByPos(gwPosList);
					if( i == 0){
						area = Spatialcalculate.toAreaMapPos(gwPosList);
					}
					i++;
				}
				
				polygon = gf.createMultiPolygon(subarray);
				
				//面积的亩数
				mu = (float) (MapUtil.getArea(polygon) / 666.66);
				//形状 
				wktShape =  polygon.toString();
				
			}
			
		}

		// The centre comes from the converted ring, or else from the first stored polygon after
		// the same conversion.
		GeoBound geoBound = null;
		if( pointList.size() != 0 ){
			//中心点
			geoBound = new GeoBound(pointList);
			geoPoint = geoBound.mGeoCenter;
		}
		else
		{
			// 只取第一个
			Iterator<String> keys = polygons.keySet().iterator();
			if (keys.hasNext())
			{
				String strGuid = keys.next();
				GWMultiPolygon polygon1 = polygons.get(strGuid);
				List<MapPos> centerPosList = new ArrayList<MapPos>();
				for (MapPos ps : polygon1.getPosList())
				{
					centerPosList.add(mApp.is_gcj02 ? GCJ02Util.gcj02ToGps84(ps) : ps);
				}
				//中心点
				geoBound = new GeoBound(centerPosList);
				geoPoint = geoBound.mGeoCenter;
			}
		}
		
		WKTReader reader = new WKTReader();
		// 将变化后的图形sql语句变为二进制
		shapes = new byte[0];
		try {
			// SRID replacement and WKB encoding. On a parse error shapes stays an empty array.
			wktShape = GeometryUtil.wktShapeReplaceSRID(wktShape);
			com.vividsolutions.jts.geom.Geometry geom = reader.read(wktShape);
			WKBWriter biWriter = new WKBWriter();
			shapes = biWriter.write(geom);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// 一次查询请求，id是唯一标识
		String id = UUID.randomUUID().toString();
		// All services share one request id, query number and request time. Each gets its own
		// UUID, typeMark 0 and mod Normal.
		String bh = "" + getNewCloudBh();
		String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
		for (CloudService cloudService : cloudServices) {
			cloudService.id = UUID.randomUUID().toString();
			cloudService.requestId = id;
			cloudService.bh = bh;
			if(PhoneUtil.isPad(mContext)){
				cloudService.picWidth = 530;
				cloudService.picHeight = 426;
			}
			 cloudService.type = cloudType;//默认多边形
			 cloudService.isCoorTrans = 0;
			 cloudService.wkt = wktShape;
			 cloudService.shape = shapes;
			 cloudService.mj = mu;// 面积
			 // Radius of the circle with the same area: 10000 square metres gives about 56.4.
			 cloudService.radius=(float) Math.sqrt(Float.parseFloat(String.valueOf(area)) / Math.PI);
			 cloudService.centerLat = geoPoint.getLatitudeE6() *1.0/1E6 ;
			 cloudService.centerLon = geoPoint.getLongitudeE6() *1.0/1E6 ;
			 cloudService.requestTime = requestTime;
			 cloudService.mod = CloudMod.Normal.getValue();
			 cloudService.typeMark = 0;
		}
		
		if (mProgressDialog == null)
		{
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		
		mProgressDialog.setTitle("请稍后...");
		if (ActivityUtil.isActivityFinishing(mContext))
		{
			return;
		}
		mProgressDialog.show();
		// 用于标识当前任务需要开始轮询查询请求状态
		mNeedQueryTime = 0;

		// On a worker thread each service is sent in order, except one whose nodeId matches the
		// fixed id below, which is only saved locally with state -1. After each success the region
		// fields are filled and the service takes the server id from returnId. The first failure
		// stops the loop and restores the controls.
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				//是否全部请求成功
				boolean allSucc = true;
				for (CloudService cloudService : cloudServices) {
					if(("dc155516-9f49-4857-878a-45746cb0b434").equalsIgnoreCase(cloudService.nodeId)){
						// 将信息保存到本地
						cloudService.state = -1;
						CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
						continue;
					}
					String request = CloudUtil.changeNotArrayDateToJson(cloudService);
					m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id,
							cloudService.nodeId, cloudService.requestId, cloudService.tag,
							cloudService.typeMark,cloudService.bh,
							request, cloudService.centerLon, cloudService.centerLat,
							CloudMod.valueOf(cloudService.mod), strCloudAreaCode, strLocationName,
							returnId, strErr);
					
					if(!m_bResult){

						ThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.dismiss();
								iv_stand_point.setEnabled(true);
								tipView.setEnabled(true);
								ToastUtil.showMsg(mContext, "新增云查询请求失败：" + strErr, 4000L);
							}
						});
						allSucc = false;
						break;
					}
					
					PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
					if(UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
						cloudService.regionName = countyInfo.name;
					}
					cloudService.regionCode = strCloudAreaCode.toString();
					cloudService.locationName = strLocationName.toString();
					
					// 查看云查询id是否已存在
					if(CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id,strErr))
					{
						CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id,strErr);
					}
					
					cloudService.id = returnId.toString();
				}
				
				// When every request succeeds, the other services are saved on the UI thread with
				// state 0. The fixed-id service was saved earlier and is skipped here.
				if (allSucc) {
					// 将信息保存到本地
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							for (CloudService cloudService : cloudServices) {

								if(("dc155516-9f49-4857-878a-45746cb0b434").equalsIgnoreCase(cloudService.nodeId)){
									continue;
								}
								 cloudService.state = 0;
								CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
							}
							mProgressDialog.dismiss();
							iv_stand_point.setEnabled(true);
							tipView.setEnabled(true);

							final SuccessDialog dialog = new SuccessDialog(mContext,"15");
							dialog.setCancelable(false);
							dialog.setCanceledOnTouchOutside(false);
							if (ActivityUtil.isActivityFinishing(mContext)) {
								return;
							}
							dialog.show();
							Observable.timer(3500, TimeUnit.MILLISECONDS)
									.observeOn(AndroidSchedulers.mainThread())
									.subscribe(new Consumer<Long>() {
										@Override
										public void accept(Long aLong) throws Exception {
											dialog.dismiss();
										}
									});
							Intent intent=  new Intent("basic.cloud.add");
							mContext.sendBroadcast(intent);

							backBtnClick();

						}

					});
				}
			}
		});
	}

    /**
     * Submission variant that sends every service in one addNewCloudQueryAll call, with a fixed
     * 530 by 426 picture size and one query number, instead of one request per service.
     */
    private void newAddCloudInfos2() {
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            iv_stand_point.setEnabled(true);
            tipView.setEnabled(true);
            return;
        }
        ArrayList<MapPos> points = new ArrayList<>();
        float area = 0f;
        // 当前是中心原点
        GeoPoint mGeoPoint = null;
        int type = 2;
        if (mType == 2) {
            if (m_pointList.size() == 0) {
                if (polygons == null || polygons.size() == 0) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    iv_stand_point.setEnabled(true);
                    tipView.setEnabled(true);
                    return;
                }
            } else {
                if (m_pointList.size() < 3) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    iv_stand_point.setEnabled(true);
                    tipView.setEnabled(true);
                    return;
                } else {
                    if (!WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
                        ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                        iv_stand_point.setEnabled(true);
                        tipView.setEnabled(true);
                        return;
                    } else {
                        points = m_pointList;
                    }
                }
            }
        } else if (mType == 1) {
            if (!mIsSendLocatePoint) {
                int[] locations = new int[2];
                pointView.getLocationOnScreen(locations);
                LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
            }
            if (!mIsSendLocatePoint) {
                mGeoPoint = PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos());
            } else {
                mGeoPoint = myLocationOverlay.getMyLocation();
            }
            if(mGeoPoint==null){
                ToastUtil.showMsg(mContext, "未获取到当前位置");
                iv_stand_point.setEnabled(true);
                tipView.setEnabled(true);
                return;
            }
            float dist = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(mGeoPoint, 200f);

            MapPos p;
            if (mIsSendLocatePoint) {
                p = PubDef.GeoPointToMapPosMec(mGeoPoint);
            } else {
                p = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            }

            // 40 points around a circle of 200 m
            for (double angle = 0.15707963267948966; angle <= 6.283185307179586; angle += 0.15707963267948966) {
                MapPos tempMapPos = new MapPos(p.getX() + dist * Math.sin(angle), p.getY() + dist * Math.cos(angle));
                tempMapPos = PubDef.MapPosMecToPos84(tempMapPos);
                points.add(tempMapPos);
            }
            type = 1;
        }
        com.vividsolutions.jts.geom.MultiPolygon mPolygon = null;
        String wktTemp = "";
        GeometryFactory f = new GeometryFactory();
        if (points.size() != 0) {
            // The conversion writes into a new list. Although points may be the same list as
            // m_pointList (set just above), m_pointList keeps its GCJ-02 coordinates after this
            // step.
            if (mApp.is_gcj02) {
                List<MapPos> gps84Points = new ArrayList<>();
                for (MapPos mpm : points) {
                    gps84Points.add(GCJ02Util.gcj02ToGps84(mpm));
                }
                points = new ArrayList<>(gps84Points);

            }

            // The area rules follow newAddCloudInfos1, and the multipolygon again puts the stored
            // polygons first and the ring last.
            com.vividsolutions.jts.geom.Polygon wkt = getWktPolygonByPos(points);
            float result = Spatialcalculate.toAreaMapPos(points);
            if (polygons == null || polygons.size() == 0) {
                area = (float) (result / 666.66);
                wktTemp = wkt.toString();
            } else {
                com.vividsolutions.jts.geom.Polygon[] polygonArrs = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                int i = 0;
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gw = polygons.get(key);
                    // The stored polygon's vertices are converted into a copy. Its own vertex
                    // list, which is what gets drawn and reused later, stays as it is.
                    if (mApp.is_gcj02) {
                        ArrayList<MapPos> gps84Points = new ArrayList<>();
                        for (MapPos mpm : gw.getPosList()) {
                            gps84Points.add(GCJ02Util.gcj02ToGps84(mpm));
                        }
                        polygonArrs[i] = getWktPolygonByPos(gps84Points);
                    } else {
                        polygonArrs[i] = getWktPolygonByPos(gw.getPosList());
                    }
                    i++;
                }
                polygonArrs[polygonArrs.length - 1] = wkt;
                mPolygon = f.createMultiPolygon(polygonArrs);
                double temp = MapUtil.getArea(mPolygon);
                area = (float) (temp / 666.66);
                wktTemp = mPolygon.toString();
            }
        } else {
            if (polygons.size() == 1) {
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gw = polygons.get(key);
                    List<MapPos> gwPosList = gw.getPosList();
                    if (mApp.is_gcj02) {
                        List<MapPos> gps84Points = new ArrayList<>();
                        for (MapPos mpm : gw.getPosList()) {
                            gps84Points.add(GCJ02Util.gcj02ToGps84(mpm));
                        }
                        gwPosList = gps84Points;
                    }
                    com.vividsolutions.jts.geom.Polygon wkt = getWktPolygonByPos(gwPosList);
                    Spatialcalculate.toAreaMapPos(points);
                    double total = MapUtil.getArea(wkt);
                    area = (float) (total / 666.66);
                    wktTemp = wkt.toString();
                }
            } else {
                int i = 0;
                com.vividsolutions.jts.geom.Polygon[] polygonArrs = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gw = polygons.get(key);
                    List<MapPos> gwPosList = gw.getPosList();
                    if (mApp.is_gcj02) {
                        List<MapPos> gps84Points = new ArrayList<>();
                        for (MapPos mpm : gw.getPosList()) {
                            gps84Points.add(GCJ02Util.gcj02ToGps84(mpm));
                        }
                        gwPosList = gps84Points;
                    }
                    com.vividsolutions.jts.geom.Polygon wkt = getWktPolygonByPos(gwPosList);
                    if (i == 0) {
                        Spatialcalculate.toAreaMapPos(points);
                    }
                    polygonArrs[i] = wkt;
                    i++;
                }
                mPolygon = f.createMultiPolygon(polygonArrs);
                double temp = MapUtil.getArea(mPolygon);
                area = (float) (temp / 666.66);
                wktTemp = mPolygon.toString();
            }
        }
        if (points.size() != 0) {
            GeoBound geoBound = new GeoBound(points);
            mGeoPoint = geoBound.mGeoCenter;
        } else {
            for (String key : polygons.keySet()) {
                GWMultiPolygon gw = polygons.get(key);
                List<MapPos> centerPosList = new ArrayList<>();
                for (MapPos mpm : gw.getPosList()) {
                    centerPosList.add(mApp.is_gcj02 ? GCJ02Util.gcj02ToGps84(mpm) : mpm);
                }
                GeoBound geoBound = new GeoBound(centerPosList);
                mGeoPoint = geoBound.mGeoCenter;
                break;
            }
        }

        WKTReader reader = new WKTReader();
        byte[] shpTemp = new byte[0];
        try {
            com.vividsolutions.jts.geom.Geometry polygon = reader.read(wktTemp);
            WKBWriter wkbWriter = new WKBWriter();
            shpTemp = wkbWriter.write(polygon);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // These final copies let the worker runnable capture the values.
        final String mBh = getNewCloudBh() + "";
        final byte[] shp = shpTemp;
        final float mj = area;
        final String wkt = wktTemp;
        final GeoPoint centerPoint = mGeoPoint;
        final int finalType = type;
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍候...");
        mProgressDialog.show();
        mNeedQueryTime = 0;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // One server call covers all services. The UI callback closes the progress dialog
                // and stops on failure.
                m_bResult = mApp.getSurveyLogic().addNewCloudQueryAll(cloudServices, finalType, shp, mj, wkt
                        , 530, 426, centerPoint.getLongitudeE6() * 1.0 / 1e6,
                        centerPoint.getLatitudeE6() * 1.0 / 1e6, CloudMod.Normal, mBh, 0, "", strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (!m_bResult) {
                            ToastUtil.showMsgInCenterLong(mContext, "新增云查询失败：" + strErr.toString());
                            iv_stand_point.setEnabled(true);
                            tipView.setEnabled(true);
                            return;
                        }
                        boolean isSuccess = true;
                        for (CloudService cloudService : cloudServices) {
                            cloudService.state = 0;
                            // The save call comes before && isSuccess, so every record is saved
                            // even after one save fails. isSuccess ends false if any save failed.
                            isSuccess = CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr) && isSuccess;
                        }

                        iv_stand_point.setEnabled(true);
                        tipView.setEnabled(true);
                        if (!isSuccess) {
                            ToastUtil.showMsgInCenterLong(mContext, "数据写入本地数据库失败");
                            return;
                        }
                        final SuccessDialog dialog = new SuccessDialog(mContext, String.valueOf(15));
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        // close the success dialog after 3.5 s
                        Observable.timer(3500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                dialog.dismiss();
                            }
                        });
                        mContext.sendBroadcast(new Intent("basic.cloud.add"));
                        backBtnClick();
                    }
                });
            }
        });
    }

    /**
     * Builds a stored polygon's edge lines and length labels, sets them as its lines and texts, and
     * adds them to m_vdsLine.
     */
    private void addEdges(GWMultiPolygon polygon) {
        // Two vertices give one edge. Three or more give one edge per vertex, the last one joining
        // back to the first through (i + 1) % size, so 4 vertices give 4 edges.
        List<Line> mlines = new ArrayList<>();
        List<Text> mtexts = new ArrayList<>();
        List<MapPos> mPosList = polygon.getPosList();
        if (mPosList.size() >= 2) {
            // Consecutive vertices are joined, and from three vertices on the last one back to the
            // first.
            for (int i = 0; i < mPosList.size() - (mPosList.size() >= 3 ? 0 : 1); i++) {
                Line ll = MapUtil.getLine(m_proj, mPosList.get(i), mPosList.get((i + 1) % mPosList.size()), lineStyle);
                Text tt = getText(mPosList.get(i), mPosList.get((i + 1) % mPosList.size()));
                if ((((MainActivity) mContext).getCurMapType() != 3)) {
                    ll.attachTerrain(false);
                } else {
                    ll.attachTerrain(true);
                }
                mlines.add(ll);
                mtexts.add(tt);
            }
        }
        // The old lists are replaced here but not removed from m_vdsLine, so callers clear the
        // source or remove those elements first.
        polygon.lines = mlines;
        polygon.texts = mtexts;

        for (Line ll : polygon.getLines()) {
            m_vdsLine.add(ll);
        }
        for (Text tt : polygon.getTexts()) {
            m_vdsLine.add(tt);
        }
    }

    /**
     * Rebuilds a stored polygon's fill, area label, edges and vertex points, and adds them to the
     * sources along with its delete marker. It only adds elements, so the caller must already have
     * cleared the sources or removed the old ones.
     */
    private void refreashGWMultiPolgyon(GWMultiPolygon polygon) {
        if (polygon == null) {
            return;
        }
        polygon.polygon = MapUtil.getPolygon(m_proj, polygon.getPosList(), polygonStyle);
        polygon.areaTx = getTextOverlay(polygon.getPosList());
        m_vdsPolygon.add(polygon.getPolygon());
        m_vdsPolygon.add(polygon.getAreaTx());
        m_vdsPolygon.add(polygon.getDelelteMarker());
        addEdges(polygon);
        List<MapPos> mPosList = polygon.getPosList();
        List<Point> mPoints = new ArrayList<>();
        for (int i = 0; i < mPosList.size(); i++) {
            MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, mPosList.get(i));
            // Only the selected polygon draws the vertex at selectIndex in selectPointStyle.
            // Otherwise the last vertex gets lastPointStyle and the rest pointStyle. With 4
            // vertices and index 1 selected, the styles are normal, selected, normal, last.
            if (POINTIN == POINT_IN_POLYGONS && polygons.get(polygonKey) == polygon) {
                Point polygonPoint = null;
                if (selectIndex == i) {
                    polygonPoint = new Point(mapPos, selectPointStyle);
                } else {
                    if (i == (mPosList.size() - 1)) {
                        polygonPoint = new Point(mapPos, lastPointStyle);
                    } else {
                        polygonPoint = new Point(mapPos, pointStyle);
                    }
                }
                mPoints.add(polygonPoint);
            } else {
                Point polygonPoint = null;
                if (i == (mPosList.size() - 1)) {
                    polygonPoint = new Point(mapPos, lastPointStyle);
                } else {
                    polygonPoint = new Point(mapPos, pointStyle);
                }
                mPoints.add(polygonPoint);
            }
        }
        polygon.points = mPoints;
        for (Point pp : polygon.getPoints()) {
            m_vdsPoint.add(pp);
        }
    }

    /**
     * A null map means nothing has been stored yet.
     */
    private void refreashGWMultiPolygons(Map<String, GWMultiPolygon> mpolygons) {
        if (mpolygons == null) {
            return;
        }
        for (String key : mpolygons.keySet()) {
            refreashGWMultiPolgyon(mpolygons.get(key));
        }
    }

    private void refreshAdvCheck(boolean isSelect) {
        iv_advCheck.setImageResource(isSelect ? R.drawable.icon_check_round_tick_blue2 : R.drawable.icon_check_round_tick_gray2);
    }

    /**
     * Rebuilds the ring being drawn and all stored polygons from scratch. If the ring fails
     * checkPolygonLegal, only the stored polygons are drawn. Edges here join consecutive vertices
     * only.
     */
    private void refreshAllPolygons() {
        m_points.clear();
        m_points.clear();
        m_vdsLine.clear();
        m_vdsPoint.clear();
        m_vdsPolygon.clear();
        if (WyjzUtil.checkPolygonLegal(m_pointList)) {
            for (int i = 0; i < m_pointList.size(); i++) {
                MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, m_pointList.get(i));
                Point polygonPoint = null;
                if (i == (m_pointList.size() - 1)) {
                    polygonPoint = new Point(mapPos, lastPointStyle);
                } else {
                    polygonPoint = new Point(mapPos, pointStyle);
                }
                m_vdsPoint.add(polygonPoint);
                m_points.add(polygonPoint);
            }
            if (m_pointList.size() >= 2) {
                m_lines.clear();
                m_texts_distance.clear();
                m_vdsLine.clear();
                for (int i = 0; i < (m_pointList.size() - 1); i++) {
                    com.garralin.mobile.vectorelements.Line ll = MapUtil.getLine(m_proj, m_pointList.get(i), m_pointList.get(i + 1), lineStyle);
                    if ((((MainActivity) mContext).getCurMapType() != 3)) {
                        ll.attachTerrain(false);
                    } else {
                        ll.attachTerrain(true);
                    }
                    m_lines.add(ll);
                    Text distanceTxt = getText(m_pointList.get(i), m_pointList.get(i + 1));
                    m_texts_distance.add(distanceTxt);
                    m_vdsLine.add(ll);
                    m_vdsLine.add(distanceTxt);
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
     * 取消操作
     */
    private void revoke() {
        // Removes the newest vertex and its point, and gives the vertex that is now last its
        // style. It then drops up to two edges and labels from the end, the closing edge and the
        // newest edge, and adds a new closing edge when three or more vertices remain. Example: A
        // to D with AB, BC, CD, AD becomes AB, BC, AC; with only A and B, AB is removed.
        if (m_pointList != null && m_pointList.size() > 0) {
            m_pointList.remove(m_pointList.size() - 1);
        }

        if (m_points != null && m_points.size() > 0) {
            m_vdsPoint.remove(m_points.get(m_points.size() - 1));
            m_points.remove(m_points.size() - 1);

            changeNormalPointToLast();
        }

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
            MapPos p0 = m_pointList.get(0);
            MapPos p1 = m_pointList.get(m_pointList.size() - 1);
            VectorElement line = MapUtil.getLine(m_proj, p0, p1, lineStyle);
            Text m_text_distance = getText(p0, p1);
            if (((MainActivity) mContext).getCurMapType() == 3) {
                line.attachTerrain(true);
            } else {
                line.attachTerrain(false);
            }
            ((ArrayList) m_lines).add(line);
            m_texts_distance.add(m_text_distance);
        }
        // All sources are refilled as in clickMap: stored polygons first, then this ring.
        m_vdsPolygon.clear();
        m_vdsLine.clear();
        m_vdsPoint.clear();
        //之前界面上闭合的区域也要加回来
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

        } else {
            // Below three vertices the guide's query button is hidden again.
            if (mIsGuideView) ivGuideViewStep3Query.setVisibility(View.GONE);
        }

    }

    //保存单个图斑
    private void savePolygon() {
        // Positions are copied without Z, so later edits to m_pointList cannot reach the stored
        // ring. The element lists below are shallow copies that hold the same objects.
        List<MapPos> m_pointList1 = new ArrayList<>();
        for (MapPos mapPos : m_pointList) {
            MapPos mp1 = new MapPos(mapPos.getX(), mapPos.getY());
            m_pointList1.add(mp1);
        }
        Polygon polygon = MapUtil.getPolygon(m_proj, m_pointList1, polygonStyle);
        if (polygons == null) {
            polygons = new Hashtable<>();
        }
        List<Line> lines1 = new ArrayList<>();
        for (Line line : m_lines) {
            lines1.add(line);
        }

        List<Text> m_texts_distance1 = new ArrayList<>();
        for (Text text : m_texts_distance) {
            m_texts_distance1.add(text);
        }
        List<Point> m_points1 = new ArrayList<>();
        for (Point point : m_points) {
            m_points1.add(point);
        }

        Text answer = getTextOverlay(m_pointList1);
        String pk = UUID.randomUUID().toString();
        // The marker is built from m_pointList, so it has to come before that list is cleared. The
        // key also becomes the marker's "ID" metadata for PolygonClickListener.
        Marker deleteIv = addPolygonDeleteIv();
        deleteIv.setMetaDataElement("ID", new Variant(pk));

        // refreashGWMultiPolygons then rebuilds the elements of every stored polygon, so the fill,
        // label, edges and points passed to the constructor are replaced straight away.
        polygons.put(pk, new GWMultiPolygon(pk, polygon, lines1, m_texts_distance1, m_points1, answer, m_pointList1, deleteIv));
        m_vdsPolygon.clear();
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts_distance.clear();
        refreashGWMultiPolygons(polygons);
    }

    //显示分析类型选择的popupWindow
    private void showAnalysePopuoWindow(View v) {
        // Analysis services come from the analyse node list. Role "10007" sends only the first
        // service tagged 乡村用地选址分析. A single service is sent without asking, and otherwise a
        // full-screen list lets the user choose.
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getAnalyseNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            //提示用户没有可用的云分析项
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_analyse_item_tips));
            return;
        }

        if ("10007".equals(mApp.getRoleId())) {
            List<CloudService> scloudServices = new ArrayList<>();
            for (int b = 0; b < cloudServices.size(); b++) {
                if ("乡村用地选址分析".equals(cloudServices.get(b).tag)) {
                    scloudServices.add(cloudServices.get(b));
                    break;
                }
            }
            if (CollectionUtil.isEmpty(scloudServices)) {
                //提示用户没有可用的云查询项
                ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
                return;
            }
            newAddCloudAnalyse(scloudServices);
            return;
        }

        if (cloudServices.size() == 1) {
            newAddCloudAnalyse(cloudServices);
            return;
        }
        View layout = LayoutInflater.from(mContext).inflate(R.layout.choose_analyse_type_dialog_layout, null);
        RecyclerView recycler_analyse_type = (RecyclerView) layout.findViewById(R.id.recycler_analyse_type);
        recycler_analyse_type.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        View dialog_back = layout.findViewById(R.id.dialog_back);
        ImageView iv_choose_analyse_type_all = (ImageView) layout.findViewById(R.id.iv_choose_analyse_type_all);
        TextView tv_analyse_type_send = (TextView) layout.findViewById(R.id.tv_analyse_type_send);


        CommonAdapter commonAdapter = new CommonAdapter<CloudService>(mContext, CloudService.class, R.layout.item_cloud_analyse_list_layout) {
            @Override
            protected void convert(CommonViewHolder holder, CloudService item, int position) {
                View list_item_layout = holder.getView(R.id.list_item_layout);
                ImageView iv_select = (ImageView) holder.getView(R.id.iv_select);
                if (item.isSelected) {
                    iv_select.setImageResource(R.drawable.icon_select_yes);
                } else {
                    iv_select.setImageResource(R.drawable.icon_select_no);
                }
                TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                tv_name.setText(item.tag + "");
                list_item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row toggles its isSelected flag. The select-all icon then
                        // shows yes only if every service is selected.
                        item.isSelected = !item.isSelected;
                        notifyDataSetChanged();
                        iv_choose_analyse_type_all.setImageResource(R.drawable.icon_select_yes);
                        for (CloudService ct : cloudServices) {
                            if (!ct.isSelected) {
                                iv_choose_analyse_type_all.setImageResource(R.drawable.icon_select_no);
                            }
                        }
                    }
                });
            }
        };
        commonAdapter.setItems(cloudServices);
        recycler_analyse_type.setAdapter(commonAdapter);


        // Select-all only sets the flags and never clears them.
        iv_choose_analyse_type_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CloudService ct : cloudServices) {
                    ct.isSelected = true;
                }
                iv_choose_analyse_type_all.setImageResource(R.drawable.icon_select_yes);
                commonAdapter.notifyDataSetChanged();
            }
        });

        // At least one chosen service is required, and the popup closes after the submission
        // starts.
        tv_analyse_type_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<CloudService> temp = new ArrayList<>();
                for (CloudService c_t : cloudServices) {
                    if (c_t.isSelected) {
                        temp.add(c_t);
                    }
                }
                if (temp.size() > 0) {
                    newAddCloudAnalyse(temp);
                    popupWindowChoose.dismiss();
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "至少选择一个云分析项");
                }
            }
        });


        dialog_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindowChoose.dismiss();
            }
        });
        popupWindowChoose = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindowChoose.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        popupWindowChoose.setFocusable(true);
        popupWindowChoose.setOutsideTouchable(true);
        popupWindowChoose.showAtLocation(v, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * Layer-switch popup shown 136 dp to the left of the button. A background drawable is set
     * together with setOutsideTouchable, because on older Android versions a PopupWindow without a
     * background does not close on outside touches.
     */
    private void showPopLayer(View v) {
        View layout = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        PopupWindow layerSwitch = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(layerSwitch, layout);
        layerSwitch.setTouchable(true);
        layerSwitch.setBackgroundDrawable(new BitmapDrawable());
        layerSwitch.setOutsideTouchable(true);
        layerSwitch.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                //true:不能移除，外部无法释放。
                //false:可以移除，
            }
        });
        layerSwitch.setAnimationStyle(R.style.AnimationAlpha);

        layerSwitch.showAsDropDown(v, DensityUtil.dip2px(mContext, -136), 0);


    }

    /**
     * 显示输入坐标串布局
     *
     * @param v 根布局
     */
    private void showPopViewGroup(View v) {
        // The popup and its listeners are built once and reused. Confirm parses the text with the
        // same rules as formatCoor but without GCJ-02 conversion, replays the points through
        // clickMap and fits the map to them.
        if (popupWindowGroup == null) {
            popViewGroup = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coordinate_group, null);
            backGroup = popViewGroup.findViewById(R.id.back_group);
            confirmGroup = popViewGroup.findViewById(R.id.title_right_group);
            addshpOrTxt_group = popViewGroup.findViewById(R.id.tv_addshpOrTxt_group);
            et_group = (EditText) popViewGroup.findViewById(R.id.et_group);
            //后退按钮点击事件
            backGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindowGroup.dismiss();
                }
            });
            confirmGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (et_group.getText() == null || et_group.getText().toString().trim().equals("")) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入坐标串");
                        return;
                    }
                    List<Double> prelist = new ArrayList<>();
                    String inputStr = et_group.getText().toString().trim();
                    Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
                    Matcher matcher = pattern.matcher(inputStr);
                    while (matcher.find()) {
                        String number = matcher.group(0);
                        prelist.add(Double.parseDouble(number));
                    }
                    if (prelist.size() == 0 || prelist.size() % 2 == 1)//数值个数等于0或奇数
                    {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                        return;
                    }

                    if (prelist.size() > 3)
                        if (prelist.get(0).equals(prelist.get(prelist.size() - 2)) && prelist.get(1).equals(prelist.get(prelist.size() - 1))) {//第一个点和最后一个点相同
                            prelist.remove(prelist.size() - 1);
                            prelist.remove(prelist.size() - 1);
                        }

                    List<MapPos> mapPoses = new ArrayList<>();
                    for (int i = 0; i < prelist.size(); i++) {
                        // Numbers are read as x, y pairs, and the i++ at the end of the body skips
                        // over the y, so 6 numbers give 3 points.
                        if ((prelist.get(i) < 70 || prelist.get(i) > 140) || (prelist.get(i + 1) < 0 || prelist.get(i + 1) > 60)) {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                            return;
                        } else {
                            mapPoses.add(new MapPos(prelist.get(i), prelist.get(i + 1)));
                        }
                        i++;
                    }
                    if (!WyjzUtil.checkPolygonLegal(mapPoses)) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                        return;
                    }
                    for (int i = 0; i < mapPoses.size(); i++) {
                        clickMap(mapPoses.get(i));
                    }
                    zoomToBound(m_pointList);
                    popupWindowGroup.dismiss();
                }
            });


            addshpOrTxt_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                }
            });


            popupWindowGroup = new PopupWindow(popViewGroup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    et_group.getText().clear();
                    ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                    // The keyboard is hidden at once and again 333 ms later on a Timer thread. The
                    // timer cancels itself after its single run.
                    Timer timer = new Timer();// 实例化Timer类
                    timer.schedule(new TimerTask() {
                        public void run() {
                            ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                            timer.cancel();
                        }
                    }, 333);
                }
            });
            popupWindowGroup.setFocusable(true);
            popupWindowGroup.setOutsideTouchable(true);
            popupWindowGroup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        popupWindowGroup.showAtLocation(v, Gravity.TOP | Gravity.START, 0, 0);

        // The keyboard is requested for the text field 333 ms after the popup shows, from a Timer
        // thread.
        Timer timer = new Timer();// 实例化Timer类
        timer.schedule(new TimerTask() {
            public void run() {
                ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(et_group, 0);
                timer.cancel();
            }
        }, 333);

    }

    /**
     * Degree, minute and second input for one position. Confirm centres the map there without
     * adding a vertex, and the popup is built only once.
     */
    private void showPopViewPoint(View anchor) {
        if (popupWindowPoint == null) {
            popViewPoint = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coodinate_point, null);
            back = popViewPoint.findViewById(R.id.back);
            confirm = popViewPoint.findViewById(R.id.title_right);
            lonDu = (EditText) popViewPoint.findViewById(R.id.et_lon1);//度
            lonFen = (EditText) popViewPoint.findViewById(R.id.et_lon2);//分
            lonMiao = (EditText) popViewPoint.findViewById(R.id.et_lon3);//秒

            latDu = (EditText) popViewPoint.findViewById(R.id.et_lat1);//度
            latFen = (EditText) popViewPoint.findViewById(R.id.et_lat2);//分
            latMiao = (EditText) popViewPoint.findViewById(R.id.et_lat3);//秒

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowPoint.dismiss();
                }
            });

            // Each watcher parses its field as an int. Above the field's maximum (180 here, 90 for
            // latitude degrees, 60 for minutes and seconds) the last digit is cut off, and text
            // that is not a number is caught. A value with enough digits moves focus on: here
            // above 99, meaning three digits, and elsewhere above 9.
            lonDu.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int increase = Integer.valueOf(s.toString());
                        lonDu.setSelection(s.toString().length());
                        if (increase > 180) {
                            // Cutting the last character turns "181" into "18". setText runs
                            // this listener again with the shorter text, and if that text is empty
                            // the parse throws and is swallowed.
                            lonDu.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最大值！");
                        } else if (increase < 0) {
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最小值！");
                        }
                        if (increase>99){
                            showSoftInputFromWindow(lonFen);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            lonFen.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int increase = Integer.valueOf(s.toString());
                        lonFen.setSelection(s.toString().length());
                        if (increase > 60) {
                            lonFen.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最大值！");
                        } else if (increase < 0) {
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最小值！");
                        }
                        if (increase>9){
                            showSoftInputFromWindow(lonMiao);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            lonMiao.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int increase = Integer.valueOf(s.toString());
                        lonMiao.setSelection(s.toString().length());
                        if (increase > 60) {
                            lonMiao.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最大值！");
                        } else if (increase < 0) {
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最小值！");
                        }
                        if (increase>9){
                            showSoftInputFromWindow(latDu);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            latDu.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int increase = Integer.valueOf(s.toString());
                        latDu.setSelection(s.toString().length());
                        if (increase > 90) {
                            latDu.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最大值！");
                            return;
                        }
                        if (increase < 0) {
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最小值！");
                        }
                        if (increase>9){
                            showSoftInputFromWindow(latFen);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            latFen.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int increase = Integer.valueOf(s.toString());
                        latFen.setSelection(s.toString().length());
                        if (increase > 60) {
                            latFen.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最大值！");
                        } else if (increase < 0) {
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最小值！");
                        }
                        if (increase>9){
                            showSoftInputFromWindow(latMiao);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            latMiao.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int increase = Integer.valueOf(s.toString());
                        latMiao.setSelection(s.toString().length());
                        if (increase > 60) {
                            latMiao.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最大值！");
                        } else if (increase < 0) {
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最小值！");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        double latDuD = 0.0;
                        double latFenD = 0.0;
                        double latMiaoD = 0.0;
                        double lonDuD = 0.0;
                        double lonFenD = 0.0;
                        double lonMiaoD = 0.0;
                        double latPos = 0.0;
                        double lonPos = 0.0;
                        // Each coordinate is degrees + minutes/60 + seconds/3600, with an empty
                        // field counting as zero: 39, 54, 30 gives 39 + 0.9 + 0.00833 = 39.90833.
                        // If degrees and minutes are empty or zero and seconds is empty, the user
                        // is asked for the value.
                        if (latDu.getText() == null || latDu.getText().toString().equals("") || Double.valueOf(latDu.getText().toString()) == 0) {
                            if (latFen.getText() == null || latFen.getText().toString().equals("") || Double.valueOf(latFen.getText().toString()) == 0) {
                                if(latMiao.getText() == null || latMiao.getText().toString().equals("")){
                                    ToastUtil.showMsgInCenterShort(mContext,"请输入纬度");
                                    return;
                                }else {
                                    latMiaoD = Double.valueOf(latMiao.getText().toString())/ 3600;
                                }
                            } else {
                                latFenD = Double.valueOf(latFen.getText().toString()) / 60;
                                if(latMiao.getText() == null || latMiao.getText().toString().equals("")){

                                }else {
                                    latMiaoD = Double.valueOf(latMiao.getText().toString())/ 3600;
                                }
                            }
                        }else {
                            latDuD = Double.valueOf(latDu.getText().toString());
                            if (latFen.getText() == null || latFen.getText().toString().equals("") || Double.valueOf(latFen.getText().toString()) == 0) {
                                if(latMiao.getText() == null || latMiao.getText().toString().equals("")){

                                }else {
                                    latMiaoD = Double.valueOf(latMiao.getText().toString())/ 3600;
                                }
                            } else {
                                latFenD = Double.valueOf(latFen.getText().toString()) / 60;
                                if(latMiao.getText() == null || latMiao.getText().toString().equals("")){

                                }else {
                                    latMiaoD = Double.valueOf(latMiao.getText().toString())/ 3600;
                                }
                            }
                        }
                        latPos = latDuD+latFenD+latMiaoD;

                        if (lonDu.getText() == null || lonDu.getText().toString().equals("") || Double.valueOf(lonDu.getText().toString()) == 0) {
                            if (lonFen.getText() == null || lonFen.getText().toString().equals("") || Double.valueOf(lonFen.getText().toString()) == 0) {
                                if(lonMiao.getText() == null || lonMiao.getText().toString().equals("")){
                                    ToastUtil.showMsgInCenterShort(mContext,"请输入经度！");
                                    return;
                                }else {
                                    lonMiaoD = Double.valueOf(lonMiao.getText().toString())/ 3600;
                                }
                            } else {
                                lonFenD = Double.valueOf(lonFen.getText().toString()) / 60;
                                if(lonMiao.getText() == null || lonMiao.getText().toString().equals("")){

                                }else {
                                    lonMiaoD = Double.valueOf(lonMiao.getText().toString())/ 3600;
                                }
                            }
                        }else {
                            lonDuD = Double.valueOf(lonDu.getText().toString());
                            if (lonFen.getText() == null || lonFen.getText().toString().equals("") || Double.valueOf(lonFen.getText().toString()) == 0) {
                                if(lonMiao.getText() == null || lonMiao.getText().toString().equals("")){

                                }else {
                                    lonMiaoD = Double.valueOf(lonMiao.getText().toString())/ 3600;
                                }
                            } else {
                                lonFenD = Double.valueOf(lonFen.getText().toString()) / 60;
                                if(lonMiao.getText() == null || lonMiao.getText().toString().equals("")){

                                }else {
                                    lonMiaoD = Double.valueOf(lonMiao.getText().toString())/ 3600;
                                }
                            }
                        }
                        lonPos = lonDuD+lonFenD+lonMiaoD;
                        MapPos mapPosTmp = new MapPos(lonPos, latPos);
                        popupWindowPoint.dismiss();
                        // The map centres on the entered position over 0.1 s. The position is not
                        // converted to GCJ-02.
                        mMapView.setFocusPos(PubDef.getPosOnMapFrom84(m_proj, mapPosTmp), 0.1f);
                    }catch (Exception e){
                        e.printStackTrace();
                        ToastUtil.showMsgInCenterShort(mContext,e.getMessage());
                    }
                }
            });

            popupWindowPoint = new PopupWindow(popViewPoint, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
            popupWindowPoint.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    lonDu.getText().clear();
                    lonFen.getText().clear();
                    lonMiao.getText().clear();
                    latDu.getText().clear();
                    latFen.getText().clear();
                    latMiao.getText().clear();

                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    //取消软键盘
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                    Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            //取消软键盘
                            imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                            timer.cancel();
                        }
                    };
                    timer.schedule(task, 333);
                }
            });


            popupWindowPoint.setFocusable(true);
            popupWindowPoint.setOutsideTouchable(true);
            popupWindowPoint.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        popupWindowPoint.showAtLocation(anchor,
                Gravity.START | Gravity.TOP,
                0, 0);

        // Focus goes to the longitude degrees field 333 ms after the popup shows, from a Timer
        // thread.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(lonDu, 0);
                timer.cancel();
            }
        };
        timer.schedule(task, 333);
    }

    /**
     * Moves focus and the keyboard to the given field. The watchers call it once the previous
     * field holds enough digits.
     */
    private void showSoftInputFromWindow(EditText toFocusFrom) {
        toFocusFrom.setFocusable(true);
        toFocusFrom.setFocusableInTouchMode(true);
        toFocusFrom.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(toFocusFrom,0);
    }

    /**
     * The tip popup is built once and shared with showVideoTipsPopViewByGuideView, so whichever
     * method runs first decides its layout. Role "10007" gets a different video file and its
     * titles are hidden. Later calls restart the video from the beginning.
     */
    private void showVideoTipsPopView(View anchor) {
        if (popupWindowTips == null) {
            popViewTips = LayoutInflater.from(mContext).inflate(R.layout.layout_video_tip, null);
            videoView = (NiceVideoPlayer) popViewTips.findViewById(R.id.nice_video_player);
            TextView tv_close = (TextView) popViewTips.findViewById(R.id.tv_close);
            TextView tv_restart = (TextView) popViewTips.findViewById(R.id.tv_restart);
            //该角色不显示提示标题
            if("10007".equals(mApp.getRoleId())){
                TextView video_player_tip_title1 = (TextView) popViewTips.findViewById(R.id.video_player_tip_title1);
                TextView video_player_tip_title2 = (TextView) popViewTips.findViewById(R.id.video_player_tip_title2);
                video_player_tip_title1.setVisibility(View.GONE);
                video_player_tip_title2.setVisibility(View.GONE);
            }
            TxVideoPlayerController controller = new TxVideoPlayerController(mContext);
            controller.setTitle("");
            String path = "";
            if("10007".equals(mApp.getRoleId())){
                path = "/cloud_tip_new.mp4";
            }else{
                path = "/multipolygon_tip2.mp4";
            }
            // Glide loads the video file at the same path as a bitmap for the controller's cover
            // image. It shows default_pic until that is ready and caches the decoded resource on
            // disk.
            Glide.with(mContext).asBitmap().load(PubDef.APP_PATH+path) //url
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.default_pic)//图片加载出来前，显示的图片
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)//磁盘缓存策略
                            .centerInside()//缩放图片使其完整显示在imageView内

                    )
                    .into(controller.imageView());//初始显示的图片
            videoView.setController(controller);


            videoView.setUp(mApp,PubDef.APP_PATH + path,null);
            // Close stores is_video_tip as false. Any other dismissal stores false only if the
            // video played to the end.
            tv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPrefrencesUtil.saveData(mContext,"user","is_video_tip",false);
                    popupWindowTips.dismiss();
                }
            });
            tv_restart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoView.seekTo(0L);
                    videoView.restart();
                }
            });
            popupWindowTips = new PopupWindow(popViewTips, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
            popupWindowTips.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if(videoView.isCompleted()){
                        SharedPrefrencesUtil.saveData(mContext,"user","is_video_tip",false);
                    }
                }
            });
            popupWindowTips.setFocusable(true);
            popupWindowTips.setOutsideTouchable(true);
            popupWindowTips.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindowTips.showAtLocation(anchor,
                    Gravity.START | Gravity.TOP,
                    0, 0);
            videoView.start();
        }else{
            popupWindowTips.showAtLocation(anchor,
                    Gravity.START | Gravity.TOP,
                    0, 0);
            videoView.seekTo(0L);
            videoView.restart();
        }
    }

    private void showVideoTipsPopViewByGuideView(View view) {
        // Guide version with its own layout. Its extra iv_get button also stores is_video_tip as
        // false and closes the popup.
        if (popupWindowTips == null) {
            popViewTips = LayoutInflater.from(mContext).inflate(R.layout
                            .layout_video_tip_guide_view,
                    null);
            videoView = popViewTips.findViewById(R.id.nice_video_player);
            TextView tv_close = popViewTips.findViewById(R.id.tv_close);
            TextView tv_restart = popViewTips.findViewById(R.id.tv_restart);
            ImageView iv_get = popViewTips.findViewById(R.id.iv_guide_view_step2_get);
            if ("10007".equals(mApp.getRoleId())) {
                TextView tv_tip1 = popViewTips.findViewById(R.id.video_player_tip_title1);
                TextView tv_tip2 = popViewTips.findViewById(R.id.video_player_tip_title2);
                tv_tip1.setVisibility(View.GONE);
                tv_tip2.setVisibility(View.GONE);
            }

            TxVideoPlayerController controller = new TxVideoPlayerController(mContext);
            controller.setTitle("");
            String path = "";
            if ("10007".equals(mApp.getRoleId())) {
                path = "/cloud_tip_new.mp4";
            } else
                path = "/multipolygon_tip2.mp4";
            Glide.with(mContext)
                    .asBitmap()
                    .load(PubDef.APP_PATH + path)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.default_pic)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .centerInside())
                    .into(controller.imageView());
            videoView.setController(controller);
            videoView.setUp(mApp, PubDef.APP_PATH + path, null);
            iv_get.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPrefrencesUtil.saveData(mContext, "user", "is_video_tip", false);
                    popupWindowTips.dismiss();
                }
            });
            tv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPrefrencesUtil.saveData(mContext, "user", "is_video_tip", false);
                    popupWindowTips.dismiss();
                }
            });

            tv_restart.setOnClickListener(new View.OnClickListener() {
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
                    if (videoView.isCompleted()) {
                        SharedPrefrencesUtil.saveData(mContext, "user", "is_video_tip", false);
                    }
                }
            });
            popupWindowTips.setFocusable(true);
            popupWindowTips.setOutsideTouchable(true);
            popupWindowTips.setSoftInputMode(WindowManager.LayoutParams
                    .SOFT_INPUT_ADJUST_RESIZE);
            popupWindowTips.showAtLocation(view, Gravity.START | Gravity
                    .TOP, 0, 0);
            videoView.start();
        } else {
            popupWindowTips.showAtLocation(view, Gravity.START | Gravity
                            .TOP,
                    0, 0);
            videoView.seekTo(0);
            videoView.restart();
        }
    }

    private void zoomToBound(ArrayList<GeoPoint> tmpGeoList) {
        // Fits the map to the points within the screen area that runs from the status bar height
        // down to 90 dp above the bottom edge, over 0.5 s.
        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, tmpGeoList);

        ScreenPos leftBottom = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos rightTop =new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext,90));
        ScreenBounds screenBounds = new ScreenBounds(leftBottom, rightTop);
        mMapView.moveToFitBounds(mapBounds, screenBounds, false , 0.5f);
    }

    private void zoomToBound(List<MapPos> posList) {
        // Converts the geographic positions to GeoPoints for the overload above.
        ArrayList<GeoPoint> tmpGeoList = new ArrayList<>();
        for (int i = 0; i < posList.size(); i++) {
            GeoPoint geo = PubDef.MapPos84ToGeoPoint(posList.get(i));
            tmpGeoList.add(geo);
        }
        zoomToBound(tmpGeoList);
    }

    @Override
    protected void addLayout() {
        // The layout is inflated only when it is missing and added to the container only when it
        // is not already there. Otherwise it is just made visible.
        if (!ViewUtil.checkViewAdded(mUiContainer, mNewCloudLayout)) {

            // 初始化界面
            if (null == mNewCloudLayout) {
                initUI();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mNewCloudLayout, layoutParams);
        } else {
            mNewCloudLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // The guide flags are read before destroyLayout resets them, so the guide button can still
        // be hidden afterwards.
        boolean isGuideView = mIsGuideView;
        boolean successQuery = isSuccessQueryByGuideView;
        destroyLayout();
        ((MainActivity) (mContext)).showMap();
        // Coming from the list (2), the map is hidden again. Coming from the map (1), the map
        // state and tools are restored, with precise location hidden for role "10007".
        if (mFromTag == 2) {
            ((MainActivity) mContext).hideMap();
        } else if (mFromTag == 1) {
            ((MainActivity) mContext).getMapMgr().setStateShow(6);
            ((MainActivity) mContext).showMapHelpDoc(View.VISIBLE);
            ((MainActivity) mContext).setMeasureVisible(View.VISIBLE);
            if ("10007".equals(mApp.getRoleId())) {
                ((MainActivity) mContext).setMapPreciseLocation(View.GONE);
            } else
                ((MainActivity) mContext).setMapPreciseLocation(View.VISIBLE);
        }
        super.backBtnClick();
        if (successQuery) {
            if (ivGuideViewStep3Query != null && isGuideView) {
                ivGuideViewStep3Query.setVisibility(View.GONE);
                ((MainActivity) mContext).hideMapShowCloud();
            }
        }
    }

    @Override
    public void destroyLayout() {
        // Removes the layout and the layers and drops all drawing state, so the next addLayout
        // inflates a new layout through initUI. The satellite listener stays registered and does
        // nothing while mNewCloudLayout is null.
        if (null != mNewCloudLayout) {
            mUiContainer.removeView(mNewCloudLayout);
            mNewCloudLayout = null;
        }
        if (null != mNewPolygonOverlay) {
            mNewPolygonOverlay.setClickable(false);
            mNewPolygonOverlay = null;
        }
        m_pointList = null;
        m_points = null;
        m_lines = null;
        m_texts_distance = null;
        m_polygon = null;
        m_text = null;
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
        if (null != polygons) {
            polygons.clear();
        }
        mIsGuideView = false;
        isSuccessQueryByGuideView = false;
        mIsSendLocatePoint = false;
        POINTIN = DEFAULT;
        mNeedAdv = true;
        map_iv_auto_add_point.setSelected(false);
    }

    @Override
    public void hiddenLayout() {
        // Hides the screen without dropping data. The layers come off the map but their sources
        // stay, and the camera is saved for showLayoutFromStack.
        if (null != mNewCloudLayout) {
            mNewCloudLayout.setVisibility(View.GONE);
        }
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        removeLayers();
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        return null != mNewCloudLayout && mNewCloudLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Must run after addLayout, because it uses views that initUI finds. Point mode shows the
     * centre marker and moves the map to the device fix, warning when the fix is older than 60 s.
     * With no fix it uses the account's centre when both of its coordinates are positive, and
     * otherwise returns without moving. Polygon mode shows the tools, resets the selection and
     * rebuilds the styles and layers.
     */
    public void setData(int type, int index) {
        mType = type;
        mFromTag = index;
        isGoneTipView = false;
        isGoneTipView2 = false;
        isGoneTipView3 = false;
        if (type == 1) {
            operateView.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.GONE);
            pointView.setVisibility(View.VISIBLE);
            if (myLocationOverlay == null)
                myLocationOverlay = mApp.getMyLocationOverlay();
            GeoPoint myLocation = myLocationOverlay.getMyLocation();
            if (myLocation != null && myLocation.getLatitudeE6() != 0 && myLocation.getLongitudeE6
                    () != 0) {
                long time = System.currentTimeMillis() - myLocationOverlay.getLastLocationTime();
                if (time > 60 * 1000) {
                    ToastUtil.showMsg(mContext,"未获取到最新位置，请在开阔处重新定位！");
                }
            } else {
                if (null == mApp.getMyAccount() || !(mApp.getMyAccount().dCenterLon > 0 && mApp
                        .getMyAccount().dCenterLat > 0)) {
                    return;
                }
                // The account centre is converted from degrees to micro-degrees, so 39.9 becomes
                // 39900000.
                myLocation = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1E6),
                        (int) (mApp.getMyAccount().dCenterLon * 1E6));
            }
            ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, myLocation), 0.5f);

        } else {
            operateView.setVisibility(View.VISIBLE);
            iv_adjust.setVisibility(View.VISIBLE);
            pointView.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.VISIBLE);
            iv_adjust.setSelected(false);
            selectIndex = -1;
            selectPoint = null;
            selectMapPos = null;
            initGeometryStyle();
            initLayer();
        }
    }

    /**
     * Opens polygon mode on an existing boundary. New styles and layers are made, then the WKT is
     * converted to WKB, read with JTS, and its points are replayed through clickMap, skipping the
     * last one, which repeats the first. A ring of five coordinates gives four vertices.
     */
    public void setData(String ShapeWkt, int index) {
        mType = 2;
        mFromTag = index;
        mShapeWkt = ShapeWkt;
        isGoneTipView = false;
        isGoneTipView2 = false;
        isGoneTipView3 = false;
        tv_tip.setText(mContext.getResources().getString(R.string.tip_cloud_query_switch_point));
        operateView.setVisibility(View.VISIBLE);
        pointView.setVisibility(View.GONE);
        iv_stand_point.setVisibility(View.VISIBLE);
        tipView2.setVisibility(View.VISIBLE);
        iv_input_coord_group.setVisibility(View.VISIBLE);
        iv_adjust.setVisibility(View.VISIBLE);
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        initGeometryStyle();
        initLayer();
        if (TextUtils.isEmpty(mShapeWkt)) {
            ToastUtil.showMsg(mContext,"边界为空，请重新绘制！");
        } else {
            byte[] wkb = GeometryUtil.getWkbFromWkt(mShapeWkt);
            com.vividsolutions.jts.geom.Geometry geom;
            WKBReader reader = new WKBReader();
            try {
                geom = reader.read(wkb);
            } catch (Exception e) {
                ToastUtil.showMsgInCenterLong(mContext,"加载多边形失败：" + e.toString());
                return;
            }
            final ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(geom);
            // 最后一个点与首点重合，不再重复添加
            if (null != geoPointList && geoPointList.size() != 0) {
                for (int i = 0; i < geoPointList.size() - 1; i++) {
                    GeoPoint geoPoint = geoPointList.get(i);
                    clickMap(PubDef.GeoPointToMapPos84(geoPoint));
                }
            }
            // The closing point is removed before the fit, and zoomToBound runs one second later
            // on a Timer thread.
            if (!CollectionUtil.isNotEmpty(geoPointList)) return;
            geoPointList.remove(geoPointList.size() - 1);
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    zoomToBound(geoPointList);
                    timer.cancel();
                }
            }, 1000);
        }
    }

    /**
     * The flag has to be set before showLayout, because initUI reads it whenever it inflates a
     * layout.
     */
    public void showLayoutByGuideView() {
        mIsGuideView = true;
        showLayout();
    }

    /**
     * 显示空间查询界面
     */
    @Override
    public void showLayout() {
        // The base class runs first. Then the layout is added and the map is set up for drawing,
        // with the location, help, measuring and precise-location controls hidden.
        super.showLayout();
        addLayout();
        (((MainActivity) mContext)).showMap(false, false, false, false, false, false, true, false, false, false);
        (((MainActivity) mContext)).hideLocBtn();
        (((MainActivity) mContext)).hideSobotBtn();
        (((MainActivity) mContext)).showMapHelpDoc(View.GONE);
        (((MainActivity) mContext)).setMeasureVisible(View.GONE);
        (((MainActivity) mContext)).setMapPreciseLocation(View.GONE);
    }

    /**
     * 从堆栈中显示空间查询界面
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        (((MainActivity) mContext)).showMap(false, false, false, false, false, false, true, false, false, false);
        (((MainActivity) mContext)).hideLocBtn();
        (((MainActivity) mContext)).hideSobotBtn();
        // Layers removed by hiddenLayout are added back, and the saved centre and zoom are
        // restored without animation.
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (null != mCenterPos) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
    }

    /**
     * A stored ring. It holds the geographic vertices, their X and Y values for the
     * point-in-polygon test, the display elements, the delete marker and a JTS polygon for
     * intersection tests. It is an inner class so that its constructor can call
     * getWktPolygonByPos, and the outer class writes its fields directly when a vertex moves.
     */
    class GWMultiPolygon {
        private String uuid;//多边形uuid
        private List<MapPos> posList;
        private List<Double> posListX = new ArrayList<>();//多边形点的In84坐标的x
        private List<Double> posListY = new ArrayList<>();//多边形点的In84坐标的y
        private List<Point> points;
        private List<Line> lines;
        private List<Text> texts;//所有显示的距离
        private Marker delelteMarker;
        private Polygon polygon;
        private Text areaTx;
        private com.vividsolutions.jts.geom.Polygon wktPolygon;//所画图形的wktPolygon


        /**
         * posList is kept as given, not copied. savePolygon passes in its own copy.
         */
        public GWMultiPolygon(String uuid, Polygon polygon, List<Line> lines, List<Text> texts, List<Point> points, Text areaTx, List<MapPos>
                posList, Marker delelteMarker) {
            this.uuid = uuid;
            this.polygon = polygon;
            this.lines = lines;
            this.texts = texts;
            this.points = points;
            this.areaTx = areaTx;
            this.posList = posList;
            this.delelteMarker = delelteMarker;
            // posListX and posListY are filled here from posList; movePoint keeps them in step.
            for (MapPos mapPos : posList) {
                posListX.add(mapPos.getX());
                posListY.add(mapPos.getY());
            }
            this.wktPolygon = getWktPolygonByPos(posList);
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
     * Listener on the polygon layer. While a vertex is selected in adjust mode it ignores taps.
     * Otherwise it reads the tapped element's "ID" metadata, which savePolygon puts on delete
     * markers. A matching stored polygon has all its elements removed from the three sources and
     * its map entry deleted, and returning true marks the tap as handled.
     */
    private class PolygonClickListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
            if (POINTIN != DEFAULT) {
                return false;
            }
            String id = vectorElementClickInfo.getVectorElement().getMetaDataElement("ID").getString();
            if (polygons != null) {
                GWMultiPolygon igwMultiPolygon = polygons.get(id);
                if (igwMultiPolygon != null) {
                    m_vdsPolygon.remove(igwMultiPolygon.getDelelteMarker());
                    m_vdsPolygon.remove(igwMultiPolygon.getPolygon());
                    m_vdsPolygon.remove(igwMultiPolygon.getAreaTx());

                    for (Line ml : igwMultiPolygon.getLines()) {
                        m_vdsLine.remove(ml);
                    }
                    for (Text txt : igwMultiPolygon.getTexts()) {
                        m_vdsLine.remove(txt);
                    }
                    for (Point pt : igwMultiPolygon.getPoints()) {
                        m_vdsPoint.remove(pt);
                    }
                    polygons.remove(id);
                    return true;
                }
            }
            return false;
        }
    }
}
