/*
 * Backs the quick-snap gallery screen. It loads the filtered gallery list from the local database,
 * syncs local operation records to the server, and builds archive PDFs for sharing. initDatas
 * fills galleries, then, when online, fetches server drone times and marks galleries the server
 * has newer data for before refreshing the adapters. Sync finishes in afterHandleLocalRecords: it
 * either calls the sync interface directly or imports the records into Gallery_OperRecord.db and
 * uploads that file. Blocking work runs on ThreadUtil sub-threads and reports back on the UI
 * thread or through handler, while the error buffer and the mProgress dialog are shared by all
 * these paths.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.CloudServicesMgr;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.db.UploadOperRecordDbManager;
import com.garralin.cloudquery_leader.gallery.db.UptmpDbManager;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.FileShareDialog;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.RnameAndPhoneDialog;
import com.garralin.cloudquery_leader.view.UploadDialog;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import app.recycler.CommonAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import r5.b_2;

import u5.f_2;

public class QuickSnapMgr extends BaseUIMgr implements View.OnClickListener {

    /**
     * initDatas updates these two adapters together. snapAdapter gets the items, while this field
     * is notified and has its load-more flag set, and nothing is refreshed while it is null.
     */
    private d5.a_2 loadMoreAdapter;
    private CommonAdapter snapAdapter;
    /**
     * Its trimmed text is passed to the gallery query as the search keyword, so it must be set
     * before initDatas runs.
     */
    private GwEditText et_searchkey;

    /**
     * Holds the return value of getGalleryListFromDb, where -1 marks a failed query whose message
     * is in error.
     */
    private int count;
    /**
     * The database manager fills this list in place; it is then handed to snapAdapter and walked
     * again when drone times come back.
     */
    private List<Gallery> galleries = new ArrayList<>();
    /**
     * Database and network calls append failure text to this buffer, and toasts and logs on worker
     * and UI threads read it.
     */
    StringBuffer error = new StringBuffer();

    private TaskChangeBroadcastReceiver mTaskChangeBroadcastReceiver;

    /**
     * Gallery type passed to every list query made by initDatas.
     */
    private int CURRENT_TYPE = 1009;


    private FilterBean filterBean = new FilterBean();
    /**
     * Collect filter for the list query; initDatas copies it into organCollect at each load.
     */
    private Boolean isCollect = false;

    private ProgressDialog mProgress;

    /**
     * Keeps the result of the direct sync call chain started when there are no operation records.
     */
    private b_2 synDisposable;

    private UploadDialog uploadDialog;
    private boolean organCollect = false;
    private boolean canShareDirect = true;

    /**
     * The archive fields are set before the worker thread starts, so the file, gallery and
     * template are still available when handler receives the result later.
     */
    private File archiveFile;
    private List<Media> mediaList = new ArrayList<>();
    private Gallery archiveGallery;
    private String archiveTemplateId;
    private boolean isArchiveSharing = false;

    /**
     * Receives what 1 when an archive was produced directly and 2 when it failed. It is also
     * passed to uploadMediaFilesToOss.
     */
    public Handler handler;

    /**
     * description：接收任务变更广播的接收者
     */
    class TaskChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Setting the flag before the visibility check keeps a change that arrives while the
            // screen is hidden. The flag is cleared only after a reload has actually run.
            mIsTaskChange = true;
            if (isVisible()) {
                initDatas();
                refreshTaskNames();
                mIsTaskChange = false;
            }
        }
    }

    /**
     * Registers on mContext for the "task.change" action and keeps the receiver instance in a
     * field, so an unregister call has the same context and instance to use.
     */
    private void initBroadcast() {
        // 初始化广播接收者
        mTaskChangeBroadcastReceiver = new TaskChangeBroadcastReceiver();
        // 注册广播
        mContext.registerReceiver(mTaskChangeBroadcastReceiver, new IntentFilter("task.change"));
    }

    /**
     * afterHandleLocalRecords does nothing until these two counters are equal.
     */
    private int handledLocalRecordNum = 0;
    private int totalLocalRecordNum = 0;

    /**
     * Proceeds only on the call where handled equals total. For example, with total 3 it returns
     * silently at handled 1 and 2 and syncs at 3. strBuffer carries the sync payload on both
     * paths.
     */
    private void afterHandleLocalRecords(StringBuffer strBuffer, List<OperRecord> operRecordList) {
        // 是否已经处理了所有本地数据
        if (handledLocalRecordNum == totalLocalRecordNum) {
            // 操作记录为空时，直接调用同步接口
            if (CollectionUtil.isEmpty(operRecordList)) {
                // With no records there is no file to send, so the file argument is null and the
                // sync runs as an asynchronous chain.
                synDisposable = OkhttpUtils.getInstance().uploadGallerySync(mApp.getSurveyLogic().getUrlPrefix(), strBuffer.toString(), null, null)
                        .F(p6.a_2.b()).y(q5.a_2.a()).C(new f_2<String>() {
                            @Override
                            public void accept(String result) throws Exception {
                                JSONObject jsonObject = new JSONObject(result);
                                GwJSONObject gwJSONObject = new GwJSONObject(jsonObject);
                                // The response's "data" field is the new sync time, and an empty
                                // string is used if it is absent.
                                String newSyncTime = gwJSONObject.getString("data", "");
                                // Clears local operation records and stores the new sync time. A
                                // failure here is only logged, and the success toast and reload
                                // still follow.
                                if (GalleryDbManager.getInstance(mContext).clearOperRecordAndUpdateSyntime(newSyncTime,error)) {
                                } else {
                                    Log.e("haha", "run: "+String.valueOf(error));
                                }
                                if (uploadDialog != null) {
                                    uploadDialog.dismiss();
                                }
                                ToastUtil.showMsg(mContext, "同步成功");
                                // Sets the static flag on CloudServicesMgr, then reloads the list
                                // so the new state shows.
                                CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                                initDatas();
                            }
                        },
                                new f_2<Throwable>() {
                                    @Override
                                    public void accept(Throwable e) throws Exception {
                                        Log.e("haha", "accept: "+e.getMessage());
                                        // The failure callback sends the exception message through
                                        // synFailed.
                                        synFailed("上传失败：" + e.getMessage());
                                    }
                                });
                // Returning here keeps the import-and-upload path below from also running.
                return;
            }
            // 把所有的操作记录导入到OperRecord.db
            if (UploadOperRecordDbManager.getInstance(mContext).importOperRecordToDb(operRecordList, error)) {
            } else {
                synFailed("数据导入db失败：" + error);
                return;
            }
            // 读取操作记录
            File operRecordFile = new File(SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_OperRecord.db");
            // The upload needs this fixed-name file under GALLERY_DB_DIR_PATH. If the import did
            // not leave it there, the sync is aborted.
            if (!operRecordFile.exists()) {
                Log.e("haha", "uploadSync: db文件不存在");
                synFailed("uploadSync: db文件不存在");
                return;
            }
            // 开始上传
            ThreadUtil.runOnSubThreadC(new Runnable() {//此处开启一个线程调用上传方法
                @Override
                public void run() {
                    StringBuffer strSyntime = new StringBuffer();
                    // strSyntime receives the server's new sync time, which is stored once the
                    // upload succeeds.
                    boolean result = mApp.getSurveyLogic().uploadGallerySyn(null, strBuffer.toString(), operRecordFile, null, strSyntime, error);

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!result) {
                                Log.e("haha", "run: "+String.valueOf(error));
                                synFailed("上传失败：" + String.valueOf(error));
                            } else {

                                List<String> galleryIds = new ArrayList<>();
                                // 根据操作记录获取相关的gallery_id
                                UploadOperRecordDbManager.getGalleryIdsByOperRecords(operRecordList, galleryIds, error);
                                for (String gallery_id : galleryIds) {
                                    boolean bResult = GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery_id, true,error);
                                    if (!bResult) {
                                        Log.e("haha", "run: "+String.valueOf(error));
                                    }
                                    bResult = GalleryDbManager.getInstance(mContext).updateIsDrawShapeByID(gallery_id, false,error);
                                    if (!bResult) {
                                        Log.e("haha", "run: "+String.valueOf(error));
                                    }
                                }

                                // Runs only after the galleries are marked. It performs the same
                                // finishing steps as the direct path: clear records, store the
                                // sync time, dismiss the dialog and reload.
                                boolean bResult = GalleryDbManager.getInstance(mContext).clearOperRecordAndUpdateSyntime(strSyntime.toString(), error);
                                if (!bResult) {
                                    Log.e("haha", "run: "+String.valueOf(error));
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
        }

    }

    /**
     * 姓名或手机号缺失时显示输入弹窗
     *
     * @return 弹窗已显示时为true
     */
    private boolean checkRnameAndPhone() {
        if (!TextUtils.isEmpty((String) SharedPrefrencesUtil.getData(mContext, "user", "wx", ""))) {
            return false;
        }
        String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
        String phoneNo = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
        if (TextUtils.isEmpty(rname.trim()) || TextUtils.isEmpty(phoneNo.trim())) {

            RnameAndPhoneDialog dialog = new RnameAndPhoneDialog(mContext, mApp,
                    TextUtils.isEmpty(rname) ? true : false, TextUtils.isEmpty(phoneNo) ? true : false);
            // Hides the soft keyboard through the activity decor view's token when the dialog
            // closes, so mContext must be an Activity.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    //输入法的隐藏
                    ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            ((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                }
            });
            dialog.setWidth(0.85);
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * Creates media/<id> under GALLERY_DIR_PATH when it is missing and records its absolute path
     * as FileUtils' snap path.
     */
    private void creatSnapDir(String id) {
        File mediaFile = new File(SurveyApp.GALLERY_DIR_PATH);

        File cacheFile = new File(mediaFile.getAbsolutePath() + File.separator + "media" + File.separator + id);
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }

        FileUtils.setSnap_Path(cacheFile.getAbsolutePath());

    }

    /**
     * Builds the archive PDF on a worker thread, and the outcome goes to handler. A new timestamp
     * folder is used under an archive/<gallery id>/ folder whose files are deleted first.
     */
    final void downloadGalleryPdf(final Gallery gallery, final ArchiveTemplateBean template) {
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在生成档案文件，请稍等...");
        mProgress.show();

        final String archiveFileDir = SurveyApp.GALLERY_DIR_PATH + File.separator + "archive" + File.separator + gallery.getId()+ File.separator;
        File gdir = new File(archiveFileDir);
        if(!gdir.exists()) gdir.mkdirs();
        FileUtil.deleteAllFilesOfDir(gdir, false);

        // A millisecond timestamp folder gives each run its own directory.
        String dirTemp = archiveFileDir + String.valueOf(new Date().getTime()) + File.separator;
        File pdfDir = new File(dirTemp);
        if (!pdfDir.exists()) {
            pdfDir.mkdirs();
        }

        String pdfName ;
        // For type 908, tbbh "A1" and task type "B" give "A1-B随手拍档案.pdf". Other types use the
        // gallery name plus the same suffix, and null parts become "".
        if(gallery.getGalleryType() == 908) {
            pdfName = String.format(Locale.getDefault(), "%s-%s%s.pdf", StringUtil.getString(gallery.getTbbh(), ""),
                    StringUtil.getString(gallery.getTaskType(), ""), "随手拍档案");
        }else{
            pdfName = String.format(Locale.getDefault(), "%s%s.pdf", StringUtil.getString(gallery.getGalleryName(), ""),
                    "随手拍档案");
        }
        archiveFile = new File(dirTemp + pdfName);
        if (archiveFile.exists())
            archiveFile.delete();
        isArchiveSharing = true;
        archiveGallery = gallery;
        archiveTemplateId = template.getId();

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                // mediaList is a shared field, so it is cleared and refilled on every call.
                mediaList.clear();
                canShareDirect = true;

                // If this query fails, canShareDirect stays true and result stays false, so
                // handler gets message 2.
                boolean qresult =  GalleryDbManager.getInstance(mContext).getPhotoListByGalleryIdFromDb(gallery.getId(), mediaList, error);
                if(qresult) {
                    // With no media, the share JSON is sent with an empty list and the archive is
                    // downloaded straight into archiveFile.
                    if (CollectionUtil.isEmpty(mediaList)) {
                        canShareDirect = true;

                        try {
                            JSONObject jsonObject = gallery.getShareJson();
                            jsonObject.put("username", StringUtil.getString(mApp.getUserName(), ""));
                            jsonObject.put("list", new JSONArray());

                            result = mApp.getSurveyLogic().
                                    downloadGalleryArchive(archiveFile, jsonObject.toString(), template.getId(), error);

                        }catch (Exception ex){
                            ex.printStackTrace();
                            error.append(ex.getMessage());
                        }
                    } else {
                        //根据标注排序
                        Collections.sort(mediaList, new Comparator<Media>() {
                            @Override
                            public int compare(Media o1, Media o2) {
                                if (o1.isMark() && !o2.isMark()) {
                                    return -1;
                                }
                                if (o2.isMark() && !o1.isMark())
                                    return 1;
                                return 0;
                            }
                        });
                        // This thread sends no message here. uploadMediaFilesToOss receives
                        // handler and reports through it instead.
                        canShareDirect = false;
                        UptmpDbManager.getInstance(mContext).uploadMediaFilesToOss(mApp, mediaList, gallery, handler, error);
                    }
                }
                // Message 1 means the archive was written and message 2 means it failed.
                if (canShareDirect) {
                    if (result) {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }

            }
        });
    }

    /**
     * Downloads a server-rendered PDF and offers it in a share dialog. The export URL uses
     * serverId when it is non-empty, otherwise the local id. For example, id "g1" and template "t"
     * give prefix + "/export/pdf.action?id=g1&templateId=t".
     */
    private void downloadPdf(final Gallery gallery, final ArchiveTemplateBean template) {
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在生成档案文件，请稍等...");
        mProgress.show();
        String ids = !TextUtils.isEmpty(gallery.getServerId()) ? gallery.getServerId() : gallery.getId();
        final String url = mApp.getSurveyLogic().getUrlPrefix()
                + "/export/pdf.action?id=" + ids + "&templateId=" + template.getId();
        final String pdfName ;
        if(gallery.getGalleryType() == 908) {
            pdfName = String.format(Locale.getDefault(), "%s-%s%s.pdf", StringUtil.getString(gallery.getTbbh(), ""),
                    StringUtil.getString(gallery.getTaskType(), ""), "随手拍档案");
        }else{
            pdfName = String.format(Locale.getDefault(), "%s%s.pdf", StringUtil.getString(gallery.getGalleryName(), ""),
                    "随手拍档案");
        }

        final String dir = SurveyApp.GALLERY_DIR_PATH + File.separator + "archive" + File.separator + gallery.getId()+ File.separator;
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file goes into archive/<gallery id>/ with the same name rule as downloadGalleryPdf,
        // and any earlier copy is deleted first.
        final File pdfFile = new File(dir + pdfName);
        if (pdfFile.exists()) {
            pdfFile.delete();
        }
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                final boolean result = mApp.getSurveyLogic()
                        .downloadSamllFile(pdfFile, error, url);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        if (result) {
                            // A successful call that wrote zero bytes is reported as an empty
                            // file, and no share dialog is shown.
                            if (pdfFile.length() == 0) {
                                ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                                return;
                            }
                            new FileShareDialog(mContext, dir + pdfName)
                                    .show();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + error.toString());
                        }
                    }
                });
            }
        });

    }

    /**
     * Reloads the first page of galleries from the database. When online, it then refreshes drone
     * check state from the server before updating the list.
     */
    private void initDatas() {
        // Offset 0 always asks for the first page, and the db manager refills galleries with the
        // matches.
        count = GalleryDbManager.getInstance(mContext).getGalleryListFromDb(CURRENT_TYPE, galleries, filterBean,
                et_searchkey.getText().toString().trim(), isCollect, 0, error);
        organCollect = isCollect;
        // On a failed query the list and adapters are left unchanged.
        if (count == -1) {
            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
            return;
        }

        // 无数据、离线登录或无网络时只刷新列表
        if (galleries.size() == 0 || !mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
            if (loadMoreAdapter != null) {
                // Load-more is enabled only when exactly 20 galleries came back. Any other count
                // turns it off.
                if (galleries.size() == 20) {
                    loadMoreAdapter.loadingComplete();
                    loadMoreAdapter.setLoadMore(true);
                } else {
                    loadMoreAdapter.setLoadMore(false);
                }
                snapAdapter.setItems(galleries);
                loadMoreAdapter.notifyDataSetChanged();
            }
            if (!mApp.isOnlineLogin()) {
                ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            } else if (!ConnectUtil.isNetworkConnected(mContext)) {
                ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            }
            return;
        }

        final HashMap droneTimeMap = new HashMap<>();
        final StringBuilder ids = new StringBuilder();
        StringBuilder applyIds = new StringBuilder();
        // Builds a comma-joined id list, for example "a,b,c", and the trailing comma is removed
        // below.
        for (Gallery gallery : galleries) {
            ids.append(gallery.getId());
            ids.append(",");
            if (gallery.isApply()) {
                applyIds.append(gallery.getId());
                applyIds.append(",");
            }
        }
        if (ids.length() > 0) {
            ids.deleteCharAt(ids.length() - 1);
        }
        if (applyIds.length() > 0) {
            applyIds.deleteCharAt(applyIds.length() - 1);
        }

        // The dialog is not cancelable and stays up until the drone-time reply arrives on the UI
        // thread.
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("请稍后...");
        mProgress.show();

        // 查询服务端的无人机核查时间
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Fills droneTimeMap with server drone times keyed by gallery id.
                final boolean bResult = mApp.getSurveyLogic().getDroneTime(ids.toString(), droneTimeMap, error);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        if (bResult) {
                            for (Gallery gallery : galleries) {
                                // A missing map entry becomes the string "null" and falls back to
                                // 0.
                                long serverTime = StringUtil.getLong(String.valueOf((Object) droneTimeMap.get(gallery.getId())), 0L);
                                // When the server time is newer, the gallery is marked with state
                                // 1 and the new time, and both go to the database. Its apply flag
                                // is cleared, and its last-modify time is set to now.
                                if (gallery.getDroneTime() < serverTime) {
                                    gallery.setDroneState(1);
                                    gallery.setDroneTime(StringUtil.getLong(String.valueOf((Object) droneTimeMap.get(gallery.getId())), 0L));
                                    GalleryDbManager.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(null,
                                            gallery.getId(), gallery.getDroneState(), gallery.getDroneTime(), error);
                                    // The in-memory apply flag changes only if the database update
                                    // succeeded, which keeps the list and the database in step.
                                    if (GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(), false, error)) {
                                        gallery.setApply(false);
                                    }
                                    if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(),
                                            gallery.getId(), String.valueOf(System.currentTimeMillis()), error)) {
                                        Log.e("haha", "backBtnClick: " + String.valueOf(error));
                                    }
                                }
                            }
                            // Uses the same load-more rule as the offline path, then pushes the
                            // updated galleries to the adapters.
                            if (loadMoreAdapter != null) {
                                if (galleries.size() == 20) {
                                    loadMoreAdapter.loadingComplete();
                                    loadMoreAdapter.setLoadMore(true);
                                } else {
                                    loadMoreAdapter.setLoadMore(false);
                                }
                                snapAdapter.setItems(galleries);
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // On a failed drone-time query the adapters are not refreshed and the
                            // error is shown instead.
                            ToastUtil.showMsgInCenterLong(mContext, error.toString());
                        }
                    }
                });
            }
        });
    }

}
