/*
 * Fetches archive templates on a background thread, passing the manager's beanList and error
 * objects to getArchiveTemplate, then posts the boolean result to ArchiveTemplateUiRunnable, which
 * reads those same objects.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import com.garralin.cloudquery_leader.util.ThreadUtil;

class ArchiveTemplateRunnable implements Runnable {
    final ShareArchiveClickListener click;

    ArchiveTemplateRunnable(ShareArchiveClickListener click) {
        this.click = click;
    }

    @Override
    public void run() {
        boolean bGetArc = this.click.mgr.mApp.getSurveyLogic().getArchiveTemplate(1, null, this.click.mgr.beanList, this.click.mgr.error);
        // View updates in the result handler have to run on the UI thread, so the result is handed
        // over instead of being applied here.
        ThreadUtil.runOnUiThread(new ArchiveTemplateUiRunnable(this, bGetArc));
    }
}
