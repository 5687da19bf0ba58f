/*
 * Accepts two kinds of share carried by chat messages: a config-task record (tuban) with its
 * media, and a gallery item with its media. Each accept method shows the shared progress dialog
 * and does network calls and file downloads on a background thread through
 * ThreadUtil.runOnSubThreadC. It then posts back with runOnUiThread to write the local database,
 * dismiss the dialog and show a toast. Errors collect in the shared strErr buffer, and its text
 * decides which status code is written for the message in ChatDbManager and mirrored into chatList
 * before the adapter is refreshed.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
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
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// Accepts shared config tasks and shared galleries from chat messages, downloading and saving their data.
public class ChatActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Created by whichever accept method runs first and reused after that; both methods set its
	 * message and show it before any background work starts.
	 */
	private ProgressDialog mProgressDialog;
	
	private SurveyApp mApp;
	
	private ChatAdapter chatAdapter;
	
	/**
	 * Shared error sink appended to by every background call and UI callback here; it is not reset
	 * between calls, so later toasts and text checks also see earlier messages.
	 */
	StringBuffer strErr = new StringBuffer();
	
	/**
	 * In-memory copy of the chat messages; a status change is mirrored here by matching getId()
	 * against the message id, then the list is handed to chatAdapter.
	 */
	private List<ChatMessage> chatList = new ArrayList<>();

	/**
	 * Resolves both paths canonically, so ".." segments and links are followed, then requires the
	 * target to lie strictly below the base. For example, with base "/g", "/g/t/a.jpg" passes but
	 * "/g/t/../../x.jpg" resolves to "/x.jpg" and fails. A sibling like "/g2/a.jpg" also fails,
	 * because the prefix includes the separator. Any IOException gives false, which callers treat
	 * as "skip this file".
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
	
	/**
	 * Runs in two passes when the task is not known locally: it downloads and parses the task
	 * configuration, then calls itself again on the UI thread and goes on to the preview-and-save
	 * branch. msgId is used only inside the callbacks.
	 */
	private void acceptConfigTask(final String bizId, final String taskId,
								  final String id, String msgId) {
		if (AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(bizId) == null) {
			//未获取到任务,先请求服务器获取任务,将任务配置信息保存
			if(mProgressDialog==null) {
				mProgressDialog = new ProgressDialog(mContext);
				Common.SetProgressDialog(mProgressDialog, 0);
			}
			// Guarded so that a dialog that is already showing is not shown again.
			if (!mProgressDialog.isShowing()){
				mProgressDialog.setMessage("数据获取中...");
				mProgressDialog.show();
			}

			ThreadUtil.runOnSubThreadC(new Runnable() {
				@Override
				public void run() {
					boolean bResult = false;
					StringBuffer buffer = new StringBuffer();
					// On success the buffer holds the configuration URL; a true return with an
					// empty URL is handled as the task no longer existing on the server.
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
								// Keeps the text after the last separator, e.g.
								// ".../cfg/task_01.db" gives "task_01.db"; with no separator the
								// name stays empty, nothing is downloaded and bResult stays false.
								int index = settingUrl.lastIndexOf(File.separator);
								if (index != -1) {
									surveyTaskRelativeFileName = settingUrl.substring(index + File.separator.length());//路径名称
								}
							}
							if (!TextUtils.isEmpty(surveyTaskRelativeFileName)) {
								FileUtil.mkDirs(dst);
								File localTaskFile = new File(dst, surveyTaskRelativeFileName);
								// A stale copy is deleted so the parser reads only the file
								// fetched now.
								if (localTaskFile.exists()) {
									localTaskFile.delete();
								}
								// An empty converted URL falls back to the stored settingUrl, so
								// the download is still attempted.
								String surveyTaskDownloadUrl = mApp.getSurveyLogic().getObsUrl(settingUrl, strErr);
								if (TextUtils.isEmpty(surveyTaskDownloadUrl)) {
									surveyTaskDownloadUrl = settingUrl;
								}

								if (mApp.getSurveyLogic().downloadSamllFile(localTaskFile, strErr, surveyTaskDownloadUrl)) {
									try {
										ParserConfigTaskManager.getInstance().parserTask(bizId,
												false, 0,0, localTaskFile.getAbsolutePath());
										// Written only when parserTask returned without throwing;
										// a parse exception leaves bResult false and appends its
										// message to strErr.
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
					// bResult is reassigned above, so it is copied into a local that the inner
					// Runnable is allowed to capture.
					boolean finalBResult = bResult;
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Success re-enters the method so the now-available task goes through
							// the normal accept path; failure marks the message with status 4, or
							// shows a toast if that database update fails.
							if (finalBResult) {
								acceptConfigTask(bizId, taskId, id, msgId);
							} else {
								if(mProgressDialog!=null&&mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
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
			// The second pass needs the share id to fetch the shared record.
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
					// Fills info, tuban and onlineMedias in place from the share; these objects
					// are then read by the UI callback.
					boolean bResult = mApp.getSurveyLogic().previewShareConfigTask(
							id, info, tuban, onlineMedias, strErr);
					boolean inWorkArea = false;
					// The work-area check runs only for a successful preview of a task that has
					// work areas configured; otherwise inWorkArea is true and bResult alone
					// decides the outcome.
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
							List<RegionEntity> lstRegion = new ArrayList<>();
							// If the region request fails, inWorkArea stays false. A region with
							// children is matched only on its children's codes, and a region
							// without children on its own code. For example, with parent "110000"
							// and children "110101" and "110102", xzqdm "110101" matches but
							// "110000" does not.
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
					if (bResult && inWorkArea) {
						if (CollectionUtil.isNotEmpty(onlineMedias)) {
							for (Media m : onlineMedias) {
								if (m != null && !TextUtils.isEmpty(m.getDownloadUrl())) {
									// Name after the last "/", e.g. ".../m/p1.jpg" gives "p1.jpg",
									// stored under GALLERY_DIR_PATH/<taskId>.
									String fileName = m.getDownloadUrl().
											substring(m.getDownloadUrl().lastIndexOf("/") + 1);
									String path = SurveyApp.GALLERY_DIR_PATH + File.separator + taskId;
									// A name that would resolve outside the gallery directory is
									// skipped without a download, and that media keeps no local
									// path.
									if (!isInsideDir(SurveyApp.GALLERY_DIR_PATH, path, fileName)) {
										continue;
									}
									boolean result = mApp.getSurveyLogic()
											.downloadFile(m.getDownloadUrl(), fileName, path, strErr);
									// Only downloaded media get a local path; failed ones are
									// still passed to insertMedia below.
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
								// The record goes into CONFIG_TASK_PATH/<f_tablename>.db, laid out
								// from the tuban's task fields.
								ConfigTaskDataManager configTaskDataManager = ConfigTaskDataManagerFactory.
										getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH
														+ File.separator + info.f_tablename + ".db",
												info.f_tablename, tuban.getTaskFields());
								// Stays "" if no f_id field exists; the value is passed to
								// afterSaveShare as the saved record id.
								String tubanid = "";
								for (TaskField f : tuban.getTaskFields()) {
									if ("f_id".equals(f.f_fieldname)) {
										tubanid = String.valueOf(f.getValue());
										break;
									}
								}
								// A failed record insert stops here, so no media are saved and the
								// message is not marked; a failed media insert only turns the
								// toast into partial success.
								boolean flag = configTaskDataManager.insertData(tuban, strErr);
								if(!flag){
									ToastUtil.showMsgInCenterLong(mContext, "保存任务失败：" + strErr);
									return;
								}
								if(CollectionUtil.isNotEmpty(onlineMedias)){
									for(Media m : onlineMedias){
										if(!configTaskDataManager.insertMedia(m, strErr)){
											flag = false;
										}
									}
								}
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
								// A true bResult here means the preview worked but the tuban's
								// region code is outside the task's work areas.
								if(bResult){
									ToastUtil.showMsgInCenterLong(mContext, "无此图斑作业区权限，无法接收");
								}else{
									ToastUtil.showMsg(mContext, strErr.toString());
									// Error text picks the status: a share-cancelled message
									// writes 2 and a deleted message writes 3; any other error
									// only shows the toast.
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
	 * Follows the same background-then-UI pattern as the task path, without a work-area check, and
	 * stores media under a folder named by the share id.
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
					// With no online media, the gallery is saved directly; a failed
					// last-modify-time update is only logged and still counts as success.
					if (CollectionUtil.isEmpty(gallery.getOnlineMediaList())) {
						runnable = new Runnable() {
							@Override
							public void run() {
								mProgressDialog.dismiss();
								// Type 907 is set before saving in both branches.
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
							String fileName = m.getDownloadUrl().substring
									(m.getDownloadUrl().lastIndexOf("/") + 1);
							// The extension follows the media type: 2 gives .mp4, 3 gives .mp3,
							// and any other type gives .jpg. It is appended unless already
							// present, so "abc" of type 2 becomes "abc.mp4", while "pic.png" of
							// type 1 becomes "pic.png.jpg".
							String ext = ".jpg";
							switch (m.getType()) {
								case 2:
									ext = ".mp4";
									break;
								case 3:
									ext = ".mp3";
									break;
							}
							fileName = (fileName.endsWith(ext) ? fileName : fileName + ext);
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
								// A failed gallery save aborts without calling afterSaveShare,
								// while failed media saves only downgrade the toast to partial
								// success.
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
					// Exactly one of the two runnables is built, so one UI callback is posted
					// either way.
					ThreadUtil.runOnUiThread(runnable);
				}
			}
		});
	}

}
