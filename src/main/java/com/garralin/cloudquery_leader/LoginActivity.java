/*
 * Checks the typed credentials. With a network it logs in on a worker thread; without one it logs
 * in offline against the credentials saved by an earlier online login. A successful online login
 * saves the credentials, fetches and saves the storage bucket details, loads cached project lists
 * and photo settings, signs in to the messaging SDK and opens MainActivity. Offline login restores
 * what it can from preferences instead. A "cloud_shape_wkt" extra received at launch is passed on
 * to MainActivity.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.gallery.bean.PhotoConfig;
import com.garralin.cloudquery_leader.regist.activity.RegistActivity;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.UpdateApkUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录：有网络时通过服务器登录，无网络时用本机保存的账号密码离线登录，成功后进入主界面。
 */
public class LoginActivity extends Activity {
    private Context mContext;
    private SurveyApp mApp;
    private ProgressDialog mProgressDialog;
    private EditText et_username;
    private EditText et_password;
    /**
     * Collects the error text from the login and storage calls; afterLogin reads it to choose the
     * message.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Passed to the login call on every attempt and cleared before each one.
     */
    private List<PubDef.AreaEntity> serverAreaList = new ArrayList<>();
    private String mCloudShapeWkt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ActivityCollector.addActivity(this);
        mContext = this;
        mApp = (SurveyApp) getApplication();
        mProgressDialog = new ProgressDialog(mContext);
        mCloudShapeWkt = getIntent().getStringExtra("cloud_shape_wkt");

        et_username = findViewById(R.id.login_username_et);
        et_password = findViewById(R.id.login_password_et);
        // Pre-fills the last login name that afterLogin saved.
        et_username.setText((String) SharedPrefrencesUtil.getData(mContext, "user", "loginname", ""));
        ((TextView) findViewById(R.id.login_version_tv)).setText(Common.VERSION_BETA + SurveyApp.getLocalVersion(this));
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.login_regist_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, RegistActivity.class));
            }
        });
        findViewById(R.id.login_forget_pwd_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ForgetPasswordActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        ActivityCollector.removeActivity(this);
    }

    private void login() {
        // Both values are trimmed, so input made only of spaces counts as empty.
        final String loginName = et_username.getText().toString().trim();
        final String password = et_password.getText().toString().trim();
        if (TextUtils.isEmpty(loginName)) {
            ToastUtil.showMsg(mContext, "请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showMsg(mContext, "请输入密码");
            return;
        }
        // Without a network the server is not contacted at all.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            offlineLogin(loginName, password);
            return;
        }
        mProgressDialog.setTitle("登录中…");
        mProgressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                PubDef.GwLoginInfo loginInfo = new PubDef.GwLoginInfo();
                loginInfo.longMode = 0;
                loginInfo.loginName = loginName;
                loginInfo.passWord = password;
                serverAreaList.clear();
                final boolean bResult = mApp.getSurveyLogic().login(UpdateApkUtil.getVersionName(mContext), mApp,
                        loginInfo, PhoneUtil.getIMEI(mContext), PhoneUtil.getMyUUID(mContext), null, serverAreaList, mApp.getMyAccount(), false, strErr);
                if (bResult) {
                    // Storage details are requested only after a successful login. Their boolean
                    // result decides whether initApplyOss saves the fetched bucket or falls back
                    // to the saved one.
                    initApplyOss(mApp.getSurveyLogic().getapplyOSS(getApplyOss(), strErr));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // afterLogin touches the dialog, shows toasts and starts an activity, so
                        // it is posted back to the UI thread.
                        afterLogin(bResult, loginName, password);
                    }
                });
            }
        }).start();
    }

    private void afterLogin(boolean bResult, String loginName, String password) {
        if (mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        String err = strErr.toString();
        if (!bResult) {
            if (err.contains("密码") && err.contains("过期")) {
                SharedPrefrencesUtil.saveData(mContext, "user", "pwd_out_of_date", 1);
            } else {
                // Codes 1 to 6 map to fixed messages, a "7-" prefix carries text to show, and
                // anything else is shown after "登录失败：". replace removes every "7-" in the text,
                // not only the prefix.
                if (err.equals("1")) {
                    ToastUtil.showMsg(mContext, "用户不存在");
                } else if (err.equals("2")) { // 2：用户名或密码错误
                    ToastUtil.showMsg(mContext, "用户名或密码错误");
                } else if (err.equals("3")) {
                    ToastUtil.showMsg(mContext, "数据表中该用户没有simid");
                } else if (err.equals("4")) {
                    ToastUtil.showMsg(mContext, "登录账户与设备已绑定，请修改账户信息！");
                } else if (err.equals("5")) {
                    ToastUtil.showMsg(mContext, "该用户已绑定sim卡id");
                } else if (err.equals("6")) {
                    ToastUtil.showMsg(mContext, "审核中...");
                } else if (err.startsWith("7-")) {
                    ToastUtil.showMsg(mContext, err.replace("7-", ""));
                } else {
                    ToastUtil.showMsg(mContext, "登录失败：" + err);
                }
                return;
            }
        }
        // offlineLogin later compares against these saved values. commit writes synchronously,
        // before the main screen opens.
        SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
        editor.putString("loginname", loginName);
        editor.putString("password", password);
        editor.putInt("loginmode_2.13", 0);
        editor.commit();

        mApp.setLogin(true);
        mApp.setOnlineLogin(true);
        // The display name comes from the saved "username" entry, not from the login response.
        mApp.setUserName((String) SharedPrefrencesUtil.getData(mContext, "user", "username", ""));
        loadCachedItems();
        loginNIM();
        UserDbManager.getInstance(mContext).updateUserInfo(mApp.getMyAccount(), new StringBuffer(err));
        toMain();
    }

    /**
     * 离线登录：账号密码须与本机保存的一致
     */
    private void offlineLogin(String loginName, String password) {
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        // An empty saved password means none is stored on this device, so offline login is refused
        // with a network message.
        String storedPwd = sp.getString("password", "");
        if (TextUtils.isEmpty(storedPwd)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // Both the name and the password must equal the saved pair exactly, compared after the
        // typed values were trimmed.
        if (!loginName.equals(sp.getString("loginname", "")) || !password.equals(storedPwd)) {
            ToastUtil.showMsg(mContext, "用户名或密码错误");
            return;
        }
        ToastUtil.showMsg(this, "离线登录，部分功能不能用！");
        mApp.setUserID(sp.getString("userId", ""));
        // A database failure only shows its error; offline login continues.
        if (!mApp.initDbManager(strErr)) {
            ToastUtil.showMsg(mContext, strErr.toString());
        }
        // The saved role id is used, and "10007" is the fallback when the entry is missing.
        mApp.setRoleId(sp.getString("roleId", "10007"));
        mApp.setLogin(true);
        mApp.setOnlineLogin(false);
        mApp.setUserName(sp.getString("username", ""));
        // Offline, the bucket and endpoint always come from preferences.
        initApplyOss(false);
        UserDbManager.getInstance(this).getImageSourceListFromDb(mApp.getImageSourceList(), strErr);
        loadCachedItems();
        toMain();
    }

    private PubDef.ApplyOss getApplyOss() {
        // Created lazily so that the login call and initApplyOss share the single instance held by
        // mApp.
        if (mApp.getApplyOss() == null) {
            mApp.setApplyOss(new PubDef.ApplyOss());
        }
        return mApp.getApplyOss();
    }

    /**
     * 存储桶信息：获取成功时保存，否则用保存的；并据此得到头像地址
     */
    private void initApplyOss(boolean isFromServer) {
        PubDef.ApplyOss applyOss = getApplyOss();
        if (isFromServer) {
            SharedPrefrencesUtil.saveData(mContext, "user", "oss_bucket", applyOss.bucket);
            SharedPrefrencesUtil.saveData(mContext, "user", "oss_endPoint", applyOss.endpoint);
        } else {
            applyOss.bucket = (String) SharedPrefrencesUtil.getData(mContext, "user", "oss_bucket", "");
            applyOss.endpoint = (String) SharedPrefrencesUtil.getData(mContext, "user", "oss_endPoint", "");
        }
        String imgUrl = (String) SharedPrefrencesUtil.getData(mContext, "user", "user_imgurl", "");
        String imgUrlPath = "";
        if (!TextUtils.isEmpty(applyOss.bucket) && !TextUtils.isEmpty(applyOss.endpoint) && !TextUtils.isEmpty(imgUrl)) {
            // 允许匿名访问后 url 为 http://{bucketName}.{endPoint}/{imagePath}
            imgUrlPath = "http://" + applyOss.bucket + "." + applyOss.endpoint.replaceFirst("^http://", "") + File.separator + imgUrl;
        }
        mApp.setUserImgUrl(imgUrlPath);
        SharedPrefrencesUtil.saveData(mContext, "user", "full_user_imgurl", imgUrlPath);
    }

    /**
     * 缓存的数据中心项目、分析项目和拍摄配置
     */
    private void loadCachedItems() {
        // 按用户缓存在 user_{userId} 中
        String userPrefs = "user_" + SharedPrefrencesUtil.getData(mContext, "user", "userId", "");
        String cloudItems = (String) SharedPrefrencesUtil.getData(mContext, userPrefs, "cloudItems", "");
        if (!TextUtils.isEmpty(cloudItems)) {
            // Cached lists are appended to whatever mApp already holds.
            mApp.getCloudNodeList().addAll(JSON.parseArray(cloudItems, CloudNode.class));
        }
        String analyseItems = (String) SharedPrefrencesUtil.getData(mContext, userPrefs, "analyseItems", "");
        if (!TextUtils.isEmpty(analyseItems)) {
            mApp.getAnalyseNodeList().addAll(JSON.parseArray(analyseItems, CloudNode.class));
        }
        // Photo settings are read from the shared "user" file, not from the per-user one.
        String photoConfigs = (String) SharedPrefrencesUtil.getData(mContext, "user", "photoConfigs", "");
        if (TextUtils.isEmpty(photoConfigs)) {
            // 无缓存时使用默认拍摄配置
            photoConfigs = "[{\"areamin\":0,\"areamax\":20,\"photomin\":0,\"photomax\":24,\"videomin\":0,\"videomax\":3,\"dronemin\":0,\"dronemax\":999}," +
                    "{\"areamin\":20,\"areamax\":200,\"photomin\":0,\"photomax\":36,\"videomin\":0,\"videomax\":5,\"dronemin\":0,\"dronemax\":999}," +
                    "{\"areamin\":200,\"areamax\":99999,\"photomin\":0,\"photomax\":48,\"videomin\":0,\"videomax\":10,\"dronemin\":0,\"dronemax\":999}]";
        }
        // With the default string this adds three area bands, 0–20, 20–200 and 200–99999, allowing
        // at most 24, 36 and 48 photos and 3, 5 and 10 videos respectively.
        mApp.getPhotoConfigs().addAll(JSON.parseArray(photoConfigs, PhotoConfig.class));
    }

    private void loginNIM() {
        // Uses the accid and token held by mApp's account.
        LoginInfo info = new LoginInfo(mApp.getMyAccount().accid, mApp.getMyAccount().token);
        NIMClient.getService(AuthService.class).login(info);
    }

    private void toMain() {
        Intent intent = new Intent(mContext, MainActivity.class);
        if (mCloudShapeWkt != null) {
            intent.putExtra("cloud_shape_wkt", mCloudShapeWkt);
        }
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so pressing back in MainActivity
        // does not return to it.
        finish();
    }
}
