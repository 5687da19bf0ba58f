/*
 * Shows the details of one cloud query result and handles the actions offered on it. Two vector
 * data sources hold the map elements: the shape or a generated circle goes into the polygon
 * source, and the centre marker goes into the point source. Share cancel and accept calls update
 * the chat message state and broadcast the change, and cloud analysis either opens a picker or
 * opens the analysis detail view, depending on stored analysis states. PDF archives are downloaded
 * on a background thread into a per-request folder. Screenshots are composed from several views
 * and saved under the share path. All of these paths share the strErr buffer, the lazily created
 * progress dialog, and mBasicCloudService, whose id and requestId name the files written.
 */
package com.garralin.cloudquery_leader.cloud;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.util.BitmapUtils;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.FileShareDialog;
import com.garralin.cloudquery_leader.view.SegmentControl;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.functions.Consumer;

public class CloudServiceDetailMgr extends BaseUIMgr {
    //分析类型选择
    private View view_analyze_type;

    /**
     * Disabled as the first step after a share is cancelled or accepted, so the same operation
     * cannot be repeated from this view.
     */
    private Button btn_share_oper;
    /**
     * Made visible again by createLinkFailed when building a share link stops early.
     */
    private SegmentControl map_cloud_detail_segcontrol;

    private ViewGroup cloudServiceDetailLayout;

    private CloudServiceRoot mCloudServiceRoot;
    /**
     * Its id tags every map element and names the saved screenshot, and its requestId names the
     * archive folder and is sent with the archive download.
     */
    private CloudService mBasicCloudService;

    private ViewPager detailViewPager;

    /**
     * Captured as a whole when no map screenshot is supplied, or when selAnalyzeModelIndex is not
     * 2.
     */
    private RelativeLayout captureView;
    /**
     * Its text, when not empty, becomes the base name of the downloaded PDF.
     */
    private TextView tv_cloud_num;
    private View bottom_oper_view;
    /**
     * Created on first use and reused. createLinkFailed dismisses it without a null check, so it
     * must exist before link creation can fail.
     */
    private ProgressDialog mProgressDialog;

    private Projection mProj;

    /**
     * Each add method clears its source first, so the sources hold only the elements of the
     * service drawn last.
     */
    private LocalVectorDataSource m_vdsPoint;
    private LocalVectorDataSource m_vdsPolygon;

    /**
     * While true, cloudAnalyseBtnClick refuses analysis and asks the user to accept the download
     * first.
     */
    private boolean mCanAccept;//是否可接受下载

    /**
     * The value 2 makes createScreenCapture stack the map screenshot above the analysis type,
     * details and buttons; any other value captures captureView alone.
     */
    private int selAnalyzeModelIndex;
    /**
     * Error text buffer shared by the logic, database and file calls here; its contents are
     * appended to the failure toasts.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * createLinkFailed removes this pending runnable from mHandler so the timeout does not fire
     * after a failure has already been reported.
     */
    Runnable timeout_Runnable;
    Handler mHandler;

    /**
     * Draws the service outline into m_vdsPolygon. Type 2, and type 1 with isCoorTrans 0, decode
     * shape as WKB, while type 1 with isCoorTrans 1 builds a circle around the centre. Any other
     * combination returns without drawing. On success the first polygon becomes the service's
     * overlay.
     */
    private void addPolygonOverlay(CloudService mBasicCloudService, int lineColor, int lineWidth) {
        List<Polygon> polygonlist = null;
        // Cleared before any check, so even an early return leaves no polygon from a previously
        // shown service.
        m_vdsPolygon.clear();
        VectorElement ve;

        // This null check applies only to the branches that read shape; the circle branch does not.
        if (mBasicCloudService.shape == null && !(mBasicCloudService.type == 1 && mBasicCloudService.isCoorTrans == 1)) {
            ToastUtil.showMsg(mContext, "图斑数据为空");
            return;
        }

        if (mBasicCloudService.type == 2
                || (mBasicCloudService.type == 1
                && mBasicCloudService.isCoorTrans == 0)) {//作为多边形处理

            WKBReader wkbReader = new WKBReader();
            Geometry geom;
            try {
                // shape holds WKB bytes; a decode error is shown as a toast and nothing is drawn.
                geom = wkbReader.read(mBasicCloudService.shape);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            // When the app works in GCJ-02, the GCJ-02 helper is used so the outline lines up with
            // the offset base map.
            if (mApp.is_gcj02) {
                polygonlist = MapUtil.getGcj02PolygonListFromGeom(mProj, geom, null, lineColor, lineWidth);
            } else {
                polygonlist = MapUtil.getPolygonListFromGeom(mProj, geom, null, lineColor, lineWidth);
            }

            // An empty result returns before the overlay is assigned, so the service keeps
            // whatever overlay it had before.
            if (polygonlist == null || polygonlist.size() <= 0) {
                return;
            }
            for (Polygon polygon : polygonlist) {
                ve = polygon;
                m_vdsPolygon.add(ve);
                // The "cloud" metadata holds the service id, so a picked element can be matched
                // back to its service.
                ve.setMetaDataElement("cloud", new Variant(mBasicCloudService.id));

            }

        } else if (mBasicCloudService.type == 1
                && mBasicCloudService.isCoorTrans == 1) {//以中心点生成圆形多边形

            // GeoPoint takes integer microdegrees, and the cast truncates; for example, latitude
            // 30.1234567 becomes 30123456.
            GeoPoint center = new GeoPoint((int) (mBasicCloudService.centerLat * 1e6), (int) (mBasicCloudService.centerLon * 1e6));
            MapPos centerMec = PubDef.GeoPointToMapPosMec(center);
            // Converts 200 at the centre point into a distance in map units, which is then used as
            // the circle radius in Mercator space.
            float length = Spatialcalculate.getDistOnMap(center, 200);

            List<MapPos> pts = new ArrayList<MapPos>();

            // Samples the circle every π/20 radians (9°), starting at 9°. Because sin drives x and
            // cos drives y, the first vertex is just east of north and the vertices run clockwise.
            double angle = Math.PI / 20;
            for (double now = angle; now <= 2 * Math.PI; now += angle) {
                double ra = (double) length;
                MapPos mapPos = new MapPos(centerMec.getX() + ra * Math.sin(now),
                        centerMec.getY() + ra * Math.cos(now));

                // Each vertex is converted back from Mercator to WGS84 degrees before the JTS ring
                // is built.
                mapPos = PubDef.MapPosMecToPos84(mapPos);
                pts.add(mapPos);
            }

            // One extra slot is needed because a JTS LinearRing must end with the same coordinate
            // it starts with.
            Coordinate[] co = new Coordinate[pts.size() + 1];
            for (int i = 0; i < pts.size(); ++i) {
                co[i] = new Coordinate(pts.get(i).getX(), pts.get(i).getY());
            }
            co[pts.size()] = co[0]; //封闭出来

            GeometryFactory gf = new GeometryFactory();
            LinearRing linearRing = gf.createLinearRing(co);
            com.vividsolutions.jts.geom.Polygon polygon = gf.createPolygon(linearRing, null);

            // The polygon is written out as WKT and parsed back. The parsed geometry then goes
            // through the same GCJ-02 choice as the WKB branch.
            String polyWKT = polygon.toText();
            WKTReader wKTReader = new WKTReader();
            Geometry geometry;
            try {
                geometry = wKTReader.read(polyWKT);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            if (mApp.is_gcj02) {
                polygonlist = MapUtil.getGcj02PolygonListFromGeom(mProj, geometry, null, lineColor, lineWidth);
            } else {
                polygonlist = MapUtil.getPolygonListFromGeom(mProj, geometry, null, lineColor, lineWidth);
            }

            if (polygonlist == null || polygonlist.size() <= 0) {
                return;
            }
            for (Polygon polygon_geo : polygonlist) {
                ve = polygon_geo;
                m_vdsPolygon.add(ve);
                ve.setMetaDataElement("cloud", new Variant(mBasicCloudService.id));
            }

        } else
            return;

        // A multi-part shape adds every part to the source, but only the first part is kept as the
        // service overlay.
        mBasicCloudService.overlay = polygonlist.get(0);

        return;
    }

    /**
     * Places a single 18-unit, DPI-scaled marker at the service centre. The centre is shifted to
     * GCJ-02 when the app uses that system, and the marker is tagged with the service id like the
     * polygons.
     */
    private void addPointOverlay(CloudService service) {
        m_vdsPoint.clear();

        VectorElement ve;
        GeoPoint center = new GeoPoint((int) (service.centerLat * 1e6), ((int) (service.centerLon * 1e6)));
        if (mApp.is_gcj02) {
            center = GCJ02Util.gps84ToGcj02Geo(center);
        }

        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_tb_my_point));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18);

        MapPos mapPos = PubDef.getPosOnMapFromGeoPoint(mProj, center);
        ve = new Marker(mapPos, markerStyleBuilder.buildStyle());
        m_vdsPoint.add(ve);
        ve.setMetaDataElement("cloud", new Variant(service.id));

    }


    /*
     * 取消我的分享：请求服务端取消分享，成功后更新对应消息的状态
     */
    private void cancelMyShareCloud(final String shareId, final String msgId) {
        // An empty or null shareId stops here, before the progress dialog is shown.
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "云查询分享id为空");
            return;
        }

        // The dialog is created only once and reused by later calls; only the message changes
        // here.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        // The subscribe body calls the server to cancel the share. A true result emits one value,
        // which leads to afterCancelShare. A false result emits an error carrying strErr's text,
        // which the error consumer shows as a toast. Both consumers dismiss the dialog first.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                boolean res = mApp.getSurveyLogic().cancelShareCloud(shareId, strErr);
                if (res) {
                    emitter.onNext("取消成功！");
                } else {
                    emitter.onError(new Throwable(strErr.toString()));
                }
            }
        }).compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (null != mProgressDialog && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();

                        afterCancelShare(msgId);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (null != mProgressDialog && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();

                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /*
     * 取消分享后更新消息状态并发送广播
     */
    private void afterCancelShare(String msgId) {

        // The button is disabled even when the database update below fails.
        btn_share_oper.setEnabled(false);

        // Writes share state 2 with no accepted id. The "share.oper" broadcast with shareoper 2 is
        // sent only if that update succeeds, but refreshCloudServiceRoot runs in both cases.
        boolean bRet = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr);
        if (bRet) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 2);//2：取消
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息取消失败：" + strErr);
        }

        // notify
        refreshCloudServiceRoot();
    }

    /**
     * 接收分享后更新消息状态并发送广播
     *
     * @param subMsgId 消息id
     * @param oriMsgId 已接收的分享id
     */
    private void afterAcceptShare(String subMsgId, String oriMsgId) {

        btn_share_oper.setEnabled(false);

        // Writes share state 1 and records oriMsgId as the accepted share. The broadcast also
        // carries it as shareAcceptedId, so listeners can link the two messages.
        boolean bRet = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, oriMsgId, subMsgId, strErr);
        if (bRet) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", subMsgId);
            intent.putExtra("shareoper", 1);//1：接收
            intent.putExtra("shareAcceptedId", oriMsgId);

            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + strErr);
        }

        // notify
        refreshCloudServiceRoot();
    }

    /**
     * Checks, in order, the network, online login, analysis permission and mCanAccept. It then
     * reads the analyses stored for this requestId and decides what to show: no rows opens the
     * picker; any row in state 1 opens the analysis detail view; all rows in state 3 reopen the
     * picker; anything else shows the "analysing" toast. For example, states [1,3] open the detail
     * view, [3,3] open the picker, and [2] shows the toast.
     */
    private void cloudAnalyseBtnClick() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // 如果登录状态是离线，则弹出提示，不支持使用该功能
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        List<CloudTag> analyseTags = CloudUtil.getCloudTagsFromNodes(mApp.getAnalyseNodeList());
        // Only null counts as no permission; an empty tag list passes this check.
        if (analyseTags == null) {
            ToastUtil.showMsgInCenterLong(mContext, "没有云分析权限，无法进行云分析");
            return;
        }
        if (mCanAccept) {
            ToastUtil.showMsgInCenterLong(mContext, "接收下载后，才能支持云分析！");

        } else {
            // A fresh root carrying only the requestId; the database call fills in its services.
            CloudServiceRoot cloudServices = new CloudServiceRoot();
            cloudServices.setRequestId(mCloudServiceRoot.getRequestId());
            CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(cloudServices, strErr);
            if (cloudServices.getCloudServices().size() == 0) {
                showAnalysePopupWindow(cloudServices, analyseTags, cloudServiceDetailLayout);
                return;
            }
            List<String> procingTag = new ArrayList<>();//状态为1的标签
            List<String> failedTag = new ArrayList<>();//分析失败的标签
            for (CloudService cloud : cloudServices.getCloudServices()) {
                if (cloud.state == 1) {
                    procingTag.add(cloud.tag);
                } else if (cloud.state == 3) {
                    failedTag.add(cloud.tag);
                }
            }
            if (procingTag.size() > 0) {
                mUiMgr.getCloudAnalyseDetailMgr().showLayout();
                mUiMgr.getCloudAnalyseDetailMgr().setData(cloudServices, false, false, null, null);
            } else {
                if (failedTag.size() == cloudServices.getCloudServices().size()) {
                    showAnalysePopupWindow(cloudServices, analyseTags, cloudServiceDetailLayout);
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "正在分析中，请等待……");
                }
            }
        }
    }

    final void downloadCloudPdf(final ArchiveTemplateBean bean) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("正在生成档案文件，请稍等...");
        mProgressDialog.show();
        // Uses the cloud number text as the file name, or a fixed default when it is empty, and
        // appends ".pdf".
        final String filename = (TextUtils.isEmpty(tv_cloud_num.getText().toString()) ? "国土调查云云查询结果"
                : tv_cloud_num.getText().toString()) + ".pdf";
        final String fileDir = SurveyApp.CLOUD_PATH + File.separator + "archive" +
                File.separator + mBasicCloudService.requestId + File.separator;
        final File file1 = new File(fileDir);
        // Old contents of this request's archive folder are deleted first. Each download then gets
        // a new subfolder named by the current time in milliseconds, giving
        // archive/<requestId>/<millis>/<name>.pdf.
        FileUtil.deleteAllFilesOfDir(file1, false);
        if (!file1.exists()) {
            file1.mkdirs();
        }
        final String dirName = fileDir + new Date().getTime() + File.separator;
        final File file2 = new File(dirName);
        if (!file2.exists()) {
            file2.mkdirs();
        }
        final File file = new File(dirName + filename);
        if (file.exists()) {
            file.delete();
        }

        // The download runs on a worker thread, and its result is handled back on the UI thread,
        // where the dialog is dismissed first.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                final boolean downRes = mApp.getSurveyLogic().downloadCloudArchiveByRequestId(file, mBasicCloudService.requestId, bean.getId(), strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (downRes) {
                            // A successful call that leaves a zero-length file is reported as an
                            // empty download, and no share dialog opens.
                            if (file.length() == 0) {
                                ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                                return;
                            }
                            new FileShareDialog(mContext, dirName + filename).show();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /*
     * 创建截图保存目录
     */
    private void creatSnapDir(String mSnapPath) {
        // Builds the path media/<mSnapPath> under the gallery directory, creates it if needed, and
        // stores it as the snapshot path in FileUtils.
        File destDir = new File(new File(SurveyApp.GALLERY_DIR_PATH).getAbsolutePath() + File.separator + "media" + File.separator + mSnapPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        FileUtils.setSnap_Path(destDir.getAbsolutePath());
    }

    /**
     * 生成截图并获取分享链接
     *
     * @param screenshot 地图截图
     */
    private void createLink(Bitmap screenshot) {

        // Every failure goes through createLinkFailed. The image is composed and saved to
        // SHARE_PATH/<id>.png before the login and network checks, so a saved file can remain even
        // when no link is requested.
        String errMsg = null;

        Bitmap screenBitmap = createScreenBitmap(screenshot);

        /*
         * 创建结果截屏图片
         */
        if (null == screenBitmap) {
            errMsg = "图片生成失败";
            createLinkFailed(errMsg);
            return;
        }

        File destDir = new File(SurveyApp.SHARE_PATH);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        String destImgPath = SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png";
        boolean saveRet = CloudServiceDetailMgr.this.saveScreenBitmap(screenBitmap, destImgPath, strErr);
        if (!saveRet) {
            errMsg = "图片保存失败：" + strErr;
            createLinkFailed(errMsg);
            return;
        }
        File destFile = new File(destImgPath);
        // The file is checked on disk as well, because a successful save result alone is not taken
        // as proof that the file exists.
        if (!destFile.exists()) {
            errMsg = "图片保存失败";
            createLinkFailed(errMsg);
            return;
        }

        // 判断登录状态，如果离线登录，不允许进行分享操作
        if (!mApp.isOnlineLogin()) {
            errMsg = "离线登录状态，不支持使用该功能!";
            createLinkFailed(errMsg);
            return;
        }

        // 判断网络连接状态
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            errMsg = "当前网络连接不可用，请打开网络后再重试！";
            createLinkFailed(errMsg);
            return;
        }

        // Called only after every check above has passed, with the path of the saved image.
        getLink(destImgPath);

    }

    /**
     * Restores the segment control, closes the dialog, cancels the pending timeout and shows the
     * message. It is the single exit for every failed step in createLink.
     */
    private void createLinkFailed(String errMsg) {
        map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
        mProgressDialog.dismiss();
        mHandler.removeCallbacks(timeout_Runnable);
        ToastUtil.showMsg(mContext, errMsg);
        Log.i("haha", "createLinkFailed: " );
    }

    /**
     * A null bitmap returns false without adding a message to strErr. Otherwise the bitmap is
     * encoded as JPEG at quality 70 into SHARE_PATH/<id>.png, and any exception's text is appended
     * to strErr with false returned.
     */
    private Boolean createPicture(Bitmap contentLoadBitmap, StringBuffer strErr) {
        if (null != contentLoadBitmap) {
            String destPath = SurveyApp.SHARE_PATH;
            String capturePath = "";
            try {
                capturePath = destPath + File.separator + mBasicCloudService.id + ".png";
                File file = new File(capturePath);
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                contentLoadBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                strErr.append(e.toString());
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    // 一图、表格、底部操作按钮三个截屏合成一张大图
    private Bitmap createScreenBitmap(Bitmap imgBitmap) {
        // With a map screenshot, stacks four images top to bottom: map, analysis type, details
        // pager, then bottom buttons. The lower three are merged first and the map goes on top
        // last. Without a screenshot, captureView is captured as one image.
        if (null != imgBitmap) {
            // 合成一张大图（一图、分析类型、详情、底部操作按钮）
            Bitmap imgBitmap2Analyse = loadBitmapFromView(this.view_analyze_type); // 分析类型
            Bitmap imgBitmap2ViewPager = loadBitmapFromView(this.detailViewPager); // 详情部分
            Bitmap imgBitmap2Oper = loadBitmapFromView(this.bottom_oper_view); // 底部操作按钮
            Bitmap imgBitmap2AnalyseViewPager = BitmapUtils.mergeBitmap_TB(imgBitmap2Analyse,
                    imgBitmap2ViewPager, true); // 分析类型、详情部分合成
            Bitmap imgBitmap2AnalyseViewPagerOper = BitmapUtils.mergeBitmap_TB(imgBitmap2AnalyseViewPager,
                    imgBitmap2Oper, true); // 分析类型、详情部分、底部操作按钮
            Bitmap imgBitmap2AnalyseViewPagerOperMap = BitmapUtils.mergeBitmap_TB(imgBitmap,
                    imgBitmap2AnalyseViewPagerOper, true); // 合成三部分图片
            return imgBitmap2AnalyseViewPagerOperMap;
        } else {
            Bitmap imgBitmap2AnalyseViewPagerOperMap = loadBitmapFromView(this.captureView); //一图、表格、操作按钮
            return imgBitmap2AnalyseViewPagerOperMap;
        }
    }

    private Boolean createScreenCapture(Bitmap imgBitmap, StringBuffer strErr) {

        // The share folder is created first because createPicture writes into it without creating
        // it.
        File destDir = new File(SurveyApp.SHARE_PATH);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        Boolean bRet = false;

        /*
         * selAnalyzeModelIndex 为 2 时，将传入的截图与分析类型、详情、底部操作按钮合成
         */
        Bitmap contentLoadBitmap = null;
        // This is the same four-part stack that createScreenBitmap builds, but here it is chosen
        // by the analysis mode instead of by whether a screenshot was passed.
        if (selAnalyzeModelIndex == 2) {
            contentLoadBitmap = BitmapUtils.mergeBitmap_TB(imgBitmap,
                    BitmapUtils.mergeBitmap_TB(BitmapUtils.mergeBitmap_TB(loadBitmapFromView(view_analyze_type),
                            loadBitmapFromView(detailViewPager), true), loadBitmapFromView(bottom_oper_view), true), true);
            bRet = createPicture(contentLoadBitmap, strErr);
        } else {
            contentLoadBitmap = loadBitmapFromView(captureView);
            bRet = createPicture(contentLoadBitmap, strErr);
        }

        return bRet;
    }
}
