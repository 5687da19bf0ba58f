/*
 * Runs on the UI thread after the background template request and picks the share panel's next
 * state from its result and the manager's beanList. It hides the loading view, then does one of
 * three things: reports a failure or an empty list, downloads the only template directly, or fills
 * the chooser with several templates and wires its confirm button.
 */
package com.garralin.cloudquery_leader.cloud;

import android.view.View;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class ArchiveLoadedCallback implements Runnable{
    final boolean archiveLoaded;
    final ShareArchiveTask task;

    ArchiveLoadedCallback(ShareArchiveTask task,boolean archiveLoaded) {
        this.task = task;
        this.archiveLoaded = archiveLoaded;
    }

    @Override
    public void run() {
        task.listener.refreshLayout.setVisibility(View.GONE);
        // A failed load and an empty list both end here and clear the share button's selected
        // state; only a failed load appends the manager's error text.
        if(!archiveLoaded || task.listener.mgr.beanList.size()<=0){
            String info = !archiveLoaded ? "获取模板失败：" + task.listener.mgr.mStrErr.toString() : "没有获取到模板";
            ToastUtil.showMsgInCenterLong(task.listener.mgr.mContext, info);
            task.listener.shareArchiveView.setSelected(false);
            return;
        }
        if(task.listener.mgr.beanList.size() == 1){
            if (task.listener.mgr.popupShareWindow != null && task.listener.mgr.popupShareWindow.isShowing()) {
                task.listener.mgr.popupShareWindow.dismiss();
                task.listener.mgr.downloadCloudPdf(task.listener.mgr.beanList.get(0));
            }
            return;
        }
        task.listener.templateLayout.setVisibility(View.VISIBLE);
        //打开下载模板弹窗
        task.listener.mgr.adapter = new TemplateAdapter(this,task.listener.mgr.mContext, ArchiveTemplateBean.class, R.layout.item_archive_template_layout);
        task.listener.mgr.adapter.setItems(task.listener.mgr.beanList);
        task.listener.shareRecycler.setAdapter(task.listener.mgr.adapter);
        task.listener.confirmButton.setOnClickListener(new ConfirmClickListener(this));
    }
}
