/*
 * Handles a tap on the archive-sharing button of a patrol config task. It checks in turn that a
 * shape is drawn, the network is up, the login is online and a sharing app is installed, showing a
 * toast and stopping at the first failure. When every check passes it shows the refresh view,
 * hides the template list and hands itself to ConfigTaskTemplateRunnable on a background thread.
 */
package com.garralin.cloudquery_leader.patrol;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.FileShareDialog;

class ConfigTaskShareArchiveClickListener implements View.OnClickListener {
    /**
     * The fields are package-visible and final, and the runnable is built from this listener, so
     * it can read the manager, views and task through them.
     */
    final PatrolConfigTaskAutoListMgr mgr;
    final View ly_share_archive;
    final View ly_refresh;
    final View ly_template;
    final ConfigTaskTuban configTaskTuban;
    final RecyclerView recycler_view_share;
    final Button btn_confirm;

    ConfigTaskShareArchiveClickListener(final PatrolConfigTaskAutoListMgr mgr, final View ly_share_archive, final View ly_refresh, final View ly_template, final ConfigTaskTuban configTaskTuban, final RecyclerView recycler_view_share, final Button btn_confirm) {
        this.mgr = mgr;
        this.ly_share_archive = ly_share_archive;
        this.ly_refresh = ly_refresh;
        this.ly_template = ly_template;
        this.configTaskTuban = configTaskTuban;
        this.recycler_view_share = recycler_view_share;
        this.btn_confirm = btn_confirm;
    }

    /**
     * The share button is marked selected at once. Each failed check below resets it before
     * returning.
     */
    @Override
    public void onClick(final View v) {
        // This check comes before the button is selected, so its early return has nothing to
        // reset.
        if (!this.mgr.hasShape) {
            ToastUtil.showMsgInCenterLong(this.mgr.mContext, "勾绘地块后后进行档案分享");
            return;
        }
        this.ly_share_archive.setSelected(true);
        if (!ConnectUtil.isNetworkConnected(this.mgr.mContext)) {
            ToastUtil.showMsg(this.mgr.mContext, "当前网络连接不可用，请打开网络后再重试！");
            this.ly_share_archive.setSelected(false);
            return;
        }
        if (!this.mgr.mApp.isOnlineLogin()) {
            ToastUtil.showMsg(this.mgr.mContext, "离线登录状态，不支持使用该功能!");
            this.ly_share_archive.setSelected(false);
            return;
        }
        // Sharing needs at least one of the listed sharing apps to be installed.
        if (!FileShareDialog.isInstallApp(this.mgr.mContext, "com.tencent.mobileqq") && !FileShareDialog.isInstallApp(this.mgr.mContext, "com.tencent.mobileqq") && !FileShareDialog.isInstallApp(this.mgr.mContext, "com.tencent.mm") && !FileShareDialog.isInstallApp(this.mgr.mContext, "com.tencent.minihd.qq")) {
            ToastUtil.showMsgInCenterLong(this.mgr.mContext, "未安装QQ或者微信，无法分享");
            this.ly_share_archive.setSelected(false);
            return;
        }
        // The template list stays hidden until the templates are loaded, and stays hidden when
        // only one template comes back.
        this.ly_refresh.setVisibility(View.VISIBLE);
        this.ly_template.setVisibility(View.GONE);
        // The runnable receives this listener and reaches the manager, views and ConfigTaskTuban
        // through the fields above.
        ThreadUtil.runOnSubThreadC(new ConfigTaskTemplateRunnable(this));
    }

}
