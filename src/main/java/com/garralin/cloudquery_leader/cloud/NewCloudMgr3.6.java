/*
 * Builds and submits cloud query requests from shapes the user marks on the map, and redraws those
 * shapes. newAddCloudInfos turns one of two inputs into a single WKT geometry in WGS84: the point
 * list being drawn together with stored polygons, or a circle around a stand point. It stamps that
 * geometry, with its area, radius and centre, onto every CloudService derived from the selected
 * tags. It then registers each service on a worker thread and, only if all succeed, saves them
 * locally on the UI thread and shows a notice that closes itself. The drawing methods share three
 * vector data sources; refreshAllPolygons clears them, draws the in-progress point list, then
 * redraws each stored polygon through refreashGWMultiPolgyon.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ImageView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwContentWrapDialog;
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
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import reactive.DownloadTask;

import scheduler.SchedulerProvider;

import functions.ConsumerCallback;

import broadcast.BroadcastSender;

/**
 * Holds the map, the drawing state and the request state that the query method and the redraw
 * methods share.
 */
public class NewCloudMgr3 extends BaseUIMgr {
    /**
     * Marker compared with POINTIN; when they match, the pin at selectIndex on the polygon stored
     * under polygonKey is drawn in the selected style.
     */
    private static int POINT_IN_POLYGONS = 111;

    /**
     * Output buffers passed to every addNewCloudQuery call; after each call the worker reads the
     * returned id, area code, location name or error text from them.
     */
    private StringBuffer returnId;
    private StringBuffer strErr;
    private StringBuffer strCloudAreaCode;
    private StringBuffer strLocationName;
    /**
     * Result of the latest addNewCloudQuery call, written on the worker thread.
     */
    private boolean m_bResult;
    private int POINTIN;
    /**
     * Shape mode: 2 uses the drawn point list and stored polygons, 1 builds a circle around a
     * stand point; any other value leaves posList empty, so the query relies on polygons alone.
     */
    private int mType;
    private int mNeedQueryTime;
    private List<CloudTag> cloudTagList;
    private List<CloudService> cloudServices;
    private ProgressDialog mProgressDialog;
    private ImageView iv_stand_point;

    private MapView mMapView;
    private Projection m_proj;

    /**
     * Vertices of the polygon being drawn, in geographic coordinates; they are projected onto the
     * map only when drawn.
     */
    private ArrayList<MapPos> m_pointList;
    private ArrayList<Point> m_points;
    private ArrayList<Line> m_lines;
    private ArrayList<Text> m_texts_distance;

    private MyLocationOverlay myLocationOverlay;
    /**
     * When true, the stand point is the device location; otherwise it is the map's focus position.
     */
    private boolean mIsSendLocatePoint;

    private Map<String, GWMultiPolygon> polygons;//所有圈范围
    private String polygonKey;//用于更新选中属性
    /**
     * Holds the polygon fills, area labels and delete markers of all shapes.
     */
    private LocalVectorDataSource m_vdsPolygon;
    private Polygon m_polygon;
    /**
     * 选择点时的相关Overlay
     */
    public LocalVectorDataSource m_vdsPoint;
    /**
     * Holds the edge lines and the edge-length labels.
     */
    public LocalVectorDataSource m_vdsLine;
    private PointStyle pointStyle;
    private PolygonStyle polygonStyle;
    private LineStyle lineStyle;
    private PointStyle lastPointStyle;
    private PointStyle selectPointStyle;
    private ImageView pointView;

    private int selectIndex;//如果选中，则选中的点的index
    //请求云接口
    private void newAddCloudInfos() {
        // Every service built here later receives the same geometry, area, centre and request id.
        cloudServices = CloudUtil.getNationCloudServicesFromTags(cloudTagList);
        //没有云内容，直接返回
        if(CollectionUtil.isEmpty(cloudServices)){
            String content = mContext.getResources().getString(
                    R.string.no_cloud_query_item_tips);
            ToastUtil.showMsg(mContext, content);
            // Each early exit re-enables the stand-point button so the user can try again.
            iv_stand_point.setEnabled(true);
            return;
        }

        List<MapPos> posList = new ArrayList<MapPos>();

        GeoPoint standPoint = null;
        int queryType = 2;

        if (mType == 2) {
            //判断绘制的圈是否不少于3个点
            posList = m_pointList;
            // An empty draw list is accepted only when stored polygons exist; the query then
            // covers those polygons alone.
            if (posList.size() == 0) {
                if (polygons == null || polygons.size() == 0) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    iv_stand_point.setEnabled(true);
                    return;
                }
            } else {
                if (posList.size() < 3) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    iv_stand_point.setEnabled(true);
                    return;
                }
                // Having three vertices is not enough; the ring must also pass WyjzUtil's
                // completeness check.
                if (!WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    iv_stand_point.setEnabled(true);
                    return;
                }
            }
        } else if (mType == 1) {
            if (!mIsSendLocatePoint) {
                int[] location = new int[2];
                pointView.getLocationOnScreen(location);
                LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
            }
            // The location overlay can return null before a fix is available, which the check
            // below catches.
            if (mIsSendLocatePoint) {
                standPoint = myLocationOverlay.getMyLocation();
            } else {
                standPoint = PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos());
            }

            if (standPoint == null) {
                ToastUtil.showMsg(mContext, "未获取到当前位置");
                iv_stand_point.setEnabled(true);
                return;
            }

            // The 200 distance is converted at the stand point's position into Mercator units, so
            // the circle is built in the same units as centerPoint.
            float distance = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(standPoint, 200f);//转换为mercator
            double jd = 2 * Math.PI / 40;
            MapPos centerPoint = null;//原点坐标(mercator)
            if (mIsSendLocatePoint) {
                centerPoint = PubDef.GeoPointToMapPosMec(standPoint);
            } else {
                centerPoint = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            }

            // Each vertex is centre plus (d·sin i, d·cos i), stepping one fortieth of a turn; for
            // example, i = π/2 gives (cx + d, cy), due east of the centre.
            for (double i = jd; i <= 2 * Math.PI; i += jd) {
                MapPos sPos = new MapPos(centerPoint.getX() + distance * Math.sin(i), centerPoint.getY() + distance * Math.cos(i));
                posList.add(PubDef.MapPosMecToPos84(sPos));//投影变换(mercator转换84)
            }
            // Marks the request as a circle query; the drawn-polygon mode keeps the default of 2.
            queryType = 1;
        }

        GeometryFactory factory = new GeometryFactory();

        String wkt = "";
        float area = 0;//用于计算半径
        float mj = 0;
        com.vividsolutions.jts.geom.Polygon wktPolygon = null;
        if (posList.size() != 0) {//绘制一个面 ||绘制面片+闭合面
            // The converted list replaces posList, so in mode 2 m_pointList keeps its own
            // coordinates.
            if (mApp.is_gcj02) {
                List<MapPos> list = new ArrayList<>();
                for (MapPos pos : posList) {
                    list.add(GCJ02Util.gcj02ToGps84(pos));
                }
                posList = list;
            }
            wktPolygon = getWktPolygonByPos(posList);
            area = (float) Spatialcalculate.toAreaMapPos(posList);

            // mj is the area divided by 666.66; for example, 6666.6 gives 10.
            if (polygons == null || polygons.size() == 0) {//绘制一个面
                mj = (float) (area / 666.66);
                wkt = wktPolygon.toString();

            } else {//绘制面片+闭合面
                // One slot per stored polygon plus a final slot for the drawn one. area stays that
                // of the drawn polygon alone, while mj covers the whole multipolygon.
                com.vividsolutions.jts.geom.Polygon[] wktPolygons = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                int i = 0;
                for (String key : polygons.keySet()) {
                    GWMultiPolygon p = polygons.get(key);
                    List<MapPos> pPosList = p.getPosList();
                    if (mApp.is_gcj02) {
                        List<MapPos> list = new ArrayList<>();
                        for (MapPos pos : p.getPosList()) {
                            list.add(GCJ02Util.gcj02ToGps84(pos));
                        }
                        // The converted copy is used, so the stored polygon keeps its own points.
                        pPosList = list;
                    }
                    wktPolygons[i] = getWktPolygonByPos(pPosList);
                    i++;
                }
                wktPolygons[polygons.size()] = wktPolygon;
                Geometry multiPolygon = factory.createMultiPolygon(wktPolygons);
                mj = (float) (MapUtil.getArea(multiPolygon) / 666.66);

                wkt = multiPolygon.toString();
            }
        } else {//只选择一个面片 || 选择多个面片
            // With a single stored polygon, area, mj and the WKT all come from that polygon.
            if (polygons.size() == 1) {//选择一个面片
                for (String key : polygons.keySet()) {
                    GWMultiPolygon p = polygons.get(key);
                    List<MapPos> pPosList = p.getPosList();
                    if (mApp.is_gcj02) {
                        List<MapPos> list = new ArrayList<>();
                        for (MapPos pos : p.getPosList()) {
                            list.add(GCJ02Util.gcj02ToGps84(pos));
                        }
                        pPosList = list;
                    }
                    Geometry delelteMarker = getWktPolygonByPos(pPosList);
                    area = (float) Spatialcalculate.toAreaMapPos(pPosList);
                    mj = (float) (MapUtil.getArea(delelteMarker) / 666.66);

                    wkt = delelteMarker.toString();
                }

            } else {//选择多个面片
                // With several stored polygons, area, and so the radius, comes only from the first
                // polygon in key order (i == 0), while mj covers all of them.
                com.vividsolutions.jts.geom.Polygon[] wktPolygons = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                int i = 0;
                for (String key : polygons.keySet()) {
                    GWMultiPolygon p = polygons.get(key);
                    List<MapPos> pPosList = p.getPosList();
                    if (mApp.is_gcj02) {
                        List<MapPos> list = new ArrayList<>();
                        for (MapPos pos : p.getPosList()) {
                            list.add(GCJ02Util.gcj02ToGps84(pos));
                        }
                        pPosList = list;
                    }
                    wktPolygons[i] = getWktPolygonByPos(pPosList);
                    if (i == 0) {
                        area = (float) Spatialcalculate.toAreaMapPos(pPosList);
                    }
                    i++;
                }
                Geometry multiPolygon = factory.createMultiPolygon(wktPolygons);
                mj = (float) (MapUtil.getArea(multiPolygon) / 666.66);

                wkt = multiPolygon.toString();
            }

        }

        GeoPoint centerPoint = null;

        // The centre is the bounding-box centre of the converted draw or circle list. Without one,
        // it comes from the first stored polygon the map iterates, which is why the loop breaks
        // after one pass.
        if (posList.size() != 0) {
            GeoBound gBounds = new GeoBound(posList);
            centerPoint = gBounds.mGeoCenter;
        } else {
            for (String key : polygons.keySet()) {
                GWMultiPolygon p = polygons.get(key);
                List<MapPos> centerPosList = new ArrayList<>();
                for (MapPos pos : p.getPosList()) {
                    centerPosList.add(mApp.is_gcj02 ? GCJ02Util.gcj02ToGps84(pos) : pos);
                }
                GeoBound gBounds = new GeoBound(centerPosList);
                centerPoint = gBounds.mGeoCenter;
                break;
            }
        }

        // The same geometry travels both as WKT text and as WKB bytes on every service.
        byte[] bytes = GeometryUtil.getWkbFromWkt(wkt);

        final String requestId = UUID.randomUUID().toString();//每一次请求均产生一个唯一的请求ID
        // A single number is shared by every service in this request.
        String bh = getNewCloudBh() + "";
        final String finalwkt = wkt;
        final byte[] finalbytes = bytes;
        final float finalArea = area;
        // Radius of a circle with the same area; for example, area 10000 gives sqrt(10000 / π) ≈
        // 56.4.
        final double radius = Math.sqrt(finalArea / Math.PI);
        // GeoPoint stores microdegrees, so 39904200 becomes 39.9042.
        final double finalCenterLat = centerPoint.getLatitudeE6() * 1.0 / 1000000;
        final double finalCenterLon = centerPoint.getLongitudeE6() * 1.0 / 1000000;
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());

        // Each service gets a fresh id of its own, but the shared request id, number, geometry and
        // request time.
        for (CloudService cloudServiceBean : cloudServices) {
            cloudServiceBean.id = UUID.randomUUID().toString();//每条信息的唯一标识
            cloudServiceBean.requestId = requestId;
            cloudServiceBean.bh = bh;
            // On a pad the requested picture size is fixed at 530 × 426.
            if (PhoneUtil.isPad(mContext)) {
                cloudServiceBean.picWidth = 530;
                cloudServiceBean.picHeight = 426;
            }
            cloudServiceBean.type = queryType;
            cloudServiceBean.isCoorTrans = 0;

            cloudServiceBean.wkt = finalwkt;
            cloudServiceBean.shape = finalbytes;
            cloudServiceBean.mj = mj;
            cloudServiceBean.radius = (float) (radius);
            cloudServiceBean.centerLat = finalCenterLat;
            cloudServiceBean.centerLon = finalCenterLon;
            cloudServiceBean.requestTime = requestTime;
            cloudServiceBean.mod = CloudMod.Normal.getValue();
            cloudServiceBean.typeMark = 0;
        }

        // The dialog is created once and reused across requests.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        // If the activity is closing, the method stops before showing the dialog or starting the
        // worker.
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();

        mNeedQueryTime = 0;
        // Network calls and database lookups run off the UI thread; every UI change is posted back
        // with runOnUiThread.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean allAdded = true;
                for (CloudService cloudServiceBean : cloudServices) {
                    String json = CloudUtil.changeNotArrayDateToJson(cloudServiceBean);
                    // The shared output buffers are read right after this call, before the next
                    // service's call.
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(
                            cloudServiceBean.id, cloudServiceBean.nodeId, cloudServiceBean.requestId, cloudServiceBean.tag,
                            cloudServiceBean.typeMark, cloudServiceBean.bh, json, cloudServiceBean.centerLon, cloudServiceBean.centerLat,
                            CloudMod.valueOf(cloudServiceBean.mod), strCloudAreaCode, strLocationName, returnId, strErr);
                    // On the first failure the loop stops, the dialog closes with the error, and
                    // nothing is written to the local database.
                    if (!m_bResult) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                iv_stand_point.setEnabled(true);
                                ToastUtil.showMsg(mContext, "新增云查询请求失败：" + strErr, 4000L);
                            }
                        });
                        allAdded = false;
                        break;
                    }

                    // The region name is filled in only when the returned area code matches a
                    // county in the user database; the code and location name are stored either
                    // way.
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                        cloudServiceBean.regionName = countyInfo.name;
                    }
                    cloudServiceBean.regionCode = strCloudAreaCode.toString();
                    cloudServiceBean.locationName = strLocationName.toString();
                    // Any local record under the temporary id is removed before the id is replaced
                    // by the one the server returned.
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudServiceBean.id, strErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudServiceBean.id, strErr);
                    }
                    cloudServiceBean.id = returnId.toString();
                }

                // Local saving happens only when every service was accepted.
                if (allAdded) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (CloudService cloudServiceBean : cloudServices) {
                                cloudServiceBean.state = 0;
                                CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudServiceBean, strErr);
                            }

                            mProgressDialog.dismiss();
                            iv_stand_point.setEnabled(true);
                            Dialog dialog = null;
                            // Several services get a notice that the basic content arrives first;
                            // a single service gets the success dialog.
                            if (cloudServices.size() > 1) {
                                GwContentWrapDialog temp = new GwContentWrapDialog(mContext, "提示", "您选择的查询项较多，我们将优先反馈基础查询内容，其他内容请耐心等待。");
                                temp.setNeedOper(false);
                                dialog = temp;
                            } else {
                                dialog = new SuccessDialog(mContext, String.valueOf(15));
                            }
                            // Nothing is shown if the activity is closing; the saved records and
                            // the re-enabled button remain.
                            if (ActivityUtil.isActivityFinishing(mContext)) {
                                return;
                            }
                            dialog.show();
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            // The timer callback dismisses this captured dialog, which cannot be
                            // cancelled by the user meanwhile.
                            Dialog finalDialog = dialog;
                            //3.5秒自动消失
                            DownloadTask.timer(3500L, TimeUnit.MILLISECONDS)
                                    .subscribeOn(SchedulerProvider.getScheduler())
                                    .subscribe(new ConsumerCallback<Long>() {
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            finalDialog.dismiss();
                                        }
                                    });
                            // Tells other components that new cloud requests have been added.
                            BroadcastSender.getInstance(mContext.getApplicationContext())
                                    .sendBroadcast(new Intent("basic.cloud.add"));
                        }
                    });
                }

            }
        });
    }

    /**
     * Rebuilds one stored polygon's map elements and adds them to the shared data sources, which
     * it does not clear. refreshAllPolygons clears them first; without that, each call would add
     * duplicates.
     */
    private void refreashGWMultiPolgyon(GWMultiPolygon polygon) {
        if(polygon == null){
            return;
        }
        // The polygon's fill and area label are rebuilt from its current points, replacing the
        // previous objects.
        polygon.polygon = MapUtil.getPolygon(m_proj, polygon.getPosList(), polygonStyle);
        polygon.areaTx = getTextOverlay(polygon.getPosList());
        m_vdsPolygon.add(polygon.getPolygon());
        m_vdsPolygon.add(polygon.getAreaTx());
        // The delete marker is reused as stored; only the fill and the label are recreated.
        m_vdsPolygon.add(polygon.getDelelteMarker());

        // 绘制多边形的线和边
        List<Line> lines = new ArrayList<Line>();
        List<Text> texts = new ArrayList<Text>();
        List<MapPos> points = polygon.getPosList();
        // Edges join consecutive points only; for example, 4 points give 3 lines, each with a
        // length label.
        if(points.size() >= 2){
            for(int i = 0; i < (points.size() - 1); i++){
                Line lineTemp = MapUtil.getLine(m_proj, points.get(i),points.get(i + 1), lineStyle);
                // 获取每条边的边长
                Text s1 = getText(points.get(i), points.get(i + 1));

                lines.add(lineTemp);
                texts.add(s1);
            }
        }

        polygon.lines = lines;
        polygon.texts = texts;

        for(Line line:polygon.getLines()){
            m_vdsLine.add(line);
        }

        for(Text text:polygon.getTexts()){
            m_vdsLine.add(text);
        }

        // 绘制前线的图钉
        List<Point> pointList = new ArrayList<>();
        for (int i = 0; i < points.size(); ++i) {
            MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, points.get(i));
            Point point = null;

            // The selected style applies only when selection is in stored-polygon mode and this is
            // the very polygon under polygonKey.
            if(POINTIN == POINT_IN_POLYGONS && polygons.get(polygonKey) == polygon){
                if(selectIndex == i){
                    point = new Point(mapPos, selectPointStyle);
                }else{
                    point = new Point(mapPos, i == points.size()-1 ? lastPointStyle : pointStyle);
                }
            }else{
                PointStyle pointStyleTemp = i == points.size()-1 ? lastPointStyle : pointStyle;
                point = new Point(mapPos, pointStyleTemp);
            }

            pointList.add(point);
        }
        polygon.points = pointList;
        // The new pins replace the polygon's previous pin list and are added to the shared pin
        // source.
        for(Point point:polygon.getPoints()){
            m_vdsPoint.add(point);
        }
    }

    /**
     * 把所有圈绘制到地图上
     */
    private void refreashGWMultiPolygons(Map<String, GWMultiPolygon> polygons) {
        // A null map draws nothing; each entry is drawn onto whatever the data sources already
        // hold.
        if (polygons == null) {
            return;
        }

        for (String key : polygons.keySet()) {
            GWMultiPolygon polygon = polygons.get(key);
            refreashGWMultiPolgyon(polygon);
        }

    }

    /**
     * 重画地图
     */
    private void refreshAllPolygons(){
        // All three data sources are emptied so the redraw below starts from scratch.
        m_points.clear();
        m_points.clear();
        m_vdsLine.clear();
        m_vdsPoint.clear();
        m_vdsPolygon.clear();

        // The in-progress shape is drawn only when its point list passes WyjzUtil's check.
        if (WyjzUtil.checkPolygonLegal(m_pointList)) {
            // 绘制前线的图钉
            for (int i = 0; i < m_pointList.size(); ++i) {
                MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, m_pointList.get(i));
                // The last vertex gets its own style so the user can see where the next point will
                // join.
                PointStyle pointStyleTemp = i == m_pointList.size() - 1 ? lastPointStyle : pointStyle;
                Point point = new Point(mapPos, pointStyleTemp);
                m_vdsPoint.add(point);
                m_points.add(point);
            }

            // 绘制多边形的线和边
            if (m_pointList.size() >= 2) {
                // The edge and label lists are rebuilt together with the line source, keeping them
                // in step.
                m_lines.clear();
                m_texts_distance.clear();
                m_vdsLine.clear();
                for (int i = 0; i < m_pointList.size() - 1; i++) {//多个线段
                    Line lineTemp = MapUtil.getLine(m_proj, m_pointList.get(i), m_pointList.get(i + 1), lineStyle);
                    m_lines.add(lineTemp);

                    // 获取每条边的边长
                    Text s = getText(m_pointList.get(i), m_pointList.get(i + 1));
                    m_texts_distance.add(s);

                    m_vdsLine.add(lineTemp);
                    m_vdsLine.add(s);
                }
            }

            m_vdsPolygon.clear();
            // A fill needs at least three vertices; getPolygon may return null, which is then
            // skipped.
            if (m_pointList.size() >= 3) {
                m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                if (m_polygon != null) {
                    m_vdsPolygon.add(m_polygon);
                }

                // Adds the area label for the drawn polygon.
                addTextOverlay();

            }
        }

        // Stored polygons are redrawn whether or not the in-progress point list passed the check.
        refreashGWMultiPolygons(polygons);
    }

}
