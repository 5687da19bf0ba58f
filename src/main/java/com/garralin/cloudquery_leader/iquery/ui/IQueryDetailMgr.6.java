/*
 * Drives a patrol-detail screen: it sends a cloud query request for the current IQueryBean, draws
 * the bean's parcel shape and stored image on the map, and switches between the base-info and
 * photo fragments. The bean field is the shared record. The polygon drawer writes the parcel's
 * bounding box into bean.location and posList, and the image overlay later reads those corner
 * points back. The four StringBuffer fields are reused as output slots for the network and
 * database helpers. The query flow always ends by writing the request id back into the bean and
 * persisting it, unless the activity is finishing.
 */
package com.garralin.cloudquery_leader.iquery.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.fragment.app.FragmentManager;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.app.net.interf.CloudQueryInterface;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.iquery.bean.IQueryBean;
import com.garralin.cloudquery_leader.iquery.db.IQueryDbManager;
import com.garralin.cloudquery_leader.iquery.fragment.IQueryBaseInfoFragment;
import com.garralin.cloudquery_leader.iquery.fragment.IQueryPhotoFragment;
import com.garralin.cloudquery_leader.listener.Callback;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GuideDialog;
import com.garralin.cloudquery_leader.view.GwContentWrapDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import o5.i_2;
import o5.j_2;
import o5.k_2;

import org.json.JSONArray;

import r5.b_2;

import u5.f_2;

/**
 * i巡查详情
 */
public class IQueryDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    /**
     * Cleared each time layer data is redrawn, before the polygon and media layers are rebuilt.
     */
    private final Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();
    /**
     * Dereferenced without a null check when the polygon is drawn, so it must be assigned before
     * showIQueryPolygon runs.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    /**
     * Holds the two bounding-box corners, the minimum point first and the maximum point second, in
     * the order that showIQueryBitmapLayer expects.
     */
    private final List<MapPos> posList = new ArrayList<>();
    private boolean isShowJbxxFG;
    private boolean isShowSituatFG;
    private IQueryBean bean;//当前用于展示的
    LownerConfigInfo uploadToBiz;
    private ScrollLayout scrollLayout;
    private LinearLayout wyJbxxDetail;
    private LinearLayout photoSnapDetail;
    private LinearLayout wySnapDetail;
    private ImageView snapDetailIvCloud;

    private IQueryBaseInfoFragment jbxxFragment;

    private IQueryPhotoFragment photoFragment;

    /**
     * Every query subscription created here is handed to this container.
     */
    private r5.a_2 compositeDisposable;

    private List<CloudService> cloudServices;
    private ProgressDialog mProgressDialog;

    /**
     * Shared output buffers that CloudQueryInterface and the database managers fill in during each
     * call, such as the error text, area code, location name and server-side id.
     */
    private final StringBuffer strErr = new StringBuffer();
    private final StringBuffer strCloudAreaCode = new StringBuffer();
    private final StringBuffer strLocationName = new StringBuffer();
    private final StringBuffer returnId = new StringBuffer();

    /**
     * Field initializers run after the superclass constructor, so mContext must already be set
     * there and must be a MainActivity, or this cast fails when the object is built.
     */
    private final FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    private boolean needFinishMgr = false;

    /**
     * Sends a cloud query for the current bean, then stores each request locally. It needs either
     * a WKT shape, or both dataid and theone, plus an online login and a network connection. Each
     * failed check shows a toast and returns early.
     */
    private void sendNewCloudQueryOld() {
        String imageShape = bean.getImageShape();
        if (TextUtils.isEmpty(imageShape)
                && (TextUtils.isEmpty(bean.dataid) || TextUtils.isEmpty(bean.theone))) {
            ToastUtil.showMsg(mContext, "边界为空");
            return;
        }
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // Tags whose name contains "基础" are selected and locked, and every other tag is cleared
        // but left changeable. The service list is then built from this selection.
        List<CloudTag> nationCloudTags = CloudUtil.getNationCloudTagsFromNodes(mApp.getCloudNodeList());
        if (nationCloudTags != null) {
            //基础类标签必选且不可更改，其余不选
            for (CloudTag tag : nationCloudTags) {
                if (tag.getTag().contains("基础")) {
                    tag.setSel(true);
                    tag.setCanChangeSel(false);
                    continue;
                }
                tag.setSel(false);
                tag.setCanChangeSel(true);
            }
        }
        cloudServices = CloudUtil.getNationCloudServicesFromTags(nationCloudTags);
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            return;
        }
        Geometry geometry;
        byte[] shapeWkb;
        double centerLat;
        double centerLon;
        // With a shape, the centre is the mean of the polygon's points. Without one, the bean's
        // own query point is used and no geometry is attached to the services.
        if (!TextUtils.isEmpty(imageShape)) {
            WKTReader wktReader = new WKTReader();
            WKBWriter wkbWriter = new WKBWriter();
            try {
                // The SRID prefix is stripped by GeometryUtil before parsing. The WKB bytes are
                // kept so each service carries both text and binary forms.
                imageShape = GeometryUtil.wktShapeReplaceSRID(imageShape);
                geometry = wktReader.read(imageShape);
                shapeWkb = wkbWriter.write(geometry);
            } catch (ParseException e) {
                e.printStackTrace();
                ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
                return;
            }
            if (geometry == null) {
                ToastUtil.showMsg(mContext, "获取多边形失败");
                return;
            }
            //取多边形各点的平均值作为中心点
            ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(geometry);
            // Each coordinate is truncated to a whole number and summed, then divided by the point
            // count and by 1E06. Example: mLat values 30000000 and 31000000 sum to 61000000, halve
            // to 30500000, and give 30.5. An empty point list falls back to 0,0.
            if (geoPointList != null && geoPointList.size() != 0) {
                long sumLat = 0L;
                long sumLon = 0L;
                for (GeoPoint geoPoint : geoPointList) {
                    sumLat += (long) geoPoint.mLat;
                    sumLon += (long) geoPoint.mLon;
                }
                centerLat = sumLat * 1.0f / geoPointList.size() / 1E06;
                centerLon = sumLon * 1.0f / geoPointList.size() / 1E06;
            } else {
                centerLat = 0.0;
                centerLon = 0.0;
            }
        } else {
            centerLat = bean.queryLat;
            centerLon = bean.queryLon;
            geometry = null;
            shapeWkb = null;
        }
        // One shared requestId and requestTime group all services from this call, while each
        // service gets its own random id for now.
        String requestId = UUID.randomUUID().toString();
        String requestTime = com.garralin.cloudquery_leader.cloud.bean.Constant.SDF_REQUESTTIME_DB.format(new Date());
        for (CloudService cloudService : cloudServices) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = requestId;
            cloudService.bh = "";
            // Only tablets get a fixed 530 by 426 picture size; other devices keep whatever the
            // service already had.
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = 2;
            cloudService.isCoorTrans = 0;
            if (!TextUtils.isEmpty(imageShape)) {
                cloudService.wkt = geometry != null ? geometry.toText() : null;
                cloudService.shape = shapeWkb;
            }
            cloudService.mj = bean.tbmj;
            //按面积折算的等效圆半径
            cloudService.radius = (float) Math.sqrt(cloudService.mj / Math.PI);
            cloudService.centerLat = centerLat;
            cloudService.centerLon = centerLon;
            cloudService.requestTime = requestTime;
            cloudService.mod = CloudMod.Gallery.getValue();
            cloudService.typeMark = 0;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setMessage("查询中，请稍后...");
        // If the activity is finishing, the method returns before showing the dialog, and no
        // request is sent.
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();
        b_2 disposable = i_2.f(new k_2<List<CloudService>>() {
            @Override
            public void subscribe(j_2<List<CloudService>> emitter) throws Exception {
                // Runs once the subscription starts. Services are sent one by one, and the first
                // rejected add reports an error with the text in strErr and stops, so later
                // services are not sent.
                boolean allAdded = true;
                for (CloudService cloudService : cloudServices) {
                    String requestJson = CloudUtil.changeNotArrayDateToJson(cloudService, bean.dataid, bean.theone);
                    if (!CloudQueryInterface.getInstance(mContext)
                            .addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService.tag,
                                    cloudService.typeMark, cloudService.bh, requestJson, cloudService.centerLon, cloudService.centerLat,
                                    CloudMod.valueOf(cloudService.mod), strCloudAreaCode, strLocationName, returnId, strErr)) {
                        emitter.onError(new Throwable("新增云查询请求失败：" + String.valueOf(strErr)));
                        allAdded = false;
                        return;
                    }
                    com.garralin.cloudquery_leader.app.PubDef.CountyInfo countyInfo = new com.garralin.cloudquery_leader.app.PubDef.CountyInfo();
                    // The county name is only set when the code lookup succeeds. The region code
                    // and location name are copied either way.
                    if (UserDbManager.getInstance(mContext)
                            .getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                        cloudService.regionName = countyInfo.name;
                    }
                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();
                    // Any local row stored under the temporary client id is removed before the id
                    // is swapped for the server's returned id. Rows are later written under the
                    // server id.
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                    }
                    //使用服务端返回的id
                    cloudService.id = returnId.toString();
                }
                if (allAdded) {
                    emitter.onNext(cloudServices);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable("新增云查询请求失败"));
                }
            }
        }).c(RxJavaUtil.transformerToMain()).C(new f_2<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> list) throws Exception {
                // Each returned service is saved with state 0 before any UI work. The local rows
                // therefore exist even if the activity is finishing.
                for (CloudService cloudService : list) {
                    cloudService.state = 0;
                    CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                }
                mProgressDialog.dismiss();
                SuccessDialog successDialog = new SuccessDialog(mContext);
                successDialog.setCancelable(false);
                successDialog.setCanceledOnTouchOutside(false);
                // This early return also skips writing requestId_normal and persisting the bean
                // below, so a finishing activity leaves the bean without the new request id.
                if (ActivityUtil.isActivityFinishing(mContext)) {
                    return;
                }
                successDialog.show();
                //3秒后关闭成功提示
                i_2.G(3000L, TimeUnit.MILLISECONDS).y(q5.a_2.a()).B(new f_2<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        successDialog.dismiss();
                    }
                });
                // The first service's requestId is the shared id for the whole batch, so it
                // identifies the request on the bean.
                if (CollectionUtil.isNotEmpty(list)) {
                    bean.requestId_normal = list.get(0).requestId;
                    IQueryDbManager.getInstance().addIQuery(bean);
                    if (snapDetailIvCloud != null) {
                        snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                    }
                }
            }
        }, new f_2<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                mProgressDialog.dismiss();
                // A message mentioning the cloud query permission range is replaced by a centred
                // jurisdiction notice at size 17. Any other failure shows the raw message.
                if (!e.getMessage().contains("云查询权限范围")) {
                    ToastUtil.showMsgLongTime(mContext, "云查询请求失败：" + e.getMessage());
                    return;
                }
                ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", 17);
            }
        });
        compositeDisposable.c(disposable);
    }

    /**
     * Asks whether edited data should be synced before leaving. The left button exits through
     * realBack without saving. The right button marks the manager to finish and clears
     * uploadToBiz. It then saves the form into a copy of the bean and uploads that copy, leaving
     * the displayed bean untouched until the upload handles it.
     */
    private void showSaveTipDlg() {
        GwContentWrapDialog dialog = new GwContentWrapDialog(mContext, "提示", "系统监测到您此次填写的数据与之前不同，是否将最新数据同步到云端？");
        if (!ActivityUtil.isActivityFinishing(mContext)) {
            dialog.show();
            // Gravity, button texts and the listener are set after show(), and only when the
            // activity is still running.
            dialog.setContentGravity(Gravity.LEFT);
            dialog.setLeftButtonText("退出，不同步");
            dialog.setRightButtonText("同步到云端");
            dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                @Override
                public void onLeftButtonClick() {
                    //直接退出
                    dialog.dismiss();
                    realBack();
                }

                @Override
                public void onRightButtonClick() {

                    dialog.dismiss();
                    needFinishMgr = true;
                    uploadToBiz = null;

                    IQueryBean bean2 = bean.copy();
                    jbxxFragment.save(bean2);
                    uploadData(bean2, false, false);

                }
            });
        }
    }

    /**
     * Redraws the parcel from bean.shape, a WKT string converted to WKB and parsed. It then
     * derives the bounding box, stores it in bean.location and posList, and zooms the map to the
     * four corners. Any failure is logged, and the map and bean keep whatever state they had
     * reached.
     */
    private void showIQueryPolygon() {
        String polygon = bean.shape;
        Log.i("I巡查详情", "显示地块范围：" + polygon);
        try {
            // The layer is cleared first so that repeated calls never stack old outlines under the
            // new one.
            m_vdsPolygon.clear();
            byte[] wkb = GeometryUtil.getWkbFromWkt(polygon);
            Geometry geometryPoly = new WKBReader().read(wkb);
            // 画地块范围
            for (Polygon poly : MapUtil.getPolygonListFromGeom(((MainActivity) mContext).getProjection(), geometryPoly, null,
                    16711680, -65536)) {
                m_vdsPolygon.add(poly);
            }
            //画完地块，显示框框
            Envelope envelope = geometryPoly.getEnvelopeInternal();
            double minx = envelope.getMinX();
            double miny = envelope.getMinY();
            double maxx = envelope.getMaxX();
            double maxy = envelope.getMaxY();
            // Example: an envelope from 110,30 to 111,31 becomes a JSON array holding [110,30] and
            // [111,31]. This is the format that showIQueryBitmapLayer parses.
            com.alibaba.fastjson.JSONArray locationJson = new com.alibaba.fastjson.JSONArray();
            com.alibaba.fastjson.JSONArray coorJson1 = new com.alibaba.fastjson.JSONArray();
            com.alibaba.fastjson.JSONArray coorJson2 = new com.alibaba.fastjson.JSONArray();
            coorJson1.add(minx);
            coorJson1.add(miny);
            coorJson2.add(maxx);
            coorJson2.add(maxy);
            locationJson.add(coorJson1);
            locationJson.add(coorJson2);
            bean.location = locationJson.toJSONString();
            posList.clear();
            MapPos min84 = new MapPos(minx, miny);
            MapPos max84 = new MapPos(maxx, maxy);
            posList.add(min84);
            posList.add(max84);

            // The corners are listed as min, top-left, max, bottom-right so the zoom covers the
            // whole box, whatever order the points come in.
            List<MapPos> list = new ArrayList<>();
            list.add(min84);
            list.add(new MapPos(minx, maxy));
            list.add(max84);
            list.add(new MapPos(maxx, miny));
            ArrayList<GeoPoint> mapBoundPoints = new ArrayList<>();
            if (CollectionUtil.isNotEmpty(list)) {
                //地块范围取小取大
                for (MapPos mm : list) {
                    mapBoundPoints.add(com.garralin.cloudquery_leader.app.PubDef.MapPos84ToGeoPoint(mm));
                }
            }
            zoomToBound(mapBoundPoints);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("I巡查详情", e.getLocalizedMessage());
        }
    }

    /**
     * Only phone or plane photos and videos get a map layer; any other media type is skipped. An
     * empty or null list draws nothing.
     */
    private void showMediaLayers(List<Media> mediaDatas) {
        if (CollectionUtil.isNotEmpty(mediaDatas)) {
            for (Media media : mediaDatas) {
                if (media.isPhonePhoto() || media.isPhoneVideo() || media.isPlanePhoto() || media.isPlaneVideo()) {
                    showMediaLayer(media);
                }
            }
        }
    }

    /**
     * arrowMarkers is cleared even when there is no bean. Otherwise the polygon is drawn first,
     * because it refreshes bean.location and posList.
     */
    private void showLayerData() {
        arrowMarkers.clear();
        if (bean != null) {
            showIQueryPolygon();
            getAndShowMediaLayers();
        }

    }

    /**
     * Overlays the bean's local image on the rectangle stored in bean.location. It needs at least
     * two valid corner pairs, an existing file, and a bitmap that decodes. Pairs with fewer than
     * two numbers are skipped, and any parse error is only printed.
     */
    private void showIQueryBitmapLayer() {
        if (TextUtils.isEmpty(bean.location)) {
            return;
        }
        try {
            JSONArray locationJson = new JSONArray(bean.location);
            if (locationJson.length() > 0) {
                posList.clear();
                for (int i = 0; i < locationJson.length(); i++) {
                    JSONArray coorJson = locationJson.getJSONArray(i);
                    if (coorJson.length() > 1) {
                        MapPos mapPos = new MapPos(coorJson.getDouble(0), coorJson.getDouble(1));
                        posList.add(mapPos);
                    }
                }
                if (CollectionUtil.isNotEmpty(posList) && !TextUtils.isEmpty(bean.imageLocal) && new File(bean.imageLocal).exists()) {
                    Bitmap bt = BitmapFactory.decodeFile(bean.imageLocal);
                    if (bt != null && posList.size() >= 2) {
                        MapPos left_top = posList.get(0);
                        MapPos right_bottom = posList.get(1);
                        // Built from the first two points. With posList holding (110,30) then
                        // (111,31), the order is (110,31), (111,31), (111,30), (110,30).
                        List<MapPos> list = new ArrayList<>();
                        list.add(new MapPos(left_top.getX(), right_bottom.getY()));
                        list.add(right_bottom);
                        list.add(new MapPos(right_bottom.getX(), left_top.getY()));
                        list.add(left_top);

                        //显示到地图上
                        addBitmapOnMap(bt, list);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the user pick a map app for navigating to center. The width is set after show() because
     * the dialog window's attributes are read and written only then.
     */
    private void showGuideDialog(final com.garralin.cloudquery_leader.app.PubDef.GwPoint center) {
        GuideDialog choiceMapDialog = new GuideDialog(mContext);
        choiceMapDialog.setOnChoiceMapDialogListener(new GuideDialog.OnChoiceMapDialogListener() {
            @Override
            public void choiceMap(int map_style) {
                intoGuideMap(map_style, center);
            }
        });
        choiceMapDialog.show();
        WindowManager.LayoutParams params = choiceMapDialog.getWindow().getAttributes(); //获取对话框当前的参数值
        // For example, a 1080-pixel-wide display gives a dialog 918 pixels wide.
        params.width = (int) (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.85);//宽度占屏幕85%
        choiceMapDialog.getWindow().setAttributes(params);
    }

    /**
     * The listener is attached before show(). The size is applied after show(), once the dialog's
     * window exists.
     */
    private void showConfrimDlg(String title, LogoffDialog.OnDialogListener onDialogListener) {
        LogoffDialog localModelDialog = new LogoffDialog(mContext, null, title, 2);
        localModelDialog.setOnDialogListener(onDialogListener);
        localModelDialog.setOperateStr("否", "是");
        localModelDialog.show();
        localModelDialog.setWH(0.85, 0.22);
    }

    /**
     * No dialog is shown here: dialogType is ignored, and a non-null callback immediately receives
     * success with true. A null callback makes this a no-op.
     */
    private void showVerifyFalseDlg(int dialogType, final Callback callback) {
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    /**
     * Shows the base-info fragment and hides the photo one. It then updates the tab selection and
     * both visibility flags before refreshing the bottom area for the current scroll state.
     */
    private void showWyJbxxFG() {
        supportFragmentManager.beginTransaction().hide(photoFragment).show(jbxxFragment).commit();

        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wyJbxxDetail.setSelected(true);
        isShowSituatFG = false;
        isShowJbxxFG = true;
        refreshBottomVisibility(scrollLayout.getCurrentStatus());
    }

    /**
     * Mirror of showWyJbxxFG for the photo fragment. Both flags end up false, which is how the
     * photo tab is told apart from the base-info tab.
     */
    private void showPhotoFG() {
        supportFragmentManager.beginTransaction().hide(jbxxFragment).show(photoFragment).commit();
        photoSnapDetail.setSelected(true);
        wySnapDetail.setSelected(false);
        wyJbxxDetail.setSelected(false);
        isShowSituatFG = false;
        isShowJbxxFG = false;
        refreshBottomVisibility(scrollLayout.getCurrentStatus());
    }


}
