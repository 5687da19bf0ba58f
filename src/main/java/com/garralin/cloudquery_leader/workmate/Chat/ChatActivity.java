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

/**
 * Hosts a one-to-one or group chat; m_ChatType selects which of m_personal or m_workGroup
 * identifies the conversation.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener{
	public static String BROADCAST_ACTION = "Chat";
	public static String BROADCAST_REFRESH_MSG = BROADCAST_ACTION + "_Refreh_Msg";
	public static String BUNDLE_GROUP_NAME = "BUNDLE_GROUP_NAME";
	public static String BROADCAST_FINISH_ACTIVITY = "BROADCAST_FINISH_ACTIVITY";
	/**
	 * One minute in milliseconds (1000 * 60 = 60000).
	 */
	public static int TIME_SHOW = 1000 * 60;
	/**
	 * The receivers and acceptCloud compare m_ChatType against these values, sometimes as the
	 * literals 1 and 2.
	 */
	public static final int P2P = 1;
	public static final int TEAM = 2;
	public static final String CHAT_P = "personal";
	public static final String CHAT_W = "workGroup";
	public static final String CHAT_SHARE_TARGET = "userTarget";

	public static final String CHAT_SHARE_TASK_DCZF_PRJ = "taskDczfPrj";
	public static final String CHAT_SHARE_TASK_DCZF_TB = "taskDczfTb";

	public static final String CHAT_SHARE_TASK_ONLINE_MEDIAS = "onlineMedias";
	public static final String CHAT_SHARE_CAN_ACCEPT = "canAccept";
	public static final String CHAT_SHARE_CAN_CANCEL = "canCancel";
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

	private static final int PHOTO_CODE = 113;										//the code for calling system camera to take photo
	private static final int WXCAMERA_CODE = 114;									//the code for calling wx camera to take photo
	private static final int MAX_AUDIO_TIME = 180;									// audio record max time, unit:second

	private View ly_take_photo;
	private View ly_album;

	private ViewGroup viewGroup;
	private PullListView chatHistoryLv;
	private ImageView iv_add;
	private View ly_add_share;
	private ImageView iv_audio_switch;
	private EditText et_send;
	private AudioRecordButton audioRecordBt;
	private Button bt_send;
	private View iv_quick_snap;
	private View iv_cloud_query;
	private View ly_task;
	private File tmpPicFile;
	private int firstHeight;

	private View view_top_notice;
	private TextView tv_top_notice_title;
	private ChatMessage topNotice;
	private String topNoticeId;

	private String userId;
	private String username;
	private String userIconUrl;

	private ChatAdapter chatAdapter;
	private List<ChatMessage> chatList = new ArrayList<>();
	private int page = 0;// 当前显示页面
	StringBuffer strErr = new StringBuffer();
	private boolean m_bResult;

	private FinishAcBroadcastReceiver finishAcBroadcastReceiver;//广播接收者
	private SurveyApp mApp;
	private MyBroadcastReceiver mBroadcastReceiver;
	private GallerySaveBroadcastReceiver mGallerySaveBroadcastReceiver;
	private RefreshMsgBroadcastReceiver mRefreshMsgBroadcastReceiver;
	private ProgressDialog mProgressDialog;

	private int m_ChatType;											//聊天的类型，1：人对人  2：群
	private String m_Id;												//聊天所属的类的ID，传递rid ...
	private Personal m_personal= new Personal();						//点对点聊天时，为用户到对象
	private WorkGroup m_workGroup = new WorkGroup();					//群组聊天时的群组信息

	private String mNeedUpdateMsgId = null;
	private int mShareOperType = 0;									//共享操作类型
	private String mShareAcceptedId = null;							//接收者id

	private StringBuffer cloudErr = new StringBuffer();

	private boolean hasDczfBiz = false;						//是否有调绘质检功能

	//刷新消息广播
	private class RefreshMsgBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			initData();

			//根据传递数据换群名
			if (intent.hasExtra(BUNDLE_GROUP_NAME) && intent.getStringExtra(BUNDLE_GROUP_NAME) != null
					&& !TextUtils.isEmpty(intent.getStringExtra(BUNDLE_GROUP_NAME)) && m_ChatType == 2 && m_workGroup != null){
				m_workGroup.setName(intent.getStringExtra(BUNDLE_GROUP_NAME));
				setTitle(m_workGroup.getName());
			}
		}

	}

	//结束广播
	private class FinishAcBroadcastReceiver extends  BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String chatId = intent.getStringExtra(CHAT_ID);
			if (m_ChatType == 1){
				if (m_personal.getAccid().equals(chatId)){
					mContext.startActivity(new Intent(mContext, ContactsActivity.class));
					finish();
				}
			}else{
				if (m_workGroup.getAccid().equals(chatId)){
					mContext.startActivity(new Intent(mContext, ContactsActivity.class));
					finish();
				}
			}
		}
	}

	/**
	 * Only records the message id, share operation and acceptor id so they can be used later; a
	 * broadcast with an empty message id changes nothing.
	 */
	private class GallerySaveBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
				String msgId = intent.getStringExtra(CHAT_MSGID);
				int shareOper = intent.getIntExtra(CHAT_SHARE_OPER, 0);
				String shareAcceptedId = intent.getStringExtra(CHAT_SHARE_ACCEPTEDID);
				if (!TextUtils.isEmpty(msgId)){
					mNeedUpdateMsgId = msgId;
					mShareOperType = shareOper;
					mShareAcceptedId = shareAcceptedId;
				}
		}

	}

	//接收分享的云查询结果
	private void acceptCloud(final String shareId, final String msgId, final int analyseType){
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

		// The dialog is created once and reused by later calls.
		if(mProgressDialog==null)
		{
			mProgressDialog=new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();

		final List<CloudService> cloudServices = new ArrayList<>();
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				boolean isSuccess = false;
				// Group chats and personal chats use different accept calls; both fill
				// cloudServices and write errors into strErr.
				if (m_ChatType == TEAM){
					isSuccess=mApp.getSurveyLogic().acceptShareCloudInWorkGroup(shareId, cloudServices, strErr);
				}else{
					isSuccess =mApp.getSurveyLogic().acceptShareCloud(shareId, cloudServices, strErr);
				}

				// A single service without an id or requestId rejects the whole batch.
				boolean hasNullTypeMark = false;
				for (CloudService service : cloudServices){
					if (TextUtils.isEmpty(service.id) || TextUtils.isEmpty(service.requestId)){
						hasNullTypeMark = true;
					}
				}
				if (!isSuccess || cloudServices.size() == 0 || hasNullTypeMark){
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}

							ToastUtil.showMsg(mContext, "接收分享失败：" + strErr.toString());
							// The share state is chosen by matching text in the server error: 2
							// when the share was cancelled and 3 when it was deleted. Any other
							// error only shows the toast.
							if (strErr.toString().contains("分享已被取消")) {
								//更改共享状态为已取消
								if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2,null,msgId,strErr)){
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

				// cloudErr collects failures across all services. Each failure skips to the next
				// service, and any entry prevents the final success step.
				cloudErr.setLength(0);
				for (CloudService cloud : cloudServices){
					// These fields are reset before the record is inserted, so a received share
					// never keeps the sender's state or preview flag.
					cloud.type=2;
					cloud.state=0;
					cloud.isPreview = false;

					if(!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloud,strErr)){
						cloudErr.append("数据加载失败：").append(strErr);
						continue;
					}

					//下载pdf文件
					if (cloud.typeMark == 1){
						String pdfDir = SurveyApp.USER_PATH+File.separator+"cloud"+File.separator+"pdf"+File.separator+cloud.requestId+File.separator+cloud.id+File.separator;
						String pdfName = "";
						String bhStr = cloud.bh;
						// A numeric bh below lastBh + 2 gets a "NO." prefix. For example, with
						// lastBh 5, bh "6" gives "NO.6" + tag + "p.pdf", while bh "7" stays "7".
						if (StringUtil.isNumeric(bhStr)){
							int lastBh = CloudDbManager.getInstance(mContext.getApplicationContext()).getLastAnalyseBh(strErr);
							//当前服务bh小于lastBh+2
							if (Integer.valueOf(cloud.bh) < lastBh + 2){
								bhStr = "NO." + cloud.bh;
							}
						}

						pdfName = bhStr+cloud.tag+"p.pdf";
						// Because of short-circuit evaluation, cloud.pdfPath is assigned only
						// after the download call succeeds.
						if(!mApp.getSurveyLogic().downloadCloudAnalysePdf(pdfDir, pdfName, 1, cloud.fromId,cloud.tag,strErr)
								||!FileUtil.isFileExist(cloud.pdfPath = pdfDir+pdfName))
						{
							cloudErr.append("数据下载失败：");
							cloudErr.append(strErr);
							continue;
						}

						//下载下来是0KB文件
						try {
							// A zero-length pdf counts as a failed analysis and is stored with
							// state 3.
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

						// State 1 marks a usable result; an empty path or the text "null" falls
						// through to state 3.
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
							cloudErr.append("数据加载失败：");
							cloudErr.append(strErr);
							continue;
						}
						//下载下来是0KB文件
						if(!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH+File.separator+cloud.id +".db")){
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
						if(!CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(),SurveyApp.CLOUD_TEMP_PATH+File.separator+cloud.id+".db",strErr)){
							cloudErr.append("数据获取失败：");
							cloudErr.append(strErr);
						}
					}
				}
				// The dialog is dismissed and any collected errors are shown before deciding on
				// success.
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
							// cloudServices is non-empty here because the earlier check returned
							// on an empty list, so the first service's requestId is always
							// available.
							afterSaveShare(msgId, cloudServices.get(0).requestId);
						}
					});
				}

			}
		});
	}


}
