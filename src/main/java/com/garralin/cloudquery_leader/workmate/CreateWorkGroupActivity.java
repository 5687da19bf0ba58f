/*
 * Picks contacts for one of three operations chosen by the type extra: creating a group (0),
 * adding members (1) or removing members (2). initData builds the selectable sections. For removal
 * they come from the current group's own members; otherwise they come from the server contact
 * list, minus the user, disabled people and existing members. setChoseList then sorts and expands
 * the sections. Tapping a person toggles their chosen flag and mirrors it into the horizontal
 * preview. confirm validates the selection and runs the matching server call on a background
 * thread; on success it broadcasts and sets RESULT_OK, and for a new group it opens the chat.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.Comparator.PersonNameComparator;
import com.garralin.cloudquery_leader.workmate.adapter.CreateGroupChoseAdapter;
import com.garralin.cloudquery_leader.workmate.adapter.CreateGroupPreviewAdapter;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 新建工作组，或给已有工作组添加、移除成员
 */
public class CreateWorkGroupActivity extends BaseActivity {
    //0新建 1添加成员 2移除成员
    public static final String FLAG_ACTIVITY_TYPE = "FLAG_ACTIVITY_TYPE";
    //已有的工作组
    public static final String FLAG_LIST = "FLAG_LIST";

    /**
     * Defaults to 0 (create) when the extra is missing.
     */
    private int type;
    /**
     * The existing group. When it is null, isMember finds nobody and confirm skips the 100-person
     * check.
     */
    private WorkGroup mWorkGroup;
    private StringBuffer strErr = new StringBuffer();

    private EditText et_group_name;
    private ExpandableListView elv_contacts;
    /**
     * One entry per expandable section; each section's personals are the people who can be picked.
     */
    private List<WorkGroup> choseList = new ArrayList<>();
    private CreateGroupChoseAdapter choseAdapter;
    /**
     * The current selection, handed to the preview adapter; confirm reads its ids and sizes.
     */
    private List<Personal> chosenPersonals = new ArrayList<>();
    private CreateGroupPreviewAdapter previewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_work_group);
        type = getIntent().getIntExtra(FLAG_ACTIVITY_TYPE, 0);
        mWorkGroup = (WorkGroup) getIntent().getSerializableExtra(FLAG_LIST);
        initUI();
        initData();
    }

    private void initUI() {
        setTitle(type == 0 ? "发起群聊" : (type == 1 ? "添加成员" : "移除成员"));
        tv_right.setText("确定");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        et_group_name = findViewById(R.id.et_group_name);
        // The name field shows only when creating; the typed name reaches the server only through
        // the create call.
        et_group_name.setVisibility(type == 0 ? View.VISIBLE : View.GONE);

        RecyclerView recycler_preview = findViewById(R.id.recycler_preview);
        recycler_preview.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        previewAdapter = new CreateGroupPreviewAdapter(mContext, chosenPersonals);
        recycler_preview.setAdapter(previewAdapter);

        elv_contacts = findViewById(R.id.elv_contacts);
        elv_contacts.setGroupIndicator(null);
        choseAdapter = new CreateGroupChoseAdapter(mContext, choseList, true);
        elv_contacts.setAdapter(choseAdapter);
        elv_contacts.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Personal personal = choseList.get(groupPosition).getPersonals().get(childPosition);
                // The chosen flag lives on the Personal object, so the list adapter can draw the
                // check state and the preview follows each toggle. Returning true marks the click
                // as handled.
                personal.setChosen(!personal.isChosen());
                if (personal.isChosen()) {
                    previewAdapter.addData(personal);
                } else {
                    previewAdapter.removeData(personal);
                }
                choseAdapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    /**
     * Matches by id against the existing group. Members with a null id never match, and with no
     * group or no member list the answer is false.
     */
    private boolean isMember(Personal personal) {
        if (mWorkGroup == null || mWorkGroup.getPersonals() == null) {
            return false;
        }
        for (Personal member : mWorkGroup.getPersonals()) {
            if (member.getId() != null && member.getId().equals(personal.getId())) {
                return true;
            }
        }
        return false;
    }

    //可选人员：移除时为本组除自己和群主外的成员，其余为通讯录中还不在组里的人
    private void initData() {
        if (type == 2) {
            // Removal builds a single section named after the group from its current members, with
            // no server call. Only members with add/remove type 0, a role other than 2 and an id
            // other than the user's are listed. Their chosen flags are cleared so none start
            // selected.
            WorkGroup group = new WorkGroup();
            group.setName(mWorkGroup.getName());
            List<Personal> personals = new ArrayList<>();
            for (Personal member : mWorkGroup.getPersonals()) {
                if (member.getTypeAddRemove() == 0 && member.getWorkGroupRole() != 2
                        && !app.getUserID().equals(member.getId())) {
                    member.setChosen(false);
                    personals.add(member);
                }
            }
            group.setPersonals(personals);
            setChoseList(Collections.singletonList(group));
            return;
        }
        // Adding or creating needs the server contact list, so the offline and network checks run
        // first; if either fails, the list simply stays empty.
        if (!checkOnline()) {
            return;
        }
        progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        progressDialog.setTitle("正在获取通讯录");
        progressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final List<WorkGroup> contacts = new ArrayList<>();
                final boolean success = app.getSurveyLogic().getContactsFromServer(contacts, strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (!success) {
                            ToastUtil.showMsgInCenterLong(mContext, "获取通讯录失败：" + strErr.toString());
                            return;
                        }
                        // Each contact section keeps its place, but its people are replaced by the
                        // filtered list. A section can end up empty, and a null people list
                        // becomes an empty one.
                        for (WorkGroup group : contacts) {
                            List<Personal> personals = new ArrayList<>();
                            if (group.getPersonals() != null) {
                                for (Personal personal : group.getPersonals()) {
                                    // 自己、未启用的和已在组里的不可选
                                    if (!app.getUserID().equals(personal.getId()) && !personal.isNotEnable() && !isMember(personal)) {
                                        personals.add(personal);
                                    }
                                }
                            }
                            group.setPersonals(personals);
                        }
                        setChoseList(contacts);
                    }
                });
            }
        });
    }

    private void setChoseList(List<WorkGroup> list) {
        choseList.clear();
        choseList.addAll(list);
        for (WorkGroup group : choseList) {
            // Sorting needs a non-null people list in every section, which both callers provide by
            // always setting one.
            Collections.sort(group.getPersonals(), new PersonNameComparator());
        }
        // The adapter is notified before expanding so the list view knows the new sections; then
        // every section is opened.
        choseAdapter.notifyDataSetChanged();
        for (int i = 0; i < choseList.size(); i++) {
            elv_contacts.expandGroup(i);
        }
    }

    private boolean checkOnline() {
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

    private void confirm() {
        if (chosenPersonals.isEmpty()) {
            ToastUtil.showMsg(mContext, "请选择人员");
            return;
        }
        if (type != 2 && mWorkGroup != null && mWorkGroup.getPersonals() != null
                && mWorkGroup.getPersonals().size() + chosenPersonals.size() > 100) {
            ToastUtil.showMsgInCenterLong(mContext, "已达到工作组人员上限（100人）");
            return;
        }
        if (!checkOnline()) {
            return;
        }
        final List<String> userIds = new ArrayList<>();
        // The default name starts with the user's name and appends chosen names joined by 、 while
        // its length is under 20, so the last name can push it past 20. With 2-character names the
        // length grows 2, 5, 8 … 20 and then stops.
        StringBuilder names = new StringBuilder(app.getUserName());
        for (Personal personal : chosenPersonals) {
            userIds.add(personal.getId());
            if (names.length() < 20) {
                names.append("、").append(personal.getName());
            }
        }
        // A typed name wins over the generated one.
        final String name = TextUtils.isEmpty(et_group_name.getText().toString().trim())
                ? names.toString() : et_group_name.getText().toString().trim();
        progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        progressDialog.setTitle("请稍等");
        progressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Handed to the create call and afterwards passed to the chat screen; the add and
                // remove branches leave it unused.
                final WorkGroup newGroup = new WorkGroup();
                final boolean success;
                if (type == 0) {
                    success = app.getSurveyLogic().createWorkGroupToServer(name, userIds, newGroup, strErr);
                } else if (type == 1) {
                    success = app.getSurveyLogic().addWorkGroupPersonToServer(mWorkGroup.getWorkId(), userIds, strErr);
                } else {
                    success = app.getSurveyLogic().removeWorkGroupPersonToServer(mWorkGroup.getWorkId(), userIds, strErr);
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (!success) {
                            ToastUtil.showMsgInCenterLong(mContext, "操作失败：" + strErr.toString());
                            return;
                        }
                        // The broadcast and RESULT_OK go out for every successful type. Only
                        // creation also shows a toast and opens the team chat before finishing.
                        sendBroadcast(new Intent("BROADCAST_NEW_GROUP"));
                        setResult(RESULT_OK);
                        if (type == 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "创建成功");
                            ChatActivity.start(mContext, ChatActivity.TEAM, null, newGroup);
                        }
                        finish();
                    }
                });
            }
        });
    }
}
