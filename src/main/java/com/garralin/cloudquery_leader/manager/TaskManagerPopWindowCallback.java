/*
 * Popup listener: touches on the popup must be handled, while the three button hooks default to
 * no-ops.
 */
package com.garralin.cloudquery_leader.manager;

public abstract class TaskManagerPopWindowCallback {
    public abstract void onPopWindowTouch();
    public void onTaskManagerTouch() {
    }
    public void onTaskApproveTouch() {
    }
    public void onUserManageTouch() {
    }
}
