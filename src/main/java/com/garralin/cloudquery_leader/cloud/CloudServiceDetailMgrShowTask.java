/*
 * Applies the fetched template result on the UI thread for the service detail screen. On failure
 * or an empty list it shows a toast and unselects the share-archive area. A single template is
 * downloaded straight away. Several templates are shown in the recycler list, with the confirm
 * button wired to download whichever one the user selects.
 */
package com.garralin.cloudquery_leader.cloud;

import android.view.View;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class CloudServiceDetailMgrShowTask implements Runnable {
    final CloudServiceDetailMgrLoadTask task;
    final boolean bGetArc;
    CloudServiceDetailMgrShowTask(CloudServiceDetailMgrLoadTask task,
                                  boolean bGetArc){
        this.task=task;
        this.bGetArc=bGetArc;
    }
    @Override
    public void run() {
        // Hidden before any branch, so the refresh view does not stay visible whatever the
        // outcome.
        task.listener.ly_refresh.setVisibility(View.GONE);
        if (!bGetArc) {
            ToastUtil.showMsgInCenterLong(task.listener.mgr.mContext,
                    "获取模板失败：" + task.listener.mgr.strErr.toString());
            task.listener.ly_share_archive.setSelected(false);
        } else {
            if (task.listener.mgr.beanList.size() > 0) {
                if(task.listener.mgr.beanList.size()==1){
                    // only one template: download it directly without asking
                    if(task.listener.mgr.popupShareWindow!=null && task.listener.mgr.popupShareWindow.isShowing()){
                        task.listener.mgr.popupShareWindow.dismiss();
                        task.listener.mgr.downloadCloudPdf(task.listener.mgr.beanList.get(0));
                    }
                }else{
                    task.listener.ly_template.setVisibility(View.VISIBLE);
                    // The adapter is kept on the manager because item click listeners call
                    // notifyDataSetChanged on it.
                    task.listener.mgr.adapter=new CloudServiceDetailMgrTemplateAdapter(this,task.listener.mgr.mContext,
                            ArchiveTemplateBean.class,
                            R.layout.item_archive_template_layout);
                    task.listener.mgr.adapter.setItems(task.listener.mgr.beanList);
                    task.listener.recycler_view_share.setAdapter(task.listener.mgr.adapter);
                    task.listener.btn_confirm.setOnClickListener(new CloudServiceDetailMgrConfirmClickListener(this));
                }
            } else {
                ToastUtil.showMsgInCenterLong(task.listener.mgr.mContext,
                        "没有获取到模板");
                task.listener.ly_share_archive.setSelected(false);
            }
        }
    }
}
