/*
 * Drives a task's patch-list screen: it adds and removes its root view in the shared UI container,
 * handles the back button and keeps the list current from broadcasts, a 30-second timer and server
 * calls. addLayout builds the view once, registers work and starts the timer, while destroyLayout
 * tears all of that down and nulls the presenter and adapters. syncStatus and downloadGstFile run
 * their network and database work on a worker thread and return to the UI thread only for
 * refreshes and dialogs. Background loops check taskInfo and presenter for null so that work
 * started before destroyLayout ends early once those fields are cleared.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import androidx.collection.ArraySet;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigFilterAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigFilterAdapter0;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigTuBanAutoListAdapter;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TbGstBean;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.net.download.DownloadManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigTaskAutoListMgr extends BaseUIMgr {
    private ViewGroup rootView;

    private FilterBean mFilterBean;
    /**
     * Cleared in destroyLayout together with the region lists and area set, so a rebuilt layout
     * starts from empty collections.
     */
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    private List<View> filterViews = new ArrayList<>();
    private List<String> filterStr = new ArrayList<>();
    private boolean hasFilter = false;
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    private List<RegionEntity> workAreaList = new ArrayList<>();
    private Set<String> areaHasChecked = new ArraySet<>();
    ConfigTaskInfo taskInfo;
    /**
     * Error buffer shared by every survey-logic, presenter and download call in this class,
     * including those on worker threads.
     */
    StringBuffer strErr;
    private ProgressDialog mProgress;

    /**
     * Disposed and set to null in destroyLayout, so disposal runs at most once per layout.
     */
    private r5.a_2 compositeDisposable;

    private TaskUploadBroadcastReceiver mUploadBroadcastReceiver;
    private TaskAddBroadcastReceiver mAddBroadcastReceiver;
    private ConfigTaskNewMsgReceiver configTaskNewMsgReceiver;
    /**
     * Reloads the list on any received intent, but only while this screen's layout is in the UI
     * stack.
     */
    class TaskUploadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isLayoutInStack()){
                return;
            }
            refreshData();
        }
    }

    class TaskAddBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isLayoutInStack()){
                return;
            }
            // Only an intent whose "bizid" extra matches the open task's f_bizid triggers a
            // reload; a missing extra or an unloaded task is ignored.
            String bizid=intent.getStringExtra("bizid");
            if(bizid!=null && taskInfo!=null && taskInfo.f_bizid!=null && taskInfo.f_bizid.equals(bizid)){
                refreshData();
                // The thumbnail fetch follows the reload only for tasks that show the screenshot
                // tab, so newly added patches get their images.
                if(taskInfo.showScreenshotTab()) {
                    downloadGstFile();
                }
            }
        }
    }

    class ConfigTaskNewMsgReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isLayoutInStack()){
                return;
            }
            refreshData();
        }
    }


    /**
     * 按图斑编号对图斑分组，编号相同时后出现的图斑替换先前的图斑
     */
    private List<ConfigTaskTuban> sortTuBanList(List<ConfigTaskTuban> listOld){
        Map<String, ConfigTaskTuban[]> maps=new HashMap<>();
        for(ConfigTaskTuban tuban:listOld){
            for(TaskField f:tuban.getTaskFields()){
                if(f.f_alias.equals("图斑编号")){
                    String key=(String)f.getValue();
                    int index=key.indexOf("_");
                    if(maps.containsKey(key)){
                        ConfigTaskTuban[] arr=maps.get(key);
                        arr[0]=tuban;
                    }
                    else {
                        ConfigTaskTuban[] arr=new ConfigTaskTuban[listOld.size()];
                        arr[0]=tuban;
                        maps.put(key,arr);
                    }
                }
            }
        }
        // Only non-null slots are copied, which removes the unused array entries.
        List<ConfigTaskTuban> listNew=new ArrayList<>();
        for(ConfigTaskTuban[] karr:maps.values()){
            for(ConfigTaskTuban k:karr){
                if(k!=null){
                    listNew.add(k);
                }
            }
        }
        return listNew;
    }

    /**
     * 同步提交图斑调查状态
     */
    private void syncStatus() {
        // Both checks return before the progress dialog is shown, so only a toast is shown on
        // failure.
        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }

        boolean netWorkState = ConnectUtil.isNetworkConnected(mContext);
        if (!netWorkState) {// 网络状态不可用
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // One dialog is reused across calls and only its title is reset.
        if (mProgress == null) {
            mProgress = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgress.setTitle("正在同步图斑调查状态");
        mProgress.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                String resultFids = mApp.getSurveyLogic().getSubmitTubanIds(taskInfo.f_bizid, strErr);
                // An empty reply, or the literal text "null", skips this pass and leaves the rows
                // untouched.
                if (!TextUtils.isEmpty(resultFids) && !"null".equals(resultFids)) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("update ").append(taskInfo.f_tablename).append(" set ")
                            .append(BaseField.fstatus).append(" = ").append(4)
                            .append(" where (")
                            .append(BaseField.fstatus).append(" = ").append(2).append(" or ")
                            .append(BaseField.fstatus).append(" = ").append(3).append(" or ")
                            .append(BaseField.fstatus).append(" = ").append(5).append(")")
                            .append(" and ").append(BaseField.fid).append(" in (");
                    // Each id becomes a quoted SQL literal with single quotes doubled, so "a,b'c"
                    // gives in ('a','b''c').
                    String[] fids = resultFids.split(",");
                    for (int i = 0; i < fids.length; i++) {
                        builder.append("'").append(fids[i].replace("'", "''")).append("'");
                        if (i < fids.length - 1) {
                            builder.append(",");
                        }
                    }
                    builder.append(")");
                    Log.d("updateSql", builder.toString());
                    presenter.execSQL(builder.toString());
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshData();
                        }
                    });
                }

                resultFids = mApp.getSurveyLogic().getTbTubanIds(taskInfo.f_bizid, strErr);
                if (!TextUtils.isEmpty(resultFids) && !"null".equals(resultFids)) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("update ").append(taskInfo.f_tablename).append(" set ")
                            .append(BaseField.fstatus).append(" = ").append(8)
                            .append(" where (")
                            .append(BaseField.fstatus).append(" = ").append(2).append(" or ")
                            .append(BaseField.fstatus).append(" = ").append(4).append(" or ")
                            .append(BaseField.fstatus).append(" = ").append(3).append(" or ")
                            .append(BaseField.fstatus).append(" = ").append(5).append(")")
                            .append(" and ").append(BaseField.fid).append(" in (");
                    String[] fids = resultFids.split(",");
                    for (int i = 0; i < fids.length; i++) {
                        builder.append("'").append(fids[i].replace("'", "''")).append("'");
                        if (i < fids.length - 1) {
                            builder.append(",");
                        }
                    }
                    builder.append(")");
                    Log.d("updateSql", builder.toString());
                    presenter.execSQL(builder.toString());
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshData();
                        }
                    });
                }

                // Unlike the first two passes, this update has no status condition, so any listed
                // id gets status 9.
                resultFids = mApp.getSurveyLogic().getShTubanIds(taskInfo.f_bizid, strErr);
                if (!TextUtils.isEmpty(resultFids) && !"null".equals(resultFids)) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("update ").append(taskInfo.f_tablename).append(" set ")
                            .append(BaseField.fstatus).append(" = ").append(9)
                            .append(" where ")
                            .append(BaseField.fid).append(" in (");
                    String[] fids = resultFids.split(",");
                    for (int i = 0; i < fids.length; i++) {
                        builder.append("'").append(fids[i].replace("'", "''")).append("'");
                        if (i < fids.length - 1) {
                            builder.append(",");
                        }
                    }
                    builder.append(")");
                    Log.d("updateSql", builder.toString());
                    presenter.execSQL(builder.toString());
                    // The progress dialog is dismissed only after this third pass, in both
                    // branches, so it stays up through the first two passes.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            ToastUtil.showMsgInCenterLong(mContext, "同步完成");
                            refreshData();
                        }
                    });
                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    /*************************************管理***********************************/

    private View iv_manage;
    private View view_work_area;
    private View view_mangage_tips;


    /**
     * 退出管理状态，或关闭弹窗，或返回上一级
     */
    @Override
    public void backBtnClick() {
        if (commomAdapter.isManager()) {
            iv_manage.setVisibility(View.VISIBLE);
            view_work_area.setVisibility(View.VISIBLE);
            view_mangage_tips.setVisibility(View.GONE);
            commomAdapter.updateView(false);
            refreshManageView(false);

            //恢复数据
            if (configTaskListRecycler.isComputingLayout()) {
                configTaskListRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                loadMoreAdapter.notifyDataSetChanged();
            }
        } else {
            if(popupWindow!=null && popupWindow.isShowing()){
                popupWindow.dismiss();
            }
            else if(areaPopupWindow!=null && areaPopupWindow.isShowing()){
                areaPopupWindow.dismiss();
            }
            else if(filterPopupWindow!=null && filterPopupWindow.isShowing()){
                filterPopupWindow.dismiss();
            }
            else {
                if(mUiMgr.getDailyTaskListMgr().isLayoutInStack()){
                    mUiMgr.getDailyTaskListMgr().refreshData();
                }
                destroyLayout();
                super.backBtnClick();
            }
        }

    }

    @Override
    public void destroyLayout() {
        InputMethodManager inputMethodManager = (InputMethodManager)mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);

        View view = ((Activity)mContext).getWindow().getDecorView();

        // Hides the soft keyboard using the activity's decor-view window token, so mContext must
        // be an Activity.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }

        mFilterBean = null;
        filterStr.clear();
        filterViews.clear();
        hasFilter = false;
        unregistBroadcast();
        presenter.clear();
        presenter = null;

        loadMoreAdapter.loadingComplete();
        loadMoreAdapter = null;
        commomAdapter = null;
        configFilterAdapter0 = null;
        configFilterAdapter = null;
        if (tubanMap != null) {
            tubanMap.clear();
        }
        if(regionEntityList!=null){
            regionEntityList.clear();
        }
        if(regionFilterList!=null){
            regionFilterList.clear();
        }
        if(workAreaList!=null){
            workAreaList.clear();
        }
        if(mRunnable!=null){
            // Removing the callback stops the self-repeating timer; nulling it lets addLayout
            // start a fresh one.
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }

        if(areaHasChecked!=null){
            areaHasChecked.clear();
        }

        if(rootView!=null){
            mUiContainer.removeView(rootView);
            rootView = null;
        }
    }

    /**
     * Each receiver is nulled after unregistering, so a second call skips receivers that are
     * already gone.
     */
    private void unregistBroadcast() {
        if(mUploadBroadcastReceiver!=null) {
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver=null;
        }
        if(mAddBroadcastReceiver!=null) {
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver=null;
        }
        if (configTaskNewMsgReceiver != null) {
            mContext.unregisterReceiver(configTaskNewMsgReceiver);
            configTaskNewMsgReceiver = null;
        }

    }

    @Override
    protected void addLayout() {
        // The view is built, wired and given its broadcasts only when rootView is null; a view
        // that exists but is detached is just added again, and an attached one is only made
        // visible.
        if(!ViewUtil.checkViewAdded(mUiContainer,rootView)){
            if(rootView==null){
                initUi();
                bindClick();
                initBroadcast();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, params);
        }
        else{
            rootView.setVisibility(View.VISIBLE);
        }
        // Starts the 30-second timer only once, since mRunnable stays set until destroyLayout.
        if(mRunnable==null) {
            mRunnable = new MyRunnable();
            mHandler.postDelayed(mRunnable, 30 * 1000);
        }
    }

    /**
     * Re-posts itself after each recheckWorkArea, so the check repeats every 30 seconds until
     * destroyLayout removes the callback.
     */
    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            recheckWorkArea();
            mHandler.postDelayed(this,30 * 1000);
        }
    }

    private PopupWindow popupWindow;
    private PopupWindow areaPopupWindow;
    private PopupWindow filterPopupWindow;
    private ConfigTuBanAutoListAdapter commomAdapter;
    private d5.a_2 loadMoreAdapter;
    private ConfigFilterAdapter configFilterAdapter;
    private ConfigFilterAdapter0 configFilterAdapter0;
    private ConfigTaskAutoListPresenter presenter;
    private RecyclerView configTaskListRecycler;
    private Runnable mRunnable;
    /**
     * Handler() binds to the looper of the thread that builds this object, which is where the
     * timer runs.
     */
    private Handler mHandler=new Handler();
    private List<TaskGroupInfo> listGroupInfos;

    public String getBizId() {
        // Null while no task is loaded.
        return taskInfo == null? null: taskInfo.f_bizid;
    }

    public List<TaskGroupInfo> getListGroupInfos() {
        return listGroupInfos;
    }

    /**
     * True only when the canonical target lies strictly under the canonical base. The separator
     * added to base rejects look-alike siblings: with base /d/gst, /d/gst/b/t/x.png passes but
     * /d/gstx/x.png and /d/gst itself fail. Any IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String path, String name) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    //分批下载gst
    private List<String> processIds = new ArrayList<>();

    public void downloadGstFile() {
        // Patch ids come from the presenter, and each already has an entry named after it under
        // gst/<bizid>.
        List<String> fids = presenter.selectFIds();
        if(CollectionUtil.isEmpty(fids)) return;

        String gstRootPath = SurveyApp.CONFIG_TASK_PATH + File.separator + "gst" + File.separator + taskInfo.f_bizid;
        File file = new File(gstRootPath);
        // Names in the task's gst folder are patch ids, so removing them leaves only patches with
        // no downloaded thumbnails.
        if (file.exists() && file.isDirectory()) {
            String[] list = file.list();
            if (list != null && list.length > 0) {//如果目录不为空，则把已下载过的缩略图过滤
                for (String l : list) {
                    fids.remove(l);
                }
            }
        }
        if(CollectionUtil.isEmpty(fids)) return;

        List<String> processFids = new ArrayList<>();
        // With no earlier runs, every remaining id is new; otherwise only ids not yet in
        // processIds are sent.
        if(CollectionUtil.isEmpty(processIds)){
            processIds.addAll(fids);
            processFids.addAll(fids);
        }else{
            for(String fid:fids){
                if(!processIds.contains(fid)){
                    processIds.add(fid);
                    processFids.add(fid);
                }
            }
        }

        if(CollectionUtil.isNotEmpty(processFids)) {
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < processFids.size(); i++) {
                        if(taskInfo == null){
                            return;
                        }

                        // Ids are joined with commas and sent in batches: a batch is flushed when
                        // i is a positive multiple of 20 or the last index. For 45 ids this
                        // flushes at i=20 (21 ids), i=40 (20 ids) and i=44 (4 ids).
                        builder.append(processFids.get(i));
                        // 批量查询
                        if ((i > 0 && i % 20 == 0) || i == processFids.size() - 1) {
                            List<TbGstBean> gstBeans = new ArrayList<>();
                            boolean sign = mApp.getSurveyLogic().getGstByTbIds(taskInfo.f_bizid, builder.toString(), gstBeans, strErr);

                            if (sign) {
                                for (TbGstBean bean : gstBeans) {
                                    // The presenter is read once into p so that a concurrent
                                    // destroyLayout ends the loop here instead of causing a null
                                    // dereference in the middle of a bean.
                                    ConfigTaskAutoListPresenter p = presenter;
                                    if(p == null){
                                        return;
                                    }
                                    TbGstBean gstBean = p.selectGstById(bean.getId(), strErr);
                                    // With no local record, the image goes to
                                    // gst/<bizId>/<tbId>/<id>.png, and a record with that path is
                                    // inserted only if the download succeeded.
                                    if (gstBean == null) {
                                        String path = SurveyApp.CONFIG_TASK_PATH + File.separator + "gst" + File.separator + bean.getBizId() + File.separator + bean.getTbId() + File.separator;
                                        String imgType = "png";
                                        String newName = bean.getId() + "." + imgType;
                                        // A bean whose ids would put the file outside the gst
                                        // folder is skipped.
                                        if (!isInsideDir(SurveyApp.CONFIG_TASK_PATH + File.separator + "gst", path, newName)) {
                                            continue;
                                        }
                                        boolean success = DownloadManager.getInstance().downloadTransObs(bean.getUrl(), path, newName, strErr);
                                        if (success) {
                                            if (presenter == null) return;
                                            bean.setLocalPath(path + newName);
                                            p.insertGst(bean, strErr);
                                        }
                                    } else {
                                        // An existing record is refreshed when it lacks a local
                                        // path or its md5 differs from the server's, and left
                                        // alone otherwise.
                                        if (TextUtils.isEmpty(gstBean.getLocalPath()) || !bean.getMd5().equals(gstBean.getMd5())) {
                                            String path = SurveyApp.CONFIG_TASK_PATH + File.separator + "gst" + File.separator + bean.getBizId() + File.separator + bean.getTbId() + File.separator;
                                            String imgType = "png";
                                            String newName = bean.getId() + "." + imgType;
                                            if (!isInsideDir(SurveyApp.CONFIG_TASK_PATH + File.separator + "gst", path, newName)) {
                                                continue;
                                            }
                                            // A changed md5 means the stored image is stale, so it
                                            // is deleted before downloading again.
                                            if (!bean.getMd5().equals(gstBean.getMd5())) {
                                                File oldFile = new File(path, newName);
                                                if (oldFile.exists()) {
                                                    oldFile.delete();
                                                }
                                            }
                                            boolean success = DownloadManager.getInstance().downloadTransObs(bean.getUrl(), path, newName, strErr);
                                            if (success) {
                                                bean.setLocalPath(path + newName);
                                            }
                                            if (presenter == null) return;
                                            // The record is updated even if the download failed;
                                            // in that case the bean keeps whatever local path it
                                            // came with.
                                            p.updateGst(bean, "f_id = ?", new String[]{bean.getId()});
                                        }
                                    }
                                }
                            }
                            // Clearing the builder starts the next batch; non-flushing steps only
                            // append the comma separator.
                            builder.setLength(0);
                        } else {
                            builder.append(",");
                        }
                    }
                }
            });
        }
    }
}
