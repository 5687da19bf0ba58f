/*
 * Handles the share-archive click through a chain of precondition checks, each of which aborts
 * with a toast. Once the button has been marked selected, each abort also clears that state. When
 * every check passes, the handler shows the loading view, hides the template list and starts
 * ArchiveLoadRunnable on a background thread. The fields carry the views and data that the later
 * runnables and listeners reach through this object.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.FileShareDialog;

class ShareClickListener implements View.OnClickListener {

    /**
     * This is shared state for the whole chain: later steps read beanList, strErr, adapter and
     * popupShareWindow through this reference.
     */
    final DailyTaskTbListMgr mgr;
    final View lyShareArchive;
    final View lyRefresh;
    final View lyTemplate;
    final TaskPrj taskPrj;
    final Gallery gallery;
    final RecyclerView recyclerViewShare;
    final Button btnConfirm;

    ShareClickListener(DailyTaskTbListMgr mgr, View lyShareArchive, View lyRefresh, View lyTemplate, TaskPrj taskPrj, Gallery gallery, RecyclerView recyclerViewShare, Button btnConfirm) {
        this.mgr = mgr;
        this.lyShareArchive = lyShareArchive;
        this.lyRefresh = lyRefresh;
        this.lyTemplate = lyTemplate;
        this.taskPrj = taskPrj;
        this.gallery = gallery;
        this.recyclerViewShare = recyclerViewShare;
        this.btnConfirm = btnConfirm;
    }

    @Override
    public void onClick(View view) {
        // A drawn plot is required; this check returns before the button is marked selected, so
        // nothing needs resetting.
        if(!mgr.hasShape){
            ToastUtil.showMsgInCenterLong(mgr.mContext,"勾绘地块后后进行档案分享");
            return;
        }

        // A missing cloud query only shows a notice; execution continues on to the share checks.
        if(!mgr.hasCloud){
            ToastUtil.showMsgInCenterLong(mgr.mContext,"您还没有进行云查询");
        }

        // The button is marked selected up front as a busy state, and each early return below must
        // clear it again.
        lyShareArchive.setSelected(true);
        if (!ConnectUtil.isNetworkConnected(mgr.mContext)) {
            ToastUtil.showMsg(mgr.mContext, "当前网络连接不可用，请打开网络后再重试！");
            lyShareArchive.setSelected(false);
            return;
        }

        if (!mgr.mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mgr.mContext, "离线登录状态，不支持使用该功能!");
            lyShareArchive.setSelected(false);
            return;
        }

        //检查是否安装了qq or weixin,若未安装则禁止分享
        if (!FileShareDialog.isInstallApp(mgr.mContext, "com.tencent.mobileqq")
                && !FileShareDialog.isInstallApp(mgr.mContext, "com.tencent.mobileqq")
                && !FileShareDialog.isInstallApp(mgr.mContext, "com.tencent.mm")
                && !FileShareDialog.isInstallApp(mgr.mContext, "com.tencent.minihd.qq")) {
            // This is reached only when none of the listed messaging app packages is installed.
            ToastUtil.showMsgInCenterLong(mgr.mContext, "未安装QQ或者微信，无法分享");
            lyShareArchive.setSelected(false);
            return;
        }

        // The template list is hidden in case it is still visible from an earlier click, while
        // loading is shown.
        lyRefresh.setVisibility(View.VISIBLE);
        lyTemplate.setVisibility(View.GONE);

        ThreadUtil.runOnSubThreadC(new ArchiveLoadRunnable(ShareClickListener.this));
    }
}
