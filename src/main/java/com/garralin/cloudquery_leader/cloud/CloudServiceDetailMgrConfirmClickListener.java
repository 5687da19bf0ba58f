/*
 * Confirm button handler for the service detail screen: it dismisses the share popup and downloads
 * the first selected template, reaching the manager through the show task, load task and share
 * listener chain.
 */
package com.garralin.cloudquery_leader.cloud;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class CloudServiceDetailMgrConfirmClickListener implements View.OnClickListener {
    final CloudServiceDetailMgrShowTask showTask;
    CloudServiceDetailMgrConfirmClickListener (CloudServiceDetailMgrShowTask showTask){
        this.showTask=showTask;
    }
    @Override
    public void onClick(View view) {
        // The click has no effect when no template is selected.
        for (ArchiveTemplateBean bean : showTask.task.listener.mgr.beanList) {
            if(bean.isSelected()){
                showTask.task.listener.mgr.popupShareWindow.dismiss();
                showTask.task.listener.mgr.downloadCloudPdf(bean);
                break;
            }
        }
    }
}
