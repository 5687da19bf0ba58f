/*
 * Makes the clicked template the single selected one: every selected bean in the shared list is
 * cleared first, then this bean is selected, and the whole adapter is refreshed so every row's
 * check state is redrawn.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class ArchiveTemplateItemClickListener implements View.OnClickListener {
    final ArchiveTemplateAdapter templateAdapter;
    final ArchiveTemplateBean bean;

    ArchiveTemplateItemClickListener(ArchiveTemplateAdapter templateAdapter, ArchiveTemplateBean bean) {
        this.templateAdapter = templateAdapter;
        this.bean = bean;
    }

    @Override
    public void onClick(View view) {
        for (ArchiveTemplateBean bean : this.templateAdapter.resultTask.loadTask.click.mgr.beanList) {
            if (bean.isSelected()) {
                bean.setSelected(false);
            }
        }
        this.bean.setSelected(true);
        this.templateAdapter.resultTask.loadTask.click.mgr.adapter.notifyDataSetChanged();
    }
}
