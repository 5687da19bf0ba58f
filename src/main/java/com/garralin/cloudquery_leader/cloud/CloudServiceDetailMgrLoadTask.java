/*
 * Fetches archive templates on a worker thread into the manager's bean list and error buffer, then
 * posts the result flag to a show task on the UI thread.
 */
package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.util.ThreadUtil;

class CloudServiceDetailMgrLoadTask implements Runnable {
    final CloudServiceDetailMgrShareClickListener listener;
    CloudServiceDetailMgrLoadTask(CloudServiceDetailMgrShareClickListener listener){
        this.listener=listener;
    }
    @Override
    public void run() {
        boolean bGetArc = listener.mgr.mApp.getSurveyLogic().getArchiveTemplate(
                2, null, listener.mgr.beanList, listener.mgr.strErr);

        ThreadUtil.runOnUiThread(new CloudServiceDetailMgrShowTask(this,bGetArc));
    }
}
