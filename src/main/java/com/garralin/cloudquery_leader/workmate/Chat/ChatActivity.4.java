/*
 * Shows a one-to-one or group chat. init reads the chat type and the person or group from the
 * intent extras. initData then loads the first page of stored messages from ChatDbManager,
 * reverses them into chatList, binds ChatAdapter and routes each item action to a handler method.
 * After that, init pulls message history on a sub-thread. The three cancel-share methods follow
 * one pattern: show the shared progress dialog, run a surveyLogic call inside a DownloadTask
 * composed with RxJavaUtil.transformerToMain(), then dismiss the dialog and either call
 * afterCancelShare or toast the error text collected in strErr.
 */
package com.garralin.cloudquery_leader.workmate.Chat;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import java.util.ArrayList;
import java.util.List;

import reactive.DownloadTask;
import reactive.TaskEmitter;
import reactive.TaskSource;

import functions.ConsumerCallback;

public class ChatActivity extends BaseActivity implements View.OnClickListener{
	private SurveyApp mApp;
	private PullListView chatHistoryLv;
	private ChatAdapter chatAdapter;
	private ProgressDialog mProgressDialog = null;

	/**
	 * init sets this from the "chatType" extra and treats any value other than 1 as a group.
	 * initData only picks a title and accid for 1 or 2, so any other value leaves accid null.
	 */
	private int m_ChatType = 0;//1 一对一，2群
	/**
	 * Default instances keep getName and getAccid callable when the intent omits the serialized
	 * person or group.
	 */
	private Personal m_personal = new Personal();
	private WorkGroup m_workGroup = new WorkGroup();
	/**
	 * initData resets this to 0 before querying, so only the first page is loaded there.
	 */
	private int page =0;
	/**
	 * Error sink shared by the database and logic calls. Its text feeds the failure toasts and the
	 * Throwable messages.
	 */
	StringBuffer strErr = new StringBuffer();

	/**
	 * Handed to ChatAdapter by reference. initData clears and refills this same instance rather
	 * than replacing it.
	 */
	private List<ChatMessage> chatList= new ArrayList<>();
	/**
	 * Shown by showPersonDetail when the adapter reports a nonzero isMe.
	 */
	private String userId;
	/**
	 * Becomes true only if the stored biz list contains an entry whose id is "6".
	 */
	private boolean hasDczfBiz = false;

	/**
	 * An empty shareIds returns with a toast before any dialog appears. The dialog is created
	 * lazily once and reused by every cancel method. On success afterCancelShare(msgId) updates
	 * the message; on failure the strErr text is toasted.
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
		// The boolean result decides which single signal is emitted: onNext for success or onError
		// carrying strErr.
		DownloadTask.create(new TaskSource<String>() {
			@Override
			public void subscribe(final TaskEmitter<String> emitter) throws Exception {
				if (mApp.getSurveyLogic().cancelMyShareGallery(shareIds, strErr)) {
					emitter.onNext("取消成功！");
				} else {
					emitter.onError(new Throwable(strErr.toString()));
				}
			}
		}).compose(RxJavaUtil.transformerToMain()).subscribe(new ConsumerCallback<String>() {
			@Override
			public void accept(String s) throws Exception {
				// The isShowing check skips dismissing a dialog that is already gone.
				if (mProgressDialog!=null&&mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				afterCancelShare(msgId);
			}
		}, new ConsumerCallback<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				if (mProgressDialog!=null&&mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Cancels an old-style gallery share, identified by gallery id and target user instead of a
	 * share id. onCancelShareGalleryClick picks it when shareId is blank. The flow matches
	 * cancelMyShareGallery.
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
		DownloadTask.create(new TaskSource<String>() {
			@Override
			public void subscribe(final TaskEmitter<String> emitter) throws Exception {
				if (mApp.getSurveyLogic().cancelMyShareOldGallery(galleryId, userTaget, strErr)) {
					emitter.onNext("取消成功！");
				} else {
					emitter.onError(new Throwable(strErr.toString()));
				}
			}
		}).compose(RxJavaUtil.transformerToMain()).subscribe(new ConsumerCallback<String>() {
			@Override
			public void accept(String s) throws Exception {
				if (mProgressDialog!=null&&mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				afterCancelShare(msgId);
			}
		}, new ConsumerCallback<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				if (mProgressDialog!=null&&mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Serves both plain-task and config-task cancel clicks. Only shareId reaches the server call;
	 * msgId is used afterwards to update the message.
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
		DownloadTask.create(new TaskSource<String>() {
			@Override
			public void subscribe(final TaskEmitter<String> emitter) throws Exception {
				if (mApp.getSurveyLogic().cancelMyShareTask(shareId, strErr)) {
					emitter.onNext("取消成功！");
				} else {
					emitter.onError(new Throwable(strErr.toString()));
				}
			}
		}).compose(RxJavaUtil.transformerToMain()).subscribe(new ConsumerCallback<String>() {
			@Override
			public void accept(String s) throws Exception {
				if (mProgressDialog!=null&&mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				afterCancelShare(msgId);
			}
		}, new ConsumerCallback<Throwable>() {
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
        // cancelAll removes every notification this app has posted, not only those for this
        // conversation.
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    private void init(Intent intent){
		// The intent must carry extras. A missing "chatType" makes getInt return 0, which takes
		// the group branch.
		Bundle bundle = intent.getExtras();
		m_ChatType =  bundle.getInt("chatType");
		if(m_ChatType == 1){
			Personal personal = (Personal)bundle.getSerializable("personal");
			if(personal!=null) m_personal = personal;
		}else {
			WorkGroup group =  (WorkGroup)bundle.getSerializable("workGroup");
			if(group!=null) m_workGroup = group;
			title_group_iv.setVisibility(View.VISIBLE);//群
		}

		// initView runs before initData, which binds the adapter to chatHistoryLv and sets the
		// title.
		initView();
		initData();

		// History is pulled off the UI thread after the locally stored messages are already
		// displayed.
		ThreadUtil.runOnSubThreadC(new Runnable() {
            public void run() {
                pullHistoryMessage();
            }
        });
    }

	private void initData() {
		String accid = null;
		if (m_ChatType == 1) {
			setTitle(m_personal.getName());
			accid = m_personal.getAccid();
		} else if(m_ChatType == 2){
			setTitle(m_workGroup.getName());
			accid = m_workGroup.getAccid();
		}
		// Cleared so that running initData again does not append duplicate messages.
		chatList.clear();

		page = 0;
		List<ChatMessage> tempList = new ArrayList<>();
		// On failure the toast shows strErr. chatList stays empty, but the adapter is still bound
		// below.
		if(!ChatDbManager.getInstance(ChatActivity.this).getMessageListFromDb(tempList, accid, page, strErr)) {
			ToastUtil.showMsg(ChatActivity.this, "获取消息记录失败！" + strErr.toString());
		}else {

			//List语序倒过来
			if(tempList.size()>0) {
				// Reverses the query order: a page returned as [c, b, a] becomes [a, b, c] in
				// chatList.
				for(int i =tempList.size() -1;i > -1;i--){
					chatList.add(tempList.get(i));
				}
			}
		}

		chatAdapter = new ChatAdapter(ChatActivity.this, chatList, m_ChatType);
		chatAdapter.setOnItemClickListener(new ChatAdapter.OnItemClickListener() {
			@Override
			public void onPicClick(String mediaPath) {
				previewMedia(mediaPath);
			}

			@Override
			public void showPersonDetail(int isMe, String userId) {
				// An isMe of 0 shows the other party's userId; any other value shows the current
				// user's id from this activity.
				seePersonalDetails(isMe == 0 ? userId : ChatActivity.this.userId);
			}

			@Override
			public void onCancelShareTaskClick(String taskId, String sharer, String msgId, String shareId) {
				// Only shareId and msgId are used here; taskId and sharer are ignored.
				cancelMyShareTask(shareId,msgId);
			}

			@Override
			public void onTaskAcceptClick(String taskId, String msgId, String shareId){
				acceptTask(taskId, shareId, msgId);
			}

			@Override
			public void onTaskPreviewClick(String taskId, String msgId, String shareId){
				// previewTask receives the shareId, not the taskId.
				previewTask(shareId, msgId);
			}

			@Override
			public void onTaskSeeClick(String taskId, String msgId, String shareId){
				seeTask(taskId, msgId, shareId);
			}

			@Override
			public void onNoticeClick(String noticeId, String packageStr){
				viewNoticeDetail(noticeId, packageStr);
			}

			/** 分享转移 **/
			@Override
			public void onTaskSeeMyShareClick(final String sender, final int isSender, final String msgId, final String msgStr, final String shareId) {
				seeMyShareTask(sender, isSender, msgId, msgStr, shareId);
			}

			@Override
			public void onConfigTaskAcceptClick(String bizId, String taskId, String msgId, String packageStr) {
				acceptConfigTask(bizId, taskId, packageStr, msgId);
			}

			@Override
			public void onConfigTaskPreviewClick(String bizId, String taskId, String msgId, String packageStr){
				previewConfigTask(bizId, packageStr, msgId);
			}

			@Override
			public void onConfigTaskSeeClick(String bizId, String taskId, String msgId, String shareId){
				seeConfigTask(bizId, taskId, msgId, shareId);
			}

			/** 分享转移 **/
			@Override
			public void onConfigTaskSeeMyShareClick(String bizId, final String sender, final int isSender, final String msgId, final String msgStr, final String shareId) {
				seeMyShareConfigTask(bizId, sender, isSender, msgId, msgStr, shareId);
			}

			/** 分享转移 **/
			@Override
			public void onCancelShareConfigTaskClick(String bizId, String taskId, String sender, String msgId, String shareId) {
				// Config-task cancels reuse the plain-task cancel, so bizId and taskId are not
				// sent.
				cancelMyShareTask(shareId,msgId);
			}

			/** 分享转移 **/
			@Override
			public void onCloudSeeMyShareClick(final String sender, final int isSender, final String msgId, final String msgStr, final int analysisp) {
				seeMyShareCloud(sender, isSender, msgId, msgStr, analysisp);
			}
			/** 分享转移 **/
			@Override
			public void onCancelShareCloudClick(String msgId, String shareId) {
				cancelMyShareCloud(shareId,msgId);
			}
			@Override
			public void onCloudSeeClick(String sender, String msgId, int analysisp) {
				seeCloud(sender,msgId, analysisp);
			}

			@Override
			public void onCloudAcceptClick(String sender, String msgId, String localCloudId, int analysisp) {
				acceptCloud(localCloudId, msgId, analysisp);
			}

			// 预览
			@Override
			public void onCloudPreviewClick(String sender, String msgId, String shareId, int analysisp) {
				previewCloud(shareId, msgId, analysisp, false, 0);
			}

			@Override
			public void onGallerySeeClick(String galleryId) {
				seeGallery(galleryId);
			}

			/** 预览随手拍 **/
			@Override
			public void onGalleryPreviewClick(String galleryId, String packageStr, String shareId) {
				// A shareId counts as absent when it is null, empty or the literal text "null". In
				// that case the old preview by galleryId runs; otherwise the share-based preview
				// runs.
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
				// Same absence test as above. The old path receives shareIds as its gallery id
				// together with userId as the target.
				if (shareId == null || shareId.equals("") || shareId.equalsIgnoreCase("null"))
					cancelMyShareOldGallery(shareIds, userId, msgId);
				else
					cancelMyShareGallery(shareId,msgId);

			}

			/** 分享转移 **/
			@Override
			public void onGallerySeeMyShareClick(final String sender, final int isSender, final String packageStr, final String msgId, final String shareId) {
				seeMyShareGallery(sender, isSender, packageStr, msgId, shareId);
			}
		});

		// Scrolling follows binding so the view opens on the last item of chatList.
		chatHistoryLv.setAdapter(chatAdapter);
		//把listview 移动到最下方
		scrollMyListViewToBottom();

        registerReceiver();

        List<TaskBiz> taskBizs = new ArrayList<>();
		// A failed biz load logs the error and returns early, skipping refreshTopNoticeView and
		// leaving hasDczfBiz false.
		if (!GalleryDbManager.getInstance(mContext).getBizsFromDb(taskBizs, strErr)){
			Log.e("haha","getMyBizDataFromDb: " + strErr);
			return;
		}else {
			for (TaskBiz taskBiz : taskBizs) {
				// Calling equals on the literal tolerates a null id. The loop stops at the first
				// match.
				if ("6".equals(taskBiz.getId())) {
					hasDczfBiz = true;
					break;
				}
			}
        }
        // Reached only when the biz list loaded successfully.
        refreshTopNoticeView();
    }

}
