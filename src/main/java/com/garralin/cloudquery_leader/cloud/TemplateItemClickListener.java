/*
 * Makes the template chooser single-choice: a tap clears every selected bean, marks the tapped
 * one, and rebinds all rows through the manager's adapter. For example, with the first row
 * selected, tapping the third leaves only the third marked.
 */
package com.garralin.cloudquery_leader.cloud;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class TemplateItemClickListener implements View.OnClickListener{
    final TemplateAdapter adapter;
    final ArchiveTemplateBean bean;

    TemplateItemClickListener(TemplateAdapter adapter, ArchiveTemplateBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        //设置选中与取消
        for (ArchiveTemplateBean item1 : adapter.callback.task.listener.mgr.beanList) {
            if(item1.isSelected()){
                item1.setSelected(false);
            }
        }
        bean.setSelected(true);
        adapter.callback.task.listener.mgr.adapter.notifyDataSetChanged();
    }
}
