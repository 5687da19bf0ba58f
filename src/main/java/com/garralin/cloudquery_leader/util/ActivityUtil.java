/*
 * Decides whether the activity behind a Context is closing, by unwrapping ContextWrapper layers
 * until an Activity is found.
 */
package com.garralin.cloudquery_leader.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ActivityUtil {
    /**
     * context 所属的 Activity 是否正在关闭或已销毁；context 为 null 时返回 true，不属于 Activity 时返回 false
     */
    public static boolean isActivityFinishing(Context context) {
        if (context == null) {
            return true;
        }
        Activity activity = getActivity(context);
        if (activity == null) {
            return false;
        }
        // isFinishing covers the span between finish() and destruction; isDestroyed covers the
        // time after it.
        return activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * context 所属的 Activity 是否已销毁；context 为 null 时返回 true，不属于 Activity 时返回 false
     */
    public static boolean isActivityDestroyed(Context context) {
        if (context == null) {
            return true;
        }
        Activity activity = getActivity(context);
        if (activity == null) {
            return false;
        }
        return activity.isDestroyed();
    }

    /**
     * Follows getBaseContext down the wrapper chain. Returns null once it reaches a context that
     * is not a ContextWrapper without having met an Activity, as happens with an application
     * context.
     */
    private static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
