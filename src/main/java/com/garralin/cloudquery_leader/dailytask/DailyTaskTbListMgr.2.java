/*
 * Binds rows of the daily task list and routes archive-sharing and upload results through one
 * shared Handler. Binding a row fills its number, code, address and coloured state labels. A
 * double click on a row opens the detail screen, and a confirmed delete removes the record from
 * the gallery database and refreshes the counters. The handler reads integer codes: 1 and 2 end an
 * archive download, 11 and 12 report success or failure, and 13 reports progress. isArchiveSharing
 * decides whether 11, 12 and 13 belong to archive sharing or to gallery upload.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.recycler.CommonViewHolder;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.UploadRecordBean;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.listener.DoubleClickListener;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.FileShareDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.UploadDialog;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;

import loadmore.LoadMoreAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyTaskTbListMgr extends BaseUIMgr implements View.OnClickListener  {

	/**
	 * Target file for the downloaded archive. Case 1 checks its length and hands its path to the
	 * share dialog.
	 */
	private File archiveFile;
	/**
	 * Project and record whose share JSON builds the archive request. When the biz id is "6" they
	 * must be the Dczf subclasses, or the casts in case 11 throw.
	 */
	private TaskPrj archivePrj;
	private Gallery archiveTb;
	private String archiveTemplateId;
	/**
	 * currentNum counts finished items and totalSize is the item count. Both scale the progress
	 * shown in case 13.
	 */
	private int currentNum;
	private ProgressDialog mProgress;
	private int totalSize;
	private UploadDialog uploadDialog;

	private TextView tv_dczf_num_all;
    private TextView tv_dczf_num_xf;
	private TextView tv_dczf_num_my;

	private List<TaskLzgdBean> taskLzgdBeans = new ArrayList<>();
	private TaskBiz mTaskBiz;
	private LoadMoreAdapter loadMoreAdapter;

	/**
	 * One error buffer shared by the database and download calls. Each toast reads whatever text
	 * the last failing call appended to it.
	 */
	StringBuffer strErr = new StringBuffer();
	/**
	 * Set back to true only when case 11 or 12 reaches its break. Any return inside the handler
	 * leaves it unchanged.
	 */
	private boolean continueSyn = true;
	private List<Media> mediaList = new ArrayList<>();
	private boolean isArchiveSharing = false;
	List<Gallery> uploadgalleries = new ArrayList<>();

	/**
	 * Created with the no-argument constructor, so it runs on the creating thread's looper. That
	 * lets the background download post its result back for the toasts and dialogs.
	 */
	public Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (mProgress != null && mProgress.isShowing()) {
						mProgress.dismiss();
					}
					isArchiveSharing = false;
					// A zero-length download counts as failure even though the request succeeded,
					// so no share dialog opens.
					if (archiveFile.length() == 0L) {
						ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
						return;
					}
					new FileShareDialog(mContext, archiveFile.getPath()).show();
					return;
				case 2:
					if (mProgress != null && mProgress.isShowing()) {
						mProgress.dismiss();
					}
					isArchiveSharing = false;
					ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + strErr.toString());
					return;
				// While sharing, 11 means the preparation step succeeded and the archive download
				// can start. Otherwise it means the galleries in uploadgalleries were uploaded.
				case 11:
					if (isArchiveSharing) {
						// 下载档案包文件
						ThreadUtil.runOnSubThreadC(new Runnable() {
							@Override
							public void run() {
								try {
									if ("6".equals(mTaskBiz.getId())) {
										JSONObject obj = new JSONObject();
										JSONObject objPrj = ((TaskDczfPrj) archivePrj).getShareJson();
										JSONObject objTb = ((TaskDczfTb) archiveTb).getShareJson();
										obj.put("username", mApp.getUserName());
										JSONArray mediaArray = new JSONArray();
										for (Media media : mediaList) {
											// Only media of type 1 go into the list. Every other
											// type is skipped.
											if (media.getType() != 1) continue;
											if (!TextUtils.isEmpty(media.getServerpath()) && !media.getServerpath().startsWith("http")) {
												if (mApp.getApplyOss() != null && !TextUtils.isEmpty(mApp.getApplyOss().bucket) && !TextUtils.isEmpty(mApp.getApplyOss().endpoint)) {
													media.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s", mApp.getApplyOss().bucket, mApp.getApplyOss().endpoint.replaceFirst("^http://", ""), media.getServerpath()));
												}
											}
											mediaArray.put(media.getShareJson());
										}
										// Nesting: list goes inside tb, tb inside prj, and prj
										// beside username in the request body.
										objTb.put("list", mediaArray);
										objPrj.put("tb", objTb);
										obj.put("prj", objPrj);

										Log.i("haha", "run: " + objTb.toString());
										if (mApp.getSurveyLogic().downloadTaskArchive(archiveFile, obj.toString(), archiveTemplateId, strErr)) {
											Message message = new Message();
											message.what = 1;
											shareHandler.sendMessage(message);
										} else {
											shareHandler.sendEmptyMessage(2);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									shareHandler.sendEmptyMessage(2);
								}
							}
						});
						return;
					}
					// For each uploaded gallery, it is marked as applied, its draw-shape flag is
					// cleared, and an upload record stamped with the current time is added. A
					// failed flag update stops the loop, so later galleries keep their old flags.
					for (int i = 0; i < uploadgalleries.size(); i++) {
						Toast.makeText(mContext, uploadgalleries.get(i).getName() + "上传成功" + strErr.toString(), Toast.LENGTH_SHORT).show();
						if (!GalleryDbManager.getInstance(mContext).updateIsApplyByID(uploadgalleries.get(i).getId(), true, strErr)) {
							Toast.makeText(mContext, "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
							return;
						}
						if (!GalleryDbManager.getInstance(mContext).updateIsDrawShapeByID(uploadgalleries.get(i).getId(), false, strErr)) {
							Toast.makeText(mContext, "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
							return;
						}
						UploadRecordBean bean = new UploadRecordBean(uploadgalleries.get(i).getId(), 1, "" + System.currentTimeMillis(), uploadgalleries.get(i).getId());
						// A failed record insert only shows a toast. The loop still goes on to the
						// next gallery.
						if (!GalleryDbManager.getInstance(mContext).addUploadGalleryRecord(bean, strErr)) {
							Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case 12:
					if (isArchiveSharing) {
						if (mProgress != null && mProgress.isShowing()) {
							mProgress.dismiss();
						}
						isArchiveSharing = false;
						ToastUtil.showMsgInCenterLong(mContext, "分享失败：" + strErr.toString());
						return;
					}
					for (int i = 0; i < uploadgalleries.size(); i++) {
						Toast.makeText(mContext, uploadgalleries.get(i).getName() + "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
					}
					break;
				case 13:
					if (!isArchiveSharing) {
						int arg1 = msg.arg1;
						int arg2 = msg.arg2;
						Log.i("test", "upload handleMessage: " + currentNum + ", " + totalSize + ", " + arg1 + ", " + arg2);
						// arg2 is the scale of one item and arg1 the progress inside the current
						// item. For example, currentNum 2, totalSize 5, arg1 30 and arg2 100 give
						// 230 of 500.
						uploadDialog.updateProgress(currentNum * arg2 + arg1, totalSize * arg2);
					}
					return;
				default:
					return;
			}
			continueSyn = true;
		}
	};

	public DailyTaskTbListMgr(Context context, ViewGroup group, UIManager manager) {
		super(context, group, manager);
	}

	/**
	 * i is the row position at bind time. The delete handler later uses it to remove from
	 * taskLzgdBeans.
	 */
	private void adapterConvert(CommonViewHolder holder,final TaskLzgdBean bean, final int i) {
		final SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout)holder.itemView; // 实现侧滑的容器
		final View itemView = holder.getView(R.id.list_item_layout);
		itemView.findViewById(R.id.ly_prj_info);
		ImageView item_task_prj_iv = itemView.findViewById(R.id.item_task_prj_iv);
		TextView item_task_prj_tv = itemView.findViewById(R.id.item_task_prj_tv);
		item_task_prj_iv.setVisibility(View.GONE);
		item_task_prj_tv.setVisibility(View.GONE);
		ImageView item_task_num_iv = itemView.findViewById(R.id.item_task_num_iv);
		TextView item_task_num_tv = itemView.findViewById(R.id.item_task_num_tv);

		final TaskLzgdPrj prj = bean.getPrj();
		final TaskLzgdTb tb = bean.getTb();

		// Shrinks the font as the row number grows. For example, i 999 gives "1000", four digits,
		// so size 16. Five digits give 13, and any other length gives 22.
		String num = String.valueOf(i + 1);
		if (num.length() == 4){
			item_task_num_tv.setTextSize(16);
		}else if (num.length() == 5){
			item_task_num_tv.setTextSize(13);
		}else{
			item_task_num_tv.setTextSize(22);
		}
        item_task_num_tv.setText(num);
		TextView item_task_prj_name_tv = itemView.findViewById(R.id.item_task_prj_name_tv);
		TextView item_task_prj_time_tv = itemView.findViewById(R.id.item_task_prj_time_tv);
		TextView item_task_prj_area_tv = itemView.findViewById(R.id.item_task_prj_area_tv);
		TextView item_task_prj_state_tv = itemView.findViewById(R.id.item_task_prj_state_tv);
		TextView item_task_prj_dcstate_tv = itemView.findViewById(R.id.item_task_prj_dcstate_tv);
		final Button btnDelete = (Button) holder.getView(R.id.btnDelete);
		final View ly_share = holder.getView(R.id.ly_share);
		ly_share.setVisibility(View.GONE);
		item_task_prj_area_tv.setVisibility(View.GONE);
		String tbbh = "";
		// Type 2 rows show the record's own code. If that is empty, they fall back to the
		// project's code, but only for projects of type "FW". Other rows always show the project
		// code.
		if (bean.getType() == 2){
			tbbh = StringUtil.getString(tb.getTbbh(), "");
			if (TextUtils.isEmpty(tbbh)){
				if ("FW".equals(prj.getType())){
					tbbh = StringUtil.getString(prj.getTbbh(), "");
				}
			}
		}
		else{
			tbbh = StringUtil.getString(prj.getTbbh(), "");
		}
		item_task_prj_name_tv.setText(tbbh);

		item_task_prj_time_tv.setText(StringUtil.getString(prj.getFwzl(), ""));
		item_task_prj_dcstate_tv.setVisibility(View.VISIBLE);

        item_task_prj_state_tv.setText(Gallery.getStrTjState(prj.getTjState()));
		item_task_prj_dcstate_tv.setText(Gallery.getStrDcState(prj.getState()));
		// State 1 is shown in green, state 4 in blue, and every other state in red.
		switch (prj.getState()){
			case 1:
				item_task_prj_dcstate_tv.setTextColor(0xff2aa300);
				break;
			case 4:
				item_task_prj_dcstate_tv.setTextColor(0xff4287ff);
				break;
			default:
				item_task_prj_dcstate_tv.setTextColor(0xffff5858);
				break;
		}
		if (prj.getTjState() == 0) {
			item_task_prj_state_tv.setTextColor(0xffff5858);
		} else {
			item_task_prj_state_tv.setTextColor(0xff2aa300);
		}
		swipeMenuLayout.setSwipeEnable(true);

		itemView.setOnClickListener(new DoubleClickListener() {
			@Override
			public void onDoubleClick(View v) {
				// Makes sure a picture folder named by the project id exists, and points the
				// snapshot path at it before the detail screen opens.
				File file = new File(SurveyApp.GALLERY_DIR_PATH);
				File picDir = new File(file.getAbsolutePath() + File.separator + prj.getId());
				if (!picDir.exists()) {
					picDir.mkdirs();
				}
				FileUtils.setSnap_Path(picDir.getAbsolutePath());

				hiddenLayout();
				TaskLzgdTb tbMain = new TaskLzgdTb();
				TaskLzgdTb tbDetail = new TaskLzgdTb();
				// The main record is always loaded by project id. A type 2 row also loads its own
				// record, and if that record is itself the main one, only the main record is
				// passed on.
				GalleryDbManager.getInstance(mContext.getApplicationContext()).getLzgdTbMainByPrjIdFromDb(prj.getId(), tbMain, strErr);
				if (bean.getType() == 2) {//显示图斑明细
					GalleryDbManager.getInstance(mContext.getApplicationContext()).getLzgdTbById(tb.getId(), tbDetail, strErr);
					if(tbDetail.ismain())
						mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, tbMain);
					else
						mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, tbMain, tbDetail);
				} else {
					mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, tbMain);
				}
			}
		});

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeMenuLayout.smoothClose();
                showConfirmDlg("确认删除", new LogoffDialog.OnDialogListener() {
					@Override
					public void setConfirm(LogoffDialog dialog) {
						dialog.dismiss();

						// Type 2 rows delete only their record. Other rows delete the project
						// together with its records.
						boolean ret = false;
						if(bean.getType() == 2)
							ret = GalleryDbManager.getInstance(mContext).delTbById(tb.getId(), prj.getBizId(), strErr);
						else
							ret = GalleryDbManager.getInstance(mContext).delPrjAndTbById(prj.getId(), prj.getBizId(), strErr);
						if(ret){
							// The three counters are re-read from the database rather than
							// adjusted by hand, so they match what remains after the delete.
							taskLzgdBeans.remove(i);
							tv_dczf_num_all.setText("全部("+GalleryDbManager.getInstance(mContext.getApplicationContext()).getLzgdPrjSize(strErr)+")");
							tv_dczf_num_xf.setText("核实任务("+GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfLzgdPrjSize(strErr)+")");
							tv_dczf_num_my.setText("我的("+GalleryDbManager.getInstance(mContext.getApplicationContext()).getMyLzgdPrjSize(strErr)+")");
						}
						if(ret){
							loadMoreAdapter.notifyDataSetChanged();
							// Refreshes the parent task list only if it is still on the layout
							// stack.
							if (mUiMgr.getDailyTaskListMgr().isLayoutInStack()) {
								mUiMgr.getDailyTaskListMgr().refreshData();
							}
						}
						else {
							ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
						}
					}
					@Override
					public void setcancel(LogoffDialog dialog) {
						dialog.dismiss();
					}
				});
            }
        });
		// The share entry is hidden for every row, and its click listener does nothing.
		ly_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
	}

}
