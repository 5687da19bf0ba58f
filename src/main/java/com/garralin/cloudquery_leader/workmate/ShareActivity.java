/*
 * Lets the user pick one chat target and share a snapshot, cloud query, app recommendation, work
 * order or spot with it. Each start overload sets shareType plus the payload extras for that kind.
 * The list first holds locally stored recent chats, then, when logged in online with a network,
 * the work groups and enabled contacts fetched on a worker thread are appended, skipping accids
 * already present. Tapping an item checks online state and asks for confirmation. share records
 * the single target, uploads attached media if the payload has an owner, and postShare submits to
 * the server and sends the chat message, after which onShareResult opens that chat.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.db.UptmpDbManager;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_leader.workmate.Chat.ShareType;
import com.garralin.cloudquery_leader.workmate.adapter.ShareRecentChatAdapter;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享到同事：从最近聊天、工作组和联系人中选一个对象，提交分享后发分享消息并打开该聊天。
 * 分享类型：1快拍 2云查询 4应用 5工单 7图斑
 */
public class ShareActivity extends BaseActivity {
    //是否多选，列表据此显示勾选框
    public static boolean isMultiSelect = false;

    /**
     * Intent extra keys; which ones are set depends on the start overload, and postShare reads
     * only those for the current shareType.
     */
    private static final String SHARE_TYPE = "SHARE_TYPE";
    private static final String SHARE_GALLERY = "SHARE_GALLERY";
    private static final String SHARE_REQUEST_ID = "SHARE_REQUEST_ID";
    private static final String SHARE_ANALYSE_TYPE = "SHARE_ANALYSE_TYPE";
    private static final String SHARE_REQUEST_TIME = "SHARE_REQUEST_TIME";
    private static final String SHARE_NUM = "SHARE_NUM";
    private static final String SHARE_PRJ = "SHARE_PRJ";
    private static final String SHARE_TB = "SHARE_TB";
    private static final String SHARE_TASK_INFO = "SHARE_TASK_INFO";
    private static final String SHARE_TUBAN = "SHARE_TUBAN";

    /**
     * Defaults to 0 when absent, which matches no branch in postShare and ends up in the text-only
     * path.
     */
    private int shareType;
    /**
     * Backs the adapter directly, so every change here is followed by notifyDataSetChanged.
     */
    private List<ChatBasic> targetList = new ArrayList<>();
    private ShareRecentChatAdapter adapter;
    private StringBuffer strErr = new StringBuffer();

    //当前分享对象
    private ChatBasic target;
    /**
     * Each share clears these three and refills them for the chosen target: targetIds gets its
     * chat id, and exactly one of the two lists gets one entry.
     */
    private List<Personal> personalList = new ArrayList<>();
    private List<WorkGroup> workGroupList = new ArrayList<>();
    private List<String> targetIds = new ArrayList<>();

    //快拍、应用
    public static void start(Context context, int type, Gallery gallery) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(SHARE_TYPE, type);
        intent.putExtra(SHARE_GALLERY, gallery);
        context.startActivity(intent);
    }

    //云查询，analyseType 1为云分析
    public static void start(Context context, int type, String requestId, int analyseType, String requestTime, String num) {
        // requestTime and num are not sent to the server; postShare only copies them into the chat
        // message JSON.
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(SHARE_TYPE, type);
        intent.putExtra(SHARE_REQUEST_ID, requestId);
        intent.putExtra(SHARE_ANALYSE_TYPE, analyseType);
        intent.putExtra(SHARE_REQUEST_TIME, requestTime);
        intent.putExtra(SHARE_NUM, num);
        context.startActivity(intent);
    }

    //工单
    public static void start(Context context, int type, TaskDczfPrj prj, TaskDczfTb tb) {
        // The tb part is also the media owner whose stored media get uploaded before sharing.
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(SHARE_TYPE, type);
        intent.putExtra(SHARE_PRJ, prj);
        intent.putExtra(SHARE_TB, tb);
        context.startActivity(intent);
    }

    //图斑
    public static void start(Context context, int type, ConfigTaskInfo taskInfo, ConfigTaskTuban tuban) {
        // Spot shares take no media upload path, since share only looks up an owner for GALLERY
        // and TASK, so their list is always empty.
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(SHARE_TYPE, type);
        intent.putExtra(SHARE_TASK_INFO, taskInfo);
        intent.putExtra(SHARE_TUBAN, tuban);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        setTitle("选择分享对象");
        shareType = getIntent().getIntExtra(SHARE_TYPE, 0);
        RecyclerView recycler_share = findViewById(R.id.recycler_share);
        recycler_share.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new ShareRecentChatAdapter(mContext, targetList);
        adapter.setOnItemClickListener(new ShareRecentChatAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // The position comes from the parent RecyclerView; the bounds check drops
                // NO_POSITION (-1) and any index past the current list.
                int position = ((RecyclerView) view.getParent()).getChildAdapterPosition(view);
                if (position >= 0 && position < targetList.size()) {
                    confirmShare(targetList.get(position));
                }
            }

            // Long press does nothing on this screen.
            @Override
            public void onItemLongClick(View view) {
            }
        });
        recycler_share.setAdapter(adapter);
        initData();
    }

    //最近聊天在前，其后为工作组和联系人
    private void initData() {
        // Recent chats load synchronously first; a read failure only shows a toast and the screen
        // continues.
        if (!ChatDbManager.getInstance(mContext).getBasicListFromDb(targetList, strErr)) {
            ToastUtil.showMsgInCenterLong(mContext, "读取聊天记录失败：" + strErr.toString());
        }
        adapter.notifyDataSetChanged();
        // Offline login or no network leaves only the recent chats in the list.
        if (!app.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
            return;
        }
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Both requests run one after the other on the worker thread into fresh local
                // lists, which the UI callback reads only after both have returned.
                final StringBuffer err = new StringBuffer();
                final List<WorkGroup> groups = new ArrayList<>();
                final List<WorkGroup> contacts = new ArrayList<>();
                final boolean groupsOk = app.getSurveyLogic().getWorkGroupListFromServer(groups, err);
                final boolean contactsOk = app.getSurveyLogic().getContactsFromServer(contacts, err);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Even on failure, whatever either list received is still added below.
                        if (!groupsOk || !contactsOk) {
                            ToastUtil.showMsgInCenterLong(mContext, "获取工作组和联系人失败：" + err.toString());
                        }
                        // Groups are appended before contacts, after the recent chats, which gives
                        // the list order.
                        for (WorkGroup group : groups) {
                            addTarget(ChatActivity.TEAM, group.getAccid(), group.getWorkId(), group.getName(), null);
                        }
                        for (WorkGroup contact : contacts) {
                            // Contacts arrive as WorkGroup entries each holding Personals; an
                            // entry with a null list is skipped.
                            if (contact.getPersonals() == null) {
                                continue;
                            }
                            for (Personal personal : contact.getPersonals()) {
                                // Disabled people and the logged-in user are never offered as
                                // targets.
                                if (!personal.isNotEnable() && !app.getUserID().equals(personal.getId())) {
                                    addTarget(ChatActivity.P2P, personal.getAccid(), personal.getId(), personal.getName(), personal.getIconUrl());
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * An empty accid is dropped, and any accid already in targetList, recent chats included, is
     * skipped. Example: a contact whose accid equals a recent chat's id keeps only the recent-chat
     * row.
     */
    private void addTarget(int type, String accid, String chatid, String name, String iconUrl) {
        if (TextUtils.isEmpty(accid)) {
            return;
        }
        for (ChatBasic basic : targetList) {
            if (accid.equals(basic.getId())) {
                return;
            }
        }
        ChatBasic basic = new ChatBasic();
        basic.setType(type);
        basic.setId(accid);
        basic.setChatid(chatid);
        basic.setName(name);
        basic.setIconUrl(iconUrl);
        targetList.add(basic);
    }

    private void confirmShare(final ChatBasic basic) {
        // The same offline-login and network checks as elsewhere, done before the confirmation
        // dialog is shown.
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        LogoffDialog dialog = new LogoffDialog(mContext, null, "确定分享给" + basic.getName() + "？", 2);
        dialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog dlg) {
                dlg.dismiss();
                // The confirmation is dismissed before share shows its progress dialog.
                share(basic);
            }

            @Override
            public void setcancel(LogoffDialog dlg) {
                dlg.dismiss();
            }
        });
        dialog.setOperateStr("否", "是");
        dialog.show();
        dialog.setWH(0.85, 0.22);
    }

    private void share(ChatBasic basic) {
        // target is read later from the worker thread in shareToServer and postShare and from the
        // UI thread in onShareResult.
        target = basic;
        personalList.clear();
        workGroupList.clear();
        targetIds.clear();
        targetIds.add(basic.getChatid());
        // In ChatBasic the id is the accid and chatid is the person or work group id; the new
        // Personal or WorkGroup copies that mapping for sendShareMessage and ChatActivity.
        if (basic.getType() == ChatActivity.P2P) {
            Personal personal = new Personal();
            personal.setId(basic.getChatid());
            personal.setAccid(basic.getId());
            personal.setName(basic.getName());
            personal.setIconUrl(basic.getIconUrl());
            personalList.add(personal);
        } else {
            WorkGroup workGroup = new WorkGroup();
            workGroup.setWorkId(basic.getChatid());
            workGroup.setAccid(basic.getId());
            workGroup.setName(basic.getName());
            workGroupList.add(workGroup);
        }
        progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        progressDialog.setTitle("正在分享");
        progressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                Gallery mediaOwner = null;
                // Only snapshot and work-order shares look up media. TaskDczfTb is assigned to the
                // Gallery variable, so its id keys the same media lookup.
                if (shareType == ShareType.GALLERY) {
                    mediaOwner = (Gallery) getIntent().getSerializableExtra(SHARE_GALLERY);
                } else if (shareType == ShareType.TASK) {
                    mediaOwner = (TaskDczfTb) getIntent().getSerializableExtra(SHARE_TB);
                }
                // No owner (cloud, app, spot or a missing extra) goes straight to postShare with
                // an empty list on this worker thread.
                if (mediaOwner == null) {
                    postShare(new ArrayList<Media>());
                    return;
                }
                // 有多媒体时先上传，结果经 mHandler 回来再提交分享
                ArrayList<Media> medias = new ArrayList<>();
                if (!GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(mediaOwner.getId(), medias, strErr)) {
                    // A failed database read takes the same handler path as a failed upload;
                    // msg.obj is null there, so strErr supplies the text.
                    mHandler.sendEmptyMessage(UptmpDbManager.Upload_Fail);
                } else if (medias.isEmpty()) {
                    // A gallery with no stored media skips the upload.
                    postShare(medias);
                } else {
                    // The upload result comes back later as a message on mHandler, not as a return
                    // value.
                    UptmpDbManager.getInstance(mContext).uploadMediaFilesToOss(app, medias, mediaOwner, mHandler, strErr);
                }
            }
        });
    }

    /**
     * Created without a Looper argument, this Handler uses the looper of the thread that builds
     * the activity, the UI thread. On success msg.obj is the uploaded media list, and postShare
     * goes back to a worker because it makes network calls.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UptmpDbManager.Upload_Success) {
                final List<Media> medias = (List<Media>) msg.obj;
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        postShare(medias);
                    }
                });
            } else if (msg.what == UptmpDbManager.Upload_Fail) {
                // A message object from the uploader is preferred over strErr as the error text.
                onShareResult(false, "多媒体上传失败：" + (msg.obj == null ? strErr.toString() : msg.obj));
            }
        }
    };

    /**
     * Any exception from a media's share JSON reaches postShare's catch and fails the whole share.
     */
    private JSONArray mediaJson(List<Media> medias) throws Exception {
        JSONArray array = new JSONArray();
        for (Media media : medias) {
            array.put(media.getShareJson());
        }
        return array;
    }

    /**
     * Person and group targets use separate endpoints with the same arguments; targetIds holds a
     * person id or a work id to match, and the call fills shareId and imageUrl.
     */
    private boolean shareToServer(StringBuffer shareId, String dataId, String json, int type, StringBuffer imageUrl) {
        if (target.getType() == ChatActivity.P2P) {
            return app.getSurveyLogic().shareGallery(shareId, dataId, json, type, targetIds, imageUrl, strErr);
        }
        return app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, dataId, json, type, targetIds, imageUrl, strErr);
    }

    //提交分享并发分享消息，在子线程中执行
    private void postShare(List<Media> medias) {
        StringBuffer shareId = new StringBuffer();
        StringBuffer imageUrl = new StringBuffer();
        String extra = "";
        JSONObject msgJson = new JSONObject();
        boolean success;
        try {
            msgJson.put("username_from", StringUtil.getString(app.getUserName(), ""));
            if (shareType == ShareType.GALLERY) {
                Gallery gallery = (Gallery) getIntent().getSerializableExtra(SHARE_GALLERY);
                JSONObject json = gallery.getShareJson();
                json.put("list", mediaJson(medias));
                // The server type is 0 for snapshots and 1 for work orders and spots.
                success = shareToServer(shareId, gallery.getId(), json.toString(), 0, imageUrl);
                msgJson.put("id", gallery.getId());
                msgJson.put("heading", gallery.getGalleryName());
                msgJson.put("loc", gallery.getName());
                msgJson.put("type", gallery.getType());
            } else if (shareType == ShareType.CLOUD) {
                String requestId = getIntent().getStringExtra(SHARE_REQUEST_ID);
                // Cloud shares have their own endpoint pair and send only the request id, with no
                // JSON payload.
                success = target.getType() == ChatActivity.P2P
                        ? app.getSurveyLogic().shareCloud(shareId, requestId, targetIds, imageUrl, strErr)
                        : app.getSurveyLogic().shareCloudByWorkGroupIds(shareId, requestId, targetIds, imageUrl, strErr);
                msgJson.put("id", requestId);
                msgJson.put("analyseType", getIntent().getIntExtra(SHARE_ANALYSE_TYPE, 0));
                msgJson.put("num", StringUtil.getString(getIntent().getStringExtra(SHARE_NUM), "null", ""));
                msgJson.put("requestTime", StringUtil.getString(getIntent().getStringExtra(SHARE_REQUEST_TIME), "null", ""));
            } else if (shareType == ShareType.TASK) {
                TaskDczfPrj prj = (TaskDczfPrj) getIntent().getSerializableExtra(SHARE_PRJ);
                TaskDczfTb tb = (TaskDczfTb) getIntent().getSerializableExtra(SHARE_TB);
                JSONObject prjJson = prj.getShareJson();
                JSONObject tbJson = tb.getShareJson();
                tbJson.put("list", mediaJson(medias));
                prjJson.put("tb", tbJson);
                JSONObject param = new JSONObject();
                param.put("prj", prjJson);
                success = shareToServer(shareId, prj.getId(), param.toString(), 1, imageUrl);
                msgJson.put("id", prj.getId());
                msgJson.put("heading", prj.getPrjName());
                msgJson.put("loc", prj.getAddress());
                msgJson.put("type", "");
            } else if (shareType == ShareType.CONFIG_TASK) {
                ConfigTaskInfo taskInfo = (ConfigTaskInfo) getIntent().getSerializableExtra(SHARE_TASK_INFO);
                ConfigTaskTuban tuban = (ConfigTaskTuban) getIntent().getSerializableExtra(SHARE_TUBAN);
                String id = "", heading = "", loc = "";
                // For each field, a name containing "tbmc" sets heading and one containing "xzqmc"
                // sets loc, the last match winning; id takes the first name ending in "f_id".
                // Example: fields "f_id" then "x_f_id" give the first one's value.
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.contains("tbmc")) {
                        heading = String.valueOf(taskField.getValue());
                    }
                    if (taskField.f_fieldname.contains("xzqmc")) {
                        loc = String.valueOf(taskField.getValue());
                    }
                    if (TextUtils.isEmpty(id) && taskField.f_fieldname.endsWith("f_id")) {
                        id = String.valueOf(taskField.getValue());
                    }
                }
                JSONObject param = new JSONObject();
                param.put("info", taskInfo.getShareJson());
                JSONObject tbJson = tuban.getShareJson();
                tbJson.put("list", mediaJson(medias));
                param.put("tb", tbJson);
                success = shareToServer(shareId, id, param.toString(), 1, imageUrl);
                msgJson.put("id", id);
                // Concatenation with "" turns the biz id into a string for the message.
                msgJson.put("bizId", taskInfo.f_bizid + "");
                msgJson.put("heading", heading);
                msgJson.put("loc", loc);
                // Only spot shares pass a non-empty extra, the biz name, to sendShareMessage.
                extra = taskInfo.f_bizname;
            } else {
                // 应用分享只发一条文字消息
                success = true;
            }
            // Added for every type and empty when the server filled no image URL.
            msgJson.put("image_url", imageUrl.toString());
        } catch (Exception e) {
            // The exception message replaces any earlier error text before the failure is
            // reported.
            strErr.setLength(0);
            strErr.append(e.getMessage());
            success = false;
        }
        if (!success) {
            onShareResult(false, "分享失败，网络请求失败：" + strErr.toString());
            return;
        }
        // Type 4 (app) sends a fixed recommendation sentence with the app name; every other type
        // sends the message JSON as text.
        String content = shareType == 4 ? "推荐你使用" + getString(R.string.app_name) + "，登录后即可和同事一起工作" : msgJson.toString();
        boolean sent = app.getSurveyLogic().sendShareMessage(mHandler, personalList, workGroupList, content, shareType,
                shareId.toString(), extra, strErr);
        // The error text is built even when sending succeeds; onShareResult shows it only on
        // failure.
        onShareResult(sent, "分享消息发送失败：" + strErr.toString());
    }

    /**
     * Callable from any thread; all dialog, toast and navigation work is posted to the UI thread.
     */
    private void onShareResult(final boolean success, final String error) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The guard skips dismissing when no dialog exists or it is already closed.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!success) {
                    ToastUtil.showMsgInCenterLong(mContext, error);
                    return;
                }
                ToastUtil.showMsgInCenterLong(mContext, "分享成功！");
                // The broadcast tells chat screens to reload messages so the new share message
                // shows.
                sendBroadcast(new Intent(ChatActivity.BROADCAST_REFRESH_MSG));
                // The chat opens with whichever of the two lists holds the target, passing null
                // for the other.
                ChatActivity.start(mContext, target.getType(),
                        personalList.isEmpty() ? null : personalList.get(0),
                        workGroupList.isEmpty() ? null : workGroupList.get(0));
                finish();
            }
        });
    }
}
