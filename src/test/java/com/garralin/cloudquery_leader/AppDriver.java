package com.garralin.cloudquery_leader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stubserver.AppServer;

/** Drives the app as a user does: the server stand-in, the start through Splash and login, the screens. */
public class AppDriver {
    public static final String USER = "test";
    public static final String PASSWORD = "test1234";

    /** Starts the app server stand-in and points the app's server setting at it. */
    public static void startServer() throws Exception {
        // a new app process starts without the last test's cached helpers
        com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper.clear();
        // nor the file provider's roots, which name the last test's folders
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        AppServer.start(0);
        Context c = RuntimeEnvironment.getApplication();
        // the user allows what the app asks for (its @Permission methods ask first)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(c.getPackageManager()
                .getPackageInfo(c.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        SharedPrefrencesUtil.saveData(c, "user", "serverurl", AppServer.url());
        SharedPrefrencesUtil.saveData(c, "user", "productid", "landwork-jxdcy");
    }

    public static void stopServer() {
        // the app's requests under way end, and what they post runs, while this app process is still up
        try {
            waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> e.getKey() != Thread.currentThread()
                    && e.getKey().isAlive() && java.util.Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("com.garralin"))), 5000);
        } catch (AssertionError stillRunning) {
            // a worker that runs on is left to the next process
        }
        shadowOf(Looper.getMainLooper()).idle();
        AppServer.stop();
        // the next app process starts without this one's crash handlers (they would call each other)
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Runs the main looper until cond holds, letting the app's worker threads go on. */
    public static void waitFor(BooleanSupplier cond, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the activity to start another one and brings that one up. */
    public static <T extends Activity> T next(Activity from, Class<T> cls, long millis) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }, millis);
        ActivityController<T> c = Robolectric.buildActivity(cls, found[0]).setup();
        return c.get();
    }

    /** Splash, with the privacy notice agreed, up to the login screen. */
    public static LoginActivity startToLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) clickText(privacy.getWindow().getDecorView(), "同意");
        return next(splash, LoginActivity.class, 30000);
    }

    /** Splash, then the login screen with the test user, then MainActivity. */
    public static MainActivity loginToMain(String user, String password) {
        LoginActivity login = startToLogin();
        ((TextView) login.findViewById(R.id.login_username_et)).setText(user);
        ((TextView) login.findViewById(R.id.login_password_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return next(login, MainActivity.class, 30000);
    }

    /** Clicks the first visible view under root that shows the text. */
    public static boolean clickText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) if (clickText(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The texts the screen shows, top to bottom. */
    public static String screenText(Activity a) {
        return screenText(a.getWindow().getDecorView());
    }

    /** The texts under root (a dialog's decor view, ...), top to bottom. */
    public static String screenText(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }
}
