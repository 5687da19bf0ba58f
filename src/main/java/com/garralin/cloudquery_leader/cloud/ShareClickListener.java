/*
 * Starts the share-archive flow when the share control is tapped. It marks the control selected,
 * then stops with a toast and clears the selection if the network is down, the login is offline,
 * or none of the listed messaging app packages is installed. Otherwise it shows the loading view,
 * hides the template list and hands the request to ShareArchiveTask on a background thread. The
 * views held here are the ones the callbacks later update.
 */
package com.garralin.cloudquery_leader.cloud;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.FileShareDialog;

class ShareClickListener implements View.OnClickListener{
    final View shareArchiveView;
    final View refreshLayout;
    final View templateLayout;
    final RecyclerView shareRecycler;
    final Button confirmButton;
    final CloudVipDetailNewMgr mgr;

    ShareClickListener(CloudVipDetailNewMgr mgr,View shareArchiveView, View refreshLayout, View templateLayout, RecyclerView shareRecycler, Button confirmButton) {
        this.mgr = mgr;
        this.shareArchiveView = shareArchiveView;
        this.refreshLayout = refreshLayout;
        this.templateLayout = templateLayout;
        this.shareRecycler = shareRecycler;
        this.confirmButton = confirmButton;
    }

    @Override
    public void onClick(View view) {
        // The selected state marks the flow as running, and every early return below resets it.
        shareArchiveView.setSelected(true);
        //网络判断
        if(!ConnectUtil.isNetworkConnected(mgr.mContext)){
            ToastUtil.showMsg(mgr.mContext, "当前网络连接不可用，请打开网络后再重试！");
            shareArchiveView.setSelected(false);
            return;
        }
        //app是否在线
        if(!mgr.mApp.isOnlineLogin()){
            ToastUtil.showMsg(mgr.mContext, "离线登录状态，不支持使用该功能!");
            shareArchiveView.setSelected(false);
            return;
        }
        //是否有QQ或微信
        if (!FileShareDialog.isInstallApp(mgr.mContext, "com.tencent.mobileqq")
                && !FileShareDialog.isInstallApp(mgr.mContext, "com.tencent.mobileqq")
                && !FileShareDialog.isInstallApp(mgr.mContext, "com.tencent.mm")
                && !FileShareDialog.isInstallApp(mgr.mContext, "com.tencent.minihd.qq")) {
            ToastUtil.showMsgInCenterLong(mgr.mContext, "未安装QQ或者微信，无法分享");
            shareArchiveView.setSelected(false);
            return;
        }
        refreshLayout.setVisibility(View.VISIBLE);
        // The template list stays hidden until the callback finds more than one template.
        templateLayout.setVisibility(View.GONE);
        ThreadUtil.runOnSubThreadC(new ShareArchiveTask(this));
    }
}
