package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.util.HashMap;

/**
 * Fetches the cloud record for the current tuban off the UI thread, then hands the result to the
 * UI thread.
 */
class ConfigTaskTubanDetailMgr$37 implements Runnable {
    final ConfigTaskTubanDetailMgr mgr;

    final boolean synBase;

    final boolean synOut;

    @Override
    public void run() {
        HashMap<String, String> map = new HashMap<>();
        // The map is passed along even when ret is false. The UI side then reports mgr.error
        // instead of reading it.
        boolean ret = mgr.mApp.getSurveyLogic().getCloudTaskInfo(mgr.taskInfo.f_bizid, (String) mgr.tuBanKeyValue.get("f_id"), null, map, mgr.error);
        ThreadUtil.runOnUiThread(new ConfigTaskTubanDetailMgr$37$1(this, ret, map));
    }

    ConfigTaskTubanDetailMgr$37(ConfigTaskTubanDetailMgr mgr, boolean synBase, boolean synOut) { super(); this.mgr = mgr; this.synBase = synBase; this.synOut = synOut; }
}
