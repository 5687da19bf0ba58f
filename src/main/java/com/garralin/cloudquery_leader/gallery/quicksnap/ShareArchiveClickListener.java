/*
 * Starts sharing a gallery's archive. It requires a drawn shape, only warns when no cloud query
 * exists, marks the share button as selected, then needs a network connection, an online login and
 * one of the listed messaging apps installed. When all pass it shows the refresh indicator, hides
 * the template list and runs ArchiveTemplateRunnable on a background thread; every failed check
 * shows a message and deselects the button. The fields are held so the runnables and listeners
 * reached from here can update these views and use the gallery.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.FileShareDialog;

class ShareArchiveClickListener implements View.OnClickListener {
    final QuickSnapMgr mgr;
    final View ly_refresh;
    final View ly_share_archive;
    final View ly_template;
    final Gallery gallery;
    final RecyclerView recycler_view_share;
    final Button btn_confirm;

    ShareArchiveClickListener(QuickSnapMgr mgr, View ly_share_archive, View ly_refresh, View ly_template, Gallery gallery, RecyclerView recycler_view_share, Button btn_confirm) {
        this.mgr = mgr;
        this.ly_share_archive = ly_share_archive;
        this.ly_refresh = ly_refresh;
        this.ly_template = ly_template;
        this.gallery = gallery;
        this.recycler_view_share = recycler_view_share;
        this.btn_confirm = btn_confirm;
    }

    @Override
    public void onClick(View view) {
        // Without a shape it returns before the button is selected, so there is nothing to undo.
        if (!this.mgr.hasShape) {
            ToastUtil.showMsgInCenterLong(this.mgr.mContext, "勾绘地块后后进行档案分享");
            return;
        }
        // Missing cloud query data only shows a message; the flow continues.
        if (!this.mgr.hasCloud) {
            ToastUtil.showMsgInCenterLong(this.mgr.mContext, "您还没有进行云查询");
        }
        // Selected before the checks so the button shows as active while templates load; each
        // failing branch below clears it again.
        this.ly_share_archive.setSelected(true);
        if (!ConnectUtil.isNetworkConnected(this.mgr.mContext)) {
            ToastUtil.showMsg(this.mgr.mContext, "当前网络连接不可用，请打开网络后再重试！");
            this.ly_share_archive.setSelected(false);
        } else if (!this.mgr.mApp.isOnlineLogin()) {
            ToastUtil.showMsg(this.mgr.mContext, "离线登录状态，不支持使用该功能!");
            this.ly_share_archive.setSelected(false);
        } else if (FileShareDialog.isInstallApp(this.mgr.mContext, "com.tencent.mobileqq") || FileShareDialog.isInstallApp(this.mgr.mContext, "com.tencent.mobileqq") || FileShareDialog.isInstallApp(this.mgr.mContext, "com.tencent.mm") || FileShareDialog.isInstallApp(this.mgr.mContext, "com.tencent.minihd.qq")) {
            this.ly_refresh.setVisibility(View.VISIBLE);
            // The template list is hidden until the result handler decides whether a choice is
            // needed.
            this.ly_template.setVisibility(View.GONE);
            ThreadUtil.runOnSubThreadC(new ArchiveTemplateRunnable(this));
        } else {
            ToastUtil.showMsgInCenterLong(this.mgr.mContext, "未安装QQ或者微信，无法分享");
            this.ly_share_archive.setSelected(false);
        }
    }
}
