/*
 * Shows the app's icon, name and installed version next to the update time and log stored in the
 * local user database, and reveals a new-version marker when the server version kept by the
 * application object is numerically higher. Tapping check-update works only after an online login.
 * It then installs only when the server version is greater. On API 26 and up, if this app may not
 * install packages, the unknown-sources settings page opens first. Returning from that page with
 * RESULT_OK leads on to the install step. The permission link opens WebActivity.
 */
package com.garralin.cloudquery_leader;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.util.AppInfoUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.UpdateApkUtil;

/**
 * 版本信息界面
 */
public class VersionActivity extends BaseActivity {
    private PubDef.ApkInfo apkInfo;
    private TextView versionTimeTv; // 更新时间
    private TextView newContentTv; // 更新内容
    private TextView versionNameTv; // 当前版本号
    private ImageView appIv; // 应用程序图标
    private TextView appNameTv; // 应用程序名称
    private View checkUpdateView;
    private TextView permission;
    private StringBuffer strErr = new StringBuffer();
    /**
     * Stays 0 when the application holds no server ApkInfo or version, so code > versionName is
     * false for any positive installed version and checkUpdate reports that the app is up to date.
     */
    private double code = 0;
    private double versionName;
    private SurveyApp mApp;
    private static final String TAG = "VersionActivity";

    private static final int SERVER_UPDATE = 0x0001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 202 is the request code used when opening the unknown-sources settings page, so only a
        // successful return from there starts the install.
        if (resultCode == RESULT_OK && requestCode == 202) {
            installApk();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);

        setTitle("版本信息");

        mApp = (SurveyApp) this.getApplication();
        InitUI();
    }

    /**
     * 初始化界面里的控件
     */
    private void InitUI() {
        appIv = findViewById(R.id.activity_version_app_iv);
        appNameTv = findViewById(R.id.activity_version_app_name);
        versionNameTv = findViewById(R.id.activity_vetsion_name);
        versionTimeTv = findViewById(R.id.activity_version_time);
        newContentTv = findViewById(R.id.activity_version_new);
        checkUpdateView = findViewById(R.id.activity_version_checkupdate);
        permission = findViewById(R.id.permission);
        LinearLayout ll = findViewById(R.id.ll_detection_update);
        // 设置应用程序图标
        try {
            appIv.setImageDrawable(AppInfoUtil.getAppIcon(this));
        } catch (Exception e) {
            LogUtils.e(TAG, "获取App图标失败！---" + e.getMessage());
            appIv.setImageResource(R.drawable.ic_launcher);
        }
        // 设置应用程序名称
        try {
            appNameTv.setText(AppInfoUtil.getAppName(this));
        } catch (Exception e) {
            LogUtils.e(TAG, "获取App名称失败！---" + e.getMessage());
            appNameTv.setText("");
        }

        //检测是否有新版本
        checkUpdateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否是离网登录
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(VersionActivity.this, "离线登录状态，不支持使用该功能!");
                    return;
                }
                checkUpdate();
            }
        });

        // Version names are compared as doubles; for example, an installed "1.2" and a server
        // "1.3" give 1.3 > 1.2, so the marker layout is shown. A name that is not a number throws
        // NumberFormatException here, during onCreate.
        versionName = Double.parseDouble(UpdateApkUtil.getVersionName(this));
        versionNameTv.setText("当前版本：" + versionName);//获取当前APP版本号
        if (mApp.getApkInfo() != null && mApp.getApkInfo().version != null) {
            code = Double.parseDouble(mApp.getApkInfo().version);
            ll.setVisibility(code > versionName ? View.VISIBLE : View.GONE); //判断服务端的版本号是否大于当前版本号，如果大于就显示新的图标
        }

        apkInfo = new PubDef.ApkInfo();
        // getApkVersion fills apkInfo and returns true on success, with error text going into
        // strErr; on false, the time and content views keep their layout text.
        if (UserDbManager.getInstance(m_Activity).getApkVersion(apkInfo, strErr)) {
            versionTimeTv.setText(("更新时间：") + apkInfo.createTime);
            newContentTv.setText(("更新内容：") + "\n" + apkInfo.log);
        }
        permission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到权限页
                Intent intent = new Intent(m_Activity, WebActivity.class);
                startActivity(intent);
            }
        });
    }

    private void checkUpdate() {
        // Both values are set once in InitUI, so a server version that changes after this screen
        // opens is not seen here.
        if (code > versionName) {//若服务器内的版本号大于当前版本号，检查安装权限后安装
            setInstallPermission();
            UpdateApkUtil.setOnUpdateApkListener(null);
        } else {
            ToastUtil.showMsg(this, "当前已是最新版本...");
        }
    }

    private void installApk() {
        UpdateApkUtil.processVersion(this, mApp);
    }

    //跳转到允许安装未知来源应用的设置页
    private void toInstallPermissionSettingIntent() {
        //获取当前apk包URI，并设置到intent中（因为后续需要知道是给哪个应用赋予权限）
        Uri packageURI = Uri.parse("package:" + getPackageName());
        // The package URI points the settings page at this app's own entry, and the request code
        // ties the result back to onActivityResult.
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI), 202);
    }

    //判断是否有设置apk权限
    public void setInstallPermission() {
        //先判断手机是否有权限安装APP
        if (Build.VERSION.SDK_INT >= 26 && !this.getPackageManager().canRequestPackageInstalls()) {    //没有权限
            toInstallPermissionSettingIntent();
        } else {
            installApk();
        }
    }
}
