/*
 * Manages the screen for drawing a new plot polygon on a task's patch record and sending that
 * polygon out as a cloud query. checkXzqAndSendCloudQuery reads the patch's WKT shape from
 * tuBanKeyValue and finds its centre and region code on a worker thread. It then fills in and
 * submits one request per available cloud service and returns to the UI thread to save the
 * results, show dialogs and refresh the detail screen. The worker and UI steps pass results to
 * each other through shared fields: the StringBuffers, isSuccess and cloudServices. clear resets
 * the drawing lists, the map layers and the node-selection state.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.gallery.db.RegionDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Geometry;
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
import java.util.concurrent.TimeUnit;

import o5.i_2;

import u5.f_2;

/**
 * 任务配置_图斑详情_绘制地块管理类
 */
public class ConfigTaskPlotAreaMgr extends BaseUIMgr {

    /**
     * Map layers for the drawn points, lines and polygon; clear empties all three, so they must be
     * set before it runs.
     */
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;

    /**
     * Vertex positions and the map elements built from them; clear empties these lists, so they
     * must not be null when it is called.
     */
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text = null;
    private Point selectPoint;

    /**
     * Holds the result of the latest addNewCloudQuery call; the submit loop stops at the first
     * false.
     */
    private boolean m_bResult = false;
    /**
     * Chooses which shape column is read from tuBanKeyValue: f_shape1 when true, f_shape
     * otherwise.
     */
    private boolean isShape1;
    /**
     * Set on the worker thread and read on the UI thread; true only when every cloud request was
     * accepted.
     */
    private boolean isSuccess;

    private ImageView iv_adjust;    //多边形节点调整工具

    /**
     * Error text that the region, village-code and cloud-query calls append to; the UI thread
     * shows it or searches it.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * Services built from the app's cloud node list; the worker fills in each one and the UI
     * thread saves them.
     */
    private List<CloudService> cloudServices;
    /**
     * These buffers are passed to addNewCloudQuery and read after each call to set the service's
     * region code, location name and final id.
     */
    private StringBuffer strCloudAreaCode = new StringBuffer(); // 县级行政区划
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    ConfigTaskInfo taskInfo;
    /**
     * Polygons keyed by id; clear empties the map only when it exists.
     */
    private Map<String, GWMultiPolygon> polygons; //多边形 id,geometry
    /**
     * clear resets this to -1, together with selectPoint and selectMapPos.
     */
    private int selectIndex = -1;
    private MapPos selectMapPos;

    ProgressDialog mProgressDialog;
    /**
     * Field values of the current patch keyed by column name; the code reads f_shape, f_shape1,
     * f_id and f_status here.
     */
    Map<String,String> tuBanKeyValue = new HashMap<>();
    /**
     * Region code and name from the region lookup; both are passed to refreshLayerDatas after
     * success.
     */
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    /**
     * Village-level code, filled only after the region lookup succeeds.
     */
    StringBuffer xzqdmSysBuf = new StringBuffer();
    /**
     * Patch record whose task fields get f_requestid and sometimes f_status before dataManager
     * saves it by f_id.
     */
    private ConfigTaskTuban configTaskTuban;
    ConfigTaskDataManager dataManager;

    /**
     * 检查行政区划码,并新建云查询请求
     */
    private void checkXzqAndSendCloudQuery() {
        // Each check stops with a toast before any dialog or thread starts, because the query
        // needs an online login and a network.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // The WKT is turned into a JTS Geometry for its points and into WKB bytes that go to each
        // request's shape field; a parse error ends the method.
        String shapeStr = isShape1?tuBanKeyValue.get("f_shape1"):tuBanKeyValue.get("f_shape");
        WKTReader wktReader = new WKTReader();
        WKBWriter wkbWriter = new WKBWriter();
        Geometry geometry;
        byte[] dzbsnrbb;
        try {
            geometry = wktReader.read(shapeStr);
            dzbsnrbb = wkbWriter.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }

        // Guards against a reader that yields null for this input.
        if (geometry == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }

        // An empty point list means the drawn shape is lost, so the user is asked to draw again.
        ArrayList<GeoPoint> pointList = MapUtil.getGeoPointList(geometry);
        if (pointList == null || pointList.size() == 0) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
            return;
        }
        // The mLat values are summed into longitude and the mLon values into latitude, and the
        // names swap back below: centerLat comes from mLat and centerLon from mLon.
        long longitude = 0L, latitude = 0L;
        for (GeoPoint geoPoint : pointList) {
            longitude += geoPoint.mLat;
            latitude += geoPoint.mLon;
        }
        // Both sums are longs, so dividing by the count drops the fraction before the result is
        // scaled down by 1000000. For mLat values 30000000 and 32000001, 62000001 / 2 = 31000000,
        // which gives centerLat 31.0.
        final double centerLon = latitude / pointList.size() / 1000000D;
        final double centerLat = longitude / pointList.size() / 1000000D;
        // A zero coordinate is treated as lost plot data.
        if (centerLat == 0 || centerLon == 0) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
            return;
        }

        // One progress dialog is kept and reused on later calls; the UI callback dismisses it.
        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("检测新增图斑区域中...");
        mProgressDialog.show();

        // The region lookups, database writes and network requests run off the UI thread, and
        // their results come back through fields to the UI runnable posted at its end.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {

                boolean bXzqdm = false;
                boolean admin = false;
                // For "dcwy" tasks or tasks without a configured work area, the region comes from
                // the server first and then from the local level-3 region table. Otherwise
                // checkXzqdmByLocation fills the buffers for the task's f_bizid.
                if("dcwy".equals(taskInfo.f_remark) || !taskInfo.configWorkArea()){
                    RegionEntity regionEntity = mApp.getSurveyLogic().getRegionFromServer(centerLon, centerLat, strErr);
                    if (regionEntity == null || TextUtils.isEmpty(regionEntity.getName()) || TextUtils.isEmpty(regionEntity.getCode())) {
                        // The local lookup is used only when the server gives no entity or an
                        // entity missing its name or code.
                        regionEntity = RegionDbManager.getInstance(mContext)
                                .getRegionByLevel(centerLon, centerLat,3, strErr);
                        if(regionEntity == null || TextUtils.isEmpty(regionEntity.getCode()) || TextUtils.isEmpty(regionEntity.getName())){
                            admin = false;
                        }else {
                            admin = true;
                        }
                    }else {
                        admin = true;
                    }
                    // The buffers are emptied before being filled, so values from an earlier call
                    // don't stay attached to the new code.
                    if(admin){
                        xzqdmBuf.setLength(0);
                        xzqmcBuf.setLength(0);
                        xzqdmBuf.append(regionEntity.getCode());
                        xzqmcBuf.append(regionEntity.getName());
                        bXzqdm = true;
                    }
                }else {
                    // 当前权限控制：有任务区域时，判断在具体的区域内时，需要查找行政区域
                    bXzqdm = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf,
                            taskInfo.f_bizid, centerLon, centerLat, strErr);
                }

                // isSuccess is reset here, so a failed run never shows as success left over from
                // an earlier call.
                boolean getVillageCode = false;
                isSuccess = false;
                // The village code is looked up only after a region code is found; the cloud query
                // needs both.
                if (bXzqdm) {
                    getVillageCode = mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf, centerLon, centerLat, strErr);
                }
                if (bXzqdm && getVillageCode) {//获取行政区划码成功

                    // 检查是否有云查询权限
                    cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
                    // With no cloud services there is nothing to submit, so an error is appended
                    // and isSuccess stays false.
                    if (CollectionUtil.isEmpty(cloudServices)) {
                        strErr.append(mContext.getResources().getString(R.string.no_cloud_query_item_tips));
                        isSuccess = false;
                    }else {

                        // The area is divided by 666.66 to give mu and rounded half-up to 2
                        // places: 6666.6 gives 10.00.
                        double areaSum = MapUtil.getArea(shapeStr);
                        BigDecimal mj = new BigDecimal(areaSum / 666.66);
                        mj = mj.setScale(2, BigDecimal.ROUND_HALF_UP);

                        // All services share one request id and one request time; each gets its
                        // own id.
                        String requestId = UUID.randomUUID().toString();
                        String nowTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                        for (CloudService cloudService : cloudServices) {
                            cloudService.id = UUID.randomUUID().toString();
                            cloudService.requestId = requestId;
                            cloudService.bh = "";
                            // 针对pad端调整截图参数
                            if(PhoneUtil.isPad(mContext)){
                                cloudService.picWidth = 530;
                                cloudService.picHeight = 426;
                            }

                            cloudService.type = 2;// 多边形查询
                            cloudService.isCoorTrans = 0; // 无坐标转换
                            cloudService.wkt = geometry.toText();
                            cloudService.shape = dzbsnrbb;
                            cloudService.mj = mj.doubleValue(); // 亩
                            // The radius is that of a circle with the same area: mj 10.00 gives
                            // sqrt(10 / π) ≈ 1.784.
                            cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(mj)) / Math.PI);
                            cloudService.centerLat = centerLat * 1.0d;
                            cloudService.centerLon = centerLon * 1.0d;
                            cloudService.requestTime = nowTime;
                            cloudService.mod = CloudMod.Gallery.getValue();
                            cloudService.typeMark = 0; //绘制新增
                        }
                        //存入请求id
                        List<TaskField> taskFields = configTaskTuban.getTaskFields();
                        // Stores the shared request id in the patch's f_requestid field, changing
                        // only the first match.
                        for (TaskField field : taskFields) {
                            if(field.f_fieldname.equals("f_requestid")){
                                field.setValue(requestId);
                                break;
                            }
                        }

                        // isSuccess starts true and turns false at the first rejected service.
                        // Later services are then skipped, while any already submitted keep their
                        // updates.
                        isSuccess = true;
                        for (CloudService cloudService : cloudServices) {
                            String msgJson = CloudUtil.changeNotArrayDateToJson(cloudService);
                            m_bResult = mApp.getSurveyLogic()
                                    .addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId,
                                            cloudService.tag, cloudService.typeMark, cloudService.bh, msgJson, cloudService.centerLon,
                                            cloudService.centerLat, CloudMod.valueOf(cloudService.mod), strCloudAreaCode, strLocationName,
                                            returnId, strErr);
                            // On failure, strErr holds the reason that the UI thread shows or
                            // checks.
                            if (!m_bResult) {
                                isSuccess = false;
                                break;
                            }
                            // The county name is set only when the code lookup succeeds, but
                            // regionCode and locationName are always copied from the buffers.
                            PubDef.CountyInfo countyinfo = new PubDef.CountyInfo();
                            boolean bReturn = UserDbManager.getInstance(mContext)
                                    .getCountyNameByCode(strCloudAreaCode.toString(), countyinfo, strErr);
                            if (bReturn) {
                                cloudService.regionName = countyinfo.name;
                            }
                            cloudService.regionCode = strCloudAreaCode.toString();
                            cloudService.locationName = strLocationName.toString();

                            // Deletes any local row stored under the temporary id before the
                            // service takes the id returned in returnId.
                            if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                                CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                            }
                            cloudService.id = returnId.toString();
                        }
                    }


                }

                // A local copy is needed because the anonymous runnable can only capture an
                // effectively final value.
                final boolean finalBXzqdm = bXzqdm;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress dialog is dismissed on every outcome before any toast or
                        // dialog appears.
                        if(mProgressDialog != null && mProgressDialog.isShowing()){
                            mProgressDialog.dismiss();
                        }
                        // 行政区划码检查判断
                        if (finalBXzqdm) {
                            // Services are saved to the local database with state 0 only after
                            // every submission succeeded.
                            if (isSuccess) {
                                for (CloudService cloudService : cloudServices) {
                                    cloudService.state = 0;
                                    CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                                }
                                // The first success dialog closes in the callback below.
                                SuccessDialog successDialog = new SuccessDialog(mContext);
                                successDialog.setCancelable(false);
                                successDialog.setCanceledOnTouchOutside(false);
                                successDialog.show();
                                i_2.G(3000L, TimeUnit.MILLISECONDS)
                                        .y(q5.a_2.a())
                                        .B(new f_2<Long>() {
                                            @Override
                                            public void accept(Long aLong) throws Exception {
                                                successDialog.dismiss();
                                            }
                                        });


                                // Saves the patch with its new f_requestid; a failure is only
                                // logged.
                                if(!dataManager.updateData(configTaskTuban," f_id =? ", new String[]{tuBanKeyValue.get("f_id")})){
                                    Log.e("haha", "accept: "+strErr);
                                }

                                // tuBanKeyValue must hold f_status here, or this call throws.
                                // Status "4" is moved to 5 both in the map and in the patch field,
                                // and the record is saved a second time.
                                if(tuBanKeyValue.get("f_status").equals("4")){
                                    tuBanKeyValue.put("f_status","5");
                                    List<TaskField> taskFields = configTaskTuban.getTaskFields();
                                    for (TaskField field : taskFields) {
                                        if(field.f_fieldname.equals("f_status")){
                                            field.setValue(5);
                                            break;
                                        }
                                    }
                                    dataManager.updateData(configTaskTuban," f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
                                }

                                // The second dialog's callback closes it and then refreshes and
                                // leaves the screen.
                                SuccessDialog successDialog1 = new SuccessDialog(mContext, String.valueOf(15));
                                successDialog1.setCancelable(false);
                                successDialog1.setCanceledOnTouchOutside(false);
                                successDialog1.show();
                                i_2.G(3500L, TimeUnit.MILLISECONDS)
                                        .y(q5.a_2.a())
                                        .B(new f_2<Long>() {
                                            @Override
                                            public void accept(Long aLong) throws Exception {
                                                successDialog1.dismiss();
                                                // The shape is read again, using the same isShape1
                                                // choice as the request.
                                                String shape = isShape1?tuBanKeyValue.get("f_shape1"):tuBanKeyValue.get("f_shape");

                                                // isUseNewDetail chooses which detail screen gets
                                                // the shape and the region buffers and resets its
                                                // navigation and cloud icons; the screen then goes
                                                // back.
                                                if(taskInfo.isUseNewDetail()){
                                                    //刷新界面
                                                    mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(shape,xzqdmBuf.toString(),xzqmcBuf.toString(),xzqdmSysBuf.toString());
                                                    mUiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
                                                    mUiMgr.getConfigTaskTubanNewDetailMgr().resetCloudIcon();
                                                }else {
                                                    //刷新界面
                                                    mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(shape,xzqdmBuf.toString(),xzqmcBuf.toString(),xzqdmSysBuf.toString());
                                                    mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
                                                    mUiMgr.getConfigTaskTubanDetailMgr().resetCloudIcon();
                                                }
                                                //返回上一界面
                                                backBtnClick();
                                            }
                                        });
                            } else {
                                // A permission-range error gets its own larger message; any other
                                // error shows the full strErr text.
                                if (strErr.toString().contains("云查询权限范围")) {
                                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作",
                                            17);
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "新增云查询请求失败："
                                            + strErr.toString());
                                }
                                // After a failed submission, the patch is still saved and the
                                // screen refreshed through saveGalleryAndRefresh.
                                saveGalleryAndRefresh(configTaskTuban);
                            }
                        } else {
                            // When no region code was found, only the error text is shown and
                            // nothing is saved.
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }
                });
            }
        });
    }


    /**
     * 清除多边形和点
     */
    private void clear() {
        // Drops the vertex list and the element lists, then empties the map layers so the drawing
        // disappears from the map.
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts.clear();
        m_polygon = null;
        m_text = null;

        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_vdsPolygon.clear();
        // Turns off the node-adjust tool and clears the selected node, so no vertex stays picked
        // after the reset.
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;

        // polygons may still be null here, so it is checked before being cleared.
        if(polygons != null){
            polygons.clear();
        }
    }
}
