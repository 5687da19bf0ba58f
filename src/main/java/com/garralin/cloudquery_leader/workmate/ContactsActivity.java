/*
 * Three tabs on one screen: the message tab shows a system row, a task row and recent chats read
 * from local databases, while the contacts and group tabs swap fragments into fl_fragment.
 * onCreate builds the views, registers the receiver, picks the first tab from the Intent and
 * starts loadServerData. refreshMsgList re-reads the local lists on every onResume and on most
 * broadcasts; server lists are fetched in a Runnable given to ThreadUtil.runOnSubThreadC and
 * applied through ThreadUtil.runOnUiThread. Adapters and WorkGroupFragment are built from the list
 * fields, which are cleared and refilled in place rather than replaced.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.message.MessageActivity;
import com.garralin.cloudquery_leader.message.TaskAssignActivity;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_leader.workmate.adapter.InstantMsgAdapter;
import com.garralin.cloudquery_leader.workmate.adapter.WorkmateMsgAdapter;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.cloudquery_leader.workmate.fragment.ContactsFragment2;
import com.garralin.cloudquery_leader.workmate.fragment.WorkGroupFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 同事：消息（系统消息、工作任务消息和最近聊天）、联系人、工作组三个页签
 */
public class ContactsActivity extends FragmentActivity {
    //以 FLAG_LAYOUT 为 LAYOUT_CONTACTS 打开时直接显示联系人
    public static final String FLAG_LAYOUT = "FLAG_LAYOUT";
    /**
     * Compared with the FLAG_LAYOUT extra in onCreate; any other value, or no extra, opens the
     * message tab.
     */
    public static final int LAYOUT_CONTACTS = 111;

    /**
     * Tab indexes for showTab and currentTab; they pick views and fragments, not adapter
     * positions.
     */
    private static final int TAB_MSG = 0;
    private static final int TAB_CONTACTS = 1;
    private static final int TAB_GROUP = 2;

    //DczfMessageDownloadTask 也用到以下三项
    Context mContext;
    SurveyApp app;
    /**
     * One error buffer shared by the database calls in refreshMsgList and deleteChat.
     */
    StringBuffer strErr = new StringBuffer();

    private TextView tv_tab_msg, tv_tab_contacts, tv_tab_group;
    private View ly_msg, ly_contacts_head;
    private TextView tv_new_friend_num;

    //系统消息、工作任务消息两项
    private List<PubDef.GwMessage> workmateMsgList = new ArrayList<>();
    private WorkmateMsgAdapter workmateMsgAdapter;
    //最近聊天
    private List<ChatBasic> chatBasicList = new ArrayList<>();
    private InstantMsgAdapter instantMsgAdapter;

    //联系人（按部门）、工作组、好友申请
    private List<WorkGroup> contactList = new ArrayList<>();
    private List<WorkGroup> workGroupList = new ArrayList<>();
    private List<Personal> reqPersonalList = new ArrayList<>();
    private ContactsFragment2 contactsFragment;
    private WorkGroupFragment workGroupFragment;
    /**
     * Read by the loadServerData callback to rebuild the contacts fragment only while that tab is
     * showing.
     */
    private int currentTab = TAB_MSG;

    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        mContext = this;
        app = (SurveyApp) getApplication();
        ActivityCollector.addActivity(this);
        initUI();
        initClick();
        registerReceiver();
        // Needs the views from initUI and sets currentTab before loadServerData reads it; a
        // contacts start first shows the still-empty contactList until the callback rebuilds the
        // tab.
        showTab(getIntent().getIntExtra(FLAG_LAYOUT, 0) == LAYOUT_CONTACTS ? TAB_CONTACTS : TAB_MSG);
        loadServerData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads both local sources each time the screen returns, so changes made in opened
        // screens show up.
        refreshMsgList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private void initUI() {
        tv_tab_msg = findViewById(R.id.tv_tab_msg);
        tv_tab_contacts = findViewById(R.id.tv_tab_contacts);
        tv_tab_group = findViewById(R.id.tv_tab_group);
        ly_msg = findViewById(R.id.ly_msg);
        ly_contacts_head = findViewById(R.id.ly_contacts_head);
        tv_new_friend_num = findViewById(R.id.tv_new_friend_num);

        RecyclerView recycler_workmate_msg = findViewById(R.id.recycler_workmate_msg);
        recycler_workmate_msg.setLayoutManager(new LinearLayoutManager(this));
        workmateMsgAdapter = new WorkmateMsgAdapter(mContext, workmateMsgList);
        workmateMsgAdapter.setOnItemClickListener(new WorkmateMsgAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // getChildAdapterPosition gives -1 for a view with no position, which the range
                // check rejects. The dispatch below goes by the type set in refreshMsgList, so a
                // task row that is first because no system row exists still opens
                // TaskAssignActivity.
                int position = ((RecyclerView) view.getParent()).getChildAdapterPosition(view);
                if (position < 0 || position >= workmateMsgList.size()) {
                    return;
                }
                // 第一项为系统消息，第二项为工作任务消息
                if (workmateMsgList.get(position).type == 1) {
                    startActivity(new Intent(mContext, MessageActivity.class));
                } else {
                    Intent intent = new Intent(mContext, TaskAssignActivity.class);
                    // 2 is the same category refreshMsgList queries for the task row.
                    intent.putExtra("msg_type", 2);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view) {
            }
        });
        recycler_workmate_msg.setAdapter(workmateMsgAdapter);

        RecyclerView recycler_instant_msg = findViewById(R.id.recycler_instant_msg);
        recycler_instant_msg.setLayoutManager(new LinearLayoutManager(this));
        instantMsgAdapter = new InstantMsgAdapter(mContext, chatBasicList);
        instantMsgAdapter.setOnItemClickListener(new InstantMsgAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // pos indexes chatBasicList, the list this adapter was built with and last given
                // through updateData.
                openChat(chatBasicList.get(pos));
            }

            @Override
            public void onItemLongClick(View view, int pos) {
            }

            @Override
            public void onItemDelete(View view, int pos) {
                deleteChat(chatBasicList.get(pos));
            }
        });
        recycler_instant_msg.setAdapter(instantMsgAdapter);
    }

    private void initClick() {
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_tab_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(TAB_MSG);
            }
        });
        tv_tab_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(TAB_CONTACTS);
            }
        });
        tv_tab_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(TAB_GROUP);
            }
        });
        findViewById(R.id.view_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, SearchPersonalActivity.class));
            }
        });
        findViewById(R.id.view_new_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewContactsActivity.start(mContext, reqPersonalList);
            }
        });
        findViewById(R.id.btn_create_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkOnline()) {
                    return;
                }
                Intent intent = new Intent(mContext, CreateWorkGroupActivity.class);
                intent.putExtra(CreateWorkGroupActivity.FLAG_ACTIVITY_TYPE, 0);
                // Request code 1 is matched in onActivityResult, where RESULT_OK reloads the
                // server lists.
                startActivityForResult(intent, 1);
            }
        });
    }

    private boolean checkOnline() {
        // Offline login is checked before the network, so an offline session gets this message
        // even with a connection.
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return false;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return false;
        }
        return true;
    }

    private void showTab(int tab) {
        currentTab = tab;
        tv_tab_msg.setSelected(tab == TAB_MSG);
        tv_tab_contacts.setSelected(tab == TAB_CONTACTS);
        tv_tab_group.setSelected(tab == TAB_GROUP);
        ly_msg.setVisibility(tab == TAB_MSG ? View.VISIBLE : View.GONE);
        ly_contacts_head.setVisibility(tab == TAB_CONTACTS ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_create_group).setVisibility(tab == TAB_GROUP ? View.VISIBLE : View.GONE);
        // The message layout and the fragment container are never visible together; both fragment
        // tabs share fl_fragment.
        findViewById(R.id.fl_fragment).setVisibility(tab == TAB_MSG ? View.GONE : View.VISIBLE);
        if (tab == TAB_CONTACTS) {
            // 联系人页在数据加载后重建，以便显示最新的部门
            contactsFragment = ContactsFragment2.newInstance(new ArrayList<>(contactList));
            // A new fragment holding a copy of contactList is made on every visit, so later list
            // changes reach it only through another showTab call.
            showFragment(contactsFragment);
        } else if (tab == TAB_GROUP) {
            // Created once around workGroupList itself and later refreshed through updateData in
            // loadServerData.
            if (workGroupFragment == null) {
                workGroupFragment = WorkGroupFragment.newInstance(workGroupList);
            }
            showFragment(workGroupFragment);
        }
    }

    private void showFragment(Fragment fragment) {
        // commitAllowingStateLoss lets the swap happen even after the activity state is saved, as
        // when a server callback arrives late; the change may then be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, fragment).commitAllowingStateLoss();
    }

    //刷新系统消息、工作任务消息和最近聊天
    private void refreshMsgList() {
        // Rows are added only when the database finds a last message, so the list holds zero, one
        // or two entries.
        workmateMsgList.clear();
        UserDbManager userDb = UserDbManager.getInstance(mContext);
        PubDef.GwMessage sysMsg = new PubDef.GwMessage();
        if (userDb.getLastMessage(1, sysMsg, strErr)) {
            // type is set after the read so the click handler can tell the rows apart whatever the
            // read stored.
            sysMsg.type = 1;
            // TextUtils.isEmpty covers null too, so a missing time is kept and only a present
            // stamp is formatted.
            sysMsg.time = TextUtils.isEmpty(sysMsg.time) ? sysMsg.time : TimeUtil.stampToDate(sysMsg.time);
            sysMsg.title = getString(R.string.message_system);
            sysMsg.isNew = userDb.getNewMessageNum(1, strErr) > 0;
            workmateMsgList.add(sysMsg);
        }
        PubDef.GwMessage taskMsg = new PubDef.GwMessage();
        // The task row uses the ExceptDczf queries for both its last message and its new flag,
        // setting Dczf messages aside.
        if (userDb.getLastMessageExceptDczf(2, taskMsg, strErr)) {
            taskMsg.type = 2;
            taskMsg.time = TextUtils.isEmpty(taskMsg.time) ? taskMsg.time : TimeUtil.stampToDate(taskMsg.time);
            taskMsg.title = "工作任务消息";
            taskMsg.isNew = userDb.getNewMessageNumExceptDczf(2, strErr) > 0;
            workmateMsgList.add(taskMsg);
        }
        workmateMsgAdapter.notifyDataSetChanged();

        chatBasicList.clear();
        // On a failed read the toast shows strErr, but the adapter still gets whatever the read
        // left in the list.
        if (!ChatDbManager.getInstance(mContext).getBasicListFromDb(chatBasicList, strErr)) {
            ToastUtil.showMsgInCenterLong(mContext, "读取聊天记录失败：" + strErr.toString());
        }
        instantMsgAdapter.updateData(chatBasicList);
    }

    //下载并导入未处理消息中的执法任务
    private void handleDczfMessage() {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                List<PubDef.GwMessage> list = new ArrayList<>();
                // Runs the task only when the query succeeds and returns at least one message; the
                // query's error buffer is local and dropped.
                if (UserDbManager.getInstance(mContext).getNotHandledDczfMessageList(2, list, new StringBuffer())
                        && CollectionUtil.isNotEmpty(list)) {
                    // run() is called in this same Runnable, after the query.
                    new DczfMessageDownloadTask(ContactsActivity.this, list).run();
                }
            }
        });
    }

    //从服务器取联系人、工作组和好友申请
    private void loadServerData() {
        // Offline login or no network skips the fetch; the current lists and badge stay as they
        // are.
        if (!app.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
            return;
        }
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final StringBuffer err = new StringBuffer();
                final List<WorkGroup> contacts = new ArrayList<>();
                final List<WorkGroup> groups = new ArrayList<>();
                final List<Personal> reqs = new ArrayList<>();
                // The three fetches run one after another and share err, so the toast shows
                // whatever any failing call wrote there.
                final boolean contactsOk = app.getSurveyLogic().getContactsFromServer(contacts, err);
                final boolean groupsOk = app.getSurveyLogic().getWorkGroupListFromServer(groups, err);
                final boolean reqsOk = app.getSurveyLogic().getWaitApplyFriendListFromServer(reqs, err);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may be closing by the time the fetch ends; returning skips
                        // every view update.
                        if (isFinishing()) {
                            return;
                        }
                        // Each list is replaced only when its own fetch succeeded, so one failure
                        // keeps the older data for that list alone.
                        if (contactsOk) {
                            contactList.clear();
                            contactList.addAll(contacts);
                        }
                        if (groupsOk) {
                            workGroupList.clear();
                            workGroupList.addAll(groups);
                            if (workGroupFragment != null) {
                                workGroupFragment.updateData(workGroupList);
                            }
                        }
                        if (reqsOk) {
                            reqPersonalList.clear();
                            reqPersonalList.addAll(reqs);
                            // Counts requests whose friendApplyStatus is 0. Example: statuses 0,
                            // 1, 0 give a badge of 2; none at 0 hides the badge.
                            int num = 0;
                            for (Personal personal : reqs) {
                                if (personal.getFriendApplyStatus() == 0) {
                                    num++;
                                }
                            }
                            tv_new_friend_num.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
                            tv_new_friend_num.setText(String.valueOf(num));
                        }
                        if (!contactsOk || !groupsOk || !reqsOk) {
                            ToastUtil.showMsgInCenterLong(mContext, "获取通讯录失败：" + err.toString());
                        }
                        // The contacts fragment holds a copy of contactList, so it is rebuilt to
                        // show new data; the group fragment was updated above.
                        if (currentTab == TAB_CONTACTS) {
                            showTab(TAB_CONTACTS);
                        }
                    }
                });
            }
        });
    }

    //打开会话
    private void openChat(ChatBasic basic) {
        Personal personal = new Personal();
        WorkGroup workGroup = new WorkGroup();
        // Only one of personal and workGroup is filled; the other reaches ChatActivity.start
        // empty.
        if (basic.getType() == ChatActivity.P2P) {
            personal.setId(basic.getChatid());
            personal.setAccid(basic.getId());
            personal.setName(basic.getName());
            personal.setIconUrl(basic.getIconUrl());
        } else {
            workGroup.setWorkId(basic.getChatid());
            workGroup.setAccid(basic.getId());
            workGroup.setName(basic.getName());
            // 群成员以服务器的工作组为准
            for (WorkGroup group : workGroupList) {
                // Matches the session id against each group's accid; with no match the partial
                // group built from the session is used.
                if (basic.getId() != null && basic.getId().equals(group.getAccid())) {
                    workGroup = group;
                    break;
                }
            }
        }
        ChatActivity.start(mContext, basic.getType(), personal, workGroup);
    }

    //删除会话及其本地聊天记录
    private void deleteChat(final ChatBasic basic) {
        LogoffDialog dialog = new LogoffDialog(mContext, null, "确定删除该聊天吗？将同时删除本地聊天记录", 2);
        dialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog dlg) {
                dlg.dismiss();
                // The session row is deleted only if removing its media paths succeeded, since &&
                // stops at the first false; either failure shows strErr.
                if (ChatDbManager.getInstance(mContext).deleteMediaLocalPath(basic.getId(), strErr)
                        && ChatDbManager.getInstance(mContext).deleteBasicByID(basic.getId(), strErr)) {
                    refreshMsgList();
                    app.refreshBadger();
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "删除失败：" + strErr.toString());
                }
            }

            @Override
            public void setcancel(LogoffDialog dlg) {
                dlg.dismiss();
            }
        });
        dialog.setOperateStr("否", "是");
        dialog.show();
        dialog.setWH(0.85, 0.22);
    }

    private void registerReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A new group needs only server data, so it returns before the local refresh.
                if ("BROADCAST_NEW_GROUP".equals(intent.getAction())) {
                    loadServerData();
                    return;
                }
                if ("new.msg".equals(intent.getAction())) {
                    // new.msg also starts the Dczf download, then falls through to refreshMsgList
                    // like ChatActivity.BROADCAST_ACTION.
                    handleDczfMessage();
                }
                refreshMsgList();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ChatActivity.BROADCAST_ACTION);
        filter.addAction("new.msg");
        filter.addAction("BROADCAST_NEW_GROUP");
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 新建工作组、处理好友申请后刷新
        if ((requestCode == 1 && resultCode == RESULT_OK)
                || (requestCode == 10 && data != null && data.getBooleanExtra("is_refresh", false))) {
            // Request 10 reloads only when a result Intent is present and carries is_refresh true;
            // a null Intent is checked before it is read.
            loadServerData();
        }
    }
}
