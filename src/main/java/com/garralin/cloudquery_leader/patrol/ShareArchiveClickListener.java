/*
 * Starts archive sharing when the share button is tapped. It checks in turn that a plot has been
 * drawn, the network is up, the login is online and one of the listed sharing apps is installed; a
 * failed check shows a toast and clears the button's selected state. When all pass, it shows the
 * loading view and runs the template fetch on a worker thread, whose result task later uses the
 * views held here.
 */
package com.garralin.cloudquery_leader.patrol;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.FileShareDialog;

class ShareArchiveClickListener implements View.OnClickListener {
    /**
     * Shared manager holding the context, app, template list, error and popup used by every class
     * in this flow.
     */
    final PatrolQuickSnapMgr mgr;
    final View ly_share_archive;
    final View ly_refresh;
    final View ly_template;
    final Gallery gallery;
    final RecyclerView recycler_view_share;
    final Button btn_confirm;

    ShareArchiveClickListener(PatrolQuickSnapMgr mgr, View ly_share_archive, View ly_refresh, View ly_template, Gallery gallery, RecyclerView recycler_view_share, Button btn_confirm) {
        this.mgr = mgr;
        this.ly_share_archive = ly_share_archive;
        this.ly_refresh = ly_refresh;
        this.ly_template = ly_template;
        this.gallery = gallery;
        this.recycler_view_share = recycler_view_share;
        this.btn_confirm = btn_confirm;
    }

    @Override
    public void onClick(View v) {
        if (!mgr.hasShape) {
            ToastUtil.showMsgInCenterLong(mgr.mContext, "勾绘地块后后进行档案分享");
            return;
        }
        // A missing cloud query only shows a notice; unlike the other checks it does not stop the
        // flow.
        if (!mgr.hasCloud) {
            ToastUtil.showMsgInCenterLong(mgr.mContext, "您还没有进行云查询");
        }
        // The button is marked selected before the remaining checks, so each later failure path
        // has to clear it again.
        ly_share_archive.setSelected(true);
        if (!ConnectUtil.isNetworkConnected(mgr.mContext)) {
            ToastUtil.showMsg(mgr.mContext, "当前网络连接不可用，请打开网络后再重试！");
            ly_share_archive.setSelected(false);
            return;
        }
        if (!mgr.mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mgr.mContext, "离线登录状态，不支持使用该功能!");
            ly_share_archive.setSelected(false);
            return;
        }
        // Sharing needs QQ or WeChat to be installed
        if (!FileShareDialog.isInstallApp(mgr.mContext, "com.tencent.mobileqq") &&
                !FileShareDialog.isInstallApp(mgr.mContext, "com.tencent.mobileqq") &&
                !FileShareDialog.isInstallApp(mgr.mContext, "com.tencent.mm") &&
                !FileShareDialog.isInstallApp(mgr.mContext, "com.tencent.minihd.qq")) {
            ToastUtil.showMsgInCenterLong(mgr.mContext, "未安装QQ或者微信，无法分享");
            ly_share_archive.setSelected(false);
            return;
        }
        ly_refresh.setVisibility(View.VISIBLE);
        // The template list stays hidden until the fetch result decides whether to show it.
        ly_template.setVisibility(View.GONE);
        ThreadUtil.runOnSubThreadC(new LoadArchiveTemplateTask(this));
    }
}
