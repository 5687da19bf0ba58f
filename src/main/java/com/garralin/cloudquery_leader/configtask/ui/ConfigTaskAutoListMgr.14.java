/*
 * Drives the list screen for one configured task. setData can first ask the server for a newer
 * task database before building the list, and setRecyclerDatas merges pages of records into the
 * adapter while keeping which records are chosen. When the login is online and a network is
 * connected, a worker thread compares the remote version with the local one. If the remote one is
 * newer, it downloads the file, parses it, reads the group lists and hands the new configuration
 * to initData on the UI thread; otherwise initData gets the values passed in. Choices are tracked
 * by each record's f_id value, and broadcast receivers reload the list only while the layout is in
 * the stack.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigTuBanAutoListAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import loadmore.LoadMoreAdapter;
import disposable.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConfigTaskAutoListMgr extends BaseUIMgr{
    /**
     * Shows the number of chosen records, recounted over tubanMap after each data load.
     */
    private TextView tv_sel_num;
    ConfigTaskInfo taskInfo;
    private GwEditText configTaskListEtKey;
    /**
     * Recreated in setData when missing or already disposed, so a disposed container is not
     * reused.
     */
    private CompositeDisposable compositeDisposable;
	private LinearLayout view_task_tb_my;
	private LinearLayout view_task_tb_all;
    /**
     * Created on first need and reused across setData calls; its title moves from the version
     * check to the update step.
     */
    private ProgressDialog mProgress;
    private List<TaskField> taskFields;
    private ConfigTuBanAutoListAdapter commomAdapter;
    /**
     * Records shown in the adapter: cleared when isRefresh is true, otherwise each new page is
     * appended.
     */
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    /**
     * Keyed by each record's f_id value and holding the latest instance for that id, so a choice
     * carries over when the same record arrives again. Nothing here ever clears it.
     */
    private Map<String,ConfigTaskTuban> tubanMap = new HashMap<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreAdapter loadMoreAdapter;
    private List<TaskGroupInfo> listGroupInfos;
    private List<TaskGroupInfo> searchGroupInfos;
    private List<TaskGroupInfo> filterGroupInfos;
    private ConfigTaskAutoListPresenter presenter;
    private FilterBean mFilterBean;
    /**
     * Used by MyRunnable to repost itself.
     */
    private Handler mHandler = new Handler();
    /**
     * Error text shared by the survey logic calls and the exception path; nothing here clears it,
     * so messages build up across calls.
     */
    StringBuffer strErr = new StringBuffer();

    /**
     * Stores the arguments before any branch, because the fallback paths on the worker thread read
     * them back through the outer instance.
     */
    public void setData(ConfigTaskInfo taskInfo, List<TaskGroupInfo> listGroupInfos,
                        List<TaskGroupInfo> searchGroupInfos,
                        List<TaskGroupInfo> filterGroupInfos,
                        List<TaskField> taskFields,FilterBean mFilterBean) {
        this.taskInfo = taskInfo;
        this.listGroupInfos = listGroupInfos;
        this.searchGroupInfos = searchGroupInfos;
        this.filterGroupInfos = filterGroupInfos;
        this.taskFields = taskFields;
        this.mFilterBean = mFilterBean;

        // 版本检测
        EnumDataManager.init(mContext, PubDef.APP_PATH + File.separator + "EUMN.DB");
        // Reuses the existing container unless it was never made or has been disposed.
        if (null == compositeDisposable || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }

        // Only an online login with a connected network checks the version; otherwise the list is
        // built at once from the given data.
        if(mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)){
            if(mProgress == null){
                mProgress = ProgressDilogUtil.getProgressDialog(mContext);
            }
            mProgress.setTitle("检测数据库版本号");
            mProgress.show();
            // Runs off the UI thread because the version lookup, download and parsing do network
            // and file I/O.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    StringBuffer version = new StringBuffer();
                    StringBuffer dbUrl = new StringBuffer();
                    // The lookup fills dbUrl and version as out-parameters; a false return skips
                    // the update and goes to the common fallback below.
                    if (mApp.getSurveyLogic().getConfigTaskDbUrlById(ConfigTaskAutoListMgr.this.taskInfo.f_bizid, dbUrl, version, strErr)) {
                        int vernum = StringUtil.getInt(version.toString(),0);
                        // Updates only when the remote version is strictly greater: a local 3 with
                        // a remote 3 keeps the current database, and a remote 4 downloads.
                        if (ConfigTaskAutoListMgr.this.taskInfo.f_tableversion < vernum) {
                            // The dialog may only be touched on the UI thread, and the guard skips
                            // it if it has already been dismissed.
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(mProgress != null && mProgress.isShowing()){
                                        mProgress.setTitle("正在更新数据库");
                                    }
                                }
                            });
                            String configTaskDB = dbUrl.toString();
                            String localDBPath = SurveyApp.TEMP_PATH;//保存文件本地路径
                            String fileName = null;
                            if (!TextUtils.isEmpty(configTaskDB)) {
                                // The file name is the text after the last separator, so
                                // ".../db/task.db" gives "task.db". An empty URL or one without a
                                // separator leaves fileName null and skips the update.
                                int lastIndex = configTaskDB.lastIndexOf(File.separator);
                                if (lastIndex != -1) {
                                    fileName = (configTaskDB.substring(lastIndex + File.separator.length()));//获取文件名称
                                }
                            }
                            //开始下载文件
                            if (!TextUtils.isEmpty(fileName)) {
                                FileUtil.mkDirs(localDBPath);
                                File localDB = new File(localDBPath, fileName);
                                // Removes an old copy so the download writes a fresh file.
                                if (localDB.exists()) {
                                    localDB.delete();
                                }
                                String obsUrl = mApp.getSurveyLogic().getObsUrl(configTaskDB,strErr);
                                if(!TextUtils.isEmpty(obsUrl)){
                                    configTaskDB = obsUrl;//能取到OBS地址则从该地址下载，否则直接下载原地址
                                }
                                // If the download fails, control leaves the nested blocks and
                                // reaches the common fallback.
                                if (mApp.getSurveyLogic().downloadSamllFile( localDB, strErr,configTaskDB)) {
                                    // Imports the downloaded file, then reads the configuration
                                    // back from the task's own database, named after f_tablename.
                                    try {
                                        //解析数据库,入库
                                        ParserConfigTaskManager.getInstance().parserTask(ConfigTaskAutoListMgr.this.taskInfo.f_bizid,false,ConfigTaskAutoListMgr.this.taskInfo.f_mode, 0, localDB.getAbsolutePath());
                                        //读取配置信息
                                        String path = SurveyApp.CONFIG_TASK_PATH + File.separator + ConfigTaskAutoListMgr.this.taskInfo.f_tablename+".db";
                                        Map<ConfigTaskInfo, List<TaskField>> configTaskInfoListMap = ParserConfigTaskManager.getInstance().getConfigInfos(path);
                                        // A null or empty result leaves nothing to show: the
                                        // original data is used and the method returns before the
                                        // task.change broadcast.
                                        if(configTaskInfoListMap == null|| configTaskInfoListMap.size()==0){
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(mProgress != null && mProgress.isShowing()){
                                                        mProgress.dismiss();
                                                    }
                                                    initData(ConfigTaskAutoListMgr.this.taskInfo, ConfigTaskAutoListMgr.this.listGroupInfos, ConfigTaskAutoListMgr.this.searchGroupInfos, ConfigTaskAutoListMgr.this.filterGroupInfos, ConfigTaskAutoListMgr.this.taskFields, ConfigTaskAutoListMgr.this.mFilterBean);
                                                }
                                            });
                                            return;
                                        }
                                        // The group lists come from the same database; list groups
                                        // are asked for in ascending order, while filter and
                                        // search groups are used as returned.
                                        ConfigTaskGroupHelper configTaskGroupHelper = new ConfigTaskGroupHelper(path, ConfigTaskAutoListMgr.this.taskInfo.f_tablename);
                                        //获取各个分组列表
                                        List<TaskGroupInfo> tempListGroupInfos = configTaskGroupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                                        List<TaskGroupInfo> tempFilterGroupInfos = configTaskGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
                                        List<TaskGroupInfo> tempSearchGroupInfos = configTaskGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);

                                        // With the presenter gone, showLayoutFromStack skips its
                                        // reload until another presenter is set.
                                        presenter = null;
                                        // 只取第一个配置任务
                                        Iterator<ConfigTaskInfo> iterator = configTaskInfoListMap.keySet().iterator();
                                        // Only the first key the iterator yields is used; when
                                        // there are several entries, which one comes first depends
                                        // on the map's iteration order. After this a task.change
                                        // broadcast is sent.
                                        if (iterator.hasNext()) {
                                            ConfigTaskInfo configTaskInfo = iterator.next();
                                            // Registers the data manager for this path and table
                                            // with the new fields before initData runs on the UI
                                            // thread.
                                            ConfigTaskDataManagerFactory.putConfigTaskDataManager(mContext, path, ConfigTaskAutoListMgr.this.taskInfo.f_tablename, configTaskInfoListMap.get(configTaskInfo));
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(mProgress != null && mProgress.isShowing()){
                                                        mProgress.dismiss();
                                                    }
                                                    // The new configuration, groups and fields go to
                                                    // initData, but the fields of this class still hold
                                                    // the earlier values, which later fallbacks pass on.
                                                    initData(configTaskInfo, tempListGroupInfos, tempSearchGroupInfos,tempFilterGroupInfos, configTaskInfoListMap.get(configTaskInfo), ConfigTaskAutoListMgr.this.mFilterBean);
                                                }
                                            });
                                        }

                                        //通知任务已变更
                                        mContext.sendBroadcast(new Intent("task.change"));

                                    } catch (Exception e) {
                                        // A failure while parsing or reading the configuration
                                        // falls back to the data passed in.
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(mProgress != null && mProgress.isShowing()){
                                                    mProgress.dismiss();
                                                }
                                                initData(ConfigTaskAutoListMgr.this.taskInfo, ConfigTaskAutoListMgr.this.listGroupInfos, ConfigTaskAutoListMgr.this.searchGroupInfos, ConfigTaskAutoListMgr.this.filterGroupInfos, ConfigTaskAutoListMgr.this.taskFields, ConfigTaskAutoListMgr.this.mFilterBean);
                                            }
                                        });
                                        e.printStackTrace();
                                        // A null message is appended as the text "null".
                                        strErr.append(e.getMessage());
                                    }
                                    // Returning here stops the common fallback below from calling
                                    // initData a second time.
                                    return;
                                }
                            }
                        }
                    }
                    // The common fallback, reached when the lookup fails, the version is not
                    // newer, no file name is found or the download fails.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mProgress != null && mProgress.isShowing()){
                                mProgress.dismiss();
                            }
                            initData(ConfigTaskAutoListMgr.this.taskInfo, ConfigTaskAutoListMgr.this.listGroupInfos, ConfigTaskAutoListMgr.this.searchGroupInfos, ConfigTaskAutoListMgr.this.filterGroupInfos, ConfigTaskAutoListMgr.this.taskFields, ConfigTaskAutoListMgr.this.mFilterBean);
                        }
                    });
                }
            });
        }else{
            // The offline path runs at once on the caller's thread.
            initData(taskInfo, listGroupInfos, searchGroupInfos, filterGroupInfos, taskFields, mFilterBean);
        }

    }
 
    /**
     * isRefresh replaces the shown records, otherwise the page is appended, and more tells the
     * load-more footer whether further pages exist. Nothing happens while hidden or before the
     * adapter exists.
     */
    public void setRecyclerDatas(List<ConfigTaskTuban> data, boolean isRefresh,boolean more) {
        if(!isVisible() || commomAdapter == null){
            return;
        }
        // The "my" tab is highlighted only when the filter list holds the "my" filter string from
        // resources; in every other case, including a null filter, the "all" tab is.
        if(mFilterBean != null && mFilterBean.getFilters() != null && mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_task_filter_my))){
            view_task_tb_all.setSelected(false);
            view_task_tb_all.setBackground(mContext.getDrawable(R.drawable.taskall_unselected_shape));
            view_task_tb_my.setSelected(true);
            view_task_tb_my.setBackground(mContext.getDrawable(R.drawable.taskmy_selected_shape));
        }else{
            view_task_tb_all.setSelected(true);
            view_task_tb_all.setBackground(mContext.getDrawable(R.drawable.taskall_selected_shape));
            view_task_tb_my.setSelected(false);
            view_task_tb_my.setBackground(mContext.getDrawable(R.drawable.taskmy_unselected_shape));
        }

        if (isRefresh) {
            tuben.clear();
        }
        // The refresh spinner stops whether or not any data arrived.
        swipeRefreshLayout.setRefreshing(false);
        if(CollectionUtil.isNotEmpty(data)){
            tuben.addAll(data);
            for (int i = 0; i < data.size(); i++) {
                List<TaskField> taskFields = data.get(i).getTaskFields();
                String f_id = null;
                // Looks for the f_id field; a record without it, or with a null or empty value, is
                // not tracked and can never count as chosen.
                for (TaskField taskField :taskFields) {
                    if(taskField.f_fieldname.equals("f_id")){
                        f_id = taskField.getValue() ==null?null:(String) taskField.getValue();
                        break;
                    }
                }

                if(!TextUtils.isEmpty(f_id)){
                    // A record seen before inherits its earlier choice, and then its map entry
                    // points at the new instance. If id "7" was chosen on page one and a refresh
                    // returns "7" again, the new object is marked chosen and the count stays 1.
                    if(tubanMap.containsKey(f_id)){
                        ConfigTaskTuban configTaskTuban = tubanMap.get(f_id);
                        if(configTaskTuban!=null && configTaskTuban.isChose()){
                            data.get(i).setChose(true);
                        }
                    }
                    tubanMap.put(f_id,data.get(i));
                }
            }
        }
        // The adapter always gets the full list built so far, not just this page.
        commomAdapter.setDatas(tuben);
        loadMoreAdapter.setLoadMore(more);
        loadMoreAdapter.notifyDataSetChanged();
        // Counting over tubanMap rather than tuben means chosen records dropped by a refresh still
        // count: choose two, refresh to a result holding only one of them, and the label still
        // says 2.
        int count = 0;
        for (String key :tubanMap.keySet()){
            if(tubanMap.get(key).isChose()){
                count++;
            }
        }
        tv_sel_num.setText("已选择"+count+"项");
    }

    /**
     * Casts the context to MainActivity to hide the map, so this manager must be shown inside that
     * activity.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).hideMap();
    }

    /**
     * Coming back from the stack, the list is queried again with the current search text and
     * filter, provided a presenter exists.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        if(presenter != null){
            presenter.initDatas(configTaskListEtKey.getText().toString(),mFilterBean);
        }
    }

    /**
     * Checks the work area again and then posts itself 30000 ms (30 seconds) later, repeating for
     * as long as the handler keeps it queued.
     */
    private class MyRunnable implements Runnable {

        @Override
        public void run() {
            recheckWorkArea();

            mHandler.postDelayed(this, 30000);
        }
    }

    /**
     * Reloads after an upload only while the layout is in the stack; broadcasts at other times are
     * dropped.
     */
    class TaskUploadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    /**
     * Acts only when the intent's bizid equals this task's bizid, with null on either side
     * ignored. If the task shows a screenshot tab, it also downloads the gst file after reloading.
     */
    class TaskAddBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                String bizid = intent.getStringExtra("bizid");
                if (bizid != null && taskInfo != null && taskInfo.f_bizid != null &&
                        taskInfo.f_bizid.equals(bizid)) {
                    refreshData();
                    if(taskInfo.showScreenshotTab()){
                        downloadGstFile();
                    }
                }
            }
        }
    }

    /**
     * Applies the same rule for new messages: the list reloads only while the layout is in the
     * stack.
     */
    class ConfigTaskNewMsgReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                refreshData();
            }

        }
    }
}
