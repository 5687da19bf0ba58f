/*
 * Starts the template fetch when the share-archive area on the service detail screen is tapped.
 * The area is marked selected at once, then three checks gate the fetch: network connectivity,
 * online login, and at least one of the listed messaging packages being installed. Each failing
 * check shows a toast, unselects the area and returns. On success the refresh view is shown, the
 * template list is hidden, and the load task runs on a worker thread. The show task later uses the
 * views held here.
 */
package com.garralin.cloudquery_leader.cloud;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.FileShareDialog;

class CloudServiceDetailMgrShareClickListener implements View.OnClickListener {
    final View ly_share_archive;
    final View ly_refresh;
    final View ly_template;
    final RecyclerView recycler_view_share;
    final Button btn_confirm;
    final CloudServiceDetailMgr mgr;
    CloudServiceDetailMgrShareClickListener(CloudServiceDetailMgr mgr,View ly_share_archive,
                                            View ly_refresh,
                                            View ly_template,
                                            RecyclerView recycler_view_share,
                                            Button btn_confirm){
        this.mgr=mgr;
        this.ly_share_archive=ly_share_archive;
        this.ly_refresh=ly_refresh;
        this.ly_template=ly_template;
        this.recycler_view_share=recycler_view_share;
        this.btn_confirm=btn_confirm;
    }
    @Override
    public void onClick(View view) {
        // The selected state acts as a busy marker; every early return here and the failure paths
        // in the show task set it back to false.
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
        // Sharing is refused only when none of the listed package names is installed.
        if (!FileShareDialog.isInstallApp(mgr.mContext, "com.tencent.mobileqq")
                && !FileShareDialog.isInstallApp(mgr.mContext, "com.tencent.mobileqq")
                && !FileShareDialog.isInstallApp(mgr.mContext, "com.tencent.mm")
                && !FileShareDialog.isInstallApp(mgr.mContext, "com.tencent.minihd.qq")) {
            ToastUtil.showMsgInCenterLong(mgr.mContext,
                    "未安装QQ或者微信，无法分享");
            ly_share_archive.setSelected(false);
            return;
        }
        // The refresh view shows during loading, and the template list stays hidden until the show
        // task decides whether to reveal it.
        ly_refresh.setVisibility(View.VISIBLE);
        ly_template.setVisibility(View.GONE);
        ThreadUtil.runOnSubThreadC(new CloudServiceDetailMgrLoadTask(this));
    }
}
