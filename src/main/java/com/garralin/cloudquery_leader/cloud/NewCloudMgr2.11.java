/*
 * Runs a map screen for picking or drawing a query area. It adds its layout to the shared UI
 * container, switches MainActivity's map controls, and keeps separate point, line and polygon
 * vector layers. setData chooses the mode: type 1 centers the map on a location, other types
 * prepare the drawing layers, and the WKT overload feeds each vertex of a stored shape through
 * clickMap and then fits the camera. hiddenLayout detaches the layers and saves the camera,
 * showLayoutFromStack re-attaches and restores them, and destroyLayout drops everything. Drawn
 * polygons are kept in a map keyed by an "ID" value, and PolygonClickListener removes all the
 * elements of the polygon that is clicked.
 */
package com.garralin.cloudquery_leader.cloud;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_leader.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NewCloudMgr2 extends BaseUIMgr {
    /**
     * Root view of this screen. Null means it has not been built yet or destroyLayout has run, and
     * both addLayout and isVisible depend on that.
     */
    private ViewGroup mNewCloudLayout;
    /**
     * flag: 1-位置，2-标准要素
     */
    private int mType;
    /**
     * Set only by showLayoutByGuideView and cleared by destroyLayout. backBtnClick reads it
     * together with isSuccessQueryByGuideView.
     */
    private boolean mIsGuideView;

    /**
     * The WKT passed to setData(String, int). It is parsed there into the vertices that get drawn.
     */
    private String mShapeWkt = null;
    private NewPolygonOverlay mNewPolygonOverlay = null;
    /**
     * Caller tag read by backBtnClick: 2 hides the map again, 1 calls setStateShow(6) and shows
     * the help, measure and location controls, and any other value does neither.
     */
    private int mFromTag;
    /**
     * The three data sources and their layers are removed from the MapView in hiddenLayout but
     * kept, so showLayoutFromStack can add them back. destroyLayout removes them and nulls both
     * references.
     */
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    /**
     * Working lists and elements for the shape being drawn. destroyLayout nulls all of them.
     */
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_distance = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text = null;
    /**
     * -1 means no vertex is selected. setData, hiddenLayout and destroyLayout reset it together
     * with selectPoint and selectMapPos.
     */
    private int selectIndex = -1;
    private Point selectPoint;
    private MapPos selectMapPos;
    private ImageView iv_adjust;
    private View operateView;
    private ImageView pointView;
    private ImageView iv_stand_point;
    private View tipView2;
    private ImageView iv_input_coord_group;
    private View ivGuideViewStep3Query;

    private PopupWindow popupWindowTips;
    private View popViewTips;
    private NiceVideoPlayer videoView;


    //定位点图标
    private MyLocationOverlay myLocationOverlay;
    /**
     * Read by backBtnClick and reset to false by destroyLayout.
     */
    private boolean isSuccessQueryByGuideView;


    /**
     * Drawn polygons keyed by the string read from an element's "ID" metadata. destroyLayout
     * clears the map but keeps the instance.
     */
    private Map<String, GWMultiPolygon> polygons;

    /**
     * Sentinel for POINTIN. PolygonClickListener acts only while POINTIN equals it, and
     * destroyLayout puts POINTIN back to it.
     */
    private static int DEFAULT = 113;
    private int POINTIN = NewCloudMgr2.DEFAULT;

    /**
     * Camera focus and zoom captured by hiddenLayout and re-applied by showLayoutFromStack only
     * when mCenterPos is non-null.
     */
    private MapPos mCenterPos;
    private float mZoomLevel;
    private boolean mNeedAdv = true;
    private ImageView map_iv_auto_add_point;
    private boolean isGoneTipView;
    private boolean isGoneTipView2;
    private boolean isGoneTipView3;
    private TextView tv_tip;
    private MapView mMapView;
    private Projection m_proj;

    /**
     * Inflates and wires the video tip popup on the first call only. Later calls show the same
     * popup again and replay the clip from the start. The clip path and the hidden titles depend
     * on whether the role id equals "10007".
     */
    private void showVideoTipsPopViewByGuideView(View view) {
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
            // Glide loads a bitmap from the same local file as the video into the controller's
            // image view. The placeholder shows until it is ready.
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
            // The get button and the close text do the same thing: store is_video_tip = false in
            // the "user" preferences, then dismiss.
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

            // Restart only rewinds and replays. It does not touch the preference or close the
            // popup.
            tv_restart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoView.seekTo(0);
                    videoView.restart();
                }
            });
            // A full-window focusable popup. Together with setOutsideTouchable it can also be
            // dismissed by a touch outside it.
            popupWindowTips = new PopupWindow(popViewTips, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Any dismissal ends up here. It stores the flag only if playback finished, so closing
            // mid-video through a path other than the two buttons keeps the tip pending.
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

    /**
     * Fits the camera to the points' bounds inside a screen box. The box runs from below the
     * status bar down to 90dp above the screen bottom, so the bottom controls don't cover the
     * shape.
     */
    private void zoomToBound(ArrayList<GeoPoint> tmpGeoList) {
        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, tmpGeoList);

        ScreenPos leftBottom = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos rightTop =new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext,90));
        ScreenBounds screenBounds = new ScreenBounds(leftBottom, rightTop);
        mMapView.moveToFitBounds(mapBounds, screenBounds, false , 0.5f);
    }

    /**
     * Converts each MapPos to a GeoPoint with MapPos84ToGeoPoint, then delegates to the GeoPoint
     * overload. An empty list is passed on as an empty list.
     */
    private void zoomToBound(List<MapPos> posList) {
        ArrayList<GeoPoint> tmpGeoList = new ArrayList<>();
        for (int i = 0; i < posList.size(); i++) {
            GeoPoint geo = PubDef.MapPos84ToGeoPoint(posList.get(i));
            tmpGeoList.add(geo);
        }
        zoomToBound(tmpGeoList);
    }

    /**
     * Builds the UI lazily, only when the root is null, for example after destroyLayout. It then
     * attaches it with -1/-1, meaning MATCH_PARENT in both directions. If the root is already
     * attached it is only made visible again.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, mNewCloudLayout)) {

            // 初始化界面
            if (null == mNewCloudLayout) {
                initUI();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
            mUiContainer.addView(mNewCloudLayout, layoutParams);
        } else {
            mNewCloudLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // The flags are copied first because destroyLayout resets mIsGuideView and
        // isSuccessQueryByGuideView to false.
        boolean isGuideView = mIsGuideView;
        boolean successQuery = isSuccessQueryByGuideView;
        destroyLayout();
        ((MainActivity) (mContext)).showMap();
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
        // Both copied flags must be true and the step-3 view must exist. Only then is that view
        // hidden and hideMapShowCloud called, after the parent's back handling.
        if (successQuery) {
            if (ivGuideViewStep3Query != null && isGuideView) {
                ivGuideViewStep3Query.setVisibility(View.GONE);
                ((MainActivity) mContext).hideMapShowCloud();
            }
        }
    }

    /**
     * Full teardown. It removes the view, turns off overlay clicks, drops the drawing state,
     * removes each layer from the MapView before nulling it, and resets the mode flags.
     */
    @Override
    public void destroyLayout() {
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

    /**
     * Unlike destroyLayout, this keeps the layer and data-source references so the drawing
     * survives. The focus and zoom are saved last, after the layers are removed.
     */
    @Override
    public void hiddenLayout() {
        if (null != mNewCloudLayout) {
            mNewCloudLayout.setVisibility(View.GONE);
        }
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        return null != mNewCloudLayout && mNewCloudLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * For type 1 (location) the drawing controls are hidden and the map is centered on a position.
     * Any other type shows the controls, clears the selection and prepares the layers.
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
            // A fix counts only if it is non-null and neither E6 coordinate is zero. If it is
            // older than 60 * 1000 = 60000 ms a toast warns about it, but the map is still
            // centered on it.
            if (myLocation != null && myLocation.getLatitudeE6() != 0 && myLocation.getLongitudeE6
                    () != 0) {
                long time = System.currentTimeMillis() - myLocationOverlay.getLastLocationTime();
                if (time > 60 * 1000) {
                    ToastUtil.showMsg(mContext,"未获取到最新位置，请在开阔处重新定位！");
                }
            } else {
                // Fallback when there is no usable fix. Without an account, or when either center
                // coordinate is not positive, the method returns and the map stays where it is.
                if (null == mApp.getMyAccount() || !(mApp.getMyAccount().dCenterLon > 0 && mApp
                        .getMyAccount().dCenterLat > 0)) {
                    return;
                }
                // Degrees become E6 integers. For example, a center latitude of 30.5 becomes
                // 30500000.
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
     * Always enters drawing mode (mType = 2). The shape goes WKT to WKB to a JTS geometry, and a
     * parse failure shows the exception in a toast and returns before any vertex is added.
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
                // The loop stops before the last point because a closed ring repeats its first
                // vertex. A square ring of 5 points sends only the 4 corners to clickMap.
                for (int i = 0; i < geoPointList.size() - 1; i++) {
                    GeoPoint geoPoint = geoPointList.get(i);
                    clickMap(PubDef.GeoPointToMapPos84(geoPoint));
                }
            }
            // Returns when the list has nothing in it, which also keeps the removal below from
            // using index -1.
            if (!CollectionUtil.isNotEmpty(geoPointList)) return;
            // Drops the closing duplicate so the camera fit uses only the unique vertices, 4 in
            // the square example.
            geoPointList.remove(geoPointList.size() - 1);
            // The fit runs once after 1000 ms on the Timer's own thread. The timer cancels itself
            // after that single run.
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
     * The flag is set before showLayout so backBtnClick can later tell that the screen was opened
     * from the guide.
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
        // The parent's showLayout runs first, then the layout is attached and MainActivity's map
        // controls are hidden for this screen.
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
        // Returning from the back stack skips super.showLayout. It re-adds the layers that
        // hiddenLayout removed and restores the saved camera with zero duration.
        addLayout();
        (((MainActivity) mContext)).showMap(false, false, false, false, false, false, true, false, false, false);
        (((MainActivity) mContext)).hideLocBtn();
        (((MainActivity) mContext)).hideSobotBtn();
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
     * Holds everything drawn for one polygon so it can be removed as a unit. The lists are stored
     * by reference. posListX and posListY hold the coordinates of posList in the same order.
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
            // The JTS polygon is built once here from the initial vertex list.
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
     * Deletes a whole drawn polygon when one of its elements is clicked, as long as POINTIN is
     * still DEFAULT.
     */
    private class PolygonClickListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
            // Returning false leaves the click unconsumed when POINTIN is not DEFAULT.
            if (POINTIN != DEFAULT) {
                return false;
            }
            // The clicked element's "ID" metadata is the key into polygons. Every element of one
            // polygon must carry the same ID for any of them to trigger deletion.
            String id = vectorElementClickInfo.getVectorElement().getMetaDataElement("ID").getString();
            if (polygons != null) {
                GWMultiPolygon igwMultiPolygon = polygons.get(id);
                if (igwMultiPolygon != null) {
                    // Each element is removed from the source that holds it: the marker, the
                    // polygon and the area text from the polygon source, the lines and distance
                    // texts from the line source, and the vertices from the point source.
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
                    // The map entry is dropped last and true consumes the click. An unknown ID, or
                    // a null map, returns false instead.
                    polygons.remove(id);
                    return true;
                }
            }
            return false;
        }
    }

}
