package com.garralin.cloudquery_leader.gallery.quicksnap;

import io.reactivex.functions.Consumer;

/**
 * Error callback: closes the page the same way as on success. The throwable is neither logged nor
 * shown.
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
        this.mgr.backBtnClick();
    }
}
