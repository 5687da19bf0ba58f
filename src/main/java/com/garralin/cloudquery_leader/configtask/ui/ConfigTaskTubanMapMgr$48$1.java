package com.garralin.cloudquery_leader.configtask.ui;

class ConfigTaskTubanMapMgr$48$1 implements Runnable {

    final ConfigTaskTubanMapMgr$48 task;

    ConfigTaskTubanMapMgr$48$1(ConfigTaskTubanMapMgr$48 task) {
        this.task = task;
    }

    /**
     * Runs on the UI thread when checkReceivedTask returns true.
     */
    public void run() {
        if (task.mgr.mProgress != null && task.mgr.mProgress.isShowing()) {

            task.mgr.mProgress.dismiss();
        }
        // Exactly one id gets the singular message; any other count, including zero, gets the
        // plural one.
        String message = task.ids.length() == 1 ? "该图斑已被其他人认领，是否继续认领？" : "已有图斑被其他人认领过，是否继续认领？";
        task.mgr.showComfrimDlg(message, new ConfigTaskTubanMapMgr$48$1$1(this));
    }

}
