package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.util.ToastUtil;

class ConfigTaskTubanMapMgr$48$1$1$1$1 implements Runnable {

    final ConfigTaskTubanMapMgr$48$1$1$1 receiveRunnable;

    ConfigTaskTubanMapMgr$48$1$1$1$1(ConfigTaskTubanMapMgr$48$1$1$1 receiveRunnable) {
        this.receiveRunnable = receiveRunnable;
    }

    public void run() {
        // The dialog may never have been created or may already be closed, so it is dismissed only
        // while showing.
        if (receiveRunnable.listener.confirmRunnable.task.mgr.mProgress != null && receiveRunnable.listener.confirmRunnable.task.mgr.mProgress.isShowing()) {

            receiveRunnable.listener.confirmRunnable.task.mgr.mProgress.dismiss();
        }
        // errorMsg is the same buffer passed to receivedTask, so its contents follow the prefix.
        ToastUtil.showMsgInCenterLong(receiveRunnable.listener.confirmRunnable.task.mgr.mContext, "在线领取失败："
                + receiveRunnable.listener.confirmRunnable.task.errorMsg.toString());
    }

}
