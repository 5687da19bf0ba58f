/*
 * Confirms the template choice by scanning the shared bean list for the first selected template,
 * closing the popup and starting the PDF download for the task and gallery.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class ConfirmClickListener implements View.OnClickListener {

    final ArchiveResultRunnable resultTask;

    ConfirmClickListener(ArchiveResultRunnable resultTask) {
        this.resultTask = resultTask;
    }

    @Override
    public void onClick(View view) {
        for (ArchiveTemplateBean bean1 : resultTask.loadTask.shareListener.mgr.beanList) {
            // If no template is selected the click does nothing and the popup stays open; break
            // limits it to a single download.
            if (bean1.isSelected()) {
                //若选好了
                resultTask.loadTask.shareListener.mgr.popupShareWindow.dismiss();
                resultTask.loadTask.shareListener.mgr.downloadGalleryPdf(resultTask.loadTask.shareListener.taskPrj, resultTask.loadTask.shareListener.gallery, bean1);
                break;
            }
        }
    }
}
