/*
 * Part of the chat screen that lets a user accept a gallery or task shared in a chat message, or
 * withdraw a share of their own. acceptNewGallery and acceptTask follow the same path: they show
 * the progress dialog and fetch the shared record through the survey logic on a worker thread.
 * They then download any online media on that same thread and switch to the UI thread to write the
 * record and its media through GalleryDbManager. Each outcome is then written as a save-share
 * status on the chat message, both in ChatDbManager and in the in-memory chatList, and the adapter
 * is refreshed. Every call shares one progress dialog, which is created lazily, and one strErr
 * buffer.
 */
package com.garralin.cloudquery_leader.workmate.Chat;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import reactive.DownloadTask;
import reactive.TaskEmitter;
import reactive.TaskSource;

import functions.ConsumerCallback;

public class ChatActivity extends BaseActivity implements View.OnClickListener {
    /**
     * In-memory copy of the chat messages. Each status change is written to the database first,
     * then mirrored here by matching on message id, then pushed to chatAdapter.
     */
    private List<ChatMessage> chatList = new ArrayList<>();
    /**
     * Single error out-parameter handed to every survey-logic and database call in this class, on
     * both the worker and UI threads; its text is read only after a call reports failure.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * The value 2 selects the workgroup variants of the accept calls; any other value uses the
     * plain share calls.
     */
    private int m_ChatType;//聊天类型
    private ChatAdapter chatAdapter;
    /**
     * When false, acceptTask makes no network call and only marks the message with status 4.
     */
    private boolean hasDczfBiz = false;
    private SurveyApp mApp;
    /**
     * Created on first use by whichever action runs first, then reused with its message reset on
     * each call.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Fetches the shared gallery identified by shareId and stores it locally; msgId is the chat
     * message whose save-share status gets updated. Returns at once, because the fetch, the
     * downloads and the saves all finish asynchronously.
     */
    private void acceptNewGallery(final String shareId, final String msgId) {
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "随手拍id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        // The network fetch and the media downloads block, so they run here; every view and
        // database step is posted back to the UI thread.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final Gallery gallery = new Gallery();
                boolean result = true;
                if (m_ChatType == 2) {
                    result = mApp.getSurveyLogic().acceptSharedGalleryInWorkgroup(shareId, gallery, strErr);
                } else {
                    result = mApp.getSurveyLogic().acceptSharedNewGallery(shareId, gallery, strErr);
                }
                // Failure text is matched by substring: "share cancelled" marks the message 2,
                // "deleted" marks it 3, and any other error only shows the toast and leaves the
                // message unchanged.
                if (!result) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, strErr.toString());
                            if (strErr.toString().contains("分享已被取消")) {
                                // If the status write fails, the in-memory list is left untouched
                                // so it stays consistent with the database.
                                if (!ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)) {
                                    return;
                                }
                                for (int i = 0; i < chatList.size(); i++) {
                                    if (chatList.get(i).getId().equals(msgId)) {
                                        chatList.get(i).setIsSaveShare(2);
                                        break;
                                    }
                                }
                                // With no adapter yet, the list is still updated but nothing is
                                // refreshed; the shared setChatList call below is reached only
                                // from the two matched branches.
                                if (chatAdapter == null) return;
                            } else if (strErr.toString().contains("已被删除")) {
                                if (!ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3, null, msgId, strErr)) {
                                    return;
                                }
                                for (int i = 0; i < chatList.size(); i++) {
                                    if (chatList.get(i).getId().equals(msgId)) {
                                        chatList.get(i).setIsSaveShare(3);
                                        break;
                                    }
                                }
                                if (chatAdapter == null) return;
                            } else {
                                return;
                            }
                            chatAdapter.setChatList(chatList);
                        }
                    });
                    return;
                }
                // No online media means nothing to download, so the gallery is saved directly and
                // the media-saving loop is skipped.
                if (CollectionUtil.isEmpty(gallery.getOnlineMediaList())) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            // The type is set just before each save, on both the no-media path and
                            // the media path.
                            gallery.setGalleryType(907);
                            if (!GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery,
                                    true, strErr)) {
                                ToastUtil.showMsg(mContext, "保存随手拍失败：" + strErr);
                                return;
                            }
                            // A failed timestamp update is only logged; the save is still reported
                            // as successful.
                            if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(),
                                    gallery.getId(), gallery.getLastModifyTime(), strErr)) {
                                Log.e("haha", "run: " + strErr);
                            }
                            ToastUtil.showMsg(mContext, "保存成功");
                            afterSaveShare(msgId, gallery.getId());
                        }
                    });
                } else {
                    // Downloads run one after another on the worker thread, before the single
                    // UI-thread save below.
                    for (final Media onlineMedia : gallery.getOnlineMediaList()) {
                        if (onlineMedia != null && !TextUtils.isEmpty(onlineMedia.getDownloadUrl())) {
                            final String fileName = onlineMedia.getDownloadUrl().substring(onlineMedia.getDownloadUrl().lastIndexOf("/") + 1);
                            String fileSuffix;
                            // Type 2 gets ".mp4", type 3 gets ".mp3", and every other type,
                            // including unknown ones, gets ".jpg".
                            switch (onlineMedia.getType()) {
                                case 2:
                                    fileSuffix = ".mp4";
                                    break;
                                case 3:
                                    fileSuffix = ".mp3";
                                    break;
                                default:
                                    fileSuffix = ".jpg";
                            }
                            // The suffix is added only when missing: "abc" with type 2 becomes
                            // "abc.mp4", while "pic.jpg" with type 1 stays "pic.jpg".
                            final String name = fileName.endsWith(fileSuffix) ? fileName : fileName + fileSuffix;
                            // Each gallery's media goes into its own folder under the gallery
                            // directory, named by the gallery id.
                            final String path = SurveyApp.GALLERY_DIR_PATH + File.separator + "media" + File.separator + gallery.getId();
                            // A failed download skips only that item; its local path stays unset,
                            // and the gallery is still saved.
                            if (!mApp.getSurveyLogic().downloadFile(onlineMedia.getDownloadUrl(), name, path, strErr)) {
                                continue;
                            }
                            onlineMedia.setLocalPath(path + File.separator + name);
                        }
                    }
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            gallery.setGalleryType(907);
                            if (!GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery, true, strErr)) {
                                ToastUtil.showMsg(mContext, "保存随手拍失败：" + strErr);
                                return;
                            }
                            // Stays true only if every media save succeeds; one failure turns the
                            // toast into a partial-success message but still marks the message as
                            // saved.
                            boolean flag = true;
                            if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                                for (Media media : gallery.getOnlineMediaList()) {
                                    // Each entry in the online media list is passed to the
                                    // database, including entries whose download was skipped or
                                    // failed.
                                    if (!GalleryDbManager.getInstance(mContext).saveMediaToDb(media, gallery, true, strErr)) {
                                        flag = false;
                                    }
                                }
                            }
                            ToastUtil.showMsg(mContext, flag ? "保存成功" : "随手拍部分保存成功：" + strErr);
                            // The gallery id is recorded on the message as the accepted id.
                            afterSaveShare(msgId, gallery.getId());
                        }
                    });
                }
            }
        });
    }

    /**
     * taskId identifies the local copy to replace, and shareId is what the server is asked for;
     * msgId is the chat message to mark.
     */
    private void acceptTask(final String taskId, final String shareId, final String msgId) {
        if (!hasDczfBiz) {
            // The permission toast appears only when this status write fails; on success the
            // message is marked 4 silently.
            if (!ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(4, null, msgId, strErr)) {
                ToastUtil.showMsgInCenterLong(mContext, "无任务权限");
                return;
            }
            for (int i = 0; i < chatList.size(); i++) {
                if (chatList.get(i).getId().equals(msgId)) {
                    chatList.get(i).setIsSaveShare(4);
                    break;
                }
            }
            if (chatAdapter != null) chatAdapter.setChatList(chatList);
            return;
        }
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "任务id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Empty holders that the accept call fills with the project and its table record.
                TaskDczfPrj taskPrj = new TaskDczfPrj();
                TaskDczfTb taskTb = new TaskDczfTb();
                boolean result = true;
                if (m_ChatType == 2) {
                    result = mApp.getSurveyLogic().acceptShareTaskInWorkgroup(shareId, taskPrj, taskTb, strErr);
                } else {
                    result = mApp.getSurveyLogic().acceptShareTask(shareId, taskPrj, taskTb, strErr);
                }
                if (!result) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, strErr.toString());
                            if (strErr.toString().contains("分享已被取消")) {
                                if (!ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)) {
                                    return;
                                }
                                for (int i = 0; i < chatList.size(); i++) {
                                    if (chatList.get(i).getId().equals(msgId)) {
                                        chatList.get(i).setIsSaveShare(2);
                                        break;
                                    }
                                }
                                if (chatAdapter == null) return;
                            } else if (strErr.toString().contains("已被删除")) {
                                if (!ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3, null, msgId, strErr)) {
                                    return;
                                }
                                for (int i = 0; i < chatList.size(); i++) {
                                    if (chatList.get(i).getId().equals(msgId)) {
                                        chatList.get(i).setIsSaveShare(3);
                                        break;
                                    }
                                }
                                if (chatAdapter == null) return;
                            } else {
                                return;
                            }
                            chatAdapter.setChatList(chatList);
                        }
                    });
                    return;
                }
                //删除已经存在的任务
                if (!GalleryDbManager.getInstance(mContext).delPrjAndTbByFromId(taskId, "6", strErr)) {
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                }
                if (CollectionUtil.isEmpty(taskTb.getOnlineMediaList())) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            // The project is inserted before the table record; if the project
                            // insert fails, the table record is never written.
                            if (!GalleryDbManager.getInstance(mContext).insertDczfPrjToDb(taskPrj,
                                    false, strErr)) {
                                ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                return;
                            }
                            if (!GalleryDbManager.getInstance(mContext).insertDczfTbToDb(taskTb,
                                    false, strErr)) {
                                ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                return;
                            }
                            // As with galleries, a failed timestamp update is only logged.
                            if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(taskTb.getBizid(),
                                    taskTb.getId(), taskTb.getLastModifyTime(), strErr)) {
                                Log.e("haha", "run: " + strErr);
                            }
                            ToastUtil.showMsg(mContext, "保存成功");
                            // The project id, not the table record id, is stored as the accepted
                            // id.
                            afterSaveShare(msgId, taskPrj.getId());
                        }
                    });
                } else {
                    for (final Media onlineMedia : taskTb.getOnlineMediaList()) {
                        if (onlineMedia != null && !TextUtils.isEmpty(onlineMedia.getDownloadUrl())) {
                            // Unlike galleries, task files keep their URL name without an added
                            // suffix, and they are stored in a folder named by the table record id
                            // with no "media" level.
                            final String fileName = onlineMedia.getDownloadUrl().substring(onlineMedia.getDownloadUrl().lastIndexOf("/") + 1);
                            final String name = fileName;
                            final String path = SurveyApp.GALLERY_DIR_PATH + File.separator + taskTb.getId();
                            if (!mApp.getSurveyLogic().downloadFile(onlineMedia.getDownloadUrl(), name, path, strErr)) {
                                continue;
                            }
                            onlineMedia.setLocalPath(path + File.separator + name);
                        }
                    }
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            if (!GalleryDbManager.getInstance(mContext).insertDczfPrjToDb(taskPrj,
                                    false, strErr)) {
                                ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                return;
                            }
                            // Both inserts must succeed before any media is saved.
                            if (!GalleryDbManager.getInstance(mContext).insertDczfTbToDb(taskTb, false, strErr)) {
                                ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                return;
                            }
                            boolean flag = true;
                            if (CollectionUtil.isNotEmpty(taskTb.getOnlineMediaList())) {
                                for (Media media : taskTb.getOnlineMediaList()) {
                                    // Media rows are linked to the table record, not to the
                                    // project.
                                    if (!GalleryDbManager.getInstance(mContext).saveMediaToDb(media, taskTb, false, strErr)) {
                                        flag = false;
                                    }
                                }
                            }
                            // A partial failure still leads to afterSaveShare, so the message is
                            // marked saved either way.
                            ToastUtil.showMsg(mContext, flag ? "保存成功" : "任务部分保存成功：" + strErr);
                            afterSaveShare(msgId, taskPrj.getId());
                        }
                    });
                }
            }
        });
    }

    /**
     * Called after the server confirms the cancellation. It marks the message with status 2, the
     * same value used when a fetch reports the share was cancelled.
     */
    private void afterCancelShare(String msgId) {
        String msg = "";
        if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)) {
            msg = "取消成功！";
            for (int i = 0; i < chatList.size(); i++) {
                if (chatList.get(i).getId().equals(msgId)) {
                    chatList.get(i).setIsSaveShare(2);
                    break;
                }
            }
            if (chatAdapter != null) chatAdapter.setChatList(chatList);
        } else {
            // The cancellation has already succeeded on the server at this point; only the local
            // status write failed.
            msg = "消息保存失败：" + strErr;
        }
        ToastUtil.showMsg(mContext, msg);
    }

    /**
     * Marks the message with status 1 and stores acceptId with it. If the database write fails,
     * this returns silently: no toast, and the in-memory list is left unchanged.
     */
    private void afterSaveShare(String msgId, String acceptId) {
        if (!ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, acceptId, msgId, strErr)) {
            return;
        } else {
            for (int i = 0; i < chatList.size(); i++) {
                if (chatList.get(i).getId().equals(msgId)) {
                    chatList.get(i).setIsSaveShare(1);
                    // The accepted id is passed through StringUtil.getString before being stored
                    // on the in-memory message.
                    chatList.get(i).setShareAcceptedId(StringUtil.getString(acceptId, "null", ""));
                    break;
                }
            }
            if (chatAdapter != null) chatAdapter.setChatList(chatList);
        }
    }

    /**
     * Asks the server to withdraw the share shareId, then updates the message msgId. Unlike the
     * accept methods, this runs through a DownloadTask pipeline whose source emits either one
     * value or an error.
     */
    private void cancelMyShareCloud(final String shareId, final String msgId) {
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "分享id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        DownloadTask.create(new TaskSource<String>() {
            @Override
            public void subscribe(TaskEmitter<String> emitter) throws Exception {
                if (mApp.getSurveyLogic().cancelShareCloud(shareId, strErr)) {
                    // The emitted text is not shown; afterCancelShare chooses its own toast.
                    emitter.onNext("取消成功！");
                } else {
                    // The error text is copied from strErr when the Throwable is built, so later
                    // writes to the buffer do not change it.
                    emitter.onError(new Throwable(strErr.toString()));
                }
            }
        }).compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new ConsumerCallback<String>() {
                    @Override
                    public void accept(String name) throws Exception {
                        // The dialog is dismissed only if it exists and is still showing, on both
                        // the success and the error path.
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        afterCancelShare(msgId);
                    }
                }, new ConsumerCallback<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        // The toast shows the server-side failure text; the message status is left
                        // unchanged.
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
