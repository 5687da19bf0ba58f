/*
 * Fetches archive templates off the UI thread for the base detail screen and passes the outcome to
 * a show task on the UI thread. getArchiveTemplate fills the manager's bean list and error buffer.
 * The show task later reads those back, along with the views, share flag and target stored here,
 * through its reference to this task.
 */
package com.garralin.cloudquery_leader.cloud;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.util.ThreadUtil;

class CloudBaseDetailMgrLoadTask implements Runnable {
    final CloudBaseDetailMgr mgr;
    final View refreshView;
    final View btnContainerView;
    final Boolean isShare;
    final int shareTo;
    final View ly_template;
    final RecyclerView recycler_view_share;
    final Button btn_confirm;
    CloudBaseDetailMgrLoadTask(CloudBaseDetailMgr mgr,View refreshView,View btnContainerView,
                               Boolean isShare,
                               int shareTo,
                               View ly_template,
                               RecyclerView recycler_view_share,
                               Button btn_confirm){
        this.mgr=mgr;
        this.refreshView=refreshView;
        this.btnContainerView=btnContainerView;
        this.isShare=isShare;
        this.shareTo=shareTo;
        this.ly_template=ly_template;
        this.recycler_view_share=recycler_view_share;
        this.btn_confirm=btn_confirm;
    }
    @Override
    public void run() {
        BaseCloudService mBasicCloudService = mgr.mBasicCloudService;
        // Without a loaded cloud service, the request id falls back to an empty string rather than
        // null.
        String requestId = mBasicCloudService == null ? "" :
                mBasicCloudService.requestId;
        boolean bGetArc = mgr.mApp.getSurveyLogic().getArchiveTemplate(
                2, requestId,mgr.beanList, mgr.mStrErr);

        // Only the success flag travels with the show task; the template list and error text are
        // read from the manager.
        ThreadUtil.runOnUiThread(new CloudBaseDetailMgrShowTask(this,bGetArc));
    }
}
