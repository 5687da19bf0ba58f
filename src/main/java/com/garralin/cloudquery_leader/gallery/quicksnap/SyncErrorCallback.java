/*
 * Acts as the RxJava error consumer for a SnapDetailMgr sync, reading and driving that manager's
 * mProgress, mContext and backBtnClick.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import com.garralin.cloudquery_leader.util.ToastUtil;

import io.reactivex.functions.Consumer;

/**
 * Error callback: closes the progress dialog, shows the failure and leaves the page.
 */
class SyncErrorCallback implements Consumer<Throwable> {
    final SnapDetailMgr mgr;

    SyncErrorCallback(SnapDetailMgr mgr) {
        this.mgr = mgr;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        if (this.mgr.mProgress != null && this.mgr.mProgress.isShowing()) {
            this.mgr.mProgress.dismiss();
        }
        // If the throwable has no message, string concatenation shows the text null after the
        // prefix.
        ToastUtil.showMsgInCenterLong(this.mgr.mContext, "同步失败：" + throwable.getMessage());
        this.mgr.backBtnClick();
    }
}
