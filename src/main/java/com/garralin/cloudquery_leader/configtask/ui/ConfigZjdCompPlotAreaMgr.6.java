/*
 * Manages drawing of a parcel (points, lines, a polygon and their distance, angle and area labels)
 * on map vector layers, and sends cloud queries for the finished parcel shape.
 * checkXzqAndSendCloudQuery reads the parcel geometry from tuBanKeyValue and computes its center.
 * On a worker thread it checks that location through checkXzqdmByLocation and registers one
 * request for each configured cloud service. It then returns to the UI thread to store those
 * requests, update the parcel record and move the step counter forward. clear resets the drawing
 * lists, the layers, the tool toggle buttons and the edit selection so that drawing can start
 * over.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.ImageView;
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
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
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

public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {
    /**标绘点图层*/
    public LocalVectorDataSource m_vdsPoint = null;

    /**标绘线图层*/
    public LocalVectorDataSource m_vdsLine = null;

    /**标绘面图层*/
    private LocalVectorDataSource m_vdsPolygon = null;

    /**标绘点坐标集合*/
    private ArrayList<MapPos> m_pointList = null;

    /**标绘线集合*/
    private ArrayList<Line>   m_lines = null;

    /**标绘线距离集合*/
    private ArrayList<Text>   m_texts_dist = null;

    /**
     * Text labels kept beside the distance and angle label lists; clear() empties it together with
     * them.
     */
    private ArrayList<Text>   m_tps_point = null;

    /**标绘面角度集合*/
    private ArrayList<Text>   m_texts_angle = null;

    /**标绘点集合*/
    private ArrayList<Point>  m_points = null;

    /**标绘面*/
    private Polygon m_polygon = null;

    /**标绘面面积*/
    private Text m_text_area = null;

    /**新增云查询请求结果*/
    private boolean m_bResult = false;

    /**错误信息*/
    StringBuffer strErr = new StringBuffer();

    /**云查询返回的区域编码*/
    private StringBuffer strCloudAreaCode = new StringBuffer();
    /**
     * Filled by addNewCloudQuery for each service; its content becomes the service's locationName.
     */
    private StringBuffer strLocationName = new StringBuffer();
    /**
     * Filled by addNewCloudQuery; after each successful call its content replaces the service's
     * local id.
     */
    private StringBuffer returnId=new StringBuffer();

    /**点编辑模式下，选中点的坐标点的序号*/
    private int selectPosIndex = -1;

    /**线编辑模式下，选中的线的序号*/
    private int selectLineIndex = -1;

    /**是否可以进入地图漫游*/
    private boolean canPanMap = false;

    /**步骤*/
    private int step =1;

    /**需要的步骤数*/
    private int needStep;

    /**
     * The element currently picked for editing; clear() sets all four back to null.
     */
    private Point selectPoint;
    private MapPos selectMapPos;
    private Line selectLine;
    private Polygon selectPolygon;

    /**
     * Tool toggle buttons; clear() deselects all of them, and iv_map_pan is deselected together
     * with canPanMap.
     */
    private ImageView iv_adjust_point;
    private ImageView iv_adjust_len;
    private ImageView iv_adjust_angle;
    private ImageView iv_adjust_whole;
    private ImageView iv_rotate_whole;
    private ImageView iv_map_pan;

    /**
     * Created on the first cloud query and reused by later calls; dismissed on the UI thread once
     * the worker finishes.
     */
    ProgressDialog mProgressDialog;

    ConfigTaskInfo taskInfo;
    private ConfigTaskTuban configTaskTuban;

    /**
     * Column values of the current parcel row; the cloud query reads f_shape or f_shape1, f_id and
     * f_status, and may rewrite f_status.
     */
    Map<String,String> tuBanKeyValue = new HashMap<>();
    private Map<String, GWMultiPolygon> polygons;
    /**
     * Chooses whether the geometry comes from the f_shape1 column (true) or the f_shape column
     * (false).
     */
    private boolean isShape1;

    /**
     * Written on the worker thread and read in the UI-thread callback, so the callback must run
     * after the worker sets it.
     */
    private boolean isSuccess;

    /**
     * Filled by checkXzqdmByLocation together with xzqmcBuf; the two buffers are shared across
     * calls.
     */
    StringBuffer xzqdmBuf = new StringBuffer();

    StringBuffer xzqmcBuf = new StringBuffer();
    private List<CloudService> cloudServices;
    ConfigTaskDataManager dataManager;
    /**
     * Returns at once with a toast when the login is offline or there is no network. Otherwise it
     * parses the parcel WKT, rejects an empty or zero-centered shape, and hands the region check
     * and request registration to a worker thread. The UI callback then dismisses the progress
     * dialog and either saves the results or reports strErr.
     */
    private void checkXzqAndSendCloudQuery(){
        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // The WKT is declared final because the worker thread needs it to compute the area.
        final String wkt;
        if(isShape1){
            wkt =tuBanKeyValue.get("f_shape1");
        }else {
            wkt =tuBanKeyValue.get("f_shape");
        }
        Geometry geo;
        WKTReader w = new WKTReader();
        WKBWriter wwb = new WKBWriter();
        try {
            geo  = w.read(wkt);

            // The WKB bytes are stored on every service as its shape, next to the WKT text.
            final byte[] geobyte = wwb.write(geo);

            if(geo == null)
            {
                ToastUtil.showMsg(mContext,"获取多边形失败");
                return;
            }

            // A shape that yields no vertices is treated as lost drawing data, and nothing is
            // sent.
            ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geo);
            if (geoPoints==null || geoPoints.size()==0){
                ToastUtil.showMsgInCenterLong(mContext,"绘制地块信息丢失，请重绘");
                return;
            }
            // The coordinates are summed as longs and divided as integers before scaling, which
            // gives the mean in degrees. For example, latitudes of 30123456, 30123457 and 30123459
            // sum to 90370372; dividing by 3 gives 30123457, and dividing by 1E6 gives 30.123457.
            long glat = 0;
            long glon = 0;
            for (GeoPoint gp:geoPoints){
                glat = glat +gp.mLat;
                glon = glon +gp.mLon;
            }
            final double centerLat = (double)(glat/geoPoints.size())/1E6;
            final double centerLon = (double)(glon/geoPoints.size())/1E6;
            // A center of exactly zero in either axis is also taken as missing geometry.
            if (centerLat==0 || centerLon==0){
                ToastUtil.showMsgInCenterLong(mContext,"绘制地块信息丢失，请重绘");
                return;
            }

            //检测作业区
            strErr.setLength(0);
            if(mProgressDialog==null)
            {
                mProgressDialog = new ProgressDialog(mContext);
            }
            mProgressDialog.setTitle("正在检测作业区...");
            mProgressDialog.show();

            com.garralin.cloudquery_leader.util.ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    // Runs off the UI thread and fills xzqdmBuf, xzqmcBuf and strErr. When it
                    // returns false, no service is built and the UI callback only shows strErr.
                    final boolean bXzqdm  = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf, taskInfo.f_bizid,
                            centerLon, centerLat, strErr);
                    if(bXzqdm){
                        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());


                        if (!CollectionUtil.isEmpty(cloudServices)) {
                            // The area is divided by 666.66 and rounded half-up to two places. For
                            // example, a getArea result of 1333.32 gives 2.00, which is stored as
                            // mj.
                            BigDecimal areaBig=	new BigDecimal(MapUtil.getArea(wkt)/666.66);
                            areaBig=areaBig.setScale(2, BigDecimal.ROUND_HALF_UP);
                            // All services share one requestid and one request time, but each
                            // service gets its own random id.
                            String requestid = UUID.randomUUID().toString();
                            String requestTime =  Constant.SDF_REQUESTTIME_DB.format(new Date());
                            for (CloudService cloudService : cloudServices){
                                cloudService.id = UUID.randomUUID().toString();
                                cloudService.requestId = requestid;
                                cloudService.bh = "";
                                // Only pads get the 530x426 picture size; on other devices
                                // picWidth and picHeight keep their current values.
                                if(PhoneUtil.isPad(mContext)){
                                    cloudService.picWidth = 530;
                                    cloudService.picHeight = 426;
                                }
                                cloudService.type = 2;
                                cloudService.isCoorTrans = 0;
                                cloudService.wkt = geo.toText();
                                cloudService.shape = geobyte;
                                cloudService.mj = areaBig.doubleValue();
                                // The radius is that of a circle with area mj, sqrt(mj/π). For
                                // example, an mj of 3.14 gives a radius of about 1.0.
                                cloudService.radius = (float) Math.sqrt( Float.parseFloat(String.valueOf(areaBig)) /Math.PI);
                                cloudService.centerLat = centerLat*1;
                                cloudService.centerLon = centerLon*1;
                                cloudService.requestTime = requestTime;
                                cloudService.mod = CloudMod.Gallery.getValue();
                                cloudService.typeMark = 0;
                            }


                            // The shared request id is written into the parcel's f_requestid
                            // field, so the later updateData call saves the link to this request.
                            for (TaskField taskField:configTaskTuban.getTaskFields()){
                                if (taskField.f_fieldname.equals("f_requestid")){
                                    taskField.setValue(requestid);
                                    break;
                                }
                            }

                            // Starts as true and turns false at the first failed addNewCloudQuery;
                            // the loop then stops, and the remaining services are not registered.
                            isSuccess = true;
                            for (CloudService cloudService : cloudServices) {
                                String itemJson = CloudUtil.changeNotArrayDateToJson(cloudService);
                                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService.tag, cloudService.typeMark, cloudService.bh,
                                        itemJson, cloudService.centerLon, cloudService.centerLat, CloudMod.valueOf(cloudService.mod), strCloudAreaCode, strLocationName, returnId, strErr);

                                if (!m_bResult) {
                                    isSuccess = false;
                                    break;
                                }

                                PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                                // The region name is set only when the county lookup for the
                                // returned area code succeeds; regionCode is set either way.
                                boolean getInfo =UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(),countyInfo,strErr);
                                if(getInfo){
                                    cloudService.regionName = countyInfo.name;
                                }
                                cloudService.regionCode = strCloudAreaCode.toString();
                                cloudService.locationName = strLocationName.toString();

                                // Any local row saved under the temporary random id is deleted
                                // before the id is replaced with the one returned in returnId.
                                boolean isExistId = CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr);

                                if (isExistId) {
                                    CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                                }
                                cloudService.id = returnId.toString();
                            }

                        } else {
                            // With no cloud services, bXzqdm stays true, so the UI callback takes
                            // the failure branch with this tip in strErr.
                            strErr.append(mContext.getResources().getString(R.string.no_cloud_query_item_tips));
                            isSuccess = false;
                        }
                    }
                    // Dialogs, toasts, database writes and step changes happen on the UI thread
                    // after the worker finishes.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mProgressDialog!=null&&mProgressDialog.isShowing()){
                                mProgressDialog.dismiss();
                            }
                            if(bXzqdm){

                                if (isSuccess){
                                    // Each registered service is saved locally with state 0.
                                    for (CloudService cloudService : cloudServices) {
                                        cloudService.state = 0;
                                        CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                                    }

                                    // If saving the parcel fails, the method returns and the step
                                    // is not advanced.
                                    if(!dataManager.updateData(configTaskTuban," f_id =? ",new String[]{tuBanKeyValue.get("f_id")})){
                                        Log.e("haha", "accept: "+strErr);
                                        ToastUtil.showMsgInCenterLong(mContext,"保存地块信息失败，请重试");
                                        return;
                                    }

                                    //f_status为4时改为5
                                    if(tuBanKeyValue.get("f_status").equals("4")){
                                        tuBanKeyValue.put("f_status","5");
                                        for (TaskField taskField:configTaskTuban.getTaskFields()){
                                            if (taskField.f_fieldname.equals("f_status")){
                                                taskField.setValue(5);
                                                break;
                                            }
                                        }

                                        // The result of this second update is not checked.
                                        dataManager.updateData(configTaskTuban," f_id =? ",new String[]{tuBanKeyValue.get("f_id")});
                                    }
                                    // On the last step, stepFinish() is called; otherwise the step
                                    // counter is incremented and the step view is refreshed.
                                    if(step==needStep){
                                        stepFinish();
                                        return;
                                    }
                                    //下一步
                                    step++;
                                    refreshStepView();

                                }else {
                                    // An error containing the jurisdiction-permission phrase gets
                                    // a dedicated message; any other error is shown in full.
                                    if(strErr.toString().contains("云查询权限范围")){
                                        ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作",17);
                                    }else {
                                        ToastUtil.showMsgInCenterLong(mContext,"新增云查询请求失败："+strErr.toString());
                                    }

                                    // Even when the query fails, the gallery is saved and the flow
                                    // advances the same way as on success.
                                    saveGalleryAndRefresh(configTaskTuban);
                                    if(step==needStep){
                                        stepFinish();
                                        return;
                                    }
                                    //下一步
                                    step++;
                                    refreshStepView();
                                }
                            }else {
                                ToastUtil.showMsgInCenterLong(mContext,strErr.toString());
                            }
                        }
                    });
                }
            });

        } catch (ParseException e) {
            // Reached when the WKT cannot be parsed; only a toast is shown, and no thread is
            // started.
            e.printStackTrace();
            ToastUtil.showMsg(mContext,"获取多边形信息失败："+e.getMessage());
            return;
        }
    }

    /**
     * Assumes the lists, data sources and buttons are already created, because each one is
     * dereferenced without a null check.
     */
    private void clear() {

        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts_dist.clear();
        m_tps_point.clear();
        m_texts_angle.clear();
        // The polygon and area label are dropped by reference only; their map objects go away when
        // the layers are cleared below.
        m_polygon = null;
        m_text_area = null;

        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_vdsPolygon.clear();

        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);

        canPanMap = false;
        iv_map_pan.setSelected(false);


        // -1 marks that no point or line is selected for point or line editing.
        selectPosIndex = -1;
        selectLineIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        selectLine = null;
        selectPolygon = null;

        // Only polygons is guarded against null, so clear() works before any polygons have been
        // loaded.
        if (polygons!=null) {
            polygons.clear();
        }
    }

}
