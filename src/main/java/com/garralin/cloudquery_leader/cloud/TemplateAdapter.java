/*
 * Binds each archive template to a chooser row that shows its name and a selection mark taken from
 * the bean's selected flag. Each bind attaches a new click listener for that row's item. The
 * callback is kept so those listeners can reach the manager's list and adapter.
 */
package com.garralin.cloudquery_leader.cloud;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import app.recycler.CommonAdapter;

class TemplateAdapter extends CommonAdapter<ArchiveTemplateBean> {
    final ArchiveLoadedCallback callback;
    TemplateAdapter(ArchiveLoadedCallback callback,Context context, Class<ArchiveTemplateBean> cl, int layoutId) {
        super(context, cl, layoutId);
        this.callback = callback;
    }

@Override
protected void convert(CommonViewHolder holder, ArchiveTemplateBean item, int position) {
    TextView tv = (TextView) holder.getView(R.id.tv_template_name);
    ImageView iv = (ImageView) holder.getView(R.id.iv_template_select);
    tv.setText(item.getName());
    iv.setSelected(item.isSelected());
    holder.itemView.setOnClickListener(new TemplateItemClickListener(this,item));
}
}
