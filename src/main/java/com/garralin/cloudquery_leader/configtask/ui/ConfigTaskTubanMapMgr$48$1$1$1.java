package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.util.ThreadUtil;

class ConfigTaskTubanMapMgr$48$1$1$1 implements Runnable {

    final ConfigTaskTubanMapMgr$48$1$1 listener;

    ConfigTaskTubanMapMgr$48$1$1$1(ConfigTaskTubanMapMgr$48$1$1 listener) {
        this.listener = listener;
    }

    /**
     * Runs on a worker thread after the user confirms; all UI feedback goes back through
     * runOnUiThread.
     */
    public void run() {
        if (listener.confirmRunnable.task.mgr.mApp.getSurveyLogic().receivedTask(
                listener.confirmRunnable.task.mgr.taskInfo.f_bizid,
                listener.confirmRunnable.task.ids.toString(),
                listener.confirmRunnable.task.errorMsg)) {
            listener.confirmRunnable.task.mgr.receiveTubanList(listener.confirmRunnable.task.receiveTubanList);
        } else {
            // Failure feedback touches the dialog and a toast, so it is posted to the UI thread.
            ThreadUtil.runOnUiThread(new ConfigTaskTubanMapMgr$48$1$1$1$1(this));
        }
    }

}
