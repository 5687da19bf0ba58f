/*
 * Builds one cloud query request per enabled national cloud service for the current parcel's
 * geometry, submits them, records them locally and then updates the parcel. sendCloudQuery1 runs
 * in order: it checks online login and network, ranks and selects the tags, parses the parcel's
 * WKT (a point becomes a 200 m circle), computes centre and area, and stamps every CloudService
 * with a shared request id. The services are then submitted on a worker thread, one blocking call
 * at a time. On success the main thread saves them locally, advances the parcel status and
 * refreshes the detail screen; on failure it shows a message and saves through the gallery path.
 * The StringBuffer fields act as out-parameters that the blocking calls write and later steps read
 * back.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.Gravity;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import reactive.DownloadTask;
import reactive.Emitter;
import reactive.SourceOnSubscribe;

import functions.ConsumerCallback;

import schedulers.MainScheduler;

/**
 * Fields are shared between the worker-thread subscribe body and the main-thread callbacks, so
 * they must be filled in before sendCloudQuery1 starts.
 */
public class ConfigTaskPlotMultiMgr extends BaseUIMgr {
    /**
     * Holds the result of the most recent addNewCloudQuery call; a false value stops the
     * submission loop.
     */
    private boolean m_bResult = false;
    /**
     * Receives error text from every database and network call here, so after several calls it may
     * hold text from more than one of them.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * Written by addNewCloudQuery, then read to set regionCode and to look up the county name.
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    /**
     * Receives the server-side id, which replaces the locally generated CloudService.id after a
     * successful submit.
     */
    private StringBuffer returnId = new StringBuffer();
    /**
     * Built from the selected tags in sendCloudQuery1 and then shared with the worker thread and
     * the success callback.
     */
    private List<CloudService> cloudServices;
    /**
     * Selects which geometry key is read: f_shape1 when true, f_shape otherwise, both for building
     * the query and for the later layer refresh.
     */
    private boolean isShape1;
    /**
     * The parcel record whose f_requestid and f_status fields are updated and persisted through
     * dataManager.
     */
    private ConfigTaskTuban configTaskTuban;
    ProgressDialog mProgressDialog;
    ConfigTaskDataManager dataManager;
    ConfigTaskInfo taskInfo;
    /**
     * 实际地块Map
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    /**
     * These three buffers are only read here, passed unchanged to refreshLayerDatas after a
     * successful query.
     */
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();

    /**
     * 过滤出基础、时序影像、高级查询、多年现状的云查询列表，拼装成CloudService对象，并提交
     */
    private void sendCloudQuery1() {
        //过滤出基础、时序影像、高级查询、多年现状的云查询列表，拼装成CloudService对象，并提交
        if (!mApp.isOnlineLogin()) {
            // The query needs the server, so an offline login ends the method before any dialog or
            // state change.
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // Collects the tags that are turned into services; it stays empty when there are no
        // national tags.
        List<CloudTag> cloudTags = new ArrayList<>();//云查询项列表
        List<CloudTag> nationTags = CloudUtil
                .getNationCloudTagsFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isNotEmpty(nationTags)) {
            for (CloudTag tag : nationTags) {
                // Tags containing the basic marker are always selected and cannot be deselected,
                // while every other tag starts deselected but can be toggled.
                if (tag.getTag().contains("基础")) {
                    //如果是基础项，设成默认选中
                    tag.setSel(true);
                    tag.setCanChangeSel(false);
                } else {
                    tag.setSel(false);
                    tag.setCanChangeSel(true);
                }
            }
            //基础云查询显示在第一个位置，时序影像第二，高级查询第三，多年现状第四
            Collections.sort(nationTags, new Comparator<CloudTag>() {
                @Override
                public int compare(CloudTag o1, CloudTag o2) {
                    // Keywords are checked in rank order: the first keyword found in either tag
                    // decides the result, and null tags never match. Two tags with none of the
                    // keywords compare as 0, and because Collections.sort is stable they keep
                    // their original relative order after the ranked ones.
                    if (o1.getTag() != null && o1.getTag().contains("基础")) {
                        return o2.getTag() != null && o2.getTag().contains("基础") ? 0 : -1;
                    }
                    if (o2.getTag() != null && o2.getTag().contains("基础")) {
                        return 1;
                    }
                    if (o1.getTag() != null && o1.getTag().contains("时序影像")) {
                        return o2.getTag() != null && o2.getTag().contains("时序影像") ? 0 : -1;
                    }
                    if (o2.getTag() != null && o2.getTag().contains("时序影像")) {
                        return 1;
                    }
                    if (o1.getTag() != null && o1.getTag().contains("高级查询")) {
                        return o2.getTag() != null && o2.getTag().contains("高级查询") ? 0 : -1;
                    }
                    if (o2.getTag() != null && o2.getTag().contains("高级查询")) {
                        return 1;
                    }
                    if (o1.getTag() != null && o1.getTag().contains("多年现状")) {
                        return o2.getTag() != null && o2.getTag().contains("多年现状") ? 0 : -1;
                    }
                    if (o2.getTag() != null && o2.getTag().contains("多年现状")) {
                        return 1;
                    }
                    return 0;
                }
            });
            // Every national tag is added whether selected or not, so the selection state set
            // above is left to getNationCloudServicesFromTags.
            cloudTags.addAll(nationTags);
        }

        cloudServices = CloudUtil
                .getNationCloudServicesFromTags(cloudTags);
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext,
                    mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            // With nothing to query, the parcel is still saved and the view refreshed, just as on
            // the failure path.
            saveGalleryAndRefresh(configTaskTuban);
            return;
        }

        // Reads the chosen geometry key from tuBanKeyValue.
        String wkt = (isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape"));
        WKTReader reader = new WKTReader();
        WKBWriter wr = new WKBWriter();
        com.vividsolutions.jts.geom.Geometry geometry = null;
        byte[] bytes = null;
        try {
            // The parsed geometry also gives the WKB bytes stored in CloudService.shape, so both
            // forms describe the same shape.
            geometry = reader.read(wkt);
            bytes = wr.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (geometry == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }
        double area = 0;//面积，单位m2
        double centerLat = 0;
        double centerLon = 0;
        //整个多边形的中心点（注意，是封闭多边形时候该坐标值不在图形当中。可以不用考虑）
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geometry);
        // mLat and mLon are cast to long, so each coordinate is summed in whole units before
        // averaging.
        if (geoPoints.size() > 0) {
            long sumY = 0;
            long sumX = 0;
            for (GeoPoint geoPoint : geoPoints) {
                sumY += (long) geoPoint.mLat;
                sumX += (long) geoPoint.mLon;
            }
            // Integer division, then scaling by 1e6. Example: mLat values 30000000 and 30000003
            // give a sum of 60000003, divided by 2 that is 30000001, so centerLat is 30.000001.
            centerLat = (sumY / geoPoints.size()) / 1000000.0;
            centerLon = (sumX / geoPoints.size()) / 1000000.0;
            area = MapUtil.getArea(geometry);
        }
        // A point has no area, so it is replaced by a circular polygon around the computed centre,
        // and area and geometry are recomputed from it.
        if (wkt.contains("POINT")) {
            // 点模式，则自动取周边200米
            GeoPoint geoPoint = new GeoPoint((int) (centerLat * 1e6), (int) (centerLon * 1e6));
            float nearByDistance = 200;
            // Converts the 200 m ground distance into map units at this location, so the circle
            // radius is measured in the same units as the Mercator MapPos.
            float distOnMap = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(geoPoint, nearByDistance);
            MapPos mapPos = PubDef.GeoPointToMapPosMec(geoPoint);
            ArrayList<MapPos> posArrayList = new ArrayList<>();
            double pt = Math.PI / 20; // 离散时进行的步长
            double x, y; // 定义多边形点的x,y值
            // Vertices are placed in steps of π/20 up to a full turn. x uses sin and y uses cos,
            // so the ring starts just clockwise of north. Each vertex is converted back to WGS84
            // before it is stored.
            for (double i = pt; i <= 2 * Math.PI; i += pt) {
                x = mapPos.getX() + distOnMap * Math.sin(i); // 生成多边形经度
                y = mapPos.getY() + distOnMap * Math.cos(i); // 生成多边形纬度
                posArrayList.add(PubDef.MapPosMecToPos84(new MapPos(x, y)));
            }

            com.vividsolutions.jts.geom.Geometry geom = getWktPolygonByPos(posArrayList);
            // Area is recalculated from the circle's vertices, replacing the value that
            // MapUtil.getArea gave for the bare point.
            area = Spatialcalculate.toAreaMapPos(posArrayList);

            wkt = geom.toString();
            try {
                // The circle is round-tripped through WKT so that geometry and bytes match the
                // polygon rather than the original point.
                geometry = reader.read(wkt);
                bytes = wr.write(geometry);
            } catch (ParseException e) {
                e.printStackTrace();
                ToastUtil.showMsg(mContext, "绘制点云查询失败：" + e.getMessage());
                return;
            }

        }
        // Area in m² divided by 666.66, rounded half-up to two decimals. Example: 1333.32 m² gives
        // 2.00.
        BigDecimal mj = new BigDecimal(area / 666.66).setScale(2, BigDecimal.ROUND_HALF_UP);
        // One requestId ties together all services in this submission and is also written to the
        // parcel's f_requestid below.
        String requestId = UUID.randomUUID().toString();
        String timeFormat = Constant.SDF_REQUESTTIME_DB.format(new Date());
        // Every service gets its own fresh id but the same request metadata, geometry, centre and
        // size.
        for (CloudService cloudService : cloudServices) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = requestId;
            cloudService.bh = "";
            // Only pads override the picture size; on other devices the values from
            // getNationCloudServicesFromTags stay in place.
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = 2;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = geometry.toText();
            cloudService.shape = bytes;
            cloudService.mj = mj.doubleValue();
            // Radius of a circle with area mj, taken as sqrt(mj / π). Example: mj 2.00 gives
            // sqrt(0.6366), about 0.798.
            cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(mj)) / Math.PI);
            cloudService.centerLat = centerLat * 1.0;
            cloudService.centerLon = centerLon * 1.0;
            cloudService.requestTime = timeFormat;
            cloudService.mod = CloudMod.Gallery.getValue();
            cloudService.typeMark = 0;
        }

        //把requestid保存到图斑
        List<TaskField> taskFields = configTaskTuban.getTaskFields();
        // Only the first field named f_requestid is set; if none exists the parcel keeps no
        // request id.
        for (TaskField field : taskFields) {
            if (field.f_fieldname.equals("f_requestid")) {
                field.setValue(requestId);
                break;
            }
        }

        // The dialog is created once and reused on later calls, then shown again before the
        // background work starts.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        //在子线程中逐个提交云查询请求，结果回到主线程处理
        DownloadTask.create(new SourceOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(Emitter<List<CloudService>> e) throws Exception {
                // Stays true unless a submission fails, so onNext and onComplete are never sent
                // after onError.
                boolean flag = true;
                for (CloudService cloudService : cloudServices) {
                    // Services on this node are saved locally with state -1 and skip both the
                    // server call and the region and id updates below.
                    if ("dc155516-9f49-4857-878a-45746cb0b434".equalsIgnoreCase(cloudService.nodeId)) {
                        //该节点不提交请求，只写入本地库
                        cloudService.state = -1;
                        CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                        continue;
                    } else {
                        //2.阻塞式调用上传接口
                        String content = CloudUtil.changeNotArrayDateToJson(cloudService);
                        // Blocking call on the worker thread. It fills strCloudAreaCode,
                        // strLocationName and returnId, which the lines after it read.
                        m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id,
                                cloudService.nodeId,
                                cloudService.requestId,
                                cloudService.tag,
                                cloudService.typeMark,
                                cloudService.bh, content,
                                cloudService.centerLon, cloudService.centerLat,
                                CloudMod.valueOf(cloudService.mod),
                                strCloudAreaCode, strLocationName, returnId, strErr);
                        // The first failure ends the whole loop, so services later in the list are
                        // not submitted.
                        if (!m_bResult) {
                            e.onError(new Throwable("新增云查询请求失败：" + strErr));
                            flag = false;
                            break;
                        }
                    }
                    // The region name is set only when the county code lookup succeeds, but the
                    // code and location name are always copied.
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(
                            strCloudAreaCode.toString(), countyInfo, strErr)) {
                        cloudService.regionName = countyInfo.name;
                    }
                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();
                    // Removes any local row stored under the temporary id before the id is
                    // replaced with the server's id, so no row is left under the old id.
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                    }
                    cloudService.id = returnId.toString();
                }
                if (flag) {
                    e.onNext(cloudServices);
                    e.onComplete();
                }
            }
        })
                .compose(RxJavaUtil.<List<CloudService>>transformerToMain())
                .subscribe(new ConsumerCallback<List<CloudService>>() {
                    @Override
                    public void accept(List<CloudService> cloudServices) throws Exception {
                        //插入本地数据库，记录云查询。
                        for (CloudService cloudService : cloudServices) {
                            // Runs on the main thread; each service is saved with state 0 under
                            // the id set by the worker.
                            cloudService.state = 0;
                            CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                        }

                        //进度框小时动画
                        mProgressDialog.dismiss();
                        //更新状态为云查询上传成功，并弹框等待3秒
                        final SuccessDialog upSuccessDialog = new SuccessDialog(mContext);
                        upSuccessDialog.setCancelable(false);
                        upSuccessDialog.setCanceledOnTouchOutside(false);
                        upSuccessDialog.show();
                        // The first success dialog closes itself after 3000 ms.
                        DownloadTask.timer(3000, TimeUnit.MILLISECONDS).observeOn(MainScheduler.mainThread())
                                .subscribeNext(new ConsumerCallback<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        upSuccessDialog.dismiss();
                                    }
                                });

                        //图斑状态更改，如果没有提交解译审核，需要更新状态为待解译审核
                        if (!dataManager.updateData(configTaskTuban, " f_id =? ",
                                new String[]{tuBanKeyValue.get("f_id")})) {
                            // A failed update is only logged, and the flow still goes on to the
                            // status check and the screen refresh.
                            Log.e("haha", "accept: " + strErr);
                        }

                        // Status "4" is moved to "5" both in the in-memory map and in the parcel's
                        // f_status field, and then saved again.
                        if (tuBanKeyValue.get("f_status").equals("4")) {
                            tuBanKeyValue.put("f_status", "5");
                            List<TaskField> taskFields = configTaskTuban.getTaskFields();
                            for (TaskField field : taskFields) {
                                if (field.f_fieldname.equals("f_status")) {
                                    field.setValue(5);
                                    break;
                                }
                            }
                            dataManager.updateData(configTaskTuban, " f_id =? ",
                                    new String[]{tuBanKeyValue.get("f_id")});
                        }
                        // The second dialog's delay is the 0x0dac ms timer below; when it fires,
                        // the dialog closes and the refresh and navigation run.
                        final SuccessDialog cloudQuerySuccessDilog = new SuccessDialog(mContext, String.valueOf(15));
                        cloudQuerySuccessDilog.setCancelable(false);
                        cloudQuerySuccessDilog.setCanceledOnTouchOutside(false);
                        cloudQuerySuccessDilog.show();
                        DownloadTask.timer(0x0dac, TimeUnit.MILLISECONDS).observeOn(MainScheduler.mainThread())
                                .subscribeNext(new ConsumerCallback<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        cloudQuerySuccessDilog.dismiss();
                                        // The same geometry key as at the start of the method is
                                        // used, so the detail layer is refreshed with the shape
                                        // that was queried.
                                        String spatial;
                                        if (isShape1) {
                                            spatial = tuBanKeyValue.get("f_shape1");
                                        } else {
                                            spatial = tuBanKeyValue.get("f_shape");
                                        }
                                        // Refreshes whichever detail manager the task is
                                        // configured to use, then updates its navigation and cloud
                                        // icons.
                                        if (taskInfo.isUseNewDetail()) {
                                            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(spatial, xzqdmBuf.toString(),
                                                    xzqmcBuf.toString(), xzqdmSysBuf.toString());
                                            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
                                            mUiMgr.getConfigTaskTubanNewDetailMgr().resetCloudIcon();
                                        } else {
                                            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(spatial, xzqdmBuf.toString(),
                                                    xzqmcBuf.toString(), xzqdmSysBuf.toString());
                                            mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
                                            mUiMgr.getConfigTaskTubanDetailMgr().resetCloudIcon();
                                        }
                                        // Leaves this screen only after the refresh, once the
                                        // delayed dialog has closed.
                                        backBtnClick();
                                    }
                                });
                    }
                }, new ConsumerCallback<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mProgressDialog.dismiss();
                        //弹框
                        if (throwable.getMessage().contains("云查询权限范围")) {
                            // Messages that mention the jurisdiction-permission phrase get a fixed
                            // centred prompt, while all others show the raw error text.
                            ToastUtil.showMsgInCenterLongLager(mContext,
                                    "请在您所在的辖区权限范围内操作", Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        } else {
                            ToastUtil.showMsgLongTime(mContext, throwable.getMessage());
                        }
                        //云查询失败保存列表
                        saveGalleryAndRefresh(configTaskTuban);
                    }
                });

    }
}
