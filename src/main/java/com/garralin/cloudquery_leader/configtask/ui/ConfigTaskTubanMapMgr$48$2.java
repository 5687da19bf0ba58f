package com.garralin.cloudquery_leader.configtask.ui;

class ConfigTaskTubanMapMgr$48$2 implements Runnable {

    final ConfigTaskTubanMapMgr$48 task;

    ConfigTaskTubanMapMgr$48$2(ConfigTaskTubanMapMgr$48 task) {
        this.task = task;
    }

    /**
     * Only retitles a dialog already showing; it never creates or shows one.
     */
    public void run() {
        if (task.mgr.mProgress != null && task.mgr.mProgress.isShowing()) {
            task.mgr.mProgress.setTitle("正在领取中");
        }
    }
}
