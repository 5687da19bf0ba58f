/*
 * Displays one notice and offers deletion only when opened through startForResult. Both start
 * methods build their intent in getIntent; they differ in the delete flag and in whether a result
 * is expected. Deleting checks online login and network, then asks for confirmation before calling
 * the server on a background thread. On success it returns RESULT_DELETE with the notice id under
 * NOTICE_ID. On failure it shows the error and stays open.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.workmate.bean.Notice;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 公告详情；从公告列表打开时可删除，删除后以 RESULT_DELETE 返回公告id
 */
public class NoticeDetailActivity extends BaseActivity {
    /**
     * The request and result codes a caller uses to recognise a returned deletion.
     */
    public static final int REQUEST_DETAIL = 211;
    public static final int RESULT_DELETE = 212;
    private static final String FLAG_WORKGROUP = "FlAG_WORKGROUP";
    private static final String FLAG_NOTICE = "FLAG_NOTICE";
    private static final String FLAG_CAN_DELETE = "FLAG_CAN_DELETE";

    private Notice notice;
    private StringBuffer strErr = new StringBuffer();

    public static void start(Context context, WorkGroup workGroup, Notice notice) {
        context.startActivity(getIntent(context, workGroup, notice, false));
    }

    /**
     * The context must be an Activity, since the result comes back to it; any other context fails
     * the cast.
     */
    public static void startForResult(Context context, WorkGroup workGroup, Notice notice) {
        ((Activity) context).startActivityForResult(getIntent(context, workGroup, notice, true), REQUEST_DETAIL);
    }

    /**
     * The group goes into the extras, but this screen reads only the notice and the delete flag.
     */
    private static Intent getIntent(Context context, WorkGroup workGroup, Notice notice, boolean canDelete) {
        Intent intent = new Intent(context, NoticeDetailActivity.class);
        intent.putExtra(FLAG_WORKGROUP, workGroup);
        intent.putExtra(FLAG_NOTICE, notice);
        intent.putExtra(FLAG_CAN_DELETE, canDelete);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        // The intent must carry the notice, since every field below reads from it without a null
        // check.
        notice = (Notice) getIntent().getSerializableExtra(FLAG_NOTICE);
        // The author line reads author：yyyy-MM-dd HH:mm, formatted from createTime in milliseconds
        // using the device's default locale and time zone.
        setTitle("公告详情");
        ((TextView) findViewById(R.id.tv_title)).setText(notice.getTitle());
        ((TextView) findViewById(R.id.tv_author_date)).setText(notice.getAuthor() + "："
                + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(notice.getCreateTime())));
        ((TextView) findViewById(R.id.tv_top)).setVisibility(notice.isTop() ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tv_content)).setText(notice.getContent());
        // The flag defaults to false, so plain start gives a read-only view with no delete button.
        if (getIntent().getBooleanExtra(FLAG_CAN_DELETE, false)) {
            tv_right.setText("删除");
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteNotice();
                }
            });
        }
    }

    private void deleteNotice() {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // Nothing is deleted until the user confirms; the network call runs inside the confirm
        // callback.
        LogoffDialog dialog = new LogoffDialog(mContext, null, "是否确定删除？", 2);
        dialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog dlg) {
                dlg.dismiss();
                progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                progressDialog.show();
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        final boolean success = app.getSurveyLogic().deleteNoticeById(notice.getId(), strErr);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                if (success) {
                                    // The result carries the deleted id so the caller knows which
                                    // notice was removed.
                                    Intent data = new Intent();
                                    data.putExtra("NOTICE_ID", notice.getId());
                                    setResult(RESULT_DELETE, data);
                                    finish();
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "删除失败：" + strErr.toString());
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void setcancel(LogoffDialog dlg) {
                // Cancel only closes the dialog and leaves the notice in place.
                dlg.dismiss();
            }
        });
        dialog.setOperateStr("否", "是");
        dialog.show();
        dialog.setWH(0.85, 0.22);
    }
}
