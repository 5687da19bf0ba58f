/*
 * Lets the user define a query area on the map and submits it as one new cloud query for the
 * configured cloud services. newAddCloudInfos2 takes the area from one of three sources: the
 * polygon being drawn (m_pointList), a ring of points around the map focus or the device location,
 * or the stored polygons in polygons. When mApp.is_gcj02 is set it converts the coordinates from
 * GCJ-02, then turns the area into WKT, WKB, an area figure and a center point. The survey call
 * runs on a background thread, and its outcome is handled on the UI thread, where the services are
 * written to the local database and a broadcast is sent. The refresh methods redraw m_pointList
 * and each stored polygon into the three vector data sources, which refreshAllPolygons clears
 * first.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import o5.i_2;

import q5.a_2;

import u5.f_2;

/**
 * m_pointList and polygons hold the drawn and stored areas that both the drawing refresh and the
 * submit path read, while m_vdsPoint, m_vdsLine and m_vdsPolygon receive the elements the refresh
 * methods create.
 */
public class NewCloudMgr2 extends BaseUIMgr {
    /**
     * Rebuilt from the app's cloud node list at the start of each submission; each entry is sent
     * in the query and, after success, written to the local database with state set to 0.
     */
    private List<CloudService> cloudServices;
    public LocalVectorDataSource m_vdsPoint = null;
    /**
     * When POINTIN equals this value, refreashGWMultiPolgyon draws the vertex at selectIndex of
     * the polygon stored under polygonKey with selectPointStyle.
     */
    private static int POINT_IN_POLYGONS = 111;
    private int POINTIN = DEFAULT;
    private MapView mMapView;

    /**
     * Vertices of the polygon being drawn; when mType is 2 and there are at least three vertices
     * that pass the legality check, they become the query area.
     */
    private ArrayList<MapPos> m_pointList = null;

    private ArrayList<com.garralin.mobile.vectorelements.Line> m_lines = null;
    private ArrayList<com.garralin.mobile.vectorelements.Text> m_texts_distance = null;
    public LocalVectorDataSource m_vdsLine = null;
    private ArrayList<Point> m_points = null;
    /**
     * Chooses the area source in newAddCloudInfos2: 2 uses the drawn or stored polygons and 1 a
     * ring of points around one position; any other value leaves points empty, so only the stored
     * polygons are used.
     */
    private int mType;
    private LineStyle lineStyle;
    private PointStyle pointStyle;
    private PointStyle lastPointStyle;
    private PointStyle selectPointStyle;
    private LocalVectorDataSource m_vdsPolygon = null;
    private Polygon m_polygon = null;
    private PolygonStyle polygonStyle;
    private ImageView pointView;
    /**
     * When true the ring center comes from myLocationOverlay's location; when false it comes from
     * the map view's focus position.
     */
    private boolean mIsSendLocatePoint = false;

    /**
     * Both are written by the background survey call and read afterwards in the UI-thread
     * callback; strErr also collects local database errors.
     */
    private boolean m_bResult = false;
    private StringBuffer strErr = new StringBuffer();
    private ImageView iv_stand_point;
    private Projection m_proj;
    private ImageView iv_advCheck;
    /**
     * Created on the first submission and reused for later ones.
     */
    private ProgressDialog mProgressDialog;
    private MyLocationOverlay myLocationOverlay;
    private String polygonKey;
    /**
     * Stored polygons keyed by string; refreashGWMultiPolygons draws their vertices, and they are
     * merged into the query area together with m_pointList or used instead of it.
     */
    private Map<String, GWMultiPolygon> polygons;
    private View tipView;
    /**
     * Index of the vertex highlighted in the polygon under polygonKey; -1 matches no index, so no
     * vertex gets selectPointStyle.
     */
    private int selectIndex = -1;
    private int mNeedQueryTime = 0;

    /**
     * Validates the chosen area, builds its geometry, area and center, and submits one query for
     * all services; every early return re-enables iv_stand_point and tipView so the user can try
     * again.
     */
    private void newAddCloudInfos2() {
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            iv_stand_point.setEnabled(true);
            tipView.setEnabled(true);
            return;
        }
        ArrayList<MapPos> points = new ArrayList<>();
        float area = 0f;
        // 当前是中心原点
        GeoPoint mGeoPoint = null;
        // Query type sent to the survey logic: it stays 2 for polygon areas and becomes 1 only in
        // the ring branch.
        int type = 2;
        if (mType == 2) {
            // An empty drawing is accepted only when stored polygons exist; those then form the
            // whole area through the branch where points is empty.
            if (m_pointList.size() == 0) {
                if (polygons == null || polygons.size() == 0) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    iv_stand_point.setEnabled(true);
                    tipView.setEnabled(true);
                    return;
                }
            } else {
                if (m_pointList.size() < 3) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    iv_stand_point.setEnabled(true);
                    tipView.setEnabled(true);
                    return;
                } else {
                    // Three points are required first, then WyjzUtil.checkCompletePolygonLegal
                    // must accept them; only then is points aliased to m_pointList.
                    if (!WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
                        ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                        iv_stand_point.setEnabled(true);
                        tipView.setEnabled(true);
                        return;
                    } else {
                        points = m_pointList;
                    }
                }
            }
        } else if (mType == 1) {
            if (!mIsSendLocatePoint) {
                int[] locations = new int[2];
                pointView.getLocationOnScreen(locations);
                LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
            }
            if (!mIsSendLocatePoint) {
                mGeoPoint = PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos());
            } else {
                mGeoPoint = myLocationOverlay.getMyLocation();
            }
            // Without a position from either source, mGeoPoint stays null and the method stops
            // before any geometry is built.
            if(mGeoPoint==null){
                ToastUtil.showMsg(mContext, "未获取到当前位置");
                iv_stand_point.setEnabled(true);
                tipView.setEnabled(true);
                return;
            }
            // Ring radius in map units, derived from the center and 200 by
            // Spatialcalculate.getDistOnMap.
            float dist = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(mGeoPoint, 200f);

            MapPos p;
            // The ring is built around a Mercator center so the offsets share units with dist;
            // each point is converted back with MapPosMecToPos84 before it is stored.
            if (mIsSendLocatePoint) {
                p = PubDef.GeoPointToMapPosMec(mGeoPoint);
            } else {
                p = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            }

            // 40 points around a circle of 200 m
            for (double angle = 0.15707963267948966; angle <= 6.283185307179586; angle += 0.15707963267948966) {
                // At angle π/2, sin is 1 and cos is 0, so the point lands at (x + dist, y) before
                // conversion.
                MapPos tempMapPos = new MapPos(p.getX() + dist * Math.sin(angle), p.getY() + dist * Math.cos(angle));
                tempMapPos = PubDef.MapPosMecToPos84(tempMapPos);
                points.add(tempMapPos);
            }
            type = 1;
        }
        com.vividsolutions.jts.geom.MultiPolygon mPolygon = null;
        String wktTemp = "";
        GeometryFactory f = new GeometryFactory();
        // A non-empty points list means a drawn or ring area exists and may be combined with
        // stored polygons; otherwise the stored polygons alone form the area.
        if (points.size() != 0) {
            // The conversion writes into a new list. Although points may be the same list as
            // m_pointList (set just above), m_pointList keeps its GCJ-02 coordinates after this
            // step.
            if (mApp.is_gcj02) {
                List<MapPos> gps84Points = new ArrayList<>();
                for (MapPos mpm : points) {
                    gps84Points.add(GCJ02Util.gcj02ToGps84(mpm));
                }
                points = new ArrayList<>(gps84Points);

            }

            // The drawn area's polygon and its Spatialcalculate area are both computed from the
            // converted coordinates.
            com.vividsolutions.jts.geom.Polygon wkt = getWktPolygonByPos(points);
            float result = (float) Spatialcalculate.toAreaMapPos(points);
            // With no stored polygons the drawn area alone is the query, and its area divided by
            // 666.66 gives the reported figure, so 1333.32 becomes 2.0.
            if (polygons == null || polygons.size() == 0) {
                area = (float) (result / 666.66);
                wktTemp = wkt.toString();
            } else {
                // One slot per stored polygon plus one for the drawn area, which goes last; with
                // two stored polygons the array has three entries and wkt lands at index 2.
                com.vividsolutions.jts.geom.Polygon[] polygonArrs = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                int i = 0;
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gw = polygons.get(key);
                    // The stored polygon's vertices are converted into a copy. Its own vertex
                    // list, which is what gets drawn and reused later, stays as it is.
                    if (mApp.is_gcj02) {
                        ArrayList<MapPos> gps84Points = new ArrayList<>();
                        for (MapPos mpm : gw.getPosList()) {
                            gps84Points.add(GCJ02Util.gcj02ToGps84(mpm));
                        }
                        polygonArrs[i] = getWktPolygonByPos(gps84Points);
                    } else {
                        polygonArrs[i] = getWktPolygonByPos(gw.getPosList());
                    }
                    i++;
                }
                polygonArrs[polygonArrs.length - 1] = wkt;
                // Here the area is measured on the whole MultiPolygon by MapUtil.getArea, so the
                // Spatialcalculate result above is not used in this case.
                mPolygon = f.createMultiPolygon(polygonArrs);
                double temp = MapUtil.getArea(mPolygon);
                area = (float) (temp / 666.66);
                wktTemp = mPolygon.toString();
            }
        } else {
            // A single stored polygon is sent as a plain Polygon WKT; two or more become a
            // MultiPolygon.
            if (polygons.size() == 1) {
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gw = polygons.get(key);
                    List<MapPos> gwPosList = gw.getPosList();
                    if (mApp.is_gcj02) {
                        List<MapPos> gps84Points = new ArrayList<>();
                        for (MapPos mpm : gw.getPosList()) {
                            gps84Points.add(GCJ02Util.gcj02ToGps84(mpm));
                        }
                        gwPosList = gps84Points;
                    }
                    com.vividsolutions.jts.geom.Polygon wkt = getWktPolygonByPos(gwPosList);
                    Spatialcalculate.toAreaMapPos(points);
                    double total = MapUtil.getArea(wkt);
                    area = (float) (total / 666.66);
                    wktTemp = wkt.toString();
                }
            } else {
                int i = 0;
                com.vividsolutions.jts.geom.Polygon[] polygonArrs = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gw = polygons.get(key);
                    List<MapPos> gwPosList = gw.getPosList();
                    if (mApp.is_gcj02) {
                        List<MapPos> gps84Points = new ArrayList<>();
                        for (MapPos mpm : gw.getPosList()) {
                            gps84Points.add(GCJ02Util.gcj02ToGps84(mpm));
                        }
                        gwPosList = gps84Points;
                    }
                    com.vividsolutions.jts.geom.Polygon wkt = getWktPolygonByPos(gwPosList);
                    if (i == 0) {
                        Spatialcalculate.toAreaMapPos(points);
                    }
                    polygonArrs[i] = wkt;
                    i++;
                }
                mPolygon = f.createMultiPolygon(polygonArrs);
                double temp = MapUtil.getArea(mPolygon);
                area = (float) (temp / 666.66);
                wktTemp = mPolygon.toString();
            }
        }
        // The center comes from the bounds of points when they exist; otherwise it comes from the
        // first stored polygon in keySet order, converted the same way as above, and the loop
        // breaks after that polygon.
        if (points.size() != 0) {
            GeoBound geoBound = new GeoBound(points);
            mGeoPoint = geoBound.mGeoCenter;
        } else {
            for (String key : polygons.keySet()) {
                GWMultiPolygon gw = polygons.get(key);
                List<MapPos> centerPosList = new ArrayList<>();
                for (MapPos mpm : gw.getPosList()) {
                    centerPosList.add(mApp.is_gcj02 ? GCJ02Util.gcj02ToGps84(mpm) : mpm);
                }
                GeoBound geoBound = new GeoBound(centerPosList);
                mGeoPoint = geoBound.mGeoCenter;
                break;
            }
        }

        // The WKT text is parsed back into a JTS geometry and written as WKB; on a ParseException
        // shp stays an empty array and the query is still sent.
        WKTReader reader = new WKTReader();
        byte[] shpTemp = new byte[0];
        try {
            com.vividsolutions.jts.geom.Geometry polygon = reader.read(wktTemp);
            WKBWriter wkbWriter = new WKBWriter();
            shpTemp = wkbWriter.write(polygon);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Final copies let the anonymous Runnable capture the values computed above.
        final String mBh = getNewCloudBh() + "";
        final byte[] shp = shpTemp;
        final float mj = area;
        final String wkt = wktTemp;
        final GeoPoint centerPoint = mGeoPoint;
        final int finalType = type;
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍候...");
        mProgressDialog.show();
        mNeedQueryTime = 0;
        // The survey call runs off the UI thread; everything that touches views, dialogs or the
        // database happens in the nested runOnUiThread block.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // The center is converted from E6 integers to degrees, so a longitude of 120500000
                // becomes 120.5.
                m_bResult = mApp.getSurveyLogic().addNewCloudQueryAll(cloudServices, finalType, shp, mj, wkt
                        , 530, 426, centerPoint.getLongitudeE6() * 1.0 / 1e6,
                        centerPoint.getLatitudeE6() * 1.0 / 1e6, CloudMod.Normal, mBh, 0, "", strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // On failure, strErr carries the reason shown to the user and nothing is
                        // written locally.
                        if (!m_bResult) {
                            ToastUtil.showMsgInCenterLong(mContext, "新增云查询失败：" + strErr.toString());
                            iv_stand_point.setEnabled(true);
                            tipView.setEnabled(true);
                            return;
                        }
                        boolean isSuccess = true;
                        for (CloudService cloudService : cloudServices) {
                            cloudService.state = 0;
                            // The database call is evaluated before isSuccess, so every service is
                            // still written after an earlier one fails; isSuccess only records
                            // whether any write failed.
                            isSuccess = CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr) && isSuccess;
                        }

                        iv_stand_point.setEnabled(true);
                        tipView.setEnabled(true);
                        if (!isSuccess) {
                            ToastUtil.showMsgInCenterLong(mContext, "数据写入本地数据库失败");
                            return;
                        }
                        final SuccessDialog dialog = new SuccessDialog(mContext, String.valueOf(15));
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        // close the success dialog after 3.5 s
                        i_2.G(3500L, TimeUnit.MILLISECONDS).y(a_2.a()).B(new f_2<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                dialog.dismiss();
                            }
                        });
                        // The broadcast is sent only after all services were stored locally, and
                        // then backBtnClick leaves this screen.
                        mContext.sendBroadcast(new Intent("basic.cloud.add"));
                        backBtnClick();
                    }
                });
            }
        });
    }
    /**
     * Builds and adds the map elements for one stored polygon: the filled shape, area text and
     * delete marker go to m_vdsPolygon, edge lines with distance texts go to m_vdsLine, and vertex
     * points go to m_vdsPoint. The polygon's element lists are replaced, not appended, and
     * elements already in the data sources are not removed here, so refreshAllPolygons clears the
     * sources before calling this; a null polygon is ignored.
     */
    private void refreashGWMultiPolgyon(GWMultiPolygon polygon) {
        if (polygon == null) {
            return;
        }
        polygon.polygon = MapUtil.getPolygon(m_proj, polygon.getPosList(), polygonStyle);
        polygon.areaTx = getTextOverlay(polygon.getPosList());
        m_vdsPolygon.add(polygon.getPolygon());
        m_vdsPolygon.add(polygon.getAreaTx());
        m_vdsPolygon.add(polygon.getDelelteMarker());
        List<Line> mlines = new ArrayList<>();
        List<Text> mtexts = new ArrayList<>();
        ;
        List<MapPos> mPosList = polygon.getPosList();
        // Edges join consecutive vertices only, so n vertices give n − 1 lines and texts; with 4
        // vertices that is 3 lines, 3 texts and 4 points.
        if (mPosList.size() >= 2) {
            for (int i = 0; i < (mPosList.size() - 1); i++) {
                Line ll = MapUtil.getLine(m_proj, mPosList.get(i), mPosList.get(i + 1), lineStyle);
                Text tt = getText(mPosList.get(i), mPosList.get(i + 1));
                // Lines follow the terrain only when the main activity reports map type 3.
                if ((((MainActivity) mContext).getCurMapType() != 3)) {
                    ll.attachTerrain(false);
                } else {
                    ll.attachTerrain(true);
                }
                mlines.add(ll);
                mtexts.add(tt);
            }
        }
        polygon.lines = mlines;
        polygon.texts = mtexts;

        for (Line ll : polygon.getLines()) {
            m_vdsLine.add(ll);
        }
        for (Text tt : polygon.getTexts()) {
            m_vdsLine.add(tt);
        }
        List<Point> mPoints = new ArrayList<>();
        for (int i = 0; i < mPosList.size(); i++) {
            MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, mPosList.get(i));
            // Selection styling applies only when POINTIN is POINT_IN_POLYGONS and this is the
            // same object stored under polygonKey, compared by reference.
            if (POINTIN == POINT_IN_POLYGONS && polygons.get(polygonKey) == polygon) {
                Point polygonPoint = null;
                // The selected style wins over the last-vertex style: with 4 vertices and
                // selectIndex 3, vertex 3 gets selectPointStyle.
                if (selectIndex == i) {
                    polygonPoint = new Point(mapPos, selectPointStyle);
                } else {
                    if (i == (mPosList.size() - 1)) {
                        polygonPoint = new Point(mapPos, lastPointStyle);
                    } else {
                        polygonPoint = new Point(mapPos, pointStyle);
                    }
                }
                mPoints.add(polygonPoint);
            } else {
                // Other polygons mark only their last vertex, with lastPointStyle.
                Point polygonPoint = null;
                if (i == (mPosList.size() - 1)) {
                    polygonPoint = new Point(mapPos, lastPointStyle);
                } else {
                    polygonPoint = new Point(mapPos, pointStyle);
                }
                mPoints.add(polygonPoint);
            }
        }
        polygon.points = mPoints;
        for (Point pp : polygon.getPoints()) {
            m_vdsPoint.add(pp);
        }
    }

    /**
     * Redraws every stored polygon in keySet order; a null map draws nothing.
     */
    private void refreashGWMultiPolygons(Map<String, GWMultiPolygon> mpolygons) {
        if (mpolygons == null) {
            return;
        }
        for (String key : mpolygons.keySet()) {
            refreashGWMultiPolgyon(mpolygons.get(key));
        }
    }

    /**
     * Shows the blue tick when selected and the gray one otherwise.
     */
    private void refreshAdvCheck(boolean isSelect) {
        iv_advCheck.setImageResource(isSelect ? R.drawable.icon_check_round_tick_blue2 : R.drawable.icon_check_round_tick_gray2);
    }

    /**
     * Clears m_points and the three data sources, redraws the polygon being drawn when
     * WyjzUtil.checkPolygonLegal accepts m_pointList, and then redraws all stored polygons
     * whatever that check returns.
     */
    private void refreshAllPolygons() {
        m_points.clear();
        m_points.clear();
        m_vdsLine.clear();
        m_vdsPoint.clear();
        m_vdsPolygon.clear();
        if (WyjzUtil.checkPolygonLegal(m_pointList)) {
            for (int i = 0; i < m_pointList.size(); i++) {
                MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, m_pointList.get(i));
                Point polygonPoint = null;
                // The last vertex gets lastPointStyle and the rest get pointStyle, the same
                // styling used for unselected stored polygons.
                if (i == (m_pointList.size() - 1)) {
                    polygonPoint = new Point(mapPos, lastPointStyle);
                } else {
                    polygonPoint = new Point(mapPos, pointStyle);
                }
                m_vdsPoint.add(polygonPoint);
                m_points.add(polygonPoint);
            }
            // Edges and distance labels need two vertices; the filled shape needs three.
            if (m_pointList.size() >= 2) {
                m_lines.clear();
                m_texts_distance.clear();
                m_vdsLine.clear();
                for (int i = 0; i < (m_pointList.size() - 1); i++) {
                    com.garralin.mobile.vectorelements.Line ll = MapUtil.getLine(m_proj, m_pointList.get(i), m_pointList.get(i + 1), lineStyle);
                    if ((((MainActivity) mContext).getCurMapType() != 3)) {
                        ll.attachTerrain(false);
                    } else {
                        ll.attachTerrain(true);
                    }
                    m_lines.add(ll);
                    Text distanceTxt = getText(m_pointList.get(i), m_pointList.get(i + 1));
                    m_texts_distance.add(distanceTxt);
                    m_vdsLine.add(ll);
                    m_vdsLine.add(distanceTxt);
                }
            }
            m_vdsPolygon.clear();
            if (m_pointList.size() >= 3) {
                m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                if (m_polygon != null) {
                    m_vdsPolygon.add(m_polygon);
                }
                // Called only once the drawn polygon has at least three vertices.
                addTextOverlay();
            }
        }
        // Stored polygons are drawn after the drawn one, into the same freshly cleared data
        // sources.
        refreashGWMultiPolygons(polygons);
    }
}
