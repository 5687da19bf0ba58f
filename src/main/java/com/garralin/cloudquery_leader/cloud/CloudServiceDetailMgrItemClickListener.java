/*
 * Item click handler for the service detail template list. It clears every selected bean in the
 * manager's list, marks this row's bean, then asks the manager's adapter to redraw, leaving this
 * template as the one selected.
 */
package com.garralin.cloudquery_leader.cloud;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class CloudServiceDetailMgrItemClickListener implements View.OnClickListener {
    final ArchiveTemplateBean bean;
    final CloudServiceDetailMgrTemplateAdapter adapter;
    CloudServiceDetailMgrItemClickListener(CloudServiceDetailMgrTemplateAdapter adapter, ArchiveTemplateBean bean){
        this.adapter=adapter;
        this.bean=bean;
    }
    @Override
    public void onClick(View view) {
        // single selection: clear all others before selecting this one
        for (ArchiveTemplateBean bean : adapter.showTask.task.listener.mgr.beanList) {
            if(bean.isSelected()){
                bean.setSelected(false);
            }
        }
        bean.setSelected(true);
        // Redraws through the adapter stored on the manager, which the show task sets before any
        // row can be clicked.
        adapter.showTask.task.listener.mgr.adapter.notifyDataSetChanged();
    }
}
