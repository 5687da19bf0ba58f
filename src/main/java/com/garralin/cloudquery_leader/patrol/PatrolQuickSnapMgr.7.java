/*
 * Manages the quick-snap gallery screen's sharing and syncing. A full-screen share popup decides
 * whether archive export is allowed from the gallery's shape and the cloud services stored for its
 * request id. Incremental sync applies one server operation record at a time to the local gallery
 * database, reconciling remote edits with pending local records and then fetching any linked cloud
 * query results. A full sync downloads the server gallery list, merges it with local-only
 * galleries and drives a progress dialog whose cancel button stops the work. The DB and network
 * calls all write their messages into the shared error buffer.
 */
package com.garralin.cloudquery_leader.patrol;

import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.cloud.CloudServicesMgr;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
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
import com.garralin.cloudquery_leader.workmate.ShareActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import r5.b_2;
import u5.f_2;

public class PatrolQuickSnapMgr extends BaseUIMgr implements View.OnClickListener {

    /**
     * Passed as an out-parameter to the DB and network helpers here; its text becomes the message
     * of thrown exceptions and failure toasts.
     */
    StringBuffer error = new StringBuffer();
    /**
     * Shows full-sync progress and carries the cancel listener; synFailed and cancel both dismiss
     * it.
     */
    private UploadDialog uploadDialog;
    private View popView;
    PopupWindow popupShareWindow;
    /**
     * Recomputed each time the share popup opens and read later by the archive click handler, so
     * they describe the gallery most recently shown.
     */
    boolean hasCloud ;
    boolean hasShape ;
    /**
     * Disposed on cancel together with the full-sync request handle.
     */
    private b_2 synDisposable;

    /**
     * Builds the popup, works out hasShape and hasCloud, then wires the click handlers. Example: a
     * gallery with a shape and a request id whose stored services have states 0 and 1 gets
     * hasCloud true, so archive mode can be turned on.
     */
    private void showSharePopupWindow(View parentView, final Gallery gallery)
    {
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        ImageView ivShareArchive = popView.findViewById(R.id.iv_share_archive);
        View lyArchive = popView.findViewById(R.id.ly_share_archive);
        ImageView ivShareGallery = popView.findViewById(R.id.iv_share_gallery);
        View lyGallery = popView.findViewById(R.id.ly_share_gallery);
        View lyRefresh = popView.findViewById(R.id.ly_refresh);
        View lyTemplate = popView.findViewById(R.id.ly_template);
        RecyclerView recyclerView = popView.findViewById(R.id.recycler_view_share);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        Button btnConfirm = popView.findViewById(R.id.btn_confirm);

        // Reset first so flags from an earlier gallery do not carry over; without a shape both
        // stay false.
        hasCloud = false;
        hasShape = false;
        if (gallery.getShape() != null && !gallery.getShape().equals("")) {
            hasShape = true;
            if (!TextUtils.isEmpty(gallery.getRequestId())) {
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(gallery.getRequestId());
                // The lookup fills root in place; the short-circuit means services are only read
                // after it succeeds.
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, error)
                        && CollectionUtil.isNotEmpty(root.getCloudServices())) {
                    for (CloudService cloudService : root.getCloudServices()) {
                        // One service in state 1 is enough to allow archive export.
                        if (cloudService.state == 1) {
                            hasCloud = true;
                            break;
                        }
                    }
                }
            }
        }

        // Starts deselected, so the first tap tries to turn archive mode on.
        lyArchive.setSelected(false);
        lyArchive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both guards apply only when turning on; turning off is always allowed. The shape
                // check runs first, so a gallery with no shape gets the shape message even though
                // it also has no cloud result.
                if (!lyArchive.isSelected() && !hasShape) {
                    Toast.makeText(mContext, "未在地图上提取数据，不支持该方式导出", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!lyArchive.isSelected() && !hasCloud) {
                    Toast.makeText(mContext, "未提取云数据，不支持该方式导出", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Toggles the selection and then shows or hides the refresh, template, list and
                // confirm views as one group.
                lyArchive.setSelected(!lyArchive.isSelected());
                boolean archived = lyArchive.isSelected();

                if (archived) {
                    lyRefresh.setVisibility(View.VISIBLE);
                    lyTemplate.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    btnConfirm.setVisibility(View.VISIBLE);
                    return;
                }

                lyRefresh.setVisibility(View.GONE);
                lyTemplate.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                btnConfirm.setVisibility(View.GONE);
            }
        });

        // Closes the popup before opening ShareActivity for this gallery with mode 1.
        lyGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                ShareActivity.start(mContext, 1, gallery);
            }
        });

        // The popup fills the screen, so a tap on its root view closes it.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        // Focusable so it receives input; ADJUST_RESIZE lets the soft keyboard resize it; shown at
        // the top-left of parentView's window.
        popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(parentView, Gravity.START | Gravity.TOP, 0, 0);
    }



    /**
     * Applies one server operation record: objtype 3 is media and 1 is gallery; opttype 1 adds, 2
     * modifies, 3 deletes. A DB failure throws with the error text; every other path, including
     * unhandled type combinations, returns true.
     */
    private boolean synDownIncrementGallery(OperRecordListNetBean.OperRecordNetBean operRecordNetBean, List<OperRecord> newOperRecords)throws Exception
    {
        if (operRecordNetBean.getObjtype() == 3) {
            //表示为Media
            if (operRecordNetBean.getOpttype() == 1) {//新增
                Media media = operRecordNetBean.getMedia();
                // A missing media payload is skipped but still counts as success.
                if (media == null) {
                    return true;
                }

                // The SP_SNAP preference defaults to 1; only 2 downloads the media file now,
                // otherwise the record is saved with its server path alone.
                int snapType = (int) SharedPrefrencesUtil.getData(mContext, "user", "SP_SNAP", 1);
                if (snapType == 2&&!TextUtils.isEmpty(media.getServerpath())) {
                    String folder = SurveyApp.USER_PATH +  File.separator +"gallery"+ File.separator+"media" + File.separator + media.getGalleryOrDailyTaskId();
                    String suffix = ".jpg";
                    // Unknown media types keep the .jpg default.
                    switch (media.getType()) {
                        case 1:
                            suffix = ".jpg";
                            break;
                        case 2:
                            suffix = ".mp4";
                            break;
                        case 3:
                            suffix = ".mp3";
                            break;
                    }
                    // Example: gallery id g7, type 2 and time 123 give g7_123.mp4 inside folder
                    // media/g7.
                    String fileName = media.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + suffix;
                    // A failed download is not fatal: the media is still saved, without a local
                    // path and without setApplied(true).
                    if(mApp.getSurveyLogic().downloadFile(media.getServerpath() ,fileName,folder, error)){
                        media.setLocalPath(folder + File.separator+fileName);
                        media.setApplied(true);
                    }
                }
                // Runs whether or not a download was attempted.
                if (!GalleryDbManager.getInstance(mContext).saveMediaToDb(media, null, false, error)) {
                    Log.e("haha", "synIncrement: " + error);
                    throw new Exception(error.toString());
                }
            } else if (operRecordNetBean.getOpttype() == 3) {//删除
                // Media deletion needs both the media id and its parent id.
                if (!GalleryDbManager.getInstance(mContext).deleteMediaAndOperRecord(operRecordNetBean.getObjid(), operRecordNetBean.getParentobjid(), error)) {
                    Log.e("haha", "synIncrement: " + error);
                    throw new Exception(error.toString());
                }
            }
        } else if (operRecordNetBean.getObjtype() == 1) {//表示为Gallery
            if (operRecordNetBean.getOpttype() == 1) {//新增
                // The gallery row is inserted before its cloud results are fetched.
                if (!GalleryDbManager.getInstance(mContext).insertGalleryToDbByOperRecord(operRecordNetBean, error)) {
                    Log.e("haha", "synIncrement: " + error);
                    throw new Exception(error.toString());
                }
                Gallery t_gallery = operRecordNetBean.getGallery();
                if (t_gallery != null) {
                    // If a request id exists and both cloudId and webCloudId are empty, results
                    // are fetched by request id. Otherwise cloudId and vipCloudId are tried, and
                    // webCloudId only when both of those are empty. Example: cloudId empty,
                    // vipCloudId v1, webCloudId w1 syncs only v1; empty ids return at once inside
                    // synGalleryCloud.
                    if(!TextUtils.isEmpty(t_gallery.getRequestId()) && (TextUtils.isEmpty(t_gallery.getCloudId()) && TextUtils.isEmpty(t_gallery.getWebCloudId()))  ) {
                        this.synGalleryCloudByRequestId(t_gallery.getRequestId(),t_gallery.getId());
                    } else {
                        this.synGalleryCloud(t_gallery.getCloudId(),t_gallery.getId());
                        this.synGalleryCloud(t_gallery.getVipCloudId(),t_gallery.getId());
                        if(TextUtils.isEmpty(t_gallery.getCloudId()) && TextUtils.isEmpty(t_gallery.getVipCloudId())) {
                            this.synGalleryCloud(t_gallery.getWebCloudId(),t_gallery.getId());
                        }


                    }
                }
            } else if (operRecordNetBean.getOpttype() == 3) {//删除
                // Removes the gallery together with its operation record.
                if (!GalleryDbManager.getInstance(mContext).deleteGalleryAndOperRecord(operRecordNetBean.getObjid(), error)) {
                    Log.e("haha", "synIncrement: " + error);
                    throw new Exception(error.toString());
                }
            } else if (operRecordNetBean.getOpttype() == 2) {//修改
                //检查本地有没有未上传的删除操作
                if (CollectionUtil.isNotEmpty(newOperRecords)) {
                    // 0 means no local record for this gallery was found, 1 means only other
                    // operation types were seen, 2 means the remote edit was applied or local data
                    // wins. Only 0 leads to the plain apply below, so 1 also skips the remote
                    // edit.
                    int upTag = 0;
                    for (OperRecord newOperRecord : newOperRecords) {
                        if (newOperRecord.getObjType() == 1 && newOperRecord.getObjId().equals(operRecordNetBean.getObjid())) {
                            // A pending local delete wins and the remote edit is dropped.
                            if (newOperRecord.getOperType() == 3) {
                                upTag = 2;
                                break;
                            } else if (newOperRecord.getOperType() == 2) {
                                // Times are compared as numbers: local 200 against remote 150
                                // keeps the local edit; local 100 against remote 150 applies the
                                // remote one.
                                if (StringUtil.getLong(newOperRecord.getOperTime()) > StringUtil.getLong(operRecordNetBean.getOpttime())) {
                                    upTag = 2;
                                    break;
                                }
                                // The remote edit is applied with the matching local record's id
                                // passed along.
                                if (!GalleryDbManager.getInstance(mContext).modifyGalleryByOperRecord(operRecordNetBean, newOperRecord.getId(), error)) {
                                    Log.e("haha", "synIncrement: " + error);
                                    throw new Exception(error.toString());
                                }
                                Gallery t_gallery = operRecordNetBean.getGallery();
                                if (t_gallery != null) {
                                    if(!TextUtils.isEmpty(t_gallery.getRequestId()) && (TextUtils.isEmpty(t_gallery.getCloudId()) && TextUtils.isEmpty(t_gallery.getWebCloudId()))  ) {
                                        this.synGalleryCloudByRequestId(t_gallery.getRequestId(),t_gallery.getId());
                                    } else {
                                        this.synGalleryCloud(t_gallery.getCloudId(),t_gallery.getId());
                                        this.synGalleryCloud(t_gallery.getVipCloudId(),t_gallery.getId());
                                        if(TextUtils.isEmpty(t_gallery.getCloudId()) && TextUtils.isEmpty(t_gallery.getVipCloudId())) {
                                            this.synGalleryCloud(t_gallery.getWebCloudId(),t_gallery.getId());
                                        }


                                    }
                                }

                                // Stops at the first local modify record for this gallery.
                                upTag = 2;
                                break;
                            } else {
                                upTag = 1;
                            }
                        }
                    }

                    // No local record touched this gallery, so the remote edit applies with no
                    // local record id.
                    if (upTag == 0) {
                        if (!GalleryDbManager.getInstance(mContext).modifyGalleryByOperRecord(operRecordNetBean, null, error)) {
                            Log.e("haha", "synIncrement: " + error);
                            throw new Exception(error.toString());
                        }
                        Gallery t_gallery = operRecordNetBean.getGallery();
                        if (t_gallery != null) {
                            if(!TextUtils.isEmpty(t_gallery.getRequestId()) && (TextUtils.isEmpty(t_gallery.getCloudId()) && TextUtils.isEmpty(t_gallery.getWebCloudId()))  ) {
                                this.synGalleryCloudByRequestId(t_gallery.getRequestId(),t_gallery.getId());
                            } else {
                                this.synGalleryCloud(t_gallery.getCloudId(),t_gallery.getId());
                                this.synGalleryCloud(t_gallery.getVipCloudId(),t_gallery.getId());
                                if(TextUtils.isEmpty(t_gallery.getCloudId()) && TextUtils.isEmpty(t_gallery.getVipCloudId())) {
                                    this.synGalleryCloud(t_gallery.getWebCloudId(),t_gallery.getId());
                                }


                            }
                        }

                    }
                } else {
                    // No pending local records at all, so the remote edit applies unconditionally.
                    if (!GalleryDbManager.getInstance(mContext).modifyGalleryByOperRecord(operRecordNetBean, null, error)) {
                        Log.e("haha", "synIncrement: " + error);
                        throw new Exception(error.toString());
                    }
                    Gallery t_gallery = operRecordNetBean.getGallery();
                    if (t_gallery != null) {
                        if(!TextUtils.isEmpty(t_gallery.getRequestId()) && (TextUtils.isEmpty(t_gallery.getCloudId()) && TextUtils.isEmpty(t_gallery.getWebCloudId()))  ) {
                            this.synGalleryCloudByRequestId(t_gallery.getRequestId(),t_gallery.getId());
                        } else {
                            this.synGalleryCloud(t_gallery.getCloudId(),t_gallery.getId());
                            this.synGalleryCloud(t_gallery.getVipCloudId(),t_gallery.getId());
                            if(TextUtils.isEmpty(t_gallery.getCloudId()) && TextUtils.isEmpty(t_gallery.getVipCloudId())) {
                                this.synGalleryCloud(t_gallery.getWebCloudId(),t_gallery.getId());
                            }


                        }
                    }

                }

            }
        }
        // Reached by every non-throwing path.
        return true;
    }

    /**
     * Shared failure path: closes the dialog, shows the message and sets
     * NEED_LOOP_NEW_CLOUD_RESULT, as cancel also does.
     */
    private void synFailed(CharSequence msg) {
        if (uploadDialog != null) {
            uploadDialog.dismiss();
        }
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

        CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
    }

    /**
     * Requests page 1 with up to 30000 rows, parses it in the first handler and passes failures
     * from either handler's path to synFailed through the second handler. uploadDialog must
     * already exist, since both the success path and the cancel wiring below use it.
     */
    private void synFullVolume2() {
        final b_2 disposable = OkhttpUtils.getInstance().synMySnap(SurveyLogic.getUrlPrefix(), "/jctb/getBasicListForApp.action?page=1&rows=30000")
                .c(RxJavaUtil.<String>transformerToMain())
                .C(new f_2<String>() {
                    @Override
                    public void accept(String json) throws Exception {
                        // A null parse result throws with the raw response included.
                        SynGalleryNetBean netBean = JSON.parseObject(json, SynGalleryNetBean.class);

                        if (netBean == null) {
                            throw new Exception("解析json失败：" + json);
                        } else {
                            // Status is matched to OK ignoring case; any other status throws with
                            // the server's message.
                            if (netBean.getStatus().equalsIgnoreCase("OK")) {
                                List<SynGalleryNetBean.RowsBean> jctbs = netBean.getRows();
                                // A null row list is treated as empty so local-only galleries are
                                // still synced.
                                if (jctbs == null) {
                                    jctbs = new ArrayList<>();
                                }

                                List<SynGalleryNetBean.RowsBean> addGallerys = new ArrayList<>();
                                // Collects local new galleries into addGallerys, given the server
                                // rows; a lookup failure stops the sync.
                                if (!GalleryDbManager.getInstance(mContext).getNewGalleryFromDb(addGallerys, jctbs, error)) {
                                    throw new Exception("获取本地信息失败：" + error);
                                }

                                // Server rows come first, then local additions; 5 server rows and
                                // 2 local galleries give updateProgress(0, 7).
                                jctbs.addAll(addGallerys);

                                uploadDialog.updateProgress(0, jctbs.size());
                                synGallerys(jctbs);
                            } else {
                                throw new Exception("获取信息失败：" + netBean.getMessage());
                            }
                        }
                    }
                }, new f_2<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        synFailed(throwable.getMessage());
                    }
                });

        // Installed right after the request starts; cancel disposes both request handles, closes
        // the dialog, sets the same flag as synFailed and reloads the screen with initDatas.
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
     * Fetches one cloud result by id unless it is already stored, records it against the gallery,
     * resolves its URL, downloads its database and imports it. Only a failed insert, or a failed
     * fetch that left error text, throws; later failures log and return, leaving the inserted
     * record at state 0.
     */
    private void synGalleryCloud(String cloudId, String galleryId) throws Exception {
        //检查本地有没有
        if (TextUtils.isEmpty(cloudId)) {
            return;
        }

        // An id already stored locally is skipped, so repeated syncs do not duplicate it.
        if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudId, error)) {
            return;
        }

        CloudService newCloudService = mApp.getSurveyLogic().getCloudResultById(cloudId, error);
        if (newCloudService != null) {
            newCloudService.type = 2;
            newCloudService.state = 0;
            // The record is written to the DB before any download, so it exists even if later
            // steps fail.
            newCloudService.missionId = galleryId;

             //先写入数据库
            if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(newCloudService, error)) {
                Log.e("haha", "synGalleryCloud : " + error);
                throw new Exception("云查询写入失败：" + error);
            }

            // An empty URL or the literal text null triggers a lookup by request id and tag; if
            // that is still empty the method stops quietly.
            if (TextUtils.isEmpty(newCloudService.url) || "null".equals(newCloudService.url)) {
                newCloudService.url = mApp.getSurveyLogic().getCloudServiceDbUrl(newCloudService.requestId, newCloudService.tag, error);
                if (TextUtils.isEmpty(newCloudService.url)) {//获取url失败
                    return;
                }
            }

            //去下载服务
            if (!mApp.getSurveyLogic().downloadCloudResult(newCloudService.id, newCloudService.url, error)) {
                Log.e("haha", "synGalleryCloud downloadCloudResult: " + error);
                return;
            }

            //去拼接数据库地址
            String localDbFilePath = SurveyApp.CLOUD_TEMP_PATH + File.separator + newCloudService.id + ".db";
            // A successful download call is not enough on its own; the file <id>.db under
            // CLOUD_TEMP_PATH must exist.
            if(!FileUtil.isFileExist(localDbFilePath)) {
                Log.e("haha", "synGalleryCloud: "+ "数据下载失败" + error);
                return;
            }


            try {
                long size = FileUtil.getFileSize(localDbFilePath);
                // An empty file is marked state 3 and not imported; a failure reading the size
                // just logs and returns.
                if (size == 0) {
                    newCloudService.state = 3;
                    if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(newCloudService, error)) {
                        Log.e("haha", "run: " + error);
                        return;
                    }

                    return;
                }
            } catch (IOException e) {
                Log.e("haha", "synGalleryCloud: " + "获取文件大小失败：" + e.getMessage());
                return;
            }


            //倒入数据
            String dbPath = SurveyApp.CLOUD_TEMP_PATH + File.separator + newCloudService.id + ".db";
            // Imports the same file using the app's cloud node list.
            if (!CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(), dbPath, error)) {
                Log.e("haha", "synGalleryCloud: " + "云查询数据导入失败：" + error);
                return;
            }

            return;
        } else {
            // A null result throws only if error holds text; otherwise the id is silently skipped.
            if (error.length() > 0) {
                throw new Exception("获取云查询信息失败：" + error);
            }
        }
    }

    /**
     * Lists every cloud service for the request id and syncs each by its id, all linked to the
     * same gallery. A failed or empty lookup returns quietly, while an exception from any service
     * stops the remaining ones and reaches the caller.
     */
    private void synGalleryCloudByRequestId(String requestId, String galleryId)throws Exception {
        if (TextUtils.isEmpty(requestId)) {
            return;
        }
        List<CloudService> cloudServices = new ArrayList<>();
        boolean isSuc = mApp.getSurveyLogic().getCloudServicesByRequestId(requestId, cloudServices, error);
        if(!isSuc) {
            return;
        }
        if (CollectionUtil.isEmpty(cloudServices)) {
            return;
        }

            // Runs in list order, so services before a failing one stay synced.
            for(CloudService newCloudService:cloudServices){
                this.synGalleryCloud(newCloudService.id,galleryId);
            }


    }


}
