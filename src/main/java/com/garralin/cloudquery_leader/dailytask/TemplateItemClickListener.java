/*
 * Keeps the template list to a single selection: a row click clears every flag, selects its own
 * bean and refreshes the adapter.
 */
package com.garralin.cloudquery_leader.dailytask;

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
    public void onClick(View view) {
        for (ArchiveTemplateBean bean1 : adapter.resultTask.loadTask.shareListener.mgr.beanList) {

            if (bean1.isSelected())
                bean1.setSelected(false);

        }

        bean.setSelected(true);
        // A full refresh rebinds every row, so the previously selected icon turns off and the new
        // one turns on.
        adapter.resultTask.loadTask.shareListener.mgr.adapter.notifyDataSetChanged();
    }
}
