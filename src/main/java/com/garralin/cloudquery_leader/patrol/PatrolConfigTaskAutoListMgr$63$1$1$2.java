package com.garralin.cloudquery_leader.patrol;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

/**
 * Confirm button. It uses the first selected template. If none is selected, nothing happens and
 * the popup stays open.
 */
class PatrolConfigTaskAutoListMgr$63$1$1$2 implements View.OnClickListener {
    final PatrolConfigTaskAutoListMgr$63$1$1 showTask;

    PatrolConfigTaskAutoListMgr$63$1$1$2(final PatrolConfigTaskAutoListMgr$63$1$1 showTask) {
        this.showTask = showTask;
    }


    @Override
    public void onClick(final View v) {
        for (final ArchiveTemplateBean next : this.showTask.loadTask.click.mgr.beanList) {
            if (next.isSelected()) {
                this.showTask.loadTask.click.mgr.popupShareWindow.dismiss();
                this.showTask.loadTask.click.mgr.downloadGalleryPdf(this.showTask.loadTask.click.configTaskTuban, next);
                break;
            }
        }
    }

}
