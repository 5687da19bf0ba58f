/*
 * Error consumer for a sync run by DailyTaskPrjTbDetailMgr. It reaches that manager's progress
 * dialog, context and back action through package access.
 */
package com.garralin.cloudquery_leader.dailytask;

import com.garralin.cloudquery_leader.util.ToastUtil;

import io.reactivex.functions.Consumer;

class SyncErrorCallback implements Consumer<Throwable>{
    final DailyTaskPrjTbDetailMgr detailMgr;

    SyncErrorCallback(DailyTaskPrjTbDetailMgr mgr){
        detailMgr = mgr;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        // The dialog closes, the failure is shown and the screen goes back.
        if(detailMgr.mProgress != null && detailMgr.mProgress.isShowing()){
            detailMgr.mProgress.dismiss();
        }
        // A null throwable message is printed as "null" after the prefix.
        ToastUtil.showMsgInCenterLong(detailMgr.mContext, "同步失败：" + throwable.getMessage());
        detailMgr.backBtnClick();
    }
}
