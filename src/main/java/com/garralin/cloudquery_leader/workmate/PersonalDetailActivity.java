/*
 * Shows one person's avatar, name, institution and phone from a Personal passed in the launching
 * Intent, and offers a send-message or an add-friend button depending on the relationship type and
 * on whether the person is the logged-in user. start packs the person, the type (1 stranger, 2
 * friend or self) and the origin into extras. onCreate reads them back, with type and origin
 * defaulting to 1, before initUI builds the view. Sending opens a one-to-one chat unless the
 * screen came from a chat, and adding a friend checks online state, calls the server on a worker
 * thread and reports on the UI thread. The protected fields, initUI and checkOnline are reused by
 * subclasses.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GlideCircleTransform;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.bean.Personal;

/**
 * 个人详情：好友和自己可发消息，其他人可申请加为好友
 */
public class PersonalDetailActivity extends BaseActivity {
    protected static final String BUNDLE_PERSONAL = "BUNDLE_PERSONAL";
    //1陌生人 2好友或自己
    protected static final String BUNDLE_TYPE = "BUNDLE_TYPE";
    //1通讯录 2搜索、好友申请 3聊天
    protected static final String BUNDLE_FROM = "BUNDLE_FROM";
    /**
     * Matches origin 3 (chat) in the BUNDLE_FROM comment; sendMsg compares against it to decide
     * whether a new chat screen is needed.
     */
    private static final int FROM_CHAT = 3;

    protected Personal personal;
    protected int type;
    protected int from;
    /**
     * Filled by the server calls that take it and read back on the UI thread to build the failure
     * toast.
     */
    protected StringBuffer strErr = new StringBuffer();

    protected Button btn_send_msg;
    protected Button btn_add_friend;

    /**
     * onCreate reads the person back with getSerializableExtra and a cast, so the Personal travels
     * as a Serializable extra.
     */
    public static void start(Context context, Personal personal, int type, int from) {
        Intent intent = new Intent(context, PersonalDetailActivity.class);
        intent.putExtra(BUNDLE_PERSONAL, personal);
        intent.putExtra(BUNDLE_TYPE, type);
        intent.putExtra(BUNDLE_FROM, from);
        context.startActivity(intent);
    }

    //从聊天中查看，发消息时回到该聊天
    public static void startFromChat(Context context, Personal personal) {
        // Type 2 makes the send-message button visible for anyone but the user, and FROM_CHAT
        // makes sendMsg just finish.
        start(context, personal, 2, FROM_CHAT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_detail);
        personal = (Personal) getIntent().getSerializableExtra(BUNDLE_PERSONAL);
        type = getIntent().getIntExtra(BUNDLE_TYPE, 1);
        from = getIntent().getIntExtra(BUNDLE_FROM, 1);
        initUI();
    }

    protected void initUI() {
        setTitle("详细资料");
        ImageView iv_icon = findViewById(R.id.iv_icon);
        // Placeholder and error share the default person icon, so an empty or failing URL still
        // shows an avatar, cropped to a circle.
        Glide.with(mContext).load(personal.getIconUrl())
                .apply(new RequestOptions().transform(new GlideCircleTransform())
                        .placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
                .into(iv_icon);
        ((TextView) findViewById(R.id.tv_name)).setText(personal.getName());
        ((TextView) findViewById(R.id.tv_institution)).setText(StringUtil.getString(personal.getInstitution(), "null", ""));
        ((TextView) findViewById(R.id.tv_phone)).setText(StringUtil.getString(personal.getPhone(), "null", ""));

        // Being the user hides both buttons whatever the type. Example: type 2 and isSelf true
        // gives GONE for send and GONE for add.
        boolean isSelf = app.getUserID().equals(personal.getId());
        btn_send_msg = findViewById(R.id.btn_send_msg);
        btn_add_friend = findViewById(R.id.btn_add_friend);
        btn_send_msg.setVisibility(type == 2 && !isSelf ? View.VISIBLE : View.GONE);
        btn_add_friend.setVisibility(type == 1 && !isSelf ? View.VISIBLE : View.GONE);
        btn_send_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMsg();
            }
        });
        btn_add_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriend();
            }
        });
    }

    private void sendMsg() {
        // Disabled accounts are rejected before any navigation, so no chat is opened for them.
        if (personal.isNotEnable()) {
            ToastUtil.showMsg(mContext, "对方未启用，无法发送消息！");
            return;
        }
        // From a chat, finishing alone returns to the chat that launched this screen.
        if (from != FROM_CHAT) {
            ChatActivity.start(mContext, ChatActivity.P2P, personal, null);
        }
        finish();
    }

    /**
     * Offline login is checked before the network, each failure shows its own toast, and callers
     * abort on false.
     */
    protected boolean checkOnline() {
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

    private void addFriend() {
        if (!checkOnline()) {
            return;
        }
        // progressDialog is inherited from BaseActivity; it is shown before the worker starts and
        // dismissed in the UI callback on both outcomes.
        progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        progressDialog.setTitle("请稍等");
        progressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Blocking server call on the worker thread; the request carries "我是" followed by
                // the user's name as its greeting.
                final boolean success = app.getSurveyLogic().applyFriendToServer(personal.getId(),
                        "我是" + app.getUserName(), strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (success) {
                            ToastUtil.showMsgInCenterShort(mContext, "好友申请已发送");
                            // After a successful request the button is disabled so the same
                            // request can't be sent again from this screen.
                            btn_add_friend.setEnabled(false);
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "好友申请失败：" + strErr.toString());
                        }
                    }
                });
            }
        });
    }
}
