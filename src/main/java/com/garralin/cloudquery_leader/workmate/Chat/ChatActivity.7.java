/*
 * Opens a cloud result shared in a chat message. The method first runs cheap checks on the calling
 * thread and shows a progress dialog. It then fetches the share's services on a worker thread,
 * with errors reported through the shared strErr buffer. If every service's tag is permitted
 * locally, it either downloads and imports one query result database (analyseType 0) or downloads
 * a PDF for each analysis service (analyseType 1). Every outcome is posted back to the UI thread,
 * which dismisses the dialog and then shows a toast, marks the chat message as cancelled or
 * deleted, or opens MainActivity with the chat context as extras.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat screen. The cloud-query preview flow checks the share id, login and
 * network state, fetches the shared cloud services on a worker thread,
 * downloads and stores the result or PDF, and then opens the main screen
 * or reports the failure.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
    private SurveyApp mApp;
    /**
     * In-memory chat messages. When a share turns out to be cancelled or deleted, the matching
     * entry's save-share status is changed here and the list is handed back to chatAdapter.
     */
    private List<ChatMessage> chatList = new ArrayList<ChatMessage>();
    /**
     * One error buffer shared by every logic and database call in the preview flow. The UI
     * runnables read it back for toasts and for recognising cancelled or deleted shares.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * Created lazily on the first preview and then reused. Each exit path of the worker posts a
     * dismiss for it.
     */
    private ProgressDialog mProgressDialog;
    private Personal m_personal = new Personal();
    /**
     * Passed unchanged to MainActivity as the "chatType" extra, together with m_personal and
     * m_workGroup.
     */
    private int m_ChatType;
    private ChatAdapter chatAdapter;
    private WorkGroup m_workGroup = new WorkGroup();

    /**
     * 云查询预览
     *
     * @param shareId       分享id
     * @param msgId         消息id
     * @param analyseType   分析类型，0为云查询分析，1为云分析
     * @param isSenderPreview  是否为发送者预览
     */
    private void previewCloud(final String shareId, final String msgId, final int analyseType, boolean isSenderPreview,int isSaveShare) {
        // These guards run before any dialog is shown. Each one ends the call with only a toast,
        // so no background work starts without a share id, an online login and a network
        // connection.
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "云查询分享id为空");
            return;
        }
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        //如果当前网络连接不可用，直接提示无法操作
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // Common.SetProgressDialog configures the dialog only once, when it is created. Later
        // previews only change the message text and show it again.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        // Filled in place by previewShareCloud on the worker thread. It is final so the anonymous
        // runnables can read it.
        final List<CloudService> cloudServices = new ArrayList<>();
        // All network, file and database work happens off the UI thread. Every branch below that
        // needs to dismiss the dialog, show a toast or start an activity posts back through
        // ThreadUtil.runOnUiThread.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                if (mApp.getSurveyLogic().previewShareCloud(shareId, cloudServices, strErr)) {
                    // A successful call that yields no services is treated like a failed call. It
                    // shows the same toast and applies the same cancelled/deleted status handling
                    // as the else branch at the end.
                    if (cloudServices == null || cloudServices.size() == 0) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                ToastUtil.showMsg(mContext, "未获取到云查询数据：" + strErr.toString());
                                // The share status comes from the error text. If it contains the
                                // cancelled phrase, the message gets status 2. If it contains the
                                // deleted phrase, it gets status 3. Any other text only produces
                                // the toast.
                                if(strErr.toString().contains("分享已被取消")){
                                    //修改消息为被取消状态
                                    if (!ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)) {
                                        return;
                                    }
                                    // Only the first message whose id equals msgId is updated, and
                                    // the loop stops there.
                                    for (int i = 0; i < chatList.size(); i++) {
                                        if (chatList.get(i).getId().equals(msgId)) {
                                            chatList.get(i).setIsSaveShare(2);
                                            break;
                                        }
                                    }
                                    // Without an adapter, the status change lives only in chatList
                                    // and the database until the list is shown again.
                                    if (chatAdapter == null) {
                                        return;
                                    }
                                    chatAdapter.setChatList(chatList);
                                }else if(strErr.toString().contains("已被删除")){
                                    if (!ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3, null, msgId, strErr)) {
                                        return;
                                    }
                                    for (int i = 0; i < chatList.size(); i++) {
                                        if (chatList.get(i).getId().equals(msgId)) {
                                            chatList.get(i).setIsSaveShare(3);
                                            break;
                                        }
                                    }
                                    if (chatAdapter == null) {
                                        return;
                                    }
                                    chatAdapter.setChatList(chatList);
                                }
                            }
                        });
                        return;
                    }
                    //过滤查询结果：每个服务的tag都须在本地有权限的tag中
                    boolean isAuthService = false;
                    // Collects every permitted tag from both the analysis node list and the cloud
                    // node list. Either source may be null or empty.
                    List<CloudTag> flag = new ArrayList<>();
                    List<CloudTag> analyseTags = CloudUtil.getCloudTagsFromNodes(mApp.getAnalyseNodeList());
                    List<CloudTag> cloudTags = CloudUtil.getCloudTagsFromNodes(mApp.getCloudNodeList());
                    if (analyseTags != null && analyseTags.size() > 0) {
                        flag.addAll(analyseTags);
                    }
                    if (cloudTags != null && cloudTags.size() > 0) {
                        flag.addAll(cloudTags);
                    }
                    if (!CollectionUtil.isEmpty(flag)) {
                        // The labelled blocks test every service. A tag match breaks out of innie,
                        // which skips the failure lines and sets the flag true. A service with no
                        // match sets false and breaks out of the whole loop. So the flag ends true
                        // only when every service's tag is permitted. Example: with services
                        // tagged A and B and only A permitted, A sets true, then B sets false and
                        // stops the loop.
                        out:
                        for (CloudService cloudService : cloudServices) {
                            innie:
                            {
                                for (CloudTag tag : flag) {
                                    if (cloudService.tag.equals(tag.getTag())) {
                                        break innie;
                                    }
                                }
                                isAuthService = false;
                                break out;
                            }
                            isAuthService = true;
                        }
                    }
                    //权限能正确获取，则进行预览或者接收
                    if (isAuthService) {
                        // This is the default id sent to MainActivity. For analyseType 0 it is
                        // replaced by the chosen service's requestId. For 1 or any other value it
                        // stays as the first service's requestId.
                        String tempCloudId = cloudServices.get(0).requestId;
                        //如果是云查询作分析，需要处理数据
                        if (analyseType == 0) {
                            // Joins the tags of typeMark 0 services only to test which keyword is
                            // present. The index scans below then pick the actual service.
                            StringBuilder sB = new StringBuilder();
                            for (CloudService cloudService : cloudServices) {
                                if (cloudService.typeMark == 0) {
                                    sB.append(cloudService.tag);
                                }
                            }
                            String tagsStr = sB.toString();
                            CloudService cloudService = null;
                            //选择基础查询
                            int index = 0;
                            // The first matching keyword wins, in this order: 基础查询, then 专题, then
                            // 高级查询, else index 0. tagsStr only holds tags of services with
                            // typeMark 0, and the index scans below also check only those services
                            // and keep the last match. For example, with tags 专题A, 基础查询, 基础查询B, index ends
                            // at 2.
                            if (tagsStr.contains("基础查询")) {
                                String cmpStr = "基础查询";
                                for (int i = 0; i < cloudServices.size(); i++) {
                                    if (cloudServices.get(i).typeMark == 0 && cloudServices.get(i).tag.contains(cmpStr)) {
                                        index = i;
                                    }
                                }
                                cloudService = cloudServices.get(index);
                                tempCloudId = cloudService.requestId;
                            } else if (tagsStr.contains("专题")) {
                                String cmpStr = "专题";
                                for (int i = 0; i < cloudServices.size(); i++) {
                                    if (cloudServices.get(i).typeMark == 0 && cloudServices.get(i).tag.contains(cmpStr)) {
                                        index = i;
                                    }
                                }
                                cloudService = cloudServices.get(index);
                                tempCloudId = cloudService.requestId;
                            } else if (tagsStr.contains("高级查询")) {
                                String cmpStr = "高级查询";
                                for (int i = 0; i < cloudServices.size(); i++) {
                                    if (cloudServices.get(i).typeMark == 0 && cloudServices.get(i).tag.contains(cmpStr)) {
                                        index = i;
                                    }
                                }
                                cloudService = cloudServices.get(index);
                                tempCloudId = cloudService.requestId;
                            } else {
                                // When no keyword is found, index stays 0. The first service is
                                // then used whatever its typeMark.
                                cloudService = cloudServices.get(index);
                                tempCloudId = cloudService.requestId;
                            }
                            // The service id names the downloaded temp file and the import source.
                            // An empty id stops the flow before anything is written to the
                            // database.
                            if (TextUtils.isEmpty(cloudService.id)) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.dismiss();
                                        ToastUtil.showMsg(mContext, "获取到的云查询数据id为空");
                                    }
                                });
                                return;
                            }
                            // The record is marked as preview-downloaded data in the downloading
                            // state, as the analysis branch below also annotates. isPreview is
                            // true only when the viewer is not the sender.
                            cloudService.type = 2;
                            cloudService.state = 0;
                            cloudService.isPreview = !isSenderPreview;
                            //将云查询结果加入数据库，然后下载结果库并导入到本地数据库中，然后跳入预览界面
                            if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.dismiss();
                                    }
                                });
                                return;
                            }
                            //如果网址没有
                            if (TextUtils.isEmpty(cloudService.url) || "null".equals(cloudService.url)) {
                                cloudService.url = mApp.getSurveyLogic().getCloudServiceDbUrl(cloudService.requestId, cloudService.tag, strErr);
                                if (TextUtils.isEmpty(cloudService.url)) {
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mProgressDialog.dismiss();
                                            ToastUtil.showMsg(mContext, "数据加载失败：" + strErr);
                                        }
                                    });
                                    return;
                                }
                            }
                            // After a successful download, the code expects the result at
                            // CLOUD_TEMP_PATH/<id>.db. It checks that the file exists, then that
                            // it is non-empty, before importing it.
                            if (!mApp.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, strErr)) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.dismiss();
                                        ToastUtil.showMsg(mContext, "数据加载失败：" + strErr);
                                    }
                                });
                                return;
                            }
                            if (!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db")) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.dismiss();
                                        ToastUtil.showMsg(mContext, "数据下载失败");
                                    }
                                });
                                return;
                            }
                            try {
                                // An empty download marks the record as state 3 and ends the
                                // preview with a failure toast. If saving that state fails, the
                                // error is only logged and the same toast still appears.
                                if (FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db") == 0) {
                                    cloudService.state = 3;
                                    if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, strErr)) {
                                        //更新结果失败
                                        Log.e("haha", "run: " + strErr);
                                    }
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                mProgressDialog.dismiss();
                                            }
                                            ToastUtil.showMsg(mContext, "云查询分析失败");
                                        }
                                    });
                                    return;
                                }
                            } catch (IOException e) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                            mProgressDialog.dismiss();
                                        }
                                        ToastUtil.showMsg(mContext, "数据读取失败");
                                    }
                                });
                                return;
                            }
                            // Imports the temp database against the current cloud node list. If
                            // the import succeeds, control falls through to opening MainActivity.
                            if (!CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(), SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db", strErr)) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                            mProgressDialog.dismiss();
                                        }
                                        ToastUtil.showMsg(mContext, "数据获取失败：" + strErr);
                                    }
                                });
                                return;
                            }
                        } else if (analyseType == 1) {    //云分析
                            for (CloudService cloudService : cloudServices) {
                                if (cloudService.typeMark == 1) {
                                    cloudService.type = 2;  //预览下载的数据
                                    cloudService.state = 0; //下载中
                                    cloudService.isPreview = !isSenderPreview;
                                    if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                    mProgressDialog.dismiss();
                                                }
                                                ToastUtil.showMsg(mContext, "数据写入失败");
                                            }
                                        });
                                        return;
                                    }
                                    // Path layout is USER_PATH/cloud/pdf/<requestId>/<id>/. The
                                    // trailing separator lets the file name be appended directly.
                                    String path = SurveyApp.USER_PATH + File.separator + "cloud" + File.separator + "pdf"
                                            + File.separator + cloudService.requestId +
                                            File.separator + cloudService.id + File.separator;
                                    String fileNameBh = cloudService.bh;
                                    // A numeric bh gets a "NO." prefix when it is below the last
                                    // stored analysis number plus 2. Example: with last number 5,
                                    // bh "6" gives 6 < 7 and becomes "NO.6", so the file is "NO.6"
                                    // + tag + "p.pdf". bh "7" stays "7".
                                    if (StringUtil.isNumeric(cloudService.bh)) {
                                        //系统默认编号
                                        int systemIndex = Integer.valueOf(cloudService.bh);
                                        int lastIndex = CloudDbManager.getInstance(mContext.getApplicationContext()).getLastAnalyseBh(strErr);
                                        if (systemIndex < (lastIndex + 2)) {
                                            fileNameBh = "NO." + cloudService.bh;
                                        }
                                    }
                                    String fileName = fileNameBh + cloudService.tag + "p.pdf";
                                    if (!mApp.getSurveyLogic().downloadCloudAnalysePdf(path, fileName, 1, cloudService.requestId, cloudService.tag, strErr)) {
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                    mProgressDialog.dismiss();
                                                }
                                                ToastUtil.showMsg(mContext, "数据下载失败");
                                            }
                                        });
                                        return;
                                    }

                                    // pdfPath is set only after the download call succeeds. It is
                                    // then checked for existence and for a non-zero size, using
                                    // the same failure pattern as the query branch.
                                    cloudService.pdfPath = path + fileName;
                                    if (!FileUtil.isFileExist(cloudService.pdfPath)) {
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                    mProgressDialog.dismiss();
                                                }
                                                ToastUtil.showMsg(mContext, "数据下载失败");
                                            }
                                        });
                                        return;
                                    }
                                    try {
                                        // A zero-byte PDF marks the record as state 3 and stops
                                        // all remaining services. A failure to save that state is
                                        // only logged.
                                        if (FileUtil.getFileSize(cloudService.pdfPath) == 0) {
                                            cloudService.state = 3;
                                            Log.e("haha", " 获取到的pdf文件大小为0");
                                            if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, strErr)) {
                                                //更新结果失败
                                                Log.e("haha", "run: " + strErr);
                                            }
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                        mProgressDialog.dismiss();
                                                    }
                                                    ToastUtil.showMsg(mContext, "云分析失败");
                                                }
                                            });
                                            return;
                                        }
                                    } catch (IOException e) {
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                    mProgressDialog.dismiss();
                                                }
                                                ToastUtil.showMsg(mContext, "数据读取失败");
                                            }
                                        });
                                        return;
                                    }
                                    // A non-empty result from StringUtil.getString on the path
                                    // marks the record as state 1 and saves it with
                                    // updateCloudAnalyze. An empty result marks it as state 3 and
                                    // aborts with the analysis-failure toast.
                                    String nullStr = StringUtil.getString(cloudService.pdfPath, "null", "");
                                    //有则更新
                                    if (!TextUtils.isEmpty(nullStr)) {
                                        cloudService.state = 1;
                                        if (!CloudDbManager.getInstance(mContext).updateCloudAnalyze(cloudService, strErr)) {
                                            Log.e("haha", "run: " + strErr);
                                        }
                                    } else {
                                        //下载失败
                                        cloudService.state = 3;
                                        if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, strErr)) {
                                            Log.e("haha", "run: " + strErr);
                                        }
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                    mProgressDialog.dismiss();
                                                }
                                                ToastUtil.showMsg(mContext, "云分析失败");
                                            }
                                        });
                                        return;
                                    }
                                }
                            }
                        }
                        // Copied into a final local so the UI runnable can capture the id chosen
                        // above.
                        final String finalTempCloudId = tempCloudId;
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                Intent intent = new Intent(mContext, MainActivity.class);
                                intent.putExtra("cloudid", finalTempCloudId);
                                intent.putExtra("analyseType", analyseType);
                                // A sender may cancel the share unless the message already has
                                // save-share status 2, the cancelled status set above. A recipient
                                // instead gets the option to accept.
                                if (isSenderPreview) {
                                    if(isSaveShare == 2){
                                        intent.putExtra("canCancel", false);
                                    }else{
                                        intent.putExtra("canCancel", true);
                                    }
                                } else {
                                    intent.putExtra("canAccept", true);
                                }
                                intent.putExtra("shareId", shareId);
                                intent.putExtra("msgId", msgId);
                                // The chat type, person and work group are passed along so
                                // MainActivity receives the chat context of this message.
                                intent.putExtra("chatType",m_ChatType);
                                intent.putExtra("personal",m_personal);
                                intent.putExtra("workGroup",m_workGroup);
                                mContext.startActivity(intent);
                            }
                        });
                        return;
                    } else {
                        // Reached when no permitted tags exist or any service's tag is not
                        // permitted. The toast wording depends on whether analyseType is 0.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                ToastUtil.showMsgInCenterLong(mContext, analyseType == 0 ?
                                        "您的云查询权限不足，无法查看和接收" : "您的云分析权限不足，无法查看和接收");
                            }
                        });
                        return;
                    }
                } else {
                    //处理云查询分享被取消或被删除的数据
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            ToastUtil.showMsg(mContext, "未获取到云查询数据：" + strErr.toString());
                            if(strErr.toString().contains("分享已被取消")){
                                //修改消息为被取消状态
                                if (!ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)) {
                                    return;
                                }
                                for (int i = 0; i < chatList.size(); i++) {
                                    if (chatList.get(i).getId().equals(msgId)) {
                                        chatList.get(i).setIsSaveShare(2);
                                        break;
                                    }
                                }
                                if (chatAdapter == null) {
                                    return;
                                }
                                chatAdapter.setChatList(chatList);
                            }else if(strErr.toString().contains("已被删除")){
                                if (!ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3, null, msgId, strErr)) {
                                    return;
                                }
                                for (int i = 0; i < chatList.size(); i++) {
                                    if (chatList.get(i).getId().equals(msgId)) {
                                        chatList.get(i).setIsSaveShare(3);
                                        break;
                                    }
                                }
                                if (chatAdapter == null) {
                                    return;
                                }
                                chatAdapter.setChatList(chatList);
                            }
                        }
                    });
                }
            }
        });
    }
}
