/*
 * Runs a map screen for drawing areas. When the screen opens, it sets up the main activity's map
 * view. When the screen comes back from the stack, it also re-adds the point, line and polygon
 * vector layers and restores the saved camera. Each drawn area's vector elements are grouped in a
 * GWMultiPolygon, stored under its ID string, so a click listener can find all of them from the
 * clicked element's "ID" metadata and remove them from the three data sources. While the auto-add
 * toggle is selected, a self-rescheduling runnable gets a location fix every 5 seconds and passes
 * it to clickMap when it lies more than 5 metres from the last point.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.location.LocUtil;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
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

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ConfigTaskPlotAreaMgr extends BaseUIMgr {

    /**
     * Restored by showLayoutFromStack together with mZoomLevel; while this is null, neither focus
     * nor zoom is restored.
     */
    private MapPos mCenterPos;

    private float mZoomLevel;

    public LocalVectorDataSource m_vdsPoint = null;//点数据源
    public LocalVectorDataSource m_vdsLine = null;//线数据源
    /**
     * Holds each area's polygon, area label and delete marker, while edge lines and their labels
     * go into m_vdsLine and vertices into m_vdsPoint.
     */
    private LocalVectorDataSource m_vdsPolygon = null; //面数据源

    public VectorLayer m_layerPoint = null;//点图层
    public VectorLayer m_layerLine = null;//线图层
    public VectorLayer m_layerPolygon = null;//面图层

    /**
     * The last element is the reference for the 5-metre distance check in MyRunnable; while null
     * or empty, the next valid fix is always added.
     */
    private ArrayList<MapPos> m_pointList = null;//点集合(用于连线)
    /**
     * Polygon clicks are only handled while POINTIN equals this value.
     */
    private static int DEFAULT = 0x71;
    private int POINTIN = DEFAULT;
    /**
     * key:每个面的ID; value:几何对象
     */
    private Map<String, GWMultiPolygon> polygons;

    private Projection m_proj;
    private Handler mHandler;
    private ImageView map_iv_auto_add_point;
    private MapView mMapView;
    private MyLocationOverlay myLocationOverlay;

    /**
     * First display only: unlike showLayoutFromStack, it neither re-adds layers nor restores the
     * camera.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, true, false,
                false, false);
        ((MainActivity) mContext).hideLocAreaBtn();
        ((MainActivity) mContext).hideSobotBtn();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(
                new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    @Override
    public void showLayoutFromStack() {
        // Layers are added again on return because this manager keeps them in fields and puts them
        // back into the map view here.
        addLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, true, false,
                false, false);



        //重新加载图层
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        // Each layer is added only if it has been created, so a screen left before any drawing
        // skips it.
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }

        // A duration of 0 sets focus and zoom without animation, and zoom is restored only when a
        // center was saved.
        if(mCenterPos!=null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }

        ((MainActivity) mContext).hideLocAreaBtn();
        ((MainActivity) mContext).hideSobotBtn();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(
                new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }


    /**
     * Bundles every vector element of one drawn area so that all of them can be removed together
     * under a single ID.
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
        /**
         * Lives in m_vdsPolygon next to the polygon, which is why the click listener removes it
         * from that source.
         */
        private Marker delelteMarker;
        private com.vividsolutions.jts.geom.Polygon wktPolygon;


        public GWMultiPolygon(String uuid, Polygon polygon, List<Line> lines,
                              List<Text> texts, List<Point> points, Text areaTx,
                              List<MapPos> posList, Marker delelteMarker) {
            this.uuid = uuid;
            this.polygon = polygon;
            this.lines = lines;
            this.texts = texts;
            this.points = points;
            this.areaTx = areaTx;
            this.posList = posList;
            this.delelteMarker = delelteMarker;

            // posList must not be null, since iterating it otherwise throws. Coordinates are split
            // into parallel lists, for example (1,2),(3,4) gives X [1,3] and Y [2,4].
            for (MapPos mapPos : posList) {
                posListX.add(mapPos.getX());
                posListY.add(mapPos.getY());
            }

            // Computed once here; no method of this class recomputes it if posList changes later.
            wktPolygon = getWktPolygonByPos(posList);
        }

        public com.vividsolutions.jts.geom.Polygon getWktPolygon() {
            return wktPolygon;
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
    }

    private class PolygonClickListener extends VectorElementEventListener {

        @Override
        public boolean onVectorElementClicked(final VectorElementClickInfo vectorElementClickInfo) {
            // Returning false leaves the click unconsumed whenever POINTIN is not DEFAULT.
            if (POINTIN != DEFAULT) {
                return false;
            }

            // The element's "ID" metadata must equal the key used in polygons, or the lookup below
            // finds nothing and the click is ignored.
            String uuid = vectorElementClickInfo.getVectorElement().getMetaDataElement("ID").getString();
            if (polygons == null) {
                return false;
            }

            GWMultiPolygon gwMultiPolygon = polygons.get(uuid);
            if (gwMultiPolygon == null) {
                return false;
            }

            // Each element is removed from the data source it was added to: polygon parts here,
            // edge lines and labels from m_vdsLine, vertices from m_vdsPoint.
            m_vdsPolygon.remove(gwMultiPolygon.getDelelteMarker());

            m_vdsPolygon.remove(gwMultiPolygon.getPolygon());
            m_vdsPolygon.remove(gwMultiPolygon.getAreaTx());

            List<Line> lines = gwMultiPolygon.getLines();
            List<Text> texts = gwMultiPolygon.getTexts();

            for (Line line : lines) {
                m_vdsLine.remove(line);
            }
            for (Text tx : texts) {
                m_vdsLine.remove(tx);
            }

            List<Point> pts = gwMultiPolygon.getPoints();

            for (Point pt : pts) {
                m_vdsPoint.remove(pt);
            }
            // Dropping the entry makes a later click with the same ID return false instead of
            // removing elements twice.
            polygons.remove(uuid);

            // True marks the click as consumed.
            return true;
        }
    }

    /**
     * Reschedules itself only while map_iv_auto_add_point is selected, so the run after the toggle
     * is cleared does nothing and ends the loop.
     */
    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            Log.i("addPoint", "count: " + (m_pointList == null ? 0 :
                    m_pointList.size()));
            //开启自动定点
            if (map_iv_auto_add_point.isSelected()) {
                //获取定位监听
                if (myLocationOverlay == null) {
                    // Fetched lazily from the app and cached; if it is still null, this tick skips
                    // locating but still reschedules.
                    myLocationOverlay = mApp.getMyLocationOverlay();
                }
                if (myLocationOverlay != null) {
                    //获取高德定位结果
                    AtomicInteger locateStatus = new AtomicInteger();
                    // The outcome is written into locateStatus. The value 3 is handled as no fix,
                    // 1 as a stale fix, and any other value as success.
                    LocUtil.locate(myLocationOverlay, Common.IS_LOCATE_BY_CELL,
                            mApp.getGaodeLocation(), 60000L,
                            mApp.getGaodedLocationTime(),
                            200, locateStatus);
                    if (locateStatus.get() == 3) {
                        //高德定位失败
                        ToastUtil.showMsg(mContext, "暂未定位到您的位置");
                    } else if (locateStatus.get() == 1) {
                        //高德定位过期
                        ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                    } else {
                        // A latitude or longitude of zero in E6 units is treated as no usable fix.
                        GeoPoint locationGeoPoint = myLocationOverlay.getMyLocation();
                        //高德定位成功
                        if (locationGeoPoint != null &&
                                locationGeoPoint.getLatitudeE6() != 0 && locationGeoPoint.getLongitudeE6() != 0) {
                            // 定位结果
                            if (mApp.is_gcj02) {
                                // Converted only when the app's is_gcj02 flag is set, so the added
                                // point matches the map's coordinate system.
                                locationGeoPoint = GCJ02Util.gps84ToGcj02Geo(locationGeoPoint);
                            }
                            // 距上一点超过5米时绘制点和线
                            if (m_pointList == null || m_pointList.size() == 0 ||
                                    Spatialcalculate.toMetersMapPos(m_pointList.get(m_pointList.size() - 1),
                                            PubDef.GeoPointToMapPos84(locationGeoPoint)) > 5) {
                                // A point is added only past 5 metres. For example, a fix 3 m from
                                // the last point is skipped, while one 6 m away is added and the
                                // view is centred on it over 0.5 s.
                                clickMap(PubDef.GeoPointToMapPos84(locationGeoPoint));
                                //当前定位移动至地图屏幕中央
                                mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, locationGeoPoint), 0.5f);
                            }
                        }
                    }
                }

                // Rescheduling sits inside the selected branch, so a failed or stale fix still
                // retries 5000 ms later.
                mHandler.postDelayed(this, 5000);
            }

        }
    }

    /**
     * Two callbacks, one to rewrite and one to confirm.
     */
    public interface onCheckListener {
        void onReWrite();

        void onOk();
    }

}
