/*
 * Binds each archive template to a row showing its name and whether it is selected, and gives the
 * row a click listener that makes that template the only selected one. The result task is kept so
 * listeners can reach the shared template list and adapter through it.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import app.recycler.CommonAdapter;

class ArchiveTemplateAdapter extends CommonAdapter<ArchiveTemplateBean> {
    final ArchiveTemplateUiRunnable resultTask;

    ArchiveTemplateAdapter(ArchiveTemplateUiRunnable resultTask, Context context, Class cls, int layoutId) {
        super(context, cls, layoutId);
        this.resultTask = resultTask;
    }

    @Override
    protected void convert(CommonViewHolder holder, ArchiveTemplateBean bean, int position) {
        TextView tv_template_name = holder.getView(R.id.tv_template_name);
        ImageView iv_template_select = holder.getView(R.id.iv_template_select);
        tv_template_name.setText(bean.getName());
        iv_template_select.setSelected(bean.isSelected());
        // A new listener is attached on every bind so it always refers to the bean currently shown
        // at this position.
        holder.itemView.setOnClickListener(new ArchiveTemplateItemClickListener(this, bean));
    }
}
