/*
 * Drives a list screen for one configured task: it holds the task, its fields and the active
 * filter, refreshes the task's local database from the server when online, and fills a load-more
 * list while keeping per-item selection. setData is the entry point; it either calls initData at
 * once or first runs a version check, download and parse on a worker thread and then calls
 * initData on the UI thread. setRecyclerDatas receives each page of results and merges it into the
 * shared list and the id map. registZyq submits a work-area application in the same worker-then-UI
 * pattern. The broadcast receivers refresh the list only while the layout is in the stack.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTuBanListAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import loadmore.LoadMoreAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConfigTaskListMgr extends BaseUIMgr {
    /**
     * Progress dialog shared by registZyq and setData. It is created lazily and retitled between
     * steps. Only registZyq sets it back to null after dismissing it, so setData reuses the same
     * dialog object on later calls.
     */
    private ProgressDialog mProgress;
    ConfigTaskInfo taskInfo;
    private List<TaskField> taskFields;
    private FilterBean mFilterBean;

    private ConfigTaskListPresenter presenter;
    private LoadMoreAdapter loadMoreAdapter;

    /**
     * Error text that the survey logic calls of both flows append to; registZyq shows its content
     * after the success or failure text.
     */
    StringBuffer strErr = new StringBuffer();

    /**
     * Applies for work area zyq on the current task. It returns with a toast when the login is
     * offline or the network is down, and silently when setData has not set taskInfo. These checks
     * run before the dialog is shown, so an early return leaves no dialog open.
     */
    public void registZyq(String zyq) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (taskInfo == null) {
            return;
        }
        if (mProgress == null)
            mProgress = ProgressDilogUtil.getProgressDialog(mContext);
        mProgress.setTitle("正在申请");
        mProgress.show();

        // This call runs on a worker thread. The result toast is then
        // posted to the UI thread.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
        final boolean isSeccess = mApp.getSurveyLogic().regTaskZyq(taskInfo.f_bizid, zyq, strErr);
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                    mProgress = null;
                }
                // The dialog was nulled just above, so the next call builds a fresh one.
                ToastUtil.showMsgInCenterLong(mContext, (isSeccess ? "申请作业区成功，请等待审核！" : "注册任务区失败!") + strErr.toString());

            }});
            }
        });
    }

    /**
     * Stores the task, fields and filter, then takes one of two paths. Offline or without network,
     * it calls initData at once on the calling thread. Otherwise it checks the server's database
     * version on a worker thread and later calls initData on the UI thread, with either the
     * freshly parsed task or the stored one.
     */
    public void setData(ConfigTaskInfo taskInfo, List<TaskField> taskFields, FilterBean bean) {
        this.taskInfo = taskInfo;
        this.taskFields = taskFields;
        this.mFilterBean = bean;

        // Runs on every call, before the online check, so it happens even when no download
        // follows.
        EnumDataManager.init(mContext, PubDef.APP_PATH + File.separator + "EUMN.DB");

        boolean needDonwload = false;
        if (this.mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            needDonwload = true;
        }
        if (!needDonwload) {
            initData(taskInfo, taskFields, mFilterBean);
            return;
        }

        if (mProgress == null)
            mProgress = ProgressDilogUtil.getProgressDialog(mContext);
        mProgress.setTitle("检测数据库版本号");
        mProgress.show();
        ThreadUtil.runOnSubThreadC(new Runnable(){
            @Override
            public void run() {
                StringBuffer urlout = new StringBuffer();
                StringBuffer versionout = new StringBuffer();
                // getConfigTaskDbUrlById fills urlout and versionout; when it returns false,
                // control skips straight to the local initialization at the end.
                if (mApp.getSurveyLogic().getConfigTaskDbUrlById(ConfigTaskListMgr.this.taskInfo.f_bizid,
                        urlout, versionout, strErr)) {
                    int serverver = StringUtil.getInt(versionout.toString(), 0);
                    // A download happens only when the server version is strictly higher: local 2
                    // with server 3 updates, while local 3 with server 3 keeps the local database.
                    if (ConfigTaskListMgr.this.taskInfo.f_tableversion < serverver) {
                        //需要下载
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run(){
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.setTitle("正在更新数据库");
                                }
                            }
                        });
                        String downloadurl = urlout.toString();
                        String out_path = SurveyApp.TEMP_PATH;
                        //下载并覆盖数据库
                        if (!TextUtils.isEmpty(downloadurl)) {
                            String filename = null;
                            String mark = File.separator;
                            // The local file name is the text after the last separator, e.g.
                            // .../files/task.db gives task.db. A URL without a separator leaves
                            // filename null, and one ending in a separator leaves it empty; either
                            // way the update is skipped and control falls through to local
                            // initialization.
                            int index = downloadurl.lastIndexOf(mark);
                            if (index != -1) {
                                filename = downloadurl.substring(index + mark.length());
                            }
                            if (!TextUtils.isEmpty(filename)) {
                                FileUtil.mkDirs(out_path);
                                File locfile = new File(out_path, filename);
                                // Any earlier file with the same name is deleted first, so the
                                // download writes a fresh file.
                                if (locfile.exists()) {
                                    locfile.delete();
                                }

                                //取OBS下载链接
                                String obsurl = mApp.getSurveyLogic().getObsUrl(downloadurl, strErr);
                                // When no OBS link comes back, the original URL is used for the
                                // download.
                                if (!TextUtils.isEmpty(obsurl))
                                    downloadurl = obsurl;

                                // If the download fails, nothing below runs and control reaches
                                // the local initialization at the end.
                                if (mApp.getSurveyLogic().downloadSamllFile(locfile, strErr, downloadurl)) {
                                    //下载成功 进行入库
                                    try {
                                        // The downloaded file is parsed into the task database,
                                        // which is then read back from CONFIG_TASK_PATH under the
                                        // task's table name. The task info read back here, not the
                                        // stored one, is what initData receives.
                                        ParserConfigTaskManager.getInstance().parserTask(ConfigTaskListMgr.this.taskInfo.f_bizid, false,
                                                ConfigTaskListMgr.this.taskInfo.f_mode, 0, locfile.getAbsolutePath());
                                        String dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + ConfigTaskListMgr.this.taskInfo.f_tablename + ".db";
                                        Map<ConfigTaskInfo, List<TaskField>> infoMap = ParserConfigTaskManager.getInstance().getConfigInfos(dbPath);
                                        // A null or empty result skips this block, so the final
                                        // block initializes with the stored task.
                                        if(infoMap != null && infoMap.size() > 0){
                                            // The presenter is dropped after an update, so
                                            // showLayoutFromStack skips its re-query while it
                                            // stays null.
                                            presenter = null;
                                            // only the first parsed task is used
                                            Iterator<ConfigTaskInfo> iterator = infoMap.keySet().iterator();
                                            if (iterator.hasNext()) {
                                                final ConfigTaskInfo configTaskInfo = iterator.next();
                                                // Registers a data manager for the new database path
                                                // and fields before initData runs on the UI thread.
                                                ConfigTaskDataManagerFactory.putConfigTaskDataManager(mContext,
                                                dbPath, ConfigTaskListMgr.this.taskInfo.f_tablename, infoMap.get(configTaskInfo));

                                                ThreadUtil.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mProgress != null && mProgress.isShowing()) {
                                                            mProgress.dismiss();
                                                        }
                                                        //更新完成初始化页面
                                                        initData(configTaskInfo, infoMap.get(configTaskInfo), mFilterBean);
                                                    }
                                                });
                                            }
                                             // The broadcast and return run on the worker thread
                                             // right after posting initData, possibly before it
                                             // executes; the return keeps the final block from
                                             // posting a second initData.
                                             mContext.sendBroadcast(new Intent("task.change"));
                                            return;
                                        }
                                    } catch (Exception e) {
                                        // Any parse or load failure falls back to the stored task
                                        // and fields. The message is appended to strErr, and the
                                        // return keeps the final block from calling initData
                                        // again.
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mProgress != null && mProgress.isShowing()) {
                                                    mProgress.dismiss();
                                                }
                                                initData(ConfigTaskListMgr.this.taskInfo, ConfigTaskListMgr.this.taskFields, mFilterBean);
                                            }
                                        });
                                        e.printStackTrace();
                                        strErr.append(e.getMessage());
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                // no update applied: initialize with the local data
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        initData(ConfigTaskListMgr.this.taskInfo, ConfigTaskListMgr.this.taskFields, mFilterBean);
                    }
                });
            }
        });

    }

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * this object; MyRunnable uses it as its repeating timer.
     */
    private Handler mHandler = new Handler();

    /**
     * Receives one page of items: isCommon true replaces the list, as for a fresh query, and false
     * appends, as for load more. The all/my tab highlight is re-derived from whether the filter
     * list contains the "my" filter string, and defaults to all when there is no filter.
     */
    public void setRecyclerDatas(List<ConfigTaskTuban> data, boolean isCommon) {
        if(mFilterBean != null){
            if(mFilterBean.getFilters() != null && mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_task_filter_my))){
                view_task_tb_all.setSelected(false);
                view_task_tb_my.setSelected(true);
            }
            else{
                view_task_tb_all.setSelected(true);
                view_task_tb_my.setSelected(false);
            }
        }
        else{
            view_task_tb_all.setSelected(true);
            view_task_tb_my.setSelected(false);
        }

        if(isCommon)
            tuben.clear();
        swipeRefreshLayout.setRefreshing(false);
        if (CollectionUtil.isNotEmpty(data)) {
            tuben.addAll(data);

            // Each item is keyed by the value of its f_id field, which is cast to String. Items
            // without that field or with an empty id stay in the list but are not tracked in
            // tubanMap, so they never count toward the selection total.
            for(int i = 0; i < data.size(); i++){
                String id = null;
                for(TaskField field : data.get(i).getTaskFields()){
                    if(field.f_fieldname.equals("f_id")){
                        id = field.getValue() != null ? (String)field.getValue() : null;
                        break;
                    }
                }

                if(!TextUtils.isEmpty(id)){
                    // tubanMap is not cleared when isCommon is true, so a selection survives a
                    // refresh: if id 7 was chosen and a new page brings another object for id 7,
                    // that new object is marked chosen and replaces the old entry.
                    if(tubanMap.containsKey(id)){
                        ConfigTaskTuban chk = tubanMap.get(id);
                        if(chk != null && chk.isChose()){
                            data.get(i).setChose(true);
                        }
                    }
                    tubanMap.put(id, data.get(i));
                }
            }
        }

        // Load more is re-enabled after every page, however many items arrived.
        commomAdapter.setDatas(tuben);
        loadMoreAdapter.setLoadMore(true);
        loadMoreAdapter.notifyDataSetChanged();

        // The count walks tubanMap rather than tuben, so it counts each id once and includes
        // chosen items from earlier loads even when the current list no longer shows them.
        int selCount = 0;
        for(String key : tubanMap.keySet()){
            ConfigTaskTuban chk = tubanMap.get(key);
            if(chk.isChose()){
                selCount++;
            }
        }

        tv_sel_num.setText("已选择" + String.valueOf(selCount) + "项");
    }


    /**
     * Calls recheckWorkArea, then reposts itself through mHandler, so once posted it repeats every
     * 30 seconds for as long as the handler keeps it queued.
     */
    private class MyRunnable implements Runnable{
        @Override
        public void run(){
            recheckWorkArea();
            mHandler.postDelayed(this, 30000);
        }
    }
    private ConfigTuBanListAdapter commomAdapter;
    /**
     * Items in display order, handed to commomAdapter.
     */
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    /**
     * Latest item per f_id value; it carries selection across pages and refreshes and feeds the
     * selection count.
     */
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    private GwEditText configTaskListEtKey;
    private TextView tv_sel_num;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout view_task_tb_all;
    private RelativeLayout view_task_tb_my;
    //添加布局到stack中
    @Override
    public void showLayout() {
        // Unlike showLayoutFromStack, this also calls the base showLayout and hides the map, which
        // requires mContext to be a MainActivity.
        super.showLayout();
        addLayout();
        ((MainActivity)mContext).hideMap();
    }

    @Override
    public void showLayoutFromStack() {
        // Returning from the stack re-adds the layout and repeats the query with the current
        // search text and filter.
        addLayout();
        if (presenter != null)
            presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
    }

    class TaskUploadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes only while this layout is in the stack; broadcasts arriving at any other
            // time are ignored.
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    class TaskAddBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                // Only an add to the task this screen shows triggers a refresh; a missing bizid
                // extra or an unset task is ignored.
                String bizid = intent.getStringExtra("bizid");
                if (bizid != null
                    && taskInfo != null && taskInfo.f_bizid != null
                    && taskInfo.f_bizid.equals(bizid)) {
                    //如果是添加到了此任务，需要刷新界面显示
                    refreshData();
                }
            }
        }
    }

    //接收到新的任务信息
    class ConfigTaskNewMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }
}
