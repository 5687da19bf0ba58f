/*
 * Drives a list screen for one configured patrol task. setData stores the task, its group
 * definitions, fields and filter. When the user is logged in online with a network connection, it
 * checks on a worker thread whether the server has a newer version of the task's database, then
 * downloads and parses it and reloads the group definitions. In every path the code reaches, it
 * then dismisses the progress dialog and calls initData on the UI thread, using the new data after
 * an update and the stored values otherwise. setRecyclerDatas merges pages of rows into the
 * adapter and keeps each row's chosen state across refreshes by keying rows on their f_id field.
 * The broadcast receivers trigger refreshData only while this layout is in the stack.
 */
package com.garralin.cloudquery_leader.patrol;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RelativeLayout;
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
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.patrol.bean.PatrolTaskNetBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.view.GwEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatrolConfigTaskAutoListMgr extends BaseUIMgr {
    private PatrolConfigTaskAutoListPresenter presenter;

    private GwEditText configTaskListEtKey;
    private RelativeLayout view_task_tb_all;
    private RelativeLayout view_task_tb_my;
    private TextView tv_sel_num;

    /**
     * Current task, replaced only through setData; the receivers compare its f_bizid with incoming
     * broadcasts.
     */
    ConfigTaskInfo taskInfo;
    private List<TaskGroupInfo> filterGroupInfos;
    private List<TaskGroupInfo> searchGroupInfos;
    private List<TaskGroupInfo> listGroupInfos;
    private List<TaskField> taskFields;
    private FilterBean mFilterBean;
    /**
     * Rows currently handed to the adapter, grown by each page and cleared only when a refresh is
     * requested.
     */
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    /**
     * Latest row object for each f_id value; a refresh does not clear it, so selections survive
     * refreshes and are still counted.
     */
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    private ConfigTuBanAutoListAdapter commomAdapter;
    private d5.a_2 loadMoreAdapter;
    /**
     * Error text shared by every setData run; messages are appended and nothing here clears it.
     */
    StringBuffer strErr = new StringBuffer();

    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressDialog mProgress;
    private boolean showImportant;

    private r5.a_2 compositeDisposable;

    private PatrolTaskNetBean patrolTaskNetBean;
    private long startTime;
    private long endTime;

    /**
     * Pages with isreflush=false are appended to the current rows, while isreflush=true starts the
     * list over; isLoadMore is passed to the load-more adapter.
     */
    public void setRecyclerDatas(List<ConfigTaskTuban> listdtas, boolean isreflush, boolean isLoadMore) {
        // Data arriving while the screen is hidden or before the adapter exists is dropped, and
        // tubanMap is left untouched.
        if (isVisible() && commomAdapter != null) {
            // The "my" tab is highlighted only when the active filter list contains the "my"
            // filter label; a null filter or filter list selects "all".
            if (mFilterBean != null && mFilterBean.getFilters() != null && mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_task_filter_my))) {
                view_task_tb_all.setSelected(false);
                view_task_tb_my.setSelected(true);
            } else {
                view_task_tb_all.setSelected(true);
                view_task_tb_my.setSelected(false);
            }
            if (isreflush) {
                tuben.clear();
            }
            swipeRefreshLayout.setRefreshing(false);
            // i serves first as the row index and later as the count of chosen rows.
            int i=0;
            if(CollectionUtil.isNotEmpty(listdtas)){
                tuben.addAll(listdtas);
                for(i = 0;i<listdtas.size();i++){
                    String key = null;
                    // Scans the row's fields for f_id. key stays null when the field is missing or
                    // its value is null, and a present value is expected to be a String.
                    for(TaskField taskField : listdtas.get(i).getTaskFields()){
                        if(taskField.f_fieldname.equals("f_id")){
                            if(taskField.getValue()!=null){
                                key = (String) taskField.getValue();
                            }
                            break;
                        }
                    }
                    // Rows without an f_id are still displayed but never enter tubanMap, so they
                    // cannot add to the selected count.
                    if(!TextUtils.isEmpty(key)){
                        // A refreshed row inherits the chosen flag of the earlier object with the
                        // same f_id. The map then points at the new object, so later toggles on
                        // the displayed row are the ones counted. Example: row "7" chosen, then a
                        // refresh returns a new "7" object, which is marked chosen and replaces
                        // the old entry.
                        if(tubanMap.containsKey(key)){
                            ConfigTaskTuban taskTuban = tubanMap.get(key);
                            if(taskTuban!=null&&taskTuban.isChose()){
                                listdtas.get(i).setChose(true);
                            }
                        }
                        tubanMap.put(key,listdtas.get(i));
                    }
                }
            }
            commomAdapter.setDatas(tuben);
            loadMoreAdapter.setLoadMore(isLoadMore);
            loadMoreAdapter.notifyDataSetChanged();
            // Counts chosen entries across the whole map, including rows a refresh removed from
            // the list. Example: three chosen entries make the label read 已选择3项.
            i=0;
            for(String key : tubanMap.keySet()){
                if(tubanMap.get(key).isChose()){
                    i++;
                }
            }
            tv_sel_num.setText("已选择"+i+"项" );
        }
    }

    /**
     * Must be called before the list can show data, since initData runs only at the end of this
     * method. patrolTaskNetBean must be non-null because its times are read at once.
     */
    public void setData(PatrolTaskNetBean patrolTaskNetBean,ConfigTaskInfo task, List<TaskGroupInfo> listGroupInfos,
                        List<TaskGroupInfo> searchGroupInfos, List<TaskGroupInfo> filterGroupInfos, List<TaskField> taskFields, FilterBean filterBean) {
        this.taskInfo = task;
        this.listGroupInfos = listGroupInfos;
        this.searchGroupInfos = searchGroupInfos;
        this.filterGroupInfos = filterGroupInfos;
        this.taskFields = taskFields;
        this.mFilterBean = filterBean;
        this.patrolTaskNetBean = patrolTaskNetBean;
        this.startTime = patrolTaskNetBean.getStarttime();
        this.endTime = patrolTaskNetBean.getEndtime();
        // The enum database is initialised from the app path on every call, before any branch
        // runs.
        EnumDataManager.init(mContext, PubDef.APP_PATH + File.separator + "EUMN.DB");
        // A new instance is created when none exists or when isDisposed() reports true, so a
        // reused manager always holds a fresh one.
        if (compositeDisposable == null) {
            compositeDisposable = new r5.a_2();
        } else if (compositeDisposable.isDisposed()) {
            compositeDisposable = new r5.a_2();
        }
        // Offline login or no connection skips the version check and loads straight from the
        // arguments.
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            // The dialog is created once and reused by later calls.
            if (mProgress == null) {
                mProgress = ProgressDilogUtil.getProgressDialog(mContext);
            }
            mProgress.setTitle("检测数据库版本号");
            mProgress.show();
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    //1.获取配置任务数据库地址及服务端对应版本号
                    final StringBuffer configDbFileUrl = new StringBuffer();
                    final StringBuffer version = new StringBuffer();
                    // Fills the URL and version buffers. A false result skips the update and falls
                    // through to the fallback.
                    boolean flag = mApp.getSurveyLogic().getConfigTaskDbUrlById(taskInfo.f_bizid, configDbFileUrl, version, strErr);
                    if (flag) {
                        // A server version that cannot be parsed becomes 0. Example: local 3 and
                        // server "5" updates; local 3 and server "" does not.
                        if (taskInfo.f_tableversion < StringUtil.getInt(version.toString(),0)) {//需要更新
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgress != null && mProgress.isShowing()) {
                                        mProgress.setTitle("正在更新数据库");
                                    }
                                }
                            });
                            // The file name is the text after the last separator. Example:
                            // ".../files/task.db" gives "task.db". With no separator the name
                            // stays empty and the download is skipped.
                            String name = "";
                            String configDbFileUrlStr = configDbFileUrl.toString();
                            final String directory = SurveyApp.TEMP_PATH;
                            if (!TextUtils.isEmpty(configDbFileUrlStr)) {
                                int index = configDbFileUrlStr.lastIndexOf(File.separator);
                                if (index != -1) {
                                    name = configDbFileUrlStr.substring(index + File.separator.length());
                                }
                            }
                            if (!TextUtils.isEmpty(name)) {
                                //文件下载
                                FileUtil.mkDirs(directory);
                                File downloadPath = new File(directory, name);
                                // Removes any earlier download with the same name so the new file
                                // does not mix with stale content.
                                if (downloadPath.exists()) {
                                    downloadPath.delete();
                                }

                                boolean success = false;
                                String url = configDbFileUrl.toString();
                                // An alternative download URL returned by getObsUrl takes
                                // precedence; an empty result keeps the original.
                                String url2 = mApp.getSurveyLogic().getObsUrl(url, strErr);
                                url = !TextUtils.isEmpty(url2) ? url2 : url;
                                success = mApp.getSurveyLogic().downloadSamllFile(downloadPath, strErr, url);
                                if (success) {
                                    try {
                                        // Parses the downloaded file into the task store, then
                                        // reads the task definitions back from
                                        // <CONFIG_TASK_PATH>/<f_tablename>.db.
                                        ParserConfigTaskManager.getInstance().parserTask(taskInfo.f_bizid, false, taskInfo.f_mode, 0, downloadPath.getAbsolutePath());
                                        String configTaskDBPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename +".db";
                                        Map<ConfigTaskInfo, List<TaskField>> map = ParserConfigTaskManager.getInstance().getConfigInfos(configTaskDBPath);
                                        // No parsed task means the stored data is shown instead.
                                        // The task.change broadcast is not sent on this path.
                                        if (map == null || map.size() == 0) {
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mProgress != null && mProgress.isShowing()) {
                                                        mProgress.dismiss();
                                                    }
                                                    initData(taskInfo, PatrolConfigTaskAutoListMgr.this.listGroupInfos,
                                                            PatrolConfigTaskAutoListMgr.this.searchGroupInfos,
                                                            PatrolConfigTaskAutoListMgr.this.filterGroupInfos,
                                                            PatrolConfigTaskAutoListMgr.this.taskFields, mFilterBean);
                                                }
                                            });
                                            return;
                                        }
                                        ConfigTaskGroupHelper myConfigTaskGroupHelper = null;
                                        myConfigTaskGroupHelper = new ConfigTaskGroupHelper(configTaskDBPath, taskInfo.f_tablename);
                                        // List groups come back ordered ascending, while filter
                                        // and search groups come back without an explicit order.
                                        final List<TaskGroupInfo> listGroupInfos = myConfigTaskGroupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                                        final List<TaskGroupInfo> filterGroupInfos = myConfigTaskGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
                                        final List<TaskGroupInfo> searchGroupInfos = myConfigTaskGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
                                        // While presenter is null, showLayoutFromStack skips its
                                        // reload.
                                        presenter = null;
                                        // only the first parsed task is used
                                        for (final ConfigTaskInfo configTaskInfo : map.keySet()) {
                                            //放进内存
                                            ConfigTaskDataManagerFactory.putConfigTaskDataManager(mContext, configTaskDBPath, taskInfo.f_tablename, map.get(configTaskInfo));

                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mProgress != null && mProgress.isShowing()) {
                                                        mProgress.dismiss();
                                                    }
                                                    initData(configTaskInfo, listGroupInfos, searchGroupInfos, filterGroupInfos, map.get(configTaskInfo), mFilterBean);
                                                }
                                            });
                                            break;
                                        }
                                        // Sent from the worker thread, so receivers may run before
                                        // the posted initData has run.
                                        mContext.sendBroadcast(new Intent("task.change"));
                                    } catch (Exception ex) {
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mProgress != null && mProgress.isShowing()) {
                                                    mProgress.dismiss();
                                                }
                                                initData(taskInfo, PatrolConfigTaskAutoListMgr.this.listGroupInfos,
                                                        PatrolConfigTaskAutoListMgr.this.searchGroupInfos,
                                                        PatrolConfigTaskAutoListMgr.this.filterGroupInfos,
                                                        PatrolConfigTaskAutoListMgr.this.taskFields, mFilterBean);
                                            }
                                        });
                                        ex.printStackTrace();
                                        strErr.append(ex.getMessage());
                                    }
                                    // Returning here keeps the fallback below from posting a
                                    // second initData.
                                    return;
                                }
                            }
                        }
                    }
                    // Fallback when the URL lookup fails, no newer version exists, the file name
                    // is empty or the download fails.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            initData(taskInfo, PatrolConfigTaskAutoListMgr.this.listGroupInfos,
                                    PatrolConfigTaskAutoListMgr.this.searchGroupInfos,
                                    PatrolConfigTaskAutoListMgr.this.filterGroupInfos,
                                    PatrolConfigTaskAutoListMgr.this.taskFields, mFilterBean);
                        }
                    });
                }
            });
        } else {
            initData(taskInfo, listGroupInfos, searchGroupInfos, filterGroupInfos, taskFields, mFilterBean);
        }
    }

    /**
     * Only stored here; nothing in this class reads it.
     */
    public void setShowImportant(boolean showImportant) {
        this.showImportant = showImportant;
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).hideMap();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
        if (presenter != null) {
            String content = configTaskListEtKey.getText().toString();
            presenter.initDatas(content, mFilterBean);
        }
    }

    class TaskUploadBroadcastReceiver extends BroadcastReceiver {//任务上传广播
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored while this layout is not in the stack, so no refresh runs for
            // a closed screen.
            if (!isLayoutInStack()) {
                return;
            }
            refreshData();
        }
    }

    class TaskAddBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isLayoutInStack()) {
                return;
            }
            String bizid = intent.getStringExtra("bizid");
            // Refreshes only when the added task's bizid matches the current task. A missing
            // extra, a missing task or a null id ignores the broadcast.
            if (bizid != null && taskInfo != null && taskInfo.f_bizid != null && taskInfo.f_bizid.equals(bizid)) {
                refreshData();
            }
        }
    }

    class ConfigTaskNewMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any new-message broadcast triggers a full refresh while the layout is in the stack.
            if (!isLayoutInStack()) {
                return;
            }
            refreshData();
        }
    }
}
