/*
 * Binds each archive template to a row that shows its name and a selection icon. Every row gets a
 * click listener that makes that template the only selected one. The adapter keeps the UI runnable
 * so listeners can reach the shared bean list and the adapter stored on the manager.
 */
package com.garralin.cloudquery_leader.patrol;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import app.recycler.CommonAdapter;

class ConfigTaskTemplateAdapter extends CommonAdapter<ArchiveTemplateBean> {
    final ConfigTaskTemplateUiRunnable showTask;

    ConfigTaskTemplateAdapter(final ConfigTaskTemplateUiRunnable showTask, final Context context, final Class beanClass, final int layoutId) {
        super(context, beanClass, layoutId);
        this.showTask = showTask;
    }


    @Override
    protected void convert(CommonViewHolder viewHolder, ArchiveTemplateBean item, int position) {
        TextView template_name = (TextView) viewHolder.getView(R.id.tv_template_name);
        ImageView template_icon = (ImageView) viewHolder.getView(R.id.iv_template_select);
        template_name.setText(item.getName());
        template_icon.setSelected(item.isSelected());
        // A new listener is made on every bind so it captures the item currently shown in this
        // recycled row.
        viewHolder.itemView.setOnClickListener(new ConfigTaskTemplateItemClickListener(this, item));
    }

}
