/*
 * Reads this app's own icon and display label from its ApplicationInfo, looked up by the context's
 * package name.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * 本应用的图标和名称
 */
public class AppInfoUtil {
    public static Drawable getAppIcon(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        // Flags 0 requests no extra metadata. NameNotFoundException is passed on to the caller
        // rather than handled here.
        ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
        return info.loadIcon(pm);
    }

    public static String getAppName(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
        // loadLabel returns a CharSequence, which is converted to a plain String here.
        return info.loadLabel(pm).toString();
    }
}
