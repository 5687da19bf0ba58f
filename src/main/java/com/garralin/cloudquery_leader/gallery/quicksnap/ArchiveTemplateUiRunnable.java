package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.view.View;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

/**
 * Runs on the UI thread after the template fetch, with its result. The refresh indicator is hidden
 * in every case.
 */
class ArchiveTemplateUiRunnable implements Runnable {
    final ArchiveTemplateRunnable this$1;
    final boolean val$bGetArc;

    ArchiveTemplateUiRunnable(ArchiveTemplateRunnable this$1, boolean z) {
        this.this$1 = this$1;
        this.val$bGetArc = z;
    }

    @Override
    public void run() {
        this.this$1.click.ly_refresh.setVisibility(View.GONE);
        // A failed fetch or an empty list shows a notice. It also unselects the share button.
        if (!this.val$bGetArc) {
            ToastUtil.showMsgInCenterLong(this.this$1.click.mgr.mContext, "获取模板失败：" + this.this$1.click.mgr.error.toString());
            this.this$1.click.ly_share_archive.setSelected(false);
        } else if (this.this$1.click.mgr.beanList.size() > 0) {
            // A single template skips the chooser and starts the download at once, but only while
            // the share popup is still showing.
            if (this.this$1.click.mgr.beanList.size() == 1) {
                if (this.this$1.click.mgr.popupShareWindow != null && this.this$1.click.mgr.popupShareWindow.isShowing()) {
                    this.this$1.click.mgr.popupShareWindow.dismiss();
                    ShareArchiveClickListener click = this.this$1.click;
                    click.mgr.downloadGalleryPdf(click.gallery, (ArchiveTemplateBean) click.mgr.beanList.get(0));
                }
            } else {
                // Two or more templates show the chooser. A new adapter is built on mgr.beanList
                // each time.
                this.this$1.click.ly_template.setVisibility(View.VISIBLE);
                QuickSnapMgr quickSnapMgr = this.this$1.click.mgr;
                quickSnapMgr.adapter = new ArchiveTemplateAdapter(this, quickSnapMgr.mContext, ArchiveTemplateBean.class, R.layout.item_archive_template_layout);
                this.this$1.click.mgr.adapter.setItems(this.this$1.click.mgr.beanList);
                this.this$1.click.recycler_view_share.setAdapter(this.this$1.click.mgr.adapter);
                this.this$1.click.btn_confirm.setOnClickListener(new ArchiveTemplateConfirmClickListener(this));
            }
        } else {
            ToastUtil.showMsgInCenterLong(this.this$1.click.mgr.mContext, "没有获取到模板");
            this.this$1.click.ly_share_archive.setSelected(false);
        }
    }
}
