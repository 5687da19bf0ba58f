package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;

class ConfigTaskTubanMapMgr$48$1$1 implements LogoffDialog.OnDialogListener {

    final ConfigTaskTubanMapMgr$48$1 confirmRunnable;

    ConfigTaskTubanMapMgr$48$1$1(ConfigTaskTubanMapMgr$48$1 confirmRunnable) {
        this.confirmRunnable = confirmRunnable;
    }

    /**
     * Confirm path: reuse or create the progress dialog, show it, then receive on a worker thread.
     */
    public void setConfirm(LogoffDialog alert) {
        alert.dismiss();
        // The dialog is created lazily and kept on mgr so later calls reuse it.
        if (confirmRunnable.task.mgr.mProgress == null) {
            confirmRunnable.task.mgr.mProgress = ProgressDilogUtil.getProgressDialog(confirmRunnable.task.mgr.mContext);
        }
        confirmRunnable.task.mgr.mProgress.setTitle("正在领取中");
        confirmRunnable.task.mgr.mProgress.show();

        // show() runs before the worker starts, so the failure runnable finds the dialog showing
        // and dismisses it.
        ThreadUtil.runOnSubThreadC(new ConfigTaskTubanMapMgr$48$1$1$1(this));
    }

    /**
     * Cancel only closes the prompt; nothing is received.
     */
    public void setcancel(LogoffDialog alert) {
        alert.dismiss();
    }

}
