/*
 * Background job that passes the manager's beanList and error buffer to the template request, then
 * hands the boolean result to ArchiveLoadedCallback on the UI thread, which reads both.
 */
package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.util.ThreadUtil;

class ShareArchiveTask implements Runnable{
    final ShareClickListener listener;

    ShareArchiveTask(ShareClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean archiveLoad = listener.mgr.mApp.getSurveyLogic().getArchiveTemplate(2,null,listener.mgr.beanList,listener.mgr.mStrErr);
        ThreadUtil.runOnUiThread(new ArchiveLoadedCallback(this,archiveLoad));
    }
}
