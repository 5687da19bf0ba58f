/*
 * Lets the user draw a plot polygon vertex by vertex on the map and then submit the stored plot
 * shape as a cloud query inside a multi-step configuration task. clickMap acts only in step 2: it
 * rejects vertices that fall inside or cross the polygons in polygons or that make the shape
 * illegal, then rebuilds the point, line and polygon layers from the cached lists.
 * checkXzqAndSendCloudQuery reads the shape of the current record from tuBanKeyValue and checks
 * the administrative area at its centroid on a worker thread. If that passes, it registers one
 * query per cloud service, then saves the results and advances step on the UI thread. clear resets
 * all drawing state, and the StringBuffer fields act as output parameters for the logic and
 * database calls.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.ImageView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ConfigZjdPlotAreaMgr extends BaseUIMgr {
    /**
     * Holds only the vertex markers; the vertex numbers, edge lines and measurement texts all go
     * into m_vdsLine, and the filled face goes into m_vdsPolygon.
     */
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private ArrayList<MapPos> m_pointList = null;//线上顶点、多边形点
    private ArrayList<Line> m_lines = null;//所有线（包含折线和多边形边的线）
    private ArrayList<Text> m_texts = null;//所有注释（编号、面积、长度）
    private ArrayList<Text> m_tps = null;//编号
    private ArrayList<Point> m_points = null;//点
    private Polygon m_polygon = null;//面
    private Text m_text = null;//文字
    private Projection m_proj;
    /**
     * Result of the most recent addNewCloudQuery call, read at once inside the registration loop.
     */
    private boolean m_bResult = false;
    /**
     * Shared error output passed to nearly every logic and database call; its text is what the
     * failure toasts show and what the permission-message check inspects.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * Together with strLocationName and returnId, filled by addNewCloudQuery and read right after
     * each successful call.
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    private PointStyle lastPointStyle;
    /**
     * isIllegal and isCover are reset at the start of every step-2 click and set when that click's
     * vertex is rejected.
     */
    private boolean isIllegal;
    private boolean isCover;
    /**
     * -1 means no vertex is selected; clear restores this together with selectPoint and
     * selectMapPos.
     */
    private int selectIndex = -1;
    /**
     * Starts at 1; clickMap responds only when it is 2, and a finished query submission either
     * increments it or calls stepFinish once it equals needStep.
     */
    private int step = 1;
    /**
     * Existing polygons the new plot may not overlap; each entry supplies vertex coordinate lists
     * for the point-in-polygon test and a JTS polygon for the intersection test.
     */
    private Map<String, GWMultiPolygon> polygons;
    private List<CloudService> cloudServices;
    ProgressDialog mProgressDialog;
    /**
     * Field values of the current record by field name; the code reads f_shape or f_shape1, f_id
     * and f_status, and rewrites f_status.
     */
    Map<String, String> tuBanKeyValue = new HashMap<String, String>();
    private ImageView iv_adjust;
    ConfigTaskInfo taskInfo;
    /**
     * When true, the query uses the f_shape1 field instead of f_shape.
     */
    private boolean isShape1;
    private ConfigTaskTuban configTaskTuban;
    /**
     * xzqdmBuf and xzqmcBuf are output buffers filled by checkXzqdmByLocation.
     */
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    ConfigTaskDataManager dataManager;
    /**
     * Written on the worker thread and read afterwards in the UI-thread callback it posts.
     */
    private boolean isSuccess;
    private Point selectPoint;
    private MapPos selectMapPos;

    /**
     * Last step of the flow; reaching it calls stepFinish instead of incrementing step.
     */
    private int needStep;

    /**
     * Needs online login and a network connection, and stops with a toast if either is missing.
     * The WKT shape is parsed once and reused as text, as WKB and as the centroid source for every
     * cloud service.
     */
    private void checkXzqAndSendCloudQuery(){
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // Picks which stored shape field to submit.
        String f_shape = "f_shape";
        if (isShape1)
            f_shape = "f_shape1";
        String shape = tuBanKeyValue.get(f_shape);
        WKTReader reader = new WKTReader();
        WKBWriter writer = new WKBWriter();
        Geometry geometry;
        byte shapeWkb[];
        // A WKT parse failure shows the parser message and stops before any dialog or thread
        // starts.
        try {
            geometry = reader.read(shape);
            shapeWkb = writer.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext,"获取多边形信息失败："+e.getMessage());
            return;
        }
        if (geometry==null){
            ToastUtil.showMsg(mContext,"获取多边形失败");
            return;
        }
        ArrayList<GeoPoint> list = MapUtil.getGeoPointList(geometry);
        if (list == null || list.size() == 0) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
            return;
        }
        // Each coordinate is cast to long before summing, so fractions are dropped, and the
        // integer division truncates again. The mean is then divided by 1,000,000, so GeoPoint
        // values are treated as degrees times one million: mLat 39900000 and 39900002 average to
        // 39900001, giving 39.900001.
        long centerLat = 0L;
        long centerLon = 0L;
        for (GeoPoint p : list) {
            centerLat += (long) p.mLat;
            centerLon += (long) p.mLon;
        }
        centerLat /= list.size();
        centerLon /= list.size();
        double lat = centerLat / 1000000.0;
        double lon = centerLon / 1000000.0;

        // A centroid lying exactly on zero latitude or longitude is treated as lost drawing data.
        if (lat == 0 || lon == 0) {
            ToastUtil.showMsgInCenterLong(mContext,"绘制地块信息丢失，请重绘");
            return;
        }
        final double centerLat1 = lat;
        final double centerLon1 = lon;

        // The dialog is created once and reused on later submissions.
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle("正在检测作业区...");
        mProgressDialog.show();
        // The work below runs off the UI thread; cloudServices, isSuccess and the StringBuffers it
        // fills are read later in the posted UI runnable.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {

                //检测行政区是否在实测项目中
                final boolean isXzqdmOk =  mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf, taskInfo.f_bizid,centerLon1,centerLat1, strErr);

                if (isXzqdmOk){
                    //检测成功，发起云查询请求
                    cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
                    if (!CollectionUtil.isEmpty(cloudServices)){
                        //面积
                        double mj1 = MapUtil.getArea(shape);
                        // The area is divided by 666.66 and rounded half-up to two decimals,
                        // giving the value stored as mj in mu. For example, an area of 1333.32
                        // gives 2.00.
                        BigDecimal bigDecimal = new BigDecimal(mj1 / 666.66);
                        final BigDecimal bigDecimal1 = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);

                        // All services share this requestId, which is also written to the record's
                        // f_requestid field, while each service gets its own random id.
                        final String requestId = UUID.randomUUID().toString();
                        String time = Constant.SDF_REQUESTTIME_DB.format(new Date());
                        for (CloudService c : cloudServices) {
                            c.id = UUID.randomUUID().toString();
                            c.requestId = requestId;
                            c.bh = "";
                            // Only pads override the picture size; other devices keep the
                            // service's own values.
                            if (PhoneUtil.isPad(mContext)) {
                                c.picWidth = 530;//pad
                                c.picHeight = 426;//pad
                            }
                            c.type = 2;
                            c.isCoorTrans = 0;
                            c.wkt = geometry.toText();
                            c.shape = shapeWkb;
                            c.mj = bigDecimal1.doubleValue();//亩
                            // The radius comes from the rounded mu value, not from the raw area:
                            // 2.00 gives sqrt(2.00/π), about 0.798.
                            c.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(bigDecimal1)) / Math.PI);
                            c.centerLat = centerLat1 * 1;
                            c.centerLon = centerLon1 * 1;
                            c.requestTime = time;
                            c.mod = CloudMod.Gallery.getValue();
                            c.typeMark = 0;
                        }
                        // Only the first field named f_requestid is updated.
                        List<TaskField> taskFields = configTaskTuban.getTaskFields();
                        for (TaskField t : taskFields) {
                            if (t.f_fieldname.equals("f_requestid")) {
                                t.setValue(requestId);
                                break;
                            }
                        }
                        // Starts as true, and the first failed registration clears it and stops
                        // the loop, so later services are not registered.
                        isSuccess = true;
                        for (CloudService c : cloudServices) {
                            String shape2 = CloudUtil.changeNotArrayDateToJson(c);
                            // On success, the call fills strCloudAreaCode, strLocationName and
                            // returnId for this service.
                            m_bResult = mApp.getSurveyLogic().addNewCloudQuery(c.id, c.nodeId, c.requestId, c.tag, c.typeMark, c.bh,
                                    shape2, c.centerLon, c.centerLat, CloudMod.valueOf(c.mod), strCloudAreaCode, strLocationName, returnId, strErr);
                            if (m_bResult) {
                                PubDef.CountyInfo info = new PubDef.CountyInfo();
                                if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), info, strErr)) {
                                    c.regionName = info.name;
                                }
                                c.regionCode = strCloudAreaCode.toString();
                                c.locationName = strLocationName.toString();
                                // Any local record stored under the temporary random id is
                                // deleted, and the service then takes the id returned in returnId.
                                if (CloudDbManager.getInstance(mContext).isExistCloudId(c.id, strErr)) {
                                    CloudDbManager.getInstance(mContext).delCloudServiceFromDb(c.id, strErr);
                                }
                                c.id = returnId.toString();
                            } else {
                                isSuccess = false;
                                break;
                            }
                        }
                    }else {
                        // With no cloud services the submission counts as failed, and the
                        // explanation goes into strErr.
                        strErr.append(mContext.getResources().getString(R.string.no_cloud_query_item_tips));
                        isSuccess = false;
                    }
                }

                // Captures only the area-check result; isSuccess is read only when this is true,
                // so its value from an earlier run is never used when the check fails.
                final boolean isSuccess1 = isXzqdmOk;

                // Dialog handling, database writes and step changes happen back on the UI thread.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        if (isSuccess1){
                            if (isSuccess){
                                // Each registered service is stored locally with state 0.
                                for (CloudService c:cloudServices){
                                    c.state = 0;
                                    CloudDbManager.getInstance(mContext).addNewCloudToDb(c, strErr);
                                }

                                // Saves the record, including the new f_requestid, under its f_id;
                                // a failure is only logged.
                                if (!dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")}))
                                    Log.e("haha", "accept: "+strErr);

                                // Status 4 becomes 5 in both the map and the TaskField, which
                                // takes a second update of the same row.
                                if (tuBanKeyValue.get("f_status").equals("4")) {
                                    tuBanKeyValue.put("f_status", "5");
                                    List<TaskField> taskFields = configTaskTuban.getTaskFields();
                                    for (TaskField t:taskFields){
                                        if (t.f_fieldname.equals("f_status")) {
                                            t.setValue(5);
                                            break;
                                        }
                                    }
                                    dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
                                }

                                // Success moves the flow forward a step or finishes it.
                                if (step==needStep){
                                    stepFinish();
                                }else {
                                    step++;
                                    refreshStepView();
                                }
                            }else {
                                // Registration failure still saves the record through
                                // saveGalleryAndRefresh and advances the step, after a message
                                // chosen by whether strErr mentions the query permission scope.
                                if (strErr.toString().contains("云查询权限范围")){
                                    ToastUtil.showMsgInCenterLongLager(mContext,"请在您所在的辖区权限范围内操作",17);
                                }else {
                                    ToastUtil.showMsgInCenterLong(mContext,"新增云查询请求失败："+strErr.toString());
                                }
                                saveGalleryAndRefresh(configTaskTuban);
                                if (step==needStep){
                                    stepFinish();
                                }else {
                                    step++;
                                    refreshStepView();
                                }
                            }
                        }else {
                            // If the area check fails, only its error is shown and step is left
                            // unchanged.
                            ToastUtil.showMsgInCenterLong(mContext,strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Expects every list and data source to have been created already, because a null one makes
     * the clear calls throw. polygons may be null.
     */
    private void clear(){
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts.clear();
        m_tps.clear();
        m_polygon = null;
        m_text = null;
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_vdsPolygon.clear();
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        if (polygons!=null)
            polygons.clear();
    }

    /**
     * Rounds each coordinate to seven decimals by formatting and parsing it back, with the raw
     * value passed as the second argument of getDouble. For example, 116.123456789 becomes
     * 116.1234568.
     */
    private void clickMap(MapPos tGeoPos) {
        MapPos mapPos = new MapPos(StringUtil.getDouble(String.format(Locale.getDefault(),"%.7f",tGeoPos.getX()),tGeoPos.getX()),
                StringUtil.getDouble(String.format(Locale.getDefault(),"%.7f",tGeoPos.getY()),tGeoPos.getY()));
        // Only step 2 adds vertices; clicks in any other step are ignored.
        switch (step){
            case 2:
                isCover = false;
                isIllegal = false;
                // Each existing polygon is tested twice: the new vertex must not lie inside it,
                // and the shape drawn so far plus the new vertex must not intersect it. The first
                // hit toasts, sets isCover and returns without changing anything.
                if (polygons != null && polygons.size() != 0) {
                    for (Map.Entry<String, GWMultiPolygon> entry : polygons.entrySet()) {
                        GWMultiPolygon gwMultiPolygon = entry.getValue();
                        if (MultiPolygonCheackUtil.PositionPnpoly(gwMultiPolygon.getPosListX().size(), gwMultiPolygon.getPosListX(), gwMultiPolygon.getPosListY(), mapPos.getX(), mapPos.getY())) {
                            //绘制点在多边形内
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                }
                            });
                            isCover = true;
                            return;
                        }
                        // The candidate copies the current vertices and appends the new one, so
                        // m_pointList itself is untouched until every check passes.
                        if (m_pointList != null && m_pointList.size() > 0){
                            List<MapPos> posList = new ArrayList<>();
                            for (MapPos mapPos1 : m_pointList) {
                                posList.add(mapPos1);
                            }
                            posList.add(mapPos);

                            // With one vertex already placed, the candidate is a two-point line;
                            // with two or more, it is tested as a polygon.
                            if (m_pointList.size() == 1) {
                                LineString wktPolygon = getWktLineByPos(posList);
                                if (gwMultiPolygon.getWktPolygon().intersects(wktPolygon)) {
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                        }
                                    });
                                    isCover = true;
                                    return;
                                }
                            } else if (m_pointList.size() >= 2) {
                                //判断是否相交
                                com.vividsolutions.jts.geom.Polygon wktPolygon = getWktPolygonByPos(posList);
                                if (wktPolygon.intersects(gwMultiPolygon.getWktPolygon())) {
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                        }
                                    });
                                    isCover = true;
                                    return;
                                }
                            }
                        }
                    }
                }
                // The previous last vertex goes back to the normal style before the new one is
                // added with lastPointStyle.
                changeLastPointToNormal();
                m_pointList.add(mapPos);
                Point point = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPos), lastPointStyle);
                // The legality check runs on the list that includes the new vertex. On failure the
                // vertex is removed, the previous vertex regains the last-point style, and the
                // break leaves every layer as it was.
                if(WyjzUtil.checkPolygonLegal(m_pointList)){
                    m_points.add(point);
                }else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                        }
                    });
                    isIllegal = true;
                    m_pointList.remove(m_pointList.size() - 1);
                    changeNormalPointToLast();
                    break;
                }
                // Vertex labels are numbered from 1, using the list size after the add.
                Text text = getTextPoint(mapPos, m_pointList.size());
                m_tps.add(text);
                //删除之前的线和annotation
                if (m_lines.size() > 2) {
                    m_lines.remove(m_lines.size() - 1);
                }
                if (m_texts.size() > 2) {
                    m_texts.remove(m_texts.size() - 1);
                }
                if (m_pointList.size() >= 2) {
                    //添加当前连线
                    MapPos pp1 = m_pointList.get(m_pointList.size() - 2);
                    MapPos pp2 = m_pointList.get(m_pointList.size() - 1);
                    Line line = (Line) MapUtil.getLine(m_proj, pp1, pp2, lineStyle);
                    Text text2 = getText(pp1, pp2);
                    // Lines are draped on terrain only when the map type is 3.
                    if (((MainActivity) mContext).getCurMapType() == 3) {
                        line.attachTerrain(true);
                    } else {
                        line.attachTerrain(false);
                    }
                    m_lines.add(line);
                    m_texts.add(text2);
                }
                // From three vertices on, a closing line joins the first and newest vertices.
                if (m_pointList.size() > 2) {
                    //添加辅助线
                    MapPos pp1 = m_pointList.get(0);
                    MapPos pp2 = m_pointList.get(m_pointList.size() - 1);
                    Line line = (Line) MapUtil.getLine(m_proj, pp1, pp2, lineStyle);
                    Text text2 = getText(pp1, pp2);
                    if (((MainActivity) mContext).getCurMapType() == 3) {
                        line.attachTerrain(true);
                    } else {
                        line.attachTerrain(false);
                    }
                    m_lines.add(line);
                    m_texts.add(text2);
                }
                // All three layers are cleared and rebuilt from the cached lists, with the
                // existing polygons redrawn first by refreashGWMultiPolygons.
                m_vdsPolygon.clear();
                m_vdsLine.clear();
                m_vdsPoint.clear();
                refreashGWMultiPolygons(polygons);
                for (Text t : m_tps) {
                    m_vdsLine.add(t);
                }
                for (Point t : m_points) {
                    m_vdsPoint.add(t);
                }
                for (Line l : m_lines) {
                    m_vdsLine.add(l);
                }
                for (Text t : m_texts) {
                    m_vdsLine.add(t);
                }
                // The filled face and its text overlay appear only once three vertices exist.
                if (m_pointList.size() >= 3) {
                    //添加面
                    m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                    if (m_polygon != null) {
                        m_vdsPolygon.add(m_polygon);
                    }
                    addTextOverlay();
                }
                break;
        }
    }

}
