/*
 * Keeps template selection to one choice: a row tap clears the selected flag on every template in
 * the shared list, marks the tapped one and refreshes the adapter stored on the manager so every
 * row mark is redrawn.
 */
package com.garralin.cloudquery_leader.patrol;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class TemplateItemClickListener implements View.OnClickListener {
    final TemplateAdapter adapter;
    final ArchiveTemplateBean bean;

    TemplateItemClickListener(TemplateAdapter adapter, ArchiveTemplateBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        for (ArchiveTemplateBean bean : adapter.resultTask.loadTask.listener.mgr.beanList) {
            if (bean.isSelected()) {
                bean.setSelected(false);
            }
        }
        // Outside the loop, bean is the field, the tapped row's template, not the loop variable.
        bean.setSelected(true);
        adapter.resultTask.loadTask.listener.mgr.adapter.notifyDataSetChanged();
    }
}
