package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.util.ToastUtil;

import io.reactivex.functions.Consumer;

/**
 * Error handler: closes the progress dialog if it is showing, shows the failure and leaves the
 * page.
 */
class SyncErrorCallback implements Consumer<Throwable>{

    final ConfigTaskTubanNewDetailMgr mgr;

    SyncErrorCallback(ConfigTaskTubanNewDetailMgr mgr) {
        this.mgr = mgr;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        if(mgr.mProgress!=null && mgr.mProgress.isShowing()) {
            mgr.mProgress.dismiss();
        }
        ToastUtil.showMsgInCenterLong(mgr.mContext, "同步失败：" + throwable.getMessage());
        mgr.backBtnClick();
    }
}
