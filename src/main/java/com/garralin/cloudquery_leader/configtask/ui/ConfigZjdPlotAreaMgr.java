/*
 * Runs a map screen for one task record. The user fixes a center point, draws one or more polygon
 * plots and fills in measurements, and the shape is written into the record's fields; when online,
 * one cloud query request is filed per available service. Step 1 checks the map focus against the
 * user's area off the UI thread. In step 2, taps reach clickMap, which keeps the ring being drawn
 * in m_pointList and its drawn elements in four LocalVectorDataSource layers, and finished rings
 * move into polygons. Step 3 opens the measurement popup. addLayout must build the views before
 * setData builds the styles, layers and vertex lists, and destroyLayout drops all of it.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.dialog.ConfigZjdMeasurePop;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.PointUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;



import android.util.Log;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import garralin.tdtlibrary.util.GeoPoint;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import android.app.Dialog;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.text.TextUtils;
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
import android.content.IntentFilter;
import androidx.core.content.ContextCompat;
import com.garralin.mobile.core.Variant;
import java.util.Hashtable;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.MediaPicViewActivity;
import com.garralin.cloudquery_leader.configtask.db.bean.JZDMeasuerBean;
import com.garralin.cloudquery_leader.configtask.db.bean.KZInfoBean;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import android.Manifest;
import android.app.Activity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.camera.ConfigTaskSelfCameraActivity;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.help.QuestionPicSourceDialog;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import java.util.Timer;
import java.util.TimerTask;
import android.graphics.BitmapFactory;
import androidx.appcompat.app.AlertDialog;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ImgCompressUtil;
import java.io.File;
import java.io.IOException;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Most state lives in fields shared by button listeners, map listeners, worker threads and the
 * handler. step, m_pointList, polygons, POINTIN and selectIndex decide what each action does, so
 * code that changes one of them should keep the others consistent.
 */
public class ConfigZjdPlotAreaMgr extends BaseUIMgr {

    /**
     * Callback for showDialog's two buttons: onOk when the user keeps the drawn range despite the
     * distance warning, and onReWrite when they choose to draw again.
     */
    public interface onCheckListener{
        void onOk();
        void onReWrite();
    }
    private ImageView plotAreaIvRevoke;//撤销按钮
    ImageView plotAreaIvClear;//清除按钮
    private ImageView plotAreaBack;//返回按钮
    private ImageView plotAreaIvLayer;//切换图层按钮
    private ImageView plotAreaIvOk;//完成按钮
    private ImageView plotAreaIvMultipolygon;//多边形

    private ImageView iv_adjust;//精确调整
	/**
	 * Set once the user closes plotAreaTip, so leaving adjust mode does not bring it back; both
	 * setData overloads reset it to false.
	 */
	private boolean isGoneTipView;
    /**
     * Same as isGoneTipView, for plotAreaTip2.
     */
    private boolean isGoneTipView2 = false;
    private Button plotAreaFinishBtn;//确定按钮
    private Button plot_area_next_step;      //下一步
    private Button plot_area_back_step;
    private ImageView map_iv_locate_work_area;//定位作业区域页面 定位按钮

    private View plotAreaTip2;
    private View backGroup;
    private View confirmGroup;
    private TextView plotAreaTipTv2;
    private ImageView plotAreaTipCloseIv2;
    private View plotAreaTipStep2Tv;
	private ImageView new_plot_point_center_iv;
    /**
     * Finished rings, keyed by a random UUID that is also stored as the ID metadata of each ring's
     * delete marker, so PolygonClickListener can find the ring from a tapped marker. savePolygon
     * creates it as a Hashtable on first use, so it stays null until the first ring is saved, and
     * its key order is the Hashtable's, not insertion order.
     */
    private Map<String, GWMultiPolygon> polygons;
	/**
	 * Key in polygons of the ring whose vertex is selected in adjust mode; it is read only while
	 * POINTIN is POINT_IN_POLYGONS.
	 */
	private String polygonKey;
    private View ly_view_move;
    private ImageView iv_move_top;//上移
    private ImageView iv_move_bottom;//下移
    private ImageView iv_move_left;//左移
    private ImageView iv_move_right;//右移
    private View popViewGroup;
    private ImageView iv_move_close;//关闭移动
	private ImageView iv_switch_point;
	//输入坐标窗口
	private PopupWindow popupWindowGroup;
    private EditText et_group;
    private ImageView iv_input_coord_group;

    private ViewGroup mPlotAreaLayout;
    private MyLocationOverlay myLocationOverlay;
    /**
     * Map focus saved by hiddenLayout and restored, together with mZoomLevel, by
     * showLayoutFromStack.
     */
    private MapPos mCenterPos;
    private int mFromTag;

    /**
     * Created on first use by the center check, the finish check or a cloud request, and reused
     * after that.
     */
    ProgressDialog mProgressDialog;

    // 信息弹窗当前位置：0 或 1，默认为0
    private int who;
    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;

    /**
     * Number of steps this run has. The step equal to it finishes the screen through stepFinish
     * instead of advancing, and in step 2 the next button reads 完成 when 2 equals it.
     */
    private int needStep;
    private float mZoomLevel;
    /**
     * Chooses f_shape1 instead of f_shape as the field the drawn shape is read from and written
     * to.
     */
    private boolean isShape1;

    private SignResultReciver signResultReciver;

    /**
     * Receives the com.leader.sign_result broadcasts registered in registReciver and passes the
     * signature on to the measurement popup, if it exists.
     */
    class SignResultReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing extra yields -1, and such intents are ignored.
                int requestCode = intent.getIntExtra("REQUESTCODE",-1);
                String sign = intent.getStringExtra("sign");
                if(requestCode != -1) {
                    if (infoPop != null) {
                        // 根据requestCode判断是哪个点的签字
                        infoPop.setSign(requestCode, sign);
                    }
                }
            }
        }
    }

	/**
	 * Position of the vertex selected in adjust mode, in the same coordinates as m_pointList; it
	 * is converted with getPosOnMapFrom84 whenever it is drawn.
	 */
	private MapPos selectMapPos;//选中的MapPos
	/**
	 * Highlighted Point drawn for the selected vertex. While selected, it takes the place of that
	 * vertex's entry in m_points or in the saved ring's points list.
	 */
	private Point selectPoint;
    public static final int TYPE_POINT = 1;
    public static final int TYPE_POLYGON = 2;
	/**
	 * 2 draws polygons from taps. 1, set by setData(1), makes finishAndSendCloud build a 40-sided
	 * circle around the map focus instead.
	 */
	private int mType = 2;
    private static final int REQUEST_CLOUD_NEW = 1;
    private static final int REQUEST_ADV_CLOUD_NEW = 2;
    /**
     * Values of POINTIN: the selected vertex belongs to a saved ring, to the ring being drawn, or
     * nothing is selected (DEFAULT).
     */
    private static int POINT_IN_POLYGONS = 111;
	private static int POINT_IN_POINTLIST=112;
    private static int DEFAULT = 113;
	/**
	 * Receives single map taps from the MapEventListener set in initLayer and forwards them to
	 * clickMap, or to an empty handler while adjust mode is on.
	 */
	private NewPolygonOverlay mNewPolygonOverlay = null;
    // 专题数据库管理类
    ConfigTaskDataManager dataManager;
    //任务信息
    ConfigTaskInfo taskInfo;
	/**
	 * m_vdsPoint holds vertex points. m_vdsLine holds edges, their length labels and the vertex
	 * number labels.
	 */
	public LocalVectorDataSource m_vdsPoint = null, m_vdsLine = null;
	/**
	 * Holds the ring fills, area labels and delete markers, both for the ring being drawn and for
	 * saved rings.
	 */
	private LocalVectorDataSource m_vdsPolygon = null;
	/**
	 * Holds only the star marker of the step-1 center.
	 */
	private LocalVectorDataSource m_vdsCenter = null;
	public VectorLayer m_layerPoint = null;
	public VectorLayer m_layerLine = null;
	public VectorLayer m_layerPolygon = null;
	public VectorLayer m_layerCenter = null;
    private MapView mMapView;
    private Projection m_proj;
    /**
     * Vertices of the ring being drawn, in tap order. m_points and m_tps share its indexes, so
     * index i in each of them refers to the same vertex.
     */
    private ArrayList<MapPos> m_pointList = null;
    /**
     * Edges of the current ring. From three vertices on, the last entry is the closing edge from
     * the first vertex to the last, which clickMap and revoke take off before they redraw it.
     */
    private ArrayList<Line> m_lines = null;
    /**
     * Length labels, one for each entry of m_lines, in the same order.
     */
    private ArrayList<Text> m_texts = null;
	/**
	 * Vertex number labels T1, T2 and so on, one for each vertex.
	 */
	private ArrayList<Text> m_tps = null;
	private ArrayList<Point> m_points = null;
    /**
     * Fill of the current ring, built once it has three vertices; movePoint removes it through
     * this reference before rebuilding it.
     */
    private Polygon m_polygon = null;
	/**
	 * Area label of the current ring, set by addTextOverlay and removed through this reference by
	 * movePoint.
	 */
	private Text m_text = null;
    /**
     * Star marker of the step-1 center in m_vdsCenter. clear keeps it; going back from step 2
     * removes it.
     */
    private Marker centerMarker = null;
    /**
     * Step-1 center, as read from the map focus. getText and getTextPoint use it to choose which
     * side of a point their label is anchored on.
     */
    private MapPos centerPos = null;//中心点
	/**
	 * Outcome of the last server call. It is written from worker threads and read afterwards by
	 * the handler and the UI callbacks.
	 */
	private boolean m_bResult = false;
	/**
	 * Shared buffer that database and server calls fill with error text; it is shown to the user
	 * on failures.
	 */
	StringBuffer strErr = new StringBuffer();//错误信息
    /**
     * Output buffers of addNewCloudQuery: the region code, the place name and the id the server
     * returns for the request.
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();//地名地址
    private StringBuffer returnId = new StringBuffer();
    /**
     * Result of the request loop in checkXzqAndSendCloudQuery. It starts true and turns false at
     * the first failed request or when no service is available.
     */
    private boolean isSuccess;  //云查询是否新增成功
	/**
	 * Index of the selected vertex in m_pointList or in the selected ring's posList; -1 when
	 * nothing is selected.
	 */
	private int selectIndex=-1;
	private PointStyle pointStyle;
	private PointStyle lastPointStyle;
	private LineStyle lineStyle;
	private PolygonStyle polygonStyle;
    private TextStyle textStyle;
	private PointStyle selectPointStyle;
    private boolean hasZs;
    private LinearLayout plotAreaOperate;//操作整体区域
    private List<CloudService> cloudServices;
	/**
	 * Tells which list the current selection lives in: one of POINT_IN_POLYGONS,
	 * POINT_IN_POINTLIST or DEFAULT.
	 */
	private int POINTIN=DEFAULT;
    private boolean isIllegal;   //创建绘制面是否非法
    /**
     * 1 labels areas in square meters with two decimals. Any other value divides the area by
     * 666.66 and labels it in 亩 with one decimal.
     */
    private int areaUnit = 1; //默认单位平方米
    /**
     * Measurement popup of step 3, created once and then reused. destroyLayout forgets it.
     */
    private ConfigZjdMeasurePop infoPop;    //面积/周长浮层
    private CardView plotAreaTip;
    private ImageView plotAreaTipCloseIv;
    private TextView plotAreaTipTv;
    /**
     * Set by clickMap when a new vertex lies inside a saved ring or makes the drawn shape
     * intersect one. The coordinate input stops feeding points when it is set.
     */
    private boolean isCover; //标牌是否覆盖

    private ConfigTaskTuban configTaskTuban;

    /**
     * step counts from 1. The back button lowers it and closes the screen from step 1, and the
     * center check and the cloud paths raise it.
     */
    private int step = 1;  //第几步 （ 1 默认 2 为确定中心点）
    public static final int PHOTO_PIC_CODE  = 1112;
    public static final int PHOTO_PREVIEW_CODE = 1113;
    public static final int TAKE_MEDIO_CODE = 10003;
    /**
     * String copies of selected record fields, filled by setData and kept in step with the
     * record's TaskField values as the shape, center, status and request change.
     */
    Map<String, String> tuBanKeyValue = new HashMap<String, String>();

    /**
     * Field names of the record; some code uses the same literals directly instead of these
     * constants.
     */
    private static final String F_ID = "f_id";
    private static final String F_LON = "f_lon";
    private static final String F_LAT = "f_lat";
    private static final String F_STATUS = "f_status";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_REQUESTID = "f_requestid";
    private static final String F_ZDKZXX = "f_zdkzxx";

//	协同图斑需要存的三个字段--行政区代码、名称、国家标准一般图斑行政区代码
	StringBuffer xzqdmBuf=new StringBuffer();
    /**
     * Filled on a worker thread by checkXzqdmByLocation and getVillageCode, then passed to the
     * detail screen by refreshShape, stepFinish and saveWKT.
     */
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();

    private final int SIZE10M = 10 * 1024 * 1024;

    /**
     * Receives the result message of a cloud request and handles it on the thread whose looper it
     * is bound to.
     */
    private Handler mHandler;
    /**
     * Running estimate that newAddAdvCloudInfo adds to from CloudUtil.getQueryTime; the
     * constructor resets it to 0.
     */
    private int mNeedQueryTime;

    /**
     * Builds the result handler and takes the map view and projection from the hosting activity.
     * The context must be a MainActivity, otherwise the cast throws ClassCastException.
     */
    public ConfigZjdPlotAreaMgr(Context context, ViewGroup belowView, UIManager uiManager) {
        super(context, belowView, uiManager);
        // A Handler built without a Looper argument binds to the looper of the constructing
        // thread, so its messages run on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only message 1 is handled. On success it stores the CloudService from msg.obj
                // with its region, broadcasts basic.cloud.add and leaves the screen; on failure it
                // shows strErr for 4000 ms.
                if (msg.what == 1) {
                    mProgressDialog.dismiss();
                    if (m_bResult) {
                        final SuccessDialog successDialog = new SuccessDialog(mContext);
                        successDialog.setCancelable(false);
                        successDialog.setCanceledOnTouchOutside(false);
                        successDialog.show();
                        // 3.5秒后自动关闭成功提示
                        Observable.timer(3500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                successDialog.dismiss();
                            }
                        });
                        // regionName is set only when the county lookup succeeds, while regionCode
                        // is set either way from the code the server returned.
                        CloudService cloudService = (CloudService) msg.obj;
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                            cloudService.regionName = countyInfo.name;
                        }
                        cloudService.regionCode = strCloudAreaCode.toString();
                        cloudService.state = 0;
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                            ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + String.valueOf(strErr));
                        }
                        // The basic.cloud.add broadcast is sent even when the database insert
                        // above failed; the failure only shows a toast.
                        mContext.sendBroadcast(new Intent("basic.cloud.add"));
                        backBtnClick();
                    } else {
                        mProgressDialog.dismiss();
                        ToastUtil.showMsg(mContext, "新增云查询请求失败：" + String.valueOf(strErr), 4000L);
                    }
                }
            }
        };
        mNeedQueryTime = 0;
        // 获取MapView对象
        MainActivity ma = (MainActivity) context;
        mMapView = ma.getMapView();
        // 获取坐标系对象
        m_proj = ma.getProjection();
    }

    /**
     * Checks the current ring, then saves it through saveWKT. If any photo of this record lies
     * 1000 meters or more from the ring's center, it first asks through showDialog. For TYPE_POINT
     * the list stays empty and saveWKT returns without saving.
     */
    private void addPlotAreaWKT(){
        ArrayList<MapPos> pointList = new ArrayList<>();
        List<Media> allData;
        if (mType == TYPE_POLYGON) {
            pointList = m_pointList;
            if (pointList.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            }
            if (!WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                return;
            }
        }

        final List<MapPos> finalPointList = pointList;

        //检查中心点跟照片范围
        MapPos centerPosWgs84 = PointUtil.getCenterPosWgs84(m_proj, finalPointList);
        // Media are looked up by the record's f_id. A null result means the query failed: the
        // error is shown and the save still goes ahead below.
        allData = dataManager.selectMediasByGalleryId(tuBanKeyValue.get(F_ID), strErr);
        if(allData==null){
            Toast.makeText(mContext,strErr.toString(),Toast.LENGTH_SHORT).show();
        }else if(allData.size()!=0){
            for(Media media:allData){
                if(media.getType()==Media.TYPE_PHOTO){
                    MapPos mapPos = new MapPos(media.getLon(),media.getLat());
                    // Distance in meters between the ring center and the photo's position. For
                    // example, a photo about 1200 m away fails the 1000 m test and opens the
                    // dialog, and the shape is saved only if the user confirms.
                    if(Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(centerPosWgs84),PubDef.MapPos84ToGeoPoint(mapPos))>=1000f){
                        showDialog(new onCheckListener() {
                            @Override
                            public void onOk() {
                                saveWKT(finalPointList);
                            }

                            @Override
                            public void onReWrite() {
                                if (plotAreaIvClear!=null){
                                    plotAreaIvClear.callOnClick();
                                }
                            }
                        });
                        // Returns after the first far photo, so only one dialog is shown however
                        // many photos are far away; the save then depends on the user's choice.
                        return;
                    }
                }
            }
        }
        saveWKT(finalPointList);
    }


    /**
     * MapPos添加删除按钮
     */
    private Marker addPolygonDeleteIv() {
        // Places the marker at the mean of the current vertices, except that 0.000001 is added to
        // the summed second coordinate before dividing. With four vertices the marker therefore
        // sits 0.00000025 away from the plain mean where addTextOverlay puts the area label.
        // m_pointList must not be empty, or the division gives NaN.
        double x = 0;
        double y = 0;
        for (MapPos pos : m_pointList) {
            x = x + pos.getX();
            y = y + pos.getY();
        }

        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(20);
        Projection projection = m_proj;
        double lat = x / m_pointList.size();
        double lng = (y + 0.000001) / m_pointList.size();
        MapPos centerPos = PubDef.getPosOnMapFrom84(projection, new MapPos(lat, lng));
        MarkerStyle markerStyle = markerStyleBuilder.buildStyle();
        return new Marker(centerPos, markerStyle);
    }

    /**
     *　多边形面积
     */
    private void addTextOverlay() {
        // Puts the area of m_pointList as text at the vertex mean and keeps it in m_text so
        // movePoint can remove it later. Example: an area of 1333.32 shows as 1333.32平方米 when
        // areaUnit is 1, and otherwise as 1333.32 / 666.66 = 2.0亩.
        double x = 0;
        double y = 0;
        for (MapPos pos : m_pointList) {
            x = x + pos.getX();
            y = y + pos.getY();
        }
        NumberFormat format = new DecimalFormat("##0.0");
        NumberFormat format1 = new DecimalFormat("##0.00");
        m_text = new Text(PubDef.getPosOnMapFrom84(m_proj, new MapPos(x / m_pointList.size(), y / m_pointList.size())), textStyle, areaUnit == 1 ? (format1.format(Spatialcalculate.toAreaMapPos(m_pointList)) + "平方米") : (format.format(Spatialcalculate.toAreaMapPos(m_pointList) / 666.66) + "亩"));
        m_vdsPolygon.add(m_text);
    }

    /**
     * 将最后一个点换成普通点样式
     */
    private void changeLastPointToNormal() {
        // Redraws the last vertex with pointStyle by swapping its Point in both m_vdsPoint and
        // m_points. clickMap calls it before adding a vertex, so only the newest vertex carries
        // lastPointStyle. The index taken from m_points is also used for m_pointList, which relies
        // on both lists being the same length.
        if (m_points != null && m_points.size() > 0) {
            if (m_pointList != null && m_pointList.size() > 0) {
                int size = m_points.size() - 1;
                Point point = m_points.get(size);
                MapPos mapPos = m_pointList.get(size);
                Point point1 = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPos), pointStyle);
                m_vdsPoint.remove(point);
                m_points.remove(size);
                m_vdsPoint.add(point1);
                m_points.add(size, point1); }
            }
    }

    /**
     * Reverse swap to lastPointStyle. It runs after a vertex is taken off, so that the vertex that
     * is now last is marked again.
     */
    private void changeNormalPointToLast() {
        if (m_points != null && m_points.size() > 0) {
            if (m_pointList != null && m_pointList.size() > 0) {
                int size = m_points.size() - 1;
                Point point = m_points.get(size);
                MapPos mapPos = m_pointList.get(size);
                Point point1 = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPos), lastPointStyle);
                m_vdsPoint.remove(point);
                m_points.remove(size);
                m_vdsPoint.add(point1);
                m_points.add(size, point1); }
        }
    }

    /**
     * Step 1: takes the map focus as the center, checks on a worker thread that it lies in a
     * permitted area and has a village code, and then, on the UI thread, draws the star marker,
     * stores f_lon and f_lat and moves to step 2. On failure it shows strErr and stays on step 1.
     */
    private void checkCenterPointInWorkArea(){
        if ( !mApp .isOnlineLogin()) {
            ToastUtil.showMsg( mContext,"离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected( mContext)) {
            ToastUtil.showMsg( mContext,"当前网络连接不可用，请打开网络后再重试！");
            return ;
        }

        // The center is taken from the map focus, not from a tap. A null result stops here before
        // the progress dialog is shown.
        centerPos = PubDef.getPos84FromPosOnMap(m_proj, mMapView.getFocusPos());
        if(centerPos == null){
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
                MapPos mapPos;
                // With is_gcj02 set, the focus is converted to WGS84 by GCJ02Util before the
                // lookups, which take longitude (getX) before latitude.
                if(mApp.is_gcj02){
                    mapPos = GCJ02Util.gcj02ToGps84(centerPos);
                }else{
                    mapPos = centerPos;
                }
                boolean bXzqdm = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf,taskInfo.f_bizid,mapPos.getX(),mapPos.getY(), strErr);
                // The village code lookup runs only when the area check passed, so a true
                // finalBXzqdm means both lookups succeeded.
                boolean finalBXzqdm = bXzqdm
                        ? mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf,mapPos.getX(),mapPos.getY(), strErr)
                        : false;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (finalBXzqdm && bXzqdm){
                            // The marker is drawn at centerPos as taken from the map, while f_lon
                            // and f_lat receive the WGS84 form when is_gcj02 is set.
                            centerMarker = new Marker(PubDef.getPosOnMapFrom84(m_proj, centerPos), getCenterMSB().buildStyle());
                            m_vdsCenter.add(centerMarker);
                            if(mApp.is_gcj02){
                                MapPos mapPos1 = GCJ02Util.gcj02ToGps84(centerPos);
                                tuBanKeyValue.put(F_LON,String.valueOf(mapPos1.getX()));
                                tuBanKeyValue.put(F_LAT,String.valueOf(mapPos1.getY()));
                            }else{
                                tuBanKeyValue.put(F_LON,String.valueOf(centerPos.getX()));
                                tuBanKeyValue.put(F_LAT,String.valueOf(centerPos.getY()));
                            }
                            step++;
                            refreshStepView();
                        }else{
                            ToastUtil.showMsgInCenterLong(mContext,strErr.toString());
                        }
                    }
                });
            }
        });


    }

    /**
     * Returns false after a centered toast when the current ring has fewer than three vertices or
     * fails WyjzUtil.checkCompletePolygonLegal. The ring-closing paths call it before savePolygon.
     */
    private boolean checkIsPolygon(){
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
     * Reads the saved shape WKT, converts it to WKB and computes its vertex-mean center. A worker
     * thread then checks the center's area and, if it is allowed, files one cloud request per
     * available service under one shared requestId. On the UI thread the requests are stored, the
     * record is written and the step advances, on failure as well as on success.
     */
    private void checkXzqAndSendCloudQuery(){
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // isShape1 selects which field holds the shape to send.
        String f_shape = "f_shape";
        if (isShape1)
            f_shape = "f_shape1";
        String shape = tuBanKeyValue.get(f_shape);
        WKTReader reader = new WKTReader();
        WKBWriter writer = new WKBWriter();
        Geometry geometry;
        byte shapeWkb[];
        try {
            // A ParseException shows its message and ends the method before any dialog appears.
            geometry = reader.read(shape);
            shapeWkb = writer.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext,"获取多边形信息失败："+e.getMessage());
            return;
        }
        if (geometry==null){
            ToastUtil.showMsg(mContext,"获取多边形失败");
            return;
        }
        ArrayList<GeoPoint> list = MapUtil.getGeoPointList(geometry);
        if (list == null || list.size() == 0) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
            return;
        }
        // The center is the mean of the GeoPoint values, which hold degrees times 1,000,000 (see
        // locate). Each value is cast to long and summed, then the sum is divided back. Example:
        // mLat 30123456 and 30123458 average to 30123457, giving 30.123457. The long division
        // drops any fraction below one millionth of a degree.
        long centerLat = 0L;
        long centerLon = 0L;
        for (GeoPoint p : list) {
            centerLat += (long) p.mLat;
            centerLon += (long) p.mLon;
        }
        centerLat /= list.size();
        centerLon /= list.size();
        double lat = centerLat / 1000000.0;
        double lon = centerLon / 1000000.0;

        // A mean of zero on either axis is treated as lost data, and the user is asked to redraw.
        if (lat == 0 || lon == 0) {
            ToastUtil.showMsgInCenterLong(mContext,"绘制地块信息丢失，请重绘");
            return;
        }
        final double centerLat1 = lat;
        final double centerLon1 = lon;

        // Emptied so that the message shown after this run holds only this run's errors.
        strErr.setLength(0);
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle("正在检测作业区...");
        mProgressDialog.show();
        // The area check takes the longitude before the latitude, as in
        // checkCenterPointInWorkArea.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {

                //检测行政区是否在实测项目中
                final boolean isXzqdmOk =  mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf, taskInfo.f_bizid,centerLon1,centerLat1, strErr);

                if (isXzqdmOk){
                    //检测成功，发起云查询请求
                    cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
                    if (!CollectionUtil.isEmpty(cloudServices)){
                        //面积
                        double mj1 = MapUtil.getArea(shape);
                        // Area of the WKT divided by 666.66 and rounded half up to two places; for
                        // example, 2000 becomes 3.0000300... and then 3.00.
                        BigDecimal bigDecimal = new BigDecimal(mj1 / 666.66);
                        final BigDecimal bigDecimal1 = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);

                        // One requestId ties together the requests sent to all services in this
                        // run. Each service also gets its own random id, which the id returned by
                        // the server replaces later.
                        final String requestId = UUID.randomUUID().toString();
                        String time = Constant.SDF_REQUESTTIME_DB.format(new Date());
                        for (CloudService c : cloudServices) {
                            c.id = UUID.randomUUID().toString();
                            c.requestId = requestId;
                            c.bh = "";
                            if (PhoneUtil.isPad(mContext)) {
                                c.picWidth = 530;//pad
                                c.picHeight = 426;//pad
                            }
                            c.type = 2;
                            c.isCoorTrans = 0;
                            c.wkt = geometry.toText();
                            c.shape = shapeWkb;
                            c.mj = bigDecimal1.doubleValue();//亩
                            // radius is the square root of the rounded area divided by π; for
                            // example, 3.00 gives about 0.977.
                            c.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(bigDecimal1)) / Math.PI);
                            c.centerLat = centerLat1 * 1;
                            c.centerLon = centerLon1 * 1;
                            c.requestTime = time;
                            c.mod = CloudMod.Gallery.getValue();
                            c.typeMark = 0;
                        }
                        // The requestId is also put into the record's f_requestid field, so that
                        // the record refers to these requests once it is written.
                        List<TaskField> taskFields = configTaskTuban.getTaskFields();
                        for (TaskField t : taskFields) {
                            if (t.f_fieldname.equals("f_requestid")) {
                                t.setValue(requestId);
                                break;
                            }
                        }
                        // The loop stops at the first failed request. Services accepted before it
                        // have already had their id replaced.
                        isSuccess = true;
                        for (CloudService c : cloudServices) {
                            String shape2 = CloudUtil.changeNotArrayDateToJson(c);
                            m_bResult = mApp.getSurveyLogic().addNewCloudQuery(c.id, c.nodeId, c.requestId, c.tag, c.typeMark, c.bh,
                                    shape2, c.centerLon, c.centerLat, CloudMod.valueOf(c.mod), strCloudAreaCode, strLocationName, returnId, strErr);
                            if (m_bResult) {
                                PubDef.CountyInfo info = new PubDef.CountyInfo();
                                if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), info, strErr)) {
                                    c.regionName = info.name;
                                }
                                c.regionCode = strCloudAreaCode.toString();
                                c.locationName = strLocationName.toString();
                                // Any local row under the temporary id is deleted before the id is
                                // replaced by returnId, the id the server assigned.
                                if (CloudDbManager.getInstance(mContext).isExistCloudId(c.id, strErr)) {
                                    CloudDbManager.getInstance(mContext).delCloudServiceFromDb(c.id, strErr);
                                }
                                c.id = returnId.toString();
                            } else {
                                isSuccess = false;
                                break;
                            }
                        }
                    }else {
                        strErr.append(mContext.getResources().getString(R.string.no_cloud_query_item_tips));
                        isSuccess = false;
                    }
                }

                // The UI callback tests the area result first; isSuccess then chooses between
                // storing the requests and the failure path.
                final boolean isSuccess1 = isXzqdmOk;

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        if (isSuccess1){
                            if (isSuccess){
                                // Each request is stored with state 0 before the record is
                                // written. A failed record write shows a toast and returns before
                                // the status change and the step move.
                                for (CloudService c:cloudServices){
                                    c.state = 0;
                                    CloudDbManager.getInstance(mContext).addNewCloudToDb(c, strErr);
                                }

                                if (!dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")})) {
                                    Log.e("haha", "accept: "+strErr);
                                    ToastUtil.showMsg(mContext, "保存图斑数据失败！");
                                    return;
                                }

                                // A record in status 4 moves to status 5, both in tuBanKeyValue
                                // and in its TaskField, and is written again.
                                if (tuBanKeyValue.get("f_status").equals("4")) {
                                    tuBanKeyValue.put("f_status", "5");
                                    List<TaskField> taskFields = configTaskTuban.getTaskFields();
                                    for (TaskField t:taskFields){
                                        if (t.f_fieldname.equals("f_status")) {
                                            t.setValue(5);
                                            break;
                                        }
                                    }
                                    dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
                                }

                                // The last step finishes the screen; any earlier step moves on and
                                // redraws the controls.
                                if (step==needStep){
                                    stepFinish();
                                }else {
                                    step++;
                                    refreshStepView();
                                }
                            }else {
                                // A server error that mentions the permission range gets its own
                                // message. Failures also clear f_requestid and write the record
                                // through saveGalleryAndRefresh, and then the step advances as on
                                // success.
                                if (strErr.toString().contains("云查询权限范围")){
                                    ToastUtil.showMsgInCenterLongLager(mContext,"请在您所在的辖区权限范围内操作",17);
                                }else {
                                    ToastUtil.showMsgInCenterLong(mContext,"新增云查询请求失败："+strErr.toString());
                                }
                                saveGalleryAndRefresh(configTaskTuban);
                                if (step==needStep){
                                    stepFinish();
                                }else {
                                    step++;
                                    refreshStepView();
                                }
                            }
                        }else {
                            ToastUtil.showMsgInCenterLong(mContext,strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Removes the current ring and all saved rings from their lists, the three drawing sources and
     * polygons, and leaves adjust mode. m_vdsCenter is not touched, so the step-1 center marker
     * stays.
     */
    private void clear(){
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
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        if (polygons!=null)
            polygons.clear();
    }

    /**
     * Adds one vertex to the ring being drawn, and only in step 2. The point is rounded, rejected
     * if it conflicts with a saved ring (isCover) or makes the ring illegal (isIllegal), and
     * otherwise the whole drawing is rebuilt: saved rings, vertex numbers, points, edges with
     * length labels and, from three vertices, the fill and area label.
     */
    private void clickMap(MapPos tGeoPos) {
        // Each axis is printed with seven decimals and parsed back by StringUtil.getDouble, which
        // is also given the raw value; for example, 116.123456789 becomes 116.1234568.
        MapPos mapPos = new MapPos(StringUtil.getDouble(String.format(Locale.getDefault(),"%.7f",tGeoPos.getX()),tGeoPos.getX()),
                StringUtil.getDouble(String.format(Locale.getDefault(),"%.7f",tGeoPos.getY()),tGeoPos.getY()));
        // Only step 2 has a case, so taps in any other step add nothing.
        switch (step){
            case 2:
                isCover = false;
                isIllegal = false;
                // Each saved ring is tested in turn. The first conflict sets isCover, shows a
                // toast and returns without changing the drawing.
                if (polygons != null && polygons.size() != 0) {
                    for (Map.Entry<String, GWMultiPolygon> entry : polygons.entrySet()) {
                        GWMultiPolygon gwMultiPolygon = entry.getValue();
                        // First test: whether the new point lies inside the saved ring, using the
                        // point-in-polygon routine on the ring's x and y lists.
                        if (MultiPolygonCheackUtil.PositionPnpoly(gwMultiPolygon.getPosListX().size(), gwMultiPolygon.getPosListX(), gwMultiPolygon.getPosListY(), mapPos.getX(), mapPos.getY())) {
                            //绘制点在多边形内
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                }
                            });
                            isCover = true;
                            return;
                        }
                        if (m_pointList != null && m_pointList.size() > 0){
                            List<MapPos> posList = new ArrayList<>();
                            for (MapPos mapPos1 : m_pointList) {
                                posList.add(mapPos1);
                            }
                            posList.add(mapPos);

                            // With one vertex drawn, the candidate is a two-point segment closed
                            // back to its start; from two vertices on, it is the ring including
                            // the new point, built as a JTS polygon. Both are tested with JTS
                            // intersects, which also counts shapes that only touch.
                            if (m_pointList.size() == 1) {
                                LineString wktPolygon = getWktLineByPos(posList);
                                if (gwMultiPolygon.getWktPolygon().intersects(wktPolygon)) {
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
                                //判断是否相交
                                com.vividsolutions.jts.geom.Polygon wktPolygon = getWktPolygonByPos(posList);
                                if (wktPolygon.intersects(gwMultiPolygon.getWktPolygon())) {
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
                // The previous last vertex is restyled before the new one is added with
                // lastPointStyle.
                changeLastPointToNormal();
                m_pointList.add(mapPos);
                Point point = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPos), lastPointStyle);
                // checkPolygonLegal runs with the new vertex already in place. On failure the
                // vertex is taken out again, the old last vertex gets its last-point style back,
                // and isIllegal tells the caller to stop.
                if(WyjzUtil.checkPolygonLegal(m_pointList)){
                    m_points.add(point);
                }else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                        }
                    });
                    isIllegal = true;
                    m_pointList.remove(m_pointList.size() - 1);
                    changeNormalPointToLast();
                    break;
                }
                // The number label uses the 1-based position: the third vertex is labeled T3.
                Text text = getTextPoint(mapPos, m_pointList.size());
                m_tps.add(text);
                //删除之前的线和annotation
                if (m_lines.size() > 2) {
                    // From three vertices, the last entries of m_lines and m_texts are the closing
                    // edge and its label. They are dropped here so the closing edge can be drawn
                    // again to the new vertex.
                    m_lines.remove(m_lines.size() - 1);
                }
                if (m_texts.size() > 2) {
                    m_texts.remove(m_texts.size() - 1);
                }
                // Edge from the previous vertex to the new one.
                if (m_pointList.size() >= 2) {
                    //添加当前连线
                    MapPos pp1 = m_pointList.get(m_pointList.size() - 2);
                    MapPos pp2 = m_pointList.get(m_pointList.size() - 1);
                    Line line = MapUtil.getLine(m_proj, pp1, pp2, lineStyle);
                    Text text2 = getText(pp1, pp2);
                    // Map type 3 attaches lines to terrain; every place in this class that creates
                    // a line applies the same rule.
                    if (((MainActivity) mContext).getCurMapType() == 3) {
                        line.attachTerrain(true);
                    } else {
                        line.attachTerrain(false);
                    }
                    m_lines.add(line);
                    m_texts.add(text2);
                }
                // Closing edge from the first vertex to the new last one.
                if (m_pointList.size() > 2) {
                    //添加辅助线
                    MapPos pp1 = m_pointList.get(0);
                    MapPos pp2 = m_pointList.get(m_pointList.size() - 1);
                    Line line = MapUtil.getLine(m_proj, pp1, pp2, lineStyle);
                    Text text2 = getText(pp1, pp2);
                    if (((MainActivity) mContext).getCurMapType() == 3) {
                        line.attachTerrain(true);
                    } else {
                        line.attachTerrain(false);
                    }
                    m_lines.add(line);
                    m_texts.add(text2);
                }
                // All three sources are cleared and refilled from the lists, saved rings first, so
                // that the sources match the lists after each vertex.
                m_vdsPolygon.clear();
                m_vdsLine.clear();
                m_vdsPoint.clear();
                refreashGWMultiPolygons(polygons);
                for (Text t : m_tps) {
                    m_vdsLine.add(t);
                }
                for (Point t : m_points) {
                    m_vdsPoint.add(t);
                }
                for (Line l : m_lines) {
                    m_vdsLine.add(l);
                }
                for (Text t : m_texts) {
                    m_vdsLine.add(t);
                }
                // The fill and area label appear only once the ring has three vertices.
                if (m_pointList.size() >= 3) {
                    //添加面
                    m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                    if (m_polygon != null) {
                        m_vdsPolygon.add(m_polygon);
                    }
                    addTextOverlay();
                }
                break;
        }
    }

	/**
	 * Runs only for an online login with a working network. Circle mode samples the drawn outline,
	 * and polygon mode uses the drawn points. The region codes of the center are looked up off
	 * the UI thread (CheckXzqdmTask), and then the shape is saved.
	 */
	private void finishAndSendCloud() {
		if (!mApp.isOnlineLogin()) {//不是联网登录状态不允许使用功能
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if(!ConnectUtil.isNetworkConnected(mContext)){
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}
		// In polygon mode the list is m_pointList itself, not a copy. An empty current ring is
		// accepted when at least one saved ring exists.
		ArrayList<MapPos> points = new ArrayList<>();
		if(mType == 2 ) {
			points = m_pointList;
			if(points.size() == 0) {
				if(polygons == null || polygons.size() == 0) {
					ToastUtil.showMsg(mContext,"绘制多边形至少需要三个点");
					return;
				}
			}else {
				if (points.size() < 3) {
					ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
					return;
				} else if (!WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
					ToastUtil.showMsg(mContext,"绘制的多边形不合法");
					return;
				}
			}
		} else if(mType == 1){
			int[] location = new int[2];
			new_plot_point_center_iv.getLocationOnScreen(location);
			LogUtils.i("point","" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
			// The circle's radius comes from Spatialcalculate.getDistOnMap for 200 at the focus.
			// Vertices are laid out in the coordinate space of getPosMecFromPosOnMap and converted
			// back with MapPosMecToPos84.
			float radius = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(PubDef.getGeoPointFromPosOnMap(m_proj,mMapView.getFocusPos()),200f);
			MapPos mapPos = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
			// 以地图焦点为圆心，取圆周上等分的点
			int vertexNum = 40;
			// Angles start at 2π/40, that is 9 degrees, and grow by the same step. x uses the sine
			// and y the cosine, so the angle turns from the +y axis toward +x.
			for (double pi = 2 * Math.PI/vertexNum; pi <= 2 * Math.PI; pi += 2 * Math.PI/vertexNum) {
				MapPos tempPos = new MapPos(mapPos.getX()+radius*Math.sin(pi),mapPos.getY()+radius*Math.cos(pi));
				tempPos = PubDef.MapPosMecToPos84(tempPos);
				points.add(tempPos);
			}
		}
		// The center for the area check is taken by PointUtil.getCenterPosWgs84 from all vertices,
		// those of the current ring and those of every saved ring.
		ArrayList<MapPos> listTemp = new ArrayList<>();
		listTemp.addAll(points);
		MapPos center;
		if (polygons != null && polygons.size() >0){
			for (String id : polygons.keySet()){
				listTemp.addAll(polygons.get(id).getPosList());
			}
		}
		center = PointUtil.getCenterPosWgs84(m_proj,listTemp);
		if (mApp.is_gcj02){//如果是火星坐标系 中心点坐标转为WGS84
			center = GCJ02Util.gcj02ToGps84(center);
		}
		mProgressDialog = mProgressDialog == null ? new ProgressDialog(mContext) : mProgressDialog;
		mProgressDialog.setTitle("正在检测作业区...");
		mProgressDialog.show();
		final MapPos finalCenter = center;
		final ArrayList<MapPos> finalPoints = points;
		// CheckXzqdmTask receives this manager, the center, converted to WGS84 when is_gcj02 is
		// set, and the vertex list.
		ThreadUtil.runOnSubThreadC(new CheckXzqdmTask(this, finalCenter, finalPoints));
	}

	/**
	 * 坐标解析
	 */
	private boolean formatCoor(String str,List<MapPos> points){
		// Parses unsigned decimal numbers from str in pairs of longitude and latitude into points.
		// It rejects an empty or odd count, drops a closing pair equal to the first pair when
		// there are at least four numbers, requires longitudes in 70 to 140 and latitudes in 0 to
		// 60, and finally checks the ring's legality. Signs and other characters only separate
		// numbers, so -116.1 reads as 116.1.
		List<Double> listStr = new ArrayList<Double>();

		// 创建 Pattern 对象
		Pattern r = Pattern.compile("\\d+(\\.\\d+)?");

		// 现在创建 matcher 对象
		Matcher m = r.matcher(str);

		while (m.find( )) {
			listStr.add(Double.parseDouble(m.group(0)));
		}
		if(listStr.size()==0||listStr.size()%2==1){
			ToastUtil.showMsgInCenterShort(mContext,"请输入正确的坐标");
			return false;
		}
		//首尾坐标相同时移除末尾坐标
		if(listStr.size()>3){
			// Example: "116 39 117 39 117 40 116 39" gives eight numbers; the last pair equals the
			// first and is dropped, which leaves three points.
			double x1=listStr.get(0);
			double y1=listStr.get(1);
			double x2=listStr.get(listStr.size()-2);
			double y2=listStr.get(listStr.size()-1);
			if(x1==x2&&y1==y2){
				listStr.remove(listStr.size()-1);
				listStr.remove(listStr.size()-1);
			}
		}
		// j moves on by two per pair: by the loop's j++ and by the j += 1 in the accepting branch.
		for(int j=0;j<listStr.size();j++){//校验经纬度范围
			if(listStr.get(j)<70||listStr.get(j)>140){
				ToastUtil.showMsgInCenterShort(mContext,"请输入正确范围的坐标");
				return false;
			}else if(listStr.get(j+1)<0||listStr.get(j+1)>60){
				ToastUtil.showMsgInCenterShort(mContext,"请输入正确范围的坐标");
				return false;
			}else{
				points.add(new MapPos(listStr.get(j),listStr.get(j+1)));
				j+=1;
			}
		}
		// Legality is checked on the parsed points as a whole; callers then feed them to clickMap
		// one at a time.
		if(!WyjzUtil.checkPolygonLegal(points)){
			ToastUtil.showMsgInCenterShort(mContext,"请输入正确的坐标");
			return false;
		}
		return true;
	}

	/**
	 * Star marker for the step-1 center, size 18 and scaled with screen density.
	 */
	private MarkerStyleBuilder getCenterMSB() {
		MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
		markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_red_star));
		markerStyleBuilder.setScaleWithDPI(true);
		markerStyleBuilder.setSize(18f);
		markerStyleBuilder.setAnchorPoint(0.0f, 0.0f);
		return markerStyleBuilder;
	}

	/**
	 * Wraps s in a JSON object under the display name of analyze mode 1. A JSONException is
	 * printed, and the object is returned as far as it was built.
	 */
	private String getDistplayAnalyzeTypeJson(String s) {
		JSONObject analyzeTypeJson = new JSONObject();
		try {
			analyzeTypeJson.put(CloudAnalyzeMode
					.getCloudAnalyzeModeName(mContext, 1), s);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return analyzeTypeJson.toString();
	}

	/**
	 * One more than the last number stored in the cloud database.
	 */
	private int getNewCloudBh() {
		int currentTime = CloudDbManager.getInstance(mContext).getLastCloudBh(strErr);
		return currentTime + 1;
	}

	/**
	 * 在两点连线的中点标注两点间距离
	 */
	private Text getText(MapPos center, MapPos b) {

		// Edge labels use font size 4 dip, smaller than the 6 dip of the vertex number labels.
		TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
		textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext,4));
		textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext,0.01f));
		textStyleBuilder.setStrokeColor(new Color(0xff24ff00));
		textStyleBuilder.setColor(new Color(0xff24ff00));
		textStyleBuilder.setHideIfOverlapped(false);
		textStyleBuilder.buildStyle();
		MapPos textPos = new MapPos((center.getX() + b.getX()) / 2, (center.getY() + b.getY()) / 2);
		// When a center exists, the anchor's x is -1 if the center's x is smaller than the
		// midpoint's and 1 otherwise; y is chosen the same way.
		if (centerPos!=null)
			textStyleBuilder.setAnchorPoint(centerPos.getX() < textPos.getX()?-1:1, centerPos.getY() < textPos.getY()?-1:1);
		DecimalFormat df = new DecimalFormat("##0.00");
		String textContent;
		// Distances above 1000 meters are shown in kilometers: 1534.2 prints as 1.53千米 and 850 as
		// 850.00米.
		float dist = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(center), PubDef.MapPos84ToGeoPoint(b));
		if (dist > 1000){
			textContent = df.format(dist / 1000) + "千米";
		} else {
			textContent = df.format(dist) + "米";
		}

		return new Text(PubDef.getPosOnMapFrom84(m_proj,textPos), textStyleBuilder.buildStyle(), textContent);
	}

	/**
	 * 多边形中心面积
	 */
	private Text getTextOverlay(List<MapPos> points) {
		// Same label as addTextOverlay, but for any vertex list and returned instead of added;
		// saved rings use it for their area label.
		double xTotal = 0;
		double yTotal = 0;
		for (MapPos point: points) {
			xTotal += point.getX();
			yTotal += point.getY();
		}
		DecimalFormat df2 = new DecimalFormat("##0.0");
		DecimalFormat df = new DecimalFormat("##0.00");

		return new Text(PubDef.getPosOnMapFrom84(m_proj,new MapPos(xTotal/points.size(), yTotal/points.size())),textStyle,areaUnit==1?df.format(Spatialcalculate.toAreaMapPos(points)) + "平方米": df2.format(Spatialcalculate.toAreaMapPos(points)/666.66)+"亩");
	}

	/**
	 * 标注周界坐标序号
	 */
	private Text getTextPoint(MapPos center, int positon) {
		// Label "T" plus the given number, placed at the vertex and anchored away from centerPos
		// in the same way as getText.
		TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
		textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext,6));
		textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext,0.01f));
		textStyleBuilder.setStrokeColor(new Color(0xfff7b51c));
		textStyleBuilder.setColor(new Color(0xfff7b51c));
		textStyleBuilder.setHideIfOverlapped(false);
		textStyleBuilder.buildStyle();
		if (centerPos!=null)
			textStyleBuilder.setAnchorPoint(centerPos.getX() < center.getX()?-1:1, centerPos.getY() < center.getY()?-1:1);
		return new Text(PubDef.getPosOnMapFrom84(m_proj, center), textStyleBuilder.buildStyle(), "T"+positon);
	}

	/**
	 * Builds a JTS LineString through the points and back to the first: two points a and b give a,
	 * b, a. clickMap uses it when the ring being drawn has one vertex.
	 */
	private LineString getWktLineByPos(List<MapPos> listPositon) {
		Coordinate[] mCoordis = new Coordinate[listPositon.size()+1];
		for (int i = 0; i < listPositon.size(); i++) {
			mCoordis[i] = new Coordinate(listPositon.get(i).getX(), listPositon.get(i).getY());
		}
		mCoordis[listPositon.size()] = mCoordis[0];
		GeometryFactory GeometryFactory = new GeometryFactory();
		return GeometryFactory.createLineString(mCoordis);
	}

	/**
	 * Closes the list into a ring by repeating the first coordinate and returns a JTS polygon
	 * without holes. A JTS LinearRing needs at least four coordinates, so fewer than three input
	 * points makes createLinearRing throw.
	 */
	private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> listPositon) {
		Coordinate[] mCoordis = new Coordinate[listPositon.size()+1];
		for (int i = 0; i < listPositon.size(); i++) {
			mCoordis[i] = new Coordinate(listPositon.get(i).getX(), listPositon.get(i).getY());
		}
		mCoordis[listPositon.size()] = mCoordis[0];
		GeometryFactory GeometryFactory = new GeometryFactory();
		LinearRing linearRing = GeometryFactory.createLinearRing(mCoordis);
		return GeometryFactory.createPolygon(linearRing, null);
	}

	/**
	 * Wires the controls of the layout. Undo, finish, coordinate input, mode switch, ring close
	 * and the step buttons refuse to run while adjust mode (iv_adjust selected) is on and show a
	 * toast instead.
	 */
	private void initClick(){
		plotAreaBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				backBtnClick();
			}
		});

		plotAreaIvLayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The layer popup opens only in step 1. Its rows in initLayerSwitch clear the
				// drawing when a different layer is picked.
				if (step != 1) {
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
				isGoneTipView=true;
			}
		});
		plotAreaIvRevoke.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
				}else{
					revoke();
				}


			}
		});

		plotAreaIvClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clear();
			}
		});

		plotAreaIvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
				}else{
					addPlotAreaWKT();
				}

			}
		});

		plotAreaFinishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
				}else{
					finishAndSendCloud();
				}


			}
		});

		plotAreaTipCloseIv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				plotAreaTip2.setVisibility(View.GONE);
				isGoneTipView2=true;
			}
		});

		// Clears the current drawing, then opens InputCoorFragment for typed coordinates.
		iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
					return;

				}
				clear();//清除正在绘制的点
				FragmentManager fragmentManager=  ((FragmentActivity) mContext).getSupportFragmentManager();
				InputCoorFragment inputCoorFragment=new InputCoorFragment();
				inputCoorFragment.setContext(mContext);
				inputCoorFragment.show(fragmentManager,"");
				inputCoorFragment.setOnDrawClickListener(new InputCoorFragment.OnDrawClickListener() {
					@Override
					public void onDrawClicked(String coor) {
						// Groups are separated by ASCII or full-width semicolons; each group
						// describes one ring.
						String regex=";|；";
						String[] coorArrays=coor.split(regex);

						// With several groups, each one is parsed and tapped in, and a group that
						// forms a valid ring is saved with savePolygon before the next one. A
						// parse failure, or an invalid ring before the last group, returns with
						// the fragment still open. A conflict (isCover or isIllegal) leaves all
						// groups and falls through to the dismissal below, and rings saved before
						// that point stay.
						if(coorArrays.length>1){
							coorLoop:
							for (int i = 0; i < coorArrays.length; i++) {
								List<MapPos> posList=new ArrayList<>();
								if(!formatCoor(coorArrays[i],posList)){
									return;
								}
								for(int j=0;j<posList.size();j++){
									//添加单独的点
									MapPos mapPos=posList.get(j);
									clickMap(mapPos);
									if(isCover||isIllegal){
										break coorLoop;
									}

								}
								if(m_pointList.size()>0){
									zoomToBound(m_pointList);       //选中区域居中显示
								}
									if(!checkIsPolygon()){
										if(i!=coorArrays.length-1){//不为最后一组时结束
											return;
										}
									}else{
										savePolygon(); //保存多边形

									}


							}

						}else{
							// A single group is drawn into the current ring without being saved,
							// so the user can keep editing it. isIllegal ends the loop early.
							List<MapPos> posList=new ArrayList<>();
							if(!formatCoor(coor,posList)){
								return;
							}
							for(int j=0;j<posList.size();j++){
								//添加单独的点
								MapPos mapPos=posList.get(j);
								clickMap(mapPos);
								if(isIllegal){
									break;
								}

							}
							if(m_pointList.size()>0){
								zoomToBound(m_pointList);       //选中区域居中显示
							}
						}





						inputCoorFragment.dismiss();

						// The warnings appear 500 ms later, after the fragment has been dismissed.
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

		plotAreaTip2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_input_coord_group.callOnClick();
			}
		});

        // Clears the drawing and switches to circle mode (mType 1), which also focuses the map on
        // the current position or the account's center.
        iv_switch_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				if(iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
				}else{
					clear();//清除正在绘制的点
					setData(1);
				}

            }
        });
		// Enters adjust mode. With no saved rings and no drawn vertex, the stored shape is loaded
		// first: a Polygon's vertices are fed to clickMap, and each part of a MultiPolygon is fed
		// in and saved as a ring. After that, tapping a vertex selects it and the arrow buttons
		// move it.
		iv_adjust.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!iv_adjust.isSelected()){
					if(polygons==null||polygons.size()==0){
						if(m_pointList.size()==0){
							String wkt = null;
							//wkt 是否已是 GCJ02 坐标
							boolean isGcj02Wkt = false;
							// f_shape_g is read only when the map uses GCJ-02; otherwise, or when
							// it is empty, f_shape1 or f_shape is used, as isShape1 decides.
							if(mApp.is_gcj02){
								for (TaskField taskField : configTaskTuban.getTaskFields()) {
									if("f_shape_g".equals(taskField.f_fieldname)){
										if (taskField.getValue() != null) {
											wkt = (String) taskField.getValue();
										}
										break;
									}
								}
							}
							if(!TextUtils.isEmpty(wkt)){
								isGcj02Wkt = true;
							}else{
								if(isShape1){
									wkt= tuBanKeyValue.get("f_shape1");
								}else{
									wkt= tuBanKeyValue.get("f_shape");
								}
							}

							if(TextUtils.isEmpty(wkt)){
								ToastUtil.showMsgInCenterLong(mContext,"勾绘地块后可进行调整！");
								return;
							}else{
								byte[] wkb = GeometryUtil.getWkbFromWkt(wkt);
								WKBReader wkbReader = new WKBReader();
								Geometry wktGeometry = null;
								try {
									wktGeometry = wkbReader.read(wkb);
								} catch (Exception e) {
									ToastUtil.showMsgInCenterLong(mContext,"加载多边形失败！"+e.toString());
									return;
								}
								String type = wktGeometry.getGeometryType();
								if(type.equalsIgnoreCase("Polygon")){
									ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(wktGeometry);
									if (geoPointList != null && geoPointList.size() > 0) {
										List<GeoPoint> _geoPointList=null;
										// Points are shifted into GCJ-02 only when the map uses it
										// and the text did not come from f_shape_g, which
										// saveWKTAndSendCloud fills with the map's form.
										if(mApp.is_gcj02&&!isGcj02Wkt){
											_geoPointList=new ArrayList<>();
											for (GeoPoint geoPoint : geoPointList) {
												_geoPointList.add(GCJ02Util.gps84ToGcj02Geo(geoPoint));
											}
										}else{
											_geoPointList=geoPointList;
										}
										// The loop below stops one entry before the end, so the
										// repeated closing point of a closed ring is not added
										// twice.
										if(_geoPointList!=null&&_geoPointList.size()>0){
											//添加点 放入m_pointList 和m_vdsPoint
											for(int j=0;j<_geoPointList.size()-1;j++){
												//添加单独的点
												GeoPoint geoPoint=_geoPointList.get(j);
												MapPos mapPos=PubDef.GeoPointToMapPos84(geoPoint);
												clickMap(mapPos);
											}
										}
									}
								}else if(type.equalsIgnoreCase("MultiPolygon")){
									// Each part becomes its own saved ring, so after loading every
									// part is selectable as a vertex of a ring in polygons.
									MultiPolygon mulpolygon= (MultiPolygon)wktGeometry;
									int numgeometries=mulpolygon.getNumGeometries();
									for (int i = 0; i < numgeometries; i++) {
										Geometry _wktGeometry=mulpolygon.getGeometryN(i);
										ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(_wktGeometry);
										if (geoPointList != null && geoPointList.size() > 0) {
											List<GeoPoint> _geoPointList=null;
											if(mApp.is_gcj02&&!isGcj02Wkt){
												_geoPointList=new ArrayList<>();
												for (GeoPoint geoPoint : geoPointList) {
													_geoPointList.add(GCJ02Util.gps84ToGcj02Geo(geoPoint));
												}
											}else{
												_geoPointList=geoPointList;
											}
											if(_geoPointList!=null&&_geoPointList.size()>0){
												//添加点 放入m_pointList 和m_vdsPoint
												for(int j=0;j<_geoPointList.size()-1;j++){
													//添加单独的点
													GeoPoint geoPoint=_geoPointList.get(j);
													MapPos mapPos=PubDef.GeoPointToMapPos84(geoPoint);
													clickMap(mapPos);
												}
												savePolygon(); //保存多边形
											}
										}
									}
								}
							}
						}

					}


					// Shows the arrow pad, hides the tips and the coordinate input, and swaps in a
					// vertex-tap listener. Map taps do nothing until iv_move_close gives them back
					// to clickMap.
					v.setSelected(true);
					ly_view_move.setVisibility(View.VISIBLE);
					iv_adjust.setVisibility(View.GONE);
					plotAreaTip.setVisibility(View.GONE);
					plotAreaTip2.setVisibility(View.GONE);
                    iv_input_coord_group.setVisibility(View.GONE);

					m_layerPoint.setVectorElementEventListener(new VectorElementEventListener(){

						@Override
						public boolean onVectorElementClicked(VectorElementClickInfo arg0) {
							VectorElement vectorElement=arg0.getVectorElement();
							com.garralin.mobile.geometry.Geometry geometry=vectorElement.getGeometry();


							// The tapped element's center is converted back and compared as text
							// with the stored vertices, so a match needs the conversion round trip
							// to give the same MapPos string.
							MapPos pos=geometry.getCenterPos();
							MapPos pos84 = PubDef.getPos84FromPosOnMap(m_proj ,pos);

							//先还原上次选中的点 再选中点
							if(POINTIN==POINT_IN_POINTLIST){
								// The previous selection is put back first: its Point is redrawn
								// with the normal or last style at its slot in m_points or in the
								// ring's points list.
								if(selectIndex!=-1){
									Point newPoint;
									if(m_points.size()>0&&selectIndex==m_points.size()-1){
										 newPoint=new Point(PubDef.getPosOnMapFrom84(m_proj,selectMapPos),lastPointStyle);
									}else{
										newPoint=new Point(PubDef.getPosOnMapFrom84(m_proj,selectMapPos),pointStyle);
									}
									m_vdsPoint.remove(selectPoint);
									m_points.remove(selectIndex);
									m_vdsPoint.add(newPoint);
									m_points.add(selectIndex,newPoint);
								}
							}else if(POINTIN==POINT_IN_POLYGONS){
								if(polygons!=null&&polygons.size()>0){
									GWMultiPolygon selectPolygon=polygons.get(polygonKey);
									//重新存进多边形
									if(selectIndex!=-1){
										Point newPoint;
										List<Point> polygonPoints=selectPolygon.getPoints();
										if(polygonPoints.size()>0&&selectIndex==polygonPoints.size()-1){
											newPoint=new Point(PubDef.getPosOnMapFrom84(m_proj,selectMapPos),lastPointStyle);
										}else{
											newPoint=new Point(PubDef.getPosOnMapFrom84(m_proj,selectMapPos),pointStyle);
										}
										m_vdsPoint.remove(selectPoint);
										polygonPoints.remove(selectIndex);
										m_vdsPoint.add(newPoint);
										polygonPoints.add(selectIndex,newPoint);
									}
								}
							}
							// Reset before searching. The ring being drawn is searched first, and
							// a match there returns without looking at saved rings.
							POINTIN=DEFAULT;
							//查找点击的点是否在点集里
							for(int i=0;i<m_pointList.size();i++){
								if(pos84.toString().equals(m_pointList.get(i).toString())){
									POINTIN=POINT_IN_POINTLIST;//点在点集里
									selectIndex=i;
									selectMapPos=m_pointList.get(selectIndex);
									selectPoint=new Point(PubDef.getPosOnMapFrom84(m_proj,selectMapPos),selectPointStyle);
									m_vdsPoint.remove(m_points.get(selectIndex));
									m_points.remove(selectIndex);
									m_vdsPoint.add(selectPoint);
									m_points.add(selectIndex,selectPoint);
									break;
								}

							}
							if(POINTIN==POINT_IN_POINTLIST&&selectPoint!=null){
								return super.onVectorElementClicked(arg0);
							}

							// Without saved rings there is nothing more to search.
							if(polygons==null||polygons.size()==0){
								return super.onVectorElementClicked(arg0);
							}
							// The first matching vertex ends both loops, so later polygons
							// are not searched.
							for (String keyStr : polygons.keySet()) {
								GWMultiPolygon selectPolygon=polygons.get(keyStr);
								List<MapPos> posList=selectPolygon.getPosList();
								for(int i=0;i<posList.size();i++){
									if(pos84.toString().equals(posList.get(i).toString())){
										POINTIN=POINT_IN_POLYGONS;//点在多边形内
										polygonKey=keyStr;
										selectIndex=i;//点在多边形的第几个点
										selectMapPos=posList.get(selectIndex);
										selectPoint=new Point(PubDef.getPosOnMapFrom84(m_proj,selectMapPos),selectPointStyle);
										m_vdsPoint.remove(selectPolygon.getPoints().get(selectIndex));
										selectPolygon.getPoints().remove(selectIndex);
										m_vdsPoint.add(selectPoint);
										selectPolygon.getPoints().add(selectIndex,selectPoint);
										break;
									}
								}
								if(POINTIN==POINT_IN_POLYGONS){
									break;
								}
							}



							return super.onVectorElementClicked(arg0);
						}

					});

					//调整模式下点击地图不添加点
					mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
						@Override
						public void onClick(MapPos clickPos) {
						}
					});
				}

			}
		});
		ly_view_move.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//防止穿透
				return  true;
			}
		});
		// Leaves adjust mode: restores the controls, shows a tip again unless the user closed it,
		// gives the selected vertex its normal look back, clears the selection and gives map taps
		// back to clickMap.
		iv_move_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_adjust.setSelected(false);
				ly_view_move.setVisibility(View.GONE);
				iv_adjust.setVisibility(View.VISIBLE);
				iv_input_coord_group.setVisibility(View.VISIBLE);
				if(!isGoneTipView){
					plotAreaTip.setVisibility(View.VISIBLE);
				}
				if(!isGoneTipView2){
					plotAreaTip2.setVisibility(View.VISIBLE);
				}

				//还原选中的点
				if((POINTIN==POINT_IN_POINTLIST||POINTIN==POINT_IN_POLYGONS)&&selectIndex!=-1){
					// The last vertex of a list gets lastPointStyle back, and any other vertex
					// gets pointStyle.
					if(POINTIN==POINT_IN_POINTLIST){//点在 点集里
						Point newPoint;
						if(m_points.size()>0&&selectIndex==m_points.size()-1){
							newPoint=new Point(PubDef.getPosOnMapFrom84(m_proj,selectMapPos),lastPointStyle);
						}else{
							newPoint=new Point(PubDef.getPosOnMapFrom84(m_proj,selectMapPos),pointStyle);
						}
						m_vdsPoint.remove(selectPoint);
						m_points.remove(selectIndex);
						m_vdsPoint.add(newPoint);
						m_points.add(selectIndex,newPoint);
					}else{
						List<Point> polygonPoints= polygons.get(polygonKey).getPoints();
						Point newPoint;
						if(polygonPoints.size()>0&&selectIndex==polygonPoints.size()-1){
							newPoint=new Point(PubDef.getPosOnMapFrom84(m_proj,selectMapPos),lastPointStyle);
						}else{
							newPoint=new Point(PubDef.getPosOnMapFrom84(m_proj,selectMapPos),pointStyle);
						}
						m_vdsPoint.remove(selectPoint);
						m_vdsPoint.add(newPoint);
						polygonPoints.remove(selectIndex);
						polygonPoints.add(selectIndex,newPoint);
					}
					selectIndex=-1;
					selectMapPos=null;
					selectPoint=null;
					POINTIN=DEFAULT;
				}

				// Replaces the vertex-tap listener with one that only runs the default handling,
				// so vertex taps stop selecting.
				m_layerPoint.setVectorElementEventListener(new VectorElementEventListener(){
					@Override
					public boolean onVectorElementClicked(VectorElementClickInfo arg0) {
						return super.onVectorElementClicked(arg0);
					}

				});
				mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
					@Override
					public void onClick(MapPos clickPos) {
						clickMap(clickPos);
					}
				});

			}
		});
		// A press moves the selected vertex up (1) at once. While the finger stays down, each move
		// event after 500 ms moves it again, so holding repeats at the rate move events arrive.
		// Returning true keeps the later events of the gesture coming to this view.
		iv_move_top.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				long downTime = event.getDownTime();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:

						movePoint(1);
						event.getEventTime();
						if(!iv_move_top.isSelected()) {
							{
								iv_move_top.setSelected(true);
							}
						}
						break;

					case MotionEvent.ACTION_MOVE:
						long eventTime = event.getEventTime();
						long lasting = eventTime - downTime;
						if (lasting > 500) {
							// move


							movePoint(1);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						break;
					case MotionEvent.ACTION_UP:
						break;
				}
				if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
					iv_move_top.setSelected(false);
				}
				return true;
			}
		});
		// Same press-and-hold handling as iv_move_top, moving down (2).
		iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				long downTime = event.getDownTime();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						movePoint(2);

						event.getEventTime();
						if(!iv_move_bottom.isSelected()) {
							{
								iv_move_bottom.setSelected(true);
							}
						}
						break;

					case MotionEvent.ACTION_MOVE:
						long eventTime = event.getEventTime();
						long lasting = eventTime - downTime;
						if (lasting > 500) {
							// move
							movePoint(2);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						break;
					case MotionEvent.ACTION_UP:
						break;
				}
				if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
					iv_move_bottom.setSelected(false);
				}
				return true;
			}
		});

		// Same press-and-hold handling as iv_move_top, moving left (3).
		iv_move_left.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				long downTime = event.getDownTime();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:

						movePoint(3);
						event.getEventTime();
						if(!iv_move_left.isSelected()) {
							{
								iv_move_left.setSelected(true);
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:


						long eventTime = event.getEventTime();
						long lasting = eventTime - downTime;
						if (lasting > 500) {
							// move


							movePoint(3);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						break;
					case MotionEvent.ACTION_UP:
						break;
				}
				if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
					iv_move_left.setSelected(false);
				}
				return true;
			}
		});

		// Same press-and-hold handling as iv_move_top, moving right (4).
		iv_move_right.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				long downTime = event.getDownTime();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						movePoint(4);

						event.getEventTime();
						if(!iv_move_right.isSelected()) {
							{
								iv_move_right.setSelected(true);
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						long eventTime = event.getEventTime();
						long lasting = eventTime - downTime;
						if (lasting > 500) {
							// move
							movePoint(4);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						break;
					case MotionEvent.ACTION_UP:
						break;
				}
				if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
					iv_move_right.setSelected(false);
				}
				return true;
			}
		});

		// Closes the current ring into polygons when it is valid, so that another ring can be
		// started; it acts only in polygon mode. With saved rings but no current vertices,
		// checkIsPolygon rejects the click with its too-few-points toast.
		plotAreaIvMultipolygon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
					return ;
				}
				if(mType !=2) { //现在状态不是多边形绘制状态
					return;
				}
				//多边形的绘制
				if ((polygons == null || polygons.size() == 0) && CollectionUtil.isEmpty(m_pointList)) {
					ToastUtil.showMsgInCenterShort(mContext,"请先勾绘地块");
				}else{
					if(!checkIsPolygon()){
						return;
					}
					//多边形的绘制结束
					savePolygon();
				}



			}
		});

        // Asks the detail screen to move the map to the user's area, and shows a toast if it
        // reports none.
        map_iv_locate_work_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!mUiMgr.getConfigTaskTubanDetailMgr().locateToMyWorkArea()){
                    ToastUtil.showMsgInCenterLong(mContext, "抱歉，未获取到您的作业区！");
                }
            }
        });

        plot_area_back_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				if(iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
					return;
				}
                // 从第2步回退时清空数据
                if (step == 2) {
                    // Going back from step 2 drops the drawing and the step-1 center, so the
                    // center must be chosen again.
                    clear();
                    if (centerMarker != null) {
                        m_vdsCenter.remove(centerMarker);
                        centerMarker = null;
                        centerPos = null;
                    }
                }


                if (step > 1) {
                    --step;
                    refreshStepView();
                } else {
                    backBtnClick();
                }

            }
        });

        // Step 1 runs the center check. Step 2 sends when there is a valid current ring or a saved
        // ring, and otherwise moves on without a shape. Step 3 opens the measurement popup again.
        plot_area_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				if(iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
					return;
				}
                if (step == 1) {
                    // 检查中心点是否在作业区内
                    checkCenterPointInWorkArea();
                } else if (step == 2) {
                    // && binds tighter than ||, so the test reads (three or more legal vertices)
                    // or (at least one saved ring).
                    if (m_pointList.size() >= 3 && WyjzUtil.checkCompletePolygonLegal(m_pointList)
							||polygons!=null&&polygons.size()>0) {
						finishAndSendCloud();
                    } else {
                        if (step == needStep) {
                            stepFinish();
                        } else {
                            ++step;
                            refreshStepView();
                        }

                    }
                }else if (step == 3) {
                    showInfoPop();
                }
            }
        });

	}

	/**
	 * Builds the styles shared by all drawing: normal, selected and last vertex points, edges,
	 * ring fill and area text. Both setData overloads call it before initLayer.
	 */
	private void initGeometryStyle() {
		// point无默认图时
		PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
		pointStyleBuilder.setColor(new Color(-4380632));// 红色
		pointStyleBuilder.setSize(10);
		pointStyle = pointStyleBuilder.buildStyle();

		PointStyleBuilder selectPointStyleBuilder = new PointStyleBuilder();
		selectPointStyleBuilder
				.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
		selectPointStyleBuilder.setSize(30);
		selectPointStyle = selectPointStyleBuilder.buildStyle();

		PointStyleBuilder lastPointStyleBuilder = new PointStyleBuilder();
		lastPointStyleBuilder.setColor(new Color(-15009239));
		lastPointStyleBuilder.setSize(10);
		lastPointStyle = lastPointStyleBuilder.buildStyle();

		LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
		lineStyleBuilder.setWidth(2);
		lineStyleBuilder.setColor(new Color(0xFF0000FF));
		lineStyle = lineStyleBuilder.buildStyle();

		PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
		polygonStyleBuilder.setColor(new Color(0x660066CC));// 底色蓝
		polygonStyle = polygonStyleBuilder.buildStyle();

		TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
		textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
		textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
		textStyleBuilder.setStrokeColor(new Color(0xFFFF0000));
		textStyleBuilder.setColor(new Color(0xFFFF0000));
		textStyleBuilder.setHideIfOverlapped(false);//避免编号显示不全

		textStyle = textStyleBuilder.buildStyle();
	}

	/**
	 * Creates four data sources and layers and adds them to the map in the order line, polygon,
	 * point, center, then resets the vertex lists. Taps on polygon-layer elements go to
	 * PolygonClickListener. Map taps go first to mNewPolygonOverlay.onTap.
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

		((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);// 线图层
		((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);// 面图层
		((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);// 点图层
		((MainActivity) mContext).getMapView().getLayers().add(m_layerCenter);// 中心点图层

		// PolygonClickListener looks up the tapped element's ID in polygons to delete a saved
		// ring.
		m_layerPolygon.setVectorElementEventListener(new PolygonClickListener());

		m_pointList = new ArrayList<MapPos>();
		m_points = new ArrayList<Point>();
		m_lines = new ArrayList<Line>();
		m_texts = new ArrayList<Text>();
		m_tps = new ArrayList<Text>();// 夹点

		// The overlay forwards taps to clickMap until adjust mode replaces its listener.
		mNewPolygonOverlay = new NewPolygonOverlay();
		mNewPolygonOverlay.setClickable(true);
		mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {

			@Override
			public void onClick(MapPos pos) {
				clickMap(pos);
			}
		});

		((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {

			@Override
			public void onMapClicked(MapClickInfo mapClickInfo) {
				if (mNewPolygonOverlay != null
						&& mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
					MapPos pt = PubDef.getPos84FromPosOnMap(m_proj,
							mapClickInfo.getClickPos());// 转84 坐标系统一
					// A true result from onTap ends the handling here, so the default map click
					// does not run.
					if (mNewPolygonOverlay.onTap(pt)) {
						return;
					}
				}
				super.onMapClicked(mapClickInfo);
			}
		});
	}

	/**
	 * Marks the row of the current map type (2, 1, 4, 6 or 7) as selected and wires the five rows.
	 * Picking a different row clears the drawing. Moving between the rl_google and
	 * rl_google_street rows and the other rows, in either direction, also asks the detail screen
	 * to reload its layer data when it is in the stack.
	 */
	private void initLayerSwitch(final PopupWindow popupWindow, View popupView) {
		final RelativeLayout rl_vecmap = (RelativeLayout) popupView
				.findViewById(R.id.layerSwitch_vector);
		final RelativeLayout rl_imgmap = (RelativeLayout) popupView
				.findViewById(R.id.layerSwitch_image);
		final RelativeLayout rl_offline_imgmap = (RelativeLayout) popupView
				.findViewById(R.id.layerSwitch_offline_image);
		final RelativeLayout rl_google = (RelativeLayout) popupView
				.findViewById(R.id.layerSwitch_google);
		final RelativeLayout rl_google_street = (RelativeLayout) popupView
				.findViewById(R.id.layerSwitch_google_street);
		ImageView ivLayers = (ImageView) popupView.findViewById(R.id.user_showwp_switch);
		if (((MainActivity) mContext).getCurMapType() == 2) {
			rl_vecmap.setSelected(true);
			rl_imgmap.setSelected(false);
			rl_offline_imgmap.setSelected(false);
			rl_google.setSelected(false);
			rl_google_street.setSelected(false);
		} else if (((MainActivity) mContext)
				.getCurMapType() == 1) {
			rl_vecmap.setSelected(false);
			rl_imgmap.setSelected(true);
			rl_offline_imgmap.setSelected(false);
			rl_google.setSelected(false);
			rl_google_street.setSelected(false);
		} else if (((MainActivity) mContext)
				.getCurMapType() == 4) {
			rl_vecmap.setSelected(false);
			rl_imgmap.setSelected(false);
			rl_offline_imgmap.setSelected(true);
			rl_google.setSelected(false);
			rl_google_street.setSelected(false);
		} else if (((MainActivity) mContext)
				.getCurMapType() == 6) {
			rl_vecmap.setSelected(false);
			rl_imgmap.setSelected(false);
			rl_offline_imgmap.setSelected(false);
			rl_google.setSelected(true);
			rl_google_street.setSelected(false);
		} else if (((MainActivity) mContext)
				.getCurMapType() == 7) {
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
				// isRefresh is read before the selection changes: it is true when one of the
				// rl_google rows was selected.
				boolean isRefresh = rl_google.isSelected() || rl_google_street.isSelected();
				rl_vecmap.setSelected(true);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(false);
				rl_google_street.setSelected(false);
				((MainActivity) mContext).showOnlineMapVec();
				popupWindow.dismiss();
				if (isRefresh) {
					if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
						mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
					}
				}
			}

		});
		rl_imgmap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!rl_imgmap.isSelected()) {
					clear();
				}
				boolean isRefresh = rl_google.isSelected() || rl_google_street.isSelected();
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(true);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(false);
				rl_google_street.setSelected(false);
				((MainActivity) mContext).showOnlineMapImg();
				popupWindow.dismiss();
				if (isRefresh) {
					if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
						mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
					}
				}
			}

		});


		rl_offline_imgmap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!rl_offline_imgmap.isSelected()) {
					clear();
				}
				boolean isRefresh = rl_google.isSelected() || rl_google_street.isSelected();
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(true);
				rl_google.setSelected(false);
				rl_google_street.setSelected(false);
				((MainActivity) mContext).showTdtOfflineMapImg();
				popupWindow.dismiss();
				if (isRefresh) {
					if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
						mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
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
				// Here isRefresh is true only when coming from a row other than the two rl_google
				// rows.
				boolean isRefresh = !rl_google.isSelected() && !rl_google_street.isSelected();
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(true);
				rl_google_street.setSelected(false);
				((MainActivity) mContext).showGoogleMapImg();
				popupWindow.dismiss();
				if (isRefresh) {
					if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
						mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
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
				boolean isRefresh = !rl_google.isSelected() && !rl_google_street.isSelected();
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(false);
				rl_google_street.setSelected(true);
				((MainActivity) mContext).showGoogleMapStreet();
				popupWindow.dismiss();
				if (isRefresh) {
					if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
						mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
					}
				}
			}
		});

	}

	/**
	 * Inflates the layout and binds its views, hiding the adjust tools other than vertex adjust.
	 * It also wires the clicks and registers the sign receiver, so it should run once per layout;
	 * addLayout calls it only when mPlotAreaLayout is null.
	 */
	private void initUI() {
		mPlotAreaLayout = (ViewGroup) mInflater.inflate(R.layout.zjd_plot_area_layout, null);
		plotAreaBack = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_back);
		plotAreaTip = (CardView) mPlotAreaLayout.findViewById(R.id.plot_area_tip);
		plotAreaTipTv = (TextView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv);
		plotAreaTipCloseIv = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_close_iv);

		plotAreaTipStep2Tv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_step2_tv);

		plotAreaIvLayer = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_layer);
		new_plot_point_center_iv = (ImageView) mPlotAreaLayout
				.findViewById(R.id.new_plot_point_center_iv);
		plotAreaOperate = (LinearLayout) mPlotAreaLayout.findViewById(R.id.plot_area_operate);
		plotAreaIvMultipolygon = (ImageView) mPlotAreaLayout
				.findViewById(R.id.plot_area_iv_multipolygon);
		plotAreaIvRevoke = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_revoke);
		plotAreaIvOk = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_ok);
		plotAreaIvClear = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_clear);
		plotAreaFinishBtn = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_finish);

		plotAreaTip2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip2);
		plotAreaTipTv2 = (TextView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv2);
		plotAreaTipCloseIv2 = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_iv2);

		iv_input_coord_group = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_input_coord_group);

		///**** 工作区定位按钮 ***/
		map_iv_locate_work_area = (ImageView) mPlotAreaLayout
				.findViewById(R.id.map_iv_locate_work_area);
		map_iv_locate_work_area.setVisibility(View.VISIBLE);

		plot_area_back_step = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_back_step);
		plot_area_next_step = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_next_step);

		// ----------------------------新增手动调整
		mPlotAreaLayout.findViewById(R.id.ll_adjust).setVisibility(View.VISIBLE);

		// Only iv_adjust_point stays visible among the adjust tools.
		mPlotAreaLayout.findViewById(R.id.iv_adjust_len).setVisibility(View.GONE);
		mPlotAreaLayout.findViewById(R.id.iv_adjust_angle).setVisibility(View.GONE);
		mPlotAreaLayout.findViewById(R.id.iv_pan_whole).setVisibility(View.GONE);
		mPlotAreaLayout.findViewById(R.id.iv_rotate_whole).setVisibility(View.GONE);
		mPlotAreaLayout.findViewById(R.id.iv_map_pan).setVisibility(View.GONE);
		iv_adjust = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_adjust_point);
		ly_view_move = mPlotAreaLayout.findViewById(R.id.ly_view_move);
		iv_move_close = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_close);
		iv_move_top = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_top);
		iv_move_bottom = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_bottom);
		iv_move_left = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_left);
		iv_move_right = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_right);
		iv_switch_point = (ImageView) mPlotAreaLayout.findViewById(R.id.new_plot_switch_point_iv);

		initClick();

		registReciver();
	}

	// 定位
	private void locate() {
		// Focuses the map on the current fix or, without a nonzero fix, on the account's center;
		// with neither it returns and leaves the map as it is. Positions are converted to GCJ-02
		// when the map uses it.
		if (myLocationOverlay == null) {
			myLocationOverlay = mApp.getMyLocationOverlay();
		}

		GeoPoint geoPoint = myLocationOverlay.getMyLocation();
		if (geoPoint != null && geoPoint.getLatitudeE6() != 0 && geoPoint.getLongitudeE6() != 0) {
			// 最近60秒内没有定位信息
			if (System.currentTimeMillis() - myLocationOverlay.getLastLocationTime() > 60 * 1000) {
				// A fix older than 60 seconds is still used, but the user is warned.
				ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
			}
			if (mApp.is_gcj02) {// 地图是火星坐标系，需要偏移定位点
				geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
			}
		} else {// 未定位成功，按注册时的区域中心定位
			if (mApp.getMyAccount() != null && mApp.getMyAccount().dCenterLon > 0
					&& mApp.getMyAccount().dCenterLat > 0) {
				// The account's degrees are turned into the integers times 1E6 that GeoPoint
				// takes: 30.5 gives 30500000, and the cast truncates any fraction.
				geoPoint = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1E6),
						(int) (mApp.getMyAccount().dCenterLon * 1E6));
				if (mApp.is_gcj02) {
					geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
				}
			} else {
				return;
			}
		}
		// 定位到位置
		((MainActivity) mContext).getMapView().setFocusPos(
				PubDef.getPosOnMapFromGeoPoint(m_proj, geoPoint), 0.5f);

	}

	/**
	 * Moves the selected vertex one step in the direction index gives and rebuilds what draws it.
	 * The moved ring must still pass WyjzUtil.checkPolygonLegal; otherwise the old position is put
	 * back and a toast is shown. Without a selection it only shows a hint.
	 */
	private void movePoint(int index){
		if(this.selectIndex==-1||this.selectMapPos==null||this.selectPoint==null){
			ThreadUtil.runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
				}
			});
			return;
		}
		double lng;
		double lat;
		// z is carried over, so the moved point keeps its height.
		double z = this.selectMapPos.getZ();
		// 1 moves north, 2 south, 3 west, 4 east, each by NewCloudMgr's 0.1 step. The east/west
		// step takes the current latitude as input. Any other index keeps the position but still
		// redraws the point.
		switch (index) {
		case 1:
			lng = this.selectMapPos.getX();
			lat = this.selectMapPos.getY()+NewCloudMgr.getMoveLat(0.1);
			break;
		case 2:
			lng = this.selectMapPos.getX();
			lat = this.selectMapPos.getY()-NewCloudMgr.getMoveLat(0.1);
			break;
		case 3:
			lng = this.selectMapPos.getX()-NewCloudMgr.getMoveLng(this.selectMapPos.getY(),0.1);
			lat = this.selectMapPos.getY();
			break;
		case 4:
			lng = this.selectMapPos.getX()+NewCloudMgr.getMoveLng(this.selectMapPos.getY(),0.1);
			lat = this.selectMapPos.getY();
			break;
		default:
			lng = this.selectMapPos.getX();
			lat = this.selectMapPos.getY();
			break;
		}

		if(POINTIN==POINT_IN_POINTLIST){
			MapPos movePoint = new MapPos(lng,lat,z);
			// The move is applied to m_pointList before the check, so the check sees the new
			// shape.
			this.m_pointList.remove(selectIndex);
			this.m_pointList.add(selectIndex, movePoint);
			boolean bRlt = WyjzUtil.checkPolygonLegal(this.m_pointList);
			if(bRlt){
				this.selectMapPos = movePoint;
				// The vertex number label is redrawn only if one exists at that index.
				if(this.selectIndex<this.m_tps.size()){
					this.m_vdsLine.remove(this.m_tps.get(selectIndex));
					this.m_tps.remove(selectIndex);
					this.m_tps.add(selectIndex,getTextPoint(movePoint,selectIndex+1));
					this.m_vdsLine.add(this.m_tps.get(selectIndex));
				}
				
				// The fill, the area label and all edges with their labels are removed and
				// rebuilt, because two edges and the area depend on the moved vertex.
				if(this.m_polygon != null){
					this.m_vdsPolygon.remove(m_polygon);
				}					

				if(this.m_text != null){
					this.m_vdsPolygon.remove(m_text);
				}
				
				if (this.m_lines != null && this.m_lines.size() > 0) {
					for (Line ln : m_lines) {
						this.m_vdsLine.remove(ln);
					}
				}
				
				if (this.m_texts != null && this.m_texts.size() > 0) {
					for (Text tx : m_texts) {
						this.m_vdsLine.remove(tx);
					}
				}				
										
				this.m_vdsPoint.remove(selectPoint);
				this.m_points.remove(selectIndex);
				this.selectPoint = new Point(PubDef.getPosOnMapFrom84(this.m_proj, selectMapPos), selectPointStyle);
				this.m_vdsPoint.add(selectPoint);
				this.m_points.add(selectIndex, selectPoint);

				if (this.m_pointList.size() >= 2) {
					this.m_lines.clear();					
					this.m_texts.clear();	
					
					// Edges from vertex i to i+1 for each consecutive pair, then the closing edge
					// from the first vertex to the last.
					for (int i = 0; i < this.m_pointList.size() - 1; i++) {	    	
						Line ln = MapUtil.getLine(this.m_proj, this.m_pointList.get(i), this.m_pointList.get(i + 1), this.lineStyle);
						Text tx = this.getText(this.m_pointList.get(i),this.m_pointList.get(i + 1));
						if(((MainActivity) this.mContext).getCurMapType()==3){
							ln.attachTerrain(true);
						}else{					
							ln.attachTerrain(false);
						}
						
						this.m_lines.add(ln);
						this.m_texts.add(tx);		    	
						this.m_vdsLine.add(ln);
						this.m_vdsLine.add(tx);					
					}												
					
				}
				
				if (this.m_pointList.size() >= 3) {
					Line ln = MapUtil.getLine(this.m_proj, this.m_pointList.get(0), this.m_pointList.get(this.m_pointList.size()-1), this.lineStyle);
					Text tx = this.getText(this.m_pointList.get(0),this.m_pointList.get(this.m_pointList.size()-1));
					if(((MainActivity) this.mContext).getCurMapType()==3){
						ln.attachTerrain(true);
					}else{					
						ln.attachTerrain(false);
					}
					
					this.m_lines.add(ln);	
					this.m_texts.add(tx);	
					this.m_vdsLine.add(ln);	
					this.m_vdsLine.add(tx);
				}
				
				if(this.m_pointList.size() >= 3){
					this.m_polygon = MapUtil.getPolygon(this.m_proj, this.m_pointList, this.polygonStyle);
					if(this.m_polygon != null){
						this.m_vdsPolygon.add(m_polygon);
					}
					this.addTextOverlay();

				}
			}else{
				ThreadUtil.runOnUiThread(new Runnable() {			
					@Override
					public void run() {
						ToastUtil.showMsg(mContext, "绘制的多边形不合法");						
					}
				});
				
				// Puts the old position back at the same index, so the ring is as it was before
				// the move.
				this.m_pointList.remove(selectIndex);
				this.m_pointList.add(selectIndex, this.selectMapPos);
			}
			
		}else if(POINTIN==POINT_IN_POLYGONS){
			// A saved ring's posList is changed in place and checked. On success its fill, area
			// label, delete marker, edges and labels are removed and rebuilt, and the selected
			// Point is swapped in its points list.
			MapPos movePoint = new MapPos(lng,lat,z);
			GWMultiPolygon poly =polygons.get(this.polygonKey);	
			if(poly != null){
				List<MapPos> plist = poly.getPosList();
				plist.remove(selectIndex);
				plist.add(selectIndex, movePoint);
				boolean bRlt = WyjzUtil.checkPolygonLegal(plist);
				if(bRlt){												
					this.m_vdsPolygon.remove(poly.getDelelteMarker());
					this.m_vdsPolygon.remove(poly.getPolygon());
					this.m_vdsPolygon.remove(poly.getAreaTx());

					for (Text tx : poly.getTexts()) {
						this.m_vdsLine.remove(tx);
					}
					for (Line ln : poly.getLines()) {
						this.m_vdsLine.remove(ln);
					}										

					this.selectMapPos = movePoint;	
					this.m_vdsPoint.remove(selectPoint);
					poly.getPoints().remove(selectIndex);					
					this.selectPoint = new Point(PubDef.getPosOnMapFrom84(this.m_proj, selectMapPos), selectPointStyle);					
					this.m_vdsPoint.add(selectPoint);
					poly.getPoints().add(selectIndex, selectPoint);
				
					poly.polygon = MapUtil.getPolygon(this.m_proj, poly.getPosList(), this.polygonStyle);									
					poly.areaTx = this.getTextOverlay(poly.getPosList());
					this.m_vdsPolygon.add(poly.getPolygon());
					this.m_vdsPolygon.add(poly.getAreaTx());
					this.m_vdsPolygon.add(poly.getDelelteMarker());

					// Edges and labels are rebuilt as refreashGWMultiPolgyon draws them, closing edge included.
					addEdges(poly);
					
				}else{
					ThreadUtil.runOnUiThread(new Runnable() {			
						@Override
						public void run() {
							ToastUtil.showMsg(mContext, "绘制的多边形不合法");						
						}
					});
					
					plist.remove(selectIndex);
					plist.add(selectIndex, this.selectMapPos);
				}
			}
			
			
		}		
	}

	/**
	 * Builds a child request for service with the same geometry, area and region, and with
	 * parentId set to service's id. A worker thread then fetches temporal options for four
	 * analyses, builds the display, choose and exchange strings, adds to mNeedQueryTime and
	 * submits the request. The outcome and cloudService are posted to mHandler as message 2.
	 */
	private void newAddAdvCloudInfo(CloudService service){
		 CloudService cloudService = new CloudService();
	     if (PhoneUtil.isPad(this.mContext)) {
	         cloudService.picWidth = 530;
	         cloudService.picHeight = 426;
	     }
	     cloudService.isCoorTrans = 1;
	     cloudService.id = UUID.randomUUID().toString();
	     cloudService.missionId = service.missionId;
	     cloudService.parentId = service.id;
	     cloudService.type = service.type;
	     cloudService.mj = service.mj;
	     cloudService.radius = service.radius;
	     cloudService.shape = service.shape;
	     cloudService.wkt = service.wkt;
	     cloudService.centerLat = service.centerLat;
	     cloudService.centerLon = service.centerLon;
	     cloudService.regionCode = service.regionCode;
	     cloudService.regionName = service.regionName;
	     ThreadUtil.runOnSubThreadS(new Runnable() {
	         @Override
	         public void run() {
	             // 分析类型获取

	             List<AnalyzeTypeTemporal> remoteList = new ArrayList<AnalyzeTypeTemporal>();
	             List<AnalyzeTypeTemporal> landList = new ArrayList<AnalyzeTypeTemporal>();
	             List<AnalyzeTypeTemporal> agropaList = new ArrayList<AnalyzeTypeTemporal>();
	             List<AnalyzeTypeTemporal> planList = new ArrayList<AnalyzeTypeTemporal>();
	             // Each fetch runs only if the one before it succeeded, so m_bResult is false from
	             // the first failure on and the request is not submitted.
	             m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
	                     "遥感影像分析", remoteList, strErr);
	             if (m_bResult) {
	                 m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
	                         "地类分析", landList, strErr);
	             }
	             if (m_bResult) {
	                 m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
	                         "基本农田分析", agropaList, strErr);
	             }
	             if (m_bResult) {
	                 m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
	                         "规划分析", planList, strErr);
	             }
	             StringBuilder disString = new StringBuilder();
	             StringBuilder chooseString = new StringBuilder();
	             StringBuilder exchangeString = new StringBuilder();
	             if(m_bResult){
	                 disString.append("审批备案分析");
	                 disString.append("、");
	                 disString.append("耕地等别分析");
	                 disString.append("、");
	                 disString.append("自然保护区分析");
	                 disString.append("、");
	                 disString.append("遥感影像分析");

	                 // The four fixed analyses in disString add four times getQueryTime(2).
	                 mNeedQueryTime += (CloudUtil.getQueryTime(2) * 4);

	                 String remoteString = CloudUtil.getAnalyzeTypeTemporalStr(
	                         "遥感影像分析", remoteList);
	                 String landString = CloudUtil.getAnalyzeTypeTemporalStr(
	                         "地类分析", landList);
	                 String agropaString = CloudUtil.getAnalyzeTypeTemporalStr(
	                         "基本农田分析", agropaList);
	                 String planString = CloudUtil.getAnalyzeTypeTemporalStr(
	                         "规划分析", planList);
	                 
	                 if(!TextUtils.isEmpty(landString)){
	                     chooseString.append(landString);
	                     chooseString.append("、");
	                 }

	                 if(!TextUtils.isEmpty(remoteString)){
	                     chooseString.append(remoteString);
	                     chooseString.append("、");
	                 }

	                 if(!TextUtils.isEmpty(agropaString)){
	                     chooseString.append(agropaString);
	                     chooseString.append("、");
	                 }

	                 if(!TextUtils.isEmpty(planString)){
	                     chooseString.append(planString);
	                     chooseString.append("、");
	                 }
	                 // Drops the trailing 、 left after the last appended part.
	                 if(chooseString.length()>0){
	                     chooseString.deleteCharAt(chooseString.length()-1);
	                 }

	                 // The estimate grows by getQueryTime(3) for each remote and land option
	                 // fetched.
	                 mNeedQueryTime += (CloudUtil.getQueryTime(3) * (remoteList
	                         .size() + landList.size()));

	                 exchangeString.append(String.format(Locale.getDefault(),
	                         "%s|%s|%s", "基本农田保护", "基本农田分析", "地类分析"));
	                 mNeedQueryTime += CloudUtil.getQueryTime(4);

	                 cloudService.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(
	                         mContext,null,disString.toString(),chooseString.toString(),exchangeString.toString());

	                 StringBuilder resultString = new StringBuilder();
	                 cloudService.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(
	                         null,disString.toString(),chooseString.toString(),exchangeString.toString(),resultString);
	             
	                 cloudService.requestTime = Constant.SDF_REQUESTTIME_DB
	                         .format(new Date());
	                 cloudService.mod= CloudMod.Gallery.getValue();
	                 String cloudString = CloudUtil
	                         .changeNotArrayDateToJson(cloudService);

	                 m_bResult = mApp.getSurveyLogic().addNewCloudQuery(
	                         cloudService.id, cloudService.bh, cloudString,
	                         cloudService.centerLon, cloudService.centerLat,
	                         cloudService.parentId, CloudMod.valueOf(cloudService.mod), true,
	                         new StringBuffer(), new StringBuffer(), strErr);
	             }

	             // The message is posted whether or not the request was submitted; msg.obj carries
	             // the child request.
	             Message msg = new Message();
	             msg.what = 2;
	             msg.obj = cloudService;
	             mHandler.sendMessage(msg);
	         }
	     });
	}

	/**
	 * Rebuilds a saved ring's fill and area label from its posList, adds its delete marker again,
	 * rebuilds its edges through addEdges and replaces its Points. Old elements are not removed
	 * here, so callers clear the data sources first.
	 */
	private void refreashGWMultiPolgyon(GWMultiPolygon poly){
		if(poly != null){
			poly.polygon = MapUtil.getPolygon(this.m_proj, poly.getPosList(), this.polygonStyle);									
			poly.areaTx = this.getTextOverlay(poly.getPosList());
			this.m_vdsPolygon.add(poly.getPolygon());
			this.m_vdsPolygon.add(poly.getAreaTx());
			this.m_vdsPolygon.add(poly.getDelelteMarker());

			addEdges(poly);
			List<MapPos> posList = poly.getPosList();
	    	
	    	List<Point> pointls = new ArrayList<Point>();
	    	for (int i = 0; i < posList.size(); i++) {
	    		Point pt =null;
	    		// The selection style applies only when this ring is the one selected in adjust
	    		// mode, compared by identity; the other vertices get the normal style or, for the
	    		// last one, lastPointStyle.
	    		if(this.POINTIN==POINT_IN_POLYGONS&&this.polygons.get(this.polygonKey)==poly){
	    			if(this.selectIndex==i){
	    				pt = new Point(PubDef.getPosOnMapFrom84(this.m_proj, posList.get(i)), this.selectPointStyle);
	    			}else{
	    				pt = new Point(PubDef.getPosOnMapFrom84(this.m_proj, posList.get(i)), (i==posList.size()-1)?this.lastPointStyle:this.pointStyle);
	    			}
	    		}else{
	    			pt = new Point(PubDef.getPosOnMapFrom84(this.m_proj, posList.get(i)), (i==posList.size()-1)?this.lastPointStyle:this.pointStyle);
	    		}
	    				    								
	    		pointls.add(pt);				    		
	    	}											    	
			poly.points = pointls  ;
			for (Point pt : poly.getPoints()) {
				this.m_vdsPoint.add(pt);
			}
			
			
		}
	}

	/**
	 * Builds the polygon's edges, with the closing edge from three vertices on, and their length
	 * labels, stores them on it and adds them to the line source.
	 */
	private void addEdges(GWMultiPolygon poly){
		List<Line> lines = new ArrayList<Line>();
		List<Text> texts = new ArrayList<Text>();
		List<MapPos> posList = poly.getPosList();
		// Edges join consecutive vertices, and from three vertices on the last one to the first.
		if (posList.size() >= 2) {
			// Example: three vertices give edges 0-1, 1-2 and 2-0 through the modulo, while two
			// vertices give only 0-1.
			for (int i = 0; i < posList.size() - (posList.size() >= 3 ? 0 : 1); i++) {
				Line ln = MapUtil.getLine(this.m_proj, posList.get(i), posList.get((i + 1) % posList.size()), this.lineStyle);
				Text tx = this.getText(posList.get(i), posList.get((i + 1) % posList.size()));
				if(((MainActivity) this.mContext).getCurMapType()==3){
					ln.attachTerrain(true);
				}else{
					ln.attachTerrain(false);
				}

				lines.add(ln);
				texts.add(tx);
			}
		}

		// The ring's old lists are replaced, not taken out of m_vdsLine, so callers remove them or
		// clear the source first.
		poly.lines = lines;
		poly.texts = texts;
		for (Line ln : poly.getLines()) {
			this.m_vdsLine.add(ln);
		}
		for (Text tx : poly.getTexts()) {
			this.m_vdsLine.add(tx);
		}
	}

	/**
	 * Redraws each saved ring through refreashGWMultiPolgyon; a null map does nothing.
	 */
	private void refreashGWMultiPolygons(Map<String,GWMultiPolygon> polygons){
		if(polygons != null){
			for (String key : polygons.keySet()) {
		    	GWMultiPolygon poly = polygons.get(key);
		    	this.refreashGWMultiPolgyon(poly);
		    }
		}
	}

    /**
     * Passes the stored center, the shape and the region buffers to the detail screen and
     * refreshes its icons. f_lon and f_lat are parsed by StringUtil.getDouble, which is given 0.0.
     */
    private void refreshShape() {
        String shape = tuBanKeyValue.get(isShape1 ? "f_shape1" : "f_shape");
        mUiMgr.getConfigTaskTubanDetailMgr().refreshZjdLayerDatas(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0),
                StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0), shape, xzqdmBuf.toString(),
                xzqmcBuf.toString(), xzqdmSysBuf.toString());
        mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
        mUiMgr.getConfigTaskTubanDetailMgr().resetCloudIcon();
    }

    private void registReciver(){
        // A new receiver is made on each call; destroyLayout unregisters it and sets the field to
        // null.
        signResultReciver = new SignResultReciver();
        IntentFilter intentFilter = new IntentFilter("com.leader.sign_result");
        // The receiver is registered as not exported, so only this app's own broadcasts reach
        // it. Below API 33 ContextCompat does this with the app's own signature permission.
        ContextCompat.registerReceiver(mContext, signResultReciver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Undoes the last vertex: takes it off with its Point, its number label, up to two edges and
     * up to two labels (the edge to it and the closing edge), adds a new closing edge when three
     * or more vertices remain, and redraws like clickMap. Example: four vertices with edges 0-1,
     * 1-2, 2-3 and 3-0 become three with 0-1, 1-2 and the new 2-0.
     */
    private void revoke() {

        if(m_pointList != null && m_pointList.size() > 0) {
            m_pointList.remove(m_pointList.size() - 1);
        }
        if(m_points != null && m_points.size() > 0) {
            m_vdsPoint.remove(m_points.get(m_points.size() - 1));
            m_points.remove(m_points.size() - 1);
            // The vertex that is now last gets lastPointStyle again.
            changeNormalPointToLast();
        }

        if(m_tps != null && m_tps.size() > 0) {
            m_vdsLine.remove(m_tps.get(m_tps.size() - 1));
            m_tps.remove(m_tps.size() - 1);
        }
        //移除线
        if(m_lines != null && m_lines.size() > 0) {
            m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
            m_lines.remove(m_lines.size() - 1);
        }

        //移除线
        if(m_lines != null && m_lines.size() > 0) {
            m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
            m_lines.remove(m_lines.size() - 1);
        }

        //移除边文本
        if(m_texts != null && m_texts.size() > 0) {
            m_vdsLine.remove(m_texts.get(m_texts.size() - 1));
            m_texts.remove(m_texts.size() - 1);
        }

        //移除边文本
        if(m_texts != null && m_texts.size() > 0) {
            m_vdsLine.remove(m_texts.get(m_texts.size() - 1));
            m_texts.remove(m_texts.size() - 1);
        }

        if(m_pointList != null && m_pointList.size() > 2) {
            //加闭合线
            MapPos mpShow1 = m_pointList.get(0);
            MapPos mpShow2 = m_pointList.get(m_pointList.size()-1);
            // The line is held as a VectorElement, so it is added to m_lines through a raw-typed
            // cast.
            VectorElement line = MapUtil.getLine(m_proj, mpShow1, mpShow2, lineStyle);
            Text t = getText(mpShow1,mpShow2);
            if(((MainActivity) mContext).getCurMapType() == 3) {
                line.attachTerrain(true);
            }else {
                line.attachTerrain(false);
            }
            ((ArrayList) m_lines).add(line);
            m_texts.add(t);
        }

        // All three sources are cleared and refilled, saved rings first, as in clickMap.
        m_vdsPolygon.clear();
        m_vdsLine.clear();
        m_vdsPoint.clear();

        refreashGWMultiPolygons(polygons);
        for (Point p : m_points) {
            m_vdsPoint.add(p);
        }
        for(Line line : m_lines) {
            m_vdsLine.add(line);
        }
        for(Text t : m_texts) {
            m_vdsLine.add(t);
        }
        for(Text t : m_tps) {
            m_vdsLine.add(t);
        }

        if(m_pointList.size() >= 3) {
            m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
            if(m_polygon != null) {
                m_vdsPolygon.add(m_polygon);
            }

            addTextOverlay();
        }
    }

    /**
     * Clears f_requestid so that the record refers to no request, then writes the whole record.
     */
    private boolean saveGalleryAndRefresh(ConfigTaskTuban taskTuban) {
        for(TaskField taskField : taskTuban.getTaskFields()) {
            if(taskField.f_fieldname.equals("f_requestid")) {
                taskField.setValue("");
                break;
            }
        }
        // A failed update is logged and shown, and false is returned.
        if(!dataManager.updateData(taskTuban, " f_id = ?", new String[]{tuBanKeyValue.get("f_id")})) {
            Log.e("haha", "accept: " + strErr);
            Toast.makeText(mContext, "地块范围保存失败", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Moves the current ring into polygons under a fresh UUID. Its vertices, fill, edges, labels
     * and Points are copied, and a delete marker tagged with the UUID is made; then the current
     * ring is cleared and all saved rings are redrawn. The button and coordinate-input paths check
     * the ring with checkIsPolygon first.
     */
    private void savePolygon() {
        //保存当前多边形
        List<MapPos> posList = new ArrayList<>();
        // Copies are needed because m_pointList and the other lists are cleared below; the copied
        // positions keep only x and y.
        for (MapPos pos : m_pointList) {
            posList.add(new MapPos(pos.getX(), pos.getY()));
        }
        Polygon polygon = MapUtil.getPolygon(m_proj, posList, polygonStyle);

        if (polygons == null) {
            polygons = new Hashtable<>();
        }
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

        Text textOverlay = getTextOverlay(posList);
        String uuid = UUID.randomUUID().toString();
        // addPolygonDeleteIv reads m_pointList, so it has to run before the lists are cleared
        // below.
        Marker iconMarker = addPolygonDeleteIv();
        iconMarker.setMetaDataElement("ID", new Variant(uuid));
        polygons.put(uuid, new GWMultiPolygon(uuid, polygon, lines, texts, points, textOverlay, posList, iconMarker));

        m_vdsPolygon.clear();
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts.clear();
        m_tps.clear();

        refreashGWMultiPolygons(polygons);
    }

    /**
     * Writes the list as a closed JTS polygon WKT into f_shape or f_shape1, both in tuBanKeyValue
     * and in the record's field, then refreshes the related screen and closes this one. For
     * f_shape1 only the detail screen is refreshed, and the database is not written here; for
     * f_shape the record is written, and a failed write leaves the screen open with a toast.
     */
    private void saveWKT(List<MapPos> mapPos){

        Spatialcalculate.toAreaMapPos(mapPos);

        if(mapPos.size()==0){
            return;
        }
        Coordinate[] coords =new Coordinate[mapPos.size()+1];
        for(int i=0;i< mapPos.size();i++){
            coords[i]=new Coordinate(mapPos.get(i).getX(),mapPos.get(i).getY());
        }

        // The first coordinate is repeated at the end to close the ring, so four vertices give
        // five coordinates.
        coords[coords.length-1]=coords[0];//封闭
        GeometryFactory factory = new GeometryFactory();
        Geometry geo = factory.createPolygon(factory.createLinearRing(coords),null);

        if(isShape1) {
            tuBanKeyValue.put("f_shape1",  geo.toText());
            for(TaskField taskField : configTaskTuban.getTaskFields()) {
                if(taskField.f_fieldname.equals("f_shape1")) {
                    taskField.setValue(geo.toText());
                    break;
                }
            }
        }else {
            tuBanKeyValue.put("f_shape", geo.toText());
            for(TaskField taskField : configTaskTuban.getTaskFields()) {
                if(taskField.f_fieldname.equals("f_shape")) {
                    taskField.setValue(geo.toText());
                    break;
                }
            }
        }
        if(isShape1) {
            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(geo.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(), "");
            mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
        }else {
            if (dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{tuBanKeyValue.get("f_id")})) {
                mUiMgr.getSnapDetailMgr().refreshLayerDatas(geo.toText());
                mUiMgr.getSnapDetailMgr().refreshNavIcon();
            } else {
                Toast.makeText(mContext, "地块范围保存失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                return;

            }
        }

        backBtnClick();

    }

    /**
     * Gives other classes in the package a way to call saveWKTAndSendCloud.
     */
    static void saveWKTAndSendCloudFor(ConfigZjdPlotAreaMgr mgr, List<MapPos> mapPos) {
        mgr.saveWKTAndSendCloud(mapPos);
    }

    /**
     * 保存地块范围wkt
     * @param mapPos
     */
    private void saveWKTAndSendCloud(List<MapPos> mapPos){
        // Builds two WKT forms of the drawing: gcj02_wkt from the vertices as drawn and gps_wkt
        // from vertices converted by GCJ02Util, to WGS84 when is_gcj02 is set and otherwise to
        // GCJ-02. More than one ring in total gives a MultiPolygon, and a single ring gives a
        // Polygon.
        String gps_wkt;
        String gcj02_wkt;
        GeometryFactory factory = new GeometryFactory();

        // With no current vertices, polygons must hold at least one ring.
        if(mapPos.size()!=0) {
            //保存当前多边形
            com.vividsolutions.jts.geom.Polygon geometry = getWktPolygonByPos(mapPos);
            gcj02_wkt = geometry.toString();

            List<MapPos> mapPosGps = new ArrayList<>();
            if(mApp.is_gcj02) {//如果当前是gcj02==true, 保存时要解码成WGS84, 否则保存时要编码成gcj02.
                for (MapPos pos : mapPos) {
                    mapPosGps.add(GCJ02Util.gcj02ToGps84(pos));
                }
            }else {
                for (MapPos pos : mapPos) {
                    mapPosGps.add(GCJ02Util.gps84ToGcj02(pos));
                }
            }
            com.vividsolutions.jts.geom.Polygon geoGps = getWktPolygonByPos(mapPosGps);

            // Saved rings fill the arrays in the Hashtable's key order, and the current ring goes
            // last.
            if (polygons != null && polygons.size() != 0) {
                int len = polygons.size() + 1;
                com.vividsolutions.jts.geom.Polygon[] geometries = new com.vividsolutions.jts.geom.Polygon[len];
                com.vividsolutions.jts.geom.Polygon[] geometriesGps = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                int i = 0;
                for (String key : polygons.keySet()) {

                    GWMultiPolygon gWMultiPolygon = polygons.get(key);
                    com.vividsolutions.jts.geom.Polygon tmp = getWktPolygonByPos(gWMultiPolygon.getPosList());
                    geometries[i] = tmp;

                    List<MapPos> mapPosgps = new ArrayList<>();
                    if(mApp.is_gcj02) {//如果当前是gcj02==true, 保存时要解码成WGS84, 否则保存时要编码成gcj02.
                        for (MapPos pos : gWMultiPolygon.getPosList()) {
                            mapPosgps.add(GCJ02Util.gcj02ToGps84(pos));
                        }
                    }else {
                        for (MapPos pos : gWMultiPolygon.getPosList()) {
                            mapPosgps.add(GCJ02Util.gps84ToGcj02(pos));
                        }
                    }

                    com.vividsolutions.jts.geom.Polygon tmpGps = getWktPolygonByPos(mapPosgps);
                    geometriesGps[i++] = tmpGps;
                }
                geometries[len - 1] = geometry;
                MultiPolygon multiPolygon = factory.createMultiPolygon(geometries);
                gcj02_wkt = multiPolygon.toString();
                geometriesGps[len - 1] = geoGps;
                MultiPolygon multiPolygonGps = factory.createMultiPolygon(geometriesGps);
                gps_wkt = multiPolygonGps.toString();
            }else {
                gps_wkt = geoGps.toString();
            }
        }else {
            // With no current ring and one saved ring, that ring is written as a plain Polygon.
            if(polygons.size() == 1) {
                String key = null;
                for(String k : polygons.keySet()) {
                    key = k;
                    break;
                }
                GWMultiPolygon gwMultiPolygon = polygons.get(key);
                Geometry geometry = getWktPolygonByPos(gwMultiPolygon.getPosList());
                gcj02_wkt = geometry.toString();

                List<MapPos> posListGps = new ArrayList<>();
                if(mApp.is_gcj02) {//如果当前是gcj02==true, 保存时要解码成WGS84, 否则保存时要编码成gcj02.
                    for (MapPos pos : gwMultiPolygon.getPosList()) {
                        posListGps.add(GCJ02Util.gcj02ToGps84(pos));
                    }
                }else {
                    for (MapPos pos : gwMultiPolygon.getPosList()) {
                        posListGps.add(GCJ02Util.gps84ToGcj02(pos));
                    }
                }
                Geometry g = getWktPolygonByPos(posListGps);
                gps_wkt = g.toString();
            }else {
                com.vividsolutions.jts.geom.Polygon[] geometries = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                com.vividsolutions.jts.geom.Polygon[] geometriesGps = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                int i = 0;
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gWMultiPolygon = polygons.get(key);
                    com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(gWMultiPolygon.getPosList());
                    geometries[i] = polygon;

                    List<MapPos> mapPosListGps = new ArrayList<>();
                    if(mApp.is_gcj02) {//如果当前是gcj02==true, 保存时要解码成WGS84, 否则保存时要编码成gcj02.
                        for (MapPos pos : gWMultiPolygon.getPosList()) {
                            mapPosListGps.add(GCJ02Util.gcj02ToGps84(pos));
                        }
                    }else {
                        for (MapPos pos : gWMultiPolygon.getPosList()) {
                            mapPosListGps.add(GCJ02Util.gps84ToGcj02(pos));
                        }
                    }
                    com.vividsolutions.jts.geom.Polygon polygonGps = getWktPolygonByPos(mapPosListGps);
                    geometriesGps[i++] = polygonGps;
                }
                MultiPolygon multiPolygon = factory.createMultiPolygon(geometries);
                gcj02_wkt = multiPolygon.toString();
                MultiPolygon multiPolygonGps = factory.createMultiPolygon(geometriesGps);
                gps_wkt = multiPolygonGps.toString();
            }
        }

        // Either way, the shape fields end up with the WGS84 form and f_shape_g with the GCJ-02
        // form: when the map uses GCJ-02 the drawn form goes to f_shape_g, and otherwise the
        // converted form does.
        if(mApp.is_gcj02) {
            for(TaskField f : configTaskTuban.getTaskFields()){
                if(f.f_fieldname.equals("f_shape_g")){
                    f.setValue(gcj02_wkt);
                    break;
                }
            }
            // For isShape1 both keys in tuBanKeyValue receive the shape, but only the f_shape1
            // field is set on the record.
            if(isShape1) {
                tuBanKeyValue.put("f_shape1", gps_wkt);
                tuBanKeyValue.put("f_shape", gps_wkt);
                for(TaskField taskField : configTaskTuban.getTaskFields()) {
                    if(taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(gps_wkt);
                        break;
                    }
                }
            }else {
                tuBanKeyValue.put("f_shape", gps_wkt);
                for(TaskField taskField : configTaskTuban.getTaskFields()) {
                    if(taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(gps_wkt);
                        break;
                    }
                }
            }
        }else {
            for(TaskField f : configTaskTuban.getTaskFields()){
                if(f.f_fieldname.equals("f_shape_g")){
                    f.setValue(gps_wkt);
                    break;
                }
            }
            if(isShape1) {
                tuBanKeyValue.put("f_shape1", gcj02_wkt);
                tuBanKeyValue.put("f_shape", gcj02_wkt);
                for(TaskField taskField : configTaskTuban.getTaskFields()) {
                    if(taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(gcj02_wkt);
                        break;
                    }
                }
            }else {
                tuBanKeyValue.put("f_shape", gcj02_wkt);
                for(TaskField taskField : configTaskTuban.getTaskFields()) {
                    if(taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(gcj02_wkt);
                        break;
                    }
                }
            }
        }

        // Online and with a network, the cloud request follows. Otherwise the record is written
        // with f_requestid cleared, and the step moves on unless that write fails.
        if(mApp.isOnlineLogin() && (ConnectUtil.isNetworkConnected(mContext))) {
            sendCloudQuery();
        }else {
            if(!saveGalleryAndRefresh(configTaskTuban)) {
                return;
            }

            if(step == needStep) {
                stepFinish();
            }else {
                step++;
                refreshStepView();
            }

        }
    }

    /**
     * Shows the controls of the current step: in step 1 the center icon and the layer button, in
     * step 2 the drawing tools and the adjust button, in step 3 a tip chosen by hasZs and the
     * measurement popup. Other values change nothing.
     */
    private void refreshStepView() {

        switch (step) {
            case 1:
                plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step1));
                plotAreaTipTv.setVisibility(View.VISIBLE);
                plotAreaTipStep2Tv.setVisibility(View.GONE);
                plot_area_back_step.setVisibility(View.GONE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setText("下一步");
                plotAreaOperate.setVisibility(View.GONE);
                new_plot_point_center_iv.setVisibility(View.VISIBLE);
                iv_adjust.setVisibility(View.GONE);
                plotAreaIvLayer.setVisibility(View.VISIBLE);
                break;
            case 2:
                plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step2));
                plotAreaTipTv.setVisibility(View.GONE);
                plotAreaTipStep2Tv.setVisibility(View.VISIBLE);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                // The button reads 完成 in step 2 only when step 2 is the last step.
                if(step == needStep) {
                    plot_area_next_step.setText("完成");
                }else {
                    plot_area_next_step.setText("下一步");
                }
                plotAreaOperate.setVisibility(View.VISIBLE);
                new_plot_point_center_iv.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                plotAreaIvLayer.setVisibility(View.INVISIBLE);
                break;
            case 3:
                if(hasZs){
                    plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step3_zs));
                }else{
                    plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step3_kz));
                }
                plotAreaTipTv.setVisibility(View.VISIBLE);
                plotAreaTipStep2Tv.setVisibility(View.GONE);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setText("下一步");
                plotAreaOperate.setVisibility(View.GONE);
                new_plot_point_center_iv.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.GONE);
                plotAreaIvLayer.setVisibility(View.INVISIBLE);

                showInfoPop();
                break;
            default:
                break;
        }


    }

    /**
     * Gives f_zdkzxx default values computed from the shape, unless it already holds an area, a
     * count or measurement entries. The default has the area with two decimals, the number of
     * points minus one as the count, and one length for each edge, named T1T2, T2T3 and so on.
     */
    private void saveZdkzxx() {
        boolean bhasdata = false;
        String zdkzxx = tuBanKeyValue.get("f_zdkzxx");
        zdkzxx = StringUtil.getString(zdkzxx, "null", "");

        // 判断是否含有宗地控制点信息
        if (!TextUtils.isEmpty(zdkzxx)) {
            // A parse failure is ignored, and the defaults are built in its place.
            try {
                KZInfoBean kzInfoBean = JSON.parseObject(zdkzxx, KZInfoBean.class);
                if (kzInfoBean != null && (
                        !TextUtils.isEmpty(kzInfoBean.getMj()) ||
                                !TextUtils.isEmpty(kzInfoBean.getGs()) ||
                                CollectionUtil.isNotEmpty(kzInfoBean.getBeen()))) {
                    bhasdata = true;
                }
            } catch (Exception e) {
            }
        }

        // Without a shape, nothing is written.
        if (!bhasdata) {
            String shape = "";
            if (isShape1) {
                shape = tuBanKeyValue.get("f_shape1");
            } else {
                shape = tuBanKeyValue.get("f_shape");
            }
            if (!TextUtils.isEmpty(shape)) {
                NumberFormat ddf1 = new DecimalFormat("##0.00");

                ArrayList<GeoPoint> points = MapUtil.getGeoPointList(shape);
                if (CollectionUtil.isNotEmpty(points)) {
                    KZInfoBean kzInfoBean = new KZInfoBean();
                    double m = Spatialcalculate.toArea(points);
                    kzInfoBean.setMj(ddf1.format(m));
                    // The count and the loop both use size - 1: for example, five points give a
                    // count of 4 and four edges.
                    kzInfoBean.setGs((points.size() - 1) + "");

                    List<JZDMeasuerBean> measureList = new ArrayList<>();
                    for (
                            int i = 0;
                            i < points.size() - 1;
                            i++) {
                        JZDMeasuerBean bean = new JZDMeasuerBean();
                        int previousIndex = i + 1;
                        int nextIndex = i + 2;
                        // The last edge's name wraps to T1: with five points the fourth edge is
                        // T4T1, measured from point 3 to point 4.
                        if (nextIndex == points.size()) {
                            nextIndex = 1;
                        }
                        bean.setName("T" + previousIndex + "T" + nextIndex + "(米):");
                        double x = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(points.get(i), points.get(previousIndex));
                        bean.setLength(StringUtil.getDouble(ddf1.format(x), 0));
                        measureList.add(bean);
                    }
                    kzInfoBean.setBeen(measureList);

                    // 给"宗地控制信息"字段赋默认值
                    String zdkzxx2 = JSON.toJSONString(kzInfoBean);
                    if (!TextUtils.isEmpty(zdkzxx2)) {
                        if (configTaskTuban != null) {
                            for (TaskField p : configTaskTuban.getTaskFields()) {
                                if (p.f_fieldname.equals("f_zdkzxx")) {
                                    p.setValue(zdkzxx2);
                                    tuBanKeyValue.put("f_zdkzxx", (String) p.getValue());
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Files one cloud request per available service for the saved shape under a shared requestid,
     * in an Observable that runs the server calls one after another. On success the requests are
     * stored, the record is written (status 4 becomes 5) and the step advances. On failure the
     * server's message is shown, the record is written with f_requestid cleared, and the step
     * advances as well.
     */
    private void sendCloudQuery() {
        // 如果是离线登录状态的话
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        // 无网络连接
        if (!ConnectUtil.isNetworkConnected(this.mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        // Without any service the record is still written with f_requestid cleared, but the step
        // does not advance.
        if (CollectionUtil.isEmpty(cloudServices)) {
            // 该账号没有可用的云查询服务
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            //拍照或者录像保持在图册并刷新
            saveGalleryAndRefresh(configTaskTuban);
            return;
        }
        String shape = "";
        if (isShape1) {
            shape = tuBanKeyValue.get("f_shape1");
        } else {
            shape = tuBanKeyValue.get("f_shape");
        }

        byte[] bytes = null;
        Geometry geom = null;
        WKTReader wktReader = new WKTReader();
        WKBWriter wkbWriter = new WKBWriter();
        try {
            geom = wktReader.read(shape);
            bytes = wkbWriter.write(geom);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (geom == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }
        //计算圆心
        ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geom);
        // x sums mLat and y sums mLon, so after dividing by 1,000,000 the value named lon is the
        // mean latitude and lat the mean longitude. They are assigned crosswise below, which gives
        // centerLat from mLat and centerLon from mLon. Example: mLat 30000000 and 30000002 give a
        // centerLat of 30.000001.
        long x = 0;
        long y = 0;
        double lon = 0;
        double lat = 0;

        // With no points both values stay 0.
        if (points == null || points.size() == 0) {
        } else {
            for (GeoPoint p : points) {
                x += p.mLat;
                y += p.mLon;
            }
            x = x / points.size();
            y = y / points.size();
            lon = (double) x / 1000000;
            lat = (double) y / 1000000;
        }

        // Example: an area of 2000 becomes 3.00 after dividing by 666.66 and rounding half up to
        // two places.
        double mj = MapUtil.getArea(shape);
        BigDecimal b = new BigDecimal(mj / 666.66).setScale(2, BigDecimal.ROUND_HALF_UP);
        mj = b.doubleValue();
        String requestid = UUID.randomUUID().toString();
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());

        for (CloudService cloudService : cloudServices) {
            //请求ID 唯一标识一次请求 此账号的多个节点使用相同的requestID
            cloudService.id = UUID.randomUUID().toString();

            cloudService.requestId = requestid;
            cloudService.bh = "";
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = 2;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = geom.toText();
            cloudService.shape = bytes;
            cloudService.centerLat = lon;
            cloudService.centerLon = lat;
            cloudService.mj = mj;
            // radius is the square root of the rounded area divided by π; 3.00 gives about 0.977.
            cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(b)) / Math.PI);
            cloudService.requestTime = requestTime;
            cloudService.mod = CloudMod.Gallery.getValue();
            cloudService.typeMark = 0;
        }
        // The record's f_requestid points at this batch; a failure later clears it through
        // saveGalleryAndRefresh.
        for (TaskField p : configTaskTuban.getTaskFields()) {
            if (p.f_fieldname.equals("f_requestid")) {
                p.setValue(requestid);
                break;
            }
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();
        // The first failed request emits an error with strErr's text and stops the loop, so later
        // services are not sent. onNext is emitted only after all requests succeeded.
        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> emitter) throws Exception {
                boolean isSuccess = true;
                for (CloudService service : cloudServices) {
                    String jsonString = CloudUtil.changeNotArrayDateToJson(service);
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(service.id, service.nodeId, service.requestId, service.tag, service.typeMark, service.bh, jsonString, service.centerLon, service.centerLat, CloudMod.valueOf(service.mod), strCloudAreaCode, strLocationName, returnId, strErr);
                    if (!m_bResult) {
                        emitter.onError(new Throwable("新增云查询请求失败：" + String.valueOf(strErr)));
                        isSuccess = false;
                        break;
                    } else {
                        isSuccess = true;
                    }
                    PubDef.CountyInfo struCountyInfo0 = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), struCountyInfo0, strErr)) {
                        service.regionName = struCountyInfo0.name;
                    }
                    service.regionCode = strCloudAreaCode.toString();
                    service.locationName = strLocationName.toString();
                    // Any local row under the temporary id is deleted before the id is replaced by
                    // the id the server returned.
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(service.id, strErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(service.id, strErr);
                    }
                    service.id = returnId.toString();
                }
                if (isSuccess) {
                    emitter.onNext(cloudServices);
                    emitter.onComplete();
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> cloudServices) throws Exception {
                for (CloudService service : cloudServices) {
                    //将云查询数据存入数据库
                    service.state = 0;
                    CloudDbManager.getInstance(mContext).addNewCloudToDb(service, strErr);
                }
                mProgressDialog.dismiss();
                if (!dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")})) {
                    Log.e("haha", "accept: " + String.valueOf(strErr));
                    ToastUtil.showMsg(mContext, "保存图斑数据失败！");
                    return;
                }
                // A record in status 4 moves to status 5, both in the map and in its field, and is
                // written a second time.
                if (tuBanKeyValue.get("f_status").equals("4")) {
                    tuBanKeyValue.put("f_status", "5");
                    for (TaskField p : configTaskTuban.getTaskFields()) {
                        if (p.f_fieldname.equals("f_status")) {
                            p.setValue(5);
                            break;
                        }
                    }
                    dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
                }

                // stepFinish makes the same detail-screen refresh as refreshShape, so refreshShape
                // is called only when moving on to another step.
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
                // The message checked here is the one built in subscribe from strErr.
                mProgressDialog.dismiss();
                String message = throwable.getMessage();
                if (message != null && message.contains("云查询权限范围")) {
                    // 不在云查询权限范围内
                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", Gravity.CENTER);
                } else {
                    ToastUtil.showMsgLongTime(mContext, throwable.getMessage());
                }
                //拍照或者录像保持在图册并刷新
                saveGalleryAndRefresh(configTaskTuban);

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

    /**
     * Sets the drawing mode. Mode 1 hides the drawing tools, shows the center icon and focuses the
     * map the way locate does; any other mode only records mType.
     */
    private void setData(int status) {
        mType = status;
        if (status == 1) {
            plotAreaOperate.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.GONE);
            new_plot_point_center_iv.setVisibility(View.VISIBLE);
            if (myLocationOverlay == null) {
                myLocationOverlay = mApp.getMyLocationOverlay();
            }
            GeoPoint geoPoint = myLocationOverlay.getMyLocation();
            if (geoPoint != null && geoPoint.getLatitudeE6() != 0 && geoPoint.getLongitudeE6() != 0) {
                if ((System.currentTimeMillis() - myLocationOverlay.getLastLocationTime()) > 60 * 1000) {
                    // 超过1分钟未收到最新的GPS位置，做个提示
                    ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                }
                if (mApp.is_gcj02) {
                    geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                }
            } else {
                if (mApp.getMyAccount() != null && mApp.getMyAccount().dCenterLon > 0
                        && mApp.getMyAccount().dCenterLat > 0) {
                    geoPoint = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1E6),
                            (int) (mApp.getMyAccount().dCenterLon * 1E6));
                    if (mApp.is_gcj02) {
                        geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                    }
                } else {
                    return;
                }
            }
            ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, geoPoint), 0.5f);
        }
    }

    /**
     * Fills in default measurements, then shows the popup at the bottom for configTaskTuban.
     * Saving finishes the screen, scanning starts media capture for slot 0 (type 202) or slot 1
     * (type 203), and showing images opens the viewer with request code 1113. Dismissing the popup
     * lowers step by one and redraws.
     */
    private void showInfoPop() {
        saveZdkzxx();
        // Created once and reused; setInfos refreshes its contents on each call.
        if (infoPop == null) {
            infoPop = new ConfigZjdMeasurePop(mContext, mPlotAreaLayout, 1);
        }
        infoPop.setInfos(configTaskTuban, hasZs, true, dataManager);
        infoPop.showAtLocation(mPlotAreaLayout, Gravity.BOTTOM, 0, 0);
        infoPop.setPopListener(new ConfigZjdMeasurePop.OnPopListener() {

            @Override
            public void onSave() {
                if (infoPop != null) {
                    infoPop.dismiss();
                    Toast.makeText(mContext, "保存成功!", Toast.LENGTH_SHORT).show();
                }
                stepFinish();
            }

            @Override
            public void onSelectScan(int who) {
                ConfigZjdPlotAreaMgr.this.who = who;
                if (ConfigZjdPlotAreaMgr.this.who == 0) {
                    takeMedias(202);
                } else {
                    takeMedias(203);
                }
            }

            @Override
            public void onShowImgs(List<Media> mediaArray, int position, int who, boolean isShowBottomMediaInputLayout) {
                ConfigZjdPlotAreaMgr.this.who = who;
                MediaPicViewActivity.activityStart((MainActivity) mContext, position,  false, mediaArray, true, ConfigZjdPlotAreaMgr.this.who, 1113);
            }
        });
        // onDismiss also runs when onSave dismisses the popup, so step goes down before stepFinish
        // closes the screen.
        infoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                step--;
                refreshStepView();
            }
        });
    }

    /**
     * 图层下新加一个图层切换pop
     */
    private void showPopLayer(View mask) {
        // Builds a new layer popup on each call and shows it below the given view.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popupWindow, contentView);
        popupWindow.setTouchable(true);
        // A background drawable together with setOutsideTouchable lets a tap outside the popup
        // close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);
        // Shown below the button, shifted 136 dip to the left.
        popupWindow.showAsDropDown(mask, DensityUtil.dip2px(mContext, -136), 0);
    }

	/**
	 * True only while the layout exists and is VISIBLE; hiddenLayout's GONE makes it false.
	 */
	@Override
	protected boolean isVisible() {
		return mPlotAreaLayout != null
				&& mPlotAreaLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * 控制输入窗口对外是否显示
	 *
	 * @param view
	 *            其他控件层View
	 */
	private void showPopViewGroup(View view) {
		// The popup and its listeners are built on first use and reused afterwards.
		if (popupWindowGroup == null) {
			popViewGroup = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coordinate_group,
					null);

			backGroup = popViewGroup.findViewById(R.id.back_group);//返回控件
			confirmGroup = popViewGroup.findViewById(R.id.title_right_group);//确定控件
			et_group = popViewGroup.findViewById(R.id.et_group);//输入框

			backGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindowGroup.dismiss();
				}
			});

			confirmGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same parsing rules as formatCoor, except that the closing pair is compared
					// with Double.equals. The points go into the current ring through clickMap and
					// the map zooms to them, without a ring being saved.
					if (et_group.getText() == null || et_group.getText().toString().trim().equals("")) {
						ToastUtil.showMsgInCenterShort(mContext, "请输入坐标串");
						return;
					}
					List<Double> list = new ArrayList<Double>();
					String text = et_group.getText().toString().trim();//文本输入的字符串

					Pattern p = Pattern.compile("\\d+(\\.\\d+)?");
					Matcher m = p.matcher(text);
					while (m.find()) {
						list.add(Double.parseDouble(m.group(0)));
					}
					if (list.size() == 0 || list.size() % 2 == 1) {
						ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
						return;
					}
					// A closing pair equal to the first is dropped only when there are at least
					// four numbers.
					if (list.size() > 3) {
						if (list.get(0).equals(list.get(list.size() - 2)) && list.get(1).equals(list.get(list.size() - 1))) {
							list.remove(list.size() - 1);
							list.remove(list.size() - 1);
						}
					}

					List<MapPos> mapPosList = new ArrayList<>();
					int i = 0;
					while (i < list.size()) {
						if (list.get(i) < 70 || list.get(i) > 140) {
							ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
							return;
						}
						if (list.get(i + 1) < 0 || list.get(i + 1) > 60) {
							ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
							return;
						}
						MapPos mapPos = new MapPos(list.get(i), list.get(i + 1));
						mapPosList.add(mapPos);
						i += 2;
					}
					if (!WyjzUtil.checkPolygonLegal(mapPosList)) {
						ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
						return;
					}

				    // clickMap's isCover and isIllegal are not read here, so rejected points are
				    // simply left out of the ring.
				    for (int j = 0; j < mapPosList.size(); j++) {
						clickMap(mapPosList.get(j));
					}
					zoomToBound(m_pointList);

					popupWindowGroup.dismiss();
				}
			});


			popupWindowGroup = new PopupWindow(popViewGroup,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					//清空输入框并收起软键盘
					et_group.getText().clear();
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
					// The keyboard is hidden now and again 333 ms later from a Timer thread; the
					// timer cancels itself after that run.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
							timer.cancel();
						}
					}, 333);
				}
			});
			popupWindowGroup.setFocusable(true);// 设置PopupWindow可获得焦点
			popupWindowGroup.setOutsideTouchable(true);// 设置PopupWindow外部可触摸
			popupWindowGroup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		popupWindowGroup.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);
		// The keyboard is requested 333 ms after the popup shows, from a Timer thread, and the
		// timer cancels itself after one run.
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
	 * Hands the final center, shape and region buffers to the detail screen, refreshes its icons
	 * and closes this screen.
	 */
	private void stepFinish(){
		String shape;
		if(isShape1)
			shape=tuBanKeyValue.get("f_shape1");
		else
			shape=tuBanKeyValue.get("f_shape");
		mUiMgr.getConfigTaskTubanDetailMgr().refreshZjdLayerDatas(StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0.0),StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0.0),
				shape,xzqdmBuf.toString(),xzqmcBuf.toString(),xzqdmSysBuf.toString());
		mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
		mUiMgr.getConfigTaskTubanDetailMgr().resetCloudIcon();
		backBtnClick();
	}

	/**
	 * Starts the camera screen for this record's gallery with request code 10003; f_type_type is
	 * set only when typetype is not 0.
	 */
	private void takeCamera(int typetype) {
		Intent intent = new Intent(mContext, ConfigTaskSelfCameraActivity.class);
		intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
		intent.putExtra("isRecordMode", false);
		intent.putExtra("gallery_id", tuBanKeyValue.get("f_id"));
		intent.putExtra("map_type", ((MainActivity) mContext).getCurMapType());
		intent.putExtra("taskinfo", taskInfo);
		intent.putExtra("drone_num", 0);
		intent.putExtra("request_code", 10003);
		if(typetype!=0)
			intent.putExtra("f_type_type", typetype);

		((MainActivity) mContext).startActivityForResult(intent, 10003);
	}

//	更换媒体文件的状态后，刷新拍照和语音列表
	public void changeMedia(Media media){
		// Stores a media item's new type, then reloads both popup lists, type 202 into slot 0 and
		// type 203 into slot 1, newest first. A failed query shows an empty list.
		if(media != null){
			dataManager.updateMediaTypetype(media.getTypeType(), " f_id = ? ",
					new String[]{media.getId()});
			if(infoPop!=null){
				String [] fiterTypetype=new String[]{
						tuBanKeyValue.get("f_id"),
						String.valueOf(202),
				};
				List<Media> listCamera = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", fiterTypetype,
						"order by f_time desc", null, strErr);
				if (listCamera == null) {
					listCamera = new ArrayList<Media>();
				}
				infoPop.setMedias(0,listCamera);

				fiterTypetype = new String[]{
						tuBanKeyValue.get("f_id"),
						String.valueOf(203),
				};

				List<Media> listRecord = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", fiterTypetype,
						"order by f_time desc", null, strErr);
				if (listRecord == null) {
					listRecord = new ArrayList<Media>();
				}
				infoPop.setMedias(1,listRecord);
			}
		}
	}

//	删除媒体文件，同时要刷新已拍照和语音显示列表
	public void deleteMedia(Media media){
		// Deletes the item from this record and reloads only the list of the slot that who names.
		if(media != null){
			dataManager.deleteMedia("f_id = ? and f_galleryid = ?",
					new String[]{media.getId(), tuBanKeyValue.get("f_id")});
			if(infoPop!=null){
				String [] fiterTypetype=new String[]{
						tuBanKeyValue.get("f_id"),
						String.valueOf(who==0?202:203),
				};
				List<Media> listCamera = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", fiterTypetype,
						"order by f_time desc", null, strErr);
				if (listCamera == null) {
					listCamera = new ArrayList<Media>();
				}
				infoPop.setMedias(who,listCamera);
			}
		}
	}

	/**
	 * Fits the map to the bounds of the points, within the screen from below the status bar down
	 * to 90 dip above the bottom edge.
	 */
	private void zoomToBound(List<MapPos> pointList) {
		ArrayList<GeoPoint> pargeoPoint = new ArrayList<GeoPoint>();
		for (int i = 0; i < pointList.size(); i++) {

			GeoPoint geoPoint = PubDef.MapPos84ToGeoPoint(pointList.get(i));
			pargeoPoint.add(geoPoint);
		}
		MapBounds SquareBounds = MapUtil.getMapBounds(m_proj, pargeoPoint);
		ScreenPos Topline = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
		ScreenPos Bottomline = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext,90));
		ScreenBounds screenBounds = new ScreenBounds(Topline, Bottomline);
		mMapView.moveToFitBounds(SquareBounds, screenBounds, false, 0);
	}

	/**
	 * Adds the layout to the container when it is not there yet, building it on first use;
	 * otherwise it only makes the layout visible again.
	 */
	@Override
	protected void addLayout() {
		if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
			if (mPlotAreaLayout == null) {
				initUI();
			}
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mUiContainer.addView(mPlotAreaLayout, params);
		} else {
			mPlotAreaLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Tears this screen down, resets the map, lets the base class pop it, then focuses the screen
	 * that is now on top: a SnapDetailMgr zooms to its gallery, and a ConfigTaskTubanDetailMgr
	 * zooms to its shape.
	 */
	@Override
	public void backBtnClick() {
		destroyLayout();
		((MainActivity) mContext).showMap(false, false, false, false, false,
				false, false, false, false, false);
		super.backBtnClick();
		if(mUiMgr.getUIMgrList().size()!=0){
			List<BaseUIMgr> managerList=mUiMgr.getUIMgrList();
			BaseUIMgr manager=managerList.get(managerList.size()-1);
			if(manager instanceof SnapDetailMgr){
				((SnapDetailMgr) manager).focusAndZoomToGallery();
			} else if(manager instanceof ConfigTaskTubanDetailMgr){
				mUiMgr.getConfigTaskTubanDetailMgr().focusAndZoomToShapeWithoutMedia();
			}
		}
	}

	/**
	 * Removes the layout and the four layers, drops the drawing state and the selection, clears
	 * the saved rings, unregisters the sign receiver and forgets the popup. setData must run again
	 * before anything can be drawn.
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
		m_texts = null;
		m_tps = null;
		m_polygon = null;
		m_text = null;
		centerMarker = null;
		centerPos = null;
		iv_adjust.setSelected(false);
		selectIndex = -1;
		selectPoint = null;
		selectMapPos = null;
		POINTIN = DEFAULT;
		if (m_layerPoint != null) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerPoint);
			m_layerPoint = null;
			m_vdsPoint = null;
		}
		if (m_layerLine != null) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerLine);
			m_layerLine = null;
			m_vdsLine = null;
		}
		if (m_layerPolygon != null) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerPolygon);
			m_layerPolygon = null;
			m_vdsPolygon = null;
		}
		if (m_layerCenter != null) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerCenter);
			m_layerCenter = null;
			m_vdsCenter = null;
		}
		if (polygons!=null){
			polygons.clear();
		}
		if(signResultReciver!=null){
			mContext.unregisterReceiver(signResultReciver);
			signResultReciver=null;
		}
		infoPop=null;
	}

	/**
	 * Annotated to require RECORD_AUDIO with request code 12. It offers taking a photo, which
	 * passes typetype on to takeCamera, or picking one through select.
	 */
	@Permission(value = Manifest.permission.RECORD_AUDIO, requestCode = 12)
	public void getAudioPermission(int typetype){
		final QuestionPicSourceDialog questionPicDialog = new QuestionPicSourceDialog(
				mContext, 0);

		questionPicDialog.setOnPicSourceDialogListener(new QuestionPicSourceDialog.OnPicSourceClickListener() {
			@Override
			public void takepic(int position) {
				takeCamera(typetype);//拍照
				questionPicDialog.dismiss();
			}

			@Override
			public void choose(int position) {
				select();
				questionPicDialog.dismiss();
			}
		});
		questionPicDialog.show();
	}

	/*拍照权限被拒绝时的回调方法，请求码与 takeMedias 注解的请求码对应*/
	@PermissionCancel(rquestCode = 122)
	public void onTakeMediaPermissionCancel() {
		// Matches the request code 122 on takeMedias.
		ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
	}

	// 语音拍照
	@Permission(value = Manifest.permission.CAMERA, requestCode = 122)
	private void takeMedias(int typetype) {
		// Annotated to require CAMERA with request code 122, then goes on to getAudioPermission.
		getAudioPermission(typetype);
	}

	/**
	 * Hides the layout and takes the four layers off the map without dropping them, clears the
	 * selection, and saves the focus and zoom so that showLayoutFromStack can restore the whole
	 * view.
	 */
	@Override
	// 隐藏得，重置返回时控制
	public void hiddenLayout() {
		if (mPlotAreaLayout != null) {
			mPlotAreaLayout.setVisibility(View.GONE);
		}
		iv_adjust.setSelected(false);
		selectIndex = -1;
		selectPoint = null;
		selectMapPos = null;
//		清空点线面覆盖物图标
		if (m_layerPoint != null) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerPoint);
		}
		if (m_layerLine != null) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerLine);
		}
		if (m_layerPolygon != null) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerPolygon);
		}
		if (m_layerCenter != null) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerCenter);
		}

		mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
		mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
	}

    /**
     * Copies each picked file that exists into this record's media folder, shrinks it while it is
     * 10 MiB or more, and inserts a photo Media row typed 202 or 203 from who; then it reloads
     * that list in the popup. A file already in the folder is not copied again, but it is still
     * recorded.
     */
    public void pickPhoto(ArrayList<String> photos) {
        if (photos != null && photos.size() > 0) {
            // 新建媒体图片目录
            String mediaPath = SurveyApp.CONFIG_TASK_PATH + File.separator + "media" + File.separator + tuBanKeyValue.get("f_id");
            for (String fromPath : photos) {
                File fromF = new File(fromPath);
                boolean isPhoto = fromF.exists();
                if (isPhoto) {
                    if (!new File(mediaPath).exists()) {
                        new File(mediaPath).mkdirs();
                    }
                    String toPath = mediaPath + File.separator + fromF.getName();
                    File toF = new File(toPath);
                    if (!toF.exists()) {
                        try {
                            toF.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // 将图片复制到文件夹下面
                        FileUtil.copyFile(fromPath, toPath);
                    }
                    // Recompresses at quality 40 until the copy is under 10 MiB (10 * 1024 * 1024
                    // = 10,485,760 bytes) or a pass no longer shrinks it. Each pass decodes
                    // the current file again, so a 12 MiB copy is rewritten at least once.
                    long lastLength = Long.MAX_VALUE;
                    while (toF.length() >= 10 * 1024 * 1024 && toF.length() < lastLength) {
                        lastLength = toF.length();
                        ImgCompressUtil.qualityCompress(BitmapFactory.decodeFile(toPath), toF, 40);
                    }

                    Media media = new Media();
                    media.setId(UUID.randomUUID().toString());
                    media.setGalleryOrDailyTaskId(tuBanKeyValue.get("f_id"));
                    media.setLocalPath(toPath);
                    media.setTime(String.valueOf(System.currentTimeMillis()));
                    media.setType(Media.TYPE_PHOTO);
                    // Example form of the server path: media, user id, record id, time, type and
                    // media id, separated by slashes and ending in .jpg.
                    media.setServerpath(String.format(Locale.getDefault(),
                            "media/%s/%s/%s/%s/%s.%s",
                            ((SurveyApp) mContext.getApplicationContext()).getUserID(),
                            tuBanKeyValue.get("f_id"), media.getTime(), media.getType(), media.getId(), "jpg"
                    ));
                    int code = 202;
                    if (who == 0) {
                        code = 202;
                    } else {
                        code = 203;
                    }
                    media.setTypeType(code);
                    media.calAndSetCheckCode(mApp.m_AppKey == null ? "" : mApp.m_AppKey.toString());
                    dataManager.insertMedia(media, strErr);

                }


            }
        }
        // 刷新信息弹窗中的媒体列表
        if (infoPop != null) {
            String conditions = "f_galleryid=? and f_typetype = ? ";
            String[] valus = new String[]{tuBanKeyValue.get("f_id"), who == 0 ? String.valueOf(202) : String.valueOf(203)};
            List<Media> tempMedias = dataManager.selectMedias(conditions, valus, "order by f_time desc", null, strErr);
            // An empty or failed reload leaves the popup's list as it was.
            if (CollectionUtil.isNotEmpty(tempMedias)) {
                infoPop.setMedias(who, tempMedias);
            }
        }
    }

    /**
     * Opens the photo picker without a camera entry, in select mode 1, with request code 1112.
     */
    public void select() {
        Intent intent = new Intent(mContext, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", false);
        intent.putExtra("select_mode", 1);
        ((MainActivity) mContext).startActivityForResult(intent, 1112);
    }

    /**
     * Prepares a full run: stores the task, record and options, opens the record's database,
     * copies key fields into tuBanKeyValue, builds styles and layers, focuses the map and shows
     * step 1. The layout views must already exist, and each call adds four new layers to the map.
     */
    public void setData(ConfigTaskInfo taskInfo, ConfigTaskTuban mConfigTaskTuban, boolean isShape1, int mAreaUnit, int mNeedStep, boolean mHasZs) {
        this.isShape1 = isShape1;
        this.taskInfo = taskInfo;
        configTaskTuban = mConfigTaskTuban;
        areaUnit = mAreaUnit;
        needStep = mNeedStep;
        hasZs = mHasZs;

        // The database file and the table are named after the first TaskField's table, so the
        // field list must not be empty.
        String dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskTuban.getTaskFields().get(0).f_tablename + ".db";
        String tablename = configTaskTuban.getTaskFields().get(0).f_tablename;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, dbPath, tablename, configTaskTuban.getTaskFields());
        tuBanKeyValue.clear();
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", (String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", (String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", (String) field.getValue());
            } else if (field.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", field.getValue() + "");
            } else if (field.f_fieldname.equals("f_lon")) {
                tuBanKeyValue.put("f_lon", field.getValue() + "");
            } else if (field.f_fieldname.equals("f_lat")) {
                tuBanKeyValue.put("f_lat", field.getValue() + "");
            } else if (field.f_fieldname.equals("f_zdkzxx")) {
                tuBanKeyValue.put("f_zdkzxx", String.valueOf(field.getValue()));
            }
        }
        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);
        iv_adjust.setVisibility(View.GONE);
        iv_adjust.setSelected(false);
        initGeometryStyle();
        initLayer();
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        isGoneTipView = false;
        isGoneTipView2 = false;
        locate();
        step = 1;
        refreshStepView();
    }

    /**
     * Lighter setup for a record alone: it uses f_shape, copies fewer fields and builds styles and
     * layers, but leaves step, task and map focus as they were.
     */
    public void setData(ConfigTaskTuban mConfigTaskTuban) {
        isShape1 = false;
        configTaskTuban = mConfigTaskTuban;

        String dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskTuban.getTaskFields().get(0).f_tablename + ".db";
        String tablename = configTaskTuban.getTaskFields().get(0).f_tablename;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, dbPath, tablename, configTaskTuban.getTaskFields());
        tuBanKeyValue.clear();
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", (String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", (String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", (String) field.getValue());
            } else if (field.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", field.getValue() + "");
            }
        }

        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);
        initGeometryStyle();
        initLayer();
        iv_adjust.setVisibility(View.GONE);
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        isGoneTipView = false;
        isGoneTipView2 = false;
    }

    /**
     * Shows the 1 km warning dialog. Each button calls the listener and then dismisses; with a
     * null listener neither button does anything.
     */
    public AlertDialog showDialog(final onCheckListener onCheckListener) {
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(R.layout.plot_area_tip_dialog_layout)
                .create();
        dialog.show();
        TextView contentTv = dialog.findViewById(R.id.content_tv);
        TextView okTv = dialog.findViewById(R.id.ok_tv);
        TextView reWriteTv = dialog.findViewById(R.id.reset_write_tv);
        contentTv.setText("您勾绘的范围距拍照点已超过" + 1 + "公里");
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCheckListener != null) {
                    onCheckListener.onOk();
                    dialog.dismiss();
                }
            }
        });
        reWriteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCheckListener != null) {
                    onCheckListener.onReWrite();
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    /**
     * Shows the base screen, adds the layout, sets up the map for this screen and pads the scale
     * bar by 10 and 60 dip.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, true, false, false, false);
        ((MainActivity) mContext).hideLocAreaBtn();
        ((MainActivity) mContext).hideSobotBtn();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    /**
     * Returns to this screen: adds back the layers hiddenLayout took off and restores the saved
     * focus and zoom without animation.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, true, false, false, false);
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
        if (null != mCenterPos) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0f);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0f);
        }
        ((MainActivity) mContext).hideLocAreaBtn();
        ((MainActivity) mContext).hideSobotBtn();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    /**
     * Reloads the popup's list for the slot in who after media were taken; an empty result keeps
     * the old list.
     */
    public void takeMediaFinish() {
        if (infoPop != null) {
            String conditions = "f_galleryid=? and f_typetype = ? ";
            String[] valus = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(who == 0 ? 202 : 203)};
            List<Media> tempMedias = dataManager.selectMedias(conditions, valus, "order by f_time desc", null, strErr);
            if (CollectionUtil.isNotEmpty(tempMedias)) {
                infoPop.setMedias(who, tempMedias);
            }
        }
    }

    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    /**
     * One saved ring together with everything drawn for it. refreashGWMultiPolgyon, addEdges and
     * movePoint replace its fields in place, and movePoint edits posList in place, so the getters
     * hand out live lists.
     */
    private class GWMultiPolygon {
        private String uuid;        // 面Id
        private Polygon polygon;    // 图形信息
        private List<Line> lines;   // 矢量线信息
        private List<Text> texts;   // 文字信息
        private List<Point> points; // 顶点信息
        private Text areaTx;        // 面积信息
        private List<MapPos> posList;   // 地图点集合信息
        private Marker delelteMarker;   // 删除按钮信息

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

        // The coordinate lists and the JTS polygon are built from posList on each call, so a
        // vertex moved in place is seen.
        public List<Double> getPosListX() {
            List<Double> xs = new ArrayList<>();
            for (MapPos mapPos : posList) {
                xs.add(mapPos.getX());
            }
            return xs;
        }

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

        public com.vividsolutions.jts.geom.Polygon getWktPolygon() {
            return getWktPolygonByPos(posList);
        }
    }

    /**
     * Looks up the tapped element's ID metadata in polygons. savePolygon tags each ring's delete
     * marker with the ring's key, so tapping a marker removes that ring's marker, fill, area
     * label, edges, labels and points and deletes its entry.
     */
    private class PolygonClickListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo info) {
            // 非默认状态时不允许移除图斑
            if (POINTIN != DEFAULT) {
                return false;
            }

            String id = info.getVectorElement().getMetaDataElement("ID").getString();
            if (null != polygons) {
                GWMultiPolygon groupPolygon = polygons.get(id);
                if (null != groupPolygon) {
                    m_vdsPolygon.remove(groupPolygon.getDelelteMarker());
                    m_vdsPolygon.remove(groupPolygon.getPolygon());
                    m_vdsPolygon.remove(groupPolygon.getAreaTx());
                    List<Line> lines = groupPolygon.getLines();
                    List<Text> texts = groupPolygon.getTexts();
                    for (Line line : lines) {
                        m_vdsLine.remove(line);
                    }
                    for (Text text : texts) {
                        m_vdsLine.remove(text);
                    }
                    List<Point> points = groupPolygon.getPoints();
                    for (Point point : points) {
                        m_vdsPoint.remove(point);
                    }
                    polygons.remove(id);
                    return true;
                }
            }

            return false;
        }
    }
}
