/*
 * Lets the user change a real name, a mobile number, or both, showing only the sections chosen by
 * the constructor flags. Sending a verification code and confirming each run the remote call on a
 * worker thread through ThreadUtil.runOnSubThreadC, then post the view updates back with
 * ThreadUtil.runOnUiThread. After a code is sent, a 60-second CountDownTimer keeps the send button
 * disabled. Confirm saves each changed value that succeeded into the "user" preferences, while
 * cancel logs the user out and opens LoginActivity. setWH and setWidth size the window as
 * fractions of the display.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_leader.LoginActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.EditAfterTextChangedListenter;
import com.garralin.cloudquery_leader.util.PhoneNumUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

/**
 * 修改姓名，手机号码Dialog
 */
public class RnameAndPhoneDialog extends Dialog {
    private View view_rname, view_phone;
    private EditText et_rname, et_phone, et_verify_code;
    private TextView tv_send_code, tv_cancel, tv_confirm;

    private Context context;
    private SurveyApp app;

    /**
     * Passed to every remote call in this dialog to receive error text, which is then shown in a
     * toast when a call reports failure.
     */
    private StringBuffer strErr = new StringBuffer();
    private ProgressDialog m_progressDialog;
    private CountDownTimer timeCount;
    private boolean isShowRname;
    private boolean isShowPhone;
    /**
     * Both flags start true so that a hidden section counts as succeeded in the final bRname &&
     * bPhone check; for example, with only the phone section shown and a successful update, bRname
     * stays true and the dialog closes.
     */
    private boolean bRname = true;
    private boolean bPhone = true;

    /**
     * Only stores the arguments; the views are looked up later in onCreate, so no view field may
     * be used before the dialog is created.
     */
    public RnameAndPhoneDialog(Context context, SurveyApp app, boolean isShowRname, boolean isShowPhone) {
        super(context);
        this.context = context;
        this.app = app;
        this.isShowRname = isShowRname;
        this.isShowPhone = isShowPhone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_rname_phone);

        view_rname = findViewById(R.id.view_rname);
        view_phone = findViewById(R.id.view_phone);
        et_rname = (EditText) findViewById(R.id.et_rname);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_verify_code = (EditText) findViewById(R.id.et_verify_code);
        tv_send_code = (TextView) findViewById(R.id.tv_send_code);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);

        // Builds the text as it would read after the edit (dest before dstart, plus source, plus
        // dest after dend) and rejects the whole edit when that result fails
        // Common.CHINESE_XINJIANG_PATTERN, so a paste with one bad character inserts nothing.
        InputFilter input_filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // A deletion arrives with an empty source, and returning "" leaves it as is, so
                // removing characters is never checked against the pattern.
                if (TextUtils.isEmpty(source))
                    return "";

                // 判断是否有不应输入的字符, 有直接返回空
                String s = dest.subSequence(0, dstart) + source.toString() + dest.subSequence(dend, dest.length());
                if (!Common.CHINESE_XINJIANG_PATTERN.matcher(s).matches())
                    return "";
                return source;
            }
        };
        // setFilters replaces any filters the layout set on this field, such as a length limit.
        et_rname.setFilters(new InputFilter[]{input_filter});

        // GONE rather than INVISIBLE, so a hidden section takes no space in the layout.
        if (isShowRname) {
            view_rname.setVisibility(View.VISIBLE);
        } else {
            view_rname.setVisibility(View.GONE);
        }

        if (isShowPhone) {
            view_phone.setVisibility(View.VISIBLE);
        } else {
            view_phone.setVisibility(View.GONE);
        }

        tv_send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the phone section hidden, the button does nothing.
                if (!isShowPhone)
                    return;

                if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
                    ToastUtil.showMsg(context, "手机号码不能为空！");
                    et_phone.requestFocus();
                    return;
                }
                if (!PhoneNumUtil.isMobileNO(et_phone.getText().toString().trim())) {
                    ToastUtil.showMsg(context, "手机号码不合法！");
                    et_phone.requestFocus();
                    et_phone.setSelection(et_phone.getText().toString().trim().length());
                    return;
                }
                // Disabled before the request so repeated taps cannot send again. It is enabled
                // again on failure, in onFinish, or in onStop.
                tv_send_code.setEnabled(false);
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // Blocking call on the worker thread. Its result picks which of the two
                        // runnables is posted to the UI thread.
                        boolean bOK = app.getSurveyLogic().getChangeNumVerifyCode(et_phone.getText().toString().trim(), strErr);
                        ThreadUtil.runOnUiThread(!bOK ? new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsgInCenterLong(context, strErr.toString());
                                tv_send_code.setEnabled(true);
                            }
                        }
                                : new Runnable() {
                            @Override
                            public void run() {
                                // 计时器
                                ToastUtil.showMsgInCenterLong(context, "已发送");
                                // Runs 60000 ms in total, ticking every 1000 ms. Integer division
                                // gives whole seconds, so 59500 ms left shows "已发送(59s)".
                                timeCount = new CountDownTimer(60 * 1000, 1000) {// 60s;1000ms;

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        tv_send_code.setText("已发送(" + millisUntilFinished / 1000 + "s)");
                                    }

                                    @Override
                                    public void onFinish() {
                                        tv_send_code.setEnabled(true);
                                        tv_send_code.setText("获取验证码");
                                    }
                                };
                                timeCount.start();// 开始计时
                            }
                        });
                    }
                });
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Cancel acts as a logout. Password and login token are blanked, and commit writes
                // them synchronously before the later steps run.
                SharedPreferences.Editor editor = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
                editor.putString("password", "");
                editor.putString("login_token", "");
                editor.commit();
                // 清空配置任务图层设置
                SharedPrefrencesUtil.saveData(context, "task_layer_filename", "task_layer_key", "");
                AllConfigTaskInfoHelper.clear();
                // Finishes the open activities, clears local and session state, unbinds the push
                // alias and logs out of the chat service, then opens LoginActivity.
                ActivityCollector.finishAll();
                app.clearDbManager();
                app.getSurveyLogic().clearSessions();
                app.setCanContinueSendRequest(false);
                // 解绑别名
                app.unBindGetuiAlias(app.getUserID());
                app.setNeedBindAlias(true);
                // 云信退出聊天账号
                NIMClient.getService(AuthService.class).logout();
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
        });

        // Only switches the send button between gray and blue backgrounds. It does not enable or
        // disable the button, so the click handler repeats the same checks.
        et_phone.addTextChangedListener(new EditAfterTextChangedListenter() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(et_phone.getText().toString().trim())
                        || !PhoneNumUtil.isMobileNO(et_phone.getText().toString().trim())) {
                    tv_send_code.setBackgroundResource(R.drawable.selectot_gray_r22);
                } else {
                    tv_send_code.setBackgroundResource(R.drawable.selector_blue_r22);
                }
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: name, then phone, then verification code. The first failure
                // shows a toast, focuses the field and returns before any network call.
                if (isShowRname) {
                    if (TextUtils.isEmpty(et_rname.getText().toString().trim())) {
                        ToastUtil.showMsg(context, "姓名不能为空！");
                        et_rname.requestFocus();
                        return;
                    }
                }

                if (isShowPhone) {
                    if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
                        ToastUtil.showMsg(context, "手机号码不能为空！");
                        et_phone.requestFocus();
                        return;
                    }
                    if (!PhoneNumUtil.isMobileNO(et_phone.getText().toString().trim())) {
                        ToastUtil.showMsg(context, "手机号码不合法！");
                        et_phone.requestFocus();
                        et_phone.setSelection(et_phone.getText().toString().trim().length());
                        return;
                    }
                    if (et_verify_code.getText().toString().trim().equals("")) {
                        ToastUtil.showMsg(context, "验证码不能为空");
                        et_verify_code.requestFocus();
                        return;
                    }
                }

                // Created once and reused on later confirms.
                if (m_progressDialog == null) {
                    m_progressDialog = new ProgressDialog(context);
                    Common.SetProgressDialog(m_progressDialog, 0);
                }
                m_progressDialog.show();

                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // Both updates run one after the other on the same worker thread and write
                        // to the same strErr. The phone update runs even when the name update has
                        // failed.
                        if (isShowRname) {
                            String user_id = (String) SharedPrefrencesUtil.getData(context, "user", "userId", "");
                            bRname = app.getSurveyLogic().updateRname(user_id, et_rname.getText().toString().trim(), strErr);
                        }
                        if (isShowPhone)
                            bPhone = app.getSurveyLogic().updatePhoneNum(et_phone.getText().toString().trim(), et_verify_code.getText().toString().trim(), strErr);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                m_progressDialog.dismiss();
                                // 修改姓名或手机号码信息成功
                                if (isShowRname && bRname)
                                    SharedPrefrencesUtil.saveData(context, "user", "rname", et_rname.getText().toString().trim());

                                if (isShowPhone && bPhone)
                                    SharedPrefrencesUtil.saveData(context, "user", "phone_num", et_phone.getText().toString().trim());

                                // Closes only if every shown update succeeded. Otherwise the
                                // dialog stays open so the user can retry.
                                if (bRname && bPhone) {
                                    dismiss();
                                } else {
                                    Toast.makeText(context, "修改信息失败： " + strErr, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Cancels a running countdown and resets the send button, so the button is ready again the
     * next time the dialog shows.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
            tv_send_code.setEnabled(true);
            tv_send_code.setText("获取验证码");
        }
    }

    /**
     * Multiplies the display size in pixels by each ratio. For example, a width of 1080 with ratio
     * 0.8 gives 864. The context must be an Activity, or the cast throws, and a null ratio throws
     * on unboxing.
     */
    public void setWH(Double width_ratio, Double height_ratio) {
        Window window = this.getWindow();
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = (int) (display.getHeight() * height_ratio);
        lp.width = (int) (display.getWidth() * width_ratio);
        window.setAttributes(lp);
    }

    /**
     * Like setWH but sets only the width, leaving the window's height as it is.
     */
    public void setWidth(Double width) {
        Window window = this.getWindow();
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (display.getWidth() * width);
        window.setAttributes(lp);
    }

}
