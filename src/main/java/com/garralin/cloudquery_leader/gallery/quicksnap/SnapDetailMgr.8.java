/*
 * Saves pending edits for a single gallery, then either syncs it or submits it along with its
 * media files, and it can also fit the map view to a set of points. sync and upload share one save
 * step: fragment edits are written to GalleryDbManager before any login or network check, so local
 * changes persist even when the remote step is refused. Submission is strictly ordered:
 * uploadMediaList must finish every unapplied media before uploadGallery exports the gallery into
 * the temporary database file and uploads it. uploadSync handles local operation records in the
 * same way and moves the shared progress dialog from 50 up to 90. The error buffers, counters,
 * disposables and dialog are fields that these chained callbacks share.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.db.UptmpDbManager;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_leader.jfunboxUtils.JFunBoxEntity;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.UploadDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import o5.i_2;

import q5.a_2;

import r5.b_2;

import u5.f_2;

public class SnapDetailMgr extends BaseUIMgr implements View.OnClickListener,
        BaseFragment.OnKeyBoardLister {

    /**
     * Out-parameter for error text, passed to the GalleryDbManager calls in sync, upload and
     * uploadSync and then shown in a toast or a log.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Error out-parameter used by the media and temporary-database calls in uploadMediaList and
     * uploadGallery.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Created lazily and reused by sync and upload, so its settings are reapplied on every run.
     */
    private UploadDialog uploadDialog;
    /**
     * Counts as an unsaved change next to the two fragments' own checks, and it also forces a
     * database write for an existing gallery.
     */
    private boolean plotAreaChange;
    /**
     * When false, sync and upload skip the local save entirely and go straight to the login and
     * network checks.
     */
    private boolean isNeedSave;
    private ExternalSituationFragment situationFragment;
    private RealPhotoFragment photoFragment;
    private Gallery gallery;
    /**
     * Kept so the cancel listener in upload can dispose the media and gallery uploads that are
     * still pending.
     */
    private b_2 mediaUploadDisposable, galleryUploadDisposable;
    /**
     * Progress counters for uploadSync; the handled count is reset to 0 and the total is set from
     * the filtered record list before each run.
     */
    private int handledLocalRecordNum = 0;
    private int totalLocalRecordNum = 0;
    /**
     * Projection passed to MapUtil.getMapBounds when zoomToBound converts points into map bounds.
     */
    private Projection m_proj;


    /**
     * Saves pending edits locally, checks the login state and the network, shows the progress
     * dialog, and then passes the gallery's last sync time to synIncrement2.
     */
    private void sync() {

        if (isNeedSave) {
            // Saving happens only if the photo fragment, the situation fragment or the plot area
            // reports a change.
            if (photoFragment.checkChange() || situationFragment.checkChange() || plotAreaChange) {
                situationFragment.save(gallery);
                boolean res;
                // For a gallery already in the database, an audio-only change skips the write and
                // still counts as success, because only non-audio edits or a plot change reach
                // saveAndUpdateGalleryFromDb.
                if (GalleryDbManager.getInstance(mContext).hasGalleryInDb(gallery.getId(), error)) {
                    if (situationFragment.checkChangeWithoutAudio() || plotAreaChange) {
                        // For type 908 the task state is set to 1 and false is passed as the save
                        // flag; every other type keeps its task state and passes true.
                        int executeOk = 1;
                        if (gallery.getGalleryType() == 908) {
                            gallery.setTaskState(executeOk);
                            executeOk = 0;
                        }
                        res = GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(
                                gallery, executeOk == 1, error);
                    } else {
                        res = true;
                    }
                } else {
                    int executeOk = 1;
                    if (gallery.getGalleryType() == 908) {
                        gallery.setTaskState(executeOk);
                        executeOk = 0;
                    }
                    res = GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(
                            gallery, executeOk == 1, error);
                }
                // On a failed save, the error text is shown in a toast; on success, the
                // last-modify time is stamped with the current epoch milliseconds.
                if (!res) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    res = GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(),
                            gallery.getId(), String.valueOf(System.currentTimeMillis()), error);
                    if (!res) {
                        Log.e("haha", "backBtnClick: " + error);
                    }
                }
                // The fragment baselines are reset even if the save failed, so the next
                // checkChange compares against this gallery object.
                situationFragment.setOrginGallery(gallery);
                photoFragment.resetChange();
                situationFragment.saveOk();
                //更改相册关联操作状态，是否已提交
                res = GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(),
                        false, error);
                if (!res) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                // With no changes and no database row, this is a new snapshot that has never been
                // saved, so the user is told to edit it first and nothing is synced.
                if (!GalleryDbManager.getInstance(mContext.getApplicationContext())
                        .isGalleryExistInDb(gallery.getId(), error)) {
                    ToastUtil.showMsgInCenterLong(mContext, "新增随手拍请修改信息后同步");
                    return;
                }
            }
        }


        // These checks come after the local save on purpose, so offline edits are still kept.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // The dialog is non-cancelable, hides the size display and starts at 0 out of 100.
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
        uploadDialog.updateProgress(0, 100);

        // getLastSynTimeByGalleryIdFromDb fills this buffer; if the lookup fails, the method stops
        // through synFailed with the error text and synIncrement2 is not called.
        StringBuffer lastSynTime = new StringBuffer();
        if (GalleryDbManager.getInstance(mContext).getLastSynTimeByGalleryIdFromDb(lastSynTime,
                gallery.getId(), error)) {
            synIncrement2(lastSynTime.toString());
        } else {
            Log.e("haha", "sync: " + error);
            synFailed("同步失败：" + error);
        }
    }

    /**
     * Runs the same local save as sync with a submit-specific message, then starts the media-first
     * submission chain.
     */
    private void upload() {
        // This brace-less if covers the whole change/no-change block below, so the login and
        // network checks run even when isNeedSave is false.
        if (isNeedSave)
            if (photoFragment.checkChange() || situationFragment.checkChange() || plotAreaChange) {
                situationFragment.save(gallery);
                boolean res;
                if (GalleryDbManager.getInstance(mContext).hasGalleryInDb(gallery.getId(), error)) {
                    if (situationFragment.checkChangeWithoutAudio() || plotAreaChange) {
                        int executeOk = 1;
                        if (gallery.getGalleryType() == 908) {
                            gallery.setTaskState(executeOk);
                            executeOk = 0;
                        }
                        res = GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(
                                gallery, executeOk == 1, error);
                    } else {
                        res = true;
                    }
                } else {
                    int executeOk = 1;
                    if (gallery.getGalleryType() == 908) {
                        gallery.setTaskState(executeOk);
                        executeOk = 0;
                    }
                    res = GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(
                            gallery, executeOk == 1, error);
                }
                if (!res) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    res = GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(),
                            gallery.getId(), String.valueOf(System.currentTimeMillis()), error);
                    if (!res) {
                        Log.e("haha", "backBtnClick: " + error);
                    }
                }
                situationFragment.setOrginGallery(gallery);
                photoFragment.resetChange();
                situationFragment.saveOk();
                //更改相册关联操作状态，是否已提交
                res = GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(),
                        false, error);
                if (!res) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                if (!GalleryDbManager.getInstance(mContext.getApplicationContext())
                        .isGalleryExistInDb(gallery.getId(), error)) {
                    ToastUtil.showMsgInCenterLong(mContext, "新增随手拍请修改信息后提交");
                    return;
                }
            }

        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // The dialog is reused from an earlier sync or upload, and its cancel listener is replaced
        // on each call.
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
        uploadDialog.setUploadDesc("正在提交...");
        uploadDialog.updateProgress(0,100);
        // Cancel disposes whichever upload has started; galleryUploadDisposable stays null until
        // uploadGallery runs, hence the null checks.
        uploadDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaUploadDisposable != null && !mediaUploadDisposable.isDisposed()) {
                    mediaUploadDisposable.dispose();
                }
                if (galleryUploadDisposable != null && !galleryUploadDisposable.isDisposed()) {
                    galleryUploadDisposable.dispose();
                }
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
            }
        });
        // Media files must be uploaded before the gallery record, and uploadMediaList calls
        // uploadGallery itself once they are done.
        uploadMediaList();
    }

    /**
     * upload runs only from the confirm button; cancel just closes the dialog.
     */
    private void uploadConfirm() {
        showComfrimDlg("是否立即提交？", new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog dialog) {
                dialog.dismiss();
                upload();
            }

            @Override
            public void setcancel(LogoffDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Exports only the current gallery into the temporary upload database, then sends that file
     * together with the app's URL prefix.
     */
    private void uploadGallery() {
        List<Gallery> galleryList = new ArrayList<>();
        galleryList.add(gallery);

        //开始导入
        boolean res = UptmpDbManager.getInstance(mContext)
                .importGalleryListToUptmpDb(strErr, null, galleryList, null);

        // When the import succeeds, the file is expected at GALLERY_DB_DIR_PATH/Gallery_UPTMP.db,
        // the same name used for the upload; if it is absent, the submit fails without any request
        // being made.
        if (res) {
            File file = new File(SurveyApp.GALLERY_DB_DIR_PATH + File.separator +
                    "Gallery_UPTMP.db");
            if (file.exists()) {
                galleryUploadDisposable = OkhttpUtils.getInstance()
                        .uploadScPublicGalleryFile(mApp.getSurveyLogic()
                                .getUrlPrefix(), "Gallery_UPTMP.db", file)
                        .F(p6.a_2.b())
                        .y(a_2.a()).C(new f_2<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                // On success the dialog closes, a short centered toast appears,
                                // and afterUploadGallery carries on the flow.
                                if (uploadDialog != null) {
                                    uploadDialog.dismiss();
                                }
                                ToastUtil.showMsgInCenterShort(mContext, "提交成功");

                                afterUploadGallery();
                            }
                        }, new f_2<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Upload errors are logged and passed to synFailed with the
                                // throwable's message.
                                Log.e("haha", "accept: " + throwable.getMessage());
                                synFailed("上传失败：" + throwable.getMessage());
                            }
                        });
            } else {
                synFailed("提交失败: 未找到本地文件");
            }
        } else {
            synFailed("提交失败，本地创建文件失败");
        }
    }

    /**
     * Collects this gallery's media that are not yet applied, uploads each file with
     * uploadMediaFileToOss, marks it applied, and calls uploadGallery after the last one.
     */
    private void uploadMediaList() {
        List<Media> mediaList = new ArrayList<>();
        //获取多媒体数据
        boolean res = GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), mediaList, strErr);
        List<Media> uploadMediaList = new ArrayList<>();
        if (res) {
            for (Media media : mediaList) {
                // Media already marked applied are skipped, so a retry after a partial failure
                // does not upload them again.
                if (!media.isApplied()) {
                    uploadMediaList.add(media);
                }
            }
            if (CollectionUtil.isNotEmpty(uploadMediaList)) {
                // Reset so the count that triggers uploadGallery starts fresh on each submission.
                uploadedNum = 0;
                mediaUploadDisposable = i_2.s(uploadMediaList)
                        .j(new f_2<Media>() {
                            @Override
                            public void accept(Media n) throws Exception {
                                //上传多媒体数据
                                if (!TextUtils.isEmpty(n.getLocalPath())) {
                                    // A missing file or an empty local path throws an Exception
                                    // whose message names the problem.
                                    File mediaFile = new File(n.getLocalPath());
                                    if (mediaFile.exists()) {
                                        UptmpDbManager.getInstance(mContext).uploadMediaFileToOss(mApp, n, null);
                                    } else {
                                        throw new Exception("多媒体文件不存在");
                                    }
                                } else {
                                    throw new Exception("文件路径为空");
                                }
                            }
                        })
                        .F(p6.a_2.b())
                        .y(a_2.a())
                        .C(new f_2<Media>() {
                            @Override
                            public void accept(Media media) throws Exception {
                                // Marking the media applied straight after its upload keeps it out
                                // of the next retry's list.
                                GalleryDbManager.getInstance(mContext).updateIsApplyByID(media.getId(), true, strErr);
                                uploadedNum++;
                                // Media progress covers 50 to 90: with 4 media, the first one
                                // gives (1*0.4/4+0.5)*100 = 60 and the fourth gives about 90.
                                uploadDialog.updateProgress((int) ((((float) uploadedNum * 0.4f / uploadMediaList.size()) + 0.5f) * 100), 100);
                                // Only when every media has been counted does the gallery record
                                // get uploaded.
                                if (uploadMediaList.size() == uploadedNum) {
                                    uploadGallery();
                                }
                            }
                        }, new f_2<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Any media failure ends the submission through synFailed, and
                                // uploadGallery is not called.
                                synFailed("提交失败，" + throwable.getMessage());
                            }
                        });
            } else {
                // With nothing to upload, progress jumps straight to 90 and the gallery upload
                // starts.
                uploadDialog.updateProgress(90, 100);
                uploadGallery();
            }
        } else {
            // If the media list can't be read, the submission stops before anything is uploaded.
            synFailed("提交失败，获取本地照片数据错误：" + strErr.toString());
        }
    }

    /**
     * Joins the given ids into a comma-separated string, drops operation records whose media is
     * type 4 or 5, uploads the media behind records that add new media, and then calls
     * afterHandleLocalRecords.
     */
    private void uploadSync(List<String> idList) throws Exception {
        //成功上传多媒体的id集合add(syntick_id)
        StringBuffer sbHandledNetRecordIds = new StringBuffer();
        // For example, ids a, b and c become "a,b,c"; a null or empty list leaves the string
        // empty.
        if (CollectionUtil.isNotEmpty(idList)) {
            for (String recordId : idList) {
                if (sbHandledNetRecordIds.length() > 0) {
                    sbHandledNetRecordIds.append(",");
                }
                sbHandledNetRecordIds.append(recordId);
            }
        }

        List<OperRecord> operRecords = new ArrayList<>();
        //获取激活相册中本地操作记录
        boolean res = GalleryDbManager.getInstance(mContext).getOperRecordsByGalleryIdFromDb(gallery.getId(),
                operRecords, error);
        if (res) {
            if (operRecords.size() != 0) {
                // An explicit iterator is needed because records are removed during traversal,
                // which a for-each loop would reject with ConcurrentModificationException.
                Iterator<OperRecord> goi = operRecords.iterator();
                while (goi.hasNext()) {
                    OperRecord operRecord = goi.next();
                    Media media = new Media();
                    //获取记录对应照片的具体数据
                    res = GalleryDbManager.getInstance(mContext).getMediaByIdFromDb(operRecord.getObjId(),
                            operRecord.getParentObjId(), media, error);
                    // If a record's media can't be loaded, the whole method aborts with an
                    // exception carrying the database error text.
                    if (!res) {
                        Log.e("haha", "uploadSync: " + error);
                        throw new Exception(error.toString());
                    }

                    //去掉拍检查有关的操作
                    if (media.getType() == 5 || media.getType() == 4) {
                        totalLocalRecordNum--;
                        goi.remove();
                    }
                }
            }

            // The total is taken from the filtered list, so records of type 4 and 5 never count
            // toward progress.
            handledLocalRecordNum = 0;
            totalLocalRecordNum = operRecords.size();
            // With no records left, progress goes to 90 and the final step runs at once.
            if (totalLocalRecordNum == 0) {
                uploadDialog.updateProgress(90, 100);
                afterHandleLocalRecords(sbHandledNetRecordIds, operRecords);
            } else {
                final JFunBoxEntity jFunBoxEntity = new JFunBoxEntity();
                final boolean[] isJFLogin = {false};
                i_2.s(operRecords)
                        .j(new f_2<OperRecord>() {
                            @Override
                            public void accept(OperRecord operRecord) throws Exception {
                                Log.i("haha", "uploadSync doOnNext: " + operRecord.getId());
                                //处理添加存储起来的多媒体文件（该对象类型为3，且已执行操作为1的记录代表着一条新增的多媒体记录尚未上传）
                                // 与该operRecord相关的多媒体的上传操作
                                if (operRecord.getObjType() == 3 && operRecord.getOperType() == 1) {
                                    // Only records with object type 3 and operation type 1 lead to
                                    // a file upload; a media with an empty id is passed over
                                    // without an error.
                                    Media media = new Media();
                                    boolean res = GalleryDbManager.getInstance(mContext).getMediaByIdFromDb(operRecord.getObjId(),
                                            operRecord.getParentObjId(), media, error);
                                    if (!res) {
                                        Log.e("haha", "uploadSync: " + error);
                                        throw new Exception(error.toString());
                                    } else {
                                        if (!TextUtils.isEmpty(media.getId())) {
                                            //上传多媒体数据
                                            if (!TextUtils.isEmpty(media.getLocalPath())) {
                                                File mediaFile = new File(media.getLocalPath());
                                                if (mediaFile.exists()) {
                                                    // Unlike uploadMediaList, the operation record is
                                                    // passed along with the media.
                                                    UptmpDbManager.getInstance(mContext).uploadMediaFileToOss(mApp, media, operRecord);
                                                } else {
                                                    throw new Exception("多媒体文件不存在");
                                                }
                                            } else {
                                                throw new Exception("文件路径为空");
                                            }
                                        }
                                    }
                                }
                            }
                        })
                        .F(p6.a_2.b())
                        .y(a_2.a())
                        .C(new f_2<OperRecord>() {
                            @Override
                            public void accept(OperRecord operRecord) throws Exception {
                                Log.i("haha", "uploadSync subscribe: " + operRecord.getId());

                                // This branch avoids dividing by a zero total in the progress
                                // formula.
                                if (totalLocalRecordNum == 0) {
                                    uploadDialog.updateProgress(90, 100);
                                } else {
                                    handledLocalRecordNum++;
                                    // Uses the same 50-to-90 scale as the media upload: with 2
                                    // records, the first gives (1*0.4/2+0.5)*100 = 70.
                                    uploadDialog.updateProgress((int) ((((float) handledLocalRecordNum * 0.4f / totalLocalRecordNum) + 0.5f) * 100), 100);
                                }

                                // afterHandleLocalRecords runs once, after the last record, with
                                // the joined id string and the filtered records.
                                if (handledLocalRecordNum == totalLocalRecordNum) {
                                    afterHandleLocalRecords(sbHandledNetRecordIds, operRecords);
                                }
                            }
                        }, new f_2<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e("haha", "uploadSync subscribe: " + throwable.getMessage());
                                // A failure on any record ends the sync through synFailed with the
                                // throwable's message.
                                synFailed("同步失败：" + throwable.getMessage());
                            }
                        });
            }
        } else {
            Log.e("haha", "uploadSync: " + error);
            // If the records can't be read, the exception is thrown for the caller to handle, and
            // the dialog is left as it is.
            throw new Exception(error.toString());
        }
    }

    /**
     * Moves the map so the given points fit inside the screen region that lies below the status
     * bar and above the scroll layout's maximum offset, less a further 90dp.
     */
    private void zoomToBound(ArrayList<GeoPoint> temp) {
        // When the app uses GCJ-02, each point is converted from WGS-84 first, so the bounds match
        // the map's coordinates.
        if (mApp.is_gcj02) {
            ArrayList<GeoPoint> temp2 = new ArrayList<>();
            for (GeoPoint geoPoint : temp) {
                temp2.add(GCJ02Util.gps84ToGcj02Geo(geoPoint));
            }
            temp = temp2;
        }

        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, temp);
        ScreenPos topleft = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        // For example, with a screen height of 2000px, maxOffset 800 and 90dp equal to 270px, the
        // bottom edge sits at y = 930.
        ScreenPos downright = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil
                .getScreenHeight(mContext) - scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90));
        ScreenBounds mScreenBounds = new ScreenBounds(topleft, downright);
        ((MainActivity) mContext).getMapView().moveToFitBounds(mapBounds, mScreenBounds, false,
                0.5f);
    }

    /**
     * Its maxOffset value reduces the usable map height in zoomToBound.
     */
    private ScrollLayout scrollLayout;

    /**
     * Number of media uploaded in the current uploadMediaList run; it is compared with the list
     * size to decide when to upload the gallery.
     */
    private int uploadedNum;
}
