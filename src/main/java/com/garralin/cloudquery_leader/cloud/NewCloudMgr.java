/*
 * Lets the user define a query area on the main activity's map and submits it as a new cloud
 * query. In point mode the map is centred on the current fix or the account centre, and a
 * fixed-radius ring around the map focus is sent. In polygon mode, taps, a typed coordinate string
 * or a preloaded WKT all go through clickMap, which keeps m_pointList, m_points and m_lines
 * aligned by index and redraws the fill and area label. Adjust mode nudges one selected vertex
 * through movePoint. A worker thread sends the record, and mHandler stores it and can chain a
 * linked comprehensive query.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.EditAfterTextChangedListenter;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.InputCoorFragment;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;

/**
 * 新增云查询管理类
 */
@Deprecated
public class NewCloudMgr extends BaseUIMgr {
    /**
     * Origin tags stored in mFromTag by setData. backBtnClick uses them after teardown: FROM_LIST
     * hides the map again, and FROM_MAP hands a state value back to the map manager.
     */
    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;
    /**
     * Drawing modes kept in mType and copied into CloudService.type on submit. TYPE_POINT sends a
     * ring built around the map focus. TYPE_POLYGON sends the vertices the user placed.
     */
    public static final int TYPE_POINT = 1;
    public static final int TYPE_POLYGON = 2;

    /**
     * 根据地理坐标求得指定距离的位移（整体位移）
     * 纬度：1度 = 111km；
     * 经度：1度 = cos(纬度) * 111km
     */
    public static final double EARTH_RADIUS = 6378137.0;
    /**
     * Step size handed to getMoveLat and getMoveLng for every arrow move. At the equator one step
     * shifts a vertex by 0.1 × 8.983152841195214e-06 ≈ 8.98e-07 degrees in either axis.
     */
    public static final double MOVE_LENGTH = 0.1;//每次移动的距离

    private ViewGroup mNewCloudLayout;

    /**
     * WKT of a shape to reload, set only by the String overload of setData. When it is empty, that
     * overload shows a toast and leaves the drawing blank.
     */
    private String mShapeWkt = null;
    private int mType;
    private int mFromTag;
    private View backView;
    private TextView tv_title;
    private View tipView;//底部提示
    /**
     * Second tip bar, shown only in polygon mode; tapping it forwards to the coordinate-string
     * button.
     */
    private View tipView2;
    /**
     * Third tip bar, shown only in point mode; tapping it forwards to the degree-minute-second
     * entry button.
     */
    private View tipView3;
    private View operateView;//操作布局
    private View advCheckView;//综合分析勾选
    private TextView tv_tip;
    private TextView tv_tip2;
    private TextView tv_tip3;
    private ImageView iv_tip_close;
    private ImageView iv_tip_close2;
    private ImageView iv_tip_close3;
    private ImageView iv_input_coord_point;//经纬度录入
    private ImageView iv_layer;
    private ImageView iv_adjust;//调整节点
    private View ly_view_move;//移动点的布局
    private ImageView iv_move_close;
    private ImageView iv_move_top;
    private ImageView iv_move_bottom;
    private ImageView iv_move_left;
    private ImageView iv_move_right;
    private ImageView iv_input_coord_group;
    private ImageView iv_clear;//清空节点
    private ImageView iv_revoke;//撤销
    private ImageView pointView;//中点
    private ImageView iv_advCheck;//综合分析勾选
    private Button btn_send;
    //popupWindow点
    private View popViewPoint;
    /**
     * Built lazily on the first showPopViewPoint call and reused after that, so its six fields and
     * their watchers are wired only once per manager.
     */
    private PopupWindow popupWindowPoint;
    private View back;
    private View confirm;
    /**
     * Longitude and latitude degree, minute and second fields. Each watcher caps its value and
     * moves focus to the next field once enough digits are typed.
     */
    private EditText lonDu;
    private EditText lonFen;
    private EditText lonMiao;
    private EditText latDu;
    private EditText latFen;
    private EditText latMiao;
    //popupWindow组
    private View popViewGroup;
    private PopupWindow popupWindowGroup;
    private View backGroup;
    private View confirmGroup;
    private View addshpOrTxt_group;
    private EditText et_group;

    /**
     * Set when the user closes a tip bar. Leaving adjust mode re-shows only the tips whose flag is
     * still false, and both setData overloads reset all three.
     */
    private boolean isGoneTipView;
    private boolean isGoneTipView2;
    private boolean isGoneTipView3;

    /**
     * Receives single taps that the map listener in initLayer forwards in WGS84. Its click
     * callback is switched to a no-op when adjust mode starts and back to clickMap when it ends.
     */
    private NewPolygonOverlay mNewPolygonOverlay = null;
    /**
     * One data source and one layer per geometry kind. initLayer creates them, hiddenLayout
     * detaches the layers but keeps them, addLayout re-attaches them, and destroyLayout drops
     * them.
     */
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;

    /**
     * Vertices in drawing order, as WGS84 positions. m_points holds the marker drawn for each
     * index, so both lists must keep the same length and order through every add, remove and swap.
     */
    private ArrayList<MapPos> m_pointList = null;
    /**
     * One line per consecutive vertex pair; no closing segment is stored, because the filled
     * polygon already shows the closed outline.
     */
    private ArrayList<Line> m_lines = null;
    private ArrayList<Point> m_points = null;


    /**
     * Outcome of the last survey call. A worker thread writes it, and mHandler reads it after the
     * posted message arrives.
     */
    private boolean m_bResult = false;
    /**
     * Buffers handed to survey and database calls to be filled with error text, the area code and
     * the location name; the basic-request branch of mHandler reads the latter two.
     */
    private StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();

    private MyLocationOverlay myLocationOverlay;
    private ProgressDialog mProgressDialog;

    // 绘制图层
    private PointStyle pointStyle;
    private PointStyle lastPointStyle; //最新绘制点样式
    /**
     * Bitmap style for the vertex currently chosen in adjust mode.
     */
    private PointStyle selectPointStyle;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    private TextStyle textStyle;

    private MapView mMapView;
    private Projection m_proj;

    //移动点
    private MapPos selectMapPos;
    private Point selectPoint;
    /**
     * Index into m_pointList and m_points of the vertex being adjusted. A value of -1 means no
     * vertex is selected, and movePoint refuses to act until one is picked.
     */
    private int selectIndex = -1;
    /**
     * Directions accepted by movePoint: top and bottom change latitude, while left and right
     * change longitude.
     */
    public static final int MOVE_TOP = 1;
    public static final int MOVE_BOTTOM = 2;
    public static final int MOVE_LEFT = 3;
    public static final int MOVE_RIGHT = 4;

    /**
     * Map focus and zoom saved by hiddenLayout. addLayout restores them when a hidden layout is
     * shown again.
     */
    private MapPos mCenterPos;
    private float mZoomLevel;

    /**
     * Default for mNeedAdv. destroyLayout resets the flag to this value, so each freshly built
     * screen starts with comprehensive analysis chosen.
     */
    private static final boolean NEED_ADV_DEF = true;
    /**
     * Message codes that the basic and comprehensive request threads post to mHandler.
     */
    private static final int REQUEST_BASIC_CLOUD_NEW = 1;
    private static final int REQUEST_ADV_CLOUD_NEW = 2;
    private boolean mNeedAdv = NEED_ADV_DEF;
    /**
     * Reset to zero at each submission. It then grows by CloudUtil.getQueryTime amounts: once for
     * the basic query, and once for each analysis that newAddAdvCloudInfo adds.
     */
    private int mNeedQueryTime = 0;

    /**
     * Bound to the looper of the thread that constructs this manager. It receives results from
     * worker threads so that dialogs, toasts and database writes happen there; msg.obj carries the
     * CloudService that was sent.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_BASIC_CLOUD_NEW: {
                    // When the basic request fails, the progress dialog closes and the error text
                    // from strErr is shown for 4000 ms. Nothing is written to the database and the
                    // screen stays open.
                    if (!m_bResult) {
                        mProgressDialog.dismiss();
                        String strMsg = "新增云查询请求失败：" + strErr;
                        ToastUtil.showMsg(mContext, strMsg, 4000);
                        return;
                    }
                    CloudService basicCloudService = (CloudService) msg.obj;
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    // The region name is filled only when the area-code lookup succeeds. The code
                    // and location name are copied either way.
                    if (UserDbManager.getInstance(mContext)
                            .getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                        basicCloudService.regionName = countyInfo.name;
                    }
                    basicCloudService.regionCode = strCloudAreaCode.toString();
                    basicCloudService.locationName = strLocationName.toString();
                    basicCloudService.state = 0;

                    //基础云查询
                    mNeedQueryTime += CloudUtil.getQueryTime(1);

                    // With comprehensive analysis chosen, the basic record is written now and the
                    // progress dialog stays open. The REQUEST_ADV_CLOUD_NEW branch later closes it
                    // and leaves the screen.
                    if (mNeedAdv) {//是否需要综合分析
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(basicCloudService, strErr)) {
                            ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + strErr);
                        }
                        //新增综合分析云查询
                        newAddAdvCloudInfo(basicCloudService);
                        return;
                    }

                    mProgressDialog.dismiss();
                    // The success dialog cannot be cancelled by the user, and a 3500 ms Rx timer
                    // on the main thread dismisses it. If the activity is finishing, the branch
                    // returns before writing, broadcasting or leaving.
                    SuccessDialog dialog = new SuccessDialog(mContext, String.valueOf(8));
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    if (!ActivityUtil.isActivityFinishing(mContext)) {
                        dialog.show();
                    } else {
                        return;
                    }
                    Observable.timer(3500, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    dialog.dismiss();
                                }
                            });
                    // The record is written after the dialog is shown. A failed write only shows a
                    // toast, and the screen still closes.
                    if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(basicCloudService, strErr)) {
                        ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + strErr);
                    }

                    //刷新视图
                    mContext.sendBroadcast(new Intent("basic.cloud.add"));
                    // Leaving runs destroyLayout, which removes the drawing layers and clears the
                    // vertex state.
                    backBtnClick();
                }
                break;
                case REQUEST_ADV_CLOUD_NEW: {
                    // The progress dialog opened for the basic request closes here. The
                    // comprehensive record is written only when every survey call in
                    // newAddAdvCloudInfo succeeded, while the success dialog, broadcast and exit
                    // follow either way.
                    mProgressDialog.dismiss();
                    if (m_bResult) {
                        CloudService advCloudService = (CloudService) msg.obj;
                        advCloudService.state = 0;
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(advCloudService, strErr)) {
                            ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + strErr);
                        }
                    }

                    SuccessDialog dialog = new SuccessDialog(mContext, String.valueOf(15));
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    if (!ActivityUtil.isActivityFinishing(mContext)) {
                        dialog.show();
                    } else {
                        return;
                    }
                    Observable.timer(3500, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    dialog.dismiss();
                                }
                            });

                    //刷新视图
                    mContext.sendBroadcast(new Intent("basic.cloud.add"));
                    backBtnClick();
                }
                break;
            }
        }
    };

    /**
     * The context must be the MainActivity. Its map view and projection are cached here and used
     * for every conversion between map and WGS84 positions.
     */
    public NewCloudMgr(Context context, ViewGroup uiContainer, UIManager uiManager) {
        super(context, uiContainer, uiManager);
        MainActivity mainActivity = (MainActivity) context;
        mMapView = mainActivity.getMapView();
        m_proj = mainActivity.getProjection();
    }

    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, mNewCloudLayout)) {
            // The layout is rebuilt only after destroyLayout has cleared it; a hidden layout is
            // made visible again with its drawing layers and map view restored.
            if (mNewCloudLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mNewCloudLayout, params);
        } else if (mNewCloudLayout.getVisibility() != View.VISIBLE) {
            mNewCloudLayout.setVisibility(View.VISIBLE);
            // Layers are added back in the same order as in initLayer: lines, then polygons, then
            // points, so that markers stay drawn above the fill.
            if (m_layerPoint != null) {
                ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
                ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
                ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
            }
            // Restores, with no animation, the view that hiddenLayout saved.
            if (mCenterPos != null) {
                ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
                ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
            }
        }
    }

    @Override
    public void backBtnClick() {
        // destroyLayout runs first, so the drawing layers leave the map before the map is shown or
        // hidden for the caller.
        destroyLayout();
        ((MainActivity) mContext).showMap();
        if (mFromTag == FROM_LIST) {//列表
            ((MainActivity) mContext).hideMap();
        } else if (mFromTag == FROM_MAP) {
            ((MainActivity) mContext).getMapMgr().setStateShow(6);
        }
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        if (mNewCloudLayout != null) {
            mUiContainer.removeView(mNewCloudLayout);
            mNewCloudLayout = null;
        }

        if (mNewPolygonOverlay != null) {
            mNewPolygonOverlay.setClickable(false);
            mNewPolygonOverlay = null;
        }

        // The lists are set to null, not cleared. setData must run initLayer again before
        // clickMap, revoke or clear can be used.
        m_pointList = null;
        m_points = null;
        m_lines = null;

        // Adjust mode and the vertex selection are reset, so the next screen starts outside adjust
        // mode.
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;

        // Each layer is taken off the map before its reference is dropped, because later calls can
        // only remove layers they still hold.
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

        // Resets the comprehensive-analysis choice; initUI shows the matching icon when the layout
        // is rebuilt.
        mNeedAdv = NEED_ADV_DEF;
    }

    @Override
    public void hiddenLayout() {
        // Hides the view but keeps layers, lists and data sources, so addLayout can show the same
        // drawing again.
        if (mNewCloudLayout != null) {
            mNewCloudLayout.setVisibility(View.GONE);
        }

        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;

        // Layers are detached but kept, so addLayout can re-attach the same objects.
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }

        // Saves the current view for addLayout to restore.
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        return mNewCloudLayout != null && mNewCloudLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Sets up point or polygon drawing. initUI must already have run, since every view field is
     * used here; any type other than TYPE_POINT is treated as polygon.
     */
    public void setData(int type, int fromTag) {
        mType = type;
        mFromTag = fromTag;

        // Reopening the screen lets all three tips show again.
        isGoneTipView = false;
        isGoneTipView2 = false;
        isGoneTipView3 = false;

        // Point mode hides the drawing toolbar and shows the centre marker. The submitted ring is
        // centred on the map focus, so this branch moves the map to the best position it knows.
        if (type == TYPE_POINT) {//单点
            tv_title.setText(mContext.getResources().getString(R.string.cloud_query_point_str));
            tv_tip.setText(mContext.getResources().getString(R.string.tip_cloud_query_point));
            operateView.setVisibility(View.GONE);
            pointView.setVisibility(View.VISIBLE);
            tipView3.setVisibility(View.VISIBLE);
            iv_input_coord_point.setVisibility(View.VISIBLE);

            //中心点选择：定位点 > 坐落桩；不可以任意点选择中心
            if (myLocationOverlay == null) {
                myLocationOverlay = mApp.getMyLocationOverlay();
            }
            // The fix is tried first, then the account centre. For example, with no fix and an
            // account centre of (30.5, 114.3), the GeoPoint becomes (30500000, 114300000) in E6
            // units. If either account value is missing or not positive, the map is left where it
            // is.
            GeoPoint geoPoint = myLocationOverlay.getMyLocation();
            if (geoPoint == null || geoPoint.getLatitudeE6() == 0 || geoPoint.getLongitudeE6() == 0) {
                if (mApp.getMyAccount() == null
                        || !(mApp.getMyAccount().dCenterLon > 0)
                        || !(mApp.getMyAccount().dCenterLat > 0)) {
                    return;
                }
                geoPoint = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1E6), (int) (mApp.getMyAccount().dCenterLon * 1E6));
            } else if ((System.currentTimeMillis() - myLocationOverlay.getLastLocationTime()) > 60 * 1000) {
                //定位超过1分钟未更新，提示重新定位
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            }
            ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, geoPoint), 0.5f);
        } else {//多边形
            // Polygon mode shows the toolbar, coordinate entry and adjust button, and starts with
            // no vertex selected.
            tv_title.setText(mContext.getResources().getString(R.string.cloud_query_polygon_str));
            tv_tip.setText(mContext.getResources().getString(R.string.tip_cloud_query_polygon));
            operateView.setVisibility(View.VISIBLE);
            pointView.setVisibility(View.GONE);
            tipView2.setVisibility(View.VISIBLE);
            iv_input_coord_group.setVisibility(View.VISIBLE);

            iv_adjust.setVisibility(View.VISIBLE);
            iv_adjust.setSelected(false);
            //移动点
            selectIndex = -1;
            selectPoint = null;
            selectMapPos = null;

            // Styles must exist before initLayer, because clickMap uses them for every marker it
            // adds.
            initGeometryStyle();
            initLayer();
        }
    }

    /**
     * Polygon mode preloaded from WKT. The text is turned into WKB and read with JTS, and each
     * vertex is fed through clickMap, so every point passes the same legality check as a tap.
     */
    public void setData(String shapeWkt, int fromTag) {
        mType = TYPE_POLYGON;
        mFromTag = fromTag;
        mShapeWkt = shapeWkt;

        isGoneTipView = false;
        isGoneTipView2 = false;
        isGoneTipView3 = false;

        tv_title.setText(mContext.getResources().getString(R.string.cloud_query_polygon_str));
        tv_tip.setText(mContext.getResources().getString(R.string.tip_cloud_query_polygon));
        operateView.setVisibility(View.VISIBLE);
        pointView.setVisibility(View.GONE);
        tipView2.setVisibility(View.VISIBLE);
        iv_input_coord_group.setVisibility(View.VISIBLE);

        iv_adjust.setVisibility(View.VISIBLE);
        iv_adjust.setSelected(false);
        //移动点
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;

        initGeometryStyle();
        initLayer();

        //从查询列表过来，该多边形编辑已自动生成多边形，故将多边形显示在地图上
        if (TextUtils.isEmpty(mShapeWkt)) {
            ToastUtil.showMsg(mContext, "边界为空，请重新绘制！");
            return;
        }

        // Parsing goes through WKB. Any read error shows the exception text and leaves the new
        // layers empty.
        byte[] arrByte = GeometryUtil.getWkbFromWkt(mShapeWkt);
        WKBReader wkbReader = new WKBReader();
        com.vividsolutions.jts.geom.Geometry polygonNew;
        try {
            polygonNew = wkbReader.read(arrByte);
        } catch (Exception ex) {
            String strErr = "加载多边形失败：" + ex.toString();
            ToastUtil.showMsgInCenterLong(mContext, strErr);
            return;
        }
        // The list ends with the ring's closing point, so the loop stops one short and the first
        // vertex is not added twice.
        final ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(polygonNew);
        if (geoPointList != null && geoPointList.size() != 0) {
            //wkb自动闭合（头尾一致），需要去除尾点
            for (int i = 0; i < geoPointList.size() - 1; i++) {
                clickMap(PubDef.GeoPointToMapPos84(geoPointList.get(i)));
            }
        }
        //定位到指定区域
        if (CollectionUtil.isNotEmpty(geoPointList)) {
            // The closing point is dropped before the view is fitted. The zoom runs once on a
            // Timer thread after 1000 ms, and the timer cancels itself after that run.
            geoPointList.remove(geoPointList.size() - 1);
            Timer timer = new Timer();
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
     * Inflates the layout and binds its views. mNewCloudLayout keeps the inflated group, so later
     * addLayout calls reuse it until destroyLayout clears it.
     */
    private void initUI() {
        mNewCloudLayout = (ViewGroup) mInflater.inflate(R.layout.new_cloud_layout, null);
        tv_title = mNewCloudLayout.findViewById(R.id.title_tv);
        backView = mNewCloudLayout.findViewById(R.id.title_back);
        tipView = mNewCloudLayout.findViewById(R.id.new_cloud_tip);
        tv_tip = mNewCloudLayout.findViewById(R.id.new_cloud_tip_tv);
        iv_tip_close = mNewCloudLayout.findViewById(R.id.new_cloud_tip_close_iv);
        tipView2 = mNewCloudLayout.findViewById(R.id.new_cloud_tip2);
        tv_tip2 = mNewCloudLayout.findViewById(R.id.new_cloud_tip_tv2);
        iv_tip_close2 = mNewCloudLayout.findViewById(R.id.new_cloud_tip_close_iv2);
        iv_input_coord_group = mNewCloudLayout.findViewById(R.id.iv_input_coord_group);
        tipView3 = mNewCloudLayout.findViewById(R.id.new_cloud_tip3);
        tv_tip3 = mNewCloudLayout.findViewById(R.id.new_cloud_tip_tv3);
        iv_tip_close3 = mNewCloudLayout.findViewById(R.id.new_cloud_tip_close_iv3);
        iv_input_coord_point = mNewCloudLayout.findViewById(R.id.iv_input_coord_point);
        iv_layer = mNewCloudLayout.findViewById(R.id.new_cloud_iv_layer);
        iv_adjust = mNewCloudLayout.findViewById(R.id.iv_adjust_point);
        ly_view_move =mNewCloudLayout.findViewById(R.id.ly_view_move);
        iv_move_close = mNewCloudLayout.findViewById(R.id.iv_move_close);
        iv_move_top = mNewCloudLayout.findViewById(R.id.iv_move_top);
        iv_move_bottom = mNewCloudLayout.findViewById(R.id.iv_move_bottom);
        iv_move_left = mNewCloudLayout.findViewById(R.id.iv_move_left);
        iv_move_right = mNewCloudLayout.findViewById(R.id.iv_move_right);
        operateView = mNewCloudLayout.findViewById(R.id.new_cloud_operate);
        iv_revoke = mNewCloudLayout.findViewById(R.id.new_cloud_iv_revoke);
        iv_clear = mNewCloudLayout.findViewById(R.id.new_cloud_iv_clear);
        pointView = mNewCloudLayout.findViewById(R.id.new_cloud_point_center_iv);
        btn_send = mNewCloudLayout.findViewById(R.id.new_cloud_btn_send);
        advCheckView = mNewCloudLayout.findViewById(R.id.new_cloud_adv);
        iv_advCheck = mNewCloudLayout.findViewById(R.id.new_cloud_adv_check_iv);

        // The check icon reflects mNeedAdv from the start.
        refreshAdvCheck(mNeedAdv);

        initClick();
    }

    /**
     * Binds every listener on the freshly inflated views. Several listeners read iv_adjust's
     * selected state, which doubles as the adjust-mode flag.
     */
    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        // Closing a tip records the choice, so leaving adjust mode does not reopen it.
        iv_tip_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView.setVisibility(View.GONE);
                isGoneTipView = true;
            }
        });
        iv_tip_close2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView2.setVisibility(View.GONE);
                isGoneTipView2 = true;
            }
        });
        iv_tip_close3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView3.setVisibility(View.GONE);
                isGoneTipView3 = true;
            }
        });
        //根据坐标串绘制
        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like undo and send, this is refused in adjust mode; the user must close the move
                // panel first.
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                //清空原始绘制
                clear();

                // The drawing is cleared before the dialog opens, so closing the dialog without
                // drawing leaves an empty drawing.
                FragmentManager manager = ((FragmentActivity) mContext).getSupportFragmentManager();
                InputCoorFragment coorFragment = new InputCoorFragment();
                coorFragment.setContext(mContext);
                coorFragment.show(manager, "");
                coorFragment.setOnDrawClickListener(new InputCoorFragment.OnDrawClickListener() {
                    @Override
                    public void onDrawClicked(String coordinate) {
                        List<Double> list = new ArrayList<>();
                        String input = coordinate;
                        // The pattern takes unsigned integers or decimals, and every other
                        // character acts as a separator. For example,
                        // "116.1,39.9;116.2,39.9;116.2,40;116.1,39.9" yields eight numbers.
                        Pattern p = Pattern.compile("\\d+(\\.\\d+)?");
                        Matcher m = p.matcher(input);
                        while (m.find()) {
                            list.add(Double.parseDouble(m.group(0)));
                        }
                        // An empty list or an odd count cannot form x,y pairs.
                        if (list.size() == 0 || list.size() % 2 == 1) {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                            return;
                        }

                        if (list.size() > 3 && list.get(0).equals(list.get(list.size() - 2))
                                && list.get(1).equals(list.get(list.size() - 1))) {//首尾节点相同去除尾节点
                            // In the example the first pair equals the last, so the list drops to
                            // six numbers, which is three vertices.
                            list.remove(list.size() - 1);
                            list.remove(list.size() - 1);
                        }
                        //地理坐标
                        ArrayList<MapPos> geographicCoordinates = new ArrayList<>();
                        // The loop reads one pair per pass and skips the second value by adding 1
                        // to j. Values are taken as longitude then latitude and must lie in 70–140
                        // and 0–60.
                        for (int j = 0; j < list.size(); j++) {
                            if (list.get(j) < 70 || list.get(j) > 140) {
                                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                                return;
                            }
                            if (list.get(j + 1) < 0 || list.get(j + 1) > 60) {
                                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                                return;
                            }
                            geographicCoordinates.add(new MapPos(list.get(j), list.get(j + 1)));
                            j = j + 1;
                        }

                        // The whole ring is checked first. Each vertex then still passes through
                        // clickMap, which checks the growing list again.
                        if (WyjzUtil.checkPolygonLegal(geographicCoordinates)) {
                            for (int j = 0; j < geographicCoordinates.size(); j++) {
                                clickMap(geographicCoordinates.get(j));
                            }
                        } else {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                            return;
                        }
                        //适配视角
                        zoomToBound((List<MapPos>) m_pointList);
                        // On any earlier return the dialog stays open, so the user can correct the
                        // text.
                        coorFragment.dismiss();
                    }
                });
            }
        });
        //根据坐标串绘制
        tipView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tip bar behaves exactly like the coordinate button.
                iv_input_coord_group.callOnClick();
            }
        });

        //经纬度录入
        iv_input_coord_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens degree-minute-second entry. Confirming only moves the map focus, which in
                // point mode is the ring centre.
                showPopViewPoint(mNewCloudLayout);
            }
        });

        //经纬度录入
        tipView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_input_coord_point.callOnClick();
            }
        });

        iv_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the base-map switcher anchored to this button.
                showPopLayer(v);
            }
        });

        iv_revoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo is refused in adjust mode; the move panel must be closed first.
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                revoke();
            }
        });
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears all vertices, markers, lines and the fill, and resets any vertex
                // selection.
                clear();
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Submission reads the current drawing and starts the basic request.
                newAddBasicCloudInfo();//新增云查询
            }
        });

        advCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles whether a comprehensive query follows the basic one.
                mNeedAdv = !mNeedAdv;
                refreshAdvCheck(mNeedAdv);
            }
        });

        iv_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering adjust mode needs at least one vertex; pressing the button again while
                // selected does nothing, because the button is hidden.
                if (!iv_adjust.isSelected()) {
                    //初始点位进入调整模式，显示移动点的布局
                    if(m_pointList.size() == 0){
                        ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                        return;
                    }

                    // Adjust mode hides the tips, coordinate entry, layer switch and adjust
                    // button, and shows the move panel.
                    iv_adjust.setSelected(true);
                    ly_view_move.setVisibility(View.VISIBLE);
                    iv_adjust.setVisibility(View.GONE);
                    tipView.setVisibility(View.GONE);
                    if (mType == TYPE_POLYGON) {
                        tipView2.setVisibility(View.GONE);
                        iv_input_coord_group.setVisibility(View.GONE);
                    }
                    iv_layer.setVisibility(View.GONE);

                    // In adjust mode, tapping a marker selects its vertex. The marker's map
                    // position is converted back to WGS84 and matched against m_pointList by
                    // MapPos.toString, so a match needs the round trip to reproduce the stored
                    // text exactly.
                    m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                        @Override
                        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                            VectorElement vectorElement = vectorElementClickInfo.getVectorElement();
                            Geometry geo = vectorElement.getGeometry();
                            MapPos mapPos = geo.getCenterPos();
                            MapPos mapPos84 = PubDef.getPos84FromPosOnMap(m_proj, mapPos);

                            for (int i = 0; i < m_pointList.size(); i++) {
                                if (mapPos84.toString().equals(m_pointList.get(i).toString())) {
                                    // Tapping the vertex that is already selected changes nothing.
                                    if (i == selectIndex) {
                                        break;
                                    }

                                    //操作上一个点
                                    if (selectIndex != -1) {
                                        //上一次移动点，将上一点重置为原点样式
                                        Point point = null;
                                        // The previous selection gets its normal style back, or
                                        // the last-point style if it is the final vertex. The
                                        // marker at the same index is replaced, so m_points stays
                                        // aligned.
                                        if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                                            point = new Point(
                                                    PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                                        } else {
                                            point = new Point(
                                                    PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                                        }
                                        m_vdsPoint.remove(selectPoint);
                                        m_points.remove(selectIndex);
                                        m_vdsPoint.add(point);
                                        m_points.add(selectIndex, point);

                                    }

                                    //操作当前点
                                    selectIndex = i;
                                    selectMapPos = m_pointList.get(selectIndex);
                                    // The new selection is drawn with selectPointStyle, and
                                    // selectMapPos keeps its WGS84 position for movePoint.
                                    selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                                    //更新该点位置
                                    m_vdsPoint.remove(vectorElement);
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(selectPoint);
                                    m_points.add(selectIndex, selectPoint);
                                    break;
                                }
                            }

                            return super.onVectorElementClicked(vectorElementClickInfo);
                        }
                    });

                    // While adjusting, taps forwarded by the overlay are ignored, so no vertices
                    // are added.
                    mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
                        @Override
                        public void onClick(MapPos pos) {

                        }
                    });
                }
            }
        });

        // Returning true consumes every touch on the move panel.
        ly_view_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        //关闭移动模式按钮
        iv_move_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving adjust mode restores the buttons, and only those tips the user has not
                // closed.
                iv_adjust.setSelected(false);
                ly_view_move.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                if (!isGoneTipView) {
                    tipView.setVisibility(View.VISIBLE);
                }
                if (mType == TYPE_POLYGON) {
                    if (!isGoneTipView2) {
                        tipView2.setVisibility(View.VISIBLE);
                    }
                    iv_input_coord_group.setVisibility(View.VISIBLE);
                }
                iv_layer.setVisibility(View.VISIBLE);

                // The selected vertex gets back its normal style, or the last-point style if it is
                // the final vertex, using the same index swap as on selection.
                if (selectIndex != -1) {
                    //上一次移动点，将上一点重置为原点样式
                    Point point = null;
                    if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                        point = new Point(
                                PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                    } else {
                        point = new Point(
                                PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                    }
                    //更新该点位置
                    m_vdsPoint.remove(selectPoint);
                    m_points.remove(selectIndex);
                    m_vdsPoint.add(point);
                    m_points.add(selectIndex, point);

                    selectIndex = -1;
                    selectMapPos = null;
                    selectPoint = null;
                }

                // A pass-through listener replaces the selection listener, so tapping a marker no
                // longer selects it.
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                        return super.onVectorElementClicked(vectorElementClickInfo);
                    }

                });


                // Map taps add vertices again.
                mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
                    @Override
                    public void onClick(MapPos pos) {
                        clickMap(pos);
                    }
                });
            }
        });
        // ACTION_DOWN moves one step and marks the button selected. Each ACTION_MOVE arriving more
        // than 500 ms after the press moves another step. For example, a hold that reports 30 move
        // events after the first 500 ms moves 31 steps in all.
        iv_move_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downTime = event.getDownTime();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        //短按1次移动一个点
                        movePoint(MOVE_TOP);

                        long eventTime = event.getEventTime();
                        long during = eventTime - downTime;
                        if (!iv_move_top.isSelected()) {
                            iv_move_top.setSelected(true);
                        }

                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        //长按计算位移时间，超过时间后与移动的位置进行计算方向
                        long eventTime = event.getEventTime();
                        long delt = eventTime - downTime;
                        if (delt > 500) {
                            movePoint(MOVE_TOP);
                        }
                    }
                    break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        // The highlight clears on release or cancel. Returning true keeps this
                        // view receiving the rest of the gesture.
                        iv_move_top.setSelected(false);
                    }
                    break;
                }
                return true;
            }
        });
        // Same handling as the top button, stepping south.
        iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downTime = event.getDownTime();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        //短按1次移动一个点
                        movePoint(MOVE_BOTTOM);

                        long eventTime = event.getEventTime();
                        long during = eventTime - downTime;
                        if (!iv_move_bottom.isSelected()) {
                            iv_move_bottom.setSelected(true);
                        }
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        //长按计算位移时间，超过时间后与移动的位置进行计算方向
                        long eventTime = event.getEventTime();
                        long delt = eventTime - downTime;
                        if (delt > 500) {
                            movePoint(MOVE_BOTTOM);
                        }
                    }
                    break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        iv_move_bottom.setSelected(false);
                    }
                    break;
                }
                return true;
            }
        });
        // Same handling, stepping west by a longitude step scaled for the vertex's latitude.
        iv_move_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downTime = event.getDownTime();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        //短按1次移动一个点
                        movePoint(MOVE_LEFT);

                        long eventTime = event.getEventTime();
                        long during = eventTime - downTime;
                        if (!iv_move_left.isSelected()) {
                            iv_move_left.setSelected(true);
                        }
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        //长按计算位移时间，超过时间后与移动的位置进行计算方向
                        long eventTime = event.getEventTime();
                        long delt = eventTime - downTime;
                        if (delt > 500) {
                            movePoint(MOVE_LEFT);
                        }
                    }
                    break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        iv_move_left.setSelected(false);
                    }
                    break;
                }
                return true;
            }
        });
        // Same handling, stepping east.
        iv_move_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downTime = event.getDownTime();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        //短按1次移动一个点
                        movePoint(MOVE_RIGHT);

                        long eventTime = event.getEventTime();
                        long during = eventTime - downTime;
                        if (!iv_move_right.isSelected()) {
                            iv_move_right.setSelected(true);
                        }
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        //长按计算位移时间，超过时间后与移动的位置进行计算方向
                        long eventTime = event.getEventTime();
                        long delt = eventTime - downTime;
                        if (delt > 500) {
                            movePoint(MOVE_RIGHT);
                        }
                    }
                    break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        iv_move_right.setSelected(false);
                    }
                    break;
                }
                return true;
            }
        });
    }

    /**
     * Builds the marker, line, fill and label styles that clickMap, movePoint and addTextOverlay
     * use. It runs on each polygon-mode setData, before initLayer.
     */
    private void initGeometryStyle() {
        PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setColor(new Color(0xFFBD2828));
        pointStyleBuilder.setSize(10);
        pointStyle = pointStyleBuilder.buildStyle();

        // The selected vertex uses a bitmap at size 30, three times the size of ordinary markers.
        PointStyleBuilder selectPointStyleBuilder = new PointStyleBuilder();
        selectPointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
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
        polygonStyleBuilder.setColor(new com.garralin.mobile.graphics.Color(0x660066CC));
        polygonStyle = polygonStyleBuilder.buildStyle();

        // Label sizes are converted from dp, so the text scales with screen density.
        // hideIfOverlapped false keeps the area label visible when it overlaps other elements.
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        textStyleBuilder.setStrokeColor(new com.garralin.mobile.graphics.Color(0xFF24FF00));
        textStyleBuilder.setColor(new com.garralin.mobile.graphics.Color(0xFF24FF00));
        textStyleBuilder.setHideIfOverlapped(false);
        textStyle = textStyleBuilder.buildStyle();

    }

    /**
     * Empties the three lists and all three data sources together, so indexes stay aligned. It
     * requires initLayer to have run first.
     */
    private void clear() {
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();

        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_vdsPolygon.clear();

        iv_adjust.setSelected(false);
        //移动点
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
    }

    /**
     * Undo removes the last vertex, its marker and the last line, and the new final marker then
     * gets the last-point style. With three or more vertices left, the fill and area label are
     * redrawn; with fewer, the polygon source stays empty.
     */
    private void revoke() {
        if (m_pointList != null && m_pointList.size() > 0) {
            m_pointList.remove(m_pointList.size() - 1);
        }

        if (m_points != null && m_points.size() > 0) {
            m_vdsPoint.remove(m_points.get(m_points.size() - 1));
            m_points.remove(m_points.size() - 1);
            // Runs after both lists have shrunk, so it restyles the new final vertex.
            changeNormalPointToLast();
        }

        if (m_lines != null && m_lines.size() > 0) {
            m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
            m_lines.remove(m_lines.size() - 1);
        }

        m_vdsPolygon.clear();
        if (m_pointList.size() >= 3) {
            Polygon polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
            if (polygon != null) {
                m_vdsPolygon.add(polygon);
            }
            addTextOverlay();
        }
    }

    /**
     * 移动点
     */
    private void movePoint(int direction) {
        // Without a selection only a toast appears, posted to the UI thread through ThreadUtil.
        if (selectIndex == -1 || selectMapPos == null || selectPoint == null) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
                }
            });
            return;
        }

        double x = selectMapPos.getX();
        double y = selectMapPos.getY();
        // The height value is carried over unchanged.
        double z = selectMapPos.getZ();
        switch (direction) {
            case MOVE_TOP: {
                y = selectMapPos.getY() + getMoveLat(MOVE_LENGTH);
            }
            break;
            case MOVE_BOTTOM: {
                y = selectMapPos.getY() - getMoveLat(MOVE_LENGTH);
            }
            break;
            case MOVE_LEFT: {
                x = selectMapPos.getX() - getMoveLng(selectMapPos.getY(), MOVE_LENGTH);
            }
            break;
            case MOVE_RIGHT: {
                x = selectMapPos.getX() + getMoveLng(selectMapPos.getY(), MOVE_LENGTH);
            }
            break;
        }
        MapPos mapPos = new MapPos(x, y, z);

        // The moved position goes into the list first, so the legality check sees the moved ring.
        m_pointList.remove(selectIndex);
        m_pointList.add(selectIndex, mapPos);

        // On success the selected marker is replaced at the same index and keeps selectPointStyle.
        if (WyjzUtil.checkPolygonLegal(m_pointList)) {
            m_vdsPoint.remove(selectPoint);
            m_points.remove(selectIndex);

            selectMapPos = mapPos;
            selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
            m_vdsPoint.add(selectPoint);
            m_points.add(selectIndex, selectPoint);

            if (m_pointList.size() >= 2) {
                m_lines.clear();
                m_vdsLine.clear();
                for (int j = 0; j < m_pointList.size() - 1; j++) {
                    Line line = MapUtil.getLine(m_proj, m_pointList.get(j), m_pointList.get(j + 1), lineStyle);
                    m_lines.add(line);
                    m_vdsLine.add(line);
                }
            }

            m_vdsPolygon.clear();
            if (m_pointList.size() >= 3) {
                Polygon polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                if (polygon != null) {
                    m_vdsPolygon.add(polygon);
                }
                addTextOverlay();
            }
        } else {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                }
            });
            //不合法，恢复原先的值
            m_pointList.remove(selectIndex);
            m_pointList.add(selectIndex, selectMapPos);
        }
    }

    /**
     * Converts a step given in MOVE_LENGTH's unit into a latitude change using a fixed factor. For
     * example, getMoveLat(0.1) = 0.1 × 8.983152841195214e-06 ≈ 8.98e-07 degrees.
     */
    public static double getMoveLat(double move) {
        return move * 8.983152841195214e-06;
    }

    /**
     * Longitude version of the same conversion, divided by cos(lat) so the step widens away from
     * the equator. At latitude 0 it gives 180 / 2.0037508342789244E07 × 0.1 ≈ 8.98e-07, matching
     * getMoveLat; at latitude 60, cos is 0.5 and the result doubles to about 1.80e-06.
     */
    public static double getMoveLng(double lat, double move) {
        return 180.0 / (Math.cos(Math.toRadians(lat)) * 2.0037508342789244E07) * move;
    }

    /**
     * 初始化：地图图层
     */
    private void initLayer() {
        // Creates three KD-tree indexed data sources and their layers. They are added in line,
        // polygon, point order so markers draw on top. The method also starts fresh vertex lists
        // and installs the chain that sends taps from the map to the overlay and on to clickMap.
        m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);

        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);

        m_layerPolygon.setVectorElementEventListener(new PolygonClickListener());

        m_pointList = new ArrayList<>();
        m_points = new ArrayList<>();
        m_lines = new ArrayList<>();

        //初始化线面化View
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
                if (mNewPolygonOverlay != null && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                    if (mNewPolygonOverlay.onTap(PubDef.getPos84FromPosOnMap(m_proj, mapClickInfo.getClickPos()))) {
                        return;
                    }
                }

                super.onMapClicked(mapClickInfo);
            }
        });
    }

    /**
     * 绘制多边形
     *
     * @param clickPos
     */
    private void clickMap(MapPos clickPos) {
        //绘制最后一个点的状态变回原先状态
        changeLastPointToNormal();
        // Adds one WGS84 vertex. The old final marker is first restyled as normal, and the
        // position is appended and the ring checked. If the ring is legal, a last-point marker, a
        // line and a fresh fill are added. Otherwise the position is removed and the old final
        // marker regains its style, leaving things as before.
        m_pointList.add(clickPos);
        final Point point = new Point(PubDef.getPosOnMapFrom84(m_proj, clickPos), lastPointStyle);
        //校验多边形是否合法
        if (WyjzUtil.checkPolygonLegal(m_pointList)) {
            m_vdsPoint.add(point);
            m_points.add(point);
            // A line is added only from the second vertex on, joining the two newest positions.
            if (m_pointList.size() >= 2) {
                Line line = MapUtil.getLine(
                        m_proj, m_pointList.get(m_pointList.size() - 2), m_pointList.get(m_pointList.size() - 1), lineStyle);
                m_lines.add(line);
                m_vdsLine.add(line);
            }
            // The fill is rebuilt from all vertices each time; with fewer than three vertices it
            // stays empty.
            m_vdsPolygon.clear();
            if (m_pointList.size() >= 3) {
                Polygon polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                if (polygon != null) {
                    m_vdsPolygon.add(polygon);
                }
                addTextOverlay();
            }
        } else {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                }
            });
            m_pointList.remove(m_pointList.size() - 1);
            changeNormalPointToLast();
        }
    }

    /**
     * 绘制最后一个点的状态变回原先状态
     */
    private void changeLastPointToNormal() {
        // Swaps the final marker for a new one drawn with pointStyle at the same index, because
        // markers are replaced rather than restyled. It does nothing while the list is empty.
        if (m_points != null && m_points.size() > 0) {
            int index = m_points.size() - 1;
            Point point = m_points.get(index);
            MapPos pos = m_pointList.get(index);
            Point pointNew = new Point(PubDef.getPosOnMapFrom84(m_proj, pos), pointStyle);
            m_vdsPoint.remove(point);
            m_points.remove(index);
            m_vdsPoint.add(pointNew);
            m_points.add(index, pointNew);
        }
    }


    /**
     * 将最后一个点设置为最新绘制点样式
     */
    private void changeNormalPointToLast() {
        // Mirror of changeLastPointToNormal using lastPointStyle. It relies on m_pointList having
        // the same length as m_points.
        if (m_points != null && m_points.size() > 0) {
            int index = m_points.size() - 1;
            Point point = m_points.get(index);
            MapPos pos = m_pointList.get(index);
            Point pointNew = new Point(PubDef.getPosOnMapFrom84(m_proj, pos), lastPointStyle);
            m_vdsPoint.remove(point);
            m_points.remove(index);
            m_vdsPoint.add(pointNew);
            m_points.add(index, pointNew);
        }
    }

    /**
     * 添加文本
     */
    private void addTextOverlay() {
        // Places the area label at the plain average of the vertices, not the area centroid. For
        // example, (116,39), (116.2,39) and (116.2,39.2) average to (116.133, 39.067). The area is
        // divided by 666.66 and printed with one decimal, so 2000 becomes "3.0" followed by 亩. The
        // label lives in the polygon source, so every clear of that source removes it.
        double x = 0;
        double y = 0;
        for (MapPos pos : m_pointList) {
            x += pos.getX();
            y += pos.getY();
        }
        DecimalFormat decimalFormat = new DecimalFormat("##0.0");
        MapPos mapPos = new MapPos(x / m_pointList.size(), y / m_pointList.size());
        Text text = new Text(PubDef.getPosOnMapFrom84(m_proj, mapPos), textStyle,
                decimalFormat.format(Spatialcalculate.toAreaMapPos(m_pointList)/666.66) + "亩");
        m_vdsPolygon.add(text);
    }

    /**
     * 综合分析勾选
     */
    private void refreshAdvCheck(boolean isCheck) {
        // Only swaps the icon; the flag itself lives in mNeedAdv.
        iv_advCheck.setImageResource(isCheck ? R.drawable.icon_check_round_tick_blue2 : R.drawable.icon_check_round_tick_gray2);
    }

    private void showPopLayer(View v) {
        // Builds a new popup on every call. A background drawable combined with outside-touchable
        // lets taps outside dismiss it, and the interceptor returns false so touches are handled
        // normally. The popup opens below the button, shifted 136 dp to the left.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        final PopupWindow popupWindowLayer = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popupWindowLayer, view);
        popupWindowLayer.setTouchable(true);
        popupWindowLayer.setBackgroundDrawable(new BitmapDrawable());
        popupWindowLayer.setOutsideTouchable(true);
        popupWindowLayer.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });
        popupWindowLayer.setAnimationStyle(R.style.AnimationAlpha);
        popupWindowLayer.showAsDropDown(v, DensityUtil.dip2px(mContext, -136), 0);
    }

    private void showPopViewGroup(View view) {
        if (popupWindowGroup == null) {
            popViewGroup = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coordinate_group, null);
            backGroup = popViewGroup.findViewById(R.id.back_group);
            confirmGroup = popViewGroup.findViewById(R.id.title_right_group);
            addshpOrTxt_group = popViewGroup.findViewById(R.id.tv_addshpOrTxt_group);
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
                    if (et_group.getText() == null || et_group.getText().toString().trim().equals("")) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入坐标串");
                    } else {
                        List<Double> list = new ArrayList<>();
                        String input = et_group.getText().toString().trim();
                        Pattern p = Pattern.compile("\\d+(\\.\\d+)?");
                        Matcher m = p.matcher(input);
                        while (m.find()) {
                            list.add(Double.parseDouble(m.group(0)));
                        }
                        if (list.size() == 0 || list.size() % 2 == 1) {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                        } else {
                            if (list.size() > 3 && list.get(0).equals(list.get(list.size() - 2))
                                    && list.get(1).equals(list.get(list.size() - 1))) {//首尾节点相同去除尾节点
                                list.remove(list.size() - 1);
                                list.remove(list.size() - 1);
                            }
                            //地理坐标
                            ArrayList<MapPos> geographicCoordinates = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i) < 70 || list.get(i) > 140) {
                                    ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                                    return;
                                }
                                if (list.get(i + 1) < 0 || list.get(i + 1) > 60) {
                                    ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                                    return;
                                }
                                geographicCoordinates.add(new MapPos(list.get(i), list.get(i + 1)));
                                i = i + 1;
                            }

                            if (WyjzUtil.checkPolygonLegal(geographicCoordinates)) {
                                for (int i = 0; i < geographicCoordinates.size(); i++) {
                                    clickMap(geographicCoordinates.get(i));
                                }
                            } else {
                                ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                                return;
                            }
                            //适配视角
                            zoomToBound((List<MapPos>) m_pointList);
                            popupWindowGroup.dismiss();
                        }
                    }
                }
            });

            addshpOrTxt_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // 设置类型，我这里是任意类型，任意后缀的可以这样写。
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                }
            });
            popupWindowGroup = new PopupWindow(popViewGroup, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

            //popupWindowGroup在消失的时候,关闭软键盘
            popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    //清空坐标串录入内容
                    et_group.getText().clear();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘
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
        popupWindowGroup.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(et_group, 0);
                timer.cancel();
            }
        }, 333);
    }

    private void showPopViewPoint(View view) {
        // The popup and its watchers are built on first use; later calls only show it again.
        if (popupWindowPoint == null) {

            popViewPoint = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coodinate_point, null);
            back = popViewPoint.findViewById(R.id.back);
            confirm = popViewPoint.findViewById(R.id.title_right);
            lonDu = popViewPoint.findViewById(R.id.et_lon1);
            lonFen = popViewPoint.findViewById(R.id.et_lon2);
            lonMiao = popViewPoint.findViewById(R.id.et_lon3);
            latDu = popViewPoint.findViewById(R.id.et_lat1);
            latFen = popViewPoint.findViewById(R.id.et_lat2);
            latMiao = popViewPoint.findViewById(R.id.et_lat3);

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowPoint.dismiss();
                }
            });

            lonDu.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        // Each watcher parses its field as an integer; empty or non-numeric text
                        // throws and is only logged. The cursor moves to the end, and a value over
                        // the cap loses its last digit, which fires the watcher again. For
                        // example, typing 1, 8, 5 gives 185, which is over 180, so the text
                        // becomes 18.
                        int num = Integer.valueOf(editable.toString());
                        lonDu.setSelection(editable.toString().length());
                        if (num > 180) {
                            lonDu.setText(editable.toString().substring(0, editable.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (num < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }

                        // A value over 99 means three digits, so focus moves to the minutes field.
                        if (num > 99) {
                            showSoftInputFromWindow(lonFen);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            lonFen.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        int num = Integer.valueOf(editable.toString());
                        lonFen.setSelection(editable.toString().length());
                        // Minutes are capped at 60, and two digits (a value over 9) move focus to
                        // seconds.
                        if (num > 60) {
                            lonFen.setText(editable.toString().substring(0, editable.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (num < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }

                        if (num > 9) {
                            showSoftInputFromWindow(lonMiao);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            lonMiao.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        int num = Integer.valueOf(editable.toString());
                        lonMiao.setSelection(editable.toString().length());
                        // Seconds are capped at 60, and two digits move focus on to latitude
                        // degrees.
                        if (num > 60) {
                            lonMiao.setText(editable.toString().substring(0, editable.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (num < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }

                        if (num > 9) {
                            showSoftInputFromWindow(latDu);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            latDu.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        int num = Integer.valueOf(editable.toString());
                        latDu.setSelection(editable.toString().length());
                        // Latitude degrees are capped at 90; after a cut, the watcher returns
                        // before the focus check. Two digits move focus to minutes.
                        if (num > 90) {
                            latDu.setText(editable.toString().substring(0, editable.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                            return;
                        } else if (num < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }

                        if (num > 9) {
                            showSoftInputFromWindow(latFen);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            latFen.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        int num = Integer.valueOf(editable.toString());
                        latFen.setSelection(editable.toString().length());
                        if (num > 60) {
                            latFen.setText(editable.toString().substring(0, editable.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (num < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }

                        if (num > 9) {
                            showSoftInputFromWindow(latMiao);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            latMiao.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        int num = Integer.valueOf(editable.toString());
                        latMiao.setSelection(editable.toString().length());
                        // Last field: capped at 60, with no further focus move.
                        if (num > 60) {
                            latMiao.setText(editable.toString().substring(0, editable.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (num < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each coordinate is degrees + minutes/60 + seconds/3600; for example, 39, 54,
                    // 27 gives 39 + 0.9 + 0.0075 = 39.9075. Zero degrees or minutes follow the
                    // same path as empty ones. If none of the three fields is filled, a toast
                    // appears and the popup stays open.
                    try {
                        double getLat = 0;
                        if (latDu.getText() != null && !latDu.getText().toString().equals("") && Double.valueOf(latDu.getText().toString()) != 0) {
                            if (latFen.getText() != null && !latFen.getText().toString().equals("") && Double.valueOf(latFen.getText().toString()) != 0) {
                                double pointLat = Double.valueOf(latFen.getText().toString()) / 60;
                                double pointLat1 = 0;
                                if (latMiao.getText() != null && !latMiao.getText().toString().equals("")) {
                                    pointLat1 = Double.valueOf(latMiao.getText().toString()) / 3600;
                                }
                                getLat = Double.valueOf(latDu.getText().toString()) + pointLat + pointLat1;
                            } else {
                                double pointLat = 0;
                                if (latMiao.getText() != null && !latMiao.getText().toString().equals("")) {
                                    pointLat = Double.valueOf(latMiao.getText().toString()) / 3600;
                                }
                                getLat = Double.valueOf(latDu.getText().toString()) + 0 + pointLat;
                            }

                        } else if (latFen.getText() != null && !latFen.getText().toString().equals("") && Double.valueOf(latFen.getText().toString()) != 0) {
                            double pointLat = 0;
                            if (latMiao.getText() != null && !latMiao.getText().toString().equals("")) {
                                pointLat = Double.valueOf(latMiao.getText().toString()) / 3600;
                            }
                            getLat = Double.valueOf(latFen.getText().toString()) / 60 + pointLat;
                        } else if (latMiao.getText() != null && !latMiao.getText().toString().equals("")) {
                            getLat = Double.valueOf(latMiao.getText().toString()) / 3600;
                        } else {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入纬度");
                            return;
                        }
                        double getLon = 0;
                        if (lonDu.getText() != null && !lonDu.getText().toString().equals("") && Double.valueOf(lonDu.getText().toString()) != 0) {
                            if (lonFen.getText() != null && !lonFen.getText().toString().equals("") && Double.valueOf(lonFen.getText().toString()) != 0) {
                                double pointLon = Double.valueOf(lonFen.getText().toString()) / 60;
                                double pointLon1 = 0;
                                if (lonMiao.getText() != null && !lonMiao.getText().toString().equals("")) {
                                    pointLon1 = Double.valueOf(lonMiao.getText().toString()) / 3600;
                                }
                                getLon = Double.valueOf(lonDu.getText().toString()) + pointLon + pointLon1;
                            } else {
                                double pointLon = 0;
                                if (lonMiao.getText() != null && !lonMiao.getText().toString().equals("")) {
                                    pointLon = Double.valueOf(lonMiao.getText().toString()) / 3600;
                                }
                                getLon = Double.valueOf(lonDu.getText().toString()) + 0 + pointLon;
                            }

                        } else if (lonFen.getText() != null && !lonFen.getText().toString().equals("") && Double.valueOf(lonFen.getText().toString()) != 0) {
                            double pointLon = 0;
                            if (lonMiao.getText() != null && !lonMiao.getText().toString().equals("")) {
                                pointLon = Double.valueOf(lonMiao.getText().toString()) / 3600;
                            }
                            getLon = Double.valueOf(lonFen.getText().toString()) / 60 + pointLon;
                        } else if (lonMiao.getText() != null && !lonMiao.getText().toString().equals("")) {
                            getLon = Double.valueOf(lonMiao.getText().toString()) / 3600;
                        } else {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入经度！");
                            return;
                        }
                        // Parsing errors from Double.valueOf are caught below and shown as a
                        // toast. The map focus moves over 0.1, and no vertex is added.
                        MapPos mapPos84 = new MapPos(getLon, getLat);
                        //dismiss popupWindow
                        popupWindowPoint.dismiss();
                        mMapView.setFocusPos(PubDef.getPosOnMapFrom84(m_proj, mapPos84), 0.1f);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showMsgInCenterShort(mContext, e.getMessage());
                    }
                }
            });

            // Full-screen, focusable popup. Soft input resizes it so the fields stay visible above
            // the keyboard.
            popupWindowPoint = new PopupWindow(popViewPoint, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

            //popupWindowPoint在消失的时候,关闭软键盘
            popupWindowPoint.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    //清空经纬度录入内容
                    lonDu.getText().clear();
                    lonFen.getText().clear();
                    lonMiao.getText().clear();
                    latDu.getText().clear();
                    latFen.getText().clear();
                    latMiao.getText().clear();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘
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
            popupWindowPoint.setFocusable(true);
            popupWindowPoint.setOutsideTouchable(true);
            popupWindowPoint.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // Shows the popup at the top-left of the given view's window, then asks for the keyboard
        // on lonDu after 333 ms from a Timer thread.
        popupWindowPoint.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(lonDu, 0);
                timer.cancel();
            }
        }, 333);
    }

    private void initLayerSwitch(PopupWindow popupWindowLayer, View view) {
        // Highlights the current base map by MainActivity's map type code, using 2, 1 and 4 as
        // labelled in the inline notes; any other code leaves all three rows unselected. Each row
        // selects itself, switches the base map and closes the popup.
        RelativeLayout rl_vecmap = view.findViewById(R.id.layerSwitch_vector);
        final RelativeLayout rl_imgmap = view.findViewById(R.id.layerSwitch_image);
        final RelativeLayout rl_offline_imgmap = view.findViewById(R.id.layerSwitch_offline_image);
        ImageView user_showwp_switch = view.findViewById(R.id.user_showwp_switch);

        //底图样式显示
        if (((MainActivity) mContext).getCurMapType() == 2) {//矢量
            rl_vecmap.setSelected(true);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
        } else if (((MainActivity) mContext).getCurMapType() == 1) {//影像
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(true);
            rl_offline_imgmap.setSelected(false);
        } else if (((MainActivity) mContext).getCurMapType() == 4) {//离线影像
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(true);
        }

        //事件设置
        rl_vecmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_vecmap.setSelected(true);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                ((MainActivity) mContext).showOnlineMapVec();//在线矢量
                popupWindowLayer.dismiss();
            }
        });

        rl_imgmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(true);
                rl_offline_imgmap.setSelected(false);
                ((MainActivity) mContext).showOnlineMapImg();//在线影像
                popupWindowLayer.dismiss();
            }
        });

        rl_offline_imgmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(true);
                ((MainActivity) mContext).showTdtOfflineMapImg();//天地图离线影像
                popupWindowLayer.dismiss();
            }
        });
    }

    /**
     * 动态显示软键盘
     *
     * @param et
     */
    private void showSoftInputFromWindow(EditText et) {
        // Makes the field focusable, moves focus to it and asks the input method to show the
        // keyboard for it. The text watchers use it to hop between fields.
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, 0);
    }

    /**
     * 新增基础云查询
     */
    private void newAddBasicCloudInfo() {
        // Builds the basic query record from the drawing, shows progress and sends it from a new
        // thread. The result reaches mHandler as REQUEST_BASIC_CLOUD_NEW.
        final CloudService basicCloudService = new CloudService();
        // Tablets get a fixed picture size of 530 × 426; other devices keep the CloudService
        // defaults.
        if (PhoneUtil.isPad(mContext)) {
            basicCloudService.picWidth = 530;
            basicCloudService.picHeight = 426;
        }

        basicCloudService.isCoorTrans = 0;

        ArrayList<MapPos> pointList = new ArrayList<MapPos>();

        //根据面积形状设置点位
        if (mType == TYPE_POLYGON) {//多边形
            // Polygon mode uses m_pointList itself, not a copy.
            pointList = m_pointList;
            if (pointList.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            }

            //做多边形的合法校验
            if (!WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                return;
            }

            basicCloudService.type = TYPE_POLYGON;
        } else if (mType == TYPE_POINT){
            // Point mode ignores the placed vertices and builds a ring around the map focus, where
            // the centre marker sits.
            basicCloudService.type = TYPE_POINT;

            int[] location = new int[2];
            pointView.getLocationOnScreen(location);

            GeoPoint geoPoint = PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos());

            LogUtils.i("point", "" + mMapView.getFocusPos().getX() +  mMapView.getFocusPos().getY());
            LogUtils.i("point", "" + geoPoint.getLongitudeE6() / 1e6 + geoPoint.getLatitudeE6() / 1e6);

            //固定半径，绘制多边形
            float hd = (float)200.0;
            // The ring radius comes from Spatialcalculate.getDistOnMap for the value 200 at the
            // focus point.
            float radius = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(geoPoint, hd);

            //点展示的时候，中心点为圆心
            MapPos posJw = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            if (basicCloudService.isCoorTrans == 1) {
                GeoPoint geoPoint1 = PubDef.MapPosMecToGeoPoint(new MapPos(posJw.getX() + radius, posJw.getY()));
                //求得距离圆心的半径距离（度）
                double blur = Math.pow(geoPoint1.getLongitudeE6() - geoPoint.getLongitudeE6(), 2) + Math.pow(geoPoint1.getLatitudeE6() - geoPoint.getLatitudeE6(), 2);
                //距离（度）
                blur = Math.sqrt(blur);

                for (double i = 0.05 * Math.PI; i <= 2 * Math.PI; i += 0.05 * Math.PI) {
                    GeoPoint geoPoint2 = new GeoPoint((int) (geoPoint.getLatitudeE6() + blur * Math.sin(i)),
                            (int) (geoPoint.getLongitudeE6() + blur * Math.cos(i)));
                    pointList.add(PubDef.GeoPointToMapPos84(geoPoint2));
                }
            } else {
                // Angles step by 0.05π from 0.05π up to 2π, giving up to 40 Mercator vertices
                // around the centre, each converted to WGS84. At i = π/2 the vertex lies one
                // radius east of the centre.
                for (double i = 0.05 * Math.PI; i <= 2 * Math.PI; i += 0.05 * Math.PI) {
                    MapPos geoPoint2 = new MapPos(posJw.getX() + radius * Math.sin(i), posJw.getY() + radius * Math.cos(i));
                    pointList.add(PubDef.MapPosMecToPos84(geoPoint2));
                }
            }
        }

        //面积
        float S = Spatialcalculate.toAreaMapPos(pointList);
        // The value is S divided by 666.66, the same divisor the on-map label uses. The radius set
        // next is that of a circle of area S: S = 31415.9 gives sqrt(10000) = 100.
        basicCloudService.mj = (float) (S / 666.66);

        //半径（假定圆）
        basicCloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(S)) / Math.PI);

        // Returns without a message or request when there are no vertices.
        if (pointList.size() == 0) {
            return;
        }

        //边界wkt（首尾重合）
        Coordinate[] coords = new Coordinate[pointList.size() + 1];
        for (int i = 0; i < pointList.size(); i++) {
            coords[i] = new Coordinate(pointList.get(i).getX(), pointList.get(i).getY());
        }
        // JTS rings must be closed, so the first coordinate is repeated at the end; three vertices
        // give a four-coordinate ring.
        coords[pointList.size()] = coords[0];
        GeometryFactory geometryFactory = new GeometryFactory();
        LinearRing linear = geometryFactory.createLinearRing(coords);
        com.vividsolutions.jts.geom.Geometry geometry = geometryFactory.createPolygon(linear, null);
        // toText yields the WKT stored in wkt, which is also the source of shape after the SRID
        // rewrite below.
        basicCloudService.wkt = geometry.toText();

        //外接矩形中心
        GeoBound geoBound = new GeoBound((List) pointList);
        // GeoBound supplies the bounding-box centre, which is later used as centerLat and
        // centerLon.
        GeoPoint geoCenter = geoBound.mGeoCenter;
        //外接矩形宽、高
        double Lx = Spatialcalculate.toMeters(
                new GeoPoint(geoBound.getTop(), geoBound.getLeft()), new GeoPoint(geoBound.getTop(), geoBound.getRight()));
        double Ly = Spatialcalculate.toMeters(
                new GeoPoint(geoBound.getTop(), geoBound.getLeft()), new GeoPoint(geoBound.getBottom(), geoBound.getLeft()));

        //生成shape
        WKTReader reader = new WKTReader();
        // The WKT is rewritten by GeometryUtil, parsed back and stored as WKB in shape. On a parse
        // error, shape keeps its default and the request still goes out.
        try {
            //源4326
            basicCloudService.wkt = GeometryUtil.wktShapeReplaceSRID(basicCloudService.wkt);
            com.vividsolutions.jts.geom.Geometry geometry1 = reader.read(basicCloudService.wkt);
            WKBWriter wkbWriter = new WKBWriter();
            byte[] bytes4326 = wkbWriter.write(geometry1);
            basicCloudService.shape = bytes4326;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Centre values are E6 integers divided back to degrees, for example 39907500 → 39.9075.
        basicCloudService.centerLat = geoCenter.getLatitudeE6() * 1.0 / 1e6;
        basicCloudService.centerLon = geoCenter.getLongitudeE6() * 1.0 / 1e6;
        //编号：数据库最大编号值+1
        basicCloudService.bh = getNewCloudBh() + "";
        //id：新增
        basicCloudService.id = UUID.randomUUID().toString();

        // An empty analysis choice is replaced by a default list, which is also saved back to the
        // app for later submissions.
        String choose = mApp.getAnalyzeTypes();
        if (TextUtils.isEmpty(choose)) {
            mApp.setAnalyzeTypes("地类分析、权属分析、基本农田分析、规划分析");
            choose = "地类分析、权属分析、基本农田分析、规划分析";
        }
        basicCloudService.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext, choose, null, null, null);
        basicCloudService.analyzeType_exchange = choose;
        //新增时间
        basicCloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        basicCloudService.mod = CloudMod.Normal.getValue();

        // The JSON payload is built after every field above is set.
        final String str = CloudUtil.changeNotArrayDateToJson(basicCloudService);

        // The progress dialog is created once and reused. If the activity is finishing, nothing is
        // sent.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        if (!ActivityUtil.isActivityFinishing(mContext)) {
            mProgressDialog.show();
        } else {
            return;
        }
        // Starts the time estimate fresh for this submission.
        mNeedQueryTime = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                /**
                 * 1.新增云查询
                 */
                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(basicCloudService.id,
                        basicCloudService.bh, str, basicCloudService.centerLon, basicCloudService.centerLat,
                        basicCloudService.id, CloudMod.valueOf(basicCloudService.mod),
                        false, strCloudAreaCode, strLocationName, strErr);

                // The worker only posts a message; m_bResult and the StringBuffers carry the
                // outcome to mHandler.
                Message msg = new Message();
                msg.what = REQUEST_BASIC_CLOUD_NEW;
                msg.obj = basicCloudService;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 新增综合分析云查询
     */
    private void newAddAdvCloudInfo(CloudService basicCloudService) {
        // Builds the comprehensive record as a child of the basic one. It copies shape, centre,
        // region and related fields and links back through parentId.
        final CloudService advCloudService = new CloudService();
        if (PhoneUtil.isPad(mContext)) {
            advCloudService.picWidth = 530;
            advCloudService.picHeight = 426;
        }
        advCloudService.isCoorTrans = basicCloudService.isCoorTrans;

        //综合分析
        advCloudService.id = UUID.randomUUID().toString();
        //基础云查询
        advCloudService.parentId = basicCloudService.id;
        advCloudService.type = basicCloudService.type;
        advCloudService.mj = basicCloudService.mj;
        advCloudService.radius = basicCloudService.radius;
        advCloudService.shape = basicCloudService.shape;
        advCloudService.wkt = basicCloudService.wkt;
        advCloudService.centerLat = basicCloudService.centerLat;
        advCloudService.centerLon = basicCloudService.centerLon;
        advCloudService.regionCode = basicCloudService.regionCode;
        advCloudService.regionName = basicCloudService.regionName;

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // Four survey calls fetch option lists for the remote-sensing, land-use, basic
                // farmland and planning analyses. Each call runs only if the previous one
                // succeeded; any failure leaves m_bResult false and skips sending the child.
                List<AnalyzeTypeTemporal> listResult1 = new ArrayList<>();
                List<AnalyzeTypeTemporal> listResult2 = new ArrayList<>();
                List<AnalyzeTypeTemporal> listResult3 = new ArrayList<>();
                List<AnalyzeTypeTemporal> listResult4 = new ArrayList<>();

                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
                        "遥感影像分析", listResult1, strErr);
                if (m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
                            "地类分析", listResult2, strErr);
                    if (m_bResult) {
                        m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
                                "基本农田分析", listResult3, strErr);
                        if (m_bResult) {
                            m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
                                    "规划分析", listResult4, strErr);
                            if (m_bResult) {
                                StringBuilder builderChoose = new StringBuilder();

                                StringBuilder builderExpress = new StringBuilder();
                                StringBuilder builderBasic = new StringBuilder();

                                //选项：builderChoose
                                //（1）报批选项：全部勾选
                                builderChoose.append("审批备案分析");
                                builderChoose.append("、");
                                builderChoose.append("耕地等别分析");
                                builderChoose.append("、");
                                builderChoose.append("自然保护区分析");
                                builderChoose.append("、");
                                builderChoose.append("遥感影像分析");
                                // Four fixed options, so four units of getQueryTime(2) are added.
                                mNeedQueryTime += (CloudUtil.getQueryTime(2)) * 4;

                                //具体选项
                                String s2 = CloudUtil.getAnalyzeTypeTemporalStr(
                                        "遥感影像分析", listResult1);
                                String s3 = CloudUtil.getAnalyzeTypeTemporalStr(
                                        "地类分析", listResult2);
                                String s4 = CloudUtil.getAnalyzeTypeTemporalStr(
                                        "基本农田分析", listResult3);
                                String s5 = CloudUtil.getAnalyzeTypeTemporalStr(
                                        "规划分析", listResult4);

                                // Non-empty option strings are joined with 、 in land-use,
                                // remote-sensing, farmland, planning order, and the trailing
                                // separator is then removed. For example, if only s3 = "A" and s5
                                // = "B" are set, the result is "A、B".
                                if (!TextUtils.isEmpty(s3)) {
                                    builderExpress.append(s3);
                                    builderExpress.append("、");
                                }
                                if (!TextUtils.isEmpty(s2)) {
                                    builderExpress.append(s2);
                                    builderExpress.append("、");
                                }
                                if (!TextUtils.isEmpty(s4)) {
                                    builderExpress.append(s4);
                                    builderExpress.append("、");
                                }
                                if (!TextUtils.isEmpty(s5)) {
                                    builderExpress.append(s5);
                                    builderExpress.append("、");
                                }
                                if (builderExpress.length() > 0) {
                                    builderExpress.deleteCharAt(builderExpress.length() - 1);
                                }
                                // Each returned option adds getQueryTime(3); for example, lists of
                                // sizes 2, 1, 0 and 3 add six units.
                                mNeedQueryTime += (listResult1.size() + listResult2.size()
                                        + listResult3.size() + listResult4.size())
                                        * (CloudUtil.getQueryTime(3));

                                //具体显示 （按钮显示按照choose来看）
                                builderBasic.append(String.format(Locale.getDefault(), "%s|%s|%s",
                                        "基本农田保护",
                                        "基本农田分析",
                                        "地类分析"));
                                // builderBasic holds a single pipe-separated triple, counted as
                                // one unit of getQueryTime(4).
                                mNeedQueryTime += (CloudUtil.getQueryTime(4));

                                //按钮的显示内容需按照设置界面的选项显示
                                advCloudService.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext, null, builderChoose.toString(), builderExpress.toString(), builderBasic.toString());

                                //具体分析 按照总结果（category应包含所有分析结果中间件关键字，即保存总和）
                                StringBuilder categoryAll = new StringBuilder();
                                // The exchange string is derived from the same three strings as
                                // the display JSON.
                                advCloudService.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null,
                                        builderChoose.toString(), builderExpress.toString(),
                                        builderBasic.toString(), categoryAll);

                                //新增时间
                                advCloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                                advCloudService.mod = CloudMod.Normal.getValue();

                                String str = CloudUtil.changeNotArrayDateToJson(advCloudService);
                                // The child is sent with the flag true and fresh buffers, so the
                                // area code and location name from the basic request are left as
                                // they were.
                                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(
                                        advCloudService.id, advCloudService.bh, str,
                                        advCloudService.centerLon, advCloudService.centerLat,
                                        advCloudService.parentId, CloudMod.valueOf(advCloudService.mod),
                                        true, new StringBuffer(), new StringBuffer(), strErr);
                            }
                        }
                    }
                }

                // The message is posted whether or not the calls succeeded; mHandler reads
                // m_bResult to decide on the database write.
                Message msg = new Message();
                msg.what = REQUEST_ADV_CLOUD_NEW;
                msg.obj = advCloudService;
                mHandler.sendMessage(msg);
            }
        });
    }

    private int getNewCloudBh() {
        // The next number is the last stored value plus one.
        return CloudDbManager.getInstance(mContext).getLastCloudBh(strErr) + 1;
    }

    /**
     * 缩放地图到点集范围
     *
     * @param listPosition
     */
    private void zoomToBound(ArrayList<GeoPoint> listPosition) {
        //获取视图边界（根据坐标定义）
        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, listPosition);
        //视图起始位置（预留顶部工具栏高度）
        ScreenPos screenPos1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        //视图结束位置（预留底部操作按钮高度）
        ScreenPos screenPos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90));
        // Fits the points' bounds into the screen area between the status bar and 90 dp above the
        // bottom, with an animation duration of 0.5 and without forcing an integer zoom.
        ScreenBounds screenBounds = new ScreenBounds(screenPos1, screenPos2);
        //移动到边界范围内
        mMapView.moveToFitBounds(mapBounds, screenBounds, false, 0.5f);
    }

    private void zoomToBound(List<MapPos> pointList) {
        // Converts WGS84 MapPos vertices to GeoPoints and delegates. Callers cast m_pointList to
        // List<MapPos> to select this overload.
        ArrayList<GeoPoint> listPosition = new ArrayList<GeoPoint>();
        for (int i = 0; i < pointList.size(); i++) {
            listPosition.add(PubDef.MapPos84ToGeoPoint(pointList.get(i)));
        }
        zoomToBound(listPosition);
    }

    /**
     * Set on the polygon layer in initLayer; returning false leaves polygon taps unhandled by that
     * layer.
     */
    private class PolygonClickListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
            return false;
        }
    }
}
