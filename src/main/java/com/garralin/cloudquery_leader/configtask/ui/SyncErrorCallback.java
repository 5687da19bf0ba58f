package com.garralin.cloudquery_leader.configtask.ui;

import io.reactivex.functions.Consumer;

/**
 * Any error ends exactly like success: progress is closed and the page is left, with no message
 * shown.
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
        mgr.backBtnClick();
    }
}
