/*
 * Makes the clicked template the single selection: it clears the flag on every selected bean in
 * the shared list, marks this bean, and refreshes the adapter so the icons redraw.
 */
package com.garralin.cloudquery_leader.patrol;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

import java.util.Iterator;

class ConfigTaskTemplateItemClickListener implements View.OnClickListener {
    final ConfigTaskTemplateAdapter templateAdapter;
    final ArchiveTemplateBean bean;

    ConfigTaskTemplateItemClickListener(final ConfigTaskTemplateAdapter templateAdapter, final ArchiveTemplateBean bean) {
        this.templateAdapter = templateAdapter;
        this.bean = bean;
    }


    @Override
    public void onClick(final View v) {
        Iterator<ArchiveTemplateBean> iterator = this.templateAdapter.showTask.loadTask.click.mgr.beanList.iterator();
        while (iterator.hasNext()) {
            final ArchiveTemplateBean next = iterator.next();
            if (next.isSelected()) {
                next.setSelected(false);
            }
        }
        this.bean.setSelected(true);
        // A full refresh is needed because the previously selected row could be anywhere in the
        // list.
        this.templateAdapter.showTask.loadTask.click.mgr.adapter.notifyDataSetChanged();
    }

}
