/*
 * Extends the personal detail screen with work-group member management, reading the group id and
 * the user's own role from the intent before the parent builds the view. Set-admin is visible only
 * to the group owner (role 2) looking at someone else. Remove is visible when the user's role is
 * strictly higher than the member's. Either action checks online state, calls the server on a
 * worker thread, and on success returns RESULT_OK and finishes so the caller can reload members.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.bean.Personal;

import java.util.Collections;

/**
 * 工作组成员详情：在个人详情之上，群主可设置管理员，群主和管理员可移除权限更低的成员
 */
public class WorkGroupPersonDetailActivity extends PersonalDetailActivity {
    private static final String BUNDLE_WORK_ID = "BUNDLE_WORK_ID";
    //自己在组里的角色 0成员 1管理员 2群主
    private static final String BUNDLE_MY_ROLE = "BUNDLE_MY_ROLE";

    private String workId;
    private int myRole;

    //返回时工作组详情按请求码 1 重新获取成员
    public static void startForResult(Context context, String workId, Personal personal, int type, int myRole, int from) {
        Intent intent = new Intent(context, WorkGroupPersonDetailActivity.class);
        intent.putExtra(BUNDLE_WORK_ID, workId);
        intent.putExtra(BUNDLE_PERSONAL, personal);
        intent.putExtra(BUNDLE_TYPE, type);
        intent.putExtra(BUNDLE_MY_ROLE, myRole);
        intent.putExtra(BUNDLE_FROM, from);
        ((Activity) context).startActivityForResult(intent, 1);
    }

    @Override
    protected void initUI() {
        workId = getIntent().getStringExtra(BUNDLE_WORK_ID);
        myRole = getIntent().getIntExtra(BUNDLE_MY_ROLE, 0);
        super.initUI();
        boolean isSelf = app.getUserID().equals(personal.getId());
        Button btn_set_admin = findViewById(R.id.btn_set_admin);
        Button btn_remove = findViewById(R.id.btn_remove);
        // Role 1 is admin, and the label shows the action the button will take.
        final boolean isAdmin = personal.getWorkGroupRole() == 1;
        btn_set_admin.setText(isAdmin ? "取消管理员" : "设为管理员");
        // Examples: owner (2) viewing a member (0) sees both buttons; admin (1) viewing an admin
        // (1) sees neither; admin viewing a member sees only remove.
        btn_set_admin.setVisibility(!isSelf && myRole == 2 ? View.VISIBLE : View.GONE);
        btn_remove.setVisibility(!isSelf && myRole > personal.getWorkGroupRole() ? View.VISIBLE : View.GONE);
        btn_set_admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing !isAdmin toggles the role: an admin is demoted and anyone else is
                // promoted.
                manage(true, !isAdmin);
            }
        });
        btn_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With setAdmin false the second argument is ignored.
                manage(false, false);
            }
        });
    }

    private void manage(final boolean setAdmin, final boolean isAdmin) {
        if (!checkOnline()) {
            return;
        }
        progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        progressDialog.setTitle("请稍等");
        progressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final boolean success = setAdmin
                        ? app.getSurveyLogic().setWorkGroupAdminToServer(workId, personal.getId(), isAdmin, strErr)
                        : app.getSurveyLogic().removeWorkGroupPersonToServer(workId, Collections.singletonList(personal.getId()), strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (success) {
                            // RESULT_OK is only set on success; on failure the screen stays open
                            // with a toast.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "操作失败：" + strErr.toString());
                        }
                    }
                });
            }
        });
    }
}
