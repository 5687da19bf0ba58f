/*
 * Handles the confirm button of the base detail template list: it closes the share popup, then
 * downloads the selected template using the share flag and target that the load task captured.
 */
package com.garralin.cloudquery_leader.cloud;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class CloudBaseDetailMgrConfirmClickListener implements View.OnClickListener {
    final CloudBaseDetailMgrShowTask showTask;
    CloudBaseDetailMgrConfirmClickListener(CloudBaseDetailMgrShowTask showTask){
        this.showTask=showTask;
    }
    @Override
    public void onClick(View view) {
        // Nothing happens when no template is selected, and only the first selected template is
        // used.
        for (ArchiveTemplateBean bean : showTask.task.mgr.beanList) {
            if(bean.isSelected()){
                showTask.task.mgr.popupShareWindow.dismiss();
                showTask.task.mgr.downloadCloudPdf(bean,
                        showTask.task.isShare,
                        showTask.task.shareTo);
                break;
            }
        }
    }
}
