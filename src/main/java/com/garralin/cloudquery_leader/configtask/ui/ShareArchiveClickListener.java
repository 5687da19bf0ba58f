/*
 * Handles a tap on the archive share button: after a series of precondition checks it fetches the
 * task's share templates in the background. It then either downloads the archive PDF for the only
 * template directly, or lists the templates so the user can pick one. The button's selected state
 * marks a share in progress, and every failure path before a template is chosen sets it back to
 * false. Results flow through the list manager's shared beanList, strErr, adapter and
 * popupShareWindow. The download itself is delegated to downloadGalleryPdf, together with the
 * tapped plot.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.FileShareDialog;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import app.recycler.CommonAdapter;

/**
 * Listener built around the views of the share popup; the constructor only stores them.
 */
class ShareArchiveClickListener implements View.OnClickListener {
    final ConfigTaskListMgr listMgr;
    final View ly_share_archive;
    final View ly_refresh;
    final View ly_template;
    /**
     * The plot whose archive is downloaded once a template is chosen.
     */
    final ConfigTaskTuban configTaskTuban;
    final RecyclerView recycler_view_share;
    final Button btn_confirm;

    ShareArchiveClickListener(ConfigTaskListMgr listMgr, View ly_share_archive, View ly_refresh, View ly_template, ConfigTaskTuban configTaskTuban, RecyclerView recycler_view_share, Button btn_confirm) {
        this.listMgr = listMgr;
        this.ly_share_archive = ly_share_archive;
        this.ly_refresh = ly_refresh;
        this.ly_template = ly_template;
        this.configTaskTuban = configTaskTuban;
        this.recycler_view_share = recycler_view_share;
        this.btn_confirm = btn_confirm;
    }

    @Override
    public void onClick(View view) {
        // Without a drawn shape the share is refused before the button is highlighted, so there is
        // no state to undo here.
        if (!listMgr.hasShape) {
            ToastUtil.showMsgInCenterLong(listMgr.mContext, "勾绘地块后后进行档案分享");
            return;
        }
        // The button is highlighted first, and each later check that fails resets it.
        ly_share_archive.setSelected(true);//修改颜色
        if (!ConnectUtil.isNetworkConnected(listMgr.mContext)) {
            ToastUtil.showMsg(listMgr.mContext, "当前网络连接不可用，请打开网络后再重试！");
            ly_share_archive.setSelected(false);//修改颜色
            return;
        }
        if (!listMgr.mApp.isOnlineLogin()) {
            ToastUtil.showMsg(listMgr.mContext, "离线登录状态，不支持使用该功能!");
            ly_share_archive.setSelected(false);//修改颜色
            return;
        }
        // Passes if any of the listed package names is installed on the device.
        if (!(FileShareDialog.isInstallApp(listMgr.mContext, "com.tencent.mobileqq") ||
                FileShareDialog.isInstallApp(listMgr.mContext, "com.tencent.mobileqq") ||
                FileShareDialog.isInstallApp(listMgr.mContext, "com.tencent.mm") ||
                FileShareDialog.isInstallApp(listMgr.mContext, "com.tencent.minihd.qq")
        )) {
            ToastUtil.showMsgInCenterLong(listMgr.mContext, "未安装QQ或者微信，无法分享");
            ly_share_archive.setSelected(false);//修改颜色
            return;
        }
        //点击后，先去请求所有的分享模板
        ly_refresh.setVisibility(View.VISIBLE);
        // A spinner replaces the template list while the request runs.
        ly_template.setVisibility(View.GONE);
        // The network request runs off the UI thread; the views are touched only inside the
        // runOnUiThread callback below.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Templates of type 3 for this task's f_bizid are loaded into listMgr.beanList,
                // which the adapter and the confirm button read later; errors go to strErr.
                boolean archiveTemplate = listMgr.mApp.getSurveyLogic().getArchiveTemplate(3, listMgr.taskInfo.f_bizid, listMgr.beanList,
                        listMgr.strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is hidden whatever the result.
                        ly_refresh.setVisibility(View.GONE);
                        if (!archiveTemplate) {
                            ToastUtil.showMsgInCenterLong(listMgr.mContext, "获取模板失败：" + listMgr.strErr.toString());
                            ly_share_archive.setSelected(false);//修改颜色
                            return;
                        }
                        if (listMgr.beanList.size() > 0) {
                            // A missing cloud query is only a warning; sharing continues.
                            if (!listMgr.hasCloud) {
                                ToastUtil.showMsgInCenterLong(listMgr.mContext, "您还没有进行云查询");
                            }
                            // With a single template no choice is offered.
                            if (listMgr.beanList.size() == 1) {
                                //只有一个模板时直接下载
                                if (listMgr.popupShareWindow != null && listMgr.popupShareWindow.isShowing()) {
                                    // The download starts only while the popup is still showing;
                                    // if the popup was closed in the meantime, nothing is
                                    // downloaded.
                                    listMgr.popupShareWindow.dismiss();
                                    listMgr.downloadGalleryPdf(configTaskTuban, listMgr.beanList.get(0));
                                }
                                // Returns in both cases, so the template list below is never
                                // built.
                                return;
                            }
                            //否则显示模板列表供选择
                            ly_template.setVisibility(View.VISIBLE);

                            // A new adapter is created on each load and bound to the current
                            // beanList.
                            listMgr.adapter = new CommonAdapter<ArchiveTemplateBean>(listMgr.mContext, ArchiveTemplateBean.class, R.layout.item_archive_template_layout) {

                                @Override
                                protected void convert(final CommonViewHolder holder, final ArchiveTemplateBean archiveTemplateBean, int position) {
                                    // item布局中有一个选择图标和一个文本，在此动态绑定数据
                                    TextView tv_template_name = (TextView) holder.getView(R.id.tv_template_name);
                                    ImageView iv_template_select = (ImageView) holder.getView(R.id.iv_template_select);

                                    tv_template_name.setText(archiveTemplateBean.getName());
                                    // The icon's selected state mirrors the bean's flag, so
                                    // redraws after notifyDataSetChanged show the current choice.
                                    iv_template_select.setSelected(archiveTemplateBean.isSelected());
                                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Single selection: every bean is cleared before the
                                            // tapped one is set, so at most one template is
                                            // selected.
                                            for (ArchiveTemplateBean bean : listMgr.beanList) {
                                                if (bean.isSelected()) {
                                                    bean.setSelected(false);
                                                }
                                            }
                                            archiveTemplateBean.setSelected(true);
                                            // A full refresh is used because the previously
                                            // selected row may be anywhere in the list.
                                            listMgr.adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            };
                            listMgr.adapter.setItems(listMgr.beanList);
                            recycler_view_share.setAdapter(listMgr.adapter);
                            // Replaces any confirm listener set by an earlier load.
                            btn_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The first selected bean is used; if none is selected, the
                                    // tap does nothing and the popup stays open.
                                    for (ArchiveTemplateBean bean : listMgr.beanList) {
                                        if (bean.isSelected()) {
                                            listMgr.popupShareWindow.dismiss();
                                            listMgr.downloadGalleryPdf(configTaskTuban, bean);
                                            break;
                                        }
                                    }
                                }
                            });


                        } else {
                            // The request succeeded but returned no templates.
                            ToastUtil.showMsgInCenterLong(listMgr.mContext, "暂无此任务的档案分享模板");
                            ly_share_archive.setSelected(false);//修改颜色
                        }
                    }
                });
            }
        });
    }
}
