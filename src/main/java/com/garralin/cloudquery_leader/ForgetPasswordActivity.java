/*
 * Drives the screen for recovering a password by phone and for changing a password. It has two
 * panels: one takes a phone number and an SMS code, the other takes the new password, its
 * confirmation and a hint. Network calls to the survey logic run on plain background threads. Each
 * thread stores its outcome in the shared m_bResult and strErr fields, then posts a message code
 * to TimerHandler, which updates the UI on the main thread. Requesting a code starts a
 * once-per-second countdown on the same handler, and the countdown keeps the request link
 * disabled. Verifying the code swaps to the password panel, and a successful save clears the
 * session and returns to login.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.CheckPasswordUtil;
import com.garralin.cloudquery_leader.util.PhoneNumUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

public class ForgetPasswordActivity extends BaseActivity {
    /**
     * Message codes posted by the worker threads, each selecting one branch in TimerHandler: code
     * request, password save, and code verification.
     */
    private static final int Get_Card = 1;
    private static final int Modify_Pwd = 2;
    private static final int Modify_show_Pwd = 3;
    /**
     * TimerNum counts elapsed ticks and num is the countdown length in seconds; the link shows num
     * minus TimerNum.
     */
    private int TimerNum=0;
    private int num = 60;
    /**
     * Set while a countdown runs, so the phone watcher does not re-enable the code link midway.
     */
    private boolean isCountingDown = false;
    private TextView tv_get_code;
    private LinearLayout ll_modifypwd;
    private LinearLayout ll_forgetpwd;
    private ProgressDialog mProgressDialog;
    private SurveyApp mApp;
    /**
     * Written by whichever worker thread finished last and read by TimerHandler once its message
     * arrives; strErr receives the error text from that same call.
     */
    private boolean m_bResult;
    private StringBuffer strErr = new StringBuffer();
    private StringBuffer strPassword = new StringBuffer();
    private EditText et_user_name;
    private EditText et_phone;
    private EditText et_code;
    private EditText et_newpwd;
    private EditText et_renewpwd;
    private EditText et_pwdtip;
    private View pwdtipView;
    /**
     * True while the password panel is shown; back navigation uses it to return to the phone panel
     * instead of closing.
     */
    private boolean isModifyPwd=false;
    private boolean isForgetPwd=true;
    /**
     * Set from the launch intent. When true, the screen opens straight on the password panel and
     * changes the password of the stored login rather than one recovered by SMS.
     */
    private boolean isResetPwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("手机号");
        setContentView(R.layout.activity_forget_password);
        mApp = (SurveyApp) getApplication();
        mProgressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog(mProgressDialog,0);
        // The defaults mean a launch without extras is treated as a forgotten-password flow with
        // reset mode off.
        if(getIntent()!=null){
            isForgetPwd = getIntent().getBooleanExtra("isForgetPwd",true);
            isResetPwd = getIntent().getBooleanExtra("isResetPwd",false);
        }
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_user_name.getWindowToken(), 0);
                // Closes the screen in reset mode or on the phone panel; otherwise steps back from
                // the password panel to the phone panel. onKeyDown applies the same rule to the
                // hardware back key.
                if (isResetPwd || !isModifyPwd)
                    finish();
                else {
                    isModifyPwd = false;
                    setTitle("手机号");
                    ll_forgetpwd.setVisibility(View.VISIBLE);
                    ll_modifypwd.setVisibility(View.GONE);
                }
            }
        });
        ll_modifypwd = (LinearLayout) findViewById(R.id.ll_modifypwd);
        ll_forgetpwd = (LinearLayout) findViewById(R.id.ll_forgetpwd);
        et_user_name = (EditText) findViewById(R.id.et_user_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        et_newpwd = (EditText) findViewById(R.id.et_newpwd);
        et_renewpwd = (EditText) findViewById(R.id.et_renewpwd);
        et_pwdtip = (EditText) findViewById(R.id.et_pswtip);
        pwdtipView = findViewById(R.id.view_pwdtip);
        et_user_name.setText("");
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        // The rule text from CheckPasswordUtil serves both as this hint and as the toast for
        // length and character failures.
        et_newpwd.setHint(CheckPasswordUtil.getPwdTips());
        // Reset mode wins over forget mode for the title; with both flags false the phone-number
        // title stays.
        String title = "手机号";
        if (isResetPwd){
            title="修改密码";
        }else if (isForgetPwd){
            title = "找回密码";
        }
        setTitle(title);
        // Reset mode skips the phone panel and its SMS verification altogether.
        if(isResetPwd){
            setmodifypwd();
        }
        Button bt_get_password = (Button) findViewById(R.id.bt_get_password);
        Button btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: new password empty, length,
                // allowed characters, equal to the initial password, confirmation empty, mismatch.
                // The save starts only when all of them pass.
                if (et_newpwd.getText().toString().trim().equals("")) {
                    ToastUtil.showMsg(ForgetPasswordActivity.this, "新密码不能为空！");
                }
                else
                {
                    // When checkPswLength reports true, the rules are shown and focus returns to
                    // the field. The length is taken from the untrimmed text, while the later
                    // checks use trimmed text.
                    if(CheckPasswordUtil.checkPswLength(et_newpwd.length())){
                        Toast.makeText(m_Activity, CheckPasswordUtil.getPwdTips(),Toast.LENGTH_SHORT).show();
                        et_newpwd.requestFocus();
                    }else if(!CheckPasswordUtil.isPswLegally(et_newpwd.getText().toString().trim())) {
                        Toast.makeText(m_Activity, CheckPasswordUtil.getPwdTips(), Toast.LENGTH_SHORT).show();
                        et_newpwd.requestFocus();
                    }else if(Common.isInitialPassword(et_newpwd.getText().toString().trim())){
                        Toast.makeText(m_Activity, "密码不能与初始密码相同", Toast.LENGTH_SHORT).show();
                        et_newpwd.requestFocus();
                    }else {
                        if (et_renewpwd.getText().toString().trim().equals("")) {
                            ToastUtil.showMsg(ForgetPasswordActivity.this, "确认新密码不能为空！");
                        } else if (!et_newpwd.getText().toString().trim().equals(et_renewpwd.getText().toString().trim())) {
                            ToastUtil.showMsg(ForgetPasswordActivity.this, "新密码与确认新新密码不一致！");
                        } else {
                            mProgressDialog.setTitle("密码修改中…");
                            mProgressDialog.show();
                            // The network call runs off the main thread; its result reaches the UI
                            // only through the Modify_Pwd message.
                            Thread mThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // In reset mode the password is changed using the user name
                                    // and old password saved in the "user" preferences. Otherwise
                                    // the new password is sent with the SMS code and the phone
                                    // number already verified on the phone panel.
                                    if (isResetPwd) {
                                        SharedPreferences userInfo = ForgetPasswordActivity.this.getSharedPreferences("user",MODE_PRIVATE);
                                        String strUserID = userInfo.getString("username", "");
                                        String strPassword = userInfo.getString("password", "");
                                        m_bResult = app.getSurveyLogic().changePassword(strUserID,
                                                et_newpwd.getText().toString().trim(), strPassword,et_pwdtip.getText().toString().trim(), strErr);
                                    } else {
                                        m_bResult = mApp.getSurveyLogic().resetPasswordFromServerNew(et_newpwd.getText().toString().trim(),
                                                et_code.getText().toString().trim(), et_phone.getText().toString().trim(),et_pwdtip.getText().toString().trim(), strErr);
                                    }
                                    // Posted whether the call succeeded or not, so the progress
                                    // dialog is dismissed in both cases.
                                    TimerHandler.sendEmptyMessage(Modify_Pwd);
                                }
                            });
                            mThread.start();
                        }
                    }
                }
            }
        });
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The link stays grey and disabled unless the whole current text is a valid mobile
                // number and no countdown is running.
                tv_get_code.setEnabled(false);
                tv_get_code.setTextColor(Color.parseColor("#B9B9B9"));
                if (isCountingDown || !PhoneNumUtil.isMobileNO(et_phone.getText().toString()))
                    return;
                tv_get_code.setEnabled(true);
                tv_get_code.setTextColor(Color.parseColor("#4287ff"));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        bt_get_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone and code must both be non-empty here. The phone format is checked only by
                // the watcher that enables the code link.
                if (et_phone.getText().toString().trim().equals("")) {
                    ToastUtil.showMsg(ForgetPasswordActivity.this, "手机号不能为空！");
                }
                else if (et_code.getText().toString().trim().equals("")) {
                    ToastUtil.showMsg(ForgetPasswordActivity.this, "验证码不能为空！");
                } else {
                    mProgressDialog.setTitle("数据加载中…");
                    mProgressDialog.show();

                    Thread mThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Verifies the phone and code by calling the reset endpoint with an
                            // empty password and hint; on success the Modify_show_Pwd branch opens
                            // the password panel.
                            m_bResult = mApp.getSurveyLogic().resetPasswordFromServerNew("",et_code.getText().toString().trim(), et_phone.getText().toString().trim(),"", strErr);
                            TimerHandler.sendEmptyMessage(Modify_show_Pwd);
                        }
                    });
                    mThread.start();
                }
            }
        });
        tv_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap cannot start another request or a second
                // countdown.
                tv_get_code.setEnabled(false);
                tv_get_code.setTextColor(Color.parseColor("#B9B9B9"));
                Thread mThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        m_bResult = mApp.getSurveyLogic().getCardFromServerNew(et_phone.getText().toString().trim(), strErr);
                        TimerHandler.sendEmptyMessage(Get_Card);
                    }
                });
                mThread.start();
                // Trace: the link first shows 60. Each tick adds one to TimerNum, so after one
                // second it shows 59. At the sixtieth tick TimerNum equals num and the link is
                // restored.
                TimerNum = 0;
                num = 60;
                isCountingDown = true;
                tv_get_code.setText("重新获取" + (num - TimerNum));
                TimerHandler.postDelayed(myTimerRun, 1000);
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown runnable so it no longer touches views once the activity is
        // destroyed.
        TimerHandler.removeCallbacks(myTimerRun);
    }
    /**
     * Created with the no-argument constructor during field initialisation, so it handles messages
     * on the thread that built the activity. Every UI update from a worker result happens here.
     */
    Handler TimerHandler = new Handler() {
        public void handleMessage(Message msg) {
            // A failed code request cancels the countdown early and re-enables the link so the
            // user can retry at once. A successful one moves focus to the code field and asks for
            // the keyboard.
            if (msg.what == Get_Card) {
                if (m_bResult) {
                    showSoftInputFromWindow(ForgetPasswordActivity.this, et_code);
                } else {
                    TimerHandler.removeCallbacks(myTimerRun);
                    isCountingDown = false;
                    tv_get_code.setEnabled(true);
                    tv_get_code.setTextColor(Color.parseColor("#4287ff"));
                    tv_get_code.setText("获取验证码");
                    ToastUtil.showMsg(ForgetPasswordActivity.this, strErr.toString());
                }
            } else if (msg.what == Modify_Pwd) {
                mProgressDialog.dismiss();
                if (m_bResult) {
                    ToastUtil.showMsg(ForgetPasswordActivity.this, "重置密码成功");
                    // On success the saved password is blanked and the expiry flag is reset to 0.
                    // Every collected activity is then finished and local data and sessions are
                    // cleared. Further requests are blocked, the push alias is unbound and marked
                    // for rebinding, the messaging client logs out, and the login screen is
                    // started.
                    SharedPreferences.Editor editor = ForgetPasswordActivity.this.getSharedPreferences("user", MODE_PRIVATE).edit();
                    editor.putString("password", "");
                    editor.commit();
                    finish();
                    SharedPrefrencesUtil.saveData(mContext,"user","pwd_out_of_date",0);
                    ActivityCollector.finishAll();
                    mApp.clearDbManager();
                    mApp.getSurveyLogic().clearSessions();
                    mApp.setCanContinueSendRequest(false);
                    mApp.unBindGetuiAlias(mApp.getUserID());
                    mApp.setNeedBindAlias(true);
                    NIMClient.getService(AuthService.class).logout();
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                } else {
                    ToastUtil.showMsg(ForgetPasswordActivity.this, strErr.toString());
                }
            } else if (msg.what == Modify_show_Pwd) {
                mProgressDialog.dismiss();
                if (m_bResult) {
                    setmodifypwd();
                } else {
                    ToastUtil.showMsg(ForgetPasswordActivity.this, strErr.toString());
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Re-posts itself every second until TimerNum reaches num. Removing its callbacks elsewhere is
     * what cancels it early.
     */
    Runnable myTimerRun = new Runnable() {
        @Override
        public void run() {
            TimerNum++;
            if (TimerNum == num) {
                isCountingDown = false;
                tv_get_code.setEnabled(true);
                tv_get_code.setTextColor(Color.parseColor("#4287ff"));
                tv_get_code.setText("获取验证码");
                TimerHandler.removeCallbacks(myTimerRun);
                return;
            }
            tv_get_code.setText("重新获取" + (num - TimerNum));
            TimerHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Clears all three password fields so text from an earlier visit is not reused, then shows the
     * password panel and hides the keyboard.
     */
    private void setmodifypwd() {
        et_newpwd.setText("");
        et_renewpwd.setText("");
        et_pwdtip.setText("");
        ll_forgetpwd.setVisibility(View.GONE);
        ll_modifypwd.setVisibility(View.VISIBLE);
        isModifyPwd = true;
        setTitle("修改密码");
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_user_name.getWindowToken(), 0);
    }

    /**
     * Makes the field focusable and focuses it, then sets the window's soft input mode to always
     * visible so the system shows the keyboard for this window.
     */
    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    /**
     * Launch helper that sets only the forget flag, leaving reset mode at its false default.
     */
    public static void startActivity(Context context,boolean isForgetPwd){
        Intent mIntent = new Intent(context,ForgetPasswordActivity.class);
        mIntent.putExtra("isForgetPwd",isForgetPwd);
        context.startActivity(mIntent);
    }
    /**
     * Launch helper for reset mode; when isResetPwd is true, the title and panel follow reset mode
     * whatever isForgetPwd holds.
     */
    public static void startActivity(Context context, boolean isForgetPwd, boolean isResetPwd){
        Intent mIntent = new Intent(context,ForgetPasswordActivity.class);
        mIntent.putExtra("isForgetPwd",isForgetPwd);
        mIntent.putExtra("isResetPwd",isResetPwd);
        context.startActivity(mIntent);
    }
    /**
     * 验证字符串是否同时含有数字和字母，且只由字母和数字组成。
     */
    public boolean isContainNumAndLetter(String str) {
        // Both flags are needed because the regex only proves every character is an ASCII letter
        // or digit. For example, "abc123" passes, "abc" fails for lack of a digit, and "ab1!"
        // fails the regex. An empty string fails because neither flag is set.
        boolean isDigit = false;
        boolean isLetter = false;
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i))) {
                isDigit = true;
            } else if (Character.isLetter(str.charAt(i))) {
                isLetter = true;
            }
        }
        String regex = "^[a-zA-Z0-9]+$";
        return isDigit && isLetter && str.matches(regex);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ((InputMethodManager) getSystemService(ForgetPasswordActivity.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(et_user_name.getWindowToken(), 0);
        // The keyboard is hidden on every key press. Back is consumed here and mirrors the toolbar
        // back button, while other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isResetPwd||!isModifyPwd)
                finish();
            else {
                isModifyPwd = false;
                setTitle("手机号");
                ll_forgetpwd.setVisibility(View.VISIBLE);
                ll_modifypwd.setVisibility(View.GONE);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
