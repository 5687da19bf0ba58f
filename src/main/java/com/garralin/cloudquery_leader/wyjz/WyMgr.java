/*
 * Manages the field-task menu screen. Its layout is built lazily and attached to the shared
 * container. The menu entries open activities for data loading, submitting and backup, start task
 * selection for export, or sync tasks on a new thread that reports back on the UI thread. For
 * export, exportDialog loads the task's missions from the database and asks for confirmation. It
 * then runs writeExcel on a background thread, which sends progress, success or failure messages
 * to handler, and handler updates and closes uploadDialog. strErr is shared by the sync, database
 * and export calls, and its text is what the failure toasts show.
 */
package com.garralin.cloudquery_leader.wyjz;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.SwitchTaskActivity;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwDialog;
import com.garralin.cloudquery_leader.view.UploadDialog;
import com.garralin.cloudquery_leader.wyjz.activity.BackupActivity;
import com.garralin.cloudquery_leader.wyjz.activity.DataLoadActivity;
import com.garralin.cloudquery_leader.wyjz.activity.DataSubmitActivity;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.bean.Task;
import com.garralin.cloudquery_leader.wyjz.db.WyjzDbManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WyMgr extends BaseUIMgr
{
    /**
     * Null means the layout is not built. destroyLayout sets it back to null so the next addLayout
     * rebuilds it.
     */
    private ViewGroup                              mLayout;
    private TextView                               tv_title;

    private View                                   backView;
    private View                                   dataLoadView;
    private View                                   submitView;
    private View                                   backupView;
    private View                                   exportView;
    private LinearLayout                           userDeleteData;
    private LinearLayout                           userSynTask;
    /**
     * Created only when the user confirms an export. Every handler message case uses it, so the
     * handler expects an export to be running.
     */
    private UploadDialog                           uploadDialog;
    /**
     * Filled by exportDialog on the UI thread, then read by writeExcel on the background thread.
     */
    private List<Mission>                          exportMissionList = new ArrayList<Mission>();
    private StringBuffer                           strErr = new StringBuffer();
    private ProgressDialog                         mProgressDialog;
    /**
     * Message codes for handler. EXPORT_Speed carries progress in arg1 and arg2.
     */
    private static final int EXPORT_SUCCESS = 1;
    private static final int EXPORT_FAIL = 2;
    private static final int EXPORT_Speed =5;
    public WyMgr(Context context, ViewGroup uiContainter, UIManager mainUiMgr)
    {
        super(context, uiContainter, mainUiMgr);
        // A single progress dialog is created here and reused for every task sync.
        mProgressDialog = new ProgressDialog(context);
        Common.SetProgressDialog(mProgressDialog, 0);
    }

    private void initClick()
    {
        backView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                WyMgr.this.backBtnClick(); 
            }
        });
        dataLoadView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(WyMgr.this.mContext, DataLoadActivity.class);
                mContext.startActivity(intent);
            }
        });
        submitView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(WyMgr.this.mContext, DataSubmitActivity.class);
                mContext.startActivity(intent);
            }
        });
        backupView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(WyMgr.this.mContext, BackupActivity.class);
                mContext.startActivity(intent);
            }
        });
        exportView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Started for a result with code 12 from the host activity. mContext must be a
                // MainActivity, or the cast throws.
                Intent intent = new Intent(mContext, SwitchTaskActivity.class);
                intent.putExtra("request_code", 12);
                ((MainActivity)mContext).startActivityForResult(intent, 12);
            }
        });
        userDeleteData.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Performs no deletion; it only shows a fixed string message.
                Toast.makeText(mContext, R.string.function_to_be_online, Toast.LENGTH_SHORT).show();
            }
        });
        userSynTask.setOnClickListener(new OnClickListener()
        {   
            @Override
            public void onClick(View arg0)
            {
                // Sync needs both an online login and a connected network. If either is missing,
                // only a toast is shown.
                if (mApp.isOnlineLogin())
                {                   
                    if (ConnectUtil.isNetworkConnected(mContext))
                    {
                        mProgressDialog.setTitle("任务同步中…");
                        mProgressDialog.show();
                        // The network sync runs off the main thread. The progress dialog is
                        // dismissed by the UI callbacks inside synchroMyTask.
                        new Thread(new Runnable()
                        {
                            
                            @Override
                            public void run()
                            {
                                synchroMyTask();
                            }
                        }).start();
                    }
                    else
                    {
                        ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    }
                }
                else
                {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                }
            }
        });
    }
    
    private void initUI()
    {
        mLayout = (ViewGroup) mInflater.inflate(R.layout.wy_layout, null);
        backView = mLayout.findViewById(R.id.bluetitle_back);
        tv_title = (TextView)mLayout.findViewById(R.id.bluetitle_tv);
        dataLoadView = mLayout.findViewById(R.id.wy_dataload);
        submitView = mLayout.findViewById(R.id.wy_submit);
        backupView = mLayout.findViewById(R.id.wy_backup);
        exportView = mLayout.findViewById(R.id.wy_export);
        userDeleteData = (LinearLayout)mLayout.findViewById(R.id.wy_delete_data);
        userSynTask = (LinearLayout)mLayout.findViewById(R.id.wy_syntask);
        tv_title.setText("外业任务");
        initClick();
    }
    
    private void synchroMyTask()
    {
        // Filled by syncMyTask. Its size then picks the message shown: one or more missions tells
        // the user to download data, zero says there are no tasks yet.
        final List<Mission> missions = new ArrayList<Mission>();
        if (mApp.getSurveyLogic().syncMyTask(missions, strErr))
        {
            // Dialog and toast calls must run on the UI thread, because this method runs on the
            // worker thread.
            ThreadUtil.runOnUiThread(new Runnable()
            {
                
                @Override
                public void run()
                {
                    mProgressDialog.dismiss();
                    if (missions.size() > 0)
                    {
                        ToastUtil.showMsg(mContext, "任务同步完成，请下载数据！");
                    }
                    else
                    {
                        ToastUtil.showMsg(mContext, "您暂时还没有任务！");
                    }
                }
            });
        }
        else
        {
            ThreadUtil.runOnUiThread(new Runnable()
            {
                
                @Override
                public void run()
                {
                    ToastUtil.showMsg(mContext, "同步失败！" + strErr);
                    mProgressDialog.dismiss();
                }
            });
        }
    }
    
    private void writeExcel(Task task)
    {
        // The output folder is EXPORT_PATH plus the task code, "成果_" and the time catalog, so a
        // task coded T01 gets a folder starting with T01成果_. Every mission goes into one .xls file
        // inside it.
        String outPath = PubDef.EXPORT_PATH + File.separator + task.getCode() + "成果_" + Common.getTimeCatalog();
        File outpath = new File(outPath);
        if (!outpath.exists())
        {
            outpath.mkdirs();
        }
        File file = new File(outPath + File.separator + "图斑信息核实记录表" +".xls");
        
        int index=0;
        // After each mission is written, a progress message is sent with arg1 as the count done
        // and arg2 as the total, for example 3 and 10. The first failure logs the error, reports
        // failure and stops the loop.
        for (Mission m : exportMissionList)
        {
            if (!ExportManager.getInstance(mContext).exportMissionToFile(m, file, PubDef.getMD5(Common.getKey()), strErr))
            {
                LogManager.saveErrLog(mApp.getApplicationContext(), "将成果导出至文件失败：" + strErr);
                handler.sendEmptyMessage(EXPORT_FAIL);
                return;
            }
            index++;
    		Message msg = new Message();
    		msg.what = EXPORT_Speed;
    		msg.arg1 = index;
    		msg.arg2 = exportMissionList.size();
		    handler.sendMessage(msg);
        }
        
        // Called once, after every mission has been added. A failure here is reported the same way
        // as a per-mission failure.
        if (!ExportManager.getInstance(mContext).writeAndInitBook(strErr))
        {
            LogManager.saveErrLog(mContext, "将成果导出写入至文件失败：" + strErr);
            handler.sendEmptyMessage(EXPORT_FAIL);
            return;
        }
        // Success is reported through a runnable that is posted to send the message 600 ms later.
        handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				handler.sendEmptyMessage(EXPORT_SUCCESS);
			}
		}, 600);
    }
    
    /**
     * Built with no Looper argument, so it belongs to the thread that creates WyMgr. Messages sent
     * from the export thread are handled there.
     */
    Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case EXPORT_SUCCESS:
			    // Both the success and failure cases clear ExportManager's book reference before
			    // closing the progress dialog.
			    ExportManager.getInstance(mContext).book = null;
				uploadDialog.dismiss();
				ToastUtil.showMsg(mContext, "导出成功！");
				break;
			case EXPORT_Speed:
				uploadDialog.updateProgress(msg.arg1, msg.arg2);
				break;
			case EXPORT_FAIL:
			    ExportManager.getInstance(mContext).book = null;
				uploadDialog.dismiss();
				ToastUtil.showMsg(mContext, "导出失败！" + "---" + String.valueOf(strErr));
				Log.i("test", "导出失败！" + "---" + String.valueOf(strErr));
				break;
			default:
				break;
			}
		}
	};
    
    @Override
    protected void addLayout()
    {
        // If the layout is not attached, it is built when needed and added at full size. Otherwise
        // it only needs to be shown again after hiddenLayout.
        if (!ViewUtil.checkViewAdded(mUiContainer, mLayout))
        {
            if (mLayout == null)
            {
                initUI();
            }
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                                               LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mLayout, lp);
        }
        else
        {
            mLayout.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void backBtnClick()
    {
        // Removing the layout first means the next visit rebuilds it from scratch.
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout()
    {
        if (mLayout != null)
        {
            mUiContainer.removeView(mLayout);
            mLayout = null;
        }
    }
    
    public void exportDialog(final Task task)
	{
		// Cleared so that missions from an earlier export do not carry over into this one.
		exportMissionList.clear();
		// A database read failure is only logged, with no message to the user. An empty result
		// shows a toast, and no dialog is opened.
		if (!WyjzDbManager.getInstance(mContext).getExportListFromDb(task.getCode(), exportMissionList, strErr))
		{
			LogManager.saveErrLog(mApp.getApplicationContext(), "从数据库中获取" + task.getCode() + "待导出数据失败：" + strErr);
		}
		else
		{
			if (exportMissionList.size() == 0)
			{
				ToastUtil.showMsg(mContext, "该任务暂无数据！");
			}
			else
			{
				final GwDialog exportDlg = new GwDialog(mContext, "将调查成果数据导出到目录：\n智能调查导出成果2018", "数据本地导出");
				exportDlg.setContentGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				exportDlg.setCancelable(false);
				exportDlg.setOnGWDialogListener(new GwDialog.OnGWDialogListener()
				{
					@Override
					public void setConfirm()
					{
						uploadDialog = new UploadDialog(mContext);
						uploadDialog.setDescr("成果导出中...");
						uploadDialog.isShowSize(false);
						uploadDialog.setCancelable(false);
						uploadDialog.show();
						// writeExcel runs on a worker thread. The confirmation dialog closes right
						// away while uploadDialog shows progress.
						ThreadUtil.runOnSubThreadC(new Runnable()
						{
							@Override
							public void run()
							{
								writeExcel(task);
							}
						});
						exportDlg.dismiss();
					}

					@Override
					public void setcancel()
					{
						exportDlg.dismiss();
					}
				});
				exportDlg.show();
				exportDlg.setWH(0.85, 0.3);
			}
		}
	}
    
    @Override
    public void hiddenLayout()
    {
        if (mLayout != null)
        {
            mLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible()
    {
        // True only when the layout has been built and is currently VISIBLE. A hidden or destroyed
        // layout counts as not visible.
        return mLayout != null && mLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLayout()
    {
        super.showLayout();
        // Calls the base showLayout and then attaches or reveals the layout. The stack path below
        // skips the base call.
        addLayout();
    }
    
    @Override
    public void showLayoutFromStack()
    {
        addLayout();
    }
}
