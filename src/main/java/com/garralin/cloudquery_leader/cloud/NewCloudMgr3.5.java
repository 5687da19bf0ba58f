/*
 * Lets the user nudge a selected vertex of a drawn polygon with direction keys, and submits a
 * cloud analysis request for the drawn area. movePoint edits either the in-progress vertex list
 * (m_pointList with its parallel m_points, m_lines and m_texts_distance) or a saved polygon in
 * polygons picked by polygonKey, as POINTIN says. The selection state (selectIndex, selectMapPos,
 * selectPoint) must be set before a move. newAddCloudAnalyse builds the request geometry from the
 * drawn polygons, or from a circle around the device location or map focus, and stamps area,
 * center, WKT and WKB onto every CloudService. It then registers each service with the server on a
 * worker thread, and on the UI thread saves them locally and shows a success dialog.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ImageView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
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
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import o5.i_2;

import q5.a_2;

import u5.f_2;

/**
 * 包含勾绘点调整、提交分析请求等功能
 */
public class NewCloudMgr3 extends BaseUIMgr{

    /**
     * Marker of the selected vertex; movePoint removes it from m_vdsPoint and replaces it with a
     * new Point after each legal move.
     */
    private Point selectPoint;
    /**
     * Position of the selected vertex in the coordinates that PubDef.getPosOnMapFrom84 projects
     * onto the map; it still holds the old position when a move is rejected, so it is used to
     * restore the list.
     */
    private MapPos selectMapPos;
    /**
     * Index of the selected vertex in the list that POINTIN names; -1 means no selection, and
     * movePoint then only shows a hint.
     */
    private int selectIndex;
    /**
     * Key into polygons of the saved polygon being edited when POINTIN is POINT_IN_POLYGONS.
     */
    private String polygonKey;
    /**
     * The two values POINTIN can hold: the selection is in a saved polygon, or in the in-progress
     * m_pointList.
     */
    private static int POINT_IN_POLYGONS=111;
    private static int POINT_IN_POINTLIST=112;
    private int POINTIN;
    private ImageView pointView;

    private MyLocationOverlay myLocationOverlay;
    private PolygonStyle polygonStyle;
    private PointStyle selectPointStyle;
    private LineStyle lineStyle;
    private ProgressDialog mProgressDialog;
    private boolean m_bResult;
    /**
     * Output buffers filled by addNewCloudQuery for each service, then read back for the area
     * code, location name and server id or shown in the failure toast.
     */
    private StringBuffer strErr;
    private StringBuffer strCloudAreaCode;
    private StringBuffer strLocationName;
    private StringBuffer returnId;
    /**
     * 2 means the request uses drawn polygons; 1 means a circle around the location or the map
     * focus; the value is also copied into each CloudService.type.
     */
    private int mType;
    private List<CloudService> cloudServices;
    /**
     * Saved polygons keyed by string; newAddCloudAnalyse merges them with the current drawing into
     * one multipolygon.
     */
    private Map<String, GWMultiPolygon> polygons;
    /**
     * Only reset to 0 before a submission.
     */
    private int mNeedQueryTime;
    /**
     * True when a type 1 request is centred on the device location from myLocationOverlay rather
     * than on the map focus.
     */
    private boolean mIsSendLocatePoint;
    private MapView mMapView;
    private Projection m_proj;
    public LocalVectorDataSource m_vdsPoint;
    public LocalVectorDataSource m_vdsLine;
    private LocalVectorDataSource m_vdsPolygon;
    /**
     * Vertices of the polygon being drawn; m_points holds one marker per vertex at the same index.
     */
    private ArrayList<MapPos> m_pointList;
    private ArrayList<Line> m_lines;
    private ArrayList<Text> m_texts_distance;
    private ArrayList<Point> m_points;
    private Polygon m_polygon;
    private Text m_text;


    /**
     * Shifts the selected vertex one step in the direction given by key, checks that the polygon
     * stays legal, and rebuilds its map graphics; an illegal result is undone and a toast is
     * shown.
     */
    private void movePoint(int key){
        if(selectIndex==-1|| selectMapPos ==null||selectPoint ==null){
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
                }
            });
        }else {
            // Start from the current coordinates so that the axis the key does not move keeps its
            // value.
            double x = selectMapPos.getX();
            double y = selectMapPos.getY();
            double z = selectMapPos.getZ();
            // Keys 1/2 move north/south by one latitude step, and keys 3/4 move west/east by one
            // longitude step that depends on the current latitude. Any other key leaves the
            // position unchanged.
            switch (key){
                case 1:
                    y = selectMapPos.getY()+getMoveLat(1.0);
                    break;
                case 2:
                    y = selectMapPos.getY()-getMoveLat(1.0);
                    break;
                case 3:
                    x = selectMapPos.getX()-getMoveLng(selectMapPos.getY(),1.0);
                    break;
                case 4:
                    x = selectMapPos.getX()+getMoveLng(selectMapPos.getY(),1.0);
                    break;
            }

            // Editing the vertex list of the polygon still being drawn.
            if(POINTIN== POINT_IN_POINTLIST){
                MapPos mapPos = new MapPos(x,y,z);
                // The new position goes into the list before the check because
                // WyjzUtil.checkPolygonLegal validates the whole vertex list.
                m_pointList.remove(selectIndex);
                m_pointList.add(selectIndex,mapPos);
                if(WyjzUtil.checkPolygonLegal(m_pointList)) {
                    // selectMapPos is updated only once the move is accepted, so the rejection
                    // branch can put the old position back.
                    selectMapPos=mapPos;
                    // All derived graphics are removed first and then rebuilt from m_pointList, so
                    // no stale polygon, edge or length label is left on the map.
                    if (m_polygon != null) {
                        m_vdsPolygon.remove(m_polygon);
                    }
                    if (m_text != null) {
                        m_vdsPolygon.remove(m_text);
                    }
                    if (m_lines != null && m_lines.size() > 0) {
                        for (Line l : m_lines) {
                            m_vdsLine.remove(l);
                        }
                    }
                    if (m_texts_distance != null && m_texts_distance.size() > 0) {
                        for (Text t : m_texts_distance) {
                            m_vdsLine.remove(t);
                        }
                    }
                    // The marker at the same index in m_points is swapped so the marker list stays
                    // parallel to m_pointList.
                    m_vdsPoint.remove(selectPoint);
                    m_points.remove(selectIndex);
                    selectPoint=new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                    m_vdsPoint.add(selectPoint);
                    m_points.add(selectIndex,selectPoint);

                    // One edge and one length label per pair of consecutive vertices; for 4
                    // vertices that is edges 0-1, 1-2 and 2-3.
                    if (m_pointList.size() >= 2) {
                        m_lines.clear();
                        m_texts_distance.clear();
                        for (int i = 0; i < m_pointList.size() - 1; i++) {
                            Line line = MapUtil.getLine(m_proj, m_pointList.get(i), m_pointList.get(i + 1), lineStyle);
                            Text text = getText(m_pointList.get(i), m_pointList.get(i + 1));
                            m_lines.add(line);
                            m_texts_distance.add(text);
                            m_vdsLine.add(line);
                            m_vdsLine.add(text);
                        }
                    }

                    // With three or more vertices the ring is closed by adding the edge from the
                    // last vertex back to the first.
                    if (m_pointList.size() >= 3) {
                        Line line = MapUtil.getLine(m_proj, m_pointList.get(0), m_pointList.get(m_pointList.size() - 1), lineStyle);
                        Text text = getText(m_pointList.get(0), m_pointList.get(m_pointList.size() - 1));
                        m_lines.add(line);
                        m_texts_distance.add(text);
                        m_vdsLine.add(line);
                        m_vdsLine.add(text);
                    }

                    // A fill and its area label need at least three vertices.
                    if (m_pointList.size() >= 3) {
                        m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                        if (m_polygon != null) {
                            m_vdsPolygon.add(m_polygon);
                        }
                        addTextOverlay();
                    }
                }else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                        }
                    });
                    // Rejected move: the old position stored in selectMapPos is put back at the
                    // same index, so m_pointList is unchanged overall.
                    m_pointList.remove(selectIndex);
                    m_pointList.add(selectIndex,selectMapPos);
                }
            }else if(POINTIN==POINT_IN_POLYGONS){
                MapPos mapPos = new MapPos(x,y,z);
                GWMultiPolygon polygon= polygons.get(polygonKey);
                if(polygon!=null){
                    // The list returned by getPosList is changed in place, so the polygon's own
                    // vertex list carries the move.
                    List<MapPos> pointList=polygon.getPosList();
                    pointList.remove(selectIndex);
                    pointList.add(selectIndex,mapPos);
                    if(WyjzUtil.checkPolygonLegal(pointList)){
                        // The delete marker is removed and re-added after the new fill and area
                        // label, around the rebuild.
                        m_vdsPolygon.remove(polygon.getDelelteMarker());
                        m_vdsPolygon.remove(polygon.getPolygon());
                        m_vdsPolygon.remove(polygon.getAreaTx());
                        for(Line l : polygon.getLines()) {
                            m_vdsLine.remove(l);
                        }
                        for(Text t : polygon.getTexts()) {
                            m_vdsLine.remove(t);
                        }

                        selectMapPos=mapPos;
                        // posListX and posListY are kept in step with the moved vertex, and
                        // wktPolygon is rebuilt from the new list.
                        polygon.posListX.set(selectIndex, mapPos.getX());
                        polygon.posListY.set(selectIndex, mapPos.getY());
                        polygon.wktPolygon = getWktPolygonByPos(pointList);
                        m_vdsPoint.remove(selectPoint);
                        // The saved polygon's marker list is updated at the same index, as for
                        // m_points in the other branch.
                        polygon.getPoints().remove(selectIndex);
                        selectPoint=new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                        m_vdsPoint.add(selectPoint);
                        polygon.getPoints().add(selectIndex,selectPoint);

                        polygon.polygon=MapUtil.getPolygon(m_proj,polygon.getPosList(),polygonStyle);
                        polygon.areaTx=getTextOverlay(polygon.getPosList());
                        m_vdsPolygon.add(polygon.getPolygon());
                        m_vdsPolygon.add(polygon.getAreaTx());
                        m_vdsPolygon.add(polygon.getDelelteMarker());

                        // Edges are rebuilt between consecutive vertices only and replace the
                        // previous polygon.lines.
                        List<Line> lineList=new ArrayList<>();
                        if(polygon.getPosList().size()>=2){
                            for(int i=0;i<polygon.getPosList().size()-1;i++){
                                Line l=MapUtil.getLine(m_proj,polygon.getPosList().get(i),polygon.getPosList().get(i+1),lineStyle);
                                lineList.add(l);
                            }
                        }

                        polygon.lines=lineList;
                        for(Line l : polygon.getLines()) {
                            m_vdsLine.add(l);
                        }
                    }else {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                            }
                        });
                        pointList.remove(selectIndex);
                        pointList.add(selectIndex,selectMapPos);
                    }

                }

            }


        }
    }

    /**
     * 新增分析请求
     */
    private void newAddCloudAnalyse(final List<CloudService> cloudServices) {
        ArrayList<MapPos>  points84 = new ArrayList<>();
        GeoPoint centerPoint=null;
        // Becomes 1 for circle requests; otherwise 2 is written to each CloudService.type.
        int addType=2;
        if(mType==2){
            // points84 refers to m_pointList itself, so the drawn vertices are read directly.
            points84=m_pointList;
            // An empty drawing is allowed when saved polygons exist; the request is then built
            // from those alone.
            if(m_pointList.size()==0){
                if(polygons==null||polygons.size()==0){
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
            }else {
                if(points84.size()<3){
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
                if(!WyjzUtil.checkCompletePolygonLegal(m_pointList)){
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    return;
                }
            }
        }else if(mType==1){
            addType=1;
            // Only logs the map focus; the screen position read into positionCb is not used
            // further.
            if(!mIsSendLocatePoint) {
                int[] positionCb = new int[2];
                pointView.getLocationOnScreen(positionCb);
                LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
            }
            if (mIsSendLocatePoint) {
                centerPoint = myLocationOverlay.getMyLocation();
            } else {
                MapPos p = mMapView.getFocusPos();
                GeoPoint gcj02 = PubDef.getGeoPointFromPosOnMap(m_proj, p);
                centerPoint = gcj02;
            }
            // Radius of the circle, obtained from Spatialcalculate.getDistOnMap for the centre
            // point and 200, in the units of the Mec coordinates it is added to.
            float dist = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(centerPoint, 200);
            MapPos gcj02;
            if (mIsSendLocatePoint) {
                gcj02 = PubDef.GeoPointToMapPosMec(centerPoint);
            } else {
                gcj02 = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            }
            // Angles run in steps of π/20 from π/20 up to 2π, giving about 40 points on the
            // circle; x uses sin and y uses cos, so the first point lies just east of due north,
            // and each point is converted back with MapPosMecToPos84.
            double k = Math.PI / 20;
            for (double i = k; i <= Math.PI * 2; ) {
                MapPos pt = new MapPos(gcj02.getX() + Math.sin(i) * dist, gcj02.getY() + Math.cos(i) * dist);
                points84.add(PubDef.MapPosMecToPos84(pt));
                i += k;
            }
        }

        String wkt = "";
        float area_sq_meter = 0.0f;
        float area_mu = 0.0f;
        byte[] shape = new byte[0];
        GeometryFactory factory = new GeometryFactory();//创建一个工厂类
        // With a current drawing, its polygon is used alone or merged with all saved polygons;
        // with none, only the saved polygons are used.
        if(points84.size()!=0){
            com.vividsolutions.jts.geom.Polygon currentPolygon = getWktPolygonByPos(points84);
            area_sq_meter = (float) Spatialcalculate.toAreaMapPos(points84);
            if(polygons==null||polygons.size()==0){
                // Single polygon: the area in square meters from toAreaMapPos is divided by 666.66
                // to give mu, e.g. 6666.6 square meters gives 10.
                area_mu = (float) (area_sq_meter / 666.66);
                wkt = currentPolygon.toString();
            }else {
                // One slot per saved polygon plus a last slot for the current drawing, so the
                // array is full after the loop.
                com.vividsolutions.jts.geom.Polygon[] polygons1 = new com.vividsolutions.jts.geom.Polygon[polygons.size()+1];
                int i=0;
                for(String key :polygons.keySet()){
                    GWMultiPolygon polygon= polygons.get(key);
                    polygons1[i]=getWktPolygonByPos(polygon.getPosList());
                    i++;
                }
                polygons1[polygons1.length-1]=currentPolygon;

                Geometry boundary = factory.createMultiPolygon(polygons1);
                // For a multipolygon, mu comes from MapUtil.getArea of the merged geometry, while
                // area_sq_meter still holds the area of the current drawing only.
                area_mu = (float) (MapUtil.getArea(boundary) / 666.66);
                wkt = boundary.toString();
            }
        }else {
            // No current drawing: one saved polygon is used as is, or several are merged into a
            // multipolygon.
            if(polygons.size()==1){
                for(String key :polygons.keySet()){
                    GWMultiPolygon polygon= polygons.get(key);
                    com.vividsolutions.jts.geom.Polygon currentPolygon = getWktPolygonByPos(polygon.getPosList());
                    area_sq_meter = (float) Spatialcalculate.toAreaMapPos(polygon.getPosList());
                    area_mu = (float) (MapUtil.getArea(currentPolygon) / 666.66);
                    wkt = currentPolygon.toString();
                }
            }else {
                com.vividsolutions.jts.geom.Polygon[] polygonList = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                int m=0;
                for(String key :polygons.keySet()){
                    GWMultiPolygon polygon= polygons.get(key);
                    com.vividsolutions.jts.geom.Polygon currentPolygon = getWktPolygonByPos(polygon.getPosList());
                    // area_sq_meter, and so the radius, is taken from the first polygon the map
                    // iteration returns.
                    if(m==0){
                        area_sq_meter = (float) Spatialcalculate.toAreaMapPos(polygon.getPosList());
                    }
                    polygonList[m]=currentPolygon;
                    m++;
                }
                Geometry boundary = factory.createMultiPolygon(polygonList);
                area_mu = (float) (MapUtil.getArea(boundary) / 666.66);
                wkt = boundary.toString();
            }
        }

        GeoPoint point = centerPoint;
        // The center is the GeoBound center of the drawn vertices, or of the first saved polygon
        // in iteration order; centerPoint from the circle branch is replaced whenever points84 has
        // points.
        if (points84.size() != 0) {
            GeoBound geoBound = new GeoBound(points84);
            point = geoBound.mGeoCenter;
        }else {

            for(String key :polygons.keySet()){
                GWMultiPolygon polygon= polygons.get(key);
                GeoBound geoBound = new GeoBound(polygon.getPosList());
                point = geoBound.mGeoCenter;
                break;
            }
        }


        WKTReader wktReader = new WKTReader();
        try {
            //替换掉wkt中的SRID
           wkt = GeometryUtil.wktShapeReplaceSRID(wkt);
            // The WKT is parsed again and encoded as WKB; if parsing fails the stack trace is
            // printed and shape stays an empty byte array.
            Geometry geometry = wktReader.read(wkt);
            WKBWriter wkbWriter = new WKBWriter();
            shape = wkbWriter.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // All services of one submission share requestId, bh and requestTime, while each gets its
        // own random id.
        final String requestId = UUID.randomUUID().toString();
        final String bh = "" + getNewAnalyseBh();
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        for (CloudService cloudService : cloudServices) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = requestId;
            cloudService.bh = bh;
            // On a pad the picture size is set to 530 by 426; elsewhere the service's own values
            // are kept.
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = addType;
            cloudService.isCoorTrans=0;
            cloudService.wkt = wkt;
            cloudService.shape = shape;
            cloudService.mj=area_mu;
            // Radius of a circle with the same area: 31415.9 square meters gives about 100.
            cloudService.radius = (float) Math.sqrt(area_sq_meter / Math.PI);
            // E6 coordinates are scaled to degrees, e.g. 30500000 becomes 30.5.
            cloudService.centerLat = point.getLatitudeE6() * 1.0 / 1E6;
            cloudService.centerLon = point.getLongitudeE6() * 1.0 / 1E6;
            cloudService.requestTime = requestTime;
            cloudService.typeMark=1;
        }


        // The dialog is created once and reused by later submissions.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        // Nothing is sent if the activity is finishing, since the dialog cannot be shown.
        if(ActivityUtil.isActivityFinishing(mContext))
            return;
        mProgressDialog.show();
        mNeedQueryTime = 0;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean allSuccess = true;
                for (CloudService cloudService : cloudServices) {
                    //服务端添加新云服务
                    final String strCloud = CloudUtil.changeNotArrayDateToJson(cloudService);
                    // Each service is sent as JSON with its center, tag and mode; the call fills
                    // strCloudAreaCode, strLocationName, returnId and strErr and stores its result
                    // in m_bResult.
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService.tag, cloudService.typeMark,
                            cloudService.bh, strCloud, cloudService.centerLon, cloudService.centerLat, CloudMod.valueOf(cloudService.mod), strCloudAreaCode,
                            strLocationName, returnId, strErr);
                    // The first failure stops the loop; services sent before it are not rolled
                    // back, and nothing is saved locally.
                    if (!m_bResult) {
                        allSuccess = false;
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, "新增云分析请求失败：" + strErr, 4000);
                            }
                        });
                        break;
                    } else {
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        // The region name is set only when the area code resolves to a county; the
                        // code and location name are set in all cases.
                        boolean result = UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr);
                        if (result)
                            cloudService.regionName = countyInfo.name;
                        cloudService.regionCode = strCloudAreaCode.toString();
                        cloudService.locationName = strLocationName.toString();
                        //如果已存在，先删掉

                        if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                            CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                        }
                        cloudService.id = returnId.toString();

                    }

                }
                // Local saving and the success dialog happen only when every service was accepted.
                if (allSuccess) {
                    //插入本地数据库
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //插入本地数据库
                            for (CloudService cloudService : cloudServices) {
                                // Each service is stored with state 0 under its server id.
                                cloudService.state = 0;
                                CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                            }
                            mProgressDialog.dismiss();
                            final SuccessDialog t = new SuccessDialog(mContext, String.valueOf(15), 1);
                            t.setCancelable(false);
                            t.setCanceledOnTouchOutside(false);
                            if (ActivityUtil.isActivityFinishing(mContext))
                                return;
                            t.show();

                            //3.5秒后关闭对话框
                            i_2
                                    .G(3500, TimeUnit.MILLISECONDS)
                                    .y(a_2.a())
                                    .B(new f_2<Long>() {
                                        @Override
                                        public void accept(Long time) throws Exception {
                                            t.dismiss();
                                        }
                                    });


                            //发送新增广播
                            k0.a_2.b(mContext.getApplicationContext()).d(new Intent("basic.cloud.add"));
                            // After the success dialog is shown and the broadcast is sent, the
                            // screen is left through backBtnClick.
                            backBtnClick();
                        }
                    });
                }
            }
        });
    }

}
