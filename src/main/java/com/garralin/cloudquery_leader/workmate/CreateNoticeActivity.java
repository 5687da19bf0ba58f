/*
 * Lets a user write or edit a work-group notice and publish it. onCreate fills the form from the
 * notice passed in, or from a fresh one, and wires the title-bar button to publish. publish checks
 * the title, online login and network, then copies the form into the notice field. On a background
 * thread it saves the notice to the server and, only if that succeeds, posts a NOTICE share
 * message to the group. The outcome returns to the UI thread, which either broadcasts a list
 * refresh and finishes or shows the collected error text.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.Chat.ShareType;
import com.garralin.cloudquery_leader.workmate.bean.Notice;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 发布工作组公告，发布后以公告消息发到群里
 */
public class CreateNoticeActivity extends BaseActivity {
    private static final String FLAG_WORKGROUP = "FlAG_WORKGROUP";
    private static final String FLAG_NOTICE = "FLAG_NOTICE";

    /**
     * The group the notice belongs to. publish reads its work id and sends the share message to
     * it, so the intent must carry it.
     */
    private WorkGroup mWorkGroup;
    private Notice notice;
    private EditText et_title, et_content;
    private CheckBox cb_top;
    /**
     * Passed to the server calls as an out-parameter for error text; the failure toast shows
     * whatever it holds.
     */
    private StringBuffer strErr = new StringBuffer();

    //notice 为空时新建
    public static void start(Context context, WorkGroup workGroup, Notice notice) {
        Intent intent = new Intent(context, CreateNoticeActivity.class);
        intent.putExtra(FLAG_WORKGROUP, workGroup);
        intent.putExtra(FLAG_NOTICE, notice);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_notice);
        mWorkGroup = (WorkGroup) getIntent().getSerializableExtra(FLAG_WORKGROUP);
        notice = (Notice) getIntent().getSerializableExtra(FLAG_NOTICE);
        if (notice == null) {
            notice = new Notice();
        }
        setTitle("发布公告");
        et_title = findViewById(R.id.et_title);
        et_content = findViewById(R.id.et_content);
        cb_top = findViewById(R.id.cb_top);
        et_title.setText(notice.getTitle());
        et_content.setText(notice.getContent());
        cb_top.setChecked(notice.isTop());
        tv_right.setText("发布");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    private void publish() {
        // Only the title is trimmed and must be non-empty; the content is saved as typed and may
        // be empty.
        final String title = et_title.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtil.showMsg(mContext, "请输入公告标题");
            return;
        }
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // Each form field, plus the current user and the current time, overwrites the notice, so
        // editing an existing notice also replaces its author and creation time.
        notice.setWorkId(mWorkGroup.getWorkId());
        notice.setTitle(title);
        notice.setContent(et_content.getText().toString());
        notice.setTop(cb_top.isChecked());
        notice.setAuthor(app.getUserName());
        notice.setCreateTime(System.currentTimeMillis());
        progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        progressDialog.setTitle("正在发布");
        progressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Both steps must succeed: first the server save, then the group message. The id
                // is read from the notice after the save, so the message carries whatever id the
                // notice holds at that point.
                boolean success = app.getSurveyLogic().createNoticeToServer(notice, strErr);
                if (success) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("id", notice.getId());
                        json.put("title", notice.getTitle());
                        json.put("content", notice.getContent());
                        json.put("isTop", notice.isTop());
                        // The payload mirrors the notice fields with an empty list. Any JSON or
                        // send exception fails the whole publish and adds its message to strErr.
                        json.put("list", new JSONArray());
                        success = app.getSurveyLogic().sendShareMessage(null, new ArrayList<Personal>(),
                                Collections.singletonList(mWorkGroup), json.toString(), ShareType.NOTICE, notice.getId(), "", strErr);
                    } catch (Exception e) {
                        strErr.append(e.getMessage());
                        success = false;
                    }
                }
                // Copied to a final local because success is reassigned above, and the UI-thread
                // Runnable can only capture an effectively final value.
                final boolean result = success;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (result) {
                            ToastUtil.showMsgInCenterShort(mContext, "发布成功");
                            sendBroadcast(new Intent(NoticeListActivity.BROADCAST_REFRESH_NOTICE_LIST));
                            finish();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "发布失败：" + strErr.toString());
                        }
                    }
                });
            }
        });
    }
}
