package com.garralin.cloudquery_leader.gallery.quicksnap;

import com.garralin.cloudquery_leader.util.LogUtils;
import io.reactivex.functions.Consumer;


/**
 * Success callback: logs the returned string, closes the progress dialog if it is showing, then
 * leaves the page.
 */
class SnapDetailMgr$31 implements Consumer<String> {
    final SnapDetailMgr mgr;

    SnapDetailMgr$31(SnapDetailMgr snapDetailMgr) {
        this.mgr = snapDetailMgr;
    }

    @Override
    public void accept(String str) throws Exception {
        LogUtils.i("syn", str);
        if (this.mgr.mProgress != null && this.mgr.mProgress.isShowing()) {
            this.mgr.mProgress.dismiss();
        }
        this.mgr.backBtnClick();
    }
}
