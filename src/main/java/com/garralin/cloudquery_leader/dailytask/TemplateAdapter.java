/*
 * Binds each archive template to a list row that shows its name and a selection icon mirroring the
 * bean's flag. It also attaches a click listener that makes that row the only selection.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import app.recycler.CommonAdapter;

class TemplateAdapter extends CommonAdapter<ArchiveTemplateBean> {

    /**
     * This back-reference lets item listeners reach the manager's bean list and adapter.
     */
    final ArchiveResultRunnable resultTask;

    TemplateAdapter(ArchiveResultRunnable resultTask, Context context, Class<ArchiveTemplateBean> tClass, int layoutId) {
        super(context, tClass, layoutId);
        this.resultTask = resultTask;
    }

    @Override
    protected void convert(CommonViewHolder holder, ArchiveTemplateBean bean, int position) {
        TextView tvTemplateName = (TextView) holder.getView(R.id.tv_template_name);
        ImageView ivTemplateSelect = (ImageView) holder.getView(R.id.iv_template_select);
        tvTemplateName.setText(bean.getName());
        // The icon state is read from the bean on every bind, so a data refresh after a selection
        // change redraws all rows correctly.
        ivTemplateSelect.setSelected(bean.isSelected());
        //设置点击事件

        holder.itemView.setOnClickListener(new TemplateItemClickListener(TemplateAdapter.this, bean));
    }
}
