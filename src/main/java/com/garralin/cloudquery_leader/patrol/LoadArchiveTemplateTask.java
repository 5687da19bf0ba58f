/*
 * Background step of the template fetch: it asks the survey logic for archive templates, which
 * fills the manager's shared list and error, then posts the outcome to the UI thread.
 */
package com.garralin.cloudquery_leader.patrol;

import com.garralin.cloudquery_leader.util.ThreadUtil;

class LoadArchiveTemplateTask implements Runnable {
    final ShareArchiveClickListener listener;

    LoadArchiveTemplateTask(ShareArchiveClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean bGetArc = listener.mgr.mApp.getSurveyLogic().getArchiveTemplate(1, null, listener.mgr.beanList, listener.mgr.error);
        ThreadUtil.runOnUiThread(new ArchiveTemplateResultTask(this, bGetArc));
    }
}
