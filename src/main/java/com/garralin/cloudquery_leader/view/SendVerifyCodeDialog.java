/*
 * A confirmation dialog for a login verification code. It shows the phone number saved under
 * "user"/"phone_num" in a read-only field. The send button checks that number, asks SurveyApp's
 * survey logic for a code on a worker thread, and switches back to the UI thread to report the
 * result. On success it starts a 60-second countdown. The OK button checks the number and the
 * typed code, then passes the trimmed code to the VerifyCodeListener and closes the dialog.
 * setWidth and setWH size the window as a fraction of the screen.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.EditAfterTextChangedListenter;
import com.garralin.cloudquery_leader.util.PhoneNumUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

public class SendVerifyCodeDialog extends Dialog {

    private TextView tv_title, tv_send_code;
    private EditText et_phone, et_verify_code;
    private TextView btn_ok;
    private TextView btn_cancel;
    /**
     * Passed to getLoginVerifyCode on every send; when the send fails, its text is shown as the
     * error toast.
     */
    private StringBuffer strErr = new StringBuffer();

    private Context context;
    /**
     * Gives access to getSurveyLogic(), which the send button uses to request the code.
     */
    private SurveyApp app;

    // 接收输入的验证码
    public interface VerifyCodeListener {
        void getCode(String code);
    }

    /**
     * Optional; when it is null, a valid OK click still closes the dialog but the code goes
     * nowhere.
     */
    private VerifyCodeListener verifyCodeListenr;

    public void setVerifyCodeListenr(VerifyCodeListener verifyCodeListenr) {
        this.verifyCodeListenr = verifyCodeListenr;
    }

    public SendVerifyCodeDialog(Context context) {
        super(context);
        this.context = context;
        // The application object must be a SurveyApp, or this cast throws ClassCastException when
        // the dialog is built.
        app = (SurveyApp) context.getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_check_password);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_verify_code = (EditText) findViewById(R.id.et_verify_code);
        tv_send_code = (TextView) findViewById(R.id.tv_send_code);
        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        btn_ok = (TextView) findViewById(R.id.btn_ok);
        // The user cannot edit the number, so it always comes from preferences.
        et_phone.setEnabled(false);
        // When no number is saved, the default "" leaves the field empty, and a tap on send then
        // shows the "cannot be empty" toast.
        String phone_num = (String) SharedPrefrencesUtil.getData(context, "user", "phone_num", "");
        et_phone.setText(phone_num);
        // The watcher below is added after setText, so it never sees this first value; the button
        // starts blue whatever was loaded, and the click checks still catch an empty or invalid
        // number.
        tv_send_code.setBackgroundResource(R.drawable.selector_blue_r22);
        et_phone.addTextChangedListener(new EditAfterTextChangedListenter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Grey when the number is blank or fails PhoneNumUtil.isMobileNO, blue otherwise;
                // this only changes the look, because the click handler repeats both checks.
                if (TextUtils.isEmpty(et_phone.getText().toString().trim())
                        || !PhoneNumUtil.isMobileNO(et_phone.getText().toString().trim())) {
                    tv_send_code.setBackgroundResource(R.drawable.selectot_gray_r22);
                } else {
                    tv_send_code.setBackgroundResource(R.drawable.selector_blue_r22);
                }
            }
        });
        tv_send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // Disabled before the request starts, so repeated taps cannot send again. It is
                // enabled again on failure, or when the countdown ends.
                tv_send_code.setEnabled(false);
                // The request runs through ThreadUtil.runOnSubThreadC, and its result comes back
                // through runOnUiThread, because Android views may only be changed on the UI
                // thread.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        //发送验证码
                        boolean sendOk = app.getSurveyLogic().getLoginVerifyCode(et_phone.getText().toString().trim(), strErr);
                        // sendOk picks the runnable: on failure it shows the error text and
                        // enables the button again; on success it shows "已发送" and starts the
                        // countdown.
                        ThreadUtil.runOnUiThread(!sendOk ? new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsgInCenterLong(context, strErr.toString());
                                tv_send_code.setEnabled(true);
                            }
                        } : new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsgInCenterLong(context, "已发送");
                                // Runs for 60,000 ms and ticks every 1,000 ms; the seconds are
                                // found by integer division, so 59,980 ms left shows "已发送(59s)".
                                new CountDownTimer(60 * 1000L, 1000L) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        tv_send_code.setText("已发送" + "(" + (millisUntilFinished / 1000) + "s" + ")");
                                    }

                                    @Override
                                    public void onFinish() {
                                        // After the minute the button works again and shows its
                                        // normal label.
                                        tv_send_code.setEnabled(true);
                                        tv_send_code.setText("获取验证码");
                                    }
                                }.start();
                            }
                        });
                    }
                });

            }

        });
        // 点取消
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭对话框
                dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
                    ToastUtil.showMsg(context, "手机号码不能为空！");
                    et_phone.requestFocus();
                    return;
                }
                // The same checks as on the send button: an empty or invalid number stops here,
                // with focus and the cursor moved to its end.
                if (!PhoneNumUtil.isMobileNO(et_phone.getText().toString().trim())) {
                    ToastUtil.showMsg(context, "手机号码不合法！");
                    et_phone.requestFocus();
                    et_phone.setSelection(et_phone.getText().toString().trim().length());
                    return;
                }
                // The code only has to be non-empty after trimming; its format is not checked
                // here.
                if (et_verify_code.getText().toString().trim().equals("")) {
                    ToastUtil.showMsg(context, "验证码不能为空");
                    et_verify_code.requestFocus();
                    return;
                }
                if (verifyCodeListenr != null) {
                    verifyCodeListenr.getCode(et_verify_code.getText().toString().trim());
                }
                // Closes the dialog whether or not a listener was set.
                dismiss();
            }
        });

    }

    /**
     * @分功能描述：设置对话框为占全屏的百分比
     */
    public void setWidth(Double doubleNum) {
        // The context must be an Activity, or the cast below throws ClassCastException.
        Window window = getWindow();
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // Width is screen width times the fraction, cut down to a whole number: 1080 px × 0.8
        // gives 864 px; the height stays as it was.
        p.width = (int) (d.getWidth() * doubleNum);
        window.setAttributes(p);
    }

    /**
     * @分功能描述：设置对话框的长高
     */
    public void setWH(Double widthDouble, Double hightDouble) {
        Window window = getWindow();
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay();// 获取屏幕宽、高用
        WindowManager.LayoutParams p = window.getAttributes();
        // For example, a 1920-pixel-high screen with 0.5 gives 960 px; a null Double throws
        // NullPointerException when it is unboxed.
        p.height = (int) (d.getHeight() * hightDouble);
        p.width = (int) (d.getWidth() * widthDouble);
        window.setAttributes(p);
    }

}
