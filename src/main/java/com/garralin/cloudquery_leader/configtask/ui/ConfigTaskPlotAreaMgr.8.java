/*
 * Sends the current task tuban's polygon, held as WKT in tuBanKeyValue, as cloud-query requests,
 * and handles the map side of this screen. sendCloudQuery checks login and network. It then
 * derives WKB, a centroid and a rounded area from the chosen shape, and stamps every CloudService
 * from the node list with one shared request id. Each request is registered through the survey
 * logic and stored in the local cloud database. On success the tuban record is updated, two timed
 * dialogs are shown, the matching detail manager is refreshed and the screen goes back; a failed
 * registration or an empty service list falls back to saveGalleryAndRefresh. setData centres the
 * map on the user's location, and showPopLayer opens the layer-switch popup.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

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
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.projections.Projection;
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
import o5.j_2;
import o5.k_2;

import u5.f_2;

import q5.a_2;

public class ConfigTaskPlotAreaMgr extends BaseUIMgr{
    /**
     * Screen mode. setData only acts on 1, which switches to the centre-pin layout; the default 2
     * leaves the views as they are.
     */
    private int mType = 2;
    private ImageView iv_adjust;
    private LinearLayout plotAreaOperate;
    private ImageView new_plot_point_center_iv;
    private MyLocationOverlay myLocationOverlay;

    /**
     * Result of the latest addNewCloudQuery call, written once per service inside the subscribe
     * body.
     */
    private boolean m_bResult = false;
    /**
     * Error text buffer passed into the survey-logic and database calls in sendCloudQuery, then
     * read back into error messages and logs.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * Output buffers filled by addNewCloudQuery with the area code, location name and returned id.
     * Being fields, they are shared by all loop iterations, so each iteration reads them right
     * after its own call.
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    private List<CloudService> cloudServices;
    ConfigTaskDataManager dataManager;
    ProgressDialog mProgressDialog;

    /**
     * Column values of the current tuban, keyed by field name. This code reads f_shape, f_shape1,
     * f_id and f_status; f_status must be present because its value is dereferenced.
     */
    Map<String,String> tuBanKeyValue = new HashMap<>();
    private ConfigTaskTuban configTaskTuban;
    ConfigTaskInfo taskInfo;
    /**
     * When true, both the cloud query and the later layer refresh use f_shape1 instead of f_shape,
     * so the query and the redrawn layer match.
     */
    private boolean isShape1;
    /**
     * Passed as strings to refreshLayerDatas of the detail manager after a successful query.
     */
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();

    /**
     * Used by setData to turn a GeoPoint into a position on the map view.
     */
    private Projection m_proj;

    private void sendCloudQuery(final ConfigTaskTuban tuban){
        if (!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // With no cloud service in the node list there is nothing to query, so the tuban is saved
        // through saveGalleryAndRefresh and the method stops.
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)){
            ToastUtil.showMsg(mContext,mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            saveGalleryAndRefresh(configTaskTuban);
            return;
        }
        String wktShape ;
        if (this.isShape1){
            wktShape = this.tuBanKeyValue.get("f_shape1");
        }else {
            wktShape = this.tuBanKeyValue.get("f_shape");

        }

        // The WKT is parsed once and written as WKB, so each request carries both
        // geometry.toText() and the binary shape. A parse failure only shows a toast and returns,
        // with nothing saved.
        WKTReader wktReader = new WKTReader();
        Geometry geometry;
        byte[] shapes;
        try {
            // 通过传入的wkt获得geometry对象
            geometry = wktReader.read(wktShape);

            WKBWriter wkbWriter = new WKBWriter();
            shapes = wkbWriter.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }

        if (geometry == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }
        //计算图斑 中心点 和 面积
        //获取geometry的点集合
        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(geometry);
        // The centroid is the plain mean of the vertices, summed as longs and divided by the count
        // in integer arithmetic before the division by 1000000. For example, lat values 30000000
        // and 30000003 sum to 60000003, divide to 30000001, and give 30.000001. A null or empty
        // list leaves both values at 0.
        double lat = 0, lon = 0;
        if (geoPointList != null && geoPointList.size() != 0) {
            long templat=0,templon=0;
            for (GeoPoint geoPoint : geoPointList) {
                templat += geoPoint.mLat;
                templon += geoPoint.mLon;
            }
            lat = templat/geoPointList.size();
            lat /= 1000000;
            lon = templon/geoPointList.size();
            lon /= 1000000;
        }

        // The MapUtil area is divided by 666.66 and rounded half-up to two places; for example,
        // 1000 gives 1.50002, which becomes 1.50.
        double dbMj = MapUtil.getArea(wktShape);
        double dCalArea = dbMj / 666.66;
        BigDecimal bdMj = new BigDecimal(dCalArea);
        bdMj = bdMj.setScale(2, BigDecimal.ROUND_HALF_UP);

        // One requestId and one requestTime are shared by all services in this submission, while
        // each service gets its own random id.
        String requestId = UUID.randomUUID().toString();
        Date date = new Date();
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(date);

        for (CloudService oldcloudService : cloudServices) {
            // The loop variable is a reference, so these assignments change the objects in
            // cloudServices that the subscribe body later iterates.
            CloudService cloudService = oldcloudService;

            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = requestId;
            cloudService.bh = "";
            // Pads get a fixed 530x426 picture size. On other devices picWidth and picHeight keep
            // the values the services already hold.
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = 2;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = geometry.toText();
            cloudService.shape = shapes;
            cloudService.mj = bdMj.doubleValue();
            // Radius of a circle with the rounded area: mj 12.57 gives sqrt(12.57/π) ≈ 2.0. It
            // parses the BigDecimal's string form, so the two-place value is used.
            cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(bdMj)) / Math.PI);
            cloudService.centerLat = lat;
            cloudService.centerLon = lon;
            cloudService.requestTime = requestTime;
            cloudService.mod = CloudMod.Gallery.getValue();
            cloudService.typeMark = 0;


        }


        // Writes the shared request id into the tuban's f_requestid field, so the later updateData
        // stores it. Only the first matching field is set.
        for (TaskField field : configTaskTuban.getTaskFields()){
            if(field.f_fieldname.equals("f_requestid")){
                field.setValue(requestId);
                break;
            }
        }

        // Created once and reused by later submissions; both the success and the error callback
        // dismiss it.
        if (mProgressDialog == null){
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        // The subscribe body registers the services in turn. The first failure emits onError with
        // the strErr text and returns, so later services are skipped and nothing here undoes the
        // earlier ones.
        i_2.f(new k_2<List<CloudService>>() {
            @Override
            public void subscribe(j_2<List<CloudService>> subscriber) throws Exception {
                //向数据库中添加新的云查询图斑记录
                for (CloudService service : cloudServices) {
                    String requestBody = CloudUtil.changeNotArrayDateToJson(service);
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(service.id, service.nodeId, service.requestId, service.tag, service.typeMark, service.bh,
                            requestBody, service.centerLon, service.centerLat, CloudMod.valueOf(service.mod),
                            strCloudAreaCode, strLocationName, returnId, strErr);
                    if (!m_bResult) {
                        subscriber.onError(new Throwable("新增云查询请求失败：" + strErr));
                        return;
                    }


                    // regionName is set only when the area code resolves to a county name;
                    // regionCode and locationName are copied either way.
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    // 获取地市县信息
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                        service.regionName = countyInfo.name;
                    }

                    service.regionCode = strCloudAreaCode.toString();
                    service.locationName = strLocationName.toString();

                    // The random local id is replaced by returnId. Any cloud record already stored
                    // under the random id is deleted first, so none is left under the old key.
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(service.id, strErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(service.id, strErr);
                    }
                    service.id = returnId.toString();
                }
                // onNext hands the same list, now carrying the returned ids, to the success
                // callback.
                subscriber.onNext(cloudServices);
                subscriber.onComplete();
            }
        }).c(RxJavaUtil.<List<CloudService>> transformerToMain()).C(new f_2<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> listCloudService) throws Exception {
                //向cloudQuery数据库中添加新的云查询记录
                for (CloudService service : listCloudService) {
                    // Every returned service is stored in the cloud database with state 0 before
                    // any dialog is shown.
                    service.state = 0;
                    CloudDbManager.getInstance(mContext).addNewCloudToDb(service, strErr);
                }

                mProgressDialog.dismiss();
                // The first dialog cannot be cancelled by the user; it is closed by the callback
                // registered with a 3000 ms delay.
                final SuccessDialog loadError = new SuccessDialog(mContext);
                loadError.setCancelable(false);
                loadError.setCanceledOnTouchOutside(false);
                loadError.show();
                i_2.G(3000L, TimeUnit.MILLISECONDS).y(a_2.a()).B(new f_2<Long>() {

                    @Override
                    public void accept(Long aLong) throws Exception {
                        loadError.dismiss();
                    }
                });
                // Saves the tuban, now holding its f_requestid, matched by f_id. A failed save is
                // only logged.
                if(!dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")})){
                    Log.e("haha", "accept: "+ strErr);
                }

                // Status "4" moves to "5" in both the map and the task field, followed by a second
                // save. Other statuses are left unchanged.
                if(tuBanKeyValue.get("f_status").equals("4")){
                    tuBanKeyValue.put("f_status","5");
                    List<TaskField> list = configTaskTuban.getTaskFields();
                    for (TaskField field:list){
                        if (field.f_fieldname.equals("f_status")){
                            field.setValue(5);
                            break;
                        }
                    }
                    dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
                }
                // The second dialog, built with the argument "15", closes after 3500 ms, later
                // than the first. Its callback then refreshes the detail screen and leaves.
                final SuccessDialog loadSuccess = new SuccessDialog(mContext, String.valueOf(15));
                loadSuccess.setCancelable(false);
                loadSuccess.setCanceledOnTouchOutside(false);
                loadSuccess.show();
                i_2.G(3500L, TimeUnit.MILLISECONDS).y(a_2.a()).B(new f_2<Long>() {

                    @Override
                    public void accept(Long aLong) throws Exception {
                        loadSuccess.dismiss();
                        String shape;
                        if (isShape1){
                            shape = tuBanKeyValue.get("f_shape1");
                        }else {
                            shape = tuBanKeyValue.get("f_shape");
                        }
                        // taskInfo.isUseNewDetail picks which detail manager gets the new layer
                        // data, nav icon and cloud icon refresh before backBtnClick closes this
                        // screen.
                        if (taskInfo.isUseNewDetail()){
                            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(shape,xzqdmBuf.toString(),xzqmcBuf.toString(),xzqdmSysBuf.toString());
                            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
                            mUiMgr.getConfigTaskTubanNewDetailMgr().resetCloudIcon();
                        }else {
                            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(shape,xzqdmBuf.toString(),xzqmcBuf.toString(),xzqdmSysBuf.toString());
                            mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
                            mUiMgr.getConfigTaskTubanDetailMgr().resetCloudIcon();
                        }

                        backBtnClick();

                    }
                });
            }
        }, new f_2<Throwable>() {
            // A message containing the permission-range phrase gets a centred long toast asking
            // the user to work within their jurisdiction; any other message is shown as it is. In
            // both cases the tuban is saved through saveGalleryAndRefresh.
            @Override
            public void accept(Throwable throwable) throws Exception {
                mProgressDialog.dismiss();
                if (throwable.getMessage().contains("云查询权限范围")){
                    ToastUtil.showMsgInCenterLongLager(mContext,"请在您所在的辖区权限范围内操作",17);
                }else {
                    ToastUtil.showMsgLongTime(mContext, throwable.getMessage());
                }
                saveGalleryAndRefresh(configTaskTuban);
            }
        });
    }


    /**
     * Builds a focusable, wrap-content popup from the layer-switch layout and lets initLayerSwitch
     * configure it before it is shown.
     */
    private void showPopLayer(View v){
        View contentView = LayoutInflater.from(
                mContext).inflate(R.layout.layersswitch_layout, null);
        PopupWindow popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popWindow,contentView);

        popWindow.setTouchable(true);
        // The background drawable is set so that setOutsideTouchable can dismiss the window on
        // outside touches. The interceptor returns false, so it never consumes a touch.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);
        popWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popWindow.setAnimationStyle(R.style.AnimationAlpha);

        // Anchored below v and shifted 136 dp left, converted to pixels for the screen density.
        popWindow.showAsDropDown(v, DensityUtil.dip2px(mContext, -136.0f), 0);

    }
    /**
     * Only Type 1 changes anything: it hides the operate panel and adjust icon, shows the centre
     * pin and centres the map.
     */
    private void setData(int Type){
        mType = Type;
        if(mType == 1) {
            plotAreaOperate.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.GONE);
            new_plot_point_center_iv.setVisibility(View.VISIBLE);

            // The overlay is fetched from the application only on first use, then kept.
            if (myLocationOverlay == null){
                myLocationOverlay = mApp.getMyLocationOverlay();
            }
            GeoPoint geoPoint = myLocationOverlay.getMyLocation();
            // A missing fix or a zero coordinate falls back to the account centre, converted to E6
            // integers (30.5 becomes 30500000). If the account is absent or either centre value is
            // not positive, the method returns and the map is not moved.
            if (geoPoint == null || geoPoint.getLatitudeE6() == 0 || geoPoint.getLongitudeE6() == 0){
                if (mApp.getMyAccount() == null || !(mApp.getMyAccount().dCenterLon > 0) || !(mApp.getMyAccount().dCenterLat > 0)){
                    return;
                }
                else {
                    geoPoint = new GeoPoint((int)(mApp.getMyAccount().dCenterLat * 1e6),(int)(mApp.getMyAccount().dCenterLon * 1e6));
                }
            }
            else {
                // A fix older than 60000 ms still centres the map, but a toast asks the user to
                // relocate somewhere open.
                if (System.currentTimeMillis() - myLocationOverlay.getLastLocationTime() > 60000){
                    ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                }
            }

            ((MainActivity)mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj,
                    geoPoint),0.5f);
        }
    }

}
