/*
 * Success handler for a sync that yields a path string: logs the path under tag "syn", closes the
 * progress dialog if it is showing, then leaves the page through backBtnClick.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.util.LogUtils;

import io.reactivex.functions.Consumer;

class SyncSuccessCallback implements Consumer<String> {

    final ConfigTaskTubanNewDetailMgr mgr;

    SyncSuccessCallback(ConfigTaskTubanNewDetailMgr mgr) {
        this.mgr = mgr;
    }

    @Override
    public void accept(String sPath) throws Exception {
        LogUtils.i("syn",sPath);
        if(mgr.mProgress!=null && mgr.mProgress.isShowing()) {
            mgr.mProgress.dismiss();
        }
        mgr.backBtnClick();
    }
}
