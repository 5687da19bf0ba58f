/*
 * Shows the WeChat nickname saved in the "user" preferences and unbinds it once the user confirms
 * in a dialog. cancelBind sends a bind request with every field empty on a background thread. The
 * UI thread then either shows the error, or clears the saved nickname and finishes with RESULT_OK.
 */
package com.garralin.cloudquery_leader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;

/**
 * 已绑定的微信账号，可解除绑定。解除后以 "wxNick"（空）返回。
 */
public class CancelWxAccountActivity extends BaseActivity {
    /**
     * Written on the background thread and read by the UI runnable, which is posted only after the
     * write.
     */
    private boolean isCancel;
    /**
     * Receives the error text from bindWeChat and is appended to the failure toast.
     */
    private StringBuffer strErr = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_wx_account);
        setTitle("微信账号");
        ((TextView) findViewById(R.id.cancel_wx_name_tv)).setText((String) SharedPrefrencesUtil.getData(mContext, "user", "wx", ""));
        findViewById(R.id.cancel_wx_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LogoffDialog dialog = new LogoffDialog(mContext, null, "确定解除微信绑定吗？", 2);
                dialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                    @Override
                    public void setConfirm(LogoffDialog dlg) {
                        dlg.dismiss();
                        cancelBind();
                    }

                    @Override
                    public void setcancel(LogoffDialog dlg) {
                        dlg.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /*绑定为空即解除绑定*/
    private void cancelBind() {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                PubDef.WeChatBind bind = new PubDef.WeChatBind();
                bind.wxuser = "";
                bind.openid = "";
                bind.wxcode = "";
                // The contents of the second buffer are not used here.
                isCancel = app.getSurveyLogic().bindWeChat(bind, new StringBuffer(), strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isCancel) {
                            ToastUtil.showMsg(mContext, "解除绑定失败：" + strErr);
                            return;
                        }
                        // The saved nickname is cleared only after success, so a failure leaves
                        // the screen and the saved value unchanged.
                        SharedPrefrencesUtil.saveData(mContext, "user", "wx", "");
                        ToastUtil.showMsg(mContext, "已解除微信绑定");
                        Intent intent = new Intent();
                        intent.putExtra("wxNick", "");
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });
    }
}
