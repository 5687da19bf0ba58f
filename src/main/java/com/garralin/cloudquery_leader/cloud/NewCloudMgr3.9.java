/*
 * Runs a map screen for either a cloud query or a latest satellite imagery request, choosing its
 * mode from one of three setData overloads: free input centred on the user's location, interactive
 * drawing on fresh vector layers, or drawing preloaded from a WKT polygon. The point, line and
 * polygon data sources and layers, the point lists and the polygons map are shared by the drawing
 * helpers and the click listener. showLayout records the map's tilt setting before addLayout
 * forces a flat view, and backBtnClick restores it. hiddenLayout detaches the layers and saves the
 * camera, showLayoutFromStack reattaches them, and destroyLayout drops everything.
 */
package com.garralin.cloudquery_leader.cloud;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapPos;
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
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NewCloudMgr3 extends BaseUIMgr {
    /**
     * Reset value for POINTIN; PolygonClickListener deletes a clicked polygon only while POINTIN
     * equals this value.
     */
    private static int DEFAULT = 113;
    private ViewGroup mNewCloudLayout;
    private View operateView;
    private int mFromTag;  // mFromTag=2,来自北斗 ,==1用作图，定位，查勘的云查询
    private int mType;  // mType = 1,表示自由输入
    private ImageView pointView;
    private String mShapeWkt;
    private RecyclerView recyclerView;
    private Button btn_send;
    private TextView tv_title;
    private boolean mIsGetLastSatelliteImagery;  // 是否是获取最新卫星影像,否则是云查询
    private ImageView iv_stand_point;
    private ImageView iv_layer;
    private ImageView iv_input_coord_group;
    /**
     * Saved by hiddenLayout together with mZoomLevel; showLayoutFromStack restores the camera only
     * when this is non-null.
     */
    private MapPos mCenterPos;
    private float mZoomLevel;
    private ImageView iv_adjust;
    private ImageView map_iv_auto_add_point;
    private MyLocationOverlay myLocationOverlay;
    /**
     * Keyed by the "ID" metadata string carried by the clicked vector element; entries leave it
     * when clicked and it is cleared in destroyLayout.
     */
    private Map<String, GWMultiPolygon> polygons;
    private MapPos selectMapPos;
    private Point selectPoint;
    private NewPolygonOverlay mNewPolygonOverlay;
    public LocalVectorDataSource m_vdsPoint;
    public LocalVectorDataSource m_vdsLine;
    private LocalVectorDataSource m_vdsPolygon;
    public VectorLayer m_layerPoint;
    public VectorLayer m_layerLine;
    public VectorLayer m_layerPolygon;
    private ArrayList<MapPos> m_pointList;
    private ArrayList<Line> m_lines;
    private ArrayList<Text> m_texts_distance;
    private ArrayList<Point> m_points;
    private Polygon m_polygon;
    private Text m_text;
    /**
     * -1 means no vertex is selected; it is always reset together with selectPoint, selectMapPos
     * and the adjust button's selected state.
     */
    private int selectIndex;
    private int POINTIN;
    /**
     * Tilt setting captured in showLayout before refreshMapTilt disables tilting; backBtnClick
     * writes it back.
     */
    private boolean isTiltable;
    private MapView mMapView;
    private Projection m_proj;

    @Override
    protected void addLayout() {
        // The layout is built lazily; destroyLayout nulls mNewCloudLayout, so the next show
        // rebuilds it through initUI instead of reusing stale views.
        if (!ViewUtil.checkViewAdded(mUiContainer, mNewCloudLayout)) {
            if (mNewCloudLayout == null) {
                initUI();
            }
            final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mNewCloudLayout, layoutParams);
        } else {
            mNewCloudLayout.setVisibility(View.VISIBLE);
        }
//设置显示右上角的地图功能按钮们
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, true, false, false, false);
        ((MainActivity) mContext).hideLocBtn();
        ((MainActivity) mContext).hideSobotBtn();
        ((MainActivity) mContext).showMapHelpDoc(View.GONE);
        ((MainActivity) mContext).setMeasureVisible(View.GONE);
        ((MainActivity) mContext).setMapPreciseLocation(View.GONE);
        ((MainActivity) mContext).setMapHelpDocMargin(200, 5, 0, 0);
        // Runs on every show, so the map is flattened and locked even when the layout was only
        // made visible again.
        refreshMapTilt();
    }

    @Override
    public void backBtnClick() {
        // The finally block restores the map buttons even if a teardown step below throws.
        try {
            destroyLayout();
            ((MainActivity) mContext).showMap();
            // Tag 2 hides the map again and tag 1 puts the map manager back into state 6; any
            // other tag leaves the map shown.
            if (mFromTag == 2) {
                ((MainActivity) mContext).hideMap();
            } else if (mFromTag == 1) {
                ((MainActivity) mContext).getMapMgr().setStateShow(6);
            }
            mMapView.getOptions().setTiltable(isTiltable);
            super.backBtnClick();
        } finally {
            ((MainActivity) mContext).showMapButtons();
        }
    }

    @Override
    public void destroyLayout() {
        // Removing the view before nulling the field keeps the container from holding a detached
        // copy that addLayout would not recognise.
        if (mNewCloudLayout != null) {
            mUiContainer.removeView(mNewCloudLayout);
            mNewCloudLayout = null;
        }
        if (mNewPolygonOverlay != null) {
            // Clicks are switched off before the reference is dropped, so the overlay stops
            // reacting once this screen is gone.
            mNewPolygonOverlay.setClickable(false);
            mNewPolygonOverlay = null;
        }

        m_pointList = null;
        if (null != m_points) {
            m_points = null;
        }
        if (null != m_lines) {
            m_lines = null;
        }
        if (null != m_texts_distance) {
            m_texts_distance = null;
        }
        if (null != m_polygon) {
            m_polygon = null;
        }
        if (null != m_text) {
            m_text = null;
        }
        dismissSatelliteImagery();
        iv_adjust.setSelected(false);  // 调整按钮
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        // Each layer is removed from the map before its reference is nulled; otherwise it would
        // stay drawn with no handle left to remove it.
        if (null != m_layerPoint) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }
        if (null != m_layerLine) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
            m_layerLine = null;
            m_vdsLine = null;
        }
        if (null != m_layerPolygon) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }
        if (null != polygons) {
            polygons.clear();
        }
        mIsSendLocatePoint = false;
        POINTIN = DEFAULT;
        map_iv_auto_add_point.setSelected(false);
    }

    @Override
    public void hiddenLayout() {
        if (mNewCloudLayout != null) {
            mNewCloudLayout.setVisibility(View.GONE);
        }
        // Unlike destroyLayout, the layer fields are kept, so showLayoutFromStack can re-add the
        // same layers with all their drawn elements.
        iv_adjust.setSelected(false);  // 调整按钮
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        if (null != m_layerPoint) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if (null != m_layerLine) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }
        if (null != m_layerPolygon) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        // Camera focus and zoom are saved so returning through the stack puts the view back where
        // the user left it.
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        // False both after hiddenLayout (view gone) and after destroyLayout (view null).
        return mNewCloudLayout != null && mNewCloudLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 恢复垂直俯视并禁止倾斜
     */
    public void refreshMapTilt() {
        // Does nothing until mMapView has been set.
        if (null != mMapView) {
            this.mMapView.setTilt(90, 0);
            mMapView.getOptions().setTiltable(false);
        }

    }

    public void setData(int type, int fromTag) {
        // Defaults to a cloud query rather than a satellite imagery request.
        setData(type, fromTag, false);
    }

    public void setData(int type, int fromTag, boolean isSatelliteImgRequst) {
        mIsGetLastSatelliteImagery = isSatelliteImgRequst;
        mType = type;
        mFromTag = fromTag;
        // Imagery mode hides the result list and the stand point, coordinate input and layer
        // buttons; cloud-query mode shows them again, so switching modes on a reused layout is
        // consistent.
        if (isSatelliteImgRequst) {
            recyclerView.setVisibility(View.GONE);
            tv_title.setText("获取最新影像");
            btn_send.setText("获取最新遥感影像");
            iv_stand_point.setVisibility(View.GONE);
            iv_input_coord_group.setVisibility(View.GONE);
            iv_layer.setVisibility(View.GONE);

        } else {
            recyclerView.setVisibility(View.VISIBLE);
            tv_title.setText("云查询");
            btn_send.setText("云查询");
            iv_stand_point.setVisibility(View.VISIBLE);
            iv_layer.setVisibility(View.VISIBLE);
            iv_input_coord_group.setVisibility(View.VISIBLE);
        }

        // Free input hides the drawing controls and shows the centre pin; the query point is taken
        // from the map centre, which is moved to the user's location below.
        if (mType == 1) {  // 自由输入
            operateView.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.GONE);
            pointView.setVisibility(View.VISIBLE);
            if (myLocationOverlay == null)
                myLocationOverlay = mApp.getMyLocationOverlay();
            GeoPoint locGeo = null;
            if (myLocationOverlay != null) {
                locGeo = myLocationOverlay.getMyLocation();
                // A fix counts as missing when it is null or either E6 coordinate is exactly 0;
                // the account's district centre is then used, but only if both its longitude and
                // latitude are positive. For example, dCenterLat 30.5 becomes 30500000 after
                // scaling by 1E6 and casting to int.
                if (locGeo == null || locGeo.getLatitudeE6() == 0 || locGeo.getLongitudeE6() == 0) {
                    // 如果未取定位，手动加上当前行政区中心
                    if (mApp.getMyAccount() != null && mApp.getMyAccount().dCenterLon > 0 && mApp.getMyAccount().dCenterLat > 0) {
                        locGeo = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1E6), (int) (mApp.getMyAccount().dCenterLon * 1E6));
                    } else {
                        // Returning here leaves the map focus unchanged, though the visibility
                        // changes above have already been applied.
                        return;
                    }
                } else {
                    // A fix older than 60000 ms (one minute) is still used for centring, but the
                    // user is warned to relocate.
                    if (System.currentTimeMillis() - myLocationOverlay.getLastLocationTime() > 60000L) {
                        ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                    }
                }
            } else {
                // 如果未取定位，手动加上当前行政区中心
                if (mApp.getMyAccount() != null && mApp.getMyAccount().dCenterLon > 0 && mApp.getMyAccount().dCenterLat > 0) {
                    locGeo = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1E6), (int) (mApp.getMyAccount().dCenterLon * 1E6));
                } else {
                    return;
                }
            }
            ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, locGeo), 0.5f);
        } else {
            // Any other type is drawing mode: the selection is cleared before initGeometryStyle
            // and initLayer prepare the styles and layers that clickMap draws on.
            operateView.setVisibility(View.VISIBLE);
            iv_adjust.setVisibility(View.VISIBLE);
            pointView.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.VISIBLE);
            iv_adjust.setSelected(false);  // 调整按钮
            selectIndex = -1;
            selectPoint = null;
            selectMapPos = null;
            initGeometryStyle();
            initLayer();
        }
    }

    /**
     * Always switches to type 2 drawing mode and replays the given WKT boundary as if the user had
     * tapped its vertices.
     */
    public void setData(String wktStr, int tag) {
        mType = 2;
        mFromTag = tag;
        mShapeWkt = wktStr;
        tv_title.setText(mContext.getResources().getString(R.string.cloud_query_title_str));
        operateView.setVisibility(View.VISIBLE);
        pointView.setVisibility(View.GONE);
        iv_stand_point.setVisibility(View.VISIBLE);
        iv_input_coord_group.setVisibility(View.VISIBLE);
        iv_adjust.setVisibility(View.VISIBLE);
        iv_adjust.setSelected(false);  // 调整按钮
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        initGeometryStyle();
        initLayer();
        // With an empty WKT the layers are still initialised, so the user can draw the boundary by
        // hand after the toast.
        if (TextUtils.isEmpty(mShapeWkt)) {
            ToastUtil.showMsg(mContext, "边界为空，请重新绘制！");
        } else {
            // The WKT is converted to WKB and parsed with the JTS WKBReader; on a parse error a
            // toast is shown and no point is added.
            byte[] bytes = GeometryUtil.getWkbFromWkt(mShapeWkt);
            WKBReader wkbReader = new WKBReader();
            Geometry geometry = null;
            try {
                geometry = wkbReader.read(bytes);
            } catch (Exception e) {
                ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败：" + e.toString());
                return;
            }
            ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(geometry);
            if (null != geoPointList && 0 != geoPointList.size()) {
                // The loop stops one short because a closed ring repeats its first point; a square
                // ring of 5 points gives 4 clickMap calls.
                for (int i = 0; i < geoPointList.size() - 1; i++) {  // 不加最后一个点
                    clickMap(PubDef.GeoPointToMapPos84(geoPointList.get(i)));
                }
            }
            if (CollectionUtil.isNotEmpty(geoPointList)) {
                // 最后一个点与第一个点重复
                geoPointList.remove(geoPointList.size() - 1);

                // 延迟1秒，等待点上图
                Timer timer = new Timer();
                // java.util.Timer runs the task once after 1000 ms on its own background thread,
                // and cancel() ends that thread once the zoom has been issued.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        zoomToBound(geoPointList);
                        timer.cancel();
                    }
                }, 1000);
            }
        }
    }

    @Override
    public void showLayout() {
        super.showLayout();
        // Must be read before addLayout, whose refreshMapTilt call turns tilting off.
        isTiltable = mMapView.getOptions().isTiltable();
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        // The layers re-added here are the ones hiddenLayout detached; after destroyLayout they
        // are null and nothing is added.
        addLayout();
        if (null != m_layerPoint) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if (null != m_layerLine) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if (null != m_layerPolygon) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
    }


    /**
     * Bundles every map element of one drawn polygon under its uuid, so the click listener can
     * remove the polygon, its edges, labels, vertices, area text and delete marker as a single
     * unit.
     */
    class GWMultiPolygon {
        private String uuid;
        private Polygon polygon;
        private List<Line> lines;
        private List<Text> texts;
        private List<Point> points;
        private Text areaTx;

        private List<MapPos> posList;
        private List<Double> posListX = new ArrayList<>();
        private List<Double> posListY = new ArrayList<>();
        private Marker delelteMarker;

        private com.vividsolutions.jts.geom.Polygon wktPolygon;

        public GWMultiPolygon(String uuid, Polygon polygon, List<Line> lines, List<Text> texts, List<Point> tpoints,
                              Text areaTx2, List<MapPos> posList, Marker delelteMarker) {
            this.uuid = uuid;
            this.polygon = polygon;
            this.lines = lines;
            this.texts = texts;
            this.points = tpoints;
            this.areaTx = areaTx2;
            this.posList = posList;
            this.delelteMarker = delelteMarker;
            // posListX and posListY are parallel to posList, one entry per vertex in the same
            // order; a null posList throws here.
            for (MapPos pos : posList) {
                posListX.add(pos.getX());
                posListY.add(pos.getY());
            }

            // The JTS polygon is built here from posList; movePoint keeps it in step.
            wktPolygon = getWktPolygonByPos(posList);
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
     * On a click, looks up the element's "ID" in polygons and removes that polygon's elements from
     * all three data sources; it returns true to consume the click, or false when the ID is not
     * registered.
     */
    private class PolygonClickListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
            // While POINTIN differs from DEFAULT, clicks pass through unhandled.
            if (POINTIN != DEFAULT) {
                return false;
            }
            String id = vectorElementClickInfo.getVectorElement().getMetaDataElement("ID").getString();  // 拿到被点击图形的ID
            if (null != polygons) {
                GWMultiPolygon multiPolygon = polygons.get(id);
                if (null != multiPolygon) {
                    // Marker, fill and area text live in the polygon source, edges and distance
                    // labels in the line source, and vertices in the point source.
                    m_vdsPolygon.remove(multiPolygon.getDelelteMarker());
                    m_vdsPolygon.remove(multiPolygon.getPolygon());
                    m_vdsPolygon.remove(multiPolygon.getAreaTx());

                    List<Line> lines = multiPolygon.getLines();
                    List<Text> texts = multiPolygon.getTexts();
                    for (Line line : lines) {
                        m_vdsLine.remove(line);
                    }
                    for (Text text : texts) {
                        m_vdsLine.remove(text);
                    }
                    List<Point> points = multiPolygon.getPoints();
                    for (Point point : points) {
                        m_vdsPoint.remove(point);
                    }
                    // After removal, a second click on the same ID finds no entry and returns
                    // false.
                    polygons.remove(id);
                    return true;
                }
            }
            return false;
        }
    }
}
