/*
 * Keeps an inspection-query detail screen in step with the server and reacts to task messages.
 * getXcHistory fetches the patrol history for the current bean in a reactive subscription. It
 * merges every history entry's media into one list keyed by server path, reconciles that list with
 * the local media table and hands the history and photos to the two fragments. handleMsgNew
 * downloads a task-tuban file named in a message and reads its ID fields. It then sets the camera
 * directory and switches to the config-task tuban detail layout. Both flows share the lazily
 * created mProgressDialog and the strErr buffer.
 */
package com.garralin.cloudquery_leader.iquery.ui;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.app.DatabaseIntegrityException;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.net.interf.XcInterface;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.enumconstant.TaskMode;
import com.garralin.cloudquery_leader.configtask.util.XcTaskUtil;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.iquery.bean.IQueryBean;
import com.garralin.cloudquery_leader.iquery.db.IQueryDbManager;
import com.garralin.cloudquery_leader.iquery.fragment.IQueryBaseInfoFragment;
import com.garralin.cloudquery_leader.iquery.fragment.IQueryPhotoFragment;
import com.garralin.cloudquery_leader.net.download.DownloadListener;
import com.garralin.cloudquery_leader.net.download.DownloadManager;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import garralin.tdtlibrary.util.DateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import k0.a_2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class IQueryDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister{
    /**
     * Receives the history list through setHistory once it arrives; it may be null and is checked
     * before each use.
     */
    private IQueryBaseInfoFragment jbxxFragment;
    /**
     * Gets the merged online media and a refreshData call; while it is null the merged list stays
     * empty, so no media reconciliation happens.
     */
    private IQueryPhotoFragment photoFragment;
    /**
     * Shared error buffer handed to the network call and the media DB update; exception text is
     * also appended here, and its contents appear in logs and the failure toast.
     */
    private final StringBuffer strErr = new StringBuffer();
    /**
     * Local media that each online media item is matched against, by id or by server path without
     * key.
     */
    private final List<Media> medias = new ArrayList<>();
    /**
     * Current record; its tbbh and bizids select which patrol history is requested.
     */
    private IQueryBean bean;
    /**
     * Filled by XcInterface.getXcHistory; the same list instance is emitted to the fragments and
     * scanned for media.
     */
    private final List<IQueryBean> historyList = new ArrayList<>();
    /**
     * Created on first need by either flow and reused afterwards, so both flows set their own
     * message before showing it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * getXcHistory dereferences this when storing its subscription, so it must be assigned before
     * that method runs.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Dedupe index of online media keyed by full server path; the first media seen for a path
     * wins.
     */
    HashMap<String, Media> mOnLineMediasHashMap = new HashMap<>();
    /**
     * The same deduplicated media in first-seen order; this list instance is what photoFragment
     * receives.
     */
    ArrayList<Media> mOnLineMediaLists = new ArrayList<>();

    /**
     * 巡查历史
     * @param needShowDlg 是否需要显示“获取中”的对话框
     */
    private void getXcHistory(boolean needShowDlg, boolean isNewIQuery) {
        // The same needShowDlg flag later decides whether the result and error callbacks dismiss
        // the dialog, so showing and dismissing stay paired.
        if(needShowDlg) {
            if(mProgressDialog == null)
                mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("巡查历史获取中，请稍后...");
            // Returning here means no fetch at all; the check only applies when a dialog was
            // requested, so with needShowDlg false the fetch runs regardless.
            if(ActivityUtil.isActivityFinishing(mContext))
                return;
            mProgressDialog.show();
        }

        // The subscribe body does the network fetch, media dedupe, DB reconciliation and
        // refreshLayerDatas, emitting the history once and then completing; an exception thrown
        // inside it is delivered to the Throwable consumer instead.
        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<IQueryBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<IQueryBean>> emitter) throws Exception {
                //1.获取对应的巡查历史
                boolean isSuc = XcInterface.getInstance(mContext).getXcHistory(bean.tbbh, bean.bizids, historyList, strErr);
                if(!isSuc) {
                    Log.e("iquery", "getXcHistory error: " + strErr);
                }
                // The list goes out before the media steps below, so an exception in those steps
                // reaches the error consumer even though history was already emitted.
                emitter.onNext(historyList);

                //2.查看是否有新的媒体信息
                mOnLineMediasHashMap.clear();
                mOnLineMediaLists.clear();
                if(photoFragment!=null){
                    // Example: history A holds media with paths p1, p2 and history B holds p2, p3;
                    // the map ends with three keys, the list is [p1, p2, p3], and B's p2 object is
                    // dropped.
                    for (int i = 0; i < historyList.size(); i++) {
                        IQueryBean bean=historyList.get(i);
                        // This local bean shadows the field; each entry's mediaList is read
                        // without a null check.
                        for (int j = 0; j < bean.mediaList.size(); j++) {
                            Media media=bean.mediaList.get(j);
                            if(!mOnLineMediasHashMap.containsKey(media.getServerpath())){
                                mOnLineMediasHashMap.put(media.getServerpath(),media);
                                mOnLineMediaLists.add(media);
                            }
                        }
                    }
                    photoFragment.setOnLineData(mOnLineMediaLists);
                }
                // Each online item is looked up among local media; a match may update the local
                // row's id, and no match inserts the item.
                for (final Media media : mOnLineMediaLists) {
                    Log.d("xctest", "subscribe online: " + media.getId() + ", " +
                        media.getServerPathWithoutKey());

                    Media localMedia = null;
                    for (Media lm : medias) {
                        Log.d("xctest", "subscribe local: " + lm.getId() + ", " + lm.getServerPathWithoutKey());
                        // The first local item whose id or key-less server path matches is taken.
                        // Example: online id 7 with path x and local id 3 with path x match by
                        // path, so the ids differ and the local row is updated.
                        if(media.getId().equals(lm.getId()) ||
                                media.getServerPathWithoutKey().equals(lm.getServerPathWithoutKey())) {
                            localMedia = lm;
                            break;
                        }
                    }

                    if(localMedia != null) {
                        // When the ids are equal nothing is written, even if the applied state
                        // differs.
                        if(!media.getId().equals(localMedia.getId())) {//服务端和本地的ID不一致，则更新本地
                            ContentValues values = new ContentValues();
                            // The server id and applied flag (1 or 0) go into the row found by
                            // gallery or daily-task id plus key-less server path.
                            values.put("f_id", media.getId());
                            values.put("f_isApply", media.isApplied() ? 1 : 0);
                            boolean isUpMedia = IQueryDbManager.getInstance().updateMediaIdByServerPath(
                                values, media.getGalleryOrDailyTaskId(),
                                media.getServerPathWithoutKey(), strErr);
                            // The update result is only logged; a failure does not stop the loop.
                            Log.d("xcTest", "isSuc: "  + isUpMedia + ", " + strErr);
                        }
                    } else {//本地尚没有：则录入数据库
                        // The whole online media is stored because no local item matched it.
                        IQueryDbManager.getInstance().addMedia(media);
                    }
                }

                // Runs after the DB writes above, so the layer refresh sees inserted and
                // re-identified media.
                refreshLayerDatas(false);
                emitter.onComplete();
            }
        }).F(Schedulers.b())
            .y(AndroidSchedulers.mainThread())
            .C(new Consumer<List<IQueryBean>>() {
                // Pushes history to jbxxFragment, asks photoFragment to reload, and closes the
                // dialog if one was shown; when photoFragment is null no change broadcast is sent.
                @Override
                public void accept(List<IQueryBean> historyList) throws Exception {
                    //巡查历史
                    if(jbxxFragment != null)
                        jbxxFragment.setHistory(historyList);

                    //照片刷新完成后，再发通知
                    if(photoFragment != null) {
                        photoFragment.refreshData(() -> {
                            // The "iquery.change" broadcast is sent only after photos finish
                            // refreshing, and only for a silent fetch of a new query.
                            if(!needShowDlg && isNewIQuery) {
                                Intent intent = new Intent("iquery.change");
                                a_2.b(mContext.getApplicationContext()).d(intent);
                            }
                        });
                    }

                    //关闭弹窗
                    if(needShowDlg) {
                        // If the activity is finishing the dialog is left alone and the callback
                        // ends here.
                        if(ActivityUtil.isActivityFinishing(mContext))
                            return;
                        mProgressDialog.dismiss();
                    }
                }
            }, new Consumer<Throwable>() {
                // Errors only close the dialog; no message is shown, and the finishing check comes
                // before the needShowDlg check.
                @Override
                public void accept(Throwable e) throws Exception {
                    if(ActivityUtil.isActivityFinishing(mContext))
                        return;
                    //关闭弹窗
                    if(needShowDlg) {
                        mProgressDialog.dismiss();
                    }
                }
            });
        // The subscription is handed to compositeDisposable together with any others it holds.
        compositeDisposable.c(disposable);
    }


    /**处理新加入的消息
     */
    private void handleMsgNew(final com.garralin.cloudquery_leader.app.PubDef.GwMessage message) {
        // Five message actions are handled; any other action falls to the final branch, which
        // shows the action value in a toast.
        if (message.action == com.garralin.cloudquery_leader.app.PubDef.ReformTaskMessageAction.ACTION_ASSIGN.intValue()
                || message.action == com.garralin.cloudquery_leader.app.PubDef.ReformTaskMessageAction.ACTION_ADD.intValue()
                || message.action == com.garralin.cloudquery_leader.app.PubDef.ReformTaskMessageAction.ACTION_UPDATE.intValue()
                || message.action == com.garralin.cloudquery_leader.app.PubDef.ReformTaskMessageAction.ACTION_STRUCT_CHANGE.intValue()
                || message.action == com.garralin.cloudquery_leader.app.PubDef.ReformTaskMessageAction.ACTION_DISPLAY_CHANGE.intValue()) {
            // An empty data string stops here, before any file is touched or the dialog is shown.
            if(TextUtils.isEmpty(message.data)) {
                ToastUtil.showShortMsgInUI(mContext, "获取对应任务图斑data为空");
                return;
            }

            final String dir = SurveyApp.TEMP_PATH;
            String fileName = null;
            // The file name is the text after the last separator. Example: "a/b/tb.db" gives pos 3
            // and name "tb.db"; data with no separator leaves the name null, and a trailing
            // separator gives an empty name; both show the toast below.
            int pos = message.data.lastIndexOf(File.separator);
            if(pos != -1) {
                fileName = message.data.substring(pos + File.separator.length());
            }
            if(TextUtils.isEmpty(fileName)) {
                ToastUtil.showShortMsgInUI(mContext, "获取对应任务图斑data为空");
                return;
            }

            //删除旧的数据
            final String finalFileName = fileName;
            // The temp directory is created if needed and an old file of the same name is deleted,
            // so the download starts from an empty target.
            FileUtil.mkDirs(dir);
            final File file = new File(dir, finalFileName);
            if(file.exists())
               file.delete();

            // The finishing check returns after the old file is deleted but before the dialog is
            // shown or the download begins.
            if (mProgressDialog == null)
                mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("对应任务图斑信息获取中，请稍后...");
            if(ActivityUtil.isActivityFinishing(mContext))
                return;
            mProgressDialog.show();

            //开启子线程进行处理
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    Log.i("message", "download-start: " + message.data + ",    " + DateUtil.getCurrentTime());
                    //下载文件中的图斑信息
                    DownloadManager.getInstance(mContext)
                            .download(message.data, dir, finalFileName, new DownloadListener() {
                                // Cancel and progress events are ignored; the dialog is closed
                                // from onSuccess and onFail paths.
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onProgress(int p, long current, long max) {

                                }

                                @Override
                                public void onSuccess() {
                                    Log.i("message", "download-finish: " + DateUtil.getCurrentTime());
                                    //下载成功后，入库
                                    boolean isSuccess = true;
                                    // Exceptions are split: database corruption or integrity
                                    // errors show a damaged-db toast and end the handler; any
                                    // other exception sets isSuccess to false and appends its
                                    // message to strErr.
                                    try {
                                        Log.i("message", "insert-start: " + DateUtil.getCurrentTime());
                                        //处理任务图斑
                                        if(message.isUpdate && message.taskMode == TaskMode.MODE_XF) {
                                            if(message.action == com.garralin.cloudquery_leader.app.PubDef.ReformTaskMessageAction.ACTION_UPDATE.intValue()) {
                                                //更新的下发任务暂无额外处理
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // These two types return early, so they never reach the
                                        // strErr failure toast below.
                                        if(e instanceof SQLiteDatabaseCorruptException
                                                || e instanceof DatabaseIntegrityException) {
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(ActivityUtil.isActivityFinishing(mContext))
                                                        return;
                                                    //关闭彈窗
                                                    mProgressDialog.dismiss();
                                                    ToastUtil.showShortMsgInUI(mContext,
                                                            "任务db损坏了");
                                                }
                                            });
                                            return;
                                        }
                                        isSuccess = false;
                                        strErr.append(e.getMessage());
                                    }

                                    // toXcTbDetail reads the downloaded file by absolute path and
                                    // reports through getXcTb on success or onError otherwise; it
                                    // can also throw the database exceptions caught further down.
                                    if(isSuccess) {//录入成功后，跳转到图斑详情页
                                        try {
                                            XcTaskUtil.toXcTbDetail(mContext, file.getAbsolutePath(),
                                                    new XcTaskUtil.OnGetXcTbCallback() {
                                                        @Override
                                                        public void getXcTb(ConfigTaskInfo configTaskInfo,
                                                                           final ConfigTaskTuban data) {
                                                            //图斑编号
                                                            String tbbh = null;
                                                            String xcbz = null;

                                                            int index = 0;
                                                            // The scan collects f_id as tbbh and f_xcid as xcbz;
                                                            // index counts matches, not distinct names, so it
                                                            // stops after two hits, e.g. fields [f_name, f_xcid,
                                                            // f_id] stop at f_id with both set.
                                                            List<TaskField> taskFields = data.getTaskFields();
                                                            for (TaskField taskField: taskFields) {
                                                                if("f_id".equals(taskField.f_fieldname)) {
                                                                    index ++;
                                                                    tbbh = taskField.getStrValue();
                                                                } else if("f_xcid".equals(taskField.f_fieldname)) {
                                                                    index ++;
                                                                    xcbz = taskField.getStrValue();
                                                                }
                                                                if(index == 2)
                                                                    break;
                                                            }
                                                            // Only a null ID aborts here; an empty string passes
                                                            // and is used in the photo path.
                                                            if(tbbh == null) {
                                                                ThreadUtil.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if(ActivityUtil.isActivityFinishing(mContext))
                                                                            return;
                                                                        //关闭彈窗
                                                                        mProgressDialog.dismiss();
                                                                        ToastUtil.showShortMsgInUI(mContext,
                                                                                "图斑的ID为NULL!");
                                                                    }
                                                                });
                                                                return ;
                                                            }
                                                            //标记数据类型（若是新增，则需要打上新增标记，
                                                            // 若是更新，则巡查类型保持不变
                                                            if(configTaskInfo != null) {
                                                                if(configTaskInfo.allowNewQuery()) {
                                                                    for (TaskField taskField : taskFields) {
                                                                        if("f_tblx".equals(taskField.f_fieldname)) {
                                                                            taskField.setValue(
                                                                                    TextUtils.isEmpty(xcbz) ?
                                                                                            "1" : "0");
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            // A null task info closes the dialog with a failure
                                                            // toast, so the steps below can read configTaskInfo
                                                            // fields.
                                                            if(configTaskInfo == null) {
                                                                ThreadUtil.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if(ActivityUtil.isActivityFinishing(mContext))
                                                                            return;
                                                                        //关闭彈窗
                                                                        mProgressDialog.dismiss();
                                                                        ToastUtil.showShortMsgInUI(mContext,
                                                                                "获取对应的任务图斑信息失败");
                                                                    }
                                                                });
                                                                return ;
                                                            }

                                                            //为拍照重新设置拍照目录
                                                            File file1 = new File(SurveyApp.CONFIG_TASK_PATH);
                                                            file1= new File(file1.getAbsolutePath() + File.separator +
                                                                    "media"+ File.separator + configTaskInfo.f_bizid
                                                                    + File.separator + tbbh);
                                                            if(!file1.exists()) {
                                                                file1.mkdirs();
                                                            }
                                                            // The snap path is set before the detail screen
                                                            // opens, so photos taken there land in this tuban's
                                                            // folder.
                                                            FileUtils.setSnap_Path(file1.getAbsolutePath());

                                                            //跳转到显示图斑详情
                                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if(ActivityUtil.isActivityFinishing(mContext))
                                                                        return;
                                                                    //关闭彈窗
                                                                    mProgressDialog.dismiss();
                                                                    hiddenLayout();
                                                                    CollectionUtil.isNotEmpty(data.getChildTaskTubanList());
                                                                    mUiMgr.getConfigTaskTubanDetailMgr(configTaskInfo.isUseNewDetail()).showLayout();
                                                                }
                                                            });
                                                        }

                                                        // Parse or lookup failures from toXcTbDetail close
                                                        // the dialog and show its error text.
                                                        @Override
                                                        public void onError(String error) {
                                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if(ActivityUtil.isActivityFinishing(mContext))
                                                                        return;
                                                                    //关闭彈窗
                                                                    mProgressDialog.dismiss();
                                                                    ToastUtil.showShortMsgInUI(mContext, "获取对应的任务图斑信息失败：" + error);
                                                                }
                                                            });
                                                        }
                                                    });
                                        } catch (DatabaseIntegrityException|SQLiteDatabaseCorruptException e) {
                                            // A database exception thrown by toXcTbDetail itself
                                            // gets a long centered toast telling the user to
                                            // repair the task from the workbench.
                                            e.printStackTrace();
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(ActivityUtil.isActivityFinishing(mContext))
                                                        return;
                                                    //关闭彈窗
                                                    mProgressDialog.dismiss();
                                                    ToastUtil.showMsgInCenterLong(mContext,"系统检测到该任务db损坏了，" +
                                                            "请从【工作台】点击该任务进行修复");
                                                }
                                            });
                                        }
                                    } else {//失敗，提示原因
                                        // Reached only when a non-database exception was caught;
                                        // the toast shows strErr, which includes that exception's
                                        // message.
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(ActivityUtil.isActivityFinishing(mContext))
                                                    return;
                                                //关闭彈窗
                                                mProgressDialog.dismiss();
                                                ToastUtil.showShortMsgInUI(mContext, "处理对应的任务图斑消息失败：" + strErr);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFail(final Throwable throwable) {
                                    // A failed download logs and shows the throwable's message;
                                    // the old file was already deleted before the download
                                    // started.
                                    Log.e("message", "download-fail: " + throwable.getMessage());
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(ActivityUtil.isActivityFinishing(mContext))
                                                return;
                                            //关闭彈窗
                                            mProgressDialog.dismiss();
                                            ToastUtil.showShortMsgInUI(mContext, "下载对应的任务图斑数据失败：" + throwable.getMessage());
                                        }
                                    });
                                }
                            });
                }
            });
        } else {
            // Any unhandled action leaves the dialog unshown and reports the numeric action value.
            ToastUtil.showShortMsgInUI(mContext, "消息的action不正确：" + message.action);
        }
    }

}
