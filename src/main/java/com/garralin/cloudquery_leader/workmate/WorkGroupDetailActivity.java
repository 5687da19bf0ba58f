/*
 * Shows one work group's detail screen and lets the user manage it: the name, the member count, a
 * five-column member grid with invite and remove entries, a full member list, mute and pin
 * toggles, clearing chat history, and quitting or dismissing the group. onCreate binds views in
 * initUI, wires listeners in initClick, reads the WorkGroup extra, and then runs initData,
 * initRecycle and initMorePersonRecycler in that order. mWorlGroup, myRole, msgNotifyType,
 * peopleNum and the strErr buffer are shared by every handler. Server calls run on background
 * threads through ThreadUtil and post their results back to the UI thread, where local database
 * cleanup and broadcasts follow.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.ModifyPersonInfoActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GlideCircleTransform;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import app.recycler.CommonAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 工作组详情
 */
public class WorkGroupDetailActivity extends BaseActivity {
    public static final int GROUP_ADD_REMOVE = 0x01;
    /**
     * Extra key that start() uses to put the WorkGroup and onCreate uses to read it back; the
     * group is passed as a Serializable.
     */
    public static final String FlAG_WORKGROUP = "FlAG_WORKGROUP";
    /**
     * Group being shown. initData inserts placeholder invite and remove entries at the front of
     * its personal list, and onActivityResult replaces the whole object after a reload.
     */
    private WorkGroup mWorlGroup;
    private ImageView iv_qr_code;
    private ImageView iv_edit;
    private TextView tv_workgroup_name;
    private View ly_person_num;
    private TextView tv_person_num;
    private RecyclerView recycler_view;
    /**
     * Grid adapter, built on the first initRecycle call and reused with new items on later calls.
     */
    private CommonAdapter personAdapter;
    /**
     * Counted before initData inserts the placeholder entries, so it holds only real members; the
     * invite entry checks it against the cap of 100.
     */
    private int peopleNum;//人数
    /**
     * Stays 0 when the current user is not found among the personals, so neither the remove entry
     * nor the dismiss button appears.
     */
    private int myRole;//1管理员 2群主
    /**
     * Last value read from the local database by refreshMsgNotify; the mute toggle uses it to
     * decide which state to request next.
     */
    private int msgNotifyType;
    private View iy_quick_snap;
    private View iy_cloud_query;
    private View ly_file;
    private View ly_album;
    private View ly_notice;
    private View ly_qrcode;
    private ImageView iv_msg_is_notify;
    private ImageView iv_msg_is_top;
    private View ly_clear_msg;
    private LinearLayout ly_person_list_all;
    private RecyclerView recycler_person_list_all;
    private CommonAdapter morePersonAdapter;
    private Button btn_quit;
    private Button btn_dismiss;
    /**
     * Used both as the extra_info_type sent to the rename screen and as its request code, which
     * keeps it apart from request code 1 in onActivityResult.
     */
    private static final int GROUP_NAME = 6;
    /**
     * Single error buffer passed to every database and server call in this screen; callees write
     * error text into it, and the failure toasts append its contents.
     */
    StringBuffer strErr = new StringBuffer() ;
    public static final String SP_FILE_NOTIFY = "SP_FILE_NOTIFY";
    public static final String SP_KEY_NOTIFY = "SP_KEY_NOTIFY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: initUI must bind the view fields before initClick and initData
        // use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_group_detail);
        initUI();
        initClick();
        // Null when the extra is missing; initData then shows a toast and returns early.
        mWorlGroup = (WorkGroup) getIntent().getSerializableExtra(FlAG_WORKGROUP);
        initData();
        // Without a group the recyclers cannot be filled, since both read
        // mWorlGroup.getPersonals().
        if (mWorlGroup == null) {
            return;
        }
        initRecycle();
        initMorePersonRecycler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this screen from ActivityCollector so the collector no longer holds it after
        // destruction.
        ActivityCollector.removeActivity(this);
    }

    /**
     * 显示所有成员的recycler
     */
    private void initMorePersonRecycler() {
        // The first call builds the vertical list adapter and attaches it. Later calls, after a
        // reload, only rebuild the filtered items and notify.
        if (morePersonAdapter == null) {
            recycler_person_list_all.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            morePersonAdapter = new CommonAdapter<Personal>(mContext, Personal.class,
                    R.layout.item_group_more_person) {
                @Override
                protected void convert(CommonViewHolder holder, final Personal personal, int position) {
                    // Binds one row: a circular avatar that falls back to the person icon while
                    // loading and on error, a role label and the name. Tapping the row looks the
                    // person up through searchPersonal.
                    View view = holder.getView(R.id.ly_item);
                    ImageView ivIcon = (ImageView) holder.getView(R.id.iv);
                    TextView tv_role = (TextView) holder.getView(R.id.tv_role);
                    Glide.with(WorkGroupDetailActivity.this.mContext).load(personal.getIconUrl())
                            .apply(new RequestOptions().transform(new GlideCircleTransform())
                                    .placeholder(R.mipmap.icon_person).error(R.mipmap.icon_person))
                            .into(ivIcon);
                    // Role values map to labels: 1 gives "管理员", 2 gives "群主", and any other value,
                    // including 0, gives "成员".
                    int workGroupRole = personal.getWorkGroupRole();
                    switch (workGroupRole) {
                        case 1:
                            tv_role.setText("管理员");
                            break;
                        case 2:
                            tv_role.setText("群主");
                            break;
                        default:
                            tv_role.setText("成员");
                            break;
                    }
                    TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                    tv_name.setText(personal.getName());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            searchPersonal(personal);
                        }
                    });

                }
            };
            // Drops the placeholder entries (typeAddRemove 1 for invite, 2 for remove) that
            // initData put at the front, so only real members are listed. For example, [invite,
            // remove, A, B] becomes [A, B].
            List<Personal> morePersonList = new ArrayList<>();
            for (Personal per : mWorlGroup.getPersonals()) {
                if (per.getTypeAddRemove() != 1 && per.getTypeAddRemove() != 2) {
                    morePersonList.add(per);
                }
            }
            morePersonAdapter.setItems(morePersonList);
            recycler_person_list_all.setAdapter(morePersonAdapter);
        } else {
            // Same filtering on refresh, followed by an explicit notifyDataSetChanged on the
            // reused adapter.
            List<Personal> morePersonList = new ArrayList<>();
            for (Personal per : mWorlGroup.getPersonals()) {
                if (per.getTypeAddRemove() != 1 && per.getTypeAddRemove() != 2) {
                    morePersonList.add(per);
                }
            }
            morePersonAdapter.setItems(morePersonList);
            morePersonAdapter.notifyDataSetChanged();
        }
    }

    private void initRecycle() {
        // The first call sets up a five-column grid and adapter. Later calls hand the adapter the
        // reloaded group's list and notify.
        if (personAdapter == null) {
            recycler_view.setLayoutManager(new GridLayoutManager(mContext, 5, GridLayoutManager.VERTICAL, false));
            personAdapter = new CommonAdapter<Personal>(mContext, Personal.class,
                    R.layout.item_work_group_peron_list) {
                @Override
                protected void convert(CommonViewHolder holder, final Personal personal, int position) {
                    View view = holder.getView(R.id.ly_item_parent);
                    ImageView ivIcon = (ImageView) holder.getView(R.id.iv_icon);
                    TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                    tv_name.setText(personal.getName());
                    // The icon depends on the entry kind: 1 loads the add drawable, 2 loads the
                    // remove drawable, and a real member gets a circular avatar from its URL.
                    switch (personal.getTypeAddRemove()) {
                        case 1:
                            Glide.with(WorkGroupDetailActivity.this.mContext).load(R.drawable.icon_add_workgroup_person)
                                    .into(ivIcon);
                            break;
                        case 2:
                            Glide.with(WorkGroupDetailActivity.this.mContext).load(R.drawable.icon_remove_workgroup_person)
                                    .into(ivIcon);
                            break;
                        default:
                            Glide.with(WorkGroupDetailActivity.this.mContext).load(personal.getIconUrl())
                                    .apply(new RequestOptions().transform(new GlideCircleTransform())
                                            .placeholder(R.mipmap.icon_person).error(R.mipmap.icon_person))
                                    .into(ivIcon);
                    }

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            // Invite and remove both open CreateWorkGroupActivity with
                            // FLAG_ACTIVITY_TYPE 1 or 2, the current group and request code 1. An
                            // OK result reloads the group in onActivityResult. Any other entry
                            // opens the person's details.
                            switch (personal.getTypeAddRemove()) {
                                case 1:
                                    // With 99 members an invite is allowed; with 100 it is
                                    // refused. peopleNum excludes placeholders, so the two extra
                                    // grid cells do not count.
                                    if (peopleNum >= 100) {
                                        ToastUtil.showMsgInCenterLong(WorkGroupDetailActivity.this.mContext, "已达到工作组人员上限（100人）");
                                        return;
                                    }
                                    intent = new Intent(WorkGroupDetailActivity.this.mContext, CreateWorkGroupActivity.class);
                                    intent.putExtra("FLAG_ACTIVITY_TYPE", 1);//从添加进去
                                    // The group passed here still carries the placeholder entries
                                    // at the front of its list.
                                    intent.putExtra("FLAG_LIST", mWorlGroup);//传递现在群组人员列表
                                    startActivityForResult(intent, 1);
                                    break;
                                case 2:
                                    intent = new Intent(WorkGroupDetailActivity.this.mContext, CreateWorkGroupActivity.class);
                                    intent.putExtra("FLAG_ACTIVITY_TYPE", 2);//从删除进去
                                    intent.putExtra("FLAG_LIST", mWorlGroup);//传递现在群组人员列表
                                    startActivityForResult(intent, 1);
                                    break;
                                default:
                                    searchPersonal(personal);
                                    break;
                            }
                        }
                    });

                }


            };
            // The adapter gets the group's own list, so the placeholders inserted by initData
            // appear first in the grid, followed by the members.
            personAdapter.setItems(mWorlGroup.getPersonals());
            recycler_view.setAdapter(personAdapter);

        } else {
            personAdapter.setItems(mWorlGroup.getPersonals());
            personAdapter.notifyDataSetChanged();
        }
    }

    private void refreshMsgNotify() {
        // Reads the stored notify type for this group's accid; a read error is reported through
        // strErr and shown as a toast.
        msgNotifyType = ChatDbManager.getInstance(mContext).isIgnoreNotifyFromDb(mWorlGroup.getAccid(), strErr);
        if (strErr.length() > 0) {
            ToastUtil.showMsgInCenterLong(mContext, "读取本地数据库聊天免打扰失败" + strErr.toString());
        }
        // Mute selects the toggle and All deselects it; any other value leaves the toggle as it
        // was.
        if (msgNotifyType == TeamMessageNotifyTypeEnum.Mute.getValue()) {
            iv_msg_is_notify.setSelected(true);
        } else if (msgNotifyType == TeamMessageNotifyTypeEnum.All.getValue()) {
            iv_msg_is_notify.setSelected(false);
        }

    }

    private void initData() {
        // Shows a toast and skips all setup; onCreate then returns before the recyclers are built.
        if (mWorlGroup == null) {
            ToastUtil.showMsgInCenterLong(mContext, "初始化失败！工作组为空，请退出后重试");
            return;
        }
        // A null personal list counts as 0 members, both here and in the count text below.
        if (mWorlGroup.getPersonals() != null) {
            peopleNum = mWorlGroup.getPersonals().size();
        } else {
            peopleNum = 0;
        }
        setTitle("工作组");
        tv_workgroup_name.setText(mWorlGroup.getName());
        tv_person_num.setText("共" + (mWorlGroup.getPersonals() == null ? 0 : mWorlGroup.getPersonals().size()) + "人");
        // Builds the placeholder entries. Invite is always added; remove is added only when the
        // current user is an admin (1) or the owner (2).
        List<Personal> personals = new ArrayList<>();
        Personal personalAdd = new Personal();
        personalAdd.setName("邀请");
        personalAdd.setTypeAddRemove(1);
        personals.add(personalAdd);

        if (mWorlGroup.getPersonals() != null && mWorlGroup.getPersonals().size() > 0) {
            for (Personal person : mWorlGroup.getPersonals()) {
                // Finds the current user by comparing the app's user id with each member id. The
                // first match sets myRole and ends the loop.
                if (app.getUserID().equals(person.getId())) {
                    myRole = person.getWorkGroupRole();
                    if (person.getWorkGroupRole() == 1 || person.getWorkGroupRole() == 2) {
                        Personal personalRemove = new Personal();
                        personalRemove.setName("移除");
                        personalRemove.setTypeAddRemove(2);
                        personals.add(personalRemove);
                    }
                    break;
                }
            }
        }

        // With no member list, the placeholders become the list. Otherwise they go in at index 0,
        // keeping the order invite, remove, members.
        if (mWorlGroup.getPersonals() == null) {
            mWorlGroup.setPersonals(personals);
        } else {
            mWorlGroup.getPersonals().addAll(0, personals);
        }
        refreshMsgNotify();

        // The pin toggle starts from the state stored locally for this accid; a read error is
        // reported through strErr.
        boolean isTop = ChatDbManager.getInstance(mContext).isBasicTopFromDb(mWorlGroup.getAccid(), strErr);
        iv_msg_is_top.setSelected(isTop);
        if (strErr.length() > 0) {
            ToastUtil.showMsgInCenterLong(mContext, "读取本地数据库聊天置顶失败" + strErr.toString());
        }

        // Only the owner (role 2) sees the dismiss button; dissmissWorkGroup also checks the role
        // again.
        btn_dismiss.setVisibility(myRole == 2 ? View.VISIBLE : View.GONE);
    }

    private void initClick() {
        // Opens the rename screen with the current name, the GROUP_NAME type and the group's
        // workId. The new name comes back in onActivityResult under request code GROUP_NAME.
        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent modifyPersonInfoIntent = new Intent(mContext, ModifyPersonInfoActivity.class);
                modifyPersonInfoIntent.putExtra("extra_info", mWorlGroup.getName() );
                modifyPersonInfoIntent.putExtra("extra_info_type", GROUP_NAME);
                modifyPersonInfoIntent.putExtra("EXTRA_GROUP_ID", mWorlGroup.getWorkId());
                startActivityForResult(modifyPersonInfoIntent, GROUP_NAME);

            }
        });
        iv_qr_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ly_person_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the full member list; the back button and onBackPressed close it first
                // when it is open.
                ly_person_list_all.setVisibility(ly_person_list_all.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });
        iv_msg_is_notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Muting needs an online login and a network connection, because the change goes
                // to the server first.
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {//无网络
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // The requested state is the opposite of the stored one: All leads to a Mute
                // request, and any other stored value leads to an All request.
                final TeamMessageNotifyTypeEnum type;
                if (msgNotifyType == TeamMessageNotifyTypeEnum.All.getValue()) {
                    type = TeamMessageNotifyTypeEnum.Mute;
                } else {
                    type = TeamMessageNotifyTypeEnum.All;
                }

                // Asks the NIM TeamService to change the team's notify type. The local database is
                // written only on success, and the toggle is then re-read from the database
                // instead of flipped in place.
                NIMClient.getService(TeamService.class).muteTeam(mWorlGroup.getAccid(), type).setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        boolean bIsOK = ChatDbManager.getInstance(mContext)
                                .updateIsIgnoreNotifyToDb(mWorlGroup, type.getValue(), strErr);
                        if (bIsOK) {
                            refreshMsgNotify();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "设置免打扰写入到本地数据库出错：" + strErr.toString());
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        // On failure or exception nothing local changes, so the toggle still shows
                        // the old state.
                        ToastUtil.showMsgInCenterLong(mContext, "设置失败");
                    }

                    @Override
                    public void onException(Throwable exception) {
                        ToastUtil.showMsgInCenterLong(mContext, "设置出错");
                    }
                });


            }
        });
        iv_msg_is_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pinning is local only, with no server call. It writes the opposite of the
                // current selected state and flips the view only if the write succeeds, which
                // keeps the view and the database in step.
                boolean res = ChatDbManager.getInstance(mContext)
                        .updateBasicTopToDb(mWorlGroup, !iv_msg_is_top.isSelected(), strErr);
                if (res) {
                    iv_msg_is_top.setSelected(!iv_msg_is_top.isSelected());
                } else {
                    ToastUtil.showMsgInCenterLong(mContext,  "置顶时更新本地数据库失败：" + strErr.toString());
                }
            }
        });
        ly_clear_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the user confirms, local media paths are deleted first and then all
                // messages for this accid. Only when both succeed does the code notify open chat
                // screens and clear the server history for this team session.
                showConfirmDlg("是否清空聊天记录", new LogoffDialog.OnDialogListener() {
                    @Override
                    public void setConfirm(LogoffDialog m_LactServerName){
                        m_LactServerName.dismiss();

                        if (ChatDbManager.getInstance(mContext).deleteMediaLocalPath(mWorlGroup.getAccid(), strErr)) {
                            if (ChatDbManager.getInstance(mContext).deleteAllMessageByID(mWorlGroup.getAccid(), strErr)) {
                                ToastUtil.showMsgInCenterShort(mContext, "清除成功！");
                                Intent intent = new Intent();
                                intent.setAction(ChatActivity.BROADCAST_REFRESH_MSG);
                                mContext.sendBroadcast(intent);
                                //清除服务器消息记录
                                NIMClient.getService(MsgService.class).clearServerHistory(mWorlGroup.getAccid(),SessionTypeEnum.Team,false );
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, "清除失败：" + strErr.toString());
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "清除失败：" + strErr.toString());
                        }

                    }
                    @Override
                    public void setcancel(LogoffDialog m_LactServerName){
                        m_LactServerName.dismiss();

                    }

                });


            }
        });
        // Quitting needs an online login and a network connection. An owner must name a successor:
        // the admins are collected and the one with the earliest createTime is chosen. Anyone else
        // quits with a null successor.
        btn_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {//无网络
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                if (myRole == 2) {//是群主
                    List<Personal> role1List = new ArrayList<>();
                    if (mWorlGroup.getPersonals() != null && mWorlGroup.getPersonals().size() > 0) {
                        for (Personal per : mWorlGroup.getPersonals()) {
                            if (per.getWorkGroupRole() == 1) {
                                role1List.add(per);
                            }
                        }
                    }
                    // An owner with no admins cannot quit; the dialog asks them to appoint an
                    // admin first, and no server call is made.
                    if (role1List.size() == 0) {
                        new AlertDialog.Builder(mContext)
                                .setTitle("退出群组失败！")
                                .setMessage("您是群主，退出时系统将自动指定一个管理员为群主。\n当前群组没有管理员，请先指定管理员。")
                                .show();
                    } else {
                        // Sorts by ascending createTime. For example, admins with times 300 and
                        // 120 sort as 120, 300, so the admin with 120 becomes the new owner.
                        // Collections.sort is stable, so ties keep their list order.
                        Collections.sort(role1List, new Comparator<Personal>() {
                            @Override
                            public int compare(Personal o1, Personal o2) {
                                if (o1.getCreateTime() < o2.getCreateTime()) {
                                    return -1;
                                } else if (o1.getCreateTime() > o2.getCreateTime()) {
                                    return 1;
                                }
                                return 0;
                            }
                        });
                        String newWorkGroupZhuID = role1List.get(0).getId();
                        qiutWorkgroup(newWorkGroupZhuID);
                    }
                } else {
                    qiutWorkgroup(null);
                }
            }
        });
        btn_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the owner's confirmation, or for anyone else a refusal toast.
                dissmissWorkGroup();
            }
        });
        iy_quick_snap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showMsgInCenterShort(mContext, "暂未上线，敬请期待");

            }
        });
        iy_cloud_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cloud query list for this whole group.
                CloudServiceListActivity.start(mContext, mWorlGroup);
            }
        });
        ly_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showMsgInCenterShort(mContext, "暂未上线，敬请期待");
            }
        });
        ly_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ChatMessage> chatMsgList = new ArrayList<>();
                // Loads every media message stored locally for this accid into chatMsgList; the
                // media screen opens only if the read succeeds.
                boolean bIsOK = ChatDbManager.getInstance(mContext).getAllMediaMessageByBasicId(mWorlGroup.getAccid(), chatMsgList, strErr);
                if (bIsOK) {
                    MediaListActivity.start(mContext, chatMsgList);
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "获取本地媒体信息出错：" + strErr.toString());
                }

            }
        });
        ly_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // True for admins (1) and owners (2), letting the notice screen know whether this
                // user has elevated rights.
                boolean isRole1Role2 = (myRole == 2 || myRole == 1) ? true : false;
                NoticeListActivity.start(mContext, mWorlGroup, isRole1Role2);
            }
        });
        ly_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The QR screen receives only the group name and workId.
                 WorkGroupQRActivity.start(mContext, mWorlGroup.getName(),
                         mWorlGroup.getWorkId());
            }
        });
        // m_back comes from BaseActivity; it matches onBackPressed by closing the full member list
        // before leaving the screen.
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ly_person_list_all.getVisibility() == View.VISIBLE) {
                    ly_person_list_all.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }
        });

    }

    private void initUI() {
        // Binds every view field used by initClick and initData, so it has to run before both.
        tv_workgroup_name = (TextView) findViewById(R.id.tv_workgroup_name);
        iv_edit = (ImageView) findViewById(R.id.iv_edit);
        iv_qr_code = (ImageView) findViewById(R.id.iv_qr_code);
        ly_person_num = findViewById(R.id.ly_person_num);
        tv_person_num = (TextView) findViewById(R.id.tv_person_num);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        iy_quick_snap = findViewById(R.id.iy_quick_snap);
        iy_cloud_query = findViewById(R.id.iy_cloud_query);
        ly_file = findViewById(R.id.ly_file);
        ly_album = findViewById(R.id.ly_album);
        ly_notice = findViewById(R.id.ly_notice);
        ly_qrcode = findViewById(R.id.ly_qrcode);
        iv_msg_is_notify = (ImageView) findViewById(R.id.iv_msg_is_notify);
        iv_msg_is_top = (ImageView) findViewById(R.id.iv_msg_is_top);
        ly_clear_msg = findViewById(R.id.ly_clear_msg);
        ly_person_list_all = (LinearLayout) findViewById(R.id.ly_person_list_all);
        recycler_person_list_all = (RecyclerView) findViewById(R.id.recycler_person_list_all);
        btn_quit = (Button) findViewById(R.id.btn_quit);
        btn_dismiss = (Button) findViewById(R.id.btn_dismiss);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Rename result: the new name is shown, written to the local database by accid, and
        // BROADCAST_NEW_GROUP is sent even if the database write failed.
        if (requestCode == GROUP_NAME && resultCode == RESULT_OK) {
            String groupName = data.getStringExtra("result_info");

            tv_workgroup_name.setText(groupName);
            boolean bIsOK = ChatDbManager.getInstance(mContext)
                    .updateBasicNameFromDb(mWorlGroup.getAccid(), data.getStringExtra("result_info"), strErr);
            if (!bIsOK) {
                ToastUtil.showMsgInCenterLong(mContext, "修改本地数据库中群名字出错：" + strErr.toString());
            }
            Intent intent = new Intent();
            intent.setAction("BROADCAST_NEW_GROUP");
            mContext.sendBroadcast(intent);
        }
        // Member change result (request code 1): the group is fetched again by workId on a
        // background thread into a new WorkGroup.
        if (requestCode == 1 && resultCode == RESULT_OK) {//创建工作组返回

            // progressDialog is created lazily and shared by the reload, quit, dismiss and person
            // search flows.
            if (progressDialog == null) {
                progressDialog =
                        ProgressDilogUtil.getProgressDialog(mContext);
            }
            progressDialog.setTitle("请稍等");
            progressDialog.show();
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    final WorkGroup worlGroup = new WorkGroup();
                    final boolean bresult = app.getSurveyLogic().getWorkGroupById(worlGroup, mWorlGroup.getWorkId(), strErr);

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Back on the UI thread, the dialog is closed only if it is still
                            // showing, whatever the result.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (bresult) {
                                // On success the new group replaces the old one. initData inserts
                                // fresh placeholders and recomputes peopleNum and myRole, and both
                                // recyclers reuse their adapters with the new list.
                                mWorlGroup = worlGroup;
                                initData();
                                initRecycle();
                                initMorePersonRecycler();
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, "获取工作组详情失败：" + strErr.toString());
                            }
                        }
                    });
                }
            });

        }
    }

    public static void start(Context context, WorkGroup bean) {
        // Puts the group under FlAG_WORKGROUP, which onCreate reads back.
        Intent intent = new Intent(context, WorkGroupDetailActivity.class);
        intent.putExtra(FlAG_WORKGROUP, bean);
        context.startActivity(intent);
    }

    private void qiutWorkgroup(final String newGroupZhuID) {
        // newGroupZhuID is the successor's id when the owner quits and null otherwise. The server
        // call runs on a background thread after the user confirms.
        showConfirmDlg("确定退出该群组吗？退出将同时删除本地聊天记录", new LogoffDialog.OnDialogListener() {
            public void setConfirm(LogoffDialog dlg) {
                dlg.dismiss();
                if (progressDialog == null) {
                    progressDialog =
                            ProgressDilogUtil.getProgressDialog(mContext);
                }
                progressDialog.show();
                ThreadUtil.runOnSubThreadS(new Runnable() {
                    @Override
                    public void run() {
                        final boolean b_result = app.getSurveyLogic().quitWorkGroupFromServer(mWorlGroup.getWorkId(), newGroupZhuID, strErr);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // After a successful quit, local media paths and then the group's
                                // basic record are deleted. These results only pick the toast, and
                                // the broadcasts and finish below happen either way.
                                if (b_result) {
                                    if (ChatDbManager.getInstance(mContext).deleteMediaLocalPath(mWorlGroup.getAccid(),strErr)){
                                        if(ChatDbManager.getInstance(mContext).deleteBasicByID(mWorlGroup.getAccid(),strErr)){
                                            ToastUtil.showMsgInCenterShort(mContext, "退出成功");
                                        }else{
                                            ToastUtil.showMsgInCenterLong(mContext,"退出群组后删除本地数据库失败：" + strErr.toString());
                                        }
                                    }else{
                                        ToastUtil.showMsgInCenterLong(mContext,"退出群组后删除本地媒体文件失败：" + strErr.toString());
                                    }
                                    // Tells any open chat for this accid to close and tells group
                                    // lists to refresh, then this screen closes. On server failure
                                    // the screen stays open with a toast.
                                    Intent intent = new Intent();
                                    intent.setAction(ChatActivity.BROADCAST_FINISH_ACTIVITY);
                                    intent.putExtra("chat_id",mWorlGroup.getAccid());
                                    mContext.sendBroadcast(intent);

                                    Intent intent2= new Intent();
                                    intent2.setAction("BROADCAST_NEW_GROUP");
                                    mContext.sendBroadcast(intent2);

                                    finish();

                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "退出失败：" + strErr.toString());
                                }
                            }
                        });
                    }
                });

            }

            public void setcancel(LogoffDialog dlg) {
                dlg.dismiss();
            }
        });
    }

    private void dissmissWorkGroup(){
        // Same flow as quitting, but it calls deleteWorkGroup with the workId and is allowed only
        // for the owner (role 2).
        if (myRole == 2) {//是群主
            showConfirmDlg("确认解散工作组？解散后该工作组将被删除！", new LogoffDialog.OnDialogListener() {
                public void setConfirm(LogoffDialog dlg) {
                    dlg.dismiss();
                    if (progressDialog == null) {
                        progressDialog =
                                ProgressDilogUtil.getProgressDialog(mContext);
                    }
                    progressDialog.setTitle("请稍等");
                    progressDialog.show();
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            final boolean b_result = app.getSurveyLogic().deleteWorkGroup(mWorlGroup.getWorkId(), strErr);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // After the group is deleted on the server, local cleanup and
                                    // broadcasts run as in qiutWorkgroup; a local cleanup failure
                                    // only changes the toast.
                                    if (b_result) {
                                        if (ChatDbManager.getInstance(mContext).deleteMediaLocalPath(mWorlGroup.getAccid(),strErr)){
                                            if(ChatDbManager.getInstance(mContext).deleteBasicByID(mWorlGroup.getAccid(),strErr)){
                                                ToastUtil.showMsgInCenterShort(mContext, "解散工作组成功");
                                            }else{
                                                ToastUtil.showMsgInCenterLong(mContext,"解散工作组后删除本地数据库失败：" + strErr.toString());
                                            }
                                        }else{
                                            ToastUtil.showMsgInCenterLong(mContext,"解散工作组后删除本地媒体文件失败：" + strErr.toString());
                                        }
                                        Intent intent = new Intent();
                                        intent.setAction(ChatActivity.BROADCAST_FINISH_ACTIVITY);
                                        intent.putExtra("chat_id",mWorlGroup.getAccid());
                                        mContext.sendBroadcast(intent);

                                        Intent intent2= new Intent();
                                        intent2.setAction("BROADCAST_NEW_GROUP");
                                        mContext.sendBroadcast(intent2);
                                        
                                        finish();

                                    } else {
                                        ToastUtil.showMsgInCenterLong(mContext, "解散工作组失败：" + strErr.toString());
                                    }
                                }
                            });
                        }
                    });

                }

                public void setcancel(LogoffDialog dlg) {
                    dlg.dismiss();
                }
            });


        } else {
            ToastUtil.showMsgInCenterLong(mContext, "您不是群主，不可以解散此工作组");
        }
    }

    //显示对话框(确认)
    private void showConfirmDlg(String infostr,LogoffDialog.OnDialogListener m_listener){
        // Shared two-button confirmation: the buttons read 否 and 是, and the caller's listener has
        // to dismiss the dialog in both branches.
        LogoffDialog m_LactServerName = new LogoffDialog(mContext
                ,null,infostr,2);
        m_LactServerName.setOnDialogListener(m_listener);
        m_LactServerName.setOperateStr("否","是");
        m_LactServerName.show();
        m_LactServerName.setWH(0.85,0.22);
    }

    private void searchPersonal(final Personal personal) {
        // Looking up a person needs an online login and a network connection, because the details
        // come from the server.
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {//无网络
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (progressDialog == null) {
            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        progressDialog.setTitle("用户搜索中…");
        progressDialog.show();
        final Personal personalResult = new Personal();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Fetches the person by id into personalResult on a background thread; the result
                // is used only on the UI thread below.
                final boolean isIn = app.getSurveyLogic().searchWorkGroupInfoToServer(personal.getId(), personalResult, strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (isIn) {
                            // The role shown in the member list is copied onto the fetched record
                            // so the detail screen sees the role this group assigns.
                            personalResult.setWorkGroupRole(personal.getWorkGroupRole());
                            // The mode passed is 2 for yourself and for friends and 1 for
                            // non-friends. myRole is passed as well, so the detail screen knows
                            // the viewer's rights.
                            if (personalResult.getId().equals(app.getUserID())) {//自己
                                WorkGroupPersonDetailActivity.startForResult(mContext, mWorlGroup.getWorkId(), personalResult, 2, myRole, 1);
                            } else {//别人
                                if (!personalResult.isMyFriend()) {
                                    WorkGroupPersonDetailActivity.startForResult(mContext, mWorlGroup.getWorkId(), personalResult, 1, myRole, 1);
                                } else {
                                    WorkGroupPersonDetailActivity.startForResult(mContext, mWorlGroup.getWorkId(), personalResult, 2, myRole, 1);
                                }
                            }
                        } else {
                            ToastUtil.showMsg(mContext, "用户搜索失败！" + strErr.toString());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // An open full member list is closed first, so back closes the screen only on the second
        // press.
        if (ly_person_list_all.getVisibility() == View.VISIBLE) {
            ly_person_list_all.setVisibility(View.GONE);
        } else {
            finish();
        }
    }
}
