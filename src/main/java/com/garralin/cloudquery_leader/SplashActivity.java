/*
 * Splash screen that decides how the app starts. It shows a privacy notice on first run, checks
 * for an update, and stops on developer mode, root or a virtual environment. It then looks for
 * listed fake-location apps and logs in online or offline before opening the main or login screen.
 * Control runs onStart → onAppStart → initUpdateApk (worker thread) → Upload_APK → initData →
 * initCheck (worker thread) → afterCheck (UI thread) → startLogin → loginRun (worker thread) →
 * SERVER_LOGIN → afterLogin. Worker threads share fields such as strErr, m_bResult and loginInfo
 * with the UI thread and return control only through mHandler or runOnUiThread.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader.adapter.PicPagerAdapter;
import com.garralin.cloudquery_leader.app.AppInfo;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.gallery.bean.PhotoConfig;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.permission.annotation.PermissionDenied;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.UpdateApkUtil;
import com.garralin.cloudquery_leader.view.GwContentWrapDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.WebViewDialog;
import com.garralin.cloudquery_leader.wyjz.bean.Task;
import com.garralin.cloudquery_leader.wyjz.db.WyjzDbManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.lahm.library.EasyProtectorLib;
import com.lahm.library.VirtualApkCheckUtil;

import org.json.JSONArray;
import org.json.JSONException;
import androidx.core.content.ContextCompat;

public class SplashActivity extends Activity {

    private static final String TAG = "SplashActivity";
    /**
     * Set to this in onCreate. Package-private so ProductIdDialogListener can build its dialog and
     * toasts with it.
     */
    Context mContext;
    private View blueView;
    private View redView;
    private TextView version_num;
    private RelativeLayout vpParent;
    private TextView fiveDaySkip;
    private ViewPager activitySplshVp;
    private ImageView splashLogin;
    private ImageView iv_loading;
    private TextView tv_skip;
    private View loginingView;
    private TextView tv_time_logining;

    private SurveyApp mApp;
    private ProgressDialog mProgressDialog;
    /**
     * Shared error buffer passed to the SurveyLogic calls on worker threads and read later on the
     * UI thread. afterLogin chooses its branch from this text when the login fails.
     */
    private StringBuffer strErr = new StringBuffer();
    private String thirdName;
    private String thirdPassword;
    /**
     * Built from the "user" preferences in startLogin just before loginRun is started, and read by
     * loginRun on its worker thread.
     */
    private PubDef.GwLoginInfo loginInfo;
    private List<LandGradeEntity> landGradeList = new ArrayList<>();
    private List<TaskBiz> bizList = new ArrayList<TaskBiz>();
    private List<TaskPrj> ybrwPrjList = new ArrayList<>();
    private List<Task> taskList = new ArrayList<Task>();

    /**
     * Written by loginRun on the worker thread and read by afterLogin after SERVER_LOGIN arrives,
     * so it always holds the result of the most recent login call.
     */
    private boolean m_bResult = false;
    /**
     * Cleared at the start of each loginRun so entries from an earlier attempt do not stay in the
     * list handed to login.
     */
    private List<PubDef.AreaEntity> serverAreaList = new ArrayList<>();
    private PubDef.VersionEntity areacodeVersionEntity = new PubDef.VersionEntity();

    private WebViewDialog webViewDialog;
    private int skipTime = 1500;

    private List<Integer> pics = new ArrayList<>();

    private PicPagerAdapter<Integer> picPagerAdapter;

    /**
     * Seconds shown in tv_time_logining. It is reset to 0 whenever the logging-in overlay is shown
     * and increased by loginingTimeRun.
     */
    private int loginingTimeLength = 0;
    /**
     * Set when the skip button is tapped.
     */
    private boolean isSkip = false;
    /**
     * Set when the update dialog is dismissed. The skip button then no longer starts the checks,
     * because the dismiss callback has already done so.
     */
    private boolean isTime = false;
    /**
     * Set in onCreate. When no update is pending, initData starts the checks at once instead of
     * waiting for a tap.
     */
    private boolean needAutoInto = false;
    /**
     * Makes startLogin run only once. It is reset to false on the offline early exits so a later
     * tap can retry.
     */
    private boolean isStartLogin = false;
    private String mCloudShapeWkt = null;

    private float fx = 0.0F;
    private float fy = 0.0F;
    private float ex = 0.0F;
    private float ey = 0.0F;
    private volatile boolean isInventedLocation = false;

    /**
     * what codes handled by mHandler. SERVER_LOGIN is posted by loginRun and Upload_APK by
     * initUpdateApk.
     */
    private static final int SERVER_LOGIN = 1;
    private static final int SERVER_LAYER_TYPE = 2;
    private static final int SERVER_IMAGE_SOURCE = 4;
    private static final int SERVER_LANDGRADE_LABEL = 5;
    public static final int Upload_APK = 13;

    /**
     * Posts itself again every 1000 ms, so the counter goes up once a second until onDestroy
     * removes it from mHandler.
     */
    private Runnable loginingTimeRun = new Runnable() {
        @Override
        public void run() {
            loginingTimeLength++;
            tv_time_logining.setText(loginingTimeLength + "");
            mHandler.postDelayed(loginingTimeRun, 1000);
        }
    };
    /**
     * Runs on a worker thread started by startLogin. After a successful login it also loads the
     * storage settings, builds the avatar URL and loads cached lists into the app. It always ends
     * by posting SERVER_LOGIN, so afterLogin runs on the UI thread whether the login worked or
     * not.
     */
    private Runnable loginRun = new Runnable() {
        @Override
        public void run() {
            serverAreaList.clear();
            m_bResult = mApp.getSurveyLogic().login(UpdateApkUtil.getVersionName(SplashActivity.this), mApp,  
            		loginInfo, PhoneUtil.getIMEI(mContext), PhoneUtil.getMyUUID(mContext), null, serverAreaList, mApp.getMyAccount(), false, strErr);
            if (m_bResult) {
            	// A missing isBindAlias entry defaults to false, so an account that has never
            	// bound an alias is marked as needing one.
            	if (!(boolean)SharedPrefrencesUtil.getData(mContext, "user", "isBindAlias", false)) {
                    mApp.setNeedBindAlias(true);
                } else {
                	mApp.setNeedBindAlias(false);
                }

                // Creates the holder first so getapplyOSS has an object to fill, and the fallback
                // below has one to write into.
                if (mApp.getApplyOss() == null) {
                    mApp.setApplyOss(new PubDef.ApplyOss());
                }
                // This local variable hides the field, so a failed storage-settings request cannot
                // turn a successful login into a failure in afterLogin.
                boolean m_bResult = mApp.getSurveyLogic().getapplyOSS(mApp.getApplyOss(), strErr);
                if (m_bResult) {
                    SharedPrefrencesUtil.saveData(mContext, "user", "oss_bucket", mApp.getApplyOss().bucket);
                    SharedPrefrencesUtil.saveData(mContext, "user", "oss_endPoint", mApp.getApplyOss().endpoint);
                } else {
                    mApp.getApplyOss().bucket = (String)SharedPrefrencesUtil.getData(mContext, "user", "oss_bucket", "");
                    mApp.getApplyOss().endpoint = (String)SharedPrefrencesUtil.getData(mContext, "user", "oss_endPoint", "");
                }
                String imgUrl = (String)SharedPrefrencesUtil.getData(mContext, "user", "user_imgurl", "");
                if (mApp.getApplyOss() !=null && !TextUtils.isEmpty(mApp.getApplyOss().bucket) && !TextUtils.isEmpty(mApp.getApplyOss().endpoint) && !TextUtils.isEmpty(imgUrl)){
                    // 允许匿名访问后 url 为 http://{bucketName}.{endPoint}/{imagePath}
                    String imgUrlPath = "http://" +mApp.getApplyOss().bucket +"."+ mApp.getApplyOss().endpoint.replaceFirst("^http://", "")+ File.separator+ imgUrl;
                    mApp.setUserImgUrl(imgUrlPath);
                    SharedPrefrencesUtil.saveData(mContext, "user", "full_user_imgurl", imgUrlPath);
                } else {
                    // If any part is missing, both the in-memory URL and the saved full URL are
                    // cleared, so an earlier value does not remain.
                    mApp.setUserImgUrl("");
                    SharedPrefrencesUtil.saveData(mContext, "user", "full_user_imgurl", "");
                }

                //获取离线数据中心项目
                getOfflineCloudItem();

                //获取离线分析项目
                getOfflineAnalyseItem();

                getOfflinePhotoConfig();

            }

            mHandler.sendEmptyMessage(SplashActivity.SERVER_LOGIN);
        }
    };

    /**
     * Reads a JSON array string from the preference file named "user_" plus the stored userId, so
     * userId 42 reads file user_42, key analyseItems. Each non-empty element is parsed with
     * fastjson into a CloudNode and appended to the app's analyse list. The list is not cleared
     * first, so each call adds entries again. A malformed array string throws in the JSONArray
     * constructor and is only logged, and nothing is added.
     */
    private void getOfflineAnalyseItem() {
        String analyseItemsStr = (String) SharedPrefrencesUtil.getData(mContext, "user_" + SharedPrefrencesUtil.getData(mContext, "user", "userId", ""), "analyseItems", "");
        if (!TextUtils.isEmpty(analyseItemsStr)) {
            try {
                JSONArray jsonArray = new JSONArray(analyseItemsStr);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String jsonString = jsonArray.getString(i);
                        if (!TextUtils.isEmpty(jsonString)) {
                            CloudNode obj = JSON.parseObject(jsonString, CloudNode.class);
                            if (obj != null) {
                                mApp.getAnalyseNodeList().add(obj);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as getOfflineAnalyseItem, but it reads key cloudItems from the per-user
     * preference file and appends to the app's cloud node list. Without a stored string it adds
     * nothing.
     */
    private void getOfflineCloudItem() {
        String cloudItemsStr = (String) SharedPrefrencesUtil.getData(mContext, "user_" + SharedPrefrencesUtil.getData(mContext, "user", "userId", ""), "cloudItems", "");
        if (!TextUtils.isEmpty(cloudItemsStr)) {
            try {
                JSONArray jsonArray = new JSONArray(cloudItemsStr);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String jsonString = jsonArray.getString(i);
                        if (!TextUtils.isEmpty(jsonString)) {
                            CloudNode obj = JSON.parseObject(jsonString, CloudNode.class);
                            if (obj != null) {
                                mApp.getCloudNodeList().add(obj);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the app's photo limits from the cached photoConfigs string in the "user" preferences,
     * or from the default table when nothing is cached. Entries are appended without clearing the
     * list.
     */
    private void getOfflinePhotoConfig() {
        String photoConfigStr = (String) SharedPrefrencesUtil.getData(mContext, "user", "photoConfigs", "");
        // The default table splits by area at 20 and 200. Area 0–20 allows up to 24 photos and 3
        // videos, 20–200 allows 36 and 5, and 200 or more allows 48 and 10. Drone limits are the
        // same in all three bands.
        if (TextUtils.isEmpty(photoConfigStr)) {
            // 无缓存时使用默认拍摄配置
             photoConfigStr = "[{\"areamin\":0,\"areamax\":20,\"photomin\":0,\"photomax\":24,\"videomin\":0,\"videomax\":3,\"dronemin\":0,\"dronemax\":999}," +
                     "{\"areamin\":20,\"areamax\":200,\"photomin\":0,\"photomax\":36,\"videomin\":0,\"videomax\":5,\"dronemin\":0,\"dronemax\":999}," +
                     "{\"areamin\":200,\"areamax\":99999,\"photomin\":0,\"photomax\":48,\"videomin\":0,\"videomax\":10,\"dronemin\":0,\"dronemax\":999}]";
        }
        try {
            JSONArray jsonArray = new JSONArray(photoConfigStr);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String jsonString = jsonArray.getString(i);
                    if (!TextUtils.isEmpty(jsonString)) {
                        PhotoConfig obj = JSON.parseObject(jsonString, PhotoConfig.class);
                        if (obj != null) {
                            mApp.getPhotoConfigs().add(obj);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the main thread during construction, so it is bound to the main looper. Messages
     * sent from worker threads are handled on the UI thread, where views and activities can be
     * touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Upload_APK:
                        initData();
                    break;
                case SERVER_LOGIN:
                    afterLogin();
                    break;
                case SERVER_LAYER_TYPE:
                    // The empty then-branch means only a failure is logged. A failure is a missing
                    // database manager or a save that returns false, and the log includes the text
                    // in strErr.
                    if (WyjzDbManager.getInstance(SplashActivity.this.mContext) != null
                            && WyjzDbManager.getInstance(SplashActivity.this.mContext).saveTaskListToDb(taskList, strErr)) {
                    } else {
                        LogManager.saveErrLog(SplashActivity.this.mContext, "保存图层信息失败：" + strErr);
                    }
                    break;
                case SERVER_IMAGE_SOURCE:
                    if (UserDbManager.getInstance(SplashActivity.this.mContext) != null
                            && UserDbManager.getInstance(SplashActivity.this.mContext).saveImageSourceListToDb(mApp.getImageSourceList(), strErr)) {
                    } else {
                        LogManager.saveErrLog(SplashActivity.this.mContext, "保存影像数据源信息失败：" + strErr);
                    }
                    break;
                case SERVER_LANDGRADE_LABEL:
                    if (UserDbManager.getInstance(SplashActivity.this.mContext) != null
                            && UserDbManager.getInstance(SplashActivity.this.mContext).saveLandGradeLabelListToDb(landGradeList, strErr)) {
                    } else {
                        LogManager.saveErrLog(SplashActivity.this.mContext, "保存耕地等别标注信息失败：" + strErr);
                    }
                    break;
            }
        }
    };

    /**
     * Runs on the UI thread after loginRun. A success goes straight to loginSuccess with an empty
     * buffer. On failure the exact strErr text picks the screen. "1" or a "0-" prefix opens
     * LoginActivity with userIsExist set. "2" to "6" and a "7" prefix show a toast and open
     * LoginActivity. The two code or token messages clear the saved token. Anything else either
     * enters the app, for an expired password, or falls back to offline login.
     */
    private void afterLogin() {
        if (!m_bResult) {
            if (strErr.toString().equals("1")) {
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                intent.putExtra("userIsExist"   , true);
                if (mCloudShapeWkt != null)
                    intent.putExtra("cloud_shape_wkt", mCloudShapeWkt);
                startActivity(intent);
                finish();
            } else if (strErr.toString().equals("2")) { // 2：用户名或密码错误
                ToastUtil.showMsg(SplashActivity.this, "用户名或密码错误");
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                if (mCloudShapeWkt != null)
                    intent.putExtra("cloud_shape_wkt", mCloudShapeWkt);
                startActivity(intent);
                finish();
            } else if (strErr.toString().equals("3")) { // 3：数据表中该用户没有simid
                ToastUtil.showMsg(SplashActivity.this, "数据表中该用户没有simid");
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                if (mCloudShapeWkt != null)
                    intent.putExtra("cloud_shape_wkt", mCloudShapeWkt);
                startActivity(intent);
                finish();
            } else if (strErr.toString().equals("4")) { // 4：登录账户与设备已绑定，请修改账户信息！
                ToastUtil.showMsg(SplashActivity.this, "登录账户与设备已绑定，请修改账户信息！");
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                if (mCloudShapeWkt != null)
                    intent.putExtra("cloud_shape_wkt", mCloudShapeWkt);
                startActivity(intent);
                finish();
            } else if (strErr.toString().equals("5")) { // 5：该用户已绑定sim卡id
                ToastUtil.showMsg(SplashActivity.this, "该用户已绑定sim卡id");
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                if (mCloudShapeWkt != null)
                    intent.putExtra("cloud_shape_wkt", mCloudShapeWkt);
                startActivity(intent);
                finish();
            } else if (strErr.toString().equals("6")) { // 6：审核中
                ToastUtil.showMsg(SplashActivity.this, "审核中...");
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                if (mCloudShapeWkt != null)
                    intent.putExtra("cloud_shape_wkt", mCloudShapeWkt);
                startActivity(intent);
                finish();
            } else if (strErr.toString().startsWith("7")) { // 7-：提示服务端返回的信息
                ToastUtil.showMsg(SplashActivity.this, strErr.toString().replace("7-", ""));
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                if (mCloudShapeWkt != null)
                    intent.putExtra("cloud_shape_wkt", mCloudShapeWkt);
                startActivity(intent);
                finish();
            }else if (strErr.toString().startsWith("0-")){
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                intent.putExtra("userIsExist"   , true);
                if (mCloudShapeWkt != null)
                    intent.putExtra("cloud_shape_wkt", mCloudShapeWkt);
                startActivity(intent);
                finish();
            }else if (strErr.toString().equals("验证码不能为空,且长度必须是6位！") || strErr.toString().equals("token已过期")) {
               // Clears the saved token so the next startLogin in mode 1 fails its check and goes
               // to the login screen.
               SharedPrefrencesUtil.saveData(mContext, "user", "login_token", "");
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                if (mCloudShapeWkt != null)
                    intent.putExtra("cloud_shape_wkt", mCloudShapeWkt);
                startActivity(intent);
                finish();
            }else{
                // A failure text holding both words still enters the app. loginSuccess only stores
                // the password-expired flag when the exact contiguous phrase 密码已过期 is present, so
                // "密码将于明日过期" enters without setting that flag.
                if (strErr.toString().contains("密码") && strErr.toString().contains("过期")){
                    loginSuccess(strErr);
                }else{
                    offlineLogin();
                }
            }
        } else {
            loginSuccess(new StringBuffer());
        }
    }

    /**
     * Scans this process's memory map /proc/self/maps line by line. It collects every listed app
     * whose package name appears in any line. An app that matches on several lines is added once
     * per line, so initCheck removes duplicates afterwards. Read errors are swallowed, and
     * whatever was found so far is returned.
     */
    private List<AppInfo> getFenshenApps(List<AppInfo> inventedLocationAppList) {
        List<AppInfo> fenshenApps = new ArrayList<AppInfo>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/self/maps"));
            String s = "";
            while ((s = reader.readLine()) != null) {
                for (AppInfo appInfo : inventedLocationAppList) {
                    String packagename = appInfo.getPackagename();
                    if (!TextUtils.isEmpty(packagename)){
                        if (s.contains(packagename)){
                            fenshenApps.add(appInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return fenshenApps;
    }

    /**
     * Lists every launcher activity through the package manager and keeps the listed apps whose
     * package matches one of them. The matching AppInfo from the input list is changed in place to
     * carry the activity label as its name, and that same object is added. An app with two
     * launcher activities is added twice.
     */
    private List<AppInfo> getInstalledBlackApps(List<AppInfo> inventedLocationAppList) {
        List<AppInfo> installedInventedLocationApps = new ArrayList<AppInfo>();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> info = getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo ri : info) {
            ActivityInfo ai = ri.activityInfo;
            String packagename = ai.packageName;
            CharSequence apkname = ai.loadLabel(getPackageManager());// 软件的名称
            for (AppInfo appinfo : inventedLocationAppList) {
                if (packagename.equals(appinfo.getPackagename())) {
                    appinfo.setApkname(apkname.toString());
                    installedInventedLocationApps.add(appinfo);
                    break;
                }
            }
        }
        return installedInventedLocationApps;
    }

    /**
     * Clears strMap, then returns true at the first memory-map line that contains any given
     * string, with that string written into strMap. It returns false if there is no match or the
     * file cannot be read. Every line read is logged.
     */
    private boolean checkFenshen(List<String> strmapslibs, StringBuffer strMap) {
        strMap.setLength(0);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/self/maps"));
            String s = "";
            while ((s = reader.readLine()) != null) {
                Log.i("xuli",s);
                for (int i=0; i<strmapslibs.size(); i++){
                    if (s.contains(strmapslibs.get(i))){
                        strMap.append(strmapslibs.get(i));
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    /**
     * Closes the activity with a toast if developer options are on, if any of three root checks
     * passes, or if a virtual environment is found. Otherwise it shows a progress dialog and moves
     * to a worker thread, which fetches the fake-location app list and compares it with the
     * device. Every path ends in afterCheck, which dismisses the dialog.
     */
    private void initCheck() {
        if (PhoneUtil.isDevelopModeOpen(mContext)) {
            ToastUtil.showMsgInCenterLong(mContext, "请关闭手机开发者选项！");
            finish();
            return;
        }
        if (EasyProtectorLib.checkIsRoot() || PhoneUtil.isRoot() || PhoneUtil.isRooted()) {
            ToastUtil.showMsgInCenterLong(mContext, "手机已ROOT，禁止使用！");
            finish();
            return;
        }
        if (PhoneUtil.isRunInVirtual(mContext)) {
            ToastUtil.showMsgInCenterLong(mContext, "检测到App运行在分身环境中，禁止使用！");
            finish();
            return;
        }

        mProgressDialog.setTitle("虚拟定位检测中…");
        // The dialog is shown only while the activity is not finishing, so no window is attached
        // to an activity that is closing.
        if (!isFinishing())
            mProgressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<AppInfo> appList_local = new ArrayList<>();
                // Resolves the server for the current area code and product ID. If that fails, the
                // URL cached for the same product is used instead. A cached product that differs,
                // an empty cache, or a URL that fails to parse all skip the app-list fetch and
                // reach afterCheck with an empty list.
                boolean getServer = mApp.getSurveyLogic().getAppServerUrl(Common.AREACODE, Common.PRODUCT_ID, strErr);
                if (!getServer) {
                    String productid = (String) SharedPrefrencesUtil.getData(mContext, "user", "productid", "");
                    if (!productid.equals(Common.PRODUCT_ID)) {
                        afterCheck(appList_local);
                        return;
                    } else {
                        String serverurl = (String) SharedPrefrencesUtil.getData(mContext, "user", "serverurl", "");
                        if (!TextUtils.isEmpty(serverurl)) {
                            if (!mApp.getSurveyLogic().getIpInfoFromServerUrl(serverurl, strErr)) {
                                afterCheck(appList_local);
                                return;
                            }
                        } else {
                            afterCheck(appList_local);
                            return;
                        }
                    }
                }
                List<AppInfo> allInventedLocationAppList = new ArrayList<>();
                List<AppInfo> installLocationAppList = new ArrayList<>();
                List<AppInfo> fenshenLocationAppList = new ArrayList<>();
                boolean b = mApp.getSurveyLogic().getInventedLocationAppList(allInventedLocationAppList, strErr);
                if (b) {
                    installLocationAppList = getInstalledBlackApps(allInventedLocationAppList);
                    fenshenLocationAppList = getFenshenApps(allInventedLocationAppList);
                    appList_local.addAll(installLocationAppList);
                    // Adds the memory-map matches that are not already present by package name.
                    // Installed [A] plus mapped [A, B, B] gives [A, B], because each B that is
                    // added is seen when the next one is checked.
                    for (AppInfo fAppInfo : fenshenLocationAppList){
                        boolean finded = false;
                        for (AppInfo tAppInfo : appList_local){
                            if (fAppInfo.getPackagename().equals(tAppInfo.getPackagename())){
                                finded = true;
                                break;
                            }
                        }
                        if (!finded)
                            appList_local.add(fAppInfo);
                    }
                }
                afterCheck(appList_local);
            }
        }).start();
    }

    /**
     * Called from initCheck's worker thread and switches to the UI thread. Login starts only when
     * no listed app was found and all four checks from the virtual APK library return false.
     * Otherwise the blocking dialog is shown. If the list is empty but one of those checks fires,
     * the dialog shows its generic message because there are no names to list.
     */
    public void afterCheck(List<AppInfo> appList_local) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();

                if (!CollectionUtil.isNotEmpty(appList_local)
                        && !VirtualApkCheckUtil.getSingleInstance().checkByPrivateFilePath(SplashActivity.this, null)
                        && !VirtualApkCheckUtil.getSingleInstance().checkByOriginApkPackageName(SplashActivity.this, null)
                        && !VirtualApkCheckUtil.getSingleInstance().checkByMultiApkPackageName(null)
                        && !VirtualApkCheckUtil.getSingleInstance().checkByHasSameUid(null)) {
                    startLogin();

                } else {
                    checkInventedLocationDialog(appList_local);
                }
            }
        });
    }

    /**
     * Joins the non-empty app names, and separately the package names, with "、". Names X and Y
     * give "X、Y", and entries without a name are skipped. The dialog has only an exit button. Any
     * way it is dismissed also finishes the activity through the dismiss listener, so the app
     * cannot go on past it.
     */
    private void checkInventedLocationDialog(List<AppInfo> appList) {
        StringBuffer sbAppName = new StringBuffer();
        for (AppInfo info : appList) {
            String apkname = info.getApkname();
            if (!TextUtils.isEmpty(apkname)) {
                if (sbAppName.length() > 0) {
                    sbAppName.append("、");
                }
                sbAppName.append(apkname);
            }
        }
        StringBuffer sbPackageName = new StringBuffer();
        for (AppInfo info : appList) {
            String packagename = info.getPackagename();
            if (!TextUtils.isEmpty(packagename)) {
                if (sbPackageName.length() > 0) {
                    sbPackageName.append("、");
                }
                sbPackageName.append(packagename);
            }
        }

        String message = "";
        if (sbAppName.length() > 0) {
            message = "检测到您的手机安装了虚拟定位软件(" + sbAppName + ")，请立刻卸载！";
        } else {
            message = "检测到您的手机安装了虚拟定位软件，请立刻卸载！";
        }
        SpannableString spannableString = new SpannableString(message);
        // Colours the whole message red. The end index is message.length(), so every character is
        // covered.
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, message.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        GwContentWrapDialog dialog = new GwContentWrapDialog(mContext, null, spannableString);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The width is set after show(), using the display width of the activity that
        // ActivityCollector reports as top, so the dialog spans the screen.
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = ActivityCollector.getTopActivity().getWindowManager().getDefaultDisplay().getWidth(); //设置宽度
        dialog.getWindow().setAttributes(attributes);
        dialog.setLeftButtonText("");
        dialog.setRightButtonText("退出");
        dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
            @Override
            public void onLeftButtonClick() {
            }

            @Override
            public void onRightButtonClick() {
                //将结果保存到本地配置
                SharedPreferences.Editor mEdit = mContext.getSharedPreferences("user", MODE_PRIVATE).edit();
                mEdit.putBoolean("isInventedLocation", true);
                mEdit.putString("InventedLocationname", sbAppName.toString());
                mEdit.putString("InventedLocationname_package", sbPackageName.toString());
                mEdit.commit();
                dialog.dismiss();
                finish();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * Runs on the UI thread when Upload_APK arrives. It sets up the skip button, then either
     * starts the install flow and waits for the update dialog to close before running the checks,
     * or starts the checks at once because needAutoInto is set in onCreate.
     */
    private void initData() {
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_skip.setVisibility(View.GONE);
                iv_loading.setVisibility(View.VISIBLE);
                startAnimation();
                isSkip = true;
                if (!isTime) {
                    checkPermission();
                }
            }
        });
        if (UpdateApkUtil.needUpdate(this, mApp)) {
            setInstallPermission();
            UpdateApkUtil.setOnUpdateApkListener(new UpdateApkUtil.OnUpdateApkListener() {
                @Override
                public void dismiss() {
                    isTime = true;
                    checkPermission();
                }
            });

        } else {
            if (needAutoInto) {
                checkPermission();
            }
        }
    }

    /**
     * Reads the wkt query parameter from the launch URI. If the main screen is already open, it
     * broadcasts "cloud.call" with the shape, closes every other activity and starts main again
     * with the shape, then returns without clearing sessions. Otherwise the shape stays in
     * mCloudShapeWkt for the next screen, and the sessions are cleared.
     */
    private void initIntent() {
        mCloudShapeWkt = null;
        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                mCloudShapeWkt = data.getQueryParameter("wkt");
                if (mCloudShapeWkt != null) {
                    Log.i("haha", "initIntent: " + mCloudShapeWkt);
                    if (ActivityCollector.isMainInStack()) {
                        Intent intent_sender = new Intent("cloud.call");
                        intent_sender.putExtra("cloud_shape_wkt", mCloudShapeWkt);
                        sendBroadcast(intent_sender);
                        ActivityCollector.finishOtherActivityExceptMain();

                        Intent intent_main = new Intent(ActivityCollector.getTopActivity(), MainActivity.class);
                        intent_main.putExtra("cloud_shape_wkt", mCloudShapeWkt);
                        startActivity(intent_main);
                        return;
                    }
                }
            }
        }

        mApp.getSurveyLogic().clearSessions();
    }

    /**
     * Sets up the pager over pics. The first page is centred, the others are stretched, and each
     * image is loaded with Glide. Tapping any page but the last moves to the next one. Tapping the
     * last starts the checks and shows the logging-in overlay with its timer.
     */
    private void initSplashVp() {
        picPagerAdapter = new PicPagerAdapter<Integer>(pics) {// 图片适配器 加载不同的图片
            @Override
            public View addView(final int position) {
                ImageView iv = new ImageView(mContext);
                iv.setScaleType(position == 0 ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.FIT_XY);
                iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                Glide.with(mContext).load(pics.get(position)).into(iv);
                return iv;
            }
        };
        picPagerAdapter.setOnItemClickListener(new PicPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position != pics.size() - 1) {
                    activitySplshVp.setCurrentItem(position + 1, true);
                } else {
                    checkPermission();
                    loginingTimeLength = 0;
                    loginingView.setVisibility(View.VISIBLE);
                    tv_time_logining.setText(loginingTimeLength == 0 ? "" : loginingTimeLength + "");
                    mHandler.postDelayed(loginingTimeRun, 1000);
                }
            }
        });
        activitySplshVp.setAdapter(picPagerAdapter);
        activitySplshVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int position) {
                // The five-day skip button appears only on the first and last page. Turning any
                // page hides the login image, version text and skip button.
                if (position == 0
                        || position == pics.size() - 1) {
                    fiveDaySkip.setVisibility(View.VISIBLE);
                } else {
                    fiveDaySkip.setVisibility(View.GONE);
                }
                splashLogin.setVisibility(View.GONE);
                version_num.setVisibility(View.INVISIBLE);
                tv_skip.setVisibility(View.INVISIBLE);
            }
        });
        activitySplshVp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returns false so the touch is not consumed and the pager still handles swipes.
                return false;
            }
        });
    }

    /**
     * Does nothing until getProductId is true, or while an update is already being handled, and
     * then Upload_APK is never posted from here. Otherwise a worker thread asks the server for the
     * APK version. It posts Upload_APK whatever the result, so initData still runs when the
     * request fails.
     */
    private void initUpdateApk() {
        //初始化更新
        if (getProductId && !UpdateApkUtil.isHandlingUpdate()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Local variable that hides the field, so the version result does not change
                    // the login result read by afterLogin.
                    boolean m_bResult = mApp.getSurveyLogic().getApkVersionFromServer(mApp, UpdateApkUtil.getVersionName(mContext), Common.PRODUCT_ID, strErr);
                    if (!m_bResult) { // 获取服务器apk版本失败

                        skipTime = 1000;
                    }
                    mHandler.sendEmptyMessage(Upload_APK);
                }
            }).start();
        }
        // Separate from the version check, so coming back to the splash during a download shows
        // the progress bar again.
        if (UpdateApkUtil.isDownloading()) {
            UpdateApkUtil.showDownloadingBar(mContext);
        }
    }

    private void installApk() {
        UpdateApkUtil.processVersion(this, mApp);
    }

    /**
     * Logs into the NIM service with the accid and token of the current account. The callbacks are
     * empty, so a failed login here never blocks the move to the main screen.
     */
    private void loginNIM() {
        final String account = mApp.getMyAccount().accid;
        final String token = mApp.getMyAccount().token;
        // 登录
        LoginInfo info = new LoginInfo(account, token);
        NIMClient.getService(AuthService.class).login(info)
                .setCallback(new RequestCallback<LoginInfo>() {

                    @Override
                    public void onSuccess(LoginInfo value) {
                    }

                    @Override
                    public void onFailed(int code) {
                    }

                    @Override
                    public void onException(Throwable exception) {
                    }
                });

    }

    /**
     * Marks the app as logged in online and loads the user name. If the message holds the exact
     * phrase 密码已过期, pwd_out_of_date is stored as 1. It then logs into NIM, passes notification and
     * shape data to MainActivity, updates the user row in the database, and finishes.
     */
    private void loginSuccess(StringBuffer strBridge) {
        mApp.setLogin(true);
        mApp.setOnlineLogin(true);
        String userName = (String) SharedPrefrencesUtil.getData(mContext, "user", "username", "");
        mApp.setUserName(userName);
        if (mApp.getApplyOss() == null) {
            mApp.setApplyOss(new PubDef.ApplyOss());
        }
        if (strBridge != null) {
            if (strBridge.toString().contains("密码已过期")) {
                SharedPrefrencesUtil.saveData(mContext, "user", "pwd_out_of_date", 1);

            }
        }

        loginNIM();
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        Intent getIntent = this.getIntent();
        if (getIntent != null) {
            if (getIntent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
                ArrayList<?> setailArray = (ArrayList<?>) getIntent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");

                // Only the first element of the notification list is passed on, as one
                // Serializable under the same key. A list of three entries sends only entry 0.
                if (setailArray != null && setailArray.size()>0){
                    intent.putExtras(new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", (Serializable) setailArray.get(0)));
                }
            }
        }

        if (mCloudShapeWkt != null) {
            intent.putExtra("cloud_shape_wkt", mCloudShapeWkt);
            Log.i("haha", "afterLogin: " + mCloudShapeWkt);
        }
        UserDbManager.getInstance(mContext).updateUserInfo(mApp.getMyAccount(), strBridge);
        startActivity(intent);
        finish();
    }

    /**
     * Restores the user from the "user" preferences, with role "10007" when none is stored. It
     * marks the app logged in but not online and rebuilds the avatar URL from the cached storage
     * values, as loginRun does. It then loads image sources from the database, logging any
     * failure, and the cached lists before opening MainActivity.
     */
    public void offlineLogin() {
        ToastUtil.showMsg(this, "离线登录，部分功能不能用！");

        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        String userId = sharedPreferences.getString("userId", "");
        String username = sharedPreferences.getString("username", "");
        String roleId = sharedPreferences.getString("roleId", "10007");
        mApp.setUserID(userId);
        mApp.initDbManager(strErr);
        mApp.setRoleId(roleId);
        mApp.setLogin(true);
        mApp.setOnlineLogin(false);
        mApp.setUserName(username);
        if (mApp.getApplyOss() == null) {
            mApp.setApplyOss(new PubDef.ApplyOss());
        }
        mApp.getApplyOss().bucket = (String)SharedPrefrencesUtil.getData(mContext, "user", "oss_bucket", "");
        mApp.getApplyOss().endpoint = (String)SharedPrefrencesUtil.getData(mContext, "user", "oss_endPoint", "");
        String imgUrl = (String)SharedPrefrencesUtil.getData(mContext, "user", "user_imgurl", "");
        if (mApp.getApplyOss() !=null && !TextUtils.isEmpty(mApp.getApplyOss().bucket) && !TextUtils.isEmpty(mApp.getApplyOss().endpoint) && !TextUtils.isEmpty(imgUrl)){
            // 允许匿名访问后 url 为 http://{bucketName}.{endPoint}/{imagePath}
            String imgUrlPath = "http://" +mApp.getApplyOss().bucket +"."+ mApp.getApplyOss().endpoint.replaceFirst("^http://", "")+ File.separator+ imgUrl;
            mApp.setUserImgUrl(imgUrlPath);
            SharedPrefrencesUtil.saveData(mContext, "user", "full_user_imgurl", imgUrlPath);
        } else {
            mApp.setUserImgUrl("");
            SharedPrefrencesUtil.saveData(mContext, "user", "full_user_imgurl", "");
        }

        if (UserDbManager.getInstance(this) == null
                || !UserDbManager.getInstance(this).getImageSourceListFromDb(mApp.getImageSourceList(), strErr)) {
            LogManager.saveErrLog(this, "从数据库中获取数据源失败：" + strErr);
        }
        //获取离线数据中心项目
        getOfflineCloudItem();

        //获取离线分析项目
        getOfflineAnalyseItem();

        getOfflinePhotoConfig();

        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        if (mCloudShapeWkt != null) {
            intent.putExtra("cloud_shape_wkt", mCloudShapeWkt);
        }
        startActivity(intent);
        finish();
    }


    /**
     * Public entry point used by ProductIdDialogListener after a product ID has been chosen.
     */
    public void checkApkVersion() {
        initUpdateApk();
    }

    /**
     * Starts the device checks in initCheck. It requests no permission itself.
     */
    public void checkPermission() {
        initCheck();
    }

    /**
     * Runs for request code 201 when the storage request is cancelled. Both handlers only show the
     * same toast and do not close the activity.
     */
    @PermissionCancel(rquestCode = 201)
    public void onWritePermissionCancel() {
        ToastUtil.showMsgLongTime(mContext, "请在设置中打开手机存储权限，否则无法使用该应用！");
    }

    @PermissionDenied(rquestCode = 201)
    public void onWritePermissionDenied() {
        ToastUtil.showMsgLongTime(mContext, "请在设置中打开手机存储权限，否则无法使用该应用！");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from request 202, the unknown-sources settings screen, continues the
        // install. Any other result leaves the update waiting.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 202: //安装应用的回调
                    installApk();
                    break;
            }
        }
    }

    /**
     * Registers with ActivityCollector and resets the password-expired flag and login mode to 0 on
     * every launch, before the shared setup in onCreate().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ActivityCollector.addActivity(this);
        mContext = this;
        //清空密码过期字段
        SharedPrefrencesUtil.saveData(this, "user", "pwd_out_of_date", 0);
        SharedPrefrencesUtil.saveData(mContext, "user", "loginmode_2.13", Integer.valueOf(0));
        onCreate();
    }

    /**
     * Creates the progress dialog and binds the views. When only username is stored, it is copied
     * to loginname so startLogin's name-and-password check can find it.
     */
    private void onCreate() {
        mApp = (SurveyApp) getApplication();
        mProgressDialog = new ProgressDialog(mContext, R.style.Theme_AppCompat_DayNight_Dialog);
        String loginname = (String) SharedPrefrencesUtil.getData(mContext, "user", "loginname", "");
        String userName = (String) SharedPrefrencesUtil.getData(mContext, "user", "username", "");
        if (TextUtils.isEmpty(loginname) && !TextUtils.isEmpty(userName)) {
            SharedPrefrencesUtil.saveData(mContext, "user", "loginname", userName);
        }

        blueView = findViewById(R.id.activity_splsh_bg_blue);
        redView = findViewById(R.id.activity_splsh_bg_red);
        version_num = findViewById(R.id.version_num);
        vpParent = findViewById(R.id.vp_parent);
        fiveDaySkip = findViewById(R.id.five_day_skip);
        activitySplshVp = findViewById(R.id.activity_splsh_vp);
        splashLogin = findViewById(R.id.splash_login);
        iv_loading = findViewById(R.id.iv_loading);
        tv_skip = findViewById(R.id.tv_skip);
        loginingView = findViewById(R.id.logining);
        tv_time_logining = findViewById(R.id.tv_time_logining);
        loginingView.setVisibility(View.GONE);
        // Returning true swallows every touch on the overlay, so controls behind it cannot be used
        // while the login runs.
        loginingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // Common.IS_RED_BG picks the red or blue background, and the version text colour is
        // changed to stay readable on it.
        if (Common.IS_RED_BG) {
            redView.setVisibility(View.VISIBLE);
            blueView.setVisibility(View.GONE);
            version_num.setTextColor(Color.WHITE);
        } else {
            redView.setVisibility(View.GONE);
            blueView.setVisibility(View.VISIBLE);
            version_num.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
        }
        // Starts the checks, stores the tap time as readTime, and shows the logging-in overlay.
        // The counter text stays blank until the first tick sets it to 1.
        fiveDaySkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermission();
                SharedPrefrencesUtil.saveData(mContext, "time", "readTime", System.currentTimeMillis());
                loginingTimeLength = 0;
                loginingView.setVisibility(View.VISIBLE);
                tv_time_logining.setText(loginingTimeLength == 0 ? "" : loginingTimeLength + "");
                mHandler.postDelayed(loginingTimeRun, 1000);
            }
        });
        pics.clear();
        boolean isFrist = (boolean) SharedPrefrencesUtil.getData(mContext, "frist_workmate", "splash", true);
        long readTime = (long) SharedPrefrencesUtil.getData(mContext, "time", "readTime", 0L);
        long sysTime = System.currentTimeMillis();
        // 不进指导页，直接显示加载动画
            version_num.setVisibility(View.VISIBLE);
            // The pager is always hidden and the loading animation shown. Setting needAutoInto
            // lets initData start the checks without a tap when no update is needed.
            tv_skip.setVisibility(View.GONE);
            iv_loading.setVisibility(View.VISIBLE);
            startAnimation();
            vpParent.setVisibility(View.GONE);
            needAutoInto = true;
            splashLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkPermission();
                }
            });
        initSplashVp();
        // Runs after the views are bound, because the deep-link path may start MainActivity at
        // once.
        initIntent();
        // Sets the flag and fixed product ID here, so the initUpdateApk guard passes when onStart
        // reaches onAppStart. The version text reads 版本: V followed by the local version, such as
        // 版本: V1.2.3.
        getProductId = true;
        Common.PRODUCT_ID = "landwork-jxdcy";
        Common.VERSION_BETA = "版本: V";
        version_num.setText(Common.VERSION_BETA + SurveyApp.getLocalVersion(this));
    }

    private void startAnimation() {
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_loading_animation);
        iv_loading.startAnimation(loadAnimation);
    }

    public void setInstallPermission() {
        // From API 26 the app needs the right to install packages. Without it the settings screen
        // opens, and onActivityResult resumes the install. Older versions install directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean installAllowed = getPackageManager().canRequestPackageInstalls();
            if (!installAllowed) {
                //引导用户主动打开未知来源
                toInstallPermissionSettingIntent();
            } else {
                installApk();
            }
        } else {
            installApk();
        }
    }

    private void toInstallPermissionSettingIntent() {
        // The package: URI opens the unknown-sources setting for this app only, not the full list.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, 202);
    }

    /**
     * Runs at most once per activity because of isStartLogin, and it marks the first-run notice as
     * done. Without a network it needs a cached server URL for the same product; otherwise it
     * shows a toast and resets the guard so it can run again. It then reads the stored credentials
     * and, depending on the network, starts loginRun, logs in offline, or opens LoginActivity when
     * the credentials are incomplete.
     */
    public void startLogin() {
        if (isStartLogin) {
            return;
        }
        isStartLogin = true;
        SharedPrefrencesUtil.saveData(mContext, "frist_workmate", "splash", false);
        if (!ConnectUtil.isNetworkConnected(mContext)) {

            String strProductId = (String) SharedPrefrencesUtil.getData(mContext, "user", "productid", "");
            if (!strProductId.equals(Common.PRODUCT_ID)) {
                ToastUtil.showMsg(mContext, "获取serverurl失败：" + strErr);
                isStartLogin = false;
                return;
            } else {
                String serverurl = (String) SharedPrefrencesUtil.getData(mContext, "user", "serverurl", "");
                if (!TextUtils.isEmpty(serverurl)) {
                    if (!mApp.getSurveyLogic().getIpInfoFromServerUrl(serverurl, strErr)) {
                        ToastUtil.showMsg(mContext, "获取缓存serverurl失败：" + strErr);
                        isStartLogin = false;
                        return;
                    }
                } else {
                    ToastUtil.showMsg(mContext, "缓存serverur为空");
                    isStartLogin = false;
                    return;
                }
            }
            SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
            loginInfo = new PubDef.GwLoginInfo();
            loginInfo.longMode = sharedPreferences.getInt("loginmode_2.13", 0);
            loginInfo.tel = sharedPreferences.getString("login_tel", "");
            loginInfo.token = sharedPreferences.getString("login_token", "");
            loginInfo.loginName = sharedPreferences.getString("loginname", "");
            loginInfo.passWord = sharedPreferences.getString("password", "");

            // && binds tighter than ||, so each bracket means "mode is not X, or both fields for
            // mode X are present". Mode 0 needs login name and password, mode 1 needs phone and
            // token, and other modes need neither. Mode 1 with an empty token opens LoginActivity.
            if ((loginInfo.longMode != 0 || !TextUtils.isEmpty(loginInfo.loginName) && !TextUtils.isEmpty(loginInfo.passWord))
                    && (loginInfo.longMode != 1 || !TextUtils.isEmpty(loginInfo.tel) && !TextUtils.isEmpty(loginInfo.token))) {

                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    offlineLogin();
                } else
                    new Thread(loginRun).start();
            } else {
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                if (mCloudShapeWkt != null)
                    intent.putExtra("cloud_shape_wkt", mCloudShapeWkt);
                startActivity(intent);
                finish();
            }

        } else {
            SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
            loginInfo = new PubDef.GwLoginInfo();
            loginInfo.longMode = sharedPreferences.getInt("loginmode_2.13", 0);
            loginInfo.tel = sharedPreferences.getString("login_tel", "");
            loginInfo.token = sharedPreferences.getString("login_token", "");
            loginInfo.loginName = sharedPreferences.getString("loginname", "");
            loginInfo.passWord = sharedPreferences.getString("password", "");

            if ((loginInfo.longMode != 0 || !TextUtils.isEmpty(loginInfo.loginName) && !TextUtils.isEmpty(loginInfo.passWord))
                    && (loginInfo.longMode != 1 || !TextUtils.isEmpty(loginInfo.tel) && !TextUtils.isEmpty(loginInfo.token))) {

                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    offlineLogin();
                } else
                    new Thread(loginRun).start();
            } else {
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                if (mCloudShapeWkt != null)
                    intent.putExtra("cloud_shape_wkt", mCloudShapeWkt);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the animation, removes both runnables and every pending message, so a late
        // SERVER_LOGIN or Upload_APK is not handled, and removes the activity from
        // ActivityCollector.
        super.onDestroy();
        if (iv_loading != null) {
            iv_loading.clearAnimation();
        }
        if (loginRun != null && mHandler != null)
            mHandler.removeCallbacks(loginRun);
        if (loginingTimeRun != null && mHandler != null)
            mHandler.removeCallbacks(loginingTimeRun);
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        ActivityCollector.removeActivity(this);
    }

    /**
     * The prompt that ProductIdDialogListener dismisses. It must be non-null before that
     * listener's callbacks run.
     */
    LogoffDialog tipDlg;
    /**
     * Gate read by initUpdateApk. It is set true in onCreate and by each ProductIdDialogListener
     * path.
     */
    boolean getProductId = false;

    @Override
    protected void onPause() {
        super.onPause();
        // The notice is dismissed when leaving the screen. The first-run flag stays true until it
        // is accepted, so onStart shows it again on return.
        if (webViewDialog != null && webViewDialog.isShowing())
            webViewDialog.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reads any username and password extras from the launching intent on every start.
        thirdName = getIntent().getStringExtra("username");
        thirdPassword = getIntent().getStringExtra("password");
        // On first run the privacy notice must be accepted before anything else. It cannot be
        // cancelled or closed by tapping outside. Accepting stores the flag and continues, and
        // refusing finishes the activity. onStart runs on every return to the foreground, so
        // onAppStart can run more than once, and the guards in initUpdateApk and startLogin limit
        // the repeats.
        boolean isFirstNotify = (boolean) SharedPrefrencesUtil.getData(mContext, "frist_workmate", "splash", true);
        if (isFirstNotify) {
            webViewDialog = new WebViewDialog(this);
            webViewDialog.setCancelable(false);
            webViewDialog.setCanceledOnTouchOutside(false);
            webViewDialog.show();
            webViewDialog.setWeb("file:///android_asset/html/demo/隐私声明jxgty.html", new WebViewDialog.OnActionListener() {
                @Override
                public void onOk() {
                    webViewDialog.dismiss();
                    SharedPrefrencesUtil.saveData(mContext, "frist_workmate", "splash", false);
                    onAppStart();
                }

                @Override
                public void onRefuse() {
                    webViewDialog.dismiss();
                    finish();
                }
            });
        } else {
            onAppStart();
        }
    }

    /**
     * Starts the app's Bugly and NIM services only after the notice is accepted or was accepted
     * earlier, then starts the version check that leads to login.
     */
    private void onAppStart() {
        mApp.initBugly();
        mApp.initNIM();
        checkApkVersion();
    }

}
