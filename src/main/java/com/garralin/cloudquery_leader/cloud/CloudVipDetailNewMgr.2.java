/*
 * Draws one cloud-query result on the map and handles the actions taken on it: overlays, zooming,
 * cancelling or recording a share, and downloading its archive PDF. The drawing methods read
 * mBasicCloudService and add markers and polygons to m_vdsPoint and m_vdsPolygon, tagging each
 * with the service id under the key "cloud". Slow calls run off the UI thread and report back on
 * it, where they dismiss the shared mProgressDialog. mStrErr is one error buffer shared by every
 * database and survey-logic call here, and its text is read back into the failure messages.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.FileShareDialog;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import o5.i_2;
import o5.j_2;
import o5.k_2;

import u5.f_2;

public class CloudVipDetailNewMgr extends BaseUIMgr {
    /**
     * Passed by reference into ChatDbManager, CloudDbManager and survey-logic calls, which fill it
     * on failure; its contents are then shown in toasts or carried in a Throwable.
     */
    StringBuffer mStrErr;
    private CloudService mBasicCloudService;

    /**
     * Polygons from addPolygonOverlay go here, and markers from addPointOverlay go to m_vdsPoint,
     * so the two kinds stay in separate sources.
     */
    private LocalVectorDataSource m_vdsPolygon;
    private LocalVectorDataSource m_vdsPoint;
    private Projection mProj;

    private Button btn_share_oper;


    private ProgressDialog mProgressDialog;

    /**
     * Type 1 gets a marker plus a polygon with an opaque orange outline (-23296 is 0xFFFFA500);
     * type 2 gets a polygon only, with a red outline. Both fills have alpha 0x00, so they are
     * transparent. Any other type draws nothing.
     */
    private void addCloudOverlay() {
        //添加标记
        if (mBasicCloudService.type == 1) {
            addPointOverlay(mBasicCloudService);
            addPolygonOverlay(mBasicCloudService, 0x00FF0000, -23296);
        } else if (mBasicCloudService.type == 2) { //red
            addPolygonOverlay(mBasicCloudService, 0x00FF0000, Color.RED);
        }
    }

    /**
     * 加载点覆盖物
     */
    private void addPointOverlay(CloudService cloudService) {
        // GeoPoint takes integer microdegrees, so each degree value is scaled by 1E6 and
        // truncated; for example, 30.1234567 becomes 30123456.
        GeoPoint geoPoint = new GeoPoint((int) (cloudService.centerLat * 1E6), (int) (cloudService.centerLon * 1E6));
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_tb_my_point));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18);
        MapPos mapPos = PubDef.getPosOnMapFromGeoPoint(mProj, geoPoint);
        Marker elementMarker = new Marker(mapPos, markerStyleBuilder.buildStyle());
        m_vdsPoint.add(elementMarker);
        // Same metadata key and id as the polygons, so a marker and its polygon point back to the
        // same service.
        elementMarker.setMetaDataElement("cloud", new com.garralin.mobile.core.Variant(cloudService.id));
    }

    /**
     * 加载面覆盖物
     */
    private void addPolygonOverlay(CloudService cloudService, int fillColor, int lineColor) {
        List<Polygon> polygonList = null;

        // This null check applies only to the branches that read shape; the circle branch does not.
        if (cloudService.shape == null && !(cloudService.type == 1 && cloudService.isCoorTrans == 1)) {
            ToastUtil.showMsg(mContext, "图斑数据为空");
            return;
        }
        // WKB branch: used for type 2, and for type 1 when isCoorTrans is 0. A parse failure shows
        // a toast and returns, leaving overlay unset.
        if (cloudService.type == 2 || (cloudService.type == 1 && cloudService.isCoorTrans == 0)) {
            Geometry geomShape = null;
            WKBReader wkbReader = new WKBReader();
            try {
                geomShape = wkbReader.read(cloudService.shape);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            // One geometry can yield several map polygons, for example a multipolygon. All of them
            // are added, but only the first is kept as the overlay.
            polygonList = MapUtil.getPolygonListFromGeom(mProj, geomShape, null, fillColor, lineColor);

            if (polygonList == null || polygonList.size() <= 0) {
                return;
            }
            for (Polygon polygon : polygonList) {
                m_vdsPolygon.add(polygon);
                polygon.setMetaDataElement("cloud", new com.garralin.mobile.core.Variant(cloudService.id));
            }
        } else if (cloudService.type == 1 && cloudService.isCoorTrans == 1) {
            //传送坐标生成 wkt-》polygon
            GeoPoint geoPoint = new GeoPoint((int) (cloudService.centerLat * 1E6), (int) (cloudService.centerLon * 1E6));
            // The circle is laid out in Mercator coordinates around the center, so x and y offsets
            // can be added directly.
            MapPos mapPos = PubDef.GeoPointToMapPosMec(geoPoint);
            float radius = 200;
            // The nominal 200 is turned into a map distance at this point by
            // Spatialcalculate.getDistOnMap, and that value is used as the circle radius.
            radius = Spatialcalculate.getDistOnMap(geoPoint, radius);
            ArrayList<MapPos> polygonCoords = new ArrayList<MapPos>();
            MapPos polygonPoint = null;
            // Angles run π/20, 2π/20, … up to 2π, about 40 vertices. Using sin for x and cos for y
            // puts angle 0 due north and walks clockwise.
            for (double i = Math.PI / 20; i <= 2 * Math.PI; i += Math.PI / 20) {
                polygonPoint = new MapPos(mapPos.getX() + Math.sin(i) * radius
                        , mapPos.getY() + Math.cos(i) * radius);
                // Each vertex is converted back to WGS84, so the ring is built in the same lon/lat
                // space as the WKB shapes.
                polygonCoords.add(PubDef.MapPosMecToPos84(polygonPoint));
            }
            // The extra slot closes the ring. A JTS LinearRing requires its last coordinate to
            // equal its first.
            Coordinate coords[] = new Coordinate[polygonCoords.size() + 1];
            for (int j = 0; j < polygonCoords.size(); j++) {
                coords[j] = new Coordinate(polygonCoords.get(j).getX(), polygonCoords.get(j).getY());

            }
            coords[polygonCoords.size()] = coords[0];

            GeometryFactory factory = new GeometryFactory();
            com.vividsolutions.jts.geom.Polygon polygon = factory.createPolygon(factory.createLinearRing(coords), null);
            // The ring is written to WKT and parsed back, so the circle reaches
            // MapUtil.getPolygonListFromGeom as a Geometry, just as the WKB branch does.
            String wkt = polygon.toText();

            Geometry geometry = null;
            WKTReader wktReader = new WKTReader();
            try {
                geometry = wktReader.read(wkt);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            polygonList = MapUtil.getPolygonListFromGeom(mProj, geometry, null, fillColor, lineColor);
            if (polygonList == null || polygonList.size() <= 0) {
                return;
            }
            for (Polygon polygon2 : polygonList) {
                m_vdsPolygon.add(polygon2);
                polygon2.setMetaDataElement("cloud", new com.garralin.mobile.core.Variant(cloudService.id));
            }
        } else {
            return;
        }
        // Reached only when polygonList is non-null and non-empty, so get(0) cannot fail here.
        cloudService.overlay = polygonList.get(0);
    }

    /**
     * 接收之后
     */
    private void afterAcceptShare(String queryResultMsgId, String acceptedId) {


        // The button is disabled before the database write, so a second tap cannot repeat the
        // operation, even if the write fails.
        btn_share_oper.setEnabled(false);

        // Flag 1 marks the message as accepted and stores acceptedId. The broadcast goes out only
        // if the update succeeds.
        boolean isSuccess = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, acceptedId, queryResultMsgId, mStrErr);
        if (isSuccess) {
            // Listeners for "share.oper" get the message id, the operation code 1 and the accepted
            // id.
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", queryResultMsgId);
            intent.putExtra("shareoper", 1);
            intent.putExtra("shareAcceptedId", acceptedId);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + mStrErr);
        }

    }

    /**
     * 取消之后
     */
    private void afterCancelShare(String queryResultMsgId) {

        // As in afterAcceptShare, the button stays disabled whether or not the update below
        // succeeds.
        btn_share_oper.setEnabled(false);

        // Flag 2 marks the message as cancelled; no accepted id is stored, so the broadcast
        // carries only msgId and the code 2.
        boolean isSuccess = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, queryResultMsgId, mStrErr);
        if (isSuccess) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", queryResultMsgId);
            intent.putExtra("shareoper", 2);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息取消失败：" + mStrErr);
        }
    }

    /**
     * 取消分享云查询
     */
    private void cancelMyShareCloud(String shareCloudId, String queryResultMsgId) {
        // An empty or null id stops here, before any dialog is shown or request is made.
        if (TextUtils.isEmpty(shareCloudId)) {
            ToastUtil.showMsg(mContext, "云查询分享id为空");
            return;
        }
        // The dialog is created lazily and shared with downloadCloudPdf, so whichever method runs
        // first sets it up.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        // The subscribe body calls cancelShareCloud. On success it emits a text that the success
        // callback ignores; on failure it emits an error carrying mStrErr. Both callbacks dismiss
        // the dialog, and only the success path records the cancellation in the message table.
        i_2
                .f(new k_2<String>() {
                    @Override
                    public void subscribe(j_2<String> emitter) throws Exception {
                        if (mApp.getSurveyLogic()
                                .cancelShareCloud(shareCloudId, mStrErr))
                            emitter.onNext("取消成功！");
                        else {
                            emitter.onError(new Throwable(mStrErr.toString()));
                        }
                    }
                })
                .c(RxJavaUtil.transformerToMain())
                .C(new f_2<String>() {
                    @Override
                    public void accept(String s) throws Exception {

                        if (null != mProgressDialog && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        afterCancelShare(queryResultMsgId);
                    }
                }, new f_2<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (null != mProgressDialog && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * 下载该云查询生成的档案
     */
    final void downloadCloudPdf(final ArchiveTemplateBean bean) {
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("正在生成档案文件，请稍等...");
        mProgressDialog.show();
        String baseName = mBasicCloudService.bh;
        // The generic name is used when bh is numeric and below the last stored bh plus 2. For
        // example, with a last bh of 100, bh "101" gives the generic name (101 < 102), while bh
        // "102" keeps "102.pdf".
        if (StringUtil.isNumeric(mBasicCloudService.bh) && Integer.valueOf(mBasicCloudService.bh) < CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr) + 2) {
            baseName = "国土调查云云查询结果";
        }
        final String fileName = baseName + ".pdf";
        // Archives are grouped by request id under CLOUD_PATH/archive, and the directory is
        // created if it is missing.
        final String dirName = SurveyApp.CLOUD_PATH + File.separator + "archive"
                + File.separator + mBasicCloudService.requestId + File.separator;
        File dirFile = new File(dirName);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        final File file = new File(dirName + fileName);
        // Any earlier file is deleted first, so the length check after the download measures only
        // the new content.
        if (file.exists()) {
            file.delete();
        }

        // The download runs on a worker thread. The dialog and result handling go back to the UI
        // thread, and the final variables pass file and path across.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                final boolean success = mApp.getSurveyLogic().downloadCloudArchiveByRequestId(file
                        , mBasicCloudService.requestId, bean.getId(), mStrErr);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        if (success) {
                            // A download reported as successful can still produce an empty file.
                            // That case gets its own message instead of opening the share dialog.
                            if (file.length() == 0) {
                                ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                            } else {
                                FileShareDialog fileShareDialog = new FileShareDialog(mContext, dirName + fileName);
                                fileShareDialog.show();
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + mStrErr.toString());
                        }
                    }
                });

            }
        });
    }

    /**
     * 设置聚焦并缩放到图斑所在范围（新）
     */
    private void focusAndZoomToCloud() {
        // When the service has shape points, the map zooms to their bounds. Otherwise it only
        // centres on the stored center point and keeps the current zoom.
        ArrayList<GeoPoint> geoPointList = com.garralin.cloudquery_leader.util.MapUtil.getGeoPointList(mBasicCloudService);
        if (geoPointList != null) {
            zoomToBound(geoPointList);
        } else if (mBasicCloudService != null) {
            //无图斑信息，直接聚焦中心点
            PubDef.GwPoint p = new PubDef.GwPoint();
            p.dLat = mBasicCloudService.centerLat;
            p.dLon = mBasicCloudService.centerLon;

            // The center goes to WGS84 first, then through mProj to map coordinates, the same
            // two-step path addPointOverlay uses via PubDef.
            MapPos pos84 = PubDef.GwPointToMapPos84(p);
            ((MainActivity) mContext).getMapView().setFocusPos(
                    PubDef.getPosOnMapFrom84(mProj, pos84),
                    0f);
        }

    }

}
