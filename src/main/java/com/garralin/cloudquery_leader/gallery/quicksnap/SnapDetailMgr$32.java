package com.garralin.cloudquery_leader.gallery.quicksnap;

import io.reactivex.functions.Consumer;

/**
 * Error callback: closes the page the same way as on success. The throwable is neither logged nor
 * shown.
 */
class SnapDetailMgr$32 implements Consumer<Throwable> {
    final SnapDetailMgr mgr;

    SnapDetailMgr$32(SnapDetailMgr snapDetailMgr) {
        this.mgr = snapDetailMgr;
    }

    @Override
    public void accept(Throwable th) throws Exception {
        if (this.mgr.mProgress != null && this.mgr.mProgress.isShowing()) {
            this.mgr.mProgress.dismiss();
        }
        this.mgr.backBtnClick();
    }
}
