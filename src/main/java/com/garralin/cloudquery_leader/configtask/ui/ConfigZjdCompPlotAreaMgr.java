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
import androidx.cardview.widget.CardView;
import com.garralin.cloudquery_leader.MainActivity;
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
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.BiggerView;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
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
import garralin.tdtlibrary.util.Spatialcalculate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import observables.DownloadTask;

import functions.ConsumerCallback;

import schedulers.MainThreadScheduler;

/**
 * Places template parcel outlines (rectangle, corner, convex, concave) on the current screen as
 * WGS84 vertices. mHandler reports the result of a new cloud query request.
 */
public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {

    /**
     * Passes a returned signature to infoPop under the request code that asked for it.
     */
    class SignResultReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // -1 is the fallback when the intent carries no REQUESTCODE, so such broadcasts
                // are dropped. They are also dropped while infoPop is null.
                int requestCode = intent.getIntExtra("REQUESTCODE", -1);
                String sign = intent.getStringExtra("sign");
                if (requestCode != -1 && infoPop != null) {
                    infoPop.setSign(requestCode, sign);
                }
            }
        }
    }

    /**
     * POINTIN starts at DEFAULT (113), a value kept apart from POINT_IN_POLYGONS (111) and
     * POINT_IN_POINTLIST (112).
     */
    private static int DEFAULT = 113;
    private static final String F_ID = "f_id";
    private static final String F_LAT = "f_lat";
    private static final String F_LON = "f_lon";
    private static final String F_REQUESTID = "f_requestid";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_STATUS = "f_status";
    private static final String F_ZDKZXX = "f_zdkzxx";
    private static final String KEY_ANGLE_INDEX = "key_angle_index";
    private static final String KEY_ANGLE_STATE = "key_angle_state";
    private static final String KEY_ANGLE_VALUE = "key_angle_value";
    private static final String KEY_DIST_INDEX = "key_dist_index";
    private static final String KEY_LINE_INDEX = "key_line_index";
    private static final String KEY_LINE_LENGTH = "key_line_length";
    private static final String KEY_LINE_STATE = "key_line_state";
    private static final String KEY_POINT_INDEX = "key_point_index";
    private static final String KEY_POLYGON_DELETE_ID = "key_polygon_delete_id";
    private static final String KEY_POLYGON_ID = "key_polygon_id";
    public static final int PHOTO_PIC_CODE = 1112;
    public static final int PHOTO_PREVIEW_CODE = 1113;
    private static int POINT_IN_POINTLIST = 112;
    private static int POINT_IN_POLYGONS = 111;
    private static final int REQUEST_ADV_CLOUD_NEW = 2;
    private static final int REQUEST_CLOUD_NEW = 1;
    private static final float ROTATE_ANGLE_IN_DEGREE = 5.1F;
    public static final int TAKE_MEDIO_CODE = 10003;
    public static final int TYPE_POINT = 1;
    public static final int TYPE_POLYGON = 2;

    private PopupWindow popupWindowGroup;

    /**
     * 调整自图斑
     */
    private View    closeAdjustView;
    private View moveView;
    private View moveUpView;
    private View moveDownView;
    private View moveLeftView;
    private View moveRightView;
    private View rotateView;
    private View rotateClockwiseView;
    private View rotateAntiClockwiseView;
    private View confirmGroup;

    /***
     * 自图斑调整
     */
    private ImageView iv_multipolygon;
    private ImageView iv_adjust_whole;
    private ImageView iv_adjust_point;
    private ImageView iv_adjust_angle;
    private ImageView iv_adjust_len;
    private ImageView iv_rotate_whole;
    private ImageView iv_redraw;
    private ImageView iv_turn_direction;
    private ImageView iv_input_coord_group;
    private ImageView iv_map_pan;
    private ImageView iv_length_angle;
    private ImageView iv_two_length;
    private ImageView iv_switch_point;


    /**
     * 底部
     */
    private View stepView;
    private Button plot_area_back_step;
    private Button plot_area_next_step;
    private int step = 1;
    /**
     * 标注管理
     */
    private ConfigZjdMeasurePop infoPop;
    private boolean hasZs = false;
    private CardView plotAreaTip;
    //topview
    private View ToolView;
    private ImageView new_plot_point_center_iv;
    private ImageView map_iv_locate_work_area;

    private View backGroup;  //回退
    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;
    private int mFromTag;
    private int who;

    private TextStyleBuilder angleTextStyleBuilder;
    private List<CloudService> cloudServices;
    private ConfigTaskTuban configTaskTuban;
    ConfigTaskDataManager dataManager;
    private ImageView deleteShapeIv;
    private ImageView drawMouldIv;
    private ImageView drawSelfIv;
    private EditText et_group;
    private boolean isCover;
    private boolean isGoneTipView;
    private boolean isGoneTipView2;
    private boolean isIllegal;
    private boolean isShape1;
    private boolean isSuccess;
    private PointStyle lastPointStyle;
    private LineStyle lineStyle;
    private MapPos mCenterPos;
    private ViewGroup mPlotAreaLayout;
    ProgressDialog mProgressDialog;
    private float mZoomLevel;
    private View mouldConvexView;
    private View mouldCornerView;
    private View mouldRectangleView;
    private View mouldSpillView;
    private View mouldSquareView;
    private View mouldView;
    private MyLocationOverlay myLocationOverlay;
    private int needStep;
    private ImageView plotAreaBack;
    private BiggerView plotAreaBiggerIv;
    private Button plotAreaFinishBtn;
    ImageView plotAreaIvClear;
    private ImageView plotAreaIvLayer;
    private ImageView plotAreaIvMultipolygon;
    private ImageView plotAreaIvOk;
    private ImageView plotAreaIvRevoke;
    private LinearLayout plotAreaOperate;
    private View plotAreaTip2;
    private ImageView plotAreaTipCloseIv;
    private ImageView plotAreaTipCloseIv2;
    private View plotAreaTipStep2Tv;
    private TextView plotAreaTipTv;
    private TextView plotAreaTipTv2;
    private ImageView plotToolIv;
    private PointStyle pointStyle;
    private String polygonKey;
    private PolygonStyle polygonStyle;
    private Map<String, com.garralin.cloudquery_leader.app.GWMultiPolygon> polygons;
    private View popViewGroup;
    private LineStyle selLineStyle;
    private PolygonStyle selPolygonStyle;
    private Line selectLine;
    private MapPos selectMapPos;
    private Point selectPoint;
    private PointStyle selectPointStyle;
    private Polygon selectPolygon;
    private ConfigZjdCompPlotAreaMgr.SignResultReciver signResultReciver;
    ConfigTaskInfo taskInfo;
    private TextStyle textStyle;
    private int mType = 2;
    private NewPolygonOverlay mNewPolygonOverlay = null;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsCenter = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerCenter = null;
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_dist = null;
    private ArrayList<Text> m_tps_point = null;
    private ArrayList<Text> m_texts_angle = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text_area = null;
    private Marker centerMarker = null;
    private MapPos centerPos = null;
    private Point twoLengthPoint = null;
    private boolean m_bResult = false;
    StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    private boolean mIsDrawMould = false;
    private int mShapeType = 0;
    private int selectPosIndex = -1;
    private int selectLineIndex = -1;
    private int POINTIN = ConfigZjdCompPlotAreaMgr.DEFAULT;
    private int areaUnit = 1;
    private boolean canPanMap = false;
    private boolean canPanPoint = false;
    private boolean canPanWhole = false;
    Map<String, String> tuBanKeyValue = new HashMap<>();
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();
    private final int SIZE10M;
    private int count;
    private boolean isMoved;
    private ScreenPos mDownScreenPos;
    private Handler mHandler;
    private int mNeedQueryTime;
    private MapView mMapView;
    private Projection m_proj;

    public ConfigZjdCompPlotAreaMgr(Context context, ViewGroup parent, UIManager uiManager) {
        super(context, parent, uiManager);
        // 10 × 1024 × 1024 = 10485760 bytes.
        SIZE10M = 10485760;
        count = 0;
        isMoved = false;
        mDownScreenPos = null;
        // The no-argument Handler binds to the looper of the constructing thread, so this object
        // must be built on a thread that has one, normally the main thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // 新增云查询请求结果
                if (message.what == 1) {
                    // mProgressDialog must already be assigned before a message with what == 1 is
                    // posted, or this dereference fails.
                    mProgressDialog.dismiss();
                    if (m_bResult) {
                        SuccessDialog dialog = new SuccessDialog(mContext);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        // The success dialog cannot be cancelled by the user and closes itself
                        // after 3500 ms.
                        DownloadTask.timer(3500L, TimeUnit.MILLISECONDS).observeOn(MainThreadScheduler.mainThread())
                                .subscribe(new ConsumerCallback<Long>() {
                                    @Override
                                    public void accept(Long l) throws Exception {
                                        dialog.dismiss();
                                    }
                                });
                        // The sender must put the new CloudService in message.obj; any other type
                        // fails this cast.
                        CloudService cloudService = (CloudService) message.obj;
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        // The region name is filled in only when the county lookup succeeds. The
                        // region code is always copied from strCloudAreaCode.
                        if (UserDbManager.getInstance(mContext)
                                .getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                            cloudService.regionName = countyInfo.name;
                        }
                        cloudService.regionCode = strCloudAreaCode.toString();
                        cloudService.state = 0;
                        // A failed database write only shows a toast with strErr. The broadcast
                        // and backBtnClick() below still run.
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                            ToastUtil.showMsg(mContext,
                                    "\u5c06\u65b0\u589e\u4e91\u67e5\u8be2\u5199\u5165\u6570\u636e\u5e93\u5931\u8d25\uff01---"
                                    + String.valueOf(strErr));
                        }
                        mContext.sendBroadcast(new Intent("basic.cloud.add"));
                        backBtnClick();
                    } else {
                        mProgressDialog.dismiss();
                        ToastUtil.showMsg(mContext,
                                "\u65b0\u589e\u4e91\u67e5\u8be2\u8bf7\u6c42\u5931\u8d25\uff1a"
                                + String.valueOf(strErr), 4000L);
                    }
                }
            }
        };
        mNeedQueryTime = 0;
        // The context must be a MainActivity, or this cast throws. The map view and projection are
        // taken from it once and kept for the life of this object.
        MainActivity mainActivity = (MainActivity) context;
        mMapView = mainActivity.getMapView();
        m_proj = mainActivity.getProjection();

    }

    private void addAreaTextOverlay() {
        // getAreaTextPos() is treated as a WGS84 position and converted into the map projection.
        // m_vdsPolygon must already exist.
        m_text_area = new Text(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos()), textStyle, getAreaTextStr());
        m_vdsPolygon.add(m_text_area);
    }

    /**
     * Width is split into ninths and height into sevenths. For a 900 × 1400 view, i = 100 and j =
     * 200. The base runs from x 300 to 600 and y 700 to 800, and a bump at x 400–500 rises to y
     * 600 (screen y grows downward).
     */
    private void addNewConvex() {//凸字型
        int widthDiff = mMapView.getMeasuredHeight();
        int i = mMapView.getMeasuredWidth() / 9;
        int j = widthDiff / 7;
        // widthDiff holds the height. widthDiff / 14 * 7 uses integer division, so it can fall
        // just below half: 1500 gives 107 × 7 = 749, not 750.
        MapPos mapPos1 = mMapView.screenToMap(new ScreenPos(3 * i, widthDiff / 14 * 7));
        MapPos mapPos2 = mMapView.screenToMap(new ScreenPos(3 * i, 4 * j));
        MapPos mapPos3 = mMapView.screenToMap(new ScreenPos(6 * i, 4 * j));
        MapPos mapPos4 = mMapView.screenToMap(new ScreenPos(6 * i, widthDiff / 14 * 7));
        MapPos mapPos5 = mMapView.screenToMap(new ScreenPos(5 * i, widthDiff / 14 * 7));
        MapPos mapPos6 = mMapView.screenToMap(new ScreenPos(5 * i, 3 * j));
        MapPos mapPos7 = mMapView.screenToMap(new ScreenPos(4 * i, 3 * j));
        MapPos mapPos8 = mMapView.screenToMap(new ScreenPos(4 * i, widthDiff / 14 * 7));

        List<MapPos> mapPosList = new ArrayList<>();
        mapPosList.add(mapPos1);
        mapPosList.add(mapPos2);
        mapPosList.add(mapPos3);
        mapPosList.add(mapPos4);
        mapPosList.add(mapPos5);
        mapPosList.add(mapPos6);
        mapPosList.add(mapPos7);
        mapPosList.add(mapPos8);
        // clickMap takes WGS84 positions, so each screen-derived map position is converted first.
        // Every vertex goes through the normal click path.
        for (MapPos mapPos : mapPosList) {
            MapPos pos84 = PubDef.getPos84FromPosOnMap(m_proj, mapPos);
            clickMap(pos84, true);
        }
        mShapeType = 3;
    }

    /**
     * Width is split into fifths and height into ninths. For a 1000 × 1800 view, i = j = 200,
     * giving the box x 400–600, y 800–1000.
     */
    private void addNewRectangle() {//矩形
        int widthDiff = mMapView.getMeasuredHeight();
        int i = mMapView.getMeasuredWidth() / 5;
        int j = widthDiff / 9;
        MapPos mapPos1 = mMapView.screenToMap(new ScreenPos(2 * i, 4 * j));
        MapPos mapPos2 = mMapView.screenToMap(new ScreenPos(2 * i, 5 * j));
        MapPos mapPos3 = mMapView.screenToMap(new ScreenPos(3 * i, 5 * j));
        MapPos mapPos4 = mMapView.screenToMap(new ScreenPos(3 * i, 4 * j));

        List<MapPos> mapPosList = new ArrayList<>();
        mapPosList.add(mapPos1);
        mapPosList.add(mapPos2);
        mapPosList.add(mapPos3);
        mapPosList.add(mapPos4);
        for (MapPos mapPos : mapPosList) {
            MapPos pos84 = PubDef.getPos84FromPosOnMap(m_proj, mapPos);
            clickMap(pos84, true);
        }
        mShapeType = 1;
    }

    /**
     * lon and lat are side lengths in metres (compared with widthMeter and heightMeter), not
     * coordinates. The result is a lon-wide, lat-tall rectangle centred on the screen.
     */
    private void addNewRectangle(float lon, float lat) {
        int height = mMapView.getMeasuredHeight();
        int width = mMapView.getMeasuredWidth();
        MapPos wl = mMapView.screenToMap(new ScreenPos(0, 0));
        MapPos wn = mMapView.screenToMap(new ScreenPos(0, height));
        MapPos el = mMapView.screenToMap(new ScreenPos(width, 0));

        GeoPoint wlP;
        GeoPoint wnP;
        GeoPoint elP;
        // The screen corners are in the map projection, so the converter must match it. EPSG4326
        // takes the 84 path, and anything else goes through the Mercator conversion.
        boolean isWgs84 = (m_proj instanceof EPSG4326);
        if (isWgs84) {
            wlP = PubDef.MapPos84ToGeoPoint(wl);
            wnP = PubDef.MapPos84ToGeoPoint(wn);
            elP = PubDef.MapPos84ToGeoPoint(el);
        } else {
            wlP = PubDef.MapPosMecToGeoPoint(wl);
            wnP = PubDef.MapPosMecToGeoPoint(wn);
            elP = PubDef.MapPosMecToGeoPoint(el);
        }


        //地图宽
        float widthMeter = Spatialcalculate.toMeters(wlP, elP);
        //地图高
        float heightMeter = Spatialcalculate.toMeters(wlP, wnP);

        // width / 2 is integer division before widening, so an odd width loses half a pixel.
        float lonTopX = width / 2;
        // Example: width 1000 px over 500 m and lon 20 gives offset 500 × 20 / 500 = 20 px. Left
        // is 480 and right is 520, so 40 px = 20 m at 2 px/m.
        float lonTopLeftX = lonTopX - lonTopX * lon / widthMeter;
        float lonTopRightX = lonTopX + lonTopX * lon / widthMeter;

        float lonTopY = height / 2;
        float latTopLeftY = lonTopY - lonTopY * lat / heightMeter;
        float latTopRightY = lonTopY + lonTopY * lat / heightMeter;

        ScreenPos wlS = new ScreenPos(lonTopLeftX, latTopLeftY);
        ScreenPos wnS = new ScreenPos(lonTopRightX, latTopLeftY);

        ScreenPos elS = new ScreenPos(lonTopLeftX, latTopRightY);
        ScreenPos enS = new ScreenPos(lonTopRightX, latTopRightY);

        MapPos wn1 = mMapView.screenToMap(wlS);
        MapPos ws1 = mMapView.screenToMap(elS);
        MapPos wa1 = mMapView.screenToMap(enS);
        MapPos es1 = mMapView.screenToMap(wnS);
        // Vertices go top-left, bottom-left, bottom-right, top-right. The extra arguments carry
        // the side lengths closed by each click (lat for the left edge, lon for the bottom edge),
        // with -1 filling unused slots.
        clickMap(PubDef.getPos84FromPosOnMap(m_proj, wn1), true);
        clickMap(PubDef.getPos84FromPosOnMap(m_proj, ws1), true, lat, -1, -1);
        clickMap(PubDef.getPos84FromPosOnMap(m_proj, wa1), true, lon, -1, -1);
        clickMap(PubDef.getPos84FromPosOnMap(m_proj, es1), true, lat, lon, -1);

        mShapeType = 1;
    }

    /**
     * Concave outline on a ninths-by-sevenths grid. For 900 × 1400, the body spans x 300–600 and y
     * 600–800, with a notch at x 400–500 cut down to y 700.
     */
    private void addNewSpill() {//凹字型
        int widthDiff = mMapView.getMeasuredHeight();
        int i = mMapView.getMeasuredWidth() / 9;
        int j = widthDiff / 7;
        MapPos mapPos1 = mMapView.screenToMap(new ScreenPos(3 * i, 3 * j));
        MapPos mapPos2 = mMapView.screenToMap(new ScreenPos(4 * i, 3 * j));
        MapPos mapPos3 = mMapView.screenToMap(new ScreenPos(4 * i, widthDiff / 14 * 7));
        MapPos mapPos4 = mMapView.screenToMap(new ScreenPos(5 * i, widthDiff / 14 * 7));
        MapPos mapPos5 = mMapView.screenToMap(new ScreenPos(5 * i, 3 * j));
        MapPos mapPos6 = mMapView.screenToMap(new ScreenPos(6 * i, 3 * j));
        MapPos mapPos7 = mMapView.screenToMap(new ScreenPos(6 * i, 4 * j));
        MapPos mapPos8 = mMapView.screenToMap(new ScreenPos(3 * i, 4 * j));

        // The points are added in reverse of their numbering so that the ring starts down the left
        // edge, the same direction the other templates take.
        List<MapPos> mapPosList = new ArrayList<>();
        mapPosList.add(mapPos1);
        mapPosList.add(mapPos8);
        mapPosList.add(mapPos7);
        mapPosList.add(mapPos6);
        mapPosList.add(mapPos5);
        mapPosList.add(mapPos4);
        mapPosList.add(mapPos3);
        mapPosList.add(mapPos2);
        for (MapPos mapPos : mapPosList) {
            MapPos pos84 = PubDef.getPos84FromPosOnMap(m_proj, mapPos);
            clickMap(pos84, true);
        }
        mShapeType = 4;
    }

    /**
     * L-shape on an eighths-by-sevenths grid. For 800 × 1400, a column at x 300–400 spans y
     * 600–800, and a foot extends to x 500 over y 700–800.
     */
    private void addNewCorner() {//拐角型
        int widthDiff = mMapView.getMeasuredHeight();
        int i = mMapView.getMeasuredWidth() / 8;
        int j = widthDiff / 7;
        MapPos mapPos1 = mMapView.screenToMap(new ScreenPos(3 * i, 3 * j));
        MapPos mapPos2 = mMapView.screenToMap(new ScreenPos(3 * i, 4 * j));
        MapPos mapPos3 = mMapView.screenToMap(new ScreenPos(5 * i, 4 * j));
        MapPos mapPos4 = mMapView.screenToMap(new ScreenPos(5 * i, widthDiff / 14 * 7));
        // getMeasuredWidth() / 2 is the 4i column whenever the width divides by 8.
        MapPos mapPos5 = mMapView.screenToMap(new ScreenPos(mMapView.getMeasuredWidth() / 2 * 1, widthDiff / 14 * 7));
        MapPos mapPos6 = mMapView.screenToMap(new ScreenPos(mMapView.getMeasuredWidth() / 2 * 1, 3 * j));

        List<MapPos> mapPosList = new ArrayList<>();
        mapPosList.add(mapPos1);
        mapPosList.add(mapPos2);
        mapPosList.add(mapPos3);
        mapPosList.add(mapPos4);
        mapPosList.add(mapPos5);
        mapPosList.add(mapPos6);
        for (MapPos mapPos : mapPosList) {
            MapPos pos84 = PubDef.getPos84FromPosOnMap(m_proj, mapPos);
            clickMap(pos84, true);
        }
        mShapeType = 2;
    }

}
