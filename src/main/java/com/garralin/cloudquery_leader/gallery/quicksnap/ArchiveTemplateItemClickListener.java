package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

/**
 * Row click for one template: keeps at most one bean selected.
 */
class ArchiveTemplateItemClickListener implements View.OnClickListener {
    final ArchiveTemplateAdapter this$3;
    final ArchiveTemplateBean val$bean;

    ArchiveTemplateItemClickListener(ArchiveTemplateAdapter this$3, ArchiveTemplateBean archiveTemplateBean) {
        this.this$3 = this$3;
        this.val$bean = archiveTemplateBean;
    }

    @Override
    public void onClick(View view) {
        // Clears every other selection before marking this bean, then redraws the whole list so
        // the old row's icon updates too.
        for (ArchiveTemplateBean bean : this.this$3.this$2.this$1.click.mgr.beanList) {
            if (bean.isSelected()) {
                bean.setSelected(false);
            }
        }
        val$bean.setSelected(true);
        this.this$3.this$2.this$1.click.mgr.adapter.notifyDataSetChanged();
    }
}
