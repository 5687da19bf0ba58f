/*
 * Binds each fetched template to a list row, showing its name and a selection mark taken from its
 * selected flag. Each bind attaches a new click listener for that row's template, and the adapter
 * keeps the result task so those listeners can reach the shared template list.
 */
package com.garralin.cloudquery_leader.patrol;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import app.recycler.CommonAdapter;

class TemplateAdapter extends CommonAdapter<ArchiveTemplateBean> {
    final ArchiveTemplateResultTask resultTask;

    TemplateAdapter(ArchiveTemplateResultTask resultTask, Context context, Class clazz, int layoutId) {
        super(context, clazz, layoutId);
        this.resultTask = resultTask;
    }

    @Override
    protected void convert(CommonViewHolder holder, final ArchiveTemplateBean bean, int position) {
        TextView tv_template_name = (TextView) holder.getView(R.id.tv_template_name);
        ImageView iv_template_select = (ImageView) holder.getView(R.id.iv_template_select);
        tv_template_name.setText(bean.getName());
        iv_template_select.setSelected(bean.isSelected());
        holder.itemView.setOnClickListener(new TemplateItemClickListener(this, bean));
    }
}
