/*
 * Robolectric tests that drive the login, registration, password, user-centre and work-area
 * screens through AppDriver, then check both the screens and the rows held by AppServer. Each test
 * starts the server in setUp and stops it in tearDown. Helpers find views by the text they show,
 * pick items in selection dialogs, and hand a finished child screen's result back to its parent.
 * Other helpers poll the server's rows for SMS codes. Waiting goes through AppDriver.waitFor,
 * which idles the main looper between checks, sleeps 20 ms and fails once the given milliseconds
 * pass.
 */
package com.garralin.cloudquery_leader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.dataload.DailyTaskLoadActivity;
import com.garralin.cloudquery_leader.regist.activity.RegionMultiSelectActivity;
import com.garralin.cloudquery_leader.regist.activity.RegionSelectActivity;
import com.garralin.cloudquery_leader.regist.activity.RegistActivity;
import com.garralin.cloudquery_leader.util.UpdateApkUtil;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

/** Start and log in, register and recover, the user centre, work areas. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Runs before each test. AppDriver.startServer clears cached helpers and the FileProvider
     * roots, then starts the server on a free port. It also grants every permission the app
     * requests and stores the server URL and product id in the "user" preferences.
     */
    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
    }

    /**
     * Runs after each test, failed ones included. It waits up to 5 s for threads running app code
     * to end, idles the main looper, stops the server and clears the default uncaught-exception
     * handler.
     */
    @After
    public void tearDown() {
        AppDriver.stopServer();
    }

    /**
     * Robolectric's application object, cast to SurveyApp; the assertions read the login state and
     * the user id from it.
     */
    private static SurveyApp app() {
        return (SurveyApp) RuntimeEnvironment.getApplication();
    }

    /**
     * Reads from the same "user" preferences file that startServer writes. A missing key reads as
     * an empty string, so a removed password and a blank one both assert as "".
     */
    private static String pref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Returns the first user row whose loginname matches, or null if none does. A caller that
     * chains getString on an unknown name therefore fails with a NullPointerException.
     */
    private static JSONObject serverUser(String loginName) {
        for (Object o : AppServer.rows("user")) {
            if (loginName.equals(((JSONObject) o).getString("loginname"))) return (JSONObject) o;
        }
        return null;
    }

    /**
     * Sets the field's whole text in one call. The id must name a TextView or a subclass such as
     * EditText, otherwise the cast throws.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Hands the finished child's result back to the screen that started it. */
    private static void giveResult(Activity parent, Activity child) {
        // Passes the child's own start intent so Robolectric can match it to the request the
        // parent made. Robolectric then delivers onActivityResult to the parent with the result
        // code and data the child set.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the list row that shows the text (the row, not the label, takes the click). */
    private static void clickRow(View root, String label) {
        // If no view shows the label, find returns null and the climb throws at once. The loop
        // climbs from the text to the nearest ancestor with a click listener. If no ancestor has
        // one, the climb runs off the view tree and throws.
        View v = find(root, label);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /**
     * A depth-first search in child order. It returns the first TextView whose entire text equals
     * the label, or null. contentEquals compares characters only, so styling spans don't matter,
     * but a partial match does not count.
     */
    private static View find(View root, String label) {
        if (root instanceof TextView && label.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), label);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Picks the item in the open selection dialog. */
    private static void pick(String item) {
        // The latest dialog must both be showing and contain the selection list. That way an
        // earlier dialog still on record does not end the wait.
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dlg_typesel_content) != null, 10000);
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.dlg_typesel_content);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row is built through the adapter instead of being read from the ListView's
            // children, so rows not yet laid out are found too. The built row, position i and id i
            // go to performItemClick.
            View row = lv.getAdapter().getView(i, null, lv);
            if (find(row, item) != null) {
                lv.performItemClick(row, i, i);
                // the dialog closes 200 ms after the pick
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                // A dialog still showing after those 300 ms means the pick did not take effect,
                // and the test stops here.
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                return;
            }
        }
        // Reached only when no adapter row shows the item.
        throw new AssertionError("no item " + item);
    }

    private static void clickWhenShown(View root, String label) {
        // Polls until the label appears. It then clicks the TextView itself, whereas clickRow
        // climbs to a listening ancestor.
        AppDriver.waitFor(() -> find(root, label) != null, 10000);
        find(root, label).performClick();
    }

    /** The SMS code the server sent to the phone for the purpose. */
    private static String smsCode(String tel, String type) {
        // The one-element array lets the lambda store the code, because a lambda may only read
        // effectively final locals.
        String[] code = new String[1];
        AppDriver.waitFor(() -> {
            for (Object o : AppServer.rows("verifyCode")) {
                JSONObject c = (JSONObject) o;
                // Scanning continues after a match. With several codes for the same phone and
                // purpose, the last row in the list wins.
                if (tel.equals(c.getString("tel")) && type.equals(c.getString("type"))) code[0] = c.getString("code");
            }
            return code[0] != null;
        }, 10000);
        return code[0];
    }

    private static void toastShown(String text) {
        // ShadowToast.showedToast looks through every toast shown so far in the test, not just the
        // latest. An earlier toast with the same text therefore also satisfies it.
        AppDriver.waitFor(() -> ShadowToast.showedToast(text), 10000);
    }

    /** The user centre page inside MainActivity, opened from the map's user button. */
    private static MainActivity openUserCentre() {
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        // The map's user button must make the user manager visible; otherwise the assertion stops
        // the test before any user-centre step.
        main.findViewById(R.id.map_user_iv).performClick();
        assertTrue(main.uiMgr.getUserMgr().isVisible());
        return main;
    }

    /** A wrong password is refused with the app's message; the right one logs in online and is stored. */
    @Test
    public void loginRefusesWrongPasswordThenOpensMain() {
        LoginActivity login = AppDriver.startToLogin();
        type(login, R.id.login_username_et, AppDriver.USER);
        // A wrong password is tried first. After the refusal toast, the login screen must still be
        // open rather than finishing.
        type(login, R.id.login_password_et, "wrong999");
        login.findViewById(R.id.login_btn).performClick();
        toastShown("用户名或密码错误");
        assertFalse(login.isFinishing());

        type(login, R.id.login_password_et, AppDriver.PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        // The right password gets 30 s to reach MainActivity. After that the app must be logged in
        // online and hold user id 1001 from the server. The typed password must also be stored in
        // the preferences.
        AppDriver.next(login, MainActivity.class, 30000);
        assertTrue(app().isOnlineLogin());
        assertEquals("1001", app().getUserID());
        assertEquals(AppDriver.PASSWORD, pref("password"));
    }

    /** On a device that writes decimals with a comma, the login still stores the user's task area. */
    @Test
    public void loginWithDecimalCommaKeepsTheTaskArea() {
        // The default locale is switched to German, which writes decimals with a comma. The
        // finally block restores it so later tests in the same JVM keep the original.
        java.util.Locale before = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
            java.util.List<com.garralin.cloudquery_leader.app.PubDef.AreaEntity> areas = new java.util.ArrayList<>();
            // getPersonAreasFromDb fills the list and must return true. The first stored area must
            // carry county code 360102.
            assertTrue(com.garralin.cloudquery_leader.app.UserDbManager.getInstance(app()).getPersonAreasFromDb(areas, new StringBuffer()));
            assertEquals("360102", areas.get(0).countyCode);
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    /** With no network and the server gone, the next start logs in offline with the stored user. */
    @Test
    public void offlineLoginWithStoredUser() {
        // A first online login stores the user. Then the server stops and the connectivity shadow
        // reports no active network.
        AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        AppDriver.stopServer();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        // A new SplashActivity acts as the next app start. It must reach MainActivity within 30 s,
        // show the offline-login toast, and leave the app logged in offline as user 1001.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppDriver.next(splash, MainActivity.class, 30000);
        assertTrue(ShadowToast.showedToast("离线登录，部分功能不能用！"));
        assertFalse(app().isOnlineLogin());
        assertEquals("1001", app().getUserID());
    }

    /** An account registered with a chosen county and unit is created on the server, which then lets it log in. */
    @Test
    public void registerWithRegionThenLogIn() {
        LoginActivity login = AppDriver.startToLogin();
        login.findViewById(R.id.login_regist_tv).performClick();
        RegistActivity reg = AppDriver.next(login, RegistActivity.class, 10000);
        // The latest dialog on the registration screen is taken as the agreement notice, and its
        // agree text is clicked.
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意");
        type(reg, R.id.activity_regist_et_pwd, "Regist#2024");
        type(reg, R.id.activity_regist_et_repwd, "Regist#2024");
        reg.findViewById(R.id.activity_regist_btn_next).performClick();

        // The user type and the district level come from selection dialogs, picked by their labels
        // through pick.
        reg.findViewById(R.id.chosse_user_type).performClick();
        pick("自然资源系统");
        reg.findViewById(R.id.choose_district).performClick();
        pick("县级");
        reg.findViewById(R.id.activity_regist_tv_region_name).performClick();
        // Region selection runs in its own activity. The city and then the district are clicked as
        // they appear, and the screen must finish by itself. giveResult then carries its result
        // back, and the registration screen shows it as city-district.
        RegionSelectActivity region = AppDriver.next(reg, RegionSelectActivity.class, 10000);
        clickWhenShown(region.getWindow().getDecorView(), "南昌市");
        clickWhenShown(region.getWindow().getDecorView(), "东湖区");
        AppDriver.waitFor(region::isFinishing, 10000);
        giveResult(reg, region);
        assertEquals("南昌市-东湖区", text(reg, R.id.activity_regist_tv_region_name));

        reg.findViewById(R.id.activity_regist_institution).performClick();
        // The test waits for the unit's row to appear under search_result before clickRow looks
        // for it.
        AppDriver.waitFor(() -> find(reg.findViewById(R.id.search_result), "东湖区自然资源局") != null, 10000);
        clickRow(reg.findViewById(R.id.search_result), "东湖区自然资源局");
        reg.findViewById(R.id.is_liaisons).performClick();
        pick("普通用户");
        type(reg, R.id.activity_regist_et_tel, "13900000009");
        type(reg, R.id.activity_regist_et_rname, "新用户");
        // Asking for the code must make the server keep a verifyCode row for this phone with type
        // register; smsCode reads the code from there.
        reg.findViewById(R.id.activity_regist_btn_get_verify_code).performClick();
        type(reg, R.id.activity_regist_verify_code, smsCode("13900000009", "register"));
        reg.findViewById(R.id.activity_regist_btn_regist).performClick();
        // Registration finishes the screen. The new server row must hold region code 360102 and
        // the chosen unit.
        AppDriver.waitFor(reg::isFinishing, 10000);
        JSONObject user = serverUser("13900000009");
        assertEquals("360102", user.getString("regionCode"));
        assertEquals("东湖区自然资源局", user.getString("institution"));

        // The login screen started at the beginning is reused. The new account logs in, and the
        // app's user id must equal the userId the server gave the row.
        type(login, R.id.login_username_et, "13900000009");
        type(login, R.id.login_password_et, "Regist#2024");
        login.findViewById(R.id.login_btn).performClick();
        AppDriver.next(login, MainActivity.class, 30000);
        assertEquals(user.getString("userId"), app().getUserID());
    }

    /** A forgotten password is reset with the code sent to the phone; the old one is then refused. */
    @Test
    public void forgottenPasswordIsReset() {
        LoginActivity login = AppDriver.startToLogin();
        login.findViewById(R.id.login_forget_pwd_tv).performClick();
        ForgetPasswordActivity forget = AppDriver.next(login, ForgetPasswordActivity.class, 10000);
        type(forget, R.id.et_phone, "13800000000");
        forget.findViewById(R.id.tv_get_code).performClick();
        // The reset code is read from the server's verifyCode rows with type resetPassword.
        type(forget, R.id.et_code, smsCode("13800000000", "resetPassword"));
        forget.findViewById(R.id.bt_get_password).performClick();
        // The new-password fields are filled only once ll_modifypwd turns visible after the code
        // is submitted.
        AppDriver.waitFor(() -> forget.findViewById(R.id.ll_modifypwd).getVisibility() == View.VISIBLE, 10000);
        type(forget, R.id.et_newpwd, "Reset#2024");
        type(forget, R.id.et_renewpwd, "Reset#2024");
        forget.findViewById(R.id.btn_ok).performClick();
        toastShown("重置密码成功");
        assertEquals("Reset#2024", serverUser(AppDriver.USER).getString("password"));

        // The old password is tried again and must be refused with the same message as any wrong
        // password.
        type(login, R.id.login_username_et, AppDriver.USER);
        type(login, R.id.login_password_et, AppDriver.PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        toastShown("用户名或密码错误");
    }

    /** The user centre shows the user; the real name changed in the personal info reaches the server. */
    @Test
    public void personInfoChangesNameOnServer() {
        MainActivity main = openUserCentre();
        // The user centre must show the login name. The personal info must show the real name the
        // server row holds.
        assertTrue(AppDriver.screenText(main).contains(AppDriver.USER));
        main.findViewById(R.id.user_viewpager).performClick();
        PersonInfoActivity info = AppDriver.next(main, PersonInfoActivity.class, 10000);
        assertEquals("测试员", text(info, R.id.activity_personinfo_rname));

        info.findViewById(R.id.activity_personinfo_rname_parent).performClick();
        ModifyPersonInfoActivity modify = AppDriver.next(info, ModifyPersonInfoActivity.class, 10000);
        type(modify, R.id.modify_info_et, "测试员乙");
        // tv_right is read as a field of the activity, not looked up by id. After the click the
        // screen must finish before its result is handed back. The server row must then hold the
        // new name.
        modify.tv_right.performClick();
        AppDriver.waitFor(modify::isFinishing, 10000);
        giveResult(info, modify);
        assertEquals("测试员乙", text(info, R.id.activity_personinfo_rname));
        assertEquals("测试员乙", serverUser(AppDriver.USER).getString("rname"));
    }

    /** Without the camera the personal info asks for it; a refusal that may be asked again says where to allow it. */
    @Test
    public void personInfoAsksForCameraAndExplainsARefusal() {
        MainActivity main = openUserCentre();
        // The camera permission is withdrawn after login. After idling, opening the personal info
        // must start the system permission request, with the camera as its first name.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.user_viewpager).performClick();
        PersonInfoActivity info = AppDriver.next(main, PersonInfoActivity.class, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        Intent asked = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Manifest.permission.CAMERA, names[0]);

        // Setting the rationale flag makes the denial one that may be asked again. The denied
        // result goes straight to the fragment tagged with request code 122, which must answer
        // with the toast pointing to the settings.
        shadowOf(info.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        info.getFragmentManager().findFragmentByTag("permission_request_fragment122")
                .onRequestPermissionsResult(122, names, new int[]{PackageManager.PERMISSION_DENIED});
        toastShown("请在设置中打开拍照权限，否则该功能无法使用！");
    }

    /** A job rank picked from the server's list, and unbinding WeChat, reach the server and the personal info. */
    @Test
    public void personInfoJobRankAndWeChat() {
        // Gives the test user a WeChat value in the row serverUser returns, before the user centre
        // opens. The personal info must later show that value.
        serverUser(AppDriver.USER).put("wx", "微信用户");
        MainActivity main = openUserCentre();
        main.findViewById(R.id.user_viewpager).performClick();
        PersonInfoActivity info = AppDriver.next(main, PersonInfoActivity.class, 10000);

        info.findViewById(R.id.activity_personinfo_zwzc).performClick();
        ModifyJobRankActivity rank = AppDriver.next(info, ModifyJobRankActivity.class, 10000);
        // The test waits until the rank's text is on screen before clicking its row. The picked
        // rank must then appear both on the personal info and in the server row.
        AppDriver.waitFor(() -> AppDriver.screenText(rank).contains("科长"), 10000);
        clickRow(rank.getWindow().getDecorView(), "科长");
        AppDriver.waitFor(rank::isFinishing, 10000);
        giveResult(info, rank);
        assertEquals("科长", text(info, R.id.activity_personinfo_zwzc_tv));
        assertEquals("科长", serverUser(AppDriver.USER).getString("zwzc"));

        assertEquals("微信用户", text(info, R.id.activity_personinfo_wx_tv));
        // Unbinding goes through CancelWxAccountActivity and a confirm dialog. Afterwards the
        // personal info label and the server row must both hold an empty wx value.
        info.findViewById(R.id.activity_personinfo_wx).performClick();
        CancelWxAccountActivity wx = AppDriver.next(info, CancelWxAccountActivity.class, 10000);
        wx.findViewById(R.id.cancel_wx_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logoff_btn_ok).performClick();
        AppDriver.waitFor(wx::isFinishing, 10000);
        giveResult(info, wx);
        assertEquals("", text(info, R.id.activity_personinfo_wx_tv));
        assertEquals("", serverUser(AppDriver.USER).getString("wx"));
    }

    /** The personal QR card comes from the server; About leads to the version screen, which finds no newer version. */
    @Test
    public void qrCardAndVersion() {
        MainActivity main = openUserCentre();
        main.findViewById(R.id.user_top_qr).performClick();
        PersonQRActivity qr = AppDriver.next(main, PersonQRActivity.class, 10000);
        // The save button turns visible only after the QR card is ready, so the user-id label is
        // checked only after that.
        AppDriver.waitFor(() -> qr.findViewById(R.id.activity_qr_save).getVisibility() == View.VISIBLE, 10000);
        assertEquals("ID：1001", text(qr, R.id.activity_qr_userid));

        main.findViewById(R.id.user_about).performClick();
        AboutActivity about = AppDriver.next(main, AboutActivity.class, 10000);
        about.findViewById(R.id.activity_about_version).performClick();
        VersionActivity version = AppDriver.next(about, VersionActivity.class, 10000);
        // With the server's package row left as it is, the check must end in the up-to-date toast.
        version.findViewById(R.id.activity_version_checkupdate).performClick();
        toastShown("当前已是最新版本...");
    }

    /** A start with the server address stored offers the server's newer version; so does the version screen. */
    @Test
    public void startAndVersionScreenOfferNewerVersion() {
        // The server's first apk row is raised to version 2.5 with a new file path, and package
        // installs are allowed. This lets the update offer appear.
        AppServer.rows("apk").getJSONObject(0).fluentPut("version", "2.5").fluentPut("vname", "2.5").put("path", "/files/landwork-2.5.apk");
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        app().onCreate(); // the app process starts with the server address already stored
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The privacy notice is agreed first. The update offer, an AlertDialog with the version in
        // its title, is then turned down before the login screen is awaited.
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意");
        declineOfferOf("发现新版本 2.5");
        LoginActivity login = AppDriver.next(splash, LoginActivity.class, 30000);
        type(login, R.id.login_username_et, AppDriver.USER);
        type(login, R.id.login_password_et, AppDriver.PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        MainActivity main = AppDriver.next(login, MainActivity.class, 30000);
        main.findViewById(R.id.map_user_iv).performClick();
        main.findViewById(R.id.user_about).performClick();
        AboutActivity about = AppDriver.next(main, AboutActivity.class, 10000);
        about.findViewById(R.id.activity_about_version).performClick();
        VersionActivity version = AppDriver.next(about, VersionActivity.class, 10000);
        // After login the version screen must show its update section. Checking again must bring
        // the same offer, which is turned down again.
        assertEquals(View.VISIBLE, version.findViewById(R.id.ll_detection_update).getVisibility());
        version.findViewById(R.id.activity_version_checkupdate).performClick();
        declineOfferOf("发现新版本 2.5");
    }

    private static void declineOfferOf(String title) {
        // Waits up to 30 s for a showing AlertDialog and checks its title. It then presses the
        // negative button and idles the main looper. After that, UpdateApkUtil must no longer be
        // handling an update.
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 30000);
        assertEquals(title, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UpdateApkUtil.isHandlingUpdate());
    }

    /** A new password reaches the server, the app asks for a new login, and the new password logs in. */
    @Test
    public void modifyPasswordReachesServer() {
        MainActivity main = openUserCentre();
        main.findViewById(R.id.user_modifypwd).performClick();
        ModifyPwdActivity pwd = AppDriver.next(main, ModifyPwdActivity.class, 10000);
        type(pwd, R.id.activity_modifypwd_et_curpwd, AppDriver.PASSWORD);
        type(pwd, R.id.activity_modifypwd_et_newpwd, "Newpass#2024");
        type(pwd, R.id.activity_modifypwd_et_renewpwd, "Newpass#2024");
        pwd.findViewById(R.id.activity_modifypwd_btn_ok).performClick();
        // Saving must open LoginActivity. The server row must then hold the new password, and the
        // stored password must be empty. The new password must then log in.
        LoginActivity login = AppDriver.next(pwd, LoginActivity.class, 10000);
        assertEquals("Newpass#2024", serverUser(AppDriver.USER).getString("password"));
        assertEquals("", pref("password"));

        type(login, R.id.login_username_et, AppDriver.USER);
        type(login, R.id.login_password_et, "Newpass#2024");
        login.findViewById(R.id.login_btn).performClick();
        AppDriver.next(login, MainActivity.class, 30000);
    }

    /** Opened with the phone and its SMS code, the screen sets a new password without the current one. */
    @Test
    public void modifyPasswordByPhoneCode() {
        MainActivity main = openUserCentre();
        String phone = serverUser(AppDriver.USER).getString("phone_num");
        // getCardFromServerNew with the user's phone must return true. Only after that is the
        // resetPassword code for that phone read from the server.
        assertTrue(app().getSurveyLogic().getCardFromServerNew(phone, new StringBuffer()));
        // Started with the phone and its code, the screen is given only the new password twice and
        // no current one.
        ModifyPwdActivity.startActivity(main, phone, smsCode(phone, "resetPassword"));
        ModifyPwdActivity pwd = AppDriver.next(main, ModifyPwdActivity.class, 10000);
        type(pwd, R.id.activity_modifypwd_et_newpwd, "Phonepass#2024");
        type(pwd, R.id.activity_modifypwd_et_renewpwd, "Phonepass#2024");
        pwd.findViewById(R.id.activity_modifypwd_btn_ok).performClick();
        AppDriver.next(pwd, LoginActivity.class, 10000);
        assertEquals("Phonepass#2024", serverUser(AppDriver.USER).getString("password"));
    }

    /** Log out from the user centre clears the stored password and returns to the login screen. */
    @Test
    public void logOut() {
        MainActivity main = openUserCentre();
        main.findViewById(R.id.user_logoff_btn).performClick();
        // The logout is confirmed in its dialog. The stored password must then be empty, while the
        // stored login name stays the test user.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logoff_btn_ok).performClick();
        AppDriver.next(main, LoginActivity.class, 10000);
        assertEquals("", pref("password"));
        assertEquals(AppDriver.USER, pref("loginname"));
    }

    /** From task data load, a work area is applied for under a task; the application reaches the server. */
    @Test
    public void applyForWorkArea() {
        MainActivity main = openUserCentre();
        main.findViewById(R.id.user_task_dataload).performClick();
        DailyTaskLoadActivity load = AppDriver.next(main, DailyTaskLoadActivity.class, 10000);
        // The title's right button on the task data load screen opens the work-area application
        // screen.
        load.tv_right.performClick();
        ApplyAreaActivity apply = AppDriver.next(load, ApplyAreaActivity.class, 10000);

        apply.findViewById(R.id.choose_rwmc).performClick();
        ApplyDetailAreaActivity task = AppDriver.next(apply, ApplyDetailAreaActivity.class, 10000);
        // The task is chosen in ApplyDetailAreaActivity from a list the test waits for. Its result
        // fills in the task name on the application screen.
        AppDriver.waitFor(() -> find(task.findViewById(R.id.localrwmcRecycler), "作业区调查任务") != null, 10000);
        clickRow(task.findViewById(R.id.localrwmcRecycler), "作业区调查任务");
        AppDriver.waitFor(task::isFinishing, 10000);
        giveResult(apply, task);
        assertEquals("作业区调查任务", text(apply, R.id.tv_choose_rwmc));

        apply.findViewById(R.id.choose_zyq).performClick();
        RegionMultiSelectActivity area = AppDriver.next(apply, RegionMultiSelectActivity.class, 10000);
        // The area is picked down the region tree from province to city to district and confirmed
        // with the title's right button. The form then shows only the district.
        clickWhenShown(area.getWindow().getDecorView(), "江西省");
        clickWhenShown(area.getWindow().getDecorView(), "南昌市");
        clickWhenShown(area.getWindow().getDecorView(), "东湖区");
        area.findViewById(R.id.title_right_tv).performClick();
        giveResult(apply, area);
        assertEquals("东湖区", text(apply, R.id.tv_choose_zyq));

        apply.findViewById(R.id.ok).performClick();
        AppDriver.waitFor(apply::isFinishing, 10000);
        // Submitting must finish the screen. The first zyqApply row must carry task id zyq-task-1,
        // list county 360102 among its area ids, and name user 1001.
        JSONObject applied = AppServer.rows("zyqApply").getJSONObject(0);
        assertEquals("zyq-task-1", applied.getString("bizId"));
        assertTrue(applied.getJSONArray("zyqIds").contains("360102"));
        assertEquals("1001", applied.getString("userId"));
    }
}
