/*
 * Saves an edited or newly added task polygon record ("tuban") to the local task database, and
 * sends that polygon as a new cloud query. saveTemp gathers each tab fragment's values into
 * configTaskTuban, then inserts it or updates it by f_id, together with its parent.
 * sendNewCloudQuery1 reads the geometry from tuBanKeyValue and turns a point into a circle. It
 * fills every selected CloudService with the same request data and submits each one in an Rx
 * chain. It then stores the services and writes the shared request id back into the record. The
 * StringBuffer fields strErr, strCloudAreaCode, strLocationName and returnId are shared output
 * buffers reused across these calls.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskTab3Fragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Holds the record being edited (configTaskTuban), its optional parent (mParent), the tab
 * fragments that supply its field values and the photo fragment, and listens for view clicks and
 * keyboard events.
 */
public class ConfigTaskTubanNewDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    /**
     * Tab fragments by key; saveTemp visits each one and merges its tab info into configTaskTuban.
     */
    private Map<String, ConfigTaskTab3Fragment> tabFragments = new Hashtable<>();
    private BasePhotoFragment photoFragment;

    /**
     * Error buffer passed to every database and cloud call, so it can carry text from more than
     * one failed call.
     */
    private StringBuffer strErr = new StringBuffer();
    ConfigTaskDataManager dataManager;

    ConfigTaskTuban configTaskTuban;//保存的临时数据
    private ConfigTaskTuban mParent;//父级任务
    private boolean isNewAdd;


    /**
     * Field name to string value of the current record; the code reads f_id, f_status, f_shape and
     * f_shape1 here and writes f_status and f_requestid back.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    private List<CloudService> cloudServices;
    /**
     * 返回结果
     **/
    private boolean m_bResult = false;

    /**
     * 用于保存目标区域代码
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();

    /**
     * 用于保存区域名称
     **/
    private StringBuffer strLocationName = new StringBuffer();

    /**
     * Receives the server-side id from addNewCloudQuery, which then replaces the locally generated
     * service id.
     */
    private StringBuffer returnId = new StringBuffer();



    /**
     * Created on first use and reused by later queries.
     */
    ProgressDialog mProgressDialog;
    private ImageView snapDetailIvCloud;

    /**
     * 临时保存
     */
    private void saveTemp() {
        // Each fragment first saves and clears its original gallery, then its TabTaskInfo is
        // merged into configTaskTuban by saveConfigTuBan; this must happen before the insert or
        // update below so the stored row holds the current tab values.
        Iterator temp = tabFragments.keySet().iterator();//迭代器
        if (tabFragments.size() != 0) {
            while (temp.hasNext()) {
                String key = (String) temp.next();
                ConfigTaskTab3Fragment fragment = tabFragments.get(key);
                fragment.save(null);
                fragment.setOrginGallery(null);
                TabTaskInfo info = fragment.getTabInfo();
                saveConfigTuBan(info);
            }
        }
        // Photo changes are marked as handled whether the record is new or existing.
        photoFragment.resetChange();
        if (isNewAdd) {
            // New records are only inserted; the status change and parent update below apply only
            // to existing records.
            if(!dataManager.insertData(configTaskTuban,strErr)){
                ToastUtil.showMsg(mContext,strErr.toString());
            }
        } else {
            //图斑状态为4时改为5，父级图斑同步修改
            if(String.valueOf(4).equals(tuBanKeyValue.get("f_status"))){
                tuBanKeyValue.put("f_status",String.valueOf(5));

                for (TaskField taskField:configTaskTuban.getTaskFields()){
                    if(taskField.f_fieldname.equals("f_status")){
                        taskField.setValue(5);
                        break;
                    }
                }
                ConfigTaskTuban temptuban = mParent;
                if (temptuban != null) {
                    for (TaskField taskField : temptuban.getTaskFields()) {
                        if (taskField.f_fieldname.equals("f_status")) {
                            taskField.setValue(5);
                            break;
                        }
                    }
                }
            }
            // Existing records are matched by the f_id from tuBanKeyValue, and the parent by its
            // own id. The parent is written back even when its status was not changed.
            dataManager.updateData(configTaskTuban,"f_id=?",new String[]{tuBanKeyValue.get("f_id")});
            if(mParent!=null){
                dataManager.updateData(mParent,"f_id=?",new String[]{mParent.getFid()});
            }
            refreshListDatas();
        }
    }
    /**
     * @param tuban 多边形生成各服务的wkt
     **/
    private void sendNewCloudQuery(final ConfigTaskTuban tuban)
    {
        // Passes straight through to sendNewCloudQuery1.
        sendNewCloudQuery1(tuban);
    }

    private void sendNewCloudQuery1( final ConfigTaskTuban tuban){
        // Stops with a toast when the login is offline or no network is connected, before any
        // service or geometry work is done.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(this.mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        //判断网络是否可用
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(this.mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        List<CloudTag> tags = new ArrayList<>();
        // Only national cloud tags are offered. Tags containing "基础" are selected and locked, and
        // all other tags are unselected but can be changed.
        List<CloudTag> nationTags = CloudUtil.getNationCloudTagsFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isNotEmpty(nationTags)) {
            // 默认只勾选基础影像
            for (CloudTag tag : nationTags) {
                if (tag.getTag().contains("基础")) {
                    tag.setSel(true);
                    tag.setCanChangeSel(false); // 选中状态不能改
                } else {
                    tag.setSel(false);
                    tag.setCanChangeSel(true); // 非选中状态可以改
                }
            }
            //设置指定标签排序
            Collections.sort(nationTags, new Comparator<CloudTag>() {
                // Orders tags whose text contains "基础" first, then "时序影像", then "高级查询", then
                // "多年现状", then the rest. Two tags in the same group compare equal, and
                // Collections.sort is stable, so they keep their original order.
                @Override
                public int compare(CloudTag tag1, CloudTag tag2) {
                    // 指定顺序的标签优先排序
                    if (tag1.getTag()!=null&&tag1.getTag().contains("基础")) {
                        return tag2.getTag()!=null&&tag2.getTag().contains("基础") ? 0 : -1;
                    }
                    if (tag2.getTag()!=null&&tag2.getTag().contains("基础")) {
                        return 1;
                    }
                    if (tag1.getTag()!=null&&tag1.getTag().contains("时序影像")) {
                        return tag2.getTag()!=null&&tag2.getTag().contains("时序影像") ? 0 : -1;
                    }
                    if (tag2.getTag()!=null&&tag2.getTag().contains("时序影像")) {
                        return 1;
                    }
                    if (tag1.getTag()!=null&&tag1.getTag().contains("高级查询")) {
                        return tag2.getTag()!=null&&tag2.getTag().contains("高级查询") ? 0 : -1;
                    }
                    if (tag2.getTag()!=null&&tag2.getTag().contains("高级查询")) {
                        return 1;
                    }
                    if (tag1.getTag()!=null&&tag1.getTag().contains("多年现状")) {
                        return tag2.getTag()!=null&&tag2.getTag().contains("多年现状") ? 0 : -1;
                    }
                    if (tag2.getTag()!=null&&tag2.getTag().contains("多年现状")) {
                        return 1;
                    }
                    return 0;
                }
            });
            tags.addAll(nationTags);
        }
        // 获取云查询服务列表
        cloudServices = CloudUtil.getNationCloudServicesFromTags(tags);
        // With no services for the chosen tags, nothing is sent and no dialog is shown.
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            return;
        }

        // Uses the f_shape1 geometry when it is non-empty; otherwise it falls back to f_shape.
        String wktInfo = tuBanKeyValue.get("f_shape1");
        if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
            wktInfo = tuBanKeyValue.get("f_shape");
        }
        //获取多边形信息
        double mj = 0;
        double lat = 0;
        double lon = 0;

        WKTReader reader = new WKTReader();
        Geometry pointGeometry = null;
        WKBWriter writer = new WKBWriter();

        byte[] shapeInfo;
        try {
            // The WKT is parsed once to get WKB bytes for service.shape. A parse failure shows its
            // message and ends the query.
            pointGeometry = reader.read(wktInfo);
            shapeInfo = writer.write(pointGeometry);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (pointGeometry == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }

        //坐标点的经纬度为扩大1000000倍的整数
        ArrayList<GeoPoint> points = MapUtil.getGeoPointList(pointGeometry);
        //多边形面积
        double area = 0.0;
        if (points != null && points.size() != 0) {
            // Coordinates are summed as longs and divided by the count in integer arithmetic
            // before being scaled down. For example, 30123456 and 30123457 sum to 60246913, which
            // becomes 30123456 and then 30.123456.
            long latSum = 0;
            long lonSum = 0;
            for (GeoPoint geoPoint : points) {
                latSum += (long) geoPoint.mLat;
                lonSum += (long) geoPoint.mLon;
            }
            lat = latSum / points.size() / 1000000.0;
            lon = lonSum / points.size() / 1000000.0;
            // 以平米为单位的面积
            area = MapUtil.getArea(wktInfo);
        }

        //点状图形扩展为圆形多边形
        if (wktInfo.contains("POINT")) {
            // 点扩大200米
            double pointRadius = 200;

            GeoPoint geoPoint = new GeoPoint((int) (lat * 1000000), (int) (lon * 1000000));
            // 以点为中心、200米为半径的圆形数据
            float radius = Spatialcalculate.getDistOnMap(geoPoint, (float) pointRadius);
            // Steps π/20 around the circle, using sin for x and cos for y, so angles run clockwise
            // from north. Each vertex is converted back to WGS84 before the polygon is built.
            double deltaAngle = Math.PI / 20;
            MapPos centerPoint = PubDef.GeoPointToMapPosMec(geoPoint);
            ArrayList<MapPos> pointsArray = new ArrayList<MapPos>();
            for (double angle = deltaAngle; angle <= Math.PI * 2; angle += deltaAngle) {
                MapPos mapPos = new MapPos(centerPoint.getX() + radius * Math.sin(angle), centerPoint.getY() + radius * Math.cos(angle));
                pointsArray.add(PubDef.MapPosMecToPos84(mapPos));
            }
            Polygon polygon = getWktPolygonByPos(pointsArray);
            area = com.garralin.cloudquery_leader.app.Spatialcalculate.toAreaMapPos(pointsArray);

            wktInfo = polygon.toString();
            try {
                pointGeometry = reader.read(wktInfo);
                // The circle is parsed again so that pointGeometry and shapeInfo describe the
                // polygon sent to the services, not the original point.
                shapeInfo = writer.write(pointGeometry);
            } catch (ParseException e) {
                e.printStackTrace();
                ToastUtil.showMsg(mContext, "绘制点云查询失败：" + e.getMessage());
                return;
            }
        }
        mj = area;
        // The area is divided by 666.66 and rounded half-up to two decimals; for example, 1333.32
        // gives 2.00.
        BigDecimal b = new BigDecimal(mj / 666.66);
        // 保留两位小数
        mj = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        // 请求id
        String requestId = UUID.randomUUID().toString();
        // 请求时间
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        /** 设置各服务的请求参数 **/
        for (CloudService service : cloudServices) {
            // 生成服务id
            service.id = UUID.randomUUID().toString();
            // 设置请求id
            service.requestId = requestId;

            //编号置空
            service.bh = "";
            // 设置平板上的图片宽高
            if (PhoneUtil.isPad(this.mContext)) {
                // Only tablets get a fixed picture size of 530 by 426; on other devices these
                // fields keep whatever the service already holds.
                service.picWidth = 530;
                service.picHeight = 426;
            }
            // 设置查询类型
            service.type = 2;
            // 设置坐标转换标志
            service.isCoorTrans = 0;

            // 设置入参信息
            service.wkt = pointGeometry.toText();
            // wkt and shape both come from the final geometry, so for a point they hold the 200 m
            // circle.
            service.shape = shapeInfo;
            // 设置面积
            service.mj = mj;
            // 设置半径
            service.radius = (float) Math.sqrt((Float.parseFloat(String.valueOf(mj))) / Math.PI);
            // 设置中心点
            service.centerLat = lat * 1;
            service.centerLon = lon * 1;
            //设置请求时间
            service.requestTime = requestTime;
            // 设置来源
            service.mod = CloudMod.Gallery.getValue();

            service.typeMark = 0;
        }


        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();
        // Each service is sent in turn. A service on the fixed node id is written straight to the
        // local database with state -1, and every other service goes to the server through
        // addNewCloudQuery.
        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> emitter) throws Exception {
                boolean isSuccess = true;
                for (CloudService cloudService : cloudServices) {
                    if ("dc155516-9f49-4857-878a-45746cb0b434".equalsIgnoreCase(cloudService.nodeId)) {
                        // 该节点直接写入数据库
                        cloudService.state = -1;
                        CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                    } else {
                        String wkt = CloudUtil.changeNotArrayDateToJson(cloudService);
                        // The server call fills strCloudAreaCode, strLocationName and returnId,
                        // which are then read back into the service.
                        m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id,
                                cloudService.nodeId,
                                cloudService.requestId,
                                cloudService.tag,
                                cloudService.typeMark,
                                cloudService.bh,
                                wkt,
                                cloudService.centerLon,
                                cloudService.centerLat,
                                CloudMod.valueOf(cloudService.mod),
                                strCloudAreaCode,
                                strLocationName,
                                returnId,
                                strErr);
                        // The first failed request ends the loop with onError. isSuccess then
                        // stays false, so onNext is never called and no service reaches the
                        // success consumer.
                        if (!m_bResult) {
                            isSuccess = false;
                            emitter.onError(new Throwable("新增云查询请求失败：" + strErr));
                            break;
                        }

                        // 赋值区域信息
                        PubDef.CountyInfo info = new PubDef.CountyInfo();
                        // 获取数据库区域名称
                        if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), info, strErr)) {
                            cloudService.regionName = info.name;
                        }
                        cloudService.regionCode = strCloudAreaCode.toString();
                        cloudService.locationName = strLocationName.toString();

                        // 本地数据库已存在该id时先删除
                        if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                            CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                        }

                        cloudService.id = returnId.toString();
                    }
                }
                if (isSuccess) {
                    emitter.onNext(cloudServices);
                    emitter.onComplete();
                }
            }
        }).compose(RxJavaUtil.<List<CloudService>>transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> cloudServices) throws Exception {
                // Services sent to the server are stored here with state 0. The fixed-node
                // services were already stored with state -1 in the emitter and are skipped.
                for (CloudService cloudService : cloudServices) {
                    // 更新状态后写入数据库
                    if (!"dc155516-9f49-4857-878a-45746cb0b434".equalsIgnoreCase(cloudService.nodeId)) {
                        cloudService.state = 0;
                        CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                    }
                }

                mProgressDialog.dismiss();

                final SuccessDialog successDialog = new SuccessDialog(mContext);
                successDialog.setCancelable(false);
                successDialog.setCanceledOnTouchOutside(false);
                successDialog.show();

                // The success dialog cannot be cancelled by the user and closes itself after 3000
                // ms.
                Observable.timer(3000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        successDialog.dismiss();
                    }
                });

                // Every service carries the same requestId, so the first non-empty one is written
                // to tuBanKeyValue and to the f_requestid field of the passed tuban.
                for (CloudService cloudService : cloudServices) {
                    if (!TextUtils.isEmpty(cloudService.requestId)) {
                        tuBanKeyValue.put("f_requestid", cloudService.requestId);
                        for (TaskField taskField : tuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_requestid")) {
                                taskField.setValue(cloudService.requestId);
                                break;
                            }
                        }
                        break;
                    }
                }
                // Saves configTaskTuban by the f_id in tuBanKeyValue; a failed update only shows a
                // toast, and the icon and list are still refreshed.
                boolean isSuccess = dataManager.updateData(configTaskTuban,"f_id = ?",new String[]{tuBanKeyValue.get("f_id")});
                if (!isSuccess) {
                    ToastUtil.showMsg(mContext, "更新云查询错误!");
                }
                // 修改图标
                if (snapDetailIvCloud != null) {
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                }
                refreshListDatas();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable aLong) throws Exception {
                mProgressDialog.dismiss();
                // Errors whose message contains "云查询权限范围" get a centered jurisdiction hint; all
                // other errors show the raw message.
                if (!aLong.getMessage().contains("云查询权限范围")) {
                    ToastUtil.showMsgLongTime(mContext, "云查询请求失败：" + aLong.getMessage());
                } else {
                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", Gravity.CENTER);
                }
            }
        });

    }
}
