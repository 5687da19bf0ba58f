package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import app.recycler.CommonAdapter;

/**
 * Binds one template row: its name, a select icon that mirrors isSelected, and a click listener.
 */
class ArchiveTemplateAdapter extends CommonAdapter<ArchiveTemplateBean> {
    final ArchiveTemplateUiRunnable this$2;

    ArchiveTemplateAdapter(ArchiveTemplateUiRunnable this$2, Context context, Class cls, int layoutId) {
        super(context, cls, layoutId);
        this.this$2 = this$2;
    }

    @Override
    protected void convert(CommonViewHolder commonViewHolder, ArchiveTemplateBean archiveTemplateBean, int i) {
        TextView textView = commonViewHolder.getView(R.id.tv_template_name);
        ImageView imageView = commonViewHolder.getView(R.id.iv_template_select);
        textView.setText(archiveTemplateBean.getName());
        imageView.setSelected(archiveTemplateBean.isSelected());
        // A new listener is made on each bind, so it always refers to the bean now shown in that
        // row.
        commonViewHolder.itemView.setOnClickListener(new ArchiveTemplateItemClickListener(this, archiveTemplateBean));
    }
}
