/*
 * Recycler adapter for the service detail template list. It shows each template's name, reflects
 * its selected flag on the select icon, and wires each row to a listener that keeps a single
 * selection in the manager's list.
 */
package com.garralin.cloudquery_leader.cloud;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import app.recycler.CommonAdapter;

class CloudServiceDetailMgrTemplateAdapter extends CommonAdapter<ArchiveTemplateBean> {
    final CloudServiceDetailMgrShowTask showTask;
    CloudServiceDetailMgrTemplateAdapter(CloudServiceDetailMgrShowTask showTask, Context context, Class<ArchiveTemplateBean> bean, int layoutId) {
        super(context, bean, layoutId);
        this.showTask=showTask;
    }
    @Override
    protected void convert(CommonViewHolder holder, ArchiveTemplateBean bean, int position) {
        TextView tv_template_name = (TextView) holder.getView(R.id.tv_template_name);
        ImageView iv_template_select = (ImageView) holder.getView(R.id.iv_template_select);
        tv_template_name.setText(bean.getName());
        iv_template_select.setSelected(bean.isSelected());
        // Rebinding replaces the listener, so a recycled row's click always targets the bean just
        // bound.
        holder.itemView.setOnClickListener(new CloudServiceDetailMgrItemClickListener(this,bean));
    }
}
