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
import garralin.tdtlibrary.util.Spatialcalculate;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import o5.i_2;

import q5.a_2;

import u5.f_2;

public class NewCloudMgr2 extends BaseUIMgr {

    private static final int REQUEST_BASIC_CLOUD_NEW = 1;
    private static final int REQUEST_ADV_CLOUD_NEW = 2;


    private boolean mIsGuideView ;

    private String mShapeWkt = null;

    public static final int FROM_MAP = 1;//地图绘制来源；
    public static final int FROM_LIST = 2;//列表绘制来源；
    private int mFromTag;

    private int mType;//对象类型：点、多边形；
    public static final int TYPE_POINT = 1;
    public static final int TYPE_POLYGON = 2;

    private boolean isGoneTipView;
    private boolean isGoneTipView2;
    private boolean isGoneTipView3;

    private boolean isSuccessQueryByGuideView;

    private View popViewTips;
    private TextView tv_tip;
    private TextView tv_title;

    private View popViewPoint;
    private TextView tv_tip2;

    private View popViewGroup;

    private ViewGroup mNewCloudLayout;
    private View operateView;

    private View tipView;

    private ImageView iv_tip_close;

    private View tipView2;

    private ImageView iv_tip_close2;

    private View advCheckView;

    private ImageView iv_advCheck;

    private ImageView pointView;

    private View ivGuideViewStep3Query;

    private ImageView iv_move_close;
    private ImageView iv_move_top;
    private ImageView iv_move_bottom;
    private ImageView iv_move_left;
    private ImageView iv_move_right;

    private ImageView iv_layer;
    private ImageView iv_revoke;
    private ImageView iv_auto_add_point;
    private ImageView map_iv_auto_add_point;
    private ImageView iv_adjust;
    private ImageView iv_stand_point;
    private ImageView iv_help;//绘制功能介绍

    private ImageView iv_input_coord_group;
    private ImageView iv_multipolygon;
    private View addshpOrTxt_group;

    private View view_gps_status_layout;
    private PopupWindow popupWindowTips;
    private PopupWindow popupWindowPoint;

    private PopupWindow popupWindowChoose;

    private boolean isIllegal;
    private boolean isCover;
    private MyLocationOverlay myLocationOverlay;


    private ImageView iv_switch_point;
    private static int DEFAULT = 113;
    /**
     * POINTIN holds one of DEFAULT, POINT_IN_POINTLIST or POINT_IN_POLYGONS and starts at DEFAULT.
     */
    private int POINTIN = DEFAULT;
    private static int POINT_IN_POINTLIST = 112;
    private static int POINT_IN_POLYGONS = 111;

    private ProgressDialog mProgressDialog;


    private View backView;

    private View back;
    private View backGroup;

    private View confirm;
    private View confirmGroup;

    //-----------------组件---------------

    private Projection m_proj;//地图投影信息；
    private MapView mMapView;//地图控件；
    public static final double EARTH_RADIUS = 6378137.0;//地球半径
    public static final double MOVE_LENGTH = 1;
    public static final int MOVE_TOP = 1;
    public static final int MOVE_BOTTOM = 2;
    public static final int MOVE_LEFT = 3;
    public static final int MOVE_RIGHT = 4;
    private PopupWindow popupWindowGroup;
    private final float gap = (float) 0.5;
    private float mZoomLevel;

    //弹框中的EditText控件
    private EditText et_group;
    private MapPos mCenterPos;//存放地图当前中心点

    private static final boolean NEED_ADV_DEF = true;
    /**
     * When this is true, a successful basic request is followed by a refined request instead of
     * finishing at once.
     */
    private boolean mNeedAdv = NEED_ADV_DEF;//是否进行本地精细化判定；
    private int mNeedQueryTime = 0;//云查询次数；

    private NiceVideoPlayer videoView;//视频切换画布

    /**
     * The value -1 means no vertex is selected; clear() restores it.
     */
    private int selectIndex = -1; //选中的坐标index
    private Point selectPoint; //选中坐标点
    private MapPos selectMapPos; //选中坐标点

    private Map<String, GWMultiPolygon> polygons; //多边形片元<String,片元>
    private String polygonKey; //多边形-唯一标识
    private PointStyle selectPointStyle;
    private PointStyle lastPointStyle;//最后一个点的样式；

    public LocalVectorDataSource m_vdsPoint = null;//点矢量数据源
    public LocalVectorDataSource m_vdsLine = null;//线矢量数据源
    private LocalVectorDataSource m_vdsPolygon = null;//面矢量数据源
    public VectorLayer m_layerPoint = null;//点图层
    public VectorLayer m_layerLine = null;//线图层
    public VectorLayer m_layerPolygon = null;//面图层

    private PointStyle pointStyle; //点样式
    private LineStyle lineStyle; //线样式
    private PolygonStyle polygonStyle; //面样式
    private TextStyle textStyle; //面文字样式

    private ArrayList<MapPos> m_pointList = null; //点坐标集合
    private ArrayList<Line> m_lines = null; //线集合
    private ArrayList<Text> m_texts_distance = null; //距离文本集合
    private ArrayList<Point> m_points = null;    //点集合

    private Polygon m_polygon = null; //多边形
    private Text m_text = null; //面文字

    private boolean m_bResult = false;
    private StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    private List<CloudService> cloudServices;

    private ImageView iv_clear;//清除所绘制痕迹；

    private boolean mIsSendLocatePoint = false;

    private NewPolygonOverlay mNewPolygonOverlay = null;

    private Button btn_analyse; //分析
    private Button btn_send; //上传

    private EditText latDu;//纬度（度）
    private EditText latFen;//纬度（分）
    private EditText latMiao;//纬度（秒）
    private EditText lonDu;//经度（度）
    private EditText lonFen;//经度（分）
    private EditText lonMiao;//经度（秒）

    private View ly_view_move;


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //处理新增云查询请求结果
            switch (msg.what) {//上传云查询；
                case REQUEST_BASIC_CLOUD_NEW:
                    // A failed basic request ends the progress dialog here. When the request
                    // succeeds, the dialog is left open whenever the refined step follows.
                    if (!m_bResult) {
                        mProgressDialog.dismiss();
                        ToastUtil.showMsg(mContext, "新增云查询请求失败：" + strErr, 4000);
                    } else {
                        CloudService cloudServ = (CloudService) msg.obj;
                        PubDef.CountyInfo info = new PubDef.CountyInfo();
                        // The region name is filled only when the county lookup succeeds; the
                        // region code and location name are always copied. strErr is shared, so a
                        // lookup failure leaves its text in the buffer for later messages.
                        if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), info, strErr))
                            cloudServ.regionName = info.name;
                        cloudServ.regionCode = strCloudAreaCode.toString();
                        cloudServ.locationName = strLocationName.toString();

                        cloudServ.state = 0;

                        // Accumulates the query count for a basic request. In the non-refined path
                        // it is never reset here.
                        mNeedQueryTime += CloudUtil.getQueryTime(REQUEST_BASIC_CLOUD_NEW);

                        /**开始精细化处理**/
                        if (mNeedAdv) {//需要接着进行精细化处理；
                            // A failed database write only shows a toast; the flow carries on
                            // either way.
                            if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudServ, strErr)) {
                                ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + String.valueOf(strErr));
                            }
                            newAddAdvCloudInfo(cloudServ);
                        } else {//无需精细化处理；
                            mProgressDialog.dismiss();
                            //弹框
                            final SuccessDialog dialog = new SuccessDialog(mContext, String.valueOf(15));
                            // The dialog cannot be dismissed by the user; only the delayed
                            // callback below closes it after 3500 ms.
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            //延时关闭对话框
                            i_2
                                    .G(3500L, TimeUnit.MILLISECONDS)
                                    .y(a_2.a())
                                    .B(new f_2<Long>() {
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
                    // The progress dialog is closed whatever the result. The record is written to
                    // the database only when m_bResult is set.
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
                    // When the activity is finishing, this return also skips the broadcast and
                    // backBtnClick.
                    if (ActivityUtil.isActivityFinishing(mContext))
                        return;
                    dialog.show();
                    //延时关闭对话框
                    i_2
                            .G(3500L, TimeUnit.MILLISECONDS)
                            .y(a_2.a())
                            .B(new f_2<Long>() {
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

    public NewCloudMgr2(Context context, ViewGroup group, UIManager manager) {
        super(context, group, manager);
        // The context must be a MainActivity; any other context throws a ClassCastException here.
        MainActivity activity = (MainActivity) context;
        mMapView = activity.getMapView();
        m_proj = activity.getProjection();
    }

    //在多边形中心处放置删除图标
    private Marker addPolygonDeleteIv() {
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
        // The center is the plain average of the vertices, not the area centroid. The Y sum is
        // nudged by 0.000001 before dividing, so this marker sits a hair off the text that
        // addTextOverlay places from the same points. An empty point list divides by zero and
        // yields NaN coordinates.
        MapPos center = new MapPos(sumX / m_pointList.size(), (sumY + 0.000001) / m_pointList.size());
        MapPos centerOnMap = PubDef.getPosOnMapFrom84(m_proj, center);
        MarkerStyle style = builder.buildStyle();
        return new Marker(centerOnMap, style);
    }

    //在多边形中心处显示面积（亩）
    private void addTextOverlay() {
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
        if (m_points != null && m_points.size() > 0
                && m_pointList != null && m_pointList.size() > 0) {
            // The last Point is swapped out at the same index after being removed from both the
            // data source and m_points, so m_points stays index-aligned with m_pointList. The
            // position always comes from the last entry of m_pointList.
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
        if (m_points != null && m_points.size() > 0
                && m_pointList != null && m_pointList.size() > 0) {
            // This mirrors changeLastPointToNormal, but the replacement gets lastPointStyle, so
            // only the final vertex is drawn differently.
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

    private boolean checkIsPolygon() {
        String msg;
        // Fewer than three points is rejected before the legality check runs. It returns true only
        // for a legal polygon; every other case shows a long centered toast and returns false.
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
        // All lists, data sources and selection state are reset together so that no index refers
        // to a removed point. The selection index goes back to -1, meaning nothing is selected.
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
        // polygons may still be null when nothing has been drawn as a multipolygon.
        if (polygons != null) {
            polygons.clear();
        }
    }

}
