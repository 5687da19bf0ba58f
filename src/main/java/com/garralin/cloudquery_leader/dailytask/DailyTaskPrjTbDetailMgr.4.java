/*
 * Drives the detail screen for one patch of a daily-task project: it cancels a share, fills in
 * missing region codes from online lookups, confirms deletion of attached drawings, moves the map
 * to a patch's shapes or media points, and pulls field-survey info from the cloud into the local
 * record. Slow survey and database calls run off the UI thread, either through DownloadTask
 * composed back to the main thread or through ThreadUtil, and their results are posted back to
 * update dialogs, toasts and fragments. The fields gallery, taskPrj and medias hold the patch
 * being shown, and the methods read them rather than taking them as arguments. One progress dialog
 * is shared by the network actions. The focus methods zoom the map and then record the new focus
 * as lastLoca.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.DCZFWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.List;

import rx.DownloadTask;
import rx.ValueEmitter;
import rx.ValueSource;
import org.json.JSONException;
import org.json.JSONObject;

import rxfunc.ConsumerCallback;

/**
 * 日常任务，项目图斑详情
 */
public class DailyTaskPrjTbDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {


    /**
     * Media attached to the patch; only entries of type 1 carry the latitude and longitude that
     * the focus methods turn into map points.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * Filled with failure text by survey-logic and database calls; the cancel and cloud-sync paths
     * read it back into their error messages.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Receives error text from the background region lookups and database updates in
     * checkXzqdmsys.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * Cast to DCZFWyxxFragment after a cloud sync, so on that path it must hold that fragment
     * type.
     */
    private BaseWithAudioFragment situationFragment;
    private BaseJbxxFragment jbxxFragment;

    /**
     * Written on a worker thread by getCloudTaskInfo, then read in the runnable that thread posts
     * to the UI thread.
     */
    private TaskDczfTb taskDczfTb;
    /**
     * The patch on screen; getCloudTaskInfo casts it to TaskDczfTb before writing the synced
     * fields into it.
     */
    private Gallery gallery;
    /**
     * checkXzqdmsys branches on whether this is a TaskLzgdPrj or a TaskJflzPrj and does nothing
     * for any other type.
     */
    private TaskPrj taskPrj;
    /**
     * Projection used to turn the map focus position into the GeoPoint stored in lastLoca.
     */
    private Projection m_proj;
    /**
     * Map focus after the last zoom by focusAndZoomToGalleryShape,
     * focusAndZoomToGalleryShapeWithoutMedia or focusAndZoomToJflzPrj.
     */
    private GeoPoint lastLoca;

    /**
     * Created on first use and then reused by both cancelMyShareTask and getCloudTaskInfo, so the
     * message or title set by one call may still be on it for the next.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Passed to afterCancelShareGallery once a share cancel succeeds.
     */
    private String mChatMsgId;



    /**
     * Cancels the given share ids through survey logic in the background; on success it dismisses
     * the dialog and calls afterCancelShareGallery, and on failure it shows the error text as a
     * toast.
     */
    private void cancelMyShareTask(final String shareIds){
        // An empty or null id list only shows a toast, with no network call and no dialog.
        if (TextUtils.isEmpty(shareIds)) {
            ToastUtil.showMsg(mContext,"任务分享id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        // The survey call runs inside the source; transformerToMain moves both callbacks onto the
        // main thread so they can touch views.
        DownloadTask.create(new ValueSource<String>() {
            @Override
            public void subscribe(ValueEmitter<String> emitter) throws Exception {
                boolean success = mApp.getSurveyLogic().cancelMyShareTask(shareIds, error);
                if (success) {
                    emitter.onNext("取消成功！");
                } else {
                    // The collected error text becomes the Throwable message that the error
                    // callback below shows as a toast.
                    emitter.onError(new Throwable(error.toString()));
                }
            }
        })
                .compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new ConsumerCallback<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if(mProgressDialog!=null&&mProgressDialog.isShowing()){
                            mProgressDialog.dismiss();
                        }
                        afterCancelShareGallery(mChatMsgId);
                    }
                }, new ConsumerCallback<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        if(mProgressDialog!=null&&mProgressDialog.isShowing()){
                            mProgressDialog.dismiss();
                        }
                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 行政区代码/行政区名称为空，地块坐标不为空 通过接口获取行政区代码
     */
    private void checkXzqdmsys() {
        // Quietly skipped when there is no network or the login is not online, so the region
        // fields stay empty until a later call.
        if(!ConnectUtil.isNetworkConnected(mContext) || !mApp.isOnlineLogin()) return;
        if (taskPrj instanceof TaskLzgdPrj) {
            if (TextUtils.isEmpty(((TaskLzgdPrj) taskPrj).getXzqdmsys())){
                // Both coordinates must be greater than zero, so a lon or lat of 0 skips the
                // lookup entirely.
                if (gallery.getLon() > 0
                        && gallery.getLat() > 0) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            StringBuffer strCode = new StringBuffer();
                            StringBuffer strName = new StringBuffer();
                            // Only the code is kept in this branch; the name returned into strName
                            // is ignored.
                            if (mApp.getSurveyLogic().getVillageInfo(strCode, strName, gallery.getLon(), gallery.getLat(), strErr)) {
                                if (!TextUtils.isEmpty(strCode.toString())) {
                                    ((TaskLzgdPrj) taskPrj).setXzqdmsys(strCode.toString());
                                }
                                // Runs after any successful lookup, even when the code came back
                                // empty. In that case an empty code is written to the database
                                // while the in-memory project keeps its old value.
                                GalleryDbManager.getInstance(mContext.getApplicationContext()).updateLzgdXzqdmsys(taskPrj.getId(), strCode.toString(), strErr);
                            }
                        }
                    });
                }
            }
        } else if (taskPrj instanceof TaskJflzPrj) {
            if(TextUtils.isEmpty(((TaskJflzPrj) taskPrj).getXzqdmsys())) {


                if (gallery.getLon() > 0
                        && gallery.getLat() > 0) {

                    // Unlike the branch above, this one does two lookups, village info and then
                    // region, and writes all four values together.
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {

                            StringBuffer strCode = new StringBuffer();
                            StringBuffer strFwzl = new StringBuffer();
                            if (mApp.getSurveyLogic().getVillageInfo(strCode, strFwzl, gallery.getLon(), gallery.getLat(), strErr)) {
                                if (!TextUtils.isEmpty(strCode.toString())) {
                                    ((TaskJflzPrj) taskPrj).setXzqdmsys(strCode.toString());
                                }
                                if (!TextUtils.isEmpty(strFwzl.toString())) {
                                    ((TaskJflzPrj) taskPrj).setFwzl(strFwzl.toString());
                                }
                            }

                            // Runs whether or not the village lookup succeeded. It sets the region
                            // code and name only when the returned entity is non-null and both its
                            // name and code are non-empty.
                            RegionEntity regionEntity = mApp.getSurveyLogic().getRegionFromServer(gallery.getLon(), gallery.getLat(), strErr);
                            if (regionEntity != null
                                    && !TextUtils.isEmpty(regionEntity.getName())
                                    && !TextUtils.isEmpty(regionEntity.getCode())) {
                                ((TaskJflzPrj) taskPrj).setXzqdm(regionEntity.getCode());
                                ((TaskJflzPrj) taskPrj).setXzqmc(regionEntity.getName());
                            }

                            // Saves the current code, name, village code and location, including
                            // values left unchanged; only a successful save pushes the project
                            // back into the basic-info fragment.
                            if (GalleryDbManager.getInstance(mContext.getApplicationContext())
                                    .updateJflzXzqdmAndFwzl(taskPrj.getId(), ((TaskJflzPrj) taskPrj).getXzqdm()
                                            , ((TaskJflzPrj) taskPrj).getXzqmc()
                                            , ((TaskJflzPrj) taskPrj).getXzqdmsys()
                                            , ((TaskJflzPrj) taskPrj).getFwzl()
                                            , strErr)) {
                                // Fragment updates must happen on the UI thread, so the refresh is
                                // posted there from the worker.
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (jbxxFragment != null) {
                                            jbxxFragment.setOriginPrj(taskPrj);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The "是" button reaches setConfirm and hides the drawing with true; "否" reaches setcancel and
     * passes false; both dismiss the dialog first.
     */
    private void deleteJflzFzDialog() {
        LogoffDialog dialog = new LogoffDialog(mContext, null, "是否确认删除？", 2);
        dialog.setOperateStr("否", "是");
        dialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog logoffDialog) {
                logoffDialog.dismiss();
                hideJflzFzFG(true);
            }

            @Override
            public void setcancel(LogoffDialog logoffDialog) {
                logoffDialog.dismiss();
                hideJflzFzFG(false);
            }
        });
        dialog.show();
        dialog.setWH(0.91, 0.24);
    }

    /**
     * Same confirm flow as the JFLZ dialog, but it calls hideLzgdFzFG.
     */
    private void deleteLzgdFzDialog() {
        LogoffDialog dialog = new LogoffDialog(mContext, null, "是否确认删除？", 2);
        dialog.setOperateStr("否", "是");
        dialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog logoffDialog) {
                logoffDialog.dismiss();
                hideLzgdFzFG(true);
            }

            @Override
            public void setcancel(LogoffDialog logoffDialog) {
                logoffDialog.dismiss();
                hideLzgdFzFG(false);
            }
        });
        dialog.show();
        dialog.setWH(0.91, 0.24);
    }

    /**
     * 定位到图斑范围，如果有图斑附图，显示图斑附图范围
     */
    private boolean focusAndZoomToGalleryShape(Gallery gallery){
        ArrayList<GeoPoint> pointsTb = new ArrayList<>();
        // shape1 is preferred; shape is parsed only when shape1 yields null or no points, so at
        // most one of the two shapes is used.
        ArrayList<GeoPoint> pointsTbfz = MapUtil.getGeoPointList(gallery.getShape1());
        //图斑附图
        if (pointsTbfz != null && pointsTbfz.size() > 0){
            pointsTb.addAll(pointsTbfz);
        }else {
            //图斑自绘图
            ArrayList<GeoPoint> pointsTbzh = MapUtil.getGeoPointList(gallery.getShape());
            if (pointsTbzh != null && pointsTbzh.size() > 0){
                pointsTb.addAll(pointsTbzh);
            }
        }

        for (Media media : medias) {
            if (media.getType() == 1) {//经纬度
                // Degrees become integer micro-degrees by scaling by 1000000 and truncating, for
                // example lat 30.5 becomes 30500000.
                GeoPoint point = new GeoPoint((int) (media.getLat() * 1000000), (int) (media.getLon() * 1000000));
                if (CollectionUtil.isNotEmpty(pointsTb)) {
                    // Each media point goes just before the current last element, so the shape's
                    // final point stays last. For example [A,B,C] with media M and N becomes
                    // [A,B,M,C] and then [A,B,M,N,C].
                    pointsTb.add(pointsTb.size() - 1, point);
                } else {
                    pointsTb.add(point);
                }
            }
        }
        if (CollectionUtil.isNotEmpty(pointsTb)) {
            // After zooming, the new map focus is read back and converted with m_proj so lastLoca
            // matches the view.
            zoomToBound(pointsTb);
            MapPos mapPos = ((MainActivity) mContext).getMapView().getFocusPos();
            lastLoca = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos);
            return true;
        }
        return false;
    }


    /**
     * 定位到图斑范围，无图斑范围时定位到多媒体点范围
     */
    private boolean focusAndZoomToGalleryShapeOrMedia(Gallery gallery){
        // A null gallery returns false without moving the map.
        if (gallery == null) return false;
        ArrayList<GeoPoint> pointsTb = new ArrayList<>();
        ArrayList<GeoPoint> pointsTbFz = MapUtil.getGeoPointList(gallery.getShape());
        ArrayList<GeoPoint> pointsTbZh = MapUtil.getGeoPointList(gallery.getShape1());

        // Both shapes are combined here, unlike focusAndZoomToGalleryShape, which picks one. Media
        // points are used only when both shapes are empty, and lastLoca is not updated on either
        // path.
        if (pointsTbFz != null) pointsTb.addAll(pointsTbFz);
        if (pointsTbZh != null) pointsTb.addAll(pointsTbZh);

        if (CollectionUtil.isNotEmpty(pointsTb)) {
            zoomToBound(pointsTb);
            return true;
        } else {
            ArrayList<GeoPoint> pointsMedia = new ArrayList<>();
            for (Media media : medias) {
                if (media.getType() == 1) {//经纬度
                    GeoPoint point = new GeoPoint((int) (media.getLat() * 1000000), (int) (media.getLon() * 1000000));
                    pointsMedia.add(point);
                }
            }
            if(CollectionUtil.isNotEmpty(pointsMedia)){
                zoomToBound(pointsMedia);
                return true;
            }
        }
        return false;
    }

    /**
     * 只定位到图斑范围
     */
    private boolean focusAndZoomToGalleryShapeWithoutMedia(Gallery gallery){
        if(this.gallery==null) return false;
        ArrayList<GeoPoint> points = new ArrayList<>();
        // The choice depends on whether the text is empty, not on how many points it parses to. A
        // non-empty shape1 that gives no points returns false without trying shape.
        if (!TextUtils.isEmpty(gallery.getShape1())) {
            points = MapUtil.getGeoPointList(gallery.getShape1());
        }else if(!TextUtils.isEmpty(gallery.getShape())){
            points = MapUtil.getGeoPointList(gallery.getShape());
        }

        if (CollectionUtil.isNotEmpty(points)) {
            zoomToBound(points);
            MapPos mapPos = ((MainActivity) mContext).getMapView().getFocusPos();
            lastLoca = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos);
            return true;
        }
        return false;
    }

    /**
     * 联动图斑附图范围
     * @return 是否设置了地图范围
     */
    private boolean focusAndZoomToJflzPrj(TaskJflzPrj jflzPrj){
        // A null project returns false and leaves the map and lastLoca unchanged.
        if(jflzPrj==null){
            return false;
        }
        ArrayList<GeoPoint> pointsTb = new ArrayList<>();
        //联动图斑附图
        if(!TextUtils.isEmpty(jflzPrj.getShape())){
            pointsTb = MapUtil.getGeoPointList(jflzPrj.getShape());
        }

        if(CollectionUtil.isNotEmpty(pointsTb)){
            zoomToBound(pointsTb);
            MapPos mapPos = ((MainActivity) mContext).getMapView().getFocusPos();
            lastLoca = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos);
            return true;
        }
        return false;

    }



    /**
     * 获取云端图斑数据
     */
    private void getCloudTaskInfo() {
        // Reuses the dialog from an earlier call if one exists, which may be the one built in
        // cancelMyShareTask.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // A fresh object is created before each request for getCloudTaskInfo to fill.
                taskDczfTb = new TaskDczfTb();
                final boolean success = mApp.getSurveyLogic().getCloudTaskInfo("6", gallery.getId(), taskDczfTb, null, error);

                // The result is shown on the UI thread, which also dismisses the dialog and
                // touches the fragment.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        String msg = "外业信息同步成功";
                        if (success) {
                            if (taskDczfTb == null) {
                                msg = "云端无外业信息数据";
                            } else {
                                // Merging happens only if at least one of the four before/after
                                // description and date fields came back non-empty; otherwise the
                                // user is told there is no cloud data.
                                if (!TextUtils.isEmpty(taskDczfTb.getOutDescBefore())
                                        || !TextUtils.isEmpty(taskDczfTb.getOutDateBefore())
                                        || !TextUtils.isEmpty(taskDczfTb.getOutDescAfter())
                                        || !TextUtils.isEmpty(taskDczfTb.getOutDateAfter())) {

                                    // The creation time and the four field-survey values are
                                    // copied into the shown gallery, which must therefore be a
                                    // TaskDczfTb.
                                    gallery.setCreatTime(taskDczfTb.getCreatTime());
                                    ((TaskDczfTb) gallery).setOutDescBefore(taskDczfTb.getOutDescBefore());
                                    ((TaskDczfTb) gallery).setOutDateBefore(taskDczfTb.getOutDateBefore());
                                    ((TaskDczfTb) gallery).setOutDescAfter(taskDczfTb.getOutDescAfter());
                                    ((TaskDczfTb) gallery).setOutDateAfter(taskDczfTb.getOutDateAfter());

                                    // The patch state is recomputed from the updated gallery,
                                    // project and media before the record is saved.
                                    com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                                    boolean success = GalleryDbManager.getInstance(mContext).insertDczfTbToDb((TaskDczfTb) gallery, true, error);
                                    if (success) {
                                        // After a successful save, the last-modified time is set
                                        // to the current epoch milliseconds as text, and then the
                                        // list and the field-survey fragment are refreshed.
                                        GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), error);
                                        refreshListDatas();
                                        ((DCZFWyxxFragment) situationFragment).initDatas((TaskDczfTb) gallery);
                                        msg = "外业信息同步成功";
                                    } else {
                                        // A failed local save replaces the success message and
                                        // appends the error buffer.
                                        msg = "更新本地数据库失败：" + error.toString();
                                    }

                                } else {
                                    msg = "云端无外业信息数据";
                                }
                            }
                        } else {
                            msg = "获取外业信息失败：" + error.toString();
                        }

                        // Exactly one long centered toast reports whichever outcome msg ended up
                        // holding.
                        ToastUtil.showMsgInCenterLong(mContext, msg);
                    }
                });
            }
        });
    }

    /**
     * Builds a one-entry JSON object whose key is the display name of analyze mode 1 and whose
     * value is the given string. If put throws, the exception is printed and the text of the
     * object as it stands is returned.
     */
    private String getDistplayAnalyzeTypeJson(String value){
        JSONObject object = new JSONObject();
        try {
            object.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }


}
