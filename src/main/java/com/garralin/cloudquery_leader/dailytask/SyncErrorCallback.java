package com.garralin.cloudquery_leader.dailytask;

import io.reactivex.functions.Consumer;

class SyncErrorCallback implements Consumer<Throwable>{
    final DailyTaskPrjTbDetailMgr detailMgr;

    SyncErrorCallback(DailyTaskPrjTbDetailMgr mgr){
        detailMgr = mgr;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        // Failure ends the same way as success: the dialog closes and the screen goes back. The
        // throwable is not used.
        if(detailMgr.mProgress != null && detailMgr.mProgress.isShowing()){
            detailMgr.mProgress.dismiss();
        }
        detailMgr.backBtnClick();
    }
}
