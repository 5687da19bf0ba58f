/*
 * Builds cloud query requests from the map and submits them on a background thread: either a
 * single basic cloud (newAddBasicCloudInfo) or an analysis batch that shares one geometry
 * (newAddCloudAnalyse). The geometry is either a user-drawn polygon in m_pointList or a circle of
 * vertices around a point, and the analysis path can merge in the selected polygons held in
 * polygons. Each path derives area, radius, centre, WKT text and WKB bytes from that geometry,
 * then shows the shared progress dialog before calling mApp.getSurveyLogic().addNewCloudQuery.
 * That call writes its outcome into the shared m_bResult and StringBuffer fields, which is why
 * these are fields rather than locals. Results return to the UI either as a mHandler message or
 * through ThreadUtil.runOnUiThread.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import reactive.RxObservable;

import schedulers.SchedulerUtil;

import functions.ConsumerCallback;

/**
 * 新增基本云、新增云分析
 *
 */
public class NewCloudMgr2 extends BaseUIMgr{
    private int mType;// 1 标点 2 绘制多边形
    private List<CloudService> cloudServices;
    private ImageView pointView;
    private ProgressDialog mProgressDialog;
    /**
     * Set to true only after every request in an analysis batch succeeded, just before
     * backBtnClick is called.
     */
    private boolean isSuccessQueryByGuideView;
    private MyLocationOverlay myLocationOverlay;
    /**
     * Each entry's GWMultiPolygon supplies a vertex list through getPosList; newAddCloudAnalyse
     * turns each list into a JTS polygon and may combine it with the hand-drawn one.
     */
    private Map<String, GWMultiPolygon> polygons;//用于选中多个基本云

    private MapView mMapView;
    private Projection m_proj;

    /**
     * When true, the analysis circle is centred on myLocationOverlay's location instead of the map
     * focus position.
     */
    private boolean mIsSendLocatePoint = false;
    /**
     * Vertices of the hand-drawn polygon; read when mType is 2, and its size decides which
     * geometry case newAddCloudAnalyse takes.
     */
    private ArrayList<MapPos> m_pointList = null;
    /**
     * Written by the background threads with the return value of addNewCloudQuery.
     */
    private boolean m_bResult = false;
    /**
     * Error text filled by addNewCloudQuery and the database calls, and shown in the failure
     * toast; it is shared by every request in a batch.
     */
    private StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    /**
     * Filled by addNewCloudQuery in the analysis path and copied into cloudService.id after each
     * successful request.
     */
    private StringBuffer returnId = new StringBuffer();
    /**
     * Reset to 0 before every submission.
     */
    private int mNeedQueryTime = 0;
    private Handler mHandler;

    /**
     * Builds one CloudService for a drawn polygon (mType 2) or a point (mType 1), then submits it
     * on a new Thread and posts message 1 carrying the service to mHandler. Nothing is sent when
     * validation fails, when the vertex list is empty, or when the activity is finishing.
     */
    private void newAddBasicCloudInfo(){

        CloudService cloudService = new CloudService();
        // The picture size is set only on pads; on other devices the CloudService keeps its
        // defaults.
        if (PhoneUtil.isPad(mContext)) {
            cloudService.picWidth = 530;
            cloudService.picHeight = 426;
        }
        cloudService.isCoorTrans = 0;
        ArrayList<MapPos> posList = new ArrayList<MapPos>();
        // A polygon must have at least three vertices and pass WyjzUtil.checkCompletePolygonLegal
        // before anything else is built.
        if (mType == 2) {
            posList = m_pointList;
            if (posList.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            }
            boolean bRet = WyjzUtil.checkCompletePolygonLegal(m_pointList);
            if (!bRet) {
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                return;
            }
            cloudService.type = 2;
        } else if (mType == 1) {
            cloudService.type = 1;

            //200M 1 计算圆上点 2 计算面积  然后计算方向
            int[] location = {0, 0};
            pointView.getLocationOnScreen(location);
            LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
            GeoPoint center = PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos());
            LogUtils.i("point", center.getLongitudeE6() / (double) (1e6) + "" + center.getLatitudeE6() / (double) (1e6));
            // f is the map-space length that getDistOnMap returns for 200 around the centre; it
            // becomes the radius of the generated circle.
            float f = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(center, 200);// 200M
            MapPos posmec = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            MapPos poscir;
            // isCoorTrans was set to 0 above, so the vertices come from the else branch in
            // Mercator space.
            if (cloudService.isCoorTrans == 1) {
                GeoPoint centerCir = PubDef.MapPosMecToGeoPoint(new MapPos(posmec.getX() + f, posmec.getY()));
                double distance = Math.sqrt(Math.pow(centerCir.getLongitudeE6() - center.getLongitudeE6(), 2) +
                        Math.pow(centerCir.getLatitudeE6() - center.getLatitudeE6(), 2));
                for (double hd = 0.15707963267948966; hd <= 2 * Math.PI; hd += 0.15707963267948966) {
                    poscir = PubDef.GeoPointToMapPos84(new GeoPoint((int) (center.getLatitudeE6() + distance * Math.sin(hd)),
                            (int) (center.getLongitudeE6() + distance * Math.cos(hd))));
                    posList.add(poscir);
                }
            } else {
                // Walks the angle from the first step up to 2π, placing each vertex at distance f
                // from the focus in Mercator coordinates. Each vertex is converted with
                // MapPosMecToPos84 before it is added, which yields a closed-looking ring of about
                // forty points.
                for (double hd = 0.15707963267948966; hd <= 2 * Math.PI; hd += 0.15707963267948966) {
                    poscir = PubDef.MapPosMecToPos84(new MapPos(posmec.getX() + f * Math.sin(hd),
                            posmec.getY() + f * Math.cos(hd)));
                    posList.add(poscir);
                }
            }
        }

        float mj = (float) Spatialcalculate.toAreaMapPos(posList);
        // The stored area is the computed area divided by 666.66, so an area of 6666.6 is stored
        // as 10.
        cloudService.mj = (float)(mj/666.66);
        // Radius of a circle with the same area: sqrt(area/π), so an area of 31415.9 gives about
        // 100.
        cloudService.radius = (float)Math.sqrt(Float.parseFloat(String.valueOf(mj))/Math.PI);

        if (posList.size()==0) return;

        // One extra slot repeats the first vertex, because JTS createLinearRing needs a closed
        // ring; three vertices therefore give four coordinates.
        Coordinate[] coords = new Coordinate[posList.size()+1];
        for (int i = 0; i<posList.size();i++){
            coords[i] = new Coordinate(posList.get(i).getX(),posList.get(i).getY());
        }
        coords[posList.size()]=coords[0];
        GeometryFactory factory = new GeometryFactory();
        com.vividsolutions.jts.geom.Polygon polygon = factory.createPolygon(factory.createLinearRing(coords), null);
        cloudService.wkt = polygon.toText();

        // The bounding box of the vertices supplies the centre that is written to centerLat and
        // centerLon.
        GeoBound mBound = new GeoBound((List) posList);
        GeoPoint cen = mBound.mGeoCenter;

        Spatialcalculate.toMeters(new GeoPoint(mBound.getTop(), mBound.getLeft()),
                new GeoPoint(mBound.getTop(), mBound.getRight()));
        Spatialcalculate.toMeters(new GeoPoint(mBound.getTop(), mBound.getLeft()), new GeoPoint(mBound.getBottom(), mBound.getLeft()));


        // The WKT is passed through wktShapeReplaceSRID, parsed back and written as WKB into
        // shape. On a ParseException only the stack trace is printed and shape is left unset.
        WKTReader reader = new WKTReader();
        try {
            cloudService.wkt = GeometryUtil.wktShapeReplaceSRID(cloudService.wkt);
            com.vividsolutions.jts.geom.Geometry currentSelectedGeometry = reader.read(cloudService.wkt);
            WKBWriter writer = new WKBWriter();
            byte[] data = writer.write(currentSelectedGeometry);
            cloudService.shape = data;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // E6 integers are scaled to degrees; for example 116397000 becomes 116.397.
        cloudService.centerLat = cen.getLatitudeE6() * 1.0 / 1000000;
        cloudService.centerLon = cen.getLongitudeE6() * 1.0 / 1000000;
        cloudService.bh = "" + getNewCloudBh();
        cloudService.id = UUID.randomUUID().toString();
        //请求类型 地类分析、权属分析、基本农田分析、规划分析
        String analyzeTypes = mApp.getAnalyzeTypes();
        // When the app has no stored analysis types, the four default types are used and saved
        // back, so later requests reuse them.
        if (TextUtils.isEmpty(analyzeTypes)) {
            analyzeTypes = "地类分析、权属分析、基本农田分析、规划分析";
            mApp.setAnalyzeTypes(analyzeTypes);
        }
        // analyzeType_choose holds the JSON built for display, while analyzeType_exchange keeps
        // the raw delimited string.
        cloudService.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext,analyzeTypes,null,null,null);
        cloudService.analyzeType_exchange=analyzeTypes;
        cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        cloudService.mod = CloudMod.Normal.getValue();
        String cloudJson = CloudUtil.changeNotArrayDateToJson(cloudService);

        // The progress dialog is created once and reused by both submission paths.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        // If the activity is finishing, the method returns before the dialog is shown and the
        // request is never sent.
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();
        mNeedQueryTime = 0;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs off the UI thread; the area code, location name and error text are returned
                // through the shared StringBuffer fields.
                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id,
                                cloudService.bh, cloudJson,
                                cloudService.centerLon,cloudService.centerLat,
                                cloudService.id,
                                CloudMod.valueOf(cloudService.mod),//normal mod
                                false, strCloudAreaCode,
                                strLocationName,
                                strErr);
                // Message what 1 carries the submitted CloudService back to mHandler after
                // m_bResult has been written.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = cloudService;
                mHandler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Builds one shared geometry, then stamps it on every CloudService in the list. All of them
     * get the same requestId, bh and requestTime, and each gets its own new id. They are submitted
     * one by one on a worker thread and saved locally only if all of them succeed.
     */
    private void newAddCloudAnalyse(final List<CloudService> cloudServices){

        ArrayList<MapPos> posList = new ArrayList<MapPos>();
        GeoPoint center = null;
        int analyzeType = 2;
        if (mType == 2) {
            posList = m_pointList;
            // With mType 2, an empty drawing is allowed only when at least one polygon is
            // selected; a partial drawing still needs three legal vertices.
            if (posList.size() == 0) {
                if (polygons ==null ||polygons.size()==0){
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
            } else {
                if (posList.size() < 3) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
                boolean bRet = WyjzUtil.checkCompletePolygonLegal(m_pointList);
                if (!bRet) {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    return;
                }
            }
        } else if (mType == 1) {
            analyzeType = 1;
            //200M 1 计算圆上点 2 计算面积  然后计算方向
            if (!mIsSendLocatePoint) {//从地图上面发送点位
                int[] location = {0, 0};
                pointView.getLocationOnScreen(location);
                LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
            }

            // The circle centre is either the device location (converted with GeoPointToMapPosMec)
            // or the map focus, depending on mIsSendLocatePoint.
            if (mIsSendLocatePoint) {
                center = myLocationOverlay.getMyLocation();
            } else {
                center = PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos());
            }
            float f = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(center, 200);// 200M
            MapPos posmec = null;
            if (mIsSendLocatePoint) {
                posmec = PubDef.GeoPointToMapPosMec(center);
            } else {
                posmec = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            }

            for (double hd = 0.15707963267948966; hd <= 2 * Math.PI; hd += 0.15707963267948966) {
                MapPos poscir = PubDef.MapPosMecToPos84(new MapPos(posmec.getX() + f * Math.sin(hd),
                        posmec.getY() + f * Math.cos(hd)));
                posList.add(poscir);
            }
        }


        com.vividsolutions.jts.geom.Polygon polygons_handDraw = null;
        String wktStr = "";
        // mj is the stored area (divided by 666.66) and mm is the area that only feeds the radius.
        float mj = 0;
        float mm = 0;
        GeometryFactory factory = new GeometryFactory();
        if (posList.size() != 0) {
            mm = (float)Spatialcalculate.toAreaMapPos(posList);
            polygons_handDraw = getWktPolygonByPos(posList);
            // The drawn shape alone becomes the WKT when nothing is selected. Otherwise the
            // selected polygons are merged into one MultiPolygon with the drawn polygon placed
            // last, and the area comes from MapUtil.getArea.
            if (this.polygons == null || this.polygons.size()==0){
                mj = (float)(mm/666.66);
                wktStr = polygons_handDraw.toString();
            }else{
                com.vividsolutions.jts.geom.Polygon[] geoList = new com.vividsolutions.jts.geom.Polygon[this.polygons.size()+1];
                int index = 0;
                for (String key : polygons.keySet()) {
                    GWMultiPolygon multiPolygon = polygons.get(key);
                    List<MapPos> posList1 = multiPolygon.getPosList();
                    com.vividsolutions.jts.geom.Polygon polygons1 = getWktPolygonByPos(posList1);
                    geoList[index] = polygons1;
                    index ++;
                }
                geoList[geoList.length-1] = polygons_handDraw;
                com.vividsolutions.jts.geom.Geometry geometry2 = factory.createMultiPolygon(geoList);
                double area = MapUtil.getArea(geometry2);
                mj = (float)(area/666.66);
                wktStr = geometry2.toString();
            }
        }else{
            // With no drawing, a single selection is used as a plain polygon, while several
            // selections become a MultiPolygon. mm is taken from the first polygon in the map's
            // iteration order.
            if (polygons.size()==1){
                com.vividsolutions.jts.geom.Geometry geometryRet = null;
                for (String key : polygons.keySet()) {
                    GWMultiPolygon multiPolygon = polygons.get(key);
                    List<MapPos> posList1 = multiPolygon.getPosList();
                    com.vividsolutions.jts.geom.Polygon polygons1 = getWktPolygonByPos(posList1);
                    mm = (float)Spatialcalculate.toAreaMapPos(new ArrayList<MapPos>(posList1));
                    double area = MapUtil.getArea(polygons1);
                    mj = (float)(area/666.66);
                    geometryRet = polygons1;
                    wktStr = geometryRet.toString();
                }
            }else{
                com.vividsolutions.jts.geom.Polygon[] geoList = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                int index = 0;
                com.vividsolutions.jts.geom.Geometry geometry2 = null;
                for (String key : polygons.keySet()) {
                    GWMultiPolygon multiPolygon = polygons.get(key);
                    List<MapPos> posList1 = multiPolygon.getPosList();
                    com.vividsolutions.jts.geom.Polygon polygons1 = getWktPolygonByPos(posList1);
                    // Only the first selected polygon sets mm, so the radius reflects that polygon
                    // and not the combined area.
                    if (index ==0){
                        mm = (float)Spatialcalculate.toAreaMapPos(new ArrayList<MapPos>(posList1));
                    }
                    geoList[index] = polygons1;
                    index ++;
                }
                geometry2 = factory.createMultiPolygon(geoList);
                double area = MapUtil.getArea(geometry2);
                mj = (float)(area/666.66);
                wktStr = geometry2.toString();
            }
        }
        GeoBound mBound = null;
        // The centre is taken from the drawn or circle vertices if there are any; otherwise it
        // comes from the bounding box of the first selected polygon.
        if (posList.size() != 0) {
            mBound = new GeoBound((List) posList);
            center = mBound.mGeoCenter;
        } else {
            Iterator it = this.polygons.keySet().iterator();
            while (it.hasNext()) {
                String key = (String)it.next();
                GWMultiPolygon multiPolygon = polygons.get(key);
                mBound = new GeoBound(multiPolygon.getPosList());
                center = mBound.mGeoCenter;
                break;
            }
        }
        WKTReader reader = new WKTReader();
        // data starts as an empty array, so a parse failure leaves every service with zero-length
        // shape bytes.
        byte[] data = new byte[0];
        try {
            wktStr = GeometryUtil.wktShapeReplaceSRID(wktStr);
            com.vividsolutions.jts.geom.Geometry currentSelectedGeometry = reader.read(wktStr);
            WKBWriter writer = new WKBWriter();
            data = writer.write(currentSelectedGeometry);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        final String nodeId = UUID.randomUUID().toString();
        final String bh = getNewAnalyseBh() + "";
        final String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        // Every service in the batch receives the same geometry, area, centre, request id, bh and
        // request time, and typeMark 1.
        for (CloudService cloudService : cloudServices) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = nodeId;
            cloudService.bh = bh;
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = analyzeType;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = wktStr;
            cloudService.shape = data;
            cloudService.mj = mj;
            cloudService.radius = (float)Math.sqrt(Float.parseFloat(String.valueOf(mm))/Math.PI);
            cloudService.centerLat = center.getLatitudeE6() * 1.0 / 1000000;
            cloudService.centerLon = center.getLongitudeE6() * 1.0 / 1000000;
            cloudService.requestTime = requestTime;
            cloudService.typeMark = 1;
        }


        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();
        mNeedQueryTime = 0;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {

                // The requests are sent in list order; the first failure dismisses the dialog with
                // a toast, and no service in the batch is then saved locally.
                boolean isAllSuccess = true;
                for (CloudService cloudService : cloudServices) {
                    String cloudJson = CloudUtil.changeNotArrayDateToJson(cloudService);

                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id,cloudService.nodeId,
                            cloudService.requestId, cloudService.tag,cloudService.typeMark,
                            cloudService.bh, cloudJson,
                            cloudService.centerLon, cloudService.centerLat,
                            CloudMod.valueOf(cloudService.mod),
                            strCloudAreaCode,
                            strLocationName,
                            returnId, strErr);
                    if (!m_bResult) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, "新增云分析请求失败：" + strErr, 4000L);
                            }
                        });
                        isAllSuccess = false;
                        break;
                    }
                    // The county name is looked up from the returned area code; regionName is set
                    // only when the lookup succeeds, while regionCode and locationName are always
                    // copied.
                    PubDef.CountyInfo code = new PubDef.CountyInfo();
                    boolean result =
                            UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), code, strErr);
                    if (result){
                        cloudService.regionName = code.name;
                    }
                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();
                    // Any local row stored under the client-generated id is deleted before the id
                    // is replaced with the server's returnId.
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id,strErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                    }
                    cloudService.id = returnId.toString();
                }
                // Saving to the database and all dialog work happen on the UI thread, and only
                // after the whole batch succeeded.
                if (isAllSuccess){
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (CloudService cloudService : cloudServices) {
                                // Each service is saved with state 0.
                                cloudService.state = 0;
                                CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                            }
                            mProgressDialog.dismiss();
                            final SuccessDialog dialog =new SuccessDialog(mContext, String.valueOf(15),1);
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            if (ActivityUtil.isActivityFinishing(mContext)) {
                                return;
                            }
                            dialog.show();
                            //3.5秒后关闭提示框
                            RxObservable.timer(3500L, TimeUnit.MILLISECONDS).observeOn(SchedulerUtil.mainThread())
                                    .subscribe(new ConsumerCallback<Long>() {
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            dialog.dismiss();
                                        }
                                    });
                            // The broadcast action basic.cloud.add is sent before the flag is set
                            // and backBtnClick is called.
                            mContext.sendBroadcast(new Intent("basic.cloud.add"));
                            isSuccessQueryByGuideView = true;
                            backBtnClick();
                        }
                    });
                }
            }
        });

    }
}
