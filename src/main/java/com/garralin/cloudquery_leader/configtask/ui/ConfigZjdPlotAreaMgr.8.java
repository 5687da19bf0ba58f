/*
 * Drives one stage of a homestead plot workflow: it centres the map for point entry, fills default
 * boundary-measurement data from the plot polygon, submits that polygon as a cloud query and opens
 * the measurement and layer-switch popups. The plot's values live twice, as TaskField objects in
 * configTaskTuban and as strings in tuBanKeyValue, and both copies are updated together before the
 * row is saved through dataManager. The fields step and needStep track progress: sendCloudQuery
 * moves forward or calls stepFinish, while closing the measurement popup moves back one step. The
 * isShape1 flag chooses whether f_shape1 or f_shape is read as the polygon WKT.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MediaPicViewActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.JZDMeasuerBean;
import com.garralin.cloudquery_leader.configtask.db.bean.KZInfoBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dialog.ConfigZjdMeasurePop;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.projections.Projection;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.functions.Consumer;

public class ConfigZjdPlotAreaMgr extends BaseUIMgr {
    private LinearLayout plotAreaOperate;
    /**
     * Output buffer filled by addNewCloudQuery with the area code of the query; it is a field, so
     * one buffer is reused across every service and every call.
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private List<CloudService> cloudServices;
    ConfigTaskDataManager dataManager;
    /**
     * String copy of the plot's field values keyed by field name, such as f_shape, f_zdkzxx,
     * f_status and f_id; kept in step with the TaskField list by hand.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    private ConfigTaskTuban configTaskTuban;
    private boolean hasZs;
    /**
     * Which media slot the popup last asked for; 0 maps to request 202 in onSelectScan, any other
     * value to 203.
     */
    private int who;
    private ConfigZjdMeasurePop infoPop;
    ProgressDialog mProgressDialog;
    /**
     * When true, the polygon is read from f_shape1 instead of f_shape in both saveZdkzxx and
     * sendCloudQuery.
     */
    private boolean isShape1;
    private ImageView iv_adjust;
    private ViewGroup mPlotAreaLayout;
    private MyLocationOverlay myLocationOverlay;
    private int needStep;
    private ImageView new_plot_point_center_iv;
    /**
     * Last value passed to setData; only status 1 changes the views.
     */
    private int mType = 2;
    private boolean m_bResult = false;
    StringBuffer strErr = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    /**
     * Current step, compared with needStep to decide between stepFinish and moving to the next
     * step.
     */
    private int step = 1;
    private Projection m_proj;

    /**
     * Fills f_zdkzxx with default control data (area, point count and edge lengths) only when it
     * holds none yet, so values the user already entered are not overwritten.
     */
    private void saveZdkzxx() {
        boolean bhasdata = false;
        String zdkzxx = tuBanKeyValue.get("f_zdkzxx");
        // StringUtil.getString is called with "null" and "" before the emptiness check.
        zdkzxx = StringUtil.getString(zdkzxx, "null", "");

        // 判断是否含有宗地控制点信息
        if (!TextUtils.isEmpty(zdkzxx)) {
            // A parse failure is swallowed, so malformed JSON counts as having no data and gets
            // replaced by the computed defaults.
            try {
                KZInfoBean kzInfoBean = JSON.parseObject(zdkzxx, KZInfoBean.class);
                // Any one of area, point count or a non-empty edge list is enough to keep the
                // stored value.
                if (kzInfoBean != null && (
                        !TextUtils.isEmpty(kzInfoBean.getMj()) ||
                                !TextUtils.isEmpty(kzInfoBean.getGs()) ||
                                CollectionUtil.isNotEmpty(kzInfoBean.getBeen()))) {
                    bhasdata = true;
                }
            } catch (Exception e) {
            }
        }

        if (!bhasdata) {
            String shape = "";
            if (isShape1) {
                shape = tuBanKeyValue.get("f_shape1");
            } else {
                shape = tuBanKeyValue.get("f_shape");
            }
            if (!TextUtils.isEmpty(shape)) {
                NumberFormat ddf1 = new DecimalFormat("##0.00");

                ArrayList<GeoPoint> points = MapUtil.getGeoPointList(shape);
                if (CollectionUtil.isNotEmpty(points)) {
                    KZInfoBean kzInfoBean = new KZInfoBean();
                    // The area is formatted to two decimals; for example, 123.456 becomes
                    // "123.46".
                    double m = Spatialcalculate.toArea(points);
                    kzInfoBean.setMj(ddf1.format(m));
                    // The count leaves out one point of the list; a ring of five points gives "4".
                    kzInfoBean.setGs((points.size() - 1) + "");

                    List<JZDMeasuerBean> measureList = new ArrayList<>();
                    // One entry per edge from point i to point i+1; the last index is never a
                    // start point.
                    for (
                            int i = 0;
                            i < points.size() - 1;
                            i++) {
                        JZDMeasuerBean bean = new JZDMeasuerBean();
                        int previousIndex = i + 1;
                        int nextIndex = i + 2;
                        // Wraps the label of the last edge back to T1. With five points, i runs 0
                        // to 3 and gives T1T2, T2T3, T3T4 and T4T1.
                        if (nextIndex == points.size()) {
                            nextIndex = 1;
                        }
                        bean.setName("T" + previousIndex + "T" + nextIndex + "(米):");
                        double x = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(points.get(i), points.get(previousIndex));
                        // Rounded by formatting to two decimals and parsing back, with 0 as the
                        // fallback.
                        bean.setLength(StringUtil.getDouble(ddf1.format(x), 0));
                        measureList.add(bean);
                    }
                    kzInfoBean.setBeen(measureList);

                    // 给"宗地控制信息"字段赋默认值
                    String zdkzxx2 = JSON.toJSONString(kzInfoBean);
                    if (!TextUtils.isEmpty(zdkzxx2)) {
                        if (configTaskTuban != null) {
                            // Only the first TaskField named f_zdkzxx is set, and the map entry is
                            // then read back from it so both copies match.
                            for (TaskField p : configTaskTuban.getTaskFields()) {
                                if (p.f_fieldname.equals("f_zdkzxx")) {
                                    p.setValue(zdkzxx2);
                                    tuBanKeyValue.put("f_zdkzxx", (String) p.getValue());
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Submits the plot polygon to every cloud query service available to the account, stores the
     * results locally and saves the plot, then advances the step whether the request succeeds or
     * fails.
     */
    private void sendCloudQuery() {
        // 如果是离线登录状态的话
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        // 无网络连接
        if (!ConnectUtil.isNetworkConnected(this.mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        // With no services, the captured media is still saved to the gallery, but the step does
        // not advance.
        if (CollectionUtil.isEmpty(cloudServices)) {
            // 该账号没有可用的云查询服务
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            //拍照或者录像保持在图册并刷新
            saveGalleryAndRefresh(configTaskTuban);
            return;
        }
        String shape = "";
        if (isShape1) {
            shape = tuBanKeyValue.get("f_shape1");
        } else {
            shape = tuBanKeyValue.get("f_shape");
        }

        byte[] bytes = null;
        Geometry geom = null;
        WKTReader wktReader = new WKTReader();
        WKBWriter wkbWriter = new WKBWriter();
        // The WKT is parsed once into a JTS geometry, which supplies the WKT text and the WKB
        // bytes sent to each service.
        try {
            geom = wktReader.read(shape);
            bytes = wkbWriter.write(geom);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (geom == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }
        //计算圆心
        ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geom);
        // The sums are long and divided as integers, so the average is truncated to a whole E6
        // unit before scaling by 1e6. With no points, the centre stays 0,0.
        long x = 0;
        long y = 0;
        double lon = 0;
        double lat = 0;

        if (points == null || points.size() == 0) {
        } else {
            for (GeoPoint p : points) {
                // x sums latitudes and y sums longitudes, so the lon variable holds the latitude.
                // Since centerLat is then set from lon and centerLon from lat, the two swaps
                // cancel out.
                x += p.mLat;
                y += p.mLon;
            }
            x = x / points.size();
            y = y / points.size();
            lon = (double) x / 1000000;
            lat = (double) y / 1000000;
        }

        double mj = MapUtil.getArea(shape);
        // The area is divided by 666.66 and rounded half-up to two places; for example, 1333.32
        // gives 2.00.
        BigDecimal b = new BigDecimal(mj / 666.66).setScale(2, BigDecimal.ROUND_HALF_UP);
        mj = b.doubleValue();
        String requestid = UUID.randomUUID().toString();
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());

        // All services share one requestId, while each gets its own random id, which the server id
        // replaces later.
        for (CloudService cloudService : cloudServices) {
            //请求ID 唯一标识一次请求 此账号的多个节点使用相同的requestID
            cloudService.id = UUID.randomUUID().toString();

            cloudService.requestId = requestid;
            cloudService.bh = "";
            // Only on a pad is the picture size set here, to 530 by 426.
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = 2;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = geom.toText();
            cloudService.shape = bytes;
            cloudService.centerLat = lon;
            cloudService.centerLon = lat;
            cloudService.mj = mj;
            // The radius is taken from the rounded value b as sqrt(b / PI); for example, b = 2.00
            // gives about 0.798.
            cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(b)) / Math.PI);
            cloudService.requestTime = requestTime;
            cloudService.mod = CloudMod.Gallery.getValue();
            cloudService.typeMark = 0;
        }
        // Stores the shared requestId on the plot so the plot can be matched to its queries when
        // it is saved in the success handler.
        for (TaskField p : configTaskTuban.getTaskFields()) {
            if (p.f_fieldname.equals("f_requestid")) {
                p.setValue(requestid);
                break;
            }
        }

        // The dialog is created once and then reused on later calls.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();
        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> emitter) throws Exception {
                boolean isSuccess = true;
                // Services are sent one by one. The first failure emits an error and stops the
                // loop, so later services are not sent and nothing is emitted through onNext.
                for (CloudService service : cloudServices) {
                    String jsonString = CloudUtil.changeNotArrayDateToJson(service);
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(service.id, service.nodeId, service.requestId, service.tag, service.typeMark, service.bh, jsonString, service.centerLon, service.centerLat, CloudMod.valueOf(service.mod), strCloudAreaCode, strLocationName, returnId, strErr);
                    if (!m_bResult) {
                        emitter.onError(new Throwable("新增云查询请求失败：" + String.valueOf(strErr)));
                        isSuccess = false;
                        break;
                    } else {
                        isSuccess = true;
                    }
                    PubDef.CountyInfo struCountyInfo0 = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), struCountyInfo0, strErr)) {
                        service.regionName = struCountyInfo0.name;
                    }
                    service.regionCode = strCloudAreaCode.toString();
                    service.locationName = strLocationName.toString();
                    // Any local record still stored under the temporary client id is deleted
                    // before the id is replaced by the one returned in returnId.
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(service.id, strErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(service.id, strErr);
                    }
                    service.id = returnId.toString();
                }
                if (isSuccess) {
                    emitter.onNext(cloudServices);
                    emitter.onComplete();
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> cloudServices) throws Exception {
                // Each returned service is stored with state 0 before the plot row is updated.
                for (CloudService service : cloudServices) {
                    //将云查询数据存入数据库
                    service.state = 0;
                    CloudDbManager.getInstance(mContext).addNewCloudToDb(service, strErr);
                }
                mProgressDialog.dismiss();
                // If saving the plot fails, the method returns before the step changes, so the
                // user stays on this step.
                if (!dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")})) {
                    Log.e("haha", "accept: " + String.valueOf(strErr));
                    ToastUtil.showMsg(mContext, "保存图斑数据失败！");
                    return;
                }
                // Status "4" moves to "5" in both the map and the TaskField, and the row is
                // written a second time to keep that change.
                if (tuBanKeyValue.get("f_status").equals("4")) {
                    tuBanKeyValue.put("f_status", "5");
                    for (TaskField p : configTaskTuban.getTaskFields()) {
                        if (p.f_fieldname.equals("f_status")) {
                            p.setValue(5);
                            break;
                        }
                    }
                    dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
                }

                if (step == needStep) {
                    stepFinish();
                } else {
                    step++;
                    refreshStepView();
                    refreshShape();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mProgressDialog.dismiss();
                String message = throwable.getMessage();
                if (message != null && message.contains("云查询权限范围")) {
                    // 不在云查询权限范围内
                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", Gravity.CENTER);
                } else {
                    ToastUtil.showMsgLongTime(mContext, throwable.getMessage());
                }
                //拍照或者录像保持在图册并刷新
                saveGalleryAndRefresh(configTaskTuban);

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

    /**
     * Stores the mode. For status 1, it shows the centre pin, hides the operation and adjust
     * views, and centres the map on the best known position.
     */
    private void setData(int status) {
        mType = status;
        if (status == 1) {
            plotAreaOperate.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.GONE);
            new_plot_point_center_iv.setVisibility(View.VISIBLE);
            if (myLocationOverlay == null) {
                myLocationOverlay = mApp.getMyLocationOverlay();
            }
            GeoPoint geoPoint = myLocationOverlay.getMyLocation();
            // A fix counts only when neither coordinate is 0. The message appears when the last
            // fix is more than 60 * 1000 ms, which is one minute, old.
            if (geoPoint != null && geoPoint.getLatitudeE6() != 0 && geoPoint.getLongitudeE6() != 0) {
                if ((System.currentTimeMillis() - myLocationOverlay.getLastLocationTime()) > 60 * 1000) {
                    // 超过1分钟未收到最新的GPS位置，做个提示
                    ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                }
                if (mApp.is_gcj02) {
                    geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                }
            } else {
                // With no usable fix, the account centre is used, but only when both its
                // coordinates are positive; otherwise the method returns and the map is not moved.
                if (mApp.getMyAccount() != null && mApp.getMyAccount().dCenterLon > 0
                        && mApp.getMyAccount().dCenterLat > 0) {
                    geoPoint = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1E6),
                            (int) (mApp.getMyAccount().dCenterLon * 1E6));
                    // The account centre is converted the same way as a GPS fix.
                    if (mApp.is_gcj02) {
                        geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                    }
                } else {
                    return;
                }
            }
            ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, geoPoint), 0.5f);
        }
    }

    /**
     * Opens the measurement popup after saveZdkzxx, so the popup shows either the stored control
     * data or the defaults just computed.
     */
    private void showInfoPop() {
        saveZdkzxx();
        // The popup is built once and reused, but its listeners are set again on each call, each
        // replacing the last.
        if (infoPop == null) {
            infoPop = new ConfigZjdMeasurePop(mContext, mPlotAreaLayout, 1);
        }
        infoPop.setInfos(configTaskTuban, hasZs, true, dataManager);
        infoPop.showAtLocation(mPlotAreaLayout, Gravity.BOTTOM, 0, 0);
        infoPop.setPopListener(new ConfigZjdMeasurePop.OnPopListener() {

            @Override
            public void onSave() {
                if (infoPop != null) {
                    // dismiss runs the dismiss listener below, which lowers step before stepFinish
                    // is called.
                    infoPop.dismiss();
                    Toast.makeText(mContext, "保存成功!", Toast.LENGTH_SHORT).show();
                }
                stepFinish();
            }

            @Override
            public void onSelectScan(int who) {
                ConfigZjdPlotAreaMgr.this.who = who;
                if (ConfigZjdPlotAreaMgr.this.who == 0) {
                    takeMedias(202);
                } else {
                    takeMedias(203);
                }
            }

            @Override
            public void onShowImgs(List<Media> mediaArray, int position, int who, boolean isShowBottomMediaInputLayout) {
                ConfigZjdPlotAreaMgr.this.who = who;
                // Opens the image viewer with request code 1113; who is kept so the result can be
                // linked to the right slot.
                MediaPicViewActivity.activityStart((MainActivity) mContext, position,  false, mediaArray, true, ConfigZjdPlotAreaMgr.this.who, 1113);
            }
        });
        infoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing the popup in any way moves back one step.
                step--;
                refreshStepView();
            }
        });
    }

    /**
     * 图层下新加一个图层切换pop
     */
    private void showPopLayer(View mask) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        // Created focusable. The background drawable and outside touch let a tap outside close the
        // popup.
        PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popupWindow, contentView);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch go through the popup's normal handling.
                return false;
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);
        // Drops the popup below the mask view, shifted 136 dp to the left.
        popupWindow.showAsDropDown(mask, DensityUtil.dip2px(mContext, -136), 0);
    }
}
