/*
 * Opens content that was shared in a chat, such as configuration tasks, galleries and media, from
 * a chat message and passes it to another screen. Each network preview shows the shared progress
 * dialog and runs a SurveyLogic call on a worker thread through ThreadUtil. It then returns to the
 * UI thread to close the dialog and either start MainActivity with the fetched objects or record a
 * failure. A failure is recorded by writing a numeric save-share status for the message id to
 * ChatDbManager; only if that write succeeds is the same status copied onto the matching chatList
 * entry and the list handed back to chatAdapter. Every method shares strErr as its error buffer,
 * and the launching methods forward m_ChatType, m_personal and m_workGroup so the next screen
 * knows which conversation the message came from.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.MediaSlideActivity;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseActivity implements View.OnClickListener{
    private ChatAdapter chatAdapter;
    private SurveyApp mApp;
    private ProgressDialog mProgressDialog;
    /**
     * Chat kind, forwarded as the chatType extra; in previewMedia the value 1 selects m_personal
     * as the peer and any other value selects m_workGroup.
     */
    private int m_ChatType;
    /**
     * In-memory messages shown by chatAdapter; status updates find their entry here by id, stop at
     * the first match, and then hand the whole list back to the adapter.
     */
    private List<ChatMessage> chatList = new ArrayList<>();
    /**
     * One error buffer passed to every SurveyLogic and ChatDbManager call here; its text is shown
     * in toasts and searched for the cancel and delete texts that choose the failure status.
     */
    StringBuffer strErr = new StringBuffer();
    private Personal m_personal = new Personal();
    private WorkGroup m_workGroup = new WorkGroup();

    /**
     * Works in two passes. When no lower config task exists locally for bizId, it downloads and
     * parses the task database on a worker thread and, on success, calls itself again on the UI
     * thread so the local lookup is repeated; only a pass whose lookup finds a task goes on to
     * fetch the shared task by shareId and open MainActivity.
     */
    private void previewConfigTask(final String bizId, final String shareId, final String msgId) {
        if (AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(bizId) == null) {
            // The dialog is created once and reused by every preview method; the isShowing check
            // lets the second pass keep the dialog left up by the first pass instead of showing it
            // again.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
                Common.SetProgressDialog(mProgressDialog, 0);
            }
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.setMessage("数据获取中...");
                mProgressDialog.show();
            }
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    StringBuffer sbUrl = new StringBuffer();
                    StringBuffer sbFrom = new StringBuffer();
                    // Fills sbUrl with the download URL; sbFrom is filled as well but not read
                    // here. An empty URL counts as a failure even if the call returned true.
                    boolean bResult = app.getSurveyLogic().getConfigTaskDbUrlById(bizId, sbUrl, sbFrom, strErr);
                    final String checkUrl = sbUrl.toString();
                    if(TextUtils.isEmpty(checkUrl)) {
                        bResult = false;
                    }
                    boolean isDownSuccess = false;
                    if(bResult) {
                        String rootPath = SurveyApp.TEMP_PATH;
                        String fileName = null;
                        // fileName is the text after the last separator, e.g. "dir/sub/task.db"
                        // gives index 7 and "task.db"; a URL with no separator leaves fileName
                        // null and skips the download.
                        if (!TextUtils.isEmpty(checkUrl)) {
                            String separator = File.separator;
                            int index = checkUrl.lastIndexOf(separator);
                            if (index != -1) {
                                fileName = checkUrl.substring(index + separator.length());
                            }
                        }
                        if (!TextUtils.isEmpty(fileName)) {
                            FileUtil.mkDirs(rootPath);
                            File downloadFile = new File(rootPath, fileName);
                            // A file left from an earlier download under the same name is removed
                            // first, so the download writes a fresh file.
                            if (downloadFile.exists()) {
                                downloadFile.delete();
                            }
                            // Uses the URL returned by getObsUrl and falls back to the raw URL
                            // when that comes back empty.
                            String obsUrl = mApp.getSurveyLogic().getObsUrl(checkUrl, strErr);
                            if (TextUtils.isEmpty(obsUrl))
                                obsUrl = checkUrl;
                            boolean isDown = mApp.getSurveyLogic().downloadSamllFile(downloadFile, strErr, obsUrl);
                            if (isDown) {
                                try {
                                    // The setting is saved for bizId and the download counted as a
                                    // success only after a parse that throws nothing; an exception
                                    // is logged and its message appended to strErr.
                                    ParserConfigTaskManager.getInstance().parserTask(bizId, false, 0, 0, downloadFile.getAbsolutePath());
                                    SharedPrefrencesUtil.saveData(mContext, "SP_BIZ_SETTING", bizId, 999);
                                    isDownSuccess = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    strErr.append(e.getMessage());
                                }
                            }
                        }
                    }
                    // Copied into a final local so the UI-thread Runnable can capture it.
                    boolean finalIsDownSuccess = isDownSuccess;
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success the dialog stays up, and the second pass closes it when
                            // its own fetch ends.
                            if(finalIsDownSuccess) {
                                previewConfigTask(bizId, shareId, msgId);
                            }
                            else {
                                // Only the failure path closes the dialog here, because no second
                                // pass follows.
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                // A failure marks the message with status 4 in the database and
                                // then in chatList; the toast appears only when that database
                                // write fails.
                                if(ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(4,null,msgId,strErr)) {
                                    for(int i=0;i<chatList.size();i++) {
                                        if(chatList.get(i).getId().equals(msgId)){
                                            chatList.get(i).setIsSaveShare(4);
                                            break;
                                        }
                                    }
                                    // With no adapter yet, only the in-memory entry changes.
                                    if(chatAdapter != null) chatAdapter.setChatList(chatList);
                                }
                                else {
                                    ToastUtil.showMsgInCenterLong(mContext, "无任务权限");
                                }
                            }
                        }
                    });
                }
            });
            return;
        }
        // With the task now available locally, a message still marked 4 from an earlier failed
        // download is reset to 0, first in the database and then in chatList only if that write
        // succeeds.
        for(int i=0;i<chatList.size();i++) {
            if(chatList.get(i).getId().equals(msgId)){
                if(chatList.get(i).getIsSaveShare() == 4) {
                    if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(0, null, msgId, strErr)) {
                        chatList.get(i).setIsSaveShare(0);
                        if(chatAdapter != null) chatAdapter.setChatList(chatList);
                    }
                }
                break;
            }
        }
        // An empty shareId stops here, after the status reset above but before the dialog is
        // shown.
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext,"任务分享id为空");
            return;
        }
        // These three holders start empty, are filled by previewShareConfigTask on the worker
        // thread, and are read on the UI thread as intent extras.
        final ConfigTaskInfo taskTaskInfo = new ConfigTaskInfo();
        final ConfigTaskTuban taskTaskTuban = new ConfigTaskTuban();
        final List onlineMedias = new ArrayList<>();
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.setMessage("数据获取中...");
            mProgressDialog.show();
        }
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                final boolean bResult = mApp.getSurveyLogic().previewShareConfigTask(shareId,taskTaskInfo,taskTaskTuban,onlineMedias,strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Closes the dialog that either pass left showing, before the result is
                        // read.
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // The cancel text is checked before the delete text, so an error
                        // containing both sets status 2; an error containing neither changes no
                        // status and only shows the toast.
                        if (!bResult) {
                            ToastUtil.showMsg(mContext, "获取任务失败：" + strErr);
                            if(strErr.toString().contains("分享已被取消")){
                                if(ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2,null,msgId,strErr)) {
                                    for(int i=0;i<chatList.size();i++) {
                                        if(chatList.get(i).getId().equals(msgId)){
                                            chatList.get(i).setIsSaveShare(2);
                                            break;
                                        }
                                    }
                                    if(chatAdapter != null) chatAdapter.setChatList(chatList);
                                }
                            }
                            else if(strErr.toString().contains("已被删除")) {
                                if(ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3,null,msgId,strErr)) {
                                    for(int i=0;i<chatList.size();i++) {
                                        if(chatList.get(i).getId().equals(msgId)){
                                            chatList.get(i).setIsSaveShare(3);
                                            break;
                                        }
                                    }
                                    if(chatAdapter != null) chatAdapter.setChatList(chatList);
                                }
                            }
                            return;
                        }
                        // The success path hands the filled task objects plus the share and
                        // message ids to MainActivity as an online preview.
                        Intent mIntent = new Intent(mContext, MainActivity.class);
                        mIntent.putExtra("taskTaskInfo", taskTaskInfo);
                        mIntent.putExtra("taskTaskTuban", taskTaskTuban);
                        // The raw List is cast to Serializable for the extra; it was created as an
                        // ArrayList, which implements Serializable.
                        mIntent.putExtra("onlineMedias", (Serializable) onlineMedias);
                        mIntent.putExtra("isOnline", true);
                        mIntent.putExtra("shareId",shareId);
                        mIntent.putExtra("msgId",msgId);
                        // The chat context extras tell MainActivity which conversation and message
                        // the preview came from.
                        mIntent.putExtra("chatType",m_ChatType);
                        mIntent.putExtra("personal",m_personal);
                        mIntent.putExtra("workGroup",m_workGroup);
                        mContext.startActivity(mIntent);
                    }
                });
            }
        });
    }

    /**
     * Fetches a shared gallery by galleryId into a new Gallery on a worker thread and opens
     * MainActivity with it; failures set status 2 or 3 the same way as previewConfigTask. Unlike
     * previewNewGallery, it sends no shareId extra.
     */
    private void previewGallery(final String galleryId, final String msgId) {
        if (TextUtils.isEmpty(galleryId)) {
            ToastUtil.showMsg(mContext,"随手拍id为空");
            return;
        } else {
            new Gallery().setFromId(galleryId);
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        // The message is set and the dialog shown on every call, without the isShowing check used
        // in previewConfigTask.
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                final Gallery g = new Gallery();
                // The Gallery is created inside the worker Runnable and filled by
                // previewShareGallery, so each call sends its own object to MainActivity.
                final boolean bResult = mApp.getSurveyLogic().previewShareGallery(galleryId,g,strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // dismiss runs before the result is checked, so the dialog closes on
                        // success and on failure.
                        mProgressDialog.dismiss();
                        if(!bResult){
                            ToastUtil.showMsg(mContext, "获取随手拍失败：" + strErr);
                            // Same status rule as the config task preview: the cancel text sets 2,
                            // otherwise the delete text sets 3, and any other error only shows the
                            // toast.
                            if(strErr.toString().contains("分享已被取消")){
                                if(ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2,null,msgId,strErr)) {
                                    for(int i=0;i<chatList.size();i++) {
                                        if(chatList.get(i).getId().equals(msgId)){
                                            chatList.get(i).setIsSaveShare(2);
                                            break;
                                        }
                                    }
                                    if(chatAdapter != null) chatAdapter.setChatList(chatList);
                                }
                            }
                            else if(strErr.toString().contains("已被删除")) {
                                if(ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3,null,msgId,strErr)) {
                                    for(int i=0;i<chatList.size();i++) {
                                        if(chatList.get(i).getId().equals(msgId)){
                                            chatList.get(i).setIsSaveShare(3);
                                            break;
                                        }
                                    }
                                    if(chatAdapter != null) chatAdapter.setChatList(chatList);
                                }
                            }
                            return;
                        }
                        Intent mIntent = new Intent(mContext, MainActivity.class);
                        mIntent.putExtra("gallery",g);
                        mIntent.putExtra("isOnline",true);
                        mIntent.putExtra("msgId",msgId);
                        mIntent.putExtra("chatType",m_ChatType);
                        mIntent.putExtra("personal",m_personal);
                        mIntent.putExtra("workGroup",m_workGroup);
                        mContext.startActivity(mIntent);
                    }
                });
            }
        });
    }

    /**
     * Opens MediaSlideActivity over all media messages stored locally for the current peer,
     * starting at the tapped one. msgId must be non-null, because equals is called on it.
     */
    private void previewMedia(String msgId){
        String peerId = "";
        if(m_ChatType == 1){
            peerId = m_personal.getAccid();
        }
        else {
            peerId = m_workGroup.getAccid();
        }
        List<ChatMessage> items = new ArrayList<>();
        // Reads only the local database, with no network call and no worker thread, so it runs on
        // the calling thread.
        if(ChatDbManager.getInstance(mContext).getAllMediaMessageByBasicId(peerId,items,strErr)){
            // The start index is the position of msgId in items, e.g. ids [a, b, c] with msgId b
            // gives 1; when msgId is not found, the slide starts at 0.
            int index = 0;
            for(int i=0;i<items.size();i++){
                if(msgId.equals(items.get(i).getId())) {
                    index = i;
                    break;
                }
            }
            MediaSlideActivity.start(mContext,items,index);
        }
        else {
            // When the local read fails, no slide opens and the buffered error text is shown
            // instead.
            ToastUtil.showMsgInCenterLong(mContext, "获取本地媒体信息出错：" + strErr.toString());
        }
    }

    /**
     * Same flow as previewGallery, but it calls previewShareNewGallery with a share id and also
     * passes that id to MainActivity as the shareId extra.
     */
    private void previewNewGallery(final String shareId, final String msgId) {
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "随手拍分享id为空");
            return;
        } else {
            new Gallery().setFromId(shareId);
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                final Gallery g = new Gallery();
                final boolean bResult = mApp.getSurveyLogic().previewShareNewGallery(shareId, g, strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        // Failure handling matches the other previews: the cancel text sets status
                        // 2, otherwise the delete text sets status 3, each written to the database
                        // before chatList and the adapter are updated.
                        if (!bResult) {
                            ToastUtil.showMsg(mContext, "获取随手拍失败：" + strErr);
                            if(strErr.toString().contains("分享已被取消")){
                                if(ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2,null,msgId,strErr)) {
                                    for(int i=0;i<chatList.size();i++) {
                                        if(chatList.get(i).getId().equals(msgId)){
                                            chatList.get(i).setIsSaveShare(2);
                                            break;
                                        }
                                    }
                                    if(chatAdapter != null) chatAdapter.setChatList(chatList);
                                }
                            }
                            else if(strErr.toString().contains("已被删除")) {
                                if(ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3,null,msgId,strErr)) {
                                    for(int i=0;i<chatList.size();i++) {
                                        if(chatList.get(i).getId().equals(msgId)){
                                            chatList.get(i).setIsSaveShare(3);
                                            break;
                                        }
                                    }
                                    if(chatAdapter != null) chatAdapter.setChatList(chatList);
                                }
                            }
                            return;
                        }
                        // On success the filled Gallery goes to MainActivity together with the
                        // share id, the message id and the chat context extras.
                        Intent mIntent = new Intent(mContext, MainActivity.class);
                        mIntent.putExtra("gallery", g);
                        mIntent.putExtra("isOnline", true);
                        mIntent.putExtra("shareId",shareId);
                        mIntent.putExtra("msgId",msgId);
                        mIntent.putExtra("chatType",m_ChatType);
                        mIntent.putExtra("personal",m_personal);
                        mIntent.putExtra("workGroup",m_workGroup);
                        mContext.startActivity(mIntent);
                    }
                });
            }
        });
    }
}
