/*
 * Runs on the UI thread after the template fetch and turns its result into UI: it hides the
 * loading view, then reports a failure, downloads the PDF with the only template, or shows a list
 * to pick from. It reads the template list and error that the background fetch filled into the
 * shared manager, so it must run only after that fetch has finished.
 */
package com.garralin.cloudquery_leader.patrol;

import android.view.View;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class ArchiveTemplateResultTask implements Runnable {
    final LoadArchiveTemplateTask loadTask;
    /**
     * Success flag from the fetch; when false, the manager's error holds the reason shown in the
     * toast.
     */
    final boolean bGetArc;

    ArchiveTemplateResultTask(LoadArchiveTemplateTask loadTask, boolean bGetArc) {
        this.loadTask = loadTask;
        this.bGetArc = bGetArc;
    }

    @Override
    public void run() {
        // The loading view is hidden first, so it goes away on every outcome below.
        loadTask.listener.ly_refresh.setVisibility(View.GONE);
        if (!bGetArc) {
            ToastUtil.showMsgInCenterLong(loadTask.listener.mgr.mContext, "获取模板失败：" + loadTask.listener.mgr.error.toString());
            // Clearing the selected state returns the share button to its idle look, as the click
            // handler does on its own failures.
            loadTask.listener.ly_share_archive.setSelected(false);
        } else {
            if (loadTask.listener.mgr.beanList.size() > 0) {
                if (loadTask.listener.mgr.beanList.size() == 1) {
                    // A single template is used directly without asking
                    if (loadTask.listener.mgr.popupShareWindow != null && loadTask.listener.mgr.popupShareWindow.isShowing()) {
                        loadTask.listener.mgr.popupShareWindow.dismiss();
                        // The download starts only while the popup is still showing; if it was
                        // already closed, the single template is not used.
                        loadTask.listener.mgr.downloadGalleryPdf(loadTask.listener.gallery, loadTask.listener.mgr.beanList.get(0));
                    }
                } else {
                    // Several templates: let the user pick one
                    loadTask.listener.ly_template.setVisibility(View.VISIBLE);
                    // The adapter is stored on the manager so item clicks can refresh it through
                    // that same reference.
                    loadTask.listener.mgr.adapter = new TemplateAdapter(this, loadTask.listener.mgr.mContext, ArchiveTemplateBean.class, R.layout.item_archive_template_layout);
                    loadTask.listener.mgr.adapter.setItems(loadTask.listener.mgr.beanList);
                    loadTask.listener.recycler_view_share.setAdapter(loadTask.listener.mgr.adapter);
                    loadTask.listener.btn_confirm.setOnClickListener(new ConfirmClickListener(this));
                }
            } else {
                ToastUtil.showMsgInCenterLong(loadTask.listener.mgr.mContext, "没有获取到模板");
                loadTask.listener.ly_share_archive.setSelected(false);
            }
        }
    }
}
