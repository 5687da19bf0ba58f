/*
 * UI-thread continuation of the template load. It hides the refresh indicator, then branches on
 * the fetch result. On failure or an empty list it shows a toast and clears the share entry's
 * selected state. With exactly one template it downloads that template directly. With several it
 * shows a selection list backed by a new adapter and wires up the confirm button.
 */
package com.garralin.cloudquery_leader.patrol;

import android.view.View;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class ConfigTaskTemplateUiRunnable implements Runnable {
    final ConfigTaskTemplateRunnable loadTask;
    final boolean bGetArc;

    ConfigTaskTemplateUiRunnable(final ConfigTaskTemplateRunnable loadTask, final boolean bGetArc) {
        this.loadTask = loadTask;
        this.bGetArc = bGetArc;
    }

    @Override
    public void run() {
        this.loadTask.click.ly_refresh.setVisibility(View.GONE);
        if (this.bGetArc) {
            if (this.loadTask.click.mgr.beanList.size() > 0) {
                // A missing cloud query only produces a warning; the flow continues.
                if (!this.loadTask.click.mgr.hasCloud) {
                    ToastUtil.showMsgInCenterLong(this.loadTask.click.mgr.mContext, "您还没有进行云查询");
                }
                //弹窗 展示待分享目录
                if (this.loadTask.click.mgr.beanList.size() == 1) {
                    // The single template is downloaded only while the share popup is still
                    // showing; otherwise nothing happens.
                    if (this.loadTask.click.mgr.popupShareWindow != null && this.loadTask.click.mgr.popupShareWindow.isShowing()) {
                        this.loadTask.click.mgr.popupShareWindow.dismiss();
                        this.loadTask.click.mgr.downloadGalleryPdf(this.loadTask.click.configTaskTuban, this.loadTask.click.mgr.beanList.get(0));
                    }
                } else {
                    this.loadTask.click.ly_template.setVisibility(View.VISIBLE);
                    // The adapter is stored on the manager because item click listeners call
                    // notifyDataSetChanged on it.
                    this.loadTask.click.mgr.adapter = new ConfigTaskTemplateAdapter(this, this.loadTask.click.mgr.mContext, ArchiveTemplateBean.class, R.layout.item_archive_template_layout);
                    this.loadTask.click.mgr.adapter.setItems(this.loadTask.click.mgr.beanList);
                    this.loadTask.click.recycler_view_share.setAdapter(this.loadTask.click.mgr.adapter);
                    // The confirm listener reads the selection from the manager's bean list when
                    // it is pressed, not from this snapshot.
                    this.loadTask.click.btn_confirm.setOnClickListener(new ConfigTaskTemplateConfirmClickListener(this));
                }
            } else {
                ToastUtil.showMsgInCenterLong(this.loadTask.click.mgr.mContext, "暂无此任务的档案分享模板");
                this.loadTask.click.ly_share_archive.setSelected(false);
            }
        } else {
            ToastUtil.showMsgInCenterLong(this.loadTask.click.mgr.mContext, "获取模板失败：" + this.loadTask.click.mgr.strErr.toString());
            this.loadTask.click.ly_share_archive.setSelected(false);
        }
    }

}
