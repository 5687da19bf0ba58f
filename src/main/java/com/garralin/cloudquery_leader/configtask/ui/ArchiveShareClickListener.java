/*
 * Handles a tap on the archive-share entry. It checks the preconditions in order (a drawn shape,
 * network, online login, an installed messaging app), then fetches share templates on a worker
 * thread and handles the result on the UI thread. With one template it starts the PDF download
 * directly. With several it shows a single-choice list whose confirm button starts the download
 * with the chosen template. All working state (template list, error buffer, adapter, popup) lives
 * on the owning ConfigTaskAutoListMgr, so this listener and its owner share and overwrite the same
 * objects on every tap.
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

/**
 * 档案分享
 */
class ArchiveShareClickListener implements View.OnClickListener {
    /**
     * Supplies the context, app, task info, flags, template list, error buffer, adapter and share
     * popup; this class reads and writes those fields directly.
     */
    final ConfigTaskAutoListMgr owner;
    final View lyShareArchive;
    final View lyRefresh;
    final View lyTemplate;
    final RecyclerView recyclerViewShare;
    final Button btnConfirm;
    final ConfigTaskTuban configTaskTuban;

    /**
     * The three plain views arrive in the order share entry, loading indicator, template panel,
     * followed by the plot, the template list view and the confirm button.
     */
    ArchiveShareClickListener(ConfigTaskAutoListMgr pConfigTaskAutoListMgr, View view, View view1, View view2, ConfigTaskTuban configTaskTuban, RecyclerView recyclerv, Button btnc) {
        owner = pConfigTaskAutoListMgr;
        lyShareArchive = view;
        lyRefresh = view1;
        lyTemplate = view2;
        this.configTaskTuban = configTaskTuban;
        recyclerViewShare = recyclerv;
        btnConfirm = btnc;
    }

    public void onClick(View view) {
        // The shape check runs before the entry is marked selected, so this path leaves its
        // selected state untouched.
        if (!owner.hasShape) {
            ToastUtil.showMsgInCenterLong(owner.mContext, "勾绘地块后后进行档案分享");
            return;
        }
        // Marks the entry as active; every later failure path sets this back to false so the entry
        // does not stay highlighted.
        lyShareArchive.setSelected(true);
        if (!ConnectUtil.isNetworkConnected(owner.mContext)) {
            ToastUtil.showMsg(owner.mContext, "当前网络连接不可用，请打开网络后再重试！");
            lyShareArchive.setSelected(false);
            return;
        }
        if (!owner.mApp.isOnlineLogin()) {
            ToastUtil.showMsg(owner.mContext, "离线登录状态，不支持使用该功能!");
            lyShareArchive.setSelected(false);
            return;
        }
        // Sharing needs at least one of the listed messaging apps; if none is installed the flow
        // stops before any request is made.
        if (!FileShareDialog.isInstallApp(owner.mContext, "com.tencent.mobileqq")
                && !FileShareDialog.isInstallApp(owner.mContext, "com.tencent.mobileqq")
                && !FileShareDialog.isInstallApp(owner.mContext, "com.tencent.mm")
                && !FileShareDialog.isInstallApp(owner.mContext, "com.tencent.minihd.qq")) {
            ToastUtil.showMsgInCenterLong(owner.mContext, "未安装QQ或者微信，无法分享");
            lyShareArchive.setSelected(false);
            return;
        }
        // Shows the loading view and hides any template list left over from an earlier tap while
        // the fetch runs.
        lyRefresh.setVisibility(View.VISIBLE);
        lyTemplate.setVisibility(View.GONE);
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // The fetch fills owner.beanList and, on failure, writes its message into
                // owner.strErr; both are read on the UI thread below.
                final boolean bGetArc = owner.mApp.getSurveyLogic().getArchiveTemplate(3, owner.taskInfo.f_bizid, owner.beanList, owner.strErr);
                // View changes and toasts must happen on the UI thread, so the result is posted
                // back there.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lyRefresh.setVisibility(View.GONE);
                        if (!bGetArc) {
                            ToastUtil.showMsgInCenterLong(owner.mContext, "获取模板失败：" + owner.strErr.toString());
                            lyShareArchive.setSelected(false);
                        } else {
                            if (owner.beanList.size() > 0) {
                                // A missing cloud query only triggers a warning; sharing still
                                // continues.
                                if (!owner.hasCloud) {
                                    ToastUtil.showMsgInCenterLong(owner.mContext, "您还没有进行云查询");
                                }

                                // With exactly one template there is nothing to choose. If the
                                // share popup is still showing, it is closed and the download
                                // starts with that template. The template list is never shown on
                                // this path.
                                if (owner.beanList.size() == 1) {//唯一档案分享模板
                                    if (owner.popupShareWindow != null && owner.popupShareWindow.isShowing()) {
                                        owner.popupShareWindow.dismiss();
                                        owner.downloadGalleryPdf(configTaskTuban, owner.beanList.get(0));
                                    }
                                    return;
                                }

                                lyTemplate.setVisibility(View.VISIBLE);
                                // The adapter is kept on the owner so that item clicks can call
                                // notifyDataSetChanged on it.
                                owner.adapter = new app.recycler.CommonAdapter<ArchiveTemplateBean>(owner.mContext, ArchiveTemplateBean.class, R.layout.item_archive_template_layout) {

                                    @Override
                                    protected void convert(CommonViewHolder holder, final ArchiveTemplateBean bean, int viewType) {
                                        TextView tv = (TextView) holder.getView(R.id.tv_template_name);
                                        ImageView iv = (ImageView) holder.getView(R.id.iv_template_select);
                                        tv.setText(bean.getName());
                                        iv.setSelected(bean.isSelected());
                                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Keeps the selection single: every item is cleared
                                                // first, then the tapped one is set. For example,
                                                // with three templates and the second selected,
                                                // tapping the third leaves only the third selected.
                                                for (ArchiveTemplateBean bean0 : owner.beanList) {
                                                    if (bean0.isSelected()) {
                                                        bean0.setSelected(false);
                                                    }
                                                }
                                                bean.setSelected(true);
                                                owner.adapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                };
                                owner.adapter.setItems(owner.beanList);
                                recyclerViewShare.setAdapter(owner.adapter);
                                btnConfirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Uses the first selected template it finds. If none is
                                        // selected, the tap does nothing and the popup stays open.
                                        for (ArchiveTemplateBean bean : owner.beanList) {
                                            if (bean.isSelected()) {
                                                owner.popupShareWindow.dismiss();
                                                owner.downloadGalleryPdf(configTaskTuban, bean);
                                                break;
                                            }
                                        }
                                    }
                                });
                            } else {
                                // A successful fetch with an empty list means the task has no
                                // share template, so the entry is deselected.
                                ToastUtil.showMsgInCenterLong(owner.mContext, "暂无此任务的档案分享模板");
                                lyShareArchive.setSelected(false);
                            }
                        }
                    }
                });
            }
        });
    }
}
