/*
 * Turns a drawn plot outline into stored geometry and, when the user is online, into cloud query
 * requests for a step-by-step plot editing screen. saveWKTAndSendCloud builds WKT for the main
 * outline and any split pieces. It does this both in the captured coordinates and in the
 * GCJ02Util-converted ones, writes the results into tuBanKeyValue and the task's fields, then
 * either calls sendCloudQuery or advances the step at once. sendCloudQuery reads that WKT back
 * from tuBanKeyValue and fills one request per configured cloud service. It registers the requests
 * inside an emitter-based task, and its two handlers save records, update the task row and move
 * step toward needStep. saveWktPoint writes a point geometry into the same map and fields.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.Gravity;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import o5.i_2;
import o5.j_2;
import o5.k_2;

import u5.f_2;

public class ConfigGzlqPlotScreenShotMgr extends BaseUIMgr {
    /**
     * Record being edited; its task fields receive the shape WKT, the request id and the status,
     * and it is passed to updateData keyed by f_id.
     */
    private ConfigTaskTuban configTaskTuban;
    /**
     * Column name to value pairs for the current plot; the f_shape, f_shape1, f_id and f_status
     * entries are read or written here.
     */
    Map<String,String> tuBanKeyValue = new HashMap<>();
    /**
     * Selects whether the geometry is stored in the f_shape1 field or the f_shape field; when set,
     * the map gets both keys.
     */
    private boolean isShape1;
    /**
     * Index of the last editing step; reaching it calls stepFinish instead of advancing.
     */
    private int needStep;
    /**
     * Current editing step, starting at 1 and incremented after each save until it equals
     * needStep.
     */
    private int step =1;
    private String mj;
    ProgressDialog mProgressDialog;
    ConfigTaskDataManager dataManager;
    /**
     * Split pieces of the plot keyed by string; their iteration order decides their order inside
     * any multipolygon built below.
     */
    private Map<String, GWMultiPolygon> polygons;
    /**
     * Written on the background side for each request registration; false stops the loop and
     * raises an error.
     */
    private boolean m_bResult = false;
    /**
     * Reassigned on every sendCloudQuery call from the app's cloud node list; each entry is filled
     * and sent as one request.
     */
    private List<CloudService> cloudServices;
    /**
     * Receives error text from the database and survey calls; it is shared by all of them in this
     * class.
     */
    StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();		// 云查询对应的行政区划代码
    private StringBuffer strLocationName = new StringBuffer();		// 归属地名称
    /**
     * Out value from addNewCloudQuery holding the id the request gets; it replaces each service's
     * temporary id.
     */
    private StringBuffer returnId = new StringBuffer();


    /**
     * 保存图斑的wkt，按需发送云查询请求
     */
    final void saveWKTAndSendCloud(List<MapPos> posList, boolean bSendCloud) {
        // 保存原坐标与转换后坐标的wkt
        String wktOrig = "";
        // wktOrig keeps the coordinates as captured and wkt84 the converted ones; the direction of
        // conversion depends on mApp.is_gcj02.
        String wkt84 = "";
        Geometry geometry;
        GeometryFactory factory = new GeometryFactory();
        // A non-empty posList means the main outline exists; an empty one means only split pieces
        // exist, as on the coefficient adjustment screen.
        if (posList.size() != 0) {
            com.vividsolutions.jts.geom.Polygon geometryPolygon = getWktPolygonByPos(posList);
            List<MapPos> mapPosList = new ArrayList<>();
            // When the app works in GCJ02 each point goes through gcj02ToGps84, otherwise through
            // gps84ToGcj02, so the second list is always the other coordinate system.
            if (mApp.is_gcj02) {
                for (MapPos mapPos : posList) {
                    mapPosList.add(GCJ02Util.gcj02ToGps84(mapPos));
                }
            } else {
                for (MapPos mapPos : posList) {
                    mapPosList.add(GCJ02Util.gps84ToGcj02(mapPos));
                }
            }
            com.vividsolutions.jts.geom.Polygon geometryPolygon84 = getWktPolygonByPos(mapPosList);
            geometry = geometryPolygon84;

            // With pieces present, the result is a multipolygon of all pieces plus the main
            // outline; otherwise the single polygons are used as they are.
            if (polygons != null && polygons.size() != 0) {
                int i = 0;
                // One extra slot is reserved for the main outline: with 2 pieces the arrays hold 3
                // polygons, pieces at 0 and 1, the outline at 2.
                com.vividsolutions.jts.geom.Polygon[] polygonArr = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                com.vividsolutions.jts.geom.Polygon[] polygon84Arr = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                //分片的polygonwkt
                for (String key : polygons.keySet()) {
                    GWMultiPolygon polygon = polygons.get(key);
                    Geometry geometry1 = getWktPolygonByPos(polygon.getPosList());
                    polygonArr[i] = (com.vividsolutions.jts.geom.Polygon) geometry1;
                    List<MapPos> mapPosList1 = new ArrayList<>();
                    if (mApp.is_gcj02) {
                        for (MapPos mapPos : polygon.getPosList()) {
                            mapPosList1.add(GCJ02Util.gcj02ToGps84(mapPos));
                        }
                    } else {
                        for (MapPos mapPos : polygon.getPosList()) {
                            mapPosList1.add(GCJ02Util.gps84ToGcj02(mapPos));
                        }
                    }
                    Geometry geometry1_84 = getWktPolygonByPos(mapPosList1);
                    polygon84Arr[i] = (com.vividsolutions.jts.geom.Polygon) geometry1_84;
                    i++;
                }

                // 方片的加入最后
                polygonArr[i] = geometryPolygon;
                // After the loop i equals polygons.size(), which is the reserved last slot.
                polygon84Arr[i] = geometryPolygon84;
                // geometry is reused; the original multipolygon is turned into text before it is
                // replaced by the converted one read at the end.
                geometry = factory.createMultiPolygon(polygonArr);
                wktOrig = geometry.toString();
                geometry = factory.createMultiPolygon(polygon84Arr);
            } else {
                // 只有一片
                wktOrig = geometryPolygon.toString();
            }
            // In the single-piece case geometry still holds geometryPolygon84 set above, so wkt84
            // is the converted main outline.
            wkt84 = geometry.toString();
        } else {
            // 只有分片_系数调整界面
            if (polygons.size() == 1) {
                // Exactly one piece: its polygon WKT is used directly, without a multipolygon
                // wrapper.
                for (String key : polygons.keySet()) {
                    GWMultiPolygon polygon = polygons.get(key);
                    Geometry geometry1 = getWktPolygonByPos(polygon.getPosList());
                    wktOrig = geometry1.toString();
                    List<MapPos> mapPosList1 = new ArrayList<>();
                    if (mApp.is_gcj02) {
                        for (MapPos mapPos : polygon.getPosList()) {
                            mapPosList1.add(GCJ02Util.gcj02ToGps84(mapPos));
                        }
                    } else {
                        for (MapPos mapPos : polygon.getPosList()) {
                            mapPosList1.add(GCJ02Util.gps84ToGcj02(mapPos));
                        }
                    }
                    Geometry geometry1_84 = getWktPolygonByPos(mapPosList1);
                    wkt84 = geometry1_84.toString();
                }
            } else {
                // Several pieces: arrays are sized exactly to the piece count, since there is no
                // main outline to add.
                int i = 0;
                com.vividsolutions.jts.geom.Polygon[] polygonArr = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                com.vividsolutions.jts.geom.Polygon[] polygon84Arr = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                //分片的polygonwkt
                for (String key : polygons.keySet()) {
                    GWMultiPolygon polygon = polygons.get(key);
                    Geometry geometry1 = getWktPolygonByPos(polygon.getPosList());
                    polygonArr[i] = (com.vividsolutions.jts.geom.Polygon) geometry1;
                    List<MapPos> mapPosList1 = new ArrayList<>();
                    if (mApp.is_gcj02) {
                        for (MapPos mapPos : polygon.getPosList()) {
                            mapPosList1.add(GCJ02Util.gcj02ToGps84(mapPos));
                        }
                    } else {
                        for (MapPos mapPos : polygon.getPosList()) {
                            mapPosList1.add(GCJ02Util.gps84ToGcj02(mapPos));
                        }
                    }
                    Geometry geometry1_84 = getWktPolygonByPos(mapPosList1);
                    polygon84Arr[i] = (com.vividsolutions.jts.geom.Polygon) geometry1_84;
                    i++;
                }

                geometry = factory.createMultiPolygon(polygonArr);
                wktOrig = geometry.toString();
                geometry = factory.createMultiPolygon(polygon84Arr);
                wkt84 = geometry.toString();
            }
        }

        // f_shape_g gets the original WKT when is_gcj02 is set and the converted WKT otherwise;
        // f_shape/f_shape1 get the other one, so each pair stays in different systems.
        if (mApp.is_gcj02) {
            // 所有配置的图斑
            for (TaskField field : configTaskTuban.getTaskFields()) {
                if (field.f_fieldname.equals("f_shape_g")) {
                    field.setValue(wktOrig);
                    break;
                }
            }


            // With isShape1 both map keys get the same WKT, but only the f_shape1 task field is
            // written; each field loop stops at the first match.
            if (isShape1) {
                tuBanKeyValue.put("f_shape1", wkt84);
                tuBanKeyValue.put("f_shape", wkt84);
                // 所有配置的图斑
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals("f_shape1")) {
                        field.setValue(wkt84);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape", wkt84);
                // 所有配置的图斑
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals("f_shape")) {
                        field.setValue(wkt84);
                        break;
                    }
                }
            }

        } else {
            // 所有配置的图斑
            for (TaskField field : configTaskTuban.getTaskFields()) {
                // Here the captured coordinates are not GCJ02, so the converted wkt84 goes into
                // f_shape_g and the original into the shape fields.
                if (field.f_fieldname.equals("f_shape_g")) {
                    field.setValue(wkt84);
                    break;
                }
            }
            if (isShape1) {
                tuBanKeyValue.put("f_shape1", wktOrig);
                tuBanKeyValue.put("f_shape", wktOrig);
                // 所有配置的图斑
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals("f_shape1")) {
                        field.setValue(wktOrig);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape", wktOrig);
                // 所有配置的图斑
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals("f_shape")) {
                        field.setValue(wktOrig);
                        break;
                    }
                }
            }
        }




        // The request is sent only when asked for, logged in online and connected; otherwise the
        // gallery is refreshed and the step advances at once.
        if (bSendCloud && mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {


            //wkt保存结束，发送云查询请求
            sendCloudQuery();
        }else{
            // 刷新下界面
            saveGalleryAndRefresh(configTaskTuban);
            // On the cloud path this same step logic runs later in sendCloudQuery's result
            // handlers instead of here.
            if (step == needStep) {
                //结束
                stepFinish();
            } else {
                step++;
                //编辑下一步
                refreshStepView();
            }
        }

    }

    /**
     * Stores a point built with v as x and v1 as y; unlike the polygon path it sets no f_shape_g,
     * converts no coordinates and does not advance the step.
     */
    private void saveWktPoint(double v, double v1) {
        Coordinate coord = new Coordinate(v, v1);
        Geometry geometry = new GeometryFactory().createPoint(coord);
        // The target column follows isShape1 as for polygons, but only one map key is written
        // here.
        if (isShape1) {
            tuBanKeyValue.put("f_shape1", geometry.toText());
            // 所有配置的图斑
            for (TaskField field : configTaskTuban.getTaskFields()) {
                if (field.f_fieldname.equals("f_shape1")) {
                    field.setValue(geometry.toText());
                    break;
                }
            }
        } else {
            tuBanKeyValue.put("f_shape", geometry.toText());
            // 所有配置的图斑
            for (TaskField field : configTaskTuban.getTaskFields()) {
                if (field.f_fieldname.equals("f_shape")) {
                    field.setValue(geometry.toText());
                    break;
                }
            }
        }


    }

    /**
     * 发送云查询请求
     */
    private void sendCloudQuery() {
        // These early returns only show a message; the step is not advanced and nothing is saved.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // 获取候选项
         cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        // With no services the gallery is still refreshed but the step stays where it is.
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            //刷新下画廊
            saveGalleryAndRefresh(configTaskTuban);
            return;
        }
        // Reads the key saveWKTAndSendCloud or saveWktPoint wrote, so one of them must run first
        // in the same mode of isShape1.
        String shapeWkt;
        if (isShape1) {
            shapeWkt = tuBanKeyValue.get("f_shape1");
        } else {
            shapeWkt = tuBanKeyValue.get("f_shape");
        }

        WKTReader reader = new WKTReader();
        WKBWriter writer = new WKBWriter();
        Geometry geometry;
        byte[] shape;
        try {
            geometry = reader.read(shapeWkt);
            // The WKB bytes of the same geometry are sent with each request as shape, beside its
            // WKT text.
            shape = writer.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (geometry == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }
        // The centre stays 0,0 when the geometry yields no points.
        double mapX = 0;
        double mapY = 0;
        ArrayList<GeoPoint> pointList = MapUtil.getGeoPointList(geometry);
        if (pointList != null && pointList.size() != 0) {
            // Coordinates are summed as long values. For example, mLat values 30000000 and
            // 30000002 give x = 60000002, the long division by 2 gives 30000001, and dividing by
            // 1E6 gives 30.000001.
            long x = 0;
            long y = 0;
            for (GeoPoint point : pointList) {
                x += point.mLat;
                y += point.mLon;
            }
            // mapX comes from mLat and mapY from mLon, and they are later stored as centerLat and
            // centerLon.
            mapX = x / pointList.size() / 1E6;
            mapY = y / pointList.size() / 1E6;
        }

        // 获取面积
        final double mArea = MapUtil.getArea(shapeWkt);
        // The area is divided by 666.66 and rounded half up to 2 decimals; an area of 1333.32
        // gives 2.00.
        BigDecimal bigDecimal = new BigDecimal(mArea / 666.66);
        BigDecimal bigDecimal1= bigDecimal.setScale(2,BigDecimal.ROUND_HALF_UP);
        double d = bigDecimal1.doubleValue();


        // 要保存的数据
        final String requestId = UUID.randomUUID().toString();
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        for (CloudService cloudService : cloudServices) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = requestId;
            cloudService.bh = "";
            // Only pad devices override the picture size; elsewhere the service keeps whatever
            // size it already carries.
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = 2;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = geometry.toText();
            cloudService.shape = shape;
            cloudService.mj = d;
            // Radius is the square root of the rounded value over pi; for 2.00 that is
            // sqrt(0.6366), about 0.798.
            cloudService.radius =  (float) Math.sqrt(Float.parseFloat(String.valueOf(bigDecimal1)) / Math.PI) ;
            cloudService.centerLat = 1 * mapX;
            cloudService.centerLon = 1 * mapY;
            cloudService.requestTime = requestTime;
            cloudService.mod = CloudMod.Gallery.getValue();
            cloudService.typeMark = 0;
        }

        // Storing the request id in the task record links the plot to this group of requests.
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_requestid")) {
                field.setValue(requestId);
                break;
            }
        }

        // The dialog is created once and reused by later calls; both handlers dismiss it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        // The subscribe block registers each service and then passes the whole list on via onNext;
        // a failed registration goes to onError instead.
        i_2.f(new k_2<List<CloudService>>() {
            @Override
            public void subscribe(j_2<List<CloudService>> emitter) throws Exception {

                // isSuccess keeps onNext and onComplete from running after onError has already
                // been sent.
                boolean isSuccess = true;
                for (CloudService cloudService : cloudServices) {
                    String serviceDate = CloudUtil.changeNotArrayDateToJson(cloudService);
                    // The area code, location name, returned id and error text come back through
                    // the shared StringBuffer fields.
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId,
                            cloudService.requestId, cloudService.tag, cloudService.typeMark, cloudService.bh,
                            serviceDate, cloudService.centerLon, cloudService.centerLat,
                            CloudMod.valueOf(cloudService.mod), strCloudAreaCode,
                            strLocationName, returnId, strErr);
                    // The first failure stops the loop, so later services are neither registered
                    // nor saved locally.
                    if (!m_bResult) {
                        emitter.onError(new Throwable("新增云查询请求失败：" + strErr));
                        isSuccess = false;
                        break;
                    }
                    //确定查询的是哪一级行政区划名称
                    PubDef.CountyInfo ci = new PubDef.CountyInfo();
                    // A region name is set only when the code is found in the user database;
                    // otherwise regionName keeps its old value.
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(),
                            ci,
                            strErr)) {
                        cloudService.regionName = ci.name;
                    }

                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();
                    // 将该id的数据先从本地删除
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                    }
                    // From here on the service is known by the id returnId holds, and the success
                    // handler saves it under that id.
                    cloudService.id = returnId.toString();
                }
                if (isSuccess) {
                    emitter.onNext(cloudServices);
                    emitter.onComplete();
                }

            }
        }).c(RxJavaUtil.transformerToMain()).C(new f_2<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> cloudServices) throws Exception {
                // Each service is stored locally with state 0 before the task row is updated.
                for (CloudService cloudService : cloudServices) {
                    cloudService.state = 0;
                    CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                }

                mProgressDialog.dismiss();
                // A failed update is only logged; the status change and step advance still run.
                boolean b = dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
                if (!b) {
                    Log.e("haha", "accept: " + strErr);
                }

                // Status 4 moves to 5 in both the map and the task field, followed by a second
                // update of the same row.
                if (tuBanKeyValue.get("f_status").equals("4")) {
                    tuBanKeyValue.put("f_status","5");
                    for (TaskField field : configTaskTuban.getTaskFields()) {
                        if (field.f_fieldname.equals("f_status")) {
                            field.setValue(5);
                            break;
                        }
                    }
                    dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
                }
                // 刷新下界面
                if (step == needStep) {
                    // Like the non-cloud path this finishes or advances the step, and it also
                    // calls refreshShape.
                    stepFinish();
                } else {
                    step++;
                    refreshStepView();
                    refreshShape();
                }
            }
        }, new f_2<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mProgressDialog.dismiss();
                // A message containing the permission-scope phrase gets a longer centred notice;
                // any other error shows its own message.
                if (throwable.getMessage() != null && throwable.getMessage().contains("云查询权限范围")) {
                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", Gravity.CENTER);
                } else {
                    ToastUtil.showMsgLongTime(mContext, throwable.getMessage());
                }
                // 刷新下界面
                saveGalleryAndRefresh(configTaskTuban);
                // Even after a failed request the gallery is saved and the step still advances, so
                // the user is not blocked on this step.
                if (step == needStep) {
                    stepFinish();
                } else {
                    step++;
                    refreshStepView();
                    refreshShape();
                }
            }
        });
    }
}
