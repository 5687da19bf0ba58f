/*
 * Synchronises the quick-snap gallery between the local databases and the server, reporting
 * progress in one shared upload dialog. The sync entry point checks the login mode and the
 * network, then reads the last sync time: if one exists it runs the incremental pass. The
 * incremental pass first applies server operation records that are newer than the local copies,
 * moving progress from 10% to 50%. It then uploads the local operation records' media, moving from
 * 50% to 90%, and hands both id sets on. A separate row sync uploads or stores each server row
 * and, after the last one, clears the operation records and stamps a new sync time. Cloud-result
 * polling is switched off while a sync runs and switched back on when it ends or is cancelled.
 */
package com.garralin.cloudquery_leader.patrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.cloud.CloudServicesMgr;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.bean.SynGalleryNetBean;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.db.UptmpDbManager;
import com.garralin.cloudquery_leader.gallery.netbean.OperRecordListNetBean;
import com.garralin.cloudquery_leader.jfunboxUtils.JFunBoxEntity;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.UploadDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import o5.i_2;
import o5.l_2;

import u5.f_2;
import u5.g_2;

/**
 * Holds the dialog, the shared error buffer and the counters of both passes as fields, so every
 * callback of a running sync reads and writes the same instance state.
 */
public class PatrolQuickSnapMgr extends BaseUIMgr implements View.OnClickListener  {

    /**
     * Passed to every gallery upload started by the row sync.
     */
    public Handler handler;

    /**
     * One buffer reused by every database call below; its text goes into the log and into the
     * failure messages.
     */
    StringBuffer error = new StringBuffer();

    /**
     * 任务改变的广播接收处理
     */
    class TaskChangeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is set first and cleared only after a reload, so a change that arrives
            // while hidden stays marked for later.
            mIsTaskChange = true;
            // 有任务改变时，若当前可见，就重新加载数据
            if (isVisible()) {
                initDatas();
                refreshTaskNames();
                mIsTaskChange = false;
            }
        }

    }
    /**
     * Stays null while nothing is registered, which lets the unregister step tell whether there is
     * anything to undo.
     */
    private TaskChangeBroadcastReceiver mTaskChangeBroadcastReceiver;
    /**
     * Created on the first sync and reused by later ones; each progress callback updates it.
     */
    private UploadDialog uploadDialog;
    /**
     * The null check avoids unregistering twice, which Android rejects with an exception; clearing
     * the field lets a later registration start fresh.
     */
    private void unregistBroadcast() {
        if (mTaskChangeBroadcastReceiver != null) {
            mContext.unregisterReceiver(mTaskChangeBroadcastReceiver);
            mTaskChangeBroadcastReceiver = null;
        }
    }
    /**
     * Both guards return before the dialog appears, so a refused sync leaves no dialog open and
     * polling untouched.
     */
    private void sync() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // The dialog is reset to non-cancelable each time because the same instance is reused
        // across syncs.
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
        // Progress is always reported out of 100, for example 20 means 20%.
        uploadDialog.updateProgress(0, 100);

        // Filled by the database call: the buffer gets the last sync time, and the map gets
        // per-entity sync times keyed by object id.
        StringBuffer sLastSynTime = new StringBuffer();//上一次同步的时间
        HashMap<String, String> synTimeMap = new HashMap<>();

        // A read failure aborts before polling is switched off, so the polling flag stays as it
        // was.
        if (!GalleryDbManager.getInstance(mContext).getLastSynTimeFromDb(sLastSynTime, synTimeMap, error)) {
            Log.e("haha", "sync: " + error);
            synFailed("同步失败：" + error);
            return;
        }
        // Polling stays off from here until completion, cancel, or a row list with nothing in it
        // switches it back on.
        CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = false;
        // An empty last-sync time means no earlier sync is recorded, so the full-volume path runs
        // instead of the incremental one.
        if (sLastSynTime.length() > 0) {
            synIncrement2(sLastSynTime.toString(), synTimeMap);
        } else {
            synFullVolume2();
        }
    }
    /**
     * Incremental pass: fetches the server's operation records since synTime, keeps only those
     * newer than the local copies, and applies them oldest first. It then starts the local upload
     * pass with the ids that were applied.
     */
    private void synIncrement2(String synTime, HashMap<String, String> synTimeMap) {
        //先获取本地离线操作记录列表
        List<OperRecord> operRecords = new ArrayList<>();
        // The local offline records are read before the network call, so the same list reaches
        // every applied server record.
        if (!GalleryDbManager.getInstance(mContext).getOperRecordsFromDb(operRecords, error)) {
            synFailed("同步失败：" + error);
            return;
        }

        // Collects the non-empty ids of the applied server records, which are later joined for the
        // upload pass.
        List<String> recordIds = new ArrayList<>();

        // Single-element arrays let the anonymous callbacks change these counters, because
        // captured locals must be effectively final.
        int[] netRecordIndex = new int[] {0};
        int[] netRecordSize = new int[] {0};

        // The returned handle is kept so the cancel button can stop this chain.
        r5.b_2 getDisposable =
                OkhttpUtils.getInstance().getGallerySync(mApp.getSurveyLogic().getUrlPrefix(), synTime, false).
                        x(new g_2<String, OperRecordListNetBean>() {
                            @Override
                            public OperRecordListNetBean apply(String t) throws Exception {
                                Log.i("haha", "map: " +t);
                                OperRecordListNetBean operRecordListNetBean = JSON.parseObject(t, OperRecordListNetBean.class);
                                return operRecordListNetBean;
                            }
                        }).
                        //a.计算网络获取的同步数据与当前版本时间的差值，得到最新的一批数据
                        //b.同时针对网络获取的数据，在本地数据表中创建或更新
                        d(new g_2<OperRecordListNetBean, l_2<OperRecordListNetBean.OperRecordNetBean>>() {
                            @Override
                            public l_2<OperRecordListNetBean.OperRecordNetBean> apply(OperRecordListNetBean operRecordListNetBean) throws Exception {
                                Log.i("haha", "concatMap: ");
                                // The filter below removes items from this list in place, so the
                                // size is read after filtering, not from the response.
                                List<OperRecordListNetBean.OperRecordNetBean> netRecords = operRecordListNetBean.getData();
                                for (int i = 0; i < netRecords.size(); i++) {
                                    long localTime = 0;
                                    // The entity's own sync time wins; the parent's time is used
                                    // only when the entity has none. With neither, localTime stays
                                    // 0 and the record is kept.
                                    if (synTimeMap.containsKey(netRecords.get(i).getObjid())) {//如果有实体本身的记录，则取实体本身的同步时间
                                        localTime = StringUtil.getLong(synTimeMap.get(netRecords.get(i).getObjid()));
                                    } else {
                                        if (synTimeMap.containsKey(netRecords.get(i).getParentobjid())) {//实体本身无记录，取父实体的同步时间
                                            localTime = StringUtil.getLong(synTimeMap.get(netRecords.get(i).getParentobjid()));
                                        }
                                    }

                                    // Example: with a stored time of 1000, a record with opttime
                                    // 900 or 1000 is dropped, and one with 1001 is kept.
                                    if (StringUtil.getLong(netRecords.get(i).getOpttime()) <= localTime) {
                                        // The index is stepped back after the removal so the
                                        // element that moved into slot i is not skipped.
                                        netRecords.remove(i);//如果netSyntime<=localTime，该实体本地已有且已是最新数据，就无需处理
                                        i--;
                                    }
                                }

                                //按操作时间对网络给出的数据进行排序
                                Collections.sort(netRecords, new Comparator<OperRecordListNetBean.OperRecordNetBean>() {

                                    @Override
                                    public int compare(OperRecordListNetBean.OperRecordNetBean o1, OperRecordListNetBean.OperRecordNetBean o2) {
                                        long opttime1 = StringUtil.getLong(o1.getOpttime());
                                        long opttime2 = StringUtil.getLong(o2.getOpttime());
                                        if (opttime1 > opttime2) {
                                            return 1;
                                        } else if (opttime1 < opttime2) {
                                            return -1;
                                        } else {
                                            return 0;
                                        }
                                    }
                                });


                                // Saved for the progress maths and the completion check in the
                                // success callback.
                                netRecordSize[0] = netRecords.size();
                                // With nothing to apply, a single empty record is passed on so the
                                // success callback still runs once and the upload pass still
                                // starts.
                                if (netRecordSize[0] == 0) {
                                    return i_2.w(new OperRecordListNetBean.OperRecordNetBean());
                                } else {
                                    return i_2.s(netRecords);
                                }
                            }
                        }).
                        j(new f_2<OperRecordListNetBean.OperRecordNetBean>() {
                            @Override
                            public void accept(OperRecordListNetBean.OperRecordNetBean operRecordNetBean) throws Exception {
                                Log.i("haha", "doOnNext: " + operRecordNetBean.getId());
                                // Applies one server record against the local offline records read
                                // at the start.
                                synDownIncrementGallery(operRecordNetBean, operRecords);
                            }
                        }).
                        F(p6.a_2.b()).
                        y(q5.a_2.a()).
                        C(new f_2<OperRecordListNetBean.OperRecordNetBean>() {
                            @Override
                            public void accept(OperRecordListNetBean.OperRecordNetBean operRecordNetBean) throws Exception {
                                Log.i("haha", "subscribe accept: " + operRecordNetBean.getId());
                                // For the empty placeholder, progress jumps to 50, and index 0
                                // equals size 0, so the upload pass starts with no ids.
                                if (netRecordSize[0] == 0) {
                                    uploadDialog.updateProgress(50, 100);
                                } else {
                                    netRecordIndex[0]++;
                                    // Maps applied records onto 10%–50%: with 4 records, the first
                                    // gives 1×0.4/4+0.1 = 0.2, shown as 20, and the fourth gives
                                    // 0.5, shown as 50.
                                    float process = netRecordIndex[0] * 0.4f / netRecordSize[0] + 0.1f;
                                    uploadDialog.updateProgress((int)(process * 100), 100);
                                    // Records without an id still advance progress but are not
                                    // added to the handled-id list.
                                    if (!TextUtils.isEmpty(StringUtil.getString(operRecordNetBean.getId(), ""))) {
                                        recordIds.add(StringUtil.getString(operRecordNetBean.getId(), ""));
                                    }
                                }
                                // The upload pass starts only after the last record is counted, so
                                // it always sees the complete id list.
                                if (netRecordIndex[0] == netRecordSize[0]) {
                                    uploadSync(recordIds);
                                }
                            }
                        }, new f_2<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e("haha", "subscribe accept: " + throwable.getMessage());
                                synFailed("同步失败：" + throwable.getMessage());
                            }
                        });


        //上传取消监听
        uploadDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handle is checked before disposing, because the chain may already be
                // finished.
                if (getDisposable != null && !getDisposable.isDisposed()) {
                    getDisposable.dispose();
                }
                // The row-sync handle is null until the row sync has run, hence the null check.
                if (synDisposable != null && !synDisposable.isDisposed()) {
                    synDisposable.dispose();
                }
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
                // Cancelling re-enables polling and reloads the list, as a normal finish would.
                CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                initDatas();
            }
        });
    }
    /**
     * Progress counters for the row sync: currentNum counts finished rows out of totalSize.
     */
    private int currentNum;
    private int totalSize;
    /**
     * A reusable one-item list, refilled for each gallery that has to be uploaded.
     */
    List<Gallery> uploadgalleries = new ArrayList<>();
    /**
     * For each server row, either uploads the local gallery or writes the row into the local
     * database and refreshes its cloud results. After the last row, it clears the operation
     * records and stores a new sync time.
     */
    private void synGallerys(List<SynGalleryNetBean.RowsBean> rows) {
        // With no rows, the dialog is closed and polling is restored immediately, because nothing
        // would reach the completion step.
        if (CollectionUtil.isEmpty(rows)) {
            if (uploadDialog != null) {
                uploadDialog.dismiss();
            }
            Toast.makeText(mContext, "个人云盘没有上传数据！", Toast.LENGTH_SHORT).show();
            //打开轮询
            CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
        } else {
            // Counters are reset per call; the completion check compares them after each row.
            totalSize = rows.size();
            currentNum = 0;

            // The handle is stored in a field so the cancel listener of the incremental pass can
            // stop it.
            synDisposable = i_2.s(rows).x(new g_2<SynGalleryNetBean.RowsBean, SynGalleryNetBean.RowsBean>() {
                @Override
                public SynGalleryNetBean.RowsBean apply(SynGalleryNetBean.RowsBean t) throws Exception {
                    Log.i("haha", "syn map: " + currentNum + ", " + (Looper.getMainLooper() == Looper.myLooper()));

                    long netSyntime = t.getTime();
                    String galleryID = t.getId();

                    // The server time is passed as a decimal string, for example 1700 becomes
                    // "1700".
                    boolean gallery_need_upload = GalleryDbManager.getInstance(mContext).checkNeedUpload(galleryID, netSyntime + "", error);
                    // The error buffer is tested instead of the return value, because the return
                    // value carries the upload decision.
                    if (error.length() > 0) {
                        throw new Exception("检测上传失败：" + error);
                    }
                    // A row already flagged for upload stays flagged, even if the database check
                    // says otherwise.
                    if (gallery_need_upload || t.isNeedUpload()) {

                        t.setNeedUpload(true);
                        Gallery gallery = new Gallery();
                        gallery.setId(galleryID);
                        // The gallery is loaded by id so the upload step gets the full local
                        // record.
                        if (!GalleryDbManager.getInstance(mContext).getGalleryByIDFromDb(gallery, error)) {
                            throw new Exception("获取随手拍信息失败：" + error);
                        }

                        // 等待上一次上传结束后再上传当前随手拍
                        for (boolean isContinue = true; isContinue; ) {
                            // The loop repeats until continueSyn is true, then claims it by
                            // setting it to false, so this step starts only one upload at a time.
                            if (continueSyn) {
                                uploadgalleries.clear();
                                uploadgalleries.add(gallery);
                                continueSyn = false;

                                // Every failure path sets continueSyn back to true before
                                // throwing, so the flag is never left claimed by a failed step.
                                if (!UptmpDbManager.getInstance(mContext).importGalleryListToUptmpDb(error, null, uploadgalleries, null)) {
                                    continueSyn = true;
                                    throw new Exception(error.toString());
                                }
                                try {
                                    // Uploads exactly one gallery, the one just imported;
                                    // afterwards the buffer's text is copied onto the row.
                                    UptmpDbManager.getInstance(mContext).uploadGallery(mApp, null, 1,
                                            false, uploadgalleries, null, handler, error);
                                    isContinue = false;

                                    t.setUploadStr(error.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continueSyn = true;
                                    throw new Exception("同步失败：" + e.getMessage());
                                }

                            }
                        }
                    }
                    return t;
                }
            }).o(new g_2<SynGalleryNetBean.RowsBean, l_2<SynGalleryNetBean.RowsBean>>() {
                @Override
                public l_2<SynGalleryNetBean.RowsBean> apply(SynGalleryNetBean.RowsBean t) throws Exception {
                    Log.i("haha", "syn flatMap: " + currentNum + ", " + (Looper.getMainLooper() == Looper.myLooper()));
                        // Rows marked for upload skip this step; only the other rows are written
                        // locally and have their cloud results fetched.
                        if (!t.isNeedUpload()) {
                            Gallery gallery = new Gallery();
                            if (!GalleryDbManager.getInstance(mContext).synGalleryByRowBean(t, gallery, error)) {
                                LogUtils.e("syn", error.toString());
                                throw new Exception(error.toString());
                            } else {
                                // A request id without any cloud id means only the request-id
                                // lookup is possible; otherwise the cloud and VIP ids are tried,
                                // and the web id only when both of those are empty.
                                if (!TextUtils.isEmpty(gallery.getRequestId()) && TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getWebCloudId())) {
                                    synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                                } else {
                                    synGalleryCloud(gallery.getCloudId(), gallery.getId());
                                    synGalleryCloud(gallery.getVipCloudId(), gallery.getId());
                                    if (TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getVipCloudId())) {
                                        synGalleryCloud(gallery.getWebCloudId(), gallery.getId());
                                    }
                                }
                            }
                        }
                    return i_2.w(t);
                }
            }).
                    c(RxJavaUtil.<SynGalleryNetBean.RowsBean>transformerToMain()).
                    C(
                            new f_2<SynGalleryNetBean.RowsBean>() {
                                @Override
                                public void accept(SynGalleryNetBean.RowsBean rowsBean) throws Exception {
                                    Log.i("haha", "syn subscribe: " + currentNum + ", " +
                                            (Looper.getMainLooper() == Looper.myLooper()));
                                    // Counts each finished row; the dialog shows currentNum out of
                                    // totalSize, for example 3 of 10.
                                    currentNum++;
                                    if (uploadDialog != null) {
                                        uploadDialog.updateProgress(currentNum,
                                                totalSize);
                                        if (currentNum == totalSize) {
                                            // A failure to clear the records or store the sync
                                            // time is only logged; the sync is still reported as
                                            // complete.
                                            if (!GalleryDbManager.getInstance(mContext).clearOperRecordAndUpdateSyntime(System.currentTimeMillis() + "", error)) {
                                                Log.e("haha", "run: " + error);
                                            }
                                            uploadDialog.dismiss();
                                            Toast.makeText(mContext, "同步完成！",
                                                    Toast.LENGTH_SHORT).show();
                                            //打开轮询
                                            CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                                            initDatas();
                                        }
                                    }
                                }
                            }, new f_2<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // Any exception thrown in the steps above ends here with its
                                    // message.
                                    synFailed("同步失败：" + throwable.getMessage());
                                }
                            }
                    );
        }
    }
    /**
     * Handle of the running row sync, disposed by the cancel listener of the incremental pass.
     */
    private r5.b_2 synDisposable;
    /**
     * Gate for the row sync's one-at-a-time uploads; it starts true so the first gallery can claim
     * it.
     */
    private boolean continueSyn  =true;
    /**
     * Upload pass: joins the applied server ids, rereads the local operation records and drops
     * media of type 4 or 5. It uploads media files where needed, then calls
     * afterHandleLocalRecords when every record is counted.
     */
    private void uploadSync(List<String> ids) throws Exception {
        StringBuffer sbHandledNetRecordIds = new StringBuffer();
        // Builds a comma list without a leading separator, for example ["a","b"] becomes "a,b"; a
        // null or empty list gives "".
        if (CollectionUtil.isNotEmpty(ids)) {
            for (int i = 0; i < ids.size(); i++) {
                if (sbHandledNetRecordIds.length() > 0) {
                    sbHandledNetRecordIds.append(",");
                }
                sbHandledNetRecordIds.append(ids.get(i));
            }
        }
        List<OperRecord> operRecords = new ArrayList<>();
        // The records are read again here, not reused, so the list reflects the database after the
        // server records were applied.
        if (!GalleryDbManager.getInstance(mContext).getOperRecordsFromDb(operRecords, error)) {
            Log.e("haha", "uploadSync: " + error);
            throw new Exception(error.toString());
        } else {
            if (operRecords.size() != 0) {
                Iterator<OperRecord> it = operRecords.iterator();
                while (it.hasNext()) {
                    OperRecord operRecord = it.next();
                    Media media = new Media();
                    if (!GalleryDbManager.getInstance(mContext).getMediaByIdFromDb(operRecord.getObjId(), operRecord.getParentObjId(), media, error)) {
                        Log.e("haha", "uploadSync: " + error);
                        throw new Exception(error.toString());
                    } else {
                        // Records whose media type is 5 or 4 are removed through the iterator,
                        // which is the only safe way to remove while iterating.
                        if (media.getType() == 5 || media.getType() == 4) {
                            totalLocalRecordNum--;
                            it.remove();
                        }
                    }
                }

            }

            // Both counters are set after filtering, so the total counts only the records that
            // remain.
            handledLocalRecordNum = 0;
            totalLocalRecordNum = operRecords.size();
            // With no records left, progress goes straight to 90 and the final step runs without
            // uploading.
            if (totalLocalRecordNum == 0) {
                uploadDialog.updateProgress(90, 100);
                afterHandleLocalRecords(sbHandledNetRecordIds, operRecords);
                return;
            }
            final JFunBoxEntity jFunBoxEntity = new JFunBoxEntity();
            boolean[] isJFLogin = {false};
            // The per-record step runs before the success callback, so counting happens only after
            // any upload.
            i_2.s(operRecords).j(new f_2<OperRecord>() {
                @Override
                public void accept(OperRecord operRecord) throws Exception {
                    Log.i("haha", "uploadSync doOnNext: " + operRecord.getId());
                    // Only object type 3 with operation type 1 uploads a file; other records are
                    // just counted.
                    if (operRecord.getObjType() == 3 && operRecord.getOperType() == 1) {
                        Media media = new Media();
                        if (!GalleryDbManager.getInstance(mContext).getMediaByIdFromDb(operRecord.getObjId(), operRecord.getParentObjId(), media, error)) {
                            Log.e("haha", "uploadSync: " + error);
                            throw new Exception(error.toString());
                        } else {
                            // A record whose media is not found (empty id) is skipped, but a found
                            // media with no path or no file fails the whole pass.
                            if (!TextUtils.isEmpty(media.getId())) {
                                if (TextUtils.isEmpty(media.getLocalPath())) {
                                    throw new Exception("文件路径为空");
                                }
                                if (!new File(media.getLocalPath()).exists()) {
                                    throw new Exception("多媒体文件不存在");
                                }
                                // The file upload gets both the media and its operation record.
                                UptmpDbManager.getInstance(mContext).uploadMediaFileToOss(mApp, media, operRecord);
                            }
                        }
                    }
                }
            }).F(p6.a_2.b()).y(q5.a_2.a()).C(new f_2<OperRecord>() {
                @Override
                public void accept(OperRecord operRecord) throws Exception {
                    Log.i("haha", "uploadSync subscribe: " + operRecord.getId());
                    if (totalLocalRecordNum == 0) {
                        uploadDialog.updateProgress(90, 100);
                    } else {
                        handledLocalRecordNum++;
                        // Maps local records onto 50%–90%: with 2 records, the first gives
                        // 1×0.4/2+0.5 = 0.7, shown as 70, and the second gives 0.9, shown as 90.
                        float process = handledLocalRecordNum * 0.4f / totalLocalRecordNum + 0.5f;
                        uploadDialog.updateProgress((int) (process * 100), 100);
                    }
                    // The final step runs once, when the last record is counted.
                    if (handledLocalRecordNum == totalLocalRecordNum) {
                        afterHandleLocalRecords(sbHandledNetRecordIds, operRecords);
                    }
                }
            }, new f_2<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Log.e("haha", "uploadSync subscribe: " + throwable.getMessage());
                    synFailed("同步失败：" + throwable.getMessage());
                }
            });
        }
    }
    /**
     * Counters of the upload pass, reset at the start of every call.
     */
    private int handledLocalRecordNum = 0;
    private int totalLocalRecordNum = 0;
}
