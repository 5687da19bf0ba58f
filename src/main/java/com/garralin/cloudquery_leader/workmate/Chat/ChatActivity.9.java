/*
 * Implements a chat screen that lists chat messages and opens shared items such as tasks,
 * config-task records, photo shares and cloud queries. Each viewer method checks an id, looks the
 * item up locally or over the network, and then starts MainActivity with the item and the chat
 * context (chat type, peer and group) as extras. Four broadcast receivers connect the screen to
 * the rest of the app: they record share operations, reload the message list, rename the group and
 * close the screen. Message history comes from NIMClient for the last seven days, and group chats
 * may show a pinned notice.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.ContactsActivity;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Action string that MyBroadcastReceiver is registered for in registerReceiver().
     */
    public static String BROADCAST_ACTION = "Chat";

    /**
     * In-memory copy of the messages shown. The viewer methods update an entry's share state here
     * and then pass the whole list back to chatAdapter.
     */
    private List<ChatMessage> chatList = new ArrayList<ChatMessage>(); // 消息list


    private int m_ChatType; // 聊天类型  1 个聊  2 群聊


    public static String BROADCAST_REFRESH_MSG = "Chat_Refreh_Msg"; // 消息列表刷新广播


    /**
     * Other components send this action with a "chat_id" extra to close this chat if it is the
     * matching conversation.
     */
    public static String BROADCAST_FINISH_ACTIVITY ="BROADCAST_FINISH_ACTIVITY";

    /**
     * Equals the value m_ChatType uses for one-to-one chats. Every branch in this code that is not
     * type 1 is treated as a group chat.
     */
    public static final int P2P = 1;

    private MyBroadcastReceiver mBroadcastReceiver;

    private GallerySaveBroadcastReceiver mGallerySaveBroadcastReceiver;

    private RefreshMsgBroadcastReceiver mRefreshMsgBroadcastReceiver;


    private FinishAcBroadcastReceiver finishAcBroadcastReceiver;

    private SurveyApp mApp;

    /**
     * Error buffer shared by every database and logic call below. Toasts show its contents after a
     * failure, and previewTask matches phrases in it to decide the new share state.
     */
    StringBuffer strErr = new StringBuffer();

    private ProgressDialog mProgressDialog;

    private Personal m_personal = new Personal(); // 个聊 对方
    private WorkGroup m_workGroup = new WorkGroup(); // 群聊 群组

    /**
     * Controls previewTask: when false, tapping a shared task only marks the message with share
     * state 4 and never contacts the server.
     */
    private boolean hasDczfBiz = false;




    /**
     * Listens for "share.oper" and remembers which message a share operation affected, for later
     * refresh of that message.
     */
    private class GallerySaveBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msgId = intent.getStringExtra("msgId");
            int shareOper = intent.getIntExtra("shareoper", 0);
            String shareAcceptedId = intent.getStringExtra("shareAcceptedId");
            // Broadcasts with an empty or missing msgId are ignored, so earlier pending values
            // survive. A missing "shareoper" extra defaults to 0.
            if (!TextUtils.isEmpty(msgId)) {
                mNeedUpdateMsgId = msgId;
                mShareOperType = shareOper;
                mShareAcceptedId = shareAcceptedId;
            }
        }
    }



    /**
     * Reloads the message list on every refresh broadcast. It also applies an optional new group
     * name.
     */
    private class RefreshMsgBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            initData();// 更新列表消息

            // The rename only applies to group chats (type 2); in a one-to-one chat the extra is
            // ignored.
            if(intent.hasExtra(BUNDLE_GROUP_NAME) && intent.getStringExtra(BUNDLE_GROUP_NAME) != null && !TextUtils.isEmpty(intent.getStringExtra(BUNDLE_GROUP_NAME))){
                if(m_ChatType == 2 && m_workGroup!=null){
                    m_workGroup.setName(intent.getStringExtra(BUNDLE_GROUP_NAME));
                    setTitle(m_workGroup.getName());
                }
            }
        }
    }


    /**
     * Closes this chat only when the broadcast's chat_id matches the current peer (type 1) or
     * group (any other type), and then opens the contacts screen.
     */
    private class FinishAcBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String chat_id = intent.getStringExtra("chat_id");
            if(m_ChatType == 1){
               if(!m_personal.getAccid().equals(chat_id)){
                   return;
               }
                // Starts ContactsActivity before finish() so the user lands on the contact list
                // rather than the screen underneath.
                mContext.startActivity(new Intent(ChatActivity.this.mContext, ContactsActivity.class));
                finish();
            }else{
                if(!m_workGroup.getAccid().equals(chat_id)){
                    return;
                }

                mContext.startActivity(new Intent(ChatActivity.this.mContext, ContactsActivity.class));
                finish();
            }


        }
    }


    /**
     * 查看分享任务
     *
     * @param shareId 分享id
     */
    private void previewTask(final String shareId, final String msgId) {
        // Without the dczf business flag, the message is marked with share state 4 in the database
        // first. Only if that write succeeds is the in-memory entry updated and the adapter
        // refreshed, so the list never shows a state that was not stored.
        if(!hasDczfBiz){
            if(!ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(4, null, msgId, strErr)){
                ToastUtil.showMsgInCenterLong(mContext,"无任务权限");
                return;
            }

            // Stops at the first message whose id matches. Ids are expected to be unique in
            // chatList.
            for(int index = 0; index < chatList.size(); index++){
                if(chatList.get(index).getId().equals(msgId)){
                    chatList.get(index).setIsSaveShare(4);
                    break;
                }
            }
            if(chatAdapter!=null)
            chatAdapter.setChatList(chatList);

            return;
        }


        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "任务分享id为空");
            return;
        }

        final TaskDczfPrj taskPrj = new TaskDczfPrj();
        taskPrj.setFromId(shareId);

        final TaskDczfTb taskTb = new TaskDczfTb();

        // The dialog is created once and reused by later previews; only its message is reset each
        // time.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        // Runs previewShareTask away from the caller's thread with taskPrj and taskTb as holders,
        // then returns to the UI thread to dismiss the dialog and either update the share state or
        // open the task.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            public void run() {
                final boolean bResult = mApp.getSurveyLogic().previewShareTask(shareId, taskPrj, taskTb, ChatActivity.this.strErr);

                ThreadUtil.runOnUiThread(new Runnable() {
                    public void run() {
                        mProgressDialog.dismiss();
                        if (!bResult) {
                            ToastUtil.showMsg(mContext, "获取任务失败：" + ChatActivity.this.strErr);

                            // The failure is classified by text in strErr. "Cancelled" maps to
                            // share state 2, "deleted" maps to state 3, and any other error only
                            // shows the toast. The database write must succeed before the
                            // in-memory message changes.
                            if (ChatActivity.this.strErr.toString().contains("分享已被取消")) { // 已被取消
                                if (!ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, ChatActivity.this.strErr)) {
                                    return;
                                }

                                for (int index = 0; index < chatList.size(); index++) {
                                    if (chatList.get(index).getId().equals(msgId)) {
                                        chatList.get(index).setIsSaveShare(2);
                                        break;
                                    }
                                }
                                // A null adapter skips only the list refresh; the stored state was
                                // already written above.
                                if (chatAdapter == null)
                                    return;
                                chatAdapter.setChatList(chatList);

                            } else if (ChatActivity.this.strErr.toString().contains("已被删除")) { // 已被删除

                                if (!ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3, null, msgId, ChatActivity.this.strErr)) {
                                    return;
                                }


                                for (int index = 0; index < chatList.size(); index++) {
                                    if (chatList.get(index).getId().equals(msgId)) {
                                        chatList.get(index).setIsSaveShare(3);
                                        break;
                                    }
                                }


                                if (chatAdapter == null)
                                    return;
                                chatAdapter.setChatList(chatList);
                            }

                            return;
                        }
                        // 进入查看
                        Intent intent = new Intent(mContext, MainActivity.class);
                        // Marks the task as coming from the server (isOnline true) and includes
                        // shareId and msgId so MainActivity can link back to this chat message.
                        intent.putExtra("taskDczfPrj", taskPrj);
                        intent.putExtra("taskDczfTb", taskTb);
                        intent.putExtra("isOnline", true);

                        intent.putExtra("shareId", shareId); // 分享id
                        intent.putExtra("msgId", msgId); // 聊天消息id


                        intent.putExtra("chatType", m_ChatType);
                        intent.putExtra("personal", m_personal);
                        intent.putExtra("workGroup", m_workGroup);


                        mContext.startActivity(intent);


                    }
                });
            }
        });
    }

    /**
     * 查看任务图斑
     */
    private void seeConfigTask(String dbId,String taskTableName,String ext1,String ext2){
            // Opens a config-task record referenced by a chat message. The checks run in order:
            // lower config entry with a local db path, first ConfigTaskInfo, its table name, that
            // table's fields, then the matching row. A failure at any step shows the same "may
            // have been deleted" toast and stops.
            if(TextUtils.isEmpty(taskTableName)|| TextUtils.isEmpty(dbId)){
                ToastUtil.showMsgInCenterLong(mContext,"任务id为空");
                return;
            }

            // dbId selects the local database. taskTableName is used as the record's f_id inside
            // that database.
            LownerConfigInfo configInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(dbId);
            if(configInfo == null || TextUtils.isEmpty(configInfo.locaDbpath)){
                ToastUtil.showMsgInCenterLong(mContext,"该任务不存在，可能被删除");
                return;
            }


            ConfigTaskDao configTaskHelper = new ConfigTaskHelper(configInfo.locaDbpath);

            List configTasks = configTaskHelper.getConfigTaskInfos(ConfigTaskInfo.class);
            if(CollectionUtil.isEmpty(configTasks)){
                ToastUtil.showMsgInCenterLong(mContext,"该任务不存在，可能被删除");
                return;
            }
            // Only the first ConfigTaskInfo in the local database is used. Its f_tablename decides
            // both the field list and the table queried below.
            ConfigTaskInfo configTaskInfo = (ConfigTaskInfo)configTasks.get(0);
            String tablename = configTaskInfo.f_tablename;
            if(TextUtils.isEmpty(tablename)){
                ToastUtil.showMsgInCenterLong(mContext,"该任务不存在，可能被删除");
                return;
            }
            List fieldInfos = configTaskHelper.getTaskFieldsByTableName(TaskField.class,tablename);
            if(CollectionUtil.isEmpty(fieldInfos)){
                ToastUtil.showMsgInCenterLong(mContext,"该任务不存在，可能被删除");
                return;
            }

            // 单引号转义，避免拼接 SQL 被注入
            String sql = "select * from " + configTaskInfo.f_tablename + " where f_id  =  '" + taskTableName.replace("'", "''") + "'";
            // Example: for a taskTableName of a'b, the condition becomes f_id = 'a''b'. Only the
            // first matching row is shown.
            List<ConfigTaskTuban> tubans = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, configInfo.locaDbpath, tablename, fieldInfos).selectDatas(sql,strErr);
            if(CollectionUtil.isEmpty(tubans)){
                ToastUtil.showMsgInCenterLong(mContext,"该任务不存在，可能被删除");
                return;
            }

            ConfigTaskTuban tuban = tubans.get(0);


            // 存在

            // 进入查看
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("taskTaskInfo", configTaskInfo);
            intent.putExtra("taskTaskTuban", tuban);


            // Config-task records are read from local storage, so isOnline is false, unlike
            // previewTask.
            intent.putExtra("isOnline", false);

            intent.putExtra("chatType", m_ChatType);
            intent.putExtra("personal", m_personal);
            intent.putExtra("workGroup", m_workGroup);


            mContext.startActivity(intent);
    }

    /**
     * 查看随手拍
     *
     * @param shareId
     */
    private void seeGallery(String shareId) {
        // Loads the shared photo record from the local gallery database by its share id and opens
        // it offline. On a lookup failure the toast includes strErr.
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "随手拍id为空");
            return;
        }
        Gallery gallery = new Gallery();
        gallery.setFromId(shareId);
        if (!GalleryDbManager.getInstance(mContext).getGalleryByShareIdFromDb(gallery, strErr)) {
            ToastUtil.showMsg(mContext, "获取随手拍信息失败：" + strErr);
            return;
        }
        // 进入查看
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("gallery", gallery);
        intent.putExtra("isOnline", false);


        intent.putExtra("chatType", m_ChatType);
        intent.putExtra("personal", m_personal);
        intent.putExtra("workGroup", m_workGroup);


        mContext.startActivity(intent);
    }


    /**
     * 查看分享云查询
     *  @param requestId
     * @param msgId 聊天消息id*/
    private void seeCloud(String requestId,String msgId,int analyseType) {
        if (TextUtils.isEmpty(requestId)) {
            ToastUtil.showMsg(mContext, "云查询requestId为空");
            return;
        }

        boolean isExist = false;

        // If CloudDbManager.getInstance returns null, isExist stays false and the user sees the
        // "does not exist" toast.
        if (CloudDbManager.getInstance(mContext) != null) {
            isExist = CloudDbManager.getInstance(mContext).isExistRequestId(requestId, strErr);
        }

        if (!isExist) {// 不存在云查询id
            ToastUtil.showMsgInCenterShort(mContext, "该云查询不存在，可能被删除！");
            return;
        }

        // Second check: the request must also have a record in the done state. A request that
        // exists but has not finished is refused with its own message.
        isExist = false;
        if (CloudDbManager.getInstance(mContext) != null) {
            isExist = CloudDbManager.getInstance(mContext).isExistDoneStateByRequestId(requestId, strErr);
        }


        if (!isExist) {
            ToastUtil.showMsgInCenterShort(mContext, "该云查询不存在已经查询完成的信息");
            return;
        }

        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("cloudid", requestId);
        intent.putExtra("analyseType", analyseType);


        intent.putExtra("msgId", msgId);

        intent.putExtra("chatType", m_ChatType);
        intent.putExtra("personal", m_personal);
        intent.putExtra("workGroup", m_workGroup);


        mContext.startActivity(intent);
    }

/**
     * 查看我的云查询
     *  @param requestId
     * @param msgId 聊天消息id
     * @param shareState
     * @param analyseType
     * @param shareId*/
    private void seeMyShareCloud(final String requestId,int shareState, final String msgId, final String shareId ,final int analyseType) {
        // For the user's own shared cloud query. If the request id is stored locally it opens
        // directly; otherwise it falls back to previewCloud with shareId, msgId, 0, true and
        // shareState.
        if (TextUtils.isEmpty(requestId)) {
            ToastUtil.showMsg(mContext, "requestId为空");
            return;
        }

        boolean isExist = false;

        if (CloudDbManager.getInstance(mContext) != null) {
            isExist = CloudDbManager.getInstance(mContext).isExistRequestId(requestId, strErr);
        }

        if (isExist) {// 存在云查询id


            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("cloudid", requestId);

            intent.putExtra("analyseType", analyseType);
            // Cancelling is offered for every shareState except 2. For example, shareState 1 gives
            // canCancel true and shareState 2 gives false.
            intent.putExtra("canCancel", shareState != 2);

            intent.putExtra("msgId", msgId);
            intent.putExtra("shareId", shareId);

            intent.putExtra("chatType", m_ChatType);
            intent.putExtra("personal", m_personal);
            intent.putExtra("workGroup", m_workGroup);

            mContext.startActivity(intent);
        } else { // 不存在 要去预览
            previewCloud(shareId,msgId,0,true,shareState);
        }
    }

        /**
         * Does nothing before chatHistoryLv exists. The selection is queued with post so it runs
         * later on the UI thread and uses the adapter's count at that time.
         */
        private void scrollMyListViewToBottom() {
            if (chatHistoryLv != null) {
                chatHistoryLv.post(new Runnable() {
                    @Override
                    public void run() {
                        // Select the last row so it will scroll into view...
                        chatHistoryLv.setSelection(chatAdapter.getCount() - 1);
                    }
                });
            }
        }








        /**
         * Pinned group notice filled by refreshTopNoticeView. topNoticeId holds the "id" read from
         * the notice JSON, or "" when there is none.
         */
        private ChatMessage topNotice;

        private String topNoticeId; // 置顶公告id

        private PullListView chatHistoryLv;

        private View view_top_notice;

        private TextView tv_top_notice_title;

    private void pullHistoryMessage() {
        // 调取SDK接口，查询消息记录
        // 请注意，查询方向。QUERY_OLD就是从指定锚点的时间戳开始，往前查询消息；QUERY_NEW就是指定锚点的时间戳开始，往后查询消息。
        // limit 本次查询的消息条数上限(最多100条)

        long endTime = System.currentTimeMillis();
        // 1000*60*60*24*7 = 604,800,000 ms, one week. The product is computed in int and still
        // fits below Integer.MAX_VALUE before it is widened to long.
        long  startTime = endTime - 1000*60*60*24*7; // 7天
        String accid;
        SessionTypeEnum sessionTypeEnum;
        // Type 1 queries the peer's P2P session; every other type queries the group's Team
        // session.
        if(m_ChatType == 1){
            accid = m_personal.getAccid();
            sessionTypeEnum = SessionTypeEnum.P2P;
        }else{
            accid = m_workGroup.getAccid();
            sessionTypeEnum = SessionTypeEnum.Team;
        }

        // An empty message stamped with the current time acts as the anchor. QUERY_OLD then reads
        // backwards from now to startTime, with at most 100 messages per call.
        IMMessage anchor = MessageBuilder.createEmptyMessage(accid,sessionTypeEnum,endTime );
        // anchor 查询的起始消息 

        NIMClient.getService(MsgService.class).pullMessageHistoryEx(anchor,startTime, 100, QueryDirectionEnum.QUERY_OLD,false)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    // Returned messages go through the same onMessageIncoming path as live
                    // messages.
                    @Override
                    public void onSuccess(List<IMMessage> messages) {
                        onMessageIncoming(messages);
                    }


                    // onFailed and onException leave the list unchanged and show nothing to the
                    // user.
                    @Override
                    public void onFailed(int code) {
                    }

                    @Override
                    public void onException(Throwable exception) {
                    }
                });
    }


        private ChatAdapter chatAdapter;

        private void refreshTopNoticeView() { // 刷新置顶公告


        // Hidden first, so one-to-one chats, a failed lookup, an empty notice id or bad JSON all
        // end with the banner hidden.
        view_top_notice.setVisibility(View.GONE);
        // topNotice and topNoticeId are reset on each refresh, so a notice that has since been
        // read or unpinned does not stay on screen.
        if(m_ChatType == 2){
            topNotice = new ChatMessage();
            topNoticeId = "";

            // Asks for the latest notice in this group that is pinned and not read, writing it
            // into topNotice.
            boolean getTopNoticeSuccess = ChatDbManager.getInstance(mContext.getApplicationContext()).getLastNoticeIsTopAndNotRead(topNotice, m_workGroup.getAccid(), strErr);


            // The notice body is JSON in the share field. A missing "title" or "id" key throws
            // JSONException and hides the banner. If "title" was already set, topNoticeId stays
            // "".
            if(getTopNoticeSuccess && !TextUtils.isEmpty(topNotice.getId())){ // 当有置顶时
               try {
                   JSONObject noticeJson = new JSONObject(topNotice.getShareJson());
                   view_top_notice.setVisibility(View.VISIBLE);
                   tv_top_notice_title.setText(StringUtil.getString(noticeJson.getString("title"), "null", ""));
                   topNoticeId = StringUtil.getString(noticeJson.getString("id"), "null", "");
               }catch (JSONException e){
                   view_top_notice.setVisibility(View.GONE);
               }

            }
        }
    }

    /**
     * Each receiver is created and registered only while its field is null, so repeated calls do
     * not register the same receiver twice.
     */
    private void registerReceiver(){
        if(mBroadcastReceiver==null){
            mBroadcastReceiver = new MyBroadcastReceiver();
            IntentFilter filter2 = new IntentFilter();
            filter2.addAction(ChatActivity.BROADCAST_ACTION);
            registerReceiver(mBroadcastReceiver, filter2);
        }

        if (mGallerySaveBroadcastReceiver == null) {
            mGallerySaveBroadcastReceiver = new GallerySaveBroadcastReceiver();
            // Receives the "share.oper" action read by GallerySaveBroadcastReceiver, with extras
            // msgId, shareoper and shareAcceptedId.
            IntentFilter filter = new IntentFilter("share.oper");
            registerReceiver(mGallerySaveBroadcastReceiver, filter);
        }

        if(mRefreshMsgBroadcastReceiver==null){
            mRefreshMsgBroadcastReceiver = new RefreshMsgBroadcastReceiver();
            IntentFilter filter3 = new IntentFilter();
            filter3.addAction(BROADCAST_REFRESH_MSG);
            registerReceiver(mRefreshMsgBroadcastReceiver, filter3);
        }

        if(finishAcBroadcastReceiver==null){
            finishAcBroadcastReceiver = new FinishAcBroadcastReceiver();
            IntentFilter filter4 = new IntentFilter();
            filter4.addAction(BROADCAST_FINISH_ACTIVITY);
            registerReceiver(finishAcBroadcastReceiver, filter4);
        }
    }
}
