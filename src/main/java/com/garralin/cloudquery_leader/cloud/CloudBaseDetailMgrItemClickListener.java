/*
 * Makes the tapped template row the only selected entry: it clears every selected bean in the
 * manager's shared list, marks this row's bean, and has the manager's current adapter redraw so
 * the select markers follow.
 */
package com.garralin.cloudquery_leader.cloud;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class CloudBaseDetailMgrItemClickListener implements View.OnClickListener {
    final ArchiveTemplateBean bean;
    final CloudBaseDetailMgrTemplateAdapter adapter;
    CloudBaseDetailMgrItemClickListener(CloudBaseDetailMgrTemplateAdapter adapter, ArchiveTemplateBean bean){
        this.adapter=adapter;
        this.bean=bean;
    }
    @Override
    public void onClick(View view) {
        // single selection: clear all others before selecting this one
        for (ArchiveTemplateBean bean : adapter.showTask.task.mgr.beanList) {
            if(bean.isSelected()){
                bean.setSelected(false);
            }
        }
        // This is the field, not the loop variable, and it is set after the clearing loop, so the
        // clicked bean ends up selected even if it was selected before.
        bean.setSelected(true);
        adapter.showTask.task.mgr.adapter.notifyDataSetChanged();
    }
}
