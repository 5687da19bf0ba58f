/*
 * Fetches the cloud record for the current task item into a fresh map through getCloudTaskInfo,
 * keyed by the task's f_bizid and the item's f_id, then posts the success flag and map to
 * SyncTaskUiRunnable on the UI thread. mgr.error is passed along so the UI step can show the fetch
 * error; synBase and synOut choose which field sides are applied.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.util.HashMap;

class SyncTaskRunnable implements Runnable {

    final ConfigTaskTubanNewDetailMgr mgr;
    final boolean synBase;

    final boolean synOut;

    SyncTaskRunnable(ConfigTaskTubanNewDetailMgr mgr, boolean synBase, boolean synOut) {
        this.mgr = mgr;
        this.synBase = synBase;
        this.synOut = synOut;
    }

    @Override
    public void run() {
        HashMap<String,String> synKeyValue = new HashMap<>();
        boolean result = mgr.mApp.getSurveyLogic().getCloudTaskInfo(mgr.taskInfo.f_bizid,mgr.tuBanKeyValue.get("f_id"),null,synKeyValue,mgr.error);
        ThreadUtil.runOnUiThread(new SyncTaskUiRunnable(this,result,synKeyValue));
    }
}
