/*
 * On confirm, finds the first selected template in the shared bean list, closes the share popup
 * and starts the PDF download for that template and the task's spot.
 */
package com.garralin.cloudquery_leader.patrol;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class ConfigTaskTemplateConfirmClickListener implements View.OnClickListener {
    final ConfigTaskTemplateUiRunnable showTask;

    ConfigTaskTemplateConfirmClickListener(final ConfigTaskTemplateUiRunnable showTask) {
        this.showTask = showTask;
    }


    @Override
    public void onClick(final View v) {
        // If no template is selected, the loop ends without effect and the popup stays open.
        for (final ArchiveTemplateBean next : this.showTask.loadTask.click.mgr.beanList) {
            if (next.isSelected()) {
                this.showTask.loadTask.click.mgr.popupShareWindow.dismiss();
                this.showTask.loadTask.click.mgr.downloadGalleryPdf(this.showTask.loadTask.click.configTaskTuban, next);
                // Stops after the first match so only one download starts.
                break;
            }
        }
    }

}
