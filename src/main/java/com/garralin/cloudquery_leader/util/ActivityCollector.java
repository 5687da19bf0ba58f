/*
 * A static registry of activities, kept in the order they were added, so the last entry is treated
 * as the top. Callers add and remove entries as activities open and close. Every method is
 * synchronized on the class, so all reads and changes of the list happen under one lock. The
 * finish helpers call finish on entries and drop them from the list, either keeping MainActivity
 * instances or closing every activity.
 */
package com.garralin.cloudquery_leader.util;

import android.app.Activity;

import com.garralin.cloudquery_leader.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开着的 Activity，最后加入的在栈顶
 */
public class ActivityCollector {
    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        // Null and already-present activities are ignored, so each activity appears at most once
        // and stays at the position where it was first added.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    //栈顶 Activity，没有时返回 null
    public static synchronized Activity getTopActivity() {
        if (activities.isEmpty()) {
            return null;
        }
        // The last element is the most recently added activity.
        return activities.get(activities.size() - 1);
    }

    //MainActivity 是否已打开
    public static synchronized boolean isMainInStack() {
        for (Activity activity : activities) {
            // An instance that is already finishing does not count as open.
            if (activity instanceof MainActivity && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    //关闭 MainActivity 以外的 Activity
    public static synchronized void finishOtherActivityExceptMain() {
        // Iterates over a copy because entries are removed from the live list inside the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!(activity instanceof MainActivity)) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
                // The entry is removed even if it was already finishing, so only MainActivity
                // entries remain afterwards.
                activities.remove(activity);
            }
        }
    }

    //关闭全部 Activity
    public static synchronized void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is cleared after the loop, so the registry is empty even if removeActivity is
        // never called for these activities.
        activities.clear();
    }
}
