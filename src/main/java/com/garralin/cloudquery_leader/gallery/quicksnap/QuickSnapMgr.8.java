/*
 * Runs a quick-snap gallery screen and a two-way sync of gallery operation records with a server.
 * sync checks login and network, opens a progress dialog, reads the last sync time from the local
 * database, and then picks incremental or full sync. The incremental path takes server records
 * newer than the local ones and applies them in time order, which moves the dialog from 10 to 50.
 * uploadSync then uploads local media files from 50 to 90 and hands the collected server ids to
 * afterHandleLocalRecords. addLayout and destroyLayout build and tear down the view, register and
 * unregister the broadcast receiver, and reset counters. A chain of permission-annotated methods
 * runs location, then storage, then camera.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.cloud.CloudServicesMgr;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.db.UptmpDbManager;
import com.garralin.cloudquery_leader.gallery.netbean.OperRecordListNetBean;
import com.garralin.cloudquery_leader.jfunboxUtils.JFunBoxEntity;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.UploadDialog;
import com.garralin.cloudquery_leader.workmate.ContactsActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import loadmore.LoadMoreAdapter;

/**
 * Screen manager that builds its layout on demand, handles back navigation and its management
 * mode, and drives the sync and upload streams through one shared progress dialog.
 */
public class QuickSnapMgr extends BaseUIMgr implements View.OnClickListener {

    /**
     * Disposed in destroyLayout when the layout exists.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Disposed only by the dialog's cancel listener.
     */
    private Disposable synDisposable;
    /**
     * Holds the upload stream started in uploadSync, so that cancelling the dialog can stop it.
     */
    private Disposable uploadDisposable;
    /**
     * Passed to each database call, which fills it with a message used in the failure text.
     */
    StringBuffer error = new StringBuffer();

    /**
     * Created on the first sync and reused on later ones, so each run reconfigures it.
     */
    private UploadDialog uploadDialog;

    /**
     * Incremental sync. map links an object id to the op time of its last local change. Server
     * records changed since syntime are filtered against it, sorted and applied one by one, and
     * the upload phase starts after the last one.
     */
    private void synIncrement2(String syntime, HashMap<String, String> map) {
        List<OperRecord> operRecords = new ArrayList<>();
        // Local records are loaded before any network call, and a database failure ends the sync
        // here.
        if (!GalleryDbManager.getInstance(mContext).getOperRecordsFromDb(operRecords, error)) {
            synFailed("同步失败：" + error);
            return;
        }

        // Single-element arrays let the anonymous callbacks below change these counts, which a
        // plain local variable would not allow.
        List<String> id = new ArrayList<>();
        int[] num = {0};
        int[] totalnum = {0};

        // Kept as a local so the cancel listener registered below can dispose this download
        // stream.
        Disposable play = OkhttpUtils.getInstance()
                .getGallerySync(mApp.getSurveyLogic().getUrlPrefix(), syntime, false)
                .map(new Function<String, OperRecordListNetBean>() {
                    @Override
                    public OperRecordListNetBean apply(String s) throws Exception {
                        Log.i("haha", "map: " + s);
                        return JSON.parseObject(s, OperRecordListNetBean.class);
                    }
                }).concatMap(new Function<OperRecordListNetBean, ObservableSource<OperRecordListNetBean.OperRecordNetBean>>() {
                    @Override
                    public ObservableSource<OperRecordListNetBean.OperRecordNetBean> apply(OperRecordListNetBean operRecordListNetBean) throws Exception {
                        Log.i("haha", "concatMap: ");
                        List<OperRecordListNetBean.OperRecordNetBean> operRecordNetBeans = operRecordListNetBean.getData();
                        // Finds the local op time by objid, falling back to parentobjid, and uses
                        // 0 when neither is in the map. Example: map holds A→200; a server record
                        // for A at 150 is dropped and one at 250 is kept.
                        for (int i = 0; i < operRecordNetBeans.size(); i++) {
                            long lastopttime = 0;
                            if (!TextUtils.isEmpty(operRecordNetBeans.get(i).getObjid()) && map.containsKey(operRecordNetBeans.get(i).getObjid())) {
                                lastopttime = StringUtil.getLong(map.get(operRecordNetBeans.get(i).getObjid()));
                            } else if (!TextUtils.isEmpty(operRecordNetBeans.get(i).getParentobjid()) && map.containsKey(operRecordNetBeans.get(i).getParentobjid())) {
                                lastopttime = StringUtil.getLong(map.get(operRecordNetBeans.get(i).getParentobjid()));
                            }
                            if (StringUtil.getLong(operRecordNetBeans.get(i).getOpttime()) <= lastopttime) {
                                // Decrementing i after remove makes the next pass look at the
                                // element that moved into this index.
                                operRecordNetBeans.remove(i);
                                i--;
                            }
                        }
                        // Sorts by opttime ascending so older operations are applied before newer
                        // ones.
                        Collections.sort(operRecordNetBeans, new Comparator<OperRecordListNetBean.OperRecordNetBean>() {
                            @Override
                            public int compare(OperRecordListNetBean.OperRecordNetBean o1, OperRecordListNetBean.OperRecordNetBean o2) {
                                long t1 = StringUtil.getLong(o1.getOpttime());
                                long t2 = StringUtil.getLong(o2.getOpttime());
                                if (t1 > t2) {
                                    return 1;
                                }
                                if (t1 < t2) {
                                    return -1;
                                }
                                return 0;
                            }
                        });
                        totalnum[0] = operRecordNetBeans.size();
                        // With nothing to apply, one empty record is emitted so the subscriber
                        // still runs and moves on to the upload phase.
                        if (totalnum[0] == 0) {
                            OperRecordListNetBean.OperRecordNetBean operRecordNetBean2 = new OperRecordListNetBean.OperRecordNetBean();
                            return Observable.just(operRecordNetBean2);
                        }
                        return Observable.fromIterable(operRecordNetBeans);
                    }
                })
                .doOnNext(new Consumer<OperRecordListNetBean.OperRecordNetBean>() {
                    @Override
                    public void accept(OperRecordListNetBean.OperRecordNetBean operRecordNetBean) throws Exception {
                        Log.i("haha", "doOnNext: " + operRecordNetBean.getId());
                        // Runs on the io thread and applies each record before it reaches the
                        // main-thread subscriber; the empty placeholder is passed too.
                        synDownIncrementGallery(operRecordNetBean, operRecords);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OperRecordListNetBean.OperRecordNetBean>() {
                    @Override
                    public void accept(OperRecordListNetBean.OperRecordNetBean operRecordNetBean) throws Exception {
                        Log.i("haha", "subscribe accept: " + operRecordNetBean.getId());
                        //同步数据进度0.1-0.5
                        if (totalnum[0] == 0) {
                            uploadDialog.updateProgress(50, 100);
                        } else {
                            num[0]++;
                            // Maps applied records onto 10 to 50. Example: with 4 records, after
                            // the second one 2*0.4/4 = 0.2, plus 0.1 gives 30.
                            float hadSyned = num[0] * 0.4f / totalnum[0];
                            int progress = (int) ((hadSyned + 0.1f) * 100);
                            uploadDialog.updateProgress(progress, 100);
                            // Ids gathered here become the comma-separated list handed on by
                            // uploadSync.
                            if (!TextUtils.isEmpty(StringUtil.getString(operRecordNetBean.getId(), ""))) {
                                id.add(StringUtil.getString(operRecordNetBean.getId(), ""));
                            }
                        }
                        // Triggers only after the last record. An exception thrown from this
                        // consumer, including one from uploadSync's database checks, is sent by
                        // RxJava to the error consumer below.
                        if (num[0] == totalnum[0]) {
                            uploadSync(id);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("haha", "subscribe accept: " + throwable.getMessage());
                        // Covers request, JSON parsing and record-application failures.
                        synFailed("同步失败：" + throwable.getMessage());
                    }
                });
        // Cancelling stops the download, sync and upload streams, closes the dialog, turns the
        // cloud result loop back on and reloads the screen data.
        uploadDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (play != null && !play.isDisposed()) {
                    play.dispose();
                }
                if (synDisposable != null && !synDisposable.isDisposed()) {
                    synDisposable.dispose();
                }
                if (uploadDisposable != null && !uploadDisposable.isDisposed()) {
                    uploadDisposable.dispose();
                }
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
                // sync turns this flag off when it starts, so a cancel has to turn it back on.
                CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                initDatas();
            }
        });
    }

    //同步
    private void sync() {
        // Both checks show a toast and return before the dialog is shown.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (uploadDialog == null) {
            uploadDialog = new UploadDialog(mContext);
        }
        uploadDialog.isShowSize(false);
        uploadDialog.isShowUpload(true);
        uploadDialog.setCancelable(false);
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.setProgressMax(1000);
        uploadDialog.setProgressDf(new DecimalFormat("#0.0"));
        uploadDialog.show();

        uploadDialog.setUploadDesc("数据同步中...");
        // Each run starts the bar at 0, because the dialog instance is reused.
        uploadDialog.updateProgress(0, 100);

        StringBuffer syntime = new StringBuffer();
        HashMap<String, String> id_opttimes = new HashMap<>();
        // Fills syntime and the id-to-op-time map that synIncrement2 filters with.
        if (!GalleryDbManager.getInstance(mContext).getLastSynTimeFromDb(syntime, id_opttimes, error)) {
            Log.e("haha", "sync: " + error);
            synFailed("同步失败：" + error);
            return;
        }
        // Stays off for the whole sync and is turned back on by the cancel listener.
        CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = false;
        // A stored sync time means an earlier sync happened, so only changes are fetched;
        // otherwise a full sync runs.
        if (syntime.length() > 0) {
            synIncrement2(syntime.toString(), id_opttimes);
        } else {
            synFullVolume2();
        }
    }

    /**
     * Refreshed when management mode is left, so the list can redraw.
     */
    private LoadMoreAdapter loadMoreAdapter;

    /**
     * Management mode; while it is on, backBtnClick leaves the mode instead of leaving the screen.
     */
    private boolean showDel;

    private LinearLayout delLayout;
    private LinearLayout newUpLayout;

    /**
     * Upload progress counters; both are reset each time uploadSync builds its list.
     */
    private int handledLocalRecordNum = 0;
    private int totalLocalRecordNum = 0;

    /**
     * Upload phase. delids are joined with commas, for example ["a","b"] gives "a,b". Local
     * records are then reloaded, filtered and uploaded, and afterHandleLocalRecords runs once
     * every record has passed.
     */
    private void uploadSync(List<String> delids) throws Exception {
        StringBuffer delnetids = new StringBuffer();
        if (CollectionUtil.isNotEmpty(delids)) {
            for (String s : delids) {
                if (delnetids.length() > 0) {
                    delnetids.append(",");
                }
                delnetids.append(s);
            }
        }

        List<OperRecord> operRecords = new ArrayList<>();
        // Reloaded here rather than reused, so records added while server changes were applied are
        // included.
        if (!GalleryDbManager.getInstance(mContext).getOperRecordsFromDb(operRecords, error)) {
            Log.e("haha", "uploadSync: " + error);
            throw new Exception(error.toString());
        }

        if (operRecords.size() != 0) {
            Iterator<OperRecord> iterator = operRecords.iterator();
            Media media;
            while (iterator.hasNext()) {
                OperRecord operRecord = iterator.next();
                media = new Media();
                if (!GalleryDbManager.getInstance(mContext).getMediaByIdFromDb(operRecord.getObjId(), operRecord.getParentObjId(), media, error)) {
                    Log.e("haha", "uploadSync: " + error);
                    throw new Exception(error.toString());
                }
                // Records whose media type is 4 or 5 are removed and are not uploaded here.
                if (media.getType() == 5 || media.getType() == 4) {
                    totalLocalRecordNum--;
                    iterator.remove();
                }
            }
        }

        handledLocalRecordNum = 0;
        // Set from the filtered list, so progress counts only the records that remain.
        totalLocalRecordNum = operRecords.size();
        // With nothing left to upload, progress goes straight to 90 and the final step runs at
        // once.
        if (totalLocalRecordNum == 0) {
            uploadDialog.updateProgress(90, 100);
            afterHandleLocalRecords(delnetids, operRecords);
            return;
        }
        JFunBoxEntity JFunBoxEntity = new JFunBoxEntity();
        boolean[] isjfunLogin = {false};

        // Each record is handled on the io thread. Only records with object type 3 and operation
        // type 1 upload a file; other records pass through and still count toward progress.
        uploadDisposable = Observable.fromIterable(operRecords).doOnNext(new Consumer<OperRecord>() {
            @Override
            public void accept(OperRecord operRecord) throws Exception {
                Log.i("haha", "uploadSync doOnNext: " + operRecord.getId());
                if (operRecord.getObjType() == 3 && operRecord.getOperType() == 1) {//上传文件
                    Media media = new Media();
                    if (!GalleryDbManager.getInstance(mContext).getMediaByIdFromDb(operRecord.getObjId(),
                            operRecord.getParentObjId(), media, error)) {
                        Log.e("haha", "uploadSync: " + error);
                        throw new Exception(error.toString());
                    }
                    // A record whose media row no longer exists is skipped, and it still counts as
                    // handled.
                    if (TextUtils.isEmpty(media.getId())) {
                        return;
                    }
                    if (TextUtils.isEmpty(media.getLocalPath())) {
                        // A missing path or file ends the whole stream, and the error consumer
                        // reports the sync as failed.
                        throw new Exception("文件路径为空");
                    }
                    if (!new File(media.getLocalPath()).exists()) {
                        throw new Exception("多媒体文件不存在");
                    }
                    UptmpDbManager.getInstance(mContext).uploadMediaFileToOss(mApp, media, operRecord);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<OperRecord>() {
            @Override
            public void accept(OperRecord operRecord) throws Exception {
                Log.i("haha", "uploadSync subscribe: " + operRecord.getId());
                //每成功上传一个文件，进度 0.5-0.9
                if (totalLocalRecordNum == 0) {
                    uploadDialog.updateProgress(90, 100);
                } else {
                    handledLocalRecordNum++;
                    float hadUploaded = handledLocalRecordNum * 0.4f / totalLocalRecordNum;
                    int progress = (int) ((hadUploaded + 0.5f) * 100);
                    uploadDialog.updateProgress(progress, 100);
                }
                // Runs only once every record has been handled, with the joined server ids and the
                // filtered list.
                if (handledLocalRecordNum == totalLocalRecordNum) {
                    afterHandleLocalRecords(delnetids, operRecords);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.e("haha", "uploadSync subscribe: " + throwable.getMessage());
                synFailed("同步失败：" + throwable.getMessage());
            }
        });
    }

    /**
     * Created when the layout is first built and unregistered and cleared in destroyLayout.
     */
    private TaskChangeBroadcastReceiver mTaskChangeBroadcastReceiver;

    private ViewGroup quickSnapLayout;

    @Override
    protected boolean isVisible() {
        // Counts as visible only while the layout exists and is VISIBLE; the broadcast receiver
        // uses this to decide whether to reload now.
        return quickSnapLayout != null && quickSnapLayout.getVisibility() == View.VISIBLE;
    }

    //控件
    private TextView titleTvBack;
    private TextView titleRightTv;

    @Override
    protected void addLayout() {
        // If the layout is not attached, it is built at most once, while the field is still null,
        // and then added full size. Otherwise it was only hidden, so it is shown again.
        if (!ViewUtil.checkViewAdded(mUiContainer, quickSnapLayout)) {
            if (quickSnapLayout == null) {
                //初始化
                initUI();
                //注册广播
                initBroadcast();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(quickSnapLayout, params);
        } else {
            quickSnapLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // In management mode, back only restores the titles, swaps the bottom bars and redraws the
        // list, and the screen stays open.
        if (showDel) {
            showDel = false;
            titleRightTv.setText("管理");
            titleTvBack.setText("返回");
            delLayout.setVisibility(View.GONE);
            newUpLayout.setVisibility(View.VISIBLE);
            if (loadMoreAdapter != null) {
                loadMoreAdapter.notifyDataSetChanged();
            }
        } else {
            // Otherwise the cloud services layout is popped too, this screen is torn down, and the
            // map is shown only when no cloud services layout is left in the stack.
            if (mUiMgr.getCloudServicesMgr().isLayoutInStack()) {
                mUiMgr.getCloudServicesMgr().backBtnClick();
            }
            super.backBtnClick();
            destroyLayout();
            if (!mUiMgr.getCloudServicesMgr().isLayoutInStack()) {
                ((MainActivity) mContext).showMap();
                ((MainActivity) mContext).showMapHelpDoc(0);
            }
        }
    }

    /**
     * Unlike backBtnClick, this always ends on the map, whatever the management mode or stack
     * state.
     */
    public void backToMap() {
        if (mUiMgr.getCloudServicesMgr().isLayoutInStack()) {
            mUiMgr.getCloudServicesMgr().backToMap();
        }
        super.backBtnClick();
        destroyLayout();
        ((MainActivity) mContext).showMap();
        ((MainActivity) mContext).showMapHelpDoc(0);
    }

    @Override
    public void destroyLayout() {
        if (quickSnapLayout != null) {
            // Resets to the field's starting value of 1009.
            CURRENT_TYPE = 1009;
            mUiContainer.removeView(quickSnapLayout);
            quickSnapLayout = null;

            if (compositeDisposable != null) {
                compositeDisposable.dispose();
            }
        }
        // Both counters go back to 0 so a rebuilt screen starts fresh.
        mPreMainHeight = 0;

        count = 0;

        // Runs even when the layout is already gone; the null check inside makes repeat calls
        // harmless.
        unregistBroadcast();
    }

    private void unregistBroadcast() {
        // The null check and the reset below stop a second unregister, which Android rejects with
        // IllegalArgumentException.
        if (null != mTaskChangeBroadcastReceiver) {
            mContext.unregisterReceiver(mTaskChangeBroadcastReceiver);
            mTaskChangeBroadcastReceiver = null;
        }
    }

    @Override
    public void hiddenLayout() {
        // The view stays attached, so addLayout's else branch can show it again without rebuilding
        // it.
        if (quickSnapLayout != null) {
            quickSnapLayout.setVisibility(View.GONE);
        }
    }

    private int CURRENT_TYPE = 1009;

    /**
     * Second link of the chain started by isSetLocatePermission; the annotation names the storage
     * permissions and request code 301 for this step.
     */
    @Permission(value = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode = 301)
    public void isSetStoragePermission(final int backOrTitle, final View v, final boolean management) {
        ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
        isSetCameraPermission(backOrTitle, v, management);
    }

    @Permission(value = {Manifest.permission.ACCESS_FINE_LOCATION}, requestCode = 302)
    public void isSetLocatePermission(final int backOrTitle, final View v, final boolean management) {
        // Asks the activity for a fresh location when there is no location overlay yet, then
        // continues the chain.
        if (mApp.getMyLocationOverlay() == null) {
            ((MainActivity) mContext).refreshLocation();
        }
        isSetStoragePermission(backOrTitle, v, management);
    }

    @Permission(value = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, requestCode = 303)
    public void isSetCameraPermission(final int backOrTitle, final View v, final boolean management) {
        ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
        ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO);
        // Both the cloud services layout and this layout are popped before the chosen action runs.
        if (mUiMgr.getCloudServicesMgr().isLayoutInStack()) {
            mUiMgr.getCloudServicesMgr().superBackBtnClick();
        }
        super.backBtnClick();
        // Only 8 and 7 do anything more; any other value only pops the layouts.
        switch (backOrTitle) {
            case 8:
                // The isInitFileData flag makes the activity's file data load at most once per
                // manager.
                if (!isInitFileData) {
                    ((MainActivity) mContext).initFileData();
                    isInitFileData = true;
                }
                // When checkRnameAndPhone returns true, the method stops here and the layout is
                // not destroyed.
                if (checkRnameAndPhone())
                    return;
                destroyLayout();
                //我的任务图标隐藏
                ((MainActivity) mContext).hideCloudShowTask();
                break;
            case 7:
                if (!isInitFileData) {
                    ((MainActivity) mContext).initFileData();
                    isInitFileData = true;
                }
                if (checkRnameAndPhone())
                    return;
                destroyLayout();
                // Opens the contacts screen with FLAG_LAYOUT set to 111.
                Intent intent = new Intent(mContext, ContactsActivity.class);
                intent.putExtra("FLAG_LAYOUT", 111);
                mContext.startActivity(intent);
                break;
        }
    }

    /**
     * Marks that tasks changed. If the screen is visible, data and task names are reloaded at once
     * and the mark is cleared; otherwise the mark stays set.
     */
    class TaskChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mIsTaskChange = true;
            if (isVisible()) {
                initDatas();
                refreshTaskNames();
                mIsTaskChange = false;
            }

        }
    }

    private int mPreMainHeight = 0;

    /**
     * Set by cases 7 and 8 of isSetCameraPermission so the activity's file data is loaded only
     * once.
     */
    public boolean isInitFileData = false;

    /**
     * Reset to 0 in destroyLayout.
     */
    private int count = 0;

}
