package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.util.ToastUtil;

class ConfigTaskTubanMapMgr$48$3 implements Runnable {

    final ConfigTaskTubanMapMgr$48 task;

    ConfigTaskTubanMapMgr$48$3(ConfigTaskTubanMapMgr$48 task) {
        this.task = task;
    }

    /**
     * Posted from the worker after receivedTask fails; dismiss and toast must run on the UI
     * thread.
     */
    public void run() {
        if (task.mgr.mProgress != null && task.mgr.mProgress.isShowing()) {
            task.mgr.mProgress.dismiss();
        }
        ToastUtil.showMsgInCenterLong(task.mgr.mContext, "在线领取失败："
                + task.errorMsg.toString());
    }

}
