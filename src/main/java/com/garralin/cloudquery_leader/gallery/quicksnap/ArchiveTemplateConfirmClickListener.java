package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

/**
 * Confirm button for the template list.
 */
class ArchiveTemplateConfirmClickListener implements View.OnClickListener {
    final ArchiveTemplateUiRunnable this$2;

    ArchiveTemplateConfirmClickListener(ArchiveTemplateUiRunnable this$2) {
        this.this$2 = this$2;
    }

    @Override
    public void onClick(View view) {
        // Uses the first selected bean, if any. With nothing selected the click does nothing and
        // the popup stays open.
        for (ArchiveTemplateBean bean : this.this$2.this$1.click.mgr.beanList) {
            if (bean.isSelected()) {
                this.this$2.this$1.click.mgr.popupShareWindow.dismiss();
                ShareArchiveClickListener click = this.this$2.this$1.click;
                click.mgr.downloadGalleryPdf(click.gallery, bean);
                break;
            }
        }
    }
}
