/*
 * Runs a map drawing screen in which the user builds a point sequence by tapping the map or taking
 * the current location. initGeometryStyle builds the point, line, polygon and label styles.
 * initLayer replaces the point, line and polygon vector layers, resets the point lists and routes
 * single map taps into a NewPolygonOverlay, which forwards hits to clickMap. initUI inflates the
 * screen, binds its views, shows or hides controls by role and registers one satellite listener.
 * initLayerSwitch drives the basemap popup, and locateManage appends the device position through
 * the same clickMap path, so initLayer must run before locateManage reads m_pointList.
 */
package com.garralin.cloudquery_leader.cloud;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.location.LocUtil;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.graphics.Color;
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
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Text;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Relies on inherited mContext, mInflater and mApp, and casts mContext to MainActivity to reach
 * the map view and the basemap switching calls.
 */
public class NewCloudMgr2 extends BaseUIMgr{
    // 地图工程
    public com.garralin.mobile.datasources.LocalVectorDataSource m_vdsPoint = null;
    /**
     * Each geometry kind gets its own data source, and each source backs the layer of the same
     * kind. initLayer replaces all three on every call.
     */
    public com.garralin.mobile.datasources.LocalVectorDataSource m_vdsLine = null;
    private com.garralin.mobile.datasources.LocalVectorDataSource m_vdsPolygon = null;
    /**
     * The layer fields are kept so that the next initLayer call can remove the old layers from the
     * map before adding new ones.
     */
    public com.garralin.mobile.layers.VectorLayer m_layerPoint = null;
    public com.garralin.mobile.layers.VectorLayer m_layerLine = null;
    public com.garralin.mobile.layers.VectorLayer m_layerPolygon = null;
    /**
     * These styles are built once by initGeometryStyle and stay null until it runs.
     */
    private PointStyle pointStyle;
    private PointStyle selectPointStyle;
    private PointStyle lastPointStyle;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    private TextStyle textStyle;
    /**
     * This list is null until initLayer creates it, and it is emptied again on every re-init.
     * locateManage reads its last entry to reject near-duplicate positions.
     */
    private ArrayList<MapPos> m_pointList = null;//存放当前查询的点数据
    private ArrayList<Line> m_lines = null;//存放点数据组成的多边形
    private ArrayList<Text> m_texts_distance = null;//存放点位距离
    private ArrayList<Point> m_points = null;//存放地图点位
    private Projection m_proj;
    /**
     * A value of -1 means no point is selected. The map listener resets it, together with
     * selectPoint and selectMapPos, on the first tap.
     */
    private int selectIndex = -1;
    private Point selectPoint;//当前选中点位
    private MapPos selectMapPos;//当前选中点的位置
    /**
     * This value is passed to refreshAdvCheck during initUI, so it sets the initial state of the
     * advCheck view.
     */
    private boolean mNeedAdv = true;
    private NewPolygonOverlay mNewPolygonOverlay = null;// 多边形标绘类
    private MyLocationOverlay myLocationOverlay;
    private boolean mIsGuideView;
    /**
     * The map listener moves this from 1 to 2 on the first single tap, and only that transition
     * reveals the editing toolbar.
     */
    private int mType;
    /**
     * The map listener posts its view changes through this handler instead of changing the views
     * inside the listener. It must be non-null by the first tap that finds mType equal to 1.
     */
    private Handler mHandler;
    /**
     * locateManage uses this view to refocus the map. initLayer instead reaches the map through
     * MainActivity.getMapView().
     */
    private MapView mMapView;

    private ViewGroup mNewCloudLayout;
    private TextView tv_title;
    private ImageView iv_help;
    private View backView;
    private View tipView;
    private TextView tv_tip;
    private ImageView iv_tip_close;
    private ImageView iv_stand_point;
    private View tipView2;
    private TextView tv_tip2;
    private ImageView iv_tip_close2;
    private ImageView iv_input_coord_group;
    private View view_gps_status_layout;
    /**
     * This listener is created at most once per manager instance, so repeated initUI calls never
     * register a second one.
     */
    private GpsUtils.OnSatelliteListener mSatelliteListener;
    private ImageView iv_layer;
    private ImageView iv_adjust;
    private View ly_view_move;//移动锁组
    private ImageView iv_move_close;//移动关闭
    private ImageView iv_move_top;//上移
    private ImageView iv_move_bottom;//下移
    private ImageView iv_move_left;//左移
    private ImageView iv_move_right;//右移
    private View operateView;//下方操作view
    private ImageView iv_auto_add_point;//自动描点
    private ImageView iv_revoke;//撤销
    private ImageView iv_clear;//清除
    private ImageView map_iv_auto_add_point;//标绘是否自动描点
    private ImageView iv_switch_point;//切换点
    private ImageView pointView;//点图标
    private Button btn_send;
    private View ivGuideViewStep3Query;//新手引导用
    private Button btn_analyse;//用角色做区分
    private ImageView iv_multipolygon;//多多边专题查询
    private View advCheckView;
    private ImageView iv_advCheck;


    /**
     * Each style is built from its own builder. Plain points and the last point are 10-unit
     * coloured dots, the selected point is a 30-unit bitmap so it stands out, lines are 2 wide,
     * and the polygon fill and labels get their own colours.
     */
    private void initGeometryStyle() {
        PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setColor(new Color((int) 0xFFBD2828));
        pointStyleBuilder.setSize(10);
        pointStyle = pointStyleBuilder.buildStyle();

        PointStyleBuilder selectedPointStyleBuilder = new PointStyleBuilder();
        // The selected point uses a drawable bitmap instead of a flat colour, so this needs a
        // valid mContext to load the resource.
        selectedPointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        selectedPointStyleBuilder.setSize(30);
        selectPointStyle = selectedPointStyleBuilder.buildStyle();

        PointStyleBuilder lastPointStyleBuilder = new PointStyleBuilder();
        lastPointStyleBuilder.setColor(new Color((int) 0xFF1AFA29));
        lastPointStyleBuilder.setSize(10);
        lastPointStyle = lastPointStyleBuilder.buildStyle();

        LineStyleBuilder settleLineStyleBuiler = new LineStyleBuilder();
        settleLineStyleBuiler.setWidth(2);
        settleLineStyleBuiler.setColor(new Color((int) 0xFF0000FF));
        lineStyle = settleLineStyleBuiler.buildStyle();

        PolygonStyleBuilder styleBuilder = new PolygonStyleBuilder();
        styleBuilder.setColor(new Color((int) 0x660066CC));
        polygonStyle = styleBuilder.buildStyle();

        TextStyleBuilder measureTextStyleBuilder = new TextStyleBuilder();
        // Font size and stroke width are given in dp and converted to pixels, so the labels keep
        // the same apparent size across screen densities.
        measureTextStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6.0f));
        measureTextStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        measureTextStyleBuilder.setStrokeColor(new Color((int) 0xFFFF0000));
        measureTextStyleBuilder.setColor(new Color((int) 0xFFFF0000));
        // Overlapping labels stay visible, so every distance label is drawn even when neighbouring
        // labels collide.
        measureTextStyleBuilder.setHideIfOverlapped(false);
        textStyle = measureTextStyleBuilder.buildStyle();
    }

    /**
     * 初始化图层
     */
    private void initLayer() {
        // The previous layers are removed first. Otherwise each re-init would stack another set of
        // layers on the map.
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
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
        // Only the polygon layer gets an element listener. Taps on point or line elements are not
        // routed here.
        m_layerPolygon.setVectorElementEventListener(new PolygonClickListener());
        // New empty lists replace the old ones, so a re-init drops every point, line and label
        // tracked so far.
        m_pointList = new ArrayList<>();
        m_points = new ArrayList<>();
        m_lines = new ArrayList<>();
        m_texts_distance = new ArrayList<>();

        // A fresh overlay is made on each init. Its click callback is the path by which taps
        // become points through clickMap.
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

                // Only single taps are checked against the overlay. Other click types, or a
                // missing overlay, fall straight through to the default handling.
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
                                // While the operate bar is shown, the centre point icon is hidden
                                // and the adjust button is reset to unselected.
                                pointView.setVisibility(View.GONE);
                                iv_adjust.setVisibility(View.VISIBLE);
                                iv_adjust.setSelected(false);
                            }
                        });

                    }

                    //点击坐标转为GPS84坐标
                    MapPos pos84 = PubDef.getPos84FromPosOnMap(m_proj, mapClickInfo.getClickPos());
                    boolean isOverlayClick = mNewPolygonOverlay.onTap(pos84);//判断是否点选到覆盖物
                    // If the overlay handles the tap, the default map handling is skipped, so a
                    // single tap never produces both results.
                    if (isOverlayClick) return;
                }
                // This is reached for non-single clicks and for single taps the overlay did not
                // claim.
                super.onMapClicked(mapClickInfo);
            }
        });

    }

    /**
     *图层切换
     */
    private void initLayerSwitch(final PopupWindow popupWindow, final View view) {
        // The popup content view must contain all five basemap rows and the switch image. Every
        // row is looked up by id inside that view.
        final RelativeLayout rl_vecmap = (RelativeLayout) view.findViewById(R.id.layerSwitch_vector);
        final RelativeLayout rl_imgmap = (RelativeLayout) view.findViewById(R.id.layerSwitch_image);
        final RelativeLayout rl_offline_imgmap = (RelativeLayout) view.findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout rl_google = (RelativeLayout) view.findViewById(R.id.layerSwitch_google);
        final RelativeLayout rl_google_street = (RelativeLayout) view.findViewById(R.id.layerSwitch_google_street);
        final ImageView view1 = view.findViewById(R.id.user_showwp_switch);

        // Exactly one row is highlighted, the one matching the current map type (2, 1, 4, 6 or 7).
        // Any other value leaves the rows as the layout defined them.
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

        // Each row follows the same pattern. The drawing is cleared only when the user picks a
        // basemap that is not already selected, so tapping the current one keeps the points. The
        // row highlight is then moved, MainActivity shows that basemap, and the popup closes.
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
        // The layout is inflated without a parent view, and every following lookup searches within
        // this root.
        mNewCloudLayout = (ViewGroup) mInflater.inflate(R.layout.new_cloud_layout2, null);

        tv_title = mNewCloudLayout.findViewById(R.id.title_tv);

        backView = mNewCloudLayout.findViewById(R.id.title_back);
        tipView = (View) mNewCloudLayout.findViewById(R.id.new_cloud_tip);
        tv_tip = (TextView) mNewCloudLayout.findViewById(R.id.new_cloud_tip_tv);
        iv_tip_close = (ImageView) mNewCloudLayout.findViewById(R.id.new_cloud_tip_close_iv);
        iv_stand_point = (ImageView) mNewCloudLayout.findViewById(R.id.iv_stand_point);

        // The first tip shows the switch-point hint from string resources.
        tv_tip.setText(mContext.getResources().getString(R.string.tip_cloud_query_switch_point));

        tipView2 = (View) mNewCloudLayout.findViewById(R.id.new_cloud_tip2);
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

        // This guide target is found by tag instead of by id.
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

        // For role id "10007" the analyse button replaces send and is relabelled, the help icon
        // appears, the title changes, and the multipolygon, stand point, coordinate input, both
        // tips, GPS status and guide views are all hidden.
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
        // The auto-add button is hidden in both role branches.
        iv_auto_add_point.setVisibility(View.GONE);
        advCheckView = mNewCloudLayout.findViewById(R.id.new_cloud_adv);
        iv_advCheck = mNewCloudLayout.findViewById(R.id.new_cloud_adv_check_iv);
        refreshAdvCheck(mNeedAdv);
        // initClick runs after every view above is bound and after the role visibility is set.
        initClick();
        // The flag is read from the "user" preferences under "is_video_tip", defaults to true when
        // it is absent, and is cast straight to Boolean.
        boolean is_video_tip = (Boolean) SharedPrefrencesUtil.getData(mContext, "user", "is_video_tip", true);

        // Guide mode takes precedence, so its tip popup is shown even when the stored flag is
        // false. The normal popup appears only outside guide mode, when the flag is true.
        if (mIsGuideView) { //引导页
            showVideoTipsPopViewByGuideView(mNewCloudLayout);
        } else if (is_video_tip) {
            showVideoTipsPopView(mNewCloudLayout);
        }
    }

    /**
     * The location overlay is fetched from the app lazily, and the method returns silently if
     * there is none. LocUtil.locate reports its outcome through outFlag, and only outcomes other
     * than 1 and 3 lead to a point being added.
     */
    private void locateManage() {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        if (myLocationOverlay == null) {
            return;
        }
        // The AtomicInteger serves as an output parameter and starts at 0. It keeps that value if
        // locate never sets it, which leads to the else branch.
        AtomicInteger outFlag = new AtomicInteger();
        LocUtil.locate(myLocationOverlay, Common.IS_LOCATE_BY_CELL,
                mApp.getGaodeLocation(),
                60000L, mApp.getGaodedLocationTime(), 200, outFlag);
        // Flag values 3 and 1 each show a toast, and no point is added.
        if(outFlag.get() == 3){
            ToastUtil.showMsg(mContext, "暂未定位到您的位置");
        }else if(outFlag.get() == 1){
            ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
        }else {
            GeoPoint p = myLocationOverlay.getMyLocation();
            // A zero latitude or longitude counts as no usable fix, so nothing is added.
            if (p == null || p.getLatitudeE6() == 0 || p.getLongitudeE6() == 0) {
                return;
            }
            // When the app works in GCJ-02, the position is converted before use, so it matches
            // points entered by tapping.
            if (mApp.is_gcj02) {
                p = GCJ02Util.gps84ToGcj02Geo(p);
            }
            // A point is added only if the list is empty or the new position is more than 0.2 m
            // from the last stored point. For example, a second locate that drifts 0.1 m adds
            // nothing, while one that moves 0.5 m adds a point.
            if ((m_pointList.size() == 0) || (Spatialcalculate.toMetersMapPos(m_pointList.get(m_pointList.size() - 1), PubDef.GeoPointToMapPos84(p)) > 0.2)) {
                clickMap(PubDef.GeoPointToMapPos84(p));
                // After the point is added, the map focus moves to it, converted from WGS84 into
                // the map projection, with 0.5f passed as the second argument.
                mMapView.setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(p)), 0.5f);
            }
        }
    }
}
