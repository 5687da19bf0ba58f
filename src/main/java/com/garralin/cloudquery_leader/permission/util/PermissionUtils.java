/*
 * Static helpers for the permission aspect: a grant check, a search for the Activity behind any
 * object, reflective calls to cancel and deny handlers, and a jump to this app's system settings
 * page. Activity lookup unwraps ContextWrapper chains, so wrapped contexts resolve too.
 */
package com.garralin.cloudquery_leader.permission.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.permission.annotation.PermissionDenied;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public class PermissionUtils {
    //打开本应用的系统设置页，用户可在那里开启权限
    public static void startAndroidSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            // Android requires NEW_TASK when an activity is started from a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    //权限是否都已授予
    public static boolean hasPermissions(Context context, String... permissions) {
        // Returns false at the first permission that is not granted; an empty list returns true.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 找到 target 所在的 Activity：target 本身、Fragment 的宿主，或 target 的 Context 类型字段（如 mContext）
     */
    public static Activity findActivity(Object target) {
        if (target == null) {
            return null;
        }
        Activity activity = toActivity(target);
        if (activity != null) {
            return activity;
        }
        if (target instanceof androidx.fragment.app.Fragment) {
            return ((androidx.fragment.app.Fragment) target).getActivity();
        }
        if (target instanceof android.app.Fragment) {
            return ((android.app.Fragment) target).getActivity();
        }
        // Last resort: walks the class and its superclasses, stopping before Object, and returns
        // the first Context-typed field that unwraps to an Activity. Fields of the subclass are
        // tried before inherited ones.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Context.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // A null field or an application context unwraps to null, and the search moves
                    // on to the next field.
                    activity = toActivity(field.get(target));
                    if (activity != null) {
                        return activity;
                    }
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * 调用 target 上标了 @PermissionCancel 或 @PermissionDenied 且请求码对应的无参方法
     */
    public static void invokeAnnotation(Object target, Class<? extends Annotation> annotationClass, int requestCode) {
        Set<String> invoked = new HashSet<>();
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Annotation annotation = method.getAnnotation(annotationClass);
                //子类重写过的方法只调用一次
                if (annotation == null || method.getParameterTypes().length != 0 || !invoked.add(method.getName())) {
                    continue;
                }
                // Each handler's code filters the call. Example: rquestCode 2 runs only for
                // request 2, while the default -1 runs for every request.
                int code = annotation instanceof PermissionCancel ? ((PermissionCancel) annotation).rquestCode()
                        : ((PermissionDenied) annotation).rquestCode();
                if (code != -1 && code != requestCode) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    method.invoke(target);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static Activity toActivity(Object obj) {
        Object context = obj;
        // Follows getBaseContext until it reaches an Activity or leaves the ContextWrapper chain;
        // a non-Context object returns null at once.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
