/*
 * Runs on a background thread to fetch archive templates, then posts the success flag to the UI
 * thread in an ArchiveResultRunnable.
 */
package com.garralin.cloudquery_leader.dailytask;

import com.garralin.cloudquery_leader.util.ThreadUtil;

class ArchiveLoadRunnable implements Runnable {

    final ShareClickListener shareListener;

    ArchiveLoadRunnable(ShareClickListener shareListener) {
        this.shareListener = shareListener;
    }

    @Override
    public void run() {
        // The fetched list and any error text are read back later from mgr.beanList and mgr.strErr
        // by the UI-thread step.
        boolean isSuc = shareListener.mgr.mApp.getSurveyLogic().getArchiveTemplate(3, "6", shareListener.mgr.beanList, shareListener.mgr.strErr);
        ThreadUtil.runOnUiThread(new ArchiveResultRunnable(ArchiveLoadRunnable.this, isSuc));
    }
}
