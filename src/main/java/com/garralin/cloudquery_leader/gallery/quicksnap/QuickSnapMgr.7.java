/*
 * Syncs the quick-snap gallery between the local database and the server, in two flows.
 * synGallerys walks the server's row list one row at a time. Each row is either re-uploaded or
 * merged into the local database, then linked to its cloud results, and a progress dialog is
 * advanced. synIncrement applies the server's operation records in time order against the local
 * operation log, and reports back only when every record was handled. Both flows share the error
 * buffer, the dialog and the context held by this object.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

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
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.bean.SynGalleryNetBean;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.db.UptmpDbManager;
import com.garralin.cloudquery_leader.gallery.netbean.OperRecordListNetBean;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.UploadDialog;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import o5.i_2;
import o5.l_2;

import r5.b_2;

import u5.f_2;
import u5.g_2;

/**
 * Also a click listener; its handler and the callers of the two sync methods sit elsewhere in the
 * class.
 */
public class QuickSnapMgr extends BaseUIMgr implements View.OnClickListener {

    /**
     * Rows finished so far in the current synGallerys run; reset to zero at each run's start.
     */
    private int currentNum;

    /**
     * Holds the result of subscribing the row pipeline, so the running sync can be referenced
     * after synGallerys returns.
     */
    private b_2 synDisposable;

    /**
     * Row count for the current run; the run is complete when currentNum reaches it.
     */
    private int totalSize;

    /**
     * Shared error buffer that the database and upload calls fill with a message; both flows reuse
     * it, so its text is only meaningful right after the call that wrote it.
     */
    StringBuffer error = new StringBuffer();

    private UploadDialog uploadDialog;

    /**
     * Gate for the per-row upload loop; it is cleared while a row's upload is in progress and set
     * back to true when the import or upload fails.
     */
    private boolean continueSyn = true;

    /**
     * Reused one-element list holding the row currently being uploaded, since the upload calls
     * take a list.
     */
    List<Gallery> uploadgalleries = new ArrayList<>();

    /**
     * Passed through to uploadGallery, which receives it as a parameter.
     */
    public Handler handler;

    /**
     * @描述 同步列表
     */
    private void synGallerys(List<SynGalleryNetBean.RowsBean> rows) {
        // An empty or null row list ends the run at once: the dialog is closed, the user is told
        // there is nothing uploaded, and no pipeline is started.
        if (CollectionUtil.isEmpty(rows)) {
            if (uploadDialog != null) {
                uploadDialog.dismiss();
            }
            Toast.makeText(mContext, "个人云盘没有上传数据！", Toast.LENGTH_SHORT).show();
            // The static cloud-result flag is raised on this empty path as well as on the
            // successful finish, so both exits request it.
            CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
            return;
        }

        // The counters must be set before the pipeline starts, because the success callback
        // compares currentNum to totalSize to detect the last row.
        totalSize = rows.size();
        currentNum = 0;
        // Each row goes through two stages and then the success callback; any exception thrown in
        // a stage goes to the error callback, which reports the failure through synFailed.
        synDisposable = i_2.s(rows)
                .x(new g_2<SynGalleryNetBean.RowsBean, SynGalleryNetBean.RowsBean>() {
                    @Override
                    public SynGalleryNetBean.RowsBean apply(SynGalleryNetBean.RowsBean rowsBean) throws Exception {
                        Log.i("haha", "syn map: " + currentNum + ", " + (Looper.getMainLooper() == Looper.myLooper()));
                        //检测上传
                        long time = rowsBean.getTime();
                        String id = rowsBean.getId();
                        // The buffer is cleared per row so a message left by the previous row is
                        // not read as a failure of this check.
                        error.setLength(0);
                        boolean needUpload = GalleryDbManager.getInstance(mContext).checkNeedUpload(id, time + "", error);
                        // A failure is detected by text in the buffer, not by the return value, so
                        // checkNeedUpload must write to error only when it fails.
                        if (error.length() > 0) {
                            throw new Exception("检测上传失败：" + error);
                        }
                        // A row is re-uploaded if either the local database says so or the row
                        // already carries the flag; setting the flag here is what makes the second
                        // stage skip the merge for this row.
                        if (needUpload || rowsBean.isNeedUpload()) {
                            rowsBean.setNeedUpload(true); //需要重新上传
                            Gallery data = new Gallery();
                            data.setId(id);
                            if (!GalleryDbManager.getInstance(mContext).getGalleryByIDFromDb(data, error))
                                throw new Exception("获取随手拍信息失败：" + error);
                            // The loop exits only after an upload call returns normally; the
                            // import and upload failures leave it by throwing instead.
                            boolean waited = true;
                            while (waited) {
                                if (continueSyn) {
                                    uploadgalleries.clear();
                                    uploadgalleries.add(data);
                                    // Clearing the gate before the import and upload marks an
                                    // upload as in progress; the failure paths below set it back
                                    // so a later row can enter.
                                    continueSyn = false;
                                    if (!UptmpDbManager.getInstance(mContext).importGalleryListToUptmpDb(error, null, uploadgalleries, null)) {
                                        // On import failure the gate is reopened before throwing,
                                        // so the text already in error becomes the exception
                                        // message.
                                        continueSyn = true;
                                        throw new Exception(error.toString());
                                    }
                                    try {
                                        UptmpDbManager.getInstance(mContext).uploadGallery(mApp, null, 1, false, uploadgalleries, null, handler, error);
                                        // Whatever uploadGallery left in the buffer, including any
                                        // error text, is kept on the row as its upload result.
                                        rowsBean.setUploadStr(error.toString());
                                        waited = false;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        continueSyn = true;
                                        throw new Exception("同步失败：" + e.getMessage());
                                    }
                                }
                            }
                        }
                        // The same row object is passed on, now carrying the needUpload flag and
                        // upload text set above.
                        return rowsBean;
                    }
                })
                .o((g_2<SynGalleryNetBean.RowsBean, l_2<SynGalleryNetBean.RowsBean>>) rowsBean -> {
                    Log.i("haha", "syn flatMap: " + currentNum + ", " + (Looper.getMainLooper() == Looper.myLooper()));
                    //同步
                    if (!rowsBean.isNeedUpload()) {
                        Gallery data = new Gallery();
                        if (GalleryDbManager.getInstance(mContext).synGalleryByRowBean(rowsBean, data, error)) {//成功
                            //云端同步
                            if (!TextUtils.isEmpty(data.getRequestId()) && TextUtils.isEmpty(data.getCloudId()) && TextUtils.isEmpty(data.getWebCloudId())) {
                                synGalleryCloudByRequestId(data.getRequestId(), data.getId());
                            } else {
                                // Cloud id and vip cloud id are both tried, whether empty or not.
                                synGalleryCloud(data.getCloudId(), data.getId());
                                synGalleryCloud(data.getVipCloudId(), data.getId());
                                // The web cloud id is used only as a fallback when both cloud id
                                // and vip cloud id are empty.
                                if (TextUtils.isEmpty(data.getCloudId()) && TextUtils.isEmpty(data.getVipCloudId())) {
                                    synGalleryCloud(data.getWebCloudId(), data.getId());
                                }
                            }
                        } else {
                            LogUtils.e("syn", error.toString());
                            // A failed merge aborts the whole run through the error callback, so
                            // later rows are not processed.
                            throw new Exception(error.toString());
                        }
                    }
                    // Each row is passed on as a single item, so the success callback still runs
                    // once per row.
                    return i_2.w(rowsBean);
                })
                .c(RxJavaUtil.<SynGalleryNetBean.RowsBean>transformerToMain()).C(new f_2<SynGalleryNetBean.RowsBean>() {
                    @Override
                    public void accept(SynGalleryNetBean.RowsBean rowsBean) throws Exception {
                        Log.i("haha", "syn subscribe: " + currentNum + ", " + (Looper.getMainLooper() == Looper.myLooper()));
                        // Counted once per row that reaches here, whether it was uploaded or
                        // merged; for example with totalSize 3 the count goes 1, 2, 3 and the
                        // third call finishes the run.
                        currentNum++;
                        if (uploadDialog != null) {
                            uploadDialog.updateProgress(currentNum, totalSize);
                        } else {
                            // With no dialog the callback returns before the completion check, so
                            // the final record clearing and initDatas never run in that case.
                            return;
                        }
                        // Only the last row's callback does the finishing work below.
                        if (currentNum == totalSize) {
                            // A failure here is only logged; the dialog still closes and the
                            // success message is still shown.
                            boolean result = GalleryDbManager.getInstance(mContext).clearOperRecordAndUpdateSyntime(System.currentTimeMillis() + "", error);
                            if (!result) {
                                Log.e("haha", "run: " + error);
                            }
                            uploadDialog.dismiss();
                            Toast.makeText(mContext, "同步完成！", Toast.LENGTH_SHORT).show();
                            CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                            // Reloads the data after the sync has finished.
                            initDatas();
                        }
                    }
                }, new f_2<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The throwable's message is wrapped with the sync-failed prefix and
                        // handed to synFailed for reporting.
                        final String msg = "同步失败：" + throwable.getMessage();
                        synFailed(msg);
                    }
                });
    }

    /**
     * @描述 请求增量同步
     */
    private void synIncrement(final String reqStr) {
        // The request string is sent with the URL prefix from the survey logic; the reply JSON is
        // handled in the first callback and request errors in the second.
        OkhttpUtils.getInstance().getGallerySync(mApp.getSurveyLogic().getUrlPrefix(), reqStr, false)
                .c(RxJavaUtil.<String>transformerToMain())
                .C(new f_2<String>() {
                    @Override
                    public void accept(String jsonStr) throws Exception {
                        Log.i("haha", "synIncrement: " + (Looper.getMainLooper() == Looper.myLooper()) + ", " + jsonStr);
                        // A reply that parses to null is ignored: no records are applied, no
                        // dialog is closed and nothing is shown.
                        final OperRecordListNetBean bean = JSON.parseObject(jsonStr, OperRecordListNetBean.class);
                        if (bean != null) {
                            List<OperRecordListNetBean.OperRecordNetBean> operRecordNetBeans = bean.getData();
                            List<OperRecord> localRecords = new ArrayList<>();
                            // If local records cannot be read, the error is logged and the sync
                            // stops, so no server change is applied without them.
                            if (!GalleryDbManager.getInstance(mContext).getOperRecordsFromDb(localRecords, error)) {
                                Log.e("haha", "synIncrement: " + error);
                                synFailed("同步失败：" + error);
                                return;
                            }
                            // With server records present they are applied and their ids
                            // collected; with none, uploadSync is called with null.
                            if (CollectionUtil.isNotEmpty(operRecordNetBeans)) {
                                //按时间升序
                                Collections.sort(operRecordNetBeans, new Comparator<OperRecordListNetBean.OperRecordNetBean>() {
                                    @Override
                                    public int compare(OperRecordListNetBean.OperRecordNetBean o1, OperRecordListNetBean.OperRecordNetBean o2) {
                                        // Times are compared as numbers, so for example opttime
                                        // values 1500 and 1700 sort as 1500 first, giving
                                        // oldest-first order and applying older operations before
                                        // newer ones on the same object.
                                        long time1 = StringUtil.getLong(o1.getOpttime());
                                        long time2 = StringUtil.getLong(o2.getOpttime());
                                        if (time1 > time2) {
                                            return 1;
                                        } else if (time1 < time2) {
                                            return -1;
                                        } else {
                                            return 0;
                                        }
                                    }
                                });
                                // Ids of server records handled successfully; conflicts settled in
                                // favour of local data also count as handled.
                                List<String> succIds = new ArrayList<>();
                                for (OperRecordListNetBean.OperRecordNetBean operRecord : operRecordNetBeans) {
                                    // Object type 1 is the quick-snap itself and type 3 its media;
                                    // each has its own insert and delete handling, and only type 1
                                    // handles modifications.
                                    if (operRecord.getObjtype() == 1) {//随手拍
                                        if (operRecord.getOpttype() == 1) {//新增
                                            if (GalleryDbManager.getInstance(mContext).insertGalleryToDbByOperRecord(operRecord, error)) {
                                                succIds.add(StringUtil.getString(operRecord.getId(), ""));
                                                //云端同步
                                                Gallery gallery = operRecord.getGallery();
                                                if (gallery != null) {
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
                                            } else {
                                                Log.e("haha", "synIncrement: " + error);
                                            }
                                        } else if (operRecord.getOpttype() == 2) {//修改
                                            // Records whether a local operation on the same object
                                            // was found; if none was, the server change is applied
                                            // directly below.
                                            boolean isPhotoOper = false;
                                            if (CollectionUtil.isNotEmpty(localRecords)) {
                                                for (OperRecord localRecord : localRecords) {
                                                    // Local records are matched on object type 1 and the
                                                    // same object id; every match is examined, not just
                                                    // the first.
                                                    if (localRecord.getObjType() == 1 && localRecord.getObjId().equals(operRecord.getObjid())) {
                                                        // The object was deleted locally, so the server's
                                                        // change is not applied but is still counted as
                                                        // handled.
                                                        if (localRecord.getOperType() == 3) {//删除了
                                                            succIds.add(StringUtil.getString(operRecord.getId(), ""));
                                                        } else if (localRecord.getOperType() == 2) {
                                                            // The server change wins when its time is equal or
                                                            // later: local 100 and server 200 applies it with
                                                            // the local record id, while local 300 and server
                                                            // 200 skips it, and the skipped case is still
                                                            // counted as handled.
                                                            if (StringUtil.getLong(localRecord.getOperTime()) <= StringUtil.getLong(operRecord.getOpttime())) {
                                                                if (GalleryDbManager.getInstance(mContext).modifyGalleryByOperRecord(operRecord, localRecord.getId(), error)) {
                                                                    succIds.add(StringUtil.getString(operRecord.getId(), ""));
                                                                    //云端同步
                                                                    Gallery gallery = operRecord.getGallery();
                                                                    if (gallery != null) {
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
                                                                } else {
                                                                    Log.e("haha", "synIncrement: " + error);
                                                                }
                                                            } else {
                                                                succIds.add(StringUtil.getString(operRecord.getId(), ""));
                                                            }
                                                        }
                                                        // Set for any match, including local operation types
                                                        // other than 2 and 3, which add no id and so leave
                                                        // the record counted as not handled.
                                                        isPhotoOper = true;
                                                    }
                                                }
                                            }
                                            // With no matching local operation the change is
                                            // applied without a local record id.
                                            if (!isPhotoOper) {
                                                if (GalleryDbManager.getInstance(mContext).modifyGalleryByOperRecord(operRecord, null, error)) {
                                                    succIds.add(StringUtil.getString(operRecord.getId(), ""));
                                                    //云端同步
                                                    Gallery gallery = operRecord.getGallery();
                                                    if (gallery != null) {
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
                                                } else {
                                                    Log.e("haha", "synIncrement: " + error);
                                                }
                                            }
                                        } else if (operRecord.getOpttype() == 3) {//删除
                                            // Deletion removes both the gallery and its operation
                                            // records in one database call.
                                            if (GalleryDbManager.getInstance(mContext).deleteGalleryAndOperRecord(operRecord.getObjid(), error)) {
                                                succIds.add(StringUtil.getString(operRecord.getId(), ""));
                                            } else {
                                                Log.e("haha", "synIncrement: " + error);
                                            }
                                        }
                                    } else if (operRecord.getObjtype() == 3) {//随手拍媒体
                                        if (operRecord.getOpttype() == 1) {//新增
                                            if (GalleryDbManager.getInstance(mContext).insertMediaToDbByOperRecord(operRecord, error)) {
                                                succIds.add(StringUtil.getString(operRecord.getId(), ""));
                                            } else {
                                                Log.e("haha", "synIncrement: " + error);
                                            }
                                        } else if (operRecord.getOpttype() == 3) {//删除
                                            // Media deletion needs the parent object id as well as
                                            // the media id.
                                            if (GalleryDbManager.getInstance(mContext).deleteMediaAndOperRecord(operRecord.getObjid(), operRecord.getParentobjid(), error)) {
                                                succIds.add(StringUtil.getString(operRecord.getId(), ""));
                                            } else {
                                                Log.e("haha", "synIncrement: " + error);
                                            }
                                        }
                                    }
                                }
                                // Upload happens only when every server record was counted; a
                                // single failed or unsupported record blocks uploadSync and only a
                                // message is shown.
                                if (succIds.size() == operRecordNetBeans.size()) {//全部处理完了才能同步
                                    uploadSync(succIds);
                                } else {
                                    ToastUtil.showMsg(mContext, "同步失败：部分未处理！");
                                }
                            } else {
                                // This path is reached only after the local records were read, so
                                // a read failure stops even an empty reply.
                                uploadSync(null);
                            }
                        }
                    }
                }, new f_2<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed request closes the dialog if one exists and shows the raw error
                        // message.
                        if (uploadDialog != null) {
                            uploadDialog.dismiss();
                        }
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
