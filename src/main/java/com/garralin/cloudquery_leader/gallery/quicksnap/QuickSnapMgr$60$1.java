package com.garralin.cloudquery_leader.gallery.quicksnap;

import com.garralin.cloudquery_leader.util.ThreadUtil;

/**
 * Runs on a background thread. getArchiveTemplate fills mgr.beanList and mgr.error there, and they
 * are read only after the hop back to the UI thread.
 */
class QuickSnapMgr$60$1 implements Runnable {
    final QuickSnapMgr$60 click;

    QuickSnapMgr$60$1(QuickSnapMgr$60 click) {
        this.click = click;
    }

    @Override
    public void run() {
        boolean bGetArc = this.click.mgr.mApp.getSurveyLogic().getArchiveTemplate(1, null, this.click.mgr.beanList, this.click.mgr.error);
        ThreadUtil.runOnUiThread(new QuickSnapMgr$60$1$1(this, bGetArc));
    }
}
