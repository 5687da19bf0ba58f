/*
 * Drives the detail screen for one ConfigTaskTuban on the map page. It attaches its layout to the
 * shared UI container, frames the map on a set of points, and can lay a georeferenced bitmap over
 * the map. It also uploads the current record on a background thread that reports back through
 * mHandler, and when leaving it may ask to mount the parent's attachments. zoomToCenter builds a
 * two-corner box and passes it to zoomToBound, and the bitmapLayer field carries the overlay
 * between calls.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.UploadDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.ScreenPosVector;
import com.garralin.mobile.datasources.BitmapOverlayRasterTileDataSource;
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.layers.TileSubstitutionPolicy;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.utils.BitmapUtils;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives view clicks and keyboard notifications from the fragment layer, on top of the show and
 * hide handling it inherits from BaseUIMgr.
 */
public class ConfigTaskTubanNewDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    ConfigTaskDataManager dataManager;
    /**
     * Column that links a child record to the fid of the parent it was split from; viewBack uses
     * it to find the parent's children.
     */
    private static final String F_SPLITEDID = BaseField.fsplitedid;
    private ScrollLayout scrollLayout;
    ConfigTaskTuban configTaskTuban; //当前任务
    ConfigTaskInfo taskInfo; //定制化任务信息库
    private ConfigTaskTuban mParent;
    private ViewGroup snapDetailLayout;
    private String dbPath;
    /**
     * Height used by zoomToCenter to shrink the visible area; zoomToBound reads
     * scrollLayout.maxOffset instead.
     */
    private int maxOffset;
    /**
     * Error buffer shared by all three upload steps; a failing step writes its reason here before
     * the text is posted to mHandler.
     */
    private StringBuffer strErr = new StringBuffer();
    private UploadDialog uploadDialog;
    /**
     * Built once on the first prompt and reused after that, so its listener is attached only one
     * time.
     */
    private LogoffDialog attachementMoveDialog = null;//附件挂接提示框
    private Projection m_proj;


    /**
     * Runs only when logged in online with a working network; otherwise it shows a toast and
     * starts nothing. The dialog is made non-cancelable, with its cancel text hidden, so the user
     * cannot close it while the thread runs.
     */
    private void uploadSupplementData(int uploadtype, boolean is_Contain_Gis) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        uploadDialog = new UploadDialog(mContext);
        String format2 = " <font color=\"#333333\">打包上传至</font><font color=\"#fa5148\">%s</font>";
        String desc = String.format(format2, "云端");
        uploadDialog.setTitle(Html.fromHtml(desc));
        uploadDialog.isShowSize(true);
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        uploadDialog.setCancelTvVisible(false);
        // Database preparation and upload run off the UI thread. Results come back only as Handler
        // messages, so UI changes must happen in mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ConfigTaskTuban> tasks = new ArrayList<>();
                // Only the current record is uploaded, wrapped in a one-element list because the
                // upload manager works on lists.
                tasks.add(configTaskTuban);
                boolean b = ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).initUploadDb(dbPath, SurveyApp.CONFIG_TASK_PATH, strErr);
                if (!b) {
                    Message msg = new Message();
                    // Both preparation failures use what = 112 with the error text as obj, so
                    // mHandler can handle the two cases the same way.
                    msg.what = 112;
                    msg.obj = strErr.toString();
                    mHandler.sendMessage(msg);
                    return;
                }
                boolean d = ConfigTaskUploadManager.getInstance(mContext).initUploadDbDatas(tasks, strErr);
                if (!d) {
                    Message msg = new Message();
                    msg.what = 112;
                    msg.obj = strErr.toString();
                    mHandler.sendMessage(msg);
                    return;
                }
                // Reached only when both preparation steps succeed; mHandler is passed on so the
                // upload can keep posting its progress and result.
                ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).uploadGallery(mApp, taskInfo.f_bizid, uploadtype, is_Contain_Gis, tasks, mHandler, strErr);
            }
        }).start();

    }

    //返回时，若子图斑均已调查完成且父图斑有附件，提示进行附件挂接
    private void viewBack() {
        boolean isMount = false;
        // The prompt is considered only when there is a parent that has child records; any other
        // case goes straight to exit().
        if (mParent != null && CollectionUtil.isNotEmpty(mParent.getChildTaskTubanList())) {
            isMount = true;
        }
        if (isMount) {
            // Counts the parent's children whose status is 2 or 7. The prompt goes ahead only when
            // this count is zero.
            String where1 = String.format("(%s == %s or %s == %s) and %s = '%s'", BaseField.fstatus, 2, BaseField.fstatus, 7, F_SPLITEDID, mParent.getFid());
            int dcount = dataManager.countQuery(where1, taskInfo.f_tablename);
            isMount = dcount == 0;

            if (isMount) {
                // Next, media rows whose f_galleryid equals the parent fid are counted; with no
                // attachments the screen just exits.
                String where2 = String.format("f_galleryid = '%s'", mParent.getFid());
                int acount = dataManager.countQuery(where2, "media");

                isMount = acount > 0;
                if (isMount) {
                    if (attachementMoveDialog == null) {
                        attachementMoveDialog = new LogoffDialog(mContext, null, "当前所有子图斑已调查完成，请进行附件挂接", 2);
                        attachementMoveDialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                            @Override
                            public void setConfirm(LogoffDialog logoffDialog) {
                                // Confirming opens the mount screen for the parent with the list
                                // manager's group infos, and exit() is not called. Cancelling
                                // closes the dialog and exits.
                                attachementMoveDialog.dismiss();
                                mUiMgr.getMountMediaMgr().showLayout(taskInfo.f_tablename, mParent, mUiMgr.getConfigTaskAutoListMgr().getListGroupInfos());
                            }

                            @Override
                            public void setcancel(LogoffDialog logoffDialog) {
                                attachementMoveDialog.dismiss();
                                exit();
                            }
                        });
                        attachementMoveDialog.setOperateStr("暂不挂接", "开始挂接");
                    }

                    attachementMoveDialog.show();
                    attachementMoveDialog.setWH(0.85, 0.22);
                    // Returns here so that exit() runs only from the dialog's cancel button while
                    // the prompt is showing.
                    return;
                }
            }
        }
        exit();
    }

    //放大并居中
    private void zoomToBound(ArrayList<GeoPoint> points) {
        // Points come in as WGS-84. When the map uses GCJ-02 they are converted first so the
        // bounds match the displayed tiles.
        if (mApp.is_gcj02) {
            ArrayList<GeoPoint> geoPoints = new ArrayList<>();
            for (GeoPoint geoPoint : points) {
                geoPoints.add(GCJ02Util.gps84ToGcj02Geo(geoPoint));
            }
            points = geoPoints;
        }
        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, points);
        ScreenPos screenPos1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        // The fit area runs from below the status bar to the screen bottom, minus the scroll
        // panel's maxOffset and a further 90dp, so the bounds stay above the bottom panel.
        ScreenPos screenPos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBounds = new ScreenBounds(screenPos1, screenPos2);
        ((MainActivity) mContext).getMapView().moveToFitBounds(mapBounds, screenBounds, false, 0.5f);
    }

    //根据中心点放大
    private void zoomToCenter(GeoPoint geoPoint, float scale) {
        ((MainActivity) mContext).getMapView().setZoom(scale, 0);
        // After the zoom is set, these two screen corners are turned into geographic points to
        // measure how much latitude and longitude the visible area covers at that zoom.
        ScreenPos screenPos1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos screenPos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44)));


        MapPos mapPos1 = ((MainActivity) mContext).getMapView().screenToMap(screenPos1);
        MapPos mapPos2 = ((MainActivity) mContext).getMapView().screenToMap(screenPos2);
        GeoPoint geoPoint1 = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos1);
        GeoPoint geoPoint2 = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos2);
        // Builds a box centred on geoPoint that is as large as the visible span, using integer E6
        // halves. For example, a latitude span of 2001 gives offsets of 1000 on each side. Fitting
        // this box through zoomToBound centres the point in the free area.
        GeoPoint center1 = new GeoPoint(geoPoint.getLatitudeE6() + Math.abs(geoPoint2.getLatitudeE6() - geoPoint1.getLatitudeE6()) / 2, geoPoint.getLongitudeE6() - Math.abs(geoPoint2.getLongitudeE6() - geoPoint1.getLongitudeE6()) / 2);
        GeoPoint center2 = new GeoPoint(geoPoint.getLatitudeE6() - Math.abs(geoPoint2.getLatitudeE6() - geoPoint1.getLatitudeE6()) / 2, geoPoint.getLongitudeE6() + Math.abs(geoPoint2.getLongitudeE6() - geoPoint1.getLongitudeE6()) / 2);

        ArrayList<GeoPoint> points = new ArrayList<>();
        points.add(center1);
        points.add(center2);
        zoomToBound(points);
    }

    /**
     * Holds the current bitmap overlay so the next call can remove it before adding another; at
     * most one overlay is kept.
     */
    private RasterTileLayer bitmapLayer = null;

    /**
     * nodesPos holds WGS-84 corner positions in order p0, p1, p2, p3, with p0–p1 matching the
     * bitmap's bottom edge and p0–p3 its height side. At least four entries are read.
     */
    protected void addBitmapOnMap(Bitmap bitmap, List<MapPos> nodesPos) {
        Projection proj = ((MainActivity) mContext).getProjection();
        // The old overlay is removed before the empty check, so an empty list clears the map and
        // only shows a toast.
        if (bitmapLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(bitmapLayer);
            bitmapLayer = null;
        }
        if (CollectionUtil.isEmpty(nodesPos)) {
            ToastUtil.showMsg(mContext, "图片范围为空");
            return;
        }
        com.garralin.mobile.graphics.Bitmap bmp = BitmapUtils.createBitmapFromAndroidBitmap(bitmap);
        MapPosVector clientPoss = new MapPosVector();
        // Bitmap pixel anchors: bottom-left (0,h), bottom-right (w,h) and top-right (w,0). They
        // pair by index with mapPos0, mapPos1 and mapPos2.
        ScreenPosVector screenPoss = new ScreenPosVector();//左下，右下、右上
        ScreenPos one = new ScreenPos(0, bitmap.getHeight());
        ScreenPos two = new ScreenPos(bitmap.getWidth(), bitmap.getHeight());
        ScreenPos three = new ScreenPos(bitmap.getWidth(), 0);
        screenPoss.add(one);
        screenPoss.add(two);
        screenPoss.add(three);
        List<MapPos> pos = new ArrayList<>();
        List<GeoPoint> geoPointList = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(nodesPos)) {
            for (MapPos mapPos : nodesPos) {
                // Each node is turned into the map projection for the geometry below; geoPointList
                // is filled as well.
                pos.add(PubDef.getPosOnMapFrom84(proj, mapPos));
                geoPointList.add(PubDef.MapPos84ToGeoPoint(mapPos));
            }
        }
        // one_two is the projected length of the bottom edge, and one_four is the length of the
        // side edge p0–p3.
        double one_two = Math.sqrt(Math.pow((pos.get(1).getX()-pos.get(0).getX()),2)+Math.pow((pos.get(1).getY()-pos.get(0).getY()),2));
        double one_four = Math.sqrt(Math.pow((pos.get(0).getX()-pos.get(3).getX()),2)+Math.pow((pos.get(0).getY()-pos.get(3).getY()),2));
        // scale is the side length that keeps the bitmap's aspect ratio for that bottom edge. For
        // example, with a 200x100 bitmap and one_two = 400, scale = 200.
        double scale = bitmap.getHeight()*one_two/bitmap.getWidth();

        MapPos p0 = pos.get(0);
        MapPos p1 = pos.get(1);
        MapPos p2 = pos.get(2);
        MapPos p3 = pos.get(3);

        // Moves from the midpoint of p3–p0 toward p0 by half of scale, so the side is cut to
        // length scale around its centre. With one_four = 300 and scale = 200, the factor is 2/3,
        // leaving 100 on each side of the midpoint.
        double px0 = (p0.getX() + p3.getX()) / 2 + (p0.getX() - p3.getX()) * (scale/one_four) / 2;
        double py0 = (p0.getY() + p3.getY()) / 2 + (p0.getY() - p3.getY()) * (scale/one_four) / 2;
        MapPos mapPos0 = new MapPos(px0, py0);

        // Same as above on the p2–p1 edge, moving toward p1 to give the bottom-right anchor.
        double px1 = (p1.getX() + p2.getX()) / 2 + (p1.getX() - p2.getX()) * (scale/one_four) / 2;
        double py1 = (p1.getY() + p2.getY()) / 2 + (p1.getY() - p2.getY()) * (scale/one_four) / 2;
        MapPos mapPos1 = new MapPos(px1, py1);

        // The sign is flipped to move from the same midpoint toward p2, which gives the top-right
        // anchor.
        double px2 = (p1.getX() + p2.getX()) / 2 - (p1.getX() - p2.getX()) * (scale/one_four) / 2;
        double py2 = (p1.getY() + p2.getY()) / 2 - (p1.getY() - p2.getY()) * (scale/one_four) / 2;
        MapPos mapPos2 = new MapPos(px2, py2);
        clientPoss.add(mapPos0);
        clientPoss.add(mapPos1);
        clientPoss.add(mapPos2);
        // The overlay is served as raster tiles for zoom levels 1 to 18, with the bitmap placed by
        // the three point pairs.
        BitmapOverlayRasterTileDataSource dataSource =
                new BitmapOverlayRasterTileDataSource(1, 18, bmp, proj,clientPoss, screenPoss);
        bitmapLayer = new RasterTileLayer(dataSource);
        // Lets visible tiles fill in while other zoom levels load, and the layer is drawn fully
        // opaque.
        bitmapLayer.setTileSubstitutionPolicy(TileSubstitutionPolicy.TILE_SUBSTITUTION_POLICY_VISIBLE);
        bitmapLayer.setLayerOpacity(1);
        ((MainActivity) mContext).getMapView().getLayers().add(bitmapLayer);
    }

    @Override
    protected void addLayout() {
        // The layout is built by initUI only on first use. Later calls add the same view again, or
        // just make it visible if it is still attached.
        if (!ViewUtil.checkViewAdded(mUiContainer, snapDetailLayout)) {
            if (snapDetailLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(snapDetailLayout, layoutParams);
        } else {
            snapDetailLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, false, false, false, false);
    }
}
