/*
 * Success consumer for the same sync: logs the response text, closes the manager's progress dialog
 * if it is showing, then leaves the screen through backBtnClick.
 */
package com.garralin.cloudquery_leader.dailytask;

import com.garralin.cloudquery_leader.util.LogUtils;

import io.reactivex.functions.Consumer;

class SyncSuccessCallback implements Consumer<String> {
    final DailyTaskPrjTbDetailMgr detailMgr;

    SyncSuccessCallback(DailyTaskPrjTbDetailMgr mgr){
        detailMgr = mgr;
    }

    @Override
    public void accept(String responses) throws Exception {
        LogUtils.i("syn", responses);

        if(detailMgr.mProgress != null && detailMgr.mProgress.isShowing()){
            detailMgr.mProgress.dismiss();
        }
        detailMgr.backBtnClick();

    }
}
