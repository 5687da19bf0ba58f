/*
 * Handles a successful sync result from RxJava: the result is logged, the progress dialog is
 * dismissed if it exists and is showing, and the detail screen is closed through backBtnClick.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import com.garralin.cloudquery_leader.util.LogUtils;
import io.reactivex.functions.Consumer;


class SyncSuccessCallback implements Consumer<String> {
    final SnapDetailMgr mgr;

    SyncSuccessCallback(SnapDetailMgr mgr) {
        this.mgr = mgr;
    }

    @Override
    public void accept(String result) throws Exception {
        LogUtils.i("syn", result);
        // The null and isShowing checks mean this is safe to call whether or not a progress dialog
        // was shown.
        if (this.mgr.mProgress != null && this.mgr.mProgress.isShowing()) {
            this.mgr.mProgress.dismiss();
        }
        this.mgr.backBtnClick();
    }
}
