package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.util.List;

import org.json.JSONArray;

/**
 * 异步领取图斑
 *
 */
class ConfigTaskTubanMapMgr$48 implements Runnable {

    final ConfigTaskTubanMapMgr mgr;

    final JSONArray ids;

    /**
     * Shared by checkReceivedTask and receivedTask, so a failure toast can show text written by
     * either call.
     */
    final StringBuffer errorMsg;

    final List receiveTubanList;

    ConfigTaskTubanMapMgr$48(ConfigTaskTubanMapMgr mgr, JSONArray ids, StringBuffer errorMsg, List receiveTubanList) {
        this.mgr = mgr;
        this.ids = ids;
        this.errorMsg = errorMsg;
        this.receiveTubanList = receiveTubanList;
    }

    /**
     * Runs on a worker thread. A true check result asks the user to confirm first; otherwise
     * receiving starts at once.
     */
    public void run() {
        if (mgr.mApp.getSurveyLogic().checkReceivedTask(mgr.taskInfo.f_bizid, ids.toString(), errorMsg)) {
            ThreadUtil.runOnUiThread(
                    new ConfigTaskTubanMapMgr$48$1(this));
        } else {
            // The retitle is posted, not awaited, so it may run after receivedTask has started.
            ThreadUtil.runOnUiThread(
                    new ConfigTaskTubanMapMgr$48$2(this));
            if (mgr.mApp.getSurveyLogic().receivedTask(
                    mgr.taskInfo.f_bizid, ids.toString(), errorMsg)) {
                mgr.receiveTubanList(receiveTubanList);
            } else {
                ThreadUtil.runOnUiThread(
                        new ConfigTaskTubanMapMgr$48$3(this));
            }
        }
    }

}
