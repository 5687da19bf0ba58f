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
import garralin.tdtlibrary.util.Spatialcalculate;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import o5.i_2;

import q5.a_2;

import u5.f_2;

public class ConfigTaskPlotAreaMgr extends BaseUIMgr {

    public interface onCheckListener{

        void onOk();
        void onReWrite();
    }
    private static final String F_ID = "f_id";
    private static final String F_SHAPE = "f_shape";
    private static final String F_STATUS = "f_status";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_REQUESTID = "f_requestid";
    private static int POINT_IN_POLYGONS = 111;
    private static int POINT_IN_POINTLIST = 112;
    private static int DEFAULT = 113;
    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;
    public static final int TYPE_POINT = 1;
    public static final int TYPE_POLYGON = 2;

    private static final int REQUEST_CLOUD_NEW = 0x01;
    private static final int REQUEST_ADV_CLOUD_NEW = 0x02;
    private MapView mMapView;
    private Projection m_proj;
    private int mType = TYPE_POLYGON;

    private int mFromTag;
    private boolean isIllegal;
    private View plotAreaTip2;
    private boolean isSuccess;

    private final int delayTime = 5000;
    private final int gap = 5;
    private Handler mHandler;
    private int mNeedQueryTime;
    private Runnable mRunnable;
    private boolean isCover;
    private ImageView iv_switch_point;
    private boolean isShape1;
    private ConfigTaskTuban configTaskTuban;

    private boolean isGoneTipView;
    private boolean isGoneTipView2;
    private TextView plotAreaTipTv2;
    ProgressDialog mProgressDialog;
    private View popViewGroup;
    private PopupWindow popupWindowGroup;
    private ImageView iv_input_coord_group;
    private EditText et_group;
    private View backGroup;
    private View confirmGroup;
    private PointStyle lastPointStyle;
    ConfigTaskDataManager dataManager;
    private ImageView iv_move_top;
    private float mZoomLevel;
    private ViewGroup mPlotAreaLayout;
    private CardView plotAreaTip;
    private TextView plotAreaTipTv;
    private ImageView plotAreaTipCloseIv2;
    private ImageView plotAreaTipCloseIv;
    private LinearLayout plotAreaOperate;
    private Button plotAreaFinishBtn;
    private ImageView plotAreaIvOk;
    private ImageView plotAreaIvLayer;
    private ImageView plotAreaIvMultipolygon;
    private ImageView plotAreaIvRevoke;
    ImageView plotAreaIvClear;
    private ImageView plotAreaBack;
    private ImageView iv_move_right;
    private NewPolygonOverlay mNewPolygonOverlay = null;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;

    public VectorLayer m_layerPoint = null;    //点图层
    public VectorLayer m_layerLine = null;     //线图层
    public VectorLayer m_layerPolygon = null;  //面图层


    /**
     * Vertices are kept in WGS84 and projected with getPosOnMapFrom84 only when a map element is
     * built.
     */
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text = null;

    private boolean m_bResult = false;
    StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    private List<CloudService> cloudServices;
    private PointStyle pointStyle;
    private PointStyle selectPointStyle;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    private TextStyle textStyle;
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
    private int selectIndex = -1;
    /**
     * POINTIN holds one of POINT_IN_POLYGONS, POINT_IN_POINTLIST or DEFAULT, and it starts at
     * DEFAULT.
     */
    private int POINTIN = DEFAULT;
    private MapPos selectMapPos;
    private Point selectPoint;
    private int areaUnit = 1;
    private String polygonKey;
    private Map<String, GWMultiPolygon> polygons;
    /**
     * This map holds field values of the current plot keyed by the F_ constants. F_ID is the
     * gallery id used to look up its media.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();

    ConfigTaskInfo taskInfo;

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
                        i_2.G(3500L, TimeUnit.MILLISECONDS).y(a_2.a()).B(new f_2<Long>() {
                            @Override
                            public void accept(Long l) throws Exception {
                                dialog.dismiss();
                            }
                        });
                        // message.obj must be the CloudService of the finished request. regionName
                        // is filled only when the county lookup succeeds, while regionCode is
                        // always taken from strCloudAreaCode.
                        CloudService cloudService = (CloudService) message.obj;
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        if (UserDbManager.getInstance(mContext)
                                .getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                            cloudService.regionName = countyInfo.name;
                        }
                        cloudService.regionCode = strCloudAreaCode.toString();
                        cloudService.state = 0;
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                            ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + String.valueOf(strErr));
                        }
                        // The broadcast and the return are sent even when the database write above
                        // failed.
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
        // The context must be a MainActivity, or this cast throws. The map view and projection are
        // taken once here and not refreshed later.
        MainActivity activity = (MainActivity) context;
        mMapView = activity.getMapView();
        m_proj = activity.getProjection();
    }

    /**
     * A polygon needs at least three vertices that pass the legality check before anything is
     * saved. The point type saves with an empty vertex list.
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

        MapPos centerPosWgs84 = PointUtil.getCenterPosWgs84(m_proj, finalPointList);
        List<Media> list = dataManager.selectMediasByGalleryId(tuBanKeyValue.get(F_ID), strErr);
        if (list != null) {
            for (Media media : list) {
                if (media.getType() == 1) {
                    MapPos photoMapPos = new MapPos(media.getLon(), media.getLat());
                    // photos more than 1000 m away from the plot centre ask for confirmation
                    if (Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(centerPosWgs84),
                            PubDef.MapPos84ToGeoPoint(photoMapPos)) >= 1000.0F) {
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
        saveWKT(finalPointList);
    }

    /**
     * The group database is CONFIG_TASK_PATH/<f_tablename>.db, so taskInfo must be set first. The
     * method reports false when the factory returns no helper.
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


    private Marker addPolygonDeleteIv() {
        // This is the plain average of the vertices, not the area centroid. With an empty
        // m_pointList both sums are divided by zero and give NaN rather than an exception.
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
        // The offset is added before dividing, so the marker sits only 0.000001 divided by the
        // vertex count north of the vertex average, for example 0.00000025 degrees with four
        // vertices.
        MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj,new MapPos(longitude / m_pointList.size(), (latitude + 1f*0.000001) / m_pointList.size()));
        markerStyle = markStyleBuilder.buildStyle();
        return new Marker(mapPos, markerStyle);
    }

    /**
     * 添加文字覆盖物
     */
    private void addTextOverlay() {
        double latitude = 0, longitude = 0;
        for (MapPos mapPos : m_pointList) {
            longitude += mapPos.getX();
            latitude += mapPos.getY();
        }
        NumberFormat doubleZhengshu  = new DecimalFormat("##0.0");
        NumberFormat fs = new DecimalFormat("##0.00");
        MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj,new MapPos(longitude / m_pointList.size(), latitude / m_pointList.size()));
        // The label uses square metres with two decimals when areaUnit is 1, otherwise mu with one
        // decimal at 666.66 square metres per mu, so 1333.32 square metres shows as "2.0亩".
        m_text = new Text(mapPos, textStyle, areaUnit == 1 ? fs.format(Spatialcalculate.toAreaMapPos(m_pointList)) + "平方米" : doubleZhengshu.format(Spatialcalculate.toAreaMapPos(m_pointList) / 666.66)
                + "亩");

        m_vdsPolygon.add(m_text);
    }

    /**
     * m_points and m_pointList are index-aligned, and the same index is used for both. Removing
     * and re-inserting at that index keeps the lists aligned while the last vertex gets the normal
     * style.
     */
    private void changeLastPointToNormal() {
        if (m_points != null && m_points.size() > 0 && m_pointList != null && m_pointList.size() > 0) {
            int index = m_points.size() - 1;
            Point lastPoint = m_points.get(index);
            MapPos lastPos = m_pointList.get(index);
            Point newPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, lastPos), pointStyle);
            m_vdsPoint.remove(lastPoint);
            m_points.remove(index);
            m_vdsPoint.add(newPoint);
            m_points.add(index, newPoint);
        }
    }

    /**
     * This mirrors changeLastPointToNormal but gives the newest vertex lastPointStyle. It does
     * nothing while either list is null or empty.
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
     * These are the same two checks as in addPlotAreaWKT, but failures are shown as a long centred
     * toast.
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
}
