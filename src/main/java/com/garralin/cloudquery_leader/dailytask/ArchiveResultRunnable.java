/*
 * Applies the template fetch result on the UI thread: it hides the loading view, then branches on
 * success and on list size. A failure or an empty list shows a toast and clears the share button's
 * selected state. One template is downloaded at once. Several fill a selectable list whose choice
 * ConfirmClickListener acts on.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.view.View;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class ArchiveResultRunnable implements Runnable {

    final ArchiveLoadRunnable loadTask;
    final boolean isSuc;


    ArchiveResultRunnable(ArchiveLoadRunnable ArchiveLoadTask, boolean isSuc) {
        this.loadTask = ArchiveLoadTask;
        this.isSuc = isSuc;
    }

    @Override
    public void run() {

        // The loading view is hidden first so that every branch below leaves it closed.
        loadTask.shareListener.lyRefresh.setVisibility(View.GONE);

        if (!isSuc) {
            ToastUtil.showMsgInCenterLong(loadTask.shareListener.mgr.mContext, "获取模板失败：" + loadTask.shareListener.mgr.strErr.toString());
            loadTask.shareListener.lyShareArchive.setSelected(false);

        } else if (loadTask.shareListener.mgr.beanList.size() > 0) {

            // With exactly one template there is nothing to choose, so the popup is closed and
            // that template downloaded straight away; if the popup is no longer showing, nothing
            // is downloaded.
            if (loadTask.shareListener.mgr.beanList.size() == 1) {
                //退掉弹窗，并且下载此模板
                if (loadTask.shareListener.mgr.popupShareWindow != null && loadTask.shareListener.mgr.popupShareWindow.isShowing()) {
                    loadTask.shareListener.mgr.popupShareWindow.dismiss();
                    loadTask.shareListener.mgr.downloadGalleryPdf(loadTask.shareListener.taskPrj, loadTask.shareListener.gallery, loadTask.shareListener.mgr.beanList.get(0));
                }
                return;


            } else {


                //显示模板选择的视图
                loadTask.shareListener.lyTemplate.setVisibility(View.VISIBLE);

                // The adapter is stored on the manager so that item clicks can refresh it later
                // through mgr.adapter.
                loadTask.shareListener.mgr.adapter = new TemplateAdapter(ArchiveResultRunnable.this, loadTask.shareListener.mgr.mContext, ArchiveTemplateBean.class,
                        R.layout.item_archive_template_layout);
                // Item clicks set selection flags on the beans in mgr.beanList, and
                // ConfirmClickListener scans that same list.
                loadTask.shareListener.mgr.adapter.setItems(loadTask.shareListener.mgr.beanList);
                loadTask.shareListener.recyclerViewShare.setAdapter(loadTask.shareListener.mgr.adapter);

                //设置点击事件


                loadTask.shareListener.btnConfirm.setOnClickListener(new ConfirmClickListener(ArchiveResultRunnable.this));

            }

        } else {

            // An empty list from a successful call is handled like a failure: a toast is shown and
            // the button is deselected.
            ToastUtil.showMsgInCenterLong(loadTask.shareListener.mgr.mContext, "没有获取到模板");
            loadTask.shareListener.lyShareArchive.setSelected(false);
        }
    }

}
