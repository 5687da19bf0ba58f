/*
 * Turns a task parcel's stored geometry into a cloud query request, and draws line or point
 * geometry onto a map layer. sendCloudQuery2 reads the parcel's WKT from tuBanKeyValue, picking
 * f_shape1 or f_shape by isShape1. A point becomes a 200-radius ring. It then computes a center
 * and a rounded area and asks the survey logic to create requests for every configured cloud
 * service. After storing those services locally, it writes the request id and status back into
 * configTaskTuban and refreshes whichever detail manager taskInfo selects. showLineAndPoint
 * projects WKT through m_proj into a vector data source, switchType toggles the drawing controls
 * per mode, and zoomToBound fits the map to a shape.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import o5.i_2;
import o5.j_2;
import o5.k_2;

import r5.b_2;

import u5.f_2;

/**
 * 配置任务图斑绘制 多边形
 */
public class ConfigTaskPlotMultiMgr extends BaseUIMgr {
    private LinearLayout plotAreaOperate;
    private ImageView plotAreaIvMultipolygon;
    private ImageView new_plot_point_center_iv;
    private ImageView iv_adjust;
    private MapView mMapView;
    private Projection m_proj;
    /**
     * Used here only to save configTaskTuban, matched by its f_id, after a query is accepted.
     */
    ConfigTaskDataManager dataManager;
    /**
     * Parcel record whose task fields f_requestid and f_status are edited in place before saving;
     * it is also handed to saveGalleryAndRefresh when no services are configured or the request
     * fails.
     */
    private ConfigTaskTuban configTaskTuban;
    /**
     * Shared out-parameter: addNewCloudQueryAll and addNewCloudToDb receive it, and its text
     * becomes the error message shown to the user.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * Parcel values keyed by field name; this code reads f_shape, f_shape1, f_status and f_id, and
     * writes f_status.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    //所选行政区的代码
    StringBuffer xzqdmBuf = new StringBuffer();
    //所选行政区的名称
    StringBuffer xzqmcBuf = new StringBuffer();
    /**
     * Passed along with the code and name buffers to refreshLayerDatas after a successful query.
     */
    StringBuffer xzqdmSysBuf = new StringBuffer();
    /**
     * 1 点 2 多边形
     */
    int mType = 1;
    /**
     * When true, f_shape1 is used instead of f_shape, both for the request geometry and for the
     * layer refresh afterwards.
     */
    private boolean isShape1;
    /**
     * Supplies f_bizid for the request, and isUseNewDetail decides which detail manager is
     * refreshed.
     */
    ConfigTaskInfo taskInfo;
    private r5.a_2 compositeDisposable;
    /**
     * Written inside subscribe with the result of addNewCloudQueryAll.
     */
    private boolean m_bResult = false;
    /**
     * Rebuilt from the app's cloud node list on each call; the same objects get their state reset,
     * are written to the database, and reach the success handler.
     */
    private List<CloudService> cloudServices;
    /**
     * Created on the first request and reused later; both the success and the error handler
     * dismiss it if it is showing.
     */
    ProgressDialog mProgressDialog;



    /**
     * Each failed precondition (offline login, no network, unreadable WKT) shows a toast and
     * returns. Only the empty-service case also saves the parcel, matching what the error handler
     * does.
     */
    private void sendCloudQuery2() {
        //1.判断登录状态
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        //2.判断网络连接是否正常
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        //3.新增项
        //3.1.获取已配置云查询项
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            saveGalleryAndRefresh(configTaskTuban);
            return;
        }

        //3.发送请求
        final byte[] Shape;
        final String WKT;
        final float Tbmj;
        String Shp;
        // The geometry is read from the parcel map, not from configTaskTuban's task fields.
        if (isShape1) {
            Shp = tuBanKeyValue.get("f_shape1");
        } else {
            Shp = tuBanKeyValue.get("f_shape");
        }
        WKTReader wktReader = new WKTReader();
        WKBWriter wkbWriter = new WKBWriter();
        Geometry geom = null;
        try {
            geom = wktReader.read(Shp);
            wkbWriter.write(geom);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (geom == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }
        // The center is the plain average of the geometry's vertices, which are held as integer
        // micro-degrees.
        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(geom);
        double lon = 0;
        double lat = 0;
        double area = 0;
        // Sums are divided as longs before scaling. For example, mLon values 116000000 and
        // 116000002 average to 116000001, giving lon 116.000001. With no vertices, lon, lat and
        // area stay 0.
        if (geoPointList.size() > 0) {
            long intlon = 0;
            long intlat = 0;
            for (GeoPoint geoPoint : geoPointList) {
                intlat += geoPoint.mLat;
                intlon += geoPoint.mLon;
            }
            lon = (double) (intlon / geoPointList.size()) / 1000000;
            lat = (double) (intlat / geoPointList.size()) / 1000000;
            area = MapUtil.getArea(geom);
        }

        // 点：以中心点画半径200的圆形多边形
        if (Shp.contains("POINT")) {
            GeoPoint geoPoint = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
            // getDistOnMap turns 200 into a map distance at the center, and the ring is built
            // around the center's Mercator position.
            double range = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(geoPoint, (float) 200);
            MapPos m_x1 = PubDef.GeoPointToMapPosMec(geoPoint);
            ArrayList<MapPos> posLists = new ArrayList<MapPos>();
            // Steps of 2π/40 (9 degrees) offset x by range·sin(d) and y by range·cos(d). The first
            // vertex, at 9 degrees, lies about 0.156·range east and 0.988·range north of the
            // center, and each vertex is converted back to WGS84.
            for (double d = (2 * Math.PI) / 40; d <= 2 * Math.PI; d = d + (2 * Math.PI) / 40) {
                MapPos m_x2 = new MapPos(m_x1.getX() + range * Math.sin(d), m_x1.getY() + range * Math.cos(d));
                posLists.add(PubDef.MapPosMecToPos84(m_x2));
            }
            Polygon polygon = getWktPolygonByPos(posLists);
            // For a point, the area comes from the ring rather than from MapUtil.getArea, and Shp
            // is replaced by the ring's WKT so the request carries a polygon.
            area = Spatialcalculate.toAreaMapPos(posLists);
            Shp = polygon.toString();
            try {
                geom = wktReader.read(Shp);
                wkbWriter.write(geom);
            } catch (ParseException e) {
                e.printStackTrace();
                ToastUtil.showMsg(mContext, "绘制点云查询失败：" + e.getMessage());
                return;
            }
        }


        // Area is divided by 666.66 and rounded half-up to two places. For example, area 1000
        // gives about 1.50002, stored as 1.50.
        BigDecimal bigDecimal = new BigDecimal(area / 666.66);
        Tbmj = (float) bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        WKT = Shp;
        // WKB is built from the final WKT, so a point input is sent as the ring.
        Shape = GeometryUtil.getWkbFromWkt(WKT);

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();
        // Final copies let the anonymous subscribe method read the center.
        final double centerLon = lon;
        final double centerLat = lat;

        // A new instance replaces one that is missing or whose isDisposed() is true, before ds is
        // added to it.
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new r5.a_2();
        }

        b_2 ds = i_2.f(new k_2<List<CloudService>>() {
            @Override
            public void subscribe(j_2<List<CloudService>> e) throws Exception {
                // The request takes the services, the WKB, area, WKT, center, the task's f_bizid
                // and strErr. A false result is reported through onError with the text gathered in
                // strErr.
                m_bResult = mApp.getSurveyLogic().addNewCloudQueryAll(cloudServices, 2, Shape, Tbmj, WKT, (int) 530, (int) 426, centerLon * 1.0, centerLat * 1.0, CloudMod.Normal, "", 0, taskInfo.f_bizid, strErr);
                if (m_bResult == false) {
                    Throwable th = new Throwable("新增云查询请求失败：" + strErr.toString());
                    e.onError(th);
                } else {
                    boolean m_bRet = true;
                    // Every service's state is reset to 0 before it is stored. Success requires
                    // every write to succeed.
                    for (CloudService cloudService : cloudServices) {
                        cloudService.state = 0;
                        // The database call sits before && so every service is still written after
                        // an earlier write fails.
                        m_bRet = CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr) && m_bRet;
                    }

                    if (m_bRet) {
                        e.onNext(cloudServices);
                        e.onComplete();
                    } else {
                        Throwable th = new Throwable("数据写入本地数据库失败：" + strErr);
                        e.onError(th);
                    }
                }
            }
        }).c(RxJavaUtil.transformerToMain())
                .C(new f_2<List<CloudService>>() {
                    @Override
                    public void accept(List<CloudService> cloudServices) throws Exception {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }



                        // The dialog cannot be cancelled by the user. Its dismiss call sits in the
                        // callback chained after the 3000-millisecond value below.
                        final SuccessDialog dialog = new SuccessDialog(mContext);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        i_2.G(3000L, TimeUnit.MILLISECONDS).y(q5.a_2.a())
                                .B(new f_2<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        dialog.dismiss();
                                    }
                                });

                            //获取到配置的一条云查询的requestId后，只有更新数据好设置layer
                        for (BaseCloudService cloudService : cloudServices) {
                            //获取到requestId,更新requestId到表
                            if (!TextUtils.isEmpty(cloudService.requestId)) {
                                //更新数据
                                List<TaskField> fields = configTaskTuban.getTaskFields();
                                for (TaskField field : fields) {
                                    if (field.f_fieldname.equals("f_requestid")) {
                                        field.setValue(cloudService.requestId);
                                        break;
                                    }
                                }
                                // This outer break means only the first service with a non-empty
                                // requestId is copied into f_requestid; later ones are ignored.
                                break;
                            }
                        }
                        // Status 4 moves to 5 in both the map and the task field, so the saved
                        // record and tuBanKeyValue agree. Other statuses are left as they are.
                        if(tuBanKeyValue.get("f_status").equals("4")){
                            tuBanKeyValue.put("f_status","5");
                            List<TaskField> fields = configTaskTuban.getTaskFields();
                            for (TaskField field : fields) {
                                if (field.f_fieldname.equals("f_status")) {
                                    field.setValue(5);
                                    break;
                                }
                            }
                        }
                        // A failed save is only logged; the layers are still refreshed and the
                        // screen still closes.
                        if (!dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")})) {
                            Log.e("haha", "accept: "+strErr );

                        }
                        // The stored shape is read again, so the layer refresh uses the parcel's
                        // own geometry and not the ring built for a point.
                        String shp;
                        if (isShape1) {
                            shp = tuBanKeyValue.get("f_shape1");
                        } else {
                           shp = tuBanKeyValue.get("f_shape");
                        }
                        // Both branches make the same three calls, differing only in which detail
                        // manager receives them.
                        if (taskInfo.isUseNewDetail()){
                            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(shp, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
                            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
                            mUiMgr.getConfigTaskTubanNewDetailMgr().resetCloudIcon();
                        }else {
                            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(shp, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
                            mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
                            mUiMgr.getConfigTaskTubanDetailMgr().resetCloudIcon();

                        }


                        // The screen is left only after the record is saved and the detail layers
                        // are refreshed.
                        backBtnClick();

                    }
                }, new f_2<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        String strMessage = throwable.getMessage();
                        // A message about cloud-query permission scope is replaced by a fixed
                        // jurisdiction notice. Any other message, which may be null, is shown as
                        // it is.
                        if (strMessage != null && strMessage.contains("云查询权限范围")) {
                            ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作" , 17);
                        } else {
                            ToastUtil.showMsgLongTime(mContext, throwable.getMessage());
                        }
                        // The parcel is still saved when the request fails.
                        saveGalleryAndRefresh(configTaskTuban);
                    }
                });
        compositeDisposable.c(ds);
    }

    /**
     * The branch is chosen by text alone: any WKT containing LINESTRING, including
     * MULTILINESTRING, is drawn as lines, and everything else is read as a point. Elements are
     * added to vectorDataSource, and nothing is removed.
     */
    private void showLineAndPoint(String WKT, LocalVectorDataSource vectorDataSource) {

        if (WKT.contains("LINESTRING")) {
            List<LineString> lineStrings = new ArrayList<>();

            if (TextUtils.isEmpty(WKT)) {
                ToastUtil.showMsg(mContext, "加载线形失败！");
                return;
            }
            byte[] wkb = GeometryUtil.getWkbFromWkt(WKT);
            WKBReader wkbReader = new WKBReader();
            try {
                // A multi-line is split so that each part becomes its own Line element.
                if (WKT.contains("MULTILINESTRING")) {//线状任务有两个类型：“multiLineString”和“lineString”
                    MultiLineString multiLineString = (MultiLineString) wkbReader.read(wkb);
                    int geomN = multiLineString.getNumGeometries();
                    for (int i = 0; i < geomN; i++) {
                        lineStrings.add((LineString) multiLineString.getGeometryN(i));
                    }
                } else {
                    // A geometry of the wrong type fails this cast inside the try, so it is
                    // reported by the catch with a toast.
                    LineString lineString = (LineString) wkbReader.read(wkb);
                    lineStrings.add(lineString);
                }

            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载线形失败！" + e.toString());
                return;
            }
            for (int i = 0; i < lineStrings.size(); i++) {
                MapPosVector mapPosVector = new MapPosVector();
                LineString lineString = lineStrings.get(i);
                Coordinate[] points = lineString.getCoordinates();
                for (int j = 0; j < points.length; j++) {
                    Coordinate p = points[j];
                    // Coordinates are taken as x = longitude and y = latitude, and projected into
                    // the map's projection.
                    MapPos tempPos = m_proj.fromWgs84(new MapPos(p.x, p.y));
                    mapPosVector.add(tempPos);
                }
                // Each line gets width 2 and opaque red in ARGB.
                LineStyleBuilder elementLineStyleBuilder = new LineStyleBuilder();
                elementLineStyleBuilder.setWidth(2);
                elementLineStyleBuilder.setColor(new Color(0xffff0000));
                LineStyle elementLineStyle = elementLineStyleBuilder.buildStyle();
                Line vectorLine = new Line(mapPosVector, elementLineStyle);
                vectorLine.autoNotifyElementChanged(false);
                vectorDataSource.add(vectorLine);
            }
        } else {
            if (TextUtils.isEmpty(WKT)) {
                ToastUtil.showMsg(mContext, "加载点失败！");
                return;
            }
            byte[] wkb = GeometryUtil.getWkbFromWkt(WKT);
            WKBReader wkbReader = new WKBReader();
            com.vividsolutions.jts.geom.Point point = null;
            try {
                // A polygon or any other non-point geometry fails the cast, so only a toast
                // appears and nothing is added.
                point = (com.vividsolutions.jts.geom.Point) wkbReader.read(wkb);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载点失败！" + e.toString());
                return;
            }
            MapPos tempPos = m_proj.fromWgs84(new MapPos(point.getX(), point.getY()));

            // Points are drawn opaque red at size 10.
            PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
            pointStyleBuilder.setColor(new Color(0xffff0000));
            pointStyleBuilder.setSize(10);
            PointStyle pointStyle = pointStyleBuilder.buildStyle();
            Point MapPoint = new Point(tempPos, pointStyle);

            MapPoint.autoNotifyElementChanged(false);

            vectorDataSource.add(MapPoint);
        }

    }


    private void showPopLayer(View v) {
        // initLayerSwitch is given both the popup and its inflated view before the popup is shown.
        View popView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        // The fourth argument, true, makes the popup focusable.
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popupWindow, popView);
        popupWindow.setTouchable(true);   //设置PopupWindow可触摸
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);  //设置非PopupWindow区域可触摸
        // Returning false leaves every touch to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);
        // The popup opens below the anchor view, shifted 136 dp to the left.
        popupWindow.showAsDropDown(v, DensityUtil.dip2px(mContext, -136), 0);
    }

    /**
     * Mode 1 shows only the center marker. Mode 2 shows the area tools and the adjust button. Mode
     * 3 adds the multipolygon button to mode 2. Any other value updates mType but leaves every
     * view as it was.
     */
    private void switchType(int type) {
        mType = type;
        if (mType == 1) {
            plotAreaOperate.setVisibility(View.GONE);
            plotAreaIvMultipolygon.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.GONE);
            new_plot_point_center_iv.setVisibility(View.VISIBLE);
            plotAreaOperate.setVisibility(View.GONE);
            new_plot_point_center_iv.setVisibility(View.VISIBLE);
            iv_adjust.setVisibility(View.GONE);
        } else if (mType == 2) {
            plotAreaIvMultipolygon.setVisibility(View.GONE);
            plotAreaOperate.setVisibility(View.VISIBLE);
            new_plot_point_center_iv.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.VISIBLE);
        } else if (mType == 3) {
            plotAreaIvMultipolygon.setVisibility(View.VISIBLE);
            plotAreaOperate.setVisibility(View.VISIBLE);
            new_plot_point_center_iv.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Expects WGS84 positions, which are converted to GeoPoints before MapUtil builds the bounds
     * in m_proj.
     */
    private void zoomToBound(List<MapPos> shape) {
        ArrayList<GeoPoint> gps = new ArrayList<>();
        for (int i = 0; i < shape.size(); i++) {
            gps.add(PubDef.MapPos84ToGeoPoint(shape.get(i)));
        }
        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, gps);
        // The target area starts below the status bar and stops 90 dp (42 + 48) above the bottom
        // of the screen, across the full screen width.
        ScreenPos leftBottom = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos rightTop = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 42 + 48));
        ScreenBounds targetScreenBounds = new ScreenBounds(leftBottom, rightTop);
        mMapView.moveToFitBounds(mapBounds, targetScreenBounds, false, 0f);
    }


}
