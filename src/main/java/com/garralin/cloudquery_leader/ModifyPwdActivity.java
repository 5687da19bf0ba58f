/*
 * Lets a signed-in user change the password, either by typing the current one or, when started
 * with a phone number and verification code, by having the server reset it with that code.
 * onCreate reads the extras and hides the current-password row and the phone link in the phone
 * flow. modifyPwd validates the input and runs the server call on a worker thread, which stores
 * its outcome in m_bResult and strErr and posts SERVER_RETURN to handler. On success handler
 * clears the saved password, finishes the activities, tears down the session and push alias, logs
 * out of the IM service and opens the login screen.
 */
package com.garralin.cloudquery_leader;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.CheckPasswordUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

public class ModifyPwdActivity extends BaseActivity {
	/**
	 * Extra keys shared by the three-argument startActivity and onCreate; both values must be
	 * non-empty for the phone flow.
	 */
	private static final String EXTRA_PHONE_NUM = "phone_num";
	private static final String EXTRA_VERIFY_CODE = "verify_code";


	private String curpwd;
	/**
	 * Written by the worker thread in modifyPwd and read on the main thread by handler once
	 * SERVER_RETURN arrives.
	 */
	private boolean m_bResult;
	private String newpwd;
	private String renewpwd;
	/**
	 * Passed to the server call, which may add its error text; handler appends a failure suffix
	 * before showing it.
	 */
	private StringBuffer strErr;
	private SurveyApp mApp;
	private ProgressDialog m_progressDialog;
	private EditText et_curpwd, et_newpwd, et_renewpwd, et_pswtip;
	private Button btn_ok;
	private View curPwdView;
	private View modifyByPhoneView;

	private String phoneNum;
	private String verifyCode;


	private void initClick() {
		// 点击修改密码
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				modifyPwd();
			}
		});

		//通过手机号修改
		modifyByPhoneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ForgetPasswordActivity.startActivity(mContext,false);
			}
		});

	}

	@Override
	protected void onDestroy() {
		// The dialog is created in initUI during onCreate, so it exists here; dismissing it keeps
		// its window from leaking if the activity ends while a request is still running.
		m_progressDialog.dismiss();
		super.onDestroy();
	}
	
	private void initUI() {
		m_progressDialog = new ProgressDialog(this);
		Common.SetProgressDialog(m_progressDialog, 0);

		strErr = new StringBuffer();
		m_bResult = false;
		curPwdView = findViewById(R.id.activity_modifypwd_curpwd);
		et_curpwd = (EditText) findViewById(R.id.activity_modifypwd_et_curpwd);
		et_newpwd = (EditText) findViewById(R.id.activity_modifypwd_et_newpwd);
		et_renewpwd = (EditText) findViewById(R.id.activity_modifypwd_et_renewpwd);
		et_pswtip = (EditText) findViewById(R.id.activity_modifypwd_et_pswtip);
		btn_ok = (Button) findViewById(R.id.activity_modifypwd_btn_ok);
		modifyByPhoneView = findViewById(R.id.activity_modifypwd_by_phone);
		// The hint shows the same rule text that the length and character toasts in modifyPwd
		// display.
		et_newpwd.setHint(CheckPasswordUtil.getPwdTips());
	}

	/**
	 * Built with the no-argument constructor, so it binds to the thread that creates the activity.
	 * It dismisses the dialog for any message but acts only on SERVER_RETURN.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			m_progressDialog.dismiss();
			if (SERVER_RETURN == msg.what) {
				if (!m_bResult) {
					strErr.append("--修改密码失败！");
					Toast.makeText(m_Activity, strErr, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(m_Activity, "修改密码成功", Toast.LENGTH_SHORT).show();

					// 密码设为空，强制重新登录
					SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("password", "");
					editor.commit();

					finish();
					SharedPrefrencesUtil.saveData(mContext, "user","pwd_out_of_date",0);

					// Closes the activities held by ActivityCollector; session data, push alias
					// and IM login are then cleared, and LoginActivity is started last.
					ActivityCollector.finishAll();
					mApp.clearDbManager();
					mApp.getSurveyLogic().clearSessions();
					// 登出后不再继续发送请求
					mApp.setCanContinueSendRequest(false);
					// 解绑别名，并标记之后需要重新绑定别名
					mApp.unBindGetuiAlias(mApp.getUserID());
					mApp.setNeedBindAlias(true);
					//退出网易云信的登录
					NIMClient.getService(AuthService.class).logout();


					Intent intent = new Intent(mContext,LoginActivity.class);
					mContext.startActivity(intent);
				}
			}
		}

	};

	/**
	 * Checks run in a fixed order: empty fields, length, allowed characters, not the initial
	 * password, confirmation match, tip differs, current password, new differs from current, then
	 * online login and network. The first failure shows a toast, focuses the field and returns.
	 * The server is called only when all checks pass. In the phone flow (phone number and code
	 * both given) the current password is neither required nor compared, and the server resets
	 * the password with the code instead.
	 */
	private void modifyPwd() {
		curpwd = et_curpwd.getText().toString().trim();
		newpwd = et_newpwd.getText().toString().trim();
		renewpwd = et_renewpwd.getText().toString().trim();
		// Derived from the extras read in onCreate. For example, a phone number with an empty code
		// gives false, so the current password is required again.
		final boolean byPhone = !TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(verifyCode);
		if (!byPhone && "".equals(curpwd)) {
			Toast.makeText(m_Activity, "当前密码不能为空，请输入当前密码", Toast.LENGTH_SHORT).show();
			et_curpwd.requestFocus();
			return;
		}
		if ("".equals(newpwd)) {
			Toast.makeText(m_Activity, "新密码不能为空，请输入新密码", Toast.LENGTH_SHORT).show();
			et_newpwd.requestFocus();
			return;
		}
		if ("".equals(renewpwd)) {
			Toast.makeText(m_Activity, "确认密码不能为空，请输入确认密码", Toast.LENGTH_SHORT).show();
			et_renewpwd.requestFocus();
			return;
		}
		// A true result from checkPswLength rejects the password, with the same tip text used as
		// the field hint.
		if(CheckPasswordUtil.checkPswLength(newpwd.length())){
			Toast.makeText(m_Activity, CheckPasswordUtil.getPwdTips(), Toast.LENGTH_SHORT).show();
			et_newpwd.requestFocus();
			return;
		}

		if(!CheckPasswordUtil.isPswLegally(newpwd)){
			Toast.makeText(m_Activity, CheckPasswordUtil.getPwdTips(), Toast.LENGTH_SHORT).show();
			et_newpwd.requestFocus();
			return;
		}

		if(Common.isInitialPassword(newpwd)){
			Toast.makeText(m_Activity,"新密码不能与初始密码一致",Toast.LENGTH_SHORT).show();
			et_newpwd.requestFocus();
			return;
		}

		if (!newpwd.equals(renewpwd)) {
			Toast.makeText(m_Activity, "新密码与确认密码不一致", Toast.LENGTH_SHORT).show();
			et_newpwd.requestFocus();
			return;
		}

		// The trimmed tip is compared with the new password; an empty tip always passes because
		// newpwd is non-empty by this point.
		if (et_pswtip.getText().toString().trim().equals(newpwd)) {
			Toast.makeText(m_Activity, "为保障安全，密码提示不得与密码一致", Toast.LENGTH_SHORT).show();
			et_pswtip.requestFocus();
			return;
		}

		String pwdFromXml = getSharedPreferences("user", MODE_PRIVATE).getString(
				"password", "");
		// The current password is compared only when one is saved and not in the phone flow. An
		// empty saved value, as left after a successful change, skips this check.
		if (!byPhone && !TextUtils.isEmpty(pwdFromXml)) {
			if (!curpwd.equals(pwdFromXml)) {
				Toast.makeText(m_Activity, "当前密码输入错误，请重新输入", Toast.LENGTH_SHORT).show();
				et_curpwd.requestFocus();
				return;
			}
		}

		//判断用户要设置的新密码和当前密码是否相同
		if(curpwd.equals(newpwd)){
			ToastUtil.showMsg(m_Activity,"新密码不能与当前密码一致！");
			et_newpwd.requestFocus();
			return;
		}

		// The offline and network checks come after all input checks, so input errors are reported
		// even without a connection.
		if(!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
			return;
		}

		// 当前网络是否可用
		if (!ConnectUtil.isNetworkConnected(m_Activity)) {
			ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}

		// Shown before the thread starts; handler dismisses it when SERVER_RETURN arrives.
		m_progressDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {

				// Runs off the main thread. The username comes from the same "user" preferences
				// that hold the saved password.
				SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
				String username = sp.getString("username", "");
				m_bResult = byPhone ? app.getSurveyLogic().resetPasswordFromServerNew(newpwd, verifyCode, phoneNum, et_pswtip.getText().toString().trim(), strErr)
						: app.getSurveyLogic().changePassword(username, newpwd,curpwd,et_pswtip.getText().toString().trim(), strErr);

				// Hands control back to the main thread, where handler reads m_bResult.
				handler.sendEmptyMessage(SERVER_RETURN);
			}
		}).start();

	}

	private static final int SERVER_RETURN = 1;

	/**
	 * 启动当前activity的入口方法
	 */
	public static void startActivity(Context context){
		Intent intent = new Intent(context,ModifyPwdActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 启动当前activity的入口方法
	 */
	public static void startActivity(Context context,String phoneNum,String verifyCode){
		Intent intent = new Intent(context,ModifyPwdActivity.class);
		intent.putExtra(EXTRA_PHONE_NUM,phoneNum);
		intent.putExtra(EXTRA_VERIFY_CODE,verifyCode);
		context.startActivity(intent);
	}


	/**
	 * 验证密码中是否包含数字和字母
	 */
	public boolean isContainNumAndLetter(String pwd){
		boolean result = false;
		// 标识，一个字符串中是否既包含数字也包含字母
		boolean containNum = false,containLetter = false;

		// Each character counts as a digit, a letter or neither. Character.isLetter also accepts
		// non-ASCII letters.
		for (int i=0;i<pwd.length();i++){
			if(Character.isDigit(pwd.charAt(i))){
				containNum = true;
			}else {
				if(Character.isLetter(pwd.charAt(i))){
					containLetter = true;
				}
			}

		}

		// The regex then limits the whole string to ASCII letters and digits. For example,
		// "abc123" gives true, "abc" gives false for lacking a digit, "ab1!" fails at the regex,
		// and an empty string gives false.
		if(containNum && containLetter){
			result = pwd.matches("^[a-zA-Z0-9]+$");
		}

		return result;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypwd);
		setTitle("修改密码");
		mApp = (SurveyApp) getApplication();
		initUI();
		initClick();
		// Both views are visible by default and hidden only below, when both extras are present.
		curPwdView.setVisibility(View.VISIBLE);
		modifyByPhoneView.setVisibility(View.VISIBLE);
		if(getIntent() != null){
			phoneNum = getIntent().getStringExtra(EXTRA_PHONE_NUM);
			verifyCode = getIntent().getStringExtra(EXTRA_VERIFY_CODE);
			if(!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(verifyCode)){
				curPwdView.setVisibility(View.GONE);
				modifyByPhoneView.setVisibility(View.GONE);
			}
		}
	}
}
