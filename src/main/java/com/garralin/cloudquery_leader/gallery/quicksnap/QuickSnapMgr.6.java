/*
 * Keeps the quick-snap galleries, their media and their linked cloud query results in step between
 * the server and the local database. For a full sync, one request fetches page 1 with up to 30000
 * rows from the basic list endpoint, appends galleries that exist only locally, sets the upload
 * dialog's progress range and passes the combined list to synGallerys. For an incremental sync,
 * synDownIncrementGallery applies one server operation record to a gallery (object type 1) or a
 * media item (object type 3). After a gallery is saved, synGalleryCloud or
 * synGalleryCloudByRequestId downloads and imports its cloud query results. All steps share the
 * error buffer for failure text, and the cancel listeners stop the fetch or the sync held in
 * synDisposable and then call initDatas.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.CloudServicesMgr;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.bean.SynGalleryNetBean;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.netbean.OperRecordListNetBean;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.UploadDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import r5.b_2;

import u5.f_2;

/**
 * 描述：快拍管理
 */

public class QuickSnapMgr extends BaseUIMgr implements View.OnClickListener {
    /**
     * Progress and cancel UI for the full sync; the full-sync methods call it directly, so it must
     * already exist before they run. It is dismissed on failure or cancel.
     */
    private UploadDialog uploadDialog;
    /**
     * Handle for the gallery sync that runs after the row fetch; the cancel listeners dispose it
     * only while it is still active.
     */
    private b_2 synDisposable;

    /**
     * Out-parameter that every database and network call here uses to report failure text. Within
     * these methods it is reset only in synGalleryCloud, so text from earlier calls can still be
     * in it when an exception message is built.
     */
    StringBuffer error = new StringBuffer();

    /**
     * Applies one server operation record, given the local pending records in operRecordList, and
     * returns true on every path that does not throw. A failed database write throws with the
     * buffer's text. Gallery records: 1 inserts, 2 modifies after checking for local conflicts, 3
     * deletes the gallery and its records. Media records: 1 saves the media, 3 deletes it. Any
     * other object or operation type is left untouched.
     */
    private boolean synDownIncrementGallery(OperRecordListNetBean.OperRecordNetBean mOperRecordNetBean, List<OperRecord> operRecordList) throws Exception {
        boolean isRepeat = false;

        //1：图斑；3：媒体
        int objType = mOperRecordNetBean.getObjtype();
        if (objType == 1) {
            // 1:新增，
            // 2:修改
            // 3:删除，
            int mOperType = mOperRecordNetBean.getOpttype();
            if (mOperType == 1) {
                if (!GalleryDbManager.getInstance(mContext).insertGalleryToDbByOperRecord(mOperRecordNetBean, error)) {
                    String err = "synIncrement: " + error;
                    Log.e("haha", err);
                    throw new Exception(error.toString());
                }

                // After the insert, linked cloud results are pulled. If the gallery has only a
                // requestId (cloudId and webCloudId both empty), they are looked up by request.
                // Otherwise cloudId and vipCloudId are each synced, with empty ones skipped inside
                // synGalleryCloud, and webCloudId is used only when both are empty. Example:
                // cloudId "", vipCloudId "" and webCloudId "w1" sync only w1.
                Gallery gal = mOperRecordNetBean.getGallery();
                if (gal != null) {
                    if (!TextUtils.isEmpty(gal.getRequestId()) && TextUtils.isEmpty(gal.getCloudId()) && TextUtils.isEmpty(gal.getWebCloudId())) {
                        synGalleryCloudByRequestId(gal.getRequestId(), gal.getId());
                    } else {
                        synGalleryCloud(gal.getCloudId(), gal.getId());
                        synGalleryCloud(gal.getVipCloudId(), gal.getId());

                        if (TextUtils.isEmpty(gal.getCloudId()) && TextUtils.isEmpty(gal.getVipCloudId())) {
                            synGalleryCloud(gal.getWebCloudId(), gal.getId());
                        }
                    }
                }

                return true;
            } else if (mOperType == 2) {
                // With no local pending records there is nothing to conflict with, so the server
                // modification is written with no local record id.
                if (!CollectionUtil.isNotEmpty(operRecordList)) {
                    if (!GalleryDbManager.getInstance(mContext).modifyGalleryByOperRecord(mOperRecordNetBean, null, error)) {
                        String err = "synIncrement: " + error;
                        Log.e("haha", err);
                        throw new Exception(error.toString());
                    }

                    Gallery gal = mOperRecordNetBean.getGallery();
                    if (gal != null) {
                        if (!TextUtils.isEmpty(gal.getRequestId()) && TextUtils.isEmpty(gal.getCloudId()) && TextUtils.isEmpty(gal.getWebCloudId())) {
                            synGalleryCloudByRequestId(gal.getRequestId(), gal.getId());
                        } else {
                            synGalleryCloud(gal.getCloudId(), gal.getId());
                            synGalleryCloud(gal.getVipCloudId(), gal.getId());

                            if (TextUtils.isEmpty(gal.getCloudId()) && TextUtils.isEmpty(gal.getVipCloudId())) {
                                synGalleryCloud(gal.getWebCloudId(), gal.getId());
                            }
                        }
                    }

                    return true;
                }

                // Looks for a local pending record on the same gallery. A local delete wins and
                // the server change is dropped. A local modify wins only if its time is later.
                // Example: local time 1700 against server 1600 returns without writing; local 1500
                // writes the server data and passes the local record id.
                for (OperRecord mOper : operRecordList) {
                    if (mOper.getObjType() == 1 && mOper.getObjId().equals(mOperRecordNetBean.getObjid())) {
                        if (mOper.getOperType() == 3) {
                            return true;
                        }
                        if (mOper.getOperType() == 2) {
                            long localTime = StringUtil.getLong(mOper.getOperTime());
                            long netTime = StringUtil.getLong(mOperRecordNetBean.getOpttime());
                            if (localTime > netTime) {
                                return true;
                            }

                            if (!GalleryDbManager.getInstance(mContext).modifyGalleryByOperRecord(mOperRecordNetBean, mOper.getId(), error)) {
                                String err = "synIncrement: " + error;
                                Log.e("haha", err);
                                throw new Exception(error.toString());
                            }

                            Gallery gal = mOperRecordNetBean.getGallery();
                            if (gal != null) {
                                if (!TextUtils.isEmpty(gal.getRequestId()) && TextUtils.isEmpty(gal.getCloudId()) && TextUtils.isEmpty(gal.getWebCloudId())) {
                                    synGalleryCloudByRequestId(gal.getRequestId(), gal.getId());
                                } else {
                                    synGalleryCloud(gal.getCloudId(), gal.getId());
                                    synGalleryCloud(gal.getVipCloudId(), gal.getId());

                                    if (TextUtils.isEmpty(gal.getCloudId()) && TextUtils.isEmpty(gal.getVipCloudId())) {
                                        synGalleryCloud(gal.getWebCloudId(), gal.getId());
                                    }
                                }
                            }

                            return true;
                        }

                        // Any other local operation type on this gallery sets the flag. Once the
                        // loop ends, the modification below is then skipped, and control falls
                        // through to the final return true.
                        isRepeat = true;
                    }
                }

                // No local record matched this gallery, so the server change is applied exactly as
                // in the empty-list case.
                if (!isRepeat) {
                    if (!GalleryDbManager.getInstance(mContext).modifyGalleryByOperRecord(mOperRecordNetBean, null, error)) {
                        String err = "synIncrement: " + error;
                        Log.e("haha", err);
                        throw new Exception(error.toString());
                    }

                    Gallery gal = mOperRecordNetBean.getGallery();
                    if (gal != null) {
                        if (!TextUtils.isEmpty(gal.getRequestId()) && TextUtils.isEmpty(gal.getCloudId()) && TextUtils.isEmpty(gal.getWebCloudId())) {
                            synGalleryCloudByRequestId(gal.getRequestId(), gal.getId());
                        } else {
                            synGalleryCloud(gal.getCloudId(), gal.getId());
                            synGalleryCloud(gal.getVipCloudId(), gal.getId());

                            if (TextUtils.isEmpty(gal.getCloudId()) && TextUtils.isEmpty(gal.getVipCloudId())) {
                                synGalleryCloud(gal.getWebCloudId(), gal.getId());
                            }
                        }
                    }

                    return true;
                }
            } else if (mOperType == 3) {
                // The delete is applied whatever the local records hold, removing the gallery by
                // object id together with its operation records.
                if (!GalleryDbManager.getInstance(mContext).deleteGalleryAndOperRecord(mOperRecordNetBean.getObjid(), error)) {
                    String err = "synIncrement: " + error;
                    Log.e("haha", err);
                    throw new Exception(error.toString());
                }

                return true;
            }
        } else if (mOperRecordNetBean.getObjtype() == 3) {
            int mOperType = mOperRecordNetBean.getOpttype();
            if (mOperType == 1) {
                // A media add without a media body has nothing to store, so it is skipped.
                Media media = mOperRecordNetBean.getMedia();
                if (media == null) {
                    return true;
                }
                // The server file is downloaded first only when the user's SP_SNAP preference,
                // which defaults to 1, is 2. Otherwise only the record is saved. Files go to
                // USER_PATH/gallery/media/<gallery or daily task id>.
                if ((Integer) SharedPrefrencesUtil.getData(mContext, "user",
                        "SP_SNAP", 1) == 2) {
                    if (!TextUtils.isEmpty(media.getServerpath())) {
                        String targetPath = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator + "media" + File.separator + media.getGalleryOrDailyTaskId();

                        String suffix;
                        int mediaType = media.getType();
                        // Picks the file suffix from the media type: 2 gives .mp4, 3 gives .mp3,
                        // and 1 or any unknown type gives .jpg.
                        switch (mediaType) {
                            case 2:
                                suffix = ".mp4";
                                break;
                            case 3:
                                suffix = ".mp3";
                                break;
                            case 1:
                            default:
                                suffix = ".jpg";
                                break;
                        }

                        // The current time in milliseconds keeps repeated downloads for the same
                        // id apart. Example: id g7 with type 3 becomes g7_<millis>.mp3.
                        String targetFileName = media.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + suffix;

                        boolean result = mApp.getSurveyLogic().downloadFile(media.getServerpath(), targetFileName, targetPath, error);
                        // Only a successful download sets the local path and the applied flag. A
                        // failed one still lets the record be saved below, without a local file.
                        if (result) {
                            media.setLocalPath(targetPath + File.separator + targetFileName);
                            media.setApplied(true);
                        }
                    }
                }

                if (!GalleryDbManager.getInstance(mContext).saveMediaToDb(media, null, false, error)) {
                    String err = "synIncrement: " + error;
                    Log.e("haha", err);
                    throw new Exception(error.toString());
                }

                return true;
            } else if (mOperType == 3) {
                // Removes the media by its object id together with its parent object id, along
                // with the related operation records.
                if (!GalleryDbManager.getInstance(mContext).deleteMediaAndOperRecord(mOperRecordNetBean.getObjid(), mOperRecordNetBean.getParentobjid(), error)) {
                    String err = "synIncrement: " + error;
                    Log.e("haha", err);
                    throw new Exception(error.toString());
                }

                return true;
            }
        }
        return true;
    }

    /**
     * Error path for the second full-sync variant. It dismisses the dialog, shows the message and
     * sets CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT to true.
     */
    private void synFailed(CharSequence err) {
        if (uploadDialog != null) {
            uploadDialog.dismiss();
        }
        Toast.makeText(mContext, err, Toast.LENGTH_SHORT).show();
        //快拍
        CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;

    }

    // 全量同步
    private void synFullVolume() {
        // Full sync in which the callbacks run after RxJavaUtil.transformerToMain. On a status of
        // OK (any case), null rows become an empty list. Local-only galleries are appended only
        // when the lookup succeeds; if it fails, the sync continues with the server rows alone. A
        // non-OK status shows the server message. A null parse result leads to no action.
        b_2 disposable = OkhttpUtils.getInstance().synMySnap(mApp.getSurveyLogic().getUrlPrefix(), "/jctb/getBasicListForApp.action?page=1&rows=30000")
                .c(RxJavaUtil.transformerToMain())
                .C(new f_2<String>() {
                    @Override
                    public void accept(String str) throws Exception {
                        SynGalleryNetBean result = JSON.parseObject(str, SynGalleryNetBean.class);
                        if (result != null) {
                            if (result.getStatus().equalsIgnoreCase("OK")) {
                                List<SynGalleryNetBean.RowsBean> rows = result.getRows();
                                if (rows == null) {
                                    rows = new ArrayList<>();
                                }
                                // 找出本地新增的
                                List<SynGalleryNetBean.RowsBean> currentList = new ArrayList<>();
                                if (GalleryDbManager.getInstance(mContext).getNewGalleryFromDb(currentList, rows, error)) {
                                    rows.addAll(currentList);
                                }

                                // Sets the progress range to 0 through the combined count before
                                // synGallerys starts. Example: 120 server rows plus 5 local ones
                                // give 0 of 125.
                                uploadDialog.updateProgress(0, rows.size());

                                synGallerys(rows);
                            } else {
                                if (uploadDialog != null) {
                                    uploadDialog.dismiss();
                                }
                                Toast.makeText(mContext, result.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new f_2<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A request failure dismisses the dialog and shows the message, but unlike
                        // synFailed it leaves the cloud-result flag unchanged.
                        if (uploadDialog != null) {
                            uploadDialog.dismiss();
                        }
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        // The listener is registered right after the request starts. It checks the fetch handle
        // first and returns, so one click disposes only one of the two handles, and it reloads
        // with initDatas after dismissing.
        uploadDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel acts while the row fetch started above or synDisposable is active.
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                    if (uploadDialog != null) {
                        uploadDialog.dismiss();
                    }

                    initDatas();
                    return;
                }
                if (synDisposable != null && !synDisposable.isDisposed()) {
                    synDisposable.dispose();
                    if (uploadDialog != null) {
                        uploadDialog.dismiss();
                    }

                    initDatas();
                }
            }
        });
    }

    /**
     * Same fetch as synFullVolume, but a null parse, a non-OK status or a failed local lookup each
     * throws from the callback with a message that names the stage. The error callback routes
     * failures through synFailed, so the flag is set as well.
     */
    private void synFullVolume2() {
        b_2 disposable = OkhttpUtils.getInstance().synMySnap(mApp.getSurveyLogic().getUrlPrefix(), "/jctb/getBasicListForApp.action?page=1&rows=30000")
                .c(RxJavaUtil.transformerToMain())
                .C(new f_2<String>() {
                    @Override
                    public void accept(String str) throws Exception {
                        SynGalleryNetBean result = JSON.parseObject(str, SynGalleryNetBean.class);
                        if (result == null) {
                            throw new Exception("解析json失败：" + str);
                        }

                        if (!result.getStatus().equalsIgnoreCase("OK")) {
                            throw new Exception("获取信息失败：" + result.getMessage());
                        }

                        List<SynGalleryNetBean.RowsBean> rows = result.getRows();
                        if (rows == null) {
                            rows = new ArrayList<>();
                        }

                        // 找出本地新增的
                        List<SynGalleryNetBean.RowsBean> currentList = new ArrayList<>();
                        // Unlike synFullVolume, a failed lookup of local-only galleries aborts
                        // instead of continuing with the server rows only.
                        if (!GalleryDbManager.getInstance(mContext).getNewGalleryFromDb(currentList, rows, error)) {
                            throw new Exception("获取本地信息失败：" + error);
                        }

                        rows.addAll(currentList);

                        uploadDialog.updateProgress(0, rows.size());

                        synGallerys(rows);
                    }
                }, new f_2<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        synFailed(throwable.getMessage());
                    }
                });

        // This cancel acts on every click. It disposes each handle still active, dismisses the
        // dialog, sets the flag and reloads, even if nothing was running.
        uploadDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }

                if (synDisposable != null && !synDisposable.isDisposed()) {
                    synDisposable.dispose();
                }

                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }

                CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;

                initDatas();
            }
        });
    }

    /**
     * Ensures that one cloud query result is stored locally and linked to galleryId. Empty ids and
     * ids already in the local database are skipped. A result that is not found, when no error
     * text was produced, is ignored silently. A fetch or insert failure throws. Download and
     * import failures are only logged, so the caller's sync continues.
     */
    private void synGalleryCloud(String cloudResultId, String galleryId) throws Exception {
        if (TextUtils.isEmpty(cloudResultId)) {
            return;
        }

        boolean hasCloud = CloudDbManager.getInstance(mContext).isExistCloudId(cloudResultId, error);

        if (!hasCloud) {
            // Clearing the buffer here lets the null check below tell "not found" (empty buffer)
            // apart from a failed request (text present). It also discards any text left by
            // isExistCloudId.
            error.setLength(0);
            CloudService cloudResult = mApp.getSurveyLogic().getCloudResultById(cloudResultId, error);
            if (cloudResult == null) {
                if (error.length() > 0) {
                    throw new Exception("获取云查询信息失败：" + error);
                }
            } else {
                // The record is stored with type 2, state 0 and the gallery id as missionId before
                // anything is downloaded, so it stays in the database even if the download fails.
                cloudResult.type = 2;
                cloudResult.state = 0;
                cloudResult.missionId = galleryId;

                if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudResult, error)) {
                    String err2 = "synGalleryCloud : " + error;
                    Log.e("haha", err2);
                    throw new Exception("云查询写入失败：" + error);
                }

                // A missing url, or the literal string "null", is resolved from requestId and tag.
                // If that also comes back empty, the method returns with the record stored but
                // nothing downloaded.
                if (TextUtils.isEmpty(cloudResult.url) || "null".equals(cloudResult.url)) {
                    cloudResult.url = mApp.getSurveyLogic().getCloudServiceDbUrl(cloudResult.requestId, cloudResult.tag, error);
                    if (TextUtils.isEmpty(cloudResult.url)) {
                        return;
                    }
                }

                // The downloaded result is then looked for at CLOUD_TEMP_PATH/<id>.db, where the
                // id is the cloud result's own id. A failed download is only logged.
                boolean result = mApp.getSurveyLogic().downloadCloudResult(cloudResult.id, cloudResult.url, error);
                if (!result) {
                    String err2 = "synGalleryCloud downloadCloudResult: " + error;
                    Log.e("haha", err2);
                } else {
                    if (FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudResult.id + ".db")) {
                        long size = 0;
                        try {
                            size = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudResult.id + ".db");
                        } catch (IOException e) {
                            String err2 = "synGalleryCloud: 获取文件大小失败：" + e.getMessage();
                            Log.e("haha", err2);
                            return;
                        }

                        // 数据量为0的
                        if (size == 0) {
                            // An empty result file is recorded as state 3 through
                            // updateCloudAnalyzeState, and the import is skipped.
                            cloudResult.state = 3;
                            if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudResult, error)) {
                                Log.e("haha", "run: " + error);
                            }
                            return;
                        }

                        // Imports the downloaded database against the application's cloud node
                        // list. A failed import is only logged and does not throw.
                        if (!CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(),
                                SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudResult.id + ".db", error)) {
                            String err2 = "synGalleryCloud: 云查询数据导入失败：" + error;
                            Log.e("haha", err2);
                        }
                    } else {
                        String err2 = "synGalleryCloud: 数据下载失败";
                        Log.e("haha", err2);
                    }
                }

            }
        }
    }

    /**
     * Syncs every cloud result registered under a request id. A false lookup or an empty list does
     * nothing. Each id then goes through synGalleryCloud, which skips ids already stored. An
     * exception stops the loop: of three results, if the second throws, the third is not synced.
     */
    private void synGalleryCloudByRequestId(String requestId, String galleryId) throws Exception {
        if (TextUtils.isEmpty(requestId)) {
            return;
        }

        List<CloudService> cloudResultList = new ArrayList<>();
        boolean hasCloud = mApp.getSurveyLogic().getCloudServicesByRequestId(requestId, cloudResultList, error);

        if (hasCloud) {
            if (CollectionUtil.isEmpty(cloudResultList)) {
                return;
            }

            for (CloudService cloudResult : cloudResultList) {
                synGalleryCloud(cloudResult.id, galleryId);
            }
        }
    }
}
