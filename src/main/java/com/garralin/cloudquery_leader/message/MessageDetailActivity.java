/*
 * Shows one message passed in the starting Intent, marks it read on a background thread, and uses
 * its bizId, type and action to decide whether an action button appears and what it loads. A bizId
 * of "6" opens a time-range chooser; its result drives updateTask, which fetches task messages for
 * that range, saves and sorts them, and passes them to handleTaskData to apply deletions and
 * download and import each assigned task file. Type 3 messages go through loadConfigData, and
 * other types through loadData; both download one file, import it on a worker thread and then mark
 * the message handled. Type 8 messages with action 1 fetch report details when the content is
 * tapped. Worker and UI threads share strErr, bResult, galleryList, the progress counters and the
 * dialogs, and each imported gallery triggers a cloud-query sync on the worker thread.
 */
package com.garralin.cloudquery_leader.message;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader.dailytask.dataload.DailyTaskChooseTimeActivity;
import com.garralin.cloudquery_leader.download.DownLoadTask;
import com.garralin.cloudquery_leader.download.OnProgressListener;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.UploadDialog;
import com.garralin.cloudquery_leader.workmate.PersonReportDetailActivity;
import com.garralin.cloudquery_leader.workmate.bean.AppealBean;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 消息详情
 * 
 */
public class MessageDetailActivity extends BaseActivity {
	/**
	 * Request code passed to DailyTaskChooseTimeActivity and matched in onActivityResult before
	 * updateTask runs.
	 */
	public static final int REQUEST_CHOOSE_TIME=1;

	/**
	 * 启动当前界面
	 * 
	 * @param context
	 * @param message
	 */
	public static void activityStart(Context context, PubDef.GwMessage message) {
		// The message travels as a Serializable extra under the key "message". onCreate reads it
		// back and dereferences it without a null check, so callers must pass a message.
		Intent intent = new Intent(context, MessageDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("message", message);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	private TextView tv_time, tv_content;
	private ImageView iv_flag;
	private Button btn_oper;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private PubDef.GwMessage message;
	
	private ProgressDialog mProgressDialog = null;
	/**
	 * Written by worker threads in updateTask and loadConfigData and read afterwards in the UI
	 * runnable each of them posts.
	 */
	boolean bResult = true;
    /**
     * One error buffer handed to every database and network call in this class. Toasts print its
     * contents after failures.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Filled by getBizTaskMessages in updateTask, then saved, sorted and handed to handleTaskData.
     */
    private List<PubDef.GwMessage> messageList = new ArrayList<PubDef.GwMessage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		// Throws if the Intent has no extras or no "message" entry, because the title is read from
		// it on the next line.
		message = (PubDef.GwMessage) getIntent().getExtras().getSerializable("message");
		this.setTitle(message.title);
		tvTitle.setTextSize(16);

		tv_time = (TextView) findViewById(R.id.activity_message_detail_tv_time);
		iv_flag = (ImageView) findViewById(R.id.activity_message_detail_iv);
		tv_content = (TextView) findViewById(R.id.activity_message_detail_tv_content);
		// Lets long message content scroll inside the TextView instead of being cut off.
		tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
		btn_oper = (Button) findViewById(R.id.activity_message_detail_oper);

		// The stored time string is converted with StringUtil.getLong and formatted as
		// milliseconds since the epoch using the pattern above.
		long time = StringUtil.getLong(message.time);
		tv_time.setText(sdf.format(new Date(time)));

		// Only types 1 and 4 set an icon; any other type keeps whatever the layout defines.
		switch (message.type) {
		case 1:// 群发信息
			iv_flag.setImageResource(R.drawable.icon_message_mass);
			break;
		case 4:// 单点信息
			iv_flag.setImageResource(R.drawable.icon_message_single);
			break;
		}

		if (TextUtils.isEmpty(message.content)) {
			tv_content.setText("");
		} else {
			// Type 8 content is shown unchanged. Other types turn each full-width comma into a
			// line break, so "A，B" shows as two lines.
			if(8 == message.type){
			    tv_content.setText(message.content);
			}else{//普通消息仍然原来规则
			    tv_content.setText(message.content.replace("，", "\n"));
			}
		}
		// Taps do something only for type 8 messages whose action is 1; every other combination
		// ignores the click.
		tv_content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(message.type == 8){//问卷消息
                    if (message.action == 1) {
                        // For these messages, data holds the id passed to getProsecuteInfo.
                        final String id = message.data;
                        
                        // Uses the inherited progressDialog rather than mProgressDialog. It is
                        // created on the first tap and reused afterwards.
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(mContext);
                            Common.SetProgressDialog(progressDialog, ProgressDialog.STYLE_SPINNER);
                        }
                        progressDialog.setTitle("获取数据中");
                        progressDialog.show();
                        
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            
                            @Override
                            public void run() {
                                final AppealBean bean = new AppealBean();
                                // The local bResult shadows the field. The lookup runs off the UI
                                // thread, and its result and the filled bean are carried into the
                                // UI runnable below.
                                final boolean bResult = app.getSurveyLogic().getProsecuteInfo(id, bean, strErr);
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        if(progressDialog != null && progressDialog.isShowing()){
                                            progressDialog.dismiss();
                                        }
                                        if(bResult){
                                            PersonReportDetailActivity.start(mContext, bean);
                                        }else{
                                            ToastUtil.showMsgInCenterLong(mContext, "获取举报信息失败：" + strErr.toString());
                                        }
                                        
                                    }
                                });
                            }
                            
                        });
                        
                    }
                } 
            }
		    
		});
		
		// Hidden by default. It is shown for bizId "6", for type 2 with ACTION_ASSIGN and
		// non-empty data, and for type 3 with non-empty data; in the last two cases only while the
		// message is not yet handled.
		btn_oper.setVisibility(View.GONE);
		// The bizId test comes first, so a "6" message shows the update button whatever its type.
		if ("6".equals(message.bizId)) {
			btn_oper.setVisibility(View.VISIBLE);
			btn_oper.setText("去更新");
		}else
        if (message.type == 2) {
            if (message.action == PubDef.MessageAction.ACTION_ASSIGN.intValue() && !TextUtils.isEmpty(message.data)) {
                if(!message.isHandled){
                    btn_oper.setVisibility(View.VISIBLE);
                    btn_oper.setText("立即加载");
                }
            }
        }  else if (message.type == 3) {
            if (!TextUtils.isEmpty(message.data)) {
                if(!message.isHandled){
                    btn_oper.setVisibility(View.VISIBLE);
                    btn_oper.setText("立即加载");
                }
            }
        }
		
		btn_oper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dispatch follows the same order as the visibility rules. bizId "6" opens the
				// chooser, type 3 runs loadConfigData, and any other visible case runs loadData.
				if("6".equals(message.bizId)){
					DailyTaskChooseTimeActivity.activityStartForResult(m_Activity, message.bizId, REQUEST_CHOOSE_TIME);
				}else
				if(message.type == 3){
				    loadConfigData();
				}else{
				    loadData();
				}
			}
		});

		// Marks the message read on a plain thread; failures only reach strErr. For bizId "6",
		// setDczfTaskMessageStatus is called without the message id, while other messages are
		// updated by their id.
		new Thread() {
			@Override
			public void run() {
				if("6".equals(message.bizId)){
					//修改任务通知消息为已读
					UserDbManager.getInstance(mContext).setDczfTaskMessageStatus(false, strErr);
				}else{
					//将消息修改成已读
					UserDbManager.getInstance(m_Activity).setMessageStatus(message.id, false, strErr);
				}
			}
		}.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on RESULT_OK for REQUEST_CHOOSE_TIME. Missing times default to 0 and a missing
		// delDirect defaults to true.
		if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_CHOOSE_TIME){
			//任务加载
			updateTask(data.getStringExtra("bizId"), data.getLongExtra("startTime", 0), data.getLongExtra("endTime", 0),data.getBooleanExtra("delDirect", true));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Requires an online login and a connected network and returns with a toast otherwise. It then
	 * fetches the task messages for the chosen range on a worker thread and continues on the UI
	 * thread: on failure it shows a toast; with no messages it records the load immediately;
	 * otherwise it saves, sorts and processes them in handleTaskData.
	 */
	public void updateTask(final String bizId,final long startTime, final long endTime, final boolean delDirect) {
        //数据获取
	    if(!app.isOnlineLogin()){
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        
        // mProgressDialog is set back to null after each dismissal below, so every call builds and
        // styles a fresh dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        Common.SetProgressDialog(mProgressDialog, ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();
        
        ThreadUtil.runOnSubThreadC(new Runnable() {
            
            @Override
            public void run() {
                // Assigns the shared bResult field, which the UI runnable posted right after
                // reads.
                bResult = app.getSurveyLogic().getBizTaskMessages(bizId, startTime, endTime, messageList, strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        if(mProgressDialog != null){
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        if(!bResult){
                            ToastUtil.showMsg(mContext, "获取数据失败：" + String.valueOf(strErr));
                            return;
                        }
                        
                        //消息列表为空，任务加载成功
                        if(CollectionUtil.isEmpty(messageList)){
                            afterFinishUpdate(bizId, startTime, endTime);
                            return;
                        }
                        
                        //保存消息到消息列表
                        UserDbManager manager = UserDbManager.getInstance(mContext);
                        // Messages are stored before sorting, so the sort only affects the order
                        // in which handleTaskData downloads assignments.
                        manager.saveTextMessage(MessageDetailActivity.this.messageList, strErr);

                        // Sorts ascending by MyComparator, so assignment files are downloaded and
                        // imported oldest first.
                        Collections.sort(messageList, new MyComparator());
                        
                        handleTaskData(bizId, startTime, endTime, delDirect, messageList);
                    }
                });
            }
        });
        
    }
	
	/**
	 * Strips '-', ' ' and ':' from both time strings and compares what is left as text. For
	 * example, "12:30:00" becomes "123000" and "12:31:00" becomes "123100", so the first sorts
	 * earlier.
	 */
	class MyComparator implements Comparator<PubDef.GwMessage> {
        
        @Override
        public int compare(PubDef.GwMessage lhs, PubDef.GwMessage rhs) {
            String time1 = lhs.time.replace("-", "").replace(" ", "").replace(":", "");
            String time2 = rhs.time.replace("-", "").replace(" ", "").replace(":", "");
            
            return time1.compareTo(time2);
            
        }
        
    }
	
	/**
	 * The large starting total keeps the completion test in updateDialogProgress false until
	 * handleTaskData stores the real count.
	 */
	private int needImportNum = 99999999;
    private int importedNum = 0;
    private UploadDialog dialog;
    /**
     * Out-list filled by the import methods. Each gallery in it gets a cloud-query sync after an
     * import.
     */
    private List<Gallery> galleryList = new ArrayList<Gallery>();
	
	/**
	 * Shows a non-cancellable progress dialog, then on a worker thread applies every deletion
	 * first and downloads and imports each assignment file. Completion is reached through
	 * updateDialogProgress, or directly when there is nothing to import.
	 */
	private void handleTaskData(final String bizId,final long startTime, final long endTime, final boolean delDirect, final List<PubDef.GwMessage> messageList){
		if(dialog == null){
			dialog = new UploadDialog(mContext);
		}
		dialog.isShowSize(false);
		dialog.isShowUpload(true);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setDescr("数据更新中");
		dialog.show();
		dialog.setCancelTvVisible(false);
		// Progress 0 only draws the dialog; the completion check requires a positive progress, so
		// this call can never close it.
		updateDialogProgress(0,bizId, startTime, endTime);
		//先处理撤销消息，再下载并导入任务数据
		ThreadUtil.runOnSubThreadC(new Runnable() {
			
			@Override
			public void run() {
			    //处理删除消息
			    List<String> delIds = new ArrayList<String>();
			    // Gathers ids from ACTION_MISSION_DEL messages with comma-separated data, without
			    // duplicates. For example, "a,b" and "b,c" give [a, b, c].
			    for(PubDef.GwMessage message : messageList){
			        if(message.action == PubDef.MessageAction.ACTION_MISSION_DEL.intValue() && !TextUtils.isEmpty(message.data)){
			            String[] ids = message.data.split(",");
			            if(ids!=null && ids.length>0){
			                for(int i=0;i<ids.length;i++){
			                    if(!delIds.contains(ids[i])){
			                        delIds.add(ids[i]);
			                    }
			                }
			            }
			        }
			    }
			    if(CollectionUtil.isNotEmpty(delIds)){
			        // Deletions are applied once, before any download, with delDirect passed
			        // through. The bizid-only broadcast is sent only when the handler returns
			        // true.
			        if(GalleryDbManager.getInstance(mContext).handleDczfWebDelInfo(delIds, delDirect,strErr)){
                        Intent intent = new Intent("task.change");
                        intent.putExtra("bizid", bizId);
                        mContext.sendBroadcast(intent);
                    }
			    }
			    
			    //筛选需要下载加载的任务消息
                List<PubDef.GwMessage> needLoads = new ArrayList<PubDef.GwMessage>();
                // Only ACTION_TASK_DCZF_ASSIGN messages with non-empty data are downloaded, and
                // their number becomes the progress total.
                for(PubDef.GwMessage message : messageList){
                    if(message.action == PubDef.MessageAction.ACTION_TASK_DCZF_ASSIGN.intValue() && !TextUtils.isEmpty(message.data)){
                        needLoads.add(message);
                    }
                }
        		// Set on the worker thread and read on the UI thread by updateDialogProgress;
        		// importedNum restarts at 0 for each run.
        		needImportNum = needLoads.size();
        		importedNum = 0;
        		// With no assignments, progress never rises above 0, so the dialog is closed and
        		// the load recorded here instead.
        		if(needImportNum == 0){
        			ThreadUtil.runOnUiThread(new Runnable() {
        				
        				@Override
        				public void run() {
        					if(dialog != null){
        						dialog.dismiss();
        					}
        					afterFinishUpdate(bizId, startTime, endTime);
        				}
        			});
        			return;
        		}
        		//遍历需要处理的列表，进行下载，导入
                for (PubDef.GwMessage message : needLoads) {
                    // The file name is the part after the last separator, so ".../dir/task.zip"
                    // gives "task.zip". Data without a separator is skipped but still counted as
                    // done below.
                    String dir = SurveyApp.TEMP_PATH;
                    String fileName = null;
                    if (!TextUtils.isEmpty(message.data)) {
                        int index = message.data.lastIndexOf(File.separator);
                        if (index != -1) {
                            fileName = message.data.substring(index + File.separator.length());
                        }
                    }
                    
                    if(!TextUtils.isEmpty(fileName)){
                        FileUtil.mkDirs(dir);
                        File dczfFile = new File(dir, fileName);
                        // Removes a leftover file of the same name so the download writes a fresh
                        // copy.
                        if (dczfFile.exists()) {
                            dczfFile.delete();
                        }
                        
                        // If no OBS URL comes back, the message data itself is used as the
                        // download address.
                        String downloadUrl = app.getSurveyLogic().getObsUrl(message.data, strErr);
                        if(TextUtils.isEmpty(downloadUrl)){
                            downloadUrl = message.data;
                        }
                        // A failed download still advances the count, so the total can be reached
                        // and the dialog can close.
                        if(!app.getSurveyLogic().downloadSamllFile(dczfFile, strErr, downloadUrl)){
                            updateDialogProgress(++importedNum, bizId, startTime, endTime);
                            continue;
                        }
                        
                        List<String> taskIds = new ArrayList<String>();
                        List<String> taskTypes = new ArrayList<String>();
                        // Imports the downloaded file with the collected deletion ids, filling
                        // taskTypes, taskIds and galleryList.
                        boolean imported = GalleryDbManager.getInstance(mContext).importDczfTask(dir+File.separator+fileName, delIds, taskTypes, taskIds,galleryList, strErr);
                        
                        // The cloud-query sync runs on this worker thread for every gallery in the
                        // list before the import result is checked.
                        for(Gallery gallery : galleryList){
                        	synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                        }
                        
                        if(!imported){
                            updateDialogProgress(++importedNum, bizId, startTime, endTime);
                            continue;
                        }
                        // The change broadcast carries the new task ids and types and is sent only
                        // when the import reported at least one of them.
                        if(CollectionUtil.isNotEmpty(taskIds) || CollectionUtil.isNotEmpty(taskTypes)){
                            //发送广播，通知任务变化
                            Intent intent = new Intent("task.change");
                            intent.putExtra("isAdd", true);
                            intent.putStringArrayListExtra("taskIds", (ArrayList<String>) taskIds);
                            intent.putStringArrayListExtra("taskTypes", (ArrayList<String>) taskTypes);
                            intent.putExtra("bizid", bizId);
                            mContext.sendBroadcast(intent);
                        }
                    }
                    // Every needLoads item advances the count exactly once: through the two early
                    // continues or here. With 3 items, progress reaches 1, 2 and then 3, and 3
                    // closes the dialog.
                    importedNum++;
                    updateDialogProgress(importedNum, bizId,startTime, endTime);
                }
			}
		});
		
	}
	
	
	
	/**
	 * Writes a TaskLoadRecord holding the chosen range and the current time, and stamps the biz
	 * load time with that same timestamp. Every caller runs it on the UI thread, which is why the
	 * toast can be shown directly.
	 */
	private void afterFinishUpdate(String bizId, long startTime,long endTime){
		TaskLoadRecord record = new TaskLoadRecord();
		record.setBizId(bizId);
		record.setStartTime(startTime);
		record.setEndTime(endTime);
		record.setTime(System.currentTimeMillis());
		GalleryDbManager.getInstance(mContext).saveTaskLoadRecord(record,this.strErr);
		GalleryDbManager.getInstance(mContext).updateBizLoadTime(bizId,record.getTime(),this.strErr);
		ToastUtil.showMsg(mContext, "数据更新完成");
	}
	
	/**
	 * 更新进度
	 * @param progress
	 */
	private void updateDialogProgress(final int progress,final String bizId, final long startTime, final long endTime){
		// Posted to the UI thread because handleTaskData calls this from its worker thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(dialog != null){
					// Draws progress against needImportNum, the number of assignment files found
					// in this run.
					dialog.updateProgress(progress, needImportNum);
				}
				// Completion is detected only when a positive progress equals the total (a failed
				// download or import counts too). The 500 ms delay
				// lets the dialog show the final count before it closes and the load record is
				// written.
				if(progress > 0 && progress == needImportNum){
					//延迟关闭进度条
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(dialog != null){
								dialog.dismiss();
							}
							afterFinishUpdate(bizId, startTime, endTime);
						}
					}, 500);
				}
			}
		});
	}

	/**
	 * Uses the same online and network checks and file-name rule as loadData. The downloaded file
	 * is handed to ParserConfigTaskManager with the message's bizId, isUpdate, taskMode and
	 * action, and on success the message is marked handled.
	 */
	private void loadConfigData() {
	    if(!app.isOnlineLogin()){
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        //直接根据数据加载，并且记录消息已经处理过
        String dir = SurveyApp.TEMP_PATH;
        String fileName = null;
        if (!TextUtils.isEmpty(message.data)) {
            int index = message.data.lastIndexOf(File.separator);
            if (index != -1) {
                fileName = message.data.substring(index + File.separator.length());
            }
        }
        if(TextUtils.isEmpty(fileName)){
            ToastUtil.showMsg(mContext, "数据文件路径错误："+message.data);
            return;
        }
        FileUtil.mkDirs(dir);
        
        final File dczfFile = new File(dir, fileName);
        if (dczfFile.exists()) {
            dczfFile.delete();
        }
        
        // A local dialog, separate from the dialog field used by handleTaskData.
        final UploadDialog dialog = new UploadDialog(mContext);
        dialog.setDescr("数据加载中...");
        dialog.setTitle("任务加载");
        dialog.setCancelable(false);
        dialog.show();
        
        // Unlike handleTaskData, the OBS URL is used without falling back to the raw data.
        DownLoadTask downloadTask = new DownLoadTask(app.getSurveyLogic().getObsUrl(message.data, strErr), dir, fileName, 
                new OnProgressListener() {
                    
                    @Override
                    public void updateProgress(int index, long count, long pos) {
                        // Converts position and total to int through their text, so values beyond
                        // the int range would throw NumberFormatException.
                        dialog.updateProgress(Integer.parseInt(pos+""), Integer.parseInt(count + ""));
                        
                    }
                    
                    @Override
                    public void onFinished() {
                        dialog.updateDescr("数据导入中...");
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            
                            @Override
                            public void run() {
                                try{
                                    // Any exception from parsing sets the shared bResult to false
                                    // and appends its message to strErr.
                                    ParserConfigTaskManager.getInstance().parserTask(message.bizId, message.isUpdate, message.taskMode, message.action, dczfFile.getAbsolutePath());
                                    bResult = true;
                                }catch(Exception e){
                                    e.printStackTrace();
                                    strErr.append(e.getMessage());
                                    bResult = false;
                                }
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        
                                        if(bResult){
                                            ToastUtil.showMsg(mContext, "数据加载成功！");
                                            //将消息设置成已处理
                                            if(UserDbManager.getInstance(mContext).updateMessageHandle(message.id, true, strErr)){
                                                message.isHandled = true;
                                                btn_oper.setVisibility(View.GONE);
                                            }else{
                                                ToastUtil.showMsg(mContext, "消息状态更新失败："+strErr);
                                            }
                                        }else {
                                            ToastUtil.showMsg(mContext, "数据导入失败：" + strErr.toString());
                                        }
                                    }
                                });
                            }
                        });
                    }
                    
                    @Override
                    public void onError(final String err) {
                        // Posts to the UI thread so the toast and dismissal do not depend on which
                        // thread raises the error.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                ToastUtil.showMsg(mContext, "数据加载失败:" + err);
                                dialog.dismiss();
                            }
                        });
                    }
                });
        downloadTask.start();
    }

	/**
	 * 加载数据
	 */
	private void loadData() {
		// Precondition: an online login and a connected network; otherwise the method returns with
		// a toast. After that it downloads the message's file and imports it with importDailyTask
		// on a worker thread, broadcasts any added tasks, and marks the message handled.
		if(!app.isOnlineLogin()){
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if(!ConnectUtil.isNetworkConnected(mContext)){
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}
		//直接根据数据加载，并且记录消息已经处理过
		String dir = SurveyApp.TEMP_PATH;
		String fileName = null;
		if (!TextUtils.isEmpty(message.data)) {
			int index = message.data.lastIndexOf(File.separator);
			if (index != -1) {
				fileName = message.data.substring(index + File.separator.length());
			}
		}
		if(TextUtils.isEmpty(fileName)){
			ToastUtil.showMsg(mContext, "数据文件路径错误："+message.data);
			return;
		}
		FileUtil.mkDirs(dir);
		
		final File dczfFile = new File(dir, fileName);
		if (dczfFile.exists()) {
			dczfFile.delete();
		}
		
		final UploadDialog dialog = new UploadDialog(mContext);
		dialog.setDescr("数据加载中...");
		dialog.setTitle("任务加载");
		dialog.setCancelable(false);
		dialog.show();
		
		// A separate copy of fileName is needed because fileName is reassigned above, and the
		// anonymous class below can only capture effectively final locals.
		String finalFileName = fileName;
		DownLoadTask downloadTask = new DownLoadTask(app.getSurveyLogic().getObsUrl(message.data, strErr), dir, fileName, 
		new OnProgressListener() {
			
			@Override
			public void updateProgress(int index, long count, long pos) {
				dialog.updateProgress(Integer.parseInt(pos+""), Integer.parseInt(count + ""));
				
			}
			
			@Override
			public void onFinished() {
				dialog.updateDescr("数据导入中...");
				ThreadUtil.runOnSubThreadC(new Runnable() {
					
					@Override
					public void run() {
					    List<String> revokeIds = new ArrayList<String>();
                        // Failing to fetch revoked ids is only logged; the import still runs with
                        // whatever the list holds.
                        if(!app.getSurveyLogic().getRevokeTask(revokeIds, strErr)){
                            Log.e("haha","获取撤销图斑失败："+strErr);
                        }
                        List<String> addTaskIds = new ArrayList<String>();
                        List<String> addTaskPrjIds = new ArrayList<String>();
                        List<String> bizIds = new ArrayList<String>();
						// The local bResult, not the field, carries this import's outcome into the
						// UI runnable.
						final boolean bResult = GalleryDbManager.getInstance(mContext).importDailyTask(dir+ File.separator+ finalFileName,
								message.taskOrigType+"",message.taskOrigId,revokeIds,addTaskIds,addTaskPrjIds,bizIds,galleryList,strErr);
						
						for(Gallery gallery : galleryList){
							synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
						}
						
						ThreadUtil.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								dialog.dismiss();
								
								if(bResult){
									// The broadcast is sent only when something was added. Its
									// bizid is the first entry of bizIds when there is one.
									if(CollectionUtil.isNotEmpty(addTaskIds) || CollectionUtil.isNotEmpty(addTaskPrjIds) ||
											CollectionUtil.isNotEmpty(bizIds)){
										//发送广播，通知任务变化
                                        Intent intent = new Intent("task.change");
                                        intent.putExtra("isAdd", true);
                                        intent.putStringArrayListExtra("taskIds", (ArrayList<String>) addTaskIds);
                                        intent.putStringArrayListExtra("taskTypes", (ArrayList<String>) addTaskPrjIds);
                                        if(CollectionUtil.isNotEmpty(bizIds)){
                                        	intent.putExtra("bizid", bizIds.get(0));
                                        }
                                        mContext.sendBroadcast(intent);
									}
									ToastUtil.showMsg(mContext, "数据加载成功！");
									//将消息设置成已处理
									if(UserDbManager.getInstance(mContext).updateMessageHandle(message.id, true, strErr)){
										message.isHandled = true;
										btn_oper.setVisibility(View.GONE);
									}else{
										ToastUtil.showMsg(mContext, "消息状态更新失败："+strErr);
									}
								}else {
									ToastUtil.showMsg(mContext, "数据导入失败：" + strErr.toString());
								}
							}
						});
					}
				});
			}
			
			@Override
			public void onError(final String err) {
				ThreadUtil.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dialog.dismiss();
						ToastUtil.showMsg(mContext, "数据加载失败:" + err);
					}
				});
			}
		});
		downloadTask.start();
		
		
	}
	
	/**
	 * Does nothing for an empty cloudId or one already stored locally. Otherwise it fetches the
	 * record, stores it with type 2, state 0 and the mission id, downloads the result database and
	 * imports it. Returns are quiet; problems are only logged or appended to strErr.
	 */
	private void synGalleryCloud(String cloudId,String missionId){
		if (!TextUtils.isEmpty(cloudId)) {
			//本地已有该云查询数据则跳过，否则进行下载
			if(!CloudDbManager.getInstance(mContext).isExistCloudId(cloudId, strErr)){	
				CloudService cloudService = app.getSurveyLogic().getCloudResultById(cloudId,strErr);
				if(cloudService != null){
					cloudService.type = 2;
					cloudService.state = 0;
					cloudService.missionId = missionId;
					// A failed insert is logged and noted, but the download still goes ahead.
					if(!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService,strErr)){
						Log.e("haha","synGalleryCloud : "+strErr);
						strErr.append("云查询写入失败");
					}
					// A url that is empty or the literal text "null" counts as missing and is
					// looked up by requestId and tag; if that lookup is also empty, the sync
					// stops.
					if(TextUtils.isEmpty(cloudService.url) || "null".equals(cloudService.url)){
						cloudService.url = app.getSurveyLogic().getCloudServiceDbUrl(cloudService.requestId,cloudService.tag,strErr);
						if(TextUtils.isEmpty(cloudService.url)){
							return;
						}
					}
					if(!app.getSurveyLogic().downloadCloudResult(cloudService.id,cloudService.url,strErr)){
						Log.e("haha","synGalleryCloud downloadCloudResult: "+strErr);
					}else{
						if(FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH+File.separator+cloudService.id+".db")){
							//判断下载的数据库大小，如果为0则更新状态为失败
							long fileSize = 0;
							try {
								fileSize = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH+File.separator+cloudService.id+".db");
								// A zero-byte download sets state 3 and stops without importing.
								if(fileSize == 0){
									cloudService.state = 3;
									if(!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService,strErr)){
										Log.e("haha", "run: "+strErr);
										return;
									}
									return;
								}
							} catch (IOException e) {
								Log.e("haha","synGalleryCloud: 获取文件大小失败："+e.getMessage());
								return;
							}
							
							if(!CloudDbManager.getInstance(mContext).importCloudFromDownload(app.getCloudNodeList(),SurveyApp.CLOUD_TEMP_PATH+File.separator+cloudService.id+".db",strErr)){
								Log.e("haha","synGalleryCloud: 云查询数据导入失败："+strErr);
							}
						}else{
							Log.e("haha","synGalleryCloud: 数据下载失败"+strErr);
						}
					}
				}else{
					// The extra failure text is added only when the lookup already left text in
					// strErr.
					if(strErr.length() > 0){
						strErr.append("获取云查询信息失败");
					}
				}
			}
		}
	}
	/**
	 * 同步任务关联的云查询
	 */
	private void synGalleryCloudByRequestId(String requestId,final String missionId){
		// Runs on the caller's thread; both callers are worker threads. An empty requestId, a
		// failed query or an empty result returns quietly, and otherwise every returned service is
		// synced under the same missionId.
		if (!TextUtils.isEmpty(requestId)) {
			List<CloudService> outList = new ArrayList<CloudService>();
			if(!app.getSurveyLogic().getCloudServicesByRequestId(requestId, outList, strErr)){
				return;
			}
			if(CollectionUtil.isEmpty(outList)){
				return;
			}
			for(final CloudService cloudService : outList){
				synGalleryCloud(cloudService.id,missionId);
			}
		}
	}
}
