/*
 * Runs a chat screen for one session, either a private chat with m_personal (m_ChatType 1) or a
 * group chat with m_workGroup (m_ChatType 2), with the matching account id chosen by that type
 * throughout. Incoming messages, share-state changes, refresh requests and close requests arrive
 * through broadcast receivers that change the shared chatList and the session fields, then push
 * the list to the adapter. Media chosen by the camera or the picker comes back through
 * onActivityResult and is sent one file at a time after the same login, network and account checks
 * that guard the send button. onResume and onPause tell the NIM message service which session is
 * open, and the pending share update stored by GallerySaveBroadcastReceiver is applied only on the
 * next onNewIntent.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.ContactsActivity;
import com.garralin.cloudquery_leader.workmate.NoticeDetailActivity;
import com.garralin.cloudquery_leader.workmate.bean.Notice;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import java.util.ArrayList;
import java.util.List;

import observable.DownloadTask;
import observable.Emitter;
import observable.SourceOnSubscribe;

import callback.ConsumerCallback;

public class ChatActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Extra key for a new group name; RefreshMsgBroadcastReceiver reads it and applies it only in
	 * group chats.
	 */
	public static String BUNDLE_GROUP_NAME = "BUNDLE_GROUP_NAME";	
	private String userId;
	private String username;
	private String userIconUrl;
	/**
	 * One minute in milliseconds. A received message shows its time when more than this has passed
	 * since the last listed message, e.g. last at 10:00:00 and now 10:00:45 gives 45000, not over
	 * 60000, so no time is shown.
	 */
	public static int TIME_SHOW = 60 * 1000;
	private Button bt_send;
	private ChatAdapter chatAdapter;
	/**
	 * Shared by the receivers and onNewIntent; after each change it is handed back to the adapter
	 * with setChatList.
	 */
	private List<ChatMessage> chatList = new ArrayList<ChatMessage>();
	private MyBroadcastReceiver mBroadcastReceiver;
	private GallerySaveBroadcastReceiver mGallerySaveBroadcastReceiver;
	private RefreshMsgBroadcastReceiver mRefreshMsgBroadcastReceiver;
	private FinishAcBroadcastReceiver finishAcBroadcastReceiver;
	private ViewGroup viewGroup;
	/**
	 * 1 selects the private partner's accid, 2 the group's accid, for read marking, NIM session
	 * setup and close requests.
	 */
	private int m_ChatType;
	private ProgressDialog mProgressDialog; 
	/**
	 * Error buffer filled by the database and logic calls; its text is added to some toasts.
	 */
	StringBuffer strErr = new StringBuffer();
	private Personal m_personal = new Personal();
	private WorkGroup m_workGroup = new WorkGroup();
	private SurveyApp mApp;

	/**
	 * Pending share change: set by GallerySaveBroadcastReceiver, applied and reset in onNewIntent.
	 */
	private String mNeedUpdateMsgId = null;
	private int mShareOperType = 0;
	private String mShareAcceptedId = null;
	/**
	 * Share panel; onResume hides it, and the back key closes it before leaving the screen.
	 */
	private View ly_add_share;

	
	/**
	 * Needs online login and a network. With an empty id it only marks the notice read. Otherwise
	 * it loads the notice off the main thread and handles the result on the main thread through
	 * transformerToMain.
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
		if(TextUtils.isEmpty(noticeId)) {
			ToastUtil.showMsg(mContext, "公告的id为空");

			if(ChatDbManager.getInstance(mContext.getApplicationContext()).
					updateIsReadByNoticeId(noticeId, strErr)) {
				refreshTopNoticeView();
			}
			return;
		}
		// Created lazily in case it is null here; onCreate normally creates it first.
		if(mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();
		DownloadTask.create(new SourceOnSubscribe<Notice>() {
			@Override
			public void subscribe(Emitter<Notice> emitter) throws Exception {
				// getNoticeById fills in the notice from its id; a false result turns the strErr
				// text into the error.
				Notice notice = new Notice();
				notice.setId(noticeId);
				if(mApp.getSurveyLogic().getNoticeById(notice, strErr)) {
					emitter.onNext(notice);
				} else {
					emitter.onError(new Throwable(strErr.toString()));
				}
			}
		}).compose(RxJavaUtil.<Notice>transformerToMain()).subscribe(new ConsumerCallback<Notice>() {
			@Override
			public void accept(Notice notice) throws Exception {
				// The dialog is dismissed only if it is still showing.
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
		}, new ConsumerCallback<Throwable>() {
			@Override
			public void accept(Throwable e) throws Exception {
				if(mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// The error path also marks the notice read, so its pinned display is cleared even
				// when loading fails.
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
			Bundle bundle = intent.getExtras();
			// Expects the message as a serializable extra named "ChatMessage".
			ChatMessage chatMessage = (ChatMessage) bundle.getSerializable("ChatMessage");
						
			// Messages whose session id matches neither the partner's nor the group's accid belong
			// to another chat and are ignored.
			if (!chatMessage.getSessionId().equals(m_personal.getAccid()) 
					&& !chatMessage.getSessionId().equals(m_workGroup.getAccid())) {
				return;
			}

			// An empty list always shows the time; otherwise the gap is measured from the current
			// clock, not from the message's own time.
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

	/**
	 * Stores the share result only when msgId is non-empty; an empty id leaves any earlier pending
	 * update in place.
	 */
	private class GallerySaveBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("msgId");
			int shareOper = intent.getIntExtra("shareoper", 0);
			String shareAcceptedId = intent.getStringExtra("shareAcceptedId");
			if(! TextUtils.isEmpty(id)){
				mNeedUpdateMsgId = id;
				mShareOperType = shareOper;
				mShareAcceptedId = shareAcceptedId;
			}
		}
	}

	private class RefreshMsgBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads data first, then updates the title when a non-empty name arrives for a group
			// chat.
			initData();
			if(intent.hasExtra(BUNDLE_GROUP_NAME)) {
				String name = intent.getStringExtra(BUNDLE_GROUP_NAME);
				if(name != null && ! TextUtils.isEmpty(name) && m_ChatType == 2) {
					if(m_workGroup != null) {
						m_workGroup.setName(intent.getStringExtra(BUNDLE_GROUP_NAME));
						setTitle(m_workGroup.getName());
					}
				}
			}
		}
	}

	private class FinishAcBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// When the broadcast chat id matches this session, returns to the contacts screen and
			// closes this one. Private chats compare the partner's accid; all other types compare
			// the group's.
			String chat_id  = intent.getStringExtra("chat_id");
			if(m_ChatType == 1) {
				if(m_personal.getAccid().equals(chat_id)) {
					//关闭私信的chatac
					mContext.startActivity(new Intent(mContext, ContactsActivity.class));
					finish();
				}
			} else if(m_workGroup.getAccid().equals(chat_id)) {
				//关闭群组的chatac
				mContext.startActivity(new Intent(mContext, ContactsActivity.class));
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera result: CODE_MODE 0 sends an image and 1 sends a video; an empty path sends
		// nothing.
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
				// A literal "null" string is treated the same as a missing accid.
				if (TextUtils.isEmpty(m_personal.getAccid()) || "null".equals(m_personal.getAccid())) {
					ToastUtil.showMsg(this, "对方版本过低，无法发送消息！" + strErr.toString());
					return;
				}
			}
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

		// Picker result: it needs this request code together with the custom result code.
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
			ArrayList<com.dmcbig.mediapicker.entity.Media> mSelectMedia = data.getParcelableArrayListExtra("select_result");
			// Each selected item is sent in list order; mediaType 1 is sent as an image, 3 as a
			// video, and other types are skipped.
			for (com.dmcbig.mediapicker.entity.Media media : mSelectMedia) {
				if (media.mediaType == 1) {
					sendImgMsg(media.path);
				} else if (media.mediaType == 3) {
					sendVideoMsg(media.path);
				}
			}
		}
		// Reached only when no check above returned early.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes the share panel; the next one opens contacts and
		// finishes.
		if (ly_add_share.getVisibility() == View.VISIBLE) {
			ly_add_share.setVisibility(View.GONE);
		} else {
			mContext.startActivity(new Intent(mContext, ContactsActivity.class));
			finish();
		}
	}

	@Override
	public void onClick(View view) {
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

			// The button is disabled after the send, so more taps do not call sendMessage while it
			// stays disabled.
			sendMessage();
			bt_send.setEnabled(false);
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("hh", "onCreate: chat");
		setContentView(R.layout.activity_chat);
		ActivityCollector.addActivity(this);
		
		mApp = (SurveyApp) getApplication();
		viewGroup = (ViewGroup) findViewById(android.R.id.content);
		// User id and display name come from the "user" preferences, with an empty string when
		// they are absent.
		userId = (String) SharedPrefrencesUtil.getData(mContext, "user", "userId", "");
		username = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
		userIconUrl = mApp.getUserImgUrl();
		
		mProgressDialog = new ProgressDialog(mContext);
		Common.SetProgressDialog(mProgressDialog, 0);

		Intent intent = getIntent();
		// init reads the launch intent before the "from" flag is checked.
		init(intent);

		// when opened with the "from" flag, tell listeners to go back
		boolean isFinishVideo = intent.getBooleanExtra("from", false);
		if (isFinishVideo) {
			Intent b_intent = new Intent("chat.back");
			// Tells listeners of "chat.back" that the chat was opened with the "from" flag.
			sendBroadcast(b_intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("hh", "onDestroy: chat");
		ActivityCollector.removeActivity(this);
		// This receiver is unregistered without a null check; the others are checked and then
		// cleared.
		unregisterReceiver(mBroadcastReceiver);

		if (mGallerySaveBroadcastReceiver != null) {
			unregisterReceiver(mGallerySaveBroadcastReceiver);
		}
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
		// Applies the stored share change to the first message with the matching id, setting the
		// accepted id only when it is non-empty. The pending fields are reset only when chatList
		// is non-empty, so an empty list keeps the update for a later intent.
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
		String accid = null;
		// Marks the current session's messages as not new by the chosen accid, then tells NIM that
		// no session is open.
		if (m_ChatType == 1) {
			accid = m_personal.getAccid();
		} else if (m_ChatType == 2) {
			accid = m_workGroup.getAccid();
		}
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
		// Hides the share panel, registers the open session with NIM as P2P or Team by chat type,
		// and clears pending notifications.
		ly_add_share.setVisibility(View.GONE);
		if (m_ChatType == 1) {
			NIMClient.getService(MsgService.class).setChattingAccount(m_personal.getAccid(), SessionTypeEnum.P2P);
		}else if (m_ChatType == 2) {
			NIMClient.getService(MsgService.class).setChattingAccount(m_workGroup.getAccid(), SessionTypeEnum.Team);
		}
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
