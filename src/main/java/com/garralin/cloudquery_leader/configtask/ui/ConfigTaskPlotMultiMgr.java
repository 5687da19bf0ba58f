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
import garralin.tdtlibrary.util.Spatialcalculate;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import observables.DownloadTask;
import schedulers.MainScheduler;
import disposables.CompositeDisposable;
import functions.ConsumerCallback;

public class ConfigTaskPlotMultiMgr extends BaseUIMgr {
    public static final int TYPE_POINT = 1;
    public static final int TYPE_LINE = 2;
    public static final int TYPE_POLYGON = 3;

    private static final int REQUEST_CLOUD_NEW = 1;

    int mType = TYPE_POINT;

    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;

    private ViewGroup mPlotAreaLayout;
    private TextView plotAreaTipTv;
    private ImageView plotAreaTipCloseIv;
    private TextView plotAreaTipTv2;
    private ImageView plotAreaTipCloseIv2;
    private View plotAreaTip2;
    private ImageView plotAreaBack;
    private ImageView iv_adjust;
    private ImageView iv_move_top;
    private ImageView iv_move_bottom;
    private ImageView iv_move_left;
    private ImageView iv_move_right;
    private ImageView iv_move_close;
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

    private NewPolygonOverlay mNewPolygonOverlay = null; // 绘制面要素的面
    public LocalVectorDataSource m_vdsPoint = null;      // 点
    public LocalVectorDataSource m_vdsLine = null;       // 线
    private LocalVectorDataSource m_vdsPolygon = null;    // 面（含面积注记）
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    // 绘制的顶点（经纬度）
    ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;     // 绘制的线
    private ArrayList<Text> m_texts = null;
    private ArrayList<Point> m_points = null;   // 顶点对应的点要素
    private Polygon m_polygon = null;  // 绘制多边形时使用
    private Text m_text = null;     // 面积文字注记
    private boolean m_bResult = false;  // 云查询请求是否成功
    StringBuffer strErr = new StringBuffer();   // 错误信息
    private ConfigTaskTuban configTaskTuban;
    private String XZQDM;

    ProgressDialog mProgressDialog;
    private Projection m_proj;
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    ConfigTaskInfo taskInfo;
    private List<CloudService> cloudServices;

    // 多种状态标记
    private boolean isCover;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled; the dialog is dismissed on both the success and the
            // failure branch.
            if (msg.what == 1) { // 云查询请求完成
                mProgressDialog.dismiss();
                if (m_bResult) { // 请求云查询成功
                    // 将新增的云查询添加到本地云查询列表数据库中（状态置为0-正在查询）
                    SuccessDialog successDialog = new SuccessDialog(mContext);
                    successDialog.setCancelable(false);
                    successDialog.setCanceledOnTouchOutside(false);
                    successDialog.show();
                    // 3.5秒后关闭成功弹窗
                    DownloadTask.timer(3500L, TimeUnit.MILLISECONDS)
                            .observeOn(MainScheduler.mainThread())
                            .subscribe(new ConsumerCallback<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    successDialog.dismiss();
                                }
                            });
                    // On success msg.obj has to be a CloudService.
                    Object obj = msg.obj;
                    CloudService cloudService = (CloudService) obj;
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    // regionName is set only when the county lookup succeeds, while regionCode is
                    // always set from strCloudAreaCode.
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                        cloudService.regionName = countyInfo.name;
                    }
                    cloudService.regionCode = strCloudAreaCode.toString();

                    // 成功就为0-正在查询
                    cloudService.state = 0;
                    if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                        ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + strErr);
                    }
                    // The broadcast and the return happen even when the database write failed;
                    // that failure only produces a toast.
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
    private CompositeDisposable compositeDisposable;


    private MapView mMapView;
    private MapPos selectMapPos;
    private PolygonStyle polygonStyle;
    private LineStyle lineStyle;// 线样式
    private PointStyle pointStyle;   // 点样式
    private PointStyle lastPointStyle;   // 最后一个点的样式
    private TextStyle textStyle;
    private MapPos mCenterPos;
    private float mZoomLevel;
    private Point selectPoint;
    private PointStyle selectPointStyle;
    private boolean isIllegal;
    private boolean isSuccess;

    private boolean isGoneTipView;
    private boolean isGoneTipView2;

    // 选中的拐点序号
    private int selectIndex = -1;
    /**
     * DEFAULT is static and already set to 113 before any instance exists, so POINTIN starts at
     * 113.
     */
    private int POINTIN = DEFAULT;

    private int areaUnit = 1;//展示面积的单位：0-->亩；1-->平方米
    private LocalVectorDataSource m_vdsReference;
    private VectorLayer m_layerReference;
    ConfigTaskDataManager dataManager;
    private static int POINT_IN_POLYGONS = 111;
    private static int POINT_IN_POINTLIST = 112;
    private static int DEFAULT = 113;
    private long lastRefreshTime;//上次更新时间
    private boolean isShape1;
    private String polygonKey;
    private Runnable mRunnable;

    private static final String F_ID="f_id";
    private static final String F_SHAPE="f_shape";
    private static final String F_SHAPE1="f_shape1";
    private static final String F_REQUESTID = "f_requestid";
    private static final String F_STATUS = "f_status";


    private   Map<String,GWMultiPolygon> polygons;
    Map<String, String> tuBanKeyValue = new HashMap<>();

    StringBuffer xzqdmBuf=new StringBuffer();
    StringBuffer xzqmcBuf=new StringBuffer();
    StringBuffer xzqdmSysBuf=new StringBuffer();
    private int MAX_NUM = 200;       //图斑数量上限
    private int LIMIT_NUM = 200; // 上限
    private List<ConfigTaskTuban> tubanList=new ArrayList<>();



    public ConfigTaskPlotMultiMgr(Context context, ViewGroup container, UIManager manager) {
        super(context, container, manager);
        // The context has to be a MainActivity, because the map view and the projection are taken
        // from it.
        MainActivity mainActivity = (MainActivity) context;
        mMapView = mainActivity.getMapView();
        m_proj = mainActivity.getProjection();
    }

    // 将图斑添加到参考图层
    private synchronized void addOverlaysOnMoved() {
        if (!isVisible()) {
            return;
        }
        if (m_vdsReference == null) {
            return;
        }

        // Every call redraws from scratch, so the source is cleared first and polygons from an
        // earlier pass never stay on the map.
        m_vdsReference.clear();

        // Drawing happens only below MAX_NUM (200) plots; with 200 or more, the reference layer
        // stays empty after the clear.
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
                // The toast is posted to the UI thread, and visibility is checked again there
                // because the manager may have been hidden in the meantime.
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

    private void addPolygon(ConfigTaskTuban bean, LocalVectorDataSource m_vdsReference ) {
       if(bean == null){
           return;
       }

        String shape = null;
        String shape1 = null;
        String shapeG = null;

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
            // Stops scanning once f_shape, f_shape1 and f_shape_g have all been counted.
            if (count == 3) {
                break;
            }
        }

        String wktShape = null;
        boolean gcj = false;
        // A non-empty f_shape1 takes priority over f_shape.
        if (shape1 != null && !shape1.equals("")) {
            wktShape = shape1;
        } else {
            wktShape = shape;
        }

        // On a GCJ-02 map a non-empty f_shape_g replaces both, and gcj records that it needs no
        // further conversion.
        if (mApp.is_gcj02 && !TextUtils.isEmpty(shapeG)) {
            wktShape = shapeG;
            gcj = true;
        }


        Geometry geom;
        if (wktShape != null && !wktShape.equals("")) {
            // Matches MULTILINESTRING as well as POINT and MULTIPOINT; these are drawn by
            // showLineAndPoint and skip the polygon path.
            if (wktShape.contains("LTILINESTRING") || wktShape.contains("POINT")) {
                showLineAndPoint(wktShape,m_vdsReference);
                return;
            }
            byte[] bytePolygon = GeometryUtil.getWkbFromWkt(wktShape);
            WKBReader reader = new WKBReader();
            try {
                geom = reader.read(bytePolygon);
            } catch (Exception e) {
                return;
            }

            List<Polygon> polygons;
            // Only WGS84 shapes are converted when the map is GCJ-02; shapes already taken from
            // f_shape_g are used as they are.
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
        // Averages the vertices, which are stored in longitude and latitude. Callers need a
        // non-empty vertex list.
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
        // The latitude sum gets 0.000001 before dividing, so the marker sits slightly off the
        // plain average that addTextOverlay uses for the area text. With 4 vertices the shift is
        // 0.00000025 degrees.
        Marker marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, new MapPos(tempx / m_pointList.size(), (tempy + 0.000001) / m_pointList.size())), markerStyleBuilder.buildStyle());
        return marker;
    }

    // 面积注记：平方米保留两位小数，亩保留一位小数
    private void addTextOverlay() {
        double tempx = 0;
        double tempy = 0;
        for (MapPos p : m_pointList) {
            tempx += p.getX();
            tempy += p.getY();
        }
        DecimalFormat df = new DecimalFormat("##0.0");
        DecimalFormat df2 = new DecimalFormat("##0.00");
        // With areaUnit 1 the area shows in square metres with two decimals. Otherwise it is
        // divided by 666.66 and shown in mu with one decimal: 1333.32 square metres gives "2.0亩"
        // and 333.33 gives "0.5亩".
        m_text = new Text(PubDef.getPosOnMapFrom84(m_proj, new MapPos(tempx / m_pointList.size(), tempy / m_pointList.size())), textStyle, areaUnit == 1 ? df2.format(Spatialcalculate.toAreaMapPos(m_pointList)) + "平方米" : df.format(Spatialcalculate.toAreaMapPos(m_pointList) / 666.66) + "亩");
        m_vdsPolygon.add(m_text);
    }

    // 将最后一个点恢复为普通样式
    private void changeLastPointToNormal() {
        if (m_points == null || m_points.size() <= 0) {
            return;
        }
        if (m_pointList == null || m_pointList.size() <= 0) {
            return;
        }

        // m_points and m_pointList stay index-aligned, so the last Point matches the last vertex.
        int i = m_points.size() - 1;
        Point point = m_points.get(i);
        MapPos mapPos = m_pointList.get(i);
        Point temp = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPos), pointStyle);
        // The Point is rebuilt in pointStyle rather than restyled. It is removed and then
        // reinserted at the same index, which keeps the list order.
        m_vdsPoint.remove(point);
        m_points.remove(i);

        m_vdsPoint.add(temp);
        m_points.add(i, temp);
    }
    private void changeNormalPointToLast() {
        // 将添加在最后面的普通点转为特殊点
        if (m_points == null || m_points.size() <= 0) {
            return;
        }
        if (m_pointList == null || m_pointList.size() <= 0) {
            return;
        }

        // Same swap as changeLastPointToNormal, but it applies lastPointStyle to mark the newest
        // vertex.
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
       // Fewer than three vertices is rejected before the legality check runs.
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

    private void clear() {
        // Both the vertex lists and the three data sources are emptied, so the map and the lists
        // cannot drift apart.
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts.clear();
        m_polygon = null;
        m_text = null;
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_vdsPolygon.clear();

        // Vertex selection is reset as well, so no later edit acts on a removed point.
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        // polygons may still be null if nothing has been stored.
        if(polygons!=null){
            polygons.clear();
        }

    }

}
