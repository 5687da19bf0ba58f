/*
 * Applies the template fetch result on the UI thread. The refresh indicator is hidden first, then
 * one of four cases runs: a failed fetch shows the error text and deselects the share button;
 * exactly one template downloads the PDF directly if the share popup is still showing; several
 * templates show the selectable list with its adapter and confirm button; an empty list shows a
 * message and deselects the share button.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.view.View;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class ArchiveTemplateUiRunnable implements Runnable {
    final ArchiveTemplateRunnable loadTask;
    final boolean bGetArc;

    ArchiveTemplateUiRunnable(ArchiveTemplateRunnable loadTask, boolean bGetArc) {
        this.loadTask = loadTask;
        this.bGetArc = bGetArc;
    }

    @Override
    public void run() {
        // Hidden before branching so the loading indicator goes away in every outcome.
        this.loadTask.click.ly_refresh.setVisibility(View.GONE);
        if (!this.bGetArc) {
            ToastUtil.showMsgInCenterLong(this.loadTask.click.mgr.mContext, "获取模板失败：" + this.loadTask.click.mgr.error.toString());
            this.loadTask.click.ly_share_archive.setSelected(false);
        } else if (this.loadTask.click.mgr.beanList.size() > 0) {
            if (this.loadTask.click.mgr.beanList.size() == 1) {
                // With a single template there is nothing to choose; if the popup was closed
                // meanwhile, no download starts.
                if (this.loadTask.click.mgr.popupShareWindow != null && this.loadTask.click.mgr.popupShareWindow.isShowing()) {
                    this.loadTask.click.mgr.popupShareWindow.dismiss();
                    this.loadTask.click.mgr.downloadGalleryPdf(this.loadTask.click.gallery, this.loadTask.click.mgr.beanList.get(0));
                }
            } else {
                this.loadTask.click.ly_template.setVisibility(View.VISIBLE);
                // A fresh adapter is built for each fetch and stored on the manager, because item
                // clicks refresh the list through mgr.adapter.
                this.loadTask.click.mgr.adapter = new ArchiveTemplateAdapter(this, this.loadTask.click.mgr.mContext, ArchiveTemplateBean.class, R.layout.item_archive_template_layout);
                this.loadTask.click.mgr.adapter.setItems(this.loadTask.click.mgr.beanList);
                this.loadTask.click.recycler_view_share.setAdapter(this.loadTask.click.mgr.adapter);
                // Replacing the listener each time ties confirm to this fetch's result.
                this.loadTask.click.btn_confirm.setOnClickListener(new ArchiveTemplateConfirmClickListener(this));
            }
        } else {
            ToastUtil.showMsgInCenterLong(this.loadTask.click.mgr.mContext, "没有获取到模板");
            this.loadTask.click.ly_share_archive.setSelected(false);
        }
    }
}
