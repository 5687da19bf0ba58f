/*
 * Runs on the UI thread after the template fetch and decides what the share area shows. A failure
 * or an empty list shows a toast and clears the selected state of the button container. A single
 * template is downloaded at once. Several templates fill the recycler list and arm the confirm
 * button; the item and confirm listeners reach the manager back through this task.
 */
package com.garralin.cloudquery_leader.cloud;

import android.view.View;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class CloudBaseDetailMgrShowTask implements Runnable {
    final boolean bGetArc;
    final CloudBaseDetailMgrLoadTask task;
    CloudBaseDetailMgrShowTask(CloudBaseDetailMgrLoadTask task,boolean bGetArc){
        this.task=task;
        this.bGetArc=bGetArc;
    }
    @Override
    public void run() {
        // Hidden before any branch, so the refresh view goes away whatever the outcome.
        task.refreshView.setVisibility(View.GONE);
        if (!bGetArc) {
            ToastUtil.showMsgInCenterLong(task.mgr.mContext,
                    "获取模板失败：" + task.mgr.mStrErr.toString());
            task.btnContainerView.setSelected(false);
        } else {
            if (task.mgr.beanList.size() > 0) {
                if(task.mgr.beanList.size()==1){
                    // only one template: download it directly without asking
                    if(task.mgr.popupShareWindow!=null && task.mgr.popupShareWindow.isShowing()){
                        task.mgr.popupShareWindow.dismiss();
                        // The download starts only while the share popup is still showing; if the
                        // popup was closed during the fetch, neither dismissal nor download
                        // happens.
                        task.mgr.downloadCloudPdf(task.mgr.beanList.get(0), task.isShare, task.shareTo);
                    }
                }else{
                    task.ly_template.setVisibility(View.VISIBLE);
                    // A fresh adapter replaces the manager's previous one, because item clicks
                    // call notifyDataSetChanged on whichever adapter the manager holds.
                    task.mgr.adapter=new CloudBaseDetailMgrTemplateAdapter(this,task.mgr.mContext,
                            ArchiveTemplateBean.class,
                            R.layout.item_archive_template_layout);
                    task.mgr.adapter.setItems(task.mgr.beanList);
                    task.recycler_view_share.setAdapter(task.mgr.adapter);
                    task.btn_confirm.setOnClickListener(new CloudBaseDetailMgrConfirmClickListener(this));
                }

            } else {
                ToastUtil.showMsgInCenterLong(task.mgr.mContext,
                        "没有获取到模板");
                task.btnContainerView.setSelected(false);
            }
        }
    }
}
