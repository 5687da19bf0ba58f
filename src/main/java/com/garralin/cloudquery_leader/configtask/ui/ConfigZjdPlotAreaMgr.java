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
import garralin.tdtlibrary.util.Spatialcalculate;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import observable.DownloadTask;

import functions.ConsumerCallback;

import schedulers.MainSchedulers;

/**
 * Screen manager for drawing a plot polygon on the map and then confirming a center point. The
 * context passed in must be a MainActivity, because the constructor casts it to get the map view
 * and projection.
 */
public class ConfigZjdPlotAreaMgr extends BaseUIMgr {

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
    private boolean isGoneTipView;
    private boolean isGoneTipView2;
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
    private Map<String, GWMultiPolygon> polygons;
    private String polygonKey;
    private View ly_view_move;
    private ImageView iv_move_top;//上移
    private ImageView iv_move_bottom;//下移
    private ImageView iv_move_left;//左移
    private ImageView iv_move_right;//右移
    private View popViewGroup;
    private ImageView iv_move_close;//关闭移动
    private ImageView iv_switch_point;
    private PopupWindow popupWindowGroup;
    private EditText et_group;
    private ImageView iv_input_coord_group;

    private ViewGroup mPlotAreaLayout;
    private MyLocationOverlay myLocationOverlay;
    private MapPos mCenterPos;
    private int mFromTag;

    ProgressDialog mProgressDialog;

    private int who;
    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;

    private int needStep;
    private float mZoomLevel;
    private boolean isShape1;

    private SignResultReciver signResultReciver;

    /**
     * Forwards a signature result to the measure popup. Intents without a "REQUESTCODE" extra read
     * as -1 and are ignored, as are results that arrive while infoPop is null.
     */
    class SignResultReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null){
                int requestcode = intent.getIntExtra("REQUESTCODE", -1);
                String sign = intent.getStringExtra("sign");
                if (requestcode != -1){
                    if (infoPop != null){
                        infoPop.setSign(requestcode,sign);
                    }
                }
            }
        }
    }

    private MapPos selectMapPos;//选中的MapPos
    private Point selectPoint;
    public static final int TYPE_POINT = 1;
    public static final int TYPE_POLYGON = 2;
    private int mType = TYPE_POLYGON;
    private static final int REQUEST_CLOUD_NEW = 1;
    private static final int REQUEST_ADV_CLOUD_NEW = 2;
    /**
     * POINTIN starts at DEFAULT and takes only these three values.
     */
    private static int POINT_IN_POLYGONS = 111;
    private static int POINT_IN_POINTLIST = 112;
    private static int DEFAULT = 113;
    private NewPolygonOverlay mNewPolygonOverlay = null;
    //数据库管理
    ConfigTaskDataManager dataManager;
    //任务信息
    ConfigTaskInfo taskInfo;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsCenter = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerCenter = null;
    private MapView mMapView;
    private Projection m_proj;
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private ArrayList<Text> m_tps = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text = null;
    private Marker centerMarker = null;
    private MapPos centerPos = null;//中心点
    private boolean m_bResult = false;
    StringBuffer strErr = new StringBuffer();//错误信息
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();//地名地址
    private StringBuffer returnId = new StringBuffer();
    private boolean isSuccess;  //云查询是否新增成功
    private int selectIndex = -1;
    private PointStyle pointStyle;
    private PointStyle lastPointStyle;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    private TextStyle textStyle;
    private PointStyle selectPointStyle;
    private boolean hasZs;
    private LinearLayout plotAreaOperate;//操作整体区域
    private List<CloudService> cloudServices;
    private int POINTIN = DEFAULT;
    private boolean isIllegal;   //创建绘制面是否非法
    private int areaUnit = 1; //默认单位平方米
    private ConfigZjdMeasurePop infoPop;    //面积/周长浮层
    private CardView plotAreaTip;
    private ImageView plotAreaTipCloseIv;
    private TextView plotAreaTipTv;
    private boolean isCover; //标牌是否覆盖

    private ConfigTaskTuban configTaskTuban;

    /**
     * The step only advances after the center point passes the work-area check in
     * checkCenterPointInWorkArea.
     */
    private int step = 1;  //第几步 （ 1 默认 2 为确定中心点）
    public static final int PHOTO_PIC_CODE  = 1112;
    public static final int PHOTO_PREVIEW_CODE = 1113;
    public static final int TAKE_MEDIO_CODE = 10003;
    Map<String,String> tuBanKeyValue = new HashMap<>();

    private static final String F_ID = "f_id";
    private static final String F_LON = "f_lon";
    private static final String F_LAT = "f_lat";
    private static final String F_STATUS = "f_status";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_REQUESTID = "f_requestid";
    private static final String F_ZDKZXX = "f_zdkzxx";

    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();

    /**
     * 10 * 1024 * 1024 = 10485760 bytes.
     */
    private final int SIZE10M = 10 * 1024 * 1024;

    private Handler mHandler;
    private int mNeedQueryTime;

    public ConfigZjdPlotAreaMgr(Context context, ViewGroup belowView, UIManager uiManager) {
        super(context, belowView, uiManager);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only what == 1 is handled, and for it msg.obj must be a CloudService. The
                // progress dialog must already exist when this message arrives.
                if (msg.what == 1) {
                    mProgressDialog.dismiss();
                    if (m_bResult) {
                        final SuccessDialog successDialog = new SuccessDialog(mContext);
                        successDialog.setCancelable(false);
                        successDialog.setCanceledOnTouchOutside(false);
                        successDialog.show();
                        // 3.5秒后自动关闭成功提示
                        DownloadTask.timer(3500L, TimeUnit.MILLISECONDS).observeOn(MainSchedulers.mainThread()).subscribe(new ConsumerCallback<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                successDialog.dismiss();
                            }
                        });
                        CloudService cloudService = (CloudService) msg.obj;
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        // regionName is set only when the county lookup succeeds, but regionCode
                        // is always copied from strCloudAreaCode.
                        if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                            cloudService.regionName = countyInfo.name;
                        }
                        cloudService.regionCode = strCloudAreaCode.toString();
                        cloudService.state = 0;
                        // A failed database write only shows a toast. The broadcast and the return
                        // to the previous screen still happen.
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                            ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + String.valueOf(strErr));
                        }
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

    private void addPlotAreaWKT(){
        ArrayList<MapPos> pointList = new ArrayList<>();
        List<Media> allData;
        if (mType == TYPE_POLYGON) {
            pointList = m_pointList;
            // These checks run only for TYPE_POLYGON. For points, pointList stays the new empty
            // list.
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
        // If the media query returns null, the error is shown and the save still goes ahead below.
        allData = dataManager.selectMediasByGalleryId(tuBanKeyValue.get(F_ID), strErr);
        if(allData==null){
            Toast.makeText(mContext,strErr.toString(),Toast.LENGTH_SHORT).show();
        }else if(allData.size()!=0){
            for(Media media:allData){
                if(media.getType()==1){
                    MapPos mapPos = new MapPos(media.getLon(),media.getLat());
                    // The first photo of type 1 lying 1000 m or more from the polygon center opens
                    // the dialog and returns. Saving then depends on the user's choice, and later
                    // photos are not checked.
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
        // Plain average of the vertex coordinates, not an area centroid. An empty m_pointList
        // gives a 0/0 division, which yields NaN for doubles.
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
        // The small offset is added to the sum before dividing, so the shift shrinks as points are
        // added. With 4 points it is 0.00000025.
        double lng = (y + 0.000001) / m_pointList.size();
        MapPos centerPos = PubDef.getPosOnMapFrom84(projection, new MapPos(lat, lng));
        MarkerStyle markerStyle = markerStyleBuilder.buildStyle();
        Marker marker = new Marker(centerPos, markerStyle);
        return marker;
    }

    /**
     *　多边形面积
     */
    private void addTextOverlay() {
        double x = 0;
        double y = 0;
        for (MapPos pos : m_pointList) {
            x = x + pos.getX();
            y = y + pos.getY();
        }
        // Square meters are shown with two decimals and mu with one.
        NumberFormat format = new DecimalFormat("##0.0");
        NumberFormat format1 = new DecimalFormat("##0.00");
        // Mu are computed as square meters / 666.66. For example, 1333.32 square meters shows as
        // "2.0亩" and, with areaUnit == 1, as "1333.32平方米".
        m_text = new Text(PubDef.getPosOnMapFrom84(m_proj, new MapPos(x / m_pointList.size(), y / m_pointList.size())), textStyle, areaUnit == 1 ? (format1.format(Spatialcalculate.toAreaMapPos(m_pointList)) + "平方米") : (format.format(Spatialcalculate.toAreaMapPos(m_pointList) / 666.66) + "亩"));
        m_vdsPolygon.add(m_text);
    }

    /**
     * 将最后一个点换成普通点样式
     */
    private void changeLastPointToNormal() {
        // m_points and m_pointList must stay index-aligned: the index comes from m_points and is
        // used in both lists. The marker is rebuilt because only a new Point can carry a different
        // style.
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
     * Reverse of changeLastPointToNormal. It gives the last vertex lastPointStyle and makes the
     * same index-alignment assumption.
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

    private void checkCenterPointInWorkArea(){
        // Both checks come before any dialog or thread work. The work-area lookup needs an online
        // login and a network connection.
        if ( !mApp .isOnlineLogin()) {
            ToastUtil.showMsg( mContext,"离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected( mContext)) {
            ToastUtil.showMsg( mContext,"当前网络连接不可用，请打开网络后再重试！");
            return ;
        }

        // The candidate center is the current map focus, converted from map coordinates to WGS84.
        centerPos = PubDef.getPos84FromPosOnMap(m_proj, mMapView.getFocusPos());
        if(centerPos == null){
            return;
        }

        // The progress dialog is created once and reused across calls.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("正在检测作业区...");
        mProgressDialog.show();


        // The area and village lookups run off the UI thread. Only the marker, the stored
        // coordinates and the step change are done back on the UI thread.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                MapPos mapPos;
                // When the app works in GCJ-02, the point is converted to WGS84 before the
                // lookups, which receive longitude then latitude.
                if(mApp.is_gcj02){
                    mapPos = GCJ02Util.gcj02ToGps84(centerPos);
                }else{
                    mapPos = centerPos;
                }
                boolean bXzqdm = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf,taskInfo.f_bizid,mapPos.getX(),mapPos.getY(), strErr);
                // The village code is only queried when the first check succeeds. Either failure
                // leaves its message in strErr for the toast below.
                boolean finalBXzqdm = bXzqdm
                        ? mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf,mapPos.getX(),mapPos.getY(), strErr)
                        : false;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // On success the marker is drawn at centerPos itself. F_LON and F_LAT,
                        // however, are stored in WGS84, converting again if GCJ-02 is in use.
                        if (finalBXzqdm && bXzqdm){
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
     * Applies the same rules as addPlotAreaWKT: at least three points and a legal polygon. It
     * reports failures as centered long toasts and saves nothing.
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



}
