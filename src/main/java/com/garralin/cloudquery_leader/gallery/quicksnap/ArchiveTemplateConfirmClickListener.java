/*
 * On confirm, looks through the shared template list for a selected template, dismisses the share
 * popup and starts the gallery PDF download with that template; if none is selected nothing
 * happens.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class ArchiveTemplateConfirmClickListener implements View.OnClickListener {
    final ArchiveTemplateUiRunnable resultTask;

    ArchiveTemplateConfirmClickListener(ArchiveTemplateUiRunnable resultTask) {
        this.resultTask = resultTask;
    }

    @Override
    public void onClick(View view) {
        for (ArchiveTemplateBean bean : this.resultTask.loadTask.click.mgr.beanList) {
            if (bean.isSelected()) {
                this.resultTask.loadTask.click.mgr.popupShareWindow.dismiss();
                this.resultTask.loadTask.click.mgr.downloadGalleryPdf(this.resultTask.loadTask.click.gallery, bean);
                // Stops at the first selected template, so only one download is started.
                break;
            }
        }
    }
}
