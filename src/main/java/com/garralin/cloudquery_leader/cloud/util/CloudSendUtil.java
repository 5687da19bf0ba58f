/*
 * Sends a new cloud query for a shape to the server and records it locally. Each send first needs
 * an online login and a working network. It rebuilds the national cloud tags with those containing
 * "基础" forced on, turns them into CloudService items, and stamps every item with a shared request
 * id, time, geometry text and WKB, centre and area. The items are posted one by one through
 * CloudQueryInterface inside an Observable. On success each item is saved through CloudDbManager
 * under the id the server returned, and optional success dialogs follow. OnSendCloudListener gets
 * showSendingView before posting, hideSendingView after, then afterSendSuccess or afterFail.
 */
package com.garralin.cloudquery_leader.cloud.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.app.net.interf.CloudQueryInterface;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;

import garralin.tdtlibrary.util.GeoPoint;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;

/**
 * New cloud query tools
 */
public class CloudSendUtil {

    /**
     * newly re launched cloud query
     *
     * @param wkt
     * @param onSendCloudListener
     */
    public static void sendCloudQuery(final Activity activity,
                                      final String wkt,
                                      final OnSendCloudListener onSendCloudListener) {
        // Same as the four-argument overload, with the success dialogs shown.
        sendCloudQuery(activity, wkt, true, onSendCloudListener);
    }

    /**
     * newly re launched cloud query
     *
     * @param activity         screen
     * @param wkt              shape wkt, may be empty
     * @param dataid           dataid
     * @param theone           theone
     * @param areaNum          area (mj)
     * @param centerLon        center used when wkt is empty
     * @param centerLat
     * @param needShowSucDlg
     * @param onSendCloudListener
     */
    public static void sendCloudQuery(final Activity activity,
                                      final String wkt,
                                      final String dataid,
                                      final String theone,
                                      final double areaNum,
                                      final double centerLon,
                                      final double centerLat,
                                      final boolean needShowSucDlg,
                                      final OnSendCloudListener onSendCloudListener) {
        // Unlike the four-argument overload, the shape is optional here and the area and centre
        // come from the caller. A non-empty wkt replaces only the centre, with its vertex mean,
        // and never the area.
        SurveyApp surveyApp = (SurveyApp) activity.getApplication();
        boolean isOnlineLogin = surveyApp.isOnlineLogin();
        // Offline login and a missing network both end with noNetOrOffline, before any request is
        // built.
        if (!isOnlineLogin) {
            ToastUtil.showMsg(activity, "离线登录状态，不支持使用该功能!");
            if (onSendCloudListener != null) {
                onSendCloudListener.noNetOrOffline();
            }
            return;
        }

        boolean isNetworkOk = ConnectUtil.isNetworkConnected(activity);
        if (!isNetworkOk) {
            ToastUtil.showMsg(activity, "当前网络连接不可用，请打开网络后再重试！");
            if (onSendCloudListener != null) {
                onSendCloudListener.noNetOrOffline();
            }
            return;
        }

        // Tags are fetched afresh on every call, so earlier selections do not carry over. Any tag
        // containing "基础" is forced on and locked, and every other tag is reset to off and left
        // changeable.
        List<CloudTag> currentTags = CloudUtil.getNationCloudTagsFromNodes(surveyApp.getCloudNodeList()); //重新获取
        if (currentTags != null) {
            for (CloudTag tag : currentTags) {
                if (tag.getTag().contains("基础")) {
                    tag.setSel(true);
                    tag.setCanChangeSel(false);
                } else {
                    tag.setSel(false);
                    tag.setCanChangeSel(true);
                }
            }
        }
        final List<CloudService> cloudServices = CloudUtil.getNationCloudServicesFromTags(currentTags);
        // afterFail(false) marks a failure before anything was sent, unlike the afterFail(true)
        // from the error consumer.
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(activity, surveyApp.getResources().getString(R.string.no_cloud_query_item_tips));
            if (onSendCloudListener != null) {
                onSendCloudListener.afterFail(false);
            }
            return;
        }
        com.vividsolutions.jts.geom.Geometry geometry = null;

        byte[] wkb = null;
        String shape_wkt = wkt;
        double centerLon_ = centerLon;
        double centerLat_ = centerLat;
        // With an empty wkt the caller's centre is kept and geometry and wkb stay null, so the
        // services get no wkt or shape below.
        if (!TextUtils.isEmpty(wkt)) {
            com.vividsolutions.jts.io.WKTReader reader = new com.vividsolutions.jts.io.WKTReader();
            com.vividsolutions.jts.io.WKBWriter wkbWriter = new com.vividsolutions.jts.io.WKBWriter();
            try {
                // GeometryUtil's SRID step runs before parsing, and its result is the text JTS
                // reads and encodes to WKB.
                shape_wkt = GeometryUtil.wktShapeReplaceSRID(wkt);
                geometry = reader.read(shape_wkt);
                wkb = wkbWriter.write(geometry);
            } catch (ParseException e) {
                e.printStackTrace();
                ToastUtil.showMsg(activity, "获取多边形信息失败：" + e.getMessage());
                return;
            }
            if (geometry == null) {
                ToastUtil.showMsg(activity, "获取多边形失败");
                return;
            }

            // The centre is the plain mean of the vertex coordinates, which GeoPoint holds as
            // integer microdegrees. For example, mLat 30000000 and 31000000 sum to 61000000 with a
            // mean of 30500000, and dividing by 1E6 gives 30.5. The sum is a long, but the
            // division passes through float because of the 1.0f.
            ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geometry);
            if (CollectionUtil.isNotEmpty(geoPoints)) {
                long totalLat = 0;
                long totalLon = 0;
                for (GeoPoint p : geoPoints) {
                    totalLat += p.mLat;
                    totalLon += p.mLon;
                }
                centerLat_ = (totalLat * 1.0f / geoPoints.size()) / 1E6;
                centerLon_ = (totalLon * 1.0f / geoPoints.size()) / 1E6;
            } else {
                // A geometry that yields no points puts the centre at 0,0 rather than keeping the
                // caller's values.
                centerLon_ = 0;
                centerLat_ = 0;
            }
        }
        // One requestId groups all services of this send, and it is the value afterSendSuccess
        // reports. Each service also gets its own random id, which is replaced later by the
        // server's id.
        String requestId = java.util.UUID.randomUUID().toString();
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        for (CloudService cs : cloudServices) {
            cs.id = java.util.UUID.randomUUID().toString();
            cs.requestId = requestId;
            cs.bh = ""; //bh
            // Only pads get the fixed 530 by 426 picture size; on other devices picWidth and
            // picHeight keep whatever the service list builder set.
            if (PhoneUtil.isPad(surveyApp)) {
                //pad
                cs.picWidth = 530;
                cs.picHeight = 426;
            }
            cs.type = 2;
            cs.isCoorTrans = 0;
            if (!TextUtils.isEmpty(shape_wkt)) {//shape_wkt
                // wkt is written back out from the parsed geometry, so it reflects the
                // SRID-processed text rather than the caller's string.
                cs.wkt = geometry != null ? geometry.toText() : null;
                cs.shape = wkb;
            }
            cs.mj = areaNum;
            // This is the radius of a circle whose area equals mj, in the matching length unit; an
            // mj of 314.16 gives a radius of about 10.
            cs.radius = (float) Math.sqrt(areaNum / Math.PI); //半径
            cs.centerLat = centerLat_;
            cs.centerLon = centerLon_;
            cs.requestTime = requestTime;
            cs.mod = CloudMod.Gallery.getValue();
            cs.typeMark = 0;//type
        }
        if (onSendCloudListener != null) {
            onSendCloudListener.showSendingView();
        }
        // These are output parameters for addNewCloudQuery and the DB calls. They are final so the
        // anonymous classes can capture them, and the same buffers are reused for every service in
        // the loop.
        final StringBuffer strErr = new StringBuffer();
        final StringBuffer strCloudAreaCode = new StringBuffer();
        final StringBuffer strLocationName = new StringBuffer();
        final StringBuffer returnId = new StringBuffer();

        // The subscribe body posts every service in order and stops at the first failure. It emits
        // the whole list only when every post succeeded.
        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> e) throws Exception {
                boolean isSuccess = true;
                for (CloudService cs : cloudServices) {
                    // This overload passes dataid and theone into the JSON body; the call in the
                    // other overload leaves them out.
                    String cloudQueryStr = CloudUtil.changeNotArrayDateToJson(cs, dataid, theone);
                    isSuccess = CloudQueryInterface.getInstance(activity).addNewCloudQuery(cs.id, cs.nodeId,
                            cs.requestId,
                            cs.tag,
                            cs.typeMark, //type
                            cs.bh,
                            cloudQueryStr,
                            cs.centerLon, cs.centerLat,
                            CloudMod.valueOf(cs.mod),
                            strCloudAreaCode,
                            strLocationName,
                            returnId,
                            strErr);
                    if (!isSuccess) {
                        // After this onError the create emitter counts as disposed, so the
                        // isDisposed check after the loop skips the second onError.
                        e.onError(new Throwable("新增云查询请求失败：" + strErr));
                        break;
                    }
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    // The area code returned by the server is looked up locally. regionName is
                    // filled only when that lookup succeeds, but regionCode and locationName are
                    // always copied.
                    boolean isGetCountyNameSuccess = UserDbManager.getInstance(activity).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr);
                    if (isGetCountyNameSuccess) {
                        cs.regionName = countyInfo.name;
                    }
                    cs.regionCode = strCloudAreaCode.toString();
                    cs.locationName = strLocationName.toString();
                    // Any local row stored under the client-generated id is removed before cs.id
                    // switches to the server's returnId. As a result, the row saved on success is
                    // keyed by the server id.
                    boolean isCloudIdDbExist = CloudDbManager.getInstance(activity).isExistCloudId(cs.id, strErr);
                    if (isCloudIdDbExist) {
                        CloudDbManager.getInstance(activity).delCloudServiceFromDb(cs.id, strErr);
                    }
                    cs.id = returnId.toString();
                }
                if (!e.isDisposed()) {
                    if (isSuccess) {
                        e.onNext(cloudServices);
                        e.onComplete();
                    } else {
                        e.onError(new Throwable("新增云查询请求失败"));
                    }
                }
            }
        }).compose(RxJavaUtil.<List<CloudService>>transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> bean) throws Exception {
                // state 0 is set before each save. A failed save only leaves its message in strErr
                // and is not reported.
                for (CloudService cs : bean) {
                    cs.state = 0; //init zhuangtai
                    CloudDbManager.getInstance(activity).addNewCloudToDb(cs, strErr);
                }

                if (onSendCloudListener != null) {
                    onSendCloudListener.hideSendingView();
                }

                // Without dialogs, the caller is told of success at once.
                if (!needShowSucDlg) {
                    if (onSendCloudListener != null) {
                        onSendCloudListener.afterSendSuccess(requestId);
                    }
                    return;
                }

                // Two dialogs are shown one after the other without waiting. The first closes
                // after 3000 ms; the second, built with "15", closes after 3500 ms, and only its
                // dismissal reports success. If the activity is finishing at either check, the
                // method returns and afterSendSuccess is never called.
                final SuccessDialog dlgSuc = new SuccessDialog(activity);
                dlgSuc.setCancelable(false);
                dlgSuc.setCanceledOnTouchOutside(false);
                if (ActivityUtil.isActivityFinishing(activity)) {
                    return;
                }
                dlgSuc.show();
                Observable.timer(3000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long bean) throws Exception {
                        dlgSuc.dismiss();
                    }
                });

                final SuccessDialog dlgSuc_ = new SuccessDialog(activity, String.valueOf(15));
                dlgSuc_.setCancelable(false);
                dlgSuc_.setCanceledOnTouchOutside(false);
                if (ActivityUtil.isActivityFinishing(activity)) {
                    return;
                }
                dlgSuc_.show();
                Observable.timer(3500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long bean) throws Exception {
                        dlgSuc_.dismiss();
                        if (onSendCloudListener != null) {
                            onSendCloudListener.afterSendSuccess(requestId);
                        }
                    }
                });
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable bean) throws Exception {
                if (onSendCloudListener != null) {
                    onSendCloudListener.hideSendingView();
                }
                // Messages that mention "云查询权限范围" get a centred long toast asking the user to work
                // within their area; any other message is shown as it is.
                if (bean.getMessage() != null && bean.getMessage().contains("云查询权限范围")) {
                    ToastUtil.showMsgInCenterLongLager(activity, "请在您所在的辖区权限范围内操作", Gravity.CENTER);
                } else {
                    ToastUtil.showMsgLongTime(activity, bean.getMessage());
                }
                if (onSendCloudListener != null) {
                    // true tells the caller the failure came after sending had started.
                    onSendCloudListener.afterFail(true);
                }
            }
        });
    }

    /**
     * Builds the request from wkt alone. Area and centre are computed from the geometry, a POINT
     * becomes a drawn circle, and the area is converted before it is stored. There is no empty-wkt
     * branch here, so wkt is always parsed.
     */
    public static void sendCloudQuery(final Activity activity,
                                      final String wkt,
                                      final boolean needShowSucDlg,
                                      final OnSendCloudListener onSendCloudListener) {
        SurveyApp surveyApp = (SurveyApp) activity.getApplication();
        boolean isOnlineLogin = surveyApp.isOnlineLogin();
        if (!isOnlineLogin) {
            ToastUtil.showMsg(activity, "离线登录状态，不支持使用该功能!");
            if (onSendCloudListener != null) {
                onSendCloudListener.noNetOrOffline();
            }
            return;
        }

        boolean isNetworkOk = ConnectUtil.isNetworkConnected(activity);
        if (!isNetworkOk) {
            ToastUtil.showMsg(activity, "当前网络连接不可用，请打开网络后再重试！");
            if (onSendCloudListener != null) {
                onSendCloudListener.noNetOrOffline();
            }
            return;
        }

        // Same tag reset as in the other overload: "基础" tags are on and locked, and the rest are
        // off.
        List<CloudTag> currentTags = CloudUtil.getNationCloudTagsFromNodes(surveyApp.getCloudNodeList()); //重新获取
        if (currentTags != null) {
            for (CloudTag tag : currentTags) {
                if (tag.getTag().contains("基础")) {
                    tag.setSel(true);
                    tag.setCanChangeSel(false);
                } else {
                    tag.setSel(false);
                    tag.setCanChangeSel(true);
                }
            }
        }
        final List<CloudService> cloudServices = CloudUtil.getNationCloudServicesFromTags(currentTags);
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(activity, surveyApp.getResources().getString(R.string.no_cloud_query_item_tips));
            if (onSendCloudListener != null) {
                onSendCloudListener.afterFail(false);
            }
            return;
        }
        com.vividsolutions.jts.io.WKTReader reader = new com.vividsolutions.jts.io.WKTReader();
        com.vividsolutions.jts.io.WKBWriter wkbWriter = new com.vividsolutions.jts.io.WKBWriter();
        com.vividsolutions.jts.geom.Geometry geometry = null;

        byte[] wkb = null;
        String shape_wkt = "";  //首先是WKT
        try {
            shape_wkt = GeometryUtil.wktShapeReplaceSRID(wkt);
            geometry = reader.read(shape_wkt);
            wkb = wkbWriter.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(activity, "获取多边形信息失败：" + e.getMessage());
            // As in the other overload, a parse failure returns without any listener callback.
            return;
        }
        if (geometry == null) {
            ToastUtil.showMsg(activity, "获取多边形失败");
            return;
        }
        // 中心点 面积
        double areaNumT = 0;
        double centerLon_ = 0, centerLat_ = 0;
        // The centre is the vertex mean in microdegrees, as in the other overload, and the area
        // comes from MapUtil.getArea. With no points, both stay 0.
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geometry);
        if (geoPoints != null  && geoPoints.size() != 0) {
            long totalLat = 0;
            long totalLon = 0;
            for (GeoPoint p : geoPoints) {
                totalLat += p.mLat;
                totalLon += p.mLon;
            }
            centerLat_ = (totalLat * 1.0f / geoPoints.size()) / 1E6;
            centerLon_ = (totalLon * 1.0f / geoPoints.size()) / 1E6;
            areaNumT = MapUtil.getArea(geometry);
        }
        //点的话  需要进行修改  属于绘制
        if (shape_wkt.contains("POINT")) {
            // The centre goes back to integer microdegrees, so 30.5 becomes 30500000; the int cast
            // drops any fraction.
            GeoPoint geoPoint = new GeoPoint(
                    (int) (centerLat_ * 1E6),
                    (int) (centerLon_ * 1E6));
            float dist = Spatialcalculate.getDistOnMap(geoPoint, 200);//外接圆半径
            MapPos mapPos = PubDef.GeoPointToMapPosMec(geoPoint);
            ArrayList<MapPos> posList = new ArrayList<>();
            // minstep is π/20, so the loop places about 20 vertices. Because x uses sin and y uses
            // cos, it starts one step clockwise from straight up.
            double minstep = 0.15707963267948966192313216916398;
            for (double f = minstep; f <= 2 * Math.PI; f += minstep) {
                MapPos cirPos = new MapPos(
                        mapPos.getX() + dist * Math.sin(f),
                        mapPos.getY() + dist * Math.cos(f));
                posList.add(PubDef.MapPosMecToPos84(cirPos));
            }
            Geometry geo = GeometryUtil.getWktPolygonByPos(posList);
            // The circle's area from toAreaMapPos replaces the getArea value taken from the point.
            areaNumT = com.garralin.cloudquery_leader.app.Spatialcalculate.toAreaMapPos(posList);
            //WKT 点转为多边形
            shape_wkt = geo.toString();
            try {
                shape_wkt = GeometryUtil.wktShapeReplaceSRID(shape_wkt);
                geometry = reader.read(shape_wkt);
                wkb = wkbWriter.write(geometry);
            } catch (ParseException e) {
                e.printStackTrace();
                ToastUtil.showMsg(activity, "绘制点云查询失败：" + e.getMessage());
                return;
            }
        }
        // Converts the area at 666.66 per unit, rounded half-up to two decimals; for example,
        // 10000 gives 15.00015, stored as 15.0.
        BigDecimal decimal = BigDecimal.valueOf(areaNumT / 666.66); //用 得到的面积  除以666.66得到面积  mj
        areaNumT = decimal.setScale(2, RoundingMode.HALF_UP).doubleValue(); //亩的单位
        String requestId = java.util.UUID.randomUUID().toString(); //创建一个ID
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        for (CloudService cs : cloudServices) {
            cs.id = java.util.UUID.randomUUID().toString();
            cs.requestId = requestId;
            cs.bh = ""; //bh
            if (PhoneUtil.isPad(surveyApp)) {
                //pad
                cs.picWidth = 530;
                cs.picHeight = 426;
            }
            cs.type = 2;
            cs.isCoorTrans = 0;
            cs.wkt = geometry.toText();
            cs.shape = wkb;
            cs.mj = areaNumT;
            // The radius is derived from the rounded converted value, not from the raw area.
            cs.radius = (float) Math.sqrt(areaNumT / Math.PI); //半径
            cs.centerLat = centerLat_;
            cs.centerLon = centerLon_;
            cs.requestTime = requestTime;
            cs.mod = CloudMod.Gallery.getValue();
            cs.typeMark = 0;//type
        }
        if (onSendCloudListener != null) {
            onSendCloudListener.showSendingView();
        }
        final StringBuffer strErr = new StringBuffer();
        final StringBuffer strCloudAreaCode = new StringBuffer();
        final StringBuffer strLocationName = new StringBuffer();
        final StringBuffer returnId = new StringBuffer();

        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> e) throws Exception {
                boolean isSuccess = true;
                for (CloudService cs : cloudServices) {
                    // This overload serialises the service without dataid and theone.
                    String cloudQueryStr = CloudUtil.changeNotArrayDateToJson(cs);
                    isSuccess = CloudQueryInterface.getInstance(activity).addNewCloudQuery(cs.id, cs.nodeId,
                            cs.requestId,
                            cs.tag,
                            cs.typeMark, //type
                            cs.bh,
                            cloudQueryStr,
                            cs.centerLon, cs.centerLat,
                            CloudMod.valueOf(cs.mod),
                            strCloudAreaCode,
                            strLocationName,
                            returnId,
                            strErr);
                    if (!isSuccess) {
                        e.onError(new Throwable("新增云查询请求失败：" + strErr));
                        break;
                    }
                    // The error handling, id swap and DB bookkeeping follow the other overload
                    // step for step.
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();  //县级名称
                    boolean isGetCountyNameSuccess = UserDbManager.getInstance(activity).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr);
                    if (isGetCountyNameSuccess) {
                        cs.regionName = countyInfo.name;
                    }
                    cs.regionCode = strCloudAreaCode.toString();
                    cs.locationName = strLocationName.toString();
                    boolean isCloudIdDbExist = CloudDbManager.getInstance(activity).isExistCloudId(cs.id, strErr);
                    if (isCloudIdDbExist) {
                        CloudDbManager.getInstance(activity).delCloudServiceFromDb(cs.id, strErr);
                    }
                    cs.id = returnId.toString();
                }
                if (!e.isDisposed()) {
                    if (isSuccess) {
                        e.onNext(cloudServices);
                        e.onComplete();
                    } else {
                        e.onError(new Throwable("新增云查询请求失败"));
                    }
                }
            }
        }).compose(RxJavaUtil.<List<CloudService>>transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> bean) throws Exception {
                for (CloudService cs : bean) {
                    cs.state = 0; //init zhuangtai
                    CloudDbManager.getInstance(activity).addNewCloudToDb(cs, strErr);
                }

                if (onSendCloudListener != null) {
                    onSendCloudListener.hideSendingView();
                }

                if (!needShowSucDlg) {
                    if (onSendCloudListener != null) {
                        onSendCloudListener.afterSendSuccess(requestId);
                    }
                    return;
                }

                // Same two-dialog sequence as in the other overload; afterSendSuccess fires only
                // from the 3500 ms timer.
                final SuccessDialog dlgSuc = new SuccessDialog(activity);
                dlgSuc.setCancelable(false);
                dlgSuc.setCanceledOnTouchOutside(false);
                if (ActivityUtil.isActivityFinishing(activity)) {
                    return;
                }
                dlgSuc.show();
                Observable.timer(3000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long bean) throws Exception {
                        dlgSuc.dismiss();
                    }
                });

                final SuccessDialog dlgSuc_ = new SuccessDialog(activity, String.valueOf(15));
                dlgSuc_.setCancelable(false);
                dlgSuc_.setCanceledOnTouchOutside(false);
                if (ActivityUtil.isActivityFinishing(activity)) {
                    return;
                }
                dlgSuc_.show();
                Observable.timer(3500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long bean) throws Exception {
                        dlgSuc_.dismiss();
                        if (onSendCloudListener != null) {
                            onSendCloudListener.afterSendSuccess(requestId);
                        }
                    }
                });
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable bean) throws Exception {
                if (onSendCloudListener != null) {
                    onSendCloudListener.hideSendingView();
                }
                if (bean.getMessage() != null && bean.getMessage().contains("云查询权限范围")) {
                    ToastUtil.showMsgInCenterLongLager(activity, "请在您所在的辖区权限范围内操作", Gravity.CENTER);
                } else {
                    ToastUtil.showMsgLongTime(activity, bean.getMessage());
                }
                if (onSendCloudListener != null) {
                    onSendCloudListener.afterFail(true);
                }
            }
        });
    }


    /**
     * Callbacks from sendCloudQuery. Gating failures call only noNetOrOffline or afterFail(false).
     * Once sending starts, showSendingView and hideSendingView bracket the request, followed by
     * afterSendSuccess or afterFail(true).
     */
    public interface OnSendCloudListener {
        /**
         * Receives the requestId shared by all services just sent.
         */
        void afterSendSuccess(String requestId);

        void showSendingView();

        void hideSendingView();

        void noNetOrOffline();

        /**
         * false when no cloud service was available to send; true when the request failed after
         * showSendingView.
         */
        void afterFail(boolean isPreSend);
    }
}
