/*
 * Shows a list of messages from the user database, newest first, and reloads it on pull-to-refresh
 * or whenever a "new.msg" broadcast arrives. initData fills the shared dbMessageList using the
 * "msg_type" intent extra (default 0) and sorts it; the adapter holds that same list, so later
 * loads only need notifyDataSetChanged. Opening an unread item sets mNeedFreshNum, which
 * onBackPressed turns into an "is_refresh" result for the caller. handleDczfMessage downloads the
 * file named by each unhandled message on background threads, imports it into the gallery
 * database, broadcasts "task.change" when tasks come back and marks the message handled.
 */
package com.garralin.cloudquery_leader.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.download.DownLoadTask;
import com.garralin.cloudquery_leader.download.OnProgressListener;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.message.adapter.TaskAssignAdapter;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TaskAssignActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private TaskAssignAdapter adapter;
    /**
     * Never reassigned: the database call fills this instance and the adapter renders it, so every
     * reload reaches the screen through notifyDataSetChanged alone.
     */
    private List<PubDef.GwMessage> dbMessageList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView noneIv;
    private SysTaskBroadcastReceiver mSysTaskBroadcastReceiver;
    /**
     * Set only when an unread item is opened; onBackPressed reads it to tell the caller to
     * refresh.
     */
    private boolean mNeedFreshNum = false;

    @Override
    public void onBackPressed()
    {
        // With the flag set, the caller gets RESULT_OK plus is_refresh=true; otherwise the default
        // back handling finishes with whatever result was already set, which is RESULT_CANCELED
        // unless changed.
        if(mNeedFreshNum)
        {
            Intent intent = new Intent();
            intent.putExtra("is_refresh", true);
            setResult(RESULT_OK, intent);
            finish();
        }
        else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_assign);
        setTitle("工作任务消息");
        setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back button goes through onBackPressed so it returns the same result
                // as the system back key.
                onBackPressed();
            }
        });
        // initView must run first because initData writes to recyclerView and noneIv.
        initView();
        initData();
        // Registered after the first load, so a broadcast received from now on triggers a reload.
        registReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registReceiver; leaving the receiver registered after destruction would leak
        // the activity.
        unregistReceiver();
    }

    private void initView(){
        noneIv = (ImageView) findViewById(R.id.activity_task_assign_none);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_task_assign_refresh);
        swipeRefreshLayout.setColorSchemeColors(
                mContext.getResources().getColor(R.color.blue),
                mContext.getResources().getColor(R.color.camera_progress_three),
                mContext.getResources().getColor(R.color.red)
        );
        recyclerView = (RecyclerView) findViewById(R.id.activity_task_assign_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                // The push broadcast is only sent here; the reload below reads the database as it
                // is now and does not wait for anything triggered by the broadcast.
                Intent intent = new Intent("new.msg.push");

                sendBroadcast(intent);
                initData();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void initData(){
        // On failure the toast shows the text left in strErr, and the list and empty-state image
        // keep their previous state.
        if(!UserDbManager.getInstance(m_Activity).getMessageListExceptDczf(getIntent().getIntExtra("msg_type",0),dbMessageList,strErr)){
            ToastUtil.showMsg(m_Activity,"从数据库中获取消息失败！----" + strErr);
            return;
        }
        if(dbMessageList != null){
            MyComparator cmp = new MyComparator();
            // Sorts newest first (see MyComparator), so adapter positions refer to the sorted
            // order.
            Collections.sort(dbMessageList,cmp);

            // The adapter and its click listener are created on the first successful load only;
            // later loads just notify.
            if(adapter == null){
                adapter = new TaskAssignAdapter(dbMessageList);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new TaskAssignAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Clears the unread flag in memory only; nothing is written to the
                        // database here, the caller is told through mNeedFreshNum.
                        if (dbMessageList.get(position).isNew){
                            dbMessageList.get(position).isNew = false;
                            adapter.notifyDataSetChanged();
                            mNeedFreshNum = true;
                        }
                        MessageDetailActivity.activityStart(m_Activity,dbMessageList.get(position));
                    }
                });
            }else {
                adapter.notifyDataSetChanged();
            }
        }
        // The placeholder image replaces the list whenever the query returned no messages.
        if (CollectionUtil.isEmpty(dbMessageList)){
            noneIv.setVisibility(View.VISIBLE);
        }else {
            noneIv.setVisibility(View.GONE);
        }
    }

    /**
     * Orders messages by their time string, newest first; stripping '-', ' ' and ':' turns
     * "yyyy-MM-dd HH:mm:ss" into "yyyyMMddHHmmss", whose digit strings compare lexically in
     * chronological order when they have equal length.
     */
    class MyComparator implements Comparator<PubDef.GwMessage> {

        @Override
        public int compare(PubDef.GwMessage o1, PubDef.GwMessage o2) {
            String t1 = o1.time.replace("-","").replace(" ","").replace(":","");
            String t2 = o2.time.replace("-","").replace(" ","").replace(":","");
            // Arguments are swapped for descending order: for time parts "0830" (o1) and "0915"
            // (o2), "0915".compareTo("0830") is positive, so o1 sorts after o2.
            return t2.compareTo(t1);
        }

    }

    public class SysTaskBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver registered without a handler runs on the main thread, so initData can
            // touch the views directly.
            initData();
        }
    }

    private void registReceiver(){
        // The null check prevents a second registration; unregistReceiver resets the field so the
        // pair can run again.
        if(mSysTaskBroadcastReceiver == null){
            mSysTaskBroadcastReceiver = new SysTaskBroadcastReceiver();
            this.registerReceiver(mSysTaskBroadcastReceiver,new IntentFilter("new.msg"));
        }
    }

    private void unregistReceiver(){
        if (mSysTaskBroadcastReceiver != null){
            unregisterReceiver(mSysTaskBroadcastReceiver);
            mSysTaskBroadcastReceiver = null;
        }
    }

    /**
     * Shared buffer that every database and network call in this class appends its error text to.
     */
    StringBuffer strErr = new StringBuffer();
    private void handleDczfMessage() {
        // Does nothing while offline; messages stay unhandled in the database for a later call.
        if(!ConnectUtil.isNetworkConnected(mContext)){
            return;
        }
        // 获取数据库中未处理的消息，下载并处理
        final List<PubDef.GwMessage> list = new ArrayList<>();
        boolean bSucceed = UserDbManager.getInstance(mContext).getNotHandledDczfMessageList(2,list,strErr);
        if(bSucceed && CollectionUtil.isNotEmpty(list)){
            // 提交线程池处理
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    for (final PubDef.GwMessage msgDczf : list) {
                        // The app-wide id set marks messages whose download or import is in
                        // progress, so the same message is not fetched twice at once.
                        // 已经在下载/处理队列，放弃；否则放入处理队列
                        if (!app.markHandlingDczfMsg(msgDczf.id)) {
                            continue;
                        }
                        // The local file name is the part after the last separator of the message
                        // data, e.g. "a/b/c.zip" gives "c.zip"; with no separator or empty data
                        // the name stays null.
                        String obsfile = msgDczf.data;
                        final String localPath = SurveyApp.TEMP_PATH;
                        String localFileName = null;
                        if(!TextUtils.isEmpty(obsfile)){
                            int idx = obsfile.lastIndexOf(File.separator);
                            if(idx != -1){
                                localFileName = obsfile.substring(idx + File.separator.length());
                            }
                        }
                        if(TextUtils.isEmpty(localFileName)){
                            // Releases the in-progress mark before skipping, so the message can be
                            // picked up again later.
                            app.getHandlingDczfMsgIds().remove(msgDczf.id);
                            continue;
                        }
                        final String finalFileName = localFileName;
                        // Creates the temp directory if needed and removes any earlier file of the
                        // same name so the download writes a new copy.
                        FileUtil.mkDirs(localPath);
                        File f = new File(localPath,finalFileName);
                        if(f.exists()){
                            f.delete();
                        }
                        // 下载
                        DownLoadTask task =
                                new DownLoadTask(app.getSurveyLogic().getObsUrl(msgDczf.data,strErr),
                                        localPath,finalFileName, new OnProgressListener() {
                                    @Override
                                    public void updateProgress(int current, long progress, long size) {

                                    }

                                    @Override
                                    public void onFinished() {
                                        // 获取新的撤销图斑列表
                                        ThreadUtil.runOnSubThreadC(new Runnable() {
                                            @Override
                                            public void run() {
                                                final ArrayList<String> ids = new ArrayList<String>();
                                                boolean bSucceed = app.getSurveyLogic().getRevokeTask(ids,strErr);
                                                // A failed revoke lookup is only logged; the import
                                                // still runs with whatever ids were collected.
                                                if(!bSucceed){
                                                    Log.e("haha","获取撤销图斑失败："+strErr);
                                                }

                                                ThreadUtil.runOnSubThreadC(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // 导入数据库
                                                        final List<String> addTaskIDs = new ArrayList<>();
                                                        final List<String> addTaskTypes = new ArrayList<>();
                                                        List<String> allTaskIds = new ArrayList<>();
                                                        // The import runs on a background thread, after the
                                                        // download and the revoke lookup have finished on
                                                        // background threads.
                                                        boolean success = GalleryDbManager.
                                                                getInstance(mContext).importDailyTask(
                                                                localPath+File.separator+finalFileName,
                                                                msgDczf.taskOrigType+"",msgDczf.taskOrigId,
                                                                ids,addTaskIDs,addTaskTypes,
                                                                allTaskIds,new ArrayList<>(),strErr);
                                                        // On a failed import the message is not marked
                                                        // handled, and its mark is still released below, so
                                                        // a later call retries it.
                                                        if (success) {
                                                            // 通知刷新
                                                            if (CollectionUtil.isNotEmpty(addTaskIDs)
                                                                    || CollectionUtil.isNotEmpty(addTaskTypes)
                                                                    || CollectionUtil.isNotEmpty(allTaskIds)) {
                                                                Intent intent = new Intent("task.change");
                                                                intent.putExtra("isAdd", true);
                                                                intent.putStringArrayListExtra("taskIds", (ArrayList<String>) addTaskIDs);
                                                                intent.putStringArrayListExtra("taskTypes", (ArrayList<String>) addTaskTypes);
                                                                if (CollectionUtil.isNotEmpty(allTaskIds)) {
                                                                    intent.putExtra("bizid", allTaskIds.get(0));
                                                                }
                                                                mContext.sendBroadcast(intent);
                                                            }
                                                            // 标记已处理
                                                            boolean bHandle = UserDbManager.getInstance(mContext).updateMessageHandle(msgDczf.id,true,strErr);
                                                            if(bHandle){
                                                                msgDczf.isHandled = true;
                                                            }
                                                        }
                                                        // Runs on success and failure alike, ending this
                                                        // message's in-progress state.
                                                        app.getHandlingDczfMsgIds().remove(msgDczf.id);
                                                    }
                                                });
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(String e) {
                                        // A failed download releases the mark so the message can
                                        // be retried; no import or handled flag follows.
                                        app.getHandlingDczfMsgIds().remove(msgDczf.id);
                                    }
                                });
                        task.start();
                    }
                }
            });
        }
    }
}
