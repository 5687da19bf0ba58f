/*
 * Handles the confirm button under the template list: it takes the first template flagged as
 * selected, closes the share popup and starts the PDF download with it; if none is flagged, the
 * tap does nothing.
 */
package com.garralin.cloudquery_leader.patrol;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class ConfirmClickListener implements View.OnClickListener {
    final ArchiveTemplateResultTask resultTask;

    ConfirmClickListener(ArchiveTemplateResultTask resultTask) {
        this.resultTask = resultTask;
    }

    @Override
    public void onClick(View v) {
        for (ArchiveTemplateBean bean : resultTask.loadTask.listener.mgr.beanList) {
            if (bean.isSelected()) {
                resultTask.loadTask.listener.mgr.popupShareWindow.dismiss();
                resultTask.loadTask.listener.mgr.downloadGalleryPdf(resultTask.loadTask.listener.gallery, bean);
                break;
            }
        }
    }
}
