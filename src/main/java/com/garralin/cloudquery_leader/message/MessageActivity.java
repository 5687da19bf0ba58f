/*
 * Screen listing stored messages of three kinds, newest first, with pull-to-refresh that fetches
 * new ones from the server. A refresh downloads system, work-group and prosecute notice messages
 * on a worker thread, saves them to the local database, confirms their ids to the server, clears
 * local data of dismissed groups, then reloads the list on the UI thread. initdata rebuilds the
 * shared dbMessages list from the database and also runs whenever a new.msg broadcast arrives.
 * Opening an unread message marks it read, and leaving the screen then returns a result asking the
 * caller to refresh its count.
 */
package com.garralin.cloudquery_leader.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.message.adapter.MessageAdapter;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageActivity extends BaseActivity {

    private ListView lv;

    private ImageView noneIv;
    private SwipeRefreshLayout messageRefresh;
    /**
     * Backing list for the adapter, cleared and refilled in place by initdata; item clicks index
     * into it, so it must stay in the same order the adapter shows.
     */
    private List<PubDef.GwMessage> dbMessages = new ArrayList<PubDef.GwMessage>();
    private MessageAdapter adapter;


    private SurveyApp mApp;
    /**
     * Non-null only while registered, which keeps registration and unregistration from each
     * running twice.
     */
    private SysTaskBroadcastReceiver mSysTaskBroadcastReceiver;

    // 标志位；从详情返回时，判断是否需要刷新通知条数
    private boolean mNeedFreshNum = false;

    /**
     * Shared error text passed to every server and database call on both the worker and UI
     * threads; in this class it is only read for the failure toast.
     */
    private StringBuffer strErr = new StringBuffer();

    private void initView() {
        lv = (ListView) findViewById(R.id.activity_message_lv);
        noneIv = (ImageView) findViewById(R.id.activity_message_none);

        messageRefresh = (SwipeRefreshLayout) findViewById(R.id.activity_message_refresh);
        messageRefresh.setColorSchemeColors(mContext.getResources().getColor(R.color.blue),
                mContext.getResources().getColor(R.color.camera_progress_three),
                mContext.getResources().getColor(R.color.red));
        messageRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The server requests and the saving run on a worker thread; the list and the spinner
                // are updated on the UI thread. Only refreshes when logged in online and connected; in
                // every case the spinner is stopped at the end.
                ThreadUtil.runOnSubThreadS(new Runnable() {
                    @Override
                    public void run() {
                        if (app.isOnlineLogin()) {
                            if (ConnectUtil.isNetworkConnected(mContext)) {
                                List<PubDef.GwMessage> messages = new ArrayList<>();
                                List<PubDef.GwMessage> system_messages = new ArrayList<>();
                                List<PubDef.GwMessage> group_messages = new ArrayList<>();
                                List<PubDef.GwMessage> prosecuteNotices = new ArrayList<>();
                                boolean suc0 = app.getSurveyLogic().getSystemMessageFromServer(system_messages, strErr);
                                boolean suc1 = app.getSurveyLogic().getWorkGroupMessageFromServer(group_messages, strErr);
                                boolean suc2 = app.getSurveyLogic().getProsecuteNotices(prosecuteNotices, strErr);
                                // Goes on if at least one of the three fetches succeeded; all
                                // three lists are merged, so a failed fetch adds whatever its list
                                // holds.
                                if (suc0 || suc1 || suc2) {
                                    messages.addAll(system_messages);
                                    messages.addAll(group_messages);
                                    messages.addAll(prosecuteNotices);
                                    // Nothing is saved, confirmed or reloaded when the server
                                    // returned no messages.
                                    if (CollectionUtil.isNotEmpty(messages)) {
                                        boolean success = UserDbManager.getInstance(mContext).saveTextMessage(messages, strErr);
                                        // Confirmation runs only after a successful save, so
                                        // messages are not acknowledged to the server before they
                                        // are stored locally.
                                        if (success) {
                                            //发送确认消息
                                            StringBuilder media_ids = new StringBuilder();
                                            // Joins the non-empty ids with commas, e.g. ids a,
                                            // empty, b give a,b.
                                            for (PubDef.GwMessage msg : messages) {
                                                if (!TextUtils.isEmpty(msg.id)) {
                                                    if (media_ids.length() > 0) {
                                                        media_ids.append(",");
                                                    }
                                                    media_ids.append(msg.id);
                                                }
                                            }
                                            if (media_ids.length() > 0) {
                                                app.getSurveyLogic().confirmMessage(media_ids.toString(), strErr);
                                            }
                                            //处理群组数解散消息的通知
                                            if (CollectionUtil.isNotEmpty(group_messages)) {
                                                for (PubDef.GwMessage msg : group_messages) {
                                                    // For a group dismiss message, data holds the chat
                                                    // id; the basic chat record is deleted only if
                                                    // deleting its media paths succeeded, while both
                                                    // broadcasts are sent either way, so an open chat
                                                    // for that id can finish and new-group listeners are
                                                    // told.
                                                    if (msg.type == 7 && msg.action == PubDef.MessageAction.ACTION_WORK_GROUP_DISMISS) {
                                                        if (ChatDbManager.getInstance(mContext).deleteMediaLocalPath(msg.data, strErr)) {
                                                            ChatDbManager.getInstance(mContext).deleteBasicByID(msg.data, strErr);
                                                        }

                                                        Intent intent = new Intent();
                                                        intent.setAction(ChatActivity.BROADCAST_FINISH_ACTIVITY);
                                                        intent.putExtra("chat_id", msg.data);
                                                        mContext.sendBroadcast(intent);

                                                        Intent newGroupIntnet = new Intent();
                                                        newGroupIntnet.setAction("BROADCAST_NEW_GROUP");
                                                        mContext.sendBroadcast(newGroupIntnet);
                                                    }
                                                }
                                            }
                                            // initdata touches views, so it must run on the UI
                                            // thread; the new.msg broadcast also reaches this
                                            // activity's own receiver and any other listener.
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    initdata();
                                                    sendBroadcast(new Intent("new.msg"));
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                        // Runs on every path, including offline login, no network or failed
                        // fetches, so the spinner never keeps spinning.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                messageRefresh.setRefreshing(false);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initdata() {
        // Rebuilds from the database on each call; must run on the UI thread because it updates
        // the list and the empty image.
        dbMessages.clear();

        List<PubDef.GwMessage> sysdbMessages = new ArrayList<PubDef.GwMessage>();
        List<PubDef.GwMessage> msgdbMessages = new ArrayList<PubDef.GwMessage>();
        List<PubDef.GwMessage> proedbMessages = new ArrayList<>();
        //系统消息
        boolean suc1 = UserDbManager.getInstance(m_Activity).getMessageList(1,
                sysdbMessages, strErr);
        //群组消息
        boolean suc2 = UserDbManager.getInstance(m_Activity).getMessageList(7,
                msgdbMessages, strErr);
        boolean suc3 = UserDbManager.getInstance(mContext).getMessageList(8,
                proedbMessages, strErr);
        // All three reads must succeed; otherwise only a toast with the error text is shown, and
        // dbMessages stays empty because it was cleared above.
        if (suc1 && suc2 && suc3) {
            dbMessages.addAll(sysdbMessages);
            dbMessages.addAll(msgdbMessages);
            dbMessages.addAll(proedbMessages);
            //倒序排序
            if (dbMessages != null) {
                // 使用这个comparator对象
                MyComparator cmptr = new MyComparator();
                Collections.sort(dbMessages, cmptr);
                // The adapter and the click listener are created once, on the first call, around
                // dbMessages itself; later calls pass the same refilled list to updateData.
                if (adapter == null) {
                    adapter = new MessageAdapter(dbMessages);
                    lv.setAdapter(adapter);
                    // 添加点击事件
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            //点击后修改状态
                            if (dbMessages.get(position).isNew) {
                                dbMessages.get(position).isNew = false;
                                adapter.notifyDataSetChanged();
                                mNeedFreshNum = true;
                            }

                            MessageDetailActivity.activityStart(m_Activity, dbMessages.get(position));
                        }
                    });
                } else {
                    adapter.updateData(dbMessages);
                }
            }
            // The placeholder image shows only when all three kinds are empty.
            if (CollectionUtil.isEmpty(dbMessages)) {
                noneIv.setVisibility(View.VISIBLE);
            } else {
                noneIv.setVisibility(View.GONE);
            }
        } else {
            ToastUtil.showMsg(m_Activity, "从数据库中获取消息失败！----" + strErr);
        }
    }

    /**
     * Orders by time, newest first: separators are stripped and the digit strings compared as
     * text, so time must be non-null and every part fixed-width; e.g. 09:30 and 10:15 become 0930
     * and 1015, and 1015 sorts first.
     */
    class MyComparator implements Comparator<PubDef.GwMessage> {
        @Override
        public int compare(PubDef.GwMessage o1, PubDef.GwMessage o2) {
            String key1 = o1.time.replace("-", "").replace(" ", "").replace(":", "");
            String key2 = o2.time.replace("-", "").replace(" ", "").replace(":", "");
            return key2.compareTo(key1);
        }
    }

    /**
     * 注册广播
     */
    private void registReceiver() {
        if (null == mSysTaskBroadcastReceiver) {
            mSysTaskBroadcastReceiver = new SysTaskBroadcastReceiver();
            IntentFilter filter = new IntentFilter("new.msg");
            registerReceiver(mSysTaskBroadcastReceiver, filter);
        }
    }

    /**
     * 接受广播消息
     */
    public class SysTaskBroadcastReceiver extends BroadcastReceiver {
        /**
         * Receivers registered without a handler run on the main thread, so reloading views here
         * is allowed.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            initdata();
        }
    }

    /**
     * 取消注册广播
     */
    private void unregistReceiver() {
        if (mSysTaskBroadcastReceiver != null) {
            unregisterReceiver(mSysTaskBroadcastReceiver);
            mSysTaskBroadcastReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        // After an unread message was opened, returns RESULT_OK with is_refresh true so the caller
        // can refresh its count; otherwise backs out normally.
        if (mNeedFreshNum) {
            Intent intent = new Intent();
            intent.putExtra("is_refresh", true);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        mApp = (SurveyApp) getApplication();
        setTitle(getResources().getText(R.string.message_system));
        setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // initView must come before initdata, which uses lv and noneIv; the receiver is registered
        // last, after the first load.
        initView();
        initdata();
        registReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregistReceiver();
    }

}
