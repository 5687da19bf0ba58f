package com.garralin.cloudquery_leader.dailytask;

import u5.f_2;

class SyncErrorCallback implements f_2<Throwable>{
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
