/*
 * Creates location-stamped quick snapshots for a patrol task, signs the user in to that task when
 * needed, and uploads locally recorded gallery operations to the server. addQuickSnap and
 * checkLocBeforeCamera both read the current location and do their naming or sign-in work inside
 * an Rx Observable. On success they store a sign-in flag with the plan and task ids in shared
 * preferences under keys prefixed by the user id, and start PatrolTrackService when that flag was
 * not yet set. afterHandleLocalRecords acts only once the handled-record count equals the total.
 * It then either calls the sync upload directly or first imports pending records into a separate
 * operation-record database file and uploads that file. The progress dialog, the error buffer, the
 * counters and the disposables are shared across these methods.
 */
package com.garralin.cloudquery_leader.patrol;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.CloudServicesMgr;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.db.UploadOperRecordDbManager;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.patrol.bean.PatrolTaskNetBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.UploadDialog;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import reactivex.Observable;
import reactivex.ObservableEmitter;
import reactivex.ObservableOnSubscribe;
import org.json.JSONObject;

import disposables.CompositeDisposable;
import disposables.Disposable;
import functions.Consumer;
import rxandroid.AndroidSchedulers;
import schedulers.Schedulers;

// Quick snapshots taken during a patrol task, with sign-in and local record synchronisation.
public class PatrolQuickSnapMgr extends BaseUIMgr implements View.OnClickListener {

    /**
     * Holds the subscription for the direct sync upload started in afterHandleLocalRecords.
     */
    private Disposable synDisposable;
    /**
     * Collects the sign-in subscriptions created by addQuickSnap and checkLocBeforeCamera.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Created on first use and then reused by both sign-in flows, so settings applied in one flow
     * stay in effect for the other.
     */
    private ProgressDialog mProgress;
    /**
     * Dismissed after a successful sync; both success paths check it for null first.
     */
    private UploadDialog uploadDialog;

    /**
     * Supplies the plan id and patrol task id sent with each sign-in and saved to preferences
     * afterwards.
     */
    private PatrolTaskNetBean patrolTaskNetBean;

    /**
     * Passed as an out-parameter to the database and network calls below, and its text is then
     * quoted in toasts, logs and error messages.
     */
    StringBuffer error = new StringBuffer();
    /**
     * afterHandleLocalRecords compares these two counters and does nothing until they are equal.
     */
    private int handledLocalRecordNum = 0;
    private int totalLocalRecordNum = 0;

    //添加快速拍摄照片
    private void addQuickSnap() {
        // A null location means there is no fix yet, so nothing is created and only a toast is
        // shown.
        final GeoPoint point = mApp.getMyLocationOverlay().getMyLocation();
        if (point == null) {
            Toast.makeText(mContext, "未获取到当前位置", Toast.LENGTH_SHORT).show();
        } else {
            final Gallery galleryNew = new Gallery();
            galleryNew.setId(UUID.randomUUID().toString());
            // Coordinates are stored in microdegrees, so dividing by 1e6 gives degrees; for
            // example 116397000 becomes 116.397.
            galleryNew.setLon(point.getLongitudeE6() / 1e6);
            galleryNew.setLat(point.getLatitudeE6() / 1e6);
            //创建照片、视频的文件夹
            creatSnapDir(galleryNew.getId());
            long times = System.currentTimeMillis();
            // Creation time and last-modified time are the same millisecond value, stored as a
            // string.
            galleryNew.setCreatTime(String.valueOf(times));    // 创建时间
            galleryNew.setLastModifyTime(String.valueOf(times));
            // The dialog is made non-cancellable so it stays visible until one of the subscriber
            // callbacks dismisses it.
            if (mProgress == null) {
                mProgress = new ProgressDialog(mContext);
            }
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setMessage("请稍候...");
            mProgress.show();
            Disposable syncDisposable =
                    Observable.create(new ObservableOnSubscribe<Map<String, Integer>>() {
                        @Override
                        public void subscribe(ObservableEmitter<Map<String, Integer>> emitter) throws Exception {
                            // getGalleryName writes the default name into this buffer and reports
                            // success through its return value.
                            StringBuffer galleryName = new StringBuffer();
                            //获取图斑默认名称
                            boolean succ = GalleryDbManager.getInstance(mContext).getGalleryName(
                                    mApp, galleryNew.getLon(), galleryNew.getLat(), galleryName, error);
                            //签到
                            int id = 0;
                            // Sign-in is attempted only after a name was obtained. When
                            // preferences already show the user signed in, id is set to 1 so that
                            // the later id > 0 check passes without calling patrolSignIn again.
                            if (succ) {
                                boolean is_sign_in = (boolean) SharedPrefrencesUtil.getData(mContext, "user", mApp.getUserID() + "is_sign_in", false);
                                if (!is_sign_in) {//未进行巡查任务签到
                                    double lon = point.getLongitudeE6() / 1e6;
                                    double lat = point.getLatitudeE6() / 1e6;
                                    id = mApp.getSurveyLogic().patrolSignIn(patrolTaskNetBean.getPlanId(), patrolTaskNetBean.getId(), lon, lat, error);
                                } else {
                                    id = 1;
                                }
                            }
                            // Outcomes are checked in order: a naming failure first, then a
                            // positive id as success, and otherwise a sign-in failure.
                            if (!succ) {
                                if (emitter.isDisposed()) return;
                                emitter.onError(new Throwable("获取默认名称失败！" + error.toString()));
                            } else if (id > 0) {
                                // Both results travel in one emission as a single-entry map. For
                                // example, the name "A" with an earlier sign-in gives {"A": 1}.
                                Map<String,Integer> mapNameAndId = new HashMap<>();
                                mapNameAndId.put(galleryName.toString(), id);
                                emitter.onNext(mapNameAndId);
                                emitter.onComplete();
                            } else {
                                if (emitter.isDisposed()) return;
                                emitter.onError(new Throwable("签到失败：" + error.toString()));
                            }

                        }
                    }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Map<String, Integer>>() {
                        @Override
                        public void accept(Map<String, Integer> nameAndout) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            String defaultName = "";
                            int localNum = 0;
                            // Takes the map's only entry and stops after it.
                            for (String s_k : nameAndout.keySet()) {
                                defaultName = s_k;
                                localNum = nameAndout.get(s_k);
                                break;
                            }
                            // The flag is read again on the main side. On the first sign-in it is
                            // set, the plan and task ids are saved, and track recording starts, so
                            // a later snapshot skips this block.
                            boolean is_sign_in = (boolean) SharedPrefrencesUtil.getData(mContext, "user", mApp.getUserID() + "is_sign_in", false);
                            if (!is_sign_in){
                                SharedPrefrencesUtil.saveData(mContext, "user", mApp.getUserID() + "is_sign_in", true);
                                SharedPrefrencesUtil.saveData(mContext, "user", mApp.getUserID() + "jhid", patrolTaskNetBean.getPlanId());
                                SharedPrefrencesUtil.saveData(mContext, "user", mApp.getUserID() + "xsrwid", patrolTaskNetBean.getId());
                                Intent intent = new Intent(mContext, PatrolTrackService.class);
                                // From Android 8.0 (API 26) onward a service started while the app
                                // may be in the background has to be started as a foreground
                                // service.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    mContext.startForegroundService(intent);//8.0及以上使用这种方法启动服务
                                } else {
                                    mContext.startService(intent);
                                }
                                ToastUtil.showMsgInCenterLong(mContext,"已开始轨迹记录，请确保app获取位置信息为“始终允许”！点击【结束】可结束本次巡查轨迹记录!");
                            }
                            //名称
                            galleryNew.setName(defaultName);
                            //根据拍照获取组名
                            int size = GalleryDbManager.getInstance(mContext).getGallerySize(error);
                            if (size == -1) {
                                ToastUtil.showMsgInCenterLong(mContext, "getGallerySize获取随手拍数目出错：" + error);
                            } else {
                                String group = "";
                                // The label is the next sequence number, padded to two digits. A
                                // size of 3 gives "04号", and a size of 9 gives "10号".
                                if (size < 9) {
                                    group = "0" + (size + 1) + "号";
                                } else {
                                    group = (size + 1) + "号";
                                }
                                galleryNew.setGalleryName(group);
                            }
                            // This layout is hidden before the new, unsaved gallery is handed to
                            // the snapshot detail screen.
                            hiddenLayout();
                            mUiMgr.getSnapDetailMgr().showLayout(galleryNew, false, true, false, false, null, null, null);

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();

                            }
                            Toast.makeText(mContext,
                                    throwable.getMessage().toString(), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
            // Registered with the composite so that it can be disposed of together with the other
            // sign-in subscriptions.
            compositeDisposable.c(syncDisposable);

        }
    }

    /**
     * Ends a sync run once every local record has been handled. failedIds is sent to the server as
     * one string. noElecRecords decides whether a record database file has to be uploaded along
     * with it.
     */
    private void afterHandleLocalRecords(StringBuffer failedIds, List<OperRecord> noElecRecords) {
        if (handledLocalRecordNum == totalLocalRecordNum) {
            // With no pending records, only the sync call is made, and the new sync time is read
            // from its JSON response.
            if (CollectionUtil.isEmpty(noElecRecords)) {
                synDisposable = OkhttpUtils.getInstance().uploadGallerySync(mApp.getSurveyLogic().getUrlPrefix(), failedIds.toString(), null, null)
                        .F(Schedulers.b()).y(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                GwJSONObject gwJSONObject = new GwJSONObject(new JSONObject(s));
                                // The "data" field holds the server sync time and defaults to an
                                // empty string when it is absent.
                                String syncTime = gwJSONObject.getString("data", "");
                                // A failure here is only logged, so the user is still told the
                                // sync succeeded.
                                boolean res = GalleryDbManager.getInstance(mContext).clearOperRecordAndUpdateSyntime(syncTime, error);
                                if (!res) {
                                    Log.e("haha", "run: " + error);
                                }
                                if (uploadDialog != null) {
                                    uploadDialog.dismiss();
                                }
                                ToastUtil.showMsg(mContext, "同步成功");
                                // Sets a static flag so that CloudServicesMgr fetches new cloud
                                // results; initDatas then reloads this screen.
                                CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                                initDatas();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e("haha", "accept: " + throwable.getMessage());
                                synFailed("上传失败：" + throwable.getMessage());
                            }
                        });
            } else {//上传上次同步的文件
                // Pending records must first be written into the operation-record database,
                // because that file is what gets uploaded; if the import fails the run stops here.
                boolean res = UploadOperRecordDbManager.getInstance(mContext).importOperRecordToDb(noElecRecords, error);
                if (!res) {
                    synFailed("数据导入db失败：" + error);
                    return;
                }
                // The upload file lives at GALLERY_DB_DIR_PATH/Gallery_OperRecord.db and must
                // exist after the import.
                File dbFile = new File(SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_OperRecord.db");
                if (dbFile.exists()) {
                    //上传db文件
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            StringBuffer strSyntime = new StringBuffer();
                            // strSyntime receives the server sync time used further down to update
                            // the local sync time.
                            boolean result = mApp.getSurveyLogic().uploadGallerySyn(null, failedIds.toString(), dbFile, null, strSyntime, error);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!result) {
                                        Log.e("haha", "run: " + error);
                                        synFailed("上传失败：" + error);
                                    } else {
                                        //将需要同步的galleryId 置为已同步
                                        List<String> galleryIds = new ArrayList<>();
                                        // Gallery ids are taken from the uploaded records. Each
                                        // one is then marked as applied with its draw-shape flag
                                        // cleared, and a failed update is logged without stopping
                                        // the loop.
                                        UploadOperRecordDbManager.getGalleryIdsByOperRecords(noElecRecords, galleryIds, error);//此处的galleryIds是已经同步至服务器的基础数据
                                        // 已同步，更新本地数据库状态
                                        for (String id : galleryIds) {
                                            boolean res = GalleryDbManager.getInstance(mContext).updateIsApplyByID(id, true, error);
                                            if (!res) {
                                                Log.e("haha", "run: " + error);
                                            }
                                            res = GalleryDbManager.getInstance(mContext).updateIsDrawShapeByID(id, false, error);
                                            if (!res) {
                                                Log.e("haha", "run: " + error);
                                            }
                                        }
                                        //清空上传成功的操作记录并更新同步时间
                                        boolean res = GalleryDbManager.getInstance(mContext).clearOperRecordAndUpdateSyntime(strSyntime.toString(), error);
                                        if (!res) {
                                            Log.e("haha", "run: " + error);
                                        }
                                        if (uploadDialog != null) {
                                            uploadDialog.dismiss();
                                        }
                                        ToastUtil.showMsg(mContext, "同步成功");
                                        CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                                        initDatas();
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // A missing database file is reported as a sync failure instead of being
                    // uploaded.
                    Log.e("haha", "uploadSync: db文件不存在");
                    synFailed("uploadSync: db文件不存在");
                }
            }
        }

    }

    //打开相机前先系统签到一下
    private void checkLocBeforeCamera() {
        // Unlike addQuickSnap, this calls patrolSignIn every time without reading the stored flag.
        // The flag only controls whether tracking is started afterwards.
        final GeoPoint point = mApp.getMyLocationOverlay().getMyLocation();
        if (point == null) {
            Toast.makeText(mContext, "未获取到当前位置", Toast.LENGTH_SHORT).show();
        } else {
            if (mProgress == null) {
                mProgress = new ProgressDialog(mContext);
            }
            mProgress.setMessage("请稍候...");
            mProgress.show();

            Disposable syncDisposable =
                    Observable.create(new ObservableOnSubscribe<Integer>() {
                        @Override
                        public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                            // checkZoneByLoc runs first with the same coordinates, and the sign-in
                            // result alone decides success or failure.
                            final double lon = point.getLongitudeE6() / 1e6;
                            final double lat = point.getLatitudeE6() / 1e6;
                            mApp.getSurveyLogic()
                                    .checkZoneByLoc(lon, lat, error);
                            //巡查任务签到
                            int id = mApp.getSurveyLogic().patrolSignIn(patrolTaskNetBean.getPlanId(), patrolTaskNetBean.getId(),
                                    lon, lat, error);
                            // A positive id from patrolSignIn counts as a successful sign-in, and
                            // only then does the camera open.
                            if (id > 0) {
                                emitter.onNext(id);
                            } else {
                                emitter.onError(new Throwable("签到失败：" + error.toString()));
                            }
                        }
                    }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            // Same first-sign-in bookkeeping as in addQuickSnap: the flag, plan id
                            // and task id are saved, then track recording starts.
                            boolean is_sign_in = (boolean) SharedPrefrencesUtil.getData(mContext, "user", mApp.getUserID() + "is_sign_in", false);
                            if (!is_sign_in) { //未签到
                                SharedPrefrencesUtil.saveData(mContext, "user", mApp.getUserID() + "is_sign_in", true);
                                SharedPrefrencesUtil.saveData(mContext, "user", mApp.getUserID() + "jhid", patrolTaskNetBean.getPlanId());
                                SharedPrefrencesUtil.saveData(mContext, "user", mApp.getUserID() + "xsrwid", patrolTaskNetBean.getId());
                                Intent intent = new Intent(mContext, PatrolTrackService.class);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    mContext.startForegroundService(intent);//8.0及以上使用这种方法启动服务
                                } else {
                                    mContext.startService(intent);
                                }
                                ToastUtil.showMsgInCenterLong(mContext,"已开始轨迹记录，请确保app获取位置信息为“始终允许”！点击【结束】可结束本次巡查轨迹记录!");
                            }
                            // The camera opens only after a successful sign-in; errors go to the
                            // second consumer and show a toast.
                            toSnapCamera();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            ToastUtil.showMsgInCenterLong(mContext, throwable.getMessage());
                        }
                    });
            compositeDisposable.c(syncDisposable);

        }
    }

    /**
     * Rebuilt by copyTypeFilterList from the current enum selections.
     */
    private FilterBean filterBean = new FilterBean();
    private List<SelectEnumDomain> selectEnumDomainList = new ArrayList<>();

    /**
     * Copies only the selected domain entries with copy() and wraps them in a single
     * FilterFieldEntity with a null first argument. That list replaces the filter's field list,
     * and an empty selection leaves a single entity with an empty list.
     */
    private void copyTypeFilterList() {
        List<SelectEnumDomain> selectEnumDomainList_new = new ArrayList<>();
        for (SelectEnumDomain sel : selectEnumDomainList) {
            if (sel.isSel()) {
                selectEnumDomainList_new.add(sel.copy());
            }
        }
        FilterFieldEntity temp = new FilterFieldEntity(null, selectEnumDomainList_new);
        List<FilterFieldEntity> filterFieldEntityList = new ArrayList<>();
        filterFieldEntityList.add(temp);
        filterBean.setFieldEntityList(filterFieldEntityList);
    }

    //创建存放照片的文件夹
    private void creatSnapDir(String id) {
        // The target path is GALLERY_DIR_PATH/media/<id>; mkdirs also creates any missing parent
        // folders.
        File dest = new File(SurveyApp.GALLERY_DIR_PATH);
        File picture = new File(dest.getAbsolutePath() + File.separator + "media" + File.separator + id);
        if (!picture.exists()) {
            picture.mkdirs();
        }
        // The snap path is set whether the folder already existed or was just created.
        FileUtils.setSnap_Path(picture.getAbsolutePath());
    }

}
