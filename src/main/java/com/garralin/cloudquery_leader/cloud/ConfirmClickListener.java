/*
 * Handles the confirm button of the template chooser. It closes the share popup and downloads the
 * first template marked selected. When no template is selected it does nothing and leaves the
 * popup open.
 */
package com.garralin.cloudquery_leader.cloud;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class ConfirmClickListener implements View.OnClickListener{
    final ArchiveLoadedCallback callback;

    ConfirmClickListener(ArchiveLoadedCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        for (ArchiveTemplateBean bean : callback.task.listener.mgr.beanList) {
            if(bean.isSelected()){
                callback.task.listener.mgr.popupShareWindow.dismiss();
                callback.task.listener.mgr.downloadCloudPdf(bean);
                break;
            }
        }
    }
}
