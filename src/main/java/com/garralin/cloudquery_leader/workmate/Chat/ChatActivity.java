/*
 * Runs one chat screen, either a one-to-one chat or a work-group chat chosen by the chatType
 * extra, backed by the local chat database and NIMClient's message and team services. On start it
 * loads the newest page of stored messages into chatList and hands them to a ChatAdapter,
 * registers four broadcast receivers, and pulls up to a week of server history on a worker thread;
 * onMessageIncoming then drops already stored messages, saves the rest and reloads the list.
 * Image, audio and video sends show a placeholder row first, and every successful send adds a
 * final row and updates the stored session summary. Shared items in messages (cloud queries,
 * configuration tasks, galleries and daily tasks) are previewed, accepted, opened or cancelled.
 * Those paths run server calls, downloads and local database writes on worker threads, then write
 * a share state back to both the message row in the database and the matching entry in chatList.
 * Most paths share strErr, mProgressDialog and chatList.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.ContactsActivity;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import java.util.Iterator;
import android.widget.Toast;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import android.app.NotificationManager;
import android.os.Bundle;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import androidx.core.content.ContextCompat;
import app.media.PickerActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.workmate.CloudServiceSelectActivity;
import com.garralin.cloudquery_leader.workmate.DailyTaskTbListSelectActivity;
import com.garralin.cloudquery_leader.workmate.QuickSnapSelectActivity;
import com.garralin.cloudquery_leader.workmate.WorkGroupDetailActivity;
import com.garralin.cloudquery_leader.workmate.WxCameraActivity;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.workmate.MediaSlideActivity;
import java.io.Serializable;
import android.content.IntentFilter;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import org.json.JSONException;
import org.json.JSONObject;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.workmate.PersonalDetailActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import java.util.HashMap;
import java.util.UUID;
import com.netease.nimlib.sdk.team.TeamService;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.workmate.NoticeDetailActivity;
import com.garralin.cloudquery_leader.workmate.bean.Notice;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

/**
 * Activity that is also its own click listener. Only the send button is routed to onClick, and
 * only while the input holds non-blank text, because the text watcher in initView attaches and
 * detaches the listener.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Action for MyBroadcastReceiver, which appends one incoming ChatMessage to the open session.
	 * BROADCAST_REFRESH_MSG is built from it, so changing this value also changes the refresh
	 * action to this value followed by _Refreh_Msg.
	 */
	public static String BROADCAST_ACTION = "Chat";
	public static String BROADCAST_REFRESH_MSG = BROADCAST_ACTION + "_Refreh_Msg";
	/**
	 * Extra read by RefreshMsgBroadcastReceiver; a non-empty value renames the open work group and
	 * the title.
	 */
	public static String BUNDLE_GROUP_NAME = "BUNDLE_GROUP_NAME";
	/**
	 * Action whose chat_id extra closes this screen when it names the current peer or group.
	 */
	public static String BROADCAST_FINISH_ACTIVITY = "BROADCAST_FINISH_ACTIVITY";
    /**
     * Gap in milliseconds (1 * 60 * 1000 = 60000) above which a message row shows its time label.
     * Example: previous row at 10:00:00 and a new one at 10:01:30 gives 90000 > 60000, so the new
     * row shows its time; at 10:00:50 the gap is 50000 and it does not.
     */
    public static int TIME_SHOW = 1 * 60 * 1000;
	/**
	 * Chat type values carried in the chatType extra: P2P (1) reads the personal extra, TEAM (2)
	 * reads the workGroup extra. Much of the class compares m_ChatType with the literals 1 and 2
	 * instead, so those literals and these constants must stay equal.
	 */
	public static final int P2P = 1;
	public static final int TEAM = 2;
	/**
	 * Extra keys shared with the screens started from here and with the screens that start this
	 * one. Many methods write the same keys as string literals, so a constant and its literal must
	 * keep the same text.
	 */
	public static final String CHAT_P = "personal";
	public static final String CHAT_W = "workGroup";
	public static final String CHAT_SHARE_TARGET = "userTarget";

	public static final String CHAT_SHARE_TASK_DCZF_PRJ = "taskDczfPrj";
	public static final String CHAT_SHARE_TASK_DCZF_TB = "taskDczfTb";

	public static final String CHAT_SHARE_TASK_ONLINE_MEDIAS = "onlineMedias";
	public static final String CHAT_SHARE_CAN_ACCEPT = "canAccept";
	public static final String CHAT_SHARE_CAN_CANCEL = "canCancel";
	/**
	 * Both isOnline constants hold the same key, so the key alone cannot tell a gallery from a
	 * task; the payload extra that travels with it (gallery, taskDczfPrj or taskTaskInfo) decides
	 * which.
	 */
	public static final String CHAT_SHARE_GALLERY_ISONLINE = "isOnline";
	public static final String CHAT_SHARE_TASK_ISONLINE = "isOnline";

	public static final String CHAT_SHARE_TASK_CONFIG_TASK_INFO = "taskTaskInfo";
	public static final String CHAT_SHARE_TASK_CONFIG_TASK_TUBAN = "taskTaskTuban";

	public static final String CHAT_SHARE_GALLERY = "gallery";

	public static final String CHAT_SHARE_CLOUDID = "cloudid";
	public static final String CHAT_SHARE_ANALYSE_TYPE = "analyseType";

	public static final String CHAT_SHARE_OPER = "shareoper";
	public static final String CHAT_SHAREID = "shareId";

	public static final String CHAT_TYPE = "chatType";
	public static final String CHAT_ID = "chat_id";
	public static final String CHAT_MSGID = "msgId";
	public static final String CHAT_SHARE_ACCEPTEDID = "shareAcceptedId";

	/**
	 * initView passes the literals 113 (album picker) and 114 (camera screen), and
	 * onActivityResult tests those literals, so these constants and the literals must agree.
	 */
	private static final int PHOTO_CODE = 113;										//the code for calling system camera to take photo
	private static final int WXCAMERA_CODE = 114;									//the code for calling wx camera to take photo
	/**
	 * Equals the 180 passed to audioRecordBt.setMaxRecordTime in initView.
	 */
	private static final int MAX_AUDIO_TIME = 180;									// audio record max time, unit:second

	private View ly_take_photo;
    private View ly_album;

	private ViewGroup viewGroup;
    /**
     * Message list with a pull-down header; pulling the header loads the next older page from the
     * local database through page.
     */
    private PullListView chatHistoryLv;
    private ImageView iv_add;
    private View ly_add_share,ly_task,iv_quick_snap,iv_cloud_query;
    private ImageView iv_audio_switch;
    private EditText et_send;
    private AudioRecordButton audioRecordBt;
    private Button bt_send;
	private File tmpPicFile;
    // 软键盘弹出前记录的窗口高度
    private int firstHeight;

	/**
	 * Banner for the newest pinned, unread group notice; refreshTopNoticeView shows or hides it
	 * and sets topNotice and topNoticeId, which the banner's click handler reads.
	 */
	private View view_top_notice;
	private TextView tv_top_notice_title;
    //当前顶置消息
    private ChatMessage topNotice;
    //当前顶置消息需要的id
    private String topNoticeId;

	/**
	 * Current user's id, display name and icon URL, read in onCreate; they go into the remote
	 * extension of every outgoing message and into the icon update after each send.
	 */
	private String userId;
	private String username;
	private String userIconUrl;

	/**
	 * Rebuilt on every initData call, so a reload replaces the adapter together with its item
	 * click routing.
	 */
	private ChatAdapter chatAdapter;
    /**
     * Rows in display order from top to bottom. initData fills it from the newest database page
     * reversed, older pages are inserted at index 0 and new messages are appended at the end.
     * Share-state changes are written here as well as in the database and then pushed with
     * chatAdapter.setChatList.
     */
    private List<ChatMessage> chatList = new ArrayList<ChatMessage>();
    /**
     * initData resets it to 0 and each header pull increments it before loading, so it always
     * names the oldest page currently shown.
     */
    private int page = 0;// 当前显示页面
    /**
     * Error buffer passed to nearly every database and server call in this class, from both the UI
     * thread and worker threads. Toasts and the share-state checks read its text after a failed
     * call.
     */
    StringBuffer strErr = new StringBuffer();
	/**
	 * Result of the last personal-detail lookup, written on a worker thread and read in the UI
	 * runnable posted afterward.
	 */
	private boolean m_bResult;

	private FinishAcBroadcastReceiver finishAcBroadcastReceiver;//广播接收者
	private SurveyApp mApp;
	private MyBroadcastReceiver mBroadcastReceiver;
	private GallerySaveBroadcastReceiver mGallerySaveBroadcastReceiver;
	private RefreshMsgBroadcastReceiver mRefreshMsgBroadcastReceiver;
	/**
	 * Shared progress dialog created in onCreate. Other paths recreate it only if null, set its
	 * message, show it, and dismiss it on their own completion path.
	 */
	private ProgressDialog mProgressDialog = null;

    /**
     * 聊天类型，1代表p2p，2代表群聊
     */
    private int m_ChatType;											//聊天的类型，1：人对人  2：群
	private String m_Id;												//聊天所属的类的ID，传递rid ...
    private Personal m_personal = new Personal();						//点对点聊天时，为用户到对象
	private WorkGroup m_workGroup = new WorkGroup();					//群组聊天时的群组信息

	/**
	 * Pending share update taken from the share.oper broadcast. onNewIntent applies it to the
	 * matching row and then clears all three fields; while chatList is empty the values stay
	 * pending.
	 */
	private String mNeedUpdateMsgId = null;
	private int mShareOperType = 0;									//共享操作类型
	private String mShareAcceptedId = null;							//接收者id

	/**
	 * Collects per-service failures in acceptCloud; reset before the save loop and, when non-empty
	 * afterward, shown in place of the success path.
	 */
	private StringBuffer cloudErr = new StringBuffer();

	/**
	 * Set by initData when the local business list contains the id "6"; acceptTask and previewTask
	 * refuse to fetch anything without it.
	 */
	private boolean hasDczfBiz = false;						//是否有调绘质检功能

	//刷新消息广播
	private class RefreshMsgBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads page 0 from the database and rebuilds the adapter, so rows that were only
            // appended in memory are replaced by what is stored.
            initData();// 更新列表消息

            // Only a non-empty group name is applied, and only in a group chat with a group
            // object; an empty or missing extra leaves the title alone.
            if(intent.hasExtra(BUNDLE_GROUP_NAME) && intent.getStringExtra(BUNDLE_GROUP_NAME) != null && !TextUtils.isEmpty(intent.getStringExtra(BUNDLE_GROUP_NAME))){
                if(m_ChatType == 2 && m_workGroup!=null){
                    m_workGroup.setName(intent.getStringExtra(BUNDLE_GROUP_NAME));
                    setTitle(m_workGroup.getName());
                }
            }
        }

	}

	//结束广播
	private class FinishAcBroadcastReceiver extends  BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Leaves the screen only when chat_id equals the accid of the current peer (type 1) or
            // group (any other type); a broadcast for another chat returns with no effect. The
            // contacts screen is started before finish so the user lands there.
            String chat_id = intent.getStringExtra("chat_id");
            if(m_ChatType == 1){
               if(!m_personal.getAccid().equals(chat_id)){
                   return;
               }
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

	private class GallerySaveBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Records a share-state change announced by another screen; it is applied to chatList
            // later, in onNewIntent. A broadcast without msgId leaves any earlier pending values
            // in place.
            String msgId = intent.getStringExtra("msgId");
            int shareOper = intent.getIntExtra("shareoper", 0);
            String shareAcceptedId = intent.getStringExtra("shareAcceptedId");
            if (!TextUtils.isEmpty(msgId)) {
                mNeedUpdateMsgId = msgId;
                mShareOperType = shareOper;
                mShareAcceptedId = shareAcceptedId;
            }
        }

	}

	//接收分享的云查询结果
	private void acceptCloud(final String shareId, final String msgId, final int analyseType){
		// Checks run in order: empty share id, offline login, then no network. Each shows a toast
		// and returns before the dialog appears.
		if (TextUtils.isEmpty(shareId)){
			ToastUtil.showMsg(mContext, "分享id为空");
			return;
		}
		if (!mApp.isOnlineLogin()){
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)){
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}

		if(mProgressDialog==null)
		{
			mProgressDialog=new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();

		// Filled by the worker thread; the final success runnable also reads it for the request id
		// passed to afterSaveShare.
		final List<CloudService> cloudServices = new ArrayList<>();
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				boolean isSuccess = false;
				// Group chats and one-to-one chats fetch the shared services through different
				// server calls; both fill cloudServices and report errors in strErr.
				if (m_ChatType == TEAM){
					isSuccess=mApp.getSurveyLogic().acceptShareCloudInWorkGroup(shareId, cloudServices, strErr);
				}else{
					isSuccess =mApp.getSurveyLogic().acceptShareCloud(shareId, cloudServices, strErr);
				}

				// A service without an id or request id cannot be stored or downloaded, so one
				// such entry fails the whole accept.
				boolean hasNullTypeMark = false;
				for (CloudService service : cloudServices){
					if (TextUtils.isEmpty(service.id) || TextUtils.isEmpty(service.requestId)){
						hasNullTypeMark = true;
					}
				}
				// Failure path for an unsuccessful call, an empty result or an incomplete service.
				// The row's share state changes only when the error text contains 分享已被取消 (state 2)
				// or 已被删除 (state 3); any other error just shows the toast.
				if (!isSuccess || cloudServices.size() == 0 || hasNullTypeMark){
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}

							ToastUtil.showMsg(mContext, "接收分享失败：" + strErr.toString());
							if (strErr.toString().contains("分享已被取消")) {
								//更改共享状态为已取消
								if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2,null,msgId,strErr)){
									// Mirrors the database update in chatList so the adapter shows
									// the new state without a reload; only the first row with this
									// id is changed.
									for (int i = 0;i<chatList.size();i++){
										if (chatList.get(i).getId().equals(msgId)){
											chatList.get(i).setIsSaveShare(2);
											break;
										}
									}
									if (chatAdapter != null){
										chatAdapter.setChatList(chatList);
									}else{
										return;
									}
								}else{
									return;
								}
							}else if (strErr.toString().contains("已被删除")){
								//更改共享状态为已失效
								if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3,null,msgId,strErr)){
									for (int i = 0;i<chatList.size();i++){
										if (chatList.get(i).getId().equals(msgId)){
											chatList.get(i).setIsSaveShare(3);
											break;
										}
									}
									if (chatAdapter!=null){
										chatAdapter.setChatList(chatList);
									}else{
										return;
									}
								}else{
									return;
								}
							}

						}
					});
					return;
				}



				// The user's permitted tags are the union of the analysis-node tags and the
				// cloud-node tags.
				List<CloudTag> tags = new ArrayList<>();
				List<CloudTag> analyseNodeTags = CloudUtil.getCloudTagsFromNodes(mApp.getAnalyseNodeList());
				List<CloudTag> cloudNodeTags = CloudUtil.getCloudTagsFromNodes(mApp.getCloudNodeList());
				if (analyseNodeTags != null && analyseNodeTags.size() > 0){
					tags.addAll(analyseNodeTags);
				}
				if (cloudNodeTags != null && cloudNodeTags.size() >0){
					tags.addAll(cloudNodeTags);
				}
				//未配置任何云标签时同样视为无权限
				boolean hasPermission = false;
				// Every shared service's tag must be among the permitted tags. Example: permitted
				// {A, B} with services tagged A and C gives false at C; with no permitted tags at
				// all the loop is skipped and permission stays false.
				if (!CollectionUtil.isEmpty(tags)){
					hasPermission = true;
					for (CloudService cloud : cloudServices){
						boolean isConfiged = false;		//标识该登录用户对这个云服务是否设置了云查询权限
						for (CloudTag tag : tags){
							if (cloud.tag.equals(tag.getTag())){
								isConfiged = true;
								break;
							}
						}
						if (!isConfiged){
							hasPermission = false;
							break;
						}
					}
				}
				// analyseType 0 reports the cloud-query permission as missing, any other value the
				// cloud-analysis permission.
				if (!hasPermission){
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							if (analyseType == 0){
								ToastUtil.showMsgInCenterLong(mContext,"您的云查询权限不足，无法查看和接收");
							}else{
								ToastUtil.showMsgInCenterLong(mContext, "您的云分析权限不足，无法查看和接收");
							}

						}
					});
					return;
				}

				// Each service is stored as type 2, state 0 and not a preview, then either its PDF
				// (typeMark 1) or its result database (any other typeMark) is fetched. A failure
				// in one service is appended to cloudErr and the loop goes on to the next service.
				cloudErr.setLength(0);
				for (CloudService cloud : cloudServices){
					cloud.type=2;
					cloud.state=0;
					cloud.isPreview = false;

					// A service that cannot be inserted locally is skipped before any download is
					// tried.
					if(!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloud,strErr)){
						cloudErr.append("数据加载失败：").append(strErr);
						continue;
					}

					//下载pdf文件
					if (cloud.typeMark == 1){
						// PDFs go under USER_PATH/cloud/pdf/<requestId>/<id>/, one folder per
						// service.
						String pdfDir = SurveyApp.USER_PATH+File.separator+"cloud"+File.separator+"pdf"+File.separator+cloud.requestId+File.separator+cloud.id+File.separator;
						String pdfName = "";
						String bhStr = cloud.bh;
						// A numeric bh lower than the last stored analysis number plus 2 gets a
						// NO. prefix. Example: bh "5" with last number 4 gives 5 < 6, so the file
						// is NO.5 followed by the tag and p.pdf; bh "9" with last number 4 keeps
						// 9. A non-numeric bh is used as it is.
						if (StringUtil.isNumeric(bhStr)){
							int lastBh = CloudDbManager.getInstance(mContext.getApplicationContext()).getLastAnalyseBh(strErr);
							//当前服务bh小于lastBh+2
							if (Integer.valueOf(cloud.bh) < lastBh + 2){
								bhStr = "NO." + cloud.bh;
							}
						}

						pdfName = bhStr+cloud.tag+"p.pdf";
						// The assignment inside the condition sets pdfPath before the existence
						// check, so pdfPath is filled even when the download reports success but
						// no file is found.
						if(!mApp.getSurveyLogic().downloadCloudAnalysePdf(pdfDir, pdfName, 1, cloud.fromId,cloud.tag,strErr)
								||!FileUtil.isFileExist(cloud.pdfPath = pdfDir+pdfName))
						{
							cloudErr.append("数据下载失败：");
							cloudErr.append(strErr);
							continue;
						}

						//下载下来是0KB文件
						try {
							// A zero-byte PDF marks the service failed (state 3) in the database
							// and counts as an error for this service.
							if(FileUtil.getFileSize(pdfDir+pdfName) == 0){
								cloud.state = 3;
								Log.e("haha", " 获取到的pdf文件大小为0");
								if(!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloud, strErr)){
								  Log.e("haha", "run: " + strErr);
								}
								cloudErr.append("云分析失败：");
								cloudErr.append(strErr);
								continue;
							}
						} catch (IOException e) {
							cloudErr.append("数据读取失败：");
							cloudErr.append(strErr);
							continue;
						}

						// A non-empty path read back through StringUtil.getString marks the
						// service finished (state 1) and stores it with updateCloudAnalyze;
						// otherwise the service is marked state 3 and counted as failed.
						if(!TextUtils.isEmpty(StringUtil.getString(cloud.pdfPath, "null", "")))
						{
							cloud.state = 1;
							if(!CloudDbManager.getInstance(mContext).updateCloudAnalyze(cloud, strErr)) {
								Log.e("haha", "run: " + strErr);
							}
						}
						else
						{
							cloud.state = 3;
							if(!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloud, strErr)) {
								Log.e("haha", "run: " + strErr);
							}
							cloudErr.append("云分析失败：");
							cloudErr.append(strErr);
							continue;
						}
					}else{
						//云服务url不存在时重新获取，再下载结果
						if((TextUtils.isEmpty(cloud.url)||"null".equals(cloud.url))
								&& TextUtils.isEmpty(cloud.url=mApp.getSurveyLogic().getCloudServiceDbUrl(cloud.fromId,cloud.tag,strErr))
								|| !mApp.getSurveyLogic().downloadCloudResult(cloud.id, cloud.url,strErr))
						{
							// Reached when the service had no URL (empty or the text "null") and a
							// fresh lookup by fromId and tag returned none, or when downloading
							// the result database failed. Because && binds tighter than ||, a
							// service that already has a URL skips the lookup and goes straight to
							// downloadCloudResult.
							cloudErr.append("数据加载失败：");
							cloudErr.append(strErr);
							continue;
						}
						//下载下来是0KB文件
						if(!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH+File.separator+cloud.id +".db")){
							// The result database is expected at CLOUD_TEMP_PATH/<id>.db; a
							// missing or zero-byte file fails this service before import.
							cloudErr.append("数据下载失败：");
							cloudErr.append(strErr);
							continue;
						}else {
							try {
								if(FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH+File.separator+cloud.id +".db") == 0){
									cloud.state = 3;
									if(!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloud, strErr)){
										Log.e("haha", "run: " + strErr);
									}
									cloudErr.append("云查询分析失败：");
									continue;
								}
							} catch (IOException e) {
								cloudErr.append("数据读取失败：");
								continue;
							}
						}
						// Imports the downloaded result database into local storage; a failure
						// here is recorded but does not stop the loop.
						if(!CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(),SurveyApp.CLOUD_TEMP_PATH+File.separator+cloud.id+".db",strErr)){
							cloudErr.append("数据获取失败：");
							cloudErr.append(strErr);
						}
					}
				}
				// Always dismisses the dialog and, when any service failed, shows the collected
				// errors; the success runnable below is posted only when cloudErr is empty.
				ThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						if (cloudErr.length()>0){
							ToastUtil.showMsgInCenterLong(mContext,cloudErr.toString());
						}
					}
				});
				if (cloudErr.length()>0){
					return;
				}else{
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							ToastUtil.showMsg(mContext, "保存成功");
							// The first service's request id is stored as the accepted id on the
							// message.
							afterSaveShare(msgId, cloudServices.get(0).requestId);
						}
					});
				}

			}
		});
	}


	/**
	 * Resolves both paths canonically and accepts the target only if it lies strictly below
	 * baseDir. Example: a URL ending in /.. gives fileName "..", which resolves to the parent of
	 * dir; with dir one level below baseDir the canonical target equals baseDir, which lacks the
	 * trailing separator, so the result is false. An IOException also gives false.
	 */
	private static boolean isInsideDir(String baseDir, String dir, String fileName) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(dir, fileName).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void acceptConfigTask(final String bizId, final String taskId,
								  final String id, String msgId) {
		// Without a local configuration for bizId, the task's configuration package is downloaded
		// and parsed first, and on success the method calls itself again on the UI thread, which
		// repeats this check. With a configuration, the shared tuban is fetched, checked against
		// the work area and stored.
		if (AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(bizId) == null) {
			//未获取到任务,先请求服务器获取任务,将任务配置信息保存
			if(mProgressDialog==null) {
				mProgressDialog = new ProgressDialog(mContext);
				Common.SetProgressDialog(mProgressDialog, 0);
			}
			// Shown only if not already up, so the second pass after parsing keeps the same dialog
			// on screen.
			if (!mProgressDialog.isShowing()){
				mProgressDialog.setMessage("数据获取中...");
				mProgressDialog.show();
			}

			ThreadUtil.runOnSubThreadC(new Runnable() {
				@Override
				public void run() {
					boolean bResult = false;
					StringBuffer buffer = new StringBuffer();
					// buffer receives the configuration package URL; the second buffer is not read
					// here.
					if (app.getSurveyLogic().getConfigTaskDbUrlById(bizId,
							buffer, new StringBuffer(), strErr)) {
						String settingUrl = buffer.toString();
						if (TextUtils.isEmpty(settingUrl)) {
							//无URL ，服务器无该任务信息，已不存在
							bResult = false;
						} else {
							String dst = SurveyApp.TEMP_PATH;
							String surveyTaskRelativeFileName = "";
							if (!TextUtils.isEmpty(settingUrl)) {
								// The file name is the text after the last path separator.
								// Example: a URL ending in /a/b/task.db gives task.db; a URL
								// without a separator leaves the name empty and nothing is
								// downloaded.
								int index = settingUrl.lastIndexOf(File.separator);
								if (index != -1) {
									surveyTaskRelativeFileName = settingUrl.substring(index + File.separator.length());//路径名称
								}
							}
							if (!TextUtils.isEmpty(surveyTaskRelativeFileName)) {
								FileUtil.mkDirs(dst);
								File localTaskFile = new File(dst, surveyTaskRelativeFileName);
								// Any older copy in TEMP_PATH is deleted so the parser reads only
								// the new download.
								if (localTaskFile.exists()) {
									localTaskFile.delete();
								}
								// getObsUrl may turn the stored URL into a download URL; when it
								// returns nothing the original URL is used.
								String surveyTaskDownloadUrl = mApp.getSurveyLogic().getObsUrl(settingUrl, strErr);
								if (TextUtils.isEmpty(surveyTaskDownloadUrl)) {
									surveyTaskDownloadUrl = settingUrl;
								}

								if (mApp.getSurveyLogic().downloadSamllFile(localTaskFile, strErr, surveyTaskDownloadUrl)) {
									try {
										// Parse exceptions are caught and their message appended
										// to strErr, leaving bResult false.
										ParserConfigTaskManager.getInstance().parserTask(bizId,
												false, 0,0, localTaskFile.getAbsolutePath());
										// Stores 999 under the bizId key in SP_BIZ_SETTING after a
										// successful parse.
										SharedPrefrencesUtil.saveData(mContext,
												"SP_BIZ_SETTING", bizId, 999);
										bResult = true;
									} catch (Exception e) {
										e.printStackTrace();
										strErr.append(e.getMessage());
									}
								}
							}
						}
					}
					// Copied to an effectively final local so the UI runnable can read it.
					boolean finalBResult = bResult;
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (finalBResult) {
								// Second pass: the same method runs again on the UI thread and
								// repeats the configuration check before fetching the tuban.
								acceptConfigTask(bizId, taskId, id, msgId);
							} else {
								if(mProgressDialog!=null&&mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								// A failed lookup, download or parse marks the message with state
								// 4; the toast is shown only when writing that state fails.
								if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(4, null, msgId, strErr)){
									for(int i=0;i<chatList.size();i++){
										if(chatList.get(i).getId().equals(msgId)){
											chatList.get(i).setIsSaveShare(4);
											break;
										}
									}
									if(chatAdapter!=null)
										chatAdapter.setChatList(chatList);
								}else{
									ToastUtil.showMsgInCenterLong(mContext, "无任务权限");
								}
							}
						}
					});
				}
			});
		} else {
			// The task share id is required once the configuration exists.
			if (TextUtils.isEmpty(id)) {
				ToastUtil.showMsg(mContext, "任务分享id为空");
				return;
			}
			final ConfigTaskInfo info = new ConfigTaskInfo();
			final ConfigTaskTuban tuban = new ConfigTaskTuban();
			final List<Media> onlineMedias = new ArrayList<>();
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(mContext);
				Common.SetProgressDialog(mProgressDialog, 0);
			}
			mProgressDialog.setMessage("数据获取中...");
			mProgressDialog.show();
			ThreadUtil.runOnSubThreadC(new Runnable() {
				@Override
				public void run() {
					// Fills info, tuban and onlineMedias from the server in one call.
					boolean bResult = mApp.getSurveyLogic().previewShareConfigTask(
							id, info, tuban, onlineMedias, strErr);
					boolean inWorkArea = false;
					// The region check runs only when the call succeeded and the task is
					// configured for work areas; every other case sets inWorkArea true, leaving
					// bResult alone to decide.
					if (bResult && info.configWorkArea()) {
						// Without an xzqdm value the tuban is treated as outside the work area
						String xzqdm = null;
						for (TaskField field : tuban.getTaskFields()) {
							if ("f_xzqdm".equals(field.f_fieldname)) {
								xzqdm = String.valueOf(field.getValue());
								break;
							}
						}
						if(!TextUtils.isEmpty(xzqdm)){
							// The region list is loaded for the task's business id. A parent
							// region with children is matched only through its children; one
							// without children is matched on its own code. Example: xzqdm 110105
							// against a parent with children 110101 and 110105 matches; against a
							// childless region coded 110105 it also matches.
							List<RegionEntity> lstRegion = new ArrayList<>();
							if(mApp.getSurveyLogic().getRegionesByTaskId(info.f_bizid, lstRegion, strErr)){
								inWorkArea = false;
								if(CollectionUtil.isNotEmpty(lstRegion)){
									for(RegionEntity region : lstRegion){
										if(!CollectionUtil.isEmpty(region.getRegionEntityList())){
											for(RegionEntity child : region.getRegionEntityList()){
												if(xzqdm.equals(child.getCode())){
													inWorkArea = true;
													break;
												}
											}
											if(inWorkArea){
												break;
											}
										}else if(xzqdm.equals(region.getCode())){
											inWorkArea = true;
											break;
										}
									}
								}
							}
						}
					} else {
						inWorkArea = true;
					}
					// Both the server call and the work-area check must pass before the tuban is
					// stored.
					if (bResult && inWorkArea) {
						if (CollectionUtil.isNotEmpty(onlineMedias)) {
							for (Media m : onlineMedias) {
								if (m != null && !TextUtils.isEmpty(m.getDownloadUrl())) {
									String fileName = m.getDownloadUrl().
											substring(m.getDownloadUrl().lastIndexOf("/") + 1);
									// Task media go to GALLERY_DIR_PATH/<taskId>; the file name is
									// the part of the URL after the last slash, and a name that
									// would resolve outside GALLERY_DIR_PATH is skipped.
									String path = SurveyApp.GALLERY_DIR_PATH + File.separator + taskId;
									if (!isInsideDir(SurveyApp.GALLERY_DIR_PATH, path, fileName)) {
										continue;
									}
									boolean result = mApp.getSurveyLogic()
											.downloadFile(m.getDownloadUrl(), fileName, path, strErr);
									// A failed download leaves the media without a local path, but
									// it is still inserted later with the others.
									if (result) {
										m.setLocalPath(path + File.separator + fileName);
									}
								}
							}
						}
						ThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.dismiss();
								// The data manager works on CONFIG_TASK_PATH/<tablename>.db with
								// the tuban's fields as its columns.
								ConfigTaskDataManager configTaskDataManager = ConfigTaskDataManagerFactory.
										getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH
														+ File.separator + info.f_tablename + ".db",
												info.f_tablename, tuban.getTaskFields());
								// The tuban's f_id value becomes the accepted id stored on the
								// message.
								String tubanid = "";
								for (TaskField f : tuban.getTaskFields()) {
									if ("f_id".equals(f.f_fieldname)) {
										tubanid = String.valueOf(f.getValue());
										break;
									}
								}
								// If the tuban row cannot be inserted, no media are saved and the
								// share state is left unchanged.
								boolean flag = configTaskDataManager.insertData(tuban, strErr);
								if(!flag){
									ToastUtil.showMsgInCenterLong(mContext, "保存任务失败：" + strErr);
									return;
								}
								// A media insert failure makes the result partial but does not
								// stop the remaining media or the share-state update.
								if(CollectionUtil.isNotEmpty(onlineMedias)){
									for(Media m : onlineMedias){
										if(!configTaskDataManager.insertMedia(m, strErr)){
											flag = false;
										}
									}
								}
								// Partial success still counts as accepted: afterSaveShare runs
								// whether or not every media row was stored.
								ToastUtil.showMsg(mContext,  flag ? "保存成功" : ("任务部分保存成功：" + strErr));
								afterSaveShare(msgId, tubanid);
							}
						});
					} else {
						ThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(mProgressDialog!=null&&mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								// bResult true here means only the work-area check failed, so the
								// tuban is refused without changing the message state.
								if(bResult){
									ToastUtil.showMsgInCenterLong(mContext, "无此图斑作业区权限，无法接收");
								}else{
									ToastUtil.showMsg(mContext, strErr.toString());
									// Same error-text mapping as the other share paths: cancelled
									// gives state 2, deleted gives state 3, and the row in
									// chatList changes only after the database write succeeds.
									if (strErr.toString().contains("分享已被取消")) {
										if(ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)){
											for(int i=0;i<chatList.size();i++){
												if(chatList.get(i).getId().equals(msgId)){
													chatList.get(i).setIsSaveShare(2);
													break;
												}
											}
											if(chatAdapter==null){
												return;
											}
											chatAdapter.setChatList(chatList);
										}
									}else if(strErr.toString().contains("已被删除")){
										if(ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3, null, msgId, strErr)){
											for(int i=0;i<chatList.size();i++){
												if(chatList.get(i).getId().equals(msgId)){
													chatList.get(i).setIsSaveShare(3);
													break;
												}
											}
											if(chatAdapter==null){
												return;
											}
											chatAdapter.setChatList(chatList);
										}
									}
								}
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Accepts a gallery shared without a share id, looked up by its gallery id. Media are
	 * downloaded on the worker thread, and the gallery and its media are saved on the UI thread.
	 */
	private void acceptGallery(final String id, String msgId) {
		//接收随手拍
		if (TextUtils.isEmpty(id)) {
			ToastUtil.showMsg(mContext, "随手拍id为空");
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
				final Gallery gallery = new Gallery();
				boolean bResult = mApp.getSurveyLogic()
						.acceptSharedGallery(id, gallery, strErr);
				if (!bResult) {
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();
							ToastUtil.showMsg(mContext, strErr.toString());
							if (strErr.toString().contains("分享已被取消")) {
								if(ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)){
									for(int i=0;i<chatList.size();i++){
										if(chatList.get(i).getId().equals(msgId)){
											chatList.get(i).setIsSaveShare(2);
											break;
										}
									}
									if(chatAdapter==null){
										return;
									}
									chatAdapter.setChatList(chatList);
								}
							}else if(strErr.toString().contains("已被删除")){
								if(ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3, null, msgId, strErr)){
									for(int i=0;i<chatList.size();i++){
										if(chatList.get(i).getId().equals(msgId)){
											chatList.get(i).setIsSaveShare(3);
											break;
										}
									}
									if(chatAdapter==null){
										return;
									}
									chatAdapter.setChatList(chatList);
								}
							}
						}
					});
				} else {
					Runnable runnable = null;
					// With no online media only the gallery record is saved and its last-modify
					// time updated; otherwise each media file is downloaded first and then saved
					// with the gallery.
					if (CollectionUtil.isEmpty(gallery.getOnlineMediaList())) {
						runnable = new Runnable() {
							@Override
							public void run() {
								mProgressDialog.dismiss();
								// Stamps gallery type 907 before saving; both branches of this
								// method do the same.
								gallery.setGalleryType(907);
								if (GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery, true, strErr)) {
									if (!GalleryDbManager.getInstance(mContext)
											.updateLastModifyTimeByID(gallery.getBizid(),
													gallery.getId(), gallery.getLastModifyTime(), strErr)) {
										Log.e("haha", "run: " + strErr);
									}
									ToastUtil.showMsg(mContext, "保存成功");
									afterSaveShare(msgId, gallery.getId());
								} else {
									ToastUtil.showMsg(mContext, "保存随手拍失败：" + strErr);
								}
							}
						};
					} else {
						for (Media m : gallery.getOnlineMediaList()) {
							if (m == null || TextUtils.isEmpty(m.getDownloadUrl())) {
								continue;
							}
							// A missing extension for the media type is appended. Example: a URL
							// ending in /abc with TYPE_VIDEO gives abc.mp4, while one ending in
							// /abc.mp4 stays as it is; types other than video and audio default to
							// .jpg.
							String fileName = m.getDownloadUrl().substring
									(m.getDownloadUrl().lastIndexOf("/") + 1);
							String ext = ".jpg";
							switch (m.getType()) {
								case Media.TYPE_VIDEO:
									ext = ".mp4";
									break;
								case Media.TYPE_AUDIO:
									ext = ".mp3";
									break;
							}
							fileName = (fileName.endsWith(ext) ? fileName : fileName + ext);
							// Media for this gallery go under GALLERY_DIR_PATH/media/<id>, where
							// id is the gallery id passed in.
							String path = SurveyApp.GALLERY_DIR_PATH + File.separator
									+ "media" + File.separator + id;
							if (!isInsideDir(SurveyApp.GALLERY_DIR_PATH, path, fileName)) {
								continue;
							}
							boolean result = mApp.getSurveyLogic()
									.downloadFile(m.getDownloadUrl(), fileName, path, strErr);
							if (result) {
								m.setLocalPath(path + File.separator + fileName);
							}
						}
						runnable = new Runnable() {
							@Override
							public void run() {
								mProgressDialog.dismiss();
								gallery.setGalleryType(907);
								boolean flag = true;
								// The gallery must save before its media are written; a media
								// failure only turns the toast into a partial-success message.
								if (GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery, true, strErr)) {
									if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
										for (Media m : gallery.getOnlineMediaList()) {
											if (!GalleryDbManager.getInstance(mContext)
													.saveMediaToDb(m, gallery, true, strErr)) {
												flag = false;
											}
										}
									}
								} else {
									ToastUtil.showMsg(mContext, "保存随手拍失败：" + strErr);
									return;
								}
								ToastUtil.showMsg(mContext, flag ? "保存成功" : ("随手拍部分保存成功：" + strErr));
								afterSaveShare(msgId, gallery.getId());
							}
						};
					}
					// Exactly one of the two runnables is posted; the worker thread itself never
					// touches the views.
					ThreadUtil.runOnUiThread(runnable);
				}
			}
		});
	}

    /**
     * Accepts a gallery shared with a share id. Unlike acceptGallery it uses a work-group call in
     * group chats and stores media under the gallery's own id.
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
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final Gallery gallery = new Gallery();
                boolean result = true;
                // m_ChatType 2 is a work group; any other value uses the one-to-one accept call.
                if (m_ChatType == 2) {
                    result = mApp.getSurveyLogic().acceptSharedGalleryInWorkgroup(shareId, gallery, strErr);
                } else {
                    result = mApp.getSurveyLogic().acceptSharedNewGallery(shareId, gallery, strErr);
                }
                if (!result) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, strErr.toString());
                            // Only cancelled and deleted errors change the row's share state; any
                            // other error returns after the toast, skipping the adapter update at
                            // the end.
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
                if (CollectionUtil.isEmpty(gallery.getOnlineMediaList())) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            gallery.setGalleryType(907);
                            if (!GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery,
                                    true, strErr)) {
                                ToastUtil.showMsg(mContext, "保存随手拍失败：" + strErr);
                                return;
                            }
                            if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(),
                                    gallery.getId(), gallery.getLastModifyTime(), strErr)) {
                                Log.e("haha", "run: " + strErr);
                            }
                            ToastUtil.showMsg(mContext, "保存成功");
                            afterSaveShare(msgId, gallery.getId());
                        }
                    });
                } else {
                    // Downloads run one after another on the worker thread; a file that cannot be
                    // downloaded is skipped and keeps no local path.
                    for (final Media onlineMedia : gallery.getOnlineMediaList()) {
                        if (onlineMedia != null && !TextUtils.isEmpty(onlineMedia.getDownloadUrl())) {
                            final String fileName = onlineMedia.getDownloadUrl().substring(onlineMedia.getDownloadUrl().lastIndexOf("/") + 1);
                            String fileSuffix;
                            switch (onlineMedia.getType()) {
                                case Media.TYPE_VIDEO:
                                    fileSuffix = ".mp4";
                                    break;
                                case Media.TYPE_AUDIO:
                                    fileSuffix = ".mp3";
                                    break;
                                default:
                                    fileSuffix = ".jpg";
                            }
                            final String name = fileName.endsWith(fileSuffix) ? fileName : fileName + fileSuffix;
                            // The folder is GALLERY_DIR_PATH/media/<gallery id returned by the
                            // server>, not the share id.
                            final String path = SurveyApp.GALLERY_DIR_PATH + File.separator + "media" + File.separator + gallery.getId();
                            if (!isInsideDir(SurveyApp.GALLERY_DIR_PATH, path, name)) {
                                continue;
                            }
                            if (!mApp.getSurveyLogic().downloadFile(onlineMedia.getDownloadUrl(), name, path, strErr)) {
                                continue;
                            }
                            onlineMedia.setLocalPath(path + File.separator + name);
                        }
                    }
                    // Saves the gallery, then each media entry; a media failure makes the toast
                    // report partial success, and the share is still marked accepted.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            gallery.setGalleryType(907);
                            if (!GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery, true, strErr)) {
                                ToastUtil.showMsg(mContext, "保存随手拍失败：" + strErr);
                                return;
                            }
                            boolean flag = true;
                            if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                                for (Media media : gallery.getOnlineMediaList()) {
                                    if (!GalleryDbManager.getInstance(mContext).saveMediaToDb(media, gallery, true, strErr)) {
                                        flag = false;
                                    }
                                }
                            }
                            ToastUtil.showMsg(mContext, flag ? "保存成功" : "随手拍部分保存成功：" + strErr);
                            afterSaveShare(msgId, gallery.getId());
                        }
                    });
                }
            }
        });
    }

    /**
     * Accepts a shared daily task. Without the business with id 6 the message is marked with state
     * 4 and nothing is fetched.
     */
    private void acceptTask(final String taskId, final String shareId, final String msgId) {
        if (!hasDczfBiz) {
            // When state 4 cannot be written, a no-permission toast is shown and chatList is left
            // alone.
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
        // The share id is checked only after the permission case, so a message without permission
        // is marked even when its share id is empty.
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
                TaskDczfPrj taskPrj = new TaskDczfPrj();
                TaskDczfTb taskTb = new TaskDczfTb();
                boolean result = true;
                // Group and one-to-one chats use different accept calls that fill the same project
                // and tuban objects.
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
                    // Any existing project and tubans with this source id are removed before the
                    // new copy is inserted; a failed delete is shown but the insert still goes
                    // ahead.
                    final String delErr = strErr.toString();
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsgInCenterLong(mContext, delErr);
                        }
                    });
                }
                // Insertion order is project first, then tuban; if either fails the share state is
                // not updated.
                if (CollectionUtil.isEmpty(taskTb.getOnlineMediaList())) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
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
                            if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(taskTb.getBizid(),
                                    taskTb.getId(), taskTb.getLastModifyTime(), strErr)) {
                                Log.e("haha", "run: " + strErr);
                            }
                            ToastUtil.showMsg(mContext, "保存成功");
                            afterSaveShare(msgId, taskPrj.getId());
                        }
                    });
                } else {
                    for (final Media onlineMedia : taskTb.getOnlineMediaList()) {
                        if (onlineMedia != null && !TextUtils.isEmpty(onlineMedia.getDownloadUrl())) {
                            final String fileName = onlineMedia.getDownloadUrl().substring(onlineMedia.getDownloadUrl().lastIndexOf("/") + 1);
                            final String name = fileName;
                            // Daily-task media keep the exact file name from the URL, with no
                            // extension added, under GALLERY_DIR_PATH/<tuban id>.
                            final String path = SurveyApp.GALLERY_DIR_PATH + File.separator + taskTb.getId();
                            if (!isInsideDir(SurveyApp.GALLERY_DIR_PATH, path, name)) {
                                continue;
                            }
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
                            if (!GalleryDbManager.getInstance(mContext).insertDczfTbToDb(taskTb, false, strErr)) {
                                ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                return;
                            }
                            boolean flag = true;
                            if (CollectionUtil.isNotEmpty(taskTb.getOnlineMediaList())) {
                                for (Media media : taskTb.getOnlineMediaList()) {
                                    if (!GalleryDbManager.getInstance(mContext).saveMediaToDb(media, taskTb, false, strErr)) {
                                        flag = false;
                                    }
                                }
                            }
                            ToastUtil.showMsg(mContext, flag ? "保存成功" : "任务部分保存成功：" + strErr);
                            afterSaveShare(msgId, taskPrj.getId());
                        }
                    });
                }
            }
        });
    }

    /**
     * Marks a message as cancelled (state 2) in the database and, on success, in chatList; the
     * toast says which of the two outcomes happened.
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
            msg = "消息保存失败：" + strErr;
        }
        ToastUtil.showMsg(mContext, msg);
    }

    /**
     * Marks a message as accepted (state 1) with the local id of the saved item. If the database
     * write fails, chatList is not touched, so memory and storage keep the same state.
     */
    private void afterSaveShare(String msgId, String acceptId) {
        if (!ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, acceptId, msgId, strErr)) {
            return;
        } else {
            for (int i = 0; i < chatList.size(); i++) {
                if (chatList.get(i).getId().equals(msgId)) {
                    chatList.get(i).setIsSaveShare(1);
                    chatList.get(i).setShareAcceptedId(StringUtil.getString(acceptId, "null", ""));
                    break;
                }
            }
            if (chatAdapter != null) chatAdapter.setChatList(chatList);
        }
    }

    /**
     * Cancels a cloud share on the server. The subscribe body runs the call and emits a message or
     * an error; the two consumers after RxJavaUtil.transformerToMain dismiss the dialog and then
     * either mark the row cancelled or show the error text.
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
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                if (mApp.getSurveyLogic().cancelShareCloud(shareId, strErr)) {
                    emitter.onNext("取消成功！");
                } else {
                    // The error carries strErr's text, which the error consumer shows as a toast.
                    emitter.onError(new Throwable(strErr.toString()));
                }
            }
        }).compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String name) throws Exception {
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        afterCancelShare(msgId);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

	/**
	 * Same flow as cancelMyShareCloud, for galleries shared with a share id.
	 */
	private void cancelMyShareGallery(final String shareIds, final String msgId){
		if (TextUtils.isEmpty(shareIds)){
			ToastUtil.showMsg(mContext,"随手拍分享id为空");
			return;
		}
		if(mProgressDialog==null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();
		Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
				if (mApp.getSurveyLogic().cancelMyShareGallery(shareIds, strErr)) {
					emitter.onNext("取消成功！");
				} else {
					emitter.onError(new Throwable(strErr.toString()));
				}
			}
		}).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
			@Override
			public void accept(String s) throws Exception {
				if (mProgressDialog!=null&&mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				afterCancelShare(msgId);
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				if (mProgressDialog!=null&&mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Cancels an older gallery share that has no share id, identified by gallery id and target
	 * user.
	 */
	private void cancelMyShareOldGallery(final String galleryId, final String userTaget, final String msgId){
		if (TextUtils.isEmpty(galleryId)){
			ToastUtil.showMsg(mContext,"随手拍id为空");
			return;
		}
		if(mProgressDialog==null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();
		Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
				if (mApp.getSurveyLogic().cancelMyShareOldGallery(galleryId, userTaget, strErr)) {
					emitter.onNext("取消成功！");
				} else {
					emitter.onError(new Throwable(strErr.toString()));
				}
			}
		}).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
			@Override
			public void accept(String s) throws Exception {
				if (mProgressDialog!=null&&mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				afterCancelShare(msgId);
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				if (mProgressDialog!=null&&mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Cancels a task share; the adapter routes both daily-task and configuration-task cancels
	 * here.
	 */
	private void cancelMyShareTask(final String shareId, final String msgId){
		if (TextUtils.isEmpty(shareId)){
			ToastUtil.showMsg(mContext,"任务分享id为空");
			return;
		}
		if(mProgressDialog==null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();
		Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
				if (mApp.getSurveyLogic().cancelMyShareTask(shareId, strErr)) {
					emitter.onNext("取消成功！");
				} else {
					emitter.onError(new Throwable(strErr.toString()));
				}
			}
		}).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
			@Override
			public void accept(String s) throws Exception {
				if (mProgressDialog!=null&&mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				afterCancelShare(msgId);
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				if (mProgressDialog!=null&&mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 清除通知
    private void clearNotifyMsg(){
        // Cancels every notification posted by this app, not only those for the open chat.
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Reads the chat type and its peer or group from the extras, then sets up the views, loads
     * stored messages and starts the server history pull. initView must run before initData, which
     * attaches the adapter to chatHistoryLv and reads other view fields.
     */
    private void init(Intent intent){
		Bundle bundle = intent.getExtras();
		// Any type other than 1 is handled as a group chat here, and the group icon is shown.
		m_ChatType =  bundle.getInt("chatType");
		if(m_ChatType == 1){
			Personal personal = (Personal)bundle.getSerializable("personal");
			// A missing serialized object keeps the empty Personal or WorkGroup created with the
			// field.
			if(personal!=null) m_personal = personal;
		}else {
			WorkGroup group =  (WorkGroup)bundle.getSerializable("workGroup");
			if(group!=null) m_workGroup = group;
			title_group_iv.setVisibility(View.VISIBLE);//群
		}

		initView();
		initData();

		// The history request is issued from a worker thread; its results reach onMessageIncoming
		// through the SDK callback.
		ThreadUtil.runOnSubThreadC(new Runnable() {
            public void run() {
                pullHistoryMessage();
            }
        });
    }

	/**
	 * Reloads the first database page for the current peer or group, rebuilds the adapter and its
	 * click routing, and re-checks the daily-task business. Called at start, after incoming
	 * history and on refresh broadcasts.
	 */
	private void initData() {
		String accid = null;
		if (m_ChatType == 1) {
			setTitle(m_personal.getName());
			accid = m_personal.getAccid();
		} else if(m_ChatType == 2){
			setTitle(m_workGroup.getName());
			accid = m_workGroup.getAccid();
		}
		// chatList is cleared before the query, so a failed query leaves an empty list along with
		// the error toast.
		chatList.clear();

		page = 0;
		List<ChatMessage> tempList = new ArrayList<>();
		if(!ChatDbManager.getInstance(ChatActivity.this).getMessageListFromDb(tempList, accid, page, strErr)) {
			ToastUtil.showMsg(ChatActivity.this, "获取消息记录失败！" + strErr.toString());
		}else {

			//List语序倒过来
			if(tempList.size()>0) {
				// Reverses the page: with tempList [m3, m2, m1], chatList becomes [m1, m2, m3], so
				// the last element read ends up at the top.
				for(int i =tempList.size() -1;i > -1;i--){
					chatList.add(tempList.get(i));
				}
			}
		}

		chatAdapter = new ChatAdapter(ChatActivity.this, chatList, m_ChatType);
		// Routes each adapter action to the method for that kind of share. Several callbacks pass
		// their arguments by position into methods whose parameter names differ, so the order of
		// arguments here decides their meaning.
		chatAdapter.setOnItemClickListener(new ChatAdapter.OnItemClickListener() {
			@Override
			public void onPicClick(String mediaPath) {
				previewMedia(mediaPath);
			}

			@Override
			public void showPersonDetail(int isMe, String userId) {
				// isMe 0 opens the other sender's details by their id; any other value opens the
				// current user's own details.
				seePersonalDetails(isMe == 0 ? userId : ChatActivity.this.userId);
			}

			@Override
			public void onCancelShareTaskClick(String taskId, String sharer, String msgId, String shareId) {
				// Both the daily-task cancel and the configuration-task cancel below go to
				// cancelMyShareTask with the share id.
				cancelMyShareTask(shareId,msgId);
			}

			@Override
			public void onTaskAcceptClick(String taskId, String msgId, String shareId){
				acceptTask(taskId, shareId, msgId);
			}

			@Override
			public void onTaskPreviewClick(String taskId, String msgId, String shareId){
				// The share id is passed first, as previewTask expects; taskId is not used for a
				// preview.
				previewTask(shareId, msgId);
			}

			@Override
			public void onTaskSeeClick(String taskId, String msgId, String shareId){
				// By position, msgId and shareId land in parameters that seeTask does not read;
				// only taskId is used.
				seeTask(taskId, msgId, shareId);
			}

			@Override
			public void onNoticeClick(String noticeId, String packageStr){
				viewNoticeDetail(noticeId, packageStr);
			}

			/** 分享转移 **/
			@Override
			public void onTaskSeeMyShareClick(final String sender, final int isSender, final String msgId, final String msgStr, final String shareId) {
				// By position: sender is the task's source id, isSender the share state, msgId the
				// target user and msgStr the message id.
				seeMyShareTask(sender, isSender, msgId, msgStr, shareId);
			}

			@Override
			public void onConfigTaskAcceptClick(String bizId, String taskId, String msgId, String packageStr) {
				// packageStr is passed as the share id of the configuration task, and taskId as
				// the folder for its media.
				acceptConfigTask(bizId, taskId, packageStr, msgId);
			}

			@Override
			public void onConfigTaskPreviewClick(String bizId, String taskId, String msgId, String packageStr){
				// packageStr is passed as the share id here too.
				previewConfigTask(bizId, packageStr, msgId);
			}

			@Override
			public void onConfigTaskSeeClick(String bizId, String taskId, String msgId, String shareId){
				// By position, bizId selects the configuration database and taskId is looked up as
				// the tuban's f_id.
				seeConfigTask(bizId, taskId, msgId, shareId);
			}

			/** 分享转移 **/
			@Override
			public void onConfigTaskSeeMyShareClick(String bizId, final String sender, final int isSender, final String msgId, final String msgStr, final String shareId) {
				// By position: bizId selects the database, sender is the tuban id, isSender the
				// share state, msgId the target user and msgStr the message id.
				seeMyShareConfigTask(bizId, sender, isSender, msgId, msgStr, shareId);
			}

			/** 分享转移 **/
			@Override
			public void onCancelShareConfigTaskClick(String bizId, String taskId, String sender, String msgId, String shareId) {
				cancelMyShareTask(shareId,msgId);
			}

			/** 分享转移 **/
			@Override
			public void onCloudSeeMyShareClick(final String sender, final int isSender, final String msgId, final String msgStr, final int analysisp) {
				// By position: sender is used as the request id, isSender as the share state,
				// msgStr as the share id.
				seeMyShareCloud(sender, isSender, msgId, msgStr, analysisp);
			}
			/** 分享转移 **/
			@Override
			public void onCancelShareCloudClick(String msgId, String shareId) {
				cancelMyShareCloud(shareId,msgId);
			}
			@Override
			public void onCloudSeeClick(String sender, String msgId, int analysisp) {
				// The first argument is used as the request id of the stored cloud query.
				seeCloud(sender,msgId, analysisp);
			}

			@Override
			public void onCloudAcceptClick(String sender, String msgId, String localCloudId, int analysisp) {
				// localCloudId is used as the share id for accepting.
				acceptCloud(localCloudId, msgId, analysisp);
			}

			// 预览
			@Override
			public void onCloudPreviewClick(String sender, String msgId, String shareId, int analysisp) {
				// Previewed as a receiver: isSenderPreview is false, so the opened screen offers
				// accept.
				previewCloud(shareId, msgId, analysisp, false, 0);
			}

			@Override
			public void onGallerySeeClick(String galleryId) {
				seeGallery(galleryId);
			}

			/** 预览随手拍 **/
			@Override
			public void onGalleryPreviewClick(String galleryId, String packageStr, String shareId) {
				// A share id that is null, empty or the text "null" in any case selects the older
				// flow by gallery id; any other value selects the share-id flow. The same test
				// picks the accept and cancel flows below.
				if (shareId == null || shareId.equals("") || shareId.equalsIgnoreCase("null"))
					previewGallery(galleryId, packageStr);
				else
					previewNewGallery(shareId, packageStr);
			}

			@Override
			public void onGalleryAcceptClick(String galleryId, String packageStr, String shareId) {
				if (shareId == null || shareId.equals("") || shareId.equalsIgnoreCase("null"))
					acceptGallery(galleryId, packageStr);
				else
					acceptNewGallery(shareId, packageStr);
			}

			/** 分享转移 **/
			@Override
			public void onCancelShareGalleryClick(String shareIds, String userId, String msgId, String shareId) {
				if (shareId == null || shareId.equals("") || shareId.equalsIgnoreCase("null"))
					cancelMyShareOldGallery(shareIds, userId, msgId);
				else
					cancelMyShareGallery(shareId,msgId);

			}

			/** 分享转移 **/
			@Override
			public void onGallerySeeMyShareClick(final String sender, final int isSender, final String packageStr, final String msgId, final String shareId) {
				// By position: sender is the gallery id, isSender the share state and packageStr
				// the target user.
				seeMyShareGallery(sender, isSender, packageStr, msgId, shareId);
			}
		});

		// Attaches the new adapter, then posts a scroll so the newest message is visible once the
		// list is laid out.
		chatHistoryLv.setAdapter(chatAdapter);
		//把listview 移动到最下方
		scrollMyListViewToBottom();

        // Each receiver is registered only once, because registerReceiver skips any whose field is
        // already set.
        registerReceiver();

        // A failure to read the business list returns early, so the pinned notice is not refreshed
        // in that case.
        List<TaskBiz> taskBizs = new ArrayList<>();
		if (!GalleryDbManager.getInstance(mContext).getBizsFromDb(taskBizs, strErr)){
			Log.e("haha","getMyBizDataFromDb: " + strErr);
			return;
		}else {
			for (TaskBiz taskBiz : taskBizs) {
				// hasDczfBiz is set true here and is never set back to false in this class.
				if ("6".equals(taskBiz.getId())) {
					hasDczfBiz = true;
					break;
				}
			}
        }
        // Runs last so the banner reflects the pinned notice stored at the time of this reload.
        refreshTopNoticeView();
    }

    /**
     * Finds the views, sets entry visibility by role and attaches every listener: history paging,
     * keyboard handling, send enabling, the add panel and its entries, voice recording and the
     * pinned notice.
     */
    private void initView(){
        view_top_notice = findViewById(R.id.view_top_notice);
        tv_top_notice_title = (TextView)findViewById(R.id.tv_top_notice_title);
        et_send = (EditText) findViewById(R.id.et_send);
        et_send.clearFocus();
        iv_audio_switch = (ImageView) findViewById(R.id.iv_audio_switch);
        audioRecordBt = (AudioRecordButton) findViewById(R.id.audioRecord_bt);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        ly_add_share = findViewById(R.id.ly_add_share);
        ly_task = findViewById(R.id.ly_task);
        iv_quick_snap = findViewById(R.id.iv_quick_snap);
        iv_cloud_query = findViewById(R.id.iv_cloud_query);
        ly_album = findViewById(R.id.ly_album);
        ly_take_photo = findViewById(R.id.ly_take_photo);
        bt_send = (Button) findViewById(R.id.bt_send);
        // For role id "10007" the task, quick-snap and cloud-query entries are hidden; all other
        // roles see them.
        if("10007".equals(app.getRoleId())){
            ly_task.setVisibility(View.GONE);
            iv_quick_snap.setVisibility(View.GONE);
            iv_cloud_query.setVisibility(View.GONE);
        }else{
            ly_task.setVisibility(View.VISIBLE);
            iv_quick_snap.setVisibility(View.VISIBLE);
            iv_cloud_query.setVisibility(View.VISIBLE);
        }

        chatHistoryLv = (PullListView)findViewById(R.id.chatting_history_lv);
        chatHistoryLv.setOnPullListener(new PullListView.OnPullListener(){
            @Override
            public void loadHeaderData() {
                // The page index is raised before the query, so the first pull reads page 1, the
                // page after the one initData loaded.
                page++;
                List<ChatMessage> resultList = new ArrayList<>();
				String pushIdString = "";
				if (m_ChatType == 1)
					pushIdString = m_personal.getAccid();
				else if (m_ChatType == 2)
					pushIdString = m_workGroup.getAccid();
                if (!ChatDbManager.getInstance(ChatActivity.this).getMessageListFromDb(resultList, pushIdString,page, strErr)){
                    chatHistoryLv.hideHeaderView();
                    ToastUtil.showMsg(ChatActivity.this,"获取消息记录失败！" + strErr.toString());
                    return;
                }
                chatHistoryLv.hideHeaderView();
                List<ChatMessage> reserveList = new ArrayList<>();
                if (resultList.size()>0) {
                    for (int i=resultList.size()-1; i>-1; i--)
                        reserveList.add(resultList.get(i));
                }
                // Older rows are reversed into display order and inserted at the top.
                chatList.addAll(0,reserveList);
                chatAdapter.setChatList(chatList);
                // Selecting the count of inserted rows keeps the row that was first before the
                // load in view. Example: 20 older rows inserted puts the previous first message at
                // position 20.
                chatHistoryLv.setSelection(reserveList.size());
            }
        });

        // Touching the list hides the keyboard and the add panel; returning false lets the list
        // still scroll.
        chatHistoryLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(et_send.getWindowToken(), 0);

                ly_add_share.setVisibility(View.GONE);
                return false;
            }
        });

        // 文本输入框内容监听
        et_send.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input keeps the button disabled and without a click listener, so
                // onClick cannot fire for it.
                String content = s.toString().trim();
                if(content.length()>0){
                    bt_send.setEnabled(true);
                    bt_send.setBackgroundResource(R.drawable.set_chat_bg_b);
                    bt_send.setOnClickListener(ChatActivity.this);
                }else{
                    bt_send.setEnabled(false);
                    bt_send.setBackgroundResource(R.drawable.set_chat_bg_g);
                    bt_send.setOnClickListener(null);
                }
            }
        });

        // Detects the keyboard by comparing the visible frame's bottom with a remembered height. A
        // change of more than a third of that height counts as the keyboard opening (bottom moved
        // up) or closing (bottom moved down), and the new bottom becomes the reference.
        et_send.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // The first layout records the full root view height as the reference.
                if (firstHeight == 0) {
                    firstHeight = getWindow().getDecorView().getRootView().getHeight();
                }
                boolean big = Math.abs(firstHeight - r.bottom) > firstHeight / 3;//差值大于屏幕高度的1/3判断为输入状态
                boolean show = firstHeight - r.bottom > 0;
                // Example: reference 2000 and bottom 1200 gives 800 > 666, keyboard shown, list
                // scrolled and reference set to 1200; when the keyboard hides, bottom 2000 against
                // 1200 gives 800 > 400, not shown, and the reference returns to 2000.
                if (big) {
                    if (show) {
                        scrollMyListViewToBottom();
                        firstHeight = r.bottom;
                        ly_add_share.setVisibility(View.GONE);
                    } else {
                        firstHeight = r.bottom;
                    }
                }
            }
        });

        et_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ly_add_share.setVisibility(View.GONE);
            }
        });

        // The header avatar opens personal details only in a one-to-one chat.
        iv_personal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				if (m_ChatType==1)
				{
					seePersonalDetails(m_personal.getId());
				}
            }
        });

        title_group_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// The group header icon works only in a group chat; it fetches the group's current
				// details from the server before opening the detail screen.
				if (m_ChatType==2)
				{
					//#region 判断当前的登录状态,如果是离线登录，不允许用户访问云服务功能
					if (!mApp.isOnlineLogin()) {
						ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
						return;
					}
					//#endregion

					//#region 判断当前网络是否可以
					if (!ConnectUtil.isNetworkConnected(m_Activity)) {
						ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
						return;
					}
					//#endregion

					if (progressDialog == null)
						progressDialog =  ProgressDilogUtil.getProgressDialog(mContext);
					// progressDialog here is a separate dialog from mProgressDialog.
					progressDialog.setTitle("请稍等");
					progressDialog.show();

					ThreadUtil.runOnSubThreadC(new Runnable(){
						@Override
						public void run() {
							// Refreshes m_workGroup in place, so the detail screen receives the
							// updated object.
							final boolean result=mApp.getSurveyLogic().getWorkGroupById(m_workGroup,m_workGroup.getWorkId(),strErr);

							ThreadUtil.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									//关闭进度条
									if(progressDialog!=null && progressDialog.isShowing())
										progressDialog.dismiss();

									if (result)
										WorkGroupDetailActivity.start(mContext,m_workGroup);
									else {
										ToastUtil.showMsgInCenterLong(mContext, "获取工作组详情失败：" + strErr.toString());
									}
								}
							});
						}
					});
				}
            }
        });

        // Back in the title bar hides the keyboard and returns to contacts, as onBackPressed does
        // once the panel is closed.
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(et_send.getWindowToken(), 0);
                mContext.startActivity(new Intent(mContext,ContactsActivity.class));
                finish();
            }
        });

        // 加号图标监听器
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the panel hides the keyboard first and scrolls to the bottom; a second
                // tap closes it.
                if (ly_add_share.getVisibility() == View.GONE) {
                    // 隐藏输入法
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(et_send.getWindowToken(), 0);
                    ly_add_share.setVisibility(View.VISIBLE);
                    scrollMyListViewToBottom();
                } else {
                    ly_add_share.setVisibility(View.GONE);
                }
            }
        });

        // Each share entry opens a selection screen with the same chat context: type, peer and
        // group.
        ly_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DailyTaskTbListSelectActivity.start(mContext,m_ChatType,m_personal,m_workGroup);
            }
        });
        iv_quick_snap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuickSnapSelectActivity.start(mContext,m_ChatType,m_personal,m_workGroup);
            }
        });
        iv_cloud_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudServiceSelectActivity.start(mContext,m_ChatType,m_personal,m_workGroup);
            }
        });

        ly_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Album picker with select mode 101, a max_select_size of 188743680 and at most 6
                // items; the result returns as request 113 with result code 19901026.
                Intent intent = new Intent(mContext, PickerActivity.class);
                intent.putExtra("select_mode", 101);
                intent.putExtra("max_select_size", 188743680L);
                intent.putExtra("max_select_count", 6);
                startActivityForResult(intent, 113);
            }
        });

        ly_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera screen returns request 114 with CODE_MODE 0 for a photo or 1 for a
                // video.
                Intent intent = new Intent(mContext, WxCameraActivity.class);
                startActivityForResult(intent, 114);
            }
        });


        // 语音监听器
        iv_audio_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch's selected state is the voice-mode flag: selected shows the record
                // button and hides the text input and send button.
                iv_audio_switch.setSelected(!iv_audio_switch.isSelected());
                if (iv_audio_switch.isSelected()) {
                    et_send.setVisibility(View.GONE);
                    bt_send.setVisibility(View.GONE);
                    audioRecordBt.setVisibility(View.VISIBLE);
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(et_send.getWindowToken(), 0);
                } else {
                    et_send.setVisibility(View.VISIBLE);
                    bt_send.setVisibility(View.VISIBLE);
                    audioRecordBt.setVisibility(View.GONE);
                }
            }
        });
        // Recording stops at 180, the value held by MAX_AUDIO_TIME.
        audioRecordBt.setMaxRecordTime(180);
        // Permission is checked once here and again on each press, so a grant or revoke made while
        // the screen is open takes effect on the next touch.
        Boolean isPromession = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (isPromession){
            audioRecordBt.setHasRecordPromission(true);
        } else {
            audioRecordBt.setHasRecordPromission(false);
        }
        audioRecordBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Boolean isPromession = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                    if (isPromession) {
                        if (!audioRecordBt.isHasRecordPromission())
                            audioRecordBt.setHasRecordPromission(true);
                    } else {
                        if (audioRecordBt.isHasRecordPromission()) {
                            audioRecordBt.setHasRecordPromission(false);
                        }
                        Toast toast = Toast.makeText(mContext, "请打开录音权限，录音功能无法使用！", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
                // Returns false so AudioRecordButton still handles the press after the permission
                // check.
                return false;
            }
        });
        audioRecordBt.setOnAudioTouchListener(new AudioRecordButton.OnAudioTouchListener() {
            @Override
            public void onActionDown() {

            }

            @Override
            public void onActionUp() {

            }
        });
        // A finished recording is sent right away from its file path; the seconds reported here
        // are not used, since sendAudioMsg measures the length again.
        audioRecordBt.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
            @Override
            public void onFinished(float seconds, String filePath) {
                sendAudioMsg(filePath);
            }
        });

        view_top_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the notice id taken from the JSON and the pinned message's id; both
                // fields are set by refreshTopNoticeView.
                viewNoticeDetail(topNoticeId,topNotice.getId());
            }
        });
    }

    /**
     * Turns SDK messages into ChatMessage rows, skipping any whose uuid is already stored,
     * outgoing ones not sent by the logged-in account, and any without a sender id and name. The
     * rest are sorted by time, given time labels and saved, and a session summary is created if
     * missing; the screen is then reloaded from the database.
     */
    private void onMessageIncoming(List<IMMessage> messages) {
        // 查询数据库来判断是否接受数据是否重复
        List<ChatMessage> list = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            // The stored-message check happens before conversion, so a message already in the
            // database is never added twice.
            if (!ChatDbManager.getInstance(mContext).checkMessageExit(messages.get(i).getUuid())) {
                ChatMessage cm = new ChatMessage();
                // Out direction means sent from this account; only messages whose from account
                // equals the logged-in accid are kept, and all of them are skipped while no
                // account is known.
                if (messages.get(i).getDirect() == MsgDirectionEnum.Out) { // 给自己发
                    if (mApp.getMyAccount() == null || mApp.getMyAccount().accid == null) {
                        continue;
                    }
                    if (!messages.get(i).getFromAccount().equals(mApp.getMyAccount().accid)) {
                        continue;
                    }
                    // 发信人为当前登录人
                    cm.setUserType(1);
                    // Image and video rows keep the attachment URL in imageUrl; audio rows also
                    // keep duration and local path; other types keep the text content.
                    cm.setMsgContentType(messages.get(i).getMsgType().getValue());
                    if (cm.getMsgContentType() == MsgTypeEnum.image.getValue()) {
                        // 处理原始图片
                        cm.setImageUrl(((ImageAttachment) messages.get(i).getAttachment()).getUrl());
                        cm.setContent("[图片]");
                    } else if (cm.getMsgContentType() == MsgTypeEnum.video.getValue()) {
                        cm.setImageUrl(((VideoAttachment) messages.get(i).getAttachment()).getUrl());
                        cm.setContent("[视频]");
                    } else if (cm.getMsgContentType() == MsgTypeEnum.audio.getValue()) {
                        AudioAttachment flie = (AudioAttachment) messages.get(i).getAttachment();
                        cm.setImageUrl(flie.getUrl());
                        cm.setTimeLength(flie.getDuration());
                        cm.setLocalPath(flie.getPath());
                        cm.setContent(MsgTypeEnum.audio.getSendMessageTip());
                    } else {
                        cm.setContent(messages.get(i).getContent());
                    }
                    cm.setSessionId(messages.get(i).getSessionId());
                    cm.setTime(messages.get(i).getTime());
                    cm.setId(messages.get(i).getUuid());

                    // Type 1 for P2P sessions, 2 for every other session type.
                    cm.setType(messages.get(i).getSessionType() == SessionTypeEnum.P2P ? 1 : 2);

                    // Sender details and share data come from the remote extension the sending
                    // client attached; keys not listed are ignored.
                    Map<String, Object> ext = messages.get(i).getRemoteExtension();
                    if(ext!=null )
                    {
                        for (Map.Entry<String, Object> entry : ext.entrySet()) {
                            if(entry.getKey().equals("userId")){
                                cm.setUserid(String.valueOf(entry.getValue()));
                            }else if (entry.getKey().equals("userName")){
                                cm.setUsername(String.valueOf(entry.getValue()));
                            }else if (entry.getKey().equals("shareJson")){
                                cm.setShareJson(String.valueOf(entry.getValue()));
                            }else if (entry.getKey().equals("shareType")){
                                // Numeric extension values are parsed from their string form, with
                                // 0 as the default for shareType and widthHeight.
                                cm.setShareType(StringUtil.getInt(String.valueOf(entry.getValue()), 0));
                            }else if (entry.getKey().equals("shareId")){
                                cm.setShareId(String.valueOf(entry.getValue()));
                            }else if (entry.getKey().equals("timeLength")){
                                cm.setTimeLength(StringUtil.getLong(String.valueOf(entry.getValue())));
                            }else if (entry.getKey().equals("fileMD5")){
                                cm.setFileMD5(String.valueOf(entry.getValue()));
                            }else if (entry.getKey().equals("widthHeight")){
                                cm.setWidthHeight(StringUtil.getDouble(String.valueOf(entry.getValue()), 0));
                            }else if (entry.getKey().equals("userIconUrl")){
                                cm.setIconUrl(String.valueOf(entry.getValue()));
                            }
                        }
                    }
                } else { // 收到的信息
                    // Received messages get user type 0 and are built from the same fields as
                    // outgoing ones.
                    cm.setUserType(0);
                    cm.setMsgContentType(messages.get(i).getMsgType().getValue());
                    if (cm.getMsgContentType() == MsgTypeEnum.image.getValue()) {
                        // 处理原始图片
                        cm.setImageUrl(((ImageAttachment) messages.get(i).getAttachment()).getUrl());
                        cm.setContent("[图片]");
                    } else if (cm.getMsgContentType() == MsgTypeEnum.video.getValue()) {
                        cm.setImageUrl(((VideoAttachment) messages.get(i).getAttachment()).getUrl());
                        cm.setContent("[视频]");
                    } else if (cm.getMsgContentType() == MsgTypeEnum.audio.getValue()) {
                        AudioAttachment flie = (AudioAttachment) messages.get(i).getAttachment();
                        cm.setImageUrl(flie.getUrl());
                        cm.setTimeLength(flie.getDuration());
                        cm.setLocalPath(flie.getPath());
                        cm.setContent(MsgTypeEnum.audio.getSendMessageTip());
                    } else {
                        cm.setContent(messages.get(i).getContent());
                    }
                    cm.setSessionId(messages.get(i).getSessionId());
                    cm.setTime(messages.get(i).getTime());
                    cm.setType(messages.get(i).getSessionType() == SessionTypeEnum.P2P ? 1 : 2);
                    cm.setId(messages.get(i).getUuid());

                    Map<String, Object> ext = messages.get(i).getRemoteExtension();
                    if(ext!=null )
                    {
                        for (Map.Entry<String, Object> entry : ext.entrySet()) {
                            if(entry.getKey().equals("userId")){
                                cm.setUserid(String.valueOf(entry.getValue()));
                            }else if (entry.getKey().equals("userName")){
                                cm.setUsername(String.valueOf(entry.getValue()));
                            }else if (entry.getKey().equals("shareJson")){
                                cm.setShareJson(String.valueOf(entry.getValue()));
                            }else if (entry.getKey().equals("shareType")){
                                cm.setShareType(StringUtil.getInt(String.valueOf(entry.getValue()), 0));
                            }else if (entry.getKey().equals("shareId")){
                                cm.setShareId(String.valueOf(entry.getValue()));
                            }else if (entry.getKey().equals("timeLength")){
                                cm.setTimeLength(StringUtil.getLong(String.valueOf(entry.getValue())));
                            }else if (entry.getKey().equals("fileMD5")){
                                cm.setFileMD5(String.valueOf(entry.getValue()));
                            }else if (entry.getKey().equals("widthHeight")){
                                cm.setWidthHeight(StringUtil.getDouble(String.valueOf(entry.getValue()), 0));
                            }else if (entry.getKey().equals("userIconUrl")){
                                cm.setIconUrl(String.valueOf(entry.getValue()));
                            }
                        }
                    }
                }
                // Rows without a sender id or name are dropped, whichever direction they came
                // from.
                if(TextUtils.isEmpty(cm.getUserid()) || TextUtils.isEmpty(cm.getUsername()))
                    continue;
                list.add(cm);
            }
        }
        if (list.size() > 0) {


            // Sorts ascending by time so the time labels are computed in order.
            Collections.sort(list, new Comparator<ChatMessage>() {
                @Override
                public int compare(ChatMessage t0, ChatMessage t1) {

                    return Objects.equals(t0.getTime(), t1.getTime()) ? 0 : t0.getTime()<t1.getTime() ? -1 : 1;
                }
            });

            for (int i = 0; i < list.size(); i++) {

                // The first row always shows its time; each later row shows it when it is more
                // than TIME_SHOW after the previous row in this batch. Example: times 0, 30000 and
                // 100000 give labels on rows 0 and 2 only.
                list.get(i).setShowTime(i == 0 || ((list.get(i).getTime() - list.get(i - 1).getTime()) > TIME_SHOW));

                // Each row is written to the local database, which is what initData reads back
                // below.
                ChatDbManager.getInstance(mContext).saveMessage(list.get(i), strErr);
            }

            String chatId;
            String chatName;
            String iconUrl = null;
            if (m_ChatType == P2P) {
                chatId = m_personal.getAccid();
                chatName = m_personal.getName();
                iconUrl=m_personal.getIconUrl();
            } else {
                chatId = m_workGroup.getAccid();
                chatName = m_workGroup.getName();
            }
            // A session summary is created only when none exists for this peer or group, using the
            // first row's session id and the last row's time.
            if (!ChatDbManager.getInstance(mContext).checkBasicExit(chatId)) {
                ChatBasic cb = new ChatBasic();
                cb.setId(list.get(0).getSessionId());
                cb.setChatid(chatId);
                // After sorting, the last row holds the newest time, stored as a string.
                cb.setTime(String.valueOf(list.get(list.size() - 1).getTime()));
                cb.setType(m_ChatType);
                cb.setName(chatName);
                cb.setIconUrl(iconUrl);
                ChatDbManager.getInstance(mContext).saveBasic(cb, strErr);
            }

            // The reload is posted to the UI thread because initData rebuilds the adapter and
            // touches views.
            ThreadUtil.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    initData();
                }
            });
        }
    }

    /**
     * 云查询预览
     *
     * @param shareId       分享id
     * @param msgId         消息id
     * @param analyseType   分析类型，0为云查询分析，1为云分析
     * @param isSenderPreview  是否为发送者预览
     */
    private void previewCloud(final String shareId, final String msgId, final int analyseType, boolean isSenderPreview,int isSaveShare) {
        // Checks the share id, online login and network before showing the dialog; the rest runs
        // on a worker thread.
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
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        final List<CloudService> cloudServices = new ArrayList<>();
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // Lists the shared services for preview; a successful call with no services and a
                // failed call both end in the same error handling on the UI thread.
                if (mApp.getSurveyLogic().previewShareCloud(shareId, cloudServices, strErr)) {
                    if (cloudServices == null || cloudServices.size() == 0) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                ToastUtil.showMsg(mContext, "未获取到云查询数据：" + strErr.toString());
                                // Same mapping as the accept paths: cancelled gives state 2,
                                // deleted gives state 3, each written only to the first matching
                                // row after the database write succeeds.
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
                        return;
                    }
                    //过滤查询结果：每个服务的tag都须在本地有权限的tag中
                    boolean isAuthService = false;
                    List<CloudTag> flag = new ArrayList<>();
                    List<CloudTag> analyseTags = CloudUtil.getCloudTagsFromNodes(mApp.getAnalyseNodeList());
                    List<CloudTag> cloudTags = CloudUtil.getCloudTagsFromNodes(mApp.getCloudNodeList());
                    if (analyseTags != null && analyseTags.size() > 0) {
                        flag.addAll(analyseTags);
                    }
                    if (cloudTags != null && cloudTags.size() > 0) {
                        flag.addAll(cloudTags);
                    }
                    // The labeled blocks check that every service's tag is permitted: a found tag
                    // breaks innie and sets isAuthService true; a missing tag sets it false and
                    // breaks out of the whole loop. Example: permitted {A, B} with services A then
                    // C ends false; A then B ends true.
                    if (!CollectionUtil.isEmpty(flag)) {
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
                        // Default result id to open. A cloud query replaces it with the chosen
                        // service's request id; a cloud analysis keeps the first service's request
                        // id.
                        String tempCloudId = cloudServices.get(0).requestId;
                        //如果是云查询作分析，需要处理数据
                        if (analyseType == 0) {
                            // Concatenates the tags of typeMark 0 services so the keyword tests
                            // below see only those.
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
                                cloudService = cloudServices.get(index);
                                tempCloudId = cloudService.requestId;
                            }
                            // A chosen service without an id cannot be stored, so the preview
                            // stops here.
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
                            // The chosen service is stored with isPreview true when a receiver
                            // previews and false when the sender previews.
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
                                // A missing URL is fetched again using the request id; when still
                                // none comes back the preview ends.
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
                            // Downloads the result database named after the service id into
                            // CLOUD_TEMP_PATH.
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
                            // The downloaded database must exist at CLOUD_TEMP_PATH/<id>.db and be
                            // non-empty before import.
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
                                // A zero-byte download marks the service failed (state 3) before
                                // the preview stops.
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
                            // Imports the downloaded result so the main screen can read it by
                            // request id.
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
                            // For a cloud analysis every typeMark 1 service is stored and its PDF
                            // downloaded; the first failure ends the whole preview.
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
                                    String path = SurveyApp.USER_PATH + File.separator + "cloud" + File.separator + "pdf"
                                            + File.separator + cloudService.requestId +
                                            File.separator + cloudService.id + File.separator;
                                    // Same NO. prefix rule as acceptCloud: a numeric bh below the
                                    // last analysis number plus 2.
                                    String fileNameBh = cloudService.bh;
                                    if (StringUtil.isNumeric(cloudService.bh)) {
                                        //系统默认编号
                                        int systemIndex = Integer.valueOf(cloudService.bh);
                                        int lastIndex = CloudDbManager.getInstance(mContext.getApplicationContext()).getLastAnalyseBh(strErr);
                                        if (systemIndex < (lastIndex + 2)) {
                                            fileNameBh = "NO." + cloudService.bh;
                                        }
                                    }
                                    String fileName = fileNameBh + cloudService.tag + "p.pdf";
                                    // This download is keyed by requestId, where acceptCloud uses
                                    // fromId.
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

                                    // pdfPath is set only after the download call succeeds, then
                                    // checked for existence and size.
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
                                    // A non-empty path marks the service finished (state 1); an
                                    // empty one marks it failed (state 3) and ends the preview.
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
                        // Copied to a final local for the UI runnable. An analyseType other than 0
                        // or 1 skips both branches and still opens the first service's request id.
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
                                // The sender gets canCancel, false when the share state is already
                                // 2; a receiver gets canAccept. The chat context extras let the
                                // opened screen come back to this chat.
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
                                intent.putExtra("chatType",m_ChatType);
                                intent.putExtra("personal",m_personal);
                                intent.putExtra("workGroup",m_workGroup);
                                mContext.startActivity(intent);
                            }
                        });
                        return;
                    } else {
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

    /**
     * Same two-pass shape as acceptConfigTask: without a local configuration, download and parse
     * it, then call itself again; with one, fetch the shared tuban and open it on the main screen.
     */
    private void previewConfigTask(final String bizId, final String shareId, final String msgId) {
        if (AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(bizId) == null) {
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
                    // sbUrl receives the package URL; sbFrom is not read here.
                    boolean bResult = app.getSurveyLogic().getConfigTaskDbUrlById(bizId, sbUrl, sbFrom, strErr);
                    final String checkUrl = sbUrl.toString();
                    // An empty package URL counts as failure even when the lookup call succeeded.
                    if(TextUtils.isEmpty(checkUrl)) {
                        bResult = false;
                    }
                    boolean isDownSuccess = false;
                    if(bResult) {
                        String rootPath = SurveyApp.TEMP_PATH;
                        String fileName = null;
                        if (!TextUtils.isEmpty(checkUrl)) {
                            String separator = File.separator;
                            // File name after the last separator, as in acceptConfigTask; no
                            // separator means nothing is downloaded.
                            int index = checkUrl.lastIndexOf(separator);
                            if (index != -1) {
                                fileName = checkUrl.substring(index + separator.length());
                            }
                        }
                        if (!TextUtils.isEmpty(fileName)) {
                            FileUtil.mkDirs(rootPath);
                            File downloadFile = new File(rootPath, fileName);
                            if (downloadFile.exists()) {
                                downloadFile.delete();
                            }
                            String obsUrl = mApp.getSurveyLogic().getObsUrl(checkUrl, strErr);
                            if (TextUtils.isEmpty(obsUrl))
                                obsUrl = checkUrl;
                            boolean isDown = mApp.getSurveyLogic().downloadSamllFile(downloadFile, strErr, obsUrl);
                            if (isDown) {
                                try {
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
                    boolean finalIsDownSuccess = isDownSuccess;
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(finalIsDownSuccess) {
                                // Second pass: runs the same method again on the UI thread once
                                // parsing succeeded.
                                previewConfigTask(bizId, shareId, msgId);
                            }
                            else {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                // Failure marks the message with state 4; the toast is shown only
                                // if that write fails.
                                if(ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(4,null,msgId,strErr)) {
                                    for(int i=0;i<chatList.size();i++) {
                                        if(chatList.get(i).getId().equals(msgId)){
                                            chatList.get(i).setIsSaveShare(4);
                                            break;
                                        }
                                    }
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
        // With the configuration present, a row previously marked 4 is reset to 0 in the database
        // and in chatList.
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
        // The share id check comes after the reset, so the reset happens even for an empty id.
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext,"任务分享id为空");
            return;
        }
        final ConfigTaskInfo taskTaskInfo = new ConfigTaskInfo();
        final ConfigTaskTuban taskTaskTuban = new ConfigTaskTuban();
        // Raw list filled by the server call and passed to the main screen as a Serializable
        // extra.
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
                // The UI runnable always dismisses the dialog; on failure it maps cancelled and
                // deleted errors to states 2 and 3, on success it opens the main screen with
                // isOnline true.
                final boolean bResult = mApp.getSurveyLogic().previewShareConfigTask(shareId,taskTaskInfo,taskTaskTuban,onlineMedias,strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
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
                        // Opens the fetched task for viewing, with the ids and chat context needed
                        // to accept it from there.
                        Intent mIntent = new Intent(mContext, MainActivity.class);
                        mIntent.putExtra("taskTaskInfo", taskTaskInfo);
                        mIntent.putExtra("taskTaskTuban", taskTaskTuban);
                        mIntent.putExtra("onlineMedias", (Serializable) onlineMedias);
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

    /**
     * Preview of a gallery shared without a share id; nothing is saved, and the fetched gallery is
     * only passed to the main screen.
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
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                final Gallery g = new Gallery();
                // Fetches the shared gallery by its gallery id into g.
                final boolean bResult = mApp.getSurveyLogic().previewShareGallery(galleryId,g,strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        if(!bResult){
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
     * Opens the media viewer on all media messages of this session, starting at the row whose id
     * equals the given value, or at index 0 when none matches.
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
        // Media rows are read for the whole session from the database, not from chatList, so older
        // pages not yet shown are included.
        if(ChatDbManager.getInstance(mContext).getAllMediaMessageByBasicId(peerId,items,strErr)){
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
            ToastUtil.showMsgInCenterLong(mContext, "获取本地媒体信息出错：" + strErr.toString());
        }
    }

    /**
     * Preview of a gallery shared with a share id; the shareId extra lets the opened screen act on
     * that share.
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
                // Fetches by share id, where previewGallery fetches by gallery id.
                final boolean bResult = mApp.getSurveyLogic().previewShareNewGallery(shareId, g, strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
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

    /**
     * 查看分享任务
     *
     * @param shareId 分享id
     */
    private void previewTask(final String shareId, final String msgId) {
        // Without the daily-task business the message is marked 4 and nothing is fetched, as in
        // acceptTask.
        if(!hasDczfBiz){
            if(!ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(4, null, msgId, strErr)){
                ToastUtil.showMsgInCenterLong(mContext,"无任务权限");
                return;
            }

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
        // The project is given the share id as its source id before the server call fills it.
        taskPrj.setFromId(shareId);

        final TaskDczfTb taskTb = new TaskDczfTb();

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadS(new Runnable() {
            public void run() {
                // Fills the project and tuban from the server; nothing is stored locally in a
                // preview.
                final boolean bResult = mApp.getSurveyLogic().previewShareTask(shareId, taskPrj, taskTb, ChatActivity.this.strErr);

                ThreadUtil.runOnUiThread(new Runnable() {
                    public void run() {
                        mProgressDialog.dismiss();
                        if (!bResult) {
                            ToastUtil.showMsg(mContext, "获取任务失败：" + ChatActivity.this.strErr);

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
                        // Opens the main screen with the fetched project and tuban as online data,
                        // plus the ids needed to accept from there.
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
            // Opens a locally stored configuration tuban: dbId selects the task database, and
            // taskTableName is used as the tuban's f_id value.
            if(TextUtils.isEmpty(taskTableName)|| TextUtils.isEmpty(dbId)){
                ToastUtil.showMsgInCenterLong(mContext,"任务id为空");
                return;
            }

            // Each step that finds nothing ends with the same may-have-been-deleted toast: no
            // configuration or local database path, no task info, no table name, no field
            // definitions, no matching row.
            LownerConfigInfo configInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(dbId);
            if(configInfo == null || TextUtils.isEmpty(configInfo.locaDbpath)){
                ToastUtil.showMsgInCenterLong(mContext,"该任务不存在，可能被删除");
                return;
            }


            // Task info and field definitions are read from the local configuration database at
            // locaDbpath.
            ConfigTaskDao configTaskHelper = new ConfigTaskHelper(configInfo.locaDbpath);

            List configTasks = configTaskHelper.getConfigTaskInfos(ConfigTaskInfo.class);
            if(CollectionUtil.isEmpty(configTasks)){
                ToastUtil.showMsgInCenterLong(mContext,"该任务不存在，可能被删除");
                return;
            }
            // Only the first task info in the database is used.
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
            // Example: an id of a'b becomes 'a''b' inside the WHERE clause.
            List<ConfigTaskTuban> tubans = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, configInfo.locaDbpath, tablename, fieldInfos).selectDatas(sql,strErr);
            if(CollectionUtil.isEmpty(tubans)){
                ToastUtil.showMsgInCenterLong(mContext,"该任务不存在，可能被删除");
                return;
            }

            // Only the first matching row is opened.
            ConfigTaskTuban tuban = tubans.get(0);


            // 存在

            // 进入查看
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("taskTaskInfo", configTaskInfo);
            intent.putExtra("taskTaskTuban", tuban);


            // isOnline false marks the passed data as read from local storage.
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
        // Opens a received gallery from the local database, looked up by the share id stored as
        // its source id.
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "随手拍id为空");
            return;
        }
        Gallery gallery = new Gallery();
        gallery.setFromId(shareId);
        // Fills the gallery in place from the row whose source id matches.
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
        // Opens a received cloud query only if its request id is stored locally and has a finished
        // record.
        if (TextUtils.isEmpty(requestId)) {
            ToastUtil.showMsg(mContext, "云查询requestId为空");
            return;
        }

        boolean isExist = false;

        // getInstance is checked for null before each use; a null instance leaves isExist false.
        if (CloudDbManager.getInstance(mContext) != null) {
            isExist = CloudDbManager.getInstance(mContext).isExistRequestId(requestId, strErr);
        }

        if (!isExist) {// 不存在云查询id
            ToastUtil.showMsgInCenterShort(mContext, "该云查询不存在，可能被删除！");
            return;
        }

        // Reset before the second check so a failed lookup cannot keep the first result.
        isExist = false;
        if (CloudDbManager.getInstance(mContext) != null) {
            isExist = CloudDbManager.getInstance(mContext).isExistDoneStateByRequestId(requestId, strErr);
        }


        if (!isExist) {
            ToastUtil.showMsgInCenterShort(mContext, "该云查询不存在已经查询完成的信息");
            return;
        }

        Intent intent = new Intent(mContext, MainActivity.class);
        // Opens the main screen on the stored result; no share id is passed, so the receiver view
        // has no accept or cancel.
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
        // Opens the sender's own cloud share from local data when present; otherwise falls back to
        // a sender preview from the server with analyseType 0, passing shareState as the preview's
        // share state.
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
            // Share state 2 hides the cancel action; any other state allows it.
            intent.putExtra("canCancel", shareState != 2);

            intent.putExtra("msgId", msgId);
            intent.putExtra("shareId", shareId);

            intent.putExtra("chatType", m_ChatType);
            intent.putExtra("personal", m_personal);
            intent.putExtra("workGroup", m_workGroup);

            mContext.startActivity(intent);
        } else { // 不存在 要去预览
            // isSenderPreview true makes the preview offer cancel instead of accept.
            previewCloud(shareId,msgId,0,true,shareState);
        }
    }

        /**
         * Posts the selection so it runs after pending layout; with an empty adapter the position
         * passed is -1.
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
     * Pulls up to 100 server messages older than now, going back at most 7 days, for the current
     * peer or group. Results go to onMessageIncoming, which drops those already stored; failures
     * and exceptions are ignored.
     */
    private void pullHistoryMessage() {
        // 调取SDK接口，查询消息记录
        // 请注意，查询方向。QUERY_OLD就是从指定锚点的时间戳开始，往前查询消息；QUERY_NEW就是指定锚点的时间戳开始，往后查询消息。
        // limit 本次查询的消息条数上限(最多100条)

        long endTime = System.currentTimeMillis();
        // 1000*60*60*24*7 is 604,800,000 ms, which fits in int before it is subtracted from the
        // long endTime.
        long  startTime = endTime - 1000*60*60*24*7; // 7天
        String accid;
        SessionTypeEnum sessionTypeEnum;
        if(m_ChatType == 1){
            accid = m_personal.getAccid();
            sessionTypeEnum = SessionTypeEnum.P2P;
        }else{
            accid = m_workGroup.getAccid();
            sessionTypeEnum = SessionTypeEnum.Team;
        }

        // An empty message stamped with endTime serves as the anchor; QUERY_OLD reads backward
        // from it.
        IMMessage anchor = MessageBuilder.createEmptyMessage(accid,sessionTypeEnum,endTime );
        // anchor 查询的起始消息 

        NIMClient.getService(MsgService.class).pullMessageHistoryEx(anchor,startTime, 100, QueryDirectionEnum.QUERY_OLD,false)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> messages) {
                        // History goes through the same conversion and storage as any other batch.
                        onMessageIncoming(messages);
                    }


                    // A failed pull leaves the screen showing what initData loaded from the
                    // database.
                    @Override
                    public void onFailed(int code) {
                    }

                    @Override
                    public void onException(Throwable exception) {
                    }
                });
    }

        private void refreshTopNoticeView() { // 刷新置顶公告


        // Hidden first and shown again only for a group with a pinned unread notice whose JSON
        // parses.
        view_top_notice.setVisibility(View.GONE);
        if(m_ChatType == 2){
            topNotice = new ChatMessage();
            topNoticeId = "";

            // topNotice is filled in place; an empty id afterward means no pinned notice.
            boolean getTopNoticeSuccess = ChatDbManager.getInstance(mContext.getApplicationContext()).getLastNoticeIsTopAndNotRead(topNotice, m_workGroup.getAccid(), strErr);


            if(getTopNoticeSuccess && !TextUtils.isEmpty(topNotice.getId())){ // 当有置顶时
               try {
                   // The title and id come from the message's share JSON; a JSON error hides the
                   // banner again.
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
     * Registers the four receivers. Each is created and registered only when its field is null, so
     * repeated initData calls do not register twice; onDestroy unregisters them.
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
            // share.oper carries msgId, shareoper and shareAcceptedId for
            // GallerySaveBroadcastReceiver.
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

    /**
     * 查看我共享的配置任务
     */
    private void seeMyShareConfigTask(String tableName, String id, int type, String userTarget,
                                      String msgId,String shareId) {

        // Opens a configuration tuban the user shared: tableName selects the task database and id
        // is the tuban's f_id, with the same lookups and toasts as seeConfigTask.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(tableName)) {
            ToastUtil.showMsgInCenterLong(mContext, "任务id为空");
            return;
        }

        // The configuration is looked up by the value passed as tableName.
        LownerConfigInfo info = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(tableName);
        if(info == null || TextUtils.isEmpty(info.locaDbpath)){
            ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
            return;
        }
        ConfigTaskDao configTaskDao = new ConfigTaskHelper(info.locaDbpath);
        List<ConfigTaskInfo> configTaskInfos = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
        if(CollectionUtil.isEmpty(configTaskInfos)){
            ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
            return;
        }
        ConfigTaskInfo configTaskInfo = configTaskInfos.get(0);
        String f_tablename = configTaskInfo.f_tablename;
        if(TextUtils.isEmpty(f_tablename)){
            ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
            return;
        }

        List<TaskField> taskFields = configTaskDao.getTaskFieldsByTableName(TaskField.class , f_tablename);
        if(CollectionUtil.isEmpty(taskFields)){
            ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
            return;
        }
        // Single quotes in the id are doubled before the query is built, as in seeConfigTask.
        List<ConfigTaskTuban> configTaskTubans = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext
                , info.locaDbpath, f_tablename, taskFields).selectDatas("select * from " + configTaskInfo.f_tablename + " where f_id  =  \'" + id.replace("'", "''") + "\'", strErr);
        if(CollectionUtil.isEmpty(configTaskTubans)){
            ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
            return;
        }
        ConfigTaskTuban configTaskTuban = configTaskTubans.get(0);
        Intent toMainActivityIntent = new Intent(mContext, MainActivity.class);
        toMainActivityIntent.putExtra("taskTaskInfo",configTaskInfo);
        toMainActivityIntent.putExtra("taskTaskTuban",configTaskTuban);
        toMainActivityIntent.putExtra("isOnline",false);

        // type 2 hides cancel. Otherwise cancel is offered with the message id and either the
        // target user, when there is no usable share id, or the share id, using the same null,
        // empty or "null" test as elsewhere.
        if(type == 2){
            //已取消共享，不显示共享取消标记按钮
            toMainActivityIntent.putExtra("canCancel",false);
        }else{
            //显示取消共享按钮
            toMainActivityIntent.putExtra("canCancel",true);
            toMainActivityIntent.putExtra("msgId",msgId);
            if(shareId == null || shareId.equals("") || shareId.equalsIgnoreCase("null")){
                toMainActivityIntent.putExtra("userTarget",userTarget);
            }
            else{
                toMainActivityIntent.putExtra("shareId",shareId);
            }
        }
        toMainActivityIntent.putExtra("chatType",m_ChatType);
        toMainActivityIntent.putExtra("personal",m_personal);
        toMainActivityIntent.putExtra("workGroup",m_workGroup);
        mContext.startActivity(toMainActivityIntent);
    }

    /**
     * @description 查看我共享的随手拍
     * @param userTarget 要共享的目标用户名
    */
    private void seeMyShareGallery(String id, int type, String userTarget,String msgId,String shareId) {
        // Opens a gallery the user shared from local data. The id is first tried as a share id; if
        // absent, it is mapped through getGalleryIdByServerId and tried again, and only when both
        // fail is the not-found message shown.
        if (TextUtils.isEmpty(id)) {
            ToastUtil.showMsg(mContext, "随手拍id为空");
            return;
        }
        Gallery gallery = new Gallery();
        gallery.setFromId(id);
        // Checks by source id; the gallery object keeps whichever id passed.
        if(!GalleryDbManager.getInstance(mContext).checkGalleryByShareIdInDb(gallery,strErr)) {
            boolean isExistInDB = false;
            String idByServerId = GalleryDbManager.getInstance(mContext).getGalleryIdByServerId(id, strErr);
            if(!TextUtils.isEmpty(idByServerId)){
                gallery.setFromId(idByServerId);
                isExistInDB = GalleryDbManager.getInstance(mContext).checkGalleryByShareIdInDb(gallery, strErr);
            }
            if(!isExistInDB){
                // A snackbar on the content view is used when the view is available, a centered
                // toast otherwise.
                if(this.viewGroup != null){
                    TSnackbar.make(this.viewGroup, "该随手拍不存在，可能被删除！", 0, 0).setMinHeight(0, DensityUtil.dip2px(mContext, 50)).setPromptThemBackground(Prompt.WARNING).show();
                }else{
                    ToastUtil.showMsgInCenterShort(mContext, "该随手拍不存在，可能被删除！");
                }
                return;
            }
        }
        // Loads the full gallery for the id that passed the check.
        if (!GalleryDbManager.getInstance(mContext).getGalleryByShareIdInDb(gallery, strErr)) {
            ToastUtil.showMsg(mContext, "获取随手拍信息失败：" + strErr);
            return;
        }
        // 进入随手拍
        Intent toMainActivityIntent = new Intent(mContext, MainActivity.class);
        toMainActivityIntent.putExtra("gallery", gallery);
        toMainActivityIntent.putExtra("isOnline", false);

        // Same cancel options as seeMyShareConfigTask: state 2 hides cancel, otherwise the message
        // id plus the target user or the share id.
        if(type == 2){
            //已取消共享，不显示共享取消标记按钮
            toMainActivityIntent.putExtra("canCancel",false);
        }else{
            //显示取消共享按钮
            toMainActivityIntent.putExtra("canCancel",true);
            toMainActivityIntent.putExtra("msgId",msgId);
            if(shareId == null || shareId.equals("") || shareId.equalsIgnoreCase("null")){
                toMainActivityIntent.putExtra("userTarget",userTarget);
            }
            else{
                toMainActivityIntent.putExtra("shareId",shareId);
            }
        }
        toMainActivityIntent.putExtra("chatType",m_ChatType);
        toMainActivityIntent.putExtra("personal",m_personal);
        toMainActivityIntent.putExtra("workGroup",m_workGroup);
        mContext.startActivity(toMainActivityIntent);

    }

    /**
     * 查看我共享的任务，从消息界面跳转到对应任务界面
     * @param fromid  任务id
     */
    private void seeMyShareTask(String fromid, int type, String userTarget,String msgId,String shareId) {
        // Opens a daily task the user shared: checks it exists by source id, then loads the
        // project by id and its tubans, and opens the main screen with the cancel options.
        if (TextUtils.isEmpty(fromid)) {
            ToastUtil.showMsg(mContext, "任务id为空");
            return;
        }
        // 组装对象
        TaskDczfPrj taskDczfPrj = new TaskDczfPrj();
        taskDczfPrj.setFromId(fromid);
        TaskDczfTb taskDczfTb = new TaskDczfTb();

        // 获取本地数据库数据
        //判断数据库中是否有要读取的
        if (!GalleryDbManager.getInstance(mContext).checkDczfTaskByShareIdInDb(taskDczfPrj, strErr)) {
            //数据库中没有这条数据
            if(this.viewGroup != null){
                TSnackbar.make(this.viewGroup, "该任务不存在，可能被删除！", 0, 0).setMinHeight(0, DensityUtil.dip2px(mContext, 50)).setPromptThemBackground(Prompt.WARNING).show();
            }else{
                ToastUtil.showMsgInCenterShort(mContext, "该任务不存在，可能被删除！");
            }
            return;
        }

        // The project id is set to the same value as the source id before the project and its
        // tubans are loaded by that id.
        taskDczfPrj.setId(fromid);
        // task对象
        if (!GalleryDbManager.getInstance(mContext).getDczfPrjByPrjid(fromid, taskDczfPrj, strErr)) {
            ToastUtil.showMsg(mContext, "获取任务信息失败：" + strErr);
            return;
        }
        // 区域信息
        if (!GalleryDbManager.getInstance(mContext).getDczfTbsByPrjIdFromDb(fromid, taskDczfTb, strErr)) {
            ToastUtil.showMsg(mContext, "获取任务信息失败：" + strErr);
            return;
        }
        // 跳转Activity
        Intent toMainActivityIntent = new Intent(mContext, MainActivity.class);
        toMainActivityIntent.putExtra("taskDczfPrj", taskDczfPrj);
        toMainActivityIntent.putExtra("taskDczfTb", taskDczfTb);
        toMainActivityIntent.putExtra("isOnline", false);

        // State 2 hides cancel; otherwise cancel is offered with the message id and the target
        // user or share id.
        if(type == 2){
            //已取消共享，不显示共享取消标记按钮
            toMainActivityIntent.putExtra("canCancel",false);
        }else{
            //显示取消共享按钮
            toMainActivityIntent.putExtra("canCancel",true);
            toMainActivityIntent.putExtra("msgId",msgId);
            if(shareId == null || shareId.equals("") || shareId.equalsIgnoreCase("null")){
                toMainActivityIntent.putExtra("userTarget",userTarget);
            }
            else{
                toMainActivityIntent.putExtra("shareId",shareId);
            }
        }
        toMainActivityIntent.putExtra("chatType",m_ChatType);
        toMainActivityIntent.putExtra("personal",m_personal);
        toMainActivityIntent.putExtra("workGroup",m_workGroup);
        mContext.startActivity(toMainActivityIntent);
    }

    /**
     * @description 跳转到个人详情
     */
    private void seePersonalDetails(final String userId) {

        // Requires online login and network; the lookup runs on a worker thread and its result
        // opens the personal detail screen.
        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
            return;
        }

        if(!ConnectUtil.isNetworkConnected(m_Activity))
        {
            ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // Uses mProgressDialog without a null check; onCreate creates it before any click can
        // reach here.
        mProgressDialog.setTitle("用户信息获取中…");
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run () {
                try
                {
                    // Waits 200 ms before the request; an interrupt only prints the stack trace
                    // and the request continues.
                    Thread.sleep(200);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                final Personal personalDetails = new Personal();
                // The result is kept in m_bResult for the UI runnable that follows.
                m_bResult = mApp.getSurveyLogic().searchWorkGroupInfoToServer(userId , personalDetails , strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (m_bResult)
                        {
                            mProgressDialog.dismiss();
                            PersonalDetailActivity.startFromChat(ChatActivity.this , personalDetails);

                        }else{

                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(ChatActivity.this, "查看用户信息失败！" + strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * @description 查看我的任务
     */
    private void seeTask(String fromid,String gzzNo,String userId){
// 出错返回
        if (TextUtils.isEmpty(fromid)) {
            // Opens a received daily task: the project is found by source id, then its tubans by
            // the project's own id; a missing tuban reads as a deleted task.
            ToastUtil.showMsg(mContext, "任务id为空");
            return;
        }
        // 组装对象
        TaskDczfPrj taskDczfPrj = new TaskDczfPrj();
        taskDczfPrj.setFromId(fromid);
        TaskDczfTb taskDczfTb = new TaskDczfTb();
        // 获取本地数据库数据
        if (!GalleryDbManager.getInstance(mContext).getDczfPrjByPrjFromid(fromid, taskDczfPrj, strErr)) {
            ToastUtil.showMsg(mContext, "获取任务信息失败：" + strErr);
            return;
        }
        // The tubans are looked up by the id the project got from the database, not by fromid.
        if (!GalleryDbManager.getInstance(mContext).getDczfTbsByPrjIdFromDb(taskDczfPrj.getId(), taskDczfTb, strErr)) {
            ToastUtil.showMsg(mContext, "该任务已删除!");
            return;
        }
        // 跳转Activity
        Intent toMainActivityIntent = new Intent(mContext, MainActivity.class);
        toMainActivityIntent.putExtra("taskDczfPrj", taskDczfPrj);
        toMainActivityIntent.putExtra("taskDczfTb", taskDczfTb);
        toMainActivityIntent.putExtra("isOnline", false);
        toMainActivityIntent.putExtra("chatType",m_ChatType);
        toMainActivityIntent.putExtra("personal",m_personal);
        toMainActivityIntent.putExtra("workGroup",m_workGroup);
        mContext.startActivity(toMainActivityIntent);
    }

    /**
     * 发送语音
     */
    private void sendAudioMsg(final String path) {
        // Sends a recorded audio file: a placeholder row appears first, duration and MD5 are read
        // from the file, and the SDK send result replaces or removes the placeholder.
        final ChatMessage chatMessageTmp = new ChatMessage();
        chatMessageTmp.setUserType(1);
        chatMessageTmp.setTime(System.currentTimeMillis());
        // Message content type 103 marks the placeholder row.
        chatMessageTmp.setMsgContentType(103);
        chatMessageTmp.setContent("[图片]");

        //是否显示时间
        if (chatList.size() != 0) {
            // The placeholder shows its time when the list is empty or the last row is more than
            // TIME_SHOW old.
            if (System.currentTimeMillis() - chatList.get(chatList.size() - 1).getTime() >
                    TIME_SHOW) {
                chatMessageTmp.setShowTime(true);
            } else {
                chatMessageTmp.setShowTime(false);
            }
        } else {
            chatMessageTmp.setShowTime(true);
        }
        // A random id marks the placeholder; it is removed by object on success or failure, not by
        // id.
        chatMessageTmp.setId(UUID.randomUUID().toString());
        chatMessageTmp.setSessionId(m_personal.getAccid());
        chatMessageTmp.setType(m_ChatType);
        chatMessageTmp.setUserid(m_personal.getId());
        chatMessageTmp.setUsername(m_personal.getName());
        chatMessageTmp.setIconUrl(userIconUrl);
        // Shown and scrolled to before any file work, so the user sees the send start.
        chatList.add(chatMessageTmp);
        if (chatAdapter != null) {
            chatAdapter.setChatList(chatList);
        }
        scrollMyListViewToBottom();

        // Chat type 1 sends to the peer's accid, type 2 to the group's accid.
        SessionTypeEnum ste = null;
        String sessionId = null;
        if (m_ChatType == 1) {
            ste = SessionTypeEnum.P2P;
            sessionId = m_personal.getAccid();
        } else if (m_ChatType == 2) {
            ste = SessionTypeEnum.Team;
            sessionId = m_workGroup.getAccid();
        }

        long timeLength;
        String md5 = null;

        File file = new File(path);
        // MediaPlayer.create returns null for a file it cannot open; the placeholder is then
        // removed and nothing is sent.
        MediaPlayer player = MediaPlayer.create(mContext, Uri.parse(path));
        if (player == null) {
            ToastUtil.showMsgInCenterLong(mContext, "初始化音频文件失败，请重试");
            chatList.remove(chatMessageTmp);
            if (chatAdapter != null) chatAdapter.setChatList(chatList);
            return;
        }
        // Duration in milliseconds from MediaPlayer, released right after reading.
        timeLength = player.getDuration();
        player.release();

        // MD5 of the recorded file, sent as fileMD5 in the extension.
        md5 = FileUtil.getMD5Three(path);
        //创建消息
        final IMMessage message = MessageBuilder.createAudioMessage(
                sessionId, // 聊天对象的 ID，如果是单聊，为用户帐号，如果是群聊，为群组 ID
                ste, // 聊天类型，单聊或群组
                file, // 音频文件
                timeLength// 录音时长
        );
        // One-to-one messages carry both sender and receiver details; group messages carry the
        // sender plus the group name and workId. onMessageIncoming on the receiving side reads
        // userId, userName, userIconUrl, timeLength and fileMD5 from this map.
        Map<String, Object> map = null;
        if (m_ChatType == 1) {
            map = new HashMap<>();
            map.put("userId", userId);
            map.put("userName", username);
            map.put("name", username);
            map.put("userIconUrl", userIconUrl);
            map.put("timeLength", timeLength);
            map.put("fileMD5", md5);

            map.put("userIdTo", m_personal.getId());
            map.put("userNameTo", m_personal.getName());
            map.put("userIconUrlTo", m_personal.getIconUrl());
            message.setRemoteExtension(map);
        } else if (m_ChatType == 2) {
            map = new HashMap<>();
            map.put("userId", userId);
            map.put("userName", username);
            map.put("userIconUrl", userIconUrl);
            map.put("name", m_workGroup.getName());
            map.put("workId", m_workGroup.getWorkId());
            map.put("fileMD5", md5);
            message.setRemoteExtension(map);   //消息拓展字段

        }

        // 发送消息
        NIMClient.getService(MsgService.class).sendMessage(message, false /*是否重新发送*/).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // Swaps the placeholder for a row built from the sent message.
                chatList.remove(chatMessageTmp);
                ChatMessage msgContent = new ChatMessage();
                msgContent.setUserType(1);
                msgContent.setTime(System.currentTimeMillis());

                msgContent.setMsgContentType(message.getMsgType().getValue());

                AudioAttachment attachment = (AudioAttachment) message.getAttachment();
                msgContent.setImageUrl(attachment.getUrl());
                msgContent.setTimeLength(attachment.getDuration());
                msgContent.setLocalPath(attachment.getPath());
                msgContent.setContent(message.getMsgType().getSendMessageTip());
                if (chatList.size() != 0) {
                    // 判断该条消息是否设置是否显示时间
                    if (System.currentTimeMillis() - chatList.get(chatList.size() - 1).getTime() >
                            TIME_SHOW) {
                        msgContent.setShowTime(true);
                    } else {
                        msgContent.setShowTime(false);
                    }
                } else {
                    msgContent.setShowTime(true);
                }
                chatList.add(msgContent);
                if (chatAdapter != null)
                    chatAdapter.setChatList(chatList);
                scrollMyListViewToBottom();
                // The row id is the SDK uuid, the same key onMessageIncoming checks with
                // checkMessageExit.
                msgContent.setId(message.getUuid());
                msgContent.setSessionId(message.getSessionId());
                msgContent.setType(message.getSessionType() == SessionTypeEnum.P2P ? 1 : 2);

                // Session summary for this chat, keyed by the SDK session id and stamped with the
                // current time.
                ChatBasic basic = new ChatBasic();
                basic.setId(message.getSessionId());
                basic.setTime(String.valueOf(System.currentTimeMillis()));
                basic.setType(message.getSessionType() == SessionTypeEnum.P2P ? P2P : 2);

                // Walks the remote extension to fill the row and the summary. In a one-to-one
                // chat, userIdTo sets the row's user id and the summary's chat id, userNameTo
                // names both, and userIconUrlTo sets the summary icon; in a group, userId and
                // userName describe the row, name names the summary and workId becomes its chat
                // id.
                Map<String, Object> map = message.getRemoteExtension();
                if (map != null) {
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        if (entry.getKey().equals("fileMD5")) {
                            msgContent.setFileMD5((String) entry.getValue());
                        } else if (entry.getKey().equals("widthHeight")) {
                            msgContent.setWidthHeight(Double.parseDouble("" + entry.getValue()));
                        } else if (entry.getKey().equals("userId") && message.getSessionType() ==
                                SessionTypeEnum.Team) {
                            msgContent.setUserid((String) entry.getValue());
                        }

                        if (entry.getKey().equals("userIdTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P)
                                msgContent.setUserid((String) entry.getValue());
                            else
                                continue;
                        } else if (entry.getKey().equals("userName")) {
                            if (message.getSessionType() == SessionTypeEnum.Team)
                                msgContent.setUsername((String) entry.getValue());
                            else
                                continue;
                        } else if (entry.getKey().equals("userNameTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P) {
                                msgContent.setUsername((String) entry.getValue());
                                basic.setName((String) entry.getValue());
                            } else
                                continue;
                        } else if (entry.getKey().equals("name")) {
                            if (message.getSessionType() == SessionTypeEnum.Team)
                                basic.setName((String) entry.getValue());
                            else
                                continue;
                        } else if (entry.getKey().equals("workId")) {
                            basic.setChatid((String) entry.getValue());
                        } else if (entry.getKey().equals("userIconUrl")) {
                            msgContent.setIconUrl((String) entry.getValue());
                            continue;
                        } else if (entry.getKey().equals("userIconUrlTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P)
                                basic.setIconUrl((String) entry.getValue());
                            else
                                continue;
                        }

                        if (entry.getKey().equals("userIdTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P)
                                basic.setChatid((String) entry.getValue());
                        } else {
                            continue;
                        }
                    }
                }
                // The summary is saved or updated with this row as its last message, then every
                // stored message by this user gets the current icon.
                basic.setLastChatMessage(msgContent);
                //更新数据库
                ChatDbManager.getInstance(getApplicationContext()).saveAndUpdateBasicFromDb(basic, strErr);

                //将最新头像更新到数据库
                ChatDbManager.getInstance(mContext).updateAllMessageIconByUserId(userIconUrl,
                        msgContent.getUserType(), userId, strErr);
            }

            @Override
            public void onFailed(int errcode) {
                // The placeholder is removed and the send button enabled again.
                chatList.remove(chatMessageTmp);
                if (chatAdapter != null) chatAdapter.setChatList(chatList);
                bt_send.setEnabled(true);
                // Error code 802 in a group chat is reported with the group-dissolved message; any
                // other code is shown as a number.
                if (m_ChatType == 2 && errcode == 802) {
                    ToastUtil.showMsgInCenterLong(ChatActivity.this, "发送失败！工作组可能已经被解散");
                } else {
                    Toast.makeText(ChatActivity.this, "发送失败！code_" + errcode, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onException(Throwable exception) {
                // An exception removes the placeholder like a failure and shows the exception
                // text.
                chatList.remove(chatMessageTmp);
                bt_send.setEnabled(true);

                if (chatAdapter != null) chatAdapter.setChatList(chatList);
                Toast.makeText(ChatActivity.this, "发送失败！exception_" + exception.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 发送图片消息
     */
    private void sendImgMsg(final String path) {
        //消息体设置
        final ChatMessage chatMessageTmp = new ChatMessage();
        // Sends an image: placeholder row, copy into the chat pic folder named after the message
        // uuid, MD5 and aspect ratio from the copy, then the SDK send.
        chatMessageTmp.setUserType(1);
        chatMessageTmp.setTime(System.currentTimeMillis());
        chatMessageTmp.setMsgContentType(101);
        chatMessageTmp.setContent("[图片]");

        //是否显示时间
        if (chatList.size() != 0) {
            if (System.currentTimeMillis() - chatList.get(chatList.size() - 1).getTime() >
                    TIME_SHOW) {
                chatMessageTmp.setShowTime(true);
            } else {
                chatMessageTmp.setShowTime(false);
            }
        } else {
            chatMessageTmp.setShowTime(true);
        }
        chatMessageTmp.setId(UUID.randomUUID().toString());
        chatMessageTmp.setSessionId(m_personal.getAccid());
        chatMessageTmp.setType(m_ChatType);
        chatMessageTmp.setUserid(m_personal.getId());
        chatMessageTmp.setUsername(m_personal.getName());
        chatMessageTmp.setIconUrl(userIconUrl);
        chatList.add(chatMessageTmp);
        if (chatAdapter != null) {
            chatAdapter.setChatList(chatList);
        }
        scrollMyListViewToBottom();

        SessionTypeEnum ste = null;
        String sessionId = null;
        if (m_ChatType == 1) {
            ste = SessionTypeEnum.P2P;
            sessionId = m_personal.getAccid();
        } else if (m_ChatType == 2) {
            ste = SessionTypeEnum.Team;
            sessionId = m_workGroup.getAccid();
        }

        // The message is built before the copy because its uuid names the local copy.
        IMMessage message = MessageBuilder.createImageMessage(sessionId, ste, new File(path), "【图片】");
        // 创建本地消息存储文件夹
        String dir = SurveyApp.CHAT_DB_DIR_PATH + File.separator + "pic" + File.separator;
        File file = new File(dir);
        if (!file.exists())
            file.mkdirs();
        // 复制图片到本地
        String newpath = SurveyApp.CHAT_DB_DIR_PATH + File.separator + "pic" + File.separator + message.getUuid() + ".jpg";
        // A failed copy removes the placeholder and sends nothing.
        if (!FileUtil.copyFile(path, newpath)) {
            ToastUtil.showMsgInCenterLong(mContext, "抱歉，复制图片文件失败，请重试");
            chatList.remove(chatMessageTmp);
            if (chatAdapter != null) chatAdapter.setChatList(chatList);
            return;
        }
        // 计算newpath的MD5值
        String md5 = FileUtil.getMD5Three(newpath);

        // 获取图片的宽高
        double widthHeight = 0.0;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the image bounds, not its pixels, to get width and height.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(newpath, options);
        int height = options.outHeight;
        int width = options.outWidth;
        // Ratio of width to height, left 0.0 when either is unknown. Example: 4000 x 3000 gives
        // 1.333.
        if (width != 0 && height != 0) {
            widthHeight = 1.0 * width / height;
        }

        // Same extension layout as audio, with widthHeight instead of timeLength.
        Map<String, Object> map = null;
        if (m_ChatType == 1) {
            map = new HashMap<>();
            map.put("userId", userId);
            map.put("userName", username);
            map.put("name", username);
            map.put("userIconUrl", userIconUrl);
            map.put("fileMD5", md5);
            map.put("widthHeight", widthHeight);

            map.put("userIdTo", m_personal.getId());
            map.put("userNameTo", m_personal.getName());
            map.put("userIconUrlTo", m_personal.getIconUrl());
            message.setRemoteExtension(map);
        } else if (m_ChatType == 2) {
            map = new HashMap<>();
            map.put("userId", userId);
            map.put("userName", username);
            map.put("userIconUrl", userIconUrl);
            map.put("name", m_workGroup.getName());
            map.put("workId", m_workGroup.getWorkId());

            map.put("fileMD5", md5);
            map.put("widthHeight", widthHeight);
            message.setRemoteExtension(map);   //消息拓展字段

        }
        NIMClient.getService(MsgService.class).sendMessage(message, false /*是否重新发送*/).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // The placeholder is replaced by a row built from the sent message.
                chatList.remove(chatMessageTmp);
                ChatMessage msgContent = new ChatMessage();
                msgContent.setUserType(1);
                msgContent.setTime(System.currentTimeMillis());
                msgContent.setMsgContentType(message.getMsgType().getValue());
                msgContent.setImageUrl(((ImageAttachment) message.getAttachment()).getUrl());
                msgContent.setContent("[图片]");
                if (chatList.size() != 0) {
                    // 判断该条消息是否设置是否显示时间
                    if (System.currentTimeMillis() - chatList.get(chatList.size() - 1).getTime() >
                            TIME_SHOW) {
                        msgContent.setShowTime(true);
                    } else {
                        msgContent.setShowTime(false);
                    }
                } else {
                    msgContent.setShowTime(true);
                }

                chatList.add(msgContent);
                if (chatAdapter != null)
                    chatAdapter.setChatList(chatList);
                scrollMyListViewToBottom();

                msgContent.setId(message.getUuid());
                msgContent.setSessionId(message.getSessionId());
                msgContent.setType(message.getSessionType() == SessionTypeEnum.P2P ? 1 : 2);
                ChatBasic basic = new ChatBasic();
                basic.setId(message.getSessionId());
                basic.setTime(String.valueOf(System.currentTimeMillis()));
                basic.setType(message.getSessionType() == SessionTypeEnum.P2P ? P2P : 2);

                // The row's local path is the copy made before sending.
                msgContent.setLocalPath(SurveyApp.CHAT_DB_DIR_PATH + File.separator + "pic" + File.separator + message.getUuid() + ".jpg");

                Map<String, Object> map = message.getRemoteExtension();
                if (map != null) {
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        if (entry.getKey().equals("fileMD5")) {
                            msgContent.setFileMD5((String) entry.getValue());
                        } else if (entry.getKey().equals("widthHeight")) {
                            msgContent.setWidthHeight(Double.parseDouble("" + entry.getValue()));
                        } else

                        if (entry.getKey().equals("userId") && message.getSessionType() ==
                                SessionTypeEnum.Team) {
                            msgContent.setUserid((String) entry.getValue());
                        }

                        if (entry.getKey().equals("userIdTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P)
                                msgContent.setUserid((String) entry.getValue());
                            else
                                continue;
                        } else if (entry.getKey().equals("userName")) {
                            if (message.getSessionType() == SessionTypeEnum.Team)
                                msgContent.setUsername((String) entry.getValue());
                            else
                                continue;
                        } else if (entry.getKey().equals("userNameTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P) {
                                msgContent.setUsername((String) entry.getValue());
                                basic.setName((String) entry.getValue());
                            } else
                                continue;
                        } else if (entry.getKey().equals("name")) {
                            if (message.getSessionType() == SessionTypeEnum.Team)
                                basic.setName((String) entry.getValue());
                            else
                                continue;
                        } else if (entry.getKey().equals("workId")) {
                            basic.setChatid((String) entry.getValue());
                        } else if (entry.getKey().equals("userIconUrl")) {
                            msgContent.setIconUrl((String) entry.getValue());
                            continue;
                        } else if (entry.getKey().equals("userIconUrlTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P)
                                basic.setIconUrl((String) entry.getValue());
                            else
                                continue;
                        }

                        if (entry.getKey().equals("userIdTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P)
                                basic.setChatid((String) entry.getValue());
                        } else {
                            continue;
                        }
                    }
                }

                // The summary keeps this row as its last message; all stored messages by this user
                // then get the current icon.
                basic.setLastChatMessage(msgContent);
                //更新数据库
                ChatDbManager.getInstance(getApplicationContext()).saveAndUpdateBasicFromDb(basic, strErr);
                //将最新头像更新到数据库
                ChatDbManager.getInstance(mContext).updateAllMessageIconByUserId(userIconUrl,
                        msgContent.getUserType(), userId, strErr);
            }

            @Override
            public void onFailed(int errcode) {
                chatList.remove(chatMessageTmp);
                if (chatAdapter != null) chatAdapter.setChatList(chatList);
                bt_send.setEnabled(true);

                if (m_ChatType == 2 && errcode == 802) {
                    ToastUtil.showMsgInCenterLong(ChatActivity.this, "发送失败！工作组可能已经被解散");
                } else {
                    Toast.makeText(ChatActivity.this, "发送失败！code_" + errcode, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onException(Throwable exception) {
                chatList.remove(chatMessageTmp);
                bt_send.setEnabled(true);

                if (chatAdapter != null) chatAdapter.setChatList(chatList);
                Toast.makeText(ChatActivity.this, "发送失败！exception_" + exception.toString(), Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Sends the input text as a text message; rows and the summary are written only after the SDK
     * reports success. onClick disables the send button after calling this, and the failure
     * callbacks enable it again.
     */
    private void sendMessage() {

        // Whitespace-only text is not sent.
        if (et_send.getText().toString().trim().length() == 0) return;

        // The untrimmed text is what gets sent.
        final String content = et_send.getText().toString();
        String toId = null;
        SessionTypeEnum SessionType = null;
        if (m_ChatType == 1) {
            toId = m_personal.getAccid();
            SessionType = SessionTypeEnum.P2P;
        } else if (m_ChatType == 2) {
            toId = m_workGroup.getAccid();
            SessionType = SessionTypeEnum.Team;

            //发送“解除禁言”时取消全员禁言
            if ("解除禁言".equals(content)) {
                // In a group, sending exactly 解除禁言 also lifts the mute on all group members before
                // the text goes out.
                NIMClient.getService(TeamService.class).muteAllTeamMember(m_workGroup.getAccid(), false);
            }
        }
        //创建文本消息
        IMMessage message = MessageBuilder.createTextMessage(
                toId,
                SessionType, // 聊天类型，单聊或群组
                content // 文本内容
        );

        // Same extension layout as the media sends, without file fields.
        if (m_ChatType == 1) {
            Map<String, Object> content2 = new HashMap<>();
            content2.put("userId", userId);
            content2.put("userName", username);
            content2.put("userIconUrl", userIconUrl);
            content2.put("name", username);
            content2.put("userIdTo", m_personal.getId());
            content2.put("userNameTo", m_personal.getName());
            content2.put("userIconUrlTo", m_personal.getIconUrl());
            message.setRemoteExtension(content2);
        } else if (m_ChatType == 2) {
            Map<String, Object> content2 = new HashMap<>();
            content2.put("userId", userId);
            content2.put("userName", username);
            content2.put("userIconUrl", userIconUrl);
            content2.put("name", m_workGroup.getName());
            content2.put("workId", m_workGroup.getWorkId());
            message.setRemoteExtension(content2);
        }
        // 发送消息，并注册回调
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onException(Throwable exception) {
                // The button is enabled again so the user can retry.
                bt_send.setEnabled(true);
                Toast.makeText(ChatActivity.this, "发送失败！exception_" + exception.toString(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailed(int code) {
                bt_send.setEnabled(true);
                if (m_ChatType == 2 && code == 802)
                    ToastUtil.showMsgInCenterLong(ChatActivity.this, "发送失败！工作组可能已经被解散");
                else
                    Toast.makeText(ChatActivity.this, "发送失败！code_" + code, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(Void param) {

                // The row is created only after success, so a failed send leaves no trace in the
                // list.
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setUserType(1);
                chatMessage.setTime(System.currentTimeMillis());
                // The stored content is the text that was actually sent, not what the box holds
                // now.
                chatMessage.setContent(content);
                // Time label rule as elsewhere: shown for an empty list or after more than
                // TIME_SHOW since the last row.
                if (chatList.size() == 0 || System.currentTimeMillis() - chatList.get(chatList.size() - 1).getTime() > TIME_SHOW) {
                    chatMessage.setShowTime(true);
                } else {
                    chatMessage.setShowTime(false);
                }
                chatList.add(chatMessage);
                if (chatAdapter != null)
                    chatAdapter.setChatList(chatList);
                scrollMyListViewToBottom();
                // The input is cleared only if it still holds the sent text, so anything typed
                // during the send is kept.
                if (content.equals(et_send.getText().toString()))
                    et_send.setText("");

                // The row id is the SDK uuid, matching what onMessageIncoming checks.
                chatMessage.setId(message.getUuid());
                chatMessage.setSessionId(message.getSessionId());
                chatMessage.setType(message.getSessionType() == SessionTypeEnum.P2P ? 1 : 2);

                ChatBasic basic = new ChatBasic();
                basic.setId(message.getSessionId());
                basic.setTime(String.valueOf(System.currentTimeMillis()));
                basic.setType(message.getSessionType() == SessionTypeEnum.P2P ? 1 : 2);

                //remoteExtension
                Map<String, Object> remoteExtension = message.getRemoteExtension();
                if (remoteExtension != null) {
                    for (Map.Entry<String, Object> entry : remoteExtension.entrySet()) {
                        // Sets the row's user id and name and the summary's name and icon. Keys
                        // that reach the end fall through to setChatid: userIdTo in a one-to-one
                        // chat and workId in any chat, so the summary's chat id is the peer's user
                        // id or the group's workId.
                        if (entry.getKey().equals("userId") && message.getSessionType() == SessionTypeEnum.Team)
                            chatMessage.setUserid((String) entry.getValue());

                        if (entry.getKey().equals("userIdTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P)
                                chatMessage.setUserid((String) entry.getValue());
                            else continue;
                        } else if (entry.getKey().equals("userName")) {
                            if (message.getSessionType() == SessionTypeEnum.Team)
                                chatMessage.setUsername((String) entry.getValue());
                            continue;
                        } else if (entry.getKey().equals("userNameTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P) {
                                chatMessage.setUsername((String) entry.getValue());
                                basic.setName((String) entry.getValue());
                            }
                            continue;
                        } else if (entry.getKey().equals("name")) {
                            if (message.getSessionType() == SessionTypeEnum.Team)
                                basic.setName((String) entry.getValue());
                            continue;
                        } else if (entry.getKey().equals("workId")) {
                            //workId 只用于设置 chatid
                        } else if (entry.getKey().equals("userIconUrl")) {
                            chatMessage.setIconUrl((String) entry.getValue());
                            continue;
                        } else if (entry.getKey().equals("userIconUrlTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P)
                                basic.setIconUrl((String) entry.getValue());
                            continue;
                        } else {
                            continue;
                        }

                        basic.setChatid((String) entry.getValue());
                    }
                }
                // The summary is saved with this row as its last message, then all stored messages
                // by this user get the current icon.
                basic.setLastChatMessage(chatMessage);
                ChatDbManager.getInstance(ChatActivity.this.getApplicationContext()).saveAndUpdateBasicFromDb(basic, strErr);
                ChatDbManager.getInstance(mContext).updateAllMessageIconByUserId(userIconUrl, chatMessage.getUserType(), userId, strErr);
            }
        });
    }

    /**
     * Sends a video: placeholder row, size and duration read with MediaPlayer, copy into the chat
     * video folder named after the message uuid, then the SDK send.
     */
    private void sendVideoMsg(String sourceFilePath) {
        final ChatMessage chatMessageTmp = new ChatMessage();
        chatMessageTmp.setUserType(1);
        chatMessageTmp.setTime(System.currentTimeMillis());
        //视频消息类型
        chatMessageTmp.setMsgContentType(102);
        chatMessageTmp.setContent("[视频]");
        // Time label rule as elsewhere, computed before the placeholder is appended.
        if (chatList.size() == 0 || System.currentTimeMillis() - chatList.get(chatList.size() - 1).getTime() > TIME_SHOW) {
            chatMessageTmp.setShowTime(true);
        } else {
            chatMessageTmp.setShowTime(false);
        }

        // A random id marks the placeholder; it is removed by object, not by id.
        chatMessageTmp.setId(UUID.randomUUID().toString());
        chatMessageTmp.setSessionId(m_personal.getAccid());
        chatMessageTmp.setType(m_ChatType);
        chatMessageTmp.setUserid(m_personal.getId());
        chatMessageTmp.setUsername(m_personal.getName());
        chatMessageTmp.setIconUrl(userIconUrl);

        chatList.add(chatMessageTmp);
        if (chatAdapter != null)
            chatAdapter.setChatList(chatList);
        scrollMyListViewToBottom();

        String toId = null;
        SessionTypeEnum SessionType = null;

        if (m_ChatType == 1) {
            toId = m_personal.getAccid();
            SessionType = SessionTypeEnum.P2P;
        } else if (m_ChatType == 2) {
            toId = m_workGroup.getAccid();
            SessionType = SessionTypeEnum.Team;
        }
        //创建视频消息 --1.计算视频文件参数，宽、高、时长 2.复制文件到 video 目录
        File file = new File(sourceFilePath);
        MediaPlayer mp = null;
        // Any exception from MediaPlayer.create is printed and leaves mp null.
        try {
            mp = MediaPlayer.create(mContext, Uri.fromFile(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Duration, height and width fall back to 0 when MediaPlayer cannot open the file.
        long duration = mp == null ? 0 : mp.getDuration();
        int height = (mp == null ? 0 : mp.getVideoHeight());
        int weight = (mp == null ? 0 : mp.getVideoWidth());
        if (mp != null) {
            mp.release();
        }

        // The message is built before the copy because its uuid names the local copy.
        IMMessage message = MessageBuilder.createVideoMessage(
                toId,
                SessionType, // 聊天类型，单聊或群组
                file,
                duration,
                weight,
                height,
                "【视频】"
        );
        //复制文件到固定文件夹
        String dirPath = SurveyApp.CHAT_DB_DIR_PATH + File.separator + "video" + File.separator;
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) dirFile.mkdirs();
        // Copy target: CHAT_DB_DIR_PATH/video/<uuid>.mp4; a failed copy removes the placeholder
        // and sends nothing.
        String root_path = SurveyApp.CHAT_DB_DIR_PATH + File.separator + "video" + File.separator + message.getUuid() + ".mp4";
        if (!FileUtil.copyFile(sourceFilePath, root_path)) {
            ToastUtil.showMsgInCenterLong(mContext, "抱歉，复制视频文件失败，请重试");
            chatList.remove(chatMessageTmp);
            if (chatAdapter != null) chatAdapter.setChatList(chatList);
            return;
        }
        String md5 = FileUtil.getMD5Three(root_path);
        // Example: 1920 x 1080 gives 1.777..., and a zero side gives 0.
        double widthHeight = weight == 0 || height == 0 ? 0 : (double) weight / (double) height;
        //拓展消息
        if (m_ChatType == 1) {
            Map<String, Object> content2 = new HashMap<>();
            content2.put("userId", userId);
            content2.put("userName", username);
            content2.put("userIconUrl", userIconUrl);
            content2.put("name", username);
            content2.put("timeLength", duration);
            content2.put("fileMD5", md5);
            content2.put("widthHeight", widthHeight);
            content2.put("userIdTo", m_personal.getId());
            content2.put("userNameTo", m_personal.getName());
            content2.put("userIconUrlTo", m_personal.getIconUrl());
            message.setRemoteExtension(content2);
        } else if (m_ChatType == 2) {
            Map<String, Object> content2 = new HashMap<>();
            content2.put("userId", userId);
            content2.put("userName", username);
            content2.put("userIconUrl", userIconUrl);
            content2.put("name", m_workGroup.getName());
            content2.put("workId", m_workGroup.getWorkId());
            content2.put("timeLength", duration);
            content2.put("fileMD5", md5);
            content2.put("widthHeight", widthHeight);
            message.setRemoteExtension(content2);
        }
        // 发送消息，并注册回调
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onException(Throwable exception) {
                chatList.remove(chatMessageTmp);
                if (chatAdapter != null) chatAdapter.setChatList(chatList);
                bt_send.setEnabled(true);
                Toast.makeText(ChatActivity.this, "发送失败！exception_" + exception.toString(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailed(int code) {
                chatList.remove(chatMessageTmp);
                if (chatAdapter != null) chatAdapter.setChatList(chatList);
                bt_send.setEnabled(true);
                if (m_ChatType == 2 && code == 802)
                    ToastUtil.showMsgInCenterLong(ChatActivity.this, "发送失败！工作组可能已经被解散");
                else
                    Toast.makeText(ChatActivity.this, "发送失败！code_" + code, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(Void param) {

                // The placeholder is replaced by a row built from the sent message.
                chatList.remove(chatMessageTmp);

                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setUserType(1);
                chatMessage.setTime(System.currentTimeMillis());
                chatMessage.setMsgContentType(message.getMsgType().getValue());
                chatMessage.setImageUrl(((VideoAttachment) message.getAttachment()).getUrl());
                chatMessage.setContent("[视频]");
                if (chatList.size() == 0 || System.currentTimeMillis() - chatList.get(chatList.size() - 1).getTime() > TIME_SHOW) {
                    chatMessage.setShowTime(true);
                } else {
                    chatMessage.setShowTime(false);
                }
                chatList.add(chatMessage);
                if (chatAdapter != null)
                    chatAdapter.setChatList(chatList);
                scrollMyListViewToBottom();

                chatMessage.setId(message.getUuid());
                chatMessage.setSessionId(message.getSessionId());
                chatMessage.setType(message.getSessionType() == SessionTypeEnum.P2P ? 1 : 2);

                ChatBasic basic = new ChatBasic();
                basic.setId(message.getSessionId());
                basic.setTime(String.valueOf(System.currentTimeMillis()));
                basic.setType(message.getSessionType() == SessionTypeEnum.P2P ? 1 : 2);
                //localPath: CHAT_DB_DIR_PATH/video/uuid.mp4
                String root_path = SurveyApp.CHAT_DB_DIR_PATH + File.separator + "video" + File.separator + message.getUuid() + ".mp4";
                // The row's local path points to the copy made before sending.
                chatMessage.setLocalPath(root_path);
                //remoteExtension
                Map<String, Object> remoteExtension = message.getRemoteExtension();
                if (remoteExtension != null) {
                    for (Map.Entry<String, Object> entry : remoteExtension.entrySet()) {

                        // timeLength, fileMD5 and widthHeight are copied back from the extension;
                        // the rest follows the rules in sendMessage, with workId and a one-to-one
                        // userIdTo ending up as the summary's chat id.
                        if (entry.getKey().equals("timeLength")) {
                            chatMessage.setTimeLength(Long.parseLong(entry.getValue() + ""));
                        } else if (entry.getKey().equals("fileMD5")) {
                            chatMessage.setFileMD5((String) entry.getValue());
                        } else if (entry.getKey().equals("widthHeight")) {
                            chatMessage.setWidthHeight(Double.parseDouble(entry.getValue() + ""));
                        } else if (entry.getKey().equals("userId") && message.getSessionType() == SessionTypeEnum.Team)
                            chatMessage.setUserid((String) entry.getValue());

                        if (entry.getKey().equals("userIdTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P)
                                chatMessage.setUserid((String) entry.getValue());
                            else continue;
                        } else if (entry.getKey().equals("userName")) {
                            if (message.getSessionType() == SessionTypeEnum.Team)
                                chatMessage.setUsername((String) entry.getValue());
                            continue;
                        } else if (entry.getKey().equals("userNameTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P) {
                                chatMessage.setUsername((String) entry.getValue());
                                basic.setName((String) entry.getValue());
                            }
                            continue;
                        } else if (entry.getKey().equals("name")) {
                            if (message.getSessionType() == SessionTypeEnum.Team)
                                basic.setName((String) entry.getValue());
                            continue;
                        } else if (entry.getKey().equals("workId")) {
                            //workId 只用于设置 chatid
                        } else if (entry.getKey().equals("userIconUrl")) {
                            chatMessage.setIconUrl((String) entry.getValue());
                            continue;
                        } else if (entry.getKey().equals("userIconUrlTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P)
                                basic.setIconUrl((String) entry.getValue());
                            continue;
                        } else {
                            continue;
                        }

                        basic.setChatid((String) entry.getValue());
                    }
                }
                // Saves the summary with this row as its last message, then updates the icon on
                // all stored messages by this user.
                basic.setLastChatMessage(chatMessage);
                ChatDbManager.getInstance(ChatActivity.this.getApplicationContext()).saveAndUpdateBasicFromDb(basic, strErr);
                ChatDbManager.getInstance(mContext).updateAllMessageIconByUserId(userIconUrl, chatMessage.getUserType(), userId, strErr);
            }
        });
    }

    /**
     * Starts the chat with the extras init reads: chatType, personal and workGroup, with from set
     * to false.
     */
    public static void start(Context context, int chatType, Personal mPerson, WorkGroup workGroup) {
        Intent intent = new Intent(context, ChatActivity.class);
        Bundle data = new Bundle();
        data.putInt("chatType", chatType);
        data.putSerializable("personal", mPerson);
        data.putSerializable("workGroup", workGroup);
        intent.putExtras(data);
        intent.putExtra("from", false);
        context.startActivity(intent);
    }

    /**
     * As start, but from is chosen by the caller; true makes onCreate send the chat.back
     * broadcast.
     */
    public static void startFrom(Context context, int chatType, Personal mPerson, WorkGroup workGroup, boolean from) {
        Intent intent = new Intent(context, ChatActivity.class);
        Bundle data = new Bundle();
        data.putInt("chatType", chatType);
        data.putSerializable("personal", mPerson);
        data.putSerializable("workGroup", workGroup);
        intent.putExtras(data);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

	/**
	 * Fetches a notice from the server and opens its detail screen. Whether the fetch succeeds or
	 * fails, the notice is marked read and the pinned banner refreshed.
	 */
	private void viewNoticeDetail(final String noticeId, final String noticeTitle) {
		if(!mApp.isOnlineLogin()){
			ToastUtil.showMsg(m_Activity,"离线登录状态，不支持使用该功能!");
			return;
		}
		if(!ConnectUtil.isNetworkConnected(m_Activity)){
			ToastUtil.showMsg(m_Activity,"当前网络连接不可用，请打开网络后再重试！");
			return;
		}
		// An empty id still marks that id read and refreshes the banner before returning.
		if(TextUtils.isEmpty(noticeId)) {
			ToastUtil.showMsg(mContext, "公告的id为空");

			if(ChatDbManager.getInstance(mContext.getApplicationContext()).
					updateIsReadByNoticeId(noticeId, strErr)) {
				refreshTopNoticeView();
			}
			return;
		}
		if(mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();
		// The subscribe body fetches the notice and emits it or an error with strErr's text.
		Observable.create(new ObservableOnSubscribe<Notice>() {
			@Override
			public void subscribe(ObservableEmitter<Notice> emitter) throws Exception {
				Notice notice = new Notice();
				notice.setId(noticeId);
				if(mApp.getSurveyLogic().getNoticeById(notice, strErr)) {
					emitter.onNext(notice);
				} else {
					emitter.onError(new Throwable(strErr.toString()));
				}
			}
		}).compose(RxJavaUtil.<Notice>transformerToMain()).subscribe(new Consumer<Notice>() {
			@Override
			public void accept(Notice notice) throws Exception {
				// On success the dialog is dismissed, the notice marked read, the banner refreshed
				// and the detail screen opened with the current group.
				if(mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				//将查看过的公告设成已读，更新界面，取消置顶显示
				if(ChatDbManager.getInstance(mContext.getApplicationContext()).
						updateIsReadByNoticeId(noticeId, strErr)) {
					refreshTopNoticeView();
				}
				NoticeDetailActivity.start(mContext, m_workGroup, notice);
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable e) throws Exception {
				if(mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// A failed fetch also marks the notice read, so the banner does not keep showing
				// it.
				if(ChatDbManager.getInstance(mContext.getApplicationContext()).
						updateIsReadByNoticeId(noticeId, strErr)) {
					refreshTopNoticeView();
				}
				ToastUtil.showMsgInCenterLong(mContext, e.getMessage());
			}
		});
	}

	/**
	 * Appends a received chat message to the list when it belongs to the current session.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The message is read from the ChatMessage extra of the broadcast bundle.
			Bundle bundle = intent.getExtras();
			ChatMessage chatMessage = (ChatMessage) bundle.getSerializable("ChatMessage");
						
			// Drops messages for other sessions; the session id must equal either the peer's accid
			// or the group's accid.
			if (!chatMessage.getSessionId().equals(m_personal.getAccid()) 
					&& !chatMessage.getSessionId().equals(m_workGroup.getAccid())) {
				return;
			}

			// Time label: shown for the first row or after more than TIME_SHOW since the last row.
			if (chatList.size() == 0 || 
					(System.currentTimeMillis() - chatList.get(chatList.size() - 1).getTime()) > TIME_SHOW) {
				chatMessage.setShowTime(true);
			} else {
				chatMessage.setShowTime(false);
			}

			chatList.add(chatMessage);
			if (chatAdapter != null) {
				chatAdapter.setChatList(chatList);
			}

			scrollMyListViewToBottom();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera result: checks the data, online login, network and, in a one-to-one chat, that
		// the peer has an accid; CODE_MODE 0 sends the path as an image and 1 as a video.
		if (requestCode == 114 && resultCode == Activity.RESULT_OK) {
			if(data == null){
				ToastUtil.showMsg(mContext, "抱歉，拍摄失败，请重新拍摄！");
				return;
			}

			if(!mApp.isOnlineLogin()){
				ToastUtil.showMsg(m_Activity,"离线登录状态，不支持使用该功能!");
				return;
			}
			if(!ConnectUtil.isNetworkConnected(m_Activity)){
				ToastUtil.showMsg(m_Activity,"当前网络连接不可用，请打开网络后再重试！");
				return;
			}

			if (m_ChatType == 1) {
				// An empty accid or the text "null" means the peer cannot receive messages.
				if (TextUtils.isEmpty(m_personal.getAccid()) || "null".equals(m_personal.getAccid())) {
					ToastUtil.showMsg(this, "对方版本过低，无法发送消息！" + strErr.toString());
					return;
				}
			}
			// An empty path sends nothing for either mode.
			int mode = data.getIntExtra("CODE_MODE", 0);
			String path = data.getStringExtra("CODE_RESULT_PATH");
			if (mode == 0) {
				if (!TextUtils.isEmpty(path)) {
					sendImgMsg(path);
				}
			} else if (mode == 1) {
				if (!TextUtils.isEmpty(path)) {
					sendVideoMsg(path);
				}
			}
		}

		// Album result with result code 19901026: same checks, then each selected item with
		// mediaType 1 is sent as an image and 3 as a video, in selection order; other types are
		// skipped.
		if (requestCode == 113 && resultCode == 19901026) {
			if(data == null){
				ToastUtil.showMsg(mContext, "抱歉，文件丢失，请重新选择！");
				return;
			}

			if(!mApp.isOnlineLogin()){
				ToastUtil.showMsg(m_Activity,"离线登录状态，不支持使用该功能!");
				return;
			}
			if(!ConnectUtil.isNetworkConnected(m_Activity)){
				ToastUtil.showMsg(m_Activity,"当前网络连接不可用，请打开网络后再重试！");
				return;
			}

			if (m_ChatType == 1) {
				if (TextUtils.isEmpty(m_personal.getAccid()) || "null".equals(m_personal.getAccid())) {
					ToastUtil.showMsg(this, "对方版本过低，无法发送消息！" + strErr.toString());
					return;
				}
			}
			// Each item starts its own send with its own placeholder row.
			ArrayList<app.media.Media> mSelectMedia = data.getParcelableArrayListExtra("select_result");
			for (app.media.Media media : mSelectMedia) {
				if (media.mediaType == 1) {
					sendImgMsg(media.path);
				} else if (media.mediaType == 3) {
					sendVideoMsg(media.path);
				}
			}
		}
		// The superclass is called for every request code, after the handling above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back first closes the add panel; a second back returns to contacts.
		if (ly_add_share.getVisibility() == View.VISIBLE) {
			ly_add_share.setVisibility(View.GONE);
		} else {
			mContext.startActivity(new Intent(mContext, ContactsActivity.class));
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		// Only the send button is handled. Sending requires online login, network and an accid,
		// not empty and not the text "null", for the peer or the group.
		switch (view.getId()) {
		case R.id.bt_send:
			if (!mApp.isOnlineLogin()) {
				ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
				return;
			}

			if (!ConnectUtil.isNetworkConnected(m_Activity)) {
				ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
				return;
			}

			if (m_ChatType == 1) {
				if (TextUtils.isEmpty(m_personal.getAccid()) || "null".equals(m_personal.getAccid())) {
					ToastUtil.showMsg(this, "对方版本过低，无法发送消息！" + strErr.toString());
					return;
				}
			} else {
				if (TextUtils.isEmpty(m_workGroup.getAccid()) || "null".equals(m_workGroup.getAccid())) {
					ToastUtil.showMsg(this, "群组版本过低，无法发送消息！" + strErr.toString());
					return;
				}

			}

			sendMessage();
			// Disabled after the send starts; the failure callbacks enable it again, and the text
			// watcher does so when the input changes.
			bt_send.setEnabled(false);
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup order: the app object, content view, user data and the progress dialog must exist
		// before init, which builds the views and may reach paths that use them.
		super.onCreate(savedInstanceState);
		Log.i("hh", "onCreate: chat");
		setContentView(R.layout.activity_chat);
		ActivityCollector.addActivity(this);
		
		mApp = (SurveyApp) getApplication();
		viewGroup = (ViewGroup) findViewById(android.R.id.content);
		// Reads the user id and real name from the user preferences, defaulting to empty.
		userId = (String) SharedPrefrencesUtil.getData(mContext, "user", "userId", "");
		username = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
		userIconUrl = mApp.getUserImgUrl();
		
		// Created here so seePersonalDetails, which has no null check, always finds a dialog.
		mProgressDialog = new ProgressDialog(mContext);
		Common.SetProgressDialog(mProgressDialog, 0);

		Intent intent = getIntent();
		// init reads the launch extras, loads stored messages and starts the history pull.
		init(intent);

		// when opened with the "from" flag, tell listeners to go back
		boolean isFinishVideo = intent.getBooleanExtra("from", false);
		// When started with from set to true, sends chat.back after init.
		if (isFinishVideo) {
			Intent b_intent = new Intent("chat.back");
			sendBroadcast(b_intent);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receivers registered by registerReceiver, which initData always reaches
		// during onCreate.
		super.onDestroy();
		Log.i("hh", "onDestroy: chat");
		ActivityCollector.removeActivity(this);
		unregisterReceiver(mBroadcastReceiver);

		if (mGallerySaveBroadcastReceiver != null) {
			unregisterReceiver(mGallerySaveBroadcastReceiver);
		}
		// Each other receiver field is cleared after unregistering.
		mGallerySaveBroadcastReceiver = null;

		if(mRefreshMsgBroadcastReceiver != null) {
			unregisterReceiver(mRefreshMsgBroadcastReceiver);
		}
		mRefreshMsgBroadcastReceiver = null;

		if(finishAcBroadcastReceiver != null) {
			unregisterReceiver(finishAcBroadcastReceiver);
		}
		finishAcBroadcastReceiver = null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i("hh", "onNewIntent: chat");
		// Applies the pending share state stored by GallerySaveBroadcastReceiver to the first row
		// with that id; an empty shareAcceptedId keeps the row's current one. Pending values are
		// cleared only when chatList is not empty.
		if(!TextUtils.isEmpty(mNeedUpdateMsgId)){
			if(CollectionUtil.isNotEmpty(chatList)) {
				for (int i = 0; i < chatList.size(); i++) {
					if (chatList.get(i).getId().equals(mNeedUpdateMsgId)) {
						chatList.get(i).setIsSaveShare(mShareOperType);
						if (!TextUtils.isEmpty(mShareAcceptedId))
							chatList.get(i).setShareAcceptedId(mShareAcceptedId);
						break;
					}
				}
				if (null != chatAdapter) {
					chatAdapter.setChatList(chatList);
				}
				// Cleared after applying, so the same broadcast is applied only once.
				mNeedUpdateMsgId = null;
				mShareOperType = 0;
				mShareAcceptedId = null;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("hh", "onPause: chat");
		// Leaving the screen marks this session's messages as no longer new and tells the SDK no
		// chat is open.
		String accid = null;
		if (m_ChatType == 1) {
			accid = m_personal.getAccid();
		} else if (m_ChatType == 2) {
			accid = m_workGroup.getAccid();
		}
		// A failed update shows a short failure toast; the SDK chatting account is still reset
		// below.
		if(!ChatDbManager.getInstance(this).updateMessageIsNewByBasicID(accid, strErr)) {
			Toast.makeText(this, "失败！",Toast.LENGTH_LONG).show();
		}
		NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("hh", "onRestart: chat");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("hh", "onResume: chat");
		// Returning to the screen always closes the add panel.
		ly_add_share.setVisibility(View.GONE);
		// Tells the SDK which session is open; onPause resets this.
		if (m_ChatType == 1) {
			NIMClient.getService(MsgService.class).setChattingAccount(m_personal.getAccid(), SessionTypeEnum.P2P);
		}else if (m_ChatType == 2) {
			NIMClient.getService(MsgService.class).setChattingAccount(m_workGroup.getAccid(), SessionTypeEnum.Team);
		}
		// Clears all of the app's notifications when the chat becomes visible.
		clearNotifyMsg();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("hh", "onStart: chat");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("hh", "onStop: chat");
	}
}
